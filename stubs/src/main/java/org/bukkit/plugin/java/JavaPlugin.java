// Stand-in for Bukkit's JavaPlugin, set up by standin.Server. getConfig() first reads config.yml, the jar's
// as defaults; reloadConfig() reads the file alone.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    public static PluginDescriptionFile nextDescription;
    public static File nextDataFolder;
    private final PluginDescriptionFile description = nextDescription;
    private final File configFile = new File(nextDataFolder, "config.yml");
    private final Logger logger = Logger.getLogger(description.getName());
    private FileConfiguration config;

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getPluginManager().commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
            config.defaults = new FileConfiguration(getClass().getResourceAsStream("/config.yml"));
        }
        return config;
    }

    /**
     * Bukkit's reloadConfig also sets the jar's config.yml as defaults, so keys missing from the
     * file fall back there instead of reading null as they do here.
     */
    public void reloadConfig() {
        try (InputStream stream = configFile.exists() ? new FileInputStream(configFile) : InputStream.nullInputStream()) {
            config = new FileConfiguration(stream);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream stream = getClass().getResourceAsStream("/config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(stream, configFile.toPath());
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public abstract void onEnable();

    public abstract void onDisable();
}
