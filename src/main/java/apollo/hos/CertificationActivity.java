/*
 * Fills a certification screen whose title, two footer lines and data rows depend on whether the
 * active driver's rule set is Canadian. onCreate sends the user to login when no driver is active.
 * Otherwise it binds llRows and hands the driver to LoadData. LoadData reads the ELD information
 * for that driver and adds either the Canadian or the USA rows. Unlike the about screen, addRow
 * here keeps a row even when its value is null and shows it with an empty value.
 */
package apollo.hos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import apollo.hos.eld.EldDataManager;

import modelClasses.Driver;
import modelClasses.ELDInformation;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * The certification of this ELD for the active driver's rule set (EldDataManager): for the USA
 * the FMCSA registration (device name, model identifier, registration id), for Canada the
 * certification (provider, identifier, certification id, authentication value), with the
 * statement of the standard it meets. Where the build may not be used in Canada, a Canadian rule
 * set shows no certification data.
 */
public class CertificationActivity extends MyActivity {

    /**
     * The target of addRow. It is assigned in onCreate before LoadData runs.
     */
    private LinearLayout llRows;

    private void addRow(String label, String value) {
        View row = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_2, llRows, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(label);
        ((TextView) row.findViewById(android.R.id.text2)).setText(value != null ? value : "");
        llRows.addView(row);
    }

    private void LoadData(Driver activeDriver) {
        TextView tvTitle = findViewById(R.id.tvCertificationTitle);
        TextView tvFooter1 = findViewById(R.id.tvCertificationFooter1);
        TextView tvFooter2 = findViewById(R.id.tvCertificationFooter2);

        int ruleSet = activeDriver.getRuleSet();
        ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(activeDriver);
        // Rows are cleared before either branch adds its own, so calling LoadData again does not
        // stack rows.
        llRows.removeAllViews();
        // Only Utils.isCanada decides the branch. Every rule set it rejects falls into the USA
        // branch.
        if (Utils.isCanada(ruleSet)) {
            tvTitle.setText(getString(R.string.text_canada_information));
            tvFooter1.setText(getString(R.string.text_registered_with_canada));
            tvFooter2.setText(getString(R.string.text_technical_standard));
            // When this check fails, the Canadian title and footers still show but the row
            // container stays empty.
            if (Utils.isAllowToUseCanada()) {
                addRow(getString(R.string.text_eld_provider), eldInformation.getEldProvider());
                addRow(getString(R.string.text_eld_identifier), eldInformation.getEldIdentifier());
                addRow(getString(R.string.text_eld_certification), eldInformation.getEldCertification());
                addRow(getString(R.string.text_authentication_value), eldInformation.getEldAuthentication());
            }
        } else {
            tvTitle.setText(getString(R.string.text_fmcsa_information));
            tvFooter1.setText(getString(R.string.text_registered_with_fmcsa));
            tvFooter2.setText(getString(R.string.text_hos_49_cfr_part_395));
            // The USA branch always adds its three rows, even when the values are null.
            addRow(getString(R.string.text_device_name), eldInformation.getDeviceName());
            addRow(getString(R.string.text_model_identifier), eldInformation.getModelIdentifier());
            addRow(getString(R.string.text_registration_id), eldInformation.getRegistrationId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            updateWidgetLogout();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            setTitle(getString(R.string.text_title_certification));
            setContentView(R.layout.activity_certification);
            llRows = findViewById(R.id.llCertificationRows);
            LoadData(activeDriver);
        }
    }
}
