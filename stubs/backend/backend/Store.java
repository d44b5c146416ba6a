// Stands in for the app's backend (the real server at server.example:8080 is not available here).
// This file holds the state (in memory) and the rules of every endpoint the app calls. Replies
// have the {code, message, data} shape of bean.ResultInfo: code "1" success, "0" refused with a
// Chinese message, "6" unknown user. The SMS gateway is replaced by an outbox file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

class Store {
    /** A refused call: code "0" (with a readable message) or "6" (unknown user). */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        int id;
        String phone, password, nickName, avatar, version, createDate;
    }

    /** A team member: a registered user (userId > 0) or an imported contact without the app (importUserId > 0). */
    static class Member {
        int id, userId, importUserId;
        String name, phone, createDate;
    }

    static class Team {
        int id, creatorId;
        Integer secondId;
        String name, avatar, address, setDate, introduce, nickName, createDate, joinCode;
        final List<Member> members = new ArrayList<>();
    }

    static class Game {
        int id, teamId, organiserId, type, coat, fee, joinCount, isShare, isTeamMemberJoin = 1;
        boolean cancelled;
        String address, rule, startTime, deadTime, parter, createDate;
        /** userId -> 1 coming, 2 not coming */
        final Map<Integer, Integer> answers = new LinkedHashMap<>();
    }

    static final String[] TYPE_NAMES = {"训练赛", "对抗赛"};
    static final String[] ROLE_NAMES = {"", "队长", "队务", "队员"};
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    final String base;
    /** Everything served as a file, by path under /football/: placeholder pictures, uploads, the apk. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Team> teams = new LinkedHashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    /** tel + "/" + type -> the code last sent */
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, Object>> suggestions = new ArrayList<>();
    private final List<Map<String, Object>> config = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    Store(String base) {
        this.base = base;
        System.setProperty("java.awt.headless", "true");
        files.put("img/icon.png", png(new Color(0x2E7D32)));
        files.put("img/avatar.png", png(new Color(0x9E9E9E)));
        files.put("download/youqiuti.apk", "stand-in apk of the backend replacement\n".getBytes(StandardCharsets.UTF_8));
        Color[] badges = {new Color(0xC62828), new Color(0x1565C0), new Color(0xF9A825), new Color(0x6A1B9A),
                new Color(0x00838F), new Color(0xEF6C00), new Color(0x4E342E), new Color(0x37474F)};
        for (int i = 0; i < badges.length; i++) addConfig(1, "队徽" + (i + 1), "badge" + (i + 1), badges[i]);
        String[] shirts = {"红色", "蓝色", "白色", "黑色", "黄色", "绿色"};
        Color[] shirtColours = {Color.RED, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW, Color.GREEN};
        for (int i = 0; i < shirts.length; i++) addConfig(2, shirts[i], "shirt" + (i + 1), shirtColours[i]);
        for (String fee : new String[]{"AA制", "主队请客", "输方买单"}) addConfig(3, fee, null, null);
    }

    private void addConfig(int type, String name, String picture, Color colour) {
        String path = null;
        if (picture != null) {
            files.put("img/" + picture + ".png", png(colour));
            path = base + "img/" + picture + ".png";
        }
        config.add(map("id", config.size() + 1, "name", name, "createDate", now(), "type", type,
                "value", name, "path", path));
    }

    private static byte[] png(Color colour) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ dispatch

    synchronized Object call(String path, Map<String, String> p, Map<String, byte[]> uploads) {
        switch (path) {
            case "api/user/getverifycode": return verifyCode(p);
            case "api/user/registerbyphone": return register(p);
            case "api/user/loginbyphone": return login(p);
            case "api/user/modifypassword": return modifyPassword(p);
            case "api/user/update": return updateUser(p);
            case "api/other/suggestion": return suggestion(p);
            case "api/user/addcustomavatar": return userAvatar(p, uploads);
            case "api/user/importusers": return importUsers(p);
            case "api/team/add": return addTeam(p);
            case "api/team/myteams": return myTeams(p);
            case "api/team/detail": return teamDetail(p);
            case "api/team/update": return updateTeam(p);
            case "api/team/generatejoincode": return joinCode(p);
            case "api/team/join": return joinTeam(p);
            case "api/team/setsecond": return setSecond(p);
            case "api/team/dissolve": return dissolve(p);
            case "api/team/batchdeletemembers": return removeMembers(p);
            case "api/team/addcustomavatar": return teamAvatar(p, uploads);
            case "api/game/configinfo": return configInfo(p);
            case "api/game/add": return addGame(p);
            case "api/game/list": return listGames(p);
            case "api/game/join": return joinGame(p);
            case "api/game/cancel": return cancelGame(p);
            case "api/game/userlist": return gameMembers(p);
            case "api/game/getaddress": return addresses(p);
            case "api/game/setgameprivilege": return gamePrivilege(p);
            case "version/update": return version(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ users

    private Object verifyCode(Map<String, String> p) {
        String tel = required(p, "tel", "请输入手机号");
        String type = p.getOrDefault("type", "1");
        boolean taken = userByPhone(tel) != null;
        if (type.equals("1") && taken) throw refuse("该手机号已注册");
        if (type.equals("2") && !taken) throw refuse("该手机号未注册");
        if (!type.equals("1") && !type.equals("2")) throw refuse("验证码类型错误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel + "/" + type, code);
        outbox(tel + " " + type + " " + code);
        return result("1", "验证码已发送", null);
    }

    /** The SMS gateway's stand-in: one line "<tel> <type> <code>" per message. */
    private static void outbox(String line) {
        Path file = Paths.get(System.getProperty("backend.outbox", "target/sms-outbox.txt"));
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Checks the code last sent to tel for this purpose and uses it up. */
    private void useCode(String tel, String type, String given) {
        String code = codes.get(tel + "/" + type);
        if (code == null || given == null || !code.equals(given.trim())) throw refuse("验证码错误");
        codes.remove(tel + "/" + type);
    }

    private Object register(Map<String, String> p) {
        // FragmentRegisterS2's legacy names are accepted, but a type 1 code is still needed.
        String tel = either(p, "tel", "phone"), password = either(p, "password", "passwd");
        String nick = either(p, "nickname", "name");
        if (blank(tel) || blank(password)) throw refuse("手机号和密码不能为空");
        if (userByPhone(tel) != null) throw refuse("该手机号已注册");
        useCode(tel, "1", p.get("verifycode"));
        User u = new User();
        u.id = ++seq;
        u.phone = tel;
        u.password = password;
        u.nickName = blank(nick) ? tel : nick;
        u.avatar = base + "img/avatar.png";
        u.createDate = now();
        users.put(u.id, u);
        for (Team t : teams.values()) claimContact(t, u);
        return result("1", "注册成功", loginInfo(u));
    }

    private Object login(Map<String, String> p) {
        User u = userByPhone(p.get("tel"));
        String password = p.get("password");
        if (u == null || password == null || !u.password.equalsIgnoreCase(password)) throw refuse("手机号或密码错误");
        return result("1", "登录成功", loginInfo(u));
    }

    private Object modifyPassword(Map<String, String> p) {
        String tel = required(p, "tel", "请输入手机号");
        User u = userByPhone(tel);
        if (u == null) throw refuse("该手机号未注册");
        String password = required(p, "password", "请输入新密码");
        useCode(tel, "2", p.get("verifycode"));
        u.password = password;
        return result("1", "密码修改成功", null);
    }

    private Object updateUser(Map<String, String> p) {
        User u = user(p, "userId");
        String type = p.getOrDefault("type", "");
        if (type.equals("3")) {
            u.nickName = required(p, "nickName", "昵称不能为空");
        } else if (type.equals("1")) {
            String tel = required(p, "tel", "请输入手机号");
            if (userByPhone(tel) != null) throw refuse("该手机号已被使用");
            useCode(tel, "1", p.get("verifyCode"));
            u.phone = tel;
        } else {
            throw refuse("不支持的修改类型");
        }
        return result("1", "修改成功", loginInfo(u));
    }

    private Object suggestion(Map<String, String> p) {
        User u = user(p, "userId");
        String content = required(p, "content", "请填写意见内容");
        suggestions.add(map("userId", u.id, "phone", p.get("phone"), "content", content, "createDate", now()));
        return result("1", "感谢您的反馈", null);
    }

    private Object userAvatar(Map<String, String> p, Map<String, byte[]> uploads) {
        User u = user(p, "userId");
        u.avatar = storePicture("u" + u.id, uploads);
        return result("1", "头像修改成功", loginInfo(u));
    }

    private String storePicture(String prefix, Map<String, byte[]> uploads) {
        byte[] img = uploads.get("img");
        if (img == null || img.length == 0) throw refuse("没有收到图片");
        String name = "upload/" + prefix + "_" + (++seq) + ".jpg";
        files.put(name, img);
        return base + name;
    }

    private Map<String, Object> loginInfo(User u) {
        return map("id", u.id, "phone", u.phone, "name", u.nickName, "state", 0, "createDate", u.createDate,
                "avatar", u.avatar, "nickName", u.nickName);
    }

    // ------------------------------------------------------------------ teams

    private Object addTeam(Map<String, String> p) {
        User u = user(p, "createUserId");
        Team t = new Team();
        t.id = ++seq;
        t.creatorId = u.id;
        t.avatar = base + "img/badge1.png";
        t.createDate = now();
        teamFields(t, p);
        teams.put(t.id, t);
        addMember(t, u.id, 0, null, null);
        return result("1", "创建成功", teamBean(t));
    }

    private Object myTeams(Map<String, String> p) {
        if (blank(p.get("userId"))) return result("1", "未登录", new ArrayList<>());
        User u = user(p, "userId");
        noteVersion(u, p);
        List<Object> list = new ArrayList<>();
        for (Team t : teams.values()) {
            if (role(t, u.id) > 0) list.add(map("flag", t.creatorId == u.id ? 1 : 2, "team", teamBean(t)));
        }
        return result("1", "成功", list);
    }

    private Object teamDetail(Map<String, String> p) {
        User u = user(p, "userId");
        Team t = team(p, "teamId");
        int role = role(t, u.id);
        if (role == 0) throw refuse("你不是该球队成员");
        List<Object> members = new ArrayList<>();
        for (Member m : t.members) members.add(memberBean(t, m));
        return result("1", "成功", map("role", role, "team", teamBean(t), "members", members));
    }

    private Object updateTeam(Map<String, String> p) {
        Team t = team(p, "id");
        // The edit screens send no acting user, only the team's createUserId back.
        User u = user(p, blank(p.get("userId")) ? "createUserId" : "userId");
        manager(t, u, "只有队长或队务可以修改球队信息");
        teamFields(t, p);
        return result("1", "修改成功", teamBean(t));
    }

    /** The fields sent; createUser and createUserId are not taken (the creator does not change). */
    private void teamFields(Team t, Map<String, String> p) {
        t.name = p.containsKey("name") || t.name == null ? required(p, "name", "请填写球队名称") : t.name;
        if (!blank(p.get("avatar"))) t.avatar = p.get("avatar");
        t.address = p.getOrDefault("address", t.address);
        t.setDate = p.getOrDefault("setDate", t.setDate);
        t.introduce = p.getOrDefault("introduce", t.introduce);
        t.nickName = p.getOrDefault("nickName", t.nickName);
    }

    private Object joinCode(Map<String, String> p) {
        User u = user(p, "userId");
        Team t = team(p, "teamId");
        manager(t, u, "只有队长或队务可以邀请队员");
        while (t.joinCode == null) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            if (teamByCode(code.toString()) == null) t.joinCode = code.toString();
        }
        return result("1", "成功", map("joinCode", t.joinCode, "url", base + "join?code=" + t.joinCode));
    }

    private Object joinTeam(Map<String, String> p) {
        User u = user(p, "userId");
        Team t = teamByCode(p.get("joinCode"));
        if (t == null) throw refuse("邀请码无效");
        if (role(t, u.id) > 0) throw refuse("你已经是该球队成员");
        if (!claimContact(t, u)) addMember(t, u.id, 0, null, null);
        return result("1", "加入成功", teamBean(t));
    }

    /** userId and importUserId name the member to become deputy (ActivityTeamSecond sends the member's ids). */
    private Object setSecond(Map<String, String> p) {
        Team t = team(p, "teamId");
        Member m = member(t, toInt(p.get("userId")), toInt(p.get("importUserId")));
        if (m == null) throw refuse("该队员不在球队中");
        if (m.userId == 0) throw refuse("该队员还没有使用应用，不能指定为队务");
        if (m.userId == t.creatorId) throw refuse("队长不能被指定为队务");
        t.secondId = m.userId;
        return result("1", "指定成功", teamBean(t));
    }

    private Object dissolve(Map<String, String> p) {
        User u = user(p, "userId");
        Team t = team(p, "teamId");
        if (t.creatorId != u.id) throw refuse("只有队长可以解散球队");
        teams.remove(t.id);
        games.values().removeIf(g -> g.teamId == t.id);
        return result("1", "球队已解散", null);
    }

    private Object removeMembers(Map<String, String> p) {
        User u = user(p, "userId");
        Team t = team(p, "teamId");
        manager(t, u, "只有队长或队务可以移除队员");
        List<Member> gone = new ArrayList<>();
        for (JsonElement e : jsonArray(p.get("users"))) {
            JsonObject o = e.getAsJsonObject();
            Member m = member(t, toInt(str(o, "userId")), toInt(str(o, "importUserId")));
            if (m == null) continue;
            if (m.userId == t.creatorId) throw refuse("不能移除队长");
            gone.add(m);
        }
        if (gone.isEmpty()) throw refuse("没有找到要移除的队员");
        for (Member m : gone) {
            if (t.secondId != null && m.userId == t.secondId) t.secondId = null;
            t.members.remove(m);
        }
        return result("1", "移除成功", gone.size());
    }

    /** users: JSON array of bean.SimpleContact {nickName, phone}. */
    private Object importUsers(Map<String, String> p) {
        User u = user(p, "userId");
        Team t = team(p, "teamId");
        manager(t, u, "只有队长或队务可以导入队员");
        int added = 0;
        for (JsonElement e : jsonArray(p.get("users"))) {
            JsonObject o = e.getAsJsonObject();
            String phone = str(o, "phone") == null ? "" : str(o, "phone").replaceAll("[\\s-]", "");
            if (phone.isEmpty() || hasPhone(t, phone)) continue;
            User known = userByPhone(phone);
            if (known != null) {
                addMember(t, known.id, 0, null, null);
            } else {
                String name = str(o, "nickName");
                addMember(t, 0, ++seq, blank(name) ? phone : name, phone);
            }
            added++;
        }
        return result("1", "成功导入" + added + "人", added);
    }

    private Object teamAvatar(Map<String, String> p, Map<String, byte[]> uploads) {
        User u = user(p, "userId");
        Team t = team(p, "teamId");
        manager(t, u, "只有队长或队务可以修改队徽");
        t.avatar = storePicture("t" + t.id, uploads);
        return result("1", "队徽修改成功", teamBean(t));
    }

    /** A contact imported earlier with u's phone becomes u. */
    private boolean claimContact(Team t, User u) {
        for (Member m : t.members) {
            if (m.userId == 0 && u.phone.equals(m.phone)) {
                m.userId = u.id;
                m.importUserId = 0;
                return true;
            }
        }
        return false;
    }

    private void addMember(Team t, int userId, int importUserId, String name, String phone) {
        Member m = new Member();
        m.id = ++seq;
        m.userId = userId;
        m.importUserId = importUserId;
        m.name = name;
        m.phone = phone;
        m.createDate = now();
        t.members.add(m);
    }

    private void manager(Team t, User u, String refusal) {
        if (role(t, u.id) != 1 && role(t, u.id) != 2) throw refuse(refusal);
    }

    /** 1 creator, 2 deputy, 3 member, 0 none. */
    private int role(Team t, int userId) {
        if (userId <= 0) return 0;
        if (t.creatorId == userId) return 1;
        if (t.secondId != null && t.secondId == userId) return 2;
        for (Member m : t.members) if (m.userId == userId) return 3;
        return 0;
    }

    private Member member(Team t, int userId, int importUserId) {
        for (Member m : t.members) {
            if (userId > 0 ? m.userId == userId : importUserId > 0 && m.importUserId == importUserId) return m;
        }
        return null;
    }

    private boolean hasPhone(Team t, String phone) {
        for (Member m : t.members) {
            if (phone.equals(m.userId > 0 ? users.get(m.userId).phone : m.phone)) return true;
        }
        return false;
    }

    private Team teamByCode(String code) {
        if (blank(code)) return null;
        for (Team t : teams.values()) if (code.trim().equalsIgnoreCase(t.joinCode)) return t;
        return null;
    }

    private Map<String, Object> teamBean(Team t) {
        User second = t.secondId == null ? null : users.get(t.secondId);
        return map("id", t.id, "name", t.name, "count", t.members.size(), "createUserId", t.creatorId,
                "createUser", users.get(t.creatorId).nickName, "createDate", t.createDate, "address", t.address,
                "introduce", t.introduce, "nickName", t.nickName, "avatar", t.avatar, "state", 0,
                "secondUserId", t.secondId, "secondUser", second == null ? null : second.nickName,
                "setDate", t.setDate);
    }

    /** version: the app version the user last sent ("1.0" if none yet); "0" for a contact without the app. */
    private Map<String, Object> memberBean(Team t, Member m) {
        User u = m.userId > 0 ? users.get(m.userId) : null;
        int role = u == null ? 3 : role(t, u.id);
        return map("id", m.id, "teamId", t.id, "userId", m.userId, "roleId", role, "roleName", ROLE_NAMES[role],
                "createDate", m.createDate, "teamName", t.name, "userName", u == null ? m.name : u.nickName,
                "avatar", u == null ? base + "img/avatar.png" : u.avatar,
                "version", u == null ? "0" : (u.version == null ? "1.0" : u.version),
                "phone", u == null ? m.phone : u.phone, "importUserId", m.importUserId);
    }

    private void noteVersion(User u, Map<String, String> p) {
        if (!blank(p.get("version"))) u.version = p.get("version");
    }

    // ------------------------------------------------------------------ config and games

    private Object configInfo(Map<String, String> p) {
        int type = toInt(p.get("type"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : config) if (c.get("type").equals(type)) list.add(c);
        return result("1", "成功", list);
    }

    private Map<String, Object> configItem(int type, int id) {
        for (Map<String, Object> c : config) {
            if (c.get("type").equals(type) && c.get("id").equals(id)) return c;
        }
        return null;
    }

    private Object addGame(Map<String, String> p) {
        User u = user(p, "userId");
        Team team = null;
        for (Team t : teams.values()) {
            if (t.creatorId == u.id) { team = t; break; }
        }
        for (Team t : teams.values()) if (team == null && t.secondId != null && t.secondId == u.id) team = t;
        if (team == null) throw refuse("你还没有创建球队或担任队务，不能发起比赛");
        Game g = new Game();
        g.coat = toInt(p.get("coat"));
        if (configItem(2, g.coat) == null) throw refuse("请选择球服");
        g.fee = toInt(p.get("fee"));
        if (configItem(3, g.fee) == null) throw refuse("请选择费用制度");
        g.address = required(p, "address", "请填写比赛地点");
        g.rule = p.get("rule");
        g.startTime = required(p, "startTime", "请选择开始时间");
        g.deadTime = required(p, "deadTime", "请选择报名截止时间");
        LocalDateTime start = time(g.startTime), dead = time(g.deadTime);
        if (start != null && dead != null && dead.isAfter(start)) throw refuse("报名截止时间不能在开始时间之后");
        g.joinCount = toInt(p.get("joinCount"));
        if (g.joinCount <= 0) throw refuse("报名人数不正确");
        g.type = toInt(p.get("type")) == 1 ? 1 : 0;
        g.parter = p.get("parter");
        if (g.type == 1 && blank(g.parter)) throw refuse("请填写比赛对手");
        g.id = ++seq;
        g.teamId = team.id;
        g.organiserId = u.id;
        g.createDate = now();
        if ("1".equals(p.get("joinBool"))) g.answers.put(u.id, 1);
        games.put(g.id, g);
        return result("1", "发起成功", gameBean(g, u));
    }

    private Object listGames(Map<String, String> p) {
        User u = blank(p.get("userId")) ? null : user(p, "userId");
        if (u != null) noteVersion(u, p);
        List<Object> list = new ArrayList<>();
        List<Game> all = new ArrayList<>(games.values());
        Collections.reverse(all);   // newest first
        int page = Math.max(1, toInt(p.get("pageNumber"))), size = toInt(p.get("pageSize"));
        if (size <= 0) size = 10;
        int skip = (page - 1) * size;
        for (Game g : all) {
            if (u != null && role(teams.get(g.teamId), u.id) == 0 && !g.answers.containsKey(u.id)) continue;
            if (skip-- > 0) continue;
            if (list.size() == size) break;
            list.add(gameBean(g, u));
        }
        return result("1", "成功", list);
    }

    private Object joinGame(Map<String, String> p) {
        User u = user(p, "userId");
        Game g = game(p);
        String status = p.getOrDefault("status", "");
        if (!status.equals("1") && !status.equals("2")) throw refuse("报名状态不正确");
        if (isCancel(g) == 1) throw refuse("比赛已取消");
        if (isCancel(g) == 2) throw refuse("报名已截止");
        if (g.isTeamMemberJoin == 1 && role(teams.get(g.teamId), u.id) == 0) throw refuse("只有本队队员可以报名");
        g.answers.put(u.id, Integer.valueOf(status));
        return result("1", status.equals("1") ? "报名成功" : "已请假", gameBean(g, u));
    }

    private Object cancelGame(Map<String, String> p) {
        User u = user(p, "userId");
        Game g = game(p);
        organiserOnly(g, u);
        if (g.cancelled) throw refuse("比赛已取消");
        g.cancelled = true;
        return result("1", "比赛已取消", null);
    }

    private Object gamePrivilege(Map<String, String> p) {
        User u = user(p, "userId");
        Game g = game(p);
        organiserOnly(g, u);
        if (p.containsKey("isShare")) g.isShare = toInt(p.get("isShare")) == 1 ? 1 : 0;
        if (p.containsKey("isTeamMemberJoin")) g.isTeamMemberJoin = toInt(p.get("isTeamMemberJoin")) == 0 ? 0 : 1;
        return result("1", "设置成功", gameBean(g, u));
    }

    private void organiserOnly(Game g, User u) {
        int role = role(teams.get(g.teamId), u.id);
        if (role == 0 || role == 3 && g.organiserId != u.id) throw refuse("只有比赛组织者可以操作");
    }

    /** The team's members by their answer, then outsiders who answered. */
    private Object gameMembers(Map<String, String> p) {
        Game g = game(p);
        List<Object> unJoin = new ArrayList<>(), join = new ArrayList<>(), holiday = new ArrayList<>();
        Set<Integer> listed = new LinkedHashSet<>();
        for (Member m : teams.get(g.teamId).members) {
            User u = m.userId > 0 ? users.get(m.userId) : null;
            Integer answer = u == null ? null : g.answers.get(u.id);
            Map<String, Object> bean = u == null
                    ? map("userId", 0, "nickName", m.name, "phone", m.phone, "avatar", base + "img/avatar.png")
                    : joinMember(u);
            (answer == null ? unJoin : answer == 1 ? join : holiday).add(bean);
            if (u != null) listed.add(u.id);
        }
        for (Map.Entry<Integer, Integer> a : g.answers.entrySet()) {
            User u = users.get(a.getKey());
            if (u != null && !listed.contains(u.id)) (a.getValue() == 1 ? join : holiday).add(joinMember(u));
        }
        return result("1", "成功", map("unJoin", unJoin, "join", join, "holiday", holiday));
    }

    private Map<String, Object> joinMember(User u) {
        return map("userId", u.id, "nickName", u.nickName, "phone", u.phone, "avatar", u.avatar);
    }

    private Object addresses(Map<String, String> p) {
        User u = user(p, "userId");
        Set<String> list = new LinkedHashSet<>();
        List<Game> all = new ArrayList<>(games.values());
        Collections.reverse(all);
        for (Game g : all) if (g.organiserId == u.id) list.add(g.address);
        return result("1", "成功", new ArrayList<>(list));
    }

    /** The GameBean as the given user (null: logged out) sees it. */
    private Map<String, Object> gameBean(Game g, User u) {
        Team t = teams.get(g.teamId);
        Map<String, Object> coat = configItem(2, g.coat), fee = configItem(3, g.fee);
        int coming = 0;
        for (int answer : g.answers.values()) if (answer == 1) coming++;
        int role = u == null ? 0 : role(t, u.id);
        int joinRole = role == 0 ? 4 : u.id == g.organiserId ? 1 : role;
        return map("id", g.id, "type", g.type, "typeName", TYPE_NAMES[g.type], "name", t.name, "parter", g.parter,
                "coat", g.coat, "coatName", coat.get("name"), "coatPath", coat.get("path"), "rule", g.rule,
                "feeType", fee.get("value"), "fee", g.fee, "startTime", g.startTime, "deadline", g.deadTime,
                "deadTime", g.deadTime, "address", g.address, "joinCount", g.joinCount,
                "joinState", u == null ? 0 : g.answers.getOrDefault(u.id, 0), "needCount", g.joinCount - coming,
                "joinRole", joinRole, "isCancel", isCancel(g), "masterTeamId", t.id, "masterTeamName", t.name,
                "isShare", g.isShare, "shareUrl", base + "game/share?id=" + g.id,
                "isTeamMemberJoin", g.isTeamMemberJoin, "teamAvatar", t.avatar, "createDate", g.createDate);
    }

    /** 0 open, 1 cancelled, 2 past the sign-up deadline. */
    private static int isCancel(Game g) {
        if (g.cancelled) return 1;
        LocalDateTime dead = time(g.deadTime);
        return dead != null && dead.isBefore(LocalDateTime.now()) ? 2 : 0;
    }

    private Game game(Map<String, String> p) {
        Game g = games.get(toInt(p.get("gameId")));
        if (g == null) throw refuse("比赛不存在");
        return g;
    }

    // ------------------------------------------------------------------ version and pages

    /** Answered at top level (bean.UpdateVersion), not under data. */
    private Object version(Map<String, String> p) {
        String latest = System.getProperty("backend.latest.version", "1.0");
        boolean newer = compareVersions(latest, p.getOrDefault("version", "")) > 0;
        Map<String, Object> reply = result("1", newer ? "有新版本" : "当前已是最新版本", null);
        reply.put("status", newer);
        reply.put("apkurl", newer ? base + "download/youqiuti.apk" : "");
        reply.put("version", latest);
        return reply;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** Small HTML pages behind the links the app shares (join code, game, app download). */
    synchronized String page(String path, Map<String, String> p) {
        String body;
        if (path.equals("join")) {
            Team t = teamByCode(p.get("code"));
            body = t == null ? "邀请码无效" : "邀请你加入球队「" + esc(t.name) + "」，邀请码：" + esc(t.joinCode);
        } else if (path.equals("game/share")) {
            Game g = games.get(toInt(p.get("id")));
            body = g == null ? "比赛不存在" : esc(teams.get(g.teamId).name) + " " + TYPE_NAMES[g.type] + "<br>"
                    + esc(g.startTime) + " " + esc(g.address);
        } else if (path.equals("other/appdownload")) {
            body = "<a href=\"" + base + "download/youqiuti.apk\">下载应用</a>";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> result(String code, String message, Object data) {
        return map("code", code, "message", message, "data", data == null ? new LinkedHashMap<>() : data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Refused refuse(String message) { return new Refused("0", message); }

    private User user(Map<String, String> p, String key) {
        User u = users.get(toInt(p.get(key)));
        if (u == null) throw new Refused("6", "用户不存在，请重新登录");
        return u;
    }

    private Team team(Map<String, String> p, String key) {
        Team t = teams.get(toInt(p.get(key)));
        if (t == null) throw refuse("球队不存在");
        return t;
    }

    private User userByPhone(String tel) {
        if (blank(tel)) return null;
        for (User u : users.values()) if (u.phone.equals(tel.trim())) return u;
        return null;
    }

    private static JsonArray jsonArray(String json) {
        try { return JsonParser.parseString(json == null ? "[]" : json).getAsJsonArray(); }
        catch (RuntimeException e) { throw refuse("队员列表格式错误"); }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static LocalDateTime time(String s) {
        if (s == null) return null;
        String t = s.trim().length() == 16 ? s.trim() + ":00" : s.trim();
        try { return LocalDateTime.parse(t, STAMP); } catch (RuntimeException e) { return null; }
    }

    private static String now() { return LocalDateTime.now().format(STAMP); }

    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String either(Map<String, String> p, String key, String legacy) {
        return p.get(key) != null ? p.get(key) : p.get(legacy);
    }

    private static String required(Map<String, String> p, String key, String message) {
        if (blank(p.get(key))) throw refuse(message);
        return p.get(key).trim();
    }
}
