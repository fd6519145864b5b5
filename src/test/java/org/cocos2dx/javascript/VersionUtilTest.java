/*
 * Checks VersionUtil.validateVersion against the local key-value store and the hot-update folder
 * under the app's files directory. Each test first writes a manifest into that folder. The store
 * helpers open the store, read or write one key and close it again, so validateVersion always
 * starts with the store closed. The cases cover a first start, a changed version code, an
 * unchanged one, and an upgrade flag left set, which clears the folder even when the version is
 * unchanged.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {

    private Context context;
    private String folder;
    private File assets;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        folder = context.getFilesDir().getAbsolutePath();
        assets = new File(folder, "blackjack-remote-asset");
        assets.mkdirs();
        try (FileWriter w = new FileWriter(new File(assets, "project.manifest"))) {
            w.write("{}");
        }
    }

    /**
     * Opening and destroying the store around each read leaves it closed again, so later
     * validateVersion calls and the isOpen check see the state validateVersion itself leaves.
     */
    private String stored(String key) {
        LxCocos2dxLocalStorage.init(context, "jsb.sqlite", "data");
        String value = LxCocos2dxLocalStorage.getItem(key);
        LxCocos2dxLocalStorage.destroy();
        return value;
    }

    private void store(String key, String value) {
        LxCocos2dxLocalStorage.init(context, "jsb.sqlite", "data");
        LxCocos2dxLocalStorage.setItem(key, value);
        LxCocos2dxLocalStorage.destroy();
    }

    @Test
    public void firstStartClearsHotUpdateAndStoresVersion() {
        VersionUtil.validateVersion(context, folder);

        assertFalse(assets.exists());
        assertEquals("[]", stored("HotUpdateSearchPaths"));
        assertEquals("9", stored("android_client_version"));
        assertEquals("1.0.0", stored("android_client_version_name"));
        assertEquals(context.getPackageName(), stored("android_client_type"));
        // validateVersion must close the store it opened.
        assertFalse(LxCocos2dxLocalStorage.isOpen());
    }

    @Test
    public void changedVersionClearsAssets() {
        // A stored code of 8 differs from the 9 written on a first start, so the folder and the
        // search paths are cleared even though the version name matches.
        store("android_client_version", "8");
        store("android_client_version_name", "1.0.0");
        store("HotUpdateSearchPaths", "[\"remote\"]");

        VersionUtil.validateVersion(context, folder);

        assertFalse(assets.exists());
        assertEquals("[]", stored("HotUpdateSearchPaths"));
        assertEquals("9", stored("android_client_version"));
    }

    @Test
    public void sameVersionKeepsAssets() {
        // The first call records the current version; the folder and search paths set afterwards
        // must survive the second call.
        VersionUtil.validateVersion(context, folder);
        assets.mkdirs();
        store("HotUpdateSearchPaths", "[\"remote\"]");

        VersionUtil.validateVersion(context, folder);

        assertTrue(assets.exists());
        assertEquals("[\"remote\"]", stored("HotUpdateSearchPaths"));
        // With no upgrade flag ever set, the key stays absent rather than being written as 0.
        assertEquals(null, stored("key_hotupdate_upgrading"));
    }

    @Test
    public void interruptedUpgradeClearsAssetsEvenOnSameVersion() {
        VersionUtil.validateVersion(context, folder);
        assets.mkdirs();
        store("key_hotupdate_upgrading", "1");

        VersionUtil.validateVersion(context, folder);

        assertFalse(assets.exists());
        // The set flag clears the folder, and it reads 0 once handled.
        assertEquals("0", stored("key_hotupdate_upgrading"));
    }
}
