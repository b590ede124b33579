/*
 * Floor for doubles: a cast truncates -1.5 to -1, and since -1.5 < -1 the result steps down to -2.
 */
package unnamed;

public class MathHelper {
	public static int floor(double value) {
		int truncated = (int) value;
		return value < truncated ? truncated - 1 : truncated;
	}
}
