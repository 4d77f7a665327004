/*
 * Keeps the extension parameters and cookie that subclasses append to each invocation; a null
 * cookie sets none.
 */
package com.elvora.cce.lib.qs.function;

import com.elvora.qs.datatype.FunctionInvocationResponse;

import java.util.Set;

/**
 * Base class for all QS functions
 */
public class QSBase {

    protected FunctionInvocationResponse mInvocationResponse = null;
    protected final Set<QSExtendedParam> mParamSet;
    protected final String mCookie;

    protected QSBase(final Set<QSExtendedParam> paramSet, final String cookie) {
        // Keeps the builder's own set, not a copy.
        mParamSet = paramSet;
        mCookie = cookie;
    }
}
