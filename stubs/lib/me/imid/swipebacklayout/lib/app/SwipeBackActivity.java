/* Stand-in for SwipeBackLayout's SwipeBackActivity (not served by any registry): a plain support FragmentActivity,
 * without the swipe-to-close edge, since nothing of its own is called. */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
