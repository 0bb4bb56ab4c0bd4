/*
 * Accumulates how long each data category lasts in each grid well and converts those totals into
 * percentages. Each distinct header id owns one DataPoint that maps well ids to durations, and
 * addData finds or creates that point and adds to the running total. getDataForWell works out the
 * two sentinel points, unsampled and not covered, from the gap between sampled time, the well's
 * own duration and the total. It writes them and then builds the percentages, so its result
 * reflects only the data and durations supplied before the call.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSeries {

    public final static Color UNCOVERED_COLOUR = Color.WHITE;
    public final static Color UNSAMPLED_COLOUR = Color.LIGHT_GRAY;

    private final static Logger LOGGER = Logger.getLogger(DataSeries.class.getName());

        /**
         * Length of the whole series; when it is zero or below, no uncovered share is derived and
         * percentages are taken against each well's own duration instead.
         */
        private final float totalDuration;

        /**
         * Per-well duration overrides keyed by well id; a well with no entry is treated as
         * spanning totalDuration.
         */
        private final Map<Integer, Float> durationPerWell = new HashMap<>();

        public DataSeries(float totalDuration) {
            this.totalDuration = totalDuration;

            // Field initialisers run before this body whatever their position, so data already
            // exists here and the two sentinel points are always its first entries.
            data.add(new DataPoint(new DataPointHeader(DataPointHeader.UNCOVERED_ID, "Not covered",
                    UNCOVERED_COLOUR)));

            data.add(new DataPoint(new DataPointHeader(DataPointHeader.UNSAMPLED_ID, "Unsampled",
                    UNSAMPLED_COLOUR)));
        }

        /***
         * Specify the duration for raster wells, which may not be equal to the total duration of the all well data.
         * @param wellID The raster cell ID; only IDs above zero are stored.
         * @param duration The total duration of the raster well.
         */
        public void setDurationForWell(int wellID, float duration) {
            if (wellID > 0) durationPerWell.put(wellID, duration);
        }

        public float getTotalDuration() {
            return totalDuration;
        }

        private final List<DataPoint> data = new LinkedList<>();

        /**
         * Equality and hash use only id, so label and colour never tell headers apart: adding data
         * under an existing id with a new label or colour keeps the first header's label and
         * colour.
         */
        final static public record DataPointHeader(Object id, String label, Color colour) implements
                Comparable<DataPointHeader> {

            public static Object UNCOVERED_ID = new Object();
            public static Object UNSAMPLED_ID = new Object();

            public String hexColour() {
                return DataSeries.hexColour(colour);
            }

            /**
             * True for both sentinels, which lets getDataForWell leave them out when summing
             * sampled time.
             */
            boolean isUnsampled() {
                return id == UNCOVERED_ID || id == UNSAMPLED_ID;
            }

            @Override
            public int compareTo(DataPointHeader o) {
                // Uncovered and unsampled headers sort last.
                if (this.id == UNCOVERED_ID) return 1;
                // This check comes before the unsampled ones, so an unsampled header compared with
                // an uncovered one gets -1, giving the order: real ids, then unsampled, then
                // uncovered.
                if (o.id == UNCOVERED_ID) return -1;
                if (this.id == UNSAMPLED_ID) return 1;
                if (o.id == UNSAMPLED_ID) return -1;
                if (id instanceof Integer numID && o.id instanceof Integer oNumID) {
                    // Integer ids sort ascending: 3 against 7 gives -(7 - 3) = -4, so 3 comes
                    // first.
                    return - (oNumID - numID);
                }
                // Other id pairs compare as text, so Integer 10 against String "9" compares "10"
                // with "9" and sorts 10 first.
                return id.toString().compareTo(String.valueOf(o.id));
            }

            public String idString() {
                if (this.id == UNCOVERED_ID) return "x";
                if (this.id == UNSAMPLED_ID) return "0";
                return "" + id;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                DataPointHeader that = (DataPointHeader) o;
                if (that.id == UNCOVERED_ID && this.id != UNCOVERED_ID) return false;
                if (this.id == UNCOVERED_ID && that.id != UNCOVERED_ID) return false;
                if (that.id == UNSAMPLED_ID && this.id != UNSAMPLED_ID) return false;
                if (this.id == UNSAMPLED_ID && that.id != UNSAMPLED_ID) return false;
                return Objects.equals(id, that.id);
            }

            @Override
            public int hashCode() {
                return Objects.hash(id);
            }
        }

        /***
         * A DataPoint is a solution to combining discrete data over a grid. In this case, the DataPoint has a
         * DataPointHeader which is a link to simple point data and an internal HashMap for storing each grid well
         * IDs (integers) and the total of that data.
         */
        private static class DataPoint {

            final DataPointHeader header;

            HashMap<Integer, Float> wellData = new HashMap<>();

            DataPoint(DataPointHeader header) {
                this.header = header;
            }

            void increment(int wellID, float duration) {
                // Adds to any earlier value: 2.5 and then 1.5 for the same well leaves 4.0.
                wellData.merge(wellID, duration, Float::sum);
            }

            void set(int wellID, float duration) {
                // Overwrites instead of adding, so when getDataForWell runs again the derived
                // sentinel values are replaced rather than summed.
                wellData.put(wellID, duration);
            }

            Optional<Float> totalForWell(int wellID) {
                return Optional.ofNullable(wellData.get(wellID));
            }
        }

        private DataPoint getDataPoint(DataPointHeader header) {
            // Linear search by header equality, which looks only at id. When nothing matches, a
            // new point is appended to data and returned, so this call both finds and creates.
            return data.stream()
                       .filter(d -> d.header.equals(header))
                       .findAny()
                       .orElseGet(() -> {
                           DataPoint dp = new DataPoint(header);
                           data.add(dp);
                           return dp;
                       });
        }

        /**
         * Add per well data to a data point, creating the data point if needed.
         */
        public void addData(int wellID, int dataID, String label, Color colour, float duration) {
            addIncrementData(wellID, dataID, label, colour, duration);
        }

        public void addData(int wellID, String dataID, String label, Color colour, float duration) {
            addIncrementData(wellID, dataID, label, colour, duration);
        }

        private void addIncrementData(int wellID, Object dataID, String label, Color colour, float duration) {
            DataPoint dp = getDataPoint(new DataPointHeader(dataID, label, colour));
            dp.increment(wellID, duration);
        }

        private void setDataValue(int wellID, Object dataID, String label, Color colour, float duration) {
            DataPoint dp = getDataPoint(new DataPointHeader(dataID, label, colour));
            dp.set(wellID, duration);
        }

        public List<DataPointHeader> getDataHeaders() {
            // Sorted by compareTo; the two sentinel headers are included even when they hold no
            // value for any well.
            return data.stream().map(dp -> dp.header).sorted().toList();
        }

        public Map<DataPointHeader, Float> getDataForWell(int wellID) {

            // Sum the durations of the sampled data for this well
            float totalDataDurationForWell = data.stream()
                                                 .filter(d -> !d.header.isUnsampled())
                                                 .filter(d -> d.wellData.get(wellID) != null)
                                                 .map(d -> d.wellData.get(wellID))
                                                 .reduce(0f, Float::sum);

            // Example: totalDuration 100, well 5 overridden to 80, sampled sum 50. Unsampled is 80
            // - 50 = 30 and uncovered is 100 - 80 = 20, so with sectionDuration 100 the result is
            // 50%, 30% and 20%.
            float unsampledDuration = getDurationForWell(wellID) - totalDataDurationForWell;
            // A gap must exceed 0.0029 to be written; for smaller or negative gaps nothing is
            // written for the sentinel.
            if (unsampledDuration > 0.0029f) {
                // Unsampled data:
                setDataValue(wellID, DataPointHeader.UNSAMPLED_ID, null, UNSAMPLED_COLOUR, unsampledDuration);
            }

            float uncoveredDuration = totalDuration - getDurationForWell(wellID);
            if (totalDuration > 0 && uncoveredDuration > 0.0029f) {
                // Duration not covered
                setDataValue(wellID, DataPointHeader.UNCOVERED_ID, null, UNCOVERED_COLOUR, uncoveredDuration);
            }

            Map<DataPointHeader, Float> percentDataForWell = new HashMap<>();

            // When totalDuration is zero or below, percentages use the well's own duration as the
            // base.
            float sectionDuration = totalDuration > 0 ? totalDuration : getDurationForWell(wellID);

            data.forEach(d -> {
                // A header with no value for this well maps to 0, so every header in data appears
                // as a key in the result.
                float valueForWell = d.totalForWell(wellID)
                                      .map(entryFloat -> entryFloat / sectionDuration * 100f)
                                      .orElse(0f);

                if (percentDataForWell.get(d.header) == null) {
                    percentDataForWell.put(d.header, valueForWell);
                }
                else {
                    LOGGER.log(Level.WARNING,
                            "Warning: DataSeries percent data for well " + wellID + " would be overwritten by: {0}",
                            valueForWell);
                }
            });

            return percentDataForWell;
        }

        float getDurationForWell(int wellID) {
            Float duration = durationPerWell.get(wellID);
            if (duration != null) return duration;
            return totalDuration;
        }

        public static String hexColour(Color colour) {
            // Two lower-case hex digits per channel, with alpha ignored: Color(255, 128, 0) gives
            // ff8000.
            return String.format("%02x", colour.getRed()) +
                    String.format("%02x", colour.getGreen()) +
                    String.format("%02x", colour.getBlue());
        }

}
