// Stand-in for Balm's event registry: listeners by event class, called in registration order.
package net.blay09.mods.balm.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class BalmEvents {
    private record Listener<T>(Class<T> type, Consumer<T> handler) {
    }

    private final List<Listener<?>> listeners = new ArrayList<>();

    public <T> void onEvent(Class<T> type, Consumer<T> handler) {
        listeners.add(new Listener<>(type, handler));
    }

    public void fireEvent(Object event) {
        for (Listener<?> listener : List.copyOf(listeners)) {
            fire(listener, event);
        }
    }

    private static <T> void fire(Listener<T> listener, Object event) {
        if (listener.type.isInstance(event)) {
            listener.handler.accept(listener.type.cast(event));
        }
    }
}
