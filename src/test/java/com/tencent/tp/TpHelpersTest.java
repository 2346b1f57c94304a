/*
 * Exercises the helpers in com.tencent.tp against a Robolectric package manager seeded with one
 * user package and one system package. Reporter and PackageScanner write under Logger.TAG, and the
 * tests read those lines back from ShadowLog. The letter prefixes and NAME_ASCENDING order make
 * the full report run before the throttled second report in the same process. The other tests
 * don't depend on that order.
 */
package com.tencent.tp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The package report is throttled per process, so the first report runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TpHelpersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so both packages are present whichever test runs first.
        install("com.example.user", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
    }

    @Test
    public void a_reportListsThePackagesThenLogsItsResult() {
        // req-7 is the request id that must appear in the last log line.
        new Reporter(app, "req-7").report();

        List<String> lines = logLines();
        assertEquals("i_beg", lines.get(0));
        // The two package lines differ only in name, path and dn_ntn, which is 1 for the
        // FLAG_SYSTEM package and 0 for the user one; their position in the log is not checked.
        assertTrue(lines.contains("vkf_ivhz=com.example.user|vkf_kvoc=/data/app/com.example.user.apk|dn_ntn=0|dn_zso=0"));
        assertTrue(lines.contains("vkf_ivhz=com.example.system|vkf_kvoc=/data/app/com.example.system.apk|dn_ntn=1|dn_zso=0"));
        assertEquals("i_end", lines.get(lines.size() - 2));
        // The result line comes last, right after the i_end marker.
        assertEquals("hnb_wjs_ydnhdnn:ntn:|hnb_wjs_dy=req-7|woi_dy=0", lines.get(lines.size() - 1));
    }

    @Test
    public void b_packageListIsReportedOnlyOncePer180Seconds() {
        // Runs within 180 seconds of the report in the first test, so only the begin and end
        // markers are logged, with no package lines between them.
        PackageScanner.reportAllPackages(app);
        assertEquals(List.of("i_beg", "i_end"), logLines());
    }

    @Test
    public void pluginManagerAnswersFromTheDevice() {
        PluginManager manager = PluginManager.getInstance();
        // The expected string fixes sdk at 35 and takes the ABI from the first entry of
        // Build.SUPPORTED_ABIS on the simulated device.
        assertEquals("name=com.tencent.tmgp.sskkr|ver=1.0|code=1|abi=" + Build.SUPPORTED_ABIS[0] + "|sdk=35",
                manager.getModuleInfo(app));
        assertTrue(names(manager.listPackages(app)).containsAll(List.of("com.example.user", "com.example.system")));
        // The two packages differ only in their install flags, so this split into safe and unsafe
        // follows FLAG_SYSTEM.
        List<String> safe = names(manager.listSafePackages(app));
        assertTrue(safe.contains("com.example.system"));
        assertFalse(safe.contains("com.example.user"));
    }

    @Test
    public void certificateCheckEndsAtTheHiddenCertificateType() {
        CertificateChecker checker = new CertificateChecker(app, "com.example.user");
        // The installed signature holds the package name's bytes rather than an encoded
        // certificate, and the checker returns null for all three fields.
        assertNull(checker.getPublicKeyInfo());
        assertNull(checker.getIssuerDn());
        assertNull(checker.getSubjectDn());
    }

    @Test
    public void fileHelpersWorkUnderTheAppsDirectories() throws Exception {
        // Expected to equal the files directory itself.
        assertEquals(app.getFilesDir().getAbsolutePath(), FileUtils2.getDataDirParent(app));
        String src = FileUtils2.getFilePath(app, "a/b.dat");
        // The a/ directory must exist first, because Files.write does not create parent
        // directories.
        FileUtils2.makeParentDirs(src);
        Files.write(new File(src).toPath(), new byte[5]);
        assertTrue(FileUtils2.fileHasSize(src, 5));

        String dst = FileUtils2.getStoragePath(app, "b.dat");
        FileUtils2.moveFile(src, dst);
        assertFalse(FileUtils2.fileExists(src));
        assertEquals(5, FileUtils2.getFileSize(dst));
        // After the move the source directory is empty, so the listing is an empty array and not
        // null.
        assertArrayEquals(new String[0], FileUtils2.listFileNames(FileUtils2.getParentPath(src)));
        FileUtils2.deleteFileQuietly(dst);
        // A missing file reports size 0, which shows the delete took effect.
        assertEquals(0, FileUtils2.getFileSize(dst));
    }

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        info.applicationInfo.flags = flags;
        // Each package's signature is built from its own name bytes, so the two signatures differ.
        info.signatures = new Signature[]{new Signature(name.getBytes())};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Collects the message text of each entry under Logger.TAG, in log order.
     */
    private static List<String> logLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Takes a raw List and casts each element to PackageInfo.
     */
    private static List<String> names(List packages) {
        List<String> names = new ArrayList<>();
        for (Object p : packages) {
            names.add(((PackageInfo) p).packageName);
        }
        return names;
    }
}
