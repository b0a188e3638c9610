/*
 * Holds one point of a logbook graph as a serializable record: its coordinates, the duty-status
 * event it stands for (name, type and code), a timestamp, remarks and the driver and co-driver
 * ids. The vertical axis is split into four equal bands of height yOld. setEventInformation reads
 * the stored point's y to pick a band, set the event fields and store the band centre in middleY.
 * The getNewMiddleY* methods compute the same centres from a y value, from event codes, or from a
 * status type code looked up through EventBL.
 */
package modelClasses;

import android.content.Context;

import bussinessLogic.EventBL;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.UUID;

import utils.Core;
import utils.Utils;

import utilsGraph.TimeFormatter;

public class PointLogbook implements Serializable {

    private Coordinates point;
    private String idPoint;
    private int eventCode;
    private int eventType;
    private int motionAction;
    private String eventName;
    private long timestamp;
    private float middleY;
    private boolean isMiddlePoint;
    private int hosHeaderId;
    private int hosDriverId;
    private int hosCoDriverId;
    private String remark;
    private String location;
    private double durationTime;
    private int eventOrigin;
    private int eventStatus;


    /**
     * Starts every point as an active OFF duty-status event (code 1) at the origin, with a new
     * random UUID, timestamp 0, hosHeaderId -1 and empty remark and location; only the two driver
     * ids come from the caller.
     */
    public PointLogbook(Context ctx,int hosDriverId, int hosCoDriverId) {

        point = new Coordinates(0, 0);
        idPoint = UUID.randomUUID().toString();
        eventName = "OFF";
        eventType = Core.EventType.DUTY_STATUS.getCode();
        eventCode = 1;
        eventOrigin= Core.EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
        eventStatus= Core.EventStatus.ACTIVE.ordinal();
        motionAction = 0;
        middleY = 0;
        timestamp = 0;
        hosHeaderId = -1;
        isMiddlePoint = false;
        this.remark = "";
        this.location = "";
        this.durationTime = 0;
        this.hosDriverId=hosDriverId;
        this.hosCoDriverId=hosCoDriverId;
    }

    /**
     * The coordinates go into a new Coordinates object, so moving the clone does not move this
     * point. The id copied from this point replaces the UUID the constructor generated, so the
     * original and the clone share idPoint. If getCoordinates() is null, the NullPointerException
     * is caught and null is returned, so callers must handle a null result.
     */
    public PointLogbook clone(Context ctx) {
        try {
            PointLogbook point = new PointLogbook(ctx,this.getHosDriverId(),this.getHosCoDriverId());
            Coordinates pointObj = new Coordinates();
            pointObj.set(this.getCoordinates().x, this.getCoordinates().y);
            point.setCoordinates(pointObj);
            point.setIdPoint(this.getIdPoint());
            point.setEventName(this.getEventName());
            point.setEventType(this.getEventType());
            point.setEventCode(this.getEventCode());
            point.setMotionAction(this.getMotionAction());
            point.setMiddleY(this.getMiddleY());
            point.setTimestamp(this.getTimestamp());
            point.setHosHeaderId(this.getHosHeaderId());
            point.setIsMiddlePoint(this.isMiddlePoint);
            point.setRemark(this.getRemark());
            point.setLocation(this.getLocation());
            point.setDurationTime(this.getDurationTime());
            point.setHosDriverId(this.getHosDriverId());
            point.setHosCoDriverId(this.getHosCoDriverId());
            point.setEventOrigin(this.getEventOrigin());
            point.setEventStatus(this.getEventStatus());
            return point;
        } catch (Exception ex) {
            return null;
        }
    }

    public Coordinates getCoordinates() {
        return point;
    }

    public double getDurationTime() {
        return durationTime;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public int getEventType() {
        return eventType;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public String getIdPoint() {
        return idPoint;
    }

    public String getLocation() {
        return location;
    }

    public float getMiddleY() {
        return middleY;
    }

    public int getMotionAction() {
        return motionAction;
    }

    /**
     * Maps y to the centre of one of four bands of height yOld: band k covers [k*yOld,
     * (k+1)*yOld), and the last band also takes 4*yOld itself. For yOld = 40 and y = 95, y lies in
     * [80, 120), giving 20 + 80 = 100. A y below 0 or above 4*yOld falls through to yOld/2, the
     * same as the first band.
     */
    public float getNewMiddleY(float yOld, float y) {
        float newY = (float) (yOld / 2.0);
        if (y >= 0 && y < yOld) {
            return newY;
        } else {
            if (y >= yOld && y < yOld * 2) {
                return newY + yOld;
            } else if (y >= yOld * 2 && y < yOld * 3) {
                return newY + yOld * 2;
            } else if (y >= yOld * 3 && y <= yOld * 4) {
                return newY + yOld * 3;
            }
        }
        return newY;
    }

    /**
     * Picks the band from codes instead of a position: code 1 is band 0; code 2 is band 3 when
     * eventType is 3 and band 1 otherwise; code 3 is band 2; code 4 is band 0 when
     * drivingSubTypeCode is 1 and band 3 otherwise. This matches setEventInformation, where a
     * kind-3 point in band 3 gets type 3 and code 2. With yOld = 40, code 2 and type 3 give 20 +
     * 120 = 140. Any other code returns 0, not a band centre.
     */
    public float getNewMiddleYFromEventCode(float yOld, int eventCode, int eventType, int drivingSubTypeCode) {

        float newY = (float) (yOld / 2.0);

        if (eventCode == 1) {
            return newY;
        } else {
            if (eventCode == 2) {
                if (eventType == 3) {
                    return newY + yOld * 3;
                } else {
                    return newY + yOld;
                }
            } else if (eventCode == 3) {
                return newY + yOld * 2;
            } else if (eventCode == 4) {
                if (drivingSubTypeCode == 1) {
                    return newY;
                } else {
                    return newY + yOld * 3;
                }

            }
        }
        return 0;
    }

    /**
     * Uses the same band mapping, but the code and type come from the Event that EventBL returns
     * for the type code, and code 4 always goes to band 3. A null event, an unmapped code or any
     * exception returns 0.
     */
    public float getNewMiddleYFromEventStatus(float yOld,String dutyStatusTypeCode) {

        try {
            Event event = EventBL.GetTypeCodeToEventStatus(dutyStatusTypeCode);
            if(event!=null) {
                float newY = (float) (yOld / 2.0);
                if (event.getEventCode() == 1) {
                    return newY;
                } else {
                    if (event.getEventCode() == 2) {
                        if (event.getEventType() == 3) {
                            return newY + yOld * 3;
                        } else {
                            return newY + yOld;
                        }
                    } else if (event.getEventCode() == 3) {
                        return newY + yOld * 2;
                    } else if (event.getEventCode() == 4) {
                        return newY + yOld * 3;
                    }
                }
            }
            return 0;
        }catch (Exception ex){
            return 0;
        }
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The gap between this timestamp and currentTimestamp is divided by 3600, so second-based
     * timestamps become hours before formatting; a gap of 5400 gives 1.5. A negative gap, a result
     * formatted as "00:00", or any exception yields an empty string.
     */
    public String getTimeDiff(TimeFormatter timeFormatter, long currentTimestamp) {
        float updatedX = 0;
        String updatedValue = "";
        try {
            double dif = timestamp - currentTimestamp;
            float dividerTimestampHours = (float) (60 * 60);
            updatedX = (float) (dif / dividerTimestampHours);
            if (updatedX < 0) {
                return updatedValue;
            }
            String formattedValue = timeFormatter.getFormattedValue(updatedX);
            if (!formattedValue.equals("00:00")) {
                updatedValue = formattedValue;
            }
        } catch (Exception ex) {
        }

        return updatedValue;

    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Walks the fields declared by Event through reflection, reading each one from this object and
     * from event, and returns false at the first pair that differs. Any exception during the scan,
     * such as a null value on this side or a field that cannot be read, is logged through
     * Utils.CreateLogFile and also returns false.
     */
    public boolean isEqual(Event event) {
        try {
            Class c = Event.class;

            for (Field field : c.getDeclaredFields()) {
                if (!(field.get(this).equals(field.get(event)))) {
                    return false;
                }
            }
        } catch (Exception e) {
            Utils.CreateLogFile("PointLogbook.isEqual: " + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean isMiddlePoint() {
        return this.isMiddlePoint;
    }


    public void setCoordinates(Coordinates point) {
        this.point = point;
    }

    public void setDurationTime(double durationTime) {
        this.durationTime = durationTime;
    }

    public void setEventCode(int code) {
        this.eventCode = code;
    }

    /**
     * Classifies the stored point.y into the four yOld bands used by getNewMiddleY, sets
     * eventName, eventType and eventCode, and stores the band centre in middleY. With kind 3, band
     * 0 becomes PU (type 3) and band 3 becomes YM (type 3, code 2); otherwise those bands become
     * OFF and ON (type 1, codes 1 and 4). For yOld = 40 and point.y = 130, the point becomes ON
     * with middleY 20 + 120 = 140.
     */
    public void setEventInformation(float x, float y, float yOld, float avgX, int kind) {

        try {
            float newY = (float) (yOld / 2.0);
            if (point.y >= 0 && point.y < yOld) {
                if (kind == 3) {
                    eventName = "PU";
                    eventType = 3;

                } else {
                    eventName = "OFF";
                    eventType = 1;

                }
                eventCode = 1;

            } else if (point.y >= yOld && point.y < yOld * 2) {
                eventName = "SB";
                eventType = 1;
                eventCode = 2;
                newY = newY + yOld;
            } else if (point.y >= yOld * 2 && point.y < yOld * 3) {
                eventName = "D";
                eventType = 1;
                eventCode = 3;
                newY = newY + yOld * 2;
            } else if (point.y >= yOld * 3 && point.y <= yOld * 4) {
                if (kind == 3) {
                    eventName = "YM";
                    eventType = 3;
                    eventCode = 2;
                } else {
                    eventName = "ON";
                    eventType = 1;
                    eventCode = 4;

                }
                newY = newY + yOld * 3;
            } else {
                // Outside 0..4*yOld nothing changes, so the event fields and middleY keep their
                // earlier values; a null point likewise changes nothing because the exception is
                // swallowed.
                return;
            }
            this.middleY = newY;
        } catch (Exception ex) {
        }

    }

    public void setEventName(String name) {
        this.eventName = name;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventType(int type) {
        this.eventType = type;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setIdPoint(String id) {
        this.idPoint = id;
    }

    public void setIsMiddlePoint(boolean isMiddlePoint) {
        this.isMiddlePoint = isMiddlePoint;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMiddleY(float middleY) {
        this.middleY = middleY;
    }

    public void setMotionAction(int action) {
        this.motionAction = action;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
