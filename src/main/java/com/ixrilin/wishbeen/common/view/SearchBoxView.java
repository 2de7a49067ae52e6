/*
 * Search input that reports the keyword when Enter or the D-pad centre is released. The key
 * listener passes the text to onInputCompleted, which posts a task to clear focus, notify the
 * listener and show the clear button when the text is not empty. The clear button empties the
 * field and reopens the keyboard. reset sets the text with the TextWatcher detached, and nothing
 * is reported until setOnTextChangedListener supplies a listener.
 */
package com.ixrilin.wishbeen.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;

public class SearchBoxView extends BaseView {
    public EditText editText;
    public DefaultEventListener<String> onTextChangedListener;
    public View imgClear;
    public PrevEventFilter eventFilter;
    public TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public SearchBoxView(Context context) {
        super(context);
        init();
    }

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_box, this);
        eventFilter = new PrevEventFilter(500);
        editText = (EditText) findViewById(R.id.edt_search_keyword);
        editText.addTextChangedListener(textChangedListener);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP fires once per key press instead of on both down and
                // up, and returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_UP) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                    String keyword = editText.getText().toString();
                    onInputCompleted(keyword);
                    // The cast requires the view's context to be an Activity; any other context
                    // throws ClassCastException.
                    Utils.hideSoftKey((Activity) getContext());
                    return true;
                }
                return false;
            }
        });
        imgClear = findViewById(R.id.img_clear);
        imgClear.setVisibility(View.GONE);
        imgClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing does not go through onInputCompleted, so the listener is not told and
                // the clear button stays visible until the next submit.
                editText.requestFocus();
                editText.setText("");
                Utils.showSoftKey(SearchBoxView.this.getBaseActivity());
            }
        });
    }

    public void onInputCompleted(final String text) {
        // With no listener set, nothing runs, including the clear-button update.
        if (onTextChangedListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    editText.clearFocus();

                    onTextChangedListener.onEvent(text);

                    // The clear button is visible only when a non-empty keyword was submitted.
                    if(text.equals("") == false) imgClear.setVisibility(View.VISIBLE);
                    else imgClear.setVisibility(View.GONE);
                }
            });
        }
    }

    public void reset(String keyword) {
        // Detaching the watcher keeps this programmatic change from reaching it, and moving the
        // cursor to the end makes further typing append.
        editText.removeTextChangedListener(textChangedListener);
        editText.setText(keyword);
        if (keyword != null) {
            editText.setSelection(keyword.length());
        }
        editText.addTextChangedListener(textChangedListener);
    }

    public void setOnTextChangedListener(DefaultEventListener<String> onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }
}
