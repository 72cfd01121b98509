/*
 * Shows a score table for the four seats. setupScores labels each column with a player's name
 * (defaulting to "Bot"), lists every round from GameState.scoreValues through ScoreAdapter, and
 * writes each column's sum below it. The first to fourth columns are the south, north, east and
 * west seats, filled from the u1 to u4 fields of each UserValue. The constructor runs setupScores
 * once after create; calling it again rebuilds the names, the adapter and the totals from the
 * current GameState.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.customviews.CustomFontTextView;
import com.lorneto.canak101okey.models.PlayerItem;
import com.lorneto.canak101okey.models.UserValue;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.PopupDialog;

import java.util.ArrayList;

public class ScorePopup extends PopupDialog {

    // region ========================= properties ===================================================

    private ListView scoreList;
    /**
     * Each label is looked up from the layout's first to fourth user-name view, so south is column
     * one and west is column four.
     */
    private CustomFontTextView westName, northName, eastName, southName;

    /**
     * Running column sums built by setupScores; resetTotals zeroes them before each rebuild.
     */
    private int firstTotal = 0;
    private int secondTotal = 0;
    private int thirdTotal = 0;
    private int fourthTotal = 0;

    // endregion

    // region ========================= constructor ===================================================

    public ScorePopup(Context context) {
        // create has to run first because setupScores reads every view from the inflated view.
        create(context, R.layout.popup_score);
        setupScores(context);
    }                                                          // endregion

    // region ========================= public methods ===================================================

    public void setupScores(Context context) {
        // Every seat starts as "Bot", and a seat with no matching player in GameState keeps that
        // label.
        southName = (CustomFontTextView) view.findViewById(R.id.firstUserName);
        southName.setText("Bot");
        northName = (CustomFontTextView) view.findViewById(R.id.secondUserName);
        northName.setText("Bot");
        eastName = (CustomFontTextView) view.findViewById(R.id.thirdUserName);
        eastName.setText("Bot");
        westName = (CustomFontTextView) view.findViewById(R.id.fourthUserName);
        westName.setText("Bot");

        if (GameState.getInstance().players!=null){
            for(int i = 0; i< GameState.getInstance().players.size(); i++){
                PlayerItem p = GameState.getInstance().players.get(i);
                String name = p.name;
                // The seat comes from the player's side, not from the list order; a player whose
                // side is none of the four cases changes nothing.
                switch (p.side){
                    case SOUTH:
                        southName.setText(name);
                        break;
                    case NORTH:
                        northName.setText(name);
                        break;
                    case EAST:
                        eastName.setText(name);
                        break;
                    case WEST:
                        westName.setText(name);
                        break;
                }
            }
        }

        scoreList = (ListView)view.findViewById(R.id.scoreList);
        ArrayList<UserValue> userValues = GameState.getInstance().scoreValues;
        // Without this reset, a second setupScores call would add the rounds again on top of the
        // earlier sums.
        resetTotals();
        // The adapter keeps the same list reference, and its getCount handles a null list as zero
        // rows.
        scoreList.setAdapter(new ScoreAdapter(context, R.layout.item_score_list, userValues));
        // With a null list the total views keep their text from the layout.
        if (userValues!=null){
            // Sums each column over every round. For example, u1 values of 10 and -5 give a first
            // total of 5.
            for(int i = 0; i < userValues.size(); i++){
                firstTotal += userValues.get(i).u1;
                secondTotal += userValues.get(i).u2;
                thirdTotal += userValues.get(i).u3;
                fourthTotal += userValues.get(i).u4;
            }

            ((CustomFontTextView)view.findViewById(R.id.firstUserTotalValue)).setText(String.valueOf(firstTotal));
            ((CustomFontTextView)view.findViewById(R.id.secondUserTotalValue)).setText(String.valueOf(secondTotal));
            ((CustomFontTextView)view.findViewById(R.id.thirdUserTotalValue)).setText(String.valueOf(thirdTotal));
            ((CustomFontTextView)view.findViewById(R.id.fourthUserTotalValue)).setText(String.valueOf(fourthTotal));
        }
    }

    private void resetTotals() {
        firstTotal = 0;
        secondTotal = 0;
        thirdTotal = 0;
        fourthTotal = 0;
    }                                                                // endregion

    // region ========================= classes ===================================================

    public class ScoreAdapter extends ArrayAdapter<UserValue> {

        private LayoutInflater inflater;
        private ArrayList<UserValue> items;

        public ScoreAdapter(Context context, int resource, ArrayList<UserValue> items) {

            super(context, resource, items);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.items = items;

        }

        @Override
        public int getCount() {
            // Returns 0 for a null list, so the list view never calls getView to read from it.
            return items != null ? items.size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one and inflates a new row only
            // when none is given.
            View row = convertView;

            if (row == null) {
                row = inflater.inflate(R.layout.item_score_list, parent, false);
            }

            ((CustomFontTextView)row.findViewById(R.id.scoreItem1)).setText(String.valueOf(items.get(position).u1));
            ((CustomFontTextView)row.findViewById(R.id.scoreItem2)).setText(String.valueOf(items.get(position).u2));
            ((CustomFontTextView)row.findViewById(R.id.scoreItem3)).setText(String.valueOf(items.get(position).u3));
            ((CustomFontTextView)row.findViewById(R.id.scoreItem4)).setText(String.valueOf(items.get(position).u4));

            return row;
        }

    }

}                                                              // endregion
