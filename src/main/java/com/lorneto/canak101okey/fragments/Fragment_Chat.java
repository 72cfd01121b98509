/*
 * Runs a private one-to-one chat screen with one friend. newInstance packs the friend, your own
 * identity, the chat id and the VIP and online flags into arguments. onActivityCreated unpacks
 * them, fills the header, and binds a CursorLoader over this chat's PrivateChatHistory rows to
 * ChatCursorAdapter. Outgoing messages are saved locally, then sent to the server under a
 * sentCount rate limit, and saveIncomingMessage stores received ones. Closing the chat and opening
 * a notified chat both go through the static controller, which all instances share.
 */
package com.lorneto.canak101okey.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.lorneto.canak101okey.R;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.adapters.ChatCursorAdapter;
import com.lorneto.canak101okey.customviews.ChatNotifier;
import com.lorneto.canak101okey.customviews.CircleImageView;
import com.lorneto.canak101okey.customviews.MynetImageView;
import com.lorneto.canak101okey.customviews.MynetTextView;
import com.lorneto.canak101okey.listeners.ChatNotificationListener;
import com.lorneto.canak101okey.listeners.TableListener;
import com.lorneto.canak101okey.models.ChatComing;
import com.lorneto.canak101okey.models.ChatNotification;
import com.lorneto.canak101okey.models.ProfileItem;
import com.lorneto.canak101okey.popup.ComplaintDialog2;
import com.lorneto.canak101okey.popup.PopupListener;
import com.lorneto.canak101okey.tasks.InitialTask;
import com.lorneto.canak101okey.socket.ServerMessages;
import com.lorneto.canak101okey.sqllite.PrivateChatHistory;
import com.lorneto.canak101okey.sqllite.PrivateChatList;
import com.lorneto.canak101okey.utility.AvatarLoader;
import com.lorneto.canak101okey.utility.GameUtils;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Chat extends Fragment implements ChatNotificationListener {

    /**
     * Shared by every instance. Closing the chat and opening a notified chat both do nothing while
     * it is null.
     */
    public static TableListener controller;
    private ChatCursorAdapter messageAdapter;
    private RelativeLayout rootLayout;
    private FrameLayout chatRoot;
    private ListView messageList;
    private CircleImageView userPicture;
    private ImageView vipIcon;
    private MynetTextView titleName;
    private MynetImageView sendButton;
    private EditText messageInput;
    private MynetImageView reportButton;
    public String friendName;
    private String fuid;
    private String myFuid;
    /**
     * Identifies this chat's rows in PrivateChatHistory and PrivateChatList.
     */
    private Long chatId;
    private String myName;
    private RelativeLayout header;
    private int onlineStatus;
    private ChatNotifier notifier;
    private FrameLayout notificationLayout;

    public String getFuid() {
        return fuid;
    }

    public void refreshOnlineStatus() {
        // Recomputes the online flag from fuid and SplashActivity.onlineFriendIds; the result is
        // only stored.
        onlineStatus = GameUtils.hashWithKey(fuid, SplashActivity.onlineFriendIds);
    }

    /**
     * These keys must match the reads in onActivityCreated; "isVip" carries type, and a value of 1
     * shows the VIP icon.
     */
    public static Fragment_Chat newInstance(String friendName, String fuid, int type, String myFuid, String myName, Long chatId, int isOnline) {
        Fragment_Chat fragmentChat = new Fragment_Chat();
        Bundle args = new Bundle();
        args.putString("name", friendName);
        args.putString("fuid", fuid);
        args.putInt("isVip", type);
        args.putString("me", myFuid);
        args.putString("myName", myName);
        args.putLong("chat_id", chatId);
        args.putInt("isOnline", isOnline);
        fragmentChat.setArguments(args);
        return fragmentChat;
    }

    @Override
    public void onPause() {
        // While paused, the header is hidden and the keyboard closed; onResume shows the header
        // again.
        header.setVisibility(View.INVISIBLE);
        GameUtils.hideKeyboard(getActivity(), messageInput);
        super.onPause();
    }

    @Override
    public void onResume() {
        header.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rlBack);
        chatRoot = (FrameLayout) view.findViewById(R.id.root_chat);
        header = (RelativeLayout) view.findViewById(R.id.header);
        messageList = (ListView) view.findViewById(R.id.lvMessages);
        // Transparent selector and no dividers, so rows show no highlight or separator lines.
        messageList.setSelector(android.R.color.transparent);
        messageList.setDivider(null);
        userPicture = (CircleImageView) view.findViewById(R.id.ivUserPicture);
        vipIcon = (ImageView) view.findViewById(R.id.ivVIP);
        titleName = (MynetTextView) view.findViewById(R.id.mtvBaslikName);
        sendButton = (MynetImageView) view.findViewById(R.id.send);
        messageInput = (EditText) view.findViewById(R.id.etMsg);
        notificationLayout = (FrameLayout) view.findViewById(R.id.flChatNotification);
        reportButton = (MynetImageView) view.findViewById(R.id.mivSikayet);

        return view;
    }

    String shortName;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            friendName = args.getString("name");
            fuid = args.getString("fuid");
            myFuid = args.getString("me");
            myName = args.getString("myName");
            int isVip = args.getInt("isVip");
            // getLong returns a primitive, 0 when the key is missing, which is boxed here, so
            // chatId is not null after this line.
            chatId = args.getLong("chat_id");
            onlineStatus = args.getInt("isOnline");

            // Needs every identity value. If any is missing, only the rootLayout close listener
            // below gets bound.
            if (friendName != null && myFuid != null && fuid != null && myName != null && chatId != null) {
                notifier = new ChatNotifier(getActivity(), notificationLayout, this);
                titleName.setText(friendName);

                if (isVip == 1)
                    vipIcon.setVisibility(View.VISIBLE);
                else
                    vipIcon.setVisibility(View.INVISIBLE);

                // Picture choice: a fuid starting with "999" gets the guest icon, "1" gets the
                // premium image when initial data has one and a fixed drawable otherwise, and any
                // other fuid loads a Facebook picture.
                if (!fuid.startsWith("999")) {
                    if (!fuid.equals("1")) {
                        AvatarLoader.displayFacebookPicture(fuid, userPicture);
                    }
                    else{

                        if(InitialTask.initialData.data.authorize != null && InitialTask.initialData.data.authorize.premium != null && InitialTask.initialData.data.authorize.premium.imageURL != null) {
                            AvatarLoader.displayImage(InitialTask.initialData.data.authorize.premium.imageURL, userPicture);
                        }else{
                            userPicture.setImageResource(R.drawable.musteri_hizmetleri_aktif);
                        }
                    }
                } else {
                    userPicture.setImageResource(R.drawable.guest_icon);
                }
                try {
                    // Shortens your name to first word plus initial: "ali veli can" becomes "ali
                    // V.". A single word stays as is. "Ali  Veli" splits with an empty second
                    // part, substring throws, and the full name is kept.
                    shortName = myName;
                    String[] nn = shortName.split(" ");
                    if(nn.length > 1) {
                        if (nn[0] != null && nn[1] != null) {
                            shortName = nn[0] + " " + nn[1].substring(0, 1).toUpperCase() + ".";
                        }
                    }
                }catch (Exception e){
                    shortName = myName;
                }
                // The cursor is null until the loader delivers one.
                messageAdapter = new ChatCursorAdapter(getActivity(), null, friendName, shortName, myFuid);
                messageList.setAdapter(messageAdapter);

                // initLoader reuses an existing loader with the same id and its old query, so
                // destroying id 0 first forces a new loader for this chat id.
                getActivity().getSupportLoaderManager().destroyLoader(0);
                getActivity().getSupportLoaderManager().initLoader(0, args, new LoaderManager.LoaderCallbacks() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        // Selects only this chat's rows, newest first by creatingdate.
                        String select = "(chat_id =  " + String.valueOf(chatId) + ") ";
                        return new CursorLoader(getActivity(),
                                ContentProvider.createUri(PrivateChatHistory.class, null), null, select, null, "creatingdate DESC");
                    }

                    @Override
                    public void onLoadFinished(Loader loader, Object data) {
                        onCursorLoaded(loader, (Cursor) data);
                    }

                    @Override
                    public void onLoaderReset(Loader loader) {
                        // Drops the adapter's cursor when the loader is reset.
                        messageAdapter.swapCursor(null);
                    }

                    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
                        messageAdapter.swapCursor(data);
                    }
                });
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage();
                    }
                });
                messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        boolean handled = false;
                        // Only the IME Done action sends; other actions are not consumed.
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            sendMessage();
                            handled = true;
                        }
                        return handled;
                    }
                });

                messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // Losing focus discards any unsent text and hides the keyboard.
                        if (b == false) {
                            messageInput.setText("");
                            GameUtils.hideKeyboard(getActivity(), messageInput);
                        }
                    }
                });

                // A tap outside the input clears its focus, which also empties it through the
                // focus listener, and hides the keyboard. Returning false lets the list still
                // scroll.
                messageList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (messageInput.isFocused()) {
                                Rect outRect = new Rect();
                                messageInput.getGlobalVisibleRect(outRect);
                                if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                                    messageInput.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            }
                        }
                        return false;
                    }
                });

                // Same tap-outside handling for the chat root area.
                chatRoot.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (messageInput.isFocused()) {
                                Rect outRect = new Rect();
                                messageInput.getGlobalVisibleRect(outRect);
                                if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                                    messageInput.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            }
                        }
                        return false;
                    }
                });

                // Opens a complaint dialog about this friend; any exception is printed, not
                // propagated.
                reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ProfileItem profileItem = new ProfileItem(friendName, fuid);
                            ComplaintDialog2 complaintDialog = new ComplaintDialog2(profileItem, getActivity(), new PopupListener() {
                                @Override
                                public void onShown() {
                                    super.onShown();
                                }

                                @Override
                                public void onDismissed(DialogInterface dialog) {
                                    super.onDismissed(dialog);
                                }
                            }, null);
                            complaintDialog.show();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // An empty listener that makes the picture clickable with no action.
                userPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
        // Bound even when arguments were missing. If this chat has no saved messages, its
        // PrivateChatList entry is deleted before controller.onFinish, so empty chats are not
        // kept.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (controller != null) {
                        if (chatId != null) {
                            List<PrivateChatHistory> privateChatHistories = PrivateChatHistory.findByChat(chatId);
                            if (privateChatHistories == null || privateChatHistories.size() <= 0) {
                                PrivateChatList privateChatList = PrivateChatList.findById(chatId);
                                if (privateChatList != null) {
                                    privateChatList.delete();
                                }
                            }
                        }
                        controller.onFinish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendMessage() {
        // Empty input is ignored.
        if (messageInput.getText().toString().length() != 0) {
            // Six messages pass. The seventh attempt is dropped and schedules sentCount back to 0
            // after 10 seconds, and each further blocked attempt schedules another reset.
            if (sentCount < 6) {
                try {
                    // The local row is committed before the server calls. If a send throws, the
                    // row stays, sentCount is not raised and the input keeps its text.
                    ActiveAndroid.beginTransaction();
                    PrivateChatHistory privateChatHistory = new PrivateChatHistory(chatId, myFuid, fuid, messageInput.getText().toString());
                    privateChatHistory.save();
                    ActiveAndroid.setTransactionSuccessful();
                    // fuid "1" goes to the support channel; every other friend gets two messages,
                    // sendChat and sendOneToOneChat.
                    if (fuid.equals("1")) {
                        ServerMessages.sendSupportChat(myName, messageInput.getText().toString(), fuid, privateChatHistory.creatingDate);
                    } else {
                        ServerMessages.sendChat(myName, messageInput.getText().toString(), fuid, privateChatHistory.creatingDate);
                        ServerMessages.sendOneToOneChat(fuid, messageInput.getText().toString());
                    }
                    sentCount++;
                    messageInput.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always ends the transaction; it is rolled back only if
                    // setTransactionSuccessful was not reached.
                    ActiveAndroid.endTransaction();
                }
            } else {
                resetSendCount();
            }
        }
    }

    private int sentCount = 0;

    private void resetSendCount() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset is skipped if the fragment is detached by the time it runs.
                if (isAdded())
                    sentCount = 0;
            }
        }, 10 * 1000);
    }

    /**
     * Stores a received message under this chat's id, with the sender's fuid as author and your
     * fuid as receiver; errors are printed and the transaction still ends.
     */
    public void saveIncomingMessage(ChatComing message) {
        try {
            ActiveAndroid.beginTransaction();
            PrivateChatHistory privateChatHistory = new PrivateChatHistory(chatId, message.getFuid(), myFuid, message.getMsg());
            privateChatHistory.save();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }


    /**
     * Marks this chat's history as read through PrivateChatHistory; nothing is removed here.
     */
    public void clearHistory() {
        PrivateChatHistory.markReadByChat(chatId);
    }

    /**
     * Guarded by its own monitor in queueNotification.
     */
    private List<ChatNotification> pendingNotifications = new ArrayList<>();

    public void queueNotification(ChatComing message) {
        synchronized (pendingNotifications) {
            pendingNotifications.add(new ChatNotification(message.getFuid(),
                    message.getSenderName(), message.getMsg()));
            // Shows notifications only when the notifier is idle, and hands it this same list, so
            // messages queued while one is showing stay in the list.
            if (!notifier.isShowing()) {
                notifier.showNotifications(pendingNotifications);
            }
        }
    }

    /**
     * When a notification is picked, opens the sender's stored chat through controller with type 0
     * (no VIP icon) and online flag 1, after marking it read. Nothing happens if no
     * PrivateChatList row exists.
     */
    @Override
    public void onChatNotification(ChatNotification chatNotification) {
        if (controller != null) {
            PrivateChatList privateChatList = PrivateChatList.findByFriendAndMe(chatNotification.getFuid(), myFuid);
            if (privateChatList != null) {
                PrivateChatHistory.markReadByChat(privateChatList.getId());
                controller.onPlayerJoined(chatNotification.getSenderName(), chatNotification.getFuid(), 0, myFuid, myName, privateChatList.getId(), 1);
            }
        }
    }

    /**
     * Re-runs the adapter's current query and redraws. Any exception, such as a null cursor before
     * the loader finishes, is caught and printed.
     */
    public void refreshHistory() {
        try {
            if (messageAdapter != null) {
                messageAdapter.getCursor().requery();
                messageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
