/*
 * Loads one scene of the game world and scrolls a 640x360 viewport across it. enter() loads the
 * scene's sub-room table, tile modules and resource set, then parses the map file of the current
 * sub-room into drawable layers and spawn lists. Each frame, adjust(...) moves roompos toward a
 * followed sprite or a fixed point, layer1/layer2 draw relative to it, and test() reports when the
 * player crosses a door. changeRoom() then switches the scene or sub-room according to
 * GameData.vars[25]. Scene state lives in static fields shared by every instance, and
 * resetVisited() must have filled visited before the first enter, because markVisited and
 * updateTracking index into it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {

	/**
	 * Sizes visited, and test() uses roomCount - 1 as the last scene when deciding whether an exit
	 * may leave the scene.
	 */
	public static byte roomCount = (byte) 37;

	// number of sub-rooms in each scene
	public static byte roomTiles[] = new byte[]{
		6, 
		12, 
		1, 
		17, 
		12, 
		6, 
		1, 
		17,
		14,
		7, 
		12,
		1,
		8, 
		16, 
		17, 
		1,
		16, 
		19,
		24, 
		1,
		23, 
		23, 
		8, 
		1, 
		12, 
		7, 
		22, 
		23, 
		1, 
		6, 
		12, 
		21, 
		1, 
		22,
		23,
		23,
		28};

	/**
	 * markVisited writes row 1, setting a group of neighbouring scene entries to 1 at once;
	 * nothing in this class writes row 0.
	 */
	public static byte rmstr [][] = {
		
		{0, 1, 1, 1, 1, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0}, {0, 1, 1, 1, 1, 1, 1, 1,
		1, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0}};

	public static byte rmz	[]	=
	{	
		-1, 
		8, 
		0, 
		10, 
		5,
		5,
		0,
		10, 
		9, 
		6,
		5, 
		0, 
		7, 
		9,
		5,
		0,
		8,
		16,
		11, 
		0, 
		10,
		9,
		0, 
		0, 
		5,
		0, 
		6,
		11,
		0, 
		0, 
		5, 
		9, 
		0, 
		9, 
		10, 
		13, 
		25};

		/**
		 * Index of the current sub-room within the scene. It selects the five-byte record
		 * mapRooms[subRoom * 5] and the slot visited[rm][subRoom]. leaveRoom sets it to -1.
		 */
		private static int subRoom = 0;
		/**
		 * Current scene number, or -1 when no scene is loaded. enter does the full scene reload
		 * only when the requested scene differs from this value.
		 */
		public static int rm = -1;
		/**
		 * Scene to enter next. It is set by setRoom or by a changeRoom table match, then passed to
		 * enter.
		 */
		private static int nr = -1;
		/**
		 * Target sub-room. test stores k / 5 for a found sub-room, or -2/-3 when the exit leaves
		 * the scene. placePlayer(ls, ...) and changeRoom read it afterwards.
		 */
		private static int ex = -1;
	  	/**
	  	 * Resource set currently loaded through Resources.loadMap. It is -1 until the first load
	  	 * and is handed to Resources.unloadMap before any replacement.
	  	 */
	  	private static int ml = -1;
	  	/**
	  	 * Theme chosen by getRoomTheme. It picks the mapmodule file and turns on the bottom image
	  	 * for themes 5 and 6.
	  	 */
	  	private static int ln = 0;
	  	/**
	  	 * Layout byte of the current sub-room record, which is also the map file number; getLayout
	  	 * returns it.
	  	 */
	  	private static int layout = 0;
	  	/**
	  	 * Side bit of the door that test last accepted (1, 2, 4 or 8). placePlayer uses it to place
	  	 * the player on the opposite edge of the destination.
	  	 */
	  	private static int exitSide = -1;

		/**
		 * Map size in pixels, i.e. cells times 20. Scrolling clamps roompos to mapWidth - 640 and
		 * mapHeight - 360.
		 */
		private int mapWidth, mapHeight;

		/**
		 * Computed in enter from roomOffsets, scaled by GameData.difficulty.
		 */
		public int bRoomOffset = 0;
		/**
		 * Grid cell of the scene under the viewport origin, filled by coord(); overview centres
		 * the minimap on it.
		 */
		public int bTileX;
		public int bTileY;

		/**
		 * mapX by mapY grid pre-filled with -1. Depth-2 records write index >> 3 into it directly;
		 * getLevel3 exposes it.
		 */
		private short [][] level3;
		/**
		 * One slot for depth-3 records, drawn by layer2. As with theTiles and scenery, each entry
		 * is a run of four shorts: cell x, cell y, module row, transform.
		 */
		private short [][] mapLayer2;
		/**
		 * Up to three depth-1 layers, drawn in order by layer1 at the viewport position.
		 */
		private short [][] theTiles;
		/**
		 * Two depth-0 layers: slot 0 is drawn without scrolling, and slot 1 scrolls at half speed
		 * and wraps.
		 */
		private short [][] scenery;
		/**
		 * Per scenery layer x/y scroll, recomputed by updateParallax(map) from roompos.
		 */
		private int [][] offset;

    	/**
    	 * Viewport origin in map pixels. y grows upward from the map bottom, which is why drawing
    	 * flips with 360 - (...).
    	 */
    	private int [] roompos = new int [2];
		/**
		 * x, top edge (roompos y + 360), width and height of the visible area, filled by
		 * updateView.
		 */
		public int [] view = new int [4];
		/**
		 * Set by loadMapData: [2] and [3] are the sub-room layout's width and height in pixels,
		 * [0] is 0 and [1] repeats the height.
		 */
		public int [] bounds = new int [4];
	  
		/**
		 * Rows read by drawSpriteInForeground: [0] image slot via imgAttr, [1],[2] source x/y,
		 * [3],[4] width/height.
		 */
		private short [][] modules = null;
    	/**
    	 * Five bytes per sub-room: layout index, grid column, grid row, and at offset 4 a colour
    	 * index into colorTable for the minimap. enter loads it and leaveRoom nulls it.
    	 */
    	private byte[] mapRooms = null;
	  	
	  	// door triples per room layout: x, y, side mask
	  	private static byte [][] roomDoors = {{0,0,12},{0,0,4,3,0,8},{0,0,4,3,0,8},{0,0,4,3,0,8},
	  		{0,0,4,3,0,8},{0,0,4},{0,0,4,5,0,8},{0,0,4,5,0,8},
			{0,0,4,5,0,8},{0,0,4,5,0,8},{5,0,8},{0,0,12,0,1,4},
			{0,0,4,0,1,4},{0,0,8,0,1,8},{0,0,4,1,0,8},{0,0,4,1,0,8},
			{0,0,12},{0,0,4,1,0,8},{0,0,12},{0,0,12},
			{0,0,4,1,0,8},{0,0,4,1,0,8},{0,0,4,1,0,8},{0,0,4,3,0,8},{0,0,4,3,0,8},
			{0,0,4,3,0,8},{0,0,4,5,0,8},{0,0,4,5,0,8},{0,0,4,5,0,8},{5,0,8},{0,0,4},
			{0,0,4,0,2,4},{0,0,8,0,2,8},{0,0,12,0,2,4},{0,0,4,0,2,8},{0,0,12},{0,0,12},
			{0,0,4,1,0,8},{0,0,4,1,0,8},{0,0,4,1,0,8},{0,0,4,3,0,8},{0,0,4,3,0,8},
			{0,0,4,5,0,8},{0,0,4,5,0,8},{0,0,4,5,0,8},{3,0,8},{0,0,4},{0,0,4,0,2,4},
			{0,0,8,0,2,8},{0,0,4,0,2,12},{0,0,4,3,0,8},{0,0,12},{0,0,12},{0,0,4,1,0,8},
			{0,0,4,1,0,8},{0,0,4,1,0,8},{0,0,4,3,0,8},{0,0,4,3,0,8},{0,0,4,3,0,8},
			{0,0,4,5,0,8},{0,0,4,5,0,8},{3,0,8},{5,0,8},{0,0,4},{0,0,4,0,2,4},
			{0,0,8,0,2,8},{0,0,4,0,2,12},{0,0,4,0,2,8},{0,0,4,3,0,8},{0,0,12},{0,0,12},
			{0,0,4,1,0,8},{0,0,4,1,0,8},{0,0,4,3,0,8},{0,0,4,3,0,8},{0,0,4,5,0,8},
			{0,0,4,5,0,8},{0,0,4,3,0,8},{0,0,12},{0,0,12},{0,0,4,1,0,8},{0,0,4,1,0,8},
			{0,0,4,3,0,8},{0,0,4,3,0,8},{0,0,4,5,0,8},{0,0,4,5,0,8},{0,0,12},
			{0,0,4,1,0,8},{0,0,4,3,0,8},{0,0,4,3,0,8},{0,0,4,5,0,8},{0,0,4,5,0,8},
			{0,0,4,3,0,8},{0,0,12}};
			
			// width and height (in screens) per room layout
			private static byte [] roomSize = {1, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 6, 1, 6, 1, 6, 1, 6, 1, 6, 1, 1, 2, 1, 2, 1, 2, 2,
			1, 2, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2, 1, 2, 1, 2, 1, 4, 1, 4, 1, 4, 1, 6, 1, 6, 1, 6, 1, 6, 1, 6, 1, 1, 3, 1,
			3, 1, 3, 1, 3, 1, 1, 1, 1, 2, 1, 2, 1, 2, 1, 4, 1, 4, 1, 6, 1, 6, 1, 6, 1, 4, 1, 6, 1, 1, 3, 1, 3, 1, 3, 4,
			1, 1, 1, 1, 1, 2, 1, 2, 1, 2, 1, 4, 1, 4, 1, 4, 1, 6, 1, 6, 1, 4, 1, 6, 1, 6, 1, 1, 3, 1, 3, 1, 3, 1, 3, 4,
			1, 1, 1, 1, 1, 2, 1, 2, 1, 4, 1, 4, 1, 6, 1, 6, 1, 4, 1, 1, 1, 1, 1, 2, 1, 2, 1, 4, 1, 4, 1, 6, 1, 6, 1, 1,
			1, 2, 1, 4, 1, 4, 1, 6, 1, 6, 1, 4, 1, 1, 1};
		 
			/**
			 * One array per scene, sized by roomTiles in resetVisited. An entry of 1 marks a visited
			 * sub-room.
			 */
			public static byte[][] visited = new byte[roomCount][];
		  	/**
		  	 * Converts the 0..7 transform stored in layer records into the value passed to
		  	 * UiUtils.drawSpriteFrame. Entries 5 and 7 are exchanged and the rest map to themselves.
		  	 */
		  	private static int direction[] = {0, 1, 2, 3, 4, 7, 6, 5};
		  	
		  	/**
		  	 * Marker size animated by overview: 2, 4, ... 10, then back to 2.
		  	 */
		  	private static int pulse = 2;
	
			/**
			 * Minimap fill colours, indexed by the fifth byte of a sub-room record, so that byte
			 * must be 0..4.
			 */
			private static int[] colorTable = {0x00ff00, 0xff0000, 0x0000ff, 0xff00ff, 0x808080};
		
			/**
			 * Frame counts for the three phases of the room-name banner, indexed by vars[70].
			 */
			private static int [] pulseRate = {10, 5, 20};
		
			/**
			 * Resetting the shared statics first makes rm -1, so enter always takes the full
			 * scene-loading path for the new instance, even when it is the same scene as before.
			 */
			public Camera(int RoomID, int originRoomName){
			
			subRoom = 0;
			rm = -1;
			nr = -1;
			ex = -1;
	  		ml = -1;
	  		ln = 0;
	  		layout = 0;
	  		exitSide = -1;

			enter(this, RoomID, originRoomName);
		}

		/**
		 * Dispatches on vars[25]. Mode 1 changes scene through the roomReq table. Mode 0 moves to
		 * sub-room ex inside the current scene. Mode 2 enters the nr/ex pair set earlier by
		 * setRoom/setOffsetRoom. In modes 1 and 2 the player is placed after enter; in mode 0
		 * placement comes before it.
		 */
		public static void changeRoom(Camera map, LevelGrid ls){
			
			if(GameData.vars[25] == 1){
				// entries: room, sub-room, level type, target room, target sub-room
				byte[][] roomReq = { 
					{1, 11, 1, 2, 0}, {2, 0, 2, 1, 11},
					{2, 0, 1, 3, 0}, {3, 0, 2, 2, 0}, {3, 16, 1, 4, 0}, {4, 0, 2, 3, 16},
					{4, 11, 1, 5, 0}, {5, 0, 2, 4, 11}, {5, 5, 1, 6, 0}, {6, 0, 2, 5, 5},
					{6, 0, 1, 7, 0}, {7, 0, 2, 6, 0}, {7, 16, 1, 8, 0}, {8, 0, 2, 7, 16},
					{8, 13, 1, 9, 0}, {9, 0, 2, 8, 13}, {9, 6, 1, 10, 0}, {10, 0, 2, 9, 6},
					{10, 11, 1, 11, 0},	{11, 0, 2, 10, 11}, {11, 0, 1, 12, 0}, {12, 0, 2, 11, 0},
					{12, 7, 1, 13, 0},	{13, 0, 2, 12, 7},	{13, 15, 1, 14, 0}, {14, 0, 2, 13, 15},
					{14, 16, 1, 15, 0},	{15, 0, 2, 14, 16},	{15, 0, 1, 16, 0}, {16, 0, 2, 15, 0},
					{16, 15, 1, 17, 0}, {17, 0, 2, 16, 15},	{18, 23, 2, 19, 0}, {19, 0, 1, 18, 23},
					{19, 0, 2, 20, 0}, {20, 0, 1, 19, 0}, {20, 22, 2, 21, 0}, {21, 0, 1, 20, 22},
					{21, 22, 2, 22, 0}, {22, 0, 1, 21, 22}, {22, 7, 2, 23, 0}, {23, 0, 1, 22, 7},
					{23, 0, 2, 24, 0}, {24, 0, 1, 23, 0}, {24, 11, 2, 25, 0}, {25, 0, 1, 24, 11},
					{25, 6, 2, 26, 0}, {26, 0, 1, 25, 6},
					{26, 21, 2, 27, 0}, {27, 0, 1, 26, 21}, {27, 22, 2, 28, 0}, {28, 0, 1, 27, 22},
					{28, 0, 2, 29, 0}, {29, 0, 1, 28, 0}, {29, 5, 2, 30, 0}, {30, 0, 1, 29, 5},
					{30, 11, 2, 31, 0}, {31, 0, 1, 30, 11}, {31, 20, 2, 32, 0}, {32, 0, 1, 31, 20},
					{32, 0, 2, 33, 0}, {33, 0, 1, 32, 0}, {33, 21, 2, 34, 0}, {34, 0, 1, 33, 21},
					{34, 22, 1, 35, 0}, {35, 0, 2, 34, 22}, {35, 22, 1, 36, 0}, {36, 0, 2, 35, 22}	
					};
				// The first row matching the current scene, the current sub-room and the level
				// type wins. Example: rm 3, subRoom 16, facing 1 matches {3,16,1,4,0}, so the
				// player enters scene 4 at sub-room 0. With no match, nothing happens.
				for (int i = 0; i < roomReq.length; i++){
					if (rm == roomReq[i][0] && subRoom == roomReq[i][1] && ls.facing == roomReq[i][2]){
						nr = roomReq[i][3];
						ex = roomReq[i][4];
						enter(map, nr, ex);
						// Runs after enter, so mapRooms already belongs to the new scene and ex
						// indexes into it; type 1 sets a fixed height.
						placePlayer(ls, map, 1);
						return;
					}
				}
				return;
				}
				if(GameData.vars[25] == 0){
					// Must run before enter, because enter overwrites subRoom with ex, and the
					// vertical shift needs the old sub-room's row. Example: old row 2, new row 3
					// gives y -= 320.
					placePlayer(ls, map, 0);
					nr = rm;
					enter(map, nr, ex);
					return;
				}
				if(GameData.vars[25] == 2){
					enter(map, nr, ex);
					placePlayer(ls, map, 1);
				}
			}

			/**
			 * The scene-level work (roominfo, HUD slots 0..4, resource swap, theme modules, flags)
			 * runs only when the scene changes, and only then is vars[71] set to 1 to trigger the
			 * name banner. The sub-room steps (subRoom, visit marking, progress, map data, bottom
			 * image) run every time.
			 */
			private static void enter(Camera map, int RoomID, int originRoomName){
				if (rm != RoomID){
					// When stats[62] and [63] are both 1 and scene 1 is entered, [63] is
					// cleared and LevelGrid.degrade receives the new value.
					if (GameData.stats[62] == 1 && GameData.stats[63] == 1 && RoomID == 1) {		
						GameData.stats[63] = 0;
						LevelGrid.degrade(GameData.player, GameData.stats[63]);
					}

					rm = RoomID;

					byte[] roomOffsets = {2, 3, 4, 5, 8, 12, 13, 15, 18, 21, 25, 28, 30, 33, 35, 37, 39, 41, 44, 48,
						51, 54, 57, 60, 63, 66, 69, 72, 75, 78, 81, 84, 87, 90, 92, 95, 98};
					int[] multipliers = {1, 2, 3};
					int[] bases = {0, 100, 200};

				// Example: rm 4 with difficulty 1 gives roomOffsets[4] 8 * 2 + 100 = 116. difficulty
				// must be 0..2 to index multipliers and bases.
				map.bRoomOffset = roomOffsets[rm] * multipliers[GameData.difficulty] + bases[GameData.difficulty];

				// The scene number forms the name, e.g. scene 4 reads
				// "/data/roominfo/scene_4_roominfo.mid". If loading fails, the exception is only
				// printed and mapRooms keeps its earlier value.
				String mapFile = "/data/roominfo/scene_"+rm+"_"+"roominfo.mid";

				try {
					map.mapRooms = UiUtils.getData(UiUtils.load(mapFile));
					} catch (Exception e) {
					e.printStackTrace();
				}
				
					for (int i = 0; i < 5; i++) {
						Hud.clear(i);
					}
				// Frees the previous resource set before the new theme's set is loaded. On the
				// first entry ml is -1.
				Resources.unloadMap(ml);

				ln = getRoomTheme(rm);
				
					String moduleFile = "/data/mapmodule/mapmodule_"+ln+".mid";

					try {
						map.modules = UiUtils.getShortTable(UiUtils.load(moduleFile));
					} catch (Exception e) {
						e.printStackTrace();
				}

					// The assignment inside the call records the loaded set in ml, so the next
					// unload frees exactly this one.
					Resources.loadMap(ml = ln);
								
					GameData.stats[31] = 0;
	
					// Scenes with a single sub-room store their number in stats[58] and reset
					// [59]; player.places[1] follows the same test.
					if (roomTiles[rm] == 1){
					GameData.stats[58] = (short) rm;
					GameData.stats[59] = 0;
				}
					if (GameData.player != null){
						if (roomTiles[rm] == 1){
							GameData.player.places[1] = true;
						}else{
							GameData.player.places[1] = false;
						}
					}

					GameData.vars[71] = 1;
										
					// From scene 18 on, stats[0] becomes 1. That value shifts the sprite-layer
					// pick in loadMapData and changes which exits test accepts.
					if(rm >= 18){
						GameData.stats[0] = 1;
					}
		
			} else GameData.vars[71] = 0;
	
				// Set even when the scene is unchanged, so a same-scene call only switches
				// sub-room.
				subRoom = originRoomName;
			
			// vars[102] skips visit marking for one entry and is consumed here.
			if(GameData.vars[102] == 1){
				GameData.vars[102] = 0;
			}else{
				markVisited(map);
			}

			updateTracking();
		
			// The sub-room record's first byte is both the layout index and the map file number.
			layout = map.mapRooms[subRoom * 5];
		
			loadMapData(map, layout);
			
			// Only themes 5 and 6 get a 640x60 bottom buffer; every other theme releases it.
			if(ln == 5 || ln == 6){

				GameData.skyImage = Image.createImage(640, 60);
				GameData.cloudImage = UiUtils.loadImage("/data/image/btm.png");
				GameData.skyGraphics = GameData.skyImage.getGraphics();
				
			}else{
				GameData.skyImage = null;
				GameData.cloudImage= null;
				GameData.skyGraphics = null;
			}

		}

		/**
		 * Sets the rmstr[1] entries for the whole group containing rm, then marks
		 * visited[rm][subRoom]. Example: rm 5 sets indices 4, 5 and 6; rm 16 sets 16 and 17. Scene 0
		 * only reaches the visited mark.
		 */
		public static void markVisited(Camera map){
			switch(rm){

				case 1: case 2: case 3:
					rmstr[1][1] = 1;
					rmstr[1][2] = 1;
					rmstr[1][3] = 1;				
				break;
				case 4: case 5: case 6:
					rmstr[1][4] = 1;					
					rmstr[1][5] = 1;
					rmstr[1][6] = 1;			
				break;
				case 7: case 8:
					rmstr[1][7] = 1;					
					rmstr[1][8] = 1;			
				break;
				case 9: case 10: case 11: case 12:
					rmstr[1][9] = 1;					
					rmstr[1][10] = 1;
					rmstr[1][11] = 1;						
					rmstr[1][12] = 1;							
				break;
				case 13: case 14: case 15:
					rmstr[1][13] = 1;					
					rmstr[1][14] = 1;
					rmstr[1][15] = 1;							
				break;
				case 16:
					rmstr[1][16] = 1;					
					rmstr[1][17] = 1;						
				break;
				case 17: case 18: case 19: case 20: case 21:
					rmstr[1][17] = 1;					
					rmstr[1][18] = 1;
					rmstr[1][19] = 1;
					rmstr[1][20] = 1;
					rmstr[1][21] = 1;
				break;
				case 22: case 23: case 24: case 25:
					rmstr[1][22] = 1;					
					rmstr[1][23] = 1;
					rmstr[1][24] = 1;					
					rmstr[1][25] = 1;											
				break;	
				case 26: case 27:
					rmstr[1][26] = 1;					
					rmstr[1][27] = 1;
				break;
				case 28: case 29: case 30:
					rmstr[1][28] = 1;					
					rmstr[1][29] = 1;
					rmstr[1][30] = 1;
				break;
				case 31: case 32: case 33:
					rmstr[1][31] = 1;					
					rmstr[1][32] = 1;
					rmstr[1][33] = 1;
				break;				
				case 34: case 35: case 36:
					rmstr[1][34] = 1;					
					rmstr[1][35] = 1;
					rmstr[1][36] = 1;
				break;
				default:
				break;
		}
		
		visited[rm][subRoom] = 1;
				
	}

	/**
	 * Releases the resource set and scene arrays and sets rm and subRoom to -1, so the next enter
	 * reloads everything. A null map is ignored.
	 */
	public static void leaveRoom(Camera map) {
		if (map == null)
			return;

		Resources.unloadMap(ml);

		map.mapRooms = null;
		map.modules = null;

		GameData.skyImage = null;
		GameData.cloudImage= null;
		GameData.skyGraphics = null;

		GameData.sceneImage = null;

		rm = -1;
		subRoom = -1;
		
	}

	/**
	 * Allocates a zero-filled array per scene, resetting all progress. roomTiles has one entry per
	 * scene (37), matching roomCount.
	 */
	public static void resetVisited(){
		
		for (int i = 0; i < visited.length; i++)
		visited [i] = new byte[roomTiles[i]];
	}

	/**
	 * Sums every entry over the total number of sub-rooms and stores an integer percentage in
	 * vars[22]. Example: 120 of 480 entries set gives 25. It divides by the total, so visited
	 * must already be filled.
	 */
	public static void updateTracking(){
		int VisitedAmount = 0;
		int RoomsAmount = 0;
		for (int c = 0; c < visited.length; c++){
			RoomsAmount += visited[c].length;
		
			for (int l = 0; l < visited[c].length; l++){
				VisitedAmount += visited[c][l];
			}
		}

		GameData.vars[22] = (short) (VisitedAmount * 100 / RoomsAmount);
	}

	/**
	 * Like the other accessors below, it ignores the map argument and returns a shared static.
	 */
	public static int getTheme(Camera map){
		return ml;
	}

	public static void setRoom(Camera map, int newview) {
		nr = newview;
	}

	public static void setOffsetRoom(Camera map, int newcnum) {
		ex = newcnum;
	}

	public static int getRoom(Camera map){
		return rm;
	}

	public static int getId(Camera map){
		return subRoom;
	}

	public static int getLayout(Camera map){
		return layout;
	}

	/**
	 * Lookup by scene number with 37 entries. Example: scene 5 gives theme 5, which enables the
	 * bottom image in enter.
	 */
	public static int getRoomTheme (int room) {
		int[] city_room = {0, 3, 8, 3, 4, 5, 9, 2, 2, 4, 5, 10, 6,
		0, 0, 7, 1, 1, 1, 7, 0, 0, 6, 10, 5, 4, 2, 2, 9, 5, 4, 3, 8, 3, 3, 1, 1};
		return city_room[room];
	}
	
	/**
	 * The file format, after 6 skipped bytes, is a field-width byte n, then n-byte fields: layer
	 * count, mapX, mapY, and a first marker. A marker below -1 opens a layer: a depth byte, a
	 * 4-byte record count, and the next field. Records then follow while that field is >= 0: x,
	 * n-byte y, 4-byte index. A negative field ends the layer. The dis and is reads interleave on
	 * the same stream in file order.
	 */
	private static void loadMapData (Camera map, int room) {

  		byte[]temp = new byte [4];

		byte ground = -1;
		byte layer = -1;
		byte floor = -1;

  		short []spriteLayer = new short [0];
  		// one of the sprite layers 6..8 is picked at random
  		int wanted = 6 + UiUtils.random(2) + (GameData.stats[0] == 0 ? 0 : 1);
  		short []props = new short [0];
  		short []tiles = new short [0];
  		short []items = new short [0];

  		try {
  			InputStream is = UiUtils.load ("/data/map/map_" + room + ".mid");
  			DataInputStream dis = new DataInputStream (is);
  			dis.skip (6);
  			
			byte [] buffer = new byte [dis.readByte ()];
			
  			dis.read (buffer);
  			byte layers = (byte) UiUtils.value (buffer);
			dis.read (buffer);
  			int mapX = (int) UiUtils.value (buffer);
  			dis.read (buffer);
  			int mapY = (int) UiUtils.value (buffer);

		map.mapWidth = mapX * 20;
		map.mapHeight = mapY * 20;
			
			// roomSize holds width then height per layout, so layout L reads [L << 1] and [(L <<
			// 1) + 1]. Example: layout 2 is 4 wide, giving a unit of 360 and bounds[2] 1440, and 1
			// high, giving bounds[3] 320.
			if (roomSize [map.mapRooms [subRoom * 5] << 1] == 1)
			GameData.roomUnitWidth = 640;
			else
			GameData.roomUnitWidth = 360;

			map.bounds [2] = roomSize [map.mapRooms [subRoom * 5] << 1] * GameData.roomUnitWidth;
			map.bounds [3] = roomSize [(map.mapRooms [subRoom * 5] << 1) + 1] * 320;
			map.bounds [0] = 0;
			map.bounds [1] = map.bounds [3];	

			// floor, layer and ground start at -1 and are pre-incremented, so the first layer of
			// each depth lands in slot 0.
			map.scenery = new short [2][];
			map.offset = new int [2][2];
			map.level3 = new short [mapX][mapY];
			map.mapLayer2 = new short [1][];
			map.theTiles = new short [3][];

			UiUtils.fill (map.level3, (short) -1);
	
  			is.read (buffer);
  			short type = (short) UiUtils.value (buffer);

  			// An iteration runs only when the pending marker is below -1; otherwise it reads
  			// nothing.
  			for (int u = 0; u < layers; u++) {
  				if (type < -1) {
  					byte depth = dis.readByte ();
  					short px = 0;
  					
  					is.read (temp);
  					int slot = (int) UiUtils.value (temp);
  					is.read (buffer);
  					type = (short) UiUtils.value (buffer);
    			// Arrays are sized from the record count: four shorts per record, two for depth 9.
    			// Depth 2 writes straight into level3, and unknown depths read their records and
    			// drop them.
    			switch (depth) {
  						case 0:
  							map.scenery [++floor] = new short[slot << 2];
  							break;
  						case 1:
  							map.theTiles [++layer] = new short[slot << 2];
  							break;
  						case 3:
  							map.mapLayer2 [++ground] = new short[slot << 2];
  							break;
  						case 4:
  							tiles = new short[slot << 2];
  							break;
  						case 5:
  							props = new short[slot << 2];
  							break;
  						case 6: case 7: case 8:
  							if (wanted == depth)
  								spriteLayer = new short[slot << 2];
  							break;
  						case 9:
  							items = new short[slot << 1];
  							break;
  						default:
  							break;
  					}

  					// Each value >= 0 is the x of a new record. A negative value stops the layer,
  					// and if it is below -1 it is the marker that opens the next one.
  					while (type >= 0) {
  						short tx = type;
  						is.read (buffer);
  						short ty = (short) UiUtils.value (buffer);
  						is.read (temp);
  						short index = (short) UiUtils.value (temp);

  						switch (depth) {
  							case 0:
  								map.scenery [floor][px++] = (short)tx;
  								map.scenery [floor][px++] = (short)ty;
  								// The upper bits are the module row and the low three bits the
  								// transform. Example: index 43 gives module 5, transform 3.
  								map.scenery [floor][px++] = (short) (index >> 3);
  								map.scenery [floor][px++] = (short) (index & 7);
  								break;
  							case 1:
  								map.theTiles [layer][px++] = (short)tx;
  								map.theTiles [layer][px++] = (short)ty;
  								map.theTiles [layer][px++] = (short) (index >> 3);
  								map.theTiles [layer][px++] = (short) (index & 7);
  								break;   								
  							case 2:
  								map.level3 [tx][ty] = (short) (index >> 3);	
  								break;
  							case 3:
  								map.mapLayer2 [ground][px++] = (short)tx;
  								map.mapLayer2 [ground][px++] = (short)ty;
  								map.mapLayer2 [ground][px++] = (short) (index >> 3);
  								map.mapLayer2 [ground][px++] = (short) (index & 7);
  								break;
  							case 4:
  								// Spawn lists store pixel positions (cell times 20), while tile
  								// layers keep cell coordinates and are scaled at draw time.
  								tiles [px++] = (short) (tx * 20);
  								tiles [px++] = (short) (ty * 20);
  								// The net shift is -6, e.g. module 40 gives kind 34. A transform
  								// of 0 becomes 1 and any other value 2; sprite records below use
  								// the same encoding.
  								tiles [px++] = (short) ((index >> 3) - 34 + 28);
  								tiles [px++] = (short) ((index & 7) == 0 ? 1 : 2);
  								break;
  							case 5:
  								props [px++] = (short) (tx * 20);
  								props [px++] = (short) (ty * 20);
  								// Prop records keep the raw transform and shift the module down
  								// by 57.
  								props [px++] = (short) ((index >> 3) - 57);
  								props [px++] = (short) ((index & 7));
  								break;
  							case 6: case 7: case 8:
  								if (wanted == depth) {
  									spriteLayer [px++] = (short)tx;
  									spriteLayer [px++] = (short)ty;
  									// The net shift is -15.
  									spriteLayer [px++] = (short) ((index >> 3) - 19 + 4);
  									spriteLayer [px++] = (short) ((index & 7) == 0 ? 1 : 2);
  								}
  								break;
  							case 9:
  								items [px++] = (short) (tx * 20);
  								items [px++] = (short) (ty * 20);
  								break;
  							default:
  								break;
  						}
  						is.read (buffer);
  						type = (short) UiUtils.value (buffer);
  					}
  				}
  			}
  			is.close ();
  		} catch (Exception e) {
  			// If reading fails, the exception is only printed, and arrays filled so far are still
  			// handed on; unallocated ones stay empty.
  			e.printStackTrace ();
  		}
		
  		// Passes the parsed lists to GameScreen; this runs after both success and failure.
  		GameScreen.loadEntities(spriteLayer, map);
  		GameScreen.loadSprites(props);  		
  		GameScreen.loadTiles(tiles, map); 		
  		GameScreen.loadItems(items, map);
	}

	/**
	 * Draws the single depth-3 layer at the viewport position plus the caller's offset.
	 * loadMapData must have allocated mapLayer2[0].
	 */
	public static void layer2(Camera map, Image[] img, short[] imgAttr, int vx, int vy, Graphics g) {

		drawSpriteInForeground(map.mapLayer2 [0], img, imgAttr,
	map.roompos[0] + vx,
		map.roompos[1] + vy,
		map.modules, g, 0, 0, 640, 360);
		
	}

	/**
	 * Walks four-short records, skipping those whose module is negative. Screen x is cellX * 20 -
	 * vx; y is flipped, with th added so the bottom edge sits on the cell. Example: cell (3,2), vx
	 * 40, vy 0, th 20 gives tx 20 and ty 360 - (40 + 20) = 300. Anything outside 640x360 is
	 * culled.
	 */
	private static void drawSpriteInForeground(short[] sl, Image[] img, short[] imgAttr,
		int vx, int vy, short[][] spList, Graphics g, int cx, int cy, int cw, int ch) {

		if (sl.length == 0)
			return;

		g.setClip (0, 0, 640, 360);

		for (int i = 0; i < sl.length; i += 4) {
			if (sl [i + 2] >= 0) {
				short spr = sl [i + 2];
				short trans = sl [i + 3];
				short tw;
				short th;
				// odd transforms swap width and height
				if (trans != 0 && trans != 2 && trans != 4
						&& trans != 6) {
					tw = spList [spr][4];
					th = spList [spr][3];
				} else {
					tw = spList [spr][3];
					th = spList [spr][4];
				}

				int tx = sl [i] * 20 - vx;
				int ty = 360 - (sl [i + 1] * 20 - vy + th);

				if (UiUtils.rectVisible(tx , ty,
						tw, th, 0, 0, 640,
						360)) {
					// Anchor 20 is passed as is, and direction[] converts the stored transform
					// first.
					UiUtils.drawSpriteFrame(g, img[imgAttr[spList[spr][0]]], tx, ty, 20,
							direction[trans], spList[spr][1], spList[spr][2],
							spList[spr][3], spList[spr][4]);
				}
			}
		}

	}

	public static int getWidth(Camera map) {
		return map.mapWidth;
	}

	public static int getHeight(Camera map) {
		return map.mapHeight;
	}

	public static short[][] getLevel3(Camera map) {
		return map.level3;
	}

	/**
	 * Adds vars[90] to the viewport x; with no map, only that value is returned. getY does the
	 * same with vars[91].
	 */
	public static int getX(Camera map) {
		if (map == null) {
			return GameData.vars[90];
		}

		return map.roompos [0] + GameData.vars[90];
	}

	public static int getY(Camera map) {
		if (map == null) {
			return GameData.vars[91];
		}
		return map.roompos [1] + GameData.vars[91];
	}

	public static byte[] getRooms(Camera map) {
	  		return map.mapRooms;
	  	}

	/**
	 * vars[42] picks the followed sprite (0 the player, 1-3 effects/roles/props at index
	 * vars[43]). vars[30] picks the mode: 0 eases toward the sprite, 2 eases toward (vars[44],
	 * vars[45]), 1 and 3 snap through setOrigin and return true, and any other value returns
	 * false without moving. Returns true once both axes have arrived.
	 */
	public static boolean adjust(Camera map, LevelGrid active, Effect[] effects, Character[] roles, Sprite[] props) {
		boolean x = false;
		boolean y = false;

		byte facing = -1;
		int targetX = 0;
		int targetY = 0;
		Sprite target = null;

		if (GameData.vars[42] == 0){
    	   facing = active.facing;
	       targetX = active.x;
		   targetY = active.y;
		   target = active;
		}		
		else if (GameData.vars[42] == 1){
    	   facing = effects [GameData.vars[43]].facing;
	       targetX = effects [GameData.vars[43]].x;
		   targetY = effects [GameData.vars[43]].y;
		   target = effects [GameData.vars[43]];
		}
		else if (GameData.vars[42] == 2){
    	   facing = roles [GameData.vars[43]].facing;
	       targetX = roles [GameData.vars[43]].x;
		   targetY = roles [GameData.vars[43]].y;
		   target = roles [GameData.vars[43]];
		}
		else if (GameData.vars[42] == 3){
    	   facing = props [GameData.vars[43]].facing;
	       targetX = props [GameData.vars[43]].x;
		   targetY = props [GameData.vars[43]].y;
		   target = props [GameData.vars[43]];
		}

		int dx;
		int dy;

		if (GameData.vars[30] != 0 && GameData.vars[30] != 1) {
			dx = GameData.vars[44];
			dy = GameData.vars[45];
		} else {
			// Type-1 sprites are kept 213 px from the left edge and others 426 px, with a vertical
			// offset of 144.
			if (facing == 1)
				dx = targetX - 213;
			else
				dx = targetX - 426;

			dy = targetY - 144;
		}

		if (dx < 0)
			dx = 0;
		else if (dx > map.mapWidth - 640)
			dx = map.mapWidth - 640;

		if (dy < 0)
			dy = 0;
		else if (dy > map.mapHeight - 360)
			dy = map.mapHeight - 360;

		if (GameData.vars[30] != 0 && GameData.vars[30] != 2) {
			if (GameData.vars[30] != 1 && GameData.vars[30] != 3) {
				return false;
			}
			if (GameData.vars[42] == 0) {
				setOrigin(map, active, GameData.vars[44], GameData.vars[45]);
			} else if (GameData.vars[42] == 1) {
				setOrigin(map, effects[GameData.vars[43]], GameData.vars[44], GameData.vars[45]);
			} else if (GameData.vars[42] == 2) {
				setOrigin(map, roles[GameData.vars[43]], GameData.vars[44], GameData.vars[45]);
			} else if (GameData.vars[42] == 3) {
				setOrigin(map, props[GameData.vars[43]], GameData.vars[44], GameData.vars[45]);
			}
			return true;
		}

			/* Horizontal */
  		
			if (map.roompos [0] > dx) {

				// The step is a fraction of the distance scaled by speed / 10, capped at 40.
				// Example: distance 320 with speedClass nonzero gives 320 * 75 / 640 = 37, then 37
				// * 5 / 10 = 18 px. A distance of 8 gives a step of 0 and counts as arrived.
				if (GameData.vars[31] <= 0) { 
				
			        int a = (map.roompos [0] - dx) * 75 / 640;
			        a = a * (target.speedClass == 0 ? LevelGrid.speedFor (target) : 5) / 10;

			        int max = (a > 40 ? 40 : a);
  
   					map.roompos [0] -= ((map.roompos [0] - dx) > max) ? max : (map.roompos [0] - dx);
              
  					if (max == 0)
  						x = true;
              
				} else { //manual scroll
					// A positive vars[31] replaces easing with a fixed step per frame; the check
					// below stops it at the target.
					map.roompos [0] -= GameData.vars[31];
				}

				if (map.roompos [0] <= dx || map.roompos [0] <= 0) {
					map.roompos [0] = (dx < 0) ? 0 : dx;
					x = true;
				}

			} else if (map.roompos [0] < dx) {

				if (GameData.vars[31] <= 0) {
				
			        int a = (dx - map.roompos [0]) * 75 / 640;
			        a = a * (target.speedClass == 0 ? LevelGrid.speedFor (target) : 5) / 10;

			        int max = (a > 40 ? 40 : a);

                    map.roompos [0] += ((dx - map.roompos [0]) > max) ? max : (dx - map.roompos [0]);

  					if (max == 0)
  						x = true;

                } else { //manual scroll
					map.roompos [0] += GameData.vars[31];
				}

				if (map.roompos [0] >= dx || map.roompos [0] >= map.mapWidth - 640) {
					map.roompos [0] = (dx > map.mapWidth - 640) ? map.mapWidth - 640 : dx;
					x = true;
				}
				 
			} else {
				x = true;
			}

			// Re-clamps after stepping, because a manual step can overshoot either map edge.
			if (map.roompos [0] < 0) {
				map.roompos [0] = 0;
			}  	else if (map.roompos [0] > map.mapWidth - 640) {
				map.roompos [0] = map.mapWidth - 640;
			}			

			/* Vertical */

		if (map.roompos [1] > dy) {
		
			if (GameData.vars[31] <= 0) {

			        // The step is about 160 / 360 of the remaining distance. Example: 90 px gives
			        // 40. Distances of 2 px or less give 0 and count as arrived.
			        int b = (((map.roompos [1] - dy) * 20) << 3) / 360;

              map.roompos [1] -= ((map.roompos [1] - dy) > b) ? b : (map.roompos [1] - dy);
              
                    if (b == 0)
                    	y = true;
				
				} else { //manual scroll
					map.roompos [1] -= GameData.vars[31];
				}

				if (map.roompos [1] <= dy || map.roompos [1] <= 0) {
					map.roompos [1] = (dy < 0) ? 0 : dy;
					y = true;
				}

			} else if (map.roompos [1] < dy) {

			if (GameData.vars[31] <= 0) {

			        int b = (((dy - map.roompos [1]) * 20) << 3) / 360;

					map.roompos [1] += ((dy - map.roompos [1]) > b) ? b : (dy - map.roompos [1]);

                    if (b == 0)
                    	y = true;
			
				} else { //manual scroll
					map.roompos [1] += GameData.vars[31];
				}

				if (map.roompos [1] >= dy || map.roompos [1] >= map.mapHeight - 360) {
					map.roompos [1] = (dy > map.mapHeight - 360) ? map.mapHeight - 360 : dy;
					y = true;
				}
			} else {
				y = true;
			}

			if (map.roompos [1] < 0) {
				map.roompos [1] = 0;
			} else if (map.roompos [1] > map.mapHeight - 360) {
				map.roompos [1] = map.mapHeight - 360;
			}

			// Parallax offsets and view are refreshed after every move so drawing and bounds stay
			// in step.
			updateParallax(map);
			updateView(map);

				if (x && y) {
				return true;
			} else {
				return false;
			}
		}

	/**
	 * view[1] is the top edge because y grows upward from roompos y.
	 */
	private static void updateView(Camera map) {
		map.view[2] = 640;
		map.view[3] = 360;
		map.view[0] = map.roompos[0];
		map.view[1] = map.roompos[1] + map.view[3];
	}

		/**
		 * Modes 2 and 3 place the viewport exactly at (px, py); modes 0 and 1 centre it on the
		 * sprite with the same offsets adjust uses. Either way it is clamped and view is
		 * refreshed.
		 */
		public static void setOrigin(Camera map, Sprite follow, int px,
		int py) {
			    if (GameData.vars[30] != 0 && GameData.vars[30] != 1) {
			    	if (GameData.vars[30] == 2 || GameData.vars[30] == 3) {
						map.roompos[0] = px;
						map.roompos[1] = py;
			    	}
			} else {
	
	              byte facing = follow.facing;

				  int targetX = follow.x;
				  int targetY = follow.y;
	      
					if (facing == 1)
						map.roompos [0] = targetX - 213;
					else
						map.roompos [0] = targetX - 426;

					map.roompos [1] = targetY - 144;
			}

					// Bound checking

			if (map.roompos[0] < 0)
				map.roompos[0] = 0;
			else if (map.roompos[0] > map.mapWidth - 640)
				map.roompos[0] = map.mapWidth - 640;

			if (map.roompos[1] < 0)
				map.roompos[1] = 0;
			else if (map.roompos[1] > map.mapHeight - 360)
				map.roompos[1] = map.mapHeight - 360;

			updateParallax(map);
			updateView(map);

		}

		/**
		 * Converts the player position into a screen cell of the current sub-room and looks up
		 * that layout's door triples for that cell. For each side bit it builds a 4 px strip, runs
		 * Collision.overlapDistance against the player bounds, and on a result below 3000 finds the
		 * sub-room beyond the door. Returns ex when the exit is allowed, otherwise -1.
		 */
		public static int test(Camera map, LevelGrid ls) {

			//Check for room change
			
			int x = ls.x / GameData.roomUnitWidth;
			int y = ls.y / 320;

			byte[] t = roomDoors[map.mapRooms [subRoom * 5]];

			int rx = 0;
			int ry = 0;
			int rw = 0;
			int rh = 0;

				for (int i = 0; i < t.length; i += 3) {
					if (t[i] == x && t[i + 1] == y) {

						for (int e = 0; e < 4; e++) {

							int d = (t[i+2] & (1 << e));

							switch (d) {
								case 4:
								//left
								rx = x * GameData.roomUnitWidth;
								// Door strips span 300 px from 20 px below the cell's top edge,
								// since y grows upward.
								ry = (y + 1) * 320 - 20;
								rw = 4;
								rh = 300;
								break;
								case 8: 
								//right
								rx = (x + 1) * GameData.roomUnitWidth - 4;
								ry = (y + 1) * 320 - 20;
								rw = 4;
								rh = 300;
								break;
								default:
								break;
							}

							Sprite.setHitBox(ls, ls.hitBox);

							// The sub-room's grid origin plus the local cell gives the scene grid
							// cell. Example: a sub-room at column 3 with the player in cell 1 and
							// a right door gives c = 3 + 1 + 1 = 5.
							int c = map.mapRooms[subRoom * 5 + 1] + x;
							int r = map.mapRooms[subRoom * 5 + 2] + y;

							int cr = Collision.overlapDistance(rx, ry, rw, rh, ls.hitBox [0],
							ls.hitBox [1], ls.hitBox [2], ls.hitBox [3], d);
			
							if (cr < 3000) {
							switch (d) {
								case 1:
								//down
									r++;
								break;
								case 2:
								//up
									r--;
								break; 
								case 4:
								//left
									c--;
								break;
								case 8: 
								//right
									c++;
								break;
								default:
								break;
							}

							// find the sub-room containing (c, r); -2/-3 mean leaving the scene
							int k = 0;
							while (true) {
								if (k >= map.mapRooms.length) {
									// No sub-room covers the cell. The exit is -2 from sub-room 0
									// when facing and stats[0] match (2 with 0, or 1 with
									// 1); otherwise it is -3.
									ex = subRoom == 0 && (ls.facing == 2 && GameData.stats[0] == 0
											|| ls.facing == 1 && GameData.stats[0] == 1) ? -2 : -3;
									break;
								}
								if (c >= map.mapRooms[k + 1]
										&& c < map.mapRooms[k + 1] + roomSize[map.mapRooms [k] << 1]
										&& r >= map.mapRooms[k + 2]
										&& r < map.mapRooms[k + 2] + roomSize[(map.mapRooms [k] << 1) + 1]) {
									// Records are five bytes, so k / 5 is the sub-room index.
									ex = k / 5;
									break;
								}
								k += 5;
							}

							// Sides 1 and 2 always qualify; side 4 needs facing 2 and side 8
							// facing 1, each with actionFlags[0] == 1. Leaving the scene is
							// allowed only within scene ranges set by stats[0], while internal
							// sub-rooms always qualify, and no event may be active.
							if ((d == 1 || d == 2 || ((d == 4 && ls.facing == 2) || (d == 8 && ls.facing == 1)) && ls.actionFlags[0] == 1)
									&& ((ex == -2 || ex == -3) && (GameData.stats[0] == 0
											&& (rm == 1 && subRoom != 0 || rm > 1 && rm < 17 || rm == 17 && subRoom == 0)
											|| GameData.stats[0] == 1
											&& (rm == 18 && subRoom != 0 || rm > 18 && rm < roomCount - 1 || rm == roomCount - 1 && subRoom == 0))
										|| ex >= 0)
									&& Collision.activeScript == -1) {
								exitSide = d;
								return ex;
							}
							}
						}
					}
				}

			return -1;
		}

	/**
	 * Places the player after a transition, using exitSide: a left exit puts x near the right edge
	 * of the destination and a right exit puts it at 14. type 0 keeps the height, shifted by the
	 * row difference between the subRoom and ex records; type 1 sets y to 60. Other sides leave the
	 * position alone.
	 */
	private static void placePlayer(LevelGrid ls, Camera map, int type) {
		byte [] p1 = map.mapRooms;
		int s = subRoom * 5;
		int pd = ex * 5;

		switch (exitSide) {
			case 4: {

				int gx;

				// Example: a destination 4 screens wide uses unit 360, so x = 4 * 360 - 20 = 1420.
				if (roomSize [map.mapRooms [ex * 5] << 1] == 1)
					gx = 640;
				else
					gx = 360;

				if (type == 0) {
					ls.x = roomSize[p1[pd] << 1] * gx - 20;
					ls.y -= (p1[pd + 2] - p1[s + 2]) * 320;
					return;
				}
				if (type == 1) {
					ls.x = roomSize[p1[pd] << 1] * gx - 20;
					ls.y = 60 ;
					return;
				}
			break;
			}
		case 8:
			if (type == 0) {
				ls.x = 14;
				ls.y -= (p1[pd + 2] - p1[s + 2]) * 320;
				return;
			}
			if (type == 1) {
				ls.x = 14;
				ls.y = 60 ;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Draws scenery first and tile layers after, so tiles cover the background.
	 */
	public static void layer1(Camera map, Image[] img, short[] imgAttr, int vx, int vy, Graphics g) {

		updateParallax(map);

		for (int i = 0; i < 2; i++) {
			if (map.scenery[i] != null) {
				if (i == 0)
					drawSpriteInForeground(map.scenery[i], img, imgAttr, map.offset[i][0]
						+ vx, map.offset[i][1] + vy, map.modules, g, 0, 0, 640,
							360);
				else if (i == 1){
						// wrapping parallax layer: draw two copies side by side
						int f = map.offset[i][0] / 640;
						drawSpriteInForeground(map.scenery[i], img, imgAttr, map.offset[i][0] - 640
							* f + vx, map.offset[i][1] + vy, map.modules, g, 0, 0, 640,
								360);
						drawSpriteInForeground(map.scenery[i], img, imgAttr, map.offset[i][0] - 640 * (f + 1)
							+ vx, map.offset[i][1] + vy, map.modules, g, 0, 0, 640, 360);

				}
			}
		}

		// a map with fewer than three depth-1 layers leaves the last slots null
		for (int i = 0; i < map.theTiles.length; i++) {
		if (map.theTiles [i] != null)
		drawSpriteInForeground(map.theTiles [i], img, imgAttr,
		map.roompos[0] + vx,
		map.roompos[1] + vy, map.modules,
		g, 0, 0, 640, 360);
	} 

	}

	/**
	 * Layer 0 stays fixed; layer 1 moves at half the viewport speed.
	 */
	private static void updateParallax(Camera map) {

		map.offset[0][0] = 0;
		map.offset[0][1] = 0;

		map.offset[1][0] = map.roompos [0] >> 1;
		map.offset[1][1] = 0;

	}

	public static void coord(Camera map) {

		// Example: viewport x 800 with unit 360 is screen 2 inside the sub-room, plus the
		// sub-room's grid column.
		map.bTileX = map.roompos [0] / GameData.roomUnitWidth + map.mapRooms [subRoom * 5 + 1];
		map.bTileY = map.roompos [1] / 320 + map.mapRooms [subRoom * 5 + 2];

	}

	/**
	 * Draws the scene minimap at 20 px per grid cell, centred at (320,180) on bTileX/bTileY, with
	 * rows flipped upward. Passes: a white halo 2 px larger per sub-room; a fill in grey when the
	 * colour index is 0 and the sub-room is unvisited, otherwise from colorTable; a white outline
	 * for visited ones; then door marks; finally the player marker.
	 */
	public static void overview(Camera map, int rx, int ry) {

		int w1 = 0;
		int h1 = 0;
		int w2 = 0;
		int h2 = 0;

		Graphics g = GameScreen2.backGraphics;

		int col1 = 0xff0000;
		int col2 = 0x808080;
		int col3 = 0xffffff;

		int baseX = rx + map.mapRooms [subRoom * 5 + 1] * GameData.roomUnitWidth;
		int baseY = ry + map.mapRooms [subRoom * 5 + 2] * 320;

		g.setClip (0, 0, 640, 360);

		for (int i = 0; i < map.mapRooms.length; i += 5) {
			w1 = roomSize[map.mapRooms [i] << 1];
			h1 = roomSize[(map.mapRooms [i] << 1) + 1];

			g.setColor(col3);
			g.fillRect(320 + (map.mapRooms [i + 1] - map.bTileX) * 20 - 2, 180 - (map.mapRooms [i + 2] - map.bTileY + h1) * 20  - 2 , w1 * 20 + 4, h1 * 20 + 4);		
		}

		for (int i = 0; i < map.mapRooms.length; i += 5) {
			w1 = roomSize[map.mapRooms [i] << 1];
			h1 = roomSize[(map.mapRooms [i] << 1) + 1];

		if(map.mapRooms [i + 4] == 0 && visited[rm][i / 5] == 0) {
			g.setColor (col2);
			g.fillRect(320 + (map.mapRooms [i + 1] - map.bTileX) * 20, 180 - (map.mapRooms [i + 2] - map.bTileY + h1) * 20, w1 * 20, h1 * 20);
		}else{
			g.setColor (colorTable [map.mapRooms [i + 4]]);
			g.fillRect(320 + (map.mapRooms [i + 1] - map.bTileX) * 20, 180 - (map.mapRooms [i + 2] - map.bTileY + h1) * 20, w1 * 20, h1 * 20);
		}
			if (visited[rm][i / 5] == 1){
					g.setColor(col3);
					g.drawRect(320 + (map.mapRooms [i + 1] - map.bTileX) * 20, 180 - (map.mapRooms [i + 2] - map.bTileY + h1) * 20, w1 * 20, h1 * 20);		
			}
		}
		
		for (int i = 0; i < map.mapRooms.length; i += 5) {
		for (int k = 0; k < roomDoors[map.mapRooms [i]].length; k += 3) {

					byte x1 = roomDoors[map.mapRooms [i]][k];
					byte y1 = roomDoors[map.mapRooms [i]][k + 1];

				// Bit 8 marks the cell's right edge and bit 4 its left edge as short vertical
				// lines with white end caps.
				if ((roomDoors[map.mapRooms [i]][k + 2] & 8) == 8) {
					w1 = 320 + (map.mapRooms [i + 1] + x1 + 1 - map.bTileX) * 20;
					w2 = 180 - (map.mapRooms [i + 2] + y1 + 1 - map.bTileY) * 20 + 3;
					h1 = w1;
					h2 = 180 - (map.mapRooms [i + 2] + y1 - map.bTileY) * 20 - 3;

					g.setColor (0x006086);
					g.drawLine(w1, w2, h1, h2);
					g.setColor (0xffffff);

					g.drawLine(w1 - 1, w2, w1 + 1, w2);
					g.drawLine(w1 - 1, h2, w1 + 1, h2);	
				}

				if ((roomDoors[map.mapRooms [i]][k + 2] & 4) == 4) {
					w1 = 320 + (map.mapRooms [i + 1] + x1 - map.bTileX) * 20;
					w2 = 180 - (map.mapRooms [i + 2] + y1 + 1 - map.bTileY) * 20 + 3;
					h1 = w1;
					h2 = 180 - (map.mapRooms [i + 2] + y1 - map.bTileY) * 20 - 3;

					g.setColor (0x006086);
					g.drawLine(w1, w2, h1, h2);
					g.setColor (0xffffff);

					g.drawLine(w1 - 1, w2, w1 + 1, w2);
					g.drawLine(w1 - 1, h2, w1 + 1, h2);
				}

				// Bit 1 is drawn on the cell's upper screen edge and bit 2 on its lower one.
				if ((roomDoors[map.mapRooms [i]][k + 2] & 1) == 1) {
					w1 = 320 + (map.mapRooms [i + 1] + x1 - map.bTileX) * 20 + 3;
					w2 = 320 + (map.mapRooms [i + 1] + x1 + 1 - map.bTileX) * 20 - 3;

					h1 = 180 - (map.mapRooms [i + 2] + y1 + 1 - map.bTileY) * 20;
					h2 = h1;	

					g.setColor (0x006086);

					g.drawLine(w1, h1, w2, h2);
					g.setColor (0xffffff);

					g.drawLine(w1, h1, w1, h2);
					g.drawLine(w2, h1, w2, h2);
				}

				if ((roomDoors[map.mapRooms [i]][k + 2] & 2) == 2) {
					w1 = 320 + (map.mapRooms [i + 1] + x1 - map.bTileX) * 20 + 3;
					w2 = 320 + (map.mapRooms [i + 1] + x1 + 1 - map.bTileX) * 20 - 3;

					h1 = 180 - (map.mapRooms [i + 2] + y1 - map.bTileY) * 20;
					h2 = h1;

					g.setColor (0x006086);

					g.drawLine(w1, h1, w2, h2);
					g.setColor (0xffffff);

					g.drawLine(w1, h1, w1, h2);
					g.drawLine(w2, h1, w2, h2);

				}

			}
		}	
			
	g.setColor (col1);	
		// rx/ry are pixel positions in the current sub-room, scaled to 20 px per screen unit
		// relative to bTileX/bTileY.
		g.fillRect(320 +(baseX-(map.bTileX*GameData.roomUnitWidth))*20/GameData.roomUnitWidth, 360-(baseY-(map.bTileY*320))*20/320-180, 2, 2);
		
		UiUtils.drawMarker(320 +(baseX-(map.bTileX*GameData.roomUnitWidth))*20/GameData.roomUnitWidth, 360-(baseY-(map.bTileY*320))*20/320-180, pulse, 0xffffff, g);
		
		// Grows the marker by 2 each call and wraps after 10.
		pulse += 2;
		if(pulse > 10)
		pulse = 2;
		
	}

	/**
	 * Shown only after a scene change (vars[71]) while no event is active. vars[69] counts
	 * frames within the phase in vars[70]: 0 grows a line over 10 frames, 1 raises the name clip
	 * over 5, and 2 holds the name for 20. At phase 3 nothing is drawn.
	 */
	public static void roomName(Camera map, Graphics g) {
	if(Collision.activeScript == -1){
	if (GameData.vars[71] == 1) {
		String rmName = Hud.roomNames[rm];
				
		g.setClip (0, 0, 640, 360);

		if (GameData.vars[70] < 3) {
			// Incremented before drawing, so phase 0's first frame is already 640 * 1 / 10 = 64 px
			// wide.
			GameData.vars[69] += 1;
	
			int efx = UiUtils.fonts[0].getHeight();

				if (GameData.vars[70] == 0) {
					g.setColor (0x3d0964);
					g.fillRect(0, 120, 640 * GameData.vars[69] / pulseRate[GameData.vars[70]],
						3);
					g.setColor (0xffea7d);
					g.fillRect(0, 121, 640 * GameData.vars[69] / pulseRate[GameData.vars[70]],
						1);
				}

				else if (GameData.vars[70] == 1) {

					g.setColor (0x3d0964);
					g.fillRect(0, 120, 640, 3);

					g.setColor (0xffea7d);
					g.fillRect(0, 121, 640, 1);

					g.setClip (71, 120 - efx / pulseRate[GameData.vars[70]]
						* GameData.vars[69], 569, efx / pulseRate[GameData.vars[70]]
							* GameData.vars[69]);
					UiUtils.drawText(rmName,
						270, 120 - efx / pulseRate[GameData.vars[70]] * GameData.vars[69], 20, g, UiUtils.fonts[0], 0xffea7d,
						0x3d0964, 2);
				} else if (GameData.vars[70] == 2) {
					g.setColor (0x3d0964);
					g.fillRect(0, 120, 640, 3);

				g.setColor (0xffea7d);
					g.fillRect(0, 121, 640, 1);
				UiUtils.drawText(rmName,
					270, 120 - efx, 20, g, UiUtils.fonts[0], 0xffea7d, 0x3d0964, 2);
				}
	
				// A phase ends when its count reaches pulseRate; the counter resets and the next
				// phase starts.
				if (GameData.vars[69] >= pulseRate[GameData.vars[70]]) {
					GameData.vars[69] = 0;
					GameData.vars[70] += 1;
				}

		}
	}
	}
}


}
