/*
 * Covers the home screen's navigation and push messages: what the first and later launches show,
 * how a drawer row swaps the section fragment and marks itself, and how an incoming message
 * becomes a dialog on the open screen. Each test starts from launch and reads state after idling
 * the main looper.
 */
package com.torlarex.mpla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.torlarex.mpla.firebase.MyFirebaseMessagingService;
import com.torlarex.mpla.home.Home;
import com.torlarex.mpla.home.Start;
import com.torlarex.mpla.news.News;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    @Test
    public void firstLaunchOpensTheDrawerAndLaterLaunchesTheStartScreen() {
        Home home = launch();
        openDrawer(home);
        RecyclerView menu = home.findViewById(R.id.left_drawer);
        // The drawer menu has eleven rows, and on the first launch no section fragment is shown
        // yet.
        assertEquals(11, menu.getAdapter().getItemCount());
        assertEquals(null, section(home));

        Home again = launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(again) instanceof Start);
        // Later launches show the start screen with the action bar hidden.
        assertFalse(again.getSupportActionBar().isShowing());
    }

    @Test
    public void aDrawerRowShowsItsSectionWithTitleAndHighlight() {
        Home home = launch();
        openDrawer(home);
        RecyclerView menu = home.findViewById(R.id.left_drawer);
        // Rows: Start, Message, News, ...; the third is News.
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(section(home) instanceof News);
        assertEquals(home.getString(R.string.menu_news), home.getSupportActionBar().getTitle());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.LEFT);
        });
        // Rebinding and laying out the list by hand makes the rows redraw with the new selection,
        // so the tapped row's colour and tag can be read.
        menu.getAdapter().notifyDataSetChanged();
        menu.measure(0, 0);
        menu.layout(0, 0, 400, 2000);
        TextView label = menu.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.row_menu_label);
        assertEquals(home.getColor(R.color.white), label.getCurrentTextColor());
        // The tag is stored as text and read back as a number; the selected row carries -1.
        assertEquals(-1, Integer.parseInt(menu.findViewHolderForAdapterPosition(2).itemView.getTag().toString()));
    }

    @Test
    public void aPushMessageShowsOnTheOpenScreen() {
        // A screen is launched first, because the message is shown as a dialog on the open screen.
        launch();
        // a data-only message has nothing to show
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage("sender", null));
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage("sender", "Comício amanhã"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Comício amanhã", message.getText().toString());
    }
}
