package com.zaldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.server.StandInServer;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.volleyRequest.VolleyPostRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh stand-in server per test, the app pointed at it, and helpers
 * to launch screens, follow the app from screen to screen and wait for the server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer("stubs/server/data.json");
        server.start();
        System.setProperty(VolleyPostRequest.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (a condition that throws holds not yet), failing after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            RuntimeException notYet = null;
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                notYet = e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting", notYet);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for replies that are expected not to change anything. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app starts; waits for it, checks its class and launches it. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    /** Waits for the next intent the app starts an activity with. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Measures and lays out a view tree (e.g. a window's decor view) so its RecyclerViews bind their rows. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Scrolls a list as a user does in a window one row high: row by row to its end, back to its
     * first row and to its end again, so that rows leave the screen and their holders are reused
     * and bound again. Leaves the last row shown.
     */
    public static void scrollDownUpAndDown(RecyclerView list) {
        int last = list.getAdapter().getItemCount() - 1;
        for (int position = 0; position <= last; position++) {
            showRow(list, position);
        }
        showRow(list, 0);
        showRow(list, last);
    }

    private static void showRow(RecyclerView list, int position) {
        int height = list.getPaddingTop() + 1 + list.getPaddingBottom();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** Signs the data file's patient 501 in, as a completed login does, and returns the session id. */
    protected String signIn() throws Exception {
        JSONObject patient = server.store.patientById("501");
        String session = server.store.openSession(patient);
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        com.zaldabex.Structure.PatientDTO dto = new com.zaldabex.Structure.PatientDTO();
        dto.PatientId = patient.getString("PatientId");
        dto.UserId = patient.getString("UserId");
        dto.MedicalId = patient.getString("MedicalId");
        dto.FirstName = patient.getString("FirstName");
        dto.LastName = patient.getString("LastName");
        dto.email = patient.getString("email");
        dto.phone = patient.getString("phone");
        dto.Image = patient.getString("Image");
        prefs.addPatient(dto);
        prefs.setSessionId(session);
        prefs.setCountryStatus(patient.getString("country"));
        return session;
    }

    /**
     * Taps a date field that opens the app's MonthYearPickerDialog, picks the date (month 1-based)
     * and confirms it.
     */
    public static void pickDate(FragmentActivity screen, View field, int year, int month, int day) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        Dialog dialog = picker.getDialog();
        findDatePicker(dialog.getWindow().getDecorView()).updateDate(year, month - 1, day);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DatePicker findDatePicker(View view) {
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = findDatePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
