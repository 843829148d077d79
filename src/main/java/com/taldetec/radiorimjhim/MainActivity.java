/*
 * Runs a streaming radio station's main screen, starting or toggling the live stream through a
 * bound foreground MediaPlayerService and mirroring the status strings that arrive over EventBus
 * in the play button, chronometer and status label. Podcast browsing, voice and text feedback, and
 * web pages each replace the whole content with setContentView, and the "home" paths put back the
 * mainView inflated once in onCreate. Podcast file names are listed over FTP on a background task
 * and split into static audio and video lists. A one-second handler poll waits for the bstate flag
 * and then builds a table of per-file play buttons. Voice feedback is recorded to a fixed
 * external-storage file with MediaRecorder, can be previewed with MediaPlayer, and is uploaded
 * over FTP, with the outcome written by completeUpload.
 */
package com.taldetec.radiorimjhim;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jsoup.Jsoup;

import pl.droidsonroids.gif.GifImageView;

/**
 * Much of the state lives in fields rather than locals, because click listeners, handler runnables
 * and background tasks created in different methods read and write the same flags. Several view
 * fields are static so that the static helpers completePodcastList, toast and completeUpload can
 * reach them without an instance.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Connection settings shared by uploadFile, which sends the recorded feedback, and
     * getTrackInfo, which lists the podcast archive; both connect on port 21 with these
     * credentials.
     */
    private static final String FTP_HOST = "ftp.powweb.com";
    private static final String FTP_USER = "YOUR_FTP_USER";
    private static final String FTP_PASS = "YOUR_FTP_PASSWORD";
    GifImageView gifImageView;
    WebView webMedia1;
    /**
     * Application context kept in a static field so the static toast helper can build a Toast
     * without an activity reference; it is set in onCreate.
     */
    static Context jcontext;
    /**
     * Set each time a video row is clicked by looking it up in the video podcast layout currently
     * shown, so it always refers to that layout's player.
     */
    public static VideoView videoView;
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    /**
     * The only request code that requestPermission sends and that onRequestPermissionsResult
     * handles.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Filled by completePodcastList on the FTP background thread: names containing ".mp4" go to
     * listItemsVideonew and all others to this audio list. Both are raw lists whose elements are
     * cast to String when read.
     */
    static ArrayList listItemsnew = new ArrayList();
    static ArrayList listItemsVideonew = new ArrayList();
    Runnable runnable;
    public static LinearLayout videoviewlayout;
    public static LinearLayout videofileslayout;
    private static View feedbackvmView;
    private static View feedbackView;
    private static View feedbackbothView;
    private static View podcastView;
    private static View podcasttableView;
    public static View videoPodcastView;
    private static View podcastbothView;
    /**
     * Inflated once in onCreate and handed back to setContentView by every home button, dialog OK
     * and back-key path, so returning to the main screen reuses the same views and their state
     * instead of inflating a new copy.
     */
    private static View mainView = null;
    /**
     * Static so the static completeUpload can write the upload result; it points at the label of
     * whichever voice feedback layout OpenFeedBackvmForm inflated last.
     */
    private static TextView textView;
    ImageButton buttonhome;
    ImageButton buttonStart, buttonPlayLastRecordAudio,
            buttonStopPlayingRecording, buttonSend;
    /**
     * False while a podcast listing is in progress; completePodcastList sets it to true once both
     * lists are filled, and showPodcastTable does nothing until then.
     */
    static boolean bstate = false;
    private boolean OpenFeedBackForm;
    ImageButton jplayBtn;
    /**
     * The podcast track player currently in use. It is assigned only on the UI thread after a
     * worker finishes prepare, and it is released and set to null by a row click, by track
     * completion and by the back key.
     */
    MediaPlayer mjMedialPlayerInstace;
    private Menu menu1;
    String AudioSavePathInDevice = null;
    public static Context jAppContext = null;
    /**
     * Allows a single retry per page load in the About and Contact WebViewClient error handlers;
     * it is set back to true just before each new loadUrl.
     */
    boolean bReloadUrl = true;
    boolean bPausedActivity = false;
    boolean bFirstPlay = false;
    boolean bMute = false;
    private MediaController mediac;
    private MediaController fullmediaC;
    private View jvolumeBar;
    private Handler mSeekbarUpdateHandler = new Handler();
    private double startTime = 0, finalTime = 0;
    private Handler myHandler = new Handler();

    /**
     * Drives the polling loop that repeatedly calls showPodcastTable while the FTP listing is
     * still running.
     */
    final Handler podseekhandler = new Handler();
    /**
     * Set to true once a podcast table or the "No files" dialog has been produced; the polling
     * runnable stops rescheduling itself when it sees true.
     */
    boolean bPodSeekRunnable = false;
    /**
     * Toggle states for the voice feedback buttons: bbuttonplay is true while a preview plays,
     * bbuttonStart while recording runs, and bbuttonsend after send was pressed. Each button's
     * listener picks its branch from its own flag.
     */
    boolean bbuttonplay = false;
    boolean bbuttonStart = false;
    boolean bbuttonsend = false;

    /**
     * Chosen by the audio or video button in the podcast chooser; showPodcastTable reads it to
     * decide between the audio table and setVideoPodcastTable.
     */
    boolean bAudioPodcast = false;
    private SeekBar mSeekBar;
    Runnable podseekrunnable;
    String RandomAudioFileName = "ABCDEFGHIJKLMNOP";
    Random random;
    private InterstitialAd mInterstitialAd;
    TextView tv1, tv2, tv3;
    TextView textViewtime;
    TextView state;
    Chronometer playChronometer;
    Handler mHandler;
    Runnable mRunnable;
    long timeElapsed = 0;
    /**
     * iProgessCount counts consecutive 100 ms ticks in which the podcast position did not move. At
     * 10 unchanged ticks (about one second) the buffering spinner is shown and the count parks at
     * 11 until the position moves again. iPrevProgessValue holds the position seen on the previous
     * tick.
     */
    int iProgessCount = 0;
    int iPrevProgessValue = 0;
    boolean isplayingsong = true;
    /**
     * Action of the broadcast that playAudio sends once the service is bound, instead of starting
     * the service again.
     */
    public final static String Broadcast_PLAY_NEW_AUDIO = "com.taldetec.radiorimjhim.PlayNewAudio";
    /**
     * Whether the live stream is treated as playing. The play button flips it, and
     * changePlayPauseMain overwrites it from each status event, so the next press follows the
     * state the service last reported.
     */
    boolean bPlayBtn = false;

    /**
     * Passed to the service as the "media" extra and used for every live-stream toggle.
     */
    String StreamURL = "https://stream.example/live.m3u8";
    /**
     * Marquee HTML loaded into webMedia1: news1 for the live and stopped statuses, news2 for any
     * status string that onEvent does not recognise.
     */
    String news1 = "<html><FONT color='Red' FACE='Times New Roman' size = '4'><marquee behavior='scroll' direction='left' scrollamount=5> Cloudbreak FM 90.4 Mhz Live From Studio</marquee></FONT></html>";
    String news2 = "<html><FONT color='Red' FACE='Times New Roman' size = '4'><marquee behavior='scroll' direction='left' scrollamount=5> Cloudbreak FM 90.4 Mhz After Hour Showcase</marquee></FONT></html>";

    /**
     * Set by serviceConnection: player is the instance taken from the binder, and serviceBound
     * records whether the connection is currently up.
     */
    private MediaPlayerService player;
    boolean serviceBound = false;

    /**
     * Handler target for the preview seek updates. It wraps SeekUpdation so that an exception
     * thrown there, for example after the player was released, is logged instead of propagating
     * out of the handler callback. SeekUpdation posts this runnable again every second while
     * mediaPlayer is non-null.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            try {
                SeekUpdation();
            } catch (Exception e) {
                Log.d("Runnable ", "error in Runnable =" + e.toString());
            }
        }
    };


    /**
     * Builds the main screen: it starts the version check, sets up the ads, the marquee and
     * WebViews, and the play button with its chronometer, and wires the messaging, feedback, share
     * and podcast buttons. The inflated layout is stored in mainView so later screens can return
     * to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this has to come
        // before the first setContentView below.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // Runs the store version lookup off the main thread; only onPostExecute, back on the UI
        // thread, may show the update dialog.
        new GetVersionCode().execute();
        // Cached statically for the share text and the update dialog's store link.
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // One MediaController for the whole activity; each video row click attaches it to the
        // VideoView and anchors it there.
        mediac = new MediaController(this);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.show();
        // Activity context (not the application context), which the AlertDialog builders in the
        // podcast code need in order to show dialogs.
        jAppContext = this;


        // Inflated by hand rather than by layout id so the resulting View can be kept in mainView
        // and passed to setContentView again later.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = li.inflate(R.layout.activity_main, null);
        setContentView(mainView);
        MobileAds.initialize(this, "\n" +
                "ca-app-pub-0000000000000000~0000000000");
        // A banner is loaded into the layout's AdView, and prepareAd starts loading the first
        // interstitial, which the play button and the podcast table show once it is ready.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        prepareAd();

        // Kept separately from jAppContext so the static toast helper has a context even while the
        // activity context changes.
        jcontext = this.getApplicationContext();
        webMedia1 = (WebView) findViewById(R.id.webMedia1);
        webMedia1.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webMedia1.loadData(news1, "text/html", "utf-8");
        webMedia1.setBackgroundColor(Color.TRANSPARENT);
        webMedia1.loadData(news1, "text/html", "utf-8");
        // The marquee view is kept invisible; onEvent reloads its content on status changes but
        // leaves it hidden.
        webMedia1.setVisibility(View.INVISIBLE);

        // Main page WebView with JavaScript, universal file-URL access and autoplay without a user
        // gesture. Its tag "1" means the main page is showing; the About and Contact items set it
        // to "0", and onKeyDown reads it to decide whether Back closes an overlay page or asks to
        // exit.
        WebView myWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        myWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        myWebView.setTag("1");
        state = (TextView) findViewById(R.id.jsloading);
        // Second WebView used only by the About and Contact menu items; it starts hidden.
        WebView activityWebView2 = (WebView) findViewById(R.id.webview2);
        activityWebView2.setVisibility(View.GONE);
        WebSettings webSettings2 = activityWebView2.getSettings();
        webSettings2.setJavaScriptEnabled(true);

        gifImageView = (GifImageView) findViewById(R.id.giflayout);
        gifImageView.setVisibility(View.VISIBLE);

        // playChronometer shows how long the live stream has been playing. changePlayPauseMain
        // resets its base and starts or stops it.
        playChronometer = (Chronometer) findViewById(R.id.playchronometer);
        jplayBtn = (ImageButton) findViewById(R.id.playBtn);
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        // Records milliseconds since the chronometer base on each tick. Because the base is reset
        // on every switch to playing, a tick 65 seconds later stores about 65000.
        playChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                timeElapsed = SystemClock.elapsedRealtime() - playChronometer.getBase();

            }
        });
        // Both branches call playAudio with the same URL. On the first press the service is
        // started and bound; once it is bound, each press sends the toggle broadcast. The label
        // and icon are not changed here but in onEvent, when the service reports its new status.
        jplayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bPlayBtn) {
                    // The interstitial is shown only if it has finished loading; otherwise the
                    // press just starts playback.
                    if(mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();

                    }
                    // Replaces mInterstitialAd with a new instance that starts loading, so a ready
                    // ad is available the next time.
                    prepareAd();
                    bPlayBtn = true;
                    playAudio(StreamURL);
                } else {
                    bPlayBtn = false;
                    playAudio(StreamURL);
                }
            }
        });

        setContentView(mainView);
        // The installed-app check is a package lookup: if it fails, NameNotFoundException shows a
        // toast and the link is not opened. Either way the listener then shows the action bar and
        // the three main panels again.
        ImageButton bjwhatsapp = (ImageButton) findViewById(R.id.jwhatsapp);
        bjwhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://station.example/join"));
                    startActivity(browserIntent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(MainActivity.this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                ActionBar bar = getSupportActionBar();
                bar.setDisplayShowTitleEnabled(false);
                bar.show();
                LinearLayout jvisittowebsite = (LinearLayout) findViewById(R.id.visittowebsite);
                jvisittowebsite.setVisibility(View.VISIBLE);
                LinearLayout joptions = (LinearLayout) findViewById(R.id.options1);
                joptions.setVisibility(View.VISIBLE);
                LinearLayout jplaybackLayout = (LinearLayout) findViewById(R.id.playbackLayout);
                jplaybackLayout.setVisibility(View.VISIBLE);
            }
        });
        ImageButton BFeedbackvoicebtn = (ImageButton) findViewById(R.id.jFeedbackvoicebtn);
        BFeedbackvoicebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenFeedBackvmForm();
            }
        });

        ImageButton BFeedbacktextbtn = (ImageButton) findViewById(R.id.jFeedbacktextbtn);
        BFeedbacktextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenFeedBackForm();
            }
        });
        // Shares the store link built from PACKAGE_NAME as both subject and text through the
        // system chooser.
        ImageButton BShareBtn = (ImageButton) findViewById(R.id.jShare);
        BShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
                intent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share using"));
                ActionBar bar = getSupportActionBar();
                bar.setDisplayShowTitleEnabled(false);
                bar.show();
            }
        });
        // Switches to the podcast chooser layout and hides the action bar. OpenPodcastbothForm
        // must run after setContentView because it looks up the chooser buttons in that layout.
        ImageButton BPodcast = (ImageButton) findViewById(R.id.jPodcastBtn);
        BPodcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareAd();
                jAppContext = MainActivity.this;
                LayoutInflater li2 = (LayoutInflater) jAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                podcastbothView = li2.inflate(R.layout.activity_podcastbothlayout, null);
                setContentView(podcastbothView);
                OpenPodcastbothForm();
                ActionBar bar = getSupportActionBar();
                bar.setDisplayShowTitleEnabled(false);
                bar.hide();


            }
        });
    }


    /**
     * Starts a podcast listing. It stops the live stream if it is playing, shows the podcast
     * waiting layout, resets bstate and the polling flag, starts the FTP listing in the background
     * and begins polling once a second. For example, if the listing takes 2.5 seconds, the checks
     * at 0, 1 and 2 seconds see bstate false and do nothing, and the check at 3 seconds builds the
     * table and ends the loop.
     */
    public void getPodcastTable() {
        // playAudio with a bound service sends the toggle broadcast, so it is called only when the
        // stream is marked playing, to avoid starting it instead.
        if (bPlayBtn) {
            bPlayBtn = false;
            playAudio(StreamURL);
        }
        LayoutInflater li3 = (LayoutInflater) jAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        podcastView = li3.inflate(R.layout.activity_podcast, null);
        setContentView(podcastView);
        // Cleared before the background task starts so that a true value left over from an earlier
        // listing cannot make the poll build a table before the new list has arrived.
        bstate = false;
        bPodSeekRunnable = false;

        new Ftp().execute();
        // Must be assigned before SetPodcastTable, which posts it. It keeps reposting itself every
        // 1000 ms until showPodcastTable sets bPodSeekRunnable.
        podseekrunnable = new Runnable() {
            public void run() {
                if (!bPodSeekRunnable) {
                    showPodcastTable();
                    podseekhandler.postDelayed(this, 1000);
                }
            }
        };
        SetPodcastTable();

    }


    /**
     * Captures the service instance from its LocalBinder when binding completes. playAudio reads
     * player and serviceBound to choose between starting the service and broadcasting.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Until a connection exists it starts the service in the foreground with the stream URL as the
     * "media" extra and binds to it; the BIND_AUTO_CREATE flag ties the binding to the service's
     * creation. Once bound, it only broadcasts Broadcast_PLAY_NEW_AUDIO, and any response arrives
     * later as an EventBus status string.
     */
    private void playAudio(String media) {
        if (!serviceBound || player == null) {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            playerIntent.putExtra("media", media);
            ContextCompat.startForegroundService(this, playerIntent);

            bindService(playerIntent, serviceConnection, BIND_AUTO_CREATE);

        } else {
            //Service is active
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the bound flag, which onRestoreInstanceState reads back. playAudio still takes the
        // start-and-bind path after recreation while player is null, because it checks both
        // conditions.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    /**
     * EventBus throws if the same subscriber is registered twice. onStop does not unregister, so a
     * second onStart would hit that case; the catch keeps the activity running.
     */
    @Override
    public void onStart() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Unbinds and asks the service to stop only when a player was obtained from the binder, then
     * removes this activity from EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            unbindService(serviceConnection);
            player.stopSelf();
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * Receives playback status strings. Each known value sets the status label and calls
     * changePlayPauseMain, which switches the button icon, animation and chronometer. Any string
     * not listed falls to the default branch, which is treated as playing and loads the news2
     * marquee.
     */
    @Subscribe
    public void onEvent(String status) {
        switch (status) {

            case "PlaybackStatus_PLAYING":
                state.setText("Live From Studio");
                changePlayPauseMain(true);
                webMedia1.loadData(news1, "text/html", "utf-8");
                webMedia1.setVisibility(View.INVISIBLE);

                break;

            case "PlaybackStatus_PAUSED":
                state.setText("Paused...");
                changePlayPauseMain(false);
                webMedia1.setVisibility(View.INVISIBLE);
                break;

            case "PlaybackStatus_LOADING":
                state.setText("Reconnecting..");
                changePlayPauseMain(false);
                webMedia1.setVisibility(View.INVISIBLE);
                break;

            case "PlaybackStatus_ERROR":
                state.setText("Error..");
                changePlayPauseMain(false);
                webMedia1.setVisibility(View.INVISIBLE);
                break;

            case "PlaybackStatus_STOPPED":

                state.setText("Stopped..");
                changePlayPauseMain(false);
                webMedia1.loadData(news1, "text/html", "utf-8");
                webMedia1.setVisibility(View.INVISIBLE);
                break;

            // The idle status also shows a toast but, unlike the other branches, leaves the
            // marquee untouched.
            case "PlaybackStatus_IDLE":
                Toast.makeText(MainActivity.this, "Check your internet connections", Toast.LENGTH_SHORT).show();
                state.setText("No Internet Connection");
                changePlayPauseMain(false);
                break;
            default:
                state.setText("After Hour Showcase");
                changePlayPauseMain(true);
                webMedia1.loadData(news2, "text/html", "utf-8");
                webMedia1.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Applies the playing or stopped look and keeps bPlayBtn in step with it. Playing shows the
     * stop icon and the animated image, restarts the chronometer from zero and reposts mRunnable
     * 10 seconds later, replacing any pending post. Stopped shows the play icon and the second
     * image, clears timeElapsed and stops and hides the chronometer.
     */
    public void changePlayPauseMain(Boolean toPlay) {
        if (toPlay) {
            jplayBtn.setImageResource(R.drawable.stop);
            gifImageView.setImageResource(R.drawable.gi);

            playChronometer.setBase(SystemClock.elapsedRealtime());
            playChronometer.start();
            playChronometer.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 10000);
            bPlayBtn = true;
        } else {
            jplayBtn.setImageResource(R.drawable.play);
            gifImageView.setImageResource(R.drawable.gif2);
            timeElapsed = 0;

            playChronometer.stop();
            playChronometer.setVisibility(View.INVISIBLE);
            bPlayBtn = false;

        }
    }


    /**
     * Colours every menu title white. An item still titled with the "00:00:00" placeholder is
     * replaced by the current time, for example "02:05 PM" at 14:05, and a handler starts
     * refreshing it every 30 seconds. Once replaced, the title no longer matches, so later calls
     * do not start a second refresh loop.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            String title = mi.getTitle().toString();
            if (title.equals("00:00:00")) {
                // The refresher writes to menu1.getItem(1), so the clock item is expected at index
                // 1. menu1 is assigned at the end of this loop, before the first run 10 ms later.
                final Handler someHandler = new Handler(getMainLooper());
                someHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Date currentTime = new Date();

                        MenuItem menuItemTime = menu1.getItem(1);
                        SimpleDateFormat formatter1 = new SimpleDateFormat("hh:mm a");
                        String dateString1 = formatter1.format(currentTime);
                        Spannable spannablePlayer = new SpannableString(dateString1);
                        spannablePlayer.setSpan(new ForegroundColorSpan(Color.WHITE),
                                0, spannablePlayer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        menuItemTime.setTitle(spannablePlayer);
                        someHandler.postDelayed(this, 30000);
                    }
                }, 10);

                Date currentTime = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                String dateString = formatter.format(currentTime);
                title = dateString;
            }
            // Every title, including the clock, gets a white foreground span covering its whole
            // length.
            Spannable spannableMenu = new SpannableString(title);
            spannableMenu.setSpan(new ForegroundColorSpan(Color.WHITE),
                    0, spannableMenu.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(spannableMenu);
            menu1 = menu;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }


    public static String PACKAGE_NAME;

    /**
     * Creates a new InterstitialAd on each call and starts loading it. Callers check isLoaded
     * before show, so an ad is shown only when the latest instance has finished loading. The close
     * listener has an empty body.
     */
    public void prepareAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                          }
                                      }
        );
    }


    /**
     * Each menu id is tested with its own if, and all of them fall through to the superclass call
     * at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // About and Contact display a page in webview2 over the main screen. If webview2 is not
        // found, a different layout is showing, so mainView is restored first. The page is blanked
        // before the real load, the error client retries once, and the main WebView's tag is set
        // to "0" so the Back key closes this page.
        if (id == R.id.About_us) {
            WebView activityWebView2 = (WebView) findViewById(R.id.webview2);
            if (activityWebView2 == null) {
                setContentView(mainView);
                activityWebView2 = (WebView) findViewById(R.id.webview2);
            }

            WebView activityWebView1 = (WebView) findViewById(R.id.webview);
            activityWebView1.setVisibility(View.GONE);
            activityWebView2.loadUrl("about:blank");

            activityWebView2.setVisibility(View.VISIBLE);
            activityWebView2.setWebViewClient(new WebViewClient() {
                // Reloads the failing URL once; bReloadUrl is set back to true just before each
                // menu-triggered load, so every opening gets exactly one retry.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (bReloadUrl) {
                        view.loadUrl(failingUrl);
                        bReloadUrl = false;
                    }
                }
            });
            bReloadUrl = true;
            activityWebView2.loadUrl("http://station.example/about");
            activityWebView1.setTag("0");
            ActionBar bar = getSupportActionBar();
            bar.setDisplayShowTitleEnabled(false);
            bar.hide();


            LinearLayout jjoptions = (LinearLayout) findViewById(R.id.options1);
            jjoptions.setVisibility(View.GONE);
            LinearLayout jplayBackLayouts = (LinearLayout) findViewById(R.id.playbackLayout);
            jplayBackLayouts.setVisibility(View.GONE);

            LinearLayout jvisittowebsite = (LinearLayout) findViewById(R.id.visittowebsite);
            jvisittowebsite.setVisibility(View.GONE);
        }
        // The view intent is limited with setPackage to the video app's package.
        if (id == R.id.youtube) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://video.example/station"));
            intent.setPackage("com.google.android.youtube");
            startActivity(intent);
        }
        if (id == R.id.jtwitterBtn) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://social.example/station")));
        }

        // A package lookup decides the link: if the app is found, an app deep link wrapping the
        // page URL is used; if the lookup throws, the plain web URL is opened instead.
        if (id == R.id.fb_share_button) {
            Intent intent;
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + "http://social.example/station"));
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://social.example/station"));
            }
            startActivity(intent);
        }

        // Tries the photo app's package first; if no activity handles that,
        // ActivityNotFoundException falls back to an unrestricted view intent for the same URL.
        if (id == R.id.jgooglePlusBtn) {
            Uri uri = Uri.parse("http://photos.example/station/");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            likeIng.setPackage("com.instagram.android");

            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://photos.example/station/")));
            }
        }

        if (id == R.id.Feedbackboth) {
            OpenFeedBackbothForm();
        }

        if (id == R.id.Feedbackvm) {
            OpenFeedBackvmForm();
        }

        if (id == R.id.Contact) {
            WebView activityWebView2 = (WebView) findViewById(R.id.webview2);
            if (activityWebView2 == null) {
                setContentView(mainView);
                activityWebView2 = (WebView) findViewById(R.id.webview2);

            }

            WebView activityWebView1 = (WebView) findViewById(R.id.webview);
            activityWebView1.setVisibility(View.GONE);
            activityWebView2.loadUrl("about:blank");

            activityWebView2.setVisibility(View.VISIBLE);

            activityWebView2.setWebViewClient(new WebViewClient() {
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (bReloadUrl) {
                        view.loadUrl(failingUrl);
                        bReloadUrl = false;
                    }
                }
            });
            bReloadUrl = true;
            activityWebView2.loadUrl("https://station.example/contact-us/");
            activityWebView1.setTag("0");
            ActionBar bar = getSupportActionBar();
            bar.setDisplayShowTitleEnabled(false);
            bar.hide();

            LinearLayout jjoptions = (LinearLayout) findViewById(R.id.options1);
            jjoptions.setVisibility(View.GONE);
            LinearLayout jplayBackLayouts = (LinearLayout) findViewById(R.id.playbackLayout);
            jplayBackLayouts.setVisibility(View.GONE);


        }


        if (id == R.id.Feedback) {
            OpenFeedBackForm();

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks once right away and then posts the polling runnable. Both are skipped when
     * bPodSeekRunnable is already true.
     */
    public void SetPodcastTable() {
        if (!bPodSeekRunnable) {
            showPodcastTable();
            podseekhandler.postDelayed(podseekrunnable, 1000);
        }
    }

    /**
     * Runs on the Ftp background thread through getTrackInfo. Both lists are cleared and refilled,
     * and bstate is set only afterwards, which is what the UI poll waits for. For example,
     * ["show1.mp3", "clip.mp4", "talk.m4a"] gives the video list ["clip.mp4"] and the returned
     * audio list ["show1.mp3", "talk.m4a"]. An empty input still sets bstate, so the poll ends
     * with the "No files" dialog.
     */
    public static List<String> completePodcastList(ArrayList arrayList) {
        listItemsnew.clear();
        listItemsVideonew.clear();
        for (int i = 0; i < arrayList.size(); i++) {
            String sName = (String) arrayList.get(i);
            if (sName.contains(".mp4")) {
                listItemsVideonew.add(sName);
            } else {
                listItemsnew.add(sName);
            }
        }
        bstate = true;
        return listItemsnew;
    }


    /**
     * Called by the poll and does nothing until bstate is true. For audio it shows either the "No
     * files" dialog or a table with one PLAY/STOP button per file, plus a shared pause button,
     * seek bar, time labels and buffering spinner. For video it hands off to setVideoPodcastTable.
     * Every outcome stops the poll.
     */
    public void showPodcastTable() {
        if (bstate) {
            if (bAudioPodcast) {
                // The OK button returns to the main screen. The poll is stopped right away so the
                // dialog is not shown again a second later.
                if (listItemsnew.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(jAppContext);
                    builder.setTitle("Information");
                    builder.setMessage("No files are in podcast");
                    builder.setIcon(R.drawable.logo);
                    builder.setNeutralButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ActionBar bar = getSupportActionBar();
                                    bar.setDisplayShowTitleEnabled(false);
                                    bar.show();
                                    setContentView(mainView);
                                }
                            });
                    AlertDialog ad = builder.create();
                    ad.show();
                    podseekhandler.removeCallbacks(podseekrunnable);
                    bPodSeekRunnable = true;

                } else {
                    // A fresh table layout is inflated each time; the song name bar stays hidden
                    // until a track starts.
                    LayoutInflater li3 = (LayoutInflater) jAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    podcasttableView = li3.inflate(R.layout.activity_podcasttable, null);
                    setContentView(podcasttableView);
                    LinearLayout songnametbl = (LinearLayout) findViewById(R.id.songnamelayout);
                    songnametbl.setVisibility(View.GONE);
                    iProgessCount = 0;
                    iPrevProgessValue = 0;
                    // One spinner dialog shared by every row of this table and by the tick
                    // runnable. It is only configured here; a PLAY press or detected buffering
                    // shows it.
                    final ProgressDialog jProgressDialog = new ProgressDialog(MainActivity.this);
                    jProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    jProgressDialog.setTitle("Please wait");
                    jProgressDialog.setMessage("Loading.......");
                    jProgressDialog.dismiss();


                    TableLayout jtlayout = (TableLayout) findViewById(R.id.podcasttablelayout);

                    // Tick runnable posted on myHandler, which was created on the main thread, so
                    // it runs on the UI thread even when posted from a worker. It reposts itself
                    // every 100 ms only while the player exists and is playing, so a pause or
                    // release ends the loop; the pause button reposts it on resume.
                    Runnable UpdatePodSongTimemain = new Runnable() {
                        public void run() {
                            if (mjMedialPlayerInstace != null) {
                                if (mjMedialPlayerInstace.isPlaying()) {
                                    int iCurrentProgessValue = mjMedialPlayerInstace.getCurrentPosition();
                                    if (iPrevProgessValue != iCurrentProgessValue) {
                                        // Buffering check: once the position moves again after the
                                        // spinner was shown (count 11), the spinner is dismissed;
                                        // any movement resets the count to 0.
                                        if (iProgessCount == 11) {
                                            jProgressDialog.dismiss();
                                        }
                                        iProgessCount = 0;

                                    } else {
                                        if (iProgessCount == 10) {
                                            jProgressDialog.show();
                                            iProgessCount = 11;
                                        } else {
                                            if (iProgessCount != 11) {
                                                iProgessCount = iProgessCount + 1;
                                            }
                                        }
                                    }
                                    iPrevProgessValue = iCurrentProgessValue;

                                    int icurrentTime = iCurrentProgessValue;
                                    int iduration = mjMedialPlayerInstace.getDuration();

                                    // updating progress bar
                                    SeekBar jReport = (SeekBar) findViewById(R.id.podReportProgress);
                                    // The seek bar works in whole seconds, with its max set to
                                    // duration / 1000 when playback starts, so a position of 95400
                                    // ms shows as progress 95.
                                    jReport.setProgress(icurrentTime / 1000);


                                    TextView mySongStartTime = (TextView) findViewById(R.id.startTime);
                                    // Positions of an hour or more show hours, minutes and
                                    // seconds. For example, 3725000 ms gives 1 hour, 62 − 60 = 2
                                    // minutes and 3725 − 3720 = 5 seconds, shown as "01 : 02 :
                                    // 05". Under an hour, 95000 ms shows as "01 : 35".
                                    if (TimeUnit.MILLISECONDS.toHours(icurrentTime) > 0) {
                                        mySongStartTime.setText(String.format("%02d : %02d : %02d ",
                                                TimeUnit.MILLISECONDS.toHours(icurrentTime),
                                                TimeUnit.MILLISECONDS.toMinutes(icurrentTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(icurrentTime)),
                                                TimeUnit.MILLISECONDS.toSeconds(icurrentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(icurrentTime))));

                                    } else {
                                        mySongStartTime.setText(String.format("%02d : %02d ",
                                                TimeUnit.MILLISECONDS.toMinutes(icurrentTime),
                                                TimeUnit.MILLISECONDS.toSeconds(icurrentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(icurrentTime))));
                                    }

                                    TextView mySongEndTime = (TextView) findViewById(R.id.endTime);
                                    if (TimeUnit.MILLISECONDS.toHours(iduration) > 0) {
                                        mySongEndTime.setText(String.format("%02d : %02d : %02d ",
                                                TimeUnit.MILLISECONDS.toHours(iduration),
                                                TimeUnit.MILLISECONDS.toMinutes(iduration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(iduration)),
                                                TimeUnit.MILLISECONDS.toSeconds(iduration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(iduration))));
                                    } else {
                                        mySongEndTime.setText(String.format("%02d : %02d ",
                                                TimeUnit.MILLISECONDS.toMinutes(iduration),
                                                TimeUnit.MILLISECONDS.toSeconds(iduration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(iduration))));
                                    }


                                    myHandler.postDelayed(this, 100);
                                }
                            }

                        }
                    };

                    // Pauses or resumes whichever track player is current. Resuming must post the
                    // tick runnable again because it stopped reposting while paused. The button
                    // stays hidden until a row starts playing.
                    final ImageButton pauseBtnpod = (ImageButton) findViewById(R.id.pauseBtnPodcast);
                    pauseBtnpod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mjMedialPlayerInstace != null) {
                                if (mjMedialPlayerInstace.isPlaying()) {
                                    mjMedialPlayerInstace.pause();
                                    pauseBtnpod.setImageResource(R.drawable.play);
                                } else {
                                    mjMedialPlayerInstace.start();
                                    myHandler.postDelayed(UpdatePodSongTimemain, 100);
                                    pauseBtnpod.setImageResource(R.drawable.stop);
                                }
                            }
                        }
                    });
                    pauseBtnpod.setVisibility(View.GONE);

                    // Each row's id is its list index and its tag is the full file name; the click
                    // handler reads both back from the clicked button's parent row.
                    for (int i = 0; i < listItemsnew.size(); i++) {

                        TableRow tr = new TableRow(this);
                        TableRow.LayoutParams tableRowParams =
                                new TableRow.LayoutParams
                                        (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 3.0f);
                        tr.setLayoutParams(tableRowParams);
                        tr.setPadding(0, 1, 0, 0);
                        tr.setOrientation(LinearLayout.HORIZONTAL);
                        tr.setBackgroundResource(R.drawable.row1);
                        tr.setWeightSum(3);

                        TextView jtextName = new TextView(this);
                        TableRow.LayoutParams textViewParams =
                                new TableRow.LayoutParams
                                        (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 2.0f);
                        jtextName.setLayoutParams(textViewParams);

                        String sName = listItemsnew.get(i).toString();

                        tr.setId(i);
                        tr.setTag(sName);

                        // Display name: a name ending in 'x' loses that one character, and any
                        // other loses its last four characters, so "Morning Show.mp3" shows as
                        // "Morning Show". Names that do not end in 'x' need at least four
                        // characters for the substring call.
                        if (sName != null && sName.length() > 0 && sName.charAt(sName.length() - 1) == 'x') {

                            sName = sName.substring(0, sName.length() - 1);
                        } else {
                            sName = sName.substring(0, sName.length() - 4);
                        }
                        jtextName.setText(sName);
                        jtextName.setTextSize(13);
                        jtextName.setTextColor(Color.parseColor("#ffffff"));
                        jtextName.setPadding(15, 0, 0, 1);

                        tr.addView(jtextName);
                        // Rows alternate backgrounds by index parity, overriding the row1
                        // background set above.
                        if (i % 2 == 0) {

                            tr.setBackgroundResource(R.drawable.row3);

                        } else {

                            tr.setBackgroundResource(R.drawable.row1);
                        }
                        Button btn = new Button(this);
                        TableRow.LayoutParams buttonParams =
                                new TableRow.LayoutParams
                                        (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                        btn.setLayoutParams(buttonParams);
                        btn.setBackgroundResource(R.drawable.buttonim2);
                        btn.setText("PLAY");
                        btn.setTextSize(10);
                        btn.setTextColor(Color.parseColor("#ffffff"));


                        tr.addView(btn);
                        jtlayout.addView(tr);

                        // Any current track player is first stopped, released and its display
                        // reset, so at most one track plays at a time. The handler then walks
                        // every row: other rows go back to PLAY, and the clicked row either starts
                        // loading its file (PLAY) or clears the worker reference and hides the
                        // name bar (STOP).
                        btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                if (mjMedialPlayerInstace != null) {
                                    if (mjMedialPlayerInstace.isPlaying()) {
                                        mjMedialPlayerInstace.stop();
                                    }

                                    mjMedialPlayerInstace.release();
                                    mjMedialPlayerInstace = null;
                                    SeekBar jReport = (SeekBar) findViewById(R.id.podReportProgress);
                                    jReport.setProgress(0);
                                    TextView mySongStartTime = (TextView) findViewById(R.id.startTime);
                                    TextView mySongEndTime = (TextView) findViewById(R.id.endTime);

                                    mySongStartTime.setText("00:00");
                                    mySongEndTime.setText("00:00");
                                    TextView jpodSongName = (TextView) findViewById(R.id.jpodsong);
                                    jpodSongName.setText("");

                                }

                                TableRow tr = (TableRow) v.getParent();
                                final int iValue = tr.getId();
                                final String jSelectedSong = tr.getTag().toString();

                                final Button jBtn = (Button) v;
                                String jButtonName = jBtn.getText().toString();

                                TableLayout jtlayout = (TableLayout) findViewById(R.id.podcasttablelayout);
                                final SeekBar jReportFileProgressBar = (SeekBar) findViewById(R.id.podReportProgress);


                                // Relies on the table's children being in the same order as
                                // listItemsnew, since the rows were added in that order; child 1
                                // of each row is its button.
                                for (int i = 0; i < listItemsnew.size(); i++) {

                                    TableRow row = (TableRow) jtlayout.getChildAt(i);

                                    Button btn = (Button) row.getChildAt(1);
                                    if (i != iValue) {

                                        btn.setText("PLAY");

                                    } else {
                                        if (jButtonName.equals("PLAY")) {

                                            pauseBtnpod.setVisibility(View.VISIBLE);
                                            pauseBtnpod.setImageResource(R.drawable.stop);
                                            jProgressDialog.show();
                                            btn.setText("STOP");


                                            TextView jpodSongName = (TextView) findViewById(R.id.jpodsong);
                                            String jName = jSelectedSong;

                                            if (jName != null && jName.length() > 0 && jName.charAt(jName.length() - 1) == 'x') {
                                                jName = jName.substring(0, jName.length() - 1);
                                            } else {
                                                jName = jName.substring(0, jName.length() - 4);

                                            }


                                            jpodSongName.setText(jName);

                                            String goodWebText = "<html><FONT color='Yellow' FACE='Times New Roman' size = '2'><marquee behavior='scroll' direction='left' scrollamount=5> " + TextUtils.htmlEncode(jName)
                                                    + "</marquee></FONT></html>";
                                            WebView webMedia = (WebView) findViewById(R.id.webMediapod);

                                            webMedia.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                            webMedia.loadData(goodWebText, "text/html", "utf-8");
                                            webMedia.setBackgroundColor(Color.TRANSPARENT);
                                            webMedia.loadData(goodWebText, "text/html", "utf-8");
                                            webMedia.setVisibility(View.VISIBLE);


                                            LinearLayout songnametbl = (LinearLayout) findViewById(R.id.songnamelayout);
                                            songnametbl.setVisibility(View.VISIBLE);
                                            // The worker does the blocking setDataSource and
                                            // prepare off the UI thread. Whitespace in the file
                                            // name is replaced with "%20", so "Morning Show.mp3"
                                            // is requested as ".../Morning%20Show.mp3".
                                            runnable = new Runnable() {
                                                public void run() {
                                                    final Runnable jWorker = this;

                                                    String SongPodcastURL = "https://media.example/podcast/archives/"
                                                            + jSelectedSong.replaceAll("\\s", "%20");

                                                    final MediaPlayer jPodPlayer = new MediaPlayer();
                                                    jPodPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mp) {
                                                            Intent intent = new Intent();
                                                            intent.setAction("seekComplete");
                                                        }
                                                    });

                                                    // On track end, the shared instance is released and
                                                    // the row button, seek bar, time labels and marquee
                                                    // are reset, and the name bar is hidden.
                                                    jPodPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                        @Override
                                                        public void onCompletion(MediaPlayer mp) {
                                                            if (mjMedialPlayerInstace != null) {
                                                                if (mjMedialPlayerInstace.isPlaying()) {
                                                                    mjMedialPlayerInstace.stop();
                                                                }

                                                                mjMedialPlayerInstace.release();
                                                                mjMedialPlayerInstace = null;
                                                                SeekBar jReport = (SeekBar) findViewById(R.id.podReportProgress);
                                                                TextView mySongStartTime = (TextView) findViewById(R.id.startTime);
                                                                TextView mySongEndTime = (TextView) findViewById(R.id.endTime);

                                                                jReport.setProgress(0);
                                                                mySongStartTime.setText("00:00");
                                                                mySongEndTime.setText("00:00");
                                                                jBtn.setText("PLAY");
                                                                TextView jpodSongName = (TextView) findViewById(R.id.jpodsong);

                                                                jpodSongName.setText("");
                                                                WebView webMedia = (WebView) findViewById(R.id.webMediapod);
                                                                String goodWebText = "<html><FONT color='#ffffff' FACE='Times New Roman' size = '2'><marquee behavior='scroll' direction='left' scrollamount=5> "
                                                                        + "" + "</marquee></FONT></html>";
                                                                webMedia.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                                                webMedia.loadData(goodWebText, "text/html", "utf-8");
                                                                webMedia.setBackgroundColor(Color.TRANSPARENT);
                                                                webMedia.loadData(goodWebText, "text/html", "utf-8");

                                                                webMedia.setVisibility(View.GONE);
                                                                LinearLayout songnametbl = (LinearLayout) findViewById(R.id.songnamelayout);
                                                                songnametbl.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });


                                                    try {
                                                        jPodPlayer.setDataSource(SongPodcastURL);
                                                        jPodPlayer.prepare();
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                // The runnable field always holds the newest worker.
                                                                // If the user pressed STOP (which sets it to null)
                                                                // or started another row while this one was
                                                                // preparing, this player is released instead of
                                                                // started.
                                                                if (runnable != jWorker) {
                                                                    jPodPlayer.release();
                                                                    return;
                                                                }
                                                                mjMedialPlayerInstace = jPodPlayer;
                                                                mjMedialPlayerInstace.start();
                                                                // Seek bar max in seconds to match the tick
                                                                // runnable's setProgress; for example, a 1800000 ms
                                                                // track gets max 1800.
                                                                jReportFileProgressBar.setMax(mjMedialPlayerInstace.getDuration() / 1000);
                                                            }
                                                        });
                                                    } catch (IOException e) {
                                                        // A failed prepare releases only the local player;
                                                        // mjMedialPlayerInstace is not assigned, so the tick
                                                        // runnable finds nothing playing and stops.
                                                        jPodPlayer.release();
                                                        e.printStackTrace();
                                                    }


                                                    // The spinner is dismissed after the prepare attempt
                                                    // whether it succeeded or not.
                                                    jProgressDialog.dismiss();
                                                    jReportFileProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                        @Override
                                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                            // Only user drags seek, converting seconds back to
                                                            // milliseconds: progress 95 seeks to 95000 ms.
                                                            // Progress set by the tick runnable has fromUser
                                                            // false and is ignored.
                                                            if (mjMedialPlayerInstace != null && fromUser) {
                                                                mjMedialPlayerInstace.seekTo(progress * 1000);
                                                            }
                                                        }

                                                        @Override
                                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                                        }

                                                        @Override
                                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                                        }
                                                    });

                                                    // Starts the tick loop; if the UI-thread assignment
                                                    // above has not happened yet, the first tick sees a
                                                    // null player and ends without reposting.
                                                    myHandler.postDelayed(UpdatePodSongTimemain, 100);


                                                }
                                            };

                                            Thread currentThread = new Thread(runnable);
                                            currentThread.start();
                                        } else {
                                            runnable = null;
                                            pauseBtnpod.setVisibility(View.GONE);
                                            btn.setText("PLAY");

                                            LinearLayout songnametbl = (LinearLayout) findViewById(R.id.songnamelayout);
                                            WebView webMedia = (WebView) findViewById(R.id.webMediapod);
                                            webMedia.setVisibility(View.GONE);
                                            songnametbl.setVisibility(View.GONE);

                                        }

                                    }
                                }
                            }
                        });

                    }// i loop
                    // The table is built, so the poll is stopped and a ready interstitial is
                    // shown.
                    podseekhandler.removeCallbacks(podseekrunnable);
                    bPodSeekRunnable = true;
                    if(mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();

                    }

                }


            } else {
                setVideoPodcastTable();
                if(mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();

                }

            }

        } //  bstate

    }//  showPodcastTable

    /**
     * Video counterpart of the audio table. With no ".mp4" names it shows the same "No files"
     * dialog and stops polling; otherwise it builds one PLAY/STOP row per file and plays the
     * selected one in the layout's VideoView with the shared MediaController.
     */
    public void setVideoPodcastTable() {
        if (listItemsVideonew.size() == 0) {
            // Uses the framework AlertDialog builder with jAppContext, which is the activity, as
            // dialog themes require.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(jAppContext);
            builder.setTitle("Information");
            builder.setMessage("No files are in podcast");
            builder.setIcon(R.drawable.logo);
            builder.setNeutralButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActionBar bar = getSupportActionBar();
                            bar.setDisplayShowTitleEnabled(false);
                            bar.show();
                            setContentView(mainView);
                        }
                    });
            android.app.AlertDialog ad = builder.create();
            ad.show();
            podseekhandler.removeCallbacks(podseekrunnable);
            bPodSeekRunnable = true;
        } else {
            LayoutInflater li3 = (LayoutInflater) jAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            videoPodcastView = li3.inflate(R.layout.activity_videopodtable, null);
            setContentView(videoPodcastView);

            final ProgressDialog jProgressDialog = new ProgressDialog(MainActivity.this);
            jProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            jProgressDialog.setTitle("Please wait");
            jProgressDialog.setMessage("Loading.......");
            jProgressDialog.dismiss();


            TableLayout jtlayout = (TableLayout) findViewById(R.id.videopodtablelayout);


            for (int i = 0; i < listItemsVideonew.size(); i++) {
                TableRow tr = new TableRow(this);
                TableRow.LayoutParams tableRowParams =
                        new TableRow.LayoutParams
                                (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 3.0f);
                tr.setLayoutParams(tableRowParams);
                tr.setPadding(0, 1, 0, 0);
                tr.setOrientation(LinearLayout.HORIZONTAL);
                tr.setBackgroundResource(R.drawable.row1);
                tr.setWeightSum(3);

                TextView jtextName = new TextView(this);
                TableRow.LayoutParams textViewParams =
                        new TableRow.LayoutParams
                                (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 2.0f);
                jtextName.setLayoutParams(textViewParams);

                String sName = listItemsVideonew.get(i).toString();

                tr.setId(i);
                tr.setTag(sName);

                // Same display-name trimming rule as the audio rows: a trailing 'x' drops one
                // character, otherwise four.
                if (sName != null && sName.length() > 0 && sName.charAt(sName.length() - 1) == 'x') {

                    sName = sName.substring(0, sName.length() - 1);


                } else {
                    sName = sName.substring(0, sName.length() - 4);

                }
                jtextName.setText(sName);
                jtextName.setTextSize(13);
                jtextName.setTextColor(Color.parseColor("#ffffff"));
                jtextName.setPadding(15, 0, 0, 1);
                tr.addView(jtextName);
                if (i % 2 == 0) {

                    tr.setBackgroundResource(R.drawable.row3);

                } else {

                    tr.setBackgroundResource(R.drawable.row1);
                }
                Button btn = new Button(this);
                TableRow.LayoutParams buttonParams =
                        new TableRow.LayoutParams
                                (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                btn.setLayoutParams(buttonParams);
                btn.setBackgroundResource(R.drawable.buttonim2);
                btn.setText("PLAY");
                btn.setTextSize(10);
                btn.setTextColor(Color.parseColor("#ffffff"));
                tr.addView(btn);
                jtlayout.addView(tr);
                btn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        TableRow tr = (TableRow) v.getParent();
                        final int iValue = tr.getId();
                        final String jSelectedSong = tr.getTag().toString();
                        Button jBtn = (Button) v;
                        String jButtonName = jBtn.getText().toString();
                        TableLayout jtlayout = (TableLayout) findViewById(R.id.videopodtablelayout);
                        // Looked up again on every click and stored in the static fields, so they
                        // always belong to the video layout currently shown.
                        videoView = (VideoView) findViewById(R.id.videoView);
                        videoviewlayout = (LinearLayout) findViewById(R.id.videoviewlayout);
                        videofileslayout = (LinearLayout) findViewById(R.id.videofileslayout);

                        // Every other row is reset to PLAY; only the clicked row's button toggles
                        // between PLAY and STOP.
                        for (int i = 0; i < listItemsVideonew.size(); i++) {
                            TableRow rowi = (TableRow) jtlayout.getChildAt(i);
                            Button btni = (Button) rowi.getChildAt(1);
                            String jName = jSelectedSong;
                            if (i != iValue) {
                                btni.setText("PLAY");
                            } else {
                                if (jButtonName.equals("PLAY")) {
                                    btni.setText("STOP");
                                    String jVideoName = null;
                                    if (jName != null && jName.length() > 0 && jName.charAt(jName.length() - 1) == 'x') {
                                        jVideoName = jName.substring(0, jName.length() - 1);

                                    } else {
                                        jVideoName = jName.substring(0, jName.length() - 4);

                                    }

                                    // Non-cancelable dialog shown until the VideoView reports
                                    // prepared or an error. onError returns false, so VideoView
                                    // still applies its own default error handling after the
                                    // dialog closes.
                                    final ProgressDialog bar = new ProgressDialog(MainActivity.this);
                                    bar.setTitle("Connecting server");
                                    bar.setMessage("Please Wait... ");
                                    bar.setCancelable(false);
                                    bar.show();
                                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            bar.dismiss();
                                        }
                                    });
                                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            bar.dismiss();
                                            return false;
                                        }
                                    });

                                    // The request URL uses the full file name including its
                                    // extension, with whitespace encoded as "%20".
                                    String SongFinalURL = "https://media.example/podcast/archives/"
                                            + jName.replaceAll("\\s", "%20");

                                    Uri uri = Uri.parse(SongFinalURL);
                                    videoView.setVideoURI(uri);
                                    videoView.setMediaController(mediac);
                                    mediac.setAnchorView(videoView);
                                    videoView.requestFocus();
                                    videoView.start();


                                    runnable = new Runnable() {
                                        public void run() {
                                        }
                                    };

                                    Thread currentThread = new Thread(runnable);
                                    currentThread.start();
                                } else {

                                    btni.setText("PLAY");
                                    // STOP ends playback in the shared VideoView.
                                    videoView.stopPlayback();
                                }

                            }
                        }

                    }
                });
            }// i loop

            podseekhandler.removeCallbacks(podseekrunnable);
            bPodSeekRunnable = true;


        }

    }


    /**
     * Shows the voice feedback screen: record (stopped by hand or automatically at two minutes),
     * preview with a seek bar, then upload. The button locals shadow the fields of the same names,
     * and every listener here captures the locals from this inflation.
     */
    private void OpenFeedBackvmForm() {
        ActionBar bar2 = getSupportActionBar();
        bar2.setDisplayShowTitleEnabled(false);
        bar2.hide();
        jAppContext = this;
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        feedbackvmView = li.inflate(R.layout.activity_feedbackvm, null);
        setContentView(feedbackvmView);

        ImageButton buttonStart = (ImageButton) findViewById(R.id.button);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        textView = (TextView) findViewById(R.id.textView);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        ImageButton buttonPlayLastRecordAudio = (ImageButton) findViewById(R.id.button3);
        final ImageButton buttonSend = (ImageButton) findViewById(R.id.button5);
        final Chronometer myChronometer = (Chronometer) findViewById(R.id.chronometer);
        ImageButton buttonhome = (ImageButton) findViewById(R.id.buttonhome);

        // Preview and send stay disabled until a recording has been stopped.
        buttonPlayLastRecordAudio.setEnabled(false);
        buttonSend.setEnabled(false);
        random = new Random();

        // Only acts if a preview player from an earlier visit still exists, in which case it
        // resumes the one-second updates against the new views.
        SeekUpdation();

        textView.setText("");

        buttonhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBar bar = getSupportActionBar();
                bar.setDisplayShowTitleEnabled(false);
                bar.show();
                setContentView(mainView);

            }
        });

        // When idle and permitted, it records to a fixed path, toggles the live stream off if it
        // is marked playing, and starts the recorder; if prepare or start throws, the button and
        // chronometer are reverted. A second press stops and releases the recorder and enables
        // preview and send.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!bbuttonStart) {

                    // Without both permissions the press only requests them, so the user must
                    // press again after granting.
                    if (checkPermission()) {

                        // A fixed file name, so each new recording overwrites the previous one,
                        // and preview and upload always use this same path.
                        AudioSavePathInDevice =
                                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                        "RadioRimjhimListenerFeedback.mp3";

                        MediaRecorderReady();
                        // isplayingsong records whether the live stream was marked playing before
                        // recording took it over.
                        if (bPlayBtn) {
                            isplayingsong = true;
                            playAudio(StreamURL);
                            bPlayBtn = false;
                        } else {
                            isplayingsong = false;
                        }
                        try {
                            buttonStart.setImageResource(R.drawable.st);
                            myChronometer.start();
                            bbuttonStart = true;
                            mediaRecorder.prepare();
                            mediaRecorder.start();
                            textView.setText("");
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            buttonStart.setImageResource(R.drawable.recor);
                            myChronometer.stop();
                            bbuttonStart = false;
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            buttonStart.setImageResource(R.drawable.recor);
                            myChronometer.stop();
                            bbuttonStart = false;
                            return;
                        }

                        // The base is reset after the recorder started so the display counts from
                        // 00:00; the auto-stop listener below relies on that.
                        myChronometer.setBase(SystemClock.elapsedRealtime());
                        bbuttonStart = true;
                        buttonSend.setImageResource(R.drawable.up3);
                        bbuttonsend = false;

                        Toast.makeText(MainActivity.this, "Recording....", Toast.LENGTH_LONG).show();
                        textView.setText("");
                    } else {

                        requestPermission();
                        textView.setText("");
                    }


                    textView.setText("");
                } else {
                    buttonStart.setImageResource(R.drawable.recor);
                    bbuttonStart = false;
                    myChronometer.stop();

                    // After stop and release, a new recorder is created and configured with the
                    // same output path. MediaRecorderReady releases it and builds a fresh one at
                    // the next start.
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setOutputFile(AudioSavePathInDevice);
                    bbuttonStart = false;
                    buttonPlayLastRecordAudio.setEnabled(true);
                    buttonStart.setEnabled(true);
                    buttonSend.setEnabled(true);
                    bbuttonStart = false;
                    buttonSend.setImageResource(R.drawable.up3);
                    bbuttonsend = false;

                    Toast.makeText(MainActivity.this, "Recording Completed", Toast.LENGTH_LONG).show();
                    textView.setText("");
                }
            }
        });

        // Stops recording automatically when the display reads "02:00", which is two minutes after
        // the base reset at start, and leaves the screen in the same state as a manual stop.
        myChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                if (myChronometer.getText().toString().equals("02:00")) {
                    myChronometer.stop();

                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setOutputFile(AudioSavePathInDevice);
                    bbuttonStart = false;
                    buttonPlayLastRecordAudio.setEnabled(true);
                    buttonStart.setEnabled(true);
                    buttonSend.setEnabled(true);
                    bbuttonStart = false;


                    Toast.makeText(MainActivity.this, "Recording Completed", Toast.LENGTH_LONG).show();
                    buttonStart.setImageResource(R.drawable.recor);
                    buttonPlayLastRecordAudio.setEnabled(true);
                    buttonStart.setEnabled(true);
                    buttonSend.setEnabled(true);

                    buttonSend.setImageResource(R.drawable.up3);
                    bbuttonsend = false;
                    Toast.makeText(MainActivity.this, "Recording Completed", Toast.LENGTH_LONG).show();
                    textView.setText("");

                }
            }
        });

        // The first press (re)creates a player for the recorded file, prepares it, starts it and
        // begins the one-second seek updates; here the seek bar works in milliseconds. The second
        // press stops and releases it, then prepares a new player without starting it, so the
        // labels show position 00:00 against the full length. For example, an 83000 ms file shows
        // "01 : 23".
        buttonPlayLastRecordAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!bbuttonplay) {
                    buttonPlayLastRecordAudio.setImageResource(R.drawable.st);
                    SeekUpdation();
                    bbuttonplay = true;

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();

                    try {
                        mediaPlayer.setDataSource(AudioSavePathInDevice);
                        mediaPlayer.prepare();
                        mSeekBar.setMax(mediaPlayer.getDuration());
                        mSeekBar.setProgress(mediaPlayer.getCurrentPosition());

                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        bbuttonplay = false;
                        buttonPlayLastRecordAudio.setImageResource(R.drawable.recorplay);
                        return;
                    }
                    mSeekBar.setMax(mediaPlayer.getDuration());
                    mSeekBar.setProgress(mediaPlayer.getCurrentPosition());

                    buttonStart.setEnabled(true);

                    mediaPlayer.start();

                    finalTime = mediaPlayer.getDuration();
                    startTime = mediaPlayer.getCurrentPosition();

                    mSeekBar.setMax((int) finalTime);
                    mSeekBar.setProgress((int) startTime);
                    myHandler.postDelayed(UpdateSongTime, 100);


                    buttonSend.setImageResource(R.drawable.up3);
                    bbuttonsend = false;

                    Toast.makeText(MainActivity.this, "Recording Preview", Toast.LENGTH_LONG).show();
                    textView.setText("");
                } else {

                    buttonPlayLastRecordAudio.setImageResource(R.drawable.recorplay);
                    bbuttonplay = false;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }

                        mediaPlayer.release();
                        mediaPlayer = null;
                        mSeekBar.setProgress(0);

                        mediaPlayer = new MediaPlayer();

                        try {
                            mediaPlayer.setDataSource(AudioSavePathInDevice);
                            mediaPlayer.prepare();
                            mSeekBar.setMax(mediaPlayer.getDuration());
                            mSeekBar.setProgress(mediaPlayer.getCurrentPosition());

                        } catch (IOException e) {
                            e.printStackTrace();
                            buttonPlayLastRecordAudio.setImageResource(R.drawable.recorplay);
                            mediaPlayer.release();
                            mediaPlayer = null;
                            return;
                        }
                        mSeekBar.setMax(mediaPlayer.getDuration());
                        mSeekBar.setProgress(mediaPlayer.getCurrentPosition());

                        buttonStart.setEnabled(true);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }

                        finalTime = mediaPlayer.getDuration();
                        startTime = mediaPlayer.getCurrentPosition();

                        mSeekBar.setMax((int) finalTime);
                        mSeekBar.setProgress((int) startTime);
                        myHandler.postDelayed(UpdateSongTime, 100);

                        startTime = mediaPlayer.getCurrentPosition();
                        tv1.setText(String.format("%02d : %02d ",
                                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                                TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

                        mSeekBar.setProgress((int) startTime);
                        tv2.setText(String.format("%02d : %02d ",
                                TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                                TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));

                        tv3.setText(String.format("/",
                                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                                TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));


                    }
                    buttonSend.setImageResource(R.drawable.up3);
                    bbuttonsend = false;
                    Toast.makeText(MainActivity.this, "Recording Preview stop", Toast.LENGTH_LONG).show();
                    textView.setText("");
                }
            }
        });

        // The first press starts FtpTask to upload the recorded file; the result later appears in
        // textView through completeUpload. The second press only resets the icon and flag and does
        // not stop an upload in progress.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!bbuttonsend) {
                    buttonSend.setImageResource(R.drawable.up1);
                    bbuttonsend = true;
                    new FtpTask().execute();
                    buttonStart.setEnabled(true);
                    buttonPlayLastRecordAudio.setEnabled(true);
                    Toast.makeText(MainActivity.this, "Uploading...", Toast.LENGTH_LONG).show();
                } else {
                    buttonSend.setImageResource(R.drawable.up3);
                    bbuttonsend = false;
                    textView.setText("");
                }
            }
        });


        // While the user drags, playback is paused; on release the player seeks to the bar's
        // value, in milliseconds here, and resumes.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    mediaPlayer.start();
                }
            }
        });


    }

    /**
     * Runs getTrackInfo on a background thread; completePodcastList then sets bstate, which the UI
     * poll reads.
     */
    private class Ftp extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {
            getTrackInfo();

            return null;
        }
    }

    /**
     * Uploads the file at AudioSavePathInDevice, so it must be started only after a recording has
     * set that path.
     */
    class FtpTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            File feedbackFile = new File(AudioSavePathInDevice);
            uploadFile(feedbackFile);
            return null;
        }

    }

    /**
     * Connects, logs in, switches to binary mode and uploads the file. Success is reported by
     * MyTransferListener.completed as completeUpload(1). Any exception along the way posts
     * completeUpload(2) to the UI thread and then tries to disconnect, ignoring a second failure.
     */
    private void uploadFile(File f) {
        FTPClient client = new FTPClient();
        try {
            // Sends NOOP commands every 30 seconds on the control connection while a transfer
            // runs, so an idle control channel is less likely to be dropped during a long upload.
            client.setAutoNoopTimeout(30 * 1000);
            client.connect(FTP_HOST, 21);
            client.login(FTP_USER, FTP_PASS);
            client.setType(FTPClient.TYPE_BINARY);
            client.changeDirectory("//");
            client.upload(f, new MyTransferListener());
            client.setPassive(true);
            client.noop();
            client.disconnect(true);

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    completeUpload(2);
                }
            });
            try {
                client.disconnect(true);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Lists the names in the podcast archive directory. If connecting, logging in or listing
     * fails, names keeps whatever was added before the failure (usually nothing) and
     * completePodcastList still runs, so the UI poll always ends instead of waiting forever.
     */
    private void getTrackInfo() {
        ArrayList names = new ArrayList();
        FTPClient client = new FTPClient();
        try {
            client.connect(FTP_HOST, 21);
            client.login(FTP_USER, FTP_PASS);
            client.changeDirectory("/podcast/archives");
            Collections.addAll(names, client.listNames());
            client.disconnect(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        completePodcastList(names);
    }


    /**
     * Updates the preview seek bar and the tv1/tv2 labels and schedules itself again one second
     * later through UpdateSongTime while the preview player exists. The repost happens before the
     * end check, so after the player is released at the end, the next tick finds null and the loop
     * stops. For example, a position of 65000 ms shows in tv1 as "01 : 05".
     */
    private void SeekUpdation() {
        if (mediaPlayer != null) {
            mediaPlayer.getCurrentPosition();
            mediaPlayer.getDuration();
            mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            myHandler.postDelayed(UpdateSongTime, 1000);


            startTime = mediaPlayer.getCurrentPosition();
            tv1.setText(String.format("%02d : %02d ",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

            mSeekBar.setProgress((int) startTime);
            tv2.setText(String.format("%02d : %02d ",
                    TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));


            tv3.setText(String.format("/",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));

            // End of preview: when the position reaches finalTime, set when playback started, the
            // player is released and the labels, bar and play icon are reset.
            if (startTime == finalTime) {
                ImageButton buttonPlayLastRecordAudio = (ImageButton) findViewById(R.id.button3);

                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                tv1.setText("00:00");
                tv1.setText("00:00");
                tv3.setText("/");
                mSeekBar.setProgress(0);
                buttonPlayLastRecordAudio.setImageResource(R.drawable.recorplay);

            }
        }
    }


    /**
     * Releases any earlier recorder and configures a new one. MediaRecorder requires the audio
     * source before the output format and the encoder after it, so these calls must keep this
     * order; the bit rate, sample rate and output file follow.
     */
    public void MediaRecorderReady() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setAudioEncodingBitRate(16);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setOutputFile(AudioSavePathInDevice);
    }


    /**
     * Builds a string of the given length from characters picked uniformly from
     * RandomAudioFileName; for example, length 3 might give "KAD", and length 0 gives "". random
     * must already be set, which OpenFeedBackvmForm does.
     */
    public String CreateRandomAudioFileName(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        int i = 0;
        while (i < length) {
            stringBuilder.append(RandomAudioFileName.
                    charAt(random.nextInt(RandomAudioFileName.length())));

            i++;
        }
        return stringBuilder.toString();
    }

    /**
     * Asks for both permissions together in this order, so the results arrive with storage at
     * index 0 and microphone at index 1.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(MainActivity.this, new
                String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);

    }

    /**
     * Only shows a toast; recording is not started here, so the user presses record again after
     * granting. "Granted" appears only when both results are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;
                    if (StoragePermission && RecordPermission) {
                        Toast.makeText(MainActivity.this, "Permission Granted",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }

    }

    /**
     * True only when both the storage and microphone permissions are held; the record button
     * checks this before creating the recorder.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets up the combined feedback choice inside the main layout: it hides the panels and both
     * WebViews, points the vf and tf buttons at the voice form and vofee at the text form, and
     * makes buttonhome3 restore the main page and mark the main WebView with tag "1". If the main
     * WebView is not found, mainView is put back first.
     */
    private void OpenFeedBackbothForm() {

        LinearLayout jjoptions = (LinearLayout) findViewById(R.id.options1);
        jjoptions.setVisibility(View.GONE);
        LinearLayout jplayBackLayouts = (LinearLayout) findViewById(R.id.playbackLayout);
        jplayBackLayouts.setVisibility(View.GONE);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        if (myWebView == null) {
            setContentView(mainView);
            myWebView = (WebView) findViewById(R.id.webview);
        }
        final WebView activityWebView2 = (WebView) findViewById(R.id.webview2);
        activityWebView2.setVisibility(View.GONE);

        myWebView.setTag("0");
        myWebView.setVisibility(View.GONE);

        ImageButton buttonvm = (ImageButton) findViewById(R.id.vf);
        ImageButton buttonFt = (ImageButton) findViewById(R.id.vofee);

        ImageButton buttontf = (ImageButton) findViewById(R.id.tf);
        buttontf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenFeedBackvmForm();


            }
        });

        buttonvm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenFeedBackvmForm();
            }
        });

        buttonFt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenFeedBackForm();
            }
        });
        final WebView finalMyWebView = myWebView;
        ImageButton buttonhome3 = (ImageButton) findViewById(R.id.buttonhome3);
        buttonhome3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView activityWebView2 = (WebView) findViewById(R.id.webview2);
                activityWebView2.setVisibility(View.GONE);
                activityWebView2.loadUrl("about:blank");
                ActionBar bar2 = getSupportActionBar();
                bar2.setDisplayShowTitleEnabled(false);
                bar2.show();
                finalMyWebView.setVisibility(View.VISIBLE);
                finalMyWebView.setTag("1");
                LinearLayout jjoptions2 = (LinearLayout) findViewById(R.id.options1);
                jjoptions2.setVisibility(View.VISIBLE);
                LinearLayout jplayBackLayouts2 = (LinearLayout) findViewById(R.id.playbackLayout);
                jplayBackLayouts2.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Wires the podcast chooser: each button sets bAudioPodcast before calling getPodcastTable,
     * which reads it through showPodcastTable. The home button restores mainView and shows the
     * action bar.
     */
    private void OpenPodcastbothForm() {
        ImageButton jbtnAudioPodcast = (ImageButton) findViewById(R.id.jAudioPodcast);
        ImageButton jbtnVideoPodcast = (ImageButton) findViewById(R.id.jVideoPodcast);

        jbtnAudioPodcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bAudioPodcast = true;
                getPodcastTable();
            }
        });

        jbtnVideoPodcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bAudioPodcast = false;
                getPodcastTable();
            }
        });

        ImageButton buttonhome3 = (ImageButton) findViewById(R.id.buttonhome3);
        buttonhome3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentView(mainView);
                ActionBar bar2 = getSupportActionBar();
                bar2.setDisplayShowTitleEnabled(false);
                bar2.show();


            }
        });


    }

    /**
     * Shows the text feedback screen. Send opens a mailto URI with a fixed subject, the comment
     * text URI-encoded as the body, and the recipient; for example, "Great show!" becomes
     * "Great%20show!". The home button restores the main screen.
     */
    private void OpenFeedBackForm() {
        ActionBar bar2 = getSupportActionBar();
        bar2.setDisplayShowTitleEnabled(false);
        bar2.hide();
        jAppContext = this;
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        feedbackView = li.inflate(R.layout.activity_feedbacklayout, null);
        setContentView(feedbackView);

        TextView txtView = (TextView) findViewById(R.id.contactDetail);
        // The second call replaces the first, so the contact text ends up with link handling,
        // which also scrolls.
        txtView.setMovementMethod(new ScrollingMovementMethod());
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
        Button sendBtn = (Button) findViewById(R.id.buttonSend);
        final EditText etComments = (EditText) findViewById(R.id.editTextMessage);
        ImageButton buttonhome1 = (ImageButton) findViewById(R.id.buttonhome1);
        buttonhome1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBar bar = getSupportActionBar();
                bar.setDisplayShowTitleEnabled(false);
                bar.show();
                setContentView(mainView);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comments = etComments.getText().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("mailto:?subject="
                        + "FeedBack From Cloudbreak FM" + "&body=" + Uri.encode(comments)
                        + "&to=" + "feedback@station.example");

                intent.setData(data);
                startActivity(intent);

                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, comments);

                intent.setType("message/rfc822");


            }

        });

    }

    /**
     * Uses the static application context so it can be called without an activity instance.
     */
    public static void toast(String string) {

        Toast toast = Toast.makeText(jcontext, string, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Result 1 (reported by the transfer listener) shows thanks and 2 (reported by an exception in
     * uploadFile) asks the user to check the connection; other values change nothing. It must run
     * on the UI thread, which both callers ensure through runOnUiThread.
     */
    public static void completeUpload(int result) {

        if (result == 1) {
            textView.setText("     Thank you for your feedback!");

        } else if (result == 2) {

            textView.setText("     Please Check Your Connection!");
        }

    }


    /**
     * Fetches the app's store page in the background, takes the own text of the eighth element
     * matching the selector, and compares it with the installed versionName on the UI thread.
     */
    class GetVersionCode extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;

            try {
                // Any failure, such as a network error or fewer than eight matches making get(7)
                // throw, ends up returning null, which onPostExecute treats as no update.
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText();

                return newVersion;

            } catch (Exception e) {
                return newVersion;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);


            // Stays empty if the package lookup fails, which then fails the pattern check below
            // and suppresses the dialog.
            String currentVersion = "";


            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // Both versions must be digits with at most one dotted part before being parsed as
            // floats: online "1.3" against installed "1.2" gives 1.2 < 1.3 and shows the dialog,
            // while "2.0.1" fails the pattern and is skipped.
            if (onlineVersion != null && !onlineVersion.isEmpty()
                    && onlineVersion.matches("\\d+(\\.\\d+)?") && currentVersion.matches("\\d+(\\.\\d+)?")) {

                if (Float.valueOf(currentVersion) < Float.valueOf(onlineVersion)) {

                    new AlertDialog.Builder(MainActivity.this)
                            .setIcon(R.drawable.al)
                            .setTitle("New version available")
                            .setMessage("Please, update app to new version to continue reposting.")
                            .setPositiveButton("UPDATE",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton("NO, THANKS", null).show();

                }
            }
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);

        }

    }

    /**
     * Handles Back in three ways. If the main WebView is not in the current layout, another screen
     * is showing, so both preview and podcast players are released and the main screen is
     * restored. If the main WebView's tag is "0", the overlay page is closed. Otherwise an exit
     * confirmation is shown. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView myWebView = (WebView) findViewById(R.id.webview);
            if (myWebView == null) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    mediaPlayer.release();
                    mediaPlayer = null;

                }
                if (mjMedialPlayerInstace != null) {
                    if (mjMedialPlayerInstace.isPlaying()) {
                        mjMedialPlayerInstace.stop();
                    }
                    mjMedialPlayerInstace.release();
                    mjMedialPlayerInstace = null;
                }
                setContentView(mainView);
                WebView activityWebView2 = (WebView) findViewById(R.id.webview2);
                activityWebView2.setVisibility(View.GONE);
                ActionBar bar2 = getSupportActionBar();
                bar2.setDisplayShowTitleEnabled(false);
                bar2.show();
                myWebView = (WebView) findViewById(R.id.webview);
                myWebView.setTag("1");
                LinearLayout jjoptions2 = (LinearLayout) findViewById(R.id.options1);
                jjoptions2.setVisibility(View.VISIBLE);
                LinearLayout jplayBackLayouts2 = (LinearLayout) findViewById(R.id.playbackLayout);
                jplayBackLayouts2.setVisibility(View.VISIBLE);
                LinearLayout jvisittowebsite = (LinearLayout) findViewById(R.id.visittowebsite);
                jvisittowebsite.setVisibility(View.VISIBLE);
                return false;
            }

            // The tag is compared by reference, which matches only because every setTag call here
            // passes the literal "0" or "1" and Java interns string literals; a tag built at run
            // time would never match.
            if (myWebView.getTag() == "0") {
                WebView activityWebView2 = (WebView) findViewById(R.id.webview2);
                activityWebView2.setVisibility(View.GONE);
                activityWebView2.loadUrl("about:blank");
                ActionBar bar2 = getSupportActionBar();
                bar2.setDisplayShowTitleEnabled(false);
                bar2.show();
                LinearLayout jvisittowebsite = (LinearLayout) findViewById(R.id.visittowebsite);
                jvisittowebsite.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.VISIBLE);
                myWebView.setTag("1");
                LinearLayout jjoptions2 = (LinearLayout) findViewById(R.id.options1);
                jjoptions2.setVisibility(View.VISIBLE);
                LinearLayout jplayBackLayouts2 = (LinearLayout) findViewById(R.id.playbackLayout);
                jplayBackLayouts2.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_name);
                builder.setIcon(R.drawable.logo);
                builder.setMessage("Do you want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Yes sends the user to the home screen, finishes the activity and
                                // then ends the whole process with System.exit.
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);

                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Only completed does anything: it reports success through completeUpload(1) on the UI thread.
     * Failures are handled by the exception path in uploadFile instead of failed or aborted.
     */
    private class MyTransferListener implements FTPDataTransferListener {
        public void started() {

        }

        public void transferred(int length) {
        }

        public void completed() {
            runOnUiThread(new Runnable() {
                public void run() {
                    completeUpload(1);
                }
            });
        }

        public void aborted() {

        }

        public void failed() {

        }
    }


}
