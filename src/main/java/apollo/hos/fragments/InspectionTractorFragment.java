/*
 * Lists the tractor's inspection points, taken from the report shared through
 * InspectionActivity.report, and lets the user tick them and edit a remark on each through a
 * dialog. onViewCreated binds the views and builds the adapter; building it creates the vehicle
 * inspection data on first use and picks the picture. onResume then loads the report's elements
 * into the adapter. The adapter sits in a static field so the static updateAll, driven by the
 * static ALL_CHECKED flag, can refresh the visible list, and onDestroyView clears that field only
 * if it still belongs to this view.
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.VehicleProfile;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.VehicleInspectionData;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;

public class InspectionTractorFragment extends Fragment implements IUpdateItemInspectionPointRemark {

    /**
     * Shared by every instance; updateAll passes its value to selectAll on every element, so set
     * it before calling updateAll.
     */
    public static boolean ALL_CHECKED = false;

    private ImageView ivTractor;
    private TextView tvTractorNumber;

    /**
     * Static so that the static updateAll can reach the list on screen; it is null before any view
     * is built and after this fragment's view is destroyed.
     */
    private static InspectionElementAdapter inspectionElementAdapter;

    private RecyclerView recyclerView;

    /**
     * called from onResume to update checkbox status
     */
    private void markCheckbox() {
        // The adapter is created with an empty list, so the rows only appear here; this needs the
        // adapter built in onViewCreated, which runs before onResume.
        List<InspectionElement> inspectionElements = InspectionActivity.report.getVehicleInspectionDataElements();
        inspectionElementAdapter.setElements(inspectionElements);
    }

    public static Fragment newInstance() {
        return new InspectionTractorFragment();
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // The divider follows the layout manager's orientation, which is vertical for a default
        // LinearLayoutManager.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(MyApplication.GetAppContext(), mLayoutManager.getOrientation());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // setup adapter
        inspectionElementAdapter = new InspectionElementAdapter(new ArrayList<InspectionElement>(), setupVehicleInspectionData(), this);
        // The adapter gets the report's vehicle data from setupVehicleInspectionData, which
        // creates that data if the report has none yet; markCheckbox fills in the element rows
        // later.
        recyclerView.setAdapter(inspectionElementAdapter);
    }

    /**
     * Builds the vehicle data only when the report has none, and returns the report's own object
     * so edits land in the shared report. It sets ivTractor's picture on every call, so ivTractor
     * must already be bound.
     */
    private VehicleInspectionData setupVehicleInspectionData() {

        if (InspectionActivity.report.getVehicleInspectionData() == null) {
            VehicleInspectionData vehicleInspectionData = new VehicleInspectionData();
            // Picks the checklist template from the DVIR type; any type not named here, including
            // US types, gets the USA list.
            if (InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_1) {
                vehicleInspectionData.fillForCanadaSchedule1();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_2) {
                vehicleInspectionData.fillForCanadaSchedule2();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_3) {
                vehicleInspectionData.fillForCanadaSchedule3();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_1) {
                vehicleInspectionData.fillForCanadaQuebecList1();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_2) {
                vehicleInspectionData.fillForCanadaQuebecList2();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_3) {
                vehicleInspectionData.fillForCanadaQuebecList3();
            } else if (InspectionActivity.dvirType == Core.DVIRType.CRANE) {
                vehicleInspectionData.fillForCrane();
            } else {
                vehicleInspectionData.fillForUSA();
            }


            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(vehicleProfile != null) {

                // Asset id and number are copied only when the profile has a non-empty tractor
                // number; otherwise the new data keeps its defaults.
                if(vehicleProfile.getTractorNumber() != null && vehicleProfile.getTractorNumber().length() > 0) {
                    vehicleInspectionData.setAssetId(vehicleProfile.getHosAssetId());
                    vehicleInspectionData.setAssetNumber(vehicleProfile.getTractorNumber());
                }
            }

            // Once stored, later calls skip this block, so a second setup never refills the list
            // or wipes ticks and remarks.
            InspectionActivity.report.setVehicleInspectionData(vehicleInspectionData);
        }


        // The truck picture is the default; Quebec lists 2 and 3 and Canada schedules 2 and 3
        // switch to the bus, and CRANE switches to the crane.
        ivTractor.setImageResource(R.drawable.truck_dvir);
        if(InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_2) {
            ivTractor.setImageResource(R.drawable.bus_ok);
        } else if(InspectionActivity.dvirType == Core.DVIRType.CANADA_QUEBEC_LIST_3) {
            ivTractor.setImageResource(R.drawable.bus_ok);
        } else if(InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_2) {
            ivTractor.setImageResource(R.drawable.bus_ok);
        } else if(InspectionActivity.dvirType == Core.DVIRType.CANADA_SCHEDULE_3) {
            ivTractor.setImageResource(R.drawable.bus_ok);
        } else if(InspectionActivity.dvirType == Core.DVIRType.CRANE) {
            ivTractor.setImageResource(R.drawable.crane_ok);
        }

        return InspectionActivity.report.getVehicleInspectionData();
    }

    /**
     * Changes the report's elements even when no view exists, and onResume later shows the result;
     * the adapter is refreshed only while a view is alive.
     */
    public static void updateAll() {
        List<InspectionElement> inspectionElements = InspectionActivity.report.getVehicleInspectionDataElements();
        for (InspectionElement element : inspectionElements) {
            element.selectAll(ALL_CHECKED);
        }
        if (inspectionElementAdapter != null) {
            inspectionElementAdapter.setElements(inspectionElements);
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint item, int position) {
        // Null items and negative positions are ignored; ShowDialogForRemark logs its own
        // failures, and anything else thrown here is dropped.
        if (item != null && position >= 0) {
            try {
                ShowDialogForRemark(item, position);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens a dialog prefilled with the point's current remark. OK trims the text, stores it on
     * the point and redraws the list; Cancel leaves the remark as it was.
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
                // Puts the cursor after the existing remark so typing appends to it.
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                AlertDialog.Builder builder = new AlertDialog.Builder(inspectionActivity);
                builder.setTitle(R.string.remark);
                builder.setMessage(R.string.text_description_remark);
                // Only the two buttons can close the dialog, so a remark is never half-applied by
                // Back or an outside tap.
                builder.setCancelable(false);
                builder.setView(layout);
                builder.setPositiveButton(inspectionActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Surrounding spaces are dropped, so "  loose  " is stored as "loose" and
                        // a blank entry becomes an empty remark.
                        String remark = etTextAreaReason.getText().toString().trim();
                        item.setRemark(remark);
                        // The view may have been destroyed while the dialog was open, which sets
                        // the static adapter to null.
                        if (inspectionElementAdapter != null) {
                            inspectionElementAdapter.notifyDataSetChanged();
                        }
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
        return inflater.inflate(R.layout.fragment_inspection_tractor, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(recyclerView != null){
            // Another instance may already have put its own adapter in the static field; it is
            // cleared only when it is still the one attached to this list.
            if (recyclerView.getAdapter() == inspectionElementAdapter) {
                inspectionElementAdapter = null;
            }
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

        // ivTractor must be bound before setupRecyclerView, because setting up the vehicle data
        // sets its picture.
        ivTractor = view.findViewById(R.id.ivTractor);
        tvTractorNumber = view.findViewById(R.id.tvTractorNumber);

        setupRecyclerView(view);
        // By now the data exists, so this call only sets the picture again and returns the same
        // object.
        setupVehicleInspectionData();

        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if(vehicleProfile != null) {
            // The tractor number is shown as it is in the profile, with no check for null or
            // empty.
            tvTractorNumber.setText(vehicleProfile.getTractorNumber());
        }
    }
}
