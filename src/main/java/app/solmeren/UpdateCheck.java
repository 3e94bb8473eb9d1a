/*
 * Runs a periodic update check as a JobService whose work runs on its own thread. checkForUpdate
 * builds a list of manifest URLs and takes the first manifest that parses and names a version.
 * That version must be newer than the fixed "5.3.0", and the manifest must list an APK named for
 * this device's primary ABI. Only then is UpdateNotifier told. Network and parse failures on one
 * source just move the loop to the next; if no source succeeds, the check ends silently.
 */
package app.solmeren;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import unnamed.AppUtils2;
import unnamed.Fail;
import kotlin.Result.Failure;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import unnamed.SignInCallback;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import unnamed.UpdateNotifier;

/**
 * Background job that checks for new Solmeren releases.
 *
 * The `latest.json` manifest is read from the GitHub repository named in
 * `data/update-source.txt` when that holds a valid owner/repo, otherwise from the
 * default mirrors and the default GitHub release. [UpdateNotifier] is told about a
 * version newer than the installed one once its APK for this device's ABI is listed.
 */
public final class UpdateCheck extends JobService {

    /**
     * Mirror URLs tried in list order before the default GitHub release, which is appended last.
     */
    public static final List RELEASE_SOURCES = ArraysKt.asList(new String[]{"https://updates.example/latest.json",
            "https://mirror.example/latest.json"});

    // Accept only GitHub-style owner/repo values before they get interpolated into a URL.
    public static final Regex REPO_PATTERN = new Regex("^[A-Za-z0-9-]{1,39}/[A-Za-z0-9._-]{1,100}$");

    public UpdateCheck() {
    }

    @Override
    public final boolean onStartJob(final JobParameters params) {
        // Work runs off the main thread; returning true tells the system the job is still running
        // after this method returns.
        AppUtils2.startNamedThread("solmeren-update-check", new SignInCallback(this, params, (byte) 2), 23);
        return true; // Running on background thread.
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return true; // Reschedule if cancelled.
    }

    /**
     * An unreadable or missing config file becomes a Failure and then "", which fails REPO_PATTERN
     * and selects the defaults.
     */
    public final void checkForUpdate() throws IOException {
        Object configured;
        try {
            configured = StringsKt.trim(AppUtils.readFileText(new File(this.getFilesDir(), "data/update-source.txt"))).toString();
        } catch (Throwable e) {
            configured = new Failure(e);
        }
        String configuredRepo = (String) (configured instanceof Failure ? "" : configured);

        Iterable sources;
        if (REPO_PATTERN.toPattern().matcher(configuredRepo).matches() && !configuredRepo.equals("example-owner/Solmeren")) {
            sources = CollectionsKt.listOf("https://github.com/" + configuredRepo
                    + "/releases/latest/download/latest.json");
        } else {
            ArrayList defaults = new ArrayList(RELEASE_SOURCES.size() + 1);
            defaults.addAll(RELEASE_SOURCES);
            defaults.add("https://github.com/example-owner/Solmeren/releases/latest/download/latest.json");
            sources = defaults;
        }

        // First source whose manifest parses and names a version wins.
        JSONObject manifest = null;
        Iterator iterator = sources.iterator();
        while (iterator.hasNext()) {
            // new URL and openConnection run outside the try below, so exceptions from them leave
            // checkForUpdate rather than moving on to the next source.
            HttpURLConnection conn = (HttpURLConnection) new URL((String) iterator.next()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "Solmeren-Updater");
            String responseBody;
            try {
                // Any status other than 200, and any Exception while reading, gives a null body,
                // which skips this source; finally disconnects in every case.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    responseBody = null;
                } else {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8), 8192);
                    try {
                        responseBody = TextStreamsKt.readText(reader);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(reader, e);
                        throw e;
                    }
                    reader.close();
                }
            } catch (Exception e) {
                responseBody = null;
            } finally {
                conn.disconnect();
            }

            if (responseBody != null) {
                Object parsed;
                try {
                    parsed = new JSONObject(responseBody);
                } catch (Throwable e) {
                    parsed = new Failure(e);
                }
                if (parsed instanceof Failure) {
                    parsed = null;
                }
                JSONObject candidate = (JSONObject) parsed;
                // A manifest that parses but has an empty version is treated like a failed one and
                // the loop goes on.
                if (candidate != null && Fail.extractVersion(candidate).length() > 0) {
                    manifest = candidate;
                    break;
                }
            }
        }

        if (manifest == null) {
            return;
        }
        String remoteVersion = Fail.extractVersion(manifest);
        // Equal versions do not count as newer, so a manifest at exactly 5.3.0 ends the check.
        if (!isNewer(Fail.parseVersion(remoteVersion), Fail.parseVersion("5.3.0"))) {
            return;
        }

        String[] abis = Build.SUPPORTED_ABIS;
        // Only the first, preferred ABI is used; an empty list gives "", which falls through to
        // arm64.
        String primaryAbi = abis.length == 0 ? null : abis[0];
        String abi = primaryAbi != null ? primaryAbi : "";
        // x86 and x86_64 both map to x86_64, armeabi-v7a maps to arm32 and anything else maps to
        // arm64; for example, version 5.4.0 on arm64-v8a expects android-Solmeren-5.4.0-arm64.apk.
        String expectedFilename = "android-Solmeren-" + remoteVersion + "-"
                + (abi.startsWith("x86") ? "x86_64" : abi.startsWith("armeabi") ? "arm32" : "arm64")
                + ".apk";
        JSONArray assets = manifest.optJSONArray("assets");
        Set names;
        // The "assets" array is preferred, with "files" as the fallback; if both are absent the
        // name set is empty and nothing is notified.
        if (assets == null && (assets = manifest.optJSONArray("files")) == null) {
            names = SetsKt.emptySet();
        } else {
            IntRange indices = RangesKt.until(0, assets.length());
            ArrayList assetNames = new ArrayList();
            Iterator indexIterator = indices.iterator();
            while (true) {
                IntIterator position = (IntIterator) indexIterator;
                if (!position.hasNext()) {
                    break;
                }
                JSONObject asset = assets.optJSONObject(position.nextInt());
                String name;
                // Entries that are not objects, or whose name is missing or empty, are dropped
                // rather than failing the check.
                if (asset == null || (name = asset.optString("name")) == null || name.length() == 0) {
                    name = null;
                }
                if (name != null) {
                    assetNames.add(name);
                }
            }
            names = CollectionsKt.toSet(assetNames);
        }
        if (names.contains(expectedFilename)) {
            UpdateNotifier.notifyUpdateAvailable(remoteVersion);
        }
    }

    // Whether version a is newer than version b, compared part by part; missing parts count as 0.
    private static boolean isNewer(ArrayList a, ArrayList b) {
        Integer zero = 0;
        int max = Math.max(a.size(), b.size());

        for (int i = 0; i < max; ++i) {
            int av = ((Number) (i >= 0 && i < a.size() ? a.get(i) : zero)).intValue();
            int bv = ((Number) (i >= 0 && i < b.size() ? b.get(i) : zero)).intValue();
            if (av != bv) {
                return av > bv;
            }
        }

        return false;
    }
}
