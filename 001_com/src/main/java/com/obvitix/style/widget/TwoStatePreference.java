package com.obvitix.style.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A preference that is on or off: its state is kept (persisted when the preference is), and the
 * subclass's widget shows it.
 */
public class TwoStatePreference extends Preference {
    boolean checked;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Stores the state and rebinds the view. */
    public void setCheckedState(boolean checked) {
        // An unchanged state neither persists nor rebinds.
        if (this.checked != checked) {
            this.checked = checked;
            // Stores nothing when the preference is not persistent.
            persistBoolean(checked);
            notifyChanged();
        }
    }

    public void setSwitchChecked(boolean checked) {
        setCheckedState(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring falls back to the current state; otherwise defaultValue must be a non-null
        // Boolean, or unboxing throws.
        setCheckedState(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(android.content.res.TypedArray a, int index) {
        // A missing default reads as false.
        return a.getBoolean(index, false);
    }

    /** Shows the summary, or hides its view when there is none. */
    void syncSummaryView(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        // A layout without android.R.id.summary is left as it is.
        if (summaryView != null) {
            CharSequence summary = getSummary();
            summaryView.setText(summary);
            // A null or empty summary hides the view.
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
    }
}
