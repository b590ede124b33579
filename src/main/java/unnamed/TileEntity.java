/*
 * Extra state for one block: its world coordinates, cached metadata, its world and an invalid flag
 * that validate and invalidate set and clear.
 */
package unnamed;

public class TileEntity {
	public int xCoord;
	public int yCoord;
	public int zCoord;
	// -1 until the block's metadata is read again.
	public int blockMetadata = -1;
	private World world;
	private boolean invalid = false;

	public void setWorld(World world) {
		this.world = world;
	}

	public void validate() {
		this.invalid = false;
	}

	public void invalidate() {
		this.invalid = true;
	}

	public boolean isInvalid() {
		return this.invalid;
	}

	public void resetBlockInfo() {
		this.blockMetadata = -1;
	}
}
