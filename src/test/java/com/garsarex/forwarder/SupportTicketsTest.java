package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.PageUpdateAction;
import app.work.ActivityTask;
import keystore.AndroidKeyStoreStandIn;
import licenseserver.LicenseServerStandIn;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import settings.AppSettings;

/** The support requests: loaded from the licence server, paged, and an open one polled. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketsTest {
    @Before
    public void setUp() {
        // Here, not in @BeforeClass: the stand-in's TLS needs Robolectric's Conscrypt in place.
        LicenseServerStandIn.start();
        AndroidKeyStoreStandIn.install();
        LicenseServerStandIn.refuseWith(null, null);
        LicenseServerStandIn.clearRequests();
    }

    private static ShadowLooper main() {
        return org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
    }

    private static ActivityController<SupportTicketsActivity> openLoaded() throws Exception {
        ActivityController<SupportTicketsActivity> controller = Robolectric.buildActivity(SupportTicketsActivity.class).setup();
        for (int i = 0; i < 200 && !controller.get().loaded; i++) {
            Thread.sleep(25);
            main().idle();
        }
        assertTrue("the list's load ended", controller.get().loaded);
        return controller;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static JSONObject ticket(int n, String status) throws Exception {
        return new JSONObject().put("id", "T" + n).put("subject", "Subject " + n).put("status", status).put("message", "Text " + n);
    }

    private static JSONObject list(int count) throws Exception {
        JSONArray tickets = new JSONArray();
        for (int n = 1; n <= count; n++) {
            tickets.put(ticket(n, "open"));
        }
        return new JSONObject().put("ok", true).put("tickets", tickets);
    }

    @Test
    public void theListIsAskedForWithTheLicenceTokenAndTheRefusalIsShown() throws Exception {
        new AppSettings(RuntimeEnvironment.getApplication()).putSecureString("remote_license_token", "token-77");
        LicenseServerStandIn.refuseWith("support_unavailable", null);
        SupportTicketsActivity tickets = openLoaded().get();
        Map<String, String> request = LicenseServerStandIn.takeRequestNow();
        assertNotNull(request);
        assertEquals("GET", request.get("method"));
        assertEquals(SupportTicketsActivity.TICKETS_PATH, request.get("path"));
        assertEquals("Bearer token-77", request.get("authorization"));
        assertNotNull(request.get("x-signature"));
        assertEquals("support_unavailable", tickets.refusal);
        String shown = texts(tickets.getWindow().getDecorView());
        assertTrue(shown, shown.contains("support_unavailable"));
        assertFalse(shown, shown.contains("No requests yet"));
    }

    @Test
    public void withoutALicenceTokenNothingIsSentAndTheReasonIsShown() throws Exception {
        SupportTicketsActivity tickets = openLoaded().get();
        assertNull(LicenseServerStandIn.takeRequestNow());
        assertEquals("not_activated", tickets.refusal);
    }

    @Test
    public void pagesStayInRangeAtBothEnds() throws Exception {
        SupportTicketsActivity tickets = openLoaded().get();
        tickets.onReply(list(25), null, null);
        assertNull(tickets.refusal);
        String first = texts(tickets.getWindow().getDecorView());
        assertTrue(first, first.contains("Subject 10 · open") && !first.contains("Subject 11") && first.contains("Page 1 of 3"));
        assertFalse(first, first.contains("Previous"));
        new PageUpdateAction(tickets, tickets.page, 0).invoke();
        assertEquals(0, tickets.page);
        new PageUpdateAction(tickets, 2, 1).invoke();
        assertEquals(2, tickets.page);
        String last = texts(tickets.getWindow().getDecorView());
        assertTrue(last, last.contains("Subject 25") && !last.contains("Subject 20") && last.contains("Page 3 of 3"));
        assertFalse(last, last.contains("Next"));
        new PageUpdateAction(tickets, tickets.page, 1).invoke();
        assertEquals(2, tickets.page);
    }

    @Test
    public void anOpenTicketIsPolledEveryFourSecondsUntilTheScreenCloses() throws Exception {
        new AppSettings(RuntimeEnvironment.getApplication()).putSecureString("remote_license_token", "token-77");
        ActivityController<SupportTicketsActivity> controller = openLoaded();
        SupportTicketsActivity tickets = controller.get();
        tickets.onReply(list(3), null, null);
        LicenseServerStandIn.clearRequests();
        tickets.openTicket("T2", null);
        assertEquals("open", tickets.placeholder);
        String shown = texts(tickets.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Request T2") && shown.contains("Status: open") && shown.contains("Text 2"));
        for (int poll = 0; poll < 2; poll++) {
            main().idleFor(Duration.ofMillis(3900));
            assertNull(LicenseServerStandIn.takeRequestNow());
            main().idleFor(Duration.ofMillis(100));
            Map<String, String> request = LicenseServerStandIn.takeRequest();
            assertNotNull("poll " + poll, request);
            assertEquals(SupportTicketsActivity.TICKETS_PATH, request.get("path"));
            // The refusal gives no fresh ticket, so ActivityTask posts the next poll.
            for (int i = 0; i < 200 && main().getNextScheduledTaskTime().isZero(); i++) {
                Thread.sleep(25);
                main().idle();
            }
        }
        controller.pause().stop().destroy();
        main().idleFor(Duration.ofSeconds(10));
        assertNull(LicenseServerStandIn.takeRequest());
    }

    @Test
    public void aPollReplyReopensAChangedTicketAndIsDroppedForAnotherOrAClosedScreen() throws Exception {
        ActivityController<SupportTicketsActivity> controller = openLoaded();
        SupportTicketsActivity tickets = controller.get();
        tickets.onReply(list(3), null, null);
        tickets.openTicket("T1", null);
        int[] polls = {0};
        Runnable poll = () -> polls[0]++;

        new ActivityTask(tickets, "T1", ticket(1, "open"), poll, 3).run();
        main().idleFor(Duration.ofMillis(3999));
        assertEquals(0, polls[0]);
        main().idleFor(Duration.ofMillis(1));
        assertEquals(1, polls[0]);
        new ActivityTask(tickets, "T1", null, poll, 3).run();
        main().idleFor(Duration.ofSeconds(4));
        assertEquals(2, polls[0]);

        // A changed status reopens the ticket with what the list now holds.
        tickets.tickets.set(0, ticket(1, "answered"));
        new ActivityTask(tickets, "T1", tickets.tickets.get(0), poll, 3).run();
        assertEquals("answered", tickets.placeholder);
        assertTrue(texts(tickets.getWindow().getDecorView()).contains("Status: answered"));

        tickets.openTicket("T3", null);
        new ActivityTask(tickets, "T1", ticket(1, "answered"), poll, 3).run();
        assertEquals("T3", tickets.ticketId);
        controller.pause().stop().destroy();
        new ActivityTask(tickets, "T3", ticket(3, "open"), poll, 3).run();
        main().idleFor(Duration.ofSeconds(10));
        assertEquals(2, polls[0]);
    }
}
