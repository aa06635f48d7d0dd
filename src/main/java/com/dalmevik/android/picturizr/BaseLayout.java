package com.dalmevik.android.picturizr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose views are built by init, which every constructor calls, and released by
 * reset.
 */
public abstract class BaseLayout extends FrameLayout {

	public BaseLayout(Context context) {
		super(context);
		init(context);
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public abstract void init(Context context);

	public abstract void reset();
}
