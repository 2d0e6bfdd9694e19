/*
 * libapp: the app's ad unit ids are hidden here and are not restored;
 * the functions return null, which the ad stand-in accepts.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_vpn_master_Native_App_getBannerUnit(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_vpn_master_Native_App_getInterstitialUnit(JNIEnv *env, jclass cls) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_vpn_master_Native_App_getServerListBannerUnit(JNIEnv *env, jclass cls) {
    return NULL;
}
