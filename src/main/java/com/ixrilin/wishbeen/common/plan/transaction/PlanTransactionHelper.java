/*
 * Edits a travel plan kept as Jackson JSON and sends the whole edited plan to the server. Each
 * public edit method starts a CloneThread, which deep-copies mNodePlan on a worker thread. The
 * handler callback then stores the copy in mNodeClonedPlan and runs the edit on that copy. Most
 * edits end in postModifiedPlan, which strips the copy with filteringDataForUpdate, sends an
 * update request and reports through PlanTransactionListener. setPlanInfo must run before any
 * edit, because the clone source and the plan id come from it; deletePlanData instead asks for
 * confirmation, deletes the plan and broadcasts the change.
 */
package com.ixrilin.wishbeen.common.plan.transaction;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.post.common.PostItemView;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.HandlerProvider;
import com.ixrilin.wishbeen.common.utils.ISO8601Date;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class PlanTransactionHelper
{
    /**
     * Copies the plan off the calling thread and hands the copy back through its handler. Callers
     * must call setListener before start, since handleMessage calls listener.onEvent without a
     * null check.
     */
    class CloneThread extends Thread
    {
        public Handler handler;
        public DefaultEventListener listener;
        /**
         * Written by run on the worker thread and read in handleMessage only after run has sent
         * its message.
         */
        private ObjectNode clonedPlan;

        /**
         * The handler is built here, before start, so run can signal as soon as the copy exists.
         */
        public CloneThread()
        {
            super();

            HandlerProvider.HandleMessageListener listener =
                    new HandlerProvider.HandleMessageListener()
                    {
                        public void handleMessage(Message msg)
                        {
                            // The copy goes into the outer field before onEvent fires, so the edit
                            // code inside the listener works on this fresh copy and not on one
                            // left by an earlier edit.
                            mNodeClonedPlan = clonedPlan;
                            CloneThread.this.listener.onEvent(null);
                        }
                    };

            handler = new HandlerProvider.ResultHandler(listener);
        }

        /**
         * Serializing to text and parsing back gives a tree that shares no nodes with mNodePlan,
         * so edits leave the loaded plan untouched until the server accepts them. The cast assumes
         * the plan is a JSON object.
         */
        private void cloneNodePlan()
        {
            String str = mNodePlan.toString();
            clonedPlan = (ObjectNode) JsonUtils.stringToJsonNode(str);
        }

        public void run()
        {
            cloneNodePlan();
            // The message carries nothing; it only marks that clonedPlan is ready.
            handler.sendEmptyMessage(0);
        }

        public void setListener(DefaultEventListener listener)
        {
            this.listener = listener;
        }
    }

    /**
     * event & callback
     */
    public interface PlanTransactionListener
    {
        void onCompleted();

        void onFailed();
    }

    public BaseActivity mActivity;
    /**
     * Working copy, replaced by every clone; all edit helpers and postModifiedPlan read and write
     * this node.
     */
    public ObjectNode mNodeClonedPlan;
    /**
     * Source of every clone, set by setPlanInfo; edits never write to it.
     */
    public JsonNode mNodePlan;
    public PlanTransactionListener mListener;
    public PlanInfo mPlanInfo;
    public PlanTransactionHelper(BaseActivity activity, PlanTransactionListener listener)
    {
        this.mActivity = activity;
        this.mListener = listener;
    }
    // PLAN 관련

    /**
     * post 를 추가한다.
     * @param nodePost
     * @param day
     * @param time
     */
    private void addPost(ObjectNode nodePost, int day, int time)
    {
        // A post with no wroteAtSpot field is filed under "my-spot"; any post that has the field
        // is filed under "spot".
        String type = nodePost.get("wroteAtSpot") == null ?
                "my-spot" : "spot";

        // date setting
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // One formatted timestamp fills all three date fields, so they always match.
        String strNow = ISO8601Date.format(calendar);
        nodePost.put("createdAt", strNow);
        nodePost.put("updatedAt", strNow);
        nodePost.put("addedAt", strNow);

        // cmd setting
        nodePost.put("cmd", "insert");

        // planId setting
        ObjectNode nodePlanId = new ObjectMapper().createObjectNode();
        nodePlanId.put("_id", mPlanInfo.getPlanId());

        // plan note info setting
        ObjectNode nodeNoteInfo = new ObjectMapper().createObjectNode();
        nodeNoteInfo.put("day", day);
        nodeNoteInfo.put("time", time);
        nodeNoteInfo.put("type", type);

        // Builds wroteAtPlan as {_id, noteInfo: {day, time, type}}, tying the post to the plan
        // slot it is added to.
        nodePlanId.put("noteInfo", nodeNoteInfo);
        nodePost.put("wroteAtPlan", nodePlanId);

        // Walks every day's events and attaches the post to the first one whose day and time both
        // match. If none matches, the post is not added anywhere, but registerPost still sends the
        // plan.
        JsonNode jsonEvents = mNodeClonedPlan.get("events");
        for (int i = 0; i < jsonEvents.size(); i++)
        {
            JsonNode dayEvents = jsonEvents.get(i);
            for (int j = 0; j < dayEvents.size(); j++)
            {
                ObjectNode event = (ObjectNode) dayEvents.get(j);
                if (event.get("day").asInt() == day &&
                        event.get("time").asInt() == time)
                {
                    ArrayNode nodeNotes = (ArrayNode) event.get("notes");
                    if (nodeNotes == null)
                    {
                        // A freshly created array is not yet part of the event, which is why the
                        // next put stores it back.
                        nodeNotes = new ObjectMapper().createArrayNode();
                    }
                    nodeNotes.add(nodePost);
                    event.put("notes", nodeNotes);
                    return;
                }
            }
        }
    }

    /**
     * Inserts before the first event whose time is strictly greater, so a list sorted by time
     * stays sorted and an equal time lands after the existing ones. Example: times [9, 12, 15] and
     * time 12 gives index 2, just before 15; time 20 finds nothing greater and is appended.
     */
    private void addSpotToSpecificTime(ArrayNode nodeDayEvents, JsonNode nodeSpot, int time)
    {
        boolean isExist = false;
        for (int j = 0; j < nodeDayEvents.size(); j++)
        {
            int eventTime = nodeDayEvents.get(j).get("time").asInt();
            if (eventTime > time)
            {
                isExist = true;
                nodeDayEvents.insert(j, nodeSpot);
                break;
            }
        }
        if (!isExist)
        {
            nodeDayEvents.add(nodeSpot);
        }
    }

    /**
     * Drops the final day array from events and queues the notes of each of its events for
     * deletion, using each event's own day and time.
     */
    private void deleteLastDay()
    {
        // _id is read from the copy, so this must run before filteringDataForUpdate removes it.
        String strPlanId = mNodeClonedPlan.get("_id").asText();
        ArrayNode events = (ArrayNode) mNodeClonedPlan.get("events");
        JsonNode eventsDay = events.remove(events.size() - 1);
        for (int i = 0; i < eventsDay.size(); i++)
        {
            JsonNode node = eventsDay.get(i);
            int day = node.get("day").asInt();
            int time = node.get("time").asInt();
            ArrayNode nodeNotes = (ArrayNode) node.get("notes");
            if (nodeNotes != null)
            {
                setDeletedEventPosts(nodeNotes, strPlanId, day, time);
            }
        }
    }

    /**
     * server 에서 받은 json 데이터를 수정가능한 json 데이터로 변환
     */
    private void filteringDataForUpdate()
    {

        // Server-computed and display-only fields are dropped. Because _id goes too,
        // postModifiedPlan takes the plan id from mPlanInfo.
        mNodeClonedPlan.remove("_id");
        mNodeClonedPlan.remove("endDay");
        mNodeClonedPlan.remove("countriesText");

        mNodeClonedPlan.remove("tourState");
        mNodeClonedPlan.remove("authorLabel");

        mNodeClonedPlan.remove("scrapCount");
        mNodeClonedPlan.remove("likeCount");
        mNodeClonedPlan.remove("createdAt");
        mNodeClonedPlan.remove("updatedAt");
        mNodeClonedPlan.remove("queryCount");
        mNodeClonedPlan.remove("commentCount");
        mNodeClonedPlan.remove("bookMarkCount");
        mNodeClonedPlan.remove("spotCount");
        mNodeClonedPlan.remove("hotelCount");
        mNodeClonedPlan.remove("printCount");

        mNodeClonedPlan.remove("parentPlan");
        mNodeClonedPlan.remove("ownerId");
        mNodeClonedPlan.remove("user");
        mNodeClonedPlan.remove("parent");
        mNodeClonedPlan.remove("alreadyLiked");
        mNodeClonedPlan.remove("alreadyPrinted");
        mNodeClonedPlan.remove("alreadyBookMarked");
        mNodeClonedPlan.remove("scrapInfo");
        mNodeClonedPlan.remove("planImg");
        mNodeClonedPlan.remove("planImgSrc");
        mNodeClonedPlan.remove("thumbnail");
        mNodeClonedPlan.remove("thumbnailStyle");
        mNodeClonedPlan.remove("planImgStyle");
        mNodeClonedPlan.remove("checklist");
        mNodeClonedPlan.remove("banner");
        mNodeClonedPlan.remove("totalCosts");
        mNodeClonedPlan.remove("totalCost");
        mNodeClonedPlan.remove("totalUsdCost");
        mNodeClonedPlan.remove("formattedCost");

        mNodeClonedPlan.remove("options");

        // Only the first maxDay day arrays are filtered; get(i) returns null past the end of
        // events, and that day is skipped.
        int maxDay = mNodeClonedPlan.get("maxDay").asInt();

        for (int i = 0; i < maxDay; i++)
        {
            JsonNode dayEvents = mNodeClonedPlan.get("events").get(i);
            if (dayEvents == null)
            {
                continue;
            }
            for (int j = 0; j < dayEvents.size(); j++)
            {
                ObjectNode event = (ObjectNode) dayEvents.get(j);
                String word = event.get("type").asText();

                Iterator<Map.Entry<String, JsonNode>> iterator = event.fields();
                // Keys are gathered first and removed after the loop, because removing fields
                // while the fields() iterator is still walking the same object would break the
                // iteration.
                ArrayList<String >deleteKeys = new ArrayList<String >();
                while (iterator.hasNext())
                {
                    Map.Entry<String, JsonNode> field = iterator.next();
                    if (isRemovable(word, field.getKey()))
                    {
                        deleteKeys.add(field.getKey());
                    }
                }

                for (String key : deleteKeys)
                {
                    event.remove(key);
                }

                // path yields a missing node of size 0 when notes is absent, so events without
                // notes skip this loop. Only notes still inside events are stripped here.
                if (word.equals("my-spot") || word.equals("spot"))
                {
                    JsonNode notes = event.path("notes");
                    for (int k = 0; k < notes.size(); k++)
                    {
                        ObjectNode noteEvent = (ObjectNode) event.get("notes").get(k);
                        if (noteEvent == null)
                        {
                            continue;
                        }
                        noteEvent.remove("author");
                        noteEvent.remove("language");
                        noteEvent.remove("popularity");
                        noteEvent.remove("usefulness");
                        noteEvent.remove("publish");
                        noteEvent.remove("referenceCount");
                        noteEvent.remove("commentCount");
                        noteEvent.remove("isAlreadyLike");
                        noteEvent.remove("likeCount");
                        noteEvent.remove("queryCount");
                    }
                }
            }
        }
    }

    /**
     * Keep-list per event type: it returns false only for keys listed for that type. For any other
     * type every key is removable, including day, time and type, so such an event is left as an
     * empty object. The caller reads type before any removal.
     */
    private boolean isRemovable(String word, String key)
    {
        if (word.equals("spot"))
        {
            if (
                    key.equals("name") ||
                    key.equals("description") ||
                    key.equals("day") ||
                    key.equals("time") ||
                    key.equals("duration") ||
                    key.equals("type") ||
                    key.equals("spotId") ||
                    key.equals("location") ||
                            key.equals("category") ||
                            key.equals("category2") ||
                    key.equals("notes"))
            {
                return false;
            }
        }
        else if (word.equals("my-spot"))
        {
            if (
                    key.equals("name") ||
                    key.equals("description") ||
                    key.equals("day") ||
                    key.equals("spotImages") ||
                    key.equals("location") ||
                    key.equals("time") ||
                    key.equals("duration") ||
                    key.equals("costs") ||
                    key.equals("type") ||
                    key.equals("notes"))
            {
                return false;
            }
        }
        else if (word.equals("google-transportation"))
        {
            if (
                    key.equals("bounds") ||
                    key.equals("copyrights") ||
                    key.equals("legs") ||
                    key.equals("stops") ||
                    key.equals("overview_polyline") ||
                    key.equals("summary") ||
                    key.equals("warnings") ||
                    key.equals("waypoint_order") ||
                    key.equals("travelMode") ||
                    key.equals("day") ||
                    key.equals("time") ||
                    key.equals("duration") ||
                    key.equals("startEventTime") ||
                    key.equals("endEventTime") ||
                    key.equals("startEventDuration") ||
                    key.equals("type"))
            {
                return false;
            }
        }
        else if (word.equals("manualTransportation"))
        {
            if (
                    key.equals("day") ||
                    key.equals("time") ||
                    key.equals("duration") ||
                    key.equals("type") ||
                    key.equals("transportations") ||
                    key.equals("description"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Always filters the current copy first, so each request carries the reduced shape. Success
     * calls onCompleted directly.
     */
    private void postModifiedPlan()
    {
        filteringDataForUpdate();
        String planId = mPlanInfo.getPlanId();
        HashMap<UUID, Object> hashMap = new HashMap<UUID, Object>();
        hashMap.put(PlanRequester.Update.PARAM_PLAN_ID, planId);
        hashMap.put(PlanRequester.Update.PARAM_PLAN_DATA, mNodeClonedPlan);
        new PlanRequester.Update(mActivity, hashMap).req(new Requester.OnErrorRequestFinishListener()
        {
            @Override
            public void onSuccess(Response data)
            {
                mListener.onCompleted();
            }

            @Override
            public void onError(Exception error)
            {
                // onFailed runs only after the user presses the error dialog's button, not when
                // the error arrives.
                mActivity.handleException(error, new OnDialogBtnClickListener()
                {
                    @Override
                    public void onClick()
                    {
                        mListener.onFailed();
                    }
                });
            }
        });
    }

    /**
     * Collects removed notes into the plan's deletedNotes array, creating it when absent, and
     * gives each a cmd chosen by PostItemView.getPostDeleteCommend.
     */
    private void setDeletedEventPosts(ArrayNode nodeNotes, String strPlanId, int day, int time)
    {
        ArrayNode nodeDeletedNotes = (ArrayNode) mNodeClonedPlan.get("deletedNotes");
        if (nodeDeletedNotes == null)
        {
            nodeDeletedNotes = new ObjectMapper().createArrayNode();
        }
        for (int i = 0; i < nodeNotes.size(); i++)
        {
            ObjectNode node = (ObjectNode) nodeNotes.get(i);
            // A code of 1 becomes "delete" and 2 becomes "deletePurge". Any other code leaves the
            // note's cmd as it was, but the note is still added to the list.
            int nPostType =  PostItemView.getPostDeleteCommend(node, strPlanId, day, time);
            if(nPostType == 1)
            {
                node.put("cmd", "delete");
            }
            else if(nPostType == 2)
            {
                node.put("cmd", "deletePurge");
            }

            nodeDeletedNotes.add(node);
        }

        // Needed when the array was just created; for an existing array this puts the same node
        // back.
        mNodeClonedPlan.put("deletedNotes", nodeDeletedNotes);
    }


    /**
     * ui 이벤트 처리용 메소드
     */
    public void addSpot(final Intent data)
    {
        // Builds a new spot or my-spot event from the picker result, places it in its day in time
        // order, then sends the plan.
        CloneThread thread = new CloneThread();
        thread.setListener(new DefaultEventListener()
        {
            @Override
            public void onEvent(Object event)
            {
                ObjectNode nodeSpot = new ObjectMapper().createObjectNode();

                // date setting
                JsonNode jsonDate = JsonUtils.stringToJsonNode(data.getStringExtra("DatePicker"));
                // The DatePicker extra is JSON whose "current" holds date (1-based day), time and
                // duration, and whose "id" becomes spotId for a catalogue spot.
                JsonNode jsonCurrent = jsonDate.get("current");

                String type = data.getStringExtra("type");
                String spotName = data.getStringExtra("name");
                JsonNode location = JsonUtils.stringToJsonNode(data.getStringExtra("location"));
                int category = data.getIntExtra("category",0);
                int category2 = data.getIntExtra("category2",0);

                int day = jsonCurrent.get("date").asInt();
                int time = jsonCurrent.get("time").asInt();

                // A missing type extra means a user-made spot; it gets the localized default name
                // and no spotId, location or categories.
                if (type == null)
                {
                    spotName = mActivity.getResources().getString(R.string.my_spot);
                    nodeSpot.put("type", "my-spot");
                    nodeSpot.put("name", spotName);
                }
                else
                {
                    nodeSpot.put("type", "spot");
                    nodeSpot.put("spotId", jsonDate.get("id").asText());
                    nodeSpot.put("name", spotName);
                    nodeSpot.put("location", location);
                    nodeSpot.put("category",category);
                    nodeSpot.put("category2",category2);
                }
                nodeSpot.put("day", day);
                nodeSpot.put("time", time);
                nodeSpot.put("duration", jsonCurrent.get("duration").asInt());
                nodeSpot.put("notes", new ObjectMapper().createArrayNode());

                ArrayNode nodeEvents = (ArrayNode) mNodeClonedPlan.get("events");
                // A plan with no events array gets one here before any day is looked up.
                if (nodeEvents == null)
                {
                    nodeEvents = new ObjectMapper().createArrayNode();
                    mNodeClonedPlan.put("events", nodeEvents);
                }

                {
                    // The picker's day is 1-based and the events array is 0-based; day 2 becomes
                    // index 1.
                    day = day - 1;
                    int maxDay = mNodeClonedPlan.get("maxDay").asInt();

                    // Fills in empty day arrays up to maxDay. get(i) is null only past the end, so
                    // inserting at i appends. A day outside 1..maxDay adds nothing, but the plan
                    // is still sent.
                    for (int i = 0; i < maxDay; i++)
                    {
                        ArrayNode nodeDayEvents = (ArrayNode) nodeEvents.get(i);
                        if (nodeDayEvents == null)
                        {
                            // new day
                            nodeDayEvents = new ObjectMapper().createArrayNode();
                            nodeEvents.insert(i, nodeDayEvents);
                        }
                        if (i == day)
                        {
                            // add spot
                            addSpotToSpecificTime(nodeDayEvents, nodeSpot, time);
                        }
                    }
                }
                // Runs even when the spot was not placed, so every addSpot ends in a request.
                postModifiedPlan();
            }
        });
        thread.start();

    }

    public void deleteEventInfo(final EventInfo eventInfo)
    {
        // Removes the event at the given day and time, together with any route event directly
        // before or after it, and queues its notes for deletion.
        CloneThread thread = new CloneThread();
        thread.setListener(new DefaultEventListener()
        {
            @Override
            public void onEvent(Object event)
            {

                int day = eventInfo.getDay();
                int time = eventInfo.getTime();

                // getDay is 1-based; day 1 reads events[0].
                ArrayNode nodeDayEvents = (ArrayNode) mNodeClonedPlan.get("events").get(day - 1);
                for (int i = 0; i < nodeDayEvents.size(); i++)
                {
                    JsonNode node = nodeDayEvents.get(i);
                    if (node.get("time").asInt() == time)
                    {
                        // The following event is checked and removed first, so index i still
                        // points at the target. Example: [A 9, G1 10, B 12, G2 14, C 15] deleting
                        // B at i=2 removes G2 (index 3), then B, then G1 at index 1, leaving [A,
                        // C].
                        int nPos = i + 1;
                        if(nPos < nodeDayEvents.size() && nodeDayEvents.get(nPos).get("type").asText().startsWith("google"))
                        {
                            nodeDayEvents.remove(nPos);
                        }
                        nodeDayEvents.remove(i);

                        // delete notes(delete & deletePurge)
                        ArrayNode nodeNotes = (ArrayNode) node.get("notes");
                        if(nodeNotes != null)
                        {
                            String strPlanId = mNodeClonedPlan.get("_id").asText();
                            setDeletedEventPosts(nodeNotes, strPlanId, day, time);
                        }

                        // nPos - 2 equals i - 1, the event just before the removed one; at i = 0
                        // it is -1 and nothing more is removed.
                        nPos = nPos - 2;
                        if(nPos >= 0)
                        {
                            if(nodeDayEvents.get(nPos).get("type").asText().startsWith("google"))
                            {
                                nodeDayEvents.remove(nPos);
                            }
                        }

                        // Sent only when a matching time was found; otherwise no request is made
                        // and the listener is never called.
                        postModifiedPlan();
                        return;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Asks for confirmation with message_005 and sends the delete request only after the user
     * confirms.
     */
    public void deletePlanData(final String planId)
    {
        mActivity.dialogs.showConfirmDialog(R.string.message_005, new OnDialogBtnClickListener()
        {
            @Override
            public void onClick()
            {
                mActivity.showLoadingView();

                HashMap<UUID, Object> hashMap = new HashMap<UUID, Object>();
                hashMap.put(PlanRequester.Delete.PARAM_PLAN_ID, planId);
                new PlanRequester.Delete(mActivity, hashMap).req(new Requester.OnRequestFinishListener()
                {
                    @Override
                    public void onSuccess(Response data)
                    {
                        mActivity.hideLoadingView();
                        // Receivers of the broadcast get only the _id of the deleted plan.
                        ObjectNode nodePlan = new ObjectMapper().createObjectNode();
                        nodePlan.put("_id", planId);

                        BroadcastHandler.sendPlanUpdated(mActivity, nodePlan,
                                BroadcastHandler.CRUDCommand.DELETE);

                        // A separate broadcast marks the user's plan count as changed.
                        BroadcastHandler.sendMyInfoUpdated(mActivity,
                                BroadcastHandler.MyInfoUpdateCommand.PLAN_COUNT);

                        // Unlike the update path, this checks for a listener before calling it.
                        if (mListener != null)
                        {
                            mListener.onCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the post with the given _id among the notes of any event, takes it out and queues it
     * for deletion. If no note matches, nothing is sent and the listener is not called.
     */
    public void deletePostInfo(final String postId)
    {
        CloneThread thread = new CloneThread();
        thread.setListener(new DefaultEventListener()
        {
            @Override
            public void onEvent(Object event)
            {
                String strPlanId = mNodeClonedPlan.get("_id").asText();
                JsonNode jsonEvents = mNodeClonedPlan.get("events");
                for (int i = 0; i < jsonEvents.size(); i++)
                {
                    JsonNode dayEvents = mNodeClonedPlan.get("events").get(i);
                    for (int j = 0; j < dayEvents.size(); j++)
                    {
                        JsonNode node = dayEvents.get(j);
                        ArrayNode nodeNotes = (ArrayNode) node.get("notes");
                        if(nodeNotes != null)
                        {
                            for (int k = 0; k < nodeNotes.size(); k++)
                            {
                                ObjectNode nodePost = (ObjectNode) nodeNotes.get(k);
                                String strCurrentPostId = nodePost.get("_id").asText();
                                if (strCurrentPostId.equals(postId))
                                {
                                    // Removing at k is safe because the method returns right
                                    // after; the loop never reads a shifted index.
                                    nodeNotes.remove(k);

                                    // The single post is wrapped in an array so
                                    // setDeletedEventPosts can be reused, with the day and time of
                                    // the event that held it.
                                    ArrayNode arrayNode = new ObjectMapper().createArrayNode();
                                    arrayNode.add(nodePost);
                                    int day = node.get("day").asInt();
                                    int time = node.get("time").asInt();
                                    setDeletedEventPosts(arrayNode, strPlanId, day, time);
                                    postModifiedPlan();
                                    return;
                                }
                            }
                        }

                    }
                }
            }
        });

        thread.start();
    }

    public void editPlanContentInfo(final String message, final String description)
    {
        CloneThread thread = new CloneThread();
        thread.setListener(new DefaultEventListener()
        {
            @Override
            public void onEvent(Object event)
            {
                // Each field is removed and then put again, replacing the old value with the new
                // text.
                mNodeClonedPlan.remove("aMessage");
                mNodeClonedPlan.put("aMessage", message);
                mNodeClonedPlan.remove("detailIntroduction");
                mNodeClonedPlan.put("detailIntroduction", description);

                postModifiedPlan();
            }
        });
        thread.start();
    }

    /**
     * post 를 추가한다.
     * @param nodePost
     * @param day
     * @param time
     */
    public void registerPost(final ObjectNode nodePost, final int day, final int time)
    {
        // Clones, attaches the post to the event at day and time through addPost, then sends the
        // plan.
        CloneThread thread = new CloneThread();
        thread.setListener(new DefaultEventListener()
        {
            @Override
            public void onEvent(Object event)
            {
                addPost(nodePost, day, time);
                postModifiedPlan();
            }
        });
        thread.start();
    }

    /**
     * Holds a reference to the plan node; later clones read whatever that node contains when they
     * run.
     */
    public void setPlanInfo(PlanInfo mPlanInfo)
    {
        this.mPlanInfo = mPlanInfo;
        this.mNodePlan = mPlanInfo.mPlanNode;
    }

    /**
     * Moves one event from originDate/originTime to a new day and time with a new duration; both
     * dates are 1-based.
     */
    public void updateEventTimeInfo(final String id, final int originDate,final int originTime, final int newDate, final int newTime, final int newDuration)
    {
        CloneThread thread = new CloneThread();
        thread.setListener(new DefaultEventListener()
        {
            @Override
            public void onEvent(Object event)
            {

                int day = originDate;
                int time = originTime;

                ObjectNode nodeEvent = null;

                // originDate is 1-based; the matching day array is events[originDate - 1].
                ArrayNode nodeDayEvents = (ArrayNode) mNodeClonedPlan.get("events").get(day - 1);
                int size = nodeDayEvents.size();
                for (int i = 0; i < size; i++)
                {
                    try
                    {
                        JsonNode jsonEvent = nodeDayEvents.get(i);
                        if (jsonEvent.get("time").asInt() == time)
                        {
                            if(id != null )
                            {
                                // Only a catalogue spot has an id to compare; a my-spot is
                                // found by its time alone.
                                JsonNode localId =  nodeDayEvents.get(i).path("spot").path("_id");
                                if(!localId.isMissingNode() && !id.equals(localId.asText()))
                                    continue;
                            }

                                // The event is taken out of its old day before being re-inserted.
                                // The loop breaks at once because the removal shifts later
                                // indexes.
                                nodeEvent = (ObjectNode) mNodeClonedPlan.get("events").get(day - 1).get(i);
                            ((ArrayNode) mNodeClonedPlan.get("events").get(day - 1)).remove(i);
                            break;
                        }
                    }
                    catch(Exception e)
                    {
                        // An event that throws while being checked is printed and skipped, and the
                        // search goes on with the next one.
                        e.printStackTrace();
                    }
                }
                // When no event matched, nothing is changed or sent and the listener is not
                // called.
                if (nodeEvent == null)
                {
                    return;
                }
                nodeEvent.put("day", newDate);
                nodeEvent.put("time", newTime);
                nodeEvent.put("duration", newDuration);

                // Re-inserted in time order through addSpotToSpecificTime, so moving to a later
                // time within the same day also reorders it.
                ArrayNode nodeNewDayEvents = (ArrayNode) mNodeClonedPlan.get("events").get(newDate - 1);
                addSpotToSpecificTime(nodeNewDayEvents, nodeEvent, newTime);
                postModifiedPlan();
            }
        });
        thread.start();
    }

    /**
     * 계획부모 수정activity에서 수상한 데이터로 업데이 한다.
     * @param data
     */

    public void updatePlanBasicInfo(final Intent data)
    {
        CloneThread thread = new CloneThread();
        thread.setListener(new DefaultEventListener()
        {
            @Override
            public void onEvent(Object event)
            {
                // Missing extras fall back to defaults: maxDay and persons to 1, isTourAfter and
                // publish to false.
                int maxDay = data.getIntExtra("maxDay", 1);

                mNodeClonedPlan.put("name", data.getStringExtra("name"));
                mNodeClonedPlan.put("tags", JsonUtils.stringToJsonNode(data.getStringExtra("tags")));
                mNodeClonedPlan.put("startDay", data.getStringExtra("startDay"));
                mNodeClonedPlan.put("maxDay", maxDay);
                mNodeClonedPlan.put("isTourAfter", data.getBooleanExtra("isTourAfter", false));
                mNodeClonedPlan.put("persons", data.getIntExtra("persons", 1));
                mNodeClonedPlan.put("publish", data.getBooleanExtra("publish", false));

                // The old day count comes from the events array, because the maxDay field was
                // already overwritten above.
                int previousMaxDay = mNodeClonedPlan.get("events").size();
                if (previousMaxDay > maxDay)
                {
                    // Shrinking from 5 days to 3 calls deleteLastDay twice, dropping days 5 and 4
                    // and queuing their notes for deletion.
                    for (int i = previousMaxDay; i > maxDay; i--)
                    {
                        deleteLastDay();
                    }
                }
                else if (previousMaxDay < maxDay)
                {
                    // Growing from 3 days to 5 appends two empty day arrays at the end.
                    for (int i = previousMaxDay; i < maxDay; i++)
                    {
                        ArrayNode nodeDayEvent = new ObjectMapper().createArrayNode();
                        ((ArrayNode) mNodeClonedPlan.get("events")).add(nodeDayEvent);
                    }
                }
                // Sent in every case, including when the day count is unchanged.
                postModifiedPlan();
            }
        });
        thread.start();
    }
}
