/*
 * Shows one day of the active driver's logbook in a two-page pager, with the day held in lastDate
 * at midnight in the driver's time zone. The previous and next buttons, the date picker and page
 * changes all move or reread that day and then call refreshData. refreshData updates the date
 * label, the next button and each page fragment whose view exists. The fragments read the driver,
 * the day, the app bar and the pager through the public getters, so those are set before the pager
 * creates any page. Without an active driver the screen goes to login instead of building its
 * views.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.adapters.LogbookViewPager;
import apollo.hos.fragments.LogBookFragment;
import apollo.hos.fragments.LogBookNewFragment;
import apollo.hos.fragments.LogsFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import interfaces.IDelegateDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;

import utils.CustomDatePicker;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Logbook of the active driver for one day: the chart (LogBookNewFragment) and the event list
 * (LogsFragment) in two tabs, with the day chosen by previous/next buttons or a date picker.
 * The fragments read the driver and the day from here, and the chart turns the tab swipe off
 * while the driver edits it (getmViewPager().setPagingEnabled).
 */
public class LogbookTabActivity extends MyActivity implements IDelegateDatePicker {

    /**
     * Read once in onCreate; the getters and LoadingUI rely on it being non-null, which onCreate
     * ensures by leaving when it is null.
     */
    private Driver activeDriver;
    /**
     * The shown day. LoadingUI replaces it with a calendar in the driver's zone at 00:00:00.000,
     * and the buttons then move it one calendar day at a time.
     */
    private GregorianCalendar lastDate = new GregorianCalendar();
    /**
     * Abbreviated month, two-digit day and four-digit year in US locale; LoadingUI sets its zone
     * to the driver's so the label matches lastDate.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private AppBarLayout appBarLayout;
    private LogbookViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Button actualDateButton;
    private ImageButton previousButton, nextButton;

    /**
     * Creates each page once and keeps it: position 0 is the chart and any other position is the
     * event list. Only the current page is resumed, because of
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * These fields only hold pages this adapter created; after a restore the pager reattaches
         * its own, which is why refreshData walks the fragment manager instead of using them.
         */
        private LogBookNewFragment logBookFragment;
        private LogsFragment logsFragment;

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (logBookFragment == null) {
                    logBookFragment = LogBookNewFragment.newInstance();
                }
                return logBookFragment;
            }
            if (logsFragment == null) {
                logsFragment = LogsFragment.newInstance();
            }
            return logsFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.logbook) : getString(R.string.logs);
        }
    }

    /**
     * Needs activeDriver to be set. It sets up the toolbar, builds the day at midnight in the
     * driver's zone before any view shows it, then creates the pager and tabs.
     */
    private void LoadingUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.logbook));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        appBarLayout = findViewById(R.id.appbar);

        // Midnight is computed in the driver's zone: the current instant is taken, then the time
        // fields are cut to 00:00:00.000 there, so the shown date can differ from the device's
        // local date.
        TimeZone timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
        dateFormat.setTimeZone(timeZone);
        lastDate = new GregorianCalendar(timeZone);
        lastDate.setTime(Calendar.getInstance().getTime());
        lastDate.set(Calendar.HOUR_OF_DAY, 0);
        lastDate.set(Calendar.MINUTE, 0);
        lastDate.set(Calendar.SECOND, 0);
        lastDate.set(Calendar.MILLISECOND, 0);

        TextView driverTextView = findViewById(R.id.tvDriver);
        String driverStr = activeDriver.getLastName() + ", " + activeDriver.getFirstName() + " (" + activeDriver.getHosUserName() + ")";
        driverTextView.setText(driverStr);

        actualDateButton = findViewById(R.id.bt_actual_date);
        actualDateButton.setText(dateFormat.format(lastDate.getTime()));
        previousButton = findViewById(R.id.previuosDriverButton);
        nextButton = findViewById(R.id.nextDriverButton);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // The shown day starts as today, so the next button starts disabled.
        updateNextButton();
    }

    /**
     * Must run after LoadingUI, which creates the pager and buttons these handlers are attached
     * to.
     */
    private void LoadingEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // A page change refreshes with the same day, so the newly shown page picks up the
            // current date.
            @Override
            public void onPageSelected(int i) {
                refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one calendar day in the driver's zone; the next button is disabled while
                // the shown day is today, so stepping forward cannot pass it.
                lastDate.add(Calendar.DATE, -1);
                refreshData();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastDate.add(Calendar.DATE, 1);
                refreshData();
            }
        });

        actualDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the shown day and reports the choice back through
                // eventDatePicked.
                CustomDatePicker customDatePicker = new CustomDatePicker();
                customDatePicker.initValues(lastDate);
                customDatePicker.setObserver(LogbookTabActivity.this);
                customDatePicker.show(getSupportFragmentManager(), "LogbookTabActivity");
            }
        });
    }

    // Days after today have no logs
    private void updateNextButton() {
        // Today's midnight in the same zone as lastDate, so before() compares two day starts and
        // next is enabled only when the shown day is earlier.
        GregorianCalendar today = new GregorianCalendar(lastDate.getTimeZone());
        today.setTime(Calendar.getInstance().getTime());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        nextButton.setEnabled(lastDate.before(today));
    }

    /**
     * Updates the label and the next button first, then rereads each page whose view exists;
     * LogsFragment is handed the day before it refreshes.
     */
    private void refreshData() {
        actualDateButton.setText(dateFormat.format(lastDate.getTime()));
        updateNextButton();
        // The pages the pager holds (also those it restored itself)
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == null) {
                // Not shown yet: it reads the day when its view is created
                continue;
            }
            if (fragment instanceof LogBookNewFragment) {
                ((LogBookNewFragment) fragment).refreshData();
            } else if (fragment instanceof LogBookFragment) {
                ((LogBookFragment) fragment).refreshData();
            } else if (fragment instanceof LogsFragment) {
                ((LogsFragment) fragment).setLastDate(lastDate);
                ((LogsFragment) fragment).refreshData();
            }
        }
    }

    /**
     * Getters used by the page fragments. getLastDate returns the live calendar, so a caller that
     * changes it changes the shown day.
     */
    public Driver getActiveDriver() {
        return activeDriver;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public GregorianCalendar getLastDate() {
        return lastDate;
    }

    public LogbookViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * Keeps the time fields of the shown day, 00:00, and sets only the date. A day whose midnight
     * is still in the future is ignored, so today can be picked but tomorrow cannot.
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String target) {
        GregorianCalendar picked = (GregorianCalendar) lastDate.clone();
        picked.set(Calendar.YEAR, year);
        picked.set(Calendar.MONTH, monthOfYear);
        picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (picked.getTimeInMillis() <= System.currentTimeMillis()) {
            lastDate = picked;
            refreshData();
        }
    }

    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String target) {
    }

    /**
     * When the screen was opened from the widget, back opens the login screen instead of leaving
     * the app; in both cases this screen finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("Launcher_Widget")) {
            // Opened from the home screen widget, alone in its task
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            super.onBackPressed();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views are inflated with it.
        Utils.setViewAppTheme(this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // With no driver, the widget is switched to logged out and login opens in a cleared new
        // task, so back cannot return here; no views are built.
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_logbook_tab);
            LoadingUI();
            LoadingEvents();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same path as back, including the widget case.
        onBackPressed();
        return true;
    }
}
