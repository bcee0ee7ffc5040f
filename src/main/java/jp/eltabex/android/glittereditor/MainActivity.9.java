package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.emoji2.text.a0_2;

import brush.BrushListener;
import brush.BrushToolView;
import app.brush.ImageFilter;
import app.brush.ShapeToolView;
import app.brush.ToolListener;
import app.brush.ToolPanelView;

import buffer.BitmapBuffer;

import app.core.EditCanvasView;
import app.core.ProgressListener;
import app.core.Sprite;
import app.core.SpriteRenderer;

import app.crop.ChangeListener;
import crop.CropListener;
import app.crop.CropView2;
import app.crop.HintOverlay;
import app.crop.MenuBarView;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import crop.SizeListener;
import app.crop.SizeOffsetPanel;
import crop.ValueHolder;

import device.DeviceInfo;

import drawing.AlertDialog2;
import drawing.AlertDialogBuilder;

import files.FileOptions;

import app.image.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

import jp.eltabex.android.imaging.ColorConverter;
import jp.eltabex.android.imaging.ImageMath;

import metrics.Dimens;

import paint.PaintParams;

import render.MediaUtil;

import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.LoadResult;
import settings.SettingsListener;
import app.settings.SettingsView;
import settings.ViewState;

import stroke.BrushHost;
import app.fireworks.BrushSettings2;
import app.fireworks.GestureListener;
import app.fireworks.MaskBrush;
import app.fireworks.PixelBrush;
import app.fireworks.SmudgeBrush;
import stroke.StrokeListener;
import app.fireworks.StrokeSession;

import app.task.ActivityTask;
import app.task.ReviewDialogListener;
import task.UiVisibilityListener;

import app.ui.ActionListener;
import app.ui.ColorListener;
import app.ui.EditorPanel;
import app.ui.HistoryListener;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import ui.PanelListener;
import app.ui.PopupMenuView;
import app.ui.ResultListener;
import app.ui.TabBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

public class MainActivity extends Activity implements View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener,
        ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener, PolygonTool, ImageFilter,
        BrushListener, ItemSelectListener, GestureListener, StrokeListener, BrushHost, CropListener, ToolListener,
        PanelListener, HistoryListener, SizeListener, SettingsListener {

    public EditCanvasView renderer;
    public final Point screenSize = new Point(0, 0);
    public final Point displaySize = new Point();
    public final Point realDisplaySize = new Point();
    public final AppSettings editState = new AppSettings();
    public final ImageInfo adjustState = new ImageInfo();
    public int touchState = 0;
    public final ValueHolder autosaveState = new ValueHolder();
    public Timer autoSaveTimer = null;
    public int panelState = 0;
    public int pendingAction = 0;
    public final ViewState adjustValues = new ViewState(0);
    public float zoomScale = 0.0f;
    public final PaintParams canvasManager = new PaintParams();
    public final PaintParams effectManager = new PaintParams();
    public Uri sharedUri = null;
    public int flags = 0;
    public LinearLayout appMainBackView = null;
    public FrameLayout mainView = null;
    public LinearLayout adLayout = null;
    public ItemStripLayout bottomPanel = null;
    public ItemStripLayout blurTintOptionsBar = null;
    public EditorPanel dialogView = null;
    public TabBarView canvasView = null;
    public SizeOffsetPanel effectView = null;
    public MenuBarView backgroundView = null;
    public BrushToolView boardView = null;
    public PopupMenuView actionView = null;
    public CropView2 cancelView = null;
    public Bitmap previewBitmap = null;
    public final StrokeSession drawState = new StrokeSession();
    public SmudgeBrush brushState2 = null;
    public PixelBrush effectHolder = null;
    public BrushSettings2 brushSettings = null;
    public MaskBrush brushTool = null;
    public final GameSettings brushParams = new GameSettings();
    public int currentFxIndex = 0;
    public ToolPanelView animator = null;
    public ShapeToolView shapeToolView = null;
    public BitmapBuffer workBuffer = null;
    public HintOverlay confirmView = null;
    public SettingsView settingsView = null;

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
        // The files directory is created on demand; a SecurityException from mkdirs is treated as
        // failure and reported by the exception below.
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

        ImageInfo info = adjustState;
        // A non-positive scale means "fit": the longer side is shrunk to info.maxSide, never
        // enlarged. For a 4000x3000 source and maxSide 2000 the scale is 0.5; a source already
        // within maxSide, or with a zero side, keeps 1.0.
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
        // The rotate step may hand back the same bitmap, and recycling it then would destroy the
        // image still needed below.
        if (rotatedBitmap != originalBitmap) {
            AppUtils.recycleBitmap(originalBitmap);
        }

        // The preview and thumb sizes read below are derived here from the rotated size and the
        // texture limit, so they must be read after this call.
        info.setSourceSize(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), SpriteRenderer.maxTextureSize);

        computeLayoutSizes();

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
        // A full-size pixel array can exceed the heap; the rotated bitmap is recycled before
        // rethrowing so the failure does not also leave it alive.
        try {
            fullSizePixels = new int[fullSizePixelArrayLength];
        } catch (OutOfMemoryError e) {
            AppUtils.recycleBitmap(rotatedBitmap);
            throw e;
        }

        rotatedBitmap.getPixels(fullSizePixels, 0, fullWidth, 0, 0, fullWidth, fullHeight);
        // Once its pixels are copied out, the rotated bitmap is no longer needed and is recycled
        // to free memory before the buffers below are allocated.
        AppUtils.recycleBitmap(rotatedBitmap);

        bitmap.allocate(fullWidth, fullHeight, 4);
        ColorConverter.convertPixels(bitmap.data, fullSizePixels, fullWidth, fullHeight);

        // RenderScript で縮小
        RenderScript rs = MediaUtil.createRenderScript(this);
        ScriptIntrinsicResize resizeScript = ScriptIntrinsicResize.create(rs);

        Allocation allocationA = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), fullWidth, fullHeight);
        allocationA.copyFrom(bitmap.data);

        // One resize input feeds both outputs, so the coarse preview and the fine analysis image
        // are each scaled straight from full size.
        resizeScript.setInput(allocationA);

        Allocation allocationB = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), coarsePreviewWidth, coarsePreviewHeight);
        resizeScript.forEach_bicubic(allocationB);
        MediaUtil.copyAllocation(subsampledBitmap, allocationB, coarsePreviewWidth, coarsePreviewHeight, 4);

        Allocation allocationC = MediaUtil.createAllocation(rs, Element.RGBA_8888(rs), fineAnalysisWidth, fineAnalysisHeight);
        resizeScript.forEach_bicubic(allocationC);
        MediaUtil.copyAllocation(grayscaleBitmap, allocationC, fineAnalysisWidth, fineAnalysisHeight, 4);

        // Both gradient buffers share the fine analysis size, since they are computed from
        // grayscaleBitmap at that size.
        sobelCoarse.allocate(fineAnalysisWidth, fineAnalysisHeight, 4);
        sobelFine.allocate(fineAnalysisWidth, fineAnalysisHeight, 4);
        ImageMath.computeGradients(grayscaleBitmap.data, sobelCoarse.data, sobelFine.data,
                                            fineAnalysisWidth, fineAnalysisHeight);

        setupSpriteTransforms(subsampledBitmap, grayscaleBitmap, sobelCoarse, sobelFine);

        // The preview buffer and the full-size buffer are handed to the load task; the task kind 6
        // selects what ActivityTask does with them.
        LoadResult taskParams = new LoadResult();
        taskParams.firstBuffer = subsampledBitmap;
        taskParams.secondBuffer = bitmap;

        new ActivityTask(this, 6)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoadResult[]{taskParams, null, null});
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the usable size and the real size including system decorations are recorded before
        // the layout is set.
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
            // Scans the one buffer of /proc/meminfo read above for the "MemTotal" line and stops
            // as soon as a non-zero total is found; if the key is absent or the read fails,
            // totalMemory stays 0.
            for (int scanPos = 0; scanPos < memInfoBytesRead && totalMemory == 0; scanPos++) {
                // "MemTotal" を探す
                boolean matched = false;
                int keyEnd = scanPos + memTotalKey.length();
                // The key is compared only when it ends before the buffer end, so the byte-by-byte
                // comparison below never indexes past the array.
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
                            // The matched digits are a kilobyte figure, so they are multiplied by
                            // 1024 in long arithmetic to give bytes; the deprecated String
                            // constructor with a zero high byte turns each ASCII byte into one
                            // char.
                            totalMemory = Integer.parseInt(new String(memInfoBuffer, 0, k, numberEnd - k)) * 1024L;
                            break;
                        }
                    }
                    // Jumping to the end of the key lets the newline skip below start from there
                    // rather than from the line start.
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
        // A non-positive density would give zero-sized dimensions, so it falls back to 1.0.
        if (scale <= 0.0f) scale = 1.0f;
        Dimens.density = scale;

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
        // With density 2.0, px40dp is 80 and the slider step is round(80 * 0.05 * 0.5) = 2.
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
        FileOptions.editFileNames = new String[]{
                getString(R.string.fd_save_org),
                getString(R.string.fd_worg_01),
                getString(R.string.fd_worg_03),
                getString(R.string.fd_worg_04),
                getString(R.string.fd_s_back),
                getString(R.string.fd_s_blur),
                getString(R.string.fd_s_tw),
                getString(R.string.fd_s_tw_color)
        };


        FileOptions.appFileNames = new String[]{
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

        FileOptions.itemSuffix = getString(R.string.suffix_data_file);
        FileOptions.twPrefix = getString(R.string.prefix_tw_stamp_file);

        FileOptions.itemMargin = (int) (3 * fileScale);
        FileOptions.itemSpacing = (int) (fileScale * 50.0f);

        FileOptions.itemWidth = FileOptions.itemHeight = (int) (fileScale * 80.0f);

        // 搭載メモリが1.5GB未満なら0、それ以外は1
        int imageResolution;
        // totalMemory is 0 when /proc/meminfo could not be parsed, so such devices also get the
        // lower resolution 0.
        if (DeviceInfo.totalMemory < 1500000000L) {
            imageResolution = 0;
        } else {
            imageResolution = 1;
        }

        // Clamps to the range 0 to 2 that imageResolution may hold; the branch above only ever
        // yields 0 or 1.
        if (imageResolution < 0 || imageResolution > 2) {
            imageResolution = 0;
        }
        AppSettings.defaultImageResolution = imageResolution;

        ImageMath.init();

        // Keeps only bit 8 of the flags and clears every other bit.
        this.flags &= 8;

        PackageManager pm = getPackageManager();
        int version = 0;
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        String path0 = FileOptions.appFileNames[0];
        AppSettings settings = this.editState;
        // Settings saved with a versionCode below 15 are moved to imageResolution 2 before the new
        // versionCode is stamped and written back, so this upgrade runs only once per saved file.
        if (settings.load(this, path0)) {
            if (settings.versionCode < 15) {
                settings.imageResolution = 2;
            }
        }
        // The current versionCode is saved even when loading failed, so a first run writes a
        // settings file with defaults.
        settings.versionCode = version;
        settings.save(this, FileOptions.appFileNames[0]);


        brushState2 = new SmudgeBrush();
        brushState2.target = this;
        effectHolder = new PixelBrush();
        effectHolder.target = this;
        brushSettings = new BrushSettings2();
        brushSettings.host = this;
        brushTool = new MaskBrush();


        //ウィンドウ拡張
        if (28 <= Build.VERSION.SDK_INT) {
            WindowManager.LayoutParams param = new WindowManager.LayoutParams();
            a0_2.w(param);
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
        // The screen height excludes 50dp, so at density 3.0 a 2000-pixel-tall display leaves
        // 1850.
        screenSize.y = screenDim.y - (int) (Dimens.density * 50);

        appMainBackView = (LinearLayout) findViewById(R.id.appMainBackView);
        mainView = (FrameLayout) findViewById(R.id.mainView);

        //広告ビュー高さ
        adLayout = (LinearLayout) findViewById(R.id.adLinearLayout);

        boolean tmpScreenTablet = getResources().getBoolean(R.bool.is_tablet);
        int bannerAdHeight = 50;

        // Tablets reserve a 90dp banner strip and phones 50dp.
        if (tmpScreenTablet) {
            bannerAdHeight = 90;
        }
        AppUtils.setViewHeight(adLayout, (int) (bannerAdHeight * Dimens.density));

        setupViews();
        mainView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));

        EditCanvasView view = new EditCanvasView(this);
        view.setRenderMode(0);
        view.setBackgroundColor(0);
        view.host = this;
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        int[] layerOrder = {0, 2, 1};
        int[] currentOrder = view.renderState.layerOrder;
        int length = currentOrder.length;
        // At most three entries are copied so a shorter layer order array is not overrun.
        int copyCount = currentOrder.length > 3 ? 3 : length;
        try {
            System.arraycopy(layerOrder, 0, currentOrder, 0, copyCount);
        } catch (Exception ignored) {
        }
        renderer = view;
        view.strokeSession = this.drawState;

        final Sprite layer = view.getLayer(3);
        final Sprite baseLayer = renderer.getLayer(4);
        PixelBrush pixelBrush = this.effectHolder;
        pixelBrush.srcLayer = baseLayer.image;
        pixelBrush.dstLayer = layer.image;
        // Bit 2 marks a brush as ready; it is cleared first and set only when every layer the
        // brush draws from or into exists.
        int mode = pixelBrush.mode &= -3;
        if (pixelBrush.srcLayer != null && pixelBrush.dstLayer != null) {
            pixelBrush.mode = mode | 2;
        }
        MaskBrush maskBrush = this.brushTool;
        maskBrush.maskLayer = baseLayer.image;
        maskBrush.dstLayer = layer.image;
        mode = maskBrush.mode &= -3;
        if (maskBrush.maskLayer != null && maskBrush.dstLayer != null) {
            maskBrush.mode = mode | 2;
        }
        SmudgeBrush smudgeBrush = this.brushState2;
        smudgeBrush.srcLayer = baseLayer.image;
        mode = smudgeBrush.mode &= -3;
        if (smudgeBrush.srcLayer != null) {
            smudgeBrush.mode = mode | 2;
        }

        this.drawState.brushSettings = this.brushSettings;
        AppUtils.addChildView(mainView, renderer);

        // Data files are deleted before the layout is built, so the new session starts without
        // them.
        this.deleteDataFiles();
        this.buildLayout();

        AppUtils.applyColorScheme(this, settings.toolColorBackgroundItem,
                settings.toolColorNormalItem, settings.toolColorSelectItem);
        Uri streamUri;
        try {
            Intent intent = this.getIntent();
            // A shared image arrives as the STREAM extra; any failure while reading it leaves
            // sharedUri null.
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

        sharedUri = streamUri;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is handled here; it is always consumed, and every other key goes to
        // the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // While the settings view exists, Back closes its inner tool panel first if open;
        // otherwise it dismisses the settings view. It never falls through to other views.
        if (this.settingsView != null) {
            SettingsView settingsManager = this.settingsView;
            // A panel counts as open while it has a parent; disabled open panels swallow Back
            // without action.
            boolean isOpen = settingsManager.toolPanel.getParent() != null;
            if (isOpen) {
                if (settingsManager.toolPanel.isEnabled()) {
                    settingsManager.animatePanel(true);
                }
            }
            if (isOpen) {
                return true;
            }
            this.dismissSettings(true);
            return true;
        }

        // Back checks views in a fixed order, topmost first, and the first one present consumes
        // the event, so changing the order changes which view closes.
        View popupView = this.actionView;
        if (popupView != null) {
            if (popupView.isEnabled()) {
                this.actionView.setEnabled(false);
                this.actionView.animateToggle(false);
            }
            return true;
        }

        if (AppUtils.isAttached(cancelView)) {
            if (cancelView.isEnabled()) {
                this.releaseTempBitmap();
            }
            return true;
        }

        // The menu bar marks the top level, where Back asks whether to close the app instead of
        // closing a view.
        if (AppUtils.isAttached(backgroundView)) {
            if (!backgroundView.isEnabled()) {
                return true;
            }
            //アプリを終了しようとする場合
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this, R.style.XPAAlertDialogStyle);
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
            AlertDialog2 alertDialog = alertDialogBuilder.show();
            // Button ids -1 and -2 are the positive and negative buttons; their click sounds are
            // turned off.
            alertDialog.getButton(-1).setSoundEffectsEnabled(false);
            alertDialog.getButton(-2).setSoundEffectsEnabled(false);
        } else {
            // The fade view is closed without returning, so the checks below still run on the same
            // Back press.
            View fadeView = this.canvasView;
            if (fadeView != null && fadeView.isEnabled()) {
                canvasView.setEnabled(false);
                this.animateFadeView(true, false);
            }
            View panelView = this.dialogView;
            if (panelView != null) {
                if (panelView.isEnabled()) {
                    this.dialogView.setEnabled(false);
                    this.finishSaving(false, false);
                }
                return true;
            }

            if (AppUtils.isAttached(shapeToolView)) {
                if (this.shapeToolView.isEnabled()) {
                    this.dismissTools(true);
                }
                return true;
            }

            if (AppUtils.isAttached(confirmView)) {
                if (this.confirmView.isEnabled()) {
                    this.dismissConfirmView();
                }
                return true;
            }

            // A panel that is attached but disabled is mid-transition, so Back is consumed without
            // acting.
            if (AppUtils.isAttached(bottomPanel) && !bottomPanel.isEnabled()) {
                return true;
            }

            if (AppUtils.isAttached(blurTintOptionsBar) && !blurTintOptionsBar.isEnabled()) {
                return true;
            }

            if (AppUtils.isAttached(blurTintOptionsBar)) {
                // The options bar closes on Back only in panel state 3.
                if (blurTintOptionsBar.isEnabled() && this.panelState == 3) {
                    this.waitForIdle();
                }
                return true;
            }

            if (AppUtils.isAttached(animator)) {
                ToolPanelView toolPanel = this.animator;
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
                // state 6 the effect view is dismissed.
                if (this.panelState == 4) {
                    this.restoreEffectState();
                }
                return true;
            }

            if (AppUtils.isAttached(effectView)) {
                if (this.panelState == 6) {
                    this.setControlsEnabled(false);
                    this.dismissEffects(true);
                }
                return true;
            }

            // With no view left to close, a non-zero panel state returns to the base mode with
            // pendingAction 2; otherwise the back-to-top dialog is shown.
            if (this.panelState != 0) {
                this.pendingAction = 2;
                this.restoreMode();
            } else {
                this.showBackToTopDialog();
            }
        }

        return true;
    }


}
