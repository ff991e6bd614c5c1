/*
 * Button whose three constructors all apply the ProximaNova Regular font from the app's assets.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ProximaNovaRegularButton extends Button {

    public ProximaNovaRegularButton(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaRegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaRegularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        // Runs after super, so any typeface given in the layout XML is replaced; the font file is
        // loaded anew for every button.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Regular.otf");
        setTypeface(type);
    }


}
