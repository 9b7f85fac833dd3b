/*
 * Builds the last registration screen as a LinearLayout and ties its controls to handler methods
 * on a host object, found by name through reflection. The constructor inflates
 * register_template_complete into itself and prepares an ImageLoader with rounded-corner
 * placeholder options. It then wires the back text view and the add-image button to the host's
 * "back" and "updateHeadPicClick" methods. attrCommon copies values from a JSONObject onto a view,
 * choosing the setter by attribute name. Each inner Attr class resolves a host method with one
 * listener interface's parameter types, registers itself on the view only when that method
 * resolves, and forwards every callback to it, printing any exception instead of throwing.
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
import android.widget.ImageButton;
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

public class RegisterTemplateComplete extends LinearLayout {
	/**
	 * 图片加载类
	 */
	private ImageLoader imageLoader = null;
	/**
	 * 图片显示配置
	 */
	private DisplayImageOptions diOptions = null;

	/**
	 * 属性
	 * 
	 * @param view
	 * @param data
	 * @param aname
	 * @param key
	 */
	public void attrCommon(View view, JSONObject data, String aname, String key) {
		// Returns without touching the view when the attribute name is null or blank or the key is
		// null. An empty key is still allowed, because the tag branch gives it a meaning.
		if (aname == null) {
			return;
		}
		// Names are trimmed so that surrounding spaces still match the branches below. For
		// example, " android:text " selects the text setter.
		aname = aname.trim();
		if (aname.equals("")) {
			return;
		}
		if (key == null) {
			return;
		}
		key = key.trim();
		// ----------------------------------------------------- android ----------------------------------------------------- //
		try {
			// android
			if (aname.equals("android:src")) { // 图片
				// For android:src the JSON string is passed to the image loader as the image URI.
				// A blank value or the literal text "null" skips loading and leaves the view as it
				// is.
				String value = data.getString(key);
				if (value != null) {
					value = value.trim();
					if (!value.equals("") && !value.equals("null")) {
						imageLoader.displayImage(value, (ImageView) view, diOptions);
					}
				}
			} else if (aname.equals("android:tag") && key.equals("")) {
				// With android:tag, an empty key stores the whole JSONObject as the tag instead of
				// one of its fields.
				if (data != null) {
					view.setTag(data);
				}
			} else if (aname.equals("android:tag")) {
				String value = data.getString(key);
				// The tag, text, title and hint branches normalise the value the same way: a
				// missing value, whitespace only, or the string "null" becomes "". So
				// {"name":"null"} shows empty text rather than the word null.
				if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
					value = "";
				}
				view.setTag(value);
			} else if (aname.equals("android:text")) {
				String value = data.getString(key);
				if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
					value = "";
				}
				((TextView) view).setText(value);
			} else if (aname.equals("android:title")) {
				String value = data.getString(key);
				if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
					value = "";
				}
				((MenuItem) view).setTitle(value);
			} else if (aname.equals("android:hint")) {
				String value = data.getString(key);
				if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
					value = "";
				}
				((TextView) view).setHint(value);
			} else if (aname.equals("android:textSize")) {
				// getInt coerces numeric JSON such as "14" or 14.0 to 14, and
				// TextView.setTextSize(float) reads the number in scaled pixels.
				int value = data.getInt(key);
				((TextView) view).setTextSize(value);
			} else if (aname.equals("android:textColor")) {
				// The int is used directly as a packed ARGB colour, so the JSON value must already
				// be the full colour integer; for example, -16777216 (0xFF000000) is opaque black.
				int value = data.getInt(key);
				((TextView) view).setTextColor(value);
			}
		} catch (Exception e) {
			// Any failure is printed and the remaining steps are skipped, so attrCommon never
			// throws to its caller. Failures include a missing key (JSONException) and a view of
			// the wrong type (ClassCastException).
			e.printStackTrace();
		}
	}

	/**
	 * The object passed in serves twice: TemplateFactory turns it into the Activity used as
	 * context, and it is also the target whose methods the click handlers invoke.
	 */
	public RegisterTemplateComplete(Object object, JSONObject data) {
		super(TemplateFactory.getActivity(object));
		// 通过布局文件生成
		LayoutInflater.from(TemplateFactory.getActivity(object)).inflate(R.layout.register_template_complete, this);

		// 图片加载类
		imageLoader = ImageLoader.getInstance();
		// 图片显示配置
		diOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no).showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.pictures_no).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();
		// 属性设置
		View view;
		String value;
		// findViewById returns null when the layout lacks this id, and in that case no handler is
		// wired.
		view = (TextView) findViewById(R.id.register_id_completeBack);
		if (view != null) {
			value = "back";
			// The listener's constructor registers itself on the view, so the view's reference
			// keeps it alive and the result need not be stored. Lookup uses getDeclaredMethod, so
			// the host's own class must declare back(View); an inherited method is not found and
			// the click stays unwired.
			new AttrOnClick(object,view,value);
		}

		view = (ImageButton) findViewById(R.id.register_id_addimg);
		if (view != null) {
			// The add-image button is routed to a host method named updateHeadPicClick that takes
			// a View, resolved the same way.
			value = "updateHeadPicClick";
			new AttrOnClick(object,view,value);
		}
	}


	/**
	 * 事件
	 */
	public class AttrEvent {
		/**
		 * Holds the host object that the subclasses invoke their resolved methods on; the
		 * subclasses read it through super.object.
		 */
		private Object object = null;

		public AttrEvent(Object object) {
			this.object = object;
		}
	}

	public class AttrOnClick extends AttrEvent implements OnClickListener {
		private Method mClick = null;

		/**
		 * A null or blank method name leaves mClick null, so no listener is set and the view keeps
		 * whatever click behaviour it had.
		 */
		public AttrOnClick(Object object, View view, String sClick) {
			super(object);
			try {
				if (sClick != null) {
					sClick = sClick.trim();
					if (!sClick.equals("")) {
						// getDeclaredMethod needs the exact parameter list, here just View, and
						// setAccessible lets a private host method be called. A missing method
						// throws NoSuchMethodException, which is caught and printed.
						mClick = object.getClass().getDeclaredMethod(sClick, new Class[] { View.class });
						mClick.setAccessible(true);
					}
				}
				if (mClick != null) {
					view.setOnClickListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View view) {
			try {
				// The host method gets the clicked view as its only argument. An exception thrown
				// by the host method arrives wrapped by invoke and is printed.
				mClick.invoke(super.object, new Object[] { view });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AttrOnDrag extends AttrEvent implements OnDragListener {
		private Method mDrag = null;

		public AttrOnDrag(Object object, View view, String sDrag) {
			super(object);
			try {
				if (sDrag != null) {
					sDrag = sDrag.trim();
					if (!sDrag.equals("")) {
						// The host method must take (View, DragEvent), in the order the drag
						// callback passes them.
						mDrag = object.getClass().getDeclaredMethod(sDrag, new Class[] { View.class, DragEvent.class });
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
		public boolean onDrag(View view, DragEvent dragevent) {
			// Defaults to false, so a failed invocation reports the drag event as not handled;
			// otherwise the host method's boolean is returned.
			Boolean result = false;
			try {
				result = (Boolean) mDrag.invoke(super.object, new Object[] { view, dragevent });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class AttrOnEditorAction extends AttrEvent implements TextView.OnEditorActionListener {
		private Method mEditorAction = null;

		public AttrOnEditorAction(Object object, TextView view, String sEditorAction) {
			super(object);
			try {
				if (sEditorAction != null) {
					sEditorAction = sEditorAction.trim();
					if (!sEditorAction.equals("")) {
						// The host method must take (TextView, int, KeyEvent) with a primitive
						// int, matching what the editor-action callback passes.
						mEditorAction = object.getClass().getDeclaredMethod(sEditorAction, new Class[] { TextView.class, int.class, KeyEvent.class });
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
		public boolean onEditorAction(TextView view, int i, KeyEvent keyevent) {
			Boolean result = false;
			try {
				// The action id is boxed into an Integer for invoke and unboxed again to match the
				// host method's int parameter.
				result = (Boolean) mEditorAction.invoke(super.object, new Object[] { view, i, keyevent });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class AttrOnFocusChange extends AttrEvent implements OnFocusChangeListener {
		private Method mFocusChange = null;

		public AttrOnFocusChange(Object object, View view, String sFocusChange) {
			super(object);
			try {
				if (sFocusChange != null) {
					sFocusChange = sFocusChange.trim();
					if (!sFocusChange.equals("")) {
						// The host method takes (View, boolean); the flag is true when the view
						// gains focus and false when it loses it.
						mFocusChange = object.getClass().getDeclaredMethod(sFocusChange, new Class[] { View.class, boolean.class });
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
		public void onFocusChange(View view, boolean flag) {
			try {
				mFocusChange.invoke(super.object, new Object[] { view, flag });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AttrOnGenericMotion extends AttrEvent implements OnGenericMotionListener {
		private Method mGenericMotion = null;

		public AttrOnGenericMotion(Object object, View view, String sGenericMotion) {
			super(object);
			try {
				if (sGenericMotion != null) {
					sGenericMotion = sGenericMotion.trim();
					if (!sGenericMotion.equals("")) {
						// The host method takes (View, MotionEvent).
						mGenericMotion = object.getClass().getDeclaredMethod(sGenericMotion, new Class[] { View.class, MotionEvent.class });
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
		public boolean onGenericMotion(View view, MotionEvent motionevent) {
			Boolean result = false;
			try {
				// Follows the same contract as drag: the host's boolean is returned, or false if
				// the call throws.
				result = (Boolean) mGenericMotion.invoke(super.object, new Object[] { view, motionevent });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class AttrOnHover extends AttrEvent implements OnHoverListener {
		private Method mHover = null;

		public AttrOnHover(Object object, View view, String sHover) {
			super(object);
			try {
				if (sHover != null) {
					sHover = sHover.trim();
					if (!sHover.equals("")) {
						// Hover uses the same (View, MotionEvent) signature as generic motion, so
						// one host method could serve both.
						mHover = object.getClass().getDeclaredMethod(sHover, new Class[] { View.class, MotionEvent.class });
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
		public boolean onHover(View view, MotionEvent motionevent) {
			Boolean result = false;
			try {
				result = (Boolean) mHover.invoke(super.object, new Object[] { view, motionevent });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class AttrOnKey extends AttrEvent implements OnKeyListener {
		private Method mKey = null;

		public AttrOnKey(Object object, View view, String sKey) {
			super(object);
			try {
				if (sKey != null) {
					sKey = sKey.trim();
					if (!sKey.equals("")) {
						// The host method takes (View, int, KeyEvent), where the int is the key
						// code.
						mKey = object.getClass().getDeclaredMethod(sKey, new Class[] { View.class, int.class, KeyEvent.class });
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
		public boolean onKey(View view, int i, KeyEvent keyevent) {
			Boolean result = false;
			try {
				// A true result from the host method consumes the key event; false, including
				// after a failed call, lets it pass on.
				result = (Boolean) mKey.invoke(super.object, new Object[] { view, i, keyevent });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class AttrOnLayoutChange extends AttrEvent implements OnLayoutChangeListener {
		private Method mLayoutChange = null;

		public AttrOnLayoutChange(Object object, View view, String sLayoutChange) {
			super(object);
			try {
				if (sLayoutChange != null) {
					sLayoutChange = sLayoutChange.trim();
					if (!sLayoutChange.equals("")) {
						// The host method takes the view and then eight ints: new left, top, right
						// and bottom, followed by old left, top, right and bottom, in the order
						// forwarded below.
						mLayoutChange = object.getClass().getDeclaredMethod(sLayoutChange, new Class[] { View.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class, int.class });
						mLayoutChange.setAccessible(true);
					}
				}
				if (mLayoutChange != null) {
					// Uses add rather than set, so this listener sits alongside any other
					// layout-change listeners on the view.
					view.addOnLayoutChangeListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			try {
				mLayoutChange.invoke(super.object, new Object[] { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AttrOnLongClick extends AttrEvent implements OnLongClickListener {
		private Method mLongClick = null;

		public AttrOnLongClick(Object object, View view, String sLongClick) {
			super(object);
			try {
				if (sLongClick != null) {
					sLongClick = sLongClick.trim();
					if (!sLongClick.equals("")) {
						mLongClick = object.getClass().getDeclaredMethod(sLongClick, new Class[] { View.class });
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
			Boolean result = false;
			try {
				// A true result from the host method marks the long click as consumed, so Android
				// does not also deliver a click.
				result = (Boolean) mLongClick.invoke(super.object, new Object[] { view });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class AttrOnSystemUiVisibilityChange extends AttrEvent implements OnSystemUiVisibilityChangeListener {
		private Method mSystemUiVisibilityChange = null;

		public AttrOnSystemUiVisibilityChange(Object object, View view, String sSystemUiVisibilityChange) {
			super(object);
			try {
				if (sSystemUiVisibilityChange != null) {
					sSystemUiVisibilityChange = sSystemUiVisibilityChange.trim();
					if (!sSystemUiVisibilityChange.equals("")) {
						// The host method takes only the int visibility flags, because this
						// callback carries no view.
						mSystemUiVisibilityChange = object.getClass().getDeclaredMethod(sSystemUiVisibilityChange, new Class[] { int.class });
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
		public void onSystemUiVisibilityChange(int i) {
			try {
				mSystemUiVisibilityChange.invoke(super.object, new Object[] { i });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AttrOnTouch extends AttrEvent implements OnTouchListener {
		private Method mTouch = null;

		public AttrOnTouch(Object object, View view, String sTouch) {
			super(object);
			try {
				if (sTouch != null) {
					sTouch = sTouch.trim();
					if (!sTouch.equals("")) {
						mTouch = object.getClass().getDeclaredMethod(sTouch, new Class[] { View.class, MotionEvent.class });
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
		public boolean onTouch(View view, MotionEvent motionevent) {
			Boolean result = false;
			try {
				// A true result from the host method consumes the touch; false lets the view
				// handle it as usual.
				result = (Boolean) mTouch.invoke(super.object, new Object[] { view, motionevent });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class AttrOnAttachStateChange extends AttrEvent implements OnAttachStateChangeListener {
		private Method mViewAttachedToWindow = null;
		private Method mViewDetachedFromWindow = null;

		/**
		 * The two names are resolved independently, and the listener is added when at least one of
		 * them resolves. If the first lookup throws, the second is not attempted and nothing is
		 * registered.
		 */
		public AttrOnAttachStateChange(Object object, View view, String sViewAttachedToWindow, String sViewDetachedFromWindow) {
			super(object);
			try {
				if (sViewAttachedToWindow != null) {
					sViewAttachedToWindow = sViewAttachedToWindow.trim();
					if (!sViewAttachedToWindow.equals("")) {
						mViewAttachedToWindow = object.getClass().getDeclaredMethod(sViewAttachedToWindow, new Class[] { View.class });
						mViewAttachedToWindow.setAccessible(true);
					}
				}
				if (sViewDetachedFromWindow != null) {
					sViewDetachedFromWindow = sViewDetachedFromWindow.trim();
					if (!sViewDetachedFromWindow.equals("")) {
						mViewDetachedFromWindow = object.getClass().getDeclaredMethod(sViewDetachedFromWindow, new Class[] { View.class });
						mViewDetachedFromWindow.setAccessible(true);
					}
				}
				if (mViewAttachedToWindow != null || mViewDetachedFromWindow != null) {
					view.addOnAttachStateChangeListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onViewAttachedToWindow(View view) {
			try {
				// Each callback checks its own method, so a host that supplies only a detach
				// handler simply ignores attach events.
				if (mViewAttachedToWindow != null) {
					mViewAttachedToWindow.invoke(super.object, new Object[] { view });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onViewDetachedFromWindow(View view) {
			try {
				if (mViewDetachedFromWindow != null) {
					mViewDetachedFromWindow.invoke(super.object, new Object[] { view });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AttrOnCreateContextMenu extends AttrEvent implements OnCreateContextMenuListener {
		private Method mCreateContextMenu = null;

		public AttrOnCreateContextMenu(Object object, View view, String sCreateContextMenu) {
			super(object);
			try {
				if (sCreateContextMenu != null) {
					sCreateContextMenu = sCreateContextMenu.trim();
					if (!sCreateContextMenu.equals("")) {
						// The host method takes (ContextMenu, View, ContextMenuInfo) and can add
						// items to the menu being built.
						mCreateContextMenu = object.getClass().getDeclaredMethod(sCreateContextMenu, new Class[] { ContextMenu.class, View.class, ContextMenu.ContextMenuInfo.class });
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
		public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
			try {
				mCreateContextMenu.invoke(super.object, new Object[] { contextmenu, view, contextmenuinfo });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AttrOnPull extends AttrEvent implements PullView.OnPullListener {
		private Method mPullDown = null;
		private Method mPullUp = null;

		/**
		 * The pull-down and pull-up handlers are each optional and each takes the PullView. The
		 * listener is set when either one resolves.
		 */
		public AttrOnPull(Object object, PullView view, String sPullDown, String sPullUp) {
			super(object);
			try {
				if (sPullDown != null) {
					sPullDown = sPullDown.trim();
					if (!sPullDown.equals("")) {
						mPullDown = object.getClass().getDeclaredMethod(sPullDown, new Class[] { PullView.class });
						mPullDown.setAccessible(true);
					}
				}
				if (sPullUp != null) {
					sPullUp = sPullUp.trim();
					if (!sPullUp.equals("")) {
						mPullUp = object.getClass().getDeclaredMethod(sPullUp, new Class[] { PullView.class });
						mPullUp.setAccessible(true);
					}
				}
				if (mPullDown != null || mPullUp != null) {
					view.setOnPullListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean isPullDown() {
			// Reports whether a pull-down handler was resolved; onPullDown checks this before
			// invoking.
			return (mPullDown != null);
		}

		@Override
		public boolean isPullUp() {
			return (mPullUp != null);
		}

		@Override
		public void onPullDown(PullView view) {
			try {
				if (isPullDown()) {
					mPullDown.invoke(super.object, new Object[] { view });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPullUp(PullView view) {
			try {
				if (isPullUp()) {
					mPullUp.invoke(super.object, new Object[] { view });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class AttrTextWatcher extends AttrEvent implements TextWatcher {
		private Method mBeforeTextChanged = null;
		private Method mTextChanged = null;
		private Method mAfterTextChanged = null;

		/**
		 * The beforeTextChanged and onTextChanged handlers take (CharSequence, int, int, int), and
		 * the afterTextChanged handler takes Editable. Any subset may be named, and the watcher is
		 * added when at least one resolves.
		 */
		public AttrTextWatcher(Object object, TextView view, String sBeforeTextChanged, String sTextChanged, String sAfterTextChanged) {
			super(object);
			try {
				if (sBeforeTextChanged != null) {
					sBeforeTextChanged = sBeforeTextChanged.trim();
					if (!sBeforeTextChanged.equals("")) {
						mBeforeTextChanged = object.getClass().getDeclaredMethod(sBeforeTextChanged, new Class[] { CharSequence.class, int.class, int.class, int.class });
						mBeforeTextChanged.setAccessible(true);
					}
				}
				if (sTextChanged != null) {
					sTextChanged = sTextChanged.trim();
					if (!sTextChanged.equals("")) {
						mTextChanged = object.getClass().getDeclaredMethod(sTextChanged, new Class[] { CharSequence.class, int.class, int.class, int.class });
						mTextChanged.setAccessible(true);
					}
				}
				if (sAfterTextChanged != null) {
					sAfterTextChanged = sAfterTextChanged.trim();
					if (!sAfterTextChanged.equals("")) {
						mAfterTextChanged = object.getClass().getDeclaredMethod(sAfterTextChanged, new Class[] { Editable.class });
						mAfterTextChanged.setAccessible(true);
					}
				}
				if (mBeforeTextChanged != null || mTextChanged != null || mAfterTextChanged != null) {
					// addTextChangedListener keeps any other watchers already on the field.
					view.addTextChangedListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			try {
				if (mBeforeTextChanged != null) {
					mBeforeTextChanged.invoke(super.object, new Object[] { s, start, count, after });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				if (mTextChanged != null) {
					// The arguments are forwarded in order. For example, typing one character at
					// position 3 gives start 3, before 0 and count 1.
					mTextChanged.invoke(super.object, new Object[] { s, start, before, count });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				if (mAfterTextChanged != null) {
					mAfterTextChanged.invoke(super.object, new Object[] { s });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
