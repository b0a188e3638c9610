/*
 * Shows the client's trailer assets in a searchable, checkable list, lets the user add a trailer
 * by hand, and hands the chosen trailers back to the caller under the "trailer_selected" key with
 * result code 300. onCreate must call setupView, initCollection and initRecyclerView in that
 * order: views are bound first, then the trailer lists are loaded and pre-marked, then the adapter
 * is built over them. originalTrailerList and filterTrailerList start out holding the same Asset
 * objects, so a selection flag set through either list is seen by the other and survives
 * searching. The adapter reports toggles and limit failures back through IUpdateItemTrailer. The
 * add-asset menu opens a dialog whose checked input either builds a new manual trailer or matches
 * a known one before returning.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.TrailerAdapter;

import bussinessLogic.AssetBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IUpdateItemTrailer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;

public class SelectTrailerActivity extends MyActivity implements IUpdateItemTrailer {
    Button btnBack, btnSave;
    EditText etTrailerSearch;
    ImageView ivTrailerSearch;
    RecyclerView rvTrailerList;
    TrailerAdapter adapterTrailer;
    /**
     * Every loaded trailer of type 1; selection counts, saving and duplicate checks all read this
     * list, not what the search currently shows.
     */
    List<Asset> originalTrailerList;
    List<Asset> trailerListSelected;
    /**
     * The list the adapter was built with; it holds the same Asset instances as
     * originalTrailerList.
     */
    List<Asset> filterTrailerList;
    String filterTrailerQuery;
    /**
     * Shared between the dialog's OK handler and the nested confirmation dialog, which reads it
     * after the OK handler has returned.
     */
    Asset trailerNew;
    /**
     * Kept as a field so ReturnVehicleActivity, onPause and onDestroy can dismiss the add-trailer
     * dialog if it is still showing.
     */
    AlertDialog alertDialog;
    /**
     * Filled in initRecyclerView and rebuilt from zero in OnChangedItemTrailer, then handed to the
     * adapter.
     */
    Integer countTrailerSelected = 0;
    MenuItem addTrailerMenu;

    /**
     * Builds the result list. A carrier trailer is joined to the trailers already ticked, while a
     * manual trailer replaces them. For example, with one trailer ticked and a carrier trailer
     * passed in, two trailers are returned; with two ticked, the new one is left out and only the
     * two are returned.
     */
    private void ReturnVehicleActivity(Asset trailer) {
        try {
            List<Asset> trailerListResponse = new ArrayList<>();
            // A carrier trailer is added to the current selection; a manual one is returned alone
            if (trailer.isByCarrier()) {
                if (adapterTrailer.getCountTrailerSelected() > 0) {
                    for (Asset item : originalTrailerList) {
                        if (item.isSelected()) {
                            trailerListResponse.add(item);
                        }
                    }
                }

                // contains relies on Asset.equals, so a trailer that is already ticked is not
                // listed twice.
                if (trailerListResponse.size() < 2 && !trailerListResponse.contains(trailer)) {
                    trailerListResponse.add(trailer);
                }
            } else {
                trailerListResponse.add(trailer);
            }

            Intent intent = new Intent();
            intent.setAction("action_select_trailer");
            Bundle bundle = new Bundle();
            bundle.putSerializable("trailer_selected", (Serializable) trailerListResponse);
            intent.putExtras(bundle);

            // Uses the same action, key and result code as the Save button, so both ways out give
            // the caller a result of the same shape.
            setResult(300, intent);
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            finish();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the add-trailer dialog on the UI thread from a layout whose ids speak of a tractor;
     * the labels and image are swapped for trailer text below.
     */
    private void ShowEditTractorView() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View overriddenAlertView = li.inflate(R.layout.custom_edit_tractor, null, false);

                    final ImageView ivNumberLogo = overriddenAlertView.findViewById(R.id.ivNumberLogo);
                    final TextView tvLabelTractorNumber = overriddenAlertView.findViewById(R.id.tvLabelTractorNumber);
                    final EditText etTractorNumber = overriddenAlertView.findViewById(R.id.etTractorNumber);

                    final TextView tvTractorVIN = overriddenAlertView.findViewById(R.id.tvTractorVIN);
                    final EditText etTractorVIN = overriddenAlertView.findViewById(R.id.etTractorVIN);

                    final TextView tvTractorPlate = overriddenAlertView.findViewById(R.id.tvTractorPlate);
                    final EditText etTractorPlate = overriddenAlertView.findViewById(R.id.etTractorPlate);

                    final TextView tvTractorState = overriddenAlertView.findViewById(R.id.tvTractorState);
                    final Spinner spTractorState = overriddenAlertView.findViewById(R.id.spTractorState);

                    final TextView tvMessage = overriddenAlertView.findViewById(R.id.tvMessage);

                    // Any edit to the number clears the red status message left by a failed
                    // attempt.
                    etTractorNumber.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            tvMessage.setText("");
                        }
                    });

                    // Fills the state spinner from the enum. Ordinal 0 is shown as a "select"
                    // prompt, and its id 0 is later read as "no state chosen".
                    List<KeyValue> listTractorState = new ArrayList<>();
                    for (Core.RegistrationStateCode item : Core.RegistrationStateCode.values()) {
                        KeyValue kv;
                        if (item.ordinal() == 0) {
                            kv = new KeyValue(item.ordinal(), getString(R.string.text_select));
                        } else {
                            kv = new KeyValue(item.ordinal(), item.name());
                        }

                        listTractorState.add(kv);
                    }
                    KeyValueSpinner adapterTractorState = new KeyValueSpinner(SelectTrailerActivity.this, listTractorState);
                    spTractorState.setAdapter(adapterTractorState);
                    // Posting the selection defers it until the spinner has been laid out with its
                    // adapter.
                    spTractorState.post(() -> {
                        try {
                            spTractorState.setSelection(0);
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().log(ex.getMessage());
                        }
                    });

                    ivNumberLogo.setImageResource(R.drawable.trailer_image_2);
                    tvLabelTractorNumber.setText(getString(R.string.trailer_number) + ":");
                    tvTractorVIN.setText(getString(R.string.tct_info_trailer_vin) + ":");
                    tvTractorPlate.setText(getString(R.string.tct_info_trailer_license_plate) + ":");
                    tvTractorState.setText(getString(R.string.tct_info_trailer_registration) + ":");

                    // The OK button is created with no listener and given one after show(); a
                    // click then runs only that handler and does not dismiss the dialog, so it
                    // stays open when validation fails.
                    alertDialog = new AlertDialog.Builder(SelectTrailerActivity.this)
                            .setView(overriddenAlertView)
                            .setTitle(getString(R.string.trailer_info))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create();

                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String tractorNumber = etTractorNumber.getText().toString().trim();
                                // The VIN is uppercased with hyphens and spaces removed, so
                                // "1ab-23 c" becomes "1AB23C".
                                String tractorVIN = etTractorVIN.getText().toString().toUpperCase().replace("-", "").replace(" ", "").trim();
                                String tractorPlate = etTractorPlate.getText().toString().trim();
                                String tractorState = ((KeyValue) spTractorState.getSelectedItem()).getValue();

                                boolean hasError = false;

                                // Clears the errors from the previous click before checking again,
                                // so only current problems are marked.
                                etTractorNumber.setError(null);
                                etTractorVIN.setError(null);
                                etTractorPlate.setError(null);
                                tvMessage.setText("");

                                // The trimmed number must be 1 to 32 characters long.
                                if (tractorNumber.length() == 0 || tractorNumber.length() > 32) {
                                    etTractorNumber.setError(getString(R.string.field_between, 1, 32));
                                    hasError = true;
                                }

                                if (etTractorVIN.length() == 0) {
                                    etTractorVIN.setError(getString(R.string.field_required));
                                    hasError = true;
                                }

                                if (etTractorPlate.length() == 0) {
                                    etTractorPlate.setError(getString(R.string.field_required));
                                    hasError = true;
                                }

                                // Id 0 is the prompt entry, so no real state has been picked; the
                                // error is shown on the spinner's selected view, cast to a
                                // TextView.
                                if (((KeyValue) spTractorState.getSelectedItem()).getId() == 0) {
                                    TextView errorText = (TextView) spTractorState.getSelectedView();
                                    errorText.setError(getString(R.string.field_required));
                                    hasError = true;
                                }

                                // Rejects a number already used by a ticked trailer, comparing the
                                // trimmed input with the stored number exactly.
                                if (adapterTrailer.getCountTrailerSelected() > 0) {
                                    for (Asset item : originalTrailerList) {
                                        if (item.isSelected()) {
                                            if (item.getNumber().equals(tractorNumber)) {
                                                etTractorNumber.setError(getString(R.string.text_error_selected_trailer));
                                                hasError = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                if (hasError) {
                                    tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                    tvMessage.setTextColor(Color.RED);
                                } else {
                                    // Looks for a known trailer sharing the number, VIN or plate;
                                    // a match on any one of the three counts.
                                    trailerNew = findToValidateTractor(tractorNumber, tractorVIN, tractorPlate, tractorState);

                                    // With no match, a manual trailer is built: asset id -2,
                                    // selected, trailer type, and the client id taken from the
                                    // active driver first, then the app client, else 0.
                                    if (trailerNew == null) {
                                        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                                        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                                        int hosClientId = 0;
                                        if (activeDriver != null) {
                                            hosClientId = activeDriver.getHosClientId();
                                        } else if (hosAppClient != null) {
                                            hosClientId = hosAppClient.getHosClientId();
                                        }

                                        trailerNew = new Asset();
                                        trailerNew.setAssetId(-2);
                                        trailerNew.setHosClientId(hosClientId);
                                        trailerNew.setSelected(true);
                                        trailerNew.setType(Core.AssetType.ASSET_TRAILER.ordinal());
                                        trailerNew.setNumber(tractorNumber);
                                        trailerNew.setVin(tractorVIN);
                                        trailerNew.setPlate(tractorPlate);
                                        trailerNew.setRegistrationState(tractorState);
                                        trailerNew.setByCarrier(false);
                                        ReturnVehicleActivity(trailerNew);
                                    } else {
                                        // With a match, the known asset is used and marked as a
                                        // carrier trailer, so ReturnVehicleActivity adds it to the
                                        // current selection.
                                        trailerNew.setByCarrier(true);

                                        // If both number and VIN differ, the match came from the
                                        // plate alone; when the stored plate is exactly the typed
                                        // one, the plate field is flagged and the dialog stays
                                        // open.
                                        if (!trailerNew.getNumber().equals(tractorNumber) &&
                                                !trailerNew.getVin().replace("-", "").equals(tractorVIN.replace("-", ""))) {

                                            if (tractorPlate.equals(trailerNew.getPlate())) {
                                                etTractorPlate.setError(getString(R.string.text_plate_error));
                                            }
                                        } else {
                                            // A match on number or VIN asks the user to confirm
                                            // using the carrier's trailer; Continue returns it,
                                            // Cancel leaves the add-trailer dialog open.
                                            AlertDialog.Builder exitDialog = new AlertDialog.Builder(SelectTrailerActivity.this);
                                            exitDialog
                                                    .setCancelable(true)
                                                    .setTitle("")
                                                    .setMessage(getString(R.string.text_trailer_by_carrier))
                                                    .setPositiveButton(getString(R.string.continue_tag), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            trailerNew.setSelected(true);
                                                            ReturnVehicleActivity(trailerNew);
                                                        }
                                                    })
                                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            exitDialog.create().show();
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception during validation shows the same not-saved message
                                // as a validation error.
                                tvMessage.setText(R.string.vehicle_profile_not_saved_info);
                                tvMessage.setTextColor(Color.RED);
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Returns the first loaded trailer whose trimmed number, hyphen-free VIN or trimmed plate
     * equals the input, or null. For example, a stored number " T1 " matches the input "T1".
     */
    private Asset findToValidateTractor(String number, String vin, String plate, String state) {

        for (Asset itemVehicle : originalTrailerList) {
            if (itemVehicle.getNumber().trim().equals(number.trim()) ||
                    itemVehicle.getVin().trim().replace("-", "").equals(vin.trim().replace("-", "")) ||
                    itemVehicle.getPlate().trim().equals(plate.trim())) {
                return itemVehicle;
            }
        }
        return null;
    }

    /**
     * Reads the incoming selection, picks the client id, loads that client's assets and keeps only
     * those of type 1, marking the ones passed in as selected.
     */
    private void initCollection() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("trailer_selected")) {
                    trailerListSelected = (List<Asset>) extras.getSerializable("trailer_selected");
                }
            }

            originalTrailerList = new ArrayList<>();
            filterTrailerList = new ArrayList<>();

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();

            // With no active driver and no support login, no assets are loaded and both lists stay
            // empty.
            if (activeDriver != null || MySingleton.getInstance().isLoginSupport()) {
                int hosClientId = 0;

                // A support login with an app client takes its client id before the driver's.
                if (MySingleton.getInstance().isLoginSupport() && hosAppClient != null) {
                    hosClientId = hosAppClient.getHosClientId();
                } else if (activeDriver != null) {
                    hosClientId = activeDriver.getHosClientId();
                }

                List<Asset> allAssets = AssetBL.GetAssets(hosClientId);

                if (allAssets != null && allAssets.size() > 0) {
                    for (Asset item : allAssets) {

                        if (item.getType().intValue() == 1) {

                            // Only the first three incoming entries are compared, and an asset is
                            // marked only when both its number and its VIN equal an entry's
                            // exactly.
                            if (trailerListSelected != null && trailerListSelected.size() > 0) {
                                Asset entity1 = trailerListSelected.get(0);
                                Asset entity2 = trailerListSelected.size() > 1 ? trailerListSelected.get(1) : null;
                                Asset entity3 = trailerListSelected.size() > 2 ? trailerListSelected.get(2) : null;

                                if (entity1 != null && entity1.getNumber().equals(item.getNumber()) && entity1.getVin().equals(item.getVin())) {
                                    item.setSelected(true);
                                }

                                if (entity2 != null && entity2.getNumber().equals(item.getNumber()) && entity2.getVin().equals(item.getVin())) {
                                    item.setSelected(true);
                                }

                                if (entity3 != null && entity3.getNumber().equals(item.getNumber()) && entity3.getVin().equals(item.getVin())) {
                                    item.setSelected(true);
                                }
                            }

                            // The same object goes into both lists, which is what lets selection
                            // flags stay in step.
                            originalTrailerList.add(item);
                            filterTrailerList.add(item);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // String.valueOf lets a null message be logged. The lists are rebuilt when still null
            // so initRecyclerView can run after a failure.
            FirebaseCrashlytics.getInstance().log(String.valueOf(ex.getMessage()));
            if (originalTrailerList == null) {
                originalTrailerList = new ArrayList<>();
            }
            if (filterTrailerList == null) {
                filterTrailerList = new ArrayList<>();
            }
        }
    }

    /**
     * Counts the trailers marked in initCollection and passes that count to the adapter before
     * attaching it, along with a layout manager and dividers.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());

        adapterTrailer = new TrailerAdapter(filterTrailerList);
        adapterTrailer.setListener(this);

        for (Asset item : originalTrailerList) {
            if (item.isSelected()) {
                countTrailerSelected++;
            }
        }

        adapterTrailer.setCountTrailerSelected(countTrailerSelected);
        rvTrailerList.setAdapter(adapterTrailer);
        rvTrailerList.setLayoutManager(layoutManager);
        rvTrailerList.addItemDecoration(mDividerItemDecoration);

        if (addTrailerMenu != null) {
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            // The add menu is hidden when a driver is active and there is either no app client or
            // one whose force-asset-selection value is not 0; it is shown in all other cases, such
            // as a support login with no driver.
            if (activeDriver != null && (hosAppClient == null || hosAppClient.getForceAssetSelection() != 0)) {
                addTrailerMenu.setVisible(false);
            } else {
                addTrailerMenu.setVisible(true);
            }
        }
    }

    /**
     * Binds the views and wires search, Back and Save; this must run before initRecyclerView,
     * which uses rvTrailerList.
     */
    private void setupView() {
        rvTrailerList = findViewById(R.id.rvTrailerList);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);

        etTrailerSearch = findViewById(R.id.etTrailerSearch);
        ivTrailerSearch = findViewById(R.id.ivTrailerSearch);

        etTrailerSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The query is lowercased before filtering; filter lowercases it again, so the
                // extra call changes nothing.
                setFilterTrailerQuery(s.toString().toLowerCase());
                onQueryTrailerSearchChanged(s.toString().toLowerCase());
            }
        });

        etTrailerSearch.clearFocus();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save returns every ticked trailer in originalTrailerList, including those hidden by the
        // current search; with none ticked, an empty list is returned with the same result code.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    List<Asset> selectTrailerList = new ArrayList<>();

                    if (adapterTrailer.getCountTrailerSelected() > 0) {
                        for (Asset item : originalTrailerList) {
                            if (item.isSelected()) {
                                selectTrailerList.add(item);
                            }
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction("action_select_trailer");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("trailer_selected", (Serializable) selectTrailerList);
                    intent.putExtras(bundle);

                    setResult(300, intent);
                    finish();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Copies the toggled state onto the entry with the same asset id in both lists, then counts
     * the selected trailers again from scratch over originalTrailerList.
     */
    @Override
    public void OnChangedItemTrailer(Asset asset) {
        for (Asset item : filterTrailerList) {
            if (item.getAssetId().equals(asset.getAssetId())) {
                item.setSelected(asset.isSelected());
            }
        }

        countTrailerSelected = 0;
        for (Asset item : originalTrailerList) {
            if (item.getAssetId().equals(asset.getAssetId())) {
                item.setSelected(asset.isSelected());
            }

            if (item.isSelected()) {
                countTrailerSelected++;
            }
        }

        // Gives the adapter filterTrailerList again so its rows show the updated flags.
        adapterTrailer.setAssetList(filterTrailerList);

        // Applies the same menu visibility rule as onCreateOptionsMenu.
        if (addTrailerMenu != null) {
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            if (activeDriver != null && (hosAppClient == null || hosAppClient.getForceAssetSelection() != 0)) {
                addTrailerMenu.setVisible(false);
            } else {
                addTrailerMenu.setVisible(true);
            }
        }
    }

    /**
     * Called by the adapter when a tick is refused; the toast shows the trailer limit message.
     */
    @Override
    public void OnFailSelectedItemTrailer() {
        Toast.makeText(SelectTrailerActivity.this, getString(R.string.text_limit_trailer), Toast.LENGTH_LONG).show();
    }

    /**
     * Keeps items whose lowercased number, VIN or plate contains the query as a substring; a null
     * query becomes "", which matches every item. For example, "ab" matches the plate "XAB12".
     */
    protected List<Asset> filter(List<Asset> list, String query) {
        List<Asset> filteredList = new ArrayList<>();

        final String lowerCaseQuery = query != null ? query.toLowerCase() : "";

        if (!list.isEmpty()) {
            for (Asset item : list) {
                String number = item.getNumber().toLowerCase();
                String vin = item.getVin().toLowerCase();
                String plate = item.getPlate().toLowerCase();

                if (number.contains(lowerCaseQuery) || vin.contains(lowerCaseQuery) || plate.contains(lowerCaseQuery)) {
                    filteredList.add(item);
                }
            }
        }

        return filteredList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The order of the three init calls matters: views first, then data, then the adapter that
     * needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailer);

        // Registers this activity as the one in the foreground, as onResume and onPause also do.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        this.setupView();
        this.initCollection();
        this.initRecyclerView();
    }

    /**
     * Keeps the menu item so initRecyclerView and OnChangedItemTrailer can change its visibility
     * later; until this runs they skip that step.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_asset, menu);
        addTrailerMenu = menu.findItem(R.id.action_add_asset);

        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();

        if (activeDriver != null && (hosAppClient == null || hosAppClient.getForceAssetSelection() != 0)) {
            addTrailerMenu.setVisible(false);
        } else {
            addTrailerMenu.setVisible(true);
        }

        return true;
    }

    /**
     * Detaches the adapter and closes any open dialog so it does not outlive the activity window,
     * then clears the start flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (rvTrailerList != null) {
            rvTrailerList.setAdapter(null);
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        MySingleton.getInstance().setFlagStartActivity(false);
    }

    /**
     * Only the add-asset item does anything, yet true is returned for every item, marking them all
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            if (id == R.id.action_add_asset) {
                ShowEditTractorView();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }

        return true;
    }

    /**
     * Pausing closes the add-trailer dialog, so any details typed into it are lost.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    /**
     * An empty query shows a new copy of the full list; any other query shows the filtered items.
     * The adapter is null-checked because the search watcher is attached before initRecyclerView
     * creates it.
     */
    public void onQueryTrailerSearchChanged(String string) {
        final List<Asset> filteredModelList;

        if (!string.isEmpty()) {
            filteredModelList = filter(originalTrailerList, string);
        } else {
            filteredModelList = new ArrayList<>();
            filteredModelList.addAll(originalTrailerList);
        }

        if (adapterTrailer != null) {
            adapterTrailer.animateTo(filteredModelList);
        }
    }

    @Override
    protected void onResume() {
        // Registers as the foreground activity before super.onResume runs.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        super.onResume();
    }

    public void setFilterTrailerQuery(String filterTrailerQuery) {
        this.filterTrailerQuery = filterTrailerQuery;
    }
}
