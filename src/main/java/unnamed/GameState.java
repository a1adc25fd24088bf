/*
 * State of the map the player is on or about to enter. loadMap reads the map's object file
 * (big-endian): the spots with their markers and labels, the chairs, the object sheets and the
 * three object layers, the NPCs and the special positions. The readers copy what they need and
 * then let GameState drop it; the entry points stay until release.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;

public final class GameState {
	public static int currentMapId;
	// stage map (100 or 300) the player left for a stage room
	public static int state;
	public static int lastZone = -1;
	public static boolean useSpawnPoint;
	public static boolean fixedView;
	public static int spawnX;
	public static int spawnY;
	public static String mapTileFile;
	public static String mapDataFile;
	public static String mapObjectFile;
	public static String defaultName = "Khách";
	public static NpcManager actorLayer;
	public static Point scorePosition, eventPosition, farmNamePosition, coopPosition, bucketPosition;
	public static Point[] points;
	public static byte[] states;
	public static Rect[] sizes;
	public static String[] labels;
	public static int[][][] labelPoints;
	public static Rect[] extras;
	public static String[] imagePaths;
	public static Rect[] mapRects, behindRects, frontRects;
	public static int[][][] mapTiles, behindTiles, frontPoints;
	public static int[] mapTileTypes, behindTypes, frontTypes;

	public static void loadMap(int mapId) {
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(
					resolvePath(MapData.mapTable[GameScreen.findMapIndex(mapId)][3])));
			fixedView = in.readByte() == 1;
			// spots: point (x < 0 = none), marker state, box (width 0 = default), label, label points
			int n = in.readShort();
			points = new Point[n];
			states = new byte[n];
			sizes = new Rect[n];
			labels = new String[n];
			labelPoints = new int[n][][];
			for (int i = 0; i < n; i++) {
				points[i] = readPoint(in);
				states[i] = in.readByte();
				sizes[i] = readRect(in);
				labels[i] = in.readUTF();
				labelPoints[i] = readRows(in, 2);
			}
			n = in.readShort();
			extras = new Rect[n];
			for (int i = 0; i < n; i++)
				extras[i] = readRect(in);
			imagePaths = new String[in.readShort()];
			for (int i = 0; i < imagePaths.length; i++)
				imagePaths[i] = in.readUTF();
			// ground, top and depth-sorted object layers: source rect, sheet, positions
			Rect[][] rects = new Rect[3][];
			int[][][][] places = new int[3][][][];
			int[][] types = new int[3][];
			for (int l = 0; l < 3; l++) {
				n = in.readShort();
				rects[l] = new Rect[n];
				places[l] = new int[n][][];
				types[l] = new int[n];
				for (int k = 0; k < n; k++) {
					rects[l][k] = readRect(in);
					types[l][k] = in.readByte();
					places[l][k] = readRows(in, 2);
				}
			}
			mapRects = rects[0];
			mapTiles = places[0];
			mapTileTypes = types[0];
			behindRects = rects[1];
			behindTiles = places[1];
			behindTypes = types[1];
			frontRects = rects[2];
			frontPoints = places[2];
			frontTypes = types[2];
			int[][] npcs = readRows(in, 3);
			actorLayer = new NpcManager(npcs, npcs.length);
			scorePosition = readPoint(in);
			eventPosition = readPoint(in);
			farmNamePosition = readPoint(in);
			coopPosition = readPoint(in);
			bucketPosition = readPoint(in);
			in.close();
		} catch (IOException e) {
			Debug.log(e.toString());
		}
	}

	private static Point readPoint(DataInputStream in) throws IOException {
		int x = in.readShort();
		int y = in.readShort();
		return x < 0 ? null : new Point(x, y);
	}

	private static Rect readRect(DataInputStream in) throws IOException {
		int x = in.readShort();
		int y = in.readShort();
		int w = in.readShort();
		int h = in.readShort();
		return w == 0 ? null : new Rect(x, y, w, h);
	}

	// a count, then that many rows of short values
	private static int[][] readRows(DataInputStream in, int cols) throws IOException {
		int[][] rows = new int[in.readShort()][cols];
		for (int i = 0; i < rows.length; i++)
			for (int j = 0; j < cols; j++)
				rows[i][j] = in.readShort();
		return rows;
	}

	public static Point getEntryPoint(int i) {
		return points[i];
	}

	public static String resolvePath(String key) {
		return "/mapobj/" + key + ".dat";
	}

	// the screen has taken the NPC layer
	public static void prepare() {
		actorLayer = null;
	}

	// MapMarkers has copied the marker states and boxes
	public static void clearPending() {
		states = null;
		sizes = null;
	}

	// MapMarkers has copied the chairs
	public static void clearSelection() {
		extras = null;
	}

	// EntityRegistry has built its layers and labels
	public static void refreshLayers() {
		imagePaths = null;
		mapRects = behindRects = frontRects = null;
		mapTiles = behindTiles = frontPoints = null;
		mapTileTypes = behindTypes = frontTypes = null;
		labels = null;
		labelPoints = null;
	}

	public static void release() {
		refreshLayers();
		clearPending();
		clearSelection();
		points = null;
		actorLayer = null;
		scorePosition = eventPosition = farmNamePosition = coopPosition = bucketPosition = null;
	}

	public static int currentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static boolean isLargeScreen() {
		return GameData.screenWidth >= 240;
	}
}
