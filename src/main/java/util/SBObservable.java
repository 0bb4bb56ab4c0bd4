package util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * An Observable that can also hold observers weakly: an observer added with addWeakObserver does not stay alive
 * because of this object, and is dropped once it is no longer referenced elsewhere.
 */
@SuppressWarnings("deprecation")
public class SBObservable extends Observable {
    private final List<WeakObserver> weakObservers = new ArrayList<>();

    public synchronized void addWeakObserver(Observer o) {
        deleteWeakObserver(null); // drops the observers no longer alive
        // An observer already held is not wrapped twice, so it gets one update per notice.
        for (WeakObserver w : weakObservers) {
            if (w.ref.get() == o) {
                return;
            }
        }
        WeakObserver w = new WeakObserver(o);
        weakObservers.add(w);
        // The wrapper is registered, not o, so Observable holds only the wrapper strongly.
        addObserver(w);
    }

    public synchronized void deleteWeakObserver(Observer o) {
        weakObservers.removeIf(w -> {
            // Dead entries are removed on every call as well, whatever o is.
            if (w.ref.get() == o || w.ref.get() == null) {
                deleteObserver(w);
                return true;
            }
            return false;
        });
    }

    /** Passes updates on to its observer while that is alive. */
    private final class WeakObserver implements Observer {
        private final WeakReference<Observer> ref;

        WeakObserver(Observer o) {
            ref = new WeakReference<>(o);
        }

        @Override
        public void update(Observable o, Object arg) {
            // Read once into a local, so the reference cannot be cleared between the check and the
            // call.
            Observer target = ref.get();
            if (target != null) {
                target.update(o, arg);
            } else {
                synchronized (SBObservable.this) {
                    weakObservers.remove(this);
                }
                // Safe during a notice: Observable calls a copy of its observer list.
                deleteObserver(this);
            }
        }
    }
}
