/*
 * Dex class loader that searches the plugin's own dex before its parent for most classes, while
 * names the Interceptor assigns to the host go straight to normal parent-first loading.
 */
package com.hihonor.linker.framework.core.plugin.dex;

import com.hihonor.linker.framework.core.Interceptor;
import com.hihonor.cspcommon.LogUtils;

import dalvik.system.DexClassLoader;

/**
 * LinkerDexClassLoader
 */
public class LinkerDexClassLoader extends DexClassLoader {
    private static final String TAG = "LinkerDexClassLoader";

    /**
     * LinkerDexClassLoader.
     *
     * @param dexPath dex路径
     * @param optimizedDirectory 缓存文件夹
     * @param librarySearchPath 指定查找它所需的 C/C++ 原生库的路径
     * @param parent 父classloader
     */
    public LinkerDexClassLoader(String dexPath, String optimizedDirectory,
            String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Child-first path: a class missing from the plugin dex is only logged, and then the
        // standard lookup through the parent runs below.
        if (!Interceptor.loadByHost(name)) {
            try {
                return findClass(name);
            } catch (ClassNotFoundException e) {
                LogUtils.debug(TAG, "loadClass(), Exception: " + e.getMessage());
            }
        }
        return super.loadClass(name, resolve);
    }
}
