/*
 * Runs a voice call screen over the Twilio Voice SDK for an active appointment, driving both
 * outgoing and incoming calls and an appointment countdown. Setup in onCreate asks for the
 * microphone; with it granted, GlobalCallManager fetches an access token, and retrieveAccessToken
 * registers the FCM token for call invites and enables the call button. An outgoing call goes
 * through Voice.connect, then callListener's onConnected asks DateManager for the current
 * appointment, and didDateDone starts a countdown that hangs up when it ends. Incoming invites
 * arrive as intents or local broadcasts, all routed through handleIncomingIntent. The shared
 * fields activeCall and inActiveCall gate hold, mute, speaker and the proximity wake lock.
 */
package com.alrivel.evaconnect.controllers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alrivel.evaconnect.R;
import com.alrivel.evaconnect.models.User;
import com.alrivel.evaconnect.models.call.GlobalCallManager;
import com.alrivel.evaconnect.models.call.IGlobalCallService;
import com.alrivel.evaconnect.models.date.Cita;
import com.alrivel.evaconnect.models.date.DateManager;
import com.alrivel.evaconnect.models.date.IDateService;
import com.alrivel.evaconnect.service.IncomingCallNotificationService;
import com.alrivel.evaconnect.service.SoundPoolManager;
import com.alrivel.evaconnect.utils.Alert;
import com.alrivel.evaconnect.utils.K;
import com.alrivel.evaconnect.utils.LoadingProgress;
import com.alrivel.evaconnect.utils.Utils;
import com.twilio.audioswitch.AudioDevice;
import com.twilio.audioswitch.AudioSwitch;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Activity that acts as the callback target for both managers: GlobalCallManager reports tokens
 * through IGlobalCallService and DateManager reports appointments through IDateService, and it
 * also listens to the proximity sensor.
 */
public class GlobalCallActivity extends AppCompatActivity implements IGlobalCallService, IDateService, SensorEventListener {

    private static final String TAG = "GlobalCallActivity";
    private NotificationManager notificationManager;
    /**
     * Notification to cancel once an invite is answered; it is 0 when the launching intent carried
     * no id.
     */
    private int activeCallNotificationId;
    private AlertDialog alertDialog;
    /**
     * Invite from the most recent intent handled; it is replaced on every intent, so it may be
     * null when the action carries no invite.
     */
    private CallInvite activeCallInvite;

    private static final int MIC_PERMISSION_REQUEST_CODE = 1;
    private static final String device = "android";

    private FloatingActionButton callActionFab;
    private FloatingActionButton hangupActionFab;
    private FloatingActionButton finishActionFab;
    private FloatingActionButton holdActionFab;
    private FloatingActionButton muteActionFab;
    private FloatingActionButton speakerActionFab;
    private TextView chronometer;
    private CountDownTimer countDownChrono;

    private ImageView imgGlobal;
    private TextView txtPacienteMain;
    private TextView txtPacienteMain2;

    private VoiceBroadcastReceiver voiceBroadcastReceiver;
    /**
     * Keeps registerReceiver and unregisterReceiver idempotent, since onCreate and onResume both
     * register and a second registration of the same receiver would be redundant.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Connect parameters reused across calls; each outgoing call overwrites the same "from" and
     * "to" keys before connecting.
     */
    HashMap<String, String> params = new HashMap<>();

    private String accessToken;

    private Call activeCall;
    /**
     * True from connect or accept until disconnect or failure; onSensorChanged only manages the
     * wake lock while this is set.
     */
    private boolean inActiveCall = false;

    private User user;
    private Cita date;

    private GlobalCallManager globalCallManager = new GlobalCallManager(this);
    private DateManager dateManager = new DateManager(this);

    private AudioSwitch audioSwitch;
    private int savedVolumeControlStream;

    private SensorManager mSensorManager;
    private Sensor mProximity;
    /**
     * Created lazily on the first "near" reading and then reused; released on "far" readings and
     * when a call ends.
     */
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    /**
     * Proximity readings within plus or minus this many units count as near, so 0 or 3 is near and
     * 5 is far.
     */
    private static final int SENSOR_SENSITIVITY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user and active appointment are loaded before any view setup, because isSocialServer
        // and the countdown both read them.
        setContentView(R.layout.activity_global_call);

        user = Utils.getUser(this);
        date = Utils.getDateActive(this);

        try {
            // The support action bar may be null for this theme, so a missing bar is ignored
            // instead of crashing.
            getSupportActionBar().hide();
        }catch (NullPointerException ex){}

        // These flags let an incoming call wake the device and show over the lock screen, and keep
        // the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without a proximity sensor; it is only used for listener
        // registration in onResume.
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        callActionFab = findViewById(R.id.call_action_fab);
        hangupActionFab = findViewById(R.id.hangup_action_fab);
        finishActionFab = findViewById(R.id.finish_action_fab);
        holdActionFab = findViewById(R.id.hold_action_fab);
        muteActionFab = findViewById(R.id.mute_action_fab);
        speakerActionFab = findViewById(R.id.speaker_action_fab);

        imgGlobal = findViewById(R.id.img_global);
        txtPacienteMain = findViewById(R.id.txtPacienteMain);
        txtPacienteMain2 = findViewById(R.id.txtPacienteMain2);
        chronometer = findViewById(R.id.chronometer);

        callActionFab.setOnClickListener(callActionFabClickListener());
        hangupActionFab.setOnClickListener(hangupActionFabClickListener());
        finishActionFab.setOnClickListener(finishActionFabClickListener());
        holdActionFab.setOnClickListener(holdActionFabClickListener());
        muteActionFab.setOnClickListener(muteActionFabClickListener());
        speakerActionFab.setOnClickListener(speakerActionFabClickListener());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        voiceBroadcastReceiver = new VoiceBroadcastReceiver();

        // Registered here as well as in onResume, so broadcasts sent before the first resume are
        // not lost; the flag prevents a double registration.
        registerReceiver();

        /*
         * Setup the audio device
         */
        audioSwitch = new AudioSwitch(getApplicationContext());
        // The Kotlin callback must return Unit, so the device-change listener does nothing but
        // return Unit.INSTANCE.
        audioSwitch.start((audioDevices, audioDevice) -> Unit.INSTANCE);

        savedVolumeControlStream = getVolumeControlStream();
        // Volume keys then adjust the call stream while this screen is shown; the previous stream
        // is restored in onDestroy.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        resetUI();
        // Stays disabled until an access token arrives in retrieveAccessToken, or until an
        // active-date intent enables it.
        callActionFab.setEnabled(false);

        // For a user of type 2 (isSocialServer false) the screen shows the patient texts, hides
        // the finish button and greys the call button.
        if(!isSocialServer()){
            imgGlobal.setVisibility(View.INVISIBLE);
            txtPacienteMain.setVisibility(View.VISIBLE);
            txtPacienteMain2.setVisibility(View.VISIBLE);
            finishActionFab.setVisibility(View.INVISIBLE);
            callActionFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_gray)));

        }

        // Process incoming calls
        handleIncomingIntent(getIntent());

        if (!checkPermissionForMicrophone()) {
            requestPermissionForMicrophone();
        } else {
            // With the permission already granted, the token fetch starts now; otherwise it starts
            // from onRequestPermissionsResult after a grant.
            globalCallManager.getAuthToken(user.name);
        }

        LoadingProgress.build(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        user = Utils.getUser(this);
        handleIncomingIntent(intent);
    }

    /**
     * Switches to the in-call layout; "Conectando..." stays until didDateDone starts the countdown
     * and overwrites the text on its first tick.
     */
    private void setCallUI() {
        callActionFab.hide();
        hangupActionFab.show();
        finishActionFab.hide();

        holdActionFab.setEnabled(true);
        muteActionFab.setEnabled(true);
        speakerActionFab.setEnabled(true);

        imgGlobal.setVisibility(View.INVISIBLE);
        txtPacienteMain.setVisibility(View.INVISIBLE);
        txtPacienteMain2.setVisibility(View.INVISIBLE);
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setText("Conectando...");
    }

    private void runChronometer(){

        // Remaining milliseconds come from the appointment's start and hour fields; the timer
        // ticks once per second until they run out.
        long time_dif = Utils.timeToLeft(date.datos_cita.inicio,date.hora);

        countDownChrono = new CountDownTimer(time_dif, 1000) {
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time for display: 125000 ms gives 125 s, so seconds = 5 and
                // minutes = 2. Minutes are not capped, so 3700 s shows 61 minutes.
                long secsLeft = millisUntilFinished / 1000;
                long seconds = secsLeft%60;
                long minutes = secsLeft/60;

                String secUnits = Utils.formatMinutesOrSeconds(seconds);
                String minUnits = Utils.formatMinutesOrSeconds(minutes);

                chronometer.setText(minUnits+":"+secUnits);
            }

            // When the appointment time is used up the call is ended from this side, with the same
            // sound and UI steps as the hang-up button.
            public void onFinish() {
                SoundPoolManager.getInstance(GlobalCallActivity.this).playDisconnect();
                transitionUI();
                disconnect();
            }
        }.start();
    }

    private void stopChronometer(){
        // The timer exists only after didDateDone, so this is a no-op before the first connected
        // call.
        if(countDownChrono != null){
            countDownChrono.cancel();
        }
    }

    /**
     * Restores the idle layout after a call ends or fails: call button shown, in-call controls
     * disabled and transparent, hang-up button re-enabled but hidden, and countdown stopped.
     */
    private void resetUI() {
        callActionFab.show();

        // Only users for whom isSocialServer is true get the finish-appointment button back.
        if(isSocialServer()) {
            finishActionFab.show();
        }

        hangupActionFab.setBackgroundTintList(ColorStateList.valueOf(getResources()
                .getColor(R.color.red_hangup)));

        hangupActionFab.setEnabled(true);
        muteActionFab.setImageDrawable(ContextCompat.getDrawable(this,
                R.drawable.ic_mic_white_24dp));

        holdActionFab.setEnabled(false);
        holdActionFab.setBackgroundTintList(
                ColorStateList.valueOf(ContextCompat.getColor(
                        this, android.R.color.transparent)));

        muteActionFab.setEnabled(false);
        muteActionFab.setBackgroundTintList(
                ColorStateList.valueOf(ContextCompat.getColor(
                        this, android.R.color.transparent)));

        speakerActionFab.setEnabled(false);
        speakerActionFab.setBackgroundTintList(
                ColorStateList.valueOf(ContextCompat.getColor(
                        this, android.R.color.transparent)));

        txtPacienteMain.setVisibility(View.INVISIBLE);
        txtPacienteMain2.setVisibility(View.INVISIBLE);
        imgGlobal.setVisibility(View.VISIBLE);
        hangupActionFab.hide();
        chronometer.setVisibility(View.INVISIBLE);

        stopChronometer();
    }

    /**
     * Greys and disables the hang-up button as soon as a hang-up starts, so it cannot be pressed
     * twice before onDisconnected calls resetUI.
     */
    private void transitionUI(){
        imgGlobal.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.INVISIBLE);
        txtPacienteMain.setVisibility(View.INVISIBLE);
        txtPacienteMain2.setVisibility(View.INVISIBLE);
        hangupActionFab.setBackgroundTintList(
                ColorStateList.valueOf(
                        getResources().getColor(R.color.app_gray)
                )
        );
        hangupActionFab.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
        // Sensor events are only taken while resumed; registering listeners together with the
        // receiver keeps both paired with onPause.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        // Teardown releases the audio routing and restores the volume stream before ending any
        // call that is still live.
        audioSwitch.stop();
        setVolumeControlStream(savedVolumeControlStream);

        SoundPoolManager.getInstance(this).playDisconnect();
        SoundPoolManager.getInstance(this).release();

        // Running the same steps as a manual hang-up means an open call is disconnected when the
        // screen is destroyed.
        transitionUI();
        disconnect();
        super.onDestroy();
    }

    private void handleIncomingIntent(Intent intent) {
        // Intents without an action are ignored. Unknown actions fall through to the default case
        // and do nothing, after the invite and notification id have still been read.
        if(intent != null && intent.getAction() != null) {

            String action = intent.getAction();
            activeCallInvite = intent.getParcelableExtra(K.INCOMING_CALL_INVITE);
            activeCallNotificationId = intent.getIntExtra(K.INCOMING_CALL_NOTIFICATION_ID, 0);

            // Broadcasts can arrive before onCreate has loaded these, so each is filled from
            // storage when still null.
            if (user == null) {
                user = Utils.getUser(this);
            }

            if (date == null) {
                date = Utils.getDateActive(this);

            }

            switch (action) {
                case K.ACTION_INCOMING_CALL:
                    handleIncomingCall();
                    break;
                case K.ACTION_INCOMING_CALL_NOTIFICATION:
                    showIncomingCallDialog();
                    break;
                case K.ACTION_CANCEL_CALL:
                    handleCancel();
                    break;
                case K.ACTION_FCM_TOKEN:
                    // A refreshed FCM token needs a new access token, whose callback repeats the
                    // invite registration.
                    globalCallManager.getAuthToken(user.name);
                    break;
                case K.ACTION_ACCEPT:
                    answer();
                    break;
                case K.ACTION_DATE_ACTIVE:
                    configureDateActive();
                    break;
                default:
                    break;
            }
        }
    }

    private void configureDateActive(){
        if(isSocialServer()){
            callActionFab.setEnabled(true);
        }else{
            callActionFab.setEnabled(false);
        }
    }

    private void handleIncomingCall(){
        // Below Android O (API 26) the dialog is always shown; from O on it is shown only while
        // the app process is at least STARTED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            showIncomingCallDialog();
        }else{
            if(isAppVisible()){
                showIncomingCallDialog();
            }
        }
    }

    private void handleCancel(){
        // A cancel only matters while the ringing dialog is open; otherwise there is nothing to
        // stop.
        if (alertDialog != null && alertDialog.isShowing()) {
            SoundPoolManager.getInstance(this).stopRinging();
            alertDialog.cancel();
        }
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(K.ACTION_INCOMING_CALL);
            intentFilter.addAction(K.ACTION_CANCEL_CALL);
            intentFilter.addAction(K.ACTION_FCM_TOKEN);
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    voiceBroadcastReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(voiceBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * The filter also includes the FCM token action, but only incoming-call and cancel broadcasts
     * are passed on to handleIncomingIntent.
     */
    private class VoiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && (action.equals(K.ACTION_INCOMING_CALL) || action.equals(K.ACTION_CANCEL_CALL))) {
                user = Utils.getUser(context);
                handleIncomingIntent(intent);
            }
        }
    }

    /**
     * Accepting is delegated to IncomingCallNotificationService with the invite and notification
     * id; answer here runs when an ACTION_ACCEPT intent comes back to this activity.
     */
    private DialogInterface.OnClickListener answerCallClickListener() {
        return (dialog, which) -> {
            Intent acceptIntent = new Intent(getApplicationContext(), IncomingCallNotificationService.class);
            acceptIntent.setAction(K.ACTION_ACCEPT);
            acceptIntent.putExtra(K.INCOMING_CALL_INVITE, activeCallInvite);
            acceptIntent.putExtra(K.INCOMING_CALL_NOTIFICATION_ID, activeCallNotificationId);
            startService(acceptIntent);
        };
    }

    private DialogInterface.OnClickListener callClickListener() {
        return (dialog, which) -> {};
    }

    private DialogInterface.OnClickListener cancelCallClickListener() {
        // Ringing stops first so that it ends even when there is no invite to reject.
        return (dialog, which) -> {
            SoundPoolManager.getInstance(this).stopRinging();
            if (activeCallInvite != null) {
                Intent intent = new Intent(this, IncomingCallNotificationService.class);
                intent.setAction(K.ACTION_REJECT);
                intent.putExtra(K.INCOMING_CALL_INVITE, activeCallInvite);
                startService(intent);
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        };
    }

    /**
     * Builds, without showing, the accept or reject dialog; an empty name falls back to the
     * generic incoming-call text as the message.
     */
    public static AlertDialog createIncomingCallDialog(
            Context context, String nombreServidor,
            CallInvite callInvite,
            DialogInterface.OnClickListener answerCallClickListener,
            DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(R.drawable.ic_call_black_24dp);
        alertDialogBuilder.setTitle(K.INCOMING_CALL);
        alertDialogBuilder.setPositiveButton(K.ACCEPT_CALL, answerCallClickListener);
        alertDialogBuilder.setNegativeButton(K.REJECT_CALL, cancelClickListener);
        if(!nombreServidor.isEmpty()) {
            alertDialogBuilder.setMessage(nombreServidor+" "+K.IS_CALLING_YOU);
        }else{
            alertDialogBuilder.setMessage(K.INCOMING_CALL);
        }
        return alertDialogBuilder.create();
    }

    /*
     * Register the FCM token with Twilio to receive incoming call invites
     */
    private void registerForCallInvites() {
        // Registration needs accessToken to be set, so it only runs from retrieveAccessToken after
        // the token has been stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, instanceIdResult -> {
                    final String fcmToken = instanceIdResult.getToken();
                    Voice.register(accessToken, Voice.RegistrationChannel.FCM, fcmToken, registrationListener);
                });
    }

    private View.OnClickListener callActionFabClickListener() {
        return v ->{
            // Outgoing calls need both a token and a user for whom isSocialServer is true; the
            // appointment must exist and have status "approved", otherwise the click does nothing.
            if(accessToken != null && isSocialServer()){

                if(date == null){
                    return;
                }

                if(!date.datos_cita.status.equals("approved")){
                    return;
                }
                String nombre_usuario = date.nombre_usuario;

                params.put("from", user.name);
                params.put("to", nombre_usuario);

                // The callee is the appointment's user name sent as the "to" parameter; the Call
                // is kept so the controls can act on it before onConnected fires.
                activeCall = Voice.connect(GlobalCallActivity.this,
                        new ConnectOptions.Builder(accessToken)
                                .params(params)
                                .build(),
                        callListener);

                inActiveCall = true;
                setCallUI();
            }
        };
    }

    private View.OnClickListener hangupActionFabClickListener() {
        return v -> {
            SoundPoolManager.getInstance(this).playDisconnect();
            transitionUI();
            disconnect();
        };
    }

    private View.OnClickListener finishActionFabClickListener() {
        // Finishing asks DateManager to update the appointment; the loading overlay is hidden in
        // didFinishDateDone or didFailWithError.
        return v -> {
            if(date == null){
                return;
            }
            LoadingProgress.show();
            dateManager.updateDate(date.id_cita);
        };
    }

    private View.OnClickListener holdActionFabClickListener() {
        return v -> hold();
    }

    private View.OnClickListener muteActionFabClickListener() {
        return v -> mute();
    }

    private View.OnClickListener speakerActionFabClickListener() {
        return v -> speaker();
    }

    /*
     * Call listener receives call state change events
     */
    private Call.Listener callListener() {
        return new Call.Listener() {
            /*
             * Emitted while the callee is being alerted of the call.
             */
            @Override
            public void onRinging(@NonNull Call call) {}

            @Override
            public void onConnected(@NonNull Call call) {
                // Audio routing is only activated once the call is connected and is deactivated in
                // both the disconnect and failure callbacks.
                audioSwitch.activate();
                activeCall = call;

                inActiveCall = true;

                // Fetching the appointment here leads to didDateDone, which starts the countdown
                // for the connected call.
                dateManager.getCurrentDate();
            }

            @Override
            public void onReconnecting(@NonNull Call call, @NonNull CallException callException) {
                Alert.show(GlobalCallActivity.this,K.WARNING,K.RECONNECT_FAILURE);
            }

            @Override
            public void onReconnected(@NonNull Call call) {
                Alert.show(GlobalCallActivity.this,K.SUCCESS,K.RECONNECTED);
            }

            @Override
            public void onDisconnected(@NonNull Call call, CallException error) {
                // Ends every call the same way, whether hung up here, remotely or by timeout; an
                // error adds an alert. The wake lock is dropped so that the screen is not left
                // off.
                audioSwitch.deactivate();
                if (error != null) {
                    Alert.show(GlobalCallActivity.this,K.ERROR,K.GENERIC_ERROR);
                }
                resetUI();

                inActiveCall = false;
                if(mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
            }

            @Override
            public void onConnectFailure(@NonNull Call call, @NonNull CallException error) {
                audioSwitch.deactivate();
                Alert.show(GlobalCallActivity.this,K.ERROR,K.CONNECT_FAILURE);
                resetUI();
                inActiveCall = false;
                if(mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
            }

            // The sets are only modified when more than one previous warning exists; no UI is
            // updated from these events.
            @Override
            public void onCallQualityWarningsChanged(@NonNull Call call, @NonNull Set<Call.CallQualityWarning> currentWarnings, @NonNull Set<Call.CallQualityWarning> previousWarnings) {

                if (previousWarnings.size() > 1) {
                    Set<Call.CallQualityWarning> intersection = new HashSet<>(currentWarnings);
                    currentWarnings.removeAll(previousWarnings);
                    intersection.retainAll(previousWarnings);
                    previousWarnings.removeAll(intersection);
                }
            }
        };
    }

    private RegistrationListener registrationListener() {
        return new RegistrationListener() {
            @Override
            public void onRegistered(@NonNull String accessToken, @NonNull String fcmToken) {}

            @Override
            public void onError(@NonNull RegistrationException registrationException,
                                @NonNull String accessToken, @NonNull String fcmToken) {
                Alert.show(GlobalCallActivity.this,K.ERROR,K.GENERIC_ERROR);
            }
        };
    }

    private void answer() {
        SoundPoolManager.getInstance(this).stopRinging();
        // Requires an invite from the same intent; the accepted Call becomes activeCall, so hold,
        // mute and speaker act on it.
        activeCall = activeCallInvite.accept(GlobalCallActivity.this, callListener);
        notificationManager.cancel(activeCallNotificationId);
        setCallUI();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Field initialisers run before onCreate, so both listeners exist before any connect, accept
     * or registration uses them.
     */
    RegistrationListener registrationListener = registrationListener();
    Call.Listener callListener = callListener();

    private void disconnect() {
        // Clearing activeCall makes repeated calls, such as hang-up followed by onDestroy, do
        // nothing the second time.
        if (activeCall != null) {
            activeCall.disconnect();
            activeCall = null;

            inActiveCall = false;
        }
    }

    private void hold() {
        if (activeCall != null) {
            // Toggles based on the call's own state, not on the button's look, so the button tint
            // follows the actual hold state.
            boolean hold = !activeCall.isOnHold();
            activeCall.hold(hold);
            applyFabState(holdActionFab, hold);
        }
    }

    private void mute() {
        if (activeCall != null) {
            boolean mute = !activeCall.isMuted();
            activeCall.mute(mute);
            applyFabState(muteActionFab, mute);
        }
    }

    private void speaker() {
        if (activeCall != null) {
            AudioDevice selectedDevice = audioSwitch.getSelectedAudioDevice();
            if (selectedDevice != null) {
                // The current device decides the toggle: if the speakerphone is selected,
                // setAudioDevice picks the earpiece, and otherwise it picks the speakerphone.
                boolean speaker = selectedDevice instanceof AudioDevice.Speakerphone;
                setAudioDevice(speaker);

                applyFabState(speakerActionFab, speaker);
            }
        }
    }

    private void setAudioDevice(Boolean speaker) {
        AudioDevice newAudioDevice = null;
        List<AudioDevice> availableAudioDevices = audioSwitch.getAvailableAudioDevices();
        // Keeps the last matching device in the list; if none matches, the selection is left as it
        // is.
        for (AudioDevice a : availableAudioDevices) {
            if (speaker && a instanceof AudioDevice.Earpiece) {
                newAudioDevice = a;
            } else if (!speaker && a instanceof AudioDevice.Speakerphone) {
                newAudioDevice = a;
            }
        }
        if (newAudioDevice != null) {
            audioSwitch.selectDevice(newAudioDevice);
        }
    }

    /**
     * Here "enabled" means the toggled feature is on: on gives a transparent tint and off gives
     * the app blue tint.
     */
    private void applyFabState(FloatingActionButton button, boolean enabled) {
        if (enabled) {
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, android.R.color.transparent)));
        } else {
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.app_blue)));
        }
    }

    private boolean checkPermissionForMicrophone() {
        int resultMic = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return resultMic == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissionForMicrophone() {
        // After an earlier denial the reason is shown, and the permission is asked for again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            Alert.show(this,K.WARNING, K.MICROPHONE_PERMISSIONS_NEEDED);
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                MIC_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked, since only RECORD_AUDIO is requested under this
        // code.
        if (requestCode == MIC_PERMISSION_REQUEST_CODE && permissions.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Alert.show(this,K.WARNING, K.MICROPHONE_PERMISSIONS_NEEDED);
            } else {
                // The user may have been cleared since onCreate, so it is reloaded before its name
                // is used for the token request.
                if(user == null){
                    user = Utils.getUser(this);
                }
                globalCallManager.getAuthToken(user.name);
            }
        }
    }

    private void showIncomingCallDialog() {
        SoundPoolManager.getInstance(this).playRinging();

        if (activeCallInvite != null) {
            String from = activeCallInvite.getFrom();
            // Twilio client identities carry a "client:" prefix, which is removed, so "client:abc"
            // becomes "abc"; when an appointment is loaded its server name is shown instead.
            from = from.replace("client:", "");

            alertDialog = createIncomingCallDialog(this, date != null ? date.nombre_servidor : from,
                    activeCallInvite, answerCallClickListener(), cancelCallClickListener());
            alertDialog.show();
        }

    }

    private boolean isAppVisible() {
        // Checks the whole process lifecycle rather than this activity's, so the app counts as
        // visible while any of its activities is started.
        return ProcessLifecycleOwner
                .get()
                .getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);
    }

    private void activeSession(){
        callActionFab.setEnabled(true);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if( inActiveCall && event.sensor.getType() == Sensor.TYPE_PROXIMITY ) {

            // Distance readings inside the sensitivity window count as near and turn the screen
            // off through the proximity wake lock; readings outside it release the lock.
            if(event.values[0] >= -SENSOR_SENSITIVITY && event.values[0] <= SENSOR_SENSITIVITY) {
                //near
                if(mWakeLock == null) {
                    mWakeLock = mPowerManager.newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                            "Appname:incall");
                }
                if(!mWakeLock.isHeld())
                    mWakeLock.acquire();
            }else{
                //far
                if(mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
            }

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void retrieveAccessToken(String token) {
        // Token fetching ends here: it starts invite registration and, for users for whom
        // isSocialServer is true, enables outgoing calls.
        this.accessToken = token;

        registerForCallInvites();

        if(isSocialServer()){
            callActionFab.setEnabled(true);
        }
    }

    @Override
    public void didDateDone(Cita cita) {
        date = cita;
        // Starts the countdown with the appointment returned after the call connected.
        runChronometer();
    }

    @Override
    public void didFailWithError(String error, String message) {
        // The UI work is posted to the main thread, so this callback works from any thread.
        runOnUiThread(() -> {
            LoadingProgress.hide();
            Alert.show(GlobalCallActivity.this, error, message);
        });
    }

    @Override
    public Context appContext() {
        return this;
    }

    @Override
    public void didFinishDateDone() {
        // The stored active appointment is removed before the home screen opens, so it is not
        // loaded again on a later launch.
        Utils.removeDateActive(GlobalCallActivity.this);
        LoadingProgress.hide();

        startActivity(new Intent(GlobalCallActivity.this,HomeActivity.class));
        overridePendingTransition(0,R.anim.play_panel_close_background);
    }

    @Override
    public void didUserDatesDone(List<Cita> citas) {}

    private Boolean isSocialServer(){
        // Any user whose type is not 2 is treated as the calling side; user must already be loaded
        // when this runs.
        if(user.type == 2)
            return false;

        return true;
    }
}
