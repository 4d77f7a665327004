package com.elvora.cce.lib.qs.function;

import android.util.Log;

import com.elvora.cce.lib.qs.util.QSCommand;
import com.elvora.cce.lib.utils.Logger;
import com.elvora.qs.QS;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;

import java.util.HashSet;
import java.util.Set;

/**
 * A functional object representing the "initialize" function.
 * <p/>
 * Inputs, in order:
 * <ul>
 *  <li>Database Path</li>
 *  <li>User identifier</li>
 *  <li>Application identifier</li>
 *  <li>CEC IR Module Path</li>
 *  <li>Encryption vector</li>
 *  <li>Manufacturer identifier</li>
 *  <li>Product identifier</li>
 *  <li>Web services URL</li>
 *
 * </ul>
 * <p/>
 * Output:
 * <ul>
 *  <li>boolean success flag</li>
 * </ul>
 * <p/>
 * Example usage:
 * <pre>
 *  new QSInit.Builder(myDb, myUserId)
 *      .appId("appId")
 *      .cecIrModulePath("myCecIrModulePath/")
 *      .encVector("myEncVector")
 *      .oemId("myOemId")
 *      .prodId("cloud")
 *      .build()
 *      .invoke();
 * </pre>
 */
public final class QSInit extends QSBase {
    /**
     * Allows for constructing fully-fledged CCE init functional objects.
     */
    public static final class Builder {
        /**
         * Optional values default to null, and invoke() sends none of them until a setter assigns
         * a value. An empty string still counts as set and is sent.
         */
        private String mAppId = null;
        private String mCecIrModulePath = null;
        private String mEncryptionVector = null;
        private String mOemId = null;
        private String mProdId = null;
        private String mWebServicesUrlStr = null;
        private String mCookie = null;
        /**
         * Always sent, but neither is null-checked, so a null path or user id is passed to QS
         * unchanged.
         */
        private final String mDbPath;
        private final String mUserId;
        private final Set<QSExtendedParam> mParamSet;

        /**
         * Create a new QSInit builder.
         * @param dbPath the string parameter to initialization (path to store DB)
         * @param userId the string parameter to initialization (user ID string)
         */
        public Builder(String dbPath, String userId) {
            mDbPath = dbPath;
            mUserId = userId;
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
         * Set the appId (ApplicationId) attribute.
         * If not assigned explicitly, this will default to null.
         * @param appId the application id
         * @return a reference to this so we can do fluent style invocation
         */
        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        /**
         * Build a QSInit from the builder.
         * @return a QSInit with the parameters from this Builder
         */
        public QSInit build() {
            return new QSInit(this);
        }

        /**
         * Set the CEC IR module path
         * If not assigned explicitly, this will default to null.
         * @param cecIrModulePath the CEC IR module config path
         * @return a reference to this so we can do fluent-style invocation
         */
        public Builder cecIrModulePath(String cecIrModulePath) {
            mCecIrModulePath = cecIrModulePath;
            return this;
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

        /**
         * Set the encVector (Encryption Vector) attribute.
         * If not assigned explicitly, this will default to null.
         * @param enc_vector the encryption vector
         * @return a reference to this so we can do fluent style invocation
         */
        public Builder encVector(String enc_vector) {
            mEncryptionVector = enc_vector;
            return this;
        }

        /**
         * Set the oemId (OEM ID) attribute.
         * If not assigned explicitly, this will default to null.
         * @param oemId the oem id
         * @return a reference to this so we can do fluent style invocation
         */
        public Builder oemId(String oemId) {
            mOemId = oemId;
            return this;
        }

        /**
         * Set the prodId (Product ID) attribute.
         * If not assigned explicitly, this will default to null.
         * @param prodId the product id
         * @return a reference to this so we can do fluent style invocation
         */
        public Builder prodId(String prodId) {
            mProdId = prodId;
            return this;
        }

        /**
         * Set the webservices end point.
         * If not assigned explicitly, this will default to null.
         * @param wsUrlStr a string representation of the webservices end point URL
         * @return a reference to this so we can do fluent style invocation
         */
        public Builder webServicesUrl(String wsUrlStr) {
            mWebServicesUrlStr = wsUrlStr;
            return this;
        }
    }

    private final String mDbPath;
    private final String mUserId;

    private final String mAppId;
    private final String mCecIrModulePath;
    private final String mEncryptionVector;
    private final String mOemId;
    private final String mProdId;
    private final String mWebServicesUrlStr;

    // This constructor should only be called from the Builder
    private QSInit(final Builder builder) {
        // Only the parameter set is shared with the builder. The string fields are copied here, so
        // later setter calls on the builder do not change this instance.
        super(builder.mParamSet, builder.mCookie);
        mDbPath = builder.mDbPath;
        mUserId = builder.mUserId;
        mAppId = builder.mAppId;
        mCecIrModulePath = builder.mCecIrModulePath;
        mEncryptionVector = builder.mEncryptionVector;
        mOemId = builder.mOemId;
        mProdId = builder.mProdId;
        mWebServicesUrlStr = builder.mWebServicesUrlStr;
    }

    /**
     * !!! BLOCKING API !!!
     *
     * Invoke this function synchronously.
     *
     * @return true if the function was executed successfully, false otherwise
     * @throws QSException this exception will be thrown if the function failed
     */
    public Boolean invoke() throws QSException {
        // Keys in this method are literal strings rather than QSCommand constants, so a key rename
        // has to be made here. db_path and user_id are added before any optional key.
        FunctionInvocation.Builder builder = new FunctionInvocation.Builder()
                .set_function(QSCommand.Init.FUNCTION)
                .add_param("db_path", mDbPath)
                .add_param("user_id", mUserId);

        // Each optional parameter is added only when it is non-null, so QS sees it absent rather
        // than as a null value.
        if (null != mAppId) {
            builder.add_param("app_id", mAppId);
        }

        if (null != mCecIrModulePath) {
            builder.add_param("cecir_module_path", mCecIrModulePath);
        }

        if (null != mEncryptionVector) {
            builder.add_param("enc_vector", mEncryptionVector);
        }

        if (null != mOemId) {
            builder.add_param("oem_id", mOemId);
        }

        if (null != mProdId) {
            builder.add_param("prod_id", mProdId);
        }

        // The setter is webServicesUrl, but the key sent is qs_cloud_url.
        if (null != mWebServicesUrlStr) {
            builder.add_param("qs_cloud_url", mWebServicesUrlStr);

            // Logs the URL at verbose level through android.util.Log, not through Logger.
            Log.v("QSInit", "{qs_cloud_url: " + mWebServicesUrlStr + "}");
        }

        // Extensions are added after every named parameter.
        if (!mParamSet.isEmpty()) {
            for (QSExtendedParam param : mParamSet) {
                builder.add_param(param.mName, param.mValue);
            }
        }

        // A null cookie means the invocation is sent without one.
        if (null != mCookie) {
            builder.set_cookie(mCookie);
        }

        return QS.invoke_function(builder.build(), Boolean.class);
    }
}
