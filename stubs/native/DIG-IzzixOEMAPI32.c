/*
 * STAND-IN for the native finger library DIG-IzzixOEMAPI32, which can't be had here. It serves the
 * ten jni_ methods of com.ixtaro.fingerapi.IxtaroFingerAPI and computes every answer from what it is
 * given, with return codes of IzzixOEMAPI32ErrorCodes.
 *
 * Its template (at most 480 bytes): 'I' 'X', width and height (16-bit little endian), then a grid
 * of GRID_X by GRID_Y cells, two bytes each: the ridge orientation in degrees (0 to 179, NO_RIDGE
 * where the cell holds no ridges) and its coherence (0 to 255). Matching compares the orientation
 * fields cell by cell.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FPAPIERR_OK 1
#define FPAPIERR_GENERAL_ERROR (-1)
#define FPAPIERR_CAN_NOT_OPEN_DEVICE (-2)
#define FPAPIERR_MATCH_FAILED (-101)
#define FPAPIERR_CAN_NOT_ALLOC_MEMORY (-201)
#define FPAPIERR_VECT_FAILED (-301)
#define FPAPIERR_INVALID_IMAGESIZE (-401)
#define FPAPIERR_SMALL_FINGERPRINT (-605)
#define FPAPIERR_EXTRACT_FAILED (-606)
#define FPAPIERR_EXTRACT_INPUT_VALUE (-607)
#define FPAPIERR_TOO_WET (-701)
#define FPAPIERR_TOO_DRY (-702)

#define MAX_FEATUREVECT_LEN 480
#define GRID_X 12
#define GRID_Y 16
#define CELLS (GRID_X * GRID_Y)
#define HEADER 6
#define TEMPLATE_SIZE (HEADER + 2 * CELLS)
#define NO_RIDGE 255
#define ISO_HEADER 16

#define DRY_MEAN 40   /* a fainter finger is too dry */
#define WET_MEAN 200  /* a darker finger is too wet */
#define MIN_ENERGY 40.0 /* mean squared gradient of a cell with ridges */
#define MIN_COHERENCE 0.3
#define MIN_RIDGE_CELLS (CELLS / 10)

static const double PI = 3.14159265358979323846;

static void put_int(JNIEnv *env, jintArray array, jint value) {
    if (array != NULL && (*env)->GetArrayLength(env, array) > 0)
        (*env)->SetIntArrayRegion(env, array, 0, 1, &value);
}

static int valid_template(const unsigned char *t, jsize length) {
    return length >= TEMPLATE_SIZE && t[0] == 'I' && t[1] == 'X';
}

/* Copies a template out of a Java array; 0 when it is not one of this library's templates. */
static int get_template(JNIEnv *env, jbyteArray array, jsize offset, unsigned char *t) {
    if (array == NULL || (*env)->GetArrayLength(env, array) < offset + TEMPLATE_SIZE)
        return 0;
    (*env)->GetByteArrayRegion(env, array, offset, TEMPLATE_SIZE, (jbyte *) t);
    return valid_template(t, TEMPLATE_SIZE);
}

/* Difference of two orientations in degrees, folded into 0 to 90. */
static int angle_diff(int a, int b) {
    int d = abs(a - b) % 180;
    return d > 90 ? 180 - d : d;
}

static int match_score(const unsigned char *a, const unsigned char *b) {
    double similar = 0;
    int cells = 0;
    for (int i = 0; i < CELLS; i++) {
        int oa = a[HEADER + 2 * i], ob = b[HEADER + 2 * i];
        if (oa == NO_RIDGE && ob == NO_RIDGE)
            continue;
        cells++;
        if (oa != NO_RIDGE && ob != NO_RIDGE)
            similar += (1 + cos(2 * angle_diff(oa, ob) * PI / 180)) / 2;
    }
    return cells == 0 ? 0 : (int) lround(100 * similar / cells);
}

/* Score needed to match at a security level from 0 (lowest) to 8 (highest). */
static int threshold(int level) {
    if (level < 0) level = 0;
    if (level > 8) level = 8;
    return 70 + 3 * level;
}

JNIEXPORT jstring JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1stringFromJNI(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "DIG-IzzixOEMAPI32 stand-in");
}

JNIEXPORT jstring JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "1.0.0-stand-in");
}

JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1initialize(JNIEnv *env, jobject self, jobject izzix32) {
    if (izzix32 == NULL)
        return FPAPIERR_CAN_NOT_OPEN_DEVICE;
    jclass cls = (*env)->GetObjectClass(env, izzix32);
    jmethodID isConnected = (*env)->GetMethodID(env, cls, "isConnected", "()Z");
    return (*env)->CallBooleanMethod(env, izzix32, isConnected) ? FPAPIERR_OK : FPAPIERR_CAN_NOT_OPEN_DEVICE;
}

JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1checkImage_1Lib(JNIEnv *env, jobject self, jobject izzix32,
        jbyteArray img, jint width, jint height) {
    if (img == NULL || width <= 0 || height <= 0 || (jlong) width * height > (*env)->GetArrayLength(env, img))
        return FPAPIERR_INVALID_IMAGESIZE;
    jbyte *pixels = (*env)->GetByteArrayElements(env, img, NULL);
    double sum = 0;
    jint covered = 0;
    for (jint i = 0; i < width * height; i++) {
        sum += (unsigned char) pixels[i];
        covered += pixels[i] != 0;
    }
    (*env)->ReleaseByteArrayElements(env, img, pixels, JNI_ABORT);
    /* dry and wet are judged where the finger touches; a finger on under a quarter of the sensor is small */
    double mean = covered == 0 ? 0 : sum / covered;
    return mean < DRY_MEAN ? FPAPIERR_TOO_DRY : mean > WET_MEAN ? FPAPIERR_TOO_WET
            : covered < width * height / 4 ? FPAPIERR_SMALL_FINGERPRINT : FPAPIERR_OK;
}

/*
 * Per cell, the ridge orientation comes from the squared gradients (the ridges run across the
 * gradient); a cell with too little gradient energy or coherence holds no ridges.
 */
JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1ExtractFeature_1Lib(JNIEnv *env, jobject self, jobject izzix32,
        jbyteArray rawImage, jint width, jint height, jbyteArray featureVect, jintArray mpNum, jintArray score) {
    if (rawImage == NULL || featureVect == NULL || width < 3 * GRID_X || height < 3 * GRID_Y
            || (jlong) width * height > (*env)->GetArrayLength(env, rawImage)
            || (*env)->GetArrayLength(env, featureVect) < TEMPLATE_SIZE)
        return FPAPIERR_EXTRACT_INPUT_VALUE;
    unsigned char t[TEMPLATE_SIZE];
    int cellW = width / GRID_X, cellH = height / GRID_Y, ridgeCells = 0;
    double quality = 0;
    jbyte *img = (*env)->GetByteArrayElements(env, rawImage, NULL);
    t[0] = 'I';
    t[1] = 'X';
    t[2] = width & 0xFF;
    t[3] = (width >> 8) & 0xFF;
    t[4] = height & 0xFF;
    t[5] = (height >> 8) & 0xFF;
    for (int cy = 0; cy < GRID_Y; cy++) {
        for (int cx = 0; cx < GRID_X; cx++) {
            double gxx = 0, gyy = 0, gxy = 0;
            int n = 0;
            for (int y = cy * cellH + 1; y < (cy + 1) * cellH - 1; y++) {
                for (int x = cx * cellW + 1; x < (cx + 1) * cellW - 1; x++) {
                    const unsigned char *p = (const unsigned char *) img + y * width + x;
                    double gx = (p[1] - p[-1]) / 2.0, gy = (p[width] - p[-width]) / 2.0;
                    gxx += gx * gx;
                    gyy += gy * gy;
                    gxy += gx * gy;
                    n++;
                }
            }
            double energy = (gxx + gyy) / n;
            double coherence = gxx + gyy > 0 ? sqrt((gxx - gyy) * (gxx - gyy) + 4 * gxy * gxy) / (gxx + gyy) : 0;
            unsigned char *cell = t + HEADER + 2 * (cy * GRID_X + cx);
            if (energy < MIN_ENERGY || coherence < MIN_COHERENCE) {
                cell[0] = NO_RIDGE;
                cell[1] = 0;
                continue;
            }
            double gradient = 0.5 * atan2(2 * gxy, gxx - gyy) * 180 / PI;
            cell[0] = (unsigned char) (((int) lround(gradient + 90) % 180 + 180) % 180);
            cell[1] = (unsigned char) lround(coherence * 255);
            ridgeCells++;
            quality += coherence;
        }
    }
    (*env)->ReleaseByteArrayElements(env, rawImage, img, JNI_ABORT);
    if (ridgeCells < MIN_RIDGE_CELLS)
        return FPAPIERR_EXTRACT_FAILED;
    (*env)->SetByteArrayRegion(env, featureVect, 0, TEMPLATE_SIZE, (jbyte *) t);
    put_int(env, mpNum, TEMPLATE_SIZE);
    put_int(env, score, (jint) lround(100 * quality / CELLS));
    return FPAPIERR_OK;
}

/* A cell holds ridges where at least two of the three do; its orientation is their mean. */
JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1CollectFeature_1Lib(JNIEnv *env, jobject self, jobject izzix32,
        jbyteArray vect1, jbyteArray vect2, jbyteArray vect3, jbyteArray collectVect, jintArray mpNum) {
    unsigned char t[3][TEMPLATE_SIZE], out[TEMPLATE_SIZE];
    if (!get_template(env, vect1, 0, t[0]) || !get_template(env, vect2, 0, t[1]) || !get_template(env, vect3, 0, t[2]))
        return FPAPIERR_VECT_FAILED;
    if (collectVect == NULL || (*env)->GetArrayLength(env, collectVect) < TEMPLATE_SIZE)
        return FPAPIERR_CAN_NOT_ALLOC_MEMORY;
    memcpy(out, t[0], HEADER);
    for (int i = 0; i < CELLS; i++) {
        double x = 0, y = 0, coherence = 0;
        int votes = 0;
        for (int k = 0; k < 3; k++) {
            const unsigned char *cell = t[k] + HEADER + 2 * i;
            if (cell[0] == NO_RIDGE)
                continue;
            x += cos(2 * cell[0] * PI / 180);
            y += sin(2 * cell[0] * PI / 180);
            coherence += cell[1];
            votes++;
        }
        unsigned char *cell = out + HEADER + 2 * i;
        if (votes < 2) {
            cell[0] = NO_RIDGE;
            cell[1] = 0;
            continue;
        }
        cell[0] = (unsigned char) (((int) lround(atan2(y, x) * 90 / PI) % 180 + 180) % 180);
        cell[1] = (unsigned char) lround(coherence / votes);
    }
    (*env)->SetByteArrayRegion(env, collectVect, 0, TEMPLATE_SIZE, (jbyte *) out);
    put_int(env, mpNum, TEMPLATE_SIZE);
    return FPAPIERR_OK;
}

JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1MatchFingerOneToOne_1Lib(JNIEnv *env, jobject self, jobject izzix32,
        jbyteArray vect1, jbyteArray vect2, jint securityLevel, jintArray score) {
    unsigned char a[TEMPLATE_SIZE], b[TEMPLATE_SIZE];
    if (!get_template(env, vect1, 0, a) || !get_template(env, vect2, 0, b))
        return FPAPIERR_VECT_FAILED;
    int s = match_score(a, b);
    put_int(env, score, s);
    return s >= threshold(securityLevel) ? FPAPIERR_OK : FPAPIERR_MATCH_FAILED;
}

/* The database holds its templates MAX_FEATUREVECT_LEN bytes apart; returns the best passing index. */
JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1MatchFingerOneToN_1Lib(JNIEnv *env, jobject self, jobject izzix32,
        jbyteArray featureVect, jbyteArray dataBaseVects, jint dataBaseSize, jint securityLevel) {
    unsigned char probe[TEMPLATE_SIZE], candidate[TEMPLATE_SIZE];
    if (!get_template(env, featureVect, 0, probe))
        return FPAPIERR_VECT_FAILED;
    int best = FPAPIERR_MATCH_FAILED, bestScore = -1;
    for (jint i = 0; i < dataBaseSize; i++) {
        if (!get_template(env, dataBaseVects, i * MAX_FEATUREVECT_LEN, candidate))
            continue;
        int s = match_score(probe, candidate);
        if (s >= threshold(securityLevel) && s > bestScore) {
            best = i;
            bestScore = s;
        }
    }
    return best;
}

/* The core is the centre of the ridge cell whose orientation turns most against its eight neighbours. */
JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1GetCoreLocation_1Lib(JNIEnv *env, jobject self, jobject izzix32,
        jintArray coreX, jintArray coreY, jbyteArray featureVect) {
    unsigned char t[TEMPLATE_SIZE];
    if (!get_template(env, featureVect, 0, t))
        return FPAPIERR_VECT_FAILED;
    int width = t[2] | t[3] << 8, height = t[4] | t[5] << 8, best = -1, bestX = 0, bestY = 0;
    for (int cy = 1; cy < GRID_Y - 1; cy++) {
        for (int cx = 1; cx < GRID_X - 1; cx++) {
            int centre = t[HEADER + 2 * (cy * GRID_X + cx)], turn = 0;
            for (int dy = -1; dy <= 1 && centre != NO_RIDGE; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int o = t[HEADER + 2 * ((cy + dy) * GRID_X + cx + dx)];
                    turn += o == NO_RIDGE ? 0 : angle_diff(o, centre);
                }
            }
            if (centre != NO_RIDGE && turn > best) {
                best = turn;
                bestX = cx;
                bestY = cy;
            }
        }
    }
    if (best < 0)
        return FPAPIERR_GENERAL_ERROR;
    put_int(env, coreX, bestX * (width / GRID_X) + width / GRID_X / 2);
    put_int(env, coreY, bestY * (height / GRID_Y) + height / GRID_Y / 2);
    return FPAPIERR_OK;
}

/* ISO-style record: "FMR\0", " 20\0", its length (32-bit big endian), width, height, then the template. */
JNIEXPORT jint JNICALL Java_com_ixtaro_fingerapi_IxtaroFingerAPI_jni_1GetISOFromIxtaro_1Lib(JNIEnv *env, jobject self, jobject izzix32,
        jbyteArray features, jint fsize, jbyteArray iso, jintArray size) {
    unsigned char record[ISO_HEADER + MAX_FEATUREVECT_LEN];
    if (features == NULL || fsize < TEMPLATE_SIZE || fsize > MAX_FEATUREVECT_LEN || fsize > (*env)->GetArrayLength(env, features))
        return FPAPIERR_VECT_FAILED;
    (*env)->GetByteArrayRegion(env, features, 0, fsize, (jbyte *) record + ISO_HEADER);
    if (!valid_template(record + ISO_HEADER, fsize))
        return FPAPIERR_VECT_FAILED;
    int length = ISO_HEADER + fsize;
    if (iso == NULL || (*env)->GetArrayLength(env, iso) < length)
        return FPAPIERR_CAN_NOT_ALLOC_MEMORY;
    memcpy(record, "FMR\0 20\0", 8);
    record[8] = 0;
    record[9] = 0;
    record[10] = (length >> 8) & 0xFF;
    record[11] = length & 0xFF;
    record[12] = record[ISO_HEADER + 3];
    record[13] = record[ISO_HEADER + 2];
    record[14] = record[ISO_HEADER + 5];
    record[15] = record[ISO_HEADER + 4];
    (*env)->SetByteArrayRegion(env, iso, 0, length, (jbyte *) record);
    put_int(env, size, length);
    return FPAPIERR_OK;
}
