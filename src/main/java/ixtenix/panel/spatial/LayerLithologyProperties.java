/*
 * Holds the panel properties of a lithology map layer of panel type LITHLAYER; this class adds no
 * property items itself, and copying moves each inherited property across by index.
 */
package ixtenix.panel.spatial;

import ixtenix.panel.BasicPanelProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelType;

/**
 * Panel properties of a lithology map layer.
 *
 */
public class LayerLithologyProperties extends BasicPanelProperties {

    public LayerLithologyProperties() {
        super(PanelType.LITHLAYER);
    }

    @Override
    public PanelProperties copy() {
        LayerLithologyProperties p = new LayerLithologyProperties();
        // Filling the new instance through copy(PanelProperties) means both copy paths share one
        // set of null and type checks.
        p.copy(this);
        return p;
    }

    @Override
    public void copy(PanelProperties pp) {
        if(pp==null) {
            throw new NullPointerException("Cannot copy null panel properties");
        } else if (pp instanceof LayerLithologyProperties rhs) {
            // Relies on both instances listing the same items in the same order, since values are
            // matched purely by index.
            for(int i=0; i<getnProps(); i++) {setProperty(i, rhs.getProperty(i));}
        } else {
            throw new IllegalArgumentException(getClass().getName()+" cannot copy "+pp.getClass().getName());
        }
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
