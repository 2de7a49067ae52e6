package com.ixrilin.wishbeen.common.utils.image;

import android.content.res.Resources;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;

/**
 * 이미지 사이즈
 */
public class WishBeenImagePath {
    /**
     * Uses the fixed DEFAULT_DENSITY, not the device density, then applies SIZE_RATE; e.g. 18.5dp
     * gives round(55.5) = 56 pixels, and SIZE_RATE 1.0 keeps it at 56.
     */
    public static int calcImageSizeByDp(float dp) {
        // 일반적으로 density가 3 이기에 3을 사용하도록 한다.
        int pixel = Math.round(dp * DEFAULT_DENSITY);

        return calcImageSizeByPixel(pixel);
    }

    public static void testSize(final SimpleDraweeView v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();
                String packageName = BaseWishBeenApplication.packageName;
                String message = "################################### width : " + measuredWidth + ", height : " + measuredHeight;
            }
        });
    }

    /**
     * The float product is truncated toward zero by the cast; with SIZE_RATE at 1.0 the pixel
     * count comes back unchanged.
     */
    public static int calcImageSizeByPixel(int pixel) {
        return (int)(pixel * SIZE_RATE);
    }

    /**
     * Converts the resource's pixel size back to dp using the real device density, rounded to two
     * decimals, and then re-scales it with DEFAULT_DENSITY; e.g. 48px at density 2 gives 24.0dp
     * and then 72 pixels. BaseWishBeenApplication.context must already be set.
     */
    public static int calcImageSizeByResource(int resourceId) {
        Resources r = BaseWishBeenApplication.context.getResources();
        float size = r.getDimension(resourceId);
        float density = r.getDisplayMetrics().density;
        return calcImageSizeByDp((float) (Math.round((size / density) * 100) / 100.0));
    }

    public static final float SIZE_RATE = 1.0f;
    public static final int DEFAULT_DENSITY = 3;

    public static ImageSize SIZE_LIST_PLAN_USER = new ImageSize(54, 54);

    public static ImageSize SIZE_LIST_PLAN = new ImageSize(1080, 460);
    public static ImageSize SIZE_LIST_RECOMMEND_A = new ImageSize(522, 458);
    public static ImageSize SIZE_LIST_RECOMMEND_B = new ImageSize(522, 626);
    public static ImageSize SIZE_LIST_SPOT = new ImageSize(300, 300);
    public static ImageSize SIZE_LIST_COMMUNITY = new ImageSize(300, 300);

    public static ImageSize SIZE_LIST_MAIN_PLAN = new ImageSize(980, 128);
    public static ImageSize SIZE_LIST_NOTI_USER = new ImageSize(81, 81);
    public static ImageSize SIZE_LIST_COMMENT_USER = new ImageSize(81, 81);
    public static ImageSize SIZE_LIST_PLAN_SUMMARY = new ImageSize(900, 300);
    public static ImageSize SIZE_LIST_OTHER_SUMMARY = new ImageSize(300, 300);

    public static ImageSize SIZE_PLAN_USER = new ImageSize(54, 54);
    public static ImageSize SIZE_PLAN_MAIN = new ImageSize(1080, 999);

    public static ImageSize SIZE_PLAN_SPOT = new ImageSize(280, 180);

    public static ImageSize SIZE_SPOT_MAIN = new ImageSize(1080, 798);
    public static ImageSize SIZE_SPOT_THUMBNAIL = new ImageSize(240, 240);
    public static ImageSize SIZE_SPOT_USER = new ImageSize(60, 60);

    public static ImageSize SIZE_POST_USER = new ImageSize(81, 81);
    public static ImageSize SIZE_POST_IMAGE = new ImageSize(1080, -1);
    public static ImageSize SIZE_POST_EDIT_IMAGE = new ImageSize(960, -1);

    public static ImageSize SIZE_MYPAGE_USER = new ImageSize(93, 93);
    public static ImageSize SIZE_MYPAGE_WISHBOARD_01 = new ImageSize(668, 416);
    public static ImageSize SIZE_MYPAGE_WISHBOARD_02 = new ImageSize(314, 197);
    public static ImageSize SIZE_MYPAGE_WISHBOARD_03 = new ImageSize(147, 197);

    public static ImageSize SIZE_MAIN_BANNER = new ImageSize(1080, 540);
    public static ImageSize SIZE_MAIN_USER = new ImageSize(200, 200);
    public static ImageSize SIZE_MAIN_USER_BACKGROUND = new ImageSize(912, 441);

    public static ImageSize SIZE_MAXIUM = new ImageSize(2160, 3840);

    public enum Size {
        SMALL,
        MEDIUM,
        LARGE,
        FULL
    }

    public static String THUMBNAIL_SECURE_KEY = "THUMBNAIL_SECURE_KEY_PLACEHOLDER";


    /**
     * Each dimension is scaled by SIZE_RATIO and truncated when the object is built, so
     * SIZE_LIST_PLAN (1080, 460) holds 864 x 368. SIZE_RATIO is read only at construction, so
     * changing it later does not alter instances that already exist, including the static ones
     * above.
     */
    public static class ImageSize {
        public static float SIZE_RATIO = 0.8F;

        public int width;
        public int height;

        public ImageSize (int w, int h) {
            width = (int)(w * SIZE_RATIO);
            height = (int)(h * SIZE_RATIO);
        }
    }

    /**
     * Returns "" when the node or its "original" child is missing; a missing "src" also comes out
     * as "", because path() yields a missing node whose asText is empty.
     */
    public static String getImagePath(JsonNode node) {
        JsonNode originalImage = getOriginalImageNode(node);
        if (originalImage == null) {
            return "";
        }
        return originalImage.path("src").asText();
    }

    public static JsonNode getOriginalImageNode(JsonNode node) {
        if (node == null) {
            return null;
        }
        return node.get("original");
    }

    /**
     * Returns "" when "original" or its "src" is absent, before any encoding or signing is done.
     */
    public static String makeThumbnailImagePath(JsonNode image, ImageSize size) {
        JsonNode node = getOriginalImageNode(image);
        if (node == null) {
            return "";
        }

        JsonNode originalSrc = node.get("src");

        if (originalSrc == null) {
            return "";
        }
        String mediaUrl = originalSrc.asText().trim();
        // Only the https scheme is removed; any other prefix stays in the source and is
        // URL-encoded along with it.
        if (mediaUrl.startsWith("https://")) {
            mediaUrl = mediaUrl.substring(8);
        }

        mediaUrl = Utils.encodeURL(mediaUrl);

        String imgWidth = size.width + "";
        String imgHeight = size.height + "";

        // path().asInt() yields 0 when the original width or height is absent, so any positive
        // requested dimension counts as larger and is left out.
        int originImgWidth = node.path("width").asInt();
        int originImgHeight = node.path("height").asInt();
        // Omit a dimension that is unset or larger than the original, so it isn't upscaled
        if (size.width < 0 || size.width > originImgWidth) {
            imgWidth = "";
        }
        if (size.height < 0 || size.height > originImgHeight) {
            imgHeight = "";
        }

        // Example: a size of 864x368 on an original of 1000x300 gives "864x/". When both sides are
        // left out, no dimension segment is added at all.
        String dimension = "";
        if (!imgHeight.equals("") || !imgWidth.equals("")) {
            dimension = String.format("%sx%s/", imgWidth, imgHeight);
        }

        String path = dimension + "smart/" + mediaUrl;
        // The signature covers only the dimension, "smart/" and source part, not the host prefix
        // added after it.
        String encoded = Utils.encryptToHmacSHA1(path, THUMBNAIL_SECURE_KEY);
        path = BaseWishBeenApplication.wishbeenApplication.getThumbnailRequestHostPrefix() +
                encoded + "/" +
                path;

        return path;
    }

    /**
     * A "localImgPath" entry takes priority. It resolves under PATH_INTERNAL_DIR_DOWNLOAD, and
     * gives "" when that file is absent, with no fallback to the remote image.
     */
    public static String makeThumbnailImagePath(JsonNode image, Size size) {
        if (image == null) {
            return "";
        }
        if (image.has("localImgPath")) {
            File f = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + image.get("localImgPath").asText());
            if (!f.exists()) {
                return "";
            }
            return "file://" + f.getPath();
        }

        String path = WishBeenImagePath.getImagePath(image).trim();

        if (path.equals("")) {
            return "";
        }

        if (path.startsWith("https://")) {
            path = path.substring(8);
        }

        String nodeSize = size.name().toLowerCase();

        path = BaseWishBeenApplication.wishbeenApplication.getThumbnailRequestHostPrefix() +
                nodeSize +
                "/" +
                path;
        return path;
    }
}
