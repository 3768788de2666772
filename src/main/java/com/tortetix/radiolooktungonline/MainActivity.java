/*
 * Runs the app's main screen: two tabs of station lists, a sliding-up player panel with a
 * swipeable station slider, banner and interstitial ads, an options menu and a dialog for
 * reporting a station that does not work. Playback itself is done by PlayerService; this activity
 * only sends it action intents (first play, play, pause, skip, rewind, stop), and the public
 * methods changeText, changePlayPauseIcon and isBuffering redraw the panel. Shared playback state
 * lives in static fields of Constants (arrayList_play, playPos, isPlaying, isPlayed), which every
 * control reads to decide which intent to send and what to show. In onCreate, initSlidingUpPanel
 * has to run before anything calls changeText or changePlayPauseIcon, because it binds the views
 * those methods write to.
 */
package com.tortetix.radiolooktungonline;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.tortetix.radiolooktungonline.adapters.AdapterStationItem;
import com.tortetix.radiolooktungonline.fragments.RadioFragment;
import com.tortetix.radiolooktungonline.fragments.RadioMoreFragment;
import com.tortetix.radiolooktungonline.pojo.Station;
import com.tortetix.radiolooktungonline.services.PlayerService;
import com.tortetix.radiolooktungonline.utils.Constants;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the four player buttons, as the audio-focus listener that
 * turns focus changes into service intents, and as the slider's item-play listener.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener, ViewPager2Adapter.ItemPlayListener {
    LinearLayout rootViewLayout;
    Toolbar toolbar;
    TextView tvTitle;
    public RelativeLayout rl_dragview;

    //panel bottom
    AVLoadingIndicatorView avLoading;
    private FrameLayout adContainerView;
    private AdView adView;
    SlidingUpPanelLayout mLayout;
    /**
     * Static, so a loaded interstitial outlives this activity instance and loadInterstitial skips
     * the request while one is held; it is set to null once the ad has been shown.
     */
    public static InterstitialAd mInterstitialAd;

    ViewPager2 viewPager2;
    ViewPager2Adapter viewPager2AdapterSlider;
    public ImageView img_bottom_slideone;
    public ImageButton btnClosePlayer;
    Animation animation_scaleup;
    public TextView txt_songname;
    public TextView txt_song_small;
    public ImageView imageView_playpause;
    public ImageView imageView_forward;
    public ImageView imageView_backward;
    public ImageView btn_playpausePanel;
    private Handler seekHandler = new Handler();
    public RelativeLayout rl_topviewone;
    public RelativeLayout slidepanelchildtwo_topviewone;
    public RelativeLayout slidepanelchildtwo_topviewtwo;
    public RelativeLayout rl_loading;
    AdapterStationItem adapterStationItem;
    boolean isRotateAnim = false;
    private TabLayout tabLayout;
    private ViewPager viewPagerTab;
    private String TAG = "admob";
    /**
     * Starts false for every new instance, so onCreate always calls loadBanner, which sets it to
     * true; the saved copy is only used to decide whether to resume the banner after a restore.
     */
    private Boolean bannerIsLoaded = false;
    private MaterialButton btnReport;
    private AudioManager mAudioManager;

    private MyViewModel mViewModel;

    /**
     * Set by the first back press and cleared 2000 ms later by resetBackPressedRunnable; a second
     * press while it is true leaves the screen.
     */
    private boolean doubleBackPressed = false;
    private static final int BACK_PRESS_INTERVAL = 2000; // ระยะเวลาที่กดได้ซ้ำกันไม่เกิน 2 วินาที
    /**
     * Main-looper handler used only to post resetBackPressedRunnable, so the reset runs on the UI
     * thread that also reads the flag.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable resetBackPressedRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackPressed = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The activity registers itself as the focus listener, so every focus change is forwarded
        // to PlayerService in onAudioFocusChange. onDestroy gives the focus up again.
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.toolbar_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // AdMob Initial
        MobileAds.initialize(this, initializationStatus -> {
        });
        // Ad audio is played at half of the device volume so ads sound quieter than the radio
        // stream.
        MobileAds.setAppVolume(0.5f);

        // Banner
        adContainerView = findViewById(R.id.adView_container);
        // The banner is built in code and added to the container here, but its size is set later
        // in loadBanner, because the adaptive size depends on the screen width.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_banner));
        adContainerView.addView(adView);

        //interstial
        loadInterstitial();


        // Static hooks that let code outside this activity know the UI is alive and reach it;
        // onDestroy sets isAppOpen back to false.
        Constants.isAppOpen = true;
        Constants.context = MainActivity.this;

        adapterStationItem = new AdapterStationItem(this);

        avLoading = findViewById(R.id.avLoading);
        avLoading.setVisibility(View.GONE);

        animation_scaleup = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        mLayout = findViewById(R.id.sliding_layout);
        // With touch disabled the panel cannot be dragged and moves only through setPanelState
        // calls: tapping the mini header, openPlayerView, closePlayerView and the back key.
        mLayout.setTouchEnabled(false);
        initSlidingUpPanel();

        viewPager2 = findViewById(R.id.viewPager2);
        setUpViewPage();


        // Both playing branches read arrayList_play at playPos without a size check, so they rely
        // on the list holding that position; only the idle branch checks for an empty list before
        // showing the last station's name and logo.
        if (Constants.isFromNoti) {
            changePlayPauseIcon(Constants.isPlaying);

            changeText(Constants.arrayList_play.get(Constants.playPos).getName(), Constants.arrayList_play.get(Constants.playPos).getImage());

            seekUpdation();
        } else {
            if (Constants.isPlaying) {
                changePlayPauseIcon(Constants.isPlaying);
                changeText(Constants.arrayList_play.get(Constants.playPos).getName(), Constants.arrayList_play.get(Constants.playPos).getImage());
                seekUpdation();
            } else {
                if (Constants.arrayList_play.size() != 0) {
                    Station s = Constants.arrayList_play.get(Constants.playPos);
                    changeText(s.getName(), s.getImage());
                }
            }
        }

        btnReport = findViewById(R.id.btnReport);
        btnReport.setOnClickListener(view -> {
            showDialogReport();
        });

        tabLayout = findViewById(R.id.tabs);
        viewPagerTab = findViewById(R.id.view_pager_tab);
        // Tab order follows addFragment order: position 0 is RadioFragment and position 1 is
        // RadioMoreFragment, each with the title passed next to it.
        ViewPagerAdapter tabAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(new RadioFragment(), "วิทยุออนไลน์");
        tabAdapter.addFragment(new RadioMoreFragment(), "สถานีเพิ่มเติม");
        viewPagerTab.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPagerTab);

        // If a player already exists and is marked playing, for example when the activity is
        // recreated while the service keeps running, ACTION_FIRST_PLAY is sent again for the
        // current list and position.
        if (Constants.exoPlayer != null) {
            Log.d("788788", "Exoplayer is not null");
            if (Constants.isPlaying) {
                Log.d("788788", "Exoplayer is playing");
                Log.d("788788", "Song List Size : " + Constants.arrayList_play.size());
                Log.d("788788", "Song Play Pos : " + Constants.playPos);
                Intent i = new Intent(MainActivity.this, PlayerService.class);
                i.setAction(PlayerService.ACTION_FIRST_PLAY);
                startService(i);

            } else {
                Log.d("788788", "Exoplayer is not playing");
            }
        } else {
            Log.d("788788", "Exoplayer is null");
        }

        // The ViewModel survives configuration changes, so a panel that was expanded before a
        // rotation is put back in the same state; a null state means nothing was saved yet and the
        // layout default is kept.
        mViewModel = new ViewModelProvider(this).get(MyViewModel.class);
        if (mViewModel.getPanelState() != null) {
            mLayout.setPanelState(mViewModel.getPanelState());
        }
        if (!bannerIsLoaded) {
            loadBanner();
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The panel state goes to the ViewModel rather than the Bundle; only the banner flag is
        // written to the Bundle.
        super.onSaveInstanceState(outState);
        // Save the panel state
        mViewModel.savePanelState(mLayout.getPanelState());
        outState.putBoolean("adLoaded", bannerIsLoaded);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Resume the banner if it was already loaded
        boolean adLoaded = savedInstanceState.getBoolean("adLoaded");
        // Both flags must be true: the saved one says a banner existed before, and the live one
        // shows that loadBanner has already run in this onCreate, which always comes before
        // onRestoreInstanceState.
        if (adLoaded && bannerIsLoaded) {
            adView.resume();
        }
    }

    /**
     * Moves the slider to the station now at playPos and rebinds its pages so they reflect the
     * current shared list.
     */
    public void updateViewPager() {
        viewPager2.setCurrentItem(Constants.playPos);
        viewPager2AdapterSlider.notifyDataSetChanged();
    }

    // แสดง Dialog รายงานสถานีนี้ใช้ไม่ได้
    private void showDialogReport() {
        // With an empty play list there is no station to name, so a snackbar is shown and no
        // dialog is built.
        if (Constants.arrayList_play.size() == 0) {
            Snackbar.make(rootViewLayout, getResources().getString(R.string.no_song_selected), Snackbar.LENGTH_SHORT).show();
            return;
        }
        Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.dialog_report);
        // Not cancelable, so a back press or an outside tap does not close it; only the two
        // buttons do.
        myDialog.setCancelable(false);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView icon = myDialog.findViewById(R.id.icon);

        Glide.with(MainActivity.this).load(Constants.arrayList_play.get(Constants.playPos).getImage()).into(icon);

        TextView message = myDialog.findViewById(R.id.message);
        message.setText(getString(R.string.report_message_1) + " " + Constants.arrayList_play.get(Constants.playPos).getName() + " " + getString(R.string.report_message_2));

        Button btnAction = myDialog.findViewById(R.id.btnAction);
        btnAction.setText(getString(R.string.report_error));
        // The dialog is dismissed first and then the report is sent in the background, so the UI
        // is free while the request runs.
        btnAction.setOnClickListener(view -> {
            myDialog.dismiss();
            startReport();
        });

        Button btnClose = myDialog.findViewById(R.id.btnClose);
        btnClose.setText(getString(R.string.cancel));
        btnClose.setOnClickListener(view -> {
            myDialog.dismiss();
        });
        myDialog.show();
    }

    // ยิง API ไปให้ server
    private void startReport() {
        // The body carries the app name, the package name and a message naming the station at
        // playPos; if a put fails, the exception is only printed and the partly filled object is
        // still sent.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("app_name", getString(R.string.app_name));
            jsonBody.put("app_package", getPackageName());
            jsonBody.put("message", "สถานีวิทยุ " + Constants.arrayList_play.get(Constants.playPos).getName() + " ใช้งานไม่ได้");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // AsyncTask to send the JSON data
        new ReportErrorAsyncTask().execute(jsonBody);
    }

    // ทำ ViewPager Adapter
    void setUpViewPage() {
        viewPager2AdapterSlider = new ViewPager2Adapter(this, this);
        viewPager2.setAdapter(viewPager2AdapterSlider);
        // Keeping one page on each side laid out lets the neighbouring stations peek in from the
        // edges.
        viewPager2.setOffscreenPageLimit(1);

        float nextItemVisibleAt = getResources().getDimension(R.dimen.viewpager_next_item_visible);
        float currentItemHorizontalMargin = getResources().getDimension(R.dimen.viewpager_current_item_horizontal_margin);
        // Each page is pulled toward the centre by this distance times its offset; for example,
        // with 20 px visible and a 40 px margin, the page at position 1 is shifted by -60 px,
        // which leaves its edge showing beside the current page.
        final float pageTranslationX = nextItemVisibleAt + currentItemHorizontalMargin;
        ViewPager2.PageTransformer pageTransformer = new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                page.setTranslationX(-pageTranslationX * position);
                // Pages shrink in height by a quarter per page of distance: position 0 keeps scale
                // 1.0 and position ±1 is drawn at 0.75.
                float scaleFactor = 1.0f - Math.abs(position) * 0.25f;
                page.setScaleY(scaleFactor);
            }
        };
        viewPager2.setPageTransformer(pageTransformer);
        HorizontalMarginItemDecoration itemDecoration = new HorizontalMarginItemDecoration(
                this, R.dimen.viewpager_current_item_horizontal_margin
        );
        viewPager2.addItemDecoration(itemDecoration);

        // Swiping only changes the displayed name and logo to the station at that index; playPos
        // and playback stay as they are until a play action is sent.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                String name = Constants.arrayList_play.get(position).getName();
                String img = Constants.arrayList_play.get(position).getImage();
                changeText(name, img);
            }
        });
    }

    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The adaptive banner size has to be set before loadAd, because the ad is requested for
        // that size.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        bannerIsLoaded = true;
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to dp for the adaptive banner; for example, 1080 px at density
        // 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitial() {
        // Requests an ad only when none is held; the result lands in the static field from the
        // load callback, so the field stays null until loading succeeds.
        if (mInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.ads_interstitial), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                            Log.d("789789", "admob is loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.i(TAG, loadAdError.getMessage());
                            Log.d("789789", "admob not load");
                            // A failed load leaves the field null, so the close button falls back
                            // to closing the panel directly.
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    public void PlayItemSong(int position, ArrayList<Station> arrayList) {
        // The shared list object is kept and its contents replaced, then playPos and the context
        // are set before the service is started, because ACTION_FIRST_PLAY plays whatever those
        // fields hold.
        Constants.arrayList_play.clear();
        Constants.arrayList_play.addAll(arrayList);
        Constants.playPos = position;
        Constants.context = MainActivity.this;
        Intent i = new Intent(MainActivity.this, PlayerService.class);
        i.setAction(PlayerService.ACTION_FIRST_PLAY);
        startService(i);
    }

    private void initSlidingUpPanel() {
        rootViewLayout = findViewById(R.id.root_view);

        rl_loading = findViewById(R.id.rl_loading);
        rl_topviewone = findViewById(R.id.rl_topviewone);
        rl_dragview = findViewById(R.id.include_sliding_panel_childtwo);


        img_bottom_slideone = findViewById(R.id.img_bottom_slideone);
        btnClosePlayer = findViewById(R.id.img_bottom_slidetwo);

        txt_songname = findViewById(R.id.textView_songname_full);
        txt_songname.setSelected(true);
        imageView_backward = findViewById(R.id.btn_backward);
        imageView_forward = findViewById(R.id.btn_forward);
        imageView_playpause = findViewById(R.id.btn_play);
        btn_playpausePanel = findViewById(R.id.bottombar_play);


        imageView_backward.setOnClickListener(this);
        imageView_forward.setOnClickListener(this);
        imageView_playpause.setOnClickListener(this);
        btn_playpausePanel.setOnClickListener(this);

        txt_song_small = findViewById(R.id.txt_songname_small);
        txt_song_small.setSelected(true);
        slidepanelchildtwo_topviewone = findViewById(R.id.slidepanelchildtwo_topviewone);
        slidepanelchildtwo_topviewtwo = findViewById(R.id.slidepanelchildtwo_topviewtwo);

        slidepanelchildtwo_topviewone.setOnClickListener(v -> {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        });

        // Only state changes are handled; slide offsets are ignored because the panel moves only
        // through code.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // EXPANDED means the full player is open: the large header is shown and the slider
                // jumps to playPos. Every other state, including collapsed, anchored, hidden or
                // dragging, counts as closed and brings back the mini header.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    playerOpen = true;
                    btnClosePlayer.startAnimation(animation_scaleup);
                    slidepanelchildtwo_topviewtwo.setVisibility(View.VISIBLE);
                    slidepanelchildtwo_topviewone.setVisibility(View.INVISIBLE);

                    viewPager2.setCurrentItem(Constants.playPos);
                    viewPager2AdapterSlider.notifyDataSetChanged();
                } else {
                    playerOpen = false;
                    img_bottom_slideone.startAnimation(animation_scaleup);
                    btn_playpausePanel.startAnimation(animation_scaleup);
                    slidepanelchildtwo_topviewone.setVisibility(View.VISIBLE);
                    slidepanelchildtwo_topviewtwo.setVisibility(View.INVISIBLE);
                }
            }
        });

        btnClosePlayer.setOnClickListener(v -> {
            // When an interstitial is ready it is shown first and the panel is closed once the ad
            // ends or fails to show; otherwise the panel closes at once.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainActivity.this);
                // On dismissal the panel closes and a new interstitial is requested. A show
                // failure only closes the panel and does not request another ad.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        closePlayerView();
                        loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        closePlayerView();
                    }

                    // The static reference is cleared as soon as the ad is on screen, so it cannot
                    // be shown twice and loadInterstitial can fetch a new one after dismissal.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            } else {
                closePlayerView();
            }
        });
    }

    public void openPlayerView() {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void closePlayerView() {
        // The collapse is posted 150 ms later on the main looper, while the header text is
        // refreshed right away below.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Log.d("UI thread", "I am the UI thread");
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }, 150);

        // Guarded by the list size, so closing the player with nothing selected does not index an
        // empty list.
        if (Constants.arrayList_play.size() > 0)
            changeText(Constants.arrayList_play.get(Constants.playPos).getName(), Constants.arrayList_play.get(Constants.playPos).getImage());
    }

    @Override
    public void onClick(View view) {
        // Both play buttons, the full-player one and the mini-panel one, lead to the same
        // playPause logic; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.btn_backward:
                previous();
                break;
            case R.id.btn_forward:
                next();
                break;
            case R.id.btn_play:
                playPause();
                break;
            case R.id.bottombar_play:
                playPause();
                break;
        }
    }


    public void changeText(String txt, String pic) {

        String txt_small;
        // The small header gets the now-playing prefix only while Constants.isPlaying is true; the
        // large header always shows the bare name.
        if (Constants.isPlaying) {
            txt_small = getString(R.string.now_playing) + " " + txt;
        } else {
            txt_small = txt;
        }
        txt_song_small.setText(txt_small);
        txt_songname.setText(txt);

        // Disk caching is turned off, so each call fetches the logo again; the placeholder shows
        // while it loads and when loading fails.
        Glide.with(MainActivity.this)
                .load(pic)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .into(img_bottom_slideone);
    }

    public void isBuffering(Boolean isBuffering) {
        // Marks the station as playing as soon as buffering ends, so the shared isPlaying flag and
        // the icons agree without a separate call.
        Constants.isPlaying = !isBuffering;
        if (isBuffering) {
            rl_loading.setVisibility(View.VISIBLE);

            // While buffering, the play button is hidden behind the loading view, and the skip,
            // rewind and mini play buttons are disabled below so no new intent is sent mid-load.
            imageView_playpause.setVisibility(View.INVISIBLE);
            avLoading.setVisibility(View.GONE);

        } else {
            rl_loading.setVisibility(View.INVISIBLE);
            changePlayPauseIcon(!isBuffering);

            imageView_playpause.setVisibility(View.VISIBLE);
        }

        imageView_backward.setEnabled(!isBuffering);
        imageView_forward.setEnabled(!isBuffering);
        btn_playpausePanel.setEnabled(!isBuffering);
    }

    public void seekUpdation() {

    }

    public void next() {

        // Skip is sent only when there is a list to move through; with an empty list the user gets
        // the no-station snackbar.
        if (Constants.arrayList_play.size() > 0) {
            isRotateAnim = false;
            Intent i = new Intent(MainActivity.this, PlayerService.class);
            i.setAction(PlayerService.ACTION_SKIP);
            startService(i);
        } else {
            Snackbar.make(rootViewLayout, getResources().getString(R.string.no_song_selected), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void previous() {
        if (Constants.arrayList_play.size() > 0) {
            isRotateAnim = false;
            Intent i = new Intent(MainActivity.this, PlayerService.class);
            i.setAction(PlayerService.ACTION_REWIND);
            startService(i);
        } else {
            Snackbar.make(rootViewLayout, getResources().getString(R.string.no_song_selected), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void playPause() {
        if (Constants.arrayList_play.size() > 0) {
            Intent i = new Intent(MainActivity.this, PlayerService.class);
            // isPlayed false means the service has not started this list yet, so ACTION_FIRST_PLAY
            // is sent instead of a plain resume; after that, the action toggles on isPlaying.
            if (Constants.isPlayed) {
                if (Constants.isPlaying) {
                    i.setAction(PlayerService.ACTION_PAUSE);
                    startService(i);
                } else {
                    i.setAction(PlayerService.ACTION_PLAY);
                    startService(i);
                }
            } else {
                i.setAction(PlayerService.ACTION_FIRST_PLAY);
                startService(i);
            }
        } else {
            Snackbar.make(rootViewLayout, getResources().getString(R.string.no_song_selected), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void changePlayPauseIcon(Boolean isPlay) {
        // Pause icons are shown while playing and play icons otherwise; the loading indicator is
        // visible only in the playing state, where it works as the playing animation.
        if (!isPlay) {
            imageView_playpause.setImageDrawable(getResources().getDrawable(R.drawable.selector_play));
            btn_playpausePanel.setImageDrawable(getResources().getDrawable(R.drawable.ic_mini_play_black));
            avLoading.setVisibility(View.GONE);
        } else {
            imageView_playpause.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
            btn_playpausePanel.setImageDrawable(getResources().getDrawable(R.drawable.ic_mini_pause_black));
            avLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps fragments and titles in two lists filled together by addFragment, so the same index
     * gives a tab's page and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        // The service is stopped only if something was played and is now paused; if audio is still
        // playing, the service is left running after the activity goes away.
        if (!Constants.isPlaying && Constants.isPlayed) {
            Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
            stopIntent.setAction(PlayerService.ACTION_STOP);
            startService(stopIntent);
        }
        Constants.isAppOpen = false;
        // Gives up the audio focus requested in onCreate, so this listener no longer receives
        // focus changes.
        mAudioManager.abandonAudioFocus(this);
        super.onDestroy();
    }


    @Override
    public void onItemPlaySelected() {
        // Called through ViewPager2Adapter.ItemPlayListener; rebinding every slider page lets the
        // adapter redraw each item's play state.
        viewPager2AdapterSlider.notifyDataSetChanged();
        Log.d("789789", "reload slider");
    }


    /**
     * True only while the panel is EXPANDED; onBackPressed reads it to decide whether a back press
     * counts toward leaving.
     */
    boolean playerOpen = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("898989", "is playing " + Constants.isPlaying);
        Log.d("898989", "is played " + Constants.isPlayed);
        Log.d("898989", "is app open " + Constants.isAppOpen);
        Intent i = new Intent(MainActivity.this, PlayerService.class);
        // Loss codes are all negative, so permanent loss, transient loss and even transient loss
        // that allows ducking all pause playback; any gain code resumes it.
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            i.setAction(PlayerService.ACTION_PAUSE);
            startService(i);
        } else {
            //GAIN -> PLAY
            i.setAction(PlayerService.ACTION_PLAY);
            startService(i);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.drawer_more:
                // Each menu action is launched 500 ms later on a new handler, and false is
                // returned so the menu closes without the item being marked as consumed.
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_app)));
                    startActivity(intent);
                }, 500);
                return false;
            case R.id.drawer_policy:
                new Handler().postDelayed(() -> {
                    Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                    startActivity(intent);
                }, 500);
                return false;
            case R.id.drawer_rate:
                new Handler().postDelayed(() -> {
                    //Rate
                    final String appName = getPackageName();
                    try {
                        // Tries the store app's market scheme first; if no app can handle it,
                        // ActivityNotFoundException is caught and the web store page is opened
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + appName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                                + appName)));
                    }
                }, 500);
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the full player is open. Otherwise, the first press
        // collapses the panel, shows a toast and arms the flag for BACK_PRESS_INTERVAL.
        if (!playerOpen) {
            if (doubleBackPressed) {
                if (Constants.isPlaying) {
                    // A second press while audio plays sends the task to the background instead of
                    // finishing, so the activity is not destroyed and onDestroy does not stop the
                    // service.
                    moveTaskToBack(true);
                } else {
                    super.onBackPressed();
                }
            } else {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                doubleBackPressed = true;
                Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                // After 2000 ms the runnable clears the flag, so a press that comes later starts
                // over and needs another confirming press.
                handler.postDelayed(resetBackPressedRunnable, BACK_PRESS_INTERVAL);
            }
        }

    }

    /**
     * Sends the report body to Constants.APP_REPORT off the main thread and returns a status
     * string: a success text for HTTP 200, or an error text with the code or exception message.
     */
    private class ReportErrorAsyncTask extends AsyncTask<JSONObject, Void, String> {
        @Override
        protected String doInBackground(JSONObject... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(Constants.APP_REPORT);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // Enabling output turns the connection into one that has a request body; the JSON
                // is written as bytes before the response code is read.
                connection.setDoOutput(true);

                // Write the JSON data to the request body
                OutputStream os = connection.getOutputStream();
                os.write(params[0].toString().getBytes());
                os.flush();
                os.close();

                // Handle the response (success or error)
                int responseCode = connection.getResponseCode();
                // Only HTTP 200 counts as success; any other code, including other 2xx codes, is
                // returned as an error string with the server's message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return "Success!";
                } else {
                    return "Error: " + responseCode + " - " + connection.getResponseMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Error: " + e.getMessage();
            } finally {
                // The finally block disconnects on every path, including when an exception occurs
                // after the connection was opened.
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The same thank-you toast is shown whatever result doInBackground returned.
            Toast.makeText(MainActivity.this, "ขอบคุณที่ร่วมรายงานปัญหา", Toast.LENGTH_SHORT).show();
        }
    }
}
