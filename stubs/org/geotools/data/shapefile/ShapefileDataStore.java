// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;

import org.geotools.api.data.FileDataStore;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.data.collection.CollectionFeatureSource;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.algorithm.PointLocation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Reads a shapefile: the geometry ("the_geom") from the .shp (points, multipoints, polylines,
 * polygons; Z and M values are dropped), the attributes from the .dbf (javadbf, in the .cpg's
 * charset when there is one), and the CRS from the .prj (its EPSG code, or WGS84 for a plain
 * geographic one). The whole file is read each time its feature source is asked for.
 */
public class ShapefileDataStore implements FileDataStore {

    private static final Logger LOGGER = Logger.getLogger(ShapefileDataStore.class.getName());
    private static final Pattern AUTHORITY = Pattern.compile("AUTHORITY\\[\"(\\w+)\",\\s*\"?(\\d+)\"?\\]");

    private final File shp;
    private final String typeName;

    /**
     * GeoTools builds this store from a URL, while this stub takes the .shp File and drops the
     * name's last four characters for the type name, so "roads.shp" gives the type "roads".
     */
    public ShapefileDataStore(File shp) {
        this.shp = shp;
        this.typeName = shp.getName().substring(0, shp.getName().length() - 4);
    }

    @Override
    public String[] getTypeNames() {
        return new String[] {typeName};
    }

    @Override
    public SimpleFeatureSource getFeatureSource(String name) throws IOException {
        if (!typeName.equals(name)) {
            throw new IOException("Shapefile " + shp + " holds " + typeName + ", not " + name);
        }
        return getFeatureSource();
    }

    @Override
    public SimpleFeatureSource getFeatureSource() throws IOException {
        byte[] bytes = Files.readAllBytes(shp.toPath());
        ByteBuffer big = ByteBuffer.wrap(bytes);
        ByteBuffer little = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 100 || big.getInt(0) != 9994) {
            throw new IOException(shp + " is not a shapefile");
        }
        List<Geometry> geometries = new ArrayList<>();
        int end = Math.min(bytes.length, big.getInt(24) * 2);
        for (int pos = 100; pos + 8 <= end; pos += 8 + big.getInt(pos + 4) * 2) {
            geometries.add(readShape(little, pos + 8));
        }

        SimpleFeatureTypeBuilder typeBuilder = new SimpleFeatureTypeBuilder();
        typeBuilder.setName(typeName);
        typeBuilder.setCRS(readCrs());
        typeBuilder.add("the_geom", binding(little.getInt(32)));
        List<Object[]> records = new ArrayList<>();
        List<Class<?>> bindings = new ArrayList<>();
        File dbf = sibling(".dbf");
        if (dbf.exists()) {
            File cpg = sibling(".cpg");
            Charset charset = cpg.exists() ? Charset.forName(Files.readString(cpg.toPath()).trim()) : Charset.forName("ISO-8859-1");
            try (InputStream in = Files.newInputStream(dbf.toPath()); DBFReader reader = new DBFReader(in, charset)) {
                for (int i = 0; i < reader.getFieldCount(); i++) {
                    DBFField field = reader.getField(i);
                    bindings.add(binding(field));
                    typeBuilder.add(field.getName(), bindings.get(i));
                }
                for (Object[] record = reader.nextRecord(); record != null; record = reader.nextRecord()) {
                    records.add(record);
                }
            } catch (RuntimeException e) {
                throw new IOException("Can't read " + dbf + ": " + e.getMessage(), e);
            }
        }

        SimpleFeatureType type = typeBuilder.buildFeatureType();
        DefaultFeatureCollection features = new DefaultFeatureCollection(null, type);
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        for (int i = 0; i < geometries.size(); i++) {
            builder.add(geometries.get(i));
            for (int j = 0; j < bindings.size(); j++) {
                builder.add(i < records.size() ? value(records.get(i)[j], bindings.get(j)) : null);
            }
            features.add(builder.buildFeature(typeName + "." + (i + 1)));
        }
        return new CollectionFeatureSource(features);
    }

    private File sibling(String extension) {
        return new File(shp.getParentFile(), typeName + extension);
    }

    /** @return the CRS of the .prj's outermost EPSG code, WGS84 for a geographic CRS without one, else null */
    private CoordinateReferenceSystem readCrs() throws IOException {
        File prj = sibling(".prj");
        if (!prj.exists()) {
            return null;
        }
        String wkt = Files.readString(prj.toPath()).trim();
        Matcher m = AUTHORITY.matcher(wkt);
        String code = null;
        // GeoTools parses the whole .prj WKT into a CRS, but this stub only decodes an AUTHORITY
        // code. The loop keeps the last match, which in WKT text is the outermost one, so a
        // PROJCS's own code wins over the code inside its GEOGCS. A .prj with no code, or with one
        // that CRS.decode rejects, gives WGS84 when it starts with GEOGCS and null otherwise,
        // where GeoTools would still give the parsed CRS.
        while (m.find()) {
            code = m.group(1) + ":" + m.group(2);
        }
        if (code != null) {
            try {
                return CRS.decode(code);
            } catch (FactoryException e) {
                LOGGER.log(Level.WARNING, "Unknown CRS {0} in {1}", new Object[] {code, prj});
            }
        }
        return wkt.startsWith("GEOGCS") ? DefaultGeographicCRS.WGS84 : null;
    }

    private static Class<?> binding(int shapeType) {
        return switch (shapeType % 10) {
            case 1 -> Point.class;
            case 3 -> MultiLineString.class;
            case 5 -> MultiPolygon.class;
            case 8 -> MultiPoint.class;
            default -> Geometry.class;
        };
    }

    private static Class<?> binding(DBFField field) {
        DBFDataType type = field.getType();
        if (type == DBFDataType.NUMERIC || type == DBFDataType.FLOATING_POINT) {
            return field.getDecimalCount() > 0 ? Double.class : field.getLength() < 10 ? Integer.class : Long.class;
        }
        if (type == DBFDataType.LONG || type == DBFDataType.AUTOINCREMENT) {
            return Integer.class;
        }
        if (type == DBFDataType.DOUBLE || type == DBFDataType.CURRENCY) {
            return Double.class;
        }
        if (type == DBFDataType.LOGICAL) {
            return Boolean.class;
        }
        if (type == DBFDataType.DATE || type == DBFDataType.TIMESTAMP || type == DBFDataType.TIMESTAMP_DBASE7) {
            return Date.class;
        }
        return String.class;
    }

    private static Object value(Object value, Class<?> binding) {
        if (value instanceof Number n) {
            if (binding == Integer.class) {
                return n.intValue();
            }
            if (binding == Long.class) {
                return n.longValue();
            }
            return n.doubleValue();
        }
        return value;
    }

    /** Reads the shape whose content starts at pos (little endian, after the record header). */
    private static Geometry readShape(ByteBuffer b, int pos) {
        GeometryFactory gf = JTSFactoryFinder.getGeometryFactory();
        int shapeType = b.getInt(pos);
        switch (shapeType % 10) {
            case 1:
                return gf.createPoint(new Coordinate(b.getDouble(pos + 4), b.getDouble(pos + 12)));
            case 8:
                return gf.createMultiPointFromCoords(coordinates(b, pos + 40, b.getInt(pos + 36)));
            case 3:
            case 5: {
                int numParts = b.getInt(pos + 36);
                int numPoints = b.getInt(pos + 40);
                int pointsAt = pos + 44 + 4 * numParts;
                List<Coordinate[]> parts = new ArrayList<>();
                for (int i = 0; i < numParts; i++) {
                    int first = b.getInt(pos + 44 + 4 * i);
                    int last = i + 1 < numParts ? b.getInt(pos + 48 + 4 * i) : numPoints;
                    parts.add(coordinates(b, pointsAt + 16 * first, last - first));
                }
                return shapeType % 10 == 3 ? lines(gf, parts) : polygons(gf, parts);
            }
            default:
                return null;
        }
    }

    private static Coordinate[] coordinates(ByteBuffer b, int pos, int n) {
        Coordinate[] c = new Coordinate[n];
        for (int i = 0; i < n; i++) {
            c[i] = new Coordinate(b.getDouble(pos + 16 * i), b.getDouble(pos + 16 * i + 8));
        }
        return c;
    }

    private static MultiLineString lines(GeometryFactory gf, List<Coordinate[]> parts) {
        return gf.createMultiLineString(parts.stream().map(gf::createLineString).toArray(LineString[]::new));
    }

    /** Clockwise rings are shells; each anticlockwise ring is a hole of the shell around it. */
    private static MultiPolygon polygons(GeometryFactory gf, List<Coordinate[]> rings) {
        List<Coordinate[]> shells = new ArrayList<>();
        List<List<LinearRing>> holes = new ArrayList<>();
        List<Coordinate[]> holeRings = new ArrayList<>();
        for (Coordinate[] ring : rings) {
            if (!Orientation.isCCW(ring)) {
                shells.add(ring);
                holes.add(new ArrayList<>());
            } else {
                holeRings.add(ring);
            }
        }
        for (Coordinate[] hole : holeRings) {
            int s = 0;
            while (s < shells.size() && !PointLocation.isInRing(hole[0], shells.get(s))) {
                s++;
            }
            if (s < shells.size()) {
                holes.get(s).add(gf.createLinearRing(hole));
            } else {
                shells.add(hole);
                holes.add(new ArrayList<>());
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = gf.createPolygon(gf.createLinearRing(shells.get(i)), holes.get(i).toArray(LinearRing[]::new));
        }
        return gf.createMultiPolygon(polygons);
    }
}
