/*
 * Base class for the integration tests: each test gets a fresh host with the plug-in, started
 * before the test and stopped after it, so no data carries over between tests. The helpers send
 * HTTP requests as a named user through Basic authentication. Each response is wrapped as an
 * Answer holding the status, body, redirect target and XSRF token cookie. json and form build the
 * two kinds of request body the plug-in's endpoints accept.
 */
package com.norsabex.jira.projectcreator;

import com.atlassian.jira.JiraHost;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the host with the plug-in on a free port for each test, and calls it as its users do.
 */
public abstract class HostTestSupport {
    /**
     * Base path of the plug-in's REST resources; tests append resource paths to it.
     */
    protected static final String REST = "/rest/norsabex-projectcreator/1.0";

    protected JiraHost host;
    private final HttpClient client = HttpClient.newHttpClient();

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the host pick a free port, and getBaseUrl then carries the port it chose.
        host = new JiraHost(0);
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** A call with an optional body; user null is anonymous. JSON may be written with single quotes. */
    protected Answer call(String method, String user, String path, String contentType, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(host.getBaseUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (user != null) {
            // Every test user logs in with the same fixed password, so only the user name varies
            // between requests.
            request.header("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":secret").getBytes(StandardCharsets.UTF_8)));
        }
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        return new Answer(client.send(request.build(), HttpResponse.BodyHandlers.ofString()));
    }

    protected Answer get(String user, String path) throws Exception {
        return call("GET", user, path, null, null);
    }

    protected Answer json(String method, String user, String path, String json) throws Exception {
        // Every single quote becomes a double quote, so test JSON cannot hold an apostrophe inside
        // a value.
        return call(method, user, path, "application/json", json.replace('\'', '"'));
    }

    protected Answer form(String method, String user, String path, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come in name/value pairs, so their count must be even. A name may repeat, as
        // several ticked checkboxes would send it, and only the values are URL-encoded.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        return call(method, user, path, "application/x-www-form-urlencoded", body.toString());
    }

    /** Creates a template from one of the data file's projects, as an administrator, and answers its id. */
    protected int templateFromProject(String name, long projectId) throws Exception {
        // The project id is sent as a JSON string, and the answer's id field is read back as the
        // new template's id.
        return json("POST", "admin", REST + "/new-template/create-scheme-from-project", "{'name':'" + name + "','pid':'" + projectId + "'}")
                .json().get("id").asInt();
    }

    protected static class Answer {
        public final int status;
        public final String body;
        public final String location;
        public final String xsrfToken;

        Answer(HttpResponse<String> response) {
            this.status = response.statusCode();
            this.body = response.body();
            // This is null when the response has no Location header, as with any answer that is
            // not a redirect.
            this.location = response.headers().firstValue("Location").orElse(null);
            // The token is the text between "atlassian.xsrf.token=" and the first ';' of the first
            // such cookie, or null when the response sets none.
            this.xsrfToken = response.headers().allValues("Set-Cookie").stream().filter(cookie -> cookie.startsWith("atlassian.xsrf.token="))
                    .map(cookie -> cookie.substring("atlassian.xsrf.token=".length(), cookie.indexOf(';'))).findFirst().orElse(null);
        }

        public JsonNode json() throws Exception {
            return new ObjectMapper().readTree(body);
        }
    }
}
