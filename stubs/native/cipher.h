/*
 * Stand-in: the wire cipher shared by ccjni.c and netdiskjni.c (the vendor's native libraries are
 * not to be had). A small keyed stream cipher of our own: the key is folded into a 64-bit seed
 * (FNV-1a), and keystream byte i is byte i % 8 of mix(seed + (i / 8) * golden), mix being the
 * splitmix64 finaliser. Data is XORed with it, so one call both encrypts and decrypts, and any
 * position can be reached directly (SetIndex). standin.server.WireCipher mirrors it in Java.
 */
#include <stdint.h>

#define CIPHER_GOLDEN 0x9E3779B97F4A7C15ULL

static uint64_t cipher_seed(const uint8_t *key, int len)
{
    uint64_t h = 0xCBF29CE484222325ULL;
    for (int i = 0; i < len; i++) {
        h = (h ^ key[i]) * 0x100000001B3ULL;
    }
    return h;
}

static uint64_t cipher_mix(uint64_t z)
{
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    return z ^ (z >> 31);
}

/* XORs len bytes of buf with the keystream from position index on; returns the next position. */
static int cipher_apply(uint64_t seed, int index, uint8_t *buf, int len)
{
    for (int i = 0; i < len; i++, index++) {
        uint32_t pos = (uint32_t) index;
        buf[i] ^= (uint8_t) (cipher_mix(seed + (pos >> 3) * CIPHER_GOLDEN) >> ((pos & 7) * 8));
    }
    return index;
}
