package com.daltalia.adapter.mymessage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.db.News;
import com.daltalia.main.R;
import com.daltalia.model.MessageInfo;
import com.daltalia.utils.MyDateUtils;
import com.daltalia.utils.MyTextUtils;

import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * System-message list. It reuses the order-message item layout and adds a details area shown only
 * for titleType "1".
 */
public class SystemMessageAdapter extends MyBaseAdapter<MessageInfo> {

    private boolean isEdit;
    private boolean isSelectAll;
    /**
     * This map is keyed by list position, and any non-null value marks the row as checked. Its
     * contents are owned by the caller.
     */
    private Map<Integer, Integer> map_select = null;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setSelectAll(boolean isSelectAll) {
        this.isSelectAll = isSelectAll;
        this.notifyDataSetChanged();
    }

    public SystemMessageAdapter(Context mContext, List<MessageInfo> li_content, Map<Integer, Integer> map_select) {
        super(mContext, li_content);
        this.map_select = map_select;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_my_message_orderform_layout, null);
            vh = new ViewHolder();
            vh.img_editIcon = (ImageView) convertView.findViewById(R.id.img_editIcon);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.rl_details = (RelativeLayout) convertView.findViewById(R.id.rl_details);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tv_content.setText("");
        vh.tv_title.setText("");
        vh.tv_time.setText("");

        // A failure at any step skips everything after it, because the catch below only prints the
        // exception.
        try {
            if (isEdit) {
                vh.img_editIcon.setVisibility(View.VISIBLE);
                // Select-all takes precedence over the per-position map entries.
                if (isSelectAll) {
                    vh.img_editIcon.setImageResource(R.drawable.checked_on);
                } else {
                    if (map_select.get(position) != null) {
                        vh.img_editIcon.setImageResource(R.drawable.checked_on);
                    } else {
                        vh.img_editIcon.setImageResource(R.drawable.not_checked);
                    }
                }
            } else {
                vh.img_editIcon.setVisibility(View.GONE);
            }

            MessageInfo messageInfo = li_content.get(position);

            // titleType must be non-null. A null throws here, which skips the colour, time and
            // text binding for this row.
            if (messageInfo.titleType.equals("1")) {
                vh.rl_details.setVisibility(View.VISIBLE);
            } else {
                vh.rl_details.setVisibility(View.GONE);
            }
//			查询数据库获取未读消息状态
            List<News> newses = DataSupport.select("status").where("messageId = ?", messageInfo.messageId).find(News.class);
            // There is one query per bind. Without a News row for this messageId the row is shown
            // as unread.
            if (!newses.isEmpty() && newses.get(0) != null) {
                News news = newses.get(0);
                int status = news.getStatus();
                if (status == 1) {
                    vh.tv_content.setTextColor(Color.parseColor("#999999"));
                    vh.tv_time.setTextColor(Color.parseColor("#999999"));
                    vh.tv_title.setTextColor(Color.parseColor("#999999"));
                } else {
                    vh.tv_content.setTextColor(Color.parseColor("#333333"));
                    vh.tv_time.setTextColor(Color.parseColor("#333333"));
                    vh.tv_title.setTextColor(Color.parseColor("#333333"));
                }
            } else {
                vh.tv_content.setTextColor(Color.parseColor("#333333"));
                vh.tv_time.setTextColor(Color.parseColor("#333333"));
                vh.tv_title.setTextColor(Color.parseColor("#333333"));
            }

            // Time is set before content and title. If the time conversion throws, content and
            // title are left empty.
            vh.tv_time.setText(MyDateUtils.getDateTimeFromMillisecond(Long.valueOf(messageInfo.createdTime)));
            vh.tv_content.setText(MyTextUtils.getString(messageInfo.content));
            vh.tv_title.setText(MyTextUtils.getString(messageInfo.title));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        private TextView tv_time;
        private RelativeLayout rl_details;
        public ImageView img_editIcon;
        private TextView tv_content;
        private TextView tv_title;
    }
}
