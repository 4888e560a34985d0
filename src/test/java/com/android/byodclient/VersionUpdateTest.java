/*
 * Checks the update path at app start. The server offers version 1.1.0 together with a package
 * that setUp signs with the test keystore's key. Tests verify the update dialog, the download
 * progress, the saved file, the installer intent and the signature check. installedSignedWith
 * rewrites the package manager's record of the installed client's signatures, so a test decides
 * whether the download's signer matches it. It must run before update, which starts the app and
 * goes through the whole dialog and download. Version file parsing and keyword extraction are
 * tested directly on temporary files and strings.
 */
package com.android.byodclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowApkArchive;

/** The update at the app's start: the stand-in serves the version file and a package of the client signed with this machine's test key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowApkArchive.class)
public class VersionUpdateTest {
	Driver driver;
	KeyStore keys;
	byte[] apk;

	@Before
	public void setUp() throws Exception {
		driver = new Driver();
		keys = KeyStore.getInstance("PKCS12");
		// The keystore path comes from a system property set for the test run.
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.tls.keystore"))) {
			keys.load(in, "changeit".toCharArray());
		}
		Properties config = new Properties();
		// The properties file names the unsigned resource APK under android_resource_apk.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		// JarSigner signs with the key and certificate chain stored under the alias stub and
		// writes the signed archive to out.
		JarSigner signer = new JarSigner.Builder((PrivateKey) keys.getKey("stub", "changeit".toCharArray()),
				CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(keys.getCertificateChain("stub")))).build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipFile unsigned = new ZipFile(config.getProperty("android_resource_apk"))) {
			signer.sign(unsigned, out);
		}
		apk = out.toByteArray();
		// The server serves exactly these bytes, so tests compare lengths and contents against
		// apk.
		driver.server.setApk(apk);
	}

	@After
	public void tearDown() {
		driver.stop();
		LoginActivity.firstLogin = true; // as in the next process
	}

	/** As the device has the installed client: signed with this certificate. */
	void installedSignedWith(Certificate certificate) throws Exception {
		// Replaces the signatures on the app's own package entry, against which the downloaded
		// package's signer is compared.
		shadowOf(driver.app.getPackageManager()).getInternalMutablePackageInfo(driver.app.getPackageName()).signatures =
				new Signature[] {new Signature(certificate.getEncoded())};
	}

	/** Starts the app, waits for the update dialog and presses Update; returns the download's progress dialog once it is gone. */
	ProgressDialog update() throws Exception {
		LoginActivity login = driver.start();
		driver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.autoUpdate_updateNotification), shadowOf(dialog).getTitle());
		// The message starts with a space and ends with \n\r, exactly as the dialog builds it.
		assertEquals(" " + login.getString(R.string.autoUpdate_foundNew) + ": V1.1.0\n\r", ((TextView) dialog.findViewById(R.id.version_notify_tv)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the progress dialog that follows once Update is pressed.
		driver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		driver.waitUntil(() -> !progress.isShowing());
		// The progress maximum equals the full package length.
		assertEquals(apk.length, progress.getMax());
		return progress;
	}

	@Test
	public void newerVersionAtTheStartIsDownloadedAndHandedToTheInstaller() throws Exception {
		installedSignedWith(keys.getCertificate("stub"));
		update();
		Intent installer = shadowOf(driver.app).getNextStartedActivity();
		// The download is saved under a fixed name at the root of external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "COffice.apk");
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(saved), installer.getData());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	/** An APK signed with another key than the installed client's is deleted and not installed. */
	@Test
	public void apkSignedByAnotherKeyIsNotInstalled() throws Exception {
		// The first certificate in the JDK's trust store belongs to a key other than the stub key.
		KeyStore others = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"), (char[]) null);
		installedSignedWith(others.getCertificate(others.aliases().nextElement()));
		update();
		// No installer intent is started and no file is left behind.
		assertNull(shadowOf(driver.app).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "COffice.apk").exists());
	}

	/** Versions compare part by part as numbers: a server's 1.10.0 is newer than an installed 1.9.0. */
	@Test
	public void aTwoDigitPartMakesANewerVersion() throws Exception {
		// Compared as strings, 1.10.0 would sort before 1.9.0; the dialog appearing shows that the
		// parts compare as numbers, with 10 greater than 9.
		shadowOf(driver.app.getPackageManager()).getInternalMutablePackageInfo(driver.app.getPackageName()).versionName = "1.9.0";
		driver.server.setVersion("1.10.0");
		LoginActivity login = driver.start();
		driver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(" " + login.getString(R.string.autoUpdate_foundNew) + ": V1.10.0\n\r",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.version_notify_tv)).getText().toString());
	}

	/** The version file's entries may come in any order and over several lines, the last without its ";"; a missing entry, an empty file or no file give null. */
	@Test
	public void versionFileParsing() throws Exception {
		File file = File.createTempFile("version", ".txt");
		// Each pair holds the file content and the expected version.
		String[][] cases = {{"androidPhone:1.2.0;androidPhoneFile:http://h/a.apk;", "1.2.0"}, {"androidPhoneFile:http://h/a.apk;\nandroidPhone:2.0.1;\n", "2.0.1"},
				{"androidPhoneFile:http://h/a.apk;androidPhone:2.0.2", "2.0.2"}, {"androidPhoneFile:http://h/a.apk;", null}, {"", null}};
		for (String[] c : cases) {
			Files.write(file.toPath(), c[0].getBytes());
			// The content doubles as the failure message.
			assertEquals(c[0], c[1], VersionChecker.getServerVersion(file.toURI().toString()));
		}
		assertEquals("http://h/a.apk", new VersionUpdate().getKeywordValue("androidPhone:1.2.0;androidPhoneFile:http://h/a.apk;", "androidPhoneFile:", ";"));
		// With no ";" after it, the value runs to the end of the string.
		assertEquals("http://h/a.apk", new VersionUpdate().getKeywordValue("androidPhone:1.2.0;androidPhoneFile:http://h/a.apk", "androidPhoneFile:", ";"));
		file.delete();
		// After delete the URI points to no file, and null is expected rather than an exception.
		assertNull(VersionChecker.getServerVersion(file.toURI().toString()));
	}
}
