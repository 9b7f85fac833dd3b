/*
 * Builds a LinearLayout row from the register_template_list_school layout and gives callers two
 * ways to fill it. attrCommon copies values from a JSONObject into view properties such as text,
 * hint, tag, size, color or a remote image. The nested Attr* classes bind view events to methods
 * that they find by name on a target object. Each Attr* constructor looks up its method by
 * reflection and registers itself as the view's listener only when a lookup succeeds, then
 * forwards later events through Method.invoke. The image loader and display options are set in the
 * constructor and shared by every "android:src" call, and failures in either path are printed and
 * swallowed rather than thrown.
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

/**
 * A row view whose children come from a fixed layout; an instance is also the enclosing object
 * needed to create the non-static Attr* classes, as in row.new AttrOnClick(target, button,
 * "onSave").
 */
public class RegisterTemplateListSchool extends LinearLayout {
	/**
	 * Both fields are set once in the constructor and read only by the "android:src" branch of
	 * attrCommon.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions diOptions = null;

	// 普通组件 属性 //////////////////////////////////////////////////////////////
	public void attrCommon(View v, JSONObject data, String sAttr, String sKey) {
		if (sAttr != null) {
			try {
				String attr = sAttr.trim();
				String key = "";
				// Both an attribute and a key are required; a null key skips every attribute, so a
				// key that trims to "" is the only way to reach the whole-object tag case below.
				if ( !attr.equals("") && sKey != null ) {
					key = sKey.trim();
					// This branch casts the view to ImageView, so the view passed in must be one.
					if (attr.equals("android:src")) {
						String value = data.getString(key);
						if (value != null) {
							value = value.trim();
							// Blank values and the literal text "null" load nothing, so the view
							// keeps what it showed before; any other value is fetched as an image
							// URI with the shared options.
							if ( !value.equals("") && !value.equals("null") ) {
								imageLoader.displayImage(value, (ImageView) v, diOptions);
							}
						}
					} else if ( attr.equals("android:tag") && key.equals("") ) {
						// An "android:tag" with an empty key tags the view with the whole
						// JSONObject; with a real key, the next branch tags it with only that
						// field's trimmed text.
						if ( data != null ) {
							v.setTag(data);
						}
					} else if ( attr.equals("android:tag") ) {
						String value = data.getString(key);
						// Null, blank and "null" all become an empty tag; for example, data
						// {"id":" 7 "} with key "id" tags the view with "7".
						if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
							value = "";
						}
						v.setTag(value);
					} else if ( attr.equals("android:text") ) {
						// Same empty-value rule as the tag, so a null, blank or "null" field
						// clears any text shown before instead of leaving it in place.
						String value = data.getString(key);
						if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
							value = "";
						}
						((TextView) v).setText(value);
					} else if ( attr.equals("android:title") ) {
						String value = data.getString(key);
						if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
							value = "";
						}
						((MenuItem) v).setTitle(value);
					} else if ( attr.equals("android:hint") ) {
						// Same rule, applied to the hint that a TextView shows while its text is
						// empty.
						String value = data.getString(key);
						if (value == null || (value = value.trim()).equals("") || value.equals("null")) {
							value = "";
						}
						((TextView) v).setHint(value);
					} else if ( attr.equals("android:textSize") ) {
						// getInt reads the field as a number; a value of 14 gives
						// setTextSize(14f), which TextView takes as scaled pixels.
						int value = data.getInt(key);
						((TextView) v).setTextSize((float) value);
					} else if ( attr.equals("android:textColor") ) {
						// The int is used as a packed ARGB color, so -16777216 (0xFF000000) gives
						// opaque black.
						int value = data.getInt(key);
						((TextView) v).setTextColor(value);
					}
				}
			} catch (Exception e) {
				// A missing key, a value of the wrong type or a view of another class throws; the
				// exception is printed, and the view keeps its old state for this attribute.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The context comes from TemplateFactory.getActivity(object), and inflate attaches the
	 * layout's views directly as children of this LinearLayout.
	 */
	public RegisterTemplateListSchool(Object object, JSONObject item_json) {
		super(TemplateFactory.getActivity(object));
		LayoutInflater.from(TemplateFactory.getActivity(object)).inflate(R.layout.register_template_list_school, this);
		
		// A process-wide shared loader; attrCommon calls into it once for each non-empty
		// "android:src" value.
		imageLoader = ImageLoader.getInstance();
		
		// One placeholder drawable covers loading, an empty URI and failure, images are cached in
		// memory and on disk, and each bitmap is drawn with its corners rounded by a radius of 10
		// pixels.
		diOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pictures_no)
			.showImageForEmptyUri(R.drawable.pictures_no)
			.showImageOnFail(R.drawable.pictures_no)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
			.build();
	}

	// 事件 处理 //////////////////////////////////////////////////////////////////////////////////////////////////
	// 持有目标对象，事件通过反射调用其中按名称查找到的方法
	public class AttrEvent {
		/**
		 * Every subclass invokes its handlers on this object, so the methods it looks up must
		 * belong to this object's class.
		 */
		private Object object = null;

		public AttrEvent(Object object) {
			this.object = object;
		}
	}

	/**
	 * Forwards clicks to a target method taking one View; setOnClickListener replaces any click
	 * listener the view already had.
	 */
	public class AttrOnClick extends AttrEvent implements OnClickListener {
		private Method mClick;

		public AttrOnClick(Object object, View view, String sClick) {
			super(object);
			mClick = null;
			try {
				if (sClick != null) {
					String click = sClick.trim();
					if (!click.equals("")) {
						// getDeclaredMethod sees only methods declared on the target's own class,
						// not inherited ones, and needs the exact parameter list; a missing name
						// throws NoSuchMethodException, which is caught, so the view gets no
						// listener.
						mClick = object.getClass().getDeclaredMethod(click, View.class);
						// Lets private handler methods be called.
						mClick.setAccessible(true);
					}
				}
				// Because registration happens only after a successful lookup, onClick can call
				// mClick without a null check.
				if (mClick != null) {
					view.setOnClickListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			try {
				// The handler receives the clicked view; an exception thrown inside it arrives
				// wrapped by invoke and is printed here.
				mClick.invoke(super.object, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern for long clicks; the handler's boolean return becomes whether the long click
	 * was consumed.
	 */
	public class AttrOnLongClick extends AttrEvent implements OnLongClickListener {
		private Method mLongClick;

		public AttrOnLongClick(Object object, View view, String sLongClick) {
			super(object);
			mLongClick = null;
			try {
				if (sLongClick != null) {
					String longclick = sLongClick.trim();
					if (!longclick.equals("")) {
						mLongClick = object.getClass().getDeclaredMethod(longclick, View.class);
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
			// This stays false if the call throws, so a failing handler leaves the long click
			// unconsumed.
			Boolean result = false;
			try {
				// invoke boxes the handler's boolean; a return of any other type fails the cast,
				// is caught, and leaves false.
				result = (Boolean) mLongClick.invoke(super.object, v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Passes the new visibility flags to a method taking one parameter, which must be a primitive
	 * int because the lookup uses int.class.
	 */
	public class AttrOnSystemUiVisibilityChange extends AttrEvent implements OnSystemUiVisibilityChangeListener {
		private Method mSystemUiVisibilityChange;

		public AttrOnSystemUiVisibilityChange(Object object, View view, String sSystemUiVisibilityChange) {
			super(object);
			mSystemUiVisibilityChange = null;
			try {
				if (sSystemUiVisibilityChange != null) {
					String systemuivisibilitychange = sSystemUiVisibilityChange.trim();
					if (!systemuivisibilitychange.equals("")) {
						mSystemUiVisibilityChange = object.getClass()
								.getDeclaredMethod(systemuivisibilitychange, int.class);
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
	 * Lets the target fill in the context menu; the handler must declare exactly (ContextMenu,
	 * View, ContextMenuInfo) in that order.
	 */
	public class AttrOnCreateContextMenu extends AttrEvent implements OnCreateContextMenuListener {
		private Method mCreateContextMenu;

		public AttrOnCreateContextMenu(Object object, View view, String sCreateContextMenu) {
			super(object);
			mCreateContextMenu = null;
			try {
				if (sCreateContextMenu != null) {
					String createcontextmenu = sCreateContextMenu.trim();
					if (!createcontextmenu.equals("")) {
						mCreateContextMenu = object.getClass().getDeclaredMethod(createcontextmenu, ContextMenu.class,
								View.class, ContextMenu.ContextMenuInfo.class);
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
	 * The focus handler takes (View, boolean), and the boolean tells it whether the view gained or
	 * lost focus.
	 */
	public class AttrOnFocusChange extends AttrEvent implements OnFocusChangeListener {
		private Method mFocusChange;

		public AttrOnFocusChange(Object object, View view, String sFocusChange) {
			super(object);
			mFocusChange = null;
			try {
				if (sFocusChange != null) {
					String focuschange = sFocusChange.trim();
					if (!focuschange.equals("")) {
						mFocusChange = object.getClass().getDeclaredMethod(focuschange, View.class, boolean.class);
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
	 * The key handler takes (View, int, KeyEvent) and returns whether it consumed the key; false
	 * goes back to the view when the call fails.
	 */
	public class AttrOnKey extends AttrEvent implements OnKeyListener {
		private Method mKey;

		public AttrOnKey(Object object, View view, String sKey) {
			super(object);
			mKey = null;
			try {
				if (sKey != null) {
					String key = sKey.trim();
					if (!key.equals("")) {
						mKey = object.getClass().getDeclaredMethod(key, View.class, int.class, KeyEvent.class);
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
			Boolean result = false;
			try {
				result = (Boolean) mKey.invoke(super.object, v, keyCode, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * The touch handler takes (View, MotionEvent), and its boolean result tells the view whether
	 * the touch was consumed.
	 */
	public class AttrOnTouch extends AttrEvent implements OnTouchListener {
		private Method mTouch;

		public AttrOnTouch(Object object, View view, String sTouch) {
			super(object);
			mTouch = null;
			try {
				if (sTouch != null) {
					String touch = sTouch.trim();
					if (!touch.equals("")) {
						mTouch = object.getClass().getDeclaredMethod(touch, View.class, MotionEvent.class);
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
			Boolean result = false;
			try {
				result = (Boolean) mTouch.invoke(super.object, v, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Same contract as the touch handler, for generic motion events such as those from joysticks
	 * or a mouse wheel.
	 */
	public class AttrOnGenericMotion extends AttrEvent implements OnGenericMotionListener {
		private Method mGenericMotion;

		public AttrOnGenericMotion(Object object, View view, String sGenericMotion) {
			super(object);
			mGenericMotion = null;
			try {
				if (sGenericMotion != null) {
					String genericmotion = sGenericMotion.trim();
					if (!genericmotion.equals("")) {
						mGenericMotion = object.getClass().getDeclaredMethod(genericmotion, View.class,
								MotionEvent.class);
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
			Boolean result = false;
			try {
				result = (Boolean) mGenericMotion.invoke(super.object, v, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * The hover handler also takes (View, MotionEvent) and returns whether it handled the hover
	 * event.
	 */
	public class AttrOnHover extends AttrEvent implements OnHoverListener {
		private Method mHover;

		public AttrOnHover(Object object, View view, String sHover) {
			super(object);
			mHover = null;
			try {
				if (sHover != null) {
					String hover = sHover.trim();
					if (!hover.equals("")) {
						mHover = object.getClass().getDeclaredMethod(hover, View.class, MotionEvent.class);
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
			Boolean result = false;
			try {
				result = (Boolean) mHover.invoke(super.object, v, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * The drag handler takes (View, DragEvent), and its boolean result goes back to the view as
	 * the listener's answer.
	 */
	public class AttrOnDrag extends AttrEvent implements OnDragListener {
		private Method mDrag;

		public AttrOnDrag(Object object, View view, String sDrag) {
			super(object);
			mDrag = null;
			try {
				if (sDrag != null) {
					String drag = sDrag.trim();
					if (!drag.equals("")) {
						mDrag = object.getClass().getDeclaredMethod(drag, View.class, DragEvent.class);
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
			Boolean result = false;
			try {
				result = (Boolean) mDrag.invoke(super.object, v, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * The layout handler takes the view plus eight ints: the new left, top, right and bottom, then
	 * the old four, in the order onLayoutChange supplies them.
	 */
	public class AttrOnLayoutChange extends AttrEvent implements OnLayoutChangeListener {
		private Method mLayoutChange;

		public AttrOnLayoutChange(Object object, View view, String sLayoutChange) {
			super(object);
			mLayoutChange = null;
			try {
				if (sLayoutChange != null) {
					String layoutchange = sLayoutChange.trim();
					if (!layoutchange.equals("")) {
						mLayoutChange = object.getClass().getDeclaredMethod(layoutchange, View.class, int.class,
								int.class, int.class, int.class, int.class, int.class, int.class, int.class);
						mLayoutChange.setAccessible(true);
					}
				}
				if (mLayoutChange != null) {
					// addOnLayoutChangeListener adds rather than replaces, so building several
					// instances for one view adds several listeners, and the handler then runs
					// once per instance.
					view.addOnLayoutChangeListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			try {
				mLayoutChange.invoke(super.object, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds two optional handlers, each taking one View; either one alone is enough to register,
	 * and the callback for a missing one does nothing.
	 */
	public class AttrOnAttachStateChange extends AttrEvent implements OnAttachStateChangeListener {
		private Method mViewAttachedToWindow;
		private Method mViewDetachedFromWindow;

		public AttrOnAttachStateChange(Object object, View view, String sViewAttachedToWindow, String sViewDetachedFromWindow) {
			super(object);
			mViewAttachedToWindow = null;
			mViewDetachedFromWindow = null;
			try {
				if (sViewAttachedToWindow != null) {
					String viewattachedtowindow = sViewAttachedToWindow.trim();
					if (!viewattachedtowindow.equals("")) {
						mViewAttachedToWindow = object.getClass().getDeclaredMethod(viewattachedtowindow, View.class);
						mViewAttachedToWindow.setAccessible(true);
					}
				}
				// If the attached-handler lookup threw, control has already left the try block, so
				// this lookup is skipped and neither handler is registered.
				if (sViewDetachedFromWindow != null) {
					String viewdetachedfromwindow = sViewDetachedFromWindow.trim();
					if (!viewdetachedfromwindow.equals("")) {
						mViewDetachedFromWindow = object.getClass().getDeclaredMethod(viewdetachedfromwindow, View.class);
						mViewDetachedFromWindow.setAccessible(true);
					}
				}
				// addOnAttachStateChangeListener also adds, so each instance is a separate
				// listener on the view.
				if (mViewAttachedToWindow != null || mViewDetachedFromWindow != null) {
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

	/**
	 * Holds three optional text handlers: the before and during handlers take (CharSequence, int,
	 * int, int), and the after handler takes the Editable; any subset of them may be given.
	 */
	public class AttrTextWatcher extends AttrEvent implements TextWatcher {
		private Method mBeforeTextChanged;
		private Method mTextChanged;
		private Method mAfterTextChanged;

		public AttrTextWatcher(Object object, TextView textview, String sBeforeTextChanged,
				String sTextChanged, String sAfterTextChanged) {
			super(object);
			mBeforeTextChanged = null;
			mTextChanged = null;
			mAfterTextChanged = null;
			try {
				if (sBeforeTextChanged != null) {
					String beforetextchanged = sBeforeTextChanged.trim();
					if (!beforetextchanged.equals("")) {
						mBeforeTextChanged = object.getClass().getDeclaredMethod(beforetextchanged, CharSequence.class,
								int.class, int.class, int.class);
						mBeforeTextChanged.setAccessible(true);
					}
				}
				if (sTextChanged != null) {
					String textchanged = sTextChanged.trim();
					if (!textchanged.equals("")) {
						mTextChanged = object.getClass().getDeclaredMethod(textchanged, CharSequence.class, int.class,
								int.class, int.class);
						mTextChanged.setAccessible(true);
					}
				}
				if (sAfterTextChanged != null) {
					String aftertextchanged = sAfterTextChanged.trim();
					if (!aftertextchanged.equals("")) {
						mAfterTextChanged = object.getClass().getDeclaredMethod(aftertextchanged, Editable.class);
						mAfterTextChanged.setAccessible(true);
					}
				}
				// Registers once if at least one lookup succeeded; a failing lookup jumps past
				// this line, so one bad name disables all three handlers.
				if (mBeforeTextChanged != null || mTextChanged != null || mAfterTextChanged != null) {
					textview.addTextChangedListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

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
	 * The editor-action handler takes (TextView, int actionId, KeyEvent) and returns whether it
	 * handled the action; a failed call returns false.
	 */
	public class AttrOnEditorAction extends AttrEvent implements TextView.OnEditorActionListener {
		private Method mEditorAction;

		public AttrOnEditorAction(Object object, TextView textview, String sEditorAction) {
			super(object);
			mEditorAction = null;
			try {
				if (sEditorAction != null) {
					String editoraction = sEditorAction.trim();
					if (!editoraction.equals("")) {
						mEditorAction = object.getClass().getDeclaredMethod(editoraction, TextView.class,
								int.class, KeyEvent.class);
						mEditorAction.setAccessible(true);
					}
				}
				if (mEditorAction != null) {
					textview.setOnEditorActionListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Boolean result = false;
			try {
				result = (Boolean) mEditorAction.invoke(super.object, v, actionId, event);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Binds optional pull-down and pull-up handlers, each taking the PullView, and registers if
	 * either of them resolves.
	 */
	public class AttrOnPull extends AttrEvent implements PullView.OnPullListener {
		private Method mPullDown;
		private Method mPullUp;

		public AttrOnPull(Object object, PullView pullview, String sPullDown, String sPullUp) {
			super(object);
			mPullDown = null;
			mPullUp = null;
			try {
				if (sPullDown != null) {
					String pulldown = sPullDown.trim();
					if (!pulldown.equals("")) {
						mPullDown = object.getClass().getDeclaredMethod(pulldown, PullView.class);
						mPullDown.setAccessible(true);
					}
				}
				if (sPullUp != null) {
					String pullup = sPullUp.trim();
					if (!pullup.equals("")) {
						mPullUp = object.getClass().getDeclaredMethod(pullup, PullView.class);
						mPullUp.setAccessible(true);
					}
				}
				if (mPullDown != null || mPullUp != null) {
					pullview.setOnPullListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean isPullDown() {
			// Reports whether a pull-down handler was found; onPullDown checks it before invoking,
			// and isPullUp does the same for onPullUp.
			return mPullDown != null;
		}

		@Override
		public boolean isPullUp() {
			return mPullUp != null;
		}

		@Override
		public void onPullDown(PullView pullview) {
			try {
				if ( isPullDown() ) {
					mPullDown.invoke(super.object, pullview);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPullUp(PullView pullview) {
			try {
				if ( isPullUp() ) {
					mPullUp.invoke(super.object, pullview);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
