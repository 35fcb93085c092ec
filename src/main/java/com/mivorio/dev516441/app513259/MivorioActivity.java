/*
 * A template for the app's screens. onCreate calls the subclass's setContentView(); that method's
 * call to setContentView(int) wraps the layout in toolbar_frame and installs the toolbar as the
 * action bar. onCreate then schedules onDelayedAdLoad one second later, on a handler that
 * onDestroy clears. onPostCreate reads colorPrimary and the toolbar theme's text colour and passes
 * both to onToolbarSwatchReady. Up combines isDetailActivity, isParentReachable and findParent,
 * which walks getParentClassNamesArray until it reaches a class the package manager knows; every
 * overridable hook defaults to off or empty, except isToolbarEnabled.
 */
package com.mivorio.dev516441.app513259;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

/**
 * Base of every screen. It puts the screen's layout under a toolbar that serves as the action bar,
 * offers Up to the first parent named by getParentClassNamesArray() that this app declares, tells
 * the screen the toolbar's colours once its views exist (onToolbarSwatchReady) and asks it to load
 * its ads a moment after it is created (onDelayedAdLoad).
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * The delay before onDelayedAdLoad, counted from the end of onCreate's layout setup.
     */
    private static final long AD_LOAD_DELAY_MS = 1000;

    /**
     * Created on the thread that constructs the activity, which is the main thread, so the ad
     * callback runs there.
     */
    private final Handler handler = new Handler();
    /**
     * A single Runnable kept in a field, so that onDestroy can remove exactly this post.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Tells whether a screen can go Up to its parent. The style names the look of Up that the
     * screen asks for; "material" (the toolbar's Up arrow) is the one this app has, so a screen
     * without a toolbar has no Up.
     */
    public static class ParentChecker {
        public boolean isReachable(MivorioActivity activity, String style) {
            // All three conditions must hold; findParent is evaluated last because it is the only
            // part that queries the package manager.
            return "material".equals(style) && activity.isToolbarEnabled() && findParent(activity) != null;
        }
    }

    /** The first of the activity's parent classes that this app declares, or null. */
    static ComponentName findParent(MivorioActivity activity) {
        // The array is empty by default, so a screen that names no parents gets null.
        for (String className : activity.getParentClassNamesArray()) {
            // This ComponentName constructor takes its package from the activity, so the class
            // names must belong to this app's package.
            final ComponentName parent = new ComponentName(activity, className);
            try {
                // Called only for its exception: a class this build does not declare throws
                // NameNotFoundException, and the loop moves on to the next name.
                activity.getPackageManager().getActivityInfo(parent, 0);
                return parent;
            } catch (PackageManager.NameNotFoundException e) {
                // not in this build; try the next one
            }
        }
        return null;
    }

    /** Sets the screen's layout, through setContentView(int). */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses set their layout here, so their views exist as soon as super.onCreate returns
        // to them.
        setContentView();
        // Posted after the layout is set, so the ad load always follows the views; onDestroy
        // removes it, so it never fires on a destroyed screen.
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MS);
    }

    /** With the toolbar enabled, the layout goes below a toolbar that becomes the action bar. */
    @Override
    public void setContentView(int layoutResID) {
        // Without a toolbar, the layout becomes the whole content and no action bar is set up.
        if (!isToolbarEnabled()) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(R.layout.toolbar_frame);
        // attachToRoot is true, so the screen's views go inside content_frame of the frame layout.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // This is decided once, when the layout is set, so a screen whose isParentReachable
        // depends on its own fields must set them before it calls setContentView.
        getSupportActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
    }

    /** The screen's views exist now, so it can take on the toolbar's colours. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final TypedArray colors = obtainStyledAttributes(new int[] { R.attr.colorPrimary });
        final int toolbarColor = colors.getColor(0, -1);
        // Recycled right after the read, because TypedArray instances are pooled and must be given
        // back.
        colors.recycle();
        final int textColor = ThemeUtils.getTextColor(
                ThemeUtils.getThemedContext(this, ThemeUtils.resolveAttr(this, R.attr.toolbar_theme)));
        // setStatusBarColor exists only from API 21, hence the version check; subclasses opt in
        // through getHandleCustomWindowColor.
        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(toolbarColor);
        }
        // onPostCreate runs after onCreate and onStart, so views a subclass looked up in onCreate
        // can be tinted in onToolbarSwatchReady.
        onToolbarSwatchReady(toolbarColor, textColor);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending ad load if the screen closes before the delay has passed.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    /**
     * Up: a detail activity returns to whoever opened it; any other screen opens its parent,
     * brought forward over the activities above it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the item the action bar sends when Up is pressed.
        if (item.getItemId() == android.R.id.home) {
            if (isDetailActivity()) {
                finish();
                return true;
            }
            // findParent runs only when the subclass allows Up; otherwise the parent list is
            // ignored.
            final ComponentName parent = isParentReachable() ? findParent(this) : null;
            if (parent != null) {
                // CLEAR_TOP together with SINGLE_TOP reuses a parent instance already in the task:
                // the activities above it are cleared and the intent goes to its onNewIntent
                // instead of a new copy being stacked. finish also ends this screen when no parent
                // instance was there to clear it.
                startActivity(new Intent().setComponent(parent)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
                return true;
            }
        }
        // Other items, and Up when no parent was found, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /** Ends a screen's onCreateOptionsMenu(Menu): the menu shows if the base shows it or handled is set. */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean handled) {
        // The base call comes first, so super.onCreateOptionsMenu always runs, even when handled
        // is true.
        return super.onCreateOptionsMenu(menu) || handled;
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** Called with the toolbar's background and text colours once the screen's views exist. */
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
    }

    /** Called a moment after creation, for the screen to load its ads. */
    public void onDelayedAdLoad() {
    }

    /** True when the status bar should take the toolbar's colour. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        // String.valueOf turns a null title into the text "null".
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /** A detail activity's Up returns to the activity that opened it. */
    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    /** Full class names of the activities Up may go to, in order of preference. */
    public String[] getParentClassNamesArray() {
        // Returns a new empty array on each call, which findParent treats as having no parent.
        return new String[0];
    }
}
