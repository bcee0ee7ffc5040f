package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * A task for the main thread. run() plays the animators a subclass collects in
 * collectAnimators and calls onFinished once they have ended (at once when there are none), so a
 * subclass is an animation with an end step, an end callback of animate(), or both. The statics
 * schedule tasks and slide or fade panels in and out.
 */
public abstract class ActionTask implements Runnable {
	/**
	 * A main-looper Handler, so posted tasks run on the main thread, where views and animators
	 * have to be touched.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Adds this task's animators to the list; none by default.
	 */
	public void collectAnimators(ArrayList list) {
	}

	/**
	 * Runs after the animators have ended.
	 */
	public void onFinished() {
	}

	@Override
	public final void run() {
		// -1 keeps each animator's own duration.
		play(-1L);
	}

	/**
	 * Shakes target sideways by distance px, ending at its place after duration ms, then calls
	 * onFinished.
	 */
	public final void start(View target, int duration, int distance) {
		ArrayList list = new ArrayList();
		// Five equal legs over duration: 0, +d, -d, +d, -d, 0. For example, duration 400 gives 80
		// ms per leg.
		list.add(ObjectAnimator.ofFloat(target, "translationX", 0.0f, distance, -distance, distance, -distance, 0.0f)
				.setDuration(duration));
		playTogether(list, -1L, true, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onFinished();
			}
		});
	}

	// Collects the animators and plays them; a duration of 0 or more replaces theirs.
	final void play(long duration) {
		ArrayList list = new ArrayList();
		collectAnimators(list);
		// With nothing to play, onFinished runs at once, inside this call.
		if (list.isEmpty()) {
			onFinished();
			return;
		}
		playTogether(list, duration, true, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onFinished();
			}
		});
	}

	/**
	 * Runs task (an ActionTask plays its animators) on the main thread after delay ms.
	 */
	public static void runDelayed(long delay, Runnable task) {
		handler.postDelayed(task, delay);
	}

	/**
	 * Plays task's animators after delay ms, all of them over duration ms.
	 */
	public static void startDelayed(long delay, final long duration, final ActionTask task) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				task.play(duration);
			}
		}, delay);
	}

	/**
	 * Adds an animator of the float property prop of view from one value to another.
	 */
	public static void addAnimator(ArrayList list, View view, String prop, float from, float to, int ms) {
		list.add(ObjectAnimator.ofFloat(view, prop, from, to).setDuration(ms));
	}

	/**
	 * Adds an animator of the float property prop of view from its current value to another.
	 */
	public static void addAnimator(ArrayList list, View view, String prop, float to, int ms) {
		list.add(ObjectAnimator.ofFloat(view, prop, to).setDuration(ms));
	}

	/**
	 * Brings the views of the first pair in and takes those of the second out, each in its own
	 * direction: 0 slides along y from or to size.y below its place, 1 from or to size.y above it,
	 * 2 fades. A view that comes in without a parent is added to parent (just above anchor, or on
	 * top without one); a view that goes out is taken off its parent at the end and left at its
	 * place and full alpha for its next showing. Then onEnd.onFinished runs. With animate false
	 * all this happens at once.
	 */
	public static void animate(ViewGroup parent, View anchor, Point size, boolean animate, long ms, View[] shown,
			int[] shownDirs, final View[] hidden, int[] hiddenDirs, final ActionTask onEnd) {
		ArrayList list = new ArrayList();
		if (shown != null) {
			// Added views go in one after another above anchor, so shown keeps its order in the
			// child list.
			int index = anchor != null ? parent.indexOfChild(anchor) + 1 : parent.getChildCount();
			for (int i = 0; i < shown.length; i++) {
				View view = shown[i];
				if (view.getParent() == null) {
					parent.addView(view, index++);
				}
				// A view that already has a parent is only animated, not moved.
				list.add(slide(view, shownDirs[i], size, true).setDuration(ms));
			}
		}
		if (hidden != null) {
			for (int i = 0; i < hidden.length; i++) {
				list.add(slide(hidden[i], hiddenDirs[i], size, false).setDuration(ms));
			}
		}
		// The set's duration is left alone, since every animator already carries ms.
		playTogether(list, -1L, animate, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (hidden != null) {
					for (View view : hidden) {
						ViewParent from = view.getParent();
						if (from instanceof ViewGroup) {
							((ViewGroup) from).removeView(view);
						}
						view.setTranslationY(0.0f);
						view.setAlpha(1.0f);
					}
				}
				// onEnd must not be null. With animate false it runs before animate returns.
				onEnd.onFinished();
			}
		});
	}

	// The animator that moves view between its place and its away position.
	static ObjectAnimator slide(View view, int direction, Point size, boolean in) {
		String prop = "translationY";
		float away;
		switch (direction) {
			case 0:
				away = size.y;
				break;
			case 1:
				away = -size.y;
				break;
			default:
				prop = "alpha";
				away = 0.0f;
				break;
		}
		// Any direction other than 0 or 1 fades: alpha runs between 0 away and 1 in place.
		float place = direction == 0 || direction == 1 ? 0.0f : 1.0f;
		return in ? ObjectAnimator.ofFloat(view, prop, away, place) : ObjectAnimator.ofFloat(view, prop, place, away);
	}

	static void playTogether(ArrayList list, long duration, boolean animate, AnimatorListenerAdapter onEnd) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(list);
		// A negative duration keeps each animator's own.
		if (duration >= 0) {
			set.setDuration(duration);
		}
		set.addListener(onEnd);
		set.start();
		// end() jumps every animator to its last value and calls the listener now.
		if (!animate) {
			set.end();
		}
	}
}
