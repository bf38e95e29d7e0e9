/*
 * Application subclass that holds app-wide static state, namely the shopping cart contents, its
 * total price, a re-login flag, an order count and two title colours. On start it turns on Bugly
 * crash reporting. In the main process only, it also registers an XG push callback that logs each
 * incoming notification and posts it to the notification bar. The statics live as long as the
 * process and are not reset here.
 */
package com.zennolio.uestc.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.zennolio.uestc.entity.BizGoods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class App extends Application
{

    /** 购物车所有商品信息 **/
    public static List<BizGoods> shoppingCarMsg                = new ArrayList<BizGoods>();

    /** 所有商品的总价格 **/
    public static BigDecimal     price                         = new BigDecimal("0");

    /** 标志用户是否重新登录 **/
    public static boolean        isReLogin                     = true;

    /** 所有订单的数量 **/
    public static int            order_sum;

    /**
     * Parsed once when the class loads; other screens can read them directly as colour ints.
     */
    public static final int      title_orange                  = Color.parseColor("#f78623");
    public static final int      title_gray                    = Color.parseColor("#969696");

    /**
     * Walks the running processes and returns true only for an entry with this pid whose name is
     * exactly the package name. A secondary process has a suffixed name, such as package plus
     * ":name", so it gets false.
     */
    public boolean isMainProcess()
    {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos)
        {
            if (info.pid == myPid && mainProcessName.equals(info.processName))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // 初始化Bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        // Application.onCreate runs in every process of the app, so this guard registers the push
        // callback once, in the main process.
        if (isMainProcess())
        {
            // 设置信鸽通知回调
            XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback()
            {
                @Override
                public void handleNotify(XGNotifaction xGNotifaction)
                {
                    Log.i("test", "处理信鸽通知：" + xGNotifaction);
                    // 获取标签、内容、自定义内容
                    xGNotifaction.getTitle();
                    xGNotifaction.getContent();
                    xGNotifaction.getCustomContent();
                    // 弹出通知到通知栏
                    xGNotifaction.doNotify();
                }
            });
        }
    }
}
