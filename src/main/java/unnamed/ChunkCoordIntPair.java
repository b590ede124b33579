/*
 * Chunk coordinates as a record, so equal pairs match as World's chunk-map keys.
 */
package unnamed;

public record ChunkCoordIntPair(int x, int z) {
}
