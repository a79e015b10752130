/*
 * Holds a confirm dialog together with its title view, message view and both buttons. Callers then
 * reach each view through the getters instead of looking it up in the dialog's layout again.
 */
package com.valnolin.ikettle.common;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

/**
 * A confirm dialog and its views; callers set the texts and both buttons on every show.
 */
public class AlertModelConfirmBin {
	/**
	 * Every field is final and set once in the constructor, so a holder always refers to the same
	 * dialog and views.
	 */
	private final Dialog d;
	private final TextView tv_title;
	private final TextView tv;
	private final Button confrim_Button;
	private final Button cancel_Button;

	public AlertModelConfirmBin(Dialog d, TextView tv_title, TextView tv, Button confrim_Button,
			Button cancel_Button) {
		this.d = d;
		this.tv_title = tv_title;
		this.tv = tv;
		this.confrim_Button = confrim_Button;
		this.cancel_Button = cancel_Button;
	}

	public Dialog getD() {
		return d;
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public TextView getTv() {
		return tv;
	}

	public Button getConfrim_Button() {
		return confrim_Button;
	}

	public Button getCancel_Button() {
		return cancel_Button;
	}
}
