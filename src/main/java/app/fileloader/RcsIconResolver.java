/*
 * Maps an RCS type to a drawable id, returning -1 unless RCS is enabled and the type equals its
 * one matching value.
 */
package app.fileloader;

import app.rcs3.FeatureFlags;
import com.hihonor.mms.R;

/**
 * 获取rcs图标资源
 *
 */
public class RcsIconResolver  {

    /**
     * 获取rcs图标资源
     * @return  id
     */
    public int getIconResId(int rcsType) {
        if (FeatureFlags.isRcsEnabled()) {
            if (rcsType == 278927471) {
                return R.drawable.rcs_creat_group_chat_normal;
            }
        }
        return -1;
    }
}
