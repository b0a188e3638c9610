package apollo.hos;

import android.os.Bundle;
import android.widget.TextView;

import utils.MyActivity;

/**
 * Dash cam of the vehicle. The ELD has no link to a dash cam (no code here talks to one), so the
 * screen says that no dash cam is connected.
 */
public class DashCamActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.text_title_dash_cam));
        setContentView(R.layout.activity_dash_cam);

        TextView tvDashCamState = findViewById(R.id.tvDashCamState);
        tvDashCamState.setText(getString(R.string.text_no_dash_cam));
    }
}
