/*
 * A TextView that applies Constants.Arial_Regular in all three constructors, so the face is set
 * whether the view is built in code or inflated from XML. It reads the field once, at
 * construction, so later changes to the field do not reach views that already exist.
 */
package solnelia.com.msdreamapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Text_font_ARIAL_narrow extends TextView {

    public Text_font_ARIAL_narrow(Context context) {
        super(context);
        setTypeface(Constants.Arial_Regular);
    }

    public Text_font_ARIAL_narrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Constants.Arial_Regular);
    }

    public Text_font_ARIAL_narrow(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Constants.Arial_Regular);
    }
}
