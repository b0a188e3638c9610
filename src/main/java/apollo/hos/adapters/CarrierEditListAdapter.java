/*
 * Binds carrier-proposed log edits to a checkable list. Row i reads the original from items and
 * the proposal from carrierItems at the same index. Because the row count comes from carrierItems,
 * items must be at least as long. Each row shows a label chosen by the edit's event type, the
 * original (hidden when both lists hold the same object), the proposal and its remark. Checked
 * positions collect in selectedItems, and getSelectedItems returns that live list itself rather
 * than a copy.
 */
package apollo.hos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.R;

import bussinessLogic.EventBL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Event;

import utils.Core;

/**
 * Edits the carrier proposes to the driver's logs (CarrierEditListActivity). Row i pairs the
 * original event items[i] with the carrier's edit carrierItems[i]; requests that add, delete or
 * reassign an event carry the same event in both lists. The driver checks the rows to accept or
 * reject; getSelectedItems gives their indexes.
 */
public class CarrierEditListAdapter extends BaseAdapter {

    private CarrierEditListActivity context;
    private List<Event> items;
    private List<Event> carrierItems;
    /**
     * Positions of the checked rows, in the order they were checked; no position appears twice.
     */
    private List<Integer> selectedItems = new ArrayList<>();
    private SimpleDateFormat dateFormat;

    public CarrierEditListAdapter(CarrierEditListActivity activity, List<Event> items, List<Event> carrierItems, TimeZone tz) {
        this.context = activity;
        this.items = items;
        this.carrierItems = carrierItems;
        // 24-hour times in the time zone passed in, with the zone name in parentheses.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (z)", Locale.US);
        this.dateFormat.setTimeZone(tz);
    }

    @Override
    public int getCount() {
        return carrierItems.size();
    }

    @Override
    public Object getItem(int position) {
        return carrierItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Integer> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Turns the edit's event type into a label; any type not matched below falls back to the
     * generic change text.
     */
    private String getEditType(Event edited) {
        int eventType = edited.getEventType();
        if (eventType == Core.EventTypeAction.ADD_DUTY_STATUS.toValue() || eventType == Core.EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
            return context.getString(R.string.text_carrier_edit_add);
        } else if (eventType == Core.EventTypeAction.DELETE_DUTY_STATUS.toValue() || eventType == Core.EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
            return context.getString(R.string.text_carrier_edit_delete);
        } else if (eventType == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
            return context.getString(R.string.text_carrier_edit_assign_unidentified);
        } else if (eventType == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            return context.getString(R.string.text_carrier_edit_to_unidentified);
        } else if (eventType == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() || eventType == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
            return context.getString(R.string.text_carrier_edit_assign_co_driver);
        }
        return context.getString(R.string.text_carrier_edit_change);
    }

    private String describe(Event event) {
        String location = "";
        try {
            // getLocation may throw for an event with no stored location; the row then shows an
            // empty location.
            location = event.getLocation();
        } catch (Exception ex) {
            // no location stored for the event
        }
        // Event timestamps are seconds and are multiplied by 1000L to give the milliseconds Date
        // expects.
        return dateFormat.format(new Date(event.getTimestamp() * 1000L)) + "  "
                + EventBL.GetNewDutyStatus(event) + "  " + location;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_carrier_edit, parent, false);

        Event original = items.get(position);
        Event edited = carrierItems.get(position);

        TextView tvEditType = v.findViewById(R.id.tvCarrierEditType);
        TextView tvOriginal = v.findViewById(R.id.tvCarrierEditOriginal);
        View llOriginal = v.findViewById(R.id.llCarrierEditOriginal);
        TextView tvProposed = v.findViewById(R.id.tvCarrierEditProposed);
        TextView tvRemark = v.findViewById(R.id.tvCarrierEditRemark);
        CheckBox cbSelect = v.findViewById(R.id.cbCarrierEditSelect);

        tvEditType.setText(getEditType(edited));
        // This is a reference comparison: the same object in both lists means the request has no
        // separate original, so only the proposal is shown.
        if (original == edited) {
            llOriginal.setVisibility(View.GONE);
        } else {
            llOriginal.setVisibility(View.VISIBLE);
            tvOriginal.setText(describe(original));
        }
        tvProposed.setText(describe(edited));
        String remark = edited.getRemark() != null ? edited.getRemark() : "";
        tvRemark.setText(remark);
        tvRemark.setVisibility(remark.length() > 0 ? View.VISIBLE : View.GONE);

        // A recycled view still holds the previous row's listener, so it is cleared first;
        // otherwise setChecked would add or remove the old row's position.
        cbSelect.setOnCheckedChangeListener(null);
        cbSelect.setChecked(selectedItems.contains(position));
        cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Keeps a position from being added twice.
                    if (!selectedItems.contains(position)) {
                        selectedItems.add(position);
                    }
                } else {
                    // Integer.valueOf selects remove(Object); remove(int) would instead drop
                    // whatever element sits at that index.
                    selectedItems.remove(Integer.valueOf(position));
                }
            }
        });

        return v;
    }
}
