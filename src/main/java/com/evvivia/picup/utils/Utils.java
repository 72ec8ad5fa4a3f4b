package com.evvivia.picup.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.evvivia.picup.R;

/**
 * A bunch of random utilities used throughout the app.
 */
public final class Utils {

    /**
     * Intent action that launches the still image camera.
     */
    public static final String INTENT_ACTION_STILL_IMAGE_CAMERA = "android.media.action.STILL_IMAGE_CAMERA";

    /**
     * Create an alert dialog that can be used to display an error message.
     * 
     * @param context - must not be null
     * @param messageId
     * @param onPositiveButtonClickListener
     * @return a new alert dialog
     */
    public static AlertDialog createErrorDialog(Context context, int messageId,
            DialogInterface.OnClickListener onPositiveButtonClickListener) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(messageId);
        alertBuilder.setTitle(R.string.error_title);
        alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        alertBuilder.setPositiveButton(R.string.button_too_bad, onPositiveButtonClickListener);
        return alertBuilder.create();
    }

    /**
     * Create an alert dialog that can be used to display an error message.
     * 
     * @param context - must not be null
     * @param messageId
     * 
     * @return a new alert dialog
     */
    public static AlertDialog createErrorDialog(Context context, int messageId) {
        // The no-op listener gives the button nothing to do beyond dismissing the dialog.
        return createErrorDialog(context, messageId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // we don't do anything when the user clicks on the ok button
            }
        });
    }

    /**
     * Resolves the string resource and delegates, so it has the same indeterminate, cancellable
     * dialog.
     */
    public static ProgressDialog createProgressDialog(Context context, int messageId) {
        return createProgressDialog(context, context.getResources().getText(messageId));
    }

    /**
     * Create an indeterminate progress dialog which is cancellable.
     * 
     * @param context - must not be null
     * @param message
     * @return a progress dialog
     */
    public static ProgressDialog createProgressDialog(Context context, CharSequence message) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // The user can dismiss it with the back key, so callers must handle an early cancel.
        progressDialog.setCancelable(true);
        return progressDialog;

    }

    /**
     * Launch the camera app and return immediately.
     * 
     * @param context
     */
    public static void launchCameraApp(Context context) {
        try {
            // The new-task flag is added because the context may not be an activity.
            context.startActivity(new Intent(INTENT_ACTION_STILL_IMAGE_CAMERA)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // the camera intent was not found, fall back to simulating a camera button press
            if (LogUtils.isDebugLog()) {
                LogUtils.logDebug("Camera start intent not found, using camera button to launch the camera");
            }
            Intent intent = new Intent(Intent.ACTION_CAMERA_BUTTON);
            // Sends only the key-down event of the camera key, which is enough for the broadcast
            // receivers to start the camera.
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Get the nearest power of two (or the given value). If you put 5, it returns the value 8. If
     * you ask for the power of two of 8, it returns the same value, 8.
     * 
     * @param num input number.
     * @return the nearest power of two of the input number.
     */
    public static int getPowerOfTwo(int num) {
        int res;

        // if the given # is already a power of two, then
        // we don't increment the index.
        if (Integer.bitCount(num) == 1) {
            res = num;
        } else {
            res = Integer.highestOneBit(num) << 1;
        }

        return res;
    }

}
