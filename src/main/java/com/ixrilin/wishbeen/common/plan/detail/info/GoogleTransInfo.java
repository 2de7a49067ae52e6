/*
 * Parses a route from the Google directions flow into the transport fields of EventInfo. The work
 * happens in setGoogleTransInfo, which the base constructor calls. It reads time and duration. If
 * the route lists stops, it derives start and end names, a newline-joined memo of instructions and
 * two icon lists, pairing each stop with the step of the same index in the first leg. Without
 * stops, only a driving or walking route gets a summary memo and a one-entry icon list holding the
 * mode name.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import java.util.ArrayList;

public class GoogleTransInfo extends EventInfo {
    public static final String TRAVEL_MODE_DRIVING = "DRIVING";
    public static final String TRAVEL_MODE_WALKING = "WALKING";

    public GoogleTransInfo(JsonNode routeNode, int day, PlanInfo info) {
        super(routeNode, day, true, info);
    }

    @Override
    public void setGoogleTransInfo(JsonNode googleRoute) {
        // The whole route becomes the event node that DayInfo collects into its day's node array.
        mEventNode = googleRoute;
        time = googleRoute.get("time").asInt();
        // path returns a missing node instead of null, so an absent duration falls back to 1.
        mDuration = googleRoute.path("duration").asInt(1);

        String travelMode = googleRoute.get("travelMode").asText();
        JsonNode stops = googleRoute.get("stops");

        JsonNode steps = googleRoute.get("legs");
        // Only the first leg's steps are used; steps is null when there are no legs.
        steps = (steps == null || steps instanceof NullNode || steps.size() <= 0) ? null : steps.get(0).get("steps");

        if (stops != null) {
            transIconPathList = new ArrayList<>();
            transLocalIconPathList = new ArrayList<>();
            for (int i = 0; i < stops.size(); i++) {
                JsonNode pStop = stops.get(i);
                if (pStop != null) {
                    // With a single stop only startLoc is set, since index 0 is checked first.
                    if (i == 0) {
                        if (pStop.get("name") != null) {
                            startLoc = pStop.get("name").asText();
                        }

                    } else if (i == stops.size() - 1) {
                        if (pStop.get("name") != null) {
                            endLoc = pStop.get("name").asText();
                        }
                    }

                    JsonNode instructionNode = pStop.get("instruction");
                    if (instructionNode != null) {
                        // Instructions are joined with newlines, after any memo already set.
                        if (memo != null && !memo.equals("")) {
                            memo += "\n";
                        }
                        memo += instructionNode.asText();
                    }

                    // Step i is taken to belong to stop i; an index beyond the steps array gives
                    // null, and the transit entry is then left out.
                    JsonNode step = steps == null || steps instanceof NullNode || steps.size() <= 0 ? null : steps.get(i);

                    JsonNode locImgPath = pStop.path("localImgPath");
                    // Blank paths are skipped, so a stop may add nothing to this list.
                    if (locImgPath != null && !(locImgPath instanceof NullNode) && !locImgPath.asText().trim().equals("")) {
                        transLocalIconPathList.add(locImgPath.asText());

                        // A missing travel_mode reads as an empty string and counts as
                        // non-walking.
                        if (step != null && !(step instanceof NullNode) && !step.path("travel_mode").asText().equals(TRAVEL_MODE_WALKING)) {
                            JsonNode transit = step.get("transit");
                            if (transit != null) {
                                JsonNode line = transit.get("line");
                                if (line != null && line.get("short_name") != null) {
                                    String transitName = "++" + line.get("short_name").asText();
                                    transLocalIconPathList.add(transitName);
                                }
                            }
                        }
                    }

                    // The same rules as above, applied to the stop's icon and transIconPathList.
                    JsonNode imgPath = pStop.get("icon");
                    if (imgPath != null && !(imgPath instanceof NullNode)) {

                        if (!imgPath.asText().trim().equals("")) {
                            transIconPathList.add(imgPath.asText());

                            if (step != null && !(step instanceof NullNode) && !step.path("travel_mode").asText().equals(TRAVEL_MODE_WALKING)) {
                                JsonNode transit = step.get("transit");
                                if (transit != null) {
                                    JsonNode line = transit.get("line");
                                    if (line != null && line.get("short_name") != null) {
                                        String transitName = "++" + line.get("short_name").asText();
                                        transIconPathList.add(transitName);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Other modes leave both icon lists null, and transLocalIconPathList is never created
            // in this branch.
            if (travelMode != null && (travelMode.equals(TRAVEL_MODE_DRIVING) || travelMode.equals(TRAVEL_MODE_WALKING))) {
                memo += googleRoute.get("summary").asText();

                transIconPathList = new ArrayList<>();
                transIconPathList.add(travelMode);
            }
        }
    }
}
