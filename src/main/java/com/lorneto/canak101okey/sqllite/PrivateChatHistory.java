package com.lorneto.canak101okey.sqllite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

/**
 * One message of a private conversation (chat_id is the PrivateChatList id). The chat screen reads
 * this table through a CursorLoader, so the id column is "_id" and the column names are the ones
 * ChatCursorAdapter asks the cursor for. isSended: 0 waiting, 1 delivered, -1 failed, -2 ban notice.
 * creatingdate is the time in epoch milliseconds, also sent to the server as the message id.
 */
@Table(name = "PrivateChatHistory", id = "_id")
public class PrivateChatHistory extends Model {

	@Column(name = "chat_id")
	private Long chatId;

	@Column(name = "sender")
	private String sender;

	@Column(name = "receiver")
	private String receiver;

	@Column(name = "message")
	public String message;

	@Column(name = "isSended")
	private int isSended;

	@Column(name = "isRead")
	private boolean isRead;

	@Column(name = "creatingdate")
	public long creatingDate;

	public PrivateChatHistory() {
		super();
	}

	public PrivateChatHistory(Long chatId, String sender, String receiver, String message) {
		super();
		this.chatId = chatId;
		this.sender = sender;
		this.receiver = receiver;
		this.message = message;
		// New messages start waiting and unread; the creation time doubles as the id that the
		// server's status refers to.
		this.isSended = 0;
		this.isRead = false;
		this.creatingDate = System.currentTimeMillis();
	}

	/**
	 * The messages of a conversation, newest first; empty when there are none.
	 */
	public static List<PrivateChatHistory> findByChat(Long chatId) {
		// _id DESC orders messages created in the same millisecond, last inserted first.
		return new Select().from(PrivateChatHistory.class).where("chat_id = ?", chatId).orderBy("creatingdate DESC, _id DESC").execute();
	}

	/**
	 * The messages the friend sent in this conversation that are not read yet.
	 */
	public static int countUnreadByChat(Long chatId) {
		// Only the friend's messages count, so the partner id is looked up first; a missing chat
		// counts as 0.
		PrivateChatList chat = PrivateChatList.findById(chatId);
		if (chat == null) {
			return 0;
		}
		return new Select().from(PrivateChatHistory.class).where("chat_id = ? AND sender = ? AND isRead = ?", chatId, chat.friendId, 0).count();
	}

	public static void markReadByChat(Long chatId) {
		// Marks the messages of both sides read, not only the friend's.
		new Update(PrivateChatHistory.class).set("isRead = ?", 1).where("chat_id = ?", chatId).execute();
	}

	/**
	 * The server's answer for a sent message: its status becomes the message's isSended.
	 */
	public static void updateStatus(long mid, int status) {
		// Matches on creatingdate, so every row with that millisecond takes the status.
		new Update(PrivateChatHistory.class).set("isSended = ?", status).where("creatingdate = ?", mid).execute();
	}

	public static void deleteByChat(Long chatId) {
		// Removes the messages only; the PrivateChatList row stays.
		new Delete().from(PrivateChatHistory.class).where("chat_id = ?", chatId).execute();
	}
}
