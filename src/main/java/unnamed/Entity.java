package unnamed;

public class Entity {
	public double posX;
	public double posY;
	public double posZ;
	public AxisAlignedBB boundingBox;
	public boolean addedToChunk;
	public int chunkCoordX;
	public int chunkCoordY;
	public int chunkCoordZ;

	/**
	 * An entity made of parts overrides this to return them.
	 */
	public Entity[] getParts() {
		return null;
	}
}
