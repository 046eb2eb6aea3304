package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

/** Stand-in for Forge's IEventBus: typed listeners and posting. */
public interface IEventBus {
    /** A listener whose event type is read from its serialized lambda form. */
    interface Listener<T extends Event> extends Consumer<T>, Serializable {}

    <T extends Event> void addListener(Listener<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener);

    /** Delivers the event to matching listeners in priority order; returns whether it ended cancelled. */
    boolean post(Event event);
}
