/*
 * Single-method callback that is handed one ChatNotification object.
 */
package com.lorneto.canak101okey.listeners;

import com.lorneto.canak101okey.models.ChatNotification;

public interface ChatNotificationListener {

	void onChatNotification(final ChatNotification chatNotification);
}
