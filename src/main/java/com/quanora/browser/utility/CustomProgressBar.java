/*
 * A ProgressBar subclass with no added behaviour. It keeps the code and XML-inflation constructors
 * so layouts can use it.
 */
package com.quanora.browser.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
