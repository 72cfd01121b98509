/*
 * Lets the player file a complaint, optionally about another player. The player picks a subject
 * from the complaint list in InitialTask's initial data and types a message. Sending posts the
 * reporter, the reported player, the lobby, room and table, device details and the chat history as
 * JSON through GameUtils.sendPostRequestWithCallback. A successful reply is passed to
 * handleResponse on the UI thread, which shows a toast for the recognized results. A network error
 * hides the popup and shows a retry toast.
 */
package com.lorneto.canak101okey.popup;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.models.ChatItem;
import com.lorneto.canak101okey.models.InitialDataItem;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.PopupDialog;
import com.lorneto.canak101okey.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintDialog2 extends PopupDialog implements View.OnClickListener {

    /**
     * When true, the spinner starts on the last subject instead of the first. It is static, so the
     * setting is shared by every instance.
     */
    private static boolean selectLast = false;
    private EditText messageInput;
    private Spinner subjectSpinner;
    private ImageView closeButton;
    private TextView sendButton;
    private Context context;
    private ArrayAdapter<InitialDataItem.InitialData.ComplaintStatus> subjectAdapter;

    /**
     * Serialized by createAnimations into the chatMessage field. Null or empty sends "[]".
     */
    private ArrayList<ChatItem> chatItems;
    /**
     * The reported player. When it is null, comName and comFuid are sent as empty strings.
     */
    private ProfileItem profileItem;

    /**
     * create must run before setupListeners, because setupListeners finds every control through
     * the view that create builds.
     */
    public ComplaintDialog2(ProfileItem profileItem, Context context, PopupListener listener, ArrayList<ChatItem> chatItems) {
        this.listener = listener;
        this.context = context;
        create(context, R.layout.popup_complaint);
        this.chatItems = chatItems;
        this.profileItem = profileItem;
        setupListeners();

    }

    public void setupListeners() {
        messageInput = (EditText) view.findViewById(R.id.complaintText);
        subjectSpinner = (Spinner) view.findViewById(R.id.spBaslik);
        closeButton = (ImageView) view.findViewById(R.id.popupClose);
        sendButton = (TextView) view.findViewById(R.id.send);

        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Without initial data, subjectAdapter stays null. The send path then throws at the
        // subject lookup, and its outer catch ends the send with no request.
        if (InitialTask.initialData != null && InitialTask.initialData.data != null) {
            List<InitialDataItem.InitialData.ComplaintStatus> complaintStatusList = InitialTask.initialData.data.complaintStatus;
            subjectAdapter = new ArrayAdapter<InitialDataItem.InitialData.ComplaintStatus>(context, R.layout.item_spinner, complaintStatusList);
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subjectSpinner.setAdapter(subjectAdapter);
            // Example: with 4 subjects and selectLast on, index 3 is preselected. The size check
            // avoids setSelection(-1) on an empty list.
            if (selectLast && complaintStatusList.size() != 0)
                subjectSpinner.setSelection(complaintStatusList.size() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popupClose:
                hide();
                break;
            case R.id.send:
                // The send button runs syncSystemUiVisibility, which validates, builds and posts
                // the complaint.
                syncSystemUiVisibility();
                break;
        }
    }

    /**
     * Empty text only shows a toast and keeps the popup open. Otherwise the popup is hidden first,
     * and the request is then built and sent without waiting for the result.
     */
    private void syncSystemUiVisibility() {
        try {
            if (messageInput.getText().toString().length() != 0) {
                if (!SplashActivity.getInstance().isFinishing()) {
                    hide();
                }
                InitialDataItem.InitialData.ComplaintStatus subject = subjectAdapter.getItem(subjectSpinner.getSelectedItemPosition());
                String msg = messageInput.getText().toString();
                // Joins three platform build strings as "MANUFACTURER-MODEL-PRODUCT".
                String deviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;
                String comName = profileItem != null ? profileItem.firstName : "";
                String comFuid = profileItem != null ? profileItem.fuid : "";
                String URL = "http://app.example/complaint.php";
                HashMap<String, String> params = new HashMap<>();
                // If a lookup fails here, such as a null lobby, the keys after it are skipped, but
                // the exception is only printed and the partial map is still posted.
                try {
                    params.put("fuid", InitialTask.initialData.data.userInfo.fuid);
                    params.put("fName", InitialTask.initialData.data.userInfo.name);
                    params.put("message", msg);
                    params.put("comFuid", comFuid);
                    params.put("comName", comName);
                    params.put("lobbyId", String.valueOf(GameState.getInstance().currentLobby.id));
                    params.put("roomId", String.valueOf(GameState.getInstance().currentRoom.roomId));
                    // tableId is the only optional key. It is left out when the player is not at a
                    // table.
                    if (GameState.getInstance().currentTable != null)
                        params.put("tableId", String.valueOf(GameState.getInstance().currentTable.tableId));
                    params.put("subject", subject.toString());
                    params.put("subject_id", String.valueOf(subject.id));
                    params.put("vip", String.valueOf(InitialTask.initialData.data.userInfo.vip));
                    params.put("deviceInfo", deviceInfo);
                    params.put("devID", Utils.getDeviceId(context));
                    params.put("platform", "android");
                    params.put("gameId", "Canak101Okey");
                    params.put("version", String.valueOf(Utils.getAppVersionCode(context)));
                    params.put("chatMessage", createAnimations());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The callbacks may arrive off the UI thread, so both paths go through
                // SplashActivity.runOnUiThread before showing anything.
                GameUtils.sendPostRequestWithCallback(URL, params, new GameUtils.ResponseCallback() {

                    @Override
                    public void onSuccess(final String response) {
                        // A null body, or no SplashActivity, ends silently with no toast.
                        if (response != null) {
                            if (SplashActivity.getInstance() != null) {
                                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ComplaintDialog2.this.handleResponse(response);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (isShowing()){
                            hide();
                        }
                        if (SplashActivity.getInstance() != null){
                            SplashActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Mesajiniz gonderilemedi. Yeniden deneyiniz.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                });

            } else if (SplashActivity.getInstance() != null){

                SplashActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Boş olarak gönderim yapılamaz.", Toast.LENGTH_LONG).show();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each chat item into a JSON object with fuid, message and name. If a put fails, the
     * partly filled object is still appended.
     */
    public String createAnimations() {
        JSONArray chatHistory = new JSONArray();
        if (chatItems != null && chatItems.size() > 0) {
            for (ChatItem animation : chatItems) {
                JSONObject animationObj = new JSONObject();
                try {
                    animationObj.put("fuid", animation.senderId);
                    animationObj.put("message", animation.message);
                    animationObj.put("name", animation.senderName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chatHistory.put(animationObj);
            }
        }
        return chatHistory.toString();
    }

    public void handleResponse(String response) {
        Log.d("complaint", "" + response);
        try {
            // Only exact bodies, with or without one trailing newline, are recognized. Any other
            // reply shows nothing.
            if (response.equals("Success=yes\n") || response.equals("Success=yes")) {
                Toast.makeText(context, "Şikayetiniz iletildi.", Toast.LENGTH_LONG).show();
            } else if (response.equals("Success=no\n") || response.equals("Success=no")) {
                try {
                    String[] error = response.split("&");
                    if (error[1] != null && error[1].equals("err=muchSending")) {
                        Toast.makeText(context, "Birden fazla kez şikayette bulunamazsınız daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                    } else if (error[1] != null && error[1].equals("err=lessParam")) {
                        Toast.makeText(context, "Mesajiniz gonderilemedi. Yeniden deneyiniz.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any failure while reading the error field falls back to the generic retry
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(context, "Mesajiniz gonderilemedi. Yeniden deneyiniz.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
