package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class BattleCanvas extends Canvas implements Layout, Runnable {
	private static final int MODE_MELEE_ENEMY = 1;
	private static final int MODE_RANGED_ENEMY = 3;
	private static final int MODE_MELEE_ALL = 5;
	private static final int MODE_RANGED_PARTY = 7;
	private static final int EFFECT_LOCKED = 2;

	public boolean active;
	public int[] frameIndexes;
	public int[] cachedValues;
	public byte state;
	public byte actionIndex;
	public byte direction;
	public Vector enemies;
	public Vector effects;
	public boolean hasPendingOps;
	public boolean needsRedraw;
	public byte nextState;
	public int partySize;
	public int comboCount;
	public int difficultyLevel;
	public BattleSprite[] actors;
	public BattleSprite[] enemyUnits;
	public Inventory deck;
	public Sprite backSprite;
	public Sprite sprite;
	public Sprite doorSprite;
	public Sprite arrowSprite;
	public Sprite flagSprite;
	public Sprite crateSprite;
	public Sprite bgSprite;
	public Sprite barBlue;
	public int maxLives;
	public int actorIndex;
	public int currentIndex;
	public int actionType;
	public String message;
	public boolean autoBattle;
	public boolean debugMode;
	public boolean paused;
	public boolean isReplay;
	public int itemOffset;
	public int itemTotal;
	public int itemsPerPage;
	public int currentPage;
	public int maxPage;
	public int gridOffset;
	public int gridTotal;
	public int gridColumns;
	public int frameDelay2;
	public int frameCount;
	public CameraView camera;
	public Skill input;
	public int pendingPower;
	public int pendingY;
	public int pendingValue;
	public int pendingType;
	public GameCanvas canvas;
	public Graphics graphics;
	public int cursorY;
	public int jumpPower;

	private void keys(int keyCode) {
		switch (keyCode) {
			case GameCanvas.UP_PRESSED: {
				switch (actionIndex) {
					case 0: {
						return;
					}

					case 1: {
						if (actionType == MODE_MELEE_ALL) {
							do {
								currentIndex--;
								if (currentIndex < 0) {
									currentIndex = comboCount - 1;
								}

							} while (isLocked(enemyUnits[currentIndex]) || !enemyUnits[currentIndex].sprite.isVisible());

						} else if (actionType == MODE_MELEE_ENEMY || actionType == MODE_RANGED_ENEMY) {
							currentIndex--;
							if (currentIndex < 0) {
								currentIndex = partySize - 1;
							}

						} else if (actionType == MODE_RANGED_PARTY) {
							currentIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						gridOffset -= (gridOffset > 0) && gridOffset % gridColumns == 0 ? 1 : jumpPower;
						if (gridOffset < 0) {
							gridOffset = gridTotal - 1;
							frameDelay2 = (frameCount - 1);

						} else {
							frameDelay2 = (gridOffset / gridColumns);
						}

						break;
					}
					case 3: {
						itemOffset -= jumpPower;
						if (itemOffset < 0) {
							itemOffset = itemTotal - 1;
							currentPage = (maxPage - 1);
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.LEFT_PRESSED: {
				switch (actionIndex) {
					case 0: {
						if (--maxLives < 0) {
							maxLives = 4;
						}

						if (isReplay) {
							updateStatusText();

							isReplay = false;
						}

						return;
					}

					case 1: {
						if (actionType == MODE_MELEE_ALL) {
							do {
								currentIndex--;
								if (currentIndex < 0) {
									currentIndex = comboCount - 1;
								}

							} while (isLocked(enemyUnits[currentIndex]) || !enemyUnits[currentIndex].sprite.isVisible());

						} else if (actionType == MODE_MELEE_ENEMY || actionType == MODE_RANGED_ENEMY) {
							currentIndex--;
							if (currentIndex < 0) {
								currentIndex = partySize - 1;
							}

						} else if (actionType == MODE_RANGED_PARTY) {
							currentIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						gridOffset--;
						if (gridOffset < 0) {
							gridOffset = 0;
							frameDelay2 = 0;

						} else {
							frameDelay2 = (gridOffset / gridColumns);
						}

						break;
					}
					case 3: {
						itemOffset--;
						if (itemOffset < 0) {
							itemOffset = 0;
							currentPage = 0;
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.RIGHT_PRESSED: {
				switch (actionIndex) {
					case 0: {
						if (++maxLives > 4) {
							maxLives = 0;
						}

						if (isReplay) {
							updateStatusText();

							isReplay = false;
						}

						return;
					}

					case 1: {
						if (actionType == MODE_MELEE_ALL) {
							do {
								currentIndex++;
								if (currentIndex > comboCount - 1) {
									currentIndex = 0;
								}

							} while (isLocked(enemyUnits[currentIndex]) || !enemyUnits[currentIndex].sprite.isVisible());

						} else if (actionType == MODE_MELEE_ENEMY || actionType == MODE_RANGED_ENEMY) {
							currentIndex++;
							if (currentIndex > partySize - 1) {
								currentIndex = 0;
							}

						} else if (actionType == MODE_RANGED_PARTY) {
							currentIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						gridOffset++;
						if (gridOffset > gridTotal - 1) {
							gridOffset = gridTotal - 1;
							frameDelay2 = (frameCount - 1);

						} else {
							frameDelay2 = (gridOffset / gridColumns);
						}

						break;
					}
					case 3: {
						itemOffset++;
						if (itemOffset > itemTotal - 1) {
							itemOffset = itemTotal - 1;
							currentPage = (maxPage - 1);
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.DOWN_PRESSED: {
				switch (actionIndex) {
					case 0: {
						return;
					}

					case 1: {
						if (actionType == MODE_MELEE_ALL) {
							do {
								currentIndex++;
								if (currentIndex > comboCount - 1) {
									currentIndex = 0;
								}

							} while (isLocked(enemyUnits[currentIndex]) || !enemyUnits[currentIndex].sprite.isVisible());

						} else if (actionType == MODE_MELEE_ENEMY || actionType == MODE_RANGED_ENEMY) {
							currentIndex++;
							if (currentIndex > partySize - 1) {
								currentIndex = 0;
							}

						} else if (actionType == MODE_RANGED_PARTY) {
							currentIndex = actorIndex;
						}

						updateStatusText();

						return;
					}
					case 2: {
						gridOffset += (gridOffset > 0) && (gridOffset + 1) % gridColumns == 0 ? 1 : jumpPower;

						if (gridOffset > gridTotal - 1) {
							gridOffset = 0;
							frameDelay2 = 0;

						} else {
							frameDelay2 = (gridOffset / gridColumns);
						}

						break;
					}
					case 3: {
						itemOffset += jumpPower;
						if (itemOffset > itemTotal - 1) {
							itemOffset = 0;
							currentPage = 0;
						} else {
							currentPage = itemOffset / itemsPerPage;
						}

						break;
					}
					default: {
						return;
					}
				}

				needsRedraw = true;
				break;
			}

			case GameCanvas.FIRE_PRESSED: {
				direction = actionIndex;

				switch (actionIndex) {
					case 0: {
						switch (maxLives) {
							case 0: {
								currentIndex = 0;

								while (isLocked(enemyUnits[currentIndex]) || !enemyUnits[currentIndex].sprite.isVisible()) {
									currentIndex++;
								}

								actionType = MODE_MELEE_ALL;

								actionIndex = 1;

								updateStatusText();

								return;
							}

							case 1: {
								actionIndex = 2;
								needsRedraw = true;

								nextState = actionIndex;

								loadSkills(actorIndex);

								if (effects.size() > 0) {
									updateStatusText();

									return;
								}

								break;
							}
							case 2: {
								actionIndex = 3;
								needsRedraw = true;

								nextState = actionIndex;

								loadUsableItems();

								if (enemies.size() > 0) {
									updateStatusText();

									return;
								}

								break;
							}
							case 3: {
								isReplay = true;

								if (debugMode) {
									try {
										message = TextResources.getCannotEscapeText();
									} catch (Exception e) {
										e.printStackTrace();
									}

									return;
								}

								isReplay = true;
								paused = CombatResolver.rollFormationAdvantage(actors, enemyUnits);
								for (int i = 0; i < partySize; i++) {
									actors[i].frameDelay = 3;
								}

								setState((byte) 2);
								break;
							}

							case 4: {
								autoBattle = true;
								for (int i = 0; i < partySize; i++) {
									actors[i].frameDelay = 0;
									actors[i].playTime = actors[i].unit.defaultTime;
									actors[i].elapsed = 0;
								}
								setState((byte) 2);
								return;
							}
							default: {
								break;
							}
						}

						break;
					}

					case 1: {
						actors[actorIndex].frameDelay = (byte) maxLives;
						actors[actorIndex].elapsed = currentIndex;
						if (actors[actorIndex].frameDelay == 2) {
							if (camera.mode == MODE_MELEE_ENEMY) {
								if (isLocked(actors[currentIndex])) {
									message = TextResources.getInvalidTargetText();
									direction = 3;

									break;
								}

							} else if (camera.mode == MODE_RANGED_ENEMY) {
								if (!isLocked(actors[currentIndex])) {
									message = TextResources.getInvalidTargetText();
									direction = 3;

									break;
								}
							}

						} else if (actors[actorIndex].frameDelay == 1) {
							if (input.mpCost == MODE_MELEE_ENEMY) {
								if (isLocked(actors[currentIndex])) {
									message = TextResources.getInvalidTargetText();
									direction = 2;

									break;
								}

							} else if (input.mpCost == MODE_RANGED_ENEMY) {
								if (!isLocked(actors[currentIndex])) {
									message = TextResources.getInvalidTargetText();
									direction = 2;

									break;
								}

							} else if (input.mpCost == MODE_RANGED_PARTY) {
								currentIndex = actorIndex;
								actors[actorIndex].elapsed = currentIndex;
								if (isLocked(actors[currentIndex])) {
									message = TextResources.getInvalidTargetText();
									direction = 2;
									break;
								}

							}
						}

						if (actors[actorIndex].frameDelay == 2) {
							deck.addItem(camera.id, 1);

							actors[actorIndex].playTime = camera.id;
							camera = null;

						} else if (actors[actorIndex].frameDelay == 0) {
							actors[actorIndex].playTime = actors[actorIndex].unit.defaultTime;

						} else if (actors[actorIndex].frameDelay == 1) {
							actors[actorIndex].playTime = input.id;
							input = null;
						}

						// move on to the next actor that can still act
						do {
							actionIndex = 0;

							if (actorIndex == partySize - 1) {
								setState((byte) 2);
								break;
							}

							actorIndex++;

						} while (!isReady(actors[actorIndex]) || isLocked(actors[actorIndex]));

						updateStatusText();

						maxLives = 0;
						needsRedraw = true;

						nextState = actionIndex;
						break;
					}

					case 2: {
						if (effects.size() > 0) {
							selectItem();

							if (actors[actorIndex].unit.currentTime < input.duration) {
								break;
							}

							currentIndex = 0;

							if (actionType == MODE_MELEE_ALL) {
								while (isLocked(enemyUnits[currentIndex]) || !enemyUnits[currentIndex].sprite.isVisible()) {
									currentIndex++;
								}
							}

							actionIndex = 1;

							updateStatusText();

							return;
						}

						break;
					}

					case 3: {
						if (enemies.size() > 0) {
							boolean isUsable = true;
							CameraView item = (CameraView) enemies.elementAt(itemOffset);
							if (item.ids != null) {
								for (int i = 0; i < item.ids.length; i++) {
									if (item.ids[i] == actors[actorIndex].unit.itemId) {
										isUsable = false;
										break;
									}
								}
							}

							if (isUsable) {
								selectSkill();

								currentIndex = 0;
								if (actionType == MODE_MELEE_ALL) {
									while (isLocked(enemyUnits[currentIndex]) || !enemyUnits[currentIndex].sprite.isVisible()) {
										currentIndex++;
									}
								}

								actionIndex = 1;

								updateStatusText();

								needsRedraw = true;
								nextState = 0;
							}
						}

						break;
					}
					default: {
						break;
					}
				}

				break;
			}

			case GameCanvas.GAME_C_PRESSED: {
				switch (actionIndex) {
					case 0: {
						if (actorIndex > 0) {
							actorIndex--;
							if (isReady(actors[actorIndex]) && !isLocked(actors[actorIndex])) {
								// undo the item choice of the previous actor
								if (actors[actorIndex].frameDelay == 2) {
									CameraView item = ItemTable.byId(actors[actorIndex].playTime);
									deck.removeItem(item.id, 1);
								}
							} else {
								actorIndex++;
							}
						}

						break;
					}

					case 1: {
						actionIndex = direction;
						needsRedraw = true;
						nextState = actionIndex;
						break;
					}

					case 2:
					case 3: {
						actionIndex = 0;
						needsRedraw = true;
						nextState = actionIndex;
						break;
					}

					default: {
						return;
					}
				}

				updateStatusText();
				break;
			}
			default:
		}
	}

	private static boolean isLocked(final BattleSprite unit) {
		if (unit.effectType == EFFECT_LOCKED) {
			return true;
		}
		return false;
	}

	private static boolean isReady(final BattleSprite unit) {
		if (unit == null) {
			return false;
		}

		return unit.active;
	}

	public final void tick2() {
		switch (state) {
			case 1: {
				tickAnimation();

				return;
			}
			case 2: {
				tickAnimation();
				updateBattle();
				return;
			}

			case 3: {
				return;
			}

			case 4: {
				if (++cursorY > 40) {
					stopBattle();
					System.gc();
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	public final void gameLoop() {
		while (state == 0) {
			loadStep();
			drawOverlay();
			canvas.flushGraphics();
		}

		while (!active) {
			try {
				switch (state) {
					case 1:
					case 2:
					case 3: {
						updateFrame();
						break;
					}

					case 4: {
						updateScreen();
						break;
					}
					default: {
						break;
					}
				}

				tick2();
				drawFrame();
				canvas.flushGraphics();
				Thread.sleep(33L);

			} catch (Exception e) {
				System.err.println("run err!");
				e.printStackTrace();
			}
		}

		graphics.setClip(0, 0, Screen.width, Screen.height);
	}
}
