// Stand-in for atlassian-plugins' WebInterfaceManager: the web panels of each location, shown where their conditions pass.
package com.atlassian.plugin.web;

import com.atlassian.plugin.web.model.WebPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Lists panels whose condition passes in insertion order, unlike the library, which sorts by
 * descriptor weight.
 */
public class WebInterfaceManager {
    private final List<Object[]> panels = new ArrayList<Object[]>();

    public void addWebPanel(String location, Predicate<Map<String, Object>> condition, WebPanel webPanel) {
        panels.add(new Object[]{location, condition, webPanel});
    }

    @SuppressWarnings("unchecked")
    public List<WebPanel> getDisplayableWebPanels(String location, Map<String, Object> context) {
        List<WebPanel> displayable = new ArrayList<WebPanel>();
        for (Object[] panel : panels) {
            if (panel[0].equals(location) && ((Predicate<Map<String, Object>>) panel[1]).test(context)) {
                displayable.add((WebPanel) panel[2]);
            }
        }
        return displayable;
    }
}
