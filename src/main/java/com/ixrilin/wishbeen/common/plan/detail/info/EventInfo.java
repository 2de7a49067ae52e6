/*
 * Holds the fields shared by one plan event, a spot or a transport leg, and the parsing common to
 * them. The JSON constructor records the plan and day. It then either hands the whole route to
 * setGoogleTransInfo, or reads time, description and location itself before calling
 * setNodeSpotInfo or setTransportInfo by type. These three hooks do nothing here and are filled in
 * by subclasses. Events order by ascending time through compareTo, which DayInfo uses to sort a
 * day.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ixrilin.wishbeen.common.post.common.PostInfo;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;

public abstract class EventInfo implements Comparable<EventInfo>, WishbeenInfo {
    public int time;
    public int day;
    public int cost = 0;
    public JsonNode costNode = null;
    /**
     * Starts as an empty string so subclasses can append to it with +=.
     */
    public String memo = "";
    public String country;
    /**
     * Stays null when the route has no location object.
     */
    public LatLng mLocation = null;

    public int spotType = 99;
    public String id = null;
    public String spotName = null;
    public String categoryName = null;
    public JsonNode nodeImage = null;
    public String localImgPath = null;
    public String shortDesc = null;

    public JsonNode mEventNode = null;
    public ArrayList<PostInfo> mPostInfoList = null;
    public JsonNode mPostNode = null;
    public int mDuration = 1;
    public int mLikeCount = 0;
    public int mTotalPostCount = 0;
    public int mUserPostCount = 0;
    public int mWishCount = 0;
    public int mBeenCount = 0;
    public int mPopularity = 0;

    public String startLoc = null;
    public String endLoc = null;
    public ArrayList<String> transIconPathList = null;

    public ArrayList<Integer> transTypeList = null;
    public ArrayList<String> transMemoList = null;
    public JsonNode transNode = null;

    public PlanInfo mPlanInfo = null;
    public JsonNode jsonRoute = null;
    public ArrayList<String> transLocalIconPathList = null;

    public int getBeenCount() {
        return mBeenCount;
    }

    public String getCategoryName() {
        return categoryName;
    }


    public int getCost() {
        return cost;
    }

    public String getCountry() {
        return country;
    }

    public int getDay() {
        return day;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getEndLoc() {
        return endLoc;
    }

    public JsonNode getEventNode() {
        return mEventNode;
    }

    public ArrayList<String> getIconPathList() {
        return transIconPathList;
    }

    public String getId() {
        return id;
    }

    public JsonNode getJsonRoute() {
        return jsonRoute;
    }

    public ArrayList<String> getLocalIconPathList() {
        return transLocalIconPathList;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public String getMemo() {
        return memo;
    }

    public JsonNode getNodeImage() {
        return nodeImage;
    }

    public PlanInfo getPlanInfo() {
        return mPlanInfo;
    }

    public int getPopularity() {
        return mPopularity;
    }

    public ArrayList<PostInfo> getPostInfoList() {
        // The list is built on the first call and cached, so changing mPostNode afterwards does
        // not rebuild it. With no post node the result is an empty list, never null. Each PostInfo
        // is given this event as its owner.
        if (mPostInfoList == null) {
            mPostInfoList = new ArrayList<>();
            if (mPostNode != null && mPostNode.size() > 0) {
                for (JsonNode pNode : mPostNode) {
                    PostInfo pInfo = new PostInfo(pNode, this);
                    mPostInfoList.add(pInfo);
                }
            }
        }
        return mPostInfoList;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getSpotName() {
        return spotName;
    }

    public int getSpotType() {
        return spotType;
    }

    public String getStartLoc() {
        return startLoc;
    }

    public int getTime() {
        return time;
    }

    public String getTimeString() {
        return WishBeenUtils.getTimeStringFormIndex2(this.time);
    }

    public int getTotalPostCount() {
        return mTotalPostCount;
    }

    public ArrayList<String> getTransMemoList() {
        return transMemoList;
    }

    public JsonNode getTransNode() {
        return transNode;
    }

    public ArrayList<Integer> getTransTypeList() {
        return transTypeList;
    }

    public int getUserPostCount() {
        return mUserPostCount;
    }

    public int getWishCount() {
        return mWishCount;
    }

    /**
     * Builds an event from a time and duration alone, without JSON; plan, day and all parsed
     * fields keep their defaults.
     */
    public EventInfo(int time, int duration) {
        this.time = time;
        this.mDuration = duration;
    }

    @Override
    public int compareTo(EventInfo another) {
        // Orders by ascending time: time 3 against time 7 gives -4, so the earlier event sorts
        // first; equal times compare as 0.
        return this.time - another.getTime();
    }

    public EventInfo(JsonNode routeNode, int day, boolean isGoogle, PlanInfo planInfo) {
        this.mPlanInfo = planInfo;
        this.day = day;
        // The hooks run from inside this constructor, before any subclass field initializers, so
        // overrides must not depend on subclass instance fields.
        if (isGoogle) {
            // Only the Google branch keeps the raw route in jsonRoute.
            jsonRoute = routeNode;
            setGoogleTransInfo(this.jsonRoute);

        } else {
            // A missing time field makes get return null and this line throw, so non-Google routes
            // must carry time.
            this.time = routeNode.get("time").asInt();
            JsonNode tempNode = null;
            tempNode = routeNode.get("description");
            if (tempNode != null) {
                this.memo = tempNode.asText();
            }

            tempNode = routeNode.get("location");
            if (tempNode != null && tempNode.size() > 0) {
                if (tempNode.get("cc") != null) {
                    this.country = tempNode.get("cc").asText();
                }
                // Coordinates are in GeoJSON order, longitude first, so index 1 is latitude and
                // index 0 longitude. This requires loc.coordinates to exist whenever location is
                // non-empty.
                double lat = tempNode.get("loc").get("coordinates").get(1).asDouble();
                double lng = tempNode.get("loc").get("coordinates").get(0).asDouble();
                mLocation = new LatLng(lat, lng);
            }

            // Here the type is matched exactly through asText, unlike DayInfo's substring test on
            // quoted text, so every type other than the two spot kinds goes to setTransportInfo.
            String type = routeNode.get(DayInfo.EVENT_TYPE_KEY).asText();
            if (type.equals("my-spot") || type.equals("spot")) {
                setNodeSpotInfo(routeNode);

            } else {
                setTransportInfo(routeNode);
            }
        }
    }

    /**
     * Empty hook; GoogleTransInfo overrides it to parse the route.
     */
    public void setGoogleTransInfo(JsonNode googleRoute) {
    }

    public void setNodeSpotInfo(JsonNode routeNode) {
    }

    public void setTransportInfo(JsonNode routeNode) {
    }
}
