/*
 * Shows the confirmation after sign-up, built from the "email" and "nickName" extras that
 * SignUpActivity sends. The first direction string gets the email and becomes a link that opens an
 * email app. The second is rendered as HTML. A greeting gets the nickname, and the return button
 * simply finishes the screen.
 */
package com.ixrilin.wishbeen.common.sign;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.Utils;

public class SignUpSuccessActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_success);

        setActionBar();

        String directEmail =  getResources().getString(R.string.sign_up_success_direction1);
        String direction2 =  getResources().getString(R.string.sign_up_success_direction2);

        Intent mIntent = getIntent();
        String nickName = mIntent.getStringExtra("nickName");

        // Every "#email" token in the resource string is replaced before the text is parsed as
        // HTML.
        directEmail = directEmail.replaceAll("#email", mIntent.getStringExtra("email"));
        TextView textView = (TextView)findViewById(R.id.txt_direction1);

        // Tapping the link starts an email app in a new, cleared task. If no activity handles
        // CATEGORY_APP_EMAIL, the ActivityNotFoundException is caught and a message dialog is
        // shown instead.
        Utils.makeTextViewLinkClickable(textView, Html.fromHtml(directEmail), new DefaultEventListener<String>() {
            @Override
            public void onEvent(String value) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                try{
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    dialogs.showSimpleDialog(R.string.message_031);
                }
            }
        });

        textView = (TextView)findViewById(R.id.txt_direction2);
        textView.setText(Html.fromHtml(direction2));

        // directEmail is reused here for the greeting. "#userName" is replaced by the nickname,
        // and the result is rendered as HTML.
        directEmail =  getResources().getString(R.string.sign_up_success_direction).replace("#userName", nickName);
        TextView txtNickName = (TextView) findViewById(R.id.txt_nick_name);
        View btnReturn = findViewById(R.id.btn_return);
        txtNickName.setText(Html.fromHtml(directEmail));

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setActionBar(){
        WishBeenDefaultActionBar actionbar = setDefaultTopActionBar(false);
        actionbar.showLeftBackBtn();
        actionbar.showTitle(R.string.title_congulation);
    }
}
