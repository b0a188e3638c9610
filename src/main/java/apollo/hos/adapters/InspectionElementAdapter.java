/*
 * Shows inspection elements in a RecyclerView, and each row holds a nested RecyclerView of that
 * element's minor and major defect points. Binding a row builds a new InspectionPointAdapter that
 * shares the same InspectionData and has the view holder as its listener. The holder redraws its
 * own point list when a point changes. It passes a remark request for a point up to the listener
 * given to this adapter's constructor.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import interfaces.IUpdateItemInspectionPoint;
import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;

/**
 * Elements of a vehicle or trailer inspection (InspectionTractorFragment, InspectionTrailerFragment):
 * each row is an element with its minor and major defect points (InspectionPointAdapter). A
 * touch on a point's remark is passed on to the fragment, which asks for the remark.
 */
public class InspectionElementAdapter extends RecyclerView.Adapter<InspectionElementAdapter.InspectionElementViewHolder> {

    private List<InspectionElement> elements;
    /**
     * The same InspectionData instance goes to every nested point adapter.
     */
    private InspectionData inspectionData;
    /**
     * Receives remark requests from every row; it may be null, in which case they are dropped.
     */
    private IUpdateItemInspectionPointRemark listener;

    public InspectionElementAdapter(ArrayList<InspectionElement> elements, InspectionData inspectionData, IUpdateItemInspectionPointRemark listener) {
        this.elements = elements;
        this.inspectionData = inspectionData;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list from the constructor counts as empty; setElements swaps null for an empty
        // list instead.
        return elements != null ? elements.size() : 0;
    }

    @Override
    public void onBindViewHolder(InspectionElementViewHolder holder, int position) {
        holder.bind(elements.get(position));
    }

    @Override
    public InspectionElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inspection_element, parent, false);
        return new InspectionElementViewHolder(view);
    }

    public void setElements(List<InspectionElement> elements) {
        this.elements = elements != null ? elements : new ArrayList<InspectionElement>();
        notifyDataSetChanged();
    }

    class InspectionElementViewHolder extends RecyclerView.ViewHolder implements IUpdateItemInspectionPoint {

        private final Context context;
        private final TextView tvElementName;
        private final RecyclerView rvInspectionPoints;
        private InspectionPointAdapter pointAdapter;

        InspectionElementViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvElementName = itemView.findViewById(R.id.tvElementName);
            rvInspectionPoints = itemView.findViewById(R.id.rvInspectionPoints);
            // Each nested list needs its own layout manager; with nested scrolling off, the outer
            // list handles the scrolling.
            rvInspectionPoints.setLayoutManager(new LinearLayoutManager(context));
            rvInspectionPoints.setNestedScrollingEnabled(false);
        }

        void bind(InspectionElement element) {
            // A null element leaves a recycled row showing whatever it was last bound to.
            if (element != null) {
                tvElementName.setText(context.getString(element.getResourceId()));
                // A fresh point adapter on every bind, so a recycled row never keeps the previous
                // element's points.
                pointAdapter = new InspectionPointAdapter(element.getMinorDefects(), element.getMajorDefects(), inspectionData);
                pointAdapter.setListener(this);
                rvInspectionPoints.setAdapter(pointAdapter);
            }
        }

        @Override
        public void OnChangedItem() {
            // The point adapter changed a point's state: redraw its check boxes and remark icons
            if (pointAdapter != null) {
                pointAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void OnChangedItemRemark(InspectionPoint item, int position) {
            // Passes the point and its position in the nested list straight to the fragment's
            // listener.
            if (listener != null) {
                listener.OnChangedItemRemark(item, position);
            }
        }
    }
}
