package com.dortavia.proxy.hw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.linker.entry.api.stub.IPluginFragment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HwPluginFragmentProxyTest {
    private final Map<String, Object[]> calls = new HashMap<>();

    /** A plugin fragment that notes each call and reports every key as handled. */
    private IPluginFragment recordingFragment() {
        return (IPluginFragment) Proxy.newProxyInstance(IPluginFragment.class.getClassLoader(),
                new Class<?>[] {IPluginFragment.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    @Test
    public void activityResultReachesFragmentWithItsCodes() {
        HwPluginFragmentProxy proxy = new HwPluginFragmentProxy(recordingFragment());

        proxy.onActivityResult(7, -1, null);

        assertArrayEquals(new Object[] {7, -1, null}, calls.get("onActivityResult"));
    }

    @Test
    public void keyHandledByFragmentIsReportedToHost() {
        HwPluginFragmentProxy proxy = new HwPluginFragmentProxy(recordingFragment());

        assertTrue(proxy.onKeyDown(4, null));
    }
}
