package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import anim.ActionTask;

import bitmap.BitmapBuffer;

import brush.BrushController;
import brush.BrushListener;
import app.brush.PatternPickerView;
import brush.RadioItem;
import app.brush.ShapeToolListener;
import app.brush.ToolListener;
import brush.ToolOptionsView;
import app.brush.ToolPanelView;

import codec.SettingsCodec;

import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import config.SettingsListener;
import app.settings.ToolState;

import app.core.EditCanvasView;
import app.core.ProgressListener;

import app.crop.ChangeListener;
import app.crop.EditorCallback;
import crop.GestureTracker;
import app.crop.HintHost;
import app.crop.HintOverlay;
import app.crop.MenuBarView;
import crop.MenuListener;
import app.crop.ResultHandler;
import app.crop.SaveManager;
import app.crop.ToolbarLayout;

import app.fireworks.BrushConstants;
import fireworks.DrawListener;
import app.fireworks.FireworkRenderer;
import app.fireworks.GestureListener;
import app.fireworks.StrokeDrawer;
import fireworks.StrokeListener;

import imaging.ImageDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import jp.eltabex.android.common.AdHelper;

import media.MediaUtil;

import metrics.Dimens;

import session.SessionState;

import storage.FileNames;

import app.task.ActivityTask;
import app.task.DelayedAction;
import tasks.HandlerTask;

import app.ui.ActionListener;
import app.ui.ButtonRow;
import app.ui.ColorListener;
import ui.ColorScheme;
import app.ui.HistoryListener;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import ui.PanelListener;
import app.ui.ResultListener;
import app.ui.SelectableScrollView;
import app.ui.ShapeView;
import app.ui.SlotPanel;
import app.ui.TabBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

import app.image.AppUtils;

/**
 * Activity that hosts the editor canvas, its tool panels and the banner and interstitial ads, and
 * that saves and restores the edit session across pause, resume and focus changes.
 */
public class MainActivity extends Activity implements View.OnTouchListener, ItemSelectListener, ValueChangeListener,
        ActionListener, ToolSelectListener, ResultHandler, ResultListener, ProgressListener, ChangeListener,
        EditorCallback, ToolListener, BrushListener, HistoryListener, GestureListener, DrawListener, StrokeListener,
        HintHost, ShapeToolListener, ColorListener, PanelListener, MenuListener, SettingsListener {
    public EditCanvasView renderer;
    public AdView adView = null;
    public InterstitialAd interstitialAd = null;
    public boolean adsAllowed = true;
    public int adState = 0;
    public boolean consentPending = false;
    public final Point screenSize = new Point(0, 0);
    public final AppSettings editState = new AppSettings();
    public final ImageInfo adjustState = new ImageInfo();
    public boolean isEnabled = true;
    public final Semaphore renderLock = new Semaphore(1);
    public final Semaphore saveLock = new Semaphore(1);
    public int flags2 = 0;
    public final SaveManager fileCache = new SaveManager();
    public int panelState = 0;
    public int pendingAction = 0;
    public final ToolState historyManager = new ToolState();
    public Uri outputUri = null;
    public int flags = 0;
    public LinearLayout adContainer = null;
    public FrameLayout rootLayout = null;
    public LinearLayout adLayout = null;
    public ToolbarLayout activeSession = null;
    public ItemStripLayout blurOptionsBar = null;
    public ItemStripLayout bottomPanel = null;
    public ItemStripLayout sidePanel = null;
    public ItemStripLayout blurTintOptionsBar = null;
    public SelectableScrollView effectLayer = null;
    public ButtonRow buttonBar = null;
    public SlotPanel adjustmentGroup = null;
    public TabBarView canvasView = null;
    public MenuBarView backgroundView = null;
    public ToolPanelView boardView = null;
    public PatternPickerView colorPicker = null;
    public ShapeView indicatorSwatch = null;
    public GestureTracker cancelView = null;
    public ColorScheme settings = new ColorScheme();
    public final ImageDecoder brushState = new ImageDecoder();
    public final StrokeDrawer cropState2 = new StrokeDrawer();
    public boolean adReady = false;
    public final PointF lastTouch = new PointF();
    public final GameSettings brushParams = new GameSettings();
    public final FireworkRenderer cropState = new FireworkRenderer();
    public BrushController brushController = null;
    public ToolOptionsView animator = null;
    public ProgressDialog progressDialog = null;
    public BitmapBuffer baseBitmapSize = null;
    public BitmapBuffer bitmapB = null;
    public BitmapBuffer baseSnapshot = null;
    public BitmapBuffer bitmapD = null;
    public BitmapBuffer bitmapE = null;
    public BitmapBuffer bitmapF = null;
    public BitmapBuffer bitmapG = null;
    public final BitmapBuffer sourceImage = new BitmapBuffer();
    public final BitmapBuffer redoBitmap = new BitmapBuffer();
    public int brushMode = 0;
    public HintOverlay confirmView = null;
    public int selectedIndex = -1;
    public int selectedSubIndex = -1;

    @Override
    public final void onPause() {
        super.onPause();
        consentPending = true;
        if (adView != null) {
            adView.pause();
        }
        if (renderer != null) {
            renderer.onPause();
            if (renderer.isCanvasReady()) {
                if (renderer.drawing) {
                    renderer.drawing = false;
                    // Polls for up to about one second, 10 tries of 100 ms, so a touch handler
                    // still running on the canvas can finish before the selection is applied.
                    for (int waitCount = 0; waitCount < 10; waitCount++) {
                        try {
                            Thread.sleep(100L);
                            if (!renderer.inTouchHandler) {
                                break;
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    // The selection is applied only once the touch handler has left; if it is
                    // still inside after the wait, the pending selection is not applied here.
                    if (!renderer.inTouchHandler) {
                        applyCurrentSelection();
                    }
                }
                // State is saved only when layer 0 holds pixels and the panel state is 0, 1, 4 or
                // 6; other panel states skip the save.
                if (renderer.getLayer(0).bitmap.pixels != null && (panelState == 0 || panelState == 1 || panelState == 4 || panelState == 6)) {
                    saveState();
                }
                // Bit 2 of flags is set on the first window focus and bit 8 is cleared when a load
                // result is handled; only in that case are the cache files and the two full-size
                // buffers dropped, and onResume reallocates them.
                if ((flags & 8) == 0 && (flags & 2) != 0) {
                    deleteFile(FileNames.cacheNames[1]);
                    deleteFile(FileNames.cacheNames[2]);
                    deleteFile(FileNames.cacheNames[3]);
                    if (MediaUtil.sharedCache != null) {
                        MediaUtil.sharedCache = null;
                    }
                    sourceImage.release();
                    redoBitmap.release();
                }
                SaveManager saveManager = fileCache;
                String fileName = FileNames.dataNames[5];
                RandomAccessFile randomAccessFile = saveManager.firstFile;
                boolean cacheOk = true;
                // Each cache file is closed at its recorded position and then reopened in "rw"
                // mode and sought back to that position, so writes can continue after resume.
                if (randomAccessFile != null && saveManager.secondFile != null) {
                    if (SaveManager.closeFile(randomAccessFile, saveManager.directory, saveManager.firstName, fileName, saveManager.firstPosition) >= 0
                            && SaveManager.closeFile(saveManager.secondFile, saveManager.directory, saveManager.secondName, fileName, saveManager.secondPosition) >= 0) {
                        File file = new File(saveManager.directory, saveManager.firstName);
                        RandomAccessFile f = null;
                        try {
                            f = new RandomAccessFile(file.getAbsolutePath(), "rw");
                        } catch (IOException e) {
                        }
                        saveManager.firstFile = f;
                        if (f != null) {
                            try {
                                f.seek(saveManager.firstPosition);
                            } catch (IOException e) {
                            }
                            File file2 = new File(saveManager.directory, saveManager.secondName);
                            RandomAccessFile f2 = null;
                            try {
                                f2 = new RandomAccessFile(file2.getAbsolutePath(), "rw");
                            } catch (IOException e) {
                            }
                            saveManager.secondFile = f2;
                            if (f2 != null) {
                                try {
                                    f2.seek(saveManager.secondPosition);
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
                // A failure at any step of the close and reopen discards the cache and starts it
                // over in the files directory with fresh names.
                if (!cacheOk) {
                    float scale = Dimens.scale;
                    saveManager.init(getFilesDir().getAbsolutePath(), FileNames.dataNames[6], FileNames.dataNames[7]);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        consentPending = false;
        // Ad state 1 resumes the existing ads or rebuilds them if either object is missing, 2
        // releases them, and any other value starts the consent flow again.
        switch (adState) {
            case 1:
                if (adView == null || interstitialAd == null) {
                    releaseAds();
                    initAds();
                } else {
                    adView.resume();
                    // The banner is reloaded only when its tag is not Boolean true and ads were
                    // switched off.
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
        renderer.onResume();
        AdHelper.reset();
        if (brushParams.mode != 2) {
            AdHelper.setState(1, 0);
        } else {
            AdHelper.setState(1, 1);
        }
        if (renderer.isCanvasReady()) {
            if ((flags & 8) == 0 && (flags & 2) != 0) {
                AppSettings loaded = new AppSettings();
                boolean loadSuccess = loaded.load(this, FileNames.dataNames[0]);
                // The saved settings count as stale when they cannot be loaded or their session
                // timestamp differs from the one in memory.
                boolean dateMismatch = (loadSuccess) && editState.sessionDateTime.compareTo(loaded.sessionDateTime) != 0 ? true : false;
                boolean resetNeeded = dateMismatch || !loadSuccess;
                // With stale settings the layer-edit or edit panel is closed, the canvas is
                // cleared and the image is reloaded, so no buffers are reallocated.
                if (resetNeeded) {
                    switch (panelState) {
                        case 3:
                            baseSnapshot = null;
                            bitmapD = null;
                            bitmapE = null;
                            bitmapF = null;
                            exitLayerEdit(true, false, false);
                            break;
                        case 5:
                            showEditPanel(false, false, true);
                            break;
                        default:
                            break;
                    }
                    renderer.clearCanvas();
                    reloadImage();
                    return;
                }
                // Both full-size buffers get 4 bytes per pixel at the image size, refilling what
                // onPause released under the same flag test.
                Point hSize = adjustState.imageSize;
                sourceImage.allocate(hSize.x, hSize.y, 4);
                Point hSize2 = adjustState.imageSize;
                redoBitmap.allocate(hSize2.x, hSize2.y, 4);
                flags2 |= 1;
                new ActivityTask(this, 7).execute(new BitmapBuffer[]{null, null, null});
            }
            // Moves the first 6 layers back to the origin, so no pan offset carries over from
            // before the pause.
            for (int i = 0; i < 6; i++) {
                renderer.renderer.layerAt(i).setPosition(0, 0);
            }
            // Panel state 3 is layer editing; its two bitmaps are placed back on layers 1 and 2
            // before the layers are shown.
            if (panelState != 3) {
                renderer.setLayerStatus(0, 1);
            } else {
                renderer.renderer.setLayerBitmap(1, bitmapE, bitmapE.scale);
                renderer.renderer.setLayerBitmap(2, baseSnapshot, baseSnapshot.scale);
                commitHistory(false, true);
                setSliderActive(false);
                renderer.setLayerStatus(0, 1);
                renderer.setLayerStatus(2, 1);
            }
            renderer.setLayerStatus(1, 1);
            renderer.setLayerStatus(4, 1);
            renderer.setLayerStatus(3, 1);
            renderer.requestRedraw();
        } else if (backgroundView != null) {
            // Without a ready canvas, the menu highlights item 0 when a saved project loads and
            // item 4 otherwise.
            boolean imageAvailable = false;
            boolean loaded = loadProject();
            if (loaded) {
                imageAvailable = true;
            }
            int action = imageAvailable ? 0 : 4;
            backgroundView.setItemHighlighted(action);
        }
        selectCell(brushParams.groupIndex, brushParams.itemIndex, false);
        if (backgroundView != null) {
            backgroundView.setEnabled(true);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        deleteDataFiles();
        int brushCount = BrushConstants.brushCount;
        new SessionState();
        new SessionState();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean needUpdate = false;
        // After the first focus change only a size check runs; it runs only when the delayed post
        // was refused, and a changed root size triggers a relayout.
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
        // Bit 2 marks the one-time layout, which takes its size from the root layout, so it has to
        // wait for the first measured focus change.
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
        adjustState.setViewSize(estW, estH);
        AppUtils.fitAdViewWidth(this.adView, screenSize.x);
        this.activeSession.setLayoutParams(AppUtils.makeLayoutParams(0, 0, screenSize.x, tabBarH));
        ToolbarLayout toolbarLayout = this.activeSession;
        int i = screenSize.x;
        // Toolbar buttons are drawn at 95 percent of the standard button size; with a button size
        // of 100 px they are 95 px.
        float f = ((float) toolH) * 0.95f;
        toolbarLayout.layoutButtons(i, (int) ((float) viewH), (int) ((float) viewH), (int) f);
        ToolbarLayout toolbarLayout2 = this.activeSession;
        AppUtils.setViewOffset(toolbarLayout2, getViewOffset(toolbarLayout2));
        ItemStripLayout itemStripLayout = this.blurOptionsBar;
        int i2 = screenSize.x;
        itemStripLayout.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i2, (int) f));
        ItemStripLayout itemStripLayout2 = this.blurOptionsBar;
        int i5 = screenSize.x;
        itemStripLayout2.layoutItems(i5, (i5 - ((int) f)) - viewH, (int) viewH, (int) f);
        ItemStripLayout itemStripLayout3 = this.blurOptionsBar;
        AppUtils.setViewOffset(itemStripLayout3, getViewOffset(itemStripLayout3));
        ItemStripLayout itemStripLayout4 = this.bottomPanel;
        int i6 = screenSize.x;
        itemStripLayout4.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i6, adH));
        ArrayList arrayList = itemStripLayout4.items;
        int mTotalWidth = 0;
        for (int i7 = 0; i7 < arrayList.size(); i7++) {
            mTotalWidth += AppUtils.viewWidth((View) arrayList.get(i7));
        }
        // Centers the bottom panel items; with a 1080 px width and items 780 px wide, each side
        // margin is 150 px.
        int mGroupSpacing = (int) (((float) (i6 - mTotalWidth)) * 0.5f);
        itemStripLayout4.layoutItems(i6, mGroupSpacing, mGroupSpacing, toolH);
        ItemStripLayout itemStripLayout5 = this.bottomPanel;
        AppUtils.setViewOffset(itemStripLayout5, getViewOffset(itemStripLayout5));
        SlotPanel slotPanel = this.adjustmentGroup;
        int i8 = screenSize.x;
        slotPanel.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i8, adH));
        slotPanel.layoutSlots(i8, adH);
        SlotPanel slotPanel2 = this.adjustmentGroup;
        AppUtils.setViewOffset(slotPanel2, getViewOffset(slotPanel2));
        ItemStripLayout itemStripLayout6 = this.sidePanel;
        int i9 = screenSize.x;
        itemStripLayout6.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i9, adH));
        itemStripLayout6.layoutItems(i9, h5, h5, (int) (((float) toolH) * 1.5f));
        ItemStripLayout itemStripLayout7 = this.sidePanel;
        AppUtils.setViewOffset(itemStripLayout7, getViewOffset(itemStripLayout7));
        ItemStripLayout itemStripLayout8 = this.blurTintOptionsBar;
        int i10 = screenSize.x;
        itemStripLayout8.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i10, adH));
        itemStripLayout8.layoutItems(i10, h5, h5, toolH);
        ItemStripLayout itemStripLayout9 = this.blurTintOptionsBar;
        AppUtils.setViewOffset(itemStripLayout9, getViewOffset(itemStripLayout9));
        ButtonRow buttonRow = this.buttonBar;
        int i11 = screenSize.x;
        buttonRow.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i11, toolH));
        ArrayList arrayList2 = buttonRow.cells;
        View[] viewArr = new View[arrayList2.size()];
        for (int i12 = 0; i12 < viewArr.length; i12++) {
            viewArr[i12] = (View) arrayList2.get(i12);
        }
        AppUtils.layoutInRow(buttonRow, viewArr, i11, viewH, viewH, toolH);
        ButtonRow buttonRow2 = this.buttonBar;
        AppUtils.setViewOffset(buttonRow2, getViewOffset(buttonRow2));
        this.effectLayer.setLayoutParams(AppUtils.makeLayoutParams(0, 0, screenSize.x, displayH));
        SelectableScrollView selectableScrollView2 = this.effectLayer;
        AppUtils.setViewOffset(selectableScrollView2, getViewOffset(selectableScrollView2));
        // The tool options view is two rows tall and the tool panel below is three rows tall.
        int tabBarH2 = Dimens.rowHeight * 2;
        ToolOptionsView toolOptionsView = this.animator;
        int i14 = screenSize.x;
        int i15 = settings.baseColor;
        toolOptionsView.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i14, tabBarH2));
        toolOptionsView.layoutTools(i14, tabBarH2);
        ToolOptionsView toolOptionsView2 = this.animator;
        AppUtils.setViewOffset(toolOptionsView2, getViewOffset(toolOptionsView2));
        this.indicatorSwatch.setLayoutParams(AppUtils.makeLayoutParams(0, 0, 0, 0));
        ShapeView shapeView = this.indicatorSwatch;
        AppUtils.setViewOffset(shapeView, getViewOffset(shapeView));
        int tabBarH3 = Dimens.rowHeight * 3;
        ToolPanelView toolPanelView3 = this.boardView;
        int i16 = screenSize.x;
        int i17 = settings.baseColor;
        int i18 = Dimens.brushStyle.id;
        toolPanelView3.setPanelSize(i16, tabBarH3);
        toolPanelView3.setLayoutParams(AppUtils.makeLayoutParams(0, 0, i16, tabBarH3));
        ToolPanelView toolPanelView4 = this.boardView;
        AppUtils.setViewOffset(toolPanelView4, getViewOffset(toolPanelView4));
        int wp = Dimens.pickerSize;
        PatternPickerView patternPickerView = this.colorPicker;
        int i19 = screenSize.x;
        int i20 = settings.baseColor;
        patternPickerView.setPickerSize(wp, wp);
        // Centers the picker on the x axis; a width of 1080 px and a picker of 600 px give a left
        // edge of 240 px.
        patternPickerView.setLayoutParams(AppUtils.makeLayoutParams(((int) (((float) (i19 - wp)) * 0.5f)), 0, wp, wp));
        PatternPickerView patternPickerView2 = this.colorPicker;
        AppUtils.setViewOffset(patternPickerView2, getViewOffset(patternPickerView2));
        if (this.cancelView != null) {
            this.cancelView.setAreaSize(this.rootLayout.getWidth(), this.rootLayout.getHeight());
        }
        // Raises the side panel, then the bottom panel, then the toolbar to the front, so the
        // toolbar ends up on top.
        AppUtils.moveToFront(this.rootLayout, this.sidePanel);
        AppUtils.moveToFront(this.rootLayout, this.bottomPanel);
        AppUtils.moveToFront(this.rootLayout, this.activeSession);
        attachRenderer(this.renderer);
        RadioItem[][] presetItems = AppUtils.createPresets(this, this.brushParams);
        RadioItem presetItem = presetItems[1][0];
        boolean settingsLoaded = false;
        String fileName = FileNames.dataNames[1];
        // Marker file that only exists while the saved settings are being read.
        File guardFile = new File(getFilesDir(), FileNames.dataNames[2]);
        // The marker is still present only if an earlier read stopped before deleting it, so the
        // saved settings are skipped once and the marker is removed.
        if (guardFile.exists()) {
            // The last read did not finish, so the saved settings are skipped this time.
            deleteFile(FileNames.dataNames[2]);
        } else {
            boolean guardCreated;
            try {
                FileOutputStream guardStream = openFileOutput(FileNames.dataNames[2], 0);
                if (guardStream != null) {
                    guardStream.close();
                }
                guardCreated = true;
            } catch (IOException e) {
                guardCreated = false;
            }
            // Settings are read only when the marker could be created first, so an interrupted
            // read always leaves the marker behind.
            if (guardCreated) {
                FileInputStream fileStream = null;
                BufferedInputStream bufferedStream = null;
                try {
                    if (new File(getFilesDir(), fileName).exists()) {
                        byte[] bs = new byte[512];
                        fileStream = openFileInput(fileName);
                        bufferedStream = new BufferedInputStream(fileStream);
                        // Only files of up to 108 bytes are decoded; a larger or empty-to-start
                        // file leaves the settings unloaded.
                        if (bufferedStream.read(bs, 0, 512) <= 108) {
                            // The first 4 bytes, read as a big-endian int, pick the layout:
                            // version 2 or higher uses the newer decoder.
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
                // Deleting the marker after the read, even a failed one, allows the next start to
                // try the settings file again.
                if (guardFile.exists()) {
                    deleteFile(FileNames.dataNames[2]);
                }
            }
        }
        // Defaults from the preset are used whenever the saved settings were skipped or could not
        // be read.
        if (!settingsLoaded) {
            applyPresetSettings(presetItem);
        } else {
            // Out-of-range values are reset one by one, so a damaged file can never index past the
            // presets or push a brush value past its maximum.
            if (this.brushParams.groupIndex < 0 || this.cropState.presets.length <= this.brushParams.groupIndex) {
                this.brushParams.groupIndex = 0;
            }
            if (this.brushParams.itemIndex < 0 || this.cropState.presets[this.brushParams.groupIndex].length <= this.brushParams.itemIndex) {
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
            if (this.brushParams.alpha < 0.0f || 1.0f < this.brushParams.alpha) {
                this.brushParams.alpha = 1.0f;
            }
            if (this.brushParams.gap < 0.0f || this.brushParams.maxGap < this.brushParams.gap) {
                this.brushParams.gap = 0.0f;
            }
            if (this.brushParams.fillType < 0 || 4 < this.brushParams.fillType) {
                this.brushParams.fillType = 2;
            }
            // Rate must stay in 0.01 to 2.0; any other value becomes 0.1.
            if (this.brushParams.rate < 0.01f || 2.0f < this.brushParams.rate) {
                this.brushParams.rate = 0.1f;
            }
            applyMode(this.brushParams.mode == 1 ? 0 : 1);
        }
        this.brushParams.rate = this.brushParams.rate;
        selectCell(this.brushParams.groupIndex, this.brushParams.itemIndex, false);
        setFillEnabled(this.brushParams.fillType);
        setFilterMode(this.brushParams.filterType);
        selectTool(this.brushParams.mode);
        if (this.outputUri != null) {
            // From API 23 the image is loaded only after the permission request, so the view setup
            // further on is left out here.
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
        // The GL view is created here only when no load is pending and bit 8 is clear, and only if
        // layer 1 still has a zero size.
        if (!needUpdate || (flags & 8) != 0) {
            return;
        }
        BitmapBuffer buffer = this.renderer.getLayer(1).bitmap;
        if (buffer.width == 0 || buffer.height == 0) {
            ensureGlView();
        }
    }

    /**
     * Loads the pending image once and clears the URI, so a repeat call does nothing.
     */
    public final void loadPendingUri() {
        if (outputUri != null) {
            loadImage(outputUri);
            outputUri = null;
        }
    }

    public final void handleLoadResult(boolean loadFailed) {
        boolean onCanvas = renderer.isCanvasReady();
        // The GL view is created only after the first layout and while bit 4 is clear; the result
        // clears bit 8 afterward.
        if (!onCanvas && (flags & 2) != 0 && (flags & 4) == 0) {
            ensureGlView();
        }
        if (loadFailed) {
            showInfoDialog(getString(R.string.error), getString(R.string.msg_load_bitmap_unknown_error));
        }
        flags &= -9;
    }

    /**
     * Builds the start menu behind the other views and detaches the editing panels, then schedules
     * the next step 300 ms later.
     */
    public final void setupViews() {
        setControlsEnabled(false);
        boolean loaded = loadProject();
        int width = AppUtils.viewWidth(rootLayout);
        int height = AppUtils.viewHeight(rootLayout);
        backgroundView = AppUtils.createMenuBar(this, editState, width, height, loaded);
        ViewGroup lr = (FrameLayout) findViewById(R.id.mainBackView);
        MenuBarView menuBar = backgroundView;
        if (lr != null && menuBar != null) {
            AppUtils.detachFromParent(menuBar);
            try {
                // The menu is inserted at index 0 so it sits beneath the views already there; an
                // empty parent just appends it.
                if (lr.getChildCount() <= 0) {
                    lr.addView(menuBar);
                } else {
                    lr.addView(menuBar, 0);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        AppUtils.detachFromParent(blurOptionsBar);
        AppUtils.detachFromParent(activeSession);
        AppUtils.detachFromParent(sidePanel);
        AppUtils.detachFromParent(bottomPanel);
        AppUtils.setVisible(renderer, false);
        setControlsEnabled(false);
        float containerWidth = AppUtils.viewWidth(adContainer);
        ActionTask.schedule(300L, new HandlerTask(this, containerWidth));
    }
}
