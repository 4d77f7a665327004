package com.elvora.cce.lib.qs.function;

import com.elvora.cce.lib.qs.util.QSCommand;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;
import com.elvora.qs.datatype.qse.CECIRStartConfig;
import com.elvora.qs.datatype.qse.QSHostInfo;
import com.elvora.qs.datatype.qse.QSRFConfig;
import com.elvora.qs.datatype.qse.QSStartConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Functional object for QS start.
 */
@SuppressWarnings("WeakerAccess")
public final class QSStart extends QSBase {
    /**
     * Builder for QSStart. The three constructor values go into the start config up front, and the
     * setters fill in the rest of it.
     */
    public static final class Builder {
        /**
         * Every config setter writes into this one builder, and nothing is built from it until
         * build().
         */
        private final QSStartConfig.Builder mConfigBuilder = new QSStartConfig.Builder();
        private String mCookie = null;
        private final Set<QSExtendedParam> mParamSet;

        /**
         * None of these values is null-checked. hostDeviceInfo and sessionPath are handed to the
         * config builder as given.
         */
        public Builder(
                boolean discoverUnknowns,
                QSHostInfo hostDeviceInfo,
                String sessionPath) {
            mConfigBuilder.set_discover_unknowns(discoverUnknowns);
            mConfigBuilder.set_host_info(hostDeviceInfo);
            mConfigBuilder.set_session_path(sessionPath);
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
         * Construct a QSStart instance.
         *
         * @return the new QSStart instance
         */
        public QSStart build() {
            return new QSStart(this);
        }

        /**
         * Set the QSE function "enable_history" configuration.
         *
         * @param enableHistory Flag to enable history
         * @return a reference to this so we can do fluent-style invocation
         */
        public Builder enableHistory(Boolean enableHistory) {
            // Takes a Boolean, so a null is passed to set_enable_history as given.
            mConfigBuilder.set_enable_history(enableHistory);
            return this;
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

        /**
         * Set the rfConfig attribute.
         *
         * @param rfConfig  QSRFConfig for the start configuration
         * @return a reference to this so we can do fluent style invocation
         */
        public Builder rfConfig(QSRFConfig rfConfig) {
            // The rf and CEC IR configs are optional. If their setters are never called, the
            // config builder gets no call for them.
            mConfigBuilder.set_rf_config(rfConfig);
            return this;
        }

        /**
         * Set the CECIRStartConfig attribute.
         *
         * @param cecirConfig CECIRStartConfig
         * @return a reference to this so we can do fluent style invocation
         */
        public Builder cecIrConfig(CECIRStartConfig cecirConfig) {
            mConfigBuilder.set_cecir_config(cecirConfig);
            return this;
        }
    }

    private final QSStartConfig mConfig;

    // This constructor should only be called from the Builder
    private QSStart(final Builder builder) {
        super(builder.mParamSet, builder.mCookie);
        // The start config is built here at build() time, not at invoke(). Calling build() twice
        // builds it twice.
        mConfig = builder.mConfigBuilder.build();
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
        // The whole start configuration travels as a single "config" parameter. Extensions are
        // added alongside it, not inside it.
        FunctionInvocation.Builder builder =
                new FunctionInvocation.Builder()
                        .set_function(QSCommand.Start.FUNCTION)
                        .add_param("config", mConfig);

        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                builder.add_param(param.mName, param.mValue);
            }
        }

        if (null != mCookie) {
            builder.set_cookie(mCookie);
        }

        return QS.invoke_function(builder.build(), Boolean.class);
    }
}
