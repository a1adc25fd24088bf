/*
 * Map table: one row per map id, {4-digit id, tile file, tileset image, object file key}, and the
 * bus picture inside /mapobj/objGame.png.
 */
package unnamed;

/**
 * Static lookup data only; nothing here is created or changed at run time.
 */
public final class MapData {
	/**
	 * Ids are not contiguous, so a row's index differs from its id: "0100" is row 5 and "0900" is
	 * row 17. Every row shares the same tileset image.
	 */
	public static String[][] mapTable = {
		{"0000", "/map/m0.dat", "/map/tiles.png", "m0"},
		{"0001", "/map/m1.dat", "/map/tiles.png", "m1"},
		{"0002", "/map/m2.dat", "/map/tiles.png", "m2"},
		{"0003", "/map/m3.dat", "/map/tiles.png", "m3"},
		{"0004", "/map/m4.dat", "/map/tiles.png", "m4"},
		{"0100", "/map/m100.dat", "/map/tiles.png", "m100"},
		{"0200", "/map/m200.dat", "/map/tiles.png", "m200"},
		{"0201", "/map/m201.dat", "/map/tiles.png", "m201"},
		{"0202", "/map/m202.dat", "/map/tiles.png", "m202"},
		{"0203", "/map/m203.dat", "/map/tiles.png", "m203"},
		{"0204", "/map/m204.dat", "/map/tiles.png", "m204"},
		{"0300", "/map/m300.dat", "/map/tiles.png", "m300"},
		{"0301", "/map/m301.dat", "/map/tiles.png", "m301"},
		{"0500", "/map/m500.dat", "/map/tiles.png", "m500"},
		{"0501", "/map/m501.dat", "/map/tiles.png", "m501"},
		{"0700", "/map/m700.dat", "/map/tiles.png", "m700"},
		{"0800", "/map/m800.dat", "/map/tiles.png", "m800"},
		{"0900", "/map/m900.dat", "/map/tiles.png", "m900"}
	};
	/**
	 * Public, static and mutable, so any change made through it is seen by every reader.
	 */
	public static Rect busRegion = new Rect(0, 0, 80, 44);
}
