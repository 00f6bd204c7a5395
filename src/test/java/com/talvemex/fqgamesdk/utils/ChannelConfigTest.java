/*
 * Checks where the SDK gets its channel values (channelId, adId, adFlag, unitAdId). One source is
 * the Play Store install referrer, which is stored in PreferenceStore. The other is the packaged
 * app: a channel block in the archive's zip comment and an optional assets
 * channel_info.properties. packaged() writes a temporary archive, builds an AssetManager over it
 * through reflection, points AppUtils at a wrapping context and drops the ChannelConfig singleton
 * so getInstance reads the new packaging. The stored preferences are cleared before each test.
 * After each test the singleton is dropped and AppUtils is returned to the real application, so no
 * packaging carries over.
 */
package com.talvemex.fqgamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.FqGameTestBase;
import com.talvemex.fqgamesdk.config.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest extends FqGameTestBase {
    /**
     * The config treats this block as the test channel: stored values and the channel file
     * override it. A block like the one in aRealChannelOrNoFileKeepsThePackagedValues does not
     * give way to them.
     */
    private static final String TEST_CHANNEL = "channelId=1007&adId=14&adFlag=csyxaz_test_0001";
    private SharedPreferences prefs;
    /**
     * Counts calls the fake referrer service answers. It stays 0 when no lookup reaches the
     * service.
     */
    private final AtomicInteger referrerAsks = new AtomicInteger();

    @Before
    public void clearStore() throws Exception {
        SdkConfig.channelId.length(); // the header values are taken once, from the app as packaged
        // Reaches the store's private prefs through reflection, so clearing them also removes the
        // "Install" flag left by earlier tests.
        prefs = (SharedPreferences) field(PreferenceStore.class, "prefs").get(PreferenceStore.getInstance());
        prefs.edit().clear().commit();
    }

    @After
    public void dropChannel() throws Exception {
        set(ChannelConfig.class, "instance", null);
        // packaged() replaced AppUtils' context with a wrapper, so it is put back on the real
        // application here.
        AppUtils.init(RuntimeEnvironment.getApplication());
    }

    /** The Play Store's install referrer service, answering the given referrer. */
    private void playStoreWithReferrer(String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = service.getPackageName();
        resolve.serviceInfo.name = service.getClassName();
        // Makes the bind intent resolve to the store's service. Installing the store package below
        // is done as well.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        // Binding yields this stub. Its c method answers the referrer call with a Bundle holding
        // install_referrer and counts each call.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                referrerAsks.incrementAndGet();
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
    }

    /** The app as packaged: a channel block in its archive's comment and, when given, an assets channel file. */
    private ChannelConfig packaged(String channelBlock, String channelFile) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // With no channel file, an unrelated assets entry is written so the archive still
            // holds one entry.
            zip.putNextEntry(new ZipEntry("assets/" + (channelFile == null ? "other.txt" : "channel_info.properties")));
            zip.write((channelFile == null ? "" : channelFile).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // The channel block is carried as the zip comment, which is written at the end of the
            // archive when the stream closes.
            zip.setComment(channelBlock);
        }
        // ApkAssets and AssetManager.Builder are hidden framework classes. Reflection reaches them
        // to build an AssetManager over the temp archive.
        Class<?> apkAssets = Class.forName("android.content.res.ApkAssets");
        Object loaded = apkAssets.getMethod("loadFromPath", String.class).invoke(null, apk.getPath());
        Object builder = Class.forName("android.content.res.AssetManager$Builder").getConstructor().newInstance();
        builder.getClass().getMethod("addApkAssets", apkAssets).invoke(builder, loaded);
        AssetManager assets = (AssetManager) builder.getClass().getMethod("build").invoke(builder);
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = new ApplicationInfo(app.getApplicationInfo());
        // A copy of the app info with sourceDir set to the temp archive, so code that reads the
        // installed archive finds this file.
        info.sourceDir = apk.getPath();
        AppUtils.init(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returns the wrapper itself, so code that switches to the application context
                // still sees the overridden info and assets.
                return this;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        set(ChannelConfig.class, "instance", null);
        return ChannelConfig.getInstance();
    }

    @Test
    public void referrerValuesAreStoredAndReachTheHeader() throws Exception {
        // Besides the channel values, the referrer has an extra utm_source and an empty logLevel.
        // The whole string is stored unchanged as referrerUrl.
        playStoreWithReferrer("channelId=77&adId=88&adFlag=spring&utm_source=x&logLevel=");
        initGame();
        assertEquals("77", PreferenceStore.getInstance().getString("channelId"));
        assertEquals("88", PreferenceStore.getInstance().getString("adId"));
        assertEquals("spring", PreferenceStore.getInstance().getString("adFlag"));
        assertEquals("channelId=77&adId=88&adFlag=spring&utm_source=x&logLevel=", PreferenceStore.getInstance().getString("referrerUrl"));

        // the header carries the channel values as packaged (here the test channel, no channel file)
        JsonObject head = server.calls().stream().filter(c -> c.path.equals("init")).findFirst().get().head();
        // The header comes from SdkConfig, fixed from the packaged app, so the stored referrer
        // values 77/88 do not reach it.
        assertEquals(SdkConfig.channelId, head.get("channelId").getAsString());
        assertEquals("1007", head.get("channelId").getAsString());
        assertEquals("14", head.get("adId").getAsString());
        assertEquals("csyxaz_test_0001", head.get("adFlag").getAsString());
    }

    @Test
    public void testChannelTakesTheFileThenTheStoredValues() throws Exception {
        PreferenceStore.getInstance().putString("channelId", "3001");
        // Trace: the stored 3001 beats the file's 2001 for channelId. adId 21 comes from the file.
        // adFlag is not in the file, so the block's value stays. unitAdId comes only from the
        // file.
        ChannelConfig config = packaged(TEST_CHANNEL, "channelId=2001\nadId=21\nunitAdId=u9\n");
        assertEquals("3001", config.getChannelId());
        assertEquals("21", config.getAdId());
        assertEquals("csyxaz_test_0001", config.getAdFlag());
        assertEquals("u9", config.getUnitAdId());
    }

    // ---- other branches ----

    @Test
    public void aRealChannelOrNoFileKeepsThePackagedValues() throws Exception {
        PreferenceStore.getInstance().putString("channelId", "3001");
        // With a real block, both the file's 2001 and the stored 3001 are ignored, and 555, 66 and
        // autumn come from the block.
        ChannelConfig real = packaged("channelId=555&adId=66&adFlag=autumn", "channelId=2001\n");
        assertEquals("555 66 autumn", real.getChannelId() + " " + real.getAdId() + " " + real.getAdFlag());
        // A test block with no file keeps 1007 and 14, even though 3001 is stored. The stored
        // value applies only alongside a file.
        ChannelConfig noFile = packaged(TEST_CHANNEL, null);
        assertEquals("1007 14", noFile.getChannelId() + " " + noFile.getAdId());
    }

    @Test
    public void referrerIsAskedOnceAndMissingStoreStoresNothing() throws Exception {
        // With no store, nothing is stored, but the Install flag is still set, marking the lookup
        // as done.
        initGame(); // no Play Store on this device
        assertEquals("", PreferenceStore.getInstance().getString("channelId"));
        assertTrue(PreferenceStore.getInstance().getBoolean("Install", false));

        playStoreWithReferrer("channelId=77");
        initGame();
        // Once Install is set, a later init does not ask again, even though a store is now
        // present.
        assertEquals(0, referrerAsks.get());
        assertEquals("", PreferenceStore.getInstance().getString("channelId"));

        // a store that refuses the binding: the lookup ends and init goes on
        prefs.edit().clear().commit();
        // The bind throws. Init still finishes and sets Install, and the service is never asked.
        shadowOf(RuntimeEnvironment.getApplication()).setThrowInBindService(new SecurityException("refused"));
        initGame();
        assertTrue(PreferenceStore.getInstance().getBoolean("Install", false));
        assertEquals(0, referrerAsks.get());
    }
}
