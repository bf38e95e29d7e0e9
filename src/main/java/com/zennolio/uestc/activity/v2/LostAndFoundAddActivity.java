/*
 * Collects a lost-and-found notice (item name, address, contact name and phone) plus any number of
 * photos picked from the gallery. Each photo is decoded once into a Bitmap kept in mPhotos and
 * shown as a 72dp thumbnail in the grid. On submit, saveLostAndFound runs on a worker. If there
 * are photos it uploads them as JPEG to the lost-and-found upload URL and turns the reply into
 * LostAndFoundImage entries, then it posts the notice as one JSON parameter. The server msg is
 * toasted, and the screen closes only on state 1.
 */
package com.zennolio.uestc.activity.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.commons.ThreadHandler;
import com.zennolio.uestc.commons.ThreadHelper;
import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.entity.v2.LostAndFoundImage;
import com.zennolio.uestc.util.DESUtil;
import com.zennolio.uestc.util.HttpUtil;
import com.zennolio.uestc.util.SquareCenterImageView;
import com.zennolio.uestc.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布失物招领：物品名称、联系地址、联系人、联系电话和物品图片
 */
public class LostAndFoundAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LostAndFoundAddActivity";
    private static final int PICK_PHOTO = 1;
    private DBManager dbManager;
    private New_User user;
    /**
     * The Handler is created during construction on the main thread, so it is bound to the main
     * looper.
     */
    private ThreadHelper threadHelper = new ThreadHelper(new Handler());
    private EditText et_goodname;
    private EditText et_address;
    private EditText et_name;
    private EditText et_phone;
    //已选的物品图片
    private GridLayout multi_photo_grid;
    /**
     * Decoded bitmaps stay in memory until the activity ends. Their order sets the upload file
     * names.
     */
    private List<Bitmap> mPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_lost_and_found_add);
        dbManager = new DBManager(this);
        user = dbManager.queryUser();
        // The config must be loaded before uploadPhotos reads the upload URL.
        ConfigManager.getInstance().loader(getAssets());
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("发布招领");
        findViewById(R.id.iv_back).setOnClickListener(this);
        et_goodname = (EditText) findViewById(R.id.et_goodname);
        et_address = (EditText) findViewById(R.id.et_address);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        multi_photo_grid = (GridLayout) findViewById(R.id.multi_photo_grid);
        findViewById(R.id.iv_addImage).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_addImage:
                //从相册选图片
                Intent it = new Intent(Intent.ACTION_GET_CONTENT);
                it.setType("image/*");
                startActivityForResult(it, PICK_PHOTO);
                break;
            case R.id.bt_submit:
                // Input is not trimmed, so whitespace counts as filled in. Photos are optional.
                if (TextUtils.isEmpty(et_goodname.getText().toString())) {
                    ToastUtil.showToast(this, "物品名称不能为空！");
                } else if (TextUtils.isEmpty(et_address.getText().toString())) {
                    ToastUtil.showToast(this, "联系地址不能为空！");
                } else if (TextUtils.isEmpty(et_name.getText().toString())) {
                    ToastUtil.showToast(this, "联系人不能为空！");
                } else if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast(this, "联系电话不能为空！");
                } else {
                    saveLostAndFound();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancelled picks and results without a URI are ignored.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for content it cannot decode, and then nothing is added.
            Bitmap photo = BitmapFactory.decodeStream(in);
            in.close();
            if (photo != null) {
                mPhotos.add(photo);
                SquareCenterImageView image = new SquareCenterImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(photo);
                // Converts 72dp to pixels, for example a density of 3.0 gives a 216 px square.
                int size = (int) (72 * getResources().getDisplayMetrics().density);
                multi_photo_grid.addView(image, size, size);
            }
        } catch (Exception e) {
            // Failures are only logged; the user sees no message.
            Log.e(TAG, "pick photo:" + e);
        }
    }

    /**
     * 先上传图片，再保存招领信息
     */
    private void saveLostAndFound() {
        // The field values are read on the main thread before the worker starts.
        final String goodsName = et_goodname.getText().toString();
        final String address = et_address.getText().toString();
        final String name = et_name.getText().toString();
        final String phone = et_phone.getText().toString();
        threadHelper.dataHander(new ThreadHandler() {
            @Override
            public Object run() {
                try {
                    List<LostAndFoundImage> images = new ArrayList<>();
                    // With no photos, the list stays empty and is still sent as [].
                    if (!mPhotos.isEmpty()) {
                        JSONObject jb = new JSONObject(uploadPhotos());
                        if (jb.getInt("state") != 1) {
                            // A reply with a state other than 1 is handed to result as is, so its
                            // msg is toasted and the screen stays open without saving.
                            return jb.toString();
                        }
                        // The decrypted data is parsed as a list of LostAndFoundImage and then
                        // serialized back into a JSON array below.
                        images = new Gson().fromJson(DESUtil.decrypt(jb.getString("data")), new TypeToken<List<LostAndFoundImage>>() {
                        }.getType());
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("goodsName", goodsName);
                    jsonObject.put("pickupAddress", address);
                    jsonObject.put("pickupName", name);
                    jsonObject.put("pickupNamePhone", phone);
                    jsonObject.put("userId", user.getId());
                    jsonObject.put("schoolId", user.getSchool());
                    jsonObject.put("lostAndFoundImage", new JSONArray(new Gson().toJson(images)));

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("json", jsonObject.toString()));
                    return new HttpUtil().excute(LostAndFoundAddActivity.this, params,
                            "lostAndFound/saveLostAndFound");
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            public void result(Object obj) {
                try {
                    JSONObject jb = new JSONObject(obj.toString());
                    ToastUtil.showToast(LostAndFoundAddActivity.this, jb.getString("msg"));
                    if (jb.getInt("state") == 1) {
                        finish();
                    }
                } catch (Exception e) {
                    // This path is reached, for example, when run returned an exception whose
                    // toString is not JSON; the generic failure toast follows.
                    Log.e(TAG, "saveLostAndFound:" + obj);
                    ToastUtil.showToast(LostAndFoundAddActivity.this, "发布失败，请检查网络");
                }
            }
        });
    }

    /**
     * 以 multipart/form-data 上传已选图片(JPEG)，返回服务器的应答
     */
    private String uploadPhotos() throws Exception {
        Map<String, InputStream> files = new LinkedHashMap<String, InputStream>();
        for (int i = 0; i < mPhotos.size(); i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Each photo is compressed at quality 80 and buffered in memory. Three photos are
            // named lost0.jpg, lost1.jpg and lost2.jpg, so the keys never clash and pick order is
            // kept.
            mPhotos.get(i).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            files.put("lost" + i + ".jpg", new ByteArrayInputStream(jpeg.toByteArray()));
        }
        return new HttpUtil().upload(ConfigManager.getInstance().getConfig().getUploadLostAndFoundFileUrl(), files);
    }
}
