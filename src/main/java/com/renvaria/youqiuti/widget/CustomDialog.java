/*
 * Titleless confirm dialog: the constructor inflates dialog_custom and wires cancel to dismiss,
 * and SetDialog must then be called to fill the title and message and attach the OK listener.
 */
package com.renvaria.youqiuti.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvaria.youqiuti.R;

/**
 * A simple confirm dialog: a title, a message, OK (runs the given listener) and cancel (closes).
 */
public class CustomDialog extends Dialog {
    private TextView mTitle;
    private TextView mMessage;
    private View mOk;

    public CustomDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        mTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mMessage = (TextView) findViewById(R.id.tv_dialog_message);
        mOk = findViewById(R.id.btn_dialog_ok);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void SetDialog(String title, String message, View.OnClickListener onConfirm) {
        mTitle.setText(title);
        mMessage.setText(message);
        // OK does not dismiss by itself, so the dialog stays open unless onConfirm closes it;
        // calling SetDialog again replaces the listener.
        mOk.setOnClickListener(onConfirm);
    }
}
