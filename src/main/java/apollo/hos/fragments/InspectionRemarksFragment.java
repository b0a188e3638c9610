/*
 * Edits the remarks step of a vehicle inspection: odometer, location, seal number, remarks and
 * vehicle condition, plus buttons that open the pictures and signatures screens and then check and
 * hand off the finished report. All values are written straight into the shared static
 * InspectionActivity.report, mostly through text watchers and condition-row clicks, so other
 * screens read the same object. onViewCreated wires the fields and condition rows once per view,
 * while onResume rebuilds the camera and signature buttons each time so their counters reflect
 * changes made in PicturesActivity or SignaturesActivity. The upload button runs the checks in a
 * fixed order and then calls the host's save and upload methods. The location can also be filled
 * in from OnLocationSelected.
 */
package apollo.hos.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import apollo.hos.InspectionActivity;
import apollo.hos.PicturesActivity;
import apollo.hos.R;
import apollo.hos.SignaturesActivity;

import interfaces.IUpdateLocationSelected;
import interfaces.OnReadyToUploadListener;

import java.io.File;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.VehicleCondition;
import modelClasses.geolocation.GeoLocation;

import services.GPSService;

import utils.DialogHandler;
import utils.MySingleton;
import utils.Utils;
import utils.ViewManager;

/**
 * The host activity must be an InspectionActivity that also implements OnReadyToUploadListener,
 * because the upload click casts getActivity() to both types and would throw ClassCastException
 * otherwise.
 */
public class InspectionRemarksFragment extends Fragment implements IUpdateLocationSelected {

    public static final int PERMISSION_REQUEST_CODE = 1;
    private EditText mEditOdometer;
    private EditText mEditLocation;

    private LinearLayout llCdtGood;
    private LinearLayout llCdtCorrected;
    private LinearLayout llCdtCorrectedNotDefects;
    private LinearLayout llCdtDefectsNeedBeCorrected;

    private ImageView rbCdtGood;
    private ImageView rbCdtCorrected;
    private ImageView rbCdtCorrectedNotDefects;
    private ImageView rbCdtDefectsNeedBeCorrected;

    private ImageView ivSearchLocation;

    /**
     * Root view saved in onViewCreated so that initUI, which runs from onResume after the view
     * exists, can look up the buttons.
     */
    private View container;

    public static Fragment newInstance() {
        return new InspectionRemarksFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_inspection_remarks, container, false);
    }
    /**
     * Used only when the report has no signatures yet: looks for SIGN_<driverId>.jpg in the HOS
     * album folder and sets it as the driver signature. For example, driver id 42 gives
     * SIGN_42.jpg. Nothing happens if there is no active driver, the id is 0 or less, or the file
     * does not exist. Any exception is swallowed and leaves the report unchanged.
     */
    private void LoadStorageImageSign() {
        try
        {
            if (InspectionActivity.report.getSignatureList().size() == 0)
            {
                int _driverId = 0;
                Driver mDriver = MySingleton.getInstance().getActiveDriver();
                if (mDriver != null) {
                    _driverId = mDriver.getHosDriverId();
                }
                if (_driverId > 0){
                    File file = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", String.valueOf(_driverId)));
                    if (file.exists())
                        InspectionActivity.report.setDriverSignature(file);
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * Shows the given condition as the only checked radio image of the four and stores it in the
     * report. A value matching none of the four branches leaves the images as they are but is
     * still stored.
     */
    private void changeCondition(VehicleCondition cdt){

        if (cdt == VehicleCondition.SATISFACTORY){
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
         }
        else if (cdt == VehicleCondition.DEFECTS_CORRECTED){
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
        }
        else if (cdt == VehicleCondition.DEFECTS_NOT_CORRECTED){
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
        }
        else if (cdt == VehicleCondition.DEFECTS_NEED_BE_CORRECTED){
            rbCdtGood.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrected.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtCorrectedNotDefects.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
            rbCdtDefectsNeedBeCorrected.setImageResource(R.drawable.baseline_radio_button_checked_black_24);
        }
        InspectionActivity.report.setCondition(cdt);


    }
    /**
     * Runs on every resume, so the badge counts are rebuilt from the report and the click
     * listeners are set again, replacing the previous ones.
     */
    private void initUI() {
        View view = container.findViewById(R.id.button_camera);
        ImageView imgCamera = (ImageView) view.findViewById(R.id.img_camera);
        imgCamera.setImageDrawable(
                ViewManager.buildCounterDrawable(
                        InspectionActivity.report.getPictures().size(),
                        R.drawable.ic_camera_alt_black_24dp,
                        getContext(),
                        R.layout.counter_menuitem_layout)
        );

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pictures screen opens only on devices that report a camera; on other devices
                // the tap does nothing.
                PackageManager packageManager = getActivity().getPackageManager();
                boolean hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
                if (hasCamera) {
                    Intent intent = new Intent(getActivity(), PicturesActivity.class);
                    // Started from the activity rather than the fragment, so the result for
                    // request code 303 goes to the activity's onActivityResult.
                    getActivity().startActivityForResult(intent, 303);
                }
            }
        });

        // INVISIBLE keeps the button's layout space. The button is hidden only when an active
        // driver exists and has the photo flag set to 0; with no active driver it stays visible.
        view.setVisibility(MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0? View.INVISIBLE  : View.VISIBLE);

        view = container.findViewById(R.id.button_signs);
        ImageView imgSigns = (ImageView) view.findViewById(R.id.img_signs);
        // Must run before the badge is built, so that a signature loaded from storage is included
        // in getSignatures().
        LoadStorageImageSign();
        imgSigns.setImageDrawable(
                ViewManager.buildCounterDrawable(
                        InspectionActivity.report.getSignatures(),
                        R.drawable.ic_border_color_black_24dp,
                        getContext(),
                        R.layout.counter_menuitem_layout)
        );

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mechanic and carrier signatures are cleared each time the signatures screen
                // opens, so they must be captured again; the driver signature is kept. The result
                // arrives at the activity with request code 302.
                InspectionActivity.report.setMechanicSignature(null);
                InspectionActivity.report.setCarrierSignature(null);
                Intent intent = new Intent(getActivity(), SignaturesActivity.class);
                getActivity().startActivityForResult(intent, 302);
            }
        });

        container.findViewById(R.id.button_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 // The checks run in this order: location, odometer, driver signature, then a
                 // mechanic signature only when the condition is DEFECTS_CORRECTED. The first
                 // failure shows its error and stops. A field holding only spaces counts as
                 // filled, because only the length is tested.
                 if (mEditLocation.getText().toString().length() == 0) {
                     mEditLocation.setError(getString(R.string.location_empty));
                     return;
                 }
                 else if (mEditOdometer.getText().toString().length() == 0){
                     mEditOdometer.setError(getString(R.string.odometer_empty));
                     return;
                 }
                 else if (InspectionActivity.report.getDriverSignature() == null) {
                     DialogHandler.showMessage(getActivity(),
                             getString(R.string.error_driver_signature_empty_title),
                             getString(R.string.error_driver_signature_empty_message),
                             false, null, null);
                     return;
                 }
                 else if (InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_CORRECTED && InspectionActivity.report.getMechanicSignature() == null)
                 {
                     DialogHandler.showMessage(getActivity(),
                             getString(R.string.error_mechanic_signature_empty_title),
                             getString(R.string.error_mechanic_signature_empty_message),
                             false, null, null);
                     return;
                 }

                 // Even after every check passes, the report moves on only when it holds at least
                 // one signature. The location is copied into the report here because, unlike the
                 // odometer, that field has no text watcher. Save is called before upload.
                 if (InspectionActivity.report.getSignatures() > 0) {
                     InspectionActivity.report.setLocation(mEditLocation.getText().toString());
                     ((InspectionActivity)getActivity()).onReadyToSave();
                     ((OnReadyToUploadListener) getActivity()).onReadyToUpload();
                 }

            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        initUI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before initUI runs in onResume, which reads it.
        this.container = view;

        setupOdometer(view);

        EditText sealNumber = (EditText) view.findViewById(R.id.edit_seal_number);
        sealNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores an empty string if the Editable is null, so the report never gets a null
                // seal number from this field.
                if (s != null) {
                    InspectionActivity.report.setSealNumber(s.toString());
                } else {
                    InspectionActivity.report.setSealNumber("");
                }
            }
        });

        EditText remarks = (EditText) view.findViewById(R.id.edit_remarks);
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the seal number: each edit replaces the report's remarks, and an
                // empty string is stored if the Editable is null.
                if (s != null) {
                    InspectionActivity.report.setRemarks(s.toString());
                } else {
                    InspectionActivity.report.setRemarks("");
                }
            }
        });

        // The rows take the clicks, and the rb image views below only show the selected state.
        llCdtGood = (LinearLayout) view.findViewById(R.id.ll_condition_good);
        llCdtCorrected = (LinearLayout) view.findViewById(R.id.ll_condition_defects_corrected);
        llCdtCorrectedNotDefects = (LinearLayout) view.findViewById(R.id.ll_condition_defects_not_corrected);
        llCdtDefectsNeedBeCorrected = (LinearLayout) view.findViewById(R.id.ll_condition_need_be_corrected);

        llCdtGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.SATISFACTORY);
            }
        });
        llCdtCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_CORRECTED);
            }
        });
        llCdtCorrectedNotDefects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
            }
        });
        llCdtDefectsNeedBeCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCondition(VehicleCondition.DEFECTS_NEED_BE_CORRECTED);
            }
        });


        // These must be assigned before the changeCondition calls below, which set their images.
        rbCdtGood = (ImageView) view.findViewById(R.id.rb_condition_good);
        rbCdtCorrected = (ImageView) view.findViewById(R.id.rb_condition_defects_corrected);
        rbCdtCorrectedNotDefects = (ImageView) view.findViewById(R.id.rb_condition_defects_not_corrected);
        rbCdtDefectsNeedBeCorrected = (ImageView) view.findViewById(R.id.rb_condition_need_be_corrected);

        // When any inspected item is defective, only the two defect options stay enabled and
        // DEFECTS_NOT_CORRECTED is preselected. Otherwise only SATISFACTORY and DEFECTS_CORRECTED
        // stay enabled and SATISFACTORY is preselected. setEnabled(false) blocks clicks on a row,
        // and the gray color filter shows it as disabled.
        if (InspectionActivity.report != null && InspectionActivity.report.ExistDefectiveItem()) {
            changeCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);

            llCdtGood.setEnabled(false);
            llCdtCorrected.setEnabled(false);

            rbCdtGood.setColorFilter(getResources().getColor(R.color.gray));
            rbCdtCorrected.setColorFilter(getResources().getColor(R.color.gray));

            llCdtCorrectedNotDefects.setEnabled(true);
            llCdtDefectsNeedBeCorrected.setEnabled(true);

            rbCdtCorrectedNotDefects.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));
            rbCdtDefectsNeedBeCorrected.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));
            InspectionActivity.report.setCondition(VehicleCondition.DEFECTS_NOT_CORRECTED);
        }else{
            changeCondition(VehicleCondition.SATISFACTORY);

            llCdtGood.setEnabled(true);
            llCdtCorrected.setEnabled(true);

            rbCdtGood.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));
            rbCdtCorrected.setColorFilter(getResources().getColor(R.color.checkBoxColorTint));

            llCdtCorrectedNotDefects.setEnabled(false);
            llCdtDefectsNeedBeCorrected.setEnabled(false);

            rbCdtCorrectedNotDefects.setColorFilter(getResources().getColor(R.color.gray));
            rbCdtDefectsNeedBeCorrected.setColorFilter(getResources().getColor(R.color.gray));
            InspectionActivity.report.setCondition(VehicleCondition.SATISFACTORY);
        }


        this.mEditLocation = (EditText)  view.findViewById(R.id.edit_location);
        // The GPS source depends on Utils.isDVIRConfig. The field is filled as "City, State" only
        // when the city is non-empty and neither the city nor the state is "Unknown"; for example,
        // Austin and TX give "Austin, TX". Otherwise the field keeps its current text.
        if (Utils.isDVIRConfig() == false) {
            GPSLocation gpsLoc = GPSService.getGpsLocation();
            if (gpsLoc != null && gpsLoc.getCity() != null && gpsLoc.getCity().length() > 0 && !"Unknown".equals(gpsLoc.getCity()) && !"Unknown".equals(gpsLoc.getState()))
                mEditLocation.setText(String.format("%s, %s", gpsLoc.getCity(), gpsLoc.getState()));
        }else{
            GPSLocation gpsLoc = GPSService.getGpsLocationDVIR();
            if (gpsLoc != null && gpsLoc.getCity() != null && gpsLoc.getCity().length() > 0 && !"Unknown".equals(gpsLoc.getCity()) && !"Unknown".equals(gpsLoc.getState()))
                mEditLocation.setText(String.format("%s, %s", gpsLoc.getCity(), gpsLoc.getState()));
        }

        // Captured here so the click listener below can use it; it may be null if the fragment is
        // detached.
        InspectionActivity act = (InspectionActivity)getActivity();

        ivSearchLocation = (ImageView) view.findViewById(R.id.ivSearchLocation);
        // The location search icon is shown only when the active driver's rule set is Canadian
        // according to Utils.isCanada, or when the activity's DVIR type is Canadian according to
        // Utils.isCanadaDVIR.
        if ((MySingleton.getInstance().getActiveDriver() != null && Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) || (act != null && Utils.isCanadaDVIR(act.getDvirType())) ) {
            ivSearchLocation.setVisibility(View.VISIBLE);
        } else {
            ivSearchLocation.setVisibility(View.GONE);
        }
        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the visibility test at click time, so a tap does nothing unless one of
                // the Canadian conditions holds at that moment.
                if ((MySingleton.getInstance().getActiveDriver() == null || !Utils.isCanada(MySingleton.getInstance().getActiveDriver().getRuleSet())) && (act == null || !Utils.isCanadaDVIR(act.getDvirType())) )
                    return;

                mEditLocation.clearFocus();
                String title = getString(R.string.text_hin_search_location);
                // This fragment is passed as the IUpdateLocationSelected listener, so the chosen
                // place is delivered to OnLocationSelected.
                Utils.ShowLocationAlert(title, "", 0,0,MySingleton.getInstance().getActiveDriver(), InspectionRemarksFragment.this, getActivity());
            }
        });
    }

    /**
     * The starting reading is the last read odometer plus the vehicle profile's mile offset when
     * that reading is positive; otherwise it is the profile's visual mile value. It is then
     * converted to kilometers when the driver's distance unit code is 2. For example, a reading of
     * 1000.0 with an offset of 5.0 gives 1005.0 miles, or ConvertMilesToKm(1005.0) for unit code
     * 2.
     */
    private void setupOdometer(View view) {
        mEditOdometer = (EditText) view.findViewById(R.id.edit_odometer);

        Double currentOdo = Utils.GetLastReadOdometer();
        Double mileValue;

        if (currentOdo > 0)
            mileValue = currentOdo + MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
        else{
            mileValue =  MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }

        String unit;
        if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getDistanceUnitCode() == 2) {
            mileValue = Utils.ConvertMilesToKm(mileValue);
            unit = getString(R.string.kilometers);
        }
        else
            unit = getString(R.string.miles);

        mEditOdometer.setHint(getString(R.string.odometer_reading, unit));
        try
        {
            // A zero value leaves both the field and the report's odometer untouched. Exceptions
            // are swallowed.
            if (mileValue != 0){
                mEditOdometer.setText(String.valueOf(mileValue));
                InspectionActivity.report.setOdometer(String.valueOf(mileValue));
            }
        }catch (Exception ex){

        }


        // Each edit, including clearing the field, overwrites the report's odometer with the raw
        // text. That text is in the driver's unit, which may be kilometers.
        mEditOdometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InspectionActivity.report.setOdometer(s.toString());
            }
        });
    }

    /**
     * Writes "Name , Province", with a space before the comma, unlike the GPS format above. The
     * call is ignored when the location is null or the view has not been created yet. The text
     * reaches the report only when the upload button is pressed.
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        if (geoLocation != null && mEditLocation != null)
            mEditLocation.setText(String.format("%s , %s", geoLocation.getGeoGraphicalName(), geoLocation.getProvince()));
    }

}
