/*
 * Builds a registration panel: the constructor inflates its layout into this LinearLayout,
 * prepares shared image-loading options, and wires two text views to click handlers on a host
 * object. attrCommon copies values looked up in a JSONObject into view properties, relying on the
 * imageLoader and diOptions fields the constructor set. Each Attr* inner class looks up handler
 * methods on the host's class by name and fixed parameter types. It registers itself as the view's
 * listener only when at least one was found, and forwards each event to the host through
 * reflection. Failures are printed and swallowed rather than thrown.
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

public class RegisterTemplateInfo extends LinearLayout
{
	/**
	 * Set once in the constructor from ImageLoader.getInstance(); the android:src branch of
	 * attrCommon depends on it being non-null.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * Built in the constructor and passed to every displayImage call, so all images share the same
	 * placeholders, caching and corner rounding.
	 */
	private DisplayImageOptions diOptions = null;

/*************************************************************************************************************************/
///                                 普 通 属 性 控 制 模 块
/**在控件中设置属性值***/

	/**
	 * <br>功能简述:RegisterTemplateInfo属性通用处理方法
	 * <br>功能详细描述:
	 * <br>注意:
	 * @param view			所要操作的view值
	 * @param jsonObject	某属性所对应展示的值，其值取自jsonObject
	 * @param attrName		属性名
	 * @param attrValue		某属性所对应的值
	 */
	public void attrCommon(View view, JSONObject jsonObject, String attrName, String attrValue)
	{
		// The whole dispatch sits in one try, so a missing JSON key (getString and getInt throw
		// JSONException), a null jsonObject or a wrong view cast only prints a stack trace and
		// leaves the view unchanged.
		try
		{
			// A null or blank attribute name, or a null attribute value, means there is nothing to
			// apply.
			if(attrName == null){return;}
			String _attrName = attrName.trim();
			if("".equals(_attrName)){return;}

			if(attrValue == null){return;}
			// The trimmed value is the key into jsonObject in every branch except the keyless tag
			// case, so a value of " title " looks up "title".
			String _attrValue = attrValue.trim();

/*************************************************************************************************************************/
			if(_attrName.equals("android:src"))
			{
				// Branches are tried in order and each returns after applying; a name matching
				// none of them falls through and changes nothing. For android:src the value names
				// the field holding the image URL.
				String imageUrl = jsonObject.getString(_attrValue);
				if(imageUrl == null){return;}
				imageUrl = imageUrl.trim();
				// org.json reads a JSON null back as the text "null", so that text and an empty
				// URL are both skipped, leaving whatever image the view already shows.
				if(imageUrl.equals("") || imageUrl.equals("null")){return;}

				// The view must be an ImageView; because diOptions is used, a URL that fails to
				// load still shows the pictures_no drawable.
				this.imageLoader.displayImage(imageUrl, (ImageView)view, diOptions);
				return;
			}
/*************************************************************************************************************************/
			if(_attrName.equals("android:tag") && _attrValue.equals(""))
			{
				// An empty value means tag the view with the whole record rather than one field;
				// this check must come before the keyed tag branch, or the record would be looked
				// up under an empty key instead.
				if(jsonObject != null)
				{
					view.setTag(jsonObject);
				}
				return;
			}
/*************************************************************************************************************************/
			if(_attrName.equals("android:tag"))
			{
				// For a non-empty value the tag becomes that field's trimmed text; a JSON null or
				// blank field gives an empty-string tag, so this branch never sets a null tag.
				String tag = jsonObject.getString(_attrValue);
				if(tag == null){tag = "";}
				tag = tag.trim();
				if(tag.equals("") || tag.equals("null"))
				{
					tag = "";
				}
				view.setTag(tag);
				return;
			}
/*************************************************************************************************************************/
			if(_attrName.equals("android:text"))
			{
				// A JSON null or blank field clears the text to empty rather than leaving old
				// content; e.g. {"name":" abc "} with value "name" sets "abc".
				String text = jsonObject.getString(_attrValue);
				if(text == null){text = "";}
				text = text.trim();
				if(text.equals("") || text.equals("null")){text = "";}

				((TextView)view).setText(text);
				return;
			}
/*************************************************************************************************************************/
			if(_attrName.equals("android:title"))
			{
				// Same normalisation as text, but the target is cast to MenuItem and receives a
				// title.
				String title = jsonObject.getString(_attrValue);
				if(title == null){title = "";}
				title = title.trim();
				if(title.equals("") || title.equals("null")){title = "";}

				((MenuItem)view).setTitle(title);
				return;
			}
/*************************************************************************************************************************/
			if(_attrName.equals("android:hint"))
			{
				// Same normalisation again, applied as the hint a TextView shows while it is
				// empty.
				String hint = jsonObject.getString(_attrValue);
				if(hint == null){hint = "";}
				hint = hint.trim();
				if(hint.equals("") || hint.equals("null")){hint = "";}

				((TextView)view).setHint(hint);
				return;
			}
/*************************************************************************************************************************/
			if(_attrName.equals("android:textSize"))
			{
				// getInt also accepts a numeric string such as "16"; the int widens to float and
				// TextView.setTextSize(float) reads it in scaled pixels, so 16 gives 16sp.
				int textSize = jsonObject.getInt(_attrValue);
				((TextView)view).setTextSize(textSize);
				return;
			}
/*************************************************************************************************************************/
			if(_attrName.equals("android:textColor"))
			{
				// The number is used as a packed ARGB colour, so 0xFF000000, stored in JSON as
				// -16777216, is opaque black; a string like "#000000" does not parse as an int and
				// the exception is swallowed.
				int textColor = jsonObject.getInt(_attrValue);
				((TextView)view).setTextColor(textColor);
				return;
			}
/*************************************************************************************************************************/

		}catch(Exception e)
		{
			// Every failure ends here and the method returns normally, so callers cannot tell
			// whether an attribute was applied.
			e.printStackTrace();
		}
	}

	/**
	 * The value returned by TemplateFactory.getActivity(object) is the context both for this
	 * LinearLayout and for inflating its layout; the same host object later receives the click
	 * handlers bound below.
	 */
	public RegisterTemplateInfo(Object object, JSONObject data)
	{
		super(TemplateFactory.getActivity(object));
		// Inflating with this as root attaches the layout's views as children, which is why
		// findViewById below can find them.
		LayoutInflater.from(TemplateFactory.getActivity(object)).inflate(R.layout.register_template_info, this);
		this.imageLoader = ImageLoader.getInstance();
		// Each image shows pictures_no while loading, for an empty URI and on failure. It is
		// cached in memory and on disk and drawn with corners rounded by 10 pixels.
		this.diOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.pictures_no)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();

		// 点击事件绑定到object中的nextStep(View)与verifyCode(View)方法
		TextView registerIdNext = (TextView)findViewById(R.id.register_id_next);
		// The null checks let the layout omit either view. The AttrOnClick objects are not kept;
		// they stay alive as the views' click listeners. The host class must itself declare
		// nextStep(View) and verifyCode(View), since getDeclaredMethod ignores inherited methods.
		if(registerIdNext != null)
		{
			new AttrOnClick(object, registerIdNext, "nextStep");
		}
		TextView registerIdTime = (TextView)findViewById(R.id.register_id_time);
		if(registerIdTime != null)
		{
			new AttrOnClick(object, registerIdTime, "verifyCode");
		}
	}


/*************************************************************************************************************************/

/*************************************************************************************************************************/
///                               事 件 控 制 模 块
/**对控件进行事件绑定***/

/******************************************************************///
	public class AttrEvent
	{
		/**
		 * The host whose methods are invoked; subclasses read it as super.object. Being an inner
		 * class, each event binder also holds a reference to the enclosing RegisterTemplateInfo.
		 */
		private Object object = null;
		public AttrEvent(Object object)
		{
			this.object = object;
		}
	}

/******************************************************************///
	/*********************************************
	 * AttrTextWatcher
	 * <br>功能简述:文本内容改变前、改变中、改变后事件
	 */
	public class AttrTextWatcher extends AttrEvent implements TextWatcher
	{
		/**
		 * Each handler is optional; a null field means that callback is ignored, which is why the
		 * three callbacks below check before invoking.
		 */
		private Method mBeforeTextChanged = null;
		private Method mTextChanged = null;
		private Method mAfterTextChanged = null;

		/**
		 * Signatures must match exactly: (CharSequence, int, int, int) for the first two names and
		 * (Editable) for the third, declared on the host's own class. A null or blank name skips
		 * that handler. If a non-blank name matches no method, getDeclaredMethod throws before the
		 * listener is added, so no callback fires, even for names that did resolve.
		 */
		public AttrTextWatcher(Object object, TextView view, String sBeforeTextChanged, String sTextChanged, String sAfterTextChanged)
		{
			super(object);
			try
			{
				if(sBeforeTextChanged != null)
				{
					String name = sBeforeTextChanged.trim();
					if(!name.equals(""))
					{
						mBeforeTextChanged = object.getClass().getDeclaredMethod(name, new Class[]{CharSequence.class,int.class,int.class,int.class});
						// setAccessible lets private handler methods on the host be called.
						mBeforeTextChanged.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(sTextChanged != null)
				{
					String name = sTextChanged.trim();
					if(!name.equals(""))
					{
						mTextChanged = object.getClass().getDeclaredMethod(name, new Class[]{CharSequence.class,int.class,int.class,int.class});
						mTextChanged.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(sAfterTextChanged != null)
				{
					String name = sAfterTextChanged.trim();
					if(!name.equals(""))
					{
						mAfterTextChanged = object.getClass().getDeclaredMethod(name, new Class[]{Editable.class});
						mAfterTextChanged.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mBeforeTextChanged != null || mTextChanged != null || mAfterTextChanged != null)
				{
					// The watcher is attached only when at least one handler resolved; with all
					// three names null or blank the view gets no listener.
					view.addTextChangedListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			try
			{
				if(mBeforeTextChanged != null)
				{
					// The arguments are boxed into the array and unboxed by invoke to match the
					// int parameters; an exception thrown inside the handler arrives wrapped in
					// InvocationTargetException and is only printed.
					mBeforeTextChanged.invoke(super.object, new Object[]{s,start,count,after});
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				if(mTextChanged != null)
				{
					// Arguments keep TextWatcher's order (s, start, before, count), so the host
					// handler must declare them the same way.
					mTextChanged.invoke(super.object, new Object[]{s,start,before,count});
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
		public void afterTextChanged(Editable s)
		{
			try
			{
				if(mAfterTextChanged != null)
				{
					// s is the live Editable, so a host handler that edits it triggers this
					// watcher again.
					mAfterTextChanged.invoke(super.object, new Object[]{s});
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
	}

	/*********************************************
	 * AttrOnAttachStateChange
	 * <br>功能简述:控件附加到窗口或从窗口分离时的事件
	 */
	public class AttrOnAttachStateChange extends AttrEvent implements View.OnAttachStateChangeListener
	{
		private Method mViewAttachedToWindow = null;
		private Method mViewDetachedFromWindow = null;

		/**
		 * Both handlers take a single View, and either name may be null or blank. As with the text
		 * watcher, a non-blank name that does not resolve aborts before registration.
		 */
		public AttrOnAttachStateChange(Object object, View view, String sViewAttachedToWindow, String sViewDetachedFromWindow)
		{
			super(object);
			try
			{
				if(sViewAttachedToWindow != null)
				{
					String name = sViewAttachedToWindow.trim();
					if(!name.equals(""))
					{
						mViewAttachedToWindow = object.getClass().getDeclaredMethod(name, new Class[]{View.class});
						mViewAttachedToWindow.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(sViewDetachedFromWindow != null)
				{
					String name = sViewDetachedFromWindow.trim();
					if(!name.equals(""))
					{
						mViewDetachedFromWindow = object.getClass().getDeclaredMethod(name, new Class[]{View.class});
						mViewDetachedFromWindow.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mViewAttachedToWindow != null || mViewDetachedFromWindow != null)
				{
					// addOnAttachStateChangeListener adds rather than replaces, so several binders
					// can coexist on one view.
					view.addOnAttachStateChangeListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public void onViewAttachedToWindow(View v)
		{
			try
			{
				if(mViewAttachedToWindow != null)
				{
					// v is the view whose attach state changed, the same view given to the
					// constructor.
					mViewAttachedToWindow.invoke(super.object, new Object[]{v});
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
		public void onViewDetachedFromWindow(View v)
		{
			try
			{
				if(mViewDetachedFromWindow != null)
				{
					mViewDetachedFromWindow.invoke(super.object, new Object[]{v});
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
	}

	/*********************************************
	 * AttrOnSystemUiVisibilityChange
	 * <br>功能简述:系统UI可见性改变事件
	 */
	public class AttrOnSystemUiVisibilityChange extends AttrEvent implements View.OnSystemUiVisibilityChangeListener
	{
		/**
		 * Resolved once in the constructor and never changed afterwards.
		 */
		private Method mSystemUiVisibilityChange = null;

		public AttrOnSystemUiVisibilityChange(Object object, View view, String sSystemUiVisibilityChange)
		{
			super(object);
			try
			{
				if(sSystemUiVisibilityChange != null)
				{
					String name = sSystemUiVisibilityChange.trim();
					if(!name.equals(""))
					{
						// The handler receives the new system UI visibility flags as an int.
						mSystemUiVisibilityChange = object.getClass().getDeclaredMethod(name, new Class[]{int.class});
						mSystemUiVisibilityChange.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mSystemUiVisibilityChange != null)
				{
					// setOnSystemUiVisibilityChangeListener replaces any earlier listener of this
					// kind, so the last binder created for a view wins.
					view.setOnSystemUiVisibilityChangeListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public void onSystemUiVisibilityChange(int visibility)
		{
			try
			{
				// No null check is needed here: this listener is registered only when the method
				// resolved.
				mSystemUiVisibilityChange.invoke(super.object, new Object[]{visibility});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
	}

	/*********************************************
	 * AttrOnCreateContextMenu
	 * <br>功能简述:创建上下文菜单事件
	 */
	public class AttrOnCreateContextMenu extends AttrEvent implements View.OnCreateContextMenuListener
	{
		private Method mCreateContextMenu = null;

		public AttrOnCreateContextMenu(Object object, View view, String sCreateContextMenu)
		{
			super(object);
			try
			{
				if(sCreateContextMenu != null)
				{
					String name = sCreateContextMenu.trim();
					if(!name.equals(""))
					{
						// The handler signature is (ContextMenu, View, ContextMenuInfo); it
						// receives the menu about to be shown and can add items to it.
						mCreateContextMenu = object.getClass().getDeclaredMethod(name, new Class[]{ContextMenu.class,View.class,ContextMenu.ContextMenuInfo.class});
						mCreateContextMenu.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mCreateContextMenu != null)
				{
					view.setOnCreateContextMenuListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
		{
			try
			{
				// Registered only after a successful lookup, so mCreateContextMenu is non-null
				// whenever this runs.
				mCreateContextMenu.invoke(super.object, new Object[]{menu,v,menuInfo});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnClick
	 * <br>功能简述:点击事件
	 */
	public class AttrOnClick extends AttrEvent implements View.OnClickListener
	{
		private Method mClick = null;

		public AttrOnClick(Object object, View view, String sClick)
		{
			super(object);
			try
			{
				if(sClick != null)
				{
					String name = sClick.trim();
					if(!name.equals(""))
					{
						// Needs a single View parameter; this is the signature nextStep and
						// verifyCode must have when bound from the outer constructor.
						mClick = object.getClass().getDeclaredMethod(name, new Class[]{View.class});
						mClick.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mClick != null)
				{
					// Replaces any click listener the view already had.
					view.setOnClickListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public void onClick(View v)
		{
			try
			{
				// v is the clicked view, so one host method bound to several views can tell them
				// apart by it.
				mClick.invoke(super.object, new Object[]{v});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnFocusChange
	 * <br>功能简述:焦点改变事件
	 */
	public class AttrOnFocusChange extends AttrEvent implements View.OnFocusChangeListener
	{
		private Method mFocusChange = null;

		public AttrOnFocusChange(Object object, View view, String sFocusChange)
		{
			super(object);
			try
			{
				if(sFocusChange != null)
				{
					String name = sFocusChange.trim();
					if(!name.equals(""))
					{
						// The handler takes (View, boolean); invoke unboxes hasFocus back to
						// boolean.
						mFocusChange = object.getClass().getDeclaredMethod(name, new Class[]{View.class,boolean.class});
						mFocusChange.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mFocusChange != null)
				{
					view.setOnFocusChangeListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public void onFocusChange(View v, boolean hasFocus)
		{
			try
			{
				// Runs both when the view gains focus (hasFocus true) and when it loses it
				// (false).
				mFocusChange.invoke(super.object, new Object[]{v,hasFocus});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnDrag
	 * <br>功能简述:拖拽事件
	 */
	public class AttrOnDrag extends AttrEvent implements View.OnDragListener
	{
		private Method mDrag = null;

		public AttrOnDrag(Object object, View view, String sDrag)
		{
			super(object);
			try
			{
				if(sDrag != null)
				{
					String name = sDrag.trim();
					if(!name.equals(""))
					{
						// The handler takes (View, DragEvent), and its return value becomes this
						// listener's result, so it must return boolean.
						mDrag = object.getClass().getDeclaredMethod(name, new Class[]{View.class,DragEvent.class});
						mDrag.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mDrag != null)
				{
					view.setOnDragListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean onDrag(View v, DragEvent event)
		{
			// false is returned unless the handler supplies a Boolean.
			Boolean result = false;
			try
			{
				// If the handler throws or returns a non-Boolean object, the exception or failed
				// cast is caught and false is returned.
				result = (Boolean)mDrag.invoke(super.object, new Object[]{v,event});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnLongClick
	 * <br>功能简述:长按事件
	 */
	public class AttrOnLongClick extends AttrEvent implements View.OnLongClickListener
	{
		private Method mLongClick = null;

		public AttrOnLongClick(Object object, View view, String sLongClick)
		{
			super(object);
			try
			{
				if(sLongClick != null)
				{
					String name = sLongClick.trim();
					if(!name.equals(""))
					{
						// The long-click handler takes a View and returns whether it consumed the
						// press.
						mLongClick = object.getClass().getDeclaredMethod(name, new Class[]{View.class});
						mLongClick.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mLongClick != null)
				{
					view.setOnLongClickListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean onLongClick(View v)
		{
			Boolean result = false;
			try
			{
				// A false result, including the default after a failure, reports the long click as
				// not consumed.
				result = (Boolean)mLongClick.invoke(super.object, new Object[]{v});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnGenericMotion
	 * <br>功能简述:通用动作事件
	 */
	public class AttrOnGenericMotion extends AttrEvent implements View.OnGenericMotionListener
	{
		private Method mGenericMotion = null;

		public AttrOnGenericMotion(Object object, View view, String sGenericMotion)
		{
			super(object);
			try
			{
				if(sGenericMotion != null)
				{
					String name = sGenericMotion.trim();
					if(!name.equals(""))
					{
						// Generic motion events, for example from a mouse or joystick, reach the
						// handler as (View, MotionEvent).
						mGenericMotion = object.getClass().getDeclaredMethod(name, new Class[]{View.class,MotionEvent.class});
						mGenericMotion.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mGenericMotion != null)
				{
					view.setOnGenericMotionListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean onGenericMotion(View v, MotionEvent event)
		{
			Boolean result = false;
			try
			{
				// The Boolean cast means the handler must return boolean; its value tells the view
				// whether the event was handled.
				result = (Boolean)mGenericMotion.invoke(super.object, new Object[]{v,event});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnHover
	 * <br>功能简述:悬停事件
	 */
	public class AttrOnHover extends AttrEvent implements View.OnHoverListener
	{
		private Method mHover = null;

		public AttrOnHover(Object object, View view, String sHover)
		{
			super(object);
			try
			{
				if(sHover != null)
				{
					String name = sHover.trim();
					if(!name.equals(""))
					{
						// The hover handler has the same (View, MotionEvent) shape as touch and
						// generic motion, so one host method can serve all three.
						mHover = object.getClass().getDeclaredMethod(name, new Class[]{View.class,MotionEvent.class});
						mHover.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mHover != null)
				{
					view.setOnHoverListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean onHover(View v, MotionEvent event)
		{
			Boolean result = false;
			try
			{
				// A true result consumes the hover event, so the view's own hover handling is
				// skipped for it.
				result = (Boolean)mHover.invoke(super.object, new Object[]{v,event});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnTouch
	 * <br>功能简述:触摸事件
	 */
	public class AttrOnTouch extends AttrEvent implements View.OnTouchListener
	{
		private Method mTouch = null;

		public AttrOnTouch(Object object, View view, String sTouch)
		{
			super(object);
			try
			{
				if(sTouch != null)
				{
					String name = sTouch.trim();
					if(!name.equals(""))
					{
						// The touch handler signature is (View, MotionEvent), returning boolean.
						mTouch = object.getClass().getDeclaredMethod(name, new Class[]{View.class,MotionEvent.class});
						mTouch.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mTouch != null)
				{
					view.setOnTouchListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean onTouch(View v, MotionEvent event)
		{
			Boolean result = false;
			try
			{
				// Returning true consumes the touch, so the view's own touch handling, including
				// click detection, is skipped for that event.
				result = (Boolean)mTouch.invoke(super.object, new Object[]{v,event});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnKey
	 * <br>功能简述:按键事件
	 */
	public class AttrOnKey extends AttrEvent implements View.OnKeyListener
	{
		private Method mKey = null;

		public AttrOnKey(Object object, View view, String sKey)
		{
			super(object);
			try
			{
				if(sKey != null)
				{
					String name = sKey.trim();
					if(!name.equals(""))
					{
						// The key handler takes (View, int keyCode, KeyEvent) and returns boolean.
						mKey = object.getClass().getDeclaredMethod(name, new Class[]{View.class,int.class,KeyEvent.class});
						mKey.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mKey != null)
				{
					view.setOnKeyListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			Boolean result = false;
			try
			{
				// Both key down and key up reach the handler; it can tell them apart with
				// event.getAction().
				result = (Boolean)mKey.invoke(super.object, new Object[]{v,keyCode,event});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnEditorAction
	 * <br>功能简述:只用于回车事件，存在输入法
	 * <br>功能详细描述:
	 * <br>注意:只用于EditText等
	 */
	public class AttrOnEditorAction extends AttrEvent implements TextView.OnEditorActionListener
	{
		private Method mEditorAction = null;

		public AttrOnEditorAction(Object object, TextView view, String sEditorAction)
		{
			super(object);
			try
			{
				if(sEditorAction != null)
				{
					String name = sEditorAction.trim();
					if(!name.equals(""))
					{
						// The editor action handler takes (TextView, int actionId, KeyEvent) and
						// must return boolean.
						mEditorAction = object.getClass().getDeclaredMethod(name, new Class[]{TextView.class,int.class,KeyEvent.class});
						mEditorAction.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mEditorAction != null)
				{
					// Only TextView and its subclasses such as EditText accept this listener,
					// hence the TextView parameter of the constructor.
					view.setOnEditorActionListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			Boolean result = false;
			try
			{
				// actionId carries the keyboard action, such as EditorInfo.IME_ACTION_DONE, and is
				// passed to the host unchanged.
				result = (Boolean)mEditorAction.invoke(super.object, new Object[]{(android.widget.TextView)v,actionId,event});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnLayoutChange
	 * <br>功能简述:只用于大小位置发生改变下事件触发
	 * <br>注意:只用于View
	 */
	public class AttrOnLayoutChange extends AttrEvent implements View.OnLayoutChangeListener
	{
		private Method mLayoutChange = null;

		public AttrOnLayoutChange(Object object, View view, String sLayoutChange)
		{
			super(object);
			try
			{
				if(sLayoutChange != null)
				{
					String name = sLayoutChange.trim();
					if(!name.equals(""))
					{
						// The handler needs nine parameters: the View, then eight ints, the new
						// left, top, right and bottom followed by the old four.
						mLayoutChange = object.getClass().getDeclaredMethod(name, new Class[]{View.class,int.class,int.class,int.class,int.class,int.class,int.class,int.class,int.class});
						mLayoutChange.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mLayoutChange != null)
				{
					// Uses add rather than set, so it joins any other layout-change listeners on
					// the view.
					view.addOnLayoutChangeListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
		{
			try
			{
				// For example, a view with left 0 that grows from 100 to 150 pixels wide reaches
				// the handler with left 0, right 150, oldLeft 0 and oldRight 100.
				mLayoutChange.invoke(super.object, new Object[]{(android.view.View)v,left,top,right,bottom,oldLeft,oldTop,oldRight,oldBottom});

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
	}

	/********************************************************
	 * AttrOnPull
	 * <br>功能简述:下拉、上拉事件
	 * <br>功能详细描述:
	 * <br>注意:只用于PullView
	 */
	public class AttrOnPull extends AttrEvent implements PullView.OnPullListener
	{
		private Method mPullDown = null;
		private Method mPullUp = null;

		public AttrOnPull(Object object, PullView pullView, String sPullDown, String sPullUp)
		{
			super(object);
			try
			{
				if(sPullDown != null)
				{
					String name = sPullDown.trim();
					if(!name.equals(""))
					{
						// Both pull handlers take the PullView, and either may be missing.
						mPullDown = object.getClass().getDeclaredMethod(name, new Class[]{PullView.class});
						mPullDown.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(sPullUp != null)
				{
					String name = sPullUp.trim();
					if(!name.equals(""))
					{
						mPullUp = object.getClass().getDeclaredMethod(name, new Class[]{PullView.class});
						mPullUp.setAccessible(true);
					}
				}
//////////////////////////////////////////////////////////////////////////
				if(mPullDown != null || mPullUp != null)
				{
					// The listener is set on the PullView only if at least one handler resolved.
					pullView.setOnPullListener(this);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
		public boolean isPullDown()
		{
			// These report which handlers resolved; onPullDown and onPullUp use them to skip a
			// missing one.
			return mPullDown != null;
		}
//////////////////////////////////////////////////////////////////////////
		public boolean isPullUp()
		{
			return mPullUp != null;
		}
//////////////////////////////////////////////////////////////////////////
		public void onPullDown(PullView pull)
		{
			try
			{
				if(this.isPullDown())
				{
					// pull is passed straight to the host handler.
					mPullDown.invoke(super.object, new Object[]{pull});
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////////////
		public void onPullUp(PullView pull)
		{
			try
			{
				if(this.isPullUp())
				{
					mPullUp.invoke(super.object, new Object[]{pull});
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

//////////////////////////////////////////////////////////////////////////
	}

}
