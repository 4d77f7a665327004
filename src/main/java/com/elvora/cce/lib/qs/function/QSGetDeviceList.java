package com.elvora.cce.lib.qs.function;

import com.elvora.cce.lib.qs.util.QSCommand;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;
import com.elvora.qs.datatype.qse.QSDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * Functional object for getDeviceList
 */
public final class QSGetDeviceList extends QSBase {

    /**
     * Builder for QSGetDeviceList
     */
    public static final class Builder {

        /**
         * Null unless cookie() is called, and invoke() sets a cookie only when one was given.
         */
        private String mCookie = null;
        private final Set<QSExtendedParam> mParamSet;

        /** Instantiate a builder for QSGetDeviceList */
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
         * Construct a QSGetDeviceList instance.
         *
         * @return the new QSGetDeviceList instance
         */
        public QSGetDeviceList build() {
            return new QSGetDeviceList(this);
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

    // This constructor should only be called from the Builder
    private QSGetDeviceList(final Builder builder) {
        // This function takes no fixed parameters, so the instance holds only the shared extension
        // set and the cookie.
        super(builder.mParamSet, builder.mCookie);
    }

    /**
     * !!! BLOCKING API !!! Invoke this function synchronously.
     *
     * @return list of devices (QSE devices)
     * @throws QSException this exception will be thrown if the function failed, and detailed
     *     information stored in the exception
     */
    public QSDevice[] invoke() throws QSException {
        FunctionInvocation.Builder builder =
                new FunctionInvocation.Builder()
                        .set_function(QSCommand.GetDeviceList.FUNCTION);

        // Extensions are the only arguments. With none added, the call carries just the function
        // name and the optional cookie.
        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                builder.add_param(param.mName, param.mValue);
            }
        }

        if (null != mCookie) {
            builder.set_cookie(mCookie);
        }

        // Blocks the calling thread until QS returns the device array or throws QSException.
        return QS.invoke_function(builder.build(), QSDevice[].class);
    }
}
