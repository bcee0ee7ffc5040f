/*
 * Builds a full-screen overlay panel for adjusting shape patterns. A header holds a title and a
 * close item. Below it a scrolling column holds a pattern picker, a stroke-size slider, a
 * random-order checkbox with explanation rows, a disabled sample picker and label rows. The panel
 * listens to both pickers, the slider, the checkbox and its own rows. Picker selections go into
 * brushParams.patternMask, the checkbox sets brushParams.orderMode, and the slider drives scale,
 * brushParams.sizeScale and both pickers' stroke width. brushParams must be assigned before these
 * callbacks fire.
 */
package app.brush;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import app.color.ColorMath;
import app.fireworks.BrushConstants;
import app.fireworks.FireworkRenderer;
import app.image.AppUtils;
import metrics.Dimens;
import app.settings.GameSettings;
import brush.Brush;
import app.anim.ActionTask;
import app.ui.AnimatedItem;
import app.ui.ColorScheme;
import app.ui.ItemAnimationListener;
import app.ui.LabeledFrame;
import app.ui.LabeledItemLayout;
import app.ui.ShapePreviewView2;
import app.ui.ShapeView;
import android.widget.CheckBox;
import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;

public final class ShapeToolView extends FrameLayout
        implements View.OnClickListener, View.OnTouchListener,
        ItemAnimationListener, CompoundButton.OnCheckedChangeListener, ShapeToolListener {


    /**
     * Tag of the close item and its icon. onClick acts only on this value.
     */
    private static final int ACTION_CLOSE = -1;
    /**
     * Tag of the row that holds the main pattern picker.
     */
    private static final int ROW_PATTERN = 1;
    /**
     * Tag of the stroke-size slider.
     */
    private static final int SLIDER_SCALE = 0;
    /**
     * Tag of the random-order checkbox and of the sample picker's row. onCheckedChanged reacts
     * only to this tag.
     */
    private static final int ROW_SAMPLE_PICKER = 2;

    // Views tagged with this value ignore clicks.
    private static final int TAG_NO_ACTION = -2;
    /**
     * Limit on how many sample cells are restyled during randomization. It matches the seven slots
     * of the assignment map.
     */
    private static final int CELL_COUNT = 7;


    public ToolListener listener = null;
    public Context context = null;
    public LinearLayout rootLayout = null;
    public FrameLayout headerLayout = null;
    public TextView titleView = null;
    public LabeledItemLayout closeButton = null;
    public ScrollView scrollView = null;
    public LinearLayout contentLayout = null;
    /**
     * View that received the down event of the current gesture, or null between gestures. While it
     * is set, onTouch ignores every other view.
     */
    public View touchTarget = null;
    /**
     * Slider value plus one, times 0.2, as set by updateScale.
     */
    public float scale = 0.0f;
    public final ArrayList sliders;
    public TextView unusedMessage = null;

    public FrameLayout patternRowLayout = null;
    public PatternPickerView patternPicker = null;

    public LabeledFrame randomSwitchRow = null;
    public LabeledFrame randomExplainRow = null;
    public CheckBox randomCheckBox = null;

    public LabeledFrame sampleOrderRow = null;
    public FrameLayout samplePickerLayout = null;
    public PatternPickerView samplePicker = null;
    public LabeledFrame contentsRow = null;
    public ColorScheme colorScheme = new ColorScheme();

    public GameSettings brushParams = null;
    public FireworkRenderer fireworkRenderer = null;
    public ShapeToolView(Context context) {
        super(context);
        this.sliders = new ArrayList();
        this.context = context;

        // Root and header share black at 85% alpha, so what lies behind the panel stays faintly
        // visible.
        int overlayColor = ColorMath.withAlpha(0.85f, Color.BLACK);

        int rowHeight = Dimens.rowHeight;
        int patternRowHeight = Dimens.rowHeight * 3;
        int iconStrokeWidth = Dimens.strokeWidth;
        int rowHeightStd = Dimens.rowHeight;
        int iconSize = Dimens.iconSize;

        this.rootLayout = new LinearLayout(context);
        this.rootLayout.setBackgroundColor(overlayColor);
        this.rootLayout.setOrientation(1);
        // The root consumes every touch it receives (see onTouch), so touches do not pass through
        // the panel.
        this.rootLayout.setOnTouchListener(this);


        this.headerLayout = new FrameLayout(context);
        this.headerLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, rowHeight));


        this.titleView = AppUtils.createTextLabel(-1, context, context.getString(R.string.tool_tw_shape_pattern_adjust));
        this.titleView.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, rowHeight));
        AppUtils.addChildView(this.headerLayout, this.titleView);

        int closeButtonSize = Dimens.iconSize;
        // The close icon is drawn in the same color as the close label text.
        Brush closeIconConf = new Brush();
        closeIconConf.kind = 1;
        closeIconConf.shapeId = 16;
        closeIconConf.ratio = 0.65f;
        closeIconConf.fillColor = -32897;
        closeIconConf.strokeColor = -32897;
        closeIconConf.strokeWidth = iconStrokeWidth;
        closeIconConf.rotation = 0.0f;
        closeIconConf.ratio = 0.0f;
        closeIconConf.style = 2;

        ShapeView closeIcon = new ShapeView(context);
        closeIcon.setTag(Integer.valueOf(ACTION_CLOSE));
        closeIcon.setShapeData(closeIconConf);
        closeIcon.setLayoutParams(new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize));

        String closeLabel = context.getString(R.string.close);
        // The close item gets a tag as well as the icon, because onClick reads the tag of
        // whichever view was clicked.
        LabeledItemLayout closeItem = LabeledItemLayout.create(
                getContext(), closeIcon, closeLabel,
                rowHeight, rowHeight, 0, 0
        );
        closeItem.setTag(Integer.valueOf(ACTION_CLOSE));
        closeItem.setOnClickListener(this);
        closeItem.setSoundEffectsEnabled(false);
        closeItem.setOnTouchListener(this);
        closeItem.label.setTextColor(-32897);
        this.closeButton = closeItem;
        AppUtils.addChildView(this.headerLayout, closeItem);

        this.headerLayout.setBackgroundColor(overlayColor);

        this.scrollView = new ScrollView(context);
        this.scrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));


        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(1);
        this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));


        int pickerCellStdSize = rowHeightStd;
        // The pattern row is three standard rows tall.
        FrameLayout patternRow = createRow(context, patternRowHeight);
        patternRow.setTag(Integer.valueOf(ROW_PATTERN));
        patternRow.setBackgroundColor(0);
        PatternPickerView picker = new PatternPickerView(context);
        picker.listener = this;
        picker.setLayoutParams(AppUtils.createFrameParams(0, 0, Dimens.iconSize, pickerCellStdSize));
        picker.setOrientation(0);
        AppUtils.setVisibleOrHidden(picker.actionButton, true);
        AppUtils.addChildView(patternRow, picker);
        AppUtils.addChildView(this.contentLayout, patternRow);
        this.patternRowLayout = patternRow;
        this.patternPicker = picker;


        int sliderWidth = Dimens.sliderWidth;
        AnimatedItem scaleSlider = new AnimatedItem(context);
        scaleSlider.setTag(Integer.valueOf(SLIDER_SCALE));
        scaleSlider.listener = this;
        scaleSlider.setIconVisible(false);
        scaleSlider.preview.getShapeData().shapeId = 72;
        scaleSlider.preview.invalidate();
        scaleSlider.setLayoutParams(new FrameLayout.LayoutParams(sliderWidth, rowHeight));
        // The slider's value is shown plus one in the label, so its maximum of 99 reads as 100%.
        scaleSlider.slider.maxValue = 99.0f;
        // Starts at 3, which updateScale turns into a label value of 4 and a scale of 0.8.
        scaleSlider.setValue(3.0f, false);
        String scaleLabel = context.getString(R.string.tool_tw_shape_pattern_stroke_size);
        scaleSlider.setTitle(scaleLabel);
        scaleSlider.setValueText("");
        AppUtils.addChildView(this.contentLayout, scaleSlider);
        this.sliders.add(scaleSlider);


        String unusedText = context.getString(R.string.tool_tw_shape_pattern_msg_unused);
        TextView unusedLabel = AppUtils.createLabel(-2, -32897, context, unusedText);
        unusedLabel.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, -1));
        unusedLabel.setOnClickListener(this);
        unusedLabel.setSoundEffectsEnabled(false);
        unusedLabel.setGravity(Gravity.CENTER);
        this.unusedMessage = unusedLabel;


        FrameLayout randomSwitchRowLayout = createRow(context, rowHeightStd);
        // This label carries tag 2, the same value as ROW_SAMPLE_PICKER. Clicks on it reach
        // onClick but do nothing there.
        LabeledFrame randomSwitchLabel = createLabel(context, 2, 14, rowHeightStd);
        randomSwitchLabel.label.setText(context.getString(R.string.ShapeToolRandomSwitch));
        randomSwitchLabel.setBackgroundColor(0);
        CheckBox checkBox = new CheckBox(context);
        // The tag lets onCheckedChanged recognise this checkbox.
        checkBox.setTag(Integer.valueOf(ROW_SAMPLE_PICKER));
        checkBox.setOnCheckedChangeListener(this);
        int switchWidth = (int) (iconSize * 1.5f);
        checkBox.setLayoutParams(AppUtils.createFrameParams(0, 0, switchWidth, rowHeightStd));
        checkBox.setChecked(false);
        checkBox.setTextSize(18);
        checkBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        checkBox.setText("");
        checkBox.setTextColor(-11184811);
        checkBox.setBackgroundColor(0);
        AppUtils.addChildView(randomSwitchRowLayout, randomSwitchLabel);
        AppUtils.addChildView(randomSwitchRowLayout, checkBox);
        AppUtils.addChildView(this.contentLayout, randomSwitchRowLayout);
        this.randomSwitchRow = randomSwitchLabel;
        this.randomCheckBox = checkBox;


        FrameLayout randomExplainRowLayout = createRow(context, rowHeightStd);
        LabeledFrame randomExplainLabel = createLabel(context, 2, 10, rowHeightStd / 2);
        randomExplainLabel.label.setText(context.getString(R.string.ShapeToolRandomExplain));
        randomExplainLabel.setBackgroundColor(0);
        AppUtils.addChildView(randomExplainRowLayout, randomExplainLabel);
        AppUtils.addChildView(this.contentLayout, randomExplainRowLayout);
        this.randomExplainRow = randomExplainLabel;


        FrameLayout samplePickerOuterLayout = createRow(context, rowHeightStd);
        samplePickerOuterLayout.setTag(Integer.valueOf(ROW_SAMPLE_PICKER));
        samplePickerOuterLayout.setBackgroundColor(0);
        PatternPickerView samplePickerView = new PatternPickerView(context);
        samplePickerView.listener = this;
        samplePickerView.setLayoutParams(AppUtils.createFrameParams(0, 0, Dimens.iconSize, pickerCellStdSize));
        samplePickerView.setOrientation(0);
        // The sample picker only displays patterns. It is disabled so its onClick ignores taps,
        // and in mode 1 so no cell is drawn as selected.
        AppUtils.setEnabledState(samplePickerView, false);
        samplePickerView.selectionMode = 1;
        AppUtils.setVisibleOrHidden(samplePickerView.actionButton, true);
        AppUtils.addChildView(samplePickerOuterLayout, samplePickerView);
        AppUtils.addChildView(this.contentLayout, samplePickerOuterLayout);
        this.samplePickerLayout = samplePickerOuterLayout;
        this.samplePicker = samplePickerView;


        FrameLayout sampleOrderRowLayout = createRow(context, rowHeightStd);
        LabeledFrame sampleOrderLabel = createLabel(context, 2, 10, rowHeightStd / 2);
        sampleOrderLabel.label.setText(context.getString(R.string.ShapeToolSampleOrder));
        sampleOrderLabel.setBackgroundColor(0);
        AppUtils.addChildView(sampleOrderRowLayout, sampleOrderLabel);
        AppUtils.addChildView(this.contentLayout, sampleOrderRowLayout);
        sampleOrderLabel.label.setGravity(Gravity.CENTER);
        this.sampleOrderRow = sampleOrderLabel;


        FrameLayout contentsRowLayout = createRow(context, rowHeightStd);
        // Tagged TAG_NO_ACTION, so onClick returns at once for this row.
        LabeledFrame contentsLabel = createLabel(context, TAG_NO_ACTION, 10, rowHeightStd / 2);
        TextView contentsTextView = contentsLabel.label;
        contentsTextView.setText(context.getString(R.string.ShapeToolContents));
        contentsTextView.setGravity(Gravity.CENTER);
        contentsLabel.setBackgroundColor(0);
        AppUtils.addChildView(contentsRowLayout, contentsLabel);
        AppUtils.addChildView(this.contentLayout, contentsRowLayout);
        this.contentsRow = contentsLabel;


        this.contentLayout.setBackgroundColor(0);

        this.scrollView.setBackgroundColor(0);
        // The header is added to the root before the scroll view, so it stays above while the
        // content scrolls below it.
        AppUtils.addChildView(this.scrollView, this.contentLayout);
        AppUtils.addChildView(this, this.rootLayout);
        AppUtils.addChildView(this.rootLayout, this.headerLayout);
        AppUtils.addChildView(this.rootLayout, this.scrollView);
    }




    /**
     * Full-width FrameLayout of the given pixel height, used as the container for each content
     * row.
     */
    public static FrameLayout createRow(Context context, int height) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, height));
        return container;
    }


    /**
     * Moving and releasing the slider both recompute the scale at once.
     */
    @Override
    public final void onSliderReleased(AnimatedItem anItem, float input) {
        updateScale(anItem, input);
    }

    @Override
    public final void onSliderMoved(AnimatedItem anItem, float input) {
        updateScale(anItem, input);
    }

    /**
     * For SELECTION_RANDOMIZE, fills the sample picker's cells with variants allowed by
     * brushParams.patternMask, then bounces each cell. Any other id means the main picker's
     * selection changed.
     */
    @Override
    public final void onPatternSelected(PatternPickerView pickerView, int selectionId) {
        if (selectionId == PatternPickerView.SELECTION_RANDOMIZE) {
            int orderMode = brushParams.orderMode;
            int nextIndex = 0;
            // Order mode 1 assigns the variants at random, otherwise they are cycled in order.
            if (orderMode == 1) {
                nextIndex = -1;
            }
            int i;
            int[] availableVariants = new int[7];
            int availableCount = 0;
            // A mask of zero allows all seven variants. Otherwise each set bit i adds variant i.
            // For mask 22 (bits 1, 2 and 4) the list is 1, 2, 4 and availableCount is 3.
            if (brushParams.patternMask == 0) {
                for (i = 0; i < 7; i++) {
                    availableVariants[i] = i;
                }
                availableCount = 7;
            } else {
                for (i = 0; i < 7; i++) {
                    if ((brushParams.patternMask & (1 << i)) != 0) {
                        availableVariants[availableCount++] = i;
                    }
                }
            }
            int[] assignmentMap = new int[7];
            int currentIdx = nextIndex;

            // Random mode draws each of the seven slots independently from the allowed list, so a
            // variant can repeat.
            if (nextIndex == -1) {
                Random rng = new Random();
                for (i = 0; i < 7; i++) {
                    assignmentMap[i] = availableVariants[rng.nextInt(availableCount)];
                }
            } else {
                // Sequential mode starts at the first allowed variant and wraps around. With 1, 2,
                // 4 the slots get 1, 2, 4, 1, 2, 4, 1.
                int cursor = currentIdx;
                for (i = 0; i < 7; i++) {
                    assignmentMap[i] = availableVariants[cursor];
                    cursor++;
                    if (availableCount <= cursor) {
                        cursor = 0;
                    }
                }
            }



            PatternPickerView picker = this.samplePicker;
            // Without a table no cell is restyled, but the bounce animation still runs.
            if (picker.patternTable != null) {


                Random rng = new Random();

                int cellCount = picker.cells.size();
                // Only the first CELL_COUNT cells are restyled, because assignmentMap has seven
                // slots.
                int activeCount = Math.min(cellCount, CELL_COUNT);
                i = 0;
                for (i = 0; i < activeCount; i++) {
                    ShapePreviewView2 cellView = (ShapePreviewView2) picker.cells.get(i);
                    Brush cellBrush = cellView.getShapeData();

                    PatternAttributes[][] table = picker.patternTable;
                    int activeTable = picker.currentPattern;
                    PatternAttributes[] rowAttrs = table[activeTable];
                    int pick = assignmentMap[i];
                    // A pick outside the active row is skipped, and that cell keeps its current
                    // style.
                    if (pick >= 0) {
                        if (pick < rowAttrs.length) {
                            PatternAttributes pa = rowAttrs[pick];
                            cellBrush.style = pa.type;
                            // Same width rule as applySettings: rows 2 and 3 use the entry's
                            // variant, other rows use the picker's cell size.
                            cellBrush.strokeWidth = (activeTable == 2 || activeTable == 3)
                                    ? pa.variant
                                    : picker.cellSize;
                            cellView.strokeScale = pa.scale;
                            cellBrush.strokeColor = ColorMath.withAlpha(pa.scale, cellBrush.strokeColor);
                            cellView.glowRadius = rowAttrs[pick].rotation;
                            // 30 minus a value from 0 to 59, so the rotation falls between -29 and
                            // 30.
                            int jitter = 30 - rng.nextInt(60);
                            cellBrush.rotation = jitter;
                            cellView.invalidate();
                        }
                    }
                }
            }

            picker.getClass();
            // Each cell's bounce is delayed 100 more than the previous one (0, 100, 200 and so
            // on). An exception while scheduling is caught and ignored, and the styles already
            // applied remain.
            try {
                int next;
                for (i = 0; i < picker.cells.size(); i = next) {
                    View cellView = (View) picker.cells.get(i);
                    next = i + 1;
                    long delay = i * 100L;
                    ItemBounceAnimation animation = new ItemBounceAnimation(picker, cellView);
                    ActionTask.startDelayed(delay, 300L, animation);
                    i = next;
                }
            } catch (Exception ex) {

            }
        } else {
            // The main picker's mask becomes the allowed-variant mask, and the sample picker is
            // refreshed to show it.
            brushParams.patternMask = pickerView.selectedMask;
            this.refreshSamplePicker();
        }
    }

    /**
     * Pressing the slider has no effect. Value changes arrive through the moved and released
     * callbacks.
     */
    @Override
    public final void onSliderPressed(AnimatedItem aItem) {

    }

    @Override
    public final void onValueLabelClicked(AnimatedItem aItem) {


        float[] data = new float[]{0.2985f, 0.4975f, 0.6965f, 0.995f, 1.4925001f};


        // The chosen stop times 50 is a percentage, and minus one it is slider progress.
        // updateScale maps this back: if 0.4975 is returned, progress is 23.875, scale is 4.975
        // and sizeScale is 0.4975 again.
        float result = AppUtils.pickNearestStop(data, 2.0f, 0.01f, data[0], this.brushParams.sizeScale) * 50.0f;


        float progressValue = result - 1.0f;
        aItem.setValue(progressValue, true);
        updateScale(aItem, progressValue);
    }

    /**
     * The panel's own close goes through onClick, so a picker's close request is ignored here.
     */
    @Override
    public final void onCloseRequested() {

    }

    /**
     * Builds a full-width frame of the given height and tag, holding a white, left-aligned,
     * vertically centred label of the given text size. The label is created with one color and
     * then set to white. The frame routes its clicks and touches to this panel.
     */
    public final LabeledFrame createLabel(Context context, int tagId, float fontSize, int rowHeight) {
        LabeledFrame frameLayout = new LabeledFrame(context);
        frameLayout.setTag(Integer.valueOf(tagId));

        String letter = "";
        TextView con = AppUtils.createLabel(-1, -15000805, context, letter);
        con.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LayoutParams labelParams = AppUtils.createFrameParams(0, 0, -1, -1);
        con.setLayoutParams(labelParams);
        frameLayout.label = con;
        AppUtils.addChildView(frameLayout, con);

        LayoutParams frameParams = AppUtils.createFrameParams(0, 0, -1, rowHeight);
        frameLayout.setLayoutParams(frameParams);

        frameLayout.setOnClickListener(this);
        frameLayout.setSoundEffectsEnabled(false);
        frameLayout.setOnTouchListener(this);

        TextView labelView = frameLayout.label;
        if (labelView instanceof TextView) {
            labelView.setTextColor(Color.WHITE);
            labelView.setTextSize(fontSize);
        }

        return frameLayout;
    }

    /**
     * Shows input + 1 as a percentage and stores scale = 0.2 × (input + 1). It stores sizeScale as
     * scale divided by 10 through safeDivide, then passes scale to both pickers' setCellSize. For
     * input 3: label value 4, scale 0.8, sizeScale 0.08.
     */
    public final void updateScale(AnimatedItem anItem, float input) {
        String name = AppUtils.roundToInt(input + 1.0f) + "%";
        anItem.setValueText(name);

        this.scale = 0.2f * (input + 1.0f);

        this.brushParams.sizeScale = AppUtils.safeDivide(this.scale, 10.0f);

        this.patternPicker.setCellSize(this.scale);
        this.samplePicker.setCellSize(this.scale);
    }


    public final void refreshSamplePicker() {
        PatternPickerView pickerView = this.samplePicker;
        pickerView.getClass();
        // Schedules a FadeAnimation of the sample picker with trigger value 1 after a delay of
        // 300. Scheduling errors are caught and ignored.
        try {
            int trigger = 1;
            FadeAnimation action = new FadeAnimation(pickerView, trigger);
            long delay = 300L;
            ActionTask.runDelayed(delay, action);
        } catch (Exception ex) {

        }
    }

    /**
     * Ignores disabled buttons and any tag other than ROW_SAMPLE_PICKER. Checked sets orderMode 1
     * (random assignment in onPatternSelected) and shows the random label. Unchecked sets 0
     * (sequential) and shows the order label. The sample picker is refreshed in both cases.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (!compoundButton.isEnabled()) {
            return;
        }

        int tag = ((Integer) compoundButton.getTag());
        if (tag != ROW_SAMPLE_PICKER) {
            return;
        }

        TextView label = this.sampleOrderRow.label;
        Context ctx = this.context;
        int resId;

        if (this.randomCheckBox.isChecked()) {
            this.brushParams.orderMode = 1;
            resId = R.string.ShapeToolSampleRandom;
        } else {
            this.brushParams.orderMode = 0;
            resId = R.string.ShapeToolSampleOrder;
        }


        String text = ctx.getString(resId);
        label.setText(text);

        this.refreshSamplePicker();
    }

    /**
     * Nothing happens without a listener or for TAG_NO_ACTION. Only ACTION_CLOSE acts, and it
     * casts the listener to MainActivity, so any other ToolListener type throws
     * ClassCastException. The close path writes scale / 10 back to sizeScale and matches the
     * activity picker's highlighted cells to patternMask. It then animates the panel, deletes data
     * files and gives the activity picker a cell size equal to scale.
     */
    @Override
    public final void onClick(View view) {
        Integer id = (Integer) view.getTag();
        ToolListener listener = this.listener;
        if (listener == null) {
            return;
        }

        int recvId = id;
        if (id != TAG_NO_ACTION) {

            MainActivity activity = ((MainActivity) listener);
            activity.getClass();
            if (recvId == ACTION_CLOSE) {
                float newX = AppUtils.safeDivide(this.scale, 10.0f);
                activity.brushParams.sizeScale = newX;
                activity.patternPicker.setSelectionMask(activity.brushParams.patternMask);
                activity.animateShapeToolPanel(true);
                activity.deleteDataFiles();
                int newBrushParams = BrushConstants.NONE;
                activity.patternPicker.setCellSize(newX * 10.0f);
            }
        }
    }


    /**
     * The root consumes every touch. For any other view, a gesture owned by a different view
     * blocks it. The event goes to the view's own onTouchEvent. A down makes the view the owner
     * and a move keeps it. An up ends ownership, and so does any other action. The method returns
     * true in every case.
     */
    @Override
    public final boolean onTouch(View touchView, MotionEvent touchEvent) {
        if (touchView == this.rootLayout) {
            return true;
        } else {
            View oldTarget = this.touchTarget;
            if (oldTarget != null) {
                if (oldTarget != touchView) {
                    return true;
                }
            }
            touchView.onTouchEvent(touchEvent);
            int action = touchEvent.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                } else if (!touchView.hasOnClickListeners()) {
                    // Views with click listeners already get their click from onTouchEvent on the
                    // up event, so performClick is only called for the others.
                    touchView.performClick();
                }
                touchView = null;
            }
            this.touchTarget = touchView;
            return true;
        }
    }


}
