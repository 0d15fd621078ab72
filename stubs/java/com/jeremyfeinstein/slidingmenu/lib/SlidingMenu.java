/*
 * Stand-in for the SlidingMenu library's SlidingMenu (not served by a registry): a FrameLayout
 * holding the activity's content with the left and right menus laid over it. A closed menu is
 * GONE, an open one VISIBLE; there is no dragging or animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View content;
	private View menu;
	private View secondaryMenu;
	private int mode = LEFT;
	private int touchModeAbove;
	private int shadowWidth;
	private int shadowDrawable;
	private int secondaryShadowDrawable;
	private int behindOffset;
	private float fadeDegree;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The content fills the whole view, below the menus. */
	public void setContent(View view) {
		if (content != null) removeView(content);
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Left menu. */
	public void setMenu(View view) {
		menu = replaceMenu(menu, view, Gravity.LEFT);
	}

	/** Right menu, used in mode LEFT_RIGHT. */
	public void setSecondaryMenu(int layoutId) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		secondaryMenu = replaceMenu(secondaryMenu, view, Gravity.RIGHT);
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	private View replaceMenu(View old, View view, int gravity) {
		if (old != null) removeView(old);
		view.setVisibility(View.GONE);
		addView(view);
		place(view, gravity);
		return view;
	}

	/** A menu spans the width less the behind offset, which leaves the content's edge in sight. */
	private void place(View view, int gravity) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity);
		if (gravity == Gravity.LEFT) params.rightMargin = behindOffset;
		else params.leftMargin = behindOffset;
		view.setLayoutParams(params);
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (mode != LEFT_RIGHT && isOpen(secondaryMenu)) showContent();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) place(menu, Gravity.LEFT);
		if (secondaryMenu != null) place(secondaryMenu, Gravity.RIGHT);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	private static boolean isOpen(View side) {
		return side != null && side.getVisibility() == View.VISIBLE;
	}

	public boolean isMenuShowing() {
		return isOpen(menu) || isOpen(secondaryMenu);
	}

	/** Opens the left menu, or closes whichever menu is open. */
	public void toggle() {
		if (isMenuShowing()) showContent();
		else showMenu();
	}

	public void showMenu() {
		open(menu);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) open(secondaryMenu);
	}

	private void open(View side) {
		if (side == null || isOpen(side)) return;
		showContent();
		side.setVisibility(View.VISIBLE);
		// the open listener is the left menu's
		if (side == menu && openListener != null) openListener.onOpen();
	}

	public void showContent() {
		if (!isMenuShowing()) return;
		if (menu != null) menu.setVisibility(View.GONE);
		if (secondaryMenu != null) secondaryMenu.setVisibility(View.GONE);
		if (closedListener != null) closedListener.onClosed();
	}
}
