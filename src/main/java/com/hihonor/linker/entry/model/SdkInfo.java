/*
 * Describes the SDK: a version, a UI feature value and a list of modules with name, package name
 * and version code.
 */
package com.hihonor.linker.entry.model;

import java.util.List;

import lombok.Data;

@Data
public class SdkInfo {

    /**
     * Kit SDK VERSION
     */
    private int sdkVersion;

    private int linkerUiFeature;

    private List<Module> modules;

    @Data
    public static class Module{

        private String name;

        /**
         * 包名
         */
        private String packageName;
        /**
         * 版本code
         */
        private int version;
    }
}
