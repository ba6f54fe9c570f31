/*
 * Draws a thin vertical divider on the right side of RecyclerView items laid out four to a row. It
 * skips the last column and entries whose first message is empty. It runs in onDrawOver, so the
 * lines are painted after and above the items.
 */
package com.mm.txh.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.txh.R;
import com.mm.txh.model.Person;

import java.util.List;

public class RightDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint rightPaint;

    private  List<Person> PersonList;

    public RightDividerDecoration(Context context, List<Person> PersonList) {
        this.PersonList = PersonList;
        rightPaint = new Paint();
        rightPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);

            final int position = parent.getChildAdapterPosition(view);

            // Positions 3, 7, 11 and so on give (position + 1) % 4 == 0 and get no line; the
            // position also indexes PersonList, so that list must match the adapter's data.
            if ((position + 1) % 4 != 0 && !"".equals(PersonList.get(position).getPersonMessage1()) ) { //计算最后一列的位置


                //获取子view的边界
                int left = view.getLeft();
                int right = view.getRight();
                int top = view.getTop();
                int bottom = view.getBottom();

                c.drawRect(right + 1, top + 20, right, bottom - 20, rightPaint);//竖线
            }
        }
    }

}
