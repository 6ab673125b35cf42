/*
 * Runs a scripted list of movement and facing commands for either the player or one level actor,
 * whose id is read from a data stream. run picks the mover. executeActions frees the mover's
 * occupancy cell, performs each Command in order with a redraw and a pause after each, and then
 * marks the final cell occupied. A directional step starts with a tryMove call and, when that
 * succeeds, a finishStep helper keeps stepping and redrawing until the movement flag clears, so
 * each command blocks until its animation ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ActionScript extends Transitions {
    public int actorId;
    public boolean ignoreWalls;
    public Vector actions;

    /**
     * Reads three values in stream order: the actor id, a boolean that is read and discarded to
     * keep the stream position, and the ignoreWalls flag. On IOException the trace is printed and
     * any unread field keeps its default, actorId 0 and ignoreWalls false.
     */
    public ActionScript(final Vector actions, final DataInputStream dataInputStream) {
        super.type = 9;
        this.actions = actions;
        try {
            this.actorId = dataInputStream.readInt();
            dataInputStream.readBoolean();
            this.ignoreWalls = dataInputStream.readBoolean();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void run() {
        // An id of -1 selects the player. Any other id is matched against the level's actors in
        // list order, and only the first match runs. If that actor's sprite has a null imagePath,
        // nothing runs, but the search still stops.
        if (actorId == -1) {
            this.executeActions(GameEngine.instance.player, actions);
            return;
        }
        for (int i = 0; i < GameEngine.instance.level.actors.size(); ++i) {
            final Actor actor = (Actor)GameEngine.instance.level.actors.elementAt(i);
            if (actor.id == actorId) {
                if (actor.sprite.imagePath != null) {
                    this.executeActions(actor.sprite, actions);
                }
                break;
            }
        }
    }

    private void executeActions(final Player2 mover, final Vector commands) {
        // The start cell is cleared before moving and the end cell is marked after the loop, so
        // the map never holds the cells in between. markOccupied takes column then row, while the
        // array is indexed row then column.
        mover.level.occupancyMap[mover.row][mover.col] = 0;
        for (int i = 0; i < commands.size(); i++) {
            final Command command = (Command)commands.elementAt(i);
            switch (command.type) {
                case 0: {
                    if (mover.tryMoveUp(ignoreWalls)) finishStepUp(mover);
                    break;
                }
                case 1: {
                    if (mover.tryMoveDown(ignoreWalls)) finishStepDown(mover);
                    break;
                }
                case 2: {
                    if (mover.tryMoveLeft(ignoreWalls)) finishStepLeft(mover);
                    break;
                }
                case 3: {
                    if (mover.tryMoveRight(ignoreWalls)) finishStepRight(mover);
                    break;
                }
                case 4: {
                    // nextInt() % 10 keeps the sign of nextInt, giving -9 to 9. Only 0, 3, 6 and 9
                    // match moveInDirection's cases, so a draw such as -3 or 5 moves nothing.
                    moveInDirection(mover, Player2.random.nextInt() % 10);
                    break;
                }
                case 5: {
                    if (!(mover instanceof Hero)) {
                        // Closes the distance one axis at a time, settling the row before the
                        // column. A blocked step is not retried on the other axis.
                        if (GameEngine.instance.player.row < mover.row) {
                            if (mover.tryMoveUp(ignoreWalls)) finishStepUp(mover);
                        }
                        else if (GameEngine.instance.player.row > mover.row) {
                            if (mover.tryMoveDown(ignoreWalls)) finishStepDown(mover);
                        }
                        else if (GameEngine.instance.player.col < mover.col) {
                            if (mover.tryMoveLeft(ignoreWalls)) finishStepLeft(mover);
                        }
                        else if (GameEngine.instance.player.col > mover.col && mover.tryMoveRight(ignoreWalls)) {
                            finishStepRight(mover);
                        }
                    }
                    break;
                }
                case 6: {
                    if (!(mover instanceof Hero)) {
                        // a blocked step falls through to the next direction, as in Player2.fleePlayer
                        if (GameEngine.instance.player.row >= mover.row && mover.tryMoveUp(ignoreWalls)) {
                            finishStepUp(mover);
                        }
                        else if (GameEngine.instance.player.row <= mover.row && mover.tryMoveDown(ignoreWalls)) {
                            finishStepDown(mover);
                        }
                        else if (GameEngine.instance.player.col >= mover.col && mover.tryMoveLeft(ignoreWalls)) {
                            finishStepLeft(mover);
                        }
                        else if (GameEngine.instance.player.col <= mover.col && mover.tryMoveRight(ignoreWalls)) {
                            finishStepRight(mover);
                        }
                    }
                    break;
                }
                case 7: {
                    moveInDirection(mover, mover.facing);
                    break;
                }
                case 8: {
                    moveAgainstDirection(mover, mover.facing);
                    break;
                }
                case 9: {
                    // Both command arguments go straight to tryMove, and no finishStep loop
                    // follows.
                    mover.tryMove(command.arg1, command.arg2);
                    break;
                }
                case 10: {
                    try {
                        Thread.sleep(command.arg1);
                    }
                    catch (Exception ex) {
                    }
                    break;
                }
                case 11: {
                    mover.setFacingUp();
                    break;
                }
                case 12: {
                    mover.setFacingDown();
                    break;
                }
                case 13: {
                    mover.setFacingLeft();
                    break;
                }
                case 14: {
                    mover.setFacingRight();
                    break;
                }
                case 15: {
                    mover.moveSpeed = command.arg1;
                    break;
                }
                case 16: {
                    mover.idleThreshold = command.arg1;
                    break;
                }
            }
            // Every command, including waits and facing changes, is followed by a redraw and a
            // pause of the mover's idleTicks.
            GameEngine.instance.drawFrame();
            TitleScreen.sleep(mover.idleTicks);
        }
        mover.markOccupied(mover.col, mover.row);
    }

    private static void finishStepUp(final Player2 mover) {
        // Returns only once stepUp clears movingUp, drawing one frame per step. The same pattern
        // holds for the other three helpers.
        while (mover.movingUp) {
            mover.stepUp();
            GameEngine.instance.drawFrame();
        }
    }

    private static void finishStepDown(final Player2 mover) {
        while (mover.movingDown) {
            mover.stepDown();
            GameEngine.instance.drawFrame();
        }
    }

    private static void finishStepLeft(final Player2 mover) {
        while (mover.movingLeft) {
            mover.stepLeft();
            GameEngine.instance.drawFrame();
        }
    }

    private static void finishStepRight(final Player2 mover) {
        while (mover.movingRight) {
            mover.stepRight();
            GameEngine.instance.drawFrame();
        }
    }

    private void moveInDirection(final Player2 mover, final int direction) {
        // Codes 0, 3, 6 and 9 step down, up, left and right. fixedFacing is true only for this one
        // step, and any other code moves nothing.
        mover.fixedFacing = true;
        switch (direction) {
            case 0: {
                if (mover.tryMoveDown(ignoreWalls)) finishStepDown(mover);
                break;
            }
            case 3: {
                if (mover.tryMoveUp(ignoreWalls)) finishStepUp(mover);
                break;
            }
            case 6: {
                if (mover.tryMoveLeft(ignoreWalls)) finishStepLeft(mover);
                break;
            }
            case 9: {
                if (mover.tryMoveRight(ignoreWalls)) finishStepRight(mover);
                break;
            }
        }
        mover.fixedFacing = false;
    }

    private void moveAgainstDirection(final Player2 mover, final int direction) {
        // Each direction code steps the opposite way from moveInDirection, so code 0 steps up and
        // code 6 steps right.
        mover.fixedFacing = true;
        switch (direction) {
            case 0: {
                if (mover.tryMoveUp(ignoreWalls)) finishStepUp(mover);
                break;
            }
            case 3: {
                if (mover.tryMoveDown(ignoreWalls)) finishStepDown(mover);
                break;
            }
            case 6: {
                if (mover.tryMoveRight(ignoreWalls)) finishStepRight(mover);
                break;
            }
            case 9: {
                if (mover.tryMoveLeft(ignoreWalls)) finishStepLeft(mover);
                break;
            }
        }
        mover.fixedFacing = false;
    }
}
