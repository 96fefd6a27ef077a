/*
 * A process-wide event bus: register asks SubscriberFinder for a listener's handlers, keyed by
 * event type, and adds them to shared sets. post walks the event's class and its superclasses,
 * queues each matching handler on a per-thread queue, then drains that queue. A post made from
 * inside a handler only enqueues, because the thread is already dispatching; the outer drain
 * delivers it afterwards, in order. Events with no handler are reposted wrapped in a DeadEvent,
 * and exceptions are swallowed throughout.
 */
package app.codeless.config.db;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class EventBus {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed bus.
     */
    public static volatile EventBus instance;

    /**
     * Values are CopyOnWriteArraySets, so post can iterate a set while register adds handlers to
     * it on another thread.
     */
    public final ConcurrentMap<Class<?>, Set<EventHandler>> subscribers = new ConcurrentHashMap<>();
    /**
     * Each thread has its own queue, so an event is delivered on the thread that posted it.
     */
    public final ThreadLocal<ConcurrentLinkedQueue<QueuedEvent>> eventQueue = new ThreadLocal<ConcurrentLinkedQueue<QueuedEvent>>() {
        @Override
        public ConcurrentLinkedQueue<QueuedEvent> initialValue() {
            return new ConcurrentLinkedQueue<>();
        }
    };
    /**
     * Reentrancy guard for this thread: it is true only while dispatchQueue is draining.
     */
    public final ThreadLocal<Boolean> dispatching = new ThreadLocal<Boolean>() {
        @Override
        public Boolean initialValue() {
            return false;
        }
    };
    /**
     * This is a plain HashMap, so it is not safe for concurrent use; it caches the class chain of
     * each concrete event type.
     */
    public final Map<Class<?>, Set<Class<?>>> hierarchyCache = new HashMap<>();

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void register(Object listener) {
        if (listener == null) return;
        try {
            Map<Class<?>, Set<EventHandler>> found = SubscriberFinder.findSubscribers(listener);

            for (Class<?> eventType : found.keySet()) {
                Set<EventHandler> queue = subscribers.get(eventType);
                if (queue == null) {
                    queue = new CopyOnWriteArraySet<>();
                    // If another thread stored a set first, putIfAbsent returns that set and it is
                    // used instead, so handlers are never split across two sets.
                    Set<EventHandler> external = subscribers.putIfAbsent(eventType, queue);
                    if (external != null) {
                        queue = external;
                    }
                }
                // Stops at the first type whose handlers were all registered already
                if (!queue.addAll(found.get(eventType))) {
                    return;
                }
            }
        } catch (Throwable t) { }
    }

    public Set<EventHandler> getSubscribers(Class<?> eventType) {
        try {
            return subscribers.get(eventType);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Drains this thread's queue and delivers each event to its handler while the handler is active.
     */
    public void dispatchQueue() {
        // A post from inside a handler returns here at once; the outer while loop then polls the
        // newly queued event.
        if (dispatching.get()) return;
        dispatching.set(true);
        try {
            QueuedEvent queuedEvent;
            while ((queuedEvent = eventQueue.get().poll()) != null) {
                // Handlers that became inactive after being queued are skipped, not delivered.
                if (queuedEvent.handler.isActive()) {
                    invokeHandler(queuedEvent.event, queuedEvent.handler);
                }
            }

        } finally {
            // Resetting in finally lets later posts on this thread drain again.
            dispatching.set(false);
        }
    }

    /**
     * Follows getSuperclass only, not interfaces: an event of class Foo extending Object yields
     * {Foo, Object}, so handlers keyed by an interface never match.
     */
    public final Set<Class<?>> collectHierarchy(Class<?> concreteClass) {
        try {
            List<Class<?>> queue = new LinkedList<>();
            Set<Class<?>> result = new HashSet<>();
            queue.add(concreteClass);

            while (!queue.isEmpty()) {
                Class<?> c = queue.remove(0);
                result.add(c);
                Class<?> superClass = c.getSuperclass();
                if (superClass != null) queue.add(superClass);
            }
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    public Set<Class<?>> getHierarchy(Class<?> concreteClass) {
        try {
            Set<Class<?>> h = hierarchyCache.get(concreteClass);
            if (h == null) {
                h = collectHierarchy(concreteClass);
                hierarchyCache.put(concreteClass, h);
            }
            return h;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Invokes the handler on the current dispatching thread.
     * If there's an exception, it is caught and ignored.
     */
    public void invokeHandler(final Object event, final EventHandler handler) {
        try {
            handler.handle(event);
        } catch (Throwable t) { }
    }

    /**
     * Posts an event to all registered handlers for its type.
     */
    public void post(final Object event) {
        if (event == null) return;
        try {
            // For a Foo event, handlers for Foo and for Object are both queued; a handler
            // registered under both appears twice.
            Set<Class<?>> dispatchToSuperclasses = getHierarchy(event.getClass());

            boolean dispatchSuccessful = false;

            for (Class<?> eventType : dispatchToSuperclasses) {
                Set<EventHandler> queue = getSubscribers(eventType);
                if (queue != null && !queue.isEmpty()) {
                    dispatchSuccessful = true;
                    for (EventHandler subscriber : queue) {
                        enqueue(event, subscriber);
                    }
                }
            }

            // The instanceof check stops a DeadEvent with no handler from being wrapped again,
            // which would otherwise recurse forever.
            if (!dispatchSuccessful && !(event instanceof DeadEvent)) {
                // The nested post drains the queue itself, since dispatching is not yet set here.
                post(new DeadEvent(this, event));
            }

            // Delivery happens only here, after every matching handler has been queued.
            dispatchQueue();

        } catch (Throwable t) { }
    }


    public void enqueue(Object event, EventHandler handler) {
        try {
            eventQueue.get().offer(new QueuedEvent(event, handler));
        } catch (Throwable t) { }
    }

    /**
     * Pairs an event with one target handler, so dispatchQueue can check that handler's state at
     * delivery time.
     */
    public static class QueuedEvent {
        public final Object event;
        public final EventHandler handler;

        public QueuedEvent(Object event, EventHandler handler) {
            this.event = event;
            this.handler = handler;
        }
    }

}
