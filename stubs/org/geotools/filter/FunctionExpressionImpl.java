// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.filter;

import org.geotools.api.filter.capability.FunctionName;
import org.geotools.api.filter.expression.Expression;

/** Base of filter functions: subclasses give the argument count and the evaluation. */
public abstract class FunctionExpressionImpl implements Expression {

    protected final FunctionName functionName;

    protected FunctionExpressionImpl(FunctionName functionName) {
        this.functionName = functionName;
    }

    public abstract int getArgCount();
}
