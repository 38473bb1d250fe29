/*
 * HTTP client of the native stand-ins (ffmpeglib.c, RSNet.c): the device's HTTP API,
 * GET /control/httpapi?<Command> over HTTP/1.0 with Basic auth. Include it after
 * #define _GNU_SOURCE (for strcasestr).
 */
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define CONNECT_MS 4000

/* TCP connect with a timeout. Returns the socket, -2 on timeout, -3 when refused or unknown. */
static int tcp_connect(const char *host, const char *port, int timeoutMs)
{
	struct addrinfo hints, *res, *ai;
	int result = -3;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0)
		return -3;
	for (ai = res; ai; ai = ai->ai_next) {
		int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0) continue;
		int fl = fcntl(fd, F_GETFL, 0);
		fcntl(fd, F_SETFL, fl | O_NONBLOCK);
		int rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
		if (rc != 0 && errno == EINPROGRESS) {
			struct pollfd p = { fd, POLLOUT, 0 };
			rc = poll(&p, 1, timeoutMs);
			if (rc == 0) { close(fd); result = -2; continue; }
			int err = 0; socklen_t len = sizeof err;
			getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
			rc = (rc > 0 && err == 0) ? 0 : -1;
		}
		if (rc != 0) { close(fd); continue; }
		fcntl(fd, F_SETFL, fl);
		struct timeval tv = { 10, 0 };
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
		freeaddrinfo(res);
		return fd;
	}
	freeaddrinfo(res);
	return result;
}

static void base64(const char *in, char *out)
{
	static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	size_t n = strlen(in), i;
	const unsigned char *s = (const unsigned char *)in;
	for (i = 0; i + 2 < n; i += 3) {
		*out++ = t[s[i] >> 2];
		*out++ = t[((s[i] & 3) << 4) | (s[i + 1] >> 4)];
		*out++ = t[((s[i + 1] & 15) << 2) | (s[i + 2] >> 6)];
		*out++ = t[s[i + 2] & 63];
	}
	if (i < n) {
		*out++ = t[s[i] >> 2];
		if (i + 1 < n) {
			*out++ = t[((s[i] & 3) << 4) | (s[i + 1] >> 4)];
			*out++ = t[(s[i + 1] & 15) << 2];
		} else {
			*out++ = t[(s[i] & 3) << 4];
			*out++ = '=';
		}
		*out++ = '=';
	}
	*out = 0;
}

/*
 * GET /control/httpapi?<cmd> with Basic auth. Returns the HTTP status, or
 * -2 (timeout), -3 (no connection), -9 (other). *body gets the malloc'd body on 200.
 */
static int http_request(const char *host, const char *port, const char *user, const char *pw,
	const char *cmd, char **body)
{
	char cred[260], auth[360], *req, *buf;
	size_t cap = 16384, n = 0;
	int status = 0, r = 0;
	if (body) *body = NULL;
	if (!host[0]) return -3;
	snprintf(cred, sizeof cred, "%s:%s", user, pw);
	base64(cred, auth);
	int fd = tcp_connect(host, port, CONNECT_MS);
	if (fd < 0) return fd;
	req = malloc(strlen(cmd) + 1024);
	sprintf(req, "GET /control/httpapi?%s HTTP/1.0\r\nHost: %s:%s\r\n"
		"Authorization: Basic %s\r\nConnection: close\r\n\r\n", cmd, host, port, auth);
	r = send(fd, req, strlen(req), MSG_NOSIGNAL);
	free(req);
	if (r < 0) { close(fd); return -9; }
	buf = malloc(cap);
	long want = -1; /* total bytes when Content-Length is known */
	for (;;) {
		if (n + 4096 >= cap) buf = realloc(buf, cap *= 2);
		r = recv(fd, buf + n, cap - n - 1, 0);
		if (r <= 0) break;
		n += r;
		buf[n] = 0;
		if (want < 0) {
			char *hend = strstr(buf, "\r\n\r\n");
			if (hend) {
				char *cl = strcasestr(buf, "\r\nContent-Length:");
				if (cl && cl < hend) want = (hend + 4 - buf) + atol(cl + 17);
			}
		}
		if (want >= 0 && (long)n >= want) break;
	}
	close(fd);
	buf[n] = 0;
	if (n == 0) { free(buf); return (r < 0 && (errno == EAGAIN || errno == EWOULDBLOCK)) ? -2 : -9; }
	if (sscanf(buf, "HTTP/%*s %d", &status) != 1) { free(buf); return -9; }
	char *b = strstr(buf, "\r\n\r\n");
	b = b ? b + 4 : (strstr(buf, "\n\n") ? strstr(buf, "\n\n") + 2 : buf + n);
	if (status == 200 && body) {
		*body = strdup(b);
		/* strip CRs so the body is plain \n-separated lines */
		char *w = *body;
		for (char *p = *body; *p; p++) if (*p != '\r') *w++ = *p;
		*w = 0;
	}
	free(buf);
	return status;
}

/* maps a status (or negative error) to an OnVifClientInf code; Error 1001..1004 is a bad login */
static int to_code(int status, const char *body)
{
	if (status < 0) return status;
	if (status == 401) return -1;
	if (status != 200) return -9;
	if (body && strstr(body, "Error") && (strstr(body, "1001") || strstr(body, "1002")
			|| strstr(body, "1003") || strstr(body, "1004")))
		return -1;
	return 0;
}

