/*
 * Stand-in for the native libraries' JNI glue: every native method of the app is forwarded to
 * the static method call(String name, Object self, Object[] args) of a Java class in stubs/java,
 * which does the work. Primitive arguments are boxed, results unboxed.
 */
#include <jni.h>
#include <stdarg.h>

static inline jobject forward(JNIEnv *env, const char *cls, const char *name, jobject self, int n, ...) {
    jclass target = (*env)->FindClass(env, cls);
    if (target == NULL) return NULL;
    jmethodID call = (*env)->GetStaticMethodID(env, target, "call",
        "(Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    }
    va_end(ap);
    return (*env)->CallStaticObjectMethod(env, target, call, (*env)->NewStringUTF(env, name), self, args);
}

static inline jobject box(JNIEnv *env, const char *cls, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    va_list ap;
    va_start(ap, sig);
    jobject boxed = (*env)->CallStaticObjectMethodV(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", sig), ap);
    va_end(ap);
    return boxed;
}

#define BOX_LONG(v) box(env, "java/lang/Long", "(J)Ljava/lang/Long;", (jlong) (v))
#define BOX_INT(v) box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jint) (v))
#define BOX_BOOL(v) box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (jboolean) (v))

static inline jlong unbox_long(JNIEnv *env, jobject o) {
    if (o == NULL) return 0;
    jclass c = (*env)->FindClass(env, "java/lang/Number");
    return (*env)->CallLongMethod(env, o, (*env)->GetMethodID(env, c, "longValue", "()J"));
}

static inline jboolean unbox_bool(JNIEnv *env, jobject o) {
    if (o == NULL) return JNI_FALSE;
    jclass c = (*env)->FindClass(env, "java/lang/Boolean");
    return (*env)->CallBooleanMethod(env, o, (*env)->GetMethodID(env, c, "booleanValue", "()Z"));
}

/* The engine and repository methods that both libraries' Java classes declare. */
#define PLATFORM_METHODS(PREFIX, LIB) \
JNIEXPORT void JNICALL PREFIX##PlatformEngine_native_1start_1run(JNIEnv *env, jobject self, jobject app) { \
    forward(env, LIB, "native_start_run", self, 1, app); } \
JNIEXPORT void JNICALL PREFIX##PlatformEngine_native_1stop_1run(JNIEnv *env, jobject self) { \
    forward(env, LIB, "native_stop_run", self, 0); } \
JNIEXPORT jint JNICALL PREFIX##PlatformEngine_native_1is_1can_1stop(JNIEnv *env, jobject self) { \
    return (jint) unbox_long(env, forward(env, LIB, "native_is_can_stop", self, 0)); } \
JNIEXPORT void JNICALL PREFIX##AppDataRepository_native_1init(JNIEnv *env, jobject self, jstring json) { \
    forward(env, LIB, "native_init", self, 1, json); } \
JNIEXPORT void JNICALL PREFIX##AppDataRepository_native_1start_1sync_1datas(JNIEnv *env, jobject self, jstring json) { \
    forward(env, LIB, "native_start_sync_datas", self, 1, json); } \
JNIEXPORT jstring JNICALL PREFIX##AppDataRepository_native_1sync_1get_1data(JNIEnv *env, jobject self, jstring action, jstring json) { \
    return (jstring) forward(env, LIB, "native_sync_get_data", self, 2, action, json); } \
JNIEXPORT jlong JNICALL PREFIX##AppDataRepository_native_1async_1do_1action(JNIEnv *env, jobject self, jstring action, jstring json) { \
    return unbox_long(env, forward(env, LIB, "native_async_do_action", self, 2, action, json)); } \
JNIEXPORT jlong JNICALL PREFIX##AppDataRepository_async_1third_1login_1bind(JNIEnv *env, jobject self, jstring a, jstring b, jstring c) { \
    return unbox_long(env, forward(env, LIB, "async_third_login_bind", self, 3, a, b, c)); } \
JNIEXPORT void JNICALL PREFIX##AppDataRepository_native_1notify_1reverse_1action_1result(JNIEnv *env, jobject self, jlong id, jstring action, jstring result) { \
    forward(env, LIB, "native_notify_reverse_action_result", self, 3, BOX_LONG(id), action, result); }
