/*
 * Handles the grammarfix command. reload re-reads the config, repeats the startup update and
 * config-version checks and refreshes the shared prefix; toggle flips the enabled flag that Chat
 * checks on every message; help prints a placeholder. Each subcommand is matched against args[0]
 * case-insensitively.
 */
package dev.norralia.listeners;

import dev.norralia.GrammarFix;
import dev.norralia.UpdateChecker;

import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class Commands implements CommandExecutor {
    private final GrammarFix plugin;
    public Commands(GrammarFix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, Command command, @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("grammarfix")) {
            Logger log = plugin.log;


            // Returning false with no arguments makes Bukkit print the command's usage text.
            if (args.length == 0) return false;


            if (args[0].equalsIgnoreCase("reload")) {
                log.info("Reloading GrammarFix v" + plugin.version);
                try {
                    plugin.reloadConfig();
                    new UpdateChecker(plugin, 72862).getVersion(latestVersion -> {
                        if(!plugin.version.equals(latestVersion)) {
                            log.info("There is an update available! Current version: " + plugin.version + ". Latest version: " + latestVersion);
                        }
                    });
                    plugin.saveDefaultConfig();
                    if(!(plugin.currentConfigVersion == plugin.latestConfigVersion)) {
                        log.info("Found old config! Config version: " + plugin.currentConfigVersion + ". Latest version: " + plugin.latestConfigVersion);
                        log.info("To fix this, make a backup of your old config, delete the file, reload the plugin, then transfer values from the old config to the new one.");
                    }

                    // The prefix is rebuilt after reloading so the confirmation below and later
                    // replies use the new value.
                    plugin.prefix = ChatColor.translateAlternateColorCodes('&', Objects.requireNonNull(plugin.getConfig().getString("prefix")));
                    sender.sendMessage(plugin.prefix + "Reloaded GrammarFix v" + plugin.version);
                    log.info("Reloaded GrammarFix v" + plugin.version);
                } catch (Exception error) {
                    sender.sendMessage(plugin.prefix + "Failed to reload GrammarFix v" + plugin.version + ": " + ChatColor.RED + error);
                    log.severe("Failed to reload GrammarFix v" + plugin.version + ": " + error);
                    return false;
                }
            }


            if (args[0].equalsIgnoreCase("toggle")) {
                try {
                    // This changes only the in-memory config; nothing here saves it, so a later
                    // reload restores the value from the file.
                    plugin.getConfig().set("enabled", !plugin.getConfig().getBoolean("enabled"));
                    sender.sendMessage(plugin.prefix + "Toggled: " + plugin.getConfig().getBoolean("enabled"));
                } catch (Exception error) {
                    sender.sendMessage(plugin.prefix + "Failed to toggle: " + ChatColor.RED + error);
                    log.severe("Failed to toggle for " + sender + ": " + ChatColor.RED + error);
                    return false;
                }
            }

            if (args[0].equalsIgnoreCase("help")) {
                sender.sendMessage(plugin.prefix + "Currently, there is nothing to display.");
            }
        }
        // Unknown and completed subcommands both return true, so Bukkit shows no usage text for
        // them.
        return true;
    }
}
