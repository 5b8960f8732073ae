/*
 * Shows a paged list and a single request in one column, both fed by a background fetch. load runs
 * fetchTickets on a new thread and posts onReply back to the main handler. The list's own load
 * marks the page loaded and redraws it, while a poll's reply goes to ActivityTask together with
 * the request's fresh entry. showPage and openTicket both clear everything below the title and
 * cancel the pending poll, and onDestroy drops every posted callback.
 */
package com.garsarex.forwarder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.LicenseClient;
import app.ui2.PageUpdateAction;
import app.ui2.PinGuardedActivity;
import app.work.ActivityTask;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import settings.AppSettings;
import settings.RequestSigner;

/**
 * The user's support requests, a page at a time, and one opened (ticketId), polled every 4 s: a poll
 * that finds another status than placeholder reopens it. The list is a signed GET of TICKETS_PATH with
 * the licence token as Bearer: {"ok": true, "tickets": [{"id", "subject", "status", "message"}]}, or a
 * refusal {"ok": false, "error": ...} that the list shows.
 */
public final class SupportTicketsActivity extends PinGuardedActivity {
    /**
     * The first page index that onCreate asks for, before any reply exists.
     */
    public static final int DEFAULT_PAGE = 0;
    /**
     * Requests per page; showPage derives both the page count and each slice's bounds from it.
     */
    private static final int PAGE_SIZE = 10;
    /** The licence server's path for the user's support tickets. */
    public static final String TICKETS_PATH = "/api/v1/support/tickets";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced wholesale by each reply that carries a list, whether it comes from the list's load
     * or from a poll. A failed reply leaves it as it was.
     */
    public final List<JSONObject> tickets = new ArrayList<>();
    /**
     * Id of the open request, or null while the list is shown.
     */
    public String ticketId;
    /**
     * Status of the open request at the moment it was opened. It is null on the list, or when the
     * id matched nothing.
     */
    public String placeholder;
    /**
     * Zero-based page. openTicket leaves it unchanged, so the back button can hand it on.
     */
    public int page;
    /** Whether the list's load has had its reply. */
    public boolean loaded;
    /** The error code of that reply's refusal; null when the list came. */
    public String refusal;
    /** The poll of the open request; a reply of an older chain is dropped. */
    private Runnable poll;

    private LinearLayout layout;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = setScreenColumn(getText(R.string.title_support_tickets));
        // setScreenColumn puts its title TextView first, and every redraw removes only the views
        // after it.
        title = (TextView) layout.getChildAt(0);
        showPage(DEFAULT_PAGE);
        // With no chain and no id, onReply treats this as the list's own load.
        load(null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any polling chain of an open request.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** What a poll compares to tell whether a request changed: its status. */
    public static String ticketStatusKey(JSONObject ticket) {
        // A ticket without a status gives "", so both the list row and a poll then compare empty
        // strings.
        return ticket.optString("status", "");
    }

    /** Shows the list page, clamped to the pages there are (callers pass page - 1 and page + 1). */
    public void showPage(int requested) {
        ticketId = null;
        placeholder = null;
        // Ceiling division with at least one page. Example: 23 requests give (23 + 9) / 10 = 3
        // pages, so a request for page 5 shows page 2, items 20 to 22. No requests still give 1
        // page.
        int pages = Math.max(1, (tickets.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.max(0, Math.min(pages - 1, requested));
        layout.removeViews(1, layout.getChildCount() - 1);
        // Going back to the list stops the open request's scheduled poll.
        mainHandler.removeCallbacks(poll);
        title.setText(R.string.title_support_tickets);
        // Until the first reply only the loading text shows. After a refusal, the error code is
        // shown in place of the list.
        if (!loaded || refusal != null) {
            addText(layout, loaded ? getString(R.string.support_tickets_refused, refusal) : getText(R.string.support_tickets_loading));
            return;
        }
        if (tickets.isEmpty()) {
            addText(layout, getText(R.string.support_tickets_empty));
            return;
        }
        int end = Math.min(tickets.size(), (page + 1) * PAGE_SIZE);
        for (int i = page * PAGE_SIZE; i < end; i++) {
            JSONObject ticket = tickets.get(i);
            String id = ticket.optString("id");
            // Each row shows the subject (or the id when there is none) and the status. Its click
            // captures that row's JSONObject, so openTicket skips the lookup.
            addText(layout, ticket.optString("subject", id) + " · " + ticketStatusKey(ticket)).setOnClickListener(v -> openTicket(id, ticket));
        }
        // The page counter and buttons appear only when there is more than one page. Previous is
        // left out on the first page and next on the last.
        if (pages > 1) {
            addText(layout, getString(R.string.support_tickets_page, page + 1, pages));
            if (page > 0) {
                addButton(layout, getText(R.string.support_tickets_previous), v -> new PageUpdateAction(this, page, 0).invoke());
            }
            if (page < pages - 1) {
                addButton(layout, getText(R.string.onboarding_next), v -> new PageUpdateAction(this, page, 1).invoke());
            }
        }
    }

    /** Shows one request; with no ticket given, the one of that id in the list. */
    public void openTicket(String id, JSONObject ticket) {
        // Looks the ticket up by id for callers that lack the object. With duplicate ids the last
        // match wins; with no match, only the title and the back button appear.
        if (ticket == null) {
            for (JSONObject candidate : tickets) {
                if (id.equals(candidate.optString("id"))) {
                    ticket = candidate;
                }
            }
        }
        ticketId = id;
        // This status at opening is what each poll's reply is measured against.
        placeholder = ticket != null ? ticketStatusKey(ticket) : null;
        layout.removeViews(1, layout.getChildCount() - 1);
        title.setText(getString(R.string.support_ticket_title, id));
        if (ticket != null) {
            addText(layout, getString(R.string.support_ticket_status, ticketStatusKey(ticket)));
            addText(layout, ticket.optString("message"));
        }
        addButton(layout, getText(R.string.support_ticket_back), v -> new PageUpdateAction(this, page, 2).invoke());
        // Polls this request every 4 s (ActivityTask's default branch decides on each reply).
        mainHandler.removeCallbacks(poll);
        // A one-element array lets the lambda pass itself as chain, so every reply of this chain
        // carries the very Runnable that poll holds. Opening another request replaces poll, and
        // the older chain's replies are then ignored.
        Runnable[] next = new Runnable[1];
        next[0] = () -> load(next[0], id);
        poll = next[0];
        // Only the first fetch is posted here. Each run calls load, and what follows a reply is
        // left to ActivityTask.
        mainHandler.postDelayed(poll, 4000L);
    }

    /** Fetches the list off the main thread; chain and id are null for the list's own load. */
    private void load(Runnable chain, String id) {
        // The application context is what the worker thread passes on for reading settings.
        Context context = getApplicationContext();
        new Thread(() -> {
            JSONObject reply = fetchTickets(context);
            // The UI update is posted to the main looper, so onReply never runs on the worker
            // thread.
            mainHandler.post(() -> onReply(reply, chain, id));
        }, "support-tickets").start();
    }

    /** Takes a reply: a list replaces the shown one; a poll's reply goes to ActivityTask. */
    public void onReply(JSONObject reply, Runnable chain, String id) {
        // Replies that arrive after the screen closes, or from a chain other than the current
        // poll, are ignored.
        if (isFinishing() || isDestroyed() || (chain != null && chain != poll)) {
            return;
        }
        // Only an ok reply with a tickets array counts as a list, and entries that are not objects
        // are skipped.
        JSONArray list = reply.optBoolean("ok") ? reply.optJSONArray("tickets") : null;
        if (list != null) {
            tickets.clear();
            for (int i = 0; i < list.length(); i++) {
                if (list.optJSONObject(i) != null) {
                    tickets.add(list.optJSONObject(i));
                }
            }
        }
        if (chain == null) {
            loaded = true;
            // A refusal without an error field, or an ok reply that lacks tickets, reads as
            // "server_error".
            refusal = list != null ? null : reply.optString("error", "server_error");
            showPage(page);
            return;
        }
        JSONObject fresh = null;
        // The guard stops a failed poll from matching against the old list, so ActivityTask then
        // gets a null ticket.
        for (int i = 0; list != null && i < tickets.size(); i++) {
            if (id.equals(tickets.get(i).optString("id"))) {
                fresh = tickets.get(i);
            }
        }
        new ActivityTask(this, id, fresh, chain, 3).run();
    }

    /** The list from the licence server, or a refusal; never throws, as LicenseClient's calls. */
    public static JSONObject fetchTickets(Context context) {
        try {
            // Both of these refusals return without touching the network.
            if (!LicenseClient.isServerConfigured()) {
                return new JSONObject().put("ok", false).put("error", "server_not_configured");
            }
            String token = new AppSettings(context).getLicenseToken();
            if (StringsKt.isBlank(token)) {
                return new JSONObject().put("ok", false).put("error", "not_activated");
            }
            Request.Builder builder = new Request.Builder().url(LicenseClient.serverUrl + TICKETS_PATH).get();
            builder.header("Accept", "application/json");
            builder.header("Authorization", "Bearer " + token);
            // The signature covers the same path the URL uses, with an empty body.
            RequestSigner.sign(builder, TICKETS_PATH, "");
            try (Response response = LicenseClient.httpClient.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                String text = body != null ? body.string() : "";
                // A blank body parses as {}, which has no ok, so the caller counts it as refused.
                JSONObject json = new JSONObject(StringsKt.isBlank(text) ? "{}" : text);
                if (!response.isSuccessful()) {
                    // An HTTP failure forces ok to false but keeps any error field the server
                    // sent.
                    json.put("ok", false);
                }
                return json;
            }
        } catch (Exception e) {
            // Any exception, including a body that is not JSON, becomes a "network_error" refusal.
            try {
                return new JSONObject().put("ok", false).put("error", "network_error");
            } catch (org.json.JSONException never) {
                throw new IllegalStateException(never);
            }
        }
    }
}
