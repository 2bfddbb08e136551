// Stand-in for UPM's PluginLicense: a licence of the plug-in and the error it has, if any.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

public class PluginLicense {
    private final LicenseError error;

    public PluginLicense(LicenseError error) {
        this.error = error;
    }

    public Option<LicenseError> getError() {
        return Option.option(error);
    }
}
