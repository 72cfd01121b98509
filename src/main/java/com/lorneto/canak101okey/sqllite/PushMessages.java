package com.lorneto.canak101okey.sqllite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A server push already shown, kept so the next push of the same kind (notifyKey) can list it.
 * expiredTime is in epoch milliseconds; 0 means it never expires.
 */
@Table(name = "PushMessages")
public class PushMessages extends Model {

	@Column(name = "notifyKey")
	private int notifyKey;

	@Column(name = "message")
	public String message;

	@Column(name = "expiredTime")
	public long expiredTime;

	public PushMessages() {
		super();
	}

	public PushMessages(int notifyKey, String message, long expiredTime) {
		super();
		this.notifyKey = notifyKey;
		this.message = message;
		this.expiredTime = expiredTime;
	}

	/**
	 * The stored pushes of this kind, in the order they were saved; empty when there are none.
	 */
	public static List<PushMessages> findByNotifyKey(int notifyKey) {
		// Expired rows are returned too; callers compare expiredTime with the current time, with 0
		// never expiring.
		return new Select().from(PushMessages.class).where("notifyKey = ?", notifyKey).orderBy("Id ASC").execute();
	}
}
