/*
 * Image view that reports each press to a listener at once through onDown and treats a release
 * within 200 ms of that press as a click. The click is posted to the view's handler and delivered
 * to onClick 200 ms after the release. downTime links the down event to the following up event.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView{

    public interface OnDownListener{
        public void onClick();
        public void onDown(View v);
    }

    private long downTime=0;

    private OnDownListener downListener;

    public TouchImageView(Context context) {
        this(context,null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The press time is kept so the next ACTION_UP can measure how long the finger stayed
        // down.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            downTime=System.currentTimeMillis();

            if(downListener!=null){
                downListener.onDown(TouchImageView.this);
            }
        }else if(event.getAction()== MotionEvent.ACTION_UP){

            // a short press counts as a click, reported after a delay
            if(System.currentTimeMillis()-downTime<200){
                if(downListener!=null) {
                    // The runnable reads downListener when it runs, so whichever listener is set
                    // at that moment receives the click.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downListener.onClick();
                        }
                    },200);
                }
            }

        }

        // Claiming every event keeps the view receiving the rest of the gesture, including the
        // ACTION_UP that produces the click.
        return true;
    }

    public void setOnDownListener(OnDownListener listener) {
        this.downListener = listener;
    }
}
