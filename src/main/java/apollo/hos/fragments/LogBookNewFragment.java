/*
 * Shows one day of a driver's duty-status log as a 24-hour grid and lets the driver draw a new log
 * by hand or edit existing points, then writes the result back through EventBL. refreshData fixes
 * the day window and clears the lists. The inner LogbookView's onDraw reloads events into
 * pointList and pointListFilter whenever loadData is false, draws the grid, lines and per-status
 * totals, and asks for the next frame. Touches on the chart and on marker ImageViews are routed by
 * five mode flags, which ResetActions clears together. Edits go through dialogs that validate and
 * then save, or put back cloned point values.
 */
package apollo.hos.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogbookViewPager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.controllers.EditPointLogbookController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IUpdateLocationSelected;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.GPSLocation;
import modelClasses.PointLogbook;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.CustomTimePicker;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.DataManager;
import utilsGraph.TimeFormatter;

/**
 * Implements the listener interfaces itself, so marker views, the time picker, the adjuster task
 * and the location search all call back into this instance. initUI adds LogbookView to rlChart
 * before any marker, and the removal helpers start at child index 1 so the chart view stays in
 * place. Every marker's content description holds the id of the point it belongs to.
 */
public class LogBookNewFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, IDelegateAdjusterTaskControl, IDelegateDatePicker,
        IDelegateLogEditOnClick, IUpdateLocationSelected {
    /**
     * Stroke for the chart lines. It is red and 5 wide while the finger draws, switched to black
     * for the filtered polyline in onDraw, and set back to red at the end of each frame.
     */
    Paint brushColorRed;
    /**
     * Last event passed to onTouch. UpdatePointInNewPosition and validatePointLogbook read its
     * action when they store a point's motion action, so it must be set before either runs.
     */
    MotionEvent motionEvent;
    View viewFragment;
    /**
     * View from the latest chart touch or marker click. The restore paths move this view back to
     * the position cloned on ACTION_DOWN.
     */
    View viewTouched;
    private FloatingActionButton mFabClear;
    private FloatingActionButton mFabDraw;
    private FloatingActionButton mFabMoveLog;
    private FloatingActionButton mFabSaveFinish;
    private FloatingActionButton mFabEditLog;
    private FloatingActionButton mFabCancel;
    /**
     * Closed after every floating-button action and on every chart touch, so the menu does not
     * stay open over the chart while drawing or dragging.
     */
    private FloatingActionMenu mBtnMenu;

    // Texts
    private TextView tvMiles;
    private TextView tvTotalOff;
    private TextView tvTotalSB;
    private TextView tvTotalD;
    private TextView tvTotalON;
    private TextView tvHours;
    private TextView tvDistanceUnit;

    // List with objects
    List<PointLogbook> pointList;
    /**
     * Points that are actually drawn, used for edit markers and for lookups by id. It includes
     * middle points that close a status at the x where the next one starts, so each change is a
     * horizontal run followed by a vertical step. pointList holds the raw samples or per-event
     * points it is built from.
     */
    List<PointLogbook> pointListFilter;

    /**
     * Events of the shown day. refreshDataCollection loads them, CreateFilterList rebuilds them
     * from drawn points, and GenerateFinalsEvents writes them back as a whole. Entries built in
     * this class carry the point id in additional data, which is how GetEventByIdPoint maps a
     * marker back to its event.
     */
    private List<Event> duties;

    /**
     * Sits at child index 0 of rlChart because it is added before any marker; RemoveView,
     * RemoveViewById and RemoveViewFromCanvas all begin at index 1 for that reason.
     */
    LogbookView logbookView;
    private RelativeLayout rlChart;
    LogbookTabActivity activity;

    /**
     * False asks the next onDraw to reload duties and points from storage through
     * refreshDataCollection. onDraw sets it true right after loading, so one request causes one
     * reload instead of one per frame.
     */
    private boolean loadData;

    // Totals
    private float totalOFF = 0;
    /**
     * With totalOFF above, hours per duty status for the shown day. They are reset to 0 and summed
     * again on every frame from the horizontal runs in pointListFilter.
     */
    private float totalSB = 0;
    private float totalD = 0;
    private float totalON = 0;

    /**
     * Epoch seconds of the shown day's local midnight in the driver's zone, set by setDateAndTime;
     * endTimestamp is the following midnight. Both coordinate–time conversions and every range
     * check use this window.
     */
    private long startTimestamp;
    private long endTimestamp;
    private Driver driver;
    private Driver coDriver;
    /**
     * Stays 0 when there is no co-driver. Points drawn by hand and padding points are created with
     * this id.
     */
    private int hosCoDriverId = 0;
    private double drivenDistance;
    /**
     * Chart width and height in pixels, with the height of one status row and the width of one
     * hour column. onDraw recalculates all four from the canvas on each frame, and both
     * coordinate–time conversions scale by the width.
     */
    float withCanvas = 0;
    float highCanvas = 0;
    float withRow = 0;
    float withColumn = 0;

    // Touch Variables
    private float downX = 0;
    /**
     * With downX, touch positions in chart pixels. While drawing, downX and downY hold the
     * previous sample. In move mode they hold the last MOVE position, and that position is where
     * the point lands on ACTION_UP.
     */
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    /**
     * True once the finger lifts in draw mode. onDraw then stops painting the raw red trace, while
     * the filtered line stays.
     */
    private boolean upAction;
    /**
     * Edit mode flags. ResetActions clears all five, and every handler that sets one calls
     * ResetActions first, so at most one is true at a time. The removal helpers do nothing unless
     * one of the four marker modes is set.
     */
    private boolean drawAction;
    private boolean moveAction;
    private boolean removeAction;
    private boolean remarkAction;
    private boolean assignAction;
    private LinearLayout llParentParentR3;

    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    // Pickers
    private RelativeLayout startTimeRelativeLayout, startDateRelativeLayout;
    /**
     * Rows of the edit dialog. initDialogUI binds them again each time it inflates a new dialog,
     * so they always refer to the newest one.
     */
    private LinearLayout endDateTimeLinearLayout;

    // Pickers calendars
    private Calendar startCalendar;
    /**
     * With startCalendar, the start and end of the edited period. startCalendar takes the picker
     * changes, and its value in seconds becomes the new timestamp on confirm.
     */
    private Calendar endCalendar;

    // My Position Events List
    private Event beforeOfStarDay;
    /**
     * With beforeOfStarDay, the latest stored event before startTimestamp and the first one after
     * endTimestamp. They act as the boundaries when the touched point has no stored neighbour two
     * places away, and refreshDataCollection fetches them again for the day shown.
     */
    private Event afterEndOfDay;

    //Lists to ON-Duty Statuses
    private List<String> statusList;


    // Time zone to Date handling
    TimeZone timeZone;

    // Elapsed Time
    private TextView tvElapsedTime;

    // Spinner
    private Spinner statusesSpinner;

    // EditText
    private EditText etLocation;
    private EditText etTextAreaReason;

    //ImageView
    private ImageView ivSearchLocation;

    //Buttons
    private Button btConfirmChanges;
    private Button btCancelChanges;

    /**
     * Set while points are built when EventBL.IsEventAutomatic reports that a loaded event, or the
     * event before the day, is automatic. While it is set, clear and draw show a warning instead
     * of acting.
     */
    private boolean existAutomaticDriving = false;
    /**
     * Set only by a finger lift in draw mode. Save shows the no-change warning while it is false.
     * Cancel, a confirmed save and each reload clear it.
     */
    private boolean existChange = false;

    //PointLogbookTouched and EventTouched
    private PointLogbook beforePointLogbook;
    /**
     * With beforePointLogbook, the neighbours of the touched point in pointListFilter. Each one is
     * null at its end of the list.
     */
    private PointLogbook nextPointLogbook;
    /**
     * True when the touched point carries a stored header id. The confirm button then goes to
     * editEvent; otherwise editPointLogbook edits only the in-memory point.
     */
    private boolean isEventEdit = false;
    /**
     * Point behind the last clicked or dragged marker, found from the marker's content
     * description.
     */
    private PointLogbook pointLogbookTouched;
    /**
     * Stored event behind the touched point, or null for a point that exists only in memory.
     */
    private Event eventTouched;
    /**
     * With nextTouched, the events that bound an edit, filled by FillEventTouched. They may be OFF
     * events built at the day edges rather than stored ones.
     */
    private Event beforeTouched;
    private Event nextTouched;

    private LinearLayout llDrivenMiles;
    private TextView tvDrivenMilesLabel;
    private TextView tvDrivenMiles;
    /**
     * With the next field, the points two places after and before the touched one. Only
     * onTouchForEdit assigns both, and ShowRemoveDialog also writes nextOfNext. Other paths
     * therefore see the values left by the last drag.
     */
    private PointLogbook nextOfNextPointLogbook;
    private PointLogbook beforeOfBeforePointLogbook;

    //VIEW EDIT ACTIONS
    private View viewEditActions;
    private ViewGroup space;
    /**
     * Index of the touched point in pointListFilter. Neighbours are read and written back at
     * indexTouched ± 1, so the list must not be reordered between the lookup and the write.
     */
    private int indexTouched = -1;
    /**
     * Clones of the touched point and its neighbours, taken on ACTION_DOWN in move mode.
     * RestoreOldValuesOfPoint puts them back when a drop or an edit is rejected.
     */
    private PointLogbook oldPointLogbook;
    private PointLogbook oldNextPointLogbook;
    private PointLogbook oldBeforePointLogbook;
    /**
     * Most recently created marker. Every marker is also added to rlChart, which holds the
     * references the removal helpers walk.
     */
    private ImageView ivEditPoint;
    /**
     * An open warning is dismissed before a new one is built, so at most one warning dialog shows
     * at a time.
     */
    private AlertDialog alertDialogTime;
    private View viewEditLog;
    /**
     * Edit dialog built by ShowEditView. onClick dismisses an open one before it handles another
     * marker.
     */
    private AlertDialog alertDialogEdit;

    public LogBookNewFragment() {
    }

    /**
     * Takes no arguments; the day shown comes from the activity when refreshData runs.
     */
    public static LogBookNewFragment newInstance() {
        LogBookNewFragment fragment = new LogBookNewFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_new_logbook, container, false);
    }

    /**
     * Order matters here. The driver must be read before setDateAndTime, which does nothing
     * without one and fixes the timestamps the two boundary lookups need. initCollection must run
     * before refreshData, which clears the lists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host is LogbookTabActivity; the view pager, the app bar and the selected
        // date all come from it.
        activity =  (LogbookTabActivity) getActivity();
        driver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if(coDriver != null)
            hosCoDriverId = coDriver.getHosDriverId();

        // Null means today's local midnight. refreshData later replaces the window with the date
        // selected in the activity.
        setDateAndTime(null);
        beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
        afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);
        viewFragment = view;
        initUI();
        initCollection();
        refreshData();

    }

    /**
     * Replaces the three lists with new empty ones rather than clearing them. Cancel and
     * onAdjustedTask pair this with loadData = false so the next frame reloads from storage.
     */
    private void initCollection() {
        duties = new ArrayList<>();
        pointList = new ArrayList<>();
        pointListFilter = new ArrayList<>();
    }


    /**
     * Binds the views, adds the chart view and wires the floating buttons. Any exception is only
     * logged, so a failure part way leaves the later listeners unset.
     */
    private void initUI() {

        try {
            tvMiles = viewFragment.findViewById(R.id.tvMiles);
            tvHours = viewFragment.findViewById(R.id.tvHours);
            tvDistanceUnit = viewFragment.findViewById(R.id.tvDistanceUnit);
            rlChart = viewFragment.findViewById(R.id.chart_layout);
            mFabClear =  viewFragment.findViewById(R.id.fab_clear);
            mFabDraw =  viewFragment.findViewById(R.id.fab_draw);
            mFabMoveLog = viewFragment.findViewById(R.id.moveLog);
            mFabSaveFinish =  viewFragment.findViewById(R.id.fab_save_and_finish);
            mBtnMenu =  viewFragment.findViewById(R.id.btn_menu);
            mFabEditLog =   viewFragment.findViewById(R.id.editLog);
            mFabCancel =    viewFragment.findViewById(R.id.fab_cancel);
            viewEditLog = viewFragment.findViewById(R.id.viewEditLog);
            viewEditLog.setVisibility(View.GONE);
            viewEditActions = viewFragment.findViewById(R.id.viewEditActions);
            viewEditActions.setVisibility(View.GONE);
            llParentParentR3 = viewFragment.findViewById(R.id.llParentParentR3);

            // Views to display event totals time
            tvTotalOff = viewFragment.findViewById(R.id.tvTotalOff);
            tvTotalSB = viewFragment.findViewById(R.id.tvTotalSB);
            tvTotalD = viewFragment.findViewById(R.id.tvTotalD);
            tvTotalON = viewFragment.findViewById(R.id.tvTotalON);

            // Added before any marker so it stays at child index 0.
            logbookView =  new LogbookView(activity);
            rlChart.addView(logbookView);

            // Touches on the chart area go to onTouch, which consumes them but ignores them unless
            // draw or move mode is active.
            rlChart.setOnTouchListener(this);
            brushColorRed = new Paint();
            brushColorRed.setColor(Color.RED);
            brushColorRed.setStrokeWidth(5);
            // Read before layout, so these values are only provisional; onDraw replaces all four
            // from the canvas on every frame.
            withCanvas = rlChart.getWidth();
            highCanvas = rlChart.getHeight();
            withRow = highCanvas / 4f;
            withColumn = withCanvas / 23f;
            upAction = false;
            loadData = false;
            ResetActions();

            mFabClear.setOnClickListener( new View.OnClickListener() {
                // Empties the chart without touching storage. Markers are removed first, while a
                // mode flag may still be set, then the lists and flags are cleared and paging is
                // enabled again. loadData stays true, so the chart stays empty until a reload is
                // requested. Refused when the day contains automatic driving.
                @Override
                public void onClick( View v ) {

                    if ( !existAutomaticDriving ) {
                        RemoveView();
                        CloseViewEditActions();
                        pointList.clear();
                        pointListFilter.clear();
                        ResetActions();
                        activity.getmViewPager().setPagingEnabled(true);
                        downX = 0;
                        downY = 0;
                        upX = 0;
                        upY = 0;
                    } else {
                        ShowWrongPositionDialog(getString(R.string.alert), getString(R.string.clear_driving_message));
                    }
                    mBtnMenu.close(true);
                }
            } );

            mFabSaveFinish.setOnClickListener( new View.OnClickListener() {
                // Saving needs a change drawn by hand; the confirm dialog does the actual write.
                @Override
                public void onClick( View view ) {
                    if ( existChange ) {
                        CloseViewEditActions();
                        ShowConfirmChangesDialog(view);
                    } else
                        ShowWrongPositionDialog(getString(R.string.alert), getString(R.string.text_not_change_message));
                    mBtnMenu.close(true);
                }
            } );

            mFabCancel.setOnClickListener( new View.OnClickListener() {
                // Discards edits. Fresh lists and loadData = false make the next onDraw reload the
                // day from storage, and clearing existChange makes save report that nothing
                // changed.
                @Override
                public void onClick( View view ) {
                    RemoveView();
                    CloseViewEditActions();
                    ResetActions();
                    activity.getmViewPager().setPagingEnabled(true);
                    loadData = false;
                    initCollection();
                    downX = 0;
                    downY = 0;
                    upX = 0;
                    upY = 0;
                    existChange = false;
                    mBtnMenu.close(true);
                }
            } );

            mFabMoveLog.setOnClickListener( new View.OnClickListener() {
                // Only closes the menu; move mode is entered from the edit actions panel.
                @Override
                public void onClick( View view ) {
                    mBtnMenu.close(true);

                }
            } );

            mFabEditLog.setOnClickListener( new View.OnClickListener() {
                // Paging is disabled so horizontal drags stay on the chart while the edit panel
                // and its markers are in use.
                @Override
                public void onClick( View view ) {
                    mBtnMenu.close(true);
                    activity.getmViewPager().setPagingEnabled(false);
                    RemoveView();
                    ShowViewEditActions();
                }
            } );

            mFabDraw.setOnClickListener( new View.OnClickListener() {
                // Draw mode starts from an empty chart. onTouch records samples into pointList,
                // and onDraw rebuilds pointListFilter and duties from them on every frame.
                @Override
                public void onClick( View v ) {

                    if ( !existAutomaticDriving ) {
                        RemoveView();
                        CloseViewEditActions();
                        pointList.clear();
                        pointListFilter.clear();
                        ResetActions();
                        drawAction = true;
                        // With paging off, a horizontal stroke draws a line instead of switching
                        // tabs.
                        activity.getmViewPager().setPagingEnabled(false);
                    } else {
                        ShowWrongPositionDialog(getString(R.string.alert), getString(R.string.draw_driving_message));
                    }
                    mBtnMenu.close(true);
                }
            } );

        }catch ( Exception ex ){
            FirebaseCrashlytics.getInstance().log("LogbookActivity.initUI: " + ex.getMessage());
        }

    }

    /**
     * Only draw and move modes let onTouch handle gestures. Marker clicks for assign, remove and
     * remark arrive through onClick instead.
     */
    private boolean isActiveActions(){
        return drawAction || moveAction;
    }

    /**
     * Shows the panel and wires its four options. Each option removes old markers, resets the
     * flags, sets its own flag, places one marker per eligible point that is not a middle point,
     * and closes the panel. The marker's content description is the point id that onClick and
     * onTouchForEdit use to find the point.
     */
    public void ShowViewEditActions() {

        viewEditActions.setVisibility(View.VISIBLE);
        activity.getmViewPager().setPagingEnabled(false);

        // Used when is the devices is in rotation  Landscape to portrait
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            // The condition above holds in portrait and landscape; any other configuration value
            // skips the animation.
            Animation animation = AnimationUtils.loadAnimation( activity.getApplicationContext(), R.anim.slide_up );
            viewEditActions.startAnimation( animation );
        }

        ImageView close = viewEditActions.findViewById(R.id.ivClose);
        LinearLayout assignLog = viewEditActions.findViewById(R.id.llAssignLogs);
        LinearLayout remove = viewEditActions.findViewById(R.id.llRemove);
        LinearLayout move = viewEditActions.findViewById(R.id.llMove);
        LinearLayout remark = viewEditActions.findViewById(R.id.llRemark);

        close.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                CloseViewEditActions();
            }
        } );

        // Uses the same status filter as remove and move, and also needs a co-driver id above zero
        // on the point.
        assignLog.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                RemoveView();
                ResetActions();
                assignAction = true;
                // Decides which driving points may be edited in the check below.
                boolean validAllFleettillaSync = Utils.isAllFleetillaConfig();
                for ( int i = 0; i < pointListFilter.size(); i++ ) {
                    PointLogbook currentPoint = pointListFilter.get( i );
                    boolean validDriving = "D".equals( currentPoint.getEventName() ) || "PU".equals( currentPoint.getEventName() );
                    boolean validOrigin = currentPoint.getEventOrigin() == 1 || currentPoint.getEventOrigin() == 4;
                    //Not apply for central point of duty
                    if ( !currentPoint.isMiddlePoint() ) {
                        // A point passes when it is not D or PU, or when its origin is neither 1
                        // nor 4 and the flag above is false. Example: an ON point always gets a
                        // marker. A D point of origin 2 gets one only when the flag is false. A D
                        // point of origin 1 never gets one.
                        if ( !validDriving || ( !validOrigin && !validAllFleettillaSync ) ) {
                            if ( currentPoint.getHosCoDriverId() > 0 ) {

                                Coordinates point = currentPoint.getCoordinates();
                                ivEditPoint = new ImageView( activity );
                                ivEditPoint.setBackgroundResource( R.drawable.circle_style );
                                ivEditPoint.setImageResource( R.drawable.baseline_people_alt_white_24 );
                                ivEditPoint.setOnClickListener( LogBookNewFragment.this );
                                // Placed 12 pixels up and left of the point; updatePositionView
                                // and RestoreOldValuesOfPoint use the same offset.
                                ivEditPoint.setX( point.x - 12 );
                                ivEditPoint.setY( point.y - 12 );
                                // The point id travels with the marker; clicks and drags look the
                                // point up from this text.
                                ivEditPoint.setContentDescription( currentPoint.getIdPoint() );

                                rlChart.addView( ivEditPoint );
                            }
                        }
                    }
                }
                CloseViewEditActions();
            }
        } );

        // Same eligibility as move; clicking one of these markers then opens ShowRemoveDialog.
        remove.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                RemoveView();
                ResetActions();
                removeAction = true;

                boolean validAllFleettillaSync = Utils.isAllFleetillaConfig();
                for ( int i = 0; i < pointListFilter.size(); i++ ) {
                    PointLogbook currentPoint = pointListFilter.get( i );
                    boolean validDriving = "D".equals( currentPoint.getEventName() ) || "PU".equals( currentPoint.getEventName() );
                    boolean validOrigin = currentPoint.getEventOrigin() == 1 || currentPoint.getEventOrigin() == 4;
                    //Not apply for central point of duty
                    if ( !currentPoint.isMiddlePoint() ) {
                        if ( !validDriving || ( !validOrigin && !validAllFleettillaSync ) ) {
                            Coordinates point = currentPoint.getCoordinates();
                            ivEditPoint = new ImageView( activity );
                            ivEditPoint.setBackgroundResource( R.drawable.circle_style );
                            ivEditPoint.setImageResource( R.drawable.baseline_delete_white_24 );
                            ivEditPoint.setOnClickListener( LogBookNewFragment.this );
                            ivEditPoint.setX( point.x - 12 );
                            ivEditPoint.setY( point.y - 12 );
                            ivEditPoint.setContentDescription( currentPoint.getIdPoint() );
                            rlChart.addView( ivEditPoint );
                        }
                    }
                }
                CloseViewEditActions();
            }
        } );

        // These markers get a touch listener instead of a click listener, so dragging them goes
        // through onTouch into onTouchForEdit.
        move.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                RemoveView();
                ResetActions();
                moveAction = true;

                boolean validAllFleettillaSync = Utils.isAllFleetillaConfig();
                for ( int i = 0; i < pointListFilter.size(); i++ ) {
                    PointLogbook currentPoint = pointListFilter.get( i );
                    boolean validDriving = "D".equals( currentPoint.getEventName() ) || "PU".equals( currentPoint.getEventName() );
                    boolean validOrigin = currentPoint.getEventOrigin() == 1 || currentPoint.getEventOrigin() == 4;
                    //Not apply for central point of duty
                    if ( !currentPoint.isMiddlePoint() ) {
                        if ( !validDriving || ( !validOrigin && !validAllFleettillaSync ) ) {
                            Coordinates point = currentPoint.getCoordinates();
                            ivEditPoint = new ImageView( activity );
                            ivEditPoint.setBackgroundResource( R.drawable.circle_style );
                            ivEditPoint.setImageResource( R.drawable.baseline_touch_app_white_24 );
                            ivEditPoint.setOnTouchListener( LogBookNewFragment.this );
                            ivEditPoint.setX( point.x - 12 );
                            ivEditPoint.setY( point.y - 12 );
                            ivEditPoint.setContentDescription( currentPoint.getIdPoint() );
                            rlChart.addView( ivEditPoint );
                        }
                    }
                }
                CloseViewEditActions();
            }
        } );

        // Every point that is not a middle point gets a marker, whatever its status or origin;
        // clicking one opens the edit dialog.
        remark.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                RemoveView();
                ResetActions();
                remarkAction = true;

                for ( int i = 0; i < pointListFilter.size(); i++ ) {
                    PointLogbook currentPoint = pointListFilter.get( i );
                    //Not apply for central point of duty
                    if ( !currentPoint.isMiddlePoint() ) {
                        Coordinates point = currentPoint.getCoordinates();
                        ivEditPoint = new ImageView( activity );
                        ivEditPoint.setBackgroundResource( R.drawable.circle_style );
                        ivEditPoint.setImageResource( R.drawable.baseline_create_white_24 );
                        ivEditPoint.setOnClickListener( LogBookNewFragment.this );
                        ivEditPoint.setX( point.x - 12 );
                        ivEditPoint.setY( point.y - 12 );
                        ivEditPoint.setContentDescription( currentPoint.getIdPoint() );
                        rlChart.addView( ivEditPoint );
                    }
                }
                CloseViewEditActions();
            }
        } );
    }

    /**
     * Hides the panel only when it is visible, so repeated calls do not replay the slide-down
     * animation.
     */
    public void CloseViewEditActions() {
        if ( viewEditActions.getVisibility() == View.VISIBLE ) {
            if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
                Animation animation = AnimationUtils.loadAnimation( activity.getApplicationContext(), R.anim.slide_bottom );
                viewEditActions.startAnimation( animation );
            }
            viewEditActions.setVisibility( View.GONE );
        }
    }

    /**
     * Plain warning with an OK button; a warning already showing is dismissed first.
     */
    private void ShowWrongPositionDialog(String title, String message) {
        try {
            if ( alertDialogTime != null && alertDialogTime.isShowing() ) {
                alertDialogTime.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle( title );
            builder.setMessage( message );
            builder.setCancelable( false );
            builder.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.cancel();
                }
            } );
            alertDialogTime = builder.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowWrongPositionDialog: " + ex.getMessage());
        }

    }

    /**
     * Same warning, but OK also puts back the dragged point and its neighbours from the clones
     * taken on ACTION_DOWN.
     */
    private void ShowWrongPositionDialog(final View viewTouched, String title, String message) {
        try {

            if ( alertDialogTime != null && alertDialogTime.isShowing() ) {
                alertDialogTime.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle( title );
            builder.setMessage( message );
            builder.setCancelable( false );
            builder.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    RestoreOldValuesOfPoint(viewTouched);
                    dialog.cancel();
                }
            } );

            alertDialogTime = builder.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowWrongPositionDialog: " + ex.getMessage());
        }
    }

    /**
     * On OK the drawn duties replace the day's stored events, the markers and flags are reset, and
     * loadData = false makes the chart reload what was saved. Cancel keeps the drawing and
     * existChange as they are.
     */
    private void ShowConfirmChangesDialog(final View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle( getString( R.string.confirm_changes ) );
            builder.setMessage( getString( R.string.text_save_change_in_logs ) );
            builder.setCancelable( false );
            builder.setPositiveButton( getString( R.string.ok ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    // Runs before RemoveView and ResetActions, and writes duties as
                    // CreateFilterList last built them.
                    GenerateFinalsEvents();
                    RemoveView();
                    ResetActions();
                    downX = 0;
                    downY = 0;
                    upX = 0;
                    upY = 0;
                    existChange = false;
                    loadData = false;
                    activity.getmViewPager().setPagingEnabled(true);
                    dialog.cancel();

                }
            } );
            builder.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialogInterface, int which ) {
                    dialogInterface.cancel();
                }
            } );

            builder.show();

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowConfirmChangesDialog: " + ex.getMessage());
        }
    }

    /**
     * Deletes the touched point. A point backed by a stored event is removed through EventBL, and
     * the adjuster task runs again. A point known only in memory is found in duties by its id. It
     * is then removed from pointListFilter and duties together with its closing point, and its
     * neighbours are joined.
     */
    private void ShowRemoveDialog() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle( getString( R.string.delete_log ) );
            builder.setMessage( getString( R.string.delete_log_content ) );
            builder.setCancelable( false );
            builder.setPositiveButton( getString( R.string.delete ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {

                    // For a stored event, EventBL decides whether it may be removed; a false
                    // result shows the automatic-driving message instead.
                    if ( eventTouched != null ) {

                        try {
                            boolean isDeleteEvent = EventBL.RemoveEvent( eventTouched );

                            if ( isDeleteEvent ) {
                                // Recalculates over the driver's cycle window. When it finishes,
                                // onAdjustedTask reloads the chart because eventTouched is set.
                                AdjusterTaskController mAdjusterTaskController = new AdjusterTaskController();
                                mAdjusterTaskController.setListener(LogBookNewFragment.this);
                                mAdjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
                            } else {
                                Toast.makeText( activity, getString( R.string.text_validate_driving_automatic ), Toast.LENGTH_SHORT ).show();
                            }
                        } catch ( IndexOutOfBoundsException ex ) {
                        }
                    } else {
                        // For an in-memory point, its event is matched through the point id that
                        // CreateEventFromPointLogbook stored in additional data.
                        if ( pointLogbookTouched != null ) {
                            eventTouched = GetEventByIdPoint( pointLogbookTouched.getIdPoint() );
                            if ( eventTouched != null ) {
                                // Status the gap takes once the event is gone: the previous
                                // event's status, or OFF when the touched event is the first in
                                // duties.
                                String duty_status = "OFF";
                                int indexEvent = duties.indexOf( eventTouched );
                                Event beforeEvent = null;
                                Event nextEvent = null;
                                if ( indexEvent - 1 >= 0 ) {
                                    beforeEvent = duties.get(  indexEvent - 1 );
                                }
                                if ( indexEvent + 1 < duties.size() ) {
                                    nextEvent = duties.get(  indexEvent + 1 );
                                }
                                if ( beforeEvent != null ) {
                                    duty_status = EventBL.GetNewDutyStatus( beforeEvent );
                                }

                                if ( nextEvent != null ) {
                                    String dutyStatusNext = EventBL.GetNewDutyStatus( nextEvent );
                                    // Example: ON, then D (touched), then ON. Removing D makes the
                                    // two ON runs meet, so the second ON event is dropped together
                                    // with its point and the point before the touched one, leaving
                                    // one ON run.
                                    if ( dutyStatusNext.equals( duty_status ) ) {
                                        RemoveViewById( nextEvent.getAdditionalData() );
                                        duties.remove( nextEvent );
                                        nextOfNextPointLogbook = GetLogbookPointById( nextEvent.getAdditionalData() );
                                        if ( nextOfNextPointLogbook != null ) {
                                            RemoveViewById( nextOfNextPointLogbook.getIdPoint() );
                                            pointListFilter.remove( nextOfNextPointLogbook );
                                            duties.remove( nextEvent );
                                            RemoveViewById( beforePointLogbook.getIdPoint() );
                                            pointListFilter.remove( beforePointLogbook );
                                        }

                                    } else {
                                        // Otherwise the previous run is stretched to where the
                                        // next status begins. Example: a before point at x 200 and
                                        // a next point at x 320 move the before point to x 320,
                                        // with the time for 320.
                                        if ( beforePointLogbook != null && nextPointLogbook != null ) {
                                            int indexBefore = pointListFilter.indexOf( beforePointLogbook );
                                            Coordinates coordinates = new Coordinates();
                                            coordinates.set( nextPointLogbook.getCoordinates().x, beforePointLogbook.getCoordinates().y );
                                            beforePointLogbook.setCoordinates( coordinates );

                                            // Apply Filter
                                            long newTimestamp = GetTimestampFromX( coordinates.x, startTimestamp, endTimestamp, driver.getTimeZone() );
                                            beforePointLogbook.setTimestamp( newTimestamp );
                                            pointListFilter.set( indexBefore, beforePointLogbook );
                                        }
                                    }
                                }
                                // Then the touched point's closing point, the touched point and
                                // its event are taken out of the chart list and duties.
                                if ( nextPointLogbook != null ) {
                                    RemoveViewById( nextPointLogbook.getIdPoint() );
                                    pointListFilter.remove( nextPointLogbook );
                                }
                                RemoveViewById( pointLogbookTouched.getIdPoint() );
                                pointListFilter.remove( pointLogbookTouched );
                                duties.remove( eventTouched );
                            } else {
                                Toast.makeText( activity, getString( R.string.text_validate_driving_automatic ), Toast.LENGTH_SHORT ).show();
                            }
                        }
                    }
                }
            } );
            builder.setNegativeButton( getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialogInterface, int which ) {
                    dialogInterface.cancel();
                }
            } );

            builder.show();
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowRemoveDialog: " + ex.getMessage());
        }
    }

    /**
     * Asks for a remark and hands the touched stored event to the co-driver; it returns at once
     * for points without a stored event. The positive button's listener is set after show, which
     * keeps the dialog open when the remark is rejected.
     */
    private void ShowAssignLogs() {
        try {
            if ( eventTouched == null ) {
                return;
            }
            final Context context = activity;
            Driver coDriver = DriverBL.GetCoDriver( eventTouched );
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View remarks = inflater.inflate( R.layout.custom_remark, null, false );

            final EditText etTextAreaReason = remarks.findViewById( R.id.etReasonTextArea );
            if ( MySingleton.getInstance().isNightModeEnabled() ) {
                etTextAreaReason.setBackgroundColor( Color.TRANSPARENT );
            }
            etTextAreaReason.setText( eventTouched.getRemark() );
            etTextAreaReason.setSelection( etTextAreaReason.getText().length() );

            // Title uses the co-driver's last and first name when a first name exists; otherwise a
            // generic title.
            String title_assign_log = "";
            if ( coDriver.getFirstName() != null && coDriver.getFirstName().length() > 0 ) {
                title_assign_log = String.format( context.getString( R.string.title_assing_log ), coDriver.getLastName(), coDriver.getFirstName() );
            } else {
                title_assign_log = String.format( context.getString( R.string.title_assing_log_2 ) );
            }

            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle( title_assign_log );
            builder.setMessage( context.getString( R.string.text_assign_log_content ) );
            builder.setCancelable( false );
            builder.setView( remarks );

            final Driver finalCoDriver = coDriver;
            // Null here on purpose; the real listener is attached to the button after show so that
            // invalid input does not dismiss the dialog.
            builder.setPositiveButton( context.getString( R.string.ok ), null );
            builder.setNegativeButton( context.getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialogInterface, int i ) {
                    dialogInterface.cancel();
                }
            } );

            final androidx.appcompat.app.AlertDialog assignDialog = builder.show();
            assignDialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    String remark = etTextAreaReason.getText().toString().trim();

                    // The remark must be 4 to 60 characters after trimming; outside that range the
                    // field shows an error and the dialog stays open.
                    if ( remark.length() < 4 || remark.length() > 60 ) {
                        etTextAreaReason.setError( context.getString( R.string.remark_validation ) );
                    } else {
                        // Passes indexTouched, the touched point's position in pointListFilter,
                        // along with the event and both drivers.
                        EventBL.AssignEventToCoDriver( indexTouched, eventTouched, driver, finalCoDriver, remark );
                        assignDialog.dismiss();
                    }
                }
            } );
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowAssignLogs: " + ex.getMessage());
        }

    }

    /**
     * Clears every mode flag. The removal helpers check these flags, so callers remove markers
     * before calling this, never after.
     */
    private void ResetActions() {
        drawAction = false;
        moveAction = false;
        remarkAction = false;
        removeAction = false;
        assignAction = false;
    }

    /**
     * Removes each marker whose content description equals the id. Matches are collected first and
     * removed afterwards, because removing while walking the children would shift their indexes.
     * Does nothing unless a marker mode is active.
     */
    private void RemoveViewById(String idPoint) {

        try {
            if ( rlChart.getChildCount() > 1 && ( moveAction || remarkAction || assignAction || removeAction ) ) {

                ArrayList<View> list1 = new ArrayList<View>();
                for ( int i = 1; i < rlChart.getChildCount(); i++ ) {
                    View view = rlChart.getChildAt( i );
                    if ( view.getContentDescription().equals( idPoint ) ) {
                        list1.add( rlChart.getChildAt( i ) );
                    }
                }

                for ( int i = 0; i < list1.size(); i++ ) {
                    rlChart.removeView( list1.get( i ) );
                }
            }
        } //try
        catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.RemoveView: " + ex.getMessage());
        }
    }

    /**
     * Removes every child except the chart view at index 0, and only while a marker mode is
     * active. For that reason each caller runs it before ResetActions.
     */
    private void RemoveView() {

        try {
            if ( rlChart.getChildCount() > 1 && ( moveAction || remarkAction || assignAction || removeAction ) ) {

                ArrayList<View> list1 = new ArrayList<View>();
                for ( int i = 1; i < rlChart.getChildCount(); i++ ) {
                    list1.add( rlChart.getChildAt( i ) );
                }

                for ( int i = 0; i < list1.size(); i++ ) {
                    rlChart.removeView( list1.get( i ) );
                }
            }
        } //try
        catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.RemoveView: " + ex.getMessage());
        }
    }

    /**
     * Hides, rather than removes, children with a non-empty content description, under the same
     * mode condition. The next RemoveView that runs with a mode set takes them out for good.
     */
    private void RemoveViewFromCanvas() {

        try {
            if ( rlChart.getChildCount() > 1 && ( moveAction || remarkAction || assignAction || removeAction ) ) {

                ArrayList<View> list1 = new ArrayList<View>();
                for ( int i = 1; i < rlChart.getChildCount(); i++ ) {
                    View view = rlChart.getChildAt( i );
                    if ( view.getContentDescription() != null && view.getContentDescription().length() > 0 ) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } //try
        catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.RemoveView: " + ex.getMessage());
        }
    }

    /**
     * Handles marker clicks for assign, remove and remark. The marker's text gives the point, its
     * neighbours and events are filled, and the dialog of the active mode opens. An id that
     * matches no point clears all markers and modes.
     */
    @Override
    public void onClick( View view ) {

        try {
            if ( view == null || view.getContentDescription() == null ) {
                return;
            }
            // The lookup starts at index 1, so the day's first point never matches here and its
            // marker takes the else branch.
            pointLogbookTouched = getPointLogbookById( view.getContentDescription().toString() );
            if ( pointLogbookTouched != null ) {
                if ( alertDialogEdit != null && alertDialogEdit.isShowing() ) {
                    alertDialogEdit.dismiss();
                }
                indexTouched = pointListFilter.indexOf( pointLogbookTouched );
                if ( indexTouched >= 0 ) {
                    beforePointLogbook = null;
                    if ( indexTouched > 0 ) {
                        beforePointLogbook = pointListFilter.get( indexTouched - 1 );
                    }

                    nextPointLogbook = null;
                    if ( indexTouched < pointListFilter.size() - 1 ) {
                        nextPointLogbook = pointListFilter.get( indexTouched + 1 );
                    }
                    // Needs the before and next points set just above. The points two places away
                    // keep whatever onTouchForEdit last stored.
                    FillEventTouched();
                    viewTouched = view;
                    if ( assignAction ) {
                        ShowAssignLogs();
                    } else if ( removeAction ) {
                        ShowRemoveDialog();
                    } else if ( remarkAction ) {
                        ShowEditView();
                    }
                }
            } else {
                RemoveView();
                ResetActions();
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.onClick: " + ex.getMessage());
        }
    }

    /**
     * Resolves eventTouched, beforeTouched and nextTouched. Each boundary comes from the point two
     * places away when that point has a stored event, else from the stored event just outside the
     * day. If there is none, the two-away point is copied into a new Event when it lies inside the
     * day. Failing that, an OFF event with type 1 and code 1 is used at the day edge.
     */
    private void FillEventTouched() {

        try {
            //Get current point is received edit point
            eventTouched = null;
            // eventTouched was just cleared, so a point with header id -1 ends with no stored
            // event. isEventEdit is only set true here; initDialogUI sets it false when no event
            // was found.
            if ( pointLogbookTouched.getHosHeaderId() != -1 ) {
                isEventEdit = true;
                eventTouched = EventBL.GetEventByHeaderId( pointLogbookTouched.getHosHeaderId() );
            }

            //Get event before
            if ( beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getHosHeaderId() != -1 ) {
                beforeTouched = EventBL.GetEventByHeaderId( beforeOfBeforePointLogbook.getHosHeaderId() );
            } else if ( beforeOfStarDay == null ) {
                // Example: with no event before the day, a two-away point inside the day becomes
                // the boundary, carrying its time, status name, type and code.
                if ( beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= startTimestamp ) {
                    beforeTouched = new Event();
                    beforeTouched.setTimestamp( beforeOfBeforePointLogbook.getTimestamp() );
                    beforeTouched.setNewDriverStatus( beforeOfBeforePointLogbook.getEventName() );
                    beforeTouched.setEventType( beforeOfBeforePointLogbook.getEventType() );
                    beforeTouched.setEventCode( beforeOfBeforePointLogbook.getEventCode() );
                } else {
                    beforeTouched = new Event();
                    beforeTouched.setTimestamp( startTimestamp );
                    beforeTouched.setNewDriverStatus( "OFF" );
                    beforeTouched.setEventType( 1 );
                    beforeTouched.setEventCode( 1 );
                }
            } else {
                beforeTouched = beforeOfStarDay;
            }

            // Mirror of the before-side rules: the point two places after, then the event after
            // the day, then a built event, then OFF at endTimestamp.
            if ( nextOfNextPointLogbook != null && nextOfNextPointLogbook.getHosHeaderId() != -1 ) {
                nextTouched = EventBL.GetEventByHeaderId( nextOfNextPointLogbook.getHosHeaderId() );
            } else if ( afterEndOfDay == null ) {
                if ( nextOfNextPointLogbook != null && nextOfNextPointLogbook.getTimestamp() <= endTimestamp ) {
                    nextTouched = new Event();
                    nextTouched.setTimestamp( nextOfNextPointLogbook.getTimestamp() );
                    nextTouched.setNewDriverStatus( nextOfNextPointLogbook.getEventName() );
                    nextTouched.setEventType( nextOfNextPointLogbook.getEventType() );
                    nextTouched.setEventCode( nextOfNextPointLogbook.getEventCode() );
                } else {
                    nextTouched = new Event();
                    nextTouched.setTimestamp( endTimestamp );
                    nextTouched.setNewDriverStatus( "OFF" );
                    nextTouched.setEventType( 1 );
                    nextTouched.setEventCode( 1 );
                }
            } else {
                nextTouched = afterEndOfDay;
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.FillEventTouched: " + ex.getMessage());
        }
    }

    /**
     * Builds the edit dialog on the UI thread. initDialogUI binds the new dialog's views into the
     * fields, so those fields always refer to the latest dialog.
     */
    private void ShowEditView() {
        try {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View view = inflater.inflate( R.layout.custom_edit_log, null, false );
                    initDialogUI( view );
                    alertDialogEdit = new AlertDialog.Builder(activity)
                            .setView( view )
                            .setTitle( getString( R.string.edit_log_title ) )
                            .setCancelable( false )
                            .create();

                    alertDialogEdit.getWindow().setWindowAnimations( R.style.DialogAnimationUp );
                    alertDialogEdit.show();
                    // Keeps the soft keyboard hidden when the dialog opens.
                    alertDialogEdit.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

                }
            } );

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.ShowEditView: " + ex.getMessage());
        }
    }

    /**
     * Fills the dialog from the touched point. The start comes from the point and the end from
     * nextTouched or the event after the day. Driven distance is shown for a driving event, and
     * location and remark come from the stored event or the current GPS fix. Confirm validates and
     * routes to editEvent or editPointLogbook; cancel puts a dragged point back.
     */
    private void initDialogUI(View viewDialog) {

        try {
            btConfirmChanges = viewDialog.findViewById( R.id.btConfirmChanges );
            btCancelChanges = viewDialog.findViewById( R.id.btCancelChanges );
            etTextAreaReason = viewDialog.findViewById( R.id.etReasonTextArea );
            llDrivenMiles = viewDialog.findViewById( R.id.llDrivenMiles );
            tvDrivenMilesLabel = viewDialog.findViewById( R.id.tvDrivenMiles );
            tvDrivenMiles = viewDialog.findViewById( R.id.tvDrivenMiles2 );
            etLocation = viewDialog.findViewById( R.id.etLocation );
            ivSearchLocation = viewDialog.findViewById( R.id.ivSearchLocation );
            tvElapsedTime = viewDialog.findViewById( R.id.tvTimeElapsed );
            statusesSpinner = viewDialog.findViewById( R.id.spStatus );

            startDateRelativeLayout = viewDialog.findViewById( R.id.rl_start_date );
            startTimeRelativeLayout = viewDialog.findViewById( R.id.rl_start_time );
            endDateTimeLinearLayout = viewDialog.findViewById( R.id.llEndDateTime );

            tvStartDate = viewDialog.findViewById( R.id.tvPickStartDate );
            tvStartTime = viewDialog.findViewById( R.id.tvPickStartTime );
            tvEndDate = viewDialog.findViewById( R.id.tvPickEndDate );
            tvEndTime = viewDialog.findViewById( R.id.tvPickEndTime );

            // Called again because the boundaries decide the end time shown below.
            FillEventTouched();
            long startDate = pointLogbookTouched.getTimestamp();
            long endDate = 0;
            // A point without a stored event is edited only in memory.
            if ( eventTouched == null ) {
                isEventEdit = false;
            }

            if ( this.nextTouched != null ) {
                endDate = nextTouched.getTimestamp();
            } else if ( afterEndOfDay != null ) {
                endDate = afterEndOfDay.getTimestamp();
            }

            startCalendar = Calendar.getInstance();
            startCalendar.setTimeZone( timeZone );
            // Timestamps here are epoch seconds; Calendar works in milliseconds.
            startCalendar.setTimeInMillis( pointLogbookTouched.getTimestamp() * 1000 );
            tvStartDate.setText( dateFormatter.format( startCalendar.getTime() ) );
            tvStartTime.setText( timeFormatter.format( startCalendar.getTime() ) );

            endCalendar = Calendar.getInstance();
            // With no following event and no following point, the end shows the current time, and
            // the driven distance row is hidden.
            if ( this.nextTouched == null && nextPointLogbook == null ) {

                llDrivenMiles.setVisibility( View.GONE );
                tvEndDate.setText( dateFormatter.format( endCalendar.getTime() ) );
                tvEndTime.setText( timeFormatter.format( endCalendar.getTime() ) );
                tvElapsedTime.setText( Utils.FormatDateToString( startDate, endCalendar.getTimeInMillis() / 1000, "h", "m" ) );
            } else {
                endCalendar.setTimeInMillis( endDate * 1000 );
                tvEndDate.setText( dateFormatter.format( endCalendar.getTime() ) );
                tvEndTime.setText( timeFormatter.format( endCalendar.getTime() ) );
                if ( this.nextTouched != null ) {
                    String dutyStatus = EventBL.GetNewDutyStatus( eventTouched );
                    // Distance is shown only when the touched event is driving and the next event
                    // carries miles above zero. Unit code 2 converts it to kilometres, and the
                    // value is rounded to a whole number.
                    if ( "D".equals( dutyStatus ) && nextTouched.getDrivenMiles() > 0 ) {
                        double drivenDistance = nextTouched.getDrivenMiles();
                        String distanceUnit = getString( R.string.miles );
                        if ( driver != null && driver.getDistanceUnitCode() == 2 ) {
                            distanceUnit = getString( R.string.kilometers );
                            drivenDistance = Utils.ConvertMilesToKm( drivenDistance );
                        }

                        tvDrivenMiles.setText( String.valueOf( Math.round( drivenDistance ) ) );
                        tvDrivenMilesLabel.setText( getString( R.string.driven_distance, distanceUnit ) );
                    } else {
                        llDrivenMiles.setVisibility( View.GONE );
                    }
                } else {
                    llDrivenMiles.setVisibility( View.GONE );
                }

                tvElapsedTime.setText( Utils.FormatDateToString( startDate, endDate, "h", "m" ) );

            }

            // Set Location
            if ( eventTouched != null ) {
                // A stored event supplies both the location and the remark.
                etLocation.setText( eventTouched.getLocation() );
                etTextAreaReason.setText( eventTouched.getRemark() );
            } else {
                // Points without a stored event default to the description of the current GPS
                // location.
                GPSLocation m = Utils.GetGPSLocation();
                etLocation.setText( m.getGeoLocationDescription() );
            }

            // The location search icon is shown only when Utils.isCanada accepts the driver's rule
            // set; its listener checks the same condition again.
            if ( driver != null && Utils.isCanada( driver.getRuleSet() ) ) {
                ivSearchLocation.setVisibility( View.VISIBLE );
            } else {
                ivSearchLocation.setVisibility( View.GONE );
            }

            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    if ( Utils.isCanada( driver.getRuleSet() ) ) {
                        etLocation.clearFocus();
                        String description = getString( R.string.text_hin_search_location );
                        Utils.ShowLocationAlert( description, "", 0, 0, driver, LogBookNewFragment.this, activity );
                    }
                }
            } );

            tvElapsedTime.requestFocus();

            // Add confirm button action
            btConfirmChanges.setOnClickListener( new View.OnClickListener() {
                // All checks run before deciding, so every invalid field is marked at once.
                // Location and remark must be 4 to 60 characters after trimming. The start must be
                // after the point two places back and before the end.
                @Override
                public void onClick( View view ) {
                    final String location = etLocation.getText().toString().trim();
                    final String status = String.valueOf( statusesSpinner.getSelectedItem() );
                    final String remark = etTextAreaReason.getText().toString().trim();
                    // Seconds, the unit used by the timestamps on points and events.
                    final long timestampStart = startCalendar.getTimeInMillis() / 1000;
                    final long timestampEnd = endCalendar.getTimeInMillis() / 1000;

                    boolean exitError = false;
                    if ( location.trim().length() < 4 || location.trim().length() > 60 ) {
                        exitError = true;
                        etLocation.setError( getString( R.string.field_between, 5, 60 ) );
                    }

                    if ( remark.trim().length() < 4 || remark.trim().length() > 60 ) {
                        exitError = true;
                        etTextAreaReason.setError( getString( R.string.remark_validation ) );
                    }

                    // Example: if the point two places back is at S+3600, a chosen start of S+3600
                    // is rejected, because the comparison includes equality.
                    if ( beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= timestampStart ) {
                        Toast.makeText( activity, getString( R.string.date_time_wrong ), Toast.LENGTH_SHORT ).show();
                        exitError = true;
                    }

                    if ( timestampEnd <= timestampStart ) {
                        exitError = true;
                        Toast.makeText( activity, getString( R.string.date_time_wrong ), Toast.LENGTH_SHORT ).show();
                    }

                    if ( !exitError ) {

                        // Points backed by a stored event go through EventBL; other points only
                        // move in pointListFilter.
                        if ( !isEventEdit ) {
                            editPointLogbook( location, status, timestampStart, remark );
                        } else {
                            editEvent( location, status, timestampStart, remark );
                        }
                        if ( alertDialogEdit.isShowing() ) {
                            alertDialogEdit.dismiss();
                        }
                    }
                }
            } );

            // Add cancel button action
            btCancelChanges.setOnClickListener( new View.OnClickListener() {
                // Undoes a drag only; RestoreOldValuesOfPoint does nothing outside move mode.
                @Override
                public void onClick( View view ) {
                    RestoreOldValuesOfPoint(viewTouched);
                    if ( alertDialogEdit.isShowing() ) {
                        alertDialogEdit.dismiss();
                    }

                }
            } );

            // Fill status list
            fillStatusSpinner();
            setStartDateEvent();
            setStartTimeEvent();
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.initDialogUI: " + ex.getMessage());
        }
    }

    /**
     * Offers seven statuses, plus ON-WT under some rule sets. The first selection is found by
     * indexOf on the status names, so a name missing from the list gives -1.
     */
    private void fillStatusSpinner() {

        statusList = new ArrayList<>();
        statusList.add( "ON" );
        statusList.add( "OFF" );
        statusList.add( "SB" );
        statusList.add( "PS" );
        statusList.add( "YM" );
        statusList.add( "PU" );
        statusList.add( "D" );

        // ON-WT is added only when Utils reports an asphalt or oilfield rule set, including the
        // Canadian oilfield one.
        if ( Utils.isAsphalt( driver.getRuleSet() ) || Utils.isOilfield( driver.getRuleSet() ) || Utils.isOilfieldCanada( driver.getRuleSet() ) ) {
            statusList.add( "ON-WT" );
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>( activity, android.R.layout.simple_spinner_item, statusList );
        dataAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        statusesSpinner.setAdapter( dataAdapter );

        // In move mode the dragged point's own status name is preferred, even when a stored event
        // exists.
        if ( eventTouched != null && !moveAction ) {
            statusesSpinner.setSelection( statusList.indexOf( EventBL.GetNewDutyStatus( eventTouched ) ) );
        } else if ( pointLogbookTouched == null ) {
            statusesSpinner.setSelection( 0 );
        } else {
            statusesSpinner.setSelection( statusList.indexOf( pointLogbookTouched.getEventName() ) );
        }

        statusesSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                String selectedStatus = String.valueOf( statusesSpinner.getSelectedItem() );
                String wtConstant = getString( R.string.waiting_time );
                String remark = etTextAreaReason.getText().toString();

                // Choosing ON-WT puts the waiting-time text in front of the remark once. Example:
                // a remark "Loading" becomes that text, a comma, then "Loading". An empty remark
                // becomes the text alone, and a remark that already contains it stays unchanged.
                if ( selectedStatus.equals( "ON-WT" ) ) {
                    if ( !remark.contains( wtConstant ) ) {
                        if ( remark.length() > 0 ) {
                            remark = wtConstant + "," + remark;
                        } else {
                            remark = wtConstant;
                        }
                    }
                }
                etTextAreaReason.setText( remark );
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {
            }
        } );
    }

    private void setStartDateEvent() {
        if ( startDateRelativeLayout != null ) {
            startDateRelativeLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                }
            } );
        }
    }

    /**
     * Opens the time picker on a copy of the start time in the driver's zone; the choice comes
     * back through eventTimePicked.
     */
    private void setStartTimeEvent() {

        if ( startTimeRelativeLayout != null ) {
            startTimeRelativeLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    CustomTimePicker dialogFragment;
                    dialogFragment = new CustomTimePicker();
                    Calendar calendar = Calendar.getInstance();
                    // A separate calendar, so startCalendar changes only in eventTimePicked, after
                    // validation.
                    calendar.setTimeInMillis( startCalendar.getTimeInMillis() );
                    calendar.setTimeZone( timeZone );

                    dialogFragment.initValues( calendar );
                    dialogFragment.setObserver( LogBookNewFragment.this );
                    dialogFragment.show( activity.getSupportFragmentManager(), "timePicker" );
                }
            } );
        }
    }

    /**
     * Handles touches on the chart and on move markers. Draw mode records one PointLogbook per
     * DOWN, MOVE and UP sample, timed from its x. Move mode hands off to onTouchForEdit. A sample
     * later than now shows a warning and is dropped. Returning true consumes the event, so the
     * rest of the gesture keeps coming here.
     */
    @Override
    public boolean onTouch( View view, MotionEvent motionEvent ) {
        PointLogbook currentPoint;
        long nowTimestamp = System.currentTimeMillis() / 1000;
        this.motionEvent = motionEvent;
        mBtnMenu.close(true);
        viewTouched = view;
        // With no draw or move mode the touch is still consumed and nothing is recorded.
        if ( !isActiveActions() )
            return true;

        if ( moveAction ) {
            onTouchForEdit(view, motionEvent);
            return true;
        } else {
            switch ( motionEvent.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    // The int cast drops fractions, so samples land on whole pixels.
                    downX = (int) motionEvent.getX();
                    downY = (int) motionEvent.getY();
                    currentPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    currentPoint.setCoordinates( new Coordinates( downX, downY ) );
                    currentPoint.setMotionAction( motionEvent.getAction() );
                    currentPoint.setEventInformation( withCanvas, highCanvas, withRow, withColumn, currentPoint.getEventType() );
                    // Example: canvas width 960 and x 240 give 24 × 240 / 960 = 6 hours, so the
                    // sample is timed start + 21600 seconds.
                    long timestamp = GetTimestampFromX( downX, startTimestamp, endTimestamp, driver.getTimeZone() );
                    if ( timestamp > nowTimestamp ) {
                        ShowWrongPositionDialog( getString( R.string.text_title_wrong_position ), getString( R.string.error_not_valid_date ) );
                        return true;
                    } else {
                        currentPoint.setTimestamp( timestamp );
                    }

                    pointList.add( currentPoint );
                    break;

                case MotionEvent.ACTION_MOVE:
                    upX = (int) motionEvent.getX();
                    upY = (int) motionEvent.getY();
                    currentPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    // Each MOVE stores the previous sample's position and time, then moves
                    // downX/downY on to this one, so the trace runs one sample behind the finger.
                    currentPoint.setCoordinates( new Coordinates( downX, downY ) );
                    currentPoint.setMotionAction( motionEvent.getAction() );
                    currentPoint.setEventInformation( withCanvas, highCanvas, withRow, withColumn, currentPoint.getEventType() );
                    long timestampMove = GetTimestampFromX( downX, startTimestamp, endTimestamp, driver.getTimeZone() );
                    if ( timestampMove > nowTimestamp ) {
                        ShowWrongPositionDialog( getString( R.string.text_title_wrong_position ), getString( R.string.error_not_valid_date ) );
                        return true;
                    } else {
                        currentPoint.setTimestamp( timestampMove );
                    }

                    pointList.add( currentPoint );
                    downX = upX;
                    downY = upY;
                    break;

                case MotionEvent.ACTION_UP:
                    upX = (int) motionEvent.getX();
                    upY = (int) motionEvent.getY();
                    currentPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    // UP also stores the previous sample rather than the lift position.
                    currentPoint.setCoordinates( new Coordinates( downX, downY ) );
                    currentPoint.setMotionAction( motionEvent.getAction() );
                    currentPoint.setEventInformation( withCanvas, highCanvas, withRow, withColumn, currentPoint.getEventType() );
                    long timestampUp = GetTimestampFromX( downX, startTimestamp, endTimestamp, driver.getTimeZone() );
                    if ( timestampUp > nowTimestamp ) {
                        ShowWrongPositionDialog( getString( R.string.text_title_wrong_position ), getString( R.string.error_not_valid_date ) );
                        return true;
                    } else {
                        currentPoint.setTimestamp( timestampUp );
                    }
                    pointList.add( currentPoint );
                    // Stops the raw red trace in onDraw; the filtered line built from pointList
                    // stays.
                    upAction = true;
                    if ( drawAction ) {
                        existChange = true;
                    }
                    return true;

                default:
                    return true;
            }
            // Reached only after DOWN and MOVE; the other cases return inside the switch.
            upAction = false;
        }

        return true;
    }


    /**
     * Drags a move marker. It finds the point from the marker text and records up to two
     * neighbours on each side. The raw screen position is turned into chart coordinates, and on
     * DOWN the point and its neighbours are cloned for undo. Every event then passes the latest
     * position to UpdatePointInNewPosition.
     */
    public void onTouchForEdit(View view, MotionEvent motionEvent) {

        if(view.getContentDescription() == null)
            return;

        pointLogbookTouched = getPointLogbookById( view.getContentDescription().toString() );
        if ( pointLogbookTouched != null ) {

            indexTouched = pointListFilter.indexOf( pointLogbookTouched );

            if ( indexTouched >= 0 ) {
                beforePointLogbook = null;
                beforeOfBeforePointLogbook = null;
                if ( indexTouched > 0 ) {
                    beforePointLogbook = pointListFilter.get( indexTouched - 1 );
                    if ( beforePointLogbook != null ) {
                        if ( indexTouched - 2 >= 0 ) {
                            beforeOfBeforePointLogbook = pointListFilter.get( indexTouched - 2 );
                        }
                    }
                }

                nextPointLogbook = null;
                nextOfNextPointLogbook = null;
                if ( indexTouched < pointListFilter.size() - 1 ) {
                    nextPointLogbook = pointListFilter.get( indexTouched + 1 );
                    if ( nextPointLogbook != null ) {
                        // The bound is size - 1, so the last point of the list is never taken as
                        // next-of-next. Example: with five points and the third touched, index 4
                        // fails 4 < 4 and the field stays null.
                        if ( indexTouched + 2 < pointListFilter.size() - 1 ) {
                            nextOfNextPointLogbook = pointListFilter.get( indexTouched + 2 );
                        }
                    }
                }

                // Get point Parent Coordinates
                Coordinates parent = getPointParent(view);
                // Raw coordinates are relative to the screen; subtracting the summed offsets of
                // the chart's ancestors gives coordinates relative to the chart.
                float eventX = motionEvent.getRawX();
                float eventY = motionEvent.getRawY();
                float parentX = eventX - parent.x;
                float parentY = eventY - parent.y;

                switch ( motionEvent.getAction() ) {
                    case MotionEvent.ACTION_DOWN:

                        downX = parentX;
                        downY = parentY;

                        // Cloned on DOWN only, so the restore state is the position where the drag
                        // began.
                        oldPointLogbook = pointLogbookTouched.clone(activity);

                        if(beforePointLogbook != null)
                            oldBeforePointLogbook = beforePointLogbook.clone(activity);

                        if(nextPointLogbook != null)
                            oldNextPointLogbook = nextPointLogbook.clone(activity);

                        break;

                    case MotionEvent.ACTION_MOVE:
                        upX = parentX; // map to parent coordinates
                        upY = parentY; // map to parent coordinates
                        downX = upX;
                        downY = upY;
                        break;

                    // On UP only upX/upY change; the point is placed at the last MOVE position
                    // still held in downX/downY.
                    case MotionEvent.ACTION_UP:
                        upX = parentX;
                        upY = parentY;
                        break;

                }

                // Runs for DOWN, MOVE and UP alike, so the point and its neighbours follow the
                // finger throughout the drag.
                Coordinates newPoint = new Coordinates(downX, downY);
                UpdatePointInNewPosition(newPoint, view,motionEvent.getAction(),false);
            }
        } else {
            RemoveView();
            ResetActions();
        }
    }

    /**
     * Gives the chart's origin in screen coordinates by adding the x and y offsets of the view
     * pager, the four nested layouts and the chart. The app bar height is added to y. The int
     * casts drop fractions, and on an exception the result is (0, 0).
     */
    public Coordinates getPointParent(View view) {
        Coordinates coordinates = new Coordinates(0,0);
        try {
            LogbookViewPager viewPager = activity.getmViewPager();
            AppBarLayout appBarLayout = activity.getAppBarLayout();

            // Distance from root layout
            LinearLayout llParentParentParentParentR1 = viewFragment.findViewById( R.id.llParentParentParentParentR1 );
            LinearLayout llParentParentParentR2 = viewFragment.findViewById( R.id.llParentParentParentR2 );
            LinearLayout llParentParentR3 = viewFragment.findViewById( R.id.llParentParentR3 );
            LinearLayout llParentR4 = viewFragment.findViewById( R.id.llParentR4 );
            RelativeLayout chart_layout = viewFragment.findViewById( R.id.chart_layout );

            int clDX =  (int) ( viewPager.getX() +
                        llParentParentParentParentR1.getX() +
                        llParentParentParentR2.getX() +
                        llParentParentR3.getX() +
                        llParentR4.getX() +
                        chart_layout.getX() );

            int clDY =  (int) ( appBarLayout.getHeight() +
                        viewPager.getY() +
                        llParentParentParentParentR1.getY() +
                        llParentParentParentR2.getY() +
                        llParentParentR3.getY() +
                        llParentR4.getY() +
                        chart_layout.getY() );

            coordinates.set( clDX, clDY );

        }catch ( Exception ex ){
            FirebaseCrashlytics.getInstance().log("LogbookActivity.getPointParent: " + ex.getMessage());
        }
        return  coordinates;
    }

    /**
     * Places the floating edit view at the point and slides it in; in any other orientation value
     * it stays hidden.
     */
    public void ShowEditFloatingView(PointLogbook editPointList) {

        viewEditLog.setX( ( int ) editPointList.getCoordinates().x );
        viewEditLog.setY( ( int ) editPointList.getCoordinates().y );

        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            Animation animation = AnimationUtils.loadAnimation( activity.getApplicationContext(), R.anim.slide );
            viewEditLog.setVisibility(View.VISIBLE);
            viewEditLog.startAnimation( animation );
        }
    }

    private PointLogbook nearPointLogbook(int x, int y) {
        PointLogbook pointLogbookTouched = null;
        try {
            if ( pointListFilter == null || pointListFilter.size() <= 0 )
                return pointLogbookTouched;

            // Create the first Location
            Location locationA = new Location("Point A");
            locationA.setLatitude(x);
            locationA.setLongitude(y);

            // Create default Target Location
            PointLogbook defaultLogbook = pointListFilter.get(0);
            PointLogbook currentLogbook;

            Location locationB = new Location("Point B");
            locationB.setLatitude(defaultLogbook.getCoordinates().x);
            locationB.setLongitude(defaultLogbook.getCoordinates().y);
            double distance = locationA.distanceTo(locationB);
            pointLogbookTouched = defaultLogbook;

            for (int i = 1; i < pointListFilter.size(); i++) {
                currentLogbook = pointListFilter.get(i);
                locationB.setLatitude(currentLogbook.getCoordinates().x);
                locationB.setLongitude(currentLogbook.getCoordinates().y);

                double newDistance = locationA.distanceTo(locationB);
                if (newDistance < distance) {
                    defaultLogbook = currentLogbook;
                    distance = newDistance;
                    pointLogbookTouched = defaultLogbook;
                }
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.nearPointLogbook: " + ex.getMessage());
        }
        return pointLogbookTouched;
    }

    /**
     * Moves the touched point to newPoint, with y snapped by getNewMiddleY, and keeps the line
     * joined. A neighbour on another code, or on the same code with another type, follows in x; a
     * neighbour on the same code follows in y. The matching entry in duties is replaced. On a
     * finger lift outside the edit dialog the drop is checked, and either the edit dialog or a
     * restoring warning opens.
     */
    private void UpdatePointInNewPosition(Coordinates newPoint, View view, int motionEvent, boolean isFromEdit){

        try {

            //Set new position View
            float newPointY = pointLogbookTouched.getNewMiddleY( withRow, newPoint.y );
            // The marker sits 12 pixels up and left of the snapped point.
            view.setX( newPoint.x - 12 );
            view.setY( newPointY - 12 );
            // The snapped y is written back so the stored point, its neighbours and the marker all
            // use the same value.
            newPoint.set( newPoint.x, newPointY );
            // Time depends only on x.
            long timestamp = GetTimestampFromX( newPoint.x, startTimestamp, endTimestamp, driver.getTimeZone() );

            // The before neighbour is changed only when it lies on a different y from the new
            // position.
            if ( beforePointLogbook != null && beforePointLogbook.getCoordinates().y != newPoint.y ) {
                Coordinates before = beforePointLogbook.getCoordinates();
                if ( newPoint.x != before.x ) {
                    boolean isEqualsType =  beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode();
                    boolean isNotEqualsType =  beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode() &&  beforePointLogbook.getEventType() != pointLogbookTouched.getEventType();

                    // Equivalent to: codes differ, or codes match with different types. Example:
                    // an OFF point before a dragged D point takes the new x and time, so the
                    // vertical step stays under the dragged point.
                    if ( !isEqualsType || ( isNotEqualsType)){
                        before.set( newPoint.x, before.y );
                        beforePointLogbook.setCoordinates( before );
                        beforePointLogbook.setTimestamp( timestamp );
                    }
                }
                if ( newPoint.y != before.y  && beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode() ) {
                    // When the point two places back has the same code too, the before point takes
                    // that point's middle y instead of the dragged y.
                    if ( beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getEventCode() ==  beforePointLogbook.getEventCode() && beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()){
                        before.set( before.x,beforeOfBeforePointLogbook.getMiddleY() );
                    }else
                        before.set( before.x, newPoint.y );

                    beforePointLogbook.setCoordinates( before );
                    beforePointLogbook.setEventInformation( withCanvas, highCanvas, withRow, withColumn, beforePointLogbook.getEventType() );

                }
                updatePositionView( beforePointLogbook );
                // Written back at indexTouched - 1, where it was read.
                pointListFilter.set( indexTouched - 1, beforePointLogbook );
            }

            if ( nextPointLogbook != null) {
                Coordinates next = nextPointLogbook.getCoordinates();
                // Same x rule as for the before neighbour: the next point follows when its code
                // differs, or when the code matches with a different type.
                if ( newPoint.x != next.x &&
                        (nextPointLogbook.getEventCode()!= pointLogbookTouched.getEventCode()
                                || (
                                nextPointLogbook.getEventCode() == pointLogbookTouched.getEventCode()
                                        && nextPointLogbook.getEventType() != pointLogbookTouched.getEventType()
                        )
                        )
                ) {
                    next.set( newPoint.x, next.y );
                    nextPointLogbook.setCoordinates( next );
                    nextPointLogbook.setTimestamp( timestamp );
                }
                // A next point on the same code follows the new y.
                if ( newPoint.y != next.y && nextPointLogbook.getEventCode() ==  pointLogbookTouched.getEventCode()) {
                    next.set( next.x, newPoint.y );
                    nextPointLogbook.setCoordinates( next );
                    nextPointLogbook.setEventInformation( withCanvas, highCanvas, withRow, withColumn, nextPointLogbook.getEventType() );
                }
                updatePositionView( nextPointLogbook );
                pointListFilter.set( indexTouched + 1, nextPointLogbook );
            }

            // Looked up before the touched point's timestamp changes below, because the match uses
            // the timestamp.
            Event nextEvent = findEventForPointLogbook(pointLogbookTouched);
            int indexEvent = -1;
            if ( nextEvent != null ) {
                indexEvent = duties.indexOf( nextEvent );
            }

            //Update current point into
            pointLogbookTouched.setCoordinates( newPoint );
            // Uses the field motionEvent, the last touch seen by onTouch, not the int parameter.
            pointLogbookTouched.setMotionAction( this.motionEvent.getAction() );
            pointLogbookTouched.setEventInformation( withCanvas, highCanvas, withRow, withColumn, pointLogbookTouched.getEventType() );
            pointLogbookTouched.setTimestamp( timestamp );
            pointListFilter.set( indexTouched, pointLogbookTouched );

            //Update General Event
            if ( indexEvent != -1 ) {
                // The entry in duties is replaced with an event built from the moved point, so a
                // later save writes the new position.
                Event newEvent = CreateEventFromPointLogbook( pointLogbookTouched );
                duties.set( indexEvent, newEvent );
            }

            //Validate and show window to edit item
            if ( motionEvent == MotionEvent.ACTION_UP && !isFromEdit ){
                // Only a finger lift outside the edit dialog checks the drop; validatePointLogbook
                // passes isFromEdit true to skip this.
                if ( pointLogbookTouched != null ) {
                    long nowTimestamp = System.currentTimeMillis() / 1000;
                    float maxRecordDate = withCanvas;
                    if ( endTimestamp > nowTimestamp ) {
                        maxRecordDate = GetXFromTimestamp( nowTimestamp, startTimestamp );
                    }

                    // A drop must stay strictly right of the point two places back, not left of
                    // the previous point, strictly left of the next point, and not past now.
                    // Example: width 960 with now at 12:00 of the day shown gives a limit of 480,
                    // so a drop at x 500 shows the invalid-date message.
                    if ( ( beforeOfBeforePointLogbook != null && pointLogbookTouched.getCoordinates().x <= beforeOfBeforePointLogbook.getCoordinates().x )
                            || ( beforePointLogbook != null && pointLogbookTouched.getCoordinates().x < beforePointLogbook.getCoordinates().x )
                            || ( nextPointLogbook != null && pointLogbookTouched.getCoordinates().x >= nextPointLogbook.getCoordinates().x )
                            || pointLogbookTouched.getCoordinates().x > maxRecordDate ) {
                        String title = getString( R.string.text_title_wrong_position );
                        String message = getString( R.string.text_message_wrong_position );
                        if ( pointLogbookTouched.getCoordinates().x > maxRecordDate ) {
                            message = getString( R.string.error_not_valid_date );
                        }
                        // Restore old values
                        ShowWrongPositionDialog( view, title, message );
                    } else {
                        ShowEditView();
                    }
                } else {
                    Toast.makeText( activity, getString( R.string.text_message_wrong_position ), Toast.LENGTH_LONG ).show();
                }
            }
        }
        catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.UpdatePointInNewPosition: " + ex.getMessage());
        }
    }

    /**
     * Moves the marker whose text equals the point id to the point's coordinates, 12 pixels up and
     * left, and returns it, or null. Children without a content description, such as the chart
     * view, are skipped.
     */
    private View updatePositionView(PointLogbook currentPoint) {

        View foundView = null;
        try {
            for ( int i = 0; i < rlChart.getChildCount(); i++ ) {
                View currentView = rlChart.getChildAt( i );
                if ( currentView != null && currentView.getContentDescription() != null && currentView.getContentDescription().equals( currentPoint.getIdPoint() ) ) {
                    foundView = currentView;
                    break;
                }
            }

            if ( foundView != null ) {
                foundView.setX( currentPoint.getCoordinates().x - 12 );
                foundView.setY( currentPoint.getCoordinates().y - 12 );
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.updatePositionView: " + ex.getMessage());
        }
        return foundView;
    }

    /**
     * Linear search that starts at index 1, so the first point is never found here; returns null
     * when nothing matches.
     */
    private PointLogbook getPointLogbookById(String idPoint) {
        PointLogbook foundPoint = null;
        try {

            for ( int i = 1; i < pointListFilter.size(); i++ ) {
                PointLogbook currentPoint = pointListFilter.get( i );
                if ( currentPoint.getIdPoint().equals( idPoint ) ) {
                    foundPoint = currentPoint;
                    break;
                }
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.getPointLogbookById: " + ex.getMessage());
        }

        return foundPoint;
    }

    // Search point by id starting from the first point of the chart
    private PointLogbook GetLogbookPointById(String idPoint) {
        PointLogbook foundPoint = null;
        try {

            for ( int i = 0; i < pointListFilter.size(); i++ ) {
                PointLogbook currentPoint = pointListFilter.get( i );
                if ( currentPoint.getIdPoint().equals( idPoint ) ) {
                    foundPoint = currentPoint;
                    break;
                }
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.GetLogbookPointById: " + ex.getMessage());
        }

        return foundPoint;
    }

    /**
     * Maps a chart x to epoch seconds. x, as a fraction of withCanvas, is scaled to 24 hours after
     * startDateTimestamp. An x at or past the right edge returns the field endTimestamp, so the
     * edge is always the real next midnight even on a 23- or 25-hour day. Example: width 960 and x
     * 480 give start + 43200.
     */
    public long GetTimestampFromX(float x, long startDateTimestamp, long endDateTimestamp, String timezone) {

        long timestamp = 0;
        try {
            float posX = 24 * x;
            posX = posX / withCanvas;
            timestamp = startDateTimestamp + ( long ) ( posX * 3600.0 );
            if ( x >= withCanvas ) {
                timestamp = endTimestamp;
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.GetTimestampFromX: " + ex.getMessage());
        }
        return timestamp;
    }

    /**
     * Checks a new start time for a stored event and shows a toast for the first rule that fails.
     * It fails when the previous event is driving (D or PU) of origin 1 or 4 and the event after
     * it lies later than the new time. It also fails when the edited event is such driving and the
     * time moves later, or when nothing stored follows the new time. An exception returns true.
     */
    private boolean validateEvent(long newTimestamp) {

        try {

            // Uses the boundary from FillEventTouched and falls back to a lookup of the event
            // before the new time.
            Event beforeEvent = beforeTouched;
            if ( beforeTouched == null ) {
                beforeEvent = EventBL.GetBefore( driver.getHosDriverId(), newTimestamp );
            }

            if(beforeEvent == null){
                Toast.makeText( getActivity(), getString(R.string.date_time_wrong), Toast.LENGTH_SHORT ).show();
                return false;
            }

            boolean isDrivingOrPreUse;
            boolean isOriginSensorAndroidGooglePlay;

            //Rule before event verification
            isDrivingOrPreUse = (
                    (beforeEvent != null && "D".equals(EventBL.GetNewDutyStatus(beforeEvent))) ||  //is driving
                            (beforeEvent != null && "PU".equals(EventBL.GetNewDutyStatus(beforeEvent)))    //or is pre use
            );

            isOriginSensorAndroidGooglePlay = ((
                    (beforeEvent != null && beforeEvent.getEventOrigin() == 1) ||
                            (beforeEvent != null && beforeEvent.getEventOrigin() == 4)
            ));

            if(beforeEvent != null && (isDrivingOrPreUse && isOriginSensorAndroidGooglePlay)) {
                Event nextEvent = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), beforeEvent.getTimestamp());
                // Example: driving of origin 1 at S, with the next event at S+3600. A new time of
                // S+1800 lies before that next event and is rejected.
                if (nextEvent != null && nextEvent.getTimestamp() > newTimestamp ) {
                    Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            //Rule current event verification
            if ( eventTouched != null ) {
                isDrivingOrPreUse = (
                        ("D".equals(EventBL.GetNewDutyStatus(eventTouched))) ||
                                "PU".equals(EventBL.GetNewDutyStatus(eventTouched))
                );

                isOriginSensorAndroidGooglePlay = ((
                        (eventTouched.getEventOrigin() == 1) ||
                                (eventTouched.getEventOrigin() == 4)
                ));

                // Such an event may only move earlier; a new time after its current one is
                // rejected.
                if ( isDrivingOrPreUse && isOriginSensorAndroidGooglePlay && eventTouched.getTimestamp() < newTimestamp ) {
                    Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            //Rule next event verification
            Event nextEvent = EventBL.GetAfter( driver.getHosDriverId(), newTimestamp );
            // A new time with no stored event after it is refused.
            if ( nextEvent == null ) {
                Toast.makeText( activity, getString( R.string.error_valid_not_create_event ), Toast.LENGTH_LONG ).show();
                return false;
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.validateEvent: " + ex.getMessage());
        }

        return true;
    }

    /**
     * Scans pointList forward from the index after indexPointParent for the first sample whose
     * code differs and whose x is not left of logbook's x. The scan stops before the final sample,
     * which is never returned; null when nothing qualifies.
     */
    private PointLogbook getNextChangeEvent(PointLogbook logbook, int indexPointParent) {

        while (true) {
            indexPointParent += 1;
            try {
                if (indexPointParent < pointList.size() - 1) {
                    PointLogbook currentPoint = pointList.get(indexPointParent);
                    // Samples drawn back to the left with a new code are skipped, so the built
                    // line only moves right.
                    if (logbook.getEventCode() != currentPoint.getEventCode() && currentPoint.getCoordinates().x >= logbook.getCoordinates().x) {
                        return currentPoint;
                    }
                } else {
                    break;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log("LogbookActivity.getNextChangeEvent: " + ex.getMessage());
                break;
            }
        }
        return null;
    }

    private Event getNextChangeEvent(Event event, int indexDuty, int minX) {

        while (true) {
            indexDuty += 1;
            try {
                if (indexDuty < duties.size() - 1) {
                    Event currentEvent = duties.get(indexDuty);
                    float posX = GetXFromTimestamp(currentEvent.getTimestamp(), startTimestamp);
                    if (event.getEventCode() != currentEvent.getEventCode() && posX >= minX) {
                        return currentEvent;
                    }
                } else {
                    break;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log("LogbookActivity.getNextChangeEvent: " + ex.getMessage());
                break;
            }
        }
        return null;
    }

    //region DateTimePickers EventHandling

    private void setDateAndTime(GregorianCalendar calendarAtDate) {

        // Sets the formatters and the day window for the driver's zone; without a driver nothing
        // changes. A null calendar means today. The start is that date's local midnight and the
        // end one calendar day later, so a daylight-saving day spans 23 or 25 hours. Exceptions
        // are dropped silently.
        try {
            if ( driver != null ) {
                timeFormatterHour = new TimeFormatter();
                timeZone = TimeZone.getTimeZone( driver.TimeZone() );
                dateFormatter = new SimpleDateFormat( "yyyy-MM-dd" );
                dateFormatter.setTimeZone( timeZone );
                timeFormatter = new SimpleDateFormat( "HH:mm" );
                timeFormatter.setTimeZone( timeZone );

                if ( calendarAtDate == null ) {
                    lastDate = new GregorianCalendar( timeZone );
                    lastDate.setTime( Calendar.getInstance().getTime() );
                    lastDate.set( Calendar.HOUR_OF_DAY, 0 );
                    lastDate.set( Calendar.MINUTE, 0 );
                    lastDate.set( Calendar.SECOND, 0 );
                } else {
                    lastDate = calendarAtDate;
                }

                Date date = lastDate.getTime();
                GregorianCalendar cal = new GregorianCalendar( timeZone );
                cal.setTime( date );
                cal.set( Calendar.HOUR_OF_DAY, 0 );
                cal.set( Calendar.MINUTE, 0 );
                cal.set( Calendar.SECOND, 0 );
                // Epoch seconds; every stored and computed timestamp in this class uses seconds.
                startTimestamp = cal.getTimeInMillis() / 1000;
                cal.add( Calendar.DATE, 1 );
                endTimestamp = cal.getTimeInMillis() / 1000;
            }
        } catch ( Exception ex ) {
        }
    }

    /**
     * Date whose window is shown; refreshData takes it from the activity.
     */
    private GregorianCalendar lastDate;

    /**
     * Loads the header values for the date chosen in the activity and clears the chart state. The
     * lists are refilled by the next onDraw, because loadData becomes false here.
     */
    public void refreshData() {

        try {

            if ( activity != null ) {
                setDateAndTime( activity.getLastDate() );

                // Miles come from DataManager for the window; unit code 2 shows them as
                // kilometres.
                drivenDistance = DataManager.getInstance().calcMilesAtDate( startTimestamp, endTimestamp, driver.getHosDriverId() );
                if ( driver.getDistanceUnitCode() == 2 ) {
                    tvDistanceUnit.setText( getString( R.string.kilometers ) );
                    tvMiles.setText( String.valueOf( Math.round( Utils.ConvertMilesToKm( drivenDistance ) ) ) );
                } else {
                    tvMiles.setText( String.valueOf( Math.round( drivenDistance ) ) );
                }

                long nowTimestamp = System.currentTimeMillis() / 1000;
                if(endTimestamp < nowTimestamp){
                    nowTimestamp = endTimestamp;
                }
                // Hours of the shown day up to now, capped at the day's end and floored at 0.
                // Example: a past day shows 24 (86400 / 3600), today at 09:30 shows 9.5, and a
                // future day shows 0.
                float hoursOfTheDay = (float) ((nowTimestamp - startTimestamp) / 3600.00);
                if(hoursOfTheDay < 0)
                    hoursOfTheDay = 0;

                tvHours.setText( timeFormatterHour.getFormattedValue( hoursOfTheDay ) );
                // RemoveView runs before ResetActions because it only acts while a marker mode is
                // set.
                RemoveView();
                CloseViewEditActions();
                duties.clear();
                pointList.clear();
                pointListFilter.clear();
                existAutomaticDriving = false;
                ResetActions();
                activity.getmViewPager().setPagingEnabled(true);
                mBtnMenu.close(true);
                loadData = false;
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Start and end labels of the edit dialog, bound again by initDialogUI for each new dialog.
     */
    private TextView tvStartDate;
    private TextView tvStartTime;
    // Date Ends
    private TextView tvEndDate;
    private TextView tvEndTime;
    // Date converters

    TimeFormatter timeFormatterHour;

    /**
     * Refreshes the duration label from the two calendars; skipped when the label is missing or
     * not visible.
     */
    private void updateTimeElapsed() {
        try {
            if ( tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE ) {
                String elapsedTimeValue = Utils.FormatDateToString( startCalendar.getTimeInMillis() / 1000, endCalendar.getTimeInMillis() / 1000, "h ", "m" );
                tvElapsedTime.setText( elapsedTimeValue );
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.updateTimeElapsed: " + ex.getMessage());
        }
    }

    //endregion

    public float GetXFromTimestamp(long timestamp, long startDateTimestamp) {
        // Inverse of GetTimestampFromX: the hours since the day's start times the width of one
        // hour, capped at the right edge. Times before the day give 0. Example: width 960 and a
        // time 6 hours in give 240.
        float pos = 0;
        try {
            if (timestamp >= startDateTimestamp) {
                double hours = (timestamp - startDateTimestamp) / 3600.00;
                pos = ( float ) ( hours * ( withCanvas / 24f ) );
                if (pos >= withCanvas) {
                    pos = withCanvas;
                }
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.GetTimestampFromX: " + ex.getMessage());
        }
        return pos;
    }

    /**
     * Inner view that draws the chart. It reads and writes the fragment's size fields, lists and
     * totals directly, so onDraw is also where loaded data turns into points.
     */
    public class LogbookView extends View {

        Canvas canvas;
        /**
         * Created at canvas size on the first frame and replaced by the drawing cache in
         * getChartBitmap; onDraw draws on the canvas it receives, not into this bitmap.
         */
        Bitmap logbookBitmap = null;

        public LogbookView(Context context) {
            super(context);
        }

        /**
         * Scales the paint so the text is desiredWidth pixels wide, by measuring at size 48 and
         * scaling linearly. Example: text 120 pixels wide at 48 gets size 48 × 50 / 120 = 20 for a
         * width of 50.
         */
        private void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {

            // Pick a reasonably large value for the test.
            final float testTextSize = 48f;
            paint.setTextSize( testTextSize );
            Rect bounds = new Rect();
            paint.getTextBounds( text, 0, text.length(), bounds );

            // Calculate the desired size as a proportion of our testTextSize.
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();

            // Set the paint for that size.
            paint.setTextSize( desiredTextSize );
        }

        public Canvas getCanvas() {
            return canvas;
        }

        public void setCanvas(Canvas mCanvas) {
            this.canvas = mCanvas;
        }

        /**
         * Snapshots the layout that holds the chart through its drawing cache and writes it as a
         * quality-100 PNG. The file sits in the album directory, named with the current
         * milliseconds. Returns the bitmap, or null on an IOException. The stream is closed in
         * finally even if writing throws.
         */
        public Bitmap getChartBitmap(){
            String filename;
            try {
                File fileTemp = Utils.getAlbumStorageDirHOS();
                filename = String.format( "Logbook_%d.png", System.currentTimeMillis() );

                File file = new File( fileTemp, filename );
                FileOutputStream out = new FileOutputStream( file );
                try {
                    llParentParentR3.buildDrawingCache();
                    logbookBitmap = llParentParentR3.getDrawingCache();
                    logbookBitmap.compress( Bitmap.CompressFormat.PNG, 100, out );

                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                return null;
            }

            return logbookBitmap;
        }

        /**
         * Each frame: refresh the sizes, reset the totals, and reload data if requested. Then draw
         * the grid, the raw trace while drawing, and the filtered line rebuilt in draw mode, with
         * duration labels and totals. Finally stretch the open last run to now and ask for another
         * frame.
         */
        @Override
        public void onDraw(Canvas canvas) {
            try {
                setCanvas(canvas);
                // Sizes come from the canvas on every frame, so both coordinate conversions follow
                // rotations and resizes.
                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                withColumn = withCanvas / 24f;
                withRow = highCanvas / 4f;

                totalOFF = 0;
                totalSB = 0;
                totalD = 0;
                totalON = 0;

                // Setting Text
                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");

                if (logbookBitmap == null){
                    logbookBitmap = Bitmap.createBitmap((int)withCanvas, (int)highCanvas, Bitmap.Config.ARGB_8888);
                }

                // Create or update Event list
                if (!loadData) {
                    // loadData becomes true right after, so storage is read once per reload
                    // request instead of once per frame.
                    refreshDataCollection();
                    loadData = true;
                }

                Paint BrushLines = new Paint();
                BrushLines.setARGB(255, 10, 10, 10);
                Paint brushText = new Paint();
                brushText.setARGB(255, 10, 10, 10);

                brushText.setStyle(Paint.Style.STROKE);
                // 24 hour lines starting at x 0; the right edge gets no line. Example: width 960
                // gives a line every 40 pixels.
                for (int i = 0; i < 24; i++) {
                    if (i == 0) {
                        canvas.drawLine(0, 0, 0, highCanvas, BrushLines);
                    } else {
                        canvas.drawLine(withColumn * i, 0, withColumn * i, highCanvas, BrushLines);
                    }
                }
                // Five horizontal lines bound the four status rows, the last at the bottom edge.
                for (int i = 0; i < 5; i++) {
                    if (i == 0) {
                        canvas.drawLine(0, 0, withCanvas, 0, BrushLines);
                    } else {
                        canvas.drawLine(0, withRow * i, withCanvas, withRow * i, BrushLines);
                    }
                }

                // Tick lengths: quarter-hour ticks take a fifth of a row and the half-hour tick a
                // quarter. Example: a row 100 pixels high gives 20 and 25.
                float middleRow = withRow / 5f;
                float middleRowGreen = withRow / 4f;
                float middleColumn = withColumn / 4f;

                // For each row and hour, three ticks hang from the row's top at a quarter, a half
                // and three quarters of the hour. The first cell's branch draws the same ticks as
                // the general one.
                for (int x = 0; x < 4; x++) {
                    for (int y = 0; y < 24; y++) {
                        if (x == 0 && y == 0) {
                            canvas.drawLine(middleColumn * 1, x, middleColumn * 1, middleRow, BrushLines);
                            canvas.drawLine(middleColumn * 2, x, middleColumn * 2, middleRowGreen, BrushLines);
                            canvas.drawLine(middleColumn * 3, x, middleColumn * 3, middleRow, BrushLines);
                        } else {
                            float pos1 = middleColumn + (y * withColumn);
                            float pos2 = pos1 + middleColumn;
                            float pos3 = pos2 + middleColumn;
                            canvas.drawLine(pos1, x * withRow, pos1, (x * withRow) + middleRow, BrushLines);
                            canvas.drawLine(pos2, x * withRow, pos2, (x * withRow) + middleRowGreen, BrushLines);
                            canvas.drawLine(pos3, x * withRow, pos3, (x * withRow) + middleRow, BrushLines);
                        }
                    }
                }

                BrushLines.setStyle(Paint.Style.FILL);
                BrushLines.setColor(Color.GREEN);
                // Starts at 0, so the first segment gets a dot unless its code is 0.
                int eventCodeParent = 0;

                //Draw current event and paint new points
                for (int i = 0; i < pointList.size() - 1; i++) {
                    // The raw red trace is drawn only while the finger is down in draw mode.
                    if(upAction || moveAction || !drawAction) {
                        break;
                    }

                    PointLogbook startPoint = pointList.get(i);
                    PointLogbook endPoint = pointList.get(i + 1);
                    Coordinates start = startPoint.getCoordinates();
                    Coordinates end = endPoint.getCoordinates();
                    int eventCode = startPoint.getEventCode();
                    canvas.drawLine(start.x, start.y, end.x, end.y, brushColorRed);
                    // A green dot marks each sample whose code differs from the previous
                    // segment's.
                    if (eventCode != eventCodeParent) {
                        canvas.drawCircle(start.x, start.y, 5, BrushLines);
                    }
                    eventCodeParent = eventCode;
                }

                //Fill point list with all point necessary include middle points
                if (!moveAction && drawAction) {
                    // Rebuilt on every frame in draw mode, including after the finger lifts.
                    CreateFilterList();
                    FillFakePoint();
                }

                // Rewrite the line with new points
                BrushLines.setStyle(Paint.Style.FILL);
                BrushLines.setColor(Color.GREEN);
                // Same Paint object as the trace; it is set back to red at the end of the frame.
                brushColorRed.setColor(Color.BLACK);
                PointLogbook startPoint;
                PointLogbook endPoint;
                // Each consecutive pair becomes a black line with a green dot at its start; the
                // final point gets its dot after the loop.
                for (int i = 0; i < pointListFilter.size() - 1; i++) {
                    startPoint = pointListFilter.get(i);
                    endPoint = pointListFilter.get(i + 1);
                    Coordinates start = startPoint.getCoordinates();
                    Coordinates end = endPoint.getCoordinates();
                    float centerX = (start.x + end.x) / 2.0f;
                    float centerY = (start.y + end.y) / 2.0f;
                    canvas.drawLine(start.x, start.y, end.x, end.y, brushColorRed);
                    canvas.drawCircle( start.x, start.y, 5, BrushLines );

                    //Calculate Totals
                    if (startPoint.getEventCode() == endPoint.getEventCode()) {
                        // Same code at both ends means a horizontal run. Its duration label is
                        // drawn at the run's centre and its hours go to that status total;
                        // vertical steps join two codes and add nothing.
                        brushText.setColor(Color.BLACK);
                        String timeFormatted = endPoint.getTimeDiff(timeFormatterHour, startPoint.getTimestamp());
                        setTextSizeForWidth( brushText, 50f, timeFormatted);
                        canvas.drawText(timeFormatted, centerX - 12, centerY - 8, brushText);

                        // Example: a run from S+3600 to S+9000 adds 1.5 hours.
                        float eventTotalTime = (float) ((endPoint.getTimestamp() - startPoint.getTimestamp()) / 3600.00);
                        // Control totals by status
                        switch (startPoint.getEventCode()) {
                            // Code 1 goes to the OFF label, 2 to SB, 3 to D and 4 to ON; other
                            // codes are drawn but not totalled.
                            case 1:
                                totalOFF += eventTotalTime;
                                String OFF = timeFormatterHour.getFormattedValue(totalOFF);
                                tvTotalOff.setText(OFF);
                                break;
                            case 2:
                                totalSB += eventTotalTime;
                                String SB = timeFormatterHour.getFormattedValue(totalSB);
                                tvTotalSB.setText(SB);
                                break;
                            case 3:
                                totalD += eventTotalTime;
                                String D = timeFormatterHour.getFormattedValue(totalD);
                                tvTotalD.setText(D);
                                break;
                            case 4:
                                totalON += eventTotalTime;
                                String ON = timeFormatterHour.getFormattedValue(totalON);
                                tvTotalON.setText(ON);
                                break;
                        }
                    }
                }

                // Draws the final point's dot and labels the last pair again, after possibly
                // moving the last point.
                if ( pointListFilter.size() > 1) {
                    //Calculate last positionPoint to show current date information
                    long nowTimestamp = System.currentTimeMillis() / 1000;
                    PointLogbook originPoint = pointListFilter.get( pointListFilter.size() - 2 );
                    PointLogbook point = pointListFilter.get( pointListFilter.size() - 1 );
                    // An open run, meaning a middle point with the same status as the point before
                    // it, grows to the current time while today is shown. The new x is taken only
                    // when it lies to the right.
                    if ( point.isMiddlePoint() && originPoint.getEventName().equals( point.getEventName() ) ) {
                        if ( startTimestamp < nowTimestamp && nowTimestamp < endTimestamp ) {
                            float newPosX = GetXFromTimestamp( nowTimestamp, startTimestamp );
                            if ( newPosX > originPoint.getCoordinates().x ) {
                                point.setCoordinates( new Coordinates( newPosX, originPoint.getCoordinates().y ) );
                                point.setTimestamp( nowTimestamp );
                                pointList.set( pointListFilter.size() - 1, point );
                                pointListFilter.set( pointListFilter.size() - 1, point );
                            }
                        }
                    }

                    //Try to draw last point current date
                    Coordinates start = originPoint.getCoordinates();
                    Coordinates end = point.getCoordinates();
                    float centerX = (start.x + end.x) / 2.0f;
                    float centerY = (start.y + end.y) / 2.0f;
                    canvas.drawCircle(end.x, end.y, 5, BrushLines);

                    brushText.setColor(Color.BLACK);
                    String timeFormatted = point.getTimeDiff(timeFormatterHour, originPoint.getTimestamp());
                    canvas.drawText(timeFormatted, centerX - 12, centerY - 8, brushText);
                }

                brushColorRed.setColor(Color.RED);
                // Asks for another draw right away, so onDraw runs again on the next frame and the
                // open run follows the clock.
                this.invalidate();
            } catch ( Exception ex ) {
                FirebaseCrashlytics.getInstance().log("LogbookActivity.OnDraw: " + ex.getMessage());
                Utils.CreateLogFile("LogbookNewFragment.OnDraw: " + ex.getMessage());
            }

        }
    }

    //Reset points collection
    private void refreshDataCollection() {

        // Reloads the shown day from storage into duties, the two boundary events and both point
        // lists. Without a driver it returns before clearing anything.
        if (driver == null)
            return;

        existChange = false;
        // Runs before ResetActions, since it only acts while a marker mode is set; markers are
        // hidden here, not removed.
        RemoveViewFromCanvas();
        CloseViewEditActions();
        pointList.clear();
        pointListFilter.clear();
        ResetActions();

        duties = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
        beforeOfStarDay = EventBL.GetBefore( driver.getHosDriverId(), startTimestamp);
        afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);

        // A clone is passed on, so the point builder does not receive the beforeOfStarDay object
        // itself.
        Event beforeEvent = beforeOfStarDay != null ? (Event) beforeOfStarDay.clone() : null;
        CreatePointListFromEvent(beforeEvent);

    }

    /**
     * Builds both point lists from duties so that each status is a horizontal run from its start
     * to the start of the next. Runs are joined by vertical steps, and the last one ends at the
     * current time or the day's end, whichever is earlier. Middle points mark the closing ends of
     * runs and get no edit marker.
     */
    private void CreatePointListFromEvent(Event beforeEvent) {
        try {

            long nowTimestamp = System.currentTimeMillis() / 1000;
            // Example: for today at 15:00 the line ends at 15:00; for a past day it ends at the
            // next midnight.
            long minTimestamp = endTimestamp;
            if ( endTimestamp >= nowTimestamp ) {
                minTimestamp = nowTimestamp;
            }

            if ( duties != null && duties.size() > 0 ) {
                Event originalEvent = beforeEvent;

                for ( int i = 0; i < duties.size(); i++ ) {
                    Event currentEvent = duties.get( i );
                    // Any automatic event of the day blocks clear and draw; the check stops once
                    // one is found.
                    if ( !existAutomaticDriving ) {
                        existAutomaticDriving = EventBL.IsEventAutomatic( currentEvent );
                    }

                    // Events with code 0 are checked for automatic driving above but are not
                    // drawn.
                    if ( currentEvent.getEventCode() == 0 )
                        continue;

                    PointLogbook pointLogbook = CreatePointLogbookFromEvent( currentEvent );
                    if ( i == 0 ) {
                        if ( originalEvent == null ) {
                            // No event before the day, and the first event is not OFF and starts
                            // after midnight: an OFF run is added on the first row's middle
                            // (withRow / 2) up to the event's x. Example: ON at 06:00 on a
                            // 960-pixel chart gives OFF points at x 0 and 240.
                            if ( currentEvent.getEventCode() != 1 && currentEvent.getTimestamp() > startTimestamp ) {
                                Coordinates coordinatesStart = new Coordinates( 0, withRow / 2 );
                                PointLogbook startPoint = new PointLogbook( activity, driver.getHosDriverId(), currentEvent.getHosCoDriverId() );
                                startPoint.setCoordinates( coordinatesStart );
                                startPoint.setMotionAction( 0 );
                                startPoint.setEventType( Core.EventType.DUTY_STATUS.getCode() );
                                startPoint.setEventCode( 1 );
                                startPoint.setEventOrigin( Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal() );
                                startPoint.setEventStatus( Core.EventStatus.ACTIVE.ordinal() );
                                startPoint.setEventName( "OFF" );
                                startPoint.setMiddleY( withRow / 2 );
                                startPoint.setTimestamp( startTimestamp );
                                startPoint.setHosHeaderId( -1 );
                                startPoint.setIsMiddlePoint( true );

                                float posX1 = GetXFromTimestamp( currentEvent.getTimestamp(), startTimestamp );
                                Coordinates coordinates1 = new Coordinates( posX1, withRow / 2 );
                                PointLogbook endPoint = new PointLogbook( activity, driver.getHosDriverId(), currentEvent.getHosCoDriverId() );
                                endPoint.setCoordinates( coordinates1 );
                                endPoint.setMotionAction( 0 );
                                endPoint.setEventType( Core.EventType.DUTY_STATUS.getCode() );
                                endPoint.setEventCode( 1 );
                                endPoint.setEventOrigin( Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal() );
                                endPoint.setEventStatus( Core.EventStatus.ACTIVE.ordinal() );
                                endPoint.setEventName( "OFF" );
                                endPoint.setMiddleY( withRow / 2 );
                                endPoint.setTimestamp( currentEvent.getTimestamp() );
                                endPoint.setIsMiddlePoint( true );

                                pointList.add( startPoint );
                                pointList.add( endPoint );
                                pointList.add( pointLogbook );

                                // Chart List
                                pointListFilter.add( startPoint );
                                pointListFilter.add( endPoint );
                                pointListFilter.add( pointLogbook );
                            } else if ( currentEvent.getEventCode() == 1 && currentEvent.getTimestamp() >= startTimestamp ) {
                                // First event is OFF at or after midnight: it is pulled to x 0 and
                                // the day's start, so the OFF run begins at the left edge.
                                Coordinates coordinatesStart = new Coordinates( 0, pointLogbook.getCoordinates().y );
                                pointLogbook.setCoordinates( coordinatesStart );
                                pointLogbook.setTimestamp( startTimestamp );
                                pointList.add( pointLogbook );
                                pointListFilter.add( pointLogbook );
                            }
                        } else if ( currentEvent.getEventType() == originalEvent.getEventType() && currentEvent.getEventCode() == originalEvent.getEventCode() || currentEvent.getTimestamp() < startTimestamp ) {
                            // Reached when the first event repeats the event before the day in
                            // type and code, or starts before the day; && binds tighter than ||.
                            if ( currentEvent.getEventCode() == 1 && currentEvent.getTimestamp() >= startTimestamp ) {
                                Coordinates coordinates1 = new Coordinates( 0, pointLogbook.getCoordinates().y );
                                pointLogbook.setCoordinates( coordinates1 );
                                pointLogbook.setTimestamp( startTimestamp );
                                // Chart List
                                pointList.add( pointLogbook );
                                pointListFilter.add( pointLogbook );

                            } else if ( currentEvent.getEventCode() == originalEvent.getEventCode() && currentEvent.getTimestamp() >= startTimestamp ) {
                                // A point for the earlier event starts the line. Its timestamp
                                // before the day maps to x 0, so it sits on the left edge at that
                                // event's row.
                                PointLogbook changePoint = CreatePointLogbookFromEvent( originalEvent );
                                changePoint.setTimestamp( startTimestamp );
                                pointList.add( changePoint );
                                pointList.add( pointLogbook );

                                pointListFilter.add( changePoint );
                                pointListFilter.add( pointLogbook );
                            }
                        } else {

                            // The status changed from the event before the day. That status runs
                            // from x 0 to the first event's x, then the line steps. Example: SB
                            // before midnight and ON at 02:00 on a 960-pixel chart give SB points
                            // at x 0 and 80, then ON at 80.
                            PointLogbook changePoint = CreatePointLogbookFromEvent( originalEvent );
                            changePoint.setTimestamp( startTimestamp );
                            float middleX = GetXFromTimestamp( currentEvent.getTimestamp(), startTimestamp );
                            Coordinates middlePos = new Coordinates( middleX, changePoint.getCoordinates().y );

                            PointLogbook middlePoint = new PointLogbook( activity, driver.getHosDriverId(), currentEvent.getHosCoDriverId() );
                            middlePoint.setCoordinates( middlePos );
                            middlePoint.setMotionAction( 0 );
                            middlePoint.setEventType( changePoint.getEventType() );
                            middlePoint.setEventCode( changePoint.getEventCode() );
                            middlePoint.setEventOrigin( changePoint.getEventOrigin() );
                            middlePoint.setEventStatus( changePoint.getEventStatus() );
                            middlePoint.setEventName( changePoint.getEventName() );
                            middlePoint.setMiddleY( changePoint.getMiddleY() );
                            middlePoint.setTimestamp( currentEvent.getTimestamp() );
                            middlePoint.setIsMiddlePoint( true );
                            middlePoint.setRemark( currentEvent.getRemark() );
                            middlePoint.setLocation( currentEvent.getLocation() );
                            middlePoint.setDurationTime( currentEvent.getDurationTime() );

                            pointList.add( changePoint );
                            pointList.add( middlePoint );
                            pointList.add( pointLogbook );

                            // Chart List
                            pointListFilter.add( changePoint );
                            pointListFilter.add( middlePoint );
                            pointListFilter.add( pointLogbook );
                        }

                        // When the first event is also the last, it still needs the closing point
                        // at min(now, end of day).
                        if ( i == duties.size() - 1 ) {
                            // Example: today at 18:00 on a 960-pixel chart puts the closing point
                            // at x 720; a past day puts it at the right edge.
                            float lastX = GetXFromTimestamp( minTimestamp, startTimestamp );
                            Coordinates lastPos = new Coordinates( lastX, pointLogbook.getCoordinates().y );
                            PointLogbook lastPoint = new PointLogbook( activity, driver.getHosDriverId(), currentEvent.getHosCoDriverId() );
                            lastPoint.setCoordinates( lastPos );
                            lastPoint.setMotionAction( 0 );
                            lastPoint.setEventType( pointLogbook.getEventType() );
                            lastPoint.setEventCode( pointLogbook.getEventCode() );
                            lastPoint.setEventOrigin( pointLogbook.getEventOrigin() );
                            lastPoint.setEventStatus( pointLogbook.getEventStatus() );
                            lastPoint.setEventName( pointLogbook.getEventName() );
                            lastPoint.setMiddleY( pointLogbook.getMiddleY() );
                            lastPoint.setTimestamp( minTimestamp );
                            lastPoint.setIsMiddlePoint( true );
                            lastPoint.setRemark( pointLogbook.getRemark() );
                            lastPoint.setLocation( pointLogbook.getLocation() );
                            lastPoint.setDurationTime( pointLogbook.getDurationTime() );

                            // Chart List
                            pointList.add( lastPoint );
                            pointListFilter.add( lastPoint );
                        }
                    } else if ( i == duties.size() - 1 ) {
                        // Close the previous status when the status changes
                        if ( ( currentEvent.getEventType() != originalEvent.getEventType() || currentEvent.getEventCode() != originalEvent.getEventCode() )
                                && currentEvent.getTimestamp() >= startTimestamp && pointListFilter.size() > 0 ) {
                            // On the last event, a status change first closes the previous run at
                            // the new event's x and the previous y, which forms the vertical step.
                            PointLogbook previousPoint = pointListFilter.get( pointListFilter.size() - 1 );
                            Coordinates middlePos = new Coordinates( pointLogbook.getCoordinates().x, previousPoint.getCoordinates().y );
                            PointLogbook middlePoint = new PointLogbook( activity, driver.getHosDriverId(), currentEvent.getHosCoDriverId() );
                            middlePoint.setCoordinates( middlePos );
                            middlePoint.setMotionAction( 0 );
                            middlePoint.setEventType( previousPoint.getEventType() );
                            middlePoint.setEventCode( previousPoint.getEventCode() );
                            middlePoint.setEventOrigin( previousPoint.getEventOrigin() );
                            middlePoint.setEventStatus( previousPoint.getEventStatus() );
                            middlePoint.setEventName( previousPoint.getEventName() );
                            middlePoint.setMiddleY( previousPoint.getMiddleY() );
                            middlePoint.setTimestamp( pointLogbook.getTimestamp() );
                            middlePoint.setIsMiddlePoint( true );
                            middlePoint.setHosHeaderId( -1 );
                            middlePoint.setRemark( previousPoint.getRemark() );
                            middlePoint.setLocation( previousPoint.getLocation() );
                            middlePoint.setDurationTime( previousPoint.getDurationTime() );

                            pointList.add( middlePoint );
                            pointListFilter.add( middlePoint );
                        }

                        // Last point
                        float minX = GetXFromTimestamp( minTimestamp, startTimestamp );
                        // The last run is extended to min(now, end of day) only when that lies to
                        // its right; an event at or after that time gets no extension.
                        if ( minX > pointLogbook.getCoordinates().x ) {
                            Coordinates minPos = new Coordinates( minX, pointLogbook.getCoordinates().y );
                            PointLogbook minPoint = new PointLogbook( activity, driver.getHosDriverId(), currentEvent.getHosCoDriverId() );
                            minPoint.setCoordinates( minPos );
                            minPoint.setMotionAction( 0 );
                            minPoint.setEventType( pointLogbook.getEventType() );
                            minPoint.setEventCode( pointLogbook.getEventCode() );
                            minPoint.setEventOrigin( pointLogbook.getEventOrigin() );
                            minPoint.setEventStatus( pointLogbook.getEventStatus() );
                            minPoint.setEventName( pointLogbook.getEventName() );
                            minPoint.setMiddleY( pointLogbook.getMiddleY() );
                            minPoint.setTimestamp( minTimestamp );
                            minPoint.setIsMiddlePoint( true );
                            minPoint.setRemark( pointLogbook.getRemark() );
                            minPoint.setLocation( pointLogbook.getLocation() );
                            minPoint.setDurationTime( pointLogbook.getDurationTime() );

                            pointList.add( pointLogbook );
                            pointListFilter.add( pointLogbook );
                            pointList.add( minPoint );
                            pointListFilter.add( minPoint );
                        } else {
                            pointList.add( pointLogbook );
                            pointListFilter.add( pointLogbook );
                        }
                    } else {
                        // Close the previous status when the status changes
                        if ( ( currentEvent.getEventType() != originalEvent.getEventType() || currentEvent.getEventCode() != originalEvent.getEventCode() )
                                && currentEvent.getTimestamp() >= startTimestamp && pointListFilter.size() > 0 ) {
                            // Middle events: the same closing step on a status change, then the
                            // event's own point.
                            PointLogbook previousPoint = pointListFilter.get( pointListFilter.size() - 1 );
                            PointLogbook logbookStatePoint = new PointLogbook( activity, driver.getHosDriverId(), currentEvent.getHosCoDriverId() );
                            logbookStatePoint.setCoordinates( new Coordinates( pointLogbook.getCoordinates().x, previousPoint.getCoordinates().y ) );
                            logbookStatePoint.setMotionAction( 0 );
                            logbookStatePoint.setEventType( previousPoint.getEventType() );
                            logbookStatePoint.setEventCode( previousPoint.getEventCode() );
                            logbookStatePoint.setEventOrigin( previousPoint.getEventOrigin() );
                            logbookStatePoint.setEventStatus( previousPoint.getEventStatus() );
                            logbookStatePoint.setEventName( previousPoint.getEventName() );
                            logbookStatePoint.setMiddleY( previousPoint.getMiddleY() );
                            logbookStatePoint.setTimestamp( pointLogbook.getTimestamp() );
                            logbookStatePoint.setIsMiddlePoint( true );
                            logbookStatePoint.setRemark( previousPoint.getRemark() );
                            logbookStatePoint.setLocation( previousPoint.getLocation() );
                            logbookStatePoint.setDurationTime( previousPoint.getDurationTime() );
                            logbookStatePoint.setHosDriverId( previousPoint.getHosDriverId() );

                            pointList.add( logbookStatePoint );
                            pointListFilter.add( logbookStatePoint );
                        }
                        pointList.add( pointLogbook );
                        pointListFilter.add( pointLogbook );
                    }
                    // Events with code 0 leave through continue before this line, so they never
                    // become the reference for the next comparison.
                    originalEvent = currentEvent;
                }
            } else {
                // No events in the day and none before it: a single OFF run from midnight to
                // min(now, end of day).
                if ( beforeEvent == null ) {
                    Coordinates coordinatesStart = new Coordinates( 0, withRow / 2 );
                    PointLogbook startPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    startPoint.setCoordinates( coordinatesStart );
                    startPoint.setMotionAction( 0 );
                    startPoint.setEventType( Core.EventType.DUTY_STATUS.getCode() );
                    startPoint.setEventCode( 1 );
                    startPoint.setEventOrigin( Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal() );
                    startPoint.setEventStatus( Core.EventStatus.ACTIVE.ordinal() );
                    startPoint.setEventName( "OFF" );
                    startPoint.setMiddleY( withRow / 2 );
                    startPoint.setTimestamp( startTimestamp );
                    startPoint.setHosHeaderId( -1 );
                    startPoint.setIsMiddlePoint( true );

                    float posX1 = GetXFromTimestamp( minTimestamp, startTimestamp );
                    Coordinates coordinates2 = new Coordinates( posX1, withRow / 2 );
                    PointLogbook endPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    endPoint.setCoordinates( coordinates2 );
                    endPoint.setMotionAction( 0 );
                    endPoint.setEventType( Core.EventType.DUTY_STATUS.getCode() );
                    endPoint.setEventCode( 1 );
                    endPoint.setEventOrigin( Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal() );
                    endPoint.setEventStatus( Core.EventStatus.ACTIVE.ordinal() );
                    endPoint.setEventName( "OFF" );
                    endPoint.setMiddleY( withRow / 2 );
                    endPoint.setTimestamp( minTimestamp );
                    endPoint.setIsMiddlePoint( true );

                    pointList.add( startPoint );
                    pointList.add( endPoint );
                    pointListFilter.add( startPoint );
                    pointListFilter.add( endPoint );
                } else {
                    // No events in the day: the status of the event before the day fills the chart
                    // from midnight to min(now, end of day).
                    if ( !existAutomaticDriving ) {
                        existAutomaticDriving = EventBL.IsEventAutomatic( beforeEvent );
                    }
                    PointLogbook pointLogbook = CreatePointLogbookFromEvent( beforeEvent );
                    pointLogbook.setTimestamp( startTimestamp );
                    float posX1 = GetXFromTimestamp( minTimestamp, startTimestamp );
                    Coordinates coordinates2 = new Coordinates( posX1, pointLogbook.getCoordinates().y );
                    PointLogbook endPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    endPoint.setCoordinates( coordinates2 );
                    endPoint.setMotionAction( 0 );
                    endPoint.setEventType( pointLogbook.getEventType() );
                    endPoint.setEventCode( pointLogbook.getEventCode() );
                    endPoint.setEventOrigin( pointLogbook.getEventOrigin() );
                    endPoint.setEventStatus( pointLogbook.getEventStatus() );
                    endPoint.setEventName( pointLogbook.getEventName() );
                    endPoint.setMiddleY( pointLogbook.getMiddleY() );
                    endPoint.setTimestamp( minTimestamp );
                    endPoint.setIsMiddlePoint( true );
                    endPoint.setRemark( pointLogbook.getRemark() );
                    endPoint.setLocation( pointLogbook.getLocation() );
                    endPoint.setDurationTime( pointLogbook.getDurationTime() );

                    pointList.add( pointLogbook );
                    pointList.add( endPoint );
                    pointListFilter.add( pointLogbook );
                    pointListFilter.add( endPoint );
                }
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.CreatePointListFromEvent: " + ex.getMessage());
        }
    }

    //Create point from Event used to preview in graph
    private PointLogbook CreatePointLogbookFromEvent(Event event) {
        // Builds a chart point for an event. An exception is swallowed, and the point is returned
        // as far as it was filled.
        PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
        try {
            // Times before the day map to x 0 and times past the end to the right edge.
            float posX = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
            // PointLogbook picks y from the event code, the type and the first client data field.
            float posY = pointLogbook.getNewMiddleYFromEventCode(withRow, event.getEventCode(), event.getEventType(), event.getClientData1());
            Coordinates coordinatesStart = new Coordinates(posX, posY);
            pointLogbook.setCoordinates(coordinatesStart);
            pointLogbook.setMotionAction(0);
            pointLogbook.setEventType(event.getEventType());
            pointLogbook.setEventCode(event.getEventCode());
            pointLogbook.setEventOrigin(event.getEventOrigin());
            pointLogbook.setEventStatus(event.getEventStatus());
            pointLogbook.setEventName(event.getNewDriverStatus());
            pointLogbook.setMiddleY(posY);
            pointLogbook.setTimestamp(event.getTimestamp());
            // The header id is what FillEventTouched later uses to find the stored event.
            pointLogbook.setHosHeaderId(event.getHosHeaderId());
            pointLogbook.setIsMiddlePoint(false);
            pointLogbook.setRemark(event.getRemark());
            pointLogbook.setLocation(event.getLocation());
            pointLogbook.setDurationTime(event.getDurationTime());
        } catch ( Exception ex ) {

        }
        return pointLogbook;
    }

    /**
     * Returns the first event whose timestamp, code, type and status all equal the point's, or
     * null.
     */
    private Event findEventForPointLogbook(PointLogbook pointLogbook) {
        Event foundEvent = null;
        for ( Event event : duties ) {
            if ( event.getTimestamp() == pointLogbook.getTimestamp()
                    && event.getEventCode() == pointLogbook.getEventCode()
                    && event.getEventType() == pointLogbook.getEventType()
                    && event.getEventStatus() == pointLogbook.getEventStatus()
            ) {
                foundEvent = event;
                break;
            }
        }

        return foundEvent;
    }

    private PointLogbook findPointLogbook(String idPoint, Coordinates coordinates) {
        PointLogbook foundPoint = null;
        for ( PointLogbook point : pointListFilter ) {
            if ( point.getIdPoint().equals( idPoint ) ) {
                foundPoint = point;
                break;
            }
        }
        return foundPoint;
    }

    /**
     * Static, so they are shared by every instance of this fragment. editPointLogbook and
     * editEvent set them, and addEvent, updateEvent and confirmUpdateEvent read them afterwards.
     */
    private static boolean isDateUpdated, isStatusUpdated, isLocationUpdated, isRemarkUpdated;

    /**
     * Edits a point that has no stored event. Nothing changed restores the point and says so. A
     * date change must fall strictly between the points two places away. Example: with those
     * points at S+3600 and S+7200, S+5400 passes and S+7200 fails.
     */
    private void editPointLogbook(String location, String status, long newTimestamp, String remark) {
        isLocationUpdated = EditPointLogbookController.isLocationUpdated(pointLogbookTouched, location);

        isStatusUpdated = EditPointLogbookController.isStatusUpdated(pointLogbookTouched, status);

        isDateUpdated = EditPointLogbookController.isDateUpdated(pointLogbookTouched, newTimestamp);

        isRemarkUpdated = EditPointLogbookController.isRemarkUpdated(pointLogbookTouched, remark);

        if (isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated) {
            if (!isDateUpdated) {
                validatePointLogbook(location, status, newTimestamp, remark, viewTouched);
            } else if ((beforeOfBeforePointLogbook == null || beforeOfBeforePointLogbook.getTimestamp() < newTimestamp)
                    && (nextOfNextPointLogbook == null || nextOfNextPointLogbook.getTimestamp() > newTimestamp)
            ) {
                validatePointLogbook(location, status, newTimestamp, remark, viewTouched);
            } else {
                //Restore old values
                RestoreOldValuesOfPoint(viewTouched);
                Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
            }
        } else {
            //Restore old values
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Edits a stored event. A date change needs both boundary events and must fall strictly
     * between them; otherwise the point is restored with a date error.
     */
    private void editEvent(String location, String status, long newTimestamp, String remark) {

        isLocationUpdated = EditLogController.isLocationUpdated(eventTouched, location);

        isStatusUpdated = EditLogController.isStatusUpdated(eventTouched, status);

        isDateUpdated = EditLogController.isDateUpdated(eventTouched, newTimestamp);

        // A local, unlike the three shared flags, because nothing later reads it.
        boolean remarkUpdated = EditLogController.isRemarkUpdated(eventTouched, remark);

        if (isLocationUpdated || isStatusUpdated || isDateUpdated || remarkUpdated) {

            if ( !isDateUpdated ) {
                addEvent();
            } else if ( beforeTouched != null && nextTouched != null
                        && beforeTouched.getTimestamp() < newTimestamp
                        && nextTouched.getTimestamp() > newTimestamp ) {
                    addEvent();
            } else {
                // Restore old values
                RestoreOldValuesOfPoint( viewTouched );
                Toast.makeText( activity, getString( R.string.date_time_wrong ), Toast.LENGTH_SHORT ).show();
            }

        } else {
            //Restore old values
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the new event from the dialog values, checks its start with validateEvent, and lets
     * the controller's code choose between saving and a message. Codes not listed here neither
     * save nor restore.
     */
    private void addEvent() {
        Event event = EventBL.buildNewEvent(eventTouched, beforeTouched, startCalendar.getTimeInMillis() / 1000, String.valueOf(statusesSpinner.getSelectedItem()),
                isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());
        if (validateEvent(startCalendar.getTimeInMillis() / 1000)) {
            // Shadows the field of the same name: the touched event's current time, or 0 when
            // there is none.
            long startTimestamp = eventTouched != null ? eventTouched.getTimestamp() : 0;
            int code = EditLogController.checkFromApp(event, startTimestamp);
            switch (code) {
                // Code 200: with no stored event behind the point a new one is created; otherwise
                // the stored one is replaced.
                case 200: {
                    if (eventTouched == null) {
                        createEvent(event);
                    } else {
                        updateEvent(event);
                    }
                    break;
                }
                case 506: {

                    // Restore old values
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 502: {
                    // Restore old values
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 503: {
                    // Restore old values
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 504: {
                    // Restore old values
                    RestoreOldValuesOfPoint(viewTouched);
                    etLocation.setError(getString(R.string.field_between, 5, 60));
                    Toast.makeText(activity, getString(R.string.field_between, 5, 60), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 505: {
                    // Restore old values
                    RestoreOldValuesOfPoint(viewTouched);
                    etTextAreaReason.setError(getString(R.string.remark_validation));
                    Toast.makeText(activity, getString(R.string.remark_validation), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Changing the start of a driving event, or of the event that follows driving, needs
     * confirmation first. Cancel restores the dragged point.
     */
    private void updateEvent(Event event) {
        if (("D".equals(EventBL.GetNewDutyStatus(eventTouched)) || "D".equals(EventBL.GetNewDutyStatus(beforeTouched))) && isDateUpdated) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.edit_driving_title));
            builder.setMessage(getString(R.string.edit_driving_message));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmUpdateEvent(event);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    RestoreOldValuesOfPoint(viewTouched);
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } else {
            confirmUpdateEvent(event);
        }
    }

    /**
     * The old event is disabled first in both branches. A status or time change goes through
     * EventBL.confirmUpdateEvent with both neighbours, and the adjuster runs again. A change to
     * location or remark only adds the new event, queues it for transfer and reloads the chart
     * directly.
     */
    private void confirmUpdateEvent(Event event) {
        EventBL.disableEvent(eventTouched);
        if (isStatusUpdated || isDateUpdated) {
            EventBL.confirmUpdateEvent(event, eventTouched, nextTouched, beforeTouched, isStatusUpdated, isLocationUpdated);
            AdjusterTaskController mAdjusterTaskController = new AdjusterTaskController();
            mAdjusterTaskController.setListener(this);
            mAdjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } else {
            EventBL.AddEvent(event);
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            if(eventTouched != null) {
                initCollection();
                loadData = false;
            }
        }
    }

    /**
     * A new driving event shows how long it would last: the time until the next stored event, or
     * the current-status text when none follows.
     */
    private void createEvent(Event event) {
        if ("D".equals(EventBL.GetNewDutyStatus(event))) {
            String newTime = getString(R.string.current_status_driving);

            Event eventAfter = EventBL.GetAfter( driver.getHosDriverId(), event.getTimestamp());
            if (eventAfter != null) {
                newTime = Utils.FormatDateToString(event.getTimestamp(), eventAfter.getTimestamp(), "h ", "m");
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.create_driving_title));
            builder.setMessage(getString(R.string.create_driving_message) + " " + newTime);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmAddEvent(event);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    RestoreOldValuesOfPoint(viewTouched);
                    dialogInterface.cancel();
                }
            });
            builder.show();
        } else {
            confirmAddEvent(event);
        }
    }

    /**
     * Saves, then runs the adjuster again for the driver's cycle window; onAdjustedTask reloads
     * only when eventTouched is set.
     */
    private void confirmAddEvent(Event event) {
        EventBL.ConfirmAddEvent(event);
        AdjusterTaskController mAdjusterTaskController = new AdjusterTaskController();
        mAdjusterTaskController.setListener(this);
        mAdjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    // Create or update Logbook and Events
    private void GenerateFinalsEvents() {

        // Replaces the whole day. Every stored event between startTimestamp and endTimestamp is
        // removed, then each entry of duties is completed by EventBL.buildNewEventForDraw and
        // added. That call gets the event before the day and the current location. The adjuster
        // then runs once. Steps already done are not undone when an exception is logged part way.
        try {
            List<Event> eventsList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            // Drop current events list
            for (Event removeEvent : eventsList) {
               EventBL.RemoveEvent(removeEvent);
            }

            // Genera new list with current points list
            for (Event currentEvent : duties) {
                EventBL.buildNewEventForDraw(currentEvent, beforeOfStarDay, Utils.getGeoLocation(), "");
                EventBL.ConfirmAddEvent(currentEvent);
            }

            AdjusterTaskController mAdjusterTaskController = new AdjusterTaskController();
            mAdjusterTaskController.setListener(this);
            mAdjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.GenerateFinalsEvents: " + ex.getMessage());
        }
    }

    //Fill fake point list when is not first point of the day
    private void FillFakePoint() {
        // Pads the start of a drawn line so it begins at midnight. With no event before the day, a
        // non-OFF start gets an OFF run from x 0, and an OFF start is pulled to x 0. With an
        // earlier event, a different status gets that status's run from x 0, and the same status
        // is pulled to x 0. CreateFilterList clears the list each frame while there are samples,
        // so inserted points do not pile up.
        try {
            if ( pointListFilter.size() > 0 ) {
                PointLogbook logbook = pointListFilter.get( 0 );

                if ( beforeOfStarDay == null ) {

                    if ( logbook.getEventCode() != 1 && logbook.getCoordinates().x > 0 ) {

                        Coordinates coordinatesStart = new Coordinates( 0, withRow / 2 );
                        PointLogbook startPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                        startPoint.setCoordinates( coordinatesStart );
                        startPoint.setMotionAction( 0 );
                        startPoint.setEventType( Core.EventType.DUTY_STATUS.getCode() );
                        startPoint.setEventCode( 1 );
                        startPoint.setEventOrigin( Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal() );
                        startPoint.setEventStatus( Core.EventStatus.ACTIVE.ordinal() );
                        startPoint.setEventName( "OFF" );
                        startPoint.setMiddleY( withRow / 2 );
                        startPoint.setTimestamp( startTimestamp );

                        Coordinates coordinates1 = new Coordinates( logbook.getCoordinates().x, withRow / 2 );
                        PointLogbook endPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                        endPoint.setCoordinates( coordinates1 );
                        endPoint.setMotionAction( 0 );
                        endPoint.setEventType( Core.EventType.DUTY_STATUS.getCode() );
                        endPoint.setEventCode( 1 );
                        endPoint.setEventOrigin( Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal() );
                        endPoint.setEventStatus( Core.EventStatus.ACTIVE.ordinal() );
                        endPoint.setEventName( "OFF" );
                        endPoint.setMiddleY( withRow / 2 );
                        endPoint.setTimestamp( logbook.getTimestamp() );
                        endPoint.setIsMiddlePoint( true );
                        pointListFilter.add( 0, startPoint );
                        pointListFilter.add( 1, endPoint );
                    } else if ( logbook.getEventCode() == 1 && logbook.getCoordinates().x > 0 ) {
                        // Set the same position
                        Coordinates fakeCoordinate = new Coordinates( 0, withRow / 2 );
                        // Only the first point moves, and its y becomes withRow / 2 as well.
                        pointListFilter.get( 0 ).setTimestamp( startTimestamp );
                        pointListFilter.get( 0 ).setCoordinates( fakeCoordinate );
                    }
                }
                else if ( logbook.getEventCode() != beforeOfStarDay.getEventCode() && logbook.getCoordinates().x > 0 ) {
                    // The earlier event's time is before the day, so its point starts at x 0 on
                    // its own row.
                    PointLogbook changePoint = CreatePointLogbookFromEvent( beforeOfStarDay );
                    changePoint.setTimestamp( startTimestamp );

                    // Calculate X point position
                    Coordinates middlePos = new Coordinates( logbook.getCoordinates().x, changePoint.getCoordinates().y );

                    PointLogbook endPoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    endPoint.setCoordinates( middlePos );
                    endPoint.setMotionAction( 0 );
                    endPoint.setEventType( changePoint.getEventType() );
                    endPoint.setEventCode( changePoint.getEventCode() );
                    endPoint.setEventOrigin( changePoint.getEventOrigin() );
                    endPoint.setEventStatus( changePoint.getEventStatus() );
                    endPoint.setEventName( changePoint.getEventName() );
                    endPoint.setMiddleY( changePoint.getMiddleY() );
                    endPoint.setTimestamp( logbook.getTimestamp() );
                    endPoint.setIsMiddlePoint( true );
                    endPoint.setRemark( changePoint.getRemark() );
                    endPoint.setLocation( changePoint.getLocation() );
                    endPoint.setDurationTime( changePoint.getDurationTime() );

                    pointListFilter.add( 0, changePoint );
                    pointListFilter.add( 1, endPoint );

                } else if ( logbook.getEventCode() == beforeOfStarDay.getEventCode() && logbook.getCoordinates().x > 0 ) {
                    // Set the same position
                    Coordinates fakeCoordinate = new Coordinates( 0, withRow / 2 );
                    // As above, the first point moves to x 0 and y withRow / 2.
                    pointListFilter.get( 0 ).setTimestamp( startTimestamp );
                    pointListFilter.get( 0 ).setCoordinates( fakeCoordinate );
                }
            }

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.FillFakePoint: " + ex.getMessage());
        }

    }

    //Fill all points necessary to mark the event from the current point list
    public void CreateFilterList() {

        // Turns the raw samples in pointList into pointListFilter and duties. The first sample
        // starts the line. Each later status change adds a closing point at the old y and a start
        // point at the new y at the change's x, and each start also becomes an Event. The last
        // status runs to the x of now, or to the right edge for a past day.
        try {

            // Cleared only when there are samples, so an empty drawing keeps the previous lists.
            if ( pointList.size() > 0 ) {
                pointListFilter.clear();
                duties.clear();
            }

            long nowTimestamp = System.currentTimeMillis() / 1000;
            // End of the last run: the right edge, or the x of now while today is shown.
            float maxX = withCanvas;
            if ( endTimestamp > nowTimestamp ) {
                maxX = GetXFromTimestamp( nowTimestamp, startTimestamp );
            }

            for ( int i = 0; i < pointList.size(); i++ ) {

                PointLogbook currentPoint = pointList.get( i );
                // Built for every sample, but kept only for the first one added below.
                Event newEvent = CreateEventFromPointLogbook( currentPoint );

                // Refresh point Y
                currentPoint.setCoordinates( new Coordinates( currentPoint.getCoordinates().x, currentPoint.getMiddleY() ) );

                // Only the first sample reaches this; afterwards the list is never empty.
                if ( pointListFilter.size() == 0 ) {
                    pointListFilter.add( currentPoint );
                    duties.add( newEvent );
                }

                // Example on a 960-pixel chart at 12:00 today: OFF samples from x 0 to 100, then
                // ON samples from x 101 to 300. This gives OFF at 0, a closing OFF at 101, ON at
                // 101 and a closing ON at 480, with two events in duties.
                PointLogbook nextChangeEvent = getNextChangeEvent( currentPoint, i );
                if ( nextChangeEvent != null ) {
                    // Jumps to the change sample; the loop's own increment then continues with the
                    // sample after it, so the samples in between are dropped.
                    i = pointList.indexOf( nextChangeEvent );
                    // Extend Line
                    PointLogbook changePoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    // Closing point: the old status's y at the change's x, marked as a middle
                    // point so it gets no marker.
                    changePoint.setCoordinates( new Coordinates( nextChangeEvent.getCoordinates().x, currentPoint.getMiddleY() ) );
                    changePoint.setMotionAction( currentPoint.getMotionAction() );
                    changePoint.setEventType( currentPoint.getEventType() );
                    changePoint.setEventCode( currentPoint.getEventCode() );
                    changePoint.setEventOrigin( currentPoint.getEventOrigin() );
                    changePoint.setEventStatus( currentPoint.getEventStatus() );
                    changePoint.setEventName( currentPoint.getEventName() );
                    changePoint.setMiddleY( currentPoint.getMiddleY() );
                    changePoint.setTimestamp( nextChangeEvent.getTimestamp() );
                    changePoint.setIsMiddlePoint( true );

                    PointLogbook changePoint1 = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    // Start point of the new status at its middle y. It is not a middle point, and
                    // its event carries this new point's id.
                    changePoint1.setCoordinates( new Coordinates( nextChangeEvent.getCoordinates().x, nextChangeEvent.getMiddleY() ) );
                    changePoint1.setMotionAction( nextChangeEvent.getMotionAction() );
                    changePoint1.setEventType( nextChangeEvent.getEventType() );
                    changePoint1.setEventCode( nextChangeEvent.getEventCode() );
                    changePoint1.setEventOrigin( nextChangeEvent.getEventOrigin() );
                    changePoint1.setEventStatus( nextChangeEvent.getEventStatus() );
                    changePoint1.setEventName( nextChangeEvent.getEventName() );
                    changePoint1.setMiddleY( nextChangeEvent.getMiddleY() );
                    changePoint1.setTimestamp( nextChangeEvent.getTimestamp() );
                    Event nextChangedEvent = CreateEventFromPointLogbook( changePoint1 );
                    // Chart List
                    pointListFilter.add( changePoint );
                    pointListFilter.add( changePoint1 );
                    duties.add( nextChangedEvent );
                } else {
                    // No further change: the current status runs to maxX and the loop ends.
                    PointLogbook lastChangePoint = new PointLogbook( activity, driver.getHosDriverId(), hosCoDriverId );
                    lastChangePoint.setCoordinates( new Coordinates( maxX, currentPoint.getMiddleY() ) );
                    lastChangePoint.setMotionAction( currentPoint.getMotionAction() );
                    lastChangePoint.setEventType( currentPoint.getEventType() );
                    lastChangePoint.setEventCode( currentPoint.getEventCode() );
                    lastChangePoint.setEventOrigin( currentPoint.getEventOrigin() );
                    lastChangePoint.setEventStatus( currentPoint.getEventStatus() );
                    lastChangePoint.setEventName( currentPoint.getEventName() );
                    lastChangePoint.setMiddleY( currentPoint.getMiddleY() );
                    // At the right edge GetTimestampFromX returns endTimestamp itself.
                    lastChangePoint.setTimestamp( GetTimestampFromX( maxX, startTimestamp, endTimestamp, driver.getTimeZone() ) );
                    lastChangePoint.setIsMiddlePoint( true );
                    pointListFilter.add( lastChangePoint );
                    break;
                }
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.CreateFilterList: " + ex.getMessage());
        }
    }

    //Validate point
    private void validatePointLogbook(String location, String status, long newTimestamp, String remark, View view) {
        // Works on a clone of the touched point. On code 200 the new position and its time are
        // applied through UpdatePointInNewPosition, with isFromEdit true so no dialog opens again.
        PointLogbook editedPointLogbook = pointLogbookTouched.clone(this.activity);
        editedPointLogbook.setLocation( location );
        editedPointLogbook.setEventName(status);
        editedPointLogbook.setTimestamp( newTimestamp );
        editedPointLogbook.setRemark( remark );

        //Update Y and X Coordinates
        float posX = GetXFromTimestamp(newTimestamp, startTimestamp);
        float posY = editedPointLogbook.getMiddleY();
        // A status change moves y to the middle of that status's row, as PointLogbook chooses it.
        if (isStatusUpdated) {
            posY = editedPointLogbook.getNewMiddleYFromEventStatus(withRow, status);
            editedPointLogbook.setMiddleY(posY);
        }
        Coordinates coordinates = new Coordinates(posX, posY);
        editedPointLogbook.setCoordinates(coordinates);
        editedPointLogbook.setEventInformation( withCanvas, highCanvas, withRow, withColumn, editedPointLogbook.getEventType() );

        // The controller gets the points two places away as bounds; its codes map to the same
        // messages as in addEvent.
        int code = EditPointLogbookController.checkFromApp(editedPointLogbook, beforeOfBeforePointLogbook, nextOfNextPointLogbook, newTimestamp);
        switch (code) {
            case 200: {
                // Uses the action of the field motionEvent, the last touch seen by onTouch.
                UpdatePointInNewPosition(coordinates, view, motionEvent.getAction(), true);
                break;
            }
            case 506: {
                // Restore old values
                RestoreOldValuesOfPoint(view);
                Toast.makeText(activity, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                break;
            }
            case 502: {
                // Restore old values
                RestoreOldValuesOfPoint(view);
                Toast.makeText(activity, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                break;
            }
            case 503: {
                // Restore old values
                RestoreOldValuesOfPoint(view);
                Toast.makeText(activity, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                break;
            }
            case 504: {
                // Restore old values
                RestoreOldValuesOfPoint(view);
                etLocation.setError(getString(R.string.field_between, 5, 60));
                Toast.makeText(activity, getString(R.string.field_between, 5, 60), Toast.LENGTH_SHORT).show();
                break;
            }
            case 505: {
                // Restore old values
                RestoreOldValuesOfPoint(view);
                etTextAreaReason.setError(getString(R.string.remark_validation));
                Toast.makeText(activity, getString(R.string.remark_validation), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    // Restore old position when show warning message
    private void RestoreOldValuesOfPoint(View view) {

        // Acts only in move mode. It puts the clones from ACTION_DOWN back into pointListFilter
        // and moves the touched marker back; the neighbours' markers are not moved here.
        try {
            if ( moveAction ) {
                if ( oldPointLogbook != null ) {
                    pointListFilter.set( indexTouched, oldPointLogbook );
                    view.setX( oldPointLogbook.getCoordinates().x - 12 );
                    view.setY( oldPointLogbook.getCoordinates().y - 12 );
                }

                // Each neighbour is written only when its index is still inside the list.
                if ( oldBeforePointLogbook != null && indexTouched - 1 >= 0 ) {
                    pointListFilter.set( indexTouched - 1, oldBeforePointLogbook );
                }

                if ( oldNextPointLogbook != null && indexTouched + 1 < pointListFilter.size() ) {
                    pointListFilter.set( indexTouched + 1, oldNextPointLogbook );
                }
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.RestoreOldValuesOfPoint: " + ex.getMessage());
        }
    }

    // Search event from point clicked
    private Event GetEventByIdPoint(String idPoint) {
        // Linear search of duties for the event whose additional data equals the point id; null
        // when none matches.
        Event selectedDuty = null;
        try {
            for ( int i = 0; i < duties.size(); i++ ) {
                Event duty = duties.get( i );
                if ( duty.getAdditionalData() != null && duty.getAdditionalData().equals( idPoint ) ) {
                    selectedDuty = duty;
                    break;
                }
            }
        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.GetEventByIdPoint: " + ex.getMessage());
        }
        return selectedDuty;
    }

    //Create new event from point
    private Event CreateEventFromPointLogbook(PointLogbook currentPoint) {

        // Copies the status fields, time, header id, remark, location text, duration and driver
        // id. Additional data gets the point id, so GetEventByIdPoint can find the event from a
        // marker later. An exception leaves the event partly filled, and it is still returned.
        Event newEvent = new Event();
        try {
            newEvent.setEventType( currentPoint.getEventType() );
            newEvent.setEventCode( currentPoint.getEventCode() );
            newEvent.setEventOrigin( currentPoint.getEventOrigin() );
            newEvent.setEventStatus( currentPoint.getEventStatus() );
            newEvent.setTimestamp( currentPoint.getTimestamp() );
            newEvent.setNewDriverStatus( currentPoint.getEventName() );
            newEvent.setHosHeaderId( currentPoint.getHosHeaderId() );
            newEvent.setAdditionalData( currentPoint.getIdPoint() );
            newEvent.setRemark( currentPoint.getRemark() );
            newEvent.setDriverLocationDesc( currentPoint.getLocation() );
            newEvent.setDurationTime( currentPoint.getDurationTime() );
            newEvent.setHosDriverId( currentPoint.getHosDriverId() );

        } catch ( Exception ex ) {
            FirebaseCrashlytics.getInstance().log("LogbookActivity.CreateEventFromPointLogbook: " + ex.getMessage());
        }
        return newEvent;
    }

    /**
     * Called when the adjuster task finishes. When a stored event was touched, fresh lists and
     * loadData = false make the next frame reload the day.
     */
    @Override
    public void onAdjustedTask() {
        if(eventTouched != null) {
            initCollection();
            loadData = false;
        }
    }

    /**
     * Keeps the time of day from startCalendar. The new date is checked with validateEvent only
     * when a stored event is being edited, and a rejected date leaves startCalendar and the label
     * unchanged.
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String pickerTitle) {
        Calendar newCalendar = GregorianCalendar.getInstance();
        newCalendar.setTimeZone(timeZone);
        newCalendar.set(year, monthOfYear, dayOfMonth);
        newCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        newCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
        // Only year to minute were set, so the seconds of this check come from the current clock.
        long newTimestamp = newCalendar.getTimeInMillis() / 1000;
        if (!isEventEdit || validateEvent(newTimestamp)) {
            startCalendar.set(year, monthOfYear, dayOfMonth);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
        }
    }

    /**
     * Keeps the date from startCalendar and applies the chosen hour and minute only after the same
     * validation as the date picker.
     */
    @Override
    public void eventTimePicked(TimePicker view, int hour, int minute, String pickerTitle) {
        Calendar newCalendar = GregorianCalendar.getInstance();
        newCalendar.setTimeZone( timeZone );
        newCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        newCalendar.set(Calendar.HOUR_OF_DAY,hour);
        newCalendar.set(Calendar.MINUTE, minute);
        long newTimestamp = newCalendar.getTimeInMillis() / 1000;
        if (!isEventEdit || validateEvent(newTimestamp)) {
            startCalendar.set(Calendar.HOUR_OF_DAY, hour);
            startCalendar.set(Calendar.MINUTE, minute);
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
        }
    }

    /**
     * Only non-empty ids are applied.
     */
    @Override
    public void eventOnClickEditLog(String idPoint, Coordinates coordinates, View view, MotionEvent motionEvent) {
        if(idPoint!= null && idPoint.length() > 0){
            updatePointLogbook(idPoint, coordinates);
        }
    }

    /**
     * Sets the coordinates of every point with the id, without stopping at the first match;
     * timestamps are not changed.
     */
    private void updatePointLogbook(String idPoint, Coordinates coordinates) {
        PointLogbook currentPoint;
        for ( int i = 0; i < pointListFilter.size(); i++ ) {
            currentPoint = pointListFilter.get( i );
            if ( currentPoint.getIdPoint().equals( idPoint ) ) {
                currentPoint.setCoordinates( coordinates );
            }
        }
    }

    /**
     * Miles for the shown day from the last refreshData, before any conversion to kilometres.
     */
    public double getDrivenDistance() {
        return drivenDistance;
    }

    /**
     * Fills the location as name, space, comma, space, province and clears any field error;
     * ignored until a dialog has bound etLocation.
     */
    @Override
    public void OnLocationSelected(GeoLocation geolocation) {

        if(geolocation != null){
            if(etLocation != null){
                etLocation.setError(null);
                String locationDescription = String.format("%s , %s", geolocation.getGeoGraphicalName(), geolocation.getProvince());
                etLocation.setText(locationDescription);
            }
        }
    }
}
