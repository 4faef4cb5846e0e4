/*
 * Schedules repeated issuing of a ProcessTask from a JSON configuration that gives a start and end
 * time, a one-shot flag, and an hour and minute on chosen days of chosen months. parseJSON fills
 * the fields. issueTask then either runs the task at once, when the start passed less than two
 * minutes ago, or asks nextDate for the next moment and arms a java.util.Timer for it. doIssue
 * issues the task and calls issueTask again, so each run schedules the next until onlyOnce stops
 * it or endTime passes. nextDate walks execute_month, and findDateInMonth walks the days that
 * getDaysInMonth returns.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动控制类。
 * 去分配一个多个时间控制的某个报表批量的分配
 */
public class IssueControl {
    // 所有与启动相关的常量
    public static final String START_TIME = "startTime";

    /**
     * A missing onlyOnce counts as true; parseJSON then stops before reading frequency, and the
     * task runs only at its start time.
     */
    public static final String ONLY_ONCE = "onlyOnce";

    public static final String FREQUENCY = "frequency";

    public static final String EXECUTE_MINUTE = "executeMinute";

    public static final String EXECUTE_HOUR = "executeHour";
    public static final String EXECUTE_DAY = "executeDay";

    public static final String EVERY_DAY = "everyDay";

    public static final String WEEK_DAY = "weekDay";

    public static final String MONTH_DAY = "monthDay";

    public static final String EXECUTE_MONTH = "executeMonth";

    public static final String END_TIME = "endTime";

    /**
     * Null until parsed; issueTask fills it from the task's creation time, and fills endTime from
     * ProcessManager's default, before any scheduling.
     */
    private Date startTime = null;
    private boolean onlyOnce = true;
    private int execute_minute = 0;
    private int execute_hour = 0;
    /**
     * At most one of every_day, week_day and month_day is set, chosen in that order by
     * parseExecuteDay; getDaysInMonth checks them in the same order.
     */
    private boolean every_day;
    /**
     * Weekday numbers run from Sunday as 0 to Saturday as 6, because getDaysInMonth compares them
     * with DAY_OF_WEEK - 1.
     */
    private int[] week_day;
    private int[] month_day;
    private int[] execute_month;
    private Date endTime = null;
    private JSONObject json;

    /**
     * Once true, the immediate two-minute run in issueTask is never taken again for this instance.
     */
    private boolean lazyActed = false;

    public IssueControl() {

    }

    /**
     * 类似{"startTime":"yyyy-MM-dd HH:mm:ss","endTime":"yyyy-MM-dd HH:mm:ss","frequency":{"executeHour":10,"executeDay":{"everyDay":true},"executeMonth":[1,3,5,7,9,11]}}
     *
     * @param json 启动配置
     */
    public IssueControl(JSONObject json) {
        this.json = json;
        parseJSON(json);
    }

    public void parseJSON(JSONObject json) {
        try {
            // A null result leaves the field unchanged, so issueTask later supplies a default.
            Date sd = DateUtils.string2Date(json.optString(START_TIME), true);
            if (sd != null) {
                this.startTime = sd;
            }
            this.onlyOnce = json.optBoolean(ONLY_ONCE, true);
            Date ed = DateUtils.string2Date(json.optString(END_TIME), true);
            if (ed != null) {
                this.endTime = ed;
            }
            // 如果只允许执行一次！
            if (this.onlyOnce) {
                return;
            }

            JSONObject frequencyJSON = json.optJSONObject(FREQUENCY);

            if (frequencyJSON != null) {
                execute_minute = frequencyJSON.optInt(EXECUTE_MINUTE, 0);
                execute_hour = frequencyJSON.optInt(EXECUTE_HOUR, 0);

                parseExecuteDay(frequencyJSON);

                JSONArray emj = frequencyJSON.optJSONArray(EXECUTE_MONTH);
                if (emj != null) {
                    execute_month = new int[emj.length()];
                    for (int i = 0; i < emj.length(); i++) {
                        // Calendar的月份从0开始，这里减1
                        execute_month[i] = emj.getInt(i) - 1;
                    }
                    // nextDate needs ascending months: its second loop stops at the first month
                    // later than the current one. Example: input [6,1] becomes [0,5]
                    // (January, June).
                    Arrays.sort(execute_month);
                }
            }
        } catch (Exception e) {
            // A malformed value ends parsing here; fields assigned before it keep their values and
            // the rest keep their defaults.
            FRContext.getLogger().error("error on init IssueControl!");
        }
    }

    private void parseExecuteDay(JSONObject json) {
        try {
            JSONObject edd = json.optJSONObject(EXECUTE_DAY);
            if (edd != null) {
                // Only the presence of everyDay matters; any value, even false, selects every day.
                if (edd.has(EVERY_DAY)) {
                    // 每天的某个时刻发一次！
                    every_day = true;
                } else if (edd.has(WEEK_DAY)) {
                    JSONArray weekdays = edd.getJSONArray(WEEK_DAY);
                    week_day = new int[weekdays.length()];
                    for (int i = 0; i < weekdays.length(); i ++) {
                        week_day[i] = weekdays.getInt(i);
                    }
                } else if (edd.has(MONTH_DAY)) {
                    // 表示某几天会发报表
                    JSONArray monthdays = edd.getJSONArray(MONTH_DAY);
                    month_day = new int[monthdays.length()];
                    for (int i = 0; i < monthdays.length(); i ++) {
                        month_day[i] = monthdays.getInt(i);
                    }
                    // findDateInMonth takes the first day after now, so days must be ascending.
                    Arrays.sort(month_day);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on init IssueControl!");
        }
    }

    public void issueTask(final ProcessTask task) {
        if (startTime == null) {
            startTime = task.getCreateTime();
        }
        if (this.endTime == null) {
            endTime = ProcessManager.getDefaultEndTime();
        }
        // An end before the start returns without marking the issue over, unlike the expired case
        // below.
        if (endTime.before(startTime)) {
            return;
        }
        if (endTime.before(new Date())) {
            task.makeIssueOver();
            return;
        }
        // 开始时间刚过不久时，立即执行一次
        if (!lazyActed) {
            // Example: with a start of 10:00:00 and now 10:01:30, the gap is 90,000 ms, inside the
            // 120,000 ms window, so the task runs now; at 10:03 it is outside, and nextDate
            // decides.
            long lazyTime = new Date().getTime() - startTime.getTime();
            if (lazyTime >= 0 && lazyTime < lazyTimeMil()) {
                lazyActed = true;
                //任务第一次立即启动
                doIssue(task);
                return;
            }
        }
        // A null result, when no month is configured or none is left, ends the chain without
        // calling makeIssueOver.
        Date next = nextDate();
        if (next != null) {
            // When the timer fires, doIssue runs and calls issueTask again, which builds a new
            // Timer for the following run.
            Timer timer = new Timer();
            ProcessManager.registerIssue(task.getId(), timer);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    doIssue(task);
                }
            }, next);
        }
    }

    private void doIssue(ProcessTask task) {
        try {
            task.issue();
            // After a recurring run, issueTask recomputes the next time; lazyActed is already true
            // by now, so it does not run again immediately.
            if (onlyOnce) {
                task.makeIssueOver();
                return;
            }
            issueTask(task);
        } catch (Exception e) {
            FRContext.getLogger().error("error on issue task!");
        }
    }

    private Date nextDate() {
        Calendar ca = Calendar.getInstance();
        Date now = new Date();
        ca.setTime(now);
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        // Set before any return so the immediate run in issueTask happens at most once, even when
        // the first run comes from the timer at startTime.
        lazyActed = true; // 一定执行LazyAct
        // 开始时间还没到呢
        if (startTime.after(now)) {
            // A future start is returned as it is, so the first run happens exactly at startTime,
            // whatever the month and day rules say.
            return startTime;
        }
        if (execute_month == null) {
            return null;
        }
        // 先找到今年后面的月份会执行！
        for (int i = 0; i < execute_month.length; ++i) {
            int m = execute_month[i];
            if (m >= month) {
                Date next = findDateInMonth(year, m, now);
                if (next != null) {
                    return next;
                }
            }
        }
        // 如果今年没有, 找下一年的月份去！
        for (int i = 0; i < execute_month.length; ++i) {
            int m = execute_month[i];
            // Months after the current one were already tried this year by the first loop, so
            // reaching one here means nothing in next year's earlier months qualified.
            if (m > month) { // 说明没有！就不执行了
                return null;
            }
            Date next = findDateInMonth(year + 1, m, now);
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * 在指定月份中找到now之后最近的执行时刻
     *
     * @param now Date
     */
    private Date findDateInMonth(int year, int month, Date now) {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.HOUR_OF_DAY, 23);
        int[] ints = getDaysInMonth(year, month);
        // Days come in ascending order, so the first candidate after now is the earliest. With
        // every_day, hour 10, minute 0 and now the 15th at 11:00, days 1 to 15 fail and the 16th
        // at 10:00 is returned.
        for (int i = 0; i < ints.length; ++i) {
            ca.set(Calendar.YEAR, year);
            ca.set(Calendar.MONTH, month);
            ca.set(Calendar.DAY_OF_MONTH, ints[i]);
            ca.set(Calendar.HOUR_OF_DAY, execute_hour);
            ca.set(Calendar.MINUTE, execute_minute);
            if (ca.getTime().after(now)) { // 找到了最近的时刻
                return ca.getTime();
            }
        }
        return null;
    }

    private int[] getDaysInMonth(int year, int month) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(0);
        ca.set(year, month, 1);
        int maxInMonth = DateUtils.getMonthMaxDays(year, month);
        if (every_day) {
            int[] returnValue = new int[maxInMonth];
            for (int i = 1; i <= maxInMonth; i++) {
                returnValue[i - 1] = i;
            }
            return returnValue;
        } else if (week_day != null) {
            List<Integer> list = new ArrayList<Integer>();
            for (int i = 1; i <= maxInMonth; i++) {
                ca.set(year, month, i);
                // Example: week_day [1,5] keeps Mondays and Fridays, since Calendar.MONDAY (2)
                // minus 1 is 1 and Calendar.FRIDAY (6) minus 1 is 5.
                if (ArrayUtils.indexOf(week_day, ca.get(Calendar.DAY_OF_WEEK) - 1) != -1) {
                    list.add(i);
                }
            }
            int[] ints = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ints[i] = list.get(i);
            }
            return ints;
        } else if (month_day != null) {
            // Returned as parsed and sorted; the same array serves every month.
            return month_day;
        }
        // With no day rule configured, findDateInMonth finds nothing and nextDate returns null.
        return new int[0];
    }

    private long lazyTimeMil() {
        // Two minutes: 2 * 60 * 1000 = 120,000 ms.
        return 2 * 60 * 1000;
    }

    @Override
    public String toString() {
        // Only the constructor stores json, so a control built with the no-arg constructor prints
        // as an empty string even after parseJSON.
        if (json != null) {
            return json.toString();
        } else {
            return "";
        }
    }
}
