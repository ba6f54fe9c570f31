/*
 * Robolectric tests of the two paged lists reached from the 我的 tab, the consultation records and
 * the reviews. Each test opens its list, lets pageTwice load the first page and then the next, and
 * checks the labels the rows show. The first page holds ten rows and the second one row, so a
 * short page ends paging. A doctor with no records gets a toast and an empty list.
 */
package com.mm.txh.ui.my;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.my.MySteps.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.txh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    private StandIn s;

    @Before
    public void setUp() {
        s = server();
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /** Waits for page 0 (10 rows), scrolls to the end and waits for page 1 to be appended. */
    private void pageTwice(RecyclerView rv, String path) {
        // getChildCount() > 0 makes sure rows are laid out, so scrollToEnd has a last row to
        // reach.
        waitUntil("page 0", () -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0);
        scrollToEnd(rv);
        // Eleven items means the one-row second page was appended after the first ten rather than
        // replacing them.
        waitUntil("page 1", () -> rv.getAdapter().getItemCount() == 11);
        // The second request to the path must ask for page "1", so pages count from 0.
        assertEquals("1", s.requests(path).get(1).getString("page"));
    }

    @Test
    public void recordsPageWithTheirTypeAndStateLabels() {
        meTab().findViewById(R.id.myindex_record).performClick();
        RecyclerView rv = openNext(IncompleteRecords.class).findViewById(R.id.IR_recycler);
        pageTwice(rv, "/App_Prescript/ListsDoctor");
        View first = row(rv, 0);
        assertEquals("视频咨询", text(first, R.id.type));
        assertEquals("待支付", text(first, R.id.status));
        assertEquals("赵敏", text(first, R.id.username));
        assertEquals("女 29岁", text(first, R.id.ages));
        assertEquals("¥ 50", text(first, R.id.treat_fee));
        assertEquals("2024-04-30 10:00:00", text(first, R.id.time));
        assertEquals("图文咨询", text(row(rv, 1), R.id.type));
        assertEquals("男 56岁", text(row(rv, 1), R.id.ages));
        assertEquals("交易关闭", text(row(rv, 5), R.id.status));
        // Row 10 is the single row of page 1.
        assertEquals("交易完成", text(row(rv, 10), R.id.status));
        // After a page of one row, fewer than ten, scrolling again must send no third request.
        scrollToEnd(rv);
        assertEquals("a short page is the last", 2, s.requests("/App_Prescript/ListsDoctor").size());
    }

    @Test
    public void doctorWithoutRecordsSeesNoMoreData() {
        meTab("13800000003", "345678").findViewById(R.id.myindex_record).performClick();
        RecyclerView rv = openNext(IncompleteRecords.class).findViewById(R.id.IR_recycler);
        // This account has no records: the empty answer shows this toast and leaves the adapter
        // empty.
        waitUntil("empty answer", () -> "暂无更多数据".equals(lastToast()));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void reviewsPageWithNameTextAndTime() {
        meTab().findViewById(R.id.myindex_pingjia).performClick();
        RecyclerView rv = openNext(MyPingjia.class).findViewById(R.id.pj_recycler);
        pageTwice(rv, "/App_Doctor/CommentList");
        // The comment list is requested with the logged-in doctor's id, 1.
        assertEquals("1", s.requests("/App_Doctor/CommentList").get(0).getString("doctor_id"));
        View first = row(rv, 0);
        assertEquals("赵敏", text(first, R.id.name));
        assertEquals("医生很耐心，讲解清楚。", text(first, R.id.content));
        assertEquals("2024-05-20 18:00:00", text(first, R.id.time));
        View last = row(rv, 10);
        assertEquals("钱进", text(last, R.id.name));
        assertEquals("讲得很明白。", text(last, R.id.content));
    }
}
