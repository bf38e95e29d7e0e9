package com.zennolio.uestc.activity;

import android.app.Activity;

public class New_ModifyInfo_Activity extends Activity {
}
