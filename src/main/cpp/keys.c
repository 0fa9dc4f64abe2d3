/* The native "keys" library that network/ApiConst.kt loads. It holds no server address:
 * the app reads its base URL from ApiConst.BASE_URL, so both functions answer null. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_valrito_lite_network_ApiConst_getBaseLive(JNIEnv *env, jobject self) { return NULL; }

JNIEXPORT jstring JNICALL Java_com_valrito_lite_network_ApiConst_getBaseDev(JNIEnv *env, jobject self) { return NULL; }
