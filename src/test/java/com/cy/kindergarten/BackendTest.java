package com.cy.kindergarten;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cy.kindergarten.activity.LoginActivity;
import com.cy.kindergarten.activity.LoginLoadingActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Tests run the app under Robolectric against the stand-in backend (stubs/backend). */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once per test class, before any of its tests.
        backend.Backend.ensureRunning();
    }

    /** Answers still on their way must not reach the next test's screens. */
    @After
    public void cancelPendingRequests() {
        // The queue is a singleton shared by every test, and the always-true filter cancels every
        // request still in it.
        SingletonRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .cancelAll(request -> true);
    }

    /** Idles the main looper until the condition holds, while the app's worker threads answer (20 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 20000 ms deadline. Each pass runs due main-looper work, checks, then sleeps 20 ms so
        // worker threads can answer, giving about 1000 passes at most.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The flag is restored and polling continues until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the activity to start another screen, and returns that Intent. */
    protected static Intent nextStarted(Activity activity) {
        // Peeking leaves the intent queued; getNextStartedActivity then removes it, so the next
        // call waits for a later start.
        waitFor("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types a name and password on the login screen and taps 登录. */
    protected static LoginActivity login(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_pass)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** The app's start as a user runs it: log in as the given teacher and open the main screen. */
    protected static MainActivity startApp(String name, String password) {
        Intent loading = nextStarted(login(name, password));
        LoginLoadingActivity loadingActivity = Robolectric.buildActivity(LoginLoadingActivity.class, loading).setup().get();
        // Advances the main looper by 2 s so anything the loading screen schedules within that
        // span runs before the started intent is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(loadingActivity).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Starts the app as the seeded teacher (teacher / kinder123). */
    protected static MainActivity startApp() {
        // The seeded account that every other test logs in with.
        return startApp("teacher", "kinder123");
    }
}
