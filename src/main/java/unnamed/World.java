package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chunks a caller hands in, keyed by their coordinates, with the lists of what is loaded and
 * the light that spreads between them.
 */
public class World implements BlockRegion {
	private static final int[][] NEIGHBOURS = {{0, -1, 0}, {0, 1, 0}, {-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1}};
	public WorldProvider provider;
	public boolean isRemote = false;
	public List loadedTileEntities = new ArrayList();
	public List loadedEntities = new ArrayList();
	// Places in world coordinates whose blocks or light changed, for a renderer or network layer.
	public Set markedForUpdate = new HashSet();
	private Map chunks = new HashMap();
	private long seed;
	private long time = 0L;

	public World(long seed, WorldProvider provider) {
		this.seed = seed;
		this.provider = provider;
	}

	public void addChunk(Chunk chunk) {
		this.chunks.put(chunk.getChunkCoords(), chunk);
	}

	public boolean chunkExists(int x, int z) {
		return this.chunks.containsKey(new ChunkCoordIntPair(x, z));
	}

	public Chunk getChunk(int x, int z) {
		return (Chunk) this.chunks.get(new ChunkCoordIntPair(x, z));
	}

	/**
	 * lightDisabled marks a chunk whose square has been populated, so each is handed on once.
	 */
	public void populate(BlockRegion source, int x, int z) {
		Chunk chunk = this.getChunk(x, z);
		if (!chunk.lightDisabled) {
			chunk.lightDisabled = true;
			source.populate(this, x, z);
			chunk.markDirty();
		}
	}

	public long getSeed() {
		return this.seed;
	}

	public long getTime() {
		return this.time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getBlockId(int x, int y, int z) {
		Chunk chunk = this.getChunk(x >> 4, z >> 4);
		return chunk == null ? 0 : chunk.getBlockId(x & 15, y, z & 15);
	}

	public void markBlockForUpdate(int x, int y, int z) {
		this.markedForUpdate.add(new ChunkPosition(x, y, z));
	}

	public void markBlocksDirtyVertical(int x, int z, int y1, int y2) {
		for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); ++y) {
			this.markBlockForUpdate(x, y, z);
		}
	}

	public void setTileEntity(int x, int y, int z, TileEntity tileEntity) {
		Chunk chunk = this.getChunk(x >> 4, z >> 4);
		chunk.setTileEntityAt(x & 15, y, z & 15, tileEntity);
		if (chunk.loaded) {
			this.loadedTileEntities.add(tileEntity);
		}
	}

	public void removeTileEntity(int x, int y, int z) {
		Chunk chunk = this.getChunk(x >> 4, z >> 4);
		this.loadedTileEntities.remove(chunk.tileEntities.get(new ChunkPosition(x & 15, y, z & 15)));
		chunk.removeTileEntity(x & 15, y, z & 15);
	}

	public void addTileEntities(Collection tileEntities) {
		this.loadedTileEntities.addAll(tileEntities);
	}

	public void markTileEntityForRemoval(TileEntity tileEntity) {
		this.loadedTileEntities.remove(tileEntity);
	}

	public void loadEntities(List entities) {
		this.loadedEntities.addAll(entities);
	}

	public void unloadEntities(List entities) {
		this.loadedEntities.removeAll(entities);
	}

	public void updateLight(int x, int y, int z) {
		this.updateAllLightTypes(x, y, z);
	}

	public void updateAllLightTypes(int x, int y, int z) {
		this.updateLightByType(LightType.Sky, x, y, z);
		this.updateLightByType(LightType.Block, x, y, z);
	}

	/**
	 * A lowered cell first darkens every cell within reach that held less light than the one it
	 * could have taken from; all darkened cells are then refilled from what is still lit. Cells
	 * only take light while it rises, so the refill ends. Without sky there is no sky light to
	 * update.
	 */
	public void updateLightByType(LightType type, int x, int y, int z) {
		if (type == LightType.Sky && this.provider.hasNoSky) {
			return;
		}

		int old = this.getSavedLight(type, x, y, z);
		int value = this.computeLight(type, x, y, z);
		if (value == old) {
			return;
		}

		LinkedList refill = new LinkedList();
		refill.add(new int[] {x, y, z});
		if (value < old) {
			this.setLight(type, x, y, z, 0);
			LinkedList dark = new LinkedList();
			dark.add(new int[] {x, y, z, old});

			while (!dark.isEmpty()) {
				int[] cell = (int[]) dark.removeFirst();
				for (int[] offset : NEIGHBOURS) {
					int nx = cell[0] + offset[0];
					int ny = cell[1] + offset[1];
					int nz = cell[2] + offset[2];
					int light = this.getSavedLight(type, nx, ny, nz);
					if (light > 0 && light < cell[3] && this.canSpread(x, y, z, nx, ny, nz)) {
						this.setLight(type, nx, ny, nz, 0);
						dark.add(new int[] {nx, ny, nz, light});
						refill.add(new int[] {nx, ny, nz});
					}
				}
			}
		}

		while (!refill.isEmpty()) {
			int[] cell = (int[]) refill.removeFirst();
			int light = this.computeLight(type, cell[0], cell[1], cell[2]);
			if (light > this.getSavedLight(type, cell[0], cell[1], cell[2])) {
				this.setLight(type, cell[0], cell[1], cell[2], light);
				for (int[] offset : NEIGHBOURS) {
					int[] next = {cell[0] + offset[0], cell[1] + offset[1], cell[2] + offset[2]};
					if (this.canSpread(x, y, z, next[0], next[1], next[2])) {
						refill.add(next);
					}
				}
			}
		}
	}

	private boolean canSpread(int x, int y, int z, int nx, int ny, int nz) {
		return ny >= 0 && ny <= 255 && this.chunkExists(nx >> 4, nz >> 4)
				&& Math.abs(nx - x) + Math.abs(ny - y) + Math.abs(nz - z) <= 15;
	}

	/**
	 * The light a cell should hold: full sky where the sky is seen, at least the block's own light,
	 * and the brightest neighbour less the cell's opacity, which is at least 1.
	 */
	private int computeLight(LightType type, int x, int y, int z) {
		Chunk chunk = this.getChunk(x >> 4, z >> 4);
		if (type == LightType.Sky && chunk.canSeeSky(x & 15, y, z & 15)) {
			return type.defaultValue;
		}

		int light = type == LightType.Block ? Block.lightValue[chunk.getBlockId(x & 15, y, z & 15)] : 0;
		int opacity = Math.max(1, chunk.computeLightValue(x & 15, y, z & 15, 0, true));
		for (int[] offset : NEIGHBOURS) {
			light = Math.max(light, this.getSavedLight(type, x + offset[0], y + offset[1], z + offset[2]) - opacity);
		}

		return light;
	}

	private int getSavedLight(LightType type, int x, int y, int z) {
		Chunk chunk = this.getChunk(x >> 4, z >> 4);
		if (y < 0) {
			return 0;
		} else if (y > 255 || chunk == null) {
			return type.defaultValue;
		}

		return chunk.getSavedLight(type, x & 15, y, z & 15);
	}

	private void setLight(LightType type, int x, int y, int z, int value) {
		this.getChunk(x >> 4, z >> 4).setSavedLight(type, x & 15, y, z & 15, value);
		this.markBlockForUpdate(x, y, z);
	}
}
