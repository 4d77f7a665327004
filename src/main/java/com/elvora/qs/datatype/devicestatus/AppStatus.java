package com.elvora.qs.datatype.devicestatus;

/**
 * Application Status Class.
 *
 * <p>Application status information for the QS protocol device status
 * updates.
 */
public final class AppStatus extends AppInfo {
    public final String status;

    /**
     * The implicit super() leaves the AppInfo fields null as well.
     */
    private AppStatus() {
        this.status = null;
    }

    /**
     * super(builder) fills app_id, app_name and images; only status is read here.
     */
    private AppStatus(Builder builder) {
        super(builder);
        this.status = builder.status;
    }

    public static final class Builder extends AppInfo.Builder<AppStatus> {
        private String status;

        public Builder set_status(String status) {
            this.status = status;
            return this;
        }

        /**
         * Build method overridden.
         */
        public AppStatus build() {
            return new AppStatus(this);
        }
    }
}
