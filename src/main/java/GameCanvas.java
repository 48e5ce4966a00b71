import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements canvas for game area.
 */
public class GameCanvas extends Canvas implements CommandListener {

    /**Reference to MIDlet*/
    private TreasureHunter20 hunter = null;

    /**Reference to parent MainMenu object*/
    private MainMenu menu = null;
    
    /**indicates restart is requested*/
    private boolean restartRequested = false;
    
    /**indicates game is over and it needs restart*/
    private boolean gameOver=false;
    
    /**Command to return to main menu*/
    private Command menuCommand = new Command("Menu", Command.SCREEN, 1);    
 
    /**Current level name*/
    private String levelName;
    
    /**Current level number*/
    private int levelNumber;
    
	/**Tile index for empty wall*/
	private static final byte TILE_WALL              = 0;  
		
	/**Tile index for rounded left wall square*/
	private static final byte TILE_WALL_ROUND_LEFT   = 1;

	/**Tile index for rounded right wall square*/
	private static final byte TILE_WALL_ROUND_RIGHT  = 2;

	/**Tile index for empty space*/
	private static final byte TILE_EMPTY             = 3;
	
	/**Tile index for diamond*/
	private static final byte TILE_DIAMOND           = 4;
	
	/**Tile index for hero*/
	private static final byte TILE_HERO              = 5;
		
	/**Tile index for ball*/
	private static final byte TILE_BALL              = 6;

	/**Tile index for eatable*/
	private static final byte TILE_EATABLE   		 = 7;
	
	/**Tile index for land mine*/
	private static final byte TILE_MINE              = 8;	
	
	/**Tile index for symbol "A"*/
	private static final byte TILE_SPARE             = 9;
	
	/**Sprite state for each tile index*/	
    private SpriteState[] tiles = new SpriteState[TILE_MINE+1]; 
	
    /**Image to show when diamonds are collected*/
    private Image doneImage = null;
    
    /**Image to show when ball has crashed hero*/
    private Image ballImage = null;
    
    /**Image to show when mine has blown*/
    private Image mineImage = null;
    
    /**Image to show on game end depending on reason*/
    private Image endImage = null;
    
    /**Width of level map loaded*/
    private int mapWidth = 0;
    
    /**Height of level map loaded*/
    private int mapHeight = 0;
    
    /**View width of visible map part*/
    private int viewWidth = 0;
    
    /**View height of visible map part*/
    private int viewHeight = 0;
    
    private int tickCount = 0;
    
    private int flashCount = 0;
    
    /**Current hero position along horizontaL axis*/
    private int heroCol = 0;
    
    /**Current hero position along vertical axis*/
    private int heroRow = 0;
    
    /**Current view x offset in map cells*/
    private int viewX;
    
    /**Current view y offset in map cells*/
    private int viewY;    
    
    /**Array of landscape tiles statically allocated*/
	private byte[][] grid = new byte[LevelMap.MAP_WIDTH][LevelMap.MAP_HEIGHT];

	private int levelTick = 0;
	
	/**Score counter*/						   	
	private ScoreCounter score;	
	
	/**Flag to redraw a single animated tile only*/
	private boolean animating = false;
	
	/**Animated x coordinate*/
	private int animCol;
	
	/**Animated y coordinate*/
	private int animRow;
	
	/**Special flag to show hero only*/
	private boolean showHeroOnly = false;
	
	/**Counter of collected diamonds*/
	private BoundedCounter diamondCounter;
	
	/**Flag to indicate full or small view on*/
	private boolean fullView = true;

    /**
     * Construct new GameCanvas instance and initializes it with passed environment parameters.
     * @param hunter is reference to a parent Main MIDlet
     * @param menu is reference to a parent MainMenu screen
     * @throws Exception. when game fields cannot be created
     */    
    public GameCanvas(TreasureHunter20 hunter, MainMenu menu) throws Exception {
        this.hunter = hunter;
        this.menu = menu;
        
        addCommand(menuCommand);
        setCommandListener(this);

        // A loading failure is shown as an alert, using fallback text when the exception has no
        // message. It is then rethrown so MainMenu leaves its canvas field null.
        try {
            loadImages();                   
            loadLevel();                
        } catch (Exception ex) {
            if (ex.getMessage() == null) {
                ErrorAlert.showError("Can not create map");
            } else {
                ErrorAlert.showError(ex.getMessage());
            }
            throw ex;
        }
    }

    /**
     * Does required action object in response to command event
     * @param command reference to a command to handle
     * @param displayable reference to a current displayable object
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == menuCommand) {
            // This must be set before updateMenu, which reads it to add or remove the resume
            // entry. After game over it stays false, so only a new start is offered.
            restartRequested = !gameOver;
               menu.updateMenu(hunter);
            hunter.setScreen(menu);
        } 
    }
   
    /**
     * Loads tile sprites and auxiliary images, colour or black-and-white depending on the display.
     */
    private void loadImages() throws Exception {
    	// Colour displays get the normal sprites and others get the files with the bw prefix. A
    	// missing file fails construction with a message naming the sprite.
    	boolean colorMode = Display.getDisplay(hunter).isColor();
        // Create Tile objects    	
        try {        	
            // tiles has TILE_MINE+1 slots, indexes 0 to 8, one per tile kind stored in grid. Each
            // sprite has its own try so the error names the one that failed.
            tiles[TILE_WALL] = new SpriteState(TILE_WALL);
            if(colorMode) tiles[TILE_WALL].setImage(Image.createImage("/wall.png"));
            else tiles[TILE_WALL].setImage(Image.createImage("/bwwall.png"));
        } catch (Exception ex) {
            throw new Exception("Can not create Wall object");
        }
        
        try {
            tiles[TILE_WALL_ROUND_LEFT] = new SpriteState(TILE_WALL_ROUND_LEFT);
            if(colorMode) tiles[TILE_WALL_ROUND_LEFT].setImage(Image.createImage("/wall_round_left.png"));
            else tiles[TILE_WALL_ROUND_LEFT].setImage(Image.createImage("/bwwall_round_left.png"));
			// Collectable marks surfaces a resting ball rolls left off, in slideBall and after a
			// push in moveLeft.
			tiles[TILE_WALL_ROUND_LEFT].setCollectable(true);
        } catch (Exception ex) {
            throw new Exception("Can not create Wall Round Left object");
        }
        
        try {
            tiles[TILE_WALL_ROUND_RIGHT] = new SpriteState(TILE_WALL_ROUND_RIGHT);
            if(colorMode) tiles[TILE_WALL_ROUND_RIGHT].setImage(Image.createImage("/wall_round_right.png"));
            else tiles[TILE_WALL_ROUND_RIGHT].setImage(Image.createImage("/bwwall_round_right.png"));
            // Hidden marks surfaces a resting ball rolls right off, in slideBall and after a push
            // in moveRight.
            tiles[TILE_WALL_ROUND_RIGHT].setHidden(true);
        } catch (Exception ex) {
            throw new Exception("Can not create Wall Round Right object");
        }

        try {
            tiles[TILE_EMPTY] = new SpriteState(TILE_EMPTY);
            if(colorMode) tiles[TILE_EMPTY].setImage(Image.createImage("/empty.png"));
            else tiles[TILE_EMPTY].setImage(Image.createImage("/bwempty.png"));
            // Moving marks the cells the hero may step into: empty, diamond, hero and eatable.
            tiles[TILE_EMPTY].setMoving(true);
        } catch (Exception ex) {
            throw new Exception("Can not create Empty object");
        }
        
        try {
            tiles[TILE_DIAMOND] = new SpriteState(TILE_DIAMOND);
            if(colorMode) tiles[TILE_DIAMOND].setImage(Image.createImage("/diamond.png"));
            else tiles[TILE_DIAMOND].setImage(Image.createImage("/bwdiamond.png"));
            tiles[TILE_DIAMOND].setMoving(true);
            // The frame value is what a step onto this tile adds to the score: 100 per diamond, 10
            // per eatable.
            tiles[TILE_DIAMOND].setFrame(100);
            tiles[TILE_DIAMOND].setCollectable(true);
            tiles[TILE_DIAMOND].setHidden(true);
            // Animated is set on diamonds only; each step onto one counts toward level completion.
            tiles[TILE_DIAMOND].setAnimated(true);
        } catch (Exception ex) {
            throw new Exception("Can not create Diamond object");
        }
        
        try {        	
            tiles[TILE_HERO] = new SpriteState(TILE_HERO);
            if(colorMode) tiles[TILE_HERO].setImage(Image.createImage("/hero.png"));
            else tiles[TILE_HERO].setImage(Image.createImage("/bwhero.png"));
            tiles[TILE_HERO].setMoving(true);
            tiles[TILE_HERO].setFrame(0);
        } catch (Exception ex) {
            throw new Exception("Can not create Hero object");
        }

        try {
            tiles[TILE_BALL] = new SpriteState(TILE_BALL);
            if(colorMode) tiles[TILE_BALL].setImage(Image.createImage("/ball.png"));
            else tiles[TILE_BALL].setImage(Image.createImage("/bwball.png"));
            tiles[TILE_BALL].setSolid(true);
            tiles[TILE_BALL].setHazardous(true);
            // Pushable together with active is how dropBallsAt recognises a ball. Breakable is
            // what lets the hero push it sideways.
            tiles[TILE_BALL].setPushable(true);
            tiles[TILE_BALL].setLocked(true);
            tiles[TILE_BALL].setBreakable(true);
            tiles[TILE_BALL].setCollectable(true);
            tiles[TILE_BALL].setHidden(true);
            tiles[TILE_BALL].setActive(true);
        } catch (Exception ex) {
            throw new Exception("Can not create Ball Object");
        }
        
        try {
            tiles[TILE_EATABLE] = new SpriteState(TILE_EATABLE);
            if(colorMode) tiles[TILE_EATABLE].setImage(Image.createImage("/eatable.png"));
            else tiles[TILE_EATABLE].setImage(Image.createImage("/bweatable.png"));
            tiles[TILE_EATABLE].setMoving(true);
            tiles[TILE_EATABLE].setFrame(10);
        } catch (Exception ex) {
            throw new Exception("Can not create Eatable object");
        }            
        
        try {        	
            tiles[TILE_MINE] = new SpriteState(TILE_MINE);
            if(colorMode) tiles[TILE_MINE].setImage(Image.createImage("/mine.png"));
            else tiles[TILE_MINE].setImage(Image.createImage("/bwmine.png"));
            // Flipped is set on mines only; moving toward a flipped tile ends the game with the
            // mine image.
            tiles[TILE_MINE].setFlipped(true);
            tiles[TILE_MINE].setCollectable(true);
            tiles[TILE_MINE].setHidden(true);
        } catch (Exception ex) {
            throw new Exception("Can not create Mine object");
        }
        
        // Create auxilary images
        try {
            if(colorMode) {
            	doneImage = Image.createImage("/k_done.png");
            	ballImage = Image.createImage("/k_ball.png");
            	mineImage = Image.createImage("/k_mine.png");            	
            } else {
            	doneImage = Image.createImage("/bwk_done.png");
            	ballImage = Image.createImage("/bwk_ball.png");
            	mineImage = Image.createImage("/bwk_mine.png");            	
            }
        } catch (Exception ex) {
            throw new Exception("Can not create Auxilary images");
        }
    }

    /**
     * Builds a fresh level into grid and resets the flags, score and diamond target. The map data
     * must hold at least 600 characters, read row by row at 20 per row: index = row * 20 + col, so
     * row 2, column 5 is character 45. Shorter data throws StringIndexOutOfBoundsException.
     */
    public void loadLevel() throws Exception {
    	
		// create new level
    	restartRequested=false;
    	gameOver=false;
		LevelMap level;
		try {
			level =  new LevelMap();
		} catch (Exception e) {			
			if (e.getMessage() == null) {
				// The LevelMap failure is rethrown with a prefix, keeping its message when it has
				// one.
				throw new Exception(" createGameField: ");
			} else {
				throw new Exception(" createGameField: " + e.getMessage());
			}
		}    	
        StringBuffer mapData = level.getMapData();
        levelName=level.getName();
        levelNumber=level.getLevel();    	
    	// Score and diamond counter are new for each level, so nothing carries over from a
    	// previous attempt.
    	score = new ScoreCounter();    	
    	diamondCounter  = new BoundedCounter();
		
		// calculate map and view sizes
		viewWidth = getWidth() / 8 + 1;
		// Sizes are in 8-pixel cells; the extra column covers a partial cell at the right edge.
		// The map size is padded to twice the view plus the grid size. A 176 px wide screen gives
		// viewWidth 23 and mapWidth 66.
		mapWidth = viewWidth * 2 + LevelMap.MAP_WIDTH;
		// One line of the small monospace font stays free below the map for the score, and paint
		// must use the same font. A 208 px screen with a 16 px line gives (208 - 16) / 8 = 24 rows
		// and mapHeight 78.
		viewHeight = (getHeight()-Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight()) / 8;
		mapHeight = viewHeight * 2 + LevelMap.MAP_HEIGHT;
		if (!fullView) viewHeight = getHeight() / 8 + 1; 	   	
	        		    
		// fill an array of 20 x 30 elements
		int i = 0;
        // The whole 20 x 30 grid is overwritten, so nothing from the previous level remains.
        for (int row=0; row<LevelMap.MAP_HEIGHT; row++) {
            for (int col=0; col<LevelMap.MAP_WIDTH; col++) {              	
                switch (toTileIndex(mapData.charAt(i))) {
                    case TILE_WALL :                        
                        grid[col][row] = TILE_WALL;
                        break;                        
                    case TILE_WALL_ROUND_LEFT :
                    	grid[col][row] = TILE_WALL_ROUND_LEFT;                        
                        break;                        
                    case TILE_WALL_ROUND_RIGHT :
                    	grid[col][row] = TILE_WALL_ROUND_RIGHT;
                        break;    
                    case TILE_EMPTY :
                    	grid[col][row] = TILE_EMPTY;
                        break;                    
                    case TILE_DIAMOND :
                    	grid[col][row] = TILE_DIAMOND;
                    	// The target grows by one per diamond cell, so completion needs as many
                    	// collected diamonds as the map holds.
                    	diamondCounter.setLimit(diamondCounter.getLimit()+1);
                        break;                    
                    case TILE_HERO :
                    	grid[col][row] = TILE_HERO;
                    	// If there are several hero cells, the last one scanned sets the position.
                    	// If there are none, heroCol and heroRow keep their previous values.
                    	heroCol = col;
                    	heroRow = row;
                    	// With viewWidth 23 and mapWidth 66, viewX = heroCol + 10. paint then maps
                    	// screen column s to map column heroCol + s - 12, putting the hero in
                    	// screen column 12. Rows work the same way.
                    	viewX = heroCol + mapWidth /2 - viewWidth;
                        viewY = heroRow + mapHeight /2 - viewHeight;
                        break;
                    case TILE_BALL :
                    	grid[col][row] = TILE_BALL; 
                        break;
                   case TILE_EATABLE :
                    	grid[col][row] = TILE_EATABLE;
                        break;                        
                    case TILE_MINE :
                    	grid[col][row] = TILE_MINE;
                        break;                        
                    // Unknown characters, and 'A' (TILE_SPARE has no case here), load as wall.
                    default :
                        grid[col][row] = TILE_WALL;
                }
				i++;
            }
        }						
    }    
    
    /**
     * Processes normal key pressing event
     */
    protected void keyPressed(int key) {
                
		boolean moved = false;
		// After the game ends, every key is ignored; only the Menu command leaves the canvas.
		if (gameOver) return;

		// Key 0 toggles the score strip and does not count as a move. viewY shifts by one and
		// mapHeight is recomputed from the new viewHeight, because paint's row mapping uses both.
		if (key == Canvas.KEY_NUM0) {
			fullView = !fullView;
			if (fullView) {
				viewY--;
				viewHeight = (getHeight()-Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight()) / 8;				
			} else {
				viewY++;
				viewHeight = getHeight() / 8 + 1;
			}
			mapHeight = viewHeight * 2 + LevelMap.MAP_HEIGHT;
			repaint();
			serviceRepaints();
			return;
		}
		
		int action = getGameAction(key);
		
		// The old position is kept so balls above the vacated cell can fall once the hero has left
		// it.
		int oldHeroCol = heroCol; 
		int oldHeroRow = heroRow;
				
		if ((key==Canvas.KEY_NUM4) || (action==Canvas.LEFT)) {						
			moved = moveLeft();
		} else if ((key==Canvas.KEY_NUM6) || (action==Canvas.RIGHT)) {
			moved = moveRight();			
		} else if ((key==Canvas.KEY_NUM2) || (action==Canvas.UP)) {
			moved = moveUp();			
		} else if ((key==Canvas.KEY_NUM5) || (key==Canvas.KEY_NUM8) || (action==Canvas.DOWN)) {
			// Both 5 and 8 move down.
			moved = moveDown();			
		} 										
		
		// Completion is checked before any ball falls, so the move that collects the last diamond
		// ends the level at once.
		if (moved) {
			// check for completion
			if (diamondCounter.isLimitReached()) {
				showEnd(doneImage);
				return;						
			}
			// Only the vacated cell is examined; dropBallsAt may chain further falls through
			// slideBall.
			dropBallsAt(oldHeroCol, oldHeroRow); 		  
			repaint();
			serviceRepaints();
		}		
    }
    
    protected void keyRepeated(int key) {
        // Holding a key repeats the move.
        keyPressed(key);
    }
    
    public void clearRestart() {
        restartRequested=false;
    }
    
    
	public boolean isRestartRequested() {
		return restartRequested;
	}

	/**
	 * The hero steps into a moving tile, scoring its frame value and counting diamonds. The view
	 * offset moves with the hero, so the hero keeps its screen cell and the map scrolls instead.
	 */
	private boolean moveUp() {
		
		if (heroRow>0) {
			// 	check if stepped on explosive
			if (tiles[grid[heroCol][heroRow-1]].isFlipped()) {
				// Walking into a mine ends the game. Returning false skips the repaint in
				// keyPressed, which showEnd has already done.
				showEnd(mineImage);
				return false;				
			}
				
			// check possible move
			if (tiles[grid[heroCol][heroRow-1]].isMoving()) {
					
				// count collected diamond
				if (tiles[grid[heroCol][heroRow-1]].isAnimated()) diamondCounter.increment();
					
				// update score
				score.addPoints(tiles[grid[heroCol][heroRow-1]].getFrame());
					
				grid[heroCol][heroRow] = TILE_EMPTY;
				heroRow--;
				grid[heroCol][heroRow] = TILE_HERO;	
				viewY--;
				return true;
			}
		}
		return false;
	}

	private boolean moveDown() {
		
		if (heroRow<29) {						
			// 	check if stepped on explosive
			if (tiles[grid[heroCol][heroRow+1]].isFlipped()) {
				showEnd(mineImage);
				return false;				
			}
				
			// check possible move
			if (tiles[grid[heroCol][heroRow+1]].isMoving()) {
					
				// count collected diamond
				if (tiles[grid[heroCol][heroRow+1]].isAnimated()) diamondCounter.increment();
					
				// update score
				score.addPoints(tiles[grid[heroCol][heroRow+1]].getFrame());
				if (tiles[grid[heroCol][heroRow+1]].isPushable()) {
					showEnd(ballImage);
					return false;
				} else {
					grid[heroCol][heroRow] = TILE_EMPTY;
					heroRow++;
					grid[heroCol][heroRow] = TILE_HERO;	
					viewY++;
					return true;
				}					
			}
		}
		return false;
	}

	private boolean moveLeft() {
		
		// Columns 0 and 19 are the grid edges.
		if (heroCol==0) return false;
		// 	check if stepped on explosive
		if (tiles[grid[heroCol-1][heroRow]].isFlipped()) {
			showEnd(mineImage);
			return false;				
		}
			
		// check possible move
		if (tiles[grid[heroCol-1][heroRow]].isMoving()) {
				
			// count collected diamond
			if (tiles[grid[heroCol-1][heroRow]].isAnimated()) diamondCounter.increment();
				
			// update score
			score.addPoints(tiles[grid[heroCol-1][heroRow]].getFrame());						
				
			grid[heroCol][heroRow] = TILE_EMPTY;
			heroCol--;
			grid[heroCol][heroRow] = TILE_HERO;
			viewX--;	
			return true;
					
		} else if (tiles[grid[heroCol-1][heroRow]].isBreakable() && heroCol-1 > 0 && grid[heroCol-2][heroRow] == TILE_EMPTY) {
				
			// push stone
			grid[heroCol-2][heroRow] = grid[heroCol-1][heroRow];
			// update score
			score.addPoints(tiles[grid[heroCol-1][heroRow]].getFrame());
			// show all
			animating=true;
			// A breakable tile is pushed only when the cell beyond it is inside the grid and
			// empty. The push is drawn as three single-cell repaints in the order the grid
			// changes: the ball in its new cell, the hero in the ball's old cell, then the emptied
			// hero cell. Each serviceRepaints must follow its own grid change, or that step is
			// never drawn.
			animCol = heroCol-2;
			animRow = heroRow;						
			repaint();
			serviceRepaints();							
			// hero is trying to move
			grid[heroCol-1][heroRow] = TILE_HERO;
			animCol = heroCol-1;
			repaint();
			serviceRepaints();						
			grid[heroCol][heroRow] = TILE_EMPTY;
			animCol = heroCol;
			repaint();
			serviceRepaints();						
			animating=false;
			// shift hero
			heroCol--;
			viewX--;	
				
			// drop the rock down if possible
			if (heroCol>0 && heroRow<29 && grid[heroCol-1][heroRow+1]==TILE_EMPTY) {
				// The pushed ball falls straight down if the cell below it is empty. Otherwise it
				// rolls left when it rests on a collectable tile with the left and down-left cells
				// empty.
				slideBall(heroCol-1, heroRow, 0);
			} else if (heroCol-1>0 && heroRow<29 && grid[heroCol-2][heroRow]==TILE_EMPTY 
				&& grid[heroCol-2][heroRow+1] == TILE_EMPTY && tiles[grid[heroCol-1][heroRow+1]].isCollectable()) {
			// roll the stone left
				slideBall(heroCol-1, heroRow, -1);
			}
			return true;
		}					
		return false;
	}

	private boolean moveRight() {
		
		if (heroCol==19) return false;
		// 	check if stepped on explosive
		if (tiles[grid[heroCol+1][heroRow]].isFlipped()) {
			showEnd(mineImage);
			return false;				
		}
			
		// check possible move   
		if (tiles[grid[heroCol+1][heroRow]].isMoving()) {
				
			// count collected diamond
			if (tiles[grid[heroCol+1][heroRow]].isAnimated()) diamondCounter.increment();
				
			// update score
			score.addPoints(tiles[grid[heroCol+1][heroRow]].getFrame());						
				
			grid[heroCol][heroRow] = TILE_EMPTY;
			heroCol++;
			grid[heroCol][heroRow] = TILE_HERO;
			viewX++;	
			return true;
					
		} else if (tiles[grid[heroCol+1][heroRow]].isBreakable() && heroCol+2 <= 19  && grid[heroCol+2][heroRow] == TILE_EMPTY) {

			// push stone
			grid[heroCol+2][heroRow] = grid[heroCol+1][heroRow];
			// update score
			score.addPoints(tiles[grid[heroCol+1][heroRow]].getFrame());
			// show all
			animating=true;
			// This uses the same three-step drawing as moveLeft; the push needs heroCol + 2 within
			// column 19 and an empty cell there.
			animCol = heroCol+2;
			animRow = heroRow;						
			repaint();
			serviceRepaints();							
			// hero is trying to move
			grid[heroCol+1][heroRow] = TILE_HERO;
			animating=true;
			animCol = heroCol+1;
			repaint();
			serviceRepaints();						
			grid[heroCol][heroRow] = TILE_EMPTY;
			animCol = heroCol;
			repaint();
			serviceRepaints();						
			animating=false;
			// shift hero
			heroCol++;
			viewX++;	
				
			// drop the rock down if possible
			if ((heroCol+1 < LevelMap.MAP_WIDTH && heroRow+1 < LevelMap.MAP_HEIGHT) && grid[heroCol+1][heroRow+1]==TILE_EMPTY) {
				// This mirrors moveLeft, except the ball rolls right when it rests on a
				// hidden-flagged tile.
				slideBall(heroCol+1, heroRow, 0);
			} else if ((heroCol+2 < LevelMap.MAP_WIDTH && heroRow+1 < LevelMap.MAP_HEIGHT) && tiles[grid[heroCol+1][heroRow+1]].isHidden() 
				&& grid[heroCol+2][heroRow]==TILE_EMPTY && grid[heroCol+2][heroRow+1]==TILE_EMPTY) {
				// drop the stone right
				slideBall(heroCol+1, heroRow, 1);
			}
			return true;
		}					
		return false;
	}

    protected void paint(Graphics g) {
    	
		// Draw modes in priority order: hero only, a single animated cell, the end image, then the
		// full scene.
		if (showHeroOnly) {
			 g.drawImage(tiles[TILE_HERO].getImage(), viewX * 8, viewY * 8, Graphics.LEFT|Graphics.TOP);
			 return;
		}
	
		// While animating, only the cell at animCol, animRow is drawn, so a push or fall appears
		// step by step without redrawing the scene. It is skipped after game over so the end image
		// wins.
		if (animating && tiles[grid[animCol][animRow]] != null && !gameOver) {	
			g.drawImage(tiles[grid[animCol][animRow]].getImage(), (animCol + mapWidth/2 - viewWidth/2 - viewX) * 8, (animRow + mapHeight/2 - viewHeight/2 - viewY) * 8, Graphics.LEFT|Graphics.TOP);
			return;
		}
		
		if (gameOver) {
			// show end image
			g.drawImage(endImage, getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
			return;
		}
		
		// draw full scene at once using allocated grid and current view offsets			
		for (int y = viewY; y < viewY + viewHeight; y++) {
			for (int x = viewX; x <  viewX + viewWidth; x++) {
				// Screen cell (x, y) maps to a grid cell through the padded map size. Cells
				// outside 20 x 30 are drawn as wall, so the view may extend past the map edges.
				int col = x - mapWidth / 2 + viewWidth/2;
				int row = y - mapHeight / 2 + viewHeight/2;
				if (col < 0 || col >= LevelMap.MAP_WIDTH || row < 0 || row >= LevelMap.MAP_HEIGHT) {
					g.drawImage(tiles[TILE_WALL].getImage(), (x-viewX) * 8, (y-viewY) * 8, Graphics.LEFT|Graphics.TOP);
				} else {
					g.drawImage(tiles[grid[col][row]].getImage(), (x-viewX) * 8, (y-viewY) * 8, Graphics.LEFT|Graphics.TOP);
				}
			}
		}

		if (fullView) {
			g.setColor(0);
			// The strip below the last map row is cleared to black before the score is written,
			// since the scene loop draws only the map rows.
			g.fillRect(0, viewHeight * 8, getWidth(), getHeight() - viewHeight * 8);                    
			g.setColor(0xFFFFFF);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));            	
			g.drawString("Total score: " + String.valueOf(score.getScore()),2, viewHeight* 8 +2, Graphics.LEFT|Graphics.TOP);            		
		}
    }
   
	/**
	 * Converts char to tile index.
	 */
	public int toTileIndex(char ch) {		
	    // Characters '1' to '9' map to tile indexes 0 to 8, so '5' gives TILE_DIAMOND. 'A' gives
	    // TILE_SPARE and anything else gives wall.
	    switch (ch) {
	        case '1' : return TILE_WALL;
	        case '2' : return TILE_WALL_ROUND_LEFT;
	        case '3' : return TILE_WALL_ROUND_RIGHT;
	        case '4' : return TILE_EMPTY;
	        case '5' : return TILE_DIAMOND;
	        case '6' : return TILE_HERO;
	        case '7' : return TILE_BALL;
	        case '8' : return TILE_EATABLE;
	        case '9' : return TILE_MINE;
	        case 'A' : return TILE_SPARE;
	        default : return TILE_WALL;
	    }
	}    

	// lets a ball fall down, shifted sideways by direction, while the cells below are empty
	private void slideBall(int ballCol, int ballRow, int direction) {
		// The sideways direction applies only to the first step. From (5, 3) with direction 1, the
		// ball goes to (6, 4), then straight down to (6, 5), (6, 6) and so on while the cell below
		// is empty, stopping at row 29. Callers must keep ballCol + direction within 0 to 19.
		int oldCol = ballCol;
		int oldRow = ballRow;
		int newCol = ballCol + direction;		
		int newRow = ballRow + 1;
		animating = true;
		
		while (newRow < LevelMap.MAP_HEIGHT && grid[newCol][newRow] == TILE_EMPTY) {			
			grid[newCol][newRow] = grid[oldCol][oldRow];
			grid[oldCol][oldRow] = TILE_EMPTY;
			if (newRow + mapHeight/2 - viewHeight/2 - viewY < viewHeight)	{
				 animCol = newCol;
				 animRow = newRow;						
		 	 	 repaint();
		 	 	 serviceRepaints();							
			}
			if (oldRow + mapHeight /2 - viewHeight/2 - viewY < viewHeight)	{
				 animCol = oldCol;
				 animRow = oldRow;						
		 	 	 repaint();
		 	 	 serviceRepaints();							
			}
			oldCol = newCol;
			oldRow++;
			newRow++;			
		}
		animating = false;
		
		// After the loop, oldRow is the ball's final row and newRow the first blocked row below
		// it, or 30 at the bottom. If that blocking cell is the hero's, the ball fell onto the
		// hero. Resting on a collectable tile rolls the ball left, and on a hidden one right, when
		// the side cell and the one below it are empty.
		if (newCol == heroCol && newRow == heroRow) {
			showEnd(ballImage);
			return;
		} else if (newRow + 1 < LevelMap.MAP_HEIGHT && (tiles[grid[newCol][newRow]].isCollectable() || tiles[grid[newCol][newRow]].isHidden())) {
    		// Previous ball has rolled down on a rock ....
    		if (tiles[grid[newCol][newRow]].isCollectable() && newCol-1 >= 0 && grid[oldCol-1][oldRow] == TILE_EMPTY && grid[oldCol - 1][newRow] == TILE_EMPTY) {
    			// Previous ball can actually roll left...    		        		    		    			
    			slideBall(oldCol, oldRow, -1);
    		} else if (tiles[grid[newCol][newRow]].isHidden() && newCol + 1 < LevelMap.MAP_WIDTH && grid[oldCol + 1][oldRow] == TILE_EMPTY && grid[oldCol + 1][newRow] == TILE_EMPTY) {
    			// Previous ball can actually roll right ...    		        		    		    			   		    			
    			slideBall(oldCol, oldRow, 1);
    		}    				
    	}
				    
		// Balls above the starting cell may now fall too; this recursion with dropBallsAt carries
		// the chain reaction.
		dropBallsAt(ballCol, ballRow);
		
	}

	/**
	 * Ends the game: later keys are ignored, paint shows the image instead of the map, and the
	 * level's score is saved here.
	 */
	private void showEnd(Image image) {
			
		gameOver = true;		
		endImage = image;
		if (gameOver) HighScoresList.saveScore(levelName, levelNumber, score.getScore());
		repaint();
		serviceRepaints();
	}

	/**
	 * Lets balls next to the just-emptied cell (x, y) move into or past it. Neighbours outside the
	 * 20 x 30 grid are taken as tiles[TILE_WALL], the wall sprite, so the edges act like walls.
	 */
	private void dropBallsAt(int x, int y) { 
		    	
		// hold x y hero adjacent tiles
    	SpriteState tileUpLeft;
    	if (((x-1) < 0) || ((x-1) >= LevelMap.MAP_WIDTH) || ((y-1) < 0) || ((y-1) >= LevelMap.MAP_HEIGHT)) {
    		tileUpLeft = tiles[TILE_WALL];
    	} else {
    		tileUpLeft = tiles[grid[x-1][y-1]];    		
    	}

    	SpriteState tileUp;
    	if ((x < 0) || (x >= LevelMap.MAP_WIDTH) || ((y-1) < 0) || ((y-1) >= LevelMap.MAP_HEIGHT)) {
    		tileUp = tiles[TILE_WALL];
    	} else {
    		tileUp = tiles[grid[x][y-1]];    		
    	}

    	SpriteState tileUpRight;
    	if (((x+1) >= LevelMap.MAP_WIDTH) || ((y-1) < 0) || ((y-1) >= LevelMap.MAP_HEIGHT)) {
    		tileUpRight = tiles[TILE_WALL];
    	} else {
    		tileUpRight = tiles[grid[x+1][y-1]];    		
    	}

    	SpriteState tileLeft;
    	if (((x-1) < 0) || ((x-1) >= LevelMap.MAP_WIDTH) || (y < 0) || (y >= LevelMap.MAP_HEIGHT)) {
    		tileLeft = tiles[TILE_WALL];
    	} else {
    		tileLeft = tiles[grid[x-1][y]];
    	}

    	SpriteState tileRight;
    	if (((x+1) < 0) || ((x+1) >= LevelMap.MAP_WIDTH) || (y < 0) || (y >= LevelMap.MAP_HEIGHT)) {
    		tileRight = tiles[TILE_WALL];
    	} else {
    		tileRight = tiles[grid[x+1][y]];
    	}

    	SpriteState tileDownLeft;
    	if (((x-1) < 0) || ((x-1) >= LevelMap.MAP_WIDTH) || ((y+1) < 0) || ((y+1) >= LevelMap.MAP_HEIGHT)) {
    		tileDownLeft = tiles[TILE_WALL];
    	} else {
    		tileDownLeft = tiles[grid[x-1][y+1]];    		
    	}

    	SpriteState tileDown;
    	if ((x < 0) || (x >= LevelMap.MAP_WIDTH) || ((y+1) < 0) || ((y+1) >= LevelMap.MAP_HEIGHT)) {
    		tileDown = tiles[TILE_WALL];
    	} else {
    		tileDown = tiles[grid[x][y+1]];    		
    	}

    	SpriteState tileDownRight;
    	if (((x+1) < 0) || ((x+1) >= LevelMap.MAP_WIDTH) || ((y+1) < 0) || ((y+1) >= LevelMap.MAP_HEIGHT)) {
    		tileDownRight = tiles[TILE_WALL];
    	} else {
    		tileDownRight = tiles[grid[x+1][y+1]];    		
    	}

    	SpriteState current = tiles[grid[x][y]];
    	
        // Now roll adjacent balls !!!
        if (tileUpLeft.isActive() && tileUpLeft.isPushable()) {        	        	
            // All eight neighbours were read before any ball moves, so these tests see the grid as
            // it was before earlier slides in this call. A ball is a tile that is both active and
            // pushable. The up-left ball rolls right into (x, y) when the tile to its left is
            // hidden-flagged.
            if (tileLeft.isHidden() && tileUp.getDelay() == TILE_EMPTY) {
            	slideBall(x-1, y-1, 1);
            }
            if (tileLeft.getDelay() == TILE_EMPTY) {
            	slideBall(x-1, y-1, 0);
            }            	        		
        }

        // A ball directly above falls straight into the emptied cell.
        if (tileUp.isActive() && tileUp.isPushable()) {
        	slideBall(x, y-1, 0);
        }

        if (tileUpRight.isActive() && tileUpRight.isPushable()) {        	
            // This mirrors the up-left case: the ball rolls left into (x, y) when the tile to the
            // right is collectable.
            if (tileRight.isCollectable() && tileUp.getDelay() == TILE_EMPTY) {
            	slideBall(x+1, y-1, -1);
            }
            if (tileRight.getDelay() == TILE_EMPTY) {
            	slideBall(x+1, y-1, 0);
            }        	        		
        }

        if (tileLeft.isActive() && tileLeft.isPushable()) {
            // A ball beside the emptied cell rolls diagonally into (x, y + 1) when it rests on a
            // hidden-flagged tile on the left, or a collectable one on the right.
            if (tileDownLeft.isHidden()) {
            	if (tileDown.getDelay() == TILE_EMPTY) {
            		slideBall(x-1, y, 1);        	    
            	}        		
        	}
        }
						
        if (tileRight.isActive() && tileRight.isPushable()) {
            if (tileDownRight.isCollectable()) {
            	if (tileDown.getDelay() == TILE_EMPTY) {
            		slideBall(x+1, y, -1); 			
            	}
            }
        }	        		
	}		
}
