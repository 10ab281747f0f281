/*
 * Builds one bitmap font when the class loads, with kerning at 10 percent and special kerning on,
 * and hands that same instance to every caller; it also offers two click-sound hooks.
 */
package csa.jmom.config;

import csa.gui.bitmapfont.BitmapFont;
import csa.tiletools.tiles.Tile;

public class UIConfig 
{
    private static BitmapFont FONTBASE = null;
    static
    {
        if (FONTBASE == null)
        {
            FONTBASE = Tile.buildBitmapFont("Font", "CSAFont");
            FONTBASE.setKerningPercent(10);
            FONTBASE.setSpecialKerning(true);
        }
    }
    
    public static BitmapFont getBaseFont()
    {
        return FONTBASE;
    }
    
    public static void doSoundSelectClick()
    {
    }
    
    public static void doSoundActionClick()
    {
    }
}
