// Stand-in for Fabric API's ClientTickEvents: the host invokes END_CLIENT_TICK after each tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event END_CLIENT_TICK = new Event();

    private ClientTickEvents() {
    }

    public interface EndTick {
        void onEndTick(class_310 client);
    }

    public static final class Event {
        private final List<EndTick> listeners = new CopyOnWriteArrayList<>();

        public void register(EndTick listener) {
            listeners.add(listener);
        }

        /**
         * Fabric API's Event is generic and is fired through invoker(), which returns one listener
         * that calls each registered listener; this stub has no invoker and instead takes the
         * client directly in invoke.
         */
        public void invoke(class_310 client) {
            listeners.forEach(listener -> listener.onEndTick(client));
        }
    }
}
