/*
 * Collects the distinct items a chart key must show while a chart is drawn: numbered free text,
 * lithologies, abundance schemes with colours, correlations, correlation line styles, taxon
 * groups, categories, environment schemes and boundaries. Each collection is created on its first
 * put, so null means nothing was added, and clear returns every one to null. Collection getters
 * hand back copies, or empty immutable collections when nothing was added, so callers cannot
 * change the stored data through them.
 */
package ixtenix.util;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Color;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ixtenix.correlation.CorrLineStyle;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;

import model3.EnvScheme;
import model3.LithBase;
import model3.LithInterval;
import model3.LithQualifier;
import model3.Lithology;
import model3.LithostratUnit;
import model3.SampleLithologyUnit;
import model3.TxGroup;

import util.SB;

/**
 * ChartKeyData holds all the data required for a key
 */
public class ChartKeyData {

    /**
     * Contains Abundance Scheme and its associated Colour
     * <p>
     * Colour can be null, indicating that it changed in the midst of a key & shouldn't be drawn
     *
     * @param abundanceScheme
     * @param color
     */
    public record AbundanceSchemeColor(AbundanceScheme abundanceScheme, Color color) {
    }

    /**
     * Strings and AttributedStrings share one list and so one numbering; an entry's key is its
     * index plus one.
     */
    private ArrayList<Object> unplacedText;
    private HashSet<Lithology> lithInt;
    private HashSet<Lithology> lithQual;
    /**
     * Keyed by abundance scheme ID, so there is one entry per scheme however many times it is put.
     */
    private HashMap<Integer, AbundanceSchemeColor> abnSchemes;
    private ArrayList<Correlation> correlations;
    /**
     * Linked map so key lines come back in the order they were first put; putting a line again
     * replaces its style but keeps its place.
     */
    private LinkedHashMap<CorrelationLine, CorrLineStyle> corrLines;
    private HashSet<TxGroup> txGroups;
    private HashSet<Category> categories;
    private HashSet<EnvScheme> envSchemes;
    private EnumSet<Boundary> bnds;

    /**
     * Drops every collection, so getters return empty until the next put starts a fresh one.
     */
    public void clear() {
        unplacedText = null;
        lithInt = null;
        lithQual = null;
        abnSchemes = null;
        correlations = null;
        corrLines = null;
        txGroups = null;
        envSchemes = null;
        categories = null;
        bnds = null;
    }

    /**
     * Get next available text number, without adding to the list
     */
    public int getNextTextKey() {
        // Matches the key the next new entry will get, e.g. 3 after two entries; text already
        // present would instead reuse its earlier key.
        if (unplacedText == null) {
            return 1;
        }
        return unplacedText.size() + 1;
    }

    public int putText(String text) {
        if (unplacedText == null) {
            unplacedText = new ArrayList<>();
        }
        // Linear scan for an equal String so repeated text shares a key: putting "a", "b", "a"
        // returns 1, 2, 1. An AttributedString never matches here.
        for (int i = 0; i < unplacedText.size(); i++) {
            Object o = unplacedText.get(i);
            if (o instanceof String && ((String) o).equals(text)) {
                return i + 1;
            }
        }
        unplacedText.add(text);
        return unplacedText.size();
    }

    public int putText(String text, boolean canBeDuplicated) {
        if (!canBeDuplicated) {
            return putText(text);
        } else {
            if (unplacedText == null) {
                unplacedText = new ArrayList<>();
            }
            unplacedText.add(text);
            return unplacedText.size();
        }
    }

    public int putText(AttributedString attString) {
        if (unplacedText == null) {
            unplacedText = new ArrayList<>();
        }
        for (int i = 0; i < unplacedText.size(); i++) {
            Object o = unplacedText.get(i);
            // An existing AttributedString counts as present when SB.equal reports a match; plain
            // Strings are skipped.
            if (o instanceof AttributedString && SB.equal((AttributedString) o, attString)) {
                return i + 1;
            }
        }
        unplacedText.add(attString);
        return unplacedText.size();
    }

    public void putLithology(LithBase lith) {
        // Interval and qualifier lithologies go to separate sets; any other LithBase subtype is
        // ignored.
        if (lith instanceof LithInterval) {
            if (lithInt == null) {
                lithInt = new HashSet<>();
            }
            lithInt.add(((LithInterval) lith).getLithology());
        } else if (lith instanceof LithQualifier) {
            if (lithQual == null) {
                lithQual = new HashSet<>();
            }
            lithQual.add(((LithQualifier) lith).getLithology());
        }
    }

    public void putLithology(LithostratUnit unit) {
        if (lithInt == null) {
            lithInt = new HashSet<>();
        }
        lithInt.add(unit.getLithology());
    }

    public void putLithology(SampleLithologyUnit slu) {
        if (lithInt == null) {
            lithInt = new HashSet<>();
        }
        // The unit's description is stored among the interval lithologies.
        lithInt.add(slu.getDescription());
    }

    /**
     * If you have multiple of the same abundance scheme but with different object-specific colours, it'll replace it with a null colour.
     *
     * @param scheme
     * @param colour
     */
    public void putAbnScheme(AbundanceScheme scheme, Color colour) {
        if (scheme == null) {
            return;
        }
        if (abnSchemes == null) {
            abnSchemes = new HashMap<>();
        }
        // Account for a scenario where there are two occurrence arrays with the same abundance
        // scheme, but different colours.  Set the colour to null in that case.
        if (abnSchemes.containsKey(scheme.getAbnSchID())) {
            AbundanceSchemeColor abundanceSchemeColor = abnSchemes.get(scheme.getAbnSchID());
            // Once the colour is null it stays null. With red stored, red again changes nothing,
            // blue nulls it, and a later red leaves it null; a first put with a null colour also
            // stays null.
            if (abundanceSchemeColor.color() != null && !Objects.equals(abundanceSchemeColor.color(), colour)) {
                abnSchemes.put(scheme.getAbnSchID(), new AbundanceSchemeColor(scheme, null));
            }
        } else {
            // First sighting of this scheme ID stores the given scheme and colour.
            abnSchemes.put(scheme.getAbnSchID(), new AbundanceSchemeColor(scheme, colour));
        }
    }

    public void putCorrelation(Correlation corr) {
        if (correlations == null) {
            correlations = new ArrayList<>();
        }
        // Correlations are kept in a list, so one put twice appears twice.
        correlations.add(corr);
    }

    public void putCorrLine(CorrelationLine line, CorrLineStyle style) {
        if (corrLines == null) {
            corrLines = new LinkedHashMap<>();
        }
        corrLines.put(line, style);
    }

    public void putTxGroup(TxGroup group) {
        if (txGroups == null) {
            txGroups = new HashSet<>();
        }
        txGroups.add(group);
    }

    public void putEnvScheme(EnvScheme envSch) {
        if (envSchemes == null) {
            envSchemes = new HashSet<>();
        }
        envSchemes.add(envSch);
    }

    public void putCategory(Category category) {
        if (categories == null) {
            categories = new HashSet<>();
        }
        categories.add(category);
    }

    public void putBnd(Boundary bnd) {
        if (bnd == null) {
            return;
        }
        if (bnds == null) {
            // Seeds the set with the first boundary; the add below then finds it already present.
            bnds = EnumSet.of(bnd);
        }
        bnds.add(bnd);
    }

    public List<Object> getUnplacedText() {
        if (unplacedText == null) {
            return Collections.emptyList();
        }
        // Copy in key order, so index i holds the entry whose key is i + 1.
        return new ArrayList<>(unplacedText);
    }

    public Set<Lithology> getLithInt() {
        if (lithInt == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(lithInt);
    }

    public Set<Lithology> getLithQual() {
        if (lithQual == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(lithQual);
    }

    public List<AbundanceSchemeColor> getAbnSchemes() {
        if (abnSchemes == null) {
            return Collections.emptyList();
        }
        // Values come back in hash-map order, not insertion order.
        return new ArrayList<>(abnSchemes.values());
    }

    public List<Correlation> getCorrelations() {
        if (correlations == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(correlations);
    }

    public Map<CorrelationLine, CorrLineStyle> getCorrLines() {
        if (corrLines == null) {
            return Collections.emptyMap();
        }
        return new LinkedHashMap<>(corrLines);
    }

    public boolean hasCorr() {
        // True once a correlation or a correlation line has been put since creation or the last
        // clear.
        return correlations != null || corrLines != null;
    }

    public Set<EnvScheme> getEnvSchemes() {
        if (envSchemes == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(envSchemes);
    }

    public Set<TxGroup> getTxGroups() {
        if (txGroups == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(txGroups);
    }

    public Set<Category> getCategories() {
        if (categories == null) {
            return Collections.emptySet();
        }
        return new HashSet<>(categories);
    }

    public Set<Boundary> getBnds() {
        if (bnds == null) {
            return Collections.emptySet();
        }
        return EnumSet.copyOf(bnds);
    }

}
