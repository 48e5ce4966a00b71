/*
 * Draws centred white text lines on a black screen and ends the midlet two seconds after
 * construction through a Timer task, or earlier on the first key press.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashCanvas extends Canvas
{
	TreasureHunter20 midlet = null;
	private Timer timer = null;

	// sign labels
	private String lines[] =
	{
		"Thank you!",
		"Please visit",
		"STUDIO.EXAMPLE",
		"For more Games"
	};

	public SplashCanvas( TreasureHunter20 midlet )
	{
		this.midlet = midlet;
		startTimer();
	}

	protected void paint( Graphics g )
	{
		// Calculate signature sign location on screen.
		int i = 0;
		int textHeight =  Font.getDefaultFont().getHeight() + 5;
		int middle = this.getWidth() / 2;
		// Centres the block by padded line height: a 15-pixel font gives 20 per line and 80 in
		// all, so on a 160-pixel screen top = 40. Lines are then drawn 18 apart.
		int top = ( this.getHeight() - ( textHeight * lines.length ) ) / 2;
		textHeight -= 2;

		// make a black background.
		g.setColor( 0x00 );
		g.fillRect( 0, 0, this.getWidth(), this.getHeight() );

		// draw the white signature lines.
		g.setColor( 0xffffff );
		for( i = 0; i < lines.length; i++ )
		{
			g.drawString( lines[i],  middle, top, 
							 Graphics.TOP | Graphics.HCENTER );
			top += textHeight;
		}
	}

	protected void keyPressed( int keyCode )
	{
		switch( keyCode )
		{
			// Every key code takes the default branch and ends the midlet.
			default:
				midlet.notifyDestroyed();
			break;
		}
	}

	private void startTimer()
	{
		TimerTask hunterSplasher = new TimerTask()
		{
			public void run()
			{
				midlet.notifyDestroyed();
			}
		};

		timer = new Timer();
		// Fires once after 2000 ms on the Timer's own thread.
		timer.schedule( hunterSplasher, 2000 );
	}
}
