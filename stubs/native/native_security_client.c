/*
 * Stand-in for the native library "native-security-client" that JniSecurityCore loads.
 * The real library is outside code that can't be had. This one implements exactly the native
 * methods JniSecurityCore declares, with a PLAIN scheme (no real TLS, no real ECC: nothing here
 * is secret or secure). Built by the build (stubs/native/build.sh, from pom.xml) with the host gcc
 * against the JDK's JNI headers, on x86 and Arm alike.
 *
 * Plain scheme (the vehicle-box stand-in speaks the same records over the TLS characteristic):
 *   TLS records, first byte = type, rest = payload:
 *     0x01 CLIENT_HELLO  client -> box, payload = the client certificate given to openSession
 *     0x02 SERVER_HELLO  box -> client, completes the handshake (session OPEN, handshake result 0)
 *     0x15 ALERT         either way, payload = 1 byte alert description (0 = close notify;
 *                        any other value during the handshake fails it with result -3, TLS alert;
 *                        a close during the handshake ends it with -1, as TlsStatus counts them)
 *     0x17 APP_DATA      either way, payload = the application data in clear
 *   Desfire records:
 *     0xD0 AUTH_REQUEST  client -> box, payload = uuid || data given to desfireAuthenticate
 *     0xD1 AUTH_PROOF    box -> client, payload = the salted hash; equal to the hash given to
 *                        desfireAuthenticate: COMPLETED (result 1,0), else FAILED (2, 11 WRONG_RA)
 *     0xD7 DESFIRE_DATA  box -> client once authenticated, payload = data in clear
 *   Keys: private key = 32 random bytes; public key = PEM text ("-----BEGIN PUBLIC KEY-----\n",
 *   Base64 of 0x04 || D("pub", priv) || D("pub2", priv) in lines of 64, "\n-----END PUBLIC
 *   KEY-----\n" and a NUL, as a PEM writer gives it), where D is a 32-byte digest made of four
 *   FNV-1a 64-bit lanes. Signature of data with a private key = D(public key || data); verify(public, data, sig)
 *   returns 0 when D(public || data) equals sig, 1 otherwise. Status/return codes: 0 = OK.
 * One session state per process (JniSecurityCore is one object per security core); jniInit resets it.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SESSION_OPEN 1
#define SESSION_HANDSHAKE 2
#define SESSION_CLOSED 3
#define LEVEL_NONE (-1)
#define LEVEL_FATAL 2
#define DESC_NONE (-1)

static int session_state = SESSION_CLOSED;
static jobject handshake_cb = NULL;
static int desfire_state = 3; /* AUTHENTICATION_CLOSED */
static jobject desfire_cb = NULL;
static jbyte *desfire_hash = NULL;
static jsize desfire_hash_len = 0;

static void digest(const uint8_t *a, size_t alen, const uint8_t *b, size_t blen, uint8_t out[32])
{
    for (int lane = 0; lane < 4; lane++) {
        uint64_t h = 1469598103934665603ULL ^ (uint64_t) (lane * 0x9E3779B97F4A7C15ULL);
        for (size_t i = 0; i < alen; i++) { h ^= a[i]; h *= 1099511628211ULL; }
        for (size_t i = 0; i < blen; i++) { h ^= b[i]; h *= 1099511628211ULL; }
        for (int k = 0; k < 8; k++) out[lane * 8 + k] = (uint8_t) (h >> (8 * k));
    }
}

static void public_from_private(const uint8_t *priv, size_t len, uint8_t pub[65])
{
    pub[0] = 0x04;
    digest((const uint8_t *) "pub", 3, priv, len, pub + 1);
    digest((const uint8_t *) "pub2", 4, priv, len, pub + 33);
}

/* The PEM public key text of a private key (NUL included); returns its length. */
static size_t pem_from_private(const uint8_t *priv, size_t len, char out[256])
{
    static const char b64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    uint8_t pub[65];
    public_from_private(priv, len, pub);
    size_t n = (size_t) sprintf(out, "-----BEGIN PUBLIC KEY-----\n");
    size_t chars = 0;
    for (size_t i = 0; i < sizeof pub; i += 3) {
        uint32_t v = (uint32_t) pub[i] << 16;
        if (i + 1 < sizeof pub) v |= (uint32_t) pub[i + 1] << 8;
        if (i + 2 < sizeof pub) v |= pub[i + 2];
        for (int k = 0; k < 4; k++) {
            if (chars > 0 && chars % 64 == 0) out[n++] = '\n';
            out[n++] = (i + (size_t) k - 1 < sizeof pub || k < 2) ? b64[(v >> (18 - 6 * k)) & 63] : '=';
            chars++;
        }
    }
    n += (size_t) sprintf(out + n, "\n-----END PUBLIC KEY-----\n");
    return n + 1;
}

static jbyteArray to_array(JNIEnv *env, const void *data, jsize len)
{
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr != NULL && len > 0) (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    return arr;
}

static void call_bytes(JNIEnv *env, jobject thiz, const char *method, const void *data, jsize len)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, method, "([B)V");
    if (m == NULL) return;
    jbyteArray arr = to_array(env, data, len);
    (*env)->CallVoidMethod(env, thiz, m, arr);
}

static void session_status(JNIEnv *env, jobject thiz, int state, int level, int desc)
{
    session_state = state;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "jniSessionStatusCallback", "(III)V");
    if (m != NULL) (*env)->CallVoidMethod(env, thiz, m, state, level, desc);
}

static void auth_status(JNIEnv *env, jobject thiz, int status, int sub)
{
    desfire_state = status;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, cls, "jniAuthenticationStatusCallback", "(II)V");
    if (m != NULL) (*env)->CallVoidMethod(env, thiz, m, status, sub);
}

static void handshake_done(JNIEnv *env, int result)
{
    jobject cb = handshake_cb;
    handshake_cb = NULL;
    if (cb == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, cb);
    jmethodID m = (*env)->GetMethodID(env, cls, "onHandshakeResult", "(I)V");
    if (m != NULL) (*env)->CallVoidMethod(env, cb, m, result);
    (*env)->DeleteGlobalRef(env, cb);
}

static void desfire_clear(JNIEnv *env)
{
    if (desfire_cb != NULL) (*env)->DeleteGlobalRef(env, desfire_cb);
    desfire_cb = NULL;
    free(desfire_hash);
    desfire_hash = NULL;
    desfire_hash_len = 0;
}

#define JNI(name) Java_com_solraria_kaas_core_security_core_JniSecurityCore_##name

JNIEXPORT void JNICALL JNI(jniInit)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    session_state = SESSION_CLOSED;
    desfire_state = 3;
    if (handshake_cb != NULL) (*env)->DeleteGlobalRef(env, handshake_cb);
    handshake_cb = NULL;
    desfire_clear(env);
}

JNIEXPORT void JNICALL JNI(jniOpenSession)(JNIEnv *env, jobject thiz, jbyteArray cert, jbyteArray key, jobject callback)
{
    (void) key;
    if (handshake_cb != NULL) (*env)->DeleteGlobalRef(env, handshake_cb);
    handshake_cb = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
    session_status(env, thiz, SESSION_HANDSHAKE, LEVEL_NONE, DESC_NONE);
    jsize len = cert != NULL ? (*env)->GetArrayLength(env, cert) : 0;
    uint8_t *rec = malloc((size_t) len + 1);
    rec[0] = 0x01;
    if (len > 0) (*env)->GetByteArrayRegion(env, cert, 0, len, (jbyte *) rec + 1);
    call_bytes(env, thiz, "jniIoOutputCallback", rec, len + 1);
    free(rec);
}

JNIEXPORT void JNICALL JNI(jniCloseSession)(JNIEnv *env, jobject thiz)
{
    if (session_state != SESSION_CLOSED) {
        const uint8_t alert[2] = {0x15, 0x00};
        session_state = SESSION_CLOSED;
        call_bytes(env, thiz, "jniIoOutputCallback", alert, 2);
    }
    handshake_done(env, -1);
}

JNIEXPORT jint JNICALL JNI(jniIoInput)(JNIEnv *env, jobject thiz, jbyteArray in)
{
    jsize len = in != NULL ? (*env)->GetArrayLength(env, in) : 0;
    if (len < 1) return -1;
    jbyte *buf = (*env)->GetByteArrayElements(env, in, NULL);
    jint rc = 0;
    switch ((uint8_t) buf[0]) {
        case 0x02:
            if (session_state == SESSION_HANDSHAKE) {
                session_status(env, thiz, SESSION_OPEN, LEVEL_NONE, DESC_NONE);
                handshake_done(env, 0);
            } else {
                rc = -1;
            }
            break;
        case 0x15: {
            int desc = len > 1 ? (uint8_t) buf[1] : 0;
            int was = session_state;
            session_status(env, thiz, SESSION_CLOSED, desc == 0 ? LEVEL_NONE : LEVEL_FATAL, desc);
            if (was == SESSION_HANDSHAKE) handshake_done(env, desc == 0 ? -1 : -3);
            break;
        }
        case 0x17:
            if (session_state == SESSION_OPEN) {
                call_bytes(env, thiz, "jniDataReceivedCallback", buf + 1, len - 1);
            } else {
                rc = -1;
            }
            break;
        default:
            rc = -1;
    }
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
    return rc;
}

JNIEXPORT jint JNICALL JNI(jniWriteData)(JNIEnv *env, jobject thiz, jbyteArray data)
{
    if (session_state != SESSION_OPEN) return -1;
    jsize len = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    uint8_t *rec = malloc((size_t) len + 1);
    rec[0] = 0x17;
    if (len > 0) (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) rec + 1);
    call_bytes(env, thiz, "jniIoOutputCallback", rec, len + 1);
    free(rec);
    return 0;
}

JNIEXPORT jobject JNICALL JNI(jniGenerateEccKey)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    uint8_t priv[32];
    char pub[256];
    FILE *f = fopen("/dev/urandom", "rb");
    if (f == NULL || fread(priv, 1, sizeof priv, f) != sizeof priv) {
        if (f != NULL) fclose(f);
        return NULL;
    }
    fclose(f);
    size_t publen = pem_from_private(priv, sizeof priv, pub);
    jclass cls = (*env)->FindClass(env, "com/solraria/kaas/core/security/core/EccKeypair");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([B[B)V");
    if (ctor == NULL) return NULL;
    return (*env)->NewObject(env, cls, ctor, to_array(env, priv, 32), to_array(env, pub, (jsize) publen));
}

JNIEXPORT jbyteArray JNICALL JNI(jniSignData)(JNIEnv *env, jobject thiz, jbyteArray key, jbyteArray data)
{
    (void) thiz;
    if (key == NULL || data == NULL) return NULL;
    jsize klen = (*env)->GetArrayLength(env, key), dlen = (*env)->GetArrayLength(env, data);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    char pub[256];
    uint8_t sig[32];
    size_t publen = pem_from_private((const uint8_t *) k, (size_t) klen, pub);
    digest((const uint8_t *) pub, publen, (const uint8_t *) d, (size_t) dlen, sig);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return to_array(env, sig, 32);
}

JNIEXPORT jint JNICALL JNI(jniVerifySignature)(JNIEnv *env, jobject thiz, jbyteArray key, jbyteArray data, jbyteArray hash)
{
    (void) thiz;
    if (key == NULL || data == NULL || hash == NULL || (*env)->GetArrayLength(env, hash) != 32) return 1;
    jsize klen = (*env)->GetArrayLength(env, key), dlen = (*env)->GetArrayLength(env, data);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *h = (*env)->GetByteArrayElements(env, hash, NULL);
    uint8_t sig[32];
    digest((const uint8_t *) k, (size_t) klen, (const uint8_t *) d, (size_t) dlen, sig);
    int rc = memcmp(sig, h, 32) == 0 ? 0 : 1;
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, hash, h, JNI_ABORT);
    return rc;
}

JNIEXPORT void JNICALL JNI(jniDesfireAuthentication)(JNIEnv *env, jobject thiz, jbyteArray data, jbyteArray uuid, jbyteArray salted_hash, jobject callback)
{
    desfire_clear(env);
    desfire_cb = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
    desfire_hash_len = salted_hash != NULL ? (*env)->GetArrayLength(env, salted_hash) : 0;
    desfire_hash = malloc((size_t) desfire_hash_len + 1);
    if (desfire_hash_len > 0) (*env)->GetByteArrayRegion(env, salted_hash, 0, desfire_hash_len, desfire_hash);
    jsize ulen = uuid != NULL ? (*env)->GetArrayLength(env, uuid) : 0;
    jsize dlen = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    uint8_t *rec = malloc((size_t) ulen + (size_t) dlen + 1);
    rec[0] = 0xD0;
    if (ulen > 0) (*env)->GetByteArrayRegion(env, uuid, 0, ulen, (jbyte *) rec + 1);
    if (dlen > 0) (*env)->GetByteArrayRegion(env, data, 0, dlen, (jbyte *) rec + 1 + ulen);
    auth_status(env, thiz, 0, 0);
    call_bytes(env, thiz, "jniDesfireIoOutputCallback", rec, ulen + dlen + 1);
    free(rec);
}

JNIEXPORT jint JNICALL JNI(jniDesfireIoInput)(JNIEnv *env, jobject thiz, jbyteArray in)
{
    jsize len = in != NULL ? (*env)->GetArrayLength(env, in) : 0;
    if (len < 1) return -1;
    jbyte *buf = (*env)->GetByteArrayElements(env, in, NULL);
    jint rc = 0;
    if ((uint8_t) buf[0] == 0xD1 && desfire_state == 0) {
        int ok = len - 1 == desfire_hash_len && memcmp(buf + 1, desfire_hash, (size_t) desfire_hash_len) == 0;
        int status = ok ? 1 : 2, sub = ok ? 0 : 11;
        auth_status(env, thiz, status, sub);
        if (desfire_cb != NULL) {
            jclass cls = (*env)->GetObjectClass(env, desfire_cb);
            jmethodID m = (*env)->GetMethodID(env, cls, "onAuthenticationResult", "(II)V");
            if (m != NULL) (*env)->CallVoidMethod(env, desfire_cb, m, status, sub);
        }
    } else if ((uint8_t) buf[0] == 0xD7 && desfire_state == 1) {
        call_bytes(env, thiz, "jniDesfireDataReceivedCallback", buf + 1, len - 1);
    } else {
        rc = -1;
    }
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
    return rc;
}

JNIEXPORT void JNICALL JNI(jniDesfireReset)(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    desfire_state = 3;
    desfire_clear(env);
}
