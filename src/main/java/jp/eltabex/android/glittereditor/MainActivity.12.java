package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import brush.BrushToolPanel;
import app.brush.ImageFilter;
import app.brush.PatternPickerView;
import brush.PreviewPanel;
import app.brush.ShapeToolListener;
import app.brush.ToolListener;
import app.core.EditCanvasView;
import app.core.ProgressListener;
import crop.BrushBoard;
import app.crop.ChangeListener;
import app.crop.EditorCallback;
import app.crop.HintHost;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import drawing.BitmapBuffer;
import drawing.Brush;
import fireworks.FireworkListener;
import app.fireworks.FireworkRenderer;
import app.fireworks.GestureListener;
import fireworks.SpriteCallback;
import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import settings.Preferences;
import settings.SettingsListener;
import app.settings.ShellSpec;
import app.ui.ActionListener;
import app.ui.ColorListener;
import ui.ColorScheme;
import app.ui.HistoryListener;
import app.ui.ItemSelectListener;
import ui.PanelListener;
import app.ui.ResultListener;
import app.ui.ShapeView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

public class MainActivity extends Activity implements View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener, ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener, PolygonTool, ImageFilter, ShapeToolListener, ItemSelectListener, GestureListener, SpriteCallback, FireworkListener, HintHost, ToolListener, PanelListener, HistoryListener, EditorCallback, SettingsListener {
    public EditCanvasView renderer;
    public final Point touchPoint = new Point();
    public final AppSettings editState = new AppSettings();
    public final ImageInfo adjustState = new ImageInfo();
    public Uri inputUri = null;
    public int flags = 0;
    public BrushBoard boardView = null;
    public PreviewPanel previewPanel = null;
    public ColorScheme settings = new ColorScheme();
    public final PointF lastTouch = new PointF();
    public final GameSettings brushParams = new GameSettings();
    public final FireworkRenderer cropState = new FireworkRenderer();
    public PatternPickerView brushController = null;
    public BrushToolPanel brushToolPanel = null;
    public BitmapBuffer bitmapG = null;
    public Preferences preferences = null;

    // Selects the spec at the given row/column and refreshes the picker and the three previews.
    public final void selectBrush(int row, int column, boolean updatePicker) {
        GameSettings params = brushParams;
        params.specRow = row;
        params.specColumn = column;
        FireworkRenderer state = cropState;
        ShellSpec spec = state.brush = state.specs[row][column];
        if (updatePicker) {
            PatternPickerView picker = brushController;
            if (picker != null) {
                // Drawing is stopped before the picker is refreshed so the canvas does not keep
                // painting with the old brush.
                renderer.drawing = false;
                picker.setSelectionMask(params.selectionMask);
                brushController.applySettings(spec);
                PatternPickerView currentPicker = brushController;
                // The action button brush takes the picker palette background so it matches the
                // picker's background.
                currentPicker.actionButton.getBrush().fillColor = currentPicker.palette.background;
                currentPicker.actionButton.invalidate();
            }
        }
        updatePreviewBrush(state.brush, params, true);
        PreviewPanel panel = this.previewPanel;
        Brush selected = state.brush;
        // Exactly three previews are expected in the panel; each copies the selected brush, uses
        // the panel background and restarts at frame 0.
        for (int i = 0; i < 3; i++) {
            ShapeView preview = (ShapeView) panel.previews.get(i);
            Brush brush = preview.getBrush();
            brush.copyFrom(selected);
            brush.baseColor = panel.palette.background;
            brush.frame = 0;
            preview.invalidate();
        }
        panel.showPattern(selected.pattern);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        int handled = 0;
        // -1 is Activity.RESULT_OK; any other result code for request 1001 is reported to
        // handleLoadResult as a failure.
        if (resultCode == -1) {
            if (requestCode == 1001) {
                // The result intent may be null, in which case the URI stored before the request
                // is used instead of intent data.
                if (intent != null) {
                    inputUri = intent.getData();
                }
                Uri uri = inputUri;
                if (uri != null) {
                    // Registers the new file with the media scanner before loading it; the null
                    // listener means the load does not wait for the scan.
                    MediaScannerConnection.scanFile(this, new String[]{uri.getPath()}, new String[]{"image/*"}, null);
                    loadImage(inputUri);
                    // Cleared after loading so a later restore or result cannot load the same URI
                    // twice.
                    inputUri = null;
                    handled = 1;
                } else {
                    handleLoadResult(true);
                }
            }
        } else if (requestCode == 1001) {
            handleLoadResult(false);
        }
        // Controls are re-enabled from canvas readiness only when no image load was started here,
        // since a started load handles that itself.
        if (boardView != null && handled == 0) {
            setControlsEnabled(renderer.isCanvasReady());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array means the request was cancelled, so nothing runs and no dialog is
        // shown.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 1002:
                    // 0 is PackageManager.PERMISSION_GRANTED; on grant the pending action runs and
                    // returns before the permission dialog.
                    if (grantResults[0] == 0) {
                        saveImage(true);
                        return;
                    }
                    break;
                case 1003:
                    if (grantResults[0] == 0) {
                        saveImage(false);
                        return;
                    }
                    break;
                case 1004:
                    if (grantResults[0] == 0) {
                        openGallery();
                        return;
                    }
                    break;
                case 1005:
                    if (grantResults[0] == 0) {
                        showShareScreen();
                        return;
                    }
                    break;
                case 1006:
                    if (grantResults[0] == 0) {
                        loadPendingUri();
                        return;
                    }
                    break;
                // Unknown request codes return at once so the permission dialog is shown only for
                // this activity's own requests.
                default:
                    return;
            }
            showPermissionDialog();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Restores the camera output URI saved under "ss01", so a capture result that arrives
        // after the activity was recreated can still be found.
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
        // Action 1 is ACTION_UP; performClick is called only for views without a click listener,
        // and the touch is always consumed.
        if (motionEvent.getAction() == 1 && !view.hasOnClickListeners()) {
            view.performClick();
        }
        return true;
    }

    @Override
    public final void onUserLeaveHint() {
    }
}
