/*
 * Fragment for a web page whose plugin fragment comes from the processor factory, with a local
 * fallback layout. It gives the plugin drawable ids for the header background and the back icon
 * before the base onViewCreated passes launch data to the plugin.
 */
package com.dortavia.fragment;

import android.os.Bundle;
import android.view.View;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.dortavia.proxy.LinkerProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 跳转web fragment
 */
public class SdkWebFragment extends BaseDortaViaFragment {
    public SdkWebFragment () {
        mLayoutResource = R.layout.duoqu_sdk_web_fragment;
        // Without a factory the plugin stays null, and onViewCreated then sends no resources.
        if (LinkerProxy.getInstance().getProcessorFactory() != null) {
            mPluginFragment = LinkerProxy.getInstance().getProcessorFactory().getIFragment(this,
                    11);
        } else {
            CspLog.logWarning("xiaoyuan", "SdkWebFragment null");
        }
    }

    private void initResources() {
        try {
            // Unlike the nearby list, this catches any exception and logs it, so view creation
            // continues.
            Map<String, Integer> dortaViaResources = new HashMap<>();
            dortaViaResources.put("xy.header_view_bg", R.drawable.line_split_bottom_magic);
            dortaViaResources.put("xy.header_img_src", R.drawable.ic_public_back);
            setResources(dortaViaResources);
        } catch (Exception e) {
            CspLog.logError("xiaoyuan", "SdkWebFragment initResources error");
        }
    }
    /**
     * 新建实例
     * @param data 参数
     * @return 实例
     */
    public static BaseComposeFragment newInstance(JSONObject data) {
        SdkWebFragment fragment = new SdkWebFragment();
        fragment.setArguments(BaseDortaViaFragment.buildArguments(data));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mPluginFragment != null) {
            initResources();
        }
        super.onViewCreated(view, savedInstanceState);
    }

}
