/*
 * Collects PropertyAdapter instances in the single shared instance DEFAULT and returns their
 * properties as one flattened list. Adding and reading use the same lock, so an adapter added
 * during a read waits until the read ends. Reading empties the adapter list, so each adapter's
 * properties are returned once. A later read with no new adds returns an empty list.
 */
package org.bramenix.logging.logback.joran.support;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bramenix.logging.logback.Property;
import org.bramenix.logging.logback.PropertyAdapter;

/**
 * Property adapter supports.
 * Collects property adapters; reading the property list drains the collected adapters.
 */

public class PropertyAdapterSupport {

    public static PropertyAdapterSupport DEFAULT = new PropertyAdapterSupport();

    private Object lock = new Object();

    private List<PropertyAdapter> adapterList = new ArrayList<>();

    private PropertyAdapterSupport() {
    }

    public void addPropertyAdapter(PropertyAdapter adapter) {
        if (null != adapter) {
            synchronized (lock) {
                adapterList.add(adapter);
            }
        }
    }

    /**
     * Builds a fresh list of every non-null property, following the order in which adapters were
     * added and each adapter's own order.
     */
    public List<Property> getPropertyList() {
        synchronized (lock) {
            List<Property> propertyList = new ArrayList<>();
            Iterator<PropertyAdapter> iterator = adapterList.iterator();
            while (iterator.hasNext()) {
                PropertyAdapter adapter = iterator.next();
                if (null != adapter) {
                    filling(propertyList, adapter);
                }
            }

            // Clearing here makes the read consuming: later reads see only adapters added
            // afterwards.
            adapterList.clear();

            return propertyList;
        }
    }

    /**
     * Skips a null list and null entries. Duplicates across adapters are kept.
     */
    private void filling(List<Property> propertyList, PropertyAdapter adapter) {
        List<Property> list = adapter.getPropertyList();
        if (null != list) {
            Iterator<Property> iterator = list.iterator();
            while (iterator.hasNext()) {
                Property property = iterator.next();
                if (null != property) {
                    propertyList.add(property);
                }
            }
        }
    }

}
