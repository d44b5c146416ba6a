/*
 * Offers an app update and, if the user accepts, downloads the APK into the cache directory and
 * hands it to the system installer. checkUpdateInfo1 shows the prompt. download shows a horizontal
 * progress dialog and copies the file on a background thread. finish returns to the main thread to
 * dismiss the dialog and then either installs the APK or shows a failure toast. Cancelling the
 * dialog sets mInterrupted, which stops the copy loop.
 */
package com.renvaria.youqiuti.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.renvaria.youqiuti.app.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示、下载安装包、调起安装
 */
public class UpdateManager {

    private final Context mContext;
    /**
     * Every dialog change from the download thread goes through this Handler, since views may be
     * touched only on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;
    private volatile boolean mInterrupted = false;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdateInfo1(final String apkUrl) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage("是否现在更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download(apkUrl);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void download(final String apkUrl) {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("正在下载新版本");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mInterrupted = true;
            }
        });
        mProgressDialog.show();

        // The file name is fixed, so each download overwrites the previous file.
        final File apkFile = new File(mContext.getCacheDir(), "youqiuti.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // This is -1 when the server sends no length; then no progress is posted and
                    // the bar stays at 0.
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buf = new byte[4096];
                    int count = 0;
                    int n;
                    // The flag is checked before each read, so cancelling stops the copy within
                    // one 4 KB chunk; the partial file remains and finish is not called, because
                    // the cancelled dialog has already closed.
                    while (!mInterrupted && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        count += n;
                        if (length > 0) {
                            // Multiplying as a long avoids int overflow past about 21 MB;
                            // 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50.
                            final int progress = (int) (count * 100L / length);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.setProgress(progress);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    if (!mInterrupted) {
                        finish(apkFile, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception reports through finish with ok false, which shows a
                    // download-failure toast.
                    finish(apkFile, false);
                }
            }
        }).start();
    }

    private void finish(final File apkFile, final boolean ok) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                if (ok) {
                    installApk(apkFile);
                } else {
                    UIHelper.ToastMessage(mContext, "下载失败");
                }
            }
        });
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest whose paths include the
        // cache directory, otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mContext, "com.renvaria.youqiuti.fileprovider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is set because mContext need not be an Activity; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            // If no Activity can handle the install intent, the user sees a toast instead of a
            // crash.
            UIHelper.ToastMessage(mContext, "安装失败");
        }
    }
}
