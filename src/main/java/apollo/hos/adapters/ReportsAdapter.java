/*
 * Lists a driver's downloadable reports in a RecyclerView and opens each one as a PDF. Each row
 * shows the report's timestamp in the driver's time zone, and its download icon starts the fetch.
 * The click handler first looks for the file in the HOS album directory. If the file is there,
 * viewPDF opens it at once; if not, a DownloadTask is started with the row's holder as its
 * listener, and onDownloadFinished opens the file when the task reports back. While a fetch runs,
 * the row swaps its download icon for a progress wheel, and every path that ends the fetch swaps
 * them back.
 */
package apollo.hos.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.pnikosis.materialishprogress.ProgressWheel;

import interfaces.OnDownloadTaskListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.ReportService;

import tasks.DownloadTask;

import utils.DialogHandler;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ReportViewHolder> {
    private List<ReportService> reportServices;
    private Driver driver;


    public ReportsAdapter(List<ReportService> reportServices, Driver driver) {
        this.reportServices = reportServices;
        this.driver = driver;
    }

    /**
     * Returns null rather than throwing for a null list or an out-of-range position, so bind and
     * the click handler can both skip missing rows with a null check.
     */
    private ReportService getReportService(int position) {
        if (reportServices != null && position >= 0 && position < reportServices.size()) {
            return reportServices.get(position);
        } else {
            return null;
        }
    }

    /**
     * Does nothing when the file is missing. Otherwise it hands the PDF to an external viewer and
     * shows a long toast if no installed app can open PDFs.
     */
    private void viewPDF(File file) {
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // The activity is started from the application context rather than an activity, which
            // is why NEW_TASK is required. NO_HISTORY keeps the viewer off the back stack once the
            // user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri fileURI;
            // Below Android N a plain file Uri is passed. From N on, a content Uri is built
            // through the "fileprovider" authority instead, and the viewer gets a read grant on
            // it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                fileURI = Uri.fromFile(file);
            } else {
                fileURI = FileProvider.getUriForFile(MyApplication.GetAppContext(), "fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(fileURI, "application/pdf");

            try {
                MyApplication.GetAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MyApplication.GetAppContext(), MyApplication.GetAppContext().getString(R.string.error_no_pdf_activity_found), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public int getItemCount() {
        return reportServices.size();
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        // Passes the holder itself along so the click handler can register it as the DownloadTask
        // listener.
        holder.bind(getReportService(position), position, holder);
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View reportListItem = layoutInflater.inflate(R.layout.list_item_report, parent, false);

        ReportViewHolder reportViewHolder = new ReportViewHolder(reportListItem);
        return reportViewHolder;

    }


    /**
     * Replaces the whole list and redraws every row; there is no per-item diffing.
     */
    public void setReportServices(List<ReportService> reportServices) {
        this.reportServices = reportServices;
        notifyDataSetChanged();
    }

    /**
     * One report row. It also receives download completion through OnDownloadTaskListener, so each
     * download reports back to the row that started it.
     */
    class ReportViewHolder extends RecyclerView.ViewHolder implements OnDownloadTaskListener {
        private final Context context;
        private final TextView reportDate;
        final ImageView downloadReport;
        final ProgressWheel progressWheel;

        private SimpleDateFormat dateFormat;


        ReportViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            reportDate = itemView.findViewById(R.id.tv_report_date);
            downloadReport = itemView.findViewById(R.id.iv_download_report);
            progressWheel = itemView.findViewById(R.id.progress_wheel);

            // Uses a 12-hour clock with an AM/PM marker and the zone name, in the driver's time
            // zone. Java's TimeZone falls back to GMT when it does not recognise the id.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
        }

        void bind(final ReportService reportService, final int position, final ReportViewHolder holder) {
            if (reportService != null) {
                // The stored timestamp is in seconds. Multiplying by 1000L does the arithmetic in
                // long, so 1700000000 becomes 1700000000000 ms without int overflow.
                reportDate.setText(this.dateFormat.format(new Date(reportService.getTimestamp() * 1000L)));

                downloadReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress wheel replaces the icon at once. Each branch below either
                        // restores the icon itself or leaves that to onDownloadFinished.
                        downloadReport.setVisibility(View.INVISIBLE);
                        progressWheel.setVisibility(View.VISIBLE);
                        // The report is looked up again by the bound position when the click
                        // happens, and a stale position yields null through getReportService.
                        ReportService reportService = getReportService(position);
                        if (reportService != null) {
                            // An empty full file name means only the plain report exists, so it is
                            // fetched or opened with no choice offered.
                            if (reportService.getFileNameFull().isEmpty()) {
                                File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                                if (!file.exists()) {
                                    DownloadTask downloadTask = new DownloadTask();
                                    downloadTask.setListener(holder);
                                    downloadTask.execute(reportService.getFileName());
                                } else {
                                    viewPDF(file);
                                    downloadReport.setVisibility(View.VISIBLE);
                                    progressWheel.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // When the active driver's WiFi flag is 0, the user chooses
                                // between the plain report (first button) and the full report with
                                // pictures (second button). For any other value, the full report
                                // is used directly.
                                if (MySingleton.getInstance().getActiveDriver().getWiFi() == 0) {
                                    DialogHandler.showMessage(context, "Report", "Choose one option to download the report", "Without pictures", "With pictures", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {// without pictures
                                            File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileName());
                                            if (!file.exists()) {
                                                DownloadTask downloadTask = new DownloadTask();
                                                downloadTask.setListener(holder);
                                                downloadTask.execute(reportService.getFileName());
                                            } else {
                                                viewPDF(file);
                                                downloadReport.setVisibility(View.VISIBLE);
                                                progressWheel.setVisibility(View.INVISIBLE);
                                            }

                                        }
                                        // with pictures
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                                            if (!file.exists()) {
                                                DownloadTask downloadTask = new DownloadTask();
                                                downloadTask.setListener(holder);
                                                downloadTask.execute(reportService.getFileNameFull());
                                            } else {
                                                viewPDF(file);
                                                downloadReport.setVisibility(View.VISIBLE);
                                                progressWheel.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });
                                    // Leaves onClick at once. The chosen dialog button then takes
                                    // over the fetch-or-open work.
                                    return;
                                } else {
                                    // Same fetch-or-open step as the other branches, but for the
                                    // full report file.
                                    File file = new File(Utils.getAlbumStorageDirHOS() + "/" + reportService.getFileNameFull());
                                    if (!file.exists()) {
                                        DownloadTask downloadTask = new DownloadTask();
                                        downloadTask.setListener(holder);
                                        downloadTask.execute(reportService.getFileNameFull());
                                    } else {
                                        viewPDF(file);
                                        downloadReport.setVisibility(View.VISIBLE);
                                        progressWheel.setVisibility(View.INVISIBLE);
                                    }
                                }

                            }


                        }


                    }
                });
            }
        }

        @Override
        public void onDownloadFinished(String fileName) {
            // A null or empty name is treated as a failed download: the icon comes back, but
            // nothing is opened.
            if (fileName != null && !"".equals(fileName)) {
                File file = new File(Utils.getAlbumStorageDirHOS() + "/" + fileName);
                viewPDF(file);
                downloadReport.setVisibility(View.VISIBLE);
                // Stores the local file on the icon's tag.
                downloadReport.setTag(file);
            } else {
                downloadReport.setVisibility(View.VISIBLE);
            }

            // Runs on both outcomes so the wheel never stays visible after the task reports back.
            progressWheel.setVisibility(View.INVISIBLE);
        }
    }


}
