/*
 * Shows a single reusable Toast that is cancelled after a delay the caller picks. Each show call
 * replaces the text and restarts a cancel timer on the Handler. After release, later show calls do
 * nothing.
 */
package com.android.launcher3.feedback;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class DelayedToast {
    private Toast toast;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * cancelToastTask runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable cancelToastTask = new Runnable() {
        @Override
        public void run() {
            if (toast != null)
                toast.cancel();
        }
    };

    public void show(Context context, String message, int delay) {
        if (handler != null) {
            // Dropping the pending cancel first restarts the timer. For example, show(…, 1500) at
            // 0 ms and again at 1000 ms cancels the toast at 2500 ms, not at 1500 ms.
            handler.removeCallbacks(cancelToastTask);
            if (toast != null)
                toast.setText(message);
            else
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            handler.postDelayed(cancelToastTask, delay);
            toast.show();
        }
    }

    public void release(){
        if (toast != null){
            toast.cancel();
        }
        try{
            handler.removeCallbacks(cancelToastTask);
        }catch (Exception e){

        }

        // Nulling handler makes the guard in show skip all work after release.
        this.cancelToastTask = null;
        this.handler = null;
        this.toast = null;
    }
}
