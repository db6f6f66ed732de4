// Stand-in for q.rorbin.badgeview.QBadgeView (BadgeView 1.1.x; no reachable registry serves it).
// A red circle with white text drawn over the target: bindTarget puts the target and this view in a FrameLayout
// that takes the target's place in its parent.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gravity = Gravity.END | Gravity.TOP;
    private int badgeNumber;
    private String badgeText;

    public QBadgeView(Context context) {
        super(context);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Badge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) throw new IllegalStateException("target view must have a parent");
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target, new FrameLayout.LayoutParams(params.width < 0 ? params.width : ViewGroup.LayoutParams.MATCH_PARENT,
                params.height < 0 ? params.height : ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(container, index, params);
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        badgeText = badgeNum > 99 ? "99+" : badgeNum > 0 ? String.valueOf(badgeNum) : badgeNum < 0 ? "" : null;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        badgeNumber = 1;
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    public String getBadgeText() {
        return badgeText;
    }

    @Override
    public void hide(boolean animate) {
        // The animate argument is ignored and the badge always disappears at once; the library's
        // QBadgeView plays a hide animation when animate is true.
        setBadgeNumber(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText == null) return;
        float density = getResources().getDisplayMetrics().density;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float h = badgeText.isEmpty() ? 8 * density : fm.descent - fm.ascent + 4 * density;
        float w = Math.max(h, paint.measureText(badgeText) + 8 * density);
        Rect out = new Rect();
        Gravity.apply(gravity, (int) w, (int) h, new Rect(0, 0, getWidth(), getHeight()), out, getLayoutDirection());
        paint.setColor(Color.RED);
        canvas.drawRoundRect(new RectF(out), h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(badgeText, out.exactCenterX(), out.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
    }
}
