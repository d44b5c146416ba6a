// Stand-in for ShareSDK's Platform (the SDK is not served by any registry, and sharing into
// WeChat or QQ needs their apps): share() hands the text and link to the platform's app with
// ACTION_SEND and tells the listener whether an app took it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    Platform(Context context, String name, String packageName) {
        this.context = context;
        this.name = name;
        this.packageName = packageName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams sp) {
        String link = sp.url != null ? sp.url : sp.titleUrl;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                .putExtra(Intent.EXTRA_SUBJECT, sp.title)
                .putExtra(Intent.EXTRA_TEXT, link == null || sp.text.contains(link) ? sp.text : sp.text + " " + link)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            if (listener != null) listener.onError(this, ACTION_SHARE, new Exception("未安装" + name));
            return;
        }
        context.startActivity(intent);
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        public String text;
        public String imagePath;
        String title;
        String titleUrl;
        String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Ignores the image URL, as setShareType below ignores the type, so share() sends no
         * picture; ShareSDK's ShareParams stores both and uses them for the share.
         */
        public void setImageUrl(String imageUrl) {
        }

        public void setShareType(int shareType) {
        }
    }
}
