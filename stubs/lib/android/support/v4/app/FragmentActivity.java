/* Stand-in for the support library's FragmentActivity (android.support is not served any more): the androidx FragmentActivity under its old name. */
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
	// getSupportFragmentManager() and the rest are inherited.
}
