/*
 * A block position as a record, so equal positions match in sets and as map keys.
 */
package unnamed;

public record ChunkPosition(int x, int y, int z) {
}
