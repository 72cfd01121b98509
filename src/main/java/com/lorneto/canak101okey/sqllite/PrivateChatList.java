package com.lorneto.canak101okey.sqllite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * One private conversation of this user (myId) with a friend (friendId). Its id is the chat id the
 * messages in PrivateChatHistory belong to.
 */
@Table(name = "PrivateChatList")
public class PrivateChatList extends Model {

	@Column(name = "myId")
	private String myId;

	@Column(name = "friendId")
	public String friendId;

	public PrivateChatList() {
		super();
	}

	public PrivateChatList(String myId, String friendId) {
		super();
		this.myId = myId;
		this.friendId = friendId;
	}

	/**
	 * The conversation of myId with friendId, or null.
	 */
	public static PrivateChatList findByFriendAndMe(String friendId, String myId) {
		// friendId comes first here, the reverse of the constructor's order.
		return new Select().from(PrivateChatList.class).where("friendId = ? AND myId = ?", friendId, myId).executeSingle();
	}

	/**
	 * All conversations of myId, oldest first; empty when there are none.
	 */
	public static List<PrivateChatList> findByMe(String myId) {
		// Ascending Id is insertion order, hence oldest first.
		return new Select().from(PrivateChatList.class).where("myId = ?", myId).orderBy("Id ASC").execute();
	}

	public static PrivateChatList findById(Long id) {
		// This table keeps ActiveAndroid's default Id column, unlike PrivateChatHistory's _id;
		// null when no row matches.
		return new Select().from(PrivateChatList.class).where("Id = ?", id).executeSingle();
	}
}
