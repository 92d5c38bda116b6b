/*
 * Each test works against a StandInServer started fresh in login and stopped in stopServer. Before
 * every test, login posts the player's credentials and keeps the returned token, which the HTTP
 * tests append to their request bodies. Tests that talk to the server send form bodies through
 * post and wrap the parsed JSON object in a response class. The remaining tests feed hand-written
 * JSON to response constructors, pass a WebSocket frame directly to ChatSlave, or clear the stored
 * preferences, then check the values read back.
 */
package com.caltelin.tabgame.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caltelin.tabgame.model.IndoorFloor;
import com.caltelin.tabgame.model.IndoorMap;
import com.caltelin.tabgame.model.StatisticsTeam;
import com.caltelin.tabgame.model.TeamPosition;
import com.caltelin.tabgame.preferences.EventListPreference;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.PersonSettingsPreference;
import com.caltelin.tabgame.response.gallery.GalleryPhotosResponse;
import com.caltelin.tabgame.stubserver.StandInServer;
import com.caltelin.tabgame.system.Security;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.DorvarioCoreApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What the app reads from the server's answers and frames. The core application (not TabtourApp, whose
 * database does not open everywhere) gives the preferences that the statistics read through WebSocketMaster.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioCoreApplication.class)
public class ResponseRulesTest {

	/**
	 * Replaced in every login and stopped in stopServer, so no test sees a server left over from
	 * another.
	 */
	private StandInServer server;
	/**
	 * Session token from the login answer, sent as token= in each later post body.
	 */
	private String token;

	@Before
	public void login() throws Exception {
		// own ports: the app tests of other classes may hold the app's 18080/18081 meanwhile
		server = StandInServer.start(18180, 18181);
		// The password parameter is the SHA-1 of the password text directly followed by the e-mail
		// address, the same concatenation SystemRulesTest checks.
		JsonObject data = post("appuser/login", "email=player@example.com&password=" + Security.hash("secretplayer@example.com", "SHA-1"));
		// The token sits at data.token; if it were missing, get would return null and getAsString
		// would throw, so the test fails during setup.
		token = data.getAsJsonObject("data").get("token").getAsString();
	}

	@After
	public void stopServer() throws Exception {
		// @After also runs after a failed test, so both ports are released before the next test
		// starts its own server.
		server.stop();
	}

	@Test
	public void eventListHoldsThePlayersEvents() throws Exception {
		// The whole parsed answer goes to EventListResponse, and the events are expected in the
		// order the server lists them.
		List<EventResponse> events = new EventListResponse(post("appevent/getplayerevents", "token=" + token)).getEvents();
		assertEquals(2, events.size());
		assertEquals("1", events.get(0).getEventId());
		assertEquals("Stand-in City Tour", events.get(0).getName());
		assertEquals("Stand-in Park Walk", events.get(1).getName());
	}

	@Test
	public void statisticsHoldEveryListedTeamByItsId() throws Exception {
		// The request lists only team 12, yet the map is expected to hold team 11 as well, keyed
		// by the id as a string.
		Map<String, StatisticsTeam> teams = new StatisticsResponse(
				post("appuser/getplayerstats", "token=" + token + "&eventId=1&team_ids=12")).getTeamStats();
		assertEquals(new HashSet<>(Arrays.asList("11", "12")), teams.keySet());
		StatisticsTeam other = teams.get("12");
		assertEquals("Stadtfuechse", other.getName());
		assertEquals(35, other.getPoints());
		assertEquals("Die Entdecker", teams.get("11").getName());
	}

	@Test
	public void positionFrameStoresEachTeamsPosition() throws Exception {
		// onTextMessage is called directly, without opening a connection, and the frame's type
		// position selects how its message array is read.
		new ChatSlave("ws://localhost:18181").onTextMessage(new JSONObject("{\"type\":\"position\",\"message\":["
				+ "{\"teamid\":12,\"lat\":48.137,\"lng\":11.575,\"alt\":520,\"visible\":true},"
				+ "{\"teamid\":13,\"lat\":48.139,\"lng\":11.58,\"alt\":0,\"visible\":false}]}"));
		// teamposition_mapping is reached through the class, so positions stored by this instance
		// stay visible to later code in the same run; it is looked up with the int team id.
		TeamPosition position = ChatSlave.teamposition_mapping.get(12);
		// A delta of 0 demands exact double equality, which holds because the frame text and the
		// literal are the same decimal.
		assertEquals(48.137, position.getLat(), 0);
		assertEquals(11.575, position.getLng(), 0);
		// Team 13 is stored even though its entry says visible false.
		assertEquals(48.139, ChatSlave.teamposition_mapping.get(13).getLat(), 0);
	}

	@Test
	public void indoorFloorsAreOrderedAndMapsWithoutFloorsLeftOut() {
		// Floors are given out of order (2, -1, 0), and the second map has an empty floor list.
		JsonObject event = JsonParser.parseString("{\"data\":{\"id_event\":\"1\",\"indoormaps\":["
				+ "{\"indoorMap\":{\"name\":\"Hall\"},\"indoorFloors\":[{\"floor_id\":3,\"floor\":2},{\"floor_id\":1,\"floor\":-1},{\"floor_id\":2,\"floor\":0}]},"
				+ "{\"indoorMap\":{\"name\":\"Empty\"},\"indoorFloors\":[]}]}}").getAsJsonObject();
		List<IndoorMap> maps = new EventResponse(event).getIndoormaps();
		// The map with no floors is dropped, leaving only Hall.
		assertEquals(1, maps.size());
		List<Integer> floors = new ArrayList<>();
		for (IndoorFloor floor : maps.get(0).getIndoorFloors()) {
			floors.add(floor.getFloor());
		}
		// The floors come back in ascending floor order: 2, -1, 0 becomes -1, 0, 2.
		assertEquals(Arrays.asList(-1, 0, 2), floors);
	}

	@Test
	public void clearedPlayerDataReadsAsNone() {
		// as logging out (SettingsPreference.clearUserBasedData) leaves them
		Context context = RuntimeEnvironment.getApplication();
		// Each preference is a singleton from getInstance and is handed the context on every call;
		// all three are cleared before any is read.
		PersonPreference.getInstance().clear(context);
		PersonSettingsPreference.getInstance().clear(context);
		EventListPreference.getInstance().clear(context);
		assertNull(PersonPreference.getInstance().getPersonResponse(context));
		assertFalse(PersonPreference.getInstance().isGoogleTestAccount(context));
		// A cleared main event id reads as 0 rather than failing.
		assertEquals(0, PersonSettingsPreference.getInstance().getMainEventId(context));
		assertNull(EventListPreference.getInstance().getEventListResponse(context));
	}

	@Test
	public void answersWithoutAListAreRead() {
		// a gallery update in which nothing was deleted
		GalleryPhotosResponse update = new GalleryPhotosResponse(JsonParser.parseString("{\"data\":{\"new\":[]}}").getAsJsonObject());
		// The data object has only new and no deleted key, yet the list is expected empty and not
		// null.
		assertTrue(update.getDeletedImagesList().isEmpty());
		// an error that names no list of codes
		assertTrue(new ErrorResponse(JsonParser.parseString("{\"errors\":\"no_event_found\"}").getAsJsonObject()).getErrors().isEmpty());
	}

	/**
	 * Requests go to the HTTP port under the given path with a fixed gametype suffix. setDoOutput
	 * turns the request into a POST, and the body is written raw as UTF-8. getInputStream throws
	 * on an HTTP error status, so a rejected request fails the test; the reply must be a JSON
	 * object.
	 */
	private static JsonObject post(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:18180/" + path + "/gametype/1/").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
