/*
 * Drives the main screen. It enables or disables the seven status buttons and their optional
 * layout wrappers together, and starts logout behind a spinner that cannot be dismissed. It draws
 * hour gauges, either circular progress bars or two-slice donut charts, colored green,
 * first-warning or second-warning against hour thresholds. It also refreshes counters for the
 * active driver from the business-logic classes. All gauge overloads funnel into one chart
 * builder: the daily wrapper puts thresholds at max-2 and max-1 hours, and the weekly wrapper at
 * max-12 and max-6.
 */
package apollo.hos;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.core.content.res.ResourcesCompat;
import bussinessLogic.EventBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.ViolationBL;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;
import interfaces.OnECMChangeListener;
import java.util.ArrayList;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import tasks.LogoutTaskController;
import utils.MyActivity;
import utils.MySingleton;

import utilsGraph.TimeFormatter;

/**
 * Of the implemented interfaces, the code here registers only the logout delegate, by passing this
 * activity to LogoutTaskController.setListener.
 */
public class PrincipalActivity extends MyActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        OnChartGestureListener,
        IDelegateAdjusterTaskControl,
        OnECMChangeListener,
        IUpdateLocationSelected,
        IDelegateLogoutTaskController
{
    /**
     * Must be set before LoadCounterValues runs; if it is null the first counter call throws, the
     * exception is logged, and every counter keeps its previous value.
     */
    private Driver activeDriver = null;
    /**
     * When null, certificationsCount is forced to 0 instead of being computed from certifying
     * dates.
     */
    private DriverAcum activeDriverAcum = null;

    /**
     * Recreated on each EndPointLogout call as a non-cancelable spinner.
     */
    private ProgressDialog dialog;
    private LogoutTaskController logoutTaskController;
    private int violationCount = 0;
    private int shipmentCount = 0;
    private int inspectionsCount = 0;
    private int notificationCount = 0;
    /**
     * Its final value after LoadCounterValues is the number of dates to certify, or 0 when there
     * is no accumulator, not the notification count first assigned to it.
     */
    private int certificationsCount = 0;
    private int annotationsCount = 0;

    private Button btnOff;
    private Button btnSB;
    private Button btnD;
    private Button btnOn;
    private Button btnPS;
    private Button btnPU;
    private Button btnYM;

    private LinearLayout llBtnOff;
    private LinearLayout llBtnSB;
    private LinearLayout llBtnD;
    private LinearLayout llBtnOn;
    private LinearLayout llBtnPS;
    private LinearLayout llBtnPU;
    private LinearLayout llBtnYM;

    private PieChart chartWeekOnDuty;

    /**
     * The buttons are dereferenced without null checks, so a missing button throws; the catch logs
     * it and leaves every later button in its old state. The layout wrappers are optional and
     * checked individually.
     */
    private void DisableAllButton() {
        try {
            btnOff.setEnabled(false);
            btnSB.setEnabled(false);
            btnD.setEnabled(false);
            btnOn.setEnabled(false);
            btnPS.setEnabled(false);
            btnPU.setEnabled(false);
            btnYM.setEnabled(false);
            if(llBtnOff != null) llBtnOff.setEnabled(false);
            if(llBtnSB != null) llBtnSB.setEnabled(false);
            if(llBtnD != null) llBtnD.setEnabled(false);
            if(llBtnOn != null) llBtnOn.setEnabled(false);
            if(llBtnPS != null) llBtnPS.setEnabled(false);
            if(llBtnPU != null) llBtnPU.setEnabled(false);
            if(llBtnYM != null) llBtnYM.setEnabled(false);
        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }

    /**
     * Mirror of DisableAllButton with the same failure behavior: a null button stops enabling at
     * that point.
     */
    private void EnableAllButton() {
        try {
            btnOff.setEnabled(true);
            btnSB.setEnabled(true);
            btnD.setEnabled(true);
            btnOn.setEnabled(true);
            btnPS.setEnabled(true);
            btnPU.setEnabled(true);
            btnYM.setEnabled(true);
            if(llBtnOff != null) llBtnOff.setEnabled(true);
            if(llBtnSB != null) llBtnSB.setEnabled(true);
            if(llBtnD != null) llBtnD.setEnabled(true);
            if(llBtnOn != null) llBtnOn.setEnabled(true);
            if(llBtnPS != null) llBtnPS.setEnabled(true);
            if(llBtnPU != null) llBtnPU.setEnabled(true);
            if(llBtnYM != null) llBtnYM.setEnabled(true);

        }
        catch (Exception ex)
        {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
    }


    /**
     * The spinner stays up until the controller reports back through this activity as its
     * IDelegateLogoutTaskController. Any exception while setting up is swallowed without logging.
     */
    private void EndPointLogout() {
        try {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.logging_out));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
            logoutTaskController = new LogoutTaskController();
            logoutTaskController.setListener(this);
            logoutTaskController.execute(1);
        }catch (java.lang.Exception ex)
        {

        }
    }

    /**
     * Picks the dial color: green by default, yellow when warning1_hour <= currentValue <
     * warning2_hour, red at or above warning2_hour. For example, current 9 with warnings 8 and 10
     * gives yellow. isEmpty skips the threshold checks, so the dial stays green, and zeroes both
     * values.
     */
    private void InitGraph(final ProgressBar progressBarDial, double currentValue, int maxValue, double warning1_hour, double warning2_hour, boolean isEmpty){
        try {
            Drawable progressDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.circular_progress_bar_green,null);
            if (isEmpty){
                currentValue = 0;
                maxValue = 0;
            }else if(currentValue >= warning1_hour && currentValue < warning2_hour ){
                progressDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.circular_progress_bar_yellow,null);
            }else if(currentValue >= warning2_hour ){
                progressDrawable = ResourcesCompat.getDrawable(getResources(),R.drawable.circular_progress_bar_red,null);
            }
            progressBarDial.setProgressDrawable(progressDrawable);
            final ObjectAnimator animator;
            // With isEmpty, 0 < 0 is false, so an empty dial falls to the else branch and animates
            // to the bar's existing progress.
            if(currentValue < maxValue) {
                animator = ObjectAnimator.ofInt(progressBarDial, "secondaryProgress",
                        0, getCurrentProgress(currentValue, maxValue, progressBarDial.getProgress(), progressBarDial.getMax()));
            }else{
                // current value at or above max value: animate up to the bar's progress
                animator = ObjectAnimator.ofInt(progressBarDial, "secondaryProgress",0, progressBarDial.getProgress());
            }

            // Sweeps secondaryProgress from 0 to the target over two seconds, slowing toward the
            // end.
            animator.setDuration(2000);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }catch(Exception ex){
            FirebaseCrashlytics.getInstance().log("FloatingSmallViewService: InitGraph" + ex.getMessage());
        }
    }

    /**
     * Daily donut: the remaining slice is maxValue - currentValue, clamped to 0 once the max is
     * exceeded so the ring reads full. For example, max 11 and current 9.5 give slices 9.5 and 1.5
     * with warnings at 9 and 10, so the first-warning color and center text "11H".
     */
    private void InitGraph(PieChart pieChart, double currentValue, int maxValue, String subText, boolean isEmpty){
        try {
            if(currentValue > maxValue)
            {
                InitGraph(pieChart,String.valueOf(maxValue) + "H", currentValue, 0, (maxValue - 2),  (maxValue - 1), isEmpty);
            }
            else
            {
                InitGraph(pieChart,String.valueOf(maxValue) + "H", currentValue, (maxValue - currentValue), (maxValue - 2),  (maxValue - 1), isEmpty);
            }
            pieChart.setDescription(subText);
            // The description offset scales with the system screen density, so at 160 dpi it lands
            // at x 115.2 and y 11.2.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            pieChart.setDescriptionPosition((float) (dm.densityDpi * 0.72),(float) (dm.densityDpi * 0.07));
        }catch(Exception ex){
        }
    }

    /**
     * Builds the two-slice donut: the first slice is the used hours in the threshold color, and
     * the second is emptyValue in the background color. In night mode the center text and
     * description are drawn white.
     */
    private void InitGraph(final PieChart pieChart, String displayText, double currentValue, double emptyValue, double warning1_hour, double warning2_hour ,boolean isEmpty){
        try {
            int pieDisplayTextColor = ResourcesCompat.getColor(getResources(), R.color.white,null);
            if(MySingleton.getInstance().isNightModeEnabled()) {
                pieChart.setCenterTextColor(pieDisplayTextColor);
                pieChart.setDescriptionColor(pieDisplayTextColor);
            }
            Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
            pieChart.setDescriptionTextSize(14);
            pieChart.setUsePercentValues(false);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf"));
            pieChart.setCenterText(displayText);
            pieChart.setCenterTextSize(20f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColorTransparent(true);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setHoleRadius(48f);
            pieChart.setTransparentCircleRadius(51f);
            pieChart.setDrawCenterText(true);
            pieChart.setRotationAngle(0);
            pieChart.setRotationEnabled(false);

            int donutColor = ResourcesCompat.getColor(getResources(), R.color.donutOk,null);
            // Empty mode uses 0 used and 1 remaining, so the ring shows only background color and
            // slice values are hidden below.
            if (isEmpty){
                currentValue = 0;
                emptyValue = 1;
            }else if(currentValue >= warning1_hour && currentValue < warning2_hour){
                donutColor = ResourcesCompat.getColor(getResources(), R.color.donutFirstWarning,null);
            }else if(currentValue >= warning2_hour ){
                donutColor = ResourcesCompat.getColor(getResources(), R.color.donutSecondWarning,null);
            }
            ArrayList<Entry> entries = new ArrayList<Entry>();
            // The x indexes 0 and 1 pair each entry with one of the two blank labels, so slices
            // carry no label text.
            entries.add(new Entry((float)currentValue, 0));
            entries.add(new Entry((float)emptyValue, 1));

            ArrayList<String> labels = new ArrayList<String>();
            labels.add("");
            labels.add("");
            PieDataSet dataset = new PieDataSet(entries, displayText);
            dataset.setSliceSpace(2);
            dataset.setSelectionShift(5);
            List<Integer> colors = new ArrayList<Integer>();
            // Color order must match entry order: the threshold color for used time, then the
            // background color for what remains.
            colors.add(donutColor);
            colors.add(ResourcesCompat.getColor(getResources(), R.color.donutBackground,null));

            dataset.setColors(colors);

            PieData data = new PieData(labels, dataset);
            // Slice values are rendered through TimeFormatter rather than as raw numbers.
            data.setValueFormatter(new TimeFormatter());
            data.setValueTextSize(14f);
            data.setValueTextColor(Color.BLACK);
            data.setValueTypeface(tf);

            if (isEmpty){
                data.setDrawValues(false);
            }
            // Data is replaced before the highlight reset and redraw, and the 1.4 second vertical
            // animation then plays on the new slices.
            pieChart.setData(data);

            // undo all highlights
            pieChart.highlightValues(null);
            pieChart.invalidate();
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            pieChart.getLegend().setEnabled(false);

        }catch(Exception ex){

        }
    }

    /**
     * Weekly donut on chartWeekOnDuty with wider margins: for a max of 70, warnings fall at 58 and
     * 64, so a current of 60 is first-warning with slices 60 and 10. The description sits further
     * right, at densityDpi * 1.2.
     */
    private void InitWeeklyGraph(double currentValue, int maxValue, String subText, boolean isEmpty){
        try {
            if(currentValue > maxValue)
            {
                InitGraph(chartWeekOnDuty,String.valueOf(maxValue) + "H", currentValue, 0, (maxValue - 12), (maxValue - 6), isEmpty);
            }
            else
            {
                InitGraph(chartWeekOnDuty,String.valueOf(maxValue) + "H", currentValue, (maxValue - currentValue), (maxValue - 12), (maxValue - 6), isEmpty);
            }
            chartWeekOnDuty.setDescription(subText);
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            chartWeekOnDuty.setDescriptionPosition((float) (dm.densityDpi * 1.2),(float) (dm.densityDpi * 0.07));
        }catch(Exception ex){
        }
    }

    /**
     * Each counter is keyed by the driver's HOS id and assigned in sequence. If a call throws,
     * counters assigned before it keep their new values, later ones keep their old values, and the
     * message is logged.
     */
    private void LoadCounterValues(){
        try {
            violationCount = ViolationBL.GetViolationsCount(activeDriver.getHosDriverId());
            shipmentCount = ShipmentBL.GetShipmentsCount(activeDriver.getHosDriverId(),"DESC");
            inspectionsCount = ReportBL.GetReportsCount(activeDriver.getHosDriverId());
            notificationCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(),"DESC");
            certificationsCount = NotificationBL.GetNotificationsCount(activeDriver.getHosDriverId(),"DESC");
            // Counts events that carry a remark, taken as the size of the returned list.
            annotationsCount = EventBL.GetEventsWithRemark(activeDriver.getHosDriverId()).size();
            if(activeDriverAcum != null) {
                // Overwrites the notification count assigned two lines earlier, so this value or 0
                // is what remains.
                certificationsCount = EventBL.getDatesForCertifying(activeDriverAcum, activeDriver).size();
            }else{
                certificationsCount = 0;
            }
        }catch(Exception ex){
            FirebaseCrashlytics.getInstance().log("PrincipalActivity: LoadCounterValues:" + ex.getMessage());
        }
    }


}
