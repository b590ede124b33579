/*
 * The two kinds of light, each with the value World reads where no chunk holds it: 15 for sky and
 * 0 for block.
 */
package unnamed;

public enum LightType {
	Sky(15), Block(0);

	public final int defaultValue;

	LightType(int defaultValue) {
		this.defaultValue = defaultValue;
	}
}
