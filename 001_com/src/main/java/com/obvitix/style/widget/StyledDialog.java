/*
 * Builder gathers text, listeners, a content view and cancel rules into
 * AlertController.AlertParams. create makes a dialog with the chosen theme, applies the params to
 * that dialog's controller, then sets its cancel behaviour and listeners; show does the same and
 * shows it. The controller builds the window's content in onCreate, which runs when the dialog is
 * first shown, after create has applied the params.
 */
package com.obvitix.style.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog in the style's look: title, message, custom view and buttons laid out by
 * AlertController.
 */
public class StyledDialog extends Dialog implements DialogInterface {

    /**
     * Made in the constructor, with this dialog's window, so it exists before the builder applies
     * its params.
     */
    private final AlertController alert;

    protected StyledDialog(Context context, int themeResId) {
        super(context, themeResId);
        alert = new AlertController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the layout from what was applied to the controller; it runs after super.onCreate.
        alert.installContent();
    }

    public static class Builder {
        private final AlertController.AlertParams params;
        private final int themeResId;

        public Builder(Context context) {
            // A theme of 0 lets Dialog fall back to the context theme's default dialog theme.
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            params = new AlertController.AlertParams(context);
            this.themeResId = themeResId;
        }

        public Builder setMessage(int messageId) {
            // The text is resolved at once with the builder's context, so an unknown id fails
            // here, not when the dialog shows.
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }

        /** The dialog's content view (AlertParams.customView is the custom title). */
        public Builder setView(View view) {
            params.customViewWithPadding = view;
            params.viewSpacingSpecified = false;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public StyledDialog create() {
            StyledDialog dialog = new StyledDialog(params.context, themeResId);
            params.apply(dialog.alert);
            dialog.setCancelable(params.cancelable);
            // Touches outside cancel the dialog only when it is cancelable.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Listeners not set on the params stay null, so the dialog gets no cancel or dismiss
            // listener.
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            return dialog;
        }

        public StyledDialog show() {
            StyledDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
