package bussinessLogic;
import bussinessLogic.rulesets.EventManagerUtil;
import com.google.gson.Gson;

import dataAccess.MySQLClass;

import ecm.data.ECMDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventAdditionalData;
import modelClasses.EventAnnotationData;
import modelClasses.VehicleProfile;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    // Guardar evento editado
    public static void EditEventCarrierEdit(Event eventEdit, Event manualEvent, Event previousEvent, List<Event> events)
    {
        Driver driver = MySingleton.getInstance().getActiveDriver();

        Calendar calendar = Calendar.getInstance();

        // Inactivar evento original
        eventEdit.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());

        eventEdit.setEditedTime(calendar.getTimeInMillis() / 1000);

        // Persistir evento actualizado en la DB
        UpdateEvent(eventEdit);

        events.add(eventEdit);

        // Ajustar evento manual referente al evento anterior
        // Actualizar estado antiguo y compañía de transporte del evento manual
        if (previousEvent != null)
        {
            manualEvent.setOldDriverStatus(previousEvent.getNewDriverStatus());

            manualEvent.setClientData0(previousEvent.getClientData1());
        }

        // Ajustar evento posterior
        Event afterEvent = EventBL.GetAfter(eventEdit.getHosDriverId(), manualEvent.getTimestamp());

        if (afterEvent != null)
        {
            // Actualizar estado antiguo y compañía del evento posterior
            if (EventBL.GetNewDutyStatus(afterEvent).equals(EventBL.GetNewDutyStatus(manualEvent)))
            {
                // Inactivar evento posterior si el estado anterior es igual al actual
                afterEvent.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
                afterEvent.setEditedTime(calendar.getTimeInMillis() / 1000);
                UpdateEvent(afterEvent);

                events.add(afterEvent);
            }
            else if (!EventBL.GetNewDutyStatus(previousEvent).equals(EventBL.GetNewDutyStatus(manualEvent)))
            {
                // Actualizar estado antiguo si este es diferente al estado actual
                afterEvent.setOldDriverStatus(manualEvent.getNewDriverStatus());
                afterEvent.setClientData0(manualEvent.getClientData1());

                UpdateEvent(afterEvent);

                events.add(afterEvent);
            }
        }

        // Si el evento editado era de conducción o uso personal con origen automático, conservar una copia inactiva
        if (("D".equals(eventEdit.getNewDriverStatus()) || "PU".equals(eventEdit.getNewDriverStatus())) &&
                (eventEdit.getEventOrigin() == 1 || eventEdit.getEventOrigin() == 4))
        {
            Event eldMalFunction = (Event)manualEvent.clone();

            eldMalFunction.setHosEventId(0);
            eldMalFunction.setEventStatus(Core.EventStatus.INACTIVE_CHANGED.ordinal());
            eldMalFunction.setEventOrigin(Core.EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
            eldMalFunction.setEditedTime(manualEvent.getEditedTime());
            eldMalFunction.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            eldMalFunction.setDataCheckValue(Utils.CalculateDataCheckValue(eldMalFunction, driver));
            eldMalFunction.setAdditionalData(eventEdit.getAdditionalData());
            eldMalFunction.setRemark("");

            events.add(eldMalFunction);

            EventBL.AddEvent(eldMalFunction);

            manualEvent.setEventOrigin(eventEdit.getEventOrigin());
        }

        // Activar evento manual
        manualEvent.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        manualEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        manualEvent.setDataCheckValue(Utils.CalculateDataCheckValue(manualEvent, driver));
        manualEvent.setAdditionalData(eventEdit.getAdditionalData());
        manualEvent.setEditedTime(0);

        // Persistir evento actualizado en la DB
        EventBL.UpdateEvent(manualEvent);

        events.add(manualEvent);
    }

    public static boolean EventInsideOfDay(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice)
    {
        if (curEvent.getTimestamp() >= initialDayHourSelectedOnLocalDevice && curEvent.getTimestamp() <= finalDayHourSelectedOnLocalDevice)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // Determinar si un evento existe en la DB
    public static Event Exist(Event curEvent)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status = "'" + curEvent.getEventType() + "'";

            List<Event> events = mySQLClass.GetEvents(curEvent.getHosDriverId(), curEvent.getMobileId(), curEvent.getTimestamp(), curEvent.getTimestamp(), null, null, status, null, null, null, "DESC", 0);

            for (Event curEvent2 : events)
            {
                if (curEvent2.getEventSequenceId() == curEvent.getEventSequenceId())
                {
                    result = curEvent2;

                    break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.Exist: " + ex.getMessage());
        }

        return result;
    }

    // Buscar en la lista la posición del evento con el mismo número de secuencia
    public static int ExistEventBySequenceId(Event curEvent, List<Event> events)
    {
        int result = -1;

        try
        {
            for(int i  = 0; i < events.size(); i++)
                if (curEvent.getEventSequenceId() == events.get(i).getEventSequenceId())
                {
                    result = i;

                    break;
                }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.ExistEventBySequenceId: " + ex.getMessage());
        }

        return result;
    }

    //Retorna verdadero si ya un evento ha sido agregado a la lista de vehiculos compatibles
    public static Boolean ExistVehicleProfileCMV(Event curEvent, List<CMV> cmvList)
    {
        boolean result = false;

        for (CMV curCMV : cmvList)
        {
            if (isSameVehicleProfileCMV(curCMV.getTractorNumber(), curCMV.getTractorVin(), curEvent.getTractorNumber(), curEvent.getTractorVin()))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public static void ExitOfPersonalUseYardMove(Driver driver, Driver coDriver)
    {
        try
        {
            if ( Utils.isCanada(driver.getRuleSet()) )
            {
                // Si el conductor tiene un estado activo de Uso Personal o Movimiento en el patio
                Event eventStatus = GetLastActiveDutyStatus(driver, true);

                boolean personalUse = "PU".equals(eventStatus.getNewDriverStatus());

                boolean yardMove = "YM".equals(eventStatus.getNewDriverStatus());

                if (personalUse  || yardMove)
                {
                    boolean allowToAutomaticRecord = true;

                    // Si tiene un codriver verificar si es el que conduce, sino permitir el registro
                    if (coDriver != null)
                    {
                        Event coDriverEventStatus = GetLastActiveDutyStatus(coDriver, false);

                        if (coDriverEventStatus != null && "D".equals(coDriverEventStatus.getNewDriverStatus()))
                        {
                            allowToAutomaticRecord = false;
                        }
                    }

                    if (ECMDataManager.getInstance().isSpeedECMConnected() == true &&  BluetoothService.getLastSpeed().getValue() >= 5.0  && allowToAutomaticRecord == true)
                    {
                        // set driving
                        buildToDrivingAutomatic(driver, coDriver, eventStatus, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                    else
                    {
                        // set On Duty
                        buildOnDutyAutomatic(driver, coDriver, eventStatus, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            Utils.CreateLogFile("EventBL.ExitOfPersonalUseYardMove: " + ex.getMessage());
        }
    }

    public static boolean FinalEventOfDay(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex == events.size() - 1)
        {
            return true;
        }
        else if (actualEventIndex < events.size() - 1)
        {
            if ((events.get(actualEventIndex + 1).getTimestamp() > finalDayHourSelectedOnLocalDevice))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public static boolean FirstEventOfDay(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex == 0)
        {
            return true;
        }
        else if (actualEventIndex > 0)
        {
            if ((events.get(actualEventIndex - 1).getTimestamp() < initialDayHourSelectedOnLocalDevice))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // Obtener todos los eventos por un rango de tiempo
    public static List<Event> GetActiveEventsByTimestamp(int hosDriverId, long initialTimestamp, long finalTimestamp)
    {
        List<Event> result = new ArrayList<Event>();

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            result = mySQLClass.GetEvents(hosDriverId, "", initialTimestamp, finalTimestamp, status, null, null, null, null, null, "ASC", 0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetActiveEventsByTimestamp: " + ex.getMessage());
        }

        return result;
    }

    public static String GetAdditionalData(Driver driverAcum, DriverAcum acum, Event currentEvent, Event lastStatus)
    {
        String result = "";

        try
        {
            Gson gson = new Gson();

            double maxOnCycleHoursAmount;
            double roundedOnShiftAcum = (double) Math.round(acum.getOnShiftAcum() * 100) / 100;
            double roundedOnCycleAcum = (double) Math.round(acum.getOnCycleAcum() * 100) / 100;

            maxOnCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driverAcum.getRuleSet(), driverAcum.getJurisdictionCode());

            double remainingOnAcumCycle = maxOnCycleHoursAmount - roundedOnCycleAcum;

            EventAdditionalData additionalData = new EventAdditionalData();
            additionalData.setOnAcumShift(roundedOnShiftAcum);
            additionalData.setOnAcumCycle(roundedOnCycleAcum);
            additionalData.setRemainingOnAcumCycle(remainingOnAcumCycle);

            EventAnnotationData eventAnnotationData = new EventAnnotationData();
            eventAnnotationData.setEventSequenceId(currentEvent.getEventSequenceId());
            eventAnnotationData.setEpochTimestamp(currentEvent.getTimestamp());

            additionalData.setEventAnnotationData(eventAnnotationData);

            // Actualizar delta acumulado para condiciones permitidas
            if (lastStatus != null && lastStatus.getEventType() == Core.EventType.ALLOWED_CONDITIONS.ordinal())
            {
                double deltaMiles = currentEvent.getVehicleMiles() - lastStatus.getVehicleMiles();

                if (deltaMiles > 0)
                {
                    additionalData.setDeltaInAllowCondition(deltaMiles);
                }
            }

            result = gson.toJson(additionalData);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAdditionalData: " + ex.getMessage());
        }

        return result;
    }

    public static Event GetAfter(int hosDriverId, long final_time)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String statusList = status_dutyStatus + "," + status_allowConditions;

            result = mySQLClass.GetAfterEvent(hosDriverId, statusList, final_time);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetBefore: " + ex.getMessage());
        }

        return result;
    }

    // Obtener el siguiente evento de borrado de estado o condición permitida del conductor
    public static Event GetAfter(int hosDriverId, long final_date, List<Event> events)
    {
        Event result = null;

        try
        {
            for (Event curEvent : events)
            {
                    if (curEvent.getHosDriverId() == hosDriverId && curEvent.getTimestamp() > final_date &&
                            (curEvent.getEventType() == Core.EventTypeAction.DELETE_DUTY_STATUS.toValue() ||
                            curEvent.getEventType() == Core.EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()))
                    {
                        result = curEvent;
                        break;
                    }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfter: " + ex.getMessage());
        }

        return result;
    }

    public static Event GetAfter(int hosDriverId, String status, long final_date)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetAfterEvent(hosDriverId, status, final_date);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfter: " + ex.getMessage());
        }

        return result;
    }

    public static Event GetAfterEvent(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex < events.size() - 1)
        {
            return events.get(actualEventIndex + 1);
        }
        else
        {
            return null;
        }
    }

    public static Event GetAfterEventWithOutStatus(int hosDriverId, String status, String event, String logOutEvent, long final_time)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetAfterEventWithOutStatus(hosDriverId, status, event, logOutEvent, final_time);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfterEventWithOutStatus: " + ex.getMessage());
        }

        return result;
    }

    // Obtener el evento posterior sin filtrar por estado del evento
    public static Event GetAfterWithOutStatus(int hosDriverId, long final_time)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String typeList = status_dutyStatus + "," + status_allowConditions;

            List<Event> events = mySQLClass.GetEvents(hosDriverId, "", (final_time + 1), 0, null, null, typeList, null, null, null, "ASC", 1);

            if (events != null && events.size() > 0) result = events.get(0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAfterWithOutStatus: " + ex.getMessage());
        }

        return result;
    }

    public static List<Event> GetAllEventsByDriverForExportELDDataCanada(int hosDriverId, String mobileId, long initialTimestamp, long finalTimestamp) {

        MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

        return mySQLClass.GetAllEventsByDriverForExportELDDataCanada(hosDriverId, mobileId, initialTimestamp, finalTimestamp);

    }

    // Obtener todos los eventos por un rango de tiempo
    public static List<Event> GetAllEventsByTimestamps(int hosDriverId, long initialTimestamp, long finalTimestamp)
    {
        List<Event> result = new ArrayList<Event>();

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_engine = "'" + Core.EventType.ENGINE_ON_OFF.ordinal() + "'";
            String status_diagnostic = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";

            String statusList = status_dutyStatus + "," + status_engine  + "," + status_diagnostic;

            result = mySQLClass.GetEvents(hosDriverId, "", initialTimestamp, finalTimestamp, null, null, statusList, null, null, null, "ASC", 0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetAllEventsByTimestamps: " + ex.getMessage());
        }

        return result;
    }

    public static Event GetBefore(int hosDriverId, long final_time)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String statusList = status_dutyStatus + "," + status_allowConditions;

            result = mySQLClass.GetBeforeEvent(hosDriverId, "", statusList, final_time);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetBefore: " + ex.getMessage());
        }

        return result;
    }

    public static Event GetBefore(int hosDriverId, String status, String event, long final_date)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetBeforeEvent(hosDriverId, status, event, final_date);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetBefore: " + ex.getMessage());
        }

        return result;
    }

    public static Event GetBeforeEvent(Event curEvent, long initialDayHourSelectedOnLocalDevice, long finalDayHourSelectedOnLocalDevice, List<Event> events)
    {
        int actualEventIndex = events.indexOf(curEvent);

        if (actualEventIndex == 0)
        {
            return null;
        }
        else if (actualEventIndex > 0)
        {
            return events.get(actualEventIndex - 1);
        }
        else
        {
            return null;
        }
    }

    // Obtener todos los CMV usados por un conductor en una lista de eventos, más el vehículo actual
    public static List<CMV> GetCMVs(int hosDriverId, List<Event> events, VehicleProfile vehicleProfile)
    {
        List<CMV> result = new ArrayList<>();

        try
        {
            for (Event curEvent : events)
                if (curEvent.getHosDriverId() == hosDriverId && curEvent.getTractorNumber().length() > 0 && curEvent.getTractorVin().length() > 0
                    && !isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), curEvent.getTractorNumber(), curEvent.getTractorVin())
                    && !ExistVehicleProfileCMV(curEvent, result) && curEvent.getEventType() > 0 && curEvent.getEventType() < 4)
                {
                    CMV curCMV = new CMV();

                    curCMV.setTractorNumber(curEvent.getTractorNumber());
                    curCMV.setTractorVin(curEvent.getTractorVin().replace("-", ""));

                    result.add(curCMV);
                }

            CMV curCMV = new CMV();

            curCMV.setTractorNumber(vehicleProfile.getTractorNumber());
            curCMV.setTractorVin(vehicleProfile.getTractorVin().replace("-", ""));

            result.add(curCMV);
        }
        catch (Exception ex)
        {

        }

        return result;
    }

    public static List<Event> GetCarrierEditEvents(int hosDriverId)
    {
        List<Event> result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            result = mySQLClass.GetCarrierEditEvents(hosDriverId);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetCarrierEditEvents: " + ex.getMessage());
        }

        return result;
    }

    // Obtener los eventos activos de certificación de registros, log in log out y diagnóstico
    public static List<Event> GetCertificationLoginLogoutDiagnosticMalfunctions(int hosDriverId, long initialTimestamp, long finalTimestamp)
    {
        List<Event> result = new ArrayList<Event>();

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_certification = "'" + Core.EventType.CERTIFICATION.ordinal() + "'";
            String status_logLogOut = "'" + Core.EventType.LOG_IN_OUT.ordinal() + "'";
            String status_diagnostic = "'" + Core.EventType.DIAGNOSTIC.ordinal() + "'";
            String status_activeEvents = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            String statusList = status_certification + "," + status_logLogOut  + "," + status_diagnostic;

            result = mySQLClass.GetEvents(hosDriverId, "", initialTimestamp, finalTimestamp, status_activeEvents, null, statusList, null, null, null, "ASC", 0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetIgnitionsByTimestamps: " + ex.getMessage());
        }

        return result;
    }

    public static long GetDayStartTime(long driverLoggedOnUnixEpochTimestamp, long eventTimestamp)
    {
        int days = (int)((double)(eventTimestamp - driverLoggedOnUnixEpochTimestamp)/(60*60)/24);

        return (long)(driverLoggedOnUnixEpochTimestamp + (days * 24 * 3600.0));
    }

    // Obtener los últimos eventos de malfuncionamiento de cada tipo de diagnostico
    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int hosDriverId)
    {
        List<Core.DiagnosticCode> result = new ArrayList<>();

        try
        {
            int diagnosticCodesLength = Core.DiagnosticCode.values().length;

            for(int i = 0; i < diagnosticCodesLength -1; i++)
            {
                Core.DiagnosticCode curDiagnosticCode = Core.DiagnosticCode.values()[i];

                Event lastMalfunctionLogged = GetLastMalFunctionDiagnostic(mobileId, "'" + curDiagnosticCode.getCode() + "'");

                if ((lastMalfunctionLogged != null && lastMalfunctionLogged.getEventCode() == 3 && (lastMalfunctionLogged.getHosDriverId() == hosDriverId  || lastMalfunctionLogged.getHosCoDriverId() == hosDriverId)) ||
                        (lastMalfunctionLogged != null && lastMalfunctionLogged.getEventCode() == 3 && lastMalfunctionLogged.getHosDriverId() == 0 && lastMalfunctionLogged.getMalFunctionDiagnosticCode().equals("5")  ))
                    result.add(curDiagnosticCode);
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetDiagnosticLogged: " + ex.getMessage());
        }

        return result;
    }

    // Adaptar el estado del conductor al permitido por la ley
    public static String GetDutyStatus(String status)
    {
        try
        {
            if (status.length() > 0)
            {
                switch(status)
                {
                    case "YM":
                        status = "ON";
                        break;
                    case "PU": case "ON-WT":
                        status = "OFF";
                        break;
                }
            }
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.Get4DutyStatus: " + ex.getMessage());
            status = "";
        }

        return status;
    }

    // Obtener el último evento de encendido del dispositivo actual hasta el evento dado
    public static Event GetEarlierIgnitionOn(int hosDriverId, Event ignitionOff)
    {
        if (ignitionOff != null)
        {
            // Si el evento dado ya es un encendido de este dispositivo, devolverlo
            if (ignitionOff.getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal() && ignitionOff.getMobileId().equals(MySingleton.getInstance().getMobileId()) && (ignitionOff.getEventCode() == 1 || ignitionOff.getEventCode() == 2))
            {
                return ignitionOff;
            }

            // Buscar hacia atrás el evento de encendido más reciente de este dispositivo
            List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, 0, ignitionOff.getTimestamp());

            if (events != null)
                for(int i  = events.size() - 1; i >= 0; i--)
                    if (events.get(i).getEventType() == Core.EventType.ENGINE_ON_OFF.ordinal() && events.get(i).getMobileId().equals(MySingleton.getInstance().getMobileId()) && (events.get(i).getEventCode() == 1 || events.get(i).getEventCode() == 2))
                        return events.get(i);
        }

        return null;
    }

    // Encontrar actividad en un tiempo establecido
    public static Event GetEvent(int hosDriverId, long timeSeek)
    {
        Event result = null;

        try
        {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            String status_dutyStatus = "'" + Core.EventType.DUTY_STATUS.ordinal() + "'";
            String status_allowConditions = "'" + Core.EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String type = status_dutyStatus + "," + status_allowConditions;

            String active = "'" + Core.EventStatus.ACTIVE.ordinal() + "'";

            List<Event> events = mySQLClass.GetEvents(hosDriverId, "", timeSeek, timeSeek, active, null, type, null, null, null, "DESC", 1);

            if (events != null && events.size() > 0) result = events.get(0);
        }
        catch (Exception ex)
        {
            Utils.CreateLogFile("EventBL.GetEvent: " + ex.getMessage());
        }

        return result;
    }

}
