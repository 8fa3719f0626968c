/*
 * Main screen: a three-page ViewPager with player, playlist-list and file-browser fragments, tabs
 * showing white-tinted icons, a banner ad and an interstitial ad that is shown as soon as it
 * loads. While the activity is in the foreground, PlayServiceLite gets a start-loop command from
 * onResume and a stop-loop command from onPause. Each command goes through CommandHolder, and only
 * its token travels in the service intent. When storage permission is granted, a
 * FileSystemUpdatedEvent is posted on the default EventBus for subscribers. onCreate must attach
 * the adapter and call setupWithViewPager before setupTabIcons, because the tabs only exist after
 * that call.
 */
package com.dalteto.dj.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalteto.dj.R;
import com.dalteto.dj.events.FileSystemUpdatedEvent;
import com.dalteto.dj.prime.CommandHolder;
import com.dalteto.dj.prime.PlayServiceLite;
import com.dalteto.dj.prime.ServiceCommand;
import com.dalteto.dj.ui.fragment.FileBrowserFragment;
import com.dalteto.dj.ui.fragment.HarmonyPlayerFragment;
import com.dalteto.dj.ui.fragment.ListOfPlaylistFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity {
    /**
     * The code that asks for storage permission must pass this value, or the grant is not handled
     * below.
     */
    public static final int REQUEST_PERMISSION_STORAGE = 190;

    private ImageButton imageButtonAccount;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Drawable ids indexed by tab position; the order must match the fragment order in
     * setupViewPager (player, playlists, file browser).
     */
    private int[] tabIcons = {
            R.drawable.vector_play_circle_filled_black_24px,
            R.drawable.vector_widgets_black_24px,
            R.drawable.vector_storage_black_24px
    };
    /**
     * Read by showInterstitial from the ad listener and replaced by a fresh instance in
     * goToNextLevel.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // This call creates the tabs from the adapter's pages, so getTabAt in setupTabIcons
        // depends on it having run first.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        bindActivity();

        // Runs onSessionStart synchronously, after bindActivity has already found the account
        // button.
        registerSessionOpenListener();

        // The listener shows the ad the moment it loads, so the interstitial can appear right at
        // startup.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();


        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends one start-loop command, paired with the stop-loop command in onPause,
        // so the two bracket the time the screen is in the foreground.
        activateLoopOnService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        deactivateLoopOnService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                // An interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only grantResults[0] is checked. On a grant, subscribers to
                    // FileSystemUpdatedEvent on the default bus receive one event.
                    FileSystemUpdatedEvent event = new FileSystemUpdatedEvent();
                    EventBus.getDefault().post(event);
                }
                break;
            default:
                // Other request codes go to the superclass, which routes results of requests made
                // by fragments back to them.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void bindActivity() {
        imageButtonAccount = findViewById(R.id.imageButton_account);
    }

    private void registerSessionOpenListener() {
        // run() is called directly, so onSessionStart executes on the calling thread before
        // onCreate returns; no thread or listener is registered.
        new SessionStartRunnable().run();
    }

    private void activateLoopOnService() {
        // The payload is null; the command constant alone selects the action.
        startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_START_LOOP, null));
    }

    private void deactivateLoopOnService() {
        startServiceWith(new ServiceCommand(ServiceCommand.COMMAND_STOP_LOOP, null));
    }

    /**
     * The command object stays in CommandHolder and only its token string travels in the intent,
     * under PlayServiceLite.KEY_SINGLETON_COMMAND_UID, the key the service reads.
     */
    private void startServiceWith(ServiceCommand command) {
        Intent intent = getPlayServiceIntent();
        String sharedStateToken = CommandHolder.getInstance().requestToken(command);
        intent.putExtra(PlayServiceLite.KEY_SINGLETON_COMMAND_UID, sharedStateToken);
        // startService creates the service if it is not running and delivers each intent
        // separately, so every call queues its own command.
        startService(intent);
    }

    private Intent getPlayServiceIntent() {
        return new Intent(this, PlayServiceLite.class);
    }

    private void setupTabIcons() {
        // getTabAt returns null when no tab exists at that index, so this needs setupWithViewPager
        // to have created all three tabs.
        setupTab(tabLayout.getTabAt(0), 0);
        setupTab(tabLayout.getTabAt(1), 1);
        setupTab(tabLayout.getTabAt(2), 2);
    }

    private void setupTab(TabLayout.Tab tab, int position) {
        Drawable drawable = ContextCompat.getDrawable(this, tabIcons[position]);
        int color = ContextCompat.getColor(this, R.color.colorWhite);
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same icon resource.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        tab.setIcon(drawable);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Titles are stored alongside the fragments, but getPageTitle returns null, so the tabs
        // show only the icons set in setupTab.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new HarmonyPlayerFragment(), "ONE");
        adapter.addFrag(new ListOfPlaylistFragment(), "TWO");
        adapter.addFrag(new FileBrowserFragment(), "THREE");
        viewPager.setAdapter(adapter);
    }

    /**
     * Looks the button up again in case bindActivity has not run yet.
     */
    private void onSessionStart() {
        if (imageButtonAccount == null) {
            imageButtonAccount = findViewById(R.id.imageButton_account);
        }

        imageButtonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as loading finishes, without waiting for a user action.
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                new Runnable() {
                    @Override
                    public void run() {
                        goToNextLevel();
                    }
                };
            }
        });
        return interstitialAd;
    }

    private void showInterstitial() {
        // isLoaded stays false while a request is pending or after a failure, so show is reached
        // only for a ready ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void goToNextLevel() {
        // An interstitial instance can be shown only once, so a new one is built and a new request
        // is started.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }

    /**
     * Wraps onSessionStart as a Runnable; registerSessionOpenListener invokes run directly.
     */
    class SessionStartRunnable implements Runnable {
        @Override
        public void run() {
            MainActivity.this.onSessionStart();
        }
    }

    /**
     * Pager adapter over fragments kept in insertion order. FragmentPagerAdapter calls getItem
     * only when the FragmentManager has no fragment stored for a position yet.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions run from 0 to getCount() - 1, which is 0 to 2 here.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before the adapter is attached, because no change notification is sent
         * after additions.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
