/*
 * Maps one scheduled item for a driver between a database row and this object. ConvertToEntity
 * reads the row the Cursor currently points at, and ConvertToValues builds ContentValues for
 * writing. Both use the same column names, so renaming a column means changing both methods.
 */
package modelClasses;

import android.content.ContentValues;
import android.database.Cursor;

public class Schedule {

	private int     id, 
					type,
					HOSDriverId;
	private long	occurrenceTime,
					timestamp;
	private String subject = "", body = "";

	public Schedule() {}

	/**
	 * Leaves id at 0; the row id is only filled when reading back through ConvertToEntity.
	 */
	public Schedule(int type, int HOSDriverId, long occurrenceTime, long timestamp, String subject, String body) {
		this.type = type;
		this.HOSDriverId = HOSDriverId;
		this.occurrenceTime = occurrenceTime;
		this.timestamp = timestamp;
		this.subject = subject;
		this.body = body;
	}

	/**
	 * The cursor must already be moved onto a row. The two time columns are fetched as strings and
	 * parsed with Long.parseLong, so a null or non-numeric value throws NumberFormatException out
	 * of this method.
	 */
	public void ConvertToEntity (Cursor pC) {

		this.setId(pC.getInt(pC.getColumnIndex("id")));
		this.setType(pC.getInt(pC.getColumnIndex("type")));
		this.setHOSDriverId(pC.getInt(pC.getColumnIndex("hosDriverId")));
		this.setOccurrenceTime(Long.parseLong(pC.getString(pC.getColumnIndex("occurrenceTime"))));
		this.setTimestamp(Long.parseLong(pC.getString(pC.getColumnIndex("timestamp"))));
		this.setSubject(pC.getString(pC.getColumnIndex("subject")));
		this.setBody(pC.getString(pC.getColumnIndex("body")));

	}

	public ContentValues ConvertToValues () {

		ContentValues values = new ContentValues();

		// The id is written as well, so an object whose id was never set puts 0 into the id
		// column.
		values.put("id", this.getId());
		values.put("type", this.getType());
		values.put("hosDriverId", this.getHOSDriverId());
		values.put("occurrenceTime", this.getOccurrenceTime());
		values.put("timestamp", this.getTimestamp());
		values.put("subject", this.getSubject());
		values.put("body", this.getBody());	

		return values;
	}

	public String getBody() {
		return body;
	}

	public int getHOSDriverId() {
		return HOSDriverId;
	}

	public int getId() {
		return id;
	}

	public long getOccurrenceTime() {
		return occurrenceTime;
	}

	public String getSubject() {
		return subject;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public final int getType() {
		return type;
	}
	
	public void setBody(String body) {
		this.body = body;
	}

	public void setHOSDriverId(int hOSDriverId) {
		HOSDriverId = hOSDriverId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOccurrenceTime(long occurrenceTime) {
		this.occurrenceTime = occurrenceTime;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setType(int type) {
		this.type = type;
	}
}
