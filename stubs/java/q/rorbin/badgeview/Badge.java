// Stand-in for q.rorbin.badgeview.Badge (BadgeView 1.1.x; no reachable registry serves it).
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {

    /** Shows the badge over target; target must have a parent. */
    Badge bindTarget(View target);

    /** An android.view.Gravity value: where in the target the badge sits. */
    Badge setBadgeGravity(int gravity);

    /** 0 hides the badge; above 99 shows "99+". */
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeText(String badgeText);

    int getBadgeNumber();

    /** The text shown, or null while hidden. */
    String getBadgeText();

    /** Takes the badge away (number 0). */
    void hide(boolean animate);
}
