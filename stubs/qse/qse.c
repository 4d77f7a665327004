/*
 * Stand-in for libqse, the native QS engine (the maker's binary, a whole device-control engine
 * that cannot be had). It exports the eight functions com.elvora.qs.QSJna binds through JNA and
 * answers the FunctionInvocation JSON the Java side sends (com.elvora.qs.Main and
 * com.elvora.cce.lib) with FunctionInvocationResponse JSON: a "result" carrying the $type the
 * caller reads, or an "error" (code, message) for a function or device it does not know.
 * Its devices are the entries of qse_devices.json in the db_path given to qs_init (no file, no
 * devices): an array of {"device": QSDevice, "services": {name: [Command, ...]},
 * "execute": {command function: QSHash}}. After qs_activate_discovery_method a thread of its own
 * raises each device once as a DeviceAddedEvent through the registered event callbacks; from
 * then on it is in qs_device_list. qs_deactivate_discovery_method and qs_stop end discovery; after
 * qs_stop the next session discovers them again.
 * Log lines at or above the set level go to the registered logger.
 */
#define _GNU_SOURCE
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define VERSION "1.0.0-standin"
#define QS "QS::Primitives::"

typedef void (*log_cb)(int level, const char *line);
typedef void (*event_cb)(const char *cookie, const char *event);

static log_cb logger;
static int log_level = 1;
static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static struct { char *cookie; event_cb cb; } listeners[16];
static int n_listeners;

static char *db;                                       /* qse_devices.json as read */
static struct dev { const char *entry, *device; char *id; int found; } devs[64];
static int n_devs;
static pthread_t discovery;
static volatile int discovering;
static int discovery_running;
static __thread char err[256];                         /* message of the last error */

static void qlog(int level, const char *fmt, ...)
{
    char line[512];
    va_list ap;
    if (!logger || level < log_level)
        return;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    logger(level, line);
}

/* --- a minimal JSON reader: values are read in place, as pointers into the text --- */

static const char *ws(const char *p)
{
    while (p && (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t'))
        p++;
    return p;
}

/* End of the value at p, or NULL if it is malformed. */
static const char *skip(const char *p)
{
    int depth = 0;
    if (!(p = ws(p)))
        return NULL;
    if (*p == '"') {
        for (p++; *p && *p != '"'; p++)
            if (*p == '\\' && p[1])
                p++;
        return *p ? p + 1 : NULL;
    }
    if (*p != '{' && *p != '[') {
        while (*p && !strchr(",:}] \t\r\n", *p))
            p++;
        return p;
    }
    do {
        if (*p == '"') {
            if (!(p = skip(p)))
                return NULL;
            continue;
        }
        if (*p == '{' || *p == '[')
            depth++;
        else if (*p == '}' || *p == ']')
            depth--;
        else if (!*p)
            return NULL;
        p++;
    } while (depth);
    return p;
}

static int span(const char *v) { return v ? (int)(skip(v) - v) : 0; }

/* The i-th element of the array or object at p (an object member's quoted name in *key). */
static const char *nth(const char *p, int i, const char **key)
{
    char close;
    if (!(p = ws(p)) || (*p != '[' && *p != '{'))
        return NULL;
    close = *p == '[' ? ']' : '}';
    for (p = ws(p + 1); p && *p && *p != close; i--) {
        if (close == '}') {
            if (key)
                *key = p;
            if (!(p = ws(skip(p))) || *p != ':')
                return NULL;
            p = ws(p + 1);
        }
        if (!i)
            return p;
        if (!(p = ws(skip(p))))
            return NULL;
        if (*p == ',')
            p = ws(p + 1);
    }
    return NULL;
}

static const char *member(const char *obj, const char *name)
{
    const char *k = NULL, *v;
    size_t n = strlen(name);
    for (int i = 0; (v = nth(obj, i, &k)) && k; i++)
        if (!strncmp(k + 1, name, n) && k[n + 1] == '"')
            return v;
    return NULL;
}

/* A copy of the string at v, escapes kept; NULL if v is no string. */
static char *str(const char *v)
{
    if (!(v = ws(v)) || *v != '"')
        return NULL;
    return strndup(v + 1, span(v) - 2);
}

/* The value of a FunctionInvocation's parameter (the "v" of a primitive). */
static const char *param(const char *inv, const char *name)
{
    return member(member(member(inv, "params"), name), "v");
}

/* --- events and discovery --- */

static void raise_event(const char *event)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_listeners; i++)
        listeners[i].cb(listeners[i].cookie, event);
    pthread_mutex_unlock(&lock);
}

static void *discover(void *arg)
{
    struct timeval tv;
    char *event;
    for (int i = 0; i < n_devs && discovering; i++) {
        pthread_mutex_lock(&lock);
        int is_new = devs[i].device && !devs[i].found;
        devs[i].found = 1;
        pthread_mutex_unlock(&lock);
        if (!is_new)
            continue;
        qlog(1, "discovered device %s", devs[i].id);
        gettimeofday(&tv, NULL);
        if (asprintf(&event, "{\"$type\":\"QS::QSE::DeviceAddedEvent\",\"timestamp_utc\":%lld,\"device\":%.*s}",
                     tv.tv_sec * 1000LL + tv.tv_usec / 1000, span(devs[i].device), devs[i].device) < 0)
            break;
        raise_event(event);
        free(event);
    }
    return arg;
}

static void stop_discovery(void)
{
    if (discovery_running) {
        discovering = 0;
        pthread_join(discovery, NULL);
        discovery_running = 0;
        qlog(1, "discovery stopped");
    }
}

static void forget_devices(void)
{
    stop_discovery();
    for (int i = 0; i < n_devs; i++)
        free(devs[i].id);
    n_devs = 0;
    free(db);
    db = NULL;
}

/* The discovered device named by the device_id parameter, or NULL with err set. */
static struct dev *device_of(const char *inv)
{
    char *id = str(param(inv, "device_id"));
    struct dev *d = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; id && i < n_devs && !d; i++)
        if (devs[i].found && devs[i].id && !strcmp(devs[i].id, id))
            d = &devs[i];
    pthread_mutex_unlock(&lock);
    if (!d)
        snprintf(err, sizeof err, "unknown device %s", id ? id : "(none)");
    free(id);
    return d;
}

/* --- the functions: each writes its result to out, or returns an error message --- */

#define TRUE_ "{\"$type\":\"" QS "QSBoolean\",\"v\":true}"

static const char *qs_init(const char *inv, FILE *out)
{
    char *path = str(param(inv, "db_path")), *file = NULL;
    FILE *f;
    long size;
    forget_devices();
    if (path && asprintf(&file, "%s/qse_devices.json", path) > 0 && (f = fopen(file, "r"))) {
        fseek(f, 0, SEEK_END);
        size = ftell(f);
        rewind(f);
        db = calloc(1, size + 1);
        if (fread(db, 1, size, f) != (size_t)size)
            db[0] = 0;
        fclose(f);
    }
    for (const char *e; n_devs < 64 && (e = nth(db, n_devs, NULL)); n_devs++) {
        devs[n_devs] = (struct dev){ e, member(e, "device"), str(member(member(e, "device"), "id")), 0 };
    }
    qlog(1, "qs_init: %d devices in %s", n_devs, file ? file : "(no db_path)");
    free(path);
    free(file);
    fputs(TRUE_, out);
    return NULL;
}

static const char *qs_true(const char *inv, FILE *out)
{
    fputs(TRUE_, out);
    return NULL;
}

static const char *qs_deactivate(const char *inv, FILE *out)
{
    stop_discovery();
    return qs_true(inv, out);
}

static const char *qs_stop(const char *inv, FILE *out)
{
    stop_discovery();
    /* The session ends: the next one discovers the devices again. */
    for (int i = 0; i < n_devs; i++)
        devs[i].found = 0;
    return qs_true(inv, out);
}

static const char *qs_shutdown(const char *inv, FILE *out)
{
    forget_devices();
    return qs_true(inv, out);
}

static const char *qs_activate(const char *inv, FILE *out)
{
    const char *m;
    for (int i = 0; (m = nth(param(inv, "method_names"), i, NULL)); i++)
        qlog(0, "discovery method %.*s on", span(member(m, "v")), member(m, "v"));
    if (!discovery_running) {
        discovering = 1;
        discovery_running = !pthread_create(&discovery, NULL, discover, NULL);
    }
    return qs_true(inv, out);
}

static const char *qs_device_list(const char *inv, FILE *out)
{
    const char *sep = "";
    fputs("{\"$type\":\"" QS "QSArray\",\"v\":[", out);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_devs; i++)
        if (devs[i].found) {
            fprintf(out, "%s%.*s", sep, span(devs[i].device), devs[i].device);
            sep = ",";
        }
    pthread_mutex_unlock(&lock);
    fputs("]}", out);
    return NULL;
}

static const char *qs_device_services(const char *inv, FILE *out)
{
    struct dev *d = device_of(inv);
    const char *k;
    if (!d)
        return err;
    fputs("{\"$type\":\"" QS "QSArray\",\"v\":[", out);
    for (int i = 0; nth(member(d->entry, "services"), i, &k); i++)
        fprintf(out, "%s{\"$type\":\"" QS "QSString\",\"v\":%.*s}", i ? "," : "", span(k), k);
    fputs("]}", out);
    return NULL;
}

static const char *qs_device_commands(const char *inv, FILE *out)
{
    struct dev *d = device_of(inv);
    char *service = str(param(inv, "service_name"));
    const char *cmds = service ? member(member(d ? d->entry : NULL, "services"), service) : NULL;
    if (d && !cmds)
        snprintf(err, sizeof err, "device %s has no service %s", d->id, service ? service : "(none)");
    free(service);
    if (!cmds)
        return err;
    fprintf(out, "{\"$type\":\"" QS "QSArray\",\"v\":%.*s}", span(cmds), cmds);
    return NULL;
}

static const char *qs_device_execute(const char *inv, FILE *out)
{
    struct dev *d = device_of(inv);
    char *fn = str(member(member(member(inv, "params"), "action"), "function"));
    const char *value = fn ? member(member(d ? d->entry : NULL, "execute"), fn) : NULL;
    if (d && !value)
        snprintf(err, sizeof err, "device %s has no command %s", d->id, fn ? fn : "(none)");
    else if (value)
        qlog(0, "device %s executes %s", d->id, fn);
    free(fn);
    if (!value)
        return err;
    fprintf(out, "%.*s", span(value), value);
    return NULL;
}

static const char *qs_stack_info(const char *inv, FILE *out)
{
    int found = 0;
    for (int i = 0; i < n_devs; i++)
        found += devs[i].found;
    fprintf(out, "{\"$type\":\"" QS "QSString\",\"v\":\"qse " VERSION ": %d devices, %d discovered, discovery %s\"}",
            n_devs, found, discovery_running ? "on" : "off");
    return NULL;
}

static const char *qs_version(const char *inv, FILE *out)
{
    fputs("{\"$type\":\"" QS "QSString\",\"v\":\"" VERSION "\"}", out);
    return NULL;
}

static const char *qs_get_all_functions(const char *inv, FILE *out);

/* One ParamDescriptor's JSON. */
#define P(name, type, required) \
    "{\"$type\":\"QS::ParamDescriptor\",\"name\":\"" name "\",\"data_type\":\"" type "\",\"required\":" required "}"
#define DEVICE_ID P("device_id", QS "QSString", "true")
#define METHODS P("method_names", QS "QSArray", "true")

static const struct fn {
    const char *name, *returns;
    const char *(*run)(const char *inv, FILE *out);
    const char *params;
} fns[] = {
    { "qs_init", QS "QSBoolean", qs_init,
      P("db_path", QS "QSString", "true") "," P("user_id", QS "QSString", "true") ","
      P("ruby_path", QS "QSArray", "false") "," P("qs_cloud_url", QS "QSString", "false") },
    { "qs_start", QS "QSBoolean", qs_true, P("config", "QS::QSE::QSStartConfig", "true") },
    { "qs_stop", QS "QSBoolean", qs_stop, "" },
    { "qs_shutdown", QS "QSBoolean", qs_shutdown, "" },
    { "qs_get_all_functions", QS "QSArray", qs_get_all_functions, "" },
    { "qs_device_status_events", QS "QSBoolean", qs_true,
      P("enable", QS "QSBoolean", "true") "," P("interval", QS "QSInt", "false") },
    { "qs_device_status_filter", QS "QSBoolean", qs_true, P("enable", QS "QSBoolean", "true") },
    { "qs_activate_discovery_method", QS "QSBoolean", qs_activate, METHODS },
    { "qs_deactivate_discovery_method", QS "QSBoolean", qs_deactivate, METHODS },
    { "qs_device_list", QS "QSArray", qs_device_list, "" },
    { "qs_device_services", QS "QSArray", qs_device_services, DEVICE_ID },
    { "qs_device_commands", QS "QSArray", qs_device_commands,
      DEVICE_ID "," P("service_name", QS "QSString", "true") },
    { "qs_device_execute", QS "QSHash", qs_device_execute,
      DEVICE_ID "," P("action", "QS::FunctionInvocation", "true") "," P("control_type", QS "QSString", "false") },
    { "qs_get_stack_info", QS "QSString", qs_stack_info, "" },
    { "qs_get_script_version", QS "QSString", qs_version, "" },
    { "qs_get_deployment_id", QS "QSString", qs_version, "" },
};
#define N_FNS (int)(sizeof fns / sizeof fns[0])

static const char *qs_get_all_functions(const char *inv, FILE *out)
{
    fputs("{\"$type\":\"" QS "QSArray\",\"v\":[", out);
    for (int i = 0; i < N_FNS; i++)
        fprintf(out, "%s{\"$type\":\"QS::FunctionDescriptor\",\"name\":\"%s\",\"return\":\"%s\",\"params\":[%s]}",
                i ? "," : "", fns[i].name, fns[i].returns, fns[i].params);
    fputs("]}", out);
    return NULL;
}

/* --- the exported functions (com.elvora.qs.QSJna) --- */

void qs_release_buffer(char *buffer) { free(buffer); }

void qs_set_log_level(int level) { log_level = level; }

void qs_register_logger(log_cb cb) { logger = cb; }

char *qs_get_info_version(void) { return strdup("QS engine stand-in " VERSION); }

char *qs_get_version(void) { return strdup(VERSION); }

char *qs_execute(const char *invocation)
{
    char *fn = str(member(invocation, "function")), *result = NULL, *response = NULL;
    const char *cookie = member(invocation, "cookie"), *error = NULL;
    size_t size;
    FILE *out = open_memstream(&result, &size);
    int i = 0;
    while (i < N_FNS && (!fn || strcmp(fns[i].name, fn)))
        i++;
    qlog(0, "qs_execute %s", fn ? fn : "(none)");
    if (i < N_FNS) {
        error = fns[i].run(invocation, out);
    } else {
        snprintf(err, sizeof err, "unknown function %s", fn ? fn : "(none)");
        error = err;
    }
    fclose(out);
    if (error)
        qlog(2, "%s", error);
    if (!cookie)
        cookie = "null";
    if ((error ? asprintf(&response, "{\"$type\":\"QS::FunctionInvocationResponse\",\"error\":{\"$type\":\"QS::Error\","
                          "\"code\":%d,\"message\":\"%s\"},\"cookie\":%.*s}", i == N_FNS ? 1 : 2, error, span(cookie), cookie)
               : asprintf(&response, "{\"$type\":\"QS::FunctionInvocationResponse\",\"result\":%s,\"cookie\":%.*s}",
                          result, span(cookie), cookie)) < 0)
        response = NULL;
    free(result);
    free(fn);
    return response;
}

void qs_register_event_listener(const char *cookie, event_cb cb)
{
    int i = 0;
    pthread_mutex_lock(&lock);
    while (i < n_listeners && strcmp(listeners[i].cookie, cookie))
        i++;
    if (i < 16) {
        if (i == n_listeners)
            listeners[n_listeners++].cookie = strdup(cookie);
        listeners[i].cb = cb;
    }
    pthread_mutex_unlock(&lock);
}

void qs_deregister_event_listener(const char *cookie)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n_listeners; i++)
        if (!strcmp(listeners[i].cookie, cookie)) {
            free(listeners[i].cookie);
            listeners[i] = listeners[--n_listeners];
            break;
        }
    pthread_mutex_unlock(&lock);
}
