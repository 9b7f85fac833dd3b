/*
 * Builds Android views from layout resources by turning a layout resource id into a class name and
 * constructing that class through reflection with a host object (an Activity or Fragment) and a
 * JSON record, then places the results in a ViewGroup or a ListView. The Attr* listener classes
 * connect view events to handler methods on the host, looked up by name through reflection.
 * attrCommon copies fields of a JSON record onto view properties such as text, tag, hint and
 * image. The static imageLoader and diOptions are shared by every caller and are only filled in by
 * initImageLoader, which therefore has to run before any "android:src" binding.
 */
package com.cy.kindergarten.myres.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateFactory {

    /**
     * Base for the reflective listeners: it holds the host object on which every resolved handler
     * method is invoked.
     */
    public static class AttrEvent {

        /**
         * Host that owns the handler methods; each subclass invokes its Method objects against
         * this reference, so it stays reachable for as long as the listener is attached to a view.
         */
        private Object object = null;

        public AttrEvent(Object object) {
            this.object = object;
        }

    }

    /**
     * Sends clicks to a host method named by sClick that takes a single View argument; a null or
     * blank name leaves the view untouched.
     */
    public static class AttrOnClick extends AttrEvent implements View.OnClickListener {

        private Method mClick = null;

        public AttrOnClick(Object object, View view, String sClick) {
            super(object);
            try {
                if (sClick != null) {
                    sClick = sClick.trim();
                    if (!sClick.equals("")) {
                        // getDeclaredMethod searches only the host's own class, not its
                        // superclasses, so an inherited handler or a wrong parameter list throws
                        // NoSuchMethodException; the catch below prints it and no listener is set.
                        // setAccessible lets the handler be private.
                        mClick = object.getClass().getDeclaredMethod(sClick, View.class);
                        mClick.setAccessible(true);
                    }
                }

                // The listener is attached only once a handler was found, so onClick never runs
                // with mClick still null through this path.
                if (mClick != null) {
                    view.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Passes the clicked view to the handler; anything the handler throws arrives wrapped by
         * invoke and is only printed.
         */
        @Override
        public void onClick(View view) {
            try {
                mClick.invoke(super.object, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends long clicks to a host method that takes a View; unlike the click variant, the
     * handler's return value decides whether the event is consumed.
     */
    public static class AttrOnLongClick extends AttrEvent implements View.OnLongClickListener {

        private Method mLongClick = null;

        public AttrOnLongClick(Object object, View view, String sLongClick) {
            super(object);
            try {
                if (sLongClick != null) {
                    sLongClick = sLongClick.trim();
                    if (!sLongClick.equals("")) {
                        mLongClick = object.getClass().getDeclaredMethod(sLongClick, View.class);
                        mLongClick.setAccessible(true);
                    }
                }

                if (mLongClick != null) {
                    view.setOnLongClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Starts at false so that a failed invoke reports the long click as not consumed; the
            // handler has to be declared to return boolean for the Boolean cast to succeed.
            Boolean bRet = false;
            try {
                bRet = (Boolean) mLongClick.invoke(super.object, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

    }

    /**
     * The handler must take exactly (ContextMenu, View, ContextMenuInfo), the same order as the
     * listener method, for the lookup to succeed.
     */
    public static class AttrOnCreateContextMenu extends AttrEvent implements View.OnCreateContextMenuListener {

        private Method mCreateContextMenu = null;

        public AttrOnCreateContextMenu(Object object, View view, String sCreateContextMenu) {
            super(object);
            try {
                if (sCreateContextMenu != null) {
                    sCreateContextMenu = sCreateContextMenu.trim();
                    if (!sCreateContextMenu.equals("")) {
                        mCreateContextMenu = object.getClass().getDeclaredMethod(sCreateContextMenu, ContextMenu.class, View.class, ContextMenu.ContextMenuInfo.class);
                        mCreateContextMenu.setAccessible(true);
                    }
                }

                if (mCreateContextMenu != null) {
                    view.setOnCreateContextMenuListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            try {
                mCreateContextMenu.invoke(super.object, menu, v, menuInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards system UI visibility changes to a host method taking one int, which receives the
     * visibility flags unchanged.
     */
    public static class AttrOnSystemUiVisibilityChange extends AttrEvent implements View.OnSystemUiVisibilityChangeListener {

        private Method mSystemUiVisibilityChange = null;

        public AttrOnSystemUiVisibilityChange(Object object, View view, String sSystemUiVisibilityChange) {
            super(object);
            try {
                if (sSystemUiVisibilityChange != null) {
                    sSystemUiVisibilityChange = sSystemUiVisibilityChange.trim();
                    if (!sSystemUiVisibilityChange.equals("")) {
                        mSystemUiVisibilityChange = object.getClass().getDeclaredMethod(sSystemUiVisibilityChange, int.class);
                        mSystemUiVisibilityChange.setAccessible(true);
                    }
                }

                if (mSystemUiVisibilityChange != null) {
                    view.setOnSystemUiVisibilityChangeListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            try {
                mSystemUiVisibilityChange.invoke(super.object, visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards attach and detach events to two separately named host methods, each taking a View;
     * either name may be null or blank.
     */
    public static class AttrOnAttachStateChange extends AttrEvent implements View.OnAttachStateChangeListener {

        private Method mViewAttachedToWindow = null;
        private Method mViewDetachedFromWindow = null;

        public AttrOnAttachStateChange(Object object, View view, String sViewAttachedToWindow, String sViewDetachedFromWindow) {
            super(object);
            try {
                if (sViewAttachedToWindow != null) {
                    sViewAttachedToWindow = sViewAttachedToWindow.trim();
                    if (!sViewAttachedToWindow.equals("")) {
                        mViewAttachedToWindow = object.getClass().getDeclaredMethod(sViewAttachedToWindow, View.class);
                        mViewAttachedToWindow.setAccessible(true);
                    }
                }

                // The detach lookup runs only if the attach lookup did not throw: a bad attach
                // name skips it and skips registration entirely.
                if (sViewDetachedFromWindow != null) {
                    sViewDetachedFromWindow = sViewDetachedFromWindow.trim();
                    if (!sViewDetachedFromWindow.equals("")) {
                        mViewDetachedFromWindow = object.getClass().getDeclaredMethod(sViewDetachedFromWindow, View.class);
                        mViewDetachedFromWindow.setAccessible(true);
                    }
                }

                // Uses addOnAttachStateChangeListener, which adds to the view's existing listeners
                // instead of replacing one, and registers if at least one of the two handlers
                // resolved.
                if (mViewAttachedToWindow != null || mViewDetachedFromWindow != null) {
                    view.addOnAttachStateChangeListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The null check is needed because registration only requires one of the two handlers, so
         * this one may be missing.
         */
        @Override
        public void onViewAttachedToWindow(View v) {
            try {
                if (mViewAttachedToWindow != null) {
                    mViewAttachedToWindow.invoke(super.object, v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            try {
                if (mViewDetachedFromWindow != null) {
                    mViewDetachedFromWindow.invoke(super.object, v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards IME editor actions to a host method taking (TextView, int, KeyEvent); its boolean
     * result tells the TextView whether the action was handled.
     */
    public static class AttrOnEditorAction extends AttrEvent implements TextView.OnEditorActionListener {

        private Method mEditorAction = null;

        public AttrOnEditorAction(Object object, TextView view, String sEditorAction) {
            super(object);
            try {
                if (sEditorAction != null) {
                    sEditorAction = sEditorAction.trim();
                    if (!sEditorAction.equals("")) {
                        mEditorAction = object.getClass().getDeclaredMethod(sEditorAction, TextView.class, int.class, KeyEvent.class);
                        mEditorAction.setAccessible(true);
                    }
                }

                if (mEditorAction != null) {
                    view.setOnEditorActionListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Stays false when the invoke fails, so the TextView goes on with its default handling
            // of the action.
            Boolean bRet = false;
            try {
                bRet = (Boolean) mEditorAction.invoke(super.object, v, actionId, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

    }

    /**
     * Routes the three TextWatcher callbacks to up to three host methods; the before and on-change
     * handlers take (CharSequence, int, int, int), and the after handler takes Editable.
     */
    public static class AttrTextWatcher extends AttrEvent implements TextWatcher {

        private Method mBeforeTextChanged = null;
        private Method mTextChanged = null;
        private Method mAfterTextChanged = null;

        public AttrTextWatcher(Object object, TextView view, String sBeforeTextChanged, String sTextChanged, String sAfterTextChanged) {
            super(object);

            try {
                // The lookups run in order inside one try, so a name that fails to resolve stops
                // the later lookups and registration; names that are null or blank are skipped
                // without error.
                if (sBeforeTextChanged != null) {
                    sBeforeTextChanged = sBeforeTextChanged.trim();
                    if (!sBeforeTextChanged.equals("")) {
                        mBeforeTextChanged = object.getClass().getDeclaredMethod(sBeforeTextChanged, CharSequence.class, int.class, int.class, int.class);
                        mBeforeTextChanged.setAccessible(true);
                    }
                }

                if (sTextChanged != null) {
                    sTextChanged = sTextChanged.trim();
                    if (!sTextChanged.equals("")) {
                        mTextChanged = object.getClass().getDeclaredMethod(sTextChanged, CharSequence.class, int.class, int.class, int.class);
                        mTextChanged.setAccessible(true);
                    }
                }

                if (sAfterTextChanged != null) {
                    sAfterTextChanged = sAfterTextChanged.trim();
                    if (!sAfterTextChanged.equals("")) {
                        mAfterTextChanged = object.getClass().getDeclaredMethod(sAfterTextChanged, Editable.class);
                        mAfterTextChanged.setAccessible(true);
                    }
                }

                // addTextChangedListener appends to the view's watchers, so several
                // AttrTextWatcher objects can watch the same view at once.
                if (mBeforeTextChanged != null || mTextChanged != null || mAfterTextChanged != null) {
                    view.addTextChangedListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each callback checks its own Method because any subset of the three handlers may be
         * present.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                if (mBeforeTextChanged != null) {
                    mBeforeTextChanged.invoke(super.object, s, start, count, after);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (mTextChanged != null) {
                    mTextChanged.invoke(super.object, s, start, before, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (mAfterTextChanged != null) {
                    mAfterTextChanged.invoke(super.object, s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards drag events to a host method taking (View, DragEvent); returning true accepts the
     * drag, and a failed invoke returns false.
     */
    public static class AttrOnDrag extends AttrEvent implements View.OnDragListener {

        private Method mDrag = null;

        public AttrOnDrag(Object object, View view, String sDrag) {
            super(object);
            try {
                if (sDrag != null) {
                    sDrag = sDrag.trim();
                    if (!sDrag.equals("")) {
                        mDrag = object.getClass().getDeclaredMethod(sDrag, View.class, DragEvent.class);
                        mDrag.setAccessible(true);
                    }
                }

                if (mDrag != null) {
                    view.setOnDragListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            Boolean bRet = false;
            try {
                bRet = (Boolean) mDrag.invoke(super.object, v, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

    }

    /**
     * Forwards focus changes to a host method taking (View, boolean), where the boolean is the new
     * focus state.
     */
    public static class AttrOnFocusChange extends AttrEvent implements View.OnFocusChangeListener {

        private Method mFocusChange = null;

        public AttrOnFocusChange(Object object, View view, String sFocusChange) {
            super(object);
            try {
                if (sFocusChange != null) {
                    sFocusChange = sFocusChange.trim();
                    if (!sFocusChange.equals("")) {
                        mFocusChange = object.getClass().getDeclaredMethod(sFocusChange, View.class, boolean.class);
                        mFocusChange.setAccessible(true);
                    }
                }

                if (mFocusChange != null) {
                    view.setOnFocusChangeListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                mFocusChange.invoke(super.object, v, hasFocus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards generic motion events to a host method taking (View, MotionEvent); the boolean
     * result marks the event as consumed, and false is returned on failure.
     */
    public static class AttrOnGenericMotion extends AttrEvent implements View.OnGenericMotionListener {

        private Method mGenericMotion = null;

        public AttrOnGenericMotion(Object object, View view, String sGenericMotion) {
            super(object);
            try {
                if (sGenericMotion != null) {
                    sGenericMotion = sGenericMotion.trim();
                    if (!sGenericMotion.equals("")) {
                        mGenericMotion = object.getClass().getDeclaredMethod(sGenericMotion, View.class, MotionEvent.class);
                        mGenericMotion.setAccessible(true);
                    }
                }

                if (mGenericMotion != null) {
                    view.setOnGenericMotionListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            Boolean bRet = false;
            try {
                bRet = (Boolean) mGenericMotion.invoke(super.object, v, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

    }

    /**
     * Forwards hover events to a host method taking (View, MotionEvent), with the same boolean
     * consume rule and the same false on failure.
     */
    public static class AttrOnHover extends AttrEvent implements View.OnHoverListener {

        private Method mHover = null;

        public AttrOnHover(Object object, View view, String sHover) {
            super(object);
            try {
                if (sHover != null) {
                    sHover = sHover.trim();
                    if (!sHover.equals("")) {
                        mHover = object.getClass().getDeclaredMethod(sHover, View.class, MotionEvent.class);
                        mHover.setAccessible(true);
                    }
                }

                if (mHover != null) {
                    view.setOnHoverListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onHover(View v, MotionEvent event) {
            Boolean bRet = false;
            try {
                bRet = (Boolean) mHover.invoke(super.object, v, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

    }

    /**
     * Forwards hardware key events to a host method taking (View, int keyCode, KeyEvent);
     * returning true stops further key processing for that event.
     */
    public static class AttrOnKey extends AttrEvent implements View.OnKeyListener {

        private Method mKey = null;

        public AttrOnKey(Object object, View view, String sKey) {
            super(object);
            try {
                if (sKey != null) {
                    sKey = sKey.trim();
                    if (!sKey.equals("")) {
                        mKey = object.getClass().getDeclaredMethod(sKey, View.class, int.class, KeyEvent.class);
                        mKey.setAccessible(true);
                    }
                }

                if (mKey != null) {
                    view.setOnKeyListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Boolean bRet = false;
            try {
                bRet = (Boolean) mKey.invoke(super.object, v, keyCode, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

    }

    /**
     * Forwards touch events to a host method taking (View, MotionEvent); a handler that returns
     * false, or an invoke that fails, lets the view's own touch handling run.
     */
    public static class AttrOnTouch extends AttrEvent implements View.OnTouchListener {

        private Method mTouch = null;

        public AttrOnTouch(Object object, View view, String sTouch) {
            super(object);
            try {
                if (sTouch != null) {
                    sTouch = sTouch.trim();
                    if (!sTouch.equals("")) {
                        mTouch = object.getClass().getDeclaredMethod(sTouch, View.class, MotionEvent.class);
                        mTouch.setAccessible(true);
                    }
                }

                if (mTouch != null) {
                    view.setOnTouchListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Boolean bRet = false;
            try {
                bRet = (Boolean) mTouch.invoke(super.object, v, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        }

    }

    /**
     * Forwards layout changes to a host method; uses addOnLayoutChangeListener, so it sits next to
     * any other layout listeners instead of replacing them.
     */
    public static class AttrOnLayoutChange extends AttrEvent implements View.OnLayoutChangeListener {

        private Method mLayoutChange = null;

        public AttrOnLayoutChange(Object object, View view, String sLayoutChange) {
            super(object);
            try {
                if (sLayoutChange != null) {
                    sLayoutChange = sLayoutChange.trim();
                    if (!sLayoutChange.equals("")) {
                        // The handler needs the View followed by eight ints, in the listener's
                        // order: new left, top, right, bottom, then the old four.
                        mLayoutChange = object.getClass().getDeclaredMethod(sLayoutChange, View.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class);
                        mLayoutChange.setAccessible(true);

                    }
                }

                if (mLayoutChange != null) {
                    view.addOnLayoutChangeListener(this);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                mLayoutChange.invoke(super.object, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Connects a PullView to up to two host methods, each taking the PullView, one for pulling
     * down and one for pulling up.
     */
    public static class AttrOnPull extends AttrEvent implements PullView.OnPullListener {

        private Method mPullDown = null;
        private Method mPullUp = null;

        public AttrOnPull(Object object, PullView pullView, String sPullDown, String sPullUp) {
            super(object);
            try {
                if (sPullDown != null) {
                    sPullDown = sPullDown.trim();
                    if (!sPullDown.equals("")) {
                        mPullDown = object.getClass().getDeclaredMethod(sPullDown, PullView.class);
                        mPullDown.setAccessible(true);
                    }
                }

                if (sPullUp != null) {
                    sPullUp = sPullUp.trim();
                    if (!sPullUp.equals("")) {
                        mPullUp = object.getClass().getDeclaredMethod(sPullUp, PullView.class);
                        mPullUp.setAccessible(true);
                    }
                }

                if (mPullDown != null || mPullUp != null) {
                    pullView.setOnPullListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports whether a pull-down handler was resolved; the same check guards onPullDown, so a
         * missing handler is skipped.
         */
        @Override
        public boolean isPullDown() {
            return mPullDown != null;
        }

        /**
         * Reports whether a pull-up handler was resolved, in the same way as isPullDown.
         */
        @Override
        public boolean isPullUp() {
            return mPullUp != null;
        }

        @Override
        public void onPullDown(PullView pull) {
            try {
                if (isPullDown()) {
                    mPullDown.invoke(super.object, pull);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPullUp(PullView pull) {
            try {
                if (isPullUp()) {
                    mPullUp.invoke(super.object, pull);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * ListView adapter that keeps fully built row views instead of data: each JSON element is
     * compiled into a view once, and that view is returned for its position from then on.
     */
    public static class TemplateListAdapter extends BaseAdapter {

        /**
         * One compiled view per successfully compiled list element, in list order; positions map
         * straight onto this list.
         */
        private ArrayList<View> viewList = new ArrayList<View>();

        public TemplateListAdapter(Object object, int resid, JSONArray list) {
            append(object, resid, list);
        }

        /**
         * Compiles each JSON object with the given layout and adds the result at the end. Elements
         * that fail to compile are left out, so getCount can be smaller than the total of all
         * lists passed. If reading an element throws, views compiled before it stay in the list.
         */
        public void append(Object object, int resid, JSONArray list) {
            try {
                int length = list.length();
                for (int i = 0; i < length; i++) {
                    View view = TemplateFactory.compile(object, resid, list.getJSONObject(i));
                    if (view != null) {
                        viewList.add(view);
                    }
                }

                // Notifying after the loop makes the ListView refresh once for the whole batch
                // instead of once per row.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Drops every stored view before compiling the new list; the change notification comes
         * from append.
         */
        public void replace(Object object, int resid, JSONArray list) {
            viewList.clear();
            append(object, resid, list);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        /**
         * No data objects are kept, only views, so callers get null here and 0 from getItemId;
         * rows have to be told apart by position or by the tag that attrCommon puts on a view.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * convertView is ignored and the stored view is returned, so each row keeps its own view
         * and its state across scrolling.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return viewList.get(position);
        }

    }

    /**
     * Shared loader used by attrCommon for "android:src"; it stays null until initImageLoader
     * runs.
     */
    public static ImageLoader imageLoader = null;
    public static DisplayImageOptions diOptions = null;

	/**
	 * Copies one value from data onto view according to attrName. For most attributes dataTag is a
	 * key into data; for "android:fitScale" it is the size spec itself. A missing key (org.json
	 * getString and getInt throw), a view of the wrong type, or a null data record lands in the
	 * single catch at the end and is only printed.
	 */
	public static void attrCommon(Object object, View view, JSONObject data, String attrName, String dataTag) {
        try {
		    if(attrName != null) {
	            attrName = attrName.trim();
	            if (!attrName.equals("")) {
	            	if(dataTag != null) {
	            		dataTag = dataTag.trim();
		            	// Loads the image asynchronously into the ImageView with the shared
		            	// options; a blank URL or the literal text "null" skips loading and the
		            	// view keeps its current image.
		            	if(attrName.equals("android:src")) {
		            		String url = data.getString(dataTag);
		            		if(url != null) {
		                        url = url.trim();
		                        // org.json can turn a JSON null into the string "null" when read
		                        // as a string, so that text is treated as no value here and in the
		                        // text branches below.
		                        if(!url.equals("") && !url.equals("null")) {
		                        	imageLoader.displayImage(url, (ImageView)view, diOptions);
		                        }
		            		}
		            	} else if(attrName.equals("android:tag") && dataTag.equals("")) {
		            		// Reached only when dataTag is blank after trimming: the whole JSON
		            		// record becomes the tag, for example so a click handler can read the
		            		// full row back from the view.
		            		if(data != null) {
		            			view.setTag(data);
		            		}
		            	} else if(attrName.equals("android:tag")) {
		            		// With a non-empty key the tag is just that field's trimmed string,
		            		// and blank or "null" values become "".
		            		String text = data.getString(dataTag);
	                        if(text != null) {
	                            text = text.trim();
	                            if(text.equals("") || text.equals("null")) {
	                                text = "";
	                            }
	                        } else {
	                            text = "";
	                        }
	
	                        view.setTag(text);
	                    } else if(attrName.equals("android:text")) {
	                        // Same normalisation as the tag: trimmed, and "" for blank or "null",
	                        // so a missing value clears the text instead of showing "null".
	                        String text = data.getString(dataTag);
	                        
	                        if(text != null) {
	                            text = text.trim();
	                            if(text.equals("") || text.equals("null")) {
	                                text = "";
	                            }
	                        } else {
	                            text = "";
	                        }
	
	                        ((TextView)view).setText(text);
	                    } else if(attrName.equals("android:title")) {
	                        // The view has to be a MenuItem for this cast; a plain View throws
	                        // ClassCastException, which the outer catch prints.
	                        String title = data.getString(dataTag);
	                        
	                        if(title != null) {
	                            title = title.trim();
	                            if(title.equals("") || title.equals("null")) {
	                                title = "";
	                            }
	                        } else {
	                            title = "";
	                        }
	
	                        ((MenuItem)view).setTitle(title);
	                    } else if(attrName.equals("android:hint")) {
	                        // Same empty and "null" rules as android:text, applied to the hint.
	                        String hint = data.getString(dataTag);
	                        
	                        if(hint != null) {
	                        	hint = hint.trim();
	                            if(hint.equals("") || hint.equals("null")) {
	                            	hint = "";
	                            }
	                        } else {
	                        	hint = "";
	                        }
	
	                        ((TextView)view).setHint(hint);
	                    } else if(attrName.equals("android:textSize")) {
	                        // TextView.setTextSize(float) reads the number in scaled pixels (sp),
	                        // so a stored 14 gives 14sp.
	                        int size = data.getInt(dataTag);
	                        ((TextView)view).setTextSize(size);
	                    } else if(attrName.equals("android:textColor")) {
	                        // The JSON number is used directly as a packed ARGB colour int.
	                        int color = data.getInt(dataTag);
	                        ((TextView)view).setTextColor(color);
	                    } else if(attrName.equals("android:fitScale")) {
	                    	// dataTag holds "width*height" of the template image
	                    	String hmArr[] = dataTag.trim().split("\\*");
	                    	// The spec must split on "*" into exactly two parts; anything else
	                    	// leaves the view unchanged, and parts that are not numbers throw
	                    	// NumberFormatException into the outer catch.
	                    	if(hmArr.length == 2) {
	            				DisplayMetrics dm = new DisplayMetrics();
	            				getActivity(object).getWindowManager().getDefaultDisplay().getMetrics(dm);
	            				
	            				int scrWidth = dm.widthPixels;
	            				int scrHeight= dm.heightPixels;
	            				
	            				int tplWidth = Integer.parseInt(hmArr[0]);
	            				int tplHeight= Integer.parseInt(hmArr[1]);
	            				
	            				// The width is the screen width minus 44 pixels, and the height
	            				// keeps the template's aspect ratio. For example a 1080 px screen
	            				// and "600*400" give width 1036 and height 1036*400/600 = 690
	            				// (414400/600, truncated). Multiplying before dividing keeps
	            				// precision until the last step, and a template width of 0 throws
	            				// ArithmeticException into the catch.
	            				int newWidth = scrWidth - (11 * 4);
	            				int newHeight= newWidth * tplHeight/ tplWidth;
	            				
	            				ImageView img = (ImageView)view;
	            				// Changes the view's existing layout params in place and sets them
	            				// back so the new size is applied; the ImageView must already have
	            				// layout params.
	            				ViewGroup.LayoutParams params = img.getLayoutParams();
	            				params.width = newWidth;
	            				params.height= newHeight;
	            				img.setLayoutParams(params);
	            			}
	                    }
	            	}
	            }
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps a layout file such as foo_bar.xml to <package>.myres.foo.FooBar
    public static String getClassName(
            Object object,
            int resid) {
        // Returns null when there is no Activity or the resource file name does not match the
        // pattern. Example: res/layout/user_info_item.xml in package com.cy.kindergarten gives
        // package com.cy.kindergarten.myres.user and class UserInfoItem, so the result is
        // com.cy.kindergarten.myres.user.UserInfoItem.
        String className = null;

        Activity act = getActivity(object);
        if(act != null) {
            Resources res = act.getResources();
            String packetName = res.getResourcePackageName(resid) + ".myres";

            TypedValue value = new TypedValue();
            // Resolving the value with resolveRefs=true stores the resource's file path in
            // value.string, which is what makes the file name readable here.
            res.getValue(resid, value, true);
            String fileName = value.string.toString();

            // Captures the last path segment without ".xml", e.g. "user_info_item" from
            // "res/layout/user_info_item.xml".
            String regEx = "/([^/]+)\\.xml$";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(fileName);
            boolean result = m.find();
            if(result) {
                if(m.groupCount() == 1) {
                    fileName = m.group(1).trim();

                    // Each underscore-separated part adds one capitalised piece to the class name,
                    // and only the first part is also appended to the package.
                    String[] fileNameArr = fileName.split("_");
                    int len = fileNameArr.length;
                    for(int i=0; i<len; i++) {
                        String str = fileNameArr[i].trim();
                        if(i == 0) {
                            packetName += "." + str;
                        }

                        // Turns the first occurrence of the first character into upper case
                        // ("info" becomes "Info"); every part needs at least one character for
                        // substring(0, 1).
                        String head = str.substring(0, 1);
                        str = str.replaceFirst(head, head.toUpperCase());

                        if(className == null) {
                            className = "";
                        }
                        className += str;
                    }

                    // Qualifies the joined name with the package built above; a file name without
                    // parts leaves the class name unqualified.
                    if(className == null || !className.equals("")) {
                        className = packetName + "." + className;
                    }
                }
            }
        }

        return className;
    }

    /**
     * Returns the Activity itself, or the host Activity of an android.app.Fragment, which is null
     * while that fragment is not attached. Any other object gives null, so the id-based compile
     * methods do nothing for it.
     */
    public static Activity getActivity(Object object) {
        Activity activity = null;

        try {
            if(object instanceof Activity) {
                activity = (Activity)object;
            } else if(object instanceof Fragment) {
                activity = ((Fragment)object).getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activity;
    }

    /**
     * Unlike the compile methods, this one and the two removal helpers below do not catch
     * exceptions, so errors from the ViewGroup reach the caller.
     */
    public static void remove(
                ViewGroup parent,
                int index) {
            parent.removeViewAt(index);
    }

    public static void remove(
            ViewGroup parent,
            View view) {
        parent.removeView(view);
    }

    public static void clear(ViewGroup parent) {
        parent.removeAllViews();
    }

    /**
     * Central build step: getClassName picks the class, which must declare a constructor taking
     * (Object, JSONObject). Returns null if the name cannot be formed, the class is not found, the
     * constructor is missing, or the constructor throws; every other compile overload checks for
     * that null.
     */
    public static View compile(
            Object object,
            int resid,
            JSONObject data) {
        View view = null;

        String className = getClassName(object, resid);
        if(className != null) {
            className = className.trim();
            if(!className.equals("")) {
                try {
                    Class<?>[] argtype = new Class<?>[] {
                        Object.class,
                        JSONObject.class
                    };

                    // Class.forName uses the given fully qualified name, so the generated class
                    // has to sit in exactly the package that getClassName derives.
                    Class<?> classType = Class.forName(className);

                    // getDeclaredConstructor with setAccessible also accepts a non-public
                    // constructor; the unchecked cast assumes the class extends View.
                    @SuppressWarnings("unchecked")
                    Constructor<View> constructor = (Constructor<View>) classType.getDeclaredConstructor(argtype);
                    constructor.setAccessible(true);

                    Object[] argparam = new Object[] {
                            object,
                            data
                    };

                    // The host object and the record go to the constructor unchanged, so data may
                    // be null here (see the two-argument overload).
                    view = constructor.newInstance(argparam);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return view;
    }

    /**
     * Builds a view with no JSON record; the view's constructor receives null as data.
     */
    public static View compile(
            Object object,
            int resid) {
        return compile(object, resid, null);
    }

    /**
     * Adds one compiled view to the end of vg; a failed build adds nothing.
     */
    public static void compile(
            Object object,
            ViewGroup vg,
            int resid,
            JSONObject data) {
        try {
            View view = compile(object, resid, data);
            if(view != null) {
                vg.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the container by id in the host Activity's window, which for a Fragment means the
     * whole activity layout; a missing Activity or id does nothing.
     */
    public static void compile(
            Object object,
            int vgid,
            int resid,
            JSONObject data) {

        Activity activity = getActivity(object);
        if(activity != null) {
            ViewGroup vg = (ViewGroup)activity.findViewById(vgid);
            if(vg != null) {
                compile(object, vg, resid, data);
            }
        }
    }

    /**
     * Replacing form: any previous content of vg is discarded before the list is built.
     */
    public static void compile(
            Object object,
            ViewGroup vg,
            int resid,
            JSONArray list) {
        compile(object, vg, resid, list, false);
    }

    /**
     * Fills vg with one compiled view per JSON object in list. A ListView is filled through
     * TemplateListAdapter; any other ViewGroup gets its children added directly. append decides
     * whether existing rows stay.
     */
    public static void compile(
            Object object,
            ViewGroup vg,
            int resid,
            JSONArray list,
            boolean append) {

        try {
            // Compares the exact class, so only a plain ListView takes the adapter path; a
            // subclass of ListView goes to the direct-add branch.
            if(vg.getClass() == ListView.class) {
                ListView listView = (ListView)vg;

                ListAdapter listAdapter = listView.getAdapter();
                if(listAdapter instanceof TemplateListAdapter) {
                    TemplateListAdapter tplListAdapter = (TemplateListAdapter)listAdapter;
                    // Appending to an existing adapter saves the scroll position first so the list
                    // does not jump back to the top when new rows arrive.
                    if(append) {
                        int oldCount = tplListAdapter.getCount();
                        // Position of the last previously loaded row, clamped to 0 for an empty
                        // adapter so setSelectionFromTop gets a valid index.
                        int lastPosition = oldCount - 1;
                        if(lastPosition < 0) {
                            lastPosition = 0;
                        }

                        // Y of the last visible row, or 0 when nothing is shown yet, used as the
                        // offset after the refresh.
                        float top = 0f;
                        int childCount = listView.getChildCount();
                        if(childCount > 0) {
                            View lastChild = listView.getChildAt(childCount-1);
                            top = lastChild.getY();
                        }

                        tplListAdapter.append(object, resid, list);
                        // Places the old last row one pixel below the previous y of the last
                        // visible child. Example: 20 old rows and a last visible child at y 830
                        // put position 19 at 831 px from the top.
                        listView.setSelectionFromTop(lastPosition, (int) top + 1);
                    } else {
                        // Not appending: the existing adapter is reused, with its views replaced
                        // by the new list.
                        tplListAdapter.replace(object, resid, list);
                    }
                } else {
                    // Any other adapter, or none, is replaced by a new TemplateListAdapter; in
                    // this case append has no effect.
                    listView.setAdapter(new TemplateListAdapter(object, resid, list));
                }
            } else {
                // Without append, old children are removed first, so calling again with the same
                // list does not duplicate rows.
                if(!append) {
                    vg.removeAllViews();
                }

                int len = list.length();
                for(int i=0; i<len; i++) {
                    compile(object, vg, resid, list.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id-based replacing form; same as calling the next overload with append false.
     */
    public static void compile(
            Object object,
            int vgid,
            int resid,
            JSONArray list) {
        compile(object, vgid, resid, list, false);
    }

    /**
     * Looks up the container by id in the host Activity and fills it from the list; nothing
     * happens if the Activity or the container cannot be found.
     */
    public static void compile(
            Object object,
            int vgid,
            int resid,
            JSONArray list,
            boolean append) {

        Activity activity = getActivity(object);
        if(activity != null) {
            ViewGroup vg = (ViewGroup)activity.findViewById(vgid);
            if(vg != null) {
                compile(object, vg, resid, list, append);
            }
        }
    }

    /**
     * Fills the shared loader and the shared display options only while each is null, so repeated
     * calls keep the first values. It must run before attrCommon handles "android:src", which uses
     * both fields.
     */
    public static void initImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        if (diOptions == null) {
            diOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.pictures_no) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.pictures_no) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
                    .build(); // 创建配置过得DisplayImageOption对象
        }
    }

}
