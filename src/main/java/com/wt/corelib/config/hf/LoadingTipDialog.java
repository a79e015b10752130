/*
 * Keeps one shared instance that shows one wait dialog at a time. getInstance points the instance
 * at the newest Activity, and show always replaces the current dialog. dismiss and
 * overLoadingDismiss work the same way: each closes the current dialog and drops the reference.
 */
package com.wt.corelib.config.hf;

import android.app.Activity;
import android.app.Dialog;

import com.wt.corelib.help.AlertDialogService;

public class LoadingTipDialog {
	private static LoadingTipDialog webLoadingTipDialog;
	private Activity ctx;
	private Dialog loadingTipDialog;
	private LoadingTipDialog(Activity ctx){
		this.ctx=ctx;
	}
	public static LoadingTipDialog getInstance(Activity ctx){
		if(webLoadingTipDialog==null){
			webLoadingTipDialog=new LoadingTipDialog(ctx);
		}else{
			webLoadingTipDialog.ctx=ctx;
		}
		return webLoadingTipDialog;
	}
	public void show(final String msg){

		// Each call dismisses the dialog it showed before and creates a new one. Back cancels it,
		// but an outside touch does not.
		dismiss();
		loadingTipDialog=AlertDialogService.getWait(ctx, msg);
		loadingTipDialog.setCancelable(true);
		loadingTipDialog.setCanceledOnTouchOutside(false);
		loadingTipDialog.show();

	}
	public void setProcess(int value){

	}
	public void setMessage(final String message){

	}
	public void overLoadingDismiss() {


		if(loadingTipDialog!=null&&loadingTipDialog.isShowing()){
			loadingTipDialog.dismiss();
			loadingTipDialog=null;
		}

	}
	public void dismiss(){

		// The reference is cleared only while the dialog is showing. A dialog already cancelled by
		// Back stays referenced until the next show replaces it.
		if(loadingTipDialog!=null&&loadingTipDialog.isShowing()){
			loadingTipDialog.dismiss();
			loadingTipDialog=null;
		}
		
	}
}
