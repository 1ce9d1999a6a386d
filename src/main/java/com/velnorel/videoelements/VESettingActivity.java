/*
 * Shows the app's settings screen. It goes full screen, reads an is_premium_user extra, routes
 * every row's click to onClick, shows the installed version name, and binds two spinners to the
 * fixed buffer-size and channel-count arrays. The spinners start on the values stored in the
 * shared PreferenceStore and write each new choice back under the same keys. The account label and
 * upgrade button are drawn by updateAccountType from isPremium. That flag comes first from the
 * intent extra and is set again on each change of the AccountViewModel's purchase list.
 */
package com.velnorel.videoelements;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import app.editor2.PreferenceStore;
import util.EditorUtils;
import viewmodel.AccountViewModel;

/**
 *  Settings activity.
 */

public class VESettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as fields so onClick can open their dropdowns from the larger row buttons.
     */
    public Spinner bufferSpinner, channelSpinner;
    public TextView accountTypeView;
    public Button upgradeButton;
    /**
     * Points at the process-wide PreferenceStore.instance, the same object that holds the buffer
     * and channel keys read and written below.
     */
    public PreferenceStore settings;

    /**
     * Spinner entries in display order; a position picked in the buffer spinner indexes straight
     * into this array, e.g. position 3 saves 192.
     */
    public Integer bufferSizes[] = { 96, 128, 160, 192, 240, 256, 512, 1024 };
    public Integer channelCounts[] = { 1, 2 };

    /**
     * Starts from the launching intent's extra and is overwritten by each purchase-list update;
     * updateAccountType draws from it.
     */
    public boolean isPremium = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView( R.layout.setting_activity );

        Intent in = getIntent();
        // A missing extra counts as a free account until the purchase list says otherwise.
        isPremium = in.getBooleanExtra("is_premium_user", false);

        // shared preference store, created on first use
        if (PreferenceStore.instance == null) {
            // Only the first screen to get here creates the store; later ones reuse it, so
            // settings saved here are seen by the same object elsewhere.
            PreferenceStore.instance = new PreferenceStore(this);
        }
        settings = PreferenceStore.instance;

        ((View) findViewById(R.id.setting_activity_about_btn)).setOnClickListener(this);
        ((View) findViewById(R.id.setting_activity_tutorials)).setOnClickListener(this);

        ((View) findViewById(R.id.setting_activity_buffer_size_btn)).setOnClickListener(this);
        ((View) findViewById(R.id.setting_acitivty_no_channel_btn)).setOnClickListener(this);

        ((View) findViewById(R.id.back_btn)).setOnClickListener(this);
        ((View) findViewById(R.id.setting_activity_invite_friend)).setOnClickListener(this);

        ((View) findViewById(R.id.setting_activity_fb_btn)).setOnClickListener(this);
        ((View) findViewById(R.id.setting_activity_instagram_btn)).setOnClickListener(this);

        upgradeButton = (Button) findViewById(R.id.setting_activity_upgrade_pro);
        accountTypeView = (TextView) findViewById(R.id.setting_activity_account_type);

        upgradeButton.setOnClickListener(this);
        // Runs only after both views above are found, because it reads them.
        updateAccountType();

        TextView versionTxt = (TextView) findViewById(R.id.setting_activity_version);
        try {
            // Looks up this app's own package; on NameNotFoundException the version label keeps
            // whatever the layout gave it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionTxt.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        bufferSpinner = (Spinner) findViewById(R.id.setting_activity_buffer_spinner);
        channelSpinner = (Spinner) findViewById(R.id.setting_activity_recording_channel);

        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, R.layout.spinner_text_setting, bufferSizes);
        bufferSpinner.setAdapter( adapter );

        channelSpinner.setAdapter( new ArrayAdapter<Integer>(this, R.layout.spinner_text_setting, channelCounts) );
        adapter.notifyDataSetChanged();

        // Same keys the selection listeners write; the loops below look for an exact match in the
        // arrays.
        int savedBufferSize = settings.getInt("setting_buffer_size");
        int savedChannelCount = settings.getInt("setting_num_channel");

        // If the stored value is not one of the listed sizes, no selection is set and the spinner
        // stays on its first entry, 96.
        for(int i=0; i<bufferSizes.length; i++)
            if(bufferSizes[i] == savedBufferSize) {
                bufferSpinner.setSelection(i);
                break;
            }

        for(int i=0; i<channelCounts.length; i++)
            if(channelCounts[i] == savedChannelCount) {
                channelSpinner.setSelection(i);
                break;
            }

        bufferSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the adapter position, so the array is read with it directly; the value is
                // saved on every selection, not when the screen closes.
                int selectedBufferSize = bufferSizes[i];
                settings.saveInt("setting_buffer_size", selectedBufferSize);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int selectedChannelCount = channelCounts[i];
                settings.saveInt("setting_num_channel", selectedChannelCount);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Scoped to this activity. An empty purchase list means free and any purchase at all means
        // premium; either way the UI is redrawn, which can override the intent extra.
        AccountViewModel accountVM = new ViewModelProvider( this ).get(AccountViewModel.class);
        accountVM.purchaseList.observe(  this, new Observer<List<?>>() {
            @Override
            public void onChanged(List<?> purchases) {
                if (purchases.isEmpty()) {
                    isPremium = false;
                    updateAccountType();
                } else {
                    isPremium = true;
                    updateAccountType();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case matches one of the views given this listener in onCreate; any other id does
        // nothing.
        switch (view.getId()) {

            case R.id.back_btn:
                finish();
                break;
            case R.id.setting_activity_upgrade_pro:
                // Opens the upgrade screen without finishing settings, so returning lands back
                // here.
                startActivity(new Intent(this, VEUpgradeActivity.class));
                break;

            case R.id.setting_activity_about_btn:
                EditorUtils.openUrl(this, "https://vendor.example/app/index.html#about");
                break;

            case R.id.setting_activity_tutorials:
                EditorUtils.openUrl(this, "https://vendor.example/app/index.html#tutorials");
                break;
            case R.id.setting_activity_invite_friend:
                // Plain-text share offered through a chooser, so the user picks the target app
                // each time; the text ends with the store listing for this package.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, I am using this app to create my videos. \nClick to install and have fun."
                        +"\n\nhttps://play.google.com/store/apps/details?id=" +
                        "com.velnorel.videoelements");
                Intent shareIntent = Intent.createChooser(sendIntent, "Video Elements");
                startActivity(shareIntent);

                break;
            case R.id.setting_activity_instagram_btn:

                Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Pins the intent to the Instagram app; if that app is missing, startActivity
                // throws ActivityNotFoundException and the profile opens on the web instead.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    EditorUtils.openUrl(this, "https://www.instagram.com/exampleapp/");
                }

                break;

            case R.id.setting_activity_fb_btn:
                String facebookUrl = "https://www.facebook.com/exampleapp";
                int versionCode = 3002850;
                try {
                    // Throws NameNotFoundException when the Facebook app is not installed, which
                    // sends the user to the plain web page.
                    PackageInfo info = getPackageManager().getPackageInfo("com.facebook.katana", 0);

                    if (info.versionCode >= versionCode) {
                        String temp = "fb://facewebmodal/f?href=" + facebookUrl;
                        Uri Uri1 = Uri.parse(temp);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri1);
                        startActivity(intent);
                    } else {
                        String temp = "fb://page/exampleapp";
                        Uri Uri1 = Uri.parse(temp);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri1);
                        startActivity(intent);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    // Any other failure, such as no activity handling the fb link, ends the click
                    // quietly.
                    return;
                }
                break;

            case R.id.setting_activity_buffer_size_btn:
                // The row button only opens the spinner's dropdown; saving happens in the
                // selection listener.
                bufferSpinner.performClick();
                break;

            case R.id.setting_acitivty_no_channel_btn:
                channelSpinner.performClick();
                break;

        }
    }

    /**
     * Premium hides the upgrade button and shows the premium text and tint; free shows the button
     * with the free text and tint. Callers must run after upgradeButton and accountTypeView are
     * set.
     */
    public final void updateAccountType() {
        if (isPremium) {
            upgradeButton.setVisibility(View.GONE);
            accountTypeView.setText(getString(R.string.premium));
            accountTypeView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.account_type_premium)));
        } else {
            upgradeButton.setVisibility(View.VISIBLE);
            accountTypeView.setText(getString(R.string.free));
            accountTypeView.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.account_type_free)));
        }
    }
}
