/*
 * Robolectric tests for the three entries of the team badge menu on the creator's team detail
 * screen: choosing a stock badge, uploading a cropped gallery photo, and opening the custom-badge
 * page. Each test starts with badgeMenu, which logs in a new creator, creates a team, opens its
 * detail and clicks one popup item; it then uses follow to build the activity that click started.
 * avatar() reads the stored badge back from the server's team detail. The creator and team fields
 * are set by badgeMenu, so it must run before avatar() or the dissolve request use them.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.ui.activity.team.ActivityArticleAvator;
import com.renvaria.youqiuti.ui.activity.team.ActivitySelectDefaultAvator;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamDetail;
import com.renvaria.youqiuti.ui.activity.team.ActivityUploadAlreadyAvator;
import com.renvaria.youqiuti.ui.view.team.ModifierTeamAvator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static com.renvaria.youqiuti.TeamMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TeamBadgeTest extends AppTestBase {
    /**
     * Filled by badgeMenu and read afterwards by avatar() and by the dissolve request in
     * refusedUploadKeepsTheScreen.
     */
    private String creator;
    private TeamBean team;

    /** The logged-in creator's team detail with the badge menu's item clicked. */
    private ActivityTeamDetail badgeMenu(int item) throws Exception {
        creator = loginAs(newPhone(), "123456", "队长");
        team = newTeam(creator);
        ActivityTeamDetail detail = openDetail(team, "yes");
        // The popup opened from the badge view must be the badge-modifying one; clicking its item
        // starts the screen that each test then builds with follow.
        assertTrue(popup(detail, R.id.iv_td_avator, item) instanceof ModifierTeamAvator);
        return detail;
    }

    private String avatar() throws Exception {
        // Reads the avatar from the server's view of the team rather than from the screen, so the
        // assertions check what was actually stored.
        return (String) ((Map<?, ?>) detail(creator, team).get("team")).get("avatar");
    }

    /** Picks a photo in the gallery and crops it, delivering the results as Android would. */
    private static void pickAndCrop(Activity upload) {
        upload.findViewById(R.id.btn_pick_photo).performClick();
        // The pick button must start an activity for result with ACTION_PICK; the test answers
        // that request itself, because no gallery app runs here.
        IntentForResult pickPhoto = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pickPhoto.intent.getAction());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(upload).receiveResult(pickPhoto.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Receiving the pick result must make the screen start a crop request for exactly the URI
        // that was picked.
        IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(226, 226, Bitmap.Config.ARGB_8888);
        // The crop answer carries the image as a Bitmap under the data extra, and the upload
        // screen is expected to take it from there.
        shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    @Test
    public void defaultBadge() throws Exception {
        ActivitySelectDefaultAvator select = follow(badgeMenu(R.id.ll_mta_default), ActivitySelectDefaultAvator.class);
        // Submitting before any badge is chosen must only show a toast. The grid fills
        // asynchronously, hence the wait that follows.
        select.findViewById(R.id.threebtn).performClick();
        waitForToast("没有选择头像");
        GridView grid = (GridView) select.findViewById(R.id.gv_team_members);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        List<?> badges = (List<?>) api("api/game/configinfo", "type", "1");
        // The grid must show exactly as many badges as the config endpoint returns for type 1.
        assertEquals(badges.size(), grid.getAdapter().getCount());
        pick(select, 2);
        select.findViewById(R.id.threebtn).performClick();
        waitForToast("修改成功");
        assertTrue(select.isFinishing());
        // Grid position 2 corresponds to index 2 of the config list, so the stored avatar must
        // equal that entry's path.
        assertEquals(((Map<?, ?>) badges.get(2)).get("path"), avatar());
    }

    @Test
    public void ownPictureIsUploadedAndServed() throws Exception {
        ActivityUploadAlreadyAvator upload = follow(badgeMenu(R.id.ll_mta_already), ActivityUploadAlreadyAvator.class);
        pickAndCrop(upload);
        waitForToast("队徽修改成功,请等待审核！");
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        String url = avatar();
        assertTrue(url, url.startsWith("http://server.example:8080/football/upload/"));
        // The test expects temp.jpg on external storage to hold the uploaded bytes. Fetching the
        // avatar URL and comparing the two byte for byte shows that the server stores and serves
        // the same file.
        byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "temp.jpg").toPath());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Copies one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) served.write(b);
        }
        assertArrayEquals(sent, served.toByteArray());
    }

    @Test
    public void customBadgePage() throws Exception {
        ActivityArticleAvator article = follow(badgeMenu(R.id.ll_mta_article), ActivityArticleAvator.class);
        assertEquals("定制队徽", ((TextView) article.findViewById(R.id.title_text_nav)).getText().toString());
    }

    @Test
    public void refusedUploadKeepsTheScreen() throws Exception {
        ActivityUploadAlreadyAvator upload = follow(badgeMenu(R.id.ll_mta_already), ActivityUploadAlreadyAvator.class);
        // Dissolving the team on the server while the upload screen is open makes the later upload
        // fail, and the screen must then stay open with the failure toast.
        api("api/team/dissolve", "userId", creator, "teamId", "" + team.id);
        pickAndCrop(upload);
        waitForToast("队徽修改失败，球队不存在");
        assertFalse(upload.isFinishing());
    }
}
