/*
 * Builds one day of a travel plan from a list of JSON route entries. The constructor turns each
 * entry into a SpotInfo, UserTransInfo or GoogleTransInfo, chosen by its type field. Every created
 * event goes into eventInfoList, which is then sorted by time, and its event node goes into
 * mEventNodes, which keeps input order. Spots are also kept in spotInfoList in input order.
 * getCountry, getSpotIds and getSpotInfoIndex all read spotInfoList, so they follow the JSON order
 * rather than the time order.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DayInfo {
    public final static String EVENT_TYPE_SPOT = "spot"; // from spot, my-spot
    public final static String EVENT_TYPE_KEY = "type";
    public final static String EVENT_TYPE_MANUAL_TRANS = "manual";
    public final static String EVENT_TYPE_GOOGLE_TRANS = "google";

    public ArrayNode mEventNodes;

    public int day;
    public Date date;
    public String strDate;
    public String country = "";
    public JsonNode staticMapNode;

    public ArrayList<EventInfo> eventInfoList = null;
    public ArrayList<SpotInfo> spotInfoList = null;

    public DayInfo(String date, int day, JsonNode jsonRoutes, JsonNode staticMapNode, PlanInfo planInfo) {
        this.staticMapNode = staticMapNode;

        mEventNodes = (new ObjectMapper()).createArrayNode();
        // The day argument is zero-based and offsets the plan's start date, while the stored day
        // is one-based, so argument 0 becomes day 1, dated on the start date itself.
        this.day = day + 1;
        this.date = WishBeenUtils.addDays(WishBeenUtils.getDateFromPlanDateStr(date), day);
        this.strDate = WishBeenUtils.getStrPlanDay(this.date, Initializer.getInstance().locale.getCurrentLocale());

        // A null route list yields a day with no events, but the lists are still created empty
        // rather than left null.
        int size = jsonRoutes == null ? 0 : jsonRoutes.size();
        this.eventInfoList = new ArrayList<>();
        this.spotInfoList = new ArrayList<>();

        EventInfo info;
        for (int i = 0 ; i < size ; i++) {
            info = null;
            // Entries whose type is absent or JSON null are skipped silently, without logging.
            if (jsonRoutes.get(i).get(EVENT_TYPE_KEY) == null || jsonRoutes.get(i).get(EVENT_TYPE_KEY) instanceof NullNode) {
                continue;
            }

            // toString gives the quoted JSON text and the checks below use contains, so both
            // "spot" and "my-spot" reach the spot branch; spot is tested first, so it wins over
            // the other words.
            String type = jsonRoutes.get(i).get(EVENT_TYPE_KEY).toString();
            if (type.contains(EVENT_TYPE_SPOT)) {
                info = new SpotInfo(jsonRoutes.get(i), this.day, planInfo);
                this.spotInfoList.add((SpotInfo) info);

            } else if (type.contains(EVENT_TYPE_MANUAL_TRANS)) {
                info = new UserTransInfo(jsonRoutes.get(i), this.day, planInfo);

            } else if (type.contains(EVENT_TYPE_GOOGLE_TRANS)) {
                info = new GoogleTransInfo(jsonRoutes.get(i), this.day, planInfo);

            } else {
                // Unrecognised types are only logged; info stays null, so nothing is added for
                // that entry.
                Log.e(DayInfo.class.getPackage().getName(), "CHECK DATA... " + type);
            }

            if (info != null) {
                eventInfoList.add(info);
                mEventNodes.add(info.getEventNode());
            }
        }
        // Sorting happens once, after all entries are added; events with equal time keep their
        // input order because Collections.sort is stable.
        sortEventInfoList();
    }

    private void sortEventInfoList() {
        Collections.sort(eventInfoList);
    }

    public String getCountry() {
        // An empty country means not yet computed; the result is cached, but if no spot has a
        // country code it stays empty and is recomputed on each call.
        if (this.country.equals("")) {
            for (SpotInfo info : this.spotInfoList) {
                String country = info.getCountry();
                if (country == null || country.equals("")) {
                    continue;
                }
                country = Initializer.getInstance().countries.getCountryName(country);

                if (this.country.equals("")) {
                    this.country = country;

                } else if (!this.country.equals(country)) {
                    // At most two names are kept, the first found and the first that differs:
                    // spots with countries A, A, B, C give "A > B".
                    this.country = this.country + " > " + country;
                    break;
                }
            }
        }
        return this.country;
    }

    public Date getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public int getEventCount() {
        // Equals the number of events created, since each one adds exactly one node.
        return mEventNodes == null ? 0 : mEventNodes.size();
    }

    public ArrayList<EventInfo> getEventInfoList() {
        return eventInfoList;
    }

    public JsonNode getEventNode() {
        return mEventNodes;
    }

    public List<String> getSpotIds(String except) {
        List<String> ids = new ArrayList<>();
        for (int i = 0 ; i < this.spotInfoList.size() ; i++) {
            SpotInfo info = this.spotInfoList.get(i);
            String id = info.getId();
            // Null ids are dropped; a null except excludes nothing else, because equals(null) is
            // false.
            if (id != null && !id.equals(except)) {
                ids.add(info.getId());
            }
        }
        return ids;
    }

    public int getSpotInfoIndex(SpotInfo info) {
        // Returns -1 if absent; the index is into spotInfoList, not into the sorted eventInfoList.
        return this.spotInfoList.indexOf(info);
    }

    public JsonNode getStaticMapNode() {
        return staticMapNode;
    }

    public String getStrDate() {
        return strDate;
    }

}
