/*
 * Shows the active driver's hours-of-service records for one chosen day in two swipeable tabs, and
 * exports those records as files, emails or a web-service submission. onCreate reads the driver
 * from MySingleton and either returns to login or runs LoadingUI and then LoadingEvents. The
 * shared lastDate calendar is moved by the arrow buttons and the date picker, and refreshData
 * pushes it to the visible tab. An export runs through a chain of dialogs: menu, optional no-ECM
 * confirmation, options, date range (data files only), then comment. After that,
 * ELDDataFileCreatorTaskController reports to onResponse, which can start
 * FMCSAFileSenderTaskController; that task reports to the second onResponse. onPause cancels both
 * tasks.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apollo.hos.fragments.LogBookFragment;
import apollo.hos.fragments.LogsFragment;

import bussinessLogic.DriverBL;
import bussinessLogic.FMCSAResponseBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.ConnectionManager;

import interfaces.IDelegateDatePicker;
import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.ValidationError;

import tasks.ELDDataFileCreatorTaskController;
import tasks.FMCSAFileSenderTaskController;

import utils.CustomDatePicker;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Screen that acts as the listener for the date picker and for both background task controllers,
 * so every result comes back through eventDatePicked or one of the two onResponse overloads.
 */
public class DailyLogsActivity extends MyActivity implements IDelegateDatePicker, IDelegateELDDataFileCreatorTaskControl, IDelegateFMCSAFileSenderTaskControl {

    private Button actualDateButton;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ImageButton nextButton, previousButton;
    private LineChart graphUnidentified;
    private Driver activeDriver;
    private ELDDataFileCreatorTaskController eldDataFileCreatorTaskController;
    private FMCSAFileSenderTaskController fmcsaFileSenderTaskController;
    /**
     * Progress spinner shared by the file-creation and FMCSA-sending steps; each onResponse and
     * onPause dismiss whichever one is stored here.
     */
    private ProgressDialog dialog;
    /**
     * Export option codes passed into ELDDataFile; the same numbers 1 to 8 come back as the
     * success codes that onResponse switches on, so changing a value here changes which result
     * branch runs.
     */
    private final int ELD_DATA_FILE_EXPORT_LOCAL = 1;
    private final int ELD_DATA_FILE_EXPORT_USB = 2;
    private final int ELD_DATA_FILE_EXPORT_WS = 3;
    private final int PRINT_DISPLAY_LOGS = 4;
    private final int ELD_DATA_FILE_EXPORT_EMAIL = 5;
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7;
    private final int PRINT_DISPLAY_EMAIL_AGENT = 8;
    private TimeZone timeZone;
    /**
     * Comment the user typed, cleaned by Utils.cleanString; kept as a field because the FMCSA send
     * step started later in onResponse reuses it.
     */
    private String fileComment = "";
    private final String TAG = DailyLogsActivity.class.getSimpleName();
    /**
     * Day being viewed. LoadingUI replaces it with a midnight calendar in the driver's time zone,
     * and the buttons and date picker then change only its date part.
     */
    private GregorianCalendar lastDate = new GregorianCalendar();
    /**
     * Start of an ELD data file range; rebuilt each time the range dialog opens and edited in
     * place by that dialog's date picker.
     */
    private GregorianCalendar startDateExport = new GregorianCalendar();
    /**
     * End of the export range; set either to today at 23:59:59 or to the midnight after lastDate,
     * depending on the export kind.
     */
    private GregorianCalendar endDateExport = new GregorianCalendar();
    /**
     * Label format for every date shown on this screen; LoadingUI sets its time zone to the
     * driver's so labels match the driver's day.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    /**
     * Supplies the two tabs and keeps each fragment in a field, so getItem(0) returns the same
     * LogBookFragment on every call; getChart and getDrivenDistance rely on that.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private LogBookFragment logBookFragment;
        private LogsFragment logsFragment;

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (logBookFragment == null) {
                        logBookFragment = LogBookFragment.newInstance();
                    }
                    return logBookFragment;
                case 1:
                    if (logsFragment == null) {
                        logsFragment = LogsFragment.newInstance();
                    }
                    return logsFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.logbook);
                case 1:
                    return getString(R.string.logs);
            }
            return null;
        }
    }

    /**
     * Last dialog before a file is generated. It collects a comment and, for the email options 5
     * to 8, an address, validates them, and then starts the creator task with an ELDDataFile built
     * from the chosen range, the logbook chart, the unidentified-driver chart and the driven
     * distance.
     */
    private void CreateFileCommentDialog(final int optionAction) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View view = inflater.inflate(R.layout.custom_file_comment, null, false);
            final TextView tvFileComment = view.findViewById(R.id.tvFileComment);
            final TextView tvEmail = view.findViewById(R.id.tvEmail);
            final TextView tvEmailLabel = view.findViewById(R.id.tvEmailLabel);
            if (optionAction == ELD_DATA_FILE_EXPORT_EMAIL || optionAction == PRINT_DISPLAY_LOGS_EMAIL || optionAction == ELD_DATA_FILE_EXPORT_EMAIL_AGENT || optionAction == PRINT_DISPLAY_EMAIL_AGENT) {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmailLabel.setVisibility(View.VISIBLE);
            } else {
                tvEmail.setVisibility(View.GONE);
                tvEmailLabel.setVisibility(View.GONE);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(view)
                    .setPositiveButton(getString(R.string.export), null)
                    .setNegativeButton(getString(R.string.cancel), null);

            final AlertDialog exportDialog = builder.create();
            exportDialog.show();
            // Listeners are attached to the buttons after show() so that they replace the
            // builder's default handling; a failed validation below can then return while the
            // dialog stays open.
            exportDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exportDialog.dismiss();
                }
            });
            exportDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = tvEmail.getText().toString();
                    fileComment = tvFileComment.getText().toString();
                    fileComment = Utils.cleanString(fileComment);
                    // An empty address blocks only the four email options; for the other options
                    // the email field is hidden and ignored.
                    if ((email.length() == 0 && (optionAction == ELD_DATA_FILE_EXPORT_EMAIL || optionAction == PRINT_DISPLAY_LOGS_EMAIL || optionAction == ELD_DATA_FILE_EXPORT_EMAIL_AGENT || optionAction == PRINT_DISPLAY_EMAIL_AGENT))) {
                        tvEmail.setError(getString(R.string.field_required));
                        return;
                    }
                    // Length is checked on the trimmed, cleaned comment, so it must be 4 to 60
                    // characters. For example, "  ok  " trims to 2 characters and is rejected,
                    // while "Inspection" (10) passes.
                    if (fileComment.trim().length() < 4 || fileComment.trim().length() > 60) {
                        tvFileComment.setError(getString(R.string.field_between, 4, 60));
                        return;
                    }
                    exportDialog.dismiss();

                    // Kept in the field so onResponse or onPause can close it; it is cancelable,
                    // so the user can hide it while the task keeps running.
                    dialog = new ProgressDialog(DailyLogsActivity.this);
                    dialog.setMessage(getString(R.string.generating_file));
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setCancelable(true);
                    dialog.show();

                    eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
                    eldDataFileCreatorTaskController.setListener(DailyLogsActivity.this);


                    // Print/display options 4 and 6 start at the viewed day, whose end was set by
                    // setEndDateForPrintDisplayFile. Every other option starts at the range chosen
                    // in ShowDatesForEldDataFile.
                    Date startDate = lastDate.getTime();
                    if (optionAction != PRINT_DISPLAY_LOGS && optionAction != PRINT_DISPLAY_LOGS_EMAIL) {
                        startDate = startDateExport.getTime();
                    }
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    // The unidentified-driver record is looked up from the client, the active
                    // driver and the vehicle profile and travels in the same file request.
                    Driver driverUnidentified = DriverBL.GetDriverUnidentified(hosClient, activeDriver, vehicleProfile);
                    ELDDataFile eldDataFile = new ELDDataFile(optionAction, hosClient, activeDriver, driverUnidentified, fileComment, startDate, endDateExport.getTime(), getChart(), graphUnidentified, getDrivenDistance(), true, email);
                    eldDataFileCreatorTaskController.execute(eldDataFile);
                }
            });
        } catch (Exception ex) {
            // Failures while building the dialog are only logged to Crashlytics, so the user sees
            // nothing happen.
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    private void LoadingEvents() {
        // Changing tabs reloads the newly selected fragment with the current lastDate.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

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
                // Calendar.add rolls across month and year boundaries; for example, March 1 minus
                // one day becomes the last day of February.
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
                // The picker starts at the current time rather than at lastDate; the chosen date
                // comes back through eventDatePicked.
                CustomDatePicker customDatePicker = new CustomDatePicker();
                customDatePicker.initValues(GregorianCalendar.getInstance());
                customDatePicker.setObserver(DailyLogsActivity.this);
                customDatePicker.show(getSupportFragmentManager(), "DailyLogsActivity");
            }
        });
    }

    /**
     * Must run after setContentView because it looks up the layout's views; it also fixes the time
     * zone used by the labels, lastDate and endDateExport.
     */
    private void LoadingUI() {
        TextView driverTextView = findViewById(R.id.tvDriver);

        if (activeDriver != null) {
            // When the driver is null these zone settings are skipped, and lastDate keeps its
            // default of the current device time.
            timeZone = TimeZone.getTimeZone(activeDriver.TimeZone());
            dateFormat.setTimeZone(timeZone);
            lastDate = new GregorianCalendar(timeZone);
            endDateExport.setTimeZone(timeZone);
            // Sets lastDate to today's date in the driver's zone at 00:00:00; the milliseconds of
            // the current time are left in place.
            lastDate.setTime(Calendar.getInstance().getTime());
            lastDate.set(Calendar.HOUR_OF_DAY, 0);
            lastDate.set(Calendar.MINUTE, 0);
            lastDate.set(Calendar.SECOND, 0);

            // Shown as "Last, First (username)".
            String driverStr = activeDriver.getLastName() + ", " + activeDriver.getFirstName() + " (" + activeDriver.getHosUserName() + ")";
            driverTextView.setText(driverStr);
        }

        actualDateButton = findViewById(R.id.bt_actual_date);
        actualDateButton.setText(dateFormat.format(lastDate.getTime()));

        previousButton = findViewById(R.id.previuosDriverButton);
        nextButton = findViewById(R.id.nextDriverButton);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        graphUnidentified = findViewById(R.id.chart);
    }

    /**
     * Lets the user pick the start of a data file range. The end is fixed at today 23:59:59 in
     * driver time, and the default start is 00:00:00 a set number of days earlier. OK opens the
     * comment dialog with the same option code.
     */
    private void ShowDatesForEldDataFile(final int optionAction) {
        try {
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert factory != null;
            View view = factory.inflate(R.layout.custom_date_logbook, null, false);
            final TextView tvStartTime = view.findViewById(R.id.tvStartTime);
            ImageButton ibStartTimeStamp = view.findViewById(R.id.ibStartTimeStamp);
            setEndDateForEldDataFile();
            TextView tvEndTime = view.findViewById(R.id.tvEndTime);
            tvEndTime.setText(dateFormat.format(endDateExport.getTime()));
            int days = 7;
            // Rule sets 5 and 6 use a 14-day window and all others use 7. For example, an end of
            // Mar 15 23:59:59 gives a start of Mar 8 00:00:00 with 7 days, or Mar 1 00:00:00 with
            // 14.
            if (activeDriver.getRuleSet() == 5 || activeDriver.getRuleSet() == 6) {
                days = 14;
            }
            // A new calendar in the driver's zone is built each time, so a start edited earlier is
            // discarded when the dialog reopens.
            startDateExport = new GregorianCalendar(timeZone);
            startDateExport.setTime(endDateExport.getTime());
            startDateExport.add(Calendar.DAY_OF_MONTH, -days);
            startDateExport.set(Calendar.HOUR_OF_DAY, 0);
            startDateExport.set(Calendar.MINUTE, 0);
            startDateExport.set(Calendar.SECOND, 0);

            tvStartTime.setText(dateFormat.format(startDateExport.getTime()));

            // The picker changes startDateExport in place, so the new start is what
            // CreateFileCommentDialog later reads; the end date cannot be edited here.
            ibStartTimeStamp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateDateDialog(startDateExport, tvStartTime).show();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choose_range_date)).setView(view).setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.cancel();
                    CreateFileCommentDialog(optionAction);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the user to confirm before exporting while the ECM is not connected. On confirmation,
     * PRINT_DISPLAY_LOGS goes to the print/display options and any other code goes to the data
     * file options; the code itself is not passed further.
     */
    private void ShowExportWithOutEcmMConfirmation(final int optionAction) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.confirm_export_without_ecm))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.text_button_export), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if (optionAction == PRINT_DISPLAY_LOGS) {
                                ShowOptionsForPrintDisplayFile();
                            } else {
                                ShowOptionsForEldDataFile();
                            }
                        }
                    })
                    .show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

    }

    /**
     * Offers the destinations for a data file, hiding some by rule set. Non-Canadian rule sets
     * show local, USB, web service and email. Canadian ones show local, email and email agent, and
     * email agent is also hidden when Utils.isAllowToUseCanada is false.
     */
    private void ShowOptionsForEldDataFile() {
        try {
            LayoutInflater mInflater;
            View mView;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert mInflater != null;
            mView = mInflater.inflate(R.layout.custom_export_file, null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(mView).setCancelable(true);
            final AlertDialog alertDialog = builder.create();
            // The transparent window background lets the custom layout draw its own dialog shape.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            ImageButton btnExportLocal = mView.findViewById(R.id.btnExportLocal);
            ImageButton btnExportUSB = mView.findViewById(R.id.btnExportUSB);
            ImageButton btnExportWS = mView.findViewById(R.id.btnExportWS);
            ImageButton btnExportEmail = mView.findViewById(R.id.btnExportEmail);
            ImageButton btnExportEmailAgent = mView.findViewById(R.id.btnExportEmailAgent);

            if (!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet())) {
                btnExportUSB.setVisibility(View.GONE);
                btnExportWS.setVisibility(View.GONE);
                btnExportEmailAgent.setVisibility(View.GONE);
            }
            if (Utils.isCanada(activeDriver.getRuleSet())) {
                btnExportUSB.setVisibility(View.GONE);
                btnExportWS.setVisibility(View.GONE);
            } else {
                btnExportEmailAgent.setVisibility(View.GONE);
            }

            btnExportLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_LOCAL);
                }
            });
            btnExportUSB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A USB export requires a non-empty FMCSA USB directory; otherwise a warning
                    // is shown and this options dialog stays open.
                    if (Utils.getFMCSAUSBDir().length() > 0) {
                        alertDialog.dismiss();
                        setEndDateForEldDataFile();
                        ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_USB);
                    } else {
                        Utils.ShowDialog(DailyLogsActivity.this, getString(R.string.warning), getString(R.string.no_fmcsa_usb_detected));
                    }
                }
            });
            btnExportWS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_WS);
                }
            });
            btnExportEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_EMAIL);
                }
            });
            btnExportEmailAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setEndDateForEldDataFile();
                    ShowDatesForEldDataFile(ELD_DATA_FILE_EXPORT_EMAIL_AGENT);
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Offers the destinations for a print/display file. The email-agent button stays visible only
     * for a Canadian rule set when Utils.isAllowToUseCanada is true. Each choice fixes the range
     * to the viewed day and goes straight to the comment dialog, skipping the range dialog.
     */
    private void ShowOptionsForPrintDisplayFile() {
        try {
            LayoutInflater mInflater;
            View mView;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert mInflater != null;
            mView = mInflater.inflate(R.layout.custom_export_print_display_file, null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(mView).setCancelable(true);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            ImageButton btnExportLocal = mView.findViewById(R.id.btnExportLocal);
            ImageButton btnExportEmail = mView.findViewById(R.id.btnExportEmail);
            ImageButton btnEmailAgentPD = mView.findViewById(R.id.btnEmailAgentPD);
            if (!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet())) {
                btnEmailAgentPD.setVisibility(View.GONE);
            }
            if (!Utils.isCanada(activeDriver.getRuleSet())) {
                btnEmailAgentPD.setVisibility(View.GONE);
            }


            btnExportLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_LOGS);
                }
            });

            btnExportEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_LOGS_EMAIL);
                }
            });

            btnEmailAgentPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setEndDateForPrintDisplayFile();
                    CreateFileCommentDialog(PRINT_DISPLAY_EMAIL_AGENT);
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Reads the chart from the cached logbook fragment; the cast holds because position 0 always
     * returns a LogBookFragment.
     */
    private LineChart getChart() {
        return ((LogBookFragment) mSectionsPagerAdapter.getItem(0)).getGraph();
    }

    private double getDrivenDistance() {
        return ((LogBookFragment) mSectionsPagerAdapter.getItem(0)).getDrivenDistance();
    }

    /**
     * Updates the date label and reloads only the visible tab. instantiateItem returns the
     * fragment the pager already holds for that position, so the fragment shown on screen is the
     * one refreshed.
     */
    private void refreshData() {
        actualDateButton.setText(dateFormat.format(lastDate.getTime()));
        Fragment fragment = (Fragment) mSectionsPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
        if (fragment instanceof LogBookFragment) {
            ((LogBookFragment) fragment).refreshData();
        } else if (fragment instanceof LogsFragment) {
            ((LogsFragment) fragment).setLastDate(lastDate);
            ((LogsFragment) fragment).refreshData();
        }
    }

    /**
     * End of a data file range: today's date in the driver's zone at 23:59:59, with the current
     * milliseconds kept.
     */
    private void setEndDateForEldDataFile() {
        endDateExport.setTime(Calendar.getInstance().getTime());
        endDateExport.set(Calendar.HOUR_OF_DAY, 23);
        endDateExport.set(Calendar.MINUTE, 59);
        endDateExport.set(Calendar.SECOND, 59);
    }

    /**
     * End of a print/display range: exactly one day after lastDate. For example, a view of Mar 10
     * 00:00 gives an end of Mar 11 00:00, covering one whole driver day.
     */
    private void setEndDateForPrintDisplayFile() {
        endDateExport.setTime(lastDate.getTime());
        endDateExport.add(Calendar.DATE, 1);
    }

    /**
     * Builds a picker that starts at the given calendar and writes the chosen year, month and day
     * back into it. The time of day is left unchanged, so a start at 00:00:00 stays at midnight.
     * DatePicker months are zero-based like Calendar.MONTH, so no conversion is needed.
     */
    protected Dialog CreateDateDialog(final GregorianCalendar calendar, final TextView tvDisplay) {
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                tvDisplay.setText(dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String eventFrom) {
        lastDate.set(Calendar.YEAR, year);
        lastDate.set(Calendar.MONTH, monthOfYear);
        lastDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        refreshData();
    }

    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String eventFrom) {
    }

    public Driver getActiveDriver() {
        return activeDriver;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes it moves the viewed day
     * without calling refreshData.
     */
    public GregorianCalendar getLastDate() {
        return lastDate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions thrown by the superclass's result handling are swallowed.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // When launched with the Launcher_Widget extra set to true, Back opens LoginActivity
        // instead of the previous screen; finish() then closes this screen in both cases.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("Launcher_Widget")) {
            Intent next = new Intent(this, LoginActivity.class);
            startActivity(next);
        } else {
            super.onBackPressed();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setElevation(0);

        // No driver means no session, so the task is cleared and login is started; the layout is
        // never set, so none of the view fields are assigned.
        activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_daily_logs);
            // LoadingUI must come first because LoadingEvents attaches listeners to the views it
            // assigns.
            LoadingUI();
            LoadingEvents();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_daily_logs, menu);
        return true;
    }

    /**
     * Both menu actions first ask for confirmation when the rule set is Canadian, no ECM device is
     * connected and engine synchronization compliance is off; in every other case they open the
     * options directly. The method always returns true, and exceptions are ignored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            if (id == R.id.DisplayMenu) {
                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected() && !Utils.isEngineSynchronizationCompliance()) {
                    ShowExportWithOutEcmMConfirmation(PRINT_DISPLAY_LOGS);
                } else {
                    ShowOptionsForPrintDisplayFile();
                }
            }
            if (id == R.id.ExportMenu) {
                if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected() && !Utils.isEngineSynchronizationCompliance()) {
                    // ELD_DATA_FILE_EXPORT_LOCAL here only routes the confirmation to the data
                    // file options; the actual destination is chosen afterwards.
                    ShowExportWithOutEcmMConfirmation(ELD_DATA_FILE_EXPORT_LOCAL);
                } else {
                    ShowOptionsForEldDataFile();
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Asks any running creator or sender task to cancel and drops the reference, then closes the
     * spinner, so an export in progress is abandoned when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fmcsaFileSenderTaskController != null) {
            fmcsaFileSenderTaskController.cancel(true);
            fmcsaFileSenderTaskController = null;
        }
        if (eldDataFileCreatorTaskController != null) {
            eldDataFileCreatorTaskController.cancel(true);
            eldDataFileCreatorTaskController = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Print/display is offered only on the logbook tab (page 0) and hidden on the logs tab (page
     * 1).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem printDisplayItem = menu.findItem(R.id.DisplayMenu);
        int currentPage = mViewPager.getCurrentItem();
        if (currentPage == 0) {
            printDisplayItem.setVisible(true);
        } else if (currentPage == 1) {
            printDisplayItem.setVisible(false);
        }
        return true;
    }

    /**
     * Handles the file-creation result. Negative codes show a warning, 1 and 2 open the first file
     * as CSV, 4 opens it as PDF, and 5 to 8 report that the email was sent. Code 3 starts sending
     * the first file to FMCSA. A null response only closes the spinner.
     */
    @Override
    public void onResponse(ELDDataFileResponse eldDataFileResponse) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (eldDataFileResponse == null) {
                return;
            }
            String title = "";
            String message = "";
            switch (eldDataFileResponse.getResponse()) {
                case -1: {
                    title = getString(R.string.warning);
                    message = getString(R.string.error_generating_file);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case -2: {
                    title = getString(R.string.warning);
                    message = getString(R.string.no_fmcsa_usb_detected);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case -3: {
                    title = getString(R.string.warning);
                    message = getString(R.string.fmcsa_usb_not_space);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case -4: {
                    title = getString(R.string.warning);
                    message = getString(R.string.error_copying_file);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case -5: {
                    title = getString(R.string.warning);
                    message = getString(R.string.error_sending_email);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case 1:
                case 2: {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Uri uri;
                    // Below Android N a plain file URI is used; from N on, the URI comes from the
                    // FileProvider with authority "fileprovider" plus a read grant, because the
                    // viewer app cannot open this app's file path directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(eldDataFileResponse.getFilesRequestList().get(0));
                    } else {
                        uri = FileProvider.getUriForFile(this, "fileprovider", eldDataFileResponse.getFilesRequestList().get(0));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(uri, "text/csv");
                    startActivity(intent);
                }
                break;

                case 4: {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Uri uri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(eldDataFileResponse.getFilesRequestList().get(0));
                    } else {
                        uri = FileProvider.getUriForFile(this, "fileprovider", eldDataFileResponse.getFilesRequestList().get(0));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(uri, "application/pdf");
                    startActivity(intent);
                }
                break;

                case 5:
                case 6:
                case 7:
                case 8: {
                    title = "";
                    message = getString(R.string.email_sent);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case 3: {
                    // A new, non-cancelable spinner replaces the one just dismissed while the
                    // submission runs; its result arrives in the FMCSA onResponse overload.
                    dialog = new ProgressDialog(this);
                    dialog.setMessage(getString(R.string.sending_eld_data_file_to_fmcsa));
                    dialog.setCancelable(false);
                    dialog.show();

                    fmcsaFileSenderTaskController = new FMCSAFileSenderTaskController();
                    fmcsaFileSenderTaskController.setListener(this);

                    // Sends only the first generated file, with the same comment entered for the
                    // export.
                    FMCSAFileSenderRequest fmcsaFileSenderRequest = new FMCSAFileSenderRequest(eldDataFileResponse.getFilesRequestList().get(0), fileComment);
                    fmcsaFileSenderTaskController.execute(fmcsaFileSenderRequest);
                }
                break;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Handles the FMCSA submission result. Codes -1 and -5 show warnings. Code 3 stores the
     * service response for the active driver and then shows its submission id, status and error
     * details. Exceptions are ignored.
     */
    @Override
    public void onResponse(FMCSAFileSenderResponse fmcsaFileSenderResponse) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (fmcsaFileSenderResponse == null) {
                return;
            }
            String title = "";
            String message = "";
            switch (fmcsaFileSenderResponse.getResponse()) {
                case -1: {
                    title = getString(R.string.warning);
                    message = getString(R.string.error_generating_file);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case -5: {
                    title = getString(R.string.warning);
                    message = getString(R.string.error_sending_eld_data_file_to_fmcsa);
                    Utils.ShowDialog(this, title, message);
                }
                break;

                case 3: {
                    // With no service response object there is nothing to store or show, so the
                    // method returns without a dialog.
                    if (fmcsaFileSenderResponse.getFmcsaResponse() == null) {
                        return;
                    }
                    FMCSAResponseBL.AddFMCSAResponseToTransfer(fmcsaFileSenderResponse.getFmcsaResponse(), activeDriver.getHosDriverId());
                    String submissionId = fmcsaFileSenderResponse.getFmcsaResponse().getSubmissionId();
                    String errors = "";
                    // Each error detail is followed by a blank line; for example, details "A" and
                    // "B" produce "A\n\nB\n\n", and with no errors the text is empty.
                    for (ValidationError validationError : fmcsaFileSenderResponse.getFmcsaResponse().getErrors()) {
                        errors += validationError.getDetail() + "\n\n";
                    }
                    String status = fmcsaFileSenderResponse.getFmcsaResponse().getStatus();
                    Utils.ShowDialog(this, getString(R.string.eld_data_file_response_title), getString(R.string.eld_data_file_response, submissionId, status, errors));
                }
                break;
            }
        } catch (Exception ignored) {
        }
    }
}
