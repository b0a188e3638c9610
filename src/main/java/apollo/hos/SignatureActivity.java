/*
 * Collects up to three signatures for the inspection report held in InspectionActivity.report, one
 * per step on a single signature pad: the driver first, then a carrier or a mechanic, in an order
 * set by the report's vehicle condition. The step field drives both halves. checkStep sets the
 * title, the name field and which buttons show, and addSignatureToGallery uses the same step to
 * pick the report field and the file name. Each signature is flattened onto white and written as a
 * JPEG in the HOS album directory, and the report keeps that File. Save-and-continue moves to the
 * next step and clears the pad, while save-and-finish returns RESULT_OK and closes.
 */
package apollo.hos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import modelClasses.Driver;
import modelClasses.VehicleCondition;

import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class SignatureActivity extends MyActivity {

    private SignaturePad mSignaturePad;
    private FloatingActionButton mFabClear, mFabBack, mFabSaveContinue, mFabSaveFinish;
    private EditText mEditName;
    /**
     * Current signer, starting at 1 for the driver; within this class only the continue handler
     * changes it, raising it by one after each successful save.
     */
    private int step = 1;
    private FloatingActionMenu mBtnMenu;

    /**
     * Reads step and the report condition to set the title, name hint and button visibility, so it
     * must run after every view is bound and again after each step change. With SATISFACTORY or
     * DEFECTS_NEED_BE_CORRECTED the driver may finish at step 1 and step 2 asks for the carrier.
     * With any other condition finishing is hidden at step 1, and step 2 asks for the mechanic
     * with continue shown.
     */
    private void checkStep() {

        if (step == 1) {
            mFabBack.setVisibility(View.GONE);

            if (InspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY
                    || InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                mFabSaveFinish.setVisibility(View.VISIBLE);
            } else {
                mFabSaveFinish.setVisibility(View.GONE);
            }
            setTitle(getString(R.string.driver_signature));
            Driver driver = MySingleton.getInstance().getActiveDriver();
            // At step 1 the name box appears only when the active driver lacks a first or last
            // name; with no active driver it stays hidden.
            if (driver != null && (driver.getFirstName().length() == 0 || driver.getLastName().length() == 0)) {
                mEditName.setVisibility(View.VISIBLE);
                mEditName.setText("");
                mEditName.requestFocus();
            } else {
                mEditName.setVisibility(View.GONE);
            }

        } else {
            // Steps 2 and 3 always ask for a typed name, so the box is cleared and focused for
            // each new signer and finishing is offered.
            mFabSaveFinish.setVisibility(View.VISIBLE);
            mEditName.setVisibility(View.VISIBLE);
            mEditName.setText("");
            mEditName.requestFocus();

            if (step == 2) {

                if (InspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY
                        || InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                    setTitle(getString(R.string.carrier_signature));
                    mEditName.setHint(getString(R.string.carrier_name));

                } else {
                    setTitle(getString(R.string.mechanic_signature));
                    mEditName.setHint(getString(R.string.mechanic_name));
                    mFabSaveContinue.setVisibility(View.VISIBLE);
                }

            } else {

                // At step 3 the signer is shown as the mechanic only for SATISFACTORY and as the
                // carrier otherwise; continue is hidden because no later step exists.
                if (InspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY) {
                    setTitle(getString(R.string.mechanic_signature));
                    mEditName.setHint(getString(R.string.mechanic_name));
                } else {
                    setTitle(getString(R.string.carrier_signature));
                    mEditName.setHint(getString(R.string.carrier_name));
                }

                mFabSaveContinue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the typed text as the carrier name; addSignatureToGallery calls it before reading
     * getCarrierName to build the file name.
     */
    private void setCarrierName() {
        if (mEditName != null) {
            String name = mEditName.getText().toString();
            InspectionActivity.report.setCarrierName(name);
        }
    }

    private void setMechanicName() {
        if (mEditName != null) {
            String name = mEditName.getText().toString();
            InspectionActivity.report.setMechanicName(name);
        }
    }

    /**
     * True for any non-empty text, so a single space passes; an empty box makes both save handlers
     * do nothing and show no message.
     */
    private boolean validateName() {
        return mEditName.getText().toString().length() > 0;
    }

    /**
     * Chooses the report field and file from step and condition, points the report at that File,
     * writes the bitmap, and returns true only if the file then exists with a non-zero length. Any
     * exception, such as one from a null report, gives false. The report field is set before the
     * write, so it holds the path even when the write does not succeed.
     */
    public boolean addSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            // Stays 0 when no driver is active, which gives SIGN_0.jpg; a driver whose HOS id is
            // 42 gives SIGN_42.jpg.
            int driverID = 0;
            File photo = null;
            if (step == 1) {
                final Driver driver = MySingleton.getInstance().getActiveDriver();
                if (driver != null) {
                    driverID = driver.getHosDriverId();
                }
                photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", String.valueOf(driverID)));
                InspectionActivity.report.setDriverSignature(photo);
            } else if (step == 2) {

                if (InspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY
                        || InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                    setCarrierName();
                    // Named after the typed carrier name, so "North Line" gives SIGN_North
                    // Line.jpg; two signers with the same name share one file, and the later save
                    // replaces the earlier one.
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", InspectionActivity.report.getCarrierName()));
                    InspectionActivity.report.setCarrierSignature(photo);
                } else {
                    setMechanicName();
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", InspectionActivity.report.getMechanicName()));
                    InspectionActivity.report.setMechanicSignature(photo);
                }

            } else {
                // At step 3 the mechanic's fields are written for SATISFACTORY or
                // DEFECTS_NEED_BE_CORRECTED, and the carrier's fields for any other condition.
                if (InspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY
                        || InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED) {
                    setMechanicName();
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", InspectionActivity.report.getMechanicName()));
                    InspectionActivity.report.setMechanicSignature(photo);
                } else {
                    setCarrierName();
                    photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", InspectionActivity.report.getCarrierName()));
                    InspectionActivity.report.setCarrierSignature(photo);
                }
            }

            saveBitmapToJPG(signature, photo);

            // saveBitmapToJPG swallows its own errors, so success is judged from the file on disk.
            result = photo.exists() && photo.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signature);

        mEditName = (EditText) findViewById(R.id.edit_name);

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        TextView mSignaturePadDescription = (TextView) findViewById(R.id.signature_pad_description);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // Rule sets 5 and 6 replace the pad's caption with the declaration text; any other rule
        // set keeps the layout's text.
        if (driver != null && (driver.getRuleSet() == 5
                || driver.getRuleSet() == 6)) {
            mSignaturePadDescription.setText(getString(R.string.text_declare));
        }

        mFabClear = (FloatingActionButton) findViewById(R.id.fab_clear);
        mFabBack = (FloatingActionButton) findViewById(R.id.fab_back);
        mFabSaveContinue = (FloatingActionButton) findViewById(R.id.fab_save_and_continue);
        mFabSaveFinish = (FloatingActionButton) findViewById(R.id.fab_save_and_finish);
        mBtnMenu = (FloatingActionMenu) findViewById(R.id.btn_menu);

        // Runs only after every button and the name box are bound, because checkStep changes their
        // visibility.
        checkStep();

        mFabClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
                mBtnMenu.close(true);
            }
        });

        mFabSaveFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The driver's step skips the name check; later steps need a name, because it
                // becomes part of the file name.
                if (step == 1 || validateName()) {
                    Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();

                    if (addSignatureToGallery(bitmap)) {
                        // RESULT_OK makes SignaturesActivity rebuild its grid from the report.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Snackbar.make(v, getString(R.string.error_unable_to_store_signature), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mFabSaveContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (step == 1 || validateName()) {
                    Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();

                    if (addSignatureToGallery(bitmap)) {
                        // The step advances only after a successful save, so a failed write leaves
                        // the same signer on screen and shows no message.
                        step++;
                        // Hides continue when no later signer follows: after reaching step 3, or
                        // on reaching step 2 with SATISFACTORY or DEFECTS_NEED_BE_CORRECTED, since
                        // checkStep leaves continue alone in that case.
                        if (step == 3 || (step == 2 && (InspectionActivity.report.getCondition() == VehicleCondition.SATISFACTORY
                                || InspectionActivity.report.getCondition() == VehicleCondition.DEFECTS_NEED_BE_CORRECTED))) {
                            mFabSaveContinue.setVisibility(View.GONE);
                        }
                        // The pad and menu are reset before checkStep sets up the next signer.
                        mSignaturePad.clear();
                        mBtnMenu.close(true);
                        checkStep();
                    }
                }
            }
        });

        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Finish and clear are enabled once strokes exist and disabled on clear; continue
                // is not toggled by the pad.
                mFabSaveFinish.setEnabled(true);
                mFabClear.setEnabled(true);
            }

            @Override
            public void onClear() {
                mFabSaveFinish.setEnabled(false);
                mFabClear.setEnabled(false);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button also returns RESULT_OK, so the caller rebuilds its grid even when
                // nothing new was saved.
                setResult(Activity.RESULT_OK);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes any existing file at the path, then copies the signature onto an opaque bitmap of
     * the same size and compresses it as JPEG at quality 100.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) {
        try {
            if (photo.exists()) {
                photo.delete();
            }

            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);

            // JPEG has no alpha, so fill the background with white first
            canvas.drawColor(Color.WHITE);

            // then draw the signature on top of it
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            FileOutputStream stream = new FileOutputStream(photo);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (Exception ex) {
            // Errors are only logged to Crashlytics by message; the caller detects failure by
            // checking the file.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(ex.getMessage());
        }
    }
}
