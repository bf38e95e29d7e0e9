/*
 * Shows one coupon campaign passed in from the previous screen and lets the logged-in user claim
 * it. onCreate reads the BizAction extra and the locally stored user, then fills the amount, a
 * type label and the description. The button calls getCoupon, which builds a CouponVo from both
 * objects, sends it as JSON to the coupon/getOneCoupon endpoint, and handles the reply in
 * result(). A claimed coupon shows a toast and closes the screen; a refusal shows the server's
 * msg.
 */
package com.zennolio.uestc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.BizAction;
import com.zennolio.uestc.entity.CouponVo;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityDetial extends Activity
{

    private TextView         tv_title;
    private ImageView        iv_back;
    private DBManager        dbManager;
    private New_User         user;
    /**
     * The Handler is created when the activity object is constructed, so it is bound to that
     * thread's looper; ThreadHelper uses it to run each ThreadHandler.
     */
    private ThreadHelper     threadHelper = new ThreadHelper(new Handler());
    /**
     * The campaign from the "bizAction" intent extra; onCreate fills the views from it and
     * getCoupon reads its state and relateid.
     */
    private BizAction        vo;

    private Button           btn_invite_send;
    private TextView         activitytext;
    private TextView         activitytype;
    private TextView         moneynumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detial);
        dbManager=new DBManager(this);
        // Local user record; getCoupon takes the user id from it.
        user = dbManager.queryUser();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("活动详情");
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }

        });
        vo = (BizAction) getIntent().getSerializableExtra("bizAction");
        moneynumber = (TextView) findViewById(R.id.moneynumber);
        // Adding "" turns the amount into a String, so setText gets text and not a numeric
        // overload.
        moneynumber.setText(vo.getCouponmoney() + "");
        activitytype = (TextView) findViewById(R.id.activitytype);
        // Only these two coupon type values get a label; any other type leaves the layout's
        // default text.
        if (vo.getCoupontype().equals("shangchengyouhuiquan"))
        {
            activitytype.setText("(送水优惠劵)");
        }
        else if (vo.getCoupontype().equals("canyinyouhuiquan"))
        {
            activitytype.setText("(送餐优惠劵)");
        }
        activitytext = (TextView) findViewById(R.id.activitytext);
        activitytext.setText(vo.getCouponinfo());
        btn_invite_send = (Button) findViewById(R.id.btn_invite_send);

        btn_invite_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                getCoupon();
            }
        });
    }

    public void getCoupon()
    {
        threadHelper.dataHander(new ThreadHandler()
        {
            @Override
            public Object run()
            {
                Object result = null;
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                CouponVo coupon = new CouponVo();
                // The id goes through its string form into a long, e.g. 42 becomes "42" and then
                // 42L.
                coupon.setUserid(Long.parseLong(user.getId() + ""));
                coupon.setState(vo.getState());
                // The coupon id sent is the campaign's relateid, not the campaign's own id.
                coupon.setId(vo.getRelateid());
                coupon.setTableType("1");
                Gson gson = new Gson();
                String data = gson.toJson(coupon);
                // The whole CouponVo travels as one form field named "json".
                params.add(new BasicNameValuePair("json", data));
                try
                {
                    HttpUtil httpUtil = new HttpUtil();
                    result = httpUtil.excute(getApplicationContext(), params, "coupon/getOneCoupon");
                }
                catch (Exception e)
                {
                    // Returning the exception rather than null lets result() tell a failed request
                    // apart from a reply.
                    result = e;
                    Log.e("liupan", "error===" + e);
                    e.printStackTrace();
                }
                return result;
            }

            @SuppressLint("NewApi")
            @Override
            public void result(Object result)
            {
                String decryptData = null;
                JSONObject jb = null;
                try
                {
                    // When run() failed, result holds the exception. Its text is not JSON, so
                    // parsing fails here and is swallowed. When parsing fails, decryptData stays
                    // null and the check below keeps anything from being shown.
                    jb = new JSONObject(result.toString());
                    decryptData = jb.getString("data");
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

                // Both checks are needed: an exception result and an unparsable reply each leave
                // nothing to show.
                if (!(result instanceof Exception) && decryptData != null)
                {
                    try
                    {
                        // org.json's getString returns the text "null" when data is JSON null,
                        // which this code treats as a refused claim and shows the server's msg.
                        if ("null".equals(decryptData))
                        {
                            Toast.makeText(ActivityDetial.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(ActivityDetial.this, "领取成功", Toast.LENGTH_SHORT).show();
                            // After a successful claim the screen closes, so the same campaign
                            // cannot be claimed twice from it.
                            finish();
                        }
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                        Log.e("liupan", "error===" + e1);
                    }

                }
            }
        });
    }

}
