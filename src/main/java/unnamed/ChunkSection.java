/*
 * Stores ids, metadata, block light and sky light for a 16-cube of a chunk in four 4096-byte
 * arrays, all indexed the same way. It also counts non-air cells, so a caller can find an all-air
 * section without a scan. Setters mask metadata and light to 4 bits, so those getters return 0 to
 * 15. Coordinates must each be 0 to 15, because nothing checks them.
 */
package unnamed;

/**
 * A 16x16x16 part of a chunk. Cells are indexed by local y << 8 | z << 4 | x.
 */
public class ChunkSection {
	private final int yBase;
	private final byte[] blockIds = new byte[4096];
	private final byte[] metadata = new byte[4096];
	private final byte[] blockLight = new byte[4096];
	private final byte[] skyLight = new byte[4096];
	/**
	 * Only setBlockId keeps this count, comparing the old id with the new one, so writing the same
	 * id twice does not count the cell twice.
	 */
	private int blockCount = 0;

	public ChunkSection(int yBase) {
		this.yBase = yBase;
	}

	public int getYBase() {
		return this.yBase;
	}

	public boolean isEmpty() {
		return this.blockCount == 0;
	}

	public int getBlockId(int x, int y, int z) {
		// The & 255 reads the signed byte as unsigned, so id 200, stored as -56, reads back as
		// 200.
		return this.blockIds[y << 8 | z << 4 | x] & 255;
	}

	public void setBlockId(int x, int y, int z, int id) {
		int oldId = this.getBlockId(x, y, z);
		if (oldId == 0 && id != 0) {
			++this.blockCount;
		} else if (oldId != 0 && id == 0) {
			--this.blockCount;
		}

		this.blockIds[y << 8 | z << 4 | x] = (byte) id;
	}

	public int getMetadata(int x, int y, int z) {
		return this.metadata[y << 8 | z << 4 | x];
	}

	public void setMetadata(int x, int y, int z, int meta) {
		this.metadata[y << 8 | z << 4 | x] = (byte) (meta & 15);
	}

	public int getBlockLight(int x, int y, int z) {
		return this.blockLight[y << 8 | z << 4 | x];
	}

	public void setBlockLight(int x, int y, int z, int value) {
		this.blockLight[y << 8 | z << 4 | x] = (byte) (value & 15);
	}

	public int getSkyLight(int x, int y, int z) {
		return this.skyLight[y << 8 | z << 4 | x];
	}

	public void setSkyLight(int x, int y, int z, int value) {
		this.skyLight[y << 8 | z << 4 | x] = (byte) (value & 15);
	}
}
