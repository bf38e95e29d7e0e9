package com.zennolio.uestc.activity;

import android.app.Activity;

public class SpaceWlImageDetailActivity extends Activity {
}
