/*
 * Turns an incoming Intent into a request to load a roar, or into a web page opened in a Custom
 * Tab. checkIntent first asks Firebase Dynamic Links for link data. When there is link data,
 * dynamicLinkProcessing reads the roar id, type and visibility from its query parameters.
 * Otherwise deepLinkProcessing routes on the last path segment of the intent's data URI. Both
 * paths report through NotificationProcessingCallback.forceLoadRoar, on the thread of the Handler
 * passed to checkIntent.
 */
package com.galtelix.roar.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.galtelix.roar.R;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationHelper {

	/**
	 * Matches a run of one or more digits; find() takes the first run, so an item value of
	 * "abc123x45" yields "123".
	 */
	private static final String ROAR_ID_REGEX_PATTERN = "\\d+";

	private static final Pattern ROAR_ID_PATTERN = Pattern.compile(ROAR_ID_REGEX_PATTERN);

	public static final String IN_APP_CHANNEL   = "in_app_notification";
	public static final String SERVICE_CHANNEL  = "service_notification";
	public static final String GEO_CHANNEL      = "geo_notification";

	private static final String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * One background thread is shared by every checkIntent call, so dynamic-link results are
	 * handled one at a time.
	 */
	private static final Executor DYNAMIC_LINK_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Receives the parsed roar id, its type and whether it is public; implemented by the caller of
	 * checkIntent.
	 */
	public interface NotificationProcessingCallback {
		void forceLoadRoar(String roarId, String type, boolean isPublic);
	}

	/**
	 * The dynamic-link result comes back on one shared single-thread executor and is re-posted to the
	 * handler, so the callback runs on the handler's thread. When the intent holds no dynamic
	 * link, it falls back to the plain deep link in the intent data.
	 */
	public static void checkIntent(Context context, Handler handler, Intent intent, NotificationProcessingCallback callback) {
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(intent)
				.addOnSuccessListener(DYNAMIC_LINK_EXECUTOR, pendingDynamicLinkData -> {
					handler.post(() -> {
						if (pendingDynamicLinkData != null) {
							Uri deepLink = pendingDynamicLinkData.getLink();
							dynamicLinkProcessing(deepLink, callback);
						} else {
							deepLinkProcessing(context, intent, callback);
						}
					});
				});
	}

	/**
	 * Returns the decoded value of the parameter, or null when the link does not carry that name
	 * at all.
	 */
	private static String getQueryParam(String queryParam, Uri deepLink) {
		Set<String> queryParams = deepLink.getQueryParameterNames();
		if (queryParams.contains(queryParam)) {
			return deepLink.getQueryParameter(queryParam);
		}
		return null;
	}

	public static void dynamicLinkProcessing(Uri deepLink, NotificationProcessingCallback callback) {
		if (deepLink != null) {
			String roarId = getQueryParam("item", deepLink);
			String type = getQueryParam("type", deepLink);
			String isPublicStr = getQueryParam("isPublic", deepLink);
			// Visibility defaults to public when isPublic is absent or empty. Boolean.parseBoolean
			// gives true only for "true" in any case, so "yes" becomes false.
			boolean isPublic = true;
			if (!TextUtils.isEmpty(isPublicStr)) {
				isPublic = Boolean.parseBoolean(isPublicStr);
			}
			if (!TextUtils.isEmpty(roarId)) {
				String rawRoarId = deepLink.getQueryParameter("item");
				Matcher matcher = ROAR_ID_PATTERN.matcher(rawRoarId);
				// A link whose item has no digits is dropped silently and the callback is not
				// called.
				if (matcher.find()) {
					String acceptedRoarId = matcher.group();
					if (TextUtils.isEmpty(type)) {
						// An absent or empty type falls back to the same default the plain "roar"
						// deep link uses.
						type = "TARGET_IMAGE";
					}
					callback.forceLoadRoar(acceptedRoarId, type, isPublic);
				}
			}
		}
	}

	/**
	 * Routes on the last path segment. "roar" loads the marker id extra, "link" opens the url
	 * extra, and any other segment is ignored.
	 */
	private static void deepLinkProcessing(Context context, Intent intent, NotificationProcessingCallback callback) {
		Uri url = intent.getData();
		if (url != null && url.getLastPathSegment() != null) {
			switch (url.getLastPathSegment()) {
				case "roar":
					// getStringExtra returns null when the extra is absent, and that null is
					// passed to the callback as the id.
					String markerId = intent.getStringExtra("markerId");
					if (callback != null) {
						callback.forceLoadRoar(markerId, "TARGET_IMAGE", true);
					}
					break;
				case "link":
					CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
					builder.setToolbarColor(context.getResources().getColor(R.color.main_color));
					builder.setSecondaryToolbarColor(Color.WHITE);
					CustomTabsIntent customTabsIntent = builder.build();
					Uri linkUri = Uri.parse(intent.getStringExtra("url"));
					// Only http and https links with a host are opened in the Custom Tab; any
					// other URI is ignored.
					if (isWebUri(linkUri)) {
						customTabsIntent.launchUrl(context, linkUri);
					}
					break;
			}
		}
	}

	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& !TextUtils.isEmpty(uri.getHost());
	}
}
