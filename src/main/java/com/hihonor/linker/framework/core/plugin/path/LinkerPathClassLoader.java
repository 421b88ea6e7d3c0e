/*
 * A PathClassLoader that looks in its own dex path first: unless Interceptor.loadByHost says a
 * class belongs to the host, it tries findClass and falls back to normal parent delegation only
 * when the class isn't found there.
 */
package com.hihonor.linker.framework.core.plugin.path;

import com.hihonor.linker.framework.core.Interceptor;

import dalvik.system.PathClassLoader;

/**
 * Linker路径类加载器
 *
 */
public class LinkerPathClassLoader extends PathClassLoader {
    private static final String TAG = "LinkerPathClassLoader";

    public LinkerPathClassLoader(String dexPath, String librarySearchPath, ClassLoader parent) {
        super(dexPath, librarySearchPath, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        //判断是否需要Pass Through的类
        boolean skipHost = Interceptor.loadByHost(name);
        if (!skipHost) {
            try {
                // A ClassNotFoundException here is not an error; it just sends the lookup on to
                // the parent.
                return findClass(name);
            } catch (ClassNotFoundException ignore) {
                //ignore
            }
        }
        return super.loadClass(name, resolve);
    }

}
