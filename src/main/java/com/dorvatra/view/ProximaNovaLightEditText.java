/*
 * EditText that applies the ProximaNova Light font from assets and a light gray hint colour in
 * every constructor.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorvatra.app.R;

public class ProximaNovaLightEditText extends EditText {

    public ProximaNovaLightEditText(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaLightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Light.otf");
        setTypeface(type);
        // Called after super, so both the typeface and this hint colour override any values given
        // in the layout XML; the colour comes from the gray_light resource.
        setHintTextColor(context.getResources().getColor(R.color.gray_light));
    }


}
