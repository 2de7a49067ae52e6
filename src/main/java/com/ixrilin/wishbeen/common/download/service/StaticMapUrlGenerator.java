/*
 * Builds a Google Static Maps request URL from a list of markers, an optional list of paths, and
 * an image size. getString joins the pieces in a fixed order: base URL, API key, size, markers,
 * language, and then paths if listPath is not null. Each marker gets a 1-based numeric label and a
 * color taken from its category's resource row. Each path is drawn in one of two styles: as an
 * encoded polyline in blue at weight 3, or as explicit points in black at weight 1.
 */
package com.ixrilin.wishbeen.common.download.service;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.List;

public class StaticMapUrlGenerator {

    /**
     * These path styles are public and mutable, and makePathParam reads them each time it builds a
     * URL, so changing them affects every later URL.
     */
    public static int WEIGHT_PATH_SIMPLE = 1;
    public static int WEIGHT_PATH_ROUTE = 3;
    public static String COLOR_PATH_SIMPLE = "black";
    public static String COLOR_PATH_ROUTE = "blue";
    public static final String URL_STATIC_MAP = "http://maps.googleapis.com/maps/api/staticmap?sensor=false";
    public List<MapHelper.MarkerInfo> listMarker;
    public List<MapHelper.PathInfo> listPath;
    public int width;
    public int height;

    public StaticMapUrlGenerator(List<MapHelper.MarkerInfo> markers, List<MapHelper.PathInfo> path, int width, int height) {
        this.listMarker = markers;
        this.listPath = path;
        this.width = width;
        this.height = height;
    }

    /**
     * Appends one "&markers=" group for each marker, in list order, and returns an empty string
     * for an empty list.
     */
    private String makeMarkerParam() {
        String paramMarker = "";
        for (int i = 0; i < listMarker.size(); i++) {
            MapHelper.MarkerInfo marker = listMarker.get(i);
            // Categories past the end of the table are clamped to its last row, and this change is
            // written back into the caller's marker object. With 5 rows, category 7 becomes 4.
            if (marker.category >= Constants.RES_SPOT_CATEGORYS.length) {
                marker.category = Constants.RES_SPOT_CATEGORYS.length - 1;
            }
            // Index 3 of the category row is used as a color resource and resolved to an ARGB int
            // through the application context.
            int colorId = ContextCompat.getColor(BaseWishBeenApplication.context, Constants.RES_SPOT_CATEGORYS[marker.category][3]);
            // Static Maps expects colors written as 0x-prefixed hex, so the prefix is added to the
            // converted value.
            String colorString = "0x" + Utils.decToHexForWebStyle(colorId);

            paramMarker += "&markers=";
            paramMarker += "color:" + colorString;
            // Labels count from 1, so the third marker in the list is labeled 3.
            paramMarker += "|label:" + (i + 1);
            paramMarker += "|" + marker.latLng.latitude + "," + marker.latLng.longitude;
        }
        return paramMarker;
    }

    private String makePathParam(List<MapHelper.PathInfo> listPath) {
        String resultParam = "";
        for (int i = 0; i < listPath.size(); i++) {
            MapHelper.PathInfo pathInfo = listPath.get(i);
            // Each PathInfo becomes its own "&path=" parameter, so several paths produce several
            // separate lines.
            resultParam += "&path=";
            // When an encoded polyline is present, it wins and listLatLng is ignored for that
            // path.
            if (pathInfo.encodedLatLng != null) {
                resultParam += "color:";
                resultParam += COLOR_PATH_ROUTE;
                resultParam += "|weight:";
                resultParam += WEIGHT_PATH_ROUTE;
                resultParam += "|enc:";
                resultParam += pathInfo.encodedLatLng;
            } else {
                resultParam += "color:";
                resultParam += COLOR_PATH_SIMPLE;
                resultParam += "|weight:";
                resultParam += WEIGHT_PATH_SIMPLE;

                List<LatLng> listLatLng = pathInfo.listLatLng;
                // Each point is appended as "|lat,lng" in list order, giving a polyline through
                // the points.
                for (int listIdx = 0; listIdx < listLatLng.size(); listIdx++) {
                    LatLng latLng = listLatLng.get(listIdx);
                    resultParam += "|" + latLng.latitude + "," + latLng.longitude;
                }
            }
        }
        return resultParam;
    }

    public String getString() {
        String url = "";
        url += URL_STATIC_MAP;
        // The key is read from the application each time the URL is built.
        url += "&key=" + BaseWishBeenApplication.wishbeenApplication.getGoogleApiKey();
        url += "&size=" + width + "x" + height;
        // listMarker is used without a null check, so it must be set; listPath may be null and is
        // checked below.
        url += makeMarkerParam();
        // Map labels are requested in the language of the locale held by the Initializer
        // singleton.
        url += "&language=" + Initializer.getInstance().locale.getLanguage();

        if (listPath != null) {
            url += makePathParam(listPath);
        }
        return url;
    }
}
