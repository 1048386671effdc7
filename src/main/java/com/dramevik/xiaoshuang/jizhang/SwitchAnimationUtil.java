/*
 * Plays entrance animations on a view or, unless wholeView is set, on every leaf view beneath it,
 * each starting delay ms after the one before. startAnimation sets up the screen size through
 * ImageUtils, then animateTree walks the hierarchy and dispatchAnimation picks the animator for
 * the chosen AnimationType. animIndex counts the animated views on an instance and is only ever
 * increased, so a second startAnimation on the same instance continues the staggering where the
 * first stopped. Every animation hides the view at alpha 0 and fades it in to 1 over duration ms.
 */
package com.dramevik.xiaoshuang.jizhang;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * 刷新动画效果
 */
public class SwitchAnimationUtil {
	/**
	 * 动画延时
	 */
	private int delay = 100;
	/**
	 * 动画执行时间
	 */
	private int duration = 500;
	/**
	 * 反向开关
	 */
	private boolean reverse = false;
	/**
	 * 是否对传入的View整体执行，不递归子View
	 */
	private boolean wholeView = false;
	/**
	 * 动画索引，用来设置递进延时的基数
	 */
	private int animIndex = 0;

	/**
	 * 动画类型：所有动画
	 */
	public enum AnimationType {
		ALPHA, //渐变
		ROTATE, //旋转
		HORIZION_LEFT, //横向向左
		HORIZION_RIGHT, //横向向右
		HORIZON_CROSS, //横向交叉
		SCALE, //缩放
		FLIP_HORIZON, //横向翻转
		FLIP_VERTICAL// 纵向翻转
	}

	/**
	 * 设置动画
	 * @param delay 延时
	 * @param duration 执行时间
	 * @param wholeView 整体执行，不递归子View
	 */
	public SwitchAnimationUtil(int delay, int duration, boolean wholeView) {
		this.delay = delay;
		this.duration = duration;
		this.wholeView = wholeView;
	}

	public SwitchAnimationUtil() {
	}

	/**
	 * 动画递归
	 */
	private void animateTree(View container, int index, AnimationType type) {
		// When wholeView is set, the passed view is animated as one unit. Otherwise only leaf
		// views are animated, and ViewGroups themselves are not.
		if (wholeView) {
			dispatchAnimation(container, delay*animIndex, type);
			animIndex++;
		} else {
			if (container instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++)
					animateTree(((ViewGroup) container).getChildAt(i),
							index + 1, type);
			else {
				// With delay 100, the first three leaves reached depth-first start at 0, 100 and
				// 200 ms.
				dispatchAnimation(container, delay*animIndex, type);
				animIndex++;
			}
		}
	}

	/**
	 * 渐变动画
	 */
	private void animateAlpha(View view, long delay) {
		// Alpha is set to 0 before the start delay, so the view stays hidden while it waits its
		// turn.
		view.setAlpha(0f);
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha",
				new float[] { 0, 1.0f });
		anim.setStartDelay(delay);
		anim.setDuration(duration);
		anim.setInterpolator(new LinearInterpolator());
		anim.start();
	}

	/**
	 * 设置动画开始
	 */
	private void dispatchAnimation(View view, long delay, AnimationType type) {
		switch (type) {
		case ALPHA:
			animateAlpha(view, delay);
			break;
		case HORIZON_CROSS:
			animateCrossSlide(view, delay);
			break;
		case HORIZION_LEFT:
			animateSlideLeft(view, delay);
			break;
		case HORIZION_RIGHT:
			animateSlideRight(view, delay);
			break;
		case ROTATE:
			animateRotate(view, delay);
			break;
		case SCALE:
			animateScale(view, delay);
			break;
		case FLIP_HORIZON:
			animateFlipHorizontal(view, delay);
			break;
		case FLIP_VERTICAL:
			animateFlipVertical(view, delay);
			break;
		default:
			break;
		}
	}

	/**
	 * 横向翻转
	 */
	private void animateFlipHorizontal(View view, long delay) {
		view.setAlpha(0f);

		AnimatorSet set = new AnimatorSet();
		// Spins the view from -180 to 0 degrees about its vertical axis while fading in, ending in
		// its normal orientation.
		ObjectAnimator rotY = ObjectAnimator.ofFloat(view, "rotationY", -180,
				0);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1.0f);
		set.setDuration(duration);
		set.playTogether(rotY, alpha);
		set.setStartDelay(delay);
		set.start();
	}

	/**
	 * 纵向翻转
	 */
	private void animateFlipVertical(View view, long delay) {
		view.setAlpha(0f);

		AnimatorSet set = new AnimatorSet();
		// The same turn about the horizontal axis, so the view flips in from top or bottom.
		ObjectAnimator rotX = ObjectAnimator.ofFloat(view, "rotationX", -180,
				0);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1.0f);
		set.setDuration(duration);
		set.playTogether(rotX, alpha);
		set.setStartDelay(delay);
		set.start();
	}

	/**
	 * 交叉滑动动画
	 * @param view：执行动画View
	 * @param delay：动画延时
	 */
	private void animateCrossSlide(View view, long delay) {
		ObjectAnimator trans;
		view.setAlpha(0f);
		// While reverse is false the view slides in from a full screen width to the left,
		// otherwise from the right; the flag stays on the instance between startAnimation calls.
		if (!reverse) {
			trans = ObjectAnimator.ofFloat(view, "translationX", new float[] {
					-ImageUtils.getScreenWidth(), 0 });
			trans.setInterpolator(new LinearInterpolator());
		} else {
			trans = ObjectAnimator.ofFloat(view, "translationX", new float[] {
					ImageUtils.getScreenWidth(), 0 });
			trans.setInterpolator(new LinearInterpolator());
		}
		ObjectAnimator alpha = ObjectAnimator
				.ofFloat(view, "alpha", 0, 1.0f);

		AnimatorSet set = new AnimatorSet();
		set.setStartDelay(delay);
		set.setDuration(duration);
		set.playTogether(trans, alpha);

		set.start();
		reverse = !reverse;
	}

	/**
	 * 向左动画
	 */
	private void animateSlideLeft(View view, long delay) {
		view.setAlpha(0f);
		ObjectAnimator trans = ObjectAnimator.ofFloat(view, "translationX",
				new float[] { -ImageUtils.getScreenWidth(),
						0 });
		trans.setInterpolator(new LinearInterpolator());
		ObjectAnimator alpha = ObjectAnimator
				.ofFloat(view, "alpha", 0, 1.0f);

		AnimatorSet set = new AnimatorSet();
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.playTogether(trans, alpha);

		set.start();
	}

	/**
	 * 向右动画
	 */
	private void animateSlideRight(View view, long delay) {
		view.setAlpha(0f);
		ObjectAnimator trans = ObjectAnimator.ofFloat(view, "translationX",
				new float[] { ImageUtils.getScreenWidth(),
						0 });
		trans.setInterpolator(new LinearInterpolator());
		ObjectAnimator alpha = ObjectAnimator
				.ofFloat(view, "alpha", 0, 1.0f);

		AnimatorSet set = new AnimatorSet();
		set.setStartDelay(delay);
		set.setDuration(duration);
		set.playTogether(trans, alpha);

		set.start();
	}

	/**
	 * 旋转动画
	 */
	private void animateRotate(View view, long delay) {
		view.setAlpha(0f);

		AnimatorSet set = new AnimatorSet();
		// A full turn while growing from zero size; the accelerating curve on both scales keeps
		// the view small early and grows it fastest near the end.
		ObjectAnimator rot = ObjectAnimator.ofFloat(view, "rotation",
				new float[] { 0.0F, 360.0F });
		ObjectAnimator sx = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0, 1.0f });
		ObjectAnimator sy = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0, 1.0f });
		ObjectAnimator alpha = ObjectAnimator
				.ofFloat(view, "alpha", 0, 1.0f);
		sx.setInterpolator(new AccelerateInterpolator(1.0F));
		sy.setInterpolator(new AccelerateInterpolator(1.0F));

		set.setDuration(duration);
		set.playTogether(rot, sx, sy, alpha);
		set.setStartDelay(delay);
		set.start();
	}

	/**
	 * 缩放动画
	 */
	private void animateScale(View view, long delay) {
		view.setAlpha(0f);

		AnimatorSet set = new AnimatorSet();
		ObjectAnimator sx = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0, 1.0f });
		ObjectAnimator sy = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0, 1.0f });
		ObjectAnimator alpha = ObjectAnimator
				.ofFloat(view, "alpha", 0, 1.0f);
		
		set.setDuration(duration);
		set.playTogether(sx, sy, alpha);
		set.setStartDelay(delay);
		set.start();
	}

	public void startAnimation(View v, AnimationType type) {
		// Sets up the screen size before any slide reads ImageUtils.getScreenWidth.
		ImageUtils.initScreenSize(v.getContext());
		animateTree(v, 0, type);
	}

}
