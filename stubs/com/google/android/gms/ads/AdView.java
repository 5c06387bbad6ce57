// Stand-in for Google Mobile Ads' AdView, which no registry reached here serves. It is an empty
// view that layouts can inflate; loading an ad shows nothing, so it takes no room unless a layout
// gives it a size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
    }
}
