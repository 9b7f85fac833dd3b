/*
 * Pull-to-refresh container that wraps one ListView or ScrollView child between a top bar and a
 * bottom bar inflated from common_layout_pull. On first layout it moves that child into the middle
 * bar and records the bar heights. Touch handling then asks getQualify whether the child sits at
 * an edge and how far the finger has moved from yDown. Moves past the touch slop drag the top
 * bar's margin and switch the prompt between pull and release. A release past a bar's height sets
 * doing, shows the spinner and calls the listener; from then on every touch goes straight to the
 * child until the caller calls refresh().
 */
package com.cy.kindergarten.myres.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cy.kindergarten.R;

public class PullView extends FrameLayout{
	private android.view.ViewGroup body=null;
	private android.view.ViewGroup content=null;
	private android.view.ViewGroup topBar=null;
	private android.view.ViewGroup bottomBar=null;
	private int topBarHeight=0;
	private int bottomBarHeight=0;
	private int touchSlop=0;
	//开始值
	private float yDown=0;
	
	//循环参数
	private final double LAST_Y=1E-6;
	/**
	 * LAST_Y is a start value that a child Y of 0 never equals, so the first edge sample always
	 * counts as new. LOOP is the base count for topLoop and bottomLoop.
	 */
	private final int LOOP=0;
	private double lastTopY=LAST_Y;
	private int topLoop=LOOP;
	private double lastBottomY=LAST_Y;
	private int bottomLoop=LOOP;
	/**
	 * Each flag is true while the child rests at that edge, and getQualify never leaves both set
	 * at once.
	 */
	private boolean toTop=false;
	private boolean toBottom=false;
	
	//滑动值
	private float distance=0;
	/**
	 * movable turns true once |distance| exceeds the touch slop and stays so until resetOption.
	 * doing stays true from a successful release until refresh().
	 */
	private boolean movable=false;
	private boolean doing=false;
	
	//顶层
	private android.view.ViewGroup.MarginLayoutParams topBarLayoutParams=null;
	
	private final int PULL_STATUS=1;
	private final int RELEASE_STATUS=2;
	/**
	 * Remembers which prompt is showing, so the text and arrow change only when the bar height is
	 * crossed, not on every move.
	 */
	private int lastStatus=PULL_STATUS;
	private boolean firstOnLayout=true;
	/**
	 * isPullDown and isPullUp are asked on every use to enable each direction. onPullDown and
	 * onPullUp run on release, and the view takes no touches until refresh() is called.
	 */
	public static interface OnPullListener {
		public boolean isPullDown();
		public boolean isPullUp();
		public void onPullDown(PullView params);
		public void onPullUp(PullView params);
	}
	
	private OnPullListener listener=null;
	public PullView(Context context,AttributeSet attrs){
		super(context,attrs);
		//填充模版
		LayoutInflater.from(context).inflate(R.layout.common_layout_pull, this);
	}
	/**
	 * A null argument is ignored and the previous listener is kept. Set the listener before the
	 * first layout, or onLayout will not show the bars.
	 */
	public void setOnPullListener(OnPullListener l) {
		if(l!=null) {
			listener=l;
		}
	}
	/**
	 * Restores both bars to their idle prompt and arrow, moves the top bar to margin -topBarHeight
	 * and clears doing. Callers invoke it once a pull's work is finished.
	 */
	public void refresh() {
		resetOption();
		setText(R.id.common_id_pullTopBarDesc,R.string.common_string_pullRefresh);
		setLoading(R.id.common_id_pullTopBarArrow,R.id.common_id_pullTopBarLoading,View.GONE);
		setText(R.id.common_id_pullBottomBarDesc,R.string.common_string_pullLoad);
		setLoading(R.id.common_id_pullBottomBarArrow,R.id.common_id_pullBottomBarLoading,View.GONE);
		setTopBarLayoutParams(-topBarHeight);
		doing=false;
	}
	public void showTopbar() {
		topBar.setVisibility(VISIBLE);
	}
	public void hideTopbar() {
		topBar.setVisibility(INVISIBLE);
	}
	public void showBottombar() {
		bottomBar.setVisibility(VISIBLE);
	}
	public void hideBottombar() {
		bottomBar.setVisibility(INVISIBLE);
	}
	@Override
	protected void onLayout(boolean changed,int l,int t,int r,int b) {
		super.onLayout(changed,l,t,r,b);
		// Runs only once, on the first layout that reports a change, because it reparents the
		// child. The bar heights stay 0 until then, and touch handling uses them.
		if(changed&&firstOnLayout){
            firstOnLayout=false;
			// The inflated template is attached in the constructor, so it sits at index 0 and the
			// app's own child is at index 1.
			body=(android.view.ViewGroup)getChildAt(1);
			// Only an exact ScrollView has its first child used as content; any other body,
			// including a ListView, serves as its own content.
			if(body.getClass()==android.widget.ScrollView.class) {
				content=(android.view.ViewGroup)body.getChildAt(0);
			}
			else {
				content=body;
			}

			removeView(body);
			android.view.ViewGroup middleBar=(android.view.ViewGroup)findViewById(R.id.common_id_pullMiddleBar);
			middleBar.addView(body);
			topBar=(android.view.ViewGroup)findViewById(R.id.common_id_pullTopBar);
			bottomBar=(android.view.ViewGroup)findViewById(R.id.common_id_pullBottomBar);
			touchSlop=android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
			topBarHeight=topBar.getHeight();
			bottomBarHeight=bottomBar.getHeight();
			
			// The bars are made visible only when the listener already enables that direction, and
			// touch handling checks this visibility too.
			if(listener!=null && listener.isPullDown()) {
				showTopbar();
			}
			if(listener!=null && listener.isPullUp()) {
				showBottombar();
			}
		}
	}
	private void resetOption() {
		yDown=0;
		lastTopY=LAST_Y;
		lastBottomY=LAST_Y;
		topLoop=LOOP;
		bottomLoop=LOOP;
		toTop=false;
		toBottom=false;
		distance=0;
		movable=false;
		lastStatus=PULL_STATUS;
	}
	/**
	 * refresh uses -topBarHeight as the idle margin, and a finished top pull uses 0.
	 */
	private void setTopBarLayoutParams(int top) {
		topBarLayoutParams=(android.view.ViewGroup.MarginLayoutParams)topBar.getLayoutParams();
		topBarLayoutParams.topMargin=top;
		topBar.setLayoutParams(topBarLayoutParams);
	}
	private void setText(int id,int text) {
		TextView txt=(TextView)findViewById(id);
		txt.setText(text);
	}
	/**
	 * "up" turns 0 to 180 degrees and "down" turns 180 to 360; anything else animates 0 to 0.
	 * Fill-after keeps the final angle until setLoading clears the animation.
	 */
	private void rotateArrow(int id,String direction) {
		ImageView imageView=(ImageView)findViewById(id);
		float toDegrees=0;
		float fromDegrees=toDegrees;
		float pivotX=imageView.getWidth()/2f;
        float pivotY=imageView.getHeight()/2f;
        if(direction=="up") {
        	fromDegrees=0;
        	toDegrees=180;
        }
        else if(direction=="down") {
        	fromDegrees=180;
        	toDegrees=360;
        }
        RotateAnimation rotate=new RotateAnimation(fromDegrees,toDegrees,pivotX,pivotY);
        rotate.setDuration(100);
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
	}
	/**
	 * VISIBLE swaps the arrow for the spinner and GONE swaps it back. Any other value only clears
	 * the arrow's animation.
	 */
	private void setLoading(int arrowId,int loadingId,int visibility) {
		ImageView arrow=(ImageView)findViewById(arrowId);
		ProgressBar loading=(ProgressBar)findViewById(loadingId);
		arrow.clearAnimation();
		if(visibility==View.VISIBLE) {
			arrow.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
		}
		else if(visibility==View.GONE) {
			arrow.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns {pull-down allowed, pull-up allowed} and updates distance along the way. ACTION_DOWN
	 * always returns both false.
	 */
	private boolean[] getQualify(MotionEvent event) {
		boolean[] res= {false,false};
		if(event.getAction()!=MotionEvent.ACTION_DOWN) {
			float yMove=event.getRawY();
			// This is an exact class check, so a ListView subclass goes through the ScrollView
			// branch.
			if(body.getClass()==ListView.class) {
				//listview
				ListView listview=(ListView)body;
				int childCount=listview.getChildCount();
				if(childCount>0) {
					View childFirst=listview.getChildAt(0);
					View childLast=listview.getChildAt(childCount-1);
					float yFirst=childFirst.getY();
					float yLast=childLast.getY();
					int listViewHeight=this.getHeight();
					int cellHeight=childLast.getMeasuredHeight();
					
					// The first sample at a new top position only stores that position; a second
					// sample at the same position sets toTop and rebases yDown. For example,
					// lastTopY starts at 1E-6, so the first yFirst of 0 stores 0 and the next move
					// sets toTop.
					if(yFirst==0) {
						toBottom=false;
						if(lastTopY!=yFirst) {
							lastTopY=yFirst;
							topLoop=LOOP+1;
						}
						else {
							topLoop++;
							if(toTop==false && topLoop>=LOOP) {
								toTop=true;
								yDown=yMove;
							}
						}
					}
					else if(listViewHeight-yLast==cellHeight) {
						toTop=false;
						if(lastBottomY!=yLast) {
							lastBottomY=yLast;
							bottomLoop=LOOP+1;
						}
						else {
							bottomLoop++;
							if(toBottom==false && bottomLoop>=LOOP) {
								toBottom=true;
								yDown=yMove;
							}
						}
					}
				}
			}
			else {
				//scrollview
				int scrollY=body.getScrollY();
				int height=this.getHeight();
				int maxHeight=content.getMeasuredHeight();
				// At either scroll end the flag is set once and yDown is rebased on that move, so
				// distance counts only the travel beyond the edge.
				if(scrollY==0) {
					this.toBottom=false;
					if(!toTop) {
						toTop=true;
						yDown=yMove;
					}
				}
				else if(scrollY==(maxHeight-height)) {
					toTop=false;
					if(!toBottom) {
						toBottom=true;
						yDown=yMove;
					}
				}
				else {
					this.toTop=false;
					this.toBottom=false;
				}
			}
			
			if(this.toTop) {
				distance=yMove-yDown;
				res[0]=distance>0;
			}
			// distance is finger travel from yDown and is positive downward. A top pull therefore
			// needs distance > 0 and a bottom pull needs distance < 0.
			if(this.toBottom) {
				distance=yMove-yDown;
				res[1]=distance<0;
			}
			
			System.out.println("distance="+distance+",yDown="+yDown+",rawY="+yMove);
		}
		return res;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res=true;
		// While a refresh or load is running, every event goes straight to the children.
		if(this.doing) {
			res=super.dispatchTouchEvent(ev);
		}
		else {
			boolean[] qualify=this.getQualify(ev);
			boolean topQualify=qualify[0];
			boolean bottomQualify=qualify[1];
			int typicalMargin=-topBarHeight;
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					resetOption();
					yDown=ev.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Away from any edge, the top bar is snapped back to idle and the child
					// scrolls normally.
					if(!topQualify && !bottomQualify) {
						this.setTopBarLayoutParams(typicalMargin);
						break;
					}

					if(movable==false && Math.abs(distance)>touchSlop) {
						movable=true;
					}
					
					// Once moving, the event is consumed and never reaches the child. For example,
					// with topBarHeight 120 a distance of 150 shows the release prompt and sets
					// the margin to -120+150=30, while a bottom pull of -150 gives -270.
					if(movable) {
						if(topBar.getVisibility()==View.VISIBLE && listener!=null && listener.isPullDown() && topQualify) {
							if(Math.abs(distance)>this.topBarHeight) {
								if(lastStatus!=RELEASE_STATUS) {
									lastStatus=RELEASE_STATUS;
									this.setText(R.id.common_id_pullTopBarDesc,R.string.common_string_pullRefreshRelease);
									this.rotateArrow(R.id.common_id_pullTopBarArrow,"up");
								}
							}
							else {
								if(lastStatus!=PULL_STATUS) {
									lastStatus=PULL_STATUS;
									this.setText(R.id.common_id_pullTopBarDesc,R.string.common_string_pullRefresh);
									this.rotateArrow(R.id.common_id_pullTopBarArrow,"down");
								}
							}
						}
						else if(bottomBar.getVisibility()==View.VISIBLE && listener!=null && listener.isPullUp() && bottomQualify) {
							if(Math.abs(distance)>this.bottomBarHeight) {
								if(lastStatus!=RELEASE_STATUS) {
									lastStatus=RELEASE_STATUS;
									this.setText(R.id.common_id_pullBottomBarDesc,R.string.common_string_pullLoadRelease);
									this.rotateArrow(R.id.common_id_pullBottomBarArrow,"up");
								}
							}
							else {
								if(lastStatus!=PULL_STATUS) {
									lastStatus=PULL_STATUS;
									this.setText(R.id.common_id_pullBottomBarDesc,R.string.common_string_pullLoad);
									this.rotateArrow(R.id.common_id_pullBottomBarArrow,"down");
								}
							}
						}
						this.setTopBarLayoutParams((int)(typicalMargin+distance));
						return res;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing beyond a bar's height starts the work. A top pull sets the margin
					// to 0, a bottom pull offsets it by both bar heights, and doing stays true
					// until refresh().
					if(topBar.getVisibility()==View.VISIBLE && listener!=null && listener.isPullDown() && topQualify && Math.abs(distance)>topBarHeight) {
						doing=true;
						this.setText(R.id.common_id_pullTopBarDesc,R.string.common_string_pullRefreshing);
						this.setLoading(R.id.common_id_pullTopBarArrow,R.id.common_id_pullTopBarLoading,View.VISIBLE);
						this.setTopBarLayoutParams(0);
						listener.onPullDown(this);
						return res;
					}
					else if(bottomBar.getVisibility()==View.VISIBLE && listener!=null && listener.isPullUp() && bottomQualify && Math.abs(distance)>bottomBarHeight) {
						doing=true;
						this.setText(R.id.common_id_pullBottomBarDesc,R.string.common_string_pullLoading);
						this.setLoading(R.id.common_id_pullBottomBarArrow,R.id.common_id_pullBottomBarLoading,View.VISIBLE);
						this.setTopBarLayoutParams(-(topBarHeight+bottomBarHeight));
						listener.onPullUp(this);
						return res;
					}
					else {
						// A release that fell short of the threshold resets the state, but the
						// event is still swallowed if an edge pull was in progress.
						resetOption();
						this.setTopBarLayoutParams(typicalMargin);
						if(topQualify || bottomQualify) {
							return res;
						}
					}
					break;
				default:
					break;
			}
			res=super.dispatchTouchEvent(ev);
		}
		return res;
	}
}
