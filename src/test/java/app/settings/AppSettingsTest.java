/*
 * Checks that AppSettings persists in the app's private files. save writes the fields to a named
 * file, and load fills a fresh object from it and returns true. A missing file or an unfinished
 * document makes load return false and puts the defaults back, even over values set before the
 * call.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedSettingsLoadBackIntoAFreshObject() {
        // Each field is set here and then read back by a separate AppSettings object, so nothing
        // carries over in memory between save and load.
        AppSettings saved = new AppSettings();
        saved.versionCode = 7;
        saved.hintStart = true;
        saved.hintShow = false;
        saved.saveSessionHint = true;
        saved.undoRecordBlur = true;
        saved.imageResolution = 2;
        saved.sessionDateTime = "2026/12/13 10:20";
        saved.reviewEnabled = 1;
        saved.reviewYyyymmdd = "20261213";
        saved.reviewAfterCount = 6;
        saved.reviewYyyymmddCount = 3;
        saved.reviewYyyymmddSaveCount = 4;
        saved.toolColorBackgroundItem = 5;
        saved.toolColorNormalItem = 6;
        saved.toolColorSelectItem = 9;
        saved.fullscreenHintFullscreen = 1;
        saved.fullscreenKinds = 3;
        saved.toolTwHidePages = 128;
        saved.hint001 = 1;
        saved.save(context, "settings.xml");

        AppSettings loaded = new AppSettings();
        // load reports success with true. The asserts below cover the same fields, in the same
        // order, as they were set above.
        assertTrue(loaded.load(context, "settings.xml"));
        assertEquals(7, loaded.versionCode);
        assertTrue(loaded.hintStart);
        assertFalse(loaded.hintShow);
        assertTrue(loaded.saveSessionHint);
        assertTrue(loaded.undoRecordBlur);
        assertEquals(2, loaded.imageResolution);
        assertEquals("2026/12/13 10:20", loaded.sessionDateTime);
        assertEquals(1, loaded.reviewEnabled);
        assertEquals("20261213", loaded.reviewYyyymmdd);
        assertEquals(6, loaded.reviewAfterCount);
        assertEquals(3, loaded.reviewYyyymmddCount);
        assertEquals(4, loaded.reviewYyyymmddSaveCount);
        assertEquals(5, loaded.toolColorBackgroundItem);
        assertEquals(6, loaded.toolColorNormalItem);
        assertEquals(9, loaded.toolColorSelectItem);
        assertEquals(1, loaded.fullscreenHintFullscreen);
        assertEquals(3, loaded.fullscreenKinds);
        assertEquals(128, loaded.toolTwHidePages);
        assertEquals(1, loaded.hint001);
    }

    @Test
    public void missingOrBrokenFileLoadsFalseWithDefaults() throws Exception {
        AppSettings settings = new AppSettings();
        // These are non-default values set before a load that fails. Afterwards hintShow comes
        // back as the default true and the select item as the default 11.
        settings.hintShow = false;
        settings.toolColorSelectItem = 3;
        assertFalse(settings.load(context, "no-such-file.xml"));
        assertTrue(settings.hintShow);
        assertEquals(11, settings.toolColorSelectItem);

        try (FileOutputStream out = context.openFileOutput("broken.xml", Context.MODE_PRIVATE)) {
            // An unfinished XML document: the element is never closed, so reading it cannot
            // succeed.
            out.write("<settings><version_code integer=\"4\"".getBytes("UTF-8"));
        }
        // The version code is not kept from the broken file either. The 9 set here goes back to
        // the default 0, not to the file's 4.
        settings.versionCode = 9;
        assertFalse(settings.load(context, "broken.xml"));
        assertEquals(0, settings.versionCode);
        assertEquals(128, settings.toolTwHidePages);
    }
}
