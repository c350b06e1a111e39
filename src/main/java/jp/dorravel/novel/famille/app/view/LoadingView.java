package jp.dorravel.novel.famille.app.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsabex.famille.gulu.R;

/**
 * ロード画面
 */
public class LoadingView extends LinearLayout {

	//----------------------------------------------
	// Private constants

	/** ProgressBar text format. */
	private static final String PROGRESS_TEXT_FORMAT = "%d%%";

	//----------------------------------------------
	// private fields

	/** Current progress */
	int mProgress;

	/** ProgressBar */
	private ProgressBar mProgressBar;

	/** ProgressBar text */
	private TextView mProgressText;

	//----------------------------------------------
	// Constructor & Initializer - - - - - - - - - -

	/**
	 * Constructor.
	 * @param context Context
	 */
	public LoadingView(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor.
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Constructor.
	 * @param context Context
	 * @param attrs AttributeSet
	 * @param defStyle defStyle
	 */
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initializer.
	 */
	private void init() {
		// Content view
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a root, so layout params must be set explicitly before adding.
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.view_loading, null, false);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(layout);

		// progress
		initProgressSetting(this);
	}

	/**
	 * ProgressBarなどを初期化する
	 * @param view
	 */
	private void initProgressSetting(View view) {
		mProgress = 0;
		// init ProgressBar
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		mProgressBar.setMax(1);
		mProgressBar.setProgress(0);
		// ProgressText
		mProgressText = (TextView) view.findViewById(R.id.progress_percentage);
		// This "100%" is overwritten by updateProgress(0) just below, which shows "0%".
		mProgressText.setText(String.format(PROGRESS_TEXT_FORMAT, 100));
		updateProgress(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		ImageView animView = (ImageView)findViewById(R.id.progress_frame_animation);
		if (animView == null) return;

		// Assumes the view's background is an AnimationDrawable. The animation runs only while the
		// window has focus.
		AnimationDrawable anim = (AnimationDrawable)animView.getBackground();
		if (hasWindowFocus) {
			anim.start();
		} else {
			anim.stop();
		}
	}

	//----------------------------------------------
	// Accessors

	/**
	 * Return ProgressBar.<br>
	 * If you want to use default ProgressBar, you can call this method.
	 * @return ProgressBar
	 */
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/**
	 * Return ProgressText.<br>
	 * If you want to use default ProgressText, you can call this method.
	 * @return TextView
	 */
	public TextView getProgressText() {
		return mProgressText;
	}

	/**
	 * プログレスバーに表示される、進捗率のテキスト
	 * @return String
	 */
	public String getProgressString(int progress) {
		int max = getMax();
		// Max must be non-zero. Example: progress 3 of max 4 gives "75%".
		int per = (progress * 100) /max;
		return String.format(PROGRESS_TEXT_FORMAT, per);
	}

	/**
	 * プログレスバーの進捗を設定
	 * @param progress 進捗値
	 */
	private void updateProgress(int progress) {
		// Progress above max raises max, so the bar never shows more than 100%.
		if (getMax() < progress) {
			setMax(progress);
		}
		getProgressBar().setProgress(progress);
		getProgressText().setText(getProgressString(progress));
	}

	/**
	 * プログレスバーの進捗を設定
	 * <pre>
	 * 同時最大値が切り替わった時、
	 * プログレスバーの表示を初期化
	 * </pre>
	 * @param progress 現在値
	 * @param max 全体最大値
	 */
	public void updateProgress(int progress, int max) {
		// A new max starts a new phase, so mProgress is reset and lower values are accepted again.
		if (getMax() != max) {
			setMax(max);
			mProgress  = 0;
		}
		// Within one max, smaller values are ignored, so the bar never moves backwards.
		if (progress >= mProgress) {
			mProgress = progress;
			updateProgress(progress);
		}
	}

	public void resetProgress(int total) {
		setMax(total);
		mProgress = 0;
		updateProgress(0);
	}

	public void resetProgressWithInitialMax() {
		int max = 1;
		setMax(max);
		// Shows 1/1 (100%). Since mProgress is 1, a later 0 with the same max is ignored.
		mProgress = max;
		updateProgress(max);
	}


	/**
	 * プログレスダイアログを表示
	 */
	public void showProgress() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * プログレスダイアログを非表示
	 */
	public void hideProgress() {
		setVisibility(View.GONE);
	}

	/**
	 * プログレスダイアログが表示されているか
	 * @return TRUE:表示中 FALSE:表示されていない
	 */
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * download task max
	 * @param max
	 */
	public void setMax(int max) {
		getProgressBar().setMax(max);
	}

	/**
	 * download task max
	 * @return setting value
	 */
	public int getMax() {
		return getProgressBar().getMax();
	}

}
