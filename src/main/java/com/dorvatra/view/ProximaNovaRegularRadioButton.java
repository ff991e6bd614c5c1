/*
 * RadioButton that applies the ProximaNova Regular asset font from all three constructors, so
 * inflated and code-created buttons look alike.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class ProximaNovaRegularRadioButton extends RadioButton {

    public ProximaNovaRegularRadioButton(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaRegularRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaRegularRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        // Set after super, so it overrides a typeface from XML attributes; each radio button reads
        // the font asset on its own.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Regular.otf");
        setTypeface(type);
    }


}
