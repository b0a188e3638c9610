/*
 * Drives the driver's change to the PU or SB duty status and the remark dialogs that follow it. A
 * confirmation dialog builds the new event into newDuty, sets annotationCheck to 1 and calls
 * showAnnotationsDialog. The ON-duty and PU remark dialogs first pre-check their options from an
 * earlier event's comma-separated remark. On OK they join the checked labels and free text into a
 * new remark and a RemarkONVO or RemarkPUVO, check that the remark's length is in range, pass it
 * to setRemark, raise annotationCheck and call showAnnotationsDialog again. lastDuty and
 * activeDriver must be set before these methods run, and every failure is only logged to
 * Crashlytics.
 */
package apollo.hos;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import bussinessLogic.EventBL;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.RuleSet;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;

import utils.Core;
import utils.MyActivity;
import utils.Utils;

public class PrincipalActivity extends MyActivity
		implements OnChartGestureListener, NavigationView.OnNavigationItemSelectedListener,
		IDelegateAdjusterTaskControl, IDelegateLogoutTaskController,
		IUpdateLocationSelected, OnECMChangeListener {

	/**
	 * Current duty event, which both click methods check with EventBL.GetNewDutyStatus so that a
	 * change to the same status is never offered.
	 */
	private Event lastDuty;
	/**
	 * Event built when a status change is confirmed; the annotation flow starts only when
	 * buildNewEvent returns non-null.
	 */
	private Event newDuty;

	/**
	 * Shared by the PU and SB confirmations so that a still-open confirmation is dismissed before
	 * a new one is shown.
	 */
	private AlertDialog newDutyStatusAlert;
	/**
	 * Reassigned each time the ON-duty dialog inflates its layout; its OK handler reads the
	 * selected item as a RuleSet.
	 */
	private Spinner spCrossingBorderSpinner;
	/**
	 * Dereferenced without a null check in ShowAnnotationForON for the fuel unit and rule set, so
	 * it must be assigned before that dialog opens.
	 */
	private Driver activeDriver = null;
	/**
	 * One remark dialog at a time, shared by the ON and PU dialogs; each dismisses any open one
	 * before building its own.
	 */
	private AlertDialog remarkAlert;
	/**
	 * Set to 1 when a new duty event is built, then raised by one after each accepted remark, just
	 * before showAnnotationsDialog runs again.
	 */
	private int annotationCheck = 0;

	/**
	 * Asks to confirm a change to PU, and does nothing when the status from lastDuty is already
	 * PU.
	 */
	private void PUClickStatusChange() {
		try {
			if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
				if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
					newDutyStatusAlert.dismiss();
				}
				// Rebuilt on every call rather than reused, so its title and message always match
				// the requested status.
				newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "PU")).setCancelable(true)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Checked again at click time because lastDuty is a field and can
								// be reassigned while the dialog is open.
								if (!EventBL.GetNewDutyStatus(lastDuty).equals("PU")) {
									// PU is built with the ALLOWED_CONDITIONS event type and a
									// last argument of 1, whereas SB uses DUTY_STATUS and 2.
									newDuty = buildNewEvent("PU", Core.EventType.ALLOWED_CONDITIONS.ordinal(), 1);
									if (newDuty != null) {
										annotationCheck = 1;
										showAnnotationsDialog();
									}
								}
							}
						}).create();
				newDutyStatusAlert.show();
			}
		} catch (Exception ex) {
			// Failures are only logged, so the user sees no dialog when one is thrown here.
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Same flow as PUClickStatusChange, for the SB status.
	 */
	private void SBClickStatusChange() {
		try {
			if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
				if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
					newDutyStatusAlert.dismiss();
				}
				newDutyStatusAlert = new AlertDialog.Builder(this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.change_status, "SB")).setCancelable(true)
						.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (!EventBL.GetNewDutyStatus(lastDuty).equals("SB")) {
									// Built with the DUTY_STATUS ordinal and 2, unlike the PU
									// branch.
									newDuty = buildNewEvent("SB", Core.EventType.DUTY_STATUS.ordinal(), 2);
									if (newDuty != null) {
										annotationCheck = 1;
										showAnnotationsDialog();
									}
								}
							}
						}).create();
				newDutyStatusAlert.show();
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Shows the ON-duty remark dialog, pre-filled from duty's remark; fuel entry is offered only
	 * when duty is non-null.
	 */
	private void ShowAnnotationForON(Event duty) {
		try {
			final Event previousDuty = duty;
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.custom_list_onduty, null, false);

			final CheckBox cbPreTi = popupView.findViewById(R.id.cbPreTi);
			final CheckBox cbPostTi = popupView.findViewById(R.id.cbPostTi);
			final CheckBox cbFueling = popupView.findViewById(R.id.cbFueling);
			final CheckBox cbLoading = popupView.findViewById(R.id.cbLoading);
			final CheckBox cbUnloading = popupView.findViewById(R.id.cbUnloading);
			final CheckBox cbHooking = popupView.findViewById(R.id.cbHooking);
			final CheckBox cbDropping = popupView.findViewById(R.id.cbDropping);
			final CheckBox cbRepairing = popupView.findViewById(R.id.cbRepairing);
			final CheckBox cbDotInspection = popupView.findViewById(R.id.cbDotInspection);
			final CheckBox cbWaitingTime = popupView.findViewById(R.id.cbWaitingTime);
			final EditText etOther = popupView.findViewById(R.id.etOther);
			final EditText etFuelPurchased = popupView.findViewById(R.id.etFuelPurchased);
			final TextView tvGallons = popupView.findViewById(R.id.tvGallons);
			final TextView tvError = popupView.findViewById(R.id.tvError);
			final CheckBox cbCrossingBorder = popupView.findViewById(R.id.cbCrossingBorder);
			spCrossingBorderSpinner = popupView.findViewById(R.id.spCrossingBorderSpinner);

			// Run before the remark is parsed, since a crossing-border remark below makes
			// spCrossingBorderSpinner visible.
			loadRuleSetForAnnotationON(cbCrossingBorder);

			// Optional views start hidden and are revealed only by the conditions that follow.
			tvError.setVisibility(View.GONE);
			etFuelPurchased.setVisibility(View.GONE);
			cbFueling.setVisibility(View.GONE);
			tvGallons.setVisibility(View.GONE);
			cbWaitingTime.setVisibility(View.GONE);

			if (previousDuty != null) {
				etFuelPurchased.setVisibility(View.VISIBLE);
				cbFueling.setVisibility(View.VISIBLE);
				tvGallons.setVisibility(View.VISIBLE);
				// At most 3 digits before and 2 after the decimal point
				etFuelPurchased.setFilters(new InputFilter[]{
						new DigitsKeyListener(false, true) {
							int beforeDecimal = 3;
							int afterDecimal = 2;
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								String temp = etFuelPurchased.getText() + source.toString();
								if(temp.equals(".")) {
									// A lone "." becomes "0." so that the amount never starts with
									// the point.
									return "0.";
								}
								else if(!temp.contains(".")) {
									if(temp.length() > this.beforeDecimal) {
										return "";
									}
								}
								else if(temp.substring(temp.indexOf(".") + 1).length() > this.afterDecimal) {
									return "";
								}
								// When the length limits pass, DigitsKeyListener with no sign and
								// decimal allowed still strips non-digit characters.
								return super.filter(source, start, end, dest, dstart, dend);
							}
						}
				});
				// On leaving the amount field, the fueling box follows whether any amount was
				// typed, so clearing the field also unchecks it.
				etFuelPurchased.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							cbFueling.setChecked(etFuelPurchased.getText().toString().length() > 0);
						}
					}
				});

				// Fuel unit code 2 labels the amount in liters; the same code makes the OK handler
				// convert the amount to gallons.
				if(activeDriver.getFuelUnitCode() == 2){
					tvGallons.setText(getString(R.string.liters));
				}
			}

			// Waiting time is offered only under asphalt, oilfield or Canadian oilfield rule sets.
			if (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOilfield(activeDriver.getRuleSet()) || Utils.isOilfieldCanada(this.activeDriver.getRuleSet())) {
				cbWaitingTime.setVisibility(View.VISIBLE);
			}
			// Each comma-separated piece is trimmed and matched to a localized label; a piece that
			// matches no label is appended to the Other field, so "X, Y" with both unmatched
			// yields Other "X, Y".
			if (previousDuty != null && previousDuty.getRemark().length() > 0) {
				String[] remarks = previousDuty.getRemark().split(",");
				for (String remark : remarks) {
					remark = remark.trim();
					if (remark.equals(getString(R.string.pre_ti))) {
						cbPreTi.setChecked(true);
					} else if (remark.equals(getString(R.string.post_ti))) {
						cbPostTi.setChecked(true);
					} else if (remark.equals(getString(R.string.loading))) {
						cbLoading.setChecked(true);
					} else if (remark.equals(getString(R.string.unloading))) {
						cbUnloading.setChecked(true);
					} else if (remark.equals(getString(R.string.hooking))) {
						cbHooking.setChecked(true);
					} else if (remark.equals(getString(R.string.dropping))) {
						cbDropping.setChecked(true);
					} else if (remark.equals(getString(R.string.repairing))) {
						cbRepairing.setChecked(true);
					} else if (remark.equals(getString(R.string.dot_inspection))) {
						cbDotInspection.setChecked(true);
					} else if (remark.equals(getString(R.string.waiting_time))) {
						cbWaitingTime.setChecked(true);
					} else if (remark.equals(getString(R.string.text_crossing_border))) {
						cbCrossingBorder.setChecked(true);
						spCrossingBorderSpinner.setVisibility(View.VISIBLE);
					} else {
						if (etOther.getText().length() > 0) {
							remark = etOther.getText() + ", " + remark;
						}
						etOther.setText(remark);
					}
				}
			}
			if (remarkAlert != null && remarkAlert.isShowing()) {
				remarkAlert.dismiss();
			}
			// A null positive listener is replaced after show, because getButton returns the
			// button only once the dialog is shown, and so a failed check keeps the dialog open.
			remarkAlert = new AlertDialog.Builder(this).setView(popupView).setTitle(getString(R.string.remark_title, "ON-DUTY")).setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null).create();
			remarkAlert.show();
			// Keeps the soft keyboard hidden when the dialog opens, since the Other and fuel
			// fields would otherwise draw focus.
			remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						RemarkONVO remark = new RemarkONVO();
						String remarkString = "";
						tvError.setText("");

						etFuelPurchased.setError(null);

						// Any typed fuel amount forces fueling on, even if the box was left
						// unchecked.
						if (previousDuty != null && etFuelPurchased.getText().toString().length() > 0) {
							cbFueling.setChecked(true);
						}

						// Labels are appended in a fixed order, each after ", ", producing the
						// same format that the pre-fill parsing splits apart.
						if (cbPreTi.isChecked()) {
							remarkString = "" + getString(R.string.pre_ti);
							remark.setPreti(true);
						}
						if (cbPostTi.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.post_ti);
							remark.setPostti(true);
						}
						if (previousDuty != null && cbFueling.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.fueling);
							remark.setFueling(true);
						}
						if (cbLoading.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.loading);
							remark.setLoading(true);
						}
						if (cbUnloading.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.unloading);
							remark.setUnloading(true);
						}
						if (cbHooking.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.hooking);
							remark.setHooking(true);
						}
						if (cbDropping.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.dropping);
							remark.setDropping(true);
						}
						if (cbRepairing.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.repairing);
							remark.setRepairing(true);
						}
						if (cbDotInspection.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.dot_inspection);
							remark.setDotInspection(true);
						}
						if (cbWaitingTime.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.waiting_time);
							remark.setWaitingTime(true);
						}
						if (etOther.getText().length() > 0) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += etOther.getText();
							remark.setOther(etOther.getText().toString());
						}

						// Read before the crossing-border check and cast to RuleSet; newRuleSet is
						// dereferenced when the box is checked.
						RuleSet newRuleSet = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
						if (cbCrossingBorder.isChecked()) {
							if (remarkString.length() > 0) {
								remarkString += ", ";
							}
							remarkString += getString(R.string.text_crossing_border);
							remark.setCrossingBorder(true);
							// A rule set goes into the remark only when it differs from the
							// driver's, and a non-Canadian one also sets the USA jurisdiction;
							// choosing the driver's own rule set clears it to null.
							if (activeDriver.getRuleSet() != newRuleSet.getRulesetId().intValue()) {
								remark.setRuleSet(newRuleSet);
								if (!Utils.isCanada(newRuleSet.getRulesetId()))
									remark.setJurisdictionCode(Core.JurisdictionCode.USA);
							} else {
								remark.setRuleSet(null);
							}
						}

						// Fueling without an amount marks the field with an error and keeps the
						// dialog open.
						if (previousDuty != null && cbFueling.isChecked() && etFuelPurchased.getText().toString().length() == 0) {
							etFuelPurchased.setError(getString(R.string.insert_fuel_gallons));
						} else {
							// An empty remark passes, but a non-empty one must be 4 to 60
							// characters: an Other text of "ab" alone gives length 2 and shows the
							// range error.
							if (remarkString.length() > 0 && (remarkString.length() < 4 || remarkString.length() > 60)) {
								tvError.setVisibility(View.VISIBLE);
								tvError.setText(getString(R.string.field_between, 4, 60));
								tvError.setTextColor(Color.RED);
							} else {
								if (remarkAlert != null && remarkAlert.isShowing()) {
									remarkAlert.dismiss();
								}
								if (cbFueling.isChecked()) {
									// The input filter allows only digits and one point, so the
									// parse sees forms like "12.5" or "0.".
									double fuelGallonsLiters = Double.valueOf(etFuelPurchased.getText().toString());
									// With unit code 2 the liters are converted, so the stored
									// amount is always in gallons.
									remark.setFuelGallonsAmount(activeDriver.getFuelUnitCode() == 2 ?
											Utils.ConvertLitersToGallons(fuelGallonsLiters) : fuelGallonsLiters);
								}
								remark.setRemark(remarkString);
								// Stores the remark, then moves the annotation sequence forward by
								// raising annotationCheck before showAnnotationsDialog.
								setRemark(remark);
								annotationCheck += 1;
								showAnnotationsDialog();
							}
						}
					}
			});
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

	/**
	 * Shows the PU remark dialog with four reason options plus free text, pre-filled from duty's
	 * remark the same way as the ON-duty dialog.
	 */
	private void ShowAnnotationForPU(final Event duty) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View content = layoutInflater.inflate(R.layout.custom_list_pu, null, false);
			final TextView tvError = content.findViewById(R.id.tvError);
			final CheckBox cbDrivingBobtail = content.findViewById(R.id.cb_driving_bobtail);
			final CheckBox cbWorkLocation = content.findViewById(R.id.cb_going_work_location);
			final CheckBox cbReturningHome = content.findViewById(R.id.cb_returning_home);
			final CheckBox cbRestArea = content.findViewById(R.id.cb_going_rest_area);
			final EditText etOther = content.findViewById(R.id.etOther);
			tvError.setVisibility(View.GONE);
			// Pieces not matching one of the four labels collect into the Other field, separated
			// by ", ".
			if (duty != null && duty.getRemark().length() > 0) {
				String[] remarks = duty.getRemark().split(",");
				for (String remark : remarks) {
					remark = remark.trim();
					if (remark.equals(getString(R.string.driving_bobtail))) {
						cbDrivingBobtail.setChecked(true);
					} else if (remark.equals(getString(R.string.going_work_location))) {
						cbWorkLocation.setChecked(true);
					} else if (remark.equals(getString(R.string.returning_home))) {
						cbReturningHome.setChecked(true);
					} else if (remark.equals(getString(R.string.going_rest_area))) {
						cbRestArea.setChecked(true);
					} else {
						if (etOther.getText().length() > 0) {
							remark = etOther.getText() + ", " + remark;
						}
						etOther.setText(remark);
					}
				}
			}

			if (remarkAlert != null && remarkAlert.isShowing()) {
				remarkAlert.dismiss();
			}

			remarkAlert = new AlertDialog.Builder(this).setView(content).setTitle(getString(R.string.remark_title, "PU")).setPositiveButton(getString(R.string.ok), null)
					.setNegativeButton(getString(R.string.cancel), null).create();
			// The positive listener is attached after show for the same reason as in the ON-duty
			// dialog, so OK only closes the dialog on success.
			remarkAlert.show();
			remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RemarkPUVO remark = new RemarkPUVO();
					String remarkString = "";
					// Pieces are appended in checkbox order, and the first one sets the string
					// without a leading separator.
					if (cbDrivingBobtail.isChecked()) {
						remark.setDrivingBobtail(true);
						remarkString = "" + getString(R.string.driving_bobtail);
					}
					if (cbWorkLocation.isChecked()) {
						remark.setGoingWork(true);
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += getString(R.string.going_work_location);
					}
					if (cbReturningHome.isChecked()) {
						remark.setReturningHome(true);
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += getString(R.string.returning_home);
					}
					if (cbRestArea.isChecked()) {
						remark.setGoingRest(true);
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += getString(R.string.going_rest_area);
					}
					if (etOther.getText().length() > 0) {
						if (remarkString.length() > 0) {
							remarkString += ", ";
						}
						remarkString += etOther.getText();
						remark.setOther(etOther.getText().toString());
					}

					// Unlike the ON-duty dialog, an empty remark here does nothing at all: the
					// dialog stays open and no error is shown.
					if (remarkString.length() > 0) {
						// The bounds are inclusive, so lengths 4 and 60 are accepted while 3 or 61
						// shows the error.
						if (remarkString.length() < 4 || remarkString.length() > 60) {
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(getString(R.string.field_between, 4, 60));
							tvError.setTextColor(Color.RED);
						} else {
							if (remarkAlert != null && remarkAlert.isShowing()) {
								remarkAlert.dismiss();
							}
							remark.setRemark(remarkString);
							setRemark(remark);
							annotationCheck += 1;
							showAnnotationsDialog();
						}
					}
				}
			});

		} catch (Exception ex) {
			// As elsewhere, a thrown exception only logs its message, and the dialog may stay
			// unshown.
			FirebaseCrashlytics.getInstance().log(ex.getMessage());
		}
	}

}
