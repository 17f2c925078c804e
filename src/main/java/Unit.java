/**
 * A unit record of the save format.
 */
public class Unit {

	public int[] position = new int[2];
	public int kind;
	public int[] targets = new int[0];
	public int health;
	public int maxHealth;
	public int attack;
	public int defense;
	public int speed;
	public byte level;
	public byte state;
	public int timer;
	public int experience;

	public Unit(int kind) {
		this.kind = kind;
	}

	/**
	 * Binds unit slot slot to the player as unit id: the record is created when missing and
	 * keeps its saved values; id < 0 leaves the slot empty.
	 */
	public static void attach(LevelGrid player, short id, int slot) {
		if (player == null || slot < 0 || slot >= LevelGrid.units.length || slot >= player.unitSlots.length) {
			return;
		}
		player.unitSlots[slot] = id < 0 ? -1 : id;
		if (id < 0) {
			return;
		}
		Unit u = LevelGrid.units[slot];
		if (u == null) {
			u = LevelGrid.units[slot] = new Unit(id);
			u.maxHealth = player.health[1] >> 1;
			u.health = u.maxHealth;
			u.attack = player.attackStats[0] >> 1;
			u.level = 1;
		}
		u.kind = id;
		u.position[0] = player.x;
		u.position[1] = player.y;
		u.state = 1;
	}
}
