/*
 * Holds the panel settings that taxon and dendrogram panels share: five nullable include flags, a
 * set of species sub-type IDs, an exclude group, a minimum count, and split and
 * weight-normalisation options. Subclasses supply createCopy, and the copy constructor here copies
 * the shared fields. equals and hashCode cover all of these fields. The ID getters return null
 * here, except getExclGrpID, which derives its value from the exclude group.
 */
package ixtenix.panel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import model3.TxGroup;

public abstract class PanelTaxonPropertiesBase extends PanelProperties {
    // for Taxon and Dendrogram panels
    Boolean includeTr, includeRw, includeCv, includeCn, includeQ;
    
    PanelTaxonPropertiesBase() {
        super();
    }
    
        // copy constructor (for cloning only)
    PanelTaxonPropertiesBase(PanelTaxonPropertiesBase rhs) {
        // Superclass state comes from its no-argument constructor, not from rhs.
        super();
        this.includeTr = rhs.includeTr;
        this.includeRw = rhs.includeRw;
        this.includeCv = rhs.includeCv;
        this.includeCn = rhs.includeCn;
        this.includeQ = rhs.includeQ;
        this.useSplits = rhs.useSplits;
        this.normaliseWeight = rhs.normaliseWeight;
        this.normalWeight = rhs.normalWeight;
        // The sub-type set is copied, so a later addSubType on either object leaves the other
        // unaffected; the exclude group reference is shared.
        if (rhs.subTypes == null)
            this.subTypes = null;
        else {
            this.subTypes = new HashSet<>(rhs.subTypes);
        }
        this.exclGroup = rhs.exclGroup;
        this.thresholdCount = rhs.thresholdCount;
    }
    
    public abstract PanelTaxonPropertiesBase createCopy();
    
    /**
     * Stays null until addSubType or a direct assignment creates it.
     */
    Set<Integer> subTypes = null;
    TxGroup exclGroup = null;
    int thresholdCount = 0;
    boolean useSplits = false, normaliseWeight = false;
    float normalWeight = 100f;
    
    static final String PROP_NAME_TR = "Transported",
            PROP_NAME_RW = "Reworked", PROP_NAME_CV = "Caved", PROP_NAME_CN = "Contamination",
            PROP_NAME_Q = "Questionable", PROP_NAME_EXCLGRP = "Exclude group",
            PROP_NAME_SUBTYPES = "Include sub-types",
            PROP_NAME_INHERIT_COLOURS = "Inherit colours",
            PROP_NAME_MIN_COUNT = "Minimum count";
    
    @Override public int hashCode() {
        int hash = 5;
        hash = 29 * hash + Objects.hashCode(this.includeRw);
        hash = 29 * hash + Objects.hashCode(this.includeQ);
        hash = 29 * hash + Objects.hashCode(this.includeCv);
        hash = 29 * hash + Objects.hashCode(this.includeTr);
        hash = 29 * hash + Objects.hashCode(this.includeCn);
        hash = 29 * hash + Objects.hashCode(this.subTypes);
        hash = 29 * hash + (this.useSplits ? 1 : 0);
        hash = 29 * hash + (this.normaliseWeight ? 1 : 0);
        hash = 29 * hash + Float.floatToIntBits(this.normalWeight);
        hash = 29 * hash + (this.exclGroup != null ? this.exclGroup.hashCode() : 0);
        hash = 29 * hash + this.thresholdCount;
        return hash;
    }
    
  @Override public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PanelTaxonPropertiesBase other = (PanelTaxonPropertiesBase) obj;
        // A null set and an empty set count as unequal here.
        if (subTypes != other.subTypes && (subTypes == null || !subTypes.equals(other.subTypes)))
            return false;
        if (!Objects.equals(includeTr, other.includeTr))
            return false;
        if (!Objects.equals(includeRw, other.includeRw))
            return false;
        if (!Objects.equals(includeQ, other.includeQ))
            return false;
        if (!Objects.equals(includeCv, other.includeCv))
            return false;
        if (!Objects.equals(includeCn, other.includeCn))
            return false;
        if (!Objects.equals(this.exclGroup, other.exclGroup))
            return false;
        if (this.useSplits != other.useSplits)
            return false;
        if (this.normaliseWeight != other.normaliseWeight)
            return false;
        if (this.thresholdCount != other.thresholdCount)
            return false;
        // Compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ, which matches
        // floatToIntBits in hashCode.
        return Float.floatToIntBits(this.normalWeight) == Float.floatToIntBits(other.normalWeight);
    }
    
    static PanelTaxonPropertiesBase getDefaultProperties(PanelTaxonType type) {
        // Callers get null for SAMPLES, and for an unknown type when assertions are off.
        switch (type) {
            case TAXON: return new PanelTaxonProperties((String)null, null);
            case DENDRO: return new PanelDendrogramProperties((String)null);
            case SAMPLES: return null; // there are no defaults for the SAMPLES panel
            default: assert false; return null;
        }
    }
    
    public void addSubType (int specType) {
        // Creates the set on first use; adding an ID that is already present has no effect.
        if (subTypes == null)
            subTypes = new HashSet<>();
        subTypes.add(specType);
    }

    public Integer getFilterGrpID() {
        return null;
    }

    public Integer getSchID() {
        return null;
    }
    
    Integer getStdID() {
        return null;
    }
    
    public Integer getExclGrpID() {
        return (exclGroup != null ? exclGroup.getID() : null);
    }

    public Set<Integer> getSubTypes() {
        // Returns a new set, so callers cannot change this object's set; returns null when no set
        // was ever created.
        if (subTypes != null)
            return new HashSet<>(subTypes);
        
        return null;
    }
    
}
