/*
 * Button whose three constructors all apply the ProximaNova Black font from the app's assets.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ProximaNovaBlackButton extends Button {

    public ProximaNovaBlackButton(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaBlackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaBlackButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        // Runs after super, so it replaces any typeface set through XML attributes; each instance
        // loads the font file anew.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Black.otf");
        setTypeface(type);
    }


}
