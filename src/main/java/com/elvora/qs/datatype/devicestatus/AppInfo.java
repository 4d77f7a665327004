/*
 * Shared shape for application status entries: the application id, name and images. The
 * no-argument constructor leaves all three null, and the other constructor copies them from a
 * subclass's builder, as AppStatus does.
 */
package com.elvora.qs.datatype.devicestatus;

import com.elvora.qs.datatype.mediainfo.ImageInfo;

/**
 * Application Info Class.
 *
 * <p>A conceptual abstract wrapper for the QS protocol application
 * device status info objects.
 */
public abstract class AppInfo extends StatusBase {
    public final String app_id;
    public final String app_name;
    public final ImageInfo[] images;

    protected AppInfo() {
        this.app_id = null;
        this.app_name = null;
        this.images = null;
    }

    protected AppInfo(Builder builder) {
        this.app_id = builder.app_id;
        this.app_name = builder.app_name;
        this.images = builder.images;
    }

    /**
     * The setters return the raw Builder, so after one of them only base setters and build() stay
     * reachable, and build() is typed as AppInfo. Call subclass setters such as AppStatus's
     * set_status first.
     */
    public abstract static class Builder<T extends AppInfo> {
        private String app_id;
        private String app_name;
        private ImageInfo[] images;

        public abstract T build();

        public Builder set_app_id(String app_id) {
            this.app_id = app_id;
            return this;
        }

        public Builder set_app_name(String app_name) {
            this.app_name = app_name;
            return this;
        }

        public Builder set_images(ImageInfo[] images) {
            this.images = images;
            return this;
        }
    }
}
