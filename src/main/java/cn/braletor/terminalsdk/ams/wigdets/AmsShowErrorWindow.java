/*
 * Shows a full-screen error window over the top activity for an auth result. The result's level
 * decides whether the user can go back, must press back, or sees a 60-second countdown that ends
 * by killing the process. buildErrorView builds the views and hands them to showFloatDialog, which
 * stamps the dialog with a time and registers a dismiss listener carrying that stamp. On
 * dismissal, reshowIfSameTime either rebuilds the same dialog or, when the reference was cleared,
 * runs dismissWindow. isShow is polled to move the window onto a new top activity, and the
 * singleton's fields keep the dialog, timer and last countdown value across rebuilds.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.braletor.terminalsdk.ams.AmsClient;
import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.config.Constant;
import cn.braletor.terminalsdk.base.utils.ActivityProxy;
import cn.braletor.terminalsdk.base.utils.ApolloUtils;
import cn.braletor.terminalsdk.base.utils.DisplayUtils;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.bean.AmsAuthResultBean;

public class AmsShowErrorWindow {

	private final String TAG = "AmsShowErrorWindow";
	private static AmsShowErrorWindow instance;
	private CibnFloatDialog floatDialog = null;
	/**
	 * When true, dismissal calls the close-shield listener; when false, dismissal finishes every
	 * activity and ends the process.
	 */
	private boolean closable = false;
	/**
	 * Set by showFloatDialog even when no activity was available to show on, and cleared by
	 * dismissWindow or a level-1 closeAmsWindow.
	 */
	private boolean showing = false;
	/**
	 * Activity the current dialog was built on; isShow compares its class name with the top
	 * activity's.
	 */
	private Activity activity = null;
	private AmsShowErrorWindow.CloseShieldLisitener closeShieldListener;
	/**
	 * Result held back because no activity was on top; isShow builds it later and then clears it.
	 */
	private AmsAuthResultBean amsAuthResultBean;
	private int messageViewId = 1000;
    /**
     * Seconds last reported by the countdown, used as the button label when the view is rebuilt
     * mid-countdown.
     */
    private int countdownSeconds = 60;
    float[] cornerRadii = null;
    private RectF cornerInset = null;
    private float[] innerCornerRadii = null;
	private Button actionButton;
	private CountDownTimer countDownTimer;
	/**
	 * These four values match the literals used by CountdownTimer and MessageCallback.
	 */
	private final long tickIntervalMillis = 985;
	private final long totalMillis =  60000;
	private final int SUCCESS = 2000;
	private final int finishWhat = 1000;
	/**
	 * Handler(Callback) binds to the looper of the thread that creates the singleton, so countdown
	 * messages and the exit runnable run on that thread.
	 */
	private Handler handler = new Handler(new MessageCallback(this));

	/**
	 * Only a showing level-1 dialog can be closed from outside; because the reference is cleared,
	 * the dismiss listener later finds none and runs dismissWindow.
	 */
	public void closeAmsWindow(){
    	
    	if(this.floatDialog !=null && this.floatDialog.isShowing()){
    		if(this.floatDialog.level ==1){
    			showing = false;
    			this.floatDialog.dismiss();
    			this.floatDialog = null;
    		}
    		
    	}
    }

	/**
	 * Registers the callback dismissWindow uses for a closable window, replacing any earlier one.
	 */
	public void closeShield(CloseShieldLisitener listener) {
		this.closeShieldListener = listener;
	}


    public void init(Context context, AmsAuthResultBean amsAuthResultBean) {
		buildErrorView(context,amsAuthResultBean,false);
    }

	public void init(Context context, AmsAuthResultBean amsAuthResultBean, boolean isClosable) {
		buildErrorView(context,amsAuthResultBean,isClosable);
	}

	public void isShow() {
		if (showing) {
			Activity topAcitivty = ActivityProxy.getTopAcitivty();
			try {
				// the dialog's activity is gone or no longer on top: show it again
				if(this.activity ==null || this.activity.isFinishing() || (topAcitivty !=null && !this.activity.getClass().getName().equals(topAcitivty.getClass().getName())) ){
					if (this.floatDialog != null){
						Lg.d(TAG, "dismiss-------cibnFloatDialog.time-->" + this.floatDialog.time);
						// The stamp passed is the current dialog's own, so this rebuilds the same
						// result on the new top activity.
						reshowIfSameTime(this.floatDialog.time);
					}else{
						if(amsAuthResultBean!=null){
							// Built from a copy, and the pending result is cleared so the next
							// poll does not build it again.
							buildErrorView(CibnBase.mContext,new AmsAuthResultBean(amsAuthResultBean),closable);
							amsAuthResultBean = null;
						}
					}
				}
			} catch (Exception e) {
			}
			// AmsClient is told again whenever a dialog is up after the check.
			if(this.floatDialog !=null && this.floatDialog.isShowing()){
				AmsClient.getInstance().setShowMsg();
			}
			
		}
		
	}

	public boolean isShowDialog() {
		return showing;
	}
	
	
	/**
	 * The first countdown since Constant.isFirst was set starts at 60; later builds show the
	 * seconds last stored by MessageCallback. Only one timer runs: if one exists, a rebuild just
	 * labels the new button and the old timer keeps counting, its ticks updating whichever button
	 * is current.
	 */
	private void startCountdown() {

		Log.d(TAG, "Constant.isFirst-------->" + Constant.isFirst);
		if(Constant.isFirst) {
			setButtonText("60s后应用将关闭");
		}else{
			setButtonText(countdownSeconds + "s后应用将关闭");
		}

		if(countDownTimer==null) {
			Constant.isFirst= false;
			countDownTimer = new CountdownTimer(this);
			countDownTimer.start();
		}
	}
	
    
    /**
     * Nulling the field lets the next level-3 build start a fresh timer.
     */
    private void cancelTimer() {
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer =null;
		}
	}
    
    /**
     * Ignored before any button has been built.
     */
    private void setButtonText(String text){
    	if(actionButton!= null && text !=null){
    		actionButton.setText(text);
    	}
    }
	
   	/**
   	 * Clears all window state and stops the countdown, then either hands control to the
   	 * close-shield listener or ends the application.
   	 */
   	private void dismissWindow() {
    	
    	this.showing = false;
    	this.activity = null;
    	this.floatDialog = null;
		cancelTimer();

		Lg.d(TAG, "dismiss-------isClosable-->" + this.closable);

    	if(this.closable){
    		if(this.closeShieldListener !=null){
    			this.closeShieldListener.onCloseShield();
    		}
    	}else{
    		// not closable: shut the whole application down
    		Log.d(TAG, "dismiss-------System.exit-->");
			ApolloUtils.finishAllAcitivity();
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    	System.exit(0);
    	}
    	

    }

	public static AmsShowErrorWindow getInstance() {
        if (instance == null) {
            synchronized (AmsShowErrorWindow.class) {
                if (instance == null) {
                    instance = new AmsShowErrorWindow();
                }
            }
        }
        return instance;
    }

	
	/**
	 * Builds a black full-screen layout with the result's message and one action button below it,
	 * then shows it. Levels 1 and 2 stop any countdown and show fixed labels, level 3 starts or
	 * continues the countdown, and other levels leave the label empty. The result must not be
	 * null, since its message and level are read directly.
	 */
	private void buildErrorView(Context context, AmsAuthResultBean amsAuthResultBean, boolean isClosable){
		this.closable = isClosable;
		Context currentContext = context;
		// Falls back to the top activity when no context is given.
		if(currentContext == null)
			currentContext =  ActivityProxy.getTopAcitivty();
		Log.d(TAG, "cibnFloatDialog is null+"+currentContext);
		RelativeLayout rltRoot = new RelativeLayout(currentContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		rltRoot.setLayoutParams(layoutParams);
		rltRoot.setBackgroundColor(Color.BLACK);

		TextView message = new TextView(currentContext);
		message.setText(amsAuthResultBean.getMessage());
		message.setLineSpacing(DisplayUtils.getPxOnHDpi(28), 1f);
		message.setId(messageViewId);
		message.setTextColor(Color.parseColor("#e6FFFFFF"));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.getPxOnHDpi(46));

		int size =  DisplayUtils.getPxOnHDpi(50);
        // All eight radii are equal, so every corner is rounded alike; zero inset and inner radii
        // make it a solid rounded rectangle.
        cornerRadii = new float[] { size, size, size, size, size, size, size, size };

        cornerInset = new RectF(0, 0, 0, 0);

        innerCornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

        RoundRectShape roundRectShape = new RoundRectShape(cornerRadii, cornerInset, innerCornerRadii);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        // Blue for a closable window, translucent white otherwise.
        if(isClosable){
			shapeDrawable.getPaint().setColor(Color.parseColor("#477EF3"));
		} else{
			shapeDrawable.getPaint().setColor(Color.parseColor("#80ffffff"));
		}

        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

		// params1 centres the button under the message; params2 further down positions the message
		// itself.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, message.getId());
		params1.setMargins(0, DisplayUtils.getPxOnHDpi(150), 0, 0);

		actionButton = new Button(currentContext);
		actionButton.setAllCaps(false);

		if(amsAuthResultBean.getLevel()==1){
			cancelTimer();
			actionButton.setText("返回应用");
		} else if(amsAuthResultBean.getLevel()==2){
			cancelTimer();
			actionButton.setText("按返回键退出应用");
		}else if(amsAuthResultBean.getLevel()==3){
			startCountdown();
		}

		actionButton.setTextColor(Color.parseColor("#e6FFFFFF"));
		actionButton.setWidth(DisplayUtils.getPxOnHDpi(400));
		actionButton.setHeight(DisplayUtils.getPxOnHDpi(90));
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.getPxOnHDpi(42));
		actionButton.setBackground(shapeDrawable);

		// Clicks act only at level 1, while the key listener handles the back key per level.
		actionButton.setOnClickListener(new DialogClickListener(this));

		actionButton.setOnKeyListener(new BackKeyListener(this,amsAuthResultBean));

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.setMargins(DisplayUtils.getPxOnHDpi(160), DisplayUtils.getPxOnHDpi(304),
				DisplayUtils.getPxOnHDpi(160), 0);


		rltRoot.addView(message,params2);
		rltRoot.addView(actionButton,params1);
		showFloatDialog(rltRoot, amsAuthResultBean);
	}

	/**
	 * Shows the view in a new dialog on the top activity and stamps it with the current time. The
	 * dismiss listener keeps that stamp, so dismissing an older dialog that a newer one has
	 * replaced does nothing. showing is set and AmsClient notified even when the result was only
	 * stored.
	 */
	private void showFloatDialog(View v,AmsAuthResultBean amsAuthResultBean){
		Lg.d(TAG, "createDialogView ----> cibnFloatDialog is no null");
		activity =ActivityProxy.getTopAcitivty();
		if(activity != null){
			floatDialog = new CibnFloatDialog.Builder(activity).create(v);
			floatDialog.show();
			long time = System.currentTimeMillis();
			floatDialog.time = time;
			floatDialog.level = amsAuthResultBean.getLevel();
			floatDialog.amsAuthResultBean = amsAuthResultBean;
			floatDialog.setOnDismissListener(new DialogDismissListener(this,time));
		}else{
			// no activity yet: keep the result so isShow() can show it later
			this.amsAuthResultBean = amsAuthResultBean;
		}
		this.showing = true;
		AmsClient.getInstance().setShowMsg();
	}
	
	/**
	 * With the reference cleared by the back key, a click or closeAmsWindow, the dismissal ends
	 * the window through dismissWindow. A matching stamp rebuilds the same result. A different
	 * stamp means a newer dialog is current, and nothing happens.
	 */
	private void reshowIfSameTime(long time){
		if(floatDialog!=null){
			Lg.d(TAG, "dismiss-------time-->" + time +"cibnFloatDialog.time---->"+floatDialog.time);
			if(floatDialog.time==time){
				buildErrorView(CibnBase.mContext,floatDialog.amsAuthResultBean,closable);
			}
		}else{
			dismissWindow();
		}
	}

	/**
	 * Package-level accessors used by the listener, timer and callback classes.
	 */
	CibnFloatDialog getFloatDialog() {
		return floatDialog;
	}

	CibnFloatDialog setFloatDialog(CibnFloatDialog dialog) {
		this.floatDialog = dialog;
		return dialog;
	}

	String getTag() {
		return TAG;
	}

	Handler getHandler() {
		return handler;
	}

	void cancelWindowTimer() {
		cancelTimer();
	}

	void setButtonTextOf(String text) {
		setButtonText(text);
	}

	int setCountdownSeconds(int seconds) {
		this.countdownSeconds = seconds;
		return seconds;
	}

	void onFloatDialogDismissed(long time) {
		reshowIfSameTime(time);
	}
	
	/**
	 * Implemented by callers that want to know when a closable window closes.
	 */
	public interface CloseShieldLisitener{
		public void onCloseShield();
	}
}
