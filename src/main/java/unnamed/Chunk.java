/*
 * Chunk stores a 16 by 16 column of blocks as up to sixteen 16-high ChunkSections, together with a
 * per-column height map, a cache of precipitation heights, lazily filled biome bytes, tile
 * entities keyed by local position, and entities bucketed into 16-block vertical slices. Block
 * writes go through setBlockId, which runs the old and new Block callbacks, keeps tile entities in
 * step and then re-runs sky light for one column or the whole chunk. recalcAllLighting seeds sky
 * light from the top down; updateSkyLightColumn adjusts one column after a change; populate and
 * tickLighting walk columns and ask the world to relight air cells. onChunkLoad and onChunkUnload
 * hand tile entities and entity lists to the world, and the dirty flag feeds needsSave.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Chunk {
	/**
	 * This class only ever sets this to true, in getLightLevel, whenever a section holds positive
	 * sky light at the queried cell.
	 */
	public static boolean lightChanged = false;
	/**
	 * Indexed by y >> 4; a null entry reads as all air, and section i is built with y base i << 4.
	 */
	private ChunkSection[] sections = new ChunkSection[16];
	/**
	 * Indexed z << 4 | x; the byte -1 (255 unsigned) means the biome has not been looked up yet,
	 * and getBiome fills it in.
	 */
	private byte[] biomes = new byte[256];
	// -999 marks a column whose value has not been computed yet
	public int[] heightCache = new int[256];
	public boolean[] flags = new boolean[256];
	public boolean loaded;
    public World world;
	/**
	 * Indexed z << 4 | x; holds the first y, scanning downward, where the cell or the one below it
	 * has positive opacity, and canSeeSky compares against it.
	 */
	public int[] heightMap;
	public final int xPosition;
	public final int zPosition;
	/**
	 * Keys are ChunkPositions built from local x and z and world y.
	 */
	public Map tileEntities = new HashMap();
	/**
	 * Sixteen lists, one per 16-block vertical slice, chosen by floor(posY / 16) clamped to 0..15.
	 */
	public List[] entityLists;
	/**
	 * spreadLight skips a chunk whose flag is set when deciding which corner chunk to populate.
	 */
	public boolean lightDisabled = false;
	public boolean dirty = false;
	public boolean hasEntities = false;
	/**
	 * needsSave compares it with world.getTime(); nothing in this class assigns it.
	 */
	public long lastSaveTime = 0L;
	public boolean pending = false;
	/**
	 * Lowest heightMap value seen: recalcAllLighting resets it to Integer.MAX_VALUE and takes the
	 * minimum, while updateSkyLightColumn only ever lowers it.
	 */
	public int minHeight = 0;
	/**
	 * Cursor over the 4096 section-column entries that tickLighting walks; 4096 means there is
	 * nothing to do.
	 */
	private int tickIndex = 4096;
	public boolean populated = false;

	/**
	 * Builds an empty chunk with all sections null, sixteen empty entity lists, every heightCache
	 * entry at -999 and every biome byte unset.
	 */
	public Chunk(World world, int xPosition, int zPosition) {
		this.entityLists = new List[16];
		this.world = world;
		this.xPosition = xPosition;
		this.zPosition = zPosition;
		this.heightMap = new int[256];

		for (int i = 0; i < this.entityLists.length; ++i) {
			this.entityLists[i] = new ArrayList();
		}

		Arrays.fill(this.heightCache, -999);
		Arrays.fill(this.biomes, (byte) -1);
	}

	/**
	 * The input is laid out as x << 11 | z << 7 | y, so height is the column length; for example,
	 * the cell at x=1, z=2, y=70 is read from index 2048+256+70 = 2374 and goes into section 4 at
	 * local y 6.
	 */
	public Chunk(World world, byte[] blocks, int xPosition, int zPosition) {
		this(world, xPosition, zPosition);
		int height = blocks.length / 256;

		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				for (int y = 0; y < height; ++y) {
					// Masking with 255 turns the signed byte into an id from 0 to 255.
					int id = blocks[x << 11 | z << 7 | y] & 255;
					if (id != 0) {
						int sectionIndex = y >> 4;
						if (this.sections[sectionIndex] == null) {
							this.sections[sectionIndex] = new ChunkSection(sectionIndex << 4);
						}

						this.sections[sectionIndex].setBlockId(x, y & 15, z, id);
                        // Block light is seeded from the block's own light value; sky light is
                        // left for a later lighting pass.
                        this.sections[sectionIndex].setBlockLight(x, y & 15, z,
                                Block.lightValue[id]);
                    }
				}
			}
		}

		// getHeight returns the y base of the topmost allocated section, so shifting it gives that
		// section's index. For example, a top section of 7 gives 112 >> 4 = 7, so sections 0..6
		// are filled in as empty and no gap is left below the top.
		int sectionCount = this.getHeight() >> 4;

		for (int i = 0; i < sectionCount; ++i) {
			if (this.sections[i] == null) {
				this.sections[i] = new ChunkSection(i << 4);
			}
		}

	}

	public boolean isAt(int x, int z) {
		return x == this.xPosition && z == this.zPosition;
	}

	/**
	 * Uses the same z << 4 | x layout as the writers of heightMap.
	 */
	public int getHeightValue(int x, int z) {
		return this.heightMap[z << 4 | x];
	}

	/**
	 * Returns the bottom y of the highest non-null section, or 0 when there is none, so callers
	 * scan from this value + 15 to cover the whole section.
	 */
	public int getHeight() {
		for (int i = this.sections.length - 1; i >= 0; --i) {
			if (this.sections[i] != null) {
				return this.sections[i].getYBase();
			}
		}

		return 0;
	}

	/**
	 * Hands out the live array, so writes through it bypass the dirty flag and lighting.
	 */
	public ChunkSection[] getSections() {
		return this.sections;
	}

	/**
	 * For each column, scans from the top of the highest section down to y=1 and records the first
	 * y where the cell (seen from the top side) or the cell below (seen from side 1) is opaque. A
	 * column with no such cell keeps its previous heightMap value. The matching heightCache entry
	 * is cleared so getPrecipitationHeight recomputes it.
	 */
	public void recalcHeightMap() {
		int top = this.getHeight();

		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
                this.heightCache[x + (z << 4)] = -999;

                for (int y = top + 16 - 1; y > 0; --y) {
                    int opacity = Math.max(this.computeLightValue(x, y, z,
                            0, true), this.computeLightValue(x, y - 1,
                            z, 1, false));
                    if (opacity > 0) {
                        this.heightMap[z << 4 | x] = y;
                        break;
                    }
                }
            }
		}

		this.dirty = true;
	}

	/**
	 * Out-of-range y has already become id 0 in getBlockId; only ids outside blocksList produce
	 * null here.
	 */
	public Block getBlock(int x, int y, int z) {
		int id = getBlockId(x, y, z);
		if (id >= 0 && id < Block.blocksList.length) {
			return Block.blocksList[id];
		} else {
			return null;
		}
	}

	/**
	 * Returns the stored metadata only when the block reports that it uses metadata at the world
	 * position; otherwise it returns -1, which is what getLightOpacity then receives.
	 */
	public int getMetaIfMatch(Block block, int x, int y, int z) {
		if (block != null
                && block.usesMetadata((this.xPosition << 4) + x, y, (this.zPosition << 4)
                        + z)) {
			return getBlockMetadata(x, y, z);
		} else {
			return -1;
		}
	}

	/**
	 * Converts to world coordinates as chunk << 4 plus the local offset; for example, xPosition -2
	 * and x 3 give -32 + 3 = -29. A null block counts as opacity 0.
	 */
	public int computeLightValue(int x, int y, int z, int side,
			boolean top) {
		Block block = getBlock(x, y, z);
		if (block == null) {
			return 0;
		} else {
			int meta = getMetaIfMatch(block, x, y, z);
			return block.getLightOpacity((this.xPosition << 4) + x, y, (this.zPosition << 4)
                    + z, side, meta, top);
		}
	}

	/**
	 * Runs the same height scan as recalcHeightMap while tracking minHeight. Then, unless the
	 * provider has no sky, it pushes light down from 15 at the section top, subtracting at each y
	 * the larger of the opacity above (top side) and of the cell itself. For example, with clear
	 * air above, light stays 15 until a cell of opacity 3 drops it to 12. Values are written only
	 * while positive and only into existing sections, y=0 is never reached, and each written cell
	 * is marked for update.
	 */
	public void recalcAllLighting() {
		int top = this.getHeight();
		this.minHeight = Integer.MAX_VALUE;
		int baseX = this.xPosition << 4;
		int baseZ = this.zPosition << 4;

		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
                this.heightCache[x + (z << 4)] = -999;
                int worldX = baseX + x;
                int worldZ = baseZ + z;

                for (int y = top + 16 - 1; y > 0; --y) {
                    int opacity = Math.max(this.computeLightValue(x, y, z,
                            0, true), this.computeLightValue(x, y - 1,
                            z, 1, false));
                    if (opacity > 0) {
                        this.heightMap[z << 4 | x] = y;
                        if (y < this.minHeight) {
                            this.minHeight = y;
                        }
                        break;
                    }
                }

                if (!this.world.provider.hasNoSky) {
					int light = 15;
					int y = top + 16 - 1;

					do {
                        light -= Math.max(this.computeLightValue(x,
                                y + 1, z, 0, true),
                                this.computeLightValue(x, y, z, 1,
                                        false));
                        if (light > 0) {
							ChunkSection section = this.sections[y >> 4];
							if (section != null) {
								section.setSkyLight(x, y & 15, z, light);
                                this.world.markBlockForUpdate(worldX, y, worldZ);
                            }
						}
					} while (--y > 0 && light > 0);
				}
			}
		}

		this.dirty = true;
	}

	/**
	 * Recomputes one column's height after a change at y and relights the cells between the old
	 * and new height. The start is the higher of the old height and y, and it walks down while
	 * both the cell and the one below are transparent. For example, with the old height at 64 and
	 * a new opaque block at 70 passed as y=71, it stops at 71; cells 64..70 are sent to the world
	 * for a sky update and then attenuated from 15.
	 */
	private void updateSkyLightColumn(int x, int y, int z) {
		// Masked to 0..255 before use as the scan start.
		int oldHeight = this.heightMap[z << 4 | x] & 255;
		int newHeight = oldHeight;
		if (y > oldHeight) {
			newHeight = y;
		}

		while (newHeight > 0
                && this.computeLightValue(x, newHeight, z, 0, true) == 0
                && this.computeLightValue(x, newHeight - 1, z, 1, false) == 0) {
			--newHeight;
		}

		if (newHeight != oldHeight) {
            // World coordinates are chunk * 16 plus the local offset, the same as the << 4 form
            // used elsewhere.
            this.world.markBlocksDirtyVertical(x + this.xPosition * 16,
                    z + this.zPosition * 16, newHeight, oldHeight);
            this.heightMap[z << 4 | x] = newHeight;
            int worldX = this.xPosition * 16 + x;
            int worldZ = this.zPosition * 16 + z;
			if (!this.world.provider.hasNoSky) {
				// A lowered height exposes cells newHeight..oldHeight-1 to the open sky, so they
				// get full light at once.
				if (newHeight < oldHeight) {
					for (int i = newHeight; i < oldHeight; ++i) {
						ChunkSection section = this.sections[i >> 4];
						if (section != null) {
							section.setSkyLight(x, i & 15, z, 15);
							this.world.markBlockForUpdate((this.xPosition << 4) + x,
                                    i, (this.zPosition << 4) + z);
						}
					}
				} else {
					// A raised height shades cells that were lit, so the world recomputes their
					// sky light rather than this loop.
					for (int i = oldHeight; i < newHeight; ++i) {
						if (this.sections[i >> 4] != null) {
							this.world.updateLightByType(LightType.Sky,
                                    worldX, i, worldZ);
						}
					}
				}

                // Attenuates downward from the new height. Each cell costs at least 1 even when
                // transparent, so the loop ends within 15 steps. The loop consumes newHeight,
                // which is why the stored value is read back below.
                int light = 15;

                while (newHeight > 0 && light > 0)
                {
                    --newHeight;
                    int opacity = Math.max(this
                                    .computeLightValue(x,
                                            newHeight + 1, z, 0, true),
                            this.computeLightValue(x, newHeight, z, 1,
                                    false));

                    if (opacity == 0)
                    {
                        opacity = 1;
                    }

                    light -= opacity;

                    if (light < 0)
                    {
                        light = 0;
                    }

                    ChunkSection section = this.sections[newHeight >> 4];

                    if (section != null)
                    {
                        section.setSkyLight(x, newHeight & 15, z, light);
                    }
                }
			}

			// Re-read from the array because newHeight was decremented by the attenuation loop.
			int height = this.heightMap[z << 4 | x];
			if (height < this.minHeight) {
				this.minHeight = height;
			}

			this.dirty = true;
		}
	}

	/**
	 * Negative y or a section index of 16 or more reads as air (0), as does any null section.
	 */
	public int getBlockId(int x, int y, int z) {
		if (y < 0 || y >> 4 >= this.sections.length) {
			return 0;
		} else {
			ChunkSection section = this.sections[y >> 4];
			return section != null ? section.getBlockId(x, y & 15, z) : 0;
		}
	}

	/**
	 * Heights above the last section and null sections read as 0.
	 */
	public int getBlockMetadata(int x, int y, int z) {
		if (y >> 4 >= this.sections.length) {
			return 0;
		} else {
			ChunkSection section = this.sections[y >> 4];
			return section != null ? section.getMetadata(x, y & 15, z) : 0;
		}
	}

	public boolean setBlockId(int x, int y, int z, int id) {
		return this.setBlockId(x, y, z, id, 0);
	}

	/**
	 * Returns true only when the cell really changed and the new id is still in place after the
	 * removal callbacks.
	 */
	public boolean setBlockId(int x, int y, int z, int id, int meta) {
		int index = z << 4 | x;
		// heightCache stores one above the top solid or liquid cell, so a change at or above that
		// cell minus one may move it; for example, a cache of 65 is cleared for any y of 64 or
		// more.
		if (y >= this.heightCache[index] - 1) {
			this.heightCache[index] = -999;
		}

		// The height is captured before the write; the lighting branches below compare y against
		// this old value.
		int height = this.heightMap[index];
		int oldId = this.getBlockId(x, y, z);
		int oldMeta = this.getBlockMetadata(x, y, z);
		if (oldId == id && oldMeta == meta) {
			return false;
		} else {
			ChunkSection section = this.sections[y >> 4];
			boolean newSection = false;
			// Writing air into a missing section is a no-op. Otherwise a new section is made, and
			// if it sits at or above the column height it forces a full recalcAllLighting later.
			if (section == null) {
				if (id == 0) {
					return false;
				}

				section = this.sections[y >> 4] = new ChunkSection(y >> 4 << 4);
				newSection = y >= height;
			}

            int worldX = this.xPosition * 16 + x;
            int worldZ = this.zPosition * 16 + z;
			// On non-remote worlds the old block hears onBlockReplaced before the overwrite and
			// onBlockRemoved after it; remote worlds only drop the tile entity when the id
			// changes.
			if (oldId != 0 && !this.world.isRemote) {
				Block.blocksList[oldId].onBlockReplaced(this.world, worldX, y, worldZ, oldMeta);
			}

			section.setBlockId(x, y & 15, z, id);
			if (oldId != 0) {
				if (!this.world.isRemote) {
					Block.blocksList[oldId].onBlockRemoved(this.world, worldX, y, worldZ, oldId, oldMeta);
				} else if (Block.blocksList[oldId] instanceof BlockWithEntity && oldId != id) {
					this.world.removeTileEntity(worldX, y, worldZ);
				}
			}

			// A removal callback may have rewritten the cell; in that case the metadata is not
			// written and the call reports no change.
			if (section.getBlockId(x, y & 15, z) != id) {
				return false;
			} else {
				section.setMetadata(x, y & 15, z, meta);
				if (newSection) {
					this.recalcAllLighting();
				} else if (this.computeLightValue(x, y, z, 1, false) > 0) {
					if (y >= height) {
                        this.updateSkyLightColumn(x, y + 1, z);
                    }
				} else if (y == height - 1) {
                    this.updateSkyLightColumn(x, y, z);
                }

				// After onBlockAdded (non-remote only), a block with an entity gets a tile entity,
				// created here if getTileEntity finds or makes none, and its cached block info is
				// reset.
				if (id != 0) {
					if (!this.world.isRemote) {
                        Block.blocksList[id].onBlockAdded(this.world, worldX, y, worldZ);
                    }

					if (Block.blocksList[id] instanceof BlockWithEntity) {
						TileEntity tileEntity = this.getTileEntity(x, y, z);
						if (tileEntity == null) {
							tileEntity = ((BlockWithEntity) Block.blocksList[id]).createTileEntity(this.world);
							this.world.setTileEntity(worldX, y, worldZ, tileEntity);
						}

						if (tileEntity != null) {
							tileEntity.resetBlockInfo();
						}
					}
				} else if (oldId > 0 && Block.blocksList[oldId] instanceof BlockWithEntity) {
					TileEntity tileEntity = this.getTileEntity(x, y, z);
					if (tileEntity != null) {
						tileEntity.resetBlockInfo();
					}
				}

				this.dirty = true;
				return true;
			}
		}
	}

	/**
	 * Returns false for a missing section or unchanged metadata; otherwise it writes the value and
	 * copies it into the cell's tile entity.
	 */
	public boolean setBlockMetadata(int x, int y, int z, int meta) {
		ChunkSection section = this.sections[y >> 4];
		if (section == null) {
			return false;
		} else if (section.getMetadata(x, y & 15, z) == meta) {
			return false;
		} else {
			this.dirty = true;
			section.setMetadata(x, y & 15, z, meta);
			int id = section.getBlockId(x, y & 15, z);
			if (id > 0 && Block.blocksList[id] instanceof BlockWithEntity) {
				TileEntity tileEntity = this.getTileEntity(x, y, z);
				if (tileEntity != null) {
					tileEntity.resetBlockInfo();
					tileEntity.blockMetadata = meta;
				}
			}

			return true;
		}
	}

	/**
	 * Without a section, a cell gets the type's default if it can see the sky and 0 otherwise. Sky
	 * and Block are read from the section; any other type returns its default.
	 */
	public int getSavedLight(LightType type, int x, int y, int z) {
		ChunkSection section = this.sections[y >> 4];
		if (section == null) {
			return this.canSeeSky(x, y, z)?type.defaultValue:0;
		} else if (type == LightType.Sky) {
			return section.getSkyLight(x, y & 15, z);
		} else {
            return type == LightType.Block ? section.getBlockLight(x, y & 15, z) :
                    type.defaultValue;
        }
	}

	public void setSavedLight(LightType type, int x, int y, int z,
			int value) {
		// The new section must be in the array before recalcAllLighting runs, so that it receives
		// sky light before this value is written over it.
		ChunkSection section = this.sections[y >> 4];
		if (section == null) {
			section = this.sections[y >> 4] = new ChunkSection(y >> 4 << 4);
			this.recalcAllLighting();
		}

		// The chunk is marked dirty even when a sky write is skipped for a skyless provider.
		this.dirty = true;
        if (type == LightType.Sky) {
            if (!this.world.provider.hasNoSky) {
                section.setSkyLight(x, y & 15, z, value);
            }
        } else if (type == LightType.Block) {
            section.setBlockLight(x, y & 15, z, value);
        }
	}

	/**
	 * Returns the greater of (sky light minus skySubtract) and block light. For example, sky 15,
	 * subtract 11 and block 7 give max(4, 7) = 7. A negative difference is replaced by any block
	 * light that is larger, so with block light 0 the result is 0.
	 */
	public int getLightLevel(int x, int y, int z, int skySubtract) {
		ChunkSection section = this.sections[y >> 4];
        if (section == null) {
            // A missing section counts as open sky at the default level, reduced by skySubtract,
            // and 0 for a skyless provider.
            return !this.world.provider.hasNoSky
                    && skySubtract < LightType.Sky.defaultValue ?
                    LightType.Sky.defaultValue - skySubtract : 0;
        } else {
            int light = this.world.provider.hasNoSky ? 0 : section.getSkyLight(x, y & 15, z);
            if (light > 0) {
                Chunk.lightChanged = true;
            }

            light -= skySubtract;
            int blockLight = section.getBlockLight(x, y & 15, z);
            if (blockLight > light) {
                light = blockLight;
            }

            return light;
        }
	}

	/**
	 * Files the entity into the slice given by floor(posY / 16), clamped. For example, posY 70.5
	 * gives slice 4, posY -3 gives 0 and posY 300 gives 15. A chunk mismatch only prints a message
	 * and a stack trace; the entity is still added.
	 */
	public void addEntity(Entity entity) {
		this.hasEntities = true;
		int chunkX = MathHelper.floor(entity.posX / 16.0D);
		int chunkZ = MathHelper.floor(entity.posZ / 16.0D);
		if (chunkX != this.xPosition || chunkZ != this.zPosition) {
			System.out.println("Wrong location! " + entity);
			Thread.dumpStack();
		}

		int chunkY = MathHelper.floor(entity.posY / 16.0D);
		if (chunkY < 0) {
			chunkY = 0;
		}

		if (chunkY >= this.entityLists.length) {
			chunkY = this.entityLists.length - 1;
		}

		entity.addedToChunk = true;
		entity.chunkCoordX = this.xPosition;
		entity.chunkCoordY = chunkY;
		entity.chunkCoordZ = this.zPosition;
		this.entityLists[chunkY].add(entity);
	}

    /**
     * Relies on chunkCoordY, which addEntity set, to find the list that holds the entity.
     */
    public void removeEntity(Entity entity) {
        this.removeEntityAt(entity, entity.chunkCoordY);
    }

	/**
	 * Clamps the index the same way addEntity does, so an out-of-range index still reaches an end
	 * list.
	 */
	public void removeEntityAt(Entity entity, int index) {
		if (index < 0) {
			index = 0;
		}

		if (index >= this.entityLists.length) {
			index = this.entityLists.length - 1;
		}

		this.entityLists[index].remove(entity);
	}

	/**
	 * Clamps to 0..255, then looks at the sections containing y = minY, minY+16, and so on up to
	 * maxY; null sections and sections whose isEmpty is true count as empty.
	 */
	public boolean isEmptyBetween(int minY, int maxY) {
		if (minY < 0) {
			minY = 0;
		}

		if (maxY >= 256) {
			maxY = 255;
		}

		for (int y = minY; y <= maxY; y += 16) {
			ChunkSection section = this.sections[y >> 4];
            if (section != null && !section.isEmpty()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A cell sees the sky when it is at or above the column's height map value.
	 */
	public boolean canSeeSky(int x, int y, int z) {
		return y >= this.heightMap[z << 4 | x];
	}

	/**
	 * A missing entry is created only if the block reports hasTileEntity, and the cast relies on
	 * such blocks being BlockWithEntity. After the world places it, the map is read again so the
	 * result is whatever ended up stored. An invalid entry is dropped and null is returned.
	 */
	public TileEntity getTileEntity(int x, int y, int z) {
		ChunkPosition position = new ChunkPosition(x, y, z);
        TileEntity tileEntity =
                (TileEntity) this.tileEntities.get(position);

		if (tileEntity == null) {
			int id = this.getBlockId(x, y, z);
			if (id <= 0 || !Block.blocksList[id].hasTileEntity()) {
				return null;
			}

			tileEntity = ((BlockWithEntity) Block.blocksList[id]).createTileEntity(this.world);
			this.world.setTileEntity(this.xPosition * 16 + x, y,
                    this.zPosition * 16 + z, tileEntity);

            tileEntity = (TileEntity) this.tileEntities
                    .get(position);
		}

		if (tileEntity != null && tileEntity.isInvalid()) {
			this.tileEntities.remove(position);
			return null;
		} else {
			return tileEntity;
		}
	}

	/**
	 * Converts the world coordinates back to local x and z; the entity joins the world's loaded
	 * list only while the chunk is loaded.
	 */
	public void addTileEntity(TileEntity tileEntity) {
        this.setTileEntityAt(tileEntity.xCoord - this.xPosition * 16, tileEntity.yCoord,
                        tileEntity.zCoord - this.zPosition * 16, tileEntity);
		if (this.loaded) {
            this.world.loadedTileEntities.add(tileEntity);
		}

	}

	/**
	 * Coordinates and world are set on the tile entity even when it is not stored. It is validated
	 * and stored, replacing any entry at that position, only if the block there is a
	 * BlockWithEntity.
	 */
	public void setTileEntityAt(int x, int y, int z, TileEntity tileEntity) {
		ChunkPosition position = new ChunkPosition(x, y, z);
		tileEntity.setWorld(this.world);
		tileEntity.xCoord = this.xPosition * 16 + x;
		tileEntity.yCoord = y;
		tileEntity.zCoord = this.zPosition * 16 + z;
		if (this.getBlockId(x, y, z) == 0 || !(Block.blocksList[this.getBlockId(x, y, z)] instanceof BlockWithEntity)) {
			return;
		}

		tileEntity.validate();
        this.tileEntities.put(position, tileEntity);
	}

	/**
	 * Removes and invalidates the entry only while loaded; an unloaded chunk keeps its map
	 * untouched.
	 */
	public void removeTileEntity(int x, int y, int z) {
		ChunkPosition position = new ChunkPosition(x, y, z);
		if (this.loaded) {
            TileEntity tileEntity =
                    (TileEntity) this.tileEntities
                            .remove(position);
            if (tileEntity != null) {
				tileEntity.invalidate();
			}
		}

	}

	/**
	 * loaded is set first, so addTileEntity calls made while the world takes these objects already
	 * see the chunk as loaded.
	 */
	public void onChunkLoad() {
		this.loaded = true;
		this.world.addTileEntities(this.tileEntities.values());

		for (List list : this.entityLists) {
            this.world.loadEntities(list);
		}

	}

	/**
	 * Tile entities are only marked for removal in the world; the map is kept, so a later
	 * onChunkLoad hands the same objects back.
	 */
	public void onChunkUnload() {
		this.loaded = false;

		for (TileEntity tileEntity : (Collection<TileEntity>) this.tileEntities
                .values()) {
            this.world.markTileEntityForRemoval(tileEntity);
		}

		for (List list : this.entityLists) {
            this.world.unloadEntities(list);
		}

	}

	public void markDirty() {
		this.dirty = true;
	}

	/**
	 * The slice range is padded by 2 blocks on both sides because entities are filed by posY while
	 * their boxes extend around it; for example, minY 30 and maxY 33 scan slices 1..2. Parts of a
	 * matching entity are tested and added separately, and exclude is skipped at both levels.
	 */
	public void getEntitiesInBox(Entity exclude, AxisAlignedBB box, List result) {
		int minIndex = MathHelper.floor((box.minY - 2.0D) / 16.0D);
		int maxIndex = MathHelper.floor((box.maxY + 2.0D) / 16.0D);
		if (minIndex < 0) {
			minIndex = 0;
		}

		if (maxIndex >= this.entityLists.length) {
			maxIndex = this.entityLists.length - 1;
		}

		for (int i = minIndex; i <= maxIndex; ++i) {
			List list = this.entityLists[i];

			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Entity entity = (Entity) iterator.next();
                if (entity != exclude && entity.boundingBox.intersectsWith(box)) {
                    result.add(entity);
                    Entity[] parts = entity.getParts();
                    if (parts != null) {
                        for (int j = 0; j < parts.length; ++j)
                        {
                            Entity part = parts[j];

                            if (part != exclude
                                    && part.boundingBox.intersectsWith(box))
                            {
                                result.add(part);
                            }
                        }
                    }
                }
            }
		}
	}

    /**
     * Unlike getEntitiesInBox, both bounds are clamped in both directions, so a box wholly above
     * the top (for example minY 300, maxY 310) still scans slice 15. There is no exclusion and no
     * part lookup, and a null selector accepts every entity of the class.
     */
    public void getEntitiesInBoxOfClass(Class entityClass, AxisAlignedBB box,
            List result, EntitySelector selector) {
        int minIndex = MathHelper.floor((box.minY - 2.0D) / 16.0D);
        int maxIndex = MathHelper.floor((box.maxY + 2.0D) / 16.0D);

        if (minIndex < 0)
        {
            minIndex = 0;
        }
        else if (minIndex >= this.entityLists.length)
        {
            minIndex = this.entityLists.length - 1;
        }

        if (maxIndex >= this.entityLists.length)
        {
            maxIndex = this.entityLists.length - 1;
        }
        else if (maxIndex < 0)
        {
            maxIndex = 0;
        }

        for (int i = minIndex; i <= maxIndex; ++i)
        {
            List list = this.entityLists[i];

            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                Entity entity = (Entity) iterator.next();

                if (entityClass.isAssignableFrom(entity.getClass()) && entity.boundingBox.intersectsWith(box) && (selector == null || selector.matches(entity)))
                {
                    result.add(entity);
                }
            }
        }
    }

	/**
	 * With force, a chunk with entities needs saving whenever the time differs from lastSaveTime;
	 * without it, only once the time is at least 600 past lastSaveTime. Otherwise the dirty flag
	 * decides.
	 */
	public boolean needsSave(boolean force) {
		if (force) {
            if (this.hasEntities
                    && this.world.getTime() != this.lastSaveTime) {
                return true;
            }
		} else if (this.hasEntities
                && this.world.getTime() >= this.lastSaveTime + 600L) {
            return true;
        }

        return this.dirty;
	}

    /**
     * The parenthesised products are computed as int and then widened, the z-squared term is
     * multiplied as a long, and because + binds tighter than ^, seed is XORed with the whole sum.
     */
    public Random getRandom(long seed) {
        return new Random(this.world.getSeed() + (long) (this.xPosition
                * this.xPosition * 4987142) + (long) (this.xPosition * 5947611)
                + (long) (this.zPosition * this.zPosition) * 4392871L
                + (long) (this.zPosition * 389711) ^ seed);
    }

	public boolean isEmpty() {
		return false;
	}

    /**
     * Treating this chunk as the one at (x, z), it checks each of the four 2 by 2 squares that
     * have (x, z) as a corner. For each square whose four chunks exist and whose lowest corner
     * chunk does not have lightDisabled set, it calls region.populate on that corner.
     */
    public void spreadLight(BlockRegion region, BlockRegion source, int x, int z) {
        if (!this.lightDisabled && region.chunkExists(x + 1, z + 1) && region.chunkExists(x, z + 1) && region.chunkExists(x + 1, z)) {
            region.populate(source, x, z);
        }

        if (region.chunkExists(x - 1, z) && !region.getChunk(x - 1, z).lightDisabled && region.chunkExists(x - 1, z + 1) && region.chunkExists(x, z + 1)) {
            region.populate(source, x - 1, z);
        }

        if (region.chunkExists(x, z - 1) && !region.getChunk(x, z - 1).lightDisabled && region.chunkExists(x + 1, z - 1) && region.chunkExists(x + 1, z)) {
            region.populate(source, x, z - 1);
        }

        if (region.chunkExists(x - 1, z - 1) && !region.getChunk(x - 1, z - 1).lightDisabled && region.chunkExists(x, z - 1) && region.chunkExists(x - 1, z)) {
            region.populate(source, x - 1, z - 1);
        }

    }

    /**
     * Scans down from the top of the highest section to y=1 for the first solid or liquid cell and
     * caches one above it. For example, ground at 63 caches 64, and a column with no such cell
     * caches -1. setBlockId clears the entry when a change could move it.
     */
    public int getPrecipitationHeight(int x, int z) {
        int index = x | z << 4;
        int height = this.heightCache[index];

        if (height == -999)
        {
            int y = this.getHeight() + 15;
            height = -1;

            while (y > 0 && height == -1)
            {
                int id = this.getBlockId(x, y, z);
                // Id 0 is treated as air without indexing blocksList.
                Material material = id == 0 ? Material.air : Block.blocksList[id].material;

                if (material.isSolid() || material.isLiquid())
                {
                    height = y + 1;
                }
                else
                {
                    --y;
                }
            }

            this.heightCache[index] = height;
        }

        return height;
    }

    public ChunkCoordIntPair getChunkCoords() {
        return new ChunkCoordIntPair(this.xPosition, this.zPosition);
    }

	/**
	 * Replaces the array as is; heightMap, heightCache and light values are not recomputed.
	 */
	public void setSections(ChunkSection[] sections) {
		this.sections = sections;
	}

	/**
	 * An unset byte reads as 255, so the source is asked once and its id is stored. An id with no
	 * biomeList entry yields defaultBiome, and since that id is stored too, later calls do the
	 * same without asking the source again.
	 */
	public Biome getBiome(int x, int z, BiomeSource source) {
		int id = this.biomes[z << 4 | x] & 255;
		if (id == 255) {
            id = source.getBiome((this.xPosition << 4) + x, (this.zPosition << 4)
                    + z).biomeId;
            this.biomes[z << 4 | x] = (byte) id;
		}

		return Biome.biomeList[id] == null?Biome.defaultBiome:Biome.biomeList[id];
	}

	public byte[] getBiomeArray() {
		return this.biomes;
	}

	public void setBiomeArray(byte[] biomes) {
		this.biomes = biomes;
	}

	/**
	 * Rebuilds the height map, then visits every section column in the same order as tickLighting.
	 * For example, i = 1234 gives section 2, x 13 and z 4. Each air cell in an existing section up
	 * to the column height is relit through the world. The inner loop breaks at the first y above
	 * the height because worldY only grows.
	 */
	public void populate() {
		this.recalcHeightMap();
		this.populated = true;

		for (int i = 0; i < 4096; ++i) {
			int sectionIndex = i % 16;
			int x = i / 16 % 16;
			int z = i / 256;
			ChunkSection section = this.sections[sectionIndex];
			if (section != null) {
				int worldX = (this.xPosition << 4) + x;
				int worldZ = (this.zPosition << 4) + z;
				int height = this.getHeightValue(x, z);

				for (int y = 0; y < 16; ++y) {
					int worldY = (sectionIndex << 4) + y;
					if (worldY > height) {
						break;
					}

					if (section.getBlockId(x, y, z) == 0) {
						this.world.updateAllLightTypes(worldX, worldY, worldZ);
					}
				}
			}
		}

	}

	/**
	 * Restarts the tickLighting cursor so the next calls walk all 4096 entries again.
	 */
	public void queueRelight() {
		this.tickIndex = 0;
	}

	/**
	 * Walks the same index order as populate, but spread over calls. In a missing section only
	 * cells on its faces (x, y or z equal to 0 or 15) are relit; in an existing section only air
	 * cells are, and in both cases only up to the column height.
	 */
	public void tickLighting() {
        // processes at most two columns of one section per call
        for (int i = 0; i < 2; ++i) {
            // tickIndex starts at 4096, so this returns at once until queueRelight sets it to 0.
            if (this.tickIndex >= 4096) {
                return;
            }

            // For example, tickIndex 4095 decodes to section 15, x 15 and z 15, the last entry.
            int sectionIndex = this.tickIndex % 16;
            int x = this.tickIndex / 16 % 16;
            int z = this.tickIndex / 256;
            // Advanced before the work, so the next call resumes at the following entry.
            ++this.tickIndex;
            int worldX = (this.xPosition << 4) + x;
            int worldZ = (this.zPosition << 4) + z;
            int height = this.getHeightValue(x, z);
            ChunkSection section = this.sections[sectionIndex];

            for (int y = 0; y < 16; ++y) {
                int worldY = (sectionIndex << 4) + y;

                if (worldY > height) {
                    break;
                }

                // && binds tighter than ||, so this reads as (no section and on a face) or
                // (section present and the cell is air).
                if (section == null && (y == 0 || y == 15 || x == 0 || x == 15 || z == 0 || z == 15) || section != null
                        && section.getBlockId(x, y, z) == 0) {
		            // Arguments follow updateNeighborLight's (x, z, y) order.
		            this.updateNeighborLight(worldX, worldZ, worldY);
	            }
            }
        }
	}

	/**
	 * Asks the world to update light at each of the six neighbours whose block has a positive
	 * light value, then always at the cell itself.
	 */
	private void updateNeighborLight(int x, int z, int y) {
        if (this.emitsLight(x, y - 1, z)) {
            this.world.updateLight(x, y - 1, z);
        }

        if (this.emitsLight(x, y + 1, z)) {
            this.world.updateLight(x, y + 1, z);
        }

        if (this.emitsLight(x - 1, y, z)) {
            this.world.updateLight(x - 1, y, z);
        }

        if (this.emitsLight(x + 1, y, z)) {
            this.world.updateLight(x + 1, y, z);
        }

        if (this.emitsLight(x, y, z - 1)) {
            this.world.updateLight(x, y, z - 1);
        }

        if (this.emitsLight(x, y, z + 1)) {
            this.world.updateLight(x, y, z + 1);
        }

        this.world.updateLight(x, y, z);
	}

	/**
	 * Cells in this chunk are read locally; others are read through the world.
	 */
	private boolean emitsLight(int x, int y, int z) {
		// >> 4 floors for negatives, so x = -1 lies in chunk -1, and & 15 maps it to local 15.
		if (x >> 4 == this.xPosition && z >> 4 == this.zPosition) {
            // A y outside the sections gives id 0 from getBlockId.
            int id = this.getBlockId(x & 15, y, z & 15);
			return Block.lightValue[id] > 0;
		} else {
            return Block.lightValue[this.world.getBlockId(x, y, z)] > 0;
        }
	}
}
