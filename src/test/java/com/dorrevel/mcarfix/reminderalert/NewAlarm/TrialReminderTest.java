/*
 * Checks the trial-reminder alarm end to end under Robolectric. Each test logs a seeded motorist
 * in through the Login screen, which must schedule a repeating daily alarm, then sends that
 * alarm's PendingIntent by hand and checks what follows. firings reads a counter from the
 * "notifyme" preferences, and fire waits for that counter to reach the number it is given before
 * it reads the first posted notification, so calls to fire must pass 1, 2 and 3 in turn. Backend
 * state is set through the inherited backend around the login to choose what each firing's check
 * sees.
 */
package com.dorrevel.mcarfix.reminderalert.NewAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dorrevel.mcarfix.BackendTest;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.authentication.Login;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class TrialReminderTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the test inspect scheduled alarms and fire their PendingIntents itself
     * rather than waiting for real time to pass.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Logs the seeded motorist in through the Login screen, which sets the daily alarm. */
    private ShadowAlarmManager.ScheduledAlarm logInMotorist(String email, String password) {
        Login login = typeAndLogin(email, password);
        waitFor("the login", login::isFinishing);
        // peekNextScheduledAlarm gives null when nothing is scheduled, so a login that set no
        // alarm fails on the next line with a NullPointerException rather than an assertion.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        return alarm;
    }

    private int firings() {
        // The count is stored under "unix" in the "notifyme" preferences; it reads 0 until the
        // first counted firing writes it, which is what the subscribed case relies on.
        return app.getSharedPreferences("notifyme", 0).getInt("unix", 0);
    }

    /** Fires the alarm and waits until the firing is counted; returns the notification it shows. */
    private String fire(ShadowAlarmManager.ScheduledAlarm alarm, int count) throws Exception {
        alarm.operation.send();
        // count is the total expected after this firing, for example 2 on the second call, so a
        // wrong number makes the wait fail.
        waitFor("firing " + count, () -> firings() == count);
        // get(0) throws IndexOutOfBoundsException when no notification was posted, so a firing
        // that shows nothing fails here.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        return shown.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void eachFiringCountsAndTheThirdEndsTheTrial() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = logInMotorist("jane.wanjiru@example.com", "motorist123");
        // The first firing gives the two-days text, and tapping that reminder must open
        // SubscriptionOptions.
        assertEquals("You have two days left before expiry of your trial period", fire(alarm, 1));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(SubscriptionOptions.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("You have one day left before expiry of your trial period", fire(alarm, 2));

        // The third firing ends the trial: a last reminder and a toast are shown, AlertClass is
        // started, and no alarm is left scheduled.
        assertEquals("Thank you for using AutoMend Trial Version", fire(alarm, 3));
        assertEquals("Thank you for using AutoMend free trial.", ShadowToast.getTextOfLatestToast());
        assertEquals(AlertClass.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anUnansweredCheckStillCountsTheFiringAndReminds() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = logInMotorist("jane.wanjiru@example.com", "motorist123");
        // With the backend stopped, the check gets no answer, yet the firing must still be counted
        // and the first reminder shown.
        backend.stop();
        assertEquals("You have two days left before expiry of your trial period", fire(alarm, 1));
    }

    @Test
    public void aSubscribedMotoristsAlarmIsCancelledWithoutAReminderAndTheNextMotoristGetsOne() throws Exception {
        // The account with id "1" is marked subscribed before the login, so the firing's check
        // must cancel the alarm, count nothing and post nothing.
        backend.markAccountSubscribed("1");
        ShadowAlarmManager.ScheduledAlarm alarm = logInMotorist("jane.wanjiru@example.com", "motorist123");
        // The alarm is sent directly, because fire would wait for a count that never comes.
        alarm.operation.send();
        waitFor("the alarm cancelled", () -> alarms.peekNextScheduledAlarm() == null);
        assertEquals(0, firings());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The next motorist gets a new alarm, and the count left at 0 reaches 1 with the usual
        // first reminder, so the cancellation does not carry over.
        assertEquals("You have two days left before expiry of your trial period",
                fire(logInMotorist("peter.kamau@example.com", "peter123"), 1));
    }
}
