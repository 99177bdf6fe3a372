/*
 * Runs a text-to-speech settings screen: it loads stored pitch, speed and voice into the controls,
 * speaks the typed text or exports it to a user-chosen WAV document, and shows and launches the
 * subscription flow. onCreate must run first, since it installs the analytics and subscription
 * singletons, starts billing and creates the speech manager that the handlers use afterwards. Both
 * speak buttons share one stored click counter that, for users who should subscribe, switches from
 * speaking to a subscribe prompt. Export takes two steps: speakToFile asks the system picker for a
 * target document under request code 5, then onActivityResult renders speech into a private
 * temporary file on a worker thread and copies it into that document. A broadcast receiver and
 * onResume keep the subscription button in step with the billing state.
 */
package com.garlemex.galrevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import b.a.a.a.h;
import b.a.a.a.j;
import b.a.a.a.n;
import b.c.a.b.e.d.o4;
import app.tts.settings.SpeedSeekBarListener;
import app.tts.settings.VoiceSpinnerListener;
import app.tts.settings.PitchSeekBarListener;
import app.billing.SubscriptionManager;
import app.billing.SubscriptionState;
import app.analytics.AnalyticsTracker;
import app.galrevio.engine.NoOpFinishedCallback;
import app.galrevio.engine.SettingsStore;
import app.galrevio.engine.GalreVioManager;
import app.galrevio.engine.VoiceOption;

import com.garlemex.galrevio.billing.BillingClientLifecycle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends Activity {
    /**
     * Created in onCreate and released in onDestroy; speaking, exporting and reading the stored
     * pitch and speed all go through it.
     */
    public GalreVioManager tts;

    /**
     * The view fields are assigned in onCreate and stay null until then, so no handler may run
     * before it.
     */
    public Spinner voiceSpinner;
    public EditText textInput;
    public SeekBar pitchBar;
    public SeekBar speedBar;
    public Button speakButton;
    public Button speakToFileButton;
    public Button subscriptionButton;
    public View loadingView;
    /**
     * Registered in onCreate, as not exported on API 33 and up, and unregistered in onDestroy, so
     * it redraws the button only while the activity exists.
     */
    public SubscriptionReceiver subscriptionReceiver = new SubscriptionReceiver();
    /**
     * Time in milliseconds of the last "not the default engine" prompt; starting at 0 makes the
     * first onResume eligible, and the value resets whenever the activity is recreated.
     */
    public long lastDefaultPromptTime = 0;
    /**
     * Used by buildOutputFileName; without a Unicode flag, \w matches only ASCII letters, digits
     * and underscore, so letters of other scripts are dropped from the name.
     */
    public final static Pattern SAFE_NAME_PATTERN = Pattern.compile("[\\w0-9 ]+");

    /**
     * Maps a seek bar position to a rate by dividing by 50, so 50 gives 1.0 and 100 gives 2.0,
     * while position 3 gives 0.06 and is raised to the 0.1 floor. onCreate applies the inverse,
     * multiplying the stored value by 50.
     */
    public static float progressToRate(SettingsActivity settingsActivity, float progress) {
        // Minimum value is 0.1. Zero rate value is not allowed
        float result = (progress / 50);
        if (result < 0.1) {
            result = 0.1f;
        }

        return result;
    }


    /**
     * Counts clicks only while the user should subscribe, in a stored preference shared with
     * onSpeakToFileClick. Reads from 0 to 100 are incremented and saved, then the text is spoken.
     * Once the stored value reaches 101, the next click, the 102nd, speaks a fixed prompt instead
     * and then shows the subscribe dialog. The counter is not incremented on that path, so every
     * later click prompts again.
     */
    public void onSpeakClick(View view) {
        AnalyticsTracker.getInstance().logEvent("speak_button_click");

        if (SubscriptionManager.getInstance().shouldSubscribe()) {
            SettingsStore settingsStore = new SettingsStore(this);
            SharedPreferences prefs = settingsStore.prefs();
            int buttonClicks = prefs.getInt("speak_button_clicks_counter", 0);
            if (buttonClicks > 100) {
                // The dialog is posted to the UI thread from the callback passed to speak, so it
                // is shown only after the prompt has been handled.
                tts.speak("על מנת להשתמש במנוע הטקסט לדיבור בעברית עליכם להירשם במסך הבא לשבוע חינם. אם תירצו להמשיך בסוף תקופת הניסיון, התשלום הוא מחיר עלות של פחות משני דולר בחודש.", () -> {
                    AnalyticsTracker.getInstance().logEvent("request_to_subscribe_dialog_speak_btn");
                    this.runOnUiThread(this::showSubscribeDialog);
                });
                return;
            }

            buttonClicks++;

            SharedPreferences.Editor editor = settingsStore.editor();
            editor.putInt("speak_button_clicks_counter", buttonClicks);
            editor.apply();
        }

        speak();
    }

    /**
     * Same threshold and the same preference key as onSpeakClick, so clicks on either button add
     * up; below the threshold it starts the export flow instead of speaking. When prompting, it
     * logs the same event name as the speak button.
     */
    public void onSpeakToFileClick(View view) {
        AnalyticsTracker.getInstance().logEvent("speak_to_file_button_click");

        if (SubscriptionManager.getInstance().shouldSubscribe()) {
            SettingsStore settingsStore = new SettingsStore(this);
            SharedPreferences prefs = settingsStore.prefs();
            int buttonClicks = prefs.getInt("speak_button_clicks_counter", 0);
            if (buttonClicks > 100) {
                tts.speak("על מנת להשתמש במנוע הטקסט לדיבור בעברית עליכם להירשם במסך הבא לשבוע חינם. אם תירצו להמשיך בסוף תקופת הניסיון, התשלום הוא מחיר עלות של פחות משני דולר בחודש.", () -> {
                    AnalyticsTracker.getInstance().logEvent("request_to_subscribe_dialog_speak_btn");
                    this.runOnUiThread(this::showSubscribeDialog);
                });
                return;
            }

            buttonClicks++;

            SharedPreferences.Editor editor = settingsStore.editor();
            editor.putInt("speak_button_clicks_counter", buttonClicks);
            editor.apply();
        }

        speakToFile();
    }

    /**
     * Has the shape of a dialog click listener so onResume can pass it as a method reference; it
     * opens the system text-to-speech settings through its action string and then closes the
     * dialog.
     */
    public void openTtsSettings(DialogInterface dialog, int button) {
        AnalyticsTracker.getInstance().logEvent("moved_android_tts_settings");

        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Picks one of four label and color pairs: gray while purchases are still loading, green
     * "subscribe" while isTrialExpired is false, red "cancel" once it is true and either no active
     * purchase exists or the purchase reports autoRenewing, and orange "cancelled" for an active
     * purchase whose autoRenewing is false. startSubscriptionFlow uses the same test to decide
     * whether a click manages or starts a subscription.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void updateSubscriptionButton() {
        SubscriptionState subscriptionState = SubscriptionManager.getInstance();
        Drawable buttonBackgroundDrawable = null;
        if (!subscriptionState.arePurchasesLoaded()) {
            subscriptionButton.setText(R.string.fetching_subscription_status);
            buttonBackgroundDrawable = getDrawable(R.drawable.button_curved_corners);
        } else {
            if (!subscriptionState.isTrialExpired()) {
                subscriptionButton.setText(R.string.subscribe);
                buttonBackgroundDrawable = getDrawable(R.drawable.button_curved_corners_green);
            } else {
                Optional<j> activePurchase = subscriptionState.getActivePurchase();
                // An absent purchase is treated like a renewing one here, so the red cancel label
                // also appears when the trial has expired and no purchase was found.
                if (!activePurchase.isPresent() || activePurchase.get().c.optBoolean("autoRenewing")) {
                    subscriptionButton.setText(R.string.cancel_subscription);
                    buttonBackgroundDrawable = getDrawable(R.drawable.button_curved_corners_red);
                } else {
                    subscriptionButton.setText(R.string.subscription_cancelled);
                    buttonBackgroundDrawable = getDrawable(R.drawable.button_curved_corners_orange);
                }
            }
        }

        // Every branch assigns a drawable, so the background is always replaced here.
        subscriptionButton.setBackground(buttonBackgroundDrawable);
    }

    /**
     * In the red-button state it opens the subscription management page with a view intent;
     * otherwise it builds purchase parameters for the single "tts.hebrew.basic" entry and launches
     * the billing flow. If that entry's details are not yet in skuDetailsBySku, only an error is
     * logged and the user sees nothing.
     */
    public final void startSubscriptionFlow() {
        SubscriptionState subscriptionState = SubscriptionManager.getInstance();
        Optional<j> activePurchase = subscriptionState.getActivePurchase();
        if (subscriptionState.isTrialExpired() &&
                (!activePurchase.isPresent() ||
                 activePurchase.get().c.optBoolean("autoRenewing"))) {
            // The user is subscribed and auto renewing is on.
            // In this scenario skip to the google play device
            // subscription list page. The user can cancel his subscription at this page.
            try {
                AnalyticsTracker.getInstance().logEvent("cancel_subscription_button_clicked");
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/account/subscriptions?sku=tts.hebrew.basic&package=com.garlemex.galrevio")));
            } catch (ActivityNotFoundException e) {
                // An ActivityNotFoundException means no installed app handles the view intent; it
                // is logged and the click has no visible effect.
                AnalyticsTracker.getInstance().logError("failed launch subscriptions page");
            }
        } else {
            BillingClientLifecycle billingLifecycle = BillingClientLifecycle.getInstance(this);
            n sku;
            // The lookup doubles as the guard, so a missing entry falls through to the logged
            // error at the end.
            if ((sku = billingLifecycle.skuDetailsBySku.get("tts.hebrew.basic")) != null) {
                AnalyticsTracker.getInstance().logEvent("request_to_subscribe_start");

                ArrayList<n> skuDetailsParamsList = new ArrayList<>();
                skuDetailsParamsList.add(sku);

                // Validate the SKU list and build the billing flow parameters
                boolean hasSkus = !skuDetailsParamsList.isEmpty();
                if (!hasSkus) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                if (skuDetailsParamsList.contains(null)) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }
                // The rule kept for several entries: each must share the first entry's type and
                // package unless either type is "play_pass_subs". With only the one entry added
                // above, this block is skipped.
                if (skuDetailsParamsList.size() > 1) {
                    n firstSku = skuDetailsParamsList.get(0);
                    String firstType = firstSku.b();
                    int count = skuDetailsParamsList.size();
                    for (int index = 0; index < count; index++) {
                        n otherSku = skuDetailsParamsList.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs") && !firstType.equals(otherSku.b())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String firstPackage = firstSku.c();
                    int packageCount = skuDetailsParamsList.size();
                    for (int index = 0; index < packageCount; index++) {
                        n otherSku = skuDetailsParamsList.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherSku.b().equals("play_pass_subs") && !firstPackage.equals(otherSku.c())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }
                h billingFlowParams = new h();
                billingFlowParams.a = hasSkus && !skuDetailsParamsList.get(0).c().isEmpty();
                billingFlowParams.b = null;
                billingFlowParams.c = null;
                boolean hasOldSku = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if (hasOldSku && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                h.b_2 updateParams = new h.b_2();
                updateParams.a = null;
                updateParams.c = 0;
                updateParams.d = 0;
                updateParams.b = null;
                billingFlowParams.d = updateParams;
                billingFlowParams.f = new ArrayList<>(skuDetailsParamsList);
                billingFlowParams.g = false;
                billingFlowParams.e = o4.r();

                // Exceptions from launchBillingFlow are caught and logged so they do not escape
                // the click handler.
                try {
                    billingLifecycle.launchBillingFlow(this, billingFlowParams);
                } catch (Exception e) {
                    AnalyticsTracker.getInstance().logException("billing client launchBillingFlow failed", e);
                }
            } else {
                AnalyticsTracker.getInstance().logError("sku details is null");
            }
        }
    }

    /**
     * Perform the tasks required when app is created with given Bundle of saved state instance.
     *
     * @param savedInstanceState Bundle of saved state instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the analytics and subscription singletons and billing are in place
        // before listeners that read them are attached, and tts exists before pitch, speed and
        // voice are read from its settings.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        // enable analytics
        synchronized (AnalyticsTracker.class) {
            // Each creation of the activity replaces the shared instance, under the class lock.
            AnalyticsTracker.instance = new AnalyticsTracker(this);
        }

        BillingClientLifecycle billing = BillingClientLifecycle.getInstance(this);
        billing.create();

        synchronized (SubscriptionManager.class) {
            SubscriptionManager.instance = new SubscriptionManager(this);
        }

        tts = new GalreVioManager(this);

        // RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(subscriptionReceiver, new IntentFilter("com.garlemex.galrevio.changesubscriptionbutton"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(subscriptionReceiver, new IntentFilter("com.garlemex.galrevio.changesubscriptionbutton"));
        }

        textInput = findViewById(R.id.enter_text);

        pitchBar = findViewById(R.id.seek_bar_pitch);
        float pitch = tts.settings.prefs().getFloat("tts_pitch", 1.0f);
        // The stored value times 50 gives the slider position, the inverse of progressToRate; the
        // default 1.0 gives 50, and the cast truncates, so a stored 0.33 becomes 16.
        pitchBar.setProgress((int) (pitch * 50));
        pitchBar.setOnSeekBarChangeListener(new PitchSeekBarListener(this));

        speedBar = findViewById(R.id.seek_bar_speed);
        float speed = tts.settings.prefs().getFloat("tts_speed", 1.0f);
        speedBar.setProgress((int) (speed * 50));
        speedBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));

        voiceSpinner = findViewById(R.id.voice_spinner);

        // The stored voice's index selects the spinner entry, so the spinner's entries must follow
        // the order of those indexes.
        voiceSpinner.setSelection(tts.loadVoice().index);
        voiceSpinner.setOnItemSelectedListener(new VoiceSpinnerListener(this));

        // Initialize and connect the "Speak" button
        speakButton = findViewById(R.id.button_speak);
        speakButton.setOnClickListener(this::onSpeakClick);

        speakToFileButton = findViewById(R.id.button_speak_to_file);
        speakToFileButton.setOnClickListener(this::onSpeakToFileClick);

        // Setup the subscribe button. At the beginning it is in the gray color, after
        // it will set according to if the user is subscribing or not
        subscriptionButton = findViewById(R.id.button_subscription);
        subscriptionButton.setOnClickListener(view -> startSubscriptionFlow());

        loadingView = findViewById(R.id.loading_animation);
        // Stays hidden until an export worker shows it, and that worker hides it again in its
        // finally block.
        loadingView.setVisibility(View.INVISIBLE);

        // An "action" extra equal to "require_subscription" opens the subscribe dialog at once;
        // any other value, or no extra, skips it. Its buttons behave like showSubscribeDialog, but
        // a different event is logged when it is shown.
        String action = this.getIntent().getStringExtra("action");
        if (action != null && action.equals("require_subscription")) {
            AnalyticsTracker.getInstance().logEvent("request_to_subscribe_dialog_tts_engine");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.request_to_subscribe_title))
                    .setMessage(getString(R.string.request_to_subscribe_description))
                    .setPositiveButton(getString(R.string.yes), (dialog, button) -> {
                        AnalyticsTracker.getInstance().logEvent("request_to_subscribe_dialog_yes");
                        startSubscriptionFlow();
                        dialog.dismiss();
                    }).setNegativeButton(getString(R.string.no), (dialog, button) -> {
                        AnalyticsTracker.getInstance().logEvent("request_to_subscribe_dialog_no");
                        dialog.dismiss();
                    });

            alertDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 5 is the one speakToFile passes to startActivityForResult; results with
        // other codes are ignored.
        if (requestCode == 5) {
            // The result data contains a URI for the documents or files selected by the user
            // after the intent is fulfilled
            if (resultCode == Activity.RESULT_OK) {
                Uri targetFile;
                // A successful result without a data URI is handled like a cancelled pick.
                if (resultData != null && (targetFile = resultData.getData()) != null) {
                    // Synthesis and copying run off the UI thread; every view change inside is
                    // posted through runOnUiThread.
                    new Thread(() -> {
                        try {
                            this.runOnUiThread(() -> loadingView.setVisibility(View.VISIBLE));
                            // The speech is first rendered into a private file in getFilesDir(),
                            // which is deleted when the export ends. Its name comes from the
                            // current time, so repeated exports do not overwrite each other.
                            File outputFile = new File(getFilesDir(), System.currentTimeMillis() + ".wav");
                            try {
                                String textToSpeak = textInput.getText().toString();
                                // The text is read again here, so it is the field's content when
                                // the picker returns, which may differ from the text used for the
                                // suggested name.
                                tts.speakToFile(textToSpeak, outputFile.getAbsolutePath());

                                // The streams and the descriptor are closed when the copy ends,
                                // whether it succeeded or failed midway.
                                try (InputStream inputStream =
                                             new BufferedInputStream(new FileInputStream(outputFile));

                                     ParcelFileDescriptor fileDescriptor =
                                             SettingsActivity.this.getContentResolver()
                                                     .openFileDescriptor(targetFile, "w")) {

                                    if (fileDescriptor != null) {
                                        try (OutputStream outputStream =
                                                     new FileOutputStream(fileDescriptor.getFileDescriptor())) {

                                            byte[] data = new byte[1024];
                                            int count;
                                            // read returns -1 at the end of the stream, which ends
                                            // the loop; a 2500-byte file is copied in chunks of
                                            // 1024, 1024 and 452 bytes.
                                            while ((count = inputStream.read(data)) > 0) {
                                                outputStream.write(data, 0, count);
                                                outputStream.flush();
                                            }
                                        }

                                        // The display-name query runs on the worker thread; only
                                        // the success dialog is posted to the UI thread.
                                        String displayName = getDisplayName(targetFile);
                                        SettingsActivity.this.runOnUiThread(() ->
                                                new AlertDialog.Builder(SettingsActivity.this)
                                                        .setTitle(getString(R.string.success_speak_to_file_title))
                                                        .setMessage(getString(R.string.success_speak_to_file_description, displayName))
                                                        .setNeutralButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show());
                                    } else {
                                        AnalyticsTracker.getInstance().logError("file descriptor is null");
                                        runOnUiThread(this::showSpeakToFileFailedDialog);
                                    }
                                }
                                // The temporary file has been copied, or could not be, so it goes.
                                outputFile.delete();
                            } catch (Exception e) {
                                // A failure after the target was opened may leave a partly written
                                // document, so both the temporary file and the chosen document are
                                // deleted; the Bundle overload of delete exists only from API 30,
                                // so older versions use the three-argument form.
                                AnalyticsTracker.getInstance().logException("failed writing file", e);
                                outputFile.delete();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    getContentResolver().delete(targetFile, null);
                                } else {
                                    getContentResolver().delete(targetFile, null, null);
                                }
                                runOnUiThread(this::showSpeakToFileFailedDialog);
                            }
                        } catch (Exception e) {
                            // Catches what the inner handler does not, including an exception
                            // thrown while that handler deletes the target document.
                            AnalyticsTracker.getInstance().logException("failed speak to file", e);
                            this.runOnUiThread(this::showSpeakToFileFailedDialog);
                        } finally {
                            // Runs after every outcome of the worker, so the loading view is
                            // hidden and the button enabled again whether the export worked or
                            // not.
                            this.runOnUiThread(() -> {
                                loadingView.setVisibility(View.INVISIBLE);
                                speakToFileButton.setEnabled(true);
                            });
                        }
                    }).start();
                    // The worker thread enables the button again in its own finally block.
                    return;
                } else {
                    showFileSelectionFailedDialog();
                }
            } else {
                showFileSelectionFailedDialog();
            }
            // Runs right away on the UI thread when no worker thread was started.
            speakToFileButton.setEnabled(true);
        }
    }

    public final void showSpeakToFileFailedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.failed_speak_to_file_title))
                .setMessage(getString(R.string.failed_speak_to_file_description))
                .setNeutralButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
    }

    public final void showFileSelectionFailedDialog() {
        // Logs the failure itself, so callers need not log it again.
        AnalyticsTracker.getInstance().logError("file selection failed");
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.file_selection_failed_title))
                .setMessage(getString(R.string.file_selection_failed_description))
                .setNeutralButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Billing is torn down first, then pending speech callbacks are cleared before the
        // synthesizer is released, and the receiver registered in onCreate is removed last.
        BillingClientLifecycle.getInstance(this).destroy();

        // Release TTS resources
        tts.callbacks.pendingCallbacks.clear();
        tts.engine.releaseSynthesizer();
        this.unregisterReceiver(subscriptionReceiver);
    }

    /**
     * Use input from {@link EditText} to speak with TTS.
     */
    public final void speak() {
        // Empty or null input speaks a fixed escaped phrase followed by a sample sentence chosen
        // by the stored voice: one sentence for VoiceOption.MALE and another for every other
        // option.
        Editable text = textInput.getText();

        if (text != null && !text.toString().isEmpty()) {
            String speechText = text.toString();
            // NoOpFinishedCallback means nothing extra runs when the speech ends.
            tts.speak(speechText, NoOpFinishedCallback.INSTANCE);
        } else {
            tts.speak("\u05dc\u05d0 \u05db\u05bc\u05b8\u05ea\u05b7\u05d1\u05b0\u05ea\u05bc\u05b6\u05dd \u05e9\u05d5\u05dd \u05d3\u05d1\u05e8",
                    NoOpFinishedCallback.INSTANCE);
            if (tts.loadVoice().equals(VoiceOption.MALE)) {
                tts.speak("אז אני פשוט משתמש במשפט הזה כדי להמחיש איך אני מדבר", NoOpFinishedCallback.INSTANCE);
            } else {
                tts.speak("אז אני פשוט משתמשת במשפט הזה כדי להמחיש איך אני מדברת", NoOpFinishedCallback.INSTANCE);
            }
        }
    }

    /**
     * Use input from {@link EditText} to create a speech file with TTS.
     */
    public final void speakToFile() {
        // For non-empty text the button is disabled until onActivityResult or the catch below
        // enables it again, which stops a second picker from opening while one is pending; empty
        // text only speaks the fixed phrase and opens no picker.
        Editable text = textInput.getText();

        if (text != null && !text.toString().isEmpty()) {
            try {
                speakToFileButton.setEnabled(false);
                // Only a suggested name; the user can change it in the picker.
                String defaultFileName = buildOutputFileName(text.toString());
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("audio/x-wav");
                intent.putExtra(Intent.EXTRA_TITLE, defaultFileName);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Asks the picker to open in the primary storage's Downloads folder;
                    // EXTRA_INITIAL_URI exists from API 26, so older versions open wherever the
                    // picker chooses.
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                            DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                                    "primary:" + Environment.DIRECTORY_DOWNLOADS));
                }

                // Request code 5 must match the check in onActivityResult, or the export never
                // runs and the button stays disabled.
                this.startActivityForResult(intent, 5);
            } catch (Exception e) {
                AnalyticsTracker.getInstance().logException("failed speak to file", e);

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.failed_speak_to_file_title))
                        .setMessage(getString(R.string.failed_speak_to_file_description))
                        .setNeutralButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();

                speakToFileButton.setEnabled(true);
            }
        } else {
            tts.speak("\u05dc\u05d0 \u05db\u05bc\u05b8\u05ea\u05b7\u05d1\u05b0\u05ea\u05bc\u05b6\u05dd \u05e9\u05d5\u05dd \u05d3\u05d1\u05e8",
                    NoOpFinishedCallback.INSTANCE);
        }
    }


    public static void refreshSubscriptionButton(SettingsActivity settingsActivity) {
        // Static entry point that SubscriptionReceiver calls to redraw the button.
        settingsActivity.updateSubscriptionButton();
    }

    public final void showSubscribeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.request_to_subscribe_title))
                .setMessage(getString(R.string.request_to_subscribe_description))
                .setPositiveButton(getString(R.string.yes), (dialog, button) -> {
                    AnalyticsTracker.getInstance().logEvent("request_to_subscribe_dialog_yes");
                    startSubscriptionFlow();
                    dialog.dismiss();
                }).setNegativeButton(getString(R.string.no), (dialog, button) -> {
                    AnalyticsTracker.getInstance().logEvent("request_to_subscribe_dialog_no");
                    dialog.dismiss();
                }).show();
    }

    // Build a file name by the following convention:
    // 1. Take the first 10 characters from the text
    // 2. Keep only word characters ([a-zA-Z0-9_]) and spaces from those characters
    // 3. At this point the string might be an empty string (due to language)
    // 4. Replace spaces with underscores and append the current time and ".wav"
    public final String buildOutputFileName(String text) {
        // For example "Hello, world!" keeps "Hello, wor", the matcher finds "Hello" and " wor",
        // giving "Hello wor", and at clock 1000 the result is "Hello_wor_1000.wav"; text with no
        // matching characters gives "_1000.wav".
        String textStart = text.length() > 10 ? text.substring(0, 10) : text;

        StringBuilder requestedFileName = new StringBuilder();
        Matcher matcher = SAFE_NAME_PATTERN.matcher(textStart);
        while(matcher.find()){
            requestedFileName.append(matcher.group());
        }

        return requestedFileName.toString().replace(" ", "_") + "_" + System.currentTimeMillis() + ".wav";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resume from paused state.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Purchases are refreshed and the button redrawn on every resume; the redraw uses whatever
        // state is loaded at this moment, and the receiver redraws it on each later broadcast.
        BillingClientLifecycle.getInstance(this).refreshPurchases();
        updateSubscriptionButton();

        // A throwaway TextToSpeech instance is used only to read the system's default engine name
        // and is stopped and shut down before the method returns.
        TextToSpeech tempTTSEngine = new TextToSpeech(this, status -> {});
        String defaultEngine = tempTTSEngine.getDefaultEngine();
        // Prompts only when a default engine is set, its package does not start with this app's
        // package, and more than five minutes have passed since the last prompt; with
        // lastDefaultPromptTime at 0 the first resume qualifies, while a resume four minutes after
        // a prompt does not.
        if (defaultEngine != null &&
                !defaultEngine.startsWith("com.garlemex.galrevio") &&
                System.currentTimeMillis() - lastDefaultPromptTime > TimeUnit.MINUTES.toMillis(5)) {
            lastDefaultPromptTime = System.currentTimeMillis();
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.not_default_tts_title))
                    .setMessage(getString(R.string.not_default_tts_description))
                    .setPositiveButton(getString(R.string.yes), this::openTtsSettings)
                    .setNegativeButton(getString(R.string.no), (dialog, button) -> dialog.dismiss()).show();
        }

        tempTTSEngine.stop();
        tempTTSEngine.shutdown();
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs; when the scheme differs, the query
     * yields no row or the name is null, it falls back to the last path segment, so
     * "/document/primary:Download/a.wav" gives "a.wav" and a path without '/' is returned whole.
     */
    public String getDisplayName(Uri uri) {
        String displayName = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (displayName == null) {
            displayName = uri.getPath();
            int cut = displayName.lastIndexOf('/');
            if (cut != -1) {
                displayName = displayName.substring(cut + 1);
            }
        }
        return displayName;
    }

    /**
     * Each broadcast of "com.garlemex.galrevio.changesubscriptionbutton" redraws the subscription
     * button from the current subscription state.
     */
    public class SubscriptionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delegates to the static helper so the redraw uses the enclosing activity's button.
            refreshSubscriptionButton(SettingsActivity.this);
        }
    }

}
