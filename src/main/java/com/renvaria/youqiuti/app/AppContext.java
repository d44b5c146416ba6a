/*
 * Application subclass that sets up logging and the image loader when the process starts, exposes
 * itself as a static singleton and caches the saved login in public fields. onCreate stores the
 * instance, then loads the "login" SharedPreferences into those fields. saveLoginInfo writes them
 * back, and autoLogin decides from the cached copy.
 */
package com.renvaria.youqiuti.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvaria.youqiuti.logger.LogLevel;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.ACache;
import com.renvaria.youqiuti.tools.StringUtils;

public class AppContext extends Application {
    /**
     * When true, onCreate skips installing AppException's handler as the default uncaught
     * exception handler.
     */
    public static boolean debug = true;
    public int _screenWidth = 480;
    public int _screenHeight = 800;
    public String _userName;
    public String _userPsd;
    public Boolean _autoLogin;
    public String _nickName;
    public String _userId;
    public String _avator;
    public Boolean _isLogin = false;
    SharedPreferences preferences;
    /**
     * Set in onCreate, so getInstance returns null for any code that runs before the Application
     * is created.
     */
    private static AppContext instance;
    public ACache _aCache;
    public static AppContext getInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        instance = this;
        _aCache = ACache.get(this);
        // Must run before saveLoginInfo, because it is what assigns preferences; saving earlier
        // would throw a NullPointerException.
        getLoginInfo();
        if (!debug)
          Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        Logger.init("youqiuti")
                .setMethodCount(3)
                .hideThreadInfo()
                .setLogLevel(LogLevel.FULL);
        // super.onCreate is called only after the singleton, cache, login fields and logger are
        // set up.
        super.onCreate();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
    }
    /**
     * Never returns null: if the package lookup fails, it logs the error and returns an empty
     * PackageInfo.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null) info = new PackageInfo();
        return info;
    }

    /**
     * Returns "" when the lookup fails, but passes through versionName as-is, which may itself be
     * null.
     */
    public String getVersion()
    {
        String ver = "";
        PackageManager pm = getPackageManager();
        try
        {
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            ver = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ver;
    }

    public void getLoginInfo() {
        preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Missing keys fall back to "" and auto-login to false, so after this runs _autoLogin is
        // never null.
        _userName = preferences.getString("user_name", "");
        _userPsd = preferences.getString("password", "");
        _autoLogin = preferences.getBoolean("auto_login", false);
        _nickName = preferences.getString("nick_name", "");
        _userId = preferences.getString("user_id", "");
        _avator = preferences.getString("user_avator", "");
    }

    /**
     * Writes to preferences but not to the cached fields, so autoLogin and _userName keep the old
     * values until getLoginInfo runs again.
     */
    public void saveLoginInfo(String userName, String psw, boolean autologin, String userId, String nickName, String avator) {
        SharedPreferences.Editor editor = preferences.edit();
        // "" + userName turns a null argument into the literal text "null"; userId, nickName and
        // avator are stored as given, null included.
        editor.putString("user_name", "" + userName);
        editor.putBoolean("auto_login", autologin);
        editor.putString("user_id", userId);
        editor.putString("nick_name", nickName);
        editor.putString("user_avator", avator);
        if (true)
            editor.putString("password", "" + psw);
        else
            editor.putString("password", "");
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    /**
     * Returns true only if the cached auto-login flag is set and both the stored user name and
     * password are non-empty. For example, auto_login=true with an empty password gives false.
     */
    public boolean autoLogin() {
        String mUserName = getInstance()._userName;
        String mPassword = getInstance()._userPsd;
        // Unboxes _autoLogin, which is non-null only once getLoginInfo has run.
        boolean isLogin = getInstance()._autoLogin;
        if (isLogin && !StringUtils.isEmpty(mUserName) && !StringUtils.isEmpty(mPassword)) {
            return true;
        }
        return false;
    }
    public void initSystemBar(Activity activity) {
    }

    public void initSystemBar(Activity activity, int color) {
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the activity's window, then reapplies the
     * attributes so the change takes effect.
     */
    @TargetApi(19)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
