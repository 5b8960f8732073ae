/*
 * Runs one page change for the support tickets screen: kind 0 shows the page before the stored
 * page, kind 1 the page after it, and any other kind shows the stored page again. Each result goes
 * to showPage.
 */
package app.ui2;

import com.garsarex.forwarder.SupportTicketsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PageUpdateAction implements Function0 {
    public final int kind;
    public final SupportTicketsActivity activity;
    public final int page;

    public PageUpdateAction(SupportTicketsActivity context, int page, int kind) {
        this.kind = kind;
        this.activity = context;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int pageIndex = this.page;
        SupportTicketsActivity activity = this.activity;
        // With page 3, kind 0 asks for 2, kind 1 for 4 and any other kind for 3. Nothing is
        // clamped here, so page 0 with kind 0 passes -1.
        switch (this.kind) {
            case 0:
                int defaultPage = SupportTicketsActivity.DEFAULT_PAGE;
                pageIndex--;
                activity.showPage(pageIndex);
                return unit;
            case 1:
                int defaultPage2 = SupportTicketsActivity.DEFAULT_PAGE;
                pageIndex++;
                activity.showPage(pageIndex);
                return unit;
            default:
                int defaultPage3 = SupportTicketsActivity.DEFAULT_PAGE;
                activity.showPage(pageIndex);
                return unit;
        }
    }
}
