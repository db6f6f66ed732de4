/*
 * Hosts a single product-image fragment in the shared layout and guards the back key. initData
 * copies the launching intent's product id, spec flag and image URL into the fragment's arguments,
 * and activity results are forwarded to that fragment by its tag. When back is pressed while the
 * fragment is showing and not in its editor state, a discard prompt appears instead of leaving.
 * The answer comes back through onSaveDataCallback, which finishes the activity on confirmation.
 */
package com.daltalia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.daltalia.fragment.product.AddProductImageFragment;
import com.daltalia.utils.DialogManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class AddProductImageActivity extends BaseSameLayoutFragmentActivity implements DialogManager.SaveDataCallback {
    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        AddProductImageFragment addProductImageFragment = new AddProductImageFragment();
        Bundle b = new Bundle();
        b.putString("prodid", getIntent().getStringExtra("prodid"));
        // A missing isspec extra arrives as -1, and appending an empty string to imgUrl turns a
        // missing extra into the text "null".
        b.putInt("isspec", getIntent().getIntExtra("isspec", -1));
        b.putString("imgUrl", getIntent().getStringExtra("imgUrl") + "");
        addProductImageFragment.setArguments(b);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content_fl, addProductImageFragment, "AddProductImageFragment").commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag must match the one used in initData, or results never reach the fragment.
        Fragment f = getSupportFragmentManager().findFragmentByTag("AddProductImageFragment");
        if (f != null)
            f.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)//是否触发按键为back键
        {
            try {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                AddProductImageFragment findFragmentByTag = (AddProductImageFragment) getSupportFragmentManager().findFragmentByTag("AddProductImageFragment");

                if (fragments != null && fragments.size() > 0)
                    for (Fragment fragment : fragments) {
                        if (fragment == findFragmentByTag) {
                            // Only a visible, non-editor fragment triggers the prompt; any other
                            // state breaks out and lets the default back handling run.
                            if (findFragmentByTag.getUserVisibleHint() && findFragmentByTag.isVisible() && !findFragmentByTag.isEditor) {
                                DialogManager dialogManager = new DialogManager();
                                dialogManager.setSaveDataCallback(this);
                                DialogManager.isSaveData(findFragmentByTag.getActivity(), 1, "是否放弃此次编辑?");
                                // Returning true consumes the key, so the activity stays open
                                // until the prompt is answered.
                                return true;
                            } else {
                                break;
                            }
                        }
                    }
            } catch (Exception e) {
                // Any failure here, such as the tagged fragment having another type, falls through
                // to the default back behaviour.
                e.printStackTrace();
            }
            flag = super.onKeyDown(keyCode, event);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    @Override
    public void onSaveDataCallback(boolean isContinue, int mess) {
        // Only a positive answer closes the screen; mess is not read here.
        if (isContinue)
            finish();
    }
}
