/*
 * A LinearLayout that inflates a popup with cancel and confirm buttons and routes their clicks, by
 * reflection, to methods named popCancel and popConfirm on a host object.
 * TemplateFactory.getActivity resolves that host to the Context used for both the view and the
 * inflater. Each inner listener class looks up one or more methods by name on the host's class
 * with a fixed parameter list and registers itself on a view only when a method was found. Events
 * are then passed on through Method.invoke, and any exception is printed and swallowed. attrCommon
 * fills view attributes from a JSON object, using the image loader and options set up in the
 * constructor.
 */
package com.cy.kindergarten.myres.register;

import android.annotation.SuppressLint;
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

public class RegisterTemplatePop extends LinearLayout {

	/**
	 * Process-wide ImageLoader singleton, fetched in the constructor; attrCommon uses it only for
	 * the android:src attribute.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * Display options built in the constructor: the same placeholder drawable while loading, for
	 * an empty URI and on failure, with memory and disk caching and corners rounded by the
	 * RoundedBitmapDisplayer.
	 */
	private DisplayImageOptions diOptions = null;

	/**
	 * Applies a view attribute whose value is read from the given JSON data
	 * under the key named by {@code value}.
	 */
	@SuppressLint("NewApi")
	public void attrCommon(View view, JSONObject data, String attr, String value) {

		// Every failure is caught below and the attribute is left unchanged. This includes a
		// JSONException when the key is absent or not convertible (getInt for textSize and
		// textColor) and a ClassCastException when the view is not of the type the attribute
		// needs.
		try {
			if (attr != null) {
				attr = attr.trim();

				// An attribute that is blank after trimming means there is nothing to apply.
				if (attr.equals(""))
					return;

				// With a null key no attribute is applied at all, not even the whole-object tag
				// below.
				if (value != null) {
					value = value.trim();

					// For src the trimmed value is a key; the string stored under it is the image
					// URL. A blank result or the literal text "null" skips loading, so the view
					// keeps whatever image it already shows.
					if (attr.equals("android:src")) {
						value = data.getString(value);
						if (value != null) {
							value = value.trim();
							if (!value.equals("") && !value.equals("null")) {
								imageLoader.displayImage(value,
										(ImageView) view, diOptions);
							}
						}
					} else if (attr.equals("android:tag") && value.equals("")) {
						// An empty key means the whole JSON object becomes the tag, so a click
						// handler can later read any field from view.getTag().
						if (data != null)
							view.setTag(data);
					} else if (attr.equals("android:tag")) {
						// A non-empty key sets a String tag instead. Blank values and the text
						// "null" are stored as "", so the tag is never null.
						value = data.getString(value);
						// The assignment inside the condition trims value in place, so the trimmed
						// text is what gets stored; for example " abc " becomes "abc" and "  "
						// becomes "".
						if (value == null || (value = value.trim()).equals("")
								|| value.equals("null")) {
							// Normalising to "" means a missing-looking value clears the tag
							// rather than showing the text "null".
							value = "";
						}
						view.setTag(value);
					} else if (attr.equals("android:text")) {
						// Same normalisation as for the tag, so a field holding "null" displays as
						// empty text instead of the word null.
						value = data.getString(value);
						if (value == null || (value = value.trim()).equals("")
								|| value.equals("null")) {
							value = "";
						}
						((TextView) view).setText(value);
					} else if (attr.equals("android:title")) {
						// The view must also implement MenuItem; otherwise the cast throws and the
						// exception is caught below.
						value = data.getString(value);
						if (value == null || (value = value.trim()).equals("")
								|| value.equals("null")) {
							value = "";
						}
						((MenuItem) view).setTitle(value);
					} else if (attr.equals("android:hint")) {
						// Sets the hint rather than the text, with the same rule that blank or
						// "null" becomes "".
						value = data.getString(value);
						if (value == null || (value = value.trim()).equals("")
								|| value.equals("null")) {
							value = "";
						}
						((TextView) view).setHint(value);
					} else if (attr.equals("android:textSize")) {
						((TextView) view).setTextSize(data.getInt(value));
					} else if (attr.equals("android:textColor")) {
						((TextView) view).setTextColor(data.getInt(value));
					}
				}
			}

		} catch (Exception e) {
			// Errors are only logged, so a caller cannot tell whether the attribute was applied.
			e.printStackTrace();
		}
	}

	/**
	 * eo is the host object whose declared methods receive the button clicks. Its class must
	 * declare popCancel(View) and popConfirm(View) for the buttons to respond.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public RegisterTemplatePop(Object eo, JSONObject data) {

		// The superclass must be built with a Context first; the Context comes from the host via
		// TemplateFactory.
		super(TemplateFactory.getActivity(eo));

		// Inflating with this as root adds the layout's children directly to this LinearLayout, so
		// the findViewById calls below can find the buttons.
		LayoutInflater.from(TemplateFactory.getActivity(eo)).inflate(
				R.layout.register_template_pop, this);

		// Fields are set here, so attrCommon can only load images on an instance built by this
		// constructor.
		imageLoader = ImageLoader.getInstance();

		diOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10))
				.build();

		// findViewById returns null if the layout has no such id, in which case the button simply
		// gets no listener.
		TextView register_id_popCancel = (TextView) findViewById(R.id.register_id_popCancel);
		if (register_id_popCancel != null) {

			// The listener registers itself on the view in its constructor; the view keeps the
			// reference, so the result need not be stored.
			new AttrOnClick(eo, register_id_popCancel, "popCancel");
		}

		TextView register_id_popConfirm = (TextView) findViewById(R.id.register_id_popConfirm);
		if (register_id_popConfirm != null) {

			// Confirm is wired the same way as cancel, to a host method named popConfirm.
			new AttrOnClick(eo, register_id_popConfirm, "popConfirm");
		}

	}

	/**
	 * Base for listeners that forward events, via reflection, to methods of
	 * the host object looked up by name.
	 */
	public class AttrEvent {

		/**
		 * Host whose methods every subclass invokes; subclasses read it as super.object when
		 * forwarding an event.
		 */
		private Object object = null;

		public AttrEvent(Object eo) {
			this.object = eo;
		}
	}

	/**
	 * Forwards clicks to a host method with signature (View).
	 */
	public class AttrOnClick extends AttrEvent implements
			android.view.View.OnClickListener {

		/**
		 * Stays null when the name is null or blank, or when the lookup throws.
		 */
		private Method mClick = null;

		public AttrOnClick(Object eo, View view, String click) {
			super(eo);

			try {
				if (click != null) {
					click = click.trim();

					// getDeclaredMethod finds only methods declared directly on the host's runtime
					// class, of any visibility, and not inherited ones. setAccessible allows
					// private handlers. A NoSuchMethodException is caught below and mClick stays
					// null.
					if (!click.equals(""))
						(mClick = eo.getClass().getDeclaredMethod(click,
								new Class[] { View.class }))
								.setAccessible(true);
				}

				// Registering only after a successful lookup means onClick is never reached with
				// mClick null.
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

				// An exception thrown inside the handler arrives wrapped in
				// InvocationTargetException and is printed here, not rethrown.
				mClick.invoke(super.object, new Object[] { view });

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Forwards long clicks to a host method with signature (View); the handler's boolean result is
	 * returned to the framework.
	 */
	public class AttrOnLongClick extends AttrEvent implements
			android.view.View.OnLongClickListener {

		private Method mLongClick = null;

		public AttrOnLongClick(Object eo, View view, String longClick) {
			super(eo);

			try {
				if (longClick != null) {
					longClick = longClick.trim();

					if (!longClick.equals(""))
						(mLongClick = eo.getClass().getDeclaredMethod(
								longClick, new Class[] { View.class }))
								.setAccessible(true);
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
			// Starts as false, so if the invocation throws the long click is reported as not
			// consumed.
			Boolean bool = false;
			try {

				bool = (Boolean) mLongClick.invoke(super.object,
						new Object[] { v });

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bool;
		}
	}

	/**
	 * Forwards context-menu creation to a host method taking (ContextMenu, View, ContextMenuInfo),
	 * in that order.
	 */
	@SuppressLint("NewApi")
	public class AttrOnCreateContextMenu extends AttrEvent implements
			android.view.View.OnCreateContextMenuListener {

		private Method mCreateContextMenu = null;

		public AttrOnCreateContextMenu(Object eo, View view,
				String createContextMenu) {
			super(eo);

			try {
				if (createContextMenu != null) {
					createContextMenu = createContextMenu.trim();

					if (!createContextMenu.equals(""))
						(mCreateContextMenu = eo.getClass().getDeclaredMethod(
								createContextMenu, new Class[] {
										ContextMenu.class, View.class,
										ContextMenu.ContextMenuInfo.class }))
								.setAccessible(true);
				}
				if (mCreateContextMenu != null) {

					view.setOnCreateContextMenuListener(this);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			try {

				mCreateContextMenu.invoke(super.object, new Object[] { menu, v,
						menuInfo });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards focus changes to a host method taking (View, boolean). Boolean.TYPE matches only a
	 * primitive boolean parameter, not a Boolean one.
	 */
	public class AttrOnFocusChange extends AttrEvent implements
			android.view.View.OnFocusChangeListener {

		private Method mFocusChange = null;

		public AttrOnFocusChange(Object eo, View view, String focusChange) {
			super(eo);

			try {
				if (focusChange != null) {
					focusChange = focusChange.trim();

					if (!focusChange.equals(""))
						(mFocusChange = eo.getClass().getDeclaredMethod(
								focusChange, new Class[] { View.class,
										Boolean.TYPE })).setAccessible(true);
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

				// hasFocus is autoboxed for invoke and unboxed again into the handler's primitive
				// parameter.
				mFocusChange.invoke(super.object, new Object[] { v, hasFocus });

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Forwards drag events to a host method taking (View, DragEvent); its result tells the
	 * framework whether the event was handled.
	 */
	@SuppressLint("NewApi")
	public class AttrOnDrag extends AttrEvent implements
			android.view.View.OnDragListener {

		private Method mDrag = null;

		public AttrOnDrag(Object eo, View view, String drag) {
			super(eo);

			try {
				if (drag != null) {
					drag = drag.trim();

					if (!drag.equals(""))
						(mDrag = eo.getClass().getDeclaredMethod(drag,
								new Class[] { View.class, DragEvent.class }))
								.setAccessible(true);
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
			// Defaults to false, so a failed invocation reports the drag event as not handled.
			Boolean bool = false;
			try {

				bool = (Boolean) mDrag.invoke(super.object, new Object[] { v,
						event });

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bool;
		}
	}

	/**
	 * Forwards generic motion events to a host method taking (View, MotionEvent); the boolean
	 * result marks the event consumed.
	 */
	@SuppressLint("NewApi")
	public class AttrOnGenericMotion extends AttrEvent implements
			android.view.View.OnGenericMotionListener {

		private Method mGenericMotion = null;

		public AttrOnGenericMotion(Object eo, View view, String genericMotion) {
			super(eo);

			try {
				if (genericMotion != null) {
					genericMotion = genericMotion.trim();

					if (!genericMotion.equals(""))
						(mGenericMotion = eo.getClass().getDeclaredMethod(
								genericMotion, new Class[] { View.class,
										MotionEvent.class }))
								.setAccessible(true);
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
			Boolean bool = false;
			try {

				bool = (Boolean) mGenericMotion.invoke(super.object,
						new Object[] { v, event });

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bool;
		}
	}

	/**
	 * Forwards hover events to a host method taking (View, MotionEvent) and returns the handler's
	 * boolean result.
	 */
	@SuppressLint("NewApi")
	public class AttrOnHover extends AttrEvent implements
			android.view.View.OnHoverListener {

		private Method mHover = null;

		public AttrOnHover(Object eo, View view, String hover) {
			super(eo);

			try {
				if (hover != null) {
					hover = hover.trim();

					if (!hover.equals(""))
						(mHover = eo.getClass().getDeclaredMethod(hover,
								new Class[] { View.class, MotionEvent.class }))
								.setAccessible(true);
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
			Boolean bool = false;
			try {

				bool = (Boolean) mHover.invoke(super.object, new Object[] { v,
						event });

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bool;
		}
	}

	/**
	 * Forwards touch events to a host method taking (View, MotionEvent). The handler's boolean
	 * result decides whether the touch is consumed, and false if the invocation throws.
	 */
	@SuppressLint("NewApi")
	public class AttrOnTouch extends AttrEvent implements
			android.view.View.OnTouchListener {

		private Method mTouch = null;

		public AttrOnTouch(Object eo, View view, String touch) {
			super(eo);

			try {
				if (touch != null) {
					touch = touch.trim();

					if (!touch.equals(""))
						(mTouch = eo.getClass().getDeclaredMethod(touch,
								new Class[] { View.class, MotionEvent.class }))
								.setAccessible(true);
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
			Boolean bool = false;
			try {

				bool = (Boolean) mTouch.invoke(super.object, new Object[] { v,
						event });

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bool;
		}
	}

	/**
	 * Forwards key events to a host method taking (View, int, KeyEvent); Integer.TYPE matches only
	 * a primitive int key code.
	 */
	public class AttrOnKey extends AttrEvent implements
			android.view.View.OnKeyListener {

		private Method mKey = null;

		public AttrOnKey(Object eo, View view, String key) {
			super(eo);

			try {
				if (key != null) {
					key = key.trim();

					if (!key.equals(""))
						(mKey = eo.getClass().getDeclaredMethod(key,
								new Class[] { View.class, Integer.TYPE,
										KeyEvent.class })).setAccessible(true);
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
			Boolean bool = false;
			try {

				bool = (Boolean) mKey.invoke(super.object, new Object[] { v,
						keyCode, event });

			} catch (Exception e) {
				e.printStackTrace();
			}

			return bool;
		}
	}

	/**
	 * Forwards layout changes to a host method taking a View and eight ints: new left, top, right,
	 * bottom, then the old four.
	 */
	@SuppressLint("NewApi")
	public class AttrOnLayoutChange extends AttrEvent implements
			android.view.View.OnLayoutChangeListener {

		private Method mLayoutChange = null;

		public AttrOnLayoutChange(Object eo, View view, String layoutChange) {
			super(eo);

			try {
				if (layoutChange != null) {
					layoutChange = layoutChange.trim();

					if (!layoutChange.equals(""))
						(mLayoutChange = eo.getClass().getDeclaredMethod(
								layoutChange, new Class[] { View.class,
										Integer.TYPE, Integer.TYPE,
										Integer.TYPE, Integer.TYPE,
										Integer.TYPE, Integer.TYPE,
										Integer.TYPE, Integer.TYPE }))
								.setAccessible(true);
				}
				if (mLayoutChange != null) {
					// Uses add rather than set, so this listener is kept alongside any others
					// already on the view.
					view.addOnLayoutChangeListener(this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			try {

				mLayoutChange.invoke(super.object, new Object[] { v, left, top,
						right, bottom, oldLeft, oldTop, oldRight, oldBottom });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards system UI visibility changes to a host method taking only an int; no view is passed
	 * to the handler.
	 */
	@SuppressLint("NewApi")
	public class AttrOnSystemUiVisibilityChange extends AttrEvent implements
			android.view.View.OnSystemUiVisibilityChangeListener {

		private Method mSystemUiVisibilityChange = null;

		public AttrOnSystemUiVisibilityChange(Object eo, View view,
				String systemUiVisibilityChange) {
			super(eo);

			try {
				if (systemUiVisibilityChange != null) {
					systemUiVisibilityChange = systemUiVisibilityChange.trim();

					if (!systemUiVisibilityChange.equals(""))
						(mSystemUiVisibilityChange = eo.getClass()
								.getDeclaredMethod(systemUiVisibilityChange,
										new Class[] { Integer.TYPE }))
								.setAccessible(true);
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
				mSystemUiVisibilityChange.invoke(super.object,
						new Object[] { visibility });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards attach and detach to up to two host methods, each taking (View); either may be
	 * absent.
	 */
	@SuppressLint("NewApi")
	public class AttrOnAttachStateChange extends AttrEvent implements
			android.view.View.OnAttachStateChangeListener {

		private Method mViewAttachedToWindow = null;
		private Method mViewDetachedFromWindow = null;

		public AttrOnAttachStateChange(Object eo, View view,
				String viewAttachedToWindow, String viewDetachedFromWindow) {
			super(eo);

			try {

				if (viewAttachedToWindow != null) {
					viewAttachedToWindow = viewAttachedToWindow.trim();

					if (!viewAttachedToWindow.equals(""))
						(mViewAttachedToWindow = eo.getClass()
								.getDeclaredMethod(viewAttachedToWindow,
										new Class[] { View.class }))
								.setAccessible(true);
				}
				if (viewDetachedFromWindow != null) {
					viewDetachedFromWindow = viewDetachedFromWindow.trim();

					if (!viewDetachedFromWindow.equals(""))
						(mViewDetachedFromWindow = eo.getClass()
								.getDeclaredMethod(viewDetachedFromWindow,
										new Class[] { View.class }))
								.setAccessible(true);
				}

				// Registers when at least one handler was found, so each callback below must check
				// its own method for null.
				if (mViewAttachedToWindow != null
						|| mViewDetachedFromWindow != null) {

					view.addOnAttachStateChangeListener(this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		@SuppressLint("NewApi")
		public void onViewAttachedToWindow(View v) {
			try {
				if (mViewAttachedToWindow != null)
					mViewAttachedToWindow.invoke(super.object,
							new Object[] { v });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void onViewDetachedFromWindow(View v) {
			try {

				if (mViewDetachedFromWindow != null)
					mViewDetachedFromWindow.invoke(super.object,
							new Object[] { v });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards the three text-change callbacks to up to three host methods. The before and on
	 * variants take (CharSequence, int, int, int), and the after variant takes Editable.
	 */
	@SuppressLint("NewApi")
	public class AttrTextWatcher extends AttrEvent implements
			TextWatcher {

		private Method mBeforeTextChanged = null;
		private Method mTextChanged = null;
		private Method mAfterTextChanged = null;

		public AttrTextWatcher(Object eo, TextView view,
				String beforeTextChanged, String textChanged,
				String afterTextChanged) {
			super(eo);

			try {
				if (beforeTextChanged != null) {
					beforeTextChanged = beforeTextChanged.trim();

					if (!beforeTextChanged.equals(""))
						(mBeforeTextChanged = eo.getClass().getDeclaredMethod(
								beforeTextChanged, new Class[] {
										CharSequence.class, Integer.TYPE,
										Integer.TYPE, Integer.TYPE })).setAccessible(true);
				}

				if (textChanged != null) {
					textChanged = textChanged.trim();

					if (!textChanged.equals(""))
						(mTextChanged = eo.getClass().getDeclaredMethod(
								textChanged, new Class[] { CharSequence.class,
										Integer.TYPE, Integer.TYPE,
										Integer.TYPE })).setAccessible(true);
				}

				if (afterTextChanged != null) {
					afterTextChanged = afterTextChanged.trim();

					if (!afterTextChanged.equals(""))
						(mAfterTextChanged = eo.getClass().getDeclaredMethod(
								afterTextChanged, new Class[] { Editable.class }))
								.setAccessible(true);
				}

				// A single registration serves all three callbacks; it is added only if at least
				// one name resolved.
				if (mBeforeTextChanged != null || mTextChanged != null
						|| mAfterTextChanged != null) {

					view.addTextChangedListener(this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			try {

				if (mBeforeTextChanged != null)
					mBeforeTextChanged.invoke(super.object, new Object[] { s,
							start, count, after });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				if (mTextChanged != null)
					mTextChanged.invoke(super.object, new Object[] { s, start,
							before, count });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {

				if (mAfterTextChanged != null)
					mAfterTextChanged.invoke(super.object, new Object[] { s });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards editor actions to a host method taking (TextView, int, KeyEvent); its boolean
	 * result marks the action consumed.
	 */
	public class AttrOnEditorAction extends AttrEvent implements
			android.widget.TextView.OnEditorActionListener {

		private Method mEditorAction = null;

		public AttrOnEditorAction(Object eo, TextView view, String editorAction) {
			super(eo);

			try {
				if (editorAction != null) {
					editorAction = editorAction.trim();

					if (!editorAction.equals(""))
						(mEditorAction = eo.getClass().getDeclaredMethod(
								editorAction, new Class[] { TextView.class,
										Integer.TYPE, KeyEvent.class })).setAccessible(true);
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
			// Defaults to false, so the action is reported as not handled when the invocation
			// fails.
			Boolean bool = false;
			try {
				bool = (Boolean) mEditorAction.invoke(super.object,
						new Object[] { v, actionId, event });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bool;
		}
	}

	/**
	 * Forwards pull-down and pull-up gestures of a PullView to up to two host methods, each taking
	 * (PullView).
	 */
	@SuppressLint("NewApi")
	public class AttrOnPull extends AttrEvent implements PullView.OnPullListener {

		private Method mPullDown = null;
		private Method mPullUp = null;

		public AttrOnPull(Object eo, PullView view, String pullDown,
				String pullUp) {
			super(eo);

			try {
				if (pullDown != null) {
					pullDown = pullDown.trim();

					if (!pullDown.equals(""))
						(mPullDown = eo.getClass().getDeclaredMethod(pullDown,
								new Class[] { PullView.class }))
								.setAccessible(true);
				}

				if (pullUp != null) {
					pullUp = pullUp.trim();

					if (!pullUp.equals(""))
						(mPullUp = eo.getClass().getDeclaredMethod(pullUp,
								new Class[] { PullView.class }))
								.setAccessible(true);
				}

				// isPullDown and isPullUp reflect whether each lookup succeeded, so the listener
				// is set only when at least one direction has a handler.
				if (isPullDown() || isPullUp()) {

					view.setOnPullListener(this);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean isPullDown() {
			// True only when a pull-down handler was found; onPullDown checks the same condition
			// before invoking.
			return mPullDown == null ? false : true;
		}

		@Override
		public boolean isPullUp() {
			// True only when a pull-up handler was found; onPullUp uses it as its guard.
			return mPullUp == null ? false : true;
		}

		@Override
		public void onPullDown(PullView view) {
			try {
				if (isPullDown())
					mPullDown.invoke(super.object, new Object[] { view });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPullUp(PullView view) {
			try {
				if (isPullUp())
					mPullUp.invoke(super.object, new Object[] { view });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
