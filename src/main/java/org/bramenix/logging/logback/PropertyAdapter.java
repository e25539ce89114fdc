package org.bramenix.logging.logback;

import java.util.List;

/**
 * New format grammar
 *
 * <pre>
 * &lt;property name="abc" value="" scope=""/&gt;
 * </pre>
 */

public interface PropertyAdapter {

    /**
     * PropertyAdapterSupport skips a null list and null entries in it.
     */
    List<Property> getPropertyList();

}
