/*
 * Fragment for a large video download page. It takes its plugin fragment from the processor
 * factory and shows only its fallback layout when there is no factory. newInstance packs the JSON
 * data into arguments, which the base class passes to the plugin after its view is created.
 */
package com.dortavia.fragment;

import com.hihonor.cspcommon.CspLog;
import com.hihonor.mms.R;
import com.hihonor.mms.ui.BaseComposeFragment;
import com.dortavia.proxy.LinkerProxy;

import org.json.JSONObject;

/**
 * 大视频下载页面
 */
public class RcsVideoDownloadFragment extends BaseDortaViaFragment {

    public RcsVideoDownloadFragment() {
        mLayoutResource = R.layout.duoqu_layout_big_video;
        if (LinkerProxy.getInstance().getProcessorFactory() != null) {
            mPluginFragment = LinkerProxy.getInstance().getProcessorFactory().
                    getIFragment(this, 13);
        } else {
            CspLog.logWarning("xiaoyuan", "rcs downLoadFragment null");
        }
    }

    /**
     * 新建实例
     *
     * @param data 参数
     * @return 实例
     */
    public static BaseComposeFragment newInstance(JSONObject data) {
        RcsVideoDownloadFragment fragment = new RcsVideoDownloadFragment();
        fragment.setArguments(BaseDortaViaFragment.buildArguments(data));
        return fragment;
    }
}
