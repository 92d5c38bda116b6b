/*
 * Shows one pager page per chat room and lets the user send text to the room on the visible page.
 * When the launching intent allows it, the user can also create, edit or leave rooms through two
 * child activities. onResume opens a readable database, builds the ChatPagerAdapter and wires the
 * listeners; onPause closes that database and drops the adapter, so message refreshes only happen
 * between those two calls. Server events reach onTextMessage and are run on the UI thread, where
 * they rebuild the pager, refresh message lists or queue header notices that doTimerTask then
 * shows one per tick.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.websocket.model.WebSocketChatroom;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.viewadapter.ChatPagerAdapter;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the {@link AbstractChatActivity} to display a chat message board for every Chat-Room in the given websocket message.
 */
public class Chat extends AbstractChatActivity
{
    private static final String LOG_TAG = Chat.class.getSimpleName();

    // create and edit chat requests
    private final static int ACTIVITY_ADD = 331;
    /**
     * Request code for ChatEditRoom; together with ACTIVITY_ADD it lets onActivityResult tell
     * which child activity returned a result.
     */
    private final static int ACTIVITY_EDIT = 332;

    // the current selected page position
    private int currPosition = 0;
    // the current selected chat room token
    private String currToken = "";
    // flag if chats can be created or edited
    private boolean chatsCanBeEdited = false;

    /**
     * The helper is created once in onCreate and closed in onStop. db is the readable handle
     * opened in each onResume and closed and nulled in onPause, so it is unusable while the
     * activity is paused.
     */
    private ChatDBHelper dbHelper;
    private SQLiteDatabase db;

    private TextView header_title;
    private TextView txt_notification;

    private ViewPager viewPager;
    private ChatPagerAdapter chatPagerAdapter;
    private TextView chat_send_btn;
    private RelativeLayout chat_send_parent_parent;
    private ImageView add_chat_btn, edit_chat_btn;

    /**
     * FIFO queue of header texts: addNotification appends on the UI thread, and doTimerTask shows
     * and removes the head, one text per tick.
     */
    private ArrayList<String> notifications;

    /**
     * Member ids sent with the last create request. chatCreateMessage compares each announced room
     * against them to decide whether to jump to the new page, then clears them.
     */
    private ArrayList<Integer> listening;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setLayoutRootId(R.id.root_layout);
        setContentView(R.layout.chat);

        // Only the helper is built here; the database, adapter, views and listeners are set up in
        // onResume so they are rebuilt after every pause.
        dbHelper = new ChatDBHelper(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A missing bundle or missing extra leaves the flag false. That hides the add and edit
            // buttons below, and the flag is passed to every adapter built here and in
            // refreshView.
            chatsCanBeEdited = bundle.getBoolean("chat_team_creation_allowed", false);
        }

        // Reopened on every resume because onPause closes it; refreshAdapter checks that it is
        // open before refreshing the pager.
        db = dbHelper.getReadableDatabase();
        viewPager = null;
        chatPagerAdapter = new ChatPagerAdapter(this, chatsCanBeEdited);

        ll_send_bottom = (LinearLayout) findViewById(R.id.chat_send_bottom);
        chat_send_parent_parent = (RelativeLayout)findViewById(R.id.chat_send_parent_parent);
        // The send bar is shown only when ChatSlave.teamchat_mapping holds at least one room;
        // refreshView repeats this check after each rebuild.
        if (ChatSlave.teamchat_mapping.size() > 0)
        {
            chat_send_parent_parent.setVisibility(View.VISIBLE);
        }
        else
        {
            chat_send_parent_parent.setVisibility(View.INVISIBLE);
        }

        chat_send_btn = (TextView) findViewById(R.id.chat_send_btn);
        add_chat_btn = (ImageView) findViewById(R.id.add_chat);
        edit_chat_btn = (ImageView) findViewById(R.id.edit_chat);

        // only activate create and edit buttons if allowed
        if (!chatsCanBeEdited)
        {
            add_chat_btn.setVisibility(View.INVISIBLE);
            // The edit button is removed from the layout, while the add button is only hidden and
            // keeps its space.
            edit_chat_btn.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(chatPagerAdapter);

        // currPosition survives pause and resume as a field, but the room count may have shrunk in
        // the meantime; for example, a saved position 3 with only 2 rooms falls back to page 0.
        if (currPosition >= chatPagerAdapter.getCount())
        {
            currPosition = 0;
        }
        viewPager.setCurrentItem(currPosition);
        currToken = chatPagerAdapter.getTokenByPosition(currPosition);

        // This runs on the UI thread, so the Runnable inside refreshView runs at once and replaces
        // the adapter just set, keeping the page of the selected token.
        refreshView();

        // The notice queue starts empty on each resume.
        notifications = new ArrayList<String>();

        header_title = (TextView) findViewById(R.id.header_title);
        txt_notification = (TextView) findViewById(R.id.header_notification);

        setUpViewPagerListener();
        setUpButtonListeners();

        // Runs last because it needs the adapter, currPosition and message_edit from the parent
        // activity to be set.
        validateChatActivation();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (db != null)
        {
            db.close();
            db = null;
        }

        if (chatPagerAdapter != null)
        {
            // Dropping the adapter here is why the page listener, deleteChatroom and
            // invalidateKeyboardView check it for null; onResume builds a new one.
            chatPagerAdapter = null;
        }

        if (viewPager != null)
        {
            unbindDrawables(viewPager);
        }

        resetChatNotification();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Releases the helper; if the activity comes back, onResume reopens db through the same
        // helper.
        dbHelper.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doTimerTask()
    {
        // list of messages to tell for
        if (notifications.size() > 0)
        {

            // While texts are queued, the title is hidden and the head text is shown and removed,
            // so three queued texts take three ticks; an empty queue clears the text and restores
            // the title.
            header_title.setVisibility(View.INVISIBLE);
            txt_notification.setText(notifications.get(0));

            notifications.remove(0);
        }
        else
        {
            txt_notification.setText("");
            header_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tracks the selected page and updates the current chat token and send state.
     */
    private void setUpViewPagerListener()
    {
        // Page changes are detected in onPageScrolled by comparing the pager's current item with
        // currPosition, so the token and send state update once per real change rather than on
        // every scroll frame. The adapter check covers callbacks after onPause has cleared it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int arg0)
            {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

                if (viewPager.getCurrentItem() != currPosition)
                {
                    currPosition = viewPager.getCurrentItem();
                    if (chatPagerAdapter != null)
                    {
                        currToken = chatPagerAdapter.getTokenByPosition(currPosition);
                        validateChatActivation();
                    }
                }
            }

            public void onPageSelected(int arg0)
            {
            }
        });
    }

    private void setUpButtonListeners()
    {
        add_chat_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // vibrate
                Util.singleButtonVibration(v.getContext());
                Intent intent = new Intent(Chat.this, ChatAddRoom.class);
                // The add screen's result comes back to onActivityResult under ACTIVITY_ADD.
                Chat.this.startActivityForResult(intent, ACTIVITY_ADD);
            }

        });

        edit_chat_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // vibrate
                Util.singleButtonVibration(v.getContext());
                Intent intent = new Intent(Chat.this, ChatEditRoom.class);
                // Name, token and member list all come from the room at the pager's current item
                // and are passed to ChatEditRoom under these keys.
                intent.putExtra("chat_name", chatPagerAdapter.getWebsocketChatrooms().get(viewPager.getCurrentItem()).getChatName());
                intent.putExtra("chat_token", chatPagerAdapter.getWebsocketChatrooms().get(viewPager.getCurrentItem()).getChatToken());
                intent.putExtra("chat_members", chatPagerAdapter.getWebsocketChatrooms().get(viewPager.getCurrentItem()).getChatMember());
                Chat.this.startActivityForResult(intent, ACTIVITY_EDIT);
            }
        });

        // interact with server
        chat_send_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // message_edit is declared in the parent activity. Input is trimmed,
                // whitespace-only input sends nothing, and the field is cleared in both cases.
                if (message_edit != null)
                {
                    String msg = message_edit.getText().toString().trim();
                    Util.singleButtonVibration(v.getContext());
                    if (!msg.equals(""))
                    {
                        // The message goes to the room on the visible page, and then the message
                        // lists are refreshed from the database.
                        WebSocketMaster.getInstance().sendMessageText(new SocketMessage(msg), chatPagerAdapter.getWebsocketChatrooms().get(viewPager.getCurrentItem()).getChatToken());
                        refreshAdapter();
                    }
                    message_edit.setText("");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with no data or not RESULT_OK, such as a cancelled child, are ignored.
        if (data != null)
        {
            if (resultCode == RESULT_OK)
            {
                // create room
                if (requestCode == ACTIVITY_ADD)
                {
                    @SuppressWarnings("unchecked")
                    ArrayList<Integer> result = data.getIntegerArrayListExtra("result");
                    // Kept so that chatCreateMessage can recognise the server's announcement of
                    // this room and switch to its page.
                    listening = result;
                    String chat_name = data.getStringExtra("chat_name");

                    // The ids from ChatAddRoom, which start with 0 and the user's own team, are
                    // copied to an array for the create call.
                    Integer[] memberList = new Integer[result.size()];
                    result.toArray(memberList);
                    // create chat room api
                    WebSocketMaster.getInstance().createChatRoom(chat_name, memberList);

                }
                // edit room
                else if (requestCode == ACTIVITY_EDIT)
                {
                    // A leave result skips the member list; otherwise the returned members are
                    // sent as the room's new member list.
                    boolean toLeave = data.getBooleanExtra("leave", false);

                    ArrayList<Integer> result = data.getIntegerArrayListExtra("result");
                    final String chat_token = data.getStringExtra("chat_token");

                    if (!toLeave)
                    {
                        Integer[] memberList = new Integer[result.size()];
                        result.toArray(memberList);
                        // update chat room members
                        WebSocketMaster.getInstance().chatRoomChanged(chat_token, memberList);
                    }
                    else
                    {
                        WebSocketMaster.getInstance().leaveChatRoom(chat_token);
                    }
                }
            }
        }
    }

    @Override
    public void onTextMessage(final JSONObject playlod)
    {
        super.onTextMessage(playlod);
        // run on UI Thread
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // The type field selects the handling. An unknown type does nothing, and a
                    // payload without a type raises JSONException, which is logged and dropped.
                    final String cmd = playlod.getString("type");
                    // Chat Create message
                    if ("chat_create".equalsIgnoreCase(cmd))
                    {
                        chatCreateMessage(playlod);
                    }
                    // Chat message
                    else if ("chat".equalsIgnoreCase(cmd))
                    {
                        // update notifications
                        addMessagesToNotification(playlod);
                        // refresh adapter
                        refreshAdapter();
                    }
                    // update Chat: nothing to do
                    else if ("chat_update".equalsIgnoreCase(cmd))
                    {
                    }
                    // delete Chat
                    else if ("chat_delete".equalsIgnoreCase(cmd))
                    {
                        // The deleted room's token is read from the payload and removed locally
                        // through deleteChatroom.
                        WebSocketChatroom chat = ChatSlave.extractChatRoomFromMessage(playlod);
                        deleteChatroom(chat.getChatToken());
                    }
                }
                catch (JSONException e)
                {
                    Log.e(LOG_TAG, "", e);
                }
            }

        });

    }

    /**
     * Adds a room announced by the server, rebuilds the pager, and switches to the new page when
     * the room matches the last create request.
     */
    private void chatCreateMessage(final JSONObject playlod)
    {
        WebSocketChatroom newChat = ChatSlave.extractChatRoomFromMessage(playlod);

        chatPagerAdapter.add(newChat);

        // rebuild the pager
        refreshView();

        // scroll to new element when listening element
        if (listening != null)
        {
            // Counts the pairs where a requested id equals a member id of the new room. For
            // example, requested [0, 4, 9] against members [0, 4, 9, 12] gives 3, which equals the
            // request size, so the pager jumps to the new room and the request is cleared so that
            // later rooms do not trigger a jump.
            int responseCount = 0;
            for (int i = 0; i < listening.size(); i++)
            {
                for (int j = 0; j < newChat.getChatMember().size(); j++)
                {
                    if (listening.get(i).equals(newChat.getChatMember().get(j)))
                    {
                        responseCount++;
                    }
                }
            }
            if (responseCount == listening.size())
            {
                listening.clear();
                int currentTab = chatPagerAdapter.getPositionByToken(newChat.getChatToken());
                viewPager.setCurrentItem(currentTab);
            }
        }
    }

    /**
     * Add a chat room to the list of currently available chat rooms.
     *
     * @param chatRoom the chat room to add.
     */
    public void addChatroom(final WebSocketChatroom chatRoom)
    {
        // Adds the room to the adapter without rebuilding the pager.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                chatPagerAdapter.add(chatRoom);
            }
        });
    }

    /**
     * Delete a chat room.
     * Asks the {@link WebSocketMaster} to delete the room, and then deletes it from the ChatPagerAdapter.
     *
     * @param token the token of the room to delete
     */
    public void deleteChatroom(final String token)
    {
        // Null or empty tokens are ignored. The position is looked up before the server delete
        // call; -1 means the room is on no page, so only the view rebuild happens.
        if (token != null && !token.isEmpty())
        {
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (chatPagerAdapter != null)
                    {
                        int position = chatPagerAdapter.getPositionByToken(token);
                        WebSocketMaster.getInstance().deleteChatRoom(token);
                        if (position != -1)
                        {
                            chatPagerAdapter.remove(position);
                        }
                        refreshView();
                    }
                }

            });
        }
    }

    private void refreshAdapter()
    {
        // get new Cursor and notify adapter again
        if (db != null && db.isOpen())
        {
            chatPagerAdapter.refreshListView(viewPager);
        }
    }

    /**
     * Refresh the view/layout.
     * Re-sets the list of chat messages in all tabs.
     */
    public void refreshView()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The token of the visible page is captured first so the same room can be shown
                // again after the adapter and pager are rebuilt, even if its position moved; for
                // example, a room on page 2 lands on page 1 after an earlier room is removed.
                String currentToken = chatPagerAdapter.getTokenByPosition(viewPager.getCurrentItem());

                viewPager = null;
                chatPagerAdapter = null;
                chatPagerAdapter = new ChatPagerAdapter(Chat.this, chatsCanBeEdited);

                viewPager = (ViewPager) findViewById(R.id.pager);
                viewPager.setAdapter(chatPagerAdapter);
                if (ChatSlave.teamchat_mapping.size() > 0)
                {
                    chat_send_parent_parent.setVisibility(View.VISIBLE);
                }
                else
                {
                    chat_send_parent_parent.setVisibility(View.INVISIBLE);
                }
                viewPager.setCurrentItem(chatPagerAdapter.getPositionByToken(currentToken));
            }
        });
    }

    /**
     * Add the given text to the list of notifications to display.
     *
     * @param note a notification text
     */
    public void addNotification(final String note)
    {
        // Posted to the UI thread, so callers on any thread can queue a text.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                notifications.add(note);
            }
        });

    }

    /**
     * Add messages received from the server / from the given {@link JSONObject} to the list of notifications to be displayed.
     *
     * @param playlod the received chat message
     */
    private void addMessagesToNotification(JSONObject playlod)
    {
        try
        {
            JSONArray messages = playlod.getJSONArray("message");
            int size = messages.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject jsonMsg = (JSONObject) messages.get(i);
                // Each entry names its room, and only rooms other than the visible one get a
                // notice, so two messages for one background room queue two notices. The room name
                // is looked up in ChatSlave.teamchat_mapping by that token.
                String currentChatToken = jsonMsg.getString("chattoken");

                if (!this.currToken.equals(currentChatToken))
                {
                    this.addNotification(String.format(getString(R.string.chat_new_message), ChatSlave.teamchat_mapping.get(currentChatToken).getChatName()));
                }
            }
        }
        catch (JSONException e)
        {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Activate a room for the current user.
     *
     * @param chatRoom the chat room to activate.
     */
    public void activateChatRoom(final WebSocketChatroom chatRoom)
    {
        // Queues a notice, updates the room's stored state in the adapter, and re-evaluates the
        // send controls for the visible page.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                addNotification(String.format(getString(R.string.chat_activated), chatRoom.getChatName()));
                chatPagerAdapter.update(chatRoom);
                validateChatActivation();
            }
        });
    }

    /**
     * Deactivate a room for the current user.
     *
     * @param chatRoom the chat room to deactivate.
     */
    public void deactivateChatRoom(final WebSocketChatroom chatRoom)
    {
        // Mirrors activateChatRoom with the deactivation text; the adapter's updated state
        // disables sending if this room is on the visible page.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                addNotification(String.format(getString(R.string.chat_deactivated), chatRoom.getChatName()));
                chatPagerAdapter.update(chatRoom);
                validateChatActivation();
            }
        });
    }

    /**
     * Validates active chat room, by resetting send button and edit-text accordingly.
     */
    private void validateChatActivation()
    {
        // The adapter's state for the page at currPosition decides both controls, so currPosition
        // must be updated before this runs.
        if (chatPagerAdapter.getChatRoomState(currPosition))
        {
            chat_send_btn.setEnabled(true);
            message_edit.setEnabled(true);
        }
        else
        {
            chat_send_btn.setEnabled(false);
            message_edit.setEnabled(false);
        }
    }

    /**
     * Get a cursor for the selected chat room, containing the team and message information.
     *
     * @param chatToken the chat room token to select for
     * @return a database cursor
     */
    public Cursor getData(String chatToken)
    {
        // The event id is stored as a string, and Integer.parseInt throws NumberFormatException if
        // it is not numeric. db is null after onPause, so calls belong between onResume and
        // onPause.
        Integer eventID = Integer.parseInt(EventPreference.getInstance().getEventResponse(this).getEventId());

        return dbHelper.getEntriesForChatroom(db, eventID, chatToken);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.activity_title_chat);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void invalidateKeyboardView()
    {
        if (viewPager != null && chatPagerAdapter != null)
        {
            // Redraws the pages only while both the pager and the adapter exist.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding()
    {
        // Reports GONE for the default branding footer on this screen.
        return View.GONE;
    }
}
