/*
 * Plays one YouTube video, whose id comes from the "videoId" intent extra, in a player view built
 * in code and initialized with the app's Google API key. Once the player is ready it loads the
 * video, unless the player was restored from saved state. On failure, a missing YouTube service
 * sends the user to the video's youtu.be link and closes this screen. The other service errors
 * show the library's recovery dialog, whose result comes back to onActivityResult and starts
 * initialization again. Any other error shows a toast.
 */
package com.ixrilin.wishbeen.common.post.detail;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YoutubePlayerActivity extends YouTubeBaseActivity {
    public static final int RECOVERY_DIALOG_REQUEST = 1;

    public YouTubePlayerView youTubeView;
    public String videoId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried for this request code whatever resultCode the recovery dialog
        // returns.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            youTubeView.initialize(BaseWishBeenApplication.wishbeenApplication.getGoogleApiKey(), mOnInitializedListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoId = getIntent().getStringExtra("videoId");

        youTubeView = new YouTubePlayerView(this);
        setContentView(youTubeView);

        youTubeView.initialize(BaseWishBeenApplication.wishbeenApplication.getGoogleApiKey(), mOnInitializedListener);
    }

    public YouTubePlayer.OnInitializedListener  mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider d, YouTubePlayer p, boolean wasRestored) {
            // A restored player keeps its own video state, so loading the video again is skipped.
            if (!wasRestored) {
                p.loadVideo(videoId);
            }
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider d, YouTubeInitializationResult errorReason) {
            boolean shouldShowErrorDialog;
            // Only missing, disabled or outdated service errors are marked as recoverable by the
            // dialog.
            switch (errorReason) {
                case SERVICE_MISSING:
                case SERVICE_DISABLED:
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    shouldShowErrorDialog = true;
                    break;
                default:
                    shouldShowErrorDialog = false;
            }

            // This check runs first, so SERVICE_MISSING opens the link in place of the dialog even
            // though it is marked for a dialog above.
            if (errorReason.equals(YouTubeInitializationResult.SERVICE_MISSING)) {
                String utubUrl = "https://youtu.be/" + videoId;
                WishBeenUtils.doActionByUrl(YoutubePlayerActivity.this, utubUrl);
                YoutubePlayerActivity.this.finish();
            } else {
                if (shouldShowErrorDialog) {
                    errorReason.getErrorDialog(YoutubePlayerActivity.this, RECOVERY_DIALOG_REQUEST).show();
                } else {
                    // The error's name is put into the message, for example "(NETWORK_ERROR)".
                    String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", new Object[]{errorReason.toString()});
                    Toast.makeText(YoutubePlayerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
