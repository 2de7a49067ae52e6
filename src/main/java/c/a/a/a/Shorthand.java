package c.a.a.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.UUID;

/**
 * Small shared helpers: string building, JSON fields and layout inflation.
 */
public class Shorthand {

    /**
     * A builder that starts with s.
     */
    public static StringBuilder builder(String s) {
        return new StringBuilder().append(s);
    }

    /**
     * A builder that starts with first followed by second.
     */
    public static StringBuilder builder(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Copies the String value stored under key in params to field of node. A missing value is
     * written as JSON null.
     */
    public static ObjectNode putParam(Map<UUID, Object> params, UUID key, ObjectNode node, String field) {
        return node.put(field, (String) params.get(key));
    }

    /**
     * Inflates layoutId with the LayoutInflater of parent's context.
     */
    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
