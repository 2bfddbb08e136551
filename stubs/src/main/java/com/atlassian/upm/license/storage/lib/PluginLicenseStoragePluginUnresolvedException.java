// Stand-in for UPM's PluginLicenseStoragePluginUnresolvedException: the licence store cannot be reached.
package com.atlassian.upm.license.storage.lib;

public class PluginLicenseStoragePluginUnresolvedException extends RuntimeException {
}
