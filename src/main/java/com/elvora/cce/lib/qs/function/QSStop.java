package com.elvora.cce.lib.qs.function;

import com.elvora.cce.lib.qs.util.QSCommand;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;

import java.util.HashSet;
import java.util.Set;

/**
 * Functional object for QS stop.
 */
@SuppressWarnings("WeakerAccess")
public final class QSStop extends QSBase {

    /**
     * Builder for QSStop
     */
    public static final class Builder {

        /**
         * Null unless cookie() is called, and a null cookie leaves the invocation without one.
         */
        private String mCookie = null;
        private final Set<QSExtendedParam> mParamSet;

        /** Instantiate a builder for QSStop */
        public Builder() {
            mParamSet = new HashSet<>();
        }

        /**
         * Add an extension parameter to this function.
         *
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
         * Construct a QSStop instance.
         *
         * @return the new QSStop instance
         */
        public QSStop build() {
            return new QSStop(this);
        }

        /**
         * Set the cookie for this function.
         *
         * @param cookie the cookie for this command
         * @return a reference to this so we can do fluent-style invocation
         */
        public Builder cookie(final String cookie) {
            mCookie = cookie;
            return this;
        }
    }

    // This constructor should only be called from the Builder
    private QSStop(final Builder builder) {
        // Stop has no fixed parameters, so only the shared extension set and the cookie are kept.
        super(builder.mParamSet, builder.mCookie);
    }

    /**
     * !!! BLOCKING API !!!
     *
     * Invoke this function synchronously.
     *
     * @return true if the function was executed successfully, false otherwise
     * @throws QSException this exception will be thrown if the function failed, and detailed
     *     information stored in the exception
     */
    public Boolean invoke() throws QSException {
        FunctionInvocation.Builder builder =
                new FunctionInvocation.Builder().set_function(QSCommand.Stop.FUNCTION);

        // With no extensions, the invocation carries only the function name and the optional
        // cookie.
        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                builder.add_param(param.mName, param.mValue);
            }
        }

        if (null != mCookie) {
            builder.set_cookie(mCookie);
        }

        // Blocks the calling thread until QS returns the Boolean result or throws QSException.
        return QS.invoke_function(builder.build(), Boolean.class);
    }
}
