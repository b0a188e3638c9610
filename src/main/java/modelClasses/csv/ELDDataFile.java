/*
 * Carries the inputs for building an ELD data file in one object: an action code, the client, a
 * driver and a separate unidentified driver, a comment, a start and end date, two line charts,
 * driven miles, a chart-painted flag and a recipient. The constructor fills all of these. The two
 * logbook reports are not constructor arguments and stay null until their setters run, so readers
 * must set them first or handle null. Accessors do no checks, so null drivers, charts or dates, or
 * an end date before the start date, pass through unchanged.
 */
package modelClasses.csv;

import com.github.mikephil.charting.charts.LineChart;

import java.util.Date;

import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

public class ELDDataFile {

    private int action;
    private HosClient hosClient;
    private Driver driver;
    private Driver driverUnidentified;
    private String fileComment;
    private Date startDate;
    private Date endDate;
    private LogbookReport logbookReport;
    private LogbookReportUnidentified logbookReportUnidentified;
    /**
     * The charts are held by reference, so changes made to them elsewhere show through getmChart
     * and getmChartUnidentified.
     */
    private LineChart mChart;
    private LineChart mChartUnidentified;
    private double drivenMiles;
    /**
     * This flag is stored as given; nothing here draws or inspects the charts.
     */
    private boolean chartPainted;
    private String recipient;

    /**
     * Arguments are stored without validation or copying; the Date objects are mutable and stay
     * shared with the caller.
     */
    public ELDDataFile (int action, HosClient hosClient, Driver driver, Driver driverUnidentified, String fileComment, Date startDate, Date endDate, LineChart mChart, LineChart mChartUnidentified, double drivenMiles, boolean chartPainted, String recipient){
        this.action = action;
        this.hosClient = hosClient;
        this.driver = driver;
        this.driverUnidentified = driverUnidentified;
        this.fileComment = fileComment;
        this.startDate = startDate;
        this.endDate = endDate;
        this.mChart = mChart;
        this.mChartUnidentified = mChartUnidentified;
        this.drivenMiles = drivenMiles;
        this.chartPainted = chartPainted;
        this.recipient = recipient;
    }

    public int getAction() {
        return action;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    public Driver getDriver() {
        return driver;
    }

    public Driver getDriverUnidentified() {
        return driverUnidentified;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getFileComment() {
        return fileComment;
    }

    public HosClient getHosClient() {
        return hosClient;
    }

    public LogbookReport getLogbookReport() {
        return logbookReport;
    }

    public LogbookReportUnidentified getLogbookReportUnidentified() {
        return logbookReportUnidentified;
    }

    public String getRecipient() {
        return recipient;
    }

    public Date getStartDate() {
        return startDate;
    }

    public LineChart getmChart() {
        return mChart;
    }

    public LineChart getmChartUnidentified() {
        return mChartUnidentified;
    }

    public boolean isChartPainted() {
        return chartPainted;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setChartPainted(boolean chartPainted) {
        this.chartPainted = chartPainted;
    }

    public void setDrivenMiles(double drivenMiles) {
        this.drivenMiles = drivenMiles;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public void setDriverUnidentified(Driver driverUnidentified) {
        this.driverUnidentified = driverUnidentified;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFileComment(String fileComment) {
        this.fileComment = fileComment;
    }

    public void setHosClient(HosClient hosClient) {
        this.hosClient = hosClient;
    }

    public void setLogbookReport(LogbookReport logbookReport) {
        this.logbookReport = logbookReport;
    }

    public void setLogbookReportUnidentified(LogbookReportUnidentified logbookReportUnidentified) {
        this.logbookReportUnidentified = logbookReportUnidentified;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setmChart(LineChart mChart) {
        this.mChart = mChart;
    }

    public void setmChartUnidentified(LineChart mChartUnidentified) {
        this.mChartUnidentified = mChartUnidentified;
    }
}
