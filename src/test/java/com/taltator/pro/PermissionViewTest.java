/*
 * Robolectric tests for PermissionView. A boost run counts a free-memory percentage up in the
 * status text, then shows a freed amount and swaps the running mark for a done mark, while streak
 * lines animate and stop with it. The streaks run on a real background thread, so the tests sleep
 * in real time and then drain the main looper to apply what that thread posted. The close-button
 * and menu checks reuse the shared helpers in Screens.
 */
package com.taltator.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PermissionViewTest {

    /**
     * The five streak line views; a line counts as shown when it is VISIBLE.
     */
    private static final int[] LINES = {R.id.ac_line1, R.id.ac_line2, R.id.ac_line3, R.id.ac_line4, R.id.ac_line5};

    private static int visibleLines(PermissionView view) {
        int count = 0;
        for (int id : LINES) {
            count += view.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    /** Lets the streak schedule's background thread run for real, then runs what it posted. */
    private static void waitForStreaks() {
        // This is a real sleep, not a looper tick: the background thread needs wall-clock time
        // before it posts anything to the main thread.
        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(700));
        // Runs one 10 ms slice so the posts from the background thread are applied before
        // visibility is read.
        Screens.advance(10);
    }

    private static int percent(TextView text, String label) {
        // The whole text must be the label, a space, digits and a percent sign; for example "label
        // 42%" gives 42. The label is quoted so its characters are matched literally.
        Matcher m = Pattern.compile(Pattern.quote(label) + " (\\d+)%").matcher(text.getText());
        // Uses the current text as the failure message, so a mismatch shows what was actually on
        // screen.
        assertTrue(text.getText().toString(), m.matches());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void boostCountsUpThenShowsResultAndDoneMark() {
        PermissionView view = Screens.launch(PermissionView.class).get();
        TextView status = view.findViewById(R.id.textView2);
        String label = view.getString(R.string.free_memory);

        waitForStreaks();
        assertTrue(visibleLines(view) > 0);

        // One second into the boost the percentage must be above zero, and two seconds later it
        // must have grown.
        Screens.advance(1000);
        int early = percent(status, label);
        Screens.advance(2000);
        int later = percent(status, label);
        assertTrue(early > 0 && later > early);

        Screens.advance(3100);
        // Builds a pattern from the boost_result format by replacing %d with a digit group and
        // adding a trailing percent sign, so a shown number of 17 gives freed = 17.
        Matcher result = Pattern.compile(view.getString(R.string.boost_result).replace("%d", "(\\d+)") + "%")
                .matcher(status.getText());
        assertTrue(status.getText().toString(), result.matches());
        int freed = Integer.parseInt(result.group(1));
        // The freed amount must fall between 10 and 29 inclusive, while the running mark is still
        // shown.
        assertTrue(freed >= 10 && freed <= 29);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ac_auto_speed).getVisibility());

        // One more second swaps the running mark for the done mark.
        Screens.advance(1000);
        assertEquals(View.GONE, view.findViewById(R.id.ac_auto_speed).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ac_auto_end_speed).getVisibility());

        // The streaks stop with the boost
        Screens.advance(2000);
        waitForStreaks();
        // Two seconds after the boost ends, no streak line may remain visible.
        assertEquals(0, visibleLines(view));
    }

    @Test
    public void streaksStopWhenThePageGoesAway() {
        ActivityController<PermissionView> controller = Screens.launch(PermissionView.class);
        // Tears the page down before moving the clock, so this shows that leaving the page alone
        // clears the streaks.
        controller.pause().stop().destroy();
        Screens.advance(2000);
        waitForStreaks();
        assertEquals(0, visibleLines(controller.get()));
    }

    @Test
    public void closeButtonShowsAfterThreeSecondsAndClosesThePage() {
        Screens.checkCloseButton(Screens.launch(PermissionView.class).get());
    }

    @Test
    public void moreMenuOpensHidesAndClosesThePage() {
        Screens.checkMenu(Screens.launch(PermissionView.class).get(), R.id.btn_more_menu, R.id.layout_menu);
    }
}
