/*
 * Wraps an ILinkerProcessor that may be null, forwarding channel calls to it and adapting the
 * async result callback. With no processor, the synchronous call returns null and the asynchronous
 * one does nothing.
 */
package com.dortavia.proxy.hw;

import com.hihonor.linker.entry.api.ILinkerProcessor;

import java.util.Map;

public class HwLinkerProcessorProxy implements ILinkerProcessor {
    private final com.hihonor.linker.entry.api.ILinkerProcessor processor;

    public HwLinkerProcessorProxy(com.hihonor.linker.entry.api.ILinkerProcessor processor) {
        this.processor = processor;
    }

    @Override
    public Map<Object, Object> call(String channelName, Map<Object, Object> map) {
        if (processor != null) {
            return processor.call(channelName, map);
        }
        return null;
    }

    @Override
    public void call(String channelName, Map<Object, Object> map, LinkerCallback linkerCallback) {
        // With a null processor the callback is never invoked, so a caller waiting on it gets no
        // result at all.
        if (processor != null) {
            processor.call(channelName, map, new LinkerCallbackProxy(linkerCallback));
        }
    }

    /**
     * Forwards results back to the caller's callback; a null callback simply drops the result map.
     */
    private static class LinkerCallbackProxy implements com.hihonor.linker.entry.api.ILinkerProcessor.LinkerCallback {
        private final ILinkerProcessor.LinkerCallback callback;

        public LinkerCallbackProxy(ILinkerProcessor.LinkerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void callBack(Map<Object, Object> map) {
            if (callback != null) {
                callback.callBack(map);
            }
        }
    }
}
