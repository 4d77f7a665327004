/*
 * Describes one device as an immutable record: identity (id, brand, model, type, name), online
 * state, discovery entries, addresses, setup steps, codesets, icons, control types and resources.
 * Callers fill a Builder through chained setters in any order and then call build. Build's private
 * constructor copies each field reference into the new device. Fields never set stay null, as do
 * all fields of an instance made through the private no-argument constructor.
 */
package com.elvora.qs.datatype.qse;

import com.elvora.qs.datatype.Base;
import com.elvora.qs.datatype.mediainfo.ImageInfo;

public final class QSDevice extends Base {
    public final String id;
    public final String brand;
    public final String model;
    public final String type;
    public final String name;
    /**
     * Boxed Boolean, so online is null when never set, not false.
     */
    public final Boolean online;
    public final QSDeviceDiscovery[] discovery;
    /**
     * Elements may be QSAddress itself or a subclass such as IoTChildAddress.
     */
    public final QSAddress[] address;
    /**
     * Typed by the abstract setup base, so any non-null entries are concrete subclasses such as
     * QSIPSetupInfo or QSIoTChildSetupInfo.
     */
    public final QSDeviceSetupBase[] setup_info;
    public final String codeset;
    public final String discrete_codeset;
    public final ImageInfo[] icon;
    public final String[] control_type;
    public final ResourceBase[] resources;

    private QSDevice() {
        id = null;
        brand = null;
        model = null;
        type = null;
        name = null;
        online = null;
        discovery = null;
        address = null;
        setup_info = null;
        codeset = null;
        discrete_codeset = null;
        icon = null;
        control_type = null;
        resources = null;
    }

    /**
     * Copies references only. The arrays stay shared with the builder and the caller, so later
     * writes into them change this device.
     */
    private QSDevice(Builder builder) {
        id = builder.id;
        brand = builder.brand;
        model = builder.model;
        type = builder.type;
        name = builder.name;
        online = builder.online;
        discovery = builder.discovery;
        address = builder.address;
        setup_info = builder.setup_info;
        codeset = builder.codeset;
        discrete_codeset = builder.discrete_codeset;
        icon = builder.icon;
        control_type = builder.control_type;
        resources = builder.resources;

    }

    /**
     * A builder may be reused: each build call creates a separate QSDevice from the values set so
     * far, but arrays passed in are shared by all devices built from it.
     */
    public static final class Builder {
        private String id;
        private String brand;
        private String model;
        private String type;
        private String name;
        private Boolean online;
        private QSDeviceDiscovery[] discovery;
        private QSAddress[] address;
        private QSDeviceSetupBase[] setup_info;
        private String codeset;
        private String discrete_codeset;
        private ImageInfo[] icon;
        private String[] control_type;
        private ResourceBase[] resources;

        public QSDevice build(){
            return new QSDevice(this);
        }

        public Builder set_address(QSAddress[] v) {
            address = v;
            return this;
        }

        public Builder set_brand(String v) {
            brand = v;
            return this;
        }

        public Builder set_codeset(String v) {
            codeset = v;
            return this;
        }

        public Builder set_control_type(String[] v) {
            control_type = v;
            return this;
        }

        public Builder set_discovery(QSDeviceDiscovery[] v) {
            discovery = v;
            return this;
        }

        public Builder set_discrete_codeset(String v) {
            discrete_codeset = v;
            return this;
        }

        public Builder set_icon(ImageInfo[] v) {
            icon = v;
            return this;
        }

        public Builder set_id(String v) {
            id = v;
            return this;
        }

        public Builder set_model(String v) {
            model = v;
            return this;
        }

        /**
         * The only setter whose parameter shares the field's name, hence the explicit this.
         */
        public Builder set_name(String name) {
            this.name = name;
            return this;
        }

        public Builder set_online(Boolean v) {
            online = v;
            return this;
        }

        public Builder set_resources(ResourceBase[] v) {
            resources = v;
            return this;
        }

        public Builder set_setup_info(QSDeviceSetupBase[] v) {
            setup_info = v;
            return this;
        }

        public Builder set_type(String v) {
            type = v;
            return this;
        }
    }
}
