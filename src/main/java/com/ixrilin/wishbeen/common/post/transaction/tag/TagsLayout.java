/*
 * Lays out tags as fixed text chips in rows, with a single input field that always sits at the end
 * of the last row. Typing a comma or space, or pressing Enter, turns the typed text into a chip,
 * and two backspaces with the cursor at the start remove the last chip. When a row's chips reach
 * the layout's width, or typed text overflows the field, a new row is started and the field moves
 * into it. toJson and setJson convert between the chips and a Jackson ArrayNode of strings, and a
 * listener receives the input text as it changes.
 */
package com.ixrilin.wishbeen.common.post.transaction.tag;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

public class TagsLayout extends LinearLayout {

    /**
     * Shared by every row: it is created once in the first addRow and afterwards only moved
     * between rows.
     */
    private RobotoEditText mEditInputTag;
    private DefaultEventListener<String> mOnTextChangedListener;

    public TagsLayout(Context context) {
        super(context);
        init();
    }



    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        addRow();
    }


    /**
     * Each row is a layout_tag_item with a layout_fixed_tags container for chips. The field is
     * detached from the old last row before the new row is added.
     */
    private ViewGroup addRow() {

        if(getLastRow()!=null) {
            String txt = mEditInputTag.getText().toString();
            getLastRow().removeView(mEditInputTag);
        }
        ViewGroup row = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.layout_tag_item, this, false);

        ViewGroup layoutFixedTags = (ViewGroup)row.findViewById(R.id.layout_fixed_tags);
        if(!row.isInEditMode()) {
            layoutFixedTags.removeAllViewsInLayout();
        }
        addView(row);
        // Only the first row wires up the field, and later rows reuse it in the else branch below.
        if(mEditInputTag == null) {
            InputFilter filter = new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Reject commas and spaces unless they are typed at the end of the text
                    if(dest.length()!=dend) {
                        for (int i = start; i < end; i++) {
                            if (source.charAt(i) == ',' || source.charAt(i) == ' ') {
                                return "";
                            }
                        }
                    }
                    return null;
                }
            };

            mEditInputTag = (RobotoEditText)row.findViewById(R.id.edit_input_tag);
            mEditInputTag.setFilters(new InputFilter[]{filter});

            mEditInputTag.addTextChangedListener(new TextWatcher() {

                boolean mToggle = true;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s1, int start, int before, int count) {
                    String str = s1.toString();
                    if(str.length() == 0) {
                        if(mOnTextChangedListener!=null)
                            mOnTextChangedListener.onEvent("");
                        return ;
                    }

                    char lastChar = str.charAt(s1.length() - 1);

                    // A trailing comma or space commits the text before it, so "tag," adds "tag"
                    // while a lone "," only clears the field. Clearing calls this method again
                    // with empty text, which returns early and notifies the listener.
                    if(lastChar == ',' || lastChar == ' ') {
                        String tagText = str.substring(0, s1.length()-1);
                        mEditInputTag.setText("");

                        if(str.length() >= 2) {
                            addTag(tagText);
                            if(mOnTextChangedListener!=null)
                                mOnTextChangedListener.onEvent("");
                        }
                    } else {
                        if(mOnTextChangedListener!=null)
                            mOnTextChangedListener.onEvent(s1.toString());

                        // 2번에 한번씩만 스크롤을 진행한다.
                        // EditText가 Line이 넘어가든지 넘어오든지 하는 순간 CursorPosition이 0으로 이동되 후 텍스트가 정상적으로 입력된다.
                        // 2번에 한번씩 이벤트가 들어옴.
                        if(mToggle) {
                            checkEditTextToNextLine();
                        }

                    }
                    // The toggle flips on every non-empty change, commits included, so a commit
                    // also shifts which later changes run the line check.
                    mToggle = !mToggle;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });



            mEditInputTag.setOnKeyListener(new OnKeyListener() {

                // Cursor position seen at the previous backspace, or -1 once a tag was removed.
                int prevPosition = -1;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        // Enter commits any text and is consumed, so no newline goes into the
                        // field.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            String itemText = mEditInputTag.getText().toString();
                            mEditInputTag.setText("");
                            if(itemText.length()>=1)
                                addTag(itemText);
                            return true;
                        } else {
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                int cursorPos = mEditInputTag.getSelectionStart();
                                // Backspace at position 0 must happen twice in a row. With an
                                // empty field, the first press records 0, and the second removes
                                // the last chip and resets the position to -1.
                                if (cursorPos == 0 && prevPosition == 0) {
                                    removeTag(getLastRow());
                                    prevPosition = -1;
                                } else {
                                    prevPosition = cursorPos;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
        }
        else {
            // 1. 새 row에 들어 있던 입력창을 삭제
            // 2. 기존 입력창을 새 row에 추가

            row.removeViewAt(row.getChildCount()-1);
            row.addView(mEditInputTag);
            // The cursor goes back to the end of the text and focus returns to the field, so
            // typing continues in the new row.
            mEditInputTag.setSelection(mEditInputTag.getText().length());
            mEditInputTag.requestFocus();
        }
        return row;
    }


    private void checkEditTextToNextLine() {
        // Being able to scroll horizontally in either direction means the text is wider than the
        // field.
        boolean isMove = mEditInputTag.canScrollHorizontally(-1) | mEditInputTag.canScrollHorizontally(1);

        ViewGroup row = getLastRow();
        ViewGroup layoutFixedTags = (ViewGroup)row.findViewById(R.id.layout_fixed_tags);

        // With no chips in the last row, the field is left where it is.
        if(isMove && layoutFixedTags.getChildCount()>0) {
            addRow();
        }
    }


    /**
     * Returns null only when there are no rows, as inside reset before addRow runs.
     */
    private ViewGroup getLastRow() {
        if(getChildCount()>0)
            return (ViewGroup) getChildAt(getChildCount()-1);
        else
            return null;
    }


    /**
     * An empty row that is not the only one is removed, and removal goes on in the row above. With
     * rows [A, B] and [field only], one call drops the second row and then chip B. A lone empty
     * row is left as it is.
     */
    private void removeTag(ViewGroup row) {
        ViewGroup layoutFixedTags = (ViewGroup)row.findViewById(R.id.layout_fixed_tags);
        if(layoutFixedTags.getChildCount()<1) {
            if(getChildCount()<= 1) return;
            removeLastRow();
            removeTag(getLastRow());
        } else {
            layoutFixedTags.removeViewAt(layoutFixedTags.getChildCount() - 1);
        }
    }


    /**
     * Needs at least two rows: the field leaves the last row, that row is dropped, and the field
     * is added at the end of the new last row.
     */
    private void removeLastRow() {
        getLastRow().removeView(mEditInputTag);
        removeViewAt(getChildCount()-1);
        getLastRow().addView(mEditInputTag);
        mEditInputTag.requestFocus();
    }

    public EditText getEditInputTag() {
        return mEditInputTag;
    }


    public boolean requestEditFocus() {
        return mEditInputTag.requestFocus();
    }


    public void reset() {
        // The field is detached first so it survives removing all rows, and addRow then reuses it
        // in the new single row.
        getLastRow().removeView(mEditInputTag);
        removeAllViewsInLayout();
        addRow();
    }


    public void setJson(ArrayNode tags) {
        // Tags are added one at a time, each after the previous one's layout pass, so any wrapping
        // to new rows is settled before the next tag.
        addTag(tags, 0);
    }


    public void setOnTextChangedListener(DefaultEventListener<String> listener) {
        mOnTextChangedListener = listener;
    }


    /**
     * Setting the text fires the text watcher, so a chosen suggestion is handled like typed text,
     * and the cursor moves to its end.
     */
    public void setText(String text) {
        mEditInputTag.setText(text);
        mEditInputTag.setSelection(mEditInputTag.getText().length());
    }


    public ArrayNode toJson() {
        ArrayNode nodeTags = (new ObjectMapper()).createArrayNode();
        // Rows are read top to bottom and chips left to right, so the array keeps on-screen order.
        // Text still in the input field is not included.
        for(int i=0; i<getChildCount(); i++) {
            ViewGroup layoutTagItem = (ViewGroup)getChildAt(i);
            ViewGroup layoutTagItemFixed = (ViewGroup)layoutTagItem.findViewById(R.id.layout_fixed_tags);
            for(int j=0; j<layoutTagItemFixed.getChildCount(); j++) {
                String strTagItem = ((TextView)layoutTagItemFixed.getChildAt(j)).getText().toString();
                nodeTags.add(strTagItem);
            }
        }
        return nodeTags;
    }


    public void addTag(String tagText) {
        addTag(tagText, null);
    }


    /**
     * Empty text is ignored. A tag equal to one in any row shows message_125 and is not
     * added. The context must be a BaseActivity.
     */
    private void addTag(String tagText, final DefaultEventListener<Void> onLayoutListener) {
        if(tagText.equals("")) return;

        // In each row, the children before the input field are treated as containers of
        // RobotoTextView chips and compared with the new text.
        for(int r=0; r<getChildCount(); r++) {
            ViewGroup row = (ViewGroup) getChildAt(r);
            for(int i=0; i<row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                if(child instanceof RobotoEditText) break;
                ViewGroup tagItem = (ViewGroup) child;
                for(int j = 0; j < tagItem.getChildCount(); j++) {
                    if(tagText.equals(((RobotoTextView)tagItem.getChildAt(j)).getText().toString())) {
                        BaseActivity activity = (BaseActivity)getContext();
                        activity.dialogs.showSimpleDialog(R.string.message_125);
                        return ;
                    }
                }
            }
        }


        TextView txtTag = new RobotoTextView(getContext());
        txtTag.setText(tagText);
        txtTag.setTextColor(ContextCompat.getColor(getContext(), R.color.font_default_03));
        txtTag.setBackgroundColor(0xFFFFF2E5);
        txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_button));
        txtTag.setSingleLine();
        txtTag.setEllipsize(TextUtils.TruncateAt.END);
        txtTag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Utils.removeOnGlobalLayoutListener(TagsLayout.this, this);

                ViewGroup row = getLastRow();
                ViewGroup layoutFixedTags = (ViewGroup)row.findViewById(R.id.layout_fixed_tags);

                // If the last row's chips now fill the layout's width, a lone chip stays and only
                // the field moves to a new row. Otherwise the newest chip is removed and added
                // again on a fresh row.
                if(layoutFixedTags.getWidth()>=TagsLayout.this.getWidth()) {
                    if(layoutFixedTags.getChildCount()==1) {
                        addRow();
                    } else {
                        TextView txtChildTagItem = (TextView) layoutFixedTags.getChildAt(layoutFixedTags.getChildCount()-1);
                        String itemText = txtChildTagItem.getText().toString();
                        String tagText = itemText;
                        layoutFixedTags.removeView(txtChildTagItem);
                        addRow();
                        addTag(tagText);
                    }
                }

                checkEditTextToNextLine();

                // This callback is what moves setJson's chain on to the next tag.
                if (onLayoutListener != null) {
                    onLayoutListener.onEvent(null);
                }
            }
        });

        ViewGroup row = getLastRow();
        ViewGroup layoutFixedTags = (ViewGroup)row.findViewById(R.id.layout_fixed_tags);
        layoutFixedTags.addView(txtTag);

        // These are the params the LinearLayout container created in addView, changed in place
        // before the pending layout pass.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)txtTag.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = Utils.getPixelFormDp(getContext(), 5);
    }


    private void addTag(ArrayNode nodeTags, int position) {
        final ArrayNode tempNodeTags = nodeTags;
        final int tempPosition = position;

        // ArrayNode.get returns null past the end, which stops the chain. An empty or duplicate
        // entry also stops it, because addTag returns before its callback is registered.
        if(tempNodeTags.get(tempPosition) == null) {return;}

        addTag(nodeTags.get(position).asText(), new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void event) {
                addTag(tempNodeTags, tempPosition+1);
            }
        });
    }

}
