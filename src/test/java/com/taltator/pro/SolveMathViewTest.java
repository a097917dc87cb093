/*
 * Robolectric tests for SolveMathView. A status list of three checks flips, one row every 1.5 s,
 * from a start text with a running icon to a finished text with a check icon. After that the list
 * is hidden and a speed panel shows a kb/s figure, then a finished status. Rows are built straight
 * from the adapter, and icons are compared by the resource id Robolectric records when a drawable
 * is created.
 */
package com.taltator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SolveMathViewTest {

    /**
     * Robolectric's shadow remembers which resource a drawable was made from, so icons are
     * compared by id, not by pixels.
     */
    private static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void assertRow(ListView list, int position, String text, boolean finished) {
        // A null convertView forces a fresh row, so each check reads the adapter's current data
        // rather than a recycled view.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(text, ((TextView) row.findViewById(R.id.status_text)).getText().toString());
        assertEquals(finished ? R.drawable.icon_check_finished : R.drawable.icon_check_running,
                drawableId(((ImageView) row.findViewById(R.id.status_icon)).getDrawable()));
    }

    @Test
    public void checksFinishOneByOneThenSpeedTestRuns() {
        SolveMathView view = Screens.launch(SolveMathView.class).get();
        ListView list = view.findViewById(R.id.status_list);
        int[] start = {R.string.wifi_start, R.string.dns_start, R.string.arp_start};
        int[] done = {R.string.wifi_safe_finish, R.string.dns_safe_finish, R.string.arp_safe_finish};

        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertRow(list, i, view.getString(start[i]), false);
        }
        // Each 1.5 s step finishes row i and leaves the next row running: at 1500 ms row 0 is done
        // and row 1 runs, and by 4500 ms all three are done.
        for (int i = 0; i < 3; i++) {
            Screens.advance(1500);
            assertRow(list, i, view.getString(done[i]), true);
            if (i < 2) {
                assertRow(list, i + 1, view.getString(start[i + 1]), false);
            }
        }
        // The speed panel must stay hidden while the checks run.
        assertEquals(View.GONE, view.findViewById(R.id.test_speed).getVisibility());

        // Another 1600 ms, 6100 ms in total, hides the list as INVISIBLE (it keeps its space) and
        // shows the speed panel with the network icon.
        Screens.advance(1600);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.test_speed).getVisibility());
        assertEquals(R.drawable.icon_test_network, drawableId(view.findViewById(R.id.img_status).getBackground()));
        TextView speed = view.findViewById(R.id.text_test_speed);
        // The speed text starts with a space; for example " 120 kb/s" gives 120, which must fall
        // between 50 and 449.
        Matcher m = Pattern.compile(" (\\d+) kb/s").matcher(speed.getText());
        assertTrue(speed.getText().toString(), m.matches());
        int kbs = Integer.parseInt(m.group(1));
        assertTrue(kbs >= 50 && kbs <= 449);

        // Five seconds later the current-speed text reads network_status and the image switches to
        // the finished icon.
        Screens.advance(5000);
        assertEquals(view.getString(R.string.network_status),
                ((TextView) view.findViewById(R.id.text_current_speed)).getText().toString());
        assertEquals(R.drawable.icon_cal_finish, drawableId(view.findViewById(R.id.img_status).getBackground()));
    }

    @Test
    public void closeButtonShowsAfterThreeSecondsAndClosesThePage() {
        Screens.checkCloseButton(Screens.launch(SolveMathView.class).get());
    }

    @Test
    public void moreMenuOpensHidesAndClosesThePage() {
        // This screen's more button and menu use btn_more and menu_close as their ids.
        Screens.checkMenu(Screens.launch(SolveMathView.class).get(), R.id.btn_more, R.id.menu_close);
    }
}
