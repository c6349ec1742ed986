/*
 * Moves a transformable along a circular arc around a center taken from ParallaxEffectParameters,
 * and on cancel eases it back to where it was when the effect started.
 * startWithTriggerAndTransformable saves the starting transformation, starts a
 * CircularTransformableAnimation and registers the effect as a trigger listener. Each onUpdate
 * then advances the animations kept per channel and the circular one. cancel stops the circular
 * animation and plays an inner CancelAnimation on the "cancel" channel, so start must have run
 * first.
 */
package com.quavelin.hyve3d.hyve;

import com.quavelin.hyve3d.core.Transformable;
import com.quavelin.hyve3d.core.animation.Animation;
import com.quavelin.hyve3d.core.animation.AnimationTrigger;
import com.quavelin.hyve3d.core.animation.Animator;
import com.quavelin.hyve3d.core.animation.CircularTransformableAnimation;
import com.quavelin.hyve3d.core.animation.SimpleAnimation;
import com.quavelin.hyve3d.data.valueobjects.Transformation;
import com.quavelin.utils.Interpolation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ParallaxEffect implements AnimationTrigger.TriggerListener, Animator {

    private UUID id;
    private Object requestor;
    private ParallaxEffectParameters parameters = null;

    private AnimationTrigger animationtrigger = null;
    private boolean running = false;
    private Transformable transformable = null;
    /**
     * Saved at start; the cancel animation interpolates back to this transformation.
     */
    private Transformation initialTransformableTransformation;
    private SimpleAnimation animation;
    /**
     * One animation per channel name; every access in this class synchronizes on this map.
     */
    private Map<String, Animation> animations = new HashMap<String, Animation>();
    
    @Override
    public String toString() {
        return "ParallaxEffect [parameters=" + parameters + ", id=" + id
                + ", requestor=" + requestor + ", animationtrigger="
                + animationtrigger + ", running=" + running + ", transformable="
                + transformable + ", animation=" + animation + "]";
    }
    
    public ParallaxEffect(UUID id, ParallaxEffectParameters parameters, Object requestor) {
        this.parameters = parameters;
        this.requestor = requestor;
        this.id = id;
    }
    
    public UUID getId() {
        return id;
    }
    
    public Object getRequestor() {
        return requestor;
    }

    /**
     * Interpolates the transformable from its transformation at prepare time back to the one saved
     * at start, over the parameters' cancel duration. It reads the outer fields, so start must
     * have run first.
     */
    private class CancelAnimation implements Animation {

        private Transformation begin;
        private Transformation end;
        private float durationInSecondsSoFar = 0f;
        /**
         * The 0.5 default is replaced in prepare, so getDurationInMilliseconds reports 500 only
         * before then.
         */
        private float durationInSeconds = .5f;
        private boolean running = false;
        private Set<Animation.FinishedCallback> endcallbacks = new HashSet<Animation.FinishedCallback>();

        @Override
        public long getDurationInMilliseconds() {
            return (long) (durationInSeconds * 1000);
        }

        @Override
        public void prepare() {
            begin = transformable.getTransformation().copy();
            end = initialTransformableTransformation;
            // The factor 0.001 turns milliseconds into seconds, so 600 ms becomes 0.6 s.
            durationInSeconds = 0.001f * parameters.getCancelDurationInMilliseconds();
            running = true;
        }

        @Override
        public void step(float t) {
            Transformation trf = Transformation.interpolate(begin, end, t);
            transformable.setTransformation(trf);
        }

        @Override
        public void cleanup() {
            // Detaching the whole effect from the trigger ends onUpdate calls, so no channel or
            // circular animation is advanced any more.
            running = false;
            if (animationtrigger != null) {
                animationtrigger.removeTriggerListener(ParallaxEffect.this);
            }
            finish();
        }

        private void finish() {
            for (Animation.FinishedCallback cb : endcallbacks) {
                cb.onFinished(CancelAnimation.this);
            }
            // Clearing makes each callback fire once, even if cleanup runs again through cancel.
            endcallbacks.clear();
        }

        @Override
        public void cancel() {
            cleanup();
        }

        /**
         * Updates the animation. For use from a {@link AnimationTrigger.TriggerListener}
         */
        @Override
        public void update(final float tpf) {
            // With a 0.6 s duration and tpf of 0.25, frames at elapsed 0, 0.25 and 0.5 step part
            // way. At 0.75 the else branch steps to exactly 1 and cleans up. After that, running
            // is false and later updates do nothing.
            if (running) {
                if (durationInSecondsSoFar < (durationInSeconds)) {
                    float t = Interpolation.inttrf(durationInSecondsSoFar, 0, durationInSeconds, 0, 1);
                    step(t);
                    // t is computed before tpf is added, so the first frame uses elapsed time 0
                    // and the start pose.
                    final float td = tpf;
                    durationInSecondsSoFar += td;
                } else {
                    step(1);
                    cleanup();
                }
            }
        }

        @Override
        public void registerAnimationFinishedCallback(Animation.FinishedCallback cb) {
            endcallbacks.add(cb);
        }

    }

    /**
     * Expects start to have set the trigger. Cancelling a CancelAnimation held here runs its
     * cleanup and finished callbacks.
     */
    public void destroy() {
        animationtrigger.removeTriggerListener(this);
        if (animation != null)
            animation.stop();
        synchronized (animations) {
            for (Animation a : animations.values()) {
                a.cancel();
            }
        }
    }

    /**
     * Does nothing before start, because animation is set only there. A second call replaces the
     * first cancel animation: playAnimation cancels the earlier one, which detaches the listener,
     * and then adds it again.
     */
    public void cancel() {
        if (animation != null) {
            animation.stop();
            CancelAnimation ani = new CancelAnimation();
            ani.registerAnimationFinishedCallback(new Animation.FinishedCallback() {
                @Override
                public void onFinished(Animation animation) {
                    animationtrigger.removeTriggerListener(ParallaxEffect.this);
                }
            });
            playAnimation("cancel", ani);
        }
    }

    @Override
    public void onUpdate(float tpf) {
        synchronized (animations) {
            for (Animation a : animations.values()) {
                a.update(tpf);
            }
        }
        // Channel animations are updated first. The circular one is updated only while it reports
        // running and not finished.
        if (animation != null && animation.isRunning() && !animation.isFinished()) {
            animation.update(tpf);
        }
    }

    public void startWithTriggerAndTransformable(AnimationTrigger animationtrigger, Transformable cameraRig) {
        // Only the first call has an effect, because this class never clears running.
        if (!running) {
            running = true;
            this.animationtrigger = animationtrigger;
            transformable = cameraRig;
            initialTransformableTransformation = transformable.getTransformation().copy();
            CircularTransformableAnimation ani = new CircularTransformableAnimation(transformable);
            ani.setCenter(parameters.getCenter());
            ani.setDegreesPerSecond(parameters.getDegreesPerSecond());
            ani.setCirclePartSizeInDegrees(parameters.getCirclePartSizeInDegrees());
            ani.setCirclePlaneNormal(parameters.getCirclePlaneNormal());
            animation = ani;
            animation.start();

            this.animationtrigger.addTriggerListener(this);
        }
    }

    @Override
    public void playAnimation(String channel, Animation animation) {
        // prepare runs before the previous animation on the channel is cancelled. For a
        // CancelAnimation, this captures the current transformation as its starting point.
        animation.prepare();
        synchronized (animations) {
            Animation previous = animations.remove(channel);
            if (previous != null)
                previous.cancel();
            animations.put(channel, animation);
        }
        // The listener is added again because a finished CancelAnimation removes it.
        animationtrigger.addTriggerListener(this);
    }
}
