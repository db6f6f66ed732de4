/*
 * Builds the main menu entries, each with a key, icon, title and subtitle. Entries are added in a
 * fixed order that differs from their declaration order. The TakePrice item is appended only when
 * MyApp's isBookType is "1".
 */
package com.daltalia.method;

import com.daltalia.app.MyApp;
import com.daltalia.main.R;
import com.daltalia.model.MainMenuInfo;

import java.util.ArrayList;
import java.util.List;

public class GetMenuInfo {
    public static List<MainMenuInfo> getMainItem(boolean isHaveNotReadMessgae) {
        List<MainMenuInfo> li_menu = new ArrayList<MainMenuInfo>();
        MainMenuInfo info2 = new MainMenuInfo("OrderFormManage", R.drawable.icon_2, "订单管理", false, "高效处理所有订单");

        MainMenuInfo info3 = new MainMenuInfo("ProductManage",
                R.drawable.icon_3, "商品管理", false, "轻松快捷管理商品");
        MainMenuInfo info4 = new MainMenuInfo("Profit",
                R.drawable.icon_4, "订单收入", false, "交易明细一目了然");
        MainMenuInfo info7 = new MainMenuInfo("Services",
                R.drawable.icon_7, "平台服务", false, "服务让你更加省心");
        MainMenuInfo info8 = new MainMenuInfo("TakePrice", R.drawable.icon_8, "打价商品", false, "先卖货后录入价格");

        // Display order is product, order, income, services, so info2 comes second.
        li_menu.add(info3);
        li_menu.add(info2);
        li_menu.add(info4);
        li_menu.add(info7);
        // Example: isBookType "1" returns five entries ending with TakePrice; any other value,
        // including null, returns four.
        if ("1".equals(MyApp.getInstance().isBookType)) {
            li_menu.add(info8);
        }
        return li_menu;
    }
}
