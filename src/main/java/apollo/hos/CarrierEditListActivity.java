/*
 * Shows the active driver a list of log edits proposed by the carrier and applies the driver's
 * accept or reject choice to the local event store, queuing transfers that carry each outcome.
 * onCreate runs LoadingUI, LoadingEvent and LoadData in that order. LoadData splits the stored
 * carrier edits into two index-aligned display lists (original and edited) and three group lists:
 * assign-unidentified, change-to-unidentified and co-driver. The Accept and Reject buttons call
 * UpdateCarrierEditLogs, which either rejects each row or sends it to the handler for its edit
 * type. Afterwards, either an AdjusterTaskController runs and calls back onAdjustedTask, or
 * goToNextActivity runs directly; it reloads the list or leaves for PrincipalActivity when no
 * edits remain.
 */
package apollo.hos;

import androidx.core.content.ContextCompat;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import apollo.hos.adapters.CarrierEditListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.HOSTransferBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements IDelegateAdjusterTaskControl so that the AdjusterTaskController started at the end of
 * UpdateCarrierEditLogs can call onAdjustedTask when it finishes.
 */
public class CarrierEditListActivity extends MyActivity implements IDelegateAdjusterTaskControl {
	private ListView carrierLogListView = null;
	private CarrierEditListAdapter adapter;
	/**
	 * Original events shown in the list, index-aligned with carrierItems. For add, delete and
	 * group-start rows LoadData puts the same event in both lists, so index i always pairs
	 * items.get(i) with carrierItems.get(i).
	 */
	private List<Event> items = new ArrayList<>();
	private List<Event> carrierItems = new ArrayList<>();
    /**
     * Every ASSIGN_UNIDENTIFIED_DUTY_STATUS edit, in load order. A group starts at an entry with
     * event code 3 and runs up to the next code-3 entry; only the start entries appear in the
     * visible list.
     */
    private List<Event> unidentifiedItems = new ArrayList<>();
    /**
     * Every CHANGE_DUTY_STATUS_TO_UNIDENTIFIED edit, in load order, grouped by code-3 start
     * entries in the same way as unidentifiedItems.
     */
    private List<Event> dutyStatusToUnidentifiedItems = new ArrayList<>();
    /**
     * Every co-driver assignment edit, both the plain and the LOCAL variant, in load order,
     * grouped by code-3 start entries.
     */
    private List<Event> dutyStatusToCoDriver = new ArrayList<>();
	private Driver activeDriver;
	private Button btnAccept, btnReject;
    /**
     * Kept so that onPause can detach its listener and cancel it; it stays null until an accepted
     * edit falls inside the days-cycle window.
     */
    private AdjusterTaskController task = null;
    /**
     * Created in onCreate before LoadData, because LoadData can already call RejectCarrierEditLog,
     * which serializes with this instance.
     */
    private Gson gson;
	
	/**
	 * Accepts one assign-unidentified group for the active driver. It reassigns each event in the
	 * group, maps its status to a type and code, recomputes the check value, saves it and sends
	 * the events in batches as ASSIGN_UNIDENTIFIED_HOS_EVENT transfers. If the start event is not
	 * in unidentifiedItems, the whole edit is rejected instead.
	 */
	private void AddEventUnidentified(Event _event,Event before)
    {

        try
        {
            if (unidentifiedItems.indexOf(_event) > -1)
            {
                // The group always contains at least _event itself, so the size check only matters
                // if GetEventsUnidentified failed before adding it.
                List<Event> _events = GetEventsUnidentified(_event);
                if (_events.size() > 0)
                {
                    List<Event> listEvents = new ArrayList<>();
                    Gson _gson = new Gson();
                    for (Event event : _events)
                    {
                    	// The position is needed only to tell whether this is the last event, so
                    	// the events still in the batch are flushed at the end of the group.
                    	int index = _events.indexOf(event);
                        boolean flgSendTransfer = false;
                        
                        event.setHosDriverId(activeDriver.getHosDriverId());
                        HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                        // The client id comes from the active driver, then falls back to the app
                        // client, and is 0 when neither is available.
                        event.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0);
                        // Every rewritten event gets a new sequence id drawn from the mobile id,
                        // so the server sees it as a new record.
                        event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        // Statuses other than D, ON and MOV leave type, code, status and origin as
                        // loaded. A null status makes the string switch throw; the catch below
                        // logs it and processing of the group stops.
                        switch (event.getNewDriverStatus()) {
                            case "D" :
                                event.setEventType(1);
                                event.setEventCode(3);
                                // A driving event continues from the previous event: its old
                                // status is the previous event's new status and its clientData0 is
                                // the previous event's clientData1. With no previous event it
                                // starts from OFF.
                                if (before != null)
                                {
                                    event.setOldDriverStatus(before.getNewDriverStatus());
                                    event.setClientData0(before.getClientData1());
                                }
                                else
                                {
                                    event.setOldDriverStatus("OFF");
                                }
                                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                event.setEventOrigin(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                break;
                            case "ON" :

                                // Looked up before this event's fields change, and used only to
                                // deactivate a following ON-duty record (type 1, code 4).
                                Event _eventAfter = EventBL.GetAfter(activeDriver.getHosDriverId(), event.getTimestamp());

                                event.setEventType(1);
                                event.setEventCode(4);
                                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                event.setEventOrigin(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());

                                //The following record with the same duty status is disabled.
                                if (_eventAfter != null  && _eventAfter.getEventType() == 1 && _eventAfter.getEventCode() == 4) {
                                    _eventAfter.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                                    EventBL.AddEventToTransfer(_eventAfter, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                    EventBL.UpdateEvent(_eventAfter);
                                }
                                // An ON event closes the current batch. Example: the group [D, ON,
                                // MOV] produces two transfers, [D, ON] and then [MOV] at the last
                                // index.
                                flgSendTransfer = true;
                                break;
                            case "MOV" :
                                event.setEventType(2);
                                event.setEventCode(1);
                                event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                                event.setEventOrigin(Core.EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                                break;
                        }

                        // Computed only after every field above is set, so the check value matches
                        // the final content of the event.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));

                        listEvents.add(event);
                        // Each event is saved at once, whether or not its batch is flushed in this
                        // pass.
                        EventBL.UpdateEvent(event);

                        if (flgSendTransfer || index == _events.size() - 1)
                        {
                            HOSTransfer hosTransfer;

                            // The transfer header is always built from the group's start event, so
                            // every batch from one group shares the same header fields.
                            hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(_event, Core.TransferType.ASSIGN_UNIDENTIFIED_HOS_EVENT.getCode(), activeDriver);
                            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());

                            TransferEventType4 evtByDay = new TransferEventType4();
                            evtByDay.setEventList(listEvents);
                            // The batch is wrapped in TransferEventType4 and serialized here, and
                            // the whole HOSTransfer is then serialized again into the Transfer's
                            // data.
                            hosTransfer.setData(_gson.toJson(evtByDay));

                            Transfer transfer = new Transfer();
                            transfer.setData(_gson.toJson(hosTransfer));
                            transfer.setHosDriverId(hosTransfer.getHosDriverId());
                            transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                            TransferBL.AddTransferToTransfer(transfer);

                            // Safe to clear here because both toJson calls have already turned the
                            // batch into strings.
                            listEvents.clear();
                        }
                    }
                }
            }
            else
            {
                // The event does not belong to a loaded assign-unidentified group, so it is
                // rejected instead.
                RejectCarrierEditLog(_event);
            }

        } catch (Exception e) {
            // Failures are only logged. Events saved earlier in the loop stay saved, and their
            // pending batch is not sent.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns the given event plus the entries that follow it in dutyStatusToCoDriver, stopping
     * before the next code-3 entry. Example: for the list [A(3), B(1), C(2), D(3)] and event A, it
     * returns [A, B, C]. If the event is not in the list, indexOf gives -1, so the scan starts at
     * index 0.
     */
    private List<Event> GetEventsToChangeCoDriver(Event event) {
        List<Event> _events = new ArrayList<>();
        try {
            _events.add(event);
            int i = dutyStatusToCoDriver.indexOf(event);
            while (++i < dutyStatusToCoDriver.size())
            {
                event = dutyStatusToCoDriver.get(i);
                if (event.getEventCode() == 3) {
                    break;
                }
                _events.add(event);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return _events;
    }
	
	/**
	 * Same walk as GetEventsToChangeCoDriver, over dutyStatusToUnidentifiedItems: the start event
	 * and its followers, up to the next code-3 entry.
	 */
	private List<Event> GetEventsToChangeUnidentified(Event event) {
        List<Event> _events = new ArrayList<Event>();
        try
        {
            _events.add(event);
            int i = dutyStatusToUnidentifiedItems.indexOf(event);
            while (++i < dutyStatusToUnidentifiedItems.size()) {

                event = dutyStatusToUnidentifiedItems.get(i);
                if (event.getEventCode() == 3) {
                    break;
                }
                _events.add(event);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return _events;
    }
	
	/**
	 * Same walk over unidentifiedItems. It is used both when accepting a group
	 * (AddEventUnidentified) and when rejecting one (RejectCarrierEditLog).
	 */
	private List<Event> GetEventsUnidentified(Event event)
    {
        List<Event> _events = new ArrayList<>();
        try
        {
            _events.add(event);
            int i = unidentifiedItems.indexOf(event);
            while (++i < unidentifiedItems.size())
            {

                event = unidentifiedItems.get(i);
                if (event.getEventCode() == 3)
                {
                    break;
                }
                _events.add(event);

            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return _events;
    }
	
	/**
	 * Rejects one edit, or its whole group for group types, by marking each event
	 * INACTIVE_CHANGED_REJECTED with a new sequence id. All rejected events then go out as a
	 * single REJECT_HOS_EVENT transfer whose header comes from _event.
	 */
	private void RejectCarrierEditLog(Event _event) {
        List<Event> listEvents = new ArrayList<Event>();
        if(_event.getEventType() == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue())
        {
            List<Event> _events = GetEventsUnidentified(_event);
            for(Event event : _events)
            {
                // EventBL sets the event's type and code first; the status and sequence id are
                // then overwritten on the same object before it is saved.
                EventBL.SetTypeCodeToEvent(event);
                event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(event);
                
                listEvents.add(event);
            }
        }
        else if (_event.getEventType() == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue())
        {
            List<Event> _events = GetEventsToChangeUnidentified(_event);
            for(Event _e : _events)
            {
            	EventBL.SetTypeCodeToEvent(_e);
            	_e.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
            	_e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                EventBL.UpdateEvent(_e);
                
                listEvents.add(_e);
            }
        }
        else if (_event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() || _event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
        {
            List<Event> _events = GetEventsToChangeCoDriver(_event);
            // Local co-driver entries are deleted by header id instead of being marked. They are
            // never added to listEvents, so this branch sends no reject transfer.
            if (_event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
            {
                for(Event _e : _events)
                {
                    EventBL.DeleteEventByHosHeaderId(_e.getHosHeaderId());
                }
            }
            else
            {
                for(Event _e : _events)
                {
                    EventBL.SetTypeCodeToEvent(_e);
                    _e.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
                    _e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    EventBL.UpdateEvent(_e);
                    
                    listEvents.add(_e);
                }
            }
        }
        else 
        {
        	EventBL.SetTypeCodeToEvent(_event);            
        	_event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
        	_event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.UpdateEvent(_event);
            
            listEvents.add(_event);
        }

        // Empty only after the local co-driver branch; every other branch adds at least _event.
        if (listEvents.size() > 0)
        {
            HOSTransfer hosTransfer;
            hosTransfer =  HOSTransferBL.GetHOSTransfersFromEvent(_event, Core.TransferType.REJECT_HOS_EVENT.getCode(), activeDriver);
            hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
            
            TransferEventType4 evtByDay = new TransferEventType4();
            evtByDay.setEventList(listEvents);
            hosTransfer.setData(gson.toJson(evtByDay));
            // The HOSTransfer is queued under PROCESS_HOS_EVENT_TRANSFER, and then the HOS
            // transfer record with its transfer id is deleted. The same pair of calls follows
            // every transfer built in UpdateCarrierEditLogs.
            HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
        }
    }
	
	/**
	 * Uses the same rejection branches as RejectCarrierEditLog, but queues each rejected event on
	 * its own with AddEventToTransfer under ADD_EDITED_EVENT. The non-local co-driver branch is
	 * the exception: it builds one ASSIGN_DUTY_STATUS_TO_CO_DRIVER transfer for the whole group.
	 */
	private void RejectCarrierEditLogByHOSTransfer(Event _event) {
		if(_event.getEventType() == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue())
		{
		    List<Event> _events = GetEventsUnidentified(_event);
		    for(Event event : _events)
		    {
		        EventBL.SetTypeCodeToEvent(event);
		        event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
		        event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
		        EventBL.UpdateEvent(event);

		        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
		    }
		}
		else if (_event.getEventType() == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue())
		{
		    List<Event> _events = GetEventsToChangeUnidentified(_event);
		    for(Event _e : _events)
		    {
		    	EventBL.SetTypeCodeToEvent(_e);
		    	_e.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
		    	_e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
		        EventBL.UpdateEvent(_e);

		        EventBL.AddEventToTransfer(_e, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
		    }
		}
		else if (_event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() || _event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
		{
		    List<Event> _events = GetEventsToChangeCoDriver(_event);            
		    if (_event.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
		    {
		        for(Event _e : _events)
		        {
		            EventBL.DeleteEventByHosHeaderId(_e.getHosHeaderId());
		        }
		    }
		    else
		    {
		        for(Event _e : _events)
		        {
		            EventBL.SetTypeCodeToEvent(_e);
		            _e.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
		            _e.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
		            EventBL.UpdateEvent(_e);
		        }

		        // A local Gson that shadows the field.
		        Gson gson = new Gson();

		        // Built directly rather than through GetHOSTransfersFromEvent, so only the driver
		        // id, the type and the data are set on it.
		        HOSTransfer hosTransfer = new HOSTransfer();
		        hosTransfer.setHosDriverId(activeDriver.getHosDriverId());
		        hosTransfer.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());	                

		        TransferEventType4 evtByDay = new TransferEventType4();
		        evtByDay.setEventList(_events);
		        hosTransfer.setData(gson.toJson(evtByDay));
		    
		        Transfer transfer = new Transfer();
		        transfer.setData(gson.toJson(hosTransfer));
		        transfer.setHosDriverId(hosTransfer.getHosDriverId());
		        transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
		        TransferBL.AddTransferToTransfer(transfer);
		    }
		}
		else 
		{
			EventBL.SetTypeCodeToEvent(_event);            
			_event.setEventStatus(Core.EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
			_event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
		    EventBL.UpdateEvent(_event);
		    EventBL.AddEventToTransfer(_event, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
		}
	}
	
	/**
	 * Applies the driver's decision to every displayed row. value is 1 from the Accept button and
	 * 2 from the Reject button, and itemsChecked holds the selected row indices. Rejected rows are
	 * handled first. The others are applied in a second pass, in three ways: by delete handling,
	 * by a local path when an event precedes the edit's timestamp, or by a server path when none
	 * does.
	 */
	private void UpdateCarrierEditLogs(List<Integer> itemsChecked, List<Event> items, List<Event> carrierItems, int value) {
		// Cutoff timestamp derived from the driver's accumulated totals and rule set. Any applied
		// edit at or after it makes the method run the adjuster task instead of moving on
		// directly.
		long daysCycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet());
		boolean update = false;
		List<Event> carrierEditEvents = new ArrayList<>();
		List<Event> originalEvents = new ArrayList<>();
		// Relies on items and carrierItems having the same length and order, which LoadData keeps
		// by always adding to both lists together.
		for (int i = 0; i < carrierItems.size(); i++) {
			Event original = items.get(i);
			Event edited = carrierItems.get(i);
			// true means reject. Accept (1): checked rows are applied and unchecked rows are
			// rejected. Reject (2): checked rows are rejected and unchecked rows are applied. So
			// every row is decided, not only the selected ones.
			boolean carrierEdit = itemsChecked.contains(i) ? (value != 1) : (value == 1);
			
			if (carrierEdit) {
				RejectCarrierEditLog(edited);
			} else {
				// Note the swap: carrierEditEvents receives the original and originalEvents
				// receives the carrier's edit. The two lists grow together, so in the second loop
				// carrierEditEvents.get(i) is the original of edit i.
				carrierEditEvents.add(original);
				originalEvents.add(edited);
			}
		}
		for (int i = 0; i < originalEvents.size(); i++) {
			Event edited = originalEvents.get(i);
			// The event preceding the edit's timestamp; whether it exists chooses between the
			// local and the server branch below.
			Event before = EventBL.GetBefore(edited.getHosDriverId(), edited.getTimestamp());
			if(edited.getTimestamp() >=  daysCycle) {
				update = true;
			}
			// Deletes are handled here first and then still go on to the before-based branch
			// below.
			if (edited.getEventType() == Core.EventTypeAction.DELETE_DUTY_STATUS.toValue() || edited.getEventType() == Core.EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
                // LOCAL applies when a stored event exists at the same timestamp and
                // RemoveEventFromCarrierLog removes it, adding any affected events to _events.
                // With no such event the type becomes ACCEPT_DELETE_HOS_EVENT_SERVER and only the
                // edit is sent.
                int typeGateway = Core.TransferType.ACCEPT_DELETE_HOS_EVENT_LOCAL.getCode();
                List<Event> _events = new ArrayList<Event>();
                Event deleteEvt = EventBL.GetEvent(edited.getHosDriverId(), edited.getTimestamp());
                edited.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                _events.add(edited);
                if (deleteEvt != null) {
                	EventBL.RemoveEventFromCarrierLog(deleteEvt, _events);
                } else {
                	typeGateway = Core.TransferType.ACCEPT_DELETE_HOS_EVENT_SERVER.getCode();
                }

                HOSTransfer transferloc;
                transferloc = HOSTransferBL.GetHOSTransfersFromEvent(edited, typeGateway, activeDriver);
                transferloc.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 evtByDay = new TransferEventType4();
                evtByDay.setEventList(_events);
                transferloc.setData(gson.toJson(evtByDay));
                HOSTransferBL.AddHOSTransferToTransfer(transferloc, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                HOSTransferBL.DeleteHOSTransferByTransferId(transferloc.getTransferId());

                // The status was already set before serialization; this line saves the inactive
                // edit locally after the transfer is queued.
                edited.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                EventBL.UpdateEvent(edited);
            }
			if (before != null)
            {
			
				HOSTransfer hosTransfer;
				
            	// Non-add edits: plain duty-status and allowed-conditions edits are applied with
            	// EditEventCarrierEdit, and the three group types go to their own handlers, each
            	// given the preceding event.
            	if (edited.getEventType() != Core.EventTypeAction.ADD_DUTY_STATUS.toValue() && edited.getEventType() != Core.EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    if (edited.getEventType() == Core.EventType.DUTY_STATUS.ordinal() || edited.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()) {
                        List<Event> _events = new ArrayList<Event>();
                        // Receives the original, the edit and the preceding event; the events to
                        // send are collected into _events.
                        EventBL.EditEventCarrierEdit(carrierEditEvents.get(i), edited, before, _events);

                        hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(edited, Core.TransferType.ACCEPT_EDIT_HOS_EVENT_LOCAL.getCode(), activeDriver);
                        hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                        
                        TransferEventType4 evtByDay = new TransferEventType4();                        
                        evtByDay.setEventList(_events);
                        hosTransfer.setData(gson.toJson(evtByDay));
                        
                        HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                        HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                    }
                    
                    else if (edited.getEventType() == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                        AddEventUnidentified(edited, before);
                    }
                    else if (edited.getEventType() == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                        ChangeDutyStatusToUnidentified(edited, before);
                    }
                    else if (edited.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() || edited.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                        AssignDutyStatusToCoDriver(edited, before);
                    }
                } else {
                	
                    // Add edits with a preceding event go through AddEvent. A transfer is built
                    // only when it returns 200; for any other code AddEvent has already rejected
                    // the edit.
                    List<Event> _events = new ArrayList<Event>();
                    if (AddEvent(edited, before, null, _events) == 200) {
                        hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(edited, Core.TransferType.ACCEPT_ADD_HOS_EVENT_LOCAL.getCode(), activeDriver);
                        hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                        
                        TransferEventType4 evtByDay = new TransferEventType4();
                        evtByDay.setEventList(_events);
                        hosTransfer.setData(gson.toJson(evtByDay));
                        HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                        
                        HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                    }
                }
            } else {

				// No event precedes the edit, so the edit is applied as it stands and reported
				// with the SERVER transfer types.
				HOSTransfer hosTransfer;

                // The add edit itself is activated, given a new sequence id and check value, and
                // sent as ACCEPT_ADD_HOS_EVENT_SERVER. It is then marked INACTIVE_CHANGED locally;
                // that does not change the JSON, which was serialized while the edit was ACTIVE.
                if (edited.getEventType() == Core.EventTypeAction.ADD_DUTY_STATUS.toValue() || edited.getEventType() == Core.EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
                    List<Event> listEvents = new ArrayList<>();

                    EventBL.SetTypeCodeToEvent(edited);
                    edited.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    edited.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    edited.setDataCheckValue(Utils.CalculateDataCheckValue(edited, activeDriver));
                    listEvents.add(edited);

                    hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(edited, Core.TransferType.ACCEPT_ADD_HOS_EVENT_SERVER.getCode(), activeDriver);
                    hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    
                    TransferEventType4 evtByDay = new TransferEventType4();
                    evtByDay.setEventList(listEvents);
                    hosTransfer.setData(gson.toJson(evtByDay));
                    HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    
                    HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                    edited.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                    EventBL.UpdateEvent(edited);
                }
                else if (edited.getEventType() == Core.EventType.DUTY_STATUS.ordinal() || edited.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal()) {
                    List<Event> listEvents = new ArrayList();
                    Event evtModified = carrierEditEvents.get(i);
                    // true when the original is D or PU with origin 1 or 4. Example: for an
                    // original D with origin 1, the edit takes origin 1 and an edited time of 0,
                    // and an inactive copy with origin EDIT_REQUESTED_BY_OTHER_DRIVER is also
                    // stored and sent.
                    boolean flgSetPrevOrigin = ("D".equals(evtModified.getNewDriverStatus()) || "PU".equals(evtModified.getNewDriverStatus())) && (evtModified.getEventOrigin() == 1 || evtModified.getEventOrigin() == 4);
                    // Saved before the edited time may be set to 0 below, so the copy at the end
                    // can carry the original value.
                    long prevEdited = edited.getEditedTime();

                    edited.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                    if (flgSetPrevOrigin) {
                    	edited.setEventOrigin(evtModified.getEventOrigin());
                    	edited.setEditedTime(0);
                    }
                    edited.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                    edited.setDataCheckValue(Utils.CalculateDataCheckValue(edited, activeDriver));
                    listEvents.add(edited);

                    // The original is retired and stamped with the current time in epoch seconds,
                    // then added to the same transfer as the edit.
                    evtModified.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                    evtModified.setEditedTime(System.currentTimeMillis() / 1000);
                    EventBL.UpdateEvent(evtModified);
                    listEvents.add(evtModified);

                    if (flgSetPrevOrigin) {
                        // Cloned after the edit's origin, status and check value were set; the
                        // copy then gets its own id 0, status, origin, edited time, sequence id,
                        // check value, the original's additional data and an empty remark.
                        Event evt = (Event)edited.clone();
                        evt.setHosEventId(0);
                        evt.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                        evt.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                        evt.setEditedTime(prevEdited);
                        evt.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                        evt.setDataCheckValue(Utils.CalculateDataCheckValue(evt, activeDriver));
                        evt.setAdditionalData(evtModified.getAdditionalData());
                        evt.setRemark("");
                        listEvents.add(evt);
                        EventBL.AddEvent(evt);
                    }

                    hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(edited, Core.TransferType.ACCEPT_EDIT_HOS_EVENT_SERVER.getCode(), activeDriver);
                    hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    
                    TransferEventType4 evtByDay = new TransferEventType4();
                    evtByDay.setEventList(listEvents);
                    hosTransfer.setData(gson.toJson(evtByDay));
                    
                    HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    HOSTransferBL.DeleteHOSTransferByTransferId(hosTransfer.getTransferId());
                    edited.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                    // As with adds, the edit is sent while ACTIVE and then kept locally as
                    // INACTIVE_CHANGED.
                    EventBL.UpdateEvent(edited);
                }
                else if (edited.getEventType() == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                    AddEventUnidentified(edited, before);
                }
                else if (edited.getEventType() == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    ChangeDutyStatusToUnidentified(edited, before);
                }
                else if (edited.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() || edited.getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                    AssignDutyStatusToCoDriver(edited, before);
                }
            }			
		}
		// The adjuster task runs in the background; its callback onAdjustedTask leads to the same
		// goToNextActivity that is called directly when no applied edit reached the cutoff.
		if(update) {
        	task = new AdjusterTaskController();
    		task.setListener(this);
    		AdjusterTaskParams params = new AdjusterTaskParams(activeDriver, daysCycle);
            task.execute(params);
		} else {
			goToNextActivity();
		}
	}
	
	/**
	 * Accepts one co-driver group. D events continue from the preceding event and are marked
	 * automatically recorded. PU and YM become type 3, and for other statuses a following event
	 * with the same type and code is deactivated. LOCAL entries are reactivated and queued one by
	 * one; every other entry is batched into a single RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER
	 * transfer at the last index. An event outside dutyStatusToCoDriver is rejected instead.
	 */
	public void AssignDutyStatusToCoDriver(Event event, Event before) {
		try {
			if (dutyStatusToCoDriver.indexOf(event) > -1) {
				List<Event> _events = GetEventsToChangeCoDriver(event);
				if (_events.size() > 0) {
					List<Event> listEvents = new ArrayList();
					Gson gson = new Gson();
					for (Event _event : _events) {
						int index = _events.indexOf(_event);
						boolean generatedTransfer = false;
						// Captured before the type is overwritten on the next lines, because the
						// LOCAL check below must see the loaded type.
						int tipoOrigEvtCalendario = _event.getEventType();
						
						_event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
						_event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
						_event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
						if ("D".equals(_event.getNewDriverStatus())) {
							//A driving event continues from the status of the previous event.
							if (before != null) {
								_event.setOldDriverStatus(before.getNewDriverStatus());
								_event.setClientData0(before.getClientData1());
							} else {
								_event.setOldDriverStatus("OFF");
							}							
							_event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
							
						} else {
							// PU and YM get type 3 before the following-event lookup, so the
							// duplicate check compares against that type.
							if ("PU".equals(_event.getNewDriverStatus()) || "YM".equals(_event.getNewDriverStatus())) {
								_event.setEventType(3);
							}
							
							//The following record with the same duty status is disabled.
							Event eventAfter = EventBL.GetAfter(activeDriver.getHosDriverId(), _event.getTimestamp());
							if (eventAfter != null && eventAfter.getEventType() == _event.getEventType() && eventAfter.getEventCode() == _event.getEventCode()) {
								eventAfter.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
								EventBL.AddEventToTransfer(eventAfter, Core.TransferMotive.ADD_EVENT.ordinal(), null);
	
								EventBL.UpdateEvent(eventAfter);
							}
						}
						
						_event.setDataCheckValue(Utils.CalculateDataCheckValue(_event, activeDriver));

						// LOCAL entries: the master event referenced by this one is removed, and
						// the entry itself becomes a new active duty-status record with id and
						// reference 0. It is queued individually and skipped from the batch by
						// continue.
						if(tipoOrigEvtCalendario == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue())
                        {
                            Event evtMaster = EventBL.GetEventByHeaderId(_event.getHosEventReferenceId());
                            if (evtMaster != null) {
                                EventBL.RemoveEvent(evtMaster);
                            }
                                
                            _event.setHosEventId(0);
                            _event.setHosEventReferenceId(0);
                            _event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
                            _event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
                            _event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                            _event.setEventOrigin(Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            EventBL.UpdateEvent(_event);                                

                            EventBL.AddEventToTransfer(_event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            continue;
                        }
						
						listEvents.add(_event);

						EventBL.UpdateEvent(_event);

						// The batch is flushed only at the last index, so all non-local entries of
						// the group travel in one transfer.
						generatedTransfer = index == _events.size() - 1;

						if ( generatedTransfer ) {
							HOSTransfer hosTransfer;
							// The header comes from the group's start event with the driver id
							// replaced by the co-driver id, while the outer Transfer is filed
							// under the active driver.
							hosTransfer = HOSTransferBL.GetHOSTransfersFromEvent(event, Core.TransferType.RESPONSE_ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode(), activeDriver);
							hosTransfer.setHosDriverId(_event.getHosCoDriverId());
							hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
							
							TransferEventType4 evtByDay = new TransferEventType4();
							evtByDay.setEventList(listEvents);
							hosTransfer.setData(gson.toJson(evtByDay));
							
							Transfer transferPend = new Transfer();
							transferPend.setData(gson.toJson(hosTransfer));
							transferPend.setHosDriverId(activeDriver.getHosDriverId());
							transferPend.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
							TransferBL.AddTransferToTransfer(transferPend);
							
							listEvents.clear();
						}
					}
				}
			} else {
				RejectCarrierEditLog(event);
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(e.getMessage());
		}
    }
	
	/**
	 * Accepts a change-to-unidentified group. Each event is deleted by header id, the event it
	 * references is disabled, and that event's own reference is reactivated. One
	 * CHANGE_DUTY_STATUS_TO_UNIDENTIFIED transfer carries all the group's events. An event outside
	 * the list is rejected instead.
	 */
	public void ChangeDutyStatusToUnidentified(Event event, Event before){
		try {
			if (dutyStatusToUnidentifiedItems.indexOf(event) > -1) {
				List<Event> _events = GetEventsToChangeUnidentified(event);
				if (_events.size() > 0) {
					boolean generatedTransfer;
					List<Event> lstEventosActivos = new ArrayList<>();

					Gson gson = new Gson();
					for (Event hosDuty : _events) {
						int index = _events.indexOf(hosDuty);
	                    generatedTransfer = false;
	                    // Added before the stored copy is deleted; the in-memory object is what
	                    // gets serialized.
	                    lstEventosActivos.add(hosDuty);

	                    EventBL.DeleteEventByHosHeaderId(hosDuty.getHosHeaderId());

	                    // Reference chain: for example, hosDuty refers to _e, which is disabled,
	                    // and _e refers to _em, which is set back to ACTIVE.
	                    Event _e = EventBL.GetEventByHosEventId(hosDuty.getHosEventReferenceId());
	                    if (_e != null)
	                    {
	                        EventBL.disableEvent(_e);
	                        
	                        //Reactivate the event referenced by the disabled one
	                        Event _em = EventBL.GetEventByHosEventId(_e.getHosEventReferenceId());
	                        if (_em != null) {
	                            _em.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
	                            EventBL.UpdateEvent(_em);
	                        }
	                    }

	                    generatedTransfer = index == _events.size() - 1;
	                    if (generatedTransfer) {
	                        // As in the other group handlers, the header is built from the group's
	                        // start event rather than the current one.
	                        HOSTransfer hostTransfer = HOSTransferBL.GetHOSTransfersFromEvent(event, Core.TransferType.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.getCode(), activeDriver);
	                        hostTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
	                        
	                        TransferEventType4 evtByDay = new TransferEventType4();
	                        evtByDay.setEventList(lstEventosActivos);
	                        hostTransfer.setData(gson.toJson(evtByDay));
	                        
	                        Transfer transferPend = new Transfer();
	                        transferPend.setData(gson.toJson(hostTransfer));
	                        transferPend.setHosDriverId(hostTransfer.getHosDriverId());
	                        transferPend.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
	                        TransferBL.AddTransferToTransfer(transferPend);
	                        
	                        lstEventosActivos.clear();
	                    }
	                }
				}
            } else {
            	RejectCarrierEditLog(event);
            }

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(e.getMessage());
		}
	}
	
	/**
	 * Builds a new event from the preceding event, with the edit's timestamp, status, location and
	 * remark, and checks it with EditLogController. On 200 it updates after when one is given,
	 * stores the new event, retires the edit and fills evtHOSTransfer in the order after, new
	 * event, edit. Any other code rejects the edit. The code is returned to the caller, which
	 * passes null for after.
	 */
	private int AddEvent(Event evtModified, Event before, Event after, List<Event> evtHOSTransfer) {
		Event evt = EventBL.buildNewEvent(null, before, evtModified.getTimestamp(), evtModified.getNewDriverStatus(),
				false, false, evtModified.getLocation(), evtModified.getRemark());
		int responseServer = EditLogController.checkFromServer(evt, evtModified.getTimestamp());
		if (responseServer == 200) {
			if (after != null) {					
				after.setOldDriverStatus(evt.getNewDriverStatus());
				after.setClientData0(evt.getClientData1());
				EventBL.UpdateEvent(after);
				evtHOSTransfer.add(after);
			}
			EventBL.AddEvent(evt);
			evtHOSTransfer.add(evt);
			
			evtModified.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
			EventBL.UpdateEvent(evtModified);		
			evtHOSTransfer.add(evtModified);
		} else {
			RejectCarrierEditLog(evtModified);		
		}
		return responseServer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		activeDriver = MySingleton.getInstance().getActiveDriver();
		// Without an active driver, the widget is logged out and the task stack is replaced by
		// LoginActivity.
		if (activeDriver != null) {
			setContentView(R.layout.activity_carrier_edit_list);
			// Views are bound first, because LoadingEvent attaches listeners to the buttons and
			// LoadData sets the list adapter.
			LoadingUI();
            LoadingEvent();
            LoadData();
		} else {
			updateWidgetLogout();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();			
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching the listener before cancelling keeps onAdjustedTask from running for a paused
        // screen.
        if(task != null){
            task.setListener(null);
            task.cancel(true);
        }
    }
	
	/**
	 * Rebuilds every list from the stored carrier edits; the lists are cleared first because
	 * goToNextActivity calls this again after each decision.
	 */
	public void LoadData() {
	    items.clear();
	    carrierItems.clear();
	    unidentifiedItems.clear();
	    dutyStatusToUnidentifiedItems.clear();
	    dutyStatusToCoDriver.clear();
        if (activeDriver != null) {
        	List<Event> carrierEvents = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            for (int i = 0; i < carrierEvents.size(); i++) {
            	if (carrierEvents.get(i).getEventType() == Core.EventTypeAction.ADD_DUTY_STATUS.toValue() || carrierEvents.get(i).getEventType() == Core.EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) {
            		items.add(carrierEvents.get(i));
            		carrierItems.add(carrierEvents.get(i));
            	}
            	else if (carrierEvents.get(i).getEventType() == Core.EventTypeAction.DELETE_DUTY_STATUS.toValue() || carrierEvents.get(i).getEventType() == Core.EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) {
            		items.add(carrierEvents.get(i));
            		carrierItems.add(carrierEvents.get(i));
            	}
                else if (carrierEvents.get(i).getEventType() == Core.EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) {
                    Event _aux = carrierEvents.get(i);
                    // Only a group's start entry (code 3) is shown, paired with itself; every
                    // entry goes into the group list so the handlers can find its followers.
                    if (_aux.getEventCode() == 3) {
                        items.add(_aux);
                        carrierItems.add(_aux);
                    }
                    unidentifiedItems.add(carrierEvents.get(i));
                }
                else if (carrierEvents.get(i).getEventType() == Core.EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
                    Event _aux = carrierEvents.get(i);
                    if (_aux.getEventCode() == 3) {
                        items.add(_aux);
                        carrierItems.add(_aux);
                    }
                    dutyStatusToUnidentifiedItems.add(carrierEvents.get(i));
                }
                else if (carrierEvents.get(i).getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue() || carrierEvents.get(i).getEventType() == Core.EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                    Event _aux = carrierEvents.get(i);
                    if (_aux.getEventCode() == 3) {
                        items.add(_aux);
                        carrierItems.add(_aux);
                    }
                    dutyStatusToCoDriver.add(carrierEvents.get(i));
                }
                else {
                    // Other edits are paired with the active original found by the edit's edited
                    // time. When none is found, the edit is rejected at once and not shown.
                    Event evt = EventBL.GetOriginalActiveForCarrierEdit(activeDriver.getHosDriverId(), carrierEvents.get(i).getEditedTime());
                    if (evt == null) {
                        RejectCarrierEditLog(carrierEvents.get(i));
                    } else {
                        items.add(evt); //original
                        carrierItems.add(carrierEvents.get(i)); //carrier edit
                    }
                }
            }
            // There is no return here, so after finish() the adapter below is still built and set.
            if (carrierItems.size() == 0)
            {
                startActivity(new Intent(this, PrincipalActivity.class));
                finish();
            }
            // The adapter receives the driver's time zone for the timestamps it shows.
            TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());
            adapter = new CarrierEditListAdapter(this, items, carrierItems, tz);
            carrierLogListView.setAdapter(adapter);
        }

    }
	
	public void LoadingUI(){
		carrierLogListView = (ListView) findViewById(R.id.lvCarrierdLogs);
		carrierLogListView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.listDivider)));
		carrierLogListView.setDividerHeight(1);
		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnReject = (Button) findViewById(R.id.btnReject);
	}
	
	public void LoadingEvent(){
		// Reject requires at least one selected row and a confirmation, then calls
		// UpdateCarrierEditLogs with value 2.
		btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedItems().size() == 0){
                    Utils.ShowDialog(CarrierEditListActivity.this, getString(R.string.warning), getString(R.string.select_logs_accept_reject));
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CarrierEditListActivity.this);
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.selected_logs_rejected))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // getSelectedItems gives row indices, which
                                    // UpdateCarrierEditLogs matches with contains(i) against the
                                    // aligned lists.
                                    UpdateCarrierEditLogs(adapter.getSelectedItems(), items, carrierItems, 2);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
		// Accept mirrors Reject but passes value 1, which applies the checked rows and rejects the
		// rest.
		btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getSelectedItems().size() == 0){
                    Utils.ShowDialog(CarrierEditListActivity.this, getString(R.string.warning), getString(R.string.select_logs_accept_reject));
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CarrierEditListActivity.this);
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.selected_logs_accepted))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UpdateCarrierEditLogs(adapter.getSelectedItems(), items, carrierItems, 1);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
	}

    /**
     * Queries the store again: with no carrier edits left it opens PrincipalActivity and finishes;
     * otherwise LoadData shows what remains.
     */
    public void goToNextActivity() {
        try {
            List<Event> carrierEvents = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
            if (carrierEvents.size() == 0) {
                Intent intent = new Intent(this, PrincipalActivity.class);
                startActivity(intent);
                finish();
            } else {
                LoadData();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    @Override
    public void onAdjustedTask() {
        // Called by the adjuster task when it finishes; it continues the same way as the path that
        // needs no adjustment.
        goToNextActivity();
    }
}
