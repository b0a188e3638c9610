/*
 * Wraps the DVIR report calls of the MySQLClass singleton in static methods that do not throw.
 * Lookups return null, an empty list or 0 on failure. Writes log the exception message through
 * Utils.CreateLogFile instead of throwing. DeleteOldDVIRReportsAndFiles ties these together: it
 * reads reports through getItems, deletes their files on disk and then removes their rows through
 * delete.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;

import utils.MyApplication;
import utils.Utils;

public class ReportBL 
{    
    public static void DeleteAll()
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("dvirReport");
        }
        catch(Exception e)
        {
            Utils.CreateLogFile("ReportBL.DeleteAll: " + e.getMessage());
        }
    }
    
    static void DeleteOldDVIRReportsAndFiles()
    {
        // Cutoff in seconds for ten days ago. 86,400,000 ms per day times 10 is 864,000,000 ms, so
        // at a clock of 1,000,000,000,000 ms the cutoff is 999,136,000. The comparison below
        // treats report timestamps as seconds.
        long timestamp = (System.currentTimeMillis() - (86400000L * 10)) / 1000;
        // Passes -1 as the id and filters each returned report here rather than in the query. A
        // failed read yields an empty list, so nothing is deleted.
        List<ReportService> reports = ReportBL.getItems(-1);
        for(ReportService report : reports)
        {
            // A report is removed only when it is older than the cutoff and its status equals 2.
            // Its files are deleted before its row.
            if((report.getTimestamp() < timestamp) && (report.getStatus() == 2))
            {
               Utils.DeleteFile(report.getFileName()); 
               // The full-size file name may be empty, in which case only the main file is
               // deleted.
               if(report.getFileNameFull().length() > 0)
               {
                 Utils.DeleteFile(report.getFileNameFull());    
               }
               ReportBL.delete(report.getDvirReportId());
            }
        }
    }
    
    public static ReportService GetLastDVIRReports(int driverId)
    {
        try 
        {
            // Failures return null without being logged, so callers must null-check the result.
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDVIRReports(driverId);
        } 
        catch (Exception  ex) 
        {
            return null;
        }
    }
    
    public static ReportService GetLastDVIRReportsByTractor(String  serial, long timestamp1, long timestamp2)
    {
        try 
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDVIRReportsByTractor(serial, timestamp1, timestamp2);
        } 
        catch (Exception  ex) 
        {
            return null;
        }
    }
    
    public static List<ReportService> GetPendingReports()
    {
        try 
        {
           return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReportsForUpload(); 
        } 
        catch (Exception  ex) 
        {
            return new ArrayList<>();
        }
    }
    
    public static int GetReportsCount(int id)
    {
        try 
        {
           return MySQLClass.getInstance(MyApplication.GetAppContext()).GetReportsCount(id);
        } 
        catch (Exception  ex) 
        {
            return 0;
        }
    }
    
    public static ReportService addDVIRReport(ReportService dvirReport)
    {
        try 
        {
            // The id returned by the insert is written back into the same object, which is then
            // returned. Null means the insert failed and the id was not set.
            int id = MySQLClass.getInstance(MyApplication.GetAppContext()).AddDVIRReport(dvirReport);
            dvirReport.setDvirReportId(id);
            return dvirReport;
        } 
        catch (Exception  ex) 
        {
            return null;
        }
    }
    
    public static void delete(int id)
    {
        try 
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDVIRReport(id);
        } 
        catch (Exception  ex) 
        {
            Utils.CreateLogFile("ReportBL.delete: " + ex.getMessage());

    }
    }
    
    static void deleteAll(int id)
    {
        try 
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllDVIRReport(id);
        } 
        catch (Exception  ex) 
        {
            Utils.CreateLogFile("ReportBL.deleteAll: " + ex.getMessage());
            
        }
    }
    
    public static List<ReportService> getItems(int id)
    {
        try 
        {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReports(id);
        } 
        catch (Exception  ex) 
        {
            // An empty list rather than null is returned on failure, so loops such as the one in
            // DeleteOldDVIRReportsAndFiles need no null check.
            return new ArrayList<>();
        }
    }    
    
    public static void updateDVIRReport(ReportService dvirReport)
    {
        try 
        {
           MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDVIRReport(dvirReport);
        } 
        catch (Exception  ex) 
        {
            Utils.CreateLogFile("ReportBL.updateDVIRReport: " + ex.getMessage());
            
        }
    }
}
