/*
 * Start screen that only leads to the camera when at least one upload account is usable. The whole
 * layout is a tap target: with an active account it shows a loading indicator and launches the
 * camera through Utils, otherwise it opens AccountsActivity. onResume hides that indicator and
 * re-checks the accounts to pick the prompt text, so coming back from the camera or the accounts
 * screen refreshes the screen. The options menu opens accounts or settings.
 */
package com.evvivia.picup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivia.picup.facebook.FacebookClient;
import com.evvivia.picup.flickr.FlickrClient;
import com.evvivia.picup.friendfeed.FriendFeedClient;
import com.evvivia.picup.twitpic.TwitpicClient;
import com.evvivia.picup.utils.Utils;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        RelativeLayout main = (RelativeLayout) findViewById(R.id.main_layout);
        main.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasActiveAccounts()) {
                    findViewById(R.id.camera_loading).setVisibility(View.VISIBLE);
                    Utils.launchCameraApp(MainActivity.this);
                } else {
                    startActivity(new Intent(MainActivity.this, AccountsActivity.class));
                }
            }
        });
    }

    /**
     * Reads the default preferences on every call, so changes made in other screens count at once.
     * Facebook needs to be enabled and not expired; FriendFeed, Twitpic and Flickr only need to be
     * enabled.
     */
    boolean hasActiveAccounts() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return
            (FacebookClient.createFacebookUserSession(prefs).isEnabled() 
                && !FacebookClient.createFacebookUserSession(prefs).isExpired())
            || FriendFeedClient.createFriendFeedUserSession(prefs).isEnabled()
            || TwitpicClient.isTwitpicEnabled(prefs)
            || FlickrClient.isEnabled(prefs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the indicator shown before the camera launch so it is gone when the user returns.
        findViewById(R.id.camera_loading).setVisibility(View.GONE);
        TextView infoText = (TextView) findViewById(R.id.take_picture);
        if (hasActiveAccounts()) {
            infoText.setText(R.string.tap_screen);
        } else {
            infoText.setText(R.string.enable_one_account);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        // Both cases start an activity and then still fall through to the parent's handling.
        case R.id.accounts_on_main:
            startActivity(new Intent(this, AccountsActivity.class));
            break;
        // Last case, so no break is needed.
        case R.id.settings_on_main:
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
