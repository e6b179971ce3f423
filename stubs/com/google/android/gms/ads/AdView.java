// Stand-in for the ad service's banner view, which no registry here serves: an empty View that
// takes the calls GameActivity makes and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * This passes attrs only to View, so the ad size and ad unit attributes that the real AdView
     * reads from layout XML are ignored.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
