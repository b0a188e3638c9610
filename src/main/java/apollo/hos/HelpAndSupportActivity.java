/*
 * Builds label and value rows for support once, when the screen is created, from the app version,
 * the mobile id, the HOS client's carrier and the active driver's user name.
 */
package apollo.hos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import modelClasses.Driver;
import modelClasses.HosClient;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * What support asks for to identify this installation: app version, ELD (mobile) id, carrier and
 * driver.
 */
public class HelpAndSupportActivity extends MyActivity {

    private LinearLayout llRows;

    /**
     * Rows with a null or empty value are skipped, so missing data leaves no blank row.
     */
    private void addRow(String label, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        View row = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_2, llRows, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(label);
        ((TextView) row.findViewById(android.R.id.text2)).setText(value);
        llRows.addView(row);
    }

    private void LoadData() {
        // Clearing first lets LoadData run again without duplicating rows.
        llRows.removeAllViews();
        addRow(getString(R.string.text_app_version), Utils.GetVersionCode() + Utils.GetSubVersionCode());
        addRow(getString(R.string.text_eld_mobile_id), MySingleton.getInstance().getMobileId());

        // Carrier and driver rows appear only when those objects exist; for example, no driver row
        // is shown when no driver is logged in.
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
        if (hosClient != null) {
            addRow(getString(R.string.text_carrier_name), hosClient.getCarrierName());
            addRow(getString(R.string.text_carrier_id), hosClient.getCarrierId());
        }

        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver != null) {
            addRow(getString(R.string.text_driver_user), activeDriver.getHosUserName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.text_title_help_support));
        setContentView(R.layout.activity_help_and_support);
        llRows = findViewById(R.id.llHelpSupportRows);
        LoadData();
    }
}
