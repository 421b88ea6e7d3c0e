/*
 * Wraps the host context for one plugin, so code using it gets the plugin's application, assets,
 * class loader, resources and theme. System services still come from the host context, except
 * layout inflation, which gets a PluginLayoutInflater bound to this wrapper. The one-argument
 * constructor takes the host context from the plugin itself.
 */
package com.hihonor.linker.framework.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.hihonor.linker.framework.core.plugin.IPluinApk;
import com.hihonor.linker.framework.utils.PluginLayoutInflater;

public class PluginContext extends ContextWrapper {
    private final IPluinApk mPlugin;

    public PluginContext(IPluinApk plugin) {
        this(plugin, plugin.getHostContext());
    }

    public PluginContext(IPluinApk plugin, Context base) {
        super(base);
        mPlugin = plugin;
    }

    private Context getHostContext() {
        return getBaseContext();
    }
    @Override
    public Context getApplicationContext() {
        return mPlugin.getApplication();
    }

    @Override
    public AssetManager getAssets() {
        return mPlugin.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return mPlugin.getClassLoader();
    }

    @Override
    public Resources getResources() {
        return mPlugin.getResources();
    }

    @Override
    public Object getSystemService(String name) {
        // Clipboard and notification requests end up in the same host lookup as the final
        // fallback, so only the layout inflater branch behaves differently. A null name throws
        // NullPointerException on this call.
        if (name.equals(Context.CLIPBOARD_SERVICE)) {
            return getHostContext().getSystemService(name);
        } else if (name.equals(Context.NOTIFICATION_SERVICE)) {
            return getHostContext().getSystemService(name);
        } else if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            // A new inflater is built on every request and bound to this wrapper rather than to
            // the host context.
            return new PluginLayoutInflater(this);
        }

        return getHostContext().getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        return mPlugin.getTheme();
    }
}
