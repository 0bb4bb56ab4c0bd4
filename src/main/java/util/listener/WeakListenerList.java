package util.listener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Listeners held through weak references: a listener no longer referenced elsewhere drops out of the list. */
public class WeakListenerList<L> {
    private final List<WeakReference<L>> refs = new ArrayList<>();

    public synchronized void addListener(L listener) {
        // Equal listeners are not added twice. Calling getListeners also clears dead references
        // before the check.
        if (!getListeners().contains(listener)) {
            refs.add(new WeakReference<>(listener));
        }
    }

    public synchronized void deleteListener(L listener) {
        // Cleared references are dropped here as well.
        refs.removeIf(r -> r.get() == null || r.get() == listener);
    }

    /** Calls action on every live listener. */
    public void notify(Consumer<L> action) {
        // The actions run outside the lock on a copy, so an action may add or delete listeners.
        getListeners().forEach(action);
    }

    /** The live listeners, in the order they were added (a copy). */
    public synchronized List<L> getListeners() {
        List<L> live = new ArrayList<>();
        // Pruning first keeps collected listeners from piling up as dead entries.
        refs.removeIf(r -> r.get() == null);
        for (WeakReference<L> r : refs) {
            L l = r.get();
            if (l != null) {
                live.add(l);
            }
        }
        return live;
    }
}
