/*
 * A block type that reports a tile entity, makes a plain TileEntity when asked and, when removed,
 * has the world drop the tile entity at its position.
 */
package unnamed;

public class BlockWithEntity extends Block {
	public BlockWithEntity(int id, Material material) {
		super(id, material);
	}

	@Override
	public boolean hasTileEntity() {
		return true;
	}

	public TileEntity createTileEntity(World world) {
		return new TileEntity();
	}

	@Override
	public void onBlockRemoved(World world, int x, int y, int z, int id, int meta) {
		world.removeTileEntity(x, y, z);
	}
}
