/*
 * A round mark that can be checked: its background shows through, and a check mark is drawn over
 * it when checked. A change of state is passed to its OnFlipCheckedChangeListener.
 */
package mj.ghadir.flipcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FlipCheckBox extends View {
    private boolean checked;
    private OnFlipCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlipCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnFlipCheckedChangeListener(OnFlipCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        invalidate();
        if (listener != null)
            listener.onCheckedChanged(this, checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!checked)
            return;
        float w = getWidth(), h = getHeight();
        paint.setStrokeWidth(w / 10);
        canvas.drawLine(w * 0.27f, h * 0.52f, w * 0.44f, h * 0.69f, paint);
        canvas.drawLine(w * 0.44f, h * 0.69f, w * 0.75f, h * 0.34f, paint);
    }
}
