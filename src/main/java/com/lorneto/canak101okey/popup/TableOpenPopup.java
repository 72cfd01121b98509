/*
 * Lets the player pick a lobby and a bet room for a new table, then reports the choice to a
 * PopupListener. The constructor builds the dialog, copies lobbies and rooms from
 * InitialTask.initialData and presets both vertical seek bars. Each seek bar change refreshes its
 * labels, and the money bar also sets roomId and bet. On submit, the lobby is checked against the
 * user limit and VIP state, GameState.currentLobby is updated and a semicolon-separated options
 * string goes to the listener. Dismissal nulls dialog and context and removes any lobby that
 * findLobbyIndex appended.
 */
package com.lorneto.canak101okey.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.customviews.VerticalSeekBar;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.Lobby;
import com.lorneto.canak101okey.socket.SocketManager;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TableOpenPopup implements SeekBar.OnSeekBarChangeListener {

    /**
     * Becomes null after dismissal, so an instance can be shown only once.
     */
    public Dialog dialog;
    private Context context;

    private VerticalSeekBar salonSeekBar;
    private VerticalSeekBar moneySeekBar;
    private TextView salonLabel;
    private TextView moneyLabel;
    private TextView roomLabel;

    private ImageView closeButton;
    private ImageView tableOpenButton;

    private RadioButton singleRoundRadio;
    private CheckBox helpCheckBox;
    private CheckBox increaseCheckBox;
    private CheckBox partnerCheckBox;

    /**
     * Position in rooms chosen by setupSeekBars; it becomes the money bar's starting progress.
     */
    private int selectedRoomIndex = 0;
    /**
     * Set only by updateMoneyLabel; submit sends it as the first field.
     */
    private int roomId;
    private long bet;
    /**
     * A room is preselected only if the player's money exceeds its bet times this factor: 3 with
     * VIP, 5 without.
     */
    private int multiplier;

    private PopupListener listener;
    /**
     * Lobbies whose usercount exceeds this need VIP; it stays 0 when lobbySettings is absent.
     */
    private int userLimit = 0;

    private boolean useCurrentLobby = false;
    /**
     * Records that findLobbyIndex appended a lobby, so onDismiss can take it back out.
     */
    private boolean lobbyAdded = false;
    private boolean lobbyChanged = false;  //True if the selected lobby is the current lobby

    // Data
    private List<Lobby> lobbies = null;
    /**
     * Holds the same list object as InitialTask data; nothing here modifies it.
     */
    private List<InitialDataItem.InitialData.Room> rooms = null;

    /**
     * Any exception while building is printed and swallowed, which can leave dialog unset.
     */
    public TableOpenPopup(Context context, PopupListener listener, boolean useCurrentLobby) {

        try {
            // Set listener
            this.listener = listener;

            // Set context
            this.context = context;

            this.useCurrentLobby = useCurrentLobby;

            // Build dialog
            buildDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void buildDialog() {

        dialog = new Dialog(context, R.style.Transparent2) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                Rect popupRect = new Rect();
                // The size comes from the visible frame of SplashActivity's window, not from the
                // dialog's own context.
                SplashActivity.getInstance().getWindow().getDecorView().getWindowVisibleDisplayFrame(popupRect);

                // Height is 80% of the visible height, and width keeps a 4:2.8 ratio; for a 1000
                // px tall frame, height is 800 and width is 800*4/2.8 = 1142.
                int popupHeight = (int) (popupRect.height() * 0.80f);
                int popupWidth = (int) (popupHeight * 4 / 2.8);
                getWindow().setLayout(popupWidth, popupHeight);
            }
        };

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams Dialogparams = dialog.getWindow().getAttributes();
        Dialogparams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(Dialogparams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.popup_masa_kur);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Buttons
        closeButton = (ImageView) dialog.findViewById(R.id.closeBtn);

        // Seekbars
        moneySeekBar = (VerticalSeekBar) dialog.findViewById(R.id.seekBarMoney);
        salonSeekBar = (VerticalSeekBar) dialog.findViewById(R.id.seekBarSalon);

        // Labels
        roomLabel = (TextView) dialog.findViewById(R.id.mtvOda);
        moneyLabel = (TextView) dialog.findViewById(R.id.mtvMoney);
        salonLabel = (TextView) dialog.findViewById(R.id.mtvSalon);

        tableOpenButton = (ImageView) dialog.findViewById(R.id.mivMasaKurBtn);

        // Game options
        singleRoundRadio = (RadioButton) dialog.findViewById(R.id.isSingleRound);
        helpCheckBox = (CheckBox) dialog.findViewById(R.id.isYardimli);
        increaseCheckBox = (CheckBox) dialog.findViewById(R.id.isArtirmali);
        partnerCheckBox = (CheckBox) dialog.findViewById(R.id.withPartner);

        // Button listeners
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        // Single round and help start checked; increase and partner keep whatever state the layout
        // gives them.
        singleRoundRadio.setChecked(true);
        helpCheckBox.setChecked(true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                TableOpenPopup.this.dialog = null;
                TableOpenPopup.this.context = null;

                // Remove the lobby added by findLobbyIndex
                if (lobbyAdded && lobbies != null) {
                    // lobbies is a private copy, so removing the appended lobby leaves InitialTask
                    // data unchanged.
                    lobbies.remove(lobbies.size() - 1);
                }

            }
        });

        tableOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        loadData();
        setupSeekBars();

    }


    public void show() {
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {

            case R.id.seekBarSalon:

                updateSalonLabel(progress);
                break;

            case R.id.seekBarMoney:

                updateMoneyLabel(progress);
                break;
        }
    }


    private void updateSalonLabel(int progress) {

        // Update salon Label
        try {
            if (salonLabel != null) {
                // Shows the lobby name in upper case followed by its user count, so a lobby named
                // Lobi with 42 users reads "LOBI 42 KİŞİ"; a bad index is caught and printed.
                String text = lobbies.get(progress).name.toUpperCase() + " " + lobbies.get(progress).usercount + " KİŞİ";
                salonLabel.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void updateMoneyLabel(int progress) {

        // Update money Label
        try {

            // progress is a position in rooms; the bet and room name are looked up through
            // GameUtils by the room's id.
            roomId = rooms.get(progress).id;
            bet = GameUtils.getRoomBet(roomId);

            moneyLabel.setText(GameUtils.formatThousands(bet) + " ML");
            roomLabel.setText(GameUtils.getRoomName(roomId).toUpperCase());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Each block checks its own path into initialData, so a missing part leaves userLimit at 0 or
     * leaves lobbies or rooms null.
     */
    private void loadData() {

        // Load user limit
        if (InitialTask.initialData != null &&
                InitialTask.initialData.data != null &&
                InitialTask.initialData.data.lobbySettings != null) {
            userLimit = InitialTask.initialData.data.lobbySettings.allowedNormalUserLimit;
        }


        // Load lobbies
        if (InitialTask.initialData != null &&
                InitialTask.initialData.data != null &&
                InitialTask.initialData.data.authorize.lobbies != null) {
            lobbies = new ArrayList<>();
            List<Lobby> tmp = new ArrayList<>();
            tmp.addAll(InitialTask.initialData.data.authorize.lobbies);
            // LobbyComparator sorts by usercount in descending order, so the first 15 items are
            // the busiest lobbies.
            Collections.sort(tmp, new LobbyComparator());

            // Keep only first 15 items
            if (tmp.size() > 15) {
                tmp = tmp.subList(0, 15);
            }

            // Reverse data
            for (int i = tmp.size() - 1; i >= 0; i--) {
                lobbies.add(tmp.get(i));
            }
        }


        // Load rooms
        if (InitialTask.initialData != null &&
                InitialTask.initialData.data != null &&
                InitialTask.initialData.data.rooms != null) {
            rooms = InitialTask.initialData.data.rooms;
        }

    }


    private void setupSeekBars() {

        // Listeners are registered before setMax and setProgress, so those calls can reach
        // onProgressChanged.
        moneySeekBar.setOnSeekBarChangeListener(this);
        salonSeekBar.setOnSeekBarChangeListener(this);

        // Rooms can be dynamic so it is essential to get size and set value
        if (rooms != null) {
            // Progress runs from 0 to size-1, one step per room.
            moneySeekBar.setMax(rooms.size() - 1);
        }

        // Lobbies can be dynamic so it is essential to get size and set value
        if (lobbies != null) {
            salonSeekBar.setMax(lobbies.size() - 1);
        }

        // Check if it is vip
        if (GameUtils.isVipActive()) {
            multiplier = 3;
        } else {
            multiplier = 5;
        }

        // Current money of the player
        Long money = GameUtils.getMoney();

        // Decide room
        if (useCurrentLobby && GameState.getInstance().currentRoom != null) {
            // roomId is treated as a 1-based position in rooms.
            selectedRoomIndex = GameState.getInstance().currentRoom.roomId - 1;
        } else {
            // Keeps the last room in list order whose bet times multiplier is below the player's
            // money. With money 10000, bets 1000, 2500, 5000 and multiplier 3, the products 3000
            // and 7500 pass and 15000 does not, giving index 1. If no room passes, index 0 is
            // kept.
            int index = 0;
            for (InitialDataItem.InitialData.Room room : rooms) {

                // Check bet condition (also it depends whether it is vip or not)
                if (money > room.getIntBet() * multiplier) {
                    selectedRoomIndex = index;
                }
                index++;
            }
        }

        // Decide Lobby
        if (SocketManager.getInstance().isGameConnected() && GameState.getInstance().currentLobby != null) {
            // While connected to a game, the current lobby is selected; it is appended first if
            // the 15-lobby cut left it out.
            int selectedSalonIndex = findLobbyIndex(GameState.getInstance().currentLobby);
            salonSeekBar.setProgress(selectedSalonIndex);
        } else {
            if (lobbies != null) {
                // With 15 lobbies this gives progress 10, the fifth lobby down from the busiest.
                salonSeekBar.setProgress(lobbies.size() - 5); // Get five lower
            }
        }

        moneySeekBar.setProgress(selectedRoomIndex);
        // Called directly so roomId, bet and the labels are set even if setProgress triggers no
        // change callback, for example when index 0 equals the starting progress.
        updateMoneyLabel(moneySeekBar.getProgress());

    }


    /**
     * Returns the last matching position in lobbies. If there is none, it appends matching lobbies
     * from the full authorize list, widens the seek bar and sets lobbyAdded. It returns -1 if the
     * id is found nowhere.
     */
    private int findLobbyIndex(Lobby lobby) {

        int index = -1;

        // Check if it exists in recent
        for (int i = 0; i < lobbies.size(); i++) {
            if (lobbies.get(i).id == lobby.id) {
                index = i;
            }
        }

        // Lobby does not exist in list so find it and add to list
        if (index == -1) {
            for (Lobby l : InitialTask.initialData.data.authorize.lobbies) {
                if (l.id == lobby.id) {
                    lobbies.add(l);
                    index = lobbies.size() - 1;
                    salonSeekBar.setMax(salonSeekBar.getMax() + 1);
                    lobbyAdded = true;
                }
            }

        }

        return index;

    }


    private static String checkboxValue(CheckBox checkBox) {
        // Options are sent as "1" for checked and "0" for unchecked.
        return checkBox.isChecked() ? "1" : "0";
    }

    private static String radioValue(RadioButton button) {
        return button.isChecked() ? "1" : "0";
    }


    /**
     * Builds roomId;singleRound;help;increase;partner, so room 4 with single round and help on
     * gives "4;1;1;0;0". The popup is dismissed whether or not access is granted, and the listener
     * hears only about allowed choices.
     */
    private void submit() {

        if (checkLobbyAccess()) {
            StringBuilder msg = new StringBuilder();

            msg.append(roomId).append(";");
            msg.append(radioValue(singleRoundRadio)).append(";");
            msg.append(checkboxValue(helpCheckBox)).append(";");
            msg.append(checkboxValue(increaseCheckBox)).append(";");
            msg.append(checkboxValue(partnerCheckBox));

            // Send return
            listener.onResultMessage(true, msg.toString(), lobbyChanged);
        }

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }


    /**
     * Check the selected lobby is vip or not and if it is ok simply assign it to gamestate lobby
     *
     * @return If player selected vip lobby this returns false otherwise true.
     */
    private boolean checkLobbyAccess() {

        // Lobbies above userLimit require VIP; a player without VIP gets a purchase dialog opened
        // on the money tab instead.
        boolean allowed = true;
        Lobby lobby = lobbies.get(salonSeekBar.getProgress());

        if (lobby.usercount > userLimit && !GameUtils.isVipActive()) {
            GameUtils.showPurchaseDialog(context, context.getString(R.string.alert_title_for_vip_lobby), context.getString(R.string.alert_message_for_vip_lobby),
                    context.getString(R.string.alert_vip), PopupPurchase.MONEY_TAB);
            allowed = false;
        } else {
            // Flag whether the selected lobby is the current lobby
            if (GameState.getInstance().currentLobby != null && GameState.getInstance().currentLobby.id == lobby.id) {
                // lobbyChanged is only ever set to true here, never reset, and it reaches the
                // listener as the third argument.
                lobbyChanged = true;
            }

            // The selected lobby becomes GameState's current lobby before the listener is called.
            GameState.getInstance().currentLobby = lobby;
        }

        return allowed;
    }


    /**
     * Custom comparator for lobbies for sorting according to usercount field
     */
    private class LobbyComparator implements Comparator {
        /**
         * The raw Comparator entry point casts both arguments to Lobby and delegates to the typed
         * overload.
         */
        @Override
        public int compare(Object o, Object oo) {
            return compare((Lobby) o, (Lobby) oo);
        }

        public int compare(Lobby o, Lobby oo) {
            // A larger usercount sorts first, giving descending order; equal counts keep their
            // relative order because Collections.sort is stable.
            if (o.usercount > oo.usercount) {
                return -1;
            } else if (o.usercount < oo.usercount) {
                return 1;
            } else {
                return 0;
            }
        }


    }

}
