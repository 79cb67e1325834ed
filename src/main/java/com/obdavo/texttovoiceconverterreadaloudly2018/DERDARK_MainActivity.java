/*
 * Reads typed or loaded text aloud with the platform text-to-speech engine. It also saves or
 * deletes that text as a note through DERDARK_DbHelper, exports it as a WAV file, and lets the
 * user tune voice, text and language. onCreate reads the "noteid" and "notetext" extras, builds
 * the engine and keeps the speak button disabled until onInit, which restores pitch, speed and
 * volume from "audioPrefs", sets US English and speaks the field's text at once. Menu items open
 * dialogs whose choices are stored in preferences and read back on later launches. Leaving goes
 * through onBackPressed, which shows the interstitial loaded in onCreate if it is ready before
 * finishing.
 */
package com.obdavo.texttovoiceconverterreadaloudly2018;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class DERDARK_MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * True when the activity opened with non-empty note text, so savenote passes the note id to
     * insertNote instead of an empty id string.
     */
    boolean updateorinsert = false;
    /**
     * Latest text-size bar position, updated as the bar moves.
     */
    int seekbartextpreview_progress = 0;
    DERDARK_DbHelper dbHelper;
    SharedPreferences sharedPreferences;
    private ImageView btnSpeak;
    private EditText txtText;
    private FrameLayout adContainerView;
    FrameLayout frameLayout;
    AdView adView;
    /**
     * Row tapped in the language dialog. It is reset to -1 each time the dialog opens, set by
     * LanguageChoiceListener and read by the Save button.
     */
    private int languagePosition = 0;
    Button btOk, btCancel;
    Toolbar toolbar;
    ActionBar actionBar;
    AlertDialog alertDialog2;
    Dialog dialog;
    SeekBar sbVolume, sbSpeed, sbPitch, sbTextSize;
    InterstitialAd interstitialAd;
    EditText editText;
    AlertDialog alertDialog, alertDialog1;
    SharedPreferences.Editor editor;
    TextView tvPreview;
    RadioGroup radiogroup;
    RadioButton cbSerif, cbSans;
    ProgressBar progressBar;
    private TextToSpeech tts;
    /**
     * Locales offered in the language dialog. After the empty-country filter, index i here is
     * dialog row i.
     */
    private ArrayList<Locale> availableLocales;
    String notetext;
    /**
     * Taken from the intent. It is 0 when the extra is absent, which the delete item treats as no
     * stored note.
     */
    int noteid;
    AudioManager audioManager;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.derdark_activity_main);
        loadInterstitial();
        loadBanner();
        // Hides the status bar; the layout below is built for a fixed portrait screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Text To Voice");
            actionBar.setHomeAsUpIndicator(R.drawable.back);
        }
        Intent intent = getIntent();
        // Without the extra noteid is 0, and notetext is null.
        noteid = intent.getIntExtra("noteid", 0);
        notetext = intent.getStringExtra("notetext");

        progressBar = findViewById(R.id.progressBar);
        // A loaded note is spoken as soon as the engine is ready, so the bar shows from launch
        // until the utterance's onStart hides it.
        if (notetext != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The screen stays on unless the preference is explicitly false.
        if (sharedPreferences.getBoolean("pref_key_screen_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        availableLocales = new ArrayList<>();

        // The engine binds asynchronously, and onInit runs later. Calls that depend on it are
        // placed in onInit or behind the disabled button.
        tts = new TextToSpeech(this, this);
        btnSpeak = findViewById(R.id.button);
        // The speak button waits for the engine: onInit enables it.
        btnSpeak.setEnabled(false);
        txtText = findViewById(R.id.edittext);
        // fontfamily 1, or no value, means serif; any other stored value means sans-serif. The
        // text-size dialog writes 1 or 2.
        if (sharedPreferences.getInt("fontfamily", 1) == 1) {
            txtText.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        } else {
            txtText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
        // setTextSize(float) takes sp units, so the stored 15f default is 15 sp.
        txtText.setTextSize(sharedPreferences.getFloat("previewtextsize", 15f));
        if (notetext != null && !TextUtils.isEmpty(notetext)) {
            txtText.setText(notetext);
            updateorinsert = true;
        } else {
            updateorinsert = false;
        }


        btnSpeak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The bar stays visible until the engine reports onStart for the utterance.
                progressBar.setVisibility(View.VISIBLE);
                speakOut();

            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_text_size: {

                showtextsizedialog();
                break;
            }
            // The screen is left even when savenote refuses empty text and only shows its toast.
            case R.id.save: {
                savenote();
                onBackPressed();
                break;
            }
            case R.id.action_delete: {
                // Only a note opened with an id is deleted; a new, unsaved note has id 0.
                if (noteid != 0) {
                    delete(noteid);
                    onBackPressed();
                } else {
                    onBackPressed();
                }

                break;
            }

            case R.id.action_language:

                // On Lollipop and later the engine lists its own languages. Older versions test
                // each runtime locale one by one with isLanguageAvailable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    availableLocales = getTtsAvailableLanguages();
                } else {
                    availableLocales = getTtsAvailableLocales();
                }

                // Sorting by display language, ignoring case, groups each language's country
                // variants together. The filter below keeps that relative order.
                Collections.sort(availableLocales, new DisplayLanguageComparator());
                AlertDialog.Builder builderforlanguage = new AlertDialog.Builder(this);
                builderforlanguage.setTitle("Select language!");
                builderforlanguage.setCancelable(true);
                ArrayList<String> languageNames = new ArrayList<String>();
                for (int i = 0; i < availableLocales.size(); i++) {
                    String str = null;
                    Locale sLocale = availableLocales.get(i);
                    String lngCode = sLocale.getLanguage();
                    String cntryCode = sLocale.getCountry();
                    String lngName = sLocale.getDisplayLanguage();
                    String cntryName = sLocale.getDisplayCountry();
                    // Each candidate locale is written to the error log with its position, names
                    // and codes.
                    Log.e("MainACtivity", (i + 1) + ", " + lngName + ", " + lngCode + ", " + cntryName + ", " + cntryCode);


                    // Locales whose display country is empty get no entry in the dialog and are
                    // dropped from availableLocales, so each row's index is its locale's index.
                    if (!cntryName.isEmpty()) {
                        str = lngName + " (" + cntryName + ")";
                    } else {
                        // remove(i--) steps back, so the element shifted into slot i is checked
                        // next. Example: sorted [en, en_US, fr_FR]. At i=0 "en" has no country, is
                        // removed and i becomes -1. Then i=0 is en_US, giving "English (United
                        // States)", and i=1 is fr_FR, giving "French (France)", so rows 0 and 1
                        // match list indices 0 and 1.
                        availableLocales.remove(i--);
                    }
                    if (str != null)
                        languageNames.add(str);
                }
                // setSingleChoiceItems needs an array, so the names are copied into one of exact
                // size.
                final String[] languageNameArray = new String[languageNames.size()];
                languageNames.toArray(languageNameArray);
                // Clearing the position keeps a choice made in an earlier opening from being
                // applied by this dialog's Save.
                languagePosition = -1;
                // A checked item of -1 means no row starts selected.
                builderforlanguage.setSingleChoiceItems(languageNameArray, -1, new LanguageChoiceListener(this));

                builderforlanguage.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The tapped row's locale is set. With no row tapped since the dialog
                        // opened (-1), the engine language stays unchanged.
                        if (languagePosition >= 0) {
                            Locale loc = availableLocales.get(languagePosition);
                            tts.setLanguage(loc);
                        }
                        dialog.dismiss();
                    }

                });
                builderforlanguage.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel empties the list; the next opening rebuilds it from the engine.
                        availableLocales.clear();
                        dialog.dismiss();

                    }
                });
                AlertDialog adb = builderforlanguage.create();
                adb.show();
                break;

            case R.id.action_player_settings:
                showdialog();
                break;
            case R.id.action_export:
                savewavfile();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Every item, handled or not, still goes on to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {
            // "audioPrefs" is a separate file from the default preferences. Player Settings writes
            // pitch, speed and volume to it.
            SharedPreferences prefs = getSharedPreferences("audioPrefs", Context.MODE_PRIVATE);
            float audioPrefsPitch = prefs.getFloat("audioPrefsPitch", 1.0f);
            float audioPrefsSpeed = prefs.getFloat("audioPrefsSpeed", 1.0f);
            int currentaudiovolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The volume saved in Player Settings is restored; with none saved, the music stream
            // keeps its current volume.
            int volume = prefs.getInt("volume", currentaudiovolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            tts.setPitch(audioPrefsPitch);
            tts.setSpeechRate(audioPrefsSpeed);
            // The language is set to US English at each init. A language picked in the dialog
            // lasts only while this engine instance lives.
            int result = tts.setLanguage(Locale.US);

            // With missing or unsupported US English data the button stays disabled and nothing is
            // spoken.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");

            } else {
                btnSpeak.setEnabled(true);

                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String s) {
                        // The bar shown by the speak button, or at launch for a loaded note, is
                        // hidden once audio begins.
                        progressBar.setVisibility(View.GONE);
                        Log.e("Main", "onStart");
                    }

                    @Override
                    public void onDone(String s) {
                        Log.e("Main", "onDone");
                    }

                    @Override
                    public void onError(String s) {
                        Log.e("Main", "onError");
                    }

                    @Override
                    public void onAudioAvailable(String utteranceId, byte[] audio) {
                        super.onAudioAvailable(utteranceId, audio);
                        Log.e("Main", "onAudioAvailable");
                    }
                });

                // Reads the field right away, which plays a loaded note without a tap.
                speakOut();
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    /**
     * QUEUE_FLUSH drops any utterance playing or queued, so each press restarts from the start of
     * the current text. The utterance id lets the engine report this utterance to the progress
     * listener; every call reuses the same id.
     */
    private void speakOut() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
        String text = txtText.getText().toString();
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    public void onDestroy() {
        // stop ends speech in progress and shutdown releases the engine's binding before the
        // activity goes away.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Opens a dialog whose bar and radio buttons preview size and font on a sample text. Font taps
     * also change the main field at once. SAVE applies the size to the field and stores size and
     * font for the next launch.
     */
    void showtextsizedialog() {

        LayoutInflater factory = LayoutInflater.from(this);
        final View myview = factory.inflate(R.layout.derdark_fragment_text_options, null);
        sbTextSize = myview.findViewById(R.id.sbTextSize);
        // The size range is 0 to 30 sp.
        sbTextSize.setMax(30);
        radiogroup = myview.findViewById(R.id.radiogroup);
        cbSerif = myview.findViewById(R.id.cbSerif);
        cbSans = myview.findViewById(R.id.cbSans);
        tvPreview = myview.findViewById(R.id.tvPreview);

        dialog = new Dialog(this);
        // The size is kept twice, as int "seekbarpreviewtext" for the bar and as float
        // "previewtextsize" for the text views. SAVE writes both with the same value.
        sbTextSize.setProgress(sharedPreferences.getInt("seekbarpreviewtext", 15));
        tvPreview.setTextSize(sharedPreferences.getFloat("previewtextsize", 15f));

        if (sharedPreferences.getInt("fontfamily", 1) == 1) {
            tvPreview.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        } else {
            tvPreview.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }

        cbSerif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener acts only for the button being checked, and sets both buttons so
                // exactly one stays checked. Only the sans listener stores its choice right away.
                if (!isChecked) return;
                cbSerif.setChecked(true);
                cbSans.setChecked(false);
                tvPreview.setTypeface(Typeface.create("serif", Typeface.NORMAL));
                txtText.setTypeface(Typeface.create("serif", Typeface.NORMAL));
            }
        });

        cbSans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) return;
                cbSerif.setChecked(false);
                cbSans.setChecked(true);
                tvPreview.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                txtText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                editor = sharedPreferences.edit();
                editor.putInt("fontfamily", 2);
                editor.apply();
            }
        });
        sbTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                seekbartextpreview_progress = progress;

                // Only the preview follows the bar; the main field changes size when SAVE is
                // pressed.
                tvPreview.setTextSize(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {


            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(myview);
        builder.setCancelable(true);
        builder.setTitle("Text Size!");
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: with the bar at 22, the field becomes 22 sp and 22 and 22.0f are
                // stored. onCreate applies that size on the next launch.
                int textSize = sbTextSize.getProgress();
                txtText.setTextSize(textSize);
                // The font is taken from whichever radio button is checked when SAVE is pressed,
                // not from the listeners.
                if (radiogroup.getCheckedRadioButtonId() == R.id.cbSerif) {
                    editor = sharedPreferences.edit();
                    editor.putInt("fontfamily", 1);
                    editor.apply();

                } else {
                    editor = sharedPreferences.edit();
                    editor.putInt("fontfamily", 2);
                    editor.apply();
                }
                editor = sharedPreferences.edit();
                editor.putInt("seekbarpreviewtext", textSize);
                editor.putFloat("previewtextsize", textSize);
                editor.apply();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog2.dismiss();

            }
        });

        // Kept in a field so the Cancel listener can reach the dialog.
        alertDialog2 = builder.create();
        alertDialog2.show();

    }

    /**
     * Shows a custom dialog with volume, pitch and speed bars and its own OK and Cancel buttons.
     * OK applies the values to the audio stream and engine at once and stores them in "audioPrefs"
     * for onInit to restore.
     */
    void showdialog() {

        LayoutInflater factory = LayoutInflater.from(this);
        final View myview = factory.inflate(R.layout.derdark_fragment_base_dialog, null);

        sbVolume = myview.findViewById(R.id.sbVolume);
        sbPitch = myview.findViewById(R.id.sbPitch);
        sbSpeed = myview.findViewById(R.id.sbSpeed);
        btCancel = myview.findViewById(R.id.btCancel);
        btOk = myview.findViewById(R.id.btOk);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The volume bar uses the music stream's own scale, 0 to its maximum, so its progress can
        // be passed straight to setStreamVolume.
        sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        int currentaudiovolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setProgress(currentaudiovolume);

        // Pitch and speed bars count tenths: progress 0 to 20 stands for 0.0 to 2.0.
        sbPitch.setMax(20);
        sbSpeed.setMax(20);
        // This local hides the default-preferences field, so the OK button writes into
        // "audioPrefs", the same file onInit reads.
        SharedPreferences sharedPreferences = getSharedPreferences("audioPrefs", Context.MODE_PRIVATE);
        // Example: the default 1.0f times 10 gives progress 10. The cast truncates, so a stored
        // 1.25f gives 12.
        int audioPrefsPitch = (int) (sharedPreferences.getFloat("audioPrefsPitch", 1.0f) * 10);
        int audioPrefsSpeed = (int) (sharedPreferences.getFloat("audioPrefsSpeed", 1.0f) * 10);

        sbPitch.setProgress(audioPrefsPitch);
        sbSpeed.setProgress(audioPrefsSpeed);

        // The pitch and speed listeners do nothing; both values are read only when OK is pressed.
        sbPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar pitchseek, int progressValue, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar pitchseek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar pitchseek) {
            }
        });
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar speedseek, int progressValue, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar speedseek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar speedseek) {
            }
        });
        // A plain Dialog is used because the layout carries its own OK and Cancel buttons.
        dialog = new Dialog(this);

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: pitch progress 15 becomes 1.5f, which is applied to the engine and
                // stored as 1.5f.
                float temppitch = sbPitch.getProgress() / 10f;
                float tempspeed = sbSpeed.getProgress() / 10f;
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sbVolume.getProgress(), 0);
                tts.setPitch(temppitch);
                tts.setSpeechRate(tempspeed);
                editor = sharedPreferences.edit();
                editor.putFloat("audioPrefsPitch", temppitch);
                editor.putFloat("audioPrefsSpeed", tempspeed);
                editor.putInt("volume", sbVolume.getProgress());
                editor.apply();
                dialog.dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(myview);
        dialog.show();

    }

    /**
     * Stores the field's text as a note stamped with the current date. The date is formatted as
     * two-digit day, short month name and four-digit year, in the default locale.
     */
    void savenote() {
        try {
            String currentDateTimeString = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
            String text = txtText.getText().toString();
            if (text != null && !TextUtils.isEmpty(text)) {
                dbHelper = new DERDARK_DbHelper(this);
                // An opened note passes its numeric id as a string; a new note passes an empty id
                // string. The text is given as both text arguments.
                if (updateorinsert) {

                    dbHelper.insertNote("" + noteid, text, text, currentDateTimeString);
                } else {

                    dbHelper.insertNote("", text, text, currentDateTimeString);
                }
            } else {
                Toast.makeText(this, "can not save empty file", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

    }

    /**
     * Same open, act, close pattern as savenote, with errors printed and ignored.
     */
    void delete(int id) {
        try {
            dbHelper = new DERDARK_DbHelper(this);
            dbHelper.delete(id);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // isLoaded is false while the ad is still loading or after it failed to load.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    DERDARK_MainActivity.this.finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }


    }

    /**
     * Records the tapped row in the owning activity; Save later uses it as an index into
     * availableLocales.
     */
    class LanguageChoiceListener implements DialogInterface.OnClickListener {
        final DERDARK_MainActivity activity;

        LanguageChoiceListener(DERDARK_MainActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialogInterface, int which) {
            this.activity.languagePosition = which;
        }
    }

    /**
     * Asks for a file title and renders the field's text to a WAV file in an app-named folder on
     * external storage. Empty text opens no dialog.
     */
    private void savewavfile() {

        String s = txtText.getText().toString();
        if (s.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = View.inflate(this, R.layout.derdark_editdialog, null);
            builder.setView(view);
            builder.setTitle(R.string.export);
            editText = view.findViewById(R.id.edittextgettitle);
            textView = view.findViewById(R.id.textviewtoshowfilepath);
            // This local hides the field, so the export dialog's bar serves the export alone and
            // speakOut and onStart keep the screen's bar.
            final ProgressBar progressBar = view.findViewById(R.id.progressbar);

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String title = editText.getText().toString().trim();
                    progressBar.setVisibility(View.VISIBLE);

                    editText.setVisibility(View.GONE);


                    // The title is trimmed first, so a blank or all-space title becomes
                    // "Untitled.wav".
                    if (title.length() == 0) {
                        title = "Untitled";
                    }
                    String extstoragedir = Environment.getExternalStorageDirectory().getAbsolutePath();

                    // The folder is named by the app_name string under the external storage root,
                    // and mkdirs creates any missing directories on the way.
                    File folder = new File(extstoragedir + "/"
                            + getString(R.string.app_name) + "/");
                    folder.mkdirs();

                    // Example: title "notes" gives "<storage root>/<app name>/notes.wav".
                    String myfilepath = folder.getAbsolutePath() + File.separator + title + ".wav";

                    HashMap<String, String> params = new HashMap<>();
                    // The call only queues synthesis; its result, success or error of queuing, is
                    // just logged.
                    int i = tts.synthesizeToFile(txtText.getText().toString(), params, myfilepath);

                    Log.e("id", "id " + i);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("Your file is saved at " + myfilepath);

                    progressBar.setVisibility(View.GONE);
                    // alertDialog is assigned below before the dialog is shown, so it is set by
                    // the time this button can be pressed.
                    alertDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(DERDARK_MainActivity.this);
                    builder.setTitle("Export Completed");
                    builder.setMessage("Your file is saved at " + myfilepath);
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog1.dismiss();
                        }
                    });

                    alertDialog1 = builder.create();
                    alertDialog1.show();

                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Seeds and reads a favourite-locale list in the "favLocales" preferences. It then broadcasts
     * the current locale on "action_set_locale" and returns a freshly inflated view.
     */
    View getviewforlanguage() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final View myview = layoutInflater.inflate(R.layout.derdark_temp_layout, null, false);

        SharedPreferences favLocalesPref = getSharedPreferences("favLocales", Context.MODE_PRIVATE);

        int size = favLocalesPref.getInt("favLocalesSize", 0);

        ArrayList<String> favLocales = new ArrayList<>();

        // On first use three favourites and a size of 3 are written. commit writes synchronously,
        // so the loop below reads them back; a missing key reads as "ERROR".
        if (size == 0) {
            SharedPreferences.Editor editor = favLocalesPref.edit();
            editor.putString("fav0", "en");
            editor.putString("fav1", "de");
            editor.putString("fav2", "es");
            editor.putInt("favLocalesSize", 3);
            editor.commit();
            size = 3;
        }

        for (int i = 0; i < size; i++) {
            favLocales.add(favLocalesPref.getString("fav" + i, "ERROR"));
        }

        Intent intent = new Intent("action_set_locale");
        Log.i("Current locale", Locale.getDefault().getLanguage());
        // The saved "currentLocale" is sent if present, otherwise the default locale's language
        // code.
        intent.putExtra("locale", sharedPreferences.getString("currentLocale", Locale.getDefault().getLanguage()));


        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.sendBroadcast(intent);

        myview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                myview.getWindowVisibleDisplayFrame(r);
                int screenHeight = myview.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                int keypadHeight = screenHeight - r.bottom;
            }
        });
        return myview;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ArrayList<Locale> getTtsAvailableLanguages() {
        ArrayList<Locale> locales = new ArrayList<>();

        // The engine may return null before it is bound.
        Set<Locale> sl = tts.getAvailableLanguages();
        // Before the engine is bound the set is null, and the list stays empty.
        if (sl == null) {
            return locales;
        }

        for (Locale l : sl) {
            locales.add(l);
        }

        return locales;
    }

    /**
     * Tests every locale the runtime knows against the engine and keeps those the engine supports
     * at the locale's own level of detail.
     */
    private ArrayList<Locale> getTtsAvailableLocales() {
        ArrayList<Locale> locales = new ArrayList<>();

        for (Locale l : Locale.getAvailableLocales()) {
            try {
                int res = tts.isLanguageAvailable(l);
                // Example: if the engine answers LANG_AVAILABLE for en_GB, only the language
                // matches, not the country, so en_GB is left out. "en" with that same answer is
                // kept.
                boolean hasVariant = l.getVariant() != null && l.getVariant().length() > 0;
                boolean hasCountry = l.getCountry() != null && l.getCountry().length() > 0;
                // the result must match how specific the locale is
                boolean supported = ((!hasVariant && !hasCountry && res == TextToSpeech.LANG_AVAILABLE)
                        || (!hasVariant && hasCountry && res == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                        || (res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE));
                Log.e("Mainactivity", "TextToSpeech Engine isLanguageAvailable " + l + " (supported=" + supported + ",res=" + res + ", country=" + l.getCountry() + ", variant=" + l.getVariant() + ")");
                if (supported) {
                    locales.add(l);
                }
            } catch (Exception e) {
                Log.e("MainACtivity", "Error checking if language is available for TTS (locale=" + l + "): " + e.getClass().getSimpleName() + "-" + e.getMessage());
            }
        }

        return locales;
    }

    /**
     * Orders locales by language name in the device's display locale, ignoring case. Locales of
     * the same language compare equal, and Collections.sort keeps their order as given.
     */
    public class DisplayLanguageComparator implements Comparator<Locale> {

        @Override
        public int compare(Locale lhs, Locale rhs) {
            return lhs.getDisplayLanguage().compareToIgnoreCase(rhs.getDisplayLanguage());
        }
    }

    /**
     * Loading starts in onCreate so the ad can be ready by the time back is pressed.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_main_id));

        // Load the Interstitial ad.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Adds an adaptive banner sized to the screen width and sets the ad row's height to the
     * banner's height in pixels.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.AdaptiveBanner_main_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        LinearLayout linearlay = findViewById(R.id.layADs);
        linearlay.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = linearlay.getLayoutParams();
        // The banner height is given in dp and is converted to pixels for the layout height.
        int height = (int) DERDARK_StartActivity.convertDpToPixel(adSize.getHeight(), this);
        params.height = height;
        // Request an ad
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Example: a 1080 px wide screen at density 3.0 asks for a 360 dp wide adaptive banner for the
     * current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, (int) (adWidthPixels / density));
    }
}
