/*
 * Exercises chat, chat rooms and operator calls over the app's websocket against a test server.
 * Each test reaches the home screen through goHome, then waits for the frames the app sends and
 * pushes frames back as the server would. The frame helper polls the server's recorded frames for
 * a type and a matching message, and asserts the event and token fields of the frame it finds. The
 * splash and home controllers are kept in fields so tests can move those screens through pause,
 * stop and start. A dropped connection is made by stopping the server and replacing it with the
 * instance that startAgain returns.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.caltelin.tabgame.dialogs.OpcallDialog;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Chat, chat rooms, operator call and the websocket's life. */
public class CommunicationJobsTest extends AppTest {

	/**
	 * Set by goHome; kept so a test can send the splash screen to the background together with the
	 * home screen.
	 */
	private ActivityController<Splash> splash;
	/**
	 * The second Player, built after the event selection; chat badges are read from it and its
	 * lifecycle is driven directly.
	 */
	private ActivityController<Player> home;

	@Test
	public void websocketLogsInReconnectsAndGoesOffline() throws Exception {
		goHome();
		// The first online frame must carry both online and info as true; after it, the
		// operator_call room is created.
		frame("online", m -> m.get("online").getAsBoolean() && m.get("info").getAsBoolean());
		frame("chat_create", m -> "operator_call".equals(m.get("chatname").getAsString()));

		// the connection drops; while it is down the app goes to the background (online false is queued)
		server.stop();
		// Both screens are stopped while the server is down, so the online-false frame can only
		// reach the new server after the reconnect.
		home.pause().stop();
		splash.pause().stop();
		server = server.startAgain();
		frame("online", m -> !m.get("online").getAsBoolean());
		frame("my_team", m -> true);
		frame("chat_all", m -> true);
		// Team 11 is the player's own team, and teams 12 and 13 must be in ChatSlave's name map
		// before the check goes on.
		waitUntil("my team and the other teams", () -> WebSocketMaster.getInstance().getMyTeam().getId() == 11
				&& ChatSlave.teamname_mapping.containsKey(12) && ChatSlave.teamname_mapping.containsKey(13));
		assertEquals("Die Entdecker", WebSocketMaster.getInstance().getMyTeam().getName());

		// back in the foreground: online again and missed operator calls asked for
		int before = server.receivedFrames().size();
		home.start();
		waitUntil("online and opcall_all after the return", () -> server.receivedFrames().stream().skip(before)
				.anyMatch(f -> is(f, "online") && f.getAsJsonObject("message").get("online").getAsBoolean())
				&& server.receivedFrames().stream().skip(before).anyMatch(f -> is(f, "opcall_all")));
	}

	@Test
	public void chatListsRoomsSendsAndReceives() throws Exception {
		goHome();
		// The reconnect makes the app fetch its team and the team names that the room's messages
		// refer to.
		reconnect();
		// createRoom returns the room's token, which the later frames are matched against.
		String room = server.createRoom("Team talk", 12, 11);
		frame("messages_all", m -> room.equals(m.get("chattoken").getAsString()));
		server.pushFrame(chatFrame(room, 12, "Hello from the foxes"));
		// A message from team 12 pushed to the home screen raises the chat badge, and its text
		// shows the count 1.
		waitUntil("the chat badge", () -> home.get().findViewById(R.id.rl_home_menu_chat_notification).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) home.get().findViewById(R.id.home_menu_chat_notification_text)).getText().toString());

		home.get().findViewById(R.id.homeMenuChat).performClick();
		Chat chat = next(home.get(), Chat.class);
		ViewPager pager = chat.findViewById(R.id.pager);
		// The list view only exists once the room's page is built, which is why both are checked.
		waitUntil("the room's page", () -> pager.getAdapter().getCount() == 1 && chat.findViewById(R.id.chat_list_view) != null);
		assertEquals("Team talk", pager.getAdapter().getPageTitle(0).toString());
		// messages returns -1 while the list or its adapter is missing, so 1 means one message is
		// shown.
		assertEquals(1, messages(chat));

		((EditText) chat.findViewById(R.id.message_edt)).setText("Hello back");
		chat.findViewById(R.id.chat_send_btn).performClick();
		JsonObject sent = frame("chat", m -> "Hello back".equals(m.get("text").getAsString()));
		assertEquals(room, sent.get("chattoken").getAsString());
		// The player's own message is added to the same list, which makes two.
		waitUntil("both messages in the room", () -> messages(chat) == 2);
	}

	@Test
	public void chatRoomCreatedEditedLeftAndDuplicateRemoved() throws Exception {
		goHome();
		reconnect();
		home.get().findViewById(R.id.homeMenuChat).performClick();
		// The Chat controller is kept so that forResult can pause, stop and return the result to
		// this screen.
		ActivityController<Chat> chatCtl = Robolectric.buildActivity(Chat.class, EventJobsTest.startedIntent(home.get(), Chat.class)).setup();
		Chat chat = chatCtl.get();
		ViewPager pager = chat.findViewById(R.id.pager);

		chat.findViewById(R.id.add_chat).performClick();
		forResult(chatCtl, ChatAddRoom.class, add -> {
			((EditText) add.findViewById(R.id.chat_room_name)).setText("Fox hunt");
			check(add, "Stadtfuechse");
			add.findViewById(R.id.create_chatroom).performClick();
		});
		JsonObject create = frame("chat_create", m -> "Fox hunt".equals(m.get("chatname").getAsString()));
		// Ticking Stadtfuechse adds team 12 to the 0 and 11 that the create frame carries.
		assertEquals("[0,11,12]", create.get("team_ids").toString());
		waitUntil("the new room", () -> "Fox hunt".equals(String.valueOf(pager.getAdapter().getPageTitle(0))));
		// The room map holds only the new room at this point, so its first key is that room's
		// token.
		String room = ChatSlave.teamchat_mapping.keySet().iterator().next();

		chat.findViewById(R.id.edit_chat).performClick();
		forResult(chatCtl, ChatEditRoom.class, edit -> {
			check(edit, "Rätselbande");
			edit.findViewById(R.id.edit_chatroom).performClick();
		});
		// The chat_team_add frame lists only the newly ticked team, 13, not the existing members.
		assertEquals("[13]", frame("chat_team_add", m -> room.equals(m.get("chattoken").getAsString())).get("chatmember").toString());
		waitUntil("the fourth member", () -> ChatSlave.teamchat_mapping.get(room).getChatMember().contains(13));

		chat.findViewById(R.id.edit_chat).performClick();
		forResult(chatCtl, ChatEditRoom.class, edit -> {
			edit.findViewById(R.id.leave_chatroom).performClick();
			((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		});
		// Leaving sends chat_team_remove with only the player's own team, 11.
		assertEquals("[11]", frame("chat_team_remove", m -> room.equals(m.get("chattoken").getAsString())).get("chatmember").toString());
		waitUntil("the room to be left", () -> page(pager, room) == -1 && ChatSlave.teamchat_mapping.isEmpty());

		// the server refuses a room that exists already: the app drops it
		JsonObject dup = new JsonObject();
		dup.addProperty("chatname", "Fox hunt");
		dup.addProperty("chattoken", "dup-room");
		dup.addProperty("chatonline", true);
		dup.add("chatmember", array(0, 11, 12));
		server.pushFrame(typed("chat_create", dup));
		// The pushed room is shown as page 0 first, before the error frame makes the app drop it.
		waitUntil("the duplicate room", () -> page(pager, "dup-room") == 0);
		JsonObject error = new JsonObject();
		error.addProperty("type", "error");
		error.addProperty("key", "chat_room_exists");
		JsonObject data = new JsonObject();
		data.addProperty("token", "dup-room");
		error.add("data", data);
		// The chat_room_exists error names the duplicate room by its token under data, and the app
		// removes that page.
		server.pushFrame(error);
		waitUntil("the duplicate room to be removed", () -> page(pager, "dup-room") == -1);
	}

	@Test
	public void operatorCallSentReceivedVerifiedAndMissedShownOnResume() throws Exception {
		goHome();
		// The operator token stays empty until the app has joined the operator room, so the test
		// waits for it.
		waitUntil("the operator room", () -> !SettingsPreference.getOperatorChatToken().isEmpty());
		String operatorRoom = SettingsPreference.getOperatorChatToken();

		// an operator call while the home screen is paused is shown on its return
		home.pause();
		server.operatorCall(11, "Meet at the fountain");
		waitUntil("the call to be stored", () -> SettingsPreference.getLastOpcallTime() > 0);
		home.resume();
		waitUntil("the operator dialog", () -> opcallDialog("Meet at the fountain") != null);
		opcallDialog("Meet at the fountain").findViewById(R.id.opcall_dialog_btn_ok).performClick();
		// The acknowledgement carries the call's checksum, the MD5 of its text written as 32 hex
		// digits.
		assertEquals(md5("Meet at the fountain"),
				frame("opcall_received", m -> true).get("checksum").getAsString());

		// a corrupted call is asked for again
		JsonObject call = new JsonObject();
		call.addProperty("text", "Broken");
		// The checksum 0000 does not match the text Broken, so the app asks again with opcall_all
		// and the call's time, 4242.
		call.addProperty("checksum", "0000");
		call.addProperty("time", 4242L);
		JsonArray calls = new JsonArray();
		calls.add(call);
		server.pushFrame(typed("opcall", calls));
		frame("opcall_all", m -> "4242".equals(m.get("time").getAsString()));

		home.get().findViewById(R.id.homeMenuOpcall).performClick();
		OperatorCall opcall = next(home.get(), OperatorCall.class);
		((EditText) opcall.findViewById(R.id.message_edt)).setText("We are lost");
		opcall.findViewById(R.id.opcall_send_btn).performClick();
		assertEquals(operatorRoom, frame("chat", m -> "We are lost".equals(m.get("text").getAsString())).get("chattoken").getAsString());
		ListView list = opcall.findViewById(R.id.opcall_messages_lv);
		// The operator room's list shows both the stored call and the sent message, which makes
		// two entries.
		waitUntil("the call and the message in the operator room", () -> list.getAdapter().getCount() == 2);
	}

	// ---------------------------------------------------------------- helpers

	/** From Splash through the event selection (main event) to the home screen, the websocket logged in. */
	private void goHome() throws Exception {
		storeLoggedInPlayer();
		splash = Robolectric.buildActivity(Splash.class).setup();
		// Robolectric does not start activities on its own, so each screen is built from the
		// intent that the previous screen started.
		ActivityController<Player> first = Robolectric.buildActivity(Player.class, EventJobsTest.startedIntent(splash.get(), Player.class)).setup();
		ActivityController<EasyEventSelection> selection = Robolectric.buildActivity(EasyEventSelection.class,
				EventJobsTest.startedIntent(first.get(), EasyEventSelection.class)).setup();
		// The first home screen is paused and stopped as Android would do once the event selection
		// covers it.
		first.pause().stop();
		selection.get().findViewById(R.id.easyEventMain).performClick();
		home = Robolectric.buildActivity(Player.class, EventJobsTest.startedIntent(selection.get(), Player.class)).setup();
		selection.pause().stop();
		// Returns only after the websocket has logged in and sent online true.
		frame("online", m -> m.get("online").getAsBoolean());
	}

	/** The connection drops once and comes back: the app then asks for its team and rooms. */
	private void reconnect() throws Exception {
		// The first connection's chat_create is awaited before the drop, so the login has finished
		// before the connection goes down.
		frame("chat_create", m -> true);
		server.stop();
		server = server.startAgain();
		// Three entries in the name map means the player's team and both other teams are known
		// again.
		waitUntil("my team", () -> WebSocketMaster.getInstance().getMyTeam().getId() == 11 && ChatSlave.teamname_mapping.size() == 3);
	}

	/** Waits for a websocket frame of the type whose message matches; answers the message. */
	private JsonObject frame(String type, Predicate<JsonObject> message) {
		// The one-element array lets the stream store the match; a lambda cannot assign a local
		// variable.
		JsonObject[] found = new JsonObject[1];
		// The search covers the whole frame history, so a frame that an earlier call already
		// waited for also satisfies a later call with the same filter.
		waitUntil("a " + type + " frame", () -> server.receivedFrames().stream()
				.filter(f -> is(f, type) && f.get("message").isJsonObject() && message.test(f.getAsJsonObject("message")))
				.peek(f -> {
					assertEquals(1, f.get("event").getAsInt());
					assertTrue(f.has("token"));
				})
				.map(f -> found[0] = f.getAsJsonObject("message")).findFirst().isPresent());
		return found[0];
	}

	private static boolean is(JsonObject frame, String type) {
		return type.equals(frame.get("type").getAsString());
	}

	private static JsonObject typed(String type, com.google.gson.JsonElement message) {
		// Builds a frame with a type and a message, the shape the app reads from pushed frames.
		JsonObject frame = new JsonObject();
		frame.addProperty("type", type);
		frame.add("message", message);
		return frame;
	}

	private static JsonArray array(int... values) {
		JsonArray array = new JsonArray();
		for (int v : values) array.add(v);
		return array;
	}

	/**
	 * The message token is made unique with nanoTime, and the single message is wrapped in an
	 * array as chat frames carry it.
	 */
	private static JsonObject chatFrame(String room, int from, String text) {
		JsonObject message = new JsonObject();
		message.addProperty("text", text);
		message.addProperty("chattoken", room);
		message.addProperty("messagetoken", "m" + System.nanoTime());
		message.addProperty("from", from);
		message.addProperty("time", System.currentTimeMillis());
		JsonArray array = new JsonArray();
		array.add(message);
		return typed("chat", array);
	}

	/** The room's page in the chat's pager, -1 if it has none (without rooms the pager shows one placeholder page). */
	private static int page(ViewPager pager, String room) {
		// Relies on the pager's adapter being a ChatPagerAdapter, which finds a page by room
		// token.
		return ((com.caltelin.tabgame.viewadapter.ChatPagerAdapter) pager.getAdapter()).getPositionByToken(room);
	}

	private static int messages(Chat chat) {
		ListView list = chat.findViewById(R.id.chat_list_view);
		// Returns -1 before the room's page is built, when the list or its adapter does not exist
		// yet.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/**
	 * Starts the activity that `from` started for a result, lets the user act on it and hands its result back as
	 * Android does: `from` comes back to the front (it is the current activity again) before it gets the result.
	 */
	private static <T extends Activity> void forResult(ActivityController<? extends Activity> from, Class<T> expected, Consumer<T> user) {
		// The array holds the intent found inside the lambda that polls for it.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitUntil(expected.getSimpleName() + " to be started", () -> (started[0] = shadowOf(from.get()).getNextStartedActivityForResult()) != null);
		assertEquals(expected.getName(), started[0].intent.getComponent().getClassName());
		// The parent is paused before the child starts and stopped after it, in the same order
		// Android uses.
		from.pause();
		ActivityController<T> child = Robolectric.buildActivity(expected, started[0].intent).setup();
		from.stop();
		user.accept(child.get());
		// The action passed in must end by finishing the child, or this wait does not end.
		waitUntil(expected.getSimpleName() + " to finish", child.get()::isFinishing);
		child.pause();
		// The parent gets the child's result code and intent only after it is the current activity
		// again.
		comeBack(from, started[0].intent, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
		child.stop().destroy();
	}

	/** Ticks the team of the given name in the screen's team list. */
	private static void check(Activity screen, String teamName) {
		ListView list = screen.findViewById(R.id.team_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The trailing comma after the name keeps a name from matching a longer name that
			// starts the same way, so Fox does not match Foxes.
			if (list.getAdapter().getItem(i).toString().contains("name: " + teamName + ",")) {
				// The row view comes from the adapter's getView because the list is not laid out,
				// so it may have no child views.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Fails the test when no team has that name and reports how many teams were listed.
		throw new AssertionError(teamName + " not in " + list.getAdapter().getCount() + " teams");
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static OpcallDialog opcallDialog(String text) {
		// Returns only an OpcallDialog that is showing and has exactly this text; null lets
		// waitUntil keep polling.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof OpcallDialog && d.isShowing()
					&& text.equals(((TextView) d.findViewById(R.id.opcall_dialog_txt_Message)).getText().toString())) {
				return (OpcallDialog) d;
			}
		}
		return null;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		// BigInteger with signum 1 reads the digest as a positive number, and %032x pads it back
		// to 32 digits, so a digest starting with byte 0x0a still begins with 0a.
		return String.format("%032x", new java.math.BigInteger(1, digest));
	}
}
