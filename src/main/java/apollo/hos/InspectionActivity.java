/*
 * Runs a step-by-step vehicle inspection (DVIR) and turns it into a PDF report. onCreate picks the
 * report type, builds an ordered list of page fragments and shows the first one. The back and next
 * buttons move a step counter, and loadFragment maps that counter to a subtitle, button visibility
 * and the fragment to show. The Report object, the DVIR type, an application context and locale
 * resources sit in static fields, which the fragments and the background CreateFileTask share.
 * When the last page signals readiness, a PDF is built off the main thread, and the outcome opens
 * a dialog that stores the report and opens the file.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import apollo.hos.fragments.InspectionRemarksFragment;
import apollo.hos.fragments.InspectionTractorFragment;
import apollo.hos.fragments.InspectionTrailerFragment;

import bussinessLogic.PDFHandler;
import bussinessLogic.ReportBL;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.OnCreateFileListener;
import interfaces.OnReadyToSaveListener;
import interfaces.OnReadyToUploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Report;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;

import utils.Core;
import utils.DialogHandler;
import utils.LocaleManager;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class InspectionActivity extends MyActivity implements OnCreateFileListener, OnReadyToSaveListener, OnReadyToUploadListener
{
    /**
     * Floating button used to toggle every check box on the tractor page or the current trailer
     * page; the icon shows what the next press will do.
     */
    private FloatingActionButton fab;
    /**
     * Ordered pages for the type: tractor, trailer 1, an optional trailer 2 and trailer 3, then
     * remarks for US and Canada DVIRs. Other types get only tractor and remarks.
     */
    private List<Fragment> fragmentList;

    /**
     * Kept so the listener can be detached in onPause and attached again in onResume. A result
     * that arrives while paused is then delivered on resume.
     */
    private CreateFileTask task;

    /**
     * Index of the current page as counted by the buttons. It is not always an index into
     * fragmentList, because a crane report jumps straight to 2 and loadFragment remaps steps for
     * lists of four or five pages.
     */
    private int step = 0;
    private boolean allChecked = false;
    /**
     * Set from the report once the PDF exists, and replaced by what ReportBL.addDVIRReport
     * returns.
     */
    private ReportService item;

    private ProgressWheel mProgressWheel;
    private TextView mSubtitle;
    private TextView mButtonBack;
    private TextView mButtonNext;

    private AlertDialog alertDialog;
    /**
     * Only becomes true through onReadyToSave. Until then, onReadyToUpload on the remarks step
     * does nothing.
     */
    public boolean readyToSave = false;

    /**
     * Static so that fragments and the static CreateFileTask can reach them without an activity
     * reference.
     */
    public static Report report;
    public static Core.DVIRType dvirType;
    public static Context context;
    public static Resources resources;
    public static String allRemark = "";
    /**
     * Language of the app, used to restore resources after a French report.
     */
    private String localeApp = Core.DVIRLanguage.en.name();
    /**
     * Language chosen for the PDF in the Canadian language dialog, with English as the default.
     */
    private String localeOfReport = Core.DVIRLanguage.en.name();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);

        // Must run first, because both the toolbar title and the page list depend on dvirType.
        getDVIRType();

        setupToolbar();
        initUI();
        initList();

        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        mProgressWheel.bringToFront();
        fab.bringToFront();
        // step is still 0 here, so this shows the tractor (or crane) page and puts it on the back
        // stack.
        loadFragment(true);

        localeApp = LocaleManager.getLanguage();
        // Stored for the PDF task, which copies these into PDFHandler. Resources start in the app
        // language.
        context = getApplicationContext();
        resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());
    }

    private void getDVIRType()
    {
        String type = "";
        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null)
            type = intent.getStringExtra("TypeOfReport");

        // Enum valueOf throws IllegalArgumentException for an extra that names no DVIRType. With
        // no extra, the type follows the active driver's rule set: Canadian rules give
        // CANADA_SCHEDULE_1, anything else UNITED_STATES.
        if (type != null && !type.isEmpty())
            dvirType = Core.DVIRType.valueOf(type);
        else
            dvirType = !Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet()) ? Core.DVIRType.UNITED_STATES : Core.DVIRType.CANADA_SCHEDULE_1;
    }

    private void initUI()
    {
        mSubtitle = (TextView) findViewById(R.id.inspection_subtitle);
        mButtonBack = (TextView) findViewById(R.id.button_back);
        mButtonNext = (TextView) findViewById(R.id.button_next);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggle all checks on the tractor or the current trailer page
                if (step < 2)
                {
                    if (step == 0)
                    {
                        InspectionTractorFragment.ALL_CHECKED = !InspectionTractorFragment.ALL_CHECKED;
                        InspectionTractorFragment.updateAll();
                    } else
                    {
                        // Clamps the index to the last page, so a step past the list still
                        // resolves to a fragment.
                        Fragment frag = fragmentList.get(step < fragmentList.size() ? step : fragmentList.size() - 1);
                        InspectionTrailerFragment.ALL_CHECKED = !InspectionTrailerFragment.ALL_CHECKED;
                        ((InspectionTrailerFragment) frag).updateAll();
                    }

                    // Reads back the flag that was just toggled, so the icon matches the new
                    // state. The outline icon means everything is now checked.
                    allChecked = step == 0 ? InspectionTractorFragment.ALL_CHECKED : InspectionTrailerFragment.ALL_CHECKED;

                    fab.setImageResource(allChecked ? R.drawable.ic_check_box_outline_blank_white_24dp : R.drawable.ic_check_box_white_24dp);
                }
            }
        });

        mButtonBack.setVisibility(View.INVISIBLE);
        mButtonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (step > 0)
                {
                    // A crane report has only two pages, so back always returns to the first.
                    if (dvirType.equals(Core.DVIRType.CRANE)) step = 0;
                    else step -= 1;

                    loadFragment(false);
                }
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pressing next on remarks is prevented by hiding the button there, not by this
                // bound.
                if (step <= fragmentList.size())
                {
                    // Crane skips from page 0 to step 2, which loadFragment treats as the remarks
                    // page (list index 1).
                    if (dvirType.equals(Core.DVIRType.CRANE)) step = 2;
                    else step += 1;

                    loadFragment(true);
                }
            }
        });
    }

    private void initList()
    {
        // A fresh Report for every inspection. Each fragment receives this same instance through
        // its arguments.
        report = new Report();
        fragmentList = new ArrayList<>();
        fragmentList.add(InspectionTractorFragment.newInstance());

        if (dvirType == Core.DVIRType.UNITED_STATES || Utils.isCanadaDVIR(dvirType))
        {
            fragmentList.add(InspectionTrailerFragment.newInstance(1));

            VehicleProfile veh = MySingleton.getInstance().getVehicleProfile();

            // Trailer pages 2 and 3 exist only when the vehicle profile has a non-empty second or
            // third trailer number.
            if (veh != null && veh.getTrailerNumber2() != null && veh.getTrailerNumber2().length() > 0)
                fragmentList.add(InspectionTrailerFragment.newInstance(2));

            if (veh != null && veh.getTrailerNumber3() != null && veh.getTrailerNumber3().length() > 0)
                fragmentList.add(InspectionTrailerFragment.newInstance(3));
        }

        fragmentList.add(InspectionRemarksFragment.newInstance());
    }

    private void loadFragment(Boolean forward)
    {
        VehicleProfile veh = MySingleton.getInstance().getVehicleProfile();
        int posStep = step;

        // Remaps steps when extra trailers exist. For example, with five pages (three trailers),
        // steps 2 and 3 show trailer subtitles (posStep 1) and step 4 shows remarks (posStep 2).
        // With four pages, step 2 is a trailer and step 3 is remarks. With three pages, no remap
        // is needed, since step 2 is already remarks.
        if (!dvirType.equals(Core.DVIRType.CRANE) && fragmentList.size() >= 4 && step >= 2)

            switch (step)
            {
                case 2:
                {
                    posStep = 1;
                    break;
                }
                case 3:
                {
                    if (fragmentList.size() != 4) posStep = 1;
                    else posStep = 2;
                    break;
                }
                case 4:
                {
                    posStep = 2;
                    break;
                }
            }

        // posStep 0 is the tractor or crane page, 1 is any trailer page, and 2 is remarks, where
        // next is hidden.
        switch (posStep)
        {
            case 0:
            {
                mSubtitle.setText(getString(dvirType.equals(Core.DVIRType.CRANE) ? R.string.crane_information : R.string.tractor_information));
                mButtonBack.setVisibility(View.INVISIBLE);
                mButtonNext.setVisibility(View.VISIBLE);

                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                fab.setImageResource(R.drawable.ic_check_box_white_24dp);

                fab.setVisibility(View.GONE);
                break;
            }
            case 1:
            {
                String str = getString(R.string.trailer_information);
                // The trailer number added to the subtitle is chosen by the raw step, so step 2
                // shows the second trailer's number and step 3 the third's. The subtitle stays
                // plain when the number is empty.
                if (step == 1)
                    if (veh != null && veh.getTrailerNumber() != null && veh.getTrailerNumber().length() > 0)
                        str += " (" + veh.getTrailerNumber() + ")";

                if (step == 2)
                    if (veh != null && veh.getTrailerNumber2() != null && veh.getTrailerNumber2().length() > 0)
                        str += " (" + veh.getTrailerNumber2() + ")";

                if (step == 3)
                    if (veh != null && veh.getTrailerNumber3() != null && veh.getTrailerNumber3().length() > 0)
                        str += " (" + veh.getTrailerNumber3() + ")";

                mSubtitle.setText(str);
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonNext.setVisibility(View.VISIBLE);

                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
                fab.setImageResource(R.drawable.ic_check_box_white_24dp);

                fab.setVisibility(View.GONE);
                break;
            }
            case 2:
            {
                mSubtitle.setText(getString(R.string.remark));
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonNext.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.GONE);
                break;
            }
        }

        FragmentManager fm = getSupportFragmentManager();

        // Going forward replaces the fragment and pushes a back-stack entry. Going back only pops
        // that stack, so the previous fragment returns with its state.
        if (forward)
        {
            if (step <= fragmentList.size())
            {
                // For crane, step 2 resolves to index 1, which is the remarks page in its two-item
                // list. Otherwise the step indexes the list, clamped to the last page.
                Fragment fragment = dvirType.equals(Core.DVIRType.CRANE) && step == 2 ? fragmentList.get(1) :
                        step < fragmentList.size() ? fragmentList.get(step) : fragmentList.get(fragmentList.size() - 1);

                // A trailer page's arguments already hold its position, which they keep
                Bundle arg = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
                // The shared report is put on every visit, so each page writes into the same
                // object.
                arg.putSerializable("report", report);
                fragment.setArguments(arg);
                // Adding to the back stack is what lets popBackStack in the back path restore this
                // page.
                fm.beginTransaction().replace(R.id.fragment, fragment, null)
                        .addToBackStack(null).commit();
            }
        } else fm.popBackStack();
    }

    public Core.DVIRType getDvirType()
    {
        return dvirType;
    }

    public void setDvirType(Core.DVIRType dt)
    {
        dvirType = dt;
    }

    private void setupToolbar()
    {
        setTitle(getResources().getString(R.string.title_activity_new_inspection) + " (" + Utils.getNameDVIR(dvirType, this) + ")");
    }

    @Override
    public void onBackPressed()
    {
        // System back leaves the whole inspection rather than stepping back through pages.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (alertDialog != null)
            if (alertDialog.isShowing())
                alertDialog.dismiss();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reattaching may deliver a result that finished while the activity was paused.
        if (task != null)
            task.setListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Detaching stops the task from calling into a paused activity. The task stores the result
        // instead.
        if (task != null)
            task.removeListener();

        if (alertDialog != null)
            if (alertDialog.isShowing())
                alertDialog.dismiss();
    }

    @Override
    public void onCreateFileFinished(Boolean success)
    {
        String title, content;
        boolean show;
        DialogInterface.OnClickListener listenerOK, listenerCancel;

        // A French report replaced the shared resources, so they are reset to the app language
        // before the dialogs below are built.
        if (localeOfReport.equals(Core.DVIRLanguage.fr.name()))
        {
            resources = Utils.GetResourceByLocale(localeApp, this, getWindowManager(), getAssets());
        }

        if (success)
        {
            mProgressWheel.setVisibility(View.INVISIBLE);
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));

            // The ReportService is taken from the report after the PDF exists, for storing it on
            // OK.
            item = report.getReportService();
            title = getString(R.string.upload_file_title);
            content = getString(R.string.upload_file_content);
            show = true;

            listenerOK = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Status is set to 0 before the report is stored. The returned instance
                    // replaces item.
                    item.setStatus(0);
                    item = ReportBL.addDVIRReport(item);
                    viewPDF();

                    // Signature files are deleted only after the report is stored and the viewer
                    // is launched. Then the activity closes.
                    Utils.DeleteSignatures(report.getSignatureList());
                    finish();
                }
            };

            listenerCancel = new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            };
        } else
        {
            mProgressWheel.setVisibility(View.INVISIBLE);
            fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));

            title = getString(R.string.error);
            content = getString(R.string.error_generating_file);
            show = false;
            listenerOK = null;
            listenerCancel = null;
        }

        // On failure, both listeners are null, so the error message has no follow-up action.
        DialogHandler.showMessage(this, title, content, show, listenerOK, listenerCancel);
    }

    @Override
    public void onReadyToSave()
    {
        // Called when the remarks page is complete. It enables the button and unlocks PDF
        // generation in onReadyToUpload.
        fab.setEnabled(true);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));
        readyToSave = true;
    }

    @Override
    public void onReadyToUpload()
    {
        // On the tractor or first trailer page, toggle all checks
        if (step < 2)
        {
            if (step == 0)
            {
                InspectionTractorFragment.ALL_CHECKED = !InspectionTractorFragment.ALL_CHECKED;
                InspectionTractorFragment.updateAll();
            } else
            {
                Fragment frag = fragmentList.get(step < fragmentList.size() ? step : fragmentList.size() - 1);
                InspectionTrailerFragment.ALL_CHECKED = !InspectionTrailerFragment.ALL_CHECKED;
                ((InspectionTrailerFragment) frag).updateAll();
            }

            allChecked = step == 0 ? InspectionTractorFragment.ALL_CHECKED : InspectionTrailerFragment.ALL_CHECKED;

            fab.setImageResource(allChecked ? R.drawable.ic_check_box_outline_blank_white_24dp : R.drawable.ic_check_box_white_24dp);
        } else
        {
            // On later steps, nothing happens until onReadyToSave has fired.
            if (readyToSave)
            {
                // Canadian DVIRs first ask for the report language, and that dialog then calls
                // DoTaskPDF. Other types generate at once.
                if (Utils.isCanadaDVIR(dvirType))
                {
                    showDialogLanguageDVIR();
                }
                else
                {
                    DoTaskPDF();
                }
            }
        }
    }

    private void DoTaskPDF()
    {
        // The wheel and grey tint show that work is running until onCreateFileFinished restores
        // the accent colour.
        mProgressWheel.setVisibility(View.VISIBLE);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));

        long timestamp = System.currentTimeMillis();
        report.setTimestamp(timestamp);

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Date dateNow = new Date();
        TimeZone zone = TimeZone.getTimeZone(activeDriver.TimeZone());
        // The name joins a prefix, the current date formatted in the driver's time zone, and the
        // driver id. For example, driver id 42 gives "report_normal_" + formatted date +
        // "_42.pdf".
        String filenameNormal = "report_normal_" + Utils.formatReport(dateNow, zone) + "_" + String.valueOf(activeDriver.getHosDriverId()) + ".pdf";
        report.setFilename(filenameNormal);
        // A second, large file name is set only when the report has pictures. CreateFileTask and
        // viewPDF both key off this.
        if (report.getPictures().size() > 0)
        {
            String filenameLarge = "report_big_" + Utils.formatReport(dateNow, zone) + "_" + String.valueOf(activeDriver.getHosDriverId()) + ".pdf";
            report.setFilenameLarge(filenameLarge);
        }

        // A new task per run. The task reads the static context, resources and dvirType, so these
        // must be set before execute.
        task = new CreateFileTask();
        task.setListener(this);
        task.execute(report);
    }

    public void viewPDF()
    {
        File pdf;

        // Prefers the large file, which holds the pictures, when one was named.
        if (report.getFilenameLarge() != null)
            pdf = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilenameLarge());
        else
            pdf = new File(Utils.getAlbumStorageDirHOS().toString() + "/" + report.getFilename());

        if (pdf.exists())
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                uri = Uri.fromFile(pdf);
            } else
            {
                uri = FileProvider.getUriForFile(this, "fileprovider", pdf);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }


            intent.setDataAndType(uri, "application/pdf");

            try
            {
                startActivityForResult(intent, 304);
            } catch (ActivityNotFoundException e)
            {
                // With no PDF viewer installed, an error is shown and pressing OK closes the
                // activity.
                DialogHandler.showMessage(this, getString(R.string.error), getString(R.string.error_no_pdf_activity_found), false, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }, null);
            }
        }
    }

    /**
     * Async task to generate the report pdf file
     */
    static class CreateFileTask extends AsyncTask<Report, Void, Boolean>
    {
        /**
         * Listener may be null while the activity is paused. The result is then held in
         * pendingResult.
         */
        private OnCreateFileListener listener;
        private Boolean pendingResult;

        @Override
        protected Boolean doInBackground(Report... reports)
        {
            Report report = reports[0];

            // PDFHandler takes its context and locale resources from static fields, so these are
            // copied over before building.
            PDFHandler.context = context;
            PDFHandler.resources = resources;

            // crea archivo de tamaño normal
            Boolean result = PDFHandler.CreatePDF(false, report, dvirType);

            // si el pdf creado tiene imagenes que iran en el de tamaño grande
            if (result && report.getPictures().size() > 0)
                result = PDFHandler.CreatePDF(true, report, dvirType);

            // The large file is built only if the normal one succeeded and the report has
            // pictures. A failure in either step returns false.
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // Reads the field once, so the null check and the call use the same reference.
            OnCreateFileListener list = listener;

            if (list != null)
                list.onCreateFileFinished(result);
            else
                pendingResult = result;
        }

        void removeListener()
        {
            listener = null;
        }

        public void setListener(OnCreateFileListener listener)
        {
            this.listener = listener;

            // Delivers a result held while no listener was attached, and clears it so it is
            // reported only once.
            if (listener != null && pendingResult != null)
            {
                Boolean res = pendingResult;
                pendingResult = null;
                listener.onCreateFileFinished(res);
            }
        }
    }

    private void showDialogLanguageDVIR()
    {
        try
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customDialog = inflater.inflate(R.layout.custom_language_dvir, null, false);
            final RadioButton rbEnglish = (RadioButton) customDialog.findViewById(R.id.rb_english);
            final RadioButton rbFrench = (RadioButton) customDialog.findViewById(R.id.rb_french);
            final RadioButton rbSpanish = (RadioButton) customDialog.findViewById(R.id.rb_spanish);

            // Only English and French are offered, and English is preselected.
            rbSpanish.setVisibility(View.GONE);
            rbEnglish.setChecked(true);

            if (alertDialog != null)
                if (alertDialog.isShowing())
                    alertDialog.dismiss();

            // The negative button has no listener, so it only closes the dialog and no PDF is
            // made.
            alertDialog = new AlertDialog.Builder(this)
                    .setView(customDialog)
                    .setTitle(getString(R.string.list_dvir_language_title))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();
            // Buttons are available through getButton only after show. Setting the positive click
            // here replaces the default auto-dismiss, so the code below closes the dialog itself.
            alertDialog.show();
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            /**
             * Override click on positive button - set the report language and generate the PDF
             */
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The last checked button wins. Since Spanish is hidden, only French or
                    // English can apply.
                    if (rbFrench.isChecked()) localeOfReport = Core.DVIRLanguage.fr.name();
                    if (rbEnglish.isChecked()) localeOfReport = Core.DVIRLanguage.en.name();
                    if (rbSpanish.isChecked()) localeOfReport = Core.DVIRLanguage.es.name();

                    // Only French swaps the shared resources. English keeps the app-language
                    // resources set in onCreate. onCreateFileFinished switches them back
                    // afterwards.
                    if (localeOfReport.equals(Core.DVIRLanguage.fr.name()))
                        resources = Utils.GetResourceByLocale(localeOfReport, InspectionActivity.this,
                                InspectionActivity.this.getWindowManager(), InspectionActivity.this.getAssets());

                    if (alertDialog != null)
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();

                    DoTaskPDF();
                }
            });

        } catch (Exception e)
        {
            // Any failure while building the dialog is only logged, so no PDF is generated in that
            // case.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

}
