// Stand-in for the YouTube Android Player API YouTubePlayerView: an empty view; nothing plays.
// initialize answers on the main looper: SERVICE_MISSING unless a package named
// com.google.android.youtube is installed (Robolectric's package manager lets a test add one), in
// which case it succeeds with a player that only remembers the video it was given.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private StandInPlayer mPlayer;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isYouTubeInstalled()) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.SERVICE_MISSING);
                    return;
                }
                boolean restored = mPlayer != null;
                if (mPlayer == null) {
                    mPlayer = new StandInPlayer();
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, mPlayer, restored);
            }
        });
    }

    /** Stand-in only: the video id last given to the player, or null. */
    public String getLoadedVideoId() {
        return mPlayer == null ? null : mPlayer.mVideoId;
    }

    private boolean isYouTubeInstalled() {
        try {
            getContext().getPackageManager().getPackageInfo(YouTubeInitializationResult.YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static final class StandInPlayer implements YouTubePlayer {
        String mVideoId;

        @Override
        public void loadVideo(String videoId) {
            mVideoId = videoId;
        }
    }
}
