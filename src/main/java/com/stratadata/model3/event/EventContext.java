package com.stratadata.model3.event;

/**
 * Where an event is shown: in a scheme (against age) or in a well (against depth); the prefixes of an event differ between the two.
 */
public enum EventContext {
    /**
     * A scheme is plotted against age and a well against depth.
     */
    SCHEME, WELL
}
