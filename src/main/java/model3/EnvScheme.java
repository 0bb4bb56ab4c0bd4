package model3;

import java.awt.Color;
import java.util.List;

/**
 * A palaeo-environment scheme (tables ENVSCHEME, ENVCLASS): numbered classes (1..n) with terms and colours.
 */
public class EnvScheme {

    /**
     * Entry i - 1 of the list holds class i.
     */
    record EnvClass(String term, Color colour) {
    }

    private final int id;
    private final String name;
    private final List<EnvClass> classes;

    EnvScheme(int id, String name, List<EnvClass> classes) {
        this.id = id;
        this.name = name;
        this.classes = classes;
    }

    public Integer getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNClasses() {
        return classes.size();
    }

    public String getTerm(int classNo) {
        // Class numbers start at 1, so class n is element n - 1; 0, or a number above getNClasses,
        // throws IndexOutOfBoundsException.
        return classes.get(classNo - 1).term();
    }

    /** The term of a class, numbered ("3. Inner shelf") when asked for. */
    public String getTerm(int classNo, boolean numbered) {
        return numbered ? classNo + ". " + getTerm(classNo) : getTerm(classNo);
    }

    public Color getColour(int classNo) {
        return classes.get(classNo - 1).colour();
    }

    @Override
    public String toString() {
        return name;
    }
}
