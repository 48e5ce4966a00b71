import javax.microedition.lcdui.Image;

/**
 * Holds flags and animation values for one sprite; nothing here checks combinations, so solid and
 * collectable may both be true.
 */
public class SpriteState
{
	/**
	 * setFrame takes any value; nothing here wraps frame against this count.
	 */
	public static final int FRAME_COUNT = 8; // number of frames
	private boolean moving; // true if sprite is moving along map
	private boolean falling;// true if sprite is falling along map
	private boolean pushable;// true if sprite can be pushed by hunter or another sprite
	private boolean solid;// true if the sprite can't be stepped on
	private boolean hazardous;// true if sprite has a hazardous surface
	private boolean revealed;// true if the sprite is visible ( either at all or should be in opened condition )
	private boolean open;
	private boolean locked;// ( an open or locked switch for exit or door )
	private boolean breakable;// true if the sprite can be broken by hunter or falling objects
	private boolean collectable;// true if the sprite can be picked up by hunter
	private boolean hidden; //( for appear/disappear traps: true if disappeared/hidden )
	/* For traps: true if it's hazardous now, false if it's been cancelled by collision with like trap or object */
	private boolean active;
	private boolean animated; //true if sprite uses animation frames
	private boolean flipped;
	// ANIMATION AND ORIENTATION STATE
	private int frame;
	private int delay;
	private Image image;

	// GET AND SET BACK THE VARS' VALUES

	/**
	 * Get and set animated/ static state of current sprite
	 * @return boolean: true if has animation frames, false if not
	 */
	public boolean isAnimated()
	{
		return this.animated;
	}

	public Image getImage()
	{
		return this.image;
	}

	public void setAnimated( boolean animated )
	{
		this.animated = animated;
	}

	public void setDelay( int delay )
	{
		this.delay = delay;
	}

	public int getDelay()
	{
		return delay;
	}

	public void setMoving( boolean moving )
	{
		this.moving = moving;
	}

	public boolean isMoving()
	{
		return moving;
	}

	public void setFalling( boolean falling )
	{
		this.falling = falling;
	}

	public boolean isFalling()
	{
		return falling;
	}

	public void setPushable( boolean pushable )
	{
		this.pushable = pushable;
	}

	public boolean isPushable()
	{
		return pushable;
	}

	public void setSolid( boolean solid )
	{
		this.solid = solid;
	}

	public boolean isSolid()
	{
		return solid;
	}

	public void setHazardous( boolean hazardous )
	{
		this.hazardous = hazardous;
	}

	public boolean isHazardous()
	{
		return hazardous;
	}

	public void setRevealed( boolean revealed )
	{
		this.revealed = revealed;
	}

	public boolean isRevealed()
	{
		return revealed;
	}

	public void setOpen( boolean open )
	{
		this.open = open;
	}

	public boolean isOpen()
	{
		return this.open;
	}

	public void setLocked( boolean locked )
	{
		this.locked = locked;
	}

	public boolean isLocked()
	{
		return this.locked;
	}

	public void setBreakable( boolean breakable )
	{
		this.breakable = breakable;
	}

	public boolean isBreakable()
	{
		return this.breakable;
	}

	public void setCollectable( boolean collectable )
	{
		this.collectable = collectable;
	}

	public boolean isCollectable()
	{
		return this.collectable;
	}

	public void setHidden( boolean hidden )
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	/**
	 * file is a resource path for Image.createImage. Any failure is rethrown with only the path,
	 * and the original cause is dropped.
	 */
	public void loadImage( String file ) throws Exception
	{
		try
		{
			this.image = Image.createImage( file );
		}
		catch( Exception e )
		{
			throw new Exception ( "Can not find " + file );
		}
	}

	public void setImage( Image image )
	{
		this.image = image;
	}

	public void setFrame( int frame )
	{
		this.frame = frame;
	}

	public int getFrame()
	{
		return frame;
	}

	public void setActive( boolean active )
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return this.active;
	}

	public void setFlipped( boolean flipped )
	{
		this.flipped = flipped;
	}

	public boolean isFlipped()
	{
		return flipped;
	}

	// CONSTRUCTORS

	public SpriteState()
	{
		// Every flag starts false, frame and delay 0, and image null until loadImage or setImage.
		reset();
	}

	public SpriteState( int delay )
	{
		reset();
		// Set after reset, which zeroes delay.
		this.delay = delay;
	}

	// RESET ALL STATE TO DEFAULTS
	private void reset()
	{
		this.image = null;
		this.moving = false;
		this.falling = false;
		this.pushable = false;
		this.solid = false;
		this.hazardous = false;
		this.revealed = false;
		this.open = false;
		this.locked = false;
		this.breakable = false;
		this.collectable = false;
		this.hidden = false;
		this.active = false;
		this.flipped = false;
		this.animated = false;
		this.frame = 0;
		this.delay = 0;
	}
}
