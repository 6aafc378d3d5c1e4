// Stand-in for the Paper server: registers event handlers, calls them in priority order, and
// enables and disables plug-ins.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                registrations.add(new Registration(plugin, listener, method, handler.priority()));
            }
        }
    }

    public void callEvent(Event event) {
        for (Registration registration : registrations.stream()
                .sorted(Comparator.comparing(Registration::priority)).toList()) {
            if (!registration.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                registration.method().invoke(registration.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                registration.plugin().getLogger().log(Level.SEVERE,
                        "Could not pass event " + event.getClass().getSimpleName(), exception);
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        registrations.removeIf(registration -> registration.plugin() == plugin);
    }

    private record Registration(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }
}
