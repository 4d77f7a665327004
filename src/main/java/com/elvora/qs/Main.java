/*
 * Runs the QS library end to end from the command line. It installs a console logger and six typed
 * event listeners, then calls library functions by name through FunctionInvocation objects, each
 * answered by QS.invoke_function converting the result to the class passed in. The order is
 * qs_init, start_events, qs_start with a config built from the chosen network interface, a listing
 * of all functions, enabling status events and discovery, a ten-minute wait, then a walk over
 * every listed device's services and commands. Discovery is then deactivated and qs_stop called,
 * while the finally block stops events and calls qs_shutdown even when an exception cut the run
 * short.
 */
package com.elvora.qs;

import com.elvora.qs.datatype.Event;
import com.elvora.qs.datatype.FunctionDescriptor;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.ParamDescriptor;
import com.elvora.qs.datatype.QSException;
import com.elvora.qs.datatype.analytics.AnalyticsEventBase;
import com.elvora.qs.datatype.analytics.DeviceStatusUpdate;
import com.elvora.qs.datatype.primitives.QSHash;
import com.elvora.qs.datatype.qse.CECIRStartConfig;
import com.elvora.qs.datatype.qse.Command;
import com.elvora.qs.datatype.qse.CommandParam;
import com.elvora.qs.datatype.qse.QSDevice;
import com.elvora.qs.datatype.qse.QSDeviceSetupBase;
import com.elvora.qs.datatype.qse.QSHostInfo;
import com.elvora.qs.datatype.qse.QSRFConfig;
import com.elvora.qs.datatype.qse.QSRFPALPacketBase;
import com.elvora.qs.datatype.qse.QSRFPALPacketSimple;
import com.elvora.qs.datatype.qse.QSRFPALProtocolBase;
import com.elvora.qs.datatype.qse.QSRFPALProtocolUDP;
import com.elvora.qs.datatype.qse.QSStartConfig;
import com.elvora.qs.datatype.qse.events.DeviceAddedEvent;
import com.elvora.qs.datatype.qse.events.DeviceRemovedEvent;
import com.elvora.qs.datatype.qse.events.DeviceStatusEvent;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;


public class Main
{
    /**
     * The first argument names the interface, defaulting to eth0; it must equal a NetworkInterface
     * display name, otherwise make_host_info finds no match and the start config gets null host
     * info.
     */
    public static void main (String [] args)
    {
        String ifname = "eth0";
        if (args.length > 0)
            ifname = args [0];

        System.out.println ("running on interface " + ifname);

        QSLogListener qsll = new QSLogListener ()
        {
            @Override
            public void invoke (int level, String message)
            {
                // Default label for any level matching none of the four constants below, so an
                // unknown level still prints, e.g. "(UNKNOWN): message".
                String level_string = "(UNKNOWN): ";

                switch (level)
                {
                    case QSLogListener.DEBUG:
                        level_string = "(DEBUG): ";
                        break;

                    case QSLogListener.INFO:
                        level_string = "(INFO): ";
                        break;

                    case QSLogListener.WARNING:
                        level_string = "(WARNING): ";
                        break;

                    case QSLogListener.ERROR:
                        level_string = "(ERROR): ";
                        break;
                }

                // print followed by println keeps the label and the message on one console line.
                System.out.print (level_string);
                System.out.println (message);
            }

        };

        // The typed listeners below only print what they receive; each is bound to its event class
        // when registered further down.
        QS.EventListener <DeviceAddedEvent> dael = new QS.EventListener <DeviceAddedEvent> ()
        {
            @Override
            public void onEvent (DeviceAddedEvent event)
            {
                System.out.println ("RECEIVED DEVICE ADDED " + event);
            }
        };

        QS.EventListener <DeviceRemovedEvent> drel = new QS.EventListener <DeviceRemovedEvent> ()
        {
            @Override
            public void onEvent (DeviceRemovedEvent event)
            {
                System.out.println ("RECEIVED DEVICE REMOVED " + event);
            }
        };

        // Registered for the base Event class, so it sees events of that type independently of the
        // more specific listeners.
        QS.EventListener <Event> el = new QS.EventListener <Event> ()
        {
            @Override
            public void onEvent (Event event)
            {
                System.out.println ("RECEIVED EVENT " + event);
            }
        };

        QS.EventListener <AnalyticsEventBase> al = new QS.EventListener <AnalyticsEventBase> ()
        {
            @Override
            public void onEvent (AnalyticsEventBase event)
            {
                System.out.println ("RECEIVED ANALYTICS EVENT " + event);
            }
        };

        // to_json can throw QSException; it is caught and printed here so the handler still
        // returns normally.
        QS.EventListener <DeviceStatusUpdate> dsul = new QS.EventListener <DeviceStatusUpdate> ()
        {
            @Override
            public void onEvent (DeviceStatusUpdate event)
            {
                try
                {
                    System.out.println ("RECEIVED ANALYTICS DEVICE STATUS " + event.to_json ());
                }
                catch (QSException e)
                {
                    e.printStackTrace ();
                }
            }
        };

        QS.EventListener <DeviceStatusEvent> dsel = new QS.EventListener <DeviceStatusEvent> ()
        {
            @Override
            public void onEvent (DeviceStatusEvent event)
            {
                try
                {
                    System.out.println ("RECEIVED DEVICE STATUS EVENT " + event.to_json ());
                }
                catch (QSException e)
                {
                    e.printStackTrace ();
                }
            }
        };

        try
        {
            // Logger and level are set before anything else so that output from the registration
            // and init calls can reach the console at DEBUG detail.
            QS.register_logger (qsll);
            QS.set_log_level (QSLogListener.DEBUG);

            // All six listeners are registered before qs_init and before events are started.
            QS.register_event_listener (dsul, DeviceStatusUpdate.class);
            QS.register_event_listener (dsel, DeviceStatusEvent.class);
            QS.register_event_listener (dael, DeviceAddedEvent.class);
            QS.register_event_listener (drel, DeviceRemovedEvent.class);
            QS.register_event_listener (el, Event.class);
            QS.register_event_listener (al, AnalyticsEventBase.class);

            // Passed as the ruby_path parameter; the path is relative, so it resolves against the
            // process working directory.
            String [] ruby_paths = new String[] {"../ipcontrol/ruby/"};

            // qs_init takes the database directory, a user id and the ruby search paths, and its
            // reply is read as a Boolean.
            FunctionInvocation fi = FunctionInvocation.builder()
                    .set_function ("qs_init")
                    .add_param ("db_path", "./db")
                    .add_param ("user_id", "jnitest")
                    .add_param ("ruby_path", ruby_paths)
                    .build ();

            Boolean init_result = QS.invoke_function (fi, Boolean.class);
            System.out.println ("init response is " + init_result);

            // Events are started after init and before qs_start, so the registered listeners are
            // active while the library starts.
            QS.start_events ();

            // make_start_config enumerates network interfaces and can throw SocketException, which
            // the catch below handles.
            QSStartConfig qssc = make_start_config ("./db", ifname);

            fi = FunctionInvocation.builder()
                    .set_function ("qs_start")
                    .add_param ("config", qssc)
                    .build ();

            Boolean start_result = QS.invoke_function (fi, Boolean.class);
            System.out.println ("start response is " + start_result);

            fi = FunctionInvocation.builder()
                    .set_function ("qs_get_all_functions")
                    .build ();

            // Each descriptor carries the function name, its return spec and parameter
            // descriptors, printed one parameter per line.
            FunctionDescriptor [] fd = QS.invoke_function (fi, FunctionDescriptor [].class);

            for (FunctionDescriptor f : fd)
            {
                System.out.println ("function " + f.name + " returns " + f.return_spec);

                for (ParamDescriptor p : f.params)
                {
                    System.out.println ("   param: " + p.name + " type: " + p.data_type + " required: " + p.required);
                }
            }

            // Enables periodic device status events; the interval goes in as a long value of
            // 30000.
            fi = FunctionInvocation.builder()
                    .set_function ("qs_device_status_events")
                    .add_param ("enable", new Boolean (true))
                    .add_param ("interval", 30000L)
                    .build ();

            Boolean ret = QS.invoke_function (fi, Boolean.class);
            System.out.println ("status events enable response is "  + ret);

            // The same array is passed again to qs_deactivate_discovery_method at the end, so the
            // activated and deactivated method lists always match.
            String [] methods = new String [] {"SSDP", "UPnP", "mDNS", "Demo"};
            fi = FunctionInvocation.builder()
                .set_function ("qs_activate_discovery_method")
                .add_param ("method_names", methods)
                .build ();

            ret = QS.invoke_function (fi, Boolean.class);
            System.out.println ("discovery activation response is " + ret);

            // Blocks for 600 seconds, ten minutes, while discovery runs and the listeners print
            // incoming events; an interrupt jumps to the InterruptedException handler and the
            // finally block.
            TimeUnit.SECONDS.sleep (600);
            System.out.println ("SLEEP IS OVER");

            fi = FunctionInvocation.builder()
                    .set_function ("qs_device_list")
                    .build ();
            // qs_device_list returns the devices known at this point, after the discovery wait.
            QSDevice [] devices = QS.invoke_function (fi, QSDevice [].class);

            System.out.println ("got devices " + devices);

            for (QSDevice d : devices)
            {
                System.out.println ("got device id " + d.id + " model " + d.model + " brand " + d.brand);

                // setup_info, each entry and each entry's instruction array are null-checked in
                // turn, since any level may be missing.
                if (d.setup_info != null)
                {
                    for (QSDeviceSetupBase setup : d.setup_info)
                        if (setup != null && setup.instruction != null)
                        {
                            for (String ins: setup.instruction)
                                System.out.println ("DEVICE HAS SETUP INSTRUCTION " + ins);
                        }
                }

                // For each device the services are fetched first, then the commands of each
                // service, giving one library call per device plus one per service.
                FunctionInvocation svc = FunctionInvocation.builder()
                        .set_function ("qs_device_services")
                        .add_param ("device_id", d.id)
                        .build ();
                String [] services = QS.invoke_function (svc, String [].class);

                for (String service : services)
                {
                    System.out.println ("     Service " + service);

                    FunctionInvocation cmd = FunctionInvocation.builder()
                            .set_function ("qs_device_commands")
                            .add_param ("device_id", d.id)
                            .add_param ("service_name", service)
                            .build ();
                    Command [] cmds = QS.invoke_function (cmd, Command [].class);

                    for (Command c : cmds)
                    {
                        System.out.println ("          command " + c.function);
                        // Input and output parameter arrays may be null for a command, so each is
                        // checked before its loop.
                        if (c.input_params != null)
                        {
                            for (CommandParam p : c.input_params)
                                System.out.println ("               input param " + p.name + " type " +  p.type);
                        }

                        if (c.output_params != null)
                        {
                            for (CommandParam p : c.output_params)
                                System.out.println ("               output param " + p.name + " type " + p.type);
                        }

                        // Only two command names are executed, and only when the command reports
                        // enabled; every other command is just listed. The action is itself a
                        // FunctionInvocation naming the command with no parameters, nested inside
                        // a qs_device_execute call that adds the device id.
                        if ("infobase_get_mediainfo".equals (c.function) && c.enabled)
                        {
                            // Reassigning cmd is harmless here because cmds was already fetched
                            // with it; the loop runs over that array.
                            cmd = FunctionInvocation.builder()
                                .set_function (c.function)
                                .build ();

                            fi = FunctionInvocation.builder()
                                .set_function ("qs_device_execute")
                                .add_param ("device_id", d.id)
                                .add_param ("action", cmd)
                                .build ();

                            System.out.println ("ABOUT TO GET MEDIA INFO FOR " + d.brand + " " + d.model);
                            // The reply is read as a QSHash and printed as JSON.
                            QSHash hash = QS.invoke_function (fi, QSHash.class);
                            System.out.println ("got media info for " + d.brand + " " + d.model + " " + hash.to_json ());
                        }
                        else if ("infohelper_get_status".equals (c.function) && c.enabled)
                        {
                            // Same nesting as the media info branch above, for the status command.
                            cmd = FunctionInvocation.builder()
                                .set_function (c.function)
                                .build ();

                            fi = FunctionInvocation.builder()
                                .set_function ("qs_device_execute")
                                .add_param ("device_id", d.id)
                                .add_param ("action", cmd)
                                .build ();

                            System.out.println ("ABOUT TO GET STATUS FOR " + d.brand + " " + d.model);
                            QSHash hash = QS.invoke_function (fi, QSHash.class);
                            System.out.println ("got status for " + d.brand + " " + d.model + " " + hash.to_json ());
                        }
                    }
                }
            }

            // Discovery is turned off before qs_stop, in the reverse order of how it was turned
            // on.
            fi = FunctionInvocation.builder()
                .set_function ("qs_deactivate_discovery_method")
                .add_param ("method_names", methods)
                .build ();

            ret = QS.invoke_function (fi, Boolean.class);
            System.out.println ("discovery deactivation response is " + ret);

            // Only the base Event listener is removed; the other five stay registered through stop
            // and shutdown.
            QS.unregister_event_listener (el);

            fi = FunctionInvocation.builder()
                    .set_function ("qs_stop")
                    .build ();

            ret = QS.invoke_function (fi, Boolean.class);
            System.out.println ("stop invocation response is "  + ret);
        }
        catch (QSException e)
        {
            e.printStackTrace ();
        }
        catch (SocketException e)
        {
            e.printStackTrace ();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace ();
        }
        finally
        {
            // Runs whether the try block finished or failed: events are stopped first, then
            // qs_shutdown is invoked.
            QS.stop_events ();

            FunctionInvocation fi = FunctionInvocation.builder()
                    .set_function ("qs_shutdown")
                    .build ();
            Boolean ret;

            // Shutdown has its own try because a QSException here would otherwise escape main from
            // inside finally; on failure ret is set to null and printed as "null".
            try
            {
                ret = QS.invoke_function (fi, Boolean.class);
            }
            catch (QSException e)
            {
                e.printStackTrace ();
                ret = null;
            }

            System.out.println ("shutdown invocation response is "  + ret);
        }
    }

    /**
     * Builds host info for the first interface whose display name equals interface_name, or
     * returns null if none does. Host name and type are fixed strings; IP, IPv6 and MAC come from
     * the matched interface.
     */
    static QSHostInfo make_host_info (String interface_name) throws SocketException
    {
        QSHostInfo.Builder qshi = new QSHostInfo.Builder()
                .set_host_name ("linux")
                .set_host_type ("linux");

        for (NetworkInterface intf : Collections.list (NetworkInterface.getNetworkInterfaces ()))
        {
            if (intf.getDisplayName ().equals (interface_name))
            {
                // set_host_ip is called for each IPv4 address and set_host_ip6 for each IPv6
                // address the interface reports.
                for (InetAddress addr : Collections.list (intf.getInetAddresses ()))
                {
                    if (addr instanceof Inet4Address)
                        qshi.set_host_ip (addr.getHostAddress ());
                    else if (addr instanceof Inet6Address)
                        qshi.set_host_ip6 (addr.getHostAddress ());
                }

                byte [] mac = intf.getHardwareAddress ();
                // interfaces such as loopback have no hardware address
                if (mac != null && mac.length >= 6)
                {
                    // Only the first six bytes are formatted, as lowercase two-digit hex joined by
                    // colons; a byte of -1 prints as "ff" because Formatter treats a negative byte
                    // as unsigned for %x.
                    String mac_str = String.format ("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                    qshi.set_host_mac (mac_str);
                }

                return qshi.build ();
            }
        }

        // Reached when no interface display name matched, e.g. an argument naming an interface
        // that is not present.
        return null;
    }

    /**
     * Builds an RF config holding one simple PAL packet and one UDP PAL protocol with receive port
     * 12000 and transmit port 13000, each wrapped in a single-element array.
     */
    static QSRFConfig make_rf_config ()
    {
        QSRFPALPacketBase pkt[] = new QSRFPALPacketBase [] {
                new QSRFPALPacketSimple.Builder ()
                    .set_pal_handshake_type ("h")
                    .set_pal_header_feature_id ("h")
                    .set_pal_header_remote_id ("h")
                    .build ()
        };

        QSRFPALProtocolBase pal [] = new QSRFPALProtocolBase [] {
                new QSRFPALProtocolUDP.Builder ()
                    .set_pal_rx_port (12000L)
                    .set_pal_tx_port (13000L)
                    .build ()
        };

        QSRFConfig.Builder b = new QSRFConfig.Builder ()
                .set_rf_pal_packet (pkt)
                .set_rf_pal_protocol (pal);

        return b.build ();
    }

    /**
     * Builds the qs_start config: db_path becomes the session path, while the CEC/IR config file
     * is always ./db/cecirconfig.xml whatever db_path is. Host info comes from make_host_info and
     * may be null when the interface is not found.
     */
    static QSStartConfig make_start_config (String db_path, String ifname) throws SocketException
    {
        QSStartConfig.Builder b = new QSStartConfig.Builder ();

        CECIRStartConfig ircfg = new CECIRStartConfig.Builder ()
            .set_config_filename ("./db/cecirconfig.xml")
            .build ();

        // All settings go through one builder chain, and build is called only after every setter
        // has run.
        b.set_discover_unknowns (true)
         .set_discover_unknowns (true)
         .set_enable_history (true)
         .set_session_path (db_path)
         .set_host_info (make_host_info (ifname))
         .set_cecir_config (ircfg)
         .set_rf_config (make_rf_config ());

        return b.build ();
    }
}
