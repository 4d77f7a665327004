package com.elvora.cce.lib.qs.function;

import com.elvora.cce.lib.qs.util.QSCommand;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.datatype.FunctionInvocation;

import java.util.HashSet;
import java.util.Set;

/**
 * Functional object for set_rf_config
 */
public final class QSSetRfConfig extends QSBase {

    /**
     * Builder for QSSetRfConfig
     */
    public static final class Builder {
        private String mCookie = null;
        private final String mRfData;
        private final String mDeviceId;
        /**
         * The slot index is carried as a String, not a number, and is sent exactly as given.
         */
        private final String mSlotIndex;
        private final Set<QSExtendedParam> mParamSet;

        /**
         * Instantiate a builder for QSSetRfConfig
         * @param rfData rfData
         * @param deviceId deviceId
         * @param slotIndex slotIndex
         */
        public Builder(String rfData, String deviceId, String slotIndex) {
            mRfData = rfData;
            mDeviceId = deviceId;
            mSlotIndex = slotIndex;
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
         * Construct a QSSetRfConfig instance.
         * @return the new QSSetRfConfig instance
         */
        public QSSetRfConfig build() {
            return new QSSetRfConfig(this);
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

    private final String mRfData;
    private final String mDeviceId;
    private final String mSlotIndex;

    // This constructor should only be called from the Builder
    private QSSetRfConfig(final Builder builder) {
        super(builder.mParamSet, builder.mCookie);
        mRfData = builder.mRfData;
        mDeviceId = builder.mDeviceId;
        mSlotIndex = builder.mSlotIndex;
    }

    /**
     * Get QSDeviceExecuteAction to perform set_rf_config action
     *
     * @return QSDeviceExecuteAction to perform set_rf_config action
     */
    public QSDeviceExecuteAction getAction() {
        // There is no invoke() here. This only builds the set_rf_config invocation to run as the
        // action of QSDeviceExecute. rf_data, device_id and slot_index are always added, even when
        // null.
        final FunctionInvocation.Builder actionFunctionBuilder =
                new FunctionInvocation.Builder()
                        .set_function(QSCommand.SetRfConfig.FUNCTION)
                        .add_param(
                                "rf_data",
                                mRfData)
                        .add_param(
                                "device_id",
                                mDeviceId)
                        .add_param(
                                "slot_index",
                                mSlotIndex);

        // Extensions go into the nested action, not into the outer device_execute call.
        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                actionFunctionBuilder.add_param(param.mName, param.mValue);
            }
        }

        // This cookie is attached to the nested action, separate from any cookie on the outer
        // device_execute.
        if (null != mCookie) {
            actionFunctionBuilder.set_cookie(mCookie);
        }

        // Each call builds a new invocation. Because the extension set is shared with the builder,
        // extensions added after build() appear in later actions.
        return new QSDeviceExecuteAction(actionFunctionBuilder.build());
    }
}
