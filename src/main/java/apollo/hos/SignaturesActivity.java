/*
 * Shows the inspection report's saved signatures in a grid and lets the user add or remove them.
 * The floating button opens SignatureActivity, and when it returns RESULT_OK the grid adapter is
 * rebuilt from InspectionActivity.report so new signatures appear. The adapter reports removals
 * back through OnChangedItemSign, which deletes the file and clears the matching report fields. A
 * text view marks the empty state.
 */
package apollo.hos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import apollo.hos.adapters.SignatureGridViewAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import interfaces.IUpdateItemSign;

import java.io.File;

import utils.MyActivity;

public class SignaturesActivity extends MyActivity implements IUpdateItemSign {

    private GridView mGridView;
    private TextView txtEmpty;
    /**
     * Stays null when no report existed at creation, and OnChangedItemSign then ignores removals.
     */
    SignatureGridViewAdapter adapter;
    View parentLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is checked; the request code 302 is not compared.
        switch (resultCode) {
            case Activity.RESULT_OK:
                adapter = new SignatureGridViewAdapter(this, InspectionActivity.report.getSignatureList(), this);
                mGridView.setAdapter(adapter);
                Snackbar.make(parentLayout, getString(R.string.signatures_saved), Snackbar.LENGTH_SHORT).show();
                break;
        }

        // Runs for every result, a cancel included, but only ever hides the empty label; showing
        // it again is left to OnChangedItemSign.
        if (InspectionActivity.report != null && InspectionActivity.report.getSignatureList().size() > 0) {
            txtEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signatures);

        parentLayout = findViewById(R.id.parent_layout);

        FloatingActionButton mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignaturesActivity.this, SignatureActivity.class);
                startActivityForResult(intent, 302);
            }

        });

        txtEmpty = (TextView) findViewById(R.id.txt_empty_pictures);

        mGridView = (GridView) findViewById(R.id.gridview);

        // Without a report the grid gets no adapter.
        if (InspectionActivity.report != null) {
            adapter = new SignatureGridViewAdapter(this, InspectionActivity.report.getSignatureList(), this);
            mGridView.setAdapter(adapter);
        }

        if (InspectionActivity.report != null && InspectionActivity.report.getSignatureList().size() > 0) {
            txtEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                // break rather than return, so the home item still reaches super after finishing.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /* interfaces.IUpdateItemSign implementation */

    @Override
    public void OnChangedItemSign(int position, File file) {
        try {
            // Requires a live adapter, a file and a position below the list size; position is used
            // only for that bound check.
            if (adapter != null && file != null && position < InspectionActivity.report.getSignatureList().size()) {
                if (file.exists()) {
                    file.delete();
                }

                // A file that matches neither the driver nor the carrier signature is treated as
                // the mechanic's, and that signature and name are cleared.
                if (file.equals(InspectionActivity.report.getDriverSignature())) {
                    InspectionActivity.report.setDriverSignature(null);
                } else if (file.equals(InspectionActivity.report.getCarrierSignature())) {
                    InspectionActivity.report.setCarrierSignature(null);
                    InspectionActivity.report.setCarrierName("");
                } else {
                    InspectionActivity.report.setMechanicSignature(null);
                    InspectionActivity.report.setMechanicName("");
                }

                // The list is read again after the field is cleared, and an empty list shows the
                // label again.
                if (InspectionActivity.report.getSignatureList().size() == 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {

        }
    }

}
