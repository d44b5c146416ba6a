/*
 * Robolectric tests of the match prompt that a push message opens. pushed sends the push library's
 * message broadcast, takes the activity it starts and checks that this is ActivityLockScreen, and
 * push then builds that activity from the intent. memberOfATeamWithAMatch sets organiser and game
 * for the other helpers, so each test calls it first. Answers are checked through toasts and the
 * backend's userlist groups.
 */
package com.renvaria.youqiuti;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.match.ActivityLockScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A pushed match prompt: the push service's custom-message broadcast → PushReceiver → ActivityLockScreen. */
public class PushPromptTest extends AppTestBase {
    /**
     * Set by memberOfATeamWithAMatch and read by addGame and the tests.
     */
    private String organiser, game;

    @Test
    public void aPushedMatchOpensThePromptAndAcceptingSignsUpAndOpensTheMainScreen() throws Exception {
        String me = memberOfATeamWithAMatch();
        // From the message, teamName and parterName become the title line, typeName the type, and
        // tipString the content.
        ActivityLockScreen prompt = push("{\"tipString\":\"周六踢球，来吗？\",\"gameId\":" + game
                + ",\"teamName\":\"推送队\",\"parterName\":\"对手队\",\"typeName\":\"对抗赛\"}");
        assertEquals("推送队 VS 对手队", text(prompt, R.id.tv_tip_name));
        assertEquals("对抗赛", text(prompt, R.id.tv_tip_type));
        assertEquals("周六踢球，来吗？", text(prompt, R.id.tv_tip_content));

        prompt.findViewById(R.id.push_yes).performClick();
        waitForToast("操作成功");
        // Accepting signs the member up and then starts ActivityMain.
        assertEquals(ActivityMain.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        List<?> coming = (List<?>) ((Map<?, ?>) api("api/game/userlist", "gameId", game)).get("join");
        // The member is the only user who answered, so the first entry of the join group must be
        // them.
        assertEquals(me, id(((Map<?, ?>) coming.get(0)).get("userId")));
    }

    @Test
    public void acceptingACancelledMatchShowsTheRefusal() throws Exception {
        memberOfATeamWithAMatch();
        // The game is cancelled before the push arrives. The message has no parterName, so the
        // title shows only the team name.
        api("api/game/cancel", "userId", organiser, "gameId", game);
        ActivityLockScreen prompt = push("{\"tipString\":\"来吗？\",\"gameId\":" + game
                + ",\"teamName\":\"推送队\",\"typeName\":\"训练赛\"}");
        assertEquals("推送队", text(prompt, R.id.tv_tip_name));
        prompt.findViewById(R.id.push_yes).performClick();
        waitForToast("操作失败，比赛已取消");
    }

    @Test
    public void aSecondPromptReachingTheOpenScreenIsTheOneShownAndAnswered() throws Exception {
        String me = memberOfATeamWithAMatch();
        // The controller is kept so that a second pushed intent can be delivered to the same open
        // screen.
        ActivityController<ActivityLockScreen> prompt = Robolectric.buildActivity(ActivityLockScreen.class,
                pushed("{\"tipString\":\"周六\",\"gameId\":" + game + ",\"teamName\":\"推送队\",\"typeName\":\"训练赛\"}")).setup();
        String second = addGame();
        // The second message, for the second game, replaces the content shown. Declining therefore
        // puts the member in that game's holiday group.
        prompt.newIntent(pushed("{\"tipString\":\"周日\",\"gameId\":" + second + ",\"teamName\":\"推送队\",\"typeName\":\"训练赛\"}"));
        assertEquals("周日", text(prompt.get(), R.id.tv_tip_content));
        prompt.get().findViewById(R.id.push_no).performClick();
        waitForToast("操作成功");
        List<?> away = (List<?>) ((Map<?, ?>) api("api/game/userlist", "gameId", second)).get("holiday");
        assertEquals(me, id(((Map<?, ?>) away.get(0)).get("userId")));
    }

    /** A fresh team with one match; a member of it is logged in. Returns the member's id. */
    private String memberOfATeamWithAMatch() throws Exception {
        organiser = register(newPhone(), "123456", "队长");
        String team = id(((Map<?, ?>) api("api/team/add", "createUserId", organiser, "name", "推送队")).get("id"));
        String code = (String) ((Map<?, ?>) api("api/team/generatejoincode", "userId", organiser, "teamId", team)).get("joinCode");
        game = addGame();
        String me = loginAs(newPhone(), "123456", "队员");
        api("api/team/join", "userId", me, "joinCode", code);
        return me;
    }

    private String addGame() throws Exception {
        // Type 1 with an opposing team, so that title lines with parterName have a name to show.
        return id(((Map<?, ?>) api("api/game/add", "userId", organiser, "coat", "9", "fee", "15", "address", "球场",
                "rule", "5人制", "startTime", "2099-01-01 10:00", "deadTime", "2098-12-31 10:00", "joinCount", "3",
                "type", "1", "joinBool", "0", "parter", "对手队")).get("id"));
    }

    /** Opens what the pushed message starts. */
    private static ActivityLockScreen push(String message) {
        return Robolectric.buildActivity(ActivityLockScreen.class, pushed(message)).setup().get();
    }

    /** Sends the broadcast as the push service does (only the manifest registers a receiver for it); returns what it starts. */
    private static Intent pushed(String message) {
        Application app = RuntimeEnvironment.getApplication();
        // Category and package are both set to the app's own package, and setPackage limits
        // delivery to receivers in this app.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // Idling runs the receiver, whose started activity is then read from the application
        // shadow.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Fails if the broadcast started nothing, or started anything other than the prompt.
        assertNotNull("the push opened nothing", started);
        assertEquals(ActivityLockScreen.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static String text(ActivityLockScreen prompt, int id) {
        return ((TextView) prompt.findViewById(id)).getText().toString();
    }
}
