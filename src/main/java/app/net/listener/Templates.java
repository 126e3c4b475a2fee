/*
 * Holds status lines and the 404 body as static strings that stay null until init runs. The
 * interim 100 Continue line uses HTTP/1.1 and the others use HTTP/1.0.
 */
package app.net.listener;

/** The status lines and bodies of the answers. */
class Templates {
	static String STATUS_100, STATUS_200, STATUS_400, STATUS_401, STATUS_404, STATUS_409, STATUS_415, BODY_404;

	static void init() {
		STATUS_100 = "HTTP/1.1 100 Continue";
		STATUS_200 = "HTTP/1.0 200 OK";
		STATUS_400 = "HTTP/1.0 400 Bad Request";
		STATUS_401 = "HTTP/1.0 401 Unauthorized";
		STATUS_404 = "HTTP/1.0 404 Not Found";
		STATUS_409 = "HTTP/1.0 409 Mountpoint in use";
		STATUS_415 = "HTTP/1.0 415 Unsupported Media Type";
		BODY_404 = "The requested stream was not found.";
	}
}
