package metrics;

import android.content.res.Resources;
import android.graphics.Point;

import app.ui.ColorScheme;
import brush.Brush;

/**
 * Screen metrics in pixels and the colour schemes the views read. Every size starts from the
 * system density when the class is first used; MainActivity.onCreate then sets the ones it owns
 * from the activity's display metrics, which agree with these on a device.
 */
public final class Dimens {

    /** Pixels per dp. */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /** The density the dp figures below are given at. */
    public static final float BASE_SCALE = 1.0f;

    /** Screen size, set on the first layout (MainActivity.onWindowFocusChanged). */
    public static final Point screenSize = new Point();

    // Sizes onCreate sets as well.
    public static int cellWidth = dp(80);
    public static int cellHeight = dp(60);
    public static int thumbWidth = dp(80);
    public static int thumbHeight = dp(60);
    public static int iconSize = dp(40);
    public static int rowHeight = dp(50);
    public static int toolbarHeight = dp(50);
    public static int tabHeight = dp(50);
    public static int smallPadding = dp(40);
    public static int panelWidth = dp(400);
    public static int lineWidth = dp(1);
    public static int strokeWidth = dp(1);
    public static int sliderStep = Math.round(dp(40) * 0.025f);
    public static int gap = dp(5);
    public static int dialogPadding = dp(15);
    public static int dialogMargin = dp(15);
    public static int dividerWidth = dp(1);
    public static int borderWidth = dp(2);
    public static int outlineWidth = dp(2);
    public static int textSize = dp(17);
    public static int textMargin = dp(6);
    public static int focusWidth = dp(1);
    public static int selectionStroke = dp(2);
    public static int shadowRadius = dp(2);
    public static int panelHeightLarge = dp(300);
    public static int panelHeight = dp(110);
    public static int bottomBarHeight = dp(40);

    // Bars and buttons. The start menu's privacy strip is half a bar tall, room for a label
    // line; the editor's toolbar stands half a bar below the top, and its buttons (95% of
    // buttonSize) end within toolbarHeight, where the help strip below it starts.
    public static int barHeight = dp(30);
    public static int buttonSize = dp(36);
    public static int buttonHeight = dp(40);
    public static int buttonMargin = dp(20);
    public static int buttonRadius = dp(8);
    public static int headerHeight = dp(50);
    public static int scrollHeight = dp(80);
    public static int pickerSize = dp(240);
    public static int pickerHeight = dp(40);
    public static int unitWidth = dp(40);
    public static int wheelSize = dp(100);
    public static int closeMargin = dp(40);

    // Items, labels and sliders.
    public static int itemSize = dp(50);
    public static int itemHeight = dp(50);
    public static int maxItemWidth = dp(400);
    public static int itemSpacing = dp(10);
    public static int itemPadding = dp(4);
    public static int gradationItemSize = dp(80);
    /** Item height of the gradation row, which fills the row (gradationItemSize tall). */
    public static int gradationLabelHeight = dp(80);
    public static int labelHeight = dp(16);
    public static int labelMargin = dp(14);
    /**
     * Item height of the side bar, the bottom bar and the blur screen's tab bar: a button's
     * height (the bars lay them out at buttonSize), whose preview takes what the label leaves.
     */
    public static int labelTextSize = buttonSize;
    public static int titleTextSize = dp(20);
    public static int sliderHeight = dp(50);
    public static int sliderWidth = dp(280);
    public static int sliderMaxWidth = dp(400);
    public static int maxSliderWidth = dp(400);
    public static int sliderSpacing = dp(8);
    public static int handleSize = dp(30);
    public static int cellSize = dp(40);
    public static int unit = dp(40);
    public static int baseUnit = dp(40);

    // Margins.
    public static int margin = dp(8);
    public static int marginTop = dp(8);
    public static int padding = dp(8);
    public static int panelPadding = dp(8);
    public static int panelMargin = dp(8);
    public static int sideMargin = dp(8);
    /** Left edge of the settings rows' labels, clear of the row-high icon at their left. */
    public static int sideInset = rowHeight;
    public static int edgeMargin = dp(10);
    public static int spacing = dp(10);

    // Line widths and radii of the drawn icons and frames.
    public static int cornerRadius = dp(6);
    public static int radius = dp(4);
    public static int edgeWidth = dp(2);
    public static int brushSize = dp(2);
    public static int baseSize = dp(2);
    public static int defaultSize = dp(2);
    public static int handleOutline = dp(2);
    public static int shapeLineWidth = dp(2);
    public static int DEFAULT_STROKE_WIDTH = dp(2);
    /** Stroke width of the PreviewPanel icon, which passes it in the Brush's width place. */
    public static int shadowColor = dp(2);
    /** Largest tint brush, scaled by the screen like the pen and blur limits. */
    public static int maxTintSize = dp(100);

    /** Colour of icons that are shown but not active. */
    public static int inactiveColor = 0xFF888888;

    // Colour schemes; the tool colours the user picks land in toolColorScheme.
    public static ColorScheme defaultScheme = new ColorScheme();
    public static ColorScheme colorScheme = new ColorScheme();
    public static ColorScheme toolColorScheme = new ColorScheme();
    public static ColorScheme activeScheme = new ColorScheme();
    public static ColorScheme theme = new ColorScheme();
    public static ColorScheme buttonColors = new ColorScheme();
    public static ColorScheme sliderColors = new ColorScheme();
    // The shape tool's slider is styled like the other sliders.
    public static ColorScheme sliderStyle = sliderColors;
    public static ColorScheme panelColors = new ColorScheme();
    public static ColorScheme pickerColors = new ColorScheme();

    /** Icon style of the brush board and colour of the slider page icon. */
    public static Brush brushStyle = new Brush();
    public static Brush highlight = new Brush();

    static {
        // Panels sit on a dark grey so they stand apart from the black behind the photo.
        panelColors.backgroundColor = 0xFF1B1B1B;
        pickerColors.backgroundColor = 0xFF2B2B2B;
        highlight.fillColor = highlight.strokeColor = 0xFFFFCC00;
    }

    private static int dp(float value) {
        return (int) (value * density);
    }
}
