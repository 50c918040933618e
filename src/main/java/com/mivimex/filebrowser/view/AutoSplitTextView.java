/*
 * Reflows the text so each line fits the view's inner width. When the size is exact and already
 * laid out, measuring calls splitText, which breaks every over-wide line by character with
 * inserted newlines. The result replaces the text before normal measuring runs.
 */
package com.mivimex.filebrowser.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 具有根据可见宽度自动拆分内容的文本视图。
 */
public class AutoSplitTextView extends AppCompatTextView {
  /**
   * When false, onMeasure leaves the text as it is.
   */
  private boolean autoSplitEnabled = true;

  public AutoSplitTextView(Context context) {
    super(context);
  }

  public AutoSplitTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 按可见宽度拆分文本.
   */
  private String splitText(TextView tv) {
    String text = tv.getText().toString();
    Paint tvPaint = tv.getPaint();
    // The measured widths below are compared against this width, which excludes horizontal
    // padding.
    float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
    // Carriage returns are dropped so CRLF text splits the same as plain newlines.
    String[] split = text.replaceAll("\r", "").split("\n");
    StringBuilder text2 = new StringBuilder();
    float lineWidth; // 当前行已占用宽度
    for (String s : split) {
      lineWidth = 0;
      if (tvPaint.measureText(s) <= tvWidth) { // 不足一行的直接添加
        text2.append(s);
      } else {
        // 拆分超过一行宽度的文字
        char[] charArray = s.toCharArray();
        for (int n = 0; n != charArray.length; n++) {
          char aChar = charArray[n]; // 单个文字
          float charWidth = tvPaint.measureText(String.valueOf(aChar)); //单个文字宽度
          lineWidth += charWidth; // 累计文字宽度
          // A character always stays on an empty line, even if it is wider than the view, so the
          // retry below cannot loop forever. With width 100 and characters 30 wide, abcd sums to
          // 30, 60, 90, then 120, so d moves down and the result is abc, then d.
          if (lineWidth <= tvWidth || lineWidth == charWidth) { // 未超过可见宽度，或为行首文字
            text2.append(aChar);
          } else { // 超过宽度进行换行，当前文字放到下一行重新处理
            text2.append("\n");
            // Stepping back makes the loop process the same character again on the fresh line.
            n -= 1;
            lineWidth = 0; // 重置当前行宽度
          }
        }
      }
      text2.append("\n");
    }

    // Every piece got a newline, so the extra one is removed unless the source ended with one.
    // Empty text ends up as an empty string.
    if (!text.endsWith("\n")) { // 原文本末尾没有换行时，去掉多加的换行
      text2.deleteCharAt(text2.length() - 1);
    }
    return text2.toString();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // splitText reads getWidth, so it needs a laid-out, exact size. setText comes before
    // super.onMeasure so the new lines are measured.
    if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY
        && View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY
        && getWidth() > 0 && getHeight() > 0 && autoSplitEnabled) {
      // 仅在宽高确定且已布局时拆分
      String text = splitText(this);
      if (!TextUtils.isEmpty(text)) {
        setText(text);
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setAutoSplitEnabled(boolean autoSplitEnabled) {
    this.autoSplitEnabled = autoSplitEnabled;
  }
}
