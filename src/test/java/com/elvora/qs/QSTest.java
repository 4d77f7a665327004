/*
 * Calls the QS engine through its JNA binding with FunctionInvocation objects made of a function
 * name and parameters, and decodes each answer into the Java type asked for. The tests follow the
 * engine's order of calls: qs_init with the db folder and a user id, then qs_start with a session
 * path, then SSDP activation, after which device-added events reach registered listeners. Each
 * test ends with qs_shutdown in a finally block, so the next test starts from an engine that is
 * not initialised. Error answers arrive as QSException.
 */
package com.elvora.qs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.QSException;
import com.elvora.qs.datatype.mediainfo.Metadata;
import com.elvora.qs.datatype.primitives.QSHash;
import com.elvora.qs.datatype.primitives.QSString;
import com.elvora.qs.datatype.qse.QSDevice;
import com.elvora.qs.datatype.qse.QSStartConfig;
import com.elvora.qs.datatype.qse.events.DeviceAddedEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** QS through JNA against the engine stand-in, with the two devices of db/qse_devices.json. */
public class QSTest {
    /**
     * Starts a builder for the named engine function; callers add parameters and then build it.
     */
    private static FunctionInvocation.Builder fn(String name) {
        return FunctionInvocation.builder().set_function(name);
    }

    @Test
    public void initStartDiscoverListExecuteStop() throws Exception {
        List<String> added = new CopyOnWriteArrayList<>();
        CountDownLatch both = new CountDownLatch(2);
        // Records each added device's id in arrival order and counts the latch down once for each.
        QS.EventListener<DeviceAddedEvent> listener = e -> { added.add(e.device.id); both.countDown(); };
        // Registered before events start and before discovery runs, so both device events of this
        // run reach it.
        QS.register_event_listener(listener, DeviceAddedEvent.class);
        try {
            assertTrue(QS.invoke_function(fn("qs_init").add_param("db_path", "db").add_param("user_id", "test").build(), Boolean.class));
            QS.start_events();
            QSStartConfig config = new QSStartConfig.Builder().set_session_path("db").build();
            assertTrue(QS.invoke_function(fn("qs_start").add_param("config", config).build(), Boolean.class));
            assertTrue(QS.invoke_function(fn("qs_activate_discovery_method").add_param("method_names", new String[] {"SSDP"}).build(), Boolean.class));

            // Waits up to 10 s for both device-added events.
            assertTrue(both.await(10, TimeUnit.SECONDS));
            QSDevice[] devices = QS.invoke_function(fn("qs_device_list").build(), QSDevice[].class);
            assertEquals(2, devices.length);
            // The device list comes back in the order in which the events arrived.
            assertEquals(List.of(devices[0].id, devices[1].id), added);
            assertArrayEquals(new String[] {"media", "status", "power"},
                    QS.invoke_function(fn("qs_device_services").add_param("device_id", devices[0].id).build(), String[].class));

            FunctionInvocation action = fn("infohelper_get_status").build();
            // qs_device_execute takes a nested FunctionInvocation as its action and answers a hash
            // whose power entry is a QSString.
            QSHash<?> status = QS.invoke_function(fn("qs_device_execute").add_param("device_id", devices[0].id).add_param("action", action).build(), QSHash.class);
            assertEquals("on", ((QSString) status.v.get("power")).v);

            assertTrue(QS.invoke_function(fn("qs_stop").build(), Boolean.class));
        } finally {
            QS.unregister_event_listener(listener);
            QS.stop_events();
            QS.invoke_function(fn("qs_shutdown").build(), Boolean.class);
        }
    }

    @Test
    public void cookieListenerHearsEventsAfterGarbageCollection() throws Exception {
        CountDownLatch both = new CountDownLatch(2);
        // A listener registered under a cookie string. The lambda has no other reference in the
        // test, so the collection below checks that it still receives events.
        QS.qs_register_event_listener("QSTest", (cookie, event) -> both.countDown());
        try {
            // Requests a collection and pauses, giving an unreferenced listener the chance to be
            // collected before any event arrives.
            System.gc();
            Thread.sleep(500);
            assertTrue(QS.invoke_function(fn("qs_init").add_param("db_path", "db").add_param("user_id", "test").build(), Boolean.class));
            assertTrue(QS.invoke_function(fn("qs_activate_discovery_method").add_param("method_names", new String[] {"SSDP"}).build(), Boolean.class));
            assertTrue(both.await(10, TimeUnit.SECONDS));
        } finally {
            QS.qs_deregister_event_listener("QSTest");
            QS.invoke_function(fn("qs_shutdown").build(), Boolean.class);
        }
    }

    @Test
    public void metadataWithArtistInfoTagReads() throws Exception {
        // A FunctionInvocationResponse whose result is a Movie with two tags; the ArtistInfo tag
        // has name and role fields instead of value.
        String json = "{\"$type\":\"QS::FunctionInvocationResponse\",\"result\":{\"$type\":\"QS::MediaInfo::Movie\",\"tag_list\":["
                + "{\"$type\":\"QS::MediaInfo::Title\",\"value\":\"Night Train\"},"
                + "{\"$type\":\"QS::MediaInfo::ArtistInfo\",\"name\":\"Ann Lee\",\"role\":\"director\"}]}}";
        Metadata movie = QS.unwrap_function_invocation_response(json, Metadata.class);
        assertEquals("Night Train", movie.getMetadata("Title").value);
        // A tag without a value field is still kept, and serialises its own fields.
        assertTrue(movie.getMetadata("ArtistInfo").to_json().contains("\"role\":\"director\""));
    }

    @Test
    public void errorResponseThrowsQSException() {
        try {
            QS.invoke_function(fn("qs_device_services").add_param("device_id", "no-such-device").build(), String[].class);
            fail();
        } catch (QSException e) {
            // The error code is a Long, and the message includes the engine's text naming the
            // unknown device.
            assertEquals(Long.valueOf(2), e.getQSError().code);
            assertTrue(e.getMessage(), e.getMessage().contains("unknown device no-such-device"));
        }
    }
}
