/*
 * Lombok @Data generates accessors, equals, hashCode and toString for the linker version, the
 * plugin list, and each plugin's name, package and version.
 */
package com.hihonor.linker.framework;

import java.util.List;

import lombok.Data;

@Data
public class LinkerInfo {
    private int linkerVersion;
    private List<PluginInfo> pluginInfos;

    @Data
    public static class PluginInfo {
        private String name;
        private String packageName;
        private int version;
    }

}
