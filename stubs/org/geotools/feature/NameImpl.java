// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.feature;

import org.geotools.api.feature.type.Name;

/** A name made of its local part only. */
public record NameImpl(String local) implements Name {
    @Override
    public String toString() {
        return local;
    }
}
