package com.stratadata.model3.well.sample;

/**
 * How a sample was taken; stored as the constant's name.
 */
public enum SampleType {
    CO("Core"), CU("Cutting"), LOG("Log"), OC("Outcrop"), SC("Sidewall Core"), SP("Spot Sample");

    private final String longName;

    SampleType(String longName) {
        this.longName = longName;
    }

    /**
     * The abbreviation is the constant's name, so renaming a constant changes what is stored.
     */
    public String getAbr() {
        return name();
    }

    public String getLongName() {
        return longName;
    }
}
