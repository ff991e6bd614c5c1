/*
 * AutoCompleteTextView that sets the ProximaNova Regular asset font in each of its three
 * constructors, covering both inflation and direct creation.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class ProximaNovaRegularAutoCompleteTextView extends AutoCompleteTextView {

    public ProximaNovaRegularAutoCompleteTextView(Context context) {
        super(context);
        changeTypeFace(context);
    }

    public ProximaNovaRegularAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTypeFace(context);
    }

    public ProximaNovaRegularAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        changeTypeFace(context);
    }

    private void changeTypeFace(Context context) {
        // The font is applied after super, so it takes precedence over any typeface from XML
        // attributes; each instance loads the asset again.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/ProximaNova-Regular.otf");
        setTypeface(type);
    }


}
