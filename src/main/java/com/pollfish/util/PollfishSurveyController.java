/*
 * Runs one survey session from start to display. start() clears or removes any earlier survey
 * layout, builds a new DeviceSession and layout, then fetches configuration, or in test mode
 * injects a fixed SurveyInfo. The config result reaches handleSurveyInfo, which starts a survey
 * load or a direct device registration, and every server reply comes back through
 * responseCallback. That callback chains device-info requests, parses register replies into a
 * SurveyModel, tells not-available listeners about failures and starts content loads whose
 * readiness re-enters surveyReadyCallback. Asset downloads share the cache map, pendingCount and
 * the two readiness flags through cacheCallback.
 */
package com.pollfish.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;

import com.pollfish.classes.DeviceSession;
import com.pollfish.classes.ServerResponse;
import com.pollfish.classes.SurveyData;
import com.pollfish.classes.SurveyInfo;
import com.pollfish.classes.SurveyModel;
import com.pollfish.constants.Position;
import com.pollfish.constants.UserProperties;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.interfaces.PollfishUserRejectedSurveyListener;
import com.pollfish.interfaces.callbacks.CacheCallback;
import com.pollfish.interfaces.callbacks.ConfigCallback;
import com.pollfish.interfaces.callbacks.LayoutCallback;
import com.pollfish.interfaces.callbacks.ResponseCallback;
import com.pollfish.interfaces.callbacks.SurveyCallback;
import com.pollfish.interfaces.callbacks.SurveyReadyCallback;
import com.pollfish.io.ConfigFetchTask;
import com.pollfish.io.ContentLoadTask;
import com.pollfish.io.DeviceRequestTask;
import com.pollfish.io.QueueFlushTask;
import com.pollfish.io.SurveyDownloadTask;
import com.pollfish.io.SurveyLoadTask;
import com.pollfish.layouts.SurveyLayout;
import com.pollfish.util.layout.LayoutHelper;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class PollfishSurveyController {

    /**
     * Static, so the most recently constructed controller decides which Activity every instance
     * sees; getActivity yields null once that Activity has been garbage collected.
     */
    protected static WeakReference activityRef;

    /**
     * Receives the SurveyLayout whenever createLayout produces a non-null one.
     */
    private LayoutCallback layoutCallback = null;

    /**
     * Created anew by each start(); the callbacks below dereference it without a null check, so
     * they must not run before start has built it.
     */
    private DeviceSession session = null;

    private SurveyModel currentSurvey = null;

    private SurveyLayout surveyLayout = null;

    private Position position = null;

    private PollfishSurveyReceivedListener receivedListener = null;

    private PollfishSurveyNotAvailableListener notAvailableListener = null;

    private PollfishSurveyCompletedListener completedListener = null;

    private PollfishOpenedListener openedListener = null;

    private PollfishClosedListener closedListener = null;

    private PollfishUserNotEligibleListener notEligibleListener;

    private PollfishUserRejectedSurveyListener rejectedListener;

    /**
     * Created by showSurvey when it is given a null survey; displaySurvey and the retry limit
     * cancel it and set it back to null.
     */
    private Timer pollTimer;

    private String apiKey;

    private String baseUrl;

    private boolean forceLanding;

    private int timeout;

    private boolean autoCloseEnabled;

    /**
     * Number of asset downloads still outstanding; while it is above zero getAssets returns null.
     */
    private int pendingCount = 0;

    /**
     * Counts poll timer ticks; it is reset to 0 every time the timer is cancelled.
     */
    private int retryCount = 0;

    /**
     * Asset store shared with the layout through cacheCallback; keys are the asset name prefixed
     * with "." by downloadAsset, and removeAsset uses the same prefix.
     */
    private HashMap cache;

    /**
     * Set together with cacheReady before getAssets will hand out the cache; handleSurveyInfo sets
     * it once a survey request has started.
     */
    private boolean surveyRequested;

    /**
     * Set by cacheCallback.setReady, or directly in test mode.
     */
    private boolean cacheReady;

    private int appVersion;

    private String userToken;

    private int versionCode;

    private boolean testMode;

    /**
     * Static and read only by refreshLayout, which passes it to createLayout as modColor.
     */
    public static boolean debugMode;

    /**
     * When true, every register reply with status 200 also opens an AlertDialog showing the status
     * code and raw body.
     */
    private boolean showErrorDialog;

    /**
     * When non-null, start removes only an already attached survey layout instead of clearing all
     * layouts of the Activity.
     */
    private ViewGroup container;

    private UserProperties userProperties;

    /**
     * Only stores its arguments and resets counters and flags; no layout or network work happens
     * until start() is called. Note that it replaces the static activityRef for all instances.
     */
    public PollfishSurveyController(Activity activity,
                                    String apiKey,
                                    boolean forceLanding,
                                    Position position,
                                    int timeout,
                                    boolean indicatorRightAutoClose,
                                    LayoutCallback layoutCallback,
                                    PollfishSurveyReceivedListener receivedListener,
                                    PollfishSurveyNotAvailableListener notAvailableListener,
                                    PollfishSurveyCompletedListener completedListener,
                                    PollfishOpenedListener openedListener,
                                    PollfishClosedListener closedListener,
                                    PollfishUserNotEligibleListener userNotEligibleListener,
                                    PollfishUserRejectedSurveyListener rejectedSurveyListener,
                                    String apiUrl,
                                    int appVersion,
                                    ViewGroup container,
                                    String pollfishUserId,
                                    int versionCode,
                                    boolean testMode,
                                    boolean showErrorDialog,
                                    UserProperties userProperties
    ) {
        this.receivedListener = receivedListener;
        this.notAvailableListener = notAvailableListener;
        this.completedListener = completedListener;
        this.openedListener = openedListener;
        this.closedListener = closedListener;
        this.notEligibleListener = userNotEligibleListener;
        this.rejectedListener = rejectedSurveyListener;
        pendingCount = 0;
        activityRef = new WeakReference(activity);
        this.apiKey = apiKey;
        this.forceLanding = forceLanding;
        this.position = position;
        this.timeout = timeout;
        this.autoCloseEnabled = indicatorRightAutoClose;
        cacheReady = false;
        surveyRequested = false;
        this.layoutCallback = layoutCallback;
        cache = new HashMap();
        baseUrl = apiUrl;
        this.appVersion = appVersion;
        this.versionCode = versionCode;
        userToken = pollfishUserId;
        this.testMode = testMode;
        this.showErrorDialog = showErrorDialog;
        this.container = container;
        this.userProperties = userProperties;
    }

    /**
     * Hands this controller's response and cache callbacks and all listeners to LayoutHelper, so
     * the layout reports back into the same state. layoutCallback is told only about a non-null
     * layout; any exception, including a null layoutCallback, is swallowed and leaves surveyLayout
     * at its previous value.
     */
    private void createLayout(boolean modColor) {
        try {
            surveyLayout = LayoutHelper.createLayout(getActivity(), session, modColor,
                    responseCallback, cacheCallback,
                    receivedListener, completedListener,
                    openedListener, closedListener,
                    notEligibleListener, rejectedListener,
                    baseUrl, appVersion, userToken, container, versionCode, testMode, showErrorDialog);
            if (surveyLayout != null)
                layoutCallback.onLayoutCreated(surveyLayout);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null when no reference was set or the Activity was collected; most callers pass the
     * result on unchecked.
     */
    private static Activity getActivity() {
        if (activityRef != null) {
            return (Activity) activityRef.get();
        } else {
            return null;
        }
    }

    /**
     * Order matters: old layouts are cleared before a new session and layout exist, and a failure
     * while clearing or removing aborts start before session is created. If findLayout throws,
     * surveyLayout keeps whatever value it had, and that value is then removed.
     */
    public void start() {
        if (container == null) {
            try {
                // Without a container every survey layout in the Activity is cleared.
                LayoutHelper.clearLayouts(getActivity());
            } catch (Exception e) {
                return;
            }
        } else {
            try {
                // look for a survey layout that is already attached
                surveyLayout = LayoutHelper.findLayout(getActivity());

            } catch (Exception ignored) {
            }
            if (surveyLayout != null) {
                try {
                    // remove the existing layout
                    LayoutHelper.removeLayout(surveyLayout);
                } catch (Exception e) {
                    return;
                }
            }
        }

        // initialize device info
        session = new DeviceSession(getActivity(), apiKey, forceLanding, position, timeout, autoCloseEnabled);
        // Must follow session creation, because createLayout passes session into the new layout.
        try {
            refreshLayout();
        } catch (Exception ignored) {
        }

        // In test mode no config request is made; the fixed SurveyInfo is fed to configCallback
        // synchronously, so handleSurveyInfo runs before start returns.
        if (!testMode)
            new ConfigFetchTask(getActivity(), configCallback, forceLanding).execute(new Void[0]);
        else
            configCallback.onConfigLoaded(new SurveyInfo("9369716a-f384-407b-407b-b41f-f4a985721179", false));
    }

    /**
     * Callback for SurveyInfo response
     */
    public void handleSurveyInfo(SurveyInfo surveyInfo) {
        // A null SurveyInfo, or one without a device id, is ignored and no request is started.
        if (surveyInfo == null) {
            // nothing to do
        } else if (surveyInfo.getDeviceId() != null) {
            session.setDeviceId(surveyInfo.getDeviceId());
            session.setTrackingLimited(surveyInfo.isTrackingLimited());

            if (!testMode) {
                surveyRequested = true;
                // The "pollfish_pref_queue" preference gates the path: a value of 9 starts a
                // SurveyLoadTask, while 10 or more flushes the queue, resets the value to 0 and
                // registers the device directly.
                if (Utils.getIntPreference(getActivity(), "pollfish_pref_queue") < 10) {
                    new SurveyLoadTask(session, responseCallback, surveyReadyCallback, getActivity()).executeTask(new Void[0]);
                } else {
                    // too many queued requests: flush the queue and register again
                    new QueueFlushTask(getActivity()).execute(new Void[0]);
                    Utils.setIntPreference(getActivity(), "pollfish_pref_queue", 0);
                    new DeviceRequestTask(session, baseUrl + "/v2/device/register", appVersion,
                            userToken, Utils.buildDeviceParams(session), responseCallback, getActivity(), false,
                            null, null, null, null,
                            versionCode, userProperties).executeTask(new Void[0]);
                }
            } else {
                // Test mode marks both cache flags so getAssets can return the map, then calls
                // onReady at once instead of waiting for a load task.
                cacheReady = true;
                surveyRequested = true;
                if (surveyReadyCallback != null) {
                    surveyReadyCallback.onReady();
                }
            }
        }
    }

    /*
     * Callback to SurveyReadyCallback
     */
    private SurveyReadyCallback surveyReadyCallback = new SurveyReadyCallback() {
        @Override
        public void onReady() {
            // Normal mode answers readiness with a register request whose reply arrives in
            // responseCallback. Test mode instead builds a canned status-200 reply whose URL is
            // the register URL, using the current time as a string, so responseCallback handles it
            // exactly like a server answer.
            if (!testMode) {

                new DeviceRequestTask(session, baseUrl + "/v2/device/register", appVersion,
                        userToken, Utils.buildDeviceParams(session), responseCallback, getActivity(), false,
                        null, null, null, null,
                        versionCode, userProperties).executeTask(new Void[0]);
            } else {

                long time = System.currentTimeMillis();
                String timeString = "";
                try {
                    timeString = String.valueOf(time);
                } catch (Exception ignored) {
                }
                // canned survey response used in test mode
                ServerResponse serverResponse = new ServerResponse(200, "{\"response_type\":\"survey\",\"intrusion\":0,\"content\":\"<!DOCTYPE html>\\n<html><head><script>Native.webViewLoaded(); function clickHandler() { Native.setSurveyCompleted(); Native.close(); };</script></head> <body bgcolor=\\\"#FFFFFF\\\"><img src=\\\"./assets/img/thankyou.gif\\\"><div onclick=\\\"clickHandler()\\\" style=\\\"color: #fff; background: #e44044; padding: 10px; width: 200px; margin: 100px auto; text-align: center; \\\">SET SURVEY COMPLETED</div><video id=\\\"video\\\" preload=\\\"auto\\\" style=\\\"background-image: url('https://s.aolcdn.com/hss/storage/midas/b386937631a1f03665c1d57289070898/203417456/simpsons.jpg')\\\" onclick=\\\"this.play()\\\" webkit-playsinline playsinline controlsList=\\\"nodownload\\\" class=\\\"q-w-media__video\\\" ><source src=\\\"https://media.example/videos/sample-video.mp4\\\" type=\\\"video/mp4\\\"> Your device does not support HTML5 video.</video></body></html>\",\"s_id\":14,\"custom_indicator\":false,\"indicator_image_left\":\"\",\"indicator_image_right\":\"\",\"indicatorRight\":\"\",\"width_percentage\":90,\"height_percentage\":100,\"background_color\":\"#55000000\",\"mobile_data\":\"{},\\\"hasIncentive\\\":true,\\\"response_type\\\":\\\"survey\\\",\\\"lang\\\":\\\"en\\\",\\\"incentive\\\":false,\\\"allow_recruitment\\\":true,\\\"allow_call_to_action\\\":true,\\\"sdk_version\\\":10,\\\"has_email\\\":false}\",\"assets\":[],\"has_accepted_terms\":true,\"short_survey\":false,\"survey_price\":30,\"has_email\":false}\n", baseUrl + "/v2/device/register", false, timeString, false, false, "0000", "0000000000", false);
                // surveyReadyCallback is declared above responseCallback, and field initializers
                // run in order, so this field is already set by the time onReady can be called.
                if (responseCallback != null) {
                    responseCallback.onResponse(serverResponse);
                }
            }
        }
    };

    /**
     * ConfigCallback
     */
    private ConfigCallback configCallback = new ConfigCallback() {
        @Override
        public void onConfigLoaded(SurveyInfo surveyInfo) {
            // A null result is dropped here, so handleSurveyInfo only ever sees a non-null
            // SurveyInfo from this path.
            if (surveyInfo != null) {
                handleSurveyInfo(surveyInfo);
            }
        }
    };

    /**
     * Callback with server response
     */
    private ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(ServerResponse serverResponse) {
            // Three outcomes: a usable reply goes through the branches below, a connection error
            // only notifies not-available, and a null reply is ignored.
            if (serverResponse != null && !serverResponse.isConnectionError()) {
                boolean hasSurvey = serverResponse.hasSurvey();
                int statusCode = serverResponse.getStatusCode();

                // A register reply with status 200 or 204 and a survey triggers a follow-up
                // /v2/device/info request when either token is non-empty. Each token is forwarded
                // only when longer than one character: a token "x" passes this check but is sent
                // as null. Passing this makes the info reply come back into this same method.
                if (serverResponse.getUrl().equalsIgnoreCase(baseUrl + "/v2/device/register")
                        && (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NO_CONTENT) && serverResponse.hasSurvey()) {

                    if ((serverResponse.getTimestampToken() != null && serverResponse.getTimestampToken().length() >= 1) || (serverResponse.getMessageToken() != null && serverResponse.getMessageToken().length() >= 1)) {
                        String timestampToken = serverResponse.getTimestampToken();

                        String messageToken = serverResponse.getMessageToken();

                        if (!testMode) {

                            new DeviceRequestTask(session,
                                    baseUrl + "/v2/device/info", appVersion, userToken, null, this, getActivity(), false, null, null, (timestampToken != null && timestampToken.length() > 1) ? timestampToken : null, (messageToken != null && messageToken.length() > 1) ? messageToken : null, versionCode, null).executeTask(new Void[0]);
                        }
                    }
                }

                // Only register replies with status 200 are parsed; parseSurvey also receives
                // surveyCallback and cacheCallback, and its result becomes the current survey.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (serverResponse.getUrl().equalsIgnoreCase(baseUrl + "/v2/device/register")) {
                        try {
                            // The dialog is wrapped in its own try so that a failure to show it
                            // still lets the survey be parsed below.
                            if (showErrorDialog && serverResponse != null && getActivity() != null) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                alertDialog.setCancelable(true);
                                alertDialog.setTitle("Server Response : " + serverResponse.getStatusCode());
                                alertDialog.setMessage(serverResponse.getBody());
                                alertDialog.setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.create().show();
                            }
                        } catch (Exception e) {

                        }
                        setCurrentSurvey(Utils.parseSurvey(serverResponse.getBody(), session, surveyCallback, cacheCallback, getActivity(), hasSurvey));
                    }
                } else {
                    // Among non-200 statuses only 406 has an effect here, a log warning about the
                    // API key.
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            break;
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            break;
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            break;
                        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                            Log.w("Pollfish", "Wrong Pollfish API Key");
                            break;
                        default:
                            break;
                    }
                }

                // Register failures other than 200 and 406 report no survey; for example 204 or
                // 401 notify, while 406 only logs. An Activity that implements the listener takes
                // precedence, and then the stored listener is not called.
                if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_NOT_ACCEPTABLE && serverResponse.getUrl().equalsIgnoreCase(baseUrl + "/v2/device/register")) {
                    try {
                        if (getActivity() != null && getActivity() instanceof PollfishSurveyNotAvailableListener) {
                            ((PollfishSurveyNotAvailableListener) getActivity()).onPollfishSurveyNotAvailable();
                        } else if (notAvailableListener != null) {
                            notAvailableListener.onPollfishSurveyNotAvailable();
                        }
                    } catch (Exception ignored) {
                    }
                }

                // load follow-up content for successful responses that are not device registrations
                if (serverResponse.shouldLoadContent() && (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NO_CONTENT)
                        && !serverResponse.getUrl().equalsIgnoreCase(baseUrl + "/v2/device/register")) {
                    // The content task receives surveyReadyCallback, which leads back into onReady
                    // and the register request.
                    new ContentLoadTask(serverResponse.getContentUrl(), getActivity(), surveyReadyCallback).executeTask(new Void[0]);
                }
             // the request failed without a usable response
            } else if (serverResponse != null && serverResponse.isConnectionError()) {
                // Connection errors notify with the same precedence for any request URL, not only
                // registration.
                try {
                    if (getActivity() != null && getActivity() instanceof PollfishSurveyNotAvailableListener) {
                        ((PollfishSurveyNotAvailableListener) getActivity()).onPollfishSurveyNotAvailable();
                    } else if (notAvailableListener != null) {
                        notAvailableListener.onPollfishSurveyNotAvailable();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void onInfoArray(JSONArray infoArray) {

            // The info array is stored only once; later arrays are ignored while the session
            // already holds one. Storing the first one triggers a /v2/device/info request with a
            // fixed message token, except in test mode.
            if (session.getInfoArray() == null && infoArray != null) {

                session.setInfoArray(infoArray);

                if (!testMode) {
                    new DeviceRequestTask(session, baseUrl + "/v2/device/info", appVersion, userToken, null,
                            this, getActivity(), false, null, null, null, "0000100000",
                            versionCode, null).executeTask(new Void[0]);
                }
            }
        }
    };

    /**
     * Callback with the parsed SurveyModel
     */
    private SurveyCallback surveyCallback = new SurveyCallback() {
        @Override
        public void onSurveyParsed(SurveyModel model) {
            // Parsed models, null or not, go straight to showSurvey, which decides whether to
            // display or poll.
            showSurvey(model);
        }
    };

    /**
     * Display touches views, so storing the survey and showing it are posted to the UI thread; the
     * timer cancel and retry reset happen at once on the calling thread, before that runnable
     * runs.
     */
    private void displaySurvey(final SurveyModel survey) {
        Runnable showSurvey = new Runnable() {
            @Override
            public void run() {
                setCurrentSurvey(survey);
                if (surveyLayout != null) {
                    surveyLayout.showSurvey(survey);
                }
            }
        };
        Utils.runOnUiThread(getActivity(), showSurvey, 0);
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        retryCount = 0;
    }

    public void showSurvey(final SurveyModel survey) {
        // A non-null survey is displayed at once, and any failure still cancels the poll timer.
        if (survey != null) {
            try {
                displaySurvey(survey);
            } catch (Exception ignored) {
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }
                retryCount = 0;
            }
        } else {
            // schedule time to check again
            pollTimer = new Timer();
            // Ticks start immediately and repeat every 50 ms. The captured survey here is always
            // null, so each tick raises retryCount from 0 up to 101, and the tick that finds 101,
            // the 102nd after about 5.1 seconds, cancels the timer and resets the count.
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (survey != null) {
                            displaySurvey(survey);
                        } else if (survey == null && retryCount > 100) {
                            if (pollTimer != null) {
                                pollTimer.cancel();
                                pollTimer = null;
                            }
                            retryCount = 0;
                        } else {
                            retryCount++;
                        }
                    } catch (Exception ignored) {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        retryCount = 0;
                    }
                }
            }, 0, 50);
        }
    }

    /**
     * Uses the static debugMode flag as the layout's modColor argument; failures are swallowed and
     * leave the old layout in place.
     */
    public void refreshLayout() {
        try {
            createLayout(debugMode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Callback to CacheCallback
     */
    private CacheCallback cacheCallback = new CacheCallback() {
        // Null keys are ignored; the stored value is kept as given, even if null.
        public void putAsset(String key, String data) {
            synchronized ("") {
                if (cache != null && key != null)
                    cache.put(key, data);
            }
        }

        @Override
        public HashMap getAssets() {
            synchronized ("") {
                // Returns null until both readiness flags are set, and also while any download is
                // pending. Otherwise it returns the live map itself, so callers see later changes
                // made by putAsset and removeAsset.
                if (!cacheReady || !surveyRequested) {
                    return null;
                }
                if (cache != null && (pendingCount != 0 || cache.size() <= 0)) {
                    // wait while downloads are pending
                    if (pendingCount > 0) {
                        return null;
                    }
                    cache.clear();
                }
            }
            return cache;
        }

        @Override
        public void setReady() {
            synchronized ("") {
                cacheReady = true;
            }
        }

        @Override
        public void decrementPending() {
            // Never drops below zero; an extra decrement leaves the count at 0.
            synchronized ("") {
                if (pendingCount >= 1) {
                    pendingCount--;
                } else {
                    pendingCount = 0;
                }
            }
        }

        @Override
        public void addPending(int count) {
            synchronized ("") {
                // Adds the count as given, so one call can register a whole batch of downloads.
                pendingCount = pendingCount + count;
            }
        }

        @Override
        public void removeAsset(String asset) {
            synchronized ("") {
                try {
                    // Adds the same "." prefix that downloadAsset uses for its keys, so the caller
                    // passes the bare asset name.
                    if (cache != null && asset != null)
                        cache.remove("." + asset);
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void downloadAsset(SurveyData surveyData) {
            synchronized ("") {
                // The asset's current data is stored under "." + its name before the download
                // starts, so the entry already exists while the task runs; the task receives this
                // callback.
                putAsset("." + surveyData.getAssetName(), surveyData.getAssetData());

                new SurveyDownloadTask(surveyData, getActivity(), this).executeTask(new Void[0]);
            }
        }
    };

    /**
     * Called from the register-200 parse path and from the UI-thread runnable in displaySurvey.
     */
    public void setCurrentSurvey(SurveyModel model) {
        currentSurvey = model;
    }

}
