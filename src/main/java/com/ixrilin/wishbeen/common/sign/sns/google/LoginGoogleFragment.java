/*
 * Shows a Google login button whose label comes from the "resTitle" argument. Tapping the
 * surrounding layout starts GoogleLogin, and every activity result is forwarded to it after the
 * loading view is hidden.
 */
package com.ixrilin.wishbeen.common.sign.sns.google;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;

public class LoginGoogleFragment extends BaseFragment {
    public GoogleLogin mGoogleLogin;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the loading view for any result, because GoogleLogin reacts only to a successful
        // code-6 result; on that path it shows the view again for the server request.
        getBaseActivity().hideLoadingView();

        mGoogleLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold "resTitle" as a string resource id, since setText(int) resolves
        // it as one.
        int resTitle = getArguments().getInt("resTitle");

        View view = inflater.inflate(R.layout.fragment_login_google_plus, container, false);
        TextView btnGooglePlusLogin = (TextView) view.findViewById(R.id.btn_google_plus_login);
        btnGooglePlusLogin.setText(resTitle);

        // Recreated with each view creation, replacing the instance that onActivityResult forwards
        // to.
        mGoogleLogin = new GoogleLogin(this);

        View layoutGooglePlusLogin = view.findViewById(R.id.layout_google_plus_login);
        layoutGooglePlusLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleLogin.login();
            }
        });

        return view;
    }
}
