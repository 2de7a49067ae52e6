/*
 * Edits a list of budget entries, each one an inflated row with a cost type, a description, a
 * currency and an amount, stacked in mLayoutBudgetInputList. Rows come from the "jsonBudgets"
 * extra, or a single blank row is added when that extra is absent; the add button adds more rows
 * and the delete button animates a row away. Type and currency are chosen through
 * SelectableDialog, and the chosen item is kept as the tag of the matching TextView, which is
 * where sendData reads it back. The action bar's right button calls sendData, which checks every
 * row and either warns or returns the entries as a JSON array under the same "jsonBudgets" key
 * with RESULT_OK.
 */
package com.ixrilin.wishbeen.common.post.transaction.budget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.HandlerProvider;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.animations.BounceAnimation;
import com.ixrilin.wishbeen.common.utils.animations.ResizeAnimation;
import com.ixrilin.wishbeen.common.view.filter.DecimalDigitsInputFilter;

import java.util.ArrayList;

public class BudgetInputActivity extends BaseActivity {
    public ViewGroup mLayoutBudgetInputList;
    public View mImgAddBudget;
    /**
     * Built once in onCreate from Initializer's cost types and currencies, and shared by the
     * dialogs of every row.
     */
    public ArrayList<SelectableDialog.SelectableDialogItem> mListCustDialogItem
            , mListCurrencyDialogItem;
    public ScrollView mScrollView;
    /**
     * Receives the delayed message sent at the end of onCreate and runs the bounce animation on
     * the add button, which starts hidden.
     */
    public Handler handler = new HandlerProvider.ResultHandler(new HandlerProvider.HandleMessageListener() {
        @Override
        public void handleMessage(Message msg) {
            BounceAnimation.show(mImgAddBudget);
        }
    });
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget_input);
        setActionBar();
        mListCustDialogItem = new ArrayList<>();
        ArrayNode planBudgetTypes = Initializer.getInstance().costTypes.get();
        for(int i=0; i<planBudgetTypes.size(); i++){
            SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
            // The int "value" becomes the item's value, and sendData writes that value out as
            // "moneyUsage".
            item.value = planBudgetTypes.get(i).get("value").asInt();
            item.setText(planBudgetTypes.get(i).get("name").asText());
            mListCustDialogItem.add(item);
        }

        mListCurrencyDialogItem = new ArrayList<>();
        ArrayNode currencies = Initializer.getInstance().currencies.get();
        for(int i=0; i< currencies.size(); i++){
            SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
            item.value = currencies.get(i).get("value").asInt();
            item.setText(currencies.get(i).get("name").asText());
            // extra keeps the whole currency node, so the currency dialog's click handler can read
            // its "currency" field for the label.
            item.extra = currencies.get(i);
            mListCurrencyDialogItem.add(item);
        }
        mScrollView = findViewById(R.id.scrollView);
        mLayoutBudgetInputList = findViewById(R.id.layout_budget_input_list);
        // The container is emptied before any row is added, so the rows match only the incoming
        // budgets.
        mLayoutBudgetInputList.removeAllViewsInLayout();
        Intent intent = getIntent();
        String jsonBudgets = intent.getStringExtra("jsonBudgets");
        // No extra gives one blank row; otherwise there is one row per array element, in array
        // order.
        if(jsonBudgets == null){
            addBudget(null);
        }
        else{
            JsonNode budgets = JsonUtils.stringToJsonNode(jsonBudgets);
            for(int i=0; i<budgets.size(); i++){
                addBudget(budgets.get(i));
            }
        }
        mImgAddBudget = findViewById(R.id.img_add_budget);
        // The button stays hidden until the handler's delayed message runs.
        mImgAddBudget.setVisibility(View.GONE);
        mImgAddBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBudget(null);
                // Scrolling is posted so it runs after the new row has been laid out; scrolling at
                // once would stop at the old bottom.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        // 500 ms after creation the handler reveals the add button.
        handler.sendEmptyMessageDelayed(0, 500);
    }
    /**
     * Inflates one row, wires its type, currency, cost and delete controls, appends it, then fills
     * it from jNode or from defaults. With a null jNode only the currency is preset, to the most
     * recent post currency, so the type stays untagged and sendData flags it until one is picked.
     */
    private void addBudget(JsonNode jNode){
        LayoutInflater inflater = LayoutInflater.from(this);
        View budgetItem = inflater.inflate(R.layout.layout_post_budget_item, mLayoutBudgetInputList , false);
        ViewGroup layoutType = budgetItem.findViewById(R.id.layout_type);
        // Each clickable area's tag is its row view, so the listener can find the TextView of that
        // row and not another one.
        layoutType.setTag(budgetItem);
        layoutType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View patientBudget = (View)v.getTag();
                final TextView txtType = patientBudget.findViewById(R.id.txt_type);
                SelectableDialog.SelectableDialogItem selectedDialogItem = (SelectableDialog.SelectableDialogItem) txtType.getTag();
                ArrayList<SelectableDialog.SelectableDialogItem> list = mListCustDialogItem;
                // 초기화 셋팅
                SelectableDialog dialog = new SelectableDialog(BudgetInputActivity.this);
                dialog.setItems(list);
                // The item stored in the tag, or null for a row with no type yet, is preselected
                // in the dialog.
                dialog.setSelectedDialogItem(selectedDialogItem);

                dialog.show();
                {
                    dialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
                        @Override
                        public void onEvent(SelectableDialog.SelectableDialogItem selectableDialogItem) {
                            // Picking a type stores the item as the tag and resets the colour,
                            // which clears any warning colour left by sendData.
                            txtType.setText(selectableDialogItem.getText(BudgetInputActivity.this));
                            txtType.setTag(selectableDialogItem);
                            txtType.setTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_default));
                        }
                    });
                }
            }
        });
        ViewGroup layoutCurrency = budgetItem.findViewById(R.id.layout_currency);
        layoutCurrency.setTag(budgetItem);
        layoutCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View budget = (View)v.getTag();
                final TextView txtCurrency = budget.findViewById(R.id.txt_currency);
                SelectableDialog.SelectableDialogItem selectedDialogItem = (SelectableDialog.SelectableDialogItem) txtCurrency.getTag();
                ArrayList<SelectableDialog.SelectableDialogItem> list = mListCurrencyDialogItem;
                // 초기화 셋팅
                SelectableDialog dialog = new SelectableDialog(BudgetInputActivity.this);
                dialog.setItems(list);
                dialog.setSelectedDialogItem(selectedDialogItem);

                dialog.show();
                {
                    dialog.setOnItemClickListener(new DefaultEventListener<SelectableDialog.SelectableDialogItem>() {
                        @Override
                        public void onEvent(SelectableDialog.SelectableDialogItem selectableDialogItem) {
                            JsonNode item = (JsonNode) selectableDialogItem.extra;
                            txtCurrency.setText(item.get("currency").asText());
                            txtCurrency.setTag(selectableDialogItem);
                            int selectedCurrencyValue = (Integer) selectableDialogItem.value;
                            // The pick is also recorded as the recent post currency, so rows added
                            // later default to it.
                            Initializer.getInstance().currencies.setRecentPostCurrencyValue(selectedCurrencyValue);
                        }
                    });
                }
            }
        });
        final EditText editCost = budgetItem.findViewById(R.id.edit_cost);
        // While typing, DecimalDigitsInputFilter(9,2) limits the input; on focus loss the limit is
        // widened to (11,2) before the comma-formatted text is set, so the added separators fit.
        editCost.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,2)});
        editCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText)v;
                if (hasFocus == false) {
                    try {
                        editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11,2)});
                        // Text that Double.parseDouble rejects, such as an empty field or a lone
                        // ".", is cleared.
                        editText.setText(Utils.numberCommaFormat(Double.parseDouble(editText.getText().toString())));
                    } catch (NumberFormatException e) {
                        editText.setText("");
                    }
                } else {
                    editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9,2)});
                    // Regaining focus strips the commas so the value can be edited, e.g. "12,345"
                    // becomes "12345".
                    editText.setText(editText.getText().toString().replaceAll(",", ""));
                }
            }
        });
        ViewGroup layoutDelete = budgetItem.findViewById(R.id.layout_delete);
        layoutDelete.setTag(budgetItem);
        // One shared delete listener serves all rows; the row reaches it through the tag.
        layoutDelete.setOnClickListener(mOnBtnDeleteClickListener);
        // The row is attached before its fields are filled; the order does not affect the values
        // set below.
        mLayoutBudgetInputList.addView(budgetItem);
        final TextView txtType = budgetItem.findViewById(R.id.txt_type);
        final EditText editContent = budgetItem.findViewById(R.id.edit_content);
        final TextView txtCurrency = budgetItem.findViewById(R.id.txt_currency);
        if (jNode == null){
            SelectableDialog.SelectableDialogItem currencyItem = new SelectableDialog.SelectableDialogItem();
            currencyItem.value = Initializer.getInstance().currencies.getRecentPostCurrencyValue();
            currencyItem.extra = Initializer.getInstance().currencies.getRecentPostCurrency();
            txtCurrency.setText(Initializer.getInstance().currencies.getRecentPostCurrencyName());
            txtCurrency.setTag(currencyItem);
        }
        else{
            // The stored usage code is turned into its display name through costTypes; only value
            // is set on the item, and it is what sendData reads.
            int costTypeValue = jNode.get("moneyUsage").asInt();
            String costTypeName = Initializer.getInstance().costTypes.getCostTypeName(costTypeValue);

            SelectableDialog.SelectableDialogItem item = new SelectableDialog.SelectableDialogItem();
            item.value = costTypeValue;
            txtType.setText(costTypeName);
            txtType.setTag(item);
            txtType.setTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_default));
            // path returns a missing node instead of null, and its asText gives an empty string,
            // so an entry without "detail" shows an empty field.
            String detailValue = jNode.path("detail").asText();
            editContent.setText(detailValue);

            // An entry with "money" takes its currency from "moneyType"; an entry without it falls
            // back to the recent post currency, like a new row.
            if(jNode.get("money")!=null){
                SelectableDialog.SelectableDialogItem currencyItem = new SelectableDialog.SelectableDialogItem();
                int moneyValue = jNode.get("moneyType").asInt();
                String moneyName = Initializer.getInstance().currencies.getCurrencyName(moneyValue);
                currencyItem.value = moneyValue;
                currencyItem.extra = jNode;
                txtCurrency.setText(moneyName);
                txtCurrency.setTag(currencyItem);
                // Pre-filled amounts are comma-formatted, so no filter is applied here. The
                // first focus change swaps in the decimal filters.
                editCost.setFilters(new InputFilter[]{});
                editCost.setText(Utils.numberCommaFormat(jNode.get("money").asDouble()));
            } else {
                SelectableDialog.SelectableDialogItem currencyItem = new SelectableDialog.SelectableDialogItem();
                currencyItem.value = Initializer.getInstance().currencies.getRecentPostCurrencyValue();
                currencyItem.extra = Initializer.getInstance().currencies.getRecentPostCurrency();
                txtCurrency.setText(Initializer.getInstance().currencies.getRecentPostCurrencyName());
                txtCurrency.setTag(currencyItem);
            }
        }
    }
    private void sendData(){
        // Clearing focus first runs the cost field's focus listener, so a field still being edited
        // is reformatted or cleared before its text is read below.
        if ( getCurrentFocus() != null ) {
            getCurrentFocus().clearFocus();
        }
        ObjectMapper mapper = new ObjectMapper();
        ArrayNode budgets = mapper.createArrayNode();
        // Once a row fails, the flag stays false: later rows are still checked and coloured so
        // every missing field is marked, but they are no longer added to budgets.
        boolean insertData = true;
        for(int i=0; i<mLayoutBudgetInputList.getChildCount(); i++){
            View budgetItem = mLayoutBudgetInputList.getChildAt(i);
            final TextView txtType = budgetItem.findViewById(R.id.txt_type);
            final EditText editContent = budgetItem.findViewById(R.id.edit_content);
            final TextView txtCurrency = budgetItem.findViewById(R.id.txt_currency);
            final EditText editCost = budgetItem.findViewById(R.id.edit_cost);
            // A row needs a chosen type (a tag on txtType) and a description that is not blank
            // after trimming; each missing one turns warning-coloured.
            if(txtType.getTag() == null) {
                insertData = false;
                txtType.setTextColor(ContextCompat.getColor(this, R.color.font_warn));
            }else{
                txtType.setTextColor(ContextCompat.getColor(this, R.color.font_default));
            }
            if(editContent.getText().toString().trim().equals("")) {
                insertData = false;
                editContent.setHintTextColor(ContextCompat.getColor(this, R.color.font_warn));
            }else{
                editContent.setHintTextColor(ContextCompat.getColor(this, R.color.font_default));
            }
            if (insertData){
                SelectableDialog.SelectableDialogItem item = (SelectableDialog.SelectableDialogItem)txtType.getTag();
                int moneyUsage = (Integer) item.value;
                ObjectNode jNode = mapper.createObjectNode();
                jNode.put("moneyUsage", moneyUsage);
                jNode.put("detail", editContent.getText().toString());
                String cost = editCost.getText().toString();
                double costNumValue = 0;
                // An empty amount is sent as 0; commas are stripped before parsing, e.g. "1,250.5"
                // becomes 1250.5.
                if (!cost.equals("")){
                    costNumValue = Double.parseDouble(cost.replaceAll(",", ""));
                }
                SelectableDialog.SelectableDialogItem currencyItem = (SelectableDialog.SelectableDialogItem)txtCurrency.getTag();
                // Every branch of addBudget tags txtCurrency, so each row reaches this cast with a
                // currency item.
                int currencyValue = (Integer) currencyItem.value;
                jNode.put("moneyType", currencyValue);
                jNode.put("money", costNumValue);
                budgets.add(jNode);
            }
        }
        // If any row failed, a message is shown and the screen stays open with nothing returned.
        if (!insertData){
            dialogs.showSimpleDialog(R.string.message_007);
            return;
        }
        Intent intent = new Intent();
        // The result uses the same key the screen reads on start, so the caller can pass it back
        // in to edit the list again.
        intent.putExtra("jsonBudgets", budgets.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
    private void setActionBar(){
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_budget);
        // The right button confirms the list by calling sendData.
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }
    public View.OnClickListener mOnBtnDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Removal waits for onAnimationEnd, so for those 600 ms the row is still a child of
            // the list, and sendData would still check and read it.
            final View viewBudget = (View)view.getTag();
            // Shrink the item away, then remove it from the list
            Animation anim = new ResizeAnimation(viewBudget , 0);
            anim.setDuration(600);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutBudgetInputList.removeView(viewBudget);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            viewBudget.startAnimation(anim);
        }
    };
}
