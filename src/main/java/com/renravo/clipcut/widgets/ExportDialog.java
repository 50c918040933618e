/*
 * Drives the export settings. From the project's parts it builds a list of resolution options that
 * the device encoder accepts, each holding an estimated value and size label for three quality
 * levels. The user picks a resolution in a QualityPopupWindow and a quality level in a
 * ResolutionPopup. Every pick goes through refreshUi, which writes the chosen resolution, output
 * size and a frame rate straight into the VideoProject, so the project follows the dialog as the
 * user changes it. setExportClickListener looks up the button and so needs onCreate to have run.
 */
package com.renravo.clipcut.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.util.VideoEncoderHelper;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ExportDialog extends Dialog {

    private View qualityLayout;
    private View dpiLayout;
    private VideoProject videoProject;
    private TextView dpiText;
    private TextView qualityText;
    private TextView sizeText;
    private ResolutionPopup qualityPopup;
    private QualityOption selectedOption;
    private List<QualityOption> options;
    private QualityPopupWindow dpiPopup;
    /**
     * Scratch value used only inside computeOptionSizes; it holds the multiplier for the quality
     * level being computed.
     */
    private float levelScale = 1f;

    /**
     * Lower end of the interpolation in computeOptionSizes. A scale of 0 gives baseSize, and a
     * scale of 1 gives the DpiLevel's bitrate.
     */
    private int baseSize = 1000 * 100;
    private long durationMs;

    public ExportDialog(@NonNull Context context, VideoProject videoProject, int themeResId) {
        super(context, themeResId);
        this.videoProject = videoProject;
        // The duration is read once here, so the size labels don't follow later changes to the
        // project's length.
        durationMs = videoProject.getDuration();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_video_quality2);

        dpiText = (TextView) findViewById(R.id.video_dpi_txt);
        qualityText = (TextView) findViewById(R.id.video_quality_txt);
        sizeText = (TextView) findViewById(R.id.video_size_txt);

        dpiText.setTypeface(ClippingApplication.TextFont);
        qualityText.setTypeface(ClippingApplication.TextFont);
        sizeText.setTypeface(ClippingApplication.TextFont);

        dpiLayout = findViewById(R.id.video_dpi_layout);


        dpiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDpiPopup();
            }
        });
        qualityLayout = findViewById(R.id.video_quality_layout);
        qualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityPopup();
            }
        });

        // buildOptions must run first: refreshUi dereferences selectedOption, which only
        // buildOptions assigns.
        buildOptions();
        refreshUi();
    }

    private void buildOptions() {
        int videoSize = 0;
        for (VideoPart videoPart : videoProject.getVideoParts()) {
            int size = Math.min(videoPart.getVideoWidth(), videoPart.getVideoHeight());
            if (videoPart instanceof ImageVideoPart) {
                size = DisplayUtil.getScreenWidth(getContext());
            }
            if (size > videoSize) {
                videoSize = size;
            }
        }

        options = new ArrayList<>();
        // Walks DpiLevel values in declaration order and stops at the first size the encoder
        // rejects. A level after a rejected one is therefore never offered, even if the encoder
        // would accept it.
        int levelCount = DpiLevel.values().length;
        VideoEncoderHelper helper = new VideoEncoderHelper();
        for (int i = 0; i < levelCount; i++) {
            DpiLevel dpiLevel = DpiLevel.values()[i];
            float videoScale = videoProject.getVideoScale();
            int w, h;
            // When videoScale is above 1, dpi fixes the height and the width is scaled up;
            // otherwise dpi fixes the width. For a dpi of 720 and a scale of 1.7778, h = 720 and w
            // = (int) 1280.0 = 1280.
            if (videoScale > 1.0f) {//横向
                h = dpiLevel.dpi;
                w = (int) (dpiLevel.dpi * videoScale);
            } else {
                w = dpiLevel.dpi;
                h = (int) (w / videoScale);
            }
            // Rounds each side down to a multiple of 16 before the encoder check. For example,
            // 1279 / 16 = 79.9375, which truncates to 79, giving 1264.
            if (w % 16 > 0) {
                w = (int) Math.abs(w / 16f) * 16;
            }
            if (h % 16 > 0) {
                h = (int) Math.abs(h / 16f) * 16;
            }
            if (helper.isSizeSupported2(w, h)) {
                QualityOption option = new QualityOption();
                option.resolution = dpiLevel;
                computeOptionSizes(option);
                options.add(option);
            } else {
                break;
            }
        }
        // The helper is released once after the loop, including when the loop ends early through
        // break.
        helper.release();

        // If the encoder rejected even the first level, DPI_320 is offered anyway without a check,
        // so the list is never empty.
        if (options.size() == 0) {
            QualityOption option = new QualityOption();
            option.resolution = DpiLevel.DPI_320;
            computeOptionSizes(option);
            options.add(option);
        }

        // After reversal, the last accepted level comes first.
        Collections.reverse(options);

        // With five options the second entry is preselected; otherwise the first is. Each option
        // starts at MEDIUM because computeOptionSizes leaves it there.
        if (options.size() == 5) {
            selectedOption = options.get(1);
        } else {
            selectedOption = options.get(0);
        }

    }

    /**
     * A new popup is built on every tap. Its callback stores the pick, refreshes the project and
     * labels, then dismisses and drops the popup.
     */
    private void showDpiPopup() {
        dpiPopup = new QualityPopupWindow(getContext(), videoProject);
        dpiPopup.setupList(options, new QualityPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(QualityOption option) {
                selectedOption = option;
                refreshUi();
                if (dpiPopup != null) {
                    dpiPopup.dismiss();
                }
                dpiPopup = null;
            }
        }, selectedOption);

        // Shifts the dropdown 16dp to the left of the anchor's left edge; the same offset is used
        // for the quality popup.
        int xOffset = DisplayUtil.dip2px(getContext(), 16);

        dpiPopup.showAsDropDown(dpiLayout, -xOffset, 0);
    }

    private void showQualityPopup() {
        qualityPopup = new ResolutionPopup(getContext(), videoProject);
        qualityPopup.showResolutions(new ResolutionPopup.OnResolutionSelectedListener() {
            @Override
            public void onResolutionSelected(QualityLevel level) {
                // The level is changed on the selected option itself. It stays with that option,
                // so switching resolution later shows the other option's own level, which is
                // MEDIUM unless it was changed.
                selectedOption.setLevel(level);
                refreshUi();
                if (qualityPopup != null) {
                    qualityPopup.dismiss();
                }
                qualityPopup = null;
            }
        }, selectedOption);
        int xOffset = DisplayUtil.dip2px(getContext(), 16);

        qualityPopup.showAsDropDown(qualityLayout, -xOffset, 0);
    }

    /**
     * Besides updating the three labels, this writes the resolution, the level's size value and a
     * frame rate of 10, 6 or 4 into videoProject. It is the only place where dialog choices reach
     * the project.
     */
    public void refreshUi() {
        videoProject.setResolution(selectedOption.resolution);
        videoProject.setOutputSize(selectedOption.getSize());

        dpiText.setText(selectedOption.resolution.dpi + getContext().getText(R.string.save_pixel).toString());
        sizeText.setText(selectedOption.getLabel());
        String quality = "";
        switch (selectedOption.level) {
            case HIGHT:
                quality = getContext().getText(R.string.high).toString();
                videoProject.setFrameRate(10);
                break;
            case MEDIUM:
                quality = getContext().getText(R.string.medium).toString();
                videoProject.setFrameRate(6);
                break;
            case LOW:
                quality = getContext().getText(R.string.low).toString();
                videoProject.setFrameRate(4);
                break;
        }
        // The quality_1 text is appended after the level word.
        quality += getContext().getText(R.string.quality_1).toString();
        qualityText.setText(quality);
    }

    /**
     * Works only after onCreate has set the content view, because before that findViewById finds
     * no btn_export.
     */
    public void setExportClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_export).setOnClickListener(listener);
    }


    public enum QualityLevel {
        HIGHT, MEDIUM, LOW
    }

    /**
     * Holds one resolution plus a size and a label for each quality level. The current level
     * decides which of these getSize, getLabel, setSize and setLabel read or write, so setLevel
     * has to come before setSize or setLabel, as in computeOptionSizes.
     */
    public static class QualityOption {

        public String highLabel;
        public String mediumLabel;
        public String lowLabel;
        public QualityLevel level = QualityLevel.MEDIUM;
        public DpiLevel resolution;
        private int highSize;
        private int mediumSize;
        private int lowSize;

        public int getSize() {
            switch (level) {
                case HIGHT:
                    return highSize;
                case MEDIUM:
                    return mediumSize;
                case LOW:
                    return lowSize;
            }
            return mediumSize;
        }

        public String getLabel() {
            switch (level) {
                case HIGHT:
                    return highLabel;
                case MEDIUM:
                    return mediumLabel;
                case LOW:
                    return lowLabel;
            }
            return mediumLabel;
        }

        public void setLevel(QualityLevel level) {
            this.level = level;
        }

        public void setLabel(String label) {
            switch (level) {
                case HIGHT:
                    highLabel = label;
                    break;
                case MEDIUM:
                    mediumLabel = label;
                    break;
                case LOW:
                    lowLabel = label;
                    break;
            }
        }

        public void setSize(int size) {
            switch (level) {
                case HIGHT:
                    highSize = size;
                    break;
                case MEDIUM:
                    mediumSize = size;
                    break;
                case LOW:
                    lowSize = size;
                    break;
            }
        }
    }

    /**
     * For each level the value is interpolated as (bitrate − baseSize) × scale + baseSize. For a
     * bitrate of 2,000,000 at MEDIUM: 1,900,000 × 0.63 + 100,000 = 1,297,000. For a 30,000 ms
     * project the label value is round(1.297 × 30) = round(38.91) = 39. Because the value is
     * rounded to a whole number before BigDecimal, the label reads "39.00M".
     */
    private void computeOptionSizes(QualityOption option) {
        DpiLevel dpiLevel = option.resolution;
        for (QualityLevel qualityLevel : QualityLevel.values()) {
            option.setLevel(qualityLevel);
            switch (qualityLevel) {
                case HIGHT:
                    levelScale = 1f;
                    break;
                case MEDIUM:
                    levelScale = 0.63f;
                    break;
                case LOW:
                    levelScale = 0.3f;
                    break;
            }

            float size = (dpiLevel.bitrate - baseSize) * levelScale + baseSize;
            option.setSize(Math.round(size));

            int roundedSize = Math.round(size / 1000000f * durationMs / 1000f);

            BigDecimal bigDecimal = new BigDecimal(roundedSize);
            float fileSize = bigDecimal.setScale(2, BigDecimal.ROUND_UP).floatValue();

            option.setLabel(String.format(Locale.US, "%.2f", fileSize) + "M");
        }
        // Resets to MEDIUM after the loop has moved through every level, so every option starts at
        // medium quality.
        option.setLevel(QualityLevel.MEDIUM);
    }
}
