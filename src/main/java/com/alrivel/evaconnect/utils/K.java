/*
 * Holds the app-wide constants that the other classes read: user-facing Spanish messages, backend
 * URLs, preference keys, and intent, notification and voice identifiers. Alert matches banner
 * titles against ERROR, WARNING and SUCCESS. PusherService builds its auth endpoint from API_URL.
 * Utils stores and reads everything under the PREFERENCES keys, and LoadingProgress shows LOADING.
 */
package com.alrivel.evaconnect.utils;

public class K {

    //**************** STRINGS *******************//
    public static final String ERROR = "Error";
    /**
     * ERROR, WARNING and SUCCESS are both the banner text and the keys Alert switches on, so
     * editing their text changes what is displayed while still selecting the same style.
     */
    public static final String WARNING = "Advertencia";
    public static final String SUCCESS = "Éxitoso";
    /**
     * Validation and server-failure messages shown to the user as plain text.
     */
    public static final String INVALID_EMAIL = "Email incorrecto!";
    public static final String INVALID_NAME = "Nombre incorrecto!";
    public static final String INVALID_PASSWORD = "Contraseña Incorrecta!";
    public static final String INVALID_CREDENTIALS = "Usuario o Contraseña Incorrectas!";
    public static final String USER_EXISTS = "El Usuario ya existe!";
    public static final String ERROR_NO_DATA = "No se obtuvo respuesta del Servidor.";
    public static final String ERROR_DATA = "Error al obtener información.";
    public static final String CONNECT_FAILURE = "Error de Conexión!";
    /**
     * Connection state messages, shown as text only; the code here does not branch on them.
     */
    public static final String RECONNECT_FAILURE = "Reconectando...";
    public static final String RECONNECTED = "Reconectado!";
    public static final String DATE_MISSING = "No se encontraron citas!";
    public static final String ERROR_FETCHING_FCMTOKEN = "Error al obtener FCM Token";
    /**
     * The caption LoadingProgress.build puts under the spinner.
     */
    public static final String LOADING = "Cargando...";
    public static final String GENERIC_ERROR = "Ups! Algo va mal...";
    public static final String MICROPHONE_PERMISSIONS_NEEDED = "Se requieren permisos para usar tu micrófono!";
    public static final String INCOMING_CALL = "Llamada Entrante...";
    public static final String IS_CALLING_YOU = "te está llamando...";
    public static final String ACCEPT_CALL = "Aceptar";
    public static final String REJECT_CALL = "Rechazar";

    //******************* URLS ********************//
    /**
     * The system property evaconnect.backend, when set, gives the backend's base URL instead.
     */
    public static final String EVA_URL = System.getProperty("evaconnect.backend", "https://app-backend.example");
    public static final String API_URL = EVA_URL + "/api/";
    public static final String OAUTH_URL = EVA_URL + "/oauth/token";
    /**
     * Only API_URL ends with a slash, which lets callers append relative paths such as
     * "broadcasting/auth"; the other two are complete endpoints.
     */
    public static final String TWILIO_AUTH_URL = EVA_URL + "/token/new/app";

    //***************** PREFERENCES *******************//
    public static final String PREFERENCES = "Preferences";
    public static final String USER = "userData";
    public static final String AUTH_TOKEN = "authToken";
    /**
     * IS_USER_LOGGED and IS_DATE_ACTIVE are tested with contains, so the stored boolean is never
     * read; only removing the key clears the flag.
     */
    public static final String IS_USER_LOGGED = "isUserLogged";
    public static final String IS_DATE_ACTIVE = "isDateActive";
    /**
     * Holds the whole active appointment serialized to JSON, under the stored key "DATE_ID".
     * removeDateActive clears it together with IS_DATE_ACTIVE.
     */
    public static final String DATE_ACTIVE = "DATE_ID";
    /**
     * getFCMToken returns "" when nothing is stored under this key.
     */
    public static final String TOKEN_FCM_KEY = "FCMToken";

    //******************** NOTIFICATION ******************//
    public static final String ACTION_INCOMING_NOTIFICATION = "ACTION_INCOMING_NOTIFICATION";
    public static final String ACTION_INCOMING_CALL_NOTIFICATION = "ACTION_INCOMING_CALL_NOTIFICATION";
    public static final String ACTION_DATE_ACTIVE = "ACTION_DATE_ACTIVE";
    public static final String ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL";
    public static final String ACTION_FCM_TOKEN = "ACTION_FCM_TOKEN";
    public static final String ACTION_ACCEPT = "ACTION_ACCEPT";
    public static final String ACTION_REJECT = "ACTION_REJECT";
    public static final String ACTION_CANCEL_CALL = "ACTION_CANCEL_CALL";
    /**
     * Notification channel id strings, paired by importance for app and voice use.
     */
    public static final String APP_CHANNEL_HIGH_IMPORTANCE = "app-notification-channel-high-importance";
    public static final String APP_CHANNEL_LOW_IMPORTANCE = "app-notification-channel-low-importance";
    public static final String VOICE_CHANNEL_HIGH_IMPORTANCE = "notification-channel-high-importance";
    public static final String VOICE_CHANNEL_LOW_IMPORTANCE = "notification-channel-low-importance";
    public static final String INCOMING_NOTIFICATION_ID = "INCOMING_NOTIFICATION_ID";
    public static final String INCOMING_NOTIFICATION_DATA = "INCOMING_NOTIFICATION_DATA";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String INCOMING_CALL_NOTIFICATION_ID = "INCOMING_CALL_NOTIFICATION_ID";

    //******************* VOICE *********************//
    public static final String INCOMING_CALL_INVITE = "INCOMING_CALL_INVITE";
    public static final String CANCELLED_CALL_INVITE = "CANCELLED_CALL_INVITE";
    public static final String CALL_SID_KEY = "CALL_SID";

}
