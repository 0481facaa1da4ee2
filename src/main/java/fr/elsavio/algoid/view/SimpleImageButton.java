/*
 * An image button with a transparent background and zero padding, set in every constructor so the
 * image alone fills the button.
 */
package fr.elsavio.algoid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import fr.elsavio.algoid.R;

public class SimpleImageButton extends ImageButton {

    public SimpleImageButton(Context context) {
        super(context);
        initialize();
    }

    public SimpleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SimpleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
        super.setBackgroundResource(R.drawable.bg_transparent);
        super.setPadding(0, 0, 0, 0);
    }
}
