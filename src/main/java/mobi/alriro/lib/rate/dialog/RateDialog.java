/*
 * Runs a staged rating prompt in one dialog. The state field holds the current stage, and both
 * button listeners branch on it. Leaving the Like stage swaps the stage and redraws through
 * updateViews while the dialog stays open. Every other choice records the outcome through
 * RateManager and closes the dialog. Because the dialog is not cancelable, only the buttons can
 * end it.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import mobi.alriro.lib.rate.FeedbackListener;
import mobi.alriro.lib.rate.RateManager;
import mobi.alriro.lib.rate.R;
import mobi.alriro.lib.rate.widget.ShareAction;

/* 评分提示对话框
 */
public class RateDialog extends Dialog {
    /**
     * Stages in the order they can be reached: Like leads to Rate, Share or Suggest, and those
     * three only close the dialog.
     */
    public enum RateStage {
        Like,
        Rate,
        Suggest,
        Share
    }

    private Context context;
    private FeedbackListener rateListener;
    private ImageView rateImage;
    private ImageView feedbackImage;
    private ImageView memdaImage;
    private TextView tipsView;
    private TextView leftButtonText;
    private TextView rightButtonText;

    /**
     * Set by the constructor, and changed only by the listeners while in the Like stage.
     */
    private RateStage state = RateStage.Like;
    /**
     * Used only by the right button in the Like stage. randomChoice is checked first; otherwise
     * rateEnabled moves to Rate, and if both are false the dialog closes.
     */
    private boolean rateEnabled = true;
    private boolean randomChoice = false;

    private Typeface typeface;

    /**
     * Used only when the right button is pressed in the Share stage.
     */
    private ShareAction shareAction;

    /**
     * Passes null as the share action.
     */
    public RateDialog(Context _context, RateStage _state, FeedbackListener listener) {
        this(_context, _state, listener, null);
    }

    /**
     * Views exist only from here on, so the typeface and the initial stage are applied after
     * binding. updateViews must run last so the starting stage is drawn.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        rateImage = (ImageView) findViewById(R.id.img_rate);
        feedbackImage = (ImageView) findViewById(R.id.img_feedback);
        memdaImage = (ImageView) findViewById(R.id.img_memda);
        tipsView = (TextView) findViewById(R.id.tips);

        leftButtonText = (TextView) findViewById(R.id.leftbuttonText);
        rightButtonText = (TextView) findViewById(R.id.rightbuttonText);
        findViewById(R.id.leftbutton).setOnClickListener(new LeftButtonListener());
        findViewById(R.id.rightbutton).setOnClickListener(new RightButtonListener());
        if (typeface != null) {
            tipsView.setTypeface(typeface);
            leftButtonText.setTypeface(typeface);
            rightButtonText.setTypeface(typeface);
        }
        updateViews();
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stores the arguments only; no view is touched until onCreate.
     */
    public RateDialog(Context _context, RateStage _state, FeedbackListener _listener, ShareAction _shareAction) {
        super(_context, R.style.dialog);
        this.context = _context;
        this.state = _state;
        this.rateListener = _listener;
        this.shareAction = _shareAction;

    }

    /**
     * Each stage sets only some views, so anything it leaves alone keeps its value from the layout
     * or from the previous stage. For example, Rate never touches feedbackImage, and Share changes
     * no image visibility.
     */
    private void updateViews() {
        if (state == RateStage.Like) {
            tipsView.setText(R.string.rate_like);
            memdaImage.setVisibility(View.INVISIBLE);
            feedbackImage.setVisibility(View.INVISIBLE);
            rateImage.setVisibility(View.VISIBLE);
        }
        if (state == RateStage.Rate) {
            rateImage.setVisibility(View.INVISIBLE);
            memdaImage.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.rate_5stars);
            leftButtonText.setText(R.string.rate_5stars_left);
            rightButtonText.setText(R.string.star_rating);
        }
        if (state == RateStage.Suggest) {
            rateImage.setVisibility(View.INVISIBLE);
            feedbackImage.setVisibility(View.VISIBLE);
            tipsView.setText(R.string.rate_suggest);
            leftButtonText.setText(R.string.rate_suggest_left);
            rightButtonText.setText(R.string.rate_suggest_right);
        }
        // Share comes only from Like, so the images shown in Like stay as they were.
        if (state == RateStage.Share) {
            tipsView.setText(R.string.rate_share_remind);
            leftButtonText.setText(R.string.rate_share_left);
            rightButtonText.setText(R.string.rate_share_right);
        }
    }

    private class RightButtonListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            // The early return keeps the dialog open so the new stage can be answered. The later
            // ifs are checked one by one, but since state does not change inside them, at most one
            // of them runs.
            if (state == RateStage.Like) {
                if (randomChoice) {
                    Random rnd = new Random();
                    // nextInt(2) returns 0 or 1, so Share and Rate each come up about half the
                    // time.
                    int ret = rnd.nextInt(2);
                    if (ret == 0) {
                        state = RateStage.Share;
                    } else {
                        state = RateStage.Rate;
                    }
                    updateViews();

                    RateManager.markLiked(context);
                } else if (rateEnabled) {
                    state = RateStage.Rate;
                    updateViews();

                    RateManager.markLiked(context);
                } else {
                    RateManager.markLiked(context);
                    cancel();
                    RateManager.dismissDialog();
                }
                return;
            } else if (state == RateStage.Rate) {
                RateManager.markRated(context);
                cancel();
            }
            if (state == RateStage.Suggest) {
                RateManager.onFeedbackGiven(context, rateListener);
                cancel();
            }
            if (state == RateStage.Share) {
                shareAction.share();
                RateManager.markNotLiked(context);
                cancel();
            }

        }

    }

    /**
     * Like moves to Suggest and records not-liked. Rate records later and closes. Suggest closes
     * and also calls RateManager.dismissDialog, and Share only closes.
     */
    private class LeftButtonListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            if (state == RateStage.Like) {
                state = RateStage.Suggest;
                updateViews();
                RateManager.markNotLiked(context);
                return;
            } else if (state == RateStage.Rate) {

                RateManager.markLater(context);
                cancel();
            }
            if (state == RateStage.Suggest) {
                cancel();
                RateManager.dismissDialog();
            }
            if (state == RateStage.Share) {
                cancel();
            }
        }
    }
}
