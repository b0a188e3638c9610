/*
 * Shows the active driver's shipments in a list and keeps that list current. onCreate sends the
 * user to the login screen on a cleared task when no driver is active. Otherwise it builds the
 * views and calls LoadData, which asks ShipmentBL for the driver's shipments and replaces the
 * adapter. LoadData runs again whenever another activity returns a result, and whenever an
 * "updateShipmentView" broadcast arrives while the activity is started. The receiver is registered
 * in onStart and removed in onStop, and receiverRegistered tracks which of the two happened last.
 */
package apollo.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apollo.hos.adapters.ShipmentListAdapter;

import bussinessLogic.ShipmentBL;

import java.util.List;

import modelClasses.Driver;
import modelClasses.Shipment;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The shipments of the active driver (as driver or co-driver), newest first. A row opens the
 * shipment (ShipmentActivity); the list is read again when a pushed shipment arrives
 * (broadcast updateShipmentView).
 */
public class ShipmentListActivity extends MyActivity {

    private Driver activeDriver;
    private ListView lvShipments;
    private TextView tvEmpty;
    /**
     * Keeps onStart from registering the receiver twice and keeps onStop from unregistering one
     * that was never registered, which Android rejects with an IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver updateShipmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadData();
        }
    };

    private void LoadData() {
        try {
            // The range 0 to Long.MAX_VALUE spans every possible timestamp, so no day is filtered
            // out despite the method name; "DESC" is passed as the order argument.
            List<Shipment> shipments = ShipmentBL.GetShipmentsForADay(activeDriver.getHosDriverId(), "DESC", 0, Long.MAX_VALUE);
            lvShipments.setAdapter(new ShipmentListAdapter(this, shipments, activeDriver));
            // The empty-list text appears only when the query returned no shipments.
            tvEmpty.setVisibility(shipments.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            // Any exception, including one from a null result, is only written to the log file and
            // not rethrown, so the screen stays open.
            Utils.CreateLogFile("ShipmentListActivity.LoadData: " + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so every return from a started activity
        // reads the list again.
        LoadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // With no active driver there is nothing to query; CLEAR_TASK together with NEW_TASK
        // empties the back stack, so Back from login cannot return here.
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            setTitle(getString(R.string.text_title_shipments));
            setContentView(R.layout.activity_shipment_list);
            lvShipments = findViewById(R.id.lvShipments);
            tvEmpty = findViewById(R.id.tvEmptyShipments);
            LoadData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // activeDriver is null only after onCreate has called finish; nothing is registered in
        // that case, so onStop has nothing to remove.
        if (activeDriver != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter("updateShipmentView");
            // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps other apps
            // from delivering this broadcast; older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(updateShipmentReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(updateShipmentReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            unregisterReceiver(updateShipmentReceiver);
            receiverRegistered = false;
        }
    }
}
