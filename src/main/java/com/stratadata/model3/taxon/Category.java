package com.stratadata.model3.taxon;

import com.stratadata.model3.Discipline;

import java.awt.Color;

/**
 * A taxon category (table CATEGORY): a mnemonic, where a longer mnemonic starting with a shorter one is its
 * sub-category, a name, the discipline and a colour. Ordered by mnemonic.
 */
public class Category implements Comparable<Category> {
    private final String mnemonic;
    private final Discipline discipline;
    private final String name;
    private final Color colour;

    /**
     * The constructor is package-private and CategoryService creates the instances.
     */
    Category(String mnemonic, Discipline discipline, String name, Color colour) {
        this.mnemonic = mnemonic;
        this.discipline = discipline;
        this.name = name;
        this.colour = colour;
    }

    public static Category copy(Category c) {
        return new Category(c.mnemonic, c.discipline, c.name, c.colour);
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getName() {
        return name;
    }

    public Color getColour() {
        return colour;
    }

    @Override
    public int compareTo(Category o) {
        // Plain string order puts a sub-category right after its parent: "AB" < "ABC" < "AC".
        return mnemonic.compareTo(o.mnemonic);
    }

    @Override
    public boolean equals(Object o) {
        // Only the mnemonic counts, matching compareTo and hashCode. Name, discipline and colour
        // are ignored.
        return o instanceof Category c && c.mnemonic.equals(mnemonic);
    }

    @Override
    public int hashCode() {
        return mnemonic.hashCode();
    }

    @Override
    public String toString() {
        return mnemonic;
    }
}
