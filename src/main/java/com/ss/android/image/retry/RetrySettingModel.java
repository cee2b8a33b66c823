/*
 * Holds a retry policy: an on/off flag and two integer timeout lists.
 */
package com.ss.android.image.retry;

import java.util.ArrayList;

public class RetrySettingModel {

	public boolean open;

	public ArrayList<Integer> connectTimeOuts;

	public ArrayList<Integer> readTimeOuts;
}
