package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Stand-in for Forge's EventBus: listeners kept per event class and priority. */
public class EventBus implements IEventBus {
    private record Entry(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> listener) {}

    private final List<Entry> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Listener<T> listener) {
        addListener(EventPriority.NORMAL, false, eventTypeOf(listener), listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Entry(priority, receiveCanceled, eventType, (Consumer<Event>) listener));
    }

    @Override
    public boolean post(Event event) {
        List<Entry> order = new ArrayList<>(listeners);
        order.sort(Comparator.comparing(Entry::priority)); // stable: registration order within a priority
        for (Entry e : order) {
            if (!e.type().isInstance(event)) continue;
            if (event.isCanceled() && !e.receiveCanceled()) continue;
            e.listener().accept(event);
        }
        return event.isCanceled();
    }

    /** Reads the parameter type of a lambda / method reference from its SerializedLambda. */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(Listener<T> listener) {
        // Forge's addListener takes a plain Consumer and resolves the event type from the lambda
        // itself. This stub needs the Serializable Listener so it can read writeReplace, and
        // throws IllegalArgumentException for any listener whose serialized form it cannot read.
        try {
            Method m = listener.getClass().getDeclaredMethod("writeReplace");
            m.setAccessible(true);
            SerializedLambda sl = (SerializedLambda) m.invoke(listener);
            String sig = sl.getInstantiatedMethodType();
            String desc = sig.substring(sig.indexOf('(') + 1, sig.indexOf(')'));
            if (!desc.startsWith("L") || desc.indexOf(';') != desc.length() - 1) {
                throw new IllegalArgumentException("listener must take exactly one event object: " + sig);
            }
            String name = desc.substring(1, desc.length() - 1).replace('/', '.');
            Class<?> type = Class.forName(name, false, listener.getClass().getClassLoader());
            if (!Event.class.isAssignableFrom(type)) throw new IllegalArgumentException("not an event type: " + name);
            return (Class<T>) type;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("cannot determine the event type of listener " + listener, e);
        }
    }
}
