/*
 * Stand-in for libRSNet, the LRA3 connection library behind
 * com.lge.ipsolute.lra3.SCDevice. It speaks the device's HTTP API instead:
 * GET /control/httpapi?<Command> over HTTP/1.0 with Basic auth, on the port
 * given at login. Natives the app does not use return 0 or null.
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

#define MAX_CAMERAS 24

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char gHost[256], gPort[16], gUser[128], gPw[128];
static int gCameras = 0;

/* one cached GetTimeTable answer, so a day's 24 hour queries make one request */
static char ttKey[1024];
static char *ttBody = NULL;
static time_t ttTime = 0;

/* http_request on the device remembered at login */
static int http_get(const char *cmd, char **body)
{
	char host[256], port[16], user[128], pw[128];
	pthread_mutex_lock(&lock);
	snprintf(host, sizeof host, "%s", gHost);
	snprintf(port, sizeof port, "%s", gPort);
	snprintf(user, sizeof user, "%s", gUser);
	snprintf(pw, sizeof pw, "%s", gPw);
	pthread_mutex_unlock(&lock);
	return http_request(host, port, user, pw, cmd, body);
}

/* next line of a \n-separated body; returns its length, or -1 at the end */
static int next_line(const char **p, const char **line)
{
	if (!*p || !**p) return -1;
	*line = *p;
	const char *e = strchr(*p, '\n');
	int len = e ? (int)(e - *p) : (int)strlen(*p);
	*p = e ? e + 1 : *p + len;
	return len;
}

/* GMT fields of local midnight of y-m-d (m 1-based), as the HTTP client sends them */
static void gmt_midnight(int y, int m, int d, struct tm *g)
{
	struct tm t;
	memset(&t, 0, sizeof t);
	t.tm_year = y - 1900; t.tm_mon = m - 1; t.tm_mday = d; t.tm_isdst = -1;
	time_t tt = mktime(&t);
	gmtime_r(&tt, g);
}

static const char *jstr(JNIEnv *env, jobjectArray a, int i, jstring *js)
{
	*js = (jstring)(*env)->GetObjectArrayElement(env, a, i);
	return *js ? (*env)->GetStringUTFChars(env, *js, NULL) : "";
}

/* JNI names: an '_' in a Java method name is written '_1' */
#define SC(name) Java_com_lge_ipsolute_lra3_SCDevice_##name

JNIEXPORT jint JNICALL SC(Native_1RSCONN_1init)(JNIEnv *env, jobject o) { return 0; }

JNIEXPORT void JNICALL SC(Native_1RSCONN_1destroy)(JNIEnv *env, jobject o) {}

/* loginInfo = {ip, port, user, password}; 0 ok, -1 wrong id/password, -2 timeout, -3 no connection */
JNIEXPORT jint JNICALL SC(Native_1RSCONN_1login)(JNIEnv *env, jobject o, jobjectArray info,
	jint index, jint type, jint pool)
{
	jstring js[4];
	const char *v[4];
	if (!info || (*env)->GetArrayLength(env, info) < 4) return -9;
	for (int i = 0; i < 4; i++) v[i] = jstr(env, info, i, &js[i]);
	pthread_mutex_lock(&lock);
	snprintf(gHost, sizeof gHost, "%s", v[0]);
	snprintf(gPort, sizeof gPort, "%s", v[1]);
	snprintf(gUser, sizeof gUser, "%s", v[2]);
	snprintf(gPw, sizeof gPw, "%s", v[3]);
	pthread_mutex_unlock(&lock);
	for (int i = 0; i < 4; i++) if (js[i]) (*env)->ReleaseStringUTFChars(env, js[i], v[i]);
	char *body;
	int st = http_get("GetUserGroup", &body);
	int rc = to_code(st, body);
	free(body);
	return rc;
}

JNIEXPORT jint JNICALL SC(Native_1RSCONN_1logout)(JNIEnv *env, jobject o, jint index) { return 0; }

/* camera count from GetSystemInfo's "Camera:N", at most 24; 0 on failure */
JNIEXPORT jint JNICALL SC(Native_1RSCONN_1getDvrCnt)(JNIEnv *env, jobject o, jint unused)
{
	char *body;
	int n = 0, len;
	const char *p, *line;
	if (http_get("GetSystemInfo", &body) != 200 || !body) { free(body); return 0; }
	for (p = body; (len = next_line(&p, &line)) >= 0; )
		if (len > 7 && strncmp(line, "Camera:", 7) == 0) { n = atoi(line + 7); break; }
	free(body);
	if (n < 0) n = 0;
	if (n > MAX_CAMERAS) n = MAX_CAMERAS;
	pthread_mutex_lock(&lock);
	gCameras = n;
	pthread_mutex_unlock(&lock);
	return n;
}

/* (year, month 1-based) -> the last answer line of GetRecordedDay from index 13, or null */
JNIEXPORT jstring JNICALL SC(Native_1RSCONN_1ReqRecordedDay)(JNIEnv *env, jobject o, jint year, jint month)
{
	char cmd[160], out[64];
	struct tm g;
	char *body;
	const char *p, *line, *last = NULL;
	int len, lastLen = 0;
	if (month < 1 || month > 12) return NULL;
	gmt_midnight(year, month, 1, &g);
	snprintf(cmd, sizeof cmd, "GetRecordedDay&Year=%d&Month=%d&Day=%d&Hour=%d&Min=%d&Sec=%d",
		g.tm_year + 1900, g.tm_mon + 1, g.tm_mday, g.tm_hour, g.tm_min, g.tm_sec);
	if (http_get(cmd, &body) != 200 || !body) { free(body); return NULL; }
	for (p = body; (len = next_line(&p, &line)) >= 0; )
		if (len > 0) { last = line; lastLen = len; }
	jstring r = NULL;
	if (last && lastLen > 13) {
		len = lastLen - 13 < (int)sizeof out - 1 ? lastLen - 13 : (int)sizeof out - 1;
		memcpy(out, last + 13, len);
		out[len] = 0;
		r = (*env)->NewStringUTF(env, out);
	} else {
		r = (*env)->NewStringUTF(env, "");
	}
	free(body);
	return r;
}

/* (ch, year, month 1-based, day, hour) -> the 60 minute flags of that hour, or "" */
JNIEXPORT jstring JNICALL SC(Native_1RSCONN_1ReqTimetable)(JNIEnv *env, jobject o, jint ch,
	jint year, jint month, jint day, jint hour)
{
	char cmd[200], key[1024], tag[16], out[128];
	struct tm g;
	const char *p, *line, *found = NULL;
	int len, idx = 0;
	char *body = NULL;

	gmt_midnight(year, month, day, &g);
	snprintf(cmd, sizeof cmd, "GetTimeTable&Cam=%d&Year=%d&Month=%d&Day=%d&Hour=%d&Min=0&Sec=0",
		ch, g.tm_year + 1900, g.tm_mon + 1, g.tm_mday, g.tm_hour);
	pthread_mutex_lock(&lock);
	snprintf(key, sizeof key, "%s|%s|%s|%s|%s", gHost, gPort, gUser, gPw, cmd);
	if (ttBody && strcmp(key, ttKey) == 0 && time(NULL) - ttTime < 5)
		body = strdup(ttBody);
	pthread_mutex_unlock(&lock);
	if (!body) {
		if (http_get(cmd, &body) != 200 || !body) { free(body); return (*env)->NewStringUTF(env, ""); }
		pthread_mutex_lock(&lock);
		free(ttBody);
		ttBody = strdup(body);
		snprintf(ttKey, sizeof ttKey, "%s", key);
		ttTime = time(NULL);
		pthread_mutex_unlock(&lock);
	}
	/* the line tagged "[HHH]: " for this hour, else the (hour+1)th line after the title */
	snprintf(tag, sizeof tag, "[%02dH]", hour);
	const char *byIndex = NULL;
	for (p = body; (len = next_line(&p, &line)) >= 0; idx++) {
		if (len >= 67 && strncmp(line, tag, 5) == 0) { found = line; break; }
		if (idx == hour + 1 && len >= 67) byIndex = line;
	}
	if (!found) found = byIndex;
	out[0] = 0;
	if (found) {
		memcpy(out, found + 7, 60);
		out[60] = 0;
	}
	free(body);
	return (*env)->NewStringUTF(env, out);
}

/*
 * (ch, action, speed, unused, stop): PTZcommand action codes to PTZCtrl commands.
 * stop != 0 sends CMD_PTZ_STOP whatever the action.
 */
JNIEXPORT jint JNICALL SC(Native_1RSCONN_1rsControlPTZ)(JNIEnv *env, jobject o, jint ch,
	jint action, jint speed, jint unused, jint stop)
{
	const char *c = NULL;
	char cmd[128], *body;
	if (stop) c = "STOP";
	else switch (action) {
	case 0x01: c = "UP"; break;
	case 0x02: c = "DOWN"; break;
	case 0x03: c = "LEFT"; break;
	case 0x04: c = "RIGHT"; break;
	case 0x0B: c = "ZOOMIN"; break;
	case 0x0C: c = "ZOOMOUT"; break;
	case 0x0D: c = "FOCUSOUT"; break;
	case 0x0E: c = "FOCUSIN"; break;
	}
	if (!c) return -9;
	snprintf(cmd, sizeof cmd, "PTZCtrl&Cam=%d&PTZCmd=CMD_PTZ_%s", ch, c);
	int st = http_get(cmd, &body);
	int rc = to_code(st, body);
	free(body);
	return rc;
}

/* ---- natives the app declares but does not drive: plain results ---- */

JNIEXPORT jint JNICALL SC(getChannelNum)(JNIEnv *env, jobject o, jint d)
{
	pthread_mutex_lock(&lock);
	int n = gCameras;
	pthread_mutex_unlock(&lock);
	return n;
}
JNIEXPORT jint JNICALL SC(liveStart)(JNIEnv *env, jobject o, jint d, jint n, jint c) { return 0; }
JNIEXPORT jint JNICALL SC(liveStop)(JNIEnv *env, jobject o, jint d, jint c) { return 0; }
JNIEXPORT jint JNICALL SC(render)(JNIEnv *env, jobject o, jint d, jint c) { return 0; }
JNIEXPORT jint JNICALL SC(liveMute)(JNIEnv *env, jobject o, jint d, jint s, jint c) { return 0; }
JNIEXPORT jint JNICALL SC(snapshot)(JNIEnv *env, jobject o, jint d, jint c, jstring path) { return 0; }
JNIEXPORT jint JNICALL SC(localStart)(JNIEnv *env, jobject o, jstring path) { return 0; }
JNIEXPORT jint JNICALL SC(localStop)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT void JNICALL SC(playMute)(JNIEnv *env, jobject o, jint d, jint s, jint c) {}
JNIEXPORT jint JNICALL SC(searchMonth)(JNIEnv *env, jobject o, jint d, jint c, jint y) { return 0; }
JNIEXPORT jint JNICALL SC(searchDay)(JNIEnv *env, jobject o, jint d, jint c, jint y, jint m,
	jint day, jint t) { return 0; }
JNIEXPORT jlong JNICALL SC(getPlayTime)(JNIEnv *env, jobject o, jint d, jint c) { return 0; }
JNIEXPORT jint JNICALL SC(playStart)(JNIEnv *env, jobject o, jint d, jint n, jint y, jint mo,
	jint day, jint h, jint mi, jint s, jint eh, jint emi, jint es, jboolean dvr) { return 0; }
JNIEXPORT jint JNICALL SC(playStop)(JNIEnv *env, jobject o, jint d, jint c, jboolean dvr) { return 0; }
JNIEXPORT void JNICALL SC(playFF)(JNIEnv *env, jobject o, jint d, jint c, jint a) {}
JNIEXPORT jint JNICALL SC(playSeek)(JNIEnv *env, jobject o, jint d, jint c, jint y, jint mo,
	jint day, jint h, jint mi, jint s, jint eh, jint emi, jint es, jboolean dvr) { return 0; }
JNIEXPORT jint JNICALL SC(playPauseSync)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT jint JNICALL SC(playResumeSync)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT void JNICALL SC(playFFSync)(JNIEnv *env, jobject o, jint a) {}
JNIEXPORT jint JNICALL SC(startPlaySync)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT jint JNICALL SC(stopPlaySync)(JNIEnv *env, jobject o, jboolean dvr) { return 0; }
JNIEXPORT jlong JNICALL SC(getPlayTimeSync)(JNIEnv *env, jobject o) { return 0; }
JNIEXPORT jobject JNICALL SC(getOneChannelStatus)(JNIEnv *env, jobject o, jint d) { return NULL; }
JNIEXPORT jint JNICALL SC(initChanneslStatus)(JNIEnv *env, jobject o, jint d, jint c) { return 0; }
JNIEXPORT jobject JNICALL SC(getChanneslStatus)(JNIEnv *env, jobject o, jint d, jint c) { return NULL; }
JNIEXPORT jobject JNICALL SC(getLoginRsp)(JNIEnv *env, jobject o, jint d) { return NULL; }
JNIEXPORT jobjectArray JNICALL SC(searchDayDetail)(JNIEnv *env, jobject o, jint d, jint c) { return NULL; }
