/*
 * Marks a kind of block as solid, liquid or neither, fixed at construction; air is neither.
 */
package unnamed;

public class Material {
	public static final Material air = new Material(false, false);
	private final boolean solid;
	private final boolean liquid;

	public Material(boolean solid, boolean liquid) {
		this.solid = solid;
		this.liquid = liquid;
	}

	public boolean isSolid() {
		return this.solid;
	}

	public boolean isLiquid() {
		return this.liquid;
	}
}
