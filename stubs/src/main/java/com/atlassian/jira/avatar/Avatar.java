// Stand-in for Jira's Avatar: only the kinds of avatar.
package com.atlassian.jira.avatar;

public interface Avatar {
    enum Type {
        PROJECT, USER
    }
}
