/*
 * Base fragment that passes its lifecycle, key, permission and result callbacks on to an optional
 * plugin fragment that subclasses put in mPluginFragment, and only calls super when there is none.
 * Launch data travels as JSON text in the arguments Bundle: buildArguments stores it, and
 * onViewCreated parses it back and hands it to the plugin after the plugin's own onViewCreated. If
 * the plugin gives no view, onCreateView inflates mLayoutResource instead.
 */
package com.dortavia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.linker.entry.api.stub.IPluginFragment;
import com.hihonor.mms.ui.BaseComposeFragment;

import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import safe.util.SafeInterfaceUtils;

/**
 * 基础 Fragment
 */
public class BaseDortaViaFragment extends BaseComposeFragment {
    private static final String KEY_DATA = "DATA";
    /**
     * Set by subclass constructors; it stays null when no plugin factory was available.
     */
    protected IPluginFragment mPluginFragment;
    /**
     * Fallback layout id; zero means no fallback.
     */
    protected int mLayoutResource;
    /**
     * 构建参数
     * @param data 参数
     * @return 构建的Bundle
     */
    public static Bundle buildArguments(JSONObject data) {
        // Null data yields null arguments, and getData then returns empty.
        if (data == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        // Stored as text so it fits in the Bundle; getData parses it into a new JSONObject.
        bundle.putString(KEY_DATA, String.valueOf(data));
        return bundle;
    }

    /**
     * A missing Bundle, a missing key or malformed JSON each give an empty Optional; only the JSON
     * error is logged.
     */
    private Optional<JSONObject> getData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return Optional.empty();
        }
        String value = SafeInterfaceUtils.getBundleString(bundle, KEY_DATA);
        if (value != null) {
            try {
                return Optional.ofNullable(new JSONObject(value));
            } catch (JSONException e) {
                CspLog.logError("xiaoyuan", "BaseDortaViaFragment getData error");
            }
        }
        return Optional.empty();
    }

    private void setData(JSONObject data) {
        if (mPluginFragment != null) {
            mPluginFragment.setData(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPluginFragment != null) {
            mPluginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mPluginFragment != null) {
            mPluginFragment.onAttach(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mPluginFragment != null) {
            mPluginFragment.onAttach(context);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPluginFragment != null) {
            mPluginFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPluginFragment != null) {
            mPluginFragment.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        if (mPluginFragment != null) {
            view = mPluginFragment.onCreateView(inflater, container, savedInstanceState);
        }
        // The fallback applies only when the plugin returned no view and a layout id is set; with
        // a null parent, the root's layout params are not tied to the container.
        if (view == null && mLayoutResource != 0 && inflater != null) {
            view = inflater.inflate(mLayoutResource, null);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // The plugin is torn down before super.onDestroy, the reverse of the other callbacks,
        // which call super first.
        if (mPluginFragment != null) {
            mPluginFragment.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Not an override here; with no plugin it returns false, so the key counts as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyDown = false;
        if (mPluginFragment != null) {
            keyDown = mPluginFragment.onKeyDown(keyCode, event);
        }
        return keyDown;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPluginFragment != null) {
            mPluginFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPluginFragment != null) {
            mPluginFragment.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPluginFragment != null) {
            mPluginFragment.onViewCreated(view, savedInstanceState);
            // Data is pushed only after the plugin has its view; a missing or unparsable argument
            // arrives as null.
            setData(getData().orElse(null));
        }
    }

    /**
     * 设置Resources
     * @param resources resources
     */
    public void setResources(Map<String, Integer> resources) {
        // Subclasses call this before super.onViewCreated, so the plugin has its resource ids
        // before its view setup and data.
        if (mPluginFragment != null) {
            mPluginFragment.setResource(resources);
        }
    }
}
