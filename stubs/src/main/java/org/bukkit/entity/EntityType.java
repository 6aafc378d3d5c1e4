// Stand-in for the Paper server: the creatures of the default animal fat list and a few others.
package org.bukkit.entity;

public enum EntityType {
    COW, PIG, SHEEP, CHICKEN, RABBIT, GOAT, MOOSHROOM, HORSE, ZOMBIE, SKELETON, CREEPER
}
