/*
 * Runs a draggable floating button that is added straight into an activity's content view. A row
 * of sub-buttons, divider lines and two background boxes can slide out beside it, toward the side
 * of the screen it is not on. init builds and hides every piece. The fields left, top, right and
 * bottom hold the button's pixel position and are shared by the touch handling, showSubButtons,
 * hideSubButtons, ToBig, ToSmall and InLeft. setVisibility(VISIBLE) places the button and starts a
 * background thread that counts down delt and switches to an edge style when the button sits idle.
 * onTouch drags the button, snaps it to the nearer side edge, or closes it when it is dropped on
 * the drag target.
 */
package com.peltevan.mtsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class registers itself as its own touch, click and long-click listener, and as the listener
 * of the snap animation started in onTouch, so isAnimation follows that animation only.
 */
@SuppressLint("ClickableViewAccessibility")
public class FloatButton extends ImageButton implements View.OnTouchListener,
        android.view.View.OnClickListener, Animation.AnimationListener, View.OnLongClickListener{
    private Activity activity;
    /**
     * Where the finger grabbed the button at ACTION_DOWN: [0] is the x inside the view and [1] is
     * raw y minus the view's top, so a drag keeps that same grab point under the finger.
     */
    private int[] temp= new int[2];
    private Drawable dragTagNormal;
    private Drawable dragTagInto;
    /**
     * True while the 70 ms snap animation runs; onTouch ignores every event during that time.
     */
    private boolean isAnimation=false;
    private Drawable bg;
    private Drawable bgLeft;
    /**
     * Edge-style backgrounds, chosen by InLeft once the idle countdown runs out.
     */
    private Drawable bgRight;
    /**
     * Idle countdown in seconds. It is reset to WAIT_TIME by drags, snaps, clicks, showing and
     * hiding, and is decremented by the background thread started in CreateAbsorbAnimation.
     */
    private float delt=0;
    /**
     * System.nanoTime() at ACTION_DOWN; a press shorter than 0.3 s counts as a tap, and a longer
     * one shows the drag target.
     */
    private long st;
    /**
     * Set on ACTION_UP from the press length and consumed by onClick, which sets it back to false.
     */
    private boolean clickable=true;
    /**
     * Full-screen overlay that holds dragTag, the target a dragged button is dropped on to close
     * it.
     */
    private View hideFloatButtonView;
    private ImageView dragTag;
    private static final float WAIT_TIME=3.0f;
    /**
     * Set at ACTION_DOWN when the press lands on an edge-style button, so that the following click
     * only restores the normal look.
     */
    private boolean isFirstClick = false;

    /**
     * Sizes in dp, turned into pixels through Utils.dip2px. SIZE is the shrunken button used while
     * sub-buttons show, GACHA_SIZE is the normal button, and BOX_SIZE is the height of the
     * slide-out boxes.
     */
    protected static final int SIZE=42;
    protected static final int LINE_SIZE = 23;
    protected static final int SUBBTN_SIZE = 34;
    protected static final int GACHA_SIZE = 61;
    private static final int BOX_SIZE = 43;
    private static final int SHOW_BUTTON_DURATION = 200;
    /**
     * Filled by init with three sub-buttons; subLines gets one fewer entry, one line between each
     * neighbouring pair.
     */
    private List<ImageButton> subButtons;
    private List<ImageView> subLines;
    private boolean isSubButtonShown = false;
    private LinearLayout linearLayout = null;
    private ImageView outsideBox;
    private ImageView middleBox;

    /**
     * Pixel edges of the full-size button. Only left and top feed the margins and the sub-button
     * layout, and InLeft reads only left.
     */
    private int top, left, bottom, right;

    Drawable outsideBoxLeftDrawble,outsideBoxRightDrawble;
    Drawable middleBoxLeftDrawble,middleBoxRightDrawble;

    /**
     * Inset in dp that pulls the slide-out boxes back toward the button.
     */
    private static final int INNER_SIZE = 8;

    /**
     * Each constructor casts the context to Activity, so a context that is not an Activity throws
     * ClassCastException here.
     */
    public FloatButton(Context context) {
        super(context);
        init((Activity)context);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity)context);
    }

    public FloatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((Activity)context);
    }

    /**
     * Only stores left and top. It neither moves the view nor updates right and bottom; the values
     * are read by the next showSubButtons, ToSmall, ToBig or InLeft, and setVisibility(VISIBLE)
     * overwrites them.
     */
    public void SetLocation(int l, int t)
    {
        left = l;
        top = t;
    }

    /**
     * Each sub-button goes into the activity content as a SUBBTN_SIZE square and stays GONE until
     * showSubButtons gives it margins.
     */
    private void addSubButton(ImageButton btn){
        subButtons.add(btn);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int length = Utils.dip2px(activity, SUBBTN_SIZE);
        layoutParams.width=length;
        layoutParams.height=length;
        activity.addContentView(btn,layoutParams);
        btn.setVisibility(View.GONE);
    }

    /**
     * Builds the views in a fixed order: boxes, sub-buttons, lines, the overlay, and finally this
     * button. Because later children of a parent are drawn on top, the button covers the rest.
     * Every resource is looked up by name, so a missing name makes getDrawable or inflate fail
     * here.
     */
    public void init(Activity context) {
        Resources res = getResources();
        activity=context;


        outsideBox = new ImageView(activity);
        outsideBoxLeftDrawble = res.getDrawable(res.getIdentifier("box_left_outside", "mipmap", activity.getPackageName()));
        outsideBoxRightDrawble = res.getDrawable(res.getIdentifier("box_right_outside", "mipmap", activity.getPackageName()));
        int boxlength = Utils.dip2px(activity, BOX_SIZE);
        int width = Utils.dip2px(activity, 21);
        LinearLayout.LayoutParams lpBox = new LinearLayout.LayoutParams(width, boxlength);
        activity.addContentView(outsideBox, lpBox);
        outsideBox.setVisibility(View.INVISIBLE);

        middleBox = new ImageView(activity);
        middleBoxLeftDrawble = res.getDrawable(res.getIdentifier("box_left_middle", "mipmap", activity.getPackageName()));
        middleBoxRightDrawble = res.getDrawable(res.getIdentifier("box_right_middle", "mipmap", activity.getPackageName()));
        int length = Utils.dip2px(activity, BOX_SIZE);
        // Starts with width 0; showSubButtons sets the real width each time it opens.
        LinearLayout.LayoutParams lpBox2 = new LinearLayout.LayoutParams(0, length);
        activity.addContentView(middleBox, lpBox2);
        middleBox.setVisibility(View.INVISIBLE);

        subButtons = new ArrayList<>();

        //初始化子按钮
        ImageButton usercenter = new ImageButton(activity);
        Drawable drawable = res.getDrawable(res.getIdentifier("usercenter", "mipmap", activity.getPackageName()));
        usercenter.setBackgroundDrawable(drawable);
        usercenter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MTSDK.show();
            }
        });
        addSubButton(usercenter);

        ImageButton gringBImageButton = new ImageButton(activity);
        Drawable drawable2 = res.getDrawable(res.getIdentifier("gring", "mipmap", activity.getPackageName()));

        gringBImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a non-cancelable dialog asking them to bind an account first. Other
                // users whose gulu nickname is empty are sent to the nickname page. A user with a
                // non-empty nickname gets no action from this branch.
                if(MTSDK.isGuest()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setTitle("提示");
                    builder.setMessage("请先到个人中心绑定帐号哦");
                    // 设置确定按钮
                    builder.setPositiveButton("确定", null);
                    builder.setCancelable(false);
                    builder.create().show();
                }else{
                    if(MTSDK.INSTANCE.userInfo.getGuluNickName().equals("")){
                        MTSDK.show(MTWebView.GULU_NICKNAME + "?isNeedGoToGring=true");
                    }
                }
            }
        });
        gringBImageButton.setBackgroundDrawable(drawable2);

        addSubButton(gringBImageButton);

        ImageButton btn3 = new ImageButton(activity);
        Drawable drawable3 = res.getDrawable(res.getIdentifier("screenshot", "mipmap", activity.getPackageName()));
        btn3.setBackgroundDrawable(drawable3);
        btn3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        addSubButton(btn3);

        subLines = new ArrayList<>();
        Drawable lineDrawable = res.getDrawable(res.getIdentifier("line", "mipmap", activity.getPackageName()));
        // Runs size-1 times, which gives two lines for the three sub-buttons.
        for(int i = 0; i < subButtons.size()-1; i++){
            ImageView line = new ImageView(activity);
            line.setBackgroundDrawable(lineDrawable);
            subLines.add(line);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int lineLength = Utils.dip2px(activity, LINE_SIZE);
            // Lines are 1/25 of their height wide in whole pixels; for example, a 69 px height
            // gives 69/25 = 2 px.
            layoutParams.width=lineLength / 25;
            layoutParams.height=lineLength;
            activity.addContentView(line,layoutParams);
            line.setVisibility(View.GONE);
        }

        hideFloatButtonView=activity.getLayoutInflater().inflate(res.getIdentifier("float_button_hide_view", "layout", activity.getPackageName()), null);
        dragTag =(ImageView) hideFloatButtonView.findViewById(res.getIdentifier("imageView1", "id", activity.getPackageName()));
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(hideFloatButtonView, mLayoutParams);
        hideFloatButtonView.setVisibility(View.GONE);
        dragTagNormal=res.getDrawable(res.getIdentifier("close2", "mipmap", activity.getPackageName()));
        dragTagInto=res.getDrawable(res.getIdentifier("close4", "mipmap", activity.getPackageName()));
        // Registers the touch listener before the click and long-click listeners. onTouch returns
        // false, so the view's own click and long-click handling still runs after it.
        this.setOnTouchListener(this);
        this.setOnClickListener(this);
        this.setLongClickable(true);
        this.setOnLongClickListener(this);
        this.setScaleType(ScaleType.FIT_XY);
        bg = res.getDrawable(res.getIdentifier("tip", "drawable", activity.getPackageName()));
        bgLeft= res.getDrawable(res.getIdentifier("tip3", "mipmap", activity.getPackageName()));
        bgRight= res.getDrawable(res.getIdentifier("tip4", "mipmap", activity.getPackageName()));


        this.setBackgroundDrawable(bg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Added last and left INVISIBLE, so nothing shows until setVisibility(VISIBLE) gives it a
        // size and a position.
        activity.addContentView(this, layoutParams);
        this.setVisibility(View.INVISIBLE);
    }


    /**
     * Does nothing when already open. ToSmall runs first, but it does not change left or top. midX
     * and midY are therefore the centre of the full-size square horizontally and the centre of the
     * small button vertically. At 1 px per dp: offset = (int)(42*1.1f) = 46, so sub-button centres
     * sit 46, 92 and 138 px from midX, and lines sit at 69 and 115 px, halfway between them.
     */
    public void showSubButtons(){
    	if (!isSubButtonShown) {
    		ToSmall();

    		Rect frame = new Rect();
    		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    		int visibleDisplayWidth = frame.width();
    		int visibleDisplayHeight = frame.height();


    		int length = Utils.dip2px(activity, SIZE); // 中间btn的
    		int length1 = Utils.dip2px(activity, GACHA_SIZE); // 菜单的
    		int length2 = Utils.dip2px(activity, SUBBTN_SIZE); // 小按钮的
    		int length3 = Utils.dip2px(activity, BOX_SIZE); // 弹出框的
    		int length4 = Utils.dip2px(activity, INNER_SIZE); // 内边距的

    		// 最外面的小容器
    		int offset = (int) (length*1.1f);
    		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) outsideBox.getLayoutParams();
    		// Outer-box distance: 21 + 46*3 - 8 = 151 px at 1 px per dp. On the left side x is
    		// -151, so the box starts 151 px right of midX. On the right side its right edge ends
    		// 151 px left of midX.
    		int distance = length / 2 + offset * subButtons.size() - length4;
    		int x = distance * (InLeft() ? -1 : 1);
    		int y = 0;
    		int midX = left + length1 / 2;
    		int midY = top + length1 / 2 + (length1 - length) / 2;

    		int newX = midX - x;
    		int newY = midY - y;


    		int borderLeft, borderRight;
    		if (InLeft()) {
    			borderLeft = newX;
    			borderRight = borderLeft + length / 2;
    		}

    		else {
    			borderLeft = newX - length / 2;
    			borderRight = borderLeft + length / 2;;
    		}
    		int borderTop = newY - length / 2;
    		int borderBottom = borderTop + length;
    		layoutParams.setMargins(borderLeft, borderTop,
    				visibleDisplayWidth - borderRight, visibleDisplayHeight
    				- borderBottom);
    		outsideBox.setLayoutParams(layoutParams);

    		// Starting x px away from the final spot means the box begins over the button's centre
    		// and slides out to its place.
    		TranslateAnimation trans = new TranslateAnimation(x, 0, y, 0);


    		if (InLeft()) {
        		outsideBox.setBackgroundDrawable(outsideBoxLeftDrawble);
    		} else {
        		outsideBox.setBackgroundDrawable(outsideBoxRightDrawble);
    		}


    		AnimationSet animationSet = new AnimationSet(true);
    		animationSet.addAnimation(trans);
    		animationSet.setDuration(SHOW_BUTTON_DURATION);
    		outsideBox.startAnimation(animationSet);
    		outsideBox.setVisibility(View.VISIBLE);

    		// 中间的小容器
    		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) middleBox.getLayoutParams();
    		// Middle box: 3*46 - 8 = 130, widened below to 130 + 21 = 151 px. It runs from midX to
    		// the outer box's near edge, so the two boxes join.
    		int distance2 = subButtons.size() * offset - length4;
    		int x2 = distance2 * (InLeft() ? -1 : 1);
    		int y2 = 0;

    		int midX2 = left + length1 / 2;
    		int midY2 = top + length1 / 2 + (length1 - length) / 2;

    		int newX2 = midX2 - x2;
    		int newY2 = midY2 - y2;

    		int borderLeft2, borderRight2;
    		if (InLeft()) {
    			borderLeft2 = left + length1/2;
    			borderRight2 = borderLeft2 - x2 + length/2;
    		}
    		else {
    			borderLeft2 = newX2 - length / 2;
    			borderRight2 = borderLeft2 + x2 + length/2;
    		}


    		int borderTop2 = newY2 - length / 2;
    		int borderBottom2 = borderTop2 + length;
    		layoutParams2.setMargins(borderLeft2, borderTop2,
    				visibleDisplayWidth - borderRight2, visibleDisplayHeight
    				- borderBottom2);
    		layoutParams2.width = Math.abs(x2) + length/2;
    		layoutParams2.height = length3;
    		middleBox.setLayoutParams(layoutParams2);

    		ScaleAnimation scaleMiddleBox;

    		if (InLeft()) {
    			// The pivot at the box's left edge, which sits at midX, makes it grow outward to
    			// the right. In the right-side case the pivot is the right edge, which also sits
    			// at midX.
    			scaleMiddleBox = new ScaleAnimation(0, 1, 1, 1);
        		middleBox.setBackgroundDrawable(middleBoxLeftDrawble);
    		} else {
    			scaleMiddleBox = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        		middleBox.setBackgroundDrawable(middleBoxRightDrawble);
    		}
    		AnimationSet animationSet2 = new AnimationSet(true);
    		animationSet2.addAnimation(scaleMiddleBox);
    		animationSet2.setDuration(SHOW_BUTTON_DURATION);
    		middleBox.startAnimation(animationSet2);
    		middleBox.setVisibility(View.VISIBLE);


    		for (int i = 0; i < subLines.size(); i++) {
    			ImageView subLine = subLines.get(i);
    			FrameLayout.LayoutParams layoutParams_line = (FrameLayout.LayoutParams) subLine.getLayoutParams();


    			// 计算分割线应该有的横坐标，效果为在两个按钮的中间位置
                int x3 = ((offset / 2) + offset * (i + 1)) * (InLeft() ? -1 : 1);
                // 因为分割线为竖线，所以没有纵向偏移
    			int y3 = 0;
    			// 子按钮最初的坐标点，用来计算当前坐标点
                int mid = left + length1 / 2;
                int midY3 = top + length1 / 2 + (length1 - length) / 2;
    			// 计算出该分割线当前的坐标
                int newX3 = mid - x3;
    			int newY3 = midY3 - y3;

    			// Centres the line on newX3 using its current measured size.
    			int borderLeft_line = newX3 - subLine.getWidth()/2;
    			int borderRight_line = borderLeft_line + subLine.getWidth();

    			int borderTop_line = newY3 - subLine.getHeight() /2;
    			int borderBottom_line = borderTop_line + subLine.getHeight();

    			layoutParams_line.setMargins(borderLeft_line, borderTop_line,
    					visibleDisplayWidth - borderRight_line, visibleDisplayHeight
    					- borderBottom_line);
    			subLine.setLayoutParams(layoutParams_line);
    			TranslateAnimation trans_line = new TranslateAnimation(x3, 0, y3, 0);
    			AlphaAnimation alpha_line = new AlphaAnimation(0, 1);

    			AnimationSet animationSet_line = new AnimationSet(true);
    			animationSet_line.addAnimation(trans_line);
    			animationSet_line.addAnimation(alpha_line);
    			animationSet_line.setDuration(SHOW_BUTTON_DURATION);
    			subLine.startAnimation(animationSet_line);
    			subLine.setEnabled(true);
    			subLine.setVisibility(View.VISIBLE);
    		}


    		for (int i = 0; i < subButtons.size(); i++) {
    			final ImageButton inButton = subButtons.get(i);

    			FrameLayout.LayoutParams layoutParams2_2 = (FrameLayout.LayoutParams) inButton
    					.getLayoutParams();

    			// Each button starts over the main button's centre (translation x2_2 back to
    			// midX), then slides to (i+1)*offset away while fading in.
    			int x2_2 = (i + 1) * offset * (InLeft() ? -1 : 1);
    			int y2_2 = 0;
    			int midX2_2 = left + length1 / 2;
    			int midY2_2 = top + length1 / 2 + (length1 - length) / 2;
    			int newX2_2 = midX2_2 - x2_2;
    			int newY2_2 = midY2_2 - y2_2;

    			int borderLeft2_2 = newX2_2 - length2 / 2;
    			int borderRight2_2 = borderLeft2_2 + length2;

    			int borderTop2_2 = newY2_2 - length2 / 2;
    			int borderBottom2_2 = borderTop2_2 + length2;
    			layoutParams2_2.setMargins(borderLeft2_2, borderTop2_2,
    					visibleDisplayWidth - borderRight2_2, visibleDisplayHeight
    							- borderBottom2_2);
    			inButton.setLayoutParams(layoutParams2_2);
    			TranslateAnimation trans2_2 = new TranslateAnimation(x2_2, 0, y2_2, 0);
    			AlphaAnimation alpha2_2 = new AlphaAnimation(0, 1);
    			AnimationSet animationSet2_2 = new AnimationSet(true);
    			animationSet2_2.addAnimation(trans2_2);
    			animationSet2_2.addAnimation(alpha2_2);
    			animationSet2_2.setDuration(SHOW_BUTTON_DURATION);
    			inButton.startAnimation(animationSet2_2);
    			inButton.setEnabled(true);
    			inButton.setVisibility(View.VISIBLE);
    		}
        	// Set only after every piece has been placed; hideSubButtons and onTouch read it to
        	// decide whether the fan is open.
        	isSubButtonShown = true;


        }
    }

    /**
     * Does nothing when closed. ToBig first restores the full-size button, then boxes and lines
     * vanish at once. With isAnimation false the sub-buttons go GONE immediately. Otherwise each
     * one is laid out over the main button's centre and animated in reverse from its open spot,
     * fading out, disabled at the start and made GONE at the end.
     */
    public void hideSubButtons(boolean isAnimation) {
    	if (isSubButtonShown) {
    		ToBig();
    		outsideBox.setVisibility(View.INVISIBLE);
    		middleBox.setVisibility(View.INVISIBLE);
    		for (int i = 0; i < subLines.size(); i++) {
    			ImageView subLine = subLines.get(i);
//    			如果有淡出的动画，可以在这里添加
    			subLine.setVisibility(View.INVISIBLE);
    		}


        	for (int i = 0; i < subButtons.size(); i++) {
        		final ImageButton inButton = subButtons.get(i);
        		if (!isAnimation) {
        			inButton.setVisibility(View.GONE);
    			} else {
    				// Animation

    	    		FrameLayout.LayoutParams layoutParams2_2 = (FrameLayout.LayoutParams) inButton
    	    				.getLayoutParams();
    				Rect frame = new Rect();
    				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    				int visibleDisplayWidth = frame.width();
    				int visibleDisplayHeight = frame.height();
    				int length = Utils.dip2px(activity, SIZE); // 中间btn的
    				int length1 = Utils.dip2px(activity, GACHA_SIZE); // 菜单的
    				int length2 = Utils.dip2px(activity, SUBBTN_SIZE); // 菜单按钮的

    				int offset = (int) (length*1.1f);
    				// Sign flipped from showSubButtons, because the final spot is now the centre
    				// and the start lies (i+1)*offset toward the open side.
    				int x2_2 = (i + 1) * offset * (InLeft() ? 1 : -1);

    				int y2_2 = 0;
    				int midX2_2 = left + length1 / 2;
    				int midY2_2 = top + length1 / 2 + (length1 - length) / 2;
    				int borderLeft2_2 = midX2_2 - length2 / 2;
    				int borderRight2_2 = borderLeft2_2 + length2;
    				int borderTop2_2 = midY2_2 - length2 / 2;
    				int borderBottom2_2 = borderTop2_2 + length2;
    				layoutParams2_2.setMargins(borderLeft2_2, borderTop2_2,
    						visibleDisplayWidth - borderRight2_2, visibleDisplayHeight
    								- borderBottom2_2);
    				inButton.setLayoutParams(layoutParams2_2);
    				TranslateAnimation trans2_2 = new TranslateAnimation(x2_2, 0, y2_2,
    						0);
    				AlphaAnimation alpha2_2 = new AlphaAnimation(1, 0);
    				AnimationSet animationSet2_2 = new AnimationSet(true);
    				animationSet2_2.addAnimation(trans2_2);
    				animationSet2_2.addAnimation(alpha2_2);
    				animationSet2_2.setDuration(SHOW_BUTTON_DURATION);
    				animationSet2_2.setAnimationListener(new Animation.AnimationListener() {
    					@Override
    					public void onAnimationStart(Animation animation) {
    						inButton.setEnabled(false);
    					}

    					@Override
    					public void onAnimationRepeat(Animation animation) {
    					}

    					@Override
    					public void onAnimationEnd(Animation animation) {
    						inButton.setVisibility(View.GONE);
    					}
    				});
    				inButton.startAnimation(animationSet2_2);
    			}
        	}

        	// Restarts the idle countdown so the edge style returns WAIT_TIME seconds after
        	// closing.
        	delt = WAIT_TIME;;
        	isSubButtonShown = false;
    	}
    }

    /**
     * Changes visibility without moving the button or resetting delt; going VISIBLE starts one
     * more polling thread.
     */
    protected void SetVisibilityOnly(int visiable)
    {
    	super.setVisibility(visiable);
    	if(visiable == View.VISIBLE)
    	{
    		CreateAbsorbAnimation();
    	}
    }

    @Override
    public void setVisibility(int visiable) {

        super.setVisibility(visiable);;
        if(visiable== View.VISIBLE){
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int visibleDisplayWidth = frame.width();
            int visibleDisplayHeight = frame.height();
            Log.i("test","floatbutton visible width"+visibleDisplayWidth+" height "+visibleDisplayHeight);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

            int length = Utils.dip2px(activity, GACHA_SIZE);
            left=visibleDisplayWidth-length;
            top= (int) ((visibleDisplayHeight- length)*0.8f);
            right=visibleDisplayWidth;
            bottom=visibleDisplayHeight-length-top;

            layoutParams.width=length;
            layoutParams.height=length;

            layoutParams.leftMargin=left;
            layoutParams.topMargin=top;
            setLayoutParams(layoutParams);
            delt=WAIT_TIME;
            CreateAbsorbAnimation();
        } else {
        	// The null check covers calls made before init has created the list.
        	if (subButtons!=null) {
        		hideSubButtons(false);
        	}
        }
    }

    /**
     * Each call starts a new thread. Its timestamp is taken when the Runnable is created, so the
     * first dt is measured from then. The background change is posted through runOnUiThread
     * because views may only be changed on the UI thread.
     */
    private void CreateAbsorbAnimation()
    {
        Runnable runable=new Runnable(){

            long timestamp=System.nanoTime();
            @Override
            public void run() {
                // Polls every 500 ms while the button stays visible and counts delt down by real
                // elapsed seconds. With WAIT_TIME at 3 the edge style appears about 3 to 3.5 s
                // after the last reset. Once delt is negative the delt>0 test stops further
                // switches until something resets it. The loop ends when the view is no longer
                // VISIBLE or the activity is finishing.
                while(getVisibility()== View.VISIBLE && !activity.isFinishing()){
                    float dt=(System.nanoTime()-timestamp)/1000000000.0f;
                    timestamp=System.nanoTime();
                    if(delt>0)
                    {
                        delt-=dt;
                        // 闲置计时结束且子按钮未展开时，切换为贴边样式
                        if(delt<0&&!isSubButtonShown)
                        {
                            activity.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                	if (InLeft()) {
                                        setBackgroundDrawable(bgLeft);
									} else {
                                        setBackgroundDrawable(bgRight);
									}

                                }});

                        }
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }};
        Thread t=new Thread(runable);
        t.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

    	if(isAnimation){
    		return false;
    	}

		int length = Utils.dip2px(activity, SIZE); // 中间btn的

        int eid=event.getAction();
        int countX=(int) event.getRawX();
        int countY=(int)event.getRawY();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int visibleDisplayWidth = frame.width();
        int visibleDisplayHeight = frame.height();
        switch (eid) {
            case MotionEvent.ACTION_DOWN:
                // Saving the grab offset makes left = rawX - temp[0] on later moves keep the
                // finger at the same point on the button.
                temp[0]=(int) event.getX();
                temp[1]=countY-v.getTop();
                v.postInvalidate();
                st=System.nanoTime();
                // A press on a button in edge style marks the next click as one that only restores
                // the normal style; any other press clears the mark.
                isFirstClick = getBackground()==bgLeft || getBackground()==bgRight;
                // While the fan is open, the shrunken button keeps the mode_back image that
                // ToSmall gave it.
                if(!isSubButtonShown)
                    this.setBackgroundDrawable(bg);
                dragTag.setImageDrawable(dragTagNormal);
                break;
            case MotionEvent.ACTION_MOVE:


            	// With the fan open, movement inside the shrunken square is ignored; leaving it
            	// closes the fan at once, and the drag continues.
            	if (isSubButtonShown) {
            		if ((int) event.getX() > 0 && (int) event.getX() < length && (int) event.getY() > 0 && (int) event.getY() < length) {
						break;
					}else{
                        hideSubButtons(false);
					}
            	}

            	left=countX-temp[0];
                top=countY-temp[1];
                right=left+v.getWidth();
                bottom=top+v.getHeight();
                delt=WAIT_TIME;
                layoutParams.setMargins(left, top, visibleDisplayWidth-right, visibleDisplayHeight -bottom);
                v.setLayoutParams(layoutParams);
                v.postInvalidate();
                // A drag lasting over 0.3 s since ACTION_DOWN shows the drop target and closes any
                // open fan.
                if((System.nanoTime()-st)/1000000000.0f>0.3f){
                    hideFloatButtonView.setVisibility(View.VISIBLE);
                    if (isSubButtonShown) {
                    	hideSubButtons(false);
                    }
                }
                if(isInDragTarget()){
                    dragTag.setImageDrawable(dragTagInto);
                }else{
                    dragTag.setImageDrawable(dragTagNormal);
                }
                break;
            case MotionEvent.ACTION_UP:
            	if (isSubButtonShown) {
            		// A long press shows the drag target; releasing ends it.
            		hideFloatButtonView.setVisibility(View.GONE);
            		// A release inside the shrunken square closes the fan with animation.
            		// clickable is not updated on this path.
            		if ((int) event.getX() > 0 && (int) event.getX() < length && (int) event.getY() > 0 && (int) event.getY() < length) {
            			hideSubButtons(true);
            		}
            		
				}else{
					hideFloatButtonView.setVisibility(View.GONE);
		            float f=(System.nanoTime()-st)/1000000000.0f;
		            // A press under 0.3 s arms onClick, which runs after this listener for the
		            // same release.
		            if(f<0.3)
		            {
		                clickable=true;
		            }
		            else
		            {
		                clickable=false;
		            }
		            if(isInDragTarget()){
						/**
						 * 关闭悬浮按钮
						 */
		                MTSDK.setFloatButtonVisable(false);
		            }else{
		                //判断移动距离、保证不会越出边框
		                left=countX-temp[0];
		                top=countY-temp[1];
		                right=left+v.getWidth();
		                bottom=top+v.getHeight();
		                int destX=0;
		                int destY=0;
		                // The side with the smaller gap wins, and a tie goes left. For example, on
		                // a 1080 px frame a 61 px button at left 700 has gaps of 700 and 319, so
		                // it snaps right: left becomes 1019 and destX = -319, which starts the
		                // animation back at 700.
		                int smallest=getMin(left,visibleDisplayWidth-right);
		                if(smallest==left||left<0)
		                {
		                    destX=left;
		                    destY=0;
		                    left=0;
		                    top=top;
		                    right=v.getWidth();
		                    bottom=top+v.getHeight();
		                }
		                else if(smallest==(visibleDisplayWidth-right)||visibleDisplayWidth<right)
		                {
		                    destX=-(visibleDisplayWidth-right);
		                    destY=0;
		                    left=left;
		                    top=top;
		                    right=visibleDisplayWidth;
		                    bottom=top+v.getHeight();
		                    left=right-v.getWidth();
		                }
		                // The vertical position is clamped only when the button sticks out;
		                // otherwise destY stays 0.
		                if(top<0)
		                {
		                    destY=top;
		                    top=0;
		                    left=left;
		                    right=left+v.getWidth();
		                    bottom=v.getHeight();
		                }
		                else if(visibleDisplayHeight<bottom)
		                {
		                    destY=-(visibleDisplayHeight-bottom);
		                    bottom=visibleDisplayHeight;
		                    left=left;
		                    right=left+v.getWidth();
		                    top=bottom-v.getHeight();
		                }

		                // The margins jump to the final place and the translation starts from the
		                // old offset, so the button appears to slide over 70 ms; this listener
		                // sets isAnimation for that time.
		                TranslateAnimation a_move = new TranslateAnimation(destX, 0, destY, 0);
		                layoutParams.setMargins(left, top, visibleDisplayWidth-right, visibleDisplayHeight -bottom);
		                v.setLayoutParams(layoutParams);
		                v.postInvalidate();
		                a_move.setDuration(70);
		                a_move.setAnimationListener(this);
		                this.startAnimation(a_move);
		                delt=WAIT_TIME;
		            }
				}

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * True when the centres of dragTag and the button are closer than one button width. Squared
     * values are compared to avoid a square root; a 61 px button must come within 61 px.
     */
    private boolean isInDragTarget(){
        float mx=dragTag.getX()+dragTag.getWidth()/2-this.getX()-this.getWidth()/2;
        float my=dragTag.getY()+dragTag.getHeight()/2-this.getY()-this.getHeight()/2;
        if((mx*mx+my*my)<this.getWidth()*this.getWidth())
            return true;
        else
            return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    	isAnimation=true;

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    	isAnimation=false;

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Acts only after a short tap has armed clickable. A press that began on the edge style only
     * brings back bg; any other tap opens MTSDK.show. Either way the countdown restarts and
     * clickable is disarmed.
     */
    @Override
    public void onClick(View v) {
        if(clickable)
        {
        	Log.i("test", "floatButton onClick");
            if(!isFirstClick){
                MTSDK.show();
            }
            else{
                this.setBackgroundDrawable(bg);
                isFirstClick=false;
            }
            delt=WAIT_TIME;
            clickable=false;
        }
    }

    /**
     * Returns Integer.MAX_VALUE when called with no arguments.
     */
    public int getMin(int... args){
        int min = Integer.MAX_VALUE;
        for(int i : args){
            min = i < min ? i : min;
        }
        return min;
    }

    @Override
    public boolean onLongClick(View v) {
        hideFloatButtonView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Grows the view back to GACHA_SIZE at margins left and top and sets the mipmap tip
     * background. left and top are never changed by ToSmall, so they still mark the full-size
     * corner.
     */
    private void ToBig()
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();


		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int visibleDisplayWidth = frame.width();
		int visibleDisplayHeight = frame.height();
		int smallLength = Utils.dip2px(activity, SIZE);
		int bigLength = Utils.dip2px(activity, GACHA_SIZE);

		int l2 = left;
		int t2=  top;
		int r2 = l2 + smallLength;
		int b2 = t2 + smallLength;


		lp.setMargins(l2, t2, visibleDisplayWidth - r2, visibleDisplayHeight - b2);
	        lp.width=bigLength;
	        lp.height=bigLength;
        setLayoutParams(lp);
        Resources res = getResources();
        Drawable drawable = res.getDrawable(res.getIdentifier("tip", "mipmap", activity.getPackageName()));
        this.setBackgroundDrawable(drawable);
    }

    /**
     * Shrinks to SIZE, centred horizontally and bottom-aligned within the full-size square. For
     * example, with 61 and 42 px, l2 = left + 9 and t2 = top + 19, so the bottom is still at top +
     * 61.
     */
    private void ToSmall()
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int visibleDisplayWidth = frame.width();
		int visibleDisplayHeight = frame.height();
		int smallLength = Utils.dip2px(activity, SIZE);
		int bigLength = Utils.dip2px(activity, GACHA_SIZE);

		int l2 = left + (bigLength - smallLength) / 2;
		int t2=  top + (bigLength - smallLength);
		int r2 = l2 + smallLength;
		int b2 = t2 +smallLength;

		lp.setMargins(l2, t2, visibleDisplayWidth - r2,
				visibleDisplayHeight - b2);

	        lp.width=smallLength;
	        lp.height=smallLength;

        setLayoutParams(lp);
        Resources res = getResources();
        Drawable drawable = null;
		if (InLeft()) {
	        drawable = res.getDrawable(res.getIdentifier("mode_back_left", "mipmap", activity.getPackageName()));
		} else {
	        drawable = res.getDrawable(res.getIdentifier("mode_back_right", "mipmap", activity.getPackageName()));
		}
        this.setBackgroundDrawable(drawable);
    }

    /**
     * Compares the button's left edge, not its centre, with half the frame width; a button exactly
     * at the midpoint counts as left.
     */
    private Boolean InLeft()
    {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int visibleDisplayWidth = frame.width();
    	if( left > visibleDisplayWidth / 2){
    		return false;
    	} else {
    		return true;
    	}
    }
}
