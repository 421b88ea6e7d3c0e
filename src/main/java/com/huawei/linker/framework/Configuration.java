package com.huawei.linker.framework;

import com.huawei.linker.framework.utils.LogUtils;

import java.util.ArrayList;

/**
 * 插件配置
 */
public class Configuration {
    /**
     * Tag used by print() for its debug log line.
     */
    private static final String TAG = "Configuration";

    /**
     * 宿主sdk api版本.
     */
    public int sdkApiVersion;

    /**
     * 基础sdk api版本.
     */
    public int presetBaseSdkApiVersion;

    /**
     * 预置模块名.
     */
    public String presetModuleName;

    /**
     * 预置单个插件包名.
     */
    public String presetPackageName;

    /**
     * 预置单个插件版本.
     */
    public int presetPackageVersion;

    /**
     * 是否为主进程
     */
    public boolean isMainProcess = false;

    /**
     * 是否包含插件.
     */
    public boolean containPlugin;

    /**
     * 预置模块ui属性
     */
    public int presetUiFeature;

    /**
     * 包签名.
     */
    public String presetPackageSign;

    /**
     * 支持的插件
     */
    public ArrayList<SupportPackage> supportPkg = new ArrayList<>();

    /**
     * Linker入口.
     */
    public String presetLinkerEntry;

    /**
     * 是否为高优先级.
     */
    public boolean highPriority = false;

    /**
     * 调用对应构造函数创建默认Build.
     * 建造者模式
     */
    public static Configuration build() {
        // Returns a fresh instance. Ints are 0, strings are null, isMainProcess and highPriority
        // are false, and supportPkg is empty until add() is called. The setters return this, so
        // calls can be chained.
        return new Configuration();
    }

    /**
     * 添加支持的插件包.
     *
     * @param pkg  插件包名
     * @param sign 插件签名
     */
    public Configuration add(String pkg, String sign) {
        // Appends with no check for duplicates or null. Adding the same pkg twice gives two
        // entries, and both are kept in insertion order.
        supportPkg.add(new SupportPackage(pkg, sign));
        return this;
    }

    /**
     * 打印插件配置.
     */
    public void print() {
        // Logs only the preset values, the host sdk version and the base sdk version. supportPkg,
        // containPlugin, isMainProcess and highPriority are not printed. Null strings appear as
        // "null".
        LogUtils.d(TAG, "[module:" + presetModuleName + " package:" + presetPackageName + " packageVersion:"
                + presetPackageVersion + " sdkApiVersion:" + sdkApiVersion + " baseSdkApiVersion:"
                + presetBaseSdkApiVersion + " moduleUiFeature:" + presetUiFeature + " sign:"
                + presetPackageSign + " linkerEntry:" + presetLinkerEntry + "]");
    }

    /**
     * 设置baseSdk版本
     *
     * @param presetBaseSdkApiVersion 版本
     * @return 当前实例
     */
    public Configuration setBaseSdkApiVersion(int presetBaseSdkApiVersion) {
        this.presetBaseSdkApiVersion = presetBaseSdkApiVersion;
        return this;
    }

    /**
     * 设置是否包含插件包
     *
     * @param containPlugin 包含状态
     * @return 当前实例
     */
    public Configuration setContainPlugin(boolean containPlugin) {
        this.containPlugin = containPlugin;
        return this;
    }

    /**
     * 配置高优先级
     *
     * @param highPriority 高优先级状态
     * @return 当前实例
     */
    public Configuration setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
        return this;
    }

    /**
     * 设置是否为主进程
     *
     * @param mainProcess 是否为主进程
     * @return 当前实例
     */
    public Configuration setIsMainProcess(boolean mainProcess) {
        this.isMainProcess = mainProcess;
        return this;
    }

    /**
     * 设置入口Class
     *
     * @param presetLinkerEntry 预置Class
     * @return 当前实例
     */
    public Configuration setLinkerEntry(String presetLinkerEntry) {
        this.presetLinkerEntry = presetLinkerEntry;
        return this;
    }

    /**
     * 设置模块名
     *
     * @param presetModuleName 模块名
     * @return 当前实例
     */
    public Configuration setModuleName(String presetModuleName) {
        this.presetModuleName = presetModuleName;
        return this;
    }

    /**
     * 设置模块版本
     *
     * @param presetPackageVersion 版本
     * @return 当前实例
     */
    public Configuration setModuleVersion(int presetPackageVersion) {
        // Despite the name, this writes presetPackageVersion. There is no separate module version
        // field.
        this.presetPackageVersion = presetPackageVersion;
        return this;
    }

    /**
     * 设置包名
     *
     * @param presetPackageName 包名
     * @return 当前实例
     */
    public Configuration setPackageName(String presetPackageName) {
        this.presetPackageName = presetPackageName;
        return this;
    }

    /**
     * 设置预置签名
     *
     * @param presetPackageSign 签名
     * @return 当前实例
     */
    public Configuration setPresetSign(String presetPackageSign) {
        this.presetPackageSign = presetPackageSign;
        return this;
    }

    /**
     * 设置插件框架SDK版本
     *
     * @param sdkApiVersion SDK版本
     * @return 当前实例
     */
    public Configuration setSdkAPiVersion(int sdkApiVersion) {
        // Writes sdkApiVersion, the host field. presetBaseSdkApiVersion is written only by
        // setBaseSdkApiVersion.
        this.sdkApiVersion = sdkApiVersion;
        return this;
    }

    /**
     * 设置预置ui属性
     *
     * @param presetUiFeature ui属性
     * @return 当前实例
     */
    public Configuration setUiFeature(int presetUiFeature) {
        this.presetUiFeature = presetUiFeature;
        return this;
    }

    /**
     * 支持的插件修饰类.
     */
    public static class SupportPackage {
        /**
         * 插件包名.
         */
        String pkg;

        /**
         * 插件签名.
         */
        String sign;

        /**
         * 创建指定插件和签名的标注
         *
         * @param pkg  包名
         * @param sign 签名
         */
        public SupportPackage(String pkg, String sign) {
            // Values are stored as given, with no null or empty check.
            this.pkg = pkg;
            this.sign = sign;
        }

        /**
         * 获取包名
         *
         * @return 包名
         */
        public String getPkg() {
            return pkg;
        }

        /**
         * 获取签名
         *
         * @return 签名
         */
        public String getSign() {
            return sign;
        }
    }
}
