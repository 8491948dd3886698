/*
 * Passes the int extra SHOW_INSTALL_LOADER to setInstallProgressVisible on the activity in
 * HomeActivity.holder. Broadcasts that lack extras or that key change nothing.
 */
package com.mirino.launcher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirino.launcher.activity.HomeActivity;

/**
 * Forwards the install loader state from the broadcast to the home screen.
 */
public class BstAppInstallStartStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null && intent.getExtras() != null) {
            if (intent.hasExtra("SHOW_INSTALL_LOADER")) {
                // When the holder has no live activity, the value is dropped, not kept for later.
                if (HomeActivity.holder.getActivity() == null) {
                    return;
                }
                HomeActivity.holder.getActivity().setInstallProgressVisible(intent.getExtras().getInt("SHOW_INSTALL_LOADER"));
            }
        }
    }
}
