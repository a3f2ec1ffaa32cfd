package com.samsung.dct.host;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.widget.EditText;

import com.google.android.vending.expansion.downloader.Helpers;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.StaInstaller;
import com.samsung.dct.sta.StaPath;
import com.samsung.dct.sta.helper.ApkxVersions;
import com.samsung.dct.sta.service.StaService;
import com.samsung.dct.sta.ui.CarrierCertActivity;
import com.samsung.dct.sta.ui.DownloaderActivity;
import com.samsung.dct.utils.Preference;
import com.samsung.dct.utils.StaUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jdk.security.jarsigner.JarSigner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Demo content as the maker's packaging tool delivers it, built by the run with its own keys, and
 * its install through the program: launcher, password screen, confirm.
 * <pre>
 * Content.build(app, Content.CARRIER_PASSWORD);            // payload + main expansion file
 * CarrierCertActivity screen = Content.install(app, Content.CARRIER_PASSWORD);
 * </pre>
 * The content: RetailModeConfig.xml (demo loop package DEMO_PACKAGE and CONFIG), the two MEDIA
 * files, files/appcontent/appcontent.xml (bookmark BOOKMARK_URI, contacts CONTACTS, one message
 * MESSAGE) and apps.zip, signed with content-signing.p12, holding the APKs of DEMO_PACKAGE and
 * SHOP_PACKAGE (test resources content/*.apk: a manifest each, uses-sdk 19, the demo app with a
 * launcher activity .Main, packaged by aapt and signed by jarsigner with the same key).
 */
public final class Content {

    public static final String CARRIER = "Common";
    public static final String CARRIER_PASSWORD = "shop-carrier-1";
    public static final String DEVELOPER_PASSWORD = "shop-developer-1";
    public static final String CONTENT_KEY = "content-key-of-this-run";

    public static final String DEMO_PACKAGE = "com.example.demoloop";
    public static final String SHOP_PACKAGE = "com.example.shopapp";
    public static final String[] MEDIA = { "Movies/demo.mp4", "Pictures/shop.jpg" };
    public static final String BOOKMARK_URI = "http://shop.example.com/";
    public static final String[] CONTACTS = { "Store Demo", "Shop Manager" };
    public static final String MESSAGE = "See you at the store";
    /** Config values besides the demo loop package: key, value pairs. */
    public static final String[] CONFIG = { "demo_reset_interval", "17", "input_timeout", "30000" };

    /** How long an install may take. */
    private static final long TIMEOUT_MS = 30000;

    /** The app whose StaService is bound; Host.restart() clears it, as a new process binds anew. */
    static Application sBoundApp;

    private Content() {
    }

    /** The main expansion file, where the Play downloader leaves it. */
    public static File mainObb(Context ctx) {
        return new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, true, ApkxVersions.MAIN)));
    }

    /** The local update file that a shop copies to the device. */
    public static File updateFile() {
        return new File(StaPath.LOCAL_UPDATE_FILE_PATH);
    }

    /** The local patch file that a shop copies to the device. */
    public static File updatePatchFile() {
        return new File(StaPath.LOCAL_UPDATE_PATCH_FILE_PATH);
    }

    /**
     * Writes the payload for the carrier password and the main expansion file, zip-protected with
     * that password; the media files hold "v1".
     */
    public static File build(Context ctx, String carrierPassword) {
        writePayload(carrierPassword);
        return writeObb(mainObb(ctx), carrierPassword, "v1", Tamper.NONE);
    }

    /**
     * The payload file: one customer CARRIER whose content key is CONTENT_KEY, opened by the
     * carrier password, with DEVELOPER_PASSWORD as developer password.
     */
    public static void writePayload(String carrierPassword) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] enc = aes(sha("SHA-256", carrierPassword), iv, CONTENT_KEY.getBytes(StandardCharsets.UTF_8));
            String line = CARRIER + "\t" + hex(sha("SHA-1", carrierPassword)) + "\t" + hex(concat(iv, enc)) + "\t"
                    + hex(sha("SHA-1", DEVELOPER_PASSWORD)) + "\n";
            Files.write(new File(Host.STORAGE, "RetailMedia.payload").toPath(), line.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** How the apps bundle was changed after signing. */
    public enum Tamper {
        NONE,
        /** The demo APK's bytes changed. */
        CHANGED_APK,
        /** Signed with the demo APK only; the shop APK added under META-INF/. */
        APK_ADDED_TO_META_INF
    }

    /**
     * Writes encrypted content to target: zip-protected with zipPassword unless null, media files
     * holding the tag, the apps bundle changed after signing as tamper says, then the extra
     * entries given as name, text pairs.
     */
    public static File writeObb(File target, String zipPassword, String tag, Tamper tamper, String... extra) {
        try {
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            entries.put("RetailModeConfig.xml", utf8(config(CONFIG)));
            for (String media : MEDIA) {
                entries.put(media, utf8(media + " " + tag));
            }
            entries.put("files/appcontent/appcontent.xml", utf8("<appContent>"
                    + "<browser homePage=\"" + BOOKMARK_URI + "\"><bookmark uri=\"" + BOOKMARK_URI + "\" title=\"Shop\"/></browser>"
                    + "<contacts><contact name=\"" + CONTACTS[0] + "\" mobileNumber=\"5551234\"/>"
                    + "<contact name=\"" + CONTACTS[1] + "\" mobileNumber=\"5555678\"/></contacts>"
                    + "<messages><message number=\"5551234\" outgoing=\"false\" unread=\"true\">" + MESSAGE
                    + "</message></messages></appContent>"));
            entries.put("apps.zip", appsBundle(tamper));
            for (int i = 0; i < extra.length; i += 2) {
                entries.put(extra[i], utf8(extra[i + 1]));
            }

            File zip = File.createTempFile("content", ".zip");
            zip.delete();
            ZipFile zipFile = new ZipFile(zip);
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipParameters params = new ZipParameters();
                params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                params.setFileNameInZip(entry.getKey());
                params.setSourceExternalStream(true);
                if (zipPassword != null) {
                    params.setEncryptFiles(true);
                    params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                    params.setPassword(zipPassword);
                }
                zipFile.addStream(new ByteArrayInputStream(entry.getValue()), params);
            }
            byte[] plain = Files.readAllBytes(zip.toPath());
            zip.delete();

            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), concat(iv, aes(sha("SHA-256", CONTENT_KEY), iv, plain)));
            return target;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RetailModeConfig.xml: the demo loop package DEMO_PACKAGE and the given key, value pairs. */
    public static String config(String... pairs) {
        StringBuilder xml = new StringBuilder("<RetailModeConfig><configs><config key=\"demo_loop_package_name\">"
                + DEMO_PACKAGE + "</config>");
        for (int i = 0; i < pairs.length; i += 2) {
            xml.append("<config key=\"").append(pairs[i]).append("\">").append(pairs[i + 1]).append("</config>");
        }
        return xml.append("</configs></RetailModeConfig>").toString();
    }

    /** apps.zip: both APKs, signed in the signed JAR format with the content signing key. */
    private static byte[] appsBundle(Tamper tamper) throws Exception {
        String[] apks = tamper == Tamper.APK_ADDED_TO_META_INF ? new String[] { "demoloop.apk" }
                : new String[] { "demoloop.apk", "shopapp.apk" };
        File unsigned = File.createTempFile("apps", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(unsigned))) {
            for (String apk : apks) {
                out.putNextEntry(new ZipEntry(apk));
                out.write(resource(apk));
                out.closeEntry();
            }
        }
        KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) signingKeys().getEntry("content",
                new KeyStore.PasswordProtection("changeit".toCharArray()));
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(unsigned)) {
            new JarSigner.Builder(key).build().sign(in, signed);
        }
        unsigned.delete();
        if (tamper == Tamper.NONE) {
            return signed.toByteArray();
        }
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(signed.toByteArray()));
                ZipOutputStream out = new ZipOutputStream(changed)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                byte[] data = in.readAllBytes();
                if (tamper == Tamper.CHANGED_APK && entry.getName().equals("demoloop.apk")) {
                    data = Arrays.copyOf(data, data.length + 1);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
            if (tamper == Tamper.APK_ADDED_TO_META_INF) {
                out.putNextEntry(new ZipEntry("META-INF/shopapp.apk"));
                out.write(resource("shopapp.apk"));
                out.closeEntry();
            }
        }
        return changed.toByteArray();
    }

    /**
     * Lets StaServiceClient bind to a created StaService, as the system would; call it after
     * Host.prepare() and before the app first reaches StaServiceClient.
     */
    public static void bindService(Application app) {
        if (sBoundApp != app) {
            StaService service = Robolectric.buildService(StaService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StaService.class),
                    service.onBind(new Intent(app, StaService.class)));
            sBoundApp = app;
        }
    }

    /**
     * The device's part for the two APKs, where Robolectric cannot stand in: its archive parser
     * reads no APK signatures on a JVM, so the package manager is told what the device reads from
     * the extracted APKs (package name and the content signing certificate); and the enterprise
     * SDK stand-in installs without the package manager, so the demo app's launcher activity is
     * made known to it as after a device install.
     */
    private static void knowApks(Application app) {
        try {
            KeyStore store = signingKeys();
            Signature signature = new Signature(store.getCertificate("content").getEncoded());
            PackageManager pm = app.getPackageManager();
            for (String[] apk : new String[][] { { "demoloop.apk", DEMO_PACKAGE }, { "shopapp.apk", SHOP_PACKAGE } }) {
                PackageInfo info = new PackageInfo();
                info.packageName = apk[1];
                info.signatures = new Signature[] { signature };
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = apk[1];
                shadowOf(pm).setPackageArchiveInfo(StaUtils.getApkPath(app) + File.separator + apk[0], info);
            }
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = DEMO_PACKAGE;
            launcher.activityInfo.name = DEMO_PACKAGE + ".Main";
            shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(DEMO_PACKAGE), launcher);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the launcher with the device admin active and returns the password screen it leads
     * to; fails when it leads elsewhere.
     */
    public static CarrierCertActivity open(Application app) {
        bindService(app);
        knowApks(app);
        Preference.getInstance(app).setAdmin(true);
        Robolectric.buildActivity(DownloaderActivity.class).setup();
        Host.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !CarrierCertActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher led to " + next);
        }
        CarrierCertActivity screen = Robolectric.buildActivity(CarrierCertActivity.class, next).setup().get();
        Host.idle();
        return screen;
    }

    /** Types the password, presses confirm and waits until the install has ended. */
    public static void confirm(CarrierCertActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.editText1)).setText(password);
        screen.findViewById(R.id.button1).performClick();
        waitForInstall(screen);
    }

    /**
     * Waits until the installer is idle or asks something in a dialog, idling the main looper
     * meanwhile.
     */
    public static void waitForInstall(Context ctx) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        do {
            Host.idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (!StaInstaller.isContentInstalling(ctx)
                    || dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                Host.idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("install still running after " + TIMEOUT_MS + " ms");
    }

    /** Opens the password screen from the launcher and installs with the password. */
    public static CarrierCertActivity install(Application app, String password) {
        CarrierCertActivity screen = open(app);
        confirm(screen, password);
        return screen;
    }

    private static KeyStore signingKeys() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = resource("content-signing.p12", true)) {
            store.load(in, "changeit".toCharArray());
        }
        return store;
    }

    private static byte[] resource(String name) throws Exception {
        try (InputStream in = resource(name, false)) {
            return in.readAllBytes();
        }
    }

    private static InputStream resource(String name, boolean atRoot) {
        InputStream in = Content.class.getResourceAsStream((atRoot ? "/" : "/content/") + name);
        if (in == null) {
            throw new IllegalStateException("missing test resource " + name);
        }
        return in;
    }

    private static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] sha(String algorithm, String text) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(utf8(text));
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
