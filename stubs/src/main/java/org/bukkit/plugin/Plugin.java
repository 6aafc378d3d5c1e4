// Stand-in for the Paper server: a loaded plug-in, as bStats sees it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}
