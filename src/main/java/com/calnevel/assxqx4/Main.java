/*
 * Runs the SDK's public ad flow. The constructor stores the activity and handlers in static
 * fields, initialises utilities and URLs, then starts an integration validation. Its callback
 * either enables the SDK and replays the queued requests through startMain and enableAd, or sets a
 * flag that blocks later requests. startInterstitialAd applies validation, enable, call-time,
 * on-screen and network gates, then sends an HTTP request on a new thread; the response is either
 * cached with saveJson or passed to parseAdJson, which picks a parser by the "success" field.
 * showCachedAd replays stored JSON, and the banner methods add and remove a bottom container with
 * view id 70700.
 */
package com.calnevel.assxqx4;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.adsdk.core.AdConfig.AdType;
import com.adsdk.core.AdListener.ErrorType;
import com.adsdk.core.Url.UrlKey;

/**
 * 
 * The public API which should be used to access the SDK
 * methods. This class implements the asynchronous calls wrapped
 * around the logic.
 *
 */
public final class Main extends AdBase {

	// Context of the Activity. It will be used to show the ad.
	private static Activity activity;
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * runs the constructor. The constructor therefore needs a Looper thread such as the main
	 * thread. Every AdHandler created in this class posts through this one handler.
	 */
	private static Handler handler;
	/**
	 * Default AdHandler wrapping the constructor's listener. Request methods fall back to it when
	 * they are given a null listener, and the outer catch of startInterstitialAd reports through
	 * it.
	 */
	private static AdHandler messageHandler;
	/**
	 * Kept in a static field so the running validation stays referenced after the constructor
	 * returns.
	 */
	private static ValidationTask validationTask;

	/**
	 * Requests made during validation are parked here. adType.toString() maps to true to mark the
	 * type pending, and a second key (a decoded prefix plus the type) holds its listener. The
	 * banner has its own pair of keys. Because it is a map, a repeated request for the same type
	 * overwrites the first, so enableAd replays only the last listener per type.
	 */
	private final HashMap<String, Object> pendingRequests = new HashMap<String, Object>();
	/**
	 * True from the moment request() starts validation until onResponse runs. While it is set, ad
	 * calls are queued in pendingRequests instead of being sent.
	 */
	private static boolean isValidationInProgress;
	/**
	 * Set when validation returns false. From then on startInterstitialAd and start360BannerAd
	 * only log and return. It is static, so later instances see it too.
	 */
	private static boolean isIntegrationIssue;

	/**
	 * Last constructed instance; showCachedAd passes it to VastHandler for video ads.
	 */
	static Main main;

	public Main(Activity activity, AdListener listener) {
		super(activity);
		try {
			AdLogger.debug(decode(encodedStrings[40], encodedStrings[1], 779) + SdkUtils.getVersion());
			// Assigned before the activity null check, so even an instance built with a null
			// activity becomes main.
			main = this;

			// handler and messageHandler are created before the null check so that a missing
			// activity can still be reported to the listener.
			handler = new Handler();
			messageHandler = new AdHandler(handler, listener);

			if(activity == null) {
				messageHandler.onError(ErrorType.INTEGRATION, decode(-encodedStrings[476],
                        -encodedStrings[375], 267));
				return;
			}

			SdkUtils.init(activity.getApplicationContext());
			// The static activity is replaced only after the null check, so a construction with
			// null keeps any activity stored by an earlier instance.
			Main.activity = activity;

			Url.init(activity);

			/*
			 * Validates the integration before the SDK is enabled
			 */

			ResponseCallback<Boolean> callback = new ResponseCallback<Boolean>() {

				// Sets the in-progress flag before creating the task, so any ad call that arrives
				// while the task runs is queued rather than sent.
				@Override
				public void request() {
					// Calling the Validation API
					isValidationInProgress = true;
					// Passes this callback to the task so the result comes back through onResponse
					// below.
					Main.validationTask = new ValidationTask(activity, this, Main.messageHandler);
					Main.validationTask.execute();
				}

				@Override
				public void onResponse(boolean isError, Boolean result) {
					new StringBuilder("Validation: ").append(result);
					AdLogger.log();
					isValidationInProgress = false;	
					if(result) {
						isIntegrationIssue = false;
						// Order matters: the SDK is enabled and SdkUtils notified first, then
						// startMain replays the queued calls. The replayed calls go back through
						// startInterstitialAd, which now sees the in-progress flag cleared.
						enableSDK(activity);
						SdkUtils.onSdkEnabled();
						startMain();
					} else {
						// The shown code never retries validation after this, so every later
						// request stops at the isIntegrationIssue check.
						isIntegrationIssue = true;
					}
				}
			};
			// Validation starts inside the constructor, so isValidationInProgress is already true
			// when the constructor returns.
			callback.request();

		} catch (Exception e) {
			// Failures are only logged. The object still exists, possibly without an activity or
			// with validation never started.
			AdLogger.warn(e.getMessage(), e);
            return;
		}
	}

	/**
	 * Wraps enableAd so that an exception during replay is logged and does not escape into the
	 * validation callback.
	 */
	final void startMain() {
		try {
			enableAd();
		} catch (Exception e) {
			AdLogger.warn(e.getMessage());
		}
	}

    /**
	 * This method requests an interstitial ad of the given type. It will not
	 * work while the SDK is disabled.
	 * 
	 * @param adType the type of ad to be shown. Refer {@link AdConfig.AdType}
	 * 
	 * @param listener the object which implements the {@link AdListener} interface
	 * and will handle the actions as required
	 * 
	 */
	@Override
	public final synchronized void startInterstitialAd(AdType adType, AdListener listener) {
		try {
			// While validation runs, the type and listener are recorded and the method returns
			// without notifying the listener; enableAd later repeats the call with the same
			// arguments.
			if(isValidationInProgress) {
				decode(encodedStrings[1042], encodedStrings[376], 302);
                AdLogger.log();
				pendingRequests.put(adType.toString(), true);
				pendingRequests.put(decode(encodedStrings[244], encodedStrings[22], 1221) + adType, listener);
				return;
			} else if(isIntegrationIssue) {
				decode(encodedStrings[40], encodedStrings[223], 244);
                AdLogger.log();
				return;
			} 

            AdChoiceHelper.getInstance(context, adChoiceListener);

            // A null listener reuses the constructor's handler. Otherwise a fresh AdHandler wraps
            // the given listener, so this request's callbacks reach the caller that passed it.
            AdHandler messageHandler = (listener == null && Main.messageHandler != null) ?
                    Main.messageHandler : new AdHandler(handler, listener);

			AdLogger.debug(decode(encodedStrings[40], encodedStrings[10], 1009) + adType);
            // Rate gate: video has its own next-call time and every other type shares
            // getNextAdCallTime. For example, if that time is 5000 ms past currentTimeMillis, the
            // call fails with an INTEGRATION error; once the clock passes it, the request goes
            // ahead.
            if(context != null && isSDKEnabled(context)) {
				if(adType == AdType.video) {
					if(getNextVideoAdCallTime(context) > System.currentTimeMillis()) {
						messageHandler.onError(ErrorType.INTEGRATION, decode(
								encodedStrings[1042], encodedStrings[1141], 1060));
						return;
					}
				} else if(getNextAdCallTime(context) > System.currentTimeMillis()) {
					messageHandler.onError(ErrorType.INTEGRATION, adType + 
							decode(encodedStrings[16], -encodedStrings[129], 163));
					return;
				}
			} else {
				messageHandler.onError(ErrorType.INTEGRATION, decode(encodedStrings[65],
                        encodedStrings[542], 997));
				return;
			}

			// Only one full-screen ad may be on screen; a new request while AdActivity is showing
			// is refused.
			if(AdActivity.isShowing()) {
				messageHandler.onError(ErrorType.INTEGRATION, 
                        decode(encodedStrings[509] + 1, encodedStrings[509] - 2, 1112));
				return;
			}

			/*
			 * No new ad is requested while an ad of the same type is still available.
			 */
			if(isAdAvailable(adType)) {
				messageHandler.onError(ErrorType.INTEGRATION, adType + 
						decode(encodedStrings[16], -encodedStrings[129], -encodedStrings[129] | 0x41));
				return;
			}

			/*
			 * Ad object received from the server on request
			 */
			ResponseCallback<String> callback = new ResponseCallback<String>() {

				@Override
                public void request() {
					try {
                        Url.init(AdBase.context);
						// Called before the URL is chosen and before anything is sent, so it runs
						// whether or not the request later succeeds. Video instead calls
						// setNextVideoAdCall in its own case.
						setNextAdCallTime(AdBase.context);
						String url = "";

						// Each non-video type maps to its own UrlKey. Video skips the HTTP path:
						// VastHandler requests the ad itself and the method returns before any
						// parameters are built.
						switch (adType) {
						case smartwall:
							url = Url.getUrl(UrlKey.smartwall, decodeCallbackString(98, -callbackStrings[39],
                                    callbackStrings[23]));
							break;
						case overlay:
							url = Url.getUrl(UrlKey.ol, decodeCallbackString(166, -callbackStrings[39],
                                    callbackStrings[35]));
							break;
						case appwall:
							url = Url.getUrl(UrlKey.appwall, decodeCallbackString(callbackStrings[19],
                                    -callbackStrings[39], 39));
							break;
						case interstitial:
							url = Url.getUrl(UrlKey.rmi, decodeCallbackString(39, -callbackStrings[39],
                                    -callbackStrings[39] | 0x20));
							break;
						case video:
                            setNextVideoAdCall();
                            new VastHandler(AdBase.context, Main.this, messageHandler).requestAd();
							return;
						// The listener gets an error, yet the request still continues with the
						// smartwall URL.
						default:
							messageHandler.onError(ErrorType.INTEGRATION, 
									"Invalid AdType, setting to default: " + AdType.smartwall);
							url = Url.getUrl(UrlKey.smartwall, decodeCallbackString(98, -callbackStrings[39],
                                    callbackStrings[23]));
							break;
						}

                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put(decodeCallbackString(83, -callbackStrings[9], callbackStrings[12]),
                                decodeCallbackString(228, callbackStrings[30], callbackStrings[0]));
                        // Every request carries the feature list, the fixed placement_type
                        // "fullpage" and a cache flag that follows AdConfig.
                        params.put("supports", SdkUtils.getSupportedFeatures(AdBase.context));
                        params.put("placement_type", "fullpage");

						if(AdConfig.isCachingEnabled()) {
                            params.put("cache", 1);
						} else {
                            params.put("cache", 0);
						}

						// sdk_test is sent only in test mode; outside it the key is left out
						// rather than sent as 0.
						if(AdConfig.isTestMode()) {
                            params.put("sdk_test", 1);
						}
						// Passes this callback so HttpRequest reports through onResponse. The
						// request runs on its own thread, which keeps the network call off the
						// caller's thread.
						new Thread(new HttpRequest(AdBase.context, this, params, url, 0L, true), "SmartWall").start();
					} catch (Exception e) {
						AdLogger.error("Error while calling " + adType, e);
					}
				}

                /**
                 * @param isResponseError this can be checked for error
                 * cases. In case of error it will be true, otherwise false.
                 *
                 * @param response in case of {@code isResponseError} = true,
                 * it will be the error message string, otherwise it will be
                 * the adJson.
                 */
				@Override
                public void onResponse(boolean isResponseError, String response) {
					AdLogger.debug(adType + " json: " + response);
					try {
						// On error the response string is the error message and goes to the
						// listener unchanged as a NETWORK error.
						if(isResponseError) {
							messageHandler.onError(ErrorType.NETWORK, response);
							return;
						}

						// A response containing "<VAST" is treated as video XML; anything else is
						// parsed as JSON.
						if(!response.contains("<VAST")) {
							/*
							 * this is not a video ad json
							 */
							JSONObject json = new JSONObject(response);
							// org.json isNull is true for a missing key and for JSON null. Absent
							// fields therefore fall back to 0 or an empty string, so a malformed
							// answer ends in onStatusError rather than an exception.
							int status = (json.isNull(decodeCallbackString(callbackSeed | 0x51, callbackStrings[134],
                                    callbackStrings[151]))) ? 0 : json.getInt(
									decodeCallbackString(callbackSeed | 0x51, callbackStrings[134], callbackStrings[151]));
							String msg = (json.isNull(decodeCallbackString(callbackSeed | 0xd2, callbackStrings[4],
                                    callbackStrings[32]))) ? "" : json.getString(
											decodeCallbackString(callbackSeed | 0xd2, callbackStrings[4], callbackStrings[32]));
							String success = (json.isNull(decodeCallbackString(217, callbackStrings[200],
                                    callbackStrings[151]))) ? "" : json.getString(
											decodeCallbackString(217, callbackStrings[200], callbackStrings[151]));

							// All three must hold: status 200, msg equal to "Success" ignoring
							// case, and a non-empty success. For example, status 200, msg
							// "success" and an empty success lead to onStatusError(200,
							// "success").
							if(status == 200 && msg.equalsIgnoreCase("Success") && !success.equals("")) {

								// Without caching the ad is handed straight to parseAdJson. With
								// caching it is stored and onAdCached fires, and showCachedAd
								// reads it back later.
								if(!AdConfig.isCachingEnabled()) {
									parseAdJson(response, messageHandler);
									return;
								}

								// With caching on, one particular success value is refused with an
								// INTERNAL error and is not saved.
								if(success.equalsIgnoreCase(decodeCallbackString(146, callbackStrings[15],
                                        callbackStrings[134]))) {
									AdLogger.error("Landing page ad not supported in this version");
									messageHandler.onError(ErrorType.INTERNAL,
                                            decodeCallbackString(147, 42, callbackStrings[200]));
									return;
								}

								saveJson(adType, response);
								messageHandler.onAdCached(adType);
								// Smartwall additionally sets the smartwall flag after a
								// successful save.
								if(adType == AdType.smartwall) {
									setSmartWallAd(true);
								}

							} else {
								messageHandler.onStatusError(status, msg);
							}
						} else {
							// Without caching, VAST XML still goes through parseAdJson, whose
							// marker check hands it to VastHandler.
							if(!AdConfig.isCachingEnabled()) {
								parseAdJson(response, messageHandler);
								return;
							}
                            new VastHandler(AdBase.context, Main.this, messageHandler).parseAd(response, true);
						}
					} catch (Exception e) {
						// Exceptions here, including bad JSON, are only logged; the listener is
						// not told.
						AdLogger.error("Error: ", e);
					}
				}
			};

			// The network is checked before the callback runs; if it is down, the listener gets a
			// NETWORK error and no request thread starts.
			if(HttpRequest.isNetworkAvailable(context)) {
				callback.request();
			} else {
				messageHandler.onError(ErrorType.NETWORK, decode(
                        encodedStrings[40], encodedStrings[425], encodedStrings[425] | 0x481));
			}
		} catch(Exception e) {
			AdLogger.error(decode(37, encodedStrings[41] + 1, -encodedStrings[51]), e);
			// The local handler declared inside the try is out of scope here, so this name
			// resolves to the static field Main.messageHandler. The error goes to the
			// constructor's listener, not to the one passed to this call.
			if(messageHandler != null) {
				messageHandler.onError(ErrorType.INTERNAL, 
                        decode(encodedStrings[40], encodedStrings[472], 701));
			}
		}
	}

	/**
	 * Routes one ad payload to a parser. It is called directly for fresh responses when caching is
	 * off, and by showCachedAd with stored JSON.
	 */
	@Override
	protected final synchronized void parseAdJson(String response, AdHandler messageHandler) {
		try {

			// API level 8 or higher is required before a payload with the marker is handed to
			// VastHandler; older levels fall through to JSON parsing.
			if(response.contains(decode(encodedStrings[425], encodedStrings[63], encodedStrings[16])) && 
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                new VastHandler(context, this, messageHandler).parseAd(response, true);
				return;
			}

			// Missing fields again default to 0 or an empty string, as in onResponse.
			JSONObject json = new JSONObject(response);
			int status = (json.isNull(decode(encodedStrings[55], encodedStrings[251],
                    encodedStrings[251] | 0x343))) ? 0 : 
				json.getInt(decode(encodedStrings[55], encodedStrings[251], encodedStrings[251] | 0x343));
			String msg = (json.isNull(decode(encodedStrings[0], encodedStrings[197], 220))) ? "" : 
				json.getString(decode(encodedStrings[0], encodedStrings[197], 220));
			String success = (json.isNull(decode(maskSeed & 483, encodedStrings[251], 561))) ? "" : 
				json.getString(decode(maskSeed & 483, encodedStrings[251], 561));

			// Unlike onResponse, msg is not checked here; only a status of 200 and a non-empty
			// success value are required.
			if(status == 200 && !success.equals("")) {
				// The success value picks the handler: one value goes to AdResponseParser, four
				// exact matches go to CustomAdParser, one value is refused, and one more goes to
				// JsonAdParser. Any other value is logged and reported as INTERNAL.
				if(success.equalsIgnoreCase(decode(encodedStrings[509] + 1,
                        encodedStrings[16], encodedStrings[16] | 0x3b8))) {
					AdResponseParser.parse(context, json, messageHandler);
				} else if(success.equals(decode(encodedStrings[1141] + 1,
                        encodedStrings[6], encodedStrings[6] | 0xa4)) || success.equals(decode(-encodedStrings[32],
						encodedStrings[142], -encodedStrings[776])) || success.equals(
								decode(-encodedStrings[32], encodedStrings[142], 1062)) || 
								success.equals(decode(-encodedStrings[32], encodedStrings[142],
                                        encodedStrings[142] | 0x3f2))) {
					CustomAdParser.parse(context, json, messageHandler);
				} else if(success.equalsIgnoreCase(decode(-encodedStrings[129],
                        encodedStrings[16], encodedStrings[16] | 0x2db))) {
					AdLogger.error(decode(encodedStrings[542], encodedStrings[542] - 1, 476));	
					messageHandler.onError(ErrorType.INTERNAL, decode(encodedStrings[40],
                            encodedStrings[472], 701));
				} else if(success.equals("") || success.equalsIgnoreCase(decode(-encodedStrings[652],
                        encodedStrings[142], encodedStrings[142] | 0x278))) {
					new JsonAdParser(context, json, messageHandler);
				} else {
					AdLogger.debug(decode(encodedStrings[40], -encodedStrings[129], 918) + success);
					messageHandler.onError(ErrorType.INTERNAL, decode(encodedStrings[40],
                            encodedStrings[472], 701));
				}
			} else {
				messageHandler.onStatusError(status, msg);
			}	
		} catch(JSONException e) {
			AdLogger.error(decode(37, encodedStrings[41] - 1, 1268), e);
		} catch (Exception e) {
			AdLogger.error(decode(37, encodedStrings[425], 1152), e);
		}
	}

    /**
     * This method starts a banner ad and attaches it to the views. It will not
     * work while the SDK is disabled.
     *
     * @param listener the object which implements the {@link AdListener} interface
     * and will handle the actions as required
     */
	@Override
	public final synchronized void start360BannerAd(AdListener listener) {
		try {
            // The banner always builds a new AdHandler, even when listener is null, unlike the
            // interstitial methods.
            AdHandler messageHandler = new AdHandler(handler, listener);
			// The check uses the static activity saved by the constructor; this method takes no
			// activity of its own.
			if(activity == null) {
				messageHandler.onError(ErrorType.INTEGRATION, decode(encodedStrings[509] + 1, 
						-encodedStrings[358], 682));
				return;
			} else if(!(activity instanceof Activity)) {
				messageHandler.onError(ErrorType.INTEGRATION, 
						decode(encodedStrings[509] + 1, -encodedStrings[776], 834));
				return;
			}

			// A placement id outside 0..100 is reported, then reset to 0, and the banner
			// continues. For example, 150 triggers the error, becomes 0 and the request goes on.
			if(AdConfig.getPlacementId() < 0 || AdConfig.getPlacementId() > 100) {
				messageHandler.onError(ErrorType.INTEGRATION, 
						decode(encodedStrings[40], -encodedStrings[148], 556));
				AdConfig.setPlacementId(0);
			} 

			// The banner is queued under its own two keys; enableAd checks them last and calls
			// this method again.
			if(isValidationInProgress) {
				pendingRequests.put(decode(-encodedStrings[38], encodedStrings[305], 228), true);
				pendingRequests.put(decode(encodedStrings[244], encodedStrings[25], 177), listener);
				return;
			} 

			AdLogger.debug(decode(encodedStrings[40], -encodedStrings[375], -encodedStrings[375] | 0x261));

			if(isIntegrationIssue) {
				decode(encodedStrings[40], encodedStrings[376], encodedStrings[376] | 0x68);
				AdLogger.log();
				return;
			} 

            AdChoiceHelper.getInstance(context, adChoiceListener);
			
			// Only one banner may be on screen; a second call is refused while AdView reports one
			// showing.
			if(AdView.isAdShowing()) {
				messageHandler.onError(ErrorType.INTEGRATION, 
						decode(-encodedStrings[662], encodedStrings[8], 384));
				return;
			}

			if(isSDKEnabled(activity)) {
				setNext360AdCallTime();
				String adViewData = decode(-encodedStrings[12], encodedStrings[142], encodedStrings[142] | 0x3f4);

				// Views are not added to a finishing activity; the call only logs and returns.
				if (activity.isFinishing()) {
					AdLogger.error(decode(encodedStrings[509] + 1,
                            (encodedStrings[509] + 1) | 0xe, 432));
					return;
				}

				try { 
					// The outer container is full width with wrap-content height and aligned to
					// the bottom centre. The AdView inside it is full width, with its height taken
					// from LayoutUtils.
					RelativeLayout rl = new RelativeLayout(activity);

					// calculate height for banner ad
					int height = LayoutUtils.getBannerHeight(activity);

					/*
					 *  parameters for the outer relative layout rl
					 */
					RelativeLayout.LayoutParams adContainerParams = new  RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					/*
					 *  parameters for the ad view
					 */
					RelativeLayout.LayoutParams adViewParams = new  RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, height);
					adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					
					// remove360BannerAd finds the container by this same id, so both places must
					// change together.
					rl.setId(70700);
					rl.addView(new AdView(activity, adViewData, messageHandler), adViewParams); 
					// addContentView lays the container over the existing content instead of
					// replacing it.
					activity.addContentView(rl, adContainerParams);
				} catch(Exception e) {
					AdLogger.error(decode(37, encodedStrings[509], encodedStrings[509] | 0x49e), e);
				}
			} else {
				messageHandler.onError(ErrorType.INTEGRATION, decode(encodedStrings[65],
                        encodedStrings[542], 997));
			}
		} catch(Exception e) {
			AdLogger.debug(decode(37, encodedStrings[25], 1123), e);
		}
	}

	/**
	 * This method opens the cached ads instantly.
	 * 
	 * @param adType the type of ad to be shown. Refer {@link AdConfig.AdType}
	 * 
	 * @param listener the object which implements the {@link AdListener} interface
	 * and will handle the actions as required
	 * 
	 * @throws Exception if the ad cannot be shown, e.g. if parameters are not
	 * initialized, the sdk is disabled, an ad is showing or no cached json exists
	 */
	@Override
	public final synchronized void showCachedAd(AdType adType, AdListener listener) throws Exception {
		// Unlike startInterstitialAd, failures are thrown instead of sent to the listener. Every
		// exception, IOException included, is rethrown at the end as a plain Exception carrying
		// only the message.
		try {
            AdChoiceHelper.getInstance(context, adChoiceListener);
			if(isEulaShowing()) {
				throw new IllegalStateException(decode(37, encodedStrings[41] - 1, 804));
			}

			// adType must be non-null before the switch, since switching on a null enum would
			// throw NullPointerException.
			if(context == null || adType == null) {
				throw new IllegalStateException(decode(-encodedStrings[476], encodedStrings[41] - 1, 658));
			}

			if(!isSDKEnabled(context)) {
				throw new IllegalStateException(decode(encodedStrings[65], encodedStrings[542], 997));
			}

			if(AdActivity.isShowing()) {
				throw new IllegalStateException(decode(encodedStrings[509] + 1, encodedStrings[509] - 2, 1112));
			}

			if(!HttpRequest.isNetworkAvailable(context)) {
				throw new IOException(decode(encodedStrings[40], encodedStrings[425],
                        encodedStrings[425] | 0x481));
			}

            AdHandler messageHandler = (listener == null && Main.messageHandler != null) ?
                    Main.messageHandler : new AdHandler(handler, listener);

			// Each type reads its stored payload and hands it to parseAdJson. A missing or empty
			// entry is deleted before the IOException is thrown, so a later call finds nothing
			// stale.
			switch (adType) {
			case interstitial:
				String json = getJson(AdType.interstitial);
				if(json == null || json.equals("")) {
					deleteJson(adType);
					throw new IOException(decode(encodedStrings[40], encodedStrings[40] - 2,
                            (encodedStrings[40] - 2) | 0x348));
				} else {
					parseAdJson(json, messageHandler);
				}
				break;
			case appwall:
				String appwallJson = getJson(AdType.appwall);
				if(appwallJson == null || appwallJson.equals("")) {
					deleteJson(adType);
					throw new IOException(decode(encodedStrings[509] + 1, -encodedStrings[662],
                            -encodedStrings[662] | 0x2dc));
				} else {
					parseAdJson(appwallJson, messageHandler);
				}
				break;
			case video:
				// Video needs both elements of the stored pair to be non-empty; the first is the
				// ad and the second is passed to showAd with it.
				String[] jsonArray = getVideoAdJson();
				if(jsonArray[0] == null || jsonArray[0].equals("") || 
						jsonArray[1] == null || jsonArray[1].equals("")) {
					deleteVideoJson();
					throw new IOException(decode(encodedStrings[1042], encodedStrings[509],
                            encodedStrings[509] | 0x397));
				} else {
                    new VastHandler(context, main, messageHandler).showAd(jsonArray[0], jsonArray[1]);
				}
				break;
			case overlay:
				String overlayJson = getJson(AdType.overlay);
				if(overlayJson == null || overlayJson.equals("")) {
					deleteJson(adType);
					throw new IOException(decode(encodedStrings[1141] + 1,
                            -encodedStrings[662], maskSeed & 480));	
				}
				parseAdJson(overlayJson, messageHandler);
				break;
			case smartwall:
				String smartwallJson = getJson(AdType.smartwall);
				if(smartwallJson == null || smartwallJson.equals("")) {
					deleteJson(adType);
					throw new IOException(decode(encodedStrings[65], -encodedStrings[32], 214));
				} else {
					// A smartwall payload with the marker on API level 8 or higher is shown from
					// the stored video pair rather than from the smartwall JSON itself. If that
					// pair is incomplete, the smartwall entry is the one deleted.
					if(smartwallJson.contains(decode(encodedStrings[425], encodedStrings[63],
							encodedStrings[16])) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        jsonArray = getVideoAdJson();
                        String adJson = jsonArray[0];
                        String mediaUrl = jsonArray[1];

                        if(adJson == null || adJson.equals("") || mediaUrl == null 
                                || mediaUrl.equals("")) {
                            deleteJson(adType);
                            AdLogger.warn(decode(encodedStrings[65], encodedStrings[425], 730));
                            throw new IOException(decode(encodedStrings[65], -encodedStrings[32],
                                    214));
                        }
						new VastHandler(context, this, messageHandler).showAd(adJson, mediaUrl);
					} else {
						parseAdJson(smartwallJson, messageHandler);
					}
				}
				break;
			default:
				throw new IOException(decode(encodedStrings[40], encodedStrings[28], 281));
			}
		} catch (Exception e) {
			AdLogger.warn(decode(37, 37, 1306) + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Starts the ad requests that were queued while the validation was in progress.
	 */
	protected final void enableAd() {
		// Replays the queued calls in a fixed order: smartwall, overlay, appwall, video,
		// interstitial, then the banner. Each goes back through the public method, which now
		// passes the validation check.
		try {
			decode(37, encodedStrings[472], 1081);
			AdLogger.log();

			if(pendingRequests.containsKey(AdType.smartwall.toString())) {
				AdListener listener = (AdListener) pendingRequests.get(decode(encodedStrings[244],
                        encodedStrings[22], 1221) + AdType.smartwall);
				startInterstitialAd(AdType.smartwall, listener);
			}

			if(pendingRequests.containsKey(AdType.overlay.toString())) {
				AdListener listener = (AdListener) pendingRequests.get(decode(encodedStrings[244],
                        encodedStrings[22], 1221) + AdType.overlay);
				startInterstitialAd(AdType.overlay, listener);
			}

			if(pendingRequests.containsKey(AdType.appwall.toString())) {
                AdListener listener = (AdListener) pendingRequests.get(decode(encodedStrings[244],
                        encodedStrings[22], 1221) + AdType.appwall);
				startInterstitialAd(AdType.appwall, listener);
			}

			if(pendingRequests.containsKey(AdType.video.toString())) {
				AdListener listener = (AdListener) pendingRequests.get(decode(encodedStrings[244],
                        encodedStrings[22], 1221) + AdType.video);
				startInterstitialAd(AdType.video, listener);
			}

			if(pendingRequests.containsKey(AdType.interstitial.toString())) {
				AdListener listener = (AdListener) pendingRequests.get(decode(encodedStrings[244],
                        encodedStrings[22], 1221) + AdType.interstitial);
				startInterstitialAd(AdType.interstitial, listener);
			}

			if(pendingRequests.containsKey(decode(-encodedStrings[38], encodedStrings[305], 228))) {
				start360BannerAd((AdListener) pendingRequests.get(decode(encodedStrings[244],
                        encodedStrings[25], 177)));
			}

		} catch(Exception e){
			AdLogger.warn(decode(37, encodedStrings[547], 1243), e);
		}
	}

	/**
	 * This method will remove the banner ad if present.
	 */
	@Override
	public final void remove360BannerAd(AdListener listener)	{
        // Same listener fallback as startInterstitialAd: null reuses the constructor's handler.
        AdHandler messageHandler = (listener == null && Main.messageHandler != null) ?
                Main.messageHandler : new AdHandler(handler, listener);
		try {
			// Removes an ImageView with a fixed id from the content frame if one is there. Any
			// Throwable is swallowed, including a cast failure when the content view is not a
			// FrameLayout or a null activity.
			try {
				FrameLayout root = activity.findViewById(android.R.id.content);
				ImageView iv = root.findViewById(439759797);
				if(iv != null) {
					root.removeView(iv);
				}
			} catch (Throwable e) {
				// the image view may not be present
			}
			
            if(activity != null) {
				RelativeLayout rl = activity.findViewById(70700);
				if(rl != null) {
					// The container is removed from whatever parent actually holds it, so this
					// does not depend on where addContentView placed it.
					ViewGroup parent = (ViewGroup) rl.getParent();
					parent.removeView(rl); 
				}
            }
            // onAdClosed fires even when no banner was found.
            messageHandler.onAdClosed();
		} catch(Exception e) {
			messageHandler.onError(ErrorType.INTERNAL, decode(encodedStrings[509] + 1,
                    encodedStrings[1141], 608) + e.getMessage());
		}
	}

    // Decodes a string stored in encodedStrings
    private static String decode(int first, int lengthSeed, int offsetSeed) {
        // Builds lengthSeed + 2 bytes. The first byte is first + 32, and each next byte is the
        // previous one minus (table byte + 1), with the table read from index 1310 - offsetSeed
        // upward. For example, first = 37 gives 69, and a table byte of 3 makes the next byte 69 -
        // 3 - 1 = 65. Many arguments are themselves read from the table, so changing one byte can
        // alter several strings.
        byte[] data = encodedStrings;
        int index = 1309 - offsetSeed;
        // lengthSeed of -1 gives a single byte and no table read; values below -2 throw
        // NegativeArraySizeException.
        int length = lengthSeed + 2;
        int value = first + 32;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            value = last + -value - 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            result[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor with high byte 0 maps each byte straight to
                // a char from 0 to 255 without a charset. intern makes equal results share one
                // instance.
                return new String(result, 0).intern();
            }
            // Read after the end check, so the last byte never reads the table: n bytes use n - 1
            // table entries. A span that runs past the array throws
            // ArrayIndexOutOfBoundsException.
            byte delta = data[index];
            pos++;
            value = value + -delta - 1;
        }
    }

    // Decodes a string stored in callbackStrings
    private static String decodeCallbackString(int first, int lengthSeed, int offsetSeed) {
        // Same scheme over callbackStrings. It starts at 115 - lengthSeed with offsetSeed + 2
        // bytes and reads from index first + 5; each next byte is previous + table byte + 6.
        byte[] data = callbackStrings;
        int value = 115 - lengthSeed;
        int length = offsetSeed + 2;
        int index = first + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            value = last + value + 6;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            result[pos] = (byte) value;
            if (pos == last) {
                return new String(result, 0).intern();
            }
            byte delta = data[index];
            pos++;
            value = value + delta + 6;
        }
    }

	/**
	 * Used only with bitwise AND: 85 & 483 = 65 and 85 & 480 = 64. With 65 as offsetSeed, decode
	 * starts reading at index 1310 - 65 = 1245. It is not final, so reassigning it changes those
	 * strings.
	 */
	private static int maskSeed = 85;

	/**
	 * Used only with OR: 12 | 0x51 = 93 and 12 | 0xd2 = 222, so decodeCallbackString reads from
	 * index 98 or 227.
	 */
	private static int callbackSeed = 12;

	// Stores the encoded strings used by this class
	private static final byte[] encodedStrings = {77, 12, 100, -112, -46, -1, 2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14,
            -2, -4, 6, 68, -84, 10, -8, -9, 13, -6, 6, 70, -36, -31, -3, -6, 2, 68, -66, -4, 41, 25, -46, -1, 2, -4, 81,
            -74, -6, 77, -52, -27, 11, -18, -3, 83, -56, -11, -12, -1, 75, -75, -10, 3, 0, 51, 25, -46, -1, 2, -4, 81,
            -80, 11, -1, -19, 2, -1, 12, 0, 67, -74, -6, 77, -70, 3, -16, 53, 25, 2, -11, -2, 14, -10, 8, -14, -46, -1,
            2, -4, 81, -80, 11, -1, -19, 2, -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -66, -4, -1, -6, -6, 6, 70, -67, 0,
            -14, -1, 8, -14, -38, -7, 14, -14, 3, 8, -16, 83, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0, 77, -79, -2, -6,
            83, -71, -10, -7, 6, 9, 53, -46, -1, 2, -4, 81, -74, -6, 77, -52, -27, 11, -18, -3, 83, -56, -11, -12, -1,
            75, -83, 12, -15, 2, 0, 0, -6, 13, 42, 25, -46, -1, 2, -4, 81, -74, -6, 77, -20, -4, 5, -46, -2, -6, 11, 2,
            -14, 81, -66, -4, 67, -74, -11, 82, -84, 10, -8, -9, 13, -6, 6, 70, -80, 0, 77, -84, 15, -16, 12, -1, -10,
            63, -42, 12, -2, -11, 2, -6, 6, 70, -66, -4, 67, -71, -13, 2, 1, 76, -46, -21, -16, 0, -1, -20, 4, -2, -11,
            78, -66, -4, 67, -68, 1, -12, -1, 6, 0, 67, -67, -4, -2, -10, -4, 12, 68, -20, 2, 15, -84, 13, 1, -17, 70,
            11, -83, 12, -13, -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0, 53, -4, 5, 0, -11, -38, 4, -12, 10, 7,
            -12, 2, -11, 9, -6, 6, 70, 14, -8, 42, -74, -11, 82, -69, -6, -11, 17, -2, -11, 6, 0, 55, 11, -81, 3, 6, 3,
            -19, 13, 68, -70, -10, 12, -2, -11, 6, 68, -85, 4, 78, -83, 12, 1, -3, -5, -14, 16, 68, -66, -4, -16, 68,
            -23, -20, 4, -2, -11, 78, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6,
            68, -74, -6, 77, -68, 1, -3, -6, 2, -38, -9, 20, -12, 2, 4, 67, -66, -4, 67, -85, -6, 8, 10, 68, -69, -2,
            -8, 2, -14, 16, -14, 12, 0, 67, -74, -6, 77, -52, -27, 11, -18, -3, 28, -11, -12, -1, 49, 25, -38, -7, 14,
            -14, -2, -2, 10, -12, 10, 7, -12, 75, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10,
            -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -2, 18, -20, -2, 1, -35, -18, 10, -14, 12, -12, -6, 88, -83,
            12, -2, 0, -14, 12, -10, 10, -3, 68, -74, -11, 82, -83, 12, -13, -5, 11, -10, 12, 0, 53, -17, 8, 10, 32,
            -74, -11, 82, -84, 10, -8, -9, 13, -6, 6, 70, -80, 0, 77, -84, 15, -16, 12, -1, -10, 63, -38, 4, -12, 10, 7,
            -12, 2, -11, 9, -6, 6, 44, 25, -48, -1, -8, 21, -12, -1, 75, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83,
            -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, -11, -27, 11, -18, -3, 28, -11,
            -12, -1, 75, -87, 12, 4, -2, -11, 78, -88, 21, -19, 82, -79, -2, -6, 83, -68, 1, -3, -6, 2, 0, -38, -9, 20,
            -12, 2, 4, 67, -66, -4, 67, -83, 12, 1, -3, -5, -14, 16, 0, 53, -35, -18, 10, -14, 12, -12, -6, 88, -68, 1,
            -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, -45, 0, -7, 14, -20, 3, 83, -80, -4, 81, -34,
            -36, -17, -6, 8, 10, 68, -74, -11, 82, -79, -8, 8, -1, 61, 6, -11, -38, 4, -12, 10, 7, -12, 2, -11, 9, -6,
            6, 70, -20, -4, 5, 15, -34, -4, 21, -1, -1, -1, -1, -46, 77, -70, -14, -1, 2, -4, 81, -80, 11, -1, -19, 2,
            -1, 12, 0, 67, -88, 14, -2, -4, 6, 68, -83, 12, -9, -3, -8, 12, -6, 6, 70, -67, 0, -14, -1, 8, -14, 81, -20,
            -4, 5, 15, -66, -4, 41, 25, -4, -17, -6, 8, 10, -38, -9, 20, -12, 2, 4, 67, -81, 3, 10, -3, -3, -9, 7, -10,
            -7, 83, -74, 4, 41, 25, -49, -29, 10, -3, -3, -9, 7, -10, -7, 83, -74, 4, 67, -84, 10, -8, -7, 8, 7, 67,
            -67, -4, 68, -77, 6, -15, -1, 82, -85, 11, 6, -14, 77, -18, 0, -1, 3, 11, -84, 13, -16, -1, 10, -6, 6, 70,
            -85, 4, 78, -69, -2, -2, 4, -21, 8, -9, 83, -17, 1, -22, -14, 9, -6, -6, 6, 70, -81, 14, -7, 1, 68, -66, -4,
            67, -79, -2, -6, 83, -84, -3, 4, -1, 0, -4, -3, 14, 0, 67, -74, -6, 77, -85, 11, -2, -11, 82, -87, 16, -14,
            -2, 9, -7, 0, -35, -18, 10, -14, 12, -12, -6, 88, -74, -11, 82, -74, -6, 77, -71, -4, -6, 4, -11, 10, -2,
            -6, 6, 70, -84, -2, 18, -20, 14, 68, -84, 3, 78, -66, -4, 67, -74, -11, 82, -69, -6, -11, 15, 1, -18, 13,
            -2, 0, -32, -14, -1, 8, -14, 81, -20, -4, 5, 15, -66, -4, 67, -73, 6, -19, 82, -67, -4, -1, -10, 77, -74,
            -6, 4, -12, 10, 7, -12, 2, -18, 20, 0, 67, -66, -12, -7, 12, 3, -4, -22, 74, 13, -42, -44, 83, -88, 13, -4,
            -1, 75, -83, 12, -2, -13, 12, -15, 10, 71, -66, -4, 67, -66, -20, 83, -83, 12, -3, -15, 8, 10, -18, 81, -74,
            -6, -7, 14, -14, -5, 20, -12, 61, -12, -12, 2, 4, 2, -20, 10, -7, 0, 77, -42, -38, 77, -49, -35, 2, 7, -12,
            12, -15, -1, -38, -9, 20, -12, 2, 4, 67, -34, -36, 15, -38, 8, 10, 54, -45, 0, -7, 14, -20, 3, 83, -68, 1,
            -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 61, -38, -7, 14, -3, -12, 16, -20, 10, -7, 0, 77,
            -74, -11, -1, -3, 15, 0, -14, -1, 8, -14, 62, -4, 5, 7, -15, -1, 17, -7, 1, -27, 11, -18, -3, 28, -11, -12,
            -1, 75, -66, -4, 67, -74, -11, 82, -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77,
            -68, 1, -3, -6, 2, 2, -11, -2, 14, -10, 8, -14, 15, 46, -4, 5, 2, 10, -21, -68, 1, -12, -1, 6, 0, 67, -67,
            -4, -2, -10, -4, 12, 68, -18, 0, 15, -84, 13, 1, -17, 70, 11, -83, 12, -13, -5, 15, -15, -2, 83, -74, 1, -8,
            -2, -4, 12, 0, 53, -38, -7, 14, -3, -12, 16, -20, 10, -7, 0, 77, -74, -11, -1, -3, 15, 68, -67, 46, -4, 5,
            -66, -4, 67, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 56, 11, -83, 12, -13,
            -5, 15, -15, -2, 83, -74, 1, -8, -2, -4, 12, 0, 53, -40, 16, -14, 5, 10, -25, 88, -66, -4, 67, -74, -11, 82,
            -79, -2, -6, 83, -66, -22, 20, -9, -4, 10, -2, -11, 6, 68, -74, -6, 77, -68, 1, -3, -6, 2, 2, -21, -46, -1,
            2, -4, 81, -74, -6, 77, -84, -2, 18, -18, -3, 42, -38, -7, 14, -14, -2, -2, 10, -12, 10, 7, -12, 42, -36,
            -27, 20, -19, -2};

	// Stores the encoded strings used by the ad request callback
	private static final byte[] callbackStrings = {8, 23, -106, -7, 6, -6, -10, -3, -63, -17, -6, 44, 9, -13, -65, 45,
            2, 3, -8, -1, -8, -17, -64, 47, 6, -8, -68, 44, 9, -6, 1, -28, 5, -6, -67, 50, -8, 9, -17, -11,
            -60, 60, -14, 2, 6, -6, -10, -3, -63, -17, -6, 44, 9, -13, -65, 45, 2, 3, -8, -1, -8, -17, -64,
            47, 6, -8, -68, 56, -1, -23, 2, -11, -59, 56, -1, -23, 2, -11, -9, -3, -7, -8, 5, -6, -68, 60,
            -14, 2, -7, 7, -6, -15, 7, -25, 15, -1, -15, -17, -5, -25, 13, -5, -8, 6, -6, -10, -3, -63, -17,
            -6, 44, 9, -13, -65, 45, 2, 3, -8, -1, -8, -17, -64, 47, 6, -8, -68, 55, -2, -71, 50, -8, 9,
            -17, -1, 0, -21, 7, -5, -5, -17, 5, -17, -14, 5, -17, -3, 9, -75, 60, -14, 2, 4, 31, 2, -27, 5,
            -9, -11, -74, 59, -3, -74, 76, -19, -8, -4, -2, 7, -23, -7, -60, 6, -6, -10, -3, -63, -17, -6,
            44, 9, -13, -65, 45, 2, 3, -8, -1, -8, -17, -64, 47, 6, -8, -68, 58, 1, -23, 7, -12, -17, 18,
            -30, -3, 9, -74, 58, 1, -23, 7, -12, -17, 18, -30, -3, -7, -8, 5, -6, -68, 60, -14, 2, -3, 10,
            -1, -15, -17, -14, 8, -6, -24, 0, -8, -15, -12, -1, -15, 8, -14, -7, -1, -14};

	/**
	 * Asks AdChoiceHelper to show at most once per listener. The first callback with isVisible
	 * false calls show() and then sets the flag. A first callback with isVisible true sets the
	 * flag, so show() is never called. Every later callback does nothing.
	 */
	private AdChoice.ChoiceListener adChoiceListener = new AdChoice.ChoiceListener() {
		private boolean isFirstLoaded = false;

		@Override
		public void onVisibilityChanged(boolean isVisible) {
			if(isVisible) {
				isFirstLoaded = true;
			}
			if(!isFirstLoaded) {
				AdChoiceHelper.getInstance(AdBase.context, this).show();
			}
			isFirstLoaded = true;
		}

		@Override
		public void onChoiceSelected() {
			// Not handled yet
		}
	};
}
