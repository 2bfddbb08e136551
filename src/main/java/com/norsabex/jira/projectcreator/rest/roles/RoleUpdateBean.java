/*
 * Holds the user names and group names for a role update, as two lists that start empty.
 */
package com.norsabex.jira.projectcreator.rest.roles;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class RoleUpdateBean {

	@JsonSerialize
	List<String> user;
	@JsonSerialize
	List<String> group;
	
	public RoleUpdateBean() {
		user = new ArrayList<String>();
		group = new ArrayList<String>();
	}
	
	/**
	 * Returns the list itself, so a caller's changes show up in this bean.
	 */
	public List<String> getGroups() {
		return group;
	}
	
	public List<String> getUsers() {
		return user;
	}
	
}
