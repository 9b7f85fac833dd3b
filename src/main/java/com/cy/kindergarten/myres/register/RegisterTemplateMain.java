/*
 * Builds a registration-screen view and connects its child views to data and to handler methods
 * chosen by name. The constructor inflates the layout into this frame and prepares the image
 * loader. attrCommon then copies values from a JSONObject into one view attribute at a time. Each
 * Attr* inner class takes a target object plus method names. It looks the methods up by reflection
 * once, registers itself as the matching Android listener, and forwards every callback to the
 * target object. All these classes share the handler object through the AttrEvent base class, and
 * every failure is logged rather than thrown.
 */
package com.cy.kindergarten.myres.register;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.PullView;
import com.cy.kindergarten.myres.common.TemplateFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class RegisterTemplateMain extends FrameLayout {

	/**
	 * Shared image loader singleton, set in the constructor and used only by the android:src
	 * branch of attrCommon.
	 */
	private ImageLoader imageLoader            = null;
	/**
	 * Display options built once in the constructor so every image shown through attrCommon gets
	 * the same placeholder, caching and corner rounding.
	 */
	private DisplayImageOptions diOptions      = null;

    /**
     * Applies one attribute to a view: name is the attribute and value is the key in data that
     * supplies its content. The android:tag branch with an empty key is the one case where the key
     * is not looked up. For example, name "android:text", value "name" and data {"name":" Tom "}
     * set the text "Tom". A missing key makes JSONObject.getString throw, so the catch below logs
     * it and the view is left unchanged.
     */
    public void attrCommon(View view, JSONObject data, String name, String value) {
        try {
            // A null, empty or blank attribute name means there is nothing to apply, so the method
            // returns before touching data.
            if (name == null) {
                return;
            }

            name = name.trim();
            if (name.equals("")) {
                return;
            }

            // Without a key there is nothing to look up; an empty key is still allowed because
            // android:tag treats it specially.
            if (value == null) {
                return;
            }

            value = value.trim();

            // Image source: the JSON value is a URL or URI that is handed to the image loader, so
            // the view must be an ImageView.
            if (name.equals("android:src")) {
                String img = data.getString(value);
                if (img == null) {
                    return;
                }

                img = img.trim();
                // An empty string and the text "null" are both treated as no image, so the view
                // keeps whatever it showed before.
                if (img.equals("")) {
                    return;
                } else if (img.equals("null")) {
                    return;
                }

                // Loads asynchronously; the placeholder from diOptions shows while loading and on
                // failure.
                imageLoader.displayImage(img, (ImageView)view, diOptions);
            } else if (name.equals("android:tag")) {
                // An empty key stores the whole JSONObject as the tag, so a later handler can read
                // all of the row's data from the view.
                if (value.equals("")) {
                    if (data != null) {
                        view.setTag(data);
                    }
                } else {
                    // A non-empty key stores only that field as a string tag, with blanks and
                    // "null" normalised to "". For example, {"id":null} gives the tag "".
                    String dv = data.getString(value);
                    if (dv == null) {
                        dv = "";
                    } else {
                        dv = dv.trim();
                        if (dv.equals("")) {
                            dv = "";
                        } else if (dv.equals("null")) {
                            dv = "";
                        }
                    }

                    view.setTag(dv);
                }
            } else if (name.equals("android:text")) {
                // Same normalisation as the tag: null, blank or "null" becomes "", so stale text
                // is cleared rather than left showing.
                String tv = data.getString(value);
                if (tv == null) {
                    tv = "";
                } else {
                    tv = tv.trim();
                    if (tv.equals("")) {
                        tv = "";
                    } else if (tv.equals("null")) {
                        tv = "";
                    }
                }

                ((TextView)view).setText(tv);
            } else if (name.equals("android:title")) {
                // Title text is normalised the same way, then the target is cast to MenuItem
                // before the title is set.
                String title = data.getString(value);
                if (title == null) {
                    title = "";
                } else {
                    title = title.trim();
                    if (title.equals("")) {
                        title = "";
                    } else if (title.equals("null")) {
                        title = "";
                    }
                }

                ((MenuItem)view).setTitle(title);
            } else if (name.equals("android:hint")) {
                // Hint text is normalised the same way, then set on a TextView.
                String hint = data.getString(value);
                if (hint == null) {
                    hint = "";
                } else {
                    hint = hint.trim();
                    if (hint.equals("")) {
                        hint = "";
                    } else if (hint.equals("null")) {
                        hint = "";
                    }
                }

                ((TextView)view).setHint(hint);
            } else if (name.equals("android:textSize")) {
                // getInt reads the size as a number, and TextView.setTextSize interprets it in
                // scaled pixels. A non-numeric value throws and is logged.
                int size = data.getInt(value);
                ((TextView)view).setTextSize(size);
            } else if (name.equals("android:textColor")) {
                // The int is used directly as a packed ARGB colour, so the JSON must hold the full
                // colour value, alpha included.
                int color = data.getInt(value);
                ((TextView)view).setTextColor(color);
            }
        } catch (Exception e) {
            // Catches JSON lookup errors and cast failures alike. Each branch sets the view only
            // as its last step, so a failure leaves the view untouched.
            e.printStackTrace();
        }
    }

	/**
	 * The context comes from TemplateFactory.getActivity(main), and the same activity is used for
	 * the inflater so the layout gets the activity's theme.
	 */
	public RegisterTemplateMain(Object main, JSONObject data) {
        super(TemplateFactory.getActivity(main));

        LayoutInflater inflater = LayoutInflater.from(TemplateFactory.getActivity(main));
        // Passing this as the root attaches the inflated layout directly as children of this
        // FrameLayout.
        inflater.inflate(R.layout.register_template_main, this);

        imageLoader             = ImageLoader.getInstance();
        // Uses the same pictures_no drawable while loading, for an empty URI and on failure. It
        // caches in memory and on disk, and rounds corners with a radius of 10 pixels.
        diOptions               = new DisplayImageOptions.Builder()
                                     .showImageOnLoading(R.drawable.pictures_no)
                                     .showImageForEmptyUri(R.drawable.pictures_no)
                                     .showImageOnFail(R.drawable.pictures_no)
                                     .cacheInMemory(true)
                                     .cacheOnDisk(true)
                                     .displayer(new RoundedBitmapDisplayer(10))
                                     .build();

    }

    //------------------------------------属性事件------------------------------------

    public class AttrOnPull extends AttrEvent implements PullView.OnPullListener {
        /**
         * Handlers for the two pull directions; a field stays null when its name was null, blank
         * or not found.
         */
        private Method mPullDown;
        private Method mPullUp;

        public AttrOnPull(final Object object, final PullView pullView, String pullDown, String pullUp) {
            super(object);

            mPullDown = null;
            mPullUp   = null;

            // Both lookups share one try, so if the pull-down name cannot be found the pull-up
            // lookup is skipped and no listener is registered.
            try {
                if (pullDown != null) {
                    pullDown = pullDown.trim();
                    if (!pullDown.equals("")) {
                        // getDeclaredMethod searches only the target's own class, not inherited
                        // methods, and requires exactly one PullView parameter.
                        mPullDown = object.getClass().getDeclaredMethod(pullDown, PullView.class);
                        // Lets private handler methods on the target be invoked.
                        mPullDown.setAccessible(true);
                    }
                }

                if (pullUp != null) {
                    pullUp = pullUp.trim();
                    if (!pullUp.equals("")) {
                        mPullUp = object.getClass().getDeclaredMethod(pullUp, PullView.class);
                        mPullUp.setAccessible(true);
                    }
                }

                // Registers only when at least one direction has a handler.
                if ((mPullDown != null) || (mPullUp != null)) {
                    pullView.setOnPullListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports whether a pull-down handler was resolved; onPullDown checks this before
         * invoking.
         */
        @Override
        public boolean isPullDown() {
            return mPullDown != null;
        }

        @Override
        public boolean isPullUp() {
            return mPullUp != null;
        }

        @Override
        public void onPullDown(PullView pull) {
            try {
                if (isPullDown()) {
                    // The target handler receives the PullView that fired the event. Exceptions
                    // thrown inside it arrive wrapped by reflection and are logged here.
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

    public class AttrOnEditorAction extends AttrEvent implements TextView.OnEditorActionListener {
        /**
         * Handler for editor actions; it must take (TextView, int, KeyEvent) and return a boolean.
         */
        private Method mEditorAction;

        public AttrOnEditorAction(final Object object, final TextView textView, String editorAction) {
            super(object);

            mEditorAction = null;

            try {
                if (editorAction != null) {
                    editorAction = editorAction.trim();
                    if (!editorAction.equals("")) {
                        // The int parameter is looked up as the primitive type, so a handler
                        // declared with Integer would not be found.
                        mEditorAction = object.getClass().getDeclaredMethod(editorAction, new Class[]{TextView.class, int.class, KeyEvent.class});
                        mEditorAction.setAccessible(true);
                    }
                }

                if (mEditorAction != null) {
                    textView.setOnEditorActionListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Starts as false so that a failed invoke reports the action as not handled.
            Boolean bln = false;

            try {
                // The primitive actionId is boxed for invoke and unboxed again to match the
                // handler's int parameter.
                bln = (Boolean)mEditorAction.invoke(super.object, new Object[]{v, actionId, event});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bln;
        }
    }

    public class AttrTextWatcher extends AttrEvent implements TextWatcher {
        /**
         * One optional handler for each TextWatcher callback; the first two take (CharSequence,
         * int, int, int) and the last takes Editable.
         */
        private Method mBeforeTextChanged;
        private Method mTextChanged;
        private Method mAfterTextChanged;

        public AttrTextWatcher(final Object object, final TextView textView, String beforeTextChanged, String textChanged, String afterTextChanged) {
            super(object);

            mBeforeTextChanged = null;
            mTextChanged       = null;
            mAfterTextChanged  = null;

            // A lookup failure here abandons the later lookups too, and the watcher is then not
            // added.
            try {
                if (beforeTextChanged != null) {
                    beforeTextChanged = beforeTextChanged.trim();
                    if (!beforeTextChanged.equals("")) {
                        mBeforeTextChanged = object.getClass().getDeclaredMethod(beforeTextChanged, new Class[]{CharSequence.class, int.class, int.class, int.class});
                        mBeforeTextChanged.setAccessible(true);
                    }
                }

                if (textChanged != null) {
                    textChanged = textChanged.trim();
                    if (!textChanged.equals("")) {
                        mTextChanged = object.getClass().getDeclaredMethod(textChanged, new Class[]{CharSequence.class, int.class, int.class, int.class});
                        mTextChanged.setAccessible(true);
                    }
                }

                if (afterTextChanged != null) {
                    afterTextChanged = afterTextChanged.trim();
                    if (!afterTextChanged.equals("")) {
                        mAfterTextChanged = object.getClass().getDeclaredMethod(afterTextChanged, new Class[]{Editable.class});
                        mAfterTextChanged.setAccessible(true);
                    }
                }

                if ((mBeforeTextChanged != null) || (mTextChanged != null) || (mAfterTextChanged != null)) {
                    // addTextChangedListener adds to any existing watchers instead of replacing
                    // them, so several watchers can run on one view.
                    textView.addTextChangedListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                if (mBeforeTextChanged != null) {
                    // Each callback checks its own field because any subset of the three handlers
                    // may be present.
                    mBeforeTextChanged.invoke(super.object, new Object[]{s, start, count, after});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (mTextChanged != null) {
                    mTextChanged.invoke(super.object, new Object[]{s, start, before, count});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (mAfterTextChanged != null) {
                    mAfterTextChanged.invoke(super.object, new Object[]{s});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class AttrOnAttachStateChange extends AttrEvent implements View.OnAttachStateChangeListener {
        /**
         * Optional handlers for attach and detach; each takes the View.
         */
        private Method mViewAttachedToWindow;
        private Method mViewDetachedFromWindow;

        public AttrOnAttachStateChange(final Object object, final View view, String viewAttachedToWindow, String viewDetachedFromWindow) {
            super(object);

            mViewAttachedToWindow   = null;
            mViewDetachedFromWindow = null;

            try {
                if (viewAttachedToWindow != null) {
                    viewAttachedToWindow = viewAttachedToWindow.trim();
                    if (!viewAttachedToWindow.equals("")) {
                        mViewAttachedToWindow = object.getClass().getDeclaredMethod(viewAttachedToWindow, View.class);
                        mViewAttachedToWindow.setAccessible(true);
                    }
                }

                if (viewDetachedFromWindow != null) {
                    viewDetachedFromWindow = viewDetachedFromWindow.trim();
                    if (!viewDetachedFromWindow.equals("")) {
                        mViewDetachedFromWindow = object.getClass().getDeclaredMethod(viewDetachedFromWindow, View.class);
                        mViewDetachedFromWindow.setAccessible(true);
                    }
                }

                if ((mViewAttachedToWindow != null) || (mViewDetachedFromWindow != null)) {
                    // Added alongside any other attach-state listeners rather than replacing them.
                    view.addOnAttachStateChangeListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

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

    public class AttrOnSystemUiVisibilityChange extends AttrEvent implements View.OnSystemUiVisibilityChangeListener {
        /**
         * Handler that takes the new system UI visibility flags as an int.
         */
        private Method mSystemUiVisibilityChange;

        public AttrOnSystemUiVisibilityChange(final Object object, final View view, String systemUiVisibilityChange) {
            super(object);

            mSystemUiVisibilityChange = null;

            try {
                if (systemUiVisibilityChange != null) {
                    systemUiVisibilityChange = systemUiVisibilityChange.trim();
                    if (!systemUiVisibilityChange.equals("")) {
                        mSystemUiVisibilityChange = object.getClass().getDeclaredMethod(systemUiVisibilityChange, int.class);
                        mSystemUiVisibilityChange.setAccessible(true);
                    }
                }

                // The constructor registers this listener only once the handler has been resolved.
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
                // This method has no null check; it relies on the listener having been registered
                // only when the field is non-null.
                mSystemUiVisibilityChange.invoke(super.object, visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class AttrOnCreateContextMenu extends AttrEvent implements View.OnCreateContextMenuListener {
        /**
         * Handler that takes (ContextMenu, View, ContextMenuInfo) and can add items to the menu
         * being built.
         */
        private Method mCreateContextMenu;

        public AttrOnCreateContextMenu(final Object object, final View view, String createContextMenu) {
            super(object);

            mCreateContextMenu = null;

            try {
                if (createContextMenu != null) {
                    createContextMenu = createContextMenu.trim();
                    if (!createContextMenu.equals("")) {
                        mCreateContextMenu = object.getClass().getDeclaredMethod(createContextMenu, new Class[]{ContextMenu.class, View.class, ContextMenu.ContextMenuInfo.class});
                        mCreateContextMenu.setAccessible(true);
                    }
                }

                if (mCreateContextMenu != null) {
                    // setOnCreateContextMenuListener replaces any listener set earlier on the
                    // view.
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

    public class AttrOnClick extends AttrEvent implements View.OnClickListener {
        /**
         * Click handler that takes the clicked View.
         */
        private Method mClick;

        public AttrOnClick(final Object object, final View view, String click) {
            super(object);

            mClick = null;

            try {
                if (click != null) {
                    click = click.trim();
                    if (!click.equals("")) {
                        mClick = object.getClass().getDeclaredMethod(click, View.class);
                        mClick.setAccessible(true);
                    }
                }

                if (mClick != null) {
                    // setOnClickListener replaces any earlier click listener, so the last
                    // AttrOnClick built for a view wins.
                    view.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // Reached only through the registration above, which requires mClick to be set.
                mClick.invoke(super.object, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class AttrOnFocusChange extends AttrEvent implements View.OnFocusChangeListener {
        /**
         * Focus handler that takes the View and a primitive boolean for the new focus state.
         */
        private Method mFocusChange;

        public AttrOnFocusChange(final Object object, final View view, String focusChange) {
            super(object);

            mFocusChange = null;

            try {
                if (focusChange != null) {
                    focusChange = focusChange.trim();
                    if (!focusChange.equals("")) {
                        mFocusChange = object.getClass().getDeclaredMethod(focusChange, new Class[]{View.class, boolean.class});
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
                // hasFocus is boxed here and unboxed again to match the handler's boolean
                // parameter.
                mFocusChange.invoke(super.object, v, hasFocus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class AttrOnDrag extends AttrEvent implements View.OnDragListener {
        /**
         * Drag handler that takes (View, DragEvent) and returns whether it consumed the event.
         */
        private Method mDrag;

        public AttrOnDrag(final Object object, final View view, String drag) {
            super(object);

            mDrag = null;

            try {
                if (drag != null) {
                    drag = drag.trim();
                    if (!drag.equals("")) {
                        mDrag = object.getClass().getDeclaredMethod(drag, new Class[]{View.class, DragEvent.class});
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
            // A failed invoke leaves false, which tells the view the drag event was not consumed.
            Boolean bln = false;

            try {
                bln = (Boolean)mDrag.invoke(super.object, new Object[]{v, event});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bln;
        }
    }

    public class AttrOnLongClick extends AttrEvent implements View.OnLongClickListener {
        /**
         * Long-click handler that takes the View; its boolean result tells Android whether the
         * long click was consumed.
         */
        private Method mLongClick;

        public AttrOnLongClick(final Object object, final View view, String longClick) {
            super(object);

            mLongClick = null;

            try {
                if (longClick != null) {
                    longClick = longClick.trim();
                    if (!longClick.equals("")) {
                        mLongClick = object.getClass().getDeclaredMethod(longClick, View.class);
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
        public boolean onLongClick(View v) {
            // Starts as false, so a failed invoke lets the long click continue as unconsumed.
            Boolean bln = false;

            try {
                bln = (Boolean)mLongClick.invoke(super.object, v);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bln;
        }
    }

    public class AttrOnGenericMotion extends AttrEvent implements View.OnGenericMotionListener {
        /**
         * Generic-motion handler that takes (View, MotionEvent) and returns whether it consumed
         * the event.
         */
        private Method mGenericMotion;

        public AttrOnGenericMotion(final Object object, final View view, String genericMotion) {
            super(object);

            mGenericMotion = null;

            try {
                if (genericMotion != null) {
                    genericMotion = genericMotion.trim();
                    if (!genericMotion.equals("")) {
                        mGenericMotion = object.getClass().getDeclaredMethod(genericMotion, new Class[]{View.class, MotionEvent.class});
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
            Boolean bln = false;

            try {
                bln = (Boolean)mGenericMotion.invoke(super.object, new Object[]{v, event});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bln;
        }
    }

    public class AttrOnHover extends AttrEvent implements View.OnHoverListener {
        /**
         * Hover handler with the same (View, MotionEvent) to boolean shape as the touch and
         * generic-motion handlers.
         */
        private Method mHover;

        public AttrOnHover(final Object object, final View view, String hover) {
            super(object);

            mHover = null;

            try {
                if (hover != null) {
                    hover = hover.trim();
                    if (!hover.equals("")) {
                        mHover = object.getClass().getDeclaredMethod(hover, new Class[]{View.class, MotionEvent.class});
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
            Boolean bln = false;

            try {
                bln = (Boolean)mHover.invoke(super.object, new Object[]{v, event});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bln;
        }
    }

    public class AttrOnTouch extends AttrEvent implements View.OnTouchListener {
        /**
         * Touch handler that takes (View, MotionEvent); returning true consumes the touch.
         */
        private Method mTouch;

        public AttrOnTouch(final Object object, final View view, String touch) {
            super(object);

            mTouch = null;

            try {
                if (touch != null) {
                    touch = touch.trim();
                    if (!touch.equals("")) {
                        mTouch = object.getClass().getDeclaredMethod(touch, new Class[]{View.class, MotionEvent.class});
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
            Boolean bln = false;

            try {
                // A false result, including the default after a failure, lets the touch pass on to
                // the view's own handling.
                bln = (Boolean)mTouch.invoke(super.object, new Object[]{v, event});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bln;
        }
    }

    public class AttrOnKey extends AttrEvent implements View.OnKeyListener {
        /**
         * Key handler that takes (View, int keyCode, KeyEvent) and returns whether the key was
         * handled.
         */
        private Method mKey;

        public AttrOnKey(final Object object, final View view, String key) {
            super(object);

            mKey = null;

            try {
                if (key != null) {
                    key = key.trim();
                    if (!key.equals("")) {
                        mKey = object.getClass().getDeclaredMethod(key, new Class[]{View.class, int.class, KeyEvent.class});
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
            Boolean bln = false;

            try {
                bln = (Boolean)mKey.invoke(super.object, new Object[]{v, keyCode, event});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bln;
        }
    }

    public class AttrOnLayoutChange extends AttrEvent implements View.OnLayoutChangeListener {
        /**
         * Layout-change handler that receives the view and then eight ints: the new left, top,
         * right and bottom, followed by the old ones.
         */
        private Method mLayoutChange;

        public AttrOnLayoutChange(final Object object, final View view, String layoutChange) {
            super(object);

            mLayoutChange = null;

            try {
                if (layoutChange != null) {
                    layoutChange = layoutChange.trim();
                    if (!layoutChange.equals("")) {
                        // The parameter list must match exactly, with one View followed by eight
                        // primitive ints.
                        mLayoutChange = object.getClass().getDeclaredMethod(layoutChange, new Class[]{View.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class});
                        mLayoutChange.setAccessible(true);
                    }
                }

                if (mLayoutChange != null) {
                    // Added alongside any other layout-change listeners instead of replacing them.
                    view.addOnLayoutChangeListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                mLayoutChange.invoke(super.object, new Object[]{v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class AttrEvent {
        /**
         * Target object whose handler methods the subclasses invoke. Although it is private, the
         * subclasses can read it as super.object because they are all nested in the same top-level
         * class.
         */
        private Object object;

        /**
         * Stores the target before the subclass constructor runs its lookups, so every callback
         * invokes on the same instance.
         */
        public AttrEvent(Object object) {
            this.object = object;
        }
    }

}
