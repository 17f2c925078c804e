import javax.microedition.lcdui.Graphics;

/**
 * Enemies (kind 0 and 1) and bosses (kind 2 and 3): they walk toward the player, hurt it on
 * contact and fall to its attacks. A beaten boss room stays beaten (Hud.defeatedFlags).
 */
public class Character extends Sprite {

	public int kind;
	public boolean boss;
	public boolean enabled = true;
	// [0] ticks until a disabled one wakes, [1] stagger, [2] ticks it can't be hit again,
	// [3] attack pause (after death: ticks on the floor)
	public short[] timers = new short[4];
	// [0] current, [1] max
	public int[] health = new int[2];
	public boolean dead;
	public int vx;
	public int vy;
	public boolean onGround;
	private int moveSpeed;

	private static int[] box = new int[4];
	private static int[] playerBox = new int[4];
	// the defeat flags of the boss rooms that applyDefeated was handed
	private static byte[] defeated;

	// boss-table types 7, 9 and 15..26, map types 0 and 1
	public Character(int type) {
		super(type >= 15 ? 2 : 1);
		kind = type >= 22 ? 3 : type >= 15 ? 2 : type & 1;
		boss = kind >= 2;
		int hp = kind == 3 ? 200 : kind == 2 ? 120 : kind == 1 ? 40 : 30;
		health[1] = hp * (2 + GameData.difficulty) / 2;
		health[0] = health[1];
		moveSpeed = (boss ? 3 : 4 + kind) + UiUtils.random(2);
		setAnimation(this, 0, 0);
	}

	static int half(Character c) {
		return c.boss ? 36 : 16;
	}

	static int height(Character c) {
		return c.boss ? 110 : 54;
	}

	// the part that meets the solid cells: low enough to pass under the platforms
	static final int stepHeight = 56;

	// the body in the world: left, top, width, height
	static void body(Character c, int[] b) {
		b[0] = c.x - half(c);
		b[1] = c.y + height(c);
		b[2] = half(c) << 1;
		b[3] = height(c);
	}

	// the body stays within the sub-room's width
	private static void keepInside(Character c, Camera camera) {
		int w = Collision.roomWidth(camera);
		if (c.x < half(c)) {
			c.x = half(c);
		} else if (c.x > w - half(c)) {
			c.x = w - half(c);
		}
	}

	// (x, y) in px; param 1/2 = facing; set down on the floor below
	public static void spawn(Character c, int param, int x, int y, Camera camera) {
		c.x = x;
		c.y = y < 0 ? 0 : y;
		c.homeX = x;
		c.facing = (byte) (param == 2 ? 2 : 1);
		if (camera != null) {
			keepInside(c, camera);
			Collision.pushOut(c, camera, half(c), stepHeight);
			while (c.y > 0 && !Collision.solidBox(camera, c.x - half(c), c.y - 1, half(c) << 1, 1)) {
				c.y--;
			}
		}
		c.onGround = true;
		setHitBox(c, c.hitBox);
	}

	// disabled ones wait out timers[0]; the others walk to a near player and attack it
	public static void think(Character[] list, LevelGrid player, Camera camera) {
		if (list == null || player == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			Character c = list[i];
			if (c == null || !c.active || c.dead) {
				continue;
			}
			if (c.timers[1] > 0) {
				// staggered: the knock back runs out
				continue;
			}
			c.vx = 0;
			if (!c.enabled) {
				if (c.timers[0] > 0) {
					c.timers[0]--;
				} else {
					c.enabled = true;
				}
				continue;
			}
			if (player.health[0] <= 0) {
				continue;
			}
			int dx = player.x - c.x;
			int dy = player.y - c.y;
			if (dx > 520 || dx < -520 || dy > 240 || dy < -240) {
				continue;
			}
			c.facing = (byte) (dx >= 0 ? 1 : 2);
			int near = half(c) + LevelGrid.halfWidth + 4;
			if (dx > near || dx < -near) {
				if (c.animation[0] != 2 || c.finished) {
					c.vx = dx > 0 ? c.moveSpeed : -c.moveSpeed;
				}
			} else if (c.timers[3] == 0) {
				setAnimation(c, 2, 1);
				c.timers[3] = 14;
			}
		}
	}

	// movement, gravity, the animation; the fallen are removed after a moment
	public static void update(Character[] list, LevelGrid player, Camera camera) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			Character c = list[i];
			if (c == null || !c.active) {
				continue;
			}
			if (c.boss && !c.dead && defeated != null && defeated[GameData.vars[48]] == 1) {
				c.dead = true;
				c.active = false;
				c.health[0] = 0;
				continue;
			}
			if (c.timers[2] > 0) {
				c.timers[2]--;
			}
			if (c.timers[1] > 0) {
				c.timers[1]--;
				c.vx = c.vx * 3 / 4;
			}
			if (c.timers[3] > 0 && !c.dead) {
				c.timers[3]--;
			}
			if (c.dead) {
				c.vx = 0;
			}
			c.vy -= LevelGrid.gravity;
			if (c.vy < -LevelGrid.maxFall) {
				c.vy = -LevelGrid.maxFall;
			}
			if (camera != null) {
				Collision.stepX(c, camera, c.vx, half(c), stepHeight);
				c.onGround = false;
				if (Collision.stepY(c, camera, c.vy, half(c), stepHeight)) {
					c.onGround = c.vy <= 0;
					c.vy = 0;
				}
				keepInside(c, camera);
			}
			int anim;
			if (c.dead) {
				anim = 4;
			} else if (c.timers[1] > 0) {
				anim = 3;
			} else if (c.animation[0] == 2 && !c.finished) {
				anim = 2;
			} else {
				anim = c.vx != 0 ? 1 : 0;
			}
			if (anim != c.animation[0]) {
				setAnimation(c, anim, anim >= 2 ? 1 : 0);
			}
			Sprite.update(c);
			setHitBox(c, c.hitBox);
			if (c.dead && c.finished && ++c.timers[3] > 8) {
				c.active = false;
				// the last boss of the last boss room opens the ending
				if (c.boss && GameData.vars[48] == 20 && findBoss(list) < 0 && GameData.states[0] == 7) {
					GameScreen.setState(4, 23);
				}
			}
		}
	}

	// a hit wakes the enemy and staggers it (not a boss); a defeat counts in stats[60], and the
	// room's last boss marks the boss room beaten
	public static void damage(Character[] list, Character c, int power, int sourceX) {
		c.health[0] -= power;
		c.enabled = true;
		c.timers[2] = LevelGrid.attackTicks;
		if (!c.boss) {
			c.timers[1] = 4;
			c.vx = c.x < sourceX ? -10 : 10;
		}
		if (c.health[0] <= 0) {
			c.health[0] = 0;
			c.dead = true;
			c.timers[3] = 0;
			setAnimation(c, 4, 1);
			GameData.stats[60]++;
			int room = GameData.vars[48];
			if (c.boss && room >= 0 && room < Hud.defeatedFlags.length && findBoss(list) < 0) {
				Hud.defeatedFlags[room] = 1;
			}
		}
	}

	// touching an enabled enemy (all: any; only >= 0: that one) or its attack hurts the player
	public static void collide(Character[] list, LevelGrid player, boolean all, int only) {
		if (list == null || player == null || player.health[0] <= 0) {
			return;
		}
		LevelGrid.body(player, playerBox);
		for (int i = 0; i < list.length; i++) {
			Character c = list[i];
			if ((only >= 0 && i != only) || c == null || !c.active || c.dead || (!all && !c.enabled)) {
				continue;
			}
			body(c, box);
			boolean hit = Collision.overlaps(playerBox, box);
			if (!hit && c.animation[0] == 2 && !c.finished) {
				int r = half(c) + 24;
				box[0] = c.facing == 2 ? c.x - r : c.x;
				box[2] = r;
				hit = Collision.overlaps(playerBox, box);
			}
			if (hit && LevelGrid.hurt(player, contactDamage(c), c.x)) {
				return;
			}
		}
	}

	static int contactDamage(Character c) {
		int d = c.kind == 3 ? 12 : c.kind == 2 ? 10 : c.kind == 1 ? 8 : 6;
		return d + 2 * GameData.difficulty;
	}

	// minor enemies behind the player (behind true), bosses in front (behind false)
	public static void drawAll(Character[] list, Camera camera, LevelGrid player, int camX, int camY, boolean behind, Graphics g) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && list[i].boss != behind) {
					drawClipped(list[i], camera, 0, 0, 640, 360, g);
				}
			}
		}
	}

	// the layers of the same group
	public static void drawLayers(Character[] list, LevelGrid player, int start, int count, int camX, int camY, boolean mirror, boolean behind, Graphics g) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			Character c = list[i];
			if (c == null || !c.active || c.boss == behind) {
				continue;
			}
			Sprite.drawLayers(c, c, start, count, camX, camY, mirror, g);
		}
	}

	// an enemy just hit shows it by its own animation (3): nothing more is drawn
	public static void drawEffects(Character[] list, int camX, int camY, Graphics g) {
	}

	// index of a living boss, or -1
	public static int findBoss(Character[] list) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && list[i].boss && list[i].active && !list[i].dead) {
					return i;
				}
			}
		}
		return -1;
	}

	public static void release(Character[] list) {
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null) {
					list[i].active = false;
				}
			}
		}
	}

	/**
	 * A boss of a boss room already beaten stays down. The flags are read when the boss is
	 * updated: the loader fills them from the save after it has spawned the room's bosses.
	 */
	public static void applyDefeated(byte[] flags, short[] data, Character c) {
		defeated = flags;
	}
}
