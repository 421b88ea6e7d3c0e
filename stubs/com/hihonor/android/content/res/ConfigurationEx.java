// Stand-in for the vendor platform SDK's com.hihonor.android.content.res.ConfigurationEx: the theme
// part of a configuration. Android has no theme id in Configuration: the UI mode (night or not)
// stands for it.
package com.hihonor.android.content.res;

import android.content.res.Configuration;

public class ConfigurationEx {
    private final Configuration configuration;

    public ConfigurationEx(Configuration configuration) {
        this.configuration = configuration;
    }

    public int getExtraConfigTheme() {
        return configuration == null ? 0 : configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
