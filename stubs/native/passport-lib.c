/*
 * Stand-in for passport-lib (accounts): binds the JNI symbols of com.brirotix.platform.* and of
 * com.meltavex.passport.PassportAPI and forwards them to
 * stubs/java/stub/nativelib/PassportLibrary.java.
 */
#include "forward.h"

#define LIB "stub/nativelib/PassportLibrary"
#define API(name) Java_com_meltavex_passport_PassportAPI_##name

PLATFORM_METHODS(Java_com_brirotix_platform_, LIB)

JNIEXPORT jboolean JNICALL API(native_1action_1get_1is_1login)(JNIEnv *env, jclass cls) {
    return unbox_bool(env, forward(env, LIB, "native_action_get_is_login", NULL, 0));
}

JNIEXPORT jstring JNICALL API(native_1get_1saved_1openid)(JNIEnv *env, jclass cls) {
    return (jstring) forward(env, LIB, "native_get_saved_openid", NULL, 0);
}

JNIEXPORT jstring JNICALL API(native_1get_1server_1url)(JNIEnv *env, jclass cls) {
    return (jstring) forward(env, LIB, "native_get_server_url", NULL, 0);
}

JNIEXPORT jstring JNICALL API(native_1action_1dump_1store)(JNIEnv *env, jclass cls) {
    return (jstring) forward(env, LIB, "native_action_dump_store", NULL, 0);
}

JNIEXPORT void JNICALL API(native_1set_1server_1url)(JNIEnv *env, jclass cls, jstring url) {
    forward(env, LIB, "native_set_server_url", NULL, 1, url);
}

/* (String) -> String */
#define GET1(name, key) JNIEXPORT jstring JNICALL API(name)(JNIEnv *env, jclass cls, jstring a) { \
    return (jstring) forward(env, LIB, key, NULL, 1, a); }
GET1(native_1action_1login_1check, "native_action_login_check")
GET1(native_1action_1get_1iddlist, "native_action_get_iddlist")
GET1(native_1action_1get_1thirdparty_1apps, "native_action_get_thirdparty_apps")

/* (String, String) -> String */
#define GET2(name, key) JNIEXPORT jstring JNICALL API(name)(JNIEnv *env, jclass cls, jstring a, jstring b) { \
    return (jstring) forward(env, LIB, key, NULL, 2, a, b); }
GET2(native_1action_1get_1other_1profiles, "native_action_get_other_profiles")
GET2(native_1action_1get_1account_1profile, "native_action_get_account_profile")
GET2(native_1sign, "native_sign")

/* (String, String) -> void: the answer comes later through PassportAPI.onActionResponse */
#define DO2(name, key) JNIEXPORT void JNICALL API(name)(JNIEnv *env, jclass cls, jstring a, jstring b) { \
    forward(env, LIB, key, NULL, 2, a, b); }
DO2(native_1action_1account_1login, "native_action_account_login")
DO2(native_1action_1signup_1login_1bind, "native_action_signup_login_bind")
DO2(native_1action_1account_1logout, "native_action_account_logout")
DO2(native_1action_1account_1bind, "native_action_account_bind")
DO2(native_1action_1account_1unbind, "native_action_account_unbind")
DO2(native_1action_1account_1exist, "native_action_account_exist")
DO2(native_1action_1register, "native_action_register")
DO2(native_1action_1modify_1nickname, "native_action_modify_nickname")
DO2(native_1action_1modify_1headimage, "native_action_modify_headimage")
DO2(native_1action_1sms_1generate, "native_action_sms_generate")
DO2(native_1action_1reset_1password, "native_action_reset_password")
DO2(native_1action_1captcha_1generate, "native_action_captcha_generate")
DO2(native_1action_1captcha_1verify, "native_action_captcha_verify")

JNIEXPORT void JNICALL API(native_1action_1host_1login)(JNIEnv *env, jclass cls, jstring a, jboolean ok) {
    forward(env, LIB, "native_action_host_login", NULL, 2, a, BOX_BOOL(ok));
}

JNIEXPORT void JNICALL API(native_1action_1host_1logout)(JNIEnv *env, jclass cls, jstring a, jboolean ok) {
    forward(env, LIB, "native_action_host_logout", NULL, 2, a, BOX_BOOL(ok));
}

JNIEXPORT void JNICALL API(native_1action_1upload)(JNIEnv *env, jclass cls, jstring a, jstring b, jbyteArray data, jint size) {
    forward(env, LIB, "native_action_upload", NULL, 4, a, b, data, BOX_INT(size));
}
