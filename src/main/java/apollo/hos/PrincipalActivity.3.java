/*
 * Drives the main duty-status screen for the active driver: LoadingEvent runs its setup calls,
 * then attaches click handlers to the duty buttons, the diagnostic and malfunction labels, the
 * inspection button, the driver button and the deferral checkbox. The duty buttons share one path:
 * a motion check on activeDriver and lastDuty either shows a drive-carefully alert, or refreshes
 * lastDuty and hands a duty code string to checkConfirmationDeferral. The driver, co-driver,
 * accumulator and last-duty fields are shared state that these handlers read and replace, so each
 * tap sees whatever the previous one left there. Most handlers catch their own exceptions and log
 * them to Crashlytics.
 */
package apollo.hos;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Activity that registers itself for chart gestures, navigation item selection, adjuster and
 * logout task delegation, location selection and ECM changes, alongside the click handling wired
 * up in LoadingEvent.
 */
public class PrincipalActivity extends MyActivity implements OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener, IDelegateAdjusterTaskControl, IDelegateLogoutTaskController, IUpdateLocationSelected, OnECMChangeListener {

    //region Variables
    private Button btnOn, btnD, btnSB, btnPS, btnOff, btnPU, btnYM, btnDriver;
    /**
     * Labels that, when tapped, toast the diagnostic or malfunction codes currently logged for
     * this device.
     */
    private TextView tvDiagnostic, tvMalFunction;
    /**
     * Opens RoadInspectionActivity, but only while the motion check reports the vehicle as
     * stationary.
     */
    private FloatingActionButton ibInspection;
    /**
     * Its handler acts only for Canadian rule sets and sets its own checked state, text and
     * enabled flag from the deferral check result.
     */
    private CheckBox cbDeferral;
    /**
     * With exactly two entries, the driver button swaps the active driver and co-driver instead of
     * opening the co-driver screen; any other size or null opens that screen.
     */
    private List<Driver> drivers = null;
    /**
     * The rule set, HOS id and motion check of every handler come from this driver; if it is null,
     * the diagnostic query uses id 0.
     */
    private Driver activeDriver = null;
    /**
     * Cached accumulator that is cleared when drivers are toggled and reloaded from DriverAcumBL
     * when the deferral box is unchecked.
     */
    private DriverAcum activeDriverAcum = null;
    /**
     * Replaced from MySingleton each time the driver button toggles drivers.
     */
    private Driver coDriver = null;
    /**
     * Most recent active duty status, read by every motion check and by the deferral availability
     * check, and reloaded just before a duty code is passed on.
     */
    private Event lastDuty;
    //endregion

    //<editor-fold desc="Private Methods">
    // Initializes the main screen and wires up the click handlers of its controls.
    private void LoadingEvent() {
        // Everything below shares one try, so an exception in a setup call or in a registration is
        // logged and every later control is left without a click handler.
        try {
            initializeAutomaticSwitch();
            initializeAdverseConditionsSwitch();
            initializeDVIR();
            LoadingUI();
            initUI();

            // When the vehicle is in motion only an alert appears; otherwise lastDuty is reloaded,
            // so the field holds the latest stored status rather than the one cached earlier when
            // checkConfirmationDeferral runs.
            btnOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The motion check sees the previous lastDuty value, because the reload
                        // happens only in the else branch.
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("ON", true);
                        }
                    } catch (Exception e) {
                        // Exceptions are only logged, so a failed tap gives the user no feedback.
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            // Same guard as the ON button; this one and the SB, PS, OFF, PU and YM buttons below
            // differ only in the code string passed on.
            btnD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("D", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnSB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("SB", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("PS", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("OFF", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnPU.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("PU", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnYM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                            checkConfirmationDeferral("YM", true);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            tvDiagnostic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Diagnostics are looked up by device id together with the active driver's
                        // HOS id.
                        List<Core.DiagnosticCode> diagnostics = EventBL.GetDiagnosticsLogged(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);
                        // An empty list shows no toast at all.
                        if (diagnostics.size() > 0) {
                            String cods = "";
                            for (Core.DiagnosticCode code : diagnostics) {
                                // The separator goes in only once the string is non-empty, so
                                // values 1, 3 and 5 build up as "1", then "1, 3", then "1, 3, 5".
                                if (cods.length() > 0) {
                                    cods += ", ";
                                }
                                cods += code.getValue();
                            }
                            Toast.makeText(PrincipalActivity.this, cods, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            tvMalFunction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike diagnostics, malfunctions are queried by device id alone, so the
                        // list is the same whichever driver is active.
                        List<Core.MalfunctionCode> malfunctions = EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId());
                        if (malfunctions.size() > 0) {
                            String cods = "";
                            for (Core.MalfunctionCode code : malfunctions) {
                                if (cods.length() > 0) {
                                    cods += ", ";
                                }
                                cods += code.getValue();
                            }
                            Toast.makeText(PrincipalActivity.this, cods, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            ibInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike the duty buttons, this handler leaves lastDuty untouched before
                        // starting the inspection screen.
                        if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                            Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                        } else {
                            Intent intent = new Intent(PrincipalActivity.this, RoadInspectionActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            btnDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With exactly two drivers the tap swaps them without any motion check;
                        // ToggleDriver runs first, then the new active driver and co-driver are
                        // read back from MySingleton and the screen is redrawn.
                        if (drivers != null && drivers.size() == 2) {
                            DriverBL.ToggleDriver();
                            activeDriver = MySingleton.getInstance().getActiveDriver();
                            // The cached accumulator belonged to the previous active driver, so it
                            // is dropped here.
                            activeDriverAcum = null;
                            coDriver = MySingleton.getInstance().getCoDriver();
                            initUI();
                        } else {
                            // The co-driver screen can be opened only while stationary, just as
                            // the duty buttons can be used only then.
                            if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                                Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                            } else {
                                Intent intent = new Intent(PrincipalActivity.this, CoDriverActivity.class);
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            cbDeferral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For any rule set other than Canada the tap does nothing beyond the
                    // checkbox's own toggle.
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        if (((CheckBox) v).isChecked()) {
                            // Checking the box asks EventManagerUtil about availability using a
                            // freshly loaded accumulator, not the cached activeDriverAcum.
                            DriverAcum driverAcumNow = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                            int eDeferral = EventManagerUtil.IsDeferralAvailable(activeDriver, lastDuty, driverAcumNow);

                            // Result 1 goes on to ShowOffDutyTimeDeferred; results 2, 3 and 4 each
                            // undo the check, restore the default text, keep the box enabled and
                            // show their own alert; any other value leaves the box checked with no
                            // message.
                            switch (eDeferral) {
                                case 1:
                                    ShowOffDutyTimeDeferred(driverAcumNow);
                                    break;
                                case 2:
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setChecked(false);
                                    cbDeferral.setEnabled(true);
                                    Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.not_mandatory_hours));
                                    break;
                                case 3:
                                    cbDeferral.setChecked(false);
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setEnabled(true);
                                    Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.min_deferral_hours));
                                    break;
                                case 4:
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setChecked(false);
                                    cbDeferral.setEnabled(true);
                                    Utils.ShowDialog(PrincipalActivity.this, getString(R.string.alert), getString(R.string.text_off_hours_limit));
                                    break;
                            }
                        } else {
                            // Unchecking the box reloads the accumulator into the shared field; if
                            // none exists, nothing else happens and the box stays unchecked.
                            activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                            if (activeDriverAcum != null) {
                                // A deferral already on day 2 cannot be cleared here: the box is
                                // forced back to checked, relabelled and disabled.
                                if (activeDriverAcum.getDeferralDay() == 2) {
                                    cbDeferral.setChecked(true);
                                    cbDeferral.setText(R.string.deferral_day_2);
                                    cbDeferral.setEnabled(false);
                                } else {
                                    // Unchecking clears the deferral and records a "none" deferral event
                                    cbDeferral.setText(R.string.deferral);
                                    cbDeferral.setEnabled(true);
                                    // Both the deferral day and its timestamp go back to zero; the
                                    // accumulator is saved and queued for transfer before the
                                    // event is logged.
                                    activeDriverAcum.setDeferralDay(0);
                                    activeDriverAcum.setDeferralTimestamp(0L);
                                    DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                                    DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);
                                    // The event time is in whole seconds through integer division,
                                    // so a clock reading of 5,250 ms would become 5.
                                    EventBL.createDeferralEvent(Core.EventCodeDeferral.NONE.getCode(), Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), PrincipalActivity.this.getString(R.string.text_remark_none), System.currentTimeMillis()/1000L, 0);
                                    // Both deferral views are closed only after the accumulator
                                    // and the event are written.
                                    CloseDeferralView();
                                    CloseDeferralViewCollapse();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only failures during setup and registration reach this catch; the handlers run later
            // on taps, outside it.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }
}
