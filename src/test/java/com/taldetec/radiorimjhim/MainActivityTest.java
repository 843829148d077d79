/*
 * Robolectric tests of MainActivity's screens, menu, outside links and dialogs that need no
 * server. Each test sets up the activity. The helpers click a view, pick a menu item or send a
 * back key, and then idle the main looper so posted work runs before the asserts. opened() reads
 * the next started activity as "package data", or just the data when no package is set. Installing
 * packages or registering resolve infos with the shadow package manager changes which intent the
 * activity starts, and the link tests check each case.
 */
package com.taldetec.radiorimjhim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The link both the update dialog and the share action must open or carry.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.taldetec.radiorimjhim";
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getPackage() == null ? intent.getDataString() : intent.getPackage() + " " + intent.getDataString();
    }

    /**
     * A bare PackageInfo is enough for the package manager to report the app as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The main screen means the action bar shows and the options, playback and website sections
     * are all visible.
     */
    private void assertMainScreen() {
        assertTrue(activity.getSupportActionBar().isShowing());
        for (int id : new int[]{R.id.options1, R.id.playbackLayout, R.id.visittowebsite}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    // each button lies wholly within the screen's width
    static void assertWithinScreenWidth(Activity activity, int... ids) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        for (int id : ids) {
            View button = activity.findViewById(id);
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            // The failure message reads like "name at 10+100 of 720". The check needs a
            // non-negative left edge, a positive width, and a right edge no further than the
            // screen width.
            assertTrue(activity.getResources().getResourceEntryName(id) + " at " + at[0] + "+" + button.getWidth()
                    + " of " + width, at[0] >= 0 && button.getWidth() > 0 && at[0] + button.getWidth() <= width);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void opensOnItsMainScreen() {
        assertMainScreen();
        // The options menu lives on the Toolbar that carries appcompat's action_bar id.
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.About_us));
        // The second menu item shows the current time, formatted like "09:05 PM".
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date()), menu.getItem(1).getTitle().toString());
        for (int id : new int[]{R.id.jsloading, R.id.playBtn, R.id.jwhatsapp, R.id.jFeedbackvoicebtn,
                R.id.jFeedbacktextbtn, R.id.jShare, R.id.jPodcastBtn, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertWithinScreenWidth(activity, R.id.jFeedbackvoicebtn, R.id.jFeedbacktextbtn, R.id.jPodcastBtn);
    }

    @Test
    public void offersTheUpdateOnlyWhenTheStoreHasANewerVersion() {
        // onPostExecute is called directly with the version string the store would give; null and
        // these three versions must show no dialog.
        activity.new GetVersionCode().onPostExecute("1.0");
        activity.new GetVersionCode().onPostExecute(null);
        activity.new GetVersionCode().onPostExecute("1.0.1");
        assertNull(ShadowDialog.getLatestDialog());

        activity.new GetVersionCode().onPostExecute("1.1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version available",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button must open the store page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE_PAGE, opened());
    }

    @Test
    public void joinsTheWhatsappGroupOnlyWithWhatsappInstalled() {
        // Without the messaging app installed, a toast shows and no activity starts.
        click(R.id.jwhatsapp);
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        install("com.whatsapp");
        click(R.id.jwhatsapp);
        assertEquals("https://station.example/join", opened());
    }

    @Test
    public void sharesTheStoreLink() {
        click(R.id.jShare);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, whose text is the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendsTextFeedbackByMail() {
        menu(R.id.Feedback);
        assertFalse(activity.getSupportActionBar().isShowing());
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("Great show & music");
        // the code reuses the intent after starting it: only an app that takes this exact mailto can be started
        shadowOf(app).checkActivities(true);
        // The body is percent-encoded, spaces as %20 and & as %26, while the subject stays as
        // written; any other form would not resolve and nothing would start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mailto:?subject=FeedBack From Cloudbreak FM&body=Great%20show%20%26%20music&to=feedback@station.example")),
                new ResolveInfo());
        click(R.id.buttonSend);
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // Returning home and tapping the text-feedback button must reopen the form.
        click(R.id.buttonhome1);
        assertMainScreen();
        click(R.id.jFeedbacktextbtn);
        assertNotNull(activity.findViewById(R.id.editTextMessage));
    }

    @Test
    public void answersThePermissionRequest() {
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        String[] permissions = {"WRITE_EXTERNAL_STORAGE", "RECORD_AUDIO"};
        // The toast depends on the grant results: two granted gives Granted, one denied of two
        // gives Denied.
        activity.onRequestPermissionsResult(MainActivity.RequestPermissionCode, permissions, new int[]{granted, granted});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(MainActivity.RequestPermissionCode, permissions, new int[]{granted, denied});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuShowsTheStationPages() {
        menu(R.id.About_us);
        WebView page = activity.findViewById(R.id.webview2);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The About page loads into webview2 and hides playback and the website section until back
        // is pressed.
        assertEquals("http://station.example/about", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.playbackLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.visittowebsite).getVisibility());
        back();
        assertMainScreen();

        menu(R.id.Contact);
        assertEquals("https://station.example/contact-us/", shadowOf(page).getLastLoadedUrl());
        // Contact also hides the options section.
        assertEquals(View.GONE, activity.findViewById(R.id.options1).getVisibility());
    }

    @Test
    public void menuOpensTheStationLinks() {
        menu(R.id.youtube);
        // The video link is sent to the video app's package.
        assertEquals("com.google.android.youtube https://video.example/station", opened());
        menu(R.id.jtwitterBtn);
        assertEquals("http://social.example/station", opened());
        menu(R.id.fb_share_button);
        assertEquals("https://social.example/station", opened());
        install("com.facebook.katana");
        menu(R.id.fb_share_button);
        assertEquals("fb://facewebmodal/f?href=http://social.example/station", opened());

        String instagram = "http://photos.example/station/";
        // With checkActivities on, starting an intent that nothing resolves fails. So the photo
        // link opens as a plain URL first, and opens with the package set once that intent
        // resolves.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(instagram)), new ResolveInfo());
        menu(R.id.jgooglePlusBtn);
        assertEquals(instagram, opened());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(instagram)).setPackage("com.instagram.android"),
                new ResolveInfo());
        menu(R.id.jgooglePlusBtn);
        assertEquals("com.instagram.android " + instagram, opened());
    }

    @Test
    public void feedbackMenuOffersEachForm() {
        // The combined feedback screen offers vf and tf, both of which open the voice form, vofee,
        // which opens the text form, and buttonhome3, which returns home.
        menu(R.id.Feedbackboth);
        assertEquals(View.GONE, activity.findViewById(R.id.playbackLayout).getVisibility());
        click(R.id.vf);
        assertNotNull(activity.findViewById(R.id.button));
        click(R.id.buttonhome);
        menu(R.id.Feedbackboth);
        click(R.id.vofee);
        assertNotNull(activity.findViewById(R.id.editTextMessage));
        click(R.id.buttonhome1);
        menu(R.id.Feedbackboth);
        click(R.id.tf);
        assertNotNull(activity.findViewById(R.id.button));
        click(R.id.buttonhome);
        menu(R.id.Feedbackboth);
        click(R.id.buttonhome3);
        assertMainScreen();

        // This menu item goes straight to the voice form with its upload button.
        menu(R.id.Feedbackvm);
        assertNotNull(activity.findViewById(R.id.button5));
    }

    @Test
    public void backKeyReturnsToTheMainScreenAndAsksBeforeLeaving() {
        click(R.id.jFeedbackvoicebtn);
        back();
        assertMainScreen();
        click(R.id.jPodcastBtn);
        back();
        assertMainScreen();

        // Back on the main screen asks to exit, and the negative button must dismiss the dialog
        // without finishing.
        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
