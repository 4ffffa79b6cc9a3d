/*
 * Checks that each tracked event id is one already known, and runs only when init has set enabled
 * from MGInfo.isDebugBuild(). validateEvent first looks in a cache of earlier verdicts. Otherwise
 * an id found in trackedEvents or expectedEvents is removed from that list and cached as
 * validated, and any other id is cached as not validated. Ids that are not validated open
 * TrackEventValidatorAct on the main thread unless that id has been muted in prefs.
 */
package com.brivazo.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ixronex.utils.MGInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The util to validate whether the unique event is expected when tracking event.
 */
class TrackEventValidator {

    private static class InstanceHolder {
        private static final TrackEventValidator INSTANCE = new TrackEventValidator();
    }

    SharedPreferences prefs;
    private Context context;

    private boolean enabled = false;
    private boolean started = false;
    private boolean checking = false;

    private Map<String, Boolean> validatedCache = new HashMap<>();
    private ArrayList<String> expectedEvents = new ArrayList<>();

    private ArrayList<String> trackedEvents = new ArrayList<>();

    private TrackEventValidator() {
    }

    public static TrackEventValidator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Checks run in debug builds only.
     */
    void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("track_event_validator", Context.MODE_PRIVATE);
        // enabled is set only here, so validateEvent returns at once before init, and prefs and
        // context are ready whenever it goes further.
        enabled = MGInfo.isDebugBuild();
    }

    private enum EVENT_ANALYTICS_PLATFORM {OLD_PLATFORM, MDATA_PLATFORM}

    void validateEvent(final String eventId) {
        // disabled
        if (!enabled) return;

        // check if validated
        Boolean validated;
        synchronized (this) {
            validated = validatedCache.get(eventId);
        }
        if (validated != null) {
            // A cached true returns quietly; a cached false prompts again on every call until the
            // id is muted.
            showUnvalidatedPrompt(eventId, validated);
            return;
        }

        synchronized (this) {
            // check if validated 2nd
            if (consumeEvent(eventId, trackedEvents)) {
                return;
            }
            if (consumeEvent(eventId, expectedEvents)) {
                return;
            }

            // unvalidated event is found if reach here
            validatedCache.put(eventId, false);
            showUnvalidatedPrompt(eventId, false);
        }
    }

    /**
     * The loop returns right after remove, so the iterator never advances over the changed list.
     */
    private boolean consumeEvent(String eventId, ArrayList<String> events) {
        for (String event : events) {
            if (event.equals(eventId)) {
                validatedCache.put(eventId, true);
                events.remove(event);
                return true;
            }
        }
        return false;
    }

    private void showUnvalidatedPrompt(final String eventId, boolean validated) {
        if (validated) return;

        if (prefs.getBoolean(eventId, false)) return;

        // Prompts for ids not starting with h5_, and for h5_ ids whose remainder after removing
        // every h5_ starts with 016; e.g. h5_016a prompts and h5_020a does not.
        if (!eventId.startsWith("h5_") || eventId.replace("h5_", "").startsWith("016")){
            // Posted to the main looper so the activity starts from the UI thread, whatever thread
            // tracked the event.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, TrackEventValidatorAct.class);
                    intent.putExtra(TrackEventValidatorAct.eventIdExtra, eventId);
                    // Needed because context may not be an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }


    }
}
