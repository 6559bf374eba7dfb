/*
 * Shows every value of Workspace.TransitionEffect as a labelled item in a horizontal list. The
 * adapter holds the chosen effect and draws its item selected and fully opaque, the others dimmed.
 * A tap makes that effect the chosen one, stores its name in LauncherPrefs under
 * Workspace.TRANSITION_EFFECT_KEY, hands it to EditModeLayer.setRestoreEffect and rebinds the list
 * so the mark moves. Callers can mark the saved effect through setCurrentEffect before the list is
 * seen.
 */
package com.android.launcher3.editmode;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.Workspace;
import com.valvavio.launcher.model.LauncherPrefs;

/**
 * Edit mode's list of page transition effects. A tap chooses one: it is saved, and the workspace
 * takes it when edit mode ends.
 */
public class TransitionEffectsRecyclerView extends RecyclerView {

    public TransitionEffectsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new EffectsAdapter());
    }

    /**
     * Returns the adapter as EffectsAdapter so callers reach setCurrentEffect and refresh without
     * a cast; the cast holds because the constructor sets an EffectsAdapter.
     */
    @Override
    public EffectsAdapter getAdapter() {
        return (EffectsAdapter) super.getAdapter();
    }

    public class EffectsAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Starts at Standard; nothing here reads the stored preference into it.
         */
        private Workspace.TransitionEffect currentEffect = Workspace.TransitionEffect.Standard;

        public void setCurrentEffect(Workspace.TransitionEffect effect) {
            currentEffect = effect;
        }

        public Workspace.TransitionEffect getCurrentEffect() {
            return currentEffect;
        }

        /**
         * Rebinds every item, not just the two whose mark changed, which is cheap because the list
         * is only as long as the enum.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new ViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.edit_mode_layer_textview, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position is the enum's ordinal, so items follow the enum's declaration order,
            // and getItemCount keeps every position in range.
            final Workspace.TransitionEffect effect = Workspace.TransitionEffect.values()[position];
            TextView view = (TextView) holder.itemView;
            view.setText(effect.name());
            view.setSelected(effect == currentEffect);
            view.setAlpha(effect == currentEffect ? 1f : 0.6f);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // refresh runs last so the rebinding reads the new currentEffect.
                    setCurrentEffect(effect);
                    LauncherPrefs.getInstance().putString(Workspace.TRANSITION_EFFECT_KEY, effect.name());
                    EditModeLayer.setRestoreEffect(effect);
                    refresh();
                }
            });
        }

        @Override
        public int getItemCount() {
            return Workspace.TransitionEffect.values().length;
        }
    }
}
