package model3.project;

import java.util.List;

import model3.Well;

/**
 * Told about changes to a well list it listens to.
 */
public interface WellListObserver {

    void wellListChanged(WellList notifier);

    /**
     * Called once for each well added to the list.
     */
    void wellAdded(Well well);

    void wellsAdded(List<Well> wells);

    void wellRemoved(Well well);
}
