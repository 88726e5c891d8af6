// Stand-in for ViewAnimator's AnimationListener (com.github.florent37:viewanimator): the start and
// stop callbacks of one animation step.
package com.github.florent37.viewanimator;

public interface AnimationListener {

    /** Runs when a step starts. */
    interface Start {
        void onStart();
    }

    /** Runs when a step ends normally (not when it is cancelled). */
    interface Stop {
        void onStop();
    }
}
