package com.obvitix.style.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The base of the style's own dialogs: title, message and a content view laid out by
 * AlertController, as StyledDialog lays them out.
 */
public class BaseStyledDialog extends Dialog {

    private final AlertController alert;

    public BaseStyledDialog(Context context) {
        super(context);
        // The controller is bound to this dialog's window from the start, so titles, messages and
        // views can be set before the dialog is created.
        alert = new AlertController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base dialog's own creation.
        alert.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both are needed: the window keeps its own title, and the controller shows the style's
        // title.
        super.setTitle(title);
        alert.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        alert.setMessage(message);
    }

    public void setView(View view) {
        alert.setCustomView(view);
    }
}
