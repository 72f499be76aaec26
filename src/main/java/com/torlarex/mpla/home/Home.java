/*
 * Hosts the main screen: a left navigation drawer listing sections and a container showing one
 * section fragment at a time. Drawer taps, the account button and the synthetic view from
 * simulateItemMenuClick all reach onClick, which parses an integer tag, sets up the action bar,
 * moves the adapter's highlight and replaces the fragment under a fixed tag. That tag is how
 * onSetDate later finds the current fragment to pass a picked date to. The remaining click
 * handlers open outside web pages or social apps, preferring an installed app and falling back to
 * the browser.
 */
package com.torlarex.mpla.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.torlarex.mpla.MainActivity;
import com.torlarex.mpla.MyFragment;
import com.torlarex.mpla.R;
import com.torlarex.mpla.common.DialogDatePicker;
import com.torlarex.mpla.contacts.Contacts;
import com.torlarex.mpla.documents.Documents;
import com.torlarex.mpla.gallery.Gallery;
import com.torlarex.mpla.links.Links;
import com.torlarex.mpla.live.Live;
import com.torlarex.mpla.message.Message;
import com.torlarex.mpla.mympla.Login;
import com.torlarex.mpla.mympla.Profile;
import com.torlarex.mpla.news.News;
import com.torlarex.mpla.press_releases.PressReleases;
import com.torlarex.mpla.wallpapers.Walpapers;

import java.util.List;

public class Home extends MainActivity implements View.OnClickListener, DialogDatePicker.DateListener {

    /**
     * Menu ids carried as view tags; they must stay distinct and never equal -1, which marks the
     * selected row. MN_MYMPLA has no drawer row and is reached through onClickAccount.
     */
    public static final int MN_MYMPLA = 1;
    public static final int MN_START = 2;
    public static final int MN_MESSAGE = 3;
    public static final int MN_NEWS = 4;
    public static final int MN_GALLERY = 5;
    public static final int MN_PRESS_RELEASES = 6;
    public static final int MN_WALLPAPERS = 7;
    public static final int MN_LIVE = 8;
    public static final int MN_DOCUMENTS = 9;
    public static final int MN_LINKS = 10;
    public static final int MN_CONTACTS = 11;
    /**
     * Tag under which each section fragment is added, so onSetDate can look it up.
     */
    private static final String MY_FRAGMENT = "MyFragment";
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private RecyclerView mDrawerList;
    private AdapterMenu adapterMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        setToolBar(false);
        // Runs after setContentView because it looks up the drawer, list and toolbar in the home
        // layout.
        initSlideMenu();
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void initSlideMenu() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RecyclerView) findViewById(R.id.left_drawer);
        // use a linear layout manager
        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        // 0 matches no menu id, so no row starts highlighted; onClick sets the selection later.
        adapterMenu = new AdapterMenu(this, 0);
        mDrawerList.setAdapter(adapterMenu);
        // Set the drawer toggle as the DrawerListener
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close);
        // As drawer listener the toggle keeps the toolbar's drawer icon in step with the drawer
        // opening and closing.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // On the first launch the drawer is opened and no section is loaded until the user picks
        // one; the flag is then stored as false, so every later launch opens the start page.
        // commit writes it synchronously.
        if (sharedPreferences.getBoolean("firstTime", true)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstTime", false);
            editor.commit();
        } else {
            // Goes through the same onClick path as a real tap, so title, highlight and fragment
            // are set in one place.
            simulateItemMenuClick(MN_START);
        }
    }

    /**
     * The toolbar's home button toggles the drawer, or goes back when this screen has no drawer.
     */
    @Override public void onClickHome() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        } else {
            goBack();
        }
    }

    @Override public void onClick(View v) {
        // The bar is shown and its subtitle cleared on every click because the start and message
        // sections hide it and other sections set their own title.
        getSupportActionBar().show();
        getSupportActionBar().setSubtitle("");
        MyFragment fragment = null;
        // Tags are set as Integer objects; toString followed by Integer.valueOf turns them back
        // into the int the switch needs.
        int idMenuItem = Integer.valueOf(v.getTag().toString());
        switch (idMenuItem) {
            case MN_MYMPLA:
                // A non-empty secret leads to the profile page, otherwise to the login page.
                if (getSecret().length() > 0) {
                    fragment = new Profile();
                } else {
                    fragment = new Login();
                }
                getSupportActionBar().setTitle(R.string.my_mpla);
                break;
            case MN_START:
                // These two sections hide the action bar; the start page offers its own menu
                // button that calls onClickHome.
                getSupportActionBar().hide();
                fragment = new Start();
                break;
            case MN_MESSAGE:
                getSupportActionBar().hide();
                fragment = new Message();
                break;
            case MN_NEWS:
                fragment = new News();
                getSupportActionBar().setTitle(R.string.menu_news);
                break;
            case MN_GALLERY:
                fragment = new Gallery();
                getSupportActionBar().setTitle(R.string.menu_gallery);
                break;
            case MN_PRESS_RELEASES:
                fragment = new PressReleases();
                getSupportActionBar().setTitle(R.string.menu_press_releases);
                break;
            case MN_WALLPAPERS:
                fragment = new Walpapers();
                getSupportActionBar().setTitle(R.string.menu_walppapers);
                break;
            case MN_LIVE:
                fragment = new Live();
                getSupportActionBar().setTitle(R.string.menu_live);
                break;
            case MN_DOCUMENTS:
                fragment = new Documents();
                getSupportActionBar().setTitle(R.string.menu_documents);
                break;
            case MN_LINKS:
                fragment = new Links();
                getSupportActionBar().setTitle(R.string.menu_links);
                break;
            case MN_CONTACTS:
                fragment = new Contacts();
                getSupportActionBar().setTitle(R.string.menu_contacts);
                break;
        }
        // For -1 or any id without a case, fragment stays null: highlight and content are left
        // unchanged and only the drawer closes.
        if (fragment != null) {
            adapterMenu.setSelected(idMenuItem);
            adapterMenu.notifyDataSetChanged();
            // update the main content by replacing fragments
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replacing under MY_FRAGMENT keeps one section fragment in the container and lets
            // onSetDate find it.
            fragmentTransaction.replace(R.id.home_fragment_container, fragment, MY_FRAGMENT);
            fragmentTransaction.commit();
        }
        // close the drawer
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Gives the clicked view the account id so onClick's tag parsing picks the account branch;
     * since no drawer row has this id, every row's highlight is cleared.
     */
    public void onClickAccount(View v) {
        v.setTag(MN_MYMPLA);
        onClick(v);
    }

    public void onClickWeb(View v) {
        onClickWebsite(getString(R.string.contacts_website));
    }

    /**
     * getPackageInfo throws when the app is not installed, so the catch switches to the web page
     * instead of the app link.
     */
    public void onClickFacebook(View v) {
        Intent intent;
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/386748608059379"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/pages/Mplaoficial/386748608059379?fref=ts"));
        }
        startActivity(intent);
    }

    /**
     * Restricts the intent to the app's package and checks that some activity resolves it; if none
     * does, the web address is opened without a package.
     */
    public void onClickInstagram(View v) {
        Uri uri = Uri.parse("http://instagram.com/_u/mplaoficial");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");
        if (isIntentAvailable(Home.this, intent)) {
            startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/mplaoficial/"));
            startActivity(intent);
        }
    }

    public void onClickTwitter(View v) {
        Intent intent;
        try {
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=MPLAoficial"));
            // The new-task flag is added only on the app path; the browser fallback starts
            // normally.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/MPLAoficial"));
        }
        startActivity(intent);
    }

    public void onClickYoutube(View v) {
        // Delegates to startIntent, which tries the app first and then the browser.
        startIntent("com.google.android.youtube", "https://www.youtube.com/user/mplaangola");
    }

    /**
     * True when at least one activity matches the intent as a default-category handler.
     */
    private boolean isIntentAvailable(Context act, Intent intent) {
        PackageManager packageManager = act.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Any failure to start a viewer, such as no app for the link, shows a toast instead of
     * crashing.
     */
    public void onClickWebsite(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.erro_webservices), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the viewer restricted to the given package; if no such activity exists, the same link
     * is opened again without the package restriction.
     */
    public void startIntent(String packagename, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setPackage(packagename);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Intent i_local = new Intent(Intent.ACTION_VIEW);
            i_local.setData(Uri.parse(url));
            startActivity(i_local);
        }
    }

    /**
     * A throwaway view carries the tag, and performClick calls onClick synchronously, so the
     * section is shown before this returns.
     */
    public void simulateItemMenuClick(int idMenu) {
        View v = new View(this);
        v.setTag(idMenu);
        v.setOnClickListener(this);
        v.performClick();
    }

    /**
     * Passes a picked date to the current section fragment only while it is visible; the cast
     * holds for fragments added by onClick, which are all MyFragment instances.
     */
    @Override public void onSetDate(int requestId, long date) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dateListener = fragmentManager.findFragmentByTag(MY_FRAGMENT);
        if (dateListener != null && dateListener.isVisible()) {
            ((MyFragment) dateListener).onSetDate(requestId, date);
        }
    }
}
