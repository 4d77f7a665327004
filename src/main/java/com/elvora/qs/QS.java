/*
 * Java front end to the native QS library behind QSJna. Calls go out as JSON: invoke_function
 * serializes a FunctionInvocation, runs it natively and unwraps the JSON reply into a boxed value,
 * an array or a Base type, throwing QSException when the reply carries an error. Events come back
 * two ways: after start_events, a shared native callback queues each JSON event on a single-thread
 * executor, where it is parsed and dispatched by class; qs_register_event_listener instead
 * forwards raw event strings per cookie. Native log messages are fanned out to registered
 * QSLogListeners from class load on.
 */
package com.elvora.qs;

import com.elvora.qs.datatype.Base;
import com.elvora.qs.datatype.Event;
import com.elvora.qs.datatype.FunctionInvocation;
import com.elvora.qs.datatype.FunctionInvocationResponse;
import com.elvora.qs.datatype.JSONSerializer;
import com.elvora.qs.datatype.QSException;
import com.elvora.qs.datatype.primitives.PrimitivesBase;
import com.elvora.qs.datatype.primitives.QSArray;
import com.elvora.qs.datatype.primitives.QSBoolean;
import com.elvora.qs.datatype.primitives.QSDouble;
import com.elvora.qs.datatype.primitives.QSInt;
import com.elvora.qs.datatype.primitives.QSString;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class QS {
    private final static String QS_JNI_VERSION = "1.1.2";
    // Event callback registration cookie.
    private static final String EVENT_CALLBACK_REGISTRATION_COOKIE = "QSJava";

    /**
     * Volatile because the native event callback reads it on its own thread; null means events are
     * not being dispatched.
     */
    private static volatile ExecutorService eventService = null;

    /**
     * Maps a boxed Java type to the QS wrapper used to deserialize it, e.g. Long to QSInt. Keys
     * are boxed classes, so a primitive class such as long.class finds no entry.
     */
    private static final Map<Class, Class> primitivesWrapperClassMap = new HashMap<Class, Class>();
    static {
        primitivesWrapperClassMap.put(Boolean.class, QSBoolean.class);
        primitivesWrapperClassMap.put(Long.class, QSInt.class);
        primitivesWrapperClassMap.put(String.class, QSString.class);
        primitivesWrapperClassMap.put(Double.class, QSDouble.class);
    }
    /**
     * Keyed by the class given at registration and guarded by synchronizing on the map. Dispatch
     * scans every key, so a listener under a superclass also receives its subclasses' events.
     */
    private static final Map<Class<? extends Event>, List<EventListener> > eventListenerMap = new HashMap<Class<? extends Event>, List<EventListener> >();
    /**
     * Cookie to raw-event listener; registering the same cookie again replaces the earlier
     * listener.
     */
    private static final Map<String, QSEventListener > allEventListeners = new HashMap<String, QSEventListener >();
    // JNA holds a callback only weakly: each cookie's native callback is kept here until deregistered.
    private static final Map<String, QSJna.EventCallback > allEventCallbacks = new HashMap<String, QSJna.EventCallback >();


    private static final List<QSLogListener> qsLogListeners = new ArrayList<QSLogListener>();

    public static void enableDebugLog(boolean enable)
    {
        QSJna.enableDebugLog(enable);
    }

    public static String getQSJNIVersion()
    {
        return QS_JNI_VERSION;
    }

    // Basic definitions
    private static Class getWrapperClass(Class primitiveClass) {
        return primitivesWrapperClassMap.get(primitiveClass);
    }

    /**
     * The serializer gets FunctionInvocationResponse followed by the given classes in order; for a
     * primitive array, unwrap_function_invocation_response passes QSArray and then the element's
     * wrapper class.
     */
    public static <T extends Base> T get_invocation_response(String jsonResponse, Class<T>... classes) throws QSException {
        List<Class<? extends Base>> typeHierarchy = new LinkedList<>();
        typeHierarchy.add(FunctionInvocationResponse.class);
        for (Class<T> clazz : classes) {
            typeHierarchy.add(clazz);
        }

        FunctionInvocationResponse response = JSONSerializer.from_json(jsonResponse, typeHierarchy);
        if (response.error != null)
            throw new QSException(
                    String.format("Invocation Error code: %d, Message: %s, Response: %s",
                            response.error.code, response.error.message, jsonResponse),
                    response.error, response.cookie);
        // The cast to T is unchecked, so a result of another type only fails where the caller uses
        // it.
        return (T) response.result;
    }

    public static <T> T invoke_function(FunctionInvocation invocationStructure, Class<T> returnType)
            throws QSException {
        // Unlike qs_execute, failures from the native call are not wrapped in QSException here.
        String jsonResponse = QSJna.invoke_function(invocationStructure.to_json());

        return unwrap_function_invocation_response(jsonResponse, returnType);
    }

    // Event support

    /**
     * Listener interface for events raised by QS in Java response.
     *
     */
    public interface EventListener<E extends Event> {
        /**
         * Method called when an event is raised by QS in Java.
         *
         * @param event
         */
        void onEvent(E event);
    }


    /**
     * Listener interface for events raised by QS response.
     *
     */
    public interface QSEventListener {
        /**
         * Method called when an event is raised by QS.
         *
         * @param cookie
         * @param event
         */
        void onEvent(String cookie, String event);
    }

    @SuppressWarnings("unchecked")
    private static void process_event(String jsonEvent) {
        try {
            // Runs on the eventService thread. Listeners are called while the map's lock is held,
            // so registrations from other threads wait until dispatch ends.
            Event event = JSONSerializer.from_json(jsonEvent, Event.class);
            synchronized (eventListenerMap) {
                Set<Class<? extends Event>> keys = eventListenerMap.keySet();
                for (Class<? extends Event> key : keys) {
                    // A listener registered under both a class and its superclass is called twice
                    // for the same event.
                    if (key.isAssignableFrom(event.getClass())) {
                        for (EventListener eventListener : eventListenerMap.get(key)) {
                            eventListener.onEvent(event);
                        }
                    }
                }
            }
        }
        catch (QSException e){
            // Only a parse failure is caught here. An exception from a listener ends this task, is
            // held by the executor's Future and skips the remaining listeners for this event.
            e.printStackTrace();
            System.out.println("QS.process_event: " + jsonEvent);
        }
    }

    /**
     * Register a logging listener  to be called in Java when the Smart Core logs a message.
     *
     */
    public static void register_logger(QSLogListener qsLogListener) {
        synchronized (qsLogListeners) {
            // A listener already present (by equals) is not added again, so it receives each
            // message once.
            if (!qsLogListeners.contains(qsLogListener))
                qsLogListeners.add(qsLogListener);
        }
    }

    /**
     * Deregister an event listener that was registered for raised events.
     *
     */
    public static void unregister_event_listener(EventListener eventListener) {
        synchronized (eventListenerMap) {
            Collection<List<EventListener>> c = eventListenerMap.values();
            Iterator<List<EventListener>> itr = c.iterator();
            // The listener is removed from every class's list; emptied lists stay in the map.
            while (itr.hasNext())
                itr.next().remove(eventListener);
        }
    }

    public static void set_log_level(int level) {
        QSJna.qs_set_log_level(level);
    }

    /**
     * Starts dispatching events raised by QS to the Java event listeners.
     *
     */
    public static void start_events() {
        // Does nothing when a service already exists. The executor is created before the native
        // registration, so the first callback already finds it.
        if (eventService == null) {
            eventService = Executors.newSingleThreadExecutor();
            QSJna.qs_register_event_listener(EVENT_CALLBACK_REGISTRATION_COOKIE, qsjnaEventCallback);
        }
    }

    /**
     * Stops dispatching events raised by QS and clears the logging listeners.
     *
     */
    public static void stop_events() {
        // Native delivery is cut first so no new events are submitted. shutdownNow interrupts a
        // running dispatch and discards queued events. The log listeners are cleared too, so after
        // a later start_events they must be registered again.
        QSJna.qs_deregister_event_listener(EVENT_CALLBACK_REGISTRATION_COOKIE);

        if (qsLogListeners != null) {
            synchronized (qsLogListeners) {
                qsLogListeners.clear();
            }
        }
        if (eventService != null) {
            eventService.shutdownNow();
            eventService = null;
        }
    }

    /**
     * Register an event listener to be called in Java when a specific event type is raised by QS in Java.
     *
     */
    public static <E extends Event> void register_event_listener(EventListener<E> eventListener, Class<E> eventClazz) {
        synchronized (eventListenerMap) {
            // The list is created on the first registration for a class; the same listener added
            // twice is called twice.
            List<EventListener> eventListeners = eventListenerMap.get(eventClazz);
            if (eventListeners == null) {
                eventListeners = new LinkedList<EventListener>();
                eventListenerMap.put(eventClazz, eventListeners);
            }
            eventListeners.add(eventListener);
        }
    }

    /**
     * Register an event listener to be called in Java when a specific event type is raised by QS.
     *
     */
    static public void qs_register_event_listener(String cookie, QSEventListener eventListener) {

        // The listener is stored before the native registration, so a callback arriving straight
        // away finds it.
        allEventListeners.put(cookie, eventListener);
        // Each cookie gets its own callback, which looks the listener up by the cookie the native
        // side passes; listener exceptions are printed and not passed back into native code.
        QSJna.EventCallback eventCallback = new QSJna.EventCallback() {
            @Override
            public void invoke(String cookie, String event) {

                try {
                    // get back the EventListener
                    if(allEventListeners.containsKey(cookie))
                    {
                        QSEventListener listener = allEventListeners.get(cookie);
                        listener.onEvent(cookie, event);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            } };
        QSJna.qs_register_event_listener(cookie, eventCallback);
        allEventCallbacks.put(cookie, eventCallback);
    }

    /**
     * Deregister an event listener that was registered for events raised by QS.
     *
     */
    static public void qs_deregister_event_listener(String cookie) {
        // The listener is removed first, so a callback arriving during deregistration finds no
        // entry and does nothing.
        allEventListeners.remove(cookie);
        QSJna.qs_deregister_event_listener(cookie);
        allEventCallbacks.remove(cookie);
    }

    //----------
    // Define SmartCore API accesses
    //----------

    private static final QSLogListener qsjnaLogListener = new QSLogListener() {
        public void invoke(int level, String message) {
            try {
                if (qsLogListeners != null) {
                    synchronized (qsLogListeners) {
                        for (QSLogListener qsLogListener : qsLogListeners)
                            qsLogListener.invoke(level, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private static final QSJna.EventCallback qsjnaEventCallback = new QSJna.EventCallback() {
        public void invoke(String cookie, final String event) {
            // Copied to a local so that a stop_events between the null check and submit cannot
            // cause a NullPointerException.
            ExecutorService service = QS.eventService;
            if (service != null) {
                try {
                    service.submit(new Runnable() {
                        public void run() {
                            process_event(event);
                        }
                    });
                } catch (RejectedExecutionException e) {
                    // stop_events shut the service down meanwhile: the event is dropped.
                }
            }
        }
    };

    /**
     * Returns the raw JSON reply; any exception is printed and rethrown as QSException carrying
     * its message.
     */
    public static String qs_execute(String invoke_json_string) throws QSException {
        try {
            return QSJna.invoke_function(invoke_json_string);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new QSException("Invoke Function Exception: " + e.getMessage());
        }
    }

    public static String qs_get_info_version() throws QSException {
        try {
            return QSJna.getQSInfoVersion();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new QSException("Invoke Function Exception: " + e.getMessage());
        }
    }

    static
    {
        // Static initializers run in source order, so both callback fields above are already set.
        // Each gets a named daemon callback thread. The log listener is registered with native
        // code at class load, while the event callback is registered only by start_events.
        QSJna.setCallbackSingleThreadedMode(qsjnaLogListener, "QSJnaLog");
        QSJna.qs_register_logger(qsjnaLogListener);
        QSJna.setCallbackSingleThreadedMode(qsjnaEventCallback, "QSJnaEvent");
    }


    public static String qs_get_version() throws QSException {
        try {
            return QSJna.getQSVersion();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new QSException("Invoke Function Exception: " + e.getMessage());
        }
    }

    public static <T> T unwrap_function_invocation_response(String jsonResponse, Class<T> returnType)
            throws QSException {

        // For a boxed element type such as Long in Long[], the reply is read as a QSArray of its
        // wrapper QSInt and unwrapped into a Long[]. A Base element type yields the array of
        // deserialized objects directly. Any other element type is rejected.
        if (returnType.isArray()) {
            Class elemType = returnType.getComponentType();
            Class wrapperClass = getWrapperClass(elemType);
            if (wrapperClass != null) {
                QSArray<PrimitivesBase<T>> response =
                        (QSArray<PrimitivesBase<T>>) get_invocation_response(jsonResponse,
                                QSArray.class, wrapperClass);
                return (T) unwrap_primitives_array(response, elemType);
            }
            if (Base.class.isAssignableFrom(elemType)) {
                QSArray<?> response = (QSArray<?>) get_invocation_response(jsonResponse,
                        QSArray.class, elemType);
                return (T) response.v;
            }
            throw new QSException("unsupported unwrapped array element type " + elemType.toGenericString());

        }
        else {
            // For a single value, String maps to QSString and its v is returned; a Base subclass
            // is deserialized as itself.
            Class wrapperClass = getWrapperClass(returnType);
            if (wrapperClass != null) {
                PrimitivesBase<T> response =
                        (PrimitivesBase<T>) get_invocation_response(jsonResponse, wrapperClass);
                return response.v;
            }
            if (Base.class.isAssignableFrom(returnType))
                return (T) get_invocation_response(jsonResponse, returnType.asSubclass(Base.class));
        }
        // Reached for non-array types that are neither mapped nor Base, such as long.class or
        // Integer.
        throw new QSException("unsupported return type " + returnType);
    }

    private static <T> T[] unwrap_primitives_array(QSArray<? extends PrimitivesBase<T>> wrappedArray, Class<T> elemType) {
        @SuppressWarnings("unchecked")
        T[] unwrappedArray = (T[])Array.newInstance(elemType, wrappedArray.v.length);
        for (int i = 0; i < wrappedArray.v.length; i++)
            unwrappedArray[i] = wrappedArray.v[i].v;
        return unwrappedArray;
    }
}
