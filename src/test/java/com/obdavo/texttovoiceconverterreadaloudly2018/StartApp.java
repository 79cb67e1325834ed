package com.obdavo.texttovoiceconverterreadaloudly2018;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * Starts the app as the launcher would, with the note given by -Dnote, under Robolectric, and
 * prints what the screen shows: mvn -q test -Dtest=StartApp -Dnote="Hello". Not part of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("notetext", System.getProperty("note", "Hello from Text To Voice"));
        DERDARK_MainActivity activity = Robolectric.buildActivity(DERDARK_MainActivity.class, launch).setup().get();
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        System.out.println("Editor: " + ((EditText) activity.findViewById(R.id.edittext)).getText());
        Menu menu = activity.toolbar.getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        System.out.println("Menu: " + items);

        // The engine answers once it is bound, with US English installed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        activity.onInit(TextToSpeech.SUCCESS);
        System.out.println("Spoken: " + Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
