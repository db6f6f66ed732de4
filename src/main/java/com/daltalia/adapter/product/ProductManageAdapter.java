/*
 * Binds each ProductManageInfo to a list row with a read-only layout and an edit layout, picked by
 * the status flag, and writes the seller's edits straight back into the row's model object. In
 * edit mode the price and stock fields, unit check boxes and on/off toggle update info and report
 * through EditedListener with position and type. Rows blocked by status or platformProductStatus
 * get a read-only summary from notEdit. Binding clears isReferenceValue on rows whose price no
 * longer crosses the reference bound; getTopTip moves flagged rows first and getEditedList
 * collects those left. setStatus, setType and addList trigger a rebind.
 */
package com.daltalia.adapter.product;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.utils.EditFilterUtils;
import com.daltalia.utils.MyTextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品编辑adpter
 */
public class ProductManageAdapter extends MyBaseAdapter<ProductManageInfo> {
    private ViewGroup.LayoutParams matchParentLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * false shows every row's read-only layout and true its edit layout; setStatus changes it and
     * redraws all rows through notifyDataSetChanged.
     */
    private boolean status;// 正常编辑状态
    /**
     * Any value other than 0 takes the special-offer branch in getView, which labels the price 特价
     * and shows img_special; the two-argument constructor leaves it at 0.
     */
    private int type; // 0无优惠商品  1有优惠商品
    /**
     * Receives every edit made in a row; the text watchers and the toggle skip their update
     * entirely when it is null.
     */
    private EditedListener listener;
    /**
     * Rebuilt from scratch by each getEditedList call and handed back to the caller.
     */
    private List<ProductManageInfo> list_info;
    /**
     * index and et_type together pick the field getView refocuses: when index equals the bound
     * position, et_type 0 focuses the price field and 1 the stock field. The default -1 matches no
     * row.
     */
    private int index = -1;
    private int et_type = -1;

    public ProductManageAdapter(Context mContext, List<ProductManageInfo> li_content) {
        super(mContext, li_content);
    }

    public ProductManageAdapter(Context mContext, List<ProductManageInfo> li_content, int type) {
        super(mContext, li_content);
        this.type = type;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
        notifyDataSetChanged();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public EditedListener getListener() {
        return listener;
    }

    public void setListener(EditedListener listener) {
        this.listener = listener;
    }

    /**
     * 恢复初始化数据
     */
    public void reSetData() {
        // Putting both back to -1 stops getView from requesting focus in any row on the next bind.
        index = -1;
        et_type = -1;
    }

    /**
     * setData
     */
    public void addList(List<ProductManageInfo> li_content) {
        // Assigns the passed list to the base adapter's field instead of copying it, so later
        // changes the caller makes to that list appear after the next redraw.
        this.li_content = li_content;
        notifyDataSetChanged();
    }

    /**
     * 向上置顶参考价数据
     */
    public void getTopTip() {
        // Each row with isReferenceValue set is removed and reinserted at index 0, moving flagged
        // rows ahead of the others. The list is changed in place and no redraw is triggered here.
        for (int i = 0; i < li_content.size(); i++) {
            ProductManageInfo productManageInfo = li_content.get(i);
            if (productManageInfo.isReferenceValue) {
                li_content.remove(productManageInfo);
                li_content.add(0, productManageInfo);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once into a ViewHolder kept as the tag;
        // recycled rows reuse that holder, so each view must be set on every bind or the previous
        // row's content stays visible.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_lv_product_manage_layout,
                    null);
            holder = new ViewHolder();
            // 查找控件
            findInitView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An exception during binding, such as a non-numeric weight or price reaching
        // Double.parseDouble, is printed and the row is returned with whatever was bound before
        // it.
        try {
            final ProductManageInfo info = li_content.get(position);
            // 销售单位
            final String saleUnitName = MyTextUtils.getString(info.saleUnitName);
            final ViewHolder mHolder = holder;
            // type only selects the price label and the offer icon; both layouts below still use
            // the same info.price.
            if (type == 0) {
                //无优惠
                holder.tv_unitPrice.setText(Html
                        .fromHtml("单价:<font color = \"#ffa500\">" + MyTextUtils.getStringZero(info.price) +
                                "</font>/" + saleUnitName));

                holder.img_special.setVisibility(View.GONE);

            } else {
                //有优惠
                holder.tv_unitPrice.setText(Html
                        .fromHtml("特价:<font color = \"#ffa500\">" + MyTextUtils.getStringZero(info.price) +
                                "</font>/" + saleUnitName));
                holder.img_special.setVisibility(View.VISIBLE);
            }

            // Brand, packing and product code are written to both the read-only and the edit
            // views, since only one of the two layouts is visible at a time.
            holder.tv_level.setText("品牌:" + MyTextUtils.getString(info.brandName));
            holder.edit_tv_level.setText("品牌:" + MyTextUtils.getString(info.brandName));
            holder.edit_tv_packaging.setText("包装:" + MyTextUtils.getString(info.packName));
            holder.tv_packaging.setText("包装:" + MyTextUtils.getString(info.packName));
            holder.coding.setText("(商品编码:" + MyTextUtils.getString(info.productNumber) + ")");
            holder.ed_coding.setText("(商品编码:" + MyTextUtils.getString(info.productNumber) + ")");
            final String deductWeight = MyTextUtils.getStringZero(info.deductWeight);// 扣重
            final String deductWeightTop = MyTextUtils.getStringZero(info.deductWeightTop);// 标准扣重
            // Example: deductWeight 2.5 against deductWeightTop 2 shows the over-deduction prompt
            // in read-only mode; equal values, or a lower deduction, hide it.
            double deductWeightDouble = Double.parseDouble(deductWeight);// 扣重
            double WeightTopDouble = Double.parseDouble(deductWeightTop); // 标准扣重

            if (!status) {
                //非编辑状态
                holder.line_edit.setVisibility(View.GONE);
                holder.line_normal.setVisibility(View.VISIBLE);
                if (deductWeightDouble > WeightTopDouble) {
                    holder.tv_water_reducing_prompt.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_water_reducing_prompt.setVisibility(View.GONE);
                }

                // The name line joins product name, locality and level with " | ", and the edit
                // layout builds the same string for tv_editName.
                holder.tv_name.setText(MyTextUtils.getString(info.productName) + " | " +
                        MyTextUtils.getString(info.localityName) + " | " + MyTextUtils.getString(info.levelName));

                // 将属性中的全角字符转化为半角字符
                String remark = toDBC(MyTextUtils.getString(info.properties));
                // Emptiness is tested on the toDBC result, before stringFilter strips 『』 and trims
                // the text.
                if (remark.equals("")) {
                    // 为空,没有属性
                    holder.tv_remark.setVisibility(View.GONE);
                } else {
                    holder.tv_remark.setVisibility(View.VISIBLE);
                }
                // 正则过滤【】 ！：『』
                holder.tv_remark.setText("属性: " + stringFilter(remark));

                // The unit weight is truncated, not rounded, for the per-piece note: 12.8 shows as
                // 一件约12斤.
                double parseDouble = Double.parseDouble(MyTextUtils.getStringZero(info.unitWeight));
                int intUnitWeight = (int) parseDouble;

                holder.tv_stock.setText(Html
                        .fromHtml("<font color = \"#333333\">" + getString(R.string.orderform_stock) + MyTextUtils.getStringZero(info.stock
                        ) + "件</font>"
                                + "<font color = \"#999999\">(一件约" + intUnitWeight + "斤)</font>"));

                // Only "0" and "1" set the status badge; any other value leaves the background the
                // recycled view last had.
                if ("0".equals(info.status)) {
                    holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.back_btn_off));
                } else if ("1".equals(info.status)) {
                    holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.back_btn_no));
                }
            } else {
                //编辑状态
                EditFilterUtils.onFilter(holder.et_reduction_stock);
                EditFilterUtils.onFilter(holder.et_stock);

                holder.line_normal.setVisibility(View.GONE);
                holder.line_edit.setVisibility(View.VISIBLE);

                // Status "0" shows the toggle off; any other value, including "2", shows it on.
                if ("0".equals(info.status)) {
                    holder.stb_onOrOff.setToggleOff(false);
                } else {
                    holder.stb_onOrOff.setToggleOn(false);
                }
                holder.tv_editName.setText(MyTextUtils.getString(info.productName) + " | " +
                        MyTextUtils.getString(info.localityName) + " | " + MyTextUtils.getString(info.levelName));
                holder.et_unitPrice.setHint(MyTextUtils.getStringZero(info.price));

                // The toggle writes "1" for on or "0" for off into info.status and is the only
                // control that reports with isChange true; with no listener set nothing is
                // written.
                holder.stb_onOrOff.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

                    @Override
                    public void onToggle(boolean on) {
                        if (listener != null) {
                            info.status = on ? "1" : "0";
                            listener.editedInfo(info, position, type, true);
                        }
                    }
                });
                // isUnit tells whether a sale unit has been chosen: if so the matching box is
                // ticked from saleUnitName, otherwise both are cleared and the 请选择销售单位 hint shown.
                // A chosen unit named other than 件 or 斤 leaves the boxes as the recycled view had
                // them.
                if (info.isUnit) {
                    holder.referenceLayout.setVisibility(View.GONE);
                    holder.hint.setVisibility(View.GONE);
                    if (saleUnitName.equals("件")) {
                        mHolder.check1.setChecked(true);
                        mHolder.check2.setChecked(false);
                    } else if (saleUnitName.equals("斤")) {
                        mHolder.check1.setChecked(false);
                        mHolder.check2.setChecked(true);
                    }
                } else {
                    holder.referenceLayout.setVisibility(View.GONE);
                    holder.hint.setVisibility(View.VISIBLE);
                    mHolder.check1.setChecked(false);
                    mHolder.check2.setChecked(false);
                    holder.hint.setText("请选择销售单位");
                }

                try {
                // For 件 the price is checked against pieceBottomPrice as a lower bound, for 斤
                // against cattyTopPrice as an upper bound. Example: unit 件, price 3,
                // pieceBottomPrice 5 shows 价格已低于平台参考价5元/件,请确认销售单位; price 6 clears isReferenceValue
                // instead.
                if (info.isReferenceValue) {
                    if (saleUnitName.equals("件")) {
                        String pieceBottomPrice = info.pieceBottomPrice;
                        String price = MyTextUtils.getStringZero(info.price);
                        // The bound is parsed as it arrives. A value that cannot be parsed hides
                        // the warning, and the rest of the row is still bound.
                        double pieceBottomPriceInt = Double.parseDouble(pieceBottomPrice);
                        if (Double.parseDouble(price) < pieceBottomPriceInt) {
                            String value = "价格已低于平台参考价" + MyTextUtils.getStringZero(info.pieceBottomPrice);
                            holder.referenceLayout.setVisibility(View.VISIBLE);
                            holder.referenceValue.setText(value + "元/" + saleUnitName + ",请确认销售单位");
                        } else {
                            // Clearing the flag here changes the model itself, and nothing in this
                            // adapter sets it back to true, so getEditedList no longer returns
                            // this row.
                            info.isReferenceValue = false;
                            holder.referenceLayout.setVisibility(View.GONE);
                        }

                    } else if (saleUnitName.equals("斤")) {
                        String cattyTopPrice = info.cattyTopPrice;
                        String price = MyTextUtils.getStringZero(info.price);
                        double cattyTopPriceInt = Double.parseDouble(cattyTopPrice);
                        // Here the bound is an upper limit: price 9 against cattyTopPrice 8 shows
                        // the warning, while 8 or less clears the flag.
                        if (Double.parseDouble(price) > cattyTopPriceInt) {
                            String value = "价格已超出平台参考价" + MyTextUtils.getStringZero(info.cattyTopPrice);
                            holder.referenceLayout.setVisibility(View.VISIBLE);
                            holder.referenceValue.setText(value + "元/" + saleUnitName + ",请确认销售单位");
                        } else {
                            info.isReferenceValue = false;
                            holder.referenceLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.referenceLayout.setVisibility(View.GONE);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.referenceLayout.setVisibility(View.GONE);
                }


                // Ticking a unit writes both its name and code into info (件 is "1", 斤 is "2"),
                // clears isReferenceValue and hides the warning and hint without a full rebind.
                // The listener is called with no null check, so it must be set before rows are
                // edited.
                mHolder.check1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        info.isUnit = true;
                        info.saleUnitName = "件";
                        info.saleUnit = "1";
                        info.isReferenceValue = false;
                        mHolder.check2.setChecked(false);
                        mHolder.check1.setChecked(true);
                        listener.editedInfo(info, position, type, false);
                        mHolder.referenceLayout.setVisibility(View.GONE);
                        mHolder.hint.setVisibility(View.GONE);
                    }
                });
                mHolder.check2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        info.isUnit = true;
                        info.saleUnitName = "斤";
                        info.saleUnit = "2";
                        info.isReferenceValue = false;
                        mHolder.check1.setChecked(false);
                        mHolder.check2.setChecked(true);
                        listener.editedInfo(info, position, type, false);
                        mHolder.referenceLayout.setVisibility(View.GONE);
                        mHolder.hint.setVisibility(View.GONE);
                    }
                });


                // Runs on each keystroke: empty text is stored as "0", and text ending in a dot is
                // skipped so a half-typed 12. is not stored until the next digit makes it 12.5.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        String str = s.toString().trim();
                        if (listener != null) {
                            if (TextUtils.isEmpty(str)) {
                                str = "0";
                            }

                            if (!(s.toString().endsWith("."))) {
                                info.price = str;
                                listener.editedInfo(info, position, type, false);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    // Because equals always returns true, removeTextChangedListener, which finds
                    // the watcher by equality in the field's listener list, removes the watcher
                    // attached by an earlier bind of this recycled view even though a new instance
                    // is passed.
                    @Override
                    public boolean equals(Object obj) {
                        return true;
                    }
                };
                // The earlier watcher is removed before setText so that filling in this row's
                // price does not run a watcher tied to another row's info and position; the new
                // watcher is added only afterwards.
                holder.et_unitPrice.removeTextChangedListener(textWatcher);
                holder.et_unitPrice.setText(MyTextUtils.getStringZero(info.price));
                holder.et_unitPrice.addTextChangedListener(textWatcher);

                // 添加库存
                TextWatcher textWatcherAmount = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        String str = s.toString().trim();

                        if (listener != null) {
                            if (TextUtils.isEmpty(str)) {
                                str = "0";
                            }
                            if (!(s.toString().endsWith("."))) {
                                info.stockAddend = str;//添加库存
                                listener.editedInfo(info, position, type, false);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public boolean equals(Object obj) {
                        return true;
                    }
                };
                holder.et_stock.removeTextChangedListener(textWatcherAmount);
                // The same remove, set, add order as for the price keeps the refill of the
                // add-stock field from reaching another row's info.
                holder.et_stock.setText(MyTextUtils.getStringZero(info.stockAddend));
                holder.et_stock.addTextChangedListener(textWatcherAmount);

                // 减少库存
                TextWatcher textWatcherReduction = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        String str = s.toString().trim();

                        if (listener != null) {
                            if (TextUtils.isEmpty(str)) {
                                str = "0";
                            }
                            if (!(s.toString().endsWith("."))) {
                                // The reduction is kept with a leading minus: typing 3 stores
                                // "-3", and clearing the field stores "-0".
                                info.stockReduction = "-" + str;//减少库存
                                listener.editedInfo(info, position, type, false);
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public boolean equals(Object obj) {
                        return true;
                    }
                };
                holder.et_reduction_stock.removeTextChangedListener(textWatcherReduction);
                holder.et_reduction_stock.setText(MyTextUtils.getStringZeros(info.stockReduction));
                holder.et_reduction_stock.addTextChangedListener(textWatcherReduction);

                // The current stock is shown as plain text; only the add and reduce fields change
                // stock.
                String stock = MyTextUtils.getStringZero(info.stock);
                holder.edit_tv_stock.setText(stock);

                // 获得焦点
                try {
                    // Both fields lose focus first so a recycled view does not keep focus from an
                    // earlier row; et_type values other than 0 and 1 focus nothing, and the
                    // reduction field is never refocused.
                    holder.et_unitPrice.clearFocus();
                    holder.et_stock.clearFocus();
                    if (index == position) {
                        switch (et_type) {
                            case 0:
                                holder.et_unitPrice.requestFocus();
                                break;
                            case 1:
                                holder.et_stock.requestFocus();
                                break;
                        }
                    }
                } catch (Exception e) {

                }

                //平台状态修改规则
                String platformProductType = MyTextUtils.getString(info.status);
                // status "2", or a platformProductStatus of "2" or "0", turns the row into the
                // read-only summary via notEdit; any other value shows the edit controls and hides
                // the summary. Both branches set the same group of views, which keeps recycled
                // rows consistent.
                if (platformProductType.equals("2")) {
                    notEdit(holder, info);
                } else {
                    //供货单位状态
                    String platformProductStatus = MyTextUtils.getString(info.platformProductStatus);
                    if (platformProductStatus.equals("2")) {
                        notEdit(holder, info);
                    } else if (platformProductStatus.equals("0")) {
                        notEdit(holder, info);
                    } else {
                        holder.linear.setVisibility(View.GONE);
                        holder.edit_packaging.setVisibility(View.GONE);

                        holder.tv_attribute.setVisibility(View.GONE);
                        holder.edit_tv_packaging.setVisibility(View.VISIBLE);

                        holder.price_linear.setVisibility(View.VISIBLE);//修改单价
                        holder.linear_stock.setVisibility(View.VISIBLE);//修改库存
                        holder.linear_stocks.setVisibility(View.VISIBLE);//减少库存
                        holder.line_statusEdit.setVisibility(View.VISIBLE);//修改上下架
                    }
                }
            }

            // 加载图片
            String productImg = MyTextUtils.getString(info.productImg);
            // productImg may hold several comma-separated names. With more than one, the first
            // entry that is neither empty nor "_" is loaded; each skipped entry sets the
            // placeholder first, so it stays if all are skipped. Example: "_,a.jpg" loads a.jpg,
            // while a single name is loaded as given.
            if (productImg != null && !productImg.equals("")) {

                String[] childPath = productImg.split(",");
                if (childPath.length > 1) {
                    for (int i = 0; i < childPath.length; i++) {
                        if (!TextUtils.isEmpty(childPath[i]) && !childPath[i].equals("_")) {
                            ImageLoader.getInstance().displayImage("http://img.produce-cdn.example/supply/product/" + childPath[i],
                                    holder.img_menuIcon, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_rounded_image, true));
                            break;
                        } else {
                            holder.img_menuIcon.setImageResource(R.drawable.default_rounded_image);
                        }
                    }
                } else {
                    ImageLoader.getInstance().displayImage("http://img.produce-cdn.example/supply/product/" + productImg,
                            holder.img_menuIcon, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_rounded_image, true));
                }
            } else {
                holder.img_menuIcon.setImageResource(R.drawable.default_rounded_image);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /*****
     * 不能编辑的平台状态
     */
    private void notEdit(ViewHolder holder, ProductManageInfo info) {
        // Fills the read-only summary and hides every edit control, the reverse of the editable
        // branch in getView; properties appear raw here, without toDBC or stringFilter.
        holder.edit_price.setText("单价:" + MyTextUtils.getStringZero(info.price) + "/" + MyTextUtils.getString(info.saleUnitName));
        holder.edit_stock.setText("库存:" + MyTextUtils.getStringZero(info.stock) + "件");
        holder.edit_packaging.setText("包装:" +MyTextUtils.getString(info.packName));
        if (!MyTextUtils.getString(info.properties).equals("")) {
            holder.tv_attribute.setText("属性:" + info.properties);
            holder.tv_attribute.setVisibility(View.VISIBLE);
        } else {
            holder.tv_attribute.setVisibility(View.GONE);
        }

        //供货单位
        holder.linear.setVisibility(View.VISIBLE);//单价+库存+包装
        holder.edit_packaging.setVisibility(View.VISIBLE);//包装
        //平台
        holder.price_linear.setVisibility(View.GONE);//修改单价
        holder.linear_stock.setVisibility(View.GONE);//修改库存
        holder.linear_stocks.setVisibility(View.GONE);//减少库存
        holder.line_statusEdit.setVisibility(View.GONE);//修改上下架
        holder.edit_tv_packaging.setVisibility(View.GONE);//修改包装

    }

    /**
     * Holds the views of both layouts for one row, filled once by findInitView so that later binds
     * of the same view skip the lookups.
     */
    class ViewHolder {
        private ImageView img_menuIcon;
        private ImageView img_special;// 特价标志
        private TextView tv_name;// 商品名称
        private TextView tv_unitPrice;// 商品单价
        private TextView tv_level;// 商品品牌
        private TextView tv_packaging;// 包装
        private TextView tv_remark;// 属性
        private TextView tv_stock;// 库存
        private TextView tv_status;// 标记商品上下架
        private TextView tv_water_reducing_prompt;// 扣重超标提示
        /***
         * 编辑的控件
         *
         */
        private TextView tv_editName;// 商品名称

        private EditText et_unitPrice;// 编辑单价
        private EditText et_stock;// 编辑库存
        private EditText et_reduction_stock;// 编辑减少库存

        private ToggleButton stb_onOrOff;// 上下架
        private LinearLayout line_normal;
        private LinearLayout linear;//源状态下的单价+库存
        private LinearLayout linear_stocks;//减少库存

        private RelativeLayout line_edit;
        private LinearLayout price_linear;//修改单价
        private LinearLayout linear_stock;//修改库存
        private LinearLayout line_statusEdit;//修改上下架
        private TextView edit_tv_level;
        private TextView edit_tv_packaging;
        private TextView edit_tv_stock;
        private TextView edit_price;// 源单价
        private TextView edit_stock;// 源库存
        private TextView edit_packaging;// 源包装
        private TextView coding;
        private TextView ed_coding;
        private TextView tv_attribute; //源属性

        //参考价布局
        private LinearLayout referenceLayout;
        private TextView referenceValue;
        /**
         * check1 stands for the 件 unit and check2 for 斤, as ticked and read in getView.
         */
        private CheckBox check1, check2;
        private TextView hint;
    }

    //查找控件
    private void findInitView(View convertView, ViewHolder holder) {
        // Each view is looked up by id in the newly inflated row; tv_water_reducing_prompt maps to
        // the id water_reducing_prompt.
        holder.img_menuIcon = (ImageView) convertView.findViewById(R.id.img_menuIcon);
        holder.img_special = (ImageView) convertView.findViewById(R.id.img_special);//特价标志
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_unitPrice = (TextView) convertView.findViewById(R.id.tv_unitPrice);
        holder.tv_packaging = (TextView) convertView.findViewById(R.id.tv_packaging);
        holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
        holder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
        holder.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
        holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        holder.tv_water_reducing_prompt = (TextView) convertView.findViewById(R.id.water_reducing_prompt);

        // 编辑的控件
        holder.tv_editName = (TextView) convertView.findViewById(R.id.tv_editName);
        holder.edit_tv_stock = (TextView) convertView.findViewById(R.id.edit_tv_stock);
        holder.et_unitPrice = (EditText) convertView.findViewById(R.id.et_unitPrice);
        holder.et_stock = (EditText) convertView.findViewById(R.id.et_stock);
        holder.et_reduction_stock = (EditText) convertView.findViewById(R.id.et_reduction_stock);
        holder.stb_onOrOff = (ToggleButton) convertView.findViewById(R.id.stb_onOrOff);

        holder.line_normal = (LinearLayout) convertView.findViewById(R.id.line_normal);
        holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
        holder.linear_stocks = (LinearLayout) convertView.findViewById(R.id.linear_stocks);
        holder.line_edit = (RelativeLayout) convertView.findViewById(R.id.line_edit);
        holder.price_linear = (LinearLayout) convertView.findViewById(R.id.price_linear);
        holder.linear_stock = (LinearLayout) convertView.findViewById(R.id.linear_stock);
        holder.line_statusEdit = (LinearLayout) convertView.findViewById(R.id.line_statusEdit);

        holder.edit_tv_level = (TextView) convertView.findViewById(R.id.edit_tv_level);
        holder.edit_tv_packaging = (TextView) convertView.findViewById(R.id.edit_tv_packaging);

        holder.edit_price = (TextView) convertView.findViewById(R.id.edit_price);
        holder.edit_stock = (TextView) convertView.findViewById(R.id.edit_stock);
        holder.edit_packaging = (TextView) convertView.findViewById(R.id.edit_packaging);
        holder.tv_attribute = (TextView) convertView.findViewById(R.id.tv_attribute);
        holder.coding = (TextView) convertView.findViewById(R.id.coding);
        holder.ed_coding = (TextView) convertView.findViewById(R.id.ed_coding);


        holder.hint = (TextView) convertView.findViewById(R.id.hint);
        holder.referenceValue = (TextView) convertView.findViewById(R.id.referenceValue);
        holder.referenceLayout = (LinearLayout) convertView.findViewById(R.id.referenceLayout);
        holder.check1 = (CheckBox) convertView.findViewById(R.id.check1);
        holder.check2 = (CheckBox) convertView.findViewById(R.id.check2);
    }

    /**
     * 获取需确认参考价的数据
     */
    public List<ProductManageInfo> getEditedList() {
        // Builds a new list on each call, in the adapter's current order, holding only rows that
        // binding has not cleared.
        list_info = new ArrayList<ProductManageInfo>();
        for (ProductManageInfo productManageInfo : li_content) {
            if (productManageInfo.isReferenceValue) {
                list_info.add(productManageInfo);
            }
        }
        return list_info;
    }

    /**
     * 正则过滤
     */
    public static String stringFilter(String str) {

        // Turns 【】！： into their ASCII counterparts, removes 『』 with a regex and trims. Example:
        // "【甜】：脆『新』" becomes "[甜]:脆新".
        String str2 = str.replaceAll("【", "[").replaceAll("】", "]")
                .replaceAll("！", "!").replaceAll("：", ":");

        String regEx = "[『』]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str2);
        return m.replaceAll("").trim();
    }

    /**
     * 转半角
     *
     * @param input String.
     * @return 半角字符串
     */
    public static String toDBC(String input) {
        // Characters U+FF01 to U+FF5E are the full-width forms of ASCII 0x21 to 0x7E, lying 65248
        // above them, so subtracting maps '！' U+FF01 to '!'. The ideographic space U+3000 becomes
        // a plain space, and every other character, 【】 included, is kept.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }

    /**
     * isChange is true only when the on/off toggle fires; unit picks and text edits pass false.
     * type is the adapter's type and position the row index at bind time.
     */
    public interface EditedListener {
        void editedInfo(ProductManageInfo info, int position, int type, boolean isChange);


    }

}
