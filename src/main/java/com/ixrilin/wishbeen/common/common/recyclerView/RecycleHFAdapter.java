/*
 * Presents three lists, headers then body then footers, as one flat RecyclerView list. Each
 * position maps to a section and to an index inside that section. The view type carries the
 * section in its top four bits and the subclass's own type in its low twelve, so creation and
 * binding can route to the matching per-section hook. notifyDataSetChangedWithAnimation remembers
 * the last count it reported, so rows appended after it animate in as inserts.
 */
package com.ixrilin.wishbeen.common.common.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class RecycleHFAdapter<H, B, F> extends RecyclerView.Adapter {
    /**
     * Section tags occupy bits 12 to 15. Sub-types must stay within 0 to 4095, or they spill into
     * the tag and are read as a different section.
     */
    public static final int VIEW_TYPE_HEADER = 0x2000;
    public static final int VIEW_TYPE_BODY = 0x1000;
    public static final int VIEW_TYPE_FOOTER = 0x3000;

    protected List<H> mHeaderItems = new ArrayList();
    protected List<B> mBodyItems = new ArrayList();
    protected List<F> mFooterItems = new ArrayList();

    /**
     * Bottom margin in dp given to the last row. Zero leaves every row's margins untouched.
     */
    protected int paddingBottomInDp = 0;
    protected int nextAnimationStartPosition = 0;
    protected int notifiedItemCount = 0;

    public RecycleHFAdapter() {

    }

    /**
     * Only the body hooks are abstract, so a subclass with only body items needs just these two.
     */
    protected abstract void onBindBodyViewHolder(ViewItemHolder holder, B model, int index, int viewType);
    protected abstract ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType);

    public static class ViewItemHolder extends RecyclerView.ViewHolder {
        public ViewItemHolder(View itemView) {
            super(itemView);
        }
    }

    public void addBodyItem(B item) {
        mBodyItems.add(item);
    }

    public void addBodyItems(ArrayNode items) {
        for (int i = 0; i < items.size(); i++) {
            // Each JSON element is cast to B without a check. This holds when B is JsonNode; a
            // mismatch surfaces only later, where an item is used as B.
            mBodyItems.add((B)items.get(i));
        }
    }

    public void addBodyItems(List items) {
        mBodyItems.addAll(items);
    }

    public void addFooterItem(F item) {
        mFooterItems.add(item);
    }

    public void addHeaderItem(H item) {
        mHeaderItems.add(item);
    }

    /**
     * Because clearBodyItems sets the start to 0, the footer step then skips its subtraction. As a
     * result, the next notifyDataSetChangedWithAnimation refreshes the whole list.
     */
    public void clearAll() {
        clearHeaderItems();
        clearBodyItems();
        clearFooterItems();
    }

    public void clearBodyItems() {
        if(nextAnimationStartPosition > 0)
            nextAnimationStartPosition -= mBodyItems.size();
        mBodyItems.clear();
        // The start becomes 0 whatever the subtraction gave, so the next animated notify refreshes
        // everything.
        nextAnimationStartPosition = 0;
    }

    public void clearFooterItems() {
        if(nextAnimationStartPosition > 0)
            nextAnimationStartPosition -= mFooterItems.size();
        mFooterItems.clear();
    }

    public void clearHeaderItems() {
        if(nextAnimationStartPosition > 0)
            nextAnimationStartPosition -= mHeaderItems.size();
        mHeaderItems.clear();
    }

    /**
     * The live lists are returned, so edits made through them change what the adapter shows and
     * still need a notify call.
     */
    public List<B> getBodyItems() {
        return mBodyItems;
    }

    public List<F> getFooterItems() {
        return mFooterItems;
    }

    public List<H> getHeaderItems() {
        return mHeaderItems;
    }

    public int getItemViewType(int position) {
        int hfViewTyp = getHfViewType(position);
        int subViewType = getSubItemViewType(position);

        // A body row with sub-type 3 gets 0x1000 | 3 = 4099.
        return hfViewTyp | subViewType;
    }

    protected int getSubItemViewType(int position) {
        int typeIndex = this.getTypeIndex(position);
        int hfViewType = this.getHfViewType(position);
        // getHfViewType always returns one of the three tags, so the -1 branch is not reached.
        return hfViewType == VIEW_TYPE_HEADER ? this.getHeaderViewType(typeIndex) :
                hfViewType == VIEW_TYPE_BODY ? this.getBodyViewType(typeIndex) :
                        hfViewType == VIEW_TYPE_FOOTER ? this.getFooterViewType(typeIndex) : -1;
    }

    protected int getHeaderViewType(int position) {
        return 0;
    }

    protected  int getBodyViewType(int position) {
        return 0;
    }

    protected  int getFooterViewType(int position) {
        return 0;
    }

    private int getBodyPosition() {
        return mHeaderItems.size();
    }

    private int getFooterPosition() {
        return getBodyPosition() + mBodyItems.size();
    }

    /**
     * With 2 headers, 3 body items and 1 footer, positions 0-1 are headers, 2-4 are body and 5 is
     * the footer. Any position past the end also counts as footer.
     */
    private int getHfViewType(int position) {
        if(position < getBodyPosition()) {
            return VIEW_TYPE_HEADER;
        }

        if(position < getFooterPosition()) {
            return VIEW_TYPE_BODY;
        }

        return VIEW_TYPE_FOOTER;
    }

    public int getItemCount() {
        return mHeaderItems.size() + mBodyItems.size() + mFooterItems.size();
    }

    protected int getTypeIndex(int position) {
        int hfViewType = this.getHfViewType(position);
        // In the same example, position 4 maps to body index 2 and position 5 to footer index 0.
        return hfViewType == VIEW_TYPE_HEADER ? position:
                hfViewType == VIEW_TYPE_BODY ? position - getBodyPosition():
                        hfViewType == VIEW_TYPE_FOOTER ? position - getFooterPosition(): -1;
    }

    /**
     * The position is relative to the body, so with 2 headers, body index 0 is announced as
     * adapter position 2. Call this after the list itself has changed.
     */
    public void notifyBodyItemInserted(int position) {
        int bodyPosition = getBodyPosition();
        this.notifyItemInserted(bodyPosition + position);
    }

    public void notifyBodyItemRemoved(int position) {
        int bodyPosition = this.getBodyPosition();
        this.notifyItemRemoved(bodyPosition + position);
    }

    public void notifyDataSetChangedWithAnimation() {
        // nextAnimationStartPosition holds the item count from the previous call, less the header
        // and footer items cleared since; notifiedItemCount holds that count itself. If the start
        // is 0 or the count is unchanged, or the list shrank, the whole list is refreshed.
        // Otherwise the rows from the start to the old count are reported changed and the rest
        // inserted, so going from 10 to 15 items inserts positions 10 to 14.
        int itemCount = this.getItemCount();
        if(nextAnimationStartPosition == 0 || nextAnimationStartPosition == itemCount || itemCount < notifiedItemCount) {
            this.notifyDataSetChanged();
        } else {
            this.notifyItemRangeChanged(nextAnimationStartPosition, notifiedItemCount - nextAnimationStartPosition);
            this.notifyItemRangeInserted(notifiedItemCount, itemCount - notifiedItemCount);
        }

        nextAnimationStartPosition = notifiedItemCount = itemCount;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewItemHolder viewItemHolder = (ViewItemHolder) holder;
        int typeIndex = getTypeIndex(position);
        int subViewType = getSubItemViewType(position);
        int hfViewType = getItemViewType(position) & 0xF000;

        if(hfViewType == VIEW_TYPE_HEADER) {
            H headerItem = mHeaderItems.get(position);
            onBindHeaderViewHolder(viewItemHolder, headerItem, typeIndex, subViewType);
        } else if(hfViewType == VIEW_TYPE_BODY) {
            B bodyItem = mBodyItems.get(typeIndex);
            onBindBodyViewHolder(viewItemHolder, bodyItem, typeIndex, subViewType);
        } else if(hfViewType == VIEW_TYPE_FOOTER) {
            F footerItem = mFooterItems.get(typeIndex);
            onBindFooterViewHolder(viewItemHolder, footerItem, typeIndex, subViewType);
        }

        if(paddingBottomInDp != 0) {
            View view = holder.itemView;
            // RecyclerView item layout params extend MarginLayoutParams, so the cast holds. Only
            // the last row gets the margin, and other rows are reset to 0 because holders move
            // between positions.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();

            if(paddingBottomInDp != 0 && position == getItemCount() - 1) {
                params.bottomMargin = Utils.getPixelFormDp(view.getContext(), paddingBottomInDp);
            } else {
                params.bottomMargin = 0;
            }
        }
    }

    protected void onBindHeaderViewHolder(ViewItemHolder viewItemHolder, H headerItem, int typeIndex, int subViewType) {

    }

    protected void onBindFooterViewHolder(ViewItemHolder viewItemHolder, F footerItem, int typeIndex, int subViewType) {

    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewItemHolder = null;
        int hfViewType = viewType & 0xF000;
        if(hfViewType == VIEW_TYPE_HEADER) {
            viewItemHolder = onCreateHeaderViewHolder(parent, viewType & 0x0FFF);
        } else if(hfViewType == VIEW_TYPE_FOOTER) {
            viewItemHolder = onCreateFooterViewHolder(parent, viewType & 0x0FFF);
        } else if(hfViewType == VIEW_TYPE_BODY) {
            viewItemHolder = onCreateBodyViewHolder(parent, viewType & 0x0FFF);
        }

        // A header or footer item whose create hook is not overridden gets null from the default
        // hook, and creation fails here.
        if(viewItemHolder == null)
            throw new RuntimeException();

        return viewItemHolder;
    }

    protected ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int subItemViewType) {
        return null;
    }

    protected  ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int subItemViewType) {
        return null;
    }

    public void setPaddingBottom(int paddingBottomInDp) {
        // The new value takes effect on the next bind; rows already bound keep their margins until
        // they are rebound.
        this.paddingBottomInDp = paddingBottomInDp;
    }
}
