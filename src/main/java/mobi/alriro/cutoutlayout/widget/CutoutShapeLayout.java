/*
 * A frame layout that inflates its own content and fills it with a horizontal list of shapes
 * supplied by ShapeAdapter. All three constructors funnel into the three-argument one, which
 * builds the views at once. The adapter therefore exists before any caller can register a click
 * listener, and setOnItemClickListener just forwards the listener to it.
 */
package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.widget.adapter.ShapeAdapter;

public class CutoutShapeLayout extends FrameLayout {

    private LinearLayoutManager layoutManager;
    private RecyclerView shapeList;
    private ShapeAdapter adapter;

    public CutoutShapeLayout(Context context) {
        this(context, null);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with attachToRoot true adds the layout_shape content directly under this layout,
     * so findViewById below finds shape_list among its own children.
     */
    private void initViews(){
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_shape, this,true);

        shapeList = (RecyclerView) findViewById(R.id.shape_list);

        // The list scrolls sideways, and each item's width is fixed by the adapter, not by this
        // manager.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        shapeList.setLayoutManager(layoutManager);

        adapter = new ShapeAdapter(getContext());

        shapeList.setAdapter(adapter);
    }

    public void setOnItemClickListener(ShapeAdapter.ItemClickListener listener){
        if(adapter != null){
            adapter.setOnItemClickListener(listener);
        }
    }
}
