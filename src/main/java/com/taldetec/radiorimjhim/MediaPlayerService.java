/*
 * Streams an audio URL with MediaPlayer as a started, bound foreground service and reports each
 * state change as a string on the default EventBus. onStartCommand shows a low-importance
 * notification, stores the "media" extra and starts preparing. A receiver registered in onCreate
 * toggles playback on the play-new-audio broadcast: it stops when a player exists and otherwise
 * replays the stored URL. The mediaPlayer field is the shared state. It is set when preparing
 * starts and cleared by stop and by error. A normal start posts LOADING and then PLAYING.
 */
package com.taldetec.radiorimjhim;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String CHANNEL_ID = "playback";
    private final IBinder iBinder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private String mediaFile;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Toggles on whether a player object exists, not on whether it is playing, so a player still
     * preparing counts as playing and the broadcast stops it.
     */
    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null) {
                stopMedia();
            } else {
                playMedia();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(MainActivity.Broadcast_PLAY_NEW_AUDIO);
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists only from API 33,
        // so older devices use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playNewAudio, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playNewAudio, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.app_name)).build());
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .build());
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it, so the intent here comes from a real start.
        mediaFile = intent.getStringExtra("media");
        playMedia();
        return START_NOT_STICKY;
    }

    private void playMedia() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Without a connected network no player is created, so mediaPlayer stays null and the next
        // broadcast tries to play again.
        if (network == null || !network.isConnected()) {
            EventBus.getDefault().post("PlaybackStatus_IDLE");
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(mediaFile);
            // prepareAsync returns at once; playback begins later in onPrepared, so LOADING is
            // posted before PLAYING.
            mediaPlayer.prepareAsync();
            EventBus.getDefault().post("PlaybackStatus_LOADING");
        } catch (IOException e) {
            // Routes a bad data source through the same release, clear and ERROR path as errors
            // reported by the player itself.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void stopMedia() {
        mediaPlayer.release();
        mediaPlayer = null;
        EventBus.getDefault().post("PlaybackStatus_STOPPED");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        EventBus.getDefault().post("PlaybackStatus_PLAYING");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.release();
        mediaPlayer = null;
        EventBus.getDefault().post("PlaybackStatus_ERROR");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases a player that is still held, whether it is playing or preparing, before the
        // service goes away.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        unregisterReceiver(playNewAudio);
    }
}
