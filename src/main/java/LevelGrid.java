/**
 * The player: input in free play, movement against the room's solid cells, attacks, being hit,
 * the level-based stats and the decorations it wakes and spends.
 */
public class LevelGrid extends Effect {

	public int[] health = {100, 100};
	public int[] energy = {3, 3};
	// [0] from the level, [1] from the equipment
	public int[] attackStats = new int[4];
	public int[] defenseStats = new int[4];
	public int[] skillLevels = new int[8];
	public int[] equipment = new int[8];
	// [0] damage taken
	public int[] records = new int[4];
	public short[] itemSlots = new short[20];
	public short[] unitSlots = new short[4];
	public short[] equippedSlots = new short[4];
	// [0] invulnerable ticks
	public int[] effectTimers = new int[17];
	// [0] 1 while walking, [1] attack ticks, [2] hurt ticks, [3] ticks since death
	public int[] actionFlags = new int[4];
	public boolean[] places = new boolean[2];

	public static Unit[] units = new Unit[4];
	public static byte[] unitStates = new byte[4];
	public static short[] itemFlags = new short[170];
	public static byte[] decorStates = new byte[237];

	// the body: 2 * halfWidth wide, bodyHeight high above the feet
	static final int halfWidth = 16;
	static final int bodyHeight = 60;
	static final int walkSpeed = 12;
	static final int jumpSpeed = 26;
	static final int gravity = 4;
	static final int maxFall = 24;
	static final int attackTicks = 5;
	static final int attackReach = 64;

	public int vx;
	public int vy;
	public boolean onGround;

	private static int[] box = new int[4];
	private static int[] other = new int[4];

	public LevelGrid() {
		super(0, 0);
		x = 100;
		y = 40;
		UiUtils.fillShorts(unitSlots, (short) -1);
		UiUtils.fillShorts(equippedSlots, (short) -1);
		setLevel(this, 1);
		setAnimation(this, 0, 0);
	}

	public static void processInput(LevelGrid p) {
		if (GameScreen.isActionHeld(1)) {
			GameScreen.pressAction(1);
			GameScreen.setState(7, 2);
			return;
		}
		p.actionFlags[0] = 0;
		if (p.health[0] <= 0 || p.actionFlags[2] > 0) {
			return;
		}
		int dir = 0;
		if (GameScreen.isActionHeld(5)) {
			dir = 2;
		} else if (GameScreen.isActionHeld(6)) {
			dir = 1;
		}
		if (dir != 0) {
			p.facing = (byte) dir;
		}
		// a jump from the ground or the air
		if (GameScreen.isActionHeld(2)) {
			GameScreen.pressAction(2);
			p.vy = jumpSpeed;
			p.onGround = false;
		}
		if (GameScreen.isActionHeld(4)) {
			GameScreen.pressAction(4);
			if (p.actionFlags[1] == 0) {
				p.actionFlags[1] = attackTicks;
				setAnimation(p, 3, 1);
			}
		}
		boolean rooted = p.actionFlags[1] > 0 && p.onGround;
		if (dir != 0 && !rooted) {
			p.actionFlags[0] = 1;
			p.vx = dir == 1 ? walkSpeed : -walkSpeed;
		} else {
			p.vx = 0;
		}
	}

	// one tick: timers, gravity, movement, the animation; a dead player goes back to the last save
	public static void move(LevelGrid p) {
		Camera camera = GameData.camera;
		if (p.effectTimers[0] > 0) {
			p.effectTimers[0]--;
		}
		if (p.actionFlags[1] > 0) {
			p.actionFlags[1]--;
		}
		boolean dead = p.health[0] <= 0;
		if (dead) {
			p.actionFlags[0] = 0;
			p.actionFlags[1] = 0;
			p.vx = 0;
		}
		if (p.actionFlags[2] > 0) {
			// knocked back while hurt
			p.actionFlags[2]--;
			p.vx = p.vx * 3 / 4;
		} else if (p.actionFlags[0] == 0) {
			p.vx = 0;
		}
		p.vy -= gravity;
		if (p.vy < -maxFall) {
			p.vy = -maxFall;
		}
		if (camera != null) {
			Collision.stepX(p, camera, p.vx, halfWidth, bodyHeight);
			p.onGround = false;
			if (Collision.stepY(p, camera, p.vy, halfWidth, bodyHeight)) {
				p.onGround = p.vy <= 0;
				p.vy = 0;
			}
			keepInside(p, camera);
		}
		int anim;
		if (dead) {
			anim = 5;
		} else if (p.actionFlags[2] > 0) {
			anim = 4;
		} else if (p.actionFlags[1] > 0) {
			anim = 3;
		} else if (!p.onGround) {
			anim = 2;
		} else if (p.actionFlags[0] == 1) {
			anim = 1;
		} else {
			anim = 0;
		}
		if (anim != p.animation[0]) {
			setAnimation(p, anim, anim >= 3 ? 1 : 0);
		}
		update(p);
		setHitBox(p, p.hitBox);
		if (dead && p.finished && ++p.actionFlags[3] == 12) {
			// back to the last save (or a new game when there is none)
			GameScreen.setState(2, 0);
		}
	}

	// inside the sub-room and out of solid cells
	static void keepInside(LevelGrid p, Camera camera) {
		int w = Collision.roomWidth(camera);
		int h = Collision.roomHeight(camera);
		if (p.x < 20) {
			p.x = 20;
		} else if (p.x > w - 20) {
			p.x = w - 20;
		}
		if (p.y < 0) {
			p.y = 0;
		} else if (p.y > h - bodyHeight) {
			p.y = h - bodyHeight;
			if (p.vy > 0) {
				p.vy = 0;
			}
		}
		Collision.pushOut(p, camera, halfWidth, bodyHeight);
	}

	// the player's body in the world: left, top, width, height
	static void body(LevelGrid p, int[] b) {
		b[0] = p.x - halfWidth;
		b[1] = p.y + bodyHeight;
		b[2] = halfWidth << 1;
		b[3] = bodyHeight;
	}

	// the reach of the attack in front of the player
	static void reach(LevelGrid p, int[] b) {
		b[0] = p.facing == 2 ? p.x - attackReach : p.x;
		b[1] = p.y + bodyHeight;
		b[2] = attackReach;
		b[3] = bodyHeight - 4;
	}

	public static int attackPower(LevelGrid p) {
		return p.attackStats[0] + p.attackStats[1];
	}

	// a hit from a source at sourceX, less the defence (at least 1); false while it can't be hurt
	public static boolean hurt(LevelGrid p, int damage, int sourceX) {
		if (p.health[0] <= 0 || p.effectTimers[0] > 0) {
			return false;
		}
		int away = sourceX > p.x ? -1 : 1;
		damage -= p.defenseStats[0] + p.defenseStats[1];
		if (damage < 1) {
			damage = 1;
		}
		p.health[0] -= damage;
		if (p.health[0] < 0) {
			p.health[0] = 0;
		}
		p.records[0] += damage;
		p.effectTimers[0] = 16;
		p.actionFlags[0] = 0;
		p.actionFlags[1] = 0;
		p.actionFlags[2] = 5;
		p.vx = away * 10;
		p.vy = 10;
		p.onGround = false;
		GameData.vars[5] = 2;
		GameScreen.startShake(4, 3, 6);
		return true;
	}

	// each enemy in the attack's reach takes one hit per swing (all: with no attack; only >= 0: that one)
	public static void hitCharacters(LevelGrid p, Character[] characters, boolean all, int only) {
		if (characters == null || p.health[0] <= 0 || (!all && p.actionFlags[1] <= 0)) {
			return;
		}
		reach(p, box);
		for (int i = 0; i < characters.length; i++) {
			Character c = characters[i];
			if ((only >= 0 && i != only) || c == null || !c.active || c.dead || c.timers[2] > 0) {
				continue;
			}
			Character.body(c, other);
			if (Collision.overlaps(box, other)) {
				Character.damage(characters, c, attackPower(p), p.x);
			}
		}
	}

	// touching a dormant decoration wakes it (state 1); attacking an awake one spends it (state 2)
	public static void touchDecorations(LevelGrid p, Effect[] decorations) {
		if (decorations == null || p.health[0] <= 0 || GameData.vars[75] < 0) {
			return;
		}
		body(p, box);
		reach(p, other);
		for (int i = 0; i < decorations.length; i++) {
			Effect d = decorations[i];
			int k = GameData.vars[75] + i;
			if (d == null || packs[d.packId] == null) {
				continue;
			}
			setHitBox(d, d.hitBox);
			if (decorStates[k] == 0 && Collision.overlaps(box, d.hitBox)) {
				decorStates[k] = 1;
				setAnimation(d, d.animId, 0);
				addLayer(d.layers, d.layerIds, 1, 27, 69, 0, 0, 1, 0, 3);
				addLayer(d.layers, d.layerIds, 0, 66, 171, 0, 0, 1, 0, 3);
			} else if (decorStates[k] == 1 && p.actionFlags[1] > 0 && Collision.overlaps(other, d.hitBox)) {
				decorStates[k] = 2;
				removeLayer(d, 1);
				addLayer(d.layers, d.layerIds, 0, 66, 171, 0, 0, 1, 0, 3);
				setAnimation(d, 0, 0);
				d.enabled = false;
			}
		}
	}

	// crates (prop pack 47) push the body out toward their nearer side; other props are scenery
	public static void interact(LevelGrid p, Camera camera, Sprite[] props) {
		if (props == null) {
			return;
		}
		for (int i = 0; i < props.length; i++) {
			Sprite s = props[i];
			if (s == null || !s.active || s.packId != 47 || packs[s.packId] == null) {
				continue;
			}
			body(p, box);
			computeBox(s, s.packId, other);
			if (Collision.overlaps(box, other)) {
				int nx = p.x < other[0] + (other[2] >> 1) ? other[0] - halfWidth : other[0] + other[2] + halfWidth;
				if (camera == null || !Collision.solidBox(camera, nx - halfWidth, p.y, halfWidth << 1, bodyHeight)) {
					p.x = nx;
				}
			}
		}
		if (camera != null) {
			keepInside(p, camera);
		}
	}

	// alive, on the ground or walking, and not hurt
	public static boolean canExit(LevelGrid p) {
		return p.health[0] > 0 && (p.onGround || p.actionFlags[0] == 1) && p.actionFlags[2] == 0;
	}

	public static void haltMotion(Effect e) {
		if (e instanceof LevelGrid) {
			LevelGrid p = (LevelGrid) e;
			p.vx = 0;
			p.vy = 0;
		}
	}

	// after a room change: motion, attack and hurt state reset; position and facing kept
	public static void respawn(LevelGrid p) {
		p.vx = 0;
		p.vy = 0;
		p.onGround = false;
		for (int i = 1; i < 4; i++) {
			p.actionFlags[i] = 0;
		}
		p.effectTimers[0] = 0;
		p.active = true;
	}

	public static void resetPose(LevelGrid p) {
		for (int i = 0; i < p.actionFlags.length; i++) {
			p.actionFlags[i] = 0;
		}
		p.vx = 0;
		p.vy = 0;
		p.active = true;
		setAnimation(p, 0, 0);
		setHitBox(p, p.hitBox);
	}

	// records the item of a slot; < 0 is empty
	public static void equip(LevelGrid p, short item, int slot) {
		p.equippedSlots[slot] = item;
	}

	// level 1: 100 health, attack 10; each level adds 20 health, 3 attack and 1 defence
	public static void setLevel(LevelGrid p, int level) {
		applyLevel(p, level);
		p.health[0] = p.health[1];
	}

	// back to a lower level: the health is kept within the new maximum
	public static void degrade(LevelGrid p, int level) {
		applyLevel(p, level);
		if (p.health[0] > p.health[1]) {
			p.health[0] = p.health[1];
		}
	}

	private static void applyLevel(LevelGrid p, int level) {
		p.skillLevels[0] = level;
		p.health[1] = 100 + 20 * (level - 1);
		p.attackStats[0] = 10 + 3 * (level - 1);
		p.defenseStats[0] = level > 1 ? level - 1 : 0;
	}

	// the camera's easing speed: faster while the player walks
	public static int speedFor(Sprite s) {
		if (s instanceof LevelGrid && ((LevelGrid) s).actionFlags[0] == 1) {
			return 10;
		}
		return 6;
	}
}
