package cn.selrilor.common.utils;

import android.content.Context;

/**
 * Resource ids looked up by type and name in the app's package, so the SDK code needs no R import.
 */
public class RP {

	/** The app's own R class, used when the package name does not lead to it. */
	private static final String R_CLASS = "com.ixdevel.hjgl.lff.R";

	public static int anim(Context context, String name) {
		return getId(context, "anim", name);
	}

	public static int color(Context context, String name) {
		return getId(context, "color", name);
	}

	public static int dimen(Context context, String name) {
		return getId(context, "dimen", name);
	}

	public static int drawable(Context context, String name) {
		return getId(context, "drawable", name);
	}

	public static int id(Context context, String name) {
		return getId(context, "id", name);
	}

	public static int layout(Context context, String name) {
		return getId(context, "layout", name);
	}

	public static int string(Context context, String name) {
		return getId(context, "string", name);
	}

	public static int style(Context context, String name) {
		return getId(context, "style", name);
	}

	/** The attribute array of a declare-styleable, e.g. "HucnEditText". */
	public static int[] styleable(Context context, String name) {
		// Null when no such styleable exists.
		return (int[]) getStyleable(context, name);
	}

	/** The index of an attribute in its styleable, e.g. "HucnEditText_hint"; defValue if unknown. */
	public static int styleable(Context context, String name, int defValue) {
		Object value = getStyleable(context, name);
		// A missing field gives defValue instead of unboxing null.
		return value == null ? defValue : (Integer) value;
	}

	private static int getId(Context context, String type, String name) {
		// Looks only in the app's package, so the SDK's resources must be merged into the app
		// under these names.
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// 0 is never a valid resource id. It is logged and returned, so callers get 0 rather than
		// an exception.
		if (id == 0) {
			L.e("RP", "no resource " + type + "/" + name);
		}
		return id;
	}

	// Styleables are not resources, so they are read from the R$styleable class itself.
	private static Object getStyleable(Context context, String name) {
		// The package name is tried first. If the R class is not there, the fixed R_CLASS follows.
		String[] classes = { context.getPackageName() + ".R$styleable", R_CLASS + "$styleable" };
		for (String className : classes) {
			try {
				return Class.forName(className).getField(name).get(null);
			} catch (Exception e) {
				// try the next class
			}
		}
		L.e("RP", "no styleable " + name);
		return null;
	}
}
