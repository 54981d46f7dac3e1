/*
 * Loads nine font files from the app's assets into the Constants typeface fields. Views that read
 * those fields, such as Text_font_ARIAL_narrow, get a null typeface unless this has run first.
 */
package solnelia.com.msdreamapp.util;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
    /**
     * Each call reads and parses a font file, so this should run once, for example at startup, not
     * once per view. Any Context works, since only its asset manager is used, and each path is
     * relative to the assets folder and must match the file name exactly.
     */
    public static void Apply_Fonts( Context _context) {
        Constants.Arrial_narro = Typeface.createFromAsset(
                _context.getAssets(), "fonts/ARIAL_narrow.TTF");
        Constants.Arial_Regular = Typeface.createFromAsset(
                _context.getAssets(), "fonts/arial_regular.ttf");
        Constants.helveiticaNeue_condensed = Typeface.createFromAsset(
                _context.getAssets(), "fonts/helveiticaNeue_condensed.otf");
        Constants.helveiticaNeuecondensed_Cn = Typeface.createFromAsset(
                _context.getAssets(), "fonts/helveiticaNeuecondensed_Cn.ttf");
        Constants.helveitica_Compress = Typeface.createFromAsset(
                _context.getAssets(), "fonts/helveitica_Compress.otf");
        Constants.helveitica_CondesBold = Typeface.createFromAsset(
                _context.getAssets(), "fonts/helveitica_CondesBold.ttf");
        Constants.helveitica_light_regular = Typeface.createFromAsset(
                _context.getAssets(), "fonts/helveitica_light_regular.ttf");
        Constants.helveitica_heavy = Typeface.createFromAsset(
                _context.getAssets(), "fonts/helveitica_heavy.otf");
        Constants.Capcode = Typeface.createFromAsset(
                _context.getAssets(), "fonts/Capcode.ttf");
    }
}
