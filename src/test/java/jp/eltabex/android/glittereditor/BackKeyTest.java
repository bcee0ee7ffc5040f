/*
 * Drives the app through Launcher commands and checks what each back press closes, in order, until
 * back reaches a screen where it opens a confirmation dialog. backAsks returns that dialog's title
 * so the tests can compare it with a string resource.
 */
package jp.eltabex.android.glittereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import app.task.FinishSaveTest;
import launcher.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackKeyTest {

    static String backAsks(Launcher launcher) {
        launcher.perform("back");
        // The latest dialog known to Robolectric; assertTrue fails if it is no longer showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void backClosesTheTopmostPanelAndAtTheTopAsksToClose() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(null);
        MainActivity activity = launcher.activity;
        // settings with its tool colour panel open
        for (String command : new String[] {"tap 561 860", "wait 1000", "tap 400 1271", "wait 1000", "back", "wait 1000"}) {
            launcher.perform(command);
        }
        // The back in the list above closed only the tool colour panel, detaching it, while
        // settings stays open.
        assertNull(activity.settingsView.toolPanel.getParent());
        launcher.perform("back");
        launcher.perform("wait 1000");
        // The second back closes settings, so only the close-app dialog is left for the third.
        assertNull(activity.settingsView);
        assertEquals(activity.getString(R.string.title_close_app), backAsks(launcher));
    }

    @Test
    public void backInTheEditorClosesTheHintThenTheSavePanelThenAsksForTheTop() throws Exception {
        Launcher launcher = FinishSaveTest.editor();
        MainActivity activity = launcher.activity;
        launcher.perform("tap 772 134"); // help
        launcher.perform("wait 1000");
        assertNotNull(activity.hintOverlay);
        launcher.perform("back");
        assertNull(activity.hintOverlay);

        launcher.perform("tap 772 64"); // finish: the save-complete panel
        launcher.perform("wait 3000");
        launcher.perform("back");
        launcher.perform("wait 2000");
        assertNull(activity.completePanel);
        // The toolbar is enabled again once the panel is gone.
        assertTrue(activity.toolbar.isEnabled());

        // The third press, with no panel left, asks about going back to the top.
        assertEquals(activity.getString(R.string.tool_main_list_back_to_top_alert_title), backAsks(launcher));
    }
}
