package com.dranorio.special.pad.util;

/**
 * 每个状态下可执行的操作
 */

/*package local*/abstract class UpdateDialogInterface {

	/**
	 * States passed to invoke when an update ends.
	 */
	public final static int STATE_SUCCESS = 0;
	public final static int STATE_FAILED = 1;
	public final static int STATE_CANCEL = 2;

	abstract void invoke(int state);

	/**
	 * Reports progress as a current value out of a total.
	 */
	abstract void progress(int total, int current);
}
