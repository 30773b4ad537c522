// Stand-in for Forge's event bus: finds @SubscribeEvent methods, dispatches by event and generic type in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {

    private record Listener(Class<?> eventType, Type genericFilter, EventPriority priority,
            boolean receiveCanceled, Consumer<Event> handler) {
    }

    private static final String CAST_TO = " cannot be cast to class ";

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    // Listeners per posted event class, in dispatch order; replaced whenever a listener is added.
    private volatile Map<Class<?>, List<Listener>> byEventClass = new ConcurrentHashMap<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        Object receiver = isClass ? null : target;
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // When an object is registered, Forge also honours @SubscribeEvent on a supertype's
            // declaration of an overridden method; here the annotation must sit on the method that
            // getMethods returns.
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but its parameter is not"
                        + " a single Event subtype");
            }
            Type filter = GenericEvent.class.isAssignableFrom(params[0])
                    ? genericFilter(method.getGenericParameterTypes()[0]) : null;
            method.setAccessible(true);
            add(new Listener(params[0], filter, subscribe.priority(), subscribe.receiveCanceled(),
                    event -> invoke(method, receiver, event)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, (Class<T>) resolveEventType(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer) {
        add(new Listener(eventType, null, priority, receiveCanceled, (Consumer<Event>) (Consumer<?>) consumer));
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter,
            Consumer<T> consumer) {
        addGenericListener(genericClassFilter, EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter,
            EventPriority priority, Consumer<T> consumer) {
        addGenericListener(genericClassFilter, priority, false, (Class<T>) resolveEventType(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter,
            EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        if (!GenericEvent.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException(eventType.getName() + " is not a GenericEvent");
        }
        add(new Listener(eventType, genericClassFilter, priority, receiveCanceled, (Consumer<Event>) (Consumer<?>) consumer));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> list = byEventClass.computeIfAbsent(event.getClass(), this::listenersFor);
        for (Listener listener : list) {
            if (listener.genericFilter() != null
                    && !listener.genericFilter().equals(((GenericEvent<?>) event).getGenericType())) continue;
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            listener.handler().accept(event);
        }
        return event.isCanceled();
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        byEventClass = new ConcurrentHashMap<>();
    }

    private List<Listener> listenersFor(Class<?> eventClass) {
        List<Listener> list = new ArrayList<>();
        for (Listener listener : listeners) {
            if (listener.eventType().isAssignableFrom(eventClass)) list.add(listener);
        }
        // A stable sort: within one priority, listeners run in the order they were added.
        list.sort(Comparator.comparing(Listener::priority));
        return list;
    }

    // The type argument of a generic event parameter, e.g. Item for RegistryEvent.Register<Item>; null means any.
    private static Type genericFilter(Type parameter) {
        if (!(parameter instanceof ParameterizedType parameterized)) return null;
        Type argument = parameterized.getActualTypeArguments()[0];
        if (argument instanceof Class) return argument;
        if (argument instanceof ParameterizedType inner) return inner.getRawType();
        return null;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            // A checked exception from a handler reaches the poster wrapped in a RuntimeException
            // here, whereas Forge's generated handlers call the method directly and let it through
            // unwrapped.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<?> resolveEventType(Consumer<?> consumer) {
        Class<?> type = consumer.getClass();
        // A named or anonymous class declares accept with its event type next to the erased bridge.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals("accept") && !method.isBridge() && method.getParameterCount() == 1
                        && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    return method.getParameterTypes()[0];
                }
            }
        }
        // A lambda or method reference casts its argument to the event type before its body runs, so an
        // Object handed to it fails right there and the cast names the type.
        if (type.isHidden() || type.isSynthetic()) {
            // Forge works out the event type from the consumer's class without calling it; this
            // stub calls accept once with a plain Object. For a lambda taking PlayerLoggedInEvent,
            // the cast fails and its message names that class between CAST_TO and " (", which
            // castTarget reads.
            try {
                ((Consumer<Object>) consumer).accept(new Object());
            } catch (ClassCastException e) {
                Class<?> found = castTarget(e, type);
                if (found != null) return found;
            }
        }
        throw new IllegalArgumentException("Cannot find the event type of listener " + consumer
                + "; pass the event class explicitly");
    }

    private static Class<?> castTarget(ClassCastException e, Class<?> consumerType) {
        StackTraceElement[] trace = e.getStackTrace();
        String message = e.getMessage();
        // The cast must have failed in the listener's entry (its frame is hidden) and not inside its body.
        if (trace.length == 0 || message == null) return null;
        String thrower = trace[0].getClassName();
        if (!thrower.equals(EventBus.class.getName()) && !thrower.equals(consumerType.getName())) return null;
        int start = message.indexOf(CAST_TO);
        if (start < 0) return null;
        start += CAST_TO.length();
        int end = message.indexOf(" (", start);
        String name = end < 0 ? message.substring(start) : message.substring(start, end);
        try {
            Class<?> found = Class.forName(name, false, consumerType.getClassLoader());
            return Event.class.isAssignableFrom(found) ? found : null;
        } catch (ClassNotFoundException notFound) {
            return null;
        }
    }
}
