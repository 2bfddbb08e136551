// Stand-in for UPM's ThirdPartyPluginLicenseStorageManager, an app-store licence store: it holds no licence.
// Only a test's own call to setLicenseForTests gives it one; no start, setting or data file does.
package com.atlassian.upm.license.storage.lib;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

public class ThirdPartyPluginLicenseStorageManager {
    private PluginLicense license;

    public Option<PluginLicense> getLicense() {
        return Option.option(license);
    }

    public void setLicenseForTests(PluginLicense license) {
        this.license = license;
    }
}
