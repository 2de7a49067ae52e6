/*
 * Static field validators that return an empty string on success or an error message read from the
 * application context's resources. checkEmail also sends a duplicate check to the server,
 * checkPassword is purely local, and checkConfirmPassword only compares two strings.
 */
package com.ixrilin.wishbeen.common.sign;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtils {
    //1. 올바를 이메일 형식이 아닙니다.
    public static String checkEmail(String strEmail) throws Exception {
        String strErrorMsg = BaseWishBeenApplication.context.getResources().getString(R.string.sign_up_email_error);
        if(strEmail.equals(""))
            return strErrorMsg;

        Pattern p = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9.]+");
        Matcher m = p.matcher(strEmail);
        if(!m.matches())
            return strErrorMsg;

        //check duplicaton
        try {
            Map<UUID, Object> params = new HashMap<UUID, Object>();
            params.put(SignRequester.CheckDuplEmail.PARAM_EMAIL, strEmail);

            SignRequester.CheckDuplEmail req = new SignRequester.CheckDuplEmail(null, params);

            // The reply itself is ignored: a normal return means the address is accepted, and only
            // a thrown RequestException rejects it.
            req.reqSync();
        } catch (RequestException e) {
            return e.getErrors().get(0).asText();
        }

        return "";
    }

    //2. 비밀번호는 영문, 숫자 포함 6~20자 이어야 합니다.
    public static String checkPassword(String strPassword){
        // Every rule returns the same message. For example, "abc123" passes, "abcdef" lacks a
        // digit, "abc12!" contains a symbol, and a 5-character or 21-character password fails on
        // length.
        String strErrorMsg1 = BaseWishBeenApplication.context.getResources().getString(R.string.sign_up_password_error1);

        if(strPassword.length()<6 || strPassword.length()>20)
            return strErrorMsg1;

        Pattern p1 = Pattern.compile(".*[a-zA-Z].*");
        Pattern p2 = Pattern.compile(".*[0-9].*");
        Matcher m1 = p1.matcher(strPassword);
        Matcher m2 = p2.matcher(strPassword);
        if(!m1.matches() || !m2.matches())
            return strErrorMsg1;

        // This whole-string match rejects anything other than ASCII letters and digits, even when
        // the length and the letter and digit requirements are met.
        p1 = Pattern.compile("[a-zA-Z0-9]+");
        m1 = p1.matcher(strPassword);
        if(!m1.matches())
            return strErrorMsg1;

        return "";
    }
    public static String checkConfirmPassword(String strPassword, String strPasswordCheck){
        // The comparison is exact and case-sensitive, so "Abc1" and "abc1" do not match.
        String strErrorMsg1 = BaseWishBeenApplication.context.getResources().getString(R.string.sign_up_confirm_password_error1);

        if(!strPassword.equals(strPasswordCheck))
            return strErrorMsg1;

        return "";
    }
}
