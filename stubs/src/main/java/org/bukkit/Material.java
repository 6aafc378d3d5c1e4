// Stand-in for the Paper server: the materials that the plug-in and its pack use.
package org.bukkit;

public enum Material {
    AIR, BARRIER, PAPER
}
