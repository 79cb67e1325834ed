/*
 * Robolectric tests that drive DERDARK_MainActivity through its launch intent, its toolbar menu
 * and the dialogs that menu opens. They read results back from the shadowed TextToSpeech (the last
 * spoken text, the last file synthesized and the pitch and rate parameters), from the notes table,
 * from shared preferences and from the music stream volume. Before each test, @Before marks US
 * English as available, and each activity is brought up with setup() before anything is tapped.
 * onInit is called by hand, because the shadow engine never calls it back.
 */
package com.obdavo.texttovoiceconverterreadaloudly2018;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DERDARK_MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The engine's languages, as a bound engine would answer. */
    @Implements(TextToSpeech.class)
    public static class EngineLanguages extends ShadowTextToSpeech {
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return new LinkedHashSet<>(Arrays.asList(new Locale("en"), Locale.US, Locale.GERMANY, Locale.FRANCE));
        }
    }

    @Before
    public void engineHasUsEnglish() {
        // Marks US English as available on the shadow engine, so the engine reports it available
        // when the activity asks for it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /**
     * A null notetext leaves out both extras, so the activity starts as a new note with no id.
     * setup() then takes the activity through creation and resume before it is returned.
     */
    private DERDARK_MainActivity start(String notetext, int noteid) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (notetext != null) {
            intent.putExtra("notetext", notetext).putExtra("noteid", noteid);
        }
        return Robolectric.buildActivity(DERDARK_MainActivity.class, intent).setup().get();
    }

    /** Taps an item of the menu that the activity put on its toolbar. */
    private static void menu(DERDARK_MainActivity activity, int id) {
        // Sends the item as the framework does for a toolbar tap, then idles the main looper so
        // that posted work and dialogs exist before anything is asserted.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, activity.toolbar.getMenu().findItem(id));
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        // The cast fails with ClassCastException if the latest dialog is not an androidx
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        // The click is followed by idling the looper, so that the button's handler and any
        // dismissal have run before the caller asserts.
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private static Bundle engineParams() {
        // Reads TextToSpeech's private parameter Bundle by reflection. This is where setPitch and
        // setSpeechRate leave their values, stored as whole percentages.
        return ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
    }

    private List<String> notes() {
        List<String> rows = new ArrayList<>();
        DERDARK_DbHelper helper = new DERDARK_DbHelper(context);
        // Each row becomes "id|title|text|date", in the order the query returns. The cursor closes
        // when the try block ends, and the helper is closed after it.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT id, title, text, date FROM notes", null)) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
            }
        }
        helper.close();
        return rows;
    }

    private static EditText editor(DERDARK_MainActivity activity) {
        return activity.findViewById(R.id.edittext);
    }

    @Test
    public void startShowsPassedNoteWithSpeakDisabled() {
        DERDARK_MainActivity activity = start("Hello there", 7);

        assertEquals("Hello there", editor(activity).getText().toString());
        assertEquals("Text To Voice", activity.getSupportActionBar().getTitle());
        // The speak button stays disabled until the engine reports success through onInit.
        assertFalse(activity.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void readyEngineSpeaksNoteAtStoredPitchAndSpeedAndTapSpeaksEditor() {
        // commit writes the values synchronously, so they are already stored when the activity
        // reads them at startup.
        context.getSharedPreferences("audioPrefs", Context.MODE_PRIVATE).edit()
                .putFloat("audioPrefsPitch", 1.5f).putFloat("audioPrefsSpeed", 0.8f).commit();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        DERDARK_MainActivity activity = start("First note", 1);

        activity.onInit(TextToSpeech.SUCCESS);
        // With no volume stored, init leaves the stream at the 4 set above. Compare the
        // player-settings test, where a stored 3 is put back.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("First note", engine().getLastSpokenText());
        // A pitch of 1.5f is kept as 1.5 × 100 = 150, and a speed of 0.8f as 80.
        assertEquals(150, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(80, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        View button = activity.findViewById(R.id.button);
        assertTrue(button.isEnabled());

        editor(activity).setText("Changed text");
        // The tap speaks whatever the editor holds now, not the note that was passed in at launch.
        button.performClick();
        assertEquals("Changed text", engine().getLastSpokenText());
    }

    @Test
    public void textSizeSaveAppliesAndStoresSizeAndFont() {
        DERDARK_MainActivity activity = start("Some text", 1);
        menu(activity, R.id.action_text_size);
        AlertDialog dialog = latestAlert();
        ((SeekBar) dialog.findViewById(R.id.sbTextSize)).setProgress(22);
        dialog.findViewById(R.id.cbSans).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        EditText text = editor(activity);
        // The size is applied in sp, so the pixel size is 22 × scaledDensity; for example, 22 px
        // at a scaledDensity of 1.0.
        assertEquals(22 * context.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        assertEquals(Typeface.create("sans-serif", Typeface.NORMAL), text.getTypeface());
        // The sans-serif box is stored as 2. The size is stored twice, once as the seek bar's int
        // progress and once as a float.
        assertEquals(2, activity.sharedPreferences.getInt("fontfamily", 0));
        assertEquals(22, activity.sharedPreferences.getInt("seekbarpreviewtext", 0));
        assertEquals(22f, activity.sharedPreferences.getFloat("previewtextsize", 0f), 0f);
    }

    @Test
    public void fontButtonTappedShowsChecked() {
        DERDARK_MainActivity activity = start("Some text", 1);
        menu(activity, R.id.action_text_size);
        AlertDialog dialog = latestAlert();
        dialog.findViewById(R.id.cbSans).performClick();
        // The second tap unchecks the first box, so the font boxes behave as a one-of-many choice.
        dialog.findViewById(R.id.cbSerif).performClick();

        assertTrue(activity.cbSerif.isChecked());
        assertFalse(activity.cbSans.isChecked());
    }

    @Test
    public void playerSettingsOkSetsVolumeAndStoresPitchAndSpeedForNextInit() {
        DERDARK_MainActivity activity = start("Some text", 1);
        menu(activity, R.id.action_player_settings);
        // The player-settings dialog is searched through its window's decor view, without casting
        // it to AlertDialog.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((SeekBar) dialog.findViewById(R.id.sbVolume)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.sbPitch)).setProgress(15);
        ((SeekBar) dialog.findViewById(R.id.sbSpeed)).setProgress(5);
        dialog.findViewById(R.id.btOk).performClick();

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // OK applies the volume straight away and dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        DERDARK_MainActivity next = start("Some text", 1);
        // The volume is moved to 9 after startup but before init, so getting 3 back shows that
        // init puts back the stored volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        next.onInit(TextToSpeech.SUCCESS);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Pitch progress 15 gives 1.5, and so 150; speed progress 5 gives 0.5, and so 50.
        assertEquals(150, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(50, engineParams().getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    private String export(DERDARK_MainActivity activity, String title) {
        menu(activity, R.id.action_export);
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.edittextgettitle)).setText(title);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The path is taken from the file that the shadow engine was last asked to synthesize
        // into.
        return engine().getLastSynthesizeToFile().getAbsolutePath();
    }

    @Test
    public void exportAsksEngineForWavInAppFolder() {
        DERDARK_MainActivity activity = start("Read me aloud", 1);
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Text To Voice/";

        // The title " memo " is trimmed to memo.wav inside the "Text To Voice" folder under
        // external storage.
        assertEquals(folder + "memo.wav", export(activity, " memo "));
        assertEquals("Read me aloud", engine().getLastSynthesizeToFileText());
        AlertDialog done = latestAlert();
        assertEquals("Export Completed", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Your file is saved at " + folder + "memo.wav",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // The export also creates that folder on disk.
        assertTrue(new File(folder).isDirectory());

        // An empty title falls back to Untitled.wav.
        assertEquals(folder + "Untitled.wav", export(activity, ""));

        editor(activity).setText("");
        int shown = ShadowDialog.getShownDialogs().size();
        menu(activity, R.id.action_export);
        // With an empty editor, export opens no dialog, so the count of shown dialogs stays the
        // same.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void speakAfterExportShowsScreenProgressBar() {
        DERDARK_MainActivity activity = start(null, 0);
        editor(activity).setText("Read me aloud");
        export(activity, "memo");
        // Closes the "Export Completed" alert before speaking.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);

        activity.findViewById(R.id.button).performClick();
        // After an export, speaking shows the screen's progress bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void homeLeavesScreen() {
        DERDARK_MainActivity activity = start("Some text", 1);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = EngineLanguages.class)
    public void languageSaveSetsTappedRowAndCancelChangesNothing() {
        DERDARK_MainActivity activity = start("Some text", 1);
        menu(activity, R.id.action_language);
        ListView rows = latestAlert().getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(rows.getAdapter().getItem(i).toString());
        }
        // The country-less "en" is absent, and the rows are sorted by display name, not kept in
        // the shadow's order.
        assertEquals(Arrays.asList("English (United States)", "French (France)", "German (Germany)"), names);

        // Row 0 is United States English, and the positive button applies it to the engine.
        shadowOf(rows).performItemClick(0);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Locale.US, engine().getCurrentLanguage());

        menu(activity, R.id.action_language);
        shadowOf(latestAlert().getListView()).performItemClick(2);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Locale.GERMANY, engine().getCurrentLanguage());

        menu(activity, R.id.action_language);
        shadowOf(latestAlert().getListView()).performItemClick(1);
        // Cancelling after tapping French keeps German. Reopening and saving without a tap keeps
        // German as well.
        press(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        menu(activity, R.id.action_language);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Locale.GERMANY, engine().getCurrentLanguage());
    }

    @Test
    public void languageMenuBeforeEngineIsBoundListsNothing() {
        DERDARK_MainActivity activity = start("Some text", 1);
        menu(activity, R.id.action_language);
        // Without the EngineLanguages shadow, the engine lists no languages, yet the dialog still
        // opens with zero rows.
        assertEquals(0, latestAlert().getListView().getAdapter().getCount());
    }

    @Test
    public void saveAddsNoteThenSavingItByIdChangesIt() {
        DERDARK_MainActivity activity = start(null, 0);
        editor(activity).setText("Shopping list");
        menu(activity, R.id.save);
        // The stored date is the current day in dd-MMM-yyyy form, and the title is the same as the
        // text.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
        assertEquals(Arrays.asList("1|Shopping list|Shopping list|" + today), notes());
        assertTrue(activity.isFinishing());

        // Reopening with noteid 1 makes save replace row 1 instead of adding a row 2.
        DERDARK_MainActivity again = start("Shopping list", 1);
        editor(again).setText("Shopping list and milk");
        menu(again, R.id.save);
        assertEquals(Arrays.asList("1|Shopping list and milk|Shopping list and milk|" + today), notes());
    }

    @Test
    public void saveWithEmptyEditorStoresNothing() {
        DERDARK_MainActivity activity = start(null, 0);
        menu(activity, R.id.save);
        // An empty editor only shows a toast, and the table stays empty.
        assertEquals("can not save empty file", ShadowToast.getTextOfLatestToast());
        assertTrue(notes().isEmpty());
    }

    @Test
    public void deleteRemovesPassedNoteOnlyWithAnId() {
        DERDARK_DbHelper helper = new DERDARK_DbHelper(context);
        // Empty ids let AUTOINCREMENT give the two rows ids 1 and 2.
        helper.insertNote("", "a", "a", "01-Jan-2026");
        helper.insertNote("", "b", "b", "01-Jan-2026");
        helper.close();

        DERDARK_MainActivity without = start(null, 0);
        menu(without, R.id.action_delete);
        assertTrue(without.isFinishing());
        // With no id passed, delete only closes the screen, and both rows remain.
        assertEquals(2, notes().size());

        DERDARK_MainActivity activity = start("a", 1);
        menu(activity, R.id.action_delete);
        assertTrue(activity.isFinishing());
        // Only row 1, the id passed at launch, is removed.
        assertEquals(Arrays.asList("2|b|b|01-Jan-2026"), notes());
    }
}
