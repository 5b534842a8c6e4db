/*
 * Stand-in for the maker's interstitial ad screen, which is not here. It shows the background
 * colour it is given and answers as InterstitialAds expects: extra_backResult 1 when closed with
 * back, 2 with extra_adPackageName (the ad's extra_gpPackage) when the ad is tapped.
 */
package com.selvaren.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class InterstitialActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View ad = new View(this);
        ad.setBackgroundColor(getIntent().getIntExtra("extra_bckColor", Color.BLACK));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("extra_backResult", 2);
                data.putExtra("extra_adPackageName", getIntent().getStringExtra("extra_gpPackage"));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(ad);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("extra_backResult", 1));
        finish();
    }
}
