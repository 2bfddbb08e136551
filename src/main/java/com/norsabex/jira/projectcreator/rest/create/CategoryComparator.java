/*
 * Orders KeyValBean values by comparing their label fields in natural order.
 */
package com.norsabex.jira.projectcreator.rest.create;

import java.util.Comparator;

public class CategoryComparator implements Comparator<KeyValBean> {

    @Override
    public int compare(KeyValBean o1, KeyValBean o2) {
        return o1.label.compareTo(o2.label);
    }
}
