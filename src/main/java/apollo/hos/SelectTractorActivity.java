/*
 * Shows the current client's tractor-type assets so the user can pick one, search them, switch
 * between all tractors and nearby ones, or enter a new tractor, and returns the choice to the
 * caller. initCollection loads the assets into two lists: originalTractorList holds every tractor,
 * and filterTractorList holds the nearby subset or a copy of all of them. The adapter shows
 * filterTractorList, and text search narrows whichever list the All/Nearby toggle picks. Nearby
 * matching compares asset ECM addresses with Bluetooth devices that the connection manager
 * reports, using a listener registered between onStart and onStop.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.adapters.TractorAdapter;

import bussinessLogic.AssetBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.IBluetoothListener;

import interfaces.IUpdateItemTractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;

import services.BluetoothService;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements the Bluetooth listener so that discovery callbacks can feed the nearby list, and the
 * tractor-item interface so that the adapter can report selection changes back here.
 */
public class SelectTractorActivity extends MyActivity implements IBluetoothListener, IUpdateItemTractor {
    RecyclerView rvTractorList;

    Button btnBack;
    Button btnSave;
    EditText etTractorSearch;
    ImageView ivTractorSearch;
    Button btnNearby;
    Button btnAll;
    LinearLayout llNearbyAndAll;
    /**
     * Every asset of type 0 loaded by initCollection. It is the source for the All view, for text
     * search in All mode and for the duplicate lookup in the add dialog.
     */
    List<Asset> originalTractorList;
    /**
     * The list handed to the adapter. Several paths replace it with a new instance, so each
     * replacement must be followed by initRecyclerView or animateTo before the screen shows the
     * change.
     */
    List<Asset> filterTractorList;
    TractorAdapter adapterTractor;
    /**
     * The asset returned from the add dialog. It is either an existing match found by
     * findToValidateTractor or a new asset built in CreateTractorNew.
     */
    Asset tractorNew;
    /**
     * The asset passed in by the caller under "tractor_selected". It is used only to pre-mark the
     * matching list item.
     */
    Asset tractorSelected;
    AlertDialog alertDialog;
    /**
     * Shared by the OK-button handler and the invalid-VIN confirmation's Continue callback. It is
     * reset at the start of each OK click.
     */
    boolean error = false;
    /**
     * Replaced with a new empty list each time discovery starts. isInNearbyDeviceList compares
     * asset ECM addresses against it.
     */
    private List<BluetoothDevice> devices;
    /**
     * Holds the last search text, already lower-cased by the search watcher.
     */
    String filterTractorQuery;
    private SwipeRefreshLayout srTractorLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached and any open dialog is dismissed before the activity goes away,
        // because a dialog still showing on a destroyed activity leaks its window.
        super.onDestroy();
        if(rvTractorList != null)
        {
            rvTractorList.setAdapter(null);
        }
        if(alertDialog != null) {
            if(alertDialog.isShowing())
                alertDialog.dismiss();
        }
        // Only onDestroy clears this singleton flag. onCreate, onPause and onResume all set it to
        // true.
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tractor);
        // Records in the shared singleton that this activity is started and in front. onPause and
        // onResume write the same values again.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // The order matters. initCollection fills the lists that setupView may filter, and
        // setupView binds srTractorLayout and rvTractorList, which initRecyclerView dereferences.
        initCollection();
        setupView();
        initRecyclerView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(alertDialog != null) {
            if(alertDialog.isShowing())
                alertDialog.dismiss();
        }
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        if(alertDialog != null) {
            if(alertDialog.isShowing())
                alertDialog.dismiss();
        }
        // Turns the Bluetooth adapter on at every resume if it is off, so that Nearby mode can
        // discover devices.
        if(!BluetoothConnectionManager.getInstance().isAdapterEnabled())
            BluetoothConnectionManager.getInstance().enableAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is added here and removed in onStop, so discovery callbacks arrive only
        // while the activity is visible.
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        // Discovery is cancelled before the listener is removed, so no scan keeps running for a
        // screen that can no longer receive its results.
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onStop();
    }

    public void setFilterTractorQuery(String query){
        filterTractorQuery=query;
    }

    /**
     * Builds the visible list from the source the toggle selects: originalTractorList when All is
     * selected, otherwise filterTractorList. An empty query restores a copy of the whole source.
     * For example, the query "12" in All mode keeps every asset whose number, VIN or plate
     * contains "12". The result goes only to the adapter and filterTractorList is left unchanged,
     * so switching modes or refreshing drops the text filter.
     */
    public void onQueryTractorSearchChanged(String query){
        List<Asset> filterTractor = new ArrayList<>();
        if(!query.isEmpty()){
                List<Asset> list = btnAll.isSelected() ? originalTractorList :  filterTractorList ;
                filterTractor = filter(list, query);
        }
        else{
            filterTractor.addAll(btnAll.isSelected() ? originalTractorList :  filterTractorList);
        }
        if(adapterTractor != null)
            adapterTractor.animateTo(filterTractor);
    }

    /**
     * Adds the asset whose ECM address matches the found device to filterTractorList, then pushes
     * the whole nearby list to the adapter. An empty address skips the matching step but still
     * refreshes the adapter.
     */
    public void onQueryTractorFounded(String address){
        if(!address.isEmpty())
            filterNearbyTractors(originalTractorList, address);

        if(adapterTractor != null) {
            if(filterTractorList != null) {
                adapterTractor.animateTo(filterTractorList);
            }
        }
    }

    /**
     * Returns the asset to the caller with result code 300, action "action_select_tractor" and
     * extra "tractor_selected", the same key this activity reads on start. btnSave builds the same
     * result shape.
     */
    private void ReturnVehicleActivity(Asset tractorNew){
        Intent intent = new Intent();
        intent.setAction("action_select_tractor");
        Bundle bundle = new Bundle();
        bundle.putSerializable("tractor_selected", tractorNew);
        intent.putExtras(bundle);

        setResult(300, intent);
        if(alertDialog != null) {
            if(alertDialog.isShowing())
                alertDialog.dismiss();
        }
        finish();
    }

    /**
     * Builds and shows the add-tractor dialog on the UI thread. Its OK button validates the input,
     * then either offers an existing matching asset or creates a new one through CreateTractorNew.
     */
    private void ShowEditTractorView() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.custom_edit_tractor, null, false);

                    ImageView ivNumberLogo = (ImageView) dialogLayout.findViewById(R.id.ivNumberLogo);
                    TextView tvLabelTractorNumber = (TextView) dialogLayout.findViewById(R.id.tvLabelTractorNumber);
                    EditText etTractorNumber = (EditText) dialogLayout.findViewById(R.id.etTractorNumber);
                    TextView tvTractorVin = (TextView) dialogLayout.findViewById(R.id.tvTractorVIN);
                    EditText etTractorVIN = (EditText) dialogLayout.findViewById(R.id.etTractorVIN);
                    TextView tvTractorPlate = (TextView) dialogLayout.findViewById(R.id.tvTractorPlate);
                    EditText etTractorPlate = (EditText) dialogLayout.findViewById(R.id.etTractorPlate);
                    TextView tvTractorState = (TextView) dialogLayout.findViewById(R.id.tvTractorState);
                    Spinner spTractorState = (Spinner) dialogLayout.findViewById(R.id.spTractorState);
                    TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);

                    // Editing the number clears any earlier validation message shown in the
                    // dialog.
                    etTractorNumber.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            tvMessage.setText("");
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    // Each spinner item takes its enum ordinal as id. Ordinal 0 is shown as the
                    // "select" prompt and the others by their enum names. The OK handler later
                    // treats id 0 as no state chosen.
                    ArrayList<KeyValue> registrationStateCodes = new ArrayList<KeyValue>();
                    KeyValue keyValue = null;
                    for(Core.RegistrationStateCode item : Core.RegistrationStateCode.values()) {
                        if(item.ordinal() == 0) {
                            keyValue = new KeyValue(item.ordinal(), getString(R.string.text_select));
                        }
                        else {
                            keyValue = new KeyValue(item.ordinal(), item.name());
                        }
                        registrationStateCodes.add(keyValue);
                    }

                    KeyValueSpinner keyValueSpinner1 = new KeyValueSpinner(SelectTractorActivity.this, registrationStateCodes);
                    spTractorState.setAdapter(keyValueSpinner1);
                    // The reset to the prompt item is posted so that it runs after the spinner has
                    // been laid out. A failure there is only logged.
                    spTractorState.post(new Runnable() {
                        public void run() {
                            try{
                                spTractorState.setSelection(0);
                            }catch(Exception ex){
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.log(ex.getMessage());
                            }
                        }
                    });

                    ivNumberLogo.setImageResource(R.drawable.baseline_local_shipping_black_36);
                    tvLabelTractorNumber.setText(SelectTractorActivity.this.getString(R.string.tractor_number) + ":");
                    tvTractorVin.setText(SelectTractorActivity.this.getString(R.string.tractor_vin) + ":");
                    tvTractorPlate.setText(SelectTractorActivity.this.getString(R.string.tct_info_tractor_license_plate) + ":");
                    tvTractorState.setText(SelectTractorActivity.this.getString(R.string.tct_info_tractor_registration) + ":");

                    // Prefills the VIN with the last value read by BluetoothService, but only when
                    // that value passes Utils.validateVin. Otherwise the field stays empty.
                    if(BluetoothService.getLastVINValue() != null && BluetoothService.getLastVINValue().getValue() != null && BluetoothService.getLastVINValue().getValue().length() > 0) {
                        String vinValue = BluetoothService.getLastVINValue().getValue();
                        if(Utils.validateVin(vinValue)){
                            etTractorVIN.setText(vinValue);
                        }
                    }

                    // The OK listener is null here and replaced after show(). getButton returns
                    // null before the dialog is shown, and a builder-set listener would dismiss
                    // the dialog on every click, even when validation fails.
                    alertDialog = new AlertDialog.Builder(SelectTractorActivity.this)
                            .setView(dialogLayout)
                            .setTitle(SelectTractorActivity.this.getString(R.string.tractor_info))
                            .setCancelable(true)
                            .setPositiveButton(SelectTractorActivity.this.getString(R.string.ok), null)
                            .setNegativeButton(SelectTractorActivity.this.getString(R.string.cancel), null)
                            .create();
                    alertDialog.show();

                    //Use Override function to apply validation on click - Total validation using click by user ignoring the invalid VIN
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String number = etTractorNumber.getText().toString().trim();
                                // The VIN is upper-cased and stripped of dashes and spaces, so
                                // "1ab-cd 23" becomes "1ABCD23" before the length check and the
                                // comparisons.
                                String vin = etTractorVIN.getText().toString().toUpperCase()
                                        .replace("-","")
                                        .replace(" ","").trim();
                                String plate = etTractorPlate.getText().toString().trim();
                                // Takes the text of the selected spinner item. For the prompt item
                                // this is the "select" label, which is why the id is checked
                                // separately below.
                                String registrationState = ((KeyValue)spTractorState.getSelectedItem()).getValue();
                                error = false;

                                etTractorNumber.setError(null);
                                etTractorVIN.setError(null);
                                etTractorPlate.setError(null);

                                tvMessage.setText("");

                                // Looks for any loaded asset that shares the number, VIN or plate.
                                // Null means the input describes a new tractor.
                                tractorNew = findToValidateTractor(number, vin, plate, registrationState);
                                if(tractorNew != null )
                                {
                                    // A match on number or VIN offers the existing asset instead
                                    // of creating a duplicate. It is marked by-carrier and
                                    // selected, and choosing Continue returns it to the caller.
                                    if(tractorNew.getNumber().equals(number) || tractorNew.getVin().replace("-","").equals(vin.replace("-","")))
                                    {
                                        tractorNew.setByCarrier(true);
                                        tractorNew.setSelected(true);
                                        AlertDialog aDialog = new AlertDialog.Builder(SelectTractorActivity.this)
                                            .setCancelable(true)
                                            .setTitle("")
                                            .setMessage(SelectTractorActivity.this.getString(R.string.text_tractor_by_carrier))
                                            .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface aDialog, int aId) {
                                                    aDialog.dismiss();
                                                    ReturnVehicleActivity(tractorNew);
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface aDialog, int aId) {
                                                    aDialog.dismiss();
                                                }
                                            })
                                            .create();
                                        aDialog.show();
                                    }
                                    else {
                                        // The match came through the plate only, so the plate
                                        // field is flagged and nothing is returned.
                                        if(plate.equals(tractorNew.getPlate())) {
                                            etTractorPlate.setError(SelectTractorActivity.this.getString(R.string.text_plate_error));
                                        }
                                    }
                                } else {
                                    // The validation rules are a number of 1 to 10 characters, a
                                    // normalized VIN of exactly 17 characters, a non-empty plate
                                    // and a state other than the prompt. Every check runs, so all
                                    // bad fields are flagged in one click.
                                    if(number.length() == 0 || number.length() > 10) {
                                        etTractorNumber.setError(getString(
                                                R.string.field_between, 1, 10));
                                        error = true;
                                    }

                                    if(vin.length() != 17) {
                                        etTractorVIN.setError(getString(R.string.vin_length_required));
                                        error = true;
                                    }

                                    if(etTractorPlate.length() == 0) {
                                        etTractorPlate.setError(getString(R.string.field_required));
                                        error = true;
                                    }

                                    int registrationStateCode = ((KeyValue)spTractorState.getSelectedItem()).getId();
                                    if(registrationStateCode == 0)
                                    {
                                        // Spinner has no setError, so the error is set on the
                                        // TextView of the selected item.
                                        TextView errorText = (TextView)spTractorState.getSelectedView();
                                        errorText.setError(getString(R.string.field_required));
                                        error = true;
                                    }

                                    // When every field passes but the VIN fails Utils.validateVin,
                                    // for example a 17-character VIN with a bad check, the user is
                                    // asked to confirm and Continue still creates the tractor.
                                    // When any field already failed, this dialog is skipped and
                                    // the not-saved message is shown instead.
                                    if(!Utils.validateVin(vin) && !error) {
                                        AlertDialog aDialog = new AlertDialog.Builder(SelectTractorActivity.this)
                                                .setCancelable(true)
                                                .setTitle("")
                                                .setMessage(SelectTractorActivity.this.getString(R.string.invalid_vin))
                                                .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface aDialog, int aId) {
                                                        aDialog.dismiss();
                                                        if (!error) {
                                                            CreateTractorNew(number, vin, plate, registrationState);
                                                        } else {
                                                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                                            tvMessage.setTextColor(Color.RED);
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface aDialog, int aId) {
                                                        aDialog.dismiss();
                                                    }
                                                })
                                                .create();
                                        aDialog.show();
                                    }
                                    else {
                                        if (!error) {
                                            CreateTractorNew(number, vin, plate, registrationState);
                                        } else {
                                            tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                            tvMessage.setTextColor(Color.RED);
                                        }
                                    }
                                }
                            }catch(Exception ex){
                                // Any exception in the handler is logged, and the user sees the
                                // not-saved message while the dialog stays open.
                                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                crashlytics.log(String.valueOf(ex.getMessage()));
                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                            }
                        }
                    });
                }
            });
        } catch(Exception ex){
            if(alertDialog != null) {
                if(alertDialog.isShowing())
                    alertDialog.dismiss();
            }
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(ex.getMessage());
        }
    }

    /**
     * Builds a new tractor asset from the dialog input and returns it at once. The client id comes
     * from the active driver, else from the app client, else 0. The asset gets id -1 and
     * by-carrier false, whereas the existing-match path sets by-carrier true.
     */
    private void CreateTractorNew(String number, String vin, String plate, String registrationState) {
        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        int hosClientId = 0;
        if (activeDriver != null) {
            hosClientId = activeDriver.getHosClientId();
        } else if (hosAppClient != null) {
            hosClientId = hosAppClient.getHosClientId();
        }

        tractorNew = new Asset();
        tractorNew.setAssetId(-1);
        tractorNew.setHosClientId(hosClientId);
        tractorNew.setSelected(true);
        tractorNew.setType(Core.AssetType.ASSET_TRACTOR.ordinal());
        tractorNew.setNumber(number);
        tractorNew.setVin(vin);
        tractorNew.setPlate(plate);
        tractorNew.setRegistrationState(registrationState);
        tractorNew.setByCarrier(false);

        ReturnVehicleActivity(tractorNew);
    }

    /**
     * Returns the first asset in originalTractorList whose trimmed number, dash-free VIN or
     * trimmed plate equals the input, or null. For example, the input number "T1" matches an asset
     * whose number is " T1 " even if its VIN and plate differ.
     */
    private Asset findToValidateTractor(String aNumber, String aVin, String aPlate, String aRegistrationState) {
        Asset tractorValidatedList = null;
        for (Asset item : originalTractorList) {
            if (item.getNumber().trim().equals(aNumber.trim())
                    || item.getVin().trim().replace("-","").equals(aVin.trim().replace("-",""))
                    || item.getPlate().trim().equals(aPlate.trim()))
            {
                tractorValidatedList = item;
                break;
            }
        }

        return tractorValidatedList;
    }

    /**
     * Rebuilds both lists from AssetBL and keeps only assets of type 0. In support login with a
     * customer the customer's client id is used, else the active driver's, else 0. Assets load
     * only when a driver is active or support login is on. An exception is logged and leaves the
     * lists as far as they were filled.
     */
    private void initCollection() {
        try {
            Bundle bundle = getIntent().getExtras();
            // Pre-marks the item that equals the caller's current tractor by both number and VIN.
            if (bundle != null && bundle.containsKey("tractor_selected")) {
                tractorSelected = (Asset) bundle.getSerializable("tractor_selected");
            }

            originalTractorList = new ArrayList<>();
            filterTractorList = new ArrayList<>();

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            HosClient activeCustomer = MySingleton.getInstance().getHosAppClient();

            if (activeDriver != null || MySingleton.getInstance().isLoginSupport()) {
                List<Asset> assets = AssetBL.GetAssets(MySingleton.getInstance().isLoginSupport() && activeCustomer != null ? activeCustomer.getHosClientId() :
                        activeDriver != null ? activeDriver.getHosClientId() : 0);

                if (assets != null && assets.size() > 0) {
                    // With a forced ECM link, the nearby list starts with only the assets whose
                    // ECM address is in devices. Otherwise both lists start with every tractor.
                    if(MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1) {
                        for (Asset item : assets) {
                            if (item.getType().intValue() == 0) {
                                if (tractorSelected != null && tractorSelected.getNumber().equals(item.getNumber()) && tractorSelected.getVin().equals(item.getVin())) {
                                    item.setSelected(true);
                                }
                                originalTractorList.add(item);
                                if(isInNearbyDeviceList(item)) {
                                    filterTractorList.add(item);
                                }
                            }
                        }
                    }
                    else{
                        for (Asset item : assets) {
                            if (item.getType().intValue() == 0) {
                                if (tractorSelected != null && tractorSelected.getNumber().equals(item.getNumber()) && tractorSelected.getVin().equals(item.getVin())) {
                                    item.setSelected(true);
                                }
                                originalTractorList.add(item);
                                filterTractorList.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(String.valueOf(ex.getMessage()));
        }
    }

    private void initRecyclerView() {
        // Runs after every replacement of filterTractorList. It stops the refresh indicator and
        // builds a new adapter over the current list.
        if(srTractorLayout.isRefreshing()){
            srTractorLayout.setRefreshing(false);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());

        adapterTractor = new TractorAdapter(filterTractorList);
        adapterTractor.setListener(this);
        rvTractorList.setAdapter(adapterTractor);
        rvTractorList.setLayoutManager(layoutManager);
        // The divider is added only once, because refresh and the mode buttons call this method
        // again and repeated calls would stack dividers.
        if(rvTractorList.getItemDecorationCount() == 0) {
            rvTractorList.addItemDecoration(itemDecoration);
        }
    }

    private void setupView() {
        rvTractorList = (RecyclerView)findViewById(R.id.rvTractorList);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnSave = (Button)findViewById(R.id.btnSave);
        etTractorSearch = (EditText)findViewById(R.id.etTractorSearch);
        ivTractorSearch = (ImageView)findViewById(R.id.ivTractorSearch);
        btnNearby = (Button)findViewById(R.id.btnNearby);
        btnAll = (Button)findViewById(R.id.btnAll);
        llNearbyAndAll = (LinearLayout)findViewById(R.id.llNearbyAndAll);
        srTractorLayout = (SwipeRefreshLayout)findViewById(R.id.srTractorLayout);
        // A swipe refresh reloads the assets, rebinds the views and listeners, and rebuilds the
        // adapter, in the same order as onCreate.
        srTractorLayout.setOnRefreshListener(() -> {
                initCollection();
                setupView();
                initRecyclerView();
        });

        // The Nearby/All buttons are shown only when Utils.isBluetoothConfig reports a Bluetooth
        // setup.
        if(Utils.isBluetoothConfig()) {
            llNearbyAndAll.setVisibility(View.VISIBLE);
        } else {
            llNearbyAndAll.setVisibility(View.GONE);
        }

        // With a forced ECM link the screen opens in Nearby mode. A connected device is matched at
        // once. Otherwise discovery starts and an empty list is shown until onDeviceFound reports
        // devices.
        if(MySingleton.getInstance().getHosAppClient().getForceECMLinkConnection() == 1 ) {
            btnAll.setSelected(false);
            btnNearby.setSelected(true);
            if(BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
            }
            else{
                if(!BluetoothConnectionManager.getInstance().isDiscovering()){
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }
                filterTractorList = new ArrayList<>();
                initRecyclerView();
            }
        }
        else {
            btnNearby.setSelected(false);
            btnAll.setSelected(true);
        }

        // All mode clears the search, stops any scan and shows a fresh copy of every tractor.
        btnAll.setOnClickListener(v -> {
            etTractorSearch.setText("");
            btnNearby.setSelected(false);
            btnAll.setSelected(true);
            if(BluetoothConnectionManager.getInstance().isDiscovering()){
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }
            filterTractorList = new ArrayList<>();
            filterTractorList.addAll(originalTractorList);
            initRecyclerView();
        });

        // Nearby mode starts from an empty list. It matches the connected device directly, or it
        // shows the empty list and starts discovery, whose results arrive through onDeviceFound.
        btnNearby.setOnClickListener(v -> {
            etTractorSearch.setText("");
            btnAll.setSelected(false);
            btnNearby.setSelected(true);
            if(BluetoothConnectionManager.getInstance().isDeviceConnected()){
                filterTractorList = new ArrayList<>();
                onQueryTractorFounded(BluetoothConnectionManager.getInstance().getDevice().getAddress());
            }
            else{
                filterTractorList = new ArrayList<>();
                initRecyclerView();

                if(!BluetoothConnectionManager.getInstance().isDiscovering()){
                    BluetoothConnectionManager.getInstance().startDiscovery();
                }
            }
        });

        etTractorSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The query is lower-cased before it is stored and filtered. filter lower-cases it
                // again, which changes nothing.
                setFilterTractorQuery(charSequence.toString().toLowerCase());
                onQueryTractorSearchChanged(charSequence.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etTractorSearch.clearFocus();

        btnBack.setOnClickListener(v -> {
            finish();
        });

        btnSave.setOnClickListener(v -> {
            // Saving needs a tractor selected in the adapter. Otherwise the search field is
            // flagged and the activity stays open.
            if(!adapterTractor.isSelected()) {
                etTractorSearch.setError(getString(R.string.field_required));
            }
            else {
                Asset tractorSelected = adapterTractor.getTractorSelected();
                Intent intent = new Intent();
                intent.setAction("action_select_tractor");
                Bundle bundle = new Bundle();
                bundle.putSerializable("tractor_selected", tractorSelected);
                intent.putExtras(bundle);

                setResult(300, intent);
                finish();
            }
        });
    }

    @Override
    public void onAdapterStateChanged(int aSize) {
    }

    @Override
    public void OnChangedItemTractor(Asset tractor) {
        for(Asset asset: filterTractorList){
            asset.setSelected(asset.getAssetId().equals(tractor.getAssetId()) ? tractor.isSelected() : false);
        }
        for(Asset asset: originalTractorList){
            if(asset.getAssetId().equals(tractor.getAssetId()))
                asset.setSelected(tractor.isSelected());
            else
                asset.setSelected(false);
        }
        adapterTractor.setAssetList(filterTractorList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add-asset item appears when no driver is active, or when the carrier's
        // forceAssetSelection is 0. In other cases no menu is inflated.
        HosClient activeCarrier = MySingleton.getInstance().getHosAppClient();
        if(MySingleton.getInstance().getActiveDriver() == null) {
            getMenuInflater().inflate(R.menu.menu_asset, menu);
            menu.findItem(R.id.action_add_asset).setVisible(true);
        }
        else if(activeCarrier != null &&
                activeCarrier.getForceAssetSelection() == 0) {
            getMenuInflater().inflate(R.menu.menu_asset, menu);
            menu.findItem(R.id.action_add_asset).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch(item.getItemId()){
                case R.id.action_add_asset:
                    ShowEditTractorView();
                    break;
            }
        }catch(Exception ex){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(ex.getMessage());
        }
        return true;
    }

    /**
     * A case-insensitive substring match on number, VIN and plate. A null query becomes "", which
     * every asset contains, so all of aList is returned. An empty list returns an empty result.
     */
    protected List<Asset> filter(List<Asset> aList, String query) {
        query = query != null ? query.toLowerCase() : "";

        final List<Asset> filterTractor = new ArrayList<>();
        if(!aList.isEmpty()){
            for (Asset item : aList) {
                String number = item.getNumber().toLowerCase();
                String vin = item.getVin().toLowerCase();
                String plate = item.getPlate().toLowerCase();

                if (number.contains(query) || vin.contains(query) || plate.contains(query)) {
                    filterTractor.add(item);
                }
            }
        }

        return filterTractor;
    }

    /**
     * Adds at most the first asset whose ECM address equals the address, ignoring case. The
     * contains check keeps a device that is found again from adding the same asset twice. A null
     * address adds nothing.
     */
    private void filterNearbyTractors(List<Asset> assetList, String address){
        if(address != null) {
            if(!assetList.isEmpty()){
                for(Asset item: assetList){
                        if(item.getEcmAddress() != null && item.getEcmAddress().equalsIgnoreCase(address)){
                            if(!filterTractorList.contains(item)) {
                                filterTractorList.add(item);
                            }
                            break;
                        }

                }
            }
        }
    }

    /**
     * Unlike filterNearbyTractors, this compares addresses case-sensitively. It returns false when
     * devices is null.
     */
    private boolean isInNearbyDeviceList(Asset asset){
        boolean exist = false;
        if(devices != null){
            for(BluetoothDevice item: devices){
                if(item.getAddress().equals(asset.getEcmAddress())){
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // Callbacks are moved to the UI thread because the lists and adapter are changed here.
        // Devices without a name are ignored.
        runOnUiThread(() -> {
            try {
                if (device != null && device.getName() != null) {
                    Core.BTDeviceType btDeviceType = BluetoothConnectionManager.getInstance()
                            .getDeviceType(device.getName());
                    // Under the Canadian rule set, devices whose type is not allowed are dropped
                    // before any matching.
                    if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada()) { // Canadian rule set only accepts allowed device types
                        if (!Utils.isDeviceAllowToUseCanada(btDeviceType)) {
                            return;
                        }
                    }
                    onQueryTractorFounded(device.getAddress());
                }
            }catch(Exception ex){
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log(ex.getMessage());
            }
        });
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {
        Log.i("BT", "onDeviceBonded: " + device.getAddress());
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
        Log.i("BT", "onDeviceUnbonded: " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.i("BT", "onDeviceConnected: " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Log.i("BT", "onDeviceDisconnected: " + device.getAddress());
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {

    }

    /**
     * Shows the refresh indicator, resets devices and the nearby list, and schedules a 20000 ms
     * timeout that cancels the scan and hides the indicator. The adapter keeps showing its old
     * list until onQueryTractorFounded hands it the new one.
     */
    @Override
    public void onDiscoveryStarted() {
        if(srTractorLayout != null) {
            srTractorLayout.setRefreshing(true);
        }
        devices = new ArrayList<>();
        filterTractorList = new ArrayList<>();
        new Handler().postDelayed(() -> {
            if(BluetoothConnectionManager.getInstance().isDiscovering()){
                BluetoothConnectionManager.getInstance().cancelDiscovery();
            }
            if(srTractorLayout.isRefreshing()){
                srTractorLayout.setRefreshing(false);
            }
        }, 20000);
    }

    @Override
    public void onDiscoveryFinished() {
        FinishDiscovery();
    }

    private void FinishDiscovery(){
        runOnUiThread(() -> {
        });
    }

}
