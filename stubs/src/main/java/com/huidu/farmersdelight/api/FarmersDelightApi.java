// Stand-in for FarmersDelight: its API entry point, there once FarmersDelight is enabled.
package com.huidu.farmersdelight.api;

public final class FarmersDelightApi {
    private static volatile FarmersDelightApi instance;

    private final boolean available;

    private FarmersDelightApi(boolean available) {
        this.available = available;
    }

    public static FarmersDelightApi get() {
        return instance;
    }

    public boolean isAvailable() {
        return available;
    }

    /** Called by the stand-in server when it enables FarmersDelight. */
    public static void enable(boolean available) {
        instance = new FarmersDelightApi(available);
    }
}
