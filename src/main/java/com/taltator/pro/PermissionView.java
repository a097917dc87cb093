/*
 * Runs an animated boost screen. A speed icon flies into a circle and shakes, and five line images
 * sweep diagonally across the screen on a 300 ms schedule. A 6-second countdown raises a
 * percentage label and then shows a random result. At 6 seconds the icon drifts, flies up and out,
 * and is replaced by a second icon that spins once; this also clears the running flag, so later
 * line ticks do nothing. onCreate binds views before bindClicks starts the scheduler and timer,
 * and onDestroy stops the scheduler, the timer and pending delayed callbacks.
 */
package com.taltator.pro;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.objjson.JsonObj;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionView extends UtilView {

    /**
     * Holds the shake started when the fly-in ends. animateSpeedView cancels it before a new move,
     * so the two animations never drive X and Y at the same time.
     */
    private AnimatorSet runningSet;

    /**
     * Screen width minus 32 dp, set in initLayout. It is the base for the icon positions and every
     * line start offset, and it stays 0 until initLayout runs.
     */
    private int trackWidth;

    /**
     * 204 dp in pixels, used as the circle diameter when placing the speed icon.
     */
    private int circleSize;

    private TextView statusText;

    private ImageView autoSpeedView;
    private ImageView autoEndSpeedView;
    private ImageView line1;
    private ImageView line2;
    private ImageView line3;
    private ImageView line4;
    private ImageView line5;

    /**
     * Holds line5 first, so index 0 (and its case 0 path in LineAnimator) animates line5, and
     * indices 1 to 4 animate line1 to line4.
     */
    private ArrayList<View> lineViews;

    private RelativeLayout moreButton;

    /**
     * Runs on the scheduler thread and only hands the work to the UI thread, because views must
     * not be touched from the scheduler thread.
     */
    Runnable cycleTask = new LineCycler();
    private ScheduledExecutorService lineScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Counts every tick; taken modulo the list size, it picks which line animates next.
     */
    private AtomicInteger lineIndex = new AtomicInteger(0);

    /**
     * True while the line sweeps should keep starting. The scheduler keeps firing after this turns
     * false, until onDestroy shuts it down.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ljcc);

        bindCloseButton();

        // Passes this screen's action key to JsonObj.acToR on entry; the menu click passes the
        // same key to tcToR.
        JsonObj.acToR(Constants.ActionKeys.SPEECH_SQUTWO_KEY);

        // initViews must come first, because bindClicks puts the line fields into the list and
        // initLayout moves autoSpeedView.
        initViews();
        bindClicks();
        initLayout();
    }

    private void bindClicks() {
        lineViews = new ArrayList<>();
        lineViews.add(line5);
        lineViews.add(line1);
        lineViews.add(line2);
        lineViews.add(line3);
        lineViews.add(line4);

        // Set before scheduling, so the very first tick already starts a line.
        running.set(true);
        // Zero initial delay, then 300 ms between runs, so a new line starts roughly every 300 ms
        // and each of the five lines comes round again about every 1.5 s.
        lineScheduler.scheduleWithFixedDelay(cycleTask, 0, 300, TimeUnit.MILLISECONDS);
        runProgress();

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu; the delayed task below hides it again if it is still visible
                // after 3000 ms.
                findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);

                // Hide the menu again after a short while
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception during the late visibility check is swallowed, so a failed
                        // lookup cannot crash the page.
                        try {
                            if (findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, PermissionView.this, 3000);
            }
        });

        findViewById(R.id.layout_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the menu itself reports with tcToR, hides the menu and closes the page.
                JsonObj.tcToR(Constants.ActionKeys.SPEECH_SQUTWO_KEY);
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                closePage(PermissionView.this, true);
            }
        });

        // A tap anywhere on the root view dismisses an open menu and does nothing else.
        findViewById(R.id.layout_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_menu).setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        moreButton = findViewById(R.id.btn_more_menu);

        autoSpeedView = findViewById(R.id.ac_auto_speed);
        autoEndSpeedView = findViewById(R.id.ac_auto_end_speed);
        line1 = findViewById(R.id.ac_line1);
        line2 = findViewById(R.id.ac_line2);
        line3 = findViewById(R.id.ac_line3);
        line4 = findViewById(R.id.ac_line4);
        line5 = findViewById(R.id.ac_line5);
        statusText = findViewById(R.id.textView2);

        // The close button only appears after a delay
        findViewById(R.id.btn_close).setVisibility(View.GONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
            }
        }, this, 3000);
    }

    private void bindCloseButton() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    UtilView.closePage(PermissionView.this, true);
                }
            }
        });
    }

    private void initLayout() {
        // Example: a 1080 px wide screen where 32 dp is 96 px gives trackWidth 984.
        trackWidth = getResources().getDisplayMetrics().widthPixels - dpToPx(this, 32f);
        circleSize = dpToPx(this, 204f);

        // The fly-in runs first, and the shake is only built in its end listener, because it needs
        // the icon's final X and Y.
        animateSpeedView(true).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                float originX = autoSpeedView.getX();
                float originY = autoSpeedView.getY();

                // Short shake once the view has arrived
                runningSet = new AnimatorSet();
                runningSet.setDuration(300);
                // Five keyframes over 300 ms. The last value leaves the icon 5 px right of where
                // it landed, and the Y animator does the same 5 px downward.
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(autoSpeedView, "X", originX , originX - 10, originX, originX + 10, originX + 5);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(autoSpeedView, "Y", originY , originY - 10, originY, originY + 10, originY + 5);
                runningSet.play(animatorX).with(animatorY);
                runningSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the line ticks, cancel stops the progress countdown, and
        // removeCallbacks drops the delayed tasks posted with this page.
        lineScheduler.shutdownNow();
        timer.cancel();
        UtilView.removeCallbacks(this);
    }

    /**
     * With circle true, the icon flies in from below and left to the circle's upper centre over
     * 500 ms. With circle false, it flies from its current spot to the upper right, above the top
     * edge, over 300 ms. Example with trackWidth 984, circleSize 612 and 96 px for 32 dp: fly-in
     * goes from (90, 612) to (396, 210), and the exit ends at (702, -96).
     */
    private AnimatorSet animateSpeedView(boolean circle) {
        if (runningSet != null) {
            runningSet.cancel();
        }

        autoSpeedView.setVisibility(View.VISIBLE);

        autoSpeedView.measure(0, 0);
        int startX;
        int startY;
        int endX;
        int endY;

        AnimatorSet set = new AnimatorSet();
        if (circle) {
            endX = trackWidth / 2 - dpToPx(this, 32f);
            endY = circleSize / 2 - dpToPx(this, 32f);
            startX = trackWidth / 2  - dpToPx(this, 32f) - circleSize / 2;
            startY = circleSize;
            set.setDuration(500);
        } else {
            // The exit starts from wherever the icon currently is, including the shake and drift
            // offsets.
            startX = (int) autoSpeedView.getX();
            startY = (int) autoSpeedView.getY();
            endX = trackWidth / 2 + circleSize / 2 - dpToPx(this, 32f);
            endY = 0 - dpToPx(this, 32f);
            set.setDuration(300);
        }

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(autoSpeedView, "X", startX, endX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(autoSpeedView, "Y", startY, endY);

        set.play(animatorX).with(animatorY);
        set.start();
        return set;
    }

    /**
     * Raised by one on each tick and reset to 0 when the countdown finishes.
     */
    private int progress = 0;

    private CountDownTimer timer;

    private void runProgress() {

        // 6000 ms at 60 ms intervals gives up to about 100 ticks, so the label climbs toward about
        // 100%. CountDownTimer can skip ticks, so the final count is not fixed.
        timer = new CountDownTimer(6000, 60) {
            class ProgressStep implements Runnable {
                @Override
                public void run() {
                    progress += 1;
                    statusText.setText(getResources().getString(R.string.free_memory) + " " + progress + "%");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick posts the increment and text update to the UI thread.
                UtilView.runOnUi(new ProgressStep());
            }

            @Override
            public void onFinish() {
                progress = 0;
                // Shows boost_result formatted with a random number from 10 to 29, followed by a
                // percent sign.
                statusText.setText(String.format(getResources().getString(R.string.boost_result), 10 + new Random().nextInt(20)) + "%");
            }

        };

        timer.start();

        // Fires at 6000 ms, about when the countdown ends. The icon drifts 50 px left and 50 px
        // down over 600 ms, then the exit move starts.
        UtilView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorSet set = new AnimatorSet();

                ObjectAnimator animatorX = ObjectAnimator.ofFloat(autoSpeedView, "X", autoSpeedView.getX(), autoSpeedView.getX() - 50);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(autoSpeedView, "Y", autoSpeedView.getY(), autoSpeedView.getY() + 50);

                set.setDuration(600);
                set.play(animatorX).with(animatorY);

                set.start();
                // The listener is attached right after start; it still receives the end event,
                // which comes later.
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateSpeedView(false).addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the exit, the moving icon is swapped for the end icon,
                                // which spins once around Y over 1000 ms.
                                autoSpeedView.setVisibility(View.GONE);
                                autoEndSpeedView.setVisibility(View.VISIBLE);

                                ObjectAnimator animator = ObjectAnimator.ofFloat(autoEndSpeedView, View.ROTATION_Y, 0, 360);
                                animator.setDuration(1000).start();
                                // Clearing the flag makes every later tick skip its line, so no
                                // new sweeps start after this point.
                                running.set(false);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        }, this, 6000);
    }

    /**
     * The scheduled task; each run posts one LineStepper to the UI thread.
     */
    class LineCycler implements Runnable {
        @Override
        public void run() {
            UtilView.runOnUi(new LineStepper());
        }

        class LineStepper implements Runnable {
            @Override
            public void run() {
                if (running.get()) {
                    // Example: on the eighth tick getAndAdd returns 7, and 7 % 5 = 2 selects
                    // line2.
                    int index = lineIndex.getAndAdd(1) % lineViews.size();
                    View view = lineViews.get(index);
                    view.setVisibility(View.VISIBLE);

                    // A failure while building or starting one sweep is swallowed, so the next
                    // tick simply tries the next line.
                    try {
                        final LineAnimator lineAnimator = new LineAnimator(view, index);
                        lineAnimator.animatorSet.start();
                        lineAnimator.animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Lines are visible only while they move and are hidden again at
                                // the end, so a finished sweep does not stay on screen.
                                lineAnimator.lineView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                lineAnimator.lineView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    // First value: just off the left edge; second: past both offsets by the view's width
    private int[] computeBounds(View lineView, int startY, int startX) {
        int[] result = new int[2];
        result[0] = -lineView.getMeasuredWidth();
        result[1] = lineView.getMeasuredWidth() + startX + startY;
        return result;
    }

    /**
     * Builds the path and AnimatorSet for one sweep in its constructor; the caller must start the
     * set and attach listeners.
     */
    private class LineAnimator {
        private long duration = 1000;
        private int startY;
        private int startX;
        private int endY;
        private int endX;
        private AnimatorSet animatorSet;
        private View lineView;
        private int lineIndex;

        private LineAnimator(View view, int index) {
            lineView = view;
            lineIndex = index;
            animateLine();
        }

        private void animateLine() {
            // The index picks the start offset and the speed. Examples with trackWidth 984: case 0
            // starts at 820 over 1000 ms, case 1 at 421 over 1000 ms, case 2 at 281 over 900 ms,
            // case 3 at 843 over 1200 ms, and case 4 at 1124 over 1500 ms, past the right side.
            switch (lineIndex) {
                case 0:
                    startY = 0;
                    startX = trackWidth / 6 * 5;
                    int[] bounds1 = computeBounds(lineView, startY, startX);
                    endX = bounds1[0];
                    endY = bounds1[1];
                    duration = 1000;
                    break;
                case 1:
                    startX = trackWidth * 3 / 7;
                    startY = 0;
                    int[] bounds2 = computeBounds(lineView, startY, startX);
                    endX = bounds2[0];
                    endY = bounds2[1];
                    duration = 1000;
                    break;
                case 2:
                    startX = trackWidth * 2 / 7;
                    startY = 0;
                    int[] bounds3 = computeBounds(lineView, startY, startX);
                    endX = bounds3[0];
                    endY = bounds3[1];
                    duration = 900;
                    break;
                case 3:
                    duration = 1200;
                    startX = trackWidth * 6 / 7;
                    startY = 0;
                    int[] bounds4 = computeBounds(lineView, startY, startX);
                    endX = bounds4[0];
                    endY = bounds4[1];
                    break;
                case 4:
                    startX = trackWidth * 8 / 7;
                    startY = 0;
                    int[] bounds5 = computeBounds(lineView, startY, startX);
                    endX = bounds5[0];
                    endY = bounds5[1];
                    duration = 1500;
                    break;
            }

            animatorSet = new AnimatorSet();
            animatorSet.setDuration(duration);
            // These move by translation, offsets from the view's layout position, unlike the
            // absolute X and Y used for the speed icon.
            ObjectAnimator ax = ObjectAnimator.ofFloat(lineView, "translationX", startX, endX);
            ObjectAnimator ay = ObjectAnimator.ofFloat(lineView, "translationY", startY, endY);
            animatorSet.play(ax).with(ay);
        }
    }
}
