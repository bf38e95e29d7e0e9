package com.zennolio.uestc.activity;

import android.app.Activity;

public class Order_OrderActivity extends Activity {
}
