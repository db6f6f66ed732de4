/*
 * Base fragment providing fragment-switching helpers, a toast helper and a single tracked loading
 * dialog. Each switch helper hides this fragment and, in one transaction, either adds the target
 * to a container or shows it if already added. The variants differ in animation, back-stack entry
 * and container. Showing a loading dialog first dismisses the one stored in bufferDialog.
 */
package com.daltalia.fragment.other;

import android.app.Dialog;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.daltalia.main.R;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.cynovio.base.BaseFragment;

public abstract class MyBaseFragment extends BaseFragment {

    /**
     * Only one loading dialog is tracked; each show replaces this reference.
     */
    private Dialog bufferDialog;

    /** Backstack方式切换Fragment转场动画
     *
     */
    public void switchContentAndAddToBackStack(Fragment to, @IdRes int layoutId) {
        // Switching to this same fragment does nothing.
        if (this != to) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The order is enter, exit, pop-enter, pop-exit, so popping the back stack plays the
            // right-side pair.
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            transaction.addToBackStack(null);
            // An already-added target is shown rather than added again, since adding a fragment
            // twice throws IllegalStateException.
            if (!to.isAdded()) {
                transaction.hide(this).add(layoutId, to).commit();
            } else {
                transaction.hide(this).show(to).commit();
            }
        }
    }

    public void switchContentAndAddToBackStack(Fragment to) {
        if (this != to) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            // The entry is named after the target's simple class name, so it can be popped by that
            // name.
            transaction.addToBackStack(to.getClass().getSimpleName());
            if (!to.isAdded()) {
                transaction.hide(this).add(R.id.main_content_fl, to).commit();
            } else {
                transaction.hide(this).show(to).commit();
            }
        }
    }

    public void switchContentAndAddToBackStack(Fragment to,String fragmentTag) {
        if (this != to) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            // The same tag names the back-stack entry and tags the fragment, so it can be found by
            // tag and popped by name.
            transaction.addToBackStack(fragmentTag);
            if (!to.isAdded()) {
                transaction.hide(this).add(R.id.main_content_fl, to, fragmentTag).commit();
            } else {
                transaction.hide(this).show(to).commit();
            }
        }
    }

    public void switchContentAndAddToBackStackNoAnimation(Fragment to) {
        if (this != to) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Unnamed entry and no animations; back still undoes the hide and add.
            transaction.addToBackStack(null);
            if (!to.isAdded()) {
                transaction.hide(this).add(R.id.main_content_fl, to).commit();
            } else {
                transaction.hide(this).show(to).commit();
            }
        }
    }

    /** 无Backstack方式切换Fragment转场动画
     *
     */
    public void switchContent(Fragment to) {
        if (this != to) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
            // Without a back-stack entry, back does not undo this switch, and this fragment stays
            // hidden.
            if (!to.isAdded()) {
                transaction.hide(this).add(R.id.main_content_fl, to).commit();
            } else {
                transaction.hide(this).show(to).commit();
            }
        }
    }

    public void switchContentNoAnimation(Fragment to) {
        if (this != to) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(this).add(R.id.main_content_fl, to).commit();
            } else {
                transaction.hide(this).show(to).commit();
            }
        }
    }

    public void showMessage(final String message) {
        // The toast is built inside the posted Runnable, so it runs on the thread handler belongs
        // to rather than the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A message exactly equal to "失效令牌" is dropped; anything else passes through
                // MyTextUtils.getString before display.
                if(!"失效令牌".equals(message)) {
                    Toast.makeText(activity, MyTextUtils.getString(message), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showLoadingDialog() {

        // Runs only while attached, since activity.getString needs the activity.
        // showLoadingDialogWithContent has no such check.
        if (isAdded()) {
            // Dismissing first means repeated calls leave a single dialog on screen.
            dismissMyDialog();
            bufferDialog = DialogManager.getBufferDialog(activity,activity.getString(R.string.request_loading));
            bufferDialog.show();
        }
    }

    public void showLoadingDialogWithContent(String content) {

        dismissMyDialog();
        bufferDialog = DialogManager.getBufferDialog(activity,content);
        bufferDialog.show();
    }

    public void dismissMyDialog() {
        // bufferDialog is not cleared here, so later calls hand the same dialog to
        // DialogManager.dismissDialog again.
        if (bufferDialog != null) {
            DialogManager.dismissDialog(bufferDialog);
        }
    }

    // 返回上一级Fragment
    public void comeBackToFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

}
