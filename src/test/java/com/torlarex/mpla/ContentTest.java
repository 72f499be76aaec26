/*
 * Drives each content section of the app end to end against the local test server and its JSON
 * data files, checking what the user sees and which screens or intents each tap starts. Every test
 * opens a section through the launch helpers, waits with loaded until the loading view is gone,
 * then reads rows through row. Tests that need other server answers swap a data file with serve
 * and restore the former content in a finally block, because the server's data folder outlives a
 * single test. Started activities are read from Robolectric's record of the next started intent,
 * and each read consumes that record.
 */
package com.torlarex.mpla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.GridView;
import android.widget.VideoView;
import java.io.File;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torlarex.mpla.home.Home;
import com.torlarex.mpla.news.NewsDetails;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;

public class ContentTest extends AppTest {

    /**
     * Scrolling alone does not bind the row; waitFor keeps idling the main looper until layout has
     * created a holder for the position, so the second lookup cannot return null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the gallery and its Videos tab once the Albums tab has loaded. */
    private static Home openVideos() {
        Home home = openSection(Home.MN_GALLERY);
        loaded(home, R.id.recycler_view);
        ((FragmentTabHost) section(home).getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The live dispatcher threads of every Volley request queue. */
    private static long volleyThreads() {
        // Counts threads by class name across the whole JVM, so the figure covers every request
        // queue the app has started and not only one screen's.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    private static Intent chooserTarget(Activity activity) {
        // Sharing goes through a chooser, so the real send intent is the one wrapped in
        // EXTRA_INTENT; reading the next started activity also clears it from the record.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startListsTheNewsAndItsButtonOpensTheDrawer() {
        // Per HomeTest, the first launch only opens the drawer; the second launch is the one that
        // shows the start screen with its news list.
        launch();
        Home home = launch();
        RecyclerView list = loaded(home, R.id.recycler_view);
        // The fixture news file holds three items, so the start list must show all three.
        assertEquals(3, list.getAdapter().getItemCount());
        click(home, R.id.start_btn_menu);
        openDrawer(home);
    }

    @Test
    public void messageShowsTitleAndText() {
        Home home = openSection(com.torlarex.mpla.home.Home.MN_MESSAGE);
        TextView title = loaded(home, R.id.field_title);
        assertEquals("Mensagem aos membros", title.getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.field_message)).getText().length() > 0);
    }

    @Test
    public void newsListsHighlightAndNormalRowsAndOpensDetails() {
        Home home = openSection(Home.MN_NEWS);
        RecyclerView list = loaded(home, R.id.recycler_view);
        // The first row comes back with view type 4 and the following row with 0; only the first
        // kind of row binds a body text, which row 1 therefore lacks.
        assertEquals(4, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(1));
        TextView body = row(list, 0).findViewById(R.id.row_noticia_field_body);
        assertTrue(body.getText().toString().startsWith("A biblioteca"));
        assertNull(row(list, 1).findViewById(R.id.row_noticia_field_body));

        row(list, 1).performClick();
        // The row tap only records an intent; startNext resolves it through the manifest and
        // builds the activity.
        Activity details = startNext(home);
        assertTrue(details instanceof NewsDetails);
        assertEquals("10/03/2026", ((TextView) details.findViewById(R.id.news_details_field_date)).getText().toString());
        assertEquals("Campanha de plantação de árvores mobiliza jovens em Luanda",
                ((TextView) details.findViewById(R.id.news_details_field_title)).getText().toString());
        assertTrue(((NetworkImageView) details.findViewById(R.id.news_details_image)).getImageURL().endsWith("/img/news-2.png"));

        // Opening the same details a second time must not raise the number of Volley dispatcher
        // threads, which would happen if each opening built its own request queue.
        long threads = volleyThreads();
        row(list, 1).performClick();
        startNext(home);
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void sharingANewsItemSendsItsTextAndCachedImage() {
        Home home = openSection(Home.MN_NEWS);
        RecyclerView list = loaded(home, R.id.recycler_view);
        NetworkImageView image = row(list, 0).findViewById(R.id.row_noticia_image);
        // The share sends the image file saved from the loaded picture, so the drawable has to be
        // present before the share button is tapped.
        waitFor(() -> image.getDrawable() != null);
        row(list, 0).findViewById(R.id.row_noticia_btn_share).performClick();
        Intent send = chooserTarget(home);
        assertEquals("Nova biblioteca municipal abre portas no Lubango", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("A biblioteca"));
        // The stream is expected as a file named after the image, news-1.png, at the root of
        // external storage.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "news-1.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        row(list, 2).performClick();
        Activity details = startNext(home);
        // On the details screen the share button is found by its label, and clickText asserts
        // exactly one view carries it.
        clickText(details.getWindow().getDecorView(), R.string.share);
        send = chooserTarget(details);
        assertEquals("Feira agrícola reúne produtores em Malanje", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void emptyNewsShowsNoNews() {
        // Status 0 with an empty data array is a well-formed answer that has no items, unlike the
        // malformed body used for failures.
        String old = serve("get_news.json", "{\"status\":0,\"data\":[]}");
        try {
            Home home = openSection(Home.MN_NEWS);
            TextView error = loaded(home, R.id.field_error);
            assertEquals(home.getString(R.string.no_news), error.getText().toString());
            assertEquals(View.VISIBLE, home.findViewById(R.id.layout_no_results).getVisibility());
        } finally {
            serve("get_news.json", old);
        }
    }

    @Test
    public void failedLoadsShowTheErrorInPlaceOfTheLoadingView() {
        // Both arrays are read by the same index: each data file is broken in turn while the
        // matching section is opened.
        String[] files = {"get_news.json", "get_albuns.json", "get_videos.json", "get_documents.json",
                "get_press_releases.json", "get_links.json", "get_wallpapers.json"};
        // -1 is not a menu id; it marks the Videos tab, which is reached through openVideos
        // instead of the drawer menu.
        int[] sections = {Home.MN_NEWS, Home.MN_GALLERY, -1, Home.MN_DOCUMENTS, Home.MN_PRESS_RELEASES, Home.MN_LINKS,
                Home.MN_WALLPAPERS};
        for (int i = 0; i < files.length; i++) {
            // A lone brace is invalid JSON, so the request succeeds but its answer cannot be
            // parsed.
            String old = serve(files[i], "{");
            try {
                Home home = sections[i] == -1 ? openVideos() : openSection(sections[i]);
                TextView error = loaded(home, R.id.field_error);
                // The file name is the assertion message, so a failure says which service did not
                // show the error.
                assertEquals(files[i], home.getString(R.string.erro_webservices), error.getText().toString());
            } finally {
                serve(files[i], old);
            }
        }
    }

    @Test
    public void galleryAlbumOpensAPagerWithItsSubtitle() {
        Home home = openSection(Home.MN_GALLERY);
        RecyclerView list = loaded(home, R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        AppCompatActivity details = (AppCompatActivity) startNext(home);
        ViewPager pager = details.findViewById(R.id.gallery_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The subtitle counts pages from one, so position 0 of three pages reads 1 de 3 and
        // position 2 reads 3 de 3.
        assertEquals("1 de 3", details.getSupportActionBar().getSubtitle().toString());
        pager.setCurrentItem(2);
        assertEquals("3 de 3", details.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void galleryVideoOpensThePlayer() {
        Home home = openVideos();
        RecyclerView list = loaded(home, R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        Activity player = startNext(home);
        VideoView video = player.findViewById(R.id.video_view);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/video2.mp4"));
        // START shows that the player began playback on its own, not just that a URI was set.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void emptyVideosShowNoVideos() {
        String old = serve("get_videos.json", "{\"status\":0,\"data\":[]}");
        try {
            Home home = openVideos();
            TextView error = loaded(home, R.id.field_error);
            assertEquals(home.getString(R.string.no_videos), error.getText().toString());
        } finally {
            serve("get_videos.json", old);
        }
    }

    @Test
    public void documentsSwitchBetweenShelfCalendarAndListAndOpenThePdf() {
        Home home = openSection(Home.MN_DOCUMENTS);
        GridView shelf = loaded(home, R.id.gridview);
        assertEquals(3, shelf.getAdapter().getCount());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // On the shelf the action for the shelf itself is hidden while the calendar action is
        // offered.
        assertFalse(menu.findItem(R.id.action_shelf).isVisible());
        assertTrue(menu.findItem(R.id.action_calendar).isVisible());

        shadowOf(home).clickMenuItem(R.id.action_calendar);
        RecyclerView list = section(home).getView().findViewById(R.id.recycler_view);
        // The calendar view holds two rows for the three documents, and its first row's date field
        // shows only the year.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2026", ((TextView) row(list, 0).findViewById(R.id.row_document_field_date)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layout_results_shelf).getVisibility());

        shadowOf(home).clickMenuItem(R.id.action_list);
        // The list view shows one row per document, three in all, reusing the same RecyclerView.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Relatórios", ((TextView) row(list, 2).findViewById(R.id.row_document_field_category)).getText().toString());
        row(list, 0).performClick();
        Intent pdf = shadowOf(home).getNextStartedActivity();
        // The PDF screen gets the address inside a Bundle stored under EXTRA_INTENT with the key
        // url.
        assertTrue(pdf.getBundleExtra(Intent.EXTRA_INTENT).getString("url").endsWith("/pdf/estatutos.pdf"));
    }

    @Test
    public void pressReleasesComeFromTheirOwnService() {
        Home home = openSection(Home.MN_PRESS_RELEASES);
        GridView shelf = loaded(home, R.id.gridview);
        assertEquals(2, shelf.getAdapter().getCount());
        shadowOf(home).clickMenuItem(R.id.action_list);
        RecyclerView list = section(home).getView().findViewById(R.id.recycler_view);
        assertTrue(((TextView) row(list, 0).findViewById(R.id.row_document_field_title)).getText().toString().startsWith("Comunicado"));
    }

    @Test
    public void pdfViewerAsksPermissionDownloadsOnceAndCountsPages() {
        Home home = openSection(Home.MN_DOCUMENTS);
        GridView shelf = loaded(home, R.id.gridview);
        shelf.getAdapter().getView(0, null, shelf).performClick();
        AppCompatActivity viewer = (AppCompatActivity) startNext(home);
        String permission = viewer.getString(R.string.storage_permission);
        // The viewer asks for the storage permission as soon as it starts, before any download.
        assertEquals(permission, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);

        // Granting first makes later permission checks pass; the result callback is then delivered
        // by hand with request code 1.
        shadowOf(viewer.getApplication()).grantPermissions(permission);
        viewer.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> viewer.getSupportActionBar().getSubtitle() != null);
        // The subtitle appears only after the PDF is downloaded and opened, counting pages as 1 de
        // 3.
        assertEquals("1 de 3", viewer.getSupportActionBar().getSubtitle().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_results).getVisibility());
        File file = new File(Environment.getExternalStorageDirectory(), "Download/MPLA/estatutos.pdf");
        assertTrue(file.length() > 0);

        Bundle missing = new Bundle();
        // Same action and extras shape as the working viewer, but the url names a file the server
        // does not have.
        missing.putString("url", viewer.getIntent().getBundleExtra(Intent.EXTRA_INTENT).getString("url").replace("estatutos", "missing"));
        Activity failed = start(new Intent(viewer.getIntent().getAction()).putExtra(Intent.EXTRA_INTENT, missing));
        waitFor(failed::isFinishing);
        assertEquals(home.getString(R.string.erro_webservices), ShadowToast.getTextOfLatestToast());
        // The download folder still holds a single file, so the failed download left nothing
        // behind.
        assertEquals(1, file.getParentFile().list().length);
    }

    @Test
    public void wallpaperIsSavedToPicturesAfterConfirming() {
        Home home = openSection(Home.MN_WALLPAPERS);
        ViewPager pager = loaded(home, R.id.wallpapers_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The wallpaper pager reports its page in the home action bar subtitle, position plus one
        // of the count.
        assertEquals("1 de 3", home.getSupportActionBar().getSubtitle().toString());
        pager.setCurrentItem(1);
        assertEquals("2 de 3", home.getSupportActionBar().getSubtitle().toString());

        shadowOf(home).clickMenuItem(R.id.action_download);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Nothing is saved until the confirmation dialog's positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.wallpaper_downloaded), ShadowToast.getTextOfLatestToast());
        // The saved file takes the image name of the current item, so page 2 yields
        // wallpaper-2.png under Pictures/MPLA.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/MPLA/wallpaper-2.png");
        assertTrue(file.length() > 0);
    }

    @Test
    public void wallpaperDownloadWaitsForTheListAndTellsAFailure() {
        String old = serve("get_wallpapers.json", "{\"status\":0,\"data\":[]}");
        try {
            Home home = openSection(Home.MN_WALLPAPERS);
            loaded(home, R.id.field_error);
            // With no wallpapers loaded the download action does nothing, so no confirmation
            // dialog appears.
            shadowOf(home).clickMenuItem(R.id.action_download);
            assertNull(ShadowDialog.getLatestDialog());
            // Renaming only wallpaper-2 keeps the list valid while the second item points at an
            // image the server cannot return.
            serve("get_wallpapers.json", old.replace("wallpaper-2", "missing"));
            // The section is opened again so the new list is fetched.
            home = openSection(Home.MN_WALLPAPERS);
            ViewPager pager = loaded(home, R.id.wallpapers_pager);
            pager.setCurrentItem(1);
            shadowOf(home).clickMenuItem(R.id.action_download);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(home.getString(R.string.erro_webservices), ShadowToast.getTextOfLatestToast());
            // A failed image download must not leave a file in the pictures folder.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/MPLA/missing.png").exists());
        } finally {
            serve("get_wallpapers.json", old);
        }
    }

    @Test
    public void livePlaysTheStream() {
        Home home = openSection(Home.MN_LIVE);
        VideoView video = section(home).getView().findViewById(R.id.live_video);
        // The live section plays the address held in the live_url string resource and starts it at
        // once.
        assertEquals(home.getString(R.string.live_url), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void linkOpensItsAddress() {
        Home home = openSection(Home.MN_LINKS);
        RecyclerView list = loaded(home, R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Row 1 is the second link, so its address ends in links/2.
        assertEquals("http://localhost:18080/links/2", view.getDataString());
    }

    @Test
    public void contactButtonsOpenTheirPages() {
        Home home = openSection(Home.MN_CONTACTS);
        View contacts = section(home).getView();
        // Buttons and expected page prefixes are read by the same index; prefixes are matched so a
        // page path may follow them.
        int[] buttons = {R.string.website, R.string.facebook, R.string.instagram, R.string.twitter, R.string.youtube};
        String[] pages = {home.getString(R.string.contacts_website), "https://www.facebook.com/", "https://www.instagram.com/",
                "https://twitter.com/", "https://www.youtube.com/"};
        for (int i = 0; i < buttons.length; i++) {
            clickText(contacts, buttons[i]);
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The actual address is the assertion message, so a mismatch shows where the button
            // led.
            assertTrue(page.getDataString(), page.getDataString().startsWith(pages[i]));
        }
    }

    @Test
    public void offlineRequestShowsTheDialogAndIsSentWhenTheConnectionReturns() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online state is saved so it can be put back after the section has been opened with
        // no active network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Home home = openSection(Home.MN_LINKS);
        assertTrue(home.connectionDialog.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_loading).getVisibility());
        // back on the screen while still offline, the request is made again
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network alone is not seen by the app; the broadcast is what triggers the
        // pending request.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView list = loaded(home, R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // After the request goes through nothing stays registered for connectivity changes, so the
        // stop and start cycle must not leave an extra receiver behind.
        assertTrue(shadowOf(home.getApplication()).getReceiversForIntent(change).isEmpty());
    }
}
