/*
 * Pages chatrooms in a ViewPager, one page per room. Each page is a ListView bound through
 * ChatAdapter to the cursor that the Chat activity returns for the room's token. Rooms are copied
 * from ChatSlave.teamchat_mapping and sorted by name, ignoring case. When the mapping is empty, a
 * placeholder room with EMPTY_TOKEN stands in; it is dropped once a real room is added and
 * restored when the last room is removed. The context must be a Chat activity, since it is cast
 * for notifications and cursors. getItemPosition returns POSITION_NONE, so every change rebuilds
 * all pages.
 */
package com.caltelin.tabgame.viewadapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvario.websocket.model.WebSocketChatroom;
import com.caltelin.tabgame.Chat;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.listadapter.ChatAdapter;
import com.caltelin.tabgame.websockets.ChatSlave;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChatPagerAdapter extends PagerAdapter {

	private static final String LOG_TAG = ChatPagerAdapter.class.getCanonicalName();
	/**
	 * Token of the placeholder room. Its page hides the message list.
	 */
	private static final String EMPTY_TOKEN = "EMPTY_TOKEN";

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<WebSocketChatroom> wsRooms;
	private String noChatrooms;
	/**
	 * When true, getCount reports Integer.MAX_VALUE and instantiateItem wraps positions over the
	 * room count.
	 */
	private boolean _isEndless = false;
	
	private boolean chatsCanBeEdited;
	
	public ChatPagerAdapter(Context context, boolean chatsEditable) {		
		super();
		
		this.context = context;
		this.chatsCanBeEdited = chatsEditable;
		
		noChatrooms = context.getString(R.string.chat_empty);
		
		wsRooms = new ArrayList<WebSocketChatroom>();
		// Sorting happens only here; rooms added later are appended after the sorted ones.
		if (ChatSlave.teamchat_mapping.size() < 1) {
			String emptyChatToken = EMPTY_TOKEN;
			boolean emptyOnlineStatus = true;
			wsRooms.add(new WebSocketChatroom(noChatrooms, emptyChatToken, emptyOnlineStatus, null));
		}
		else {
			for (String token : ChatSlave.teamchat_mapping.keySet()) {
				wsRooms.add(ChatSlave.teamchat_mapping.get(token));			
			}
			
			Collections.sort(wsRooms, new Comparator<WebSocketChatroom>() {

				@Override
				public int compare(WebSocketChatroom lhs, WebSocketChatroom rhs) {
					return lhs.getChatName().compareToIgnoreCase(rhs.getChatName());
				}
			});
		}
	}
	
	/**
	 * If a room with the same token exists, no room is added, a notice is shown and that room's
	 * index is returned. Otherwise the room is appended, and the new count is returned once any
	 * placeholder is gone. For example, [placeholder] plus A becomes [A] and returns 1.
	 */
	public int add(WebSocketChatroom newChat) {
		Log.d(LOG_TAG, "add chatroom: " + newChat);
		for (int i = 0; i < wsRooms.size(); i++) {
			if (wsRooms.get(i).getChatToken().equals(newChat.getChatToken())) {
				((Chat) context).addNotification(context.getString(R.string.chat_add_chatroom_already_exists));
				Log.d(LOG_TAG, "This chatroom already exists. " + newChat);
				return i;
			}
		}
		
		wsRooms.add(newChat);
		
		// If the first chatroom is a placeholder -> Delete it
		if (wsRooms.get(0).getChatToken().equals(EMPTY_TOKEN)) {
			wsRooms.remove(0);
		}
		
		((Chat) context).addNotification(String.format(context.getString(R.string.chat_add_chatroom), newChat.getChatName()));
		notifyDataSetChanged();
		
		return getCount();
	}
	
	/**
	 * A room whose token is not present is ignored; otherwise it replaces the entry at the same
	 * index.
	 */
	public void update(WebSocketChatroom update) {
		int pos = getPositionByToken(update.getChatToken());
		if (pos < 0) {
			return;
		}
		wsRooms.set(pos, update);
		notifyDataSetChanged();
	}
	
	/**
	 * If the only room is real, a placeholder is appended first, so [A] with remove(0) becomes
	 * [placeholder]. If the only room is the placeholder, nothing is removed.
	 */
	public void remove(int positon) {
		if (wsRooms.size() <= 1) {
			if (!wsRooms.get(0).getChatToken().equals(EMPTY_TOKEN)) {
				WebSocketChatroom tmpRoom = new WebSocketChatroom(noChatrooms, EMPTY_TOKEN, true, null);
				wsRooms.add(tmpRoom);
			}
			else {
				return;
			}
		}
		
		Log.d(LOG_TAG, "remove chatroom: " + wsRooms.get(positon));
		((Chat) context).addNotification(String.format(context.getString(R.string.chat_remove_chatroom), wsRooms.get(positon).getChatName()));
		wsRooms.remove(positon);
		notifyDataSetChanged();
	}
	
	/**
	 * Linear search by token. It returns -1 when the token is absent or the list is null.
	 */
	public Integer getPositionByToken(String token) {
		Integer pos = -1;
		if (wsRooms != null) {
			for (int i = 0; i < wsRooms.size(); i++) {
				if (wsRooms.get(i).getChatToken().equals(token)) {
					pos = i;
					break;
				}
			}
		}
		
		return pos;
	}
	
	public boolean getChatRoomState(int position) {
		return (wsRooms.get(position).isChatOnline());
	}
	
	public String getTokenByPosition(int position) {
		return (wsRooms.get(position).getChatToken());
	}

	@Override
	public int getCount() {
		if (_isEndless) {
			return Integer.MAX_VALUE;
		}
		else {
			return wsRooms.size();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity; each page object is the RelativeLayout root inflated in
		// instantiateItem.
		return view == ((RelativeLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// get the Cursor for the right room by getting the room token first		
		Cursor data = ((Chat) context).getData(wsRooms.get(position).getChatToken());
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.chat_room_item, container, false);
		
		TextView notification = (TextView) itemView.findViewById(R.id.chat_deactivated);
		notification.setText(String.format(context.getString(R.string.chat_deactivated), "Chat"));
		
		// In endless mode the pager position is mapped onto a room; for example, with 3 rooms
		// position 7 maps to 7 % 3 = 1.
		int itemId = position;
		if (_isEndless) {
			if (wsRooms.size() > 0) {
				if (itemId % wsRooms.size() >= 0) {
					itemId = itemId % wsRooms.size();
				}
				else {
					itemId = itemId + wsRooms.size();
				}
			}
		}
		
		ListView chatView = (ListView) itemView.findViewById(R.id.chat_list_view);
		// The ListView is tagged with the room token so refreshListView can find it with
		// findViewWithTag.
		chatView.setTag(wsRooms.get(itemId).getChatToken());
		ChatAdapter adapter = new ChatAdapter(context, data);
		chatView.setAdapter(adapter);
		// Scrolls the list to its last entry.
		chatView.setSelection(adapter.getCount() - 1);
		
		// The placeholder page hides its list. When chats cannot be edited, it also shows the
		// deactivated-empty view.
		if (wsRooms.get(itemId).getChatToken().equals(EMPTY_TOKEN)) {
			chatView.setVisibility(View.INVISIBLE);
			
			if (chatsCanBeEdited == false) {
				View empty = itemView.findViewById(R.id.chat_empty_deactivated);
				empty.setVisibility(View.VISIBLE);
			}
		}
		
		((ViewPager) container).addView(itemView);
		
		// The deactivated notice is shown only when the room is offline.
		if (getChatRoomState(itemId)) {
			notification.setVisibility(View.GONE);
		}
		else {
			notification.setVisibility(View.VISIBLE);
		}		
		
		return itemView;
	}

	/**
	 * Rebinds a fresh ChatAdapter only for rooms that have a non-null cursor and whose tagged list
	 * is currently attached to the pager. Each rebound list is scrolled to its end.
	 */
	public void refreshListView(ViewGroup container) {
		for (int position = 0; position < getCount(); position++) {
			// get the Cursor for the right room
			Cursor data = ((Chat) context).getData(wsRooms.get(position).getChatToken());
				
			if (data != null) {
				ChatAdapter adapter = new ChatAdapter(context, data);			
				ListView chatView = (ListView) ((ViewPager) container).findViewWithTag((String) wsRooms.get(position).getChatToken());
				if (chatView != null) {
					chatView.setAdapter(adapter);
					chatView.setSelection(adapter.getCount() - 1);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, so changes made by callers affect the pages directly.
	 */
	public ArrayList<WebSocketChatroom> getWebsocketChatrooms() {
		return wsRooms;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return wsRooms.get(position).getChatName();
	}
	
	@Override
	public int getItemPosition(Object object){
		// POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
		// so add, update and remove show up right away.
		return PagerAdapter.POSITION_NONE;
	}
}
