package unnamed;

public class Block {
	public static Block[] blocksList = new Block[256];
	// The light each id gives, and how much light it takes away by default.
	public static int[] lightValue = new int[256];
	public static int[] lightOpacity = new int[256];
	public final int blockID;
	public Material material;

	public Block(int id, Material material) {
		this.blockID = id;
		this.material = material;
		blocksList[id] = this;
	}

	public boolean usesMetadata(int x, int y, int z) {
		return false;
	}

	public int getLightOpacity(int x, int y, int z, int side, int meta, boolean top) {
		return lightOpacity[this.blockID];
	}

	/**
	 * Called while the old block is still in place, before it is overwritten.
	 */
	public void onBlockReplaced(World world, int x, int y, int z, int meta) {
	}

	public void onBlockRemoved(World world, int x, int y, int z, int id, int meta) {
	}

	public void onBlockAdded(World world, int x, int y, int z) {
	}

	public boolean hasTileEntity() {
		return false;
	}
}
