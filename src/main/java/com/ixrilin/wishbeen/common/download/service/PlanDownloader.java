/*
 * Downloads a travel plan for offline use: it fetches the plan's JSON, collects every image it
 * needs into one download list, and then moves the finished result into the plan's download
 * directory. prepare() requests the plan; on success init() builds a temp directory, an
 * ImageDownloader and the list of ImageInfo entries, and writes a "localImgPath" or "staticMap"
 * path into each JSON node that owns an image. savePlanData() then stores the rewritten JSON, and
 * onStart tells the caller it may call download(). The imageLoaderListener callbacks report
 * progress through the shared counters and, on completion, replace any previous copy of the plan
 * with the temp directory.
 */
package com.ixrilin.wishbeen.common.download.service;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.map.MapHelper;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.ImageDownloader;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlanDownloader {
    /**
     * Callbacks for the caller; each carries the plan id so one listener can serve several
     * downloaders, and the progress callbacks pass the running count and the total.
     */
    public interface OnPlanDownloadListener {
        void onStart(String planId);
        void onDownloaded(String planId, int currCnt, int totCnt, String url);
        void onError(String planId, int currCnt, int totCnt, String url, Exception exception);
        void onDownloadCompleted(String planId, String title);
        void onPlanError(String planId);
        void onStopped(String planId);
    }

    /**
     * Upper bound on how many spot images are kept and downloaded per spot; addSpotImages drops
     * any beyond this from the saved JSON as well.
     */
    public final static int MAX_CNT_SPOT_IMAGES = 3;

    /**
     * Plan JSON from the detail request, edited in place by init() so that it points at local
     * files before savePlanData() writes it.
     */
    public ObjectNode mNodePlan;
    public OnPlanDownloadListener mListener;
    public ImageDownloader mImageDownloader;
    public String mPlanId;
    /**
     * Images handled so far; raised by both the success and the error callback.
     */
    public int mCurrCnt;
    /**
     * Size of mListImgInfo once init() has finished, including the deduplicated transit icons.
     */
    public int mTotCnt;
    /**
     * Download list shared by every add* method; getAddedLocalImgPath searches it to reuse paths
     * for repeated URLs.
     */
    public ArrayList<ImageDownloader.ImageInfo> mListImgInfo;
    /**
     * Staging directory under the temp download root; all local paths are relative to the temp
     * root and start with the plan id, so they land inside it.
     */
    public File mDirTempPlan;
    /**
     * Width in pixels requested for every static map; the heights are scaled by the same factor so
     * the map keeps the on-screen aspect ratio.
     */
    public int MAX_SIZE_STATIC_MAP = 640;
    public int widthStaticMap;
    public int heightPlanStaticMap;
    public int heightTransitStaticMap;
    public int heightSpotStaticMap;
    /**
     * Shared default spot image node; spots without images all get this one node in their
     * spotImages array, so it is downloaded once.
     */
    public ObjectNode mNodeSpotDefaultImage;

    /**
     * Scales each map height by 640 divided by the display width; for example, a 1080 px wide
     * display and a 600 px plan map height give a ratio of about 0.5926 and a height of
     * round(355.6) = 356.
     */
    public PlanDownloader(Context context, String planId, OnPlanDownloadListener listener) {
        mPlanId = planId;
        mListener = listener;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayWidth = display.getWidth();
        Resources resource = context.getResources();
        int heightPlan = resource.getDimensionPixelSize(R.dimen.map_height_plan);
        int heightTransit = resource.getDimensionPixelSize(R.dimen.map_height_transit);
        int heightSpot = resource.getDimensionPixelSize(R.dimen.map_height_spot);

        double ratio = ((double) MAX_SIZE_STATIC_MAP) / displayWidth;
        widthStaticMap = MAX_SIZE_STATIC_MAP;
        heightPlanStaticMap = (int) Math.round(heightPlan * ratio);
        heightTransitStaticMap = (int) Math.round(heightTransit *ratio);
        heightSpotStaticMap = (int) Math.round(heightSpot *ratio);

        mListImgInfo = new ArrayList<ImageDownloader.ImageInfo>();
    }

    /**
     * Starts the plan detail request; nothing else can run before its onSuccess, because init()
     * creates mImageDownloader and mDirTempPlan there.
     */
    public void prepare() {
        Map<UUID, Object> params = new HashMap<UUID, Object>();
        params.put(PlanRequester.Detail.PARAM_ID, mPlanId);
        PlanRequester.Detail planRequester = new PlanRequester.Detail(null, params);
        planRequester.req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onSuccess(Response result) {
                // The order matters: init() must rewrite the JSON with local paths before
                // savePlanData() writes it, and onStart is only sent once both have run.
                mNodePlan = (ObjectNode) result.nodeData;
                mTotCnt = init();
                savePlanData();

                mListener.onStart(mPlanId);
            }

            @Override
            public void onError(Exception e) {
                // A failed detail request ends the process here; the temp directory is not created
                // and no image is queued.
                mListener.onPlanError(mPlanId);
            }
        });
    }

    /**
     * Requires a successful prepare(), since mImageDownloader is only created in init().
     */
    public void download() {
        mImageDownloader.execute();
    }

    /**
     * If prepare() has not yet created a downloader there is nothing to cancel, so onStopped is
     * reported at once; otherwise stopping is handed to the downloader, and
     * imageLoaderListener.onStopped removes the temp directory and reports.
     */
    public void stop() {
        if (mImageDownloader == null) {
            mListener.onStopped(mPlanId);
        } else {
            mImageDownloader.stop();
        }
    }

    /**
     * Bridges ImageDownloader events to OnPlanDownloadListener and owns the final step of moving
     * the temp directory into place.
     */
    public ImageDownloader.ImageDownloadListener imageLoaderListener = new ImageDownloader.ImageDownloadListener() {
        @Override
        public void onStopped() {
            // A stopped download leaves no partial plan; if deletion fails, only a warning is
            // logged and onStopped is still reported.
            try {
                FileUtils.deleteDirectory(mDirTempPlan);
            } catch (IOException e) {
                Log.w(BaseWishBeenApplication.packageName, e);
            }
            mListener.onStopped(mPlanId);
        }

        @Override
        public void onImageDownloaded(ImageDownloader.ImageInfo imgInfo) {
            // Both success and error use the same pre-incremented counter; with 8 successes and 2
            // errors, the last count reported is 10.
            mListener.onDownloaded(mPlanId, ++mCurrCnt, mTotCnt, imgInfo.imgUrl);
        }

        @Override
        public void onError(ImageDownloader.ImageInfo imgInfo, Exception e) {
            mListener.onError(mPlanId, ++mCurrCnt, mTotCnt, imgInfo.imgUrl, e);
        }

        @Override
        public void onImageDownloadCompleted() {
            // The final directory uses the same plan-id suffix as the temp one, so the relative
            // paths written into the JSON stay valid after the move.
            File dirPlan = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + mPlanId);
            try {
                if (dirPlan.exists()) {
                    // The old directory's timestamp is read before FileUtils.deleteDirectory touches it, then set on
                    // the temp directory. If an IOException is caught here, onPlanError is
                    // reported instead of onDownloadCompleted.
                    long lastTime = dirPlan.lastModified();
                    FileUtils.deleteDirectory(dirPlan);
                    mDirTempPlan.setLastModified(lastTime);
                }
                // Runs whether or not an old copy existed; moveDirectory needs the destination to
                // be absent, which the deletion above ensures.
                FileUtils.moveDirectory(mDirTempPlan, dirPlan);
            } catch (IOException e) {
                Log.w(BaseWishBeenApplication.packageName, e);
                mListener.onPlanError(mPlanId);
                return;
            }

            // The title comes from the plan's "name" field and is only read after the move
            // succeeds.
            String title = mNodePlan.get("name").asText();
            mListener.onDownloadCompleted(mPlanId, title);
        }
    };

    /**
     * Builds the complete download list and returns its size; the order matters because
     * mNodeSpotDefaultImage must exist before the event loop, and because getAddedLocalImgPath
     * only finds images that were already added.
     */
    private int init() {
        // Create temp dir
        mDirTempPlan = new File(Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD + mPlanId);
        try {
            // Clears leftovers from an earlier run of the same plan, so stale files are never
            // moved into the final directory.
            FileUtils.deleteDirectory(mDirTempPlan);
        } catch (IOException e) {
            Log.w(BaseWishBeenApplication.packageName, e);
        }
        mDirTempPlan.mkdirs();

        // Create downloader
        mImageDownloader = new ImageDownloader();
        mImageDownloader.setImageLoaderListener(imageLoaderListener);

        // Plan Image
        ObjectNode nodePlanImg = (ObjectNode) mNodePlan.get("planImg");
        // When the plan has no image, a copy of the configured default is inserted, so the saved
        // JSON always has a planImg with a local path.
        if (nodePlanImg == null) {
            nodePlanImg = (ObjectNode) JsonUtils.stringToJsonNode(Initializer.getInstance().defaultImages.get().get("plan").toString());
            mNodePlan.put("planImg", nodePlanImg);
        }
        String url = WishBeenImagePath.makeThumbnailImagePath(nodePlanImg, WishBeenImagePath.Size.LARGE);
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        ImageDownloader.ImageInfo imgInfo = new ImageDownloader.ImageInfo();
        imgInfo.imgUrl = url;
        imgInfo.localImgPath = mPlanId + "/" + uuidStr;
        nodePlanImg.put("localImgPath", imgInfo.localImgPath);
        addImage(imgInfo);

        // User Profile Image
        ObjectNode nodeUser = (ObjectNode) mNodePlan.get("user");
        // Like the plan image, the user's missing profile image is replaced with a copy of the
        // default "user" image, here at MEDIUM size.
        ObjectNode nodeProfileImg = (ObjectNode) nodeUser.get("profileImg");
        if (nodeProfileImg == null) {
            nodeProfileImg= (ObjectNode)JsonUtils.stringToJsonNode(Initializer.getInstance().defaultImages.get().get("user").toString());
            nodeUser.put("profileImg", nodeProfileImg);
        }
        url = WishBeenImagePath.makeThumbnailImagePath(nodeProfileImg, WishBeenImagePath.Size.MEDIUM);
        uuid = UUID.randomUUID();
        uuidStr = uuid.toString();
        imgInfo = new ImageDownloader.ImageInfo();
        imgInfo.imgUrl = url;
        imgInfo.localImgPath = mPlanId + "/" + uuidStr;
        nodeProfileImg.put("localImgPath", imgInfo.localImgPath);
        addImage(imgInfo);

        // Spot Default Image
        mNodeSpotDefaultImage = (ObjectNode)JsonUtils.stringToJsonNode(Initializer.getInstance().defaultImages.get().get("spot").toString());
        url = WishBeenImagePath.makeThumbnailImagePath(mNodeSpotDefaultImage, WishBeenImagePath.Size.LARGE);
        uuid = UUID.randomUUID();
        uuidStr = uuid.toString();
        String localImgPath = mPlanId + "/" + uuidStr;
        mNodeSpotDefaultImage.put("localImgPath", localImgPath);
        ImageDownloader.ImageInfo imgInfoSpotDefault = new ImageDownloader.ImageInfo();
        imgInfoSpotDefault.imgUrl = url;
        imgInfoSpotDefault.localImgPath = localImgPath;
        addImage(imgInfoSpotDefault);

        // "events" is an array of days, and each day is an array of events; only "spot" and
        // "my-spot" events carry spot images and notes.
        JsonNode arrEvents = mNodePlan.get("events");
        HashMap<String, JsonNode> mapNodeSpot = new HashMap<String, JsonNode>();
        for (int i = 0 ; i < arrEvents.size() ; ++i) {
            JsonNode arrEvent = arrEvents.get(i);
            for (int j = 0 ; j < arrEvent.size() ; ++j) {
                ObjectNode nodeEvent = (ObjectNode) arrEvent.get(j);
                String type = nodeEvent.get("type").asText();
                if (type.equals("spot")) {
                    ObjectNode nodeSpot = (ObjectNode) nodeEvent.get("spot");
                    String spotId = nodeSpot.get("_id").asText();
                    JsonNode nodeSpotAdded = mapNodeSpot.get(spotId);
                    // A spot that appears again reuses the first occurrence's image, static map
                    // and founder nodes, so the same files are shared and nothing new is queued.
                    if (nodeSpotAdded != null) {
                        nodeSpot.put("spotImages", nodeSpotAdded.get("spotImages"));
                        nodeSpot.put("staticMap", nodeSpotAdded.get("staticMap"));
                        nodeSpot.put("founderImg", nodeSpotAdded.get("founderImg"));
                    } else {
                        addSpotImages(nodeSpot);
                        addSpotStaticMapImages(nodeSpot, false);
                        mapNodeSpot.put(spotId, nodeSpot);
                    }
                } else if (type.equals("my-spot")) {
                    // My-spots are not deduplicated by id, and their static map uses the fixed
                    // category and an empty location id.
                    addSpotImages(nodeEvent);
                    addSpotStaticMapImages(nodeEvent, true);
                }
                if (type.equals("spot") || type.equals("my-spot")) {
                    // Notes are processed for every occurrence, including repeated spots, because
                    // they belong to the event and not to the spot.
                    JsonNode arrPosts = nodeEvent.get("notes");
                    addPostImages(arrPosts);
                }
            }
        }

        // These run after the event loop, because the day and transit maps read the spot events
        // and the icons are deduplicated by file name across the whole plan.
        addDayStaticMapImages();

        addTransitStaticMapImages();

        addTransImages();

        mImageDownloader.setListImageInfo(mListImgInfo);

        // Stored here and returned to prepare(), which assigns it again; both give the same value.
        mTotCnt = mListImgInfo.size();
        return mTotCnt;
    }

    private void savePlanData() {
        // Tags the saved JSON with the app's current plan version before it is written.
        mNodePlan.put("planVer", Initializer.getInstance().getCurrentPlanVer());

        // The JSON is written under a fixed file name inside the temp directory, so it moves with
        // the images when the download completes.
        File filePlan = new File(mDirTempPlan.getPath() + "/d3c16a66-ccbd-430c-a22e-fa15f5fdf2af");
        FileWriter fileWriter = null;
        try{
            fileWriter = new FileWriter(filePlan);
            fileWriter.write(mNodePlan.toString());
        }catch(IOException e){
            // Write and close failures are rethrown unchecked; since this runs inside the
            // request's onSuccess, onStart is then not reached.
            throw new RuntimeException(e);
        }finally{
            if(fileWriter != null){
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * For each "google-transportation" event, builds a three-node list of the previous event, the
     * transit event and the next event, and renders it with the transit map height; the resulting
     * local path is stored in the event's "staticMap".
     */
    private void addTransitStaticMapImages() {
        JsonNode arrEvents = mNodePlan.get("events");
        for (int i = 0 ; i < arrEvents.size() ; ++i) {
            JsonNode nodeDayPlan = arrEvents.get(i);
            for (int j = 0; j < nodeDayPlan.size(); ++j) {
                JsonNode nodeEvent = nodeDayPlan.get(j);
                if (nodeEvent.get("type").asText().equals("google-transportation")) {
                    ObjectMapper objectMapper = new ObjectMapper(null, null, null);
                    ArrayNode nodesMap = objectMapper.createArrayNode();
                    JsonNode nodeDpSpot = nodeDayPlan.get(j - 1);
                    nodesMap.add(nodeDpSpot);
                    nodesMap.add(nodeEvent);
                    nodeDpSpot = nodeDayPlan.get(j + 1);
                    nodesMap.add(nodeDpSpot);
                    String mapImgPath = addStaticMapImages(nodesMap, heightTransitStaticMap);
                    ((ObjectNode) nodeEvent).put("staticMap", mapImgPath);
                }
            }
        }
    }

    /**
     * Produces one static map per day, in day order, so index i of "staticMaps" matches day i of
     * "events".
     */
    private void addDayStaticMapImages() {
        JsonNode arrEvents = mNodePlan.get("events");
        ObjectMapper objectMapper = new ObjectMapper(null, null, null);
        ArrayNode arrStaticMaps = objectMapper.createArrayNode();

        for (int i = 0 ; i < arrEvents.size() ; ++i) {
            String mapImageUrl = addStaticMapImages(arrEvents.get(i), heightPlanStaticMap);
            arrStaticMaps.add(mapImageUrl);
        }

        mNodePlan.put("staticMaps", arrStaticMaps);
    }

    /**
     * Queues a single-marker map for one spot; spots use their "cat1" category and id, while
     * my-spots keep category 99 and an empty location id.
     */
    private void addSpotStaticMapImages(ObjectNode nodeSpot, boolean isMySpot) {
        int ca1 = 99;
        String locationId = "";
        if (!isMySpot) {
            locationId = nodeSpot.get("_id").asText();
            ca1 = nodeSpot.get("cat1").asInt();
        }
        JsonNode nodeLocation = nodeSpot.get("location");
        // Spots without "location" or "location.loc" get no "staticMap" entry and add nothing to
        // the download count.
        if (nodeLocation == null)
            return;
        if (nodeLocation.get("loc") == null)
            return;
        LatLng latLng = MapHelper.convertLatLng(nodeSpot);

        MapHelper.MarkerInfo markerInfo = new MapHelper.MarkerInfo();
        markerInfo.category = ca1;
        markerInfo.latLng = latLng;
        List<MapHelper.MarkerInfo> listMarker = new ArrayList<MapHelper.MarkerInfo>();
        listMarker.add(markerInfo);

        // Generate url
        StaticMapUrlGenerator urlGenerator = new StaticMapUrlGenerator(listMarker, null, widthStaticMap, heightSpotStaticMap);
        String url = urlGenerator.getString();

        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        ImageDownloader.ImageInfo imgInfo = new ImageDownloader.ImageInfo();
        imgInfo.imgUrl = url;
        // The location id adds one folder level, so maps of different spots are kept apart in the
        // plan directory.
        imgInfo.localImgPath = mPlanId + "/" + locationId + "/" + uuidStr;
        nodeSpot.put("staticMap", imgInfo.localImgPath);

        addImage(imgInfo);
    }

    /**
     * Returns the local path of the map for a list of events, and queues its download unless the
     * list is empty.
     */
    private String addStaticMapImages(JsonNode nodeDayPlan, int height) {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        // An empty list needs no request: the bundled default map is copied straight into the temp
        // directory at the returned path, and nothing is added to mListImgInfo, so the total count
        // ignores it.
        if (nodeDayPlan.size() == 0) {// no spot on this day
            String localImgPath = mPlanId + "/" + uuidStr;
            Utils.copyImageResourceToFile(BaseWishBeenApplication.context, R.drawable.default_static_map, Constants.PATH_INTERNAL_DIR_TEMP_DOWNLOAD + localImgPath);
            return localImgPath;
        }
        List<MapHelper.MarkerInfo> listMarker = MapHelper.getMarkerInfoList(nodeDayPlan, 0);
        List<MapHelper.PathInfo> listPath = MapHelper.getPathInfoList(nodeDayPlan, false);
        // Generate url
        StaticMapUrlGenerator urlGenerator = new StaticMapUrlGenerator(listMarker, listPath, widthStaticMap, height);
        String url = urlGenerator.getString();
        // URLs of 2048 characters or more fall back in two steps: first getPathInfoList with true,
        // and if still too long, markers only with no path; for example, a 2500-character URL that
        // stays at 2100 after the first retry ends up with markers only.
        if (url.length() >= 2048) {
            listPath = MapHelper.getPathInfoList(nodeDayPlan, true);
            urlGenerator = new StaticMapUrlGenerator(listMarker, listPath, widthStaticMap, height);
            url = urlGenerator.getString();
            if (url.length() >= 2048) {
                urlGenerator = new StaticMapUrlGenerator(listMarker, null, widthStaticMap, height);
                url = urlGenerator.getString();
            }
        }

        ImageDownloader.ImageInfo imgInfo = new ImageDownloader.ImageInfo();
        imgInfo.imgUrl = url;
        imgInfo.localImgPath = mPlanId + "/" + uuidStr;

        addImage(imgInfo);

        return imgInfo.localImgPath;
    }

    /**
     * Collects transit stop icons keyed by the URL's file name, so stops sharing an icon point at
     * one "trans/" file and it is queued only once.
     */
    private void addTransImages() {
        JsonNode arrEvents = mNodePlan.get("events");
        HashMap<String, ImageDownloader.ImageInfo> mapIcon = new HashMap<String, ImageDownloader.ImageInfo>();
        for (int i = 0 ; i < arrEvents.size() ; ++i) {
            JsonNode arrNodeDayPlan = arrEvents.get(i);
            // Null days, null events, events with no stops, null stops and stops with empty icons
            // are all skipped rather than treated as errors.
            if (arrNodeDayPlan == null)
                continue;
            for (int j = 0; j < arrNodeDayPlan.size(); ++j) {
                JsonNode nodeEvent = arrNodeDayPlan.get(j);
                if ( nodeEvent == null || (nodeEvent instanceof NullNode) )
                    continue;
                if (!nodeEvent.get("type").asText().equals("google-transportation"))
                    continue;
                JsonNode arrStops = nodeEvent.get("stops");
                if (arrStops == null)
                    continue;
                for (int k = 0; k < arrStops.size(); ++k) {
                    JsonNode nodeStop = arrStops.get(k);
                    if ( nodeStop instanceof NullNode )
                        continue;
                    ObjectNode objNodeStop = (ObjectNode) nodeStop;
                    JsonNode nodeIcon = objNodeStop.get("icon");
                    if (nodeIcon == null || nodeIcon.asText().equals(""))
                        continue;
                    // Get url value
                    String url = nodeIcon.asText();

                    // Get name of file
                    String name = Utils.getNameOfUrl(url);

                    ImageDownloader.ImageInfo imgInfo = mapIcon.get(name);
                    if (imgInfo == null) {
                        imgInfo = new ImageDownloader.ImageInfo();
                        imgInfo.imgUrl = url;
						imgInfo.localImgPath = mPlanId + "/" + "trans/" + name;
                        mapIcon.put(name, imgInfo);
                    }

                    objNodeStop.put("localImgPath", imgInfo.localImgPath);
                }
            }
        }


        // Added directly rather than through addImage, and after every other image, so the icons
        // are counted in mTotCnt but can never match getAddedLocalImgPath.
        mListImgInfo.addAll(mapIcon.values());
    }

    /**
     * Replaces the spot's "spotImages" with at most MAX_CNT_SPOT_IMAGES entries, each given a
     * local path, and reuses the path of any thumbnail URL that is already queued.
     */
    private void addSpotImages(ObjectNode nodeSpot) {
        ArrayNode nodeSpotImages = (ArrayNode) nodeSpot.remove("spotImages");
        // If no image, add default image
        if (nodeSpotImages == null || nodeSpotImages.size() == 0) {
            ObjectMapper objectMapper = new ObjectMapper(null, null, null);
            ArrayNode nodeSpotImagesArr = objectMapper.createArrayNode();
            nodeSpotImagesArr.add(mNodeSpotDefaultImage);
            nodeSpot.put("spotImages", nodeSpotImagesArr);
            return;
        }

        // Remove all spot image more than MAX_CNT_SPOT_IMAGES
        ObjectMapper objectMapper = new ObjectMapper(null, null, null);
        ArrayNode nodeSpotImagesArr = objectMapper.createArrayNode();
        // Keeps the first images in their original order; for example, 5 images become the first
        // 3.
        for (int i = 0 ; i < nodeSpotImages.size() && i < MAX_CNT_SPOT_IMAGES; ++i)
			nodeSpotImagesArr.add(nodeSpotImages.get(i));
        nodeSpot.put("spotImages", nodeSpotImagesArr);

        String spotId = "";
        for (int i = 0 ; i < nodeSpotImagesArr.size() ; ++i) {
            ObjectNode nodePlanImg = (ObjectNode) nodeSpotImagesArr.get(i);
            String url = WishBeenImagePath.makeThumbnailImagePath(nodePlanImg, WishBeenImagePath.Size.LARGE);
            String overlappedPath = getAddedLocalImgPath(url);
            // A URL already in the list, such as the same photo on another spot or the plan image,
            // reuses that file instead of being downloaded twice.
            if (!StringUtils.isEmpty((CharSequence) overlappedPath)) {// Duplicated image path
                nodePlanImg.put("localImgPath", overlappedPath);
            } else {
                UUID uuid = UUID.randomUUID();
                String uuidStr = uuid.toString();
                ImageDownloader.ImageInfo imgInfo = new ImageDownloader.ImageInfo();
                imgInfo.imgUrl = url;
                // Spots without "_id" (my-spots) share a "mySpot" folder; the random file name
                // keeps their images from colliding.
                if ( nodeSpot.get("_id") == null ) {// if my spot, set spotId with "mySpot"
                    spotId = "mySpot";
                    imgInfo.localImgPath = mPlanId + "/" + spotId + "/" + uuidStr;
                } else {
                    spotId = nodeSpot.get("_id").asText();
                    imgInfo.localImgPath = mPlanId + "/" + spotId + "/" + uuidStr;
                }
                nodePlanImg.put("localImgPath", imgInfo.localImgPath);

                addImage(imgInfo);
            }
        }
    }

    /**
     * Queues images from note contents: "image" items use the LARGE thumbnail of "data", "preview"
     * items the MEDIUM thumbnail of "data.image"; other types and missing data are skipped.
     */
    private void addPostImages(JsonNode arrPosts) {
        if (arrPosts == null)
            return;

        for (int i = 0 ; i < arrPosts.size() ; ++i) {
            JsonNode nodePost = arrPosts.get(i);
            JsonNode arrContent = nodePost.get("content");
            if (arrContent == null)
                continue;
            for (int j = 0 ; j < arrContent.size() ; ++j) {
                JsonNode nodeContent = arrContent.get(j);
                if (nodeContent.get("type").asText().equals("image")) {
                    // Get url value
                    ObjectNode nodeData = (ObjectNode) nodeContent.get("data");
                    if (nodeData == null) continue;
                    String url = WishBeenImagePath.makeThumbnailImagePath(nodeData, WishBeenImagePath.Size.LARGE);

                    UUID uuid = UUID.randomUUID();
                    String uuidStr = uuid.toString();
                    ImageDownloader.ImageInfo imgInfo = new ImageDownloader.ImageInfo();
                    imgInfo.imgUrl = url;
                    String spotId = "";
                    // The folder comes from the note's own "_id", so note images are grouped by
                    // note, and they are not deduplicated by URL.
                    spotId = nodePost.get("_id").asText();
                    imgInfo.localImgPath = mPlanId + "/" + spotId + "/" + uuidStr;
                    nodeData.put("localImgPath", imgInfo.localImgPath);

                    addImage(imgInfo);
                } else if (nodeContent.get("type").asText().equals("preview")) {
                    ObjectNode nodeData = (ObjectNode) nodeContent.get("data");

                    if (nodeData == null) continue;
                    if ( !nodeData.has("image") ) continue;

                    String url = WishBeenImagePath.makeThumbnailImagePath(nodeData.get("image"), WishBeenImagePath.Size.MEDIUM);

                    UUID uuid = UUID.randomUUID();
                    String uuidStr = uuid.toString();
                    ImageDownloader.ImageInfo imgInfo = new ImageDownloader.ImageInfo();
                    imgInfo.imgUrl = url;
                    String spotId = "";
                    spotId = nodePost.get("_id").asText();
                    imgInfo.localImgPath = mPlanId + "/" + spotId + "/" + uuidStr;
                    nodeData.put("localImgPath", imgInfo.localImgPath);

                    addImage(imgInfo);
                }
            }
        }
    }

    /**
     * Every queued entry goes through here except the transit icons; an empty URL is still added
     * and counted.
     */
    private void addImage(ImageDownloader.ImageInfo imgInfo) {
        if ( imgInfo.imgUrl.equals("") ) {
			String tag = BaseWishBeenApplication.packageName;
        }
        mListImgInfo.add(imgInfo);
    }

    // Prevent redundant download
    private String getAddedLocalImgPath(String url) {
        for (int i = 0 ; i < mListImgInfo.size() ; ++i) {
            ImageDownloader.ImageInfo imgInfo = mListImgInfo.get(i);
            if (imgInfo.imgUrl.equals(url))
                return imgInfo.localImgPath;
        }
        return "";
    }

    /**
     * Progress for callers that poll, read from the same counter the callbacks advance.
     */
    public int getCurrCnt() {
        return mCurrCnt;
    }

    /**
     * Zero until prepare() succeeds, then the total number of queued downloads.
     */
    public int getTotCnt() {
        return mTotCnt;
    }
}
