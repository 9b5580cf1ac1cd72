/*
 * Shows a two-button confirmation whose texts come from the SDK's string resources. The positive
 * button first calls the game's ExitGameListener, if one was registered, and then
 * GMcenter.exitGame. The negative button has no listener, so it only closes the alert.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.ExitGameListener;

/**
 * Asks whether to leave the game. On yes the game's ExitGameListener is told and the SDK exits through GMcenter.exitGame.
 */
public class ExitDialog {

    public void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(MResource.getStringByString(activity, "game_sdk_exit_game_tips"))
                .setPositiveButton(MResource.getStringByString(activity, "game_sdk_win_alert_sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GMcenter gMcenter = GMcenter.getCenter(activity);
                        ExitGameListener exitGameListener = gMcenter.getExitGameListener();
                        // Without a registered listener the SDK exit still runs.
                        if (exitGameListener != null) {
                            exitGameListener.onSuccess();
                        }
                        gMcenter.exitGame(activity);
                    }
                })
                .setNegativeButton(MResource.getStringByString(activity, "game_sdk_win_alert_cancel"), null)
                .show();
    }
}
