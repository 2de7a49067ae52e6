// Stand-in for the Facebook SDK CallbackManager: plain interface for the member called.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
