/*
 * A sliding control panel for editing a picture: it inflates the control_panel layout plus a
 * floating opacity gauge, and it forwards button taps to a ControlPanelViewListener. Two strips
 * hold the content. objectCategoryContainer is the category row, which showSubNav rebuilds for the
 * overlays, frames or edit tab. objectContainer is the item row, which showObjectOverlay,
 * showFrames, showDownloadedOverlay or refreshEditView refill. setSelectedSubNav marks the active
 * tab, and refreshEditView draws only while the edit tab is selected. selectedOverlays is shared
 * state changed by the add, remove and swap methods, and each of them redraws the edit row. Fades
 * run as layout animations whose end callback sets the final visibility.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevik.framework.android.util.Utility;
import com.dalmevik.framework.android.widget.SlidingPanelView;
import com.dalmevik.framework.android.widget.VerticalSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

/**
 * Acts as the listener for its own fade animations, so the visibility requested by toggleDisplay
 * or hide is applied only when the fade ends.
 */
public class ControlPanelView extends RelativeLayout implements Animation.AnimationListener
{
    /**
     * Holds the state the latest fade was asked to reach. toggleDisplay and hide set it before the
     * animation starts, so it can differ from what is on screen during a fade.
     */
    boolean isHidden = false;

    /**
     * Holds the fade in progress. toggleDisplay or hide set it, and onAnimationEnd or reset clear
     * it back to null.
     */
    Animation fadeAnimation;

    /**
     * Category row, cleared and refilled by showSubNav on every tab change.
     */
    private LinearLayout objectCategoryContainer;
    /**
     * Item row holding thumbnails or edit entries. Each show method and refreshEditView starts by
     * clearing it.
     */
    private LinearLayout objectContainer;
    /**
     * Opacity gauge. It is inflated separately and added as a direct child of this layout, not
     * inside the inflated root.
     */
    private LinearLayout viewOpacity;

    // sub nav indexes
    public static final int SUBNAV_OVERLAYS = 0;
    /**
     * Tab indexes shared by showSubNav and setSelectedSubNav. showSubNav treats any value other
     * than FRAMES or EDIT as overlays.
     */
    public static final int SUBNAV_FRAMES = 1;
    public static final int SUBNAV_EDIT = 2;

    /* overlays that were selected */
    private ArrayList<ObjectModel> selectedOverlays = new ArrayList<ObjectModel>();

    /**
     * Both panels get the same SlidingPanelListener. Only bottomPanel is opened in code, by the
     * tab buttons and update.
     */
    SlidingPanelView leftPanel;
    SlidingPanelView bottomPanel;

    /**
     * May stay null. Every handler that forwards to it checks for null first.
     */
    private ControlPanelViewListener listener;

    public void setListener(ControlPanelViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * The view tree is built right away, so all containers exist once the constructor returns.
     */
    public ControlPanelView(Context context)
    {
        super(context);
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    /**
     * An AlphaAnimation does not keep its final alpha after it ends, so the visibility set here is
     * what keeps a faded-out panel hidden. The null check lets only the first end callback after a
     * fade act; later callbacks, and any after reset, do nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (fadeAnimation != null)
        {
            if (isHidden)
            {
                this.setVisibility(View.INVISIBLE);
            }
            else
            {
                this.setVisibility(View.VISIBLE);
            }
            fadeAnimation = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    /**
     * Like the settings, undo and flip handlers, this one does nothing at all without a listener,
     * and it leaves the gauge showing in that case.
     */
    private OnClickListener HelpButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                hideOpacityBar();
                listener.onHelp();
            }
        }
    };

    private OnClickListener SettingsButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                hideOpacityBar();
                listener.onSettings();
            }
        }
    };

    private OnClickListener UndoButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                hideOpacityBar();
                listener.onUndo();
            }
        }
    };

    private OnClickListener FlipButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                hideOpacityBar();
                listener.onFlipImage();
            }
        }
    };

    /**
     * Toggles the gauge and places it centred below the tapped button. For example, a button at
     * left 100 with width 60 and a gauge of width 40 gives left = 100 + 30 - 20 = 110. Both halves
     * use integer division before Math.round, so odd widths round down. This handler does not need
     * a listener.
     */
    private OnClickListener FadeButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int isVisible = viewOpacity.getVisibility();

            int top = v.getBottom();
            // The left edge is worked out from the gauge's current width, which is 0 until the
            // gauge has been measured.
            int position_left = v.getLeft() + Math.round(v.getWidth() / 2) - Math.round(viewOpacity.getWidth() / 2);

            viewOpacity.layout(position_left, top, position_left + viewOpacity.getWidth(), top
                    + viewOpacity.getHeight());
            viewOpacity.setVisibility(isVisible == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    };

    /**
     * Downloaded overlays take precedence over the built-in categories. showSubNav runs first in
     * both branches because it rebuilds the category row that the item row belongs with.
     */
    private OnClickListener OverlayButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (getDownloadedOverlays().size() > 0)
            {
                showSubNav(SUBNAV_OVERLAYS);
                showDownloadedOverlay();
                setSelectedSubNav(SUBNAV_OVERLAYS);
            }
            else
            {
                showSubNav(SUBNAV_OVERLAYS);
                showObjectOverlay(0);
                setSelectedSubNav(SUBNAV_OVERLAYS);
            }

            // Opens with animation only when the panel is closed, so a second tap does not restart
            // the slide.
            if (!bottomPanel.isOpen())
            {
                bottomPanel.setOpen(true, true);
            }
        }
    };

    private OnClickListener FrameButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showSubNav(SUBNAV_FRAMES);
            showFrames();
            setSelectedSubNav(SUBNAV_FRAMES);

            if (!bottomPanel.isOpen())
            {
                bottomPanel.setOpen(true, true);
            }
        }
    };

    /**
     * setSelectedSubNav must come before refreshEditView, because refreshEditView draws only when
     * btnEdit is selected. showSubNav(SUBNAV_EDIT) leaves the item row untouched, so
     * refreshEditView is what clears and refills it.
     */
    private OnClickListener EditButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showSubNav(SUBNAV_EDIT);
            setSelectedSubNav(SUBNAV_EDIT);
            refreshEditView();

            if (!bottomPanel.isOpen())
            {
                bottomPanel.setOpen(true, true);
            }
        }
    };

    private OnClickListener GetMoreButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onGetMore();
            }
        }
    };

    private OnClickListener SaveButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                listener.onSaveComposite();
            }
        }
    };

    /**
     * Builds the panel: it inflates both layouts, wires every button, attaches the gauge and fills
     * the overlays tab. Every findViewById cast here expects the layout to contain that id with
     * the matching widget type.
     */
    private void initView()
    {
        // The layout is inflated without a parent and attached to this view further down.
        View rootView = View.inflate(getContext(), R.layout.control_panel, null);

        ImageView btnHelp = (ImageView) rootView.findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(HelpButtonListener);

        ImageView btnSettings = (ImageView) rootView.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(SettingsButtonListener);

        ImageView btnUndo = (ImageView) rootView.findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(UndoButtonListener);

        ImageView btnFlip = (ImageView) rootView.findViewById(R.id.btnFlip);
        btnFlip.setOnClickListener(FlipButtonListener);

        TextView btnFade = (TextView) rootView.findViewById(R.id.btnFade);
        btnFade.setOnClickListener(FadeButtonListener);

        ImageView btnOverlays = (ImageView) rootView.findViewById(R.id.btnOverlays);
        btnOverlays.setOnClickListener(OverlayButtonListener);

        ImageView btnFrames = (ImageView) rootView.findViewById(R.id.btnFrames);
        btnFrames.setOnClickListener(FrameButtonListener);

        ImageView btnEdit = (ImageView) rootView.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(EditButtonListener);

        ImageView getMoreButton = (ImageView) rootView.findViewById(R.id.btnGetMore);
        getMoreButton.setOnClickListener(GetMoreButtonListener);

        ImageView saveButton = (ImageView) rootView.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(SaveButtonListener);

        leftPanel = (SlidingPanelView) rootView.findViewById(R.id.leftPanel);
        leftPanel.setOnPanelListener(SlidingPanelListener);

        bottomPanel = (SlidingPanelView) rootView.findViewById(R.id.bottomPanel);
        bottomPanel.setOnPanelListener(SlidingPanelListener);

        objectCategoryContainer = (LinearLayout) rootView.findViewById(R.id.objectCategoryContainer);
        objectContainer = (LinearLayout) rootView.findViewById(R.id.objectContainer);

        // The gauge starts hidden. Because it is added after rootView, it draws above the rest of
        // the panel.
        viewOpacity = (LinearLayout) View.inflate(getContext(), R.layout.opacity_guage, null);
        viewOpacity.setVisibility(View.INVISIBLE);

        VerticalSeekBar vSeekBar = (VerticalSeekBar) viewOpacity.findViewById(R.id.opacitySeekBar);
        // Progress 100 means full opacity. It is set before the change listener is attached, so no
        // onFadeImage call fires during setup.
        vSeekBar.setProgress(100);
        vSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
            {
                // Looks up the fade button through this layout on every change, since the button
                // lives in the inflated root and no field keeps it.
                TextView btnFade = (TextView) findViewById(R.id.btnFade);

                // Converts a percentage into an alpha value from 0 to 255. For example, progress
                // 50 gives 255 × 0.5 = 127.5, which truncates to 127.
                int OPACITY_DEFAULT = 255;
                double alphaScaleFactor = progress / 100.0;
                float alpha = (float) (OPACITY_DEFAULT * alphaScaleFactor);

                // The fade button's label mirrors the gauge, so progress 50 shows as "50%".
                String sText = String.format("%d", progress) + "%";
                btnFade.setText(sText);

                if (listener != null)
                {
                    int iAlpha = (int) alpha;
                    listener.onFadeImage(iAlpha);
                }
            }

        });

        // rootView goes in first so the gauge added next sits on top of it.
        this.addView(rootView);
        this.addView(viewOpacity);

        // Picks the same starting tab as update, but does not open bottomPanel.
        if (getDownloadedOverlays().size() > 0)
        {
            showSubNav(SUBNAV_OVERLAYS);
            showDownloadedOverlay();
            setSelectedSubNav(SUBNAV_OVERLAYS);
        }
        else
        {
            showSubNav(SUBNAV_OVERLAYS);
            showObjectOverlay(0);
            setSelectedSubNav(SUBNAV_OVERLAYS);
        }
    }

    /**
     * Rebuilds only the category row for the requested tab; the caller fills the item row
     * afterwards. The gauge is always hidden first.
     */
    public void showSubNav(final int nType)
    {
        viewOpacity.setVisibility(View.INVISIBLE);
        hideOpacityBar();

        int[] frameCategory;
        int[] editCategory;

        String[] subNavCategoryText;

        // Running index used as each category button's tag.
        int i = 0;

        // remove previous categories
        objectCategoryContainer.removeAllViews();

        switch (nType)
        {
            // Adds one button per frameSubNavArray entry. The entry values are never read, every
            // button is labelled "Frames", and each one calls showFrames whatever its tag.
            case SUBNAV_FRAMES:
                frameCategory = OverlayContainer.frameSubNavArray;
                for (int frameBtn : frameCategory)
                {
                    final View buttonView = View.inflate(getContext(), R.layout.button_text, null);
                    ImageButton btn_category = (ImageButton) buttonView.findViewById(R.id.btnOverlayCategory);
                    TextView btnText = (TextView) buttonView.findViewById(R.id.btnOverlayCategoryText);
                    btnText.setText("Frames");
                    btn_category.setTag(i);
                    btn_category.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showFrames();
                        }
                    });

                    objectCategoryContainer.addView(buttonView);
                    i++;
                }
                break;
            // Each edit button shows the drawable whose resource id is in editSubNavArray, sized
            // to that bitmap's pixel size.
            case SUBNAV_EDIT:
                editCategory = OverlayContainer.editSubNavArray;
                for (int editBtn : editCategory)
                {
                    ImageButton btn_category = new ImageButton(getContext());

                    BitmapFactory.Options category_options = new BitmapFactory.Options();
                    category_options.inPurgeable = true;
                    Bitmap btn_image = BitmapFactory.decodeResource(getResources(), editBtn, category_options);
                    ViewGroup.MarginLayoutParams newlayout = new ViewGroup.MarginLayoutParams(btn_image.getWidth(),
                            btn_image.getHeight());
                    btn_category.setImageBitmap(btn_image);
                    btn_category.setBackgroundColor(Color.TRANSPARENT);
                    btn_category.setTag(i);
                    btn_category.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Tag 0 maps to onUndoAll and tag 1 to onNewPhoto. Any further entries
                            // in editSubNavArray produce buttons that do nothing.
                            int m = (Integer) v.getTag();
                            if (m == 0)
                            {
                                if (listener != null)
                                {
                                    listener.onUndoAll();
                                }
                            }
                            else if (m == 1)
                            {
                                if (listener != null)
                                {
                                    listener.onNewPhoto();
                                }
                            }
                        }
                    });

                    objectCategoryContainer.addView(btn_category, newlayout);
                    i++;
                }
                break;
            // Overlay tab: an optional "Download" button comes first, followed by one button per
            // category name.
            default:
                subNavCategoryText = OverlayContainer.overlayCategoriesText;

                if (getDownloadedOverlays().size() > 0)
                {
                    final View buttonView = View.inflate(getContext(), R.layout.button_text, null);
                    ImageButton btn_category = (ImageButton) buttonView.findViewById(R.id.btnOverlayCategory);
                    TextView btnText = (TextView) buttonView.findViewById(R.id.btnOverlayCategoryText);
                    btnText.setText("Download");
                    // This tag is never read; the click always shows the downloaded files.
                    btn_category.setTag(i);
                    btn_category.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            showDownloadedOverlay();
                        }
                    });

                    objectCategoryContainer.addView(buttonView);
                }

                // Restarting at 0 keeps the category tags aligned with the rows of
                // overlayThumbnailArray. For example, names A and B get tags 0 and 1 whether or
                // not a Download button comes before them.
                i = 0;
                for (String category : subNavCategoryText)
                {
                    final View buttonView = View.inflate(getContext(), R.layout.button_text, null);
                    ImageButton btn_category = (ImageButton) buttonView.findViewById(R.id.btnOverlayCategory);
                    TextView btnText = (TextView) buttonView.findViewById(R.id.btnOverlayCategoryText);
                    btnText.setText(category);
                    btn_category.setTag(i);
                    btn_category.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            int m = (Integer) v.getTag();
                            showObjectOverlay(m);
                        }
                    });

                    objectCategoryContainer.addView(buttonView);
                    i++;
                }
                break;
        }
    }

    /**
     * Fills the item row with the thumbnails of category nCategory, which must be a valid row of
     * overlayThumbnailArray. Each tap sends the matching entry of overlayImageArray, so the two
     * arrays must have the same shape.
     */
    public void showObjectOverlay(int nCategory)
    {
        final int[][] thumbnailArray = OverlayContainer.overlayThumbnailArray;

        objectContainer.removeAllViews();
        for (int i = 0; i < thumbnailArray[nCategory].length; i++)
        {
            ImageView button = new ImageButton(getContext());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap image = BitmapFactory.decodeResource(getResources(), thumbnailArray[nCategory][i], options);
            // Each button takes the decoded thumbnail's own pixel size.
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(image.getWidth(), image.getHeight());

            button.setImageBitmap(image);
            button.setBackgroundColor(Color.TRANSPARENT);
            // Stores the tag as "category|item", so row 2, item 5 becomes "2|5". The click handler
            // splits it on '|' to index overlayImageArray[2][5].
            button.setTag(nCategory + "|" + i);
            button.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        String categories = (String) v.getTag();
                        StringTokenizer tk = new StringTokenizer(categories, "|");

                        String category = tk.nextToken();
                        String item = tk.nextToken();

                        int[][] overlays = OverlayContainer.overlayImageArray;
                        int itemIndex = Integer.valueOf(item);
                        int index = Integer.valueOf(category);

                        listener.onOverlaySelected(overlays[index][itemIndex]);
                    }
                }
            });

            objectContainer.addView(button, layout);
        }
    }

    /**
     * Fills the item row with frame thumbnails. The tag is an index shared by frameThumbnailArray
     * and frameImageArray, which must therefore have the same length.
     */
    public void showFrames()
    {
        final int[] thumbnailArray = OverlayContainer.frameThumbnailArray;

        objectContainer.removeAllViews();
        for (int i = 0; i < thumbnailArray.length; i++)
        {
            ImageButton button = new ImageButton(getContext());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap image = BitmapFactory.decodeResource(getResources(), thumbnailArray[i], options);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(image.getWidth(), image.getHeight());

            button.setImageBitmap(image);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTag(i);
            button.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        int item = (Integer) v.getTag();
                        listener.onFrameSelected(OverlayContainer.frameImageArray[item]);
                    }
                }
            });

            objectContainer.addView(button, layout);
        }
    }

    /* method to show all downloaded overlays */
    public void showDownloadedOverlay()
    {
        // show downloads
        objectContainer.removeAllViews();

        // File names taken from the app's private files directory, excluding "cache". Each name
        // becomes one thumbnail.
        ArrayList<String> items = getDownloadedOverlays();

        Bitmap image;
        int width;
        int height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // The background drawable is decoded only to get its size. Every thumbnail uses that width
        // and height, and the width is also passed to the decoder for each file.
        image = BitmapFactory.decodeResource(getResources(), R.drawable.bg_thumbnail, options);
        width = image.getWidth();
        height = image.getHeight();

        for (int i = 0; i < items.size(); i++)
        {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
            ImageButton button = new ImageButton(getContext());
            // The background shows behind each image, and FIT_CENTER keeps the whole picture
            // inside the fixed-size button.
            button.setBackgroundResource(R.drawable.bg_thumbnail);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setLayoutParams(layout);

            image = Utility.decodePrivateImageFile(getContext(), items.get(i), width);
            button.setImageBitmap(image);
            // The tag is the bare file name. The tap turns it into an absolute path, so the
            // listener gets a path string rather than a resource id.
            button.setTag(items.get(i));
            button.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        String filename = (String) v.getTag();
                        String absPath = getContext().getFileStreamPath(filename).getAbsolutePath();

                        listener.onOverlaySelected(absPath);
                    }
                }
            });

            objectContainer.addView(button, layout);
        }
    }

    /**
     * Reverses the current fade target. Visibility is forced to VISIBLE first so a fade-in from
     * hidden is seen; onAnimationEnd then applies the final state after 1200 ms.
     */
    public void toggleDisplay()
    {
        hideOpacityBar(); // always hide the opacity bar when we show/hide the
        // control panel

        Log.d("MenuOverlayView", "showHideMenuOverlay isHidden = " + isHidden);

        // alpha 0 is transparent
        // alpha 1 is opaque

        this.setVisibility(View.VISIBLE);

        // The fade is wrapped in a set and handed to a layout animation controller with zero
        // delay, so all children fade together.
        AnimationSet set = new AnimationSet(true);

        if (isHidden)
        {
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            isHidden = false;
        }
        else
        {
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            isHidden = true;
        }
        fadeAnimation.setDuration(1200);
        fadeAnimation.setAnimationListener(this);
        set.addAnimation(fadeAnimation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.0f);
        this.setLayoutAnimation(controller);
    }

    /**
     * Clears all three tab highlights and then selects one. An unknown value leaves none selected,
     * which also keeps refreshEditView from drawing.
     */
    private void setSelectedSubNav(int subnav)
    {
        ImageView ivSubNavOverlay = (ImageView) findViewById(R.id.btnOverlays);
        ImageView ivSubNavFrame = (ImageView) findViewById(R.id.btnFrames);
        ImageView ivSubNavEdit = (ImageView) findViewById(R.id.btnEdit);

        ivSubNavOverlay.setSelected(false);
        ivSubNavFrame.setSelected(false);
        ivSubNavEdit.setSelected(false);

        switch (subnav)
        {
            case SUBNAV_OVERLAYS:
                ivSubNavOverlay.setSelected(true);
                break;
            case SUBNAV_FRAMES:
                ivSubNavFrame.setSelected(true);
                break;
            case SUBNAV_EDIT:
                ivSubNavEdit.setSelected(true);
                break;
        }
    }

    /**
     * Always fades out, whatever isHidden was. No duration is set here, unlike the 1200 ms used by
     * toggleDisplay.
     */
    public void hide()
    {
        this.setVisibility(View.VISIBLE);

        AnimationSet set = new AnimationSet(true);

        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        isHidden = true;

        fadeAnimation.setAnimationListener(this);
        set.addAnimation(fadeAnimation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.0f);
        this.setLayoutAnimation(controller);

        hideOpacityBar();
    }

    /**
     * Inserts at pos, which must be between 0 and the list size or ArrayList throws. File-based
     * entries use a resId of 0.
     */
    public void addSelectedObject(int pos, String path)
    {
        ObjectModel obj = new ObjectModel(0, path);
        getSelectedOverlays().add(pos, obj);
        refreshEditView();
    }

    public void addSelectedObject(String path)
    {
        ObjectModel obj = new ObjectModel(0, path);
        getSelectedOverlays().add(obj);
        refreshEditView();
    }

    /**
     * Resource-based entry with an empty path. refreshEditView falls back to decoding the resource
     * when the path check fails.
     */
    public void addSelectedObject(int res)
    {
        ObjectModel obj = new ObjectModel(res, "");
        getSelectedOverlays().add(obj);
        refreshEditView();
    }

    public void removeAllSelectedObject()
    {
        getSelectedOverlays().clear();
        refreshEditView();
    }

    /**
     * pos must be a valid index or ArrayList throws.
     */
    public void removeSelectedObject(int pos)
    {
        getSelectedOverlays().remove(pos);
        refreshEditView();
    }

    /**
     * An empty list is a no-op and skips the redraw.
     */
    public void removeLastSelectedObject()
    {
        if (getSelectedOverlays().size() > 0)
        {
            getSelectedOverlays().remove(selectedOverlays.size() - 1);
            refreshEditView();
        }
    }

    /**
     * Swaps an entry with the one after it. For example, [A, B, C] with pos 1 becomes [A, C, B].
     * The last position, or anything past it, is ignored.
     */
    public void swapOverlays(int pos)
    {
        if (pos + 1 < getSelectedOverlays().size())
        {
            Collections.swap(getSelectedOverlays(), pos, pos + 1);
            refreshEditView();
        }
    }

    /**
     * Returns the field itself, so changes a caller makes show up on the next refreshEditView.
     */
    public ArrayList<ObjectModel> getSelectedOverlays()
    {
        return selectedOverlays;
    }

    /**
     * Replaces the list without redrawing. Call refreshEditView afterwards if the edit tab is
     * showing.
     */
    public void setSelectedOverlays(ArrayList<ObjectModel> selectedOverlays)
    {
        this.selectedOverlays = selectedOverlays;
    }

    /**
     * Redraws the edit row from selectedOverlays, but only while the edit tab is selected;
     * otherwise it does nothing. Each entry gets a thumbnail that sends onSetActive and a delete
     * button that sends onRemove. Between neighbouring entries it adds an order button that sends
     * onOrder.
     */
    public void refreshEditView()
    {
        ImageView btnEdit = (ImageView) findViewById(R.id.btnEdit);
        if (btnEdit.isSelected())
        {
            // show edit buttons
            objectContainer.removeAllViews();

            Bitmap image;
            int width;
            int height;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            image = BitmapFactory.decodeResource(getResources(), R.drawable.bg_thumbnail, options);
            width = image.getWidth();
            height = image.getHeight();

            int idx = 0;

            for (ObjectModel model : selectedOverlays)
            {
                // Skipped entries still advance idx, so every tag stays equal to the entry's
                // position in selectedOverlays.
                if (model.resFilePath != "" || model.resId != 0)
                {
                    // create a container
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);

                    RelativeLayout container = new RelativeLayout(getContext());
                    container.setLayoutParams(params1);

                    // create imagebuttons
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
                    // Centres the thumbnail in its container with 20 px side margins.
                    layout.addRule(CENTER_IN_PARENT);
                    layout.leftMargin = 20;
                    layout.rightMargin = 20;
                    ImageButton container_btn = new ImageButton(getContext());
                    container_btn.setBackgroundResource(R.drawable.bg_thumbnail);
                    container_btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    container_btn.setLayoutParams(layout);

                    // resize thumbnails to fit in the control panel
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPurgeable = true;
                    Bitmap photo = null;
                    if (model.resFilePath != "")
                    {
                        o = new BitmapFactory.Options();
                        // A bounds-only decode reads the file's dimensions without loading its
                        // pixels.
                        o.inJustDecodeBounds = true;
                        o.inPurgeable = true;
                        BitmapFactory.decodeFile(model.resFilePath, o);

                        int height_tmp = o.outHeight;
                        int width_tmp = o.outWidth;

                        int scale = 1;
                        int scaleDiv = 70;
                        // The scale is a power of two near max(w, h) / 70. For example, a 1120×840
                        // photo gives 70/1120 = 1/16, so the exponent is 4 and the scale is 16,
                        // about 70×52. The gate tests the thumbnail background's size rather than
                        // the photo's. A photo under 70 px gives a negative exponent and a scale
                        // of 0, which BitmapFactory treats as 1.
                        if (height > scaleDiv || width > scaleDiv)
                        {
                            scale = (int) Math.pow(
                                    2,
                                    (int) Math.round(Math.log(scaleDiv / (double) Math.max(height_tmp, width_tmp))
                                            / Math.log(0.5)));
                        }

                        o = new BitmapFactory.Options();
                        o.inSampleSize = scale;
                        o.inPurgeable = true;
                        photo = BitmapFactory.decodeFile(model.resFilePath, o);
                    }
                    else
                    {
                        photo = BitmapFactory.decodeResource(getResources(), model.resId, o);
                    }

                    container_btn.setImageBitmap(photo);
                    // The tag is the entry's list index; see the note on idx above.
                    container_btn.setTag(Integer.valueOf(idx));
                    container_btn.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            if (listener != null)
                            {
                                int pos = (Integer) v.getTag();
                                listener.onSetActive(pos);
                            }
                        }
                    });

                    container.addView(container_btn, layout);

                    RelativeLayout.LayoutParams remove_layout = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    ImageButton remove_button = new ImageButton(getContext());
                    remove_button.setBackgroundResource(R.drawable.btn_delete);
                    remove_button.setLayoutParams(remove_layout);
                    remove_button.setTag(Integer.valueOf(idx));
                    remove_button.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (listener != null)
                            {
                                int pos = (Integer) v.getTag();
                                listener.onRemove(pos);
                            }
                        }
                    });

                    // Added after the thumbnail with no placement rules, so it sits at the
                    // container's top-left, over the image.
                    container.addView(remove_button);

                    // add container to layout
                    objectContainer.addView(container);

                    // An order button is placed only when another entry follows in the list. pos
                    // refers to the entry on its left.
                    if (selectedOverlays.size() > idx + 1)
                    {
                        // order buttons
                        RelativeLayout.LayoutParams order_layout = new RelativeLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        ImageButton order_button = new ImageButton(getContext());
                        order_button.setBackgroundResource(R.drawable.btn_order);
                        order_button.setLayoutParams(order_layout);
                        order_button.setTag(Integer.valueOf(idx));
                        order_button.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (listener != null)
                                {
                                    int pos = (Integer) v.getTag();
                                    listener.onOrder(pos);
                                }
                            }
                        });

                        objectContainer.addView(order_button);
                    }
                }
                idx++;
            }
        }
    }

    /* method to get all downloaded overlays */
    private ArrayList<String> getDownloadedOverlays()
    {
        // Every file name except "cache" counts as a downloaded overlay. The count decides whether
        // the overlay tab opens on downloads or on category 0.
        String[] files = getContext().getFilesDir().list();
        ArrayList<String> items = new ArrayList<String>();
        Collections.addAll(items, files);
        items.remove("cache");
        return items;
    }

    /* refresh the control panel and show the overlay screen */
    public void update()
    {
        // show overlays on refresh
        if (getDownloadedOverlays().size() > 0)
        {
            showSubNav(SUBNAV_OVERLAYS);
            showDownloadedOverlay();
            setSelectedSubNav(SUBNAV_OVERLAYS);
        }
        else
        {
            showSubNav(SUBNAV_OVERLAYS);
            showObjectOverlay(0);
            setSelectedSubNav(SUBNAV_OVERLAYS);
        }

        // Unlike initView, update also slides the bottom panel open.
        if (!bottomPanel.isOpen())
        {
            bottomPanel.setOpen(true, true);
        }
    }

    /**
     * Any panel starting to open or close, or having its handle tapped, hides the gauge so it is
     * not left floating at an old position.
     */
    private SlidingPanelView.OnPanelListener SlidingPanelListener = new SlidingPanelView.OnPanelListener()
    {
        @Override
        public void onPanelOpened(SlidingPanelView panel)
        {
        }

        @Override
        public void onPanelOpening(SlidingPanelView panel)
        {
            viewOpacity.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPanelClosed(SlidingPanelView panel)
        {
        }

        @Override
        public void onPanelClosing(SlidingPanelView panel)
        {
            viewOpacity.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onOpenClicked(SlidingPanelView panel)
        {
            viewOpacity.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onCloseClicked(SlidingPanelView panel)
        {
            viewOpacity.setVisibility(View.INVISIBLE);
        }

    };

    /**
     * Drops references to the listener, containers, panels and selection list. Afterwards only
     * hideOpacityBar and showOpacityBar guard against the nulled fields, so no other method may be
     * called. Setting the click-listener fields to null does not detach listeners the buttons
     * already hold.
     */
    public void reset()
    {
        fadeAnimation = null;

        objectCategoryContainer.removeAllViews();
        objectCategoryContainer = null;

        objectContainer.removeAllViews();
        objectContainer = null;

        listener = null;

        viewOpacity.removeAllViews();
        viewOpacity = null;

        selectedOverlays.clear();
        selectedOverlays = null;

        leftPanel.removeAllViews();
        leftPanel = null;

        bottomPanel.removeAllViews();
        bottomPanel = null;

        HelpButtonListener = null;
        SettingsButtonListener = null;
        UndoButtonListener = null;
        FlipButtonListener = null;
        FadeButtonListener = null;
        OverlayButtonListener = null;
        FrameButtonListener = null;
        EditButtonListener = null;
        GetMoreButtonListener = null;
        SaveButtonListener = null;
    }

    /**
     * The null check keeps this callable after reset. The animation code in hide and toggleDisplay
     * relies on that.
     */
    public void hideOpacityBar()
    {
        if (viewOpacity != null)
        {
            viewOpacity.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the gauge wherever it was last placed. Only the fade button positions it.
     */
    public void showOpacityBar()
    {
        if (viewOpacity != null)
        {
            viewOpacity.setVisibility(View.VISIBLE);
        }
    }

}
