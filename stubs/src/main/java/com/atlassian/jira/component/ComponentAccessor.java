// Stand-in for Jira's ComponentAccessor: the host's services, looked up by type.
package com.atlassian.jira.component;

import com.atlassian.jira.config.properties.ApplicationProperties;

import java.util.Map;

public class ComponentAccessor {
    private static Map<Class<?>, Object> components;

    public static void setComponents(Map<Class<?>, Object> hostComponents) {
        components = hostComponents;
    }

    public static <T> T getComponentOfType(Class<T> type) {
        // Before setComponents is called, this throws NullPointerException, while Jira's throws
        // IllegalStateException.
        return type.cast(components.get(type));
    }

    public static ApplicationProperties getApplicationProperties() {
        return getComponentOfType(ApplicationProperties.class);
    }
}
