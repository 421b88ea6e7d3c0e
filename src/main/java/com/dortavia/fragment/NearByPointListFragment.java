/*
 * Fragment for a nearby points list whose content comes from a plugin fragment taken from
 * LinkerProxy's processor factory, with a local layout as fallback. Before the base onViewCreated
 * runs, it gives the plugin a map from text keys to this app's string ids for a dialog's message
 * and buttons. Two static helpers let outside code forward onActivityResult and onResume to a
 * fragment only when the DortaVia feature is enabled and the fragment's first declared constructor
 * names this class.
 */
package com.dortavia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.mms.MmsConfig;
import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.dortavia.proxy.LinkerProxy;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 附近点列表
 */
public class NearByPointListFragment extends BaseDortaViaFragment {
    public NearByPointListFragment () {
        mLayoutResource = R.layout.duoqu_nearby_point_list_fragment;
        // Without a factory the plugin stays null, so only mLayoutResource is shown and the base
        // forwarding does nothing.
        if (LinkerProxy.getInstance().getProcessorFactory() != null) {
            mPluginFragment = LinkerProxy
                    .getInstance()
                    .getProcessorFactory()
                    .getIFragment(this, 12);
        } else {
            CspLog.logWarning("xiaoyuan", "NearByPointListFragment null");
        }
    }

    private void initResources() {
        try {
            // Keys are the names the plugin looks them up by; values are local resource ids. A
            // runtime error is logged so view creation continues.
            Map<String, Integer> dortaViaResources = new HashMap<>();
            dortaViaResources.put("xy.near_by_point_dialog_content_text",
                    R.string.duoqu_open_position_content);
            dortaViaResources.put("xy.near_by_point_dialog_positive_btn_text", R.string.yes);
            dortaViaResources.put("xy.near_by_point_dialog_negative_btn_text",
                    R.string.duoqu_setting_cancel);
            setResources(dortaViaResources);
        } catch (RuntimeException e) {
            CspLog.logError("xiaoyuan", "NearByPointListFragment initResources error");
        }
    }

    /**
     * 新建实例
     * @param data 参数
     * @return 实例
     */
    public static BaseComposeFragment newInstance(JSONObject data) {
        NearByPointListFragment fragment = new NearByPointListFragment();
        // Null data gives null arguments, which the base treats as no data.
        fragment.setArguments(BaseDortaViaFragment.buildArguments(data));
        return fragment;
    }

    /**
     * Forwards an activity result to the fragment if it is a NearByPointListFragment.
     * @param bc fragment
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    public static void onFragmentActivityResult(BaseComposeFragment bc, int requestCode,
                                                int resultCode, Intent data) {
        if (MmsConfig.isDortaViaEnabled() && bc != null) {
            // Class identity is tested by text: Constructor.toString includes the class's full
            // name, for example "public com.dortavia.fragment.NearByPointListFragment()", so
            // contains matches this class and any class whose name includes it.
            Constructor<?>[] constructors = bc.getClass().getDeclaredConstructors();
            if (constructors.length > 0) {
                String constructor = constructors[0].toString();
                if (constructor.contains("NearByPointListFragment")) {
                    bc.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Forwards onResume to the fragment if it is a NearByPointListFragment.
     * @param bc fragment
     */
    public static void onFragmentResume(BaseComposeFragment bc) {
        if (MmsConfig.isDortaViaEnabled() && bc != null) {
            Constructor<?>[] constructors = bc.getClass().getDeclaredConstructors();
            if (constructors.length > 0) {
                String constructor = constructors[0].toString();
                if (constructor.contains("NearByPointListFragment")) {
                    // Same check as onFragmentActivityResult; the fragment's onResume then
                    // forwards to the plugin through the base class.
                    bc.onResume();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mPluginFragment != null) {
            // Resources go in before super.onViewCreated, so the plugin has them when its
            // onViewCreated and setData run.
            initResources();
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
