// Stand-in for embedded Crowd's Group.
package com.atlassian.crowd.embedded.api;

public class Group {
    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
