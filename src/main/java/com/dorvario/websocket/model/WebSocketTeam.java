/*
 * Holds one team's id, name, icon, visibility and online state, optionally with the JSON object it
 * was built from. Setters exist only for id, name and icon, and the icon getter turns null into an
 * empty string.
 */
package com.dorvario.websocket.model;

import org.json.JSONObject;

/**
 * Representation of a team
 */
public class WebSocketTeam
{
    private static final String LOG_TAG = WebSocketTeam.class.getSimpleName();
    private int id;
    private String name = "";
    private String icon = "";
    private boolean visible = true;
    private boolean online = false;
	/**
	 * Stays null when the five-argument constructor is used.
	 */
	private JSONObject jsonObject;

    public WebSocketTeam(int userId, String userName, String userIcon, boolean userVisible, boolean userOnline)
    {
        id = userId;
        name = userName;
        icon = userIcon;
        visible = userVisible;
        online = userOnline;
    }

    /**
     * Same as the other constructor, but also keeps a reference to the given JSON object.
     */
    public WebSocketTeam(int userId, String userName, String userIcon, boolean userVisible, boolean userOnline, JSONObject team)
    {
        id = userId;
        name = userName;
        icon = userIcon;
        visible = userVisible;
        online = userOnline;
        jsonObject = team;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        // Maps a null icon to the empty string, which lets toString call isEmpty without a null
        // check.
        return icon == null ? "" : icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean isOnline()
    {
        return online;
    }

    /**
     * Returns null for instances made with the five-argument constructor.
     */
    public JSONObject getJsonObject()
    {
        return jsonObject;
    }

    @Override
    public String toString() {
        // Reports only whether an icon is set, not its value; a null or empty icon gives
        // hasIcon{false}.
        return "id{" + id + "}, name{" + name + "}, visible{" + visible + "}, online{" + online + "}, hasIcon{" + !getIcon().isEmpty() + "}";
    }
}
