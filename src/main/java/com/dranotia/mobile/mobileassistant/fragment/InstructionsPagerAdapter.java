/*
 * Supplies the three instruction pages to a ViewPager, inflating each one's layout when the pager
 * asks for it and removing it when the pager discards it. The constructor casts its context to
 * Activity, so it must be given one.
 */
package com.dranotia.mobile.mobileassistant.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dranotia.mobile.mobileassistant.R;

public class InstructionsPagerAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;

    public InstructionsPagerAdapter(Context context) {
        layoutInflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Must match the layouts in instantiateItem; any position of 2 or more gets step 3.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so plain identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;

        if (position == 0) {
            page = layoutInflater.inflate(R.layout.instructions_step_1, container, false);
        } else if (position == 1) {
            page = layoutInflater.inflate(R.layout.instructions_step_2, container, false);
        } else {
            page = layoutInflater.inflate(R.layout.instructions_step_3, container, false);
        }

        page.setTag(position);
        // The pager expects instantiateItem to add the view to the container itself; destroyItem
        // undoes this.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
