/*
 * Shows a full-screen table chat dialog with the message history, preset messages, a list of other
 * human players and a text box. Sending a typed or preset message adds a local ChatItem to the
 * shared chat list, refreshes the list, and sends the text to the server for the table. At most
 * six messages go out before a 10-second reset is armed. Methods cast the context to Activity for
 * UI-thread work and finishing checks, so it must be one.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.adapters.GroupChatAdapter;
import com.lorneto.canak101okey.adapters.PlayersAdapter;
import com.lorneto.canak101okey.adapters.ReadyMessageAdapter;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.game.TimeFormats;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableChatDialog implements View.OnClickListener {
    public Dialog dialog;
    private ListView chatList, playersList;
    private EditText messageInput;
    private Context context;
    /**
     * This is the caller's list itself; sendMessage appends local messages straight into it.
     */
    private ArrayList<ChatItem> chatItems;
    private GroupChatAdapter chatAdapter;
    private PlayersAdapter playerAdapter;
    /**
     * Kept unfiltered; setPlayers builds a separate filtered copy for the adapter.
     */
    private final List<PlayerItem> players;
    /**
     * Counts messages sent since the last reset; at 6 sends are blocked.
     */
    private int sentCount = 0;
    private String tableId;

    public TableChatDialog(Context context, String tableId, ArrayList<ChatItem> chatItems, List<PlayerItem> players) {
        this.context = context;
        this.chatItems = chatItems;
        this.players = players;
        this.tableId = tableId;
        // This adapter is replaced almost at once by setChatItems inside buildDialog.
        this.chatAdapter = new GroupChatAdapter(context, chatItems);
        buildDialog();
    }

    private void buildDialog() {
        dialog = new Dialog(context, R.style.Transparent2) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Fills the whole screen once the dialog is created.
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        };
        // Paired with GameUtils.restoreDialogFlags, which show() calls right after dialog.show().
        GameUtils.disableDialogFocus(dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_table_chat);
        dialog.setCancelable(true);
        // Back closes the dialog, but a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);

        chatList = (ListView) dialog.findViewById(R.id.lvTableChat);
        ListView readyMessageList = (ListView) dialog.findViewById(R.id.lvReadyMsg);
        playersList = (ListView) dialog.findViewById(R.id.lvMasadakiler);
        messageInput = (EditText) dialog.findViewById(R.id.etText);
        MynetTextView sendButton = (MynetTextView) dialog.findViewById(R.id.mtvGonder);
        MynetTextView closeButton = (MynetTextView) dialog.findViewById(R.id.mtvClose);
        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Tapping one of these preset texts sends it unchanged through sendMessage.
        final ArrayList<String> readyMessages = new ArrayList<String>();
        readyMessages.add("Seri lütfen");
        readyMessages.add("Bol şanslar");
        readyMessages.add("Tebrikler");
        readyMessages.add("Şansım yok");
        readyMessages.add("İyi günler");

        readyMessageList.setAdapter(new ReadyMessageAdapter(context, readyMessages));
        readyMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long itemId) {
                // The 128-character check in sendMessage reads the text box, not this preset, so a
                // long typed draft also blocks presets.
                String message = readyMessages.get(itemIndex);
                sendMessage(message);
            }
        });
        setChatItems(chatItems);

        // For first load..
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    if (chatList != null && chatItems != null && chatItems.size() > 0) {
                        chatList.smoothScrollToPosition(chatItems.size() - 1);
                    }
                }
            }
        }, 500);

        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPlayers(players);
                }
            });
        }
    }

    /**
     * Builds a new adapter over the given list. The chatItems field is not reassigned, so
     * sendMessage keeps appending to the constructor's list.
     */
    public void setChatItems(ArrayList<ChatItem> chatItems) {
        if (chatItems != null) {
            try {
                this.chatAdapter = new GroupChatAdapter(context, chatItems);
                chatList.setAdapter(chatAdapter);
                if (chatItems.size() > 0) {
                    chatList.smoothScrollToPosition(chatItems.size() - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setPlayers(List<PlayerItem> players) {
        if (players != null) {
            try {
                ArrayList<PlayerItem> tablePlayers = new ArrayList<PlayerItem>();
                for (PlayerItem playerItem : players) {
                    // Keeps players whose userId differs from the local fuid and who are not bots.
                    // If user info is not loaded yet, nobody is added and the list shows empty.
                    if (InitialTask.initialData != null && InitialTask.initialData.data != null && InitialTask.initialData.data.userInfo != null && InitialTask.initialData.data.userInfo.fuid != null && (!InitialTask.initialData.data.userInfo.fuid.equals(playerItem.userId)) && !playerItem.isItBot()) {
                        tablePlayers.add(playerItem);
                    }
                }
                playerAdapter = new PlayersAdapter(context, tablePlayers);
                playersList.setAdapter(playerAdapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Refreshes rows from the filtered copy made by the last setPlayers; to add or remove players,
     * call setPlayers again.
     */
    public void notifyPlayersChanged() {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (playerAdapter != null)
                        playerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void show() {
        // Skips showing while the Activity is finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
            GameUtils.restoreDialogFlags(dialog);
        }
    }

    public boolean isShowing() {
        // A finishing Activity counts as not showing, whatever state the dialog is in.
        if (((Activity) context).isFinishing()) {
            return false;
        } else if (dialog != null) {
            return dialog.isShowing();
        } else
            return false;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mtvClose: {
                dismiss();
                break;
            }
            case R.id.mtvGonder: {
                sendMessage(messageInput.getText().toString());
                break;
            }
        }
    }

    private void sendMessage(String message) {
        try {
            // The limit applies to the text box contents, whatever message is passed in.
            if (messageInput.getText().toString().length() > 128) { // Limit message to 128 characters..
                Toast.makeText(context, "128 karakterden fazla mesaj gönderemezsiniz..", Toast.LENGTH_LONG).show();
            } else {
                // Sends 1 through 6 go out. The 7th attempt is dropped and schedules a reset about
                // 10 s later. Every further blocked attempt schedules another reset.
                if (sentCount >= 6) {
                    resetSentCount();
                    return;
                }
                // Messages are sent only while the game screen is current; otherwise nothing
                // happens, not even hiding the keyboard.
                if (SplashActivity.currentScreen != null && SplashActivity.currentScreen == SplashActivity.ScreenType.GAME) {
                    if (message == null)
                        return;

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) SplashActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                    // An empty message still hides the keyboard but sends nothing.
                    if (!message.equals("")) {
                        messageInput.setText("");
                        ChatItem item = new ChatItem();
                        item.setGuestMessage(false);
                        item.setPlayerMessage(true);
                        item.setSenderId(InitialTask.initialData.data.userInfo.fuid);
                        item.setVip(GameUtils.isVipFromData());
                        item.setMessage(message);
                        item.setTime(TimeFormats.timeFormat.format(new Date()));
                        item.setSenderName(GameUtils.getFirstWord(InitialTask.initialData.data.userInfo.name));
                        // The local echo is added and shown before the server send. A non-numeric
                        // tableId throws after that echo, and the catch swallows it.
                        chatItems.add(item);
                        chatAdapter.notifyDataSetChanged();
                        chatList.smoothScrollToPosition(chatItems.size() - 1);
                        sentCount++;
                        ServerMessages.sendTableChat(Integer.valueOf(tableId), InitialTask.initialData.data.userInfo.fuid, message);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call posts its own 10 s timer, and any of them sets the count back to 0.
     */
    private void resetSentCount() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sentCount = 0; // Reset message sent count after 10 seconds..
            }
        }, 10000);
    }
}
