package c.a.a.a;

import com.ixrilin.wishbeen.common.requester.core.Requester;

/**
 * Points a GET requester at path + query string. The host is added when the request is sent.
 */
public class RequestSender {

    /**
     * Example: send("/comments?", "perPage=20&sortBy=latest", r) gives the URI
     * "/comments?perPage=20&sortBy=latest".
     */
    public static void send(String path, String queryString, Requester requester) {
        requester.setUri(path + queryString);
    }
}
