/*
 * Runs one HTTP GET or form-encoded POST on a new background thread and reports the outcome to the
 * listener on the main thread. get and post turn their parameters into a query string or a body,
 * and execute optionally shows a cancellable progress dialog and starts the worker. deliver then
 * posts the result through a main-looper Handler. Cancelling the dialog sets mCancelled, which
 * deliver checks before calling the listener. setDialogShow must come before get or post, because
 * execute reads the flag only when it starts.
 */
package com.renvaria.youqiuti.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：在后台线程执行，在主线程回调
 */
public class HttpExecuteJson {

    public interface httpReturnJson {
        void onSuccess(String json);

        void onFailure(int code, String msg);

        void onCancel();
    }

    private final Context mContext;
    private final httpReturnJson mListener;
    /**
     * Bound to the main looper, so deliver's callbacks run on the UI thread whichever thread
     * finished the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDialogShow = false;
    private ProgressDialog mDialog;
    /**
     * Set when the dialog is cancelled; from then on deliver drops results for this instance
     * without calling onSuccess or onFailure.
     */
    private volatile boolean mCancelled = false;

    public HttpExecuteJson(Context context, httpReturnJson listener) {
        mContext = context;
        mListener = listener;
    }

    public void setDialogShow(boolean show) {
        mDialogShow = show;
    }

    /**
     * Values go through String.valueOf, so a null value is sent as the text null; for example
     * {a=1, b="x y"} gives url?a=1&b=x+y, in the map's own entry order, and an empty map leaves
     * the URL unchanged.
     */
    public void get(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            appendParam(query, entry.getKey(), String.valueOf(entry.getValue()));
        }
        String fullUrl = query.length() == 0 ? url : url + "?" + query;
        execute("GET", fullUrl, null);
    }

    /**
     * The body is never null, even when empty, so execute still takes the POST path with output
     * enabled and the form Content-Type.
     */
    public void post(String url, RequestParams params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : params.getBodyParams()) {
            appendParam(body, pair.getName(), pair.getValue());
        }
        execute("POST", url, body.toString());
    }

    private static void appendParam(StringBuilder sb, String name, String value)
            throws UnsupportedEncodingException {
        // The separator goes only between pairs; name and value are each URL-encoded as UTF-8,
        // turning a space into + and & into %26.
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }

    private void execute(final String method, final String url, final String body) {
        // A ProgressDialog needs an Activity window, so any other context runs the request with no
        // dialog.
        if (mDialogShow && mContext instanceof Activity) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("请稍候...");
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mCancelled = true;
                    mListener.onCancel();
                }
            });
            mDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Only status 200 reads the body; any other status goes to onFailure with a
                    // message that embeds the code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        result = readAll(conn.getInputStream());
                    } else {
                        result = "服务器错误(" + code + ")";
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any exception, such as a bad URL, a timeout or an I/O error, ends as code
                    // -1, which deliver reports through onFailure.
                    code = -1;
                    result = "网络连接失败";
                }
                deliver(code, result);
            }
        }).start();
    }

    private void deliver(final int code, final String result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                // The dialog is dismissed before the callback runs; status 200 selects onSuccess
                // and anything else onFailure.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    mListener.onSuccess(result);
                } else {
                    mListener.onFailure(code, result);
                }
            }
        });
    }

    /**
     * Collects the whole stream in 4 KB chunks before decoding it as UTF-8, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toString("UTF-8");
    }
}
