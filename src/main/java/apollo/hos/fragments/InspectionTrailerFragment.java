/*
 * Lists one trailer's inspection points, held in the report's trailer list at index
 * positionOfTrailer minus one, and lets the user tick them and edit remarks on each. Each instance
 * is bound to a trailer position counted from 1. The position is kept in the fragment arguments
 * and read back in onCreateView, so it also survives when the system recreates the fragment. On
 * first setup a trailer entry is added to the report: it is filled with the DVIR type's checklist,
 * and its asset is looked up through AssetBL from the matching trailer fields of the vehicle
 * profile. onResume then loads that trailer's elements into an adapter held in a static field.
 */
package apollo.hos.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;
import apollo.hos.adapters.InspectionElementAdapter;

import bussinessLogic.AssetBL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.TrailerInspectionData;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;

public class InspectionTrailerFragment extends Fragment implements IUpdateItemInspectionPointRemark {

    /**
     * Shared by all trailer pages; updateAll passes its value to selectAll on each element of this
     * page's trailer.
     */
    public static boolean ALL_CHECKED = false;
    /**
     * Counted from 1, so 1 maps to list index 0; 0 means no trailer, and then markCheckbox and
     * updateAll do nothing.
     */
    public int positionOfTrailer = 0;
    private ImageView ivTrailer;
    private TextView tvTrailerNumber;
    /**
     * Static, so all trailer pages share it and it holds the adapter of whichever page's view was
     * set up last.
     */
    private static InspectionElementAdapter inspectionElementAdapter;
    private RecyclerView recyclerView;

    /**
     * called from onResume to update checkbox status
     */
    private void markCheckbox() {
        // Needs an entry at index position minus one; for example position 2 needs at least two
        // trailers in the list.
        if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            List<InspectionElement> inspectionElements = InspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            inspectionElementAdapter.setElements(inspectionElements);
        }
    }

    /**
     * Used by the system when it recreates the fragment; the position comes back from the arguments.
     */
    public InspectionTrailerFragment() {
    }

    /**
     * @param position the ordinal position of the trailer, starting at 1
     */
    public InspectionTrailerFragment(int position) {
        // The field serves this instance right away, while the argument survives recreation
        // through the no-argument constructor, which would otherwise leave the position at 0.
        this.positionOfTrailer = position;
        Bundle arguments = new Bundle();
        arguments.putInt("positionOfTrailer", position);
        setArguments(arguments);
    }

    /**
     * @param position the ordinal position of the trailer, starting at 1
     * @return an instance of the trailer inspection view
     */
    public static Fragment newInstance(int position) {
        return new InspectionTrailerFragment(position);
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(MyApplication.GetAppContext(), mLayoutManager.getOrientation());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // setup adapter
        inspectionElementAdapter = new InspectionElementAdapter(new ArrayList<InspectionElement>(), setupTrailerInspectionData(), this);
        // The adapter gets this trailer's data, which may be newly added to the report; its rows
        // are filled by markCheckbox.
        recyclerView.setAdapter(inspectionElementAdapter);
    }

    /**
     * Adds a new entry when the list is shorter than the position, returns the existing entry when
     * one is there, and otherwise returns detached empty data. With position 0 the third branch
     * always runs.
     */
    private TrailerInspectionData setupTrailerInspectionData() {

        // For example, position 2 with one trailer stored gives 1 < 2, so a new entry is added at
        // index 1.
        if (InspectionActivity.report.getListTrailerInspectionData().size() < positionOfTrailer) {
            TrailerInspectionData trailerInspectionData = new TrailerInspectionData();

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(positionOfTrailer > 0 && vehicleProfile != null) {

                // The client id comes from the active driver first, then the app client, and stays
                // 0 if both are missing.
                int hosClientId = 0;
                Driver driver = MySingleton.getInstance().getActiveDriver();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                if(driver != null) {
                    hosClientId = driver.getHosClientId();
                } else if(hosAppClient != null) {
                    hosClientId = hosAppClient.getHosClientId();
                }

                // Each position reads its own set of profile trailer fields; positions above 3 get
                // no asset fields.
                if (positionOfTrailer == 1) {

                    if(vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0) {
                        Asset asset = AssetBL.GetAssetsByFields(hosClientId, vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(),
                                vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());

                        // The asset id is 0 when no stored asset matches the number, VIN, plate
                        // and registration.
                        trailerInspectionData.setAssetId(asset != null ? asset.getAssetId() : 0);
                        trailerInspectionData.setAssetNumber(vehicleProfile.getTrailerNumber());
                    }

                } else if (positionOfTrailer == 2) {

                    if(vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                        Asset asset = AssetBL.GetAssetsByFields(hosClientId, vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(),
                                vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());

                        trailerInspectionData.setAssetId(asset != null ? asset.getAssetId() : 0);
                        trailerInspectionData.setAssetNumber(vehicleProfile.getTrailerNumber2());
                    }

                } else if (positionOfTrailer == 3) {

                    if(vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                        Asset asset = AssetBL.GetAssetsByFields(hosClientId, vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(),
                                vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());

                        trailerInspectionData.setAssetId(asset != null ? asset.getAssetId() : 0);
                        trailerInspectionData.setAssetNumber(vehicleProfile.getTrailerNumber3());
                    }

                }
            }

            // Any type not named here, CRANE included, gets the USA trailer list.
            if (InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_1) {
                trailerInspectionData.fillForCanadaSchedule1();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_2) {
                trailerInspectionData.fillForCanadaSchedule2();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_3) {
                trailerInspectionData.fillForCanadaSchedule3();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_1) {
                trailerInspectionData.fillForCanadaQuebecList1();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_2) {
                trailerInspectionData.fillForCanadaQuebecList2();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_3) {
                trailerInspectionData.fillForCanadaQuebecList3();
            } else {
                trailerInspectionData.fillForUSA();
            }

            // The entry is added at the end of the list, which is index position minus one only
            // when the earlier trailers are already stored.
            InspectionActivity.report.getListTrailerInspectionData().add(trailerInspectionData);

            return trailerInspectionData;

        } else if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            // Returns the stored object itself, so ticks and remarks made in this page go straight
            // into the report.
            return InspectionActivity.report.getListTrailerInspectionData().get(positionOfTrailer - 1);
        } else {
            return new TrailerInspectionData();
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint item, int position) {
        // Null items and negative positions are ignored; other exceptions thrown here are dropped.
        if (item != null && position >= 0) {
            try {
                ShowDialogForRemark(item, position);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Prefills the dialog with the point's current remark. OK trims the text, stores it and
     * redraws the shared adapter; Cancel leaves the remark unchanged. Only the buttons can close
     * it.
     */
    public void ShowDialogForRemark(final InspectionPoint item, int position) {
        try {
            InspectionActivity inspectionActivity = ((InspectionActivity) getActivity());
            if (inspectionActivity != null) {
                LayoutInflater inflater = (LayoutInflater) inspectionActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.custom_remark_dvir, null, false);
                final EditText etTextAreaReason = layout.findViewById(R.id.etReasonTextArea);

                // In night mode the text area's own background is removed so the dialog's dark
                // background shows through.
                if (MySingleton.getInstance().isNightModeEnabled()) {
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                }
                etTextAreaReason.setText(item.getRemark());
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                AlertDialog.Builder builder = new AlertDialog.Builder(inspectionActivity);
                builder.setTitle(R.string.remark);
                builder.setMessage(R.string.text_description_remark);
                builder.setCancelable(false);
                builder.setView(layout);
                builder.setPositiveButton(inspectionActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        String remark = etTextAreaReason.getText().toString().trim();
                        item.setRemark(remark);
                        inspectionElementAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(inspectionActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Restores the position before any setup runs; without the argument it stays at its
            // current value.
            positionOfTrailer = getArguments().getInt("positionOfTrailer");
        }
        return inflater.inflate(R.layout.fragment_inspection_trailer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(recyclerView != null){
            // Only the list's adapter is detached; the static field keeps pointing at it.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        markCheckbox();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivTrailer = view.findViewById(R.id.ivTrailer);

        tvTrailerNumber = view.findViewById(R.id.tvTrailerNumber);

        setupRecyclerView(view);
        // When the list already reaches this position, this second call finds the stored entry and
        // adds nothing.
        setupTrailerInspectionData();

        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // The label is set only when the profile number for this position is non-empty; otherwise
        // it keeps the layout's text.
        if(positionOfTrailer > 0 && vehicleProfile != null) {
            if (positionOfTrailer == 1) {
                if(vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0) {
                    tvTrailerNumber.setText(vehicleProfile.getTrailerNumber());
                }
            } else if (positionOfTrailer == 2) {
                if(vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                    tvTrailerNumber.setText(vehicleProfile.getTrailerNumber2());
                }
            } else if (positionOfTrailer == 3) {
                if(vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                    tvTrailerNumber.setText(vehicleProfile.getTrailerNumber3());
                }
            }
        }
    }

    /**
     * An instance method, unlike the tractor's: it marks only this trailer's elements and then
     * loads them into the shared adapter.
     */
    public void updateAll() {
        if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            List<InspectionElement> inspectionElements = InspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            for (InspectionElement element : inspectionElements) {
                element.selectAll(ALL_CHECKED);
            }
            inspectionElementAdapter.setElements(inspectionElements);
        }
    }
}
