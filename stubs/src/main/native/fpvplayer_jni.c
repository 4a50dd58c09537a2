/*
 * Stand-in for the app's native FPV library (libfpvplayer.so, not served): the JNI side of
 * com.briritor.media.FPVPlayer and com.briritor.media.PcmConverter.
 * FPVPlayer: a plain decoder/renderer stand-in; it keeps a handle per player and counts the H.264
 * packets it is given and the frames it is asked to draw, and draws nothing.
 * PcmConverter: converts interleaved PCM (u8, s16, s32, float) between mono and stereo and between
 * sample rates (linear interpolation); other sample formats are passed on unchanged. init returns
 * 0 on success, as the app's callers take it, and the converter id is its slot from 0.
 * libffmpeg.so, loaded first by the same classes, stays empty.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    long packets;
    long frames;
} Player;

JNIEXPORT jlong JNICALL Java_com_briritor_media_FPVPlayer_native_1init(JNIEnv *env, jobject self, jobject surface) {
    return (jlong) (intptr_t) calloc(1, sizeof(Player));
}

JNIEXPORT jboolean JNICALL Java_com_briritor_media_FPVPlayer_native_1decodeData(JNIEnv *env, jobject self,
        jbyteArray data, jint length, jlong handle) {
    Player *p = (Player *) (intptr_t) handle;
    if (p == NULL || data == NULL || length <= 0) {
        return JNI_FALSE;
    }
    p->packets++;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_briritor_media_FPVPlayer_native_1renderData(JNIEnv *env, jobject self,
        jbyteArray data, jint length, jint width, jint height, jint colorFormat, jlong handle) {
    Player *p = (Player *) (intptr_t) handle;
    if (p == NULL || data == NULL || length <= 0 || width <= 0 || height <= 0) {
        return JNI_FALSE;
    }
    p->frames++;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_briritor_media_FPVPlayer_native_1unInit(JNIEnv *env, jobject self, jlong handle) {
    free((void *) (intptr_t) handle);
}

/* PcmConverter: sample formats by PcmConverter.SampleFormat ordinal. */
enum { FMT_U8, FMT_S16, FMT_S32, FMT_FLT };

typedef struct {
    int inChannels, inFormat, inRate;
    int outChannels, outFormat, outRate;
    double position;       /* read position in input frames, carried between feeds */
    float last[2];         /* the last input frame of the previous feed, held for interpolation */
    int haveLast;
    uint8_t *out;
    int size, capacity;
} Converter;

#define MAX_CONVERTERS 64
static Converter *converters[MAX_CONVERTERS];

static int bytesPerSample(int format) {
    return format == FMT_U8 ? 1 : format == FMT_S16 ? 2 : 4;
}

static float readSample(const uint8_t *p, int format) {
    switch (format) {
        case FMT_U8: return (p[0] - 128) / 128.0f;
        case FMT_S16: { int16_t v; memcpy(&v, p, 2); return v / 32768.0f; }
        case FMT_S32: { int32_t v; memcpy(&v, p, 4); return v / 2147483648.0f; }
        default: { float v; memcpy(&v, p, 4); return v; }
    }
}

static void writeSample(uint8_t *p, int format, float v) {
    if (v > 1.0f) v = 1.0f;
    if (v < -1.0f) v = -1.0f;
    switch (format) {
        case FMT_U8: p[0] = (uint8_t) (v * 127.0f + 128.0f); break;
        case FMT_S16: { int16_t s = (int16_t) (v * 32767.0f); memcpy(p, &s, 2); break; }
        case FMT_S32: { int32_t s = (int32_t) (v * 2147483647.0); memcpy(p, &s, 4); break; }
        default: memcpy(p, &v, 4);
    }
}

static void append(Converter *c, const uint8_t *bytes, int n) {
    if (c->size + n > c->capacity) {
        c->capacity = (c->size + n) * 2;
        c->out = realloc(c->out, c->capacity);
    }
    memcpy(c->out + c->size, bytes, n);
    c->size += n;
}

static Converter *find(jlong id) {
    return id >= 0 && id < MAX_CONVERTERS ? converters[id] : NULL;
}

JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1init(JNIEnv *env, jobject self,
        jint inLayout, jint inSample, jint inSampleRate, jint outLayout, jint outSample, jint outSampleRate) {
    for (int i = 0; i < MAX_CONVERTERS; i++) {
        if (converters[i] == NULL) {
            Converter *c = calloc(1, sizeof(Converter));
            c->inChannels = inLayout == 2 ? 2 : 1;
            c->outChannels = outLayout == 2 ? 2 : 1;
            c->inFormat = inSample;
            c->outFormat = outSample;
            c->inRate = inSampleRate > 0 ? inSampleRate : 1;
            c->outRate = outSampleRate > 0 ? outSampleRate : 1;
            converters[i] = c;
            return i;
        }
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1feed_1data(JNIEnv *env, jobject self,
        jlong id, jbyteArray data, jint dataSize) {
    Converter *c = find(id);
    if (c == NULL || data == NULL || dataSize <= 0) {
        return -1;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    int before = c->size;
    if (c->inFormat > FMT_FLT || c->outFormat > FMT_FLT) {
        append(c, (uint8_t *) in, dataSize);
    } else {
        int inSample = bytesPerSample(c->inFormat);
        int outSample = bytesPerSample(c->outFormat);
        int frames = dataSize / (inSample * c->inChannels);
        /* Frame 0 is the previous feed's last frame when there is one; as stereo floats. */
        int count = frames + c->haveLast;
        float *buf = malloc(sizeof(float) * 2 * (count > 0 ? count : 1));
        if (c->haveLast) {
            buf[0] = c->last[0];
            buf[1] = c->last[1];
        }
        for (int k = 0; k < frames; k++) {
            for (int ch = 0; ch < 2; ch++) {
                int src = ch < c->inChannels ? ch : 0;
                buf[(k + c->haveLast) * 2 + ch] = readSample((uint8_t *) in + (k * c->inChannels + src) * inSample, c->inFormat);
            }
        }
        double step = (double) c->inRate / c->outRate;
        uint8_t frame[8];
        for (; c->position < count - 1; c->position += step) {
            int k = (int) c->position;
            float t = (float) (c->position - k);
            for (int ch = 0; ch < c->outChannels; ch++) {
                float a = buf[k * 2 + ch], b = buf[(k + 1) * 2 + ch];
                if (c->outChannels == 1 && c->inChannels == 2) {
                    a = (buf[k * 2] + buf[k * 2 + 1]) / 2;
                    b = (buf[k * 2 + 2] + buf[k * 2 + 3]) / 2;
                }
                writeSample(frame + ch * outSample, c->outFormat, a + (b - a) * t);
            }
            append(c, frame, outSample * c->outChannels);
        }
        if (count > 0) {
            c->position -= count - 1;
            c->last[0] = buf[(count - 1) * 2];
            c->last[1] = buf[(count - 1) * 2 + 1];
            c->haveLast = 1;
        }
        free(buf);
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    return c->size - before;
}

JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1get_1converted_1size(JNIEnv *env, jobject self, jlong id) {
    Converter *c = find(id);
    return c == NULL ? -1 : c->size;
}

JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1receive_1converted_1data(JNIEnv *env, jobject self,
        jlong id, jbyteArray buffer) {
    Converter *c = find(id);
    if (c == NULL || buffer == NULL) {
        return -1;
    }
    int n = (*env)->GetArrayLength(env, buffer);
    if (n > c->size) {
        n = c->size;
    }
    (*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *) c->out);
    memmove(c->out, c->out + n, c->size - n);
    c->size -= n;
    return n;
}

JNIEXPORT void JNICALL Java_com_briritor_media_PcmConverter_native_1flush(JNIEnv *env, jobject self, jlong id) {
    Converter *c = find(id);
    if (c != NULL) {
        c->position = 0;
        c->haveLast = 0;
    }
}

JNIEXPORT void JNICALL Java_com_briritor_media_PcmConverter_native_1close(JNIEnv *env, jobject self, jlong id) {
    Converter *c = find(id);
    if (c != NULL) {
        free(c->out);
        free(c);
        converters[id] = NULL;
    }
}
