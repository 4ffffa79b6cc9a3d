/*
 * Reads and sets the brightness of one attached Window on a 0..1 scale, falling back to the system
 * brightness setting when the window has no override of its own. The window is held weakly through
 * attachWindow and detachWindow; with none attached, setBrightness changes nothing and
 * getBrightness returns 0.5. The singleton keeps only the application context.
 */
package com.brivazo.videoplayer.control;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ixronex.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class BrightnessController {
	@SuppressLint("StaticFieldLeak")
	private static BrightnessController instance;

	private WeakReference<Window> windowRef;
	private final Context appContext;
	private String brightnessAdjKey;

	private BrightnessController(Context context) {
		appContext = context.getApplicationContext();
	}

	public static BrightnessController getInstance(Context context) {
		if (instance == null) {
			synchronized (BrightnessController.class) {
				if (instance == null) {
					instance = new BrightnessController(context);
				}
			}
		}

		return instance;
	}

	private float readSystemBrightness() {
		evalAutoBrightnessProperty();
		float brightness = -1.0f;
		ContentResolver resolver = appContext.getContentResolver();
		try {
			int mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				// Manual mode stores 0..255, so a setting of 128 becomes about 0.502.
				brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
			} else if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				// Automatic mode reads the adjustment under the key found by
				// evalAutoBrightnessProperty; (result + 1) / 2 maps -1 to 0 and 1 to 1, e.g. 0.2
				// becomes 0.6.
				float result = Settings.System.getFloat(resolver, brightnessAdjKey);
				Log.d("BrightnessManager", "getSystemBrightness(float): " + result);
				// 纠正亮度值
				brightness = (result + 1) / 2;
			}

			if (brightness < 0) {
				brightness = 0;
			} else if (brightness > 1) {
				brightness = 1;
			}
		} catch (Exception e) {
			// Any failure leaves brightness at -1 with clamping skipped, which resolveBrightness
			// turns into 0.5.
			Log.e("BrightnessManager", "getBrightness: " + e.getMessage());
		}

		Log.d("BrightnessManager", "getSystemBrightness: " + brightness);
		return brightness;
	}

	private void evalAutoBrightnessProperty() {
		// The key is resolved once and cached for later reads.
		if(!TextUtils.isEmpty(brightnessAdjKey)) {
			return;
		}

		try {
			// Looked up by reflection; if the field is missing or unreadable the literal key is
			// used instead.
			Field f = Settings.System.class.getField("SCREEN_AUTO_BRIGHTNESS_ADJ");
			brightnessAdjKey = (String) f.get(null);
		} catch (Exception e) {
			Log.e("BrightnessManager", "evalAutoBrightnessProperty: " + e.getMessage());
			brightnessAdjKey = "screen_auto_brightness_adj";
		}
	}

	public void setBrightness(float brightness) {
		if (brightness < 0) {
			brightness = 0;
		} else if (brightness > 1) {
			brightness = 1;
		}

		applyBrightness(brightness);
	}

	private void applyBrightness(float brightness) {
		// The window floor is 0.01, not 0: setBrightness(-0.3) clamps to 0 and is applied as 0.01.
		if (brightness < 0.01f) {
			brightness = 0.01f;
		} else if (brightness > 1) {
			brightness = 1;
		}

		LogUtils.logDebug("BrightnessManager", "setWindowBrightness:" + brightness);
		if (windowRef != null && windowRef.get() != null) {
			Window window = windowRef.get();
			WindowManager.LayoutParams params = window.getAttributes();
			params.screenBrightness = brightness;
			window.setAttributes(params);
		}
	}

	public float getBrightness() {
		float brightness = resolveBrightness();
		if (brightness < 0) {
			brightness = 0;
		} else if (brightness > 1) {
			brightness = 1;
		}

		return brightness;
	}

	private float resolveBrightness() {
		float brightness = -1.0f;
		if (windowRef != null && windowRef.get() != null) {
			Window window = windowRef.get();
			WindowManager.LayoutParams params = window.getAttributes();
			// A negative screenBrightness means the window follows the system value, so that value
			// is read instead.
			if (params.screenBrightness < 0) {
				brightness = readSystemBrightness();
			} else {
				brightness = params.screenBrightness;
			}
		}

		if (brightness < 0) {
			brightness = 0.5f;
		}

		return brightness;
	}

	public void attachWindow(Window window) {
		windowRef = new WeakReference<>(window);
	}

	public void detachWindow() {
		windowRef = null;
	}

}
