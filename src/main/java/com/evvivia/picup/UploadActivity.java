/*
 * Shows a shared image while it is scaled and uploaded, with a log, a progress bar and a result
 * message. onCreate reads the image URI from the EXTRA_STREAM extra and builds the upload service
 * with an on-screen status logger. When an enabled Facebook session has expired, it first sends
 * the user to log in, and the upload then starts from onActivityResult instead. Either path may
 * ask for a picture comment and starts ImageResizeUploadThread, which scales the image, posts a
 * preview and hands the bytes to the service. Status, progress and results come back through
 * callbacks that post their UI work onto the main-thread handler.
 */
package com.evvivia.picup;

import static com.evvivia.picup.utils.LogUtils.isDebugLog;
import static com.evvivia.picup.utils.LogUtils.logDebug;
import static com.evvivia.picup.utils.LogUtils.logError;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.facebook.FacebookLoginActivity;
import com.evvivia.picup.facebook.FacebookLoginServiceCallback;
import com.evvivia.picup.facebook.FacebookUserSession;
import com.evvivia.picup.utils.Utils;

import java.io.FileNotFoundException;

public class UploadActivity extends Activity {

    /**
     * Result codes that reach showUploadResult through UploadDoneCallback. The switch there turns
     * each into a message, or into a dialog for NO_ACCOUNTS.
     */
    public static final int UPLOAD_RESULT_OK = 200;
    public static final int UPLOAD_RESULT_ERROR = 201;
    public static final int UPLOAD_RESULT_CANCEL = 202;
    public static final int UPLOAD_RESULT_NO_ACCOUNTS = 203;

    /**
     * Ids for showDialog. AccountsActivity.DIALOG_LOGIN_FAILED (200) is also used, for the login
     * error, so these must not take that value.
     */
    public static final int DIALOG_ERROR_IMAGE_NOT_FOUND = 100;
    public static final int DIALOG_ERROR_NO_ACCOUNTS = 101;
    public static final int DIALOG_ASK_PICTURE_COMMENT = 102;

    /**
     * Collapsed, the log shows exactly LOGVIEW_LINES lines. Expanded, it may grow from 13 to 200
     * lines inside scrollableLogArea.
     */
    protected static final int LOGVIEW_LINES = 3;
    protected static final int LOGVIEW_EXPANDED_MIN_LINES = 13;
    protected static final int LOGVIEW_EXPANDED_MAX_LINES = 200;

    /**
     * Passed to UriImage.getScaledImageBytes as the size the image is scaled to before upload.
     */
    public static final int UPLOAD_IMAGE_SIZE = 640;
    public static final int UPLOADED_IMAGE_QUALITY = 80;

    /**
     * Created while the activity is constructed on the main thread, so each post() runs its
     * Runnable on the UI thread. The background thread and the service callbacks use it to touch
     * views.
     */
    Handler handler = new Handler();

    // data
    UploadImageService uploadImageService;
    UriImage uriImage;
    FacebookUserSession facebookUserSession;
    /**
     * Written by the resize thread before showImage posts its Runnable, so the Runnable sees the
     * bytes when it decodes them.
     */
    byte[] scaledImage;

    //ui
    ImageView imageView;
    ImageView imageCancelButton;
    /**
     * Records which of the two line settings the next click on the log switches away from.
     */
    boolean isLogViewExpanded;
    SizeChangedReportingTextView logView;
    ScrollView scrollableLogArea;
    AlertDialog askPictureCommentDialog;

    // state
    boolean uploadDone;
    /**
     * Default shared preferences, loaded in onCreate. They supply the Facebook session and the
     * comment setting, and are handed to the upload service.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the window throws. The
        // spinner marks work in progress and the horizontal bar shows percentage.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.upload);
        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);
        // Window progress runs from 0 to PROGRESS_END. See logProgress and showUploadResult.
        setProgress(0);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        imageView = (ImageView) findViewById(R.id.upload_image);
        // Without this extra there is nothing to upload. Only the error dialog is shown, and no
        // views, service or thread are set up, so fields such as uploadImageService stay null.
        if (!getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            if (isDebugLog()) {
                logDebug("Image uri not found in upload activity intent");
            }
            showDialog(DIALOG_ERROR_IMAGE_NOT_FOUND);
        } else {
            imageCancelButton = (ImageView) findViewById(R.id.upload_image_cancel_button);
            imageCancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the button so it can be pressed only once, then asks the service to
                    // cancel.
                    imageCancelButton.setVisibility(View.GONE);
                    uploadImageService.cancelUpload();
                }
            });
            try {
                // The extra is read as a Uri. If UriImage throws FileNotFoundException, the early
                // return leaves the rest of setup undone.
                uriImage = new UriImage((Uri)getIntent().getExtras().get(
                        Intent.EXTRA_STREAM), this);
                if (isDebugLog()) {
                    logDebug("Uri for image to be uploaded: " + uriImage.uri.toString());
                }
            } catch (FileNotFoundException e) {
                logError("Image to be uploaded not found from device", e);
                showDialog(DIALOG_ERROR_IMAGE_NOT_FOUND);
                return;
            }

            // hook up the textview to open camera
            findViewById(R.id.upload_done_notification).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This text view is made visible only by showUploadResult, so the camera
                    // shortcut is offered only after an upload has ended.
                    findViewById(R.id.camera_loading_upload).setVisibility(View.VISIBLE);
                    Utils.launchCameraApp(UploadActivity.this);
                    finish();
                }
            });

            logView = (SizeChangedReportingTextView) findViewById(R.id.upload_progress);
            // Starts collapsed; makeLogViewExpandable toggles between this and the expanded range.
            logView.setLines(LOGVIEW_LINES);
            scrollableLogArea = (ScrollView) findViewById(R.id.upload_progress_scrollarea);
            // hook up the text view to toggle the expanded mode
            makeLogViewExpandable();

            // uploadStatusLogger is a field initializer, so it already exists here. The service
            // reports status messages and percentages back through it.
            uploadImageService = new UploadImageServiceImpl(preferences, uploadStatusLogger);

            // enable facebook check
            facebookUserSession =
                    FacebookClient.createFacebookUserSession(preferences);

            // An enabled but expired session is renewed first, and the comment prompt and upload
            // thread wait for onActivityResult with FACEBOOK_LOGIN_REQUEST_CODE. In every other
            // case both start here.
            if (facebookUserSession.isEnabled() && facebookUserSession.isExpired()) {
                Intent intent = new Intent(this, FacebookLoginActivity.class);
                startActivityForResult(intent, AccountsActivity.FACEBOOK_LOGIN_REQUEST_CODE);
            }
            else {
                // enable comments
                if (preferences.getBoolean(SettingsActivity.ENABLE_PICTURE_COMMENT,
                                           SettingsActivity.DEFAULT_ENABLE_PICTURE_COMMENT)) {
                    showDialog(DIALOG_ASK_PICTURE_COMMENT);
                }
                else {
                    uploadImageService.setPictureComment(null);
                }

                imageResizeUploadThread = new ImageResizeUploadThread();
                imageResizeUploadThread.start();
            }
        }
    }

    /**
     * Called when the activity is no longer visible.  This may happen
     * because it is being covered by another activity, as the activity is
     * being destroyed, or because another activity (or this one) is being
     * restarted in its visible state.
     */
    @Override
    protected void onStop() {
        // The service is null when onCreate returned early, hence the check. Leaving the screen
        // cancels any running upload, and once uploadDone is set the activity also finishes.
        if (uploadImageService != null) {
            uploadImageService.cancelUpload();
        }
        super.onStop();
        if (uploadDone) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles every result of the login request, including failure and cancel. After the
        // callback deals with the session, the comment prompt and the upload start in all three
        // cases.
        if (requestCode == AccountsActivity.FACEBOOK_LOGIN_REQUEST_CODE) {
            FacebookLoginServiceCallback callback = new FacebookLoginServiceCallbackImpl();
            if (resultCode == RESULT_OK) {
                // On success the returned session is saved to preferences, then loginSuccessful
                // makes it this activity's session.
                FacebookUserSession facebookUserSession =
                        (FacebookUserSession) data.getExtras().get(
                                FacebookLoginActivity.USER_SESSION_RESULT_KEY);
                FacebookClient.saveFacebookUserSession(preferences,
                        facebookUserSession.getSessionKey(), facebookUserSession.getSecret(),
                        facebookUserSession.getExpiresMillis());
                callback.loginSuccessful(facebookUserSession);
            }
            else if (resultCode == FacebookLoginActivity.FACEBOOK_LOGIN_FAILED_RESULT) {
                callback.loginFailed();
            }
            else if (resultCode == RESULT_CANCELED) {
                callback.loginCancelled();
            }


            // enable comments
            if (preferences.getBoolean(SettingsActivity.ENABLE_PICTURE_COMMENT,
                                       SettingsActivity.DEFAULT_ENABLE_PICTURE_COMMENT)) {
                showDialog(DIALOG_ASK_PICTURE_COMMENT);
            }
            else {
                uploadImageService.setPictureComment(null);
            }

            imageResizeUploadThread = new ImageResizeUploadThread();
            imageResizeUploadThread.start();
        }
    }

    Thread imageResizeUploadThread;

    /**
     * A failed or cancelled login deletes the stored session, and a failure also shows the
     * login-failed dialog. Both run as Runnables posted to the handler.
     */
    class FacebookLoginServiceCallbackImpl implements FacebookLoginServiceCallback {

        public void loginSuccessful(FacebookUserSession facebookUserSession) {
            UploadActivity.this.facebookUserSession = facebookUserSession;
            handleFacebookLoginFinished(true);
        }

        public void loginFailed () {
            handleFacebookLoginFinished(false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(AccountsActivity.DIALOG_LOGIN_FAILED);
                }
            });
        }

        public void loginCancelled() {
            handleFacebookLoginFinished(false);
        }
    }

    /**
     * Posts the cleanup to the handler, so preferences change on the UI thread. A true result
     * leaves the stored session as it is.
     */
    void handleFacebookLoginFinished(final boolean result) {
        handler.post(new Runnable() {
            public void run() {
                if (!result) {
                    FacebookClient.deleteFacebookUserSession(preferences);
                }
            }
        });
    }

    /**
     * Runs off the UI thread in a fixed order: scale, post the preview, then upload. A missing
     * file shows the error dialog and reports UPLOAD_RESULT_ERROR. The finally block sets
     * uploadDone on every path, including exceptions that escape run.
     */
    class ImageResizeUploadThread extends Thread {
        public void run() {
            try {
                scaledImage = uriImage.getScaledImageBytes(UPLOAD_IMAGE_SIZE);
                showImage();
                uploadImageService.upload(scaledImage, new UploadDoneCallbackImpl());

            } catch (FileNotFoundException e) {
                logError("file not found on device", e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(DIALOG_ERROR_IMAGE_NOT_FOUND);
                    }
                });
                showUploadResult(UPLOAD_RESULT_ERROR);
            } finally {
                uploadDone = true;
            }
        }
    }

    /**
     * On the UI thread, hides the resize spinner and decodes the whole scaledImage array into the
     * preview.
     */
    void showImage() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.upload_image_resize_in_progress).setVisibility(View.GONE);
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(scaledImage, 0, scaledImage.length));
            }
        });
    }

    /**
     * Forwards the service's result code to showUploadResult, which posts to the UI thread, so the
     * service may call it from any thread.
     */
    class UploadDoneCallbackImpl implements UploadDoneCallback {

        @Override
        public void uploadDone(int resultCode) {
            showUploadResult(resultCode);
        }
    }

    private void makeLogViewExpandable() {
        logView.setOnSizeChangedCallback(new SizeChangedReportingTextView.OnSizeChangedCallback() {
            @Override
            public void sizeChanged(int w, int h, int oldw, int oldh) {
                // Scrolls to the bottom so the newest log line stays visible as the view grows; the
                // scroll view limits the offset to the log's height h less its own.
                scrollableLogArea.scrollTo(0, h);
            }
        });
        logView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding sets a minimum and a maximum instead of a fixed count, so the view
                // grows with the log up to 200 lines. Collapsing returns to exactly 3 lines.
                if (!isLogViewExpanded) {
                    logView.setMinLines(LOGVIEW_EXPANDED_MIN_LINES);
                    logView.setMaxLines(LOGVIEW_EXPANDED_MAX_LINES);
                    isLogViewExpanded = true;
                }
                else {
                    logView.setLines(LOGVIEW_LINES);
                    isLogViewExpanded = false;
                }
            }
        });
    }

    /**
     * On the UI thread, stops the spinner, fills the bar, hides the cancel button and sets the
     * result text. After the switch the result text is made visible for every code, including
     * NO_ACCOUNTS and unknown codes, which leave its text unchanged.
     */
    void showUploadResult(final int resultCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                // The top of the window progress range, so the bar shows complete.
                setProgress(Window.PROGRESS_END);
                imageCancelButton.setVisibility(View.GONE);
                TextView uploadResult = (TextView)findViewById(R.id.upload_done_notification);
                switch (resultCode) {
                    case UPLOAD_RESULT_CANCEL:
                        uploadResult.setText(R.string.upload_finished_cancel);
                        break;
                    case UPLOAD_RESULT_OK:
                        uploadResult.setText(R.string.upload_finished_ok);
                        break;
                    case UPLOAD_RESULT_ERROR:
                        uploadResult.setText(R.string.upload_finished_failure);
                        break;
                    case UPLOAD_RESULT_NO_ACCOUNTS:
                        showDialog(DIALOG_ERROR_NO_ACCOUNTS);
                        break;
                    default:
                        break;
                }
                uploadResult.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Turns a string resource id into text and appends it to the log. A newline separator is added
     * only when the log already has text, so the first message has no leading blank line.
     */
    void printStatusMessage(final int messageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String message = getText(messageId).toString();
                if (isDebugLog()) {
                    logDebug(message);
                }
                if (logView.getText().length() > 0) {
                    logView.append("\n");
                }
                logView.append(message);
                scrollableLogArea.scrollTo(0, scrollableLogArea.getHeight());

            }
        });
    }

    /**
     * Links service status to the screen. Both of its methods post to the handler, so they can be
     * called from any thread.
     */
    OnScreenUploadStatusLogger uploadStatusLogger = new OnScreenUploadStatusLogger();

    class OnScreenUploadStatusLogger implements UploadStatusLogger {

        /**
         * msgId is a string resource id, resolved by printStatusMessage.
         */
        public void logStatus(int msgId) {
            printStatusMessage(msgId);
        }

        @Override
        public void logProgress(final int percentage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Multiplies before dividing so integer maths keeps precision. For example, 45
                    // percent becomes 45 * 10000 / 100 = 4500 of PROGRESS_END's 10000.
                    setProgress(percentage * Window.PROGRESS_END / 100);
                }
            });

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog creates each id's dialog here once and reuses it afterwards. Ids not handled
        // here fall through to the superclass.
        Dialog dialog;
        switch (id) {
            case AccountsActivity.DIALOG_LOGIN_FAILED:
                dialog = Utils.createErrorDialog(this, R.string.error_login);
                break;
            case DIALOG_ERROR_IMAGE_NOT_FOUND:
                dialog = Utils.createErrorDialog(this,
                        R.string.upload_failed_image_not_found);
                break;
            case DIALOG_ERROR_NO_ACCOUNTS: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.upload_no_accounts_enabled);
                alertBuilder.setTitle(R.string.error_title);
                alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                // Opens the accounts screen and ends this one.
                alertBuilder.setPositiveButton(R.string.button_go_to_accounts, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        startActivity(new Intent(UploadActivity.this, AccountsActivity.class));
                        finish();
                    }
                });
                dialog = alertBuilder.create();
                break;
            }
            case DIALOG_ASK_PICTURE_COMMENT:
                // Inflated with no parent. The view is captured so the OK handler can read its
                // EditText.
                final View textEntryView = LayoutInflater.from(this).inflate(R.layout.text_input_dialog, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.dialog_comment_message);
                alertBuilder.setTitle(R.string.dialog_comment_title);
                alertBuilder.setIcon(R.drawable.ic_dialog_edit);
                alertBuilder.setView(textEntryView);
                alertBuilder.setPositiveButton(R.string.dialog_comment_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = ((EditText)textEntryView.findViewById(R.id.text_input));
                        // OK passes the typed text, which may be an empty string. Skip passes
                        // null, the same value used when comments are disabled.
                        uploadImageService.setPictureComment(editText.getText().toString());
                    }
                });
                alertBuilder.setNegativeButton(R.string.dialog_comment_skip, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadImageService.setPictureComment(null);
                    }
                });
                // Kept in a field; UploadActivityCommentsEnabledTest reads it to check that the
                // dialog is showing.
                askPictureCommentDialog = alertBuilder.create();
                dialog = askPictureCommentDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.upload_menu, menu);
        return true;
    }

    /**
     * Both items open another screen over this one, so onStop then cancels any running upload.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_on_upload:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.accounts_on_upload:
                startActivity(new Intent(this, AccountsActivity.class));
                break;
            default:
                break;
        }
        // Returns the superclass result for every item, handled or not.
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * The cast throws ClassCastException unless the application object is a PicupApplication.
     */
    PicupApplication getPicupApplication() {
        return (PicupApplication) getApplication();
    }
}
