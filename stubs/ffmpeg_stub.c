/*
 * Stand-in for the maker's native library libffmpeg.so (the natives of
 * com.dravelin.matching.UvcInputAPI): NV21 conversions, turns and mirroring, and FFmpeg, which
 * runs Debian's /usr/bin/ffmpeg. Only the natives that the project's Java calls are here.
 */
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <fcntl.h>
#include <errno.h>

#include "stub_image.h"

extern char **environ;

/* UVCYuvtoRgb(width, height, nv21, pixels): NV21 to pixel bytes (see stub_image.h). */
JNIEXPORT jint JNICALL Java_com_dravelin_matching_UvcInputAPI_UVCYuvtoRgb(
        JNIEnv *env, jclass cls, jint w, jint h, jbyteArray yuv, jbyteArray rgb) {
    long n = (long) w * h;
    if (w <= 0 || h <= 0 || !stub_holds(env, yuv, n * 3 / 2) || !stub_holds(env, rgb, n * 4))
        return -1;
    stub_convert(env, yuv, rgb, w, h, stub_nv21_to_pixels);
    return 0;
}

/*
 * Turns one plane of cells (1 byte for luma, 2 for the V/U pairs) of w x h cells clockwise by
 * degrees, then mirrors it left to right when mirror is set.
 */
static void turn_plane(const unsigned char *src, unsigned char *dst, int w, int h, int cell,
                       int degrees, int mirror) {
    int ow = (degrees == 90 || degrees == 270) ? h : w;
    int oh = (ow == w) ? h : w;
    for (int oy = 0; oy < oh; oy++) {
        for (int ox = 0; ox < ow; ox++) {
            int x = mirror ? ow - 1 - ox : ox, sx, sy;
            switch (degrees) {
            case 90: sx = oy; sy = h - 1 - x; break;
            case 180: sx = w - 1 - x; sy = h - 1 - oy; break;
            case 270: sx = w - 1 - oy; sy = x; break;
            default: sx = x; sy = oy; break;
            }
            memcpy(dst + cell * (oy * ow + ox), src + cell * (sy * w + sx), cell);
        }
    }
}

/* Turns the w x h NV21 frame in place; a turn by 90 or 270 leaves an h x w frame. */
static int turn_frame(JNIEnv *env, jbyteArray frame, int w, int h, int degrees, int mirror) {
    long n = (long) w * h;
    if (w <= 0 || h <= 0 || (w | h) & 1 || degrees % 90 != 0 || !stub_holds(env, frame, n * 3 / 2))
        return -1;
    degrees = (degrees % 360 + 360) % 360;
    unsigned char *copy = malloc(n * 3 / 2);
    if (copy == NULL)
        return -1;
    jbyte *data = (*env)->GetByteArrayElements(env, frame, NULL);
    memcpy(copy, data, n * 3 / 2);
    turn_plane(copy, (unsigned char *) data, w, h, 1, degrees, mirror);
    turn_plane(copy + n, (unsigned char *) data + n, w / 2, h / 2, 2, degrees, mirror);
    (*env)->ReleaseByteArrayElements(env, frame, data, 0);
    free(copy);
    return 0;
}

/* UVCYuvSPMirror(w, h, nv21, degrees, flag): turns by degrees, mirrors when flag is 1. */
JNIEXPORT jint JNICALL Java_com_dravelin_matching_UvcInputAPI_UVCYuvSPMirror(
        JNIEnv *env, jclass cls, jint w, jint h, jbyteArray frame, jint degrees, jint flag) {
    return turn_frame(env, frame, w, h, degrees, flag == 1);
}

/* UVCYuvFlip(width, height, nv21): turns the frame upside down (by 180 degrees). */
JNIEXPORT jint JNICALL Java_com_dravelin_matching_UvcInputAPI_UVCYuvFlip(
        JNIEnv *env, jclass cls, jint w, jint h, jbyteArray frame) {
    return turn_frame(env, frame, w, h, 180, 0);
}

/*
 * FFmpeg(command, size): the command's first word names the library; the words after it, up to
 * size words in all, are the arguments of /usr/bin/ffmpeg. Returns ffmpeg's exit code, or -1
 * when it could not run.
 */
JNIEXPORT jint JNICALL Java_com_dravelin_matching_UvcInputAPI_FFmpeg(
        JNIEnv *env, jclass cls, jstring command, jint size) {
    if (command == NULL)
        return -1;
    const char *text = (*env)->GetStringUTFChars(env, command, NULL);
    char *words = strdup(text);
    (*env)->ReleaseStringUTFChars(env, command, text);
    if (words == NULL)
        return -1;
    char **argv = calloc(strlen(words) / 2 + 2, sizeof(char *));
    int argc = 0, seen = 0;
    char *save = NULL;
    for (char *word = strtok_r(words, " \t\r\n", &save); word != NULL && seen < size;
         word = strtok_r(NULL, " \t\r\n", &save), seen++) {
        argv[argc++] = seen == 0 ? "ffmpeg" : word;
    }
    int code = -1;
    pid_t pid;
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_addopen(&actions, 1, "/dev/null", O_WRONLY, 0);
    if (argc > 1 && posix_spawn(&pid, "/usr/bin/ffmpeg", &actions, NULL, argv, environ) == 0) {
        int status, got;
        while ((got = waitpid(pid, &status, 0)) < 0 && errno == EINTR)
            ;
        if (got == pid && WIFEXITED(status))
            code = WEXITSTATUS(status);
    }
    posix_spawn_file_actions_destroy(&actions);
    free(argv);
    free(words);
    return code;
}
