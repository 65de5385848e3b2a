/*
 * Stand-in for the game's native engine (libd10gp): the engine itself is not rebuilt here.
 * It has every native method that the Java side declares, reports each call with its arguments
 * through android.util.Log under the tag d10gp (nativeRender only on its first call), keeps the
 * text that nativeInsertText and nativeDeleteBackward edit, and leaves every key to the Java side.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define MAX_TEXT_LENGTH 32

static char content_text[4 * MAX_TEXT_LENGTH + 1];
static int rendered = 0;

static void report(JNIEnv *env, const char *format, ...) {
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "d10gp"), (*env)->NewStringUTF(env, line));
}

/* Reports a call with one string argument ("null" when none came). */
static void report_string(JNIEnv *env, const char *call, jstring value) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    report(env, "%s %s", call, chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Reports a call with the pointers of a touch: id:x,y for each. */
static void report_touches(JNIEnv *env, const char *call, jintArray ids, jfloatArray xs, jfloatArray ys) {
    char line[400] = "";
    jsize count = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    for (jsize i = 0; i < count && strlen(line) < sizeof line - 40; i++)
        snprintf(line + strlen(line), sizeof line - strlen(line), " %d:%g,%g", id[i], x[i], y[i]);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    report(env, "%s%s", call, line);
}

/* org.bradero.lib.GF2Activity */

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativePurchasePriceAdded(JNIEnv *env, jclass c, jstring sku, jstring price, jstring currency) {
    report_string(env, "nativePurchasePriceAdded", sku);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativePurchaseInitialized(JNIEnv *env, jclass c) {
    report(env, "nativePurchaseInitialized");
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativePurchaseSucceed(JNIEnv *env, jclass c, jstring sku) {
    report_string(env, "nativePurchaseSucceed", sku);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativePurchaseFailed(JNIEnv *env, jclass c, jstring sku) {
    report_string(env, "nativePurchaseFailed", sku);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativeAddBoughtPurchase(JNIEnv *env, jclass c, jstring sku) {
    report_string(env, "nativeAddBoughtPurchase", sku);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativeSetPaths(JNIEnv *env, jclass c, jstring apkFilePath) {
    report_string(env, "nativeSetPaths", apkFilePath);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativeInitializeAndroid(JNIEnv *env, jclass c) {
    report(env, "nativeInitializeAndroid");
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativeOnCreate(JNIEnv *env, jclass c, jobject assetManager) {
    report(env, "nativeOnCreate %s", assetManager ? "assets" : "null");
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativeOnGameCenterLoginSucceed(JNIEnv *env, jclass c, jstring userName) {
    report_string(env, "nativeOnGameCenterLoginSucceed", userName);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativeOnGameCenterLoginFailed(JNIEnv *env, jclass c) {
    report(env, "nativeOnGameCenterLoginFailed");
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Activity_nativeOnCloudLoad(JNIEnv *env, jclass c, jbyteArray data) {
    report(env, "nativeOnCloudLoad %d", data ? (*env)->GetArrayLength(env, data) : 0);
}

JNIEXPORT jboolean JNICALL Java_org_bradero_lib_GF2Activity_nativeDispatchKeyEvent(JNIEnv *env, jclass c, jint action, jint code) {
    report(env, "nativeDispatchKeyEvent %d %d", action, code);
    return JNI_FALSE;
}

/* org.bradero.lib.GF2Renderer */

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeTouchesBegin(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    report(env, "nativeTouchesBegin %d:%g,%g", id, x, y);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeTouchesEnd(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    report(env, "nativeTouchesEnd %d:%g,%g", id, x, y);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeTouchesMove(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    report_touches(env, "nativeTouchesMove", ids, xs, ys);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeTouchesCancel(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    report_touches(env, "nativeTouchesCancel", ids, xs, ys);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeInit(JNIEnv *env, jclass c, jint w, jint h) {
    rendered = 0;
    report(env, "nativeInit %d %d", w, h);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeRender(JNIEnv *env, jclass c) {
    if (!rendered++) report(env, "nativeRender");
}

JNIEXPORT jboolean JNICALL Java_org_bradero_lib_GF2Renderer_nativeKeyDown(JNIEnv *env, jclass c, jint keyCode) {
    report(env, "nativeKeyDown %d", keyCode);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeInsertText(JNIEnv *env, jclass c, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    strncat(content_text, chars, sizeof content_text - strlen(content_text) - 1);
    report(env, "nativeInsertText %s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeDeleteBackward(JNIEnv *env, jclass c) {
    size_t end = strlen(content_text);
    /* Steps back over the continuation bytes of the last UTF-8 character. */
    while (end > 0 && (content_text[--end] & 0xC0) == 0x80) ;
    content_text[end] = '\0';
    report(env, "nativeDeleteBackward");
}

JNIEXPORT jstring JNICALL Java_org_bradero_lib_GF2Renderer_nativeGetContentText(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, content_text);
}

JNIEXPORT jint JNICALL Java_org_bradero_lib_GF2Renderer_nativeGetMaxTextLength(JNIEnv *env, jclass c) {
    return MAX_TEXT_LENGTH;
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeOnPause(JNIEnv *env, jclass c) {
    report(env, "nativeOnPause");
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Renderer_nativeOnResume(JNIEnv *env, jclass c) {
    report(env, "nativeOnResume");
}

/* org.bradero.lib.GF2Accelerometer */

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Accelerometer_nativeOnSensorChanged(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong timestamp) {
    report(env, "nativeOnSensorChanged %g %g %g", x, y, z);
}

/* org.bradero.util.Facebook */

JNIEXPORT void JNICALL Java_org_bradero_util_Facebook_nativeLoginCallback(JNIEnv *env, jclass c, jlong cbPtr, jboolean success) {
    report(env, "nativeLoginCallback %lld %s", (long long) cbPtr, success ? "true" : "false");
}
