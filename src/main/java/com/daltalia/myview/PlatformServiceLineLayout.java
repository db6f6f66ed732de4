/*
 * A row view for the service platform screen. setUp inflates line_services_layout, fills an
 * optional icon, a left label, an optional right label and an arrow, then adds the layout as a
 * child. It reads its XML attributes through the SettingLineInfo styleable, so its attribute
 * indices match SettingLineInfo's. The setters change only the held child views.
 */
package com.daltalia.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.main.R;

/**
 * 服务平台项
 *
 */
public class PlatformServiceLineLayout extends LinearLayout{

    private ImageView img_arrow, img_icon;
    private TextView tv_leftText, tv_rightText;

    /**
     * setUp overwrites this true default with attribute index 2, whose default is false. The arrow
     * therefore shows only when the XML sets that attribute.
     */
    private boolean hasRightArrow = true;

    private String leftText ="";
    private String rightText = "";
    private int imgId;
    private View view_content;

    /**
     * Both constructors take an AttributeSet and build the child views through setUp, so the
     * setters below rely on views created here.
     */
    public PlatformServiceLineLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        setUp(attrs);
    }

    public PlatformServiceLineLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setUp(attrs);
    }

    private void setUp(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingLineInfo);
        // Index 0 is the left label. A missing or empty value keeps the "" default, so the label
        // text is never null.
        leftText = TextUtils.isEmpty(typedArray.getString(0))? leftText : typedArray.getString(0);
        // May be null when the attribute is absent; the isEmpty check below then hides the right
        // label.
        rightText = typedArray.getString(1);

        hasRightArrow = typedArray.getBoolean(2,false);
        // -1 means no icon attribute was given, which hides the icon view below.
        imgId = typedArray.getResourceId(3,-1);

        // Inflating with a null parent ignores the root layout params from the XML; addView then
        // assigns default LinearLayout params.
        view_content = LayoutInflater.from(getContext()).inflate(R.layout.line_services_layout,null);
        img_icon = ((ImageView) view_content.findViewById(R.id.img_1));
        img_arrow = ((ImageView) view_content.findViewById(R.id.img_arrow));
        tv_leftText = ((TextView) view_content.findViewById(R.id.tv_text1));
        tv_rightText = ((TextView) view_content.findViewById(R.id.tv_text2));

        if (hasRightArrow){
            img_arrow.setVisibility(VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            img_arrow.setVisibility(INVISIBLE);
        }

        if (TextUtils.isEmpty(rightText)){
            tv_rightText.setVisibility(GONE);
        }else{
            tv_rightText.setVisibility(VISIBLE);
            tv_rightText.setText(rightText);
        }

        tv_leftText.setText(leftText);

        if (imgId !=-1){
            img_icon.setImageResource(imgId);
            img_icon.setVisibility(VISIBLE);
        }else{
            img_icon.setVisibility(GONE);
        }
        
        addView(view_content);
        // Recycled only after every attribute read; the array must not be touched after this.
        typedArray.recycle();
    }

    /**
     * Always shows the right label, even for empty text, which undoes the GONE set in setUp.
     */
    public void setRightText(String rightText){
        tv_rightText.setVisibility(VISIBLE);
        tv_rightText.setText(rightText);
    }

    /**
     * 设置左边内容
     * @param leftText
     */
    public void setLeftText(String leftText){
        tv_leftText.setVisibility(VISIBLE);
        tv_leftText.setText(leftText);
    }

    /**
     * 设置右边图片
     * @param rightImg
     */
    public void setRightImg(int rightImg){
        // Replaces the arrow drawable and shows it, even when the arrow attribute was false.
        img_arrow.setVisibility(VISIBLE);
        img_arrow.setImageResource(rightImg);
    }
}
