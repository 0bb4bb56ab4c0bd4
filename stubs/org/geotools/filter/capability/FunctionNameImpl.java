// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.filter.capability;

import org.geotools.api.filter.capability.FunctionName;
import org.geotools.api.parameter.Parameter;

/** A function's name, return type and arguments. */
public record FunctionNameImpl(String name, Class<?> returnType, Parameter<?>... arguments) implements FunctionName {

    private record Argument<T>(String getName, Class<T> getType) implements Parameter<T> {
    }

    public static <T> Parameter<T> parameter(String name, Class<T> type) {
        return new Argument<>(name, type);
    }
}
