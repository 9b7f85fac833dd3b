/*
 * Builds a LinearLayout from a fixed layout resource, copies JSON fields onto its child views, and
 * routes view callbacks to methods that a host object names. The constructor takes its context
 * from TemplateFactory.getActivity(obj), inflates the layout into itself and prepares an image
 * loader with display options. attrCommon is then called once per view, attribute and column pair
 * to copy a value from the JSON object onto a view. Each inner Attr* class finds its handler
 * methods on the host's class by name and exact parameter types, then registers itself on the view
 * only if at least one handler was found. Every callback invokes the matching handler on the
 * stored host object. Exceptions are printed and swallowed, and boolean callbacks fall back to
 * false.
 */
package com.cy.kindergarten.myres.resetpwd;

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

public class ResetpwdTemplateMain extends LinearLayout
{
	/**
	 * Set once in the constructor. Only the android:src branch of attrCommon uses it.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * Options built in the constructor and passed to every displayImage call made by attrCommon.
	 */
	private DisplayImageOptions diOptions = null;


	/**
	 * Chooses a branch by the exact trimmed attribute string, and an unrecognised attribute does
	 * nothing. A null or blank attribute or a null column returns at once. The column is trimmed,
	 * so " name " reads key "name". A missing key, a view of the wrong type, or null data throws
	 * into the catch, where the error is printed and the view is left unchanged.
	 */
	public void attrCommon(View view, JSONObject data, String attr, String column)
	{
		try
		{
			if(attr == null) return;

			attr = attr.trim();
			if(attr.equals("")) return;
			if(column == null) return;

			column = column.trim();

			// An empty URL, or the text "null", returns before displayImage, so the view keeps
			// whatever image it already had.
			if(attr.equals("android:src"))
			{
				String url = data.getString(column);
				if(url == null) return;

				url = url.trim();
				// A JSON null read with getString comes back as the text null, so that text is
				// treated as no value.
				if(url.equals("") || url.equals("null")) return;

				imageLoader.displayImage(url, (ImageView) view, diOptions);
			}
			else if(attr.equals("android:tag"))
			{
				// An empty column means the whole JSON object becomes the tag, and a null object
				// sets no tag at all. Any other column stores a string tag.
				if(column.equals(""))
				{
					if(data != null)
					{
						view.setTag(data);
					}
				}
				else
				{
					String tag = data.getString(column);

					if(tag == null) tag = "";

					tag = tag.trim();

					// Empty and "null" values both become "", so a view's tag is always cleared
					// rather than left stale.
					if(tag.equals("") || tag.equals("null")) tag = "";

					view.setTag(tag);
				}
			}
			else if(attr.equals("android:text"))
			{
				String text = data.getString(column);

				if(text == null) text = "";

				text = text.trim();

				// The same normalisation as for tags, so a JSON null shows as blank text and not
				// as the word null.
				if(text.equals("") || text.equals("null")) text = "";

				((TextView) view).setText(text);
			}
			else if(attr.equals("android:title"))
			{
				String title = data.getString(column);

				if(title == null) title = "";

				title = title.trim();

				// Titles and hints follow the same trim and "null" rules as text.
				if(title.equals("") || title.equals("null")) title = "";

				((MenuItem) view).setTitle(title);
			}
			else if(attr.equals("android:hint"))
			{
				String hint = data.getString(column);

				if(hint == null) hint = "";

				hint = hint.trim();

				if(hint.equals("") || hint.equals("null")) hint = "";

				((TextView) view).setHint(hint);
			}
			else if(attr.equals("android:textSize"))
			{
				// getInt fails if the value is not numeric, and the catch then leaves the size
				// unchanged. TextView.setTextSize(float) takes scaled pixels, so 16 gives 16sp.
				int size = data.getInt(column);

				((TextView) view).setTextSize(size);
			}
			else if(attr.equals("android:textColor"))
			{
				// The int is used as a packed ARGB colour. For example, -16777216 (0xFF000000) is
				// opaque black.
				int color = data.getInt(column);

				((TextView) view).setTextColor(color);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public ResetpwdTemplateMain(Object obj, JSONObject data)
	{
		// The superclass needs its context before anything else runs. The inflater below uses the
		// same TemplateFactory.getActivity(obj) result.
		super(TemplateFactory.getActivity(obj));


		LayoutInflater factoryXML = LayoutInflater.from(TemplateFactory.getActivity(obj));
		// Passing this as the root with attach on adds the inflated children directly to this
		// layout.
		factoryXML.inflate(R.layout.resetpwd_template_main, this);

		imageLoader = ImageLoader.getInstance();
		// One placeholder image covers loading, an empty URI and failure. Images are cached in
		// memory and on disk and drawn with corners rounded by a radius of 10 pixels.
		diOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.pictures_no)
			.showImageForEmptyUri(R.drawable.pictures_no)
			.showImageOnFail(R.drawable.pictures_no)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
	}


	//事件处理
	public class AttrEvent
	{
		/**
		 * The host object whose handler methods are invoked. Subclasses read it through
		 * super.object.
		 */
		private Object object = null;


		/**
		 * Stores the host. Each subclass constructor then finds handlers on obj.getClass(), so obj
		 * must not be null when a handler name is given.
		 */
		public AttrEvent(Object obj)
		{
			object = obj;
		}
	}

	public class AttrOnClick
		extends AttrEvent
		implements View.OnClickListener
	{
		private Method mClick = null;


		/**
		 * getDeclaredMethod matches only methods declared on the host's own class, not on its
		 * superclasses. The handler needs the exact signature (View). If no such method exists,
		 * the exception is printed and no listener is set.
		 */
		public AttrOnClick(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						mClick = obj.getClass().getDeclaredMethod(func, View.class);
						// setAccessible lets a private handler on the host be called.
						mClick.setAccessible(true);
					}
				}

				if(mClick != null)
				{
					// setOnClickListener replaces any click listener the view already had.
					view.setOnClickListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v)
		{
			try
			{
				// An exception thrown inside the handler arrives wrapped as an
				// InvocationTargetException and is only printed.
				mClick.invoke(super.object, v);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class AttrOnCreateContextMenu
		extends AttrEvent
		implements View.OnCreateContextMenuListener
	{
		private Method mCreateContextMenu = null;


		public AttrOnCreateContextMenu(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						// The handler must take exactly (ContextMenu, View, ContextMenuInfo), in
						// the same order the callback receives them.
						mCreateContextMenu = obj.getClass().getDeclaredMethod(func, ContextMenu.class, View.class, ContextMenu.ContextMenuInfo.class);
						mCreateContextMenu.setAccessible(true);
					}
				}

				if(mCreateContextMenu != null)
				{
					view.setOnCreateContextMenuListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			try
			{
				mCreateContextMenu.invoke(super.object, menu, v, menuInfo);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class AttrOnFocusChange
		extends AttrEvent
		implements View.OnFocusChangeListener
	{
		private Method mFocusChange = null;


		public AttrOnFocusChange(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						// The handler takes (View, boolean). The boolean is passed boxed when
						// invoked.
						mFocusChange = obj.getClass().getDeclaredMethod(func, View.class, boolean.class);
						mFocusChange.setAccessible(true);
					}
				}

				if(mFocusChange != null)
				{
					view.setOnFocusChangeListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			try
			{
				mFocusChange.invoke(super.object, v, hasFocus);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class AttrOnDrag
		extends AttrEvent
		implements View.OnDragListener
	{
		private Method mDrag = null;


		public AttrOnDrag(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						mDrag = obj.getClass().getDeclaredMethod(func, View.class, DragEvent.class);
						mDrag.setAccessible(true);
					}
				}

				if(mDrag != null)
				{
					view.setOnDragListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean onDrag(View v, DragEvent event)
		{
			// The boolean callbacks in this file share one pattern: they return false when
			// invocation throws, and otherwise return the host's result cast to Boolean, so the
			// handler must return boolean.
			Boolean result = false;

			try
			{
				result = (Boolean) mDrag.invoke(super.object, v, event);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class AttrOnLongClick
		extends AttrEvent
		implements View.OnLongClickListener
	{
		private Method mLongClick = null;


		public AttrOnLongClick(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						mLongClick = obj.getClass().getDeclaredMethod(func, View.class);
						mLongClick.setAccessible(true);
					}
				}

				if(mLongClick != null)
				{
					view.setOnLongClickListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean onLongClick(View v)
		{
			Boolean result = false;

			try
			{
				// The handler's result decides whether the long click counts as consumed.
				result = (Boolean) mLongClick.invoke(super.object, v);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class AttrOnGenericMotion
		extends AttrEvent
		implements View.OnGenericMotionListener
	{
		private Method mGenericMotion = null;


		public AttrOnGenericMotion(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						// Generic motion, hover and touch handlers all use the signature (View,
						// MotionEvent) but are looked up separately, so one host method could
						// serve all three.
						mGenericMotion = obj.getClass().getDeclaredMethod(func, View.class, MotionEvent.class);
						mGenericMotion.setAccessible(true);
					}
				}

				if(mGenericMotion != null)
				{
					view.setOnGenericMotionListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean onGenericMotion(View v, MotionEvent event)
		{
			Boolean result = false;

			try
			{
				result = (Boolean) mGenericMotion.invoke(super.object, v, event);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class AttrOnHover
		extends AttrEvent
		implements View.OnHoverListener
	{
		private Method mHover = null;


		public AttrOnHover(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						mHover = obj.getClass().getDeclaredMethod(func, View.class, MotionEvent.class);
						mHover.setAccessible(true);
					}
				}

				if(mHover != null)
				{
					view.setOnHoverListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean onHover(View v, MotionEvent event)
		{
			Boolean result = false;

			try
			{
				result = (Boolean) mHover.invoke(super.object, v, event);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class AttrOnTouch
		extends AttrEvent
		implements View.OnTouchListener
	{
		private Method mTouch = null;


		public AttrOnTouch(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						mTouch = obj.getClass().getDeclaredMethod(func, View.class, MotionEvent.class);
						mTouch.setAccessible(true);
					}
				}

				if(mTouch != null)
				{
					view.setOnTouchListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			Boolean result = false;

			try
			{
				result = (Boolean) mTouch.invoke(super.object, v, event);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class AttrOnKey
		extends AttrEvent
		implements View.OnKeyListener
	{
		private Method mKey = null;


		public AttrOnKey(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						// The key handler takes (View, int, KeyEvent). The key code is boxed on
						// invoke.
						mKey = obj.getClass().getDeclaredMethod(func, View.class, int.class, KeyEvent.class);
						mKey.setAccessible(true);
					}
				}

				if(mKey != null)
				{
					view.setOnKeyListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			Boolean result = false;

			try
			{
				result = (Boolean) mKey.invoke(super.object, v, keyCode, event);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class AttrOnLayoutChange
		extends AttrEvent
		implements View.OnLayoutChangeListener
	{
		private Method mLayoutChange = null;


		public AttrOnLayoutChange(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						// The handler must declare View followed by eight int parameters: the new
						// bounds, then the old bounds.
						mLayoutChange = obj.getClass().getDeclaredMethod(func, View.class,
							int.class, int.class, int.class, int.class,
							int.class, int.class, int.class, int.class);
						mLayoutChange.setAccessible(true);
					}
				}

				if(mLayoutChange != null)
				{
					// addOnLayoutChangeListener adds to the view's listeners, so several of these
					// can stay registered at once, unlike the set* listeners above.
					view.addOnLayoutChangeListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onLayoutChange
		(
			View v,
			int left,
			int top,
			int right,
			int bottom,
			int oldLeft,
			int oldTop,
			int oldRight,
			int oldBottom
		)
		{
			try
			{
				mLayoutChange.invoke(super.object, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class AttrOnAttachStateChange
		extends AttrEvent
		implements View.OnAttachStateChangeListener
	{
		private Method mViewAttachedToWindow = null;
		private Method mViewDetachedFromWindow = null;


		public AttrOnAttachStateChange(Object obj, View view, String func1, String func2)
		{
			super(obj);

			try
			{
				if(func1 != null)
				{
					func1 = func1.trim();
					if(!func1.equals(""))
					{
						mViewAttachedToWindow = obj.getClass().getDeclaredMethod(func1, View.class);
						mViewAttachedToWindow.setAccessible(true);
					}
				}

				// If the first lookup succeeds but this one throws, control jumps to the catch,
				// and the listener is never added even though the first handler was found.
				if(func2 != null)
				{
					func2 = func2.trim();
					if(!func2.equals(""))
					{
						mViewDetachedFromWindow = obj.getClass().getDeclaredMethod(func2, View.class);
						mViewDetachedFromWindow.setAccessible(true);
					}
				}

				// Either handler alone is enough to register. Each callback below checks its own
				// method for null.
				if(mViewAttachedToWindow != null || mViewDetachedFromWindow != null)
				{
					view.addOnAttachStateChangeListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onViewAttachedToWindow(View v)
		{
			try
			{
				// The null check matters because only one of the two handlers may have been found.
				if(mViewAttachedToWindow != null)
					mViewAttachedToWindow.invoke(super.object, v);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onViewDetachedFromWindow(View v)
		{
			try
			{
				if(mViewDetachedFromWindow != null)
					mViewDetachedFromWindow.invoke(super.object, v);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class AttrOnSystemUiVisibilityChange
		extends AttrEvent
		implements View.OnSystemUiVisibilityChangeListener
	{
		private Method mSystemUiVisibilityChange = null;


		public AttrOnSystemUiVisibilityChange(Object obj, View view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						// This handler takes only the visibility flags, (int), with no View,
						// because the callback supplies none.
						mSystemUiVisibilityChange = obj.getClass().getDeclaredMethod(func, int.class);
						mSystemUiVisibilityChange.setAccessible(true);
					}
				}

				if(mSystemUiVisibilityChange != null)
				{
					view.setOnSystemUiVisibilityChangeListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onSystemUiVisibilityChange(int visibility)
		{
			try
			{
				mSystemUiVisibilityChange.invoke(super.object, visibility);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class AttrOnPull
		extends AttrEvent
		implements PullView.OnPullListener
	{
		private Method mPullDown = null;
		private Method mPullUp = null;


		/**
		 * Both handlers take a single PullView parameter. As with the attach listener, a failed
		 * second lookup skips registration entirely.
		 */
		public AttrOnPull(Object obj, PullView view, String func1, String func2)
		{
			super(obj);

			try
			{
				if(func1 != null)
				{
					func1 = func1.trim();
					if(!func1.equals(""))
					{
						mPullDown = obj.getClass().getDeclaredMethod(func1, PullView.class);
						mPullDown.setAccessible(true);
					}
				}

				if(func2 != null)
				{
					func2 = func2.trim();
					if(!func2.equals(""))
					{
						mPullUp = obj.getClass().getDeclaredMethod(func2, PullView.class);
						mPullUp.setAccessible(true);
					}
				}

				if(mPullDown != null || mPullUp != null)
				{
					view.setOnPullListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Reports whether a pull-down handler was found. onPullDown uses this check before
		 * invoking.
		 */
		@Override
		public boolean isPullDown()
		{
			return mPullDown != null;
		}

		@Override
		public boolean isPullUp()
		{
			// The pull-up counterpart of isPullDown, which onPullUp checks before invoking.
			return mPullUp != null;
		}

		@Override
		public void onPullDown(PullView pull)
		{
			try
			{
				if(isPullDown())
					mPullDown.invoke(super.object, pull);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onPullUp(PullView pull)
		{
			try
			{
				if(isPullUp())
					mPullUp.invoke(super.object, pull);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public class AttrOnEditorAction
		extends AttrEvent
		implements TextView.OnEditorActionListener
	{
		private Method mEditorAction = null;


		public AttrOnEditorAction(Object obj, TextView view, String func)
		{
			super(obj);

			try
			{
				if(func != null)
				{
					func = func.trim();
					if(!func.equals(""))
					{
						// The handler takes (TextView, int, KeyEvent). The returned Boolean
						// decides whether the editor action is consumed.
						mEditorAction = obj.getClass().getDeclaredMethod(func, TextView.class, int.class, KeyEvent.class);
						mEditorAction.setAccessible(true);
					}
				}

				if(mEditorAction != null)
				{
					view.setOnEditorActionListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			Boolean result = false;

			try
			{
				result = (Boolean) mEditorAction.invoke(super.object, v, actionId, event);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}
	}

	public class AttrTextWatcher
		extends AttrEvent
		implements TextWatcher
	{
		private Method mBeforeTextChanged = null;
		private Method mTextChanged = null;
		private Method mAfterTextChanged = null;


		/**
		 * Three optional handlers, given as before, during and after text changes. Any of them can
		 * be null or blank.
		 */
		public AttrTextWatcher(Object obj, TextView view, String func1, String func2, String func3)
		{
			super(obj);

			try
			{
				if(func1 != null)
				{
					func1 = func1.trim();
					if(!func1.equals(""))
					{
						// beforeTextChanged and onTextChanged share the signature (CharSequence,
						// int, int, int), so the same name given twice binds one method to both.
						mBeforeTextChanged = obj.getClass().getDeclaredMethod(func1, CharSequence.class, int.class, int.class, int.class);
						mBeforeTextChanged.setAccessible(true);
					}
				}

				if(func2 != null)
				{
					func2 = func2.trim();
					if(!func2.equals(""))
					{
						mTextChanged = obj.getClass().getDeclaredMethod(func2, CharSequence.class, int.class, int.class, int.class);
						mTextChanged.setAccessible(true);
					}
				}

				if(func3 != null)
				{
					func3 = func3.trim();
					if(!func3.equals(""))
					{
						// afterTextChanged takes only the Editable, which the handler can modify.
						mAfterTextChanged = obj.getClass().getDeclaredMethod(func3, Editable.class);
						mAfterTextChanged.setAccessible(true);
					}
				}

				// A failed lookup for any of the three names throws to the catch before this test,
				// so the watcher is not added.
				if(mBeforeTextChanged != null || mTextChanged != null || mAfterTextChanged != null)
				{
					// addTextChangedListener adds this watcher to any watchers already on the
					// view.
					view.addTextChangedListener(this);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			try
			{
				if(mBeforeTextChanged != null)
				{
					// For onTextChanged, the arguments are passed through in the TextWatcher
					// order: start, then the count being replaced, then the new length.
					mBeforeTextChanged.invoke(super.object, s, start, count, after);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				if(mTextChanged != null)
				{
					mTextChanged.invoke(super.object, s, start, before, count);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			try
			{
				if(mAfterTextChanged != null)
				{
					mAfterTextChanged.invoke(super.object, s);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
