package com.dalmevik.framework.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.dalmevik.android.picturizr.R;

/**
 * A panel with a handle and a content view, docked at one side of its parent. A click on the
 * handle slides the content in or out. Configured by the SlidingPanelView attributes: position
 * (top, bottom, left, right), handle and content (ids of two children), animationDuration (ms),
 * linearFlying (linear rather than decelerating motion) and openedHandle / closedHandle (handle backgrounds,
 * optional). The panel starts closed.
 */
public class SlidingPanelView extends LinearLayout {

    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    public interface OnPanelListener {
        void onPanelOpened(SlidingPanelView panel);

        void onPanelOpening(SlidingPanelView panel);

        void onPanelClosed(SlidingPanelView panel);

        void onPanelClosing(SlidingPanelView panel);

        void onOpenClicked(SlidingPanelView panel);

        void onCloseClicked(SlidingPanelView panel);
    }

    private final int position;
    private final int handleId;
    private final int contentId;
    private final int duration;
    private final boolean linearFlying;
    private final Drawable openedHandle;
    private final Drawable closedHandle;

    private View handle;
    private View content;
    private boolean open;
    private Animation animation;
    private OnPanelListener listener;

    public SlidingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanelView);
        position = a.getInt(R.styleable.SlidingPanelView_position, BOTTOM);
        handleId = a.getResourceId(R.styleable.SlidingPanelView_handle, 0);
        contentId = a.getResourceId(R.styleable.SlidingPanelView_content, 0);
        duration = a.getInt(R.styleable.SlidingPanelView_animationDuration, 300);
        linearFlying = a.getBoolean(R.styleable.SlidingPanelView_linearFlying, false);
        openedHandle = a.getDrawable(R.styleable.SlidingPanelView_openedHandle);
        closedHandle = a.getDrawable(R.styleable.SlidingPanelView_closedHandle);
        a.recycle();
        setOrientation(isVertical() ? VERTICAL : HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        if (handleId == 0 || handle == null) {
            throw new IllegalArgumentException("SlidingPanelView: handle view not found");
        }
        content = findViewById(contentId);
        if (contentId == 0 || content == null) {
            throw new IllegalArgumentException("SlidingPanelView: content view not found");
        }
        // The handle goes on the inner side: after the content for top and left panels, before it
        // for bottom and right panels.
        if (handle.getParent() == this && content.getParent() == this) {
            removeView(handle);
            removeView(content);
            if (position == TOP || position == LEFT) {
                addView(content);
                addView(handle);
            } else {
                addView(handle);
                addView(content);
            }
        }
        handle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (open) {
                    if (listener != null) {
                        listener.onCloseClicked(SlidingPanelView.this);
                    }
                    setOpen(false, true);
                } else {
                    if (listener != null) {
                        listener.onOpenClicked(SlidingPanelView.this);
                    }
                    setOpen(true, true);
                }
            }
        });
        content.setVisibility(GONE);
        updateHandle();
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Opens or closes the panel. isOpen() changes at once; onPanelOpening / onPanelClosing are
     * called first, onPanelOpened / onPanelClosed once the content has arrived (right away when
     * animate is false).
     */
    public void setOpen(final boolean open, boolean animate) {
        if (this.open == open || content == null) {
            return;
        }
        this.open = open;
        updateHandle();
        if (animation != null) {
            // Stops a move still under way; its end no longer counts.
            animation = null;
            content.clearAnimation();
        }
        if (listener != null) {
            if (open) {
                listener.onPanelOpening(this);
            } else {
                listener.onPanelClosing(this);
            }
        }
        content.setVisibility(VISIBLE);
        if (!animate || duration <= 0 || !isShown()) {
            // A view that is not shown is never drawn, so its animation would never end.
            finish(null);
            return;
        }
        // Distances are fractions of the content's own size, so it need not be measured yet.
        float side = (position == TOP || position == LEFT) ? -1f : 1f;
        float from = open ? side : 0f;
        float to = open ? 0f : side;
        final Animation anim = isVertical()
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(duration);
        anim.setInterpolator(linearFlying ? new LinearInterpolator() : new DecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationEnd(Animation a) {
                finish(anim);
            }
        });
        animation = anim;
        content.startAnimation(anim);
    }

    /** Settles the content after a move; a replaced animation no longer counts. */
    private void finish(Animation anim) {
        if (anim != animation) {
            return;
        }
        animation = null;
        content.setVisibility(open ? VISIBLE : GONE);
        if (listener != null) {
            if (open) {
                listener.onPanelOpened(this);
            } else {
                listener.onPanelClosed(this);
            }
        }
    }

    private void updateHandle() {
        Drawable background = open ? openedHandle : closedHandle;
        if (handle != null && background != null) {
            handle.setBackgroundDrawable(background);
        }
    }

    private boolean isVertical() {
        return position == TOP || position == BOTTOM;
    }
}
