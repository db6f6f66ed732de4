/*
 * A two-button segmented title. setUp inflates view_segmented_title, sends clicks from both
 * buttons to one shared listener, and adds the layout to this view. A click restyles both buttons:
 * the chosen one gets the drawable without the boder suffix and text color 0xFF30C261, and the
 * other gets the boder drawable and white text. The click then reports 1 for left or 2 for right
 * to the optional OnClickSegmentedTitleListener. setCurrentDirection applies the same styling from
 * code without notifying the listener.
 */
package com.daltalia.myview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daltalia.main.R;

/**
 * 分段标题
 *
 */

public class SegmentedTitleView extends LinearLayout {

    private View view_content;
    private Button btn_segmentLeftTitle;
    private Button btn_segmentRightTitle;
    /**
     * May stay null; clicks still restyle the buttons and simply skip the callback.
     */
    private OnClickSegmentedTitleListener listener;

    /**
     * 获取监听事件
     * @return
     */
    public OnClickSegmentedTitleListener getListener() {
        return listener;
    }

    /**
     * 设置点击监听事件
     * @param listener
     */
    public void setListener(OnClickSegmentedTitleListener listener) {
        this.listener = listener;
    }

    public SegmentedTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setUp(attrs);
    }

    public SegmentedTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setUp(attrs);
    }
    /**
     * attrs is not read here, so XML attributes affect only the LinearLayout itself.
     */
    private void setUp(AttributeSet attrs) {

        view_content = LayoutInflater.from(getContext()).inflate(R.layout.view_segmented_title,null);
        btn_segmentLeftTitle = (Button) view_content.findViewById(R.id.btn_segmentLeftTitle);
        btn_segmentRightTitle = (Button) view_content.findViewById(R.id.btn_segmentRightTitle);

        // Both buttons share onClickTitle, which tells them apart by view id.
        btn_segmentLeftTitle.setOnClickListener(onClickTitle);
        btn_segmentRightTitle.setOnClickListener(onClickTitle);

        addView(view_content);
    }

    /**
     * 设置默认索引
     * @param isLeft
     */
    public void setCurrentDirection(int isLeft){
        // 1 selects left and 2 selects right; any other value leaves both buttons unchanged.
        if (isLeft == 1){
            btn_segmentLeftTitle.setBackgroundResource(R.drawable.btn_product_title_white_left_round);
            btn_segmentLeftTitle.setTextColor(0xFF30C261);

            btn_segmentRightTitle.setBackgroundResource(R.drawable.btn_product_title_white_right_round_boder);
            btn_segmentRightTitle.setTextColor(0xFFffffff);
        }else if (isLeft == 2){
            btn_segmentLeftTitle.setBackgroundResource(R.drawable.btn_product_title_white_left_round_boder);
            btn_segmentLeftTitle.setTextColor(0xFFffffff);

            btn_segmentRightTitle.setBackgroundResource(R.drawable.btn_product_title_white_right_round);
            btn_segmentRightTitle.setTextColor(0xFF30C261);
        }
    }

    /**
     * Java runs field initializers right after the super constructor, so this listener is already
     * set when setUp attaches it.
     */
    private View.OnClickListener onClickTitle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Using resource ids as case labels requires them to be compile-time constants, as
            // they are in an application module.
            switch (v.getId()){
                case R.id.btn_segmentLeftTitle:

                    btn_segmentLeftTitle.setBackgroundResource(R.drawable.btn_product_title_white_left_round);
                    btn_segmentLeftTitle.setTextColor(0xFF30C261);

                    btn_segmentRightTitle.setBackgroundResource(R.drawable.btn_product_title_white_right_round_boder);
                    btn_segmentRightTitle.setTextColor(0xFFffffff);
                    if (listener != null){
                        // The listener runs after restyling. Clicking the side that is already
                        // selected applies the same styles again and still calls the listener.
                        listener.onClickSegmented(1);
                    }
                    break;
                case R.id.btn_segmentRightTitle:

                    btn_segmentLeftTitle.setBackgroundResource(R.drawable.btn_product_title_white_left_round_boder);
                    btn_segmentLeftTitle.setTextColor(0xFFffffff);

                    btn_segmentRightTitle.setBackgroundResource(R.drawable.btn_product_title_white_right_round);
                    btn_segmentRightTitle.setTextColor(0xFF30C261);
                    if (listener != null){
                        listener.onClickSegmented(2);
                    }
                    break;
            }
        }
    };

    public interface OnClickSegmentedTitleListener{
        /**
         * Receives 1 for the left button and 2 for the right, the same codes setCurrentDirection
         * accepts.
         */
        void onClickSegmented(int i);
    }
}
