/*
 * An EditText for a folder's name that ends renaming when back is pressed, before the input method
 * takes the key.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class FolderEditText extends EditText {
    private Folder folder;

    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // setFolder must run first, as folder is used here; the action is not checked, so press
        // and release both trigger the rename end.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Finish renaming when the back key is pressed
            folder.onRenameDone(true);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
