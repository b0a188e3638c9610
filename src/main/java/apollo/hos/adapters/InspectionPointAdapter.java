/*
 * Shows minor and major inspection defects side by side in a RecyclerView, one minor and one major
 * defect per row, and lets the user tick either one or open its remark. Each click flips the
 * point's selected flag, writes the point back into the shared InspectionData, and then tells the
 * registered listener. Taps on the remark icon pass the point and its row position to the
 * listener. The listener must be set before any cell is clicked, because the click handlers call
 * it with no null check.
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

import interfaces.IUpdateItemInspectionPoint;

import java.util.List;

import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionPoint;

public class InspectionPointAdapter extends RecyclerView.Adapter<InspectionPointAdapter.InspectionPointViewHolder> {

    /**
     * Set in onCreateViewHolder from the parent and read by every holder's bind, so bind depends
     * on a holder having been created first, as RecyclerView always does.
     */
    private Context context;
    private List<InspectionPoint> minorDefects;
    private List<InspectionPoint> majorDefects;
    private InspectionData inspectionData;

    private IUpdateItemInspectionPoint listener;

    public IUpdateItemInspectionPoint getListener() {
        return listener;
    }

    public void setListener(IUpdateItemInspectionPoint listener) {
        this.listener = listener;
    }

    /**
     * Both lists and the InspectionData are held by reference, so changes the caller makes to them
     * show up on the next bind.
     */
    InspectionPointAdapter(List<InspectionPoint> minorDefects, List<InspectionPoint> majorDefects, InspectionData inspectionData) {
        this.minorDefects = minorDefects;
        this.majorDefects = majorDefects;
        this.inspectionData = inspectionData;
    }

    @Override
    public InspectionPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.item_list_inspection_point2, parent, false);
        return new InspectionPointViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InspectionPointViewHolder holder, int position) {
        // Each row pairs a minor and a major defect; the shorter list leaves empty cells.
        InspectionPoint minorDefect = (position < minorDefects.size()) ? minorDefects.get(position) : null;
        InspectionPoint majorDefect = (position < majorDefects.size()) ? majorDefects.get(position) : null;

        holder.bind(minorDefect, majorDefect, position);
    }

    @Override
    public int getItemCount() {
        // Row count is the longer list's size, e.g. 3 minor and 5 major defects give 5 rows, and
        // rows 3 and 4 have only a major cell.
        return (minorDefects.size() > majorDefects.size()) ? minorDefects.size() : majorDefects.size();
    }

    class InspectionPointViewHolder extends RecyclerView.ViewHolder {

        private ImageView minorCheckbox;
        private ImageView minorRemark;
        private TextView tvMinor;
        private LinearLayout llMinor;

        private ImageView majorCheckbox;
        private ImageView majorRemark;
        private TextView tvMajor;
        private LinearLayout llMajor;

        InspectionPointViewHolder(View itemView) {
            super(itemView);

            minorCheckbox = itemView.findViewById(R.id.checkbox_minor);
            majorCheckbox = itemView.findViewById(R.id.checkbox_major);
            llMinor = itemView.findViewById(R.id.ll_minor);
            llMajor = itemView.findViewById(R.id.ll_major);
            tvMinor = itemView.findViewById(R.id.tv_minor);
            tvMajor = itemView.findViewById(R.id.tv_major);
            minorRemark = itemView.findViewById(R.id.ivAddRemarkMinor);
            majorRemark = itemView.findViewById(R.id.ivAddRemarkMajor);

        }

        /**
         * Fills the minor cell and then the major cell of one row in the same way: an absent point
         * hides its cell, and a present one shows its text, checkbox state and click handlers.
         */
        void bind(final InspectionPoint minor, final InspectionPoint major, final int positionAdapter) {


            if(minor != null) {
                minorCheckbox.setVisibility(View.VISIBLE);
                tvMinor.setVisibility(View.VISIBLE);
                // The point carries a string resource id rather than text, so the label is
                // resolved through the context.
                tvMinor.setText(context.getString(minor.getResourceId()));
                if (minor.isSelected()) {
                    minorCheckbox.setImageResource(R.drawable.baseline_check_box_black_24);
                    minorRemark.setVisibility(View.VISIBLE);
                } else {
                    minorCheckbox.setImageResource(R.drawable.baseline_check_box_outline_blank_black_24);
                    // INVISIBLE rather than GONE keeps the remark icon's space, so the label does
                    // not shift when the box is ticked.
                    minorRemark.setVisibility(View.INVISIBLE);
                }


                llMinor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is flipped before updateInspectionPoint so InspectionData
                        // receives the new state.
                        minor.setSelected(!minor.isSelected());
                        inspectionData.updateInspectionPoint(minor);

                        listener.OnChangedItem();

                        // The remark is cleared only after the listener has been notified, and
                        // only when the point has just been unticked and has a non-empty remark.
                        if(!minor.isSelected() && minor.getRemark().length()>0){
                            minor.setRemark("");
                        }

                    }
                });

                minorRemark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position given at bind time is passed along so the listener
                        // can refer back to this row.
                        listener.OnChangedItemRemark(minor,positionAdapter);
                    }
                });

            }else{
                // Clearing both handlers stops a recycled row from still toggling the point it
                // showed before.
                minorCheckbox.setVisibility(View.GONE);
                tvMinor.setVisibility(View.GONE);
                minorRemark.setVisibility(View.INVISIBLE);
                llMinor.setOnClickListener(null);
                minorRemark.setOnClickListener(null);
            }


            if(major != null){
                majorCheckbox.setVisibility(View.VISIBLE);
                tvMajor.setVisibility(View.VISIBLE);
                tvMajor.setText(context.getString(major.getResourceId()));
                if (major.isSelected()) {
                    majorCheckbox.setImageResource(R.drawable.baseline_check_box_black_24);
                    majorRemark.setVisibility(View.VISIBLE);
                } else {
                    majorCheckbox.setImageResource(R.drawable.baseline_check_box_outline_blank_black_24);
                    majorRemark.setVisibility(View.INVISIBLE);
                }

                llMajor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same toggle, save, notify and remark-clear sequence as the minor cell,
                        // applied to the major point.
                        major.setSelected(!major.isSelected());
                        inspectionData.updateInspectionPoint(major);

                        listener.OnChangedItem();

                        if(!major.isSelected() && major.getRemark().length()>0){
                            major.setRemark("");
                        }
                    }
                });

                majorRemark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        listener.OnChangedItemRemark(major,positionAdapter);
                    }
                });


            }else{
                // Same as the empty minor cell, so a recycled row keeps no old major handlers.
                majorCheckbox.setVisibility(View.GONE);
                tvMajor.setVisibility(View.GONE);
                majorRemark.setVisibility(View.INVISIBLE);
                llMajor.setOnClickListener(null);
                majorRemark.setOnClickListener(null);
            }
        }
    }


}
