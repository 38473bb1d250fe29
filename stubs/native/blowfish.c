/* Stand-in for the app's native "blowfish" library (com.lge.he.cdns.crypto.Blowfish):
 * Blowfish ECB through OpenSSL's libcrypto with the stand-in key "standin-blowfish";
 * whole 8-byte blocks are processed, the trailing len % 8 bytes are copied unchanged. */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <openssl/blowfish.h>

static const unsigned char KEY[] = "standin-blowfish";

static jbyteArray run(JNIEnv *env, jbyteArray src, jint off, jint len, int mode)
{
    BF_KEY key;
    jbyteArray dst;
    jbyte *buf;
    jint i;

    if (src == NULL || off < 0 || len < 0 || off > (*env)->GetArrayLength(env, src) - len) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        if (ex != NULL)
            (*env)->ThrowNew(env, ex, "bad array, offset or length");
        return NULL;
    }
    dst = (*env)->NewByteArray(env, len);
    if (dst == NULL)
        return NULL;
    buf = (*env)->GetByteArrayElements(env, dst, NULL);
    if (buf == NULL)
        return NULL;
    (*env)->GetByteArrayRegion(env, src, off, len, buf);

    BF_set_key(&key, sizeof(KEY) - 1, KEY);
    for (i = 0; i + 8 <= len; i += 8)
        BF_ecb_encrypt((unsigned char *)buf + i, (unsigned char *)buf + i, &key, mode);

    (*env)->ReleaseByteArrayElements(env, dst, buf, 0);
    return dst;
}

JNIEXPORT jbyteArray JNICALL
Java_com_lge_he_cdns_crypto_Blowfish_encrypt(JNIEnv *env, jclass cls, jbyteArray src, jint off, jint len)
{
    return run(env, src, off, len, BF_ENCRYPT);
}

JNIEXPORT jbyteArray JNICALL
Java_com_lge_he_cdns_crypto_Blowfish_decrypt(JNIEnv *env, jclass cls, jbyteArray src, jint off, jint len)
{
    return run(env, src, off, len, BF_DECRYPT);
}
