/*
 * Holds the state of the menu panels and of the in-game bar display, and a Hud's id decides how it
 * reacts and draws. Panels exist only after loadAssets or loadMenu has created them, and show or
 * open resets a panel before it is used. On each tick, handleInput reads actions through
 * GameScreen.isActionHeld and pressAction and moves the game on with GameScreen.setState.
 * Meanwhile, update eases the bar values and animate drives the selection blink. All panels share
 * one timed message: showMessage sets it, refresh counts it down and drawTop paints it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game HUD (gameHud: health and energy) and the panels, one Hud each, its id being its
 * index in GameData.huds (titleHud is 21, gameHud 22).
 */
public class Hud extends Sprite {

	public static int offsetX;
	public static int offsetY;
	public static short[] menuItems;
	public static int panelState;
	public static short[] slotTypes = new short[1];
	public static int[] slotIndex = new int[1];
	public static byte[] params = new byte[4];
	public static String[] roomNames = new String[37];
	public static byte lastDoor = -1;
	public static byte savedDoor = -1;
	/**
	 * Character.damage sets the entry at GameData.vars[48] to 1 when a room's last living boss
	 * falls. It checks that index against this array's length of 21.
	 */
	public static byte[] defeatedFlags = new byte[21];
	public static short[] defeatedData = new short[21];
	public static short[] itemCounts = new short[20];
	// a short line over the screen (e.g. after saving) and the ticks it stays
	private static String message;
	/**
	 * Set to 25 by showMessage and lowered by one per refresh. drawTop paints the message only
	 * while this is above zero.
	 */
	static int messageTimer;

	static {
		// Room names are numbered from one, so index 0 reads "第1区" and index 36 reads "第37区".
		for (int i = 0; i < roomNames.length; i++) {
			roomNames[i] = "第" + (i + 1) + "区";
		}
	}

	public int id;
	public int[] selection = new int[1];
	public int page;
	/**
	 * Set by show. For panel 19 it limits the list to mode + 1 difficulties.
	 */
	public int mode;
	/**
	 * Cycles 0 to 7 in animate. drawList switches the highlight colour at 4, so the colour changes
	 * every four ticks.
	 */
	public int blink;
	// the health and energy the bars show; health eases toward the player's
	public int[] shown = new int[2];

	/**
	 * Indexed by panel id, 0 through 21. An empty entry gives that panel a blank title.
	 */
	private static String[] titles = {"", "", "", "", "", "游戏菜单", "", "地图", "", "", "音乐", "", "", "游戏设置",
		"游戏帮助", "关于游戏", "覆盖存档", "", "通关", "选择难度", "", "试玩版"};
	private static String[] gameMenu = {"继续游戏", "地图", "保存游戏", "返回主菜单"};
	private static String[] difficultyNames = {"普通", "困难", "噩梦"};
	private static String[] helpPages = {
		"方向键或4、6键左右移动，上键或2键跳跃，空中可以连跳。5键或确认键攻击，右软键打开游戏菜单。",
		"触屏操作：左侧区域是方向键，右下方大区域是攻击，右上方是跳跃，左右下角是两个软键。",
		"穿过房间两侧的门进入相邻的房间。首领在场时门不会打开，击败首领才能前进。游戏菜单中可以查看地图和保存进度。"};

	/**
	 * All four layer ids start at -1, which is the same value clearLayers writes later.
	 */
	public Hud(int id) {
		this.id = id;
		layers = new short[4][10];
		layerIds = new short[4];
		UiUtils.fillShorts(layerIds, (short) -1);
	}

	// stage 2 builds the title's panels, 3 the game's; 0 and 1 start the bars at the player's values
	public static void loadAssets(int stage, LevelGrid p, Effect[] tiles) {
		// Stage 2 creates the title's panels and stage 3 the game's. Any other stage only copies
		// the player's current health and energy into the bars, so they do not ease up from zero.
		if (stage == 2) {
			int[] ids = {10, 13, 14, 15, 16, 18, 19};
			for (int i = 0; i < ids.length; i++) {
				GameData.huds[ids[i]] = new Hud(ids[i]);
			}
			GameData.titleHud = new Hud(21);
		} else if (stage == 3) {
			int[] ids = {5, 6, 7, 8, 9, 11, 12, 17, 20};
			for (int i = 0; i < ids.length; i++) {
				GameData.huds[ids[i]] = new Hud(ids[i]);
			}
			GameData.gameHud = new Hud(22);
		} else if (GameData.gameHud != null && p != null) {
			GameData.gameHud.shown[0] = p.health[0];
			GameData.gameHud.shown[1] = p.energy[0];
		}
	}

	public static void loadMenu(int i) {
		GameData.huds[i] = new Hud(i);
	}

	public static void releaseAll(Hud[] huds) {
		for (int i = 0; i < huds.length; i++) {
			if (huds[i] != null) {
				clearLayers(huds[i]);
				reset(huds[i]);
			}
		}
	}

	public static void reset(Hud h) {
		h.selection[0] = 0;
		h.page = 0;
		h.blink = 0;
	}

	public static void clearLayers(Hud h) {
		UiUtils.fillShorts(h.layerIds, (short) -1);
	}

	public static void clear(int i) {
		if (GameData.huds[i] != null) {
			reset(GameData.huds[i]);
		}
	}

	public static void show(Hud h, LevelGrid p, int mode) {
		reset(h);
		h.mode = mode;
		if (h.id == 7) {
			Camera.coord(GameData.camera);
		}
	}

	public static void open(Hud h, LevelGrid p) {
		show(h, p, 0);
	}

	public static void registerTiles(Effect[] tiles, Camera camera) {
	}

	public static void attachTiles(Effect[] tiles, Camera camera) {
	}

	public static void showMessage(String s) {
		message = s;
		messageTimer = 25;
	}

	// moves selection[0] up (upAction) or down (upAction + 1), wrapping; true when it moved
	public static boolean moveSelection(short[] items, int[] selection, int first, int upAction) {
		return moveSelection(items.length, selection, first, upAction);
	}

	/**
	 * Wraps in both directions. With count 4 and first 0, up at row 0 goes to 3, and down at row 3
	 * goes back to 0. Up is checked first, so it wins when both are held.
	 */
	private static boolean moveSelection(int count, int[] selection, int first, int upAction) {
		if (GameScreen.isActionHeld(upAction)) {
			GameScreen.pressAction(upAction);
			selection[0] = selection[0] > first ? selection[0] - 1 : count - 1;
			return true;
		}
		if (GameScreen.isActionHeld(upAction + 1)) {
			GameScreen.pressAction(upAction + 1);
			selection[0] = selection[0] < count - 1 ? selection[0] + 1 : first;
			return true;
		}
		return false;
	}

	/**
	 * Because callers chain this with ||, the second action is not polled once the first has
	 * matched.
	 */
	private static boolean pressed(int action) {
		if (GameScreen.isActionHeld(action)) {
			GameScreen.pressAction(action);
			return true;
		}
		return false;
	}

	public static void handleInput(Hud h, LevelGrid p, Camera camera) {
		switch (h.id) {
			case 5:
				// A moving selection ends the tick, so confirm and back are not read until no move
				// happens.
				if (moveSelection(gameMenu.length, h.selection, 0, 2)) {
					break;
				}
				// Back (action 1) returns to play. Confirm (action 0) acts on the selected row:
				// resume, open the map with sub-state 11, save and show a message, or go to state
				// 4 with sub-state 40.
				if (pressed(1)) {
					GameScreen.setState(7, 0);
				} else if (pressed(0)) {
					switch (h.selection[0]) {
						case 0:
							GameScreen.setState(7, 0);
							break;
						case 1:
							GameScreen.setState(7, 11);
							break;
						case 2:
							// a new game's saveState is -1, which the loader reads as no save
							GameData.saveState = 1;
							GameScreen.saveGame();
							showMessage("游戏已保存");
							break;
						case 3:
							GameScreen.setState(4, 40);
							break;
					}
				}
				break;
			case 7:
				if (pressed(1) || pressed(0)) {
					GameScreen.setState(7, 2);
				}
				break;
			case 10:
				// Confirm is read first. Confirm switches sound on and back switches it off, and
				// both continue to state 4 with sub-state 25.
				boolean yes = pressed(0);
				if (yes || pressed(1)) {
					MidiPlayer.soundOn = yes;
					GameScreen.setState(4, 25);
				}
				break;
			case 13:
				// Either action 5 or 6 flips the sound setting. The music is then stopped and
				// track 1 is started again.
				if (pressed(5) || pressed(6)) {
					MidiPlayer.soundOn = !MidiPlayer.soundOn;
					GameScreen.stopMusic();
					GameScreen.playTrack(1);
				} else if (pressed(1)) {
					GameScreen.setState(29, 0);
				}
				break;
			case 14:
				if (pressed(5)) {
					// Paging wraps around the three help pages, so going back from page 0 lands on
					// page 2.
					h.page = h.page > 0 ? h.page - 1 : helpPages.length - 1;
				} else if (pressed(6)) {
					h.page = h.page < helpPages.length - 1 ? h.page + 1 : 0;
				} else if (pressed(1)) {
					GameScreen.setState(29, 0);
				}
				break;
			case 15:
				if (pressed(1) || pressed(0)) {
					GameScreen.setState(29, 0);
				}
				break;
			case 18:
				if (pressed(0)) {
					GameScreen.setState(30, 0);
				}
				break;
			case 19:
				// The count mode + 1 matches the rows drawList shows. The chosen row index becomes
				// GameData.difficulty directly, so row 0 is the first of difficultyNames.
				if (moveSelection(h.mode + 1, h.selection, 0, 2)) {
					break;
				}
				if (pressed(0)) {
					GameData.difficulty = (byte) h.selection[0];
					GameScreen.setState(2, 0);
				} else if (pressed(1)) {
					GameScreen.setState(29, 0);
				}
				break;
			default:
				// the panels nothing fills yet close with the back key, to play or to the title
				if (pressed(1)) {
					GameScreen.setState(GameData.states[0] == 7 ? 7 : 29, 0);
				}
				break;
		}
	}

	// the game HUD's health eases toward the player's, its energy follows it
	public static void update(Hud h, LevelGrid p) {
		if (h == GameData.titleHud) {
			// the title side's message counts down here, free play's in refresh
			refresh();
		}
		if (h == null || h.id != 22 || p == null) {
			return;
		}
		// Moves a quarter of the gap each tick, and the whole gap once the quarter rounds to zero.
		// For example, with shown 100 and health 80 the gap is -20, so shown becomes 95. With a
		// gap of 3, shown jumps straight to the target.
		int d = p.health[0] - h.shown[0];
		h.shown[0] += d / 4 != 0 ? d / 4 : d;
		h.shown[1] = p.energy[0];
	}

	// the selection's blink
	public static void animate(Hud h, LevelGrid p) {
		if (h != null) {
			h.blink = (h.blink + 1) % 8;
		}
	}

	// counts the message down
	public static void refresh() {
		if (messageTimer > 0) {
			messageTimer--;
		}
	}

	/**
	 * Layer 0: health bar and energy; layer 1 (free play only): the touch controls.
	 */
	public static void drawLayer(Hud h, LevelGrid p, Graphics g, int camX, int camY, int layer) {
		if (h == null || p == null) {
			return;
		}
		g.setClip(0, 0, 640, 360);
		if (layer == 0) {
			g.setColor(0x3d0964);
			g.fillRect(8, 8, 204, 16);
			g.setColor(0xd02020);
			// The bar width scales to 200 px over the maximum. With 60 of 120 health it is 100 px
			// wide.
			g.fillRect(10, 10, h.shown[0] * 200 / p.health[1], 12);
			// Draws one circle per point of maximum energy, 18 px apart. The first shown[1]
			// circles are lit: with a maximum of 5 and 3 shown, three are yellow and two grey.
			for (int i = 0; i < p.energy[1]; i++) {
				g.setColor(i < h.shown[1] ? 0xffea7d : 0x404040);
				g.fillArc(10 + i * 18, 28, 14, 14, 0, 360);
			}
		} else {
			// the labels of free play's touch zones
			String[] labels = {"上", "下", "左", "右", "跳", "攻"};
			// Holds x, y pairs, so label i sits at at[2i], at[2i + 1]. Anchor 17 is
			// Graphics.HCENTER | TOP, which centres each label on its x.
			int[] at = {79, 70, 79, 190, 25, 135, 145, 135, 550, 70, 550, 238};
			for (int i = 0; i < labels.length; i++) {
				UiUtils.drawText(labels[i], at[i << 1], at[(i << 1) + 1], 17, g, UiUtils.fonts[0], 0xffffff, 0x404040, 1);
			}
		}
	}

	public static void drawTop(Hud h, LevelGrid p, Graphics g, int camX, int camY) {
		if (messageTimer > 0 && message != null) {
			UiUtils.drawText(message, 320, 300, 17, g, UiUtils.fonts[0], 0xffea7d, 0x3d0964, 1);
		}
	}

	/**
	 * Paints a 520 by 300 box at (60, 30) with a centred title. The soft-key labels use anchors 36
	 * (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) in the bottom corners. It leaves the font set and
	 * the colour white, and callers' drawString calls that follow rely on both.
	 */
	private static void drawPanel(Graphics g, String title, String left, String right) {
		g.setClip(0, 0, 640, 360);
		g.setColor(0x202040);
		g.fillRect(60, 30, 520, 300);
		g.setColor(0xffea7d);
		g.drawRect(60, 30, 520, 300);
		g.setFont(UiUtils.fonts[0]);
		g.drawString(title, 320, 40, 17);
		g.setColor(0xffffff);
		if (left != null) {
			g.drawString(left, 2, 358, 36);
		}
		if (right != null) {
			g.drawString(right, 638, 358, 40);
		}
	}

	/**
	 * Centres the text in the box. The box fills with purple and is outlined and labelled in
	 * yellow, and that yellow stays the current colour afterwards.
	 */
	private static void drawButton(Graphics g, String s, int x, int y, int w, int h) {
		g.setColor(0x3d0964);
		g.fillRect(x, y, w, h);
		g.setColor(0xffea7d);
		g.drawRect(x, y, w, h);
		g.drawString(s, x + (w >> 1), y + (h >> 1) - (UiUtils.fonts[0].getHeight() >> 1), 17);
	}

	/**
	 * Rows sit 40 px apart starting at y 100. The selected row gets a 200 by 32 highlight behind
	 * it and yellow text, and the other rows are white.
	 */
	private static void drawList(Hud h, Graphics g, String[] items, int count) {
		for (int i = 0; i < count; i++) {
			int y = 100 + i * 40;
			if (i == h.selection[0]) {
				g.setColor(h.blink < 4 ? 0x3d0964 : 0x5a1a8a);
				g.fillRect(220, y - 4, 200, 32);
			}
			g.setColor(i == h.selection[0] ? 0xffea7d : 0xffffff);
			g.drawString(items[i], 320, y, 17);
		}
	}

	public static void draw(Hud h, LevelGrid p, Graphics g, int camX, int camY) {
		if (h == null) {
			return;
		}
		Font f = UiUtils.fonts[0];
		int lh = f.getHeight() + 4;
		switch (h.id) {
			case 5:
				drawPanel(g, titles[5], "确定", "返回");
				drawList(h, g, gameMenu, gameMenu.length);
				break;
			case 7:
				// the minimap itself is drawn under the panel by Camera.overview
				g.setClip(0, 0, 640, 360);
				// The header combines the room's name from roomNames with GameData.vars[22], shown
				// as a percentage.
				UiUtils.drawText(titles[7] + " " + roomNames[Camera.getRoom(GameData.camera)] + "  探索度 " + GameData.vars[22] + "%", 320, 8, 17, g, f, 0xffea7d, 0x3d0964, 1);
				g.setColor(0xffffff);
				g.drawString("返回", 638, 358, 40);
				break;
			case 10:
				drawPanel(g, titles[10], "是", "否");
				g.drawString("是否开启音乐？", 320, 140, 17);
				drawButton(g, "是", 200, 230, 100, 80);
				drawButton(g, "否", 330, 230, 100, 80);
				break;
			case 13:
				drawPanel(g, titles[13], null, "返回");
				drawButton(g, "<", 193, 127, 100, 100);
				drawButton(g, ">", 350, 127, 100, 100);
				g.drawString("音乐：" + (MidiPlayer.soundOn ? "开" : "关"), 320, 250, 17);
				break;
			case 14:
				drawPanel(g, titles[14] + " " + (h.page + 1) + "/" + helpPages.length, null, "返回");
				drawText(g, helpPages[h.page], 0xffffff, 80, 80, lh, 480, 140, 0, 0, f, 0, 0);
				drawButton(g, "<", 208, 290, 90, 70);
				drawButton(g, ">", 340, 290, 90, 70);
				break;
			case 15:
				drawPanel(g, titles[15], null, "返回");
				drawText(g, "横版动作游戏。穿越三十七个场景，击败各地的首领。", 0xffffff, 80, 100, lh, 480, 200, 0, 0, f, 0, 0);
				break;
			case 16:
				drawPanel(g, titles[16], "确定", "返回");
				g.drawString("开始新游戏将覆盖原有存档，是否继续？", 320, 120, 17);
				drawButton(g, "确定", 158, 180, 100, 90);
				drawButton(g, "返回", 375, 180, 100, 90);
				break;
			case 18:
				drawPanel(g, titles[18], "确定", null);
				// The hour part adds playTime[0] to timeParts[0]. Minutes and seconds are printed
				// without zero padding. The rows are spaced one line height apart starting at y
				// 70.
				String[] rows = {"用时 " + (GameData.playTime[0] + GameData.timeParts[0]) + ":" + GameData.timeParts[1] + ":" + GameData.timeParts[2],
					"击败敌人 " + GameData.stats[60], "受到伤害 " + (p == null ? 0 : p.records[0]), "存档次数 " + GameData.stats[61],
					"难度 " + difficultyNames[GameData.difficulty], "总分 " + GameData.scores[5], "最高分 " + GameData.scores[17]};
				for (int i = 0; i < rows.length; i++) {
					g.drawString(rows[i], 320, 70 + i * lh, 17);
				}
				break;
			case 19:
				drawPanel(g, titles[19], "确定", "返回");
				drawList(h, g, difficultyNames, h.mode + 1);
				break;
			case 21:
				drawPanel(g, titles[21], "购买", "以后再说");
				drawText(g, "试玩版只开放前三个场景，购买正式版后可以继续冒险。", 0xffffff, 80, 100, lh, 480, 120, 0, 0, f, 0, 0);
				// While PlayerState.state is 1, an in-progress line is shown under the text.
				if (PlayerState.state == 1) {
					g.drawString("正在购买……", 320, 240, 17);
				}
				drawTop(h, p, g, camX, camY);
				break;
			default:
				drawPanel(g, titles[h.id], null, "返回");
				break;
		}
	}

	// text wrapped to width w in the box (x + dx, y + dy, w, h), scrolled up by scroll px
	public static void drawText(Graphics g, String s, int color, int x, int y, int lineHeight, int w, int h, int scroll, int anchor, Font font, int dx, int dy) {
		// Wraps greedily. Each line grows one character at a time while the next substring still
		// fits in w. Every line takes at least one character, so a character wider than w still
		// gets its own line and the loop ends. Anchor 20 is TOP | LEFT, and the clip is reset to
		// the full 640 by 360 screen afterwards.
		g.setFont(font);
		g.setColor(color);
		g.setClip(x + dx, y + dy, w, h);
		int start = 0;
		int line = 0;
		while (start < s.length()) {
			int end = start + 1;
			while (end < s.length() && font.substringWidth(s, start, end + 1 - start) <= w) {
				end++;
			}
			g.drawSubstring(s, start, end - start, x + dx, y + dy + line * lineHeight - scroll, 20 | anchor);
			start = end;
			line++;
		}
		g.setClip(0, 0, 640, 360);
	}
}
