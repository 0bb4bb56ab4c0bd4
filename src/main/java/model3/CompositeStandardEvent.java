package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;

/**
 * An event of a composite standard (table CMPSTD_EVENT): its position in composite standard units (CSU),
 * type, confidence and discipline.
 */
public class CompositeStandardEvent implements Comparable<CompositeStandardEvent> {

    /** Describes an event to look for in a composite standard. */
    public static class Builder {
        /**
         * Read directly by CompositeStandard.hasEvent. Event must be set; type is compared only
         * when matchType is true.
         */
        SBEvent event;
        EventType type;

        public Builder event(SBEvent event) {
            this.event = event;
            return this;
        }

        public Builder type(EventType type) {
            this.type = type;
            return this;
        }
    }

    private final SBEvent event;
    private final EventType type;
    private final double csu;
    private final Confidence confidence;
    private final String disc;

    CompositeStandardEvent(SBEvent event, EventType type, double csu, Confidence confidence, String disc) {
        this.event = event;
        this.type = type;
        this.csu = csu;
        this.confidence = confidence;
        this.disc = disc;
    }

    public static String getEvTypeString(EventType type) {
        return WellEvent.getType(type);
    }

    public SBEvent getEvent() {
        return event;
    }

    public int getEvID() {
        return event.getEvID();
    }

    public EventType getType() {
        return type;
    }

    public char getEvType() {
        return type.getChar();
    }

    public double getCSU() {
        return csu;
    }

    public Confidence getConfidence() {
        return confidence;
    }

    public Discipline getDisc() {
        // Null when the row holds no discipline code.
        return disc == null ? null : Discipline.getDisc(disc);
    }

    public String getName() {
        return event.getName();
    }

    /** The type followed by the event name. */
    public String toStringName() {
        return getEvTypeString(type) + " " + event.getName();
    }

    /** The event with its type, CSU value and confidence when asked for, by abbreviation and with its id. */
    public String toString(boolean withType, boolean withCSU, boolean withConfidence, boolean useAbr, boolean withID) {
        StringBuilder s = new StringBuilder();
        if (withType) {
            s.append(getEvTypeString(type)).append(' ');
        }
        s.append(event.toString(type, false, useAbr, withID));
        if (withCSU) {
            s.append(" (").append(csu).append(')');
        }
        // Levels other than CONFIDENT add " ?" followed by the level's name in lower case.
        if (withConfidence && confidence != Confidence.CONFIDENT) {
            s.append(" ?").append(confidence.name().toLowerCase());
        }
        return s.toString();
    }

    /** Orders by CSU, then event id, then type. */
    @Override
    public int compareTo(CompositeStandardEvent o) {
        // Equal CSU values fall back to event id, then type, so events at one CSU keep a fixed
        // order. Types compare in enum declaration order.
        int c = Double.compare(csu, o.csu);
        if (c == 0) {
            c = Integer.compare(getEvID(), o.getEvID());
        }
        return c != 0 ? c : type.compareTo(o.type);
    }

    @Override
    public String toString() {
        // Gives the type and name only, without CSU, confidence, abbreviation or id.
        return toString(true, false, false, false, false);
    }
}
