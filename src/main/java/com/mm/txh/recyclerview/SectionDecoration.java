/*
 * Adds group headers to a RecyclerView grid of four items per row, using a DecorationCallback for
 * each position's group id and header text. getItemOffsets reserves topGap pixels above the first
 * row and above each item whose group differs from the item four positions earlier. onDrawOver
 * then paints a white band with the header text into that space, pinned to the top while its group
 * scrolls. A group id of "-1" gets neither space nor header.
 */
package com.mm.txh.recyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.txh.R;
import com.mm.txh.model.Person;

import java.util.List;

public class SectionDecoration extends RecyclerView.ItemDecoration {

    private DecorationCallback callback;
    private TextPaint textPaint;
    private Paint paint, paint_bottom;
    private Paint.FontMetrics fontMetrics;
    private int topGap;
    private int alignBottom;
    private List<Person> dataList;

    public SectionDecoration(List<Person> dataList, Context context, DecorationCallback callback) {
        Resources res = context.getResources();
        this.dataList = dataList;
        this.callback = callback;

        paint = new Paint();
        paint.setColor(res.getColor(R.color.white));

        paint_bottom = new Paint();
        paint_bottom.setColor(res.getColor(R.color.date_list));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#737373"));
        textPaint.setTextSize(36);
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();

        // topGap is the band height; alignBottom lifts the text baseline above the band's lower
        // edge.
        topGap = res.getDimensionPixelSize(R.dimen.sectioned_top);
        alignBottom = res.getDimensionPixelSize(R.dimen.sectioned_alignBottom);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if(callback.getGroupId(position).equals("-1")){
            return;
        }
        // Positions 0 to 3 form the first row and always get the gap, which also keeps
        // isFirstInGroup from reading position -4 or below.
        if(position < 4){
            outRect.top = topGap;
        }
        else if (isFirstInGroup(position)){//是否为组内的第一个，第一个要腾出地方来显示组名
            outRect.top = topGap;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int itemCount = state.getItemCount();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Tracks the previous child's group so only the first visible child of each group draws a
        // header; starting at "-1" lets the first child draw.
        String preGroupName = "-1";
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);

            String currentGroupName = callback.getGroupId(position);
            if (!currentGroupName.equals("-1") && !currentGroupName.equals(preGroupName)) {
                String firstLine = callback.getGroupFirstLine(position).toUpperCase();
                if (!TextUtils.isEmpty(firstLine)) {
                    int viewBottom = view.getBottom();
                    // Clamping to topGap keeps the header pinned: an item scrolled to top -30 with
                    // topGap 80 still draws its band from 0 to 80.
                    float textY = Math.max(topGap, view.getTop());

                    // If the item one row below (position+4) starts another group and this item's
                    // bottom has moved above textY, the header follows the item up. Example:
                    // viewBottom 60 gives textY 60, band -40 to 60.
                    if (position + 4 < itemCount) {
                        String nextGroupName = callback.getGroupId(position + 4);
                        if (!nextGroupName.equals(currentGroupName) && viewBottom < textY) {
                            textY = viewBottom;
                        }
                    }

                    c.drawRect(left, textY - topGap, right, textY, paint);

                    // The separator line is drawn only when the header's child is not among the
                    // first four visible children, 40 px below the band's top and inset 20 px on
                    // each side.
                    if (i > 3) {
                        c.drawRect(left + 20, textY - topGap + 40, right - 20, textY - topGap + 41, paint_bottom);
                    }
                    c.drawText(firstLine, left + 50, textY - alignBottom, textPaint);
                }
            }
            preGroupName = currentGroupName;
        }
    }

    /**
     * Compares the group with the item directly above in the four-column grid; for example
     * position 9 is first in its group when its id differs from position 5's.
     */
    private boolean isFirstInGroup(int position) {
        boolean  result;

        String group = callback.getGroupId(position);
        String preGroup = callback.getGroupId(position-4);

            result = !group.equals(preGroup);


        return result;
    }

    /**
     * getGroupId returns "-1" for items that get no header and must not return null, since equals
     * is called on its result; getGroupFirstLine's text is upper-cased before drawing.
     */
    public interface DecorationCallback {
        //返回标题
        String getGroupFirstLine(int pos);

        //返回唯一id
        String getGroupId(int pos);
    }
}
