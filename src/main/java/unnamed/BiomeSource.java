package unnamed;

/**
 * Supplies the biome at world coordinates; the library's caller hands it in.
 */
public interface BiomeSource {
	Biome getBiome(int x, int z);
}
