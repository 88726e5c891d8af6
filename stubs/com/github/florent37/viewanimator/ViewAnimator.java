// Stand-in for ViewAnimator (com.github.florent37:viewanimator): a chain of animation steps run one
// after the other on android.animation. cancel() stops the running step, skips its stop listener
// and never starts later steps.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private final List<AnimationBuilder> steps = new ArrayList<>();
    private AnimatorSet current;
    private boolean cancelled;

    private ViewAnimator() {
    }

    /** First step of a new chain, animating the given views. */
    public static AnimationBuilder animate(View... views) {
        ViewAnimator viewAnimator = new ViewAnimator();
        return viewAnimator.addStep(views);
    }

    AnimationBuilder addStep(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        steps.add(builder);
        return builder;
    }

    /** Starts the chain from its first step. */
    ViewAnimator start() {
        cancelled = false;
        runStep(0);
        return this;
    }

    /** Cancels the running step; its stop listener does not run and no later step starts. */
    public void cancel() {
        cancelled = true;
        AnimatorSet running = current;
        current = null;
        if (running != null) {
            running.cancel();
        }
    }

    private void runStep(final int index) {
        if (cancelled || index >= steps.size()) {
            current = null;
            return;
        }
        final AnimationBuilder step = steps.get(index);
        final AnimatorSet set = step.createAnimatorSet();
        current = set;
        set.addListener(new AnimatorListenerAdapter() {
            private boolean stepCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                stepCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stepCancelled || cancelled || current != set) {
                    return;
                }
                current = null;
                if (step.getStopListener() != null) {
                    step.getStopListener().onStop();
                }
                // The stop listener may have cancelled this chain.
                if (!cancelled) {
                    runStep(index + 1);
                }
            }
        });
        step.applyStartValues();
        if (step.getStartListener() != null) {
            step.getStartListener().onStart();
        }
        // The start listener may have cancelled this chain.
        if (cancelled || current != set) {
            return;
        }
        set.start();
    }
}
