/*
 * Supplies eight fixed help layouts as the pages of a ViewPager, one per position. Each page view
 * is inflated when the pager asks for it, added to the container and returned as its own key. That
 * makes isViewFromObject a plain identity check, and destroyItem removes that same view.
 */
package com.obbenor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obbenor.R;

public class HelpSliderViewPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private Integer[] Layouts={R.layout.slider_help_1,
            R.layout.slider_help_2,
            R.layout.slider_help_3,
            R.layout.slider_help_4,
            R.layout.slider_help_5,
            R.layout.slider_help_6,
            R.layout.slider_help_7,
            R.layout.slider_help_8
    };

    public HelpSliderViewPagerAdapter(Context   context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return Layouts.length ;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Positions 0 to 7 pick slider_help_1 to slider_help_8. Since no parent is given, the
        // container supplies default layout parameters when the view is added.
        View view = layoutInflater.inflate(Layouts[position],null);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        container.addView(view,0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

}
