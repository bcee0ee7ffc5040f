/*
 * Starts the app through the launcher and checks that the start menu and each of its items are
 * attached and enabled, that no background task failed, and that nothing was logged with an
 * exception.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.crop.MenuBarView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void startReachesTheStartMenu() throws Exception {
        Launcher launcher = new Launcher();
        // Null means no shared image, so the app starts as it does from the home screen.
        launcher.start(null);

        MenuBarView menu = launcher.activity.startMenu;
        assertTrue(menu.isAttachedToWindow() && menu.isEnabled() && !menu.items.isEmpty());
        for (Object item : menu.items) {
            assertTrue(((View) item).isAttachedToWindow() && ((View) item).isEnabled());
        }
        assertTrue(launcher.backgroundErrors.isEmpty());
        assertEquals(0, ShadowLog.getLogs().stream().filter(l -> l.throwable != null).count());
    }
}
