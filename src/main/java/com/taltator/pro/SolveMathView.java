/*
 * Runs a staged network check screen. Three status rows start as pending and are replaced by
 * finished rows at 1.5, 3 and 4.5 seconds, with the list scrolling on after the first two. At 6
 * seconds the list is hidden and a 5-second speed test shows a random value every 300 ms before
 * showing the final status. A loading animation runs from creation until the speed test ends, and
 * onDestroy removes the posted callbacks and cancels the speed timer.
 */
package com.taltator.pro;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.objjson.JsonObj;

import java.util.ArrayList;
import java.util.Random;

public class SolveMathView extends UtilView {

    private ListView statusList;

    /**
     * Filled with three pending rows in initViews; the delayed steps replace rows 0, 1 and 2 by
     * index, so all three must exist beforehand.
     */
    private ArrayList<StatusItem> statusItems;

    private TextView speedText;

    private StatusAdapter statusAdapter;

    private LinearLayout speedLayout;

    private ImageView loadingImage;

    private Animation loadingAnimation;

    private RelativeLayout moreButton;

    /**
     * Null until the speed test starts at 6 seconds, hence the null check in onDestroy.
     */
    private CountDownTimer speedTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effectwf);

        bindCloseButton();

        // Passes this screen's action key to JsonObj.acToR on entry; the menu click passes the
        // same key to tcToR.
        JsonObj.acToR(Constants.ActionKeys.SPEECH_EQU_KEY);

        // initViews creates the adapter and rows used just below, so it must run before the
        // adapter calls.
        initViews();
        scheduleCloseButton();
        startLoading();

        statusAdapter.setItems(statusItems);
        statusAdapter.notifyDataSetChanged();

        // Mark the checks as finished one after another, then show the speed test
        runOnUi(new Runnable() {
            @Override
            public void run() {

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusItems.set(0, new StatusItem(getResources().getString(R.string.wifi_safe_finish), true));
                        statusAdapter.setItems(statusItems);
                        statusAdapter.notifyDataSetChanged();
                        // Moves the list to the next pending row, 500 ms after this update.
                        scrollStatusTo(1);
                    }
                }, SolveMathView.this, 1500);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusItems.set(1, new StatusItem(getResources().getString(R.string.dns_safe_finish), true));
                        statusAdapter.setItems(statusItems);
                        statusAdapter.notifyDataSetChanged();
                        scrollStatusTo(2);
                    }
                }, SolveMathView.this, 3000);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusItems.set(2, new StatusItem(getResources().getString(R.string.arp_safe_finish), true));
                        statusAdapter.setItems(statusItems);
                        statusAdapter.notifyDataSetChanged();
                    }
                }, SolveMathView.this, 4500);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusList.setVisibility(View.INVISIBLE);
                        speedLayout.setVisibility(View.VISIBLE);
                        // Swaps the status icon to the network test image as the speed panel
                        // appears.
                        findViewById(R.id.img_status).setBackground(getResources().getDrawable(R.drawable.icon_test_network));

                        startSpeedTest();
                    }
                }, SolveMathView.this, 6000);
            }
        });
    }

    private void startSpeedTest() {
        final Random random = new Random();
        // 5000 ms at 300 ms intervals gives about 16 readings, each a random speed from 50 to 449
        // kb/s.
        speedTimer = new CountDownTimer(5000, 300) {
            @Override
            public void onTick(long l) {
                final int speed = random.nextInt(400) + 50;

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        speedText.setText(" " + speed + " kb/s");
                    }
                });
            }

            @Override
            public void onFinish() {
                speedText.setVisibility(View.VISIBLE);
                // Stops the loading animation started in startLoading, in the same step as the
                // final status text and finish icon.
                loadingAnimation.cancel();
                ((TextView)findViewById(R.id.text_current_speed)).setText(getResources().getString(R.string.network_status));
                findViewById(R.id.img_status).setBackground(getResources().getDrawable(R.drawable.icon_cal_finish));
            }
        }.start();

    }

    private void scheduleCloseButton() {
        // The close button starts hidden and appears after 3000 ms.
        findViewById(R.id.btn_close).setVisibility(View.GONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
               findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
            }
        }, this, 3000);
    }

    private void startLoading() {
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.wx_anim);
        // A linear interpolator keeps the loading animation at a constant speed.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(loadingAnimation);
    }

    private void initViews() {
        speedText = findViewById(R.id.text_test_speed);
        statusList = findViewById(R.id.status_list);
        speedLayout = findViewById(R.id.test_speed);
        loadingImage = findViewById(R.id.img_l1);

        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu; the delayed task hides it again after 3000 ms if it is still
                // visible, and any exception from that check is swallowed.
                findViewById(R.id.menu_close).setVisibility(View.VISIBLE);

                // Hide the menu again after a short while
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (findViewById(R.id.menu_close).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.menu_close).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, SolveMathView.this, 3000);
            }
        });

        findViewById(R.id.menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the menu reports with tcToR, hides the menu and closes the page.
                JsonObj.tcToR(Constants.ActionKeys.SPEECH_EQU_KEY);
                findViewById(R.id.menu_close).setVisibility(View.GONE);
                closePage(SolveMathView.this, true);
            }
        });

        // A tap anywhere on the root view dismisses an open menu and does nothing else.
        findViewById(R.id.layout_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.menu_close).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.menu_close).setVisibility(View.GONE);
                }
            }
        });

        // The adapter is attached while empty; onCreate hands it these rows after initViews
        // returns.
        statusAdapter = new StatusAdapter(this);
        statusList.setAdapter(statusAdapter);
        statusItems = new ArrayList<>();
        statusItems.add(new StatusItem(getResources().getString(R.string.wifi_start), false));
        statusItems.add(new StatusItem(getResources().getString(R.string.dns_start), false));
        statusItems.add(new StatusItem(getResources().getString(R.string.arp_start), false));
    }

    private void bindCloseButton() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    UtilView.closePage(SolveMathView.this, true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UtilView.removeCallbacks(this);
        if (speedTimer != null) {
            speedTimer.cancel();
        }
    }

    /**
     * Scrolls 500 ms after being called, through the same postDelayed as the other steps, so
     * onDestroy's removeCallbacks also cancels it.
     */
    private void scrollStatusTo(final int position) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                statusList.smoothScrollToPosition(position);
            }
        }, this, 500);
    }
}
