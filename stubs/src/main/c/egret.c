/*
 * Stand-in for the runtime's native engine library (libegret). It is no engine: each native
 * method of the runtime reports its call through android.util.Log (tag "egret") and does nothing
 * more; the version it answers is the one the runtime jar expects.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define RUNTIME_VERSION "0.1.12"
#define PKG(cls, name) Java_org_egret_runtime_##cls##_##name

static void report(JNIEnv *env, const char *fmt, ...) {
    char text[4096];
    va_list args;
    va_start(args, fmt);
    vsnprintf(text, sizeof text, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "egret");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, log);
}

/* Reports a call with two strings, either of which may be null. */
static void report2(JNIEnv *env, const char *name, jstring a, jstring b) {
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    report(env, "%s %s %s", name, ca ? ca : "null", cb ? cb : "null");
    if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
    if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
}

JNIEXPORT void JNICALL PKG(core_JNIShell, setLogLevel)(JNIEnv *env, jclass c, jint level) {
    report(env, "setLogLevel %d", level);
}

JNIEXPORT void JNICALL PKG(core_JNIShell, setOption)(JNIEnv *env, jclass c, jstring key, jstring value) {
    report2(env, "setOption", key, value);
}

JNIEXPORT void JNICALL PKG(core_JNIShell, create)(JNIEnv *env, jclass c, jint width, jint height) {
    report(env, "create %dx%d", width, height);
}

JNIEXPORT void JNICALL PKG(core_JNIShell, setJNIContext)(JNIEnv *env, jclass c, jobject player,
                                                        jobject assets, jstring cachePath) {
    report2(env, "setJNIContext", cachePath, NULL);
}

#define GL_CALL(name) \
    JNIEXPORT void JNICALL PKG(core_GLView, name)(JNIEnv *env, jclass c) { report(env, #name); }
GL_CALL(nativeInit)
GL_CALL(nativeDestroy)
GL_CALL(nativeStart)
GL_CALL(nativeResume)
GL_CALL(nativePause)

JNIEXPORT void JNICALL PKG(core_GLView, nativeResizeSurface)(JNIEnv *env, jclass c, jint width, jint height) {
    report(env, "nativeResizeSurface %dx%d", width, height);
}

JNIEXPORT jboolean JNICALL PKG(core_GLView, nativeUpdate)(JNIEnv *env, jclass c) {
    report(env, "nativeUpdate");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL PKG(component_label_TextBitmap, setBitmapData)(JNIEnv *env, jclass c, jint width,
                                                                    jint height, jobject bitmap) {
    jclass type = (*env)->GetObjectClass(env, bitmap);
    jint bitmapWidth = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getWidth", "()I"));
    jint bitmapHeight = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, "getHeight", "()I"));
    report(env, "setBitmapData %dx%d bitmap %dx%d", width, height, bitmapWidth, bitmapHeight);
}

#define TOUCH_CALL(name) \
    JNIEXPORT void JNICALL PKG(component_touch_TouchInputHandler, name)(JNIEnv *env, jclass c, jint id, \
                                                                     jfloat x, jfloat y) { \
        report(env, #name " %d %.1f %.1f", id, x, y); \
    }
TOUCH_CALL(nativeTouchesBegin)
TOUCH_CALL(nativeTouchesMove)
TOUCH_CALL(nativeTouchesEnd)
TOUCH_CALL(nativeTouchesCancel)

JNIEXPORT void JNICALL PKG(component_externalInterface_ExternalInterface, nativeSendMessage)(
        JNIEnv *env, jclass c, jstring key, jstring message) {
    report2(env, "nativeSendMessage", key, message);
}

JNIEXPORT jstring JNICALL PKG(component_FPSBoard_FPSBoard, getRuntimeVersion)(JNIEnv *env, jclass c) {
    report(env, "getRuntimeVersion");
    return (*env)->NewStringUTF(env, RUNTIME_VERSION);
}

JNIEXPORT void JNICALL PKG(component_device_DeviceMonitor, nativeNetworkChanged)(JNIEnv *env, jclass c,
                                                                                jint type) {
    report(env, "nativeNetworkChanged %d", type);
}

JNIEXPORT void JNICALL PKG(component_device_MemoryUsageInfo, nativeTrimMemory)(JNIEnv *env, jclass c,
                                                                             jint level) {
    report(env, "nativeTrimMemory %d", level);
}
