/*
 * Native side of MTwist.calculate_mersenne_twister: a Mersenne Twister (MT19937) seeded from the
 * bytes of mac_bits followed by the date and time fields. Its first output is the passcode, so
 * the same inputs always give the same passcode.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MT_N 624
#define MT_M 397

typedef struct {
    uint32_t state[MT_N];
    int index;
} mt19937;

static void mt_seed(mt19937 *mt, uint32_t seed)
{
    mt->state[0] = seed;
    for (int i = 1; i < MT_N; i++)
        mt->state[i] = 1812433253u * (mt->state[i - 1] ^ (mt->state[i - 1] >> 30)) + i;
    mt->index = MT_N;
}

static void mt_seed_by_array(mt19937 *mt, const uint32_t *key, int length)
{
    int i = 1, j = 0;
    mt_seed(mt, 19650218u);
    for (int k = MT_N > length ? MT_N : length; k > 0; k--) {
        mt->state[i] = (mt->state[i] ^ ((mt->state[i - 1] ^ (mt->state[i - 1] >> 30)) * 1664525u)) + key[j] + j;
        i++;
        j++;
        if (i >= MT_N) {
            mt->state[0] = mt->state[MT_N - 1];
            i = 1;
        }
        if (j >= length)
            j = 0;
    }
    for (int k = MT_N - 1; k > 0; k--) {
        mt->state[i] = (mt->state[i] ^ ((mt->state[i - 1] ^ (mt->state[i - 1] >> 30)) * 1566083941u)) - i;
        i++;
        if (i >= MT_N) {
            mt->state[0] = mt->state[MT_N - 1];
            i = 1;
        }
    }
    mt->state[0] = 0x80000000u;
}

static uint32_t mt_next(mt19937 *mt)
{
    if (mt->index >= MT_N) {
        for (int k = 0; k < MT_N; k++) {
            uint32_t y = (mt->state[k] & 0x80000000u) | (mt->state[(k + 1) % MT_N] & 0x7fffffffu);
            mt->state[k] = mt->state[(k + MT_M) % MT_N] ^ (y >> 1) ^ ((y & 1u) ? 0x9908b0dfu : 0u);
        }
        mt->index = 0;
    }
    uint32_t y = mt->state[mt->index++];
    y ^= y >> 11;
    y ^= (y << 7) & 0x9d2c5680u;
    y ^= (y << 15) & 0xefc60000u;
    y ^= y >> 18;
    return y;
}

JNIEXPORT jlong JNICALL
Java_com_calsavik_bentenandroidapp_MTwist_calculate_1mersenne_1twister(JNIEnv *env, jobject self,
        jstring mac_bits, jint year, jint month, jint mday, jint hour, jint min, jint seconds)
{
    const char *mac = (*env)->GetStringUTFChars(env, mac_bits, NULL);
    if (mac == NULL)
        return -1;
    size_t length = strlen(mac);
    uint32_t *key = malloc((length + 6) * sizeof(uint32_t));
    if (key == NULL) {
        (*env)->ReleaseStringUTFChars(env, mac_bits, mac);
        return -1;
    }
    for (size_t i = 0; i < length; i++)
        key[i] = (unsigned char) mac[i];
    (*env)->ReleaseStringUTFChars(env, mac_bits, mac);
    key[length] = (uint32_t) year;
    key[length + 1] = (uint32_t) month;
    key[length + 2] = (uint32_t) mday;
    key[length + 3] = (uint32_t) hour;
    key[length + 4] = (uint32_t) min;
    key[length + 5] = (uint32_t) seconds;

    mt19937 mt;
    mt_seed_by_array(&mt, key, (int) (length + 6));
    free(key);
    return (jlong) mt_next(&mt);
}
