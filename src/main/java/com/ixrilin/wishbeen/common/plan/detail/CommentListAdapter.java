/*
 * Feeds plan comments, held as Jackson JSON nodes, into a header/body/footer RecyclerView adapter.
 * addBodyItems rewrites each incoming page in place and then hands it to the base class. A reply
 * target becomes a bold, colored nickname prefix in HTML, newlines become <br>, createdAt is
 * reformatted to yyyy.MM.dd, and a hasSubComment flag is added. Body rows are CommentItemView
 * instances bound to the shared click listener, the footer is the loading_list layout, and no
 * header view is built.
 */
package com.ixrilin.wishbeen.common.plan.detail;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.comment.CommentItemView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.utils.Utils;

public class CommentListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
    public Activity mActivity;
    public CommentItemView.OnCommentClickListener mOnCommentClickListener;


    public CommentListAdapter(Activity activity, CommentItemView.OnCommentClickListener onCommentClickListener) {
        mActivity = activity;
        mOnCommentClickListener = onCommentClickListener;
    }

    /**
     * Finds the index of commentId by a linear scan. It returns true only when that node has no
     * cct field and the node right after it has one. Example: for [A without cct, B with cct], A
     * gives true and B gives false. Jackson's get returns null past the end, so the last node, an
     * id that is not found (the scan ends on the last node) and an empty array all give false.
     * Only nodes in the same page are checked.
     */
    private boolean hasSubComment(ArrayNode nodes, String commentId) {
        JsonNode curr = null;
        int n = 0;
        for (n = 0; n < nodes.size(); n++) {
            curr = nodes.get(n);
            String _id = curr.get("_id").asText();
            curr.get("rct").asText();

            if (commentId.equals(_id)) {
                break;
            }
        }

        if (curr != null && curr.get("cct" ) == null) {
            if (nodes.get(n + 1) != null) {
                JsonNode nextComment = nodes.get(n + 1);
                if (nextComment.get("cct" ) != null) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void addBodyItems(ArrayNode nodes) {
        for (int n = 0; n < nodes.size(); n++) {
            // The nodes are changed in place, so the base class stores the rewritten text, date
            // and flag.
            ObjectNode curr = (ObjectNode) nodes.get(n);

            ObjectNode content = (ObjectNode) curr.get("content");
            String text = content.get("text").asText();

            JsonNode to = curr.get("to");
            if (to != null) {
                String toNickname = to.path("nickname").asText();

                int nicknameColor = ContextCompat.getColor(mActivity, R.color.default_enable);
                String color = Utils.decToHexForWebStyle(nicknameColor);
                // The default_enable color, converted by Utils, goes into the font tag after '#',
                // followed by the target's nickname and a colon.
                text = "<b><font color='#" + color + "'>" + toNickname + "</font></b> : " + text;
            }

            // Newlines are converted after the prefix is added, so the reply prefix and the body
            // form one HTML string.
            text = text.replace("\n", "<br>");

            content.put("text", text);
            curr.put("createdAt", Utils.getDataFormat(curr.get("createdAt").asText(), "yyyy.MM.dd"));
            // Runs against the whole page for every node, so each comment costs one scan of the
            // page.
            curr.put("hasSubComment", hasSubComment(nodes, curr.get("_id").asText()));
        }

        super.addBodyItems(nodes);
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        CommentItemView commentItemView = new CommentItemView(mActivity);
        commentItemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewItemHolder(commentItemView);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.loading_list, parent, false);
        return new ViewItemHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
        // A row view is reused across positions, so the listener and the data are set again on
        // every bind.
        CommentItemView commentItemView = (CommentItemView) holder.itemView;
        commentItemView.showDivider(0);
        commentItemView.setOnCommentClickListener(mOnCommentClickListener);
        commentItemView.setData(node);
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode node, int position, int viewType) {
    }
}
