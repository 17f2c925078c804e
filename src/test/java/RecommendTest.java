/*
 * From the title, keys -7, 51 and -6 must end the game after requesting /tj3.
 */
import org.junit.Test;

public class RecommendTest {

	@Test
	public void confirmOpensTheChosenGameAndExits() throws Exception {
		MoreGamesTest.listen();
		Emu.toTitle();
		Emu.key(-7);
		Emu.key(51);
		Emu.key(-6);
		MoreGamesTest.assertOpensAndEnds("http://localhost:8080/tj3");
	}
}
