/*
 * Shows a Facebook login button labelled from the "resTitle" argument. It passes clicks and
 * activity results to a FacebookLogin bound to this fragment.
 */
package com.ixrilin.wishbeen.common.sign.sns.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;

public class LoginFacebookFragment extends BaseFragment {
    public FacebookLogin mFacebookLogin;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The loading view is hidden for every returned result, including cancelled ones, before
        // it is forwarded.
        getBaseActivity().hideLoadingView();

        mFacebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The fragment needs arguments holding a string resource id under "resTitle"; the id is
        // passed straight to setText.
        int resTitle = bundle.getInt("resTitle");

        View view = inflater.inflate(R.layout.fragment_login_facebook, container, false);

        ((TextView)view.findViewById(R.id.btn_facebook_login)).setText(resTitle);
        // Created here, so onActivityResult depends on onCreateView having run first.
        mFacebookLogin = new FacebookLogin(this);

        view.findViewById(R.id.layout_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFacebookLogin.login();
            }
        });
        return view;
    }
}
