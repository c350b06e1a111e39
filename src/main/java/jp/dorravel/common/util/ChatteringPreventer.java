/*
 * Lets an action through at most once per wait period, measured from the last call that returned
 * true. Calls are synchronized.
 */
package jp.dorravel.common.util;

/**
 * 連打対策。待ち時間の間は一度しか実行させません。
 */
public class ChatteringPreventer {

	private final long mWaitMillis;
	private long mLastExecutedMillis;
	private boolean mExecuted;

	public ChatteringPreventer(long waitMillis) {
		mWaitMillis = waitMillis;
	}

	/**
	 * @return 前回trueを返してからwaitMillis以上経っていればtrue(初回はtrue)。
	 */
	public synchronized boolean canExecute() {
		long now = System.currentTimeMillis();
		// With waitMillis 500 and a pass at 1000, a call at 1300 fails and a call at 1500 passes.
		// mExecuted lets the very first call through.
		if (mExecuted && now - mLastExecutedMillis < mWaitMillis) {
			return false;
		}
		mExecuted = true;
		mLastExecutedMillis = now;
		return true;
	}
}
