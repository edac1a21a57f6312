/* Stand-in for the support library's Fragment (android.support is not served any more): the androidx Fragment under its old name. */
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
	// The implicit public no-argument constructor is the one the framework uses.
}
