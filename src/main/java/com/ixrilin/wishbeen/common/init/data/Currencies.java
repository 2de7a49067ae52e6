/*
 * Wraps a currency list and remembers two chosen currency codes: the display currency and the one
 * last used when posting. Each code is persisted as plain text in its own file. The constructor
 * restores both and seeds defaults on first run. getMoneyToInCurrentCurrency converts amounts
 * between codes through each entry's exchangeRate. Lookups scan the list and take the first entry
 * whose value matches.
 */
package com.ixrilin.wishbeen.common.init.data;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Currencies extends Define {
    public ArrayNode mNode;

    /**
     * Both stay -1 until the constructor restores or seeds them.
     */
    public int mCurrentCurrencyValue = -1;
    public int mRecentPostCurrencyValue = -1;

    public Currencies(JsonNode nodeData) {
        mNode = (ArrayNode) nodeData;

        try {
            String strSavedCurrencyValue = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_CURRENCY_VALUE);
            mCurrentCurrencyValue = Integer.parseInt(strSavedCurrencyValue);
        }
        catch (FileNotFoundException e) {
            // First run: the default code depends on whether the locale is Korea; the setter also
            // writes the file, so the default is kept from then on.
            if (Initializer.getInstance().locale.isKorea()) {
                setCurrentCurrencyValue(1);
            }
            else {
                setCurrentCurrencyValue(2);
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Must run after the current value is settled, because a missing recent-post file copies
        // that value.
        try {
            String strSavedCurrencyValue = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_RECENT_POST_CURRENCY_VALUE);
            mRecentPostCurrencyValue = Integer.parseInt(strSavedCurrencyValue);
        }
        catch (FileNotFoundException e) {
            setRecentPostCurrencyValue(mCurrentCurrencyValue);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns 0 for an unknown code, which the conversion below treats as "cannot convert".
     */
    private double getExchangeRate(int value) {
        for (int i=0; i<mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("value").asInt() == value) {
                return node.get("exchangeRate").asDouble();
            }
        }
        return 0;
    }

    public JsonNode getCurrency(int value) {
        for (int i=0; i<mNode.size(); i++) {
            JsonNode node = mNode.get(i);
            if (node.get("value").asInt() == value) {
                return node;
            }
        }
        return null;
    }

    public String getCurrencyName(int value) {
        JsonNode node = getCurrency(value);
        if (node != null) {
            return node.get("currency").asText();
        }

        return "";
    }

    public String getCurrentCurrencyName() {
        return getCurrencyName(mCurrentCurrencyValue);
    }

    public int getCurrentCurrencyValue() {
        return mCurrentCurrencyValue;
    }

    /**
     * Accepts an Integer, a Double or a numeric String; any other type reaches the String cast.
     * Example: 100 with source rate 2.0 and current rate 4.0 gives 100 / 2.0 = 50 in the base
     * currency, then 50 * 4.0 = 200.
     */
    public double getMoneyToInCurrentCurrency(Object originalMoney, int sourceCurrencyValue) {
        double money = 0;
        try {
            if (originalMoney instanceof Integer) {
                money = (int) originalMoney;
            }
            else if (originalMoney instanceof Double) {
                money = (double) originalMoney;
            }
            else { // instanceof String
                money = Double.parseDouble((String)originalMoney);
            }
        }
        catch (NumberFormatException e) {
            // An unparsable string leaves money at 0, so the method returns 0 just below.
            Log.w(BaseWishBeenApplication.packageName, "Money calculation error!!!", e);
        }

        if (money == 0) {
            return 0;
        }

        if (sourceCurrencyValue == 7 && money == 11.85) {
            String packageName = BaseWishBeenApplication.packageName;
            String s = "" + sourceCurrencyValue;
        }

        Double srcExchangeRate = getExchangeRate(sourceCurrencyValue);
        // An unknown source code would otherwise divide by zero. An unknown current code yields
        // rate 0, so the result is then 0.
        if (srcExchangeRate == 0) {
            return 0;
        }
        Double currentExchangeRate = getExchangeRate(mCurrentCurrencyValue);

        double krw = money / srcExchangeRate; // 기준 통화로 환산
        double changedMoney = krw * currentExchangeRate; // 현재 통화로 환산
        return changedMoney;
    }

    public JsonNode getRecentPostCurrency() {
        return getCurrency(mRecentPostCurrencyValue);
    }

    public String getRecentPostCurrencyName() {
        return getCurrencyName(mRecentPostCurrencyValue);
    }

    public int getRecentPostCurrencyValue() {
        return mRecentPostCurrencyValue;
    }

    /**
     * Persists before updating the field, the same order the recent-post setter uses.
     */
    public void setCurrentCurrencyValue(int currencyValue) {
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_CURRENCY_VALUE, "" + currencyValue);
        mCurrentCurrencyValue = currencyValue;
    }

    public void setRecentPostCurrencyValue(int currencyValue) {
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_RECENT_POST_CURRENCY_VALUE, "" + currencyValue);
        mRecentPostCurrencyValue = currencyValue;
    }

    @Override
    public ArrayNode get() {
        return mNode;
    }
}
