/*
 * Binds one row per order line: product image, a combined name line, product number, brand, pack,
 * ordered pieces, properties, rebate, seller deduction, subtotal, unit price and weight. The type
 * given at construction picks the pricing and weight layout. Type 0 shows placeholders for actual
 * pieces and weight. Every other type shows the actual pieces, the weight in jin and half of it in
 * kg. Rows are recycled through a ViewHolder in the view tag. An exception while binding is
 * printed, and the row is returned with only the fields set before the failure updated.
 */
package com.daltalia.adapter.orderform;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.adapter.other.MyBaseAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.OrderFormDetailInfo;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderFormDetailAdapter extends MyBaseAdapter<OrderFormDetailInfo> {

    /**
     * Read on every bind, so a change takes effect only after the list is redrawn. The branches
     * handle 0, 4 and every other value.
     */
    public int type;

    public OrderFormDetailAdapter(Context mContext, List<OrderFormDetailInfo> li_content, int type, String book) {
        super(mContext, li_content);
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderFormDetailAdapter.ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_orderform_detail_layout, null);
            vh = new ViewHolder();
            vh.img_product = (ImageView) convertView.findViewById(R.id.img_product);
            vh.img_special = (ImageView) convertView.findViewById(R.id.img_special);
            vh.img_goodPrice = (ImageView) convertView.findViewById(R.id.img_goodPrice);
            vh.img_sale = (ImageView) convertView.findViewById(R.id.img_sale);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_unitPrice = (TextView) convertView.findViewById(R.id.tv_unitPrice);
            vh.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
            vh.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
            vh.tv_sums = (TextView) convertView.findViewById(R.id.tv_sums);
            vh.et_weight = (EditText) convertView.findViewById(R.id.et_weight);
            vh.tv_kg = (TextView) convertView.findViewById(R.id.tv_kg);
            vh.tv_orderform_deductions = (TextView) convertView.findViewById(R.id.tv_orderform_deductions);
            vh.tv_deductions_why = (TextView) convertView.findViewById(R.id.tv_deductions_why);
            vh.unit = (TextView) convertView.findViewById(R.id.unit);
            vh.tv_packName = (TextView) convertView.findViewById(R.id.tv_packName);
            vh.tv_levelName = (TextView) convertView.findViewById(R.id.tv_levelName);
            vh.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
            vh.tv_attribute = (TextView) convertView.findViewById(R.id.tv_attribute);
            vh.tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);

            vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);

            convertView.setTag(vh);

        } else {
            vh = (OrderFormDetailAdapter.ViewHolder) convertView.getTag();
            // Detaches whatever TextWatcher is held in the field's tag before setText runs below,
            // so a watcher attached for an earlier position does not react to this row's text.
            vh.et_weight.removeTextChangedListener((TextWatcher) vh.et_weight.getTag());
        }

        try {
            OrderFormDetailInfo info = li_content.get(position);
            // Overwrites the shared model on every bind, so any change made to localRebateMoney is
            // lost when the row is rebound.
            info.localRebateMoney = info.rebateMoney;
            String saleUnitName = info.saleUnitName;
            // Only one badge is chosen, in priority order. special "1" wins over book "1", and
            // special "2" shows the sale badge only when the item is not booked. For example,
            // special "2" with book "1" shows just the good-price badge.
            if (info.special.equals("1")) {//特价
                vh.img_special.setVisibility(View.VISIBLE);
                vh.img_goodPrice.setVisibility(View.GONE);
                vh.img_sale.setVisibility(View.GONE);
            } else if ("1".equals(info.book)) {//预订商品
                vh.img_special.setVisibility(View.GONE);
                vh.img_sale.setVisibility(View.GONE);
                vh.img_goodPrice.setVisibility(View.VISIBLE);
            } else {
                vh.img_special.setVisibility(View.GONE);
                vh.img_goodPrice.setVisibility(View.GONE);
                if (info.special.equals("2")) {
                    vh.img_sale.setVisibility(View.VISIBLE);
                } else {
                    vh.img_sale.setVisibility(View.GONE);
                }
            }
            // The image path is the product's image name appended to a fixed base, loaded with the
            // rounded default image as a placeholder.
            ImageLoader.getInstance().displayImage("http://img.shop.example/supply/product/" + info.productImg, vh.img_product, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_rounded_image, true));
            // The three parts are joined with " | " and parsed by Html.fromHtml, so any markup
            // inside the names is rendered rather than shown as text.
            vh.tv_name.setText(Html.fromHtml(MyTextUtils.getString(info.productName) + " | " + MyTextUtils.getString(info.localityName) + " | " + MyTextUtils.getString(info.levelName)));
            //商品编号
            vh.tv_id.setText("(编号" + MyTextUtils.getString(info.productNumber) +")");
            vh.tv_levelName.setText("品牌：" + MyTextUtils.getString(info.brandName));
            vh.tv_packName.setText("包装：" + MyTextUtils.getString(info.packName));
            vh.tv_stock.setText(getString(R.string.orderform_number) + MyTextUtils.getStringZero(info.bookPiece) + (getString(R.string.orderform_jian)));
            String attribute = MyTextUtils.getString(info.properties);//属性
            // The attribute line appears only when the properties text is non-empty; otherwise it
            // is hidden, so no stale text remains from a recycled row.
            if (!attribute.equals("")) {
                vh.tv_attribute.setText("属性：" + attribute);
                vh.tv_attribute.setVisibility(View.VISIBLE);
            } else {
                vh.tv_attribute.setVisibility(View.GONE);
            }
            vh.tv_remark.setVisibility(View.GONE);//备注
            //减免
            final String discount = MyTextUtils.getStringZero(info.rebateMoney);
            // Only the exact strings "0" and "0.0" count as no rebate; a rebate of "5" shows
            // (已减5).
            if (!discount.equals("0.0") && !discount.equals("0")) {
                vh.tv_discount.setText("(已减" + discount + ")");
                vh.tv_discount.setVisibility(View.VISIBLE);
            } else {
                vh.tv_discount.setVisibility(View.GONE);
            }

            //扣款
            final String deductions = info.deductSallerProductMoney;
            // The deduction amount and its cause are shown together, whenever the amount is
            // non-null and not the exact string "0.0".
            if (deductions != null && !deductions.equals("0.0")) {
                vh.tv_deductions_why.setVisibility(View.VISIBLE);
                vh.tv_orderform_deductions.setVisibility(View.VISIBLE);
                vh.tv_deductions_why.setText(getString(R.string.orderform_deductions_why) + MyTextUtils.getString(info.deductSallerProductMoneyCause));
                vh.tv_orderform_deductions.setText(getString(R.string.orderform_deductions) + "¥" + MyTextUtils.getString(deductions));
            } else {
                vh.tv_deductions_why.setVisibility(View.GONE);
                vh.tv_orderform_deductions.setVisibility(View.GONE);
            }
            final String total = MyTextUtils.getStringZero(info.subtotal);
            if (!total.equals("0.0") && !total.equals("0")) {
                // A non-zero subtotal is parsed as a double and formatted by Tool with 2 decimal
                // places after the ¥ sign. "0" and "0.0" instead show the placeholder 一一.
                vh.tv_sums.setText("¥" + Tool.getDoubleWithDecimalLenght(Double.parseDouble(MyTextUtils.getStringZero(total)), 2));
            } else {
                vh.tv_sums.setText("一一");//小计
            }
            // Type 0 hides the unit and kg labels and shows placeholders for actual pieces and
            // weight. Booked items also get a placeholder price instead of price per sale unit.
            if (type == 0) {
                vh.et_weight.setText("一一");//实际份数
                vh.unit.setVisibility(View.GONE);//包
                vh.tv_kg.setVisibility(View.GONE);
                vh.tv_weight.setText("重量：一一");//重量
                vh.tv_sums.setTextColor(Color.parseColor("#FEA500"));//小计
                if ("1".equals(info.book)) {
                    vh.tv_unitPrice.setText("单价：一一");//价格  预定无价格
                } else {
                    vh.tv_unitPrice.setText("单价：" + MyTextUtils.getStringZero(info.price) + "/" + saleUnitName);//价格
                }
            } else if (type == 4) {
                vh.unit.setVisibility(View.VISIBLE);//包
                vh.tv_kg.setVisibility(View.VISIBLE);//公斤以下的
                vh.et_weight.setText("" + MyTextUtils.getStringZero(info.actualPiece));
                // bookWeight is taken in jin and halved to give kg at one decimal; for example,
                // "25" gives (12.5公斤). A non-numeric weight throws here, so the weight and price
                // fields keep whatever a recycled row last showed.
                vh.tv_kg.setText("(" + Tool.getFloatWithDecimalLenght(Float.parseFloat(MyTextUtils.getStringZero(li_content.get(position).bookWeight)) / 2f, 1) + "公斤)");
                vh.tv_weight.setText("重量：" + MyTextUtils.getString(info.bookWeight) + "斤");//重量
                vh.tv_sums.setTextColor(Color.parseColor("#FEA500"));//小计
                if ("1".equals(info.book)) {
                    vh.tv_unitPrice.setText("单价：一一");//价格  预定无价格
                } else {
                    vh.tv_unitPrice.setText("单价：" + MyTextUtils.getStringZero(info.price) + "/" + saleUnitName);//价格
                }
            } else {
                vh.unit.setVisibility(View.VISIBLE);//包
                vh.tv_kg.setVisibility(View.VISIBLE);//公斤以下的
                vh.et_weight.setText("" + MyTextUtils.getStringZero(info.actualPiece));
                vh.tv_kg.setText("(" + Tool.getFloatWithDecimalLenght(Float.parseFloat(MyTextUtils.getStringZero(li_content.get(position).bookWeight)) / 2f, 1) + "公斤)");
                vh.tv_weight.setText("重量：" + MyTextUtils.getString(info.bookWeight) + "斤");//重量
                vh.tv_sums.setTextColor(Color.parseColor("#FEA500"));//小计
                vh.tv_unitPrice.setText("单价：" + MyTextUtils.getStringZero(info.price) + "/" + saleUnitName);//价格
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView img_product;
        private ImageView img_special;
        private ImageView img_goodPrice;
        private ImageView img_sale;
        private TextView tv_name;
        private TextView tv_id;
        private TextView tv_levelName;
        private TextView tv_packName;
        private TextView tv_unitPrice;
        private TextView tv_stock;
        private TextView tv_attribute;
        private TextView tv_remark;
        private TextView tv_sums;
        private EditText et_weight;
        private TextView tv_weight;
        private TextView unit;
        private TextView tv_kg;
        private TextView tv_discount;
        private TextView tv_orderform_deductions;
        private TextView tv_deductions_why;
    }
}
