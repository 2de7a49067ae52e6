package c.a.a.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout into a custom view and looks up one of its children.
 */
public class ViewInjector {

    /**
     * Inflates layoutId attached to root, then returns the view with viewId found from host.
     */
    public static View inflateAndFind(View host, int layoutId, ViewGroup root, int viewId) {
        LayoutInflater.from(host.getContext()).inflate(layoutId, root);
        return host.findViewById(viewId);
    }
}
