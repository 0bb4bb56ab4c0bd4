/*
 * Keeps a well list's id and name and the observers told when a well joins it; observers are held
 * weakly, so one no longer referenced elsewhere drops out without deleteListener.
 */
package model3.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import model3.Well;

/**
 * A named list of wells of a project (table WELLIST, members in WELLIST_MBR), with its listeners.
 */
public class WellList {
    private final int id;
    private final String name;
    private final Set<WellListObserver> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    WellList(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public synchronized void addListener(WellListObserver l) {
        listeners.add(l);
    }

    public synchronized void deleteListener(WellListObserver l) {
        listeners.remove(l);
    }

    void fireWellAdded(Well well) {
        ArrayList<WellListObserver> ls;
        synchronized (this) {
            // The set is copied under the lock and the observers are called outside it, so an
            // observer may add or remove observers while being told.
            ls = new ArrayList<>(listeners);
        }
        ls.forEach(l -> l.wellAdded(well));
    }
}
