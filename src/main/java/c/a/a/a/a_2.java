package c.a.a.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.requester.core.Requester;

import java.util.Map;
import java.util.UUID;

/**
 * Small shared helpers: string building, request URIs, JSON fields and layout inflation.
 */
public class a_2 {

    /**
     * A builder that starts with s.
     */
    public static StringBuilder a(String s) {
        return new StringBuilder().append(s);
    }

    /**
     * A builder that starts with first followed by second.
     */
    public static StringBuilder c(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static String a(String first, String second) {
        return first + second;
    }

    public static String a(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Same as RequestSender.send: the requester's URI becomes path + queryString.
     */
    public static void a(String path, String queryString, Requester requester) {
        RequestSender.send(path, queryString, requester);
    }

    /**
     * Copies the String value stored under key in params to field of node. A missing value is
     * written as JSON null.
     */
    public static ObjectNode a(Map<UUID, Object> params, UUID key, ObjectNode node, String field) {
        return node.put(field, (String) params.get(key));
    }

    /**
     * Same as ViewInjector.inflateAndFind.
     */
    public static View a(View host, int layoutId, ViewGroup root, int viewId) {
        return ViewInjector.inflateAndFind(host, layoutId, root, viewId);
    }

    /**
     * Inflates layoutId with the LayoutInflater of parent's context.
     */
    public static View a(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
