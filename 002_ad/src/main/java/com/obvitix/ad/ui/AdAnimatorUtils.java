/*
 * Static helpers that spin a refresh icon and stop it later. Each start variant builds its
 * animation on first use, turning 0 to 3600 degrees (ten full turns) with linear speed and endless
 * repeat, and returns it so the caller keeps it and passes it back next time. When it is already
 * running, the three-argument-plus-handler variants do not restart it; they remove the caller's
 * pending stop Runnable, so the spin goes on. The cancel variants post that stop Runnable after a
 * delay.
 */
package com.obvitix.ad.ui;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AdAnimatorUtils {

    /**
     * Posts the caller's stop Runnable after 600 ms; the stopping itself is done inside that
     * Runnable.
     */
    public static void cancleRotationAnime(Handler mHandle,Runnable mRunnable){
        if(mHandle != null && mRunnable != null){
            mHandle.postDelayed(mRunnable,600);
        }
    }

    /**
     * Posts the stop after 800 ms, and only when an animation object exists.
     */
    public static void cancleRotationAnime(RotateAnimation refreshRotateAnimation,Handler mHandle,Runnable mRunnable){
        if(refreshRotateAnimation != null && mHandle != null){
            mHandle.postDelayed(mRunnable,800);
        }
    }

    /**
     * Starts the animator on every call, even if it is already running. 3600 degrees in 5000 ms is
     * two turns per second.
     */
    public static ObjectAnimator startRotationAnime(View target,ObjectAnimator animator){
        if(animator == null){
            animator = ObjectAnimator.ofFloat(target,"rotation",0,3600);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(5000);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        animator.start();
        return animator;
    }

    public static ObjectAnimator startRotationAnime(View target, ObjectAnimator animator, Handler mHandle, Runnable mRunnable){
        if(animator == null){
            animator = ObjectAnimator.ofFloat(target,"rotation",0,3600);
            animator.setInterpolator(new LinearInterpolator());
            // 3600 degrees in 10000 ms is one turn per second.
            animator.setDuration(10000);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
        }

        // A second start while spinning removes the stop queued by an earlier cancel, so the icon
        // keeps turning until the next cancel fires.
        if(!animator.isRunning()){
            animator.start();
        }else {
            mHandle.removeCallbacks(mRunnable);
        }
        return animator;
    }

    /**
     * View-animation form of the same spin, pivoting on the centre of the view, with the same rule
     * of restarting or removing a queued stop.
     */
    public static RotateAnimation startRotationAnime(View target, RotateAnimation refreshRotateAnimation, Handler mHandle, Runnable mRunnable){
        if(refreshRotateAnimation == null){
            refreshRotateAnimation = new RotateAnimation(0,3600, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
            refreshRotateAnimation.setInterpolator(new LinearInterpolator());
            refreshRotateAnimation.setDuration(10000);
            refreshRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        }

        // Started when it never ran or has already ended; while it is running, only the pending
        // stop is removed.
        if(!refreshRotateAnimation.hasStarted() || refreshRotateAnimation.hasEnded()){
            target.startAnimation(refreshRotateAnimation);
        }else if(refreshRotateAnimation.hasStarted() && !refreshRotateAnimation.hasEnded()){
            mHandle.removeCallbacks(mRunnable);
        }

        return refreshRotateAnimation;
    }
}
