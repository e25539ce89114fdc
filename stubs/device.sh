#!/usr/bin/env bash
# Starts the app on the stand-in device (stubs/test/java/stubs/device), which reads commands on
# standard input. Options: --refuse <android.permission.NAME> (repeatable), --no-overlay.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/device.classpath -Dmdep.includeScope=test
exec java -cp "target/test-classes:target/classes:$(cat target/device.classpath)" stubs.device.DeviceSession "$@"
