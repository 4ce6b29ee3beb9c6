/*
 * accept tests whether a path belongs to the handler, handle answers the request, and onStart is a
 * start hook.
 */
package app.share.http;

public interface RequestHandler {

	void onStart();
	
    void handle(HttpRequest request);

    boolean accept(String path);
}
