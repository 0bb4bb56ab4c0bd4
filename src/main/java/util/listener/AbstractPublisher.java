package util.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the listeners of a source of events (S) of listener type L. */
public abstract class AbstractPublisher<S, L> {
    protected final S source;
    /**
     * A copy-on-write list, so a listener may register or delete itself while the list is being
     * iterated without a ConcurrentModificationException.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<>();

    protected AbstractPublisher(S source) {
        this.source = source;
    }

    public void registerListener(L listener) {
        listeners.add(listener);
    }

    public void deleteListener(L listener) {
        listeners.remove(listener);
    }

    /** The registered listeners; safe to iterate while listeners are added. */
    public List<L> getListeners() {
        // This is the list itself, not a copy. Changes made through it change the registrations.
        return listeners;
    }
}
