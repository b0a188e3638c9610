/*
 * Lists GeoLocation entries as cards with a radio-button icon and records which entry is selected.
 * Binding and clicking both write to adapter-level fields (selected and locationSelected), which
 * callers read back through the getters. A click on an unselected entry marks it selected and
 * reports it to the listener. animateTo changes the held list in place to match a new list, using
 * item-level remove, insert and move notifications rather than a full refresh.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemLocation;

import java.util.List;

import modelClasses.geolocation.GeoLocation;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private IUpdateItemLocation listener;
    /**
     * Becomes true when a selected item is bound or clicked, and only setSelected sets it back to
     * false.
     */
    private boolean selected = false;

    /**
     * Holds the last selected item seen during binding or clicking, so with several selected items
     * the last one bound wins.
     */
    private GeoLocation locationSelected;

    private List<GeoLocation> geoLocationList;

    public LocationAdapter(List<GeoLocation> list) {
        geoLocationList = list;
    }

    public IUpdateItemLocation getListener() {
        return listener;
    }

    public void setListener(IUpdateItemLocation listener) {
        this.listener = listener;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_location, viewGroup, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int i) {

        holder.bind(geoLocationList.get(i),i,holder);
    }

    @Override
    public int getItemCount() {
        return geoLocationList.size();
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private CardView cardView;
        private TextView tvGeographicalName;
        private TextView tvProvince;
        private TextView tvGenericTerm;
        private TextView tvLatitude;
        private TextView tvLongitude;

        private LinearLayout llContainerRadioButton;
        private ImageView ivRadioButton;

        LocationViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            cardView = itemView.findViewById(R.id.cardView);
            tvGeographicalName = itemView.findViewById(R.id.tvGeographicalName);
            tvProvince = itemView.findViewById(R.id.tvProvince);
            tvGenericTerm = itemView.findViewById(R.id.tvGenericTerm);
            tvLatitude = itemView.findViewById(R.id.tvLatitude);
            tvLongitude = itemView.findViewById(R.id.tvLongitude);

            llContainerRadioButton = itemView.findViewById(R.id.item_container);
            ivRadioButton = itemView.findViewById(R.id.ivRadioButton);


        }

        void bind(final GeoLocation geolocationItem, final int pos, final LocationViewHolder holder) {

            if (geolocationItem != null) {

                // The background is reset on each bind so a recycled card does not keep an earlier
                // color.
                cardView.setBackgroundColor(context.getResources().getColor(R.color.white));

                tvGeographicalName.setText(context.getString(R.string.text_geographical_name,geolocationItem.getGeoGraphicalName()));
                tvProvince.setText(context.getString(R.string.text_province,geolocationItem.getProvince()));
                tvGenericTerm.setText(context.getString(R.string.text_generic_term,geolocationItem.getGenericTerm()));
                tvLatitude.setText(context.getString(R.string.text_latitude,geolocationItem.getLatitude()));
                tvLongitude.setText(context.getString(R.string.text_longitude,geolocationItem.getLongitude()));

                // Binding a selected item also updates the adapter's selection fields, so
                // scrolling it into view can change what getLocationSelected returns.
                if(geolocationItem.isSelected()){

                    holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_checked_black_24);

                    locationSelected = geolocationItem;
                    selected = true;

                }else{
                    holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
                }

                holder.llContainerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clicking an entry that is already selected does nothing. Only this
                        // item's flag is changed here.
                        if(!geolocationItem.isSelected()) {

                            geolocationItem.setSelected(true);

                            selected = true;
                            locationSelected = geolocationItem;

                            // The listener must be set before a click, because it is called with
                            // no null check.
                            listener.OnChangedItemLocation(geolocationItem);

                        }
                    }
                });

            }
        }
    }

    public GeoLocation getLocationSelected() {
        return locationSelected;
    }

    public void setLocationSelected(GeoLocation locationSelected) {
        this.locationSelected = locationSelected;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Swaps in a new list reference and redraws every row, unlike animateTo, which edits the
     * current list.
     */
    public void setGeoLocationList(List<GeoLocation> glList){
        geoLocationList = glList;
        notifyDataSetChanged();
    }

    private GeoLocation removeItem(int position) {
        final GeoLocation model = geoLocationList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, GeoLocation model) {
        geoLocationList.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final GeoLocation model = geoLocationList.remove(fromPosition);
        geoLocationList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals, then additions, then moves. For example, current [A,B,C] and new [C,A]: B is
     * removed, leaving [A,C]; nothing is added; the move pass puts A at index 1, giving [C,A].
     * Membership and positions use GeoLocation.equals, and the list being edited is the same
     * object passed to the constructor or setGeoLocationList.
     */
    public void animateTo(List<GeoLocation> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<GeoLocation> newModels) {
        // Walking backwards means removing index i does not shift the indices still to be visited.
        for (int i = geoLocationList.size() - 1; i >= 0; i--) {
            final GeoLocation model = geoLocationList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<GeoLocation> newModels) {
        // Missing items are inserted at their index in the new list, e.g. current [A] and new
        // [B,A] inserts B at 0, giving [B,A].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final GeoLocation model = newModels.get(i);
            if (!geoLocationList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<GeoLocation> newModels) {
        // After removals and additions both lists hold the same items, so each one is moved to its
        // target index, working from the end of the new list.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final GeoLocation model = newModels.get(toPosition);
            final int fromPosition = geoLocationList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


}
