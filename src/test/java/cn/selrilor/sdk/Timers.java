package cn.selrilor.sdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * The tasks the code gave to java.util.Timer, found in the waiting queues of the timers' own
 * threads by the object whose inner class they are: a test reads how long a task still waits, or
 * lets it run now on its timer's thread, instead of sleeping through the delay.
 */
public class Timers {
	/** The milliseconds left before the waiting task that the object made runs. */
	public static long delay(Object owner) throws Exception {
		// Exactly one task is expected. Zero or several means the test cannot tell which delay it
		// means, so it fails.
		List<Object[]> found = waiting(owner);
		if (found.size() != 1) {
			throw new AssertionError(found.size() + " timer tasks of " + owner);
		}
		// nextExecutionTime holds wall-clock milliseconds, so the difference is the time still to
		// wait. It is negative once the task is overdue.
		return (Long) field(found.get(0)[1], "nextExecutionTime") - System.currentTimeMillis();
	}

	/** Lets the waiting tasks that the object made run now, on their timers' threads. */
	public static void fire(Object owner) throws Exception {
		for (Object[] f : waiting(owner)) {
			Object queue = f[0];
			// The timer's thread reads the queue under this lock. The time and the heap order must
			// change together under it.
			synchronized (queue) {
				set(f[1], "nextExecutionTime", System.currentTimeMillis());
				// Lowering one task's time can break the heap order. heapify rebuilds it so the
				// task moves to the front.
				Method heapify = queue.getClass().getDeclaredMethod("heapify");
				heapify.setAccessible(true);
				heapify.invoke(queue);
				// Wakes the timer's thread from its timed wait so it sees the new time at once.
				queue.notify();
			}
		}
	}

	/** Cancels every waiting task the app gave its timers, as the end of its process would. */
	public static void cancelAll() throws Exception {
		// Null owner selects every waiting task whose class is not in a named module.
		for (Object[] f : waiting(null)) {
			((TimerTask) f[1]).cancel();
		}
	}

	/** Each waiting task made by the object (any of the app's, for null) (an inner class's), with its timer's queue: {queue, task}. */
	private static List<Object[]> waiting(Object owner) throws Exception {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!thread.getClass().getName().equals("java.util.TimerThread")) {
				continue;
			}
			Object queue = field(thread, "queue");
			synchronized (queue) {
				Object[] tasks = (Object[]) field(queue, "queue");
				int size = (Integer) field(queue, "size");
				// The queue array starts at slot 1, so the tasks fill slots 1 to size inclusive.
				for (int i = 1; i <= size; i++) {
					// Null owner keeps the app's tasks and skips the JDK's. Otherwise a task is
					// kept only if its enclosing instance is the owner.
					if (owner == null ? !tasks[i].getClass().getModule().isNamed() : outer(tasks[i]) == owner) {
						found.add(new Object[] { queue, tasks[i] });
					}
				}
			}
		}
		return found;
	}

	private static Object outer(Object task) throws Exception {
		if (task.getClass().getModule().isNamed()) {
			return null; // the JDK's own tasks, such as the stand-in server's
		}
		try {
			// this$0 is the field an inner class uses to hold its enclosing instance. Top-level
			// and static nested tasks have none and match no owner.
			return field(task, "this$0");
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Field find(Object o, String name) throws Exception {
		// The field may be declared on a superclass, so each class up the chain is tried.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Object field(Object o, String name) throws Exception {
		return find(o, name).get(o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		find(o, name).set(o, value);
	}
}
