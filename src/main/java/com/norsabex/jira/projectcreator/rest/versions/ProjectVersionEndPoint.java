/*
 * Serves a REST resource under /versions that lets Jira administrators manage version templates:
 * named schemes, each holding named versions with descriptions. Every handler first reads the
 * logged-in user from JiraAuthenticationContext and returns 401 when there is none or when the
 * user lacks the ADMINISTER permission. Read handlers turn the stored ProjectVersionScheme and
 * ProjectVersion entities into beans that are sent back as JSON. Write handlers validate names and
 * then delegate storage to ProjectVersionTemplateManager. Ids arrive as path strings and are
 * parsed on each call, and the delete handlers end by calling the matching list handler so the
 * client receives the refreshed list.
 */
package com.norsabex.jira.projectcreator.rest.versions;

import com.atlassian.core.util.DateUtils;
import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.util.JiraDurationUtils;
import com.norsabex.jira.projectcreator.ao.ProjectVersion;
import com.norsabex.jira.projectcreator.ao.ProjectVersionScheme;
import com.norsabex.jira.projectcreator.ao.ProjectVersionTemplateManager;
import com.norsabex.jira.projectcreator.rest.CreateSchemeFromProjectBean;
import com.norsabex.jira.projectcreator.rest.ErrorResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path ("/versions")
public class ProjectVersionEndPoint {
  Logger log = LoggerFactory.getLogger(ProjectVersionEndPoint.class);

  private final ProjectVersionTemplateManager projectVersionTemplateManager;
  private final JiraDurationUtils jiraDurationUtils;
  private final JiraAuthenticationContext jiraAuthenticationContext;
  private final PermissionManager permissionManager;

  // The manager, permission manager and authentication context are passed in, and the duration
  // utility is fetched separately below.
  public ProjectVersionEndPoint(ProjectVersionTemplateManager projectVersionTemplateManager, PermissionManager permissionManager, JiraAuthenticationContext jiraAuthenticationContext) {
    this.projectVersionTemplateManager = projectVersionTemplateManager;

    // Looked up through ComponentAccessor at construction time, unlike the three collaborators
    // received as arguments.
    this.jiraDurationUtils = ComponentAccessor.getComponentOfType(JiraDurationUtils.class);
    this.jiraAuthenticationContext = jiraAuthenticationContext;
    this.permissionManager = permissionManager;
  }




  @Path ("/schemes")
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  public Response getAllProjectSchemes() {
    // A null user means the request is anonymous; this check and the permission check below open
    // every handler in the same order.
    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    // Users who are logged in but are not administrators also receive 401 here, not 403.
    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    List<ProjectVersionSchemeBean> data = new ArrayList<ProjectVersionSchemeBean>();

    // Builds the nested payload with one bean per scheme, each carrying its own version list. Two
    // schemes, the first with three versions and the second with none, give a JSON array of two
    // entries whose lists have lengths 3 and 0.
    for (ProjectVersionScheme projectVersionScheme : projectVersionTemplateManager.getSchemes()) {
      List<ProjectVersionBean> projectVersions = new ArrayList<ProjectVersionBean>();
      for (ProjectVersion projectVersion : projectVersionScheme.getProjectVersions())
        projectVersions.add(new ProjectVersionBean(projectVersion.getID(), projectVersion.getName(), projectVersion.getDescription()));

      ProjectVersionSchemeBean projectVersionSchemeBean = new ProjectVersionSchemeBean(projectVersionScheme.getID(), projectVersionScheme.getName(), projectVersions);
      data.add(projectVersionSchemeBean);
    }


    return Response.ok(data).build();
  }

  @Path ("/schemes")
  @POST
  @Produces({MediaType.APPLICATION_JSON})
  public Response createNewScheme(ProjectVersionSchemeBean projectVersionSchemeBean) {

    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    log.debug("Creating a new bucket");

    // An empty name is rejected with 400 and an ErrorResource keyed on "name". A false result from
    // verifySchemeName is reported as a name already in use.
    if (projectVersionSchemeBean.getName().equals("")) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name cannot be empty");
      return Response.status(400).entity(errorResource).build();
    } else if (!projectVersionTemplateManager.verifySchemeName(projectVersionSchemeBean.getName())) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name is already being used");
      return Response.status(400).entity(errorResource).build();
    }

    ProjectVersionScheme projectVersionScheme = projectVersionTemplateManager.createNewProjectVersionScheme(projectVersionSchemeBean.getName());
    // The reply uses the two-argument bean constructor, so it carries only the new scheme's id and
    // name.
    return Response.ok(new ProjectVersionSchemeBean(projectVersionScheme.getID(), projectVersionScheme.getName())).build();
  }

  @Path ("/schemes/{id}")
  @DELETE
  @Produces({MediaType.APPLICATION_JSON})
  public Response deleteVersionScheme(@PathParam ("id") String idString) {
    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }


    // A non-numeric id makes parseInt throw NumberFormatException, so nothing is deleted in that
    // case.
    int id = Integer.parseInt(idString);


    projectVersionTemplateManager.deleteProjectVersionScheme(id);

    // Reuses the list handler, which repeats the login and permission checks and returns every
    // remaining scheme.
    return getAllProjectSchemes();
  }

  @Path ("/schemes/{id}")
  @PUT
  @Produces({MediaType.APPLICATION_JSON})
  public Response updateProjectVersionScheme(@PathParam ("id") String idStr, ProjectVersionSchemeBean projectVersionSchemeBean) {
    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    // Unlike createNewScheme, this check also treats a null name as empty.
    if ((projectVersionSchemeBean.getName() == null) || (projectVersionSchemeBean.getName().equals(""))) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name cannot be empty");
      return Response.status(400).entity(errorResource).build();
    } else if (!projectVersionTemplateManager.verifySchemeName(projectVersionSchemeBean.getName())) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name is already being used");
      return Response.status(400).entity(errorResource).build();
    }

    int id = Integer.parseInt(idStr);

    // The name is set on the loaded entity before updateProjectVersionScheme is called, so the
    // manager receives the already renamed object.
    ProjectVersionScheme projectVersionScheme = projectVersionTemplateManager.getThisProjectVersionScheme(id);

    projectVersionScheme.setName(projectVersionSchemeBean.getName());
    projectVersionTemplateManager.updateProjectVersionScheme(projectVersionScheme);

    // The scheme's versions are copied into the request bean so that the reply describes the whole
    // scheme, versions included.
    List<ProjectVersionBean> projectVersions = new ArrayList<ProjectVersionBean>();
    for (ProjectVersion projectVersion : projectVersionScheme.getProjectVersions()) {
      projectVersions.add(new ProjectVersionBean(projectVersion.getID(),projectVersion.getName(), projectVersion.getDescription()));
    }

    projectVersionSchemeBean.projectVersions = projectVersions;

    return Response.ok(projectVersionSchemeBean).build();

  }

  // No @Produces is declared here, and the bean carries only the id and name, without versions.
  @Path ("/schemes/{id}")
  @GET
  public Response getThisVersionScheme(@PathParam ("id") String idStr) {
    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    int id = Integer.parseInt(idStr);


    ProjectVersionScheme projectVersionScheme = projectVersionTemplateManager.getThisProjectVersionScheme(id);

    ProjectVersionSchemeBean projectVersionSchemeBean = new ProjectVersionSchemeBean(projectVersionScheme.getID(), projectVersionScheme.getName());

    return Response.ok(projectVersionSchemeBean).build();
  }


  // In the /version paths, {id} is the scheme id. The handler lists every version stored under
  // that scheme.
  @Path ("/version/{id}")
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  public Response getAllVersionsForScheme(@PathParam ("id") String idStr) {

    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    int id = Integer.parseInt(idStr);


    List<ProjectVersionBean> data = new ArrayList<ProjectVersionBean>();

    for (ProjectVersion projectVersion : projectVersionTemplateManager.getThisProjectVersionScheme(id).getProjectVersions()) {
      data.add(new ProjectVersionBean(projectVersion.getID(), projectVersion.getName(), projectVersion.getDescription()));
    }
    return Response.ok(data).build();
  }

  @Path ("/version/{id}")
  @POST
  @Produces({MediaType.APPLICATION_JSON})
  public Response createNewVersionForScheme(@PathParam ("id") String idStr, ProjectVersionBean projectVersionBean) {

    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    // The scheme id is parsed before validation because verifyVersionName checks that the name is
    // unique within that scheme.
    int id = Integer.parseInt(idStr);

    if ((projectVersionBean.getName() == null) || (projectVersionBean.getName().equals(""))) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name cannot be empty");
      return Response.status(400).entity(errorResource).build();
    } else if (!projectVersionTemplateManager.verifyVersionName(id, projectVersionBean.getName())) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name is already being used");
      return Response.status(400).entity(errorResource).build();
    }

    // Arguments are passed as name, description, then scheme id.
    ProjectVersion projectVersion = projectVersionTemplateManager.createNewVersion(projectVersionBean.getName(), projectVersionBean.getDescription(), id);

    return Response.ok(new ProjectVersionBean(projectVersion.getID(), projectVersion.getName(), projectVersion.getDescription())).build();
  }

  @Path ("/version/{id}/{versionId}")
  @DELETE
  @Produces({MediaType.APPLICATION_JSON})
  public Response deleteVersion(@PathParam ("id") String idStr, @PathParam ("versionId") String versionId) {
    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }


    // Only the version id is parsed and passed to deleteVersion. The scheme id in the path is used
    // only to build the refreshed list returned below.
    int id = Integer.parseInt(versionId);



    projectVersionTemplateManager.deleteVersion(id);


    return getAllVersionsForScheme(idStr);
  }

  @Path ("/version/{id}/{versionId}")
  @PUT
  @Produces({MediaType.APPLICATION_JSON})
  public Response updateVersionForScheme(@PathParam ("id") String idStr, @PathParam ("versionId") String versionIdStr, ProjectVersionBean projectVersionBean) {

    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    // Supports partial updates: a null name keeps the stored name, and only an explicitly empty
    // string is rejected.
    if ((projectVersionBean.getName() != null) && (projectVersionBean.getName().equals(""))) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name cannot be empty");
      return Response.status(400).entity(errorResource).build();
    }

    // Validates the version id from the path
    int versionId = Integer.parseInt(versionIdStr);
    // Logs the id carried in the body, which may differ from the version id in the path.
    log.debug(String.format("Updating %s with %s %s", projectVersionBean.getId(), projectVersionBean.getName(), projectVersionBean.getDescription()));

    String versionName;
    String versionDescription;
    ProjectVersion previousVersion = null;
    // Scans the scheme's versions for the one whose ID equals the path version id, parsed as a
    // long for the comparison. A version id that belongs to a different scheme leaves
    // previousVersion null.
    for (ProjectVersion projectVersion : projectVersionTemplateManager.getThisProjectVersionScheme(Integer.parseInt(idStr)).getProjectVersions()) {
      if (projectVersion.getID() == Long.parseLong(versionIdStr)) {
        previousVersion = projectVersion;
      }
    }

    // When the version is not found in the given scheme, the reply is a bare 500 with no error
    // body.
    if (previousVersion == null) {
      return Response.serverError().build();
    }

    // The uniqueness check is skipped when the new name matches the current one ignoring case.
    // Renaming "beta" to "Beta" therefore never calls verifyVersionName, while renaming "beta" to
    // "gamma" does.
    if ((projectVersionBean.getName() != null) && !projectVersionBean.getName().equalsIgnoreCase(previousVersion.getName())
        && !projectVersionTemplateManager.verifyVersionName(Integer.parseInt(idStr), projectVersionBean.getName())) {
      ErrorResource errorResource = new ErrorResource();
      errorResource.addError("name", "Name is already being used");
      return Response.status(400).entity(errorResource).build();
    }

    // Starts from the stored values and then overrides them with each non-null bean field. For a
    // stored version "1.0" with description "old" and a body with a null name and description
    // "RC", updateVersion receives "1.0" and "RC".
    versionName = previousVersion.getName();
    versionDescription = previousVersion.getDescription();

    if (projectVersionBean.getDescription() != null)
      versionDescription = projectVersionBean.getDescription();
    if (projectVersionBean.getName() != null)
      versionName = projectVersionBean.getName();


    // Uses the version id parsed from the path, not the id in the body.
    ProjectVersion projectVersion = projectVersionTemplateManager.updateVersion(versionId, versionName, versionDescription);


    return Response.ok(new ProjectVersionBean(projectVersion.getID(), projectVersion.getName(), projectVersion.getDescription())).build();
  }

  @Path ("/version/{id}/{versionId}")
  @GET
  public Response getSingleVersion(@PathParam ("id") String idStr, @PathParam ("versionId") String versionIdStr) {

    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    // Only the scheme id is parsed to an int. The version id is parsed as a long inside the loop
    // for comparison with getID().
    int id = Integer.parseInt(idStr);

    log.debug("get");

    for (ProjectVersion projectVersion : projectVersionTemplateManager.getThisProjectVersionScheme(id).getProjectVersions()) {
      if (projectVersion.getID() == Long.parseLong(versionIdStr)) {
        return Response.ok(new ProjectVersionBean(projectVersion.getID(), projectVersion.getName(), projectVersion.getDescription())).build();
      }
    }

    // Reached when the scheme holds no version with the requested id.
    return Response.status(404).build();
  }

  // A null input yields an empty string. Any other value is passed to DateUtils.getDurationString
  // to be rendered as a duration text.
  private String getFormattedDate(Long input) {
    if (input == null)
      return "";

    return DateUtils.getDurationString(input);
  }

  // Does the reverse of getFormattedDate: null or empty text gives null. Text that DateUtils
  // cannot parse is logged as an error and also gives null, so callers never see
  // InvalidDurationException.
  private Long getUnformattedDate(String format) {

    if ((format == null) || (format.equals("")))
      return null;
    else {
      try {
        return new Long(DateUtils.getDuration(format));
      } catch (InvalidDurationException e) {
        log.error(String.format("Unable to pass %s: %s", format, e.getMessage()));
        return null;
      }
    }
  }

  @Path ("/create-scheme-from-project")
  @Produces( {
      MediaType.APPLICATION_JSON })
  @POST
  public Response createSchemeFromProject(CreateSchemeFromProjectBean createSchemeFromProjectBean) {

    User user = jiraAuthenticationContext.getLoggedInUser();
    if (user == null)
      return Response.status(401).build();

    if (!permissionManager.hasPermission(Permissions.ADMINISTER, user))
    {
      return Response.status(401).build();
    }

    // The project id arrives as a string and is parsed with Long.parseLong, which throws
    // NumberFormatException on non-numeric input. A null result from the manager is reported
    // through the status map rather than as an error status.
    ProjectVersionScheme projectVersionScheme = projectVersionTemplateManager.createSchemeFromProject(createSchemeFromProjectBean.name, Long.parseLong(createSchemeFromProjectBean.pid));
    Map<String, String> status = new HashMap<String, String>();
    // The reply is a map of strings. A successful call produces something like success "true",
    // name "Sprint plan" and id "7", while a failed one holds only success "false".
    status.put("success", new Boolean(projectVersionScheme != null).toString());

    if (projectVersionScheme != null) {
      status.put("name", projectVersionScheme.getName());
      // The int id is boxed and turned to text so that every value in the map is a string.
      status.put("id", new Integer(projectVersionScheme.getID()).toString());
    }


    return Response.ok(status).build();
  }

}
