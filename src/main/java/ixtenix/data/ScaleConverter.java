package ixtenix.data;

import com.stratadata.model3.wellinterp.DepthAgeCurve;

import java.util.Arrays;
import java.util.Optional;

import ixtenix.block.BlockProperties;
import ixtenix.block.IBlockProperties;

import model3.TVDList;
import model3.TVDepth;
import model3.TWTDepth;
import model3.TWTList;

/**
 * Converts values between MD, AGE, TVD, SUBSIDENCE and TWT by going through measured depth. The
 * scale limits are held in the scaleTypeOfLimits type.
 */
public class ScaleConverter {
    private final TVDList tvdList;
    private final DepthAgeCurve depthAgeCurve;
    private final TWTList twtList;
    private final float scaleMin;
    private final float scaleMax;
    private final BlockProperties.ScaleType scaleTypeOfLimits;
    private Float subScaleMin;
    private Float subScaleMax;
    /**
     * Null means not yet computed; an empty Optional means computed but not convertible. Each
     * limit is therefore converted at most once per instance.
     */
    private Optional<Double> minMeasuredDepthCache;
    private Optional<Double> maxMeasuredDepthCache;

    /**
     * Any of the three curves may be null. Conversions that need a missing curve fail, except TVD,
     * which passes values through unchanged.
     */
    public ScaleConverter(TVDList tvdList, DepthAgeCurve depthAgeCurve, TWTList twtList, float scaleMin, float scaleMax, BlockProperties.ScaleType scaleTypeOfLimits) {
        this.tvdList = tvdList;
        this.depthAgeCurve = depthAgeCurve;
        this.twtList = twtList;
        this.scaleMin = scaleMin;
        this.scaleMax = scaleMax;
        this.scaleTypeOfLimits = scaleTypeOfLimits;
    }

    public BlockProperties.ScaleType getScaleType() {
        return scaleTypeOfLimits;
    }

    /**
     * The destination is the scale type of the limits.
     */
    public Double convert(double value, BlockProperties.ScaleType valueType) {
        return convert(value, valueType, scaleTypeOfLimits);
    }

    public Double convertMeasuredDepth(double value) {
        return convert(value, BlockProperties.ScaleType.MD, scaleTypeOfLimits);
    }

    public double convertAndTrimMeasuredDepth(double value) {
        return convertAndTrim(value, BlockProperties.ScaleType.MD);
    }

    /**
     * Convert the provided value from the provided valueType to the screen value type and trim it to be within the min/max values of the scale type via
     * conversion to measured depth and then to screen value.
     *
     * @param value     The value to be converted.
     * @param valueType The current type of the value.
     */
    public double convertAndTrim(double value, BlockProperties.ScaleType valueType) {
        Double val = convertAndTrim(value, valueType, scaleTypeOfLimits);
        // A failed conversion becomes 0, which callers cannot tell apart from a real zero.
        return val == null ? 0 : val;
    }

    /**
     * Convert the provided value from the provided valueType to the destinationType and trim it to be within the min/max values of the scale type via
     * conversion to measured depth and then to screen value.
     *
     * @param value           The value to be converted.
     * @param valueType       The current type of the value.
     * @param destinationType The type to convert to.
     */
    public Double convertAndTrim(double value, BlockProperties.ScaleType valueType, BlockProperties.ScaleType destinationType) {
        double[] valuesAsMD = convertValueToMD(value, valueType);
        if (valuesAsMD.length == 0) {
            return null;
        }
        double valueAsMD = valuesAsMD[0];
        // Clamping happens only when both limits converted; otherwise the depth passes through
        // untrimmed.
        if (getMinMeasuredDepth() != null && getMaxMeasuredDepth() != null) {
            if (valueAsMD < getMinMeasuredDepth()) {
                valueAsMD = getMinMeasuredDepth();
            } else if (valueAsMD > getMaxMeasuredDepth()) {
                valueAsMD = getMaxMeasuredDepth();
            }
        }
        Double convertedValue = convertMDtoScaleType(valueAsMD, destinationType);
        // A depth strictly inside the curve's depth range can still give null here, for example
        // when the computed age is negative, and then null is returned.
        if (convertedValue == null && destinationType == BlockProperties.ScaleType.AGE && depthAgeCurve != null) {
            // Edge case.
            // If destinationType is AGE, and valueAsMD is outside the MD range of the age curve, convertMDtoScaleType may return null.
            if (valueAsMD <= depthAgeCurve.getMinDepth()) {
                return depthAgeCurve.getMinAge();
            } else if (valueAsMD >= depthAgeCurve.getMaxDepth()) {
                return depthAgeCurve.getMaxAge();
            }
        }
        return convertedValue;
    }

    /**
     * Convert the provided value from the provided valueType to the destinationType via conversion to measured depth and then to screen value.
     *
     * @param value           The value to be converted.
     * @param valueType       The current type of the value.
     * @param destinationType The type to convert to.
     * @return The converted value, or NULL if the value cannot be converted.
     */
    public Double convert(double value, BlockProperties.ScaleType valueType, BlockProperties.ScaleType destinationType) {
        // This shortcut also skips the plottable range check, so a value outside the scale limits
        // is still returned when no conversion is needed.
        if (valueType == destinationType) {
            // It would possibly be converted to a different value in the following logic.
            // Always return the provided value in this case.
            return value;
        }
        double[] valuesAsMD = convertValueToMD(value, valueType);
        if (valuesAsMD.length == 0) {
            return null;
        }
        // Unlike convertToAll, a value whose first depth lies outside the plottable range yields
        // null rather than a converted value.
        if (!isWithinPlottableRange(valuesAsMD[0])) {
            return null;
        }
        return convertMDtoScaleType(valuesAsMD[0], destinationType);
    }

    /**
     * Convert the provided value from the provided valueType to the destinationType via conversion to measured depth and then to screen value.
     * Complex age-depth curves can provide multiple depth values for an age: in this case all depths will be converted to
     * the destination type and returned.
     *
     * @param value           The value to be converted.
     * @param valueType       The current type of the value.
     * @param destinationType The type to convert to.
     * @return an array of the converted values.
     */
    public double[] convertToAll(double value, BlockProperties.ScaleType valueType, BlockProperties.ScaleType destinationType) {
        if (valueType == destinationType) {
            // It would possibly be converted to a different value in the following logic.
            // Always return the provided value in this case.
            return new double[]{value};
        }
        double[] valueAsMD = convertValueToMD(value, valueType);
        double[] convertedValues = new double[valueAsMD.length];
        int count = 0;
        for (int i = 0; i < valueAsMD.length; i++) {
            Double converted = convertMDtoScaleType(valueAsMD[i], destinationType);
            if (converted != null) {
                convertedValues[count++] = converted;
            }
        }
        // Unconvertible depths are dropped, so the result can be shorter than the depth list or
        // empty.
        return Arrays.copyOf(convertedValues, count);
    }

    /**
     * Convert the provided value from the valueType to measured depth. Note that a conversion may yield multiple depths,
     * e.g. for AGE to MD when an age-depth curve is doubling back on itself. If no conversion is possible an empty
     * array is returned.
     *
     * @param value     The value that will be converted.
     * @param valueType The current type of the value.
     */
    private double[] convertValueToMD(double value, BlockProperties.ScaleType valueType) {
        double[] valueAsMD = switch (valueType) {
            case MD -> new double[]{value};
            case AGE -> convertAgeToMD(value);
            // TVD and SUBSIDENCE share the TVD mapping.
            case TVD, SUBSIDENCE -> convertTVDtoMD(value);
            case TWT -> convertTWTtoMD(value);
        };
        // Helpers signal failure with null; this turns it into an empty array so callers test
        // length instead of null.
        if (valueAsMD == null) {
            valueAsMD = new double[0];
        }
        return valueAsMD;
    }

    /**
     * Convert the measured depth value to the provided scale type.
     *
     * @param valueAsMD       The value to convert in measured depth.
     * @param destinationType The scale type to convert to.
     * @return the converted value. Or NULL if the value cannot be converted.
     */
    private Double convertMDtoScaleType(double valueAsMD, BlockProperties.ScaleType destinationType) {
        // The AGE and TWT arms can give null; keep the result typed Double so a null is not
        // unboxed.
        return switch (destinationType) {
            case MD -> valueAsMD;
            case AGE -> convertMDtoAGE(valueAsMD);
            case TVD, SUBSIDENCE -> convertMDtoTVD(valueAsMD);
            case TWT -> convertMDtoTWT(valueAsMD);
        };
    }

    /**
     * Convert the provided age value to measured depths, if possible.
     *
     * @return The depths, or null if the age could not be converted.
     */
    private double[] convertAgeToMD(double ageValue) {
        double[] values = null;
        if (depthAgeCurve != null) {
            values = depthAgeCurve.getDepths(ageValue);
        }
        return values;
    }

    /**
     * Convert the provided depth value to age, if possible.
     *
     * @return The age, or null if the depth could not be converted.
     */
    private Double convertMDtoAGE(double mdValue) {
        Double ageValue = null;
        if (depthAgeCurve != null) {
            double calcVal = depthAgeCurve.getAge(mdValue, false, true);
            // Zero is accepted; only negative ages count as failures.
            if (calcVal >= 0) {
                // A value less than 0 is not physically possible, so it would represent an error in the calculation.
                ageValue = calcVal;
            }
        }
        return ageValue;
    }

    /**
     * Convert the provided TWT value to measured depths, if possible.
     *
     * @return The depths, or NULL if the TWT could not be converted.
     */
    private double[] convertTWTtoMD(double twtValue) {
        double[] values = null;
        if (twtList != null) {
            TWTDepth[] depthValues = twtList.getDepthsWithExtrapolation(twtValue);
            if (depthValues != null) {
                values = new double[depthValues.length];
                for (int i = 0; i < depthValues.length; i++) {
                    values[i] = depthValues[i].getDepth();
                }
            }
        }
        return values;
    }

    /**
     * Convert the already converted MD value to TWT, if possible.
     *
     * @return The TWT, or NULL if the MD could not be converted.
     */
    private Double convertMDtoTWT(double mdValue) {
        Double twtValue = null;
        if (twtList != null) {
            TWTDepth twt = twtList.getTWT(mdValue);
            if (twt != null) {
                twtValue = twt.getTWT();
            }
        }
        return twtValue;
    }

    /**
     * Convert the provided TVD value to measured depth if possible. If not, the provided value is returned.
     *
     * @param tvdValue The value to be converted to md.
     * @return The converted MD value, or the provided value if no conversion is possible.
     */
    private double[] convertTVDtoMD(double tvdValue) {
        double[] mdValues = null;
        if (tvdList != null) {
            TVDepth[] d = tvdList.getDepthsWithExtrapolation(tvdValue);
            if (d != null) {
                mdValues = new double[d.length];
                for (int i = 0; i < d.length; i++) {
                    mdValues[i] = d[i].getDDepth();
                }
            }
        }
        // With no TVD list or no depths, the TVD value is used as MD, so TVD input never yields an
        // empty array.
        if (mdValues == null) {
            mdValues = new double[]{tvdValue};
        }
        return mdValues;
    }

    /**
     * Convert the provided MD value to TVD, if possible.
     *
     * @return The TVD value, or the MD if the value could not be converted.
     */
    private double convertMDtoTVD(double mdValue) {
        // Without a TVD list, MD is returned unchanged as TVD.
        double tvdValue = mdValue;
        if (tvdList != null) {
            TVDepth d = tvdList.getTVDwithExtrapolation(mdValue);
            tvdValue = d.getTVDepth();
        }
        return tvdValue;
    }

    /**
     * Convert the min scale limit value to measured depth, if possible.
     *
     * @return The calculated min depth value, or null if the depth could not be calculated.
     */
    private Double getMinMeasuredDepth() {
        if (minMeasuredDepthCache == null) {
            minMeasuredDepthCache = getEffectiveScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN);
        }
        return minMeasuredDepthCache.orElse(null);
    }

    /**
     * Convert the max scale limit value to measured depth, if possible.
     *
     * @return The calculated max depth value, or null if the depth could not be calculated.
     */
    private Double getMaxMeasuredDepth() {
        if (maxMeasuredDepthCache == null) {
            maxMeasuredDepthCache = getEffectiveScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX);
        }
        return maxMeasuredDepthCache.orElse(null);
    }

    /**
     * Get the provided scale limit as measured depth, if possible.
     *
     * @param limitType The limit to convert.
     * @return The calculated depth value, or an empty Optional if the depth could not be calculated.
     */
    public Optional<Double> getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType limitType) {
        return switch (limitType) {
            case MIN -> Optional.ofNullable(getMinMeasuredDepth());
            case MAX -> Optional.ofNullable(getMaxMeasuredDepth());
        };
    }

    /**
     * Returns true when the provided value (in measured depth) is for the top of the well.
     * @param valueAsMeasuredDepth the measured depth value to check
     * @return true if the value is the top of the well
     */
    public boolean isTopDepth(float valueAsMeasuredDepth) {
        Double minMeasuredDepth = getMinMeasuredDepth();
        if (minMeasuredDepth == null) return false;
        // The top is matched within 0.01 of the minimum limit depth; false when that limit cannot
        // be converted.
        return Math.abs(minMeasuredDepth - valueAsMeasuredDepth) < .01;
    }

    /**
     * Check if the provided measured depth is between the max and min depths of the scale. Includes a 0.0029 tolerance for rounding errors.
     *
     * @param valueAsMeasuredDepth The measured depth value to check.
     * @return TRUE if the value is between the max and min, inclusive.
     */
    public boolean isWithinPlottableRange(double valueAsMeasuredDepth) {
        // A sub-scale, once set, takes priority over the scale limits. Only this overload uses it;
        // the other range checks still use the full limits.
        if (subScaleMin != null && subScaleMax != null) {
            // The 0.0029 tolerance accepts values just outside the range, e.g. with a minimum of
            // 100.0 a depth of 99.998 passes because 100.0009 >= 100.
            return valueAsMeasuredDepth + .0029 >= subScaleMin
                    && valueAsMeasuredDepth - .0029 <= subScaleMax;
        }
        Double minMeasuredDepth = getMinMeasuredDepth();
        Double maxMeasuredDepth = getMaxMeasuredDepth();
        if (minMeasuredDepth != null && maxMeasuredDepth != null) {
            return valueAsMeasuredDepth + .0029 >= minMeasuredDepth
                    && valueAsMeasuredDepth - .0029 <= maxMeasuredDepth;
        }
        // With either limit unconvertible, nothing is considered plottable.
        return false;
    }

    /**
     * Check if the provided value (and scale type) is between the max and min depths of the scale. Includes a 0.0029 tolerance for rounding errors.
     *
     * @param value                The value to check, in its scale type.
     * @param scaleTypeOfValue     The scale type of the provided value.
     * @return TRUE if the value is between the max and min, inclusive.
     */
    public boolean isWithinPlottableRange(double value, BlockProperties.ScaleType scaleTypeOfValue) {
        // Values in the limits' own scale type are compared with the raw limits, not the rounded
        // ones.
        if (scaleTypeOfValue == scaleTypeOfLimits) {
            return value + .0029 >= scaleMin
                    && value - .0029 <= scaleMax;
        }
        Double minMeasuredDepth = getMinMeasuredDepth();
        Double maxMeasuredDepth = getMaxMeasuredDepth();
        if (minMeasuredDepth != null && maxMeasuredDepth != null) {
            double[] valuesAsMeasuredDepth = convertValueToMD(value, scaleTypeOfValue);
            // A value that maps to several depths is in range if any one of them is.
            for (double valueAsMeasuredDepth : valuesAsMeasuredDepth) {
                if (valueAsMeasuredDepth + .0029 >= minMeasuredDepth
                        && valueAsMeasuredDepth - .0029 <= maxMeasuredDepth) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Check if the provided measured depths extend between the max and min depths of the scale.
     *
     * @param intervalTopMeasuredDepth  The interval top in measured depth value to check.
     * @param intervalBaseMeasuredDepth The interval base in measured depth value to check.
     * @return TRUE if the interval overlaps the range between the max and min.
     */
    public boolean isWithinPlottableRange(double intervalTopMeasuredDepth, double intervalBaseMeasuredDepth) {
        Double minMeasuredDepth = getMinMeasuredDepth();
        Double maxMeasuredDepth = getMaxMeasuredDepth();
        if (minMeasuredDepth != null && maxMeasuredDepth != null) {
            // Strict comparisons with no tolerance: an interval whose base equals the minimum, or
            // whose top equals the maximum, is not counted as overlapping.
            return intervalBaseMeasuredDepth > minMeasuredDepth
                    && intervalTopMeasuredDepth < maxMeasuredDepth;
        }
        return false;
    }

    /**
     * Check if the provided values, in their provided scale type, extend between the max and min depths of the scale.
     *
     * @param topValue             The interval top of the element in its scale type to check.
     * @param baseValue            The interval base of the element in its scale type to check.
     * @param scaleTypeOfValues    The scale type of the provided value.
     * @return TRUE if the interval overlaps the range between the max and min.
     */
    public boolean isWithinPlottableRange(double topValue, double baseValue, BlockProperties.ScaleType scaleTypeOfValues) {
        if (scaleTypeOfValues == BlockProperties.ScaleType.MD) {
            return isWithinPlottableRange(topValue, baseValue);
        }
        if (scaleTypeOfValues == scaleTypeOfLimits) {
            return baseValue > scaleMin
                    && topValue < scaleMax;
        }
        Double minMeasuredDepth = getMinMeasuredDepth();
        Double maxMeasuredDepth = getMaxMeasuredDepth();
        if (minMeasuredDepth != null && maxMeasuredDepth != null) {
            double[] topValueAsMeasuredDepth = convertValueToMD(topValue, scaleTypeOfValues);
            double[] baseValueAsMeasuredDepth = convertValueToMD(baseValue, scaleTypeOfValues);
            if (topValueAsMeasuredDepth.length == 0
                    || baseValueAsMeasuredDepth.length == 0) {
                return false;
            }
            // Only the first depth of each end is used, even when a value maps to several depths.
            return baseValueAsMeasuredDepth[0] > minMeasuredDepth
                    && topValueAsMeasuredDepth[0] < maxMeasuredDepth;
        }
        return false;
    }

    private Optional<Double> getEffectiveScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType limitType) {
        double scaleLimit = switch (limitType) {
            case MIN -> scaleMin;
            case MAX -> scaleMax;
        };
        // Rounds the limit to three decimals before converting, e.g. 1234.56789 becomes 1234.568,
        // so limit depths derive from the rounded value rather than the raw one.
        scaleLimit = ((double) Math.round(scaleLimit * 1000)) / 1000;
        switch (scaleTypeOfLimits) {
            case MD:
                return Optional.of(scaleLimit);
            case AGE:
                if (depthAgeCurve == null) {
                    return Optional.empty();
                }
                // Ages outside the curve clamp to the depth at that end of the curve, so only ages
                // within the curve's range reach getDepthOfAge.
                if (scaleLimit < depthAgeCurve.getMinAge()) {
                    return Optional.of(depthAgeCurve.getMinDepth());
                }
                if (scaleLimit > depthAgeCurve.getMaxAge()) {
                    return Optional.of(depthAgeCurve.getMaxDepth());
                }
                return switch (limitType) {
                    // The last argument is true only for MIN, so the two limits may resolve
                    // differently for the same age.
                    case MIN -> Optional.ofNullable(depthAgeCurve.getDepthOfAge(scaleLimit, null, null, true));
                    case MAX -> Optional.ofNullable(depthAgeCurve.getDepthOfAge(scaleLimit, null, null, false));
                };
            case TVD:
            case SUBSIDENCE:
                if (tvdList != null) {
                    // The boolean is true only for MIN. With no TVD list or no result, the raw
                    // limit is used directly as a measured depth.
                    TVDepth d = tvdList.getDepthWithExtrapolation(scaleLimit, limitType == IBlockProperties.ScaleLimitType.MIN);
                    if (d != null) {
                        return Optional.of(d.getDDepth());
                    }
                }
                return Optional.of(scaleLimit);
            case TWT:
                if (twtList == null) {
                    return Optional.empty();
                }
                // Only a TWT above the top is clamped; a TWT past the base goes through
                // extrapolation.
                if (scaleLimit < twtList.getTopTWT()) {
                    return Optional.of(twtList.getTopDD());
                }
                TWTDepth[] d = twtList.getDepthsWithExtrapolation(scaleLimit);
                if (d == null || d.length <= 0) {
                    return Optional.empty();
                }
                return switch (limitType) {
                    // MIN takes the first returned depth and MAX the last, so a TWT with several
                    // depths widens the range.
                    case MIN -> Optional.of(d[0].getDepth());
                    case MAX -> Optional.of(d[d.length - 1].getDepth());
                };
            default:
                // Reached only for a scale type not handled above.
                throw new UnsupportedOperationException(scaleTypeOfLimits.name());
        }
    }

    /**
     * Get the total duration of the scale limits, converted to measured depth.
     *
     * @return The total duration of the scale limits, using measured depth
     */
    public double getPlottableDurationAsMeasuredDepth() {
        Double min = getMinMeasuredDepth();
        Double max = getMaxMeasuredDepth();
        if (min != null && max != null) {
            // Absolute value, so limit order does not matter; 0 is also returned when a limit
            // cannot be converted.
            return Math.abs(max - min);
        }
        return 0;
    }

    /**
     * Get the total duration of the scale limits. Convert back to screen scale if necessary.
     *
     * @return The total duration of the scale limits, using the units of the scale type.
     */
    public double getPlottableDuration() {
        Double min = getMinMeasuredDepth();
        Double max = getMaxMeasuredDepth();
        if (min != null && max != null) {
            // Converts the rounded limit depths back, so this can differ from getTotalDuration,
            // which uses the raw limits.
            Double convertedMin = convertMDtoScaleType(min, scaleTypeOfLimits);
            Double convertedMax = convertMDtoScaleType(max, scaleTypeOfLimits);
            if (convertedMin != null && convertedMax != null) {
                return Math.abs(convertedMax - convertedMin);
            }
        }
        return 0;
    }

    /**
     * Get the total duration of the scale limits.
     *
     * @return The total duration of the scale limits, using the units of the scale type.
     */
    public double getTotalDuration() {
        return Math.abs(scaleMax - scaleMin);
    }

    /**
     * Set the sub scale min/max in measured depth.
     *
     * @param limitAsMeasuredDepth1 the first limit value
     * @param limitAsMeasuredDepth2 the second limit value
     */
    public void setSubScaleProperties(float limitAsMeasuredDepth1, float limitAsMeasuredDepth2) {
        // Argument order does not matter; the smaller value always becomes the minimum.
        subScaleMin = Math.min(limitAsMeasuredDepth1, limitAsMeasuredDepth2);
        subScaleMax = Math.max(limitAsMeasuredDepth1, limitAsMeasuredDepth2);
    }
}
