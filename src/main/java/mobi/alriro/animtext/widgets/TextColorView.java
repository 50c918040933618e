/*
 * A colour panel with three tabs (text, shadow, border) that share one RecyclerView laid out as a
 * 7-column grid. Each tab button marks itself selected, darkens its own label, greys the other two
 * and swaps in its TextColorAdapter. Each adapter wraps its own colour manager and forwards a
 * picked TextColorRes to the matching listener method. iniColorState preselects, in each adapter,
 * the entry whose colour equals the sticker's current one. Labels are hidden when DisplayUtil
 * reports a screen width below 540, and their top margin shrinks when the view is shorter than 180
 * dp.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.R;
import mobi.alriro.animtext.UITextFont;
import mobi.alriro.animtext.resources.BorderColorManager;
import mobi.alriro.animtext.resources.ShadowColorManager;
import mobi.alriro.animtext.resources.TextColorManager;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.animtext.widgets.adapter.TextColorAdapter;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class TextColorView extends FrameLayout {
    private View textButton;
    private View shadowButton;
    private View borderButton;
    private RecyclerView recyclerView;
    private TextColorAdapter textAdapter;
    private TextColorAdapter shadowAdapter;
    private TextColorAdapter borderAdapter;
    private TextColorManager textManager;
    private ShadowColorManager shadowManager;
    private BorderColorManager borderManager;
    private ChangeTextColorListener listener;
    private TextView tText;
    private TextView sText;
    private TextView bText;
    /**
     * Defers the label margin change out of onSizeChanged.
     */
    private Handler handler=new Handler();
    public TextColorView(Context context) {
        super(context);
        iniView();
    }

    public TextColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets the findViewById calls below find the inflated children.
        mInflater.inflate(R.layout.view_text_color, this, true);

        textButton = findViewById(R.id.btn_color_text);
        shadowButton = findViewById(R.id.btn_color_shadow);
        borderButton = findViewById(R.id.btn_color_border);
        tText=(TextView) findViewById(R.id.txt_color_text);
        sText=(TextView) findViewById(R.id.txt_color_shadow);
        bText=(TextView) findViewById(R.id.txt_color_border);
        tText.setTypeface(UITextFont.UIFont);
        sText.setTypeface(UITextFont.UIFont);
        bText.setTypeface(UITextFont.UIFont);
        if (DisplayUtil.getScreenWidth(getContext()) < 540) {
            tText.setVisibility(GONE);
            sText.setVisibility(GONE);
            bText.setVisibility(GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        textManager = new TextColorManager(getContext());
        borderManager=new BorderColorManager(getContext());
        shadowManager=new ShadowColorManager(getContext());

        // The click lambdas read the adapter fields at click time, so they see adapters assigned
        // later in this method.
        textButton.setOnClickListener(v -> {
            textButton.setSelected(true);
            shadowButton.setSelected(false);
            borderButton.setSelected(false);
            tText.setTextColor(Color.parseColor("#FF4A4A4A"));
            sText.setTextColor(Color.parseColor("#FF9B9B9B"));
            bText.setTextColor(Color.parseColor("#FF9B9B9B"));

            recyclerView.setAdapter(null);
            recyclerView.setAdapter(textAdapter);
        });
        shadowButton.setOnClickListener(v -> {
            textButton.setSelected(false);
            shadowButton.setSelected(true);
            borderButton.setSelected(false);
            tText.setTextColor(Color.parseColor("#FF9B9B9B"));
            sText.setTextColor(Color.parseColor("#FF4A4A4A"));
            bText.setTextColor(Color.parseColor("#FF9B9B9B"));

            recyclerView.setAdapter(null);
            recyclerView.setAdapter(shadowAdapter);
        });
        borderButton.setOnClickListener(v -> {
            textButton.setSelected(false);
            shadowButton.setSelected(false);
            borderButton.setSelected(true);
            tText.setTextColor(Color.parseColor("#FF9B9B9B"));
            sText.setTextColor(Color.parseColor("#FF9B9B9B"));
            bText.setTextColor(Color.parseColor("#FF4A4A4A"));

            recyclerView.setAdapter(null);
            recyclerView.setAdapter(borderAdapter);
        });

        // Matches the adapter set at the end of this method; the labels keep their layout-defined
        // colours until a tab is clicked.
        textButton.setSelected(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
        recyclerView.setLayoutManager(layoutManager);

        textAdapter = new TextColorAdapter(getContext(), textManager);
        // listener is read on each pick, so setListener may come after construction.
        textAdapter.setListener(res -> {
            if (listener != null) listener.onChangeText(res);
        });
        shadowAdapter = new TextColorAdapter(getContext(), shadowManager);
        shadowAdapter.setListener(res -> {
            if (listener != null) listener.onChangeShadow(res);
        });
        borderAdapter=new TextColorAdapter(getContext(),borderManager);
        borderAdapter.setListener(res -> {
            if (listener != null) listener.onChangeBorder(res);
        });
        recyclerView.setAdapter(textAdapter);
    }

    /**
     * The cast requires the label's parent to be a LinearLayout.
     */
    private void minScreenText(TextView textView) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();

        lp.topMargin = DisplayUtil.dip2px(getContext(), 1.0F);
        textView.setLayoutParams(lp);
    }

    /**
     * Uses exact int equality, alpha included, and the first matching index wins. When nothing
     * matches, that adapter's selection is left as it was.
     */
    public void iniColorState(AnimTextSticker card) {
        int color = card.getTextColor();
        for (int i = 0; i < textManager.getCount(); i++) {
            if (((TextColorRes) textManager.getRes(i)).getColor() == color) {
                textAdapter.setSelectPos(i);
                break;
            }
        }
        int shadowColor = card.getShadowColor();
        if (card.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE) {
            for (int i = 0; i < shadowManager.getCount(); i++) {
                if (((TextColorRes) shadowManager.getRes(i)).getColor() == shadowColor) {
                    shadowAdapter.setSelectPos(i);
                    break;
                }
            }
        }else{
            // With shadow alignment NONE, the stored shadow colour is ignored and fixed index 14
            // is selected.
            shadowAdapter.setSelectPos(14);
        }
        if(card.isUseBorder()){
            int borderColor = card.getBorderColor();
            for(int i = 0; i <borderManager.getCount(); i++){
                if(((TextColorRes)borderManager.getRes(i)).getColor() == borderColor){
                    borderAdapter.setSelectPos(i);
                    break;
                }
            }
        }else{
            // With the border off, index 0 is selected whatever border colour the sticker holds.
            borderAdapter.setSelectPos(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting applies the margin change after the current layout pass rather than inside it.
        if(h< DisplayUtil.dip2px(getContext(),180.0F)){
            handler.post(() -> {
                minScreenText(tText);
                minScreenText(sText);
                minScreenText(bText);
            });
        }
    }

    public void setListener(ChangeTextColorListener listener) {
        this.listener = listener;
    }

    /**
     * One method per tab, each called with the TextColorRes picked in that tab's adapter.
     */
    public interface ChangeTextColorListener {
        void onChangeText(TextColorRes res);

        void onChangeShadow(TextColorRes res);

        void onChangeBorder(TextColorRes res);
    }
}
