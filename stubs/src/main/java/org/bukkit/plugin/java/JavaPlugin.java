// Stand-in for the Paper server: the base class of a plug-in, wired by the stand-in server.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    /** Prints each record of a plug-in's logger to the console. */
    private static final Handler CONSOLE = new Handler() {
        @Override
        public void publish(LogRecord record) {
            System.out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private File file;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the stand-in server once it has created the plug-in from its jar. */
    public final void init(Server server, PluginMeta meta, String name, File dataFolder, File file) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.file = file;
        this.logger = Logger.getLogger(name);
        if (!List.of(logger.getHandlers()).contains(CONSOLE)) {
            logger.setUseParentHandlers(false);
            logger.addHandler(CONSOLE);
        }
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Calls onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a resource of the plug-in's jar into the data folder, keeping an existing file unless replace. */
    public void saveResource(String resourcePath, boolean replace) {
        try (ZipFile jar = new ZipFile(file)) {
            ZipEntry entry = jar.getEntry(resourcePath);
            if (entry == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
            }
            Path target = dataFolder.toPath().resolve(resourcePath);
            if (replace || !Files.exists(target)) {
                Files.createDirectories(target.getParent());
                try (InputStream input = jar.getInputStream(entry)) {
                    Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save " + resourcePath, exception);
        }
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return server;
    }

    public final PluginMeta getPluginMeta() {
        return meta;
    }
}
