/*
 * Chooses which linker callback the caller receives: after initializing the switcher with the
 * context, it returns either the Honor shadow or a lazily created Huawei wrapper whose overridden
 * callbacks all answer false or do nothing.
 */
package com.dortavia.util;

import android.content.Context;

import com.hihonor.linker.entry.Linker;
import com.dortavia.proxy.honor.HonorLinkerShadow;
import com.dortavia.proxy.hw.HwLinkerShadow;

/**
 * linker shadow proxy
 */
public class LinkerShadowProxy {
    public static Linker.Callback get(Context context) {
        DortaViaSwitcher.init(context);
        return DortaViaSwitcher.isHihonorDortaVia() ? HonorLinkerShadow.getInstance()
                : HwLinkerShadowProxy.getInstance();
    }

    /**
     * Wraps the Huawei linker callback behind the Honor callback interface; all Honor callbacks report disabled.
     */
    public static class HwLinkerShadowProxy implements com.hihonor.linker.entry.Linker.Callback {
        /**
         * Huawei shadow kept only for callers of getCallback; none of the overridden methods
         * forward to it.
         */
        private final com.hihonor.linker.entry.Linker.Callback mCallback = HwLinkerShadow.getInstance();

        public static HwLinkerShadowProxy getInstance() {
            return HwLinkerShadowProxy.SingletonHolder.INSTANCE;
        }

        private static class SingletonHolder {
            /**
             * Holder idiom: the class loader creates INSTANCE once, on the first getInstance call,
             * without explicit locking.
             */
            private static final HwLinkerShadowProxy INSTANCE = new HwLinkerShadowProxy();
        }

        @Override
        public boolean isLinkerEnabled() {
            // Reports the linker as disabled regardless of the wrapped Huawei callback's state.
            return false;
        }

        @Override
        public void onUpdate() {
        }

        @Override
        public void onAttach(boolean isAttached, String info) {
        }

        @Override
        public boolean isSupportLinkerFeature() {
            return false;
        }

        @Override
        public boolean isAllowPrivacy() {
            return false;
        }

        public com.hihonor.linker.entry.Linker.Callback getCallback() {
            return mCallback;
        }
    }
}
