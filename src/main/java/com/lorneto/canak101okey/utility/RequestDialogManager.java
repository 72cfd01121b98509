/*
 * Shows incoming invitation and friendship requests from the socket one at a time as alert
 * dialogs. enqueue appends each item on the UI thread and calls showNext, which either dismisses a
 * dialog already on screen or opens the matching dialog for the head of the queue. The dismiss
 * listener of each dialog removes the head item and calls showNext again, so the dialogs chain
 * through the queue. Items that are not to be shown are removed by skipHead, which then moves on.
 * The queue and the current dialog are static and shared by all callers.
 */
package com.lorneto.canak101okey.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.game.GameSession;
import com.lorneto.canak101okey.models.FriendshipRequestItem;
import com.lorneto.canak101okey.models.InvitationItem;
import com.lorneto.canak101okey.models.SocketMessageItem;
import com.lorneto.canak101okey.socket.ServerMessages;

import java.util.ArrayList;

public class RequestDialogManager {

    /**
     * Holds the dialog on screen, or null; the button handlers also reset it to null after
     * dismissing.
     */
    private static AlertDialog dialog;
    /**
     * The head item is the one whose dialog is showing or about to show. The list is created
     * lazily and set to null by clearQueue.
     */
    private static ArrayList<SocketMessageItem> queue;

    public static void enqueue(final SocketMessageItem item) {
        // Without the activity, the item is dropped rather than queued.
        if (SplashActivity.getInstance() == null) {
            return;
        }
        // The queue and the dialogs are handled on the UI thread only, so a second request never
        // finds the first one's dialog not built yet.
        SplashActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (queue == null) {
                    queue = new ArrayList<>();
                }
                queue.add(item);
                showNext();
            }
        });
    }

    /**
     * Drops every request still waiting; used when an invitation is accepted.
     */
    private static void clearQueue() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }

    private static void showNext() {

        // A newly queued request dismisses the dialog on screen. Its dismiss listener removes the
        // item that dialog was showing and calls showNext again, which then opens the next item.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                return;
            }
        }

        // With requests A and B queued, A's dialog opens. When it is dismissed, A is removed and
        // B's dialog opens; when B's is dismissed, the queue is empty and nothing more happens.
        if ((dialog == null || !dialog.isShowing()) && queue != null && queue.size() > 0) {
            switch (queue.get(0).getGameType()) {
                case SEND_INVITE_REQUEST:
                    // Invitations arriving during a game are not shown here but dropped, so the
                    // requests behind them still show.
                    if (SplashActivity.currentScreen == null || SplashActivity.currentScreen != SplashActivity.ScreenType.GAME) {
                        showInvitation();
                    } else {
                        skipHead();
                    }
                    break;
                case ADD_TO_FRIENDLIST_REQUEST:
                    showFriendshipRequest();
                    break;
            }
        }
    }

    private static void showInvitation() {
        // Parses the head item's server message to get the inviter's name, fuid and table.
        final InvitationItem invitation = (InvitationItem) ServerMessages.parseResponse(queue.get(0)).getItem();

        // Ignored senders get no dialog; the item is dropped so the requests behind it still show.
        if (invitation != null && isInvitationIgnored(invitation.fuid)) {
            skipHead();
            return;
        }

        // The inflated check box lets the user ignore later invitations from this sender; its
        // state is read when the dialog is dismissed.
        View checkBoxView = View.inflate(SplashActivity.getInstance(), R.layout.checkbox, null);

        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // A blocked sender or disabled invitations also skip the dialog, and drop the item.
        if (SplashActivity.getInstance() != null && GameState.getInstance().invitationsEnabled && !GameUtils.isUserBlocked(SplashActivity.getInstance(), invitation.fuid)) {

            // Every path to this point already runs on the UI thread, so this block runs at once
            // and dialog is set before showNext returns.
            SplashActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new AlertDialog.Builder(SplashActivity.getInstance()).create();

                    dialog.setTitle(SplashActivity.getInstance().getString(R.string.alert_title_for_invitation));

                    dialog.setMessage(String.format(SplashActivity.getInstance().getString(R.string.alert_message_for_invitation), invitation.invitor));

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, SplashActivity.getInstance().getString(R.string.alert_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // As a quick play to that table: the answer's table status opens the game screen.
                            GameSession.markBusy();
                            GameSession.onQuickPlayReady();
                            ServerMessages.sendDirectQuickPlay(String.valueOf(invitation.tableId));

                            // With the queue gone, the dismiss listener removes nothing and opens
                            // no further request.
                            clearQueue();

                            if (RequestDialogManager.dialog != null) {
                                RequestDialogManager.dialog.dismiss();
                            }
                            RequestDialogManager.dialog = null;
                        }
                    });

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, SplashActivity.getInstance().getString(R.string.alert_decline), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (RequestDialogManager.dialog != null) {
                                RequestDialogManager.dialog.dismiss();
                                RequestDialogManager.dialog = null;
                            }
                        }
                    });



                    dialog.setView(checkBoxView);

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (queue != null && queue.size() > 0) {
                                queue.remove(0);
                            }

                            // The choice is saved on every dismiss, whether accepted or declined.
                            // A checked box adds the sender to the ignored list; an unchecked box
                            // leaves the list as it is.
                            saveInvitationChoice(invitation.fuid, checkBox.isChecked());

                            showNext();
                        }
                    });

                    // While the activity is finishing, no dialog is shown, so no dismiss fires and
                    // the head item stays in the queue.
                    if (!SplashActivity.getInstance().isFinishing()) {
                        if(dialog != null) {
                            dialog.show();
                        }
                    }
                }
            });
        } else {
            skipHead();
        }
    }

    /**
     * Drops the request at the head of the queue without a dialog and goes on with the next.
     */
    private static void skipHead() {
        // Expects a non-empty queue. A run of dropped items is worked through by recursion via
        // showNext, until an item is shown or the queue is empty.
        queue.remove(0);
        showNext();
    }

    /**
     * Only ever adds: an unchecked box never removes a sender already ignored, and contains keeps
     * out duplicates.
     */
    private static void saveInvitationChoice(String fuid, boolean isBlocked) {

        if (GameState.getInstance().ignoredInvitations == null) {
            GameState.getInstance().ignoredInvitations = new ArrayList<>();

        }

        if (isBlocked) {
            if (!GameState.getInstance().ignoredInvitations.contains(fuid)) {
                GameState.getInstance().ignoredInvitations.add(fuid);
            }
        }
    }

    /**
     * Returns false when the ignored list has not been created yet.
     */
    private static boolean isInvitationIgnored(String fuid) {
        boolean invitationIgnored = false;

        if (GameState.getInstance().ignoredInvitations != null) {
            if (GameState.getInstance().ignoredInvitations.contains(fuid)) {
                invitationIgnored = true;
            }
        }

        return invitationIgnored;
    }

    private static void showFriendshipRequest() {
        final FriendshipRequestItem friendship = (FriendshipRequestItem) ServerMessages.parseResponse(queue.get(0)).getItem();

        if (SplashActivity.getInstance() != null) {
            SplashActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new AlertDialog.Builder(SplashActivity.getInstance()).create();

                    dialog.setTitle(SplashActivity.getInstance().getString(R.string.alert_title_for_friendship));

                    dialog.setMessage(String.format(SplashActivity.getInstance().getString(R.string.alert_message_for_friendship), friendship.name));

                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, SplashActivity.getInstance().getString(R.string.alert_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Sends the acceptance with the requester's fuid; the dismiss that
                            // follows removes the item and opens the next request.
                            ServerMessages.sendAddToFriendListAnswer(friendship.fuid);

                            RequestDialogManager.dialog.dismiss();
                            RequestDialogManager.dialog = null;
                        }
                    });

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, SplashActivity.getInstance().getString(R.string.alert_decline), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (RequestDialogManager.dialog != null) {
                                if (RequestDialogManager.dialog.isShowing()) {
                                    RequestDialogManager.dialog.dismiss();
                                }
                            }
                            RequestDialogManager.dialog = null;
                        }
                    });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (queue != null && queue.size() > 0) {
                                queue.remove(0);
                            }

                            showNext();
                        }
                    });

                    if (!SplashActivity.getInstance().isFinishing()) {
                        if(dialog != null) {
                            dialog.show();
                        }
                    }
                }
            });
        }
    }
}
