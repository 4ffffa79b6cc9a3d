/*
 * Asks whether to keep watching on mobile data and reports the answer through WindowCallback.
 * checkNetwork shows the confirm dialog only on a mobile network and only when the last decline is
 * over two hours old; otherwise it calls onCancel, and off mobile it also shows a toast. Declining
 * stores the current time so the prompt stays silent for two hours; confirming stores nothing.
 */
package com.brivazo.videoplayer.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bellano.debug.MessageHandler;
import com.brivazo.uikit.dialog.CommonDialog;

public class WindowHelper {
	private WindowCallback callback;
	private CommonDialog dialog;

	public void setCallback(WindowCallback callback) {
		this.callback = callback;
	}

	public static boolean isContinueExpired(Context context) {
		long continueTime = SharedPrefs.getLong(context, "MG_LIVE_SP", "MG_LIVE_CONTINUE_STATE", 0L);
		// Two hours is 7,200,000 ms; a missing entry reads as 0, so the first check is always
		// expired.
		return System.currentTimeMillis() - continueTime > (3600 * 2 * 1000);
	}

	/**
	 * Subclasses can override this to supply other dialog texts.
	 */
	protected DialogTexts createDialogTexts() {
		return new DialogTexts("现在没有wifi，还要继续观看吗？", "土豪，继续", "稍后再看");
	}

	public void checkNetwork(Context context) {
		if (FloatWindowHelper.isMobileNetwork(context)) {
			promptContinue(context);
		} else {
			if (callback != null) {
				callback.onCancel();
			}

			MessageHandler.makeText(context, "菇凉，你的网络好像不是很给力哦~", Toast.LENGTH_SHORT).show();
		}
	}

	protected void promptContinue(Context context) {
		if (isContinueExpired(context)) {
			// The dialog is built once and reused; either button sets it to null, so the next
			// prompt builds a new one.
			if (dialog == null) {
				createDialog(context);
			} else {
				dialog.show();
			}
		} else {
			if (callback != null) {
				callback.onCancel();
			}
		}
	}

	private void createDialog(Context context) {
		try {
			DialogTexts texts = createDialogTexts();
			CommonDialog.Builder builder = new CommonDialog.Builder(context);
			builder.setMessage(texts.message).setPositiveButton(texts.positiveText)
					.setNegativeButton(texts.negativeText).setCancelable(true);
			builder.reverseButtons();
			dialog = builder.create();
			// Without an Activity the dialog is shown as a system alert window, which on Android
			// needs the overlay permission.
			if (!(context instanceof Activity)) {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
			}
			dialog.setCancelable(true);
			DialogClickListener listener = new DialogClickListener(context);
			dialog.setListener(listener);
			// One listener serves buttons and dismissal, so a button press reports onConfirm or
			// onCancel before calling dismiss(), which reaches onDismiss through this same
			// listener.
			dialog.setOnDismissListener(listener);
			dialog.show();
		} catch (Exception e) {
			// A failure while building or showing is printed, the dialog is dropped and onCancel fires.
			e.printStackTrace();
			dialog = null;
			if (callback != null) {
				callback.onCancel();
			}
		}

	}

	public void showWifiToast(Context context) {
		MessageHandler.makeText(context, "您已连接到wifi，请放心观看", Toast.LENGTH_SHORT).show();
	}

	public interface WindowCallback {
		void onConfirm();

		void onDismiss();

		void onCancel();
	}

	protected static class DialogTexts {
		public String message;
		public String positiveText;
		public String negativeText;

		public DialogTexts(String message, String positiveText, String negativeText) {
			this.message = message;
			this.positiveText = positiveText;
			this.negativeText = negativeText;
		}
	}

	private class DialogClickListener implements DialogInterface.OnDismissListener, CommonDialog.ButtonClickListener {
		private final Context context;

		DialogClickListener(Context context) {
			this.context = context;
		}

		public void onDismiss(DialogInterface dialog) {
			if (callback != null) {
				callback.onDismiss();
			}
		}

		public void onOKButtonClick(CommonDialog dialog) {
			if (callback != null) {
				callback.onConfirm();
			}

			if (WindowHelper.this.dialog != null) {
				WindowHelper.this.dialog.dismiss();
				WindowHelper.this.dialog = null;
			}
		}

		public void onCancelButtonClick(CommonDialog dialog) {
			SharedPrefs.putLong(context, "MG_LIVE_SP", "MG_LIVE_CONTINUE_STATE", System.currentTimeMillis());
			if (callback != null) {
				callback.onCancel();
			}

			if (WindowHelper.this.dialog != null) {
				WindowHelper.this.dialog.dismiss();
				WindowHelper.this.dialog = null;
			}
		}
	}

}
