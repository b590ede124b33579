/*
 * Registers each biome by id in a shared 256-entry table on construction; id 0 is the default.
 */
package unnamed;

public class Biome {
	public static Biome[] biomeList = new Biome[256];
	public static Biome defaultBiome = new Biome(0);
	public final int biomeId;

	public Biome(int biomeId) {
		this.biomeId = biomeId;
		biomeList[biomeId] = this;
	}
}
