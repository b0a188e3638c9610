/*
 * Manages the photos attached to the inspection report held in the static
 * InspectionActivity.report, whose picture list the grid adapter shows directly. The floating
 * button launches the camera app to write into a new file in the app's album folder through a
 * FileProvider URI. onActivityResult adds that file to the report only when the capture returned
 * OK and the file is not empty; otherwise it deletes the file. Touching a cell asks before
 * removing that picture from the list and deleting its file. The pending path survives recreation
 * through the saved state, and both back and up return RESULT_OK.
 */
package apollo.hos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.List;

import modelClasses.PictureFile;

import utils.MyActivity;
import utils.Utils;

/**
 * Pictures of the DVIR being filled (InspectionActivity.report): the camera app takes them into
 * the app's picture folder, a touch on one deletes it. The large PDF of the report holds up to
 * MAX_PICTURES pictures. Returns RESULT_OK to the inspection.
 */
public class PicturesActivity extends MyActivity {

    /**
     * Checked before each capture: with 9 pictures already attached, no further capture starts.
     */
    private static final int MAX_PICTURES = 9;
    private static final int REQUEST_TAKE_PICTURE = 1;

    private GridView gridView;
    private TextView txtEmpty;
    private PicturesAdapter adapter;
    /**
     * The file the camera app is asked to write; it is non-null only between launching the camera
     * and handling its result.
     */
    private File pendingPicture;

    class PicturesAdapter extends BaseAdapter {

        /**
         * The same list object as the report's pictures, so additions and removals made by the
         * activity show up after notifyDataSetChanged.
         */
        private final List<PictureFile> pictures;

        PicturesAdapter(List<PictureFile> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView : LayoutInflater.from(PicturesActivity.this).inflate(R.layout.item_picture, parent, false);
            ImageView ivPicture = v.findViewById(R.id.ivPicture);
            // Each bind decodes the file again; no thumbnail is kept between binds.
            ivPicture.setImageBitmap(decodeThumbnail(pictures.get(position).getFile()));
            return v;
        }
    }

    // A reduced copy of the picture, about 256 pixels wide, for the grid
    private static Bitmap decodeThumbnail(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the next halving still keeps at least 256 px. For a width
        // of 4000: 2000 gives 2, 1000 gives 4, 500 gives 8, then 250 stops, so the thumbnail is
        // 500 px wide. Widths under 512 keep a sample size of 1.
        while (bounds.outWidth / (options.inSampleSize * 2) >= 256) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The empty label follows the report's list, which the adapter shares.
        txtEmpty.setVisibility(InspectionActivity.report.getPictures().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void takePicture() {
        if (InspectionActivity.report.getPictures().size() >= MAX_PICTURES) {
            Toast.makeText(this, getString(R.string.text_max_pictures, MAX_PICTURES), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Named by the current time in milliseconds, so successive captures get distinct
            // files.
            pendingPicture = new File(Utils.getAlbumStorageDirHOS(), "PIC_" + System.currentTimeMillis() + ".jpg");
            // The authority string must match the FileProvider declared in the app manifest, or
            // this throws and is logged below.
            Uri uri = FileProvider.getUriForFile(this, "fileprovider", pendingPicture);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write the photo into the app's file through the URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (ActivityNotFoundException ex) {
            // Cleared so that a result arriving later is not matched to a capture that never
            // started.
            pendingPicture = null;
            Toast.makeText(this, getString(R.string.text_no_camera_app), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            pendingPicture = null;
            FirebaseCrashlytics.getInstance().log("PicturesActivity.takePicture: " + ex.getMessage());
        }
    }

    private void confirmDelete(final int position) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.text_delete_picture))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<PictureFile> pictures = InspectionActivity.report.getPictures();
                        // Guards against the list having shrunk while the dialog was open.
                        if (position < pictures.size()) {
                            // Removed from the report first, then its file is deleted from
                            // storage.
                            File file = pictures.remove(position).getFile();
                            if (file.exists()) {
                                file.delete();
                            }
                            refresh();
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null pending file means the result is not from a capture started here, or it was
        // already handled.
        if (requestCode == REQUEST_TAKE_PICTURE && pendingPicture != null) {
            // A cancelled or failed capture can leave an empty or partial file, and such files are
            // deleted instead of attached.
            if (resultCode == Activity.RESULT_OK && pendingPicture.exists() && pendingPicture.length() > 0) {
                InspectionActivity.report.getPictures().add(new PictureFile(pendingPicture));
            } else if (pendingPicture.exists()) {
                pendingPicture.delete();
            }
            pendingPicture = null;
            refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Always OK, whether or not any picture changed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pictures live only in the static report, so without one there is nothing to show or
        // change.
        if (InspectionActivity.report == null) {
            // No inspection in progress
            finish();
            return;
        }
        // Restores the pending path when the screen was recreated while the camera app was open,
        // so the result can still be matched.
        if (savedInstanceState != null && savedInstanceState.getString("pendingPicture") != null) {
            pendingPicture = new File(savedInstanceState.getString("pendingPicture"));
        }

        setTitle(getString(R.string.text_title_pictures));
        setContentView(R.layout.activity_pictures);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtEmpty = findViewById(R.id.txt_empty_pictures);
        gridView = findViewById(R.id.gvPictures);
        adapter = new PicturesAdapter(InspectionActivity.report.getPictures());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fabTakePicture);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, so the result is set in both cases.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen
        if (pendingPicture != null) {
            outState.putString("pendingPicture", pendingPicture.getPath());
        }
    }
}
