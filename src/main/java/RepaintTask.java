import java.util.TimerTask;

/**
 * Repaints the canvas while a loading transition runs and the game loop skips its own repaint.
 */
public final class RepaintTask extends TimerTask {

	private GameScreen2 canvas;

	public RepaintTask(GameScreen2 canvas) {
		this.canvas = canvas;
	}

	public void run() {
		canvas.repaint();
		canvas.serviceRepaints();
	}
}
