package util;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * An edit made of parts that are prepared first and carried out together: parts are added not yet done
 * (their canRedo() is true), and doEdits() ends the edit and performs them in order.
 */
public class SbugsCompoundEdit extends CompoundEdit {

    public void doEdits() {
        // Ended first, so no more parts can be added and the whole edit undoes as one.
        end();
        for (UndoableEdit e : edits) {
            // Parts run in the order they were added. A part that cannot be redone throws and
            // stops the rest.
            e.redo();
        }
    }
}
