/*
 * Builds the help screen at runtime from a fixed tree of small inner builder objects instead of a
 * static layout. onCreate inflates the shell, then build() declares a list of themes; each theme
 * holds step items, and each step holds text or image contents. Calling build() on a theme
 * cascades down: it builds each step, which asks each content for a new View, and the resulting
 * views are appended to the container in declaration order. Every image view created along the way
 * is recorded in a shared list so onDestroy can recycle its bitmap.
 */
package com.renravo.clipcut.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ClipHelpActivity extends FragmentActivityTemplate {
    /**
     * Container from activity_help that receives the root view of every theme; it also supplies
     * the Resources used to load asset bitmaps, so it must be set before build() runs.
     */
    private LinearLayout content;
    /**
     * Every ImageView created by ImageHelpContent.getView() is appended here so onDestroy can
     * recycle it; it must be initialized before build() or the first image would fail to register.
     */
    private List<ImageView> imageViews;

    /**
     * Common type for one piece of a step's body; HelpThemeItem only calls getView(), so any
     * subclass just has to return a fresh, laid-out View each time.
     */
    private abstract class HelpContent{
        public abstract View getView();
    }

    /**
     * Content block showing one bitmap read from the app's assets, scaled to fit the screen width
     * while keeping its aspect ratio.
     */
    private class ImageHelpContent extends HelpContent{
        private String imagePath;
        private Context context;
        /**
         * Marks the final image of the page; only that view gets a large bottom margin.
         */
        private boolean isEnd;

        /**
         * Context is taken from the enclosing activity, so instances must be created while the
         * activity exists.
         */
        public ImageHelpContent(String imagePath){
            this.imagePath = imagePath;
            context = ClipHelpActivity.this;
        }

        public ImageHelpContent(String imagePath, boolean isEnd){
            this.imagePath = imagePath;
            context = ClipHelpActivity.this;
            this.isEnd = isEnd;
        }

        @Override
        public View getView() {
            // A new ImageView is made on each call, so calling getView() twice would also register
            // two views in imageViews.
            ImageView imageView = new ImageView(context);
            Bitmap bitmap;
            if (!ClippingApplication.isLowPhone){
                bitmap = AssetBitmapLoader.loadBitmap(content.getResources(),imagePath);
            }else {
                // low-end devices load a downsampled image
                bitmap = AssetBitmapLoader.loadBitmap(content.getResources(),imagePath,2);
            }
            imageView.setImageBitmap(bitmap);
            // Registering the view is what lets onDestroy release the bitmap later.
            imageViews.add(imageView);

            // Target width is the screen width minus 40dp, and the height keeps the bitmap's
            // aspect ratio; for example, a 1080px screen at 3x density gives 1080-120=960px, and a
            // 720x1280 bitmap then gets 960*1280/720 = 1706.67, truncated to 1706px.
            int newWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 40);
            // The cast to float happens after the integer multiply, so the product must fit in an
            // int; the division itself is done in float.
            float newHeight = (float) (bitmap.getHeight() *newWidth)/bitmap.getWidth();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newWidth,(int)newHeight);
            layoutParams.topMargin = DisplayUtil.dip2px(context, 10);
            if (isEnd){
                // Extra space below the last image so the end of the page does not sit flush
                // against the bottom edge.
                layoutParams.bottomMargin = DisplayUtil.dip2px(context,60);
            }
            imageView.setLayoutParams(layoutParams);
            return imageView;
        }
    }

    /**
     * Content block showing a string resource in the app font, optionally with one small inline
     * icon drawn in place of a placeholder token inside the string.
     */
    private class TextHelpContent extends HelpContent{
        private int strID;
        /**
         * -1 means no inline icon; any other value is a drawable resource id drawn over the
         * placeholder.
         */
        private int replaceImageID = -1;
        // placeholder in the string resource that is replaced by the inline image
        private String replaceStr = "!replace!";
        private Context context;
        public TextHelpContent(int strID){
            this.strID = strID;
            context = ClipHelpActivity.this;
        }
        public TextHelpContent(int strID,int replaceImageID){
            this.strID = strID;
            this.replaceImageID = replaceImageID;
            context = ClipHelpActivity.this;
        }
        @Override
        public View getView() {
            TextView textView = new TextView(context);
            textView.setTypeface(ClippingApplication.TextFont);
            textView.setTextSize(13);
            textView.setTextColor(Color.parseColor("#9B9B9B"));
            // This plain text is replaced a few lines later by the spannable built from the same
            // string.
            textView.setText(strID);
            String strName = context.getResources().getString(strID);
            SpannableString spannableString = new SpannableString(strName);

            // The icon is sized to 12dp wide, and its height follows the resource's own
            // proportions read from the decode options.
            if (replaceImageID != -1){
                Drawable drawable = getResources().getDrawable(replaceImageID);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only outWidth and outHeight of the options are used afterwards, to get the
                // resource's pixel size.
                BitmapFactory.decodeResource(getResources(),replaceImageID,options);
                float hightp = options.outHeight;
                float widthp = options.outWidth;
                int newWidth = DisplayUtil.dip2px(context,12);
                // Height = round(newWidth*height/width); for example, a 48x36 resource with
                // newWidth 36px gives round(36*36/48) = 27px. Bounds must be set, or ImageSpan
                // would draw the drawable with empty bounds.
                drawable.setBounds(0,0,newWidth,Math.round((newWidth*hightp)/widthp));
                ImageSpan imageSpan = new ImageSpan(drawable);
                // The span covers exactly the characters of the placeholder, so the icon replaces
                // the token text where it first appears in the string; later occurrences stay as
                // text.
                int startIndex = strName.indexOf(replaceStr);
                // ImageSpan draws the drawable instead of the covered characters; the string keeps
                // its full length, only its rendering changes.
                spannableString.setSpan(imageSpan,startIndex,startIndex+replaceStr.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableString);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DisplayUtil.dip2px(context,10);
            // End margin rather than right margin, so the 30dp gap follows layout direction.
            layoutParams.setMarginEnd(DisplayUtil.dip2px(context,30));
            textView.setLayoutParams(layoutParams);
            return textView;
        }
    }

    /**
     * One step of a theme: a heading from stepStrID followed by its contents stacked vertically
     * inside item_help_theme's linear layout.
     */
    private class HelpThemeItem{
        private int stepStrID;
        private List<HelpContent> helpContents;
        /**
         * Null until build() runs; the caller must call build() before getResult().
         */
        private View result;
        private Context context;

        public HelpThemeItem(int stepStrID){
            this.stepStrID = stepStrID;
            context = ClipHelpActivity.this;
            helpContents = new ArrayList<>();
        }

        /**
         * Returns this so steps can be declared as one chained expression; contents are shown in
         * the order they are added.
         */
        public HelpThemeItem addHelpContent(HelpContent helpContent){
            helpContents.add(helpContent);
            return this;
        }

        public void build(){
            // Inflated with a null parent, so the view is not attached here; the owning theme adds
            // it to its own linear layout.
            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_help_theme,null,false);
            TextView textView = view.findViewById(R.id.txt_help_step);
            textView.setText(stepStrID);
            textView.setTypeface(ClippingApplication.TextFont);
            LinearLayout linearView = view.findViewById(R.id.linear_Layout);
            // Each content's getView() runs here, so image loading and registration happen when
            // the step is built, not when it is declared.
            for (HelpContent helpContent : helpContents) {
                linearView.addView(helpContent.getView());
            }
            result = view;
        }

        public View getResult(){return result;}
    }

    /**
     * Theme subclass used as a plain divider; it passes 0 as the title id and replaces build() so
     * that id is never shown and no steps are rendered.
     */
    private class HelpLineItem extends HelpTheme{
        public HelpLineItem(){super(0);}

        @Override
        public void build() {
            // Only the divider layout is inflated; themeItems, isTop and isUpdate are ignored for
            // this type.
            result = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_help_line,null,false);
        }
    }

    /**
     * Theme subclass that renders just a section title from layout_help_title, with no steps
     * beneath it.
     */
    private class HelpTitleItem extends HelpTheme{
        public HelpTitleItem(int titleStrID){
            super(titleStrID);
        }

        @Override
        public void build() {
            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_help_title,null,false);
            TextView textView = view.findViewById(R.id.txt_help_title);
            textView.setTypeface(ClippingApplication.TextFont);
            // Uses the titleStrID field inherited from HelpTheme, which is why that field is
            // protected.
            textView.setText(titleStrID);
            result = view;
        }
    }

    /**
     * A titled group of steps and the unit that build() adds to the page; subclasses override
     * build() and fill in the protected result field themselves.
     */
    private class HelpTheme{
        protected int titleStrID;
        private List<HelpThemeItem> themeItems;
        protected View result;
        protected Context context;
        /**
         * Set only through the two-argument constructor; adds a 24dp top margin on the title row.
         */
        private boolean isTop;
        /**
         * Set through setUpdate(); adds a 20dp top margin on the title row.
         */
        private boolean isUpdate;

        public HelpTheme(int titleStrID){
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<>();
            context = ClipHelpActivity.this;
        }

        public HelpTheme(int titleStrID,boolean isTop){
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<>();
            context = ClipHelpActivity.this;
            this.isTop = isTop;
        }

        /**
         * Chaining setter returning this; the declared return type is HelpTheme, so chains stay
         * usable on subclasses as well.
         */
        public HelpTheme addHelpThemeItem(HelpThemeItem helpThemeItem){
            themeItems.add(helpThemeItem);
            return this;
        }

        public HelpTheme setUpdate(boolean isUpdate){
            this.isUpdate = isUpdate;
            return this;
        }

        public void build(){
            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_help_theme,null,false);
            TextView textView = view.findViewById(R.id.txt_help_theme);
            textView.setTypeface(ClippingApplication.TextFont);
            textView.setText(titleStrID);
            // The margin is changed on the existing params object taken from the inflated layout.
            if (isTop){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.title_layout).getLayoutParams();
                layoutParams.topMargin = DisplayUtil.dip2px(context,24);
            }
            // Checked after isTop, so when both flags are set the 20dp value overwrites the 24dp
            // one.
            if (isUpdate) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.title_layout).getLayoutParams();
                layoutParams.topMargin = DisplayUtil.dip2px(context,20);
            }
            LinearLayout linearView = view.findViewById(R.id.linear_Layout);

            // Each step is built just before being added, so all nested content views are created
            // during this loop.
            for (HelpThemeItem themeItem : themeItems) {
                themeItem.build();
                linearView.addView(themeItem.getResult());
            }
            result = view;
        }

        /**
         * Null before build(); the activity calls build() and then this in the same loop.
         */
        public View getResult() {
            return result;
        }
    }

    /**
     * Declares the whole help page as data, in display order: a title item, the themes, a divider,
     * then more themes. Nothing is drawn until the final loop builds each theme and appends it.
     */
    private void build(){
        List<HelpTheme> themes = new ArrayList<>();

        // The leading title item has no steps; its text is the title id passed here.
        themes.add(new HelpTitleItem(R.string.new_update));

        //调节视频音量
        themes.add(new HelpTheme(R.string.adjust_volume_of_video,true)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_one_video_clip))
                        .addHelpContent(new ImageHelpContent("help/img_volume_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.choose_adjust_the_volume,R.mipmap.img_volume_2_3))
                        .addHelpContent(new ImageHelpContent("help/img_volume_1_1.webp"))
                        .addHelpContent(new ImageHelpContent("help/img_volume_1_2.webp"))));

        //添加文字
        themes.add(new HelpTheme(R.string.add_text)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.add_text))
                        .addHelpContent(new ImageHelpContent("help/img_text_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.two_finger_zoom_text_box_to_adjust_font_size))
                        .addHelpContent(new ImageHelpContent("help/img_text_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.change_color_border_shadow_of_text))
                        .addHelpContent(new ImageHelpContent("help/img_text_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_4)
                        .addHelpContent(new TextHelpContent(R.string.change_font))
                        .addHelpContent(new ImageHelpContent("help/img_text_4.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_5)
                        .addHelpContent(new TextHelpContent(R.string.choose_the_animation_of_text))
                        .addHelpContent(new ImageHelpContent("help/img_text_5.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_6)
                        .addHelpContent(new TextHelpContent(R.string.drag_the_adjustment_lever_to_adjust_the_position_and_time))
                        .addHelpContent(new ImageHelpContent("help/img_text_6.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_7)
                        .addHelpContent(new TextHelpContent(R.string.long_press_to_move))
                        .addHelpContent(new ImageHelpContent("help/img_text_7.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_8)
                        .addHelpContent(new TextHelpContent(R.string.click_on_one_text_to_split_copy))
                        .addHelpContent(new ImageHelpContent("help/img_text_8.webp"))));

        //添加音乐
        themes.add(new HelpTheme(R.string.add_music)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.add_music))
                        .addHelpContent(new ImageHelpContent("help/img_music_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.drag_the_adjustment_lever_to_trim_music))
                        .addHelpContent(new ImageHelpContent("help/img_music_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.long_press_to_move))
                        .addHelpContent(new ImageHelpContent("help/img_music_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_4)
                        .addHelpContent(new TextHelpContent(R.string.click_on_music_split_or_copy_music))
                        .addHelpContent(new ImageHelpContent("help/img_music_4.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_5)
                        .addHelpContent(new TextHelpContent(R.string.adjust_the_volume))
                        .addHelpContent(new ImageHelpContent("help/img_music_5.webp"))));

        // The divider separates the themes marked with the leading title from those below it; the
        // first theme after it uses setUpdate(true) for its top margin.
        themes.add(new HelpLineItem());

        //裁剪视频
        themes.add(new HelpTheme(R.string.trim_video).setUpdate(true)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.select_a_video_clip))
                        .addHelpContent(new ImageHelpContent("help/img_trim_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.move_the_timestamp,R.mipmap.img_help_material))
                        .addHelpContent(new ImageHelpContent("help/img_trim_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.the_video_is_trim_into_two_parts))
                        .addHelpContent(new ImageHelpContent("help/img_trim_3.webp"))));

        //多个视频合并
        themes.add(new HelpTheme(R.string.merge_videos)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.enter_the_album_and_select_videos_or_photos))
                        .addHelpContent(new ImageHelpContent("help/img_merge_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.after_importing_enter_the_main_editing_interface))
                        .addHelpContent(new ImageHelpContent("help/img_merge_2_1.webp"))
                        .addHelpContent(new TextHelpContent(R.string.or_click_the_button_to_add_a_video_or_photo,R.mipmap.img_help_addvideo))
                        .addHelpContent(new ImageHelpContent("help/img_merge_2_2.webp"))));

        //缩放视频时间轴
        themes.add(new HelpTheme(R.string.zoom_video_timeline)
                .addHelpThemeItem(new HelpThemeItem(R.string.zoom_in)
                        .addHelpContent(new TextHelpContent(R.string.zoom_in_by_opening_two_fingers_on_the_video_timeline))
                        .addHelpContent(new ImageHelpContent("help/img_zoomin.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.zoom_out)
                        .addHelpContent(new TextHelpContent(R.string.zoom_out_by_pinching_two_fingers_on_the_video_timeline))
                        .addHelpContent(new ImageHelpContent("help/img_zoomout.webp"))));

        //移动视频片段
        themes.add(new HelpTheme(R.string.move_video)
                .addHelpThemeItem(new HelpThemeItem(R.string.method_1)
                        .addHelpContent(new TextHelpContent(R.string.long_press_the_video_clip_and_then_move_to_the_correct_position))
                        .addHelpContent(new ImageHelpContent("help/img_move_method_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.method_2)
                        .addHelpContent(new TextHelpContent(R.string.click_on_a_video_clip_and_click,R.mipmap.img_help_move))
                        .addHelpContent(new ImageHelpContent("help/img_move_method_2_1.webp"))
                        .addHelpContent(new ImageHelpContent("help/img_move_method_2_2.webp"))));

        //调整视频播放速度
        themes.add(new HelpTheme(R.string.adjust_video_speed)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on_a_video_clip))
                        .addHelpContent(new ImageHelpContent("help/img_speed_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.click,R.mipmap.img_help_speed))
                        .addHelpContent(new ImageHelpContent("help/img_speed_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.fast_motion)
                        .addHelpContent(new ImageHelpContent("help/img_speed_fast.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.slow_motion)
                        .addHelpContent(new ImageHelpContent("help/img_speed_slow.webp"))));

        //添加特效
        themes.add(new HelpTheme(R.string.add_effects)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on,R.mipmap.img_help_effecticon))
                        .addHelpContent(new ImageHelpContent("help/img_effect_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.select_a_effect_and_long_press))
                        .addHelpContent(new ImageHelpContent("help/img_effect_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.adjust_the_special_effects_time))
                        .addHelpContent(new ImageHelpContent("help/img_effect_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_4)
                        .addHelpContent(new TextHelpContent(R.string.long_press_to_move))
                        .addHelpContent(new ImageHelpContent("help/img_effect_4.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_5)
                        .addHelpContent(new TextHelpContent(R.string.click_on_one_effect_to_split_or_copy))
                        .addHelpContent(new ImageHelpContent("help/img_effect_5.webp"))));

        //添加贴纸和文字
        themes.add(new HelpTheme(R.string.add_stickers_and_text)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.add_stickers_or_text))
                        .addHelpContent(new ImageHelpContent("help/img_sticker_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.drag_the_adjustment_lever_to_adjust_the_position_and_time))
                        .addHelpContent(new ImageHelpContent("help/img_sticker_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.long_press_to_move))
                        .addHelpContent(new ImageHelpContent("help/img_sticker_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_4)
                        .addHelpContent(new TextHelpContent(R.string.click_on_one_sticker_to_split_or_copy))
                        .addHelpContent(new ImageHelpContent("help/img_sticker_4.webp"))));

        //添加转场
        themes.add(new HelpTheme(R.string.add_transition)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.add_more_than_two_videos_click_the_in_the_middle_of_the_video,R.mipmap.img_help_tran_none))
                        .addHelpContent(new ImageHelpContent("help/img_transition_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.select_transition))
                        .addHelpContent(new ImageHelpContent("help/img_transition_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new ImageHelpContent("help/img_transition_3.webp",true))));


        // Building and adding run in list order, so the order of themes.add calls is the on-screen
        // order.
        for (HelpTheme helpTheme : themes) {
            helpTheme.build();
            content.addView(helpTheme.getResult());
        }
    }

    /**
     * Applies the app-wide typeface to each given view id; every id must resolve to a TextView in
     * the current layout.
     */
    private void setTextFont(int... ids){
        for (int id : ids){
            TextView textView = findViewById(id);
            textView.setTypeface(ClippingApplication.TextFont);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set first; every findViewById below depends on it.
        setContentView(R.layout.activity_help);

        // Must be assigned before build(), since image contents read resources through this field.
        content = findViewById(R.id.help_content);

        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only static text from the layout needs this; text built at runtime sets its font itself.
        setTextFont(R.id.help_text);

        // Created before build() because building the image contents appends to this list.
        imageViews = new ArrayList<>();

        build();
    }

    /**
     * Runs after the views are gone from use; each registered image view is handed to
     * AssetBitmapLoader.recycle so its bitmap memory is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (ImageView imageView : imageViews) {
            AssetBitmapLoader.recycle(imageView);
        }
    }
}
