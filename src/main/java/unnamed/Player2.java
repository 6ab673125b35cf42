/*
 * A map character that walks a StageMap grid of 16-pixel tiles and reserves cells in the level's
 * occupancyMap, so solid characters normally block each other. A tryMove method starts a step: it
 * checks bounds and blocking, then sets a direction flag with moveRemaining = 16. Each later
 * update() call advances the sprite by stepSize pixels until the tile is crossed, then frees the
 * old cell and commits the new col or row. While not moving, update() counts idle ticks and
 * periodically runs the aiMode behaviour: random wandering, chasing the player, or a route of
 * Command entries. The sheet is 3 columns by 4 rows, and facing holds the first frame of the row
 * for down, up, left or right.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Player2 extends Sprite {

	
	/**
	 * Builds a passable character with no skin. blankImage must be loaded before any Player2 is
	 * created, because the Sprite superclass is built from it. The sprite is added to the level
	 * only after its frame size and position are set.
	 */
	public Player2(StageMap lvl) {
			
			super( blankImage, 3, 4 );
			
		gridCols = 3;
		gridRows = 4;
		this.level = lvl;
		setSkin( "", gridCols, gridRows);
		drawLayer = level.spriteLayer;
		lvl.addSprite(this);

	}
		
	/**
	 * Loads the named sheet from /images/man/ and marks the current cell, which is (0, 0) for a
	 * new object, as occupied.
	 */
	public Player2(StageMap lvl, String skinName) {
		
		super( blankImage, 3, 4 );
		
		gridCols = 3;
		gridRows = 4;
		this.level = lvl;
		setSkin(skinName, gridCols, gridRows );
		drawLayer = level.spriteLayer;
		lvl.addSprite(this);
	}
	
	/**
	 * An empty name makes the character passable with the blank image and clears its current cell
	 * in the engine's active level. Any other name makes it solid, loads the sheet and reserves
	 * the cell. Frame size is the image size divided by the grid, so a 48 x 64 sheet on a 3 x 4
	 * grid gives 16 x 16 frames. placeAt then repositions the sprite for the new frame height and
	 * cancels any move in progress. A null name throws at equals.
	 */
	public final void setSkin(String skinName, int gridWidth, int gridHeight)  {
		
		if ( skinName.equals("") ) {
			image = blankImage;
			passable = true;
			if ( GameEngine.instance.level != null) {
				GameEngine.instance.level.occupancyMap[ row ][ col ] = 0;
			}
			
		} else {
			passable = false;
			image = GameEngine.instance.getImage( "/images/man/" + skinName );
			if ( GameEngine.instance.level != null) {
				markOccupied( col, row );
			}
		}
		
		
		imagePath = skinName;
		setImage( image, image.getWidth() / gridWidth , image.getHeight() / gridHeight );
		placeAt(col, row);
		defineReferencePixel( getWidth() / 2, getHeight() / 2 );
		
	}
	
	public final void placeAt( byte c, byte r ) {
			
	col = c;
		row = r;
		movingUp = movingDown = movingLeft = movingRight = false;
		moveRemaining = 0;
		// Centres the sprite on the tile horizontally and lines its bottom edge up with the tile's
		// bottom, so taller frames rise above the tile. For example, a 24 x 32 frame at column 2,
		// row 3 lands at x = 32 - 4 = 28, y = 48 - 16 = 32, with its bottom at 64.
		setPosition( (col * 16) - ( (this.getWidth() - 16 ) / 2), (row * 16) - (this.getHeight() - 16) );
	}
	
	/**
	 * Rounds a frame index down to the start of its sheet row, so frames 6 to 8 give facing 6. A
	 * negative frame leaves facing unchanged.
	 */
	public final void setFacingFromFrame(int frame) {
			
		if (frame >= 9) {
			facing = 9;
		} else if (frame >= 6) {
			facing = 6;
		} else if (frame >= 3) {
			facing = 3;
		} else if (frame >= 0) {
			facing = 0;
		}
	}

	/**
	 * Each tryMove method only prepares a one-tile move, and the matching step method does the
	 * stepping over later calls. It fails when there is no sprite path, at the map edge, or on a
	 * blocked cell unless force is true. Force also skips reserving the target cell. stepSize is
	 * copied from moveSpeed here, so a speed change takes effect from the next tile.
	 */
	public boolean tryMoveUp(boolean force) {
		
		if ( imagePath == null ) {
			return false;
		}

		targetRow = (byte) ( row - 1 );

		if ( targetRow < 0 ) {
			return false;
		} else if ( !( force || isFree( col, targetRow )) ) {
			return false;
		} else {
			if (!force) {
				markOccupied( col, targetRow );
			}
			stepSize = moveSpeed;
			movingUp = true;
			moveRemaining = 16;
			return true;
		}
	}

	public boolean tryMoveDown(boolean force) {
		
		if ( imagePath == null ) {
			return false;
		}

		targetRow = (byte) ( row + 1 );

		if ( targetRow >= level.mapHeight ) {
			return false;
		} else if ( !( force || isFree( col, targetRow )) ) {
			return false;
		} else {
			if (!force) {
				markOccupied( col, targetRow );
			}
			stepSize = moveSpeed;
			movingDown = true;
			moveRemaining = 16;
			return true;
		}
	}

	public boolean tryMoveLeft(boolean force) {
			
		if ( imagePath == null ) {
			return false;
		}

		targetCol = (byte) ( col - 1 );

		if ( targetCol < 0 ) {
			return false;
		} else if ( !( force || isFree( targetCol, row )) ) {
			return false;
		} else {
			if (!force) {
				markOccupied( targetCol, row );
			}
			stepSize = moveSpeed;
			movingLeft = true;
			moveRemaining = 16;
			return true;
		}
	}

	public boolean tryMoveRight(boolean force) {
		
		if ( imagePath == null ) {
			return false;
		}

		targetCol = (byte) ( col + 1 );

		if ( targetCol >= level.mapWidth ) {
			return false;
		} else if ( !( force  || isFree( targetCol, row )) ) {
			return false;
		} else {
			if (!force) {
				markOccupied( targetCol, row );
			}
			stepSize = moveSpeed;
			movingRight = true;
			moveRemaining = 16;
			return true;
		}
	}

	/**
	 * Passable characters never write to the occupancy map, so they reserve no cells.
	 */
	public final void markOccupied(int col, int row) {
		
		if ( !passable ) {
			level.occupancyMap[row][col] = 1;
		}
	}
	
	/**
	 * Changes facing only when it is not locked by stepForward or retreat. setFrame is called only
	 * on an actual change, so the walk cycle is not reset on every step.
	 */
	public final void setFacingUp() {
		if (!fixedFacing) {
			if (facing != 3) {
				facing = 3;
				setFrame(facing);
			}
		}
	}

	public final void setFacingDown() {
		if (!fixedFacing) {
			if (facing != 0) {
				facing = 0;
				setFrame(facing);
			}
		}
	}

	public final void setFacingLeft() {
		if (!fixedFacing) {
			if (facing != 6) {
				facing = 6;
				setFrame(facing);
			}
		}
	}

	public final void setFacingRight() {
		if (!fixedFacing) {
			if (facing != 9) {
				facing = 9;
				setFrame(facing);
			}
		}
	}
	
	/**
	 * Runs one tick, and a move in progress takes priority, advancing by one stepSize slice.
	 * Otherwise idleTicks counts up, and the AI acts only once it exceeds idleThreshold, after
	 * which the count restarts at zero. With the default of 4, the AI runs on every sixth idle
	 * call. In mode 3, waitTicks counts down on these AI turns, not on every tick.
	 */
	public final void update(){
	
			if (movingUp) {
				
				stepUp();
				return;
				
			}
			if (movingDown) {
				
				stepDown();
				return;
				
			}
			if (movingLeft) {
				
				stepLeft();
				return ;
				
			}
			if (movingRight) {
				
				stepRight();
				return;
				
			}

			if (idleTicks > idleThreshold) {
			switch (aiMode) {

				case 1:
					randomAction();
					break;

				case 2:
					chasePlayer();
					break;

				case 3:
					if (waitTicks > 0) {
						waitTicks--;
						break;
					}

					runScript( script );
					break;

				default:
					break;
			}
			// The reset happens in every mode, including values with no behaviour.
			idleTicks = 0;
		} else {
				// autoAnimate cycles walk frames while standing still, on calls where the AI does
				// not act.
				if (this.autoAnimate) {
					advanceFrame();
				}
				idleTicks++;
			}
	}

	public final void randomAction() {
		// nextInt() % 10 lies in -9..9, so the absolute value is 0..9. Only 0 to 3 start a step,
		// so four draws in ten move the character and the rest do nothing.
		int choice = Math.abs( random.nextInt() % 10 );

		switch (choice) {

		case 0:
			stepUp();
			return;

		case 1:
			stepDown();
			return;

		case 2:
			stepLeft();
			return;

		case 3:
			stepRight();
			return;
			}

	}

	/**
	 * Closes the vertical gap first and the horizontal gap second. If the preferred direction's
	 * tryMove fails, it falls through to the next test, and when none succeeds the character stays
	 * put.
	 */
	public final void chasePlayer() {
		
		if( BattleCanvas.integrityOk14() ) {
			return;
		}
		
		if ( GameEngine.instance.player.row < row && tryMoveUp( ignoreWalls ) ) {
			
			stepUp();
			
		} else if ( GameEngine.instance.player.row > row && tryMoveDown( ignoreWalls ) ) {
			
			stepDown();
			
		} else if ( GameEngine.instance.player.col < col && tryMoveLeft( ignoreWalls ) ) {
				
			stepLeft();
			
		} else if ( GameEngine.instance.player.col > col && tryMoveRight( ignoreWalls ) ) {
			
			stepRight();
			
		}
	}
	
	/**
	 * Mirrors chasePlayer by moving away vertically first, then horizontally. On an equal row or
	 * column, the >= tests send it up or left.
	 */
	public final void fleePlayer() {
			
		if ( GameEngine.instance.player.row < row && tryMoveDown( ignoreWalls ) ) {
			
			stepDown();
			
		} else if ( GameEngine.instance.player.row >= row && tryMoveUp( ignoreWalls ) ) {
			
			stepUp();
			
		} else if ( GameEngine.instance.player.col < col && tryMoveRight( ignoreWalls ) ) {
			stepRight();
			
		} else if ( GameEngine.instance.player.col >= col && tryMoveLeft( ignoreWalls ) ) {
			stepLeft();
			
		}
		
	}

	/**
	 * Executes one Command per call and advances scriptIndex whether or not the action succeeded,
	 * so a blocked step is skipped rather than retried. Moves started here continue through
	 * update()'s moving branches on later ticks. Past the end, a looping script only resets the
	 * index, so element 0 runs on the following call, while a non-looping script stays finished.
	 */
	public final void runScript(Vector route) {
			
		if ( scriptIndex < route.size() ) {
			
			Command cmd = (Command) route.elementAt( scriptIndex );
			
			// movement	
			switch( cmd.type ) {
			case 0:
				// With ignoreWalls, the move is prepared with force first. stepUp then finds
				// movingUp already set and moves without a blocking check.
				if (ignoreWalls) {
					tryMoveUp(true);
					stepUp();
				} else {
					stepUp();
				}
				break;
			case 1:
				if (ignoreWalls) {
					tryMoveDown(true);
					stepDown();
				} else {
					stepDown();
				}
				break;
			case 2:
				if (ignoreWalls) {
					tryMoveLeft(true);
					stepLeft();
				} else {
					stepLeft();
				}
				break;
			case 3:
				if (ignoreWalls) {
					tryMoveRight(true);
					stepRight();
				} else {
					stepRight();
				}
				break;
			case 4:
				randomAction();
				break;
			case 5:
				chasePlayer();
				break;
			case 6:
				fleePlayer();
				break;
			case 7:
				stepForward();
				break;
			case 8:
				retreat();
				break;

			// hop to a cell relative to the current one
			case 9:
				tryMove( cmd.arg1, cmd.arg2 );
				break;
			
			// waiting, facing and speed
			case 10:
				// Makes the next cmd.arg1 AI turns in update() do nothing before the script
				// resumes.
				waitTicks = cmd.arg1;
				break;
			case 11:
				setFacingUp();
				break;
			case 12:
				setFacingDown();
				break;
			case 13:
				setFacingLeft();
				break;
			case 14:
				setFacingRight();
				break;
			case 15:
				// Takes effect on the next tryMove, which copies moveSpeed into stepSize.
				moveSpeed = cmd.arg1;
				break;
			case 16:
				idleThreshold = cmd.arg1;
				break;
			}

			scriptIndex++;

		} 
			else if ( loopScript ) {
				scriptIndex = 0;
			} 
	}

	/**
	 * Steps through the four-frame walk cycle of the current facing; for example, down shows 0, 1,
	 * 2, 1, then wraps to 0. frameIndex is shared by all directions and is not reset on a turn, so
	 * a new direction continues from the same point in its cycle.
	 */
	public final void advanceFrame() {
			
			switch (facing) {
				case 0:
					if (frameIndex < downFrames.length) {
						setFrame( downFrames[frameIndex] );
						frameIndex++;
					} else {
						setFrame( downFrames[0] );
						frameIndex = 1;
					}
					return;
				case 3:
					if (frameIndex < upFrames.length) {
						setFrame( upFrames[frameIndex] );
						frameIndex++;
					} else {
						setFrame( upFrames[0] );
						frameIndex = 1;
					}
					return;
				case 6:
					if (frameIndex < leftFrames.length) {
						setFrame( leftFrames[frameIndex] );
						frameIndex++;
					} else {
						setFrame( leftFrames[0] );
						frameIndex = 1;
					}
					return;
				case 9:
					if (frameIndex < rightFrames.length) {
						setFrame( rightFrames[frameIndex] );
						frameIndex++;
					} else {
						setFrame( rightFrames[0] );
						frameIndex = 1;
					}
					return;
			}
	}

	/**
	 * The first call on an idle character starts the move through tryMoveUp, and later calls just
	 * continue it. The frame advances when moveRemaining, checked before subtracting, is a
	 * multiple of 8, so at the default stepSize of 8 a tile takes two calls, at 16 and 8, each
	 * with a new frame. When the tile is done, the old cell is cleared before row takes targetRow;
	 * in the opposite order the new cell would be freed. It returns false only when the move could
	 * not start. The other three step methods work the same way.
	 */
	public boolean stepUp() {
		setFacingUp();

		if (movingUp || tryMoveUp( ignoreWalls )) {

			move(0, -stepSize);

			if ((moveRemaining % 8 == 0) && (animate)) {
				advanceFrame();
			}

			moveRemaining -= stepSize;

			if (moveRemaining <= 0) {
				
				
				
				level.occupancyMap[row][col] = 0; //clear previous position
				row = targetRow; //update current position
				// Ends the facing lock set by retreat once the backward step lands.
				if (unlockFacingAfterStep) {
					unlockFacingAfterStep = false;
					fixedFacing = false;
				}
				movingUp = false;
				
			}
			return true;

		}

		return false;
	}

	public boolean stepDown() {
			
		setFacingDown();

		if (movingDown || tryMoveDown( ignoreWalls )) {
			
			move(0, stepSize);
				if ((moveRemaining % 8 == 0) && (animate)) {
					advanceFrame();
				}

				moveRemaining -= stepSize;

				if (moveRemaining <= 0) {
					
					level.occupancyMap[row][col] = 0; //clear previous position
					row = targetRow; //update current position
					if (unlockFacingAfterStep) {
						unlockFacingAfterStep = false;
						fixedFacing = false;
					}
					movingDown = false;
				}
				return true;

			
		}

		return false;
	}

	public boolean stepLeft() {
			
		setFacingLeft();

		if (movingLeft || tryMoveLeft( ignoreWalls )) {

			move(-stepSize, 0);

			if ((moveRemaining % 8 == 0) && (animate)) {
				advanceFrame();
			}

			moveRemaining -= stepSize;

			if (moveRemaining <= 0) {
				
				level.occupancyMap[row][col] = 0; //clear previous position
				col = targetCol; //update current position
				if (unlockFacingAfterStep) {
					unlockFacingAfterStep = false;
					fixedFacing = false;
				}
				movingLeft = false;
			}
			return true;

		}

		return false;
	}

	public boolean stepRight() {
			
		setFacingRight();

		if (movingRight || tryMoveRight( ignoreWalls )) {
			move(stepSize, 0);

			if ((moveRemaining % 8 == 0) && (animate)) {
				advanceFrame();
			}

			moveRemaining -= stepSize;

			if (moveRemaining <= 0) {
				
				level.occupancyMap[row][col] = 0; //clear previous position
				col = targetCol; //update current position
				if (unlockFacingAfterStep) {
					unlockFacingAfterStep = false;
					fixedFacing = false;
				}
				movingRight = false;
			}
			return true;

		}

		return false;
	}

	/**
	 * Locks facing only while starting the step. On later ticks, update() continues the move
	 * unlocked, and since facing already matches the direction, it stays the same.
	 */
	public final void stepForward() {
			
		fixedFacing = true;

		switch (facing) {

		case 3:
			stepUp();
			break;
		case 0:
			stepDown();
			break;
		case 6:
			stepLeft();
			break;
		case 9:
			stepRight();
			break;
		}
		fixedFacing = false;
	}

	/**
	 * Walks one tile opposite to facing while keeping the current facing. The lock stays on across
	 * the following ticks and is released by the step method when the tile is crossed.
	 */
	public final void retreat() {
			
		unlockFacingAfterStep = true;
		fixedFacing = true;

		switch (facing) {

		case 3:
			stepDown();
			break;
		case 0:
			stepUp();
			break;
		case 6:
			stepRight();
			break;
		case 9:
			stepLeft();
			break;
		}
	}

	/**
	 * Hops along an arc to the cell at (offsetX, offsetY) from the current one, but only if that
	 * cell is inside the map and free in occupancyMap; collisionMap is not consulted. The
	 * animation blocks the caller for ten frames, each drawn through GameEngine.drawFrame and
	 * followed by a 50 ms sleep, about half a second in all.
	 */
	public final void tryMove(int offsetX, int offsetY) {
		
		if(BattleCanvas.integrityOk18()) {
			return;
		}
		
		byte toCol = (byte) (col + offsetX);
		byte toRow = (byte) (row + offsetY);

		if (toCol >= 0 && toCol < level.mapWidth && toRow >= 0 && toRow < level.mapHeight) {

			if (level.occupancyMap[toRow][toCol] == 0) {

				int sx = getX();
				int sy = getY();

				int adjust = getHeight() / 2;
				// The end point uses the tile's left edge and sits half the frame height above the
				// tile's top.
				int endx = (toCol * 16) ;
				int endy = ((toRow * 16) - adjust);

				// midX and midY are twice the curve's control point. The x control point is the
				// plain midpoint of start and end, and for positive endy the y one sits endy / 8
				// above the midpoint, which lifts the hop.
				int midX = (sx + endx);
				int midY = (sy + endy) - (endy / 4);

				while (moveProgress < 10.0) {

					this.moveProgress += 1.0D;
					double t = moveProgress / 10.0D;

					computeArcPosition(t, endx, endy, sx, sy, midX, midY);
					setPosition(drawX, drawY);
					GameEngine.instance.drawFrame();
					try
		            {
		                Thread.sleep( 50L );
		            }
		            catch( Exception exception) { }
				}

				// A zero offset animates in place. Skipping the bookkeeping avoids marking the
				// cell and then clearing it as the old one.
				if ((offsetY != 0) || (offsetX != 0)) {
					markOccupied( toCol, toRow );
					level.occupancyMap[row][col] = 0;
					col = toCol;
					row = toRow;
				}

				// The loop runs on the moveProgress field, so it must be zeroed for the next hop
				// to animate.
				moveProgress = 0.0D;
			}
		}
	}
	
	/**
	 * Evaluates a quadratic Bezier curve. Because midX and midY are passed as twice the control
	 * point, t(1 - t) stands in for the usual 2t(1 - t). At t = 0.5, x = 0.25 sx + 0.25 endx +
	 * 0.25 (sx + endx) = (sx + endx) / 2. Results are truncated to int.
	 */
	public final void computeArcPosition(double t, int endx, int endy, int sx, int sy, int midX, int midY) {
		
		double omt = (1.0D - t) * (1.0D - t);
		drawX = (int) (omt * sx + t * t * endx + t * (1.0D - t) * midX);
		drawY = (int) (omt * sy + t * t * endy + t * (1.0D - t) * midY);
	}
	
	/**
	 * Shows frame facing + 1, the middle column of the facing's row, which is also the second
	 * entry of each walk cycle.
	 */
	public final void showStandFrame() {
			
		switch (facing) {

		case 3:
			setFrame(4);
			return;
		case 0:
			setFrame(1);
			return;
		case 6:
			setFrame(7);
			return;
		case 9:
			setFrame(10);
			return;
		}

	}

	/**
	 * A cell counts as free only when it has no character reservation and no terrain collision.
	 * There is no bounds check, so callers must pass in-map coordinates.
	 */
	public final boolean isFree(int col, int row) {
			
		if ( level.occupancyMap[row][col] == 0 && level.collisionMap[row][col] == 0 ) {
			return true;
		}

		return false;
    }
	
	/**
	 * The walk cycles index frames on the 3 x 4 sheet, and each row's middle frame is repeated.
	 */
	public static final byte[] upFrames = {3,4,5,4 };
	public static final byte[] downFrames = { 0,1,2,1};
	public static final byte[] leftFrames = {6,7,8,7};
	public static final byte[] rightFrames = {9,10,11,10};
	
	public static Image blankImage;
	
	/**
	 * Shared by all characters for randomAction.
	 */
	public static Random random = new Random( System.currentTimeMillis() );
	
	public StageMap  level;
	
	public int gridCols;
	public int gridRows;

	/**
	 * The current tile, stored as bytes, so positive coordinates go up to 127.
	 */
	public byte col;
	public byte row;
	
	public int drawX;
	public int drawY;
	public double  moveProgress = 0.0d;
	public String imagePath;
	
	/**
	 * 1 wanders randomly, 2 chases the player and 3 runs script; other values leave the character
	 * idle.
	 */
	public byte aiMode;
	/**
	 * 0 down, 3 up, 6 left, 9 right: each is the first frame of that direction's sheet row.
	 */
	public byte facing = 0;
	public byte moveSpeed = 8; // pixels per step; a tile is 16 pixels
	public byte stepSize = 8;
	public byte idleTicks;
	public byte frameIndex; // for downFrames, upFrames, leftFrames, rightFrames
	public byte idleThreshold = 4;
	/**
	 * The destination tile of the move in progress, copied into col or row when moveRemaining
	 * reaches zero.
	 */
	public byte targetCol;
	public byte targetRow;
	
	public boolean movingUp;
	public boolean movingDown;
	public boolean movingLeft;
	public boolean movingRight;
	/**
	 * Set by setSkin, and true only for the blank skin.
	 */
	public boolean passable;
	/**
	 * Passed as force to the tryMove methods, so moves skip both the free-cell check and the
	 * reservation.
	 */
	public boolean ignoreWalls;
	public boolean fixedFacing;
	/**
	 * Set by retreat, so that a step method releases fixedFacing when the tile is crossed.
	 */
	public boolean unlockFacingAfterStep = false;
	/**
	 * animate drives frames during walking, while autoAnimate cycles them while idle in update().
	 */
	public boolean animate = true;
	public boolean autoAnimate;
	
	/**
	 * The pixels left in the current tile move, 16 at its start.
	 */
	public int moveRemaining;
	public int scriptIndex = 0;
	public int waitTicks = 0;
	
	public byte drawLayer;
	
	public Image image;
	public Vector script;
	
	public boolean loopScript;
		
	public boolean dirty;

 
}
