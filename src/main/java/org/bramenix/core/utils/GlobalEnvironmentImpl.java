/*
 * Holds environment properties in a ConcurrentHashMap, treating a null key as absent on reads and
 * ignoring it on writes.
 */
package org.bramenix.core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalEnvironmentImpl implements GlobalEnvironment {

    private Map<String, Object> environment = new ConcurrentHashMap<>();

    @Override
    public Map<String, Object> getProperties() {
        // Returns the live map, not a copy, so changes made through it show up in every lookup.
        return environment;
    }

    @Override
    public Object getProperty(String key) {
        return key == null ? null : environment.get(key);
    }

    @Override
    public Object getProperty(String key, Object def) {
        return key == null || !environment.containsKey(key) ? def : environment.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        if (key != null) {
            // ConcurrentHashMap rejects null values, so a null value throws NullPointerException
            // here.
            environment.put(key, value);
        }
    }

    @Override
    public Object clearProperty(String key) {
        return key == null ? null : environment.remove(key);
    }

    @Override
    public void clearProperties() {
        environment.clear();
    }

}
