import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class SplashScreen extends Canvas {

	TreasureHunter20 game = null;
	MainMenu nextScreen = null;
	private java.util.Timer timer = null;
	Image splashImage = null;

	public SplashScreen(TreasureHunter20 game) {
		this.game = game;
		nextScreen = new MainMenu(MenuStrings.getLabel(MenuStrings.TITLE), List.IMPLICIT, game);
		// small screens get the plain text splash instead of an image
		if (getWidth() >= 100) {
			try {
				if (Display.getDisplay(game).isColor()) {
					splashImage = Image.createImage("/splash.png");
				}
				else {
					splashImage = Image.createImage("/bwsplash.png");
				}
			}
			catch (Exception e1) {
				// Any load failure falls back to the text splash.
				splashImage = null;
			}
		}
		startTimer();
	}

	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The timer's task may drop the image meanwhile, so paint keeps its own reference.
		Image image = splashImage;
		if (image != null) {
			// Centres the image vertically, e.g. a 60-pixel image on a 160-pixel screen gets its
			// top edge at 80 - 30 = 50.
			g.drawImage(image, getWidth() / 2, (getHeight() / 2) - (image.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
		}
		else {
			g.setColor(0xffffff);
			g.drawString("Treasure Hunter", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	protected void keyPressed(int keyCode) {
		// Any key skips the wait; cancelling first keeps the task from switching screens a second
		// time.
		// After a resume the splash is shown again with its timer already gone.
		if (timer != null) timer.cancel(); // stop the timer.
		timer = null;
		// Drops the image reference once the splash is left.
		splashImage = null;
		game.setScreen(nextScreen);
	}

	// switches to the next screen after five seconds
	private void startTimer() {
		java.util.TimerTask task = new java.util.TimerTask(){
			public void run() {
				splashImage = null;
				game.setScreen(nextScreen);
				// ends the timer's thread; a key may have taken the timer already
				java.util.Timer ended = timer;
				if (ended != null) ended.cancel();
			}
		};

		timer = new java.util.Timer();
		timer.schedule(task, 5000);
	}
}
