/*
 * Stand-in for the native library "netdiskjni" (com.norraVik.jni.NetDiskJNI): the web-disk URL
 * parameter cipher, with the stand-in cipher of cipher.h. Each handle keeps its key; every
 * EncryptN call starts the keystream at 0, so each URL parameter block decrypts on its own.
 */
#include <jni.h>
#include "cipher.h"

#define MAX_OBJECTS 16

static uint64_t seeds[MAX_OBJECTS];
static int object_count = 0;

JNIEXPORT jint JNICALL Java_com_norraVik_jni_NetDiskJNI_GetNewObject(JNIEnv *env, jclass cls)
{
    int id = __sync_fetch_and_add(&object_count, 1);
    if (id >= MAX_OBJECTS) {
        return -1;
    }
    seeds[id] = cipher_seed(NULL, 0);
    return id;
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_NetDiskJNI_SetKeyN(JNIEnv *env, jclass cls, jint id, jbyteArray key)
{
    if (id < 0 || id >= object_count || key == NULL) {
        return;
    }
    jint len = (*env)->GetArrayLength(env, key);
    jbyte *data = (*env)->GetByteArrayElements(env, key, NULL);
    seeds[id] = cipher_seed((const uint8_t *) data, len);
    (*env)->ReleaseByteArrayElements(env, key, data, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_NetDiskJNI_EncryptN(JNIEnv *env, jclass cls, jint id, jbyteArray buf, jint len)
{
    if (id < 0 || id >= object_count || buf == NULL) {
        return;
    }
    jint size = (*env)->GetArrayLength(env, buf);
    if (len > size) {
        len = size;
    }
    if (len <= 0) {
        return;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
    cipher_apply(seeds[id], 0, (uint8_t *) data, len);
    (*env)->ReleaseByteArrayElements(env, buf, data, 0);
}
