/*
 * Shows a help popup that floats beside one view at a time, with an arrow pointing at that view, a
 * text body and next/exit buttons. Callers pass parallel lists of target views and their texts.
 * show() runs preShow() to configure the window, then calculateWindowParams() places it above or
 * below the current target. Each next press runs movePopup(), which advances the index, wraps past
 * the end, repositions the window and updates it in place. A tutorial flag blocks the exit button
 * and outside touches until the last step is passed, and any dismissal marks the tutorial done in
 * MainActivity and closes and unlocks the drawer.
 */
package dev.pririvan.menu.mainmenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import dev.pririvan.gotyourbac.R;

import java.util.ArrayList;
import java.util.List;

public class HelpMenu {

    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mView;
    protected WindowManager mWindowManager;
    protected ShowListener showListener;
    protected Drawable mBackgroundDrawable = null;
    private TextView helpText;
    private ImageView mUpImageView, mDownImageView;
    private Button nextBtn, exitBtn;
    private DrawerLayout drawer;

    /**
     * Top-left screen coordinates of the popup, written by calculateWindowParams() and read by
     * show() and movePopup().
     */
    private int xPos, yPos;

    /**
     * Tutorial fields
     */
    private List<View> views;
    /**
     * Parallel to views: the text at an index is shown while the popup points at the view with the
     * same index, so it needs at least as many entries as views.
     */
    private List<String> viewTexts;
    private boolean isFirst;
    /**
     * Index of the current target in both views and viewTexts.
     */
    private int currentIndex;
    private View currentView;

    public HelpMenu(Context context, int layoutResource) {
        mContext = context;
        mWindow = new PopupWindow(context);
        // Runs on every dismissal, including outside touches, but setOnDismissListener() replaces
        // it.
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MainActivity.setDoneTutorial(true);
                if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawers();
                    // Allow drawer locks to be modified now
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(layoutResource, null));

        mUpImageView = (ImageView) mView.findViewById(R.id.arrow_up);
        mDownImageView = (ImageView) mView.findViewById(R.id.arrow_down);

        helpText = (TextView) mView.findViewById(R.id.help_menu_text);

        exitBtn = (Button) mView.findViewById(R.id.help_menu_exit_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In tutorial mode the exit button only shows a message; the popup closes once
                // next is pressed past the last view.
                if (isFirst) {
                    Toast.makeText(mContext, "Finish the tutorial.", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
            }
        });
        nextBtn = (Button) mView.findViewById(R.id.help_menu_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePopup();
            }
        });

        xPos = 0;
        yPos = 0;

        // Leaves both lists empty, so a popup built by the shorter constructors shows only the "no
        // views" message in show().
        initialzeParameters();
    }

    public HelpMenu(Context context) {
        this(context, R.layout.help_menu);
        initialzeParameters();
    }

    /**
     * views must not be empty, because the first view and its text are read right away; the fields
     * set here override the empty defaults from initialzeParameters().
     */
    public HelpMenu(Context context, List<View> views, List<String> viewTexts, boolean isFirst) {
        this(context);
        // May be null; every use of the drawer below checks for that.
        this.drawer = MainActivity.getDrawer();
        this.views = views;
        this.viewTexts = viewTexts;
        this.isFirst = isFirst;
        this.currentIndex = 0;
        this.currentView = views.get(currentIndex);
        this.setText(viewTexts.get(currentIndex));
    }

    private void initialzeParameters() {
        if (this.views == null) this.views = new ArrayList<>();

        if (this.viewTexts == null) this.viewTexts = new ArrayList<>();

        this.currentIndex = 0;
        this.isFirst = false;
    }

    public void show() {
        preShow();

        // currentView is set only by the list constructor and by movePopup(), so this check also
        // keeps calculateWindowParams() from reading a null anchor.
        if (this.views.size() == 0) {
            Toast.makeText(mContext, "There are no views associated with this screen.", Toast.LENGTH_SHORT).show();
        } else {
            calculateWindowParams();
            // NO_GRAVITY makes xPos and yPos absolute screen pixels, which matches
            // getLocationOnScreen() in calculateWindowParams().
            this.mWindow.showAtLocation(this.currentView, Gravity.NO_GRAVITY, this.xPos, this.yPos);
            // apply animation
            mView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.float_anim));
        }
    }

    /**
     * Puts the popup above the current view unless that view sits in the upper half of the screen
     * and is shorter than half the screen; then it clamps the popup horizontally and sets the
     * arrow margin. Example: a 1080x1920 screen, a 600x400 popup and an anchor at left 100, top
     * 1200, size 200x100 give yPos = 1200 - 400 = 800. The top (1200) is not under 960, so the
     * popup stays above and uses the down arrow. 100 + 600 fits on screen, but 100 - 300 < 0, so
     * xPos = 100.
     */
    private void calculateWindowParams() {
        // Calculate view location on screen
        int[] location = new int[2];

        this.currentView.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + this.currentView.getWidth(), location[1] + this.currentView.getHeight());

        mView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = mView.getMeasuredHeight();
        int rootWidth = mView.getMeasuredWidth();

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        //automatically get Y coord of popup (top left)
        this.yPos = anchorRect.top - rootHeight;

        //check if it's possible to have the popup appear above the anchor view
        //if not, then show the popup beneath the anchor view
        boolean onTop = true;
        // An anchor taller than half the screen always gets the popup above it, even near the top.
        if (anchorRect.top < screenHeight / 2 && this.currentView.getHeight() < screenHeight / 2) {
            this.yPos = anchorRect.bottom;
            onTop = false;
        }

        int whichArrow = onTop ? R.id.arrow_down : R.id.arrow_up;
        int requestedX = anchorRect.centerX();

        // Show arrow in appropriate location and hide the other
        View arrow = (whichArrow == R.id.arrow_up) ? mUpImageView : mDownImageView;
        View hideArrow = (whichArrow == R.id.arrow_up) ? mDownImageView : mUpImageView;

        int arrowWidth = arrow.getMeasuredWidth();
        arrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        hideArrow.setVisibility(View.INVISIBLE);

        // Get popup X coord of top-left and set location of arrow
        if (anchorRect.left + rootWidth > screenWidth) {
            // Pins the popup to the right edge of the screen when it would run past it.
            this.xPos = screenWidth - rootWidth;
        } else if (anchorRect.left - rootWidth / 2 < 0) {
            this.xPos = anchorRect.left;
            // An anchor that spans the full screen width gets the popup centred on it instead.
            if (screenWidth == anchorRect.width()) {
                this.xPos = anchorRect.centerX() - rootWidth / 2;
            }
        } else {
            this.xPos = anchorRect.centerX() - rootWidth / 2;
        }
        // Puts the arrow tip over the anchor's centre, measured from the popup's left edge; in the
        // example above, with a 40 px arrow, 200 - 100 - 20 = 80.
        param.leftMargin = requestedX - this.xPos - arrowWidth / 2;

        //adjust height of help text to not extend off screen
        if (onTop)
            this.helpText.setMaxHeight(this.yPos);
        else
            this.helpText.setMaxHeight(screenHeight - this.yPos);
    }

    /**
     * Pre-show handler. Sets up the popup window before it is shown.
     */
    protected void preShow() {
        // Content must exist before the window is configured; every constructor sets it through
        // setContentView().
        if (mView == null) throw new IllegalStateException("view undefined");

        // Both onPreShow() and onShow() fire here, before the window is actually shown.
        if (this.showListener != null) {
            this.showListener.onPreShow();
            this.showListener.onShow();
        }

        if (mBackgroundDrawable == null) {
            // Used when setBackgroundDrawable() has not supplied a background, so the window
            // always gets one.
            this.mWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.mWindow.setBackgroundDrawable(mBackgroundDrawable);
        }

        this.mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.mWindow.setTouchable(true);
        // Focus follows the same tutorial rule as outside touches.
        this.mWindow.setFocusable(!isFirst);
        //do not allow the window to be touched outside the popup if it's the tutorial
        this.mWindow.setOutsideTouchable(!isFirst);
        this.mWindow.setContentView(mView);
    }

    public void setBackgroundDrawable(Drawable background) {
        mBackgroundDrawable = background;
    }

    /**
     * Set content view.
     *
     * @param root Root view
     */
    public void setContentView(View root) {
        // helpText, the arrows and the buttons were looked up in the constructor's layout, and
        // they are not looked up again after a later replacement.
        mView = root;
        mWindow.setContentView(root);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflator.inflate(layoutResID, null));
    }

    /**
     * Set listener on window dismissed.
     *
     * @param listener the listener
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Replaces the constructor's listener, so a dismissal would no longer mark the tutorial
        // done or close and unlock the drawer.
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        this.mWindow.dismiss();

        // ShowListener.onDismiss fires only through this method, which the exit button uses.
        // Outside touches dismiss the window directly and skip it.
        if (showListener != null) showListener.onDismiss();
    }

    public void setText(String text) {
        helpText.setText(text);
        // Sets the height from the number of text lines; for example, 3 lines of 40 px give 120
        // px. calculateWindowParams() may then cap it with setMaxHeight().
        int height_in_pixels = helpText.getLineCount() * helpText.getLineHeight();
        helpText.setHeight(height_in_pixels);
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Move the popup current popup to the next view in the tutorial.
     */
    private void movePopup() {
        currentIndex += 1;
        // Passing the last view in tutorial mode ends the tutorial. The steps below still run
        // afterwards: they close the drawer, wrap to index 0 and update the window position.
        if (this.isFirst && this.currentIndex == this.views.size()) {
            Toast.makeText(mContext, "Tutorial done!", Toast.LENGTH_SHORT).show();
            this.isFirst = false;
            this.dismiss();
        }

        // Lock the drawer open during the first tutorial steps, but not on the step past the last view
        if (this.currentIndex >= 1 && this.currentIndex <= 5 && this.currentIndex < this.views.size() && this.drawer != null)
            this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        else if (this.drawer != null) {
            // Every other step closes the drawer, and outside tutorial mode it also unlocks it.
            this.drawer.closeDrawers();
            if (!this.isFirst)
                this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        // Outside tutorial mode, next cycles back to the first view; with 4 views, index 3 moves
        // to 4 and wraps to 0.
        if (this.currentIndex == this.views.size()) {
            this.currentIndex = 0;
        }

        this.currentView = this.views.get(currentIndex);

        this.setText(viewTexts.get(currentIndex));

        calculateWindowParams();

        // The -1 width and height keep the window's current size while it moves to the new
        // position.
        mWindow.update(this.xPos, this.yPos, -1, -1, true);
    }

    /**
     * Callbacks around the popup's life; onDismiss() is reached only through dismiss().
     */
    public interface ShowListener {
        public void onPreShow();

        public void onShow();

        public void onDismiss();
    }
}
