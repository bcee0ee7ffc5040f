package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.core.EditCanvasView;
import app.core.ProgressListener;

import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ModeState;
import app.settings.ShellSpec;
import settings.SettingsListener;
import app.settings.ToolState;

import app.fireworks.BrushSettings2;
import app.fireworks.FireworkRenderer;
import app.fireworks.MaskBrush;
import app.fireworks.PixelBrush;
import fireworks.PopupListener;
import fireworks.ShapeListener;
import app.fireworks.SmudgeBrush;
import fireworks.StrokeListener;
import app.fireworks.StrokeSession;

import brush.ColorPicker;
import app.brush.ImageFilter;
import app.brush.PatternPickerView;
import app.brush.ShapeToolListener;
import app.brush.ShapeToolView;
import app.brush.ToolListener;
import app.brush.ToolPanelView;

import paint.AppConfig;

import buffer.BitmapBuffer;
import buffer.Brush;

import files.FileNames;

import geometry.GeometryUtil;

import app.image.AppUtils;

import res.Dimens;

import app.task.DelayedAction;
import app.task.SaveTask;

import java.io.File;

import jp.eltabex.android.anim.AnimatorPlaceholder;

import app.crop.ChangeListener;
import app.crop.EditorCallback;
import app.crop.GaugeState;
import app.crop.HintHost;
import app.crop.MenuBarView;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import app.crop.SaveManager;

import app.ui.ActionListener;
import app.ui.ColorListener;
import ui.ColorScheme;
import ui.GradientPreview;
import app.ui.HistoryListener;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import ui.SlotListener;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;
import ui.ViewListener;

public class MainActivity extends Activity implements
		  View.OnTouchListener
		, SlotListener
		, ColorListener
		, ValueChangeListener
		, ToolSelectListener
		, ResultHandler
		, ActionListener
		, ProgressListener
		, ChangeListener
		, PolygonTool
		, ImageFilter
		, ShapeToolListener
		, ItemSelectListener
		, PopupListener
		, StrokeListener
		, ShapeListener
		, HintHost
		, ToolListener
		, ViewListener
		, HistoryListener
		, EditorCallback
		, SettingsListener
{
public static final int DEFAULT_MODE;


public final AppSettings editState = new AppSettings();

public boolean isLoading = false;
public int dirtyFlags = 0;


public final SaveManager fileCache = new SaveManager();


public int panelState = 0;

public final ModeState adjustParams = new ModeState(0);

public final ToolState brushParams2 = new ToolState();

public final ToolState historyManager = new ToolState();

public float zoomScale = 0;


public final AppConfig actionQueue = new AppConfig();

public final AppConfig editTools = new AppConfig();

public final AppConfig redoHistory = new AppConfig();


public Uri outputUri = null;

public int flags = 0;

public FrameLayout rootFrame = null;

public EditCanvasView renderer;

public ItemStripLayout blurOptionsBar = null;

public ItemStripLayout bottomPanel = null;

public ItemStripLayout sidePanel = null;

public MenuBarView backgroundView = null;

public ColorPicker colorPicker = null;

public GradientPreview indicatorSwatch = null;


public ColorScheme settings = new ColorScheme();

public final StrokeSession drawState = new StrokeSession();

public SmudgeBrush brushState2 = null;

public PixelBrush effectHolder = null;

public BrushSettings2 brushSettings = null;

public MaskBrush brushTool = null;


public final GaugeState bitmapLayout = new GaugeState();

public final GameSettings brushParams = new GameSettings();

public final FireworkRenderer cropState = new FireworkRenderer();

public PatternPickerView brushController = null;

public ToolPanelView animator = null;

public ProgressDialog progressDialog = null;


public ShapeToolView billingHelper = null;

public BitmapBuffer baseBitmapSize = null;


public BitmapBuffer bitmapB = null;

public BitmapBuffer bitmapG = null;


public final BitmapBuffer sourceImage = new BitmapBuffer();

public final BitmapBuffer redoBitmap = new BitmapBuffer();


public final void setFillEnabled(final int mode) {
	brushParams.fillMode = mode;
	// Any nonzero mode counts as on and highlights item 3. Only 0 restores the accent colour.
	if( mode != 0 ) {
		sidePanel.setItemColor(3, settings.pressedBackgroundColor);
	}
	else {
		sidePanel.setItemColor(3, settings.accentColor);
	}
}


public final void setFilterMode(final int level) {
	brushParams.filterLevel = level;
	// Any nonzero level counts as on and highlights item 4.
	if( level != 0 ) {
		sidePanel.setItemColor(4, settings.pressedBackgroundColor);
	}
	else {
		sidePanel.setItemColor(4, settings.accentColor);
	}
}


public final void deleteTempFiles() {
	// The session marker is reset to "-" and saved before any file is removed.
	editState.sessionDateTime = "-";
	editState.save(this, FileNames.NAMES[0]);

	final SaveManager fc = fileCache;
	final String dir = fc.directory;

	// Both files are resolved before clearPaths runs, because that call drops the names they are
	// built from.
	File dst0 = null, dst1 = null;
	if( dir != null ) {
		dst0 = (fc.mainFileName != null) ? new File(fc.directory, fc.mainFileName) : null;
		dst1 = (fc.subFileName != null) ? new File(fc.directory, fc.subFileName) : null;
	}

	// The cache is cleared before any delete is tried, so a delete that fails still leaves no path
	// behind in the cache.
	fc.clearPaths();

	if( dst0 != null ) {
		// Delete errors are swallowed so that one failing file does not stop the rest of the
		// cleanup.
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

	deleteFile(FileNames.NAMES[3]);
	deleteFile(FileNames.NAMES[4]);

	deleteFile(FileNames.NAMES[6]);
	deleteFile(FileNames.NAMES[7]);

	deleteFile(FileNames.OTHER[0]);
	deleteFile(FileNames.OTHER[1]);
	deleteFile(FileNames.OTHER[2]);
	deleteFile(FileNames.OTHER[3]);
	deleteFile(FileNames.OTHER[4]);
	deleteFile(FileNames.OTHER[5]);
	deleteFile(FileNames.OTHER[6]);
	deleteFile(FileNames.OTHER[7]);
}


/**
 * Only fill modes 3 and 4 change the step size. Mode 3 uses half the base size and mode 4 a
 * quarter. Every other mode returns without change.
 */
public final void applyScaleEffect(final float scale) {
	float times = 0.0f;

	final GameSettings p = brushParams;
	final int mode = p.fillMode;
	switch( mode ) {
	case 3:
		// A scale of zero or less returns before the division, so the step size is never set from
		// a zero or negative divisor.
		if( 0.0f < scale ) {
			times = p.baseSize * 0.5f;
		}
		else {
			return;
		}
		break;
	case 4:
		if( 0.0f < scale ) {
			times = p.baseSize * 0.25f;
		}
		else {
			return;
		}
		break;
	default:
		return;
	}

	// Worked example: with fillMode 3, baseSize 40 and scale 2, times is 20 and the step is 10.
	// The int cast truncates, so a large scale can give a step of 0.
	drawState.setStepSize((int)(times / scale));
}


public final void applyCurrentSelection() {
	// Points from the previous stroke are dropped first, for every tool type, including types that
	// match no case below.
	drawState.points.clear();

	final BitmapBuffer srcBitmap = sourceImage;
	final BitmapBuffer dstForeBitmap = redoBitmap;

	final int toolType = brushParams.toolType;
	switch( toolType ) {
	case 0: {
		final SmudgeBrush brush0 = brushState2;

		final BitmapBuffer workBitmap = brush0.workBitmap;
		final Rect cacheDirtyRect = brush0.dirtyRect;

		// clamp the dirty area to the bitmap bounds
		if( workBitmap == null ) {
			cacheDirtyRect.setEmpty();
		}
		else {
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
		// The rect is copied before the brush's own rect is emptied, so the encode below still
		// sees the area that was drawn.
		final Rect dirty = new Rect(brush0.dirtyRect);

		brush0.dirtyRect.setEmpty();

		// After clamping, a rect with no width or height means nothing was drawn in the bitmap, so
		// no preview data is built or offered.
		if( (dirty.width() > 0) && (dirty.height() > 0) ) {
			// The smudge tool sets only bit 0x04, while tools 1 and 2 set 0x0C, which is 0x04 plus
			// 0x08.
			dirtyFlags |= 0x04;
			final BitmapBuffer region = new BitmapBuffer();
			if( GeometryUtil.clipToBounds(region, srcBitmap, null, null, dirty) ) {
				final byte[] data = AppUtils.encodeBitmapRegion(region, dirty);
				region.clear();
				offerPreviewData(data);
			}
		}
		break;
	}

	case 1: {
		final PixelBrush localA = effectHolder;

		final BitmapBuffer workBitmap = localA.workBitmap;
		final Rect cacheDirtyRect = localA.dirtyRect;

		// clamp the dirty area to the bitmap bounds
		if( (workBitmap != null) && (localA.baseBitmap != null) ) {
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
			dirtyFlags |= 0x0C;
			final BitmapBuffer localA2 = new BitmapBuffer();
			final BitmapBuffer localA3 = new BitmapBuffer();
			// Tools 1 and 2 also cut the matching region out of the redo bitmap, so both buffers
			// are passed to the encoder with the tool number (4 or 5).
			if( GeometryUtil.clipToBounds(localA2, srcBitmap, localA3, dstForeBitmap, dirty) ) {
				final byte[] extraDataForOnePixel = AppUtils.encodeBufferState(4, localA2, localA3, dirty);
				localA2.clear();
				localA3.clear();
				offerPreviewData(extraDataForOnePixel);
			}
		}
		break;
	}

	case 2: {
		final MaskBrush localB = brushTool;

		final BitmapBuffer workBitmap = localB.workBitmap;
		final Rect cacheDirtyRect = localB.dirtyRect;

		// clamp the dirty area to the bitmap bounds
		if( (workBitmap != null) && (localB.baseBitmap != null) ) {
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
			if( GeometryUtil.clipToBounds(localB2, srcBitmap, localB3, dstForeBitmap, dirty) ) {
				final byte[] brushData = AppUtils.encodeBufferState(5, localB2, localB3, dirty);
				localB2.clear();
				localB3.clear();
				offerPreviewData(brushData);
			}
		}
		break;
	}

	default:

		break;
	}

	// fails when the renderer is not set
	renderer.getClass();
}


public final void selectTool(final int mode) {
	final GameSettings p = brushParams;

	p.toolType = mode;

	// All three tool items are reset to the accent colour first. Only the selected tool is then
	// highlighted, so just one item ever shows as pressed.
	sidePanel.setItemColor(0, settings.accentColor);
	sidePanel.setItemColor(1, settings.accentColor);
	sidePanel.setItemColor(2, settings.accentColor);

	Brush buf = null;

	switch( mode ) {
	case 0:

		sidePanel.setItemColor(0, settings.pressedBackgroundColor);

		renderer.strokeSession.target = brushState2;
		renderer.needsRedraw = true;
		drawState.activeBrush = brushSettings;

		AnimatorPlaceholder.setState(0, 0);
		updatePreviewBrush(cropState.lineSettings, p, true);

		buf = new Brush(1, 27, 0.85f, settings.accentColor, settings.accentColor, Dimens.defaultSize, 0.0f, 0.5f, 0.0f, 0);
		bottomPanel.setItemContent(buf, getString(R.string.tool_tw));
		break;

	case 1:

		sidePanel.setItemColor(1, settings.pressedBackgroundColor);

		renderer.strokeSession.target = effectHolder;
		renderer.needsRedraw = true;
		drawState.activeBrush = brushSettings;

		AnimatorPlaceholder.setState(0, 0);
		updatePreviewBrush(cropState.lineSettings, p, true);

		buf = new Brush(1, 27, 0.85f, settings.accentColor, settings.accentColor, Dimens.defaultSize, 0.0f, 0.5f, 0.0f, 0);
		bottomPanel.setItemContent(buf, getString(R.string.tool_tw));
		break;

	case 2:

		sidePanel.setItemColor(2, settings.pressedBackgroundColor);

		renderer.strokeSession.target = brushTool;
		// The mask tool has no active brush settings, and its preview is drawn in the eraser style
		// by passing false below.
		drawState.activeBrush = null;

		AnimatorPlaceholder.setState(0, 1);
		updatePreviewBrush(cropState.lineSettings, p, false);

		buf = new Brush(1, 3, 0.85f, settings.accentColor, settings.accentColor, Dimens.defaultSize, 0.0f, 0.5f, 0.0f, 0);
		bottomPanel.setItemContent(buf, getString(R.string.tool_tw_eraser_setting));
		break;

	default:
		break;
	}

	// A redraw is requested even for an unknown mode, after the highlights have been reset.
	renderer.needsRedraw = true;
}


public final void updatePreviewBrush(final ShellSpec lineSettings, final GameSettings p, final boolean enabled) {
	final GradientPreview preview = indicatorSwatch;
	if( preview == null ) {
		return;
	}

	final GameSettings current = brushParams;
	// true is only acted on for tools 0 and 1, and false only for the others. Any other pairing
	// returns with the swatch unchanged.
	if( enabled ) {
		// brush tools only
		switch( current.toolType ) {
		case 0:
		case 1:
			break;
		default:
			return;
		}

		// Worked example: a stroke width of 10 gives a swatch of 10 * 4 * 1.5 = 60 px square.
		final int w = (int)(current.strokeWidth * 4.0f * 1.5f);
		AppUtils.setSize(preview, w, w);

		// Hardness is applied even when lineSettings is null, which returns just after.
		if( p != null ) {
			indicatorSwatch.getBrush().hardness = p.hardness;
			indicatorSwatch.invalidate();
		}

		if( lineSettings == null ) {
			return;
		}

		final Brush brush = indicatorSwatch.getBrush();
		brush.style = lineSettings.style;
		brush.pattern = lineSettings.pattern;
		brush.opacity = lineSettings.opacity;
		brush.strokeColor = -12583105;
		brush.fillColor = -12583105;
		brush.angle = lineSettings.angle;
		brush.scatter = lineSettings.scatter;
		brush.jitter = lineSettings.jitter;
		brush.offsetX = lineSettings.offsetX;
		brush.offsetY = lineSettings.offsetY;
		brush.blendMode = 2;
	}
	else {
		// eraser only
		switch( current.toolType ) {
		case 0:
		case 1:
			return;
		default:
			break;
		}

		// Worked example: a limit of 40 gives a swatch of 40 * 2 / 0.8 = 100 px square.
		final int w = (int)(bitmapLayout.limit * 2.0f / 0.8f);
		AppUtils.setSize(preview, w, w);

		final Brush brush = indicatorSwatch.getBrush();

		final float size = Dimens.defaultSize;
		brush.style = 0;
		brush.pattern = 26000;
		brush.opacity = 0.8f;
		brush.strokeColor = -193;
		brush.fillColor = -193;
		brush.angle = size;
		brush.scatter = 0.0f;
		brush.jitter = 0.0f;
		brush.offsetX = 0.0f;
		brush.offsetY = 0.0f;
		brush.blendMode = 2;
	}

	indicatorSwatch.invalidate();
}

public final void restoreEditMode() {
	// Panel states other than 4 and 6 leave the editor as it is.
	switch( panelState ) {
	case 4:
		restoreEffectState();
		break;

	case 6:
		setControlsEnabled(false);
		setBackgroundVisible(true);
		break;

	default:
		break;
	}
}


/**
 * Controls are disabled and the layer bitmaps copied before the save task is posted, so the copy
 * is done before the task runs 200 ms later.
 */
public final void finishSaving(final boolean isEnd, final boolean isTransition) {
	setControlsEnabled(false);
	copyLayerBitmaps();
	final Handler handler = new Handler(Looper.getMainLooper());
	// postDelayed returns false when the main looper is quitting. In that case the edit panel is
	// shown right away, so the screen is not left with its controls disabled.
	if( !handler.postDelayed(new SaveTask(this, isEnd, isTransition), 200L) ) {
		showEditPanel(isEnd, isTransition, true);
	}
}


public final void setFilterLevelPlaceholderUnused() {
}
}
