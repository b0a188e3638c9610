/*
 * Lists one day's events as rows of time, status, location and remark, each with action icons
 * chosen per event. isEditable decides the edit, remove and assign icons, and assign also needs a
 * co-driver id on the event; canAddAnnotation decides the remark icon. Edit, remark and confirmed
 * remove are passed to the observer by row position. Assign first opens a dialog that checks a
 * remark, then passes the event, the co-driver from DriverBL and that remark. setDuties only swaps
 * the list, so the caller must call notifyDataSetChanged to redraw it.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import interfaces.IDelegateLogListOnclick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Events of one day of the driver (LogsFragment). Each row shows the time, status, location and
 * remark of the event, with the actions the event allows: edit, remark, remove and assign to the
 * co-driver. The actions go to the observer (IDelegateLogListOnclick).
 */
public class LogListAdapter extends BaseAdapter {

    private Context context;
    private List<Event> duties;
    private Driver driver;
    private IDelegateLogListOnclick observer;
    private LayoutInflater inflater;
    private SimpleDateFormat timeFormat;

    public LogListAdapter(Context context, List<Event> duties, Driver driver) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView never see null.
        this.duties = duties != null ? duties : new ArrayList<Event>();
        this.driver = driver;
        this.inflater = LayoutInflater.from(context);
        this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        if (driver != null) {
            // Without a driver the format keeps the device's default time zone.
            this.timeFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        }
    }

    @Override
    public int getCount() {
        return duties.size();
    }

    @Override
    public Object getItem(int position) {
        return duties.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDuties(List<Event> duties) {
        this.duties = duties != null ? duties : new ArrayList<Event>();
    }

    public void setObserver(IDelegateLogListOnclick observer) {
        this.observer = observer;
    }

    /**
     * Duty status and allowed conditions events can be changed by the driver, except the driving
     * and personal use recorded automatically (or assumed from unidentified driving).
     */
    private boolean isEditable(Event event) {
        // Any status other than ACTIVE hides edit, remove and assign together.
        if (event.getEventStatus() != Core.EventStatus.ACTIVE.ordinal()) {
            return false;
        }
        // Types, statuses and origins are compared with enum ordinals, so stored values must
        // follow the declaration order of the Core enums.
        if (event.getEventType() != Core.EventType.DUTY_STATUS.ordinal() && event.getEventType() != Core.EventType.ALLOWED_CONDITIONS.ordinal()) {
            return false;
        }
        String status = EventBL.GetNewDutyStatus(event);
        // For example, a D event that was automatically recorded stays locked unless the
        // configuration check on the return line passes, while a D event entered by hand remains
        // editable.
        boolean automaticDriving = ("D".equals(status) || "PU".equals(status))
                && (event.getEventOrigin() == Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal()
                || event.getEventOrigin() == Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
        return !automaticDriving || Utils.isAllFleetillaConfig();
    }

    // The remark lists exist for on duty, personal use and yard move
    private boolean canAddAnnotation(Event event) {
        if (event.getEventStatus() != Core.EventStatus.ACTIVE.ordinal()) {
            return false;
        }
        if (event.getEventType() == Core.EventType.DUTY_STATUS.ordinal()) {
            // For duty status events only on duty ("ON") gets the remark icon; for allowed
            // conditions, codes 1 and 2 (shown as PU and YM by getStatusText) qualify.
            return "ON".equals(event.getNewDriverStatus());
        }
        return event.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()
                && (event.getEventCode() == 1 || event.getEventCode() == 2);
    }

    private String getStatusText(Event event) {
        if (event.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()) {
            // Allowed-conditions codes 1 and 2 show as PU and YM; any other code, and every duty
            // status event, uses the status from EventBL, or empty text when that is null.
            if (event.getEventCode() == 1) {
                return "PU";
            } else if (event.getEventCode() == 2) {
                return "YM";
            }
        }
        String status = EventBL.GetNewDutyStatus(event);
        return status != null ? status : "";
    }

    private void showAssignDialog(final int position, final Event event) {
        // The assign icon appears only for events with a co-driver id above 0, and that icon is
        // the only way this dialog opens.
        final Driver coDriver = DriverBL.GetCoDriver(event);
        View remarks = inflater.inflate(R.layout.custom_remark, null, false);
        final EditText etTextAreaReason = remarks.findViewById(R.id.etReasonTextArea);
        if (MySingleton.getInstance().isNightModeEnabled()) {
            etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
        }
        etTextAreaReason.setText(event.getRemark());
        // Puts the cursor after the prefilled remark.
        etTextAreaReason.setSelection(etTextAreaReason.getText().length());

        String title;
        // Uses the name format when the co-driver has a first name, and a title without names
        // otherwise.
        if (coDriver.getFirstName() != null && coDriver.getFirstName().length() > 0) {
            title = String.format(context.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName());
        } else {
            title = context.getString(R.string.title_assing_log_2);
        }

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(context.getString(R.string.text_assign_log_content))
                .setCancelable(false)
                .setView(remarks)
                .setPositiveButton(context.getString(R.string.ok), null)
                .setNegativeButton(context.getString(R.string.cancel), null)
                .create();
        dialog.show();
        // The dialog stays open until the remark is valid
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = etTextAreaReason.getText().toString().trim();
                // The trimmed length must be 4 to 60; "ok" (2 characters) gets the error, while
                // "Load delay" (10 characters) closes the dialog and goes to the observer.
                if (remark.length() < 4 || remark.length() > 60) {
                    etTextAreaReason.setError(context.getString(R.string.remark_validation));
                } else {
                    dialog.dismiss();
                    if (observer != null) {
                        observer.eventOnAssignClick(position, event, coDriver, remark);
                    }
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; every text, visibility and listener is set again below,
        // so nothing from the previous row leaks through.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.item_log, parent, false);

        final Event event = duties.get(position);

        TextView tvTime = v.findViewById(R.id.tvLogTime);
        TextView tvStatus = v.findViewById(R.id.tvLogStatus);
        TextView tvLocation = v.findViewById(R.id.tvLogLocation);
        TextView tvRemark = v.findViewById(R.id.tvLogRemark);
        ImageView ivEdit = v.findViewById(R.id.ivLogEdit);
        ImageView ivAnnotation = v.findViewById(R.id.ivLogAnnotation);
        ImageView ivRemove = v.findViewById(R.id.ivLogRemove);
        ImageView ivAssign = v.findViewById(R.id.ivLogAssign);

        // Seconds are turned into milliseconds and shown as HH:mm:ss in the driver's zone.
        tvTime.setText(timeFormat.format(new Date(event.getTimestamp() * 1000L)));
        tvStatus.setText(getStatusText(event));
        String location = "";
        try {
            // getLocation may throw when no location is stored; the row then shows empty text.
            location = event.getLocation();
        } catch (Exception ex) {
            // no location stored for the event
        }
        tvLocation.setText(location);
        String remark = event.getRemark() != null ? event.getRemark() : "";
        tvRemark.setText(remark);
        tvRemark.setVisibility(remark.length() > 0 ? View.VISIBLE : View.GONE);

        boolean editable = isEditable(event);
        ivEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        ivRemove.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Assign needs both an editable event and a co-driver id above 0.
        ivAssign.setVisibility(editable && event.getHosCoDriverId() > 0 ? View.VISIBLE : View.GONE);
        ivAnnotation.setVisibility(canAddAnnotation(event) ? View.VISIBLE : View.GONE);

        // Each listener captures this row's position and is replaced on every bind, so a recycled
        // view reports the row it shows now.
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (observer != null) {
                    observer.eventOnClickEditLog(position);
                }
            }
        });

        ivAnnotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (observer != null) {
                    observer.eventOnClickAddAnnotation(position);
                }
            }
        });

        ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The observer hears about a removal only after the user confirms; cancel does
                // nothing.
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.delete_log))
                        .setMessage(context.getString(R.string.delete_log_content))
                        .setNegativeButton(context.getString(R.string.cancel), null)
                        .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (observer != null) {
                                    observer.eventOnRemoveClick(position);
                                }
                            }
                        })
                        .show();
            }
        });

        ivAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssignDialog(position, event);
            }
        });

        return v;
    }
}
