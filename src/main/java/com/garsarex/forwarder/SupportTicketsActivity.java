package com.garsarex.forwarder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui2.PageUpdateAction;
import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's support requests, a page at a time, and one request opened. While a request is
 * open, ticketId names it and placeholder holds its status key when it was shown; a poll that
 * finds another key reopens it. The requests come from the support service; until that is
 * wired the list is empty.
 */
public final class SupportTicketsActivity extends PinGuardedActivity {
    public static final int DEFAULT_PAGE = 0;
    private static final int PAGE_SIZE = 10;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final List<JSONObject> tickets = new ArrayList<>();
    public String ticketId;
    public String placeholder;
    public int page;

    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UiFactory.dp(this, 16);
        layout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
        showPage(DEFAULT_PAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any polling chain of an open request.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** What a poll compares to tell whether a request changed: its status. */
    public static String ticketStatusKey(JSONObject ticket) {
        return ticket.optString("status", "");
    }

    /** Shows the list page, clamped to the pages there are (callers pass page - 1 and page + 1). */
    public void showPage(int requested) {
        ticketId = null;
        placeholder = null;
        int pages = Math.max(1, (tickets.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.max(0, Math.min(pages - 1, requested));
        layout.removeAllViews();
        addTitle(getString(R.string.title_support_tickets));
        if (tickets.isEmpty()) {
            addText(getString(R.string.support_tickets_empty));
            return;
        }
        int end = Math.min(tickets.size(), (page + 1) * PAGE_SIZE);
        for (int i = page * PAGE_SIZE; i < end; i++) {
            JSONObject ticket = tickets.get(i);
            String id = ticket.optString("id");
            TextView row = addText(ticket.optString("subject", id) + " · " + ticketStatusKey(ticket));
            row.setOnClickListener(v -> openTicket(id, ticket));
        }
        if (pages > 1) {
            addText(getString(R.string.support_tickets_page, page + 1, pages));
            if (page > 0) {
                addButton(getString(R.string.support_tickets_previous)).setOnClickListener(v -> new PageUpdateAction(this, page, 0).invoke());
            }
            if (page < pages - 1) {
                addButton(getString(R.string.support_tickets_next)).setOnClickListener(v -> new PageUpdateAction(this, page, 1).invoke());
            }
        }
    }

    /** Shows one request; with no ticket given, the one of that id in the list. */
    public void openTicket(String id, JSONObject ticket) {
        if (ticket == null) {
            for (JSONObject candidate : tickets) {
                if (id.equals(candidate.optString("id"))) {
                    ticket = candidate;
                }
            }
        }
        ticketId = id;
        placeholder = ticket != null ? ticketStatusKey(ticket) : null;
        layout.removeAllViews();
        addTitle(getString(R.string.support_ticket_title, id));
        if (ticket != null) {
            addText(getString(R.string.support_ticket_status, ticketStatusKey(ticket)));
            addText(ticket.optString("message"));
        }
        addButton(getString(R.string.support_ticket_back)).setOnClickListener(v -> new PageUpdateAction(this, page, 2).invoke());
    }

    private void addTitle(String text) {
        TextView title = addText(text);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private TextView addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        int padding = UiFactory.dp(this, 8);
        view.setPadding(0, padding, 0, padding);
        layout.addView(view);
        return view;
    }

    private MaterialButton addButton(String text) {
        MaterialButton button = new MaterialButton(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }
}
