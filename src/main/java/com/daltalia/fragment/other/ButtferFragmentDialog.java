/*
 * Builds a progress dialog from buffer_dialog_layout that users cannot dismiss, and starts its
 * image's background animation as soon as the dialog is created. The message and image views are
 * exposed through getters so callers can change them. They are null until onCreateDialog has run.
 */
package com.daltalia.fragment.other;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.main.R;

/**
 *进度弹窗
 */

public class ButtferFragmentDialog extends DialogFragment {

    public static final String TAG = ButtferFragmentDialog.class.getSimpleName();
    private View dialogView;
    private TextView messageTv;
    private ImageView imageIv;
    private Dialog dialog;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = View.inflate(getActivity(),R.layout.buffer_dialog_layout,null);
        messageTv = (TextView) dialogView.findViewById(R.id.buffer_dialog_msg_tv);
        imageIv = (ImageView) dialogView.findViewById(R.id.buffer_dialog_image_iv);
        // The cast requires the image's background in the layout to be an AnimationDrawable; any
        // other drawable throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageIv.getBackground();
        animationDrawable.start();
        dialog =  new Dialog(getActivity(), R.style.MyDiyDialogTheme);
        // Cancelability is set on the DialogFragment rather than the Dialog, because
        // DialogFragment applies its own flag to the dialog it shows.
        setCancelable(false);
        dialog.setContentView(dialogView);
        return dialog;
    }

    public View getDialogView() {
        return dialogView;
    }

    /**
     * The setters only replace the stored field; the dialog's content view and the running
     * animation are unchanged.
     */
    public void setDialogView(View dialogView) {
        this.dialogView = dialogView;
    }

    public TextView getMessageTv() {
        return messageTv;
    }

    public void setMessageTv(TextView messageTv) {
        this.messageTv = messageTv;
    }

    public ImageView getImageIv() {
        return imageIv;
    }

    public void setImageIv(ImageView imageIv) {
        this.imageIv = imageIv;
    }
}
