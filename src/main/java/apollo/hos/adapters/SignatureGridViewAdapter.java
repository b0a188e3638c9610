/*
 * Shows signature image files in a grid, one cell per file. Each cell has a caption naming whose
 * signature it is and a remove button. The caption order depends on the static inspection report's
 * vehicle condition. Removing a cell takes the file out of the shared list, redraws the grid and
 * passes the removed file and its position to the IUpdateItemSign listener.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import interfaces.IUpdateItemSign;

import java.io.File;
import java.util.List;

import modelClasses.Driver;
import modelClasses.VehicleCondition;

import utils.MySingleton;

public class SignatureGridViewAdapter extends BaseAdapter {

    private IUpdateItemSign listener;
    /**
     * The caller's list is held directly, so removals made here also change the caller's list.
     */
    private List<File> elements;
    private LayoutInflater layoutInflator;
    private Context mContext;
    /**
     * The active driver is captured once at construction. A driver who becomes active later is not
     * shown.
     */
    Driver driver;

    public SignatureGridViewAdapter(Context context, List<File> elements, IUpdateItemSign ev) {
        this.mContext = context;
        this.listener = ev;
        this.elements = elements;
        this.driver = MySingleton.getInstance().getActiveDriver();
        layoutInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; cells read their files from elements by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // if it's not recycled, inflate a new view
            convertView = layoutInflator.inflate(R.layout.signature_grid_report_item, null);
        }
        try{
            final ImageView ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);
            ImageView photo = (ImageView) convertView.findViewById(R.id.image_thumbnail);
            // Glide is told to skip both its disk and memory caches, so each display decodes the
            // file as it is on disk now rather than a cached image.
            Glide.with(photo.getContext()).load(elements.get(position)).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(photo);

            String driverName = "";
            if (driver != null) {
                driverName = String.format("(%s, %s)", driver.getLastName(), driver.getFirstName());
            }

            // Captions by position: 0 is the driver, with the name as "(last, first)" on a second
            // line, then mechanic and carrier.
            String names[] = {this.mContext.getString(R.string.driver_signature) + "\n" + driverName, this.mContext.getString(R.string.mechanic_signature), this.mContext.getString(R.string.carrier_signature)};

            // For a satisfactory vehicle, or one with defects that need correcting, positions 1
            // and 2 swap, so the carrier caption comes before the mechanic's.
            if (InspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY || InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                String names2[] = {this.mContext.getString(R.string.driver_signature) + "\n" + driverName, this.mContext.getString(R.string.carrier_signature), this.mContext.getString(R.string.mechanic_signature)};
                names = names2;
            }

            final TextView textView = (TextView) convertView.findViewById(R.id.txt_signature);
            textView.setText(names[position]);
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal happens only when a listener was supplied.
                    if (listener != null) {
                        File item = elements.get(position);
                        elements.remove(position);
                        notifyDataSetChanged();
                        // The listener is called after the list has shrunk, so the position it
                        // receives names the slot the file used to hold.
                        listener.OnChangedItemSign(position, item);
                    }
                }
            });
        }catch (Exception ex){

        }


        return convertView;
    }
}
