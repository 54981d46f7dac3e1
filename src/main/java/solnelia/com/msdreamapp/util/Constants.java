/*
 * Holds app-wide mutable statics: the typefaces that Fonts.Apply_Fonts loads, the screen
 * dimensions, a bitmap and three loan inputs. Nothing is set here, so the typefaces and bitmap
 * stay null and the numbers zero until other code assigns them.
 */
package solnelia.com.msdreamapp.util;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class Constants {
    public static Typeface Arrial_narro;
    public static Typeface Arial_Regular;
    public static Typeface helveiticaNeue_condensed;
    public static Typeface helveiticaNeuecondensed_Cn;
    public static Typeface helveitica_Compress;
    public static Typeface helveitica_CondesBold;
    public static Typeface helveitica_heavy;
    public static Typeface helveitica_light_regular;
    public static Typeface Capcode;
    public static int SCREENHEIGHT;
    public static int SCREENWIDTH;
    public static Bitmap bmp1;
    public static double Principal;
    public static double Rate;
    public static double no_yr;

}
