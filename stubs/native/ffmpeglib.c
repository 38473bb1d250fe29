/*
 * Stand-in for libffmpeglib, the stream decoder and renderer behind
 * com.quasano.player.QuasanoView. No video is decoded: setup opens a TCP
 * connection to the stream's host and port, each "frame" is a 100 ms wait,
 * and the frame bitmap is painted one solid colour through Bitmap.eraseColor.
 * The LRA3 path (Native_RS_*) logs in with the device's HTTP API
 * (GetUserGroup, Basic auth) and then paces frames the same way.
 */
#define _GNU_SOURCE
#include <jni.h>
#include "standin_http.h"
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define MAXCH 128

struct chan {
	int sock;        /* RTSP-path TCP socket, -1 when none */
	int playing;     /* frames are produced */
	int paused;
	int playback;    /* playback mode: feed setElapsedTime */
	int rs;          /* started through Native_RS_* */
	double elapsed;  /* seconds of stream played */
	long base;       /* LRA3 playback: epoch seconds of the start time */
	long lastSent;   /* last whole second passed to setElapsedTime */
};

static struct chan chans[MAXCH];
static int chansReady = 0;
static int rsLoginResult = -3;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static const int colours[] = {
	(int)0xFF1E5AA0, (int)0xFF2E8B57, (int)0xFFB8860B, (int)0xFF8B3A62,
	(int)0xFF4682B4, (int)0xFF6B8E23, (int)0xFFCD5C5C, (int)0xFF708090
};

static struct chan *ch_get(int ch)
{
	if (!chansReady) {
		for (int i = 0; i < MAXCH; i++) {
			memset(&chans[i], 0, sizeof chans[i]);
			chans[i].sock = -1;
		}
		chansReady = 1;
	}
	if (ch < 0) ch = 0;
	return &chans[ch % MAXCH];
}

static void sleep_ms(int ms)
{
	struct timespec ts = { ms / 1000, (long)(ms % 1000) * 1000000L };
	while (nanosleep(&ts, &ts) != 0 && errno == EINTR)
		;
}

/* GET /control/httpapi?GetUserGroup with Basic auth; the OnVifClientInf login code. */
static int http_login(const char *host, const char *port, const char *user, const char *pw)
{
	char *body;
	int status = http_request(host, port, user, pw, "GetUserGroup", &body);
	int rc = to_code(status, body);
	free(body);
	return rc;
}

/* Splits rtsp://[user:pw@]host[:port]/... into host and port (default 554). */
static int parse_url(const char *url, char *host, size_t hostLen, char *port, size_t portLen)
{
	const char *p = strstr(url, "://");
	p = p ? p + 3 : url;
	const char *end = p + strcspn(p, "/?&");
	const char *at = NULL;
	for (const char *q = p; q < end; q++) if (*q == '@') at = q;
	if (at) p = at + 1;
	const char *hs = p, *he, *colon;
	if (*p == '[') {
		hs = p + 1;
		he = memchr(hs, ']', end - hs);
		if (!he) return -1;
		colon = (he + 1 < end && he[1] == ':') ? he + 1 : NULL;
	} else {
		colon = memchr(p, ':', end - p);
		he = colon ? colon : end;
	}
	if (he <= hs || (size_t)(he - hs) >= hostLen) return -1;
	memcpy(host, hs, he - hs);
	host[he - hs] = 0;
	if (colon && end > colon + 1 && (size_t)(end - colon - 1) < portLen) {
		memcpy(port, colon + 1, end - colon - 1);
		port[end - colon - 1] = 0;
	} else {
		snprintf(port, portLen, "554");
	}
	return 0;
}

/* Waits one frame period; in playback mode reports the elapsed time to the view. */
static int next_frame(JNIEnv *env, jobject view, int ch)
{
	sleep_ms(100);
	pthread_mutex_lock(&lock);
	struct chan *c = ch_get(ch);
	if (!c->playing || c->paused) { pthread_mutex_unlock(&lock); return -1; }
	if (!c->rs && c->sock >= 0) {
		char junk[4096];
		int r;
		while ((r = recv(c->sock, junk, sizeof junk, MSG_DONTWAIT)) > 0)
			;
		if (r == 0) { pthread_mutex_unlock(&lock); return -1; } /* peer closed: no frames */
	}
	c->elapsed += 0.1;
	long secs = -1;
	if (c->playback) {
		long now = c->base + (long)(c->elapsed + 1e-6);
		if (now != c->lastSent) secs = c->lastSent = now;
	}
	pthread_mutex_unlock(&lock);
	if (secs >= 0) {
		jclass cls = (*env)->GetObjectClass(env, view);
		jmethodID m = (*env)->GetMethodID(env, cls, "setElapsedTime", "(D)V");
		if (m) (*env)->CallVoidMethod(env, view, m, (jdouble)secs);
		if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	}
	return 0;
}

static int fill_bitmap(JNIEnv *env, jobject bitmap, int ch)
{
	if (!bitmap) return -1;
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID m = (*env)->GetMethodID(env, cls, "eraseColor", "(I)V");
	if (!m) { (*env)->ExceptionClear(env); return -1; }
	if (ch < 0) ch = 0;
	(*env)->CallVoidMethod(env, bitmap, m, (jint)colours[ch % 8]);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
	return 0;
}

/* JNI names: an '_' in a Java method name is written '_1' */
#define QV(name) Java_com_quasano_player_QuasanoView_##name

JNIEXPORT jint JNICALL QV(nativeViewInit)(JNIEnv *e, jobject o, jobject b) { return 0; }
JNIEXPORT jint JNICALL QV(nativeViewRender)(JNIEnv *e, jobject o, jobject b) { return 0; }
JNIEXPORT jint JNICALL QV(Native_1LoginContinues)(JNIEnv *e, jobject o, jint d) { return 0; }
JNIEXPORT jint JNICALL QV(Native_1audioOut)(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL QV(Native_1initFfmpeg)(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT jint JNICALL QV(Native_1cleanFfmpeg)(JNIEnv *e, jobject o, jint c, jboolean s) { return 0; }
JNIEXPORT jint JNICALL QV(Native_1setupChannel)(JNIEnv *e, jobject o, jint s) { return 0; }

JNIEXPORT jint JNICALL QV(Native_1setupFile)(JNIEnv *env, jobject o, jint ch, jstring jurl, jboolean le21)
{
	char host[256], port[16];
	if (!jurl) return -1;
	const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
	int playback = strstr(url, "starttime") != NULL || strstr(url, "endtime") != NULL;
	int rc = parse_url(url, host, sizeof host, port, sizeof port);
	(*env)->ReleaseStringUTFChars(env, jurl, url);
	if (rc != 0) return -1;
	int fd = tcp_connect(host, port, CONNECT_MS);
	if (fd < 0) return fd;
	pthread_mutex_lock(&lock);
	struct chan *c = ch_get(ch);
	if (c->sock >= 0) close(c->sock);
	c->sock = fd;
	c->playing = 0;
	c->paused = 0;
	c->rs = 0;
	c->playback = playback;
	c->elapsed = 0;
	c->base = 0;
	c->lastSent = -1;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL QV(Native_1startPlay)(JNIEnv *env, jobject o, jint ch, jboolean sound)
{
	/* a stream port that hangs up within 100 ms gives no stream */
	pthread_mutex_lock(&lock);
	struct pollfd p = { ch_get(ch)->sock, POLLIN, 0 };
	pthread_mutex_unlock(&lock);
	char b;
	if (p.fd >= 0 && poll(&p, 1, 100) > 0 && recv(p.fd, &b, 1, MSG_PEEK | MSG_DONTWAIT) == 0)
		return -1;
	pthread_mutex_lock(&lock);
	struct chan *c = ch_get(ch);
	int ok = c->sock >= 0;
	if (ok) { c->playing = 1; c->paused = 0; }
	pthread_mutex_unlock(&lock);
	return ok ? 1 : -1;
}

JNIEXPORT jint JNICALL QV(Native_1decodeOneFrame)(JNIEnv *env, jobject o, jint ch, jbyteArray audio, jboolean sound)
{
	return next_frame(env, o, ch);
}

JNIEXPORT jint JNICALL QV(Native_1updateSurface)(JNIEnv *env, jobject o, jint ch, jobject bitmap)
{
	return fill_bitmap(env, bitmap, ch);
}

JNIEXPORT jint JNICALL QV(Native_1stopPlay)(JNIEnv *env, jobject o, jint ch)
{
	pthread_mutex_lock(&lock);
	struct chan *c = ch_get(ch);
	c->playing = 0;
	c->paused = 0;
	if (c->sock >= 0) { close(c->sock); c->sock = -1; }
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL QV(Native_1Pause)(JNIEnv *env, jobject o, jint ch)
{
	pthread_mutex_lock(&lock);
	ch_get(ch)->paused = 1;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL QV(Native_1Resume)(JNIEnv *env, jobject o, jint ch)
{
	pthread_mutex_lock(&lock);
	ch_get(ch)->paused = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* ---- LRA3 path ---- */

JNIEXPORT jint JNICALL QV(Native_1RS_1login)(JNIEnv *env, jobject o, jobjectArray arr)
{
	const char *v[4] = { "", "", "", "" };
	jstring js[4] = { 0 };
	if (!arr || (*env)->GetArrayLength(env, arr) < 4) return -9;
	for (int i = 0; i < 4; i++) {
		js[i] = (jstring)(*env)->GetObjectArrayElement(env, arr, i);
		if (js[i]) v[i] = (*env)->GetStringUTFChars(env, js[i], NULL);
	}
	int rc = http_login(v[0], v[1], v[2], v[3]);
	for (int i = 0; i < 4; i++)
		if (js[i]) (*env)->ReleaseStringUTFChars(env, js[i], v[i]);
	pthread_mutex_lock(&lock);
	rsLoginResult = rc;
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL QV(Native_1RS_1setupFile)(JNIEnv *env, jobject o, jint ch) { return 0; }

static int rs_start(int ch, int playback, long base)
{
	pthread_mutex_lock(&lock);
	struct chan *c = ch_get(ch);
	int ok = rsLoginResult == 0;
	c->rs = 1;
	c->playing = ok;
	c->paused = 0;
	c->playback = playback;
	c->elapsed = 0;
	c->base = base;
	c->lastSent = -1;
	pthread_mutex_unlock(&lock);
	return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL QV(Native_1RS_1startPlay)(JNIEnv *env, jobject o, jint ch, jboolean sound)
{
	return rs_start(ch, 0, 0);
}

/* The start time is reported back as epoch seconds of its fields read as GMT, which is how
 * Playback's handler turns an LRA3 elapsed value back into a clock time. */
JNIEXPORT jint JNICALL QV(Native_1RS_1startPlayback)(JNIEnv *env, jobject o, jint ch,
	jint sy, jint smo, jint sd, jint sh, jint smi, jint ss,
	jint ey, jint emo, jint ed, jint eh, jint emi, jint es)
{
	struct tm t;
	memset(&t, 0, sizeof t);
	t.tm_year = sy - 1900; t.tm_mon = smo - 1; t.tm_mday = sd;
	t.tm_hour = sh; t.tm_min = smi; t.tm_sec = ss;
	return rs_start(ch, 1, (long)timegm(&t));
}

JNIEXPORT jint JNICALL QV(Native_1RS_1decode)(JNIEnv *env, jobject o, jint ch, jboolean force, jobject bitmap)
{
	if (next_frame(env, o, ch) < 0) return -1;
	return fill_bitmap(env, bitmap, ch);
}

JNIEXPORT jint JNICALL QV(Native_1RS_1stopPlay)(JNIEnv *env, jobject o, jint ch)
{
	pthread_mutex_lock(&lock);
	ch_get(ch)->playing = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL QV(Native_1RS_1stopPlayback)(JNIEnv *env, jobject o, jint ch)
{
	return QV(Native_1RS_1stopPlay)(env, o, ch);
}
