/*
 * Fills a ListView with one row per shipment, built in getView from the list passed to the
 * constructor. Every timestamp is shown with one formatter fixed to the driver's time zone.
 * Tapping a row opens ShipmentActivity for that shipment through the owning ShipmentListActivity,
 * with request code 1, so the result comes back to that list activity.
 */
package apollo.hos.adapters;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apollo.hos.R;
import apollo.hos.ShipmentActivity;
import apollo.hos.ShipmentListActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Shipment;

public class ShipmentListAdapter extends BaseAdapter {

    private ShipmentListActivity context;
    private List<Shipment> items;
    /**
     * Built once in the constructor and shared by every row. It shows a 12-hour time with AM/PM
     * and the zone name, in the driver's time zone.
     */
    private SimpleDateFormat dateFormat;

    public ShipmentListAdapter(ShipmentListActivity activity, List<Shipment> list, Driver driver) {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
        this.context = activity;
        this.items = list;
        this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public List<Shipment> getItems() {
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = context.getLayoutInflater().inflate(R.layout.list_item_shipment, parent, false);
        } else v = convertView;
        // Even positions get one ripple background and odd positions the other, giving alternating
        // row colours. Both branches set a background because recycled views carry the previous
        // row's background.
        if (position % 2 == 0)
            v.setBackground(v.getResources().getDrawable(R.drawable.ripple));
        else
            v.setBackground(v.getResources().getDrawable(R.drawable.ripple_different_color));
        final Shipment item = items.get(position);
        if (item != null) {
            TextView txtStartDate = (TextView) v.findViewById(R.id.tvStartTime);
            TextView txtEndDate = (TextView) v.findViewById(R.id.tvEndTime);
            TextView txtShipper = (TextView) v.findViewById(R.id.tvShipper);
            TextView txtNumber = (TextView) v.findViewById(R.id.tvNumber);
            TextView txtCommodity = (TextView) v.findViewById(R.id.tvComodity);
            TextView txtPickupTime = (TextView) v.findViewById(R.id.tvPickupTime);
            TextView txtDeliveryTime = (TextView) v.findViewById(R.id.tvDeliveryTime);

            // Timestamps are in seconds, and multiplying by 1000L turns them into long
            // milliseconds for Date.
            txtStartDate.setText(this.dateFormat.format(new Date(item.getStartTimeStamp() * 1000L)));
            txtEndDate.setText(this.dateFormat.format(new Date(item.getEndTimeStamp() * 1000L)));
            txtShipper.setText(item.getShipperName());
            txtNumber.setText(item.getShipmentNumber());
            txtCommodity.setText(item.getCommodity());
            // Pickup and delivery times appear only when the stop exists and has a positive
            // timestamp. Otherwise the field is blanked, so a recycled view does not keep an
            // earlier row's time.
            if (item.getPickup() != null && item.getPickup().getTimestamp() > 0) {
                txtPickupTime.setText(this.dateFormat.format(new Date(item.getPickup().getTimestamp() * 1000L)));
            } else {
                txtPickupTime.setText("");
            }
            if (item.getDelivery() != null && item.getDelivery().getTimestamp() > 0) {
                txtDeliveryTime.setText(this.dateFormat.format(new Date(item.getDelivery().getTimestamp() * 1000L)));
            } else {
                txtDeliveryTime.setText("");
            }

            v.setClickable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent k = new Intent(context, ShipmentActivity.class);
                    // The shipment is passed as a Serializable extra, which relies on Shipment
                    // implementing Serializable at runtime.
                    k.putExtra("shipment", (Serializable) items.get(position));
                    context.startActivityForResult(k, 1);
                }
            });


        }
        return v;
    }
}
