/*
 * A two-state preference whose row holds a LewaSwitch with the id lewaSwitchWidget. getView keeps
 * one view for the preference and rebinds it on each call. onBindView copies checked into the
 * switch: on Lollipop and later it does so at once and then attaches CheckedChangeHandler. Older
 * versions store pendingChecked and wait for the switch's onLowVersionAttached callback.
 * CheckedChangeHandler consults callChangeListener and either reverts the switch or records the
 * new state.
 */
package com.obvitix.style.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.obvitix.style.AppResources;

public class LewaSwitchPreference extends TwoStatePreference implements LewaSwitch.OnLowVersionListener {
    View switchView;
    private final CheckedChangeHandler checkedChangeListener = new CheckedChangeHandler();

    public LewaSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LewaSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LewaSwitchPreference(Context context) {
        this(context, null);
    }

    private static final String TAG = LewaSwitchPreference.class.getSimpleName();
    View cachedView;

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The first call creates and caches the view; later calls ignore convertView and rebind
        // the cached one, so the same switch instance stays with this preference.
        if (null == cachedView) {
            cachedView = super.getView(convertView, parent);
        } else {
            super.getView(cachedView, parent);
        }
        return cachedView;
    }

    @Override
    public void onLowVersionAttached() {
        // Clears and then sets the listener, so a single CheckedChangeHandler stays registered.
        if (null != switchView && switchView instanceof Checkable) {
            if (switchView instanceof CompoundButton) {
                ((CompoundButton) switchView).setOnCheckedChangeListener(null);
            }
            if (switchView instanceof CompoundButton) {
                ((CompoundButton) switchView).setOnCheckedChangeListener(checkedChangeListener);
            }
        }
    }

    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                buttonView.setChecked(!isChecked);
                return;
            }

            LewaSwitchPreference.this.setCheckedState(isChecked);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchView = view.findViewById(AppResources.Id.lewaSwitchWidget);
        Log.d(TAG, hashCode() + " onBindView view " + (switchView != null ? switchView.hashCode() : 0));
        if (switchView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The listener is removed before setChecked, so syncing the bound state does not
                // go through callChangeListener.
                if (switchView instanceof CompoundButton) {
                    ((CompoundButton) switchView).setOnCheckedChangeListener(null);
                }
                ((LewaSwitch) switchView).setChecked(checked);
                onLowVersionAttached();
            } else {
                ((LewaSwitch) switchView).pendingChecked = checked;
                ((LewaSwitch) switchView).setLowVersionListener(this);
            }
        }
        syncSummaryView(view);
    }

}
