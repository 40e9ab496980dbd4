/*
 * Tests MyApp's startup work, its config store, PaletteLoader's palette parsing and CrashHandler's
 * log file, all under Robolectric. The config is cached in configBean. Tests set it to null so the
 * next getConfig reads from shared preferences again.
 */
package com.mitezo.uti120_mob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import app.imaging.FileUtils;
import app.imaging.PaletteLoader;
import app.imaging.SoundPlayer;
import app.main.CrashHandler;

import com.mitezo.uti120_mob.beans.ConfigBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startInstallsCrashHandlerAndLoadsPalettesAndSounds() {
        // Robolectric's application must be MyApp, and MyApp.instance must point at it.
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app, MyApp.instance);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // Palettes 0 to 9 each hold 256 colours.
        for (int i = 0; i < 10; i++) {
            assertEquals(256, PaletteLoader.palettes[i].length);
        }
        int[] whiteHot = PaletteLoader.palettes[2];
        // Palette 4 is palette 2 reversed: each end matches the opposite end.
        assertEquals(whiteHot[0], PaletteLoader.palettes[4][255]);
        assertEquals(whiteHot[255], PaletteLoader.palettes[4][0]);
        assertTrue(SoundPlayer.getInstance().soundIds.containsKey(SoundPlayer.idFirst));
        assertTrue(SoundPlayer.getInstance().soundIds.containsKey(SoundPlayer.idSecond));
        // Startup must show no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void savedConfigIsReadBackByAFreshLoad() {
        MyApp app = MyApp.instance;
        ConfigBean config = app.getConfig();
        // The default language id is 0.
        assertEquals(0, config.mLangBean.id);
        config.colorPalate = 5;
        config.mTempMarkBean.almarmMax = 55.5;
        assertTrue(app.saveConfig(config));
        // Dropping the cache forces getConfig to read back what saveConfig stored.
        app.configBean = null;
        ConfigBean reloaded = app.getConfig();
        assertEquals(5, reloaded.colorPalate);
        assertEquals(55.5, reloaded.mTempMarkBean.almarmMax, 0);
    }

    @Test
    public void badStoredConfigFallsBackToDefaults() {
        MyApp app = MyApp.instance;
        // Stores malformed JSON under the key getConfig reads; commit writes at once, before the
        // reload.
        app.getSharedPreferences("sp_file_config", Context.MODE_PRIVATE).edit()
                .putString("k_config", "{not json").commit();
        app.configBean = null;
        ConfigBean config = app.getConfig();
        assertNotNull(config.mHotUnitBean);
        // After the parse fails, defaults come back: a unit bean is present and palette 0 is
        // chosen.
        assertEquals(0, config.colorPalate);
    }

    @Test
    public void badPaletteEntryGivesNull() {
        // A single unreadable entry makes the whole parse return null; it is not skipped.
        assertNull(PaletteLoader.parseRgb565Palette("0xFFFF,zz,0x0000"));
        // Braces, spaces and a missing 0x are accepted, and results come back opaque. 0xFFFF
        // yields F8, FC, F8, the 5-6-5 fields 31, 63, 31 shifted up to eight bits.
        assertArrayEquals(new int[] {0xFF000000, 0xFFF8FCF8}, PaletteLoader.parseRgb565Palette("{0x0000, FFFF}"));
    }

    @Test
    public void crashWritesStackTraceAndDeviceFieldsToLog() throws Exception {
        // Mounted external storage, so the handler has somewhere to write the log.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(FileUtils.logDir + "/cash/");
        // The handler runs with System.exit refused, so the test can go on to read the file
        // afterwards.
        MainScreen.refusingExit(() -> CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));
        File[] logs = dir.listFiles((d, name) -> name.startsWith("cash-") && name.endsWith(".log"));
        // Exactly one cash-*.log is expected, which assumes the folder held none before.
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("&&MODEL="));
        assertFalse(text.isEmpty());
    }
}
