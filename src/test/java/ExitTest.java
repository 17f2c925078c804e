import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitOnTheTitleMenuEndsTheGame() throws Exception {
		Emu.toTitle();
		// up from the first item wraps to the last, "exit"
		Emu.key(-1);
		assertEquals(7, Hud.menuItems[GameData.menuSelection[0]]);
		Emu.key(-5);
		MoreGamesTest.assertOpensAndEnds(null);
	}
}
