/*
 * Describes each server request the app can make as one enum constant, through UseCaseInterface.
 * Each constant carries its request name, endpoint URL, a loading-text resource and flags for
 * authentication, offline messaging and lazy sending. Every URL except GET_VIDEO_FILE's is built
 * by getRequestUrl from the server URL read from the application object plus a fixed game-type
 * suffix. The class's own properties are set up before any constant's overrides, so each url is
 * computed once, when the enum is first loaded, and stays fixed afterward. Constants that leave a
 * flag out take whatever UseCaseInterface supplies for it.
 */
package com.caltelin.tabgame.system

import com.dorvario.client.interfaces.UseCaseInterface
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TabtourApp

/**
 * In Kotlin a constant with a body is an anonymous subclass of UseCase, so the UseCase part,
 * including baseUrl and gameType, is initialized before that constant's overrides run their
 * getRequestUrl calls; that order is what lets the url initializers below read both properties.
 */
enum class UseCase : UseCaseInterface {

    /**
     * requestName repeats the constant's name here and in every other constant; with the server
     * URL written S and APP_GAMETYPE written G, url resolves to S + "appuser/login/gametype/" + G
     * + "/".
     */
    LOGIN {
        override val requestName: String = "LOGIN"
        override val url: String = getRequestUrl("appuser/login")
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_login
        override val showOfflineMessage: Boolean = true
    },
    /**
     * Has its own endpoint but shares LOGIN's loading-text resource and flag choices.
     */
    QR_LOGIN {
        override val requestName: String = "QR_LOGIN"
        override val url: String = getRequestUrl("appuser/qrlogin")
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_login
        override val showOfflineMessage: Boolean = true
    },
    REGISTER {
        override val requestName: String = "REGISTER"
        override val url: String = getRequestUrl("appuser/register")
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_register
        override val showOfflineMessage: Boolean = true
    },
    REQUESTPASSWORDRESET {
        override val requestName: String = "REQUESTPASSWORDRESET"
        override val url: String = getRequestUrl("appuser/requestpasswordreset")
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_requestpasswordreset
        override val showOfflineMessage: Boolean = true
    },
    /**
     * First constant that sets needsAuthentication to true; LOGIN through REQUESTPASSWORDRESET
     * above leave it to the interface's value.
     */
    GETUSER {
        override val requestName: String = "GETUSER"
        override val url: String = getRequestUrl("appuser/getplayer")
        override val needsAuthentication = true
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_getplayer
    },
    /**
     * STATISTICS_INFO further down reuses this loading-text resource with a different endpoint.
     */
    TEAM_INFO {
        override val requestName: String = "TEAM_INFO"
        override val url: String = getRequestUrl("appuser/getplayerinfo")
        override val needsAuthentication = true
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_getplayerinfo
    },
    UPDATEUSER {
        override val requestName: String = "UPDATEUSER"
        override val url: String = getRequestUrl("appuser/updateuser")
        override val needsAuthentication = true
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_updateuser
        override val showOfflineMessage: Boolean = true
    },
    UPDATE_PASSWORD {
        override val requestName: String = "UPDATE_PASSWORD"
        override val url: String = getRequestUrl("appuser/updatepw")
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_update_password
        override val needsAuthentication = true
        override val showOfflineMessage: Boolean = true
    },
    READ_NEW_EVENT {
        override val requestName: String = "READ_NEW_EVENT"
        override val url: String = getRequestUrl("appuser/readnewevent")
        override val needsAuthentication = true
        override val loadingMessage: Int = R.string.usecase_load_message_read_new_event
        override val showOfflineMessage = true
    },
    PLAYER_EVENTS {
        override val requestName: String = "PLAYER_EVENTS"
        override val url: String = getRequestUrl("appevent/getplayerevents")
        override val needsAuthentication: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_appevent_getplayerevents
        override val showOfflineMessage: Boolean = true
    },
    /**
     * GET_EVENT and UPDATE_EVENT resolve to the same URL and loading text; they differ only in
     * requestName and in UPDATE_EVENT setting lazySending, so the caller picks the sending
     * behavior by choosing the constant, not the endpoint.
     */
    GET_EVENT {
        override val requestName: String = "GET_EVENT"
        override val url: String = getRequestUrl("appevent/checkinevent")
        override val needsAuthentication: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_appevent_geteventfiles
    },
    UPDATE_EVENT {
        override val requestName: String = "UPDATE_EVENT"
        override val url: String = getRequestUrl("appevent/checkinevent")
        override val needsAuthentication: Boolean = true
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_appevent_geteventfiles
    },
    /**
     * GETOFFLINEFILES, GETBRANDINGFILES and GET_CUSTOM_COINS set no flags, so authentication,
     * offline messaging and lazy sending all follow the interface's values for them.
     */
    GETOFFLINEFILES {
        override val requestName: String = "GETOFFLINEFILES"
        override val url: String = getRequestUrl("appevent/getofflinedata")
        override val loadingMessage: Int = R.string.usecase_load_message_appevent_geteventoffline
    },
    GETBRANDINGFILES {
        override val requestName: String = "GETBRANDINGFILES"
        override val url: String = getRequestUrl("appevent/getbranding")
        override val loadingMessage: Int = R.string.usecase_load_message_appevent_geteventbranding
    },
    GET_CUSTOM_COINS {
        override val requestName: String = "GET_CUSTOM_COINS"
        override val url: String = getRequestUrl("appevent/getcustomspoticons")
        override val loadingMessage: Int = R.string.usecase_load_message_appevent_geteventcoins
    },
    GET_ALL_WP {
        override val requestName: String = "GET_ALL_WP"
        override val url: String = getRequestUrl("appwaypoint/getallwaypoints")
        override val needsAuthentication: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_appwaypoint_getallwaypoints
    },
    LOAD_HIGHSCORE {
        override val requestName: String = "LOAD_HIGHSCORE"
        override val url: String = getRequestUrl("apphighscore/getnewhighscore")
        override val loadingMessage: Int = R.string.usecase_load_message_pteamsht
        override val needsAuthentication: Boolean = true
        override val showOfflineMessage: Boolean = true
    },
    STATISTICS_INFO {
        override val requestName: String = "STATISTICS_INFO"
        override val url: String = getRequestUrl("appuser/getplayerstats")
        override val needsAuthentication = true
        override val loadingMessage: Int = R.string.usecase_load_message_appuser_getplayerinfo
    },

    /**
     * The three team setters go to separate endpoints but share the set_team_name loading-text
     * resource, and all three set both lazySending and needsAuthentication to true.
     */
    SET_TEAM_NAME {
        override val requestName: String = "SET_TEAM_NAME"
        override val url: String = getRequestUrl("appuser/setteamname")
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_set_team_name
        override val needsAuthentication = true
    },
    SET_TEAM_EMAIL {
        override val requestName: String = "SET_TEAM_EMAIL"
        override val url: String = getRequestUrl("appuser/setteammail")
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_set_team_name
        override val needsAuthentication = true
    },
    SET_TEAM_PARTICIPANT {
        override val requestName: String = "SET_TEAM_PARTICIPANT"
        override val url: String = getRequestUrl("appuser/createparticipants")
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_set_team_name
        override val needsAuthentication = true
    },

    /**
     * CHECKIN_WP and CHECKIN_WP_FORCE target the same checkin URL with opposite flag choices: this
     * one sets lazySending, the _FORCE one sets showOfflineMessage instead; both require
     * authentication.
     */
    CHECKIN_WP {
        override val requestName: String = "CHECKIN_WP"
        override val url: String = getRequestUrl("appwaypoint/checkin")
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_chkwp
        override val needsAuthentication = true
    },
    CHECKIN_WP_FORCE {
        override val requestName: String = "CHECKIN_WP_FORCE"
        override val url: String = getRequestUrl("appwaypoint/checkin")
        override val loadingMessage: Int = R.string.usecase_load_message_chkwp
        override val showOfflineMessage = true
        override val needsAuthentication = true
    },
    /**
     * SOLVE_WP and SOLVE_WP_FORCE repeat the same split as the checkin pair, on the solve URL.
     */
    SOLVE_WP {
        override val requestName: String = "SOLVE_WP"
        override val url: String = getRequestUrl("appwaypoint/solve")
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_lsg
        override val needsAuthentication = true
    },
    SOLVE_WP_FORCE {
        override val requestName: String = "SOLVE_WP_FORCE"
        override val url: String = getRequestUrl("appwaypoint/solve")
        override val loadingMessage: Int = R.string.usecase_load_message_lsg
        override val showOfflineMessage = true
        override val needsAuthentication = true
    },

    /**
     * Image and video uploads use different endpoints under appfileupload, each with lazySending
     * and needsAuthentication set to true.
     */
    UPLOAD_IMAGE {
        override val requestName: String = "UPLOAD_IMAGE"
        override val url: String = getRequestUrl("appfileupload/upload")
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_upload_image
        override val needsAuthentication = true
    },
    UPLOAD_VIDEO {
        override val requestName: String = "UPLOAD_VIDEO"
        override val url: String = getRequestUrl("appfileupload/uploadvideo")
        override val lazySending: Boolean = true
        override val loadingMessage: Int = R.string.usecase_load_message_upload_video
        override val needsAuthentication = true
    },
    /**
     * Does not call getRequestUrl, so its url carries neither the server base nor the game-type
     * suffix, and its loadingMessage is 0 rather than a string resource.
     */
    GET_VIDEO_FILE {
        override val requestName: String = "GET_VIDEO_FILE"
        override val url: String = ""
        override val loadingMessage: Int = 0
    },

    /**
     * From here to the end of the list, REGISTER_PUSH is the only constant that sets
     * needsAuthentication.
     */
    PHOTO_EVENTS_GET {
        override val requestName: String = "PHOTO_EVENTS_GET"
        override val url: String = getRequestUrl("appfotoevents/get")
        override val loadingMessage: Int = R.string.usecase_load_message_galleries_get
    },
    /**
     * Matches PHOTO_EVENTS_GET in url, loading text and flags as shown; requestName is the only
     * field that tells the two apart.
     */
    PHOTO_EVENTS_GET_LAZY {
        override val requestName: String = "PHOTO_EVENTS_GET_LAZY"
        override val url: String = getRequestUrl("appfotoevents/get")
        override val loadingMessage: Int = R.string.usecase_load_message_galleries_get
    },

    /**
     * PHOTO_EVENT_CHECK_IN and PHOTO_EVENT_CI_LAZY share one URL; the first sets
     * showOfflineMessage, the second lazySending, the same split as the CHECKIN_WP pair.
     */
    PHOTO_EVENT_CHECK_IN {
        override val requestName: String = "PHOTO_EVENT_CHECK_IN"
        override val url: String = getRequestUrl("appfotoevents/checkin")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_get
        override val showOfflineMessage = true
    },
    PHOTO_EVENT_CI_LAZY {
        override val requestName: String = "PHOTO_EVENT_CI_LAZY"
        override val url: String = getRequestUrl("appfotoevents/checkin")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_get
        override val lazySending: Boolean = true
    },
    PHOTO_EVENTS_GET_STAT {
        override val requestName: String = "PHOTO_EVENTS_GET_STAT"
        override val url: String = getRequestUrl("appfotoevents/getstatistic")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_get_stats
    },
    PHOTO_EVENT_CREATE {
        override val requestName: String = "PHOTO_EVENT_CREATE"
        override val url: String = getRequestUrl("appfotoevents/create")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_create
        override val showOfflineMessage = true
    },
    /**
     * Uses the same image-upload loading-text resource as PHOTO_EVENT_UPLOAD below, though the
     * endpoints differ.
     */
    PHOTO_EVENT_UPDATE {
        override val requestName: String = "PHOTO_EVENT_UPDATE"
        override val url: String = getRequestUrl("appfotoevents/update")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_image_upload
    },
    PHOTO_EVENT_UPLOAD {
        override val requestName: String = "PHOTO_EVENT_UPLOAD"
        override val url: String = getRequestUrl("appfotoevents/titleimage")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_image_upload
    },
    PHOTO_EVENT_LOGO {
        override val requestName: String = "PHOTO_EVENT_LOGO"
        override val url: String = getRequestUrl("appfotoevents/logoimage")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_logo_upload
    },
    PHOTO_EVENT_LEAVE {
        override val requestName: String = "PHOTO_EVENT_LEAVE"
        override val url: String = getRequestUrl("appfotoevents/leave")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_leave
    },

    PHOTOS_GET {
        override val requestName: String = "PHOTOS_GET"
        override val url: String = getRequestUrl("appfotos/get")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_get
        override val showOfflineMessage = true
    },
    PHOTO_UPLOAD {
        override val requestName: String = "PHOTO_UPLOAD"
        override val url: String = getRequestUrl("appfoto/upload")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_upload
        override val showOfflineMessage = true
    },
    /**
     * PHOTO_GET and PHOTO_GET_LAZY share the appfoto/get URL and loading text; the first sets
     * showOfflineMessage and the second lazySending.
     */
    PHOTO_GET {
        override val requestName: String = "PHOTO_GET"
        override val url: String = getRequestUrl("appfoto/get")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_image_get
        override val showOfflineMessage = true
    },
    PHOTO_GET_LAZY {
        override val requestName: String = "PHOTO_GET_LAZY"
        override val url: String = getRequestUrl("appfoto/get")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_image_get
        override val lazySending: Boolean = true
    },
    /**
     * Like and unlike both set lazySending and leave showOfflineMessage to the interface's value.
     */
    PHOTO_LIKE {
        override val requestName: String = "PHOTO_LIKE"
        override val url: String = getRequestUrl("appfoto/like")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_image_like
        override val lazySending: Boolean = true
    },
    PHOTO_UNLIKE {
        override val requestName: String = "PHOTO_UNLIKE"
        override val url: String = getRequestUrl("appfoto/unlike")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_image_unlike
        override val lazySending: Boolean = true
    },
    /**
     * The four report and unreport constants set no flags; each singular and plural pair differs
     * only in the appfoto versus appfotos path prefix and requestName, sharing one loading-text
     * resource per action.
     */
    PHOTO_REPORT {
        override val requestName: String = "PHOTO_REPORT"
        override val url: String = getRequestUrl("appfoto/report")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_report
    },
    PHOTOS_REPORT {
        override val requestName: String = "PHOTOS_REPORT"
        override val url: String = getRequestUrl("appfotos/report")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_report
    },
    PHOTO_UNREPORT {
        override val requestName: String = "PHOTO_UNREPORT"
        override val url: String = getRequestUrl("appfoto/unreport")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_unreport
    },
    PHOTOS_UNREPORT {
        override val requestName: String = "PHOTOS_UNREPORT"
        override val url: String = getRequestUrl("appfotos/unreport")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_unreport
    },
    /**
     * Both delete constants set showOfflineMessage and share one loading-text resource.
     */
    PHOTO_DELETE {
        override val requestName: String = "PHOTO_DELETE"
        override val url: String = getRequestUrl("appfoto/delete")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_delete
        override val showOfflineMessage = true
    },
    PHOTOS_DELETE {
        override val requestName: String = "PHOTOS_DELETE"
        override val url: String = getRequestUrl("appfotos/delete")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_images_delete
        override val showOfflineMessage = true
    },

    /**
     * COMMENTS_GET, COMMENT_WRITE and USERS_GET all set showOfflineMessage, and none of them sets
     * lazySending.
     */
    COMMENTS_GET {
        override val requestName: String = "COMMENTS_GET"
        override val url: String = getRequestUrl("appfotocomments/get")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_comments_get
        override val showOfflineMessage = true
    },
    COMMENT_WRITE {
        override val requestName: String = "COMMENT_WRITE"
        override val url: String = getRequestUrl("appfotocomments/create")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_comment_write
        override val showOfflineMessage = true
    },
    USERS_GET {
        override val requestName: String = "USERS_GET"
        override val url: String = getRequestUrl("appusers/get")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_users_get
        override val showOfflineMessage = true
    },

    /**
     * Requires authentication, while UNREGISTER_PUSH below leaves needsAuthentication to the
     * interface's value.
     */
    REGISTER_PUSH {
        override val requestName: String = "REGISTER_PUSH"
        override val url: String = getRequestUrl("apppush/register")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_push_register
        override val needsAuthentication = true
    },
    /**
     * The semicolon after this constant's body ends the constant list, which Kotlin requires
     * before the enum's own members can follow.
     */
    UNREGISTER_PUSH {
        override val requestName: String = "UNREGISTER_PUSH"
        override val url: String = getRequestUrl("apppush/unregister")
        override val loadingMessage: Int = R.string.usecase_load_message_gallery_push_unregister
    };

    /**
     * Evaluated once per constant as it is created, so every constant reads the server URL at enum
     * load; the cast throws if getAppContext returns anything other than a TabtourApp, so the enum
     * must not be first touched before the application object is available.
     */
    private var baseUrl: String = (TabtourApp.getAppContext() as TabtourApp).getServerUrl()
    /**
     * With APP_GAMETYPE written G this is "/gametype/G/"; because it starts with a slash and is
     * appended right after each path, the paths above carry no trailing slash of their own, which
     * would otherwise double it.
     */
    private val gameType: String = "/gametype/" + TabtourApp.APP_GAMETYPE + "/"

    /**
     * Joins the three parts with no separator between baseUrl and path, so the server URL must end
     * in "/" for the path to form its own segment; for example a base "S/" and path
     * "appwaypoint/solve" give "S/appwaypoint/solve/gametype/G/". Being public, it lets code
     * outside the enum build URLs the same way.
     */
    fun getRequestUrl(path: String): String {
        return baseUrl + path + gameType
    }
}
