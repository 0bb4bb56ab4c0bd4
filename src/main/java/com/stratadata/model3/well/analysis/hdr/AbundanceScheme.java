package com.stratadata.model3.well.analysis.hdr;

import java.util.List;

/**
 * An abundance scheme (table ABNSCHEME): named classes such as "Rare", "Common", "Abundant", each with the
 * abbreviation an analyst records and the lowest count it stands for. Entries are in increasing count order, so
 * an entry's class covers the counts up to the next entry's.
 */
public class AbundanceScheme {
    private final Integer abnSchID;
    private final String name;
    private final List<AbundanceSchemeEntry> entries;

    /** An abundance class: its abbreviation, name and the count (lowest of the class) it converts to. */
    public record AbundanceSchemeEntry(String abr, String entryName, int outputVal) {
    }

    AbundanceScheme(Integer abnSchID, String name, List<AbundanceSchemeEntry> entries) {
        this.abnSchID = abnSchID;
        this.name = name;
        // The list is kept, not copied, because AbundanceSchemeService fills it in after
        // construction.
        this.entries = entries;
    }

    public Integer getAbnSchID() {
        return abnSchID;
    }

    public String getName() {
        return name;
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Index 0 holds the lowest count. With entries 1, 5 and 20, a count of 7 falls in the class of
     * index 1.
     */
    public AbundanceSchemeEntry getEntry(int index) {
        return entries.get(index);
    }

    @Override
    public String toString() {
        return name;
    }
}
