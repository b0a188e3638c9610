/*
 * Runs the roadside inspection screen: it shows the ELD certification details for the active
 * driver, lets the driver choose either an ELD data file export or a print/display of logs plus
 * one destination, and hands that choice to a file-creator task. LoadingUI binds views, computes
 * the export date range and wires the destination toggles, and LoadingEvent wires the two mode
 * buttons that set typeExportSelected. Pressing Generate validates the input in SendDataFile,
 * builds an ELDDataFile and starts the creator task, whose result comes back in
 * onResponse(ELDDataFileResponse). A web-service result starts a second sender task, which reports
 * in onResponse(FMCSAFileSenderResponse). The check flags, fileComment and the shared progress
 * dialog field link these steps, and leaving through back requires the driver's HOS password.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.DriverBL;
import bussinessLogic.FMCSAResponseBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateFMCSAFileSenderTaskControl;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.fmcsa.FMCSAFileSenderRequest;
import modelClasses.fmcsa.FMCSAFileSenderResponse;
import modelClasses.fmcsa.ValidationError;

import tasks.ELDDataFileCreatorTaskController;
import tasks.FMCSAFileSenderTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class RoadInspectionActivity extends MyActivity implements IDelegateELDDataFileCreatorTaskControl, IDelegateFMCSAFileSenderTaskControl {
    /**
     * Route codes passed to ELDDataFile as its first argument; SendDataFile derives one from the
     * mode and the checked destination. Export routes are 1, 2, 3, 5 and 7, and print/display
     * routes are 4, 6 and 8. onResponse groups the creator's codes the same way: 1 and 2 open a
     * CSV, 3 sends, 4 opens a PDF, and 5 to 8 report a sent email.
     */
    private final int ELD_DATA_FILE_EXPORT_LOCAL = 1;
    private final int ELD_DATA_FILE_EXPORT_USB = 2;
    private final int ELD_DATA_FILE_EXPORT_WS = 3;
    private final int ELD_DATA_FILE_EXPORT_EMAIL = 5;
    private final int PRINT_DISPLAY_LOGS = 4;
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;
    private final int ELD_DATA_FILE_EXPORT_EMAIL_AGENT = 7;
    private final int PRINT_DISPLAY_EMAIL_AGENT = 8;

    /**
     * Read from MySingleton in onCreate; when it is null the activity finishes before any view is
     * bound, and most code below dereferences it without a null check.
     */
    private Driver activeDriver;
    /**
     * One progress dialog shared by both tasks: SendDataFile shows a cancelable spinner, the
     * web-service branch of onResponse replaces it with a non-cancelable one, and both onResponse
     * methods and onPause dismiss whichever one is current.
     */
    private ProgressDialog dialog;

    /**
     * Only handed to ELDDataFile, in two argument slots; this class draws nothing on it.
     */
    private LineChart chart;
    private Button btnPrintDisplay, btnExportData;
    /**
     * Window of exported data, computed once in LoadingUI in the driver's time zone and read by
     * SendDataFile, so it reflects the day the screen was created.
     */
    private GregorianCalendar startDateExport, endDateExport;
    private View viewCertification;

    TextView tvTitle, tvIdentifier, tvDeviceName, tvRegistrationId, tvAuthenticationValue;
    TextView tvLabelName, tvLabelIdentifier, tvLabelRegistrationId, tvLabelAuthentication, tvTitleFooter1, tvTitleFooter2;
    LinearLayout llDeviceName, llModelIdentifier, llRegistrationId, llEldAuthentication;

    ImageView ivRegistrationMarket;
    CardView cvDataTransfer;
    ImageView btnExportLocal, btnExportUSB, btnExportWS, btnExportEmail, btnExportEmailAgent, btnExportLocalPD, btnExportEmailPD, btnEmailAgentPD;
    /**
     * Comment text captured by SendDataFile after Utils.cleanString; kept in a field because the
     * web-service branch of onResponse sends it again with the file in FMCSAFileSenderRequest.
     */
    private String fileComment = "";
    /**
     * Destination flags. Each toggle handler sets or unsets its own flag and clears the others, so
     * at most one is true. The print/display local, email and email-agent buttons share flags with
     * their export counterparts.
     */
    boolean btnExportLocalCheck, btnExportUSBCheck, btnExportWSCheck, btnExportEmailCheck, btnExportEmailAgentCheck;
    View viewTypeFileExport, viewTypeFilePrintDisplay, viewComment;
    EditText tvFileComment, tvEmail;
    TextView tvEmailLabel;
    Button btnGenerate;
    /**
     * -1 until a mode button is pressed, then ELD_DATA_FILE_EXPORT_LOCAL for export mode or
     * PRINT_DISPLAY_LOGS for print/display. Generate passes this value to SendDataFile as the
     * mode, not as the final route.
     */
    int typeExportSelected = -1;
    /**
     * Held so onPause can cancel a running task; onPause sets both back to null.
     */
    private ELDDataFileCreatorTaskController eldDataFileCreatorTaskController;
    private FMCSAFileSenderTaskController fmcsaFileSenderTaskController;

    /**
     * Back-press gate: shows a non-cancelable dialog with a password field and compares the entry
     * to the driver's HOS password with equals, so the match is exact and case sensitive. A
     * mismatch only shows a toast.
     */
    private void CreateAskPasswordDialog(){
        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_ask_password, null, false);

            final TextView tvPassword = view.findViewById(R.id.tvPassword);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(view).setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String pass = tvPassword.getText().toString();
                            // On a match the dialog closes and the activity finishes. When the
                            // launching intent carries the widget extra, LoginActivity is started
                            // first.
                            if(activeDriver.getHosPassword().equals(pass)){
                                dialog.dismiss();
                                Intent current = getIntent();
                                // getBoolean returns false for an absent key, so only an explicit
                                // true extra leads to LoginActivity; the null checks cover an
                                // intent with no extras.
                                if(current != null && current.getExtras() != null && current.getExtras().getBoolean("Launcher_Widget")){
                                    Intent intent = new Intent(RoadInspectionActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            }
                            else
                                Toast.makeText(RoadInspectionActivity.this, getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();

        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * super is not called, so back never closes the screen directly; the only way out is the
     * password dialog's OK path.
     */
    @Override
    public void onBackPressed() {
        CreateAskPasswordDialog();
    }

    /**
     * Wires the two mode buttons. This must run after LoadingUI, because the buttons and panels it
     * touches are bound there; otherwise the exception is logged and no listener is set.
     */
    private void LoadingEvent(){
        try{
            btnPrintDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each switch of mode resets every flag, empties the comment and email fields
                    // and restores every icon, so no selection carries over between modes.
                    clearAllChecks();
                    clearAllImages();
                    cvDataTransfer.setVisibility(View.VISIBLE);
                    viewTypeFilePrintDisplay.setVisibility(View.VISIBLE);
                    viewTypeFileExport.setVisibility(View.GONE);
                    // SendDataFile maps any mode other than ELD_DATA_FILE_EXPORT_LOCAL to the
                    // print/display routes.
                    typeExportSelected = PRINT_DISPLAY_LOGS;
                }
            });

            btnExportData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllChecks();
                    clearAllImages();
                    cvDataTransfer.setVisibility(View.VISIBLE);
                    viewTypeFilePrintDisplay.setVisibility(View.GONE);
                    viewTypeFileExport.setVisibility(View.VISIBLE);
                    // Export mode starts as local; the actual route still comes from the
                    // destination flags when Generate is pressed.
                    typeExportSelected = ELD_DATA_FILE_EXPORT_LOCAL;
                }
            });
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Binds the views, computes the export range, fills the certification card from
     * EldDataManager, and sets up the destination toggles and the Generate button. An exception
     * stops binding at that point and is only logged, which leaves later fields null.
     */
    private void LoadingUI(){
        try {
            chart =  findViewById(R.id.chart);
            btnPrintDisplay = findViewById(R.id.btnPrintDisplay);
            btnExportData = findViewById(R.id.btnExportData);

            // Both calendars start from the current time in the driver's zone. Example: on the
            // 20th with daySpan 7, the end is the 20th at 23:59:59 and the start is the 13th at
            // 00:00:00; with daySpan 14 the start is the 6th.
            TimeZone timeZoneDriver = TimeZone.getTimeZone(activeDriver.TimeZone());
            endDateExport = new GregorianCalendar(timeZoneDriver);
            endDateExport.set(GregorianCalendar.HOUR_OF_DAY, 23);
            endDateExport.set(GregorianCalendar.MINUTE, 59);
            endDateExport.set(GregorianCalendar.SECOND, 59);

            // Rule sets 5 and 6 look back 14 days instead of 7.
            int daySpan = 7;
            if (activeDriver.getRuleSet() == 5 || activeDriver.getRuleSet() == 6)
                daySpan = 14;

            startDateExport = new GregorianCalendar(timeZoneDriver);
            // The start copies the end's instant before subtracting, so both dates count from the
            // same day; the time is then moved to midnight.
            startDateExport.setTime(endDateExport.getTime());
            startDateExport.add(GregorianCalendar.DAY_OF_MONTH, -daySpan);
            startDateExport.set(GregorianCalendar.HOUR_OF_DAY, 0);
            startDateExport.set(GregorianCalendar.MINUTE, 0);
            startDateExport.set(GregorianCalendar.SECOND, 0);

            // Certification
            viewCertification = findViewById(R.id.viewCertification);
            tvTitle = viewCertification.findViewById(R.id.tvTitle);
            tvLabelName = viewCertification.findViewById(R.id.tvLabelName);
            tvLabelIdentifier = viewCertification.findViewById(R.id.tvLabelIdentifier);
            tvLabelRegistrationId = viewCertification.findViewById(R.id.tvLabelRegistrationId);
            tvLabelAuthentication = viewCertification.findViewById(R.id.tvLabelAuthentication);
            tvTitleFooter1 = viewCertification.findViewById(R.id.tvTitleFooter1);
            tvTitleFooter2 = viewCertification.findViewById(R.id.tvTitleFooter2);

            tvDeviceName = viewCertification.findViewById(R.id.tvDeviceName);
            tvIdentifier = viewCertification.findViewById(R.id.tvIdentifier);
            tvRegistrationId = viewCertification.findViewById(R.id.tvRegistrationId);
            tvAuthenticationValue = viewCertification.findViewById(R.id.tvAuthenticationValue);
            llDeviceName = viewCertification.findViewById(R.id.llDeviceName);
            llModelIdentifier = viewCertification.findViewById(R.id.llModelIdentifier);
            llRegistrationId = viewCertification.findViewById(R.id.llRegistrationId);
            llEldAuthentication = viewCertification.findViewById(R.id.llEldAuthentication);
            llEldAuthentication = viewCertification.findViewById(R.id.llEldAuthentication);
            ivRegistrationMarket = viewCertification.findViewById(R.id.ivRegistrationMarket);

            // The certification rows and the registration mark are hidden when Utils.isCanada
            // accepts the rule set and Utils.isAllowToUseCanada is false. Otherwise they are
            // shown, although the next block may hide them again.
            if(!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet())){
                llDeviceName.setVisibility(View.GONE);
                llModelIdentifier.setVisibility(View.GONE);
                llRegistrationId.setVisibility(View.GONE);
                llEldAuthentication.setVisibility(View.GONE);
                ivRegistrationMarket.setVisibility(View.GONE);
            } else {
                llDeviceName.setVisibility(View.VISIBLE);
                llModelIdentifier.setVisibility(View.VISIBLE);
                llRegistrationId.setVisibility(View.VISIBLE);
                llEldAuthentication.setVisibility(View.VISIBLE);
                ivRegistrationMarket.setVisibility(View.VISIBLE);
            }

            if(Utils.isIsotrackConfig() && Utils.isCanada(activeDriver.getRuleSet())){
                // With no connected device the visibility from the previous block stays. A device
                // whose type is not GEOMETRIS hides the same rows.
                BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
                if(device != null && ConnectionManager.getInstance().getDeviceType(device.getName()) != Core.BTDeviceType.GEOMETRIS){
                    llDeviceName.setVisibility(View.GONE);
                    llModelIdentifier.setVisibility(View.GONE);
                    llRegistrationId.setVisibility(View.GONE);
                    llEldAuthentication.setVisibility(View.GONE);
                    ivRegistrationMarket.setVisibility(View.GONE);
                }
            }

            // The labels and values depend on the rule set. The Canadian branch shows provider,
            // identifier, certification and authentication value. The other branch shows device
            // name, model identifier and registration id, hides the authentication row, and always
            // hides the registration mark, overriding the blocks above.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(activeDriver);
            if(Utils.isCanada(activeDriver.getRuleSet())){
                tvTitle.setText(getString(R.string.text_canada_information));
                tvLabelName.setText(getString(R.string.text_eld_provider));
                tvLabelIdentifier.setText(getString(R.string.text_eld_identifier));
                tvLabelRegistrationId.setText(getString(R.string.text_eld_certification));
                tvLabelAuthentication.setText(getString(R.string.text_authentication_value));
                tvTitleFooter1.setText(getString(R.string.text_registered_with_canada));
                tvTitleFooter2.setText(getString(R.string.text_technical_standard));

                tvLabelAuthentication.setVisibility(View.VISIBLE);
                tvAuthenticationValue.setVisibility(View.VISIBLE);

                tvDeviceName.setText(eldInformation.getEldProvider());
                tvIdentifier.setText(eldInformation.getEldIdentifier());
                tvRegistrationId.setText(eldInformation.getEldCertification());
                tvAuthenticationValue.setText(eldInformation.getEldAuthentication());
            } else {
                tvTitle.setText(getString(R.string.text_fmcsa_information));
                tvLabelName.setText(getString(R.string.text_device_name));
                tvLabelIdentifier.setText(getString(R.string.text_model_identifier));
                tvLabelRegistrationId.setText(getString(R.string.text_registration_id));
                tvTitleFooter1.setText(getString(R.string.text_registered_with_fmcsa));
                tvTitleFooter2.setText(getString(R.string.text_hos_49_cfr_part_395));

                tvLabelAuthentication.setVisibility(View.GONE);
                tvAuthenticationValue.setVisibility(View.GONE);

                tvDeviceName.setText(eldInformation.getDeviceName());
                tvIdentifier.setText(eldInformation.getModelIdentifier());
                tvRegistrationId.setText(eldInformation.getRegistrationId());

                ivRegistrationMarket.setVisibility(View.GONE);
            }

            // The transfer card starts hidden and only the mode buttons reveal it. The email field
            // and its label start hidden and only the email toggles show them.
            cvDataTransfer =  findViewById(R.id.cvDataTransfer);
            cvDataTransfer.setVisibility(View.GONE);
            viewTypeFileExport = findViewById(R.id.viewTypeFileExport);
            viewTypeFilePrintDisplay = findViewById(R.id.viewTypeFilePrintDisplay);

            viewComment = findViewById(R.id.viewComment);
            tvFileComment = viewComment.findViewById(R.id.tvFileComment);
            tvEmail = viewComment.findViewById(R.id.tvEmail);
            tvEmailLabel = viewComment.findViewById(R.id.tvEmailLabel);
            tvEmail.setVisibility(View.GONE);
            tvEmailLabel.setVisibility(View.GONE);
            btnGenerate = findViewById(R.id.btnGenerate);

            // The print/display panel reuses the ids btnExportLocal and btnExportEmail, so each
            // lookup is scoped to its own panel view to get distinct buttons.
            btnExportLocalPD = viewTypeFilePrintDisplay.findViewById(R.id.btnExportLocal);
            btnExportEmailPD = viewTypeFilePrintDisplay.findViewById(R.id.btnExportEmail);
            btnEmailAgentPD = viewTypeFilePrintDisplay.findViewById(R.id.btnEmailAgentPD);

            btnExportLocal = viewTypeFileExport.findViewById(R.id.btnExportLocal);
            btnExportUSB = viewTypeFileExport.findViewById(R.id.btnExportUSB);
            btnExportWS = viewTypeFileExport.findViewById(R.id.btnExportWS);
            btnExportEmail = viewTypeFileExport.findViewById(R.id.btnExportEmail);
            btnExportEmailAgent = viewTypeFileExport.findViewById(R.id.btnExportEmailAgent);

            // A Canadian rule set hides USB and web-service export, and any other rule set hides
            // both email-agent buttons. When Canadian use is not allowed, those email-agent
            // buttons are hidden as well. Example: with a Canadian rule set that is allowed,
            // export mode keeps local, email and email agent.
            if(!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet())){
                btnEmailAgentPD.setVisibility(View.GONE);
                btnExportUSB.setVisibility(View.GONE);
                btnExportWS.setVisibility(View.GONE);
                btnExportEmailAgent.setVisibility(View.GONE);
            }

            if(Utils.isCanada(activeDriver.getRuleSet())){
                btnExportUSB.setVisibility(View.GONE);
                btnExportWS.setVisibility(View.GONE);
            }else{
                btnExportEmailAgent.setVisibility(View.GONE);
                btnEmailAgentPD.setVisibility(View.GONE);
            }

            // Every toggle follows one pattern. clearAllImages first resets all icons and hides
            // Generate and the email field. A click on an unselected destination then marks its
            // icon, sets its flag and shows Generate, while a click on a selected one only unsets
            // the flag, leaving Generate hidden. The other flags are cleared afterward.
            btnExportLocalPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportLocalCheck){
                        btnExportLocalPD.setImageResource(R.drawable.pdf);
                        btnExportLocalCheck = false;
                    }else{
                        // Local selection relabels Generate with the save text, which
                        // clearAllImages sets back to the export text.
                        btnExportLocalPD.setImageResource(R.drawable.pdf_check);
                        btnExportLocalCheck = true;
                        btnGenerate.setVisibility(View.VISIBLE);
                        btnGenerate.setText(getString(R.string.save));
                    }
                    btnExportUSBCheck = false;
                    btnExportWSCheck = false;
                    btnExportEmailCheck = false;
                    btnExportEmailAgentCheck = false;
                }
            });
            btnExportEmailPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportEmailCheck){
                        btnExportEmailPD.setImageResource(R.drawable.email_shared);
                        btnExportEmailCheck = false;
                        tvEmailLabel.setVisibility(View.GONE);
                        tvEmail.setVisibility(View.GONE);
                    } else {
                        // Email destinations also show the address field, which SendDataFile
                        // requires to be non-empty.
                        btnExportEmailPD.setImageResource(R.drawable.email_shared_check);
                        btnExportEmailCheck = true;
                        tvEmailLabel.setVisibility(View.VISIBLE);
                        tvEmail.setVisibility(View.VISIBLE);
                        btnGenerate.setVisibility(View.VISIBLE);
                    }
                    btnExportLocalCheck = false;
                    btnExportUSBCheck = false;
                    btnExportWSCheck = false;
                    btnExportEmailAgentCheck = false;
                }
            });
            btnEmailAgentPD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportEmailAgentCheck){
                        btnEmailAgentPD.setImageResource(R.drawable.email_agent_uncheck);
                        btnExportEmailAgentCheck = false;
                        tvEmailLabel.setVisibility(View.GONE);
                        tvEmail.setVisibility(View.GONE);
                    } else {
                        // Email-agent selection shows the same address field and shares
                        // btnExportEmailAgentCheck with the export panel's agent button.
                        btnEmailAgentPD.setImageResource(R.drawable.email_agent_check);
                        btnExportEmailAgentCheck = true;
                        tvEmailLabel.setVisibility(View.VISIBLE);
                        tvEmail.setVisibility(View.VISIBLE);
                        btnGenerate.setVisibility(View.VISIBLE);
                    }
                    btnExportLocalCheck = false;
                    btnExportUSBCheck = false;
                    btnExportWSCheck = false;
                    btnExportEmailCheck = false;
                }
            });

            btnExportLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportLocalCheck){
                        btnExportLocal.setImageResource(R.drawable.device);
                        btnExportLocalCheck = false;
                    }else{
                        btnExportLocal.setImageResource(R.drawable.device_check);
                        btnExportLocalCheck = true;
                        btnGenerate.setVisibility(View.VISIBLE);
                        btnGenerate.setText(getString(R.string.save));
                    }
                    btnExportUSBCheck = false;
                    btnExportWSCheck = false;
                    btnExportEmailCheck = false;
                    btnExportEmailAgentCheck = false;
                }
            });
            btnExportUSB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportUSBCheck){
                        btnExportUSB.setImageResource(R.drawable.usb);
                        btnExportUSBCheck = false;
                    }else{
                        // USB and web-service selections keep the export label that clearAllImages
                        // set on Generate.
                        btnExportUSB.setImageResource(R.drawable.usb_check);
                        btnExportUSBCheck = true;
                        btnGenerate.setVisibility(View.VISIBLE);
                    }
                    btnExportLocalCheck = false;
                    btnExportWSCheck = false;
                    btnExportEmailCheck = false;
                    btnExportEmailAgentCheck = false;
                }
            });
            btnExportWS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportWSCheck){
                        btnExportWS.setImageResource(R.drawable.webservice);
                        btnExportWSCheck = false;
                    }else{
                        btnExportWS.setImageResource(R.drawable.webservice_check);
                        btnExportWSCheck = true;
                        btnGenerate.setVisibility(View.VISIBLE);
                    }
                    btnExportLocalCheck = false;
                    btnExportUSBCheck = false;
                    btnExportEmailCheck = false;
                    btnExportEmailAgentCheck = false;
                }
            });
            btnExportEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportEmailCheck){
                        btnExportEmail.setImageResource(R.drawable.email_shared);
                        btnExportEmailCheck = false;
                        tvEmailLabel.setVisibility(View.GONE);
                        tvEmail.setVisibility(View.GONE);
                    } else {
                        btnExportEmail.setImageResource(R.drawable.email_shared_check);
                        btnExportEmailCheck = true;
                        tvEmailLabel.setVisibility(View.VISIBLE);
                        tvEmail.setVisibility(View.VISIBLE);
                        btnGenerate.setVisibility(View.VISIBLE);
                    }
                    btnExportLocalCheck = false;
                    btnExportUSBCheck = false;
                    btnExportWSCheck = false;
                    btnExportEmailAgentCheck = false;
                }
            });
            btnExportEmailAgent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAllImages();
                    if(btnExportEmailAgentCheck){
                        btnExportEmailAgent.setImageResource(R.drawable.email_agent_uncheck);
                        btnExportEmailAgentCheck = false;
                        tvEmailLabel.setVisibility(View.GONE);
                        tvEmail.setVisibility(View.GONE);
                    } else {
                        btnExportEmailAgent.setImageResource(R.drawable.email_agent_check);
                        btnExportEmailAgentCheck = true;
                        tvEmailLabel.setVisibility(View.VISIBLE);
                        tvEmail.setVisibility(View.VISIBLE);
                        btnGenerate.setVisibility(View.VISIBLE);
                    }
                    btnExportLocalCheck = false;
                    btnExportUSBCheck = false;
                    btnExportWSCheck = false;
                    btnExportEmailCheck = false;
                }
            });
            // For Canadian rule sets, an extra confirmation is needed when no device is connected
            // and Utils.isEngineSynchronizationCompliance is false. Confirming calls SendDataFile
            // with the same mode.
            btnGenerate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activeDriver != null && Utils.isCanada(activeDriver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected() && !Utils.isEngineSynchronizationCompliance()){
                        ShowExportWithOutEcmMConfirmation(typeExportSelected);
                    }else {
                        SendDataFile(typeExportSelected);
                    }
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Turns the mode and the checked destination into a route code, validates the input, and then
     * starts the creator task with an ELDDataFile spanning startDateExport to endDateExport. The
     * result arrives in onResponse(ELDDataFileResponse).
     */
    private void SendDataFile(int type) {
        try {
            int pathAction = ELD_DATA_FILE_EXPORT_LOCAL;
            // Flags are read in priority order: USB, web service, email, then email agent; with
            // none set, export stays local. Example: export mode with btnExportWSCheck gives 3.
            if(type == ELD_DATA_FILE_EXPORT_LOCAL){
                if(btnExportUSBCheck)
                    pathAction = ELD_DATA_FILE_EXPORT_USB;
                else if(btnExportWSCheck)
                    pathAction = ELD_DATA_FILE_EXPORT_WS;
                else if(btnExportEmailCheck)
                    pathAction = ELD_DATA_FILE_EXPORT_EMAIL;
                else if(btnExportEmailAgentCheck)
                    pathAction = ELD_DATA_FILE_EXPORT_EMAIL_AGENT;
            }else{
                // Any mode other than 1, including the initial -1, takes this branch. Local
                // selection yields 4, email 6 and email agent 8.
                pathAction = PRINT_DISPLAY_LOGS;
                if(btnExportEmailCheck)
                    pathAction = PRINT_DISPLAY_LOGS_EMAIL;
                else if(btnExportEmailAgentCheck)
                    pathAction = PRINT_DISPLAY_EMAIL_AGENT;
            }

            String email = tvEmail.getText().toString();

            // The comment is cleaned before the length check, so the 4 to 60 rule applies to the
            // cleaned, trimmed text. For example, "  ok  " trims to 2 characters and is rejected.
            fileComment = tvFileComment.getText().toString();
            fileComment = Utils.cleanString(fileComment);
            // Checks run in order and stop at the first failure: an email route with an empty
            // address, then a USB route when Utils.getFMCSAUSBDir is empty, then the comment
            // length. The address is only checked for emptiness.
            if(email.length() == 0 && (pathAction == ELD_DATA_FILE_EXPORT_EMAIL || pathAction == PRINT_DISPLAY_LOGS_EMAIL || pathAction == ELD_DATA_FILE_EXPORT_EMAIL_AGENT || pathAction == PRINT_DISPLAY_EMAIL_AGENT)){
                tvEmail.setError(getString(R.string.field_required));
                return;
            }
            else if (pathAction == ELD_DATA_FILE_EXPORT_USB && Utils.getFMCSAUSBDir().length() == 0){
                Utils.ShowDialog(this, getString(R.string.warning), getString(R.string.no_fmcsa_usb_detected));
                return;
            }else if(fileComment.trim().length() < 4 || fileComment.trim().length() > 60 ) {
                tvFileComment.setError(getString(R.string.field_between, 4,60));
                return;
            }

            // The spinner is cancelable, but cancelling only closes the dialog; no cancel listener
            // is set, so the task is not stopped.
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.generating_file));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialog.show();

            eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
            eldDataFileCreatorTaskController.setListener(this);

            HosClient hosClient = MySingleton.getInstance().getHosAppClient();
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            // The unidentified-driver record comes from DriverBL, using the current client, the
            // active driver and the vehicle profile, and goes into the file alongside the active
            // driver.
            Driver unidentifiedDriver = DriverBL.GetDriverUnidentified(hosClient, activeDriver, vp);

            // The email field's text is passed for every route, whatever it holds.
            ELDDataFile dataFile = new ELDDataFile(pathAction, hosClient, activeDriver, unidentifiedDriver,
                    fileComment, startDateExport.getTime(), endDateExport.getTime(), chart, chart, 0.0, false, email);

            eldDataFileCreatorTaskController.execute(dataFile);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Non-cancelable, so the user must choose a button. Cancel only closes the dialog; Export
     * calls SendDataFile, which still runs all of its validations.
     */
    private void ShowExportWithOutEcmMConfirmation(int pathAction) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.confirm_export_without_ecm))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.text_button_export), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SendDataFile(pathAction);
                        }
                    })
                    .show();

        }catch(Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Called on every mode switch and after a finished request. Besides the flags, it empties the
     * comment and email fields; an exception here is ignored.
     */
    private void clearAllChecks(){
        try {
            btnExportLocalCheck = false;
            btnExportUSBCheck = false;
            btnExportWSCheck = false;
            btnExportEmailCheck = false;
            btnExportEmailAgentCheck = false;
            tvFileComment.setText("");
            tvEmail.setText("");
        }catch (Exception ex){

        }
    }
    /**
     * Puts every destination icon back to unselected, hides the email field and Generate, and
     * resets the Generate label to the export text.
     */
    private void clearAllImages() {
        try {
            btnExportLocalPD.setImageResource(R.drawable.pdf);
            btnExportEmailPD.setImageResource(R.drawable.email_shared);
            btnEmailAgentPD.setImageResource(R.drawable.email_agent_uncheck);
            btnExportLocal.setImageResource(R.drawable.device);
            btnExportUSB.setImageResource(R.drawable.usb);
            btnExportWS.setImageResource(R.drawable.webservice);
            btnExportEmail.setImageResource(R.drawable.email_shared);
            btnExportEmailAgent.setImageResource(R.drawable.email_agent_uncheck);
            tvEmail.setVisibility(View.GONE);
            tvEmailLabel.setVisibility(View.GONE);
            btnGenerate.setVisibility(View.GONE);
            btnGenerate.setText(getString(R.string.export));
        } catch (Exception ex) {

        }
    }

    /**
     * Without an active driver, the activity opens LoginActivity in a new, cleared task and
     * finishes without setting a layout. LoadingUI must precede LoadingEvent because the mode
     * buttons are bound in LoadingUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        if(activeDriver == null){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else {
            setContentView(R.layout.activity_road_inspection);

            LoadingUI();
            LoadingEvent();
        }
    }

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

    @Override
    public void onResponse(ELDDataFileResponse result) {
        // Selections are kept after errors so the user can retry
        boolean cleanAll = false;
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (result != null) {
                String strTitle, strBody;
                Intent openFileRelatedApp;
                Uri path;
                switch (result.getResponse()) {
                    case -1:
                        strTitle = getString(R.string.warning);
                        strBody = getString(R.string.error_generating_file);
                        Utils.ShowDialog(this, strTitle, strBody);
                        break;
                    case 3:
                        // Web-service route: replaces the spinner with a non-cancelable sending
                        // dialog and starts the sender task with the first generated file and the
                        // comment stored by SendDataFile. onResponse(FMCSAFileSenderResponse)
                        // dismisses this dialog.
                        dialog = new ProgressDialog(this);
                        dialog.setMessage(getString(R.string.sending_eld_data_file_to_fmcsa));
                        dialog.setCancelable(false);
                        dialog.show();

                        fmcsaFileSenderTaskController = new FMCSAFileSenderTaskController();
                        fmcsaFileSenderTaskController.setListener(this);

                        File file = result.getFilesRequestList().get(0);
                        FMCSAFileSenderRequest request = new FMCSAFileSenderRequest(file, fileComment);
                        fmcsaFileSenderTaskController.execute(request);

                        cleanAll = true;
                        break;
                    case 4:
                        // A PDF from print/display opens in a viewer. Below Android N a file URI
                        // is used; from N on, a FileProvider content URI with the "fileprovider"
                        // authority and a read grant is used, since file URIs shared with other
                        // apps throw FileUriExposedException there. NO_HISTORY keeps the viewer
                        // out of the back stack.
                        openFileRelatedApp = new Intent();
                        openFileRelatedApp.setAction(Intent.ACTION_VIEW);
                        openFileRelatedApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            path = Uri.fromFile(result.getFilesRequestList().get(0));
                        } else {
                            path = FileProvider.getUriForFile(this, "fileprovider", result.getFilesRequestList().get(0));
                            openFileRelatedApp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        openFileRelatedApp.setDataAndType(path, "application/pdf");
                        startActivity(openFileRelatedApp);
                        cleanAll = true;
                        break;
                    case 1:
                    case 2:
                        // The local and USB routes open the first generated file the same way, as
                        // text/csv.
                        openFileRelatedApp = new Intent();
                        openFileRelatedApp.setAction(Intent.ACTION_VIEW);
                        openFileRelatedApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            path = Uri.fromFile(result.getFilesRequestList().get(0));
                        } else {
                            path = FileProvider.getUriForFile(this, "fileprovider", result.getFilesRequestList().get(0));
                            openFileRelatedApp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        openFileRelatedApp.setDataAndType(path, "text/csv");
                        startActivity(openFileRelatedApp);
                        cleanAll = true;
                        break;
                    // USB failures keep the selections so the driver can retry: -2 means no USB
                    // directory and -3 means not enough space. -4 means a copy error.
                    case -2:
                        strTitle = getString(R.string.warning);
                        strBody = getString(R.string.no_fmcsa_usb_detected);
                        Utils.ShowDialog(this, strTitle, strBody);
                        break;
                    case -3:
                        strTitle = getString(R.string.warning);
                        strBody = getString(R.string.fmcsa_usb_not_space);
                        Utils.ShowDialog(this, strTitle, strBody);
                        break;
                    case -4:
                        strTitle = getString(R.string.warning);
                        strBody = getString(R.string.error_copying_file);
                        Utils.ShowDialog(this, strTitle, strBody);
                        break;
                    // All four email routes, export and print/display alike, share one success
                    // message with an empty title.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        strTitle = "";
                        strBody = getString(R.string.email_sent);
                        Utils.ShowDialog(this, strTitle, strBody);
                        cleanAll = true;
                        break;
                    case -5:
                        strTitle = getString(R.string.warning);
                        strBody = getString(R.string.error_sending_email);
                        Utils.ShowDialog(this, strTitle, strBody);
                        break;
                    default:
                        cleanAll = true;
                        break;
                }
            } else {
                cleanAll = true;
            }
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

        // This runs outside the try, so an exception caught before cleanAll is set leaves the
        // selections in place.
        if(cleanAll) {
            clearAllChecks();
            clearAllImages();
        }
    }

    /**
     * Handles the sender task's result. -1 and -5 show warnings, and 3 with a non-null FMCSA
     * response records it and shows a summary. Other codes and a null result only dismiss the
     * dialog. Selections are not cleared here, because the creator's onResponse already cleared
     * them.
     */
    @Override
    public void onResponse(FMCSAFileSenderResponse result) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (result != null) {
                String strTitle, strBody;

                switch (result.getResponse()) {
                    case -1:
                        strTitle = getString(R.string.warning);
                        strBody = getString(R.string.error_generating_file);
                        Utils.ShowDialog(this, strTitle, strBody);
                        break;
                    case -5:
                        strTitle = getString(R.string.warning);
                        strBody = getString(R.string.error_sending_eld_data_file_to_fmcsa);
                        Utils.ShowDialog(this, strTitle, strBody);
                        break;
                    case 3:
                        if (result.getFmcsaResponse() != null) {
                            // The response is stored through FMCSAResponseBL under the driver's
                            // HOS id before the summary is shown.
                            FMCSAResponseBL.AddFMCSAResponseToTransfer(result.getFmcsaResponse(), activeDriver.getHosDriverId());

                            String submissionId = result.getFmcsaResponse().getSubmissionId();
                            String errorDetails = "";
                            // Each error detail is prefixed with two newlines, so errors "A" and
                            // "B" give "\n\nA\n\nB" and no errors give an empty string. The result
                            // is the third format argument after submission id and status.
                            for (ValidationError validationError : result.getFmcsaResponse().getErrors()) {
                                errorDetails += "\n\n" + validationError.getDetail();
                            }
                            String status = result.getFmcsaResponse().getStatus();

                            strTitle = getString(R.string.eld_data_file_response_title);
                            strBody = getString(R.string.eld_data_file_response, submissionId, status, errorDetails);
                            Utils.ShowDialog(this, strTitle, strBody);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {

        }
    }
}
