/*
 * Shows a short Toast from any thread.
 */
package com.renvaria.youqiuti.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 界面帮助类
 */
public class UIHelper {

    public static void ToastMessage(final Context context, final String msg) {
        // Toasts need the main looper; from any other thread the call is posted to a main-looper
        // Handler, so the toast appears later rather than at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
