/*
 * Drives the photo editor: builds its bars and panels, takes a photo from a picker, the camera or
 * a shared stream through a trim view and ActivityTasks, and shows it as sprite layers 0 to 4 of
 * editCanvas. Canvas touch phases route strokes to the sink that brushParams.mode selects, and
 * each stroke's dirty region goes into historyStore for undoStep and redoStep. The blur screen
 * edits copies of the applied parameters and re-renders under renderLock; refreshPreview then
 * commits or drops those edits. panelState tracks the open panel, saveState writes the session
 * files that loadProject and tryLoadImage read back, and lifecycle callbacks save, reload and
 * manage ads.
 */
package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.anim.ActionTask;
import app.brush.BoardView;
import app.brush.BrushPicker;
import app.brush.BrushPreset;
import app.brush.ColorValues;
import app.brush.EffectValues;
import app.brush.ImageFilter;
import app.brush.PatternPickerView;
import app.brush.ShapeToolListener;
import app.brush.ShapeToolView;
import app.brush.ToolListener;
import app.brush.ToolPanelView;
import app.brush.TrackGrid;
import app.color.ColorMath;
import app.consent.ConsentManager;
import app.core.EditCanvasView;
import app.core.ProgressListener;
import app.core.Sprite;
import app.core.SpriteRenderer;
import app.crop.ChangeListener;
import app.crop.CropState;
import app.crop.CropView2;
import app.crop.EditorCallback;
import app.crop.GaugeState;
import app.crop.HintHost;
import app.crop.HintOverlay;
import app.crop.MenuBarView;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import app.crop.SaveManager;
import app.crop.SizeOffsetPanel;
import app.crop.ToolbarLayout;
import app.fireworks.BrushSettings2;
import app.fireworks.FireworkRenderer;
import app.fireworks.GestureListener;
import app.fireworks.MaskBrush;
import app.fireworks.PixelBrush;
import app.fireworks.SmudgeBrush;
import app.fireworks.StrokeDrawer;
import app.fireworks.StrokeSession;
import app.image.AppUtils;
import app.image.render.GeometryUtil;
import app.paint.PaintFactory;
import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.ModeState;
import app.settings.SettingsView;
import app.settings.ShellSpec;
import app.settings.ToolState;
import app.task.ActivityTask;
import app.task.DelayedAction;
import app.task.ReviewDialogListener;
import app.task.SaveTask;
import app.task.ValueUpdateRunnable;
import app.ui.ActionListener;
import app.ui.AnimatedItem;
import app.ui.BitmapTile;
import app.ui.BitmapView;
import app.ui.ButtonRow;
import app.ui.ChoiceListener;
import app.ui.ColorListener;
import app.ui.ColorScheme;
import app.ui.EditorPanel;
import app.ui.HistoryListener;
import app.ui.ItemMetrics;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import app.ui.LabeledItemLayout;
import app.ui.NoOpAnimation;
import app.ui.PaletteView;
import app.ui.PopupMenuView;
import app.ui.ResultListener;
import app.ui.SelectableScrollView;
import app.ui.SelectionOverlay;
import app.ui.ShapePreviewView2;
import app.ui.ShapeView;
import app.ui.SlotPanel;
import app.ui.SnapScrollView;
import app.ui.StripScrollView;
import app.ui.TabBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;
import brush.Brush;
import brush.BrushSettings;
import brush.ColorPicker;
import buffer.BitmapBuffer;
import codec.SettingsCodec;
import decode.ImageDecoder;
import device.DeviceInfo;
import drawing.ParamCodec;
import drawing.StrokeSink;
import effects.EffectTable;
import files.FileNames;
import jp.eltabex.android.anim.AnimatorPlaceholder;
import jp.eltabex.android.common.AdHelper;
import jp.eltabex.android.imaging.ColorConverter;
import jp.eltabex.android.imaging.ImageMath;
import jp.eltabex.android.trace.Tracer;
import media.MediaUtil;
import metrics.Dimens;
import model.SaveRequest;
import paint.PaintParams;
import settings.SettingsListener;
import task.AdLoadCallback;
import task.AnimationCallback;
import task.FadeAction;
import task.RefreshTask;
import task.UiVisibilityListener;
import tasks.HandlerTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class MainActivity extends Activity implements View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener, ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener,
        PolygonTool, ImageFilter, ShapeToolListener, ItemSelectListener, GestureListener, HintHost, ToolListener, HistoryListener, EditorCallback, SettingsListener, ChoiceListener {
    public static final int REQUEST_CODE = 1;
    /**
     * Selection mode in which showToolPanel binds the strength slider as a live control and
     * setToolValue writes it; in any other mode the slot is filled but left out of the bound
     * count.
     */
    private static final int DEFAULT_MODE = 0;
    /**
     * Ordinals that FileNames.ordinalOf returns for editedSelection.tool. showToolPanel and
     * setToolValue both switch on them to pick which PaintParams entry their sliders read and
     * write, so the two methods must list the same sliders in the same order for each ordinal.
     */
    private static final int TOOL_SPRAY = 0;
    private static final int TOOL_ERASE = 1;
    private static final int TOOL_GRAYSCALE = 2;
    private static final int TOOL_BLUR = 3;
    private static final int TOOL_SEPIA = 4;
    private static final int TOOL_MOSAIC = 5;
    private static final int TOOL_POINT = 6;
    private static final int TOOL_LINE = 7;
    private static final int TOOL_SPOIDON = 8;

    // ===== GL Renderer =====
    public EditCanvasView editCanvas;

    // ===== Ads =====
    public AdView adView = null;
    /**
     * Full-screen ad requested by loadInterstitialAd; releaseAds clears its content callback and
     * drops it.
     */
    public InterstitialAd interstitialAd = null;
    /**
     * Final and set to PERSONALIZED; buildAdRequest switches on it to choose the network extras of
     * every request.
     */
    public final ConsentStatus consentStatus = ConsentStatus.PERSONALIZED;
    /**
     * onResume requests a banner again only while this is false and the banner's tag is not
     * Boolean true, and sets it back to true just before loading.
     */
    public boolean adsAllowed = true;
    /**
     * 1 once initAds has set up the banner and the interstitial, so onResume resumes them; 2 makes
     * onResume release them; any other value makes onResume go through initConsent.
     */
    public int adState = 0;
    /**
     * True from onPause until the next onResume.
     */
    public boolean consentPending = false;
    // ===== State =====
    public boolean adsLoading = false;
    /**
     * Usable area that every panel width and offset is derived from. onCreate starts it at the
     * display size less 50 dp, and the first window focus and updateViewSize replace it with
     * rootLayout's measured size.
     */
    public final Point screenSize = new Point(0, 0);
    /**
     * Copied into the trim view's bounds when loadImage(Uri) builds that view.
     */
    public final Point touchPoint = new Point();
    /**
     * Both are filled from the default display in onCreate; getRealSize counts the system
     * decorations that getSize leaves out.
     */
    public final Point displaySize = new Point();
    public final Point realDisplaySize = new Point();
    /**
     * Loaded and written back in onCreate. saveState stamps sessionDateTime into it, and onResume
     * compares that stamp with the saved file to decide whether the session must be reloaded.
     */
    public final AppSettings appSettings = new AppSettings();
    /**
     * Photo and view geometry: sizes, scales and zoom state. computeLayoutSizes derives it,
     * saveState writes it, and the session loaders read it back.
     */
    public final ImageInfo imageInfo = new ImageInfo();
    /**
     * Open tab of the blur screen: 1 adjustment sliders, 2 tool sliders, 3 gradation shapes, -1
     * none. switchTab writes it, and openBlurScreen turns any other value into 1.
     */
    public int currentMode = 1;
    /**
     * Which panel owns the screen: 0 main bars, 3 blur screen, 4 tool panel, 5 preview, 6 eraser
     * size panel, 7 shape tool. restoreMode, onValueChanged, onKeyDown, onPause and onResume
     * branch on it.
     */
    public int panelState = 0;
    /**
     * Action asked for by onValueChanged or the back key while another panel is in front; it is
     * set just before restoreMode closes that panel.
     */
    public int pendingAction = 0;
    /**
     * Tool panel page to reopen. restoreEffectState stores the open page, or the previous one when
     * none is open, and openToolPanel selects it again.
     */
    public int currentFxIndex = 0;
    /**
     * Preset tab that openToolPanel selects; a value outside 0 to 10 falls back to 1.
     */
    public int selectedPresetTab = 1;
    /**
     * Pivot and scale of appSettings as they were when the settings screen last opened; -1 until
     * it first opens.
     */
    public int savedPivotX = -1;
    public int savedPivotY = -1;
    public int savedScale = -1;
    /**
     * A quarter of layer 0's shorter side, set by computeLayoutSizes. Hardness sliders map their 0
     * to 100 range onto 0 up to this value, so it must be set before showToolPanel or setToolValue
     * run.
     */
    public float softestEdge = 0;
    /**
     * How far above the finger the cursor is drawn: the brush offset in modes 0 and 1, the gauge
     * value in mode 2. Divided by the layer scale, it becomes the stroke sink's offset when a
     * stroke starts.
     */
    public float cursorOffset = 0.0F;
    /**
     * Set by the help tap in onValueChanged to the step that follows the one it shows.
     */
    public int hintStep = 0;
    /**
     * Last picker choice passed to openPicker.
     */
    public boolean useDocumentPicker = true;
    /**
     * Image Uri taken from the launch intent's STREAM extra; loadPendingUri loads it once and then
     * clears it.
     */
    public Uri outputUri = null;
    /**
     * Uri of the photo being fetched: the camera's output file, replaced by the picker's result
     * data in onActivityResult. It is kept across recreation under key ss01.
     */
    public Uri inputUri = null;
    /**
     * Trim in progress: the source Uri and the decoded bitmap shown by the trim view.
     * releaseTempBitmap recycles the bitmap and drops this state.
     */
    public CropState cropState = null;

    // ===== Flags =====
    public boolean livePreview = false;
    /**
     * Set together with each renderLock acquisition that starts a render task.
     */
    public boolean isLoading = false;
    /**
     * Result of the last delayed-retry post; while it is true no second retry is posted.
     */
    public boolean retryPending = false;
    /**
     * Bit value 2: the first window-focus layout has run. Bit value 8: an external picker or
     * camera is in front, so onPause keeps the session files; onCreate and instance restore keep
     * only this bit. Bit value 4 stops handleLoadResult from showing the start menu.
     */
    public int flags = 0;

    // ===== Semaphores =====
    public final Semaphore renderLock = new Semaphore(1);
    /**
     * Serializes undoStep with offerPreviewData, so a new stroke's undo record is not offered
     * while an undo is being applied.
     */
    public final Semaphore saveLock = new Semaphore(1);
    /**
     * Serializes redoStep with offerImageData.
     */
    public final Semaphore dataLock = new Semaphore(1);
    // ===== Dirty flags =====
    // Bit set of the layers changed by undo/redo
    public int dirtyFlags = 0;
    /**
     * tryLoadImage and onResume set bit value 1 before starting the split task; reloadImage sets 1
     * and 2 and waits while any bit is set; resetState clears it.
     */
    public int saveFlags = 0;

    // ===== Undo history =====
    public final SaveManager historyStore = new SaveManager();
    /**
     * Repeats undo or redo while the button is held; every path that stops it cancels it and sets
     * it to null.
     */
    public Timer repeatTimer = null;

    // ===== Parameters =====
    public final ModeState appliedAdjustment = new ModeState(0);
    public final ModeState editedAdjustment = new ModeState(0);
    public final ToolState appliedToolState = new ToolState();
    public final ToolState editedToolState = new ToolState();
    public final PaintParams appliedPaintParams = new PaintParams();
    public final PaintParams editedPaintParams = new PaintParams();
    /**
     * Starting regions for the current photo, set by computeLayoutSizes; the button row's reset
     * restores them.
     */
    public final PaintParams defaultPaintParams = new PaintParams();

    // ===== UI Layout =====
    public FrameLayout rootLayout = null;
    public LinearLayout adContainer = null;
    public LinearLayout adLayout = null;
    public View coverView = null;
    public ToolbarLayout toolbar = null;
    public ItemStripLayout blurOptionsBar = null;
    public ItemStripLayout bottomPanel = null;
    public ItemStripLayout sidePanel = null;
    public ItemStripLayout blurTintOptionsBar = null;
    public SelectableScrollView gradationScroller = null;
    public ButtonRow buttonBar = null;
    public SlotPanel adjustmentGroup = null;
    public SelectionOverlay selectionOverlay = null;
    public EditorPanel previewPanel = null;
    public TabBarView completePanel = null;
    public SizeOffsetPanel sizeOffsetPanel = null;
    public MenuBarView startMenu = null;
    public CropView2 trimView = null;
    public PopupMenuView popupMenu = null;
    public BoardView boardView = null;
    public ColorPicker offsetPreview = null;
    public ShapeView cursorView = null;
    public HintOverlay hintOverlay = null;
    public SettingsView settingsView = null;
    public ColorScheme colorScheme = new ColorScheme();
    // Tool colour items (background, normal, selected) that colorScheme was last coloured with;
    // AppUtils.applyColorScheme sets them, and the settings screen re-colours only on a change.
    public int toolColorBackground = -1;
    public int toolColorNormal = -1;
    public int toolColorSelect = -1;
    /**
     * Selected gradation tool, mode and offsets, in the same applied and edited pairing as the
     * parameter sets above.
     */
    public final ImageDecoder appliedSelection = new ImageDecoder();
    public final ImageDecoder editedSelection = new ImageDecoder();
    /**
     * Stroke state shared with editCanvas, since onCreate makes it the canvas's strokeSession: the
     * collected points, the step intervals and the two sinks that selectTool routes.
     */
    public final StrokeSession drawState = new StrokeSession();
    /**
     * Stroke sinks for brush modes 0, 1 and 2. onCreate creates them and binds them to layers 4
     * and 3.
     */
    public SmudgeBrush smudgeBrush = null;
    public PixelBrush pixelBrush = null;
    public BrushSettings2 brushSettings = null;
    public MaskBrush maskBrush = null;

    /**
     * Given the settings, the brushes, the fireworks engine and the canvas by buildLayout.
     */
    public final StrokeDrawer strokeDrawer = new StrokeDrawer();
    public final PointF strokeAnchor = new PointF();

    /**
     * Cleared at each stroke start.
     */
    public boolean anchorSet = false;
    // ===== Misc state =====
    public final GaugeState gaugeState = new GaugeState();
    /**
     * Brush and twinkle settings. buildLayout sets the maxima and starting values,
     * onWindowFocusChanged loads saved ones over them, and saveState writes them to names[1].
     */
    public final GameSettings brushParams = new GameSettings();
    // Preset row last picked in the brush picker.
    public int brushRow = 0;
    /**
     * Palette, preset icons, shape grid and preset points that the panels and strokes draw from;
     * buildLayout initialises it.
     */
    public final FireworkRenderer fireworkRenderer = new FireworkRenderer();
    public PatternPickerView patternPicker = null;

    public ToolPanelView toolPanel = null;
    public ProgressDialog progressDialog = null;
    public ShapeToolView shapeToolView = null;
    /**
     * Rendered result shown by the preview panel; releasePreview or releaseResources recycles it.
     */
    public Bitmap previewBitmap = null;
    /**
     * Base and overlay waiting for applyEdits to upload them to layers 0 and 1.
     */
    public BitmapBuffer pendingBase = null;
    public BitmapBuffer pendingOverlay = null;
    /**
     * Blur-screen snapshots at the main and sub scales: the bases come from state files 2 and 3,
     * the overlays are scaled down from layer 1. openBlurScreen creates them, refreshPreview and
     * releaseResources drop them.
     */
    public BitmapBuffer mainScaleBase = null;
    public BitmapBuffer subScaleBase = null;
    public BitmapBuffer mainScaleOverlay = null;
    public BitmapBuffer subScaleOverlay = null;
    /**
     * Layer 1 at the base scale, filled by openBlurScreen together with the two overlays.
     */
    public BitmapBuffer overlayMask = null;
    /**
     * Undo copies of layers 4 and 3, taken at each stroke start by intersects;
     * applyCurrentSelection cuts the stroke's region out of them.
     */
    public final BitmapBuffer sourceImage = new BitmapBuffer();
    public final BitmapBuffer redoBitmap = new BitmapBuffer();

    /**
     * Builds each bar and panel only while its field is null, so a repeat call keeps the existing
     * views and only recomputes the brush maxima, the gauge and the renderer wiring. Bars are
     * placed by getViewOffset, which reads the heights of bars built earlier, so bottomPanel must
     * exist before sidePanel and toolbar before blurOptionsBar. The call ends with the controls
     * disabled.
     */
    public final void buildLayout() {
        int toolbarHeight = Dimens.toolbarHeight;
        int panelHeight = Dimens.panelHeight;
        int gradationBarHeight = Dimens.gradationItemSize;
        int buttonSize = Dimens.buttonSize;
        int panelMargin = Dimens.panelMargin;
        int itemSpacing = Dimens.itemSpacing;
        Point size = screenSize;
        float width = size.x;
        float height = size.y;
        // The image info gets the current screen size before any view is sized.
        imageInfo.setViewSize(width, height);
        AppUtils.setWidth(adView, size.x);
        if (toolbar == null) {
            int barWidth = size.x;
            ToolbarLayout toolbarLayout = new ToolbarLayout(this);
            toolbarLayout.host = this;
            toolbarLayout.setBackgroundColor(0);
            toolbarLayout.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, toolbarHeight));
            toolbarLayout.layoutButtons(barWidth, itemSpacing, itemSpacing, buttonSize);
            toolbar = toolbarLayout;
            AppUtils.setTopMargin(toolbarLayout, getViewOffset(toolbarLayout));
        }
        if (blurOptionsBar == null) {
            int barWidth = size.x;
            // Items are 95 % of a button: a button size of 100 px gives 95 px items.
            int iconSize = (int) (buttonSize * 0.95F);
            ItemStripLayout strip = new ItemStripLayout(this, ItemStripLayout.TypeValueChange);
            strip.listener = this;
            strip.setBackgroundColor(0);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, iconSize));
            Brush[] icons = new Brush[1];
            Brush icon = new Brush();
            icon.kind = 1;
            icon.shapeId = 28;
            icon.scale = 0.725F;
            icon.fillColor = -1;
            icon.strokeColor = -1;
            icon.strokeWidth = Dimens.strokeWidth;
            icon.rotation = 0.0F;
            icon.ratio = 1.0F;
            icon.style = 2;
            icons[0] = icon;
            // A single item with no label; it is the hint button that onValueChanged answers on
            // index 0 of this bar.
            strip.addItems(icons, new String[]{null}, iconSize, iconSize, 0, 0);
            strip.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, Dimens.panelColors.backgroundColor), 0);
            blurOptionsBar = strip;
            AppUtils.setTopMargin(strip, getViewOffset(strip));
        }
        if (bottomPanel == null) {
            int barWidth = size.x;
            int strokeWidth = Dimens.strokeWidth;
            ItemStripLayout strip = new ItemStripLayout(this, ItemStripLayout.TypeValueChange);
            strip.listener = this;
            strip.setBackgroundColor(Dimens.panelColors.backgroundColor);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            // Four slots: blur and twinkle items 1.5 buttons wide at the ends, with two
            // placeholder slots of shapeId -1 between them.
            Brush[] icons = new Brush[4];
            Brush blurIcon = new Brush();
            blurIcon.kind = 1;
            blurIcon.shapeId = 1;
            blurIcon.scale = 0.85F;
            blurIcon.fillColor = -1;
            blurIcon.strokeColor = -1;
            float iconStroke = blurIcon.strokeWidth = strokeWidth;
            blurIcon.rotation = 180.0F;
            blurIcon.ratio = 0.5F;
            blurIcon.style = 0;
            icons[0] = blurIcon;
            String blurLabel = getString(R.string.tool_tw_blur);
            int wideItemWidth = (int) (buttonSize * 1.5F);
            Brush emptyIcon1 = new Brush();
            emptyIcon1.kind = 1;
            emptyIcon1.shapeId = -1;
            icons[1] = emptyIcon1;
            Brush emptyIcon2 = new Brush();
            emptyIcon2.kind = 1;
            emptyIcon2.shapeId = -1;
            icons[2] = emptyIcon2;
            int itemsWidth = wideItemWidth + 0 + buttonSize + buttonSize;
            Brush twinkleIcon = new Brush();
            twinkleIcon.kind = 1;
            twinkleIcon.shapeId = 27;
            twinkleIcon.scale = 0.85F;
            twinkleIcon.fillColor = -1;
            twinkleIcon.strokeColor = -1;
            twinkleIcon.strokeWidth = iconStroke;
            twinkleIcon.rotation = 0.0F;
            twinkleIcon.ratio = 0.5F;
            twinkleIcon.style = 0;
            icons[3] = twinkleIcon;
            strip.createItems(icons, new String[]{blurLabel, null, null, getString(R.string.tool_tw)},
                    new int[]{wideItemWidth, buttonSize, buttonSize, wideItemWidth}, Dimens.barItemHeight, 0, 0);
            // Centre the items horizontally within the bar
            int sidePadding = (int) ((barWidth - (itemsWidth + wideItemWidth)) * 0.5F);
            // Example: barWidth 1080 and buttonSize 100 give wide items of 150, itemsWidth 350, a
            // content width of 500 and 290 px of padding on each side.
            strip.layoutItems(barWidth, sidePadding, sidePadding, buttonSize);
            bottomPanel = strip;
            // Touches on the bar reach onTouch, which turns a release on a view without a click
            // listener into performClick.
            strip.setOnTouchListener(this);
            ItemStripLayout modeBar = bottomPanel;
            AppUtils.setTopMargin(modeBar, getViewOffset(modeBar));
        }
        if (adjustmentGroup == null) {
            int barWidth = size.x;
            SlotPanel panel = new SlotPanel(this);
            panel.listener = this;
            // palette is assigned and its background read in one step; the button below the slots
            // gets a fixed text colour on the panel background.
            panel.setBackgroundColor((panel.palette = Dimens.panelColors).backgroundColor);
            panel.button.setTextColor(-32897);
            panel.button.setBackgroundColor(panel.palette.backgroundColor);
            panel.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            panel.resizeItems(barWidth, panelHeight);
            adjustmentGroup = panel;
            panel.setOnTouchListener(this);
            SlotPanel addedPanel = adjustmentGroup;
            AppUtils.setTopMargin(addedPanel, getViewOffset(addedPanel));
        }
        // Brush maxima scale with the shorter screen side against a 320 dp reference. Example at
        // density 2 on a 1080 px side: the reference is 640 px, the factor 1.6875, the pen maximum
        // max(48, 81) = 81 and the blur maximum 200 × 1.6875 = 337.5.
        float shortSide = Math.min(size.x, size.y);
        GameSettings settings = brushParams;
        float density = Dimens.density;
        float penSize = (int) (24.0F * density);
        float scale = shortSide / (int) (320.0F * density);
        float scaledPenSize = penSize * scale;
        float blurSize = (int) (100.0F * density) * scale;
        // Keeps the larger of the two, so the pen maximum never drops below 24 dp however small
        // the screen is.
        if (!(penSize > scaledPenSize)) {
            penSize = scaledPenSize;
        }
        float tintSize = Dimens.maxTintSize;
        // A non-positive size only falls back for the starting values below; the maximum in
        // settings is written only when the computed size is positive, so otherwise it keeps its
        // previous value.
        if (penSize <= 0.0F) {
            penSize = 64.0F;
        } else {
            settings.maxSize = penSize;
        }
        if (blurSize <= 0.0F) {
            blurSize = 200.0F;
        } else {
            settings.maxBlurSize = blurSize;
        }
        if (tintSize <= 0.0F) {
            tintSize = 200.0F;
        } else {
            settings.maxTintSize = tintSize;
        }
        // Starting values: pen at a fifth of its maximum, blur size at its maximum, blur amount
        // and tint size at zero, full opacity.
        settings.size = penSize * 0.2F;
        settings.blurAmount = 0.0F;
        settings.blurSize = blurSize * 1.0F;
        settings.opacity = 1.0F;
        settings.tintSize = tintSize * 0.0F;
        // The colour history is cleared and only slot 0 gets a value.
        int[] colorHistory = settings.colorHistory;
        Arrays.fill(colorHistory, 0);
        colorHistory[0] = 33554431;
        settings.particleCount = 25;
        settings.particleLayers = 3;
        settings.particleSpread = 2;
        // Gauge ranges follow the brush maxima: the offset runs up to maxTintSize and the eraser
        // radius up to twice the pen maximum. With a pen maximum of 81, scale is 162 and the limit
        // starts there; the fallbacks are 200 and 64, and the limit never goes below 16.
        int maxSize = (int) settings.maxTintSize;
        GaugeState gauge = gaugeState;
        gauge.maxValue = maxSize;
        int handleSize = gauge.scale = (int) settings.maxSize * 2;
        if (maxSize <= 0) {
            gauge.maxValue = 200;
        }
        if (handleSize <= 0) {
            gauge.scale = 64;
        }
        if ((gauge.limit = gauge.scale) < 16) {
            gauge.limit = 16;
        }
        int foreground = this.colorScheme.accentColor;
        FireworkRenderer fireworks = fireworkRenderer;
        // Initialised with the settings and the accent colour before the stroke drawer takes it as
        // its engine.
        fireworks.init(this, settings, foreground);
        SmudgeBrush smudge = smudgeBrush;
        PixelBrush pixel = pixelBrush;
        EditCanvasView canvas = this.editCanvas;
        // The stroke drawer shares these objects rather than copies, so later changes to
        // brushParams or the brushes reach it directly; tmpPoint carries the usable screen size.
        StrokeDrawer renderer = this.strokeDrawer;
        renderer.settings = settings;
        renderer.smudgeBrush = smudge;
        renderer.pixelBrush = pixel;
        renderer.brushEngine = fireworks;
        renderer.canvasHelper = canvas;
        renderer.tmpPoint.set(size.x, size.y);
        // Side bar: items 0 to 2 select tools 0 to 2 through selectTool, while items 3 and 4
        // toggle the fill and filter modes.
        if (sidePanel == null) {
            int barWidth = size.x;
            int itemWidth = (int) (buttonSize * 1.5F);
            int strokeWidth = Dimens.strokeWidth;
            ItemStripLayout strip = new ItemStripLayout(this, ItemStripLayout.TypeValueChange);
            strip.listener = this;
            strip.setBackgroundColor(Dimens.panelColors.backgroundColor);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            Brush[] icons = new Brush[5];
            Brush penIcon = new Brush();
            penIcon.kind = 1;
            penIcon.shapeId = 29;
            penIcon.scale = 0.85F;
            penIcon.fillColor = -1;
            penIcon.strokeColor = -1;
            float iconStroke = strokeWidth;
            penIcon.strokeWidth = iconStroke;
            penIcon.rotation = 0.0F;
            penIcon.ratio = 0.5F;
            penIcon.style = 0;
            icons[0] = penIcon;
            String penLabel = getString(R.string.tool_tw_pen);
            Brush colorIcon = new Brush();
            colorIcon.kind = 1;
            colorIcon.shapeId = 2;
            colorIcon.scale = 0.85F;
            colorIcon.fillColor = -1;
            colorIcon.strokeColor = -1;
            colorIcon.strokeWidth = iconStroke;
            colorIcon.rotation = 0.0F;
            colorIcon.ratio = 0.5F;
            colorIcon.style = 0;
            icons[1] = colorIcon;
            String colorLabel = getString(R.string.tool_tw_color);
            Brush eraserIcon = new Brush();
            eraserIcon.kind = 1;
            eraserIcon.shapeId = 3;
            eraserIcon.scale = 0.85F;
            eraserIcon.fillColor = -1;
            eraserIcon.strokeColor = -1;
            eraserIcon.strokeWidth = iconStroke;
            eraserIcon.rotation = 0.0F;
            eraserIcon.ratio = 0.5F;
            eraserIcon.style = 0;
            icons[2] = eraserIcon;
            String eraserLabel = getString(R.string.tool_tw_eraser);
            Brush locusIcon = new Brush();
            locusIcon.kind = 1;
            locusIcon.shapeId = 24;
            locusIcon.scale = 0.725F;
            locusIcon.fillColor = -1;
            locusIcon.strokeColor = -1;
            locusIcon.strokeWidth = Dimens.strokeWidth;
            locusIcon.rotation = 0.0F;
            locusIcon.ratio = 0.25F;
            locusIcon.style = 2;
            icons[3] = locusIcon;
            String locusLabel = getString(R.string.tool_tw_locus);
            Brush randomIcon = new Brush();
            randomIcon.kind = 1;
            randomIcon.shapeId = 25;
            randomIcon.scale = 0.725F;
            randomIcon.fillColor = -1;
            randomIcon.strokeColor = -1;
            randomIcon.strokeWidth = Dimens.strokeWidth;
            randomIcon.rotation = 0.0F;
            randomIcon.ratio = 1.0F;
            randomIcon.style = 2;
            icons[4] = randomIcon;
            strip.addItems(icons,
                    new String[]{penLabel, colorLabel, eraserLabel, locusLabel,
                    getString(R.string.tool_tw_random)}, itemWidth, Dimens.barItemHeight, 0, 0);
            strip.layoutItems(barWidth, panelMargin, panelMargin, itemWidth);
            sidePanel = strip;
            strip.setOnTouchListener(this);
            ItemStripLayout toolBar = sidePanel;
            AppUtils.setTopMargin(toolBar, getViewOffset(toolBar));
            // These calls come after sidePanel is assigned, so anything they do with that
            // field sees the new bar. They run only when the bar is first built.
            setFillEnabled(settings.fillMode);
            setFilterMode(settings.filterMode);
            selectTool(settings.mode);
        }
        // Blur-screen bar: items 0 and 4 cancel and apply the blur screen, items 1 to 3 switch its
        // tabs.
        if (blurTintOptionsBar == null) {
            int barWidth = size.x;
            ItemStripLayout strip = new ItemStripLayout(this, ItemStripLayout.TypeValueChange);
            strip.listener = this;
            strip.setBackgroundColor(Dimens.panelColors.backgroundColor);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            int strokeWidth = Dimens.strokeWidth;
            Brush[] icons = new Brush[5];
            Brush leftIcon = new Brush();
            leftIcon.kind = 1;
            leftIcon.shapeId = 16;
            leftIcon.scale = 0.65F;
            leftIcon.fillColor = -32897;
            leftIcon.strokeColor = -32897;
            float iconStroke = strokeWidth;
            leftIcon.strokeWidth = iconStroke;
            leftIcon.rotation = 0.0F;
            leftIcon.ratio = 0.5F;
            leftIcon.style = 2;
            icons[0] = leftIcon;
            Brush tintIcon = new Brush();
            tintIcon.kind = 1;
            tintIcon.shapeId = 0;
            tintIcon.scale = 0.85F;
            tintIcon.fillColor = -1;
            tintIcon.strokeColor = -1;
            tintIcon.strokeWidth = iconStroke;
            tintIcon.rotation = 0.0F;
            tintIcon.ratio = 0.5F;
            tintIcon.style = 0;
            icons[1] = tintIcon;
            String tintLabel = getString(R.string.tool_tool_blur_tint);
            int wideItemWidth = (int) (buttonSize * 1.75F);
            Brush blurIcon = new Brush();
            blurIcon.kind = 0;
            blurIcon.shapeId = 24000;
            blurIcon.scale = 0.85F;
            blurIcon.fillColor = -1;
            blurIcon.strokeColor = -1;
            blurIcon.strokeWidth = iconStroke;
            blurIcon.rotation = 180.0F;
            blurIcon.ratio = 0.5F;
            blurIcon.style = 2;
            icons[2] = blurIcon;
            String blurLabel = getString(R.string.tool_tool_blur_blur);
            Brush gradationIcon = new Brush();
            gradationIcon.kind = 1;
            gradationIcon.shapeId = 17;
            gradationIcon.scale = 0.85F;
            gradationIcon.fillColor = -1;
            gradationIcon.strokeColor = -1;
            gradationIcon.strokeWidth = (int) (Dimens.density * 4.0F);
            gradationIcon.rotation = 0.0F;
            gradationIcon.ratio = 0.5F;
            gradationIcon.style = 0;
            icons[3] = gradationIcon;
            String gradationLabel = getString(R.string.tool_tool_blur_gradation);
            Brush rightIcon = new Brush();
            rightIcon.kind = 1;
            rightIcon.shapeId = 15;
            rightIcon.scale = 0.65F;
            rightIcon.fillColor = -16745729;
            rightIcon.strokeColor = -16745729;
            rightIcon.strokeWidth = iconStroke;
            rightIcon.rotation = 0.0F;
            rightIcon.ratio = 0.5F;
            rightIcon.style = 2;
            icons[4] = rightIcon;
            // Widths alternate between one button and 1.75 buttons, so the three labelled tab
            // items get room for their text.
            strip.createItems(icons, new String[]{null, tintLabel, blurLabel, gradationLabel, null}, new int[]{buttonSize, wideItemWidth, buttonSize, wideItemWidth, buttonSize}, Dimens.barItemHeight, 0, 0);
            strip.layoutItems(barWidth, panelMargin, panelMargin, buttonSize);
            blurTintOptionsBar = strip;
            strip.setOnTouchListener(this);
            ItemStripLayout toolBar = blurTintOptionsBar;
            AppUtils.setTopMargin(toolBar, getViewOffset(toolBar));
        }
        // Two round buttons shown above the blur screen: a bitmap reset button and a shape button.
        if (buttonBar == null) {
            int barWidth = size.x;
            ButtonRow buttonRow = new ButtonRow(this, 1);
            buttonRow.listener = this;
            buttonRow.setBackgroundColor(0);
            buttonRow.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, buttonSize));
            BitmapTile[] tiles = new BitmapTile[2];
            BitmapTile resetTile = new BitmapTile();
            resetTile.image = BitmapFactory.decodeResource(getResources(), R.mipmap.reset);
            tiles[0] = resetTile;
            BitmapTile shapeTile = new BitmapTile();
            shapeTile.kind = 0;
            shapeTile.shapeId = 24000;
            shapeTile.scale = 0.85F;
            shapeTile.fillColor = -1;
            shapeTile.strokeColor = -1;
            shapeTile.strokeWidth = Dimens.strokeWidth;
            shapeTile.rotation = 180.0F;
            shapeTile.ratio = 0.5F;
            shapeTile.style = 0;
            tiles[1] = shapeTile;
            String[] labels = {null, null};
            int[] widths = {buttonSize, buttonSize};
            int iconSize = (int) (buttonSize * 0.95F);
            Context context = buttonRow.getContext();
            // Earlier items are removed and their bitmaps cleared before the list is rebuilt.
            buttonRow.removeAllViews();
            ArrayList items = buttonRow.items;
            for (LabeledItemLayout item : (ArrayList<LabeledItemLayout>) items) {
                View content = item.content;
                if (content != null && content instanceof BitmapView) {
                    AppUtils.clearImage((BitmapView) content);
                }
            }
            items.clear();
            int clickableIndex = 0;
            for (int index = 0; index < 2; index++) {
                BitmapTile tile = tiles[index];
                View view;
                // A tile with a bitmap becomes a BitmapView; one without becomes a ShapeView
                // drawing its shape data.
                if (tile.image == null) {
                    ShapeView shapeView = new ShapeView(context);
                    view = shapeView;
                    shapeView.setShapeData(tile);
                } else {
                    BitmapView bitmapView = new BitmapView(context);
                    view = bitmapView;
                    bitmapView.setImageBitmap(tile.image);
                }
                View itemView = LabeledItemLayout.create(buttonRow.getContext(), view, labels[index], widths[index], iconSize, 0, 0);
                // Only tiles with shapeId 0 or above answer clicks, and their tags count 0, 1, ...
                // over those tiles alone, so a skipped tile leaves no gap in the indices ButtonRow
                // reports.
                if (tile.shapeId >= 0) {
                    itemView.setTag(Integer.valueOf(clickableIndex));
                    clickableIndex++;
                    itemView.setOnClickListener(buttonRow);
                    itemView.setSoundEffectsEnabled(false);
                }
                AppUtils.addChildView(buttonRow, itemView);
                items.add(itemView);
            }
            buttonBar = buttonRow;
            AppUtils.setTopMargin(buttonRow, getViewOffset(buttonRow));
            // Cell 0 gets a round background in the scheme's background colour;
            // updateToggleButtons styles cell 1.
            buttonBar.setCellBackground(AppUtils.createCircleDrawable(this.colorScheme.backgroundColor), 0);
        }
        // Horizontal strip of the seven gradation shapes; onItemSelected receives the picked
        // index.
        if (gradationScroller == null) {
            int barWidth = size.x;
            SelectableScrollView scrollView = new SelectableScrollView(this, 1);
            scrollView.listener = this;
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setBackgroundColor(Dimens.panelColors.backgroundColor);
            scrollView.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, gradationBarHeight));
            Brush[] icons = new Brush[7];
            for (int index = 0; index < 7; index++) {
                Brush icon = new Brush();
                icon.kind = 0;
                icon.shapeId = 0;
                icon.scale = 0.8F;
                icon.strokeColor = icon.fillColor = Dimens.panelColors.accentColor;
                icon.strokeWidth = Dimens.strokeWidth;
                // Each slot's icon follows the type FileNames.typeAt gives for it; a type with no
                // case keeps kind 0 and shape 0.
                switch (FileNames.typeAt(index)) {
                    case 2:
                        icon.kind = 1;
                        icon.shapeId = 11;
                        icon.style = 2;
                        break;
                    case 3:
                        icon.kind = 0;
                        icon.shapeId = 26001;
                        icon.style = 2;
                        break;
                    case 4:
                        icon.kind = 0;
                        icon.shapeId = 26000;
                        icon.style = 2;
                        break;
                    case 5:
                        icon.kind = 0;
                        icon.shapeId = 27000;
                        icon.style = 2;
                        break;
                    case 6:
                        icon.kind = 1;
                        icon.shapeId = 12;
                        icon.style = 2;
                        break;
                    case 7:
                        icon.kind = 1;
                        icon.shapeId = 13;
                        icon.style = 2;
                        break;
                    case 8:
                        icon.kind = 0;
                        icon.shapeId = 27001;
                        icon.ratio = 0.2F;
                        icon.style = 2;
                        break;
                    default:
                        break;
                }
                icons[index] = icon;
            }
            int itemSize = Dimens.gradationItemSize;
            int labelHeight = Dimens.gradationLabelHeight;
            ItemStripLayout strip = (ItemStripLayout) scrollView.strip;
            int spacing = Dimens.itemSpacing;
            strip.addItems(icons,
                    new String[]{getString(R.string.gradation_fill),
                    getString(R.string.gradation_oval),
                    getString(R.string.gradation_arc),
                    getString(R.string.gradation_rect),
                    getString(R.string.gradation_arc_rect),
                    getString(R.string.gradation_linear),
                    getString(R.string.gradation_bilinear)}, itemSize, labelHeight, spacing, 0);
            // Content is eight gaps and seven items; with spacing 10 and 120 px items it is 920 px
            // wide, and a 1080 px bar gives the strip an 80 px left margin.
            int contentWidth = spacing * 8 + 7 * itemSize;
            // Centre the strip when it is narrower than the screen
            if (barWidth > contentWidth) {
                AppUtils.setLeftMargin(strip, (int) (((float) barWidth - contentWidth) * 0.5F));
            }
            gradationScroller = scrollView;
            AppUtils.setTopMargin(scrollView, getViewOffset(scrollView));
        }
        // Tool panel two rows high; its palette swatches and preset rows are filled from the
        // fireworks renderer.
        if (toolPanel == null) {
            int panelHeightTotal = Dimens.rowHeight * 2;
            int barWidth = size.x;
            int unusedForeground = this.colorScheme.accentColor;
            ToolPanelView panel = new ToolPanelView(this);
            panel.host = this;
            panel.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeightTotal));
            panel.layoutPanels(barWidth, panelHeightTotal);
            byte[][] colorBytes = fireworks.palette;
            TrackGrid paletteBar = panel.trackGrid;
            paletteBar.colorBytes = colorBytes;
            ArrayList swatches = paletteBar.tiles;
            int count = swatches.size();
            for (int index = 0; index < count; index++) {
                ShapeView swatch = (ShapeView) swatches.get(index);
                byte[] rgb = paletteBar.colorBytes[index];
                // Each palette entry is three unsigned bytes packed into an opaque colour: bytes
                // 0x12, 0x34 and 0x56 give 0xFF123456.
                int greenBlue = rgb[2] & 0xff | 0xff000000 | (rgb[1] & 0xff) << 8;
                swatch.setUniformColor((rgb[0] & 0xff) << 16 | greenBlue, true);
            }
            Brush[] patternIcons = fireworks.presets;
            ShellSpec[][] patterns = fireworks.shapes;
            PaletteView patternList = panel.stampRow;
            // Preset icons and shape groups are bound only when both arrays have the same length;
            // with a single group the upper scroller is detached, otherwise both scrollers are
            // attached to the container.
            if (patternIcons.length == patterns.length) {
                patternList.upperData = patternIcons;
                patternList.lowerData = patterns;
                StripScrollView strip = patternList.upperScroller;
                patternList.populateItems(strip, strip.contentLayout, patternList.upperItems, patternIcons);
                if (patternList.upperData.length == 1) {
                    AppUtils.detachFromParent(patternList.upperScroller);
                } else {
                    AppUtils.addChildView(patternList.container, patternList.upperScroller);
                    AppUtils.addChildView(patternList.container, patternList.lowerScroller);
                }
            }
            toolPanel = panel;
            AppUtils.setTopMargin(panel, getViewOffset(panel));
        }
        // The cursor starts at zero size; updatePreviewBrush sizes it for the active tool.
        if (cursorView == null) {
            ShapeView swatch = new ShapeView(this);
            swatch.setBackgroundColor(0);
            swatch.setShapeData(new Brush());
            swatch.setLayoutParams(AppUtils.createFrameParams(0, 0, 0, 0));
            swatch.setUniformColor(-12583105, false);
            cursorView = swatch;
            AppUtils.setTopMargin(swatch, getViewOffset(swatch));
        }
        // Board three rows high that shows the blur amount and size; selectCell later copies the
        // chosen shape into its tiles.
        if (boardView == null) {
            int panelHeightTotal = Dimens.rowHeight * 3;
            int barWidth = size.x;
            int unusedForeground = this.colorScheme.accentColor;
            ColorScheme pickerColors = Dimens.pickerColors;
            int background = pickerColors.backgroundColor;
            BoardView panel = new BoardView(this);
            panel.setBackgroundColor(background);
            panel.setColors(Dimens.panelColors);
            panel.arrangeContent(barWidth, panelHeightTotal);
            panel.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeightTotal));
            boardView = panel;
            AppUtils.setTopMargin(panel, getViewOffset(panel));
            boardView.setAmount(settings.blurAmount);
            boardView.setSize((int) settings.blurSize);
            boardView.setColors(pickerColors);
        }
        if (this.offsetPreview == null) {
            int pickerSize = Dimens.pickerSize;
            // Centred horizontally: a 400 px picker on a 1080 px screen starts at 340.
            int left = (int) ((size.x - pickerSize) * 0.5F);
            int unusedForeground = this.colorScheme.accentColor;
            int background = Dimens.pickerColors.backgroundColor;
            ColorPicker panel = new ColorPicker(this);
            panel.setBackgroundColor(background);
            panel.setColors(Dimens.panelColors);
            panel.arrangeContent(pickerSize, pickerSize);
            panel.setLayoutParams(AppUtils.createFrameParams(left, 0, pickerSize, pickerSize));
            this.offsetPreview = panel;
            AppUtils.setTopMargin(panel, getViewOffset(panel));
            float strokeWidth = Dimens.strokeWidth;
            ColorPicker offsetPreview = this.offsetPreview;
            // Both buttons get the same icon set-up and differ only in style: button 0 gets 2 and
            // button 1 gets 0, both coloured with the picker's accent.
            int[] styles = {2, 0};
            for (int index = 0; index < 2; index++) {
                ShapeView button = (ShapeView) offsetPreview.buttons.get(index);
                Brush icon = button.getShapeData();
                icon.kind = 0;
                icon.shapeId = 26000;
                icon.scale = 0.8F;
                icon.fillColor = -1;
                icon.strokeColor = 0;
                icon.strokeWidth = strokeWidth;
                icon.rotation = 0.0F;
                icon.rotation = 0.0F;
                icon.ratio = 0.0F;
                icon.ratio = 0.0F;
                icon.angle = 0.0F;
                icon.style = 2;
                icon.strokeColor = icon.fillColor = offsetPreview.colors.accentColor;
                icon.style = styles[index];
                button.invalidate();
            }
            this.offsetPreview.setValue((int) settings.tintSize);
            this.offsetPreview.setColors(Dimens.panelColors);
        }
        // selectTool runs on every call, so a repeat call also re-applies the tool highlight and
        // the sinks; the controls stay disabled until some later path calls
        // setControlsEnabled(true).
        selectTool(settings.mode);
        setControlsEnabled(false);
    }

	/**
	 * Side bar item 3 shows the state: pressed colour while mode is non-zero, accent colour at
	 * zero. A tap on item 3 toggles it between 0 and brushParams.orderDefault.
	 */
	public final void setFillEnabled(final int mode) {
		// The twinkle panel and the brushes read the same switch as orderChoice.
		brushParams.fillMode = brushParams.orderChoice = mode;
		if( mode != 0 ) {
			sidePanel.setItemColor(3, colorScheme.pressedBackgroundColor);
		}
		else {
			sidePanel.setItemColor(3, colorScheme.accentColor);
		}
	}

	/**
	 * Side bar item 4 shows the state the same way; a tap on item 4 toggles it between 0 and
	 * brushParams.randomMode.
	 */
	public final void setFilterMode(final int level) {
		// The twinkle panel and FireworkRenderer read the same switch as randomChoice.
		brushParams.filterMode = brushParams.randomChoice = level;
		if( level != 0 ) {
			sidePanel.setItemColor(4, colorScheme.pressedBackgroundColor);
		}
		else {
			sidePanel.setItemColor(4, colorScheme.accentColor);
		}
	}

	/**
	 * Forgets the stored session: the session stamp becomes "-" and is saved first, then the two
	 * undo files, the files at names 3, 4, 6 and 7 and all eight state files are deleted. Each
	 * deletion may fail without stopping the rest.
	 */
	public final void deleteTempFiles() {
		appSettings.sessionDateTime = "-";
		appSettings.save(this, FileNames.names[0]);

		final SaveManager fc = historyStore;
		final String dir = fc.directory;

		// The undo file paths are resolved here, before clearPaths drops the names they are built
		// from.
		File dst0 = null, dst1 = null;
		if( dir != null ) {
			dst0 = (fc.mainFileName != null) ? new File(fc.directory, fc.mainFileName) : null;
			dst1 = (fc.subFileName != null) ? new File(fc.directory, fc.subFileName) : null;
		}

		fc.clearPaths();

		if( dst0 != null ) {
			try {
				dst0.delete();
			}
			catch( SecurityException e ) {
			}
			catch( NullPointerException e ) {
			}
		}

		if( dst1 != null ) {
			try {
				dst1.delete();
			}
			catch( SecurityException e ) {
			}
			catch( NullPointerException e ) {
			}
		}

		deleteFile(FileNames.names[3]);
		deleteFile(FileNames.names[4]);

		deleteFile(FileNames.names[6]);
		deleteFile(FileNames.names[7]);

		deleteFile(FileNames.stateNames[0]);
		deleteFile(FileNames.stateNames[1]);
		deleteFile(FileNames.stateNames[2]);
		deleteFile(FileNames.stateNames[3]);
		deleteFile(FileNames.stateNames[4]);
		deleteFile(FileNames.stateNames[5]);
		deleteFile(FileNames.stateNames[6]);
		deleteFile(FileNames.stateNames[7]);
	}

	/**
	 * Called at a stroke start with the stroke layer's screen scale, so the step is in layer
	 * pixels. Only fill modes 3 and 4 with a positive scale change it; every other case returns
	 * and keeps the step the session already had.
	 */
	public final void applyScaleEffect(final float scale) {
		float times = 0.0f;

		final GameSettings p = brushParams;
		final int mode = p.fillMode;
		switch( mode ) {
		case 3:
			if( 0.0f < scale ) {
				times = p.maxSize * 0.5f;
			}
			else {
				return;
			}
			break;
		case 4:
			if( 0.0f < scale ) {
				times = p.maxSize * 0.25f;
			}
			else {
				return;
			}
			break;
		default:
			return;
		}

		// Worked example: with fillMode 3, maxSize 40 and scale 2, times is 20 and the step is 10.
		// The int cast truncates, so a large scale can give a step of 0.
		drawState.setStepSize((int)(times / scale));
	}

	/**
	 * Ends a stroke. Each brush's dirty rectangle is clamped to its layer, copied and reset, and
	 * that region of the pre-stroke copies is encoded and offered as the undo record. Mode 0
	 * records layer 4 alone as a rect state; modes 1 and 2 record layers 4 and 3 as a layered
	 * state of type 4 or 5, the cases undoStep and redoStep decode.
	 */
	public final void applyCurrentSelection() {
		// The collected stroke points are dropped first; the stroke itself is already drawn.
		drawState.points.clear();

		final BitmapBuffer srcBitmap = sourceImage;
		final BitmapBuffer dstForeBitmap = redoBitmap;

		final int toolType = brushParams.mode;
		switch( toolType ) {
		case 0: {
			final SmudgeBrush brush0 = smudgeBrush;

			final BitmapBuffer workBitmap = brush0.srcLayer;
			final Rect cacheDirtyRect = brush0.dirtyRect;

			// clamp the dirty area to the bitmap bounds
			if( workBitmap == null ) {
				cacheDirtyRect.setEmpty();
			}
			else {
				// Example: a dirty rectangle (-5, 10, 50, 60) on a 40 × 100 layer becomes (0, 10,
				// 40, 60), 40 wide and 50 high.
				if( cacheDirtyRect.left < 0 ) {
					cacheDirtyRect.left = 0;
				}
				if( cacheDirtyRect.top < 0 ) {
					cacheDirtyRect.top = 0;
				}
				if( cacheDirtyRect.right > workBitmap.width ) {
					cacheDirtyRect.right = workBitmap.width;
				}
				if( cacheDirtyRect.bottom > workBitmap.height ) {
					cacheDirtyRect.bottom = workBitmap.height;
				}
			}
			// Copied before setEmpty clears the brush's own rectangle for the next stroke.
			final Rect dirty = new Rect(brush0.dirtyRect);

			brush0.dirtyRect.setEmpty();

			if( (dirty.width() > 0) && (dirty.height() > 0) ) {
				// Layer 4 is marked for saveState even when the copy below fails and no undo
				// record is made.
				dirtyFlags |= 0x04;
				final BitmapBuffer region = new BitmapBuffer();
				if( GeometryUtil.copyRegion(region, srcBitmap, null, null, dirty) ) {
					final byte[] data = AppUtils.encodeRectState(region, dirty);
					region.release();
					offerPreviewData(data);
				}
			}
			break;
		}

		case 1: {
			final PixelBrush localA = pixelBrush;

			final BitmapBuffer workBitmap = localA.dstLayer;
			final Rect cacheDirtyRect = localA.dirtyRect;

			// clamp the dirty area to the bitmap bounds
			if( (workBitmap != null) && (localA.srcLayer != null) ) {
				if( cacheDirtyRect.left < 0 ) {
					cacheDirtyRect.left = 0;
				}
				if( cacheDirtyRect.top < 0 ) {
					cacheDirtyRect.top = 0;
				}
				if( cacheDirtyRect.right > workBitmap.width ) {
					cacheDirtyRect.right = workBitmap.width;
				}
				if( cacheDirtyRect.bottom > workBitmap.height ) {
					cacheDirtyRect.bottom = workBitmap.height;
				}
			}
			else {
				cacheDirtyRect.setEmpty();
			}
			final Rect dirty = new Rect(localA.dirtyRect);

			localA.dirtyRect.setEmpty();

			if( (dirty.width() > 0) && (dirty.height() > 0) ) {
				// 0x0C marks both layer 4 and layer 3 for saveState.
				dirtyFlags |= 0x0C;
				final BitmapBuffer localA2 = new BitmapBuffer();
				final BitmapBuffer localA3 = new BitmapBuffer();
				if( GeometryUtil.copyRegion(localA2, srcBitmap, localA3, dstForeBitmap, dirty) ) {
					// Type 4 tells undoStep and redoStep to restore this region of both layers.
					final byte[] extraDataForOnePixel = AppUtils.encodeLayeredState(4, localA2, localA3, dirty);
					localA2.release();
					localA3.release();
					offerPreviewData(extraDataForOnePixel);
				}
			}
			break;
		}

		case 2: {
			final MaskBrush localB = maskBrush;

			final BitmapBuffer workBitmap = localB.dstLayer;
			final Rect cacheDirtyRect = localB.dirtyRect;

			// clamp the dirty area to the bitmap bounds
			if( (workBitmap != null) && (localB.maskLayer != null) ) {
				if( cacheDirtyRect.left < 0 ) {
					cacheDirtyRect.left = 0;
				}
				if( cacheDirtyRect.top < 0 ) {
					cacheDirtyRect.top = 0;
				}
				if( cacheDirtyRect.right > workBitmap.width ) {
					cacheDirtyRect.right = workBitmap.width;
				}
				if( cacheDirtyRect.bottom > workBitmap.height ) {
					cacheDirtyRect.bottom = workBitmap.height;
				}
			}
			else {
				cacheDirtyRect.setEmpty();
			}
			final Rect dirty = new Rect(localB.dirtyRect);

			localB.dirtyRect.setEmpty();

			if( (dirty.width() > 0) && (dirty.height() > 0) ) {
				dirtyFlags |= 0x0C;
				final BitmapBuffer localB2 = new BitmapBuffer();
				final BitmapBuffer localB3 = new BitmapBuffer();
				if( GeometryUtil.copyRegion(localB2, srcBitmap, localB3, dstForeBitmap, dirty) ) {
					final byte[] brushData = AppUtils.encodeLayeredState(5, localB2, localB3, dirty);
					localB2.release();
					localB3.release();
					offerPreviewData(brushData);
				}
			}
			break;
		}

		default:

			break;
		}

		// fails when editCanvas is not set
		editCanvas.getClass();
	}

	/**
	 * Makes mode the active tool. Its side bar item turns the pressed colour and the other two
	 * turn accent; the canvas session takes the tool's brush as primary sink, with brushSettings
	 * as secondary sink in modes 0 and 1 and none in mode 2; the cursor and the bottom bar item
	 * follow. A mode above 2 only resets the three highlights and requests a redraw.
	 */
	public final void selectTool(final int mode) {
		final GameSettings p = brushParams;

		p.mode = mode;

		sidePanel.setItemColor(0, colorScheme.accentColor);
		sidePanel.setItemColor(1, colorScheme.accentColor);
		sidePanel.setItemColor(2, colorScheme.accentColor);

		Brush buf = null;

		switch( mode ) {
		case 0:

			sidePanel.setItemColor(0, colorScheme.pressedBackgroundColor);

			editCanvas.strokeSession.primarySink = smudgeBrush;
			editCanvas.needsRedraw = true;
			drawState.secondarySink = brushSettings;

			AnimatorPlaceholder.setState(0, 0);
			updatePreviewBrush(fireworkRenderer.defaultShape, p, true);

			buf = new Brush(1, 27, 0.85f, colorScheme.accentColor, colorScheme.accentColor, Dimens.defaultSize, 0.0f, 0.5f, 0.0f, 0);
			bottomPanel.setItemContent(buf, getString(R.string.tool_tw));
			break;

		case 1:

			sidePanel.setItemColor(1, colorScheme.pressedBackgroundColor);

			editCanvas.strokeSession.primarySink = pixelBrush;
			editCanvas.needsRedraw = true;
			drawState.secondarySink = brushSettings;

			AnimatorPlaceholder.setState(0, 0);
			updatePreviewBrush(fireworkRenderer.defaultShape, p, true);

			buf = new Brush(1, 27, 0.85f, colorScheme.accentColor, colorScheme.accentColor, Dimens.defaultSize, 0.0f, 0.5f, 0.0f, 0);
			bottomPanel.setItemContent(buf, getString(R.string.tool_tw));
			break;

		case 2:

			sidePanel.setItemColor(2, colorScheme.pressedBackgroundColor);

			editCanvas.strokeSession.primarySink = maskBrush;
			drawState.secondarySink = null;

			AnimatorPlaceholder.setState(0, 1);
			updatePreviewBrush(fireworkRenderer.defaultShape, p, false);

			buf = new Brush(1, 3, 0.85f, colorScheme.accentColor, colorScheme.accentColor, Dimens.defaultSize, 0.0f, 0.5f, 0.0f, 0);
			bottomPanel.setItemContent(buf, getString(R.string.tool_tw_eraser_setting));
			break;

		default:
			break;
		}

		// Set for every mode; in mode 2 it makes the next stroke start in onCanvasTouch rebuild
		// the eraser mask.
		editCanvas.needsRedraw = true;
	}

	/**
	 * Sizes and styles the cursor view for the active tool. Both inputs are optional: a null p
	 * keeps the cursor's ratio, and a null lineSettings stops after the resize.
	 */
	public final void updatePreviewBrush(final ShellSpec lineSettings, final GameSettings p, final boolean enabled) {
		final ShapeView preview = cursorView;
		if( preview == null ) {
			return;
		}

		final GameSettings current = brushParams;
		// true is only acted on for tools 0 and 1, and false only for the others. Any other pairing
		// returns with the cursor unchanged.
		if( enabled ) {
			// brush tools only
			switch( current.mode ) {
			case 0:
			case 1:
				break;
			default:
				return;
			}

			// The brush cursor is six stroke widths square: a stroke width of 10 gives a 60 px
			// box.
			final int w = (int)(current.strokeWidth * 4.0f * 1.5f);
			AppUtils.setSize(preview, w, w);

			if( p != null ) {
				cursorView.getShapeData().ratio = p.hardness;
				cursorView.invalidate();
			}

			if( lineSettings == null ) {
				return;
			}

			final Brush brush = cursorView.getShapeData();
			brush.style = lineSettings.style;
			brush.shapeId = lineSettings.shapeId;
			brush.scale = lineSettings.scale;
			brush.strokeColor = -12583105;
			brush.fillColor = -12583105;
			brush.angle = lineSettings.angle;
			brush.aspect = lineSettings.aspect;
			brush.ratio = lineSettings.ratio;
			brush.rotation = lineSettings.rotation;
			brush.ratio = lineSettings.ratio;
			brush.style = 2;
		}
		else {
			// eraser only
			switch( current.mode ) {
			case 0:
			case 1:
				return;
			default:
				break;
			}

			// The circle is drawn at scale 0.8, so a box of limit × 2 / 0.8 makes its diameter
			// exactly twice the limit: a limit of 40 gives a 100 px box holding an 80 px circle.
			final int w = (int)(gaugeState.limit * 2.0f / 0.8f);
			AppUtils.setSize(preview, w, w);

			final Brush brush = cursorView.getShapeData();

			final float size = Dimens.defaultSize;
			brush.style = 0;
			brush.shapeId = 26000;
			brush.scale = 0.8f;
			brush.strokeColor = -193;
			brush.fillColor = -193;
			brush.angle = size;
			brush.aspect = 0.0f;
			brush.ratio = 0.0f;
			brush.rotation = 0.0f;
			brush.ratio = 0.0f;
			brush.style = 2;
		}

		cursorView.invalidate();
	}

	/**
	 * Closes the panel in front: the tool panel (state 4) through restoreEffectState, and the
	 * eraser size panel (state 6) by sliding it out. Other states are left as they are.
	 */
	public final void restoreMode() {
		switch( panelState ) {
		case 4:
			restoreEffectState();
			break;

		case 6:
			setControlsEnabled(false);
			enterEraserMode(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Leaves the preview for editing: the layers are reloaded from the state files first, then
	 * SaveTask runs 200 ms later on the main thread. If the post is refused, the edit panel is
	 * shown at once with editing resumed; isEnd and isTransition reach showEditPanel as its
	 * animate and zoom flags.
	 */
	public final void finishSaving(final boolean isEnd, final boolean isTransition) {
		setControlsEnabled(false);
		copyLayerBitmaps();
		final Handler handler = new Handler(Looper.getMainLooper());
		if( !handler.postDelayed(new SaveTask(this, isEnd, isTransition), 200L) ) {
			showEditPanel(isEnd, isTransition, true);
		}
	}

	/**
	 * Reloads layers 0, 1, 4 and 3 from their state files 4 to 7 (renderOutputBitmap dropped their
	 * pixels to render the output), keeping each layer's zoom, and has them uploaded again.
	 */
	public final void copyLayerBitmaps() {
		// Entry i is read from state file 4 + i, so layer 0 comes from file 4, 1 from 5, 4 from 6
		// and 3 from 7, the same pairing saveState writes.
		final int[] layers = { 0, 1, 4, 3 };
		for( int i = 0; i < layers.length; i++ ) {
			final BitmapBuffer image = AppUtils.loadStateFile(this, FileNames.stateNames[4 + i]);
			// Each layer keeps its zoom; status 1 makes the canvas take the new buffer as a whole.
			editCanvas.renderer.updateFrame(layers[i], image, editCanvas.getLayer(layers[i]).zoom);
			editCanvas.setLayerStatus(layers[i], 1);
		}
	}

	/**
	 * Builds the slider panel for the current tool from the editedPaintParams settings and places it above
	 * the option bar. The slider order must match the index mapping in setToolValue.
	 */
	public final void showToolPanel() {
		// appliedSelection.mode decides whether the strength slider is live, while the tool comes
		// from the edited selection, which the blur screen may have changed.
		int editMode = appliedSelection.mode;
		int editTool = FileNames.ordinalOf(editedSelection.tool);
		float toolRange = softestEdge;

		// At most two tool sliders plus the strength slot.
		final int MAX_PARAMS = 3;
		ItemMetrics[] params = new ItemMetrics[MAX_PARAMS];
		String[] labels = new String[MAX_PARAMS];
		String[] values = new String[MAX_PARAMS];
		int paramIndex = 0;

		for (int i = 0; i < MAX_PARAMS; i++) {
			params[i] = new ItemMetrics();
		}

		PaintParams toolSettings = editedPaintParams;

		switch (editTool) {
			case TOOL_SPRAY:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.spray).amount * 100.0f;
				params[1].max = 100.0f;
				// Hardness is stored in units of softestEdge and shown inverted: with softestEdge 2
				// and hardness 0.5, the slider reads 100 - 0.5/2*100 = 75. A softestEdge of zero
				// makes this division yield infinity or NaN.
				params[1].value = 100.0f - ((BrushSettings) toolSettings.spray).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_ERASE:
				params[0].max = 100.0f;
				params[0].value = toolSettings.erase.amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - toolSettings.erase.hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_GRAYSCALE:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.grayscale).amount * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				paramIndex = 1;
				break;

			case TOOL_BLUR:
				params[0].max = 100.0f;
				params[0].value = ((EffectValues) toolSettings.blur).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((EffectValues) toolSettings.blur).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_SEPIA:
				params[0].max = 100.0f;
				params[0].value = ((ColorValues) toolSettings.sepia).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((ColorValues) toolSettings.sepia).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_MOSAIC:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.mosaic).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((BrushSettings) toolSettings.mosaic).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_POINT:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.point).amount * 100.0f;
				// These two tools keep hardness from -1 to 1 and show it on a 0 to 200 slider
				// whose label is halved: hardness 0.2 sits at 120 and reads 60%.
				params[1].max = 200.0f;
				params[1].value = (((BrushSettings) toolSettings.point).hardness * 100.0f) + 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = AppUtils.roundToInt(params[1].value * 0.5f) + "%";
				paramIndex = 2;
				break;

			case TOOL_LINE:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.line).amount * 100.0f;
				params[1].max = 200.0f;
				params[1].value = (((BrushSettings) toolSettings.line).hardness * 100.0f) + 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = AppUtils.roundToInt(params[1].value * 0.5f) + "%";
				paramIndex = 2;
				break;

			case TOOL_SPOIDON:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.spoidon).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((BrushSettings) toolSettings.spoidon).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			default:
				// An unknown tool binds no sliders of its own; paramIndex stays 0, so the strength
				// slot takes index 0.
				params[0].max = 0;
				params[0].value = 0;
				params[1].max = 0;
				params[1].value = 0;
				labels[0] = "";
				labels[1] = "";
				values[0] = "";
				values[1] = "";
				break;
		}


		// Outside the default mode the strength slot is filled but not counted
		if (editMode != DEFAULT_MODE) {
			params[paramIndex].max = 0;
			params[paramIndex].value = 0;
			labels[paramIndex] = getString(jp.eltabex.android.glittereditor.R.string.tool_strength);
			values[paramIndex] = "";
		} else {
			// Strength as a percentage of GeometryUtil.maxStrength; counting it here makes
			// bindItems show it after the tool's own sliders.
			params[paramIndex].max = 100.0f;
			params[paramIndex].value = editedToolState.brush.strength / GeometryUtil.maxStrength * 100.0f;
			labels[paramIndex] = getString(jp.eltabex.android.glittereditor.R.string.tool_strength);
			values[paramIndex] = PaintFactory.formatFloat(params[paramIndex].value, new StringBuilder(), "%");
			paramIndex++;
		}

		// bindItems returns the height the bound sliders need, and the panel sits directly above
		// the blur-tint bar. Example: a 2000 px screen, 300 px of sliders and a 200 px bar put its
		// top at 1500.
		int panelHeight = adjustmentGroup.bindItems(paramIndex, params, labels, values);

		int controlHeight = AppUtils.getViewHeight(blurTintOptionsBar);
		int topPos = screenSize.y - panelHeight - controlHeight;
		AppUtils.setTopAndHeight(adjustmentGroup, topPos, panelHeight);
	}

	/**
	 * Pushes the pending base and overlay bitmaps into the renderer, then drops the references so
	 * a later call does not upload them again. A null base leaves layer 0 as it is, but the
	 * overlay is always pushed, even when pendingOverlay is null.
	 */
	public final void applyEdits(boolean updateTile) {
		if (pendingBase != null) {
			// Uploading a base marks layer 0 for saveState.
			editCanvas.renderer.updateFrame(0, pendingBase, imageInfo.baseScale);
			dirtyFlags |= 1;
		}
		editCanvas.renderer.updateFrame(1, pendingOverlay, imageInfo.overlayScale);

		// updateTile marks layer 1 for saveState; a cancelled blur screen passes false because its
		// overlay was just read from state file 5.
		if (updateTile) {
			dirtyFlags |= 2;
		}

		// Back to the editing view: layer 0 shown and layer 2 hidden, layers 0 and 1 rebuilt from
		// their buffers, and layer 1 back at full alpha after the blur screen's slider may have
		// lowered it.
		editCanvas.setLayerHidden(0, false);
		editCanvas.setLayerHidden(2, true);
		editCanvas.setLayerStatus(0, 1);
		editCanvas.setLayerStatus(1, 1);
		editCanvas.renderer.getSprite(1).color[3] = 1.0f;

		// Recentres on layer 0's centre before the redraw.
		PointF center = new PointF();
		editCanvas.renderer.getCenter(0, center);
		editCanvas.centerOn(center.x, center.y);
		editCanvas.requestRedraw();

		pendingBase = null;
		pendingOverlay = null;

		// Writes the dirty layers before the progress dialog is dismissed.
		saveState();
		showProgressView(null, true);
	}

	/**
	 * Inverse of showToolPanel for one slider: writes value into editedPaintParams or into the
	 * edited strength and updates that slider's text. Hardness uses the same softestEdge scale, so
	 * position 75 with softestEdge 2 stores (100 - 75) × 2 / 100 = 0.5, which showToolPanel shows
	 * as 75 again.
	 */
	public final void setToolValue(int paramIndex, float value) {
		int editMode = appliedSelection.mode;
		int editTool = FileNames.ordinalOf(editedSelection.tool);
		float toolRange = softestEdge;
		PaintParams toolSettings = editedPaintParams;

		String displayText = null;
		// Position of the strength slider counted after the tool's own sliders
		int strengthIndex;

		switch (editTool) {
			case TOOL_SPRAY:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.spray).amount = value * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.spray).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					default:
						displayText = "";
						break;
				}
				// Index counted past the tool's two sliders; 0 means the strength slider.
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_ERASE:
				switch (paramIndex) {
					case 0:
						toolSettings.erase.amount = value * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					case 1:
						toolSettings.erase.hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					default:
						displayText = "";
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_GRAYSCALE:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.grayscale).amount = value * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
				}
				strengthIndex = paramIndex - 1;
				break;

			case TOOL_BLUR:
				switch (paramIndex) {
					case 0:
						((EffectValues) toolSettings.blur).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((EffectValues) toolSettings.blur).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_SEPIA:
				switch (paramIndex) {
					case 0:
						((ColorValues) toolSettings.sepia).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((ColorValues) toolSettings.sepia).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_MOSAIC:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.mosaic).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.mosaic).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_POINT:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.point).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					// Position 0 to 200 back to hardness -1 to 1: position 120 stores 0.2 and
					// reads 60%.
					case 1:
						((BrushSettings) toolSettings.point).hardness = value * 0.01f - 1.0f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(0.5f * value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_LINE:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.line).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.line).hardness = value * 0.01f - 1.0f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(0.5f * value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_SPOIDON:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.spoidon).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.spoidon).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			default:
				// An unknown tool has no sliders of its own, so index 0 is the strength slider.
				strengthIndex = paramIndex;
				break;
		}

		// Strength is written only in the default mode, the only one in which showToolPanel binds
		// its slot. Example: position 50 stores half of GeometryUtil.maxStrength.
		if (editMode == DEFAULT_MODE && strengthIndex == 0) {
			editedToolState.brush.strength = GeometryUtil.maxStrength * value * 0.01f;
			displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
		}

		// Stays null for an index the tool does not handle, which leaves that slider's text as it
		// was.
		if (displayText != null) {
			((AnimatedItem) adjustmentGroup.items.get(paramIndex)).setValueText(displayText);
		}
	}

	/**
	 * Leaves the blur screen. With forceFullUpdate the edits are applied: the changes are sorted
	 * into paramFlags, the old applied state is offered as an undo record when
	 * appSettings.undoRecordBlur is on, the edited sets are copied into the applied ones, and
	 * TASK_RESTORE_LAYERS rebuilds the layers. Without it the edits are dropped and the view
	 * returns through applyEdits.
	 */
	public final void refreshPreview(boolean forceFullUpdate) {
		// The snapshots are dropped either way; openBlurScreen builds them again.
		mainScaleBase = null;
		subScaleBase = null;
		mainScaleOverlay = null;
		subScaleOverlay = null;

		if (forceFullUpdate) {
			// bit 1: mode settings, bit 2: tool state, bit 4: paint settings or selected tool
			int paramFlags = 0;
			boolean needsReload = false;
			if (appliedAdjustment.brightness != editedAdjustment.brightness ||
					appliedAdjustment.contrast != editedAdjustment.contrast ||
					appliedAdjustment.saturation != editedAdjustment.saturation ||
					appliedAdjustment.temperature != editedAdjustment.temperature ||
					appliedAdjustment.tint != editedAdjustment.tint ||
					appliedAdjustment.sharpness != editedAdjustment.sharpness) {
				needsReload = true;
			}

			// Tint or blend changes need the full state including the base image, so they take
			// priority over flags 2 and 4.
			if (needsReload || appliedAdjustment.whitening != editedAdjustment.whitening) {
				paramFlags |= 1;
			}


			// The non-short-circuit | evaluates every differsFrom call, though any single
			// difference sets bit 2.
			if (appliedToolState.brush.differsFrom(editedToolState.brush)
					| appliedToolState.color.differsFrom(editedToolState.color)
					| appliedToolState.size.differsFrom(editedToolState.size)
					| appliedToolState.density.differsFrom(editedToolState.density)
					| appliedToolState.shine.differsFrom(editedToolState.shine)
					| appliedToolState.sparkle.differsFrom(editedToolState.sparkle)
					| appliedToolState.outline.differsFrom(editedToolState.outline)
					| appliedToolState.shadow.differsFrom(editedToolState.shadow)
					| appliedToolState.gradient.differsFrom(editedToolState.gradient)
					| appliedToolState.texture.differsFrom(editedToolState.texture)
					| appliedToolState.rotation.differsFrom(editedToolState.rotation)) {
				paramFlags |= 2;
			}

			boolean toolChanged = false;
			if (((BrushSettings) appliedPaintParams.spray).differsFrom((BrushSettings) editedPaintParams.spray) ||
					appliedPaintParams.erase.differsFrom(editedPaintParams.erase) ||
					((BrushSettings) appliedPaintParams.grayscale).differsFrom((BrushSettings) editedPaintParams.grayscale)) {
				toolChanged = true;
			}

			// The sepia and blur entries are compared field by field here rather than through
			// differsFrom.
			ColorValues colorvelA = (ColorValues) appliedPaintParams.sepia;
			ColorValues colorvelB = (ColorValues) editedPaintParams.sepia;
			boolean colorChanged = colorvelA.amount != colorvelB.amount ||
					colorvelA.hardness != colorvelB.hardness ||
					colorvelA.toggle != colorvelB.toggle ||
					colorvelA.firstLevel != colorvelB.firstLevel ||
					colorvelA.secondLevel != colorvelB.secondLevel ||
					colorvelA.thirdLevel != colorvelB.thirdLevel ||
					colorvelA.fourthLevel != colorvelB.fourthLevel;

			EffectValues effectA = (EffectValues) appliedPaintParams.blur;
			EffectValues effectB = (EffectValues) editedPaintParams.blur;
			boolean effectChanged = effectA.amount != effectB.amount ||
					effectA.hardness != effectB.hardness ||
					effectA.toggle != effectB.toggle ||
					effectA.firstLevel != effectB.firstLevel ||
					effectA.secondLevel != effectB.secondLevel ||
					effectA.thirdLevel != effectB.thirdLevel ||
					effectA.fourthLevel != effectB.fourthLevel ||
					effectA.fifthLevel != effectB.fifthLevel;

			if (toolChanged || colorChanged || effectChanged) {
				toolChanged = true;
			}

			if (toolChanged ||
					((BrushSettings) appliedPaintParams.mosaic).differsFrom((BrushSettings) editedPaintParams.mosaic) ||
					((BrushSettings) appliedPaintParams.spoidon).differsFrom((BrushSettings) editedPaintParams.spoidon) ||
					((BrushSettings) appliedPaintParams.point).differsFrom((BrushSettings) editedPaintParams.point) ||
					((BrushSettings) appliedPaintParams.line).differsFrom((BrushSettings) editedPaintParams.line)) {
				paramFlags |= 4;
			}

			// Picking a different gradation tool counts as a paint change on its own.
			if (appliedSelection.tool != editedSelection.tool) {
				paramFlags |= 4;
			}

			// An undo record for a blur-screen change is offered only with this setting on.
			boolean hasPendingEdits = appSettings.undoRecordBlur;

			// Encoded from the applied sets before they are overwritten below, so the record holds
			// the state before this change; full records also carry layers 0 and 1 from state
			// files 4 and 5.
			if ((paramFlags & 1) != 0) {
				if (hasPendingEdits) {
					BitmapBuffer baseBuffer = AppUtils.loadStateFile(this,
							FileNames.stateNames[4]);
					BitmapBuffer overlayBuffer = AppUtils.loadStateFile(this,
							FileNames.stateNames[5]);

					offerPreviewData(AppUtils.encodeFullState(appliedSelection,
							appliedAdjustment,
							appliedToolState,
							appliedPaintParams,
							baseBuffer,
							overlayBuffer
					));
				}

				appliedAdjustment.copyFrom(editedAdjustment);
				editedToolState.copyTo(appliedToolState);
				appliedSelection.tool = editedSelection.tool;
				editedPaintParams.copyTo(appliedPaintParams);
			} else if ((paramFlags & 6) != 0) {
				if (hasPendingEdits) {
					offerPreviewData(AppUtils.encodeCompactState(appliedSelection,
							appliedToolState,
							appliedPaintParams,
							AppUtils.loadStateFile(this, FileNames.stateNames[5])
					));
				}

				// Both branches copy all four edited sets, whichever bit triggered them; with no
				// change at all nothing is copied, but the rebuild task below still runs.
				appliedAdjustment.copyFrom(editedAdjustment);
				editedToolState.copyTo(appliedToolState);
				appliedSelection.tool = editedSelection.tool;
				editedPaintParams.copyTo(appliedPaintParams);
			}


			showProgressView(getString(jp.eltabex.android.glittereditor.R.string.msg_processing), false);
			(new ActivityTask(this, ActivityTask.TASK_RESTORE_LAYERS)).execute(new Void[]{null, null, null});

		} else {
			// Cancel: layer 1 goes back to the overlay saved in state file 5, and layer 0's blend
			// back to the applied whitening.
			pendingOverlay = AppUtils.loadStateFile(this, FileNames.stateNames[5]);


			float blend = appliedAdjustment.whitening;
			if (blend > 0.0f) {
				// Blend mode 2 at the whitening amount while whitening is on, mode 0 at full
				// weight otherwise.
				editCanvas.setLayerParams(0, 2, blend);
			} else {
				editCanvas.setLayerParams(0, 0, 1.0f);
			}


			applyEdits(false);
			// true closes the blur screen: the main bars slide back and the zoom saved on opening
			// is restored.
			animatePanelTransition(true, true, true);
		}
	}

    /**
     * Fills the six adjustment sliders from editedAdjustment and sizes the panel to sit just above
     * blurTintOptionsBar. The slider position is the stored value scaled to its range, and the
     * label is that position shifted so the neutral point reads 0%.
     */
    public final void updateAdjustLabels() {
        ItemMetrics[] items = new ItemMetrics[6];
        String[] texts = new String[6];
        for (int idx = 0; idx < 6; idx++) {
            items[idx] = new ItemMetrics();
            int fxType = (idx >= 0 && idx < 6) ? EffectTable.fxTypes[idx] : -1;
            switch (fxType) {
                case 0:
                    items[idx].max = 100.0f;
                    // Brightness 0.75 gives position 75 and the label (75 - 50) × 2 = 50%.
                    items[idx].value = AppUtils.roundToInt(editedAdjustment.brightness * 100.0f);
                    texts[idx] = AppUtils.roundToInt((items[idx].value - 50.0f) * 2.0f) + "%";
                    break;
                case 1:
                    items[idx].max = 200.0f;
                    // Contrast is stored as half the position: 0.5 sits at 100 and reads 0%.
                    items[idx].value = AppUtils.roundToInt(editedAdjustment.contrast * 200.0f);
                    texts[idx] = AppUtils.roundToInt(items[idx].value - 100.0f) + "%";
                    break;
                case 2:
                    items[idx].max = 200.0f;
                    items[idx].value = AppUtils.roundToInt(editedAdjustment.saturation * 100.0f);
                    texts[idx] = AppUtils.roundToInt(items[idx].value - 100.0f) + "%";
                    break;
                case 3:
                    items[idx].max = 200.0f;
                    // Temperature -0.2 gives position 80 and the label -20%.
                    items[idx].value = AppUtils.roundToInt(editedAdjustment.temperature * 100.0f) + 100;
                    texts[idx] = AppUtils.roundToInt(items[idx].value - 100.0f) + "%";
                    break;
                case 4:
                    items[idx].max = 50.0f;
                    // Tint 0.1 gives position 35 and the label 0.1 / 25 × 10000 = 40%, the same as
                    // setAdjustValue's (35 - 25) / 25 × 100.
                    items[idx].value = AppUtils.roundToInt(editedAdjustment.tint * 100.0f) + 25;
                    texts[idx] = AppUtils.roundToInt(editedAdjustment.tint / 25.0f * 10000.0f) + "%";
                    break;
                case 5:
                    items[idx].max = 100.0f;
                    items[idx].value = AppUtils.roundToInt(editedAdjustment.whitening * 100.0f);
                    texts[idx] = PaintFactory.formatInt(new StringBuilder(), (int) items[idx].value, "%");
                    break;
                default:
                    items[idx].max = 0.0f;
                    items[idx].value = 0.0f;
                    texts[idx] = "";
                    break;
            }
        }
        // Labels are read in slot order from this list, while each slot's value above follows the
        // type EffectTable.fxTypes gives for that slot.
        int[] fxStrings = {R.string.fx_contrast, R.string.fx_brightness, R.string.fx_saturation, R.string.fx_temperature, R.string.fx_tint, R.string.fx_whitening};
        String[] labels = new String[6];
        for (int idx = 0; idx < labels.length; idx++) {
            labels[idx] = getString(fxStrings[idx]);
        }
        int panelHeight = adjustmentGroup.bindItems(6, items, labels, texts);
        AppUtils.setTopAndHeight(adjustmentGroup, screenSize.y - panelHeight - AppUtils.getViewHeight(blurTintOptionsBar), panelHeight);
    }

    /**
     * An openPage below 0 means no current selection, so the previous index is restored
     * instead. The controls stay disabled after this call while the panel is shown.
     */
    public final void restoreEffectState() {
        currentFxIndex = toolPanel.openPage < 0 ? toolPanel.previousIndex : toolPanel.openPage;
        // Re-applies orderChoice and randomChoice, so fillMode, filterMode and the highlights of
        // side-bar items 3 and 4 match what those two fields now hold.
        setFillEnabled(brushParams.orderChoice);
        setFilterMode(brushParams.randomChoice);
        setControlsEnabled(false);
        // true slides the tool panel out and the bottom and side bars back in (AnimationCallback
        // 7).
        animateTabSwitch(true);
    }

    /**
     * Inverse of updateAdjustLabels for one slider: stores position value into editedAdjustment by
     * the slot's effect type and updates the slider's text. An index outside 0 to 5 has no type
     * and changes nothing.
     */
    public final void setAdjustValue(float value, int idx) {
        int fxType = (idx >= 0 && idx < 6) ? EffectTable.fxTypes[idx] : -1;
        String text = "";
        switch (fxType) {
            case 0:
                editedAdjustment.brightness = value / 100.0f;
                text = PaintFactory.formatInt(new StringBuilder(), AppUtils.roundToInt((value - 50.0f) * 2.0f), "%");
                break;
            case 1:
                editedAdjustment.contrast = value / 200.0f;
                text = PaintFactory.formatInt(new StringBuilder(), AppUtils.roundToInt(value - 100.0f), "%");
                break;
            case 2:
                editedAdjustment.saturation = value / 100.0f;
                text = PaintFactory.formatInt(new StringBuilder(), AppUtils.roundToInt(value - 100.0f), "%");
                break;
            case 3:
                // Position 100 is neutral temperature: 140 stores 0.4 and reads 40%.
                editedAdjustment.temperature = (value - 100.0f) / 100.0f;
                text = PaintFactory.formatInt(new StringBuilder(), AppUtils.roundToInt(value - 100.0f), "%");
                break;
            case 4:
                editedAdjustment.tint = (value - 25.0f) / 100.0f;
                text = PaintFactory.formatInt(new StringBuilder(), AppUtils.roundToInt((value - 25.0f) / 25.0f * 100.0f), "%");
                break;
            case 5:
                editedAdjustment.whitening = value / 100.0f;
                text = PaintFactory.formatInt(new StringBuilder(), AppUtils.roundToInt(value), "%");
                break;
        }
        if (!text.isEmpty()) {
            ((AnimatedItem) adjustmentGroup.items.get(idx)).setValueText(text);
        }
    }

    /**
     * Rebuilds the blur-screen layers after an adjustment slider moves. For the whitening slot the
     * blends of layers 0 and 2 are updated at once, ahead of the rebuild.
     */
    public final void scheduleRender(int index) {
        if (((index >= 0 && index < 6) ? EffectTable.fxTypes[index] : -1) == 5) {
            if (editedAdjustment.whitening > 0.0f) {
                editCanvas.setLayerParams(0, 2, editedAdjustment.whitening);
                editCanvas.setLayerParams(2, 2, editedAdjustment.whitening);
            } else {
                editCanvas.setLayerParams(0, 0, 1.0f);
                editCanvas.setLayerParams(2, 0, 1.0f);
            }
        }
        // A render is already running, so this request becomes one delayed retry 100 ms later.
        // retryPending keeps that to a single pending post, and it is set from postDelayed's
        // success result.
        if (renderLock.availablePermits() == 0) {
            if (!retryPending) {
                retryPending = new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 5), 100L);
            }
            return;
        }
        // The permit is taken on the main thread before the task starts, so any call in between
        // finds none free and posts its retry instead.
        try {
            renderLock.acquire();
            isLoading = true;
            new ActivityTask(this, ActivityTask.TASK_REBUILD_LAYERS).execute(null, null, null);
        } catch (InterruptedException ignored) {
            renderLock.release();
            isLoading = false;
        }
    }

    /**
     * Switches taps on the edit bars and gestures on the canvas together; enabling also refreshes
     * the undo and redo buttons from historyStore.
     */
    public final void setControlsEnabled(boolean enabled) {
        toolbar.setButtonsEnabled(enabled);
        sidePanel.setItemsEnabled(enabled);
        bottomPanel.setItemsEnabled(enabled);
        editCanvas.gestures.active = enabled;
        blurOptionsBar.setItemsEnabled(enabled);
        AppUtils.setEnabledState(shapeToolView, enabled);
        if (enabled) updateUndoRedoButtons();
    }

    /**
     * Renders a layer into a copy of src, writes the result back into src and shows it in editCanvas
     * layer 1. A data size change needs a full bitmap replace (mode 1); an equal size only copies
     * the pixels (mode 2).
     */
    public final void applyBrushStroke(int layer, PaintParams params, BitmapBuffer src, BitmapBuffer dst, float alpha) {
        BitmapBuffer tempBuffer = new BitmapBuffer();
        tempBuffer.copyFrom(src);
        AppUtils.renderLayer(this, layer, params, tempBuffer, dst, alpha);
        src.copyFrom(tempBuffer);
        BitmapBuffer currentBitmap = editCanvas.getLayer(1).image;
        if (currentBitmap.dataLength() != tempBuffer.data.length) {
            editCanvas.renderer.updateFrame(1, tempBuffer, tempBuffer.scale);
            editCanvas.setLayerStatus(1, 1);
        } else {
            currentBitmap.copyDataFrom(tempBuffer);
            editCanvas.setLayerStatus(1, 2);
        }
    }

    /**
     * Opens blur-screen tab tabIndex or closes the open one. Without keepTab a tap on the open tab
     * gives -1, so a second tap on tab 2 closes it; with keepTab the index is used as given, which
     * refreshMode and animatePanelTransition rely on. Both tab panels are detached first, so at
     * most one is attached afterwards.
     */
    public final void switchTab(int tabIndex, boolean keepTab) {
        if (!keepTab) {
            switch (tabIndex) {
                case 1:
                    tabIndex = (currentMode != 1) ? 1 : -1;
                    break;
                case 2:
                    tabIndex = (currentMode != 2) ? 2 : -1;
                    break;
                case 3:
                    tabIndex = (currentMode != 3) ? 3 : -1;
                    break;
                default:
                    tabIndex = -1;
                    break;
            }
        }
        blurTintOptionsBar.setItemColor(1, colorScheme.accentColor);
        blurTintOptionsBar.setItemColor(2, colorScheme.accentColor);
        blurTintOptionsBar.setItemColor(3, colorScheme.accentColor);
        // Item 2 also changes style: filled (0) in the pressed colour while its tab is open,
        // outlined (2) in accent otherwise.
        blurTintOptionsBar.setItemStyle(2, (tabIndex == 2) ? 0 : 2, (tabIndex == 2) ? colorScheme.pressedBackgroundColor : colorScheme.accentColor);
        AppUtils.detachFromParent(gradationScroller);
        AppUtils.detachFromParent(adjustmentGroup);
        if (tabIndex != -1) {
            blurTintOptionsBar.setItemColor(tabIndex, colorScheme.pressedBackgroundColor);
            switch (tabIndex) {
                case 1:
                    updateAdjustLabels();
                    AppUtils.addChildView(rootLayout, adjustmentGroup);
                    break;
                case 2:
                    showToolPanel();
                    AppUtils.addChildView(rootLayout, adjustmentGroup);
                    break;
                case 3:
                    AppUtils.addChildView(rootLayout, gradationScroller);
                    break;
            }
        }
        currentMode = tabIndex;
    }

    public final void setSliderActive(boolean active) {
        // offsetY selects which paint value becomes layer 1's alpha.
        int effectIndex = EffectTable.toIndex(editedSelection.offsetY);
        editCanvas.renderer.getSprite(1).color[3] = editedPaintParams.getValue(effectIndex);
        livePreview = active;
        startEffectLayerTask();
    }

    /**
     * Styles button-bar cell 1 for the tool's toggle: -1 hides it, 0 shows it in accent on a
     * pressed-colour circle, any other value swaps those two colours.
     */
    public final void updateToggleButtons(int mode) {
        if (mode == -1) {
            buttonBar.setCellHidden(1, true);
        } else if (mode == 0) {
            buttonBar.setCellHidden(1, false);
            buttonBar.setCellColor(colorScheme.accentColor);
            buttonBar.setCellBackground(AppUtils.createCircleDrawable(colorScheme.pressedBackgroundColor), 1);
        } else {
            buttonBar.setCellColor(colorScheme.pressedBackgroundColor);
            buttonBar.setCellBackground(AppUtils.createCircleDrawable(colorScheme.accentColor), 1);
        }
    }

    /**
     * -2 does nothing; 0 sets layer 1's alpha and redraws without a render task; -1 sets the alpha
     * and starts a render; any other value only starts a render. active is handed on as
     * livePreview.
     */
    public final void handleSliderSelect(int touchMode, boolean active) {
        switch (touchMode) {
            case -2:
                break;
            case -1:
            case 0:
                int effectIndex = EffectTable.toIndex(editedSelection.offsetY);
                editCanvas.renderer.getSprite(1).color[3] = editedPaintParams.getValue(effectIndex);
                if (touchMode == 0) {
                    editCanvas.setLayerStatus(1, 2);
                    editCanvas.requestRender();
                    return;
                }
                livePreview = active;
                startEffectLayerTask();
                break;
            default:
                livePreview = active;
                startEffectLayerTask();
                break;
        }
    }

    /**
     * Lists the selected palette colours in fireworkRenderer.colors and their palette indices in
     * colorIndices, in palette order, and stores their count. Example: selectedColors[0] = 0b101
     * with selectedColors[1] = 0 selects colours 0 and 2, so colorCount is 2 and colorIndices
     * starts 0, 2; colours 32 to 39 come from the second int.
     */
    public final void rebuildPixelMask(boolean updateColors) {
        FireworkRenderer fireworks = fireworkRenderer;
        byte[][] pixels = fireworks.colors;
        int[] colorMap = fireworks.colorIndices;
        byte[][] colorTable = fireworks.palette;
        int pixelCount = 0;
        int totalPixels = 0;
        // Each int holds the selection bits of 32 colors; only the first 40 colors are used.
        for (int packed : brushParams.selectedColors) {
            for (int bit = 0; bit < 32; bit++) {
                if ((packed & 1 << bit) != 0) {
                    // Rows are shared with the palette by reference.
                    pixels[pixelCount] = colorTable[totalPixels];
                    colorMap[pixelCount] = totalPixels;
                    ++pixelCount;
                }
                if (++totalPixels >= 40) {
                    break;
                }
            }
            if (totalPixels >= 40) {
                break;
            }
        }
        brushParams.colorCount = pixelCount;
        // updateColors also pushes the selection to the tool panel's swatch grid.
        if (updateColors) {
            toolPanel.trackGrid.setColors(brushParams.selectedColors);
        }
    }

    // 画像読込
    public final void loadImage() {
        // Restores the stored session: the cover goes over the canvas, layers 0 to 4 are made
        // visible, and TASK_LOAD_SESSION reads the files behind a progress dialog.
        setViewMode(1);
        AppUtils.addChildView(rootLayout, coverView);
        editCanvas.setLayerVisible(0, true);
        editCanvas.setLayerVisible(1, true);
        editCanvas.setLayerVisible(4, true);
        editCanvas.setLayerVisible(3, true);
        editCanvas.setLayerVisible(2, true);
        showProgressView(getString(R.string.msg_load_image_2), false);
        new ActivityTask(this, ActivityTask.TASK_LOAD_SESSION).execute(null, null, null);
    }

    /**
     * Copies a preset into brushParams. pointIndex picks a cell of the shape grid through
     * fireworkRenderer.points, which becomes the group, item and default shape; rotation is reset
     * to 0, and applyMode then switches the tool by the preset's toolType and refreshes the picker
     * and the colour list.
     */
    public final void applyPresetSettings(BrushPreset preset) {
        if (preset == null) return;
        FireworkRenderer fireworks = fireworkRenderer;
        int pointIndex = preset.pointIndex;
        Point colorPoint = (pointIndex >= 0 && pointIndex < fireworks.points.length) ? fireworks.points[pointIndex] : null;
        int cellX = colorPoint.x;
        brushParams.groupIndex = cellX;
        int cellY = brushParams.itemIndex = colorPoint.y;
        brushParams.size = preset.size;
        brushParams.density = preset.density;
        brushParams.speed = preset.speed;
        brushParams.angle = preset.angle;
        brushParams.selectedColors[0] = preset.lowColorBits;
        brushParams.selectedColors[1] = preset.highColorBits;
        brushParams.shape = preset.shape;
        brushParams.fillMode = preset.fillMode;
        brushParams.filterMode = preset.filterMode;
        brushParams.glowLevel = preset.glowLevel;
        brushParams.sparkleLevel = preset.sparkleLevel;
        brushParams.twinkle = preset.twinkle;
        brushParams.rotation = 0;
        brushParams.spacing = preset.spacing;
        brushParams.opacity = preset.opacity;
        brushParams.blur = preset.blur;
        fireworks.defaultShape = fireworks.shapes[cellX][cellY];
        applyMode(preset.toolType);
    }

    // Redraws the canvas: the hint's canvas step shows it, and a brush preset changed what the
    // brush draws with.
    public final void refreshView() {
        editCanvas.requestRender();
    }

    public final void updateCanvas() {
        editCanvas.requestRender();
    }

    /**
     * Resets offsets, adjustment parameters and state, and then returns to the start menu.
     */
    public final void resetToStartMenu() {
        appliedSelection.offsetX = 0;
        appliedSelection.offsetY = 0;
        appliedAdjustment.reset();
        resetState();
        showStartMenu();
        if (startMenu != null) {
            startMenu.reset();
            startMenu.layoutItems(AppUtils.getViewWidth(rootLayout), AppUtils.getViewHeight(rootLayout));
        }
        editCanvas.resetView();
    }

    /**
     * While a brush tool (0 or 1) is active, mode 0 selects tool 1 and mode 1 selects tool 0; the
     * eraser and other values keep the tool. onWindowFocusChanged passes 0 for tool 1 and 1
     * otherwise, which keeps the loaded tool. The current cell and the colour list are refreshed
     * either way.
     */
    public final void applyMode(int mode) {
        switch (brushParams.mode) {
            case 0:
            case 1:
                switch (mode) {
                    case 0:
                        selectTool(1);
                        break;
                    case 1:
                        selectTool(0);
                        break;
                }
                break;
        }
        selectCell(brushParams.groupIndex, brushParams.itemIndex, true);
        rebuildPixelMask(true);
    }

    /**
     * Routes a tool slider change: layer is the tool ordinal, subType the slider index and
     * matrixType the selection mode. adjustedType subtracts the tool's own slider count, as
     * setToolValue does, so in mode 0 the strength slider starts the adjustment task while the
     * tool's own sliders go to handleSliderSelect. Example: ordinal 3, slider 2, mode 0 gives
     * adjustedType 0 and a rebuild.
     */
    public final void handleDirectionalInput(boolean visible, int matrixType, int layer, int subType) {
        boolean affectsRendering = false;
        int adjustedType = subType;
        switch (layer) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 8:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
            case 2:
                affectsRendering = (subType == 0);
                adjustedType = subType - 1;
                break;
            case 5:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
            case 6:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
            case 7:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
        }
        boolean isAction = (matrixType == 0 && adjustedType == 0);
        if (isAction) {
            if (subType != -2) {
                livePreview = visible;
                startAdjustmentTask();
            }
        } else if (affectsRendering) {
            handleSliderSelect(subType, visible);
        }
    }

    /**
     * With no undo steps, or no redo steps, the repeat timer of a held undo or redo button is
     * cancelled and cleared.
     */
    public final void updateUndoRedoButtons() {
        if (historyStore.undoCount > 0) {
            toolbar.prevButton.active = true;
            toolbar.prevButton.invalidate();
        } else {
            toolbar.prevButton.active = false;
            toolbar.prevButton.invalidate();
            if (repeatTimer != null) {
                repeatTimer.cancel();
                repeatTimer = null;
            }
        }
        if (historyStore.redoCount > 0) {
            toolbar.nextButton.active = true;
            toolbar.nextButton.invalidate();
        } else {
            toolbar.nextButton.active = false;
            toolbar.nextButton.invalidate();
            if (repeatTimer != null) {
                repeatTimer.cancel();
                repeatTimer = null;
            }
        }
    }

    /**
     * Same as applyBrushStroke, but through a geometric transform scaled by strength *
     * outputScale. On an equal size it replaces the bitmap in place.
     */
    public final void applyAdjustedLayer(ToolState toolState, ModeState modeState, BitmapBuffer refFrame, BitmapBuffer srcFrame,
                   BitmapBuffer dstFrame, float outputScale) {
        BitmapBuffer tempBuffer = new BitmapBuffer();
        tempBuffer.copyFrom(refFrame);
        GeometryUtil.transformLayer(this, tempBuffer, srcFrame, tempBuffer, modeState.buildMatrix(), modeState, toolState.brush.strength * outputScale, null);
        dstFrame.copyFrom(tempBuffer);
        if (editCanvas.getLayer(1).image.dataLength() != tempBuffer.data.length) {
            editCanvas.renderer.updateFrame(1, tempBuffer, tempBuffer.scale);
            editCanvas.setLayerStatus(1, 1);
        } else {
            editCanvas.updateLayer(1, tempBuffer, tempBuffer.scale);
            editCanvas.setLayerStatus(1, 2);
        }
    }

    /**
     * One-button dialog without a click sound; listener action 5 answers its button.
     */
    public final void showInfoDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XPAAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new ReviewDialogListener(this, 5));
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
    }

    /**
     * Rebuilds layers 2 and 1 from mainScaleBase with the current adjustments. allowRecycle or a
     * size mismatch forces a full bitmap reset (mode 1); otherwise they are replaced in place
     * (mode 2). deferUpdate leaves mainScaleOverlay and subScaleOverlay untouched.
     */
    public final void commitHistory(boolean deferUpdate, boolean allowRecycle) {
        int operationType = 0;
        BitmapBuffer workingBitmap = editCanvas.getLayer(2).image;
        BitmapBuffer transformBuffer = new BitmapBuffer();
        BitmapBuffer resultBuffer = new BitmapBuffer();
        float effectiveScale = imageInfo.scale;
        // Two copies of mainScaleBase: one is uploaded to layer 2, the other receives the
        // transformed result for layer 1.
        transformBuffer.copyFrom(mainScaleBase);
        resultBuffer.copyFrom(mainScaleBase);
        if (allowRecycle || transformBuffer.data.length != workingBitmap.dataLength()) {
            operationType = 1;
        }
        // The strength is scaled by imageInfo.scale.
        GeometryUtil.transformLayer(this, transformBuffer, mainScaleOverlay, resultBuffer, editedAdjustment.buildMatrix(), editedAdjustment, editedToolState.brush.strength * effectiveScale, null);
        if (!deferUpdate) {
            mainScaleOverlay.copyFrom(resultBuffer);
            // The sub-scale overlay is resampled from the new main one, so both copies hold the
            // same result.
            MediaUtil.resample(this, subScaleOverlay, mainScaleOverlay);
        }
        if (operationType != 0) {
            editCanvas.renderer.updateFrame(2, transformBuffer, transformBuffer.scale);
            editCanvas.renderer.updateFrame(1, resultBuffer, resultBuffer.scale);
            editCanvas.setLayerStatus(2, 1);
            editCanvas.setLayerStatus(1, 1);
        } else {
            editCanvas.updateLayer(2, transformBuffer, transformBuffer.scale);
            editCanvas.updateLayer(1, resultBuffer, resultBuffer.scale);
            editCanvas.setLayerStatus(2, 2);
            editCanvas.setLayerStatus(1, 2);
        }
    }

    /**
     * Builds the start menu only once, after clearing the layers and loading the saved project. The
     * editing panels are detached every time.
     */
    public final void showStartMenu() {
        if (startMenu == null) {
            editCanvas.clearCanvas();
            setControlsEnabled(false);
            // loadProject decides whether the menu offers a restore.
            boolean hasData = loadProject();
            int currentWidth = AppUtils.getViewWidth(rootLayout);
            int availableHeight = AppUtils.getViewHeight(rootLayout);
            startMenu = AppUtils.createMenuBar(this, appSettings, currentWidth, availableHeight, hasData);
            AppUtils.addChildView(rootLayout, startMenu);
        }
        AppUtils.detachFromParent(blurOptionsBar);
        AppUtils.detachFromParent(toolbar);
        AppUtils.detachFromParent(sidePanel);
        AppUtils.detachFromParent(bottomPanel);
    }

    /**
     * Bit 4 removes the cover and wins over the other bits. Bit 1 recreates the cover above the
     * editCanvas. Bit 2 animates the existing cover over 600 ms.
     */
    public final void setViewMode(int cellMask) {
        if ((cellMask & 4) != 0) {
            AppUtils.detachFromParent(coverView);
            coverView = null;
            return;
        }
        Point size = screenSize;
        if ((cellMask & 1) != 0) {
            AppUtils.detachFromParent(coverView);
            coverView = new View(this);
            coverView.setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y));
            coverView.setBackgroundColor(colorScheme.backgroundColor);
            // Placed just above the canvas, so the bars and panels stay over it.
            AppUtils.addViewAfter(rootLayout, coverView, editCanvas);
        }
        if (coverView != null && (cellMask & 2) != 0) {
            ActionTask.animate(rootLayout, editCanvas, size, true, 600L, null, null,
                    new View[]{coverView}, new int[]{2},
                    new AnimationCallback(this, 5));
        }
    }

    /**
     * Listener actions 17 and 16 answer the settings and cancel buttons.
     */
    public final void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XPAAlertDialogStyle);
        builder.setTitle(getString(R.string.title_permissions_setting));
        builder.setMessage(getString(R.string.msg_permissions_setting));
        builder.setPositiveButton(getString(R.string.button_setting), new ReviewDialogListener(this, 17));
        builder.setNegativeButton(getString(R.string.cancel), new ReviewDialogListener(this, 16));
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
    }

    @Override
    public final void onItemSelected(SelectableScrollView view, int index) {
        selectEffectItem(index);
    }

    /**
     * A gradation shape was chosen in the strip (or by the hint): it becomes the edited tool, its
     * toggle and reset buttons follow its category as when the blur screen opens, the selection
     * overlay takes its region and the effect layer is rendered with it.
     */
    public final void selectEffectItem(int index) {
        editedSelection.tool = index;
        gradationScroller.scrollTarget(index, false);
        updateToggleButtons(editedPaintParams.getToggle(FileNames.ordinalOf(index)));
        buttonBar.setCellHidden(0, FileNames.categoryOf(index) != 2);
        updateSelectionOverlay();
        handleSliderSelect(-1, false);
    }

   /**
    * The listener and content callback are cleared before the banner is destroyed and the
    * interstitial dropped.
    */
   public final void releaseAds() {
      if (this.adView != null) {
         AppUtils.detachFromParent(this.adView);
         this.adView.setAdListener(null);
         this.adView.destroy();
         this.adView = null;
      }
      if (this.interstitialAd != null) {
         this.interstitialAd.setFullScreenContentCallback(null);
         this.interstitialAd = null;
      }
   }

   /**
    * Unlike the other dialogs, this one closes on a tap outside; listener actions 11 and 12 answer
    * OK and cancel.
    */
   public final void showPrivacyPolicyDialog() {
      AlertDialog dialog = new AlertDialog.Builder(this, R.style.XPAAlertDialogStyle)
            .setTitle(getString(R.string.privacypolicy))
            .setMessage(getString(R.string.confirm_start_browser))
            .setNegativeButton(getString(R.string.cancel), new ReviewDialogListener(this, 12))
            .setPositiveButton(getString(R.string.ok), new ReviewDialogListener(this, 11))
            .show();
      dialog.setCanceledOnTouchOutside(true);
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
   }

   /**
    * Checks for a restorable session without loading its pixels: the undo paths are set, the
    * session file is read into the applied sets with null buffers, and historyStore must validate
    * and commit. Any exception counts as no session, and a failed check deletes the stored session
    * through updateImage.
    */
   public final boolean loadProject() {
      boolean loaded = false;
      float density = Dimens.density;
      String absolutePath = this.getFilesDir().getAbsolutePath();
      String firstFileName = FileNames.names[6];
      String secondFileName = FileNames.names[7];
      (this.historyStore).setPaths(absolutePath, firstFileName, secondFileName);
      try {
         boolean sessionLoaded = ColorMath.loadSession(this, FileNames.names[3], null, null, null, null, this.imageInfo, this.appliedSelection, this.appliedAdjustment, this.appliedToolState, this.appliedPaintParams, this.historyStore);

         if (sessionLoaded) {
            loaded = (this.historyStore).validate();
            if (loaded) {
               (this.historyStore).commit();
            }
         }
      } catch (Exception ex) {
         loaded = false;
      }
      if (!loaded) {
         updateImage();
      }
      return loaded;
   }

   /**
    * The stored session cannot be restored (missing, damaged, or its undo files do not match): its
    * files go and its date is reset, so the start menu offers no restore.
    */
   public final void updateImage() {
      deleteTempFiles();
   }

   /**
    * The trim view's image is cleared only when it had one set, then the view is detached.
    */
   public final void removeCropView() {
      if (trimView != null) {
         if (trimView.imageSet) {
            AppUtils.clearImage(trimView.imageView);
         }
         AppUtils.detachFromParent(trimView);
         trimView = null;
      }
   }

   /**
    * Back on the trim view: the trim is dropped with its photo, the loading cover goes and the
    * screen under it (start menu, or the editor with a photo) takes taps again.
    */
   public final void releaseTempBitmap() {
      removeCropView();
      if (cropState != null) {
         AppUtils.recycleBitmap(cropState.bitmap);
         cropState.bitmap = null;
         cropState = null;
      }
      setViewMode(4);
      enableStartMenu();
      if (startMenu == null) {
         setControlsEnabled(editCanvas.isCanvasReady());
      }
   }

   /**
    * Shows bitmap in the trim view instead of the photo it shows. With recycle that photo is freed:
    * after a failed trim nothing else holds it (resolution 2 has already dropped cropState.bitmap).
    */
   public final void setSourceImage(Bitmap bitmap, boolean recycle) {
      if (trimView != null) {
         if (recycle) {
            AppUtils.clearImage(trimView.imageView);
         }
         trimView.imageView.setImageBitmap(bitmap);
      }
   }

   /**
    * The start menu disables itself before each of its actions; a load that ends (or fails) with
    * the menu still there gives it back.
    */
   public final void enableStartMenu() {
      if (startMenu != null) {
         startMenu.setEnabled(true);
      }
   }

   /**
    * Starts a trim of uri: the trim view is built over mainBackView with its texts and ratio
    * labels, then TASK_LOAD_BITMAP decodes the image. A failure while building clears flag 0x08
    * (-9 is ~8), removes the cover, dismisses the dialog and reports the error.
    */
   public final void loadImage(Uri uri) {
      // A progress dialog already shown by the caller keeps its message.
      if (this.progressDialog == null) {
         showProgressView(this.getString(R.string.msg_load_image_2), false);
      }
      try {
         removeCropView();
         this.cropState = new CropState();
         (cropState).sourceUri = uri;
         CropView2 cropView = new CropView2(this);
         cropView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
         cropView.listener = this;
         cropView.layoutChildren(rootLayout.getWidth(), rootLayout.getHeight());
         cropView.applyColorScheme(this.colorScheme);
         String string2 = this.getString(R.string.title_trimming_view);
         cropView.titleText.setText(string2);

         String string3 = this.getString(R.string.done);
         cropView.saveButton.setText(string3);

         String string4 = this.getString(R.string.back);
         cropView.cancelButton.setText(string4);

         String[] names = FileNames.getNames(this);

         // Ratio items are found by tag; a tag missing from the selector is skipped.
         for (int i = 0; i < 15; i++) {
            ItemStripLayout ratioBar = cropView.ratioSelector;
            String label = names[i];
            LabeledItemLayout item = ratioBar.findItemByTag(i);

            if (item != null) {
               ShapeView ratioBox = (ShapeView) item.content;
               (item.label).setText(label);
               ratioBox.invalidate();
               item.invalidate();
            }
         }

         Point point = this.touchPoint;
         cropView.bounds.set(point.x, point.y);
         this.trimView = cropView;

         FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.mainBackView);

         AppUtils.addChildView(frameLayout, this.trimView);

         ActivityTask task = new ActivityTask(this, ActivityTask.TASK_LOAD_BITMAP);
         task.execute(new Uri[]{uri, null, null});
      } catch (Exception ex) {
         this.flags &= -9;
         this.setViewMode(4);
         this.showProgressView((String) null, true);
         this.handleLoadResult(true);
         if (this.startMenu == null) {
            this.setControlsEnabled(this.editCanvas.isCanvasReady());
         }
      }
   }

   /**
    * Handles taps on the strips built in buildLayout. Side bar: items 0 to 2 select tools 0 to 2,
    * item 3 toggles fill mode between 0 and orderDefault, item 4 toggles filter mode between 0 and
    * randomMode. Blur-tint bar: 0 cancels the blur screen, 1 to 3 switch tabs, 4 applies it. Hint
    * bar item 0 opens the hint overlay at the step matching the open panel.
    */
   @Override
   public final void onValueChanged(ItemStripLayout bar, int index) {
      ItemStripLayout bottomBar = bottomPanel;
      GameSettings params = brushParams;
      if (bar == bottomBar) {
         // Index 0 is ignored while bit 0 of saveFlags is set.
         if (index == 0 && (saveFlags & 1) != 0) {
            return;
         }
         // Index 1 toggles the tool's settings panel: the tool panel, or the eraser size panel
         // while the brush mode is 2.
         if (index != 0) {
            if (index != 1) {
               return;
            }
            int mode = panelState;
            if (mode == 0) {
               // From mode 0, mode 6 is entered only when the brush mode is 2; otherwise the tool
               // panel is shown.
               if (params.mode != 2) {
                  openToolPanel();
                  return;
               }
               setControlsEnabled(false);
               panelState = 6;
               enterEraserMode(false);
               return;
            }
            if (mode == 4) {
               restoreEffectState();
               return;
            }
            if (mode == 6) {
               setControlsEnabled(false);
               enterEraserMode(true);
               return;
            }
            // From any other mode, the change is queued as pendingAction and applied by
            // restoreMode(), which the early returns above never reach.
            if (params.mode != 2) {
               pendingAction = 4;
            } else {
               pendingAction = 6;
            }
         } else {
            int mode = panelState;
            // From state 0 or 3 the blur screen opens only while the adjustment panel is detached,
            // so a tap with a blur tab already open does nothing.
            if (mode == 0 || mode == 3) {
               if (adjustmentGroup.getParent() == null) {
                  openBlurScreen();
               }
               return;
            }
            // In any other state the blur screen is queued as action 3.
            pendingAction = 3;
         }
         restoreMode();
      } else if (bar == sidePanel) {
         if (index != 0) {
            if (index != 1) {
               if (index != 2) {
                  if (index != 3) {
                     if (index == 4) {
                        if (params.filterMode != 0) {
                           setFilterMode(0);
                        } else {
                           setFilterMode(params.randomMode);
                        }
                     }
                  } else if (params.fillMode != 0) {
                     setFillEnabled(0);
                  } else {
                     setFillEnabled(params.orderDefault);
                  }
               } else {
                  selectTool(2);
               }
            } else {
               selectTool(1);
            }
         } else {
            selectTool(0);
         }
      } else if (bar == blurTintOptionsBar) {
         if (index != 0) {
            if (index != 1 && index != 2 && index != 3) {
               if (index == 4) {
                  refreshPreview(true);
               }
            } else {
               switchTab(index, false);
            }
         } else {
            refreshPreview(false);
         }
      } else if (bar == blurOptionsBar && index == 0) {
         // Help overlay: lay out the hint frame and its buttons around the screen centre
         HintOverlay overlay = new HintOverlay(this);
         overlay.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
         overlay.listener = this;
         Point size = screenSize;
         int width = size.x;
         int height = size.y;
         int padding = Dimens.padding;
         int lift = (int) (Dimens.density * 40.0F);
         FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) overlay.messageView.getLayoutParams();
         // The message frame is centred and lifted 40 dp: a 900 × 600 frame on a 1080 × 1800 area
         // at density 2 lands at left 90, top 520.
         int frameLeft = frameParams.leftMargin = (int) ((width - frameParams.width) * 0.5F);
         int frameTop = frameParams.topMargin = (int) ((height - frameParams.height) * 0.5F) - lift;
         AppUtils.setMargins(overlay.messageView, frameLeft, frameTop);
         // The three buttons share a baseline one padding above the frame's bottom: next at the
         // right edge, close centred, disuse at the left edge.
         int buttonBottom = frameParams.topMargin + frameParams.height - padding;
         ViewGroup.MarginLayoutParams nextParams = (ViewGroup.MarginLayoutParams) overlay.nextButton.getLayoutParams();
         AppUtils.setMargins(overlay.nextButton, frameParams.leftMargin + frameParams.width - (nextParams.width + padding),
               buttonBottom - nextParams.height);
         ViewGroup.MarginLayoutParams pageParams = (ViewGroup.MarginLayoutParams) overlay.closeButton.getLayoutParams();
         AppUtils.setMargins(overlay.closeButton, (int) ((width - pageParams.width) * 0.5F), buttonBottom - pageParams.height);
         ViewGroup.MarginLayoutParams skipParams = (ViewGroup.MarginLayoutParams) overlay.disuseButton.getLayoutParams();
         AppUtils.setMargins(overlay.disuseButton, frameParams.leftMargin + padding, buttonBottom - skipParams.height);
         overlay.setBackgroundColor(0);
         AppUtils.addChildView(rootLayout, overlay);
         hintOverlay = overlay;
         // Pick the first hint step for the current mode
         int hintStep;
         // Each panel state starts at its own block of step numbers; in the tool panel (state 4)
         // the open page chooses the block, with 1100 for page 0.
         switch (panelState) {
            case 0:
            case 1:
            case 2:
            case 5:
               hintStep = 0;
               break;
            case 3:
               hintStep = 200;
               break;
            case 4:
               {
                  int selectedTab = toolPanel.openPage;
                  if (selectedTab != 0) {
                     switch (selectedTab) {
                        case 2:
                           hintStep = 1200;
                           break;
                        case 3:
                           hintStep = 1300;
                           break;
                        case 4:
                           hintStep = 1400;
                           break;
                        case 5:
                           hintStep = 1900;
                           break;
                        case 6:
                           hintStep = 1800;
                           break;
                        case 7:
                           hintStep = 1501;
                           break;
                        default:
                           hintStep = 1701;
                           break;
                     }
                     break;
                  }
                  hintStep = 1100;
                  break;
               }
            case 6:
               hintStep = 300;
               break;
            default:
               return;
         }
         TextView nextButton = overlay.nextButton;
         TextView pageButton = overlay.closeButton;
         TextView skipButton = overlay.disuseButton;
         // The middle button stays hidden and disabled unless a step turns it on, as step 0 does.
         pageButton.setVisibility(4);
         AppUtils.setEnabledState(pageButton, false);
         FrameLayout.LayoutParams highlightParams = (FrameLayout.LayoutParams) overlay.messageView.getLayoutParams();
         AppUtils.setLayoutBox(overlay.frameHighlight, highlightParams.leftMargin, highlightParams.topMargin, highlightParams.width, highlightParams.height);
         FrameLayout.LayoutParams focusParams = (FrameLayout.LayoutParams) overlay.messageView.getLayoutParams();
         AppUtils.setLayoutBox(overlay.cursorHighlight, focusParams.leftMargin, focusParams.topMargin, focusParams.width, focusParams.height);
         int nextStep;
         Resources resources;
         int messageId;
         // Every branch below sets hintStep to the step it shows and computes nextStep; hintStep
         // is overwritten with nextStep at the end, so it always holds the step to show after this
         // one.
         if (hintStep != 0) {
            if (hintStep != 200) {
               if (hintStep != 300) {
                  if (hintStep != 1100) {
                     if (hintStep == 1200) {
                        // Step 1200 frames two adjacent items as one cursor rectangle, stretching
                        // slot 0 down to slot 1's bottom, and continues at 1601 instead of 1201.
                        overlay.showFrameHighlight(toolPanel.getItemRect(rootLayout, 13, 2));
                        Rect rect = toolPanel.getItemRect(rootLayout, 14, 0);
                        rect.bottom = toolPanel.getItemRect(rootLayout, 14, 1).bottom;
                        overlay.showCursorHighlight(rect);
                        this.hintStep = hintStep;
                        nextButton.setText(getResources().getString(R.string.next));
                        skipButton.setText(getResources().getString(R.string.skip));
                        overlay.setMessage(getResources().getString(R.string.MainViewHintTwinSettingGlitter00));
                        nextStep = 1601;
                     } else if (hintStep != 1300) {
                        if (hintStep != 1400) {
                           if (hintStep != 1501) {
                              if (hintStep != 1800) {
                                 if (hintStep != 1900) {
                                    // Reached for 1701, the step of a tool panel page without a
                                    // hint of its own: the common help, with close and disuse
                                    // buttons.
                                    overlay.showFrameHighlight(AppUtils.getRelativeRect(blurOptionsBar.findItemByTag(0), rootLayout));
                                    overlay.showCursorHighlight(toolbar.getButtonRect(rootLayout, 0));
                                    TextView helpNextButton = overlay.nextButton;
                                    View helpPageButton = overlay.closeButton;
                                    TextView helpSkipButton = overlay.disuseButton;
                                    helpPageButton.setVisibility(4);
                                    AppUtils.setEnabledState(helpPageButton, false);
                                    helpNextButton.setText(getResources().getString(R.string.close));
                                    helpSkipButton.setText(getResources().getString(R.string.disuse));
                                    overlay.setMessage(getResources().getString(R.string.MainViewHintCommonHelp));
                                    // Unlike the other branches, this one leaves hintStep
                                    // unchanged and moves straight on to step 1001.
                                    nextStep = 1001;
                                 } else {
                                    overlay.showFrameHighlight(toolPanel.getItemRect(rootLayout, 13, 5));
                                    overlay.showCursorHighlight(toolPanel.getItemRect(rootLayout, 7, -1));
                                    this.hintStep = hintStep;
                                    nextButton.setText(getResources().getString(R.string.next));
                                    skipButton.setText(getResources().getString(R.string.skip));
                                    resources = getResources();
                                    messageId = R.string.MainViewHintTwinSettingTrack00;
                                    overlay.setMessage(resources.getString(messageId));
                                    nextStep = this.hintStep + 1;
                                 }
                              } else {
                                 overlay.showFrameHighlight(toolPanel.getItemRect(rootLayout, 13, 6));
                                 overlay.showCursorHighlight(toolPanel.getItemRect(rootLayout, 6, -1));
                                 this.hintStep = hintStep;
                                 nextButton.setText(getResources().getString(R.string.next));
                                 skipButton.setText(getResources().getString(R.string.skip));
                                 resources = getResources();
                                 messageId = R.string.MainViewHintTwinSettingRandom00;
                                 overlay.setMessage(resources.getString(messageId));
                                 nextStep = this.hintStep + 1;
                              }
                           } else {
                              overlay.showFrameHighlight(toolPanel.getItemRect(rootLayout, 13, 7));
                              this.hintStep = hintStep;
                              nextButton.setText(getResources().getString(R.string.next));
                              skipButton.setText(getResources().getString(R.string.skip));
                              resources = getResources();
                              messageId = R.string.MainViewHintTwinSettingOperation00;
                              overlay.setMessage(resources.getString(messageId));
                              nextStep = this.hintStep + 1;
                           }
                        } else {
                           overlay.showFrameHighlight(toolPanel.getItemRect(rootLayout, 13, 4));
                           overlay.showCursorHighlight(toolPanel.getItemRect(rootLayout, 5, 0));
                           this.hintStep = hintStep;
                           nextButton.setText(getResources().getString(R.string.next));
                           skipButton.setText(getResources().getString(R.string.skip));
                           resources = getResources();
                           messageId = R.string.MainViewHintTwinSettingColorStd00;
                           overlay.setMessage(resources.getString(messageId));
                           nextStep = this.hintStep + 1;
                        }
                     } else {
                        overlay.showFrameHighlight(toolPanel.getItemRect(rootLayout, 13, 3));
                        overlay.showCursorHighlight(null);
                        this.hintStep = hintStep;
                        nextButton.setText(getResources().getString(R.string.next));
                        skipButton.setText(getResources().getString(R.string.skip));
                        resources = getResources();
                        messageId = R.string.MainViewHintTwinSettingAdjust00;
                        overlay.setMessage(resources.getString(messageId));
                        nextStep = this.hintStep + 1;
                     }
                  } else {
                     overlay.showFrameHighlight(toolPanel.getItemRect(rootLayout, 13, 0));
                     overlay.showCursorHighlight(toolPanel.getItemRect(rootLayout, 15, 0));
                     this.hintStep = hintStep;
                     nextButton.setText(getResources().getString(R.string.next));
                     skipButton.setText(getResources().getString(R.string.skip));
                     resources = getResources();
                     messageId = R.string.MainViewHintTwinSettingPreset00;
                     overlay.setMessage(resources.getString(messageId));
                     nextStep = this.hintStep + 1;
                  }
               } else {
                  SizeOffsetPanel eraserPanel = sizeOffsetPanel;
                  // Step 300 switches the eraser panel to tab 0 and refreshes its labels before
                  // the message shows.
                  eraserPanel.tabBar.scrollTarget(0, false);
                  eraserPanel.refreshLabels(0);
                  this.hintStep = hintStep;
                  nextButton.setText(getResources().getString(R.string.next));
                  skipButton.setText(getResources().getString(R.string.skip));
                  resources = getResources();
                  messageId = R.string.MainViewHintTwinEraserSetting00;
                  overlay.setMessage(resources.getString(messageId));
                  nextStep = this.hintStep + 1;
               }
            } else {
               overlay.showFrameHighlight(AppUtils.getRelativeRect(blurTintOptionsBar.findItemByTag(1), rootLayout));
               // Step 200 needs tab 1 open; switchTab attaches the adjustment panel, so the
               // overlay is passed to addChildView again after it.
               if (currentMode != 1) {
                  switchTab(1, false);
                  AppUtils.addChildView(rootLayout, overlay);
               }
               this.hintStep = hintStep;
               nextButton.setText(getResources().getString(R.string.next));
               skipButton.setText(getResources().getString(R.string.skip));
               resources = getResources();
               messageId = R.string.MainViewHintBlur00_lite;
               overlay.setMessage(resources.getString(messageId));
               nextStep = this.hintStep + 1;
            }
         } else {
            this.hintStep = hintStep;
            // Step 0 offers two ways on, the next button and the middle page button, which only
            // this step shows.
            nextButton.setText(getResources().getString(R.string.HintGlitterPage));
            pageButton.setText(getResources().getString(R.string.HintPage));
            pageButton.setVisibility(0);
            AppUtils.setEnabledState(pageButton, true);
            skipButton.setText(getResources().getString(R.string.skip));
            resources = getResources();
            messageId = R.string.MainViewHintMainTwinStd00;
            overlay.setMessage(resources.getString(messageId));
            nextStep = this.hintStep + 1;
         }
         this.hintStep = nextStep;
      }
   }

   /**
    * Modal two-button dialog: back and outside taps cannot cancel it, so it ends only through one
    * of its buttons.
    */
   public final void showConfirmDialog(String title, String message, String positiveText, ReviewDialogListener positiveListener, String negativeText, ReviewDialogListener negativeListener) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XPAAlertDialogStyle);
      builder.setCancelable(false);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setNegativeButton(negativeText, negativeListener);
      builder.setPositiveButton(positiveText, positiveListener);
      final AlertDialog showDialog = builder.show();

      showDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
      showDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
   }

   /**
    * Stores the picker's pattern in brushParams.patternIndex, which openToolPanel hands back to
    * the picker when it builds it.
    */
   @Override
   public final void onPatternSelected(PatternPickerView picker, int index) {
      int selected = picker.currentPattern;
      brushParams.patternIndex = selected;
   }

   /**
    * Top margin for each known bar or panel, built from the heights of the views below it: the
    * bottom bar and tint bar sit flush with the bottom, the side bar above the bottom bar, the
    * adjustment and gradation panels above the tint bar, and the board and picker are centred.
    * Example: a 1800 px area with 220 px bottom and side bars puts the side bar at 1360. Unknown
    * views get 0.
    */
   public final int getViewOffset(View view) {
      if (toolbar == view) {
         return (int) (Dimens.barHeight * 0.5F);
      }
      if (blurOptionsBar == view) {
         return AppUtils.getViewHeight(toolbar);
      }
      ItemStripLayout bottomBar = bottomPanel;
      Point size = screenSize;
      if (bottomBar == view) {
         int top = size.y - AppUtils.getViewHeight(bottomBar);
         float density = Dimens.density;
         return top - 0;
      }
      if (sidePanel == view) {
         int height = size.y;
         float density = Dimens.density;
         return height - 0 - AppUtils.getViewHeight(bottomBar) - AppUtils.getViewHeight(sidePanel);
      }
      if (buttonBar == view) {
         return (int) (Dimens.barHeight * 0.5F);
      }
      ItemStripLayout tintBar = blurTintOptionsBar;
      if (tintBar == view) {
         return size.y - AppUtils.getViewHeight(tintBar);
      }
      if (adjustmentGroup == view) {
         // The adjustment group and the gradation scroller both stack directly above the tint bar.
         return size.y - AppUtils.getViewHeight(tintBar) - AppUtils.getViewHeight(adjustmentGroup);
      }
      if (gradationScroller == view) {
         return size.y - AppUtils.getViewHeight(tintBar) - AppUtils.getViewHeight(gradationScroller);
      }
      if (toolPanel == view) {
         int height = size.y;
         float density = Dimens.density;
         return height - 0 - AppUtils.getViewHeight(toolPanel);
      }
      ShapeToolView shapeTool = shapeToolView;
      if (shapeTool == view) {
         return size.y - AppUtils.getViewHeight(shapeTool);
      }
      SizeOffsetPanel sizePanel = sizeOffsetPanel;
      if (sizePanel == view) {
         int height = size.y;
         float density = Dimens.density;
         return height - 0 - AppUtils.getViewHeight(sizePanel);
      }
      BoardView board = this.boardView;
      if (board == view) {
         return (int) ((size.y - AppUtils.getViewHeight(board)) * 0.5F);
      }
      ColorPicker picker = this.offsetPreview;
      if (picker == view) {
         return (int) ((size.y - AppUtils.getViewHeight(picker)) * 0.5F);
      }
      return 0;
   }

   /**
    * Turns the controls off, saves the session, and renders the finished picture in
    * TASK_CREATE_PREVIEW behind a progress dialog.
    */
   public final void finishEditing() {
      this.setControlsEnabled(false);
      this.saveState();
      this.showProgressView(this.getString(R.string.msg_finishing), false);
      new ActivityTask(this, ActivityTask.TASK_CREATE_PREVIEW).execute(new Void[]{null, null, null});
   }

	public final boolean tryLoadImage() {
		// Buffers for layers 0, 1, 4 and 3, in the order setupSpriteTransforms takes them.
		BitmapBuffer[] layers = {new BitmapBuffer(), new BitmapBuffer(), new BitmapBuffer(), new BitmapBuffer()};
		float density = Dimens.density;
		this.historyStore.setPaths(getFilesDir().getAbsolutePath(), FileNames.names[6], FileNames.names[7]);
		boolean success = ColorMath.loadSession(this, FileNames.names[3], layers[0], layers[1], layers[2], layers[3], this.imageInfo, this.appliedSelection, this.appliedAdjustment, this.appliedToolState, this.appliedPaintParams, this.historyStore);
		if (success) {
			// The sizes derive from the photo size the session file holds, so they follow the read.
			computeLayoutSizes();
			setupSpriteTransforms(layers[0], layers[1], layers[2], layers[3]);
			// historyStore must also validate, or the session counts as failed.
			success = this.historyStore.validate();
		}
		if (success) {
			if (this.appliedAdjustment.whitening > 0.0f) {
				this.editCanvas.setLayerParams(0, 2, this.appliedAdjustment.whitening);
			} else {
				this.editCanvas.setLayerParams(0, 0, 1.0f);
			}
			// Bit 0 of saveFlags is set only after a successful load.
			this.saveFlags |= 1;
			new ActivityTask(this, ActivityTask.TASK_SPLIT_STATE).execute(new BitmapBuffer[]{null, null, null});
		}
		return success;
	}

	/**
	 * Derives the buffer sizes and scales of imageInfo from its photo size
	 * (ImageInfo.setSourceSize): the layer, mask and overlay sizes and the main and sub scales the
	 * blur screen works with. A restored session holds only the photo size.
	 */
	public final void computeLayoutSizes() {
		final ImageInfo info = this.imageInfo;
		info.setSourceSize(info.imageWidth, info.imageHeight, SpriteRenderer.maxTextureSize);
		// The levels the button row restores are the starting regions for this photo, and the
		// softest edge of a region is a quarter of layer 0's shorter side (hardness 0 %).
		this.defaultPaintParams.setRegions(info.layerSize.x, info.layerSize.y);
		this.softestEdge = Math.min(info.layerSize.x, info.layerSize.y) * 0.25f;
	}

	/**
	 * Puts the buffers of a new or restored photo on layers 0, 1, 4 and 3 and fits them into the
	 * view as imageInfo says. Layer 0 is drawn at imageInfo.baseScale as applyEdits draws it,
	 * each other layer at the zoom that gives it layer 0's size, whatever the size of its buffer.
	 */
	public final void setupSpriteTransforms(BitmapBuffer layer0, BitmapBuffer layer1, BitmapBuffer layer4, BitmapBuffer layer3) {
		final ImageInfo info = this.imageInfo;
		final SpriteRenderer sprites = this.editCanvas.renderer;
		final float zoom = info.baseScale;
		// Example: a 500 px layer 0 at zoom 2 spans 1000 px, so a 250 px layer gets zoom 4 and a
		// 1000 px layer zoom 1.
		final float width = layer0.width * zoom;
		sprites.updateFrame(0, layer0, zoom);
		sprites.updateFrame(1, layer1, width / layer1.width);
		sprites.updateFrame(4, layer4, width / layer4.width);
		sprites.updateFrame(3, layer3, width / layer3.width);
		this.editCanvas.setLayerStatus(0, 1);
		this.editCanvas.setLayerStatus(1, 1);
		this.editCanvas.setLayerStatus(4, 1);
		this.editCanvas.setLayerStatus(3, 1);
		// Zooms by the ratio of the stored view scale to the base scale, around the stored centre.
		this.editCanvas.zoomAt(info.transform.scale / zoom, info.transform.center);
	}

	public final void toggleSettingsView(boolean hide) {
		FrameLayout targetLayer = findViewById(R.id.mainBackView);
		// If either view is missing, any settings screen is detached and cleared, and the start
		// menu is re-enabled when it exists.
		if (this.startMenu == null || this.settingsView == null) {
			AppUtils.detachFromParent(this.settingsView);
			this.settingsView = null;
			if (this.startMenu != null) {
				this.startMenu.setEnabled(true);
				return;
			}
			return;
		}
		if (!hide) {
			// The pivot and scale are saved before the settings screen opens so they can be restored
			// when it closes.
			this.savedPivotX = this.appSettings.pivotX;
			this.savedPivotY = this.appSettings.pivotY;
			this.savedScale = this.appSettings.scale;
			AppUtils.addChildView(targetLayer, this.settingsView);
			this.settingsView.restoreColors();
			int targetHeight = AppUtils.getViewHeight(targetLayer);
			// The start menu stays disabled for the 300 ms delay while the settings screen moves
			// in or out; the last argument selects show (0) or hide (1).
			this.startMenu.setEnabled(false);
			ActionTask.runDelayed(300L, new ValueUpdateRunnable(this, targetHeight, 0));
		} else {
			int targetHeight = AppUtils.getViewHeight(targetLayer);
			this.startMenu.setEnabled(false);
			ActionTask.runDelayed(300L, new ValueUpdateRunnable(this, targetHeight, 1));
		}
	}

	/**
	 * Applies what the settings screen handed over to the editor views, which stay built under the
	 * start menu: the tool colours (already copied into colorScheme) to the tool bar's highlight, the
	 * hint bar to the hint setting and, with the blur screen up, its tab bar to mode. The tool
	 * panel reads the hidden pages each time it is built.
	 */
	public final void refreshMode(int mode) {
		selectTool(this.brushParams.mode);
		if (AppUtils.isAttached(this.toolbar)) {
			toggleLayerVisibility(this.editCanvas);
		}
		if (AppUtils.isAttached(this.blurTintOptionsBar)) {
			switchTab(mode, true);
		}
	}

	/**
	 * The settings screen creates no button with tag 12, so this is never called.
	 */
	public final void handleSettingsItem() {
	}

	/**
	 * Opens the blur screen (panelState 3): saves, copies the applied sets into the edited ones,
	 * sets up the buttons and the current tab, loads the base snapshots, scales layer 1 down into
	 * the overlays, renders the first preview and slides the blur bars in. Any failure returns to
	 * state 0 with the controls on and an error dialog.
	 */
	public final void openBlurScreen() {
		ModeState adjustment = this.editedAdjustment;
		PaintParams paintParams = this.editedPaintParams;
		ImageDecoder selection = this.editedSelection;
		ImageInfo info = this.imageInfo;
		setControlsEnabled(false);
		saveState();
		try {
			// Set inside the try so the catch can put it back to 0.
			this.panelState = 3;
			adjustment.copyFrom(this.appliedAdjustment);
			this.appliedToolState.copyTo(this.editedToolState);
			selection.tool = this.appliedSelection.tool;
			this.appliedPaintParams.copyTo(paintParams);
			BrushSettings originalPreview = paintParams.originalScale;
			originalPreview.scaleX = 1.0f;
			originalPreview.scaleY = 1.0f;
			BrushSettings resultPreview = paintParams.resultScale;
			resultPreview.scaleX = 1.0f;
			resultPreview.scaleY = 1.0f;
			SelectableScrollView elementVisual = this.gradationScroller;
			elementVisual.scrollTarget(selection.tool, false);
			updateToggleButtons(paintParams.getToggle(FileNames.ordinalOf(selection.tool)));
			boolean isSpecialPattern = FileNames.categoryOf(selection.tool) == 2;
			ButtonRow controlsLayout = this.buttonBar;
			controlsLayout.setCellHidden(0, !isSpecialPattern);
			// Tab 3 needs nothing here; animatePanelTransition attaches the open tab's panel
			// through switchTab.
			switch (this.currentMode) {
				case 1:
					updateAdjustLabels();
					break;
				case 2:
					showToolPanel();
					break;
				case 3:
					break;
				default:
					this.currentMode = 1;
					updateAdjustLabels();
					break;
			}
			// The base snapshots come from state files 2 and 3, while their scales come from
			// imageInfo.
			this.mainScaleBase = AppUtils.loadStateFile(this, FileNames.stateNames[2]);
			this.mainScaleBase.scale = info.firstAngle;
			this.subScaleBase = AppUtils.loadStateFile(this, FileNames.stateNames[3]);
			this.subScaleBase.scale = info.secondAngle;
			BitmapBuffer overlaySprite = this.editCanvas.getLayer(1).image;
			// The overlay buffers start with size and scale only; scaleIntoTarget fills all three
			// from layer 1's image.
			this.overlayMask = new BitmapBuffer();
			this.overlayMask.width = info.basePosition.x;
			this.overlayMask.height = info.basePosition.y;
			this.overlayMask.scale = info.baseAngle;
			this.mainScaleOverlay = new BitmapBuffer();
			this.mainScaleOverlay.width = info.firstPosition.x;
			this.mainScaleOverlay.height = info.firstPosition.y;
			this.mainScaleOverlay.scale = info.firstAngle;
			this.subScaleOverlay = new BitmapBuffer();
			this.subScaleOverlay.width = info.secondPosition.x;
			this.subScaleOverlay.height = info.secondPosition.y;
			this.subScaleOverlay.scale = info.secondAngle;
			GeometryUtil.scaleIntoTarget(this, this.overlayMask, this.mainScaleOverlay, this.subScaleOverlay, overlaySprite, overlaySprite);
			// allowRecycle true makes layers 1 and 2 take the new buffers whole.
			commitHistory(false, true);
			setSliderActive(false);
			// The blur screen shows layer 2 in place of layer 0, with the whitening blend applied
			// to it.
			this.editCanvas.setLayerHidden(0, true);
			this.editCanvas.setLayerHidden(2, false);
			if (adjustment.whitening > 0.0f) {
				this.editCanvas.setLayerParams(2, 2, adjustment.whitening);
			} else {
				this.editCanvas.setLayerParams(2, 0, 1.0f);
			}
			PointF center = new PointF();
			this.editCanvas.renderer.getCenter(0, center);
			this.editCanvas.centerOn(center.x, center.y);
			this.editCanvas.requestRedraw();
			setupPreviewView();
			updateSelectionOverlay();
			animatePanelTransition(false, true, true);
		} catch (Exception e) {
			this.panelState = 0;
			setControlsEnabled(true);
			showInfoDialog(getString(R.string.error), getString(R.string.msg_open_tint_action_error));
		}
	}

	/**
	 * Shows (hide false) or hides the eraser size panel. The panel is built on first show and
	 * recoloured on every show; showing slides it in over the bottom and side bars
	 * (AnimationCallback 3), hiding reverses that (AnimationCallback 4).
	 */
	public final void enterEraserMode(boolean hide) {
		if (!hide) {
			GaugeState gauge = this.gaugeState;
			if (this.sizeOffsetPanel == null) {
				int screenWidth = this.screenSize.x;
				int rowHeight = Dimens.rowHeight;
				SizeOffsetPanel panel = new SizeOffsetPanel(this);
				panel.listener = this;
				panel.setBackgroundColor(0);
				panel.gauge = gauge;
				int sliderHeight = Dimens.sliderHeight;
				AnimatedItem valueSliderControl = panel.offsetSlider;
				AppUtils.detachFromParent(valueSliderControl);
				valueSliderControl.setSize(screenWidth, sliderHeight);
				valueSliderControl.slider.maxValue = 100.0f;
				valueSliderControl.setValue(panel.gauge.value, false);
				AppUtils.setSize(valueSliderControl, screenWidth, sliderHeight);
				AppUtils.detachFromParent(valueSliderControl);
				try {
					// The slider goes first in the panel.
					if (panel.getChildCount() <= 0) {
						panel.addView(valueSliderControl);
					} else {
						panel.addView(valueSliderControl, 0);
					}
				} catch (IndexOutOfBoundsException ignored) {
				}
				// Height of the offset row, the slider and three rows; the panel starts that far
				// above the top edge.
				int panelHeight = AppUtils.getViewHeight(panel.offsetRow) + (sliderHeight + 0) + rowHeight + rowHeight + rowHeight;
				// Starts above the top edge, fully hidden
				panel.setLayoutParams(AppUtils.createFrameParams(0, 0 - panelHeight, screenWidth, panelHeight));
				Brush[] brushSettings = new Brush[5];
				// Five shade buttons whose fill alpha steps from 0.2 to 1.0 of the accent colour.
				for (int i = 0; i < 5; i++) {
					Brush brush = new Brush();
					brush.style = 0;
					brush.shapeId = 26000;
					brush.scale = 0.8f;
					int baseColor = Dimens.buttonColors.accentColor;
					brush.fillColor = baseColor;
					brush.strokeColor = baseColor;
					brush.strokeWidth = Dimens.lineWidth;
					brush.style = 0;
					brush.rotation = 0;
					brush.shapeId = 26000;
					switch (i) {
						case 0:
							brush.fillColor = ColorMath.withAlpha(0.2f, baseColor);
							break;
						case 1:
							brush.fillColor = ColorMath.withAlpha(0.4f, baseColor);
							break;
						case 2:
							brush.fillColor = ColorMath.withAlpha(0.6f, baseColor);
							break;
						case 3:
							brush.fillColor = ColorMath.withAlpha(0.8f, baseColor);
							break;
						case 4:
							brush.fillColor = ColorMath.withAlpha(1.0f, baseColor);
							break;
					}
					brush.strokeColor = brush.fillColor;
					brushSettings[i] = brush;
				}
				String penLabel = getString(R.string.pen_size);
				String offsetLabel = getString(R.string.pen_offset);
				panel.sizeTitle = penLabel;
				panel.offsetTitle = offsetLabel;
				String[] segmentLabels = {getString(R.string.pen_segment_pen), getString(R.string.pen_segment_offset)};
				int controlSize = Dimens.rowHeight;
				int padding = Dimens.padding;
				panel.sizeSlider.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, controlSize));
				panel.sizeSlider.layoutItems(screenWidth, screenWidth - controlSize * 1 - padding - padding * 2, padding, controlSize);
				ArrayList brushButtons = panel.tabViews;
				brushButtons.clear();
				panel.offsetRow.removeAllViews();
				for (int i = 0; i < 5; i++) {
					ShapeView button = new ShapeView(panel.offsetRow.getContext());
					button.setShapeData(brushSettings[i]);
					button.setTag(Integer.valueOf(i));
					button.setOnClickListener(panel);
					button.setSoundEffectsEnabled(false);
					button.setLayoutParams(new LinearLayout.LayoutParams(rowHeight, rowHeight));
					brushButtons.add(button);
					AppUtils.addChildView(panel.offsetRow, button);
					button.invalidate();
				}
				// The row gets its height (rowHeight) only below, so it is not read from the row.
				int brushRowHeight = rowHeight;
				int spacing = Dimens.spacing;
				// The buttons are detached and laid out in one row the width of the screen, with
				// Dimens.spacing at both ends.
				int buttonCount = brushButtons.size();
				View[] buttonViews = new View[buttonCount];
				for (int i = 0; i < brushButtons.size(); i++) {
					AppUtils.detachFromParent(buttonViews[i] = (View) brushButtons.get(i));
				}
				float rowWidth = screenWidth;
				for (int i = 0; i < buttonCount; i++) {
					AppUtils.measureWidth(buttonViews[i]);
				}
				AppUtils.layoutRow(panel.offsetRow, buttonViews, rowWidth, spacing, spacing, brushRowHeight);
				int segmentPadding = Dimens.padding;
				ButtonRow segmentRow = (ButtonRow) panel.tabBar.strip;
				// Two segments of half the screen width each.
				int segmentWidth = screenWidth / 2;
				int segmentHeight = rowHeight - segmentPadding;
				int[] segmentWidths = new int[2];
				for (int i = 0; i < 2; i++) {
					segmentWidths[i] = segmentWidth;
				}
				Context context = segmentRow.getContext();
				segmentRow.removeAllViews();
				ArrayList cells = segmentRow.items;
				cells.clear();
				for (int i = 0; i < 2; i++) {
					TextView view = new TextView(context);
					view.setTag(Integer.valueOf(i));
					view.setText(segmentLabels[i]);
					float density = Dimens.density;
					view.setTextSize(14);
					view.setGravity(17);
					view.setOnClickListener(segmentRow);
					view.setSoundEffectsEnabled(false);
					view.setLayoutParams(AppUtils.createLinearParams(0, segmentPadding, segmentWidths[i], segmentHeight));
					AppUtils.addChildView(segmentRow, view);
					cells.add(view);
				}
				panel.tabBar.scrollTarget(0, false);
				int sliderWidth = Dimens.maxSliderWidth;
				int sliderBarHeight = Dimens.sliderHeight;
				// The slider width is capped at the screen width and the slider is centred.
				if (sliderWidth >= screenWidth) {
					sliderWidth = screenWidth;
				}
				panel.offsetSlider.setLayoutParams(AppUtils.createLinearParams((int) ((screenWidth - sliderWidth) * 0.5f), 0, sliderWidth, -2));
				panel.offsetSlider.setSize(sliderWidth, sliderBarHeight);
				AppUtils.addChildView(panel.body, panel.offsetSlider);
				panel.offsetRow.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, rowHeight));
				AppUtils.addChildView(panel.body, panel.offsetRow);
				panel.tabBar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, rowHeight));
				AppUtils.addChildView(panel.body, panel.tabBar);
				this.sizeOffsetPanel = panel;
				AppUtils.setTopMargin(panel, getViewOffset(panel));
			}
			SizeOffsetPanel panelView = this.sizeOffsetPanel;
			panelView.colors = Dimens.panelColors;
			panelView.offsetSlider.setStyle(Dimens.sliderColors);
			panelView.tabBar.applyColorScheme(panelView.colors);
			panelView.body.setBackgroundColor(panelView.colors.backgroundColor);
			panelView.sizeSlider.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, panelView.colors.backgroundColor), 0);
			for (int i = 0; i < panelView.tabViews.size(); i++) {
				ShapeView iconTypeView = (ShapeView) panelView.tabViews.get(i);
				// Keep each button's alpha, take the scheme's RGB
				int iconColor = iconTypeView.getShapeData().fillColor & ~0xffffff | panelView.colors.accentColor & 0xffffff;
				iconTypeView.setColors(iconColor, iconColor);
			}
			// The slider shows the offset as a percentage of its maximum: value 50 of 200 reads
			// 25%.
			int sliderValue = (int) ((float) gauge.value / gauge.maxValue * 100.0f);
			this.sizeOffsetPanel.offsetSlider.setTitle(getString(R.string.tool_size));
			this.sizeOffsetPanel.offsetSlider.setValueText(sliderValue + "%");
			this.sizeOffsetPanel.offsetSlider.setValue(sliderValue, false);
			this.sizeOffsetPanel.selectTab(gauge.steps, false);
			this.bottomPanel.setItemColor(3, this.colorScheme.pressedBackgroundColor);
			ActionTask.animate(this.rootLayout, this.editCanvas, this.screenSize, true, 200L, new View[]{this.sizeOffsetPanel}, new int[]{0}, new View[]{this.bottomPanel, this.sidePanel}, new int[]{2, 2}, new AnimationCallback(this, 3));
			return;
		}
		this.bottomPanel.setItemColor(3, this.colorScheme.accentColor);
		ActionTask.animate(this.rootLayout, this.editCanvas, this.screenSize, true, 200L, new View[]{this.bottomPanel, this.sidePanel}, new int[]{2, 2}, new View[]{this.sizeOffsetPanel}, new int[]{0}, new AnimationCallback(this, 4));
	}

	/**
	 * Opens the tool panel (panelState 4): saves, builds the pattern picker once, binds
	 * brushParams, fills the eleven preset tabs from the catalog, lays out the visible tool slots,
	 * selects currentFxIndex and slides the panel in over the bottom and side bars
	 * (AnimationCallback 6).
	 */
	public final void openToolPanel() {
		setControlsEnabled(false);
		this.panelState = 4;
		saveState();
		FireworkRenderer presetCatalog = this.fireworkRenderer;
		GameSettings brushStateSnapshot = this.brushParams;
		if (this.patternPicker == null) {
			PatternPickerView palettePickerView = new PatternPickerView(this);
			palettePickerView.listener = this;
			int rowHeight = Dimens.rowHeight;
			// Eight rows high, or less when the space left between the bars and the panel is
			// smaller.
			int pickerHeight = rowHeight * 8;
			int scrollTop = Dimens.spacing;
			int controlHeight = this.toolPanel.getPanelHeight(0);
			int viewHeight = Dimens.barHeight;
			int screenHeight = this.screenSize.y;
			int reservedHeight = viewHeight * 2 + controlHeight;
			int availableHeight = screenHeight - reservedHeight - scrollTop * 2;
			if (availableHeight < pickerHeight) {
				pickerHeight = availableHeight;
			}
			// baseY places the picker above page 4 of the panel plus a row; when that would reach
			// up to the top bar, the picker is centred in the free space instead.
			int availableCenter = (int) (((float) screenHeight - (reservedHeight + pickerHeight)) * 0.5f + viewHeight);
			int bottomReserved = Dimens.rowHeight + viewHeight;
			int maxAvailableHeight = this.toolPanel.getPanelHeight(4) + bottomReserved;
			int baseY = this.screenSize.y - maxAvailableHeight - pickerHeight;
			palettePickerView.setLayoutParams(AppUtils.createFrameParams(0, viewHeight < baseY ? baseY : availableCenter, rowHeight, pickerHeight));
			palettePickerView.fitToWidth(this.screenSize.x);
			// The params then become a full-width row of rowHeight; fitToWidth has already sized
			// the cells.
			palettePickerView.setLayoutParams(AppUtils.createFrameParams(0, 0, this.screenSize.x, rowHeight));
			palettePickerView.setColors(Dimens.panelColors);
			palettePickerView.currentPattern = brushStateSnapshot.patternIndex;
			palettePickerView.patternTable = presetCatalog.trailSpecs;
			palettePickerView.setCellSize(brushStateSnapshot.sizeScale * 10.0f);
			this.patternPicker = palettePickerView;
		}
		this.toolPanel.bindSettings(brushStateSnapshot);
		toolPanel.overlay = this.patternPicker;
		// The picker sits directly above the page scroller.
		int panelOffset = toolPanel.pageScroll.getTop() - AppUtils.getViewHeight(toolPanel.overlay);
		AppUtils.setTopMargin(toolPanel.overlay, panelOffset);
		AppUtils.addChildView(toolPanel, toolPanel.overlay);
		// Presets come in eleven groups; each item's icon is drawn from the catalog shape its
		// pointIndex names.
		BrushPreset[][] presetGroups = AppUtils.buildPresetGroups(this, brushStateSnapshot);
		int selectedTab = this.selectedPresetTab;
		toolPanel.presets = presetGroups;
		String[][] names = new String[11][];
		Brush[][] items = new Brush[11][];
		for (int group = 0; group < 11; group++) {
			names[group] = new String[presetGroups[group].length];
			items[group] = new Brush[presetGroups[group].length];
			for (int index = 0; index < presetGroups[group].length; index++) {
				int presetIndex = presetGroups[group][index].pointIndex;
				Brush source;
				// A negative or out-of-range preset index yields a Brush built from null
				// rather than reading the catalog grid.
				if (presetIndex >= 0) {
					Point[] positions = presetCatalog.points;
					if (presetIndex < positions.length) {
						Point point = positions[presetIndex];
						source = presetCatalog.shapes[point.x][point.y];
					} else {
						source = null;
					}
				} else {
					source = null;
				}
				items[group][index] = new Brush(source);
				Brush brush = items[group][index];
				brush.scale = 0.95f;
				BrushPreset entry = presetGroups[group][index];
				brush.shapeId = entry.icon;
				names[group][index] = entry.name;
			}
		}
		BrushPicker tabs = toolPanel.toolRow;
		String[] tabNames = new String[11];
		Context context = toolPanel.getContext();
		// Tab names are fixed per group index, in this order.
		tabNames[0] = context.getString(R.string.PresetTagName08);
		tabNames[1] = context.getString(R.string.PresetTagName11);
		tabNames[2] = context.getString(R.string.PresetTagName10);
		tabNames[3] = context.getString(R.string.PresetTagName09);
		tabNames[4] = context.getString(R.string.PresetTagName02);
		tabNames[5] = context.getString(R.string.PresetTagName01);
		tabNames[6] = context.getString(R.string.PresetTagName05);
		tabNames[7] = context.getString(R.string.PresetTagName03);
		tabNames[8] = context.getString(R.string.PresetTagName04);
		tabNames[9] = context.getString(R.string.PresetTagName07);
		tabNames[10] = context.getString(R.string.PresetTagName06);
		tabs.items = items;
		tabs.labels = names;
		// A selectedPresetTab outside the eleven tabs falls back to tab 1.
		if (selectedTab < 0 || 11 <= selectedTab) {
			selectedTab = 1;
		}
		SnapScrollView header = tabs.topScroll;
		ViewGroup tabContainer = tabs.topRow;
		ArrayList tabViews = tabs.tabViews;
		tabContainer.removeAllViews();
		tabViews.clear();
		Context tabContext = tabs.getContext();
		int tabHeight = AppUtils.getViewHeight(header);
		int tabWidth = FileNames.tabWidth;
		for (int i = 0; i < 11; i++) {
			ColorScheme tabColors = tabs.colors;
			int textColor = tabColors.accentColor;
			if (i == tabs.selectedRow) {
				textColor = tabColors.pressedBackgroundColor;
			}
			String label = tabNames[i];
			TextView view = new TextView(tabContext);
			view.setBackgroundColor(0);
			view.setTag(Integer.valueOf(i));
			view.setTextColor(textColor);
			view.setText(label);
			view.setGravity(8388611);
			float density = Dimens.density;
			view.setTextSize(14);
			view.setLayoutParams(AppUtils.createLinearParams(0, 0, tabWidth, tabHeight));
			view.setTextSize(12.0f);
			view.setGravity(49);
			view.setOnClickListener(tabs);
			view.setSoundEffectsEnabled(false);
			tabViews.add(view);
		}
		int tabCount = tabViews.size();
		tabContainer.removeAllViews();
		for (int i = 0; i < tabCount; i++) {
			tabContainer.addView((TextView) tabViews.get(i));
		}
		tabs.selectRow(selectedTab, false);
		// Only bit 7 survives the mask, so at most the eighth slot is hidden. Example: with it
		// set, 7 slots share a 1000 px bar at 142 px each, and the 6 px left over becomes the
		// leading margin in layoutRow.
		int hiddenMask = this.appSettings.toolTwHidePages & 0x80;
		int barWidth = AppUtils.measureWidth(toolPanel.pageScroll);
		// 1 marks a tool slot hidden by the mask
		int[] hidden = new int[8];
		int visibleCount = 8;
		for (int i = 0; i < 8; i++) {
			if ((hiddenMask & 1 << i) != 0) {
				hidden[i] = 1;
				visibleCount--;
			}
		}
		float barWidthF = barWidth;
		int itemWidth = (int) Math.floor(AppUtils.safeDivide(barWidthF, visibleCount));
		int remainder = barWidth - visibleCount * itemWidth;
		ItemStripLayout toolRow = (ItemStripLayout) toolPanel.pageScroll.strip;
		ArrayList toolItems = toolRow.items;
		int shownCount = 0;
		// Slots beyond the strip's item count are ignored.
		for (int i = 0; i < 8 && i < toolItems.size(); i++) {
			if (hidden[i] == 0) {
				shownCount++;
			}
		}
		View[] shownViews = new View[shownCount];
		int next = 0;
		for (int i = 0; i < 8 && i < toolItems.size(); i++) {
			if (hidden[i] == 0) {
				shownViews[next] = (View) toolItems.get(i);
				next++;
			}
		}
		AppUtils.layoutRow(toolRow, shownViews, barWidthF, remainder, 0, itemWidth);
		this.toolPanel.selectTool(this.currentFxIndex, false);
		animateTabSwitch(false);
	}

    /**
     * Opens the shape tool panel (panelState 7): lays it out for the screen width, loads its
     * slider and pattern pickers from brushParams and fireworkRenderer, colours it, stores it in
     * shapeToolView and slides it in.
     */
    @Override
    public final void onCloseRequested() {
        this.panelState = 7;

        // Layout Panel
        ShapeToolView shapePanel = new ShapeToolView(this);
        shapePanel.listener = this;
        shapePanel.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        int w = screenSize.x;
        int closeSize = Dimens.closeMargin;
        AppUtils.setLeftMargin(shapePanel.closeButton, closeSize);

        int target = Dimens.panelWidth;
        int itemSize = Dimens.sliderHeight;
        if (target >= w) {
            target = w;
        }

        // Controls are centred in at most Dimens.panelWidth: a 1080 px screen with an 800 px panel
        // width leaves 140 px margins.
        int margin = (int) ((w - target) * 0.5f);
        ArrayList<AnimatedItem> animateItems = shapePanel.sliders;
        AnimatedItem firstSlider = (AnimatedItem) animateItems.get(0);
        AppUtils.setMargins(firstSlider, margin, 0);
        firstSlider.setSize(target, itemSize);

        int cbMargin = (int) (Dimens.unit * 2.0f);

        View cb = shapePanel.randomCheckBox;
        ViewGroup.MarginLayoutParams cbLp = (ViewGroup.MarginLayoutParams) cb.getLayoutParams();
        // The check box is right-aligned inside the margin; the switch row takes the rest, less a
        // gap of two units.
        cbLp.leftMargin = w - cbLp.width - margin;
        cb.setLayoutParams(cbLp);

        View rs = shapePanel.randomSwitchRow;
        ViewGroup.MarginLayoutParams rsLp = (ViewGroup.MarginLayoutParams) rs.getLayoutParams();
        rsLp.leftMargin = margin;
        rsLp.width = w - margin * 2 - cbMargin;
        rs.setLayoutParams(rsLp);

        View re = shapePanel.randomExplainRow;
        ViewGroup.MarginLayoutParams reLp = (ViewGroup.MarginLayoutParams) re.getLayoutParams();
        reLp.leftMargin = margin;
        reLp.width = w - margin * 2;
        re.setLayoutParams(reLp);

        View so = shapePanel.sampleOrderRow;
        ViewGroup.MarginLayoutParams soLp = (ViewGroup.MarginLayoutParams) so.getLayoutParams();
        soLp.leftMargin = margin;
        soLp.width = w - margin * 2;
        so.setLayoutParams(soLp);

        // Patterns: seven cells per row
        int unit = Dimens.unit;
        // Example: a unit of 100 gives 80 px cells, 10 px gaps and a 640 px row of seven.
        int cellSize = (int) (unit * 0.8f);
        int gap = (int) ((unit - cellSize) * 0.5f);
        int pWidth = (cellSize + gap) * 7 + gap;

        int rowHeight = AppUtils.getViewHeight(shapePanel.patternRowLayout);
        View prLayout = shapePanel.patternRowLayout;
        int pStart = (int) ((w - pWidth) * 0.5f);
        ViewGroup.MarginLayoutParams slot;
        if (prLayout.getLayoutParams() != null) {
            slot = (ViewGroup.MarginLayoutParams) prLayout.getLayoutParams();
        } else {
            slot = new ViewGroup.MarginLayoutParams(0, 0);
        }
        slot.leftMargin = pStart;
        slot.width = pWidth;
        prLayout.setLayoutParams(slot);

        int patternHeight = AppUtils.getViewHeight(shapePanel.patternPicker);
        shapePanel.patternPicker.setLayoutParams(
                AppUtils.createFrameParams(0, (int) ((rowHeight - patternHeight) * 0.5f), pWidth, patternHeight));
        shapePanel.patternPicker.fitToWidth(pWidth);

        int sampleHeight = AppUtils.getViewHeight(shapePanel.samplePickerLayout);
        prLayout = shapePanel.samplePickerLayout;
        if (prLayout.getLayoutParams() != null) {
            slot = (ViewGroup.MarginLayoutParams) prLayout.getLayoutParams();
        } else {
            slot = new ViewGroup.MarginLayoutParams(0, 0);
        }
        slot.leftMargin = pStart;
        slot.width = pWidth;
        prLayout.setLayoutParams(slot);

        shapePanel.samplePicker.setLayoutParams(AppUtils.createFrameParams(0, 0, pWidth, sampleHeight));
        shapePanel.samplePicker.fitToWidth(pWidth);

        // Shift the sample cells alternately down and up
        PatternPickerView view = shapePanel.samplePicker;
        int shift = (int) (Dimens.unit * 0.0625f);
        ArrayList cells = view.cells;
        int count = cells.size();
        for (int i = 0; i < count; i++) {
            // The shift is a sixteenth of a unit: 6 px with a unit of 100.
            AppUtils.setTopMargin((ShapePreviewView2) cells.get(i), i % 2 == 0 ? shift : -shift);
        }

        // [Start of init data]
        shapePanel.brushParams = brushParams;
        FireworkRenderer cTmpl = shapePanel.fireworkRenderer = fireworkRenderer;

        AnimatedItem shapeSlider = (AnimatedItem) animateItems.get(0);
        // The start value is the inverse of updateScale, sizeScale × 50 - 1. For example, 0.1
        // gives 4.
        float max = brushParams.sizeScale * 50.0f - 1.0f;
        shapeSlider.setValue(max, false);
        shapePanel.updateScale(shapeSlider, max);

        ShellSpec shape = shapePanel.fireworkRenderer.defaultShape;

        boolean hideMessage = false;
        if (shape != null) {
            int st = shape.kind;
            // The notice is hidden for shape kinds 0 and 4, and shown over the slider for any
            // other kind or when there is no default shape.
            if (st == 0 || st == 4) {
                hideMessage = true;
            }
        }

        if (hideMessage) {
            AppUtils.detachFromParent(shapePanel.unusedMessage);
        } else {
            AppUtils.addChildView(shapeSlider, shapePanel.unusedMessage);
        }

        // Checked when orderMode is 1.
        shapePanel.randomCheckBox.setChecked(shapePanel.brushParams.orderMode == 1);

        PatternPickerView pattern = shapePanel.patternPicker;
        pattern.patternTable = shapePanel.fireworkRenderer.trailSpecs;
        ColorScheme scheme = Dimens.defaultScheme;
        pattern.setColors(scheme);
        shapePanel.patternPicker.setSelectionMask(shapePanel.brushParams.patternMask);
        shapePanel.patternPicker.applySettings(shapePanel.fireworkRenderer.defaultShape);
        // Both pickers get the same pattern set, colors, mask, shape and cell size (sizeScale × 10),
        // so the sample matches the patterns.
        shapePanel.patternPicker.setCellSize(shapePanel.brushParams.sizeScale * 10.0f);

        PatternPickerView sample = shapePanel.samplePicker;
        sample.patternTable = shapePanel.fireworkRenderer.trailSpecs;
        sample.setColors(scheme);
        shapePanel.samplePicker.setSelectionMask(shapePanel.brushParams.patternMask);
        shapePanel.samplePicker.applySettings(shapePanel.fireworkRenderer.defaultShape);
        shapePanel.samplePicker.setCellSize(shapePanel.brushParams.sizeScale * 10.0f);

        shapePanel.refreshSamplePicker();

        // [Start of init theme]
        ColorScheme theme = Dimens.activeScheme;
        shapePanel.colorScheme = theme;

        float brightness = 0.85f;
        // Root and header both take the scheme background scaled to 85% brightness.
        int rootColor = ColorMath.scaleBrightness(brightness, theme.backgroundColor);
        int headerColor = ColorMath.scaleBrightness(brightness, shapePanel.colorScheme.backgroundColor);
        shapePanel.rootLayout.setBackgroundColor(rootColor);
        shapePanel.headerLayout.setBackgroundColor(headerColor);

        shapePanel.titleView.setTextColor(shapePanel.colorScheme.accentColor);

        ((AnimatedItem) animateItems.get(0)).setStyle(Dimens.sliderStyle);

        shapePanel.unusedMessage.setTextColor(0xFFFF7F7F);
        // Notice background: the scheme background's RGB with a fixed alpha.
        shapePanel.unusedMessage.setBackgroundColor(shapePanel.colorScheme.backgroundColor & 0x00FFFFFF | 0xEF000000);

        shapePanel.patternPicker.setColors(shapePanel.colorScheme);
        shapePanel.patternPicker.setBackgroundColor(Color.TRANSPARENT);
        shapePanel.randomSwitchRow.label.setTextColor(shapePanel.colorScheme.accentColor);
        shapePanel.randomExplainRow.label.setTextColor(shapePanel.colorScheme.accentColor);
        shapePanel.samplePicker.setColors(shapePanel.colorScheme);
        shapePanel.samplePicker.setBackgroundColor(Color.TRANSPARENT);
        shapePanel.sampleOrderRow.label.setTextColor(shapePanel.colorScheme.accentColor);
        shapePanel.contentsRow.label.setTextColor(shapePanel.colorScheme.accentColor);

        // The field is assigned only after the whole setup, just before animateShapeToolPanel.
        this.shapeToolView = shapePanel;
        animateShapeToolPanel(false);
    }

    /**
     * Slides the save-complete panel. show false starts it at alpha 0 and brings it in
     * (AnimationCallback 10, after which it takes taps); show true takes it out (AnimationCallback
     * 11), as the back key and reloadImage do after disabling it. In ActionTask.animate the first
     * view array holds the views coming in and the second those going out.
     */
    public final void animateFadeView(boolean show, boolean animate) {
        Point point = this.screenSize;
        if (!show) {
            View[] hidden = new View[1];
            View view = hidden[0] = this.completePanel;
            int[] directions = {2};
            view.setAlpha(0.0f);
            ActionTask.animate(rootLayout, previewPanel, point, animate, 200L, hidden, directions, null, null,
                    new AnimationCallback(this, 10));
        } else {
            View[] shown = {this.completePanel};
            int[] directions = {2};
            ActionTask.animate(rootLayout, previewPanel, point, animate, 200L, null, null, shown, directions,
                    new AnimationCallback(this, 11));
        }
    }

    /**
     * Undoes one step. historyStore.nextAction may first ask for the current full (1) or compact
     * (2) state, offered through offerImageData; takePending then yields the step, and its mode
     * picks the decoder. Region steps (3 to 5) swap: the region's current pixels are offered
     * before the saved ones are pasted back. Controls are off meanwhile and come back afterwards.
     */
    public final void undoStep() {
        final SaveManager saver = this.historyStore;
        final Semaphore semaphore = this.saveLock;

        // A busy lock returns at once instead of waiting on the main thread.
        if (semaphore.availablePermits() <= 0) {
            return;
        }

        this.setControlsEnabled(false);

        try {
            semaphore.acquire();

            int kdType = saver.nextAction();
            if (kdType == 1) {
                // Encode full mode
                Sprite page0 = editCanvas.getLayer(0);
                Sprite page1 = editCanvas.getLayer(1);
                BitmapBuffer buffer0 = page0.image;
                BitmapBuffer buffer1 = page1.image;
                offerImageData(AppUtils.encodeFullState(this.appliedSelection, this.appliedAdjustment, this.appliedToolState,
                        this.appliedPaintParams, buffer0, buffer1));
            } else if (kdType == 2) {
                // Encode buffer mode
                offerImageData(AppUtils.encodeCompactState(this.appliedSelection, this.appliedToolState, this.appliedPaintParams,
                        editCanvas.getLayer(1).image));
            }

            byte[] data = saver.takePending();

            if (data != null) {
                int ret = saver.mode;

                switch (ret) {
                    case 1: {
                        // Restore full state
                        this.dirtyFlags |= 3;
                        Sprite page0 = editCanvas.getLayer(0);
                        Sprite page1 = editCanvas.getLayer(1);
                        BitmapBuffer buffer0 = page0.image;
                        BitmapBuffer buffer1 = page1.image;

                        AppUtils.decodeFullState(data, this.appliedSelection, this.appliedAdjustment, this.appliedToolState,
                                this.appliedPaintParams, buffer0, buffer1);

                        // Layer 0's blend follows the restored whitening.
                        float str = this.appliedAdjustment.whitening;
                        if (str > 0.0f) {
                            this.editCanvas.setLayerParams(0, 2, str);
                        } else {
                            this.editCanvas.setLayerParams(0, 0, 1.0f);
                        }

                        this.editCanvas.setLayerStatus(0, 2);
                        this.editCanvas.setLayerStatus(1, 2);
                        this.editCanvas.requestRender();
                        break;
                    }
                    case 2: {
                        this.dirtyFlags |= 2;
                        AppUtils.decodeCompactState(data, this.appliedSelection, this.appliedToolState, this.appliedPaintParams,
                                editCanvas.getLayer(1).image);
                        this.editCanvas.setLayerStatus(1, 2);
                        this.editCanvas.requestRender();
                        break;
                    }
                    case 3: {
                        BitmapBuffer restoredImg = new BitmapBuffer();
                        Rect rect = new Rect();
                        AppUtils.decodeRectState(data, restoredImg, rect);

                        // An empty rectangle restores nothing.
                        if (rect.width() > 0 && rect.height() > 0) {
                            this.dirtyFlags |= 4;
                            BitmapBuffer currentImg = this.editCanvas.getLayer(4).image;

                            BitmapBuffer oldImg = new BitmapBuffer();
                            if (GeometryUtil.copyRegion(oldImg, currentImg, null, null, rect)) {
                                byte[] rectBytes = AppUtils.encodeRectState(oldImg, rect);
                                oldImg.release();
                                offerImageData(rectBytes);
                            }

                            GeometryUtil.pasteRegion(currentImg, restoredImg, null, null, rect);

                            this.editCanvas.setLayerStatus(4, 2);
                            this.editCanvas.requestRender();
                        }
                        break;
                    }
                    case 4:
                    case 5: {
                        Rect rect2 = new Rect();
                        BitmapBuffer l3Img = new BitmapBuffer();
                        BitmapBuffer l4Img = new BitmapBuffer();
                        AppUtils.decodeLayeredState(data, l3Img, l4Img, rect2);

                        if (rect2.width() > 0 && rect2.height() > 0) {
                            this.dirtyFlags |= 0xc;
                            Sprite drawSprite = this.editCanvas.getLayer(4);
                            Sprite mixSprite = this.editCanvas.getLayer(3);
                            BitmapBuffer drawer = drawSprite.image;
                            BitmapBuffer mixer = mixSprite.image;

                            BitmapBuffer drawOld = new BitmapBuffer();
                            BitmapBuffer mixOld = new BitmapBuffer();
                            if (GeometryUtil.copyRegion(drawOld, drawer, mixOld, mixer, rect2)) {
                                // The swapped record keeps the same type, 4 or 5.
                                byte[] layerBytes = AppUtils.encodeLayeredState(ret, drawOld, mixOld, rect2);
                                drawOld.release();
                                mixOld.release();
                                offerImageData(layerBytes);
                            }

                            GeometryUtil.pasteRegion(drawer, l3Img, mixer, l4Img, rect2);

                            this.editCanvas.setLayerStatus(4, 2);
                            this.editCanvas.setLayerStatus(3, 2);
                            this.editCanvas.requestRender();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            this.updateUndoRedoButtons();

        } catch (InterruptedException e) {
            // Interrupted while waiting for the lock: nothing is applied
        } finally {
            semaphore.release();
        }

        this.setControlsEnabled(true);
    }

    /**
     * Resets slider selected to its default. In tab 1 each default is the position setAdjustValue
     * labels 0% (50 for kind 0, 100 for kinds 1 to 3, 25 for kind 4, 0 otherwise, kinds from
     * FileNames.filterList) and the rebuild runs at full scale. In tab 2 the amount goes to 100,
     * hardness to 20 or 100 by tool, other tool sliders to 0, and strength to 20 in mode 0.
     */
    public final void adjustFilterLevel(int selected) {
        int nextVal = 100;
        if (this.currentMode == 1) {
            int kind = -1;
            if (selected >= 0 && selected < 6) {
                kind = FileNames.filterList[selected];
            }

            switch (kind) {
                case 0:
                    nextVal = 50;
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                    nextVal = 25;
                    break;
                default:
                    nextVal = 0;
                    break;
            }

            ((AnimatedItem) this.adjustmentGroup.items.get(selected)).setValue((float) nextVal, true);
            this.setAdjustValue((float) nextVal, selected);
            this.livePreview = false;
            this.scheduleRender(selected);
        } else if (this.currentMode == 2) {
            ImageDecoder applied = this.appliedSelection;
            int currentMode = applied.mode;
            ImageDecoder edited = this.editedSelection;
            int effectMode = FileNames.ordinalOf(edited.tool);
            // Index of the slider within its group; the first one gets 20 in mode 0
            int slot;

            switch (effectMode) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 8:
                    if (selected == 0) {
                        nextVal = 100;
                    } else if (selected == 1) {
                        // Hardness position 20 stores (100 - 20) × softestEdge / 100 through
                        // setToolValue.
                        nextVal = 20;
                    } else {
                        nextVal = 0;
                    }
                    slot = selected - 2;
                    break;
                case 2:
                    if (selected != 0) {
                        nextVal = 0;
                    }
                    slot = selected - 1;
                    break;
                case 6:
                case 7:
                    // Tools 6 and 7 reset hardness to position 100, which is hardness 0 and reads
                    // 50%.
                    if (selected != 0 && selected != 1) {
                        nextVal = 0;
                    }
                    slot = selected - 2;
                    break;
                default:
                    nextVal = 0;
                    slot = selected;
                    break;
            }

            if (currentMode == 0 && slot == 0) {
                nextVal = 20;
            }

            ((AnimatedItem) this.adjustmentGroup.items.get(selected)).setValue((float) nextVal, true);
            this.setToolValue(selected, (float) nextVal);

            // false renders at full scale, as a slider release does.
            handleDirectionalInput(false, applied.mode, FileNames.ordinalOf(edited.tool), selected);
        }
    }

    /**
     * Returns from the preview to editing: the preview's overlay is hidden and slid away, the edit
     * bars come back in (FadeAction carries resumeEditing), the hint bar returns above the canvas
     * and the canvas is made visible. zoom restores the zoom that showPreviewPanel stored.
     */
    public final void showEditPanel(boolean animate, boolean zoom, boolean resumeEditing) {
        Point s = this.screenSize;

        this.previewPanel.setBackgroundColor(0);
        this.previewPanel.overlay.setVisibility(View.INVISIBLE);
        this.previewPanel.slideOverlay(true);

        View[] hidden = new View[]{this.sidePanel, this.bottomPanel, this.toolbar, this.blurOptionsBar};
        int[] directions = new int[]{0, 0, 1, 1};
        ActionTask.animate(rootLayout, this.editCanvas, s, animate, 300L, hidden, directions, null, null,
                new FadeAction(this, resumeEditing));
        this.toggleLayerVisibility(this.editCanvas);
        this.editCanvas.setVisibility(View.VISIBLE);

        if (zoom) {
            ImageInfo state = this.imageInfo;
            this.editCanvas.zoomAt(state.zoomLevel, state.focusPoint);
        }
    }

    /**
     * The inverse of showEditPanel: the zoom is kept for it, the preview panel (built opaque by
     * the preview task) comes on top and slides its buttons in, the edit bars slide out under it
     * and the canvas is hidden.
     */
    public final void showPreviewPanel() {
        Point s = this.screenSize;
        ImageInfo state = this.imageInfo;
        state.zoomLevel = this.editCanvas.getLayerScale(0);
        this.editCanvas.renderer.getCenter(0, state.focusPoint);
        // Panel state 5 is the preview; releasePreview returns to 0.
        this.panelState = 5;

        AppUtils.addChildView(rootLayout, this.previewPanel);
        this.previewPanel.slideOverlay(false);

        View[] bars = new View[]{this.sidePanel, this.bottomPanel, this.toolbar, this.blurOptionsBar};
        int[] directions = new int[]{0, 0, 1, 1};
        ActionTask.animate(rootLayout, this.editCanvas, s, true, 300L, null, null, bars, directions,
                new NoOpAnimation(0));
        this.editCanvas.setVisibility(View.INVISIBLE);
    }

    public final void updateUndoTimer(boolean start, boolean skip) {
        if (skip) {
            if (this.repeatTimer != null) {
                this.repeatTimer.cancel();
                this.repeatTimer = null;
            }

            return;
        }

        if (start) {
            // The repeat task starts at once and repeats every 100 ms until the timer is
            // cancelled.
            this.repeatTimer = new Timer();
            RefreshTask task = new RefreshTask(this, 0);
            this.repeatTimer.schedule(task, 0L, 100L);
            return;
        }

        // A stop request runs one last undoStep before the timer is cancelled.
        this.undoStep();

        if (this.repeatTimer != null) {
            this.repeatTimer.cancel();
            this.repeatTimer = null;
        }
    }

	/**
	 * Dispatches touch phases from the canvas: 2 moves the cursor, 3 hides it, 4 begins a stroke,
	 * 5 ends it. The cursor is drawn above the finger by cursorOffset so it stays visible.
	 */
	public final void onCanvasTouch(int a, float b, float c)
	{
		final GaugeState p = gaugeState;
		final GameSettings q = brushParams;

		switch (a)
		{
		case 2:
		{
			// カーソルをタッチ位置へ移動
			final int mode1 = q.mode;
			// Modes 0 and 1 lift the cursor by the brush offset, mode 2 by the gauge value; any
			// other mode keeps the previous offset.
			if (mode1 == 0 || mode1 == 1)
				cursorOffset = q.offset;
			else if (mode1 == 2)
				cursorOffset = p.value;

			AppUtils.addViewAfter(rootLayout, cursorView, editCanvas);
			final ViewGroup.MarginLayoutParams vip = (ViewGroup.MarginLayoutParams) cursorView.getLayoutParams();
			// Centres the cursor view on the touch point, then shifts it up; e.g. a 64 px cursor
			// at (300, 500) with offset 40 lands at (268, 428).
			AppUtils.setMargins(cursorView, (int) (b - vip.width * 0.5f), (int) (c - vip.height * 0.5f - cursorOffset));
			break;
		}
		case 3:
		{
			AppUtils.detachFromParent(cursorView);
			setPanelsVisibility(View.VISIBLE);
			break;
		}
		case 4:
		{
			anchorSet = false;
			final Sprite layerWhite = editCanvas.getLayer(4);
			final Sprite layerBlack = editCanvas.getLayer(3);
			final BitmapBuffer base = layerWhite.image, overlay = layerBlack.image;
			final BitmapBuffer bright = redoBitmap, mid = sourceImage;
			final StrokeSession sess = drawState;
			final int mode1 = q.mode;
			boolean isValid = true;

			if (mode1 == 0)
			{
				// Layer 4's screen scale turns screen distances into layer pixels: spacing 20 at
				// scale 2 is a 10 px interval, and an offset of 40 a radius of -20.
				final float s = editCanvas.getLayerScale(4);
				if (s <= 0f)
					isValid = false;
				else
				{
					final int dist1 = (int) (q.spacing / s);
					final int dist2 = (int) (cursorOffset / s);
					sess.primaryInterval = dist1;
					// The interval is at least 1 px.
					if (sess.primaryInterval <= 0)
						sess.primaryInterval = 1;

					sess.radius = -dist2;
					StrokeSink sink = sess.primarySink;
					if (sink != null)
						sink.setOffset(-dist2);

					applyScaleEffect(s);
					// Copies layer 4 into sourceImage for the stroke's undo record; a layer
					// without pixels makes the stroke invalid.
					isValid = intersects(mid, base);
				}
			}
			else if (mode1 == 1)
			{
				final float s = editCanvas.getLayerScale(3);
				if (s <= 0f)
					isValid = false;
				else
				{
					final int dist1 = (int) (q.spacing / s);
					final int dist2 = (int) (cursorOffset / s);
					sess.primaryInterval = dist1;
					if (sess.primaryInterval <= 0)
						sess.primaryInterval = 1;

					sess.radius = -dist2;
					StrokeSink sink = sess.primarySink;
					if (sink != null)
						sink.setOffset(-dist2);

					applyScaleEffect(s);
					// Mode 1 also copies layer 3 into redoBitmap, since it paints both layers.
					isValid = intersects(mid, base) && intersects(bright, overlay);
				}
			}
			else if (mode1 == 2)
			{
				final float alphaEffect = editCanvas.getLayerScale(4);
				isValid = !(alphaEffect <= 0.0f);
				if (isValid)
				{
					if (editCanvas.needsRedraw)
					{
						// The eraser mask is rebuilt only while needsRedraw is set, with a
						// diameter in layer pixels of ceil(limit × 2 / scale): a limit of 40 at
						// scale 2 gives 40. needsRedraw stays set when drawing the circle fails.
						int w2 = (int) Math.ceil(p.limit * 2.0 / alphaEffect);
						if (w2 <= 0)
							w2 = 1;

						BitmapBuffer glareMask2 = new BitmapBuffer();
						try
						{
							GeometryUtil.drawShadowCircle(this, glareMask2, w2, w2, p.steps);
							editCanvas.needsRedraw = false;
						}
						catch (Exception e)
						{
							showInfoDialog(getString(R.string.error), getString(R.string.msg_not_create_stamp_error));
						}

						// Bit 1 of the brush mode says a mask exists; a failed draw leaves no
						// data, radius 0 and the bit clear.
						maskBrush.srcLayer = glareMask2;
						maskBrush.mode &= ~1;
						if (glareMask2.data != null)
						{
							maskBrush.radius = (int) (glareMask2.width * 0.5f);
							maskBrush.mode |= 1;
						}
						else
							maskBrush.radius = 0;
						sess.setPhase(0);
					}

					final int dist = (int) (cursorOffset / alphaEffect);
					// Dabs are a quarter of the mask height apart: a 40 px mask gives 10.
					int w2 = (int) Math.ceil(maskBrush.getHeight() * 0.25);
					if (w2 <= 0)
						w2 = 1;
					sess.primaryInterval = w2;

					sess.radius = -dist;
					final StrokeSink realtime = sess.primarySink;
					if (realtime != null)
						realtime.setOffset(-dist);

					isValid = intersects(mid, base) && intersects(bright, overlay);
					if (isValid)
					{
						// The dirty rectangle starts inverted, so growing it by min and max from
						// the first dab yields exactly that dab's bounds.
						maskBrush.dirtyRect.set(0x7fffffff, 0x7fffffff, 0x80000001, 0x80000001);
						// Bit 2 is set only when both the mask layer and the destination layer
						// have pixels.
						maskBrush.mode &= ~2;
						if (maskBrush.maskLayer != null && maskBrush.maskLayer.data != null)
						{
							if (maskBrush.dstLayer != null && maskBrush.dstLayer.data != null)
								maskBrush.mode |= 2;
						}
					}
				}
			}

			if (isValid == false)
			{
				// 処理中にエラー発生
				String msg = this.getString(R.string.msg_draw_began_error);
				editCanvas.drawing = false;
				AppUtils.detachFromParent(cursorView);
				showInfoDialog(getString(R.string.error), msg);
				return;
			}

			// The panels hide during the stroke; phase 3 shows them again.
			setPanelsVisibility(View.INVISIBLE);
			break;
		}
		case 5:
		{
			// Records the stroke's undo region.
			applyCurrentSelection();
			break;
		}
		}
	}

	/**
	 * Readies the undo copy a of layer b at a stroke start: a takes b's pixels (and its size), so
	 * the stroke's undo entry (applyCurrentSelection) cuts the layer as it was before the stroke.
	 * Nothing else fills a after a photo load. False when b holds no pixels or a cannot be had.
	 */
	public final boolean intersects(BitmapBuffer a, BitmapBuffer b)
	{
		if (b == null || !b.isValid())
			return false;
		if (!a.isValid() || a.width != b.width || a.height != b.height)
			a.allocate(b.width, b.height, 4);
		if (!a.isValid())
			return false;
		a.copyDataFrom(b);
		return true;
	}

	/**
	 * Closes the preview panel and frees its bitmap, clearing it from the view before it is
	 * recycled; then returns to state 0 with the canvas and controls enabled.
	 */
	public final void releasePreview()
	{
		previewPanel.overlay.setImageBitmap(null);
		AppUtils.detachFromParent(previewPanel);
		previewPanel.host = null;
		previewPanel = null;

		AppUtils.recycleBitmap(previewBitmap);
		previewBitmap = null;

		AppUtils.setEnabledState(editCanvas, true);
		panelState = 0;
		setControlsEnabled(true);
	}

	/**
	 * Starts the adjustment task (task 1). While the lock is held it schedules a retry in 100 ms;
	 * retryPending stores whether the post succeeded and blocks a second pending retry.
	 */
	public final void startAdjustmentTask()
	{
		// 処理中なら少し待ってから再試行
		if (renderLock.availablePermits() == 0)
		{
			if (retryPending == false)
			{
				retryPending = (new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 1), 100L));
			}
			return;
		}

		try
		{
			renderLock.acquire();
			isLoading = true;
			new ActivityTask(this, ActivityTask.TASK_EDIT_PREVIEW).execute(new Void[] { null, null, null });
		}
		catch (InterruptedException localInterruptedException)
		{
			renderLock.release();
			isLoading = false;
		}
	}

	/**
	 * Action 1 takes the eraser shade choice (0 to 4, anything else becomes 3) and marks the mask
	 * for a rebuild; action 3 closes the eraser panel.
	 */
	public final void onPanelAction(int action, int value)
	{
		switch (action)
		{
		case 1:
			gaugeState.steps = value;
			boolean inRange = (value >= 0 && value <= 4);
			if (!inRange)
				gaugeState.steps = 3;
			editCanvas.needsRedraw = true;
			break;
		case 3:
			setControlsEnabled(false);
			enterEraserMode(true);
			break;
		}
	}

	/**
	 * clear dismisses the dialog. Otherwise a non-cancellable spinner opens only when none is
	 * showing, so an open dialog keeps its first message; a black scheme background picks the dark
	 * style.
	 */
	public final void showProgressView(String paramString, boolean clear)
	{
		if (clear)
		{
			Dialog dialog = progressDialog;
			if (dialog != null)
			{
				dialog.dismiss();
				progressDialog = null;
			}
		}
		else if (progressDialog == null)
		{
			ProgressDialog d;
			if (colorScheme.backgroundColor == 0xff000000)
				d = new ProgressDialog(this, R.style.XPAProgressDialogStyle);
			else
				d = new ProgressDialog(this, R.style.XPAProgressDialogWhiteStyle);
			d.setTitle(null);
			d.setMessage(paramString);
			d.setProgressStyle(0);
			d.setCanceledOnTouchOutside(false);
			d.setCancelable(false);
			d.show();
			progressDialog = d;
		}
	}

	/**
	 * Same retry and locking scheme as startAdjustmentTask, but runs task 3 and retries with action 0.
	 */
	public final void startEffectLayerTask()
	{
		// 処理中なら少し待ってから再試行
		if (renderLock.availablePermits() == 0)
		{
			if (retryPending == false)
			{
				retryPending = (new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 0), 100L));
			}
			return;
		}

		try
		{
			renderLock.acquire();
			isLoading = true;
			new ActivityTask(this, ActivityTask.TASK_ENTER_PENCIL).execute(new Void[] { null, null, null });
		}
		catch (InterruptedException e)
		{
			renderLock.release();
			isLoading = false;
		}
	}

	/**
	 * Popup menu callback: -3 re-enables a view, -2 removes the menu once it has closed, and any
	 * other index is a pick. On tag 1, picks 0, 2 and -1 close the menu while pick 1 asks to
	 * confirm removing the session; the pick is kept in selectedTag.
	 */
	public final void onPopupMenuAction(PopupMenuView aView, int parentIndex)
	{
		if (popupMenu == null)
			return;

		switch (parentIndex)
		{
		case -3:
		{
			aView.setEnabled(true);
			break;
		}
		case -2:
		{
			// Read before popupMenu is cleared; applying the session selection needs the pick
			// that closed the menu.
			final int goBack = popupMenu.selectedTag;

			AppUtils.detachFromParent(popupMenu);
			popupMenu.listener = null;
			popupMenu = null;
			final int actionType = (Integer) aView.getTag();
			// Pick 0 on menu 1 restores the session after the menu has gone.
			if (actionType == 1 && goBack == 0)
			{
				loadImage();
			}

			if (startMenu != null)
			{
				startMenu.setEnabled(true);
			}
			break;
		}
		default:
		{
			if (startMenu != null)
			{
				startMenu.setEnabled(true);
			}
			final int actionType = (Integer) aView.getTag();
			if (actionType == 1)
			{
				popupMenu.selectedTag = parentIndex;
				switch (parentIndex)
				{
				case 0:
				case 2:
				case -1:
					popupMenu.setEnabled(false);
					popupMenu.animateToggle(false);
					break;
				case 1:
					popupMenu.setEnabled(false);
					showConfirmDialog(getResources().getString(R.string.session_msg_remove_title), getResources().getString(R.string.session_msg_remove), getResources().getString(R.string.session_title_remove), new ReviewDialogListener(this, 9), getResources().getString(R.string.cancel), new ReviewDialogListener(this, 10));
					break;
				}
			}
		}
		}
	}

	/**
	 * Shows or hides all edit bars together; the hint bar shows only while hints are on, and
	 * panels not yet built are skipped.
	 */
	public final void setPanelsVisibility(int flag)
	{
		toolbar.setVisibility(flag);
		if (appSettings.hintShow)
			blurOptionsBar.setVisibility(flag);
		else
			blurOptionsBar.setVisibility(View.INVISIBLE);

		bottomPanel.setVisibility(flag);
		sidePanel.setVisibility(flag);
		adjustmentGroup.setVisibility(flag);
		if (sizeOffsetPanel != null)
			sizeOffsetPanel.setVisibility(flag);
		if (toolPanel != null)
		{
			toolPanel.setVisibility(flag);
		}
	}

	/**
	 * While hints are on, the hint bar goes back just above anchor (the views that took it off for
	 * a gesture or a slide call this when they end); with hints off it leaves the screen.
	 */
	public final void toggleLayerVisibility(View anchor)
	{
		if (appSettings.hintShow)
			AppUtils.addViewAfter(rootLayout, blurOptionsBar, anchor);
		else
			AppUtils.detachFromParent(blurOptionsBar);
	}

	/**
	 * Takes the hint off the screen and gives the controls back, which its steps may have left off.
	 */
	public final void finishHint()
	{
		AppUtils.detachFromParent(hintOverlay);
		hintOverlay = null;
		setControlsEnabled(true);
	}

	/**
	 * The hint was closed for good (hints are now off), so the hint bar goes with it.
	 */
	public final void closeHint(View anchor)
	{
		finishHint();
		toggleLayerVisibility(anchor);
	}

	/**
	 * Reloads cropState.sourceUri. The first call resets state and shows a progress dialog; while
	 * saveFlags is non-zero a load is active, so the call reschedules itself every 100 ms.
	 */
	public final void reloadImage()
	{
		// Only the first call, with no cover yet, resets the state, puts the cover on and shows
		// the dialog; the retries skip this.
		if (coverView == null)
		{
			resetState();
			setViewMode(1);

			if (progressDialog == null)
			{
				// 最初の読み込み開始メッセージ
				showProgressView(getString(R.string.msg_load_image_1), false);
			}
		}

		if (saveFlags != 0)
		{
			boolean rc = new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 11), 100L);
			// If posting fails it sleeps and recurses on the main thread, which blocks the UI
			// until saveFlags clears.
			if (rc == false)
			{
				try
				{
					Thread.sleep(100L);
				}
				catch (InterruptedException e)
				{
					cropState.sourceUri = null;
					return;
				}
				reloadImage();
			}
			return;
		}

		if (completePanel != null && completePanel.isEnabled())
		{
			if (completePanel.isEnabled())
			{
				completePanel.setEnabled(false);
				animateFadeView(true, false);
			}
		}

		if (previewPanel != null && previewPanel.isEnabled())
		{
			if (previewPanel.isEnabled())
			{
				previewPanel.setEnabled(false);
				setControlsEnabled(false);
				showEditPanel(false, false, false);
			}
		}

		// Switches the dialog to the second loading message.
		if (progressDialog != null)
		{
			progressDialog.setMessage(getString(R.string.msg_load_image_2));
		}

		try
		{
			// The tool and the undo buttons are reset; a failure here does not stop the load.
			selectTool(brushParams.mode);
			toolbar.prevButton.active = false;
			toolbar.prevButton.invalidate();
			toolbar.nextButton.active = false;
			toolbar.nextButton.invalidate();
		}
		catch (Exception e)
		{
		}

		releaseResources();
		if (MediaUtil.cachedImage != null)
			MediaUtil.cachedImage = null;

		// Bits 1 and 2 mark the load in progress, so a repeated call waits.
		saveFlags |= 3;
		// All six sprites go back to position (0, 0) for the new photo.
		for (int i = 0; i < 6; i++)
			editCanvas.renderer.getSprite(i).setPosition(0, 0);
		// The task takes cropState off the activity as it starts, on its own thread: held here.
		CropState state = cropState;
		new ActivityTask(this, ActivityTask.TASK_APPLY_CROP).execute(new Uri[] { cropState.sourceUri, null, null });
		state.sourceUri = null;
	}

	/**
	 * Frees what the last photo left before a new one loads: the preview bitmap (taken out of its
	 * panel first, which may still be sliding out) and the blur screen's snapshots and pending
	 * layer buffers.
	 */
	public final void releaseResources()
	{
		if (previewPanel != null)
			previewPanel.overlay.setImageBitmap(null);
		AppUtils.recycleBitmap(previewBitmap);
		previewBitmap = null;
		pendingBase = null;
		pendingOverlay = null;
		mainScaleBase = null;
		subScaleBase = null;
		mainScaleOverlay = null;
		subScaleOverlay = null;
		overlayMask = null;
	}

	/**
	 * Slider release in the eraser panel. Control 0 sets the eraser radius to slider % of the
	 * gauge scale, clamped to 16 up to scale, and shows the cursor at that size at the screen
	 * centre; scale 162 with slider 50 gives 81, reading 50%. Control 2 sets the offset to slider
	 * % of maxValue, clamped, and shows the offset preview.
	 */
	public final void onPanelValueCommitted(int c, float slider)
	{
		final GaugeState p = gaugeState;
		switch (c)
		{
		case 0:
		{
			int w = (int) (p.scale * (slider * 0.01f));
			p.limit = w;
			if (p.limit < 16)
			{
				p.limit = 16;
			}
			else if (p.limit > p.scale)
			{
				p.limit = p.scale;
			}
			sizeOffsetPanel.offsetSlider.setValueText(((int) ((float) p.limit / (float) p.scale * 100f)) + "%");
			editCanvas.needsRedraw = true;
			updatePreviewBrush(null, null, false);
			if (!AppUtils.isAttached(cursorView))
			{
				AppUtils.addViewAfter(rootLayout, cursorView, editCanvas);
			}
			float px = AppUtils.getViewWidth(rootLayout) * 0.5f;
			float py = AppUtils.getViewHeight(rootLayout) * 0.5f;
			ViewGroup.MarginLayoutParams aip = (ViewGroup.MarginLayoutParams) cursorView.getLayoutParams();
			AppUtils.setMargins(cursorView, (int) (px - aip.width * 0.5f), (int) (py - aip.height * 0.5f - brushParams.offset));
		}
		break;
		case 2:
		{
			p.value = (int) (p.maxValue * (slider * 0.01f));
			if (p.value < 0)
			{
				p.value = 0;
			}
			else if (p.value > p.maxValue)
			{
				p.value = p.maxValue;
			}
			sizeOffsetPanel.offsetSlider.setValueText(((int) ((float) p.value / (float) p.maxValue * 100f)) + "%");
			if (offsetPreview != null)
			{
				offsetPreview.setValue(p.value);
				if (!AppUtils.isAttached(offsetPreview))
				{
					AppUtils.addViewAfter(rootLayout, offsetPreview, editCanvas);
				}
			}
		}
		break;
		}
	}

	/**
	 * fadeIn false opens the blur screen: the open tab's panel is attached, the blur bars slide in
	 * over the main bars (AnimationCallback 8), the selection overlay goes above the canvas, and
	 * the photo is zoomed to fit above the tint bar after the old zoom is stored. fadeIn true
	 * slides the main bars back (AnimationCallback 9) and, with resetZoom, restores that zoom.
	 */
	public final void animatePanelTransition(boolean fadeIn, boolean slideEffect, boolean resetZoom)
	{
		final ImageInfo info = imageInfo;
		final Point displaySize = screenSize;

		if (!fadeIn)
		{
			int layoutHeight = AppUtils.getViewHeight(adjustmentGroup);
			switchTab(currentMode, true);
			AppUtils.setTopMargin(adjustmentGroup, displaySize.y - layoutHeight - AppUtils.getViewHeight(blurTintOptionsBar));
			bottomPanel.setItemColor(0, colorScheme.pressedBackgroundColor);
			// Made invisible here.
			selectionOverlay.setVisibility(View.INVISIBLE);
			// Translations are reset, so both panels start from their laid-out positions.
			gradationScroller.setTranslationY(0.0f);
			adjustmentGroup.setTranslationY(0.0f);

			View[] views1;
			int[] modes1;
			if (currentMode != 3)
			{
				views1 = new View[] { blurTintOptionsBar, adjustmentGroup, buttonBar };
				modes1 = new int[] { 0, 0, 1 };
			}
			else
			{
				views1 = new View[] { blurTintOptionsBar, gradationScroller, buttonBar };
				modes1 = new int[] { 0, 0, 1 };
			}
			ActionTask.animate(rootLayout, editCanvas, displaySize, slideEffect, 200L, views1, modes1,
			new View[] { bottomPanel, sidePanel, toolbar },
			new int[] { 2, 2, 1 },
			new AnimationCallback(this, 8));

			AppUtils.addViewAfter(rootLayout, selectionOverlay, editCanvas);
			// Fit area: the canvas height less six base units and the tint bar. Example: 1800 -
			// 300 - 200 = 1300, so a photo 1000 px tall on screen is centred at 650, while a
			// taller one is placed by its origin instead; Dimens.marginTop is then added.
			int emptyH = Dimens.baseUnit * 6;
			float contentHeight = AppUtils.getViewHeight(editCanvas) - emptyH - AppUtils.getViewHeight(blurTintOptionsBar);
			float hHalf = info.size.y * info.transform.scale;
			PointF center = new PointF(info.transform.center.x, info.transform.center.y);
			if (contentHeight < hHalf)
			{
				center.y = hHalf * 0.5f + info.transform.origin.y;
			}
			else
			{
				center.y = contentHeight * 0.5f;
			}
			center.y += Dimens.marginTop;

			// Stored so the closing transition can restore it.
			editCanvas.renderer.getCenter(0, info.savedCenter);
			info.savedScale = editCanvas.getLayerScale(0);
			editCanvas.zoomAt(info.transform.scale, center);
		}
		else
		{
			bottomPanel.setItemColor(0, colorScheme.accentColor);
			ActionTask.animate(rootLayout, editCanvas, displaySize, slideEffect, 200L, new View[] { bottomPanel, sidePanel, toolbar }, new int[] { 2, 2, 1 }, new View[] { blurTintOptionsBar, adjustmentGroup, buttonBar, gradationScroller }, new int[] { 0, 0, 1, 0 }, new AnimationCallback(this, 9));
			if (resetZoom)
			{
				editCanvas.zoomAt(info.savedScale, info.savedCenter);
			}
		}
	}

	/**
	 * Same maths as onPanelValueCommitted, but in case 2 the level preview is removed instead of shown.
	 */
	public final void onPanelValueChanged(int c, float slider)
	{
		final GaugeState p = gaugeState;
		switch (c)
		{
		case 0:
		{
			int w = (int) (p.scale * (slider * 0.01f));
			p.limit = w;
			if (p.limit < 16)
			{
				p.limit = 16;
			}
			else if (p.limit > p.scale)
			{
				p.limit = p.scale;
			}
			sizeOffsetPanel.offsetSlider.setValueText(((int) ((float) p.limit / (float) p.scale * 100f)) + "%");
			editCanvas.needsRedraw = true;
			updatePreviewBrush(null, null, false);
			if (!AppUtils.isAttached(cursorView))
			{
				AppUtils.addViewAfter(rootLayout, cursorView, editCanvas);
			}
			float px = AppUtils.getViewWidth(rootLayout) * 0.5f;
			float py = AppUtils.getViewHeight(rootLayout) * 0.5f;
			ViewGroup.MarginLayoutParams aip = (ViewGroup.MarginLayoutParams) cursorView.getLayoutParams();
			AppUtils.setMargins(cursorView, (int) (px - aip.width * 0.5f), (int) (py - aip.height * 0.5f - brushParams.offset));
		}
		break;
		case 2:
		{
			p.value = (int) (p.maxValue * (slider * 0.01f));
			if (p.value < 0)
			{
				p.value = 0;
			}
			else if (p.value > p.maxValue)
			{
				p.value = p.maxValue;
			}
			sizeOffsetPanel.offsetSlider.setValueText(((int) ((float) p.value / (float) p.maxValue * 100f)) + "%");
			AppUtils.detachFromParent(offsetPreview);
		}
		break;
		}
	}

	/**
	 * false slides the tool panel in over the bottom and side bars (AnimationCallback 6), true
	 * slides it out (AnimationCallback 7); bottom item 3 shows which.
	 */
	public final void animateTabSwitch(boolean isReverse)
	{
		final Point origin = screenSize;
		if (!isReverse)
		{
			bottomPanel.setItemColor(3, colorScheme.pressedBackgroundColor);
			ActionTask.animate(rootLayout, editCanvas, origin, true, 200L, new View[] { toolPanel },
			new int[] { 0 },
			new View[] { bottomPanel, sidePanel },
			new int[] { 2, 2 },
			new AnimationCallback(this, 6)
			);
		}
		else
		{
			bottomPanel.setItemColor(3, colorScheme.accentColor);
			ActionTask.animate(rootLayout, editCanvas, origin, true, 200L, new View[] { bottomPanel, sidePanel },
			new int[] { 2, 2 },
			new View[] { toolPanel },
			new int[] { 0 },
			new AnimationCallback(this, 7)
			);
		}
	}

	/**
	 * Sets flag 0x08 before the camera starts; the photo goes to a timestamped JPEG in the save
	 * folder, and inputUri keeps it for the result. The camera gets the file as a content Uri of
	 * the app's FileProvider, with leave to write it: a file Uri may not leave the app.
	 */
	public final void launchCamera()
	{
		setControlsEnabled(false);
		String current = AppUtils.timestamp(this);

		// The save folder under the shared Pictures folder (where AppUtils.saveBitmapToGallery
		// saves): a bare name would be a path relative to the process's working directory.
		File path = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), getString(R.string.app_save_dir_name));
		path.mkdirs();
		String name = getString(R.string.app_save_file_name) + current + ".jpg";
		File photo = new File(path, name);
		inputUri = Uri.fromFile(photo);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".files", photo));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// Set before the camera starts, so onPause keeps the session files while the camera is in
		// front.
		flags |= 0x08;
		try
		{
			startActivityForResult(intent, 1001);
		}
		catch (ActivityNotFoundException e)
		{
			// No camera app: the flag, the controls and the start menu are as they were.
			flags &= ~0x08;
			setControlsEnabled(editCanvas.isCanvasReady());
			AppUtils.setEnabledState(startMenu, true);
		}
	}

	/**
	 * Slides the shape tool panel in (AnimationCallback 1) or out (AnimationCallback 2) with the
	 * controls off; on show the view is attached after the animation is set up.
	 */
	public final void animateShapeToolPanel(boolean hide)
	{
		setControlsEnabled(false);
		Point size = screenSize;
		if (!hide)
		{
			ActionTask.animate(rootLayout, editCanvas, size, true, 250L, new View[] { shapeToolView },
			new int[] { 0 },
			null,
			null,
			new AnimationCallback(this, 1));
			AppUtils.addChildView(rootLayout, shapeToolView);
		}
		else
		{
			ActionTask.animate(rootLayout, editCanvas, size, true, 250L, null,
			null,
			new View[] { shapeToolView },
			new int[] { 0 },
			new AnimationCallback(this, 2));
		}
	}

	/**
	 * useDocumentPicker picks the document picker over the gallery; if neither resolves nor
	 * starts, the code falls back to the document picker, whose start call has no catch.
	 */
	public final void openPicker(final boolean useDocumentPicker)
	{
		this.useDocumentPicker = useDocumentPicker;
		setControlsEnabled(false);
		Intent intent;
		if (useDocumentPicker)
		{
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		}
		else
		{
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		// Bit 8 keeps the session files while the picker is in front; handleLoadResult clears it.
		flags |= 0x08;

		boolean open = false;
		try
		{
			// When no app resolves the intent or its start throws, the document picker below is
			// used.
			if (intent.resolveActivity(this.getPackageManager()) != null)
			{
				this.startActivityForResult(intent, 1001);
				open = true;
			}
		}
		catch (Exception ex2)
		{
		}

		// 対応するアプリが無ければドキュメント選択で開く
		if (open == false)
		{
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			this.startActivityForResult(intent, 1001);
		}
	}

    /**
     * Loads the bitmap into the edit buffers and starts the load task.
     *
     * @param scale scale factor; when not positive it is derived from the bitmap size
     * @param rotate rotation passed to the rotate-and-scale step
     * @param originalBitmap source bitmap, recycled once it is no longer needed
     * @throws Exception when the files directory cannot be created
     */
    public final void processBitmap(float scale, int rotate, Bitmap originalBitmap) throws Exception {
        float density = Dimens.density;

        File homeDirectory = getFilesDir();
        boolean exists = true;
        if (!homeDirectory.exists()) {
            exists = false;
            try {
                exists = homeDirectory.mkdirs();
            } catch (SecurityException ignore) {
            }
        }

        if (!exists) {
            throw new Exception("Error");
        }

        final BitmapBuffer bitmap = new BitmapBuffer();
        final BitmapBuffer subsampledBitmap = new BitmapBuffer();
        final BitmapBuffer grayscaleBitmap = new BitmapBuffer();
        final BitmapBuffer sobelCoarse = new BitmapBuffer();
        final BitmapBuffer sobelFine = new BitmapBuffer();

        ImageInfo info = imageInfo;
        // Example: maxSide 2000 and a 4000 px long side give 0.5; a photo within the limit, or of
        // zero size, keeps scale 1.
        if (scale <= 0.0f) {
            int sourceMax = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
            if (sourceMax > 0) {
                if (info.maxSide < sourceMax) {
                    scale = (float) info.maxSide / (float) sourceMax;
                } else {
                    scale = 1.0f;
                }
            } else {
                scale = 1.0f;
            }
        }
        Bitmap rotatedBitmap = AppUtils.rotateAndScaleBitmap(scale, rotate, originalBitmap);
        // The original is recycled only when a new bitmap was made.
        if (rotatedBitmap != originalBitmap) {
            AppUtils.recycleBitmap(originalBitmap);
        }

        info.setSourceSize(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), SpriteRenderer.maxTextureSize);

        // Layer sizes follow the new photo size, and both parameter sets then start from the
        // default regions.
        computeLayoutSizes();
        // A new photo starts with the starting regions; a restored session keeps its own.
        appliedPaintParams.setRegions(info.layerSize.x, info.layerSize.y);
        editedPaintParams.setRegions(info.layerSize.x, info.layerSize.y);

        final int coarsePreviewWidth = info.previewSize.x;
        final int coarsePreviewHeight = info.previewSize.y;
        final int fineAnalysisWidth = info.thumbSize.x;
        final int fineAnalysisHeight = info.thumbSize.y;

        // Load fullSizeBitmap pixels
        int fullWidth = rotatedBitmap.getWidth();
        int fullHeight = rotatedBitmap.getHeight();
        int fullSizePixelArrayLength = fullWidth * fullHeight;

        // Loading Bitmap to the memory
        int[] fullSizePixels;
        try {
            // The pixel array holds width × height ints; on OutOfMemoryError the bitmap is
            // recycled before the error is rethrown.
            fullSizePixels = new int[fullSizePixelArrayLength];
        } catch (OutOfMemoryError e) {
            AppUtils.recycleBitmap(rotatedBitmap);
            throw e;
        }

        rotatedBitmap.getPixels(fullSizePixels, 0, fullWidth, 0, 0, fullWidth, fullHeight);
        // The rotated bitmap is freed as soon as its pixels are copied out.
        AppUtils.recycleBitmap(rotatedBitmap);

        // Four bytes per pixel, converted from the ARGB ints.
        bitmap.allocate(fullWidth, fullHeight, 4);
        ColorConverter.convertPixels(bitmap.data, fullSizePixels, fullWidth, fullHeight);

        // RenderScript で縮小
        RenderScript rs = MediaUtil.createRenderScript(this);
        ScriptIntrinsicResize resizeScript = ScriptIntrinsicResize.create(rs);

        Allocation allocationA = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), fullWidth, fullHeight);
        allocationA.copyFrom(bitmap.data);

        resizeScript.setInput(allocationA);

        // The same full-size input is resized bicubically twice, once to the preview size and once
        // to the thumb size.
        Allocation allocationB = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), coarsePreviewWidth, coarsePreviewHeight);
        resizeScript.forEach_bicubic(allocationB);
        MediaUtil.copyAllocation(subsampledBitmap, allocationB, coarsePreviewWidth, coarsePreviewHeight, 4);

        Allocation allocationC = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), fineAnalysisWidth, fineAnalysisHeight);
        resizeScript.forEach_bicubic(allocationC);
        MediaUtil.copyAllocation(grayscaleBitmap, allocationC, fineAnalysisWidth, fineAnalysisHeight, 4);
        // The allocations, the script and the context are released for every load.
        allocationA.destroy();
        allocationB.destroy();
        allocationC.destroy();
        resizeScript.destroy();
        rs.destroy();

        // Two gradient buffers at the thumb size, computed from the thumb copy.
        sobelCoarse.allocate(fineAnalysisWidth, fineAnalysisHeight, 4);
        sobelFine.allocate(fineAnalysisWidth, fineAnalysisHeight, 4);
        ImageMath.computeGradients(grayscaleBitmap.data, sobelCoarse.data, sobelFine.data,
                                            fineAnalysisWidth, fineAnalysisHeight);

        // Layers 0, 1, 4 and 3 take the preview copy, the thumb copy and the two gradient buffers.
        setupSpriteTransforms(subsampledBitmap, grayscaleBitmap, sobelCoarse, sobelFine);
        // A new photo: none of the four layers is in the session files yet, so the saveState
        // that follows the load writes them all.
        dirtyFlags = 15;

        SaveRequest taskParams = new SaveRequest();
        taskParams.mainBuffer = subsampledBitmap;
        taskParams.fullSizeBuffer = bitmap;

        // Runs on the thread pool rather than AsyncTask's serial executor, so it does not queue
        // behind other tasks.
        new ActivityTask(this, ActivityTask.TASK_SAVE_STATE)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SaveRequest[]{taskParams, null, null});
    }

    /**
     * Sets up the activity once: measures total memory and the density-based sizes, names the save
     * files, loads the app settings, creates the brushes, sizes the screen and the ad strip,
     * creates editCanvas with its layer wiring, builds the layout, applies the colour scheme and
     * keeps a shared image Uri for later.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);
        display.getRealSize(realDisplaySize);
        setContentView(R.layout.activity_main);

        long totalMemory = 0;
        FileInputStream memInfoStream = null;
        byte[] memInfoBuffer = new byte[1024];
        int memInfoBytesRead = 0;
        boolean memInfoOpened = false;
        try {
            // Reads at most 1024 bytes of /proc/meminfo; on any failure totalMemory stays 0.
            memInfoStream = new FileInputStream("/proc/meminfo");
            memInfoBytesRead = memInfoStream.read(memInfoBuffer);
            memInfoOpened = true;
        } catch (FileNotFoundException ignored1) {
        } catch (IOException ignored2) {
        } finally {
            if (memInfoStream != null) {
                try {
                    memInfoStream.close();
                } catch (IOException ignored3) {
                    memInfoOpened = false;
                }
            }
        }

        if (memInfoOpened) {
            String memTotalKey = "MemTotal";
            // Scans line starts for MemTotal, then reads the first digits before the newline as
            // kB: a line MemTotal: 3891204 kB gives 3,984,592,896 bytes.
            for (int scanPos = 0; scanPos < memInfoBytesRead && totalMemory == 0; scanPos++) {
                // "MemTotal" を探す
                boolean matched = false;
                int keyEnd = scanPos + memTotalKey.length();
                if (keyEnd < memInfoBuffer.length) {
                    matched = true;
                    for (int k = 0; k < memTotalKey.length(); k++) {
                        if (memInfoBuffer[scanPos + k] != memTotalKey.charAt(k)) {
                            matched = false;
                            break;
                        }
                    }
                }
                if (matched) {
                    // 改行までに現れる最初の数字列を読む (kB単位)
                    for (int k = keyEnd; k < memInfoBuffer.length; k++) {
                        if (memInfoBuffer[k] == '\n') {
                            break;
                        }
                        if (memInfoBuffer[k] >= '0' && memInfoBuffer[k] <= '9') {
                            int numberEnd = k + 1;
                            while (numberEnd < memInfoBuffer.length
                                    && memInfoBuffer[numberEnd] >= '0' && memInfoBuffer[numberEnd] <= '9') {
                                numberEnd++;
                            }
                            totalMemory = Integer.parseInt(new String(memInfoBuffer, 0, k, numberEnd - k)) * 1024L;
                            break;
                        }
                    }
                    // After a match the scan resumes at the key's end and moves on to the next
                    // line.
                    scanPos = keyEnd;
                }
                // 次の行に進む
                while (scanPos < memInfoBuffer.length && memInfoBuffer[scanPos] != '\n') {
                    scanPos++;
                }
            }
        }
        DeviceInfo.totalMemory = totalMemory;

        float oldDensity = Dimens.density;

        // UIスケール係数の取得
        float scale = getResources().getDisplayMetrics().density;
        if (scale <= 0.0f) scale = 1.0f;
        Dimens.density = scale;

        // Sizes are dp values times density: at density 2, 80 dp is 160 px and 50 dp is 100 px.
        Dimens.thumbWidth = Dimens.cellWidth = (int) (80 * scale);
        Dimens.thumbHeight = Dimens.cellHeight = (int) (60 * scale);
        int px40dp = (int) (40.0f * scale);
        Dimens.iconSize = px40dp;
        int px50dp = (int) (scale * 50.0f);
        Dimens.rowHeight = px50dp;
        Dimens.toolbarHeight = px50dp;
        Dimens.tabHeight = px50dp;
        Dimens.smallPadding = px40dp;
        Dimens.panelWidth = (int) (400.0f * scale);
        int px1dp = (int) (scale * 1.0f);
        Dimens.strokeWidth = px1dp;
        Dimens.lineWidth = px1dp;
        Dimens.sliderStep = AppUtils.roundToInt(px40dp * 0.05f * 0.5f);
        Dimens.gap = (int) (5.0f * scale);
        int px15dp = (int) (15.0f * scale);
        Dimens.dialogPadding = px15dp;
        Dimens.dialogMargin = px15dp;
        Dimens.dividerWidth = px1dp;
        int px2dp = (int) (2.0f * scale);
        Dimens.borderWidth = px2dp;
        Dimens.outlineWidth = px2dp;
        Dimens.textSize = (int) (17.0f * scale);
        Dimens.textMargin = (int) (6.0f * scale);
        Dimens.focusWidth = px1dp;
        Dimens.selectionStroke = px2dp;
        Dimens.shadowRadius = px2dp;
        Dimens.panelHeightLarge = (int) (300.0f * scale);
        Dimens.panelHeight = (int) (scale * 110.0f);
        Dimens.bottomBarHeight = px40dp;

        // density を再取得
        float fileScale = 1.0f;
        float currentDensity = getResources().getDisplayMetrics().density;
        if (!(currentDensity <= 0.0f)) {
            fileScale = currentDensity;
        }

        //セーブファイル一覧の初期化
        FileNames.stateNames = new String[]{
                getString(R.string.fd_save_org),
                getString(R.string.fd_worg_01),
                getString(R.string.fd_worg_03),
                getString(R.string.fd_worg_04),
                getString(R.string.fd_s_back),
                getString(R.string.fd_s_blur),
                getString(R.string.fd_s_tw),
                getString(R.string.fd_s_tw_color)
        };


        FileNames.names = new String[]{
                getString(R.string.fd_app_setting),
                getString(R.string.fd_app_data),
                getString(R.string.fd_app_data_keep_alive),
                getString(R.string.fd_session),
                getString(R.string.fd_session_keep_alive),
                getString(R.string.fd_temp),
                getString(R.string.fd_undo),
                getString(R.string.fd_redo),
                getString(R.string.fd_image_cache)
        };

        FileNames.itemSuffix = getString(R.string.suffix_data_file);
        FileNames.twPrefix = getString(R.string.prefix_tw_stamp_file);

        FileNames.itemMargin = (int) (3 * fileScale);
        FileNames.itemSpacing = (int) (fileScale * 50.0f);

        FileNames.itemWidth = FileNames.itemHeight = (int) (fileScale * 80.0f);

        // 搭載メモリが1.5GB未満なら0、それ以外は1
        int imageResolution;
        // Default image resolution is 0 below 1.5 GB of memory and 1 otherwise; a failed read
        // counts as 0 bytes.
        if (DeviceInfo.totalMemory < 1500000000L) {
            imageResolution = 0;
        } else {
            imageResolution = 1;
        }

        if (imageResolution < 0 || imageResolution > 2) {
            imageResolution = 0;
        }
        AppSettings.defaultImageResolution = imageResolution;

        ImageMath.init();

        // Keeps only bit 8, the external-activity bit.
        this.flags &= 8;

        PackageManager pm = getPackageManager();
        int version = 0;
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        String path0 = FileNames.names[0];
        AppSettings settings = this.appSettings;
        // Settings that load with a stored versionCode below 15 get image resolution 2; the
        // current versionCode is then saved back.
        if (settings.load(this, path0)) {
            if (settings.versionCode < 15) {
                settings.imageResolution = 2;
            }
        }
        settings.versionCode = version;
        settings.save(this, FileNames.names[0]);


        smudgeBrush = new SmudgeBrush();
        smudgeBrush.target = this;
        pixelBrush = new PixelBrush();
        pixelBrush.target = this;
        brushSettings = new BrushSettings2();
        brushSettings.host = this;
        maskBrush = new MaskBrush();


        //ウィンドウ拡張
        if (28 <= Build.VERSION.SDK_INT) {
            // From API 28 the window extends into the short-edge display cutout and lays out
            // without limits.
            WindowManager.LayoutParams param = new WindowManager.LayoutParams();
            param.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(param);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // 画面サイズ
        Point screenDim = new Point();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            wm = getWindowManager();
        }

        Display filterDisplay = wm.getDefaultDisplay();

        filterDisplay.getSize(screenDim);
        screenSize.x = screenDim.x;
        // Starts 50 dp short of the display height; the first window focus measures the real size.
        screenSize.y = screenDim.y - (int) (Dimens.density * 50);

        adContainer = (LinearLayout) findViewById(R.id.appMainBackView);
        rootLayout = (FrameLayout) findViewById(R.id.mainView);

        //広告ビュー高さ
        adLayout = (LinearLayout) findViewById(R.id.adLinearLayout);

        boolean tmpScreenTablet = getResources().getBoolean(R.bool.is_tablet);
        int bannerAdHeight = 50;

        // The banner strip is 90 dp on tablets and 50 dp otherwise.
        if (tmpScreenTablet) {
            bannerAdHeight = 90;
        }
        AppUtils.setViewHeight(adLayout, (int) (bannerAdHeight * Dimens.density));

        rootLayout.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));

        EditCanvasView view = new EditCanvasView(this);
        view.setRenderMode(0);
        view.setBackgroundColor(0);
        view.listener = this;
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The first three draw-order entries become 0, 2, 1, or fewer when the array is shorter.
        int[] layerOrder = {0, 2, 1};
        int[] currentOrder = view.renderer.drawOrder;
        int length = currentOrder.length;
        int copyCount = currentOrder.length > 3 ? 3 : length;
        try {
            System.arraycopy(layerOrder, 0, currentOrder, 0, copyCount);
        } catch (Exception ignored) {
        }
        editCanvas = view;
        view.strokeSession = this.drawState;

        final Sprite layer = view.getLayer(3);
        final Sprite baseLayer = editCanvas.getLayer(4);
        // The brushes read layer 4 and write layer 3; -3 clears mode bit 2, which is set again
        // only when the needed layers exist.
        pixelBrush.srcLayer = baseLayer.image;
        pixelBrush.dstLayer = layer.image;
        int mode = pixelBrush.mode &= -3;
        if (pixelBrush.srcLayer != null && pixelBrush.dstLayer != null) {
            pixelBrush.mode = mode | 2;
        }
        maskBrush.maskLayer = baseLayer.image;
        maskBrush.dstLayer = layer.image;
        mode = maskBrush.mode &= -3;
        if (maskBrush.maskLayer != null && maskBrush.dstLayer != null) {
            maskBrush.mode = mode | 2;
        }
        smudgeBrush.srcLayer = baseLayer.image;
        mode = smudgeBrush.mode &= -3;
        if (smudgeBrush.srcLayer != null) {
            smudgeBrush.mode = mode | 2;
        }

        this.drawState.secondarySink = this.brushSettings;
        AppUtils.addChildView(rootLayout, editCanvas);

        // Leftover .dat files are deleted before the layout is built.
        this.deleteDataFiles();
        this.buildLayout();

        AppUtils.applyColorScheme(this, settings.toolColorBackgroundItem,
                settings.toolColorNormalItem, settings.toolColorSelectItem);
        Uri streamUri;
        try {
            Intent intent = this.getIntent();
            // A shared image arrives as the STREAM extra; any failure while reading it leaves
            // outputUri null.
            if (intent == null || intent.getExtras() == null) {
                streamUri = null;
            } else {
                Object stream = intent.getExtras().get("android.intent.extra.STREAM");
                if (stream != null) {
                    streamUri = Uri.parse(stream.toString());
                } else {
                    streamUri = null;
                }
            }
        } catch (Exception ignored) {
            streamUri = null;
        }

        outputUri = streamUri;
    }

    /**
     * The back key closes the topmost thing in a fixed order: settings screen, popup menu, trim
     * view, start menu with an exit dialog, then the editor's panels, and finally the blur screen,
     * restoreMode or a back-to-top dialog. An open view that is disabled still takes the key, so
     * nothing under it reacts during its animation.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (this.settingsView != null) {
            SettingsView settingsManager = this.settingsView;
            boolean isOpen = settingsManager.toolPanel.getParent() != null;
            if (isOpen) {
                if (settingsManager.toolPanel.isEnabled()) {
                    settingsManager.animatePanel(true);
                }
            }
            if (isOpen) {
                return true;
            }
            this.toggleSettingsView(true);
            return true;
        }

        View popupView = this.popupMenu;
        if (popupView != null) {
            if (popupView.isEnabled()) {
                this.popupMenu.setEnabled(false);
                this.popupMenu.animateToggle(false);
            }
            return true;
        }

        if (AppUtils.isAttached(trimView)) {
            if (trimView.isEnabled()) {
                this.releaseTempBitmap();
            }
            return true;
        }

        if (AppUtils.isAttached(startMenu)) {
            if (!startMenu.isEnabled()) {
                return true;
            }
            //アプリを終了しようとする場合
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.XPAAlertDialogStyle);
            alertDialogBuilder.setTitle(
                    getString(R.string.title_close_app));
            alertDialogBuilder.setMessage(
                    getString(R.string.msg_close_app));

            alertDialogBuilder.setNegativeButton(
                    getString(R.string.button_return_edit),
                    new ReviewDialogListener(this, 13)
            );
            alertDialogBuilder.setPositiveButton(
                    getString(R.string.button_close_app),
                    new ReviewDialogListener(this, 6));
            AlertDialog alertDialog = alertDialogBuilder.show();
            // -1 and -2 are the positive and negative buttons.
            alertDialog.getButton(-1).setSoundEffectsEnabled(false);
            alertDialog.getButton(-2).setSoundEffectsEnabled(false);
        } else {
            View fadeView = this.completePanel;
            if (fadeView != null && fadeView.isEnabled()) {
                completePanel.setEnabled(false);
                this.animateFadeView(true, false);
            }
            View panelView = this.previewPanel;
            if (panelView != null) {
                if (panelView.isEnabled()) {
                    this.previewPanel.setEnabled(false);
                    this.finishSaving(false, false);
                }
                return true;
            }

            if (AppUtils.isAttached(shapeToolView)) {
                if (this.shapeToolView.isEnabled()) {
                    this.animateShapeToolPanel(true);
                }
                return true;
            }

            if (AppUtils.isAttached(hintOverlay)) {
                if (this.hintOverlay.isEnabled()) {
                    this.finishHint();
                }
                return true;
            }

            // A disabled bar means a transition is running; the key is swallowed.
            if (AppUtils.isAttached(bottomPanel) && !bottomPanel.isEnabled()) {
                return true;
            }

            if (AppUtils.isAttached(blurTintOptionsBar) && !blurTintOptionsBar.isEnabled()) {
                return true;
            }

            if (AppUtils.isAttached(blurTintOptionsBar)) {
                if (blurTintOptionsBar.isEnabled() && this.panelState == 3) {
                    this.refreshPreview(false);
                }
                return true;
            }

            if (AppUtils.isAttached(toolPanel)) {
                View pendingItem = toolPanel.pendingItem;
                boolean isOpen = pendingItem != null && pendingItem.getParent() != null;
                if (isOpen) {
                    if (toolPanel.pendingItem.isEnabled()) {
                        toolPanel.clearPending();
                    }
                }
                if (isOpen) {
                    return true;
                }
                // The tool panel restores the effect state only in panel state 4, and in panel
                // state 6 the size and offset panel is dismissed.
                if (this.panelState == 4) {
                    this.restoreEffectState();
                }
                return true;
            }

            if (AppUtils.isAttached(sizeOffsetPanel)) {
                if (this.panelState == 6) {
                    this.setControlsEnabled(false);
                    this.enterEraserMode(true);
                }
                return true;
            }

            if (this.panelState != 0) {
                this.pendingAction = 2;
                this.restoreMode();
            } else {
                this.showBackToTopDialog();
            }
        }

        return true;
    }

    /**
     * Saves on the way out: ends a running stroke, writes the session in the editing states, frees
     * the state files 1 to 3 and the undo copies unless an external activity is in front, and
     * closes and reopens the undo files at their positions. A failure there resets the undo paths.
     */
    @Override
    public final void onPause() {
        super.onPause();
        consentPending = true;
        if (adView != null) {
            adView.pause();
        }
        if (editCanvas != null) {
            editCanvas.onPause();
            if (editCanvas.isCanvasReady()) {
                if (editCanvas.drawing) {
                    editCanvas.drawing = false;
                    // Waits up to one second in 100 ms steps for the touch handler to leave; the
                    // stroke is recorded only if it has.
                    for (int waitCount = 0; waitCount < 10; waitCount++) {
                        try {
                            Thread.sleep(100L);
                            if (!editCanvas.inTouchHandler) {
                                break;
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    if (!editCanvas.inTouchHandler) {
                        applyCurrentSelection();
                    }
                }
                // Saved only when layer 0 has pixels and the main bars, tool panel or eraser panel
                // are up.
                if (editCanvas.getLayer(0).image.data != null && (panelState == 0 || panelState == 1 || panelState == 4 || panelState == 6)) {
                    saveState();
                }
                // With no external activity in front and the first layout done, state files 1 to 3
                // and the undo copies are freed; onResume allocates the copies again.
                if ((flags & 8) == 0 && (flags & 2) != 0) {
                    deleteFile(FileNames.stateNames[1]);
                    deleteFile(FileNames.stateNames[2]);
                    deleteFile(FileNames.stateNames[3]);
                    if (MediaUtil.cachedImage != null) {
                        MediaUtil.cachedImage = null;
                    }
                    sourceImage.release();
                    redoBitmap.release();
                }
                SaveManager undoStore = historyStore;
                String fileName = FileNames.names[5];
                RandomAccessFile randomAccessFile = undoStore.firstFile;
                boolean cacheOk = true;
                if (randomAccessFile != null && undoStore.secondFile != null) {
                    // When both undo files are open, each is closed through the name names[5] at
                    // its position and reopened for writing at the same offset; if any step fails
                    // the paths are reset.
                    if (SaveManager.closeFile(randomAccessFile, undoStore.directory, undoStore.mainFileName, fileName, undoStore.firstPosition) >= 0
                            && SaveManager.closeFile(undoStore.secondFile, undoStore.directory, undoStore.subFileName, fileName, undoStore.secondPosition) >= 0) {
                        File file = new File(undoStore.directory, undoStore.mainFileName);
                        RandomAccessFile f = null;
                        try {
                            f = new RandomAccessFile(file.getAbsolutePath(), "rw");
                        } catch (IOException e) {
                        }
                        undoStore.firstFile = f;
                        if (f != null) {
                            try {
                                f.seek(undoStore.firstPosition);
                            } catch (IOException e) {
                            }
                            File file2 = new File(undoStore.directory, undoStore.subFileName);
                            RandomAccessFile f2 = null;
                            try {
                                f2 = new RandomAccessFile(file2.getAbsolutePath(), "rw");
                            } catch (IOException e) {
                            }
                            undoStore.secondFile = f2;
                            if (f2 != null) {
                                try {
                                    f2.seek(undoStore.secondPosition);
                                } catch (IOException e) {
                                }
                            } else {
                                cacheOk = false;
                            }
                        } else {
                            cacheOk = false;
                        }
                    } else {
                        cacheOk = false;
                    }
                }
                if (!cacheOk) {
                    float scale = Dimens.density;
                    undoStore.setPaths(getFilesDir().getAbsolutePath(), FileNames.names[6], FileNames.names[7]);
                }
            }
        }
    }

    /**
     * Resumes ads by adState, then either checks the session (canvas ready, no external activity,
     * layout done) or refreshes the start menu's restore item. A session stamp that differs from
     * the saved settings, or settings that cannot be read, close the blur screen or preview and
     * reload the image.
     */
    @Override
    public final void onResume() {
        super.onResume();
        consentPending = false;
        switch (adState) {
            case 1:
                if (adView == null || interstitialAd == null) {
                    releaseAds();
                    initAds();
                } else {
                    adView.resume();
                    if ((adView.getTag() == null || !(adView.getTag() instanceof Boolean) || !((Boolean) adView.getTag()).booleanValue()) && !adsAllowed) {
                        adsAllowed = true;
                        loadBannerAd();
                    }
                    if (interstitialAd == null) {
                        loadInterstitialAd();
                    }
                }
                break;
            case 2:
                releaseAds();
                break;
            default:
                initConsent();
                break;
        }
        editCanvas.onResume();
        AdHelper.reset();
        if (brushParams.mode != 2) {
            AdHelper.setState(1, 0);
        } else {
            AdHelper.setState(1, 1);
        }
        if (editCanvas.isCanvasReady()) {
            if ((flags & 8) == 0 && (flags & 2) != 0) {
                AppSettings loaded = new AppSettings();
                boolean loadSuccess = loaded.load(this, FileNames.names[0]);
                boolean dateMismatch = (loadSuccess) && appSettings.sessionDateTime.compareTo(loaded.sessionDateTime) != 0 ? true : false;
                boolean resetNeeded = dateMismatch || !loadSuccess;
                if (resetNeeded) {
                    switch (panelState) {
                        case 3:
                            mainScaleBase = null;
                            subScaleBase = null;
                            mainScaleOverlay = null;
                            subScaleOverlay = null;
                            animatePanelTransition(true, false, false);
                            break;
                        case 5:
                            showEditPanel(false, false, true);
                            break;
                        default:
                            break;
                    }
                    editCanvas.clearCanvas();
                    reloadImage();
                    return;
                }
                Point hSize = imageInfo.imageSize;
                // The undo copies are reallocated at the image size and the layers are split again
                // in the background.
                sourceImage.allocate(hSize.x, hSize.y, 4);
                Point hSize2 = imageInfo.imageSize;
                redoBitmap.allocate(hSize2.x, hSize2.y, 4);
                saveFlags |= 1;
                new ActivityTask(this, ActivityTask.TASK_SPLIT_STATE).execute(new BitmapBuffer[]{null, null, null});
            }
            for (int i = 0; i < 6; i++) {
                editCanvas.renderer.getSprite(i).setPosition(0, 0);
            }
            // On the blur screen the two snapshots go back on layers 1 and 2 and the preview is
            // rebuilt.
            if (panelState != 3) {
                editCanvas.setLayerStatus(0, 1);
            } else {
                editCanvas.renderer.updateFrame(1, mainScaleOverlay, mainScaleOverlay.scale);
                editCanvas.renderer.updateFrame(2, mainScaleBase, mainScaleBase.scale);
                commitHistory(false, true);
                setSliderActive(false);
                editCanvas.setLayerStatus(0, 1);
                editCanvas.setLayerStatus(2, 1);
            }
            editCanvas.setLayerStatus(1, 1);
            editCanvas.setLayerStatus(4, 1);
            editCanvas.setLayerStatus(3, 1);
            editCanvas.requestRedraw();
        } else if (startMenu != null) {
            boolean imageAvailable = false;
            boolean loaded = loadProject();
            if (loaded) {
                imageAvailable = true;
            }
            // 0 when a session can be restored, 4 otherwise.
            int action = imageAvailable ? 0 : 4;
            startMenu.setSessionItemHidden(action);
        }
        selectCell(brushParams.groupIndex, brushParams.itemIndex, false);
        if (startMenu != null) {
            startMenu.setEnabled(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        deleteDataFiles();
    }

    /**
     * The first focus (bit 2 clear) does the real layout at rootLayout's measured size, re-lays
     * every bar, loads the saved brush settings and may load a shared image or show the start
     * menu. Later focus changes post DelayedAction 4; only when that post fails and the size has
     * changed is updateViewSize called directly.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean needUpdate = false;
        if ((flags & 2) != 0) {
            if (!new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 4), 100L)) {
                if (screenSize.x != rootLayout.getWidth() || screenSize.y != rootLayout.getHeight()) {
                    needUpdate = true;
                }
                if (needUpdate) {
                    updateViewSize();
                    return;
                }
                return;
            }
            return;
        }
        flags |= 2;
        screenSize.x = rootLayout.getWidth();
        screenSize.y = rootLayout.getHeight();
        Dimens.screenSize.x = screenSize.x;
        Dimens.screenSize.y = screenSize.y;
        int tabBarH = Dimens.toolbarHeight;
        int adH = Dimens.panelHeight;
        int displayH = Dimens.scrollHeight;
        int toolH = Dimens.buttonSize;
        int h5 = Dimens.panelPadding;
        int viewH = Dimens.sideMargin;
        float estW = screenSize.x;
        float estH = screenSize.y;
        imageInfo.setViewSize(estW, estH);
        AppUtils.setWidth(this.adView, screenSize.x);
        this.toolbar.setLayoutParams(AppUtils.createFrameParams(0, 0, screenSize.x, tabBarH));
        ToolbarLayout toolbarLayout = this.toolbar;
        int i = screenSize.x;
        float f = ((float) toolH) * 0.95f;
        toolbarLayout.layoutButtons(i, (int) ((float) viewH), (int) ((float) viewH), (int) f);
        ToolbarLayout toolbarLayout2 = this.toolbar;
        AppUtils.setTopMargin(toolbarLayout2, getViewOffset(toolbarLayout2));
        ItemStripLayout itemStripLayout = this.blurOptionsBar;
        int i2 = screenSize.x;
        itemStripLayout.setLayoutParams(AppUtils.createFrameParams(0, 0, i2, (int) f));
        ItemStripLayout itemStripLayout2 = this.blurOptionsBar;
        int i5 = screenSize.x;
        itemStripLayout2.layoutItems(i5, (i5 - ((int) f)) - viewH, (int) viewH, (int) f);
        ItemStripLayout itemStripLayout3 = this.blurOptionsBar;
        AppUtils.setTopMargin(itemStripLayout3, getViewOffset(itemStripLayout3));
        ItemStripLayout itemStripLayout4 = this.bottomPanel;
        int i6 = screenSize.x;
        itemStripLayout4.setLayoutParams(AppUtils.createFrameParams(0, 0, i6, adH));
        ArrayList arrayList = itemStripLayout4.items;
        int mTotalWidth = 0;
        for (int i7 = 0; i7 < arrayList.size(); i7++) {
            mTotalWidth += AppUtils.getViewWidth((View) arrayList.get(i7));
        }
        // Items are centred by their total width: 500 px of items on a 1080 px bar leave 290 px on
        // each side.
        int mGroupSpacing = (int) (((float) (i6 - mTotalWidth)) * 0.5f);
        itemStripLayout4.layoutItems(i6, mGroupSpacing, mGroupSpacing, toolH);
        ItemStripLayout itemStripLayout5 = this.bottomPanel;
        AppUtils.setTopMargin(itemStripLayout5, getViewOffset(itemStripLayout5));
        SlotPanel slotPanel = this.adjustmentGroup;
        int i8 = screenSize.x;
        slotPanel.setLayoutParams(AppUtils.createFrameParams(0, 0, i8, adH));
        slotPanel.resizeItems(i8, adH);
        SlotPanel slotPanel2 = this.adjustmentGroup;
        AppUtils.setTopMargin(slotPanel2, getViewOffset(slotPanel2));
        ItemStripLayout itemStripLayout6 = this.sidePanel;
        int i9 = screenSize.x;
        itemStripLayout6.setLayoutParams(AppUtils.createFrameParams(0, 0, i9, adH));
        itemStripLayout6.layoutItems(i9, h5, h5, (int) (((float) toolH) * 1.5f));
        ItemStripLayout itemStripLayout7 = this.sidePanel;
        AppUtils.setTopMargin(itemStripLayout7, getViewOffset(itemStripLayout7));
        ItemStripLayout itemStripLayout8 = this.blurTintOptionsBar;
        int i10 = screenSize.x;
        itemStripLayout8.setLayoutParams(AppUtils.createFrameParams(0, 0, i10, adH));
        itemStripLayout8.layoutItems(i10, h5, h5, toolH);
        ItemStripLayout itemStripLayout9 = this.blurTintOptionsBar;
        AppUtils.setTopMargin(itemStripLayout9, getViewOffset(itemStripLayout9));
        ButtonRow buttonRow = this.buttonBar;
        int i11 = screenSize.x;
        buttonRow.setLayoutParams(AppUtils.createFrameParams(0, 0, i11, toolH));
        ArrayList arrayList2 = buttonRow.items;
        View[] viewArr = new View[arrayList2.size()];
        for (int i12 = 0; i12 < viewArr.length; i12++) {
            viewArr[i12] = (View) arrayList2.get(i12);
        }
        AppUtils.layoutRow(buttonRow, viewArr, i11, viewH, viewH, toolH);
        ButtonRow buttonRow2 = this.buttonBar;
        AppUtils.setTopMargin(buttonRow2, getViewOffset(buttonRow2));
        this.gradationScroller.setLayoutParams(AppUtils.createFrameParams(0, 0, screenSize.x, displayH));
        SelectableScrollView selectableScrollView2 = this.gradationScroller;
        AppUtils.setTopMargin(selectableScrollView2, getViewOffset(selectableScrollView2));
        int tabBarH2 = Dimens.rowHeight * 2;
        int i14 = screenSize.x;
        int i15 = colorScheme.backgroundColor;
        toolPanel.setLayoutParams(AppUtils.createFrameParams(0, 0, i14, tabBarH2));
        toolPanel.layoutPanels(i14, tabBarH2);
        AppUtils.setTopMargin(toolPanel, getViewOffset(toolPanel));
        this.cursorView.setLayoutParams(AppUtils.createFrameParams(0, 0, 0, 0));
        ShapeView shapeView = this.cursorView;
        AppUtils.setTopMargin(shapeView, getViewOffset(shapeView));
        int tabBarH3 = Dimens.rowHeight * 3;
        BoardView board = this.boardView;
        int i16 = screenSize.x;
        int i17 = colorScheme.backgroundColor;
        int i18 = Dimens.brushStyle.shapeId;
        board.arrangeContent(i16, tabBarH3);
        board.setLayoutParams(AppUtils.createFrameParams(0, 0, i16, tabBarH3));
        BoardView board2 = this.boardView;
        AppUtils.setTopMargin(board2, getViewOffset(board2));
        int wp = Dimens.pickerSize;
        ColorPicker picker = this.offsetPreview;
        int i19 = screenSize.x;
        int i20 = colorScheme.backgroundColor;
        picker.arrangeContent(wp, wp);
        picker.setLayoutParams(AppUtils.createFrameParams(((int) (((float) (i19 - wp)) * 0.5f)), 0, wp, wp));
        ColorPicker picker2 = this.offsetPreview;
        AppUtils.setTopMargin(picker2, getViewOffset(picker2));
        if (this.trimView != null) {
            this.trimView.layoutChildren(this.rootLayout.getWidth(), this.rootLayout.getHeight());
        }
        // The bars come to the front, and the canvas is then moved to the bottom of rootLayout.
        AppUtils.moveToFront(this.rootLayout, this.sidePanel);
        AppUtils.moveToFront(this.rootLayout, this.bottomPanel);
        AppUtils.moveToFront(this.rootLayout, this.toolbar);
        attachCanvas(this.editCanvas);
        BrushPreset[][] presetItems = AppUtils.buildPresetGroups(this, this.brushParams);
        BrushPreset presetItem = presetItems[1][0];
        boolean settingsLoaded = false;
        String fileName = FileNames.names[1];
        // Marker file that only exists while the saved settings are being read.
        File guardFile = new File(getFilesDir(), FileNames.names[2]);
        if (guardFile.exists()) {
            // The last read did not finish, so the saved settings are skipped this time.
            deleteFile(FileNames.names[2]);
        } else {
            boolean guardCreated;
            try {
                FileOutputStream guardStream = openFileOutput(FileNames.names[2], 0);
                if (guardStream != null) {
                    guardStream.close();
                }
                guardCreated = true;
            } catch (IOException e) {
                guardCreated = false;
            }
            if (guardCreated) {
                FileInputStream fileStream = null;
                BufferedInputStream bufferedStream = null;
                try {
                    if (new File(getFilesDir(), fileName).exists()) {
                        byte[] bs = new byte[512];
                        fileStream = openFileInput(fileName);
                        bufferedStream = new BufferedInputStream(fileStream);
                        // Only files of up to 108 bytes are decoded; a larger or empty-to-start
                        // file (read gives -1) leaves the settings unloaded.
                        int read = bufferedStream.read(bs, 0, 512);
                        if (0 < read && read <= 108) {
                            // A leading int of 2 or more selects the V2 reader.
                            if (2 <= ByteBuffer.wrap(bs, 0, 4).getInt()) {
                                SettingsCodec.readV2(this.brushParams, bs);
                            } else {
                                SettingsCodec.readV1(this.brushParams, bs);
                            }
                            settingsLoaded = true;
                        }
                    }
                } catch (Exception e) {
                    settingsLoaded = false;
                } finally {
                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (bufferedStream != null) {
                        try {
                            bufferedStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
                if (guardFile.exists()) {
                    deleteFile(FileNames.names[2]);
                }
            }
        }
        if (!settingsLoaded) {
            applyPresetSettings(presetItem);
        } else {
            // Loaded values outside their ranges are replaced: the indices by 0, size by a fifth
            // of its maximum, angle by 0, count by its maximum, opacity by 1, gap by 0, fill mode
            // by 2 and rate by 0.1.
            if (this.brushParams.groupIndex < 0 || this.fireworkRenderer.shapes.length <= this.brushParams.groupIndex) {
                this.brushParams.groupIndex = 0;
            }
            if (this.brushParams.itemIndex < 0 || this.fireworkRenderer.shapes[this.brushParams.groupIndex].length <= this.brushParams.itemIndex) {
                this.brushParams.itemIndex = 0;
            }
            if (this.brushParams.size < 0.0f || this.brushParams.maxSize < this.brushParams.size) {
                this.brushParams.size = this.brushParams.maxSize * 0.2f;
            }
            if (this.brushParams.angle < 0.0f || 360.0f < this.brushParams.angle) {
                this.brushParams.angle = 0.0f;
            }
            if (this.brushParams.count < 0.0f || this.brushParams.maxCount < this.brushParams.count) {
                this.brushParams.count = this.brushParams.maxCount;
            }
            if (this.brushParams.opacity < 0.0f || 1.0f < this.brushParams.opacity) {
                this.brushParams.opacity = 1.0f;
            }
            if (this.brushParams.gap < 0.0f || this.brushParams.maxGap < this.brushParams.gap) {
                this.brushParams.gap = 0.0f;
            }
            if (this.brushParams.fillMode < 0 || 4 < this.brushParams.fillMode) {
                this.brushParams.fillMode = 2;
            }
            if (this.brushParams.rate < 0.01f || 2.0f < this.brushParams.rate) {
                this.brushParams.rate = 0.1f;
            }
            // Keeps the loaded tool while the cell and colours are refreshed.
            applyMode(this.brushParams.mode == 1 ? 0 : 1);
        }
        this.brushParams.rate = this.brushParams.rate;
        selectCell(this.brushParams.groupIndex, this.brushParams.itemIndex, false);
        setFillEnabled(this.brushParams.fillMode);
        setFilterMode(this.brushParams.filterMode);
        selectTool(this.brushParams.mode);
        // Below API 23 the shared image is loaded now and the start-menu check below is skipped;
        // from API 23 the permission check with code 1006 loads it, and the check below still
        // runs.
        if (this.outputUri != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                checkPermissionAndDispatch(1006);
                needUpdate = false;
            } else {
                loadPendingUri();
                needUpdate = true;
            }
            if (needUpdate) {
                loadPendingUri();
                needUpdate = false;
            } else {
                needUpdate = true;
            }
        } else {
            needUpdate = true;
        }
        // The start menu is shown here only when no load is pending and bit 8 is clear, and only if
        // layer 1 still has a zero size.
        if (!needUpdate || (flags & 8) != 0) {
            return;
        }
        BitmapBuffer buffer = this.editCanvas.getLayer(1).image;
        if (buffer.width == 0 || buffer.height == 0) {
            showStartMenu();
        }
    }

    /**
     * Loads the shared image once; the Uri is cleared after loadImage has started.
     */
    public final void loadPendingUri() {
        if (outputUri != null) {
            loadImage(outputUri);
            outputUri = null;
        }
    }

    /**
     * A cancel passes false and only clears bit 8 after the start-menu check; true also shows the
     * generic load error.
     */
    public final void handleLoadResult(boolean loadFailed) {
        boolean onCanvas = editCanvas.isCanvasReady();
        // The start menu is shown only after the first layout and while bit 4 is clear; the result
        // clears bit 8 afterward.
        if (!onCanvas && (flags & 2) != 0 && (flags & 4) == 0) {
            showStartMenu();
        }
        if (loadFailed) {
            showInfoDialog(getString(R.string.error), getString(R.string.msg_load_bitmap_unknown_error));
        }
        flags &= -9;
    }

    public final void setupViews() {
        setControlsEnabled(false);
        boolean loaded = loadProject();
        int width = AppUtils.getViewWidth(rootLayout);
        int height = AppUtils.getViewHeight(rootLayout);
        startMenu = AppUtils.createMenuBar(this, appSettings, width, height, loaded);
        ViewGroup lr = (FrameLayout) findViewById(R.id.mainBackView);
        MenuBarView menuBar = startMenu;
        if (lr != null && menuBar != null) {
            AppUtils.detachFromParent(menuBar);
            try {
                if (lr.getChildCount() <= 0) {
                    lr.addView(menuBar);
                } else {
                    lr.addView(menuBar, 0);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        AppUtils.detachFromParent(blurOptionsBar);
        AppUtils.detachFromParent(toolbar);
        AppUtils.detachFromParent(sidePanel);
        AppUtils.detachFromParent(bottomPanel);
        AppUtils.setVisible(editCanvas, false);
        setControlsEnabled(false);
        float containerWidth = AppUtils.getViewWidth(adContainer);
        ActionTask.runDelayed(300L, new HandlerTask(this, containerWidth));
    }

    /**
     * Puts the canvas at the bottom of rootLayout, under the bars and panels that the first layout
     * has just brought to the front.
     */
    public final void attachCanvas(EditCanvasView view) {
        if (rootLayout.indexOfChild(view) != 0) {
            AppUtils.detachFromParent(view);
            rootLayout.addView(view, 0);
        }
    }

    public final void updateViewSize() {
        this.screenSize.x = this.rootLayout.getWidth();
        this.screenSize.y = this.rootLayout.getHeight();
        imageInfo.setViewSize((float) this.screenSize.x, (float) this.screenSize.y);
        if (this.bottomPanel != null) {
            AppUtils.setTopMargin(this.bottomPanel, getViewOffset(this.bottomPanel));
        }
        if (this.sidePanel != null) {
            AppUtils.setTopMargin(this.sidePanel, getViewOffset(this.sidePanel));
        }
        if (this.blurTintOptionsBar != null) {
            AppUtils.setTopMargin(this.blurTintOptionsBar, getViewOffset(this.blurTintOptionsBar));
        }
        if (this.adjustmentGroup != null) {
            AppUtils.setTopMargin(this.adjustmentGroup, getViewOffset(this.adjustmentGroup));
        }
        if (this.gradationScroller != null) {
            AppUtils.setTopMargin(this.gradationScroller, getViewOffset(this.gradationScroller));
        }
        if (this.toolPanel != null) {
            AppUtils.setTopMargin(this.toolPanel, getViewOffset(this.toolPanel));
        }
        if (this.shapeToolView != null) {
            AppUtils.setTopMargin(this.shapeToolView, getViewOffset(this.shapeToolView));
        }
        if (this.sizeOffsetPanel != null) {
            AppUtils.setTopMargin(this.sizeOffsetPanel, getViewOffset(this.sizeOffsetPanel));
        }
        if (this.previewPanel != null) {
            this.previewPanel.layoutChildren(this.screenSize.x, this.screenSize.y);
        }
        if (this.completePanel != null) {
            this.completePanel.layoutChildren(this.screenSize.x, this.screenSize.y);
        }
        if (this.selectionOverlay != null) {
            AppUtils.setSize(this.selectionOverlay, this.screenSize.x, this.screenSize.y);
            updateSelectionOverlay();
        }
    }

    public final void showBackToTopDialog() {
        showConfirmDialog(getResources().getString(R.string.tool_main_list_back_to_top_alert_title), getResources().getString(R.string.tool_main_list_back_to_top_alert), getResources().getString(R.string.tool_main_list_back_to_top), new ReviewDialogListener(this, 0), getResources().getString(R.string.cancel), new ReviewDialogListener(this, 1));
    }

    public final Bitmap renderOutputBitmap() {
        Tracer.record(1, 0);
        try {
            Sprite layer0 = this.editCanvas.getLayer(0);
            Sprite layer1 = this.editCanvas.getLayer(1);
            Sprite layer3 = this.editCanvas.getLayer(3);
            Sprite layer4 = this.editCanvas.getLayer(4);
            layer0.image.data = null;
            layer1.image.data = null;
            layer3.image.data = null;
            layer4.image.data = null;
            String[] names = FileNames.stateNames;
            String str = names[0];
            String str2 = names[4];
            int selection = this.appliedAdjustment.buildMatrix();
            String[] tempNames = FileNames.stateNames;
            return GeometryUtil.loadFilteredBitmap(this, str, str2, tempNames[5], tempNames[7], tempNames[6], selection, this.appliedAdjustment);
        } finally {
            if (this.brushParams.mode != 2) {
                Tracer.record(1, 0);
            } else {
                Tracer.record(1, 1);
            }
        }
    }

    // ===== Save / Share =====

    public final void openPickerWithPermission(boolean useDocumentPicker) {
        // Runtime permissions exist only from API 23. Older devices open the picker directly, and
        // newer ones go through the permission check with request code 1002 for the document
        // picker or 1003 for the gallery.
        if (Build.VERSION.SDK_INT >= 23)
            checkPermissionAndDispatch(useDocumentPicker ? 1002 : 1003);
        else
            openPicker(useDocumentPicker);
    }

    public final AdRequest buildAdRequest() {
        AdRequest.Builder builder;
        switch (consentStatus) {
            case PERSONALIZED:
                Bundle ratingExtras = new Bundle();
                ratingExtras.putString("max_ad_content_rating", "T");
                builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, ratingExtras);
                break;
            case NON_PERSONALIZED:
                ratingExtras = new Bundle();
                ratingExtras.putString("max_ad_content_rating", "T");
                Bundle consentExtras = new Bundle();
                consentExtras.putString("npa", "1");
                builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, ratingExtras)
                        .addNetworkExtrasBundle(AdMobAdapter.class, consentExtras);
                break;
            default:
                return null;
        }
        return builder.build();
    }

    /**
     * Does nothing if the start menu is gone. Otherwise it detaches the menu and re-adds the
     * panels. In a FrameLayout later children draw on top, so toolbar ends up above the
     * other three.
     */
    public final void removeStartMenu() {
        MenuBarView layout = this.startMenu;
        if (layout != null) {
            AppUtils.detachFromParent(layout);
            this.startMenu = null;
            AppUtils.addChildView(rootLayout, sidePanel);
            AppUtils.addChildView(rootLayout, bottomPanel);
            toggleLayerVisibility(bottomPanel); // the hint bar only while hints are on
            AppUtils.addChildView(rootLayout, toolbar);
        }
    }

    /**
     * dataLock serializes this with redoStep, so a decode never reads data while new
     * data is being offered.
     */
    public final void offerImageData(byte[] data) {
        try {
            dataLock.acquire();
            historyStore.offerImage(data);
        } catch (InterruptedException ignored) {
        } finally {
            dataLock.release();
        }
    }

    public final void setupPreviewView() {
        if (this.selectionOverlay == null) {
            this.selectionOverlay = new SelectionOverlay(this);
            this.selectionOverlay.listener = this;
            this.selectionOverlay.strokeWidth = Dimens.DEFAULT_STROKE_WIDTH;
        }
        this.selectionOverlay.setLayoutParams(new FrameLayout.LayoutParams(this.screenSize.x, this.screenSize.y));
        this.selectionOverlay.setShapeAndFade(-1, 0.0F, 0.0F, this.screenSize.x, this.screenSize.y, 0.0F);
        this.selectionOverlay.invalidate();
        this.selectionOverlay.setBackgroundColor(0);
        this.selectionOverlay.colors = this.colorScheme;
        this.selectionOverlay.strokeColor = this.colorScheme.accentColor;
        this.selectionOverlay.updateHandles(this.colorScheme.pressedBackgroundColor);
    }

    /**
     * Places the selection overlay on the region of the gradation tool being edited, the inverse of
     * SelectionOverlay.applyTransform: layer pixels times the layer's screen scale plus the origin
     * of layer 0. Oval and circle take their outlines, rectangle and rounded rectangle a box, linear
     * one edge line and bilinear the band's two lines; fill has no region and hides the overlay.
     */
    public final void updateSelectionOverlay() {
        PaintParams tp = this.editedPaintParams;
        int tool = FileNames.ordinalOf(this.editedSelection.tool);
        float cx, cy, rx, ry, rot;
        int mode;
        switch (tool) {
            case 3:
                cx = tp.blur.firstLevel;
                cy = tp.blur.secondLevel;
                rx = tp.blur.thirdLevel;
                ry = tp.blur.fourthLevel;
                rot = tp.blur.fifthLevel;
                mode = 2;
                break;
            case 4:
                cx = tp.sepia.firstLevel;
                cy = tp.sepia.secondLevel;
                rx = ry = tp.sepia.thirdLevel;
                rot = tp.sepia.fourthLevel;
                mode = 1;
                break;
            case 5:
            case 6:
            case 7:
            case 8: {
                BrushSettings box = tool == 5 ? tp.mosaic : tool == 6 ? tp.point : tool == 7 ? tp.line : tp.spoidon;
                cx = box.firstLevel;
                cy = box.secondLevel;
                rx = box.thirdLevel;
                ry = box.fourthLevel;
                rot = box.fifthLevel;
                mode = tool <= 6 ? 3 : tool == 7 ? 4 : 5;
                break;
            }
            default:
                this.selectionOverlay.setShapeAndFade(-1, 0.0F, 0.0F, this.screenSize.x, this.screenSize.y, 0.0F);
                this.selectionOverlay.invalidate();
                return;
        }
        float k = this.editCanvas.getLayerScale(0);
        PointF origin = new PointF();
        this.editCanvas.renderer.getPosition(0, origin);
        this.selectionOverlay.setShapeAndFade(mode, origin.x + (cx - rx) * k, origin.y + (cy - ry) * k,
                origin.x + (cx + rx) * k, origin.y + (cy + ry) * k, rot);
        this.selectionOverlay.invalidate();
    }

    /**
     * A handle drag has written a new region into editedPaintParams. The effect layer is rendered again as
     * a slider drag does it: from the sub-scale copies while the handle moves (live), at full scale
     * on release.
     */
    public final void updateSelection(boolean live) {
        this.livePreview = live;
        startEffectLayerTask();
    }

    public final void offerPreviewData(byte[] data) {
        try {
            saveLock.acquire();
            historyStore.offerPreview(data);
        } catch (InterruptedException ignored) {
        } finally {
            saveLock.release();
            updateUndoRedoButtons();
        }
    }

    // ===== Permissions =====

    public final void checkPermissionAndDispatch(int requestCode) {
        if (32 < Build.VERSION.SDK_INT) {
            if (this.checkSelfPermission("android.permission.READ_MEDIA_IMAGES") != 0) {
                ArrayList arrayList = new ArrayList();
                arrayList.add("android.permission.READ_MEDIA_IMAGES");
                if (arrayList.isEmpty())
                    return;
                this.requestPermissions((String[]) arrayList.toArray(new String[0]), requestCode);
                return;
            }
        } else {
            if (this.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                return;
            }
        }
        // The request codes map as follows: 1002 opens the document picker, 1003 the gallery,
        // 1004 starts the camera, 1005 finishes editing and 1006 loads the pending URI. Any other
        // code does nothing.
        switch (requestCode) {
            case 1002:
                openPicker(true);
                return;
            case 1003:
                openPicker(false);
                return;
            case 1004:
                launchCamera();
                return;
            case 1005:
                finishEditing();
                return;
            case 1006:
                loadPendingUri();
                return;
        }
    }

    public final void redoStep() {
        SaveManager cache = historyStore;
        Semaphore lock = dataLock;
        if (lock.availablePermits() <= 0) {
            return;
        }
        setControlsEnabled(false);
        try {
            lock.acquire();
            byte[] data = cache.takePending();
            if (data != null) {
                switch (cache.mode) {
                    case 1: {
                        this.dirtyFlags |= 3;
                        Sprite layer0 = this.editCanvas.getLayer(0);
                        Sprite layer1 = this.editCanvas.getLayer(1);
                        AppUtils.decodeFullState(data, this.appliedSelection, this.appliedAdjustment, this.appliedToolState, this.appliedPaintParams, layer0.image, layer1.image);
                        if (this.appliedAdjustment.whitening > 0.0f) {
                            this.editCanvas.setLayerParams(0, 2, this.appliedAdjustment.whitening);
                        } else {
                            this.editCanvas.setLayerParams(0, 0, 1.0f);
                        }
                        this.editCanvas.setLayerStatus(0, 2);
                        this.editCanvas.setLayerStatus(1, 2);
                        this.editCanvas.requestRender();
                        break;
                    }
                    case 2: {
                        this.dirtyFlags |= 2;
                        BitmapBuffer image = this.editCanvas.getLayer(1).image;
                        AppUtils.decodeCompactState(data, this.appliedSelection, this.appliedToolState, this.appliedPaintParams, image);
                        this.editCanvas.setLayerStatus(1, 2);
                        this.editCanvas.requestRender();
                        break;
                    }
                    case 4:
                    case 5: {
                        this.dirtyFlags |= 12;
                        BitmapBuffer upper = new BitmapBuffer();
                        BitmapBuffer lower = new BitmapBuffer();
                        Rect rect = new Rect();
                        AppUtils.decodeLayeredState(data, upper, lower, rect);
                        Sprite layer4 = this.editCanvas.getLayer(4);
                        Sprite layer3 = this.editCanvas.getLayer(3);
                        GeometryUtil.pasteRegion(layer4.image, upper, layer3.image, lower, rect);
                        this.editCanvas.setLayerStatus(4, 2);
                        this.editCanvas.setLayerStatus(3, 2);
                        this.editCanvas.requestRender();
                        break;
                    }
                    case 3: {
                        this.dirtyFlags |= 4;
                        BitmapBuffer upper = new BitmapBuffer();
                        Rect rect = new Rect();
                        AppUtils.decodeRectState(data, upper, rect);
                        GeometryUtil.pasteRegion(this.editCanvas.getLayer(4).image, upper, null, null, rect);
                        this.editCanvas.setLayerStatus(4, 2);
                        this.editCanvas.requestRender();
                        break;
                    }
                }
            }
            updateUndoRedoButtons();
        } catch (InterruptedException ignored) {
        } finally {
            lock.release();
        }
        setControlsEnabled(true);
    }

    /**
     * Writes the images of the dirty layers, then the editor parameters, then the brush parameters,
     * then the session time stamp. Failed writes of the two parameter files are ignored.
     */
    public final void saveState() {
        try {
            if ((this.dirtyFlags & 1) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[4], this.editCanvas.getLayer(0).image);
            }
            if ((this.dirtyFlags & 2) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[5], this.editCanvas.getLayer(1).image);
            }
            if ((this.dirtyFlags & 4) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[6], this.editCanvas.getLayer(4).image);
            }
            if ((this.dirtyFlags & 8) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[7], this.editCanvas.getLayer(3).image);
            }

            // Editor parameters; write failures are ignored
            FileOutputStream fileStream = null;
            BufferedOutputStream stream = null;
            try {
                fileStream = openFileOutput(FileNames.names[3], 0);
                stream = new BufferedOutputStream(fileStream);
                ParamCodec codec = new ParamCodec(15);
                ByteBuffer buffer = ByteBuffer.allocate(512);
                buffer.putInt(0, 2);
                buffer.putInt(4, this.imageInfo.imageWidth);
                buffer.putInt(8, this.imageInfo.imageHeight);
                buffer.putInt(12, this.imageInfo.viewWidth);
                buffer.putInt(16, this.imageInfo.viewHeight);
                buffer.putInt(20, this.imageInfo.orientation);
                buffer.putInt(24, this.imageInfo.topLeft.x);
                buffer.putInt(28, this.imageInfo.topLeft.y);
                buffer.putInt(32, this.imageInfo.topRight.x);
                buffer.putInt(36, this.imageInfo.topRight.y);
                buffer.putInt(40, this.imageInfo.bottomLeft.x);
                buffer.putInt(44, this.imageInfo.bottomLeft.y);
                buffer.putInt(48, this.imageInfo.bottomRight.x);
                buffer.putInt(52, this.imageInfo.bottomRight.y);
                buffer.putInt(56, this.imageInfo.center.x);
                buffer.putInt(60, this.imageInfo.center.y);
                buffer.putFloat(64, this.imageInfo.scale);
                buffer.putFloat(68, this.imageInfo.offsetX);
                buffer.putFloat(72, this.imageInfo.offsetY);
                buffer.putFloat(76, this.imageInfo.rotation);
                buffer.putFloat(80, this.imageInfo.minScale);
                buffer.putFloat(84, this.imageInfo.maxScale);
                buffer.putInt(88, this.appliedSelection.styleA);
                buffer.putInt(92, this.appliedSelection.styleB);
                int offset = codec.writeFrame(buffer, 96, this.appliedAdjustment, this.appliedToolState, this.appliedPaintParams);
                // The trailer after the codec frame is int storedUndoCount, long fileStamp, int
                // storedRedoCount and long undoCursor, 24 bytes in all. For example, if writeFrame
                // returns 200, the file is 224 bytes long. Everything must fit within the 512 bytes
                // allocated.
                buffer.putInt(offset, this.historyStore.storedUndoCount);
                offset += 4;
                buffer.putLong(offset, this.historyStore.fileStamp);
                offset += 8;
                buffer.putInt(offset, this.historyStore.storedRedoCount);
                offset += 4;
                buffer.putLong(offset, this.historyStore.undoCursor);
                stream.write(buffer.array(), 0, offset + 8);
            } catch (IOException ignored) {
            } finally {
                if (stream != null) {
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            this.dirtyFlags = 0;

            // Brush parameters; write failures are ignored
            FileOutputStream settingsFile = null;
            BufferedOutputStream settingsStream = null;
            try {
                settingsFile = openFileOutput(FileNames.names[1], 0);
                settingsStream = new BufferedOutputStream(settingsFile);
                ByteBuffer buffer = ByteBuffer.allocate(512);
                buffer.putInt(0, 2);
                int length = ParamCodec.writeSettings(buffer, this.brushParams);
                settingsStream.write(buffer.array(), 0, length);
            } catch (IOException ignored) {
            } finally {
                if (settingsStream != null) {
                    try {
                        settingsStream.flush();
                        settingsStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (settingsFile != null) {
                    try {
                        settingsFile.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            char[] dateFormatOrder = DateFormat.getDateFormatOrder(this);
            StringBuilder builder = new StringBuilder();
            Date date = new Date(System.currentTimeMillis());
            String year = "";
            String month = "";
            String day = "";
            String time = "";
            try {
                for (char c : dateFormatOrder) {
                    if (c == 'M') {
                        month = new SimpleDateFormat("MM", Locale.US).format(date);
                    } else if (c == 'd') {
                        day = new SimpleDateFormat("dd", Locale.US).format(date);
                    } else if (c == 'y') {
                        year = new SimpleDateFormat("yyyy", Locale.US).format(date);
                    }
                }
                time = new SimpleDateFormat("kkmmss", Locale.US).format(date);
            } catch (Exception ignored) {
            }

            // "kk" yields 24 for midnight
            this.appSettings.sessionDateTime = PaintFactory.join(builder.append(year).append(month).append(day), "_",
                    time.startsWith("24") ? "00" + time.substring(2) : time);

            this.appSettings.save(this, FileNames.names[0]);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * thrown as an unchecked exception, for "throw rethrowUnchecked(thrown)": errors are thrown as
     * they are, runtime exceptions returned as they are, and checked ones returned wrapped.
     */
    public final RuntimeException rethrowUnchecked(Throwable thrown) {
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        if (thrown instanceof RuntimeException) {
            return (RuntimeException) thrown;
        }
        return new RuntimeException(thrown);
    }

    /**
     * cancel takes priority over start. start schedules RefreshTask every 100 ms with no initial
     * delay. A stop without cancel first flushes pending data once and then drops the timer.
     */
    public final void updateRedoTimer(boolean start, boolean cancel) {
        if (cancel) {
            if (this.repeatTimer != null) {
                this.repeatTimer.cancel();
                this.repeatTimer = null;
                return;
            }
            return;
        }
        if (start) {
            this.repeatTimer = new Timer();
            this.repeatTimer.schedule(new RefreshTask(this, 1), 0, 100);
        } else {
            redoStep();
            if (this.repeatTimer != null) {
                this.repeatTimer.cancel();
                this.repeatTimer = null;
            }
        }
    }

    /**
     * While the toolbar's compare button is held the unedited photo is drawn alone: state file 1
     * (the photo at layer 0's size, before any tint) goes on layer 2, which the blur screen alone
     * uses, and the edited layers 0, 1, 3 and 4 are hidden; on release they are shown again and
     * layer 2 is hidden.
     */
    public final void setPreviewMode(boolean preview) {
        if (preview) {
            this.editCanvas.renderer.updateFrame(2, AppUtils.loadStateFile(this, FileNames.stateNames[1]), this.imageInfo.baseScale);
            this.editCanvas.setLayerParams(2, 0, 1.0f);
            this.editCanvas.setLayerStatus(2, 1);
        }
        this.editCanvas.setLayerHidden(2, !preview);
        this.editCanvas.setLayerHidden(0, preview);
        this.editCanvas.setLayerHidden(1, preview);
        this.editCanvas.setLayerHidden(3, preview);
        this.editCanvas.setLayerHidden(4, preview);
        this.editCanvas.requestRedraw();
    }

    public final void resetState() {
        this.saveFlags = 0;
        this.historyStore.clear();
        this.dirtyFlags = 0;
        this.editCanvas.clearCanvas();
        this.sourceImage.release();
        this.redoBitmap.release();
        this.editCanvas.setLayerParams(0, 0, 1.0f);
        this.editCanvas.setLayerParams(2, 0, 1.0f);
        this.editCanvas.setLayerHidden(2, true);
        deleteTempFiles();
        try {
            int state = this.brushParams.mode;
            selectTool(state);
            ShapeView prev = this.toolbar.prevButton;
            prev.active = false;
            prev.invalidate();
            ShapeView next = this.toolbar.nextButton;
            next.active = false;
            next.invalidate();
        } catch (Exception ignored) {
        }
    }

    public final void loadBannerAd() {
        if (this.adView != null) {
            AdRequest buildAdRequest = buildAdRequest();
            if (buildAdRequest != null) {
                this.adView.loadAd(buildAdRequest);
            }
        }
    }

    public final void deleteSavedFile() {
        float baseScale = Dimens.BASE_SCALE;
        File file = new File(getFilesDir(), FileNames.names[8]);
        if (file.exists()) {
            deleteFile(file.getName());
        }
    }

    public final void loadInterstitialAd() {
        if (!this.adsLoading && this.interstitialAd == null) {
            this.adsLoading = true;
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), buildAdRequest(), new AdLoadCallback(this));
        }
    }

    /**
     * The save flow after the interstitial: none is held now, so one is asked for the next save
     * while ads are set up. The save-complete panel takes taps when its fade-in ends
     * (AnimationCallback 10).
     */
    public final void continueAfterAd() {
        if (this.adState == 1) {
            loadInterstitialAd();
        }
    }

    /**
     * Puts a banner in its strip under the editor and asks for both ads. adState 1 marks them as
     * set up, so onResume resumes them from then on.
     */
    public final void initAds() {
        this.adView = new AdView(this);
        this.adView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        AppUtils.addChildView(this.adLayout, this.adView);
        this.adState = 1;
        loadBannerAd();
        loadInterstitialAd();
    }

    /**
     * Asks the consent service (shared with the settings screen's privacy row) before any ad. Its
     * stand-in answers at once that no consent form is needed, so the ads are set up.
     */
    public final void initConsent() {
        if (ConsentManager.instance == null) {
            ConsentManager.instance = new ConsentManager(getApplicationContext());
        }
        initAds();
    }

    public final void deleteDataFiles() {
        float baseScale = Dimens.BASE_SCALE;
        File[] listFiles;
        if ((listFiles = getFilesDir().listFiles()) != null) {
            for (File file : listFiles) {
                if (file.isFile() && file.getName().endsWith(".dat")) {
                    deleteFile(file.getName());
                }
            }
        }
    }

    // Selects the spec at the given row/column and refreshes the picker and the three previews.
    public final void selectCell(int row, int column, boolean updatePicker) {
        GameSettings params = brushParams;
        params.groupIndex = row;
        params.itemIndex = column;
        FireworkRenderer state = fireworkRenderer;
        ShellSpec spec = state.defaultShape = state.shapes[row][column];
        if (updatePicker) {
            PatternPickerView picker = patternPicker;
            if (picker != null) {
                editCanvas.drawing = false;
                picker.setSelectionMask(params.patternMask);
                patternPicker.applySettings(spec);
                PatternPickerView currentPicker = patternPicker;
                currentPicker.actionButton.getShapeData().fillColor = currentPicker.colors.backgroundColor;
                currentPicker.actionButton.invalidate();
            }
        }
        updatePreviewBrush(state.defaultShape, params, true);
        BoardView panel = this.boardView;
        Brush selected = state.defaultShape;
        for (int i = 0; i < 3; i++) {
            ShapeView preview = (ShapeView) panel.tiles.get(i);
            Brush brush = preview.getShapeData();
            brush.copyFrom(selected);
            brush.fillColor = panel.palette.backgroundColor;
            brush.frame = 0;
            preview.invalidate();
        }
        panel.showPattern(selected.shapeId);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int handled = 0;
        if (resultCode == -1) {
            if (requestCode == 1001) {
                if (intent != null) {
                    inputUri = intent.getData();
                }
                Uri uri = inputUri;
                if (uri != null) {
                    MediaScannerConnection.scanFile(this, new String[]{uri.getPath()}, new String[]{"image/*"}, null);
                    loadImage(inputUri);
                    inputUri = null;
                    handled = 1;
                } else {
                    handleLoadResult(true);
                }
            }
        } else if (requestCode == 1001) {
            handleLoadResult(false);
        }
        if (boardView != null && handled == 0) {
            setControlsEnabled(editCanvas.isCanvasReady());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 1002:
                    if (grantResults[0] == 0) {
                        openPicker(true);
                        return;
                    }
                    break;
                case 1003:
                    if (grantResults[0] == 0) {
                        openPicker(false);
                        return;
                    }
                    break;
                case 1004:
                    if (grantResults[0] == 0) {
                        launchCamera();
                        return;
                    }
                    break;
                case 1005:
                    if (grantResults[0] == 0) {
                        finishEditing();
                        return;
                    }
                    break;
                case 1006:
                    if (grantResults[0] == 0) {
                        loadPendingUri();
                        return;
                    }
                    break;
                default:
                    return;
            }
            showPermissionSettingsDialog();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        inputUri = (Uri) bundle.get("ss01");
        // Only the 0x8 flag survives a restore.
        flags = ((Integer) bundle.get("ss02")).intValue() & 8;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("ss01", inputUri);
        bundle.putInt("ss02", flags);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1 && !view.hasOnClickListeners()) {
            view.performClick();
        }
        return true;
    }

    @Override
    public final void onUserLeaveHint() {
    }
}
