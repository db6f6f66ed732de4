/*
 * Shows printers as centred name cells and keeps one chosen position. setSelection stores that
 * position and asks the list to redraw, and getView then gives the chosen cell the green
 * background and every other cell the white one.
 */
package com.daltalia.adapter.platformservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.main.R;
import com.daltalia.model.PrinterInfo;

import java.util.List;

/**
 * 打印机选择: one cell per printer name; the selected cell has the green background.
 */
public class PrinterAdapter extends MyBaseAdapter<PrinterInfo> {

    /**
     * -1 matches no position, so no cell is drawn as chosen until setSelection is called.
     */
    private int selection = -1;

    public PrinterAdapter(Context mContext, List<PrinterInfo> li_content) {
        super(mContext, li_content);
    }

    /**
     * Marks the printer at pos as chosen; -1 chooses none.
     */
    public void setSelection(int pos) {
        selection = pos;
        // Without this refresh, the old backgrounds would stay until the rows were next drawn.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_origin_brand_layout, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        tv_name.setGravity(Gravity.CENTER);
        tv_name.setTextColor(Color.parseColor("#333333"));
        tv_name.setText(li_content.get(position).name);
        // The background is set on every call because a recycled view may still carry the green of
        // another row.
        tv_name.setBackgroundResource(position == selection ? R.drawable.commodity_green : R.drawable.commodity_white);
        return convertView;
    }
}
