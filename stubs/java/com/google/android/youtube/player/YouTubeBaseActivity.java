// Stand-in for the YouTube Android Player API YouTubeBaseActivity: a plain Activity (the player it
// would host is the stand-in YouTubePlayerView).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
