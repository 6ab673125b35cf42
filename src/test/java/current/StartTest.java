package current;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashRunsItsFullTimeThenTheTitleScreenShows() {
		// Timed from before start so the splash is counted in full.
		long begin = System.currentTimeMillis();
		Game.start();
		assertEquals("TitleScreen", Game.screenName());
		// the splash is shown for its full 2048 ms before the title screen takes over
		assertEquals(true, System.currentTimeMillis() - begin >= 2048);
		assertEquals(Boolean.FALSE, Game.call(Game.cls("BattleCanvas"), "integrityOk14"));
	}
}
