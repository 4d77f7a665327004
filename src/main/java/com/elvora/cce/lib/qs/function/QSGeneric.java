package com.elvora.cce.lib.qs.function;

import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;

import java.util.HashSet;
import java.util.Set;

/**
 * A generic functional object that can execute most QS functions correctly.
 * <p/>
 * Inputs:
 * <ul>
 *  <li>Function Name</li>
 *  <li>One or more extended parameters</li>
 * </ul>
 */
public final class QSGeneric extends QSBase {

    /**
     * Allows for constructing fully-fledged CCE generic functional objects.
     */
    public static final class Builder {
        /**
         * Not validated. A null or unknown function name is passed to QS unchanged when invoke()
         * runs.
         */
        private final String mFunction;
        private final Set<QSExtendedParam> mParamSet;
        private String mCookie = null;

        /**
         * Create a new QSGeneric builder.
         * @param function the name of the QS function, i.e initialize, shutdown, etc...
         */
        public Builder(final String function) {
            mFunction = function;
            mParamSet = new HashSet<>();
        }

        /**
         * Add an extension parameter to this function.
         * @param param the parameter to add
         * @return the builder to enable fluent-style calling
         */
        public Builder addExtension(QSExtendedParam param) {
            if (param == null) {
                Logger.singleton().error("Invalid extension param: null");
            } else {
                mParamSet.add(param);
            }
            return this;
        }

        /**
         * Construct a QSGeneric instance.
         * @return the new QSGeneric instance
         */
        public QSGeneric build() {
            return new QSGeneric(this);
        }

        /**
         * Set the cookie for this function.
         * @param cookie the cookie for this command
         * @return a reference to this so we can do fluent-style invocation
         */
        public Builder cookie(final String cookie) {
            mCookie = cookie;
            return this;
        }
    }

    private final String mFunction;

    // This constructor should only be called from the Builder
    private QSGeneric(final Builder builder) {
        super(builder.mParamSet, builder.mCookie);
        mFunction = builder.mFunction;
    }

    /**
     * !!! BLOCKING API !!!
     *
     * Invoke this function synchronously.
     *
     * @param outputType the return type of this function
     * @return the result of this function
     * @throws QSException this exception will be thrown if the function failed, and detailed
     *     information stored in the exception
     */
    public <T> T invoke(final Class<T> outputType) throws QSException {
        // Apart from the function name and cookie, every argument comes from addExtension, because
        // this class has no fixed parameters.
        FunctionInvocation.Builder builder = new FunctionInvocation.Builder().set_function(mFunction);
        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                builder.add_param(param.mName, param.mValue);
            }
        }
        if (null != mCookie) {
            builder.set_cookie(mCookie);
        }
        // The caller's outputType must fit what the named function returns. The dedicated classes
        // here use Boolean for stop and shutdown and QSDevice[] for the device list.
        return QS.invoke_function(builder.build(), outputType);
    }
}
