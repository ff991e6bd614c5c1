/*
 * TextView that sets the ProximaNova Bold asset font in all three constructors, whether it is
 * inflated or created in code.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProximaNovaBoldTextView extends TextView {

    public ProximaNovaBoldTextView(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        // Set after super, so it wins over any typeface from XML attributes; the asset is loaded
        // once per instance.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Bold.otf");
        setTypeface(type);
    }


}
