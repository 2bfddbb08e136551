// Stand-in for Jira itself, the program that loads this plug-in. It reads the plug-in's descriptor
// (atlassian-plugin.xml) and: 1. creates the stand-in services from jira-data.json and ActiveObjects over an
// in-memory HSQLDB, migrating the descriptor's entities; 2. creates the descriptor's components by constructor
// injection, by parameter type; 3. serves the REST resources under /jira/rest/<path>/<version>/ through Jersey;
// 4. serves the webwork actions under /jira/secure/<alias>!<command>.jspa and renders their Velocity views;
// 5. hands the descriptor's web panels, under their conditions, to WebInterfaceManager.
// A request's user is the one named by its HTTP Basic credentials (the password is not checked); none is anonymous.
package com.atlassian.jira;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.bc.project.version.VersionService;
import com.atlassian.jira.bc.projectroles.ProjectRoleService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.context.manager.JiraContextTreeManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.fields.rest.FieldHtmlFactory;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.search.SearchProvider;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractJiraCondition;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProvider;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;
import com.sun.jersey.core.spi.component.ioc.IoCInstantiatedComponentProvider;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.EntityManager;
import net.java.ao.RawEntity;

import org.apache.velocity.VelocityContext;
import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Unlike Jira, every service and component is kept in one map keyed by exact class. A lookup or a
 * constructor parameter therefore finds only an object registered under that very class: the class
 * a service was created as, or a component's class or descriptor interfaces. It never finds one
 * registered under a subtype. All state is held in memory, and each new host starts again from
 * jira-data.json and an empty database.
 */
public class JiraHost {
    private static final java.util.logging.Logger AO_LOG = java.util.logging.Logger.getLogger("net.java.ao");
    private static int databases;

    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();
    private final HttpServer server;
    private final Element descriptor;

    public static void main(String[] args) throws Exception {
        JiraHost host = new JiraHost(Integer.getInteger("jira.port", 2990));
        System.out.println("Jira stand-in serving the plug-in at " + host.getBaseUrl());
    }

    /** Loads the plug-in and serves it on localhost at that port (0: a free one). */
    public JiraHost(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(JiraHost.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        createServices();
        createComponents();
        serveRest();
        serveActions();
        addWebPanels();
        server.start();
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/jira";
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public void stop() {
        server.stop(0);
    }

    // 1. The stand-in services, seeded from the data file, and ActiveObjects
    @SuppressWarnings("unchecked")
    private void createServices() throws Exception {
        Map<String, Object> data = new ObjectMapper().readValue(JiraHost.class.getResourceAsStream("/jira-data.json"), Map.class);
        UserManager userManager = add(new UserManager());
        GroupManager groupManager = add(new GroupManager(userManager));
        for (String group : (List<String>) data.get("groups")) {
            groupManager.addUserToGroup(null, group);
        }
        for (Map<String, Object> user : list(data, "users")) {
            userManager.addUser(new ApplicationUser((String) user.get("key"), (String) user.get("name"), (String) user.get("displayName")));
            for (String group : (List<String>) user.get("groups")) {
                groupManager.addUserToGroup((String) user.get("name"), group);
            }
        }
        ProjectManager projectManager = add(new ProjectManager());
        for (Map<String, Object> category : list(data, "projectCategories")) {
            projectManager.addProjectCategory(new ProjectCategory(id(category), (String) category.get("name")));
        }
        for (Map<String, Object> p : list(data, "projects")) {
            Project project = projectManager.createProject(id(p), (String) p.get("key"), (String) p.get("name"), (String) p.get("lead"), id(p, "assigneeType"));
            projectManager.setProjectCategory(project, projectManager.getProjectCategoryObject(id(p, "category")));
        }
        seedSchemes(add(new PermissionSchemeManager()), list(data, "permissionSchemes"), projectManager);
        seedSchemes(add(new NotificationSchemeManager()), list(data, "notificationSchemes"), projectManager);
        seedSchemes(add(new IssueSecuritySchemeManager()), list(data, "issueSecuritySchemes"), projectManager);
        seedSchemes(add(new WorkflowSchemeManager()), list(data, "workflowSchemes"), projectManager);
        seedSchemes(add(new IssueTypeScreenSchemeManager()), list(data, "issueTypeScreenSchemes"), projectManager);
        FieldLayoutManager fieldLayoutManager = add(new FieldLayoutManager());
        for (Map<String, Object> scheme : list(data, "fieldConfigurationSchemes")) {
            fieldLayoutManager.addFieldLayoutScheme(new FieldLayoutScheme(id(scheme), (String) scheme.get("name"), (String) scheme.get("description")));
            for (Project project : projects(scheme, projectManager)) {
                fieldLayoutManager.addSchemeAssociation(project, id(scheme));
            }
        }
        IssueTypeManager issueTypeManager = add(new IssueTypeManager());
        for (Map<String, Object> type : list(data, "issueTypes")) {
            issueTypeManager.addIssueType(new IssueType((String) type.get("id"), (String) type.get("name"), (String) type.get("description"), (String) type.get("iconUrl")));
        }
        ConstantsManager constantsManager = add(new ConstantsManager(issueTypeManager));
        IssueTypeSchemeManager issueTypeSchemeManager = add(new IssueTypeSchemeManager());
        for (Map<String, Object> scheme : list(data, "issueTypeSchemes")) {
            List<IssueType> issueTypes = new ArrayList<IssueType>();
            for (String issueTypeId : (List<String>) scheme.get("issueTypes")) {
                issueTypes.add(constantsManager.getIssueTypeObject(issueTypeId));
            }
            FieldConfigScheme created = issueTypeSchemeManager.create((String) scheme.get("name"), (String) scheme.get("description"), issueTypes);
            created.setAssociatedProjectObjects(projects(scheme, projectManager));
        }
        ProjectRoleManager projectRoleManager = add(new ProjectRoleManager());
        for (Map<String, Object> role : list(data, "projectRoles")) {
            projectRoleManager.addProjectRole(new ProjectRole(id(role), (String) role.get("name"), (String) role.get("description")));
        }
        ProjectRoleService projectRoleService = add(new ProjectRoleService(projectRoleManager, userManager, groupManager));
        for (Map<String, Object> actor : list(data, "roleActors")) {
            projectRoleService.addActorsToProjectRole(null, Collections.singletonList((String) actor.get("parameter")),
                    projectRoleManager.getProjectRole(id(actor, "role")),
                    projectManager.getProjectObj(id(actor, "project")), (String) actor.get("type"), new SimpleErrorCollection());
        }
        ProjectComponentManager projectComponentManager = add(new ProjectComponentManager());
        for (Map<String, Object> component : list(data, "components")) {
            projectComponentManager.create((String) component.get("name"), (String) component.get("description"), (String) component.get("lead"), 0L, id(component, "project"));
        }
        VersionManager versionManager = add(new VersionManager());
        for (Map<String, Object> version : list(data, "versions")) {
            versionManager.createVersion((String) version.get("name"), (String) version.get("description"), id(version, "project"));
        }
        PluginAccessor pluginAccessor = add(new PluginAccessor());
        for (String plugin : (List<String>) data.get("enabledPlugins")) {
            pluginAccessor.setPluginEnabled(plugin, true);
        }
        ApplicationProperties applicationProperties = add(new ApplicationProperties());
        for (Map.Entry<String, Object> option : ((Map<String, Object>) data.get("applicationOptions")).entrySet()) {
            applicationProperties.setOption(option.getKey(), (Boolean) option.getValue());
        }
        add(new ProjectService(projectManager, userManager, getComponent(PermissionSchemeManager.class), getComponent(NotificationSchemeManager.class), getComponent(IssueSecuritySchemeManager.class)));
        add(new VersionService(versionManager));
        add(new FieldConfigSchemeManager(issueTypeSchemeManager));
        add(new JiraContextTreeManager(projectManager));
        add(new GlobalPermissionManager(groupManager));
        add(new PermissionManager(groupManager));
        add(new JiraAuthenticationContext());
        add(new com.atlassian.sal.api.ApplicationProperties(getBaseUrl()));
        for (Object service : new Object[]{new AvatarManager(), new ReindexMessageManager(), new IssueManager(), new FieldManager(), new OptionSetManager(),
                new FieldHtmlFactory(), new SearchProvider(), new JiraDurationUtils(), new UserUtil(), new WebInterfaceManager(), new TemplateRenderer(),
                new ThirdPartyPluginLicenseStorageManager()}) {
            add(service);
        }
        ComponentAccessor.setComponents(components);

        AO_LOG.setLevel(java.util.logging.Level.WARNING);
        // Each host gets its own in-memory HSQLDB, named by a running count. Unlike Jira's
        // database, entities do not outlive the process and are not shared between hosts.
        EntityManager entityManager = new EntityManager("jdbc:hsqldb:mem:jira" + (++databases), "sa", "");
        List<Class<? extends RawEntity<?>>> entities = new ArrayList<Class<? extends RawEntity<?>>>();
        for (Element entity : elements(descriptor, "entity")) {
            entities.add((Class<? extends RawEntity<?>>) Class.forName(entity.getTextContent().trim()));
        }
        entityManager.migrate(entities.toArray(new Class[0]));
        add(new ActiveObjects(entityManager));
    }

    private void seedSchemes(SchemeManager schemeManager, List<Map<String, Object>> schemes, ProjectManager projectManager) {
        for (Map<String, Object> data : schemes) {
            Scheme scheme = new Scheme(id(data), (String) data.get("name"), (String) data.get("description"));
            schemeManager.addScheme(scheme);
            for (Project project : projects(data, projectManager)) {
                schemeManager.addSchemeToProject(project, scheme);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Project> projects(Map<String, Object> data, ProjectManager projectManager) {
        List<Project> projects = new ArrayList<Project>();
        for (Number id : (List<Number>) data.getOrDefault("projects", new ArrayList<Number>())) {
            projects.add(projectManager.getProjectObj(id.longValue()));
        }
        return projects;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> data, String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private static Long id(Map<String, Object> data) {
        return id(data, "id");
    }

    private static Long id(Map<String, Object> data, String key) {
        return ((Number) data.get(key)).longValue();
    }

    private <T> T add(T service) {
        components.put(service.getClass(), service);
        return service;
    }

    // 2. The descriptor's components, each once all it takes exists
    private void createComponents() throws Exception {
        List<Element> pending = elements(descriptor, "component");
        while (!pending.isEmpty()) {
            int before = pending.size();
            for (Element component : new ArrayList<Element>(pending)) {
                Class<?> type = Class.forName(component.getAttribute("class"));
                if (canInject(type)) {
                    Object instance = inject(type);
                    components.put(type, instance);
                    for (Element anInterface : elements(component, "interface")) {
                        components.put(Class.forName(anInterface.getTextContent().trim()), instance);
                    }
                    pending.remove(component);
                }
            }
            if (pending.size() == before) {
                throw new IllegalStateException("Cannot create " + pending.size() + " components: they wait on each other or on a service the host lacks");
            }
        }
    }

    private boolean canInject(Class<?> type) {
        // Only the first constructor that getConstructors returns is considered, and the JDK does
        // not specify that order. Each of its parameter types must be a registered key exactly, so
        // a component with several public constructors may not be created as it would be in Jira.
        for (Class<?> parameter : type.getConstructors()[0].getParameterTypes()) {
            if (!components.containsKey(parameter)) {
                return false;
            }
        }
        return true;
    }

    private Object inject(Class<?> type) {
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
            arguments[i] = components.get(constructor.getParameterTypes()[i]);
            if (arguments[i] == null) {
                throw new IllegalStateException(type.getName() + " takes a " + constructor.getParameterTypes()[i].getName() + ", which the host lacks");
            }
        }
        try {
            return constructor.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    // 3. The REST resources, each created by injection, with Jackson as JSON provider
    private void serveRest() throws Exception {
        for (Element rest : elements(descriptor, "rest")) {
            DefaultResourceConfig config = new DefaultResourceConfig(resourceClasses(elements(rest, "package").get(0).getTextContent().trim()));
            config.getClasses().add(JacksonJsonProvider.class);
            config.getFeatures().put(DefaultResourceConfig.FEATURE_DISABLE_WADL, true);
            // Jira's REST answers JSON where a resource names no type
            config.getContainerResponseFilters().add((ContainerResponseFilter) (request, response) -> {
                if (response.getEntity() != null && response.getHttpHeaders().getFirst("Content-Type") == null) {
                    response.getHttpHeaders().putSingle("Content-Type", MediaType.APPLICATION_JSON_TYPE);
                }
                return response;
            });
            HttpHandler handler = ContainerFactory.createContainer(HttpHandler.class, config, new IoCComponentProviderFactory() {
                public IoCComponentProvider getComponentProvider(Class<?> type) {
                    return !type.isAnnotationPresent(Path.class) ? null : new IoCInstantiatedComponentProvider() {
                        public Object getInstance() {
                            return inject(type);
                        }

                        public Object getInjectableInstance(Object instance) {
                            return instance;
                        }
                    };
                }

                public IoCComponentProvider getComponentProvider(ComponentContext context, Class<?> type) {
                    return getComponentProvider(type);
                }
            });
            HttpContext context = server.createContext("/jira/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version"), handler);
            signIn(context);
        }
    }

    /** The @Path classes of a package and the packages under it (Jersey 1's own scanner cannot read Java 17 classes). */
    private static Set<Class<?>> resourceClasses(String packageName) throws IOException, URISyntaxException, ClassNotFoundException {
        Set<Class<?>> classes = new HashSet<Class<?>>();
        String folder = packageName.replace('.', '/');
        for (URL url : Collections.list(JiraHost.class.getClassLoader().getResources(folder))) {
            List<String> names = new ArrayList<String>();
            if (url.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                connection.getJarFile().stream().forEach(entry -> names.add(entry.getName()));
            } else {
                java.nio.file.Path root = Paths.get(url.toURI());
                try (Stream<java.nio.file.Path> files = Files.walk(root)) {
                    files.forEach(file -> names.add(folder + "/" + root.relativize(file).toString().replace('\\', '/')));
                }
            }
            for (String name : names) {
                if (name.startsWith(folder + "/") && name.endsWith(".class")) {
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'));
                    if (type.isAnnotationPresent(Path.class)) {
                        classes.add(type);
                    }
                }
            }
        }
        return classes;
    }

    private void signIn(HttpContext context) {
        JiraAuthenticationContext authenticationContext = getComponent(JiraAuthenticationContext.class);
        context.getFilters().add(new Filter() {
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                String header = exchange.getRequestHeaders().getFirst("Authorization");
                String name = header == null || !header.startsWith("Basic ") ? null
                        : new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2)[0];
                authenticationContext.setLoggedInUser(getComponent(UserManager.class).getUserByName(name));
                try {
                    chain.doFilter(exchange);
                } finally {
                    authenticationContext.setLoggedInUser(null);
                }
            }

            public String description() {
                return "HTTP Basic sign-in";
            }
        });
    }

    // 4. The webwork actions: parameters through setters, the atl_token check where asked, do<Command>, then a redirect or the result's view
    private void serveActions() {
        Map<String, Element> actions = new HashMap<String, Element>();
        for (Element action : elements(descriptor, "action")) {
            actions.put(action.getAttribute("alias"), action);
        }
        signIn(server.createContext("/jira/secure/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/jira/secure/".length()).replaceFirst("\\.jspa$", "");
            String[] aliasAndCommand = name.split("!", 2);
            Element action = actions.get(aliasAndCommand[0]);
            if (action == null) {
                respond(exchange, 404, "text/plain", "No action " + aliasAndCommand[0]);
                return;
            }
            try {
                JiraWebActionSupport instance = (JiraWebActionSupport) inject(Class.forName(action.getAttribute("name")));
                Map<String, List<String>> parameters = setParameters(instance, exchange);
                // With no command the stub calls doDefault. In Jira's webwork, no command runs
                // execute(), which validates and then calls doExecute. Here the named do-method is
                // invoked directly, and doValidation is not run first.
                String command = aliasAndCommand.length > 1 ? aliasAndCommand[1] : "default";
                Method method = instance.getClass().getMethod("do" + capitalize(command));
                String token = instance.getXsrfToken();
                exchange.getResponseHeaders().add("Set-Cookie", "atlassian.xsrf.token=" + token + "; Path=/jira");
                if (method.isAnnotationPresent(RequiresXsrfCheck.class) && !List.of(token).equals(parameters.get("atl_token"))) {
                    respond(exchange, 403, "text/plain", "XSRF check failed: the form's atl_token is missing or not yours");
                    return;
                }
                String result = (String) method.invoke(instance);
                if (instance.getRedirectUrl() != null) {
                    exchange.getResponseHeaders().add("Location", "/jira" + instance.getRedirectUrl());
                    respond(exchange, 302, "text/plain", "");
                    return;
                }
                String view = null;
                for (Element candidate : elements(action, "view")) {
                    view = candidate.getAttribute("name").equals(result) ? candidate.getTextContent().trim() : view;
                }
                if (view == null) {
                    respond(exchange, 500, "text/plain", "No view for result " + result);
                    return;
                }
                StringWriter html = new StringWriter();
                getComponent(TemplateRenderer.class).render(view, new ActionContext(instance), html);
                respond(exchange, 200, "text/html; charset=UTF-8", html.toString());
            } catch (InvocationTargetException e) {
                respond(exchange, 500, "text/plain", String.valueOf(e.getCause()));
            } catch (ReflectiveOperationException e) {
                respond(exchange, 404, "text/plain", "No such command: " + e);
            }
        }));
    }

    private static Map<String, List<String>> setParameters(Object action, HttpExchange exchange) throws IOException, ReflectiveOperationException {
        Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                String[] nameAndValue = pair.split("=", 2);
                parameters.computeIfAbsent(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8), key -> new ArrayList<String>())
                        .add(nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
            for (Method setter : action.getClass().getMethods()) {
                if (setter.getName().equals("set" + capitalize(parameter.getKey())) && setter.getParameterCount() == 1) {
                    List<String> values = parameter.getValue();
                    // A setter receives the raw decoded String, or all values as a String[].
                    // Unlike webwork, no conversion to other types is done, so a setter taking a
                    // number or another type cannot be served from a form.
                    setter.invoke(action, setter.getParameterTypes()[0] == String[].class ? (Object) values.toArray(new String[0]) : values.get(0));
                }
            }
        }
        return parameters;
    }

    private static String capitalize(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A view's names: $action is the action, any other name its getter, as in Jira. */
    private static class ActionContext extends VelocityContext {
        private final Object action;

        ActionContext(Object action) {
            this.action = action;
            put("action", action);
        }

        @Override
        public Object internalGet(String key) {
            Object value = super.internalGet(key);
            if (value != null || key.isEmpty()) {
                return value;
            }
            for (String prefix : new String[]{"get", "is"}) {
                try {
                    return action.getClass().getMethod(prefix + capitalize(key)).invoke(action);
                } catch (NoSuchMethodException e) {
                    // try the next prefix
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
            return null;
        }

        @Override
        public boolean internalContainsKey(Object key) {
            return internalGet((String) key) != null;
        }
    }

    // 5. The web panels, shown where their conditions pass
    private void addWebPanels() throws Exception {
        for (Element panel : elements(descriptor, "web-panel")) {
            // Only the panel's first condition element, found at any depth, is used. Its invert
            // attribute and param elements are ignored, and init is never called. Jira combines
            // all the conditions, honours invert and passes the params to init.
            AbstractJiraCondition condition = (AbstractJiraCondition) inject(Class.forName(elements(panel, "condition").get(0).getAttribute("class")));
            String view = elements(panel, "resource").get(0).getAttribute("location");
            // The panel's weight attribute is not read, whereas Jira orders panels at a location
            // by it.
            getComponent(WebInterfaceManager.class).addWebPanel(panel.getAttribute("location"), condition::shouldDisplay,
                    (writer, context) -> getComponent(TemplateRenderer.class).render(view, context, writer));
        }
    }

    private static List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }
}
