/*
 * Lets a driver choose or type the tractor and up to three trailers they are using, enter a visual
 * odometer reading, and save these as the vehicle profile. Carrier assets are loaded into
 * tractorList and trailerList at creation. Choices arrive from the selection screens through
 * onActivityResult or from an inline edit dialog, and each route goes through
 * CreateTractorSelected, the CreateTrailerSelected methods or UpdateTrailersView, which keep
 * tractorSelected, trailerListSelected, the list flags and the cards in step. Saving checks the
 * odometer, works out VIN changes and the ECM offset, stores the profile, queues driver-entered
 * assets, and opens the next screen chosen by configuration and origin. onCreate must run
 * LoadingAssets before LoadingUI, because restoring a stored profile looks assets up in those
 * lists.
 */
package apollo.hos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import bussinessLogic.AssetBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.requests.AddAssetRequest;

import services.BluetoothService;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class VehicleProfileActivity extends MyActivity {
    /**
     * Holds the asset edit dialog built in ShowEditTractorView, not an odometer dialog. Its OK
     * handlers close it after a successful edit, and onPause dismisses it.
     */
    private AlertDialog alertDialogOdometer;
    private Button btnSave;
    private TextView tvConfirmation;
    private EditText etVisualOdometer;
    private EditText etVisualOdometerConfirmation;
    private LinearLayout llSelectTractor;
    private LinearLayout llSelectTrailer;
    private ImageView ivTractor;
    private ImageView ivTrailer;
    private TextInputLayout tfTractorNumber;
    /**
     * Where the screen was opened from, read in onCreate. "login" and "support" change the
     * navigation after a save, and the value stays null when the intent has no extras.
     */
    private String origin;
    /**
     * Last VIN reported over Bluetooth, kept only when Utils.validateVin accepts it.
     * saveVehicleProfile compares the chosen tractor VIN against it.
     */
    private String vin = "";
    private CardView cvTractorCollapse;
    private CardView cvTrailerCollapse;
    private CardView cvTrailerCollapse2;
    private CardView cvTrailerCollapse3;
    private LinearLayout llContainerDelete;
    private LinearLayout llContainerDelete2;
    private LinearLayout llContainerDelete3;
    private LinearLayout llContainerEditTractor;
    private LinearLayout llContainerEdit;
    private LinearLayout llContainerEdit2;
    private LinearLayout llContainerEdit3;
    /**
     * VIN field of the edit dialog most recently built by ShowEditTractorView. The class-level
     * filter reads its current length, so it must point at the dialog being typed in.
     */
    EditText etTractorVIN;
    /**
     * Shared validation flag for the edit dialog's OK handler. It is reset on each press and read
     * again later by the invalid-VIN Continue callback.
     */
    boolean error = false;


    /**
     * Shown only when no driver is signed in. On save, its state becomes the ELD's log-ECM-data
     * setting.
     */
    private CheckBox logEcmDataCheckBox;

    /**
     * Carrier assets from LoadingAssets, split by type. The find methods search these lists, and
     * the Update*List methods keep each item's selected flag matched to the current choice.
     */
    private List<Asset> tractorList;
    private List<Asset> trailerList;
    /**
     * The chosen tractor. It is null until one is picked or restored, and the save button will not
     * save while it is null.
     */
    private Asset tractorSelected;
    /**
     * Chosen trailers in card order. Indices 0, 1 and 2 feed cvTrailerCollapse, cvTrailerCollapse2
     * and cvTrailerCollapse3, and also the profile's first, second and third trailer fields.
     */
    private List<Asset> trailerListSelected;

    /**
     * Characters accepted by the VIN filter: digits and uppercase letters except I, O and Q.
     * Lowercase letters are not in the set.
     */
    private String allowCharacterSet = "0123456789WERTZUPASDFGHJKLYXCVBNM";
    /**
     * Result of the last lookup made by the edit dialog's OK handler. When a matched carrier asset
     * is accepted, its flags are set here before the Create methods look it up again by number.
     */
    Asset assetNew;
    /**
     * Filter for the dialog VIN field. Returning null keeps the typed text, and returning ""
     * inserts nothing. Text passes only when the whole inserted chunk is a substring of
     * allowCharacterSet and the field holds fewer than 17 characters. For example, typing "A" into
     * a 16-character field is kept, giving 17, and a following "B" is dropped. A pasted "ABC"
     * fails because that sequence does not occur in the set.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (etTractorVIN != null) {
                if (source != null && allowCharacterSet.contains("" + source)) {
                    // The length is measured before the insertion, so the 17th character is still
                    // accepted but nothing after it.
                    if(etTractorVIN.getText().toString().length() < 17)
                        return null;
                }
                return "";
            }
            return "";
        }
    };

    /**
     * Makes the tractor choice from the given values. A tractorList item with the same number is
     * reused and marked as a carrier asset; otherwise a driver-entered asset with id -1 is built,
     * with dashes removed from its VIN. Only the number takes part in the lookup. The list flags,
     * the tractor card and tractorSelected are then updated in that order.
     */
    private void CreateTractorSelected(String tractorNumber, String tractorVin,String tractorPlate,String tractorState){
        Asset asset = null;

        asset = findTractor(tractorNumber,tractorVin,tractorPlate,tractorState);

        if(asset == null){
            asset = new Asset();
            asset.setAssetId(-1);
            asset.setSelected(true);
            asset.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
            asset.setNumber(tractorNumber);
            asset.setVin(tractorVin.replace("-", ""));
            asset.setPlate(tractorPlate);
            asset.setRegistrationState(tractorState);
            asset.setByCarrier(false);
        }
        else {
            asset.setByCarrier(true);
            asset.setSelected(true);
        }

        UpdateTractorList(asset);
        UpdateCardView(asset, cvTractorCollapse);
        tractorSelected = asset;

    }
    /**
     * Puts a trailer in the first slot. A trailerList item with the same number is reused as a
     * carrier asset; otherwise a driver-entered asset with id -2 is built, with its VIN kept as
     * given. A type of 0 appends to trailerListSelected, and any other value overwrites index 0,
     * which must already exist or List.set throws.
     */
    private void CreateTrailerSelected1(String tractorNumber, String tractorVin,String tractorPlate,String tractorState, int type){
        Asset asset = null;
        asset = findTrailer(tractorNumber,tractorVin,tractorPlate,tractorState);

        if(asset == null){
            asset = new Asset();
            asset.setAssetId(-2);
            asset.setSelected(true);
            asset.setType(Core.AssetType.ASSET_TRAILER.ordinal());
            asset.setNumber(tractorNumber);
            asset.setVin(tractorVin);
            asset.setPlate(tractorPlate);
            asset.setRegistrationState(tractorState);
            asset.setByCarrier(false);



        }
        else {

            asset.setByCarrier(true);
            asset.setSelected(true);
        }



        UpdateCardView(asset, cvTrailerCollapse);

        if(type == 0){
            trailerListSelected.add(asset);
        } else{
            trailerListSelected.set(0, asset);
        }

        UpdateTrailerList(asset);
    }

    /**
     * Second-slot twin of CreateTrailerSelected1. New assets get id -3, the card is
     * cvTrailerCollapse2, and a non-zero type overwrites index 1. With type 0 the asset is
     * appended, so it lands at index 1 only when exactly one trailer is already chosen.
     */
    private void CreateTrailerSelected2(String tractorNumber, String tractorVin,String tractorPlate,String tractorState, int type){

        Asset asset = null;
        asset = findTrailer(tractorNumber,tractorVin,tractorPlate,tractorState);

        if(asset == null){
            asset = new Asset();
            asset.setAssetId(-3);
            asset.setSelected(true);
            asset.setType(Core.AssetType.ASSET_TRAILER.ordinal());
            asset.setNumber(tractorNumber);
            asset.setVin(tractorVin);
            asset.setPlate(tractorPlate);
            asset.setRegistrationState(tractorState);

            asset.setByCarrier(false);
        }
        else {

            asset.setByCarrier(true);
            asset.setSelected(true);
        }
        UpdateCardView(asset, cvTrailerCollapse2);

        if(type == 0){

            trailerListSelected.add(asset);
        }
        else {
            trailerListSelected.set(1, asset);
        }
        UpdateTrailerList(asset);
    }

    /**
     * Third-slot twin. New assets get id -4, the card is cvTrailerCollapse3, and a non-zero type
     * overwrites index 2. With type 0 the asset is appended to the end of the list, whatever its
     * length.
     */
    private void CreateTrailerSelected3(String tractorNumber, String tractorVin,String tractorPlate,String tractorState, int type){
        Asset asset = null;
        asset = findTrailer(tractorNumber,tractorVin,tractorPlate,tractorState);

        if(asset == null){
            asset = new Asset();
            asset.setAssetId(-4);
            asset.setSelected(true);
            asset.setType(Core.AssetType.ASSET_TRAILER.ordinal());
            asset.setNumber(tractorNumber);
            asset.setVin(tractorVin);
            asset.setPlate(tractorPlate);
            asset.setRegistrationState(tractorState);
            asset.setByCarrier(false);
        }
        else {

            asset.setByCarrier(true);
            asset.setSelected(true);
        }

        UpdateCardView(asset, cvTrailerCollapse3);
        if(type == 0){
            trailerListSelected.add(asset);
        }
        else {
            trailerListSelected.set(2, asset);
        }
        UpdateTrailerList(asset);

    }

    /**
     * Fills tractorList and trailerList from AssetBL for the active driver's client. Type 0 goes
     * to tractors and every other type to trailers. With no active driver, no assets or an
     * exception, the lists stay empty or partly filled, and the find methods then return null so
     * new driver-entered assets are built.
     */
    private void LoadingAssets(){
        try {
            tractorList = new ArrayList<>();
            trailerList = new ArrayList<>(); {


                if (MySingleton.getInstance().getActiveDriver() != null) {


                    List<Asset> assetsList = AssetBL.GetAssets(MySingleton.getInstance().getActiveDriver().getHosClientId());
                    if (assetsList != null && assetsList.size() > 0) {
                        int type;
                        for (Asset asset : assetsList) {
                            type = asset.getType();
                            if (type == 0) {
                                tractorList.add(asset);
                            } else {
                                trailerList.add(asset);
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){

        }
    }

    private void LoadingEvent() {
        // Save handler. Every check runs, so all field errors appear at once. Despite its name,
        // isValid becomes true when any check fails, and saving happens only while it stays false.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String visualOdometer = etVisualOdometer.getText().toString().trim();
                    String visualOdometerConfirmation = etVisualOdometerConfirmation.getText().toString().trim();

                    //Validate odometers
                    boolean isValid = false;
                    // Clears the previous press's messages so only this press's errors remain.
                    tvConfirmation.setText("");
                    etVisualOdometer.setError(null);
                    etVisualOdometerConfirmation.setError(null);
                    tfTractorNumber.setError(null);
                    if(tractorSelected == null){

                        tfTractorNumber.setError(getString(R.string.field_required));

                        isValid = true;
                    }
                    if(visualOdometer.length() == 0) {
                        etVisualOdometer.setError(getString(R.string.field_required));
                        isValid = true;
                    }

                    // The trimmed strings are compared as text, so "100" and "100.0" count as a
                    // mismatch.
                    if(!visualOdometer.equals(visualOdometerConfirmation)){
                        etVisualOdometer.setError(getString(R.string.error_not_valid_odometer_confirmation));
                        etVisualOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer_confirmation));
                        isValid = true;
                    }
                    // Both fields are parsed as numbers here. An empty value throws, and the catch
                    // adds the not-saved message. A reading of zero, such as "0" or "0.00", is
                    // refused.
                    if(Double.parseDouble(etVisualOdometer.getText().toString()) == 0 ||Double.parseDouble(etVisualOdometerConfirmation.getText().toString()) == 0 ){
                        etVisualOdometer.setError(getString(R.string.error_not_valid_odometer));
                        etVisualOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer));
                        isValid = true;
                    }

                    // The trimmed odometer text is handed to saveVehicleProfile, which converts
                    // units and stores the profile.
                    if(isValid == false && tractorSelected != null){
                        saveVehicleProfile(visualOdometer);
                    }

                }catch (Exception e){
                    tvConfirmation.setText(R.string.vehicle_profile_not_saved);
                    tvConfirmation.setTextColor(Color.RED);
                }
            }
        });
    }

    /**
     * Binds the views, restores a stored vehicle profile into the cards, then sets up focus,
     * visibility and click behaviour. It reads tractorList and trailerList, so LoadingAssets must
     * run first, and it replaces trailerListSelected when a profile is restored.
     */
    private void LoadingUI(){
        btnSave = (Button) findViewById(R.id.btnSave);
        llSelectTractor = (LinearLayout) findViewById(R.id.llSelectTractor);
        llSelectTrailer = (LinearLayout) findViewById(R.id.llSelectTrailer);
        ivTractor = (ImageView) findViewById(R.id.ivTractor);
        ivTrailer = (ImageView) findViewById(R.id.ivTrailer);
        tvConfirmation = (TextView) findViewById(R.id.tvConfirmation);

        tfTractorNumber = (TextInputLayout) findViewById(R.id.tfTractorNumber);

        cvTractorCollapse = (CardView) findViewById(R.id.cvTractorCollapse);
        // Each card uses the same inner layout, so its edit and delete containers are looked up
        // inside the card rather than on the activity, which keeps the repeated ids apart.
        llContainerEditTractor = (LinearLayout) cvTractorCollapse.findViewById(R.id.llContainerEdit);
        cvTrailerCollapse = (CardView) findViewById(R.id.cvTrailerCollapse);
        llContainerDelete = (LinearLayout) cvTrailerCollapse.findViewById(R.id.llContainerDelete);
        llContainerEdit = (LinearLayout) cvTrailerCollapse.findViewById(R.id.llContainerEdit);

        cvTrailerCollapse2= (CardView) findViewById(R.id.cvTrailerCollapse2);
        llContainerDelete2 = (LinearLayout) cvTrailerCollapse2.findViewById(R.id.llContainerDelete);
        llContainerEdit2 = (LinearLayout) cvTrailerCollapse2.findViewById(R.id.llContainerEdit);

        cvTrailerCollapse3= (CardView) findViewById(R.id.cvTrailerCollapse3);
        llContainerDelete3 = (LinearLayout) cvTrailerCollapse3.findViewById(R.id.llContainerDelete);
        llContainerEdit3 = (LinearLayout) cvTrailerCollapse3.findViewById(R.id.llContainerEdit);



        etVisualOdometer = (EditText) findViewById(R.id.etVisualOdometer);
        etVisualOdometer.clearFocus();
        etVisualOdometerConfirmation = (EditText) findViewById(R.id.etVisualOdometerConfirmation);
        etVisualOdometerConfirmation.clearFocus();
        // Each odometer field gets its own digit filter, allowing at most 7 digits before the
        // decimal point and 2 after.
        etVisualOdometer.setFilters(getFilter(etVisualOdometer));
        etVisualOdometerConfirmation.setFilters(getFilter(etVisualOdometerConfirmation));

        LinearLayout logEcmDataContainer = (LinearLayout) findViewById(R.id.log_ecm_data_support_layout);
        logEcmDataCheckBox = (CheckBox) findViewById(R.id.ecm_data_checkbox);

        HosClient client = MySingleton.getInstance().getHosAppClient();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        // A stored profile that belongs to a different client than the current app client is
        // deleted, and nothing of it is restored below.
        if (client != null && vehicleProfile != null)
            if (client.getHosClientId() != vehicleProfile.getHosClientId()) {
                vehicleProfile = null;
                VehicleProfileBL.DeleteVehicleProfile();
            }


        // Restoring a profile hides the keyboard, rebuilds the tractor choice, then appends each
        // trailer slot in order with type 0.
        if(vehicleProfile != null) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            String tractorVin = vehicleProfile.getTractorVin();
            CreateTractorSelected(vehicleProfile.getTractorNumber(),tractorVin,vehicleProfile.getTractorLicensePlate(),vehicleProfile.getTractorRegistration());
            trailerListSelected = new ArrayList<>();
            // A trailer slot is restored only when its number is non-null and non-empty.
            if(vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()){
                CreateTrailerSelected1(vehicleProfile.getTrailerNumber(),vehicleProfile.getTrailerVin(),vehicleProfile.getTrailerLicensePlate(),vehicleProfile.getTrailerRegistration(), 0);
            }
            if(vehicleProfile.getTrailerNumber2() != null && !vehicleProfile.getTrailerNumber2().isEmpty()){
                CreateTrailerSelected2(vehicleProfile.getTrailerNumber2(),vehicleProfile.getTrailerVin2(),vehicleProfile.getTrailerLicensePlate2(),vehicleProfile.getTrailerRegistration2(), 0);
            }
            if(vehicleProfile.getTrailerNumber3() != null && !vehicleProfile.getTrailerNumber3().isEmpty()){
                CreateTrailerSelected3(vehicleProfile.getTrailerNumber3(),vehicleProfile.getTrailerVin3(),vehicleProfile.getTrailerLicensePlate3(),vehicleProfile.getTrailerRegistration3(), 0);
            }



        }

        Driver driver = MySingleton.getInstance().getActiveDriver();
        // When the client forces asset selection for a signed-in driver, all edit buttons are
        // hidden, leaving the selection screens as the only way to change assets. Otherwise the
        // tractor edit button appears once a tractor is chosen, and the three trailer edit buttons
        // appear while at most two trailers are chosen.
        if(driver != null && client != null && client.getForceAssetSelection() == 1){
            llContainerEditTractor.setVisibility(View.GONE);
            llContainerEdit.setVisibility(View.GONE);
            llContainerEdit2.setVisibility(View.GONE);
            llContainerEdit3.setVisibility(View.GONE);
        }
        else {
            if(tractorSelected != null){
                llContainerEditTractor.setVisibility(View.VISIBLE);
            }
            if(trailerListSelected != null && trailerListSelected.size()<=2){
                llContainerEdit.setVisibility(View.VISIBLE);
                llContainerEdit2.setVisibility(View.VISIBLE);
                llContainerEdit3.setVisibility(View.VISIBLE);
            }
        }



        TextInputLayout textInputLayout = this.findViewById(R.id.textView5);
        TextInputLayout textInputLayout2 = this.findViewById(R.id.textView6);
        // Hints name the unit: kilometers when the active driver's distance unit code is 2, and
        // miles otherwise, including when no driver is signed in. saveVehicleProfile converts
        // using the same rule.
        String unit = getString(R.string.miles) ;
        Driver activeDriver2 = MySingleton.getInstance().getActiveDriver();
        if(activeDriver2 != null) {
            if (activeDriver2.getDistanceUnitCode() == 2) {
                unit = getString(R.string.kilometers);
            }
        }
        textInputLayout.setHint(getString(R.string.visual_odometer,unit));
        textInputLayout2.setHint(getString(R.string.visual_odometer_confirmation,unit));
        etVisualOdometer.requestFocus();



        // The odometer digits show in clear text only while the field has focus, and are masked
        // with the password transformation once focus leaves.
        etVisualOdometer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                etVisualOdometer.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
            }
        });
        etVisualOdometerConfirmation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean b) {
                etVisualOdometerConfirmation.setTransformationMethod(b ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
            }
        });
        // Focus and an always-visible keyboard are requested last, overriding the hidden mode set
        // while restoring a profile.
        etVisualOdometer.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ELD elD = MySingleton.getInstance().getEld();

        Driver driver2 = MySingleton.getInstance().getActiveDriver();
        // The ECM-logging option is offered only when no driver is signed in. It starts from the
        // ELD's stored flag, where 1 means checked, when an ELD exists.
        if (driver2 == null) {
            logEcmDataContainer.setVisibility(View.VISIBLE);
            if(elD != null){
                logEcmDataCheckBox.setChecked(elD.getLogEcmData() == 1);
            }
        }
        else {
            logEcmDataContainer.setVisibility(View.GONE);
        }





        // Tapping the tractor area clears the required-tractor error before opening the selection
        // screen.
        llSelectTractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tfTractorNumber.setError(null);
                StartSelectTractorActivity();
            }
        });

        llSelectTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartSelectTrailerActivity();
            }
        });

        // A driver-entered tractor opens the inline editor with type 0 and slot 0. A carrier
        // tractor, or no tractor, opens the selection screen instead, so carrier assets are never
        // edited inline.
        llContainerEditTractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tractorSelected != null && !tractorSelected.isByCarrier()){
                    ShowEditTractorView(tractorSelected, 0, 0);
                }

                else  {
                    StartSelectTractorActivity();
                }

            }
        });

        // First trailer edit button. It does nothing until a trailer is chosen; then it edits a
        // driver-entered trailer in slot 1, or opens trailer selection for a carrier trailer.
        llContainerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trailerListSelected == null || trailerListSelected.size() < 1){
                    return;
                }
                Asset asset = trailerListSelected.get(0);
                if (asset != null && !asset.isByCarrier()){
                    ShowEditTractorView(asset, 1, 1);
                }

                else  {
                    StartSelectTrailerActivity();
                }

            }
        });

        // Second edit button. It edits index 1, falls back to index 0 when only one trailer is
        // chosen, and passes slot 2 either way. With no trailers it opens the selection screen.
        llContainerEdit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Asset asset = null;
                if(trailerListSelected != null && trailerListSelected.size()>=2){
                    asset = trailerListSelected.get(1);
                    }

                else if(trailerListSelected != null && trailerListSelected.size()>=1){
                    asset = trailerListSelected.get(0);
                }



                if ((asset != null && !asset.isByCarrier())){
                    ShowEditTractorView(asset, 1, 2);
                }

                else  {
                    StartSelectTrailerActivity();
                }

            }
        });

        // Third edit button. It takes the highest of indices 2, 1 and 0 that exists and passes
        // slot 3. With none, it opens the selection screen.
        llContainerEdit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Asset asset = null;
                if(trailerListSelected != null && trailerListSelected.size()>=3){
                    asset = trailerListSelected.get(2);
                }
                else if(trailerListSelected.size()>=2){
                    asset = trailerListSelected.get(1);
                }

                else if(trailerListSelected.size() >= 1){
                    asset = trailerListSelected.get(0);
                }


                if ((asset != null && !asset.isByCarrier())){
                    ShowEditTractorView(asset, 1, 3);
                }

                else  {
                    StartSelectTrailerActivity();
                }

            }
        });


        // Delete hides the first card and removes index 0 from the selection. An exception, for
        // example with an empty list, is swallowed.
        llContainerDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    cvTrailerCollapse.setVisibility(View.GONE);

                    updateTrailerList( trailerListSelected.get(0));



                } catch (Exception ex) {

                }

            }
        });

        // With exactly two trailers chosen, the second entry is removed; with any other count, the
        // first entry is.
        llContainerDelete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    cvTrailerCollapse2.setVisibility(View.GONE);
                    Asset asset = null;
                    if(trailerListSelected.size() == 2)
                        asset = trailerListSelected.get(1);
                    else
                        asset = trailerListSelected.get(0);


                    updateTrailerList(asset);


                } catch (Exception ex) {

                }

            }
        });

        // With exactly three trailers chosen, the third entry is removed, otherwise the second.
        // With fewer than two, the lookup throws and the catch leaves the list unchanged.
        llContainerDelete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    cvTrailerCollapse3.setVisibility(View.GONE);
                    Asset asset = null;
                    if(trailerListSelected.size() == 3)
                        asset = trailerListSelected.get(2);
                    else
                        asset = trailerListSelected.get(1);


                    updateTrailerList(asset);


                } catch (Exception ex) {

                }

            }
        });

        // Whole cards become tappable only when no driver is signed in or the client does not
        // force asset selection. Unlike the edit buttons, each trailer card reacts only when its
        // own index exists.
        if (MySingleton.getInstance().getActiveDriver() == null || (client != null && client.getForceAssetSelection() == 0))
        {
            cvTractorCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tractorSelected != null && !tractorSelected.isByCarrier()) {
                        ShowEditTractorView(tractorSelected, 0, 0);
                    } else {
                        StartSelectTractorActivity();
                    }

                }
            });

            cvTrailerCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Tapping a card with no trailer behind it does nothing.
                    if(trailerListSelected == null || trailerListSelected.size() < 1){

                        return;
                    }

                    Asset asset = trailerListSelected.get(0);

                    if (asset != null && !asset.isByCarrier()) {
                        ShowEditTractorView(asset, 1, 1);
                    } else {
                        StartSelectTrailerActivity();
                    }

                }
            });

            cvTrailerCollapse2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if(trailerListSelected == null || trailerListSelected.size() < 2){

                        return;
                    }

                    Asset asset = trailerListSelected.get(1);

                    if (asset != null && !asset.isByCarrier()) {
                        ShowEditTractorView(asset, 1, 2);
                    } else {
                        StartSelectTrailerActivity();
                    }

                }
            });

            cvTrailerCollapse3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(trailerListSelected == null || trailerListSelected.size() < 3){

                        return;
                    }

                    Asset asset = trailerListSelected.get(2);

                    if (asset != null && !asset.isByCarrier()) {
                        ShowEditTractorView(asset, 1, 3);
                    } else {
                        StartSelectTrailerActivity();
                    }

                }
            });
        }

    }

    /**
     * Removes one trailer from the selection. The first trailerList item with the same asset id
     * loses its selected flag, then the asset is removed from trailerListSelected. Unlike
     * UpdateTrailerList, this matches by asset id instead of number, and failures are swallowed.
     */
    private void updateTrailerList(Asset asset){
        try {
            for (Asset trailer : trailerList) {
                if (trailer.getAssetId().equals(asset.getAssetId())) {
                    trailer.setSelected(false);
                    break;
                }
            }
            trailerListSelected.remove(asset);



        }catch (Exception ex){

        }
    }

    /**
     * Opens the inline editor for a tractor (type 0) or a trailer (any other type), prefilled from
     * asset when one is given. editTrailer names the trailer slot 1 to 3 being edited and is 0 for
     * tractors. The dialog is built on the UI thread, and the VIN field, filter and state spinner
     * are set up before the OK handler is attached.
     */
    private void ShowEditTractorView(Asset asset, int type, int editTrailer) {


        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View promptView = inflater.inflate(R.layout.custom_edit_tractor, null, false);

                    ImageView ivNumberLogo = (ImageView) promptView.findViewById(R.id.ivNumberLogo);
                    TextView tvNumber = (TextView) promptView.findViewById(R.id.tvLabelTractorNumber);
                    EditText etTractorNumber = (EditText) promptView.findViewById(R.id.etTractorNumber);

                    TextView tvVIN = (TextView) promptView.findViewById(R.id.tvTractorVIN);
                    // Assigned to the field rather than a local because the class-level filter
                    // reads this field's length.
                    etTractorVIN = (EditText) promptView.findViewById(R.id.etTractorVIN);

                    TextView tvPlate = (TextView) promptView.findViewById(R.id.tvTractorPlate);
                    EditText etTractorPlate = (EditText) promptView.findViewById(R.id.etTractorPlate);

                    TextView tvMessage = (TextView) promptView.findViewById(R.id.tvMessage);

                    TextView tvState = (TextView) promptView.findViewById(R.id.tvTractorState);
                    Spinner spnCMVState  = (Spinner) promptView.findViewById(R.id.spTractorState);

                    // Without an asset, the fields start empty and the spinner starts on its
                    // placeholder.
                    if(asset != null){
                        etTractorNumber.setText(asset.getNumber());
                        // The VIN is prefilled with dashes removed before the filter is installed
                        // below, so the whole value is set without passing through it.
                        etTractorVIN.setText(asset.getVin().replace("-", ""));
                        etTractorPlate.setText(asset.getPlate());
                    }



                            // Any edit of the number or the VIN clears the dialog's error message.
                            etTractorNumber.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    tvMessage.setText("");
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });

                            etTractorVIN.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    tvMessage.setText("");
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start,
                                                              int count, int after) {

                                }

                                // Lowercase text is replaced by its uppercase form, and the cursor
                                // is moved to the end of the text after every change.
                                @Override
                                public void afterTextChanged(Editable s) {
                                    String vin = s.toString();
                                    if (!vin.equals(vin.toUpperCase())) {
                                        vin = vin.toUpperCase();
                                        etTractorVIN.setText(vin);
                                    }
                                    etTractorVIN.setSelection(etTractorVIN.getText().length());


                                }
                            });
                    etTractorVIN.setFilters(new InputFilter[]{filter});

                    // Spinner entries follow RegistrationStateCode: the ordinal is the key and the
                    // name is the label. Ordinal 0 instead shows the "select" text and counts as
                    // no state chosen.
                    final ArrayList<KeyValue> states = new ArrayList<>();
                    Core.RegistrationStateCode[] values = Core.RegistrationStateCode.values();
                    for (Core.RegistrationStateCode value : values
                    ) {
                        if (value.ordinal() == 0)
                            states.add(new KeyValue(value.ordinal(), getString(R.string.text_select)));
                        else
                            states.add(new KeyValue(value.ordinal(), value.name()));
                    }

                    KeyValueSpinner spinner = new KeyValueSpinner(VehicleProfileActivity.this, states);
                    spnCMVState.setAdapter(spinner);
                    // Posting delays the selection until the spinner has its adapter and layout.
                    // valueOf throws for a null or unknown state, which the catch logs, leaving
                    // the spinner on its first entry. The loop starts at 1, so the placeholder is
                    // never matched.
                    spnCMVState.post(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                int index = 0;
                                if(asset != null){
                                    Core.RegistrationStateCode registrationCode = Core.RegistrationStateCode.valueOf(asset.getRegistrationState());
                                    if (registrationCode != null) {
                                        for (int i = 1; i < Core.RegistrationStateCode.values().length; i++) {
                                            if (Core.RegistrationStateCode.values()[i].equals(registrationCode)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                    }
                                }
                                spnCMVState.setSelection(index);
                            } catch (Exception ex){
                                FirebaseCrashlytics.getInstance().log(ex.getMessage());
                            }
                        }
                    });

                    // Tractor and trailer editors share one layout; only the icon, labels and
                    // title differ.
                    if(type == 0){
                        ivNumberLogo.setImageResource(R.drawable.baseline_local_shipping_black_36);
                        tvNumber.setText(getString(R.string.tractor_number) +":");
                        tvVIN.setText(getString(R.string.tractor_vin) +":");
                        tvPlate.setText(getString(R.string.tct_info_tractor_license_plate) +":");
                        tvState.setText(getString(R.string.tct_info_tractor_registration)+":");
                    }

                    else{
                        ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                        tvNumber.setText(getString(R.string.trailer_number) +":");
                        tvVIN.setText(getString(R.string.tct_info_trailer_vin) +":");
                        tvPlate.setText(getString(R.string.tct_info_trailer_license_plate) +":");
                        tvState.setText(getString(R.string.tct_info_trailer_registration)+":");
                    }




                    // Both buttons get null listeners here. The real OK listener is attached after
                    // show(), so the dialog does not close by itself when validation fails.
                    alertDialogOdometer = new AlertDialog.Builder(VehicleProfileActivity.this)
                            .setView(promptView)
                            .setTitle(type == 0 ? getString(R.string.tractor_info) :  getString(R.string.trailer_info))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();



                    alertDialogOdometer.show();

                    // getButton returns the button only after show(), so this call must follow it.
                    // The handler normalizes the VIN by uppercasing it and removing dashes and
                    // spaces, and takes the state as the label of the selected spinner entry.
                    alertDialogOdometer.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {



                                String tractorNumber = etTractorNumber.getText().toString().trim();
                                String tractorVin = etTractorVIN.getText().toString().toUpperCase().replace("-", "").replace(" ","").trim();
                                String tractorPlate = etTractorPlate.getText().toString().trim();
                                // For the placeholder entry this label is the localized select
                                // text. Only the tractor branch rejects it, by checking the entry
                                // id.
                                String tractorState = ((KeyValue) spnCMVState.getSelectedItem()).getValue();

                                // Each press starts from a clean state: the shared flag, the
                                // screen message and the field errors are all reset.
                                error = false;
                                tvConfirmation.setText("");
                                etTractorNumber.setError(null);
                                etTractorVIN.setError(null);
                                etTractorPlate.setError(null);
                               tvMessage.setText("");

                                // Tractor branch. A carrier tractor matching the number, VIN or
                                // plate stops the normal validation.
                                if(type == Core.AssetType.ASSET_TRACTOR.ordinal()) {


                                    assetNew = findToValidateTractor(tractorNumber, tractorVin, tractorPlate, tractorState);

                                    // On a number or VIN match, the driver is asked to continue
                                    // with the carrier's tractor. Continue passes the typed values
                                    // to CreateTractorSelected, which looks up by number, so the
                                    // carrier asset is used only when the numbers agree. A match
                                    // on plate alone marks the plate as taken. In every matched
                                    // case the handler returns here.
                                    if(assetNew != null){

                                        if(assetNew.getNumber().equals(tractorNumber) || assetNew.getVin().replace("-", "").equals(tractorVin.replace("-", ""))){
                                            assetNew.setByCarrier(true);
                                            assetNew.setSelected(true);
                                            final AlertDialog.Builder alert = new AlertDialog.Builder(VehicleProfileActivity.this);
                                            alert.setCancelable(true)
                                                    .setTitle("")
                                                    .setMessage(getString(R.string.text_tractor_by_carrier))
                                                    .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();

                                                            CreateTractorSelected(tractorNumber,tractorVin,tractorPlate,tractorState);

                                                            if(alertDialogOdometer.isShowing()) {
                                                                alertDialogOdometer.dismiss();
                                                            }

                                                        }
                                                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alert.create().show();
                                        } else if(tractorPlate.equals(assetNew.getPlate())){
                                            etTractorPlate.setError(getString(R.string.text_plate_error));
                                            return;
                                        }

                                        return;
                                    }



                                    // Rules for a new tractor: number of 1 to 10 characters, VIN
                                    // of exactly 17 characters after dashes and spaces are
                                    // removed, a non-empty plate, and a real state chosen.
                                    if (tractorNumber.length() == 0 || tractorNumber.length() > 10) {
                                        etTractorNumber.setError(getString(R.string.field_between, 1, 10));
                                        error = true;
                                    }
                                    if (tractorVin.length() != 17) {
                                        etTractorVIN.setError(getString(R.string.vin_length_required));
                                        error = true;
                                    }
                                    if(etTractorPlate.length() == 0){
                                        etTractorPlate.setError(getString(R.string.field_required));
                                        error = true;
                                    }
                                    KeyValue selectedState = (KeyValue) spnCMVState.getSelectedItem();

                                    // Id 0 is the placeholder entry. The error is shown on the
                                    // spinner's selected TextView.
                                    if(selectedState.getId() == 0){
                                        ((TextView) spnCMVState.getSelectedView()).setError(getString(R.string.field_required));
                                        error = true;
                                    }


                                    // A VIN that passes the length checks but fails
                                    // Utils.validateVin only triggers a warning. Continue still
                                    // accepts it, and Cancel leaves the editor open for
                                    // correction. Tapping outside cannot dismiss this warning.
                                    if(!Utils.validateVin(tractorVin) && !error){

                                        final AlertDialog.Builder alert = new AlertDialog.Builder(VehicleProfileActivity.this);
                                        alert.setCancelable(false)
                                                .setTitle("")
                                                .setMessage(getString(R.string.invalid_vin))
                                                .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        // Reads the shared flag at tap time. This warning is
                                                        // only shown when no field error was found.
                                                        if(!error){
                                                            CreateTractorSelected(tractorNumber,tractorVin,tractorPlate,tractorState);

                                                            if(alertDialogOdometer.isShowing()) {
                                                                alertDialogOdometer.dismiss();
                                                            }
                                                        } else{

                                                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                                            tvMessage.setTextColor(Color.RED);

                                                        }


                                                    }
                                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alert.create().show();

                                        return;
                                    }

                                    // All checks passed: select the tractor, close the editor, and
                                    // return before the red message below.
                                    if(!error){

                                        CreateTractorSelected(tractorNumber,tractorVin,tractorPlate,tractorState);
                                        if(alertDialogOdometer.isShowing()) {
                                            alertDialogOdometer.dismiss();
                                        }
                                        return;
                                    }

                                    // Validation failed. The message is turned red after the
                                    // branches.
                                    tvMessage.setText(R.string.vehicle_profile_not_saved_info);



                                }
                                else{
                                    // Trailer branch. Only the number is used to find a carrier
                                    // trailer, and a match goes straight to a confirmation dialog.
                                    assetNew = findTrailer(tractorNumber, tractorVin, tractorPlate, tractorState);

                                    // The carrier trailer's flags are set before the dialog. The
                                    // Create method later finds the same object by number and sets
                                    // them again.
                                    if(assetNew != null){
                                        assetNew.setByCarrier(true);
                                        assetNew.setSelected(true);
                                        final AlertDialog.Builder alert = new AlertDialog.Builder(VehicleProfileActivity.this);
                                        alert.setCancelable(true)
                                                .setTitle("")
                                                .setMessage(getString(R.string.text_trailer_by_carrier))
                                                .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        if(asset != null) {
                                                            // && binds tighter than ||. So when editing, slot 1
                                                            // is used when a single trailer is chosen or slot 1
                                                            // is being edited, slot 3 when slot 3 is edited, and
                                                            // slot 2 otherwise, each replacing the existing
                                                            // entry.
                                                            if(trailerListSelected != null && trailerListSelected.size() == 1 || editTrailer == 1){
                                                                CreateTrailerSelected1(tractorNumber,tractorVin,tractorPlate,tractorState,1);
                                                            } else if(editTrailer == 3){
                                                                CreateTrailerSelected3(tractorNumber,tractorVin,tractorPlate,tractorState,1);
                                                            } else{
                                                                CreateTrailerSelected2(tractorNumber,tractorVin,tractorPlate,tractorState,1);
                                                            }
                                                        }

                                                        else{


                                                            // A new trailer becomes the first on an empty
                                                            // selection. With any other count, it is appended
                                                            // through the second-slot method.
                                                            if(trailerListSelected != null && trailerListSelected.size() == 0){
                                                                CreateTrailerSelected1(tractorNumber,tractorVin,tractorPlate,tractorState,0);
                                                            }
                                                            else {
                                                                CreateTrailerSelected2(tractorNumber,tractorVin,tractorPlate,tractorState,0);

                                                            }
                                                        }
                                                        if(alertDialogOdometer.isShowing()) {
                                                            alertDialogOdometer.dismiss();
                                                        }

                                                    }
                                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alert.create().show();

                                        return;
                                    }

                                    // Rules for a new trailer: number of 1 to 32 characters, and
                                    // non-empty VIN and plate. No VIN format check or state check
                                    // applies.
                                    if (tractorNumber.length() == 0 || tractorNumber.length() > 32) {
                                        etTractorNumber.setError(getString(R.string.field_between, 1, 32));
                                        error = true;
                                    }
                                    // Only emptiness of the raw VIN field is checked here, not its
                                    // length.
                                    if(etTractorVIN.length() == 0){
                                        etTractorVIN.setError(getString(R.string.field_required));
                                        error = true;
                                    }
                                    if(etTractorPlate.length() == 0){
                                        etTractorPlate.setError(getString(R.string.field_required));
                                        error = true;
                                    }

                                    // Uses the same slot choice as the carrier confirmation above.
                                    if(!error){

                                        if(asset != null) {
                                            if(trailerListSelected != null && trailerListSelected.size() == 1 || editTrailer == 1){
                                                CreateTrailerSelected1(tractorNumber,tractorVin,tractorPlate,tractorState,1);
                                            } else if(editTrailer == 3){
                                                CreateTrailerSelected3(tractorNumber,tractorVin,tractorPlate,tractorState,1);
                                            } else{
                                                CreateTrailerSelected2(tractorNumber,tractorVin,tractorPlate,tractorState,1);
                                            }
                                        }

                                        else{
                                            if(trailerListSelected != null && trailerListSelected.size() == 0){
                                                CreateTrailerSelected1(tractorNumber,tractorVin,tractorPlate,tractorState,0);
                                            }
                                            else {
                                                CreateTrailerSelected2(tractorNumber,tractorVin,tractorPlate,tractorState,0);

                                            }
                                        }
                                        if(alertDialogOdometer.isShowing()) {
                                            alertDialogOdometer.dismiss();
                                        }
                                        return;
                                    }

                                    tvMessage.setText(R.string.vehicle_profile_not_saved_info);


                                }

                                // Reached only after a failed validation in either branch, which
                                // has already set the message text.
                                tvMessage.setTextColor(Color.RED);

                            } catch (Exception ex) {
                                // Any exception, such as a null selected spinner item, keeps the
                                // dialog open and shows the not-saved message.
                                tvMessage.setText( R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                            }
                        }
                    });

                }
            });
        }
        catch (Exception ex){
            // A failure while building the dialog is only logged to Crashlytics, and no dialog
            // appears.
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Shows the card and fills its number, VIN, plate and state rows, using tractor labels for
     * type 0 and trailer labels otherwise. Filled rows are made visible. For an empty value the
     * label is written with nothing after it, and the row's visibility is left as it was.
     * Exceptions are swallowed, which can leave the card partly filled.
     */
    private void UpdateCardView( Asset asset,CardView cardView){
        try {

            cardView.setVisibility(View.VISIBLE);
            TextView tvNumber = (TextView)  cardView.findViewById(R.id.tvNumber);
            TextView tvVin = (TextView) cardView.findViewById(R.id.tvVin);
            TextView tvPlate = (TextView) cardView.findViewById(R.id.tvPlate);
            TextView tvState = (TextView) cardView.findViewById(R.id.tvState);
            LinearLayout llNumber = (LinearLayout) cardView.findViewById(R.id.llNumber);
            LinearLayout llVin = (LinearLayout) cardView.findViewById(R.id.llVin);
            LinearLayout llPlate = (LinearLayout) cardView.findViewById(R.id.llPlate);
            LinearLayout llState = (LinearLayout) cardView.findViewById(R.id.llState);


            LinearLayout llEcmMac = (LinearLayout) cardView.findViewById(R.id.llEcmMac);
            TextView tvEcmMac = (TextView)  cardView.findViewById(R.id.tvEcmMac);

            LinearLayout llForceEcmLink = (LinearLayout) cardView.findViewById(R.id.llForceEcmLink);
            TextView tvForceEcmLink = (TextView)  cardView.findViewById(R.id.tvForceEcmLink);

            if (asset.getNumber() != null && !asset.getNumber().isEmpty() ) {
                String number = asset.getType() == 0 ? getString(R.string.tractor_number):getString(R.string.trailer_number);
                llNumber.setVisibility(View.VISIBLE);
                tvNumber.setText(number +": " + asset.getNumber());
            } else {
                String number = asset.getType() == 0 ? getString(R.string.tractor_number):getString(R.string.trailer_number);
                tvNumber.setText(number +": ");
            }
            if (asset.getVin() != null && !asset.getVin().isEmpty() ) {
                String vin = asset.getType() == 0 ? getString(R.string.tractor_vin):getString(R.string.tct_info_trailer_vin);
                // Dashes are removed for display only; the asset's VIN itself is not changed.
                tvVin.setText(vin+": " + asset.getVin().replace("-", ""));
                llVin.setVisibility(View.VISIBLE);
            } else {
                String vin = asset.getType() == 0 ? getString(R.string.tractor_vin):getString(R.string.tct_info_trailer_vin);
                tvVin.setText(vin+": ");
            }

            if (asset.getPlate() != null && !asset.getPlate().isEmpty() ) {
                String plate = asset.getType() == 0 ? getString(R.string.tct_info_tractor_license_plate):getString(R.string.tct_info_trailer_license_plate);
                tvPlate.setText(plate+": " + asset.getPlate());
                llPlate.setVisibility(View.VISIBLE);
            } else {
                String plate = asset.getType() == 0 ? getString(R.string.tct_info_tractor_license_plate):getString(R.string.tct_info_trailer_license_plate);
                tvPlate.setText(plate+": ");
            }

            if (asset.getRegistrationState() != null && !asset.getRegistrationState().isEmpty() ) {
                String state= asset.getType() == 0 ? getString(R.string.tct_info_tractor_registration):getString(R.string.tct_info_trailer_registration);
                tvState.setText(state+": " + asset.getRegistrationState());
                llState.setVisibility(View.VISIBLE);
            } else {
                String state= asset.getType() == 0 ? getString(R.string.tct_info_tractor_registration):getString(R.string.tct_info_trailer_registration);

                tvState.setText(state+": ");
            }

            // The ECM address row stays visible only for a tractor that has an ECM address and
            // whose client forces the ECM link; in that case the force-link row is shown too. In
            // every other case the address row is hidden.
            if(asset.getType() == 0 && asset.getEcmAddress() != null && asset.getEcmAddress().length()>0 ){
                tvEcmMac.setText(getString(R.string.tractor_ecm_mac_address) +": " + asset.getEcmAddress());
                llEcmMac.setVisibility(View.VISIBLE);
                HosClient client  = MySingleton.getInstance().getHosAppClient();
                if(client != null  && client.getForceECMLinkConnection() == 1)
                    llForceEcmLink.setVisibility(View.VISIBLE);
                else
                    llEcmMac.setVisibility(View.GONE);
            }
            else
                llEcmMac.setVisibility(View.GONE);
        }

        catch (Exception ex){

        }
    }

    /**
     * Gives the tractorList item with the same number the asset's selected flag, and clears the
     * flag on all others. An exception, such as a null number, is swallowed and stops the loop
     * early.
     */
    private void UpdateTractorList(Asset asset){
        try {
            for (Asset item : tractorList
            ) {
                if(item.getNumber().equals(asset.getNumber())){
                    item.setSelected(asset.isSelected());
                }
                else
                    item.setSelected(false);
            }
        }catch (Exception ex){}
    }

    /**
     * Rebuilds trailer flags from a whole list. Every trailerList item is cleared first, then
     * items whose number matches a chosen trailer take that trailer's flag. The parameter hides
     * the field of the same name.
     */
    private void UpdateTrailerList(List<Asset> trailerListSelected){
        try {
            for (Asset item : trailerList
            ) {
                item.setSelected(false);
            }

            for (Asset asset: trailerListSelected
            ) {
                for (Asset item : trailerList
                ) {
                    if(item.getNumber().equals(asset.getNumber())){
                        item.setSelected(asset.isSelected());
                    }
                }
            }

        }catch (Exception ex){}
    }

    /**
     * Single-trailer variant. It sets the flag only on matching items and leaves other trailers'
     * flags untouched, so earlier selections stay marked.
     */
    private void UpdateTrailerList(Asset asset){
        try {
            for (Asset item : trailerList
            ) {
                if(item.getNumber().equals(asset.getNumber())){
                    item.setSelected(asset.isSelected());
                }
            }
        }catch (Exception ex){}
    }


    /**
     * Redraws the trailer cards from trailerListSelected by position. Card 1 is filled or hidden;
     * cards 2 and 3 are hidden first and then filled only when their index exists; finally the
     * list flags are rebuilt. A null list leaves everything as it is.
     */
    private void UpdateTrailersView(){
        if(trailerListSelected != null){
            if(trailerListSelected.size() >= 1)
            {
                UpdateCardView(trailerListSelected.get(0), cvTrailerCollapse);
            }
            else {
                cvTrailerCollapse.setVisibility(View.GONE);
            }
            cvTrailerCollapse2.setVisibility(View.GONE);
            cvTrailerCollapse3.setVisibility(View.GONE);
            if(trailerListSelected.size() >= 2)
            {
                UpdateCardView(trailerListSelected.get(1), cvTrailerCollapse2);
            }
            if(trailerListSelected.size() >= 3)
            {
                UpdateCardView(trailerListSelected.get(2), cvTrailerCollapse3);
            }

            UpdateTrailerList(trailerListSelected);

        }
    }



    /**
     * Lookup used by the tractor editor. A match on any one of number, VIN (dashes removed) or
     * plate, compared after trimming, returns the first such carrier tractor. The state parameter
     * is not compared.
     */
    private Asset findToValidateTractor(String tractorNumber, String tractorVin,String tractorPlate,String tractorState){

        for (Asset item : tractorList
        ) {
            if(item.getNumber().trim().equals(tractorNumber.trim()) ||
            item.getVin().trim().replace("-", "").equals(tractorVin.trim().replace("-", "")) ||
                    item.getPlate().trim().equals(tractorPlate.trim())){
                return item;
            }
        }

        return null;
    }

    /**
     * Exact, untrimmed match on the number only; the VIN, plate and state parameters are not
     * compared. Returns the first hit, or null.
     */
    private Asset findTractor(String tractorNumber, String tractorVin,String tractorPlate,String tractorState){

        for (Asset item : tractorList
        ) {
            if(item.getNumber().equals(tractorNumber)){
                return item;
            }
        }

        return null;
    }

    /**
     * The same exact number lookup, run over trailerList.
     */
    private Asset findTrailer(String trailerNumber, String trailerVin,String trailerPlate,String trailerState){

        for (Asset item : trailerList
        ) {
            if(item.getNumber().equals(trailerNumber)){
                return item;
            }
        }

        return null;
    }

    /**
     * Odometer filter built on DigitsKeyListener with no sign and a decimal point allowed. It
     * builds the text the field would hold with source inserted at dstart, and rejects it when the
     * whole part exceeds 7 digits or the fraction exceeds 2. For example, "1234567" plus "8" gives
     * "12345678" and is refused, and "12.34" plus "5" gives "12.345" and is refused. Otherwise
     * DigitsKeyListener decides.
     */
    private InputFilter[] getFilter(final EditText editTextFilter) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new DigitsKeyListener(Boolean.FALSE, Boolean.TRUE) {
            int beforeDecimal = 7, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    String value = source.toString();
                    String old = editTextFilter.getText().toString();

                    // An empty field, or a replacement equal to the whole current text, is
                    // accepted as given, with a lone "." turned into "0.".
                    if ((old.equals(source.toString()) || dest.length() == 0)) {
                        return value.equals(".") ? "0." : source.toString();
                    }

                    // The candidate is the old text with source inserted at dstart.
                    String temp = old.subSequence(0, dstart) + source.toString();
                    temp = temp + old.subSequence(dstart, old.length()).toString();

                    if (temp.equals(".")) {
                        return "0.";
                    }

                    // split drops trailing empty strings, so "12." yields just ["12"] and passes.
                    // ".5" yields an empty whole part and a one-digit fraction, which also passes.
                    String[] splitText = temp.split("\\.");
                    if (splitText.length >= 1) {

                        if (splitText[0].length() > beforeDecimal) {
                            return "";
                        }

                        if (splitText.length >= 2) {
                            // check after decimal
                            if (splitText[1].length() > afterDecimal) {
                                return "";
                            }

                        }
                    }

                    return super.filter(source, start, end, dest, dstart, dend);

                } catch (Exception ex)
                {
                    // Any failure rejects the input by inserting nothing.
                    return "";
                }

            }
        };

        return filters;
    }

    /**
     * Hides the soft keyboard for the activity's window; the selection screens call this before
     * they open.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Saves the chosen tractor, trailers and odometer as the vehicle profile, then moves on. The
     * steps run in order: convert the reading to miles, detect a VIN change against the stored
     * profile, mark the VIN, work out the ECM offset, store the profile, then handle ELD settings,
     * downloads, asset upload and navigation. Any exception shows the not-saved message, and the
     * screen stays open.
     */
    private void saveVehicleProfile(String visualOdometer){
        try {
            Driver principal = MySingleton.getInstance().getActiveDriver();
            String miles = visualOdometer;
            if (principal != null) {
                // With distance unit code 2, the reading is taken as kilometers, converted by
                // Utils.ConvertKmToMiles, and cut to a whole number by the int cast, which drops
                // any fraction.
                if (principal.getDistanceUnitCode() == 2) {
                    Double km = Double.valueOf(visualOdometer);
                    miles = String.valueOf((int) Utils.ConvertKmToMiles(km));
                }
            }

            // The last VIN reported through BluetoothService is kept in the vin field only when it
            // passes Utils.validateVin; an invalid one resets the field to empty.
            if (BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null
                    && BluetoothService.getLastVINValue().getValue().length() > 0) {
                vin = BluetoothService.getLastVINValue().getValue();
                if (!Utils.validateVin(vin)) {
                    vin = "";
                }
            }
            boolean changeVIN = false;
            String tractorVIN = "";
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                // The stored VIN is compared without dashes because it may carry the marking dash
                // added below.
                tractorVIN = MySingleton.getInstance().getVehicleProfile().getTractorVin().replace("-", "");
            }

            // A tractor VIN that differs from the stored one counts as a vehicle change. The last
            // ECM odometer is reset. With a driver signed in, the new VIN is also queued for
            // transfer with the co-driver id (0 when there is none), and the DTC report is
            // deleted.
            if(!tractorSelected.getVin().equals(tractorVIN)){
                ECMDataManager.getInstance().resetLastOdometer();
                if(principal != null){
                    int coDriverId = 0;
                    if( MySingleton.getInstance().getCoDriver() != null){
                        Driver codriver = MySingleton.getInstance().getCoDriver();
                        coDriverId = codriver.getHosDriverId();
                    }
                    VehicleProfileBL.addNewVINToTransfer(principal.getHosDriverId(),coDriverId,tractorSelected.getVin(),principal.getHosClientId());
                    DTCCodeBL.deleteDTCReport();
                }
                changeVIN = true;
            }

            // VIN marking: a VIN equal to the ECM one is kept; one equal to the stored VIN takes
            // back the stored form, including any dash; any other gets a leading dash. For
            // example, with stored "-V", chosen "V" and a different ECM VIN, the second case
            // applies and the VIN becomes "-V" again.
            if (tractorSelected.getVin().equals(vin)) {
                tractorSelected.setVin(vin);
            } else if (tractorSelected.getVin().equals(tractorVIN)) {
                tractorSelected.setVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());
            } else {
                tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
            }

            Double ecmOdometer = 0.0;
            Double visualOdometerm = 0.0;
            Double originalOffset = 0.0;
            boolean changeTractorNumber = false;
            // The stored profile supplies the stored offset and shows whether the tractor number
            // changed. Without a stored profile, the offset starts at 0 and no number change is
            // seen.
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
                originalOffset = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
                if(!tractorNumber.equals(tractorSelected.getNumber())){
                    changeTractorNumber = true;
                }
            }
            // Parses the miles string, which is a whole number after a kilometer conversion and
            // the typed value otherwise.
            visualOdometerm = Double.valueOf(miles);
            // Offset between the visual and ECM odometers. With a positive ECM reading, offset =
            // visual - ECM, e.g. 120000 - 119950 = 50. Without one, the same vehicle keeps its
            // stored offset and the ECM value is worked back, e.g. 120000 - 50 = 119950. After a
            // number or VIN change, both the offset and the ECM value become 0. In both fallback
            // cases lastEcm is updated in place.
            ECMDoubleValue lastEcm = Utils.GetLastReadOdometerValueByTime();
            if(lastEcm.getValue() > 0){
                ecmOdometer = lastEcm.getValue();
                originalOffset = visualOdometerm - ecmOdometer;
            }
            else {
                if(!changeTractorNumber && !changeVIN){
                    ecmOdometer = visualOdometerm - originalOffset;
                    lastEcm.setValue(ecmOdometer);
                }
                else{
                    originalOffset = 0.0;
                    ecmOdometer = 0.0;
                    lastEcm.setValue(ecmOdometer);
                }
            }

            boolean result = false;
            VehicleProfile vehicleProfile = null;
            // The profile copies the tractor fields and, for each trailer index that exists, the
            // trailer fields. Trailer VINs are stored without dashes, while the tractor VIN keeps
            // the marking applied above.
            if (tractorSelected != null) {
                vehicleProfile = new VehicleProfile();
                vehicleProfile.setTractorNumber(tractorSelected.getNumber());
                vehicleProfile.setTractorVin(tractorSelected.getVin());
                vehicleProfile.setTractorLicensePlate(tractorSelected.getPlate());
                vehicleProfile.setTractorRegistration(tractorSelected.getRegistrationState());

                if (trailerListSelected != null && trailerListSelected.size() >= 1) {
                    Asset asset = trailerListSelected.get(0);
                    vehicleProfile.setTrailerNumber(asset.getNumber());
                    vehicleProfile.setTrailerVin(asset.getVin().replace("-", ""));
                    vehicleProfile.setTrailerLicensePlate(asset.getPlate());
                    vehicleProfile.setTrailerRegistration(asset.getRegistrationState());

                }

                if (trailerListSelected != null && trailerListSelected.size() >= 2) {
                    Asset asset = trailerListSelected.get(1);
                    vehicleProfile.setTrailerNumber2(asset.getNumber());
                    vehicleProfile.setTrailerVin2(asset.getVin().replace("-", ""));
                    vehicleProfile.setTrailerLicensePlate2(asset.getPlate());
                    vehicleProfile.setTrailerRegistration2(asset.getRegistrationState());
                }

                if (trailerListSelected != null && trailerListSelected.size() >= 3) {
                    Asset asset = trailerListSelected.get(2);
                    vehicleProfile.setTrailerNumber3(asset.getNumber());
                    vehicleProfile.setTrailerVin3(asset.getVin().replace("-", ""));
                    vehicleProfile.setTrailerLicensePlate3(asset.getPlate());
                    vehicleProfile.setTrailerRegistration3(asset.getRegistrationState());
                }

                vehicleProfile.setVisualVehicleMile(visualOdometerm);
                vehicleProfile.setOffsetVehicleMile(originalOffset);
                vehicleProfile.setEcmVehicleMiles(ecmOdometer);
                vehicleProfile.setLastEcmVehicleMiles(lastEcm);
                // Client and asset ids come from the chosen tractor, so a tractor built by
                // CreateTractorSelected is saved with id -1.
                vehicleProfile.setHosClientId(tractorSelected.getHosClientId());
                vehicleProfile.setHosAssetId(tractorSelected.getAssetId());
            }
            // The profile is null only when no tractor is chosen, and the save then counts as
            // failed.
            result = vehicleProfile != null ? VehicleProfileBL.AddVehicleProfile(vehicleProfile) : false;
            if (result) {
                tvConfirmation.setText(R.string.vehicle_profile_saved);
                tvConfirmation.setTextColor(Color.rgb(0, 153, 0));
                // No driver signed in: the ECM-logging checkbox is applied to the ELD. Turning it
                // on deletes the existing ECM log file, and the ELD is saved only when the flag
                // changed. The next screen is then chosen by configuration.
                if (principal == null) {
                    ELD elD = MySingleton.getInstance().getEld();
                    if (elD != null) {
                        int isLogEcmData = (logEcmDataCheckBox.isChecked() ? 1 : 0);
                        if (isLogEcmData == 1) {
                            Utils.DeleteECMLogFile();
                        }
                        if (isLogEcmData != elD.getLogEcmData()) {
                            elD.setLogEcmData(isLogEcmData);
                            EldBL.AddEld(elD);
                        }
                    }

                    Intent intent = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "vehicle_profile");

                    // DVIR configuration goes to the DVIR dashboard. Otherwise, Bluetooth
                    // configuration goes to the device list, and anything else goes to the
                    // diagnostic dashboard.
                    if (!Utils.isDVIRConfig()) {
                        if (Utils.isBluetoothConfig())
                            intent = new Intent(VehicleProfileActivity.this, DeviceListActivity.class);
                        else {
                            intent = new Intent(VehicleProfileActivity.this, DiagnosticDashboardActivity.class);
                        }
                    }
                    else
                        intent = new Intent(VehicleProfileActivity.this, DashboardDVIRActivity.class);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {

                    // With Bluetooth configured, forcing the ECM link is reset on the ELD. It is
                    // set again only when the client forces it and the tractor has an ECM address.
                    // In that case, a different stored device address (compared
                    // case-insensitively) triggers a disconnect first, and the tractor's
                    // uppercased address becomes the ELD device. The ELD is saved whenever it
                    // exists.
                    if(Utils.isBluetoothConfig()){
                        ELD elDSave = MySingleton.getInstance().getEld();
                        if (elDSave != null) {

                            elDSave.setForceECMLinkConnection(0);
                            HosClient client = MySingleton.getInstance().getHosAppClient();
                            if(client != null && client.getForceECMLinkConnection() == 1 && tractorSelected.getEcmAddress().length() > 0){

                                if(elDSave.getDeviceAddress() != null && !tractorSelected.getEcmAddress().toUpperCase().equals(elDSave.getDeviceAddress().toUpperCase()))
                                    BluetoothConnectionManager.getInstance().disconnectDevice(true);

                                elDSave.setForceECMLinkConnection(1);
                                elDSave.setDeviceAddress(tractorSelected.getEcmAddress().toUpperCase());
                            }

                            EldBL.AddEld(elDSave);
                        }

                    }


                    // After login, or after a change of tractor number or VIN, and outside DVIR
                    // configuration, driver data for the vehicle is downloaded. Only drivers are
                    // fetched when EventBL finds events for these drivers in this tractor;
                    // otherwise both events and drivers are fetched.
                    if((origin != null && origin.equals("login")) || changeTractorNumber || changeVIN){
                        Driver codriver = null;
                        if(!Utils.isDVIRConfig())
                        {
                            codriver = MySingleton.getInstance().getCoDriver();
                            boolean hasEventsWithinInterval = EventBL.VerifyDriversInCurrentCMV(principal.getHosDriverId(), (codriver != null ? codriver.getHosDriverId() : 0), vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                            if (hasEventsWithinInterval)
                                VehicleProfileBL.DownloadDriversByCMV(vehicleProfile);
                            else
                                VehicleProfileBL.DownloadEventsAndDriversByCMV(vehicleProfile);
                        }


                    }
                    // Driver-entered assets (not by carrier) are queued for upload with the
                    // timestamp of the newest locally stored asset, or 0 when there is none.
                    // Nothing is queued when every chosen asset comes from the carrier.
                    AddAssetRequest assetRequest = new AddAssetRequest();
                    assetRequest.setHosClientId(MySingleton.getInstance().getActiveDriver().getHosClientId());
                    assetRequest.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                    Asset asset = AssetBL.GetLastAssets();
                    if (asset != null)
                        assetRequest.setLastModifiedAssetTimestamp(asset.getTimestamp());
                    else
                        assetRequest.setLastModifiedAssetTimestamp(0L);


                    if (tractorSelected != null && !tractorSelected.isByCarrier()) {
                        // The marking dash is removed for the upload. The profile built above
                        // keeps the marked value, because it received that string before this
                        // change.
                        tractorSelected.setVin(tractorSelected.getVin().replace("-",""));

                        assetRequest.getAssets().add(tractorSelected);
                    }
                    if (trailerListSelected != null && trailerListSelected.size() >= 1) {
                        if (!trailerListSelected.get(0).isByCarrier())
                            assetRequest.getAssets().add(trailerListSelected.get(0));
                    }
                    if (trailerListSelected != null && trailerListSelected.size() >= 2) {
                        if (!trailerListSelected.get(1).isByCarrier())
                            assetRequest.getAssets().add(trailerListSelected.get(1));
                    }

                    if (trailerListSelected != null && trailerListSelected.size() >= 3) {
                        if (!trailerListSelected.get(2).isByCarrier())
                            assetRequest.getAssets().add(trailerListSelected.get(2));
                    }
                    if (assetRequest.getAssets().size() > 0)
                        AssetBL.AddAssetToTransfer(assetRequest);


                    Intent intent;
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "vehicle_profile");

                    if (origin != null && origin.equals("login"))
                        bundle.putBoolean("login", true);

                    bundle.putString("origin", "vehicle_profile");

                    // Navigation with a driver, outside DVIR: Bluetooth setups without a connected
                    // device, or after a vehicle change, go to the device list; a login origin
                    // goes to the diagnostic dashboard; a support origin goes to the login screen;
                    // anything else goes to the main screen. DVIR setups go to the DVIR dashboard.
                    // The "login" flag in the bundle is set only for a login origin.
                    if (!Utils.isDVIRConfig())
                    {
                        if (Utils.isBluetoothConfig() && (!BluetoothConnectionManager.getInstance().isDeviceConnected() || changeTractorNumber || changeVIN))
                        {
                            intent = new Intent(VehicleProfileActivity.this, DeviceListActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (origin != null && origin.equals("login"))
                        {
                            intent = new Intent(VehicleProfileActivity.this, DiagnosticDashboardActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (origin != null && origin.equals("support"))
                        {
                            intent = new Intent(VehicleProfileActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else
                        {
                            intent = new Intent(VehicleProfileActivity.this, PrincipalActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    else {
                        intent = new Intent(VehicleProfileActivity.this, DashboardDVIRActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
                // The screen closes after any successful save, whichever branch ran.
                finish();
            }
            else {
                // AddVehicleProfile reported failure, so the screen stays open for another try.
                tvConfirmation.setText(R.string.vehicle_profile_not_saved);
                tvConfirmation.setTextColor(Color.RED);
            }

        }catch (Exception e){
            tvConfirmation.setText(R.string.vehicle_profile_not_saved);
            tvConfirmation.setTextColor(Color.RED);
        }
    }

    /**
     * Opens tractor selection with the current choice, using request code 200. The result returns
     * in onActivityResult, which routes it by this action string.
     */
    public void StartSelectTractorActivity(){
        Intent intent2 = new Intent(this, SelectTractorActivity.class);
        intent2.setAction("action_select_tractor");
        Bundle bundle = new Bundle();
        bundle.putSerializable("tractor_selected", tractorSelected);
        intent2.putExtras(bundle);
        hideKeyboard(this);
        startActivityForResult(intent2, 200);
    }

    /**
     * The trailer counterpart: the chosen list is sent whole and is read back under the same key.
     */
    public void StartSelectTrailerActivity(){
        Intent intent2 = new Intent(this, SelectTrailerActivity.class);
        intent2.setAction("action_select_trailer");
        Bundle bundle = new Bundle();
        bundle.putSerializable("trailer_selected", (Serializable) trailerListSelected);

        intent2.putExtras(bundle);

        hideKeyboard(this);
        startActivityForResult(intent2, 200);
    }


    /**
     * Only result code 300 with extras is handled. A tractor result replaces tractorSelected and
     * redraws its card. A trailer result is merged according to its size: three replace the
     * selection; two replace it when it was empty, otherwise carrier trailers are dropped and at
     * most one remaining entry is kept before the two are appended; one drops carrier trailers
     * only when the new trailer is itself a carrier one, trims the list to two, then appends; any
     * other size, including none, just drops carrier trailers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 300) {
            if (data != null) {
                try {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {

                        // The action of the returned intent tells a tractor result apart from a
                        // trailer result.
                        if (data.getAction() != null && data.getAction().equals("action_select_tractor")) {
                            tractorSelected = (Asset) bundle.getSerializable("tractor_selected");
                            if(tractorSelected != null) {
                                UpdateTractorList(tractorSelected);
                                UpdateCardView(tractorSelected, cvTractorCollapse);
                            }
                        }
                        else if (data.getAction() != null && data.getAction().equals("action_select_trailer")) {
                            List<Asset> trailerListSelectedTemp = (List<Asset>) bundle.getSerializable("trailer_selected");
                            if(trailerListSelectedTemp != null){



                                if(trailerListSelectedTemp.size() == 3){

                                    trailerListSelected = new ArrayList<>();
                                    trailerListSelected.addAll(trailerListSelectedTemp);

                                }
                                else if (trailerListSelectedTemp.size() == 2){
                                    // With an empty current selection, the two returned trailers
                                    // are taken as they are.
                                    if(trailerListSelected.size() == 0){
                                        trailerListSelected = new ArrayList<>();
                                        trailerListSelected.addAll(trailerListSelectedTemp);
                                    }
                                    else {
                                        // For example, [A driver-entered, B carrier] with result
                                        // [C, D]: B is dropped, leaving [A], and appending the
                                        // result gives [A, C, D].
                                        List<Asset> listToRemove = new ArrayList<>();
                                        for (Asset asset: trailerListSelected
                                        ) {
                                            if(asset.isByCarrier()){
                                                listToRemove.add(asset);
                                            }
                                        }
                                        trailerListSelected.removeAll(listToRemove);
                                        if(trailerListSelected.size() > 1){
                                        if(trailerListSelected.size() == 2){
                                            trailerListSelected.remove(1);
                                        } else if(trailerListSelected.size() == 3){
                                            trailerListSelected.remove(1);
                                            trailerListSelected.remove(1);
                                        }
                                        }
                                        trailerListSelected.addAll(trailerListSelectedTemp);
                                    }





                                }
                                else if (trailerListSelectedTemp.size() == 1){
                                    // A carrier trailer returned alone replaces any carrier
                                    // trailers already chosen; a driver-entered one is added
                                    // beside them.
                                    Asset asset = trailerListSelectedTemp.get(0);
                                    if(asset.isByCarrier()){
                                        List<Asset> listToRemove = new ArrayList<>();
                                        for (Asset trailer: trailerListSelected
                                        ) {
                                            if(trailer.isByCarrier()){
                                                listToRemove.add(trailer);
                                            }
                                        }
                                        trailerListSelected.removeAll(listToRemove);
                                    }

                                    // For example, three driver-entered trailers [A, B, C] with
                                    // result [D]: C is removed and D is appended, giving [A, B,
                                    // D].
                                    if(trailerListSelected.size() > 2){
                                        trailerListSelected.remove(2);
                                    }

                                    trailerListSelected.add(asset);

                                }


                                else{

                                    // No trailers returned, or an unexpected count: carrier
                                    // trailers are removed and only driver-entered ones remain.
                                    List<Asset> listToRemove = new ArrayList<>();
                                    for (Asset asset: trailerListSelected
                                    ) {
                                        if(asset.isByCarrier()){
                                            listToRemove.add(asset);
                                        }
                                    }
                                    trailerListSelected.removeAll(listToRemove);

                                }



                            }
                            // Cards and list flags are redrawn from the merged selection, even
                            // when the returned list was null.
                            UpdateTrailersView();



                        }
                    }

                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * No super call, so the back button does nothing here. The screen is left through the
     * navigation after a successful save.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Order matters: assets load before LoadingUI, which restores the stored profile by looking
     * them up, and LoadingEvent needs the btnSave bound by LoadingUI. origin defaults to "login"
     * only when extras exist without that key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_profile);
        if (getIntent() != null && getIntent().getExtras() != null) {
            origin = getIntent().getExtras().getString("origin", "login");
        }

        if(trailerListSelected == null){
            trailerListSelected = new ArrayList<>();
        }

        LoadingAssets();
        LoadingUI();
        LoadingEvent();
    }

    @Override
    protected void onPause() {
        // Closes the edit dialog when the screen pauses, so it is not left attached to a paused
        // window.
        super.onPause();
        if (alertDialogOdometer != null && alertDialogOdometer.isShowing()) {
            alertDialogOdometer.dismiss();
        }
    }
}
