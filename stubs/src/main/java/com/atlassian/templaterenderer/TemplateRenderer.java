// Stand-in for the template renderer plug-in's TemplateRenderer: hands on to Velocity, templates from the class path.
package com.atlassian.templaterenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class TemplateRenderer {
    private final VelocityEngine velocityEngine = new VelocityEngine();

    public TemplateRenderer() {
        velocityEngine.setProperty("resource.loader", "class");
        velocityEngine.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        velocityEngine.init();
    }

    public void render(String templateName, Map<String, Object> context, Writer writer) throws IOException {
        render(templateName, new VelocityContext(context), writer);
    }

    public void render(String templateName, VelocityContext context, Writer writer) throws IOException {
        Template template = velocityEngine.getTemplate(templateName, "UTF-8");
        template.merge(context, writer);
        writer.flush();
    }
}
