package com.lorneto.canak101okey.utility;

/**
 * Constants of the push notifications.
 */
public class PushConstants {

	/**
	 * The kind of a push, chosen by PushNotifier from the push's "type" extra. Its notify key is the
	 * notification id, the pending intent's request code and the PushMessages group of that kind,
	 * so every kind needs its own number; PushNotifier picks the badge by it (4220 money, 4221
	 * VIP, 4223 daily bonus, 4224 friend, anything else the gift badge).
	 */
	public enum NotifyType {
		/**
		 * Keep the keys distinct. Two kinds sharing a key would replace each other's notification
		 * and share one pending intent.
		 */
		money(4220), vip(4221), none(4222), gunluk(4223), friend(4224);

		private final int notifyKey;

		NotifyType(int notifyKey) {
			this.notifyKey = notifyKey;
		}

		public int getNotifyKey() {
			return notifyKey;
		}
	}
}
