/*
 * Stand-in for the maker's native library libFaceGarraDor.so: the natives of
 * com.dravelin.FaceSDK.FaceGarraDor, com.dravelin.facedetectv1small.FaceDetect and
 * com.dravelin.facedetectv1small.GarraDor that the project's Java calls. It is a plain
 * picture-rule engine, not a face recogniser: every answer is worked out from the frames given.
 *
 * A face is a connected (4-neighbour) region of pixels whose luma is at least CONTRAST above the
 * mean luma of the searched area, whose box is at least the minimum face size. Boxes are
 * {left, top, right, bottom} with right and bottom one past the face's last column and row.
 *
 * Liveness (task 2), in this order: no face or more than one; a cut (the mean luma change from
 * the last liveness frame is above CUT_CHANGE); a grey face (BadColor); then the method's rule
 * (see track), whose IsLive, BadMovementType or Bad3DStructure holds until the method changes.
 * The method is the one THIDSetMethod set, or the movement LiveDetector passes in out[2] when it
 * differs (that restarts the method's tracking as THIDSetMethod does).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>

#include "stub_image.h"

#define MAX_FACES 64
#define CONTRAST 24     /* a face pixel is this much brighter than the searched area's mean */
#define CUT_CHANGE 40   /* mean luma change between two frames above this is a cut */
#define GREY_CHROMA 12  /* a face whose mean |V-128| + |U-128| is below this is grey */
#define DARK_SHARE 10   /* percent of a mouth or eye zone darker than the face cut: zone is dark */
#define TURN_SHARE 10   /* percent the face width or height must change by for a head turn */
#define GRID 4          /* the continuity check compares every GRID-th pixel of every GRID-th row */
#define NOT_INITED 18

/* GarraDor.Movement and GarraDor.DetectResult ordinals */
enum { KEEP_STILL, SHAKE, NOD, LEFT, RIGHT, MOVE_3D, IDLE, OPEN_MOUTH, MOVE_PHONE, BLINK_EYE,
       MOVEMENTS };
enum { NO_ERROR, IS_LIVE, NOT_LIVE, NO_FACE, NOT_SINGLE_FACE, MOVE_CLOSER, MOVE_FARTHER,
       FACE_DETECT_ERROR, GARRADOR_ERROR, BAD_MOVEMENT, BAD_COLOR, BAD_3D, BAD_CONTINUITY };

typedef struct { int left, top, right, bottom; long area; } box;

/* Engine state; both detection threads of LiveDetector use it at once, so the lock guards it. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int inited, width, height, min_w, min_h;
    int method, active, unactive, still_frames;   /* set by THIDSetMethod */
    int tracking, ref_x2, ref_y2, still, dark_seen, verdict;
    int size[2][2];                               /* least and most face width, height */
    unsigned char *previous;                      /* last liveness frame, on the GRID */
    int previous_size;
} eng;

static void forget_frames(void) {
    free(eng.previous);
    eng.previous = NULL;
}

/*
 * Faces in the luma plane y (w pixels a row) inside the box l, t, r, b: the largest cap of them,
 * largest first. *cut gets the brightness a face pixel needs.
 */
static int find_faces(const unsigned char *y, int w, int l, int t, int r, int b, int min_w,
                      int min_h, int max_w, box *faces, int cap, int *cut) {
    int rw = r - l, rh = b - t, n = 0;
    long sum = 0;
    for (int j = t; j < b; j++)
        for (int i = l; i < r; i++)
            sum += y[j * w + i];
    int bright = (int) (sum / ((long) rw * rh)) + CONTRAST;
    if (cut != NULL)
        *cut = bright;
    unsigned char *seen = calloc((size_t) rw * rh, 1);
    int *stack = malloc((size_t) rw * rh * sizeof(int));
    if (seen == NULL || stack == NULL) {
        free(seen);
        free(stack);
        return 0;
    }
    for (int i = 0; i < rw * rh; i++) {
        if (seen[i] || y[(t + i / rw) * w + l + i % rw] < bright)
            continue;
        box f = {rw, rh, 0, 0, 0};
        int top = 0;
        stack[top++] = i;
        seen[i] = 1;
        while (top > 0) {
            int k = stack[--top], kx = k % rw, ky = k / rw;
            f.area++;
            if (kx < f.left) f.left = kx;
            if (ky < f.top) f.top = ky;
            if (kx >= f.right) f.right = kx + 1;
            if (ky >= f.bottom) f.bottom = ky + 1;
            int next[4] = {kx > 0 ? k - 1 : -1, kx < rw - 1 ? k + 1 : -1, ky > 0 ? k - rw : -1,
                           ky < rh - 1 ? k + rw : -1};
            for (int m = 0; m < 4; m++) {
                int q = next[m];
                if (q >= 0 && !seen[q] && y[(t + q / rw) * w + l + q % rw] >= bright) {
                    seen[q] = 1;
                    stack[top++] = q;
                }
            }
        }
        int fw = f.right - f.left, fh = f.bottom - f.top;
        if (fw < min_w || fh < min_h || (max_w > 0 && fw > max_w))
            continue;
        f.left += l; f.right += l; f.top += t; f.bottom += t;
        int at = n < cap ? n : cap;
        for (; at > 0 && faces[at - 1].area < f.area; at--)
            if (at < cap)
                faces[at] = faces[at - 1];
        if (at < cap)
            faces[at] = f;
        if (n < cap)
            n++;
    }
    free(seen);
    free(stack);
    return n;
}

/* Percent of the zone (middle half of the face's width, rows from/10 to to/10 of its height)
 * that is darker than the face cut. */
static int dark_share(const unsigned char *y, int w, const box *f, int from, int to, int cut) {
    int fw = f->right - f->left, fh = f->bottom - f->top, dark = 0, all = 0;
    for (int j = f->top + fh * from / 10; j < f->top + fh * to / 10; j++)
        for (int i = f->left + fw / 4; i < f->right - fw / 4; i++, all++)
            dark += y[j * w + i] < cut;
    return all > 0 ? dark * 100 / all : 0;
}

/* Mean |V-128| + |U-128| over the face's bright pixels of the NV21 frame. */
static int face_chroma(const unsigned char *yuv, int w, int h, const box *f, int cut) {
    long sum = 0, n = 0;
    for (int j = f->top; j < f->bottom; j++)
        for (int i = f->left; i < f->right; i++)
            if (yuv[j * w + i] >= cut) {
                const unsigned char *vu = yuv + w * h + (j >> 1) * w + (i & ~1);
                sum += abs(vu[0] - 128) + abs(vu[1] - 128);
                n++;
            }
    return n > 0 ? (int) (sum / n) : 0;
}

/* Mean luma change from the last liveness frame (0 for the first), which this frame replaces. */
static int frame_change(const unsigned char *y, int w, int h) {
    int gw = w / GRID, gh = h / GRID;
    long sum = 0;
    if (eng.previous != NULL && eng.previous_size != gw * gh)
        forget_frames();
    int had = eng.previous != NULL;
    if (!had && (eng.previous = malloc((size_t) gw * gh)) == NULL)
        return 0;
    eng.previous_size = gw * gh;
    for (int j = 0; j < gh; j++)
        for (int i = 0; i < gw; i++) {
            unsigned char v = y[j * GRID * w + i * GRID];
            sum += abs(v - eng.previous[j * gw + i]);
            eng.previous[j * gw + i] = v;
        }
    return had && gw * gh > 0 ? (int) (sum / ((long) gw * gh)) : 0;
}

static void restart(int method) {
    eng.method = method;
    eng.tracking = eng.still = eng.dark_seen = 0;
    eng.verdict = NO_ERROR;
}

/* Whether the face width or height changed by TURN_SHARE percent since the method was set. */
static int turned(void) {
    for (int k = 0; k < 2; k++) {
        int least = eng.size[k][0], most = eng.size[k][1];
        if (most > 0 && (most - least) * 100 >= TURN_SHARE * most)
            return 1;
    }
    return 0;
}

/*
 * The method's verdict for one single-face frame. Moves are in thousandths of the face size
 * (width across, height up and down) from where the face was when the method was set.
 */
static int track(const box *f, const unsigned char *y, int w, int cut) {
    int fw = f->right - f->left, fh = f->bottom - f->top;
    int x2 = f->left + f->right, y2 = f->top + f->bottom;
    if (!eng.tracking) {
        eng.tracking = 1;
        eng.ref_x2 = x2;
        eng.ref_y2 = y2;
        eng.size[0][0] = eng.size[0][1] = fw;
        eng.size[1][0] = eng.size[1][1] = fh;
    }
    for (int k = 0; k < 2; k++) {
        int v = k == 0 ? fw : fh;
        if (v < eng.size[k][0]) eng.size[k][0] = v;
        if (v > eng.size[k][1]) eng.size[k][1] = v;
    }
    if (eng.verdict != NO_ERROR)
        return eng.verdict;
    long dx = (long) (x2 - eng.ref_x2) * 500 / fw, dy = (long) (y2 - eng.ref_y2) * 500 / fh;
    int verdict = NO_ERROR;
    switch (eng.method) {
    case KEEP_STILL:
        if (labs(dx) > eng.active || labs(dy) > eng.active) {
            eng.ref_x2 = x2;
            eng.ref_y2 = y2;
            eng.still = 0;
        }
        if (++eng.still >= eng.still_frames)
            verdict = IS_LIVE;
        break;
    case SHAKE:
    case LEFT:
    case RIGHT:
        if (labs(dy) > eng.unactive)
            verdict = BAD_MOVEMENT;
        else if ((eng.method == SHAKE ? labs(dx) : eng.method == LEFT ? -dx : dx) > eng.active)
            verdict = IS_LIVE;
        break;
    case NOD:
        if (labs(dx) > eng.unactive)
            verdict = BAD_MOVEMENT;
        else if (labs(dy) > eng.active)
            verdict = IS_LIVE;
        break;
    case MOVE_3D:
    case MOVE_PHONE:
        if (turned())
            verdict = IS_LIVE;
        break;
    case OPEN_MOUTH:
    case BLINK_EYE:
        if (eng.method == OPEN_MOUTH ? dark_share(y, w, f, 6, 9, cut) >= DARK_SHARE
                                     : dark_share(y, w, f, 1, 4, cut) >= DARK_SHARE)
            eng.dark_seen = 1;
        else if (eng.dark_seen)
            verdict = IS_LIVE;
        break;
    default:
        break;
    }
    eng.verdict = verdict;
    return verdict;
}

/* Task 1: face count in out[2], then six ints a face from out[3], x mirrored. */
static jint detect_task(JNIEnv *env, jbyteArray frame, jintArray out, int w, int h, int min_w,
                        int min_h) {
    int cap = ((*env)->GetArrayLength(env, out) - 3) / 6;
    if (!stub_holds(env, frame, (long) w * h) || cap < 0)
        return -1;
    box faces[MAX_FACES];
    jbyte *y = (*env)->GetByteArrayElements(env, frame, NULL);
    int n = find_faces((unsigned char *) y, w, 0, 0, w, h, min_w, min_h, 0, faces,
                       cap < MAX_FACES ? cap : MAX_FACES, NULL);
    (*env)->ReleaseByteArrayElements(env, frame, y, JNI_ABORT);
    jint *o = (*env)->GetIntArrayElements(env, out, NULL);
    o[2] = n;
    for (int i = 0; i < n; i++) {
        jint *s = o + 3 + 6 * i;
        s[0] = w - faces[i].right;
        s[1] = faces[i].top;
        s[2] = w - faces[i].left;
        s[3] = faces[i].bottom;
        s[4] = s[5] = 0;
    }
    (*env)->ReleaseIntArrayElements(env, out, o, 0);
    return 0;
}

/* Task 2: state in out[0] (0 no single face, 1 going on, 2 live, 4 failed), the verdict in
 * out[1] and out[2]. */
static jint liveness_task(JNIEnv *env, jbyteArray frame, jintArray out, int mode) {
    pthread_mutex_lock(&lock);
    int w = eng.width, h = eng.height, min_w = eng.min_w, min_h = eng.min_h;
    pthread_mutex_unlock(&lock);
    if (!stub_holds(env, frame, (long) w * h * 3 / 2))
        return -1;
    box faces[2];
    int cut;
    jbyte *data = (*env)->GetByteArrayElements(env, frame, NULL);
    const unsigned char *yuv = (unsigned char *) data;
    int n = find_faces(yuv, w, 0, 0, w, h, min_w, min_h, 0, faces, 2, &cut);
    pthread_mutex_lock(&lock);
    if (mode >= 0 && mode < MOVEMENTS && mode != eng.method)
        restart(mode);
    int change = frame_change(yuv, w, h), verdict;
    if (n == 0)
        verdict = NO_FACE;
    else if (n > 1)
        verdict = NOT_SINGLE_FACE;
    else if (change > CUT_CHANGE)
        verdict = BAD_CONTINUITY;
    else if (face_chroma(yuv, w, h, &faces[0], cut) < GREY_CHROMA)
        verdict = BAD_COLOR;
    else
        verdict = track(&faces[0], yuv, w, cut);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, frame, data, JNI_ABORT);
    jint state = n != 1 ? 0 : verdict == IS_LIVE ? 2 : verdict == NO_ERROR ? 1 : 4;
    jint o[3] = {state, verdict, verdict};
    (*env)->SetIntArrayRegion(env, out, 0, 3, o);
    return 0;
}

/* Request 6, the 3D check: out[3] is IsLive when the face width or height changed during the
 * movement. */
static jint depth_request(JNIEnv *env, jintArray out) {
    if ((*env)->GetArrayLength(env, out) < 4)
        return -1;
    pthread_mutex_lock(&lock);
    jint answer = turned() ? IS_LIVE : BAD_3D;
    if (answer == BAD_3D)
        eng.verdict = BAD_3D;
    pthread_mutex_unlock(&lock);
    (*env)->SetIntArrayRegion(env, out, 3, 1, &answer);
    return 0;
}

/* input: version, minimum face size, width, height, then thresholds this stand-in leaves. */
JNIEXPORT jint JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_jniInitGarraDor(
        JNIEnv *env, jclass cls, jintArray input) {
    if (!stub_holds(env, input, 4))
        return -1;
    jint p[4];
    (*env)->GetIntArrayRegion(env, input, 0, 4, p);
    if (p[2] <= 0 || p[3] <= 0)
        return -1;
    pthread_mutex_lock(&lock);
    eng.width = p[2];
    eng.height = p[3];
    eng.min_w = eng.min_h = p[1];
    eng.active = 100;
    eng.unactive = 120;
    eng.still_frames = 10;
    restart(KEEP_STILL);
    forget_frames();
    eng.inited = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_jniUninitGarraDor(JNIEnv *env,
                                                                              jclass cls) {
    pthread_mutex_lock(&lock);
    eng.inited = 0;
    forget_frames();
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Channel 0 only. params: width, height, minimum face width, minimum face height. */
JNIEXPORT jint JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_THIDInitGarraDorChannel(
        JNIEnv *env, jclass cls, jint channel, jintArray params) {
    if (channel != 0 || !stub_holds(env, params, 2))
        return -1;
    jint p[4];
    int n = (*env)->GetArrayLength(env, params) < 4 ? 2 : 4;
    (*env)->GetIntArrayRegion(env, params, 0, n, p);
    if (p[0] <= 0 || p[1] <= 0)
        return -1;
    pthread_mutex_lock(&lock);
    int ret = eng.inited ? 0 : NOT_INITED;
    if (eng.inited) {
        eng.width = p[0];
        eng.height = p[1];
        if (n == 4) {
            eng.min_w = p[2];
            eng.min_h = p[3];
        }
        restart(eng.method);
        forget_frames();
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* params[0] the Movement; given slots 3, 4 and 5: the along-axis move needed and the cross move
 * allowed (thousandths of the face size), and the frames KeepStill needs. */
JNIEXPORT jint JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_THIDSetMethod(
        JNIEnv *env, jclass cls, jint channel, jintArray params, jint length) {
    if (channel != 0 || params == NULL || length < 1)
        return -1;
    jint p[6];
    int n = (*env)->GetArrayLength(env, params);
    n = n < length ? n : length;
    n = n < 6 ? n : 6;
    if (n < 1)
        return -1;
    (*env)->GetIntArrayRegion(env, params, 0, n, p);
    if (p[0] < 0 || p[0] >= MOVEMENTS)
        return -1;
    pthread_mutex_lock(&lock);
    int ret = eng.inited ? 0 : NOT_INITED;
    if (eng.inited) {
        if (n > 3) eng.active = p[3];
        if (n > 4) eng.unactive = p[4];
        if (n > 5) eng.still_frames = p[5];
        restart(p[0]);
        forget_frames();
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* output[0..2] in: task (1 faces, 2 liveness), request (6: the 3D check), movement. */
JNIEXPORT jint JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_jniGarraDorProcess(
        JNIEnv *env, jclass cls, jbyteArray frame, jintArray output) {
    if (!stub_holds(env, output, 3))
        return -1;
    jint in[3];
    (*env)->GetIntArrayRegion(env, output, 0, 3, in);
    pthread_mutex_lock(&lock);
    int inited = eng.inited, w = eng.width, h = eng.height, min_w = eng.min_w, min_h = eng.min_h;
    pthread_mutex_unlock(&lock);
    if (!inited)
        return NOT_INITED;
    if (in[1] == 6)
        return depth_request(env, output);
    if (in[0] == 1)
        return detect_task(env, frame, output, w, h, min_w, min_h);
    if (in[0] == 2)
        return liveness_task(env, frame, output, in[2]);
    return -1;
}

/* This machine's name and architecture. */
JNIEXPORT jint JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_jniGetHardwardInfo(
        JNIEnv *env, jclass cls, jbyteArray buf) {
    struct utsname u;
    if (buf == NULL || uname(&u) != 0)
        return -1;
    int n = (*env)->GetArrayLength(env, buf);
    char *text = calloc((size_t) n + 1, 1);
    if (text == NULL)
        return -1;
    snprintf(text, (size_t) n, "%s %s", u.nodename, u.machine);
    (*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *) text);
    free(text);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_jniGetSDKVersionInfo(
        JNIEnv *env, jclass cls, jlongArray date) {
    jlong day = STUB_DATE;
    if (stub_holds(env, date, 1))
        (*env)->SetLongArrayRegion(env, date, 0, 1, &day);
    return (*env)->NewStringUTF(env, STUB_VERSION);
}

/* Pixel bytes (see stub_image.h) to NV21. */
JNIEXPORT jint JNICALL Java_com_dravelin_FaceSDK_FaceGarraDor_jniRGBtoYUV(
        JNIEnv *env, jclass cls, jbyteArray rgb, jbyteArray yuv, jint w, jint h) {
    long n = (long) w * h;
    if (w <= 0 || h <= 0 || (w | h) & 1 || !stub_holds(env, rgb, n * 4)
        || !stub_holds(env, yuv, n * 3 / 2))
        return -1;
    stub_convert(env, rgb, yuv, w, h, stub_pixels_to_nv21);
    return 0;
}

/* The idle worker of GarraDor: there is no background 3D work, so Idle answers 0. */
JNIEXPORT jint JNICALL Java_com_dravelin_facedetectv1small_GarraDor_jniLive3DDetectWorking(
        JNIEnv *env, jclass cls, jint movement) {
    return movement == IDLE ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_dravelin_facedetectv1small_FaceDetect_jniInitFaceDetect(
        JNIEnv *env, jobject self) {
    return 0;
}

/*
 * buffer in: [2..5] the roi (all 0: the whole picture), [6] the minimum face size, [7] the
 * largest face width. Out: [0] the count, face m at [2 + 8m .. 5 + 8m], as many as fit.
 */
JNIEXPORT jint JNICALL Java_com_dravelin_facedetectv1small_FaceDetect_jniFaceDetect(
        JNIEnv *env, jobject self, jbyteArray gray, jintArray buffer, jint w, jint h) {
    if (w <= 0 || h <= 0 || !stub_holds(env, gray, (long) w * h) || !stub_holds(env, buffer, 8))
        return -1;
    int len = (*env)->GetArrayLength(env, buffer), cap = (len - 6) / 8 + 1;
    jint *b = (*env)->GetIntArrayElements(env, buffer, NULL);
    int l = b[2] < 0 ? 0 : b[2], t = b[3] < 0 ? 0 : b[3];
    int r = b[4] > w ? w : b[4], bt = b[5] > h ? h : b[5];
    if (r <= l || bt <= t) {
        l = t = 0;
        r = w;
        bt = h;
    }
    box faces[MAX_FACES];
    jbyte *y = (*env)->GetByteArrayElements(env, gray, NULL);
    int n = find_faces((unsigned char *) y, w, l, t, r, bt, b[6], b[6], b[7], faces,
                       cap < MAX_FACES ? cap : MAX_FACES, NULL);
    (*env)->ReleaseByteArrayElements(env, gray, y, JNI_ABORT);
    b[0] = n;
    for (int m = 0; m < n; m++) {
        b[2 + 8 * m] = faces[m].left;
        b[3 + 8 * m] = faces[m].top;
        b[4 + 8 * m] = faces[m].right;
        b[5 + 8 * m] = faces[m].bottom;
    }
    (*env)->ReleaseIntArrayElements(env, buffer, b, 0);
    return 0;
}

/* values[0]: sharpness (mean absolute luma step to the right and down) of the face box,
 * values[2]: its mean luma. */
JNIEXPORT jint JNICALL Java_com_dravelin_facedetectv1small_FaceDetect_jniGetFaceQuality(
        JNIEnv *env, jobject self, jbyteArray gray, jbyteArray bits, jint w, jint h,
        jintArray face, jfloatArray values, jbyteArray extra) {
    if (w <= 0 || h <= 0 || !stub_holds(env, gray, (long) w * h) || !stub_holds(env, face, 4)
        || !stub_holds(env, values, 3))
        return -1;
    jint f[4];
    (*env)->GetIntArrayRegion(env, face, 0, 4, f);
    int l = f[0] < 0 ? 0 : f[0], t = f[1] < 0 ? 0 : f[1];
    int r = f[2] > w ? w : f[2], b = f[3] > h ? h : f[3];
    if (r <= l || b <= t)
        return -1;
    jbyte *data = (*env)->GetByteArrayElements(env, gray, NULL);
    const unsigned char *y = (unsigned char *) data;
    double luma = 0, steps = 0;
    for (int j = t; j < b; j++)
        for (int i = l; i < r; i++) {
            int v = y[j * w + i];
            luma += v;
            if (i + 1 < r) steps += abs(y[j * w + i + 1] - v);
            if (j + 1 < b) steps += abs(y[(j + 1) * w + i] - v);
        }
    (*env)->ReleaseByteArrayElements(env, gray, data, JNI_ABORT);
    double area = (double) (r - l) * (b - t);
    jfloat sharp = (jfloat) (steps / area), mean = (jfloat) (luma / area);
    (*env)->SetFloatArrayRegion(env, values, 0, 1, &sharp);
    (*env)->SetFloatArrayRegion(env, values, 2, 1, &mean);
    return 0;
}

static void pixels_to_gray(const unsigned char *px, unsigned char *gray, int w, int h) {
    for (long i = 0; i < (long) w * h; i++, px += 4)
        gray[i] = (unsigned char) stub_luma(px[PIXEL_R], px[PIXEL_G], px[PIXEL_B]);
}

/* Luma of pixel bytes (see stub_image.h). */
JNIEXPORT jint JNICALL Java_com_dravelin_facedetectv1small_FaceDetect_jniARGBtoGray(
        JNIEnv *env, jobject self, jbyteArray argb, jbyteArray gray, jint w, jint h) {
    long n = (long) w * h;
    if (w <= 0 || h <= 0 || !stub_holds(env, argb, n * 4) || !stub_holds(env, gray, n))
        return -1;
    stub_convert(env, argb, gray, w, h, pixels_to_gray);
    return 0;
}

/* sdkInfo[0]: the version number, sdkInfo[1]: its date (yyyymmdd). */
JNIEXPORT jint JNICALL Java_com_dravelin_facedetectv1small_FaceDetect_jniGetFaceDetectSDKVersion(
        JNIEnv *env, jclass cls, jlongArray info) {
    if (!stub_holds(env, info, 1))
        return -1;
    jlong v[2] = {STUB_VERSION_NUMBER, STUB_DATE};
    (*env)->SetLongArrayRegion(env, info, 0, (*env)->GetArrayLength(env, info) < 2 ? 1 : 2, v);
    return 0;
}
