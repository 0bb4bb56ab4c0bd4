/*
 * Holds three time and id pairs for a stored record: creation, last modification and last update.
 * Every field is final and set only by the constructor, so an instance never changes once built,
 * and recording a change means building a new Audit.
 */
package com.stratadata.model3.audit;

import java.time.LocalDateTime;

/**
 * Who created, last modified and last updated a stored record, and when. An immutable value;
 * {@link model3.Audit} reads, writes and changes it.
 */
public final class Audit {
    private final LocalDateTime created;
    private final int creatorID;
    private final LocalDateTime modified;
    private final int modifierID;
    private final LocalDateTime updated;
    private final int updaterID;

    /**
     * Arguments come in pairs, each time before its id, in the order created, modified, updated;
     * LocalDateTime is itself immutable, so keeping the given references does not let the value
     * change.
     */
    public Audit(LocalDateTime created, int creatorID, LocalDateTime modified, int modifierID,
            LocalDateTime updated, int updaterID) {
        this.created = created;
        this.creatorID = creatorID;
        this.modified = modified;
        this.modifierID = modifierID;
        this.updated = updated;
        this.updaterID = updaterID;
    }

    public LocalDateTime getCreated() {
        return created;
    }

    public int getCreatorID() {
        return creatorID;
    }

    public LocalDateTime getModified() {
        return modified;
    }

    public int getModifierID() {
        return modifierID;
    }

    public LocalDateTime getUpdated() {
        return updated;
    }

    public int getUpdaterID() {
        return updaterID;
    }
}
