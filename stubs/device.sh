#!/usr/bin/env bash
# Starts the app on the stand-in device (stubs/test/java/stubs/device), which reads commands on
# standard input. Options: --refuse <android.permission.NAME> (repeatable), --no-overlay, and
# --no-build to skip the build, for a second device while the first runs on the same build.
set -e
cd "$(dirname "$0")/.."
if [ "$1" = "--no-build" ]; then
    shift
else
    mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath -Dmdep.includeScope=test
fi
exec java -cp "target/test-classes:target/classes:$(cat target/device.classpath)" stubs.device.DeviceSession "$@"
