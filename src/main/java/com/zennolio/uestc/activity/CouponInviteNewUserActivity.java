/*
 * Lets the logged-in user invite a friend by phone number and shows how many invitations remain.
 * onCreate binds the views, loads the user from the local database and then asks
 * coupon/getInviteLeftNum for the remaining count, so the user must be loaded before that call.
 * The send button checks the number and calls sendInviteMsg. That method posts the invitation to
 * coupon/sendMsgInviteFriend. On success it opens the system SMS app with a message containing the
 * link from the server, then refreshes the count. Both server replies carry a state field, and
 * their data field is decrypted with DESUtil.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.InviteFriend;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.util.RegexUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CouponInviteNewUserActivity extends Activity implements View.OnClickListener
{
    private static final String TAG             = "CouponInviteNewUserActivity";
    private ThreadHelper        threadHelper    = new ThreadHelper(new Handler());
    private DBManager           dbManager;
    private New_User            user;
    private ImageView           iv_back;
    private TextView            tv_title;
    private TextView            mTvInviteNumber;
    private TextView            mTvResidueDegree;
    private EditText            mEtPhone;
    private Button              mBtnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coupon_invite_new_user);
        // initView only binds views and the click listener; the user is loaded next, before any
        // request needs it.
        initView();
        dbManager = new DBManager(this);
        user = dbManager.queryUser();
        Log.e(TAG, " is onCreate..");
        getInviteLeftNum();
    }

    private void initView()
    {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("邀请");
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mTvInviteNumber = (TextView) findViewById(R.id.tv_invite_number);
        mTvResidueDegree = (TextView) findViewById(R.id.tv_residue_degree);
        mEtPhone = (EditText) findViewById(R.id.et_phone_number);
        mBtnSend = (Button) findViewById(R.id.btn_invite_send);
        mBtnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_invite_send:
            // Checks run in order: not empty, then a valid mobile number, then not the user's own
            // number; each failure shows its own toast and sends nothing.
            if (!"".equals(mEtPhone.getText().toString()))
            {
                if (RegexUtils.isMobileNumber(mEtPhone.getText().toString()))
                {
                    // The stored user's phone, the same value that getInviteLeftNum sends as phoneNo.
                    String loginPhoneNo = user.getPhoneno();
                    if (loginPhoneNo.equals(mEtPhone.getText().toString()))
                    {
                        Toast.makeText(this, "不可以邀请自己", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        sendInviteMsg();
                    }
                }
                else
                {
                    Toast.makeText(this, "请输入正确的手机号码",  Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 初始化剩余份数
     */
    private void getInviteLeftNum()
    {
        // Sends the user's phone number; result() fills mTvResidueDegree only when state is 1, so
        // any other state or a parse failure keeps the shown count.
        threadHelper.dataHander(new ThreadHandler()
        {
            @Override
            public Object run()
            {
                Object result = null;
                try
                {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("phoneNo", user.getPhoneno()));
                    HttpUtil httpUtil = new HttpUtil();
                    result = httpUtil.excute(getApplicationContext(), params, "coupon/getInviteLeftNum");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    result = e;
                }
                return result;
            }

            @Override
            public void result(Object obj)
            {
                int state = 0;
                try
                {
                    // If obj is an exception, its text is not JSON, so this throws and the catch
                    // leaves the view unchanged.
                    state = new JSONObject(obj.toString()).getInt("state");
                    if (state == 1)
                    {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        String couponcount = jsonObject.getString("data");

                        // The count arrives encrypted in data and is shown as the decrypted text.
                        couponcount = DESUtil.decrypt(couponcount);
                        mTvResidueDegree.setText(couponcount);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 邀请新用户
     */
    private void sendInviteMsg()
    {
        threadHelper.dataHander(new ThreadHandler()
        {
            @Override
            public Object run()
            {
                Object result = null;
                try
                {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    InviteFriend invite = new InviteFriend();
                    // The id is narrowed to an int because InviteFriend stores the sender id that
                    // way.
                    invite.setSuserid(user.getId().intValue());
                    invite.setSuserphoneno(user.getPhoneno());
                    // The phone number is read when the request is built, after onClick has
                    // validated it.
                    invite.setRuserphoneno(mEtPhone.getText().toString());
                    Gson gson = new Gson();
                    LogUtits.e(TAG, "coupon:" + gson.toJson(invite));
                    params.add(new BasicNameValuePair("json", gson.toJson(invite)));
                    HttpUtil httpUtil = new HttpUtil();
                    result = httpUtil.excute(getApplicationContext(), params, "coupon/sendMsgInviteFriend");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    result = e;
                }
                return result;
            }

            @Override
            public void result(Object obj)
            {
                LogUtits.e(TAG, "coupon obj:" + obj.toString());
                int state = 0;
                try
                {
                    // state 1 means the invitation was accepted, and state 0 means it was refused
                    // with a msg. Any other value does nothing.
                    state = new JSONObject(obj.toString()).getInt("state");
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    if (state == 1)
                    {
                        Log.e(TAG, "jsonObject====" + jsonObject);
                        // The decrypted data is the download link that goes into the SMS text.
                        String data = DESUtil.decrypt(jsonObject.getString("data"));
                        Log.e(TAG, " data====" + data);
                        sendSMS(mEtPhone.getText().toString(), "我发现一个很实用的应用，" + getResources().getString(R.string.app_name) + "，赶快下一个试试吧，下载地址:" + data + " 现在注册还可以获得优惠券哦!");
                        // Asks for the count again so the shown remainder matches the server after
                        // a successful invite.
                        getInviteLeftNum();
                    }
                    if (state == 0)
                    {
                        // Shows the server's reason for refusing the invitation.
                        Toast.makeText(CouponInviteNewUserActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 调用系统的短信发送器发送短信
     * 
     * @param smsTo
     *            收件人手机号码
     * @param smsBody
     *            短信内容
     */
    private void sendSMS(String smsTo, String smsBody)
    {
        // An "smsto:" URI with ACTION_SENDTO opens an SMS app with the recipient filled in. The
        // "sms_body" extra pre-fills the text, and the user still has to press send.
        Uri smsToUri = Uri.parse("smsto:" + smsTo);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }
}
