/*
 * Inflates a fixed layout into this LinearLayout and connects its views to handler methods on a
 * host object, which are found by name through reflection. Each Attr listener class looks up
 * methods declared on the host's own class by trimmed name and exact parameter types, and makes
 * them accessible. It registers itself on the view only when a lookup succeeded, then forwards
 * each callback through Method.invoke, printing and swallowing any exception. attrCommon copies
 * values out of a JSONObject into view properties chosen by an attribute key. The constructor sets
 * up image display options and wires two click handlers.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.myres.common.PullView;
import com.cy.kindergarten.myres.common.TemplateFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class RegisterTemplatePwd extends LinearLayout {
	
	/**
	 * Assigned in the constructor and read only by the "android:src" branch of attrCommon, so that
	 * branch works only after construction has finished.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions diOptions = null;
	
	/**
	 * Base for every listener adapter. It holds the host object on which the looked-up handler
	 * methods are invoked.
	 */
	public class AttrEvent{
		private Object object;
		public AttrEvent(Object object) {
			this.object = object;
		}
	}
	/**
	 * Routes clicks to a host method taking a single View. getDeclaredMethod sees only methods
	 * declared directly on the host's runtime class, not inherited ones, so the handler must live
	 * on that exact class.
	 */
	public class AttrOnClick extends AttrEvent implements OnClickListener{
		private Method mClick = null;
		public AttrOnClick(Object object, View view, String sClick) {
			super(object);
			try {
				// The name is trimmed inside the condition. A null or blank name skips the lookup,
				// leaves mClick null, and the view gets no listener.
				if(sClick != null && !"".equals(sClick = sClick.trim())) {
					mClick = object.getClass().getDeclaredMethod(sClick, View.class);
					mClick.setAccessible(true);
				}
				// If the lookup throws NoSuchMethodException, control jumps to the catch before
				// this line, so a misspelled or wrongly typed handler just leaves the view without
				// a click listener.
				if(mClick != null) view.setOnClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onClick(View view) {
			try {
				// mClick is non-null on this path, because the constructor only registers this
				// instance when the lookup succeeded.
				mClick.invoke(super.object, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Forwards all three TextWatcher callbacks, each to its own optional host method. The two
	 * text-change handlers must take (CharSequence, int, int, int) and the after handler must take
	 * Editable.
	 */
	public class AttrTextWatcher extends AttrEvent implements TextWatcher{
		private Method mBeforeTextChanged = null;
		private Method mTextChanged = null;
		private Method mAfterTextChanged = null;
		public AttrTextWatcher(Object object, TextView tvTextWatcher, String sBeforeTextChanged, String sTextChanged,String sAfterTextChanged) {
			super(object);
			try {
				// The lookups run in order inside one try. If one name fails to resolve, the
				// remaining lookups and the registration are skipped, even if an earlier method
				// was found.
				if(sBeforeTextChanged != null && !"".equals(sBeforeTextChanged = sBeforeTextChanged.trim())) {
					mBeforeTextChanged = object.getClass().getDeclaredMethod(sBeforeTextChanged, CharSequence.class, int.class, int.class, int.class);
					mBeforeTextChanged.setAccessible(true);
				}
				if(sTextChanged != null && !"".equals(sTextChanged = sTextChanged.trim())) {
					mTextChanged = object.getClass().getDeclaredMethod(sTextChanged, CharSequence.class, int.class, int.class, int.class);
					mTextChanged.setAccessible(true);
				}
				if(sAfterTextChanged != null && !"".equals(sAfterTextChanged = sAfterTextChanged.trim())) {
					mAfterTextChanged = object.getClass().getDeclaredMethod(sAfterTextChanged, Editable.class);
					mAfterTextChanged.setAccessible(true);
				}
				
				// The watcher is added when at least one of the three methods resolved. The
				// callbacks below therefore null-check their own method before invoking it.
				if(mBeforeTextChanged != null || mTextChanged != null || mAfterTextChanged != null) tvTextWatcher.addTextChangedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			try {
				if(mBeforeTextChanged != null) mBeforeTextChanged.invoke(super.object, s, start, count, after);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if(mTextChanged != null) mTextChanged.invoke(super.object, s, start, before, count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if(mAfterTextChanged != null) mAfterTextChanged.invoke(super.object, s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Forwards drag events to a host method taking (View, DragEvent). The handler's return value
	 * becomes the listener's result.
	 */
	public class AttrOnDrag extends AttrEvent implements OnDragListener{
		private Method mDrag = null;
		public AttrOnDrag(Object object, View view, String sDrag) {
			super(object);
			try {
				if(sDrag != null && !"".equals(sDrag = sDrag.trim())) {
					mDrag = object.getClass().getDeclaredMethod(sDrag, View.class, DragEvent.class);
					mDrag.setAccessible(true);
				}
				if(mDrag != null) view.setOnDragListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean onDrag(View view, DragEvent dragEvent) {
			Boolean result = false;
			try {
				// invoke returns the handler's boxed boolean. If the call throws, result stays
				// false, which reports the drag event as not consumed.
				result = (Boolean)mDrag.invoke(super.object, view, dragEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Forwards long clicks to a host method taking a View. The boolean it returns tells Android
	 * whether the long click was consumed.
	 */
	public class AttrOnLongClick extends AttrEvent implements OnLongClickListener{
		private Method mLongClick = null;
		public AttrOnLongClick(Object object, View view, String sLongClick) {
			super(object);
			try {
				if(sLongClick != null && !"".equals(sLongClick = sLongClick.trim())) {
					mLongClick = object.getClass().getDeclaredMethod(sLongClick, View.class);
					mLongClick.setAccessible(true);
				}
				if(mLongClick != null) view.setOnLongClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean onLongClick(View view) {
			Boolean result = false;
			try {
				result = (Boolean)mLongClick.invoke(super.object, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Forwards focus changes to a host method with parameters (View, boolean).
	 */
	public class AttrOnFocusChange extends AttrEvent implements OnFocusChangeListener{
		private Method mFocusChange = null;
		public AttrOnFocusChange(Object object, View view, String sFocusChange) {
			super(object);
			try {
				if(sFocusChange != null && !"".equals(sFocusChange = sFocusChange.trim())) {
					mFocusChange = object.getClass().getDeclaredMethod(sFocusChange, View.class, boolean.class);
					mFocusChange.setAccessible(true);
				}
				if(mFocusChange != null) view.setOnFocusChangeListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onFocusChange(View view, boolean hasFocus) {
			try {
				mFocusChange.invoke(super.object, view, hasFocus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Forwards key events to a host method taking (View, int, KeyEvent). If the call fails, onKey
	 * falls back to false, so the key is passed on as unhandled.
	 */
	public class AttrOnKey extends AttrEvent implements OnKeyListener{
		private Method mKey = null;
		public AttrOnKey(Object object, View view, String sKey) {
			super(object);
			try {
				if(sKey != null && !"".equals(sKey = sKey.trim())) {
					mKey = object.getClass().getDeclaredMethod(sKey, View.class, int.class, KeyEvent.class);
					mKey.setAccessible(true);
				}
				if(mKey != null) view.setOnKeyListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			Boolean result = false;
			try {
				result = (Boolean)mKey.invoke(super.object, view, keyCode, keyEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Forwards touch events to a host method taking (View, MotionEvent). Returning false from the
	 * handler or on failure lets the touch continue to the view's own handling.
	 */
	public class AttrOnTouch extends AttrEvent implements OnTouchListener{
		private Method mTouch = null;
		public AttrOnTouch(Object object, View view, String sTouch) {
			super(object);
			try {
				if(sTouch != null && !"".equals(sTouch = sTouch.trim())) {
					mTouch = object.getClass().getDeclaredMethod(sTouch, View.class, MotionEvent.class);
					mTouch.setAccessible(true);
				}
				if(mTouch != null) view.setOnTouchListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean onTouch(View view, MotionEvent mv) {
			Boolean result = false;
			try {
				result = (Boolean)mTouch.invoke(super.object, view, mv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Forwards hover events to a host method with the same (View, MotionEvent) signature as touch.
	 */
	public class AttrOnHover extends AttrEvent implements OnHoverListener{
		private Method mHover = null;
		public AttrOnHover(Object object, View view, String sHover) {
			super(object);
			try {
				if(sHover != null && !"".equals(sHover = sHover.trim())) {
					mHover = object.getClass().getDeclaredMethod(sHover, View.class, MotionEvent.class);
					mHover.setAccessible(true);
				}
				if(mHover != null) view.setOnHoverListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean onHover(View view, MotionEvent mv) {
			Boolean result = false;
			try {
				result = (Boolean)mHover.invoke(super.object, view, mv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Forwards generic motion events, such as joystick or mouse input, to a host method taking
	 * (View, MotionEvent).
	 */
	public class AttrOnGenericMotion extends AttrEvent implements OnGenericMotionListener{
		private Method mGenericMotion = null;
		public AttrOnGenericMotion(Object object, View view, String sGenericMotion) {
			super(object);
			try {
				if(sGenericMotion != null && !"".equals(sGenericMotion = sGenericMotion.trim())) {
					mGenericMotion = object.getClass().getDeclaredMethod(sGenericMotion, View.class, MotionEvent.class);
					mGenericMotion.setAccessible(true);
				}
				if(mGenericMotion != null) view.setOnGenericMotionListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean onGenericMotion(View view, MotionEvent mv) {
			Boolean result = false;
			try {
				result = (Boolean)mGenericMotion.invoke(super.object, view, mv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Lets a host method taking (ContextMenu, View, ContextMenuInfo) fill the context menu when it
	 * is being built.
	 */
	public class AttrOnCreateContextMenu extends AttrEvent implements OnCreateContextMenuListener{
		private Method mCreateContextMenu = null;
		public AttrOnCreateContextMenu(Object object, View view, String sCreateContextMenu) {
			super(object);
			try {
				if(sCreateContextMenu != null && !"".equals(sCreateContextMenu = sCreateContextMenu.trim())) {
					mCreateContextMenu = object.getClass().getDeclaredMethod(sCreateContextMenu, ContextMenu.class, View.class, ContextMenu.ContextMenuInfo.class);
					mCreateContextMenu.setAccessible(true);
				}
				if(mCreateContextMenu != null) view.setOnCreateContextMenuListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
			try {
				mCreateContextMenu.invoke(super.object, contextMenu, view, contextMenuInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Forwards system UI visibility changes to a host method taking only the int visibility flags.
	 */
	public class AttrOnSystemUiVisibilityChange extends AttrEvent implements OnSystemUiVisibilityChangeListener{
		private Method mSystemUiVisibilityChange = null;
		public AttrOnSystemUiVisibilityChange(Object object, View view, String sSystemUiVisibilityChange) {
			super(object);
			try{
				if(sSystemUiVisibilityChange != null && !"".equals(sSystemUiVisibilityChange = sSystemUiVisibilityChange.trim())) {
					mSystemUiVisibilityChange = object.getClass().getDeclaredMethod(sSystemUiVisibilityChange, int.class);
					mSystemUiVisibilityChange.setAccessible(true);
				}
				if(mSystemUiVisibilityChange != null) view.setOnSystemUiVisibilityChangeListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onSystemUiVisibilityChange(int visibility) {
			try {
				mSystemUiVisibilityChange.invoke(super.object, visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Takes two optional handlers, one for attach and one for detach, each with a single View
	 * parameter. It is added as a listener when either resolves, so each callback checks its own
	 * method.
	 */
	public class AttrOnAttachStateChange extends AttrEvent implements OnAttachStateChangeListener{
		private Method mViewAttachedToWindow = null;
		private Method mViewDetachedFromWindow = null;
		
		public AttrOnAttachStateChange(Object object, View view, String sViewAttachedToWindow, String sViewDetachedFromWindow) {
			super(object);
			try{
				if(sViewAttachedToWindow != null && !"".equals(sViewAttachedToWindow = sViewAttachedToWindow.trim())) {
					mViewAttachedToWindow = object.getClass().getDeclaredMethod(sViewAttachedToWindow, View.class);
					mViewAttachedToWindow.setAccessible(true);
				}
				if(sViewDetachedFromWindow != null && !"".equals(sViewDetachedFromWindow = sViewDetachedFromWindow.trim())) {
					mViewDetachedFromWindow = object.getClass().getDeclaredMethod(sViewDetachedFromWindow, View.class);
					mViewDetachedFromWindow.setAccessible(true);
				}
				// addOnAttachStateChangeListener appends rather than replaces, so constructing
				// this twice for the same view fires both instances.
				if(mViewAttachedToWindow != null || mViewDetachedFromWindow != null) view.addOnAttachStateChangeListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onViewAttachedToWindow(View view) {
			try {
				if(mViewAttachedToWindow != null) mViewAttachedToWindow.invoke(super.object, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onViewDetachedFromWindow(View view) {
			try {
				if(mViewDetachedFromWindow != null) mViewDetachedFromWindow.invoke(super.object, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Forwards IME editor actions to a host method taking (TextView, int, KeyEvent). The returned
	 * boolean tells the TextView whether the action was handled.
	 */
	public class AttrOnEditorAction extends AttrEvent implements TextView.OnEditorActionListener{
		private Method mEditorAction = null;
		public AttrOnEditorAction(Object object, TextView view, String sEditorAction) {
			super(object);
			try{
				if(sEditorAction != null && !"".equals(sEditorAction = sEditorAction.trim())) {
					mEditorAction = object.getClass().getDeclaredMethod(sEditorAction, TextView.class, int.class, KeyEvent.class);
					mEditorAction.setAccessible(true);
				}
				if(mEditorAction != null) view.setOnEditorActionListener(this);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
			Boolean result = false;
			try {
				result = (Boolean)mEditorAction.invoke(super.object, view, actionId, keyEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Forwards layout changes to a host method taking a View followed by eight ints: the new left,
	 * top, right, bottom, then the old four. The listener is appended with
	 * addOnLayoutChangeListener, so it does not replace earlier ones.
	 */
	public class AttrOnLayoutChange extends AttrEvent implements OnLayoutChangeListener{
		private Method mLayoutChange = null;
		public AttrOnLayoutChange(Object object, View view, String sLayoutChange) {
			super(object);
			try{
				if(sLayoutChange != null && !"".equals(sLayoutChange = sLayoutChange.trim())) {
					mLayoutChange = object.getClass().getDeclaredMethod(sLayoutChange, View.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class);
					mLayoutChange.setAccessible(true);
				}
				if(mLayoutChange != null) view.addOnLayoutChangeListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onLayoutChange(View view, int left, int top,int right, int bottom, int oldLeft, int oldTop,int oldRight, int oldBottom) {
			try {
				mLayoutChange.invoke(super.object, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Adapts PullView's pull listener to two optional host methods, each taking the PullView. It
	 * registers when either direction has a handler.
	 */
	public class AttrOnPull extends AttrEvent implements PullView.OnPullListener{
		private Method mPullDown = null;
		private Method mPullUp = null;
		public AttrOnPull(Object object, PullView view, String sPullDown, String sPullUp) {
			super(object);
			try{
				if(sPullDown != null && !"".equals(sPullDown = sPullDown.trim())) {
					mPullDown = object.getClass().getDeclaredMethod(sPullDown, PullView.class);
					mPullDown.setAccessible(true);
				}
				if(sPullUp != null && !"".equals(sPullUp = sPullUp.trim())) {
					mPullUp = object.getClass().getDeclaredMethod(sPullUp, PullView.class);
					mPullUp.setAccessible(true);
				}
				if(mPullDown != null || mPullUp != null) view.setOnPullListener(this); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Reports whether a pull-down handler was resolved. onPullDown uses it as a guard.
		 */
		public boolean isPullDown() {
			return mPullDown!=null;
		}
		public boolean isPullUp() {
			return mPullUp!=null;
		}
		public void onPullDown(PullView view) {
			try {
				if (isPullDown()) mPullDown.invoke(super.object, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void onPullUp(PullView view) {
			try {
				if (isPullUp()) mPullUp.invoke(super.object, view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Treats value as a field name in obj and applies that field to view according to key. A null
	 * or blank key, or a null value, does nothing. A missing field makes getString or getInt
	 * throw, and a view of the wrong type makes a cast throw; either is caught and printed, so the
	 * property is left unchanged.
	 */
	public void attrCommon(View view, JSONObject obj, String key, String value){
		try {
			if(key!=null&&!"".equals(key=key.trim())&&value!=null){
				value = value.trim();
				
				if(key.equals("android:src")){
					// With Android's org.json, getString on a JSON null field yields the text
					// "null". That is why the check below rejects it along with blank strings
					// before starting an image load.
					value = obj.getString(value);
					if(value!=null&&!"".equals(value = value.trim())&&!value.equals("null")) imageLoader.displayImage(value,(ImageView)view, diOptions);
				}else if(key.equals("android:tag") && value.equals("")){
					if(obj!=null) view.setTag(obj);
				}else if(key.equals("android:tag")){
					value = obj.getString(value);
					// Blank, null, or "null" values become "" so the tag is cleared rather than
					// set to the literal word. For example, obj {"t":" x "} with value "t" stores
					// "x".
					if(value==null || "".equals(value = value.trim()) || value.equals("null")) value = "";
					((View)view).setTag(value);
				}else if(key.equals("android:text")){
					// Example: key "android:text", value " name ", and obj {"name":" abc "}. The
					// value trims to "name", getString returns " abc ", and it trims to "abc",
					// which is set as the text.
					value = obj.getString(value);
					if(value==null || "".equals(value = value.trim()) || value.equals("null")) value = "";
					((TextView)view).setText(value);
				}else if(key.equals("android:title")){
					value = obj.getString(value);
					if(value==null || "".equals(value = value.trim()) || value.equals("null")) value = "";
					((MenuItem)view).setTitle(value);
				}else if(key.equals("android:hint")){
					value = obj.getString(value);
					if(value==null || "".equals(value = value.trim()) || value.equals("null")) value = "";
					((TextView)view).setHint(value);
				}else if(key.equals("android:textSize")){
					// TextView.setTextSize interprets the number in scaled pixels (sp). For
					// example, 14 gives 14sp.
					int vint = obj.getInt(value);
					((TextView)view).setTextSize(vint);
				}else if(key.equals("android:textColor")){
					// The int is used as a packed ARGB color. A JSON number without an alpha byte,
					// such as 16711680, has alpha 0 and so renders transparent.
					int vint = obj.getInt(value);
					((TextView)view).setTextColor(vint);
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * object is the host whose declared methods receive the events and which also supplies the
	 * Activity used as context. The layout is inflated with this view as its parent, so its
	 * contents become this layout's children.
	 */
	public RegisterTemplatePwd(Object object, JSONObject root) {
		super(TemplateFactory.getActivity(object));
		LayoutInflater.from(TemplateFactory.getActivity(object)).inflate(R.layout.register_template_pwd, this);

		/* ---------------------------------------- Image loader setup -----------------------------------------*/
		imageLoader = ImageLoader.getInstance();
		// Shows the same placeholder while loading, for an empty URI, and on failure. Images are
		// cached in memory and on disk and drawn with corners rounded by a radius of 10 pixels.
		diOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pictures_no)
			.showImageForEmptyUri(R.drawable.pictures_no)
			.showImageOnFail(R.drawable.pictures_no)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();

		/* -------------------------------------- Bind views by id ----------------------------------------*/
		TextView register_id_pwdBack = (TextView)this.findViewById(R.id.register_id_pwdBack);
		// findViewById returns null when the inflated layout lacks this id; in that case the back
		// handler is simply not wired.
		if(register_id_pwdBack!=null){
			// The host's own class must declare pwdBack(View). The listener stays reachable
			// through the view's reference to it, so the created object does not need to be kept.
			new AttrOnClick (object,register_id_pwdBack,"pwdBack");
		}
		
		TextView register_id_confirm = (TextView)this.findViewById(R.id.register_id_confirm);
		// Same pattern as the back button: the host class must declare confirm(View), or the
		// button gets no click listener.
		if(register_id_confirm!=null){
			new AttrOnClick (object,register_id_confirm,"confirm");
		}
	}
}
