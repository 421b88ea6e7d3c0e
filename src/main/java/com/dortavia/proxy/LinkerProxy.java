package com.dortavia.proxy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.hihonor.linker.entry.Linker;
import com.hihonor.linker.entry.api.IProcessorFactory;
import com.dortavia.proxy.honor.HonorLinker;
import com.dortavia.proxy.hw.HwLinker;
import com.dortavia.util.DortaViaSwitcher;

/**
 * A platform-neutral view of the linker engine, with the Honor and Hw implementations behind
 * getInstance.
 */
public interface LinkerProxy {
    /**
     * Each platform reports its own fixed name, so editing one string leaves the other platform
     * unchanged.
     */
    static String getLinkerName() {
        return DortaViaSwitcher.isHihonorDortaVia() ? "8.0.2.307" : "11.1.13.303";
    }

    /**
     * The platform is checked on every call, as with the other proxies.
     */
    static LinkerProxy getInstance() {
        return DortaViaSwitcher.isHihonorDortaVia() ? HonorLinker.getInstance() : HwLinker.getInstance();
    }

    /**
     * 尝试加载插件，若插件未被占用，即空闲，不重复加载
     *
     * @param context    组件context
     * @param isUrgency  是否紧急加载，被紧急加载过程如果有其他指令占用，将返回加载失败，否则返回成功
     */
    void tryAttachPlugin(Context context, boolean isUrgency);

    /**
     * 获取处理组件框架任意感知事件的Processor
     *
     * @return linkerEngine的响应处理factory
     */
    IProcessorFactory pendProcessorFactory();

    /**
     * 获取处理组件框架任意感知事件的Processor
     *
     * @return linkerEngine的响应处理factory
     */
    IProcessorFactory getProcessorFactory();

    /**
     * 重置状态
     * 注意：如果插件已经为加载状态，则必须手动调用一次卸载插件的动作
     */
    void reset();

    /**
     * 卸载模块回调
     *
     * @param methodName 方法名
     */
    void onModuleUninstall(String methodName);

    /**
     * 获取支持的特性
     *
     * @return 特性
     */
    int getFeature();

    /**
     * 开关是否允许更新插件
     *
     * @param isEnabled 是否允许
     */
    void tryInit(boolean isEnabled);

    /**
     * 是否支持A2P
     *
     * @return true:支持，false:不支持
     */
    boolean isSupportA2P();

    /**
     * 插件是否被占用
     *
     * @return true，空闲，否则，不是空闲
     */
    boolean isIdle();

    /**
     * 处于组件框架是否在包管理中安装
     *
     * @return boolean
     */
    boolean isUsingInstalledPackage();

    /**
     * 是否包含有效组件包
     *
     * @return boolean
     */
    boolean containPlugin();

    /**
     * 判断线上是否支持特性
     *
     * @return boolean
     */
    boolean isSupportLinkerFeature();

    /**
     * linker.engine框架，初始化创建
     */
    void onCreate();

    /**
     * linker.engine框架是否已经加载成功
     *
     * @return true 已经加载， false 未加载
     */
    boolean isAttached();

    /**
     * 标准组件是否允许开启
     *
     * @return true:允许开启， false：不允许开启
     */
    boolean isAllowPrivacy();

    /**
     * 计算标准组件开关的代码
     *
     * @return true:允许开启， false：不允许开启
     */
    boolean isLinkerEnabled();

    /**
     * The callback must not be null.
     */
    void attach(Context context, @NonNull Linker.Callback callback);
}
