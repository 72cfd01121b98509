package com.lorneto.canak101okey.models;

import java.util.ArrayList;

/**
 * Gson model of the getAndroidPopupCross.php answer: the promotions shown in PopupCross, the
 * extra purchase entry put first in chat mode, the two titles, and two flags that the menu stores
 * in the preferences ("returnOfGame", "chatNotEnough").
 */
public class PopupCrossData {

	/**
	 * Both flags are false when the answer leaves them out.
	 */
	private boolean returnOfGame;

	private boolean chatNotEnough;

	private String mainTitle;

	private String forChatTitle;

	/**
	 * May be null when the answer has no such entry.
	 */
	private PopupListEntity forSohbetPurchase;

	/**
	 * Stays an empty list, not null, when the answer has no entries; PopupCrossAdapter removes
	 * hide-after-click entries from this very list.
	 */
	private ArrayList<PopupListEntity> popupList = new ArrayList<PopupListEntity>();

	public boolean isReturnOfGame() {
		return returnOfGame;
	}

	public boolean isChatNotEnough() {
		return chatNotEnough;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public String getForChatTitle() {
		return forChatTitle;
	}

	public PopupListEntity getForSohbetPurchase() {
		return forSohbetPurchase;
	}

	public ArrayList<PopupListEntity> getPopupList() {
		return popupList;
	}

	/**
	 * One promotion. The type picks the action in PopupCrossAdapter: "fblike", "fbconnect",
	 * "u2u", "url", "screen", "packet", "rate" or "openapp". The image is a URL (containing
	 * "http") or the name of a bundled drawable such as "cross_popup_fb".
	 */
	public static class PopupListEntity {

		private String type;

		private String title;

		private String message;

		/**
		 * Empty rather than null when the answer leaves the image out.
		 */
		private String image = "";

		private String action;

		/**
		 * The Facebook user ids a "u2u" game request goes to.
		 */
		private ArrayList<String> data;

		/**
		 * A URL that the server gives for reporting back ("fbconnect", "u2u").
		 */
		private String callback;

		/**
		 * False when absent, so an entry stays in the list after a click unless the server asks
		 * for removal.
		 */
		private boolean hideAfterClick;

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getImage() {
			return image;
		}

		public String getAction() {
			return action;
		}

		public ArrayList<String> getData() {
			return data;
		}

		public String getCallback() {
			return callback;
		}

		public boolean isHideAfterClick() {
			return hideAfterClick;
		}
	}
}
