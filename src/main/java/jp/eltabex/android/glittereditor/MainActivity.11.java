package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.brush.ImageFilter;
import app.brush.ShapeToolListener;
import app.brush.ShapeToolView;
import app.brush.ToolListener;
import app.brush.ToolPanelView;
import buffer.BitmapBuffer;
import common.Dimens;
import app.core.EditCanvasView;
import app.core.ProgressListener;
import app.core.Sprite;
import app.crop.ChangeListener;
import app.crop.EditorCallback;
import app.crop.GaugeState;
import app.crop.HintHost;
import app.crop.MenuBarView;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import app.crop.SaveManager;
import app.crop.SizeOffsetPanel;
import app.crop.ToolbarLayout;
import decode.ImageDecoder;
import drawing.ParamCodec;
import files.FileNames;
import fireworks.BrushListener;
import app.fireworks.BrushSettings2;
import app.fireworks.GestureListener;
import app.fireworks.MaskBrush;
import app.fireworks.PixelBrush;
import app.fireworks.SmudgeBrush;
import app.fireworks.StrokeDrawer;
import fireworks.StrokeListener;
import app.fireworks.StrokeSession;
import geometry.GeometryUtil;
import app.image.AppUtils;
import jp.eltabex.android.trace.Tracer;
import paint.PaintParams;
import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.ModeState;
import settings.SettingsListener;
import app.settings.ToolState;
import task.AdLoadCallback;
import task.AutoSaveTask;
import app.task.ReviewDialogListener;
import app.ui.ActionListener;
import app.ui.ColorListener;
import ui.ColorScheme;
import app.ui.EditorPanel;
import ui.GradientPreview;
import app.ui.HistoryListener;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import app.ui.ResultListener;
import app.ui.SelectableScrollView;
import app.ui.SelectionOverlay;
import ui.SizeListener;
import app.ui.SlotPanel;
import app.ui.TabBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;
import util.TextUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.Semaphore;

/**
 * Main editor screen. It owns the GL renderer, the ad views, the editing state and the panels, and
 * receives callbacks from every tool listener it implements.
 */
public class MainActivity extends Activity implements View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener,
        ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener, PolygonTool, ImageFilter,
        ShapeToolListener, ItemSelectListener, GestureListener, StrokeListener, BrushListener, EditorCallback, ToolListener,
        SizeListener, HistoryListener, HintHost, SettingsListener {
    // ===== GL Renderer =====
    public EditCanvasView renderer;

    // ===== Ads =====
    public AdView adView = null;
    public InterstitialAd interstitialAd = null;
    /**
     * Fixed at PERSONALIZED, so buildAdRequest always takes its first branch unless this value is
     * changed.
     */
    public final ConsentStatus consentStatus = ConsentStatus.PERSONALIZED;
    // ===== State =====
    public boolean adsLoading = false;
    public final Point screenSize = new Point(0, 0);
    public final Point touchPoint = new Point();
    public final AppSettings editState = new AppSettings();
    public final ImageInfo adjustState = new ImageInfo();

    // ===== Flags =====
    public boolean isSaving = false;
    public boolean isLoading = false;

    // ===== Semaphores =====
    public final Semaphore renderLock = new Semaphore(1);
    public final Semaphore saveLock = new Semaphore(1);
    public final Semaphore dataLock = new Semaphore(1);
    // ===== Dirty flags =====
    public int dirtyFlags = 0;
    public int flags2 = 0;

    // ===== File cache =====
    public final SaveManager fileCache = new SaveManager();
    public Timer autoSaveTimer = null;

    // ===== Parameters =====
    public final ModeState adjustParams = new ModeState(0);
    public final ToolState brushParams2 = new ToolState();
    public final PaintParams actionQueue = new PaintParams();

    // ===== UI Layout =====
    public FrameLayout rootLayout = null;
    public ToolbarLayout activeSession = null;
    public ItemStripLayout blurOptionsBar = null;
    public ItemStripLayout bottomPanel = null;
    public ItemStripLayout sidePanel = null;
    public ItemStripLayout blurTintOptionsBar = null;
    public SelectableScrollView effectLayer = null;
    public SlotPanel adjustmentGroup = null;
    public SelectionOverlay menuView = null;
    public EditorPanel dialogView = null;
    public TabBarView canvasView = null;
    public SizeOffsetPanel effectView = null;
    public MenuBarView backgroundView = null;
    public ColorScheme settings = new ColorScheme();
    public final ImageDecoder brushState = new ImageDecoder();
    public final ImageDecoder bufferB = new ImageDecoder();
    public final StrokeSession drawState = new StrokeSession();
    public SmudgeBrush brushState2 = null;
    public PixelBrush effectHolder = null;
    public BrushSettings2 brushSettings = null;
    public MaskBrush brushTool = null;

    public final StrokeDrawer cropState2 = new StrokeDrawer();

    public boolean adReady = false;
    // ===== Misc state =====
    public final GaugeState bitmapLayout = new GaugeState();
    public final GameSettings brushParams = new GameSettings();

    public ToolPanelView animator = null;
    public ProgressDialog progressDialog = null;
    public ShapeToolView billingHelper = null;
    public BitmapBuffer bitmapG = null;
    public final BitmapBuffer sourceImage = new BitmapBuffer();
    public final BitmapBuffer redoBitmap = new BitmapBuffer();
    public int activePointer = -1;

    /**
     * Reads the root layout's size into screenSize before anything else, because the viewport, the
     * top margins and the child layouts below are all computed from it. Every panel is optional
     * and is skipped while null.
     */
    public final void updateViewSize() {
        this.screenSize.x = this.rootLayout.getWidth();
        this.screenSize.y = this.rootLayout.getHeight();
        adjustState.setViewport((float) this.screenSize.x, (float) this.screenSize.y);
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
        if (this.effectLayer != null) {
            AppUtils.setTopMargin(this.effectLayer, getViewOffset(this.effectLayer));
        }
        if (this.animator != null) {
            AppUtils.setTopMargin(this.animator, getViewOffset(this.animator));
        }
        if (this.billingHelper != null) {
            AppUtils.setTopMargin(this.billingHelper, getViewOffset(this.billingHelper));
        }
        if (this.effectView != null) {
            AppUtils.setTopMargin(this.effectView, getViewOffset(this.effectView));
        }
        if (this.dialogView != null) {
            this.dialogView.layoutChildren(this.screenSize.x, this.screenSize.y);
        }
        if (this.canvasView != null) {
            this.canvasView.layoutChildren(this.screenSize.x, this.screenSize.y);
        }
        if (this.menuView != null) {
            AppUtils.setViewSize(this.menuView, this.screenSize.x, this.screenSize.y);
            updateSelectionOverlay();
        }
    }

    public final void showBackToTopDialog() {
        showConfirmDialog(getResources().getString(R.string.tool_main_list_back_to_top_alert_title), getResources().getString(R.string.tool_main_list_back_to_top_alert), getResources().getString(R.string.tool_main_list_back_to_top), new ReviewDialogListener(this, 0), getResources().getString(R.string.cancel), new ReviewDialogListener(this, 1));
    }

    /**
     * Drops the pixel buffers of layers 0, 1, 3 and 4 before rendering the frame from the temp
     * files. After this call those layers have no buffer in memory.
     */
    public final Bitmap renderOutputBitmap() {
        Tracer.record(1, 0);
        try {
            Sprite layer0 = this.renderer.getLayer(0);
            Sprite layer1 = this.renderer.getLayer(1);
            Sprite layer3 = this.renderer.getLayer(3);
            Sprite layer4 = this.renderer.getLayer(4);
            layer0.image.buffer = null;
            layer1.image.buffer = null;
            layer3.image.buffer = null;
            layer4.image.buffer = null;
            String[] names = FileNames.tempNames;
            String str = names[0];
            String str2 = names[4];
            int selection = this.adjustParams.getSelection();
            String[] tempNames = FileNames.tempNames;
            return GeometryUtil.renderFrame(this, str, str2, tempNames[5], tempNames[7], tempNames[6], selection, this.adjustParams);
        } finally {
            // The trace in finally runs even if rendering throws. Its second argument is 1 only
            // while brushParams.state is 2.
            if (this.brushParams.state != 2) {
                Tracer.record(1, 0);
            } else {
                Tracer.record(1, 1);
            }
        }
    }

    // ===== Save / Share =====

    public final void saveWithPermission(boolean isAd) {
        // Runtime permissions exist only from API 23. Older devices save directly, and newer ones
        // go through the permission check with request code 1002 for the ad variant or 1003
        // otherwise.
        if (Build.VERSION.SDK_INT >= 23)
            checkPermissionAndDispatch(isAd ? 1002 : 1003);
        else
            saveImage(isAd);
    }

    /**
     * Both branches cap ad content at rating "T". The non-personalized branch also sends npa=1.
     * Any other consent status returns null, so callers must handle a null request.
     */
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
     * Does nothing if no native ad view is attached. Otherwise it detaches that view and re-adds
     * the panels. In a FrameLayout later children draw on top, so activeSession ends up above the
     * other three.
     */
    public final void removeNativeAd() {
        MenuBarView layout = this.backgroundView;
        if (layout != null) {
            AppUtils.detachFromParent(layout);
            this.backgroundView = null;
            AppUtils.addChildView(rootLayout, sidePanel);
            AppUtils.addChildView(rootLayout, bottomPanel);
            AppUtils.addChildView(rootLayout, blurOptionsBar);
            AppUtils.addChildView(rootLayout, activeSession);
        }
    }

    /**
     * dataLock serializes this with processPendingData, so a decode never reads data while new
     * data is being offered.
     */
    public final void offerImageData(byte[] data) {
        try {
            dataLock.acquire();
            fileCache.offerImage(data);
        } catch (InterruptedException ignored) {
        } finally {
            dataLock.release();
        }
    }


    /**
     * The overlay is created once and reused. Its size, shape and colours are refreshed on every
     * call so that it follows screenSize and the current ColorScheme.
     */
    public final void setupPreviewView() {
        if (this.menuView == null) {
            this.menuView = new SelectionOverlay(this);
            this.menuView.host = this;
            this.menuView.strokeWidth = Dimens.DEFAULT_STROKE_WIDTH;
        }
        this.menuView.setLayoutParams(new FrameLayout.LayoutParams(this.screenSize.x, this.screenSize.y));
        // A shape index of -1 with zero fade, sized to the full screen.
        this.menuView.setShapeAndFade(-1, 0.0F, 0.0F, this.screenSize.x, this.screenSize.y, 0.0F);
        this.menuView.invalidate();
        this.menuView.setBackgroundColor(0);
        this.menuView.colors = this.settings;
        this.menuView.strokeColor = this.settings.accentColor;
        this.menuView.updateHandles(this.settings.pressedBackgroundColor);
    }

    /**
     * The progress tabs are updated after the lock is released, so the update runs even if this
     * call was interrupted.
     */
    public final void offerPreviewData(byte[] data) {
        try {
            saveLock.acquire();
            fileCache.offerPreview(data);
        } catch (InterruptedException ignored) {
        } finally {
            saveLock.release();
            updateProgressTabs();
        }
    }

    // ===== Permissions =====

    public final void checkPermissionAndDispatch(int requestCode) {
        if (32 < Build.VERSION.SDK_INT) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != 0) {
                ArrayList arrayList = new ArrayList();
                arrayList.add("android.permission.READ_MEDIA_IMAGES");
                if (arrayList.isEmpty())
                    return;
                ActivityCompat.requestPermissions(this, (String[]) arrayList.toArray(new String[0]), requestCode);
                return;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                return;
            }
        }
        // The request codes map as follows: 1002 saves with the ad, 1003 saves without it, 1004
        // shares, 1005 finishes editing and 1006 loads the pending URI. Any other code does
        // nothing.
        switch (requestCode) {
            case 1002:
                saveImage(true);
                return;
            case 1003:
                saveImage(false);
                return;
            case 1004:
                shareImage();
                return;
            case 1005:
                finishEditing();
                return;
            case 1006:
                loadPendingUri();
                return;
        }
    }

    /**
     * Returns at once if dataLock is held, so a timer tick never blocks behind an offer in
     * progress. Controls stay disabled while the pending data is decoded.
     */
    public final void processPendingData() {
        SaveManager cache = fileCache;
        Semaphore lock = dataLock;
        if (lock.availablePermits() <= 0) {
            return;
        }
        setControlsEnabled(false);
        try {
            lock.acquire();
            byte[] data = cache.takePending();
            if (data != null) {
                // The mode decides which layers are decoded and marked dirty. Mode 1 covers layers
                // 0 and 1 (mask 3), mode 2 covers layer 1 (mask 2), modes 4 and 5 cover layers 4
                // and 3 (mask 12), and mode 3 covers layer 4 (mask 4).
                switch (cache.mode) {
                    case 1: {
                        this.dirtyFlags |= 3;
                        Sprite layer0 = this.renderer.getLayer(0);
                        Sprite layer1 = this.renderer.getLayer(1);
                        AppUtils.decodeFullState(data, this.brushState, this.adjustParams, this.brushParams2, this.actionQueue, layer0.image, layer1.image);
                        // A positive strength gives layer 0 blend parameter 2 at that strength.
                        // Zero or a negative strength resets it to parameter 0 at full weight,
                        // 1.0.
                        if (this.adjustParams.strength > 0.0f) {
                            this.renderer.setLayerParams(0, 2, this.adjustParams.strength);
                        } else {
                            this.renderer.setLayerParams(0, 0, 1.0f);
                        }
                        this.renderer.setLayerStatus(0, 2);
                        this.renderer.setLayerStatus(1, 2);
                        this.renderer.requestRender();
                        break;
                    }
                    case 2: {
                        this.dirtyFlags |= 2;
                        BitmapBuffer image = this.renderer.getLayer(1).image;
                        AppUtils.decodeCompactState(data, this.brushState, this.brushParams2, this.actionQueue, image);
                        this.renderer.setLayerStatus(1, 2);
                        this.renderer.requestRender();
                        break;
                    }
                    case 4:
                    case 5: {
                        this.dirtyFlags |= 12;
                        BitmapBuffer upper = new BitmapBuffer();
                        BitmapBuffer lower = new BitmapBuffer();
                        Rect rect = new Rect();
                        // Decodes into new buffers and composes them into the existing layers only
                        // inside rect. Pixels outside rect are kept.
                        AppUtils.decodeLayeredState(data, upper, lower, rect);
                        Sprite layer4 = this.renderer.getLayer(4);
                        Sprite layer3 = this.renderer.getLayer(3);
                        GeometryUtil.composeLayers(layer4.image, upper, layer3.image, lower, rect);
                        this.renderer.setLayerStatus(4, 2);
                        this.renderer.setLayerStatus(3, 2);
                        this.renderer.requestRender();
                        break;
                    }
                    case 3: {
                        this.dirtyFlags |= 4;
                        BitmapBuffer upper = new BitmapBuffer();
                        Rect rect = new Rect();
                        AppUtils.decodeRectState(data, upper, rect);
                        GeometryUtil.composeLayers(this.renderer.getLayer(4).image, upper, null, null, rect);
                        this.renderer.setLayerStatus(4, 2);
                        this.renderer.requestRender();
                        break;
                    }
                }
            }
            updateProgressTabs();
        } catch (InterruptedException ignored) {
        } finally {
            lock.release();
        }
        setControlsEnabled(true);
    }

    /**
     * Writes the images of the dirty layers, then the editor parameters, then the game settings,
     * then the session time stamp. Failed writes of the two parameter files are ignored.
     */
    public final void saveState() {
        try {
            if ((this.dirtyFlags & 1) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[4], this.renderer.getLayer(0).image);
            }
            if ((this.dirtyFlags & 2) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[5], this.renderer.getLayer(1).image);
            }
            if ((this.dirtyFlags & 4) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[6], this.renderer.getLayer(4).image);
            }
            if ((this.dirtyFlags & 8) != 0) {
                AppUtils.saveStateFile(this, FileNames.stateNames[7], this.renderer.getLayer(3).image);
            }

            // Editor parameters; write failures are ignored
            FileOutputStream fileStream = null;
            BufferedOutputStream stream = null;
            try {
                fileStream = openFileOutput(FileNames.stateNames[3], 0);
                stream = new BufferedOutputStream(fileStream);
                ParamCodec codec = new ParamCodec(15);
                // The layout uses fixed offsets. It starts with version 2 at 0, then ImageInfo
                // ints and floats up to 84, then two style ints at 88 and 92. The codec writes
                // from 96 and returns the next free offset.
                ByteBuffer buffer = ByteBuffer.allocate(512);
                buffer.putInt(0, 2);
                buffer.putInt(4, this.adjustState.imageWidth);
                buffer.putInt(8, this.adjustState.imageHeight);
                buffer.putInt(12, this.adjustState.viewWidth);
                buffer.putInt(16, this.adjustState.viewHeight);
                buffer.putInt(20, this.adjustState.orientation);
                buffer.putInt(24, this.adjustState.topLeft.x);
                buffer.putInt(28, this.adjustState.topLeft.y);
                buffer.putInt(32, this.adjustState.topRight.x);
                buffer.putInt(36, this.adjustState.topRight.y);
                buffer.putInt(40, this.adjustState.bottomLeft.x);
                buffer.putInt(44, this.adjustState.bottomLeft.y);
                buffer.putInt(48, this.adjustState.bottomRight.x);
                buffer.putInt(52, this.adjustState.bottomRight.y);
                buffer.putInt(56, this.adjustState.center.x);
                buffer.putInt(60, this.adjustState.center.y);
                buffer.putFloat(64, this.adjustState.scale);
                buffer.putFloat(68, this.adjustState.offsetX);
                buffer.putFloat(72, this.adjustState.offsetY);
                buffer.putFloat(76, this.adjustState.rotation);
                buffer.putFloat(80, this.adjustState.minScale);
                buffer.putFloat(84, this.adjustState.maxScale);
                buffer.putInt(88, this.brushState.styleA);
                buffer.putInt(92, this.brushState.styleB);
                int offset = codec.writeFrame(buffer, 96, this.adjustParams, this.brushParams2, this.actionQueue);
                // The trailer after the codec frame is int fl, long ts, int sf and long cs, 24
                // bytes in all. For example, if writeFrame returns 200, the file is 224 bytes
                // long. Everything must fit within the 512 bytes allocated.
                buffer.putInt(offset, this.fileCache.fl);
                offset += 4;
                buffer.putLong(offset, this.fileCache.ts);
                offset += 8;
                buffer.putInt(offset, this.fileCache.sf);
                offset += 4;
                buffer.putLong(offset, this.fileCache.cs);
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
            // Cleared even if the parameter write failed, so layers are not rewritten on the next
            // save.
            this.dirtyFlags = 0;

            // Game settings; write failures are ignored
            FileOutputStream settingsFile = null;
            BufferedOutputStream settingsStream = null;
            try {
                settingsFile = openFileOutput(FileNames.stateNames[1], 0);
                settingsStream = new BufferedOutputStream(settingsFile);
                ByteBuffer buffer = ByteBuffer.allocate(512);
                // The settings file also starts with version 2. writeSettings returns the total
                // length to write.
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

            // The date parts are joined in the locale's order of M, d and y. With order y, M, d
            // the result is yyyyMMdd_kkmmss. If formatting throws, the parts not yet set stay
            // empty strings.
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
            this.editState.sessionDateTime = TextUtil.join(builder.append(year).append(month).append(day), "_",
                    time.startsWith("24") ? "00" + time.substring(2) : time);

            this.editState.save(this, FileNames.stateNames[0]);
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchecked instead of being lost.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * cancel takes priority over start. start schedules AutoSaveTask every 100 ms with no initial
     * delay. A stop without cancel first flushes pending data once and then drops the timer.
     */
    public final void updateTimer2(boolean start, boolean cancel) {
        if (cancel) {
            if (this.autoSaveTimer != null) {
                this.autoSaveTimer.cancel();
                this.autoSaveTimer = null;
                return;
            }
            return;
        }
        if (start) {
            this.autoSaveTimer = new Timer();
            this.autoSaveTimer.schedule(new AutoSaveTask(this, 1), 0, 100);
        } else {
            processPendingData();
            if (this.autoSaveTimer != null) {
                this.autoSaveTimer.cancel();
                this.autoSaveTimer = null;
            }
        }
    }

    /**
     * Clears the cached data, the dirty masks, the canvas, both image buffers and the temp files.
     * Layers 0 and 2 return to blend parameter 0 at 1.0, and layer 2 is hidden.
     */
    public final void resetState() {
        this.flags2 = 0;
        this.fileCache.clear();
        this.dirtyFlags = 0;
        this.renderer.clearCanvas();
        this.sourceImage.clear();
        this.redoBitmap.clear();
        this.renderer.setLayerParams(0, 0, 1.0f);
        this.renderer.setLayerParams(2, 0, 1.0f);
        this.renderer.setLayerHidden(2, true);
        deleteTempFiles();
        // UI refresh failures are ignored, so the data reset above still counts as done.
        try {
            int state = this.brushParams.state;
            selectTool(state);
            GradientPreview prev = this.activeSession.prevButton;
            prev.animating = false;
            prev.invalidate();
            GradientPreview next = this.activeSession.nextButton;
            next.animating = false;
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
        File file = new File(getFilesDir(), FileNames.stateNames[8]);
        if (file.exists()) {
            deleteFile(file.getName());
        }
    }

    /**
     * adsLoading stops a second load from starting while one is in flight. No load starts while an
     * interstitial is already held.
     */
    public final void loadInterstitialAd() {
        if (!this.adsLoading && this.interstitialAd == null) {
            this.adsLoading = true;
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), buildAdRequest(), new AdLoadCallback(this));
        }
    }

    /**
     * Deletes only regular files ending in ".dat" in the app's files directory. listFiles returns
     * null if the directory cannot be read, and then nothing is deleted.
     */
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

}
