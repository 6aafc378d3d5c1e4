// Stand-in for the Paper server: the base of every event.
package org.bukkit.event;

public abstract class Event {
}
