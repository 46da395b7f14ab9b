/*
 * Bootstraps the plugin. Field initializers read the description version, the chat prefix and the
 * config's version number when the object is built. onEnable then checks for updates, writes the
 * default config, warns on a config-version mismatch, and wires up the command executor and chat
 * listener. The public log, version, prefix and config-version fields are shared state read by
 * Commands, which also rewrites prefix on reload.
 */
package dev.norralia;

import dev.norralia.listeners.Chat;
import dev.norralia.listeners.Commands;

import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class GrammarFix extends JavaPlugin implements Listener {

    private PluginDescriptionFile description = getDescription();
    public final Logger log = getLogger();
    public final String version = description.getVersion();
    /**
     * Converts '&' color codes into Bukkit color codes; requireNonNull throws if the config has no
     * prefix key.
     */
    public String prefix = ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(getConfig().getString("prefix")));
    public final int latestConfigVersion = 3;
    public final int currentConfigVersion = getConfig().getInt("version");


    @Override
    public void onEnable() {

        // Any string difference from the reported version triggers the warning, not only a newer
        // one.
        new UpdateChecker(this, 72862).getVersion(latestVersion -> {
            if(!this.version.equals(latestVersion)) {
                log.warning("There is an update available! Current version: " + this.version + ". Latest version: " + latestVersion);
                log.warning("Download link: https://www.spigotmc.org/resources/grammarfix.72862/");
            }
        });

        saveDefaultConfig();
        if(!(currentConfigVersion == latestConfigVersion)) {
            log.warning("Found old config! Current version: " + currentConfigVersion + ". Latest version: " + latestConfigVersion);
            log.warning("To fix this, make a backup of your old config, delete the file, reload the plugin, then transfer values from the old config to the new one.");
        }
        Objects.requireNonNull(getCommand("grammarfix")).setExecutor(new Commands(this));
        new Chat(this);

        log.info("Enabled GrammarFix v" + version);
    }

    @Override
    public void onDisable() {
        log.info("Disabled GrammarFix v" + version);
    }
}
