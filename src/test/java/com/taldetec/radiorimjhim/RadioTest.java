/*
 * Robolectric tests of the live-stream play button working through MainActivity and
 * MediaPlayerService together. The setup creates the service and makes binding to it return its
 * binder. It then sets up the activity and registers ten minutes of media info for StreamURL.
 * press() clicks a view. If the click started the service, press() runs onStartCommand with that
 * intent so the stream prepares, then idles the looper. assertPlaying checks the status text, the
 * button drawable and the chronometer together.
 */
package com.taldetec.radiorimjhim;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MediaPlayerService> service;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    @Before
    public void startApp() {
        service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.StreamURL),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Robolectric does not deliver started-service intents by itself, so the command runs
            // here with flags 0 and start id 1.
            service.withIntent(started).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(boolean playing) {
        assertEquals(playing ? "Live From Studio" : "Stopped..", activity.state.getText().toString());
        ImageButton play = activity.findViewById(R.id.playBtn);
        assertEquals(playing ? R.drawable.stop : R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(playing ? View.VISIBLE : View.INVISIBLE, activity.playChronometer.getVisibility());
    }

    @Test
    public void playButtonTogglesTheLiveStream() {
        press(R.id.playBtn);
        assertPlaying(true);
        press(R.id.playBtn);
        assertPlaying(false);
        press(R.id.playBtn);
        assertPlaying(true);
    }

    @Test
    public void playsAfterTheScreenIsRecreated() {
        activity = screen.recreate().get();
        press(R.id.playBtn);
        assertPlaying(true);

        // Recreating the screen while the stream plays leaves the service stopped by itself, and
        // playing must still work afterwards.
        activity = screen.recreate().get();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        press(R.id.playBtn);
        assertPlaying(true);
    }

    @Test
    public void startingAVoiceRecordingStopsTheRadio() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        press(R.id.playBtn);
        press(R.id.jFeedbackvoicebtn);
        // Starting a voice recording while the stream plays must stop it.
        press(R.id.button);
        assertEquals("Stopped..", activity.state.getText().toString());
    }

    @Test
    public void tellsWhyItCannotPlay() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network gives a status and a toast from the activity. The service never
        // creates a player in that case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        press(R.id.playBtn);
        assertEquals("No Internet Connection", activity.state.getText().toString());
        assertEquals("Check your internet connections", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // setDataSource now throws, so the service's catch goes through onError and posts
        // PlaybackStatus_ERROR, which must show as "Error..".
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity.StreamURL), new IOException("no stream"));
        press(R.id.playBtn);
        assertEquals("Error..", activity.state.getText().toString());
    }
}
