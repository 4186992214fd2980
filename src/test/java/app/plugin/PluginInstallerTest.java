package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import listener.PluginStateListener;
import model.PluginEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** PluginInstaller.installPlugin: the MD5 gate, the unzip and the checks before the load step. */
@RunWith(RobolectricTestRunner.class)
public class PluginInstallerTest {
    private static final String PKG = "com.example.installed";
    private PluginManager manager;
    private final List<Integer> finishedStates = new ArrayList<>();
    private String pluginDir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PluginConstants.dataDir = new File(app.getApplicationInfo().dataDir).getParent() + "/";
        PluginManager.pluginMap.clear();
        manager = new PluginManager(app);
        manager.mDownloadListener = new PluginStateListener() {
            @Override
            public void onProgress(long downloadSize, long totalSize) {
            }

            @Override
            public void onAllFinished(ArrayList finished) {
                for (Object entity : finished) {
                    finishedStates.add(((PluginEntity) entity).state);
                }
            }
        };
        pluginDir = PluginConstants.dataDir + app.getPackageName() + "/plugins_dir/" + PKG + "/7";
    }

    /** Writes the archive as a download would, registers its entity and installs it. */
    private PluginEntity install(String md5OrNull, String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes());
            }
        }
        File archive = new File(pluginDir, PKG + ".zip");
        archive.getParentFile().mkdirs();
        Files.write(archive.toPath(), bytes.toByteArray());
        PluginEntity entity = new PluginEntity();
        entity.packageName = PKG;
        entity.versionCode = 7;
        entity.downloadUrl = "http://plugins.example/" + PKG + ".zip";
        entity.md5 = md5OrNull != null ? md5OrNull
                : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray())));
        PluginManager.registerEntity(entity);
        new PluginInstaller(manager).installPlugin(entity.downloadUrl, bytes.size(), pluginDir, PKG + ".zip", false);
        ShadowLooper.idleMainLooper();
        return entity;
    }

    @Test
    public void matchingMd5UnzipsAndReachesTheLoadStep() throws Exception {
        PluginEntity entity = install(null, "classes.dex", "dex\n035", "lib/armeabi-v7a/libp.so", "elf");

        assertFalse(new File(pluginDir, PKG + ".zip").exists());
        assertTrue(new File(pluginDir, "classes.dex").isFile());
        assertEquals(5, entity.state);
        assertNotNull(entity.classLoader);
        String record = RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_name_plugin_load", Context.MODE_PRIVATE).getString("sp_name_plugin_load", "");
        assertTrue(record, record.contains("\"" + PKG + "\":{\"7\":"));
    }

    @Test
    public void wrongMd5IsRefusedAndTheArchiveDeleted() throws Exception {
        PluginEntity entity = install("0123456789abcdef0123456789abcdef", "classes.dex", "dex\n035");

        assertEquals(-5, entity.state);
        assertFalse(new File(pluginDir, PKG + ".zip").exists());
        assertFalse(new File(pluginDir, "classes.dex").exists());
        assertEquals(List.of(-5), finishedStates);
    }

    @Test
    public void emptyFileOrNoDexEndsWithItsCode() throws Exception {
        assertEquals(-7, install(null, "classes.dex", "dex\n035", "empty.txt", "").state);
        PluginManager.pluginMap.clear();
        assertEquals(-8, install(null, "index.js", "plugin();").state);
        assertEquals(List.of(-7, -8), finishedStates);
    }
}
