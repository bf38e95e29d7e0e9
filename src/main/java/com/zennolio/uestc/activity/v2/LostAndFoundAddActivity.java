package com.zennolio.uestc.activity.v2;

import android.app.Activity;

public class LostAndFoundAddActivity extends Activity {
}
