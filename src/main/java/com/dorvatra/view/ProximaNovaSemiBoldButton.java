/*
 * Button that applies the ProximaNova Semibold asset font in every constructor, whether it is
 * inflated from XML or built in code.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ProximaNovaSemiBoldButton extends Button {

    public ProximaNovaSemiBoldButton(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaSemiBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaSemiBoldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        // Runs after super, so it replaces any typeface from the layout; the font file is read
        // again per instance.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Semibold.otf");
        setTypeface(type);
    }


}
