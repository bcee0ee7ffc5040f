package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.util.concurrent.Semaphore;

import app.bitmap.BitmapBuffer;
import app.brush.BoardView;
import app.brush.ColorPicker;
import app.brush.ImageFilter;
import app.brush.PatternPickerView;
import app.brush.ShapeToolListener;
import app.brush.ShapeToolView;
import app.brush.ToolListener;
import app.brush.ToolPanelView;
import app.core.EditCanvasView;
import app.core.ProgressListener;
import app.crop.ChangeListener;
import app.crop.CropState;
import app.crop.CropView2;
import app.crop.EditorCallback;
import app.crop.HintHost;
import app.crop.HintOverlay;
import app.crop.MenuBarView;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import app.crop.SaveManager;
import app.crop.SizeOffsetPanel;
import app.crop.ToolbarLayout;
import app.decode.ImageDecoder;
import app.display.Dimens;
import app.files.FileNames;
import app.fireworks.FireworksListener;
import app.fireworks.GestureListener;
import app.fireworks.StrokeListener;
import app.image.AppUtils;
import app.math.ColorMath;
import app.paint.PaintParams;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.ModeState;
import app.settings.SettingsListener;
import app.settings.ToolState;
import app.task.ActivityTask;
import app.task.ReviewDialogListener;
import app.ui.ActionListener;
import app.ui.ButtonRow;
import app.ui.ColorListener;
import app.ui.ColorScheme;
import app.ui.HistoryListener;
import app.ui.ItemListener;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import app.ui.LabeledItemLayout;
import app.ui.RatioBoxView;
import app.ui.ResultListener;
import app.ui.SelectableScrollView;
import app.ui.SelectionOverlay;
import app.ui.SlotPanel;
import app.ui.TabBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;
import drawing.AlertDialog2;
import drawing.AlertDialogBuilder;
import drawing.AlertParams;

public class MainActivity extends Activity
      implements View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener, ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener, PolygonTool, ImageFilter, ShapeToolListener, ItemSelectListener, GestureListener, StrokeListener, FireworksListener, HintHost, ToolListener, ItemListener, HistoryListener, EditorCallback, SettingsListener {
   /**
    * Declared without a value here, so it is set in a static initialiser.
    */
   public static final int DEFAULT_MODE;
   public EditCanvasView renderer;
   public AdView adView = null;
   public InterstitialAd interstitialAd = null;
   public int selectedOption = 1;
   public final Point screenSize = new Point(0, 0);
   public final Point touchPoint = new Point();
   public final ImageInfo adjustState = new ImageInfo();
   public CropState currentTool = null;
   /**
    * One-permit semaphores: each lets only one holder at a time run a save or touch the data.
    */
   public final Semaphore saveLock = new Semaphore(1);
   public final Semaphore dataLock = new Semaphore(1);
   public int statusFlags = 0;
   public final SaveManager fileCache = new SaveManager();
   public int currentMode = 0;
   public int pendingMode = 0;
   public final ModeState adjustParams = new ModeState(0);
   public final ToolState brushParams2 = new ToolState();
   public float zoomScale = 0.0F;
   public final PaintParams actionQueue = new PaintParams();
   public final PaintParams editTools = new PaintParams();
   public final PaintParams redoHistory = new PaintParams();
   public int flags = 0;
   public FrameLayout contentFrame = null;
   public ToolbarLayout activeSession = null;
   public ItemStripLayout blurOptionsBar = null;
   public ItemStripLayout bottomPanel = null;
   public ItemStripLayout sidePanel = null;
   public ItemStripLayout blurTintOptionsBar = null;
   public SelectableScrollView effectLayer = null;
   public ButtonRow buttonBar = null;
   public SlotPanel adjustmentGroup = null;
   public SelectionOverlay menuView = null;
   public TabBarView canvasView = null;
   public SizeOffsetPanel effectView = null;
   public MenuBarView backgroundView = null;
   public BoardView boardView = null;
   public ColorPicker colorPicker = null;
   public View hintView = null;
   public CropView2 cancelView = null;
   public ColorScheme settings = new ColorScheme();
   public final ImageDecoder brushState = new ImageDecoder();
   public final GameSettings brushParams = new GameSettings();
   public PatternPickerView brushController = null;
   public ToolPanelView animator = null;
   public ProgressDialog progressDialog = null;
   public ShapeToolView billingHelper = null;
   public BitmapBuffer baseBitmapSize = null;
   public BitmapBuffer bitmapG = null;
   public BitmapBuffer bitmapH = null;
   public int brushMode = 0;
   public HintOverlay confirmView = null;

   /**
    * Releases the banner and interstitial ads. Safe to call more than once, since each reference
    * is null-checked and then cleared.
    */
   public final void destroyAds() {
      if (this.adView != null) {
         // The banner is detached from its parent and its listener cleared before destroy(), so no
         // callback reaches the activity afterwards.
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
    * Asks before opening the privacy policy in a browser. Touching outside dismisses the dialog,
    * and both buttons are set to play no click sound.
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
    * Tries to restore the last session from app-private storage. Returns true only when the load
    * succeeded and the cache validated and was committed; any other result, including an
    * exception, falls back to updateImage().
    */
   public final boolean loadSavedSession() {
      boolean loaded = false;
      float density = Dimens.density;
      String absolutePath = this.getFilesDir().getAbsolutePath();
      String firstFileName = FileNames.names[6];
      String secondFileName = FileNames.names[7];
      (this.fileCache).setPaths(absolutePath, firstFileName, secondFileName);
      try {
         boolean sessionLoaded = ColorMath.loadSession(this, FileNames.names[3], null, null, null, null, this.adjustState, this.brushState, this.adjustParams, this.brushParams2, this.actionQueue, this.fileCache);

         if (sessionLoaded) {
            loaded = (this.fileCache).validate();
            if (loaded) {
               (this.fileCache).commit();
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
    * Removes the crop view if there is one. Its bitmap is recycled only when an image was actually
    * set on it.
    */
   public final void removeCropView() {
      if (cancelView != null) {
         if (cancelView.imageSet) {
            AppUtils.recycleImageBitmap(cancelView.imageView);
         }
         AppUtils.detachFromParent(cancelView);
         cancelView = null;
      }
   }

   /**
    * Builds a full-screen crop view for the given image and starts loading it in the background.
    * If any step throws, the loading state is reset and the controls are enabled again.
    */
   public final void openCropView(Uri uri) {
      if (this.progressDialog == null) {
         // A progress dialog is shown only if none is showing yet, so nested loads keep the dialog
         // they already have.
         showProgress(this.getString(R.string.msg_load_image_2), false);
      }
      try {
         // Any earlier crop view is removed first, so only one crop view is ever attached.
         removeCropView();
         this.currentTool = new CropState();
         (currentTool).sourceUri = uri;
         CropView2 cropView = new CropView2(this);
         cropView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
         cropView.listener = this;
         cropView.layoutChildren(contentFrame.getWidth(), contentFrame.getHeight());
         cropView.applyColorScheme(this.settings);
         String string2 = this.getString(R.string.title_trimming_view);
         cropView.titleText.setText(string2);

         String string3 = this.getString(R.string.done);
         cropView.saveButton.setText(string3);

         String string4 = this.getString(R.string.back);
         cropView.cancelButton.setText(string4);

         String[] names = FileNames.getNames(this);

         // Labels the first 15 ratio items by tag; tags with no matching item are skipped.
         for (int i = 0; i < 15; i++) {
            ItemStripLayout ratioBar = cropView.ratioSelector;
            String label = names[i];
            LabeledItemLayout item = ratioBar.findItemByTag(i);

            if (item != null) {
               RatioBoxView ratioBox = (RatioBoxView) item.content;
               (item.label).setText(label);
               ratioBox.invalidate();
               item.invalidate();
            }
         }

         Point point = this.touchPoint;
         cropView.bounds.set(point.x, point.y);
         this.cancelView = cropView;

         FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.mainBackView);

         AppUtils.addChildView(frameLayout, this.cancelView);

         ActivityTask task = new ActivityTask(this, 10);
         task.execute(new Uri[]{uri, null, null});
      } catch (Exception ex) {
         // Clears bit 3 (value 8) of flags; -9 is every bit except that one.
         this.flags &= -9;
         this.updateOverlay(4);
         this.showProgress((String) null, true);
         this.handleLoadResult(true);
         if (this.backgroundView == null) {
            // Controls are re-enabled only when no menu bar is open, following whether the canvas
            // is ready.
            this.setControlsEnabled(this.renderer.isCanvasReady());
         }
      }
   }

   @Override
   public final void onValueChanged(ItemStripLayout bar, int index) {
      ItemStripLayout bottomBar = bottomPanel;
      GameSettings params = brushParams;
      if (bar == bottomBar) {
         // Index 0 is ignored while bit 0 of statusFlags is set.
         if (index == 0 && (statusFlags & 1) != 0) {
            return;
         }
         if (index != 0) {
            if (index != 1) {
               return;
            }
            int mode = currentMode;
            if (mode == 0) {
               // From mode 0, mode 6 is entered only when the brush mode is 2; otherwise the twin
               // menu is shown.
               if (params.mode != 2) {
                  showTwinMenu();
                  return;
               }
               setControlsEnabled(false);
               currentMode = 6;
               enterEraserMode(false);
               return;
            }
            if (mode == 4) {
               closeToolPanel();
               return;
            }
            if (mode == 6) {
               setControlsEnabled(false);
               enterEraserMode(true);
               return;
            }
            // From any other mode, the change is queued as pendingMode and applied by
            // switchMode(), which the early returns above never reach.
            if (params.mode != 2) {
               pendingMode = 4;
            } else {
               pendingMode = 6;
            }
         } else {
            int mode = currentMode;
            if (mode == 0 || mode == 3) {
               if (adjustmentGroup.getParent() == null) {
                  showSlotPanel();
               }
               return;
            }
            pendingMode = 3;
         }
         switchMode();
      } else if (bar == sidePanel) {
         if (index != 0) {
            if (index != 1) {
               if (index != 2) {
                  if (index != 3) {
                     if (index == 4) {
                        // Index 4 toggles the motion effect: it turns it off, or restores the last
                        // one used. Index 3 does the same for the alternate effect.
                        if (params.motionEffect != 0) {
                           updateMotionEffect(0);
                        } else {
                           updateMotionEffect(params.lastMotionEffect);
                        }
                     }
                  } else if (params.altEffect != 0) {
                     updateAltEffect(0);
                  } else {
                     updateAltEffect(params.lastAltEffect);
                  }
               } else {
                  selectBrushType(2);
               }
            } else {
               selectBrushType(1);
            }
         } else {
            selectBrushType(0);
         }
      } else if (bar == blurTintOptionsBar) {
         if (index != 0) {
            if (index != 1 && index != 2 && index != 3) {
               if (index == 4) {
                  showEffectPanel();
               }
            } else {
               selectOption(index, false);
            }
         } else {
            showAdjustmentPanel();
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
         FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) overlay.hintFrame.getLayoutParams();
         // Horizontal centre of the frame: (screen width - frame width) / 2, e.g. a 1080 px screen
         // and a 600 px frame give a left margin of 240.
         int frameLeft = frameParams.leftMargin = (int) ((width - frameParams.width) * 0.5F);
         // Vertical centre lifted by 40 dp, so on a density of 3.0 the frame sits 120 px above the
         // true centre of the screen.
         int frameTop = frameParams.topMargin = (int) ((height - frameParams.height) * 0.5F) - lift;
         AppUtils.setViewPosition(overlay.hintFrame, frameLeft, frameTop);
         // Shared baseline for the three buttons: the frame's bottom edge inset by the standard
         // padding, so all three bottoms line up.
         int buttonBottom = frameParams.topMargin + frameParams.height - padding;
         ViewGroup.MarginLayoutParams nextParams = (ViewGroup.MarginLayoutParams) overlay.nextButton.getLayoutParams();
         // The next button is right-aligned inside the frame, its right edge one padding in from
         // the frame's right edge.
         AppUtils.setViewPosition(overlay.nextButton, frameParams.leftMargin + frameParams.width - (nextParams.width + padding),
               buttonBottom - nextParams.height);
         ViewGroup.MarginLayoutParams pageParams = (ViewGroup.MarginLayoutParams) overlay.pageButton.getLayoutParams();
         // The page button is centred on the screen rather than on the frame; the two agree
         // because the frame is centred horizontally.
         AppUtils.setViewPosition(overlay.pageButton, (int) ((width - pageParams.width) * 0.5F), buttonBottom - pageParams.height);
         ViewGroup.MarginLayoutParams skipParams = (ViewGroup.MarginLayoutParams) overlay.skipButton.getLayoutParams();
         AppUtils.setViewPosition(overlay.skipButton, frameParams.leftMargin + padding, buttonBottom - skipParams.height);
         overlay.setBackgroundColor(0);
         AppUtils.addChildView(contentFrame, overlay);
         confirmView = overlay;
         // Pick the first hint step for the current mode
         int hintStep;
         // Modes that are not listed return before any hint is set up, but the overlay is already
         // attached by then and stays on screen with no message.
         switch (currentMode) {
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
                  // In mode 4 the first hint depends on the tool panel's tab: tab 0 gives 1100,
                  // tabs 2 to 7 have their own steps, and any other tab falls back to 1701.
                  int selectedTab = animator.selectedTab;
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
         TextView pageButton = overlay.pageButton;
         TextView skipButton = overlay.skipButton;
         pageButton.setVisibility(4);
         AppUtils.setViewEnabled(pageButton, false);
         FrameLayout.LayoutParams highlightParams = (FrameLayout.LayoutParams) overlay.hintFrame.getLayoutParams();
         AppUtils.setViewBounds(overlay.highlightView, highlightParams.leftMargin, highlightParams.topMargin, highlightParams.width, highlightParams.height);
         FrameLayout.LayoutParams focusParams = (FrameLayout.LayoutParams) overlay.hintFrame.getLayoutParams();
         AppUtils.setViewBounds(overlay.focusView, focusParams.leftMargin, focusParams.topMargin, focusParams.width, focusParams.height);
         int nextStep;
         Resources resources;
         int messageId;
         // Every branch below sets brushMode to the step it shows and computes nextStep; brushMode
         // is overwritten with nextStep at the end, so it always holds the step to show after this
         // one.
         if (hintStep != 0) {
            if (hintStep != 200) {
               if (hintStep != 300) {
                  if (hintStep != 1100) {
                     if (hintStep == 1200) {
                        overlay.setHighlightRect(animator.getItemRect(contentFrame, 13, 2));
                        // The focus rectangle covers item 0 of row 14 and is stretched down to the
                        // bottom of item 1, so both items are framed as one area.
                        Rect rect = animator.getItemRect(contentFrame, 14, 0);
                        rect.bottom = animator.getItemRect(contentFrame, 14, 1).bottom;
                        overlay.setFocusRect(rect);
                        brushMode = hintStep;
                        nextButton.setText(getResources().getString(R.string.next));
                        skipButton.setText(getResources().getString(R.string.skip));
                        overlay.setMessage(getResources().getString(R.string.MainViewHintTwinSettingGlitter00));
                        // Step 1200 does not continue at 1201; it moves on to 1601.
                        nextStep = 1601;
                     } else if (hintStep != 1300) {
                        if (hintStep != 1400) {
                           if (hintStep != 1501) {
                              if (hintStep != 1800) {
                                 if (hintStep != 1900) {
                                    // This branch handles 1701 and any step not matched above; it
                                    // shows the common help with close and disuse buttons, and the
                                    // page button stays hidden.
                                    overlay.setHighlightRect(AppUtils.getRectInParent(blurOptionsBar.findItemByTag(0), contentFrame));
                                    overlay.setFocusRect(activeSession.getItemRect(contentFrame, 0));
                                    TextView helpNextButton = overlay.nextButton;
                                    View helpPageButton = overlay.pageButton;
                                    TextView helpSkipButton = overlay.skipButton;
                                    helpPageButton.setVisibility(4);
                                    AppUtils.setViewEnabled(helpPageButton, false);
                                    helpNextButton.setText(getResources().getString(R.string.close));
                                    helpSkipButton.setText(getResources().getString(R.string.disuse));
                                    overlay.setMessage(getResources().getString(R.string.MainViewHintCommonHelp));
                                    // Unlike the other branches, this one leaves brushMode
                                    // unchanged and moves straight on to step 1001.
                                    nextStep = 1001;
                                 } else {
                                    overlay.setHighlightRect(animator.getItemRect(contentFrame, 13, 5));
                                    overlay.setFocusRect(animator.getItemRect(contentFrame, 7, -1));
                                    brushMode = hintStep;
                                    nextButton.setText(getResources().getString(R.string.next));
                                    skipButton.setText(getResources().getString(R.string.skip));
                                    resources = getResources();
                                    messageId = R.string.MainViewHintTwinSettingTrack00;
                                    overlay.setMessage(resources.getString(messageId));
                                    nextStep = brushMode + 1;
                                 }
                              } else {
                                 overlay.setHighlightRect(animator.getItemRect(contentFrame, 13, 6));
                                 overlay.setFocusRect(animator.getItemRect(contentFrame, 6, -1));
                                 brushMode = hintStep;
                                 nextButton.setText(getResources().getString(R.string.next));
                                 skipButton.setText(getResources().getString(R.string.skip));
                                 resources = getResources();
                                 messageId = R.string.MainViewHintTwinSettingRandom00;
                                 overlay.setMessage(resources.getString(messageId));
                                 nextStep = brushMode + 1;
                              }
                           } else {
                              overlay.setHighlightRect(animator.getItemRect(contentFrame, 13, 7));
                              brushMode = hintStep;
                              nextButton.setText(getResources().getString(R.string.next));
                              skipButton.setText(getResources().getString(R.string.skip));
                              resources = getResources();
                              messageId = R.string.MainViewHintTwinSettingOperation00;
                              overlay.setMessage(resources.getString(messageId));
                              nextStep = brushMode + 1;
                           }
                        } else {
                           overlay.setHighlightRect(animator.getItemRect(contentFrame, 13, 4));
                           overlay.setFocusRect(animator.getItemRect(contentFrame, 5, 0));
                           brushMode = hintStep;
                           nextButton.setText(getResources().getString(R.string.next));
                           skipButton.setText(getResources().getString(R.string.skip));
                           resources = getResources();
                           messageId = R.string.MainViewHintTwinSettingColorStd00;
                           overlay.setMessage(resources.getString(messageId));
                           nextStep = brushMode + 1;
                        }
                     } else {
                        overlay.setHighlightRect(animator.getItemRect(contentFrame, 13, 3));
                        // No focus area is shown for this step; only the highlight is drawn.
                        overlay.setFocusRect(null);
                        brushMode = hintStep;
                        nextButton.setText(getResources().getString(R.string.next));
                        skipButton.setText(getResources().getString(R.string.skip));
                        resources = getResources();
                        messageId = R.string.MainViewHintTwinSettingAdjust00;
                        overlay.setMessage(resources.getString(messageId));
                        nextStep = brushMode + 1;
                     }
                  } else {
                     overlay.setHighlightRect(animator.getItemRect(contentFrame, 13, 0));
                     overlay.setFocusRect(animator.getItemRect(contentFrame, 15, 0));
                     brushMode = hintStep;
                     nextButton.setText(getResources().getString(R.string.next));
                     skipButton.setText(getResources().getString(R.string.skip));
                     resources = getResources();
                     messageId = R.string.MainViewHintTwinSettingPreset00;
                     overlay.setMessage(resources.getString(messageId));
                     nextStep = brushMode + 1;
                  }
               } else {
                  SizeOffsetPanel eraserPanel = effectView;
                  // For the eraser hint, the size/offset panel is switched to its first tab and
                  // page first, so the hint refers to the page that is actually visible.
                  eraserPanel.tabBar.select(0, false);
                  eraserPanel.showPage(0);
                  brushMode = hintStep;
                  nextButton.setText(getResources().getString(R.string.next));
                  skipButton.setText(getResources().getString(R.string.skip));
                  resources = getResources();
                  messageId = R.string.MainViewHintTwinEraserSetting00;
                  overlay.setMessage(resources.getString(messageId));
                  nextStep = brushMode + 1;
               }
            } else {
               overlay.setHighlightRect(AppUtils.getRectInParent(blurTintOptionsBar.findItemByTag(1), contentFrame));
               // If the option is not already 1, switching it can rebuild the panels, so the
               // overlay is added to the content frame again to keep it on top.
               if (selectedOption != 1) {
                  selectOption(1, false);
                  AppUtils.addChildView(contentFrame, overlay);
               }
               brushMode = hintStep;
               nextButton.setText(getResources().getString(R.string.next));
               skipButton.setText(getResources().getString(R.string.skip));
               resources = getResources();
               messageId = R.string.MainViewHintBlur00_lite;
               overlay.setMessage(resources.getString(messageId));
               nextStep = brushMode + 1;
            }
         } else {
            // Only the first main hint shows the page button; every other step keeps it hidden and
            // disabled.
            brushMode = hintStep;
            nextButton.setText(getResources().getString(R.string.HintGlitterPage));
            pageButton.setText(getResources().getString(R.string.HintPage));
            pageButton.setVisibility(0);
            AppUtils.setViewEnabled(pageButton, true);
            skipButton.setText(getResources().getString(R.string.skip));
            resources = getResources();
            messageId = R.string.MainViewHintMainTwinStd00;
            overlay.setMessage(resources.getString(messageId));
            nextStep = brushMode + 1;
         }
         brushMode = nextStep;
      }
   }

   /**
    * Shows a dialog that cannot be cancelled, so the user has to pick one of the two buttons;
    * neither button plays a click sound.
    */
   public final void showConfirmDialog(String title, String message, String positiveText, ReviewDialogListener positiveListener, String negativeText, ReviewDialogListener negativeListener) {
      AlertDialogBuilder builder = new AlertDialogBuilder(this, R.style.XPAAlertDialogStyle);
      ((AlertParams) builder.params).cancelable = false;
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setNegativeButton(negativeText, negativeListener);
      builder.setPositiveButton(positiveText, positiveListener);
      final AlertDialog2 showDialog = builder.show();

      showDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
      showDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
   }

   @Override
   public final void onPatternSelected(PatternPickerView picker, int index) {
      int selected = picker.selectedIndex;
      brushParams.patternIndex = selected;
   }

   /**
    * Returns the vertical position of a panel in pixels. Bars at the bottom are measured up from
    * the screen height, stacked panels also subtract the bars below them, board and picker are
    * centred, and an unknown view gives 0.
    */
   public final int getPanelOffset(View view) {
      ToolbarLayout toolbar = activeSession;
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
         // The side panel sits directly above the bottom bar.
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
         // The adjustment group and the effect layer both stack directly above the tint bar.
         return size.y - AppUtils.getViewHeight(tintBar) - AppUtils.getViewHeight(adjustmentGroup);
      }
      if (effectLayer == view) {
         return size.y - AppUtils.getViewHeight(tintBar) - AppUtils.getViewHeight(effectLayer);
      }
      ToolPanelView toolPanel = animator;
      if (toolPanel == view) {
         int height = size.y;
         float density = Dimens.density;
         return height - 0 - AppUtils.getViewHeight(toolPanel);
      }
      ShapeToolView shapeTool = billingHelper;
      if (shapeTool == view) {
         return size.y - AppUtils.getViewHeight(shapeTool);
      }
      SizeOffsetPanel sizePanel = effectView;
      if (sizePanel == view) {
         int height = size.y;
         float density = Dimens.density;
         return height - 0 - AppUtils.getViewHeight(sizePanel);
      }
      BoardView board = this.boardView;
      if (board == view) {
         return (int) ((size.y - AppUtils.getViewHeight(board)) * 0.5F);
      }
      ColorPicker picker = this.colorPicker;
      if (picker == view) {
         return (int) ((size.y - AppUtils.getViewHeight(picker)) * 0.5F);
      }
      return 0;
   }

   /**
    * The state is saved before the finishing task starts, so the task always works on the saved
    * data.
    */
   public final void finishEditing() {
      this.setControlsEnabled(false);
      this.saveState();
      this.showProgress(this.getString(R.string.msg_finishing), false);
      new ActivityTask(this, 8).execute(new Void[]{null, null, null});
   }
}
