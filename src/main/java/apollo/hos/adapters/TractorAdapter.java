/*
 * Shows tractor and trailer assets in a RecyclerView as selectable rows with radio-button icons.
 * animateTo turns the current list into a new one step by step through removals, then additions,
 * then moves, each with its own change notice. Selection lives in the Asset objects and in the
 * adapter's selected and tractorSelected fields, and both bind and the row click update them. A
 * click on an unselected row reports the asset to the IUpdateItemTractor listener.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemTractor;

import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;

import utils.MySingleton;

public class TractorAdapter extends RecyclerView.Adapter<TractorAdapter.EquipmentViewHolder> {

    private List<Asset> assetList;
    /**
     * Set to true when a selected asset is bound or clicked. Inside the adapter it is only ever
     * set back to false through setSelected.
     */
    private boolean selected = false;
    /**
     * The last asset seen as selected, either while binding or by a click.
     */
    private Asset tractorSelected;
    private IUpdateItemTractor listener;

    public TractorAdapter(List<Asset> assetList) {
        this.assetList = assetList;
    }

    /**
     * Inserts the model and sends an insert notice for that position, so the RecyclerView animates
     * a single addition.
     */
    private void addItem(int position, Asset model) {
        this.assetList.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * Inserts each new model at its index in newModels. This runs after removals, so assetList
     * holds only models also in newModels. By the time index i is reached, every earlier model is
     * already present, so i never exceeds the list size.
     */
    private void applyAndAnimateAdditions(List<Asset> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Asset model = newModels.get(i);
            if (!assetList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks newModels from the end and moves each model from its current index to its target
     * index, matching models with equals. Models already in place are skipped.
     */
    private void applyAndAnimateMovedItems(List<Asset> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Asset model = newModels.get(toPosition);
            final int fromPosition = assetList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Goes from the last index down, so removing an item does not shift the indices still to be
     * checked.
     */
    private void applyAndAnimateRemovals(List<Asset> newModels) {
        for (int i = assetList.size() - 1; i >= 0; i--) {
            final Asset model = assetList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Asset model = assetList.remove(fromPosition);
        assetList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private Asset removeItem(int position) {
        final Asset model = assetList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    /**
     * For example, with [A,B,C] shown and [C,A,D] passed in: removal drops B to give [A,C],
     * addition inserts D at 2 to give [A,C,D], and the move puts A at 1 to give [C,A,D]. The order
     * matters because additions and moves assume every leftover item also belongs to the new list.
     */
    public void animateTo(List<Asset> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    public IUpdateItemTractor getListener() {
        return listener;
    }

    public Asset getTractorSelected() {
        return tractorSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onBindViewHolder(EquipmentViewHolder holder, int position) {
        // Calls bind with the row's asset from the list at this position.
        holder.bind(assetList.get(position), position, holder);
    }

    @Override
    public EquipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View EquipmentListItem = layoutInflater.inflate(R.layout.list_item_equipment, parent, false);

        EquipmentViewHolder equipmentViewHolder = new EquipmentViewHolder(EquipmentListItem);
        return equipmentViewHolder;

    }

    /**
     * Replaces the list and redraws everything with no animation, unlike animateTo.
     */
    public void setAssetList(List<Asset> assetList) {
        this.assetList = assetList;
        notifyDataSetChanged();
    }

    public void setListener(IUpdateItemTractor listener) {
        this.listener = listener;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTractorSelected(Asset tractorSelected) {
        this.tractorSelected = tractorSelected;
    }

    class EquipmentViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        private TextView tvNumber, tvVin, tvPlate, tvState;
        private LinearLayout llNumber, llVin, llPlate, llState, llContainerRadioButton;
        private LinearLayout llEcmMac, llForceEcmLink;
        private ImageView ivRadioButton, ivNumberLogo;
        private TextView tvEcmMac, tvForceEcmLink;

        EquipmentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
            tvVin = (TextView) itemView.findViewById(R.id.tvVin);
            tvPlate = (TextView) itemView.findViewById(R.id.tvPlate);
            tvState = (TextView) itemView.findViewById(R.id.tvState);
            llNumber = (LinearLayout) itemView.findViewById(R.id.llNumber);
            llVin = (LinearLayout) itemView.findViewById(R.id.llVin);
            llPlate = (LinearLayout) itemView.findViewById(R.id.llPlate);
            llState = (LinearLayout) itemView.findViewById(R.id.llState);
            llContainerRadioButton = (LinearLayout) itemView.findViewById(R.id.item_container);
            ivRadioButton = (ImageView) itemView.findViewById(R.id.ivRadioButton);
            ivNumberLogo = (ImageView) itemView.findViewById(R.id.ivNumberLogo);
            tvEcmMac = itemView.findViewById(R.id.tvEcmMac);
            tvForceEcmLink = itemView.findViewById(R.id.tvForceEcmLink);
            llEcmMac = itemView.findViewById(R.id.llEcmMac);
            llForceEcmLink = itemView.findViewById(R.id.llForceEcmLink);
            // The ECM row starts hidden, and bind shows it only for assets that have an ECM
            // address.
            llEcmMac.setVisibility(View.GONE);
        }

        /**
         * A type of 0 labels the fields as tractor fields, and any other type as trailer fields. A
         * field with a value shows "label: value" and makes its row visible. A field without one
         * gets just the label, and its row's visibility is not changed.
         */
        void bind(final Asset item, int position, final EquipmentViewHolder holder) {
            if (item != null) {
                if (item.getNumber() != null && !item.getNumber().isEmpty()) {
                    String label = (item.getType() == 0) ? context.getString(R.string.tractor_number) : context.getString(R.string.trailer_number);
                    holder.llNumber.setVisibility(View.VISIBLE);
                    holder.tvNumber.setText(label + ": " + item.getNumber());
                    holder.ivNumberLogo.setImageResource(R.drawable.baseline_local_shipping_black_36);
                } else {
                    String label = (item.getType() == 0) ? context.getString(R.string.tractor_number) : context.getString(R.string.trailer_number);
                    tvNumber.setText(label + ": ");
                }
                if (item.getVin() != null && !item.getVin().isEmpty()) {
                    String label = (item.getType() == 0) ? context.getString(R.string.tractor_vin) : context.getString(R.string.tct_info_trailer_vin);
                    // Dashes are removed from the VIN before display.
                    holder.tvVin.setText(label + ": " + item.getVin().replace("-", ""));
                    holder.llVin.setVisibility(View.VISIBLE);
                } else {
                    String label = (item.getType() == 0) ? context.getString(R.string.tractor_vin) : context.getString(R.string.tct_info_trailer_vin);
                    tvVin.setText(label + ": ");
                }
                if (item.getPlate() != null && !item.getPlate().isEmpty()) {
                    String label = (item.getType() == 0) ? context.getString(R.string.tct_info_tractor_license_plate) : context.getString(R.string.tct_info_trailer_license_plate);
                    holder.tvPlate.setText(label + ": " + item.getPlate());
                    holder.llPlate.setVisibility(View.VISIBLE);
                } else {
                    String label = (item.getType() == 0) ? context.getString(R.string.tct_info_tractor_license_plate) : context.getString(R.string.tct_info_trailer_license_plate);
                    tvPlate.setText(label + ":");
                }
                if (item.getRegistrationState() != null && !item.getRegistrationState().isEmpty()) {
                    String label = (item.getType() == 0) ? context.getString(R.string.tct_info_tractor_registration) : context.getString(R.string.tct_info_trailer_registration);
                    holder.tvState.setText(label + ": " + item.getRegistrationState());
                    holder.llState.setVisibility(View.VISIBLE);
                } else {
                    String label = (item.getType() == 0) ? context.getString(R.string.tct_info_tractor_registration) : context.getString(R.string.tct_info_trailer_registration);
                    tvState.setText(label + ": ");
                }
                if (item.isSelected()) {
                    holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_checked_black_24);

                    // Binding a selected asset also records it on the adapter, so tractorSelected
                    // reflects the last bound row whose asset is selected.
                    tractorSelected = item;
                    selected = true;
                }
                else {
                    holder.ivRadioButton.setImageResource(R.drawable.baseline_radio_button_unchecked_black_24);
                }

                // The ECM row appears when the asset has a non-empty address. The force-link row
                // appears as well only when the HOS client exists and its ForceECMLinkConnection
                // value is 1; otherwise both rows are hidden.
                if(item.getEcmAddress() != null && item.getEcmAddress().length() > 0) {
                    String label = context.getString(R.string.tractor_ecm_mac_address);
                    holder.tvEcmMac.setText(label + ": " + item.getEcmAddress());
                    holder.llEcmMac.setVisibility(View.VISIBLE);

                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();

                    boolean forceECMLink = hosClient != null && hosClient.getForceECMLinkConnection().intValue() == 1;

                    if(forceECMLink) {
                        holder.llForceEcmLink.setVisibility(View.VISIBLE);
                    } else {
                        holder.llForceEcmLink.setVisibility(View.GONE);
                    }
                } else {
                    holder.llEcmMac.setVisibility(View.GONE);
                    holder.llForceEcmLink.setVisibility(View.GONE);
                }

                holder.llContainerRadioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a row that is already selected does nothing. Otherwise the
                        // asset is marked selected, and setListener must have been called first
                        // because the listener is invoked without a null check.
                        if (!item.isSelected()) {
                            item.setSelected(true);
                            selected = true;
                            tractorSelected = item;

                            listener.OnChangedItemTractor(item);
                        }
                    }
                });
            }
        }
    }


}
