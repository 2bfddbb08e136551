// Stand-in for atlassian-plugins' WebPanel: writes its HTML for a context.
package com.atlassian.plugin.web.model;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface WebPanel {
    void writeHtml(Writer writer, Map<String, Object> context) throws IOException;
}
