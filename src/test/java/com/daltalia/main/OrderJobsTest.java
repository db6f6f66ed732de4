package com.daltalia.main;

import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.model.UserStoreInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Test;

public class OrderJobsTest extends AppTestBase {

    /** Logs in and loads the store profile into MyApp, as UserUtils.getInformation does. */
    private void session() {
        login();
        JsonObject r = post("/store/storeInfoList.do", MyApp.getInstance().token);
        MyApp.getInstance().storeInfo = new Gson().fromJson(r.getAsJsonArray("obj").get(0), UserStoreInfo.class);
    }

    @Test
    public void explore() {
        session();
        OrderFormActivity a = start(OrderFormActivity.class);
        waitFor("x", () -> text(a).contains("DD5001"));
        System.out.println("TEXT:" + text(a));
    }
}
