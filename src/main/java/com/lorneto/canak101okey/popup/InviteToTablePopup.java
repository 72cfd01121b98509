/*
 * Lists lobby users in a ListView so the player can invite one to the current table. The adapter's
 * count and rows read the popup's players field directly, so setPlayers can swap in a copy and
 * then refresh with notifyDataSetChanged. Each row's invite button carries its row position as a
 * tag. The shared onClick uses that tag to send an invite with that user's id, then hides the
 * popup and shows a confirmation toast.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.models.UsersInLobbyItem;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class InviteToTablePopup extends PopupDialog {

    private ArrayList<UsersInLobbyItem> players;
    private InviteAdapter adapter;

    public InviteToTablePopup(Context context) {
        create(context, R.layout.popup_invite_to_table);

        ((ImageView) view.findViewById(R.id.popupClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        players = new ArrayList<UsersInLobbyItem>();

        adapter = new InviteAdapter(context, R.layout.item_popup_invite_to_table, players);
        ListView listView = (ListView) view.findViewById(R.id.inviteToTablePopupList);
        listView.setAdapter(adapter);
    }

    /**
     * Empties the list in place and redraws, leaving zero rows.
     */
    public void clearPlayers() {
        players.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the given list, so later changes by the caller do not show until setPlayers is called
     * again.
     */
    public void setPlayers(ArrayList<UsersInLobbyItem> players) {
        this.players = new ArrayList<UsersInLobbyItem>(players);
        adapter.notifyDataSetChanged();
    }

    //Adapter Class
    private class InviteAdapter extends ArrayAdapter<UsersInLobbyItem> implements View.OnClickListener {

        private LayoutInflater inflater;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public InviteAdapter(Context context, int resource, ArrayList<UsersInLobbyItem> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from the popup's field, not from the list passed to the superclass,
            // so it follows replacements made by setPlayers. A null list gives 0 rows.
            return players != null ? players.size() : 0;
        }

        @Override
        public View getView(int position, View rowView, @NonNull ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated, and its child views cached in a ViewHolder
            // tag, only when no old row is passed in.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.item_popup_invite_to_table, parent, false);
                holder = new ViewHolder();

                holder.avatarView = (ImageView) rowView.findViewById(R.id.listItemImage);
                holder.nameView = (CustomFontTextView) rowView.findViewById(R.id.listItemUserName);
                holder.mlView = (CustomFontTextView) rowView.findViewById(R.id.listItemUserML);
                holder.inviteButton = (ImageView) rowView.findViewById(R.id.listItemInviteButton);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Avatar, full name and formatted ML are bound again on every call, since a recycled
            // row still shows the previous user's data.
            imageLoader.displayImage(GameUtils.getFacebookPictureUrl(players.get(position).fuid, true), holder.avatarView);

            holder.nameView.setText(players.get(position).name + " " + players.get(position).surname);

            holder.mlView.setText(GameUtils.formatMoneyText(players.get(position).ml));

            // The position tag is reset each time so a recycled button points at its current row;
            // this one adapter is the listener for all rows.
            holder.inviteButton.setTag(position);
            holder.inviteButton.setOnClickListener(this);
            return rowView;

        }

        @Override
        public void onClick(View view) {
            // The invite is sent only while a table is open; without one the click does nothing
            // and the popup stays up. The row is found by parsing the tag's string form back to an
            // int.
            if (GameState.getInstance().currentTable != null) {
                ServerMessages.sendInviteRequest(GameState.getInstance().currentTable.tableId, players.get(Integer.parseInt(view.getTag().toString())).fuid);
                hide();
                Toast.makeText(getContext(), getContext().getString(R.string.toast_invitation_confirm), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Holds a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    static class ViewHolder {
        ImageView avatarView;
        CustomFontTextView nameView;
        CustomFontTextView mlView;
        ImageView inviteButton;
    }

}
