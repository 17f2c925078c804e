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
		player.unitSlots[slot] = id;
		if (id >= 0 && LevelGrid.units[slot] == null) {
			LevelGrid.units[slot] = new Unit(id);
		}
	}
}
