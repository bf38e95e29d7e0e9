/*
 * Lets the signed-in user submit an opinion box entry. initView loads the local user from
 * DBManager and wires up the back, record and submit views. The submit handler checks the two text
 * fields and only then calls saveOpinion. saveOpinion packs the nickname, phone, content and user
 * id into one JSON string and sends it as the form field json to opinionBox/saveOpinion. When the
 * reply has state 1, the screen shows the server message, opens AdviceRecordActivity and closes
 * itself; any other state only shows the message.
 */
package com.zennolio.uestc.activity.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.LogUtits;
import com.zennolio.uestc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 意见箱提交
 */
public class AdviceActivity extends Activity {

    private static final String TAG = "AdviceActivity";
    private DBManager dbManager;
    private New_User user;
    /**
     * Built while the activity object is constructed, so the Handler binds to the Looper of the
     * thread that creates the activity; saveOpinion sends its request through this helper.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());
    //标题
    private TextView tv_title;
    //返回
    private ImageView iv_back;
    //意见记录
    private TextView record_txt;
    //内容
    private EditText content_edit;
    //联系方式
    private EditText phone_edit;
    //提交
    private Button submit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because the platform rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advice);
        initView();
    }

    private void initView() {
        dbManager = new DBManager(this);
        // The user is loaded once per creation. saveOpinion reads the nickname and id from it, so
        // a null result makes that request fail inside its try block.
        user = dbManager.queryUser();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("意见箱");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        record_txt = (TextView) findViewById(R.id.record_txt);
        record_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the record list on top of this screen without finishing it, so pressing
                // back returns here.
                Intent it = new Intent(AdviceActivity.this, AdviceRecordActivity.class);
                startActivity(it);
            }
        });

        content_edit = (EditText) findViewById(R.id.content_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = content_edit.getText().toString();
                String phone = phone_edit.getText().toString();
                // The checks run in this order and stop at the first failure: empty content, then
                // empty phone, then a phone length other than 11. Only the length is checked, so
                // "12345" (5 characters) is rejected, while any 11 characters pass, digits or not.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getApplicationContext(), "内容不能为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getApplicationContext(), "电话不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(getApplicationContext(), "电话号码长度不正确", Toast.LENGTH_SHORT).show();
                } else {
                    saveOpinion();
                }
            }
        });

    }

    /**
     * 新增
     */
    private void saveOpinion() {
        // run() builds and posts the request and returns either the server reply or the caught
        // exception; result() reads whatever object it receives through toString() as JSON.
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    JSONObject jsonObject = new JSONObject();
                    // The fields are read from the edit texts again here, at send time, not taken
                    // from the values checked in the click handler.
                    jsonObject.put("username", user.getNickname());
                    jsonObject.put("userPhone", phone_edit.getText().toString());
                    jsonObject.put("content", content_edit.getText().toString());
                    jsonObject.put("userId", user.getId());

                    // The whole payload travels as the string value of one form field named json,
                    // not as separate parameters.
                    String data = jsonObject.toString();
                    params.add(new BasicNameValuePair("json", data));

                    HttpUtil h = new HttpUtil();
                    return h.excute(AdviceActivity.this, params,
                            "opinionBox/saveOpinion");

                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void result(Object  obj) {

                LogUtits.e(TAG, "save option:" + obj.toString());
                try {
                    // Expects an object with an integer state and a string msg. A reply that is
                    // not such JSON, or lacks either key, throws and is only logged, so the user
                    // sees no message.
                    JSONObject jb = new JSONObject(obj.toString());
                    if (jb != null) {
                        int state = jb.getInt("state");
                        String msg = jb.getString("msg");
                        // State 1 means saved: the record screen is opened and this one is
                        // finished, so pressing back does not return to the filled form.
                        if (state == 1) {
                            ToastUtil.showToast(AdviceActivity.this, msg);
                            //自动跳转到记录界面
                            Intent it = new Intent(AdviceActivity.this, AdviceRecordActivity.class);
                            startActivity(it);
                            finish();
                        } else {
                            ToastUtil.showToast(AdviceActivity.this, msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e("liupan", "e===" + e);
                    e.printStackTrace();
                }

            }
        });
    }

}
