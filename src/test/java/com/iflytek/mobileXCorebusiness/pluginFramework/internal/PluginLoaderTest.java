/*
 * Exercises PluginLoader against real signed zip packages built on the fly: a fresh EC key pair
 * from the JDK keytool signs each package through JarSigner, and setUp installs the app key's
 * certificate as the app's own signature in the shadow package manager. The sign check therefore
 * accepts packages signed with the app key and refuses other signers. Tests cover parsing
 * plugin.ini, checking its summary and version, registering a plugin and reading it back by id,
 * package name and stored row, and loading a description from an installed APK through a bound
 * remote service.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginInfo;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginSqlInfo;
import com.iflytek.mobileXCorebusiness.pluginFramework.interfaces.IPluginInfo;

import jdk.security.jarsigner.JarSigner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** A zip plugin package with its plugin.ini is checked, parsed and registered by PluginLoader, as a plugin manager joins them. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    /**
     * Description with id weather, package com.example.weather and version 2; one test removes the
     * packageName line to make it incomplete.
     */
    private static final String INI = "[SUMMARY]\nid=weather\npackageName=com.example.weather\nversion=2\nrequireOSApi=21\n"
            + "[RESOURCE]\nicon=res/icon.png\n";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private PluginLoader loader;

    private KeyStore appKeys;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        appKeys = keyStore("app");
        // Gives the app a signature from the app key, which checkZipSign is expected to match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(appKeys.getCertificate("app").getEncoded())};
        loader = new PluginLoader(app, new PluginPool());
    }

    private KeyStore keyStore(String alias) throws Exception {
        File file = new File(tmp.getRoot(), alias + ".p12");
        // Generates a key pair into a PKCS12 file with the fixed store password, valid for two
        // days; a non-zero exit fails the test.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", alias,
                "-keyalg", "EC", "-dname", "CN=" + alias, "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, "secret".toCharArray());
        }
        return store;
    }

    /** plugin.ini and a page in a zip, signed with the key under alias. */
    private String pluginZip(String ini, KeyStore keys, String alias) throws Exception {
        File plain = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain))) {
            // The entry name comes from PluginFileHelper, so the loader finds the description.
            zip.putNextEntry(new ZipEntry(PluginFileHelper.INI_FILE));
            zip.write(ini.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        // The signer takes the alias's private key and its certificate chain as a cert path.
        JarSigner signer = new JarSigner.Builder((PrivateKey) keys.getKey(alias, "secret".toCharArray()),
                CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(keys.getCertificateChain(alias))))
                .build();
        File signed = tmp.newFile();
        try (ZipFile in = new ZipFile(plain); FileOutputStream out = new FileOutputStream(signed)) {
            // Signing writes a second file, and the unsigned one stays behind as a temporary.
            signer.sign(in, out);
        }
        return signed.getPath();
    }

    @Test
    public void aSignedPackageIsParsedRegisteredAndQueriedBack() throws Exception {
        String zip = pluginZip(INI, appKeys, "app");
        // The package carries the app key's signature, so the sign check passes.
        assertTrue(loader.checkZipSign(zip));
        PluginInfo info = loader.loadZipPluginInfo(zip);
        assertTrue(loader.checkPluginInfo("weather", info));
        assertTrue(loader.checkPluginVersion(info));

        // The summary is wrapped in an IPluginInfo and a Plugin stamped with the current time
        // before caching.
        Plugin plugin = new Plugin(System.currentTimeMillis());
        IPluginInfo held = new IPluginInfo();
        held.setPluginSummary(info.getPluginSummary());
        plugin.setPluginInfo(held);
        // addPluginCache must accept it; the later lookups by id, package name and row all depend
        // on this.
        assertTrue(loader.addPluginCache(plugin));

        assertSame(plugin, loader.getPlugin("weather"));
        assertEquals(Arrays.asList(plugin), loader.queryPlugin("com.example.weather"));
        PluginSqlInfo row = loader.queryPluginSqlinfo("weather");
        // The stored row carries version 2 from the description.
        assertEquals(2, row.getVersion());
        assertTrue(loader.checkSqlPluginInfo(info, row));
    }

    @Test
    public void aForeignSignatureOrADescriptionWithoutSummaryIsRefused() throws Exception {
        // A package signed by a freshly generated stranger key is refused.
        assertFalse(loader.checkZipSign(pluginZip(INI, keyStore("stranger"), "stranger")));
        String noPackage = pluginZip(INI.replace("packageName=com.example.weather\n", ""), appKeys, "app");
        // The incomplete package still passes the sign check, so refusal comes from the
        // description check alone.
        assertTrue(loader.checkZipSign(noPackage));
        assertFalse(loader.checkPluginInfo("weather", loader.loadZipPluginInfo(noPackage)));
        // Nothing was registered in this test, so no row exists.
        assertNull(loader.queryPluginSqlinfo("weather"));
    }

    @Test
    public void anInstalledApkPluginHandsOverItsAssetIni() throws Exception {
        // The plug-in app (this one) serves PluginRemoteBinder, which reads its assets/plugin.ini, on the remote action
        // with its package as category; the service name is the test's, the binder class is package-private in sdk.
        Intent remote = new Intent("com.iflytek.framework.action.remote").addCategory(app.getPackageName());
        IntentFilter filter = new IntentFilter(remote.getAction());
        filter.addCategory(app.getPackageName());
        ComponentName service = new ComponentName(app, app.getPackageName() + ".PluginService");
        // Registering the service and its filter lets the shadow package manager resolve the
        // remote intent to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, filter);
        Constructor<?> binder = Class.forName("com.iflytek.mobileXCorebusiness.pluginFramework.sdk.PluginRemoteBinder")
                .getConstructor(Context.class);
        // Required before newInstance can call it from outside its package.
        binder.setAccessible(true);
        // Binding to the service then hands back this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(service, (IBinder) binder.newInstance(app));

        // A one-element array lets the callback lambda store its result.
        PluginInfo[] got = new PluginInfo[1];
        loader.loadInstalledApkPluginInfo(remote, info -> got[0] = info);
        // Idling runs the posted bind work so the callback can fill got[0].
        shadowOf(Looper.getMainLooper()).idle();
        // The app's own plugin.ini is expected to declare id citytoken and package
        // com.pelrinex.citytoken.
        assertTrue(loader.checkPluginInfo("citytoken", got[0]));
        assertTrue(loader.checkPluginVersion(got[0]));
        assertEquals("com.pelrinex.citytoken", loader.loadBusPluginInfo("plugin.ini").getPluginSummary().getPackageName());
    }
}
