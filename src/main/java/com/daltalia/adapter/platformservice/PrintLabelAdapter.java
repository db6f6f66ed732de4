/*
 * Lets the user set how many labels to print for each LabelInfo row, using minus and plus buttons
 * or by typing into a count field. Every change is written into the item's count string, and the
 * whole li_content list is handed to the EditedListener, which must be set before any edit. The
 * row whose field was last touched is remembered and given focus again on each bind. getEditedList
 * then extracts the items whose count is above zero.
 */
package com.daltalia.adapter.platformservice;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.LabelInfo;
import com.daltalia.utils.ListDataSave;
import com.daltalia.utils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintLabelAdapter extends MyBaseAdapter<LabelInfo> {
    /**
     * Position of the row whose count field was touched last. The value -1 means none, so no field
     * takes focus on bind.
     */
    private int mTouchItemPosition = -1;

    private ListDataSave listDataSave;
    private List<LabelInfo> dataList;

    public PrintLabelAdapter(Context mContext, List<LabelInfo> li_content) {
        super(mContext, li_content);
        listDataSave = new ListDataSave(mContext, "list_label");
    }

    public EditedListener getListener() {
        return listener;
    }

    public void setListener(EditedListener listener) {
        this.listener = listener;
    }

    private EditedListener listener;

    public interface EditedListener {
        void editedInfo(List<LabelInfo> infoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_lv_printlabel_layout, null);
            holder = new ViewHolder();
            holder.tv_coding = (TextView) convertView.findViewById(R.id.tv_coding);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_standard = (TextView) convertView.findViewById(R.id.tv_standard);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.mIb_add = (ImageView) convertView.findViewById(R.id.ib_add);
            holder.mIb_sub = (ImageView) convertView.findViewById(R.id.ib_sub);
            holder.mEt_count = (EditText) convertView.findViewById(R.id.et_count);
            holder.mEt_count.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The tag holds the row position set during binding, so the cast sees an
                    // Integer. Returning false lets the EditText still handle the touch.
                    mTouchItemPosition = (Integer)v.getTag();
                    return false;
                }
            });

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LabelInfo labelInfo = li_content.get(position);
        // Each bind replaces the listeners, so these final copies tie them to the item the view
        // shows now.
        final ViewHolder clickHolder = holder;
        holder.tv_coding.setText(labelInfo.productNumber);// 货号
        holder.tv_name.setText(labelInfo.name);// 名称
        holder.tv_standard.setText(labelInfo.norms);// 规格
        if (labelInfo.count == null) {
            labelInfo.count = "0";
        }
        // status "0" and "1" pick different backgrounds; any other value leaves the recycled row's
        // background unchanged.
        if (labelInfo.status.equals("0")) {
            holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.back_btn_off));
        } else if (labelInfo.status.equals("1")) {
            holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.back_btn_no));
        }
        holder.mIb_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count must hold a decimal integer string here. The value stops at 0, so "1"
                // becomes "0" and a further tap does nothing.
                int  countInt = Integer.parseInt(labelInfo.count);
                if (countInt > 0) {
                    countInt--;
                    labelInfo.count = "" + countInt;
                    clickHolder.mEt_count.clearFocus();
                    listener.editedInfo(li_content);
                    notifyDataSetChanged();
                }
            }
        });
        holder.mIb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int countInt = Integer.parseInt(labelInfo.count);
                // The value stops at 999, so a count of "999" is left as is.
                if (countInt < 999) {
                    countInt++;
                    labelInfo.count = "" + countInt;
                    clickHolder.mEt_count.clearFocus();
                    listener.editedInfo(li_content);
                    notifyDataSetChanged();
                }
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text is stored as "0". Any other text is stored trimmed
                // and unchecked.
                String str = s.toString().trim();
                if (TextUtils.isEmpty(str)){
                    labelInfo.count = "0";
                } else {
                    labelInfo.count = str;
                }

                listener.editedInfo(li_content);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            // 总是相等，使removeTextChangedListener能移除之前添加的监听
            @Override
            public boolean equals(Object obj) {
                return true;
            }
        };
        // Order matters here. The old watcher is removed first, so the next setText does not write
        // into the item this recycled view showed before. Then this row's watcher is added, and
        // the final setText fires it, storing the count and notifying the listener.
        holder.mEt_count.removeTextChangedListener(textWatcher);
        holder.mEt_count.setText(MyTextUtils.getStringZero(labelInfo.count));
        holder.mEt_count.addTextChangedListener(textWatcher);
        holder.mEt_count.setText(labelInfo.count);
        holder.mEt_count.setTag(position);

        // Keeps focus on the touched row across rebinds such as notifyDataSetChanged. Other rows
        // drop focus, so a recycled view does not carry it over.
        if (mTouchItemPosition == position) {  // 如果当前的position等于传过来的position
            // 光标定位到文本的最后面
            holder.mEt_count.requestFocus();
            holder.mEt_count.setSelection(holder.mEt_count.getText().length());

        } else {
            holder.mEt_count.clearFocus();
        }

        return convertView;
    }

    private ArrayList<LabelInfo> list_info;

    /**
     * Builds a new list on each call, keeping the items whose count is non-null and above zero.
     * For counts "0", "3" and null, only the "3" item is kept.
     */
    public List<LabelInfo> getEditedList() {
        list_info = new ArrayList<>();
        for (LabelInfo labelInfo : li_content) {
            if (labelInfo.count != null && Integer.parseInt(labelInfo.count) > 0) {
                list_info.add(labelInfo);
            }
        }
        return list_info;
    }

    class ViewHolder {
        public TextView tv_coding;
        public TextView tv_name;
        public TextView tv_standard;
        public ImageView mIb_add;
        public EditText mEt_count;
        public ImageView mIb_sub;
        public TextView tv_status;
    }
}
