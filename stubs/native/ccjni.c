/*
 * Stand-in for the native library "ccjni" (com.norraVik.jni.CCJNI): the wire cipher of the node
 * server connection, with the stand-in cipher of cipher.h. Each GetNewObject handle keeps its own
 * key and position; Encrypt/Decrypt advance the position by the bytes they process. The third
 * argument of the Range calls is a byte count (both callers pass one: WriteBuffer.encrypt and
 * ReadBuffer.decryptFrom).
 */
#include <jni.h>
#include "cipher.h"

#define MAX_OBJECTS 4096

static struct { uint64_t seed; int index; } objects[MAX_OBJECTS];
static int object_count = 0;

static int valid(jint id)
{
    return id >= 0 && id < object_count;
}

static void apply(JNIEnv *env, jint id, jbyteArray buf, jint from, jint len)
{
    if (!valid(id) || buf == NULL) {
        return;
    }
    jint size = (*env)->GetArrayLength(env, buf);
    if (from < 0 || len <= 0 || from >= size) {
        return;
    }
    if (len > size - from) {
        len = size - from;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
    objects[id].index = cipher_apply(objects[id].seed, objects[id].index, (uint8_t *) data + from, len);
    (*env)->ReleaseByteArrayElements(env, buf, data, 0);
}

JNIEXPORT jint JNICALL Java_com_norraVik_jni_CCJNI_GetNewObject(JNIEnv *env, jobject self)
{
    int id = __sync_fetch_and_add(&object_count, 1);
    if (id >= MAX_OBJECTS) {
        return -1;
    }
    objects[id].seed = cipher_seed(NULL, 0);
    objects[id].index = 0;
    return id;
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_SetKeyN(JNIEnv *env, jobject self, jint id, jbyteArray key)
{
    if (!valid(id) || key == NULL) {
        return;
    }
    jint len = (*env)->GetArrayLength(env, key);
    jbyte *data = (*env)->GetByteArrayElements(env, key, NULL);
    objects[id].seed = cipher_seed((const uint8_t *) data, len);
    (*env)->ReleaseByteArrayElements(env, key, data, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_SetIndexN(JNIEnv *env, jobject self, jint id, jint index)
{
    if (valid(id)) {
        objects[id].index = index;
    }
}

JNIEXPORT jint JNICALL Java_com_norraVik_jni_CCJNI_GetIndexN(JNIEnv *env, jobject self, jint id)
{
    return valid(id) ? objects[id].index : 0;
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_EncryptN(JNIEnv *env, jobject self, jint id, jbyteArray buf, jint len)
{
    apply(env, id, buf, 0, len);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_EncryptRangeN(JNIEnv *env, jobject self, jint id, jbyteArray buf, jint from, jint len)
{
    apply(env, id, buf, from, len);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_DecryptN(JNIEnv *env, jobject self, jint id, jbyteArray buf, jint len)
{
    apply(env, id, buf, 0, len);
}

JNIEXPORT void JNICALL Java_com_norraVik_jni_CCJNI_DecryptRangeN(JNIEnv *env, jobject self, jint id, jbyteArray buf, jint from, jint len)
{
    apply(env, id, buf, from, len);
}
