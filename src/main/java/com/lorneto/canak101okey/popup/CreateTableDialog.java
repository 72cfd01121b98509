/*
 * Collects table options before a table is created. Five checkboxes can each be toggled by tapping
 * their holder row, and the single-play and not-single-play pair stays mutually exclusive. On
 * Done, the single-play, audience and increased flags go to the server as one ';'-joined string,
 * and the paired flag is sent separately. The same four flags are copied onto the current table in
 * GameState when there is one, and then the popup hides. The not-single-play box is never sent on
 * its own, because it only mirrors the inverse of single play.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.PopupDialog;

public class CreateTableDialog extends PopupDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox singlePlayCheck, notSinglePlayCheck, audiencedCheck, increasedCheck, pairedCheck;
    private View audiencedHolder, increasedHolder, pairedHolder, singlePlayHolder, notSinglePlayHolder;
    private Button doneButton;

    /**
     * create must run before the findViewById calls, because each one reads the inflated view.
     */
    public CreateTableDialog(Context context, PopupListener listener) {
        create(context, R.layout.popup_create_table);
        this.listener = listener;
        singlePlayCheck = (CheckBox) view.findViewById(R.id.singlePlayCheck);
        // Only the two single-play boxes get a change listener. The other boxes change state
        // without any side effect.
        singlePlayCheck.setOnCheckedChangeListener(this);

        notSinglePlayCheck = (CheckBox) view.findViewById(R.id.notSinglePlayCheck);
        notSinglePlayCheck.setOnCheckedChangeListener(this);

        audiencedCheck = (CheckBox) view.findViewById(R.id.audiencedCheck);

        increasedCheck = (CheckBox) view.findViewById(R.id.increasedCheck);

        pairedCheck = (CheckBox) view.findViewById(R.id.pairedCheck);

        audiencedHolder = view.findViewById(R.id.audiencedCheckHolder);
        audiencedHolder.setOnClickListener(this);

        increasedHolder = view.findViewById(R.id.increasedCheckHolder);
        increasedHolder.setOnClickListener(this);

        pairedHolder = view.findViewById(R.id.pairedCheckHolder);
        pairedHolder.setOnClickListener(this);

        singlePlayHolder = view.findViewById(R.id.singlePlayCheckHolder);
        singlePlayHolder.setOnClickListener(this);

        notSinglePlayHolder = view.findViewById(R.id.notSinglePlayCheckHolder);
        notSinglePlayHolder.setOnClickListener(this);

        doneButton = (Button) view.findViewById(R.id.createTableDoneButton);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.singlePlayCheckHolder:
                // Toggling this box, or notSinglePlayCheck below, also fires onCheckedChanged,
                // which flips the partner box.
                singlePlayCheck.setChecked(!singlePlayCheck.isChecked());
                break;
            case R.id.notSinglePlayCheckHolder:
                notSinglePlayCheck.setChecked(!notSinglePlayCheck.isChecked());
                break;
            case R.id.audiencedCheckHolder:
                audiencedCheck.setChecked(!audiencedCheck.isChecked());
                break;
            case R.id.increasedCheckHolder:
                increasedCheck.setChecked(!increasedCheck.isChecked());
                break;
            case R.id.pairedCheckHolder:
                pairedCheck.setChecked(!pairedCheck.isChecked());
                break;

            case R.id.createTableDoneButton:
                // Despite its name, setupListeners sends the chosen options to the server and
                // closes the popup.
                setupListeners();
                break;
        }
    }

    private void setupListeners() {
        // Example: single play on, audience off and increased on gives "1;0;1" for sendRoundCount.
        String tParam = singlePlayCheck.isChecked() ? "1" : "0";
        tParam = tParam + ";";
        tParam = tParam + (audiencedCheck.isChecked() ? "1" : "0");
        tParam = tParam + ";";
        tParam = tParam + (increasedCheck.isChecked() ? "1" : "0");
        ServerMessages.sendRoundCount(tParam);
        ServerMessages.sendWithPartner(pairedCheck.isChecked());

        // Without a current table, the choices reach only the server and nothing is stored
        // locally.
        if (GameState.getInstance().currentTable != null){
            GameState.getInstance().currentTable.isTableAudienced = audiencedCheck.isChecked();
            GameState.getInstance().currentTable.isTableIncreased = increasedCheck.isChecked();
            GameState.getInstance().currentTable.isTablePaired = pairedCheck.isChecked();
            GameState.getInstance().currentTable.isTableSinglePlay = singlePlayCheck.isChecked();
        }
        hide();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked notifies listeners only when the state actually changes, so the mirroring
        // stops after one bounce. Example: checking singlePlay unchecks notSinglePlay, whose
        // callback then sets singlePlay to true, which it already is. After any change, exactly
        // one of the two boxes is checked.
        if (buttonView.getId() == R.id.singlePlayCheck) {
            notSinglePlayCheck.setChecked(!isChecked);
        } else if (buttonView.getId() == R.id.notSinglePlayCheck) {
            singlePlayCheck.setChecked(!isChecked);
        }
    }


}
