// Stand-in for FarmersDelight: fired when its content is ready.
package com.huidu.farmersdelight.api.event;

import org.bukkit.event.Event;

public class FarmersDelightWarmupEvent extends Event {
}
