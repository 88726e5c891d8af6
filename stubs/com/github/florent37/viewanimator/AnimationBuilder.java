// Stand-in for ViewAnimator's AnimationBuilder (com.github.florent37:viewanimator): one step of a
// chain. One value animates from the view's value at step start to it; two values go from the first
// to the second.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private static final int ALPHA = 0;
    private static final int TRANSLATION_X = 1;
    private static final int HEIGHT = 2;

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Property> properties = new ArrayList<>();
    private long duration = 300;
    private AnimationListener.Start startListener;
    private AnimationListener.Stop stopListener;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views != null ? views : new View[0];
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder alpha(float... values) {
        return property(ALPHA, values);
    }

    public AnimationBuilder translationX(float... values) {
        return property(TRANSLATION_X, values);
    }

    /** Animates each view's layoutParams.height, requesting a layout on every frame. */
    public AnimationBuilder height(float... values) {
        return property(HEIGHT, values);
    }

    public AnimationBuilder onStart(AnimationListener.Start listener) {
        this.startListener = listener;
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop listener) {
        this.stopListener = listener;
        return this;
    }

    /** Next step of the same chain; it starts when this step ends. */
    public AnimationBuilder thenAnimate(View... views) {
        return viewAnimator.addStep(views);
    }

    /** Starts the whole chain from its first step. */
    public ViewAnimator start() {
        return viewAnimator.start();
    }

    AnimationListener.Start getStartListener() {
        return startListener;
    }

    AnimationListener.Stop getStopListener() {
        return stopListener;
    }

    private AnimationBuilder property(int kind, float[] vals) {
        if (vals == null || vals.length == 0) {
            throw new IllegalArgumentException("At least one value is needed");
        }
        properties.add(new Property(kind, vals.clone()));
        return this;
    }

    /** Puts every two-value property at its first value, so the step starts from there. */
    void applyStartValues() {
        for (Property property : properties) {
            if (property.values.length < 2) {
                continue;
            }
            for (View view : views) {
                setValue(view, property.kind, property.values[0]);
            }
        }
    }

    /** Built when the step starts, so one-value properties start from the current value. */
    AnimatorSet createAnimatorSet() {
        List<Animator> animators = new ArrayList<>();
        for (Property property : properties) {
            float[] vals = property.values;
            for (View view : views) {
                // Values between the first and the last are dropped here. ViewAnimator passes all
                // of them to its animators as keyframes.
                float from = vals.length >= 2 ? vals[0] : getValue(view, property.kind);
                float to = vals[vals.length - 1];
                animators.add(createAnimator(view, property.kind, from, to));
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        return set;
    }

    private static Animator createAnimator(final View view, int kind, float from, float to) {
        switch (kind) {
            case ALPHA:
                return ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
            case TRANSLATION_X:
                return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to);
            default:
                ValueAnimator animator = ValueAnimator.ofFloat(from, to);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setValue(view, HEIGHT, (Float) animation.getAnimatedValue());
                    }
                });
                return animator;
        }
    }

    private static float getValue(View view, int kind) {
        switch (kind) {
            case ALPHA:
                return view.getAlpha();
            case TRANSLATION_X:
                return view.getTranslationX();
            default:
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // MATCH_PARENT and WRAP_CONTENT are negative; the laid-out height is used then.
                return lp != null && lp.height >= 0 ? lp.height : view.getHeight();
        }
    }

    private static void setValue(View view, int kind, float value) {
        switch (kind) {
            case ALPHA:
                view.setAlpha(value);
                break;
            case TRANSLATION_X:
                view.setTranslationX(value);
                break;
            default:
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null) {
                    lp.height = Math.round(value);
                    view.requestLayout();
                }
                break;
        }
    }

    private static final class Property {
        final int kind;
        final float[] values;

        Property(int kind, float[] values) {
            this.kind = kind;
            this.values = values;
        }
    }
}
