package files;

import android.content.Context;
import android.content.res.Resources;

import effects.EffectTable;
import jp.eltabex.android.glittereditor.R;

/**
 * Names of the app's private files and the small index tables that go with them. MainActivity's
 * onCreate fills the name tables from the fd_* strings and the item sizes from the density.
 */
public final class FileNames {

    /**
     * App files: 0 settings XML, 1 brush settings, 2 its read guard, 3 session parameters,
     * 4 session guard, 5 temp, 6 undo, 7 redo, 8 copy of a picked image.
     */
    public static String[] names = null;

    /**
     * Edit files: 0 full-size photo, 1 working layer, 2 its mask-size copy, 3 its overlay-size
     * copy, then the four layer images 0, 1, 4 and 3 of the session (4 to 7).
     */
    public static String[] stateNames = null;

    /** Suffix of the data files (".dat"). */
    public static String itemSuffix = null;
    /** Prefix of the twinkle stamp files. */
    public static String twPrefix = null;
    /** Prefix and suffix of the cached shell files FireworkRenderer names. */
    public static String prefix = null;
    public static String suffix = null;

    /** Preset item cell, set in onCreate. */
    public static int itemWidth = 0;
    /**
     * All four stay 0 until onCreate sets them, so any layout built before then gets empty cells.
     */
    public static int itemHeight = 0;
    public static int itemMargin = 0;
    public static int itemSpacing = 0;

    /**
     * Sizes nothing sets at start, so they follow the system density from the first use.
     */
    public static int tabWidth = (int) (80.0f * Resources.getSystem().getDisplayMetrics().density);
    /**
     * Both sizes are scaled once, at class load, from the system density, and the int cast
     * truncates: 50 at density 2.0 gives 100 px, and 80 at density 1.5 gives 120 px.
     */
    public static int pageRowHeight = (int) (50.0f * Resources.getSystem().getDisplayMetrics().density);

    /** Effect type of each tint slider slot; the reset values of the sliders follow it. */
    public static final int[] filterList = EffectTable.fxTypes;

    /**
     * Gradation type of each item of the gradation strip, in strip order: fill, oval, arc, rect,
     * arc rect, linear, bilinear. The type is also the index of the tool's parameter block in
     * PaintParams (0 to 8).
     */
    private static final int[] gradationTypes = {2, 3, 4, 5, 6, 7, 8};

    /**
     * Gradation type of the strip item at index, or -1 outside the strip.
     */
    public static int typeAt(int index) {
        // Any index outside 0..6, negative ones included, gives -1 instead of throwing.
        return (index >= 0 && index < gradationTypes.length) ? gradationTypes[index] : -1;
    }

    /**
     * Parameter block of the selected tool, which the selection state stores as its strip index.
     */
    public static int ordinalOf(int tool) {
        return typeAt(tool);
    }

    /**
     * 0 outside the strip, 1 for the fill item (it covers the whole image), 2 for the shapes
     * that have a region to move and reset.
     */
    public static int categoryOf(int index) {
        int type = typeAt(index);
        // This catches the -1 from outside the strip, since strip types start at 2.
        if (type < 2) {
            return 0;
        }
        // Type 2 is the fill item.
        return type == 2 ? 1 : 2;
    }

    /**
     * Labels of the 15 trim ratio items, in tag order.
     */
    public static String[] getNames(Context context) {
        // Callers index this array by tag, so the resource must list its 15 entries in tag order.
        return context.getResources().getStringArray(R.array.trim_ratio_names);
    }

    /**
     * Titles of the four twinkle sliders: size, angle, spacing, opacity.
     */
    public static String[] getSliderLabels(Context context) {
        return context.getResources().getStringArray(R.array.tw_slider_names);
    }
}
