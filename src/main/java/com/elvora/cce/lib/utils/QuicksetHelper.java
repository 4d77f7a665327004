/*
 * Reads artist, image, integer and string values out of a Metadata tag list, and builds the
 * QSStartConfig for a session from host details, a CEC/IR config file path and an RF config with
 * one packet format and one UDP protocol. make_start_config calls make_host_info and
 * make_rf_config and puts their results into its builder. The metadata readers stand alone and
 * return null, or an empty string for artists, when given null metadata.
 */
package com.elvora.cce.lib.utils;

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

public final class QuicksetHelper
{
    /**
     * Passed by make_rf_config as the receive and transmit ports of the single UDP protocol entry.
     */
    public static final long RFPAL_UDP_READ_PORT = 12000L;
    public static final long RFPAL_UDP_WRITE_PORT = 13000L;

    public static String getArtists(Metadata metadata)
    {
        if (metadata != null)
        {
            StringBuilder sb = new StringBuilder();
            // Puts the separator before every match but the first. For example, tags Artist "A",
            // Title "T", Artist "B" give "A, B". Metadata with no Artist tag gives "".
            boolean first = true;
            for (MetadataTag tag : metadata.tag_list)
            {
                // The name comparison is exact and case-sensitive.
                if (tag.tagName().equals("Artist"))
                {
                    if(first)
                    {
                        first = false;
                    }
                    else
                    {
                        sb.append(", ");
                    }
                    sb.append(tag.value.toString());
                }
            }
            return sb.toString();
        }
        return "";
    }


    // check for Album Art or Program Art
    public static ImageInfo getImageInfo(Metadata metadata)
    {
        if (metadata != null)
        {
            // Tags are tried in the order ImageURL, ImageData, AlbumArt, ProgramArt, and the first
            // present tag with a non-null value wins.
            MetadataTag tag = metadata.getMetadata("ImageURL");
            if (tag != null)
            {
                if (tag.value != null)
                {
                    return (ImageURL)tag.value;
                }
            }
            tag = metadata.getMetadata("ImageData");
            if (tag != null)
            {
                if (tag.value != null)
                {
                    return (ImageData)tag.value;
                }
            }
            // Once an AlbumArt tag is found the search ends here. A value that is not an ImageInfo
            // gives null, and ProgramArt is not looked at.
            tag = metadata.getMetadata("AlbumArt");
            if (tag != null)
                if (tag.value instanceof ImageInfo)
                    return (ImageInfo)tag.value;
                else
                    return null;
            tag = metadata.getMetadata("ProgramArt");
            if (tag != null)
                if (tag.value instanceof ImageInfo)
                    return (ImageInfo)tag.value;
                else
                    return null;
        }
        return null;
    }

    public static Integer getIntegerProperty(Metadata metadata, String prop)
    {
        if (metadata != null && prop != null)
        {
            MetadataTag tag = metadata.getMetadata(prop);
            // Only NumberTag tags count, so a string tag with numeric text still gives null.
            if (tag instanceof NumberTag)
            {
                if (tag.value != null)
                {
                    // Goes through the value's text form. For example, a value printing as "42"
                    // gives 42, while text such as "4.5" throws NumberFormatException.
                    return Integer.valueOf(tag.value.toString());
                }
            }
        }
        return null;
    }

    public static String getProperty(Metadata metadata, String prop)
    {
        if (metadata != null && prop != null)
        {
            MetadataTag tag = metadata.getMetadata(prop);
            if (tag != null)
            {
                if (tag.value != null)
                {
                    // Any non-null value is returned in its toString form, whatever its type.
                    return tag.value.toString();
                }
            }
        }
        return null;
    }

    public static boolean isNullOrEmpty(final String s)
    {
        return ((s == null) || (s.length() == 0));
    }


    // *********************** Start Config Helpers *****************************

    static QSHostInfo make_host_info(String ip, String ip6,
                           String mac, String host)
    {
        QSHostInfo.Builder builder = new QSHostInfo.Builder();
        // The host type is always "Android". Each optional field is set only when non-empty, so
        // null and "" both leave it unset on the builder.
        builder.set_host_type("Android");
        if (!QuicksetHelper.isNullOrEmpty(host))
        {
            builder.set_host_name(host);
        }
        if (!QuicksetHelper.isNullOrEmpty(ip))
        {
            builder.set_host_ip(ip);
        }
        if (!QuicksetHelper.isNullOrEmpty(ip6))
        {
            builder.set_host_ip6(ip6);
        }
        if (!QuicksetHelper.isNullOrEmpty(mac))
        {
            builder.set_host_mac(mac);
        }
        return builder.build();
    }

    static QSRFConfig make_rf_config()
    {
        // A single simple packet configuration. make_rf_config pairs it with the single UDP
        // protocol below in one QSRFConfig.
        QSRFPALPacketBase[] packet_configs = new QSRFPALPacketBase[] {
            new QSRFPALPacketSimple.Builder()
                .set_pal_handshake_type("h")
                .set_pal_header_feature_id("h")
                .set_pal_header_remote_id("h")
                .build()
        };


       QSRFPALProtocolBase[] protocol_configs = new QSRFPALProtocolBase[] {
            new QSRFPALProtocolUDP.Builder()
                    .set_pal_rx_port(QuicksetHelper.RFPAL_UDP_READ_PORT)
                    .set_pal_tx_port(QuicksetHelper.RFPAL_UDP_WRITE_PORT)
                    .build()
        };


        return new QSRFConfig.Builder()
                .set_rf_pal_packet(packet_configs)
                .set_rf_pal_protocol(protocol_configs)
                .build();
    }

    public static QSStartConfig make_start_config(
            String sessionPath, String ip, String ip6,
            String mac, String host)
    {
        final QSStartConfig.Builder builder = new QSStartConfig.Builder();
        // The CEC/IR settings name a relative file path, which is passed on as given.
        final CECIRStartConfig cecConfig =
                new CECIRStartConfig.Builder()
                .set_config_filename("./db/cecirconfig.xml")
                .build();
        // Unknown-device discovery and history are always enabled. sessionPath is passed through
        // without a null or empty check, unlike the host fields.
        return builder.set_discover_unknowns(true)
                .set_enable_history(true)
                .set_session_path(sessionPath)
                .set_host_info(QuicksetHelper.make_host_info(ip, ip6, mac, host))
                .set_cecir_config(cecConfig)
                .set_rf_config(QuicksetHelper.make_rf_config())
                .build();
    }
}
