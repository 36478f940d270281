/*
 * Main screen after login. It lists the user's appointments, or shows an info pager when the list
 * comes back null, and adds a navigation drawer with logout and a bottom sheet for joining a call.
 * DateManager and LogoutManager report back through the did* methods. Those that touch views or
 * start activities post their work to the UI thread. The loading overlay is shown before the
 * appointment-list and logout requests and hidden in their success or error callbacks. Logout
 * clears stored session data and opens LoginActivity.
 */
package com.alrivel.evaconnect.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.commit451.modalbottomsheetdialogfragment.ModalBottomSheetDialogFragment;
import com.commit451.modalbottomsheetdialogfragment.Option;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.adapters.CitasAdapter;
import com.alrivel.evaconnect.adapters.ScreenSlidePagerAdapter;
import com.alrivel.evaconnect.models.User;
import com.alrivel.evaconnect.models.date.Cita;
import com.alrivel.evaconnect.models.date.DateManager;
import com.alrivel.evaconnect.models.date.IDateService;
import com.alrivel.evaconnect.models.logout.ILogoutService;
import com.alrivel.evaconnect.models.logout.LogoutManager;
import com.alrivel.evaconnect.utils.Alert;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.LoadingProgress;
import com.alrivel.evaconnect.utils.Utils;

import java.util.List;

public class HomeActivity extends AppCompatActivity
        implements ILogoutService,
        IDateService,
        NavigationView.OnNavigationItemSelectedListener, ModalBottomSheetDialogFragment.Listener {

    ActionBarDrawerToggle toggle;
    DrawerLayout drawerLayout;
    /**
     * Both managers get this activity as their delegate, so their results come back through the
     * did* methods below.
     */
    LogoutManager logoutManager = new LogoutManager(this);
    DateManager dateManager = new DateManager(this);
    FrameLayout frameLayout;
    RecyclerView recyclerView;
    ViewPager2 viewPager;
    TabLayout tabLayout;
    FloatingActionButton btnHelp;

    /**
     * user is loaded in initGUI and read by onStart, the help button and logout. date holds the
     * appointment from didDateDone, and dates holds the list from didUserDatesDone.
     */
    User user;
    List<Cita> dates;
    Cita date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            getSupportActionBar().hide();
        }
        catch (NullPointerException e) {}
        // The overlay must be built before show or hide is called anywhere in this activity.
        LoadingProgress.build(this);
        initGUI();
        // Two requests start here: the current appointment, later checked by the call option, and
        // the full list. Only the list request shows the overlay, because its callbacks hide it.
        dateManager.getCurrentDate();
        LoadingProgress.show();
        dateManager.getUserDates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This setup runs every time the activity starts. It relies on initGUI having set user in
        // onCreate, since user.name is read at the end.
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.string.account,
                R.string.answer) {
        };

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // Shows the home button that onOptionsItemSelected turns into opening the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("");
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Brings the drawer above its sibling views so it draws on top and receives touches.
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        TextView username = headerView.findViewById(R.id.textUsernm);
        username.setText(user.name);
    }

    private void initGUI() {
        recyclerView = findViewById(R.id.citas_recycler_view);
        frameLayout = findViewById(R.id.root_layout);
        viewPager = findViewById(R.id.info_viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        // The pager gets three pages and is then detached from frameLayout. Only presentPageViewer
        // adds it back, when the appointment list is null.
        viewPager.setAdapter(new ScreenSlidePagerAdapter(this, 3));

        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {}
        ).attach();
        removePageViewer();
        // user must be set here, before onStart and the help button read it.
        user = Utils.getUser(this);

        btnHelp = findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(view -> {
            Intent intent = new Intent(this, HelpActivity.class);
            // Passes the user type so HelpActivity can choose its page count.
            intent.putExtra(K.USER_TYPE, user.type);
            startActivity(intent);
        });
    }

    private void presentDates() {
        // A new adapter is built on each call, replacing any previous one, and the list is made
        // visible.
        CitasAdapter adapter = new CitasAdapter(this, dates);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void presentPageViewer() {
        // addView throws if the view already has a parent, so this relies on removePageViewer
        // having detached both views in initGUI.
        frameLayout.addView(viewPager);
        frameLayout.addView(tabLayout);
    }

    private void removePageViewer() {
        frameLayout.removeView(viewPager);
        frameLayout.removeView(tabLayout);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button opens the drawer, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.open();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onMeetClick(View view) {
        // The option the user picks comes back through onModalOptionSelected.
        new ModalBottomSheetDialogFragment.Builder()
                .add(R.menu.options)
                .show(getSupportFragmentManager(), "options");
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // A logout request is sent only when a user is loaded. The drawer closes and the event
        // counts as handled either way, while all other items return false.
        if (item.getItemId() == R.id.navItemLogout) {
            if (user != null) {
                LoadingProgress.show();
                logoutManager.logoutUser(user.id);
            }
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    public void onModalOptionSelected(String tag, Option option) {
        // Options are identified by comparing their displayed title with string resources.
        if (option.getTitle().equals(getString(R.string.make_call))) {

        }
        if (option.getTitle().equals(getString(R.string.make_online_call))) {
            // The call starts only if an appointment has arrived, Utils.isDateActive is true, and
            // the appointment is approved with tipo "call". Otherwise an error alert is shown.
            // Choosing this before didDateDone has run also shows the alert, because date is still
            // null.
            if (date != null && Utils.isDateActive(this)
                    && date.datos_cita.status.equals("approved") && date.datos_cita.tipo.equals("call")) {
                final Intent callActivity = new Intent(HomeActivity.this, GlobalCallActivity.class);
                callActivity.setAction(K.ACTION_DATE_ACTIVE);
                startActivity(callActivity);
            }
            else {
                Alert.show(this, K.ERROR, K.DATE_MISSING);
            }
        }
    }

    // region: delegates

    @Override
    public Context appContext() {
        return this;
    }

    @Override
    public void didLogout() {
        // Session data is cleared and the login screen opened on the UI thread, after the server
        // confirms logout.
        runOnUiThread(() -> {
            removeData();
            LoadingProgress.hide();
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
        });
    }

    @Override
    public void didDateDone(Cita date) {
        // Only stores the value, so no switch to the UI thread is needed; onModalOptionSelected
        // reads it later.
        this.date = date;
    }

    @Override
    public void didUserDatesDone(List<Cita> dates) {
        this.dates = dates;
        runOnUiThread(() -> {
            // A null list means there are no appointments to show, so the info pager takes the
            // place of the RecyclerView.
            if (this.dates != null)
                presentDates();
            else
                presentPageViewer();
            LoadingProgress.hide();
        });
    }

    @Override
    public void didFailWithError(String title, String message) {
        runOnUiThread(() -> {
            LoadingProgress.hide();
            Alert.show(HomeActivity.this, title, message);
        });
    }

    @Override
    public void didFinishDateDone() {}

    // endregion

    private void removeData() {
        // Removes the stored active date, user, logged-in flag and auth token, and cancels
        // notifications.
        Utils.removeDateActive(this);
        Utils.removeUser(this);
        Utils.removeIsUserLogged(this);
        Utils.removeAuthToken(this);
        Utils.cancelNotifications(this);
    }

    /**
     * Back does nothing, so the user cannot go back to earlier screens from here.
     */
    @Override
    public void onBackPressed() {}
}
