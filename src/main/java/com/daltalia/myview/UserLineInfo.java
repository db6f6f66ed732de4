/*
 * A profile row with a left label and icon, plus a right-hand value that switches between a
 * read-only TextView and an editable EditText. isEditingStatus decides which of the two is
 * visible. setEditing flips that flag; when leaving edit mode, it copies the trimmed edited text
 * into the TextView so the displayed value follows the edit. setRightText writes both views, and
 * getRightText reads whichever one is active. Attributes come from the UserLineInfo styleable,
 * where index 4 can start the row in edit mode.
 */
package com.daltalia.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.main.R;

/**
 * 数据显示界面(内容左边显示内容，右边显示文本)
 *
 */
public class UserLineInfo extends LinearLayout{


    private ImageView img_icon;
    private TextView tv_leftText, tv_rightText;
    /**
     * Public; text written to it directly reaches tv_rightText only when setEditing(false) next
     * runs.
     */
    public EditText et_content;

    private String leftText ="";
    private String rightText = "";
    private String et_hint_str = "";
    private int imgId;
    /**
     * False until setEditing(true) runs; setUp calls that only when attribute index 4 is true.
     */
    private boolean isEditingStatus;
    private View view_content;


    public UserLineInfo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setUp(attrs);
    }

    public UserLineInfo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setUp(attrs);
    }

    /**
     * Like all field initializers, this runs before setUp, which then overwrites it with attribute
     * index 4.
     */
    private boolean is_already_edit = false;

    private void setUp(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UserLineInfo);
        leftText = TextUtils.isEmpty(typedArray.getString(0)) ? leftText : typedArray.getString(0);
        rightText = typedArray.getString(1);
        imgId = typedArray.getResourceId(2, -1);
        et_hint_str = typedArray.getString(3);
        is_already_edit = typedArray.getBoolean(4, false);

        view_content = LayoutInflater.from(getContext()).inflate(R.layout.line_user_info,null);
        img_icon =  ((ImageView) view_content.findViewById(R.id.img_1));
        et_content = ((EditText) view_content.findViewById(R.id.et_content));
        tv_leftText =  ((TextView) view_content.findViewById(R.id.tv_text1));
        tv_rightText =  ((TextView) view_content.findViewById(R.id.tv_right));

        // Edit mode is applied before the right text is handled, so the isEditingStatus check
        // below already sees it.
        if (is_already_edit){
            setEditing(is_already_edit);
        }

        if (TextUtils.isEmpty(rightText)){
            tv_rightText.setVisibility(GONE);
        }else{
            // In edit mode the value shows only through et_content, which receives the same text
            // on the next line.
            tv_rightText.setVisibility(isEditingStatus ? GONE : VISIBLE);
            tv_rightText.setText(rightText);
            et_content.setText(rightText);
        }

        tv_leftText.setText(leftText);

        if (imgId !=-1){
            img_icon.setImageResource(imgId);
            img_icon.setVisibility(VISIBLE);
        }else{
            img_icon.setVisibility(GONE);
        }
        //设置Et中的提示内容
        if (!TextUtils.isEmpty(et_hint_str)){
            et_content.setHint(et_hint_str);
        }
        
        addView(view_content);
        typedArray.recycle();
    }

    //设置右边字符串
    public void setRightText(String rightText){
        // Both views get the value so either mode shows it. For example, setRightText("abc") while
        // not editing shows "abc" in tv_rightText; a later setEditing(true) shows "abc" in the
        // EditText.
        tv_rightText.setText(rightText);
        et_content.setText(rightText);
        if (isEditingStatus){
            et_content.setVisibility(VISIBLE);
            tv_rightText.setVisibility(GONE);
        }else{
            et_content.setVisibility(GONE);
            tv_rightText.setVisibility(VISIBLE);
        }
    }

    /**取得右边内容字符串*/
    public String getRightText(){
        // The result is trimmed, so " abc " comes back as "abc".
        if(isEditingStatus)
            return et_content.getText().toString().trim();
        else
            return tv_rightText.getText().toString().trim();
    }

    //获取et中的内容
    public String getEditText(){
        // Reads the EditText in either mode; when not editing, it returns the last text set or
        // typed there.
        return et_content.getText().toString().trim();
    }

    public void setLeftText(String leftText){
        tv_leftText.setVisibility(VISIBLE);
        tv_leftText.setText(leftText);
    }

    /**
     * 根据传递进来的值确定状态
     * @param isEditing
     */
    public void setEditing(boolean isEditing){
        if (isEditing){
            isEditingStatus = true;
            et_content.setEnabled(true);
            et_content.setVisibility(VISIBLE);
            tv_rightText.setVisibility(GONE);
        }else{
            isEditingStatus = false;
            et_content.setEnabled(false);
            // Right alignment is set on leaving edit mode and is not reset when editing starts
            // again.
            et_content.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            et_content.setVisibility(GONE);
            // A trimmed copy: typing " 12 " and then calling setEditing(false) shows "12", while
            // et_content keeps " 12 ".
            tv_rightText.setText(et_content.getText().toString().trim());
            tv_rightText.setVisibility(VISIBLE);
        }
    }

    /**
     * 返回当前状态
     * @return
     */
    public boolean isEditing(){
        return isEditingStatus;
    }
}
