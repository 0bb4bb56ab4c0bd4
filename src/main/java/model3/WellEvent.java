package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;

/**
 * An event picked at a sample of a well interpretation (table WELLEVENT): the event, its type, confidence and discipline.
 */
public class WellEvent implements SbugsSampleObject {

    /**
     * The sample the event was picked at. toString leaves it out when it is null.
     */
    private final Sample sample;
    private final SBEvent event;
    private final EventType type;
    private final Confidence confidence;
    /**
     * Package-visible so that fillEvents can write the raw discipline code back unchanged. It may
     * be null.
     */
    final String disc;
    private final char units;

    WellEvent(Sample sample, SBEvent event, EventType type, Confidence confidence, String disc, char units) {
        this.sample = sample;
        this.event = event;
        this.type = type;
        this.confidence = confidence;
        this.disc = disc;
        this.units = units;
    }

    /** The word for an event type: Top, Base or Single. */
    public static String getType(EventType type) {
        // This switch has no default, so a new EventType constant will not compile until it gets a
        // case here.
        return switch (type) {
            case TOP -> "Top";
            case BASE -> "Base";
            case SINGLE -> "Single";
        };
    }

    /** The word for an event type's character code. */
    public static String getType(char type) {
        return getType(EventType.getType(type));
    }

    @Override
    public Sample getSample() {
        return sample;
    }

    public Integer getSampID() {
        return sample.getSampID();
    }

    public SBEvent getEvent() {
        return event;
    }

    public SBEvent getSbEvent() {
        return event;
    }

    public EventType getTypeObj() {
        return type;
    }

    public char getCharType() {
        return type.getChar();
    }

    public Confidence getConfidence() {
        return confidence;
    }

    /** The discipline that picked the event. */
    public Discipline getDiscipline() {
        // A null code gives a null discipline, not a lookup.
        return disc == null ? null : Discipline.getDisc(disc);
    }

    /** The discipline of the event's taxon. */
    public Discipline getDiscIDTaxon() {
        // Uses the picking discipline when the event itself carries no discipline code.
        return event.getDiscCode() == null ? getDiscipline() : Discipline.getDisc(event.getDiscCode());
    }

    public String toString(boolean withType, boolean withName, boolean withSample) {
        // Uses the well's own units and leaves out confidence, abbreviation and id.
        return toString(withType, withName, withSample, units, false, false, false);
    }

    /**
     * The event as written in a well: type, event name (or abbreviation, with id), sample in the given depth units,
     * and the confidence when it is not confident.
     */
    public String toString(boolean withType, boolean withName, boolean withSample, char depthUnits, boolean withConfidence,
            boolean useAbr, boolean withID) {
        StringBuilder s = new StringBuilder();
        if (withType) {
            s.append(getType(type));
        }
        if (withName) {
            // A space is added only when something comes before the name.
            s.append(s.length() > 0 ? " " : "").append(event.toString(type, false, useAbr, withID));
        }
        if (withSample && sample != null) {
            s.append(s.length() > 0 ? " " : "").append('(').append(sample.toString(depthUnits)).append(')');
        }
        // Only confidence other than CONFIDENT is shown, as " ?" followed by the lower-case
        // constant name.
        if (withConfidence && confidence != Confidence.CONFIDENT) {
            s.append(" ?").append(confidence.name().toLowerCase());
        }
        return s.toString();
    }

    @Override
    public String toString() {
        return toString(true, true, true);
    }
}
