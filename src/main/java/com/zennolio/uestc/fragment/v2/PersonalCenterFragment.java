package com.zennolio.uestc.fragment.v2;

import android.support.v4.app.Fragment;

public class PersonalCenterFragment extends Fragment {
}
