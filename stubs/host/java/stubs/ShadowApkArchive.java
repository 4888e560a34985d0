// Stand-in for the device's reading of an APK file (PackageManager.getPackageArchiveInfo), which can't be had
// here: the framework collects an archive's signatures through jar natives that Robolectric lacks.
package stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.parsing.ApkLiteParseUtils;
import android.content.pm.parsing.PackageLite;
import android.content.pm.parsing.result.ParseResult;
import android.content.pm.parsing.result.ParseTypeImpl;

import java.io.File;
import java.io.InputStream;
import java.security.CodeSigner;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The package name comes from the archive's manifest through the framework's own parser. With
 * GET_SIGNATURES, as the device's v1 (JAR) check: every entry outside META-INF is read (the JDK
 * checks its digest) and must carry the same signers, whose certificates are the signatures. An
 * archive that isn't an APK, or is unsigned or tampered with, gives null, as on a device.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowApkArchive extends ShadowApplicationPackageManager {

	@Implementation
	protected PackageInfo getPackageArchiveInfo(String path, int flags) {
		ParseResult<PackageLite> lite = ApkLiteParseUtils.parseMonolithicPackageLite(ParseTypeImpl.forDefaultParsing(), new File(path), 0);
		if (lite.isError()) {
			return null;
		}
		// Only packageName is set in this stub, while Android also fills fields such as
		// versionCode and versionName from the manifest.
		PackageInfo info = new PackageInfo();
		info.packageName = lite.getResult().getPackageName();
		if ((flags & PackageManager.GET_SIGNATURES) == 0) {
			return info;
		}
		// Only JAR (v1) signatures are read, so an APK signed only with scheme v2 or later gives
		// null here, while Android verifies those schemes.
		CodeSigner[] signers = null;
		try (JarFile jar = new JarFile(path, true)) {
			for (JarEntry e : Collections.list(jar.entries())) {
				try (InputStream in = jar.getInputStream(e)) {
					in.readAllBytes();
				}
				if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
					if (e.getCodeSigners() == null || signers != null && !Arrays.equals(signers, e.getCodeSigners())) {
						return null;
					}
					signers = e.getCodeSigners();
				}
			}
			info.signatures = new Signature[signers.length];
			for (int i = 0; i < signers.length; i++) {
				info.signatures[i] = new Signature(signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
			}
		} catch (Exception e) {
			return null;
		}
		return info;
	}
}
