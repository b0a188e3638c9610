/*
 * Builds the view in code as a LinearLayout of five TextViews, adds it to the window manager as a
 * non-focusable top-left overlay, and fills it from the WidgetStatus held by MySingleton. onCreate
 * checks the overlay permission, creates the view, registers the update receiver and only then
 * sets isRunning. onDestroy reads isRunning to decide whether a receiver must be unregistered,
 * then removes the window. Each start command also refreshes the text, so starting a service that
 * already runs just redraws it. Failures go to the app log file instead of being thrown.
 */
package services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import apollo.hos.LoginActivity;

import modelClasses.WidgetStatus;

import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * A small view floating over other apps while the app is in the background: the driver, the time
 * in the current status and the driving, shift and cycle hours used against their limits, as
 * CurrentStatusManager leaves them in the widget status. It is redrawn on the "updateServiceView"
 * broadcast; a tap opens the app. The app's screens stop the service when they come back.
 * Needs the "display over other apps" permission; without it the service stops.
 */
public class FloatingSmallViewService extends Service {

    private static final String TAG = FloatingSmallViewService.class.getSimpleName();
    /**
     * The broadcast action that triggers a redraw.
     */
    private static final String ACTION_UPDATE_VIEW = "updateServiceView";

    /**
     * Static so other classes can ask through isRunning() without a reference. It is true only
     * between a successful onCreate and onDestroy.
     */
    private static boolean isRunning = false;

    private WindowManager windowManager;
    private LinearLayout floatingView;
    private TextView tvUserName;
    private TextView tvTimeStatus;
    private TextView tvDriving;
    private TextView tvShift;
    private TextView tvCycle;

    /**
     * Registered without a Handler, so onReceive runs on the main thread, where the views may be
     * changed.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
        }
    };

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Before Android 6 the permission is granted at install, so only M and later are
            // checked. Returning here leaves isRunning false and floatingView null, so onDestroy
            // skips unregistering and removing the view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                stopSelf();
                return;
            }
            createView();
            IntentFilter filter = new IntentFilter(ACTION_UPDATE_VIEW);
            // From Android 13 the registration takes an export flag. RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps from reaching the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(updateReceiver, filter);
            }
            // Set only after registration succeeds, so onDestroy never unregisters a receiver that
            // was not registered.
            isRunning = true;
            updateView();
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".onCreate: " + e.getMessage());
            // If registerReceiver throws after createView added the window, floatingView is
            // already set, so onDestroy still removes the window.
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateView();
        // Not sticky: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (isRunning) {
            try {
                unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                Utils.CreateLogFile(TAG + ".onDestroy: " + e.getMessage());
            }
        }
        isRunning = false;
        if (floatingView != null && windowManager != null) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                Utils.CreateLogFile(TAG + ".onDestroy: " + e.getMessage());
            }
        }
        // Cleared so that any later updateView call returns at once.
        floatingView = null;
        super.onDestroy();
    }

    private void createView() {
        floatingView = new LinearLayout(this);
        floatingView.setOrientation(LinearLayout.VERTICAL);
        floatingView.setBackgroundColor(Color.argb(220, 33, 33, 33));
        // The padding is 8 dp turned into pixels. At a density of 2.0 this is 16 px, and the int
        // cast truncates any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        floatingView.setPadding(padding, padding, padding, padding);

        // The order of these calls sets the top-to-bottom order of the lines in the view.
        tvUserName = addText(14f);
        tvTimeStatus = addText(12f);
        tvDriving = addText(12f);
        tvShift = addText(12f);
        tvCycle = addText(12f);

        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FloatingSmallViewService.this, LoginActivity.class);
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP brings
                // an existing LoginActivity forward instead of stacking another one above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // From Android 8, TYPE_APPLICATION_OVERLAY is the only overlay window type open to apps;
        // older versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input and touches outside the view going to the windows
        // underneath, while taps on the view still reach its click listener. TRANSLUCENT lets the
        // alpha of the background show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // addView throws if the overlay permission is missing; onCreate's catch then stops the
        // service.
        windowManager.addView(floatingView, params);
    }

    private TextView addText(float textSize) {
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        // With one argument the size is in scaled pixels, so the text follows the user's font
        // scale.
        textView.setTextSize(textSize);
        floatingView.addView(textView);
        return textView;
    }

    private void updateView() {
        // floatingView is null before createView runs and after onDestroy.
        if (floatingView == null) {
            return;
        }
        try {
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            if (widgetStatus == null) {
                return;
            }
            TimeFormatter timeFormatter = new TimeFormatter();
            tvUserName.setText(widgetStatus.getUserName());
            tvTimeStatus.setText(widgetStatus.getTimeStatus());
            // The amount used is cast to float for TimeFormatter. The limit is joined to the text
            // as the getter returns it, followed by "H".
            tvDriving.setText("D " + timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountDriving())
                    + " / " + widgetStatus.getDrivingShiftHoursAmount() + "H");
            tvShift.setText("S " + timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountShift())
                    + " / " + widgetStatus.getOnDutyShiftHoursAmount() + "H");
            tvCycle.setText("C " + timeFormatter.getFormattedValue((float) widgetStatus.getCurrentAmountCycle())
                    + " / " + widgetStatus.getCycleHoursAmount() + "H");
        } catch (Exception e) {
            Utils.CreateLogFile(TAG + ".updateView: " + e.getMessage());
        }
    }
}
