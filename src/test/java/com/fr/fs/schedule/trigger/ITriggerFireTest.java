package com.fr.fs.schedule.trigger;

import com.fr.data.dao.DAOSession;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.PlatformScheduler;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.json.JSONObject;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.Trigger;
import com.fr.third.org.quartz.TriggerUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Behind the SCHEDULE gate: triggers built from their JSON are stored with the schedule DAO and
 * fire through Quartz's JDBC job store on the platform database (HSQLDB).
 */
public class ITriggerFireTest {

    /**
     * Written from Quartz worker threads and read from the test thread.
     */
    static final Map FIRED = Collections.synchronizedMap(new HashMap());

    /**
     * Records the time of each fire under its job's name.
     */
    public static class RecordJob implements Job {
        public void execute(JobExecutionContext context) {
            // Locks the map itself, because the synchronized wrapper alone doesn't make
            // get-then-put one step. Two fires could otherwise each create a list.
            synchronized (FIRED) {
                List times = (List) FIRED.get(context.getJobDetail().getName());
                if (times == null) {
                    times = new ArrayList();
                    FIRED.put(context.getJobDetail().getName(), times);
                }
                times.add(Long.valueOf(System.currentTimeMillis()));
            }
        }
    }

    @BeforeClass
    public static void startScheduler() throws Exception {
        ScheduleDAOProperties props = ScheduleDAOProperties.getInstance();
        // Each trigger kind must be mapped before fromJSON saves one.
        props.addTableMapper(OnceITrigger.OBJECT_MAPPER);
        props.addTableMapper(SimpleITrigger.OBJECT_MAPPER);
        props.addTableMapper(CalendarITrigger.OBJECT_MAPPER);
        props.addTableMapper(CronExpressionITrigger.OBJECT_MAPPER);
        PlatformScheduler.start(4);
    }

    @AfterClass
    public static void stopScheduler() throws Exception {
        PlatformScheduler.stop();
    }

    private static ITrigger fromJSON(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        ITrigger trigger = TriggerFactory.createTriggerByName(jo.getString("recurrenceType")).analyzeJSON(jo);
        // Saved so later steps can load it back by id and name it to Quartz again.
        ScheduleContext.createDAOSession().save(trigger);
        return trigger;
    }

    private static void schedule(String jobName, ITrigger it) throws Exception {
        JobDetail job = new JobDetail(jobName, "test", RecordJob.class);
        Trigger trigger = it.createTrigger();
        trigger.setJobName(job.getName());
        trigger.setJobGroup(job.getGroup());
        ScheduleContext.getScheduler().scheduleJob(job, trigger);
    }

    private static List fired(String jobName) {
        List times = (List) FIRED.get(jobName);
        // A copy, so callers can read it while RecordJob keeps appending.
        return times == null ? new ArrayList() : new ArrayList(times);
    }

    private static void waitFor(String jobName, int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Doesn't fail by itself on timeout; the assertions after it do.
        while (fired(jobName).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    @Test
    public void eachKindFiresOnTime() throws Exception {
        long now = System.currentTimeMillis();
        // The next whole second plus one, 1 to 2 s ahead and without the milliseconds the format
        // drops.
        long start = (now / 1000 + 2) * 1000;
        String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start));
        ITrigger once = fromJSON("{recurrenceType:'once', startTime:'" + at + "'}");
        // Unit 1 is seconds here: one fire plus two repeats a second apart, three fires in all.
        ITrigger simple = fromJSON("{recurrenceType:'simple', startTime:'" + at + "', interval:1, intervalUnit:1, repeatCount:2}");
        ITrigger cron = fromJSON("{recurrenceType:'cron', expression:'0/1 * * * * ?'}");
        schedule("once", once);
        schedule("simple", simple);
        schedule("cron", cron);

        waitFor("once", 1, 8000);
        waitFor("simple", 3, 8000);
        waitFor("cron", 2, 8000);
        // Leaves time for any extra fire of once or simple to show before their counts are checked
        // exactly.
        Thread.sleep(1500);

        List onceTimes = fired("once");
        assertEquals(1, onceTimes.size());
        assertTrue(((Long) onceTimes.get(0)).longValue() >= start);
        List simpleTimes = fired("simple");
        // the first fire and two repeats, a second apart
        assertEquals(3, simpleTimes.size());
        long gap = ((Long) simpleTimes.get(2)).longValue() - ((Long) simpleTimes.get(0)).longValue();
        // Two one-second intervals make 2000 ms between the first and third fire; the range allows
        // for thread timing.
        assertTrue("gap " + gap, gap >= 1500 && gap <= 3000);
        assertTrue(fired("cron").size() >= 2);
    }

    @Test
    public void calendarFiresAtItsTimeOnItsDays() throws Exception {
        // 8:30 on Mondays and Wednesdays of January and July
        ITrigger calendar = fromJSON("{recurrenceType:'calendar', hours:8, minutes:30, dayType:1, weekDays:'2,4', months:'1,7',"
                + " startTime:'2030-01-01 00:00:00'}");
        // With no Quartz calendar nothing is excluded, and the first three fire times are computed
        // without scheduling.
        List times = TriggerUtils.computeFireTimes(calendar.createTrigger(), null, 3);
        Calendar c = Calendar.getInstance();
        // In Calendar numbering 2 is Monday and 4 is Wednesday. 2030-01-01 is a Tuesday, so the
        // first days are Wednesday 2, Monday 7 and Wednesday 9.
        int[][] expected = {{2030, Calendar.JANUARY, 2}, {2030, Calendar.JANUARY, 7}, {2030, Calendar.JANUARY, 9}};
        for (int i = 0; i < 3; i++) {
            c.setTime((Date) times.get(i));
            assertEquals(expected[i][0], c.get(Calendar.YEAR));
            assertEquals(expected[i][1], c.get(Calendar.MONTH));
            assertEquals(expected[i][2], c.get(Calendar.DAY_OF_MONTH));
            assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, c.get(Calendar.MINUTE));
        }
    }

    @Test
    public void storedTriggerLoadsBackAndKeepsItsQuartzName() throws Exception {
        ITrigger simple = fromJSON("{recurrenceType:'simple', interval:2, intervalUnit:2, repeatCount:5, startTime:'2030-05-01 10:00:00'}");
        DAOSession session = ScheduleContext.createDAOSession();
        SimpleITrigger loaded = (SimpleITrigger) session.load(SimpleITrigger.class, simple.getId());
        assertNotNull(loaded);
        assertEquals(simple, loaded);
        // Interval 2 in unit 2 (minutes) is 2 × 60 000 = 120000 ms.
        assertEquals(120000L, loaded.getIntervalMillis());
        // The loaded copy gives the same Quartz name as the saved one, and rescheduling below
        // relies on that.
        assertEquals(simple.createTrigger().getName(), loaded.createTrigger().getName());
        // the kind comes back from its prefixed id
        ITrigger kind = TriggerFactory.createTriggerById(Long.parseLong(loaded.getITriggerIdPrefix() + loaded.getId()));
        assertEquals(SimpleITrigger.class, kind.getClass());
        assertEquals(loaded.getId(), kind.getId());
        // updating by JSON with its id changes the stored row
        JSONObject jo = loaded.createJSONConfig();
        jo.put("interval", 3);
        ITrigger updated = TriggerFactory.createTriggerByName("simple").analyzeJSON(jo);
        session.saveOrUpdate(updated);
        assertEquals(3, ((SimpleITrigger) session.load(SimpleITrigger.class, simple.getId())).getInterval());
    }

    @Test
    public void storedTriggerNameReschedulesPausesAndDeletesItsJob() throws Exception {
        Scheduler scheduler = ScheduleContext.getScheduler();
        // as EntryManager.scheduleTask: the job keyed by task name and reportlet path
        ITrigger old = fromJSON("{recurrenceType:'once', startTime:'2040-01-01 00:00:00'}");
        JobDetail job = new JobDetail("task1", "/demo/a.cpt", RecordJob.class);
        Trigger first = old.createTrigger();
        first.setJobName(job.getName());
        first.setJobGroup(job.getGroup());
        scheduler.scheduleJob(job, first);

        // pause and resume through the job, state read through its trigger (EntryManager.stateJob)
        Trigger[] triggers = scheduler.getTriggersOfJob("task1", "/demo/a.cpt");
        assertEquals(1, triggers.length);
        scheduler.pauseJob("task1", "/demo/a.cpt");
        // Pausing the job pauses its trigger, so the state is read by the trigger's name and
        // group.
        assertEquals(Trigger.STATE_PAUSED, scheduler.getTriggerState(triggers[0].getName(), triggers[0].getGroup()));
        scheduler.resumeJob("task1", "/demo/a.cpt");
        assertEquals(Trigger.STATE_NORMAL, scheduler.getTriggerState(triggers[0].getName(), triggers[0].getGroup()));

        // reschedule: the old stored trigger gives the name Quartz knows, the new one fires now
        ITrigger now = fromJSON("{recurrenceType:'simple', interval:1, intervalUnit:1, repeatCount:0}");
        Trigger second = now.createTrigger();
        second.setJobName(job.getName());
        second.setJobGroup(job.getGroup());
        Trigger arg = old.createTrigger();
        // rescheduleJob answers null when no trigger has that name and group, so a non-null answer
        // shows the names matched.
        assertNotNull(scheduler.rescheduleJob(arg.getName(), arg.getGroup(), second));
        waitFor("task1", 1, 8000);
        assertEquals(1, fired("task1").size());

        // deleteJob may find the job gone already, because Quartz drops a non-durable job after
        // its last trigger completes.
        assertTrue(scheduler.deleteJob("task1", "/demo/a.cpt") || scheduler.getJobDetail("task1", "/demo/a.cpt") == null);
        assertEquals(null, scheduler.getJobDetail("task1", "/demo/a.cpt"));
    }
}
