/*
 * Supplies two local-scope properties, the context files home and the log home. Their values are
 * read from the given Context once, in the constructor, through LogbackConfigurer.
 */
package org.bramenix.logging.logback;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class LogbackProperty implements PropertyAdapter {

    private List<Property> propertyList = new ArrayList<>();

    public LogbackProperty(@NonNull Context context) {
        registerProperty("context.files.home", LogbackConfigurer.getContextFilesHome(context), Property.LOCAL);
        registerProperty("context.log.home", LogbackConfigurer.getContextLogHome(context), Property.LOCAL);
    }

    /**
     * Each call appends an anonymous Property that captures the name, value and scope. The list
     * keeps insertion order and does not reject duplicate names.
     */
    private void registerProperty(@NonNull final String name, final String value, final String scope) {
        propertyList.add(new Property() {

            @NonNull
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getScope() {
                return scope;
            }

        });
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this adapter's contents.
     */
    @Override
    public List<Property> getPropertyList() {
        return propertyList;
    }

}
