/*
 * Holds one conditional page of an actor's event: its activation conditions, its optional sprite
 * settings and its list of commands. The first constructor reads these from
 * GameEngine.instance.textStream in a fixed order. tryExecute checks the switch, self-switch and
 * variable conditions. On a page change it copies the page's look and movement onto owner.sprite,
 * and if activate is set it tests the trigger type against the player's position and action.
 * dispatchCommands then runs the command list in order, and runIfTriggered is a second entry point
 * for types 0 and 3. The static stopped flag is shared by every trigger and, once set, makes every
 * later dispatch do nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class Trigger {

    /**
     * Shared by all triggers. It is checked before each command in dispatchCommands, and the exit
     * command (type 40) sets it.
     */
    public static boolean stopped = false;

    /**
     * Index into settings.switches. A negative value disables this condition in tryExecute, and in
     * runIfTriggered it stops a type 3 trigger.
     */
    public short switchId;
    /**
     * Selects the activation case in tryExecute and runIfTriggered. The default of -1 matches no
     * case in either, so a trigger left at -1 never dispatches.
     */
    public byte triggerType = -1;
    public short secondSwitchId;
    public short variableId;
    /**
     * Threshold, not an exact match: with variableValue 5, the condition passes when the variable
     * holds 5 or 7 but fails at 4.
     */
    public short variableValue;
    /**
     * Self-switch number checked on owner; a negative value disables the check.
     */
    public byte selfSwitchId;
    /**
     * Compared with owner.triggerIndex in tryExecute to detect that a different page became
     * active.
     */
    public byte index;
    /**
     * Set when an end command (type 0) runs. After that, tryExecute stops calling
     * owner.sprite.update().
     */
    public boolean finished = false;

    public Actor owner;
    public Vector commands = new Vector();
    public Vector moveRoute;
    public String imagePath = "";
    public byte frame = 0;
    public byte aiMode;
    public byte speed = 1;
    public byte idleThreshold = 20;
    public boolean loop;
    public boolean ignoreWalls;
    public boolean animate;
    public boolean autoAnimate;
    public boolean passable;
    public boolean fixedFacing;
    public byte drawLayer;
    /**
     * Copied into owner.sprite.dirty by applyProperties.
     */
    public boolean lockFlag;

    public Trigger(final Actor owner, final Vector moveRoute) {
        try {
            this.owner = owner;
            this.moveRoute = moveRoute;
            // The property block exists in the stream only when this flag is true. Otherwise speed
            // stays 1, idleThreshold 20, imagePath "" and the other properties stay at their Java
            // defaults.
            final boolean hasProperties = GameEngine.instance.textStream.readBoolean();
            // The read order here and in the block below must match the data layout exactly;
            // swapping two reads shifts every later field.
            triggerType = GameEngine.instance.textStream.readByte();
            switchId = GameEngine.instance.textStream.readShort();
            secondSwitchId = GameEngine.instance.textStream.readShort();
            variableId = GameEngine.instance.textStream.readShort();
            variableValue = GameEngine.instance.textStream.readShort();
            selfSwitchId = GameEngine.instance.textStream.readByte();
            // Taken from the number of triggers the owner already holds when this one is read. The
            // byte cast wraps at 128, so a count of 128 becomes -128.
            index = (byte)owner.triggers.size();
            if (hasProperties) {
                speed = GameEngine.instance.textStream.readByte();
                idleThreshold = GameEngine.instance.textStream.readByte();
                aiMode = GameEngine.instance.textStream.readByte();
                loop = GameEngine.instance.textStream.readBoolean();
                ignoreWalls = GameEngine.instance.textStream.readBoolean();
                imagePath = GameEngine.instance.textStream.readUTF();
                frame = GameEngine.instance.textStream.readByte();
                animate = GameEngine.instance.textStream.readBoolean();
                autoAnimate = GameEngine.instance.textStream.readBoolean();
                passable = GameEngine.instance.textStream.readBoolean();
                fixedFacing = GameEngine.instance.textStream.readBoolean();
                drawLayer = GameEngine.instance.textStream.readByte();
                lockFlag = GameEngine.instance.textStream.readBoolean();
            }
        }
        catch (IOException ex) {
            // Fields read before the failure keep their values and the rest keep their defaults;
            // the object is still constructed.
            ex.printStackTrace();
        }
    }

    /**
     * Builds a trigger with only a type and a switch, with owner and moveRoute left null.
     * secondSwitchId, variableId, variableValue and selfSwitchId default to 0, which tryExecute
     * treats as active conditions because it tests for >= 0.
     */
    public Trigger(final byte triggerType, final short switchId) {
        this.triggerType = triggerType;
        this.switchId = switchId;
    }

    /**
     * The skin is always reset from imagePath. The movement properties are applied only when
     * imagePath is non-empty, so an image-less page leaves the sprite's earlier movement settings
     * in place. The frame and facing are set last from frame.
     */
    private void applyState() {
        owner.sprite.imagePath = imagePath;
        owner.sprite.setSkin(owner.sprite.imagePath, 3, 4);
        if (!imagePath.equals("")) {
            applyProperties();
        }
        owner.sprite.setFrame(frame);
        owner.sprite.setFacingFromFrame(frame);
    }

    /**
     * drawLayer 0 means keep the current layer. For another value, the sprite moves only when its
     * current layer is 1, 2 or 3. For example, current 2 and new 3: it is removed from sprites2,
     * drawLayer becomes 3, and addSprite re-inserts it. On any other current layer it is not moved
     * and its layer is not changed.
     */
    private void applyProperties() {
        owner.sprite.script = moveRoute;
        owner.sprite.moveSpeed = speed;
        owner.sprite.stepSize = speed;
        owner.sprite.loopScript = loop;
        owner.sprite.ignoreWalls = ignoreWalls;
        owner.sprite.idleThreshold = idleThreshold;
        owner.sprite.aiMode = aiMode;
        owner.sprite.animate = animate;
        owner.sprite.autoAnimate = autoAnimate;
        owner.sprite.passable = passable;
        owner.sprite.fixedFacing = fixedFacing;
        owner.sprite.dirty = lockFlag;
        if (drawLayer != 0) {
            // move the actor from its current layer list to the new one
            switch (owner.sprite.drawLayer) {
            default: {
                break;
            }
            case 1: {
                owner.sprite.level.sprites1.removeElement(owner.sprite);
                owner.sprite.drawLayer = drawLayer;
                owner.sprite.level.addSprite(owner.sprite);
                break;
            }
            case 2: {
                owner.sprite.level.sprites2.removeElement(owner.sprite);
                owner.sprite.drawLayer = drawLayer;
                owner.sprite.level.addSprite(owner.sprite);
                break;
            }
            case 3: {
                owner.sprite.level.sprites3.removeElement(owner.sprite);
                owner.sprite.drawLayer = drawLayer;
                owner.sprite.level.addSprite(owner.sprite);
                break;
            }
            }
        }
        // Clears the occupancy cell under the sprite so that its tile no longer blocks movement.
        if (passable) {
            owner.sprite.level.occupancyMap[owner.sprite.row][owner.sprite.col] = 0;
        }
    }

    /**
     * Returns whether all conditions held, not whether commands ran. Each later check runs only
     * while ready is still true, so a failed switch skips the variable lookup.
     */
    public final boolean tryExecute(final boolean activate) {
        boolean ready = true;
        if (switchId >= 0) {
            ready = GameEngine.instance.settings.switches[this.switchId];
        }
        if (ready && selfSwitchId >= 0) {
            ready &= owner.isSelfSwitchOn(selfSwitchId);
        }
        if (ready && secondSwitchId >= 0) {
            ready &= GameEngine.instance.settings.switches[this.secondSwitchId];
        }
        if (ready && variableId >= 0) {
            ready &= (GameEngine.instance.settings.variables[variableId] >= variableValue);
        }
        if (ready) {
            // Applies the page's state only when the active page changes, so repeated calls for
            // the same page do not reset the sprite each time.
            if (owner.triggerIndex != index) {
                this.applyState();
            }
            owner.triggerIndex = index;
            // Every break activation skips the command dispatch but still reaches the sprite
            // update below.
            activation: {
                if (!activate) {
                    break activation;
                }
                typeCheck:
                switch (triggerType) {
                case 1: {
                    // Type 1 fires only when the player has no movement left and stands on the
                    // actor's tile.
                    if (GameEngine.instance.player.moveRemaining != 0 || GameEngine.instance.player.col != owner.sprite.col || GameEngine.instance.player.row != owner.sprite.row) {
                        break activation;
                    }
                    GameEngine.instance.player.showStandFrame();
                    break;
                }
                case 3: {
                    // Type 3 fires every time activate is true, with no position check.
                    GameEngine.instance.player.showStandFrame();
                    break;
                }
                case 4: {
                    // Type 4 needs a pending action while the player stands on the actor's tile.
                    if (!GameEngine.instance.player.actionPending || GameEngine.instance.player.col != owner.sprite.col || GameEngine.instance.player.row != owner.sprite.row) {
                        break activation;
                    }
                    GameEngine.instance.player.showStandFrame();
                    break;
                }
                case 2: {
                    // Type 2 needs a pending action and the player adjacent to and facing the
                    // actor.
                    if (!GameEngine.instance.player.actionPending) {
                        break activation;
                    }
                    GameEngine.instance.player.showStandFrame();
                    // fires only when the player stands next to the actor and faces it
                    switch (GameEngine.instance.player.facing) {
                    default: {
                        break;
                    }
                    case 3: {
                        // Facing 3 looks up one row. A player at row 5, col 4 fires for an actor
                        // at row 4, col 4; 0 looks down, 6 left and 9 right. A match jumps to the
                        // dispatch, and a miss falls to the break activation after the switch.
                        if (GameEngine.instance.player.row - 1 == owner.sprite.row && GameEngine.instance.player.col == owner.sprite.col) {
                            break typeCheck;
                        }
                        break;
                    }
                    case 0: {
                        if (GameEngine.instance.player.row + 1 == owner.sprite.row && GameEngine.instance.player.col == owner.sprite.col) {
                            break typeCheck;
                        }
                        break;
                    }
                    case 6: {
                        if (GameEngine.instance.player.col - 1 == owner.sprite.col && GameEngine.instance.player.row == owner.sprite.row) {
                            break typeCheck;
                        }
                        break;
                    }
                    case 9: {
                        if (GameEngine.instance.player.col + 1 == owner.sprite.col && GameEngine.instance.player.row == owner.sprite.row) {
                            break typeCheck;
                        }
                        break;
                    }
                    }
                    break activation;
                }
                default: {
                    // Covers type 0, -1 and any unknown type. Type 0 runs only through
                    // runIfTriggered.
                    break activation;
                }
                }
                this.dispatchCommands(commands);
            }
            // The sprite keeps updating even when no commands were dispatched, until an end
            // command sets finished.
            if (owner.sprite.imagePath != null && !finished) {
                owner.sprite.update();
            }
        }
        return ready;
    }

    /**
     * Checks only the trigger type, not the conditions tryExecute uses. Type 0 always dispatches,
     * type 3 dispatches only if its switch is set and on, and every other type does nothing.
     */
    public final void runIfTriggered() {
        switch (triggerType) {
        default: {
            return;
        }
        case 0: {
            break;
        }
        case 3: {
            if (switchId < 0 || !GameEngine.instance.settings.switches[switchId]) {
                return;
            }
            break;
        }
        }
        this.dispatchCommands(commands);
    }

    public final void dispatchCommands(final Vector commandList) {
        if (commandList == null) {
            return;
        }
        // Facing captured before the loop. It is restored after each command so that commands that
        // turn the actor are undone; -1 means there is nothing to restore.
        byte facing = -1;
        if (owner != null && owner.sprite != null) {
            facing = owner.sprite.facing;
        }
        for (int i = 0; i < commandList.size(); ++i) {
            final Transitions command = (Transitions)commandList.elementAt(i);
            // Checked per command, so once a command sets stopped the rest of this list is
            // skipped.
            if (!Trigger.stopped) {
                switch (command.type) {
                case 0: {
                    ((EndCommand)command).execute();
                    // Ends the list early and also skips the facing restore for this command.
                    finished = true;
                    return;
                }
                case 1: {
                    // turn the actor towards the player while it speaks
                    if (owner != null && owner.sprite != null && triggerType == 2) {
                        // Faces the actor opposite the player: player facing up (3) turns the
                        // actor down, and left (6) turns it right. The restore after this command
                        // turns it back.
                        switch (GameEngine.instance.player.facing) {
                        case 3: {
                            owner.sprite.setFacingDown();
                            break;
                        }
                        case 0: {
                            owner.sprite.setFacingUp();
                            break;
                        }
                        case 6: {
                            owner.sprite.setFacingRight();
                            break;
                        }
                        case 9: {
                            owner.sprite.setFacingLeft();
                            break;
                        }
                        }
                    }
                    ((SpeechBubble)command).typewrite();
                    break;
                }
                case 2: {
                    // Battles disabled means the command is skipped. When enabled and run returns
                    // true, the rest of the list is abandoned.
                    if (Settings.battlesEnabled && ((ResultHandler)command).run(this)) {
                        return;
                    }
                    break;
                }
                case 3: {
                    ((BattleStartScene)command).openShop();
                    break;
                }
                case 4: {
                    ((EventCommand)command).playMusic();
                    break;
                }
                case 5: {
                    ((EventCommand)command).changeParty();
                    break;
                }
                case 6: {
                    ((EventCommand)command).setSwitchValue();
                    break;
                }
                case 7: {
                    ((EventCommand)command).updateVariable();
                    break;
                }
                case 8: {
                    ((EventCommand)command).setSelfSwitch(owner);
                    break;
                }
                case 9: {
                    ((ActionScript)command).run();
                    if (owner != null && owner.sprite != null) {
                        // Updates the saved facing to whatever the action script left, so the
                        // restore keeps the script's turn instead of undoing it.
                        facing = owner.sprite.facing;
                    }
                    break;
                }
                case 10: {
                    EventCommand.healAllHeroes();
                    break;
                }
                case 11: {
                    ((NumberSender)command).teachSkill();
                    break;
                }
                case 12: {
                    ((EventCommand)command).playSoundEffect();
                    break;
                }
                case 13: {
                    ((SpriteEffect)command).drawEffect();
                    break;
                }
                case 14: {
                    ((EventCommand)command).changeSkin();
                    break;
                }
                case 15: {
                    ((EventCommand)command).changeItems();
                    break;
                }
                case 16: {
                    ((EventCommand)command).changeMoney();
                    break;
                }
                case 17: {
                    ((EventCommand)command).showImage();
                    break;
                }
                case 18: {
                    ((EventCommand)command).animateSprite(owner.sprite);
                    break;
                }
                case 19: {
                    ((ChoiceMenu)command).show(this);
                    break;
                }
                case 20: {
                    ((EventCommand)command).setInputEnabled();
                    break;
                }
                case 21: {
                    ((EventCommand)command).vibrate();
                    break;
                }
                case 22: {
                    ((EventCommand)command).playTitleAnimation();
                    break;
                }
                case 23: {
                    ((EventCommand)command).shakeScreen();
                    break;
                }
                case 24: {
                    ((EventCommand)command).startWeather();
                    break;
                }
                case 25: {
                    ((EventCommand)command).fadeInOverlay();
                    break;
                }
                case 26: {
                    ((EventCommand)command).fadeToColor();
                    break;
                }
                case 27: {
                    ((EventCommand)command).scrollImage();
                    break;
                }
                case 28: {
                    EventCommand.clearLayerData();
                    break;
                }
                case 29: {
                    EventCommand.removeOverlay();
                    break;
                }
                case 30: {
                    ((EventCommand)command).setOverlayTransform();
                    break;
                }
                case 31: {
                    EventCommand.clearLayers();
                    break;
                }
                case 32: {
                    EventCommand.stopEffect();
                    break;
                }
                case 33: {
                    EventCommand.openSaveScreen();
                    break;
                }
                case 34: {
                    ((EventCommand)command).fadeMusic();
                    break;
                }
                case 35: {
                    ((EventCommand)command).showEnding();
                    break;
                }
                case 36: {
                    // Ends the list like type 0 but leaves finished unchanged, so tryExecute keeps
                    // updating the sprite.
                    return;
                }
                case 37: {
                    ((ActionEvent)command).execute(this);
                    break;
                }
                case 39: {
                    ((EventCommand)command).setMenuEnabled();
                    break;
                }
                case 40: {
                    ((EventCommand)command).exitGame();
                    // Setting the shared flag makes this list and every later dispatch on any
                    // trigger do nothing.
                    Trigger.stopped = true;
                    return;
                }
                case 41: {
                    ((EventCommand)command).setAutoAdvance();
                    break;
                }
                case 42: {
                    EventCommand.playWipe();
                    break;
                }
                case 44: {
                    ((EventCommand)command).waitTime();
                    break;
                }
                case 45: {
                    ((EventCommand)command).runEvents();
                    break;
                }
                case 46: {
                    ((EventCommand)command).openUrl();
                    break;
                }
                }
                // restore the facing the actor had before the command
                if (owner != null && owner.sprite != null && facing != -1) {
                    // Codes match tryExecute: 3 up, 0 down, 6 left, 9 right. Each case continues
                    // to the next command. Types with no case above, such as 38 or 43, do nothing
                    // except pass through this restore.
                    switch (facing) {
                    case 3: {
                        owner.sprite.setFacingUp();
                        continue;
                    }
                    case 6: {
                        owner.sprite.setFacingLeft();
                        continue;
                    }
                    case 9: {
                        owner.sprite.setFacingRight();
                        continue;
                    }
                    case 0: {
                        owner.sprite.setFacingDown();
                        continue;
                    }
                    }
                }
            }
        }
    }
}
