/*
 * Stand-in for the app's native opus library (libopus.so, the JNI side of com.briritor.media.OpusHelper,
 * not served): the six native methods, handing on to Debian's libopus. PCM is 16-bit little-endian;
 * a short last chunk is padded with silence to the next frame length Opus takes (2.5 to 120 ms).
 * The empty libfpvplayer.so and libffmpeg.so that OpusHelper loads first are built from no source.
 */
#include <jni.h>
#include <opus/opus.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    OpusEncoder *encoder;
    OpusDecoder *decoder;
    int rate;
    int channels;
} Codec;

static jlong create(jint rate, jint channels, int encoder) {
    int err;
    Codec *c = calloc(1, sizeof(Codec));
    c->rate = rate;
    c->channels = channels;
    if (encoder) {
        c->encoder = opus_encoder_create(rate, channels, OPUS_APPLICATION_VOIP, &err);
    } else {
        c->decoder = opus_decoder_create(rate, channels, &err);
    }
    if (err != OPUS_OK) {
        free(c);
        return 0;
    }
    return (jlong) (intptr_t) c;
}

JNIEXPORT jlong JNICALL Java_com_briritor_media_OpusHelper_nativeCreateEncoder(JNIEnv *env, jobject self, jint rate, jint channels) {
    return create(rate, channels, 1);
}

JNIEXPORT jlong JNICALL Java_com_briritor_media_OpusHelper_nativeCreateDecoder(JNIEnv *env, jobject self, jint rate, jint channels) {
    return create(rate, channels, 0);
}

JNIEXPORT jint JNICALL Java_com_briritor_media_OpusHelper_nativeEncode(JNIEnv *env, jobject self, jlong pointer, jbyteArray src, jbyteArray dst) {
    Codec *c = (Codec *) (intptr_t) pointer;
    if (c == NULL || c->encoder == NULL) {
        return -1;
    }
    int samples = (*env)->GetArrayLength(env, src) / 2 / c->channels;
    /* frame lengths in 0.5 ms steps: 2.5, 5, 10, 20, 40, 60, 80, 100, 120 ms */
    static const int halves[] = {5, 10, 20, 40, 80, 120, 160, 200, 240};
    int frame = 0;
    for (int i = 0; i < 9 && frame == 0; i++) {
        if (halves[i] * c->rate / 2000 >= samples) {
            frame = halves[i] * c->rate / 2000;
        }
    }
    if (frame == 0) {
        return -1;
    }
    opus_int16 *pcm = calloc((size_t) frame * c->channels, sizeof(opus_int16));
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    for (int i = 0; i < samples * c->channels; i++) {
        pcm[i] = (opus_int16) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8));
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    jsize outLen = (*env)->GetArrayLength(env, dst);
    unsigned char *out = malloc((size_t) outLen);
    int n = opus_encode(c->encoder, pcm, frame, out, outLen);
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, dst, 0, n, (jbyte *) out);
    }
    free(out);
    free(pcm);
    return n;
}

JNIEXPORT jint JNICALL Java_com_briritor_media_OpusHelper_nativeDecode(JNIEnv *env, jobject self, jlong pointer, jbyteArray src, jbyteArray dst) {
    Codec *c = (Codec *) (intptr_t) pointer;
    if (c == NULL || c->decoder == NULL) {
        return -1;
    }
    jsize inLen = (*env)->GetArrayLength(env, src);
    jsize outLen = (*env)->GetArrayLength(env, dst);
    int maxFrame = outLen / 2 / c->channels;
    opus_int16 *pcm = malloc((size_t) outLen);
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    int samples = opus_decode(c->decoder, (const unsigned char *) in, inLen, pcm, maxFrame, 0);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    if (samples > 0) {
        jbyte *bytes = malloc((size_t) samples * c->channels * 2);
        for (int i = 0; i < samples * c->channels; i++) {
            bytes[2 * i] = (jbyte) (pcm[i] & 0xFF);
            bytes[2 * i + 1] = (jbyte) ((pcm[i] >> 8) & 0xFF);
        }
        (*env)->SetByteArrayRegion(env, dst, 0, samples * c->channels * 2, bytes);
        free(bytes);
        samples = samples * c->channels * 2;
    }
    free(pcm);
    return samples;
}

JNIEXPORT void JNICALL Java_com_briritor_media_OpusHelper_nativeDestroyEncoder(JNIEnv *env, jobject self, jlong pointer) {
    Codec *c = (Codec *) (intptr_t) pointer;
    if (c != NULL) {
        opus_encoder_destroy(c->encoder);
        free(c);
    }
}

JNIEXPORT void JNICALL Java_com_briritor_media_OpusHelper_nativeDestroyDecoder(JNIEnv *env, jobject self, jlong pointer) {
    Codec *c = (Codec *) (intptr_t) pointer;
    if (c != NULL) {
        opus_decoder_destroy(c->decoder);
        free(c);
    }
}
