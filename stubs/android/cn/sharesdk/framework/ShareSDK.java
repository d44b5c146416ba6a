// Stand-in for ShareSDK's entry point (the SDK is not served by any registry): each platform
// name maps to the package of the app that the share goes to.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name, "QQ".equals(name) ? "com.tencent.mobileqq" : "com.tencent.mm");
    }
}
