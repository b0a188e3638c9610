/*
 * Shows one shipment's details, with times in the active driver's zone, and keeps them current
 * while visible. The shipment arrives either serialized in the intent or is looked up by header id
 * among the stored shipments of the given driver, the co-driver and the active driver. While the
 * screen is started, a receiver for updateShipmentView repeats that lookup when a broadcast
 * carries the same header id, then redraws. Without an active driver or a shipment that can be
 * found, the screen closes.
 */
package apollo.hos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import bussinessLogic.ShipmentBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;
import modelClasses.ShipmentWarehouse;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * One shipment: number, shipper, commodity, description, times, and the pickup and delivery
 * details. It comes as the extra "shipment" from the shipment list, or, from the notification
 * of a pushed shipment, by its header id (shipment_hos_header_id) and the driver and co-driver
 * ids it belongs to. A later push of the same shipment (broadcast updateShipmentView) is shown.
 */
public class ShipmentActivity extends MyActivity {

    private Driver activeDriver;
    private Shipment shipment;
    /**
     * The key compared with broadcasts and stored shipments; it is 0 when the shipment extra was
     * null.
     */
    private int hosHeaderId;
    /**
     * Set only on the notification path; with the shipment extra, both ids stay 0, so findShipment
     * then searches only the active driver.
     */
    private int shipmentDriverId;
    private int shipmentCoDriverId;
    private SimpleDateFormat dateFormat;
    /**
     * Tracks registration so that onStop unregisters only what onStart registered.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver updateShipmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("hosHeaderId", 0) == hosHeaderId) {
                Shipment updated = findShipment();
                // If the lookup fails, the shipment already on screen stays.
                if (updated != null) {
                    shipment = updated;
                    ShowShipment();
                }
            }
        }
    };

    private Shipment findShipment() {
        // Searched in this order, and the first match wins; ids of 0 or less are skipped. The
        // active driver may repeat one of the other two ids and is then searched twice.
        int[] driverIds = new int[]{shipmentDriverId, shipmentCoDriverId, activeDriver.getHosDriverId()};
        for (int driverId : driverIds) {
            if (driverId <= 0) {
                continue;
            }
            // Bounds of 0 and Long.MAX_VALUE leave no timestamp outside the range.
            List<Shipment> shipments = ShipmentBL.GetShipmentsForADay(driverId, "DESC", 0, Long.MAX_VALUE);
            for (Shipment item : shipments) {
                if (item.getHosHeaderId() == hosHeaderId) {
                    return item;
                }
            }
        }
        return null;
    }

    private String formatTime(long timestamp) {
        // Timestamps are in seconds; 0 or negative means unset and shows as blank.
        return timestamp > 0 ? dateFormat.format(new Date(timestamp * 1000L)) : "";
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text != null ? text : "");
    }

    private void ShowShipment() {
        setText(R.id.tvShipmentNumber, shipment.getShipmentNumber());
        setText(R.id.tvShipmentShipper, shipment.getShipperName());
        setText(R.id.tvShipmentCommodity, shipment.getCommodity());
        setText(R.id.tvShipmentDescription, shipment.getDescription());
        setText(R.id.tvShipmentStartTime, formatTime(shipment.getStartTimeStamp()));
        setText(R.id.tvShipmentEndTime, formatTime(shipment.getEndTimeStamp()));

        ShipmentWarehouse pickup = shipment.getPickup();
        // A missing pickup leaves all four of its fields blank, and the same holds for delivery
        // below.
        setText(R.id.tvPickupTime, pickup != null ? formatTime(pickup.getTimestamp()) : "");
        setText(R.id.tvPickupBay, pickup != null ? pickup.getBayAssignment() : "");
        setText(R.id.tvPickupParking, pickup != null ? pickup.getRecommendedParking() : "");
        setText(R.id.tvPickupNotes, pickup != null ? pickup.getNotes() : "");

        ShipmentWarehouse delivery = shipment.getDelivery();
        setText(R.id.tvDeliveryTime, delivery != null ? formatTime(delivery.getTimestamp()) : "");
        setText(R.id.tvDeliveryBay, delivery != null ? delivery.getBayAssignment() : "");
        setText(R.id.tvDeliveryParking, delivery != null ? delivery.getRecommendedParking() : "");
        setText(R.id.tvDeliveryNotes, delivery != null ? delivery.getNotes() : "");
    }

    @Override
    public void onBackPressed() {
        // Lets the caller that started this screen for a result know it closed normally.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

        Intent intent = getIntent();
        if (intent.hasExtra("shipment")) {
            // A null extra gives header id 0 and a null shipment, which closes the screen below.
            shipment = (Shipment) intent.getSerializableExtra("shipment");
            hosHeaderId = shipment != null ? shipment.getHosHeaderId() : 0;
        } else {
            hosHeaderId = intent.getIntExtra("shipment_hos_header_id", 0);
            shipmentDriverId = intent.getIntExtra("shipment_driver_id", 0);
            shipmentCoDriverId = intent.getIntExtra("shipment_co_driver_id", 0);
            shipment = findShipment();
        }

        if (shipment == null) {
            // Deleted since, or not for a driver logged in here
            Utils.CreateLogFile("ShipmentActivity.onCreate: shipment " + hosHeaderId + " not found");
            finish();
            return;
        }

        setTitle(getString(R.string.text_title_shipment));
        setContentView(R.layout.activity_shipment);
        ShowShipment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers only when a shipment is shown, since onCreate may have finished early; the
        // flag stops a second registration.
        if (shipment != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter("updateShipmentView");
            // From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other
            // apps from delivering this action.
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
            // Paired with onStart, so no updates are received while the screen is hidden.
            unregisterReceiver(updateShipmentReceiver);
            receiverRegistered = false;
        }
    }
}
