// Stand-in for the mobile ads SDK, which no registry here serves: the banner shows a plain
// placeholder that says which kind of ad was requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd(AdRequest request) {
        setText(request.isNonPersonalized() ? "Ad (non-personalized)" : "Ad (personalized)");
    }
}
