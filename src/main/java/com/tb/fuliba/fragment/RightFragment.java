/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.tb.fuliba.fragment;

public class RightFragment {
}
