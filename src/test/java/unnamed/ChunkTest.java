/*
 * Checks chunk behaviour through JUnit: block and metadata storage, entity slots, height map and
 * light, tile entities, biomes, loading into world lists, save timing, seeded randomness and light
 * spread through World. Block types go into the static Block tables once, before any test, and
 * HOOKED logs its callbacks in the shared calls list, which a test clears before checking it. The
 * helpers build a chunk either from a 32768-byte x << 11 | z << 7 | y array with a stone floor, or
 * empty, and always add it to the given World, so neighbour lookups and light spreading can find
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChunkTest {
	static final int STONE = 1;
	static final int HOOKED = 5;
	static final int WATER = 8;
	static final int CHEST = 130;
	static final int LIGHT = 200;
	/**
	 * Static, so it is shared by all tests and holds HOOKED's callbacks in the order they
	 * happened.
	 */
	static List calls = new ArrayList();

	/**
	 * Block tables are static, so this runs once and every test shares these ids and settings.
	 */
	@BeforeClass
	public static void registerBlocks() {
		new Block(STONE, new Material(true, false));
		Block.lightOpacity[STONE] = 15;
		new Block(WATER, new Material(false, true));
		new Block(LIGHT, Material.air);
		Block.lightValue[LIGHT] = 14;
		new BlockWithEntity(CHEST, new Material(true, false));
		// HOOKED uses metadata and logs replaced, removed and added with their arguments, so tests
		// can check both the order and the values.
		new Block(HOOKED, new Material(true, false)) {
			public boolean usesMetadata(int x, int y, int z) {
				return true;
			}

			public void onBlockReplaced(World world, int x, int y, int z, int meta) {
				calls.add("replaced " + x + "," + y + "," + z + " " + meta);
			}

			public void onBlockRemoved(World world, int x, int y, int z, int id, int meta) {
				calls.add("removed " + x + "," + y + "," + z + " " + id + " " + meta);
			}

			public void onBlockAdded(World world, int x, int y, int z) {
				calls.add("added " + x + "," + y + "," + z);
			}
		};
	}

	/**
	 * Each test makes its own world, so the chunk map and loaded lists start empty.
	 */
	static World world() {
		return new World(7L, new WorldProvider());
	}

	/** A chunk with a stone floor at y 0 and the given {x, y, z, id} blocks, held by the world. */
	static Chunk chunk(World world, int chunkX, int chunkZ, int[]... blocks) {
		byte[] array = new byte[32768];
		// i runs over 256 columns as x << 4 | z, so i << 7 equals x << 11 | z << 7 with y 0; for
		// example, i 17 is x 1, z 1.
		for (int i = 0; i < 256; ++i) {
			array[i << 7] = STONE;
		}
		for (int[] block : blocks) {
			array[block[0] << 11 | block[2] << 7 | block[1]] = (byte) block[3];
		}
		Chunk chunk = new Chunk(world, array, chunkX, chunkZ);
		world.addChunk(chunk);
		return chunk;
	}

	static Chunk emptyChunk(World world, int chunkX, int chunkZ) {
		Chunk chunk = new Chunk(world, chunkX, chunkZ);
		world.addChunk(chunk);
		return chunk;
	}

	static Entity entity(double x, double y, double z) {
		Entity entity = new Entity();
		entity.posX = x;
		entity.posY = y;
		entity.posZ = z;
		// The box is one wide and one tall, starting at the entity's feet.
		entity.boundingBox = new AxisAlignedBB(x - 0.5, y, z - 0.5, x + 0.5, y + 1, z + 0.5);
		return entity;
	}

	@Test
	public void buildsSectionsFromBlockArray() {
		byte[] blocks = new byte[32768];
		blocks[1 << 11 | 2 << 7 | 3] = STONE;
		blocks[4 << 11 | 5 << 7 | 40] = (byte) LIGHT;
		Chunk chunk = new Chunk(world(), blocks, 0, 0);
		assertEquals(STONE, chunk.getBlockId(1, 3, 2));
		assertEquals(LIGHT, chunk.getBlockId(4, 40, 5));
		// Block light 14 is expected at the light block right after construction, before any
		// relight call.
		assertEquals(14, chunk.getSavedLight(LightType.Block, 4, 40, 5));
		assertEquals(32, chunk.getHeight());
		ChunkSection[] sections = chunk.getSections();
		// The light at y 40 lies in section 2 (40 >> 4); section 1 is expected to exist but be
		// empty, and section 3, above it, to be absent.
		assertNotNull(sections[1]);
		assertTrue(sections[1].isEmpty());
		assertNull(sections[3]);
	}

	@Test
	public void readsBlocksMetadataAndOpacity() {
		Chunk chunk = emptyChunk(world(), 0, 0);
		chunk.setBlockId(3, 20, 4, HOOKED, 6);
		chunk.setBlockId(3, 21, 4, STONE, 9);
		assertEquals(HOOKED, chunk.getBlockId(3, 20, 4));
		assertEquals(9, chunk.getBlockMetadata(3, 21, 4));
		assertSame(Block.blocksList[STONE], chunk.getBlock(3, 21, 4));
		assertNull(chunk.getBlock(3, 22, 4));
		// HOOKED uses metadata, so its value 6 comes back; stone does not, so the result is -1
		// even though its metadata is 9.
		assertEquals(6, chunk.getMetaIfMatch(chunk.getBlock(3, 20, 4), 3, 20, 4));
		assertEquals(-1, chunk.getMetaIfMatch(chunk.getBlock(3, 21, 4), 3, 21, 4));
		// Opacity is the block's table value: 15 for stone and 0 for the empty cell above it.
		assertEquals(15, chunk.computeLightValue(3, 21, 4, 0, true));
		assertEquals(0, chunk.computeLightValue(3, 22, 4, 0, true));
		assertEquals(0, chunk.getBlockId(3, 300, 4));
	}

	@Test
	public void keepsEntitiesInVerticalSlots() {
		Chunk chunk = emptyChunk(world(), 0, 0);
		Entity low = entity(4, -5, 4);
		Entity high = entity(4, 300, 4);
		Entity inBox = entity(8, 41, 8);
		Entity outOfBox = entity(8, 80, 8);
		Entity owner = new Entity() {
			public Entity[] getParts() {
				return new Entity[] {inBox, outOfBox};
			}
		};
		owner.posX = owner.posZ = 8;
		owner.posY = 40;
		owner.boundingBox = new AxisAlignedBB(7, 40, 7, 9, 42, 9);
		chunk.addEntity(low);
		chunk.addEntity(high);
		chunk.addEntity(owner);
		// Slots are clamped: y -5 goes to slot 0 and y 300 to slot 15.
		assertEquals(0, low.chunkCoordY);
		assertEquals(15, high.chunkCoordY);
		assertTrue(low.addedToChunk);

		AxisAlignedBB box = new AxisAlignedBB(0, 39, 0, 16, 43, 16);
		List found = new ArrayList();
		// The owner sits in slot 2 (40 >> 4), and its part inBox (y 41 to 42) overlaps the box,
		// while outOfBox at y 80 does not.
		chunk.getEntitiesInBox(null, box, found);
		assertEquals(Arrays.asList(owner, inBox), found);
		found.clear();
		// inBox was never added to the chunk and is reached only through its owner, so excluding
		// the owner drops both.
		chunk.getEntitiesInBox(owner, box, found);
		assertTrue(found.isEmpty());

		AxisAlignedBB all = new AxisAlignedBB(0, -10, 0, 16, 400, 16);
		found.clear();
		// A class search matches the owner's own class and does not bring in its parts, and a null
		// selector filters nothing.
		chunk.getEntitiesInBoxOfClass(owner.getClass(), all, found, null);
		assertEquals(Arrays.asList(owner), found);
		found.clear();
		chunk.getEntitiesInBoxOfClass(Entity.class, all, found, entity -> entity != high);
		// Results come in slot order: low in slot 0, owner in slot 2, while the selector drops
		// high.
		assertEquals(Arrays.asList(low, owner), found);

		// posY now points to slot 6, yet low is still expected to leave slot 0, so removal has to
		// follow chunkCoordY.
		low.posY = 100;
		chunk.removeEntity(low);
		found.clear();
		chunk.getEntitiesInBox(null, all, found);
		assertEquals(Arrays.asList(owner, inBox, outOfBox, high), found);
	}

	@Test
	public void cachesPrecipitationHeightUntilSetBlockId() {
		Chunk chunk = emptyChunk(world(), 0, 0);
		chunk.setBlockId(1, 5, 1, WATER);
		chunk.setBlockId(2, 5, 2, LIGHT);
		// Water at y 5 is liquid, so rain stops at 6; LIGHT is air material, and with no floor the
		// column gives -1.
		assertEquals(6, chunk.getPrecipitationHeight(1, 1));
		assertEquals(-1, chunk.getPrecipitationHeight(2, 2));
		// Writing through the section bypasses the chunk, so the cached -1 stays; the chunk-level
		// write at y 7 then yields 8.
		chunk.getSections()[0].setBlockId(2, 3, 2, STONE);
		assertEquals(-1, chunk.getPrecipitationHeight(2, 2));
		chunk.setBlockId(2, 7, 2, STONE);
		assertEquals(8, chunk.getPrecipitationHeight(2, 2));
	}

	@Test
	public void fillsBiomesFromSourceOnce() {
		Chunk chunk = new Chunk(world(), 2, 3);
		Biome forest = new Biome(4);
		List asked = new ArrayList();
		BiomeSource source = (x, z) -> {
			asked.add(x + "," + z);
			return forest;
		};
		assertSame(forest, chunk.getBiome(1, 5, source));
		assertSame(forest, chunk.getBiome(1, 5, source));
		// Local (1, 5) in chunk (2, 3) is world (2*16 + 1, 3*16 + 5), so 33,53; the second lookup
		// does not ask the source again.
		assertEquals(Arrays.asList("33,53"), asked);
		// The stored id sits at 5 << 4 | 1, index 81.
		assertEquals(4, chunk.getBiomeArray()[5 << 4 | 1]);

		byte[] biomes = new byte[256];
		biomes[0] = 77;
		chunk.setBiomeArray(biomes);
		// No biome with id 77 is constructed, so the default comes back and the source is not
		// asked.
		assertSame(Biome.defaultBiome, chunk.getBiome(0, 0, source));
		assertEquals(1, asked.size());
	}

	@Test
	public void answersPlaceAndEmptinessQueries() {
		Chunk chunk = emptyChunk(world(), 2, -3);
		chunk.setBlockId(0, 20, 0, STONE);
		assertTrue(chunk.isEmptyBetween(0, 15));
		assertFalse(chunk.isEmptyBetween(16, 31));
		// The stone at y 20 is in section 1 (y 16 to 31); the span -10 to 300 covers it as well.
		assertFalse(chunk.isEmptyBetween(-10, 300));
		chunk.setBlockId(0, 20, 0, 0);
		// Removing the stone brings section 1's count back to zero.
		assertTrue(chunk.isEmptyBetween(16, 31));
		assertTrue(chunk.isAt(2, -3));
		assertFalse(chunk.isAt(-3, 2));
		assertEquals(new ChunkCoordIntPair(2, -3), chunk.getChunkCoords());
	}

	@Test
	public void placesReplacesAndRemovesBlocks() {
		World world = world();
		Chunk chunk = emptyChunk(world, 1, 0);
		chunk.onChunkLoad();
		calls.clear();
		// Writing air into a missing section reports no change and creates no section; y 100 would
		// be section 6.
		assertFalse(chunk.setBlockId(2, 100, 2, 0));
		assertNull(chunk.getSections()[6]);
		assertTrue(chunk.setBlockId(2, 5, 2, HOOKED, 3));
		// The same id and metadata again count as no change.
		assertFalse(chunk.setBlockId(2, 5, 2, HOOKED, 3));
		assertTrue(chunk.setBlockId(2, 5, 2, STONE));
		// Chunk x 1 makes local x 2 world x 18; replacing runs replaced while the old metadata 3
		// is still there, then removed with the old id 5.
		assertEquals(Arrays.asList("added 18,5,2", "replaced 18,5,2 3", "removed 18,5,2 5 3"), calls);

		assertTrue(chunk.setBlockId(2, 6, 2, CHEST));
		TileEntity tileEntity = chunk.getTileEntity(2, 6, 2);
		// The chunk was loaded, so the new tile entity also joins the world's list.
		assertEquals(Arrays.asList(tileEntity), world.loadedTileEntities);
		chunk.setBlockId(2, 6, 2, 0);
		assertTrue(tileEntity.isInvalid());
		assertTrue(world.loadedTileEntities.isEmpty());

		// A remote world runs no HOOKED callbacks, but removing a chest still invalidates its tile
		// entity and clears it from the chunk.
		world.isRemote = true;
		calls.clear();
		chunk.setBlockId(2, 7, 2, HOOKED);
		chunk.setBlockId(2, 7, 2, 0);
		assertTrue(calls.isEmpty());
		chunk.setBlockId(2, 6, 2, CHEST);
		tileEntity = chunk.getTileEntity(2, 6, 2);
		chunk.setBlockId(2, 6, 2, 0);
		assertTrue(tileEntity.isInvalid());
		assertNull(chunk.getTileEntity(2, 6, 2));
	}

	@Test
	public void changesMetadataAndTileEntityFollows() {
		Chunk chunk = emptyChunk(world(), 0, 0);
		// y 40 has no section in an empty chunk, so setting metadata there reports false.
		assertFalse(chunk.setBlockMetadata(1, 40, 1, 2));
		chunk.setBlockId(1, 4, 1, CHEST);
		TileEntity tileEntity = chunk.getTileEntity(1, 4, 1);
		chunk.dirty = false;
		assertTrue(chunk.setBlockMetadata(1, 4, 1, 7));
		assertEquals(7, chunk.getBlockMetadata(1, 4, 1));
		// Changing metadata updates the tile entity's cached value and marks the chunk dirty;
		// setting the same value again reports false.
		assertEquals(7, tileEntity.blockMetadata);
		assertTrue(chunk.dirty);
		assertFalse(chunk.setBlockMetadata(1, 4, 1, 7));
	}

	@Test
	public void managesTileEntities() {
		World world = world();
		Chunk chunk = chunk(world, 1, 2, new int[] {3, 4, 5, CHEST});
		TileEntity made = chunk.getTileEntity(3, 4, 5);
		// Chunk (1, 2) maps local (3, 5) to world 16 + 3 = 19 and 32 + 5 = 37.
		assertEquals(19, made.xCoord);
		assertEquals(37, made.zCoord);
		assertSame(made, chunk.getTileEntity(3, 4, 5));
		made.invalidate();
		// Once invalidated, the stored tile entity is expected to read as null.
		assertNull(chunk.getTileEntity(3, 4, 5));

		chunk.onChunkLoad();
		TileEntity added = new TileEntity();
		added.xCoord = 19;
		added.yCoord = 4;
		added.zCoord = 37;
		// addTileEntity takes world coordinates and stores the entity at local (3, 4, 5).
		chunk.addTileEntity(added);
		assertSame(added, chunk.getTileEntity(3, 4, 5));
		assertTrue(world.loadedTileEntities.contains(added));

		TileEntity stray = new TileEntity();
		chunk.setTileEntityAt(0, 4, 0, stray);
		// The cell (0, 4, 0) holds air, not a chest, so the entity is expected not to be kept.
		assertFalse(chunk.tileEntities.containsValue(stray));

		chunk.onChunkUnload();
		chunk.removeTileEntity(3, 4, 5);
		// While the chunk is unloaded, removal leaves the entity valid; after loading again,
		// removal invalidates it.
		assertFalse(added.isInvalid());
		chunk.onChunkLoad();
		chunk.removeTileEntity(3, 4, 5);
		assertTrue(added.isInvalid());
	}

	@Test
	public void computesHeightMapAndSkyLight() {
		World world = world();
		Chunk chunk = chunk(world, 0, 0, new int[] {3, 1, 3, STONE}, new int[] {3, 5, 3, STONE});
		chunk.recalcAllLighting();
		// Stone fills y 0 everywhere, so the lowest height is 1; column (3, 3) tops out at y 5,
		// giving 6.
		assertEquals(1, chunk.minHeight);
		assertEquals(6, chunk.getHeightValue(3, 3));
		assertTrue(chunk.canSeeSky(3, 6, 3));
		assertFalse(chunk.canSeeSky(3, 5, 3));
		assertEquals(15, chunk.getSavedLight(LightType.Sky, 0, 1, 0));

		chunk.setBlockId(8, 12, 8, STONE);
		assertEquals(13, chunk.getHeightValue(8, 8));
		// Below the new stone at y 12, no sky is seen; the neighbours hold 15, and air costs at
		// least 1, so 15 - 1 = 14.
		assertEquals(14, chunk.getSavedLight(LightType.Sky, 8, 5, 8));
		chunk.setBlockId(8, 12, 8, 0);
		assertEquals(1, chunk.getHeightValue(8, 8));
		assertEquals(15, chunk.getSavedLight(LightType.Sky, 8, 5, 8));

		chunk.getSections()[0].setBlockId(0, 9, 0, STONE);
		// The section write bypasses the chunk, so only recalcHeightMap makes the stone at y 9
		// count, giving height 10.
		chunk.recalcHeightMap();
		assertEquals(10, chunk.getHeightValue(0, 0));

		WorldProvider noSky = new WorldProvider();
		noSky.hasNoSky = true;
		Chunk dark = chunk(new World(7L, noSky), 0, 0);
		dark.recalcAllLighting();
		// Without sky, a relit chunk is expected to hold no sky light.
		assertEquals(0, dark.getSavedLight(LightType.Sky, 0, 5, 0));
	}

	@Test
	public void storesLightAndGivesLightLevel() {
		Chunk chunk = emptyChunk(world(), 0, 0);
		chunk.setBlockId(0, 100, 0, STONE);
		// Under the stone at y 100, sky light is 0 at y 50, while the open column next to it holds
		// 15.
		assertEquals(0, chunk.getSavedLight(LightType.Sky, 0, 50, 0));
		assertEquals(15, chunk.getSavedLight(LightType.Sky, 1, 50, 1));
		assertEquals(0, chunk.getSavedLight(LightType.Block, 1, 50, 1));
		chunk.setSavedLight(LightType.Block, 0, 50, 0, 9);
		// A light write at y 50 creates section 3 (50 >> 4).
		assertNotNull(chunk.getSections()[3]);
		assertEquals(9, chunk.getSavedLight(LightType.Block, 0, 50, 0));
		// Expected levels: block light 9 beats sky 0 less 4; in the open, 15 - 4 = 11, also at y
		// 200 above all sections; taking 20 off floors at 0.
		assertEquals(9, chunk.getLightLevel(0, 50, 0, 4));
		assertEquals(11, chunk.getLightLevel(1, 50, 1, 4));
		assertEquals(11, chunk.getLightLevel(1, 200, 1, 4));
		assertEquals(0, chunk.getLightLevel(1, 200, 1, 20));

		WorldProvider noSky = new WorldProvider();
		noSky.hasNoSky = true;
		Chunk dark = emptyChunk(new World(7L, noSky), 0, 0);
		dark.setSavedLight(LightType.Sky, 0, 5, 0, 9);
		// With no sky, a stored sky value is expected to read back as 0.
		assertEquals(0, dark.getSavedLight(LightType.Sky, 0, 5, 0));
		assertEquals(0, dark.getLightLevel(0, 200, 0, 0));
	}

	@Test
	public void populateSpreadsLightIntoNeighbourUntilSourceGoes() {
		World world = world();
		Chunk chunk = chunk(world, 0, 0, new int[] {15, 1, 8, LIGHT});
		Chunk neighbour = chunk(world, 1, 0);
		chunk.populate();
		assertTrue(chunk.populated);
		// The light block gives 14 at world x 15; each air step costs 1, so x 16 gets 13 and x 19
		// gets 10 in the neighbour chunk.
		assertEquals(13, neighbour.getSavedLight(LightType.Block, 0, 1, 8));
		assertEquals(10, neighbour.getSavedLight(LightType.Block, 3, 1, 8));

		chunk.setBlockId(15, 1, 8, 0);
		// The cell that was 14 now computes 12, below its old value, so the darkening pass zeroes
		// every cell lit from it, and the refill finds no source.
		world.updateLight(15, 1, 8);
		assertEquals(0, neighbour.getSavedLight(LightType.Block, 0, 1, 8));
		assertEquals(0, chunk.getSavedLight(LightType.Block, 14, 1, 8));
	}

	@Test
	public void loadsAndUnloadsIntoWorldLists() {
		World world = world();
		Chunk chunk = emptyChunk(world, 0, 0);
		chunk.setBlockId(1, 1, 1, CHEST);
		Entity entity = entity(2, 2, 2);
		chunk.addEntity(entity);
		chunk.onChunkLoad();
		// Tile entities and entities added before loading reach the world's lists on load and
		// leave them on unload.
		assertEquals(Arrays.asList(chunk.getTileEntity(1, 1, 1)), world.loadedTileEntities);
		assertEquals(Arrays.asList(entity), world.loadedEntities);
		chunk.onChunkUnload();
		assertFalse(chunk.loaded);
		assertTrue(world.loadedTileEntities.isEmpty());
		assertTrue(world.loadedEntities.isEmpty());
	}

	@Test
	public void needsSaveAfterTimeOrChange() {
		World world = world();
		Chunk chunk = emptyChunk(world, 0, 0);
		// A fresh chunk needs no save, while markDirty forces one even when the argument is false.
		assertFalse(chunk.needsSave(true));
		chunk.markDirty();
		assertTrue(chunk.needsSave(false));

		chunk = emptyChunk(world, 1, 0);
		chunk.addEntity(entity(20, 1, 4));
		// With an entity present, true answers yes once time moves from 0 to 1; false still
		// answers no at 1 but yes at 600.
		assertFalse(chunk.needsSave(true));
		world.setTime(1);
		assertTrue(chunk.needsSave(true));
		assertFalse(chunk.needsSave(false));
		world.setTime(600);
		assertTrue(chunk.needsSave(false));
	}

	@Test
	public void drawsRandomNumbersPerChunkAndSeed() {
		World world = world();
		long first = new Chunk(world, 1, 2).getRandom(5).nextLong();
		assertEquals(first, new Chunk(world, 1, 2).getRandom(5).nextLong());
		// The same chunk coordinates and seed give the same first value; swapped coordinates or
		// another seed give a different one.
		assertNotEquals(first, new Chunk(world, 2, 1).getRandom(5).nextLong());
		assertNotEquals(first, new Chunk(new World(8L, new WorldProvider()), 1, 2).getRandom(5).nextLong());
	}

	@Test
	public void spreadLightPopulatesEachCompleteSquareOnce() {
		World world = world();
		Chunk corner = emptyChunk(world, 0, 0);
		emptyChunk(world, 1, 0);
		emptyChunk(world, 0, 1);
		Chunk last = emptyChunk(world, 1, 1);
		World generator = world();
		Chunk generated = emptyChunk(generator, 0, 0);

		// Filling the square (0, 0) to (1, 1) hands chunk (0, 0) to the generator; the generator's
		// populate calls back into world.populate, which stops on lightDisabled already being set.
		last.spreadLight(world, generator, 1, 1);
		assertTrue(corner.lightDisabled);
		assertTrue(corner.dirty);
		assertTrue(generated.lightDisabled);
		// Only the square's corner chunk is marked, not the chunk that completed the square or its
		// other two neighbours.
		assertFalse(last.lightDisabled || world.getChunk(1, 0).lightDisabled || world.getChunk(0, 1).lightDisabled);

		corner.dirty = false;
		corner.spreadLight(world, generator, 0, 0);
		world.populate(generator, 0, 0);
		// A second spread or a direct populate finds lightDisabled set and leaves the chunk clean.
		assertFalse(corner.dirty);
	}

	@Test
	public void tickLightingRelightsQueuedChunk() {
		World world = world();
		Chunk chunk = chunk(world, 0, 0, new int[] {15, 1, 8, LIGHT});
		chunk.recalcHeightMap();
		chunk.tickLighting();
		// Without a queued relight, a tick leaves the neighbour of the light dark.
		assertEquals(0, chunk.getSavedLight(LightType.Block, 14, 1, 8));
		chunk.queueRelight();
		for (int i = 0; i < 2048; ++i) {
			chunk.tickLighting();
		}
		// The queued relight runs over many ticks, and afterwards the cell next to the light holds
		// 14 - 1 = 13.
		assertEquals(13, chunk.getSavedLight(LightType.Block, 14, 1, 8));

		Chunk withoutBottom = emptyChunk(world, 1, 0);
		withoutBottom.setBlockId(0, 20, 8, STONE);
		// The stone at y 20 creates only section 1, so the relight has to write light where
		// section 0 is missing.
		assertNull(withoutBottom.getSections()[0]);
		withoutBottom.queueRelight();
		for (int i = 0; i < 2048; ++i) {
			withoutBottom.tickLighting();
		}
		assertEquals(13, withoutBottom.getSavedLight(LightType.Block, 0, 1, 8));
		withoutBottom.setSavedLight(LightType.Block, 0, 1, 8, 0);
		// After the queued pass has finished, one more tick is expected to leave the hand-written
		// 0 as it is.
		withoutBottom.tickLighting();
		assertEquals(0, withoutBottom.getSavedLight(LightType.Block, 0, 1, 8));
	}
}
