/*
 * Builds one chunk by hand, lights and populates it, then prints height, light and tile-entity
 * queries before and after placing and removing a block. Ids 1, 20, 89 and 54 are registered
 * first, because chunks look blocks up in the static Block tables; id 1 blocks all light and id 89
 * gives full block light. World's own lookups find chunks only through its map, so the chunk is
 * added before it is loaded and lit.
 */
import unnamed.Block;
import unnamed.BlockWithEntity;
import unnamed.Chunk;
import unnamed.LightType;
import unnamed.Material;
import unnamed.World;
import unnamed.WorldProvider;

public class Example {
	public static void main(String[] args) {
		Material solid = new Material(true, false);
		new Block(1, solid);
		Block.lightOpacity[1] = 15;
		new Block(20, solid);
		new Block(89, solid);
		Block.lightValue[89] = 15;
		new BlockWithEntity(54, solid);

		byte[] blocks = new byte[32768];
		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				for (int y = 0; y < 4; ++y) {
					// The index is x << 11 | z << 7 | y, with 128 heights per column, so (x 2, y
					// 4, z 2) is 4096 + 256 + 4 = 4356; this loop fills y 0 to 3 with id 1.
					blocks[x << 11 | z << 7 | y] = 1;
				}
			}
		}
		blocks[2 << 11 | 2 << 7 | 4] = 20;
		blocks[8 << 11 | 8 << 7 | 4] = 89;
		blocks[12 << 11 | 3 << 7 | 4] = 54;

		World world = new World(42L, new WorldProvider());
		Chunk chunk = new Chunk(world, blocks, 0, 0);
		world.addChunk(chunk);
		chunk.onChunkLoad();
		chunk.recalcAllLighting();
		chunk.populate();

		System.out.println("height at (8,8): " + chunk.getHeightValue(8, 8));
		System.out.println("block light next to the light, at (9,4,8): " + chunk.getSavedLight(LightType.Block, 9, 4, 8));
		System.out.println("sky light above the glass, at (2,5,2): " + chunk.getSavedLight(LightType.Sky, 2, 5, 2));
		System.out.println("tile entity at (12,4,3): " + (chunk.getTileEntity(12, 4, 3) != null));

		// Setting id 1 high in the column changes its height and shades the cell below it; setting
		// id 0 afterwards shows both going back.
		chunk.setBlockId(5, 10, 5, 1);
		System.out.println("after placing stone at (5,10,5): id " + chunk.getBlockId(5, 10, 5) + ", height "
				+ chunk.getHeightValue(5, 5) + ", sky light below it " + chunk.getSavedLight(LightType.Sky, 5, 9, 5));
		chunk.setBlockId(5, 10, 5, 0);
		System.out.println("after removing it: id " + chunk.getBlockId(5, 10, 5) + ", height "
				+ chunk.getHeightValue(5, 5) + ", sky light below it " + chunk.getSavedLight(LightType.Sky, 5, 9, 5));
	}
}
