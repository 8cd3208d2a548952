// Stand-in for the server's plug-in manager: the enabled plug-ins and the event listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    public final Set<String> enabled = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    /**
     * Here a handler's exception reaches the caller wrapped, whereas Bukkit logs it and still
     * calls the remaining handlers.
     */
    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }
}
