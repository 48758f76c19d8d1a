/*
 * Exercises MainActivity's HomeFragment under Robolectric by clicking build buttons, moving
 * spinners and pressing accept, then checking the spinner states, the toasts and the files written
 * under external storage. Each test begins with start(), which builds a fresh activity and returns
 * the fragment it hosts. Every click and select then idles the main looper, so the fragment's
 * listeners and posted work finish before any assertion. installGame reads the fragment's suffix
 * fields, so tests call it only after clicking a build. Expected config text is put together from
 * Setting.decodeString parts and matched with contains or startsWith.
 */
package gfx.gfx.graphicstools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.Spinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Drives MainActivity's screen as a user does. Expected texts come from Setting.decodeString; the
 * game's config file is the stand-in stubs/UserCustom.ini.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The order matters: index i of the entries array in startShowsTheScreen and of the positions
     * array in pauseAndResume refers to SPINNERS[i].
     */
    private static final int[] SPINNERS = {R.id.spinnerGraphics, R.id.spinnerFps, R.id.spinnerMSAA,
            R.id.spinnerBl, R.id.spinnerRe, R.id.spinnerShadows, R.id.spinnerPresets, R.id.spinnerStyles,
            R.id.spinnerControls, R.id.spinnerGPU};
    /**
     * The six build radio buttons; the build-picking test checks that only the last one clicked
     * stays checked.
     */
    private static final int[] BUILDS = {R.id.google_play, R.id.china, R.id.kr, R.id.vn, R.id.lite, R.id.beta};

    /**
     * Kept in a field so a test can pause, stop and destroy the activity and then call start()
     * again, which replaces both fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup() runs create, start and resume with no saved Bundle, so MainActivity adds a new
     * HomeFragment each time. Any state a test sees surviving a restart therefore cannot come from
     * the instance Bundle.
     */
    private HomeFragment start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Runs everything queued on the main looper; without it, item-selected callbacks and toasts
     * from a click or selection may not have happened yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    // Selects a position and lets the layout pass deliver it to the listeners.
    private void select(int id, int position) {
        // Android fires no item-selected callback when the position does not change, so a test
        // that needs the listener for a position must first move away from it.
        spinner(id).setSelection(position);
        idle();
    }

    /**
     * The suffix is appended as is, with no separator added between it and the storage root.
     */
    private static String path(String suffix) {
        return Environment.getExternalStorageDirectory().getPath() + suffix;
    }

    // Puts the stand-in game in place for the picked build: its config file and the save and engine folders.
    private static String installGame(HomeFragment fragment) throws Exception {
        // Only the parent folders are made here; the backup and fallback files appear only if
        // accept writes them, which later tests check by content or by absence.
        new File(path(fragment.backupFileSuffix)).getParentFile().mkdirs();
        new File(path(fragment.fallbackFileSuffix)).getParentFile().mkdirs();
        // Returns the copied text so a test can compare the file before and after accept.
        return installConfig(path(fragment.configFileSuffix));
    }

    private static String installConfig(String config) throws Exception {
        new File(config).getParentFile().mkdirs();
        // Without REPLACE_EXISTING, Files.copy throws if the target exists, so each install in one
        // test run must go to a path not written earlier.
        Files.copy(Paths.get("stubs/UserCustom.ini"), Paths.get(config));
        return read(config);
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)));
    }

    private String asset(int name) throws Exception {
        // Reads the whole asset whose name is the decoded string; tests compare it byte for byte
        // with files that accept writes.
        try (InputStream stream = activity.getAssets().open(Setting.decodeString(name))) {
            return new String(stream.readAllBytes());
        }
    }

    // The line start that replaceConfigValue leaves for key and value, up to the separator.
    private static String entry(int key, int value) {
        // Tests match it with contains, so only this start of the line has to agree, not the rest
        // of it.
        return Setting.decodeString(206) + Setting.decodeString(key) + Setting.decodeString(value)
                + Setting.decodeString(208) + Setting.decodeString(207);
    }

    // The whole line of the config that holds key.
    private static String line(String text, int key) {
        // The key must be present and its line must end with a newline; otherwise an index of -1
        // makes substring throw.
        int from = text.indexOf(Setting.decodeString(206) + Setting.decodeString(key));
        return text.substring(from, text.indexOf('\n', from));
    }

    @Test
    public void startShowsTheScreenWithFilledSpinners() {
        HomeFragment fragment = start();
        assertTrue(fragment.isResumed());
        assertTrue(activity.findViewById(R.id.accept).isEnabled());
        // Expected item counts, aligned with SPINNERS: for example the graphics spinner has 6
        // items and the GPU spinner 3.
        int[] entries = {6, 4, 3, 4, 3, 2, 7, 5, 2, 3};
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(entries[i], spinner(SPINNERS[i]).getCount());
        }
    }

    @Test
    public void pickingABuildChecksItAloneAndSetsSpinnersAndPaths() {
        HomeFragment fragment = start();
        click(R.id.kr);
        click(R.id.lite);
        // Clicking kr and then lite leaves only lite checked, so the six buttons act as one group.
        for (int build : BUILDS) {
            assertEquals(build == R.id.lite, ((RadioButton) activity.findViewById(build)).isChecked());
        }
        assertEquals(Setting.decodeString(267), fragment.configFileSuffix);
        assertEquals(Setting.decodeString(268), fragment.backupFileSuffix);
        assertEquals(Setting.decodeString(269), fragment.fallbackFileSuffix);
        // Lite leaves only the FPS, bloom and resolution spinners enabled; picking china
        // afterwards makes every spinner both enabled and clickable again.
        for (int id : SPINNERS) {
            boolean liteKeeps = id == R.id.spinnerFps || id == R.id.spinnerBl || id == R.id.spinnerRe;
            assertEquals(liteKeeps, spinner(id).isEnabled());
        }
        click(R.id.china);
        assertEquals(Setting.decodeString(261), fragment.configFileSuffix);
        for (int id : SPINNERS) {
            assertTrue(spinner(id).isEnabled());
            assertTrue(spinner(id).isClickable());
        }
    }

    @Test
    public void presetsMoveAndLockTheOtherSpinners() {
        start();
        // MSAA and resolution are moved to 2 first, so the asserts below show that preset 0 resets
        // them to 0.
        select(R.id.spinnerMSAA, 2);
        select(R.id.spinnerRe, 2);
        select(R.id.spinnerPresets, 1);
        select(R.id.spinnerPresets, 0);
        // Preset 0 locks spinners in two ways, disabling shadows and making MSAA unclickable, and
        // preset 2 undoes both.
        assertFalse(spinner(R.id.spinnerShadows).isEnabled());
        assertFalse(spinner(R.id.spinnerMSAA).isClickable());
        assertEquals(0, spinner(R.id.spinnerMSAA).getSelectedItemPosition());
        assertEquals(0, spinner(R.id.spinnerRe).getSelectedItemPosition());
        select(R.id.spinnerPresets, 2);
        assertTrue(spinner(R.id.spinnerMSAA).isEnabled());
        assertTrue(spinner(R.id.spinnerMSAA).isClickable());
        assertTrue(spinner(R.id.spinnerShadows).isClickable());
        // Preset 5 moves resolution to 2 and bloom to 1.
        select(R.id.spinnerPresets, 5);
        assertEquals(2, spinner(R.id.spinnerRe).getSelectedItemPosition());
        assertEquals(1, spinner(R.id.spinnerBl).getSelectedItemPosition());
    }

    @Test
    public void acceptBeforeABuildOrWithoutItsConfigOnlyToasts() throws Exception {
        HomeFragment fragment = start();
        // A config is placed at a fixed path before any build is picked; accept must leave its
        // bytes unchanged, show toast text 10 and launch nothing.
        String config = path(Setting.decodeString(270));
        String before = installConfig(config);
        click(R.id.accept);
        assertEquals(Setting.decodeString(10), ShadowToast.getTextOfLatestToast());
        assertEquals(before, read(config));
        assertEquals(0, fragment.launched);
        // The Korea build's config is not there, so its edits fail.
        click(R.id.kr);
        click(R.id.accept);
        assertEquals(activity.getString(R.string.config_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, fragment.launched);
    }

    @Test
    public void acceptWritesTheChosenValuesIntoTheBuildsConfig() throws Exception {
        HomeFragment fragment = start();
        click(R.id.google_play);
        installGame(fragment);
        // Preset 3 is chosen first, then the other spinners are set, so the values below reflect
        // the manual choices made after the preset.
        select(R.id.spinnerPresets, 3);
        select(R.id.spinnerFps, 2);
        select(R.id.spinnerGraphics, 4);
        select(R.id.spinnerShadows, 1);
        select(R.id.spinnerMSAA, 2);
        select(R.id.spinnerStyles, 3);
        select(R.id.spinnerBl, 2);
        select(R.id.spinnerRe, 2);
        click(R.id.accept);

        String text = read(path(fragment.configFileSuffix));
        // The file must begin with the decoded parts 23, 202 and 200, and part 201 must no longer
        // appear anywhere in it.
        assertTrue(text.startsWith(Setting.decodeString(23) + Setting.decodeString(202) + Setting.decodeString(200)));
        assertFalse(text.contains(Setting.decodeString(201)));
        assertTrue(text.contains(entry(128, 152)));
        // Keys 124 to 127 must carry values 153 to 156; later, keys 27 to 31 must carry 34 to 38,
        // and key 128 must carry 152.
        for (int key = 124; key <= 127; key++) {
            assertTrue(text.contains(entry(key, key + 29)));
        }
        assertTrue(text.contains(entry(54, 59)));
        for (int key = 27; key <= 31; key++) {
            assertTrue(text.contains(entry(key, key + 7)));
        }
        assertTrue(text.contains(entry(92, 104)));
        assertTrue(text.contains(entry(93, 105)));
        assertTrue(text.contains(entry(94, 106)));
        assertTrue(text.contains(entry(95, 107)));
        assertTrue(text.contains(entry(61, 65)));
        assertTrue(text.contains(entry(67, 70)));
        assertTrue(text.contains(entry(88, 91)));
        // Accept writes the backup and fallback files as exact copies of assets 157 and 198.
        assertEquals(asset(157), read(path(fragment.backupFileSuffix)));
        assertEquals(asset(198), read(path(fragment.fallbackFileSuffix)));
        // After a successful write, the button shows text 9 and uses the button drawable.
        assertEquals(Setting.decodeString(9), fragment.acceptButton.getText().toString());
        assertEquals(R.drawable.button, shadowOf(fragment.acceptButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void acceptAgainLaunchesTheBuildsPackageAndFinishes() throws Exception {
        HomeFragment fragment = start();
        click(R.id.kr);
        installGame(fragment);
        // The first accept only writes the config; the launcher activity is registered afterwards,
        // so this click cannot start the game.
        click(R.id.accept);
        ComponentName game = new ComponentName(Setting.decodeString(4), Setting.decodeString(4) + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With an activity carrying a MAIN and LAUNCHER filter in package 4, the second accept can
        // resolve an intent for that package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        click(R.id.accept);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Setting.decodeString(4), started.getComponent().getPackageName());
        // The activity finishes after the launch, just as it does when nothing can be launched.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeBringTheSpinnerPositionsBack() {
        start();
        // Preset 4 itself moves resolution to 2 and bloom to 1.
        select(R.id.spinnerPresets, 4);
        // Aligned with SPINNERS. The presets entry is 4, already selected, so no callback moves
        // the others; bloom at 1 and resolution at 2 match what preset 4 set.
        int[] positions = {3, 2, 1, 1, 2, 1, 4, 2, 1, 2};
        for (int i = 0; i < SPINNERS.length; i++) {
            select(SPINNERS[i], positions[i]);
        }
        // Positions must come back after a full destroy, which the fresh activity from start()
        // cannot take from a Bundle.
        controller.pause().stop().destroy();
        start();
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(positions[i], spinner(SPINNERS[i]).getSelectedItemPosition());
        }
    }

    @Test
    public void chinaAndBetaBuildsWriteTheirOwnPresetBlocks() throws Exception {
        int[][] builds = {{R.id.china, R.string.preset_china_2}, {R.id.beta, R.string.preset_beta_5}};
        // Each pass calls start() again, giving a new activity, and installs that build's own
        // config paths.
        for (int[] build : builds) {
            HomeFragment fragment = start();
            click(build[0]);
            installGame(fragment);
            // China uses preset 2 and beta uses preset 6; the config must then start with the
            // matching preset resource followed by part 202.
            select(R.id.spinnerPresets, build[0] == R.id.china ? 2 : 6);
            click(R.id.accept);
            String text = read(path(fragment.configFileSuffix));
            assertTrue(text.startsWith(activity.getString(build[1]) + Setting.decodeString(202)));
            assertEquals(Setting.decodeString(9), fragment.acceptButton.getText().toString());
        }
    }

    @Test
    public void liteAppliesOnlyTheFpsValues() throws Exception {
        HomeFragment fragment = start();
        click(R.id.lite);
        String before = installGame(fragment);
        select(R.id.spinnerFps, 3);
        select(R.id.spinnerRe, 2);
        click(R.id.accept);
        String text = read(path(fragment.configFileSuffix));
        // FPS position 3 gives 193 for key 128 and 194 for key 124. Part 201 stays, the lines for
        // keys 88 and 54 keep their old text, and no backup file is made.
        assertTrue(text.contains(entry(128, 193)));
        assertTrue(text.contains(entry(124, 194)));
        assertTrue(text.contains(Setting.decodeString(201)));
        assertTrue(text.contains(line(before, 88)));
        assertTrue(text.contains(line(before, 54)));
        assertFalse(new File(path(fragment.backupFileSuffix)).exists());
        assertEquals(Setting.decodeString(9), fragment.acceptButton.getText().toString());
    }

    @Test
    public void controlsAtOneKeepTheSaveFile() throws Exception {
        HomeFragment fragment = start();
        click(R.id.vn);
        installGame(fragment);
        // FPS position 1 writes 129 for key 128, and controls at 1 leave no backup file behind.
        select(R.id.spinnerFps, 1);
        select(R.id.spinnerControls, 1);
        click(R.id.accept);
        assertTrue(read(path(fragment.configFileSuffix)).contains(entry(128, 129)));
        assertFalse(new File(path(fragment.backupFileSuffix)).exists());
    }

    @Test
    public void launchWithoutTheGameInstalledOnlyFinishes() throws Exception {
        HomeFragment fragment = start();
        click(R.id.beta);
        installGame(fragment);
        click(R.id.accept);
        click(R.id.accept);
        // No launcher activity is registered, so the second accept starts nothing but still
        // finishes the activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondAcceptAfterARestartReplacesThePresetBlock() throws Exception {
        HomeFragment fragment = start();
        click(R.id.google_play);
        installGame(fragment);
        select(R.id.spinnerPresets, 1);
        click(R.id.accept);
        controller.pause().stop().destroy();
        // The config written before the restart stays on disk and is not installed again; only the
        // build is picked again.
        fragment = start();
        click(R.id.google_play);
        select(R.id.spinnerPresets, 5);
        click(R.id.accept);
        String text = read(path(fragment.configFileSuffix));
        // The file now starts with the preset 5 block, and part 21 from the preset 1 block is
        // gone, so the block is replaced, not added to.
        assertTrue(text.startsWith(Setting.decodeString(25) + Setting.decodeString(205) + Setting.decodeString(204)));
        assertFalse(text.contains(Setting.decodeString(21)));
    }

    @Test
    public void keysMissingOrWithoutTheirWindowLeaveTheFileAlone() throws Exception {
        HomeFragment fragment = start();
        click(R.id.google_play);
        String config = path(fragment.configFileSuffix);
        String before = installGame(fragment);
        // A key not found in the file leaves it byte for byte unchanged.
        fragment.replaceConfigValue("r.NoSuchKey", Setting.decodeString(56));
        assertEquals(before, read(config));
        // The file now holds only key 54's own line; even with the key present, replacing its
        // value changes nothing.
        String shortLine = entry(54, 56) + "\n";
        Files.write(Paths.get(config), shortLine.getBytes());
        fragment.replaceConfigValue(Setting.decodeString(54), Setting.decodeString(59));
        assertEquals(shortLine, read(config));
    }
}
