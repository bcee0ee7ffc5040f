/*
 * Runs the editor's background jobs off the main thread: restoring, adjusting and painting layers,
 * loading and saving session state, building and saving the output picture, and decoding and
 * cropping a chosen photo. Each instance is made for one kind and keeps only a weak reference to
 * MainActivity. doInBackground routes the work through runTask, decodeUri, saveLayerState or
 * splitLayerState, which return an Integer status where 0 means success. onPostExecute hands that
 * status to finishTask on the main thread, which updates the activity's views and dialogs. All
 * shared state lives in MainActivity fields such as cropState, previewBitmap, saveFlags, isLoading
 * and renderLock; loadBitmap fills cropState for a later applyCrop, and a successful preview
 * starts a save-photo job.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import brush.BrushSettings;
import buffer.BitmapBuffer;
import app.crop.CropState;
import app.crop.CropView2;
import metrics.Dimens;
import android.app.AlertDialog;
import android.media.ExifInterface;
import app.color.ColorMath;
import app.image.render.GeometryUtil;
import app.image.AppUtils;
import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;
import jp.eltabex.android.imaging.ColorConverter;
import media.MediaUtil;
import app.settings.AppSettings;
import app.settings.ImageInfo;
import model.SaveRequest;
import paint.PaintParams;
import app.core.SpriteRenderer;
import decode.ImageDecoder;
import files.FileNames;
import device.DeviceInfo;
import app.ui.ColorScheme;
import app.ui.LabeledItemLayout;
import app.ui.EditorPanel;
import app.ui.TabBarView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Declared with the raw AsyncTask type, so params and the result are plain Object and each job
 * casts them itself.
 */
public final class ActivityTask extends AsyncTask {

    /**
     * Kind 0 has no case in the constructor and falls to the default branch, which stores the same
     * weak reference as every other branch.
     */
    public static final int TASK_RESTORE_LAYERS = 0; // 保存済みレイヤを復元
    public static final int TASK_EDIT_PREVIEW   = 1; // 補正結果をレイヤに反映
    public static final int TASK_REBUILD_LAYERS = 2; // レイヤを再構成
    public static final int TASK_ENTER_PENCIL   = 3; // ブラシ描画をレイヤに反映
    public static final int TASK_LOAD_SESSION   = 4; // 作業状態をロード
    public static final int TASK_SAVE_PHOTO     = 5; // 画像を保存
    public static final int TASK_SAVE_STATE     = 6; // 作業レイヤを保存
    public static final int TASK_SPLIT_STATE    = 7; // 保存済みレイヤを分割して保存
    public static final int TASK_CREATE_PREVIEW = 8; // プレビュー作成
    public static final int TASK_APPLY_CROP     = 9; // トリミング結果を反映
    public static final int TASK_LOAD_BITMAP    = 10; // 画像ファイルを読込

    /** 共通エラーコード */
    private static final int ERR_CODE_UNKNOWN =  -1;
    private static final int ERR_CODE_URI     =  -2; // 非対応のビットマップ形式
    /**
     * Returned when an OutOfMemoryError is caught in createPreview, loadBitmap or applyCrop;
     * finishTask picks an out-of-memory message for it.
     */
    private static final int ERR_CODE_UOM     =  -3;
    private static final int ERR_CODE_NULL    =  -4; // ファイルパスを取得できない


    /**
     * Fixed in the constructor. doInBackground, onPostExecute, runTask, decodeUri and finishTask
     * all switch on it, so adding a job means adding a case to each of these switches; an unknown
     * value makes doInBackground return null.
     */
    public final int kind;

    /**
     * Each job calls get() on this reference; when the activity has been collected it yields null,
     * and the job returns ERR_CODE_UNKNOWN or skips its completion work.
     */
    public final Object target;


    /**
     * 処理中にActivityが破棄されても参照を保持しない
     */
    public ActivityTask(MainActivity activity, int k) {
        kind = k;
        // All branches, default included, store the same thing, so the stored reference never
        // depends on kind.
        switch (kind) {

        case TASK_EDIT_PREVIEW:
            target = new WeakReference<>(activity);
            break;

        case TASK_REBUILD_LAYERS:
            target = new WeakReference<>(activity);
            break;

        case TASK_ENTER_PENCIL:
            target = new WeakReference<>(activity);
            break;

        case TASK_LOAD_SESSION:
            target = new WeakReference<>(activity);
            break;

        case TASK_SAVE_PHOTO:
            target = new WeakReference<>(activity);
            break;

        case TASK_SAVE_STATE:
            target = new WeakReference<>(activity);
            break;

        case TASK_SPLIT_STATE:
            target = new WeakReference<>(activity);
            break;

        case TASK_CREATE_PREVIEW:
            target = new WeakReference<>(activity);
            break;

        case TASK_APPLY_CROP:
            target = new WeakReference<>(activity);
            break;

        case TASK_LOAD_BITMAP:
            target = new WeakReference<>(activity);
            break;

        default:
            target = new WeakReference<>(activity);
            break;
        }
    }

    /**
     * Runs on the worker thread. Kinds 0 to 5 and 8 go through runTask and ignore params.
     * TASK_SAVE_STATE expects a SaveRequest array and the two URI kinds expect a Uri array; only
     * the first element of either is read.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (kind) {

        case TASK_RESTORE_LAYERS:
            return runTask();

        case TASK_EDIT_PREVIEW:
            return runTask();

        case TASK_REBUILD_LAYERS:
            return runTask();

        case TASK_ENTER_PENCIL:
            return runTask();

        case TASK_LOAD_SESSION:
            return runTask();

        case TASK_SAVE_PHOTO:
            return runTask();

        case TASK_SAVE_STATE:
            return saveLayerState((SaveRequest[]) params);

        case TASK_SPLIT_STATE:
            return splitLayerState();

        case TASK_CREATE_PREVIEW:
            return runTask();

        case TASK_APPLY_CROP:
            return decodeUri((Uri[]) params);

        case TASK_LOAD_BITMAP:
            return decodeUri((Uri[]) params);

        default:
            return null;
        }
    }

    /**
     * Runs on the main thread after doInBackground. A kind outside the listed constants does
     * nothing here.
     */
    @Override
    public final void onPostExecute(Object result) {

        // Every kind returns an Integer. The casts here rely on doInBackground returning the
        // matching type.
        switch (kind) {

        case TASK_RESTORE_LAYERS:
            finishTask((Integer) result);
            break;

        case TASK_EDIT_PREVIEW:
            finishTask((Integer) result);
            break;

        case TASK_REBUILD_LAYERS:
            finishTask((Integer) result);
            break;

        case TASK_ENTER_PENCIL:
            finishTask((Integer) result);
            break;

        case TASK_LOAD_SESSION:
            finishTask((Integer) result);
            break;

        case TASK_SAVE_PHOTO:
            finishTask((Integer) result);
            break;

        case TASK_SAVE_STATE:
            finishTask((Integer) result);
            break;

        case TASK_SPLIT_STATE:
            finishTask((Integer) result);
            break;

        case TASK_CREATE_PREVIEW:
            finishTask((Integer) result);
            break;

        case TASK_APPLY_CROP:
            finishTask((Integer) result);
            break;

        case TASK_LOAD_BITMAP:
            finishTask((Integer) result);
            break;

        default:
            break;
        }
    }

    /**
     * ImageUriからBitmapを生成する
     * @param srcUri
     * @return
     */
    public final Integer decodeUri(Uri... srcUri) {
        int result;

        // TASK_APPLY_CROP crops and commits the image. Every other kind reaching here, in practice
        // TASK_LOAD_BITMAP, decodes the picture for the trim screen.
        switch (kind) {

        case TASK_APPLY_CROP:
            result = applyCrop(srcUri);
            break;

        default:
            result = loadBitmap(srcUri);
            break;
        }

        return result;
    }

    /**
     * タスク処理
     * @return
     */
    public final Integer runTask() {
        int result;

        // Only kinds 0 to 5 have their own case; TASK_CREATE_PREVIEW, and any other kind routed
        // here, falls to createPreview.
        switch (kind) {

        case TASK_RESTORE_LAYERS:
            result = restoreLayers();
            break;

        case TASK_EDIT_PREVIEW:
            result = editPreview();
            break;

        case TASK_REBUILD_LAYERS:
            result = rebuildLayers();
            break;

        case TASK_ENTER_PENCIL:
            result = enterPencilEdit();
            break;

        case TASK_LOAD_SESSION:
            result = loadSession();
            break;

        case TASK_SAVE_PHOTO:
            result = savePhoto();
            break;

        default:
            result = createPreview();
            break;
        }
        return Integer.valueOf(result);
    }

    /**
     * タスク処理（完了時）
     * @param result
     */
    public final void finishTask(Integer result) {
        // Every case first resolves the weak reference and stops when the activity is gone, so the
        // result of a job whose activity was destroyed is dropped.
        final MainActivity activity;

        switch (kind) {

        case TASK_RESTORE_LAYERS:
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            // applyEdits and the panel animation follow restoreLayers, which filled pendingBase
            // and pendingOverlay on the worker thread.
            activity.applyEdits(true);
            activity.animatePanelTransition(true, true, true);
            break;

        case TASK_EDIT_PREVIEW:
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            // editPreview has already written the adjusted buffers, so only a redraw is requested
            // here.
            activity.editCanvas.requestRender();
            break;

        case TASK_REBUILD_LAYERS:
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            // The texture refresh comes before the render request, so the requested frame follows
            // the refresh of the layers rebuilt by commitHistory.
            activity.editCanvas.refreshTextures();
            activity.editCanvas.requestRender();
            break;

        case TASK_ENTER_PENCIL:
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            activity.editCanvas.requestRender();
            break;

        case TASK_LOAD_SESSION: {
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            boolean errorFlag;

            try {
                // Zero available permits is read as the render thread holding the lock. The loop
                // runs at most 50 rounds of 100 ms and then proceeds whether or not a permit came
                // back. The sleeps happen on the main thread, since this is onPostExecute.
                if (activity.editCanvas.renderer.frameLock.availablePermits() == 0) {
                    // 描画スレッドの処理終了を待つ（最大5秒）
                    for (int i = 0; i < 50 && activity.editCanvas.renderer.frameLock.availablePermits() == 0; i++) {
                        Thread.sleep(100L);
                    }
                }

                activity.showProgressView(null, true);

                // On success the start menu is removed and the editor enters view mode 2 with
                // layers 0, 1, 3 and 4 hidden and only layer 2 shown. startMode 1 is then stored
                // in appSettings.
                if (result.intValue() == 0) {
                    activity.removeStartMenu();
                    activity.updateUndoRedoButtons();
                    activity.setControlsEnabled(true);
                    AppUtils.resumeRenderer(activity.editCanvas, true);
                    activity.setViewMode(2);
                    activity.editCanvas.setLayerVisible(0, false);
                    activity.editCanvas.setLayerVisible(1, false);
                    activity.editCanvas.setLayerVisible(4, false);
                    activity.editCanvas.setLayerVisible(3, false);
                    activity.editCanvas.setLayerVisible(2, true);
                    activity.editCanvas.refreshTextures();
                    activity.appSettings.startMode = 1;
                    errorFlag = false;
                }
                else {
                    errorFlag = true;
                }
            } catch (Exception e) {
                errorFlag = true;
            }

            // On failure the activity returns to view mode 4 and the start menu before the error
            // dialog appears.
            if (errorFlag) {
                // エラーメッセージ出力
                activity.setViewMode(4);
                activity.resetToStartMenu();
                activity.showInfoDialog(activity.getString(R.string.error),
                        activity.getString(R.string.msg_load_session_error));
            }
            break;
        }

        case TASK_SAVE_PHOTO: {
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            // Runs for both outcomes, before the result is checked.
            activity.showProgressView(null, true);

            if (result.intValue() == 0) {
                // Any earlier completePanel is detached before a new one is built and stored in
                // its place.
                AppUtils.detachFromParent(activity.completePanel);
                ColorScheme scheme = activity.colorScheme;
                Point screenSize = activity.screenSize;
                String message = activity.getString(R.string.msg_save_bitmap_success);
                int accentColor = scheme.accentColor;
                String[] titles = {activity.getString(R.string.preview_title_load_photo),
                        activity.getString(R.string.preview_title_back_to_preview),
                        activity.getString(R.string.preview_title_back_to_top),
                        activity.getString(R.string.preview_title_close_app)};
                String[] subTitles = {activity.getString(R.string.preview_sub_title_load_photo),
                        activity.getString(R.string.preview_sub_title_back_to_preview),
                        activity.getString(R.string.preview_sub_title_back_to_top),
                        activity.getString(R.string.preview_sub_title_close_app)};

                // 保存完了パネルの生成
                TabBarView panel = new TabBarView(activity);
                Context context = panel.getContext();
                // Each item is square; at a density of 2.0 it is 240 px on a side.
                int itemSize = (int) (Dimens.density * 120.0F);
                TextView messageView = new TextView(context);
                messageView.setTextColor(panel.activeColor);
                messageView.setBackgroundColor(0);
                float textSize = 18;
                messageView.setTextSize(textSize);
                messageView.setGravity(17);
                messageView.setText(message);
                messageView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                messageView.setBackgroundColor(0);
                panel.titleView = messageView;
                AppUtils.addChildView(panel, messageView);

                ArrayList labels = panel.labelViews;
                ArrayList items = panel.buttons;
                // Builds four items, one for each entry of titles and subTitles. Each item is
                // tagged with its index 0 to 3 and uses the panel as its click and touch listener.
                for (int i = 0; i < 4; i++) {
                    LabeledItemLayout item = new LabeledItemLayout(context);
                    item.setTag(Integer.valueOf(i));
                    item.setBackgroundColor(-15000805);
                    item.setLabelColor(panel.activeColor);
                    item.label.setTextSize(14);
                    item.label.setText(subTitles[0]);
                    item.setOnClickListener(panel);
                    item.setSoundEffectsEnabled(false);
                    item.setOnTouchListener(panel);
                    item.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
                    item.setBackgroundColor(0);

                    TextView labelView = new TextView(context);
                    labelView.setTextColor(panel.activeColor);
                    labelView.setBackgroundColor(0);
                    labelView.setTextSize(textSize);
                    labelView.setGravity(17);
                    labelView.setText(titles[i]);
                    labelView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                    labelView.setBackground(AppUtils.createOutlineDrawable(panel.activeColor));

                    String subTitle = subTitles[i];
                    float size = itemSize;
                    // With itemSize 240, attachContent gets 96 and iconSize is 144. The label's
                    // first two layout values become (240 − 144) × 0.5 = 48 and (240 × 0.675 −
                    // 144) × 0.5 = 9.
                    item.attachContent(labelView, subTitle, (int) (size * 0.4F));
                    int iconSize = (int) (0.6F * size);
                    labelView.setLayoutParams(AppUtils.createLinearParams((int) ((itemSize - iconSize) * 0.5F),
                            (int) ((size * 0.675F - iconSize) * 0.5F), iconSize, iconSize));
                    // items and labels are the panel's own buttons and labelViews lists, so index
                    // i in both refers to the same entry.
                    items.add(item);
                    labels.add(labelView);
                    AppUtils.addChildView(panel, item);
                }

                // Layout happens before the colors change below. The following loop repaints every
                // item and label with the new activeColor, −1, because they were built with the
                // old one.
                panel.layoutChildren(screenSize.x, screenSize.y);
                panel.setBackgroundColor(ColorMath.withAlpha(0.8F, -16777216));
                panel.activeColor = -1;
                panel.inactiveColor = accentColor;
                panel.titleView.setTextColor(-1);
                for (int i = 0; i < items.size(); i++) {
                    ((LabeledItemLayout) items.get(i)).setLabelColor(panel.activeColor);
                    TextView labelView = (TextView) labels.get(i);
                    labelView.setTextColor(panel.activeColor);
                    labelView.setBackground(AppUtils.createOutlineDrawable(panel.activeColor));
                }
                panel.listener = activity;
                activity.completePanel = panel;
                AppUtils.addChildView(activity.rootLayout, panel);
                activity.animateFadeView(false, true);

                AppSettings settings = activity.appSettings;
                boolean reviewShown;
                // Only when reviewEnabled is 0 is the save counter advanced and the settings
                // saved; otherwise the review prompt is never considered.
                if (settings.reviewEnabled == 0) {
                    settings.startMode = 1;
                    int count = settings.reviewAfterCount + 1;
                    settings.reviewAfterCount = count;
                    // 保存回数が3,6,10,15回目、または20回超で15の倍数回目のときにレビューを依頼
                    if (count != 3 && count != 6 && count != 10 && count != 15 && (count <= 20 || count % 15 != 0)) {
                        reviewShown = false;
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.XPAAlertDialogStyle);
                        builder.setTitle(activity.getString(R.string.title_review_2));
                        builder.setMessage(activity.getString(R.string.msg_review_2));
                        builder.setIcon(R.mipmap.ic_launcher);
                        String refuseText = activity.getString(R.string.msg_review_refuse);
                        ReviewDialogListener refuseListener = new ReviewDialogListener(activity, 4);
                        builder.setNeutralButton(refuseText, refuseListener);
                        builder.setNegativeButton(activity.getString(R.string.msg_review_later),
                                new ReviewDialogListener(activity, 3));
                        builder.setPositiveButton(activity.getString(R.string.msg_review_ok),
                                new ReviewDialogListener(activity, 2));
                        // The dialog cannot be closed by touching outside it. getButton(-1) and
                        // getButton(-2) are the positive and negative buttons, whose click sounds
                        // are turned off; the neutral button keeps its sound.
                        AlertDialog dialog = builder.show();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getButton(-1).setSoundEffectsEnabled(false);
                        dialog.getButton(-2).setSoundEffectsEnabled(false);
                        reviewShown = true;
                    }
                    // The settings are written to FileNames.names[0] after every counted save,
                    // whether or not the prompt appeared.
                    settings.save(activity, FileNames.names[0]);
                }
                else {
                    reviewShown = false;
                }

                // The interstitial ad is shown only when no review prompt appeared, so one save
                // never brings both. Without a loaded ad, continueAfterAd runs at once.
                if (!reviewShown) {
                    InterstitialAd interstitialAd = activity.interstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.show(activity);
                    }
                    else {
                        activity.continueAfterAd();
                    }
                }
            }
            else {
                Toast.makeText(activity, activity.getString(R.string.msg_save_bitmap_error), Toast.LENGTH_LONG).show();
            }
            // isLoading is cleared on success and failure alike, after the panel or the toast.
            activity.isLoading = false;
            break;
        }

        case TASK_SAVE_STATE:
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            // Only ERR_CODE_UNKNOWN produces a message; a 0 result leaves the screen as it is.
            if (result.intValue() == ERR_CODE_UNKNOWN) {
                activity.showProgressView(null, true);
                activity.setViewMode(4);
                activity.showInfoDialog(activity.getString(R.string.error),
                        activity.getString(R.string.msg_load_bitmap_unknown_error));
                activity.resetToStartMenu();
            }
            break;

        case TASK_SPLIT_STATE:
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            // Same handling as TASK_SAVE_STATE, here for the files written by splitLayerState.
            if (result.intValue() == ERR_CODE_UNKNOWN) {
                activity.showProgressView(null, true);
                activity.setViewMode(4);
                activity.showInfoDialog(activity.getString(R.string.error),
                        activity.getString(R.string.msg_load_bitmap_unknown_error));
                activity.resetToStartMenu();
            }
            break;

        case TASK_CREATE_PREVIEW: {
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            // The preview path needs both a 0 result and a non-null previewBitmap; if either is
            // missing, control falls through to the error handling below.
            if (result.intValue() == 0) {
                Bitmap preview = activity.previewBitmap;
                if (preview != null) {
                    // プレビューパネルの生成
                    AppUtils.detachFromParent(activity.previewPanel);
                    ColorScheme scheme = activity.colorScheme;
                    Point screenSize = activity.screenSize;
                    int textColor = scheme.accentColor;
                    // The panel colors go into a new ColorScheme filled by copyTo and are
                    // overridden when the background is −16777216; the activity's colorScheme
                    // field is not reassigned.
                    ColorScheme panelScheme = new ColorScheme();
                    scheme.copyTo(panelScheme);
                    if (panelScheme.backgroundColor == -16777216) {
                        panelScheme.normalTextColor = -1;
                        panelScheme.borderColor = -1;
                        panelScheme.accentColor = -15000805;
                        if (panelScheme.accentColor == -1) {
                            panelScheme.normalTextColor = -3355444;
                            panelScheme.borderColor = -3355444;
                        }
                        textColor = -1;
                    }
                    EditorPanel panel = new EditorPanel(activity);
                    panel.layoutChildren(screenSize.x, screenSize.y);
                    panel.setBackgroundColor(scheme.backgroundColor);
                    panel.colors = panelScheme;
                    panel.titleView.setTextColor(textColor);
                    panel.subtitleView.setTextColor(textColor);
                    panel.saveButton.setTextColor(panel.colors.normalTextColor);
                    panel.saveButton.setBackgroundColor(panel.colors.accentColor);
                    panel.dimLayer.setBackgroundColor(panel.colors.backgroundColor);
                    String title = activity.getString(R.string.title_preview);
                    String saveLabel = activity.getString(R.string.tool_save_photo);
                    panel.titleView.setText(title);
                    panel.subtitleView.setText("");
                    panel.saveButton.setText(saveLabel);
                    int titleSize = Dimens.titleTextSize;
                    panel.titleView.setGravity(17);
                    AppUtils.setTextSizePx(panel.titleView, titleSize);
                    panel.host = activity;
                    panel.overlay.setImageBitmap(preview);
                    activity.previewPanel = panel;

                    // When isLoading is already set, the panel is shown and the job stops here;
                    // otherwise the flow goes straight on to saving.
                    if (activity.isLoading) {
                        activity.showPreviewPanel();
                        activity.showProgressView(null, true);
                        activity.copyLayerBitmaps();
                        return;
                    }

                    // 続けて画像の保存を開始
                    activity.isLoading = true;
                    activity.showProgressView(activity.getString(R.string.msg_saving), false);
                    // Chains a TASK_SAVE_PHOTO job. savePhoto reads the previewBitmap that
                    // createPreview just stored, and runTask ignores the three null arguments.
                    new ActivityTask(activity, TASK_SAVE_PHOTO).execute(new Void[]{null, null, null});
                    return;
                }
            }

            // エラーメッセージ出力
            activity.showProgressView(null, true);
            // Reached when the result is nonzero or previewBitmap is null. Only ERR_CODE_UOM gets
            // its own text; every other code, and a missing preview, uses the generic one.
            activity.copyLayerBitmaps();
            activity.setControlsEnabled(true);
            String unknownMsg = activity.getString(R.string.msg_create_preview_unknown_error);
            activity.showInfoDialog(activity.getString(R.string.error),
                    result.intValue() == ERR_CODE_UOM ? activity.getString(R.string.msg_create_preview_outofmemory_error)
                        : unknownMsg);
            break;
        }

        case TASK_APPLY_CROP: {
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            boolean errorFlag = false;

            try {
                try {
                    // Same bounded wait on frameLock as in TASK_LOAD_SESSION.
                    if (activity.editCanvas.renderer.frameLock.availablePermits() == 0) {
                        // 描画スレッドの処理終了を待つ（最大5秒）
                        for (int i = 0; i < 50 && activity.editCanvas.renderer.frameLock.availablePermits() == 0; i++) {
                            Thread.sleep(100L);
                        }
                    }

                    if (result.intValue() != 0) {
                        errorFlag = true;
                    }
                } catch (Exception e) {
                    errorFlag = true;
                }

                if (!errorFlag) {
                    try {
                        // As after a session load, the start menu goes and the edit bars come.
                        activity.removeStartMenu();
                        activity.setControlsEnabled(true);
                        AppUtils.resumeRenderer(activity.editCanvas, true);
                        activity.setViewMode(2);
                        // startMode is set to 0 here, unlike the 1 stored after a session load.
                        activity.appSettings.startMode = 0;
                        activity.showProgressView(null, true);
                    } catch (Exception e) {
                    }
                }
            } finally {
                // Clearing bit value 8 of activity.flags in finally means it drops on success, on
                // failure and after an exception above.
                activity.flags &= ~8;
            }

            // On error, the data is reset and the start menu comes back before the message is
            // shown. The error code picks the message, and unknown codes use the generic text.
            if (errorFlag) {
                // エラーメッセージ出力
                activity.setViewMode(4);
                activity.resetState();
                activity.showStartMenu();
                String msg = activity.getString(R.string.msg_load_bitmap_unknown_error);
                switch (result.intValue()) {
                case ERR_CODE_UOM:
                    msg = activity.getString(R.string.msg_load_bitmap_outofmemory_error);
                    break;
                case ERR_CODE_URI:
                    msg = activity.getString(R.string.msg_load_bitmap_format_error);
                    break;
                case ERR_CODE_NULL:
                    msg = activity.getString(R.string.msg_load_bitmap_filepath_error);
                    break;
                }
                activity.showInfoDialog(activity.getString(R.string.error), msg);
                activity.showProgressView(null, true);
            }
            // enableStartMenu runs for both outcomes.
            activity.enableStartMenu();
            break;
        }

        default: {
            if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null)
                break;

            boolean errorFlag;

            try {
                // Reached by TASK_LOAD_BITMAP. On success the decoded cropState.bitmap is shown in
                // the trim view, and when imageSet is true the previous image is cleared first.
                if (result.intValue() == 0) {
                    CropView2 trimView = activity.trimView;
                    Bitmap bitmap = activity.cropState.bitmap;
                    if (trimView.imageSet) {
                        AppUtils.clearImage(trimView.imageView);
                    }
                    trimView.imageView.setImageBitmap(bitmap);
                    if (bitmap != null) {
                        trimView.updateImageRect();
                    }
                    // DelayedAction with code 12 is posted to run after 200 ms. postDelayed
                    // returns false when the main looper is quitting, and in that case the
                    // progress view call is made at once.
                    if (!new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(activity, 12), 200)) {
                        activity.showProgressView(null, true);
                    }
                    errorFlag = false;
                }
                else {
                    errorFlag = true;
                }
            } catch (Exception e) {
                errorFlag = true;
            } finally {
                // Bit value 8 of activity.flags is cleared on every path here, as in
                // TASK_APPLY_CROP.
                activity.flags &= ~8;
            }

            // After a failed load, the decoded bitmap is freed and cropState is cleared. The
            // next load therefore starts without any crop state.
            if (errorFlag) {
                // エラーメッセージ出力
                CropState state = activity.cropState;
                AppUtils.recycleBitmap(state.bitmap);
                state.bitmap = null;
                activity.cropState = null;
                activity.removeCropView();
                activity.enableStartMenu();

                // showStartMenu is called only while the start menu still exists.
                if (activity.startMenu != null) {
                    activity.showStartMenu();
                }

                // Same code-to-message mapping as in TASK_APPLY_CROP: −3, −2 and −4 get specific
                // texts, and anything else gets the generic one.
                String msg = activity.getString(R.string.msg_load_bitmap_unknown_error);
                switch (result.intValue()) {
                case ERR_CODE_UOM:
                    msg = activity.getString(R.string.msg_load_bitmap_outofmemory_error);
                    break;
                case ERR_CODE_URI:
                    msg = activity.getString(R.string.msg_load_bitmap_format_error);
                    break;
                case ERR_CODE_NULL:
                    msg = activity.getString(R.string.msg_load_bitmap_filepath_error);
                    break;
                }

                activity.showInfoDialog(activity.getString(R.string.error), msg);
                activity.showProgressView(null, true);

                // Without the start menu, controls are enabled only if the renderer is ready.
                if (activity.startMenu == null) {
                    activity.setControlsEnabled(activity.editCanvas.isCanvasReady());
                }
            }
            break;
        }
        }
    }

    /**
     * 保存済みのレイヤ画像を復元
     * @return
     */
    private int restoreLayers() {
        // Runs on the worker thread and rebuilds the edit layers from the saved state file
        // stateNames[1]. Any exception gives ERR_CODE_UNKNOWN.
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        ImageDecoder selection = activity.appliedSelection;

        try {
            Context context = activity.getApplicationContext();
            BitmapBuffer baseBuffer = AppUtils.loadStateFile(context, FileNames.stateNames[1]);
            BitmapBuffer layerBuffer = new BitmapBuffer();
            Point canvasSize = activity.imageInfo.canvasSize;
            // The overlay buffer takes its size from imageInfo.canvasSize, not from the loaded
            // buffer.
            layerBuffer.allocate(canvasSize.x, canvasSize.y, 4);

            // Transforms baseBuffer into layerBuffer using the matrix from appliedAdjustment, the
            // applied brush strength and overlayMask; the second argument is passed as null.
            GeometryUtil.transformLayer(context, baseBuffer, null, layerBuffer,
                    activity.appliedAdjustment.buildMatrix(), activity.appliedAdjustment,
                    activity.appliedToolState.brush.strength * 1.0F, activity.overlayMask);

            // Both buffers are handed to the activity before renderLayer receives pendingOverlay.
            activity.pendingBase = baseBuffer;
            activity.pendingOverlay = layerBuffer;

            AppUtils.renderLayer(context,
                    FileNames.ordinalOf(selection.tool),
                    activity.appliedPaintParams, activity.pendingOverlay, null,
                    1.0F);

            // Tool ordinal 2 skips the alpha step. For other tools, a paint value below 1 scales
            // the overlay's alpha: 0.5 halves it, while 1.0 or more leaves it unchanged.
            if (FileNames.ordinalOf(selection.tool) != 2) {
                float alpha = activity.appliedPaintParams.getValue(FileNames.ordinalOf(selection.tool));
                if (alpha < 1.0F) {
                    // アルファ値を減算
                    BitmapBuffer layer = activity.pendingOverlay;
                    ColorConverter.multiplyAlpha(layer.data, layer.width, layer.height, alpha);
                }
            }
            return 0;
        } catch (Exception e) {
        }

        return ERR_CODE_UNKNOWN;
    }

    /**
     * 補正結果をレイヤに反映
     * @return
     */
    private int editPreview() {
        // Runs on the worker thread. It releases activity.renderLock in finally, so the caller
        // must have taken a permit before executing. The release, and clearing isLoading, happen
        // on every path past the activity check, exceptions included.
        final MainActivity activity;
        int opStatus = 0;
        Semaphore lock;
        Context context;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        lock = activity.renderLock;
        context = activity.getApplicationContext();

        try {
            // During a live preview (a drag), only the sub-scale buffers are adjusted. Otherwise
            // the main buffers are adjusted and then synced into subScaleOverlay.
            if (activity.livePreview) {
                activity.applyAdjustedLayer(
                        activity.editedToolState,
                        activity.editedAdjustment,
                        activity.subScaleBase,
                        activity.subScaleOverlay,
                        activity.subScaleOverlay,
                        activity.imageInfo.subScale);
            }
            else {
                activity.applyAdjustedLayer(
                        activity.editedToolState,
                        activity.editedAdjustment,
                        activity.mainScaleBase,
                        activity.mainScaleOverlay,
                        activity.mainScaleOverlay,
                        activity.imageInfo.mainScale);

                MediaUtil.resample(context, activity.subScaleOverlay, activity.mainScaleOverlay);
            }
        } catch (Exception e) {
            opStatus = ERR_CODE_UNKNOWN;
        } finally {
            lock.release();

            // ここでリリースしないと表示がブロックされる
            activity.isLoading = false;
        }

        return opStatus;
    }

    /**
     * レイヤを再構成
     * @return
     */
    private int rebuildLayers() {
        // commitHistory gets the current livePreview flag and false. The same renderLock and
        // isLoading release rules as in editPreview apply.
        final MainActivity activity;
        int opStatus = 0;
        Semaphore lock;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        lock = activity.renderLock;

        try {
            activity.commitHistory(activity.livePreview, false);
        } catch (Exception e) {
            opStatus = ERR_CODE_UNKNOWN;
        } finally {
            lock.release();
            activity.isLoading = false;
        }

        return opStatus;
    }

    /**
     * ブラシ、消しゴムをレイヤに反映
     * @return
     */
    private int enterPencilEdit() {
        // Follows the same renderLock contract as editPreview: the permit is released in finally,
        // and isLoading is cleared on every path past the activity check.
        final MainActivity activity;
        int err = 0;
        Semaphore lock;
        Context context;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        lock = activity.renderLock;
        context = activity.getApplicationContext();

        try {
            // The stroke uses a PaintParams filled by copyTo from editedPaintParams, with its
            // spray amount then set to 1.0.
            PaintParams paint = new PaintParams();
            activity.editedPaintParams.copyTo(paint);
            ((BrushSettings) paint.spray).amount = 1.0F;

            ImageDecoder selection = activity.editedSelection;
            ImageInfo info = activity.imageInfo;

            // During a live preview (a drag), the sub-scale buffers are used. Otherwise the
            // main-scale buffers are used and then copied into subScaleOverlay.
            if (activity.livePreview) {
                // applyBrushStroke takes the overlay before the base, the reverse of the order
                // used by applyAdjustedLayer.
                activity.applyBrushStroke(
                        FileNames.ordinalOf(selection.tool),
                        paint,
                        activity.subScaleOverlay,
                        activity.subScaleBase,
                        info.subScale);
            }
            else {
                activity.applyBrushStroke(
                        FileNames.ordinalOf(selection.tool),
                        paint,
                        activity.mainScaleOverlay,
                        activity.mainScaleBase,
                        info.mainScale);

                MediaUtil.resample(context, activity.subScaleOverlay, activity.mainScaleOverlay);
            }
        } catch (Exception e) {
            err = ERR_CODE_UNKNOWN;
        } finally {
            lock.release();

            // ここでリリースしないと表示がブロックされる
            activity.isLoading = false;
        }

        return err;
    }

    /**
     * 作業状態をロード
     * @return
     */
    private int loadSession() {
        // The status is 0 only when tryLoadImage returns true. A false return or an exception both
        // become ERR_CODE_UNKNOWN, which finishTask turns into the load-session error.
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        try {
            if (activity.tryLoadImage()) {
                return 0;
            }
        }
        catch (Exception e) {
        }

        return ERR_CODE_UNKNOWN;
    }

    /**
     * 画面画像保存
     * @return
     */
    private int savePhoto() {
        // Starts as ERR_CODE_UNKNOWN, so a missing activity or an exception reports failure.
        // Otherwise the status from saveBitmapToGallery is passed through unchanged, and
        // finishTask treats only 0 as success.
        int result = ERR_CODE_UNKNOWN;
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return result;
        }

        try {
            String appName = activity.getString(R.string.app_save_dir_name);
            String fileName = activity.getString(R.string.app_save_file_name);
            result =
                    AppUtils.saveBitmapToGallery(activity.previewBitmap, activity, appName, fileName);
        }
        catch (Exception e) {
        }

        return result;
    }

    /**
     * プレビュー作成
     * @return
     */
    private int createPreview() {
        int result = 0;
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        Bitmap bitmap;
        try {
            bitmap = activity.renderOutputBitmap();
        }
        catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to map to
            // ERR_CODE_UOM.
            result = ERR_CODE_UOM;
            bitmap = null;
        } catch (Exception e) {
            result = ERR_CODE_UNKNOWN;
            bitmap = null;
        }

        // On failure previewBitmap is overwritten with null, so the TASK_CREATE_PREVIEW completion
        // finds no preview and reports the error.
        activity.previewBitmap = bitmap;

        return result;
    }

    /**
     * 作業レイヤをストレージに保存
     * @param requests
     * @return
     */
    private int saveLayerState(SaveRequest[] requests) {
        // Writes up to four state files: stateNames[0] holds the full-size buffer when one is
        // present, [1] the main buffer, and [2] and [3] the mask and overlay split from it.
        int result = 0;
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        // Only the first element of requests is used. A null request writes nothing but still
        // returns 0.
        SaveRequest request = requests[0];

        try {
            Context context = activity.getApplicationContext();
            if (request != null) {
                BitmapBuffer fullSize = request.fullSizeBuffer;
                if (fullSize != null) {
                    AppUtils.saveStateFile(context, FileNames.stateNames[0], fullSize);
                    // The full-size reference is dropped from the request once it has been
                    // written.
                    request.fullSizeBuffer = null;
                }
                // saveFlags bit 2 is cleared once the full-size buffer is handled. It is cleared
                // even when there was no full-size buffer to write.
                activity.saveFlags &= ~2;

                AppUtils.saveStateFile(context, FileNames.stateNames[1], request.mainBuffer);

                BitmapBuffer source = request.mainBuffer;
                BitmapBuffer maskBuffer = new BitmapBuffer();
                BitmapBuffer overlayBuffer = new BitmapBuffer();
                ImageInfo info = activity.imageInfo;
                Point maskSize = info.maskSize;
                maskBuffer.width = maskSize.x;
                maskBuffer.height = maskSize.y;
                Point overlaySize = info.overlaySize;
                overlayBuffer.width = overlaySize.x;
                overlayBuffer.height = overlaySize.y;
                // The split buffers take their sizes from imageInfo and must be sized before the
                // call. The files are written only after the split.
                MediaUtil.resampleIntoEach(context, source, new BitmapBuffer[]{maskBuffer, overlayBuffer});

                AppUtils.saveStateFile(context, FileNames.stateNames[2], maskBuffer);
                AppUtils.saveStateFile(context, FileNames.stateNames[3], overlayBuffer);
            }
        } catch (Exception e) {
            result = ERR_CODE_UNKNOWN;
        }

        // This line is outside the try, so saveFlags value 1 is cleared on success, on failure and
        // for a null request alike.
        activity.saveFlags &= ~1;

        return result;
    }

    /**
     * 保存済みレイヤを分割して保存
     * @return
     */
    private int splitLayerState() {
        // Works the reverse way from the save: it reads the full-size file stateNames[0] and
        // writes the three scaled files [1], [2] and [3] that saveLayerState also produces.
        int result = 0;
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        try {
            Context context = activity.getApplicationContext();
            BitmapBuffer source = AppUtils.loadStateFile(context, FileNames.stateNames[0]);
            BitmapBuffer layerBuffer = new BitmapBuffer();
            BitmapBuffer maskBuffer = new BitmapBuffer();
            BitmapBuffer overlayBuffer = new BitmapBuffer();
            ImageInfo info = activity.imageInfo;
            Point layerSize = info.layerSize;
            layerBuffer.width = layerSize.x;
            layerBuffer.height = layerSize.y;
            Point maskSize = info.maskSize;
            maskBuffer.width = maskSize.x;
            maskBuffer.height = maskSize.y;
            Point overlaySize = info.overlaySize;
            overlayBuffer.width = overlaySize.x;
            overlayBuffer.height = overlaySize.y;
            // The target sizes come from imageInfo. Each buffer gets only its width and height
            // before this call.
            MediaUtil.resampleIntoEach(context, source, new BitmapBuffer[]{layerBuffer, maskBuffer, overlayBuffer});
            // The source is released before the writes, since only the three results are needed
            // from here on.
            source.release();

            AppUtils.saveStateFile(context, FileNames.stateNames[1], layerBuffer);
            AppUtils.saveStateFile(context, FileNames.stateNames[2], maskBuffer);
            AppUtils.saveStateFile(context, FileNames.stateNames[3], overlayBuffer);
        } catch (Exception e) {
            result = ERR_CODE_UNKNOWN;
        }

        // As in saveLayerState, saveFlags value 1 is cleared whatever the outcome.
        activity.saveFlags &= ~1;

        return result;
    }

    /**
     * トリミング用の画像を読込
     * @param srcUri
     * @return
     */
    private int loadBitmap(Uri... srcUri) {
        // Decodes the picture for the trim screen into activity.cropState.bitmap; cropState must
        // already be non-null. A null URI returns 0 without changing it. The other results are −4
        // when no readable path is found, −1 when decoding fails, −2 when the bitmap is not
        // ARGB_8888, and −3 on OutOfMemoryError.
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        Uri loadUri = srcUri[0];
        final AppSettings settings = activity.appSettings;

        if (loadUri != null) {
            try {
                // A fresh ImageInfo rather than activity.imageInfo, so configure and fitToImage
                // here work on a local object.
                ImageInfo info = new ImageInfo();
                Bitmap bitmap;

                String fpath = AppUtils.getPathFromUri(activity, loadUri);
                File file = null;
                if (fpath != null)
                    file = new File(fpath);
                // The copy into FileNames.names[8] under getFilesDir covers a path that is null,
                // missing or zero-length. A nonzero copy status leaves fpath null.
                if (file == null || !file.exists() || file.length() == 0) {
                    // 直接参照できない場合はアプリ領域にコピーする
                    file = new File(activity.getFilesDir(), FileNames.names[8]);
                    if (AppUtils.copyStreamToFile(activity, loadUri, file) == 0) {
                        fpath = file.getAbsolutePath();
                    }
                    else {
                        fpath = null;
                    }
                }

                if (fpath != null) {
                    CropState cropState = activity.cropState;
                    int rot;

                    try {
                        // Exifのイメージ回転情報を取り出す
                        ExifInterface reader = new ExifInterface(fpath);
                        String value = reader.getAttribute("Orientation");
                        // A missing tag gives 0, and read or parse errors also give 0.
                        rot = value != null ? Integer.parseInt(value) : 0;
                    }
                    catch (Exception e) {
                        rot = 0;
                    }

                    // The Exif orientation value is kept in cropState.sampleSize and copied into
                    // cropState.flipState.
                    cropState.sampleSize = rot;
                    activity.cropState.flipState = activity.cropState.sampleSize;

                    info.configure(
                            SpriteRenderer.maxTextureSize,
                            DeviceInfo.totalMemory,
                            settings.imageResolution);

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    // This is a bounds-only decode. The source width goes into cropState.rotation
                    // and the height into cropState.exifOrientation, and applyCrop reads them back
                    // for its own sample size.
                    BitmapFactory.decodeFile(fpath, opt);
                    activity.cropState.rotation = opt.outWidth;
                    activity.cropState.exifOrientation = opt.outHeight;
                    // 1024 is used when imageResolution is 2; otherwise minScale is the
                    // info.maxSize set by configure.
                    float minScale = 1024;
                    if (settings.imageResolution != 2) {
                        minScale = info.maxSize;
                    }
                    // For a 4000 × 3000 source and minScale 1024, floor(3.9) = 3 and floor(2.9) =
                    // 2, so inSampleSize is 3. A source smaller than minScale gives 0, which
                    // BitmapFactory treats like 1.
                    int scaling = Math.max(
                            (int) Math.floor(
                                    AppUtils.safeDivide(activity.cropState.rotation,
                                            minScale)
                                    ),
                            (int) Math.floor(
                                    AppUtils.safeDivide(opt.outHeight,
                                            minScale))
                            );
                    opt.inJustDecodeBounds = false;
                    opt.inMutable = true;
                    opt.inSampleSize = scaling;
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    bitmap = BitmapFactory.decodeFile(fpath, opt);

                    // The retry copies the stream again into the same app file and decodes it with
                    // the same options. A failed copy or a second failed decode leaves fpath null.
                    if (bitmap == null) {
                        // デコードできない場合はコピーしたファイルで再試行
                        file = new File(activity.getFilesDir(), FileNames.names[8]);
                        if (AppUtils.copyStreamToFile(activity, loadUri, file) == 0) {
                            fpath = file.getAbsolutePath();
                            bitmap = BitmapFactory.decodeFile(fpath, opt);
                            if (bitmap == null) {
                                fpath = null;
                            }
                        }
                        else {
                            fpath = null;
                        }
                    }

                    if (bitmap != null) {
                        int maxSize_ = Math.max(bitmap.getWidth(),
                                bitmap.getHeight());
                        float scale;
                        // scale shrinks the longer side to minScale: a 2000 × 1500 result with
                        // minScale 1024 gives 1024 / 2000 = 0.512. Images already within minScale
                        // keep 1.0.
                        if (maxSize_ <= 0 || minScale >= maxSize_)
                            scale = 1.0f;
                        else {
                            scale = AppUtils.safeDivide(minScale,
                                    maxSize_);
                        }

                        // The call is skipped only when scale is 1 and the orientation in
                        // sampleSize is 1; a missing tag (0) still goes through
                        // rotateAndScaleBitmap. The original bitmap is recycled only when a
                        // different bitmap comes back.
                        if (scale != 1.0f || activity.cropState.sampleSize != 1) {
                            Bitmap b2 = AppUtils.rotateAndScaleBitmap(scale, activity.cropState.sampleSize,
                                    bitmap);
                            if (b2 != bitmap) {
                                AppUtils.recycleBitmap(bitmap);
                            }
                            bitmap = b2;
                        }
                        // fitToImage uses the final decoded size, and the displaySize it yields is
                        // copied into trimView.lastSize.
                        info.fitToImage(
                                bitmap.getWidth(), bitmap.getHeight(), SpriteRenderer.maxTextureSize);
                        Point imageSize = activity.trimView.lastSize;
                        Point displaySize = info.displaySize;
                        imageSize.x = displaySize.x;
                        imageSize.y = displaySize.y;
                        // The photo's own aspect, for the trim screen's Original preset.
                        activity.trimView.bounds.set(displaySize.x, displaySize.y);
                    }
                }
                else {
                    bitmap = null;
                }

                // The checks run in this order, so a missing path takes precedence over a failed
                // decode.
                if (fpath == null) {
                    return ERR_CODE_NULL;
                }
                if (bitmap == null) {
                    return ERR_CODE_UNKNOWN;
                }
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    return ERR_CODE_URI;
                }
                // The bitmap is stored only after all checks pass; applyCrop later takes it from
                // here.
                activity.cropState.bitmap = bitmap;
            }
            catch (OutOfMemoryError e) {
                return ERR_CODE_UOM;
            } catch (Exception e) {
                return ERR_CODE_UNKNOWN;
            }
        }

        return 0;
    }

    /**
     * トリミング結果を反映
     * @param srcUri
     * @return
     */
    private int applyCrop(Uri... srcUri) {
        // Crops the image chosen in the trim screen and hands it to processBitmap.
        // activity.cropState is taken and set to null at once, so it is used only once. With a
        // null URI or no crop state, nothing is processed and 0 is returned.
        final MainActivity activity;

        if (target == null || (activity = ((WeakReference<MainActivity>) target).get()) == null) {
            return ERR_CODE_UNKNOWN;
        }

        Uri loadUri = srcUri[0];
        ImageInfo info = activity.imageInfo;
        CropState cropState = activity.cropState; // トリミング設定情報
        activity.cropState = null;

        int result = 0;
        Bitmap bitmap = null;

        if (loadUri != null && cropState != null) {
            try {
                RectF rect = cropState.cropRect;
                info.configure(
                        SpriteRenderer.maxTextureSize,
                        DeviceInfo.totalMemory,
                        activity.appSettings.imageResolution);

                String fpath;
                float minScale = -1.0f;

                // If the bitmap from loadBitmap is still attached, it is reused. Otherwise the
                // file is decoded again from the URI path or, failing that, from the copy in
                // FileNames.names[8].
                bitmap = cropState.bitmap;
                if (bitmap == null) {
                    fpath = AppUtils.getPathFromUri(activity, loadUri);
                    if (fpath == null) {
                        File file = new File(activity.getFilesDir(), FileNames.names[8]);
                        if (file.exists()) {
                            fpath = file.getAbsolutePath();
                        }
                    }

                    if (fpath != null) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(fpath, opt);
                        // The sample size comes from the source size saved by loadBitmap, measured
                        // against info.maxSize: for example, 8000 × 6000 with maxSize 2048 gives
                        // max(3, 2) = 3.
                        int maxSize = Math.max(
                                (int) Math.floor(AppUtils.safeDivide(cropState.rotation, info.maxSize)),
                                (int) Math.floor(AppUtils.safeDivide(cropState.exifOrientation, info.maxSize)));

                        // 低メモリ端末で縮小後のサイズが大きすぎる場合はさらに縮小する
                        if (maxSize > 0 && DeviceInfo.totalMemory < 1200000000L) {
                            // Example with info.maxSize 2048 and a 4000 × 3000 source: maxSize is
                            // 1 and shift is 0, and 4000 × 3000 × 4 = 48,000,000 is above the
                            // limit. The sample size becomes 2, and minScale = 2048 / (4000 >> 1)
                            // = 1.024.
                            int w_ = Math.max(cropState.rotation, cropState.exifOrientation);
                            int shift = maxSize - 1;
                            if ((cropState.rotation >> shift) * (cropState.exifOrientation >> shift) * 4 > 42614784L) {
                                maxSize++;
                                if (w_ > 0 && info.maxSize < w_) {
                                    minScale = (float) info.maxSize / (w_ >> (maxSize - 1));
                                }
                            }
                        }

                        opt.inJustDecodeBounds = false;
                        opt.inMutable = true;
                        opt.inSampleSize = maxSize;
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        bitmap = BitmapFactory.decodeFile(fpath, opt);
                    }
                }
                else {
                    // 既存のビットマップがある場合
                    cropState.bitmap = null;
                    cropState.flipState = 1;
                    // The empty string only marks fpath as non-null, so the checks below do not
                    // report ERR_CODE_NULL. flipState 1 skips the turn below, because loadBitmap
                    // already passed this bitmap through rotateAndScaleBitmap with the
                    // orientation.
                    fpath = "";
                }

                // ERR_CODE_NULL arises only on the reload path, when neither the URI path nor the
                // copied file exists.
                if (fpath == null) {
                    result = ERR_CODE_NULL;
                }
                else if (bitmap == null) {
                    result = ERR_CODE_UNKNOWN;
                }
                else if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    // ビットマップ形式チェック
                    result = ERR_CODE_URI;
                }
                else if (cropState.hasImage) {
                    int flip = cropState.flipState;
                    // Every orientation, 2 to 8, applies before the crop, as the crop rect is on
                    // the turned preview. After rotating, flipState
                    // is set to 1 so processBitmap does not rotate the image a second time.
                    if (flip >= 2 && flip <= 8) {
                        Bitmap b2 = AppUtils.rotateAndScaleBitmap(1.0f, flip, bitmap);
                        if (b2 != bitmap) {
                            AppUtils.recycleBitmap(bitmap);
                        }
                        cropState.flipState = 1;
                        bitmap = b2;
                    }

                    // トリム範囲を切り抜く
                    float scale = AppUtils.safeDivide(bitmap.getWidth(), cropState.imageSize.x);
                    int l = Math.round(rect.left * scale);
                    int r = Math.round(rect.right * scale);
                    int t = Math.round(rect.top * scale);
                    int b = Math.round(rect.bottom * scale);
                    int w = r - l;
                    int h = b - t;

                    // A rect that reaches outside the bitmap, or has zero or negative size, throws
                    // and ends as ERR_CODE_UNKNOWN.
                    if (l < 0 || bitmap.getWidth() < l
                            || t < 0 || bitmap.getHeight() < t
                            || w <= 0 || bitmap.getWidth() < l + w
                            || h <= 0 || bitmap.getHeight() < t + h) {
                        throw new Exception();
                    }

                    // Every pixel of the source is read first; ColorConverter.cropPixels then
                    // fills pix with the w × h block at (l, t). The source is recycled before the
                    // cropped bitmap is made.
                    int[] pix = new int[w * h];
                    int[] pix2 = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pix2, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                    ColorConverter.cropPixels(l, t, pix, pix2, w, h, bitmap.getWidth(),
                            bitmap.getHeight());

                    AppUtils.recycleBitmap(bitmap);
                    bitmap = AppUtils.createBitmapSafe(w, h, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pix, 0, w, 0, 0, w, h);
                }

                if (result == 0) {
                    // minScale is still −1 unless the low-memory branch set it, and flipState is 1
                    // after any turn above.
                    activity.processBitmap(
                            minScale,
                            cropState.flipState,
                            bitmap);

                    // Cached files are deleted and saveFlags bits 1 and 2 are set only on success. On
                    // failure the previous state is left as it was.
                    activity.historyStore.deleteFiles(
                            activity.getApplicationContext().getFilesDir()
                                    .getAbsolutePath(), FileNames.names[6],
                            FileNames.names[7]);
                    activity.saveFlags |= 3;

                    // saveState runs last, after the history files are deleted and saveFlags is
                    // set.
                    activity.saveState();
                }
            }
            catch (OutOfMemoryError e) {
                result = ERR_CODE_UOM;
            }
            catch (Exception e) {
                result = ERR_CODE_UNKNOWN;
            }
        }

        // On failure the partly built bitmap is released. On success it now belongs to
        // processBitmap. The crop state's bitmap, when there is a crop state, is always released
        // here, and it is already null when it was taken over above.
        if (result != 0) {
            AppUtils.recycleBitmap(bitmap);
        }
        if (cropState != null) {
            AppUtils.recycleBitmap(cropState.bitmap);
            cropState.bitmap = null;
        }

        return result;
    }
}
