// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data.wfs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Map;

import org.geotools.api.data.DataStore;
import org.geotools.util.Version;

/**
 * The WFS data store factory. A WFS needs a server that the stand-in can't reach,
 * so making a store always fails with an IOException.
 */
public class WFSDataStoreFactory {

    /** A connection parameter, known by its key. */
    public static class Param {
        public final String key;

        public Param(String key) {
            this.key = key;
        }
    }

    public static final Param URL = new Param("WFSDataStoreFactory:GET_CAPABILITIES_URL");

    /** @return the server's GetCapabilities request for the version */
    public static java.net.URL createGetCapabilitiesRequest(java.net.URL host, Version version) throws MalformedURLException {
        String s = host.toString();
        return URI.create(s + (s.contains("?") ? "&" : "?") + "SERVICE=WFS&REQUEST=GetCapabilities&VERSION=" + version).toURL();
    }

    public DataStore createDataStore(Map<?, ?> params) throws IOException {
        throw new IOException("No WFS client here: can't connect to " + params.get(URL.key));
    }
}
