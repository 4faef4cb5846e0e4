package com.fr.fs.schedule.trigger;

import com.fr.json.JSONException;

/**
 * Makes an empty trigger of a kind, named by its JSON recurrenceType or by its id prefix.
 */
public class TriggerFactory {

    private TriggerFactory() {
    }

    /**
     * "once", "simple", "calendar" or "cron" (case ignored).
     */
    public static ITrigger createTriggerByName(String recurrenceType) throws JSONException {
        // equalsIgnoreCase on null is false, so a null type ends in the JSONException.
        if (OnceITrigger.RECURRENCE_TYPE.equalsIgnoreCase(recurrenceType)) {
            return new OnceITrigger();
        } else if (SimpleITrigger.RECURRENCE_TYPE.equalsIgnoreCase(recurrenceType)) {
            return new SimpleITrigger();
        } else if (CalendarITrigger.RECURRENCE_TYPE.equalsIgnoreCase(recurrenceType)) {
            return new CalendarITrigger();
        } else if (CronExpressionITrigger.RECURRENCE_TYPE.equalsIgnoreCase(recurrenceType)) {
            return new CronExpressionITrigger();
        }
        throw new JSONException("Unknown recurrenceType: " + recurrenceType);
    }

    /**
     * The kind whose getITriggerIdPrefix is this digit; null for none.
     */
    public static ITrigger createTrigger(int prefix) {
        // These digits must stay in step with each kind's PREFIX constant and with
        // ITrigger.getTriggerName.
        switch (prefix) {
            case 1:
                return new OnceITrigger();
            case 2:
                return new SimpleITrigger();
            case 3:
                return new CalendarITrigger();
            case 4:
                return new CronExpressionITrigger();
            default:
                return null;
        }
    }

    /**
     * The trigger kind of a stored "prefix + id" number, with that id; null for an unknown prefix.
     */
    public static ITrigger createTriggerById(long prefixedId) {
        String s = String.valueOf(prefixedId);
        // The first digit picks the kind: 412 gives a cron trigger with id 12. A negative number
        // starts with '-', which maps to no kind and gives null.
        ITrigger trigger = createTrigger(s.charAt(0) - '0');
        if (trigger != null) {
            // A lone digit carries no id and gets -1, i.e. unsaved.
            trigger.setId(s.length() > 1 ? Long.parseLong(s.substring(1)) : -1);
        }
        return trigger;
    }
}
