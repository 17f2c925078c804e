/*
 * Runs the game's per-tick logic and drawing as a state machine keyed on states[0] and
 * subStates[0], which live in GameData and are also read by the canvas class GameScreen2. tick
 * merges queued key bits, reads input for the current state, then calls updateState, which
 * advances the staged loaders, free play, room changes and the title and story timers; render
 * draws whatever state is current. Loading states spread heavy work over counted ticks in
 * loadCounter, so the loading bar can move between steps. Saved games are one 4000-byte record
 * that saveGame writes and that the loaders in updateState and initGame read back in the same
 * field order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameData
{
	/**
	 * Static and shared by the static helpers such as setState. The constructor assigns it, so a
	 * GameScreen must be built before any of them run.
	 */
	private static GameScreen2 canvas  =null;
	/**
	 * Splash and logo images. render fills slots 1, 2 and 6, and the splash and logo timers in
	 * updateState set every slot back to null when they end.
	 */
	private Image[] imgSplash=new Image[10];
	
	/**
	 * Key codes in the order of UiUtils.keyBits: the position of a code here selects its bit. The
	 * entries 48 to 57, 35 and 42 are the MIDP Canvas codes for the digits 0 to 9, pound and star.
	 */
	private static int[] keymap=new int[] {-1983,48,49,50,51,52,53,54,55,56,57,-1,-2,-3,-4,-6,-7,-5,35,42,-11};
	public static Progress progress;
	/**
	 * The URL picked on substate 6 of state 4; selTuiJian is the highlighted entry there and
	 * always stays in the range 0 to 2.
	 */
	private static String tuiJianSel;
	public static int selTuiJian=0;
	/**
	 * The six images in imgTui and the six numbered images in imgNum are loaded when the title
	 * menu opens substate 6, and set to null again when that screen is left with action 1.
	 */
	private static Image[] imgTui=new Image[6];
	/**
	 * Loaded once by loadSigns and then kept; the title screen draws them.
	 */
	private static Image[] imgTuiBg=new Image[2];
	private static Image[] imgNum=new Image[6];	
	/**
	 * The player's position on screen, set on each free-play update. y is flipped because screen y
	 * is 360 minus the player's height above the camera.
	 */
	public static int playerScreenX=0;
	public static int playerScreenY=0;
	/**
	 * Places the loading sprite, starts the transition, creates the progress store once for the
	 * whole app, and chooses the first screen.
	 */
	public GameScreen(GameScreen2 canvas)
	{
		this.canvas = canvas;
		// The sprite goes to 320,180, the centre of the 640x360 view, shifted by the camera
		// position at the time of construction.
		Sprite.setAnimation(loadingSprite=new Sprite(70),0,0);
		Sprite.setX(loadingSprite,320+Camera.getX(camera));
		Sprite.setY(loadingSprite,180+Camera.getY(camera));
		loadingSprite.box=new int[4];
		Sprite.computeBox(loadingSprite,loadingSprite.packId,loadingSprite.box);
		// The transition started here ends when a loading state fills its counter and calls
		// stopTransition.
		GameScreen.canvas.startTransition();
		if(progress==null)
			progress=new Progress(GameScreen.canvas.midlet);
		// With no stored progress entries the start screen is the help screen, otherwise it is the
		// menu.
		if(Progress.size()==0)
			PlayerState.startScreen=PlayerState.helpScreen;
		else
			PlayerState.startScreen=PlayerState.menuScreen;
	}
	/**
	 * Order matters: play time, the freeze countdown, world updates, merging presses, input for
	 * the current state, updateState, and only then the removal of released keys. Because of that
	 * order, a key pressed and released between two ticks is still seen exactly once.
	 */
	public final void tick()
	{
		// Play time runs only while playTime[0] is below playTime[2]. playTime[1] counts ticks and
		// wraps at 45000, which setTime turns into 3600 s at 80 ms per tick, so playTime[0] counts
		// hours. Both stop at the cap.
		if(playTime[0]<playTime[2])
		{
			playTime[1]++;
			if(playTime[1]>=45000)
			{
				playTime[0]++;
				playTime[1]=0;
			}
		}
		// While vars[81] is positive the rest of the tick is skipped: no input and no updateState.
		// render still runs and paints the frame white for that time unless vars[5] is counting.
		if(vars[81]>0)
		{
			vars[81]--;
			return;
		}
		switch( states[0] )
		{
			case 4:
			case 7:
				{
					// The world only moves in free play, state 7, and only when not paused. State
					// 4 menus share the item, HUD and collision pass below. LevelGrid.move is
					// skipped while vars[98] is not 0.
					if(states[0] == 7 &&!paused)
					{
						Effect.animateTiles(tiles);
						Sprite.updateAll(props);
						if (GameData.vars[98] == 0)
							LevelGrid.move(player);
						Character.update(characters, player,camera);
					}
					
					// Substates 3, 4 and 5 are menus that setState opens paused, and they skip the
					// item, HUD and collision pass.
					if ((subStates[0] != 3)&&(subStates[0] != 4)&&(subStates[0] != 5))
					{
						Sprite.updateLayers(itemSprite);
						Hud.update(gameHud, player);
						Collision.resolvePlayer(player, camera, tiles, characters, props);
						Collision.resolveCamera(camera,player, tiles, characters, props);
					}
				}
				break;
		}
		// Queued presses join the held set before input is read. A tap whose release also came in
		// before this tick is therefore still read.
		keysHeld |= keysPressed;
		keysPressed =0;
		// Any key event sets keyDelay to 0. Outside free-play substate 0 it then cycles 1, 2, 0,
		// so menus read input at most once every third tick unless keys change.
		if (keyDelay == 0)
		{
			switch (states[0])
			{
				case 4:
					if ( subStates[0] == 25 )
					{
						PlayerState.update(playerState, titleHud);
					}
					else if ( subStates[0] == 10 && Collision.runScript(player, tiles,camera, activeHud) )
					{
						// In substate 10 a running script takes the input. Only when runScript
						// returns false does the chain fall through to the HUD handler at the end.
						break;
					}
					else if ( subStates[0] == 40 )
					{
						// Substate 40 is a confirmation. Action 0 starts the return-to-title
						// loader, and action 1 switches to state 7, substate 2. pressAction clears
						// the keys so the next read does not repeat the choice.
						if(isActionHeld(0))
						{
							setState(30,0);
							pressAction(0);
						}
						else if(isActionHeld(1))
						{
							setState(7,2);
							pressAction(1);
						}
					}
					else if ( subStates[0] == 6 )
					{	
						// Actions 5 and 6 step through the three entries with wrap-around: 0 minus
						// one gives 2, and 2 plus one gives 0. Actions 10, 17 and 11 pick entries
						// 0, 1 and 2 directly. Each of them also resets the canvas scroll timer.
						if(isActionHeld(5))
						{
							canvas.scrollTimer=0;
							if(selTuiJian>0)
							{
								selTuiJian--;
							}
							else
							{
								selTuiJian=2;
							}
							pressAction(5);							   
						}
						else if(isActionHeld(6))
						{
							canvas.scrollTimer=0;
							if(selTuiJian<2)
							{
								selTuiJian++;
							}
							else
							{
								selTuiJian=0;
							}
							pressAction(6);							   
						}
						else if(isActionHeld(10))
						{
							canvas.scrollTimer=0;
							selTuiJian=0;
							pressAction(10);
						}
						else if(isActionHeld(17))
						{
							canvas.scrollTimer=0;
							selTuiJian=1;
							pressAction(17);
						}
						else if(isActionHeld(11))
						{
							canvas.scrollTimer=0;
							selTuiJian=2;
							pressAction(11);
						}
						// The URL is chosen again on every read, so tuiJianSel always matches the
						// highlight before action 0 can open it.
						if(selTuiJian==0)
						{
							tuiJianSel=GameMIDlet.Tj1Url;
						}
						else if(selTuiJian==1)
						{
							tuiJianSel=GameMIDlet.Tj2Url;
						}
						else if(selTuiJian==2)
						{
							tuiJianSel=GameMIDlet.Tj3Url;
						}
						if(isActionHeld(0))
						{
							// Opening the link also asks the app to exit.
							canvas.openUrl(tuiJianSel);
							GameScreen2.requestExit();
						}
						else if (isActionHeld(1))
						{
							// Leaving goes through the return-to-title loader and drops the images
							// that the title menu loaded when it opened this screen.
							canvas.scrollTimer=0;
							selTuiJian=0;
							setState(30,0);
							pressAction(1);
							for(int i=0;i<imgTui.length;i++)
							{
								imgTui[i]=null;
							}
							for(int i=0;i<imgNum.length;i++)
							{
								imgNum[i]=null;
							}
						}
					}
					else 
					{
						Hud.handleInput(activeHud, player,camera);
					}
					break;
				case 7:
					// In free play a running script takes the input first. Otherwise substate 0
					// feeds player movement and any other substate feeds the active HUD.
					if (!Collision.runScript(player, tiles,camera, activeHud))
					{
						if (subStates[0] == 0)
						{
							LevelGrid.processInput(player);
						}
						else
							Hud.handleInput(activeHud, player,camera);
					}
					break;
				case 29:
					// vars[60] is the title phase. It is 0 while the intro animation plays (see
					// updateState), 1 for the menu and 2 for the overwrite confirmation.
					if(vars[60]==1)
					{
						// Actions are read only when moveSelection returns false for this read.
						if ( !Hud.moveSelection( Hud.menuItems, menuSelection, 0, 2 ) )
						{
							if(isActionHeld(0))
							{
								pressAction(0);
								// The item value under the cursor picks the action, not the cursor
								// position, because initGame builds two lists, one with item 1 and
								// one without.
								switch ( Hud.menuItems[ menuSelection[0] ] )
								{
									case 0:
										// Item 0 with an existing save (state 1 or 2) asks for
										// confirmation first. Without a save it starts the game
										// loader directly.
										if ( saveState == 1 || saveState == 2 )
										{
											vars[60]=2;	
										}
										else
											setState( 2, 0 );
										break;
									case 1:										
										// Item 1 opens substate 24 after a finished game
										// (saveState 2); otherwise it loads the save.
										if ( saveState == 2 )
											setState( 4, 24 );
										else
											setState( 2, 0 );
										break;
									case 2:
										setState( 4, 4 );
										break;
									case 3:
										setState( 4, 5 );
										break;
									case 6:
										setState( 4, 3 );
										break;
									case 7:
										GameScreen2.requestExit();
										break;
									case 58:
										// Opens the URL held in GameMIDlet, then asks the app to
										// exit.
										canvas.openUrl(GameMIDlet.QQGameUrl);
										GameScreen2.requestExit();
										break;
								}
							}
							else
							{
								if(isActionHeld(1))
								{
									// Action 1 loads the six named images and the six numbered
									// images, but only the ones still null, then opens substate 6.
									String[] nameTui={"tui_0","tui_1","tui_2","left","loading","right"};
									for ( int i = 0; i < imgTui.length; i++ )
									{
										if ( imgTui[ i ] == null )
										{
											imgTui[ i ] = UiUtils.loadImage( "/QQTuiJian/"+nameTui[i] + ".png" );
										}
									}
									for ( int i = 0; i < imgNum.length; i++ )
									{
										if ( imgNum[ i ] == null )
										{
											imgNum[ i ] = UiUtils.loadImage( "/QQTuiJian/"+i + ".png" );
										}
									}
									setState( 4, 6);
									pressAction(1);
								}
							}
						}
					}
					else if(vars[60]==2)
					{			
						if(isActionHeld(8))
						{
							// Confirming with action 8 replaces record 1 with a zero-filled record
							// of the same length whose first byte, the save state, is -1. The game
							// loader then finds no save and starts a new game. The record exists
							// here because this phase is only reached with saveState 1 or 2, which
							// was read from it.
							SaveStore saveStore=new SaveStore("qishenqi_chs");
							byte[] recordData = saveStore.getRecord(1);
							byte[] b = new byte[ recordData.length ];
							saveState=-1;
							writeByte( b, saveState, new int[]{0} );
							saveStore.setRecord(1, b, 0,b.length);
							saveStore.close();
							setState(2, 0);
							pressAction(8);
						}
						else if(isActionHeld(1))
						{
							// Action 1 backs out to the menu phase.
							vars[60]=1;
							pressAction(1);
						}					
					}
					break;
				case 31:
					if (isActionHeld(1))
					{
						pressAction(1);				
						// Skipping sets the tick counter to its limit and the segment index to the
						// segment count. On the next updateState the index goes past vars[64], and
						// free play starts.
						vars[66]=vars[67];
						vars[68]=vars[64];
					}
					break;
				case 32:
					if ( isActionHeld(1))
					{
						pressAction(1);
						// The state is restored by a direct write, not through setState, so no HUD
						// or pause changes run. A queued track starts once and is then cleared.
						states[0]=returnState;
						if ( pendingTrack >= 0 )
						{
							playMusic( pendingTrack, -1 );
							pendingTrack = -1;
						}
					}
					break;
			}
		}
		// Free play in substate 0 leaves keyDelay as it is, and resetInput sets it to 0 before
		// free play starts, so movement is read on every tick.
		if (states[0] != 7 || subStates[0] != 0 )
		{
			keyDelay = ++keyDelay == 3 ? 0 : keyDelay;
		}
		// updateState runs after input, so a state that a key press chose starts its work in the
		// same tick.
		updateState();
		// Keys released during the tick leave the held set only now, after input and the updates
		// have used them.
		keysHeld &= ~keysReleased;
		keysReleased = 0;
	}
	/**
	 * Advances the current state by one tick. The loading states 1, 2, 22 and 30 raise
	 * loadCounter[0] toward loadCounter[1] and run one heavy step on chosen counts, so the bar
	 * drawn by render moves between steps. When a counter is full they stop the transition and
	 * switch state.
	 */
	private void updateState()
	{
		switch ( states[0] )
		{
			case 0:
				// The splash stays for 12 ticks. Then its images are dropped and the start-up
				// loader, state 1, runs.
				loadCounter[0]++;
				loadCounter[1] = 12;
				if (loadCounter[0] >= loadCounter[1] )
				{
					loadCounter[0] = 0;
					for (int i = 0; i < imgSplash.length; i++)
					{
						imgSplash[i] = null;
					}
					states[0] = 1;
					return;
				}
				break;
			case 1:
				{
					// Five ticks: the title sprite and save header at 3, HUD assets at 4, title
					// music at 5. Then state 4, substate 20 follows.
					loadCounter[1]=5;
					loadCounter[0]++;
					switch ( loadCounter[0])
					{						
						case 3:
							initGame();
							break;
						case 4:
							Hud.loadAssets( 2, player, tiles );
							break;
						case 5:
							loadMusic( 0 );
							break;
					}

					if (loadCounter[0] >= loadCounter[ 1 ] )					
					{
						loadCounter[0] = loadCounter[1];
						canvas.stopTransition();
						setState( 4, 20 );
					}
				}
				return;
			case 2:
				{
					// Game loader over 40 ticks. Tick 2 frees the previous level and the title
					// sprite, 4 builds an empty item sprite, 8 reads the save or sets up a new
					// game, 10 places the camera and scripts, and later ticks load packs, reset
					// level vars, restore the door and collect garbage.
					loadCounter[1] = 40;
					loadCounter[0]++;
					switch ( loadCounter[0] )
					{
						case 2:
							Character.release(characters);
							Effect.releaseSprites(tiles);
							Effect.releaseSprites(props);
							Hud.releaseAll( huds );
							characters = null;
							tiles = null;
							props = null;
							if (titleSprite != null)
							{
								Resources.unloadPack(titleSprite.packId);
								Sprite.packs[titleSprite.packId]=null;
								titleSprite = null;
							}
							break;
						case 4:
							itemSprite = new Sprite();
							// 37 layers of 10 shorts each; loadItems uses layers 33 to 35. All ids
							// start at -1, so no layer is in use.
							itemSprite.layers = new short[37][10];
							itemSprite.layerIds = new short[37];
							UiUtils.fillShorts( itemSprite.layerIds, (short)-1 );
							Camera.resetVisited();
							break;
						case 8:
							{
								// saveState 2 is a finished game. Only a few values are loaded
								// back: the player build, units, slots, item flags, decor states and
								// scores. Position, stats, timers, map flags, counts are read to skip
								// them and are then reset. The game is then saved again as
								// saveState 1, which starts a new run that keeps those values.
								if (saveState==2)
								{
									// Reads record 1 of the save store. When it is missing, or is
									// not exactly 4000 bytes long, a blank record with first byte
									// -1 is written. That first byte becomes saveState either way.
									byte b[] = new byte[4000];
									SaveStore saveStore;
									if ( (saveStore=new SaveStore("qishenqi_chs")).getRecordCount()== 0 )
									{
										b[0] =  -1;
										saveStore.addRecord(b, 0, b.length);
									}
									else if ( (b = saveStore.getRecord(1)).length != 4000 )
									{
										b = new byte[4000];
										b[0] = -1;
										saveStore.setRecord(1, b, 0, b.length);
									}
									saveState = b[ 0 ];
									saveStore.close();
									if ( saveState != -1)
									{
										int[] offset = {0, 0};
										readByte(b, offset);
										saveState = 1;
										readByte(b, offset);
										readByte(b, offset);
										readInt(b, offset);
										readInt(b, offset);
										camera = new Camera(0, 0);
										player = new LevelGrid();
										readInt(b, offset);
										readInt(b, offset);
										readByte(b, offset);
										for (int i = 0; i < player.health.length; i++)
										{
											player.health[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.energy.length; i++)
										{
											player.energy[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.attackStats.length; i++)
										{
											player.attackStats[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.defenseStats.length; i++)
										{
											player.defenseStats[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.skillLevels.length; i++)
										{
											player.skillLevels[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.equipment.length; i++)
										{
											player.equipment[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.records.length; i++)
										{
											player.records[i] = readInt(b, offset);
										}
										// Each unit entry has a fixed size: a present flag
										// followed by every field, written even for empty slots.
										// An absent unit is therefore read into a throwaway Unit
										// and its slot set to null.
										for (int i = 0; i < LevelGrid.units.length; i++)
										{
											Unit unit;
											byte present = readByte(b, offset);
											if (present == 0)
											{
												LevelGrid.units[i] = null;
												unit = new Unit(0);
											}
											else
											{
												LevelGrid.units[i] = new Unit(0);
												unit = LevelGrid.units[i];
											}
											unit.position=new int[2];
											for (int j = 0; j < unit.position.length; j++)
											{
												unit.position[j] = readInt(b, offset);
											}
											unit.kind = readInt(b, offset);
											int[] is = new int[2];
											for (int j = 0; j < is.length; j++)
											{
												is[j] = readInt(b, offset);
											}
											// saveGame pads the two target entries with -2, so the
											// first -2 marks the end. For example -2,-2 gives no
											// targets, and 7,-2 gives one target, 7.
											if (is[0] == -2)
											{
												unit.targets = new int[0];
											}
											else
												if (is[1] == -2)
												{
													unit.targets = new int[ 1 ];
												} else
												{
													unit.targets = new int[ 2 ];
												}
											for (int j = 0; j < unit.targets.length; j++)
											{
												unit.targets[j] = is[j];
											}
											unit.health= readInt(b, offset);
											unit.maxHealth= readInt(b, offset);
											unit.attack= readInt(b, offset);
											unit.defense= readInt(b, offset);
											unit.speed= readInt(b, offset);
											unit.level = readByte(b, offset);
											unit.state= readByte(b, offset);
											unit.timer= readInt(b, offset);
											unit.experience = readInt(b, offset);
										}
										for (int i = 0; i < player.itemSlots.length; i++)
										{
											player.itemSlots[i] = readShort(b, offset);
										}
										for (int i = 0; i < player.unitSlots.length; i++)
										{
											player.unitSlots[i] = readShort(b, offset);
											// attach and equip run as each slot is read, after the
											// unit and item tables above are filled.
											Unit.attach( player,player.unitSlots[i],i);
										}
										for (int i = 0; i < LevelGrid.unitStates.length; i++)
										{
											LevelGrid.unitStates[i] = readByte(b, offset);
										}
										for (int i = 0; i < player.equippedSlots.length; i++)
										{
											player.equippedSlots[i]= readShort(b, offset);
											LevelGrid.equip(player, player.equippedSlots[i],i);
										}
										for (int i = 0; i < LevelGrid.itemFlags.length; i++)
										{
											LevelGrid.itemFlags[i] = readShort(b, offset);
										}
										for (int i = 150; i <= 169; i++)
										{
											LevelGrid.itemFlags[i] = 0;
										}
										for (int i = 0; i < stats.length; i++)
										{
											readInt(b, offset);
										}
										for (int i = 0; i < playTime.length; i++)
										{
											readInt(b, offset);
										}
										playTime[0] = 0;
										playTime[1] = 0;
										for (int i = 0; i < Camera.rmstr.length; i++)
										{
											for (int j = 0; j < Camera.rmstr[i].length; j++)
											{
												readByte( b, offset );
											}
										}
										for (int i = 0; i < Camera.visited.length; i++)
										{
											for (int j = 0; j < Camera.visited[i].length; j++)
											{
	 											readByte( b, offset );
											}
										}
										UiUtils.fillGrid( Camera.visited, (byte)0 );
										Camera.visited[0][0] = 1;
										for (int i = 0; i < LevelGrid.decorStates.length; i++)
										{
											LevelGrid.decorStates[i] = readByte(b, offset);
										}
										for (int i = 0; i < Hud.defeatedFlags.length; i++)
										{
											readByte( b, offset );
										}
										UiUtils.fillBytes( Hud.defeatedFlags, (byte)0 );
										for (int i = 0; i < Hud.itemCounts.length; i++)
										{
											readShort( b, offset );
										}
										UiUtils.fillShorts( Hud.itemCounts, (short)0 );
										for (int i = 0; i < scores.length; i++)
										{
											scores[i] = readInt(b, offset);
										}
										readByte(b, offset);
										// Fresh-run reset: vars, stats and both room tables are
										// zeroed and room 0 of row 0 is marked visited, as for a
										// new game. Exit markers are then set to -1.
										UiUtils.fillShorts(vars,(short)0);
										UiUtils.fillInts(stats,(short)0);
										UiUtils.fillGrid(Camera.rmstr,(byte)0);
										UiUtils.fillGrid(Camera.visited,(byte)0);
										Camera.visited[0][0]=1;
										UiUtils.fillShorts(Hud.itemCounts,(short)0);
										stats[62]=0;
										Camera.updateTracking();
										stats[58]=-1;
										stats[59]=-1;
										Hud.lastDoor=-1;
										saveGame();
									}
								}
								else if (saveState==1)
								{
									byte b[] = new byte[4000];
									SaveStore saveStore;
									if ( (saveStore=new SaveStore("qishenqi_chs")).getRecordCount()== 0 )
									{
										b[0] =  -1;
										saveStore.addRecord(b, 0, b.length);
									}
									else if ( (b = saveStore.getRecord(1)).length != 4000 )
									{
										b = new byte[4000];
										b[0] = -1;
										saveStore.setRecord(1, b, 0, b.length);
									}
									saveState = b[ 0 ];
									saveStore.close();
									if ( saveState != -1)
									{
										int[] offset = {0, 0};
										// Normal load. Every field is restored in write order,
										// including the camera room and id, the player position
										// and the play time.
										saveState = readByte(b, offset);
										GameData.difficulty = readByte(b, offset);
										GameData.bonusLevel = readByte(b, offset);
										// Java evaluates arguments from left to right, so the room
										// is read before the id, matching the order saveGame
										// writes them.
										camera = new Camera(readInt(b, offset), readInt(b, offset));
										player = new LevelGrid();
										player.x = readInt(b,offset);
										player.y = readInt(b, offset);
										player.facing = readByte(b, offset);
										for (int i = 0; i < player.health.length; i++)
										{
											player.health[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.energy.length; i++)
										{
											player.energy[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.attackStats.length; i++)
										{
											player.attackStats[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.defenseStats.length; i++)
										{
											player.defenseStats[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.skillLevels.length; i++)
										{
											player.skillLevels[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.equipment.length; i++)
										{
											player.equipment[i] = readInt(b, offset);
										}
										for (int i = 0; i < player.records.length; i++)
										{
											player.records[i] = readInt(b, offset);
										}
										for (int i = 0; i < LevelGrid.units.length; i++)
										{
											Unit unit;
											byte present = readByte(b, offset);
											if (present == 0)
											{
												LevelGrid.units[i] = null;
												unit = new Unit(0);
											}
											else
											{
												LevelGrid.units[i] = new Unit(0);
												unit = LevelGrid.units[i];
											}
											unit.position=new int[2];
											for (int j = 0; j < unit.position.length; j++)
											{
												unit.position[j] = readInt(b, offset);
											}
											unit.kind = readInt(b, offset);
											int[] is = new int[2];
											for (int j = 0; j < is.length; j++)
											{
												is[j] = readInt(b, offset);
											}
											if (is[0] == -2)
											{
												unit.targets = new int[0];
											}
											else
												if (is[1] == -2)
												{
													unit.targets = new int[ 1 ];
												} else
												{
													unit.targets = new int[ 2 ];
												}
											for (int j = 0; j < unit.targets.length; j++)
											{
												unit.targets[j] = is[j];
											}
											unit.health= readInt(b, offset);
											unit.maxHealth= readInt(b, offset);
											unit.attack= readInt(b, offset);
											unit.defense= readInt(b, offset);
											unit.speed= readInt(b, offset);
											unit.level = readByte(b, offset);
											unit.state= readByte(b, offset);
											unit.timer= readInt(b, offset);
											unit.experience = readInt(b, offset);
										}
										for (int i = 0; i < player.itemSlots.length; i++)
										{
											player.itemSlots[i] = readShort(b, offset);
										}
										for (int i = 0; i < player.unitSlots.length; i++)
										{
											player.unitSlots[i] = readShort(b, offset);
											Unit.attach( player,player.unitSlots[i],i);
										}
										for (int i = 0; i < LevelGrid.unitStates.length; i++)
										{
											LevelGrid.unitStates[i] = readByte(b, offset);
										}
										for (int i = 0; i < player.equippedSlots.length; i++)
										{
											player.equippedSlots[i]= readShort(b, offset);
											LevelGrid.equip(player, player.equippedSlots[i],i);
										}
										for (int i = 0; i < LevelGrid.itemFlags.length; i++)
										{
											LevelGrid.itemFlags[i] = readShort(b, offset);
										}
										for (int i = 0; i < stats.length; i++)
										{
											stats[i] = readInt(b, offset);
										}
										for (int i = 0; i < playTime.length; i++)
										{
											playTime[i] = readInt(b, offset);
										}
										for (int i = 0; i < Camera.rmstr.length; i++)
										{
											for (int j = 0; j < Camera.rmstr[i].length; j++)
											{
	 											Camera.rmstr[i][j] = readByte( b, offset );
											}
										}
										for (int i = 0; i < Camera.visited.length; i++)
										{
											for (int j = 0; j < Camera.visited[i].length; j++)
											{
	 											Camera.visited[i][j] = readByte( b, offset );
											}
										}
										for (int i = 0; i < LevelGrid.decorStates.length; i++)
										{
											LevelGrid.decorStates[i] = readByte(b, offset);
										}
										for (int i = 0; i < Hud.defeatedFlags.length; i++)
										{
											 Hud.defeatedFlags[i] = readByte( b, offset );
										}
										for (int i = 0; i < Hud.itemCounts.length; i++)
										{
											Hud.itemCounts[i] = readShort( b, offset );
										}
										for (int i = 0; i < scores.length; i++)
										{
											scores[i] = readInt(b, offset);
										}
										// The door is kept in two places. Step 32 of this loader
										// copies savedDoor back into lastDoor for a loaded save.
										Hud.savedDoor = Hud.lastDoor = readByte(b, offset);
										Camera.updateTracking();
									}
								}
								// also when the save turned out blank above
								if (saveState != 1 && saveState != 2)
								{
									// A new game. Flags 2, 5, 20 and 150 start set, every other
									// table is cleared, level 1 is applied through stats[63], and
									// difficulty and bonus level go back to 0.
									camera = new Camera(0, 0);
									player = new LevelGrid();
									UiUtils.fillShorts(LevelGrid.itemFlags,(short)0);
									LevelGrid.itemFlags[150]=1;
									LevelGrid.itemFlags[20]=1;
									LevelGrid.itemFlags[2]=1;
									LevelGrid.itemFlags[5]=1;
									UiUtils.fillShorts(vars,(short)0);
									UiUtils.fillInts(stats,(short)0);
									UiUtils.fillGrid(Camera.rmstr,(byte)0);
									UiUtils.fillGrid(Camera.visited,(byte)0);
									Camera.visited[0][0]=1;
									UiUtils.fillBytes(LevelGrid.decorStates,(byte)0);
									UiUtils.fillBytes(Hud.defeatedFlags,(byte)0);
									UiUtils.fillShorts(Hud.itemCounts,(short)0);
									Hud.lastDoor=-1;
									stats[62]=1;
									stats[63]=1;
									LevelGrid.setLevel(player,stats[63]);
									stats[58]=-1;
									stats[59]=-1;
									playTime[0]=0;
									playTime[1]=0;
									difficulty=0;
									bonusLevel=0;
								}
								// Every path above has just created player and camera, which the
								// steps from here on need.
								PlayerState.init(playerState = new PlayerState());
								Hud.loadAssets( 3, player, tiles );
								for ( int i = 0; i < 5; i++ )
								{
									Hud.loadMenu( i );
								}
								Hud.attachTiles( tiles, camera );
								// Loads the stage for the camera's room and id. This fills
								// decorations and the start row vars[75].
								loadStage(Camera.getRoom(camera), Camera.getId(camera));
							}
							break;
						case 10:
							{
								Hud.update( gameHud, player );
								Sprite.setHitBox( player, player.hitBox);
								Camera.setOrigin(camera, player, vars[ 44 ], vars[ 45 ]);
								spawnWeather( camera );
								Collision.loadScripts(Camera.getLayout(camera), tiles);
							}
							break;
						case 12:
							Sprite.loadPack(27);
							break;
						case 16:
							Collision.init();
							break;
						case 30:
							resetLevel();
							stageCounter[0] = 0;
							break;
						case 32:
							// Only a loaded save in state 1 gets its stored door back.
							if (saveState != 2)
							{
								if( saveState == 1)
									Hud.lastDoor=Hud.savedDoor;
							}
							break;
						case 34:
							Hud.loadAssets( 0, player, tiles );
							break;
						case 35:
							System.gc();
							break;
					}
					if (loadCounter[0] >= loadCounter[1] )
					{
						loadCounter[0] = loadCounter[1];
						canvas.stopTransition();
						LevelGrid.resetPose( player);
						// saveState -1 here means a new game, so the story starts. vars[63] is the
						// scroll length of 1215, moved 2 per tick by vars[62]. vars[67] = 1215 / 8
						// = 151 is the tick limit for each of vars[64] = 8 segments, counted in
						// vars[66] and vars[68].
						if(saveState==-1)
						{	
							Sprite.setX(storySprite=new Sprite(69),0);
							Sprite.setY(storySprite,360);				
							vars[62]=2;			
							vars[63]=1215;
							vars[64]=8;
							vars[65]=0;
							vars[66]=0;
							vars[67]=(short)(vars[63]/vars[64]);
							vars[68]=0;				
							setState( 31, 0 );
							playTrack( 1 );
						}
						else
						{
							// Otherwise collision and camera are settled before the first frame.
							// vars[35] moves from 1 to 2 only when a script is active and the
							// camera adjusted.
							setState( 7, 0 );
							Collision.resolvePlayer(player, camera,tiles, characters, props);
							Collision.resolveCamera( camera, player,tiles, characters, props );
							if (Collision.activeScript >= 0 && Camera.adjust( camera, player, tiles, characters, props ) && vars[35]== 1)
							{
								vars[35] = 2;
							}
							playTrack(0);
						}
						resetInput();
					}
				} 
				return;
			case 4:
				Hud.update( activeHud, player );
				Hud.update( titleHud, player);
				return;
			case 7:
				{
					Hud.animate( activeHud, player );
					// The HUD refresh runs only while no script is active, that is while
					// activeScript is -1.
					if (Collision.activeScript == -1)
						Hud.refresh();
					if (!paused)
					{
						// Screen shake from startShake: vars[2] counts down, and the offsets in
						// vars[0] and vars[1] apply only on even counts, so the view jitters. Once
						// the count reaches 0 the offsets stay cleared.
						if (vars[2] > 0)
						{
							vars[2]--;
							if (vars[2] % 2 == 0)
							{
								vars[90] = vars[0];
								vars[91] = vars[1];
							}
							else
							{
								vars[90] = 0;
								vars[91] = 0;
							}
						}
						else
						{
							vars[90] = 0;
							vars[91] = 0;
						}
						
						Effect.updateTiles(tiles, player );
						LevelGrid.interact( player, camera, props );
						if(Camera.adjust(camera ,player,tiles, characters, props)&&vars[35]==1)
						{
							vars[35]=2;
						}
						int camX = Camera.getX(camera);
						int camY = Camera.getY(camera);
						// vars[23] is the weather kind that spawnWeather chose, and each kind
						// moves its sprites in its own way.
						switch(vars[23])
						{
							case 71:
								// Kind 71 lowers y by each sprite's speed, which moves it down the
								// screen, since screen y is 360 minus the height above the camera.
								// A sprite more than 20 px outside the view is moved one screen
								// width or height to the other side. The else-if chain checks only
								// one edge per tick.
								for ( int i = 0; i < weatherSprites.length; i++ )
								{
									weatherSprites[i].y -= weatherSprites[i].speed[0];
									if ( weatherSprites[i].x <= camX - 20)
									{
										weatherSprites[i].x += 640;
									}
									else if ( weatherSprites[i].x >= camX + 640 + 20)
									{
										weatherSprites[i].x -= 640;
									}
									else if ( weatherSprites[i].y >=  camY + 360 + 20)
									{
										weatherSprites[i].y -= 360;
									}
									else if ( weatherSprites[i].y <= camY - 20)
									{
										weatherSprites[i].y += 360;
									}
									Sprite.update(weatherSprites[i]);							
								}
								// An extra restarts near its home x, within a random range of 40,
								// whenever its animation finishes.
								for (int i = 0; i < weatherExtras.length; i++ )
								{
									Sprite.update( weatherExtras[i] );
									if(weatherExtras[i].finished)
									{
										weatherExtras[i].x=weatherExtras[i].homeX+UiUtils.randomRange(40);
										weatherExtras[i].active=true;
										Sprite.setAnimation(weatherExtras[i],weatherExtras[i].animation[0],1);
									}
								}
								break;
							case 72:
								for ( int i = 0; i < weatherSprites.length; i++ )
								{
									// Kind 72 puts each sprite at a random spot in the view
									// whenever its animation ends.
									Sprite.update(weatherSprites[i]);							
									if(weatherSprites[i].finished)
									{
										Sprite.setX(weatherSprites[i], camX + UiUtils.random( 640 ) );
										Sprite.setY(weatherSprites[i], camY + UiUtils.random( 360 ) );
										weatherSprites[i].active=true;
										Sprite.setAnimation(weatherSprites[i],UiUtils.random(4),1);
									}
								}
								break;
							case 73:
								for (int i= 0; i< weatherSprites.length; i++ )
								{
									weatherSprites[i].x += weatherSprites[i].speed[0];
									weatherSprites[i].y += 2;
									if ( weatherSprites[i].x <= camX- 20)
									{
										// Weather 73 drifts up 2 px per tick and, when it leaves
										// the view, jumps to the opposite edge instead of shifting
										// by the screen size.
										weatherSprites[i].x = camX+ 640 + 20;
									}
									else if ( weatherSprites[i].x >= camX + 640 + 20)
									{
										weatherSprites[i].x = camX- 20;
									}
									else if ( weatherSprites[i].y >=  camY + 360 + 20)
									{
										weatherSprites[i].y = camY- 20;
									}
									else if ( weatherSprites[i].y <= camY- 20)
									{
										weatherSprites[i].y = camY + 360 + 20;
									}
									Sprite.update(weatherSprites[i]);							
								}
								break;
						}
						Character.think(characters,player, camera);
						Effect.animateDecorations(decorations );
						// With revealMap set, the current room is marked visited the first time it
						// is entered.
						if ( revealMap )
						{
							if ( Camera.visited[ Camera.getRoom(camera) ][ Camera.getId(camera) ] == 0)
							{
								Camera.markVisited(camera);
							}
						}
						// vars[6] goes back to -1 before the hit checks on every tick.
						vars[6] = -1;
						LevelGrid.hitCharacters( player, characters, false, -1 );
						Character.collide( characters, player, false, -1 );
						LevelGrid.touchDecorations(player, decorations);
						// Exits work only while findBoss finds no boss in the room and
						// LevelGrid.canExit allows leaving.
						if ( Character.findBoss(characters)< 0)
						{
							if ( LevelGrid.canExit( player ) )
							{
								int exit;
								if ( ( exit = Camera.test(camera, player) ) != -1)
								{
									LevelGrid.haltMotion((Effect)player );
									// In room 2, id 0, exit -3 is turned into -1, meaning no exit,
									// once player-state flag 0 is set.
									if ( Camera.getRoom(camera) == 2 && Camera.getId(camera) == 0&&exit==-3 )
									{
										if ( PlayerState.hasFlag(playerState, 0 ))
										{
											exit = -1;
										}
									}
								}
								// Exit codes of 0 and up set vars[25] to 0, and -2 or -3 set it to
								// 1. Both start the room-change loader from tick 0, and -1 does
								// nothing.
								if ( exit >= 0 )
								{
									vars[25] = 0;
									setState( 22, 0 );
									loadCounter[0] = 0;
								}
								else if ( exit == -2 || exit == -3 )
								{
									vars[25] = 1;
									setState( 22, 0 );
									loadCounter[0] = 0;
								}
							} 
						}
					}
					if ( subStates[0] != 0)
					{
						Hud.update( activeHud, player);
					}
					updateBarAnimation();
					updateFade();
					// For example, a player at 400,100 with the camera at 320,40 is drawn at
					// 80,300.
					playerScreenX=player.x-Camera.getX(camera);
					playerScreenY=360-(player.y-Camera.getY(camera));
					return;
				}
			case 22:
				{
					// Room-change loader over 15 ticks: free the room at 1, move the player and
					// load the new room at 3, reset level vars at 7, HUD assets at 8 and 9, and
					// garbage collection at 10.
					loadCounter[1] = 15;
					loadCounter[0]++;
					switch ( loadCounter[0] )
					{
						case 1:
							Character.release(characters);
							Effect.releaseSprites(tiles);
							Effect.releaseSprites(props);
							Hud.releaseAll( huds );
							characters = null;
							tiles = null;
							props = null;
							if (storySprite != null)
							{
								storySprite = null;
							}
							break;
						case 3:
							LevelGrid.respawn(player);
							Camera.changeRoom(camera, player);
							loadStage(Camera.getRoom(camera), Camera.getId(camera));
							Hud.update( gameHud, player );
							Collision.loadScripts(Camera.getLayout(camera), tiles);
							Sprite.setHitBox( player, player.hitBox);
							Camera.setOrigin(camera, player, vars[ 44 ], vars[ 45 ]);
							spawnWeather( camera );
							break;
						case 7:
							resetLevel();
							break;
						case 8:
						case 9:
							Hud.loadAssets( 1, player, tiles );
							break;
						case 10:
							System.gc();
							break;
					}
					if ( loadCounter[0] >= loadCounter[1] )
					{
						loadCounter[0] = loadCounter[1];
						canvas.stopTransition();
						LevelGrid.resetPose( player);
						setState( 7, 0 );
						Collision.resolvePlayer(player, camera,tiles, characters, props);
						Collision.resolveCamera( camera, player,tiles, characters, props );
						if (Collision.activeScript >= 0 && Camera.adjust( camera, player, tiles, characters, props ) && vars[35]== 1)
						{
							vars[35] = 2;
						}

						// A room with a boss gets track mode 4; any other room gets its theme
						// track.
						if ( Character.findBoss(characters)>= 0 )
						{
							playTrack( 4 );
						}
						else
						{
							playTrack( 0 );
						}
						resetInput();
					}
					return;
				}
			case 29:
				{
					Sprite sprite;
					Sprite.update(sprite = titleSprite);
					updateFade();
					// Phase 0 waits for the intro animation to finish, then switches to animation
					// 1 and opens the menu phase.
					if (vars[60] == 0)
					{
						if (sprite.finished)
						{
							vars[60] = 1;
							Sprite.setAnimation(sprite, 1, 0);
							break;
						}
					}
					else if (vars[60] == 1 || vars[60] == 2)
					{
						// In the menu phases, any of the seven layer ids not yet in use gets a
						// pack 68 layer with animation i + 2 at a random spot in the 640x360 view.
						// Layers below 5 that are already in use get a random step added to their
						// entry 6.
						for (int i = 0; i < sprite.layers.length; i++)
						{
							if (UiUtils.findShort((short) i, sprite.layerIds) == -1)
							{
								Sprite.addLayer(sprite.layers, sprite.layerIds, i, 68, i + 2, 10 + UiUtils.random(620), 10 + UiUtils.random(340), 1, 1, 0);
							}
							else if (i < 5)
							{
								sprite.layers[i][6] += UiUtils.random(3) + 3;
							}
						}
						Sprite.animateLayers(sprite);
					}
					return;
				}
			case 30:
				// Return-to-title loader over 10 ticks: free everything and drop the camera at 2,
				// rebuild the title at 4, collect garbage at 6. Then the title starts with its
				// track and a fade from 255 to 0 in color 0, which moves 12 per tick and takes 22
				// ticks.
				loadCounter[1] = 10;
				loadCounter[0]++;
				switch ( loadCounter[0] )
				{
					case 2:
						Character.release(characters);
						Effect.releaseSprites(tiles);
						Effect.releaseSprites(props);
						Hud.releaseAll( huds );
						characters = null;
						tiles = null;
						props = null;
						Collision.clear();
						Camera.leaveRoom(camera);
						camera = null;
						break;
					case 4:
						initGame();
						Hud.loadAssets( 2, player, tiles );
						break;
					case 6:
						System.gc();
						break;
				}
				if ( loadCounter[0] >= loadCounter[1] )
				{
					loadCounter[0] = loadCounter[1];
					resetInput();
					canvas.stopTransition();
					setState( 29, 0 );
					setFade( 255, 0, 0, 20 );
					playTrack( 1 );
				}
				return;
			case 31:
				// Story: vars[65] scrolls by vars[62] until it reaches vars[63]. vars[66] counts
				// up to vars[67]; then vars[68] moves on, and after vars[64] segments free play
				// starts. With the values the loader sets, that is 8 segments of 152 ticks each.
				if(vars[65]<vars[63])
				{
					vars[65]+=vars[62];
				}
				if(vars[66]<vars[67])
				{
					vars[66]++;	
				}
				else
				{
					vars[66]=0;
					vars[68]++;
					if( vars[68]>=vars[64])
					{
						setState( 7, 0 );
						Collision.resolvePlayer(player, camera,tiles, characters, props);
						Collision.resolveCamera( camera, player,tiles, characters, props );
						if (Collision.activeScript >= 0 && Camera.adjust( camera, player, tiles, characters, props ) && vars[35]== 1)
						{
							vars[35] = 2;
						}
						playTrack( 0 );
					}
				}
				break;
			case 33:
				// The logo stays for 35 ticks. Then its images are dropped and the splash, state
				// 0, runs.
				loadCounter[0]++;
				loadCounter[1] = 35;
				if (loadCounter[0] >= loadCounter[1] )
				{
					loadCounter[0] = 0;
					for (int i = 0; i < imgSplash.length; i++)
					{
						imgSplash[i] = null;
					}
					states[0] = 0;
					return;
				}
				break;
		}
	}
	/**
	 * Draws the frame for states[0] into the canvas back buffer. All loading states share one
	 * progress drawing fed by loadCounter.
	 */
	public final void render()
	{
		switch ( states[0] )			
		{
			case 0:
				{
					if ( imgSplash[ 0] == null )
					{
						for (int i = 1; i <= 2; i++)
							imgSplash[i]=UiUtils.loadImage( "/s60/0" + i + ".png" );
					}
					// The splash images load lazily. The check is on slot 0, which this branch never
					// fills, so slots 1 and 2 are reloaded every frame.
					GameScreen2.drawPicture( imgSplash, 1 );
					return;
				}
			case 1:
				GameScreen2.drawLoadingScreen( loadingSprite, loadCounter[0], loadCounter[ 1 ] );
				return;
			case 2:
				GameScreen2.drawLoadingScreen( loadingSprite, loadCounter[0], loadCounter[ 1 ] );
				return;
			case 4:
				switch ( subStates[0] )
				{
					case 2:
					case 3:
					case 4:
					case 5:
					case 10:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 19:
					case 20:
					case 21:
					case 23:
					case 24:
						// These menu substates draw the active HUD and then the top HUD layer.
						// Substate 6 draws the link screen, 25 the title HUD and 40 the
						// confirmation.
						Hud.draw(activeHud, player, GameScreen2.backGraphics,Camera.getX(camera), Camera.getY(camera));
						Hud.drawTop(gameHud, player, GameScreen2.backGraphics,Camera.getX(camera), Camera.getY(camera));
						return;
					case 6:
						canvas.drawTitleMenu(imgTui,imgNum,3);
						break;
					case 25:
						Hud.draw(titleHud, player, GameScreen2.backGraphics,Camera.getX(camera), Camera.getY(camera));
						return;
					case 40:
						GameScreen2.drawConfirm();
						return;
				}
				return;
			case 7:
				{
					int theme = Camera.getTheme(camera);
					int camX = Camera.getX(camera);
					int camY = Camera.getY(camera);
					Graphics g = GameScreen2.backGraphics;
					// The screen is cleared to black first. A white frame replaces the background
					// layers while vars[5] is counting (on its even values), or, when vars[5] is
					// 0, while the tick freeze in vars[81] lasts.
					GameScreen2.clearScreen(0, 0, 640, 360, 0x000000);
					boolean flash = false;
					if ( vars[ 5 ] > 0)
					{
						vars[5]--;
						if (vars[5] % 2 == 0)
							flash = true;
					}
					else
					{
						if ( vars[81]>0)
							flash = true;
					}
					if (flash)
					{
						GameScreen2.clearScreen(0, 0, 640, 360, 0xFFFFFF);
					}
					else
					{
						Camera.layer1( camera,Resources.tileset, Resources.backgrounds[ theme ], vars[90], vars[91] ,g);
						Effect.drawDecorations( decorations, player, camera, camX, camY , g);
						Sprite.drawRange(props, camera, 61, 1 , g);
						Effect.drawTiles(tiles, camera, player, camX, camY, g);
						Effect.drawTilesClipped(tiles, camera, camX, camY, 0, 0, 640, 360, g);
					}
					// Draw order sets depth: background, decorations, props, tiles, player layers
					// 0 to 8, characters, the player sprite, effects, player layers from 9,
					// overlay props, the sky band, front characters, the front map layer, items,
					// weather, room name and HUD.
					Sprite.drawLayers(player, player, 0, 9, camX, camY,true,g);
					Character.drawAll(characters, camera, player, camX, camY,true, g);
					Character.drawLayers(characters, player, 0, 8, camX, camY, true, true, g);
					Sprite.drawClipped(player, camera, 0, 0, 640, 360,g);
					Character.drawEffects(characters, camX,camY, g);
					Effect.drawParts(player, 0, 14, camX, camY, g);
					Sprite.drawLayers(player, player, 9,player.layerIds.length - 9, camX, camY,true, g);
					if ( !flash )
					{
						Sprite.drawRange( props, camera, 47, 14 ,g);
						Sprite.drawRange( props, camera, 62, 4 ,g);
						if ( skyImage!= null && 60>camY)
						{
							// The bottom band is drawn only while the camera is within 60 px of
							// the map's bottom.
							int top=Sprite.screenY(60,camY,0, 360);
							skyGraphics.setClip(0, 0, 640, 60);
							UiUtils.drawRegion( skyGraphics, GameScreen2.backBuffer, 0, 0, 20, 6, 0, top - 60, 640, 60);
							GameScreen2.backGraphics.setClip(0, top, 640, 60 - camY);
							GameScreen2.backGraphics.drawImage( skyImage, 0, top, 20);
						}
						// Three cloud copies at x 0, 240 and 480 are drawn at the top of the same
						// band.
						if ( skyImage!= null && 60>camY)
						{
							int top=Sprite.screenY(60,camY,0, 360);
							GameScreen2.backGraphics.drawImage(cloudImage, 0, top, 20);
							GameScreen2.backGraphics.drawImage(cloudImage, 240, top, 20);
							GameScreen2.backGraphics.drawImage(cloudImage, 480, top, 20);
						}
					}
					Character.drawAll(characters, camera, player, camX, camY,false, g);
					Character.drawLayers(characters, player, 0, 8, camX, camY, true, false, g);
					if ( !flash )
						Camera.layer2(camera, Resources.tileset, Resources.backgrounds[ theme ], vars[90], vars[91] ,g);
					Sprite.drawLayers(itemSprite, player, 0, itemSprite.layerIds.length,camX, camY, true, g);
					if ( !flash )
					{
						paintWeather(g);
					} 
					Camera.roomName(camera ,g);
					// The game HUD layers are drawn only while the bar height vars[34] is 0, and
					// layer 1 only in free-play substate 0.
					if (vars[34]==  0)
					{
						Hud.drawLayer(gameHud, player, g, Camera.getX(camera), Camera.getY(camera), 0);
						if (subStates[0] == 0)
						{
							Hud.drawLayer(gameHud, player, g, Camera.getX(camera), Camera.getY(camera), 1);
						}
					}
					if (subStates[0] != 0)
					{
						if (subStates[0] == 11)
						{
							Camera.overview(camera, player.x, player.y);
						}
						Hud.draw(activeHud, player, g, camX,camY);
					}
					g.setClip(0, 0, 640, 360);
					g.setColor(0x000000);
					// Black bars of height vars[34] at the top and bottom; updateBarAnimation
					// moves them.
					g.fillRect(0, 0, 640, vars[34]);
					g.fillRect(0, 360 - vars[34], 640, vars[34]);
					Hud.drawTop(gameHud, player, g, Camera.getX(camera), Camera.getY(camera));
					paintFade();
					GameScreen2.drawFlash(Collision.flashColor, GameData.vars[73], GameData.vars[72], GameData.vars[74]);
					return;
				}
			case 22:
				GameScreen2.drawLoadingScreen( loadingSprite, loadCounter[0], loadCounter[ 1 ] );
				return;
			case 29:
				GameScreen2.drawTitleScreen(titleSprite, vars[60], menuSelection[0], saveState, player, activeHud, imgTuiBg);
				paintFade();
				return;
			case 30:
				GameScreen2.drawLoadingScreen( loadingSprite, loadCounter[0], loadCounter[ 1 ] );
				return;
			case 31:
				GameScreen2.drawStoryScene( storySprite,vars[65],0, vars[66], vars[67],vars[68]);
				break;				
			case 32:
				GameScreen2.drawResume();
				return;
			case 33:
				imgSplash[6] = UiUtils.loadImage( "/s60/logo_mobile.png" );
				GameScreen2.drawLogo(imgSplash);
				return;
		}
	}
	
	/**
	 * Starts a shake whose offsets apply only on even values of the tick count. For example,
	 * startShake(4, 0, 6) shifts the view by 4 px on counts 4, 2 and 0, and not on 5, 3 and 1.
	 */
	public static void startShake(int offsetX,int offsetY,int ticks)
	{
		vars[0]=(short) offsetX;
		vars[1]=(short) offsetY;
		vars[2]=(short) ticks;
	}
	/**
	 * Clears the per-level vars. vars[39] starts at a third of the camera height plus 10, and
	 * vars[49] holds the boss index from findBoss. The loaders call it after the stage is loaded,
	 * because it reads camera and characters.
	 */
	private static void resetLevel()
	{
		vars[10] = 0;
		vars[46]=0;
		vars[38] = 0;
		vars[ 39 ] = (short) (Camera.getHeight(camera) / 3 + 10);
		vars[ 49 ] = (short) Character.findBoss(characters);
		vars[ 50 ] = -1;
		vars[ 37 ] = 0;
		vars[ 51 ] = 0;
		vars[ 53 ] = 0;
		vars[ 54 ] = 0;
		vars[ 55 ] = 0;
		vars[ 56 ] = 0;
		vars[ 57 ] = 0;		
		vars[ 69 ] = 0;
		vars[ 70 ] = 0;
		vars[ 77 ] = 0;
		vars[ 78] = 0;
		vars[ 79 ] = 0;
		vars[ 80 ] = 0;
		vars[ 94 ] = -1;
	}

	
	/**
	 * Moves the bar height vars[34] toward vars[33] by vars[47] per tick while vars[36] is 1, and
	 * sets vars[36] to 2 on arrival. The direction comes from the start value vars[32], not from
	 * the current height. For example, 0 to 40 at step 8 arrives on the fifth tick. A step of 0
	 * never arrives unless the start already equals the target.
	 */
	public static void updateBarAnimation()
	{
		if ( vars[ 36 ] == 1)
		{
			if ( vars[ 32 ] == vars[ 33 ] )
			{
				vars[ 36 ] = 2;
				return;
			}
			if ( vars[ 32 ] < vars[ 33 ] )
			{
				vars[ 34 ] += vars[ 47 ];
				if ( vars[ 34 ] >= vars[ 33 ] )
				{
					vars[ 34 ] = vars[ 33 ];
					vars[ 36 ] = 2;
					return;
				}
			}
			else
			{
				vars[ 34 ] -= vars[ 47 ];
				if ( vars[ 34 ] <= vars[ 33 ] )
				{
					vars[ 34 ] = vars[ 33 ];
					vars[ 36 ] = 2;
					return;
				}
			}
		}
	}
	
	/**
	 * An action is held when every bit of any one of its keys is in keysHeld. Each key that
	 * UiUtils.actionKeys lists must be in keymap, since its index is used directly.
	 */
	public static boolean isActionHeld( int index )
	{
		for (int j = 0; j < UiUtils.actionKeys[index].length; j++)
		{
			int key=UiUtils.actionKeys[index][j];
			int keyBit=UiUtils.keyBits[UiUtils.indexOf(key, keymap)];
			if ((keysHeld& keyBit) ==keyBit)
			{
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Releases every key of the action, so the same hold is not read again on the next input pass.
	 */
	public static void pressAction( int index )
	{
		for (int i = 0; i < UiUtils.actionKeys[index].length; i++)
		{
			clearAction(UiUtils.actionKeys[index][i] );
		}
	}
	/**
	 * Checks keyCode against action 0's keys only. action is not used.
	 */
	public static boolean hasKey( int action, int keyCode )
	{
		for (int j= 0; j < UiUtils.actionKeys[0].length; j++)
		{
			if ( keyCode == UiUtils.actionKeys[0][j] )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Handles a key press: queues its bit, then releases the paired keys. keymap indices 3 and 11
	 * pair with 9 and 12, and 5 and 13 pair with 7 and 14.
	 */
	public static void linkActions( int keyCode )
	{
		int index=UiUtils.indexOf(keyCode, keymap);
		queueKey(index);
		// pressing a direction releases the opposite one
		switch(index)
		{
			case 3: 
			case 11: 
			{
				releaseKey(9); 
				releaseKey(12);
				break;
			}
			case 5: 
			case 13:
			{
				releaseKey(7); 
				releaseKey(14);
				break;
			}

			case 7: 
			case 14: 
			{
				releaseKey(5);
				releaseKey(13);
			}
			break;
			case 9: 
			case 12: 
			{
				releaseKey(3);
				releaseKey(11);
			}
			break;
		}
	}
	public static void clearAction( int keyCode )
	{
		releaseKey(UiUtils.indexOf(keyCode,keymap));
	}
	
	/**
	 * Press bits collect in keysPressed until tick merges them. Any key event resets keyDelay, so
	 * the next tick reads input.
	 */
	public static void queueKey(int index)
	{
		if ( index >= 0 )
			keysPressed|=UiUtils.keyBits[index];
		keyDelay=0;
	}
	/**
	 * Clears the bit from keysHeld at once and also records it in keysReleased, which tick applies
	 * again after its own merge. A press queued in the same tick is still read once.
	 */
	public static void releaseKey(int index)
	{
		if (index >= 0)
		{
			keysReleased|=UiUtils.keyBits[index];
			keysHeld&=~keysReleased;
		}
		keyDelay=0;
	}
	/**
	 * Called when a loader finishes, so keys held during loading do not act in the new state.
	 */
	public static void resetInput()
	{
		keysHeld = 0;
		keysPressed =0;
		keysReleased = 0;
		keyDelay = 0;
	}
	
	/**
	 * A two-slot history: slot 0 is the current value and slot 1 the previous one.
	 */
	private static void pushByte(byte[] array, byte value)
	{
		array[1] = array[0];
		array[0] = value;
	}
	/**
	 * Stores the new state and substate and moves the old pair to slot 1. setState(-1, -1) swaps
	 * back: the previous pair becomes current and the current one becomes previous. Loader states
	 * 2, 22 and 30 pause play, restart loadCounter and start the transition. Menu substates choose
	 * their HUD from huds and show it.
	 */
	public static void setState(int state,int subState)
	{
		if ( state == -1 && subState==-1)
		{
			pushByte( states, states[1] );
			pushByte( subStates, subStates[1] );
		}
		else 
		{
			pushByte( states,(byte)state);
			pushByte( subStates, (byte)subState );
			switch ( state )
			{
				case 2:
				case 22:
				case 30:
					paused = true;
					loadCounter[0] = 0;
					canvas.startTransition();
					break;
				case 4:
					switch ( subState )
					{
						case 3:
							activeHud = huds[ 13 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 4:
							activeHud = huds[ 14 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 5:
							activeHud = huds[ 15 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 13:
							activeHud=huds[12];
							paused = true;
							Hud.show( activeHud, player,0);								
							vars[97] = 8;
							break;
						case 19:
							activeHud = huds[8];
							paused = true;
							Hud.reset(activeHud);
							Hud.clearLayers(activeHud);
							UiUtils.fillShorts( activeHud.layerIds, (short)-1 );
							Hud.params[0] = (byte) Camera.getRoom(camera);
							Hud.open( activeHud, player );
							break;
						case 20:
							paused = false;
							Hud.show( activeHud = huds[ 10 ], player,0);
							break;
						case 23:
							activeHud=huds[18];
							// setTime splits the ticks within the hour into timeParts. Minutes and
							// seconds come from it, and hours come from playTime[0].
							setTime(playTime[1]);
							// Each term but scores[1] shrinks as its stat grows and is scaled. For
							// example, with 0 hours, 0 min, 0 s the time score is
							// (79000/1+3)*1433. The total is multiplied by difficulty+1.
							scores[0]=(79000/(playTime[0]*3600+timeParts[1]*60+timeParts[2]+1)+3)*1433;
							// scores[1] grows with stats[60]: at 0 it is 17135 - 17133 = 2. With
							// records[0] at 0, scores[2] is 10000. scores[3] uses the save count
							// in stats[61] before the saveGame below raises it, so 0 saves give
							// 10000.
							scores[1]=17135-3666533/(stats[60]+214);
							scores[2]=800000/(player.records[0]+80);
							scores[3]=200000/(stats[61]+20);
							scores[4]=GameScreen.difficulty+1;
							scores[5]=(scores[0]+scores[1]+scores[2]+scores[3])*scores[4];
							// scores[17] keeps the best total. A total that is equal or higher
							// replaces it and copies its time, stats, difficulty and parts into
							// scores 6 to 16.
							if(scores[5]>=scores[17])
							{
								scores[6]=playTime[0];
								scores[7]=playTime[1];
								scores[8]=stats[60];
								scores[9]=player.records[0];
								scores[10]=stats[61];
								scores[11]=GameScreen.difficulty;					
								scores[12]=scores[0];
								scores[13]=scores[1];
								scores[14]=scores[2];
								scores[15]=scores[3];
								scores[16]=scores[4];
								scores[17]=scores[5];
							}
							// The finished state 2 is saved at once, so the next start offers
							// substate 24 and the carry-over load.
							saveState=2;
							saveGame();
							paused = true;
							Hud.show( activeHud, player,0);
							break; 
						case 24:
							activeHud= huds[19];
							paused = true;
							// The mode passed to the HUD: difficulty 0 gives 1, 1 gives 2, and any
							// other value is passed unchanged.
							byte mode=GameData.difficulty;
							if(GameData.difficulty==0)
							{
								mode=1;
							}
							else if (GameData.difficulty==1)
							{
								mode=2;
							}
							Hud.show( activeHud, player,mode);
							break;
					}
				break;
				case 7:
					switch ( subState )
					{
						case 0:
							paused = false;
							break;
						case 2:
							activeHud = huds[ 5 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 10:
							paused = true;
							Hud.show( activeHud = huds[ 0 ], player,0);
							break;
						case 11:
							activeHud= huds[7];
							paused = true;
							Hud.show( activeHud, player,0);														
							break;
						case 12:
							paused = true;
							activeHud = huds[9];
							vars[58] = -1;
							Hud.show( activeHud, player,0);
							break;
						case 14:
							activeHud = huds[ 1 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 15:
							activeHud = huds[ 2 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 16:
							activeHud = huds[ 3 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 17:
							activeHud = huds[ 4 ];
							paused = true;
							Hud.show( activeHud, player,0);
							break;
						case 18:
							activeHud = huds[ 6 ];
							break;
						case 21:
							activeHud = huds[11];
							paused = true;
							Hud.show( activeHud, player,0);
							vars[97] = 8;
							break;
						case 22:
							activeHud = huds[17];
							paused= true;
							Hud.show( activeHud, player,0);
							vars[97] = 8;
							break;
						case 26:
							activeHud = huds[20];
							paused = true;
							Hud.show( activeHud, player, 0);
							vars[97] = 8;
							break;
					}
				break;
				case 29:
					activeHud = huds[ 16 ];
					break;
			}
		}
	}
	/**
	 * Builds the characters for the current room. rooms holds room and id pairs. A match sets
	 * vars[48] to the pair index, and while stats[31] is 0 the fixed set from is is spawned
	 * instead of the stage data. Positions in both tables are in tiles of 20 px.
	 */
	public static void loadEntities(short[] entities, Camera camera)
	{
		int i = 0;
		int[] rooms = { 0, 5, 1, 9, 3, 11, 4, 6, 7, 11, 8, 10, 10 , 6, 13, 10, 14,
				6, 16, 9, 17, 17, 18, 10, 20, 11, 21, 10, 24, 6, 26, 7, 27, 12,
				31, 10, 34, 11, 35, 14, 36, 26 };
		vars[ 7 ] = -1;
		vars[ 48 ] = -1;
		vars[ 99 ] = 0;
		for (int j = 0; j < rooms.length / 2; j++)
		{
			if (rooms[ j << 1] == Camera.getRoom(camera)
			&& rooms[(j << 1) + 1] == Camera.getId(
			camera))
			{
				vars[ 48 ] = (short) j;
				break;
			}
		}
		if ( vars[ 48 ] >= 0&& stats[ 31 ] == 0)
		{
			// Each group is kind, tile x, tile y and a spawn value, and row j belongs to pair j of
			// rooms. For example, pair 0 (room 0, id 5) gives kind 22 at 360,160 with spawn value
			// 2.
			int[][] is = { { 22, 18, 8, 2 }, { 15, 18, 3, 2 }, { 19, 18, 3, 2 },
					{ 15, 18, 3, 2, 15, 18, 3, 2 }, { 16, 18, 3, 2 },
					{ 16, 18, 3, 2, 16, 18, 3, 2 }, { 20, 18, 3, 2 },
					{ 17, 18, 3, 2 }, { 21, 18, 3, 2 }, { 18, 18, 3, 2 },
					{ 22, 18, 8, 2 }, { 18, 18, 3, 2, 18, 18, 3, 2 },
					{ 25, 18, 3, 1, 7, 22, 7, 1, 7, 25, 5, 1 },
					{ 17, 18, 3, 1, 17, 18, 3, 1 },
					{ 24, 18, 3, 1, 7, 22, 7, 1, 7, 25, 5, 1 },
					{ 16, 18, 3, 2, 16, 18, 3, 2, 7, 7, 6, 1, 7, 15, 8, 1, 7,
					21, 6, 1 }, { 16, 18, 3, 1, 16, 18, 3, 1, 17, 18, 3, 1 },
					{ 23, 18, 3, 1, 15, 18, 3, 1, 15, 18, 3, 1 },
					{ 18, 18, 3, 1, 17, 18, 3, 1 },
					{ 25, 18, 3, 1, 9, 13, 3, 1, 9, 23, 3, 1 },
					{ 26, 18, 8, 1, 18, 18, 3, 1, 18, 18, 3, 1 } };
			// Setting stats[31] means the fixed set spawns only while it was 0; after that the
			// stage data is used.
			stats[ 31 ] = 1;
			characters = new Character[is[vars[ 48 ]].length/4];
			for (i = 0; i < characters.length; i++)
			{
				characters[i] = new Character(is[vars[ 48 ]][i<<2]);
				Character.spawn(characters[i],is[vars[ 48 ]][(i << 2)+3],is[vars[ 48 ]][(i << 2)+1]*20,is[vars[ 48 ]][(i << 2)+2]*20,camera);
				// Kinds 2 and 3 are marked as bosses and their index goes into vars[7]. Kinds 0
				// and 1 may start disabled with a random timer.
				if (characters[i].kind == 2 || characters[i].kind == 3)
				{
					characters[i].boss = true;
					vars[ 7 ] = (short) i;
				}
				if((characters[i].kind == 0|| characters[i].kind ==  1)&& UiUtils.random(100)> 30)
				{
					characters[i].enabled = false;
					characters[i].timers[0]= (short) UiUtils.random(100);
				}
				Character.applyDefeated( Hud.defeatedFlags, Hud.defeatedData, characters[i]);
			}
		}
		else if (entities.length > 0)
		{
			// Stage-data groups are x, y, kind and spawn value.
			characters = new Character[entities.length/4];
			for (i = 0; i < characters.length; i++)
			{
				characters[i] = new Character(entities[ (i << 2) + 2]);
				Character.spawn(characters[i],entities[(i << 2)+3],entities[i << 2]*20,entities[(i << 2)+1]*20, camera);
				if((characters[i].kind == 0 || characters[i].kind == 1) && UiUtils.random(100) >30)
				{
					characters[i].enabled = false;
					characters[i].timers[0] =(short)UiUtils.random(100);
				}
				Character.applyDefeated( Hud.defeatedFlags, Hud.defeatedData, characters[i]);
			}
		}
	}
	
	/**
	 * Creates props from groups of x, y, type and variant. The pack is 47 + b[type], and types 5
	 * and 6 add an offset from the variant, so variants 0 to 3 and 4 to 7 give the same packs. For
	 * example, type 5 with variant 1 gives 47 + 5 + 2 = 54. The type must be 0 to 8, the size of
	 * b.
	 */
	public static void loadSprites( short[] entities )
	{
		int i = 0;
		if (entities.length == 0)
		{
			props = null;
		}
		else {
			props = new Sprite[entities.length / 4];
			int packId = 0;
			byte[] b = {0, 1, 2, 3, 4, 5, 9, 13, 14 };
			for (i = 0; i < props.length; i++)
			{
				if (entities[ (i << 2) + 2] != 5 && entities[ (i << 2) + 2 ] != 6)
				{
					packId = 47 + b[entities[ (i << 2) + 2] ];
				}
				else
				{
					int basePack = 47 + b[entities[(i << 2) + 2] ];
					short s = entities[(i << 2) + 3];
					int type=0;
					switch(s)
					{
						case 0:
						case 4:
							type=1;
							break;
						case 1:
						case 5:
							type=2;
							break;
						case 2:
						case 6:
							type=0;
							break;
						case 3:
						case 7:
							type=3;
							break;
					}
					packId = basePack + type;
				}
				int flag = 0;
				// Packs 47 and 50 are placed with flag 1.
				if (packId != 57 && (packId == 47 || packId == 50))
					flag = 1;
				props[i] = new Sprite(packId);
				Sprite.place(props[i],entities[i << 2],entities[(i << 2) + 1],0,flag);
			}
		}
	}
	
	/**
	 * Creates tile effects from groups of x, y, kind and spawn value. Kind 45 sets Camera.rmstr[0]
	 * for the current room. The finished tiles are then registered with the HUD.
	 */
	public static void loadTiles(short[] entities, Camera camera)
	{
		int i = 0;
		if ( entities.length == 0 )
			tiles = null;
		else
		{
			tiles = new Effect[entities.length / 4];
			for (i = 0; i < tiles.length; i++)
			{
				tiles[i] = new Effect(entities[(i << 2) + 2]);
				if ( entities[ (i << 2) + 2] == 45 )
				{
					Camera.rmstr[0][Camera.getRoom(camera)]= 1;
				}
				Effect.spawn(tiles[i], entities[ (i << 2) + 3],
						entities[i << 2], entities[(i << 2) + 1], camera);
			}
			Hud.registerTiles( tiles, camera);
		}
	}
	/**
	 * Builds the decorations of one scene and sub-room from decorData, in tiles of 20 px.
	 * LevelGrid.decorStates, indexed by global row, picks the look: 0 shows animation 170; 1 shows
	 * the decoration's own animation, with a random y spread and two extra layers; 2 shows one
	 * layer and disables the decoration. For example, scene 0, sub-room 2 matches rows 2 to 4, so
	 * vars[75] is 2 and three decorations are made.
	 */
	private static void loadStage( int scene, int subRoom )
	{
		// entries: scene, sub-room, animation, x, y (sorted by scene)
		short[][] decorData = {{0, 1, 85, 59, 10}, {0, 1, 85, 43, 5}, {0, 2, 94, 59, 9}, {0, 2, 85, 23, 3}, {0, 2, 118, 95, 3}, {0, 3, 85, 2, 12}, {0, 3, 90, 60, 8}, {0, 3, 89, 40, 3}, {1, 1, 89, 70, 5}, {1, 2, 118, 17, 3},
		{1, 5, 85, 35, 12}, {1, 5, 52, 4, 7}, {1, 6, 98, 7, 6}, {1, 10, 126, 10, 34}, {3, 2, 85, 57, 3}, {3, 2, 88, 85, 10}, {3, 3, 53, 19, 42}, {3, 3, 118, 11, 13}, {3, 5, 84, 77, 3},
		{3, 8, 94, 10, 23}, {3, 9, 98, 4, 3}, {3, 9, 89, 3, 12}, {3, 13, 125, 15, 43}, {3, 14, 59, 103, 3}, {4, 2, 85, 23, 8}, {4, 4, 97, 63, 10}, {4, 8, 128, 3, 12}, {4, 8, 118, 74, 3},
		{4, 9, 94, 6, 10}, {5, 1, 122, 15, 4}, {5, 2, 89, 83, 3}, {5, 4, 86, 16, 4}, {7, 2, 90, 61, 9}, {7, 3, 56, 4, 12}, {7, 3, 118, 53, 12}, {7, 5, 92, 100, 11}, {7, 7, 129, 10, 41},
		{7, 8, 88, 103, 12}, {7, 9, 86, 41, 6}, {7, 13, 98, 14, 43}, {7, 14, 84, 97, 3}, {7, 14, 118, 5, 11}, {8, 1, 118, 15, 3}, {8, 1, 132, 81, 3}, {8, 2, 91, 14, 43}, {8, 3, 98, 3, 12},
		{8, 6, 97, 97, 3}, {8, 7, 86, 16, 13}, {8, 8, 54, 96, 3}, {9, 2, 136, 83, 5}, {9, 5, 118, 4, 7}, {10, 1, 122, 46, 3}, {10, 4, 86, 51, 6}, {10, 9, 94, 33, 6}, {10, 10, 142, 16, 4},
		{12, 3, 88, 75, 4}, {12, 5, 97, 29, 5}, {13, 3, 134, 40, 3}, {13, 4, 119, 11, 41}, {13, 7, 98, 23, 42}, {13, 7, 87, 15, 5}, {13, 8, 98, 105, 10}, {13, 8, 84, 20, 12}, {13, 8, 92, 80, 3},
		{13, 13, 58, 47, 5}, {13, 13, 119, 25, 8}, {14, 3, 87, 12, 19}, {14, 4, 61, 3, 10}, {14, 7, 98, 15, 3}, {14, 7, 119, 13, 40}, {14, 8, 145, 40, 3}, {14, 11, 90, 12, 42}, {14, 13, 98, 22, 3},
		{14, 14, 119, 47, 5}, {16, 3, 55, 68, 3}, {16, 4, 137, 11, 3}, {16, 5, 119, 10, 21}, {16, 6, 98, 72, 12}, {16, 6, 60, 41, 2}, {16, 7, 87, 55, 9}, {16, 10, 88, 14, 23}, {16, 11, 138, 69, 3},
		{17, 1, 89, 26, 9}, {17, 2, 87, 81, 2}, {17, 3, 119, 53, 3}, {17, 4, 97, 14, 23}, {17, 5, 98, 2, 3}, {17, 6, 91, 16, 2}, {17, 8, 119, 82, 2}, {17, 9, 148, 10, 7}, {17, 10, 84, 98, 2},
		{17, 11, 95, 21, 10}, {17, 12, 87, 15, 26}, {17, 13, 67, 68, 3}, {17, 14, 90, 39, 10}, {17, 15, 86, 11, 7}, {18, 3, 84, 31, 7}, {18, 5, 98, 89, 2}, {18, 5, 53, 59, 2}, {18, 6, 89, 35, 11},
		{18, 7, 120, 68, 3}, {18, 9, 88, 15, 26}, {18, 14, 84, 12, 25}, {18, 16, 120, 23, 11}, {18, 16, 87, 74, 11}, {18, 17, 95, 35, 11}, {18, 18, 98, 64, 3}, {20, 1, 98, 11, 41}, {20, 3, 84, 70, 6},
		{20, 3, 63, 105, 12}, {20, 4, 98, 2, 12}, {20, 7, 84, 47, 2}, {20, 8, 120, 40, 3}, {20, 9, 120, 11, 19}, {20, 9, 92, 13, 40}, {20, 12, 98, 89, 11}, {20, 12, 70, 3, 10}, {20, 14, 84, 40, 3},
		{20, 15, 87, 58, 3}, {20, 16, 120, 70, 8}, {21, 1, 84, 33, 9}, {21, 2, 98, 47, 5}, {21, 3, 97, 95, 3}, {21, 4, 84, 3, 12}, {21, 7, 120, 81, 3}, {21, 11, 87, 20, 12}, {21, 11, 84, 53, 12},
		{21, 11, 64, 71, 12}, {21, 11, 98, 105, 10}, {21, 13, 98, 23, 42}, {21, 18, 90, 47, 2}, {21, 19, 84, 11, 19}, {21, 20, 98, 3, 12}, {21, 21, 120, 13, 10}, {22, 1, 84, 93, 5}, {22, 2, 87, 29, 5},
		{22, 6, 89, 47, 4}, {24, 1, 120, 16, 4}, {24, 3, 97, 16, 4}, {24, 4, 87, 45, 4}, {24, 10, 84, 56, 3}, {25, 5, 98, 34, 3}, {25, 5, 56, 74, 3}, {26, 5, 120, 57, 11}, {26, 8, 98, 96, 3},
		{26, 8, 120, 100, 11}, {26, 9, 84, 59, 3}, {26, 10, 87, 15, 33}, {26, 14, 98, 104, 12}, {26, 14, 96, 15, 3}, {26, 16, 98, 4, 12}, {26, 19, 84, 29, 3}, {26, 20, 98, 3, 12}, {26, 20, 97, 104, 12},
		{27, 1, 120, 97, 3}, {27, 2, 84, 36, 10}, {27, 3, 98, 3, 6}, {27, 4, 87, 53, 12}, {27, 5, 120, 10, 19}, {27, 7, 98, 10, 41}, {27, 10, 66, 25, 11}, {27, 17, 91, 96, 3}, {27, 19, 98, 53, 12},
		{27, 19, 120, 4, 12}, {27, 21, 84, 103, 12}, {30, 1, 98, 47, 5}, {30, 1, 120, 64, 6}, {30, 2, 97, 41, 10}, {30, 3, 98, 3, 12}, {30, 3, 57, 34, 3}, {30, 4, 98, 68, 12}, {30, 7, 84, 62, 10},
		{30, 8, 87, 83, 5}, {30, 9, 120, 25, 8}, {31, 1, 98, 17, 44}, {31, 2, 84, 23, 10}, {31, 2, 92, 43, 3}, {31, 2, 120, 17, 8}, {31, 4, 98, 104, 11}, {31, 4, 94, 19, 12}, {31, 4, 120, 75, 3},
		{31, 5, 84, 17, 43}, {31, 6, 87, 77, 3}, {31, 8, 120, 35, 11}, {31, 11, 98, 3, 6}, {31, 11, 62, 100, 11}, {31, 12, 89, 17, 43}, {31, 14, 84, 17, 44}, {31, 16, 95, 17, 6}, {31, 17, 98, 23, 42},
		{31, 17, 55, 15, 3}, {33, 4, 98, 54, 3}, {33, 5, 98, 3, 3}, {33, 5, 87, 35, 12}, {33, 6, 90, 10, 23}, {33, 7, 84, 10, 3}, {33, 8, 98, 17, 44}, {33, 12, 98, 15, 3}, {33, 12, 120, 14, 24},
		{33, 15, 120, 4, 7}, {33, 17, 97, 21, 11}, {33, 20, 98, 54, 3}, {34, 5, 98, 3, 6}, {34, 5, 95, 35, 12}, {34, 6, 84, 85, 10}, {34, 8, 98, 5, 9}, {34, 9, 87, 26, 7}, {34, 13, 98, 100, 11},
		{34, 13, 68, 5, 9}, {34, 19, 120, 23, 10}, {34, 19, 98, 43, 3}, {35, 5, 84, 63, 11}, {35, 6, 98, 20, 2}, {35, 6, 58, 2, 3}, {35, 10, 87, 15, 26}, {35, 11, 120, 12, 5}, {35, 12, 84, 20, 2},
		{35, 12, 98, 2, 3}, {36, 1, 98, 59, 2}, {36, 1, 98, 64, 2}, {36, 1, 98, 21, 11}, {36, 2, 84, 15, 7}, {36, 3, 98, 4, 10}, {36, 3, 120, 74, 11}, {36, 6, 87, 62, 3}, {36, 7, 98, 83, 2},
		{36, 10, 96, 89, 2}, {36, 10, 92, 16, 3}, {36, 15, 84, 92, 4}, {36, 19, 97, 68, 3}, {36, 20, 84, 21, 11}, {36, 20, 120, 16, 3}, {36, 20, 87, 64, 2}, {36, 20, 120, 89, 2}, {36, 24, 92, 17, 3},
		{36, 24, 87, 19, 3}, {36, 24, 91, 21, 3}};
		int count=0;
		vars[75]=-1;
		for(int i=0;i < decorData.length;i++)
		{
			// decorData is sorted by scene and then sub-room, so the scan stops early. vars[75]
			// becomes the first matching row, and decorStates is indexed by that global row.
			if ( decorData[i][0] > scene )
				break;
			if ( decorData[i][0] == scene && decorData[i][1] > subRoom)
				break;
			if( decorData[i][0] == scene && decorData[i][1] == subRoom)
			{
				if( vars[75] == -1)
				{
					vars[75] = (short) i;
				}
				count++;
			}
		}
		// With no match, count is 0 and vars[75] stays -1, so the array is empty and the loop
		// never reads it.
		decorations = new Effect[count];
		for (int i = 0; i< decorations.length; i++)
		{
			decorations[i] = new Effect(66);
			decorations[i].layers = new short[3][10];
			decorations[i].layerIds = new short[3];
			UiUtils.fillShorts(decorations[i].layerIds, (short)-1 );
			decorations[i].hitBox = new int[4];
			decorations[i].animId = decorData[vars[75] + i][2];
			decorations[i].x = decorData[vars[75] + i][3] * 20;
			decorations[i].y = decorData[vars[75] + i][4] * 20;
			decorations[i].enabled = true;
			if (LevelGrid.decorStates[vars[75] + i] == 0)
			{
				Sprite.setAnimation(decorations[i], 170, 0);
			}
			else if ( LevelGrid.decorStates[vars[75]+ i] == 1)
			{
				Sprite.setAnimation(decorations[i], decorations[ i ].animId, 0);
				decorations[i].y += UiUtils.randomSpread(16);
				Sprite.addLayer(decorations[i].layers,decorations[i].layerIds,1,27, 69, 0 , 0, 1, 0,3);
				Sprite.addLayer(decorations[i].layers, decorations[i].layerIds,0, 66, 171, 0, -UiUtils.randomSpread(16), 1, 0,3);
			}
			else if ( LevelGrid.decorStates[vars[75]+ i] == 2)
			{
				Sprite.addLayer(decorations[i].layers, decorations[i].layerIds,0,66, 171, 0, 0, 1, 0,3);
				decorations[i].enabled = false;
			}
		}
	}
	/**
	 * Creates weather sprites for the camera's world and stage, placed at random in the 640x360
	 * view with a random start frame. The result is 20 sprites of pack 73, 30 of pack 71 plus
	 * fixed extras, 2 of pack 72, or none with vars[23] set to 0.
	 */
	private static void spawnWeather(Camera camera)
	{
		int world = Camera.getRoomTheme(Camera.getRoom(camera));
		int stage = Camera.getLayout(camera);
		int camX = Camera.getX(camera);
		int camY = Camera.getY(camera);
		// The weather type depends on the world and stage. vars[23] stores which kind is active,
		// and paintWeather and updateState both check it.
		if (world == 6 || world == 8 || world == 10 || (world == 3 && ((stage >= 59&& stage <= 63) || (stage >= 51 && stage <= 57))))
		{
			weatherSprites = new Sprite[20];
			vars[23] = 73;
			for (int i= 0; i< weatherSprites.length; i++)
			{
				weatherSprites[i]= new Sprite(73);
				Sprite.setX(weatherSprites[i], camX + UiUtils.random(640));
				Sprite.setY(weatherSprites[i], camY + UiUtils.random(360));
				Sprite.setAnimation(weatherSprites[i], UiUtils.random(3),0);
				weatherSprites[i].frame = (short) UiUtils.random(Sprite.packs[weatherSprites[i].packId].animations[weatherSprites[i].animation[0]].length - 1);
				// For kind 73, speed[0] is the sideways drift per tick.
				weatherSprites[i].speed[0]=UiUtils.randomRange(3);
			}
			return;
		}
		else if (world == 5)
		{
			weatherSprites = new Sprite[30];
			vars[23] = 71;
			for (int i = 0; i < weatherSprites.length; i++)
			{
				weatherSprites[i]= new Sprite(71);
				Sprite.setX(weatherSprites[i], camX + UiUtils.random(640));
				Sprite.setY(weatherSprites[i], camY + UiUtils.random(360));
				Sprite.setAnimation(weatherSprites[i],UiUtils.random(2),0);
				weatherSprites[i].frame = (short) UiUtils.random(Sprite.packs[weatherSprites[i].packId].animations[weatherSprites[i].animation[0]].length - 1);
				// Animation 0 sprites get a base speed of 20 and the others 15, each plus a random
				// part.
				if(weatherSprites[i].animation[0]==0)
					weatherSprites[i].speed[0] = UiUtils.random(5) + 20;
				else
					weatherSprites[i].speed[0] = UiUtils.random(5) + 15;
			}
			// tile x and tile y pairs per stage, starting at stage 78
			byte[][] topPositions = { { 2, 3, 7, 4, 9, 4, 14, 3, 16, 3 },
					{ 2, 3, 8, 4, 11, 4, 16, 3 },
					{ 2, 3, 10, 4, 16, 3, 19, 3, 24, 4, 30, 3 },
					{ 7, 4, 11, 4, 15, 4, 17, 4, 24, 4, 27, 4, 34, 3 },
					{ 2, 3, 6, 3, 10, 3, 16, 4, 21, 3, 27, 4, 30, 4, 38, 3, 43,
					3, 46, 3, 52, 3, 57, 3, 62, 4, 64, 4, 69, 3 },
					{ 4, 3, 11, 4, 14, 4, 21, 5, 25, 5, 33, 4, 39, 3, 42, 3,
					52, 3, 56, 3, 62, 3, 70, 3 },
					{ 2, 3, 8, 3, 15, 4, 25, 5, 28, 5, 33, 6, 38, 7, 43, 7, 46,
					7, 55, 5, 60, 5, 65, 4, 66, 4, 74, 3, 79, 3, 88, 3, 93, 3,
					96, 3, 105, 3 },
					{ 3, 3, 4, 3, 9, 3, 14, 3, 19, 3, 23, 3, 29, 3, 31, 3, 38,
					3, 43, 4, 52, 3, 56, 3, 61, 4, 64, 4, 69, 4, 74, 3, 78, 3,
					83, 3, 87, 3, 97, 3, 102, 3, 104, 3 } };
			byte[][] bottomPositions = { { 4, 1, 7, 2, 9, 1, 14, 0 },
			{ 1, 1, 4, 1, 5, 1, 9, 1, 13, 1, 15, 1 },
			{ 3, 1, 8, 1, 16, 1, 22, 1, 24, 1, 27, 1, 30, 1, 33, 1 },
			{ 4, 1, 8, 1, 14, 1, 16, 1, 20, 1, 21, 1, 27, 1, 30, 1, 34, 1 },
			{ 2, 1, 10, 1, 14, 1, 16, 1, 19, 1, 23, 1, 30, 1, 34, 1, 40, 1,
			44, 1, 51, 1, 54, 1, 57, 1, 62, 1, 64, 1, 70, 1 },
			{ 3, 1, 11, 1, 14, 1, 19, 1, 26, 1, 27, 1, 31, 1, 37, 1, 40, 1,
			43, 1, 48, 1, 53, 2, 57, 1, 64, 1, 66, 1, 70, 1 },
			{ 5, 1, 11, 2, 12, 1, 18, 1, 23, 1, 27, 1, 34, 1, 40, 2, 44, 1,
			53, 1, 57, 1, 63, 2, 66, 1, 70, 1, 79, 2, 80, 1, 88, 1, 94, 1, 100, 2, 105, 1 },
			{ 7, 1, 9, 2, 13, 1, 17, 2, 20, 1, 26, 1, 32, 1, 37, 1, 39, 2, 41, 1, 46, 2, 54, 1, 60, 1, 64, 2, 66, 1, 75, 1, 81, 1, 87, 2, 92, 1, 94, 1, 100, 1, 105, 1 } };
			// Extras come in tile pairs from topPositions and bottomPositions, in row stage - 78,
			// so world 5 works only with stages 78 to 85. For example, stage 78 has 5 top and 4
			// bottom pairs, giving 9 extras, the first with home x 40 and y 60.
			weatherExtras = new Sprite[topPositions[stage - 78].length /2+ bottomPositions[stage - 78].length / 2];
			int topCount =topPositions[stage - 78].length/ 2;
			for (int i = 0; i < weatherExtras.length; i++)
			{
				weatherExtras[i] = new Sprite(71);
				if ( i < topCount)
				{
					// Top extras use animation 2 and bottom ones animation 3.
					Sprite.setHomeX(weatherExtras[i],topPositions[stage - 78][ i << 1] * 20);
					Sprite.setY(weatherExtras[i],topPositions[stage - 78][ (i << 1) + 1] * 20);
					Sprite.setAnimation(weatherExtras[i],2,1);
				}
				else
				{
					Sprite.setHomeX(weatherExtras[i],(bottomPositions[stage - 78][ (i - topCount) << 1]) * 20);
					Sprite.setY(weatherExtras[i],(bottomPositions[stage - 78][ ((i - topCount) << 1) + 1]) * 20);
					Sprite.setAnimation(weatherExtras[i],3,1);
				}
				weatherExtras[i].frame= (short)( UiUtils.random(Sprite.packs[weatherExtras[i].packId].animations[weatherExtras[i].animation[0]].length - 1));
			}
			return;
		}
		else
			if (world == 1 && stage >= 1 && stage <= 17)
			{
				weatherSprites = new Sprite[2];
				vars[23] = 72;
				for (int i= 0; i < weatherSprites.length; i++)
				{
					weatherSprites[i]= new Sprite(72);
					Sprite.setX(weatherSprites[i], camX + UiUtils.random(640));
					Sprite.setY(weatherSprites[i], camY + UiUtils.random(360));
					Sprite.setAnimation(weatherSprites[i], UiUtils.random(4),1);
					weatherSprites[i].frame = (short) UiUtils.random(Sprite.packs[weatherSprites[i].packId].animations[weatherSprites[i].animation[0]].length - 1);
				}
				return;
			}
			else
			{
				weatherSprites = null;
				vars[23] = 0;
				return;
			}
	}
	/**
	 * Weather is drawn only while a kind is set. Extras exist only for kind 71.
	 */
	private static void paintWeather(Graphics g)
	{
		if ( vars[23] != 0)
		{
			for (int i= 0; i< weatherSprites.length; i++)
			{
				Sprite.drawClipped(weatherSprites[i], camera, 0, 0, 640, 360,g);
			}
			if (vars[23]==71)
			{
				for (int i= 0; i< weatherExtras.length; i++)
				{
					Sprite.drawClipped(weatherExtras[i], camera, 0, 0, 640, 360, g);
				}
			}
		}
	}

	/**
	 * Shows up to three item icons as itemSprite layers 33 to 35, from x,y pairs, and removes the
	 * layers not used. The icon comes from byte id*5+3 of the camera's room table: 0 to 3 map to
	 * icons 43, 44, 41 and 42. For example, four entries fill layers 33 and 34 and remove layer
	 * 35.
	 */
	public static void loadItems( short[] entities, Camera camera )
	{	
		int i = 0;
		if (entities.length == 0)
		{
			for (i= 0; i< 3; i++)
			{
				Sprite.removeLayer(itemSprite, i + 33);
			}
		}
		else
		{
			int iconId = -1;
			byte[] b = Camera.getRooms( camera);
			for (i= 0; i< 3; i++)
			{
				if ((i << 1)< entities.length)
				{
					switch (b[(Camera.getId(camera) * 5) + 3])
					{
						case 0:
							iconId = 43;
							break;
						case 1:
							iconId = 44;
							break;
						case 2:
							iconId = 41;
							break;
						case 3:
							iconId = 42;
							break;
					}
					Sprite.addLayer( itemSprite.layers,itemSprite.layerIds,i + 33,27,iconId, entities[ i << 1], entities[(i << 1)+1],1,0,2);
				}
				else
					Sprite.removeLayer(itemSprite, i + 33);
			}
		}
	}
	/**
	 * fade holds the active flag, start, end, color, speed and current value, and updateFade sets
	 * the flag to 2 when done. For example, setFade(255, 0, 0, 20) steps down 12 per tick and ends
	 * after 22 ticks.
	 */
	public static void setFade( int startValue, int endValue, int color, int speed )
	{
		fade[ 0 ] = 1;
		fade[ 1 ] = startValue;
		fade[ 2 ] = endValue;
		fade[ 3 ] = color;
		fade[ 4 ] = speed;
		fade[ 5 ] = fade[ 1 ];
	}
	
	private static void updateFade()
	{
		if ( fade[ 0 ] == 1 )
		{
			if ( fade[ 1 ]< fade[ 2 ])
			{
				// Integer step (end-start)/speed. For example, 0 to 255 at speed 20 moves 12 per
				// tick and reaches the end after about 22 ticks. The speed must not be 0.
				fade[ 5 ] += (fade[ 2 ] - fade[ 1 ])/ fade[ 4 ];
				if ( fade[ 5 ] >= fade[ 2 ])
				{
					fade[ 5 ] = fade[ 2 ];
				}
				else
					return;
			}
			else if ( fade[ 1 ] > fade[ 2 ])
			{
				fade[ 5 ] -= (fade[ 1 ] - fade[ 2 ])/ fade[ 4 ];
				if (  fade[ 5 ] <= fade[ 2 ] )
				{
					fade[ 5 ] = fade[ 2 ];
				}
				else
					return;
			}
			// Reached on arrival, or at once when start equals end.
			fade[ 0 ] = 2;
		}
	}

	/**
	 * Draws with the current value on every call, whether the fade has finished or not.
	 */
	private static void paintFade()
	{
		GameScreen2.fillFade( fade[ 5 ], fade[ 3 ], 0,0, 640, 360 );
	}

	/**
	 * Splits a tick count into hours, minutes and seconds at 80 ms per tick. For example, 10000
	 * ticks is 800 s, which is 0 h, 13 min and 20 s.
	 */
	public static void setTime( int ticks )
	{
		int seconds = ticks * 80 / 1000;
		timeParts[0] = seconds / 3600;
		timeParts[1] = (seconds - timeParts[0] * 3600) / 60;
		timeParts[2] = seconds - timeParts[0] * 3600 - timeParts[1] * 60;
	}

	/**
	 * Writes the whole state into one 4000-byte buffer and stores it as record 1, adding the
	 * record if there is none. The field order is the format: both loaders in updateState read it
	 * back in this order and initGame reads the first three bytes, so a change must be made in all
	 * those places. Everything written must fit in 4000 bytes, or the array write throws.
	 */
	public static void saveGame()
	{
		// Health entry 0 is set from entry 1, and effect timer 16 with its layer 12 is cleared,
		// before anything is written.
		player.health[0] = player.health[ 1 ];
		if (player.effectTimers[16] > 0)
		{
			player.effectTimers[ 16 ] = 0;
			Sprite.removeLayer(player, 12 );
		}
		// stats[61] counts saves. It is raised before it is written, and scores[3] is based on it.
		stats[61]++;
		byte b[] = new byte[4000];
		int[] offset={0, 0};
		writeByte(b, saveState, offset);
		writeByte(b, GameData.difficulty, offset);
		writeByte(b, GameData.bonusLevel, offset);
		writeInt(b, Camera.getRoom(camera), offset);
		writeInt(b, Camera.getId(camera), offset);
		writeInt(b, player.x, offset);
		writeInt(b, player.y, offset);
		writeByte(b, player.facing, offset);
		for (int i = 0; i < player.health.length; i++)
		{
			writeInt(b, player.health[i], offset);
		}
		for (int i = 0; i < player.energy.length; i++)
		{
			writeInt(b, player.energy[i], offset);
		}
		for (int i= 0; i < player.attackStats.length; i++)
		{
			writeInt(b, player.attackStats[i], offset);
		}
		for (int i= 0; i < player.defenseStats.length; i++)
		{
			writeInt(b, player.defenseStats[i], offset);
		}
		for (int i= 0; i < player.skillLevels.length; i++)
		{
			writeInt(b, player.skillLevels[i], offset);
		}
		for (int i= 0; i< player.equipment.length; i++)
		{
			writeInt(b, player.equipment[i], offset);
		}
		for (int i= 0; i < player.records.length; i++)
		{
			writeInt(b, player.records[i], offset);
		}
		Unit unit;
		for (int i = 0; i < LevelGrid.units.length; i++)
		{
			// An empty slot writes flag 0 followed by a fresh Unit(0), so every unit entry has the
			// same size and the reader stays aligned. The loader reads exactly two position ints,
			// so position must hold two entries.
			if ((unit= LevelGrid.units[i])== null)
			{
				writeByte(b, (byte) 0,offset);
				unit = new Unit(0);
			}
			else
				writeByte(b, (byte) 1, offset);
			for (int j = 0; j < unit.position.length; j++)
			{
				writeInt(b, unit.position[j], offset);
			}
			writeInt(b, unit.kind, offset);
			// Exactly two target ints are written, padded with -2.
			for (int j = 0; j< 2; j++)
			{
				if (unit.targets.length > j)
					writeInt(b, unit.targets[j],offset);
				else
					writeInt(b, -2,offset);
			}
			writeInt(b, unit.health, offset);
			writeInt(b, unit.maxHealth, offset);
			writeInt(b, unit.attack, offset);
			writeInt(b, unit.defense, offset);
			writeInt(b, unit.speed, offset);
			writeByte(b, unit.level, offset);
			writeByte(b, unit.state, offset);
			writeInt(b, unit.timer, offset);
			writeInt(b, unit.experience, offset);
		}
		for (int i= 0; i< player.itemSlots.length; i++)
		{
			writeShort(b, player.itemSlots[i], offset);
		}
		for (int i= 0; i< player.unitSlots.length; i++)
		{
			writeShort(b, player.unitSlots[i], offset);
		}
		for (int i= 0; i< LevelGrid.unitStates.length; i++)
		{
			writeByte(b, LevelGrid.unitStates[i], offset);
		}
		for (int i= 0; i< player.equippedSlots.length; i++)
		{
			writeShort(b, player.equippedSlots[i], offset);
		}
		for (int i= 0; i< LevelGrid.itemFlags.length; i++)
		{
			writeShort(b, LevelGrid.itemFlags[i], offset);
		}
		for (int i= 0; i < stats.length; i++)
		{
			writeInt(b, stats[i], offset);
		}
		for (int i= 0; i < playTime.length; i++)
		{
			writeInt(b, playTime[i], offset);
		}
		for (int i= 0; i <Camera.rmstr.length; i++)
		{
			for (int j = 0; j < Camera.rmstr
			[i].length; j++)
				writeByte(b,Camera.rmstr[i][j], offset);
		}
		for (int i= 0; i <Camera.visited.length; i++)
		{
			for (int j = 0; j < Camera.visited
			[i].length; j++)
				writeByte(b, Camera.visited[i][j], offset);
		}
		for (int i= 0; i < LevelGrid.decorStates.length; i++)
		{
			writeByte(b, LevelGrid.decorStates[i], offset);
		}
		for (int i= 0; i< Hud.defeatedFlags.length; i++)
		{
			writeByte(b, Hud.defeatedFlags[i], offset);
		}
		for (int i= 0; i< Hud.itemCounts.length; i++)
		{
			writeShort(b, Hud.itemCounts[i], offset);
		}
		for (int i= 0; i< scores.length; i++)
		{
			writeInt(b, scores[i], offset);
		}
		writeByte(b,Hud.lastDoor,offset);
		{
			SaveStore saveStore= new SaveStore("qishenqi_chs");
			if ( saveStore.getRecordCount()== 0)
			{
				saveStore.addRecord(b, 0, b.length);
			}
			else
			{
				saveStore.setRecord(1, b, 0, b.length);
			}
			saveStore.close();
		}
	}

	public static void writeByte(byte[] data, byte value, int[] offset)
	{
		data[offset[0]++] = value;
	}

	/**
	 * Big-endian: writeShort(0x1234) writes 0x12 and then 0x34. offset[0] is the cursor shared by
	 * all the calls.
	 */
	public static void writeShort(byte[] data, short value, int[] offset)
	{
		data[offset[0]++] = (byte) (value >> 8);
		data[offset[0]++] = (byte) value;
	}

	/**
	 * Big-endian, high byte first. After the byte cast, >>> and >> give the same low 8 bits.
	 */
	public static void writeInt(byte[] data, int value, int[] offset)
	{
		data[offset[0]++] = (byte) (value >>> 24);
		data[offset[0]++] = (byte) (value >> 16);
		data[offset[0]++] = (byte) (value >> 8);
		data[offset[0]++] = (byte) value;
	}

	public static byte readByte(byte[] data, int[] offset)
	{
		return data[offset[0]++];
	}

	/**
	 * Rebuilds a signed short from two big-endian bytes. For example, 0xFF,0xFE gives -256 + 254 =
	 * -2.
	 */
	private static short readShort(byte[] data, int[] offset)
	{
		return (short) ((short) ((data[offset[0]++] & 0xff) << 8) + (short) (data[offset[0]++] & 0xff));
	}

	/**
	 * Each byte is masked to 0..255 before shifting, so sign bits do not spread. For example, FF
	 * FF FF FE gives -2.
	 */
	public static int readInt(byte[] data, int[] offset)
	{
		return ((data[offset[0]++] & 0xff) << 24) + ((data[offset[0]++] & 0xff) << 16)
				+ ((data[offset[0]++] & 0xff) << 8) + (data[offset[0]++] & 0xff);
	}
	
	/**
	 * Loads track n from /data/music/music_n.mid into slot n.
	 */
	private static void loadMusic(int trackIndex )
	{
		musicPlayers[trackIndex] = MidiPlayer.load( "/data/music/music_" + trackIndex
		+ ".mid",1);
	}

	/**
	 * Mode 0 picks a track from the camera theme: themes 0, 2, 4 and 5 give track 1; 1, 3 and 6
	 * give 2; 7 and 9 give 5; 8 and 11 give 4; any other theme starts nothing. Modes 1 to 4 play
	 * tracks 0, 5, 6 and 3. Every track plays with -1, so it loops.
	 */
	public static void playTrack( int mode )
	{
		if ( mode == 0 )
		{
			switch ( Camera.getTheme(camera ))
			{
				case 0:
				case 2:
				case 4:
				case 5:
					playMusic(1, -1);
					return;
				case 1:
				case 3:
				case 6:
					playMusic(2,-1);
					return;
				case 7:
				case 9:
					playMusic(5,-1);
					break;
				case 8:
				case 11:
					playMusic(4,-1);
					return;
			}
		}
		else if ( mode == 1 )
		{
			playMusic( 0, -1 );
			return;
		}
		else
		if ( mode == 2 )
		{
			playMusic(5,-1);
			return;
		}
		else if ( mode == 3 )
		{
			playMusic(6,-1);
		}
		else if ( mode == 4 )
		{
			playMusic(3, -1);
		}

	}
	/**
	 * Starts a track unless v is 0, or a loop is set and the same index is already current; asking
	 * again for the looping track keeps it playing without a restart. The old track is stopped and
	 * released first, and musicHistory[1] keeps the previous entry. A v of -1 marks the new track
	 * as looping.
	 */
	public static void playMusic(int sfxIndex,int v)
	{
		if ((v!= 0) && (loopingTrack < 0 || musicHistory[0][0] != sfxIndex))
		{
			stopMusic();
			loadMusic(sfxIndex);
			musicHistory[1][0] = musicHistory[0][0];
			musicHistory[1][1] = musicHistory[0][1];
			musicHistory[1][2] = musicHistory[0][2];
			musicHistory[0][0] = sfxIndex;
			musicHistory[0][1] = v;
			musicHistory[0][2] = 1;
			MidiPlayer.play(musicPlayers[sfxIndex], 1, 1, v, 1);
			if (v == -1)
				loopingTrack = sfxIndex;
		}
	}
	/**
	 * Stops the track named by musicHistory[0][0], frees its player and clears the loop mark.
	 * musicHistory[1][2] keeps the old playing flag.
	 */
	public static void stopMusic()
	{
		loopingTrack=-1;
		MidiPlayer.stop(musicPlayers[musicHistory[0][0]], 1);
		musicHistory[1][2] = musicHistory[0][2];
		musicHistory[0][2] = 0;
		musicPlayers[musicHistory[0][0]] = null;
	}
	/**
	 * Builds the title sprite with 7 free layers, reads the first three save bytes (or -1, 0, 0
	 * when there is no record), and builds the title menu. A save in state 1 or 2 adds item 1 to
	 * the menu and starts the cursor on it.
	 */
	private static void initGame()
	{
		Sprite.setAnimation(titleSprite =new Sprite(68),0,1);
		Sprite.setX(titleSprite,320);
		Sprite.setY(titleSprite,180);
		titleSprite.layers=new short[7][10];
		titleSprite.layerIds=new short[7];
		UiUtils.fillShorts(titleSprite.layerIds,(short)-1);
		SaveStore saveStore = new SaveStore("qishenqi_chs");
		byte b[] ={-1, 0, 0};
		if (saveStore.getRecordCount() == 0)
		{
			b[0] = -1;
		}
		else
			b = saveStore.getRecord(1);
		int[] offset = {0, 0};
		saveState = readByte( b, offset );
		difficulty = readByte(b,offset);
		bonusLevel = readByte(b,offset);
		saveStore.close();
		if ( saveState != 1 && saveState != 2 )
		{
			Hud.menuItems=new short [] {0,6,2,3,58,7};
			menuSelection[0]=0;
		}
		else
		{
			Hud.menuItems=new short [] {0,1,6,2,3,58,7};
			menuSelection[0]=1;			
		}
		Hud.loadAssets( 2, player, tiles);
		loadSigns();
		vars[60]=0;
	}
	/**
	 * Loads the two sign images only where they are still null, so later visits to the title reuse
	 * them.
	 */
	public static void loadSigns()
	{
		String[] nameSign={"sign_0","sign_1"};
		for ( int i = 0; i < imgTuiBg.length; i++ )
		{
			if ( imgTuiBg[ i ] == null )
			{
				imgTuiBg[ i ] = UiUtils.loadImage( "/QQTuiJian/"+nameSign[i] + ".png" );
			}
		}
	}
}
