/*
 * Checks ActionTask's slide and delay timing under Robolectric, where idling the main looper for a
 * duration runs the animators and posted callbacks due within it. Each test passes a Counter or an
 * anonymous ActionTask as the end callback. It then reads the views' parent, translation and
 * alpha, or the callback's result, before and after time is advanced.
 */
package app.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionTaskTest {
    /**
     * End callback that counts its onFinished calls, so a test can tell no call, one call and a
     * repeated call apart.
     */
    static class Counter extends ActionTask {
        int finished;

        @Override
        public void onFinished() {
            finished++;
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so these views are fresh in every
     * test and none keeps a parent from another one.
     */
    private final FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
    private final View canvas = new View(root.getContext());
    private final View panel = new View(root.getContext());
    private final View bar = new View(root.getContext());
    private final View toolbar = new View(root.getContext());

    @Test
    public void slideBringsPanelsInAboveTheAnchorTakesTheOthersOutThenCallsBack() {
        root.addView(canvas);
        root.addView(bar);
        root.addView(toolbar);
        Counter end = new Counter();
        ActionTask.animate(root, canvas, new Point(300, 600), true, 200L, new View[] {panel}, new int[] {0},
                new View[] {bar, toolbar}, new int[] {2, 1}, end);
        // The panel is attached right above the canvas and starts one screen height below.
        assertEquals(1, root.indexOfChild(panel));
        // The starting offset is the y of the Point passed in, 600, one screen height.
        assertEquals(600.0f, panel.getTranslationY(), 0.0f);
        assertEquals(0, end.finished);

        // 500 ms covers the 200 ms slide with room to spare, so every animator has ended and the
        // callback has run by the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, end.finished);
        assertEquals(0.0f, panel.getTranslationY(), 0.0f);
        assertSame(root, panel.getParent());
        // The leaving views are off the frame, left at rest for their next showing.
        assertNull(bar.getParent());
        assertNull(toolbar.getParent());
        assertEquals(1.0f, bar.getAlpha(), 0.0f);
        assertEquals(0.0f, toolbar.getTranslationY(), 0.0f);
    }

    @Test
    public void withoutAnimationEverythingEndsAtOnce() {
        root.addView(bar);
        Counter end = new Counter();
        // With animation off, animate sets the end state and calls back before it returns, so no
        // looper idling is needed; the anchor is null here.
        ActionTask.animate(root, null, new Point(300, 600), false, 200L, new View[] {panel}, new int[] {1},
                new View[] {bar}, new int[] {0}, end);
        assertEquals(1, end.finished);
        assertEquals(0.0f, panel.getTranslationY(), 0.0f);
        assertNull(bar.getParent());
    }

    @Test
    public void delayedTaskPlaysItsAnimatorsBeforeFinishing() {
        final View item = new View(root.getContext());
        final float[] alphaAtEnd = {-1.0f};
        ActionTask task = new ActionTask() {
            @Override
            public void collectAnimators(java.util.ArrayList list) {
                addAnimator(list, item, "alpha", 0.0f, 0.5f, 300);
            }

            @Override
            public void onFinished() {
                alphaAtEnd[0] = item.getAlpha();
            }
        };
        ActionTask.runDelayed(100L, task);
        // At 50 ms the 100 ms delay has not passed, so onFinished has not run and the sentinel -1
        // is untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(-1.0f, alphaAtEnd[0], 0.0f);
        // By 550 ms the 100 ms delay and the 300 ms alpha animator have both passed; reading 0.5
        // inside onFinished shows the animator reached its end value before the callback ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.5f, alphaAtEnd[0], 0.0f);
    }
}
