/*
 * Static helpers for the app's screens. They build the encoded request body sent to API.BASE_URL
 * and post device tokens through the shared Volley queue. They also choose ad units, make view,
 * browse and share intents, turn server timestamps into relative text, check connectivity, pulse a
 * view with fade animations and clear Glide's disk cache on a worker thread. updateToken relies on
 * buildRequestData for its payload and on PreferenceHelper for the last token it sent.
 */
package com.caltario.television.controller.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppUtils {
    /**
     * The context is ignored; an instance exists only so callers can reach buildRequestData, which
     * is an instance method.
     */
    public AppUtils(Context context) {

    }

    /**
     * Sends the previous and new push tokens together with the device id as one POST to
     * API.BASE_URL. The stored previous token is "na" on first use. The new token is saved before
     * the request is queued, so the next call reports it as the previous token whatever the server
     * replies. Both the response and the error are ignored.
     */
    public static void updateToken(final String android_id, final String new_token, final Context context) {

        final String prev_token = new PreferenceHelper(context).getString("prev_token", "na");
        new PreferenceHelper(context).putString("prev_token", new_token);

        Map<String, String> params = new HashMap<String, String>();
        params.put("prev_token", prev_token);
        params.put("token", new_token);
        params.put("android_id", android_id);

        final String requestData = new AppUtils(context).buildRequestData("update_token", params);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API.BASE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Volley sends these as form fields, so the whole encoded payload travels in a single
            // "data" field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("data", requestData);

                return params;
            }
        };

        // Allows one retry, and Volley adds timeout × multiplier to the timeout on each retry.
        // With the default 5000 ms, the first attempt waits 5000 ms and the retry waits 10000 ms
        // before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(RequestManager.requestTimeoutMs, 1, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    // Builds the encoded payload from the API defaults plus the parameters of the given method
    public String buildRequestData(String methodName, Map<String, String> params) {
        Gson gson = new Gson();
        // Starts from every field Gson serializes on a fresh API instance, so those shared fields
        // appear in each request; method_name is added alongside them.
        JsonObject payload = (JsonObject) gson.toJsonTree(new API());
        payload.addProperty("method_name", methodName);
        // Each case copies its own keys, and several are renamed on the way: MENU_ID becomes
        // menuid, news_id becomes newsid, search_date becomes news_date and channel_name_en
        // becomes channel_name. A key absent from params is added as JSON null. A method name not
        // listed here gets only the defaults and method_name.
        switch (methodName) {
            case "cat_news":
                payload.addProperty("menu", params.get("menu"));
                payload.addProperty("menuid", params.get("MENU_ID"));
                payload.addProperty("type", params.get("type"));
                break;
            case "chunk_cat_news":
                payload.addProperty("menu", params.get("menu"));
                payload.addProperty("type", params.get("type"));
                payload.addProperty("page", params.get("page"));
                break;
            case "get_single_news":
                payload.addProperty("newsid", params.get("news_id"));
                payload.addProperty("menuid", params.get("MENU_ID"));
                payload.addProperty("type", params.get("type"));
                break;
            case "search_news":
                payload.addProperty("search_txt", params.get("search_txt"));
                payload.addProperty("type", params.get("type"));
                break;
            case "archive_news":
                payload.addProperty("news_date", params.get("search_date"));
                payload.addProperty("type", params.get("type"));
                break;
            case "channel_videos":
                payload.addProperty("channel_name", params.get("channel_name_en"));
                payload.addProperty("page", params.get("page"));
                payload.addProperty("playlist_id", params.get("playlist_id"));
                break;

            case "channel_lists":
                payload.addProperty("channel_name", params.get("channel_name_en"));
                payload.addProperty("page", params.get("page"));
                break;

            case "get_single_video":
                payload.addProperty("channel_name", params.get("channel_name_en"));
                payload.addProperty("video_id", params.get("video_id"));
                break;
            case "update_token":
                payload.addProperty("prev_token", params.get("prev_token"));
                payload.addProperty("token", params.get("token"));
                payload.addProperty("android_id", params.get("android_id"));
                break;
        }

        // The JSON text is passed through API.base64Encode, and callers send the returned string
        // as is.
        return API.base64Encode(payload.toString());
    }

    /**
     * Sets AdConfig.AD_UNIT_ID to the unit at index and returns the index to use next, wrapping
     * around: 0 gives 1, 1 gives 2, 2 gives 0. An index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException before AdConfig is touched.
     */
    public static int nextAdUnit(int index) {
        String[] ad_unit_id = new String[]{
                "ca-app-pub-0000000000000000/0000000001",
                "ca-app-pub-0000000000000000/0000000002",
                "ca-app-pub-0000000000000000/0000000003"
        };
        AdConfig.AD_UNIT_ID = ad_unit_id[index];
        return index != ad_unit_id.length - 1 ? index + 1 : 0; // change ad unit to zero
    }

    /**
     * Builds a browsable ACTION_VIEW intent for the URL; createBrowseIntent builds the same
     * intent.
     */
    public static Intent createViewIntent(String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        return i;
    }

    /**
     * Today as "yyyy-MM-dd" in Western digits, the form of a day picked on the archive calendar;
     * device time zone.
     */
    public static String getTodayDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strDate = mdformat.format(cal.getTime());
        return strDate;
    }

    public static Intent createBrowseIntent(String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        return i;
    }

    /**
     * Parses an ISO-8601 UTC time with milliseconds and a literal Z, and returns it as relative
     * text at minute resolution; times more than a week away show as a date instead. If parsing
     * fails, the exception is dropped and the current time is used, so the result describes now.
     */
    public static String formatUtcTime(String date, Context context) {
        Date dt = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dt = sdf.parse(date);
        } catch (Exception es) {
        }

        CharSequence ago =
                DateUtils.getRelativeDateTimeString(context, dt.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        return (String) ago;
    }

    /**
     * Works like formatUtcTime, but reads "yyyy-MM-dd HH:mm:ss" as Asia/Dhaka local time. A parse
     * failure is printed and also falls back to the current time.
     */
    public static String formatDhakaTime(String date, Context context) {
        Date dt = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
        try {
            dt = sdf.parse(date);
        } catch (Exception es) {
            es.printStackTrace();
        }

        CharSequence ago =
                DateUtils.getRelativeDateTimeString(context, dt.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        return (String) ago;
    }

    /**
     * Renders the HTML and keeps only its text, so tags are dropped and entities decoded. The
     * overload that takes a flag exists only from Android N; older devices use the one-argument
     * form.
     */
    public static String stripHtml(String html) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html)).toString();
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting. A type
     * the device lacks reports null and counts as down, and other network types are not checked.
     */
    public static boolean isNetworkConnected(final Context c) {

        ConnectivityManager connectivityManager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifiNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return !((mobileNetwork == null || !mobileNetwork
                .isConnectedOrConnecting()) && (wifiNetwork == null || !wifiNetwork
                .isConnectedOrConnecting()));
    }

    /**
     * Builds a plain-text ACTION_SEND intent that carries the given text under a fixed subject.
     */
    public static Intent createShareIntent(String html) {

        Intent websiteIntent = new Intent(Intent.ACTION_SEND);
        websiteIntent.setType("text/plain");
        websiteIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Sample Channel" /* appName */);
        websiteIntent.putExtra(Intent.EXTRA_TEXT, html);
        Intent.createChooser(websiteIntent,
                "Share Via");

        return websiteIntent;
    }


    /**
     * fadeIn and fadeOut call each other from onAnimationEnd, so starting either one pulses the
     * view with no end. Each cycle fades in over duration, holds at full alpha for duration
     * because of fadeOut's start offset, then fades out over duration. With 500 ms, one cycle
     * takes 1.5 s. Nothing in this code stops the loop.
     */
    public static void fadeIn(final View v, final long duration) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
                AppUtils.fadeOut(v, duration);
            }
        });

        v.startAnimation(animation);
    }

    public static void fadeOut(final View v, final long duration) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartOffset(duration);
        animation.setDuration(duration);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
                AppUtils.fadeIn(v, duration);
            }
        });

        v.startAnimation(animation);
    }

    /**
     * Glide allows clearDiskCache only off the main thread, so the work runs in an AsyncTask.
     */
    public static void clearImageCache(Context context) {
        new CacheClearTask(context).execute();
    }

    public static class CacheClearTask extends AsyncTask<Void, Void, Void> {

        /**
         * Held weakly so a pending task does not keep an Activity alive.
         */
        private WeakReference<Context> contextRef;

        CacheClearTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Glide.get(contextRef.get()).clearDiskCache();

            return null;
        }
    }

}
