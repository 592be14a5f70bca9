package com.company.project.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a text, a confirm button and a cancel button that shows only after
 * setShowCancel(true). Cancel closes the dialog and reports false; confirm reports true and
 * leaves closing to the listener.
 */
public class OrdinaryDialog extends Dialog {

    private final TextView content;
    private final Button cancel;

    public OrdinaryDialog(Context context, final OnCloseListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new TextView(context);
        content.setPadding(48, 48, 48, 48);
        cancel = new Button(context);
        cancel.setText("取消");
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(OrdinaryDialog.this, false);
            }
        });
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(OrdinaryDialog.this, true);
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel);
        buttons.addView(confirm);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setShowCancel(boolean showCancel) {
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
