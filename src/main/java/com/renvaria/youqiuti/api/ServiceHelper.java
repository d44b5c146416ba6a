/*
 * Central table of server status codes and endpoint URLs for the HTTP API. Every endpoint is built
 * by appending a relative path to ServerBase. Each one is a static field, so the full URLs are
 * fixed once, when the class initializes.
 */
package com.renvaria.youqiuti.api;

public class ServiceHelper {
    /**
     * Status code strings a response's code field is compared against: "1" success, "0" failure,
     * "6" a separate no-user case; these match the defaults in ResultInfo.
     */
    public static String code_sucess = "1";
    public static String code_fail = "0";
    public static String code_nouser = "6";
    /**
     * Root of every URL below; the fields are not final, but the concatenations run once at class
     * load, so reassigning ServerBase later leaves the already built URLs pointing at the old
     * root.
     */
    public static String ServerBase = "http://server.example:8080/football/";
    /**
     * User account endpoints: registration, verification code, login and profile update.
     */
    public static String Register = ServerBase + "api/user/registerbyphone";
    public static String RegisterCode = ServerBase + "api/user/getverifycode";
    public static String Login = ServerBase + "api/user/loginbyphone";
    public static String ModifierUser = ServerBase + "api/user/update";
    public static String Suggestion = ServerBase + "api/other/suggestion";
    public static String NewVersion = ServerBase + "version/update";
    public static String GuidePage = ServerBase + "attachs/list";
    public static String ModifierPass = ServerBase + "api/user/modifypassword";
    /**
     * Team endpoints: listing, invite codes, joining, details, avatars, editing,
     * second-in-command, creation and dissolving.
     */
    public static String GetMyTeam = ServerBase + "api/team/myteams";
    public static String GetInviteCode = ServerBase + "api/team/generatejoincode";
    public static String JoinTeam = ServerBase + "api/team/join";
    public static String GetTeamDetail = ServerBase + "api/team/detail";
    public static String ModifierTeamAvator = ServerBase + "api/team/addcustomavatar";
    public static String ModifierPersonAvator = ServerBase + "api/user/addcustomavatar";
    public static String ModifierTeam = ServerBase + "api/team/update";
    public static String SetTeamSecond = ServerBase + "api/team/setsecond";
    public static String CreateTeam = ServerBase + "api/team/add";
    public static String RelaxTeam = ServerBase + "api/team/dissolve";
    /**
     * Game endpoints: config info, creating, listing, joining, cancelling and member lists, plus
     * the stored-address lookup.
     */
    public static String GetConfig = ServerBase + "api/game/configinfo";
    public static String BeginMatch = ServerBase + "api/game/add";
    public static String MatchList = ServerBase + "api/game/list";
    public static String JoinMatch = ServerBase + "api/game/join";
    public static String CacelMatch = ServerBase + "api/game/cancel";
    public static String MatchMembers = ServerBase + "api/game/userlist";
    public static String GoAppStore = ServerBase + "other/appdownload";
    public static String GetHisAddress = ServerBase + "api/game/getaddress";
    /**
     * Static resource path rather than an api call, used as the app icon URL.
     */
    public static String AppIcon = ServerBase + "img/icon.png";
    public static String ImportContact = ServerBase + "api/user/importusers";
    public static String SetGameSharePri = ServerBase + "api/game/setgameprivilege";
    /**
     * Bulk member removal; RemoveTeamMemberBean carries matching importUserId and userId fields.
     */
    public static String RemoveTeamMember= ServerBase + "api/team/batchdeletemembers";
}
