/**
 * Constant lookup tables for the game, all public static arrays read by index from other classes;
 * nothing here computes. Midlet2010090917553893.loadImage treats its integer id as a position in
 * the image path table, which is how MapPanel and MenuScreen fetch their pictures. Many tables
 * come in rows of eight, four or three entries. Parallel tables such as the three layer arrays
 * must be read with one shared index kept inside their common length.
 */
public class GameData implements GameConstants {

	/**
	 * Position is the id given to loadImage: 1 and 2 are the menu logo and background, 36 is the
	 * paper tile behind the map panel and 38 is the map icon sheet.
	 */
	public static final String[] imagePaths = {"/monternet.png", "/tt.png",
			"/menu_bg.png", "/player.png", "/tilesmap.png",
			"/player_face.png", "/items.png",
			"/bullet_rifle.png", "/bullet_rocket.png", "/bullet_flamer.png",
			"/fx_fire.png", "/fx_spark.png", "/brush_1_1.png", "/brush_3_1.png",
			"/brush_3_2.png", "/brush_3_3.png", "/brush_3_4.png",
			"/brush_4_1.png", "/brush_4_2.png", "/brush_5_1.png",
			"/gestapo.png", "/mainCPU.png", "/brush_1_2.png",
			"/brush_1_3.png", "/hud_bottom_bg.png", "/hud_top_bg.png",
			"/weapon_1.png", "/weapon_2.png", "/weapon_3.png", "/weapon_4.png",
			"/brush_5_1b.png", "/weapon_1_2.png",
			"/weapon_2_2.png", "/weapon_3_2.png", "/weapon_4_2.png",
			"/hud_selected.png", "/paper_bg.png", "/player_dead.png",
			"/landmapIcons.png",
			"/gestapoDied.png", "/xplosion.png",
			"/laver.png",
			"/176-208.png", "/176-208.png"};

	public static final byte[][] directionVectors = {{0, -5}, {5, -3}, {7, 0},
			{5, 3}, {0, 5}, {-5, 3}, {-7, 0}, {-5, -3}};

	public static final byte[][] spriteOffsets = {{10, -6}, {17, 2}, {21, 8},
			{14, 14}, {4, 21}, {2, 14}, {-4, 8}, {1, 1}};

	/**
	 * Three groups, each holding eight {x, y} pairs, so lookups take a group index and then an
	 * entry in 0..7.
	 */
	public static final byte[][][] frameOffsets = {{{1, -30}, {8, -26},
			{10, -16}, {6, -10}, {-6, -6}, {-8, -10}, {-13, -16}, {-10, -26}},
			{{-5, -9}, {0, 0}, {1, -6}, {0, 0}, {-8, 2}, {0, 0}, {-7, -6},
			{0, 0}}, {{10, -1}, {0, 0}, {5, 6}, {0, 0}, {9, 5}, {0, 0}, {8, 6},
			{0, 0}}};

	public static final byte[][] weaponStats = {{30, 30, 6, 99}, {15, 30, 3, 33}};

	public static final byte[] bulletDamage = {8, 13, 50, 5};

	public static final long[] fireDelays = {500, 150, 1500, 90};

	public static final byte[][] weaponOffsets = {{0, 0}, {38, 0}, {0, 17},
			{38, 17}};

	public static final int[] headingTransforms = {0, 0, 5, 5, 3, 3, 6, 2};

	/**
	 * Two rows of eight; every entry lies in 0..7, so any value read here stays a valid index into
	 * the eight-entry tables above.
	 */
	public static final byte[][] steerDirections = {{6, 7, 0, 5, 6, 7, 4, 5},
			{2, 3, 4, 1, 2, 3, 0, 1}};

	/**
	 * layerImageIds, layerTileTypes and layerModes each have five rows, so a shared index must stay
	 * in 0..4.
	 */
	public static final byte[][] layerImageIds = {{12, 22, 23},
			{13, 14, 15, 16}, {17}, {18}, {19, 30}};

	public static final byte[][] layerTileTypes = {{125}, {122, 123, 121}, {127},
			{126}, {124}};

	public static final byte[] layerModes = {-3, -5, -4, -4, -6};

	public static final int[] tankHealth = {30, 50, 70};

	public static final int[] spawnerHealth = {70, 90, 110};

	public static final int[] turretHealth = {300, 350, 400};

	public static final long[] itemReturnTimes = {20000L, 25000L, 30000L};

	public static final long[] spawnIntervals = {15000L, 10000L, 5000L};

	public static final String[] soundPaths = {"/pistol.wav", "/rifle.wav",
			"/rocket.wav", "/flamer.wav", "/explosion.wav", "/pickup.wav",
			"/menu_select.wav", "/hurt.wav"};

	/**
	 * Frames in each bullet sheet, which SpriteManager cuts side by side.
	 */
	public static final byte[] bulletFrameCounts = {1, 2, 4};

	public static final long[] respawnDelays = {5000, 4200, 3400};
}
