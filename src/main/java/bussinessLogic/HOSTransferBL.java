/*
 * Handles transfers exchanged with the server about HOS events. Downloaded transfers are stored in
 * the database by transfer id, and answers are serialized with Gson into a Transfer and queued
 * through TransferBL. GetHOSTransfersFromEvent builds an answer skeleton for an event, and
 * RejectHOSTransfer builds a complete rejection and queues it through AddHOSTransferToTransfer.
 * Every method logs and swallows exceptions.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.Transfer;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class HOSTransferBL {

    // Stores a transfer downloaded from the server, replacing a stored one with the same id
    public static void AddHOSTransfer(HOSTransfer hosTransfer) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // Deleting by id and then inserting makes the add a replace; if the insert throws, the
            // earlier row is already gone.
            mySQLClass.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
            mySQLClass.AddHOSTransfer(hosTransfer);
        } catch (Exception e) {
            Utils.CreateLogFile("HOSTransferBL.AddHOSTransfer: " + e.getMessage());
        }
    }

    // Queues the answer to an HOS transfer (accept, reject, assign...) for the server
    public static void AddHOSTransferToTransfer(HOSTransfer hosTransfer, int motive) {
        try {
            Transfer transfer = new Transfer();
            transfer.setData(new Gson().toJson(hosTransfer));
            // The queued transfer is filed under the driver of the HOS transfer, not under the
            // active driver.
            transfer.setHosDriverId(hosTransfer.getHosDriverId());
            transfer.setMotive(motive);
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.CreateLogFile("HOSTransferBL.AddHOSTransferToTransfer: " + e.getMessage());
        }
    }

    /**
     * A null id is ignored rather than passed to the database.
     */
    public static void DeleteHOSTransferByTransferId(Integer transferId) {
        try {
            if (transferId != null) {
                MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteHOSTransferByTransferId(transferId);
            }
        } catch (Exception e) {
            Utils.CreateLogFile("HOSTransferBL.DeleteHOSTransferByTransferId: " + e.getMessage());
        }
    }

    // Builds the answer transfer of the given type for an event that came with an HOS transfer;
    // the transfer id is the reference kept in the event's additional data
    public static HOSTransfer GetHOSTransfersFromEvent(Event event, int type, Driver driver) {
        // The object is returned even when parsing fails, with only the fields set before the
        // exception.
        HOSTransfer hosTransfer = new HOSTransfer<>();
        try {
            int transferId = 0;
            // Gson returns null for null additional data, which leaves the transfer id at 0;
            // malformed JSON throws, and the returned object then carries none of the fields.
            EventAdditionalData additionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
            if (additionalData != null) {
                transferId = additionalData.getTransferReferenceId();
            }
            hosTransfer.setTransferId(transferId);
            // Falls back to the event's own driver when no driver is given.
            hosTransfer.setHosDriverId(driver != null ? driver.getHosDriverId() : event.getHosDriverId());
            hosTransfer.setType(type);
            hosTransfer.setStatus(Core.TransferStatus.UNKNOWN.ordinal());
        } catch (Exception e) {
            Utils.CreateLogFile("HOSTransferBL.GetHOSTransfersFromEvent: " + e.getMessage());
        }
        return hosTransfer;
    }

    // Answers the server that its edit was rejected because the event was already changed here
    public static void RejectHOSTransfer(HOSTransfer hosTransfer, TransferEvent transferEvent) {
        try {
            List<Event> events = new ArrayList<>();
            // The driver event and the carrier event are each optional; with neither, the
            // rejection carries an empty list.
            if (transferEvent.getDriverEvent() != null) {
                events.add(transferEvent.getDriverEvent());
            }
            if (transferEvent.getCarrierEvent() != null) {
                events.add(transferEvent.getCarrierEvent());
            }
            for (Event event : events) {
                // This changes the status on the event objects held by transferEvent, so the
                // caller sees them marked as rejected too.
                event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            }

            TransferEventType4 transferData = new TransferEventType4();
            transferData.setEventList(events);

            HOSTransfer rejectTransfer = new HOSTransfer<>();
            rejectTransfer.setTransferId(hosTransfer.getTransferId());
            rejectTransfer.setHosDriverId(hosTransfer.getHosDriverId());
            // The type uses the enum's code while the status uses its ordinal; the two enums are
            // encoded differently.
            rejectTransfer.setType(Core.TransferType.REJECT_HOS_EVENT.getCode());
            rejectTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            rejectTransfer.setData(new Gson().toJson(transferData));

            // Queued with motive PROCESS_HOS_EVENT_TRANSFER; the original transfer's id and driver
            // are copied into the rejection so it refers back to it.
            AddHOSTransferToTransfer(rejectTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
        } catch (Exception e) {
            Utils.CreateLogFile("HOSTransferBL.RejectHOSTransfer: " + e.getMessage());
        }
    }
}
