// Stand-in for embedded Crowd's User: a user as the plug-in reads it.
package com.atlassian.crowd.embedded.api;

public interface User {
    String getName();

    String getDisplayName();
}
