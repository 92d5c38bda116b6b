/*
 * Plain data holder for one chat: a name, a token, an online flag and a list of member ids, with
 * getters, setters and a debug string.
 */
package com.dorvario.websocket.model;

import java.util.ArrayList;

/**
 * Representation of a chat
 */
public class WebSocketChatroom
{
    private static final String LOG_TAG = WebSocketChatroom.class.getSimpleName();
    private String chatName = "";
    private String chatToken = "";
    private boolean chatOnline = true;
    /**
     * The only constructor overwrites all four fields, so these initial values never outlast
     * construction; passing null leaves the field null.
     */
    private ArrayList<Integer> chatMember = new ArrayList<Integer>();

    public WebSocketChatroom(String name, String token, boolean online, ArrayList<Integer> member)
    {
        this.chatName = name;
        this.chatToken = token;
        this.chatOnline = online;
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up here.
        this.chatMember = member;
    }

    /**
     * Returns the stored list, so callers can change the members in place.
     */
    public ArrayList<Integer> getChatMember() {
        return chatMember;
    }

    public void setChatMember(ArrayList<Integer> chatMember) {
        this.chatMember = chatMember;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatToken() {
        return chatToken;
    }

    public void setChatToken(String chatToken) {
        this.chatToken = chatToken;
    }

    public boolean isChatOnline() {
        return chatOnline;
    }

    public void setChatOnline(boolean chatOnline) {
        this.chatOnline = chatOnline;
    }

    @Override
    public String toString() {
        // Builds a bracketed dump of all four fields; the member list prints through
        // ArrayList.toString, e.g. [3, 5].
        return "ChatName{ " + chatName + " } "
                + "ChatToken{ " + chatToken + " } "
                + "ChatOnline{ " + chatOnline + " } "
                + "ChatMember{ " + chatMember + " }";
    }
}
