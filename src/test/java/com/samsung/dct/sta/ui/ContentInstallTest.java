/*
 * Builds encrypted content files with the Content helpers, drives them through CarrierCertActivity
 * and checks the results. Those results are media on disk, packages in ApplicationPolicy, config,
 * contacts, SMS, bookmarks and settings. Failure cases share assertNothingInstalled: no packages,
 * no media and no installed flag. Update cases restart the host with Host.restart and write update
 * or patch files, which then install without a password. Uninstalling through StaServiceClient
 * removes the apps, the media and the install records.
 */
package com.samsung.dct.sta.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.enterprise.ApplicationPolicy;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.samsung.dct.host.Content;
import com.samsung.dct.host.Host;
import com.samsung.dct.retailagent.library.R;
import com.samsung.dct.sta.StaPath;
import com.samsung.dct.sta.StaServiceClient;
import com.samsung.dct.sta.config.ConfigSettings;
import com.samsung.dct.sta.storage.RMSettings;
import com.samsung.dct.utils.SecurityUtils;
import com.samsung.dct.utils.StaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the demo content installed, updated and uninstalled as a shop does it. */
@RunWith(RobolectricTestRunner.class)
public class ContentInstallTest {
    private Application app;
    private ApplicationPolicy apps;

    @Before
    public void setUp() {
        app = Host.prepare();
        apps = Host.edm.getApplicationPolicy();
    }

    @Test
    public void installsTheContentForTheCarrierPassword() throws Exception {
        // Writes content for the carrier password; install opens the screen, confirms and waits,
        // and returns the screen.
        Content.build(app, Content.CARRIER_PASSWORD);
        CarrierCertActivity screen = Content.install(app, Content.CARRIER_PASSWORD);

        // The two progress dialogs, in the order shown, each with its last message.
        assertEquals(Arrays.asList(app.getString(R.string.decrypting_content), "Configuring Device..."), progressMessages());
        assertTrue(screen.isFinishing());
        for (String media : Content.MEDIA) {
            // Every media file holds its own name plus the content's version, here "v1".
            assertEquals(media + " v1", read(new File(StaPath.DEFAULT_DST_PATH, media)));
        }
        // Demo app first, then shop app.
        assertEquals(Arrays.asList(Content.DEMO_PACKAGE, Content.SHOP_PACKAGE), apps.getInstalledPackages());
        assertFalse(apps.isApplicationUninstallationEnabled(Content.DEMO_PACKAGE));
        assertFalse(apps.isApplicationUninstallationEnabled(Content.SHOP_PACKAGE));
        // Install record kept under the app's "sta" directory, listing each installed app.
        String installInfo = read(new File(app.getFileStreamPath("sta"), "install_info.xml"));
        assertTrue(installInfo, installInfo.contains("<app>" + Content.DEMO_PACKAGE + "</app>")
                && installInfo.contains("<app>" + Content.SHOP_PACKAGE + "</app>"));
        ConfigSettings config = ConfigSettings.instance(app);
        assertEquals(Content.DEMO_PACKAGE, config.getRetailDemoPackageName());
        // The second CONFIG entry is read back as the demo reset interval.
        assertEquals(Integer.valueOf(Content.CONFIG[1]), config.getDemoResetInterval());
        List<String> contactData = column(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1);
        assertTrue(contactData.toString(), contactData.containsAll(Arrays.asList(Content.CONTACTS)));
        assertEquals(Arrays.asList(Content.MESSAGE), column(Uri.parse("content://sms/inbox"), "body"));
        assertEquals("Shop", Host.edm.getMiscPolicy().getWebBookmarks().get(Content.BOOKMARK_URI));
        RMSettings settings = RMSettings.getInstance(app);
        assertEquals(Content.CARRIER, settings.getSetting("channel"));
        // The stored cookie is the carrier password encrypted with AES/GCM under the cookie key;
        // decrypting it returns the password.
        assertEquals(Content.CARRIER_PASSWORD, SecurityUtils.decrypt("AES/GCM/NoPadding",
                settings.getSetting("channel_pwd_cookie"), SecurityUtils.getCookieKey(app)));
        assertTrue(StaUtils.isContentsInstalled(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        // After installing, the demo package's Main activity is started.
        assertEquals(Content.DEMO_PACKAGE + "/.Main", started.getComponent().flattenToShortString());

        // Installed: the launcher now asks the carrier password and then opens the store menu.
        Activity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
        // Once installed, the launcher asks for the password with startActivityForResult; feeding
        // back ret true makes it start the store menu.
        Intent check = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(CheckPwActivity.class.getName(), check.getComponent().getClassName());
        shadowOf(launcher).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("ret", true));
        assertEquals(DcaMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongPasswordKeepsTheScreenAndInstallsNothing() {
        Content.build(app, Content.CARRIER_PASSWORD);
        CarrierCertActivity screen = Content.open(app);
        // The empty and the wrong password each leave the check_password text and keep the screen
        // open.
        for (String password : new String[] { "", "not-the-password" }) {
            Content.confirm(screen, password);
            assertEquals(app.getString(R.string.check_password), text(screen, R.id.textView4));
            assertFalse(screen.isFinishing());
        }
        assertNothingInstalled();
        // A rejected password stores no cookie.
        assertNull(RMSettings.getInstance(app).getSetting("channel_pwd_cookie"));
    }

    @Test
    public void theLauncherAsksForTheDeviceAdminFirst() {
        Content.build(app, Content.CARRIER_PASSWORD);
        // With content present but nothing installed, the launcher's first started activity is
        // AdminActivity.
        Robolectric.buildActivity(DownloaderActivity.class).setup();
        assertEquals(AdminActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutContentFilesTheScreensSaySo() {
        // With no content at all the launcher shows unable_to_find_content and starts nothing.
        Activity launcher = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
        assertEquals(app.getString(R.string.unable_to_find_content), text(launcher, R.id.statusText));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Content gone while the password screen is open.
        Content.build(app, Content.CARRIER_PASSWORD);
        CarrierCertActivity screen = Content.open(app);
        // The main file is deleted after the screen opened, so the confirm is what finds it
        // missing.
        Content.mainObb(app).delete();
        Content.confirm(screen, Content.CARRIER_PASSWORD);
        assertEquals(app.getString(R.string.unable_to_find_content), text(screen, R.id.textView4));
        assertNothingInstalled();
    }

    @Test
    public void aContentFileThatDoesNotDecryptIsLeftAsItWas() throws Exception {
        File obb = Content.build(app, Content.CARRIER_PASSWORD);
        // Cutting off the last 5 bytes breaks decryption, e.g. a 1000 byte file becomes 995 bytes.
        byte[] damaged = Arrays.copyOf(Files.readAllBytes(obb.toPath()), (int) obb.length() - 5);
        Files.write(obb.toPath(), damaged);
        Content.install(app, Content.CARRIER_PASSWORD);

        assertEquals(app.getString(R.string.can_not_decrypt_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A failed decryption leaves the file byte for byte as it was.
        assertTrue(Arrays.equals(damaged, Files.readAllBytes(obb.toPath())));
        assertNothingInstalled();
    }

    @Test
    public void contentWithAnEmptyAppContentFileInstalls() {
        Content.writePayload(Content.CARRIER_PASSWORD);
        // Extra entry path and text come in pairs; here appcontent.xml is present with empty text.
        Content.writeObb(Content.mainObb(app), Content.CARRIER_PASSWORD, "v1", Content.Tamper.NONE,
                "files/appcontent/appcontent.xml", "");
        Content.install(app, Content.CARRIER_PASSWORD);
        assertTrue(StaUtils.isContentsInstalled(app));
    }

    @Test
    public void aTamperedAppBundleIsNotInstalled() {
        installTampered(Content.Tamper.CHANGED_APK);

        assertEquals(app.getString(R.string.can_not_find_resource), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNothingInstalled();
        // The APK that failed the check is not left in the APK directory.
        assertFalse(new File(StaUtils.getApkPath(app), "demoloop.apk").exists());
    }

    @Test
    public void anApkAddedUnderMetaInfIsNotInstalled() {
        installTampered(Content.Tamper.APK_ADDED_TO_META_INF);

        // Only the shop package, the one added under META-INF, is checked.
        assertFalse(apps.getInstalledPackages().toString(), apps.isApplicationInstalled(Content.SHOP_PACKAGE));
    }

    @Test
    public void chosenOptionalContentIsInstalledOverTheCommonContent() throws Exception {
        Content.writePayload(Content.CARRIER_PASSWORD);
        // Two optional folders, each replacing MEDIA[0] with its own text.
        Content.writeObb(Content.mainObb(app), Content.CARRIER_PASSWORD, "v1", Content.Tamper.NONE,
                "optional/Store/" + Content.MEDIA[0], "store video", "optional/Other/" + Content.MEDIA[0], "other video");
        CarrierCertActivity screen = Content.open(app);
        Content.confirm(screen, Content.CARRIER_PASSWORD);

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog choice = shadowOf(chooser);
        // The chooser lists an empty entry first and then the folders, so item 1 is "Store".
        assertEquals("[, Store, Other]", Arrays.asList(choice.getItems()).toString());
        choice.clickOnItem(1);
        // The neutral button confirms the choice and starts the install.
        chooser.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Content.waitForInstall(screen);

        assertEquals("store video", read(new File(StaPath.DEFAULT_DST_PATH, Content.MEDIA[0])));
        // MEDIA[1] is not in the chosen folder, so the common v1 file is kept.
        assertEquals(Content.MEDIA[1] + " v1", read(new File(StaPath.DEFAULT_DST_PATH, Content.MEDIA[1])));
        assertTrue(StaUtils.isContentsInstalled(app));
    }

    @Test
    public void theDeveloperPasswordOpensDeveloperSettings() {
        Content.build(app, Content.CARRIER_PASSWORD);
        CarrierCertActivity screen = Content.open(app);
        Content.confirm(screen, Content.DEVELOPER_PASSWORD);

        // The developer password opens developer settings and installs nothing.
        assertEquals(DeveloperSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNothingInstalled();
    }

    @Test
    public void aNewerContentFileIsInstalledAfterARestartWithoutPassword() throws Exception {
        Content.build(app, Content.CARRIER_PASSWORD);
        Content.install(app, Content.CARRIER_PASSWORD);
        // The restarted host keeps the installed state, so the update file is found as an update.
        app = Host.restart();
        Content.writeObb(Content.updateFile(), Content.CARRIER_PASSWORD, "v2", Content.Tamper.NONE,
                "RetailModeConfig.xml", Content.config("demo_reset_interval", "23"));

        CarrierCertActivity screen = Content.open(app);
        // The password field is hidden: the update goes ahead without one.
        assertEquals(View.GONE, screen.findViewById(R.id.editText1).getVisibility());
        Content.waitForInstall(screen);

        for (String media : Content.MEDIA) {
            assertEquals(media + " v2", read(new File(StaPath.DEFAULT_DST_PATH, media)));
        }
        assertEquals(Integer.valueOf(23), ConfigSettings.instance(app).getDemoResetInterval());
        // After installing, the update file is deleted and the updated flag cleared, while both
        // apps stay installed.
        assertFalse(Content.updateFile().exists());
        assertFalse(StaUtils.isContentsUpdated(app));
        assertTrue(apps.isApplicationInstalled(Content.DEMO_PACKAGE) && apps.isApplicationInstalled(Content.SHOP_PACKAGE));
    }

    @Test
    public void aPatchFileIsInstalledAloneAndOverItsMainFile() throws Exception {
        Content.build(app, Content.CARRIER_PASSWORD);
        Content.install(app, Content.CARRIER_PASSWORD);
        app = Host.restart();
        // A patch file alone, with no new main file, installs v2.
        Content.writeObb(Content.updatePatchFile(), Content.CARRIER_PASSWORD, "v2", Content.Tamper.NONE);
        Content.waitForInstall(Content.open(app));
        for (String media : Content.MEDIA) {
            assertEquals(media + " v2", read(new File(StaPath.DEFAULT_DST_PATH, media)));
        }

        // Main file v3 and patch v4 together: the media end at v4, so the patch goes over the main
        // file, and each file's extra movie is kept.
        Content.writeObb(Content.updateFile(), Content.CARRIER_PASSWORD, "v3", Content.Tamper.NONE, "Movies/main.mp4", "main");
        Content.writeObb(Content.updatePatchFile(), Content.CARRIER_PASSWORD, "v4", Content.Tamper.NONE, "Movies/patch.mp4", "patch");
        Content.waitForInstall(Content.open(app));
        for (String media : Content.MEDIA) {
            assertEquals(media + " v4", read(new File(StaPath.DEFAULT_DST_PATH, media)));
        }
        assertEquals("main", read(new File(StaPath.DEFAULT_DST_PATH, "Movies/main.mp4")));
        assertEquals("patch", read(new File(StaPath.DEFAULT_DST_PATH, "Movies/patch.mp4")));
        assertTrue(StaUtils.isContentsInstalled(app));
    }

    @Test
    public void uninstallRemovesTheAppsFilesAndInstallInfo() {
        Content.build(app, Content.CARRIER_PASSWORD);
        Content.install(app, Content.CARRIER_PASSWORD);

        // Uninstall goes through the service client rather than a screen.
        StaServiceClient.getInstance(app).uninstallRetailFiles();

        // Both packages uninstalled; compared as sets because the order is not checked.
        assertEquals(new HashSet<String>(Arrays.asList(Content.DEMO_PACKAGE, Content.SHOP_PACKAGE)),
                new HashSet<String>(apps.getUninstalledPackages()));
        assertEquals(new ArrayList<String>(), apps.getInstalledPackages());
        for (String media : Content.MEDIA) {
            assertFalse(media, new File(StaPath.DEFAULT_DST_PATH, media).exists());
        }
        assertFalse(new File(app.getFileStreamPath("sta"), "install_info.xml").exists());
        // The app content file from the install is removed as well.
        assertFalse(new File(app.getFilesDir(), "appcontent/appcontent.xml").exists());
        assertFalse(StaUtils.isContentsInstalled(app));
    }

    private void installTampered(Content.Tamper tamper) {
        // The payload is valid; only the content file is tampered in the given way.
        Content.writePayload(Content.CARRIER_PASSWORD);
        Content.writeObb(Content.mainObb(app), Content.CARRIER_PASSWORD, "v1", tamper);
        Content.install(app, Content.CARRIER_PASSWORD);
    }

    private void assertNothingInstalled() {
        assertEquals(new ArrayList<String>(), apps.getInstalledPackages());
        assertFalse(StaUtils.isContentsInstalled(app));
        for (String media : Content.MEDIA) {
            assertFalse(media, new File(StaPath.DEFAULT_DST_PATH, media).exists());
        }
    }

    /** The messages of the progress dialogs shown, each as it was last set. */
    private static List<String> progressMessages() {
        List<String> messages = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                // String.valueOf turns a missing message into "null" instead of throwing.
                messages.add(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<String>();
        // try-with-resources closes the cursor; a null cursor gives an empty list.
        try (Cursor c = app.getContentResolver().query(uri, new String[] { column }, null, null, null)) {
            while (c != null && c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    private static String read(File file) throws Exception {
        // The whole file is read and decoded as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
