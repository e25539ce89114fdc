/*
 * Describes one named property with a value and a scope, and defines three scope strings.
 */
package org.bramenix.logging.logback;

import android.support.annotation.NonNull;

public interface Property {

    String LOCAL = "local";

    String CONTEXT = "context";

    String SYSTEM = "system";

    @NonNull
    String getName();

    String getValue();

    String getScope();

}
