package com.renvaria.youqiuti;

import com.google.gson.Gson;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.tools.StringUtils;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.FootballServer;

/** Runs the app under Robolectric against the backend replacement; requests finish on worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    @BeforeClass
    public static void startBackend() {
        FootballServer.start();
    }

    /** Idles the main looper until the condition holds or 10 s pass; returns whether it held. */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(String text) throws Exception {
        org.junit.Assert.assertTrue("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
                waitFor(() -> ShadowToast.showedToast(text)));
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** The last verification code the backend would have texted to this phone for this purpose. */
    protected static String smsCode(String phone, int type) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("backend.outbox", "target/sms-outbox.txt")));
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] f = lines.get(i).split(" ");
            if (f[0].equals(phone) && f[1].equals("" + type)) return f[2];
        }
        throw new AssertionError("no code for " + phone);
    }

    /** Calls the backend directly (form POST) to set up state; returns the reply's data. */
    @SuppressWarnings("unchecked")
    protected static Object api(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080/football/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        Map<String, Object> reply = new Gson().fromJson(buf.toString("UTF-8"), Map.class);
        if (!"1".equals(reply.get("code"))) throw new AssertionError(path + ": " + reply.get("message"));
        return reply.get("data");
    }

    /** Registers a user with the backend and returns his id. */
    protected static String register(String phone, String password, String nick) throws Exception {
        api("api/user/getverifycode", "tel", phone, "type", "1");
        Map<?, ?> info = (Map<?, ?>) api("api/user/registerbyphone", "tel", phone, "password", StringUtils.md5(password),
                "nickname", nick, "verifycode", smsCode(phone, 1));
        return id(info.get("id"));
    }

    /** Saves the login as the app does after a successful login. */
    protected static String loginAs(String phone, String password, String nick) throws Exception {
        String id = register(phone, password, nick);
        AppContext.getInstance().saveLoginInfo(phone, password, false, id, nick, "");
        AppContext.getInstance().getLoginInfo();
        return id;
    }

    protected static String id(Object number) {
        return number instanceof Double ? "" + ((Double) number).intValue() : "" + number;
    }
}
