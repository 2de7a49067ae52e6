/*
 * Holds the criteria for one spot-list search and turns them into the request map that
 * SpotRequester.List reads. Each setSortBy* method records a SearchMode in spotSearchMode and
 * fills in categories, location, exclusions and sortBy. toMap then writes every non-empty field
 * into a UUID-keyed map and adds the hotel parameters. setQueryString goes the other way and feeds
 * key=value pairs back through the same setters. The static searchRange and spotSearchOption are
 * shared by every instance, and the location setters read them when they run, so they must be set
 * before those setters are called.
 */
package com.ixrilin.wishbeen.common.spot.search.list;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseParam;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.LatLng;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SpotParam extends BaseParam {
    
    /**
     * Values 1 to 6 are stored in spotSearchMode by the setSortBy* methods. Values 7 and 8 are
     * only held in the static spotSearchOption: when it equals 7 the location setters choose
     * sortBy "referenceCount", and any other value gives "distance".
     */
    public static class SearchMode {
        public static final int SORT_BY_POPULAR = 1;
        public static final int SORT_BY_LINK_SPOTS = 2;
        public static final int SORT_BY_NEAREST =  3;
        public static final int SORT_BY_WISH_BOARD =  4;
        public static final int SORT_BY_CURRENT =  5;
        public static final int SORT_BY_LINK_SPOTS_BY_POPULAR =  6;
        public static final int SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR =  7;
        public static final int SPOT_SEARCH_BY_DISTANCE_OPTION_NEAR =  8;
    }

    /**
     * setSortByNearest and setSortByCurrent copy this shared radius into distance at the moment
     * they are called, so a later change does not affect params that are already set up.
     */
    public static int getSortByDistanceOptionRange() {
        return searchRange;
    }

    public static void setSortByDistanceOptionRange(int sortByDistanceOptionRange) {
        SpotParam.searchRange = sortByDistanceOptionRange;
    }

    /**
     * This instance getter reads a static field, and the setter below is static, so changing the
     * option on one param changes it for all of them.
     */
    public int getSpotSearchOption() {
        return spotSearchOption;
    }

    public static void setSpotSearchOption(int spotSearchOption) {
        SpotParam.spotSearchOption = spotSearchOption;
    }

    /**
     * 1 marks a region or location search and 3 marks a spot-name search; getRegionOrSpot uses
     * this to pick which name to show.
     */
    public int type = 1;
    public String cc;
    public String category1, category2;
    public String spotName = "";

    public LatLng latLng = null;
    /**
     * A negative value means no radius: toMap then leaves "d" out of the location JSON, but it
     * still sends PARAM_DISTANCE as -1.
     */
    public int distance = -1;

    /**
     * These corners are only copied by clone and returned by their getters; toMap never sends
     * them.
     */
    public LatLng boundaryLT = null;
    public LatLng boundaryRB = null;

    /**
     * This value is overwritten by every mode setter and by setRegion, setSpotName and setLatLng,
     * so the default only lasts until the first of them is called.
     */
    public String sortBy = "score";

    public int offset = 0;
    public int size = 20;

    public String jsonScrapBoard = "";

    public String removeSpotId = "";
    public String linkWithSpotIdForOneDay;

    public List<String> notSpotIds;

    public LatLng spotLocation;

    public int spotSearchMode;
    /**
     * Static, so it is shared across all instances; the default 10000 becomes distance in the
     * nearest and current modes.
     */
    public static int searchRange = 10000;
    public static int spotSearchOption = SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR;

    public String title;
    
    @Override
    public SpotParam clone() {
        // latLng and the two boundary points are cloned, so moving the copy's coordinates leaves
        // the original unchanged. notSpotIds and spotLocation are assigned by reference, so the
        // copy and the original share that list and that point.
        SpotParam mSpotParam = new SpotParam();

        super.clone(mSpotParam);
        
        mSpotParam.type = type;
        mSpotParam.category1 = category1;
        mSpotParam.category2 = category2;
        mSpotParam.region = region;
        mSpotParam.regionName = regionName;
        mSpotParam.spotName = spotName;
        mSpotParam.distance = distance;
        if (latLng != null) {
            mSpotParam.latLng = latLng.clone();
        }
        
        if (boundaryLT != null) {
            mSpotParam.boundaryLT = boundaryLT.clone();
        }

        if (boundaryRB != null) {
            mSpotParam.boundaryRB = boundaryRB.clone();
        }
        
        mSpotParam.sortBy = sortBy;

        mSpotParam.offset = offset;
        mSpotParam.size = size;

        mSpotParam.jsonScrapBoard = jsonScrapBoard;
        mSpotParam.removeSpotId = removeSpotId;

        mSpotParam.linkWithSpotIdForOneDay = linkWithSpotIdForOneDay;
        mSpotParam.notSpotIds = notSpotIds;
        mSpotParam.spotLocation = spotLocation;
        mSpotParam.spotSearchMode = spotSearchMode;

        return mSpotParam;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    @Override
    public void setRegion(String _region, String _regionName) {
        // Switches to a region search. Clearing latLng matters because toMap sends the region only
        // when latLng is null.
        type = 1;
        latLng = null;

        this.region = _region;
        this.regionName = _regionName;

        sortBy = "popular";
    }

    public void setSpotName(String _spotName) {
        // An empty name only clears spotName and leaves type, latLng and sortBy as they were. A
        // real name switches to type 3 and drops latLng so that toMap stops sending a location.
        if (StringUtils.isEmpty(_spotName)) {
            this.spotName = "";
            return;
        }

        this.type = 3;
        this.spotName = _spotName;
        this.latLng = null;

        sortBy = "popular";
    }

    public void setLatLng(com.google.android.gms.maps.model.LatLng latLng, int distance) {
        // A null point is ignored entirely, so no field is changed.
        if (latLng == null) {
            return;
        }
        
        this.type = 1;

        // Converts the Google Maps point into the app's LatLng. Region, spotName and
        // jsonScrapBoard are then cleared so the search narrows only by location.
        this.latLng = new LatLng(latLng.latitude, latLng.longitude);
        this.region = "";
        this.regionName = "";

        this.spotName = "";

        if(getSpotSearchOption() == SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR){
            this.sortBy = "referenceCount";
        }else {
            this.sortBy = "distance";
        }
        this.distance = distance;

        this.jsonScrapBoard = "";
    }

    public void setSortByPopular(String category1, String category2, String spotName, WishBeenServiceHelper.Service service){
        // Null or empty arguments keep the previous values rather than clearing them, so
        // categories from an earlier search carry over. The same holds in every setSortBy* method
        // below.
        setSpotSearchMode(SearchMode.SORT_BY_POPULAR);
        if (!StringUtils.isEmpty(category1)) {
            this.category1 = category1;
        }
        if (!StringUtils.isEmpty(category2)) {
            this.category2 = category2;
        }
        if(!StringUtils.isEmpty(spotName)){
            this.spotName = spotName;
        }
        if (service != null) {
            this.setService(service);
        }
        this.sortBy = "score";
    }

    public void setSortByLinkSpots(String linkWithSpotIdForDay, List<String> notSpotIds, LatLng userLocation, String categoryFp1, String categoryFp2, WishBeenServiceHelper.Service service){
        setSpotSearchMode(SearchMode.SORT_BY_LINK_SPOTS);

        if(!StringUtils.isEmpty(categoryFp1)){
            this.category1 = categoryFp1;
        }
        if(!StringUtils.isEmpty(categoryFp2)){
            this.category2 = categoryFp2;
        }
        if (service != null) {
            this.setService(service);
        }

        this.linkWithSpotIdForOneDay = linkWithSpotIdForDay;
        this.notSpotIds = notSpotIds;
        // userLocation must not be null, because it is dereferenced here. The copy goes into
        // spotLocation, which makes toMap send the location with sortBy "distance".
        this.spotLocation = new LatLng(userLocation.latitude, userLocation.longitude);
        this.sortBy = "distance";
    }

    public void setSortByLinkSpots(String linkWithSpotIdForDay, List<String> notSpotIds, com.google.android.gms.maps.model.LatLng userLocation, String categoryFp1, String categoryFp2, WishBeenServiceHelper.Service service){
        // Adapter for the Google Maps point type. A null userLocation throws on the .latitude
        // access before the delegate is reached.
        setSortByLinkSpots(linkWithSpotIdForDay, notSpotIds, new LatLng(userLocation.latitude, userLocation.longitude), categoryFp1, categoryFp2, service);
    }

    /**
     * No location is set here, so a spotLocation left over from an earlier call on this instance
     * is still sent by toMap.
     */
    public void setSortByLinkSpotsByPopular(String linkWithSpotIdForDay, List<String> notSpotIds, String categoryFp1, String categoryFp2, WishBeenServiceHelper.Service service){
        setSpotSearchMode(SearchMode.SORT_BY_LINK_SPOTS_BY_POPULAR);

        if(!StringUtils.isEmpty(categoryFp1)){
            this.category1 = categoryFp1;
        }
        if(!StringUtils.isEmpty(categoryFp2)){
            this.category2 = categoryFp2;
        }

        this.linkWithSpotIdForOneDay = linkWithSpotIdForDay;
        this.notSpotIds = notSpotIds;

        if (service != null) {
            this.setService(service);
        }
        this.sortBy = "score";
    }

    public void setSortByNearest(String categoryFp1, String categoryFp2, LatLng spotLocation) {
        setSpotSearchMode(SearchMode.SORT_BY_NEAREST);

        if (!StringUtils.isEmpty(categoryFp1)) {
            this.category1 = categoryFp1;
        }
        if (!StringUtils.isEmpty(categoryFp2)) {
            this.category2 = categoryFp2;
        }

        // Stored by reference. If it is null, toMap skips the spotLocation block, and the radius
        // set below is not sent through it.
        this.spotLocation = spotLocation;

        if(getSpotSearchOption() == SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR){
            this.sortBy = "referenceCount";
        }else {
            this.sortBy = "distance";
        }
        this.distance = searchRange;
    }


    public void setSortByWishBoard(String cc, String categoryFp1, String categoryFp2) {
        setSpotSearchMode(SearchMode.SORT_BY_WISH_BOARD);

        this.cc = cc;
        if (!StringUtils.isEmpty(categoryFp1)) {
            this.category1 = categoryFp1;
        }
        if (!StringUtils.isEmpty(categoryFp2)) {
            this.category2 = categoryFp2;
        }

        // Builds the scrap-board filter with Jackson, for example {"type":"all","userId":<current
        // user id>,"cc":cc}. toMap sends it unchanged under PARAM_SCRAP_BOARD.
        ObjectNode objectNode = new ObjectMapper().createObjectNode();

        objectNode.put("type", "all");
        objectNode.put("userId", User.getInstance().getId());
        objectNode.put("cc", cc);

        this.setJsonScrapBoard(objectNode.toString());

        this.sortBy = "score";
    }

    public void setSortByCurrent(LatLng latLng, String categoryFp1, String categoryFp2){
        setSpotSearchMode(SearchMode.SORT_BY_CURRENT);

        if(!StringUtils.isEmpty(categoryFp1)){
            this.category1 = categoryFp1;
        }
        if(!StringUtils.isEmpty(categoryFp2)){
            this.category2 = categoryFp2;
        }

        // This sets latLng, not spotLocation, so toMap takes its first location branch. That
        // branch's "distance" sort is then replaced by the sortBy chosen below.
        this.latLng = latLng;
        if(getSpotSearchOption() == SearchMode.SPOT_SEARCH_BY_DISTANCE_OPTION_POPULAR){
            this.sortBy = "referenceCount";
        }else {
            this.sortBy = "distance";
        }
        this.distance = searchRange;
    }

    public void setLinkWithSpotIdForOneDay(String linkWithSpotIdForOneDay) {
        this.linkWithSpotIdForOneDay = linkWithSpotIdForOneDay;
    }

    public String getLinkWithSpotIdForOneDay() {
        return linkWithSpotIdForOneDay;
    }

    public List<String> getNotSpotIds() {
        return notSpotIds;
    }

    public LatLng getSpotLocation() {
        return spotLocation;
    }

    public int getSpotSearchMode() {
        return spotSearchMode;
    }

    public void setSpotSearchMode(int spotSearchMode) {
        this.spotSearchMode = spotSearchMode;
    }

    public LatLng getBoundaryLT() {
        return boundaryLT;
    }

    public LatLng getBoundaryRB() {
        return boundaryRB;
    }

    public String getCC() {
        // Never returns null: an unset cc becomes "".
        return cc == null ? "" : cc;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public String setCC(String cc) {
        this.cc = cc;
        return cc;
    }

    public String getCategory1() {
        return category1;
    }

    public void setCategory1(String category1) {
        this.category1 = category1;
    }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public String getJsonScrapBoard() {
        return jsonScrapBoard;
    }

    public void setJsonScrapBoard(String jsonScrapBoard) {
        this.jsonScrapBoard = jsonScrapBoard;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSpotName() {
        return spotName;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionName() {
        return regionName;
    }

    // Type 3 means a spot-name search; otherwise the region name is shown
    public String getRegionOrSpot() {
        if (type == 3) {
            return spotName;
        }
        return regionName;
    }

    public int getTypeRegionOrSpot() {
        return type;
    }

    public void setRemoveSpotId(String removeSpotId) {
        this.removeSpotId = removeSpotId;
    }

    public HashMap<UUID, Object> toMap() {
        // Later puts overwrite earlier ones under the same key, so the order of steps decides the
        // result. If both latLng and spotLocation are set, the spotLocation string wins. The
        // hard-coded "distance" sort from the latLng branch survives only when sortBy is empty.
        HashMap<UUID, Object> param = new HashMap<>();

        if(latLng != null){
            String distanceValue = "";
            if (distance >= 0) {
                distanceValue = new StringBuilder(",\"d\":").append(distance).toString();
            }
            // Builds the location JSON by hand. For example, lat 37.5, lng 127.0 and distance 5000
            // give {"lng":127.0,"lat":37.5,"d":5000}. With distance -1 the result is
            // {"lng":127.0,"lat":37.5}.
            param.put(SpotRequester.List.PARAM_LOCATION, new StringBuilder("{\"lng\":").append(latLng.longitude).append(",\"lat\":").append(latLng.latitude).append(distanceValue).append("}").toString());
            param.put(SpotRequester.List.PARAM_SORT_BY, "distance");
            param.put(SpotRequester.List.PARAM_DISTANCE, distance);
        }else if(service == null || !service.isGlobal()){
            if(!StringUtils.isEmpty(region))
                param.put(SpotRequester.List.PARAM_SEARCH_REGION, region);
        }

        if(spotLocation != null){
            String distanceValue = "";
            if (distance >= 0) {
                distanceValue = new StringBuilder(",\"d\":").append(distance).toString();
            }
            param.put(SpotRequester.List.PARAM_LOCATION, new StringBuilder("{\"lng\":").append(spotLocation.longitude).append(",\"lat\":").append(spotLocation.latitude).append(distanceValue).append("}").toString());
            param.put(SpotRequester.List.PARAM_SORT_BY, sortBy);
            param.put(SpotRequester.List.PARAM_DISTANCE, distance);
        }

        if (!StringUtils.isEmpty(spotName)) {
            param.put(SpotRequester.List.PARAM_SPOT_NAME, spotName);
        }
        if (!StringUtils.isEmpty(category1)) {
            param.put(SpotRequester.List.PARAM_CATEGORY1, category1);
        }

        if (!StringUtils.isEmpty(category2)) {
            param.put(SpotRequester.List.PARAM_CATEGORY2, category2);
        }

        if (!StringUtils.isEmpty(sortBy)) {
            param.put(SpotRequester.List.PARAM_SORT_BY, sortBy);
        }

        if (!StringUtils.isEmpty(jsonScrapBoard)) {
            param.put(SpotRequester.List.PARAM_SCRAP_BOARD, jsonScrapBoard);
        }

        if (!StringUtils.isEmpty(removeSpotId)) {
            param.put(SpotRequester.List.PARAM_NOT_SPOT_ID, removeSpotId);
        }

        if(!StringUtils.isEmpty(linkWithSpotIdForOneDay)){
            param.put(SpotRequester.List.PARAM_LINK_WITH_SPOT_ID_FOR_ONE_DAY, linkWithSpotIdForOneDay);
        }

        // The list object itself goes into the map, so later changes to that list before the
        // request is sent are also seen.
        if(notSpotIds != null && notSpotIds.size() > 0){
            param.put(SpotRequester.List.PARAM_NOT_SPOT_IDS, notSpotIds);
        }

        // Hotel availability parameters are added on every call, whatever the mode, and the dates
        // and room count are read from HotelTools each time.
        param.put(SpotRequester.List.PARAM_ADD_HOTEL_INFOS, true);
        param.put(SpotRequester.List.PARAM_CHECK_IN_DATE, HotelTools.getCheckIn());
        param.put(SpotRequester.List.PARAM_CHECK_OUT_DATE, HotelTools.getCheckOut());
        param.put(SpotRequester.List.PARAM_ROOMS, HotelTools.getRooms());

        // Category "2" with reservation filter: only bookable spots, larger page
        if("2".equals(category1) && HotelTools.isShowEnableReservation){
            param.put(SpotRequester.List.PARAM_ONLY_ENABLE_BOOKING, true);
            // This changes the instance itself, so size stays 30 for later toMap calls and for
            // clones made afterwards, even when the condition no longer holds.
            setSize(30);
        }

        // Offset and size are written last, so the value sent already includes any change made
        // just above.
        param.put(SpotRequester.List.PARAM_OFFSET, offset);
        param.put(SpotRequester.List.PARAM_SIZE, size);

        return param;
    }

    public void setQueryString(String queryString) {
        // A null or empty string changes nothing.
        if (StringUtils.isEmpty(queryString)) {
            return;
        }

        // Pairs are split on "&" and then "=", and no URL decoding is done. A key with no "=" gets
        // the value "".
        String[] split = queryString.split("&");

        for (int i = 0; i < split.length; i++) {
            String[] temp = split[i].split("=");

            String keyString = temp[0];
            String valueString = temp.length > 1 ? temp[1] : "";

            // Each pair goes through the normal setter and takes on its side effects, so order
            // matters. For example, a sort-by pair followed by a spot-name pair ends with sortBy
            // "popular". Unknown keys are skipped.
            try {
                if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_OFFSET))) {
                    setOffset(Integer.parseInt(valueString));
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SIZE))) {
                    setSize(Integer.parseInt(valueString));
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SORT_BY))) {
                    setSortBy(valueString);
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SPOT_NAME))) {
                    setSpotName(valueString);
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_CATEGORY1))) {
                    setCategory1(valueString);
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_CATEGORY2))) {
                    setCategory2(valueString);
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_LOCATION))) {
                    // The value must be JSON with numeric "lat" and "lng". If either is missing,
                    // the exception is logged and only this pair is skipped.
                    JsonNode location = JsonUtils.stringToJsonNode(valueString);
                    int d = -1;
                    // A missing "d" keeps -1, so toMap later leaves the radius out of the location
                    // JSON.
                    if (location.has("d")) {
                        d = location.get("d").asInt();
                    }
                    setLatLng(new com.google.android.gms.maps.model.LatLng(location.get("lat").asDouble(), location.get("lng").asDouble()), d);
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SEARCH_REGION))) {
                    // The query only carries the region code, so it is also used as the display
                    // name.
                    setRegion(valueString, valueString);
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_SCRAP_BOARD))) {
                    setJsonScrapBoard(valueString);
                } else if (keyString.equals(SpotRequester.List.mapParamKeys.get(SpotRequester.List.PARAM_NOT_SPOT_ID))) {
                    setRemoveSpotId(valueString);
                }
            } catch (Exception e) {
                // A failure here, such as a non-numeric offset, only logs a warning. Fields set by
                // the pairs before it stay applied, and the loop carries on with the next pair.
                Log.w(BaseWishBeenApplication.packageName, e);
            }
        }
    }
}
