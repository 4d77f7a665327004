/*
 * Reads values out of media Metadata tags and assembles a QSStartConfig. The metadata helpers look
 * up tags by name and return null or an empty string when the metadata, key, tag or value is
 * missing. make_start_config combines a fixed CEC/IR config file, history and unknown-device
 * discovery switched on, and the caller's session path. It adds host info built by make_host_info
 * and the RF settings from make_rf_config.
 */
package com.elvora.cce.lib.qs;

import com.elvora.qs.datatype.mediainfo.ImageData;
import com.elvora.qs.datatype.mediainfo.ImageInfo;
import com.elvora.qs.datatype.mediainfo.ImageURL;
import com.elvora.qs.datatype.mediainfo.Metadata;
import com.elvora.qs.datatype.mediainfo.MetadataTag;
import com.elvora.qs.datatype.mediainfo.NumberTag;
import com.elvora.qs.datatype.qse.CECIRStartConfig;
import com.elvora.qs.datatype.qse.QSHostInfo;
import com.elvora.qs.datatype.qse.QSRFConfig;
import com.elvora.qs.datatype.qse.QSRFPALPacketBase;
import com.elvora.qs.datatype.qse.QSRFPALPacketSimple;
import com.elvora.qs.datatype.qse.QSRFPALProtocolBase;
import com.elvora.qs.datatype.qse.QSRFPALProtocolUDP;
import com.elvora.qs.datatype.qse.QSStartConfig;

public final class QuicksetHelper {
    /**
     * These UDP ports are passed to make_rf_config, where the read port becomes the receive port
     * and the write port the transmit port.
     */
    public static final long RFPAL_UDP_READ_PORT = 12000;
    public static final long RFPAL_UDP_WRITE_PORT = 13000;

    /**
     * Joins the values of every tag named "Artist" in list order with ", ". For example, Artist=A,
     * Title=T, Artist=B gives "A, B". Null metadata or no artists give "", and tag_list must be
     * non-null.
     */
    public static String getArtists(Metadata metadata) {
        String values = "";
        if (metadata != null) {
            StringBuilder sbArtists = new StringBuilder();
            MetadataTag[] tagList = metadata.tag_list;
            boolean first = true;
            for (int i = 0; i < tagList.length; i++) {
                MetadataTag tag = tagList[i];
                if (tag.tagName().equals("Artist") && tag.value != null) {
                    if (first)
                        first = false;
                    else
                        sbArtists.append(", ");
                    sbArtists.append(tag.value.toString());
                }
            }
            values = sbArtists.toString();
        }
        return values;
    }

    /**
     * Returns null for a null metadata or key, a missing tag or a null value, and otherwise the
     * value's toString.
     */
    public static String getProperty(Metadata metadata, String key) {
        String value = null;
        if (metadata == null || key == null) {
            return null;
        }
        MetadataTag metadataTag = metadata.getMetadata(key);

        if (null != metadataTag && null != metadataTag.value)
            value = metadataTag.value.toString();

        return value;
    }

    /**
     * Only a NumberTag counts. Its value's text goes through Integer.valueOf, so text such as
     * "3.5" or a number beyond int range throws NumberFormatException to the caller.
     */
    public static Integer getIntegerProperty(Metadata metadata, String key) {
        Integer value = null;
        if (metadata == null || key == null) {
            return null;
        }
        MetadataTag tag = metadata.getMetadata(key);
        if (tag instanceof NumberTag) {
            NumberTag numberTag = (NumberTag) tag;
            if (numberTag != null && numberTag.value != null) {
                value = Integer.valueOf(numberTag.value.toString());
            }
        }

        return value;

    }

    /**
     * Tries ImageURL, then ImageData, then AlbumArt, then ProgramArt. ProgramArt is read only when
     * no AlbumArt tag exists at all; an AlbumArt tag whose value is not an ImageInfo yields null
     * at once.
     */
    public static ImageInfo getImageInfo(Metadata metadata) {
        if (metadata != null) {
            MetadataTag imageTag = metadata.getMetadata("ImageURL");
            // A non-null value here must be an ImageURL, or the cast below throws
            // ClassCastException.
            if (imageTag != null && imageTag.value != null)
                return (ImageURL) imageTag.value;
            imageTag = metadata.getMetadata("ImageData");
            if (imageTag != null && imageTag.value != null)
                return (ImageData) imageTag.value;
            imageTag = metadata.getMetadata("AlbumArt");
            if (imageTag != null) {
                if (imageTag.value instanceof ImageInfo)
                    return (ImageInfo) imageTag.value;
                else
                    return null;
            } else {
                imageTag = metadata.getMetadata("ProgramArt");
                if (imageTag == null || !(imageTag.value instanceof ImageInfo))
                    return null;
                else
                    return (ImageInfo) imageTag.value;
            }
        }
        return null;
    }

    /**
     * A string of only spaces has nonzero length, so it counts as non-empty.
     */
    public static boolean isNullOrEmpty(String s){
        return null == s ? true : (s.length() == 0 ? true : false);
    }

    public static QSStartConfig make_start_config(String session_path, String hostIP, String hostIPv6, String hostMac, String hostName) {
        QSStartConfig.Builder start_config_builder = new QSStartConfig.Builder();
        // This relative path resolves against the process working directory.
        CECIRStartConfig cec_config = new CECIRStartConfig.Builder().set_config_filename("./db/cecirconfig.xml").build();

        return start_config_builder.set_cecir_config(cec_config).set_enable_history(true).set_discover_unknowns(true)
                .set_session_path(session_path).set_host_info(make_host_info(hostIP, hostIPv6, hostMac, hostName)).set_rf_config(make_rf_config()).build();

    }

    /**
     * The host type is always "Android". Each other field is set only when its argument is
     * non-null and non-empty; otherwise it stays unset on the builder.
     */
    static QSHostInfo make_host_info(String hostIp, String hostIPv6, String hostMac, String hostName) {

        QSHostInfo.Builder host_info_builder = new QSHostInfo.Builder();
        host_info_builder.set_host_type("Android");

        if (!QuicksetHelper.isNullOrEmpty(hostName)) {
            host_info_builder.set_host_name(hostName);
        }
        if (!QuicksetHelper.isNullOrEmpty(hostIp)) {
            host_info_builder.set_host_ip(hostIp);
        }
        if (!QuicksetHelper.isNullOrEmpty(hostIPv6)) {
            host_info_builder.set_host_ip6(hostIPv6);
        }
        if (!QuicksetHelper.isNullOrEmpty(hostMac)) {
            host_info_builder.set_host_mac(hostMac);
        }

        return host_info_builder.build();
    }

    /**
     * Builds one simple packet whose handshake type, feature id and remote id are all "h", and one
     * UDP protocol on rx 12000 and tx 13000. Each is wrapped in a one-element array.
     */
    static QSRFConfig make_rf_config(){
        QSRFPALPacketSimple.Builder packet_builder = new QSRFPALPacketSimple.Builder();
        QSRFPALPacketSimple palPacketSimple = packet_builder.set_pal_handshake_type("h").set_pal_header_feature_id("h").
                set_pal_header_remote_id("h").build();

        QSRFPALProtocolUDP.Builder protocol_builder = new QSRFPALProtocolUDP.Builder();
        QSRFPALProtocolUDP palProtocolUDP = protocol_builder.set_pal_rx_port(RFPAL_UDP_READ_PORT).set_pal_tx_port(RFPAL_UDP_WRITE_PORT).build();

        return new QSRFConfig.Builder().set_rf_pal_packet(new QSRFPALPacketBase[]{palPacketSimple})
                .set_rf_pal_protocol(new QSRFPALProtocolBase[]{palProtocolUDP}).build();
    }
}
