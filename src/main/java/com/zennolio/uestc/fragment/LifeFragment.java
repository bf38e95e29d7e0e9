/*
 * Inflates the new_tab_life layout and wires three image views to clicks. Two of them start
 * News_Life_Activity or Repair_Life_Activity through explicit intents, and the third asks the
 * hosting New_MainActivity to change its tab selection. The host reference is refreshed from
 * getActivity() every time the view is created, so that third handler works only while the
 * fragment sits in a New_MainActivity.
 */
package com.zennolio.uestc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolio.uestc.activity.New_MainActivity;
import com.zennolio.uestc.activity.News_Life_Activity;
import com.zennolio.uestc.activity.R;
import com.zennolio.uestc.activity.Repair_Life_Activity;

public class LifeFragment extends Fragment {

    private New_MainActivity activity;
    
    private ImageView tv_life_news,tv_life_repair,tv_life_store;
    
    

    /**
     * Android recreates fragments through this public no-argument constructor; onCreateView then
     * takes the activity from the host.
     */
    public LifeFragment() {
    }
    /**
     * Whatever is passed here is overwritten in onCreateView by the attached host, so it only
     * matters before the view is created.
     */
    public LifeFragment(New_MainActivity activity) {
		this.activity = activity;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.new_tab_life, container, false);
        // The cast throws ClassCastException if any other activity hosts the fragment, and the
        // store click handler below depends on this reference.
        activity = (New_MainActivity) getActivity();
        tv_life_news = (ImageView) view.findViewById(R.id.tv_life_news);
        tv_life_repair = (ImageView) view.findViewById(R.id.tv_life_repair);
        tv_life_store = (ImageView) view.findViewById(R.id.tv_life_store);
        tv_life_news.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), News_Life_Activity.class);
				startActivity(intent);
			}
		});
        tv_life_repair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Repair_Life_Activity.class);
				startActivity(intent);
			}
		});
        // Switches tab instead of opening a screen, through the hosting activity.
        tv_life_store.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the fixed index 3 to the host, using the activity stored when the view
				// was created.
				activity.updateTabSelection(3);
			}
		});

        return view;
    }
}
