/*
 * Shows the logged-in user's QR code image. initView binds the title bar and reads the user from
 * the local database. It then passes the user's stored QR code URL to loadImg. loadImg turns on
 * file caching in the app's cache directory and downloads the image through AsyncImageLoader. The
 * callback puts the bitmap into the ImageView.
 */
package com.zennolio.uestc.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.uestc.config.ConfigManager;
import com.zennolio.uestc.db.DBManager;
import com.zennolio.uestc.entity.New_User;
import com.zennolio.uestc.util.AsyncImageLoader;

public class My_CodeActivity extends Activity
{

    private TextView         tv_title;
    private ImageView        iv_back;
    private DBManager        dbManager;
    private New_User         user;
    private ImageView        iv_mycode;
    private AsyncImageLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_code);
        initView();
    }

    // 初始化视图
    private void initView()
    {
        // 配置图片
        ConfigManager.getInstance().loader(getAssets());
        // Built with the application context, so the loader does not hold a reference to this
        // activity.
        loader = new AsyncImageLoader(getApplicationContext());
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_mycode = (ImageView) findViewById(R.id.iv_mycode);
        tv_title.setText("我的二维码");
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }

        });
        dbManager=new DBManager(this);
        user = dbManager.queryUser();
        // The image source is the QR code URL saved in the local user record, not one fetched
        // here.
        loadImg(user.getQrcodeurl(), iv_mycode);

    }

    // 加载图片
    public void loadImg(String url, final ImageView image)
    {
        // The cache settings are applied before each download so the image is written to and read
        // from the app's cache directory.
        loader.setCache2File(true);
        loader.setCachedDir(this.getCacheDir().getAbsolutePath());
        loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback()
        {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl)
            {
                // A null bitmap leaves the ImageView as it was, so a failed download shows
                // whatever the layout had.
                if (bitmap != null)
                    image.setImageBitmap(bitmap);
            }
        });
    }
}
