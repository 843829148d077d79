/*
 * Robolectric tests that drive MainActivity's podcast lists, podcast playback and voice-feedback
 * upload against an in-process FakeFtpServer on port 21 holding /podcast/archives. The setup
 * starts the server and the activity before each test. The helpers click views and idle the main
 * looper. waitFor polls because the FTP work and player creation run off the main thread. Podcast
 * files are added to the fake filesystem. Matching media info is registered with ShadowMediaPlayer
 * under ARCHIVE plus the name, with spaces encoded as %20, so the activity's players can prepare
 * and play.
 */
package com.taldetec.radiorimjhim;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FtpJobsTest {
    /**
     * Base URL that a row's tag is appended to for playback, e.g. "Morning Show.mp3" plays from
     * ARCHIVE + "Morning%20Show.mp3".
     */
    private static final String ARCHIVE = "https://media.example/podcast/archives/";
    // like a Unix FTP server, and unlike the fake one, read "//" (where the upload goes) as the root
    private final UnixFakeFileSystem files = new UnixFakeFileSystem() {
        @Override
        public String normalize(String path) {
            // Collapses runs of slashes before the fake's own normalizing, e.g.
            // "//RadioRimjhimListenerFeedback.mp3" becomes "/RadioRimjhimListenerFeedback.mp3".
            return super.normalize(path.replaceAll("/+", "/"));
        }
    };
    private final FakeFtpServer server = new FakeFtpServer();
    private MainActivity activity;

    @Before
    public void startServerAndApp() throws InterruptedException {
        files.add(new DirectoryEntry("/podcast/archives"));
        server.setServerControlPort(21);
        // Login succeeds only with exactly this pair, and the account's home is the root.
        server.addUserAccount(new UserAccount("YOUR_FTP_USER", "YOUR_FTP_PASSWORD", "/"));
        server.setFileSystem(files);
        server.start();
        // The server starts on its own thread, so the test must wait until it accepts connections.
        waitFor(server::isStarted);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks the activity posted during setup so each test starts from a settled main
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds. Each round sleeps 50 ms of real time for background threads and then
        // advances the looper by one second so delayed posts run. The final assert fails the test
        // if the condition never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TableRow row(int table, int index) throws InterruptedException {
        // The table only appears once the listing finishes, so every row lookup first waits for
        // it.
        waitFor(() -> activity.findViewById(table) != null);
        return (TableRow) ((TableLayout) activity.findViewById(table)).getChildAt(index);
    }

    private String[] names(int table) throws InterruptedException {
        // Called only to wait for the table; the names are sorted afterwards so the server's
        // listing order does not matter.
        row(table, 0);
        TableLayout rows = activity.findViewById(table);
        String[] names = new String[rows.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) ((TableRow) rows.getChildAt(i)).getChildAt(0)).getText().toString();
        }
        Arrays.sort(names);
        return names;
    }

    private MediaPlayer playRow(int index) throws InterruptedException {
        TableRow row = row(R.id.podcasttablelayout, index);
        // The previous instance is remembered so the wait below only ends for a new player, not
        // one left from an earlier row.
        MediaPlayer before = activity.mjMedialPlayerInstace;
        row.getChildAt(1).performClick();
        waitFor(() -> activity.mjMedialPlayerInstace != before && activity.mjMedialPlayerInstace != null
                && activity.mjMedialPlayerInstace.isPlaying());
        assertEquals("STOP", ((Button) row.getChildAt(1)).getText().toString());
        // The row's tag holds the file name, and the player's data source must be the archive URL
        // with spaces as %20.
        assertEquals(DataSource.toDataSource(ARCHIVE + row.getTag().toString().replace(" ", "%20")),
                shadowOf(activity.mjMedialPlayerInstace).getDataSource());
        return activity.mjMedialPlayerInstace;
    }

    private void openAudioPodcasts(String... names) {
        for (String name : names) {
            files.add(new FileEntry("/podcast/archives/" + name, "audio"));
            // 60000 ms of duration and no preparation delay, so the shadow player prepares at
            // once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ARCHIVE + name.replace(" ", "%20")),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The podcast button opens the choice of lists, then the audio button lists the archive.
        click(R.id.jPodcastBtn);
        click(R.id.jAudioPodcast);
    }

    @Test
    public void listsAndPlaysAudioPodcasts() throws InterruptedException {
        openAudioPodcasts("Morning Show.mp3", "Talk.mp3", "Clip.mp4");
        // Clip.mp4 is left out of the audio list, and the names show without their extension.
        assertArrayEquals(new String[]{"Morning Show", "Talk"}, names(R.id.podcasttablelayout));

        MediaPlayer first = playRow(0);
        String firstName = ((TextView) row(R.id.podcasttablelayout, 0).getChildAt(0)).getText().toString();
        assertEquals(firstName, ((TextView) activity.findViewById(R.id.jpodsong)).getText().toString());
        playRow(1);
        // Playing a second row releases the first player (state END) and sets its button back to
        // PLAY.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("PLAY", ((Button) row(R.id.podcasttablelayout, 0).getChildAt(1)).getText().toString());
    }

    @Test
    public void playsOnlyThePodcastTappedLast() throws InterruptedException {
        CountDownLatch firstHeld = new CountDownLatch(1);
        MediaPlayer[] first = new MediaPlayer[1];
        // Blocks the thread that creates the first player until the latch opens. This lets the
        // second tap finish first, so the first player turns up late. Only the first creation is
        // held because first[0] is then set.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            if (first[0] == null) {
                first[0] = player;
                try {
                    firstHeld.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        openAudioPodcasts("One.mp3", "Two.mp3");
        // Tapped without waiting, so its player is still being created when the second row is
        // played.
        row(R.id.podcasttablelayout, 0).getChildAt(1).performClick();
        waitFor(() -> first[0] != null);
        MediaPlayer second = playRow(1);
        firstHeld.countDown();
        // The late first player must be released rather than taking the place of the second one.
        waitFor(() -> shadowOf(first[0]).getState() == ShadowMediaPlayer.State.END);
        assertSame(second, activity.mjMedialPlayerInstace);
        assertTrue(second.isPlaying());
    }

    @Test
    public void listsAndPlaysVideoPodcasts() throws InterruptedException {
        // An mp3 is present too, but only the mp4 must appear in the video list.
        files.add(new FileEntry("/podcast/archives/Talk.mp3", "audio"));
        files.add(new FileEntry("/podcast/archives/Studio Tour.mp4", "video"));
        click(R.id.jPodcastBtn);
        click(R.id.jVideoPodcast);
        assertArrayEquals(new String[]{"Studio Tour"}, names(R.id.videopodtablelayout));
        row(R.id.videopodtablelayout, 0).getChildAt(1).performClick();
        assertEquals(ARCHIVE + "Studio%20Tour.mp4", shadowOf(MainActivity.videoView).getVideoURIString());
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // A playback error on the video view must dismiss the connecting dialog that opened when
        // the row was tapped.
        shadowOf(MainActivity.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(connecting.isShowing());
    }

    /**
     * Waits for a dialog newer than previous, checks its message, presses its neutral button
     * (button3), and expects the main screen back.
     */
    private void assertNoFilesThenHome(Dialog previous) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No files are in podcast",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.findViewById(android.R.id.button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.findViewById(R.id.playBtn));
    }

    @Test
    public void saysSoWhenThereAreNoPodcasts() throws InterruptedException {
        // while the listing waits its turn, the list is looked for once a second
        CountDownLatch listingHeld = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor so the listing task queued behind it cannot run
        // until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                listingHeld.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        click(R.id.jPodcastBtn);
        click(R.id.jAudioPodcast);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int checks = 0;
        // Walks the main looper's pending messages through their private mMessages and next
        // fields. Exactly one of them must carry podseekrunnable, so after ten seconds the check
        // still has a single pending repost rather than piling up copies.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            checks += m.getCallback() == activity.podseekrunnable ? 1 : 0;
        }
        listingHeld.countDown();
        assertEquals(1, checks);
        // The archive directory is empty, so the audio list ends in the no-files dialog.
        assertNoFilesThenHome(null);

        // With the server gone, the video list must end in the same no-files dialog as an empty
        // archive.
        server.stop();
        Dialog emptyArchive = ShadowDialog.getLatestDialog();
        click(R.id.jPodcastBtn);
        click(R.id.jVideoPodcast);
        assertNoFilesThenHome(emptyArchive);
    }

    private void record() {
        click(R.id.jFeedbackvoicebtn);
        click(R.id.button);
    }

    @Test
    public void uploadsTheVoiceFeedback() throws Exception {
        // Both permissions are granted so recording starts instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        record();
        byte[] recording = {1, 2, 3, 4, 5, 6, 7, 8};
        // Known bytes replace the recording file so the upload can be compared byte for byte.
        try (FileOutputStream out = new FileOutputStream(activity.AudioSavePathInDevice)) {
            out.write(recording);
        }
        click(R.id.button);
        // Registers the recording's path with a 5 s duration so its playback via button3 can
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.AudioSavePathInDevice),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(R.id.button3);
        assertTrue(activity.mediaPlayer.isPlaying());

        click(R.id.button5);
        TextView status = activity.findViewById(R.id.textView);
        waitFor(() -> status.getText().toString().contains("Thank you for your feedback!"));
        // The upload lands at the root of the FTP account.
        FileEntry uploaded = (FileEntry) files.getEntry("/RadioRimjhimListenerFeedback.mp3");
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (InputStream in = uploaded.createInputStream()) {
            in.transferTo(received);
        }
        assertArrayEquals(recording, received.toByteArray());
        CountDownLatch uploadEnded = new CountDownLatch(1);
        // A task queued behind the upload on the serial executor runs only after the upload task
        // ends, and idling then delivers its result; the thanks text must survive it.
        AsyncTask.SERIAL_EXECUTOR.execute(uploadEnded::countDown);
        uploadEnded.await();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.getText().toString().contains("Thank you for your feedback!"));

        server.stop();
        click(R.id.button5);
        click(R.id.button5);
        // Once the server has stopped, sending again must report a connection problem.
        waitFor(() -> status.getText().toString().contains("Please Check Your Connection!"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void recordAsksForThePermissionsFirst() {
        record();
        MainActivityTest.assertWithinScreenWidth(activity, R.id.button, R.id.button3, R.id.button5);
        // Without granted permissions, the record click only asks for both, in this order, and
        // creates no recorder.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(activity.mediaRecorder);
    }
}
