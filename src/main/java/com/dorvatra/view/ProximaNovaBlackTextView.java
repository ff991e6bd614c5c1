/*
 * TextView whose three constructors all apply the ProximaNova Black font from the app's assets, so
 * inflated and code-built views match.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProximaNovaBlackTextView extends TextView {

    public ProximaNovaBlackTextView(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaBlackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        // Applied after super, so it overrides any typeface from layout attributes; the font file
        // is loaded again for each instance.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Black.otf");
        setTypeface(type);
    }


}
