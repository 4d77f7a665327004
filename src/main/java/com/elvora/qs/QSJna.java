/*
 * Binds the native QS library through JNA direct mapping. The static initializer registers every
 * native method of this class against QSPlatformDep.LIBQSE, and a failed registration is only
 * printed. The string helpers call a native function that returns a buffer, copy its C string into
 * a Java String and then hand the buffer back through qs_release_buffer.
 */
package com.elvora.qs;

import com.sun.jna.Callback;
import com.sun.jna.CallbackThreadInitializer;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Interface wrapper to native binary code.
 * 
 *
 */
class QSJna {
    /**
     * Event listener native callback.
     */
    public interface EventCallback extends Callback {
        /**
         * Callback invoked by native code
         * 
         * @param cookie provided at registration time
         * @param event corresponding json event
         */
        void invoke(String cookie, String event);
    }

    static {
        try {
            // Referencing QSPlatformDep.LIBQSE initializes that class, which loads the libraries
            // first.
            Native.register(QSJna.class, QSPlatformDep.LIBQSE);
        } catch (UnsatisfiedLinkError e) {
            System.err.println("unable to register libqse " + e);
        }
    }

    static void setCallbackSingleThreadedMode(Callback cb, String name) {
        // Daemon threads do not keep the process alive; with detach false the native thread stays
        // attached to the JVM between callbacks instead of reattaching on each one.
        Native.setCallbackThreadInitializer(cb, new CallbackThreadInitializer(
                true /* daemon */, false /* detach */, name));

    }

    private static boolean _enableDebugLog = false;

    static void enableDebugLog(boolean enable)
    {
        _enableDebugLog = enable;
    }

    public static String getQSInfoVersion()
    {
        Pointer p = qs_get_info_version();
        // The string is copied before the buffer is released; reading it after release would touch
        // freed memory.
        String result = p.getString(0);
        qs_release_buffer(p);
        return result;

    }
    public static String getQSVersion()
    {
        Pointer p = qs_get_version();
        String result = p.getString(0);
        qs_release_buffer(p);
        return result;
    }

    public static String invoke_function(String invoke_json_string)
    {
        Pointer p = qs_execute(invoke_json_string);
        String result = p.getString(0);
        if (_enableDebugLog && result != null)
            System.out.println("--- QS4: " + result);
        qs_release_buffer(p);
        return result;
    }


    public static native void qs_release_buffer(Pointer buffer);

    public static native void qs_set_log_level(int level);

    public static native void qs_register_logger(QSLogListener qsLogListener);

    public static native Pointer qs_get_info_version();

    public static native Pointer qs_get_version();

    public static native Pointer qs_execute(String invoke_json_string);

    public static native void qs_register_event_listener(String cookie, EventCallback eventCallback);

    public static native void qs_deregister_event_listener(String cookie);
}
