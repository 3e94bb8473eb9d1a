/*
 * Robolectric tests of app start-up. setUp clears BackendSetup.initialized before each test. The
 * tests cover four things: the periodic update-check job that creating the application schedules;
 * the two outcomes of BackendSetup.startBackend, either a ready instance answering HTTP on the
 * loopback address or a StartupFailure with its reason; how onCreate treats a ":check" process
 * name and a job already pending; and two small checks on a coroutine continuation and a callable
 * reference. The backend tests depend on awaitBackend, because startBackend returns before the
 * provider settles.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.reflect.KCallable;
import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import unnamed.BackendSetup;
import unnamed.ClassReferenceBase;
import unnamed.BackendStarting;
import unnamed.InvokeSuspendContinuation;
import unnamed.ReadyInfo;
import unnamed.StartupFailure;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private SolmerenApp app;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        app = (SolmerenApp) RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
        // Cleared before each test so a setup run by an earlier test in the same JVM is not taken
        // as already done.
        BackendSetup.initialized = false;
    }

    /**
     * Polls at most 200 times at 50 ms apart, about 10 s in all, until the provider holds a
     * ServiceHolder or a StartupFailure. It returns whatever value is there at that point, which
     * can still be BackendStarting if the time ran out.
     */
    private Object awaitBackend() throws InterruptedException {
        for (int i = 0; i < 200 && !(BackendSetup.provider.getValue() instanceof unnamed.ServiceHolder)
                && !(BackendSetup.provider.getValue() instanceof StartupFailure); i++) {
            Thread.sleep(50);
        }
        return BackendSetup.provider.getValue();
    }

    @Test
    public void startSchedulesTheUpdateCheckAndTheBackendAnswers() throws Exception {
        // Robolectric has already created the application, so its onCreate has run and job 4101
        // should be pending without any step from the test.
        assertTrue(SolmerenApp.instance == app);
        JobInfo job = scheduler.getPendingJob(4101);
        assertNotNull(job);
        assertEquals(new ComponentName(app, UpdateCheck.class), job.getService());
        // 43200000 ms is a 12 h period and 7200000 ms a 2 h flex window; any network type will do,
        // and the job survives a reboot.
        assertEquals(43200000L, job.getIntervalMillis());
        assertEquals(7200000L, job.getFlexMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertTrue(job.isPersisted());

        // Android 35 reports no start component, so the screen starts the backend as MainActivity does.
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        // startBackend returns before the backend is ready, so the readiness checks below only
        // hold after awaitBackend.
        BackendSetup.startBackend(app);
        awaitBackend();
        ReadyInfo info = BackendSetup.getBackendInstance();
        assertNotNull(info);
        // The base must be a loopback address; the page at info.url must then answer 200 with a
        // body that contains "Solmeren".
        assertTrue(info.base.startsWith("http://127.0.0.1:"));
        HttpURLConnection connection = (HttpURLConnection) new URL(info.url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Solmeren"));
        }
        // A successful start leaves a file named version in filesDir/bundle. If it is absent, list
        // returns an empty array and indexing it fails the test.
        assertEquals("version", new File(app.getFilesDir(), "bundle").list((d, n) -> n.equals("version"))[0]);
    }

    @Test
    public void aBackendThatCannotStartLeavesItsReason() throws Exception {
        // A file where the bundle folder belongs makes the unpack fail.
        File bundle = new File(app.getFilesDir(), "bundle");
        // The parent is created first so createNewFile can succeed; asserting true proves the
        // plain file now occupies the bundle path.
        bundle.getParentFile().mkdirs();
        assertTrue(bundle.createNewFile());
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        BackendSetup.startBackend(app);
        Object result = awaitBackend();
        assertTrue(result instanceof StartupFailure);
        assertTrue(((StartupFailure) result).reason.contains("solmeren.res.part"));
        // While the provider holds a failure, getBackendInstance gives null rather than a partial
        // instance.
        assertNull(BackendSetup.getBackendInstance());
    }

    @Test
    public void theCheckProcessSkipsSetup() {
        // The job scheduled by the first creation is cancelled, so a null result afterwards shows
        // the ":check" onCreate scheduled nothing.
        scheduler.cancelAll();
        ShadowApplication.setProcessName(app.getPackageName() + ":check");
        app.onCreate();
        assertNull(scheduler.getPendingJob(4101));
    }

    @Test
    public void aPendingCheckIsReplacedUnlessItWaitsForBattery() {
        ComponentName service = new ComponentName(app, UpdateCheck.class);
        // A pending job with a 24 h period and no battery condition is replaced by onCreate with
        // the 12 h job.
        scheduler.schedule(new JobInfo.Builder(4101, service).setPeriodic(86400000L).build());
        app.onCreate();
        assertEquals(43200000L, scheduler.getPendingJob(4101).getIntervalMillis());

        // The same 24 h job that also requires battery-not-low is left as it is, so the period
        // stays 86400000 ms.
        scheduler.schedule(new JobInfo.Builder(4101, service).setPeriodic(86400000L).setRequiresBatteryNotLow(true).build());
        app.onCreate();
        assertEquals(86400000L, scheduler.getPendingJob(4101).getIntervalMillis());
    }

    @Test
    public void aResumedCollectThatEndsAtOnceHandsOnItsValue() {
        Object[] got = new Object[1];
        Continuation<Object> caller = new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object result) { got[0] = result; }
        };
        // The block returns "done" at once instead of suspending, so resuming with "resumed" hands
        // "done" straight on to the caller's resumeWith.
        new InvokeSuspendContinuation((collector, continuation) -> "done", caller).resumeWith("resumed");
        assertEquals("done", got[0]);
    }

    @Test
    public void aReferenceAsksTheCallableItResolvesToForItsAnnotations() {
        List<Object> annotations = Collections.singletonList("marker");
        // Every method of the proxy answers with the same list, so the annotations can only have
        // come from the callable that compute returns.
        KCallable real = (KCallable) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {KCallable.class},
                (proxy, method, args) -> annotations);
        // The remaining overrides only make the anonymous class concrete; the test calls only
        // getAnnotations.
        ClassReferenceBase reference = new ClassReferenceBase(null, Object.class, "f", "f()V", false) {
            @Override public KCallable compute() { return real; }
            @Override public String getName() { return name; }
            @Override public List getParameters() { return null; }
            @Override public KType getReturnType() { return null; }
            @Override public List getTypeParameters() { return null; }
            @Override public Object call(Object... args) { return null; }
            @Override public Object callBy(Map args) { return null; }
            @Override public KVisibility getVisibility() { return null; }
            @Override public boolean isFinal() { return true; }
            @Override public boolean isOpen() { return false; }
            @Override public boolean isAbstract() { return false; }
            @Override public boolean isSuspend() { return false; }
        };
        assertEquals(annotations, reference.getAnnotations());
    }
}
