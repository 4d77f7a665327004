package com.elvora.cce.lib.qs.function;

import com.elvora.cce.lib.qs.util.QSCommand;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;
import com.elvora.qs.datatype.primitives.QSHash;

import java.util.HashSet;
import java.util.Set;

/**
 * Functional object for device_execute
 */
public final class QSDeviceExecute extends QSBase {

    /**
     * Builder for QSDeviceExecute
     */
    public static final class Builder {
        private String mCookie = null;
        /**
         * Never null-checked here. A null action builds fine and only fails with a
         * NullPointerException when invoke() dereferences it.
         */
        private final QSDeviceExecuteAction mActionFunction;
        private final String mDeviceId;
        /**
         * Optional. It stays null unless controlType() is called, and while null the parameter is
         * omitted.
         */
        private String mControlType;
        private final Set<QSExtendedParam> mParamSet;

        /**
         * Instantiate a builder for QSDeviceExecute
         *
         * @param actionFunction the action to execute on the device
         * @param deviceId The device_id
         */
        public Builder(final QSDeviceExecuteAction actionFunction, final String deviceId) {
            mActionFunction = actionFunction;
            mDeviceId = deviceId;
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
         * Construct a QSDeviceExecute instance.
         *
         * @return the new QSDeviceExecute instance
         */
        public QSDeviceExecute build() {
            return new QSDeviceExecute(this);
        }

        /**
         * Set the control type attribute.
         *
         * @param controlType the control type attribute
         * @return a reference to this so we can do fluent-style invocation
         */
        public Builder controlType(String controlType) {
            mControlType = controlType;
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
    }

    private final QSDeviceExecuteAction mActionFunction;
    private final String mDeviceId;
    private final String mControlType;

    // This constructor should only be called from the Builder
    private QSDeviceExecute(final Builder builder) {
        // The extension set is the builder's own HashSet, so later addExtension calls on that
        // builder also change what this instance sends.
        super(builder.mParamSet, builder.mCookie);
        mActionFunction = builder.mActionFunction;
        mDeviceId = builder.mDeviceId;
        mControlType = builder.mControlType;
    }

    /**
     * !!! BLOCKING API !!! Invoke this function synchronously.
     *
     * @return the result of the device execution
     * @throws QSException this exception will be thrown if the function failed, and detailed
     *     information stored in the exception
     */
    public QSHash invoke() throws QSException {
        // The action is nested as a whole FunctionInvocation, such as the one from
        // QSSetRfConfig.getAction(). device_id is added unconditionally, so a null id is passed
        // through as is.
        FunctionInvocation.Builder invocationBuilder =
                new FunctionInvocation.Builder()
                        .set_function(QSCommand.DeviceExecute.FUNCTION)
                        .add_param(
                                QSCommand.DeviceExecute.Key.ACTION,
                                mActionFunction.getFunctionInvocation())
                        .add_param("device_id", mDeviceId);

        if (null != mControlType) {
            invocationBuilder.add_param(QSCommand.DeviceExecute.Key.CONTROL_TYPE, mControlType);
        }

        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                invocationBuilder.add_param(param.mName, param.mValue);
            }
        }

        // This cookie belongs to the outer device_execute call. A nested action carries its own
        // cookie separately.
        if (null != mCookie) {
            invocationBuilder.set_cookie(mCookie);
        }

        return QS.invoke_function(invocationBuilder.build(), QSHash.class);
    }
}
