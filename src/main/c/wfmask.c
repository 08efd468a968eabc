/*
 * libwfmask: native part of com.zennora.mask.comm.util.AtnUtil.
 *
 * signatureNative turns the md5 of a request's sorted values (four 32-bit words, passed last word
 * first), the device field (octal text), the last 9 digits of the clock, the build flag and the api
 * mode into the request signature: 32 hex digits followed by the 9 clock digits.
 * Word i (in md5 order) is md5word[i] XOR k[i], where k[0] = FNV-1a-32 over the octal text, the
 * decimal clock digits, the api mode digit and '1'/'0' for not-debuggable, and
 * k[i+1] = k[i] * 16777619 (mod 2^32) XOR i+1.
 *
 * isSignatureVerified compares the first signing certificate of the installed package with the
 * release certificate (FNV-1a-64 of its DER bytes); an unsigned build has none and fails.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

#ifndef WFMASK_CERT_FNV64
#define WFMASK_CERT_FNV64 0x6f0d2c1b8a4e3957ULL
#endif

static uint32_t fnv32(uint32_t h, const char *s) {
    for (; *s; s++) h = (h ^ (unsigned char) *s) * 16777619u;
    return h;
}

JNIEXPORT jstring JNICALL
Java_com_zennora_mask_comm_util_AtnUtil_signatureNative(JNIEnv *env, jclass cls, jobject ctx,
        jboolean notDebuggable, jstring field, jlong w3, jlong w2, jlong w1, jlong w0,
        jlong timeTail, jint apiMode) {
    char buf[64];
    const char *oct = field ? (*env)->GetStringUTFChars(env, field, NULL) : NULL;
    uint32_t k = fnv32(2166136261u, oct ? oct : "");
    if (oct) (*env)->ReleaseStringUTFChars(env, field, oct);
    snprintf(buf, sizeof buf, "%09lld%d%c", (long long) timeTail, (int) apiMode, notDebuggable ? '1' : '0');
    k = fnv32(k, buf);
    uint32_t w[4] = {(uint32_t) w0, (uint32_t) w1, (uint32_t) w2, (uint32_t) w3};
    for (int i = 0; i < 4; i++) {
        w[i] ^= k;
        k = (k * 16777619u) ^ (uint32_t) (i + 1);
    }
    snprintf(buf, sizeof buf, "%08x%08x%08x%08x%09lld", w[0], w[1], w[2], w[3], (long long) timeTail);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL
Java_com_zennora_mask_comm_util_AtnUtil_isSignatureVerified(JNIEnv *env, jclass cls, jobject ctx, jboolean flag) {
    jclass ctxCls = (*env)->GetObjectClass(env, ctx);
    jobject pm = (*env)->CallObjectMethod(env, ctx,
            (*env)->GetMethodID(env, ctxCls, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, ctx,
            (*env)->GetMethodID(env, ctxCls, "getPackageName", "()Ljava/lang/String;"));
    if ((*env)->ExceptionCheck(env) || !pm) goto fail;
    jobject info = (*env)->CallObjectMethod(env, pm, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm),
            "getPackageInfo", "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, 64 /* GET_SIGNATURES */);
    if ((*env)->ExceptionCheck(env) || !info) goto fail;
    jobjectArray sigs = (jobjectArray) (*env)->GetObjectField(env, info, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, info), "signatures", "[Landroid/content/pm/Signature;"));
    if (!sigs || (*env)->GetArrayLength(env, sigs) == 0) return JNI_FALSE;
    jobject sig = (*env)->GetObjectArrayElement(env, sigs, 0);
    jbyteArray der = (jbyteArray) (*env)->CallObjectMethod(env, sig,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sig), "toByteArray", "()[B"));
    if ((*env)->ExceptionCheck(env) || !der) goto fail;
    jsize n = (*env)->GetArrayLength(env, der);
    jbyte *bytes = (*env)->GetByteArrayElements(env, der, NULL);
    uint64_t h = 14695981039346656037ULL;
    for (jsize i = 0; i < n; i++) h = (h ^ (unsigned char) bytes[i]) * 1099511628211ULL;
    (*env)->ReleaseByteArrayElements(env, der, bytes, JNI_ABORT);
    return n > 0 && h == WFMASK_CERT_FNV64 ? JNI_TRUE : JNI_FALSE;
fail:
    (*env)->ExceptionClear(env);
    return JNI_FALSE;
}
