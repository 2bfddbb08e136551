package com.norsabex.jira.projectcreator.rest.create;

import java.util.Comparator;

public class CategoryComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return ((KeyValBean) o1).label.compareTo(((KeyValBean) o2).label);
    }
}
