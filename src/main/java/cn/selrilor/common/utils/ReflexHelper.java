package cn.selrilor.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import cn.selrilor.annotate.Property;
import cn.selrilor.common.net.core.AjaxParams;

/**
 * Reflection helpers: creating objects by class or name, calling a method by name, and turning an
 * object into request parameters.
 */
public class ReflexHelper {

	/** A new instance made by the no-arg constructor, or null if that fails. */
	public static <T> T createInstance(Class<T> c) {
		try {
			// Needs an accessible no-arg constructor; anything else ends in null.
			return c.newInstance();
		} catch (Exception e) {
			L.e(ReflexHelper.class, "createInstance " + c + ": " + e);
			return null;
		}
	}

	/** A new instance of the named class, or null if that fails. */
	public static Object createInstance(String className) {
		try {
			return createInstance(Class.forName(className));
		} catch (Exception e) {
			L.e(ReflexHelper.class, "createInstance " + className + ": " + e);
			return null;
		}
	}

	/**
	 * Calls the public method of that name whose parameters take args. Any failure, including an
	 * exception thrown by the method itself, is logged and gives null.
	 */
	public static Object execute(Object target, String methodName, Object... args) {
		try {
			// getMethods lists public methods, inherited ones too. The first match wins, so with
			// overloads the choice follows the order getMethods returns.
			for (Method method : target.getClass().getMethods()) {
				if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
					// An exception thrown inside the method arrives wrapped and is caught below.
					return method.invoke(target, args);
				}
			}
			L.e(ReflexHelper.class, "no method " + methodName + " in " + target.getClass());
		} catch (Exception e) {
			L.e(ReflexHelper.class, "execute " + methodName + ": " + e);
		}
		return null;
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A null argument matches any parameter type. isInstance is false for primitive types,
			// so an int or boolean parameter matches only a null argument.
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The request parameters held by t: an AjaxParams as it is, the entries of a Map, the pairs of
	 * a List of NameValuePair, or else the object's own non-static fields, named by their
	 * {@link Property} if they have one. Null values are left out; null gives empty parameters.
	 */
	public static <T> AjaxParams getFiledsInfo(T t) {
		// Returned itself, not a copy.
		if (t instanceof AjaxParams) {
			return (AjaxParams) t;
		}
		AjaxParams params = new AjaxParams();
		if (t == null) {
			return params;
		}
		if (t instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) t).entrySet()) {
				// Keys and values become strings through String.valueOf; a null stays null.
				params.put(valueOf(entry.getKey()), valueOf(entry.getValue()));
			}
		} else if (t instanceof List) {
			for (Object item : (List<?>) t) {
				// Items that are not NameValuePair are skipped.
				if (item instanceof NameValuePair) {
					NameValuePair pair = (NameValuePair) item;
					params.put(pair.getName(), pair.getValue());
				}
			}
		} else {
			// Only the class's own fields are read, not those of its superclasses.
			for (Field field : t.getClass().getDeclaredFields()) {
				// Synthetic fields, such as an inner class's reference to its outer instance, are
				// not parameters.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				Property property = field.getAnnotation(Property.class);
				String name = property == null ? field.getName() : property.value();
				try {
					// Lets private fields be read.
					field.setAccessible(true);
					params.put(name, valueOf(field.get(t)));
				} catch (Exception e) {
					// A field that cannot be read is skipped and the others still go in.
					L.e(ReflexHelper.class, "field " + name + ": " + e);
				}
			}
		}
		return params;
	}

	private static String valueOf(Object o) {
		return o == null ? null : String.valueOf(o);
	}
}
