/*
 * Drives the settings screen through the launcher's screen taps and drags, as the inline comments
 * name them, and checks the results on the activity. A tool colour change confirmed with Done is
 * written out and read again by a fresh launcher after the first is paused, stopped and destroyed.
 * Done with both tool colours on the first colour shows an error toast and keeps the panel open.
 * The option labels in three rows start to the right of their icons.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import jp.eltabex.android.glittereditor.R;
import launcher.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsViewTest {

    /**
     * Performs the commands in order on one launcher and adds no waits; callers put their own wait
     * commands between steps.
     */
    static void run(Launcher launcher, String... commands) {
        for (String command : commands) {
            launcher.perform(command);
        }
    }

    @Test
    public void aToolColourDoneKeepsSurvivesARestartAndTakesEffect() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(null);
        // settings, tool colours, the white background, tool colours Done, Done
        run(launcher, "tap 561 860", "wait 1000", "tap 400 1271", "wait 1000", "tap 510 209", "wait 500",
                "tap 741 51", "wait 1000", "tap 741 51", "wait 1000");
        // The final Done leaves the settings screen, so the activity's settingsView field is null
        // again.
        assertNull(launcher.activity.settingsView);
        // The first activity is taken through its lifecycle to destruction. The second launcher
        // therefore sees the colour through what was saved, not through the first activity.
        launcher.controller.pause().stop().destroy();

        Launcher restarted = new Launcher();
        restarted.start(null);
        // Item 1 is the white background chosen above, and the start menu is painted with it.
        assertEquals(1, restarted.activity.appSettings.toolColorBackgroundItem);
        assertEquals(Color.WHITE, ((ColorDrawable) restarted.activity.startMenu.getBackground()).getColor());
    }

    @Test
    public void theToolColoursMayNotBothBeTheFirstColour() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(null);
        // The normal colour is the first one; the selected colour is dragged to the first one too.
        run(launcher, "tap 561 860", "wait 1000", "tap 400 1271", "wait 1000",
                "drag 20 470 800 470", "wait 1000", "drag 20 470 800 470", "wait 1500", "tap 741 51");
        SettingsView settings = launcher.activity.settingsView;
        // Both items are 0 after the drags, so the Done is refused with the error toast.
        assertEquals(0, settings.state.toolColorNormalItem);
        assertEquals(0, settings.state.toolColorSelectItem);
        assertEquals(launcher.activity.getString(R.string.app_setting_tool_color_select_error_1),
                ShadowToast.getTextOfLatestToast());
        run(launcher, "wait 1000");
        // The panel is still attached after the toast, so the refused Done left it open.
        assertNotNull(settings.toolPanel.getParent());

        // Another selected colour: Done takes the panel away.
        run(launcher, "drag 700 470 400 470", "wait 1000", "tap 741 51", "wait 1000");
        assertNotEquals(0, settings.state.toolColorSelectItem);
        assertNull(settings.toolPanel.getParent());
    }

    @Test
    public void theOptionLabelsStartClearOfTheirIcons() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(null);
        run(launcher, "tap 561 860", "wait 1000");
        SettingsView settings = launcher.activity.settingsView;
        for (int id : new int[] {13, 14, 16}) {
            View icon = settings.getToggle(id);
            View label = settings.getActionButton(id).label;
            int[] iconAt = new int[2];
            int[] labelAt = new int[2];
            icon.getLocationOnScreen(iconAt);
            label.getLocationOnScreen(labelAt);
            assertEquals(0, iconAt[0]);
            // The label's text starts after its left padding, and that point must reach at least
            // the icon's right edge. The icon itself sits at screen x 0.
            assertTrue("row " + id, labelAt[0] + label.getPaddingLeft() >= iconAt[0] + icon.getWidth());
        }
    }
}
