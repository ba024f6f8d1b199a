/*
 * Modal dialog that shows a progress view or an icon above a message, with optional cancel and
 * confirm buttons. The constructor binds the views and routes both buttons to this class's own
 * click handlers. Callers therefore register listeners through the setters rather than on the
 * buttons. Every click dismisses the dialog and then runs the matching listener if one is set.
 */
package com.synenex.dudustory.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synenex.dudustory.R;

public class ProgressDialog extends Dialog {

    ProgressView progressView;
    TextView content;
    Button cancel;
    Button confirm;
    ImageView icon;
    private View.OnClickListener mCancelClickListener, mConfirClickListener;
    View btnContainer;

    View divider;

    public ProgressDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_pay_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches never close it, but the back key still can because cancelable stays at
        // its default.
        setCanceledOnTouchOutside(false);
        progressView = findViewById(R.id.progress_view);
        content = findViewById(R.id.content);
        cancel = findViewById(R.id.cancel_button);
        confirm = findViewById(R.id.confirm_button);
        icon = findViewById(R.id.progress_icon);
        btnContainer=findViewById(R.id.button_container);
        divider=findViewById(R.id.button_divider);
        // Listeners are read at click time, so setters called later still take effect.
        cancel.setOnClickListener(this::onCancelClick);
        confirm.setOnClickListener(this::onConfirmClick);
    }

    public void showProgress(){
        progressView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the icon's space, so switching between progress and icon does not shift
        // the layout.
        icon.setVisibility(View.INVISIBLE);
    }

    public void showIcon(int res){
        progressView.setVisibility(View.INVISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(res);
    }

    public void setContent(String cont){
        content.setText(cont);
    }

    public void setConfirmText(String text){
        confirm.setText(text);
    }

    public void setCancelText(String text){
        cancel.setText(text);
    }


    public void onConfirmClick(View view){
        // Dismissal happens first, so the dialog closes even when no listener is set.
        this.dismiss();
        if (null!=mConfirClickListener){
            mConfirClickListener.onClick(view);
        }
    }

    public void onCancelClick(View view){
        this.dismiss();
        if (null!=mCancelClickListener){
            mCancelClickListener.onClick(view);
        }
    }

    public void hideProgress(){
        // GONE removes the view's space, unlike INVISIBLE in showIcon, and leaves the icon's
        // visibility unchanged.
        progressView.setVisibility(View.GONE);
    }

    public void setCancelClickListener(View.OnClickListener listener){
        this.mCancelClickListener=listener;
    }

    public void setConfirClickListener(View.OnClickListener listener){
        this.mConfirClickListener=listener;
    }

    public void hideButtons(){
        // The divider is hidden too, so no separator line is left without buttons.
        btnContainer.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void showButtons(){
        btnContainer.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }


}
