/*
 * Tests of the phone registration form. They fill its text fields, pick dates through a
 * DatePickerDialog, attach a camera photo, send the form, and then check what the server appended
 * to its registrations file. FIELDS and VALUES are parallel arrays, and openForm fills each field,
 * leaving out the one id passed in. The tests compare line counts before and after, so they hold
 * however many registrations earlier runs stored.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrino.activity.RegistrationFormActivityPhone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

    /**
     * Each stored registration is one JSON object on its own line. Before the first registration
     * the file may not exist.
     */
    private static final File STORED = new File("target/content-server/registrations.jsonl");
    private static final int[] FIELDS = { R.id.surname_et, R.id.name_et, R.id.middlename_et, R.id.nationality_et,
            R.id.city_et, R.id.tel_contact_et, R.id.tel_mob_contact_et, R.id.email_et, R.id.altern_email_et,
            R.id.company_name_et, R.id.depatment_et, R.id.scope_position_et, R.id.position_et,
            R.id.mass_media_name_et, R.id.passport_et, R.id.issuing_auth_et };
    private static final String[] VALUES = { "Seitkali", "Dana", "Maratovna", "Kazakhstan", "Astana", "+7 7172 000000",
            "+7 700 0000000", "dana@forum.example", "dana@mail.example", "Digital Agency", "Open data",
            "Public services", "Analyst", "Daily News", "N1234567", "Ministry of Justice" };

    private static RegistrationFormActivityPhone openForm(int emptyField) {
        RegistrationFormActivityPhone activity = Robolectric.buildActivity(RegistrationFormActivityPhone.class).setup().get();
        for (int i = 0; i < FIELDS.length; i++) {
            ((TextView) activity.findViewById(FIELDS[i])).setText(FIELDS[i] == emptyField ? "" : VALUES[i]);
        }
        return activity;
    }

    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the picker the click opened. updateDate takes a zero-based month.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long storedCount() throws Exception {
        return STORED.exists() ? Files.readAllLines(STORED.toPath(), StandardCharsets.UTF_8).size() : 0;
    }

    @Test
    public void aCompleteFormWithPhotoAndTwoSectionsReachesTheServerInTheFormsOrder() throws Exception {
        long before = storedCount();
        RegistrationFormActivityPhone activity = openForm(0);
        // Month 2 is March, so the field reads 3/7/1990 as month/day/year.
        pickDate(activity, R.id.date_of_birth, 1990, 2, 7);
        assertEquals("3/7/1990", ((TextView) activity.findViewById(R.id.date_of_birth)).getText().toString());
        pickDate(activity, R.id.expiration_date, 2030, 11, 22);
        ((RadioButton) activity.findViewById(R.id.viza_Required)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.government_sess_cb)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.ministers_cb)).setChecked(true);

        activity.findViewById(R.id.image_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the photo-source dialog is the camera, as the ACTION_IMAGE_CAPTURE check below
        // confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries the photo as a Bitmap under the "data" extra, the key a camera's
        // thumbnail result uses.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, photo);

        activity.findViewById(R.id.send_form_button).performClick();
        // A ProgressDialog is showing while the form is being sent.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The wait lasts until the toast shown after the server answers, and by then the progress
        // dialog has been dismissed.
        waitFor("the server's answer", () -> "Успешная регистрация".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<String> lines = Files.readAllLines(STORED.toPath(), StandardCharsets.UTF_8);
        assertEquals(before + 1, lines.size());
        // The last line is this test's registration, since the count rose by one.
        JSONObject stored = new JSONObject(lines.get(lines.size() - 1));
        JSONArray answers = stored.getJSONArray("answers");
        // Answers follow the form's order. The birth date is sent as month, day, year, so 3, 7,
        // 1990. The passport expiry picked with month 11 is sent as 12, 22, 2030, and "Required"
        // comes from the checked visa radio button.
        List<Object> expected = Arrays.<Object>asList("Seitkali", "Dana", "Maratovna", 3, 7, 1990, "Kazakhstan", "Astana",
                "+7 7172 000000", "+7 700 0000000", "dana@forum.example", "dana@mail.example", "Digital Agency",
                "Open data", "Public services", "Analyst", "Daily News", "Required", "N1234567", 12, 22, 2030,
                "Ministry of Justice");
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), answers.get(i));
        }
        // Answer 23 joins the checked sections with "@@@". It is compared as a set, so their order
        // does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("Government Session", "The Ministers\u2019 Round Table")),
                new HashSet<String>(Arrays.asList(answers.getString(23).split("@@@"))));
        assertTrue(stored.getInt("photo_bytes") > 1);
    }

    @Test
    public void aDatePickerOpenAtARotationClosesAndTheDateIsPickedAgain() {
        ActivityController<RegistrationFormActivityPhone> form = Robolectric.buildActivity(RegistrationFormActivityPhone.class).setup();
        form.get().findViewById(R.id.date_of_birth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating while the picker is open leaves no "datePicker" fragment behind, so the date
        // has to be picked again.
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(form.get().getSupportFragmentManager().findFragmentByTag("datePicker"));
        pickDate(form.get(), R.id.date_of_birth, 1990, 2, 7);
        assertEquals("3/7/1990", ((TextView) form.get().findViewById(R.id.date_of_birth)).getText().toString());
    }

    @Test
    public void anEmptyRequiredFieldOrNoBirthDateSendsNothing() throws Exception {
        long before = storedCount();
        RegistrationFormActivityPhone activity = openForm(R.id.surname_et);
        pickDate(activity, R.id.date_of_birth, 1990, 2, 7);
        activity.findViewById(R.id.send_form_button).performClick();
        // The empty field gets its own error, and a toast asks for the required fields.
        assertEquals("This field is required", ((TextView) activity.findViewById(R.id.surname_et)).getError().toString());
        assertEquals("Please fill in the required fields", ShadowToast.getTextOfLatestToast());

        // Every text field is filled but no birth date is picked. The same toast appears without a
        // field error.
        RegistrationFormActivityPhone undated = openForm(0);
        // The toast is reset so that the next check reads only this send's toast.
        ShadowToast.reset();
        undated.findViewById(R.id.send_form_button).performClick();
        assertNull(((TextView) undated.findViewById(R.id.surname_et)).getError());
        assertEquals("Please fill in the required fields", ShadowToast.getTextOfLatestToast());

        // Sleeping and then idling give a send, if one had started, time to reach the server
        // before the stored count is compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, storedCount());
    }
}
