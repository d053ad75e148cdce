package com.obbenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obbenor.Adapter.HelpSliderViewPagerAdapter;

/**
 * The help pages. Leaving, by the button or by back, records "firstTime" so Start stops showing
 * them on its own, then returns to Start.
 */
public class HelpSlider extends AppCompatActivity {

    private ViewPager viewPager;
    private HelpSliderViewPagerAdapter adapter;
    private Button skipButt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_slider);
        viewPager = findViewById(R.id.helpViewPager);
        skipButt = findViewById(R.id.skipButt);
        adapter = new HelpSliderViewPagerAdapter(this);
        viewPager.setAdapter(adapter);

        skipButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStart();
            }
        });
    }

    /**
     * Start only checks that the key exists, so the stored value itself is never read.
     */
    private void goToStart() {
        SharedPreferences prefs = getSharedPreferences("SecurityInfo", MODE_PRIVATE);
        prefs.edit().putBoolean("firstTime", false).apply();
        startActivity(new Intent(HelpSlider.this, Start.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        goToStart();
    }
}
