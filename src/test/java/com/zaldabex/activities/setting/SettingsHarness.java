package com.zaldabex.activities.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the settings, health-record and payment tests share: dialogs, dates, lists, the store. */
public abstract class SettingsHarness extends AppHarness {

    /** Waits for a dialog other than the given one (and not a progress dialog) to be the latest shown. */
    public static <T extends Dialog> T nextDialog(Dialog previous) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        @SuppressWarnings("unchecked") T dialog = (T) ShadowDialog.getLatestDialog();
        return dialog;
    }

    /** Waits until the check, which may read the stand-in's store, holds. */
    public static void awaitTrue(Callable<Boolean> check) {
        await(() -> {
            try {
                return check.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits for a message dialog (Utils.showMessageDialog) with the given text. */
    public static void awaitMessage(String message) {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    /** Clicks the view that opens a date picker, picks the date (month 1-12) and confirms it. */
    public static void pickDate(View field, int year, int month, int day) {
        Dialog before = ShadowDialog.getLatestDialog();
        field.performClick();
        DatePickerDialog picker = nextDialog(before);
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The rows of the list after a layout pass, as views. */
    public static List<View> rows(RecyclerView list) {
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The stand-in's rows of the named store list. */
    protected JSONArray stored(String name) throws Exception {
        return server.store.list(name);
    }

    /** Sends a request to the stand-in as the app would, for a test's setup, and returns the reply. */
    protected JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected JSONObject patient() throws Exception {
        return server.store.patientById("501");
    }
}
