// Stand-in for Bukkit's static gateway to the running server, set by standin.Server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    /**
     * Replaced by each new standin.Server; Bukkit lets its server be set only once.
     */
    public static PluginManager pluginManager = new PluginManager();

    public static PluginManager getPluginManager() {
        return pluginManager;
    }
}
