package com.ixrilin.wishbeen.common.post.detail;

import a.a.d.a.v;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import c.b.b.b.a.a.m;
import c.b.b.b.a.a.r;
import c.b.b.b.a.b_2;
import c.b.b.b.a.d_2;
import c.b.b.b.a.e_2;
import c.b.b.b.a.h;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YoutubePlayerActivity extends b_2 {
    public static final int RECOVERY_DIALOG_REQUEST = 1;

    public h youTubeView;
    public String videoId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the recovery dialog's request code retry. Any other request code is
        // ignored.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            youTubeView.a(BaseWishBeenApplication.wishbeenApplication.getGoogleApiKey(), mOnInitializedListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoId = getIntent().getStringExtra("videoId");

        youTubeView = new h(this);
        setContentView(youTubeView);

        youTubeView.a(BaseWishBeenApplication.wishbeenApplication.getGoogleApiKey(), mOnInitializedListener);
    }

    public e_2.a_2  mOnInitializedListener = new e_2.a_2() {
        @Override
        public void onInitializationSuccess(e_2.b_2 d, e_2 p, boolean wasRestored) {
            // The video id is passed only on a fresh start. A restored player is left as it was.
            if (!wasRestored) {
                m player = (m) p;
                player.a(videoId);
            }
        }

        @Override
        public void onInitializationFailure(e_2.b_2 d, d_2 errorReason) {
            boolean shouldShowErrorDialog;
            // Only SERVICE_MISSING, SERVICE_DISABLED and SERVICE_VERSION_UPDATE_REQUIRED get a
            // dialog. Every other reason falls through to the toast below.
            switch (errorReason) {
                case SERVICE_MISSING:
                case SERVICE_DISABLED:
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    shouldShowErrorDialog = true;
                    break;
                default:
                    shouldShowErrorDialog = false;
            }

            if (errorReason.equals(d_2.SERVICE_MISSING)) {
                String utubUrl = "https://youtu.be/" + videoId;
                WishBeenUtils.doActionByUrl(YoutubePlayerActivity.this, utubUrl);
                YoutubePlayerActivity.this.finish();
            } else {
                if (shouldShowErrorDialog) {
                    YoutubePlayerActivity activity = YoutubePlayerActivity.this;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    Intent intent = null;

                    switch (errorReason) {
                        case SERVICE_MISSING:
                        case SERVICE_VERSION_UPDATE_REQUIRED:
                            intent = r.b(r.a(activity));
                            break;
                        case SERVICE_DISABLED:
                            intent = r.a(r.a(activity));
                            break;
                        default:
                    }

                    // RECOVERY_DIALOG_REQUEST is the request code onActivityResult checks, so
                    // returning from this action retries initialization.
                    d_2.a_2 defaultAction = new d_2.a_2(activity, intent, RECOVERY_DIALOG_REQUEST);

                    Resources resources = activity.getResources();
                    Locale locale;
                    // If resources, configuration or its locale is null, the device default locale
                    // is used instead.
                    if (resources == null || resources.getConfiguration() == null ||
                            resources.getConfiguration().locale == null) {
                        locale = Locale.getDefault();
                    } else {
                        locale = resources.getConfiguration().locale;
                    }

                    // These English strings are the texts used for each key before any
                    // locale-specific lookup.
                    Map<String, String> TRANSLATION_TABLE = new HashMap<String, String>();

                    TRANSLATION_TABLE.put("error_initializing_player", "An error occurred while initializing the YouTube player.");
                    TRANSLATION_TABLE.put("get_youtube_app_title", "Get YouTube App");
                    TRANSLATION_TABLE.put("get_youtube_app_text", "This app won\'t run without the YouTube App, which is missing from your device");
                    TRANSLATION_TABLE.put("get_youtube_app_action", "Get YouTube App");
                    TRANSLATION_TABLE.put("enable_youtube_app_title", "Enable YouTube App");
                    TRANSLATION_TABLE.put("enable_youtube_app_text", "This app won\'t work unless you enable the YouTube App.");
                    TRANSLATION_TABLE.put("enable_youtube_app_action", "Enable YouTube App");
                    TRANSLATION_TABLE.put("update_youtube_app_title", "Update YouTube App");
                    TRANSLATION_TABLE.put("update_youtube_app_text", "This app won\'t work unless you update the YouTube App.");
                    TRANSLATION_TABLE.put("update_youtube_app_action", "Update YouTube App");

                    // This is called with the bare language code first, then with the
                    // language_country form.
                    v.a(TRANSLATION_TABLE, locale.getLanguage());
                    String language = String.valueOf(locale.getLanguage());
                    String locale_country = String.valueOf(locale.getCountry());
                    int languageLength = language.length();
                    int countryLength = locale_country.length();
                    // The capacity exactly fits language, underscore and country, e.g. "ko" + "_"
                    // + "KR" is 2 + 1 + 2 = 5.
                    StringBuilder stringBuilder = new StringBuilder(languageLength + 1 + countryLength);
                    stringBuilder.append(language);
                    stringBuilder.append("_");
                    stringBuilder.append(locale_country);
                    v.a(TRANSLATION_TABLE, stringBuilder.toString());

                    String errorInitializingPlayer = TRANSLATION_TABLE.get("error_initializing_player");
                    String youTubeGetAppTitle = TRANSLATION_TABLE.get("get_youtube_app_title");
                    String youTubeGetAppText = TRANSLATION_TABLE.get("get_youtube_app_text");
                    String youTubeGetAppAction = TRANSLATION_TABLE.get("get_youtube_app_action");
                    String youTubeEnableAppTitle = TRANSLATION_TABLE.get("enable_youtube_app_title");
                    String youTubeEnableAppText = TRANSLATION_TABLE.get("enable_youtube_app_text");
                    String youTubeEnableAppAction = TRANSLATION_TABLE.get("enable_youtube_app_action");
                    String youTubeUpdateAppTitle = TRANSLATION_TABLE.get("update_youtube_app_title");
                    String youTubeUpdateAppText = TRANSLATION_TABLE.get("update_youtube_app_text");
                    String youTubeUpdateAppAction = TRANSLATION_TABLE.get("update_youtube_app_action");
                    // Each recoverable reason gets its own title, message and button, all sharing
                    // the same recovery action.
                    switch(errorReason) {
                        case SERVICE_MISSING:
                            builder.setTitle(youTubeGetAppTitle).setMessage(youTubeGetAppText).setPositiveButton(youTubeGetAppAction, defaultAction);
                            break;
                        case SERVICE_DISABLED:
                            builder.setTitle(youTubeEnableAppTitle).setMessage(youTubeEnableAppText).setPositiveButton(youTubeEnableAppAction, defaultAction);
                            break;
                        case SERVICE_VERSION_UPDATE_REQUIRED:
                            builder.setTitle(youTubeUpdateAppTitle).setMessage(youTubeUpdateAppText).setPositiveButton(youTubeUpdateAppAction, defaultAction);
                            break;
                        default:
                            String reasonName = String.valueOf(errorReason.name());
                            String message = "Unexpected errorReason: ";
                            if (reasonName.length() != 0) {
                                message = message.concat(reasonName);
                            } else {
                                message = new String(message);
                            }

                            throw new IllegalArgumentException(message);
                    }

                    builder.create().show();
                } else {
                    // The reason's name is shown in parentheses as the toast's only detail.
                    String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", new Object[]{errorReason.toString()});
                    Toast.makeText(YoutubePlayerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
