package unnamed;

/**
 * Chunks addressed by chunk coordinates.
 */
public interface BlockRegion {
	boolean chunkExists(int x, int z);

	Chunk getChunk(int x, int z);

	void populate(BlockRegion source, int x, int z);
}
