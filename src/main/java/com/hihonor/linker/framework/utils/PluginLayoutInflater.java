package com.hihonor.linker.framework.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.hihonor.cspcommon.LogUtils;

/**
 * Inflater of a plugin context: views are created through that context, so plugin classes load
 * with the plugin's class loader; bare framework tag names are looked up in the framework's view
 * packages.
 */
public class PluginLayoutInflater extends LayoutInflater {
    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    public PluginLayoutInflater(Context context) {
        super(context);
    }

    private PluginLayoutInflater(LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : CLASS_PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                LogUtils.d("PluginLayoutInflater", "not in " + prefix + ": " + name);
            }
        }
        return super.onCreateView(name, attrs);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new PluginLayoutInflater(this, newContext);
    }
}
