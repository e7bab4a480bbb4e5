/*
 * Drives the signed-in app through its profile screens against the stub server that
 * AppDriver.backend starts once for the class, with AppDriver.endProcess run after every test.
 * Each test signs in a user and opens a screen through NavigationHelper or a click. It waits with
 * AppDriver.settle, then reads widgets, adapter rows or AppDriver.describe text, and checks what
 * the server stored through the shared services. The helpers myProfile, row and find reach the
 * profile screen and locate views in a tree by exact text or by type.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.profile_section.FollowActivity;
import com.fendavex.music.activities.profile_section.ProfileActivity;
import com.fendavex.music.common.NavigationHelper;
import com.music.shared.model.profile.UserPrivateInfo;
import com.music.shared.model.service.queue.PlayHistoryType;
import com.music.shared.model.service.queue.PlaylistItemType;
import com.music.shared.services.ProfileService;
import com.music.shared.services.QueueService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** Profile, follow and share jobs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Kept from AppDriver.backend so tests can build URLs from its base address and read what it
     * recorded, such as the mail listed by data.sentTo.
     */
    private static StubServer server;

    /**
     * Runs once per class, so every test here shares the one server and whatever state earlier
     * tests left on it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        server = AppDriver.backend();
    }

    /**
     * Runs after each test, whether it passed or failed, to end the app process AppDriver drove.
     */
    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void myProfileShowsNameCountsAndRecentLists() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        // the player reports a started track
        new QueueService().reportPlayedItem(1004, PlaylistItemType.Streamable, PlayHistoryType.Start, false);
        // The profile opens only after the play report, so its recent items load with that report
        // already on the server.
        Activity profile = myProfile(home);
        String shown = AppDriver.describe(profile);
        System.out.println(shown);
        assertTrue(shown, shown.contains("anna"));
        // Both counts are compared as the widgets' raw text, so any formatting of the number would
        // break the match.
        assertEquals("2", ((TextView) profile.findViewById(R.id.txtFollowers)).getText().toString());
        assertEquals("2", ((TextView) profile.findViewById(R.id.txtFollowing)).getText().toString());
        ListView recent = profile.findViewById(R.id.relatedItemsList);
        StringBuilder rows = new StringBuilder();
        // Each row is built with getView and a null convertView rather than read from the list's
        // children, so rows not laid out on screen are described and searched too.
        for (int i = 0; i < recent.getAdapter().getCount(); i++)
            rows.append(AppDriver.describe(recent.getAdapter().getView(i, null, recent)));
        assertTrue(rows.toString(), rows.toString().contains("Glass Towers"));
    }

    @Test
    public void editOfNameEmailAndPhotoReachesTheStandIn() throws Exception {
        Activity home = AppDriver.signIn("carla@example.com", "carla123");
        Activity profile = myProfile(home);
        // Clicking the menu item through the shadow calls the activity's options-item handling, as
        // a toolbar tap would.
        shadowOf(profile).clickMenuItem(R.id.action_edit_profile);
        Activity edit = AppDriver.next(20000);
        AppDriver.settle(2000);
        // The edit screen shows the stored profile before anything is changed; its spinner must
        // already read Female.
        assertEquals("Female", String.valueOf(((Spinner) edit.findViewById(R.id.editGender)).getSelectedItem()));

        // a photo from the gallery
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        // The server's album image serves as the gallery file; its bytes go to the cache dir so a
        // file URI can point at them.
        try (InputStream in = new URL(server.getBaseUrl() + "/media/images/album/101.png").openStream()) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        edit.findViewById(R.id.imgUserPhoto).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.choose_photo_btn).performClick();
        AppDriver.settle(300);
        // The choose-photo button starts a pick for a result; the shadow records it instead of
        // opening a gallery, and receiveResult answers it.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers RESULT_OK with the file URI as the picked data, which makes the screen read and
        // upload that image.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppDriver.settle(3000);
        UserPrivateInfo stored = new ProfileService().getPrivateProfile().getResult();
        // Fetching the stored image URL must give back exactly the bytes written, showing the
        // upload reached the server unchanged.
        try (InputStream in = new URL(stored.getImageUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        ((EditText) edit.findViewById(R.id.editFirstName)).setText("Carlotta");
        ((EditText) edit.findViewById(R.id.editEmail)).setText("carlotta@example.com");
        // Saving with a new address brings up the email-verify dialog fragment, whose button
        // confirms the change.
        edit.findViewById(R.id.changeBtn).performClick();
        AppDriver.settle(2000);
        ((DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("email-verify"))
                .getDialog().findViewById(R.id.generic_dialog_btn).performClick();
        AppDriver.settle(2000);
        stored = new ProfileService().getPrivateProfile().getResult();
        assertEquals("Carlotta", stored.getFirstName());
        assertEquals("carlotta@example.com", stored.getEmail());
        // The gender is not touched in the form, so the value it had before the save must survive
        // it.
        assertEquals(1, stored.getGender());
        // Changing the address also makes the server send mail to the new one.
        assertTrue(server.data.sentTo("carlotta@example.com").size() > 0);
    }

    @Test
    public void anotherUsersTopTracksAndFollowersShow() throws Exception {
        // Follows a user's path: own profile, the following list, then bob's profile and his
        // followers.
        Activity profile = myProfile(AppDriver.signIn("anna@example.com", "anna1234"));
        profile.findViewById(R.id.btnFollowingLayout).performClick();
        Activity following = AppDriver.next(20000);
        assertTrue(following instanceof FollowActivity);
        AppDriver.settle(2000);
        // Finds the row whose text is exactly bobm and clicks its clickable container rather than
        // the bare text.
        View bob = row(following.getWindow().getDecorView(), "bobm");
        bob.performClick();
        Activity bobs = AppDriver.next(20000);
        assertTrue(bobs instanceof ProfileActivity);
        AppDriver.settle(3000);
        String shown = AppDriver.describe(bobs);
        System.out.println(shown);
        // bob's top tracks: the ones he is a fan of
        assertTrue(shown, shown.contains("Rain Again") && shown.contains("Static Bloom"));

        // anna reached bob's profile from her own following list, so she is expected among his
        // followers.
        bobs.findViewById(R.id.btnFollowersLayout).performClick();
        Activity followers = AppDriver.next(20000);
        AppDriver.settle(2000);
        assertTrue(AppDriver.describe(followers).contains("anna"));
    }

    @Test
    public void sharedAlbumsTextHoldsItsNameAndLink() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        // a messaging app on the device takes shared text
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Compose";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);

        // Opens the album screen directly with its id and title instead of finding it in the app.
        NavigationHelper.startAlbumActivity(home, 101, "Neon Mornings", false);
        Activity album = AppDriver.next(20000);
        AppDriver.settle(3000);
        album.findViewById(R.id.imgMore).performClick();
        // The more button shows a dialog; its first ListView, found depth-first, holds the context
        // actions.
        ListView menu = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // A row counts as Share when its adapter item's text contains the label or the built row,
        // taken as a TextView, reads it exactly; every matching row is clicked.
        for (int i = 0; i < menu.getCount(); i++)
            if (String.valueOf(menu.getAdapter().getItem(i)).contains(album.getString(R.string.ctxShare))
                    || ((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString().equals(album.getString(R.string.ctxShare)))
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        AppDriver.settle(500);
        // The share is started on the application as a chooser whose EXTRA_INTENT carries the send
        // intent with the text.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text must begin with the localized listening-to-album phrase, a space and the album
        // name in single quotes, and hold an /album/ link.
        assertTrue(text, text.startsWith(album.getString(R.string.listening_to_album) + " 'Neon Mornings'"));
        assertTrue(text, text.contains("/album/"));
    }

    /** My profile, as the drawer's profile item opens it. */
    private static Activity myProfile(Activity home) throws Exception {
        // Returns the started screen only after a 3000 ms settle, so its counts and lists are
        // loaded.
        NavigationHelper.startProfileActivity(home, true, null, false);
        Activity profile = AppDriver.next(20000);
        AppDriver.settle(3000);
        return profile;
    }

    /** The clickable row that shows the text. */
    private static View row(View view, String text) {
        // Depth-first: the first TextView whose whole text equals the given one wins; partial
        // matches are skipped.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            // Climbs to the nearest ancestor with a click listener, stopping below a ListView
            // parent or a non-View parent, so in a list the row's root comes back; if none
            // listens, the last view climbed is returned.
            while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View
                    && !(v.getParent() instanceof ListView))
                v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // Null when no TextView under this view shows the text.
        return null;
    }

    /**
     * Returns the view itself when it is of the type, else the first match among its children in
     * order, searched depth-first, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
