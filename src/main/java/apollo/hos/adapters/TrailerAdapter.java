/*
 * Shows trailers as checkable rows and allows at most MAX_TRAILERS to be selected at once.
 * Touching a row toggles the Asset's selected flag and adjusts countTrailerSelected, which the
 * activity can preset with setCountTrailerSelected. A touch past the limit calls
 * OnFailSelectedItemTrailer instead. animateTo reshapes assetList in place toward a new list by
 * removing, then adding, then moving items, so RecyclerView can animate each step; setAssetList
 * replaces the list outright and redraws everything.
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

import interfaces.IUpdateItemTrailer;

import java.util.List;

import modelClasses.Asset;

/**
 * Trailer list of SelectTrailerActivity: each row is checked or unchecked on touch, up to
 * MAX_TRAILERS trailers at once. The activity keeps the count of selected trailers of its whole
 * list (setCountTrailerSelected) and is told of each change (IUpdateItemTrailer).
 */
public class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.EquipmentViewHolder> {

    /**
     * A selection touch made while this many trailers are already selected is refused.
     */
    private static final int MAX_TRAILERS = 3;

    private List<Asset> assetList;
    /**
     * Boxed Integer: the click handler unboxes it for arithmetic, so it must never be set to null.
     */
    private Integer countTrailerSelected = 0;
    private IUpdateItemTrailer listener;

    public TrailerAdapter(List<Asset> assetList) {
        this.assetList = assetList;
    }

    private void addItem(int position, Asset model) {
        // Changes assetList itself, so the list passed in must be mutable; removals and moves
        // depend on this too.
        this.assetList.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateAdditions(List<Asset> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Asset model = newModels.get(i);
            // contains relies on Asset.equals; a model equal to one already present is not
            // inserted again and is only repositioned later by the move pass.
            if (!assetList.contains(model)) {
                // Removals have already run, so every earlier new model is in assetList and its
                // size is at least i, which keeps insertion at i in range.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Asset> newModels) {
        // Going from the end, each model moves to its target index; for example, [B, A] toward [A,
        // B] moves B from 0 to 1 at toPosition 1, then finds A already at 0.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Asset model = newModels.get(toPosition);
            final int fromPosition = assetList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void applyAndAnimateRemovals(List<Asset> newModels) {
        // Goes backwards so removing index i does not shift the items still to be checked.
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

    public void animateTo(List<Asset> models) {
        // The order matters: removals make the insert positions valid, and moves come last to put
        // the merged list into the new order.
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    public Integer getCountTrailerSelected() {
        return countTrailerSelected;
    }

    @Override
    public int getItemCount() {
        return assetList.size();
    }

    public IUpdateItemTrailer getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(EquipmentViewHolder holder, int position) {
        holder.bind(assetList.get(position), holder);
    }

    @Override
    public EquipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View equipmentListItem = layoutInflater.inflate(R.layout.list_item_equipment, parent, false);

        return new EquipmentViewHolder(equipmentListItem);
    }

    public void setAssetList(List<Asset> assetList) {
        // countTrailerSelected is left unchanged, so the caller must keep it matching the selected
        // flags of the new list.
        this.assetList = assetList;
        notifyDataSetChanged();
    }

    public void setCountTrailerSelected(Integer countTrailerSelected) {
        this.countTrailerSelected = countTrailerSelected;
    }

    public void setListener(IUpdateItemTrailer listener) {
        this.listener = listener;
    }

    class EquipmentViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        private TextView tvNumber, tvVin, tvPlate, tvState;
        private LinearLayout llNumber, llVin, llPlate, llState, llContainerCheckBox;
        private LinearLayout llEcmMac, llForceEcmLink;
        private ImageView ivCheckBox, ivNumberLogo;

        EquipmentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvVin = itemView.findViewById(R.id.tvVin);
            tvPlate = itemView.findViewById(R.id.tvPlate);
            tvState = itemView.findViewById(R.id.tvState);
            llNumber = itemView.findViewById(R.id.llNumber);
            llVin = itemView.findViewById(R.id.llVin);
            llPlate = itemView.findViewById(R.id.llPlate);
            llState = itemView.findViewById(R.id.llState);
            llContainerCheckBox = itemView.findViewById(R.id.item_container);
            ivCheckBox = itemView.findViewById(R.id.ivRadioButton);
            ivNumberLogo = itemView.findViewById(R.id.ivNumberLogo);
            llEcmMac = itemView.findViewById(R.id.llEcmMac);
            llForceEcmLink = itemView.findViewById(R.id.llForceEcmLink);
            // Trailers have no ECM link
            llEcmMac.setVisibility(View.GONE);
            llForceEcmLink.setVisibility(View.GONE);
        }

        void bind(final Asset item, final EquipmentViewHolder holder) {
            if (item != null) {
                String label = context.getString(R.string.trailer_number);
                holder.llNumber.setVisibility(View.VISIBLE);
                // A null number shows as the label alone.
                holder.tvNumber.setText(label + ": " + (item.getNumber() != null ? item.getNumber() : ""));
                holder.ivNumberLogo.setImageResource(R.drawable.trailer_image_2);

                label = context.getString(R.string.tct_info_trailer_vin);
                // Dashes are stripped from the VIN before display, so "1AB-23" shows as "1AB23".
                if (item.getVin() != null && !item.getVin().isEmpty()) {
                    holder.tvVin.setText(label + ": " + item.getVin().replace("-", ""));
                    // Visibility is set only for a non-empty value; with an empty one the row
                    // keeps whatever visibility the layout or an earlier bind left.
                    holder.llVin.setVisibility(View.VISIBLE);
                } else {
                    holder.tvVin.setText(label + ": ");
                }

                label = context.getString(R.string.tct_info_trailer_license_plate);
                if (item.getPlate() != null && !item.getPlate().isEmpty()) {
                    holder.tvPlate.setText(label + ": " + item.getPlate());
                    holder.llPlate.setVisibility(View.VISIBLE);
                } else {
                    holder.tvPlate.setText(label + ": ");
                }

                label = context.getString(R.string.tct_info_trailer_registration);
                if (item.getRegistrationState() != null && !item.getRegistrationState().isEmpty()) {
                    holder.tvState.setText(label + ": " + item.getRegistrationState());
                    holder.llState.setVisibility(View.VISIBLE);
                } else {
                    holder.tvState.setText(label + ": ");
                }

                // The icon follows the Asset's own selected flag, so the state survives view
                // recycling.
                if (item.isSelected()) {
                    holder.ivCheckBox.setImageResource(R.drawable.baseline_check_box_black_24);
                } else {
                    holder.ivCheckBox.setImageResource(R.drawable.baseline_check_box_outline_blank_black_24);
                }

                holder.llContainerCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the limit of 3: at a count of 3, touching an unselected row fails
                        // and returns before any redraw, while touching a selected row unchecks it
                        // and drops the count to 2.
                        if (item.isSelected()) {
                            item.setSelected(false);
                            countTrailerSelected = countTrailerSelected - 1;
                        } else if (countTrailerSelected >= MAX_TRAILERS) {
                            if (listener != null) {
                                listener.OnFailSelectedItemTrailer();
                            }
                            return;
                        } else {
                            item.setSelected(true);
                            countTrailerSelected = countTrailerSelected + 1;
                        }

                        // Redraws every row so each checkbox icon follows its flag, then reports
                        // the touched asset to the listener.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.OnChangedItemTrailer(item);
                        }
                    }
                });
            }
        }
    }
}
