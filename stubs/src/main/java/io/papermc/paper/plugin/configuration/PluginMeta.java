// Stand-in for the Paper server: what plugin.yml says of a plug-in.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}
