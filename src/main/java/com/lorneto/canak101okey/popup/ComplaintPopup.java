/*
 * Shows a complaint form whose subject spinner lists the complaint types from
 * InitialTask.initialData, next to a free-text box. Sending hides the popup and waits 300 ms. A
 * worker thread then saves a screenshot and uploads it through GameUtils.uploadErrorLog, together
 * with a map of user, lobby, room, table, device, version and game-move fields. If the text box is
 * empty, a toast is shown instead. The constructor must call create() and store the context before
 * setupListeners runs, because the view lookups need the inflated view and the adapter needs the
 * context.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ComplaintPopup extends PopupDialog implements android.view.View.OnClickListener {

    private EditText complaintText;
    private Spinner subjectSpinner;
    /**
     * Stays null when the initial data was missing at setup; sendComplaint checks this and then
     * sends nothing.
     */
    private ArrayAdapter<InitialDataItem.InitialData.ComplaintStatus> subjectAdapter;
    private ImageView closeButton;
    private TextView sendButton;
    private Context context;
    /**
     * Serialized into the "gamemoves" parameter; a null array is sent as an empty string.
     */
    private JSONArray gameMoves;

    /**
     * Reads its views from the inherited view field, so it only works after create() has inflated
     * the layout.
     */
    public void setupListeners() {

        complaintText = (EditText) view.findViewById(R.id.complaintText);
        subjectSpinner = (Spinner) view.findViewById(R.id.spBaslik);
        closeButton = (ImageView) view.findViewById(R.id.popupClose);
        sendButton = (TextView) view.findViewById(R.id.send);

        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Without the initial data the spinner has no adapter, and sending is then skipped.
        if (InitialTask.initialData != null && InitialTask.initialData.data != null) {
            List<InitialDataItem.InitialData.ComplaintStatus> subjectList = InitialTask.initialData.data.gameComplaintTypes;
            // ArrayAdapter shows each ComplaintStatus through its toString(), and sendComplaint
            // sends that same string as "subject".
            subjectAdapter = new ArrayAdapter<>(context,
                    R.layout.item_spinner, subjectList);
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subjectSpinner.setAdapter(subjectAdapter);
        }

    }

    public ComplaintPopup(final Context c, PopupListener listener, JSONArray gameMoves) {
        super();
        create(c, R.layout.popup_complaint);
        this.listener = listener;
        // The context has to be assigned before setupListeners below, since the ArrayAdapter is
        // built with it.
        this.context = c;
        this.gameMoves = gameMoves;
        view.setClickable(false);
        setupListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // The text is read before hiding, so the delayed send still carries what the user
                // typed.
                final String complaint = complaintText.getText().toString();

                hide();
                // new Handler() binds to the looper of the calling thread, which is the UI thread
                // in a click callback; the send starts 300 ms after hide().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendComplaint(complaint);
                    }
                }, 300);
                break;

            case R.id.popupClose:
                hide();
                break;
        }
    }

    public void sendComplaint(final String complaint) {
        if (subjectAdapter == null)
            return;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // This checks the live EditText text, not the captured complaint argument, and
                // reads it from the worker thread.
                if (complaintText.getText().toString().length() != 0) {
                    // The popup's views are touched on the UI thread, not on this worker.
                    if (!SplashActivity.getInstance().isFinishing())
                        SplashActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hide();
                            }
                        });

                    // The spinner's selected position indexes the same list the adapter was built
                    // from, which gives both the subject text and its id.
                    InitialDataItem.InitialData.ComplaintStatus selectedStatus = subjectAdapter.getItem(subjectSpinner.getSelectedItemPosition());
                    String deviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;
                    // Without a current table, the literal string "null" is sent as tableId.
                    String room;
                    if (GameState.getInstance().currentTable != null)
                        room = String.valueOf(GameState.getInstance().currentTable.tableId);
                    else
                        room = "null";

                    // One timestamp in yyyyMMdd_HHmmss form names the saved screenshot and also
                    // builds the file name and full path handed to the upload, which keeps the two
                    // consistent.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    GameUtils.saveScreenshot(context, timeStamp);

                    String gamemoves = "";
                    if (gameMoves != null)
                        gamemoves = gameMoves.toString();

                    String screenshotPath = timeStamp + ".jpeg";
                    String imageFullPath = Environment.getExternalStorageDirectory().toString() + "/Canak101Okey/" + screenshotPath;

                    // Every value is a string; the lobby and room ids are read from GameState
                    // without a null check, unlike the table.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("fuid", InitialTask.initialData.data.userInfo.fuid);
                    params.put("lobbyId", String.valueOf(GameState.getInstance().currentLobby.id));
                    params.put("roomId", String.valueOf(GameState.getInstance().currentRoom.roomId));
                    params.put("tableId", room);
                    params.put("message", complaint);
                    params.put("subject", selectedStatus.toString());
                    params.put("subject_id", String.valueOf(selectedStatus.id));
                    params.put("deviceInfo", deviceInfo);
                    params.put("devID", Utils.getDeviceId(context));
                    params.put("platform", "android");
                    params.put("gameId", "Canak101Okey");
                    params.put("version", String.valueOf(Utils.getAppVersionCode(context)));
                    params.put("gamemoves", gamemoves);

                    GameUtils.uploadErrorLog(context, imageFullPath, screenshotPath, params);
                } else {
                    // A Toast has to be shown from a looper thread, so it is posted to the UI
                    // thread instead of being made on this worker.
                    if (SplashActivity.getInstance() != null)
                        SplashActivity.getInstance().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(context,
                                        "Boş olarak gönderim yapılamaz.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                }
            }
        }).start();
    }
}
