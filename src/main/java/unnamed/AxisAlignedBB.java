/*
 * Holds an axis-aligned box as min and max corners in doubles, with an overlap test that must hold
 * on all three axes.
 */
package unnamed;

public class AxisAlignedBB {
	public double minX;
	public double minY;
	public double minZ;
	public double maxX;
	public double maxY;
	public double maxZ;

	/**
	 * Corners are stored exactly as given; nothing orders each min against its max.
	 */
	public AxisAlignedBB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	/**
	 * Boxes that only touch do not intersect.
	 */
	public boolean intersectsWith(AxisAlignedBB other) {
		// With boxes spanning x 0 to 1 and x 1 to 2, 1 > 1 is false, so the result is false.
		return other.maxX > this.minX && other.minX < this.maxX
				&& other.maxY > this.minY && other.minY < this.maxY
				&& other.maxZ > this.minZ && other.minZ < this.maxZ;
	}
}
