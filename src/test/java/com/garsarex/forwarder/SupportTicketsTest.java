package com.garsarex.forwarder;

import static org.junit.Assert.*;

import app.ui2.PageUpdateAction;
import app.work.ActivityTask;
import licenseserver.LicenseServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import settings.AppSettings;

/** The support requests: loaded with the licence token, paged, an open one polled. */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketsTest {
    private static String shown(SupportTicketsActivity a) {
        return ShadowView.innerText(a.getWindow().getDecorView());
    }

    @Test
    public void listLoadsWithTheTokenShowsPagesAndPollsAnOpenTicket() throws Exception {
        new AppSettings(RuntimeEnvironment.getApplication()).putSecureString("remote_license_token", "token-77");
        LicenseServerStandIn.clearRequests();
        LicenseServerStandIn.refuseWith("support_unavailable", null);
        ActivityController<SupportTicketsActivity> c = Robolectric.buildActivity(SupportTicketsActivity.class).setup();
        SupportTicketsActivity t = c.get();
        // The load runs off the main thread, so the test waits up to 400 times 25 ms, about 10 s.
        // Idling the main looper on each pass delivers the reply, and the loaded flag ends the
        // wait.
        for (int i = 0; i < 400 && !t.loaded; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Clears the refusal so that later requests get a normal reply.
        LicenseServerStandIn.refuseWith(null, null);
        // The stored token must reach the server as a Bearer authorization header.
        assertEquals("Bearer token-77", LicenseServerStandIn.takeRequestNow().get("authorization"));
        assertTrue(shown(t), shown(t).contains("support_unavailable"));

        JSONArray list = new JSONArray();
        for (int n = 1; n <= 25; n++) {
            list.put(new JSONObject().put("id", "T" + n).put("status", "open").put("message", "Text " + n));
        }
        t.onReply(new JSONObject().put("ok", true).put("tickets", list), null, null);
        assertTrue(shown(t), shown(t).endsWith("T10 · open Page 1 of 3 Next"));
        // The page index is expected to stay at 0.
        new PageUpdateAction(t, 0, 0).invoke();
        assertEquals(0, t.page);
        // The last page holds the remaining five tickets and offers only Previous.
        new PageUpdateAction(t, 2, 1).invoke();
        assertTrue(shown(t), shown(t).endsWith("requests T21 · open T22 · open T23 · open T24 · open T25 · open Page 3 of 3 Previous"));

        t.openTicket("T1", null);
        assertTrue(shown(t), shown(t).endsWith("T1 Status: open Text 1 Back to the list"));
        JSONObject first = t.tickets.get(0);
        int[] polls = {0};
        Runnable poll = () -> polls[0]++;
        new ActivityTask(t, "T1", first, poll, 3).run();
        new ActivityTask(t, "T2", null, poll, 3).run();
        new ActivityTask(t, "T1", first.put("status", "answered"), poll, 3).run();
        // After the answered status arrives for the open ticket, the screen must show it.
        assertEquals("answered", t.placeholder);
        // Nothing may be polled within 3999 ms, and the next millisecond must bring a tickets
        // request, so the delay is 4000 ms.
        ShadowLooper.idleMainLooper(3999);
        assertEquals(0, polls[0]);
        ShadowLooper.idleMainLooper(1);
        assertEquals(SupportTicketsActivity.TICKETS_PATH, LicenseServerStandIn.takeRequest().get("path"));
        new ActivityTask(t, "T1", first, poll, 3).run();
        // After the screen is destroyed, another 9000 ms may not add polls: one in total is
        // expected.
        c.pause().stop().destroy();
        new ActivityTask(t, "T1", null, poll, 3).run();
        ShadowLooper.idleMainLooper(9000);
        assertEquals(1, polls[0]);
    }
}
