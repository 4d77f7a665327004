package com.elvora.cce.lib.qs.function;

import com.elvora.cce.lib.qs.util.QSCommand;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;

import java.util.HashSet;
import java.util.Set;

/**
 * Functional object for activate_discovery
 */
public final class QSActivateDiscovery extends QSBase {

    /**
     * Builder for QSActivateDiscovery
     */
    public static final class Builder {
        /**
         * A HashSet, so a repeated method name is sent only once, and the order of the names sent
         * is not the order in which they were added.
         */
        private Set<String> mMethodNamesSet = new HashSet<>();
        private String mCookie = null;
        private final Set<QSExtendedParam> mParamSet;

        /** Instantiate a builder for QSActivateDiscovery */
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
         * Add a discovery method to be performed. If none is added, no method names are passed.
         * @param methodName The name of the method
         *
         * @return a reference to this so we can do fluent-style invocation
         */
        public Builder addMethodName(String methodName) {
            mMethodNamesSet.add(methodName);
            return this;
        }

        /**
         * Construct a QSActivateDiscovery instance.
         *
         * @return the new QSActivateDiscovery instance
         */
        public QSActivateDiscovery build() {
            return new QSActivateDiscovery(this);
        }

        /**
         * Set the cookie for this function.
         *
         * @param cookie the cookie for this command
         * @return a reference to this so we can do fluent-style invocation
         */
        public Builder cookie(String cookie) {
            mCookie = cookie;
            return this;
        }
    }

    private final Set<String> mMethodNamesSet;

    // This constructor should only be called from the Builder
    private QSActivateDiscovery(Builder builder) {
        super(builder.mParamSet, builder.mCookie);
        // The builder's sets are kept by reference, not copied. Method names or extensions added
        // to the builder after build() still reach this instance's next invoke().
        mMethodNamesSet = builder.mMethodNamesSet;
    }

    /**
     * !!! BLOCKING API !!! Invoke this function synchronously.
     *
     * @return true if the function was executed successfully, false otherwise
     * @throws QSException this exception will be thrown if the function failed, and detailed
     *     information stored in the exception
     */
    public Boolean invoke() throws QSException {
        FunctionInvocation.Builder builder =
                new FunctionInvocation.Builder().set_function(QSCommand.ActivateDiscovery.FUNCTION);

        // With no method names, the METHOD_NAMES parameter is left out entirely rather than sent
        // as an empty array.
        if (!mMethodNamesSet.isEmpty()) {
            String[] tMethodNamesArray = new String[mMethodNamesSet.size()];
            mMethodNamesSet.toArray(tMethodNamesArray);
            builder.add_param(QSCommand.ActivateDiscovery.Key.METHOD_NAMES, tMethodNamesArray);
        }

        // Extensions follow the fixed parameters, and their order among themselves is whatever the
        // HashSet yields.
        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                builder.add_param(param.mName, param.mValue);
            }
        }

        // A null cookie leaves the invocation without one, because set_cookie is called only for a
        // set value.
        if (null != mCookie) {
            builder.set_cookie(mCookie);
        }

        return QS.invoke_function(builder.build(), Boolean.class);
    }
}
