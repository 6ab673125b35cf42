package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ActionScript extends Transitions {
    public int actionType;
    public boolean isPlayer;
    public Vector actions;

    public ActionScript(final Vector actions, final DataInputStream dataInputStream) {
        super.type = 9;
        this.actions = actions;
        try {
            this.actionType = dataInputStream.readInt();
            dataInputStream.readBoolean();
            this.isPlayer = dataInputStream.readBoolean();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void run() {
        final int actionType = this.actionType;
        final Vector actions = this.actions;
        if (actionType == -1) {
            this.executeActions(GameEngine.instance.player, actions);
            return;
        }
        for (int i = 0; i < GameEngine.instance.level.screens.size(); ++i) {
            final Actor actor = (Actor)GameEngine.instance.level.screens.elementAt(i);
            if (actor.id == actionType) {
                if (actor.actor.imagePath != null) {
                    this.executeActions(actor.actor, actions);
                    break;
                }
                break;
            }
        }
    }

    private void executeActions(final Player2 mover, final Vector commands) {
        final boolean isPlayer = this.isPlayer;
        mover.level.flagMap[mover.row][mover.col] = 0;
        for (int i = 0; i < commands.size(); i++) {
            final Command command = (Command)commands.elementAt(i);
            switch (command.type) {
                case 0: {
                    if (mover.tryMoveUp(isPlayer)) advanceUntilBlocked(mover);
                    break;
                }
                case 1: {
                    if (mover.tryMoveDown(isPlayer)) retreatUntilBlocked(mover);
                    break;
                }
                case 2: {
                    if (mover.tryMoveLeft(isPlayer)) moveUpUntilBlocked(mover);
                    break;
                }
                case 3: {
                    if (mover.tryMoveRight(isPlayer)) moveDownUntilBlocked(mover);
                    break;
                }
                case 4: {
                    triggerByDirection(mover, Player2.random.nextInt() % 10);
                    break;
                }
                case 5: {
                    if (!(mover instanceof Hero)) {
                        if (((Player2)GameEngine.instance.player).row < mover.row) {
                            if (mover.tryMoveUp(isPlayer)) advanceUntilBlocked(mover);
                        }
                        else if (((Player2)GameEngine.instance.player).row > mover.row) {
                            if (mover.tryMoveDown(isPlayer)) retreatUntilBlocked(mover);
                        }
                        else if (((Player2)GameEngine.instance.player).col < mover.col) {
                            if (mover.tryMoveLeft(isPlayer)) moveUpUntilBlocked(mover);
                        }
                        else if (((Player2)GameEngine.instance.player).col > mover.col && mover.tryMoveRight(isPlayer)) {
                            moveDownUntilBlocked(mover);
                        }
                    }
                    break;
                }
                case 6: {
                    if (!(mover instanceof Hero)) {
                        // a blocked step falls through to the next direction, as in Player2.chasePlayerSafe
                        if (((Player2)GameEngine.instance.player).row >= mover.row && mover.tryMoveUp(isPlayer)) {
                            advanceUntilBlocked(mover);
                        }
                        else if (((Player2)GameEngine.instance.player).row <= mover.row && mover.tryMoveDown(isPlayer)) {
                            retreatUntilBlocked(mover);
                        }
                        else if (((Player2)GameEngine.instance.player).col >= mover.col && mover.tryMoveLeft(isPlayer)) {
                            moveUpUntilBlocked(mover);
                        }
                        else if (((Player2)GameEngine.instance.player).col <= mover.col && mover.tryMoveRight(isPlayer)) {
                            moveDownUntilBlocked(mover);
                        }
                    }
                    break;
                }
                case 7: {
                    triggerByDirection(mover, mover.facing);
                    break;
                }
                case 8: {
                    triggerOpposite(mover, mover.facing);
                    break;
                }
                case 9: {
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
                    mover.setFacingDown();
                    break;
                }
                case 12: {
                    mover.setFacingUp();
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
            GameEngine.instance.drawFrame();
            TitleScreen.sleep(mover.idleTicks);
        }
        mover.markOccupied((int)mover.col, (int)mover.row);
    }

    private static void advanceUntilBlocked(final Player2 mover) {
        while (mover.movingUp) {
            mover.stepUp();
            GameEngine.instance.drawFrame();
        }
    }

    private static void retreatUntilBlocked(final Player2 mover) {
        while (mover.movingDown) {
            mover.stepDown();
            GameEngine.instance.drawFrame();
        }
    }

    private static void moveUpUntilBlocked(final Player2 mover) {
        while (mover.movingLeft) {
            mover.stepLeft();
            GameEngine.instance.drawFrame();
        }
    }

    private static void moveDownUntilBlocked(final Player2 mover) {
        while (mover.movingRight) {
            mover.stepRight();
            GameEngine.instance.drawFrame();
        }
    }

    private void triggerByDirection(final Player2 mover, final int direction) {
        final boolean isPlayer = this.isPlayer;
        mover.frozen = true;
        switch (direction) {
            case 0: {
                if (mover.tryMoveDown(isPlayer)) retreatUntilBlocked(mover);
                break;
            }
            case 3: {
                if (mover.tryMoveUp(isPlayer)) advanceUntilBlocked(mover);
                break;
            }
            case 6: {
                if (mover.tryMoveLeft(isPlayer)) moveUpUntilBlocked(mover);
                break;
            }
            case 9: {
                if (mover.tryMoveRight(isPlayer)) moveDownUntilBlocked(mover);
                break;
            }
        }
        mover.frozen = false;
    }

    private void triggerOpposite(final Player2 mover, final int direction) {
        final boolean isPlayer = this.isPlayer;
        mover.frozen = true;
        switch (direction) {
            case 0: {
                if (mover.tryMoveUp(isPlayer)) advanceUntilBlocked(mover);
                break;
            }
            case 3: {
                if (mover.tryMoveDown(isPlayer)) retreatUntilBlocked(mover);
                break;
            }
            case 6: {
                if (mover.tryMoveRight(isPlayer)) moveDownUntilBlocked(mover);
                break;
            }
            case 9: {
                if (mover.tryMoveLeft(isPlayer)) moveUpUntilBlocked(mover);
                break;
            }
        }
        mover.frozen = false;
    }
}
