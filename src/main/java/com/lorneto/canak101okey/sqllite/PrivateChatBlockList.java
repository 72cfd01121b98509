package com.lorneto.canak101okey.sqllite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A user (friendId) this user (myId) blocked from private chat.
 */
@Table(name = "PrivateChatBlockList")
public class PrivateChatBlockList extends Model {

	@Column(name = "myId")
	private String myId;

	@Column(name = "friendId")
	public String friendId;

	public PrivateChatBlockList() {
		super();
	}

	public PrivateChatBlockList(String myId, String friendId) {
		super();
		this.myId = myId;
		this.friendId = friendId;
	}

	/**
	 * The block of friendId by myId, or null.
	 */
	public static PrivateChatBlockList findByFriendAndMe(String friendId, String myId) {
		// The arguments go friend first, the reverse of the constructor; with several matching
		// rows only one is returned.
		return new Select().from(PrivateChatBlockList.class).where("friendId = ? AND myId = ?", friendId, myId).executeSingle();
	}

	/**
	 * Everyone myId blocked; empty when there is no one.
	 */
	public static List<PrivateChatBlockList> findByMe(String myId) {
		return new Select().from(PrivateChatBlockList.class).where("myId = ?", myId).execute();
	}
}
