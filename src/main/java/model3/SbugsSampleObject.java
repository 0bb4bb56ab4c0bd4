package model3;

/** Something tied to one sample of a well, placed on a chart at that sample's depth. */
public interface SbugsSampleObject {

    /**
     * For an SQPick, this is the sample the surface was picked at.
     */
    Sample getSample();
}
