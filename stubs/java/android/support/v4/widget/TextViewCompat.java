// Stand-in for the support library's TextViewCompat (com.android.support:support-compat, not served
// by Maven Central), which the tooltip library calls; it hands on to androidx's TextViewCompat.
package android.support.v4.widget;

import android.widget.TextView;

public final class TextViewCompat {
    private TextViewCompat() {
    }

    public static void setTextAppearance(TextView textView, int resId) {
        androidx.core.widget.TextViewCompat.setTextAppearance(textView, resId);
    }
}
