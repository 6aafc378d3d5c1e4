// Stand-in for CraftEngine: a namespaced id such as "syals_delight:animal_fat".
package net.momirealms.craftengine.core.util;

public record Key(String namespace, String value) {
    /** An id without a namespace is in "minecraft". */
    public static Key of(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new Key("minecraft", id) : new Key(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + value;
    }
}
