/*
 * Runs the game's full-screen canvas. A background thread ticks GameScreen at most once per 80 ms
 * and repaints; paint clears a shared 640x360 off-screen buffer, lets GameScreen render into it,
 * then copies it to the display. The static helpers (fades, title, story, loading, tip, pause and
 * confirm screens, recommendation menu) all draw into that buffer through backGraphics, and a
 * later paint clears anything drawn there outside screen.render. Key events pass game-state and
 * script gates before reaching GameScreen.linkActions or clearAction, and pointer taps become key
 * events through per-screen rectangle tables. Show and hide notifications set the paused flag that
 * gates the loop, and a Timer-driven transition takes over repainting while transitioning is set.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends FullCanvas implements Runnable {

    /**
     * Created in the constructor with this canvas; run calls its tick and paint calls its render.
     */
    private GameScreen screen;
    public GameMIDlet midlet;
    /**
     * Volatile because the game thread reads it while other calls set it; once true, both loops in
     * run end and destroyApp follows.
     */
    private static volatile boolean quitRequested;
    /**
     * Set by hideNotify and requestExit and cleared by showNotify; while true, run only polls.
     */
    private static volatile boolean paused;
    /**
     * Reused corner buffer for fillFade: row 0 holds the four x values and row 1 the four y values
     * of the full-screen quad.
     */
    private static int[][] polyCoords = new int[2][4];
    public static Image backBuffer;
    /**
     * The static initializer creates the 640x360 back buffer first and then takes its Graphics, so
     * both are ready before any instance exists.
     */
    public static Graphics backGraphics = (backBuffer = UiUtils.createImage(640, 360)).getGraphics();
    /**
     * Set only in paint, so it stays null until the first paint call.
     */
    private static Graphics screenGraphics = null;
    /**
     * Non-null while a transition runs; startTransition and stopTransition test it so that
     * repeated calls have no effect.
     */
    private Timer transitionTimer = null;
    public boolean transitioning = false; // 过渡画面渲染中（由定时器重绘）
    private static int tipIndex = 0; // 记录当前显示的游戏技巧
    /**
     * Rises by 2 per drawTitleMenu call up to scrollLimit, then resets; it drives both the
     * progress bar and the carousel switch.
     */
    public int scrollTimer = 0;
    private int scrollLimit = 90;
    /**
     * Bar length in pixels once scrollTimer reaches scrollLimit.
     */
    private int barWidth = 108;
    /**
     * Cycles 0..3; values 0 and 1 draw the arrows in one position and 2 and 3 in the other.
     */
    private int blinkFrame = 0;
    /**
     * Horizontal offset of the scrolling notice, moved one pixel left per drawTitleMenu call.
     */
    private int tipScrollX = 0;
    private int lineSpacing = 20;
    /**
     * Cycles 0..9; drawTitleScreen uses its parity to alternate two images.
     */
    private static int frameCounter = 0;
    /**
     * Chooses a row of touchZones: 1 when GameScreen.paused, 2 in state 7 substate 0, otherwise 0;
     * pointerReleased resets it to 0.
     */
    private int touchZoneIndex = 0;
    // 每项：x, y, 宽, 高, 键值
    private int touchZones[][][] = {
        {{0, 300, 80, 60, -6}, {560, 300, 80, 60, -7}},
        {{0, 280, 80, 80, -6}, {560, 280, 80, 80, -7}},
        {{0, 300, 80, 60, -6}, {560, 300, 80, 60, -7},
            {49, 40, 60, 80, -1}, {50, 160, 61, 70, -2}, {0, 80, 50, 120, -3}, {50, 120, 30, 40, -3}, {110, 80, 70, 118, -4}, {80, 120, 30, 40, -4},
            {0, 230, 160, 70, 56}, {80, 300, 120, 60, 55}, {440, 300, 120, 60, 57}, {440, 100, 60, 90, 49}, {500, 120, 50, 70, 49}, {500, 30, 100, 90, 50}, {600, 100, 40, 90, 51}, {550, 120, 50, 70, 51}, {480, 190, 140, 105, 53},
            {260, 300, 120, 60, 48}}
    };
    /**
     * Chooses a row of keyZones in pointerPressed and is reset to 0 on release; row 0 is a single
     * zero-size rectangle placed off-screen, and row 10 is empty.
     */
    private int keyZoneIndex = 0;
    // 每项：x, y, 宽, 高, 键值
    private int keyZones[][][] = {
        {{-100, -100, 0, 0, -100}}, // 空按键列表
        {{0, 0, 640, 360, 48}},
        {{0, 0, 640, 360, 53}},
        {{70, 198, 100, 60, -1}, {70, 305, 100, 55, -2}, {70, 258, 100, 47, -5}, {472, 297, 267, 62, -7}},
        {{231, 294, 171, 63, 48},
        {49, 40, 60, 80, -1}, {50, 160, 61, 70, -2}, {0, 80, 50, 120, -3}, {50, 120, 30, 40, -3}, {110, 80, 70, 118, -4}, {80, 120, 30, 40, -4}},
        {{200, 230, 100, 80, -6}, {330, 230, 100, 80, -7}},
        {{245, 280, 150, 65, 48},
        {49, 40, 60, 80, -1}, {50, 160, 61, 70, -2}, {0, 80, 50, 120, -3}, {50, 120, 30, 40, -3}, {110, 80, 70, 118, -4}, {80, 120, 30, 40, -4}},
        {{158, 180, 100, 90, -6}, {375, 180, 100, 90, -7}},
        {{245, 280, 150, 65, 48},
        {49, 40, 60, 80, -1}, {50, 160, 61, 70, -2}, {0, 80, 50, 120, -3}, {50, 120, 30, 40, -3}, {110, 80, 70, 118, -4}, {80, 120, 30, 40, -4},
        {187, 0, 60, 60, 49}, {390, 0, 60, 60, 51}},
        {{0, 220, 75, 75, -3}, {565, 218, 75, 75, -4}},
        {},
        {{193, 127, 100, 100, -3}, {350, 127, 100, 100, -4}},
        {{208, 290, 90, 70, -3}, {340, 290, 90, 70, -4}},
        {{49, 40, 60, 80, -1}, {50, 160, 61, 70, -2}, {0, 80, 50, 120, -3}, {50, 120, 30, 40, -3}, {110, 80, 70, 118, -4}, {80, 120, 30, 40, -4},
        {187, 0, 60, 60, 49}, {390, 0, 60, 60, 51}, {250, 278, 140, 81, 48}},
        {{519, 40, 60, 80, -1}, {520, 160, 61, 70, -2}, {470, 80, 50, 120, -3}, {520, 120, 30, 40, -3}, {580, 80, 70, 118, -4}, {550, 120, 30, 40, -4}}
    };

    /**
     * screen is assigned before the thread starts, because run calls screen.tick straight away.
     */
    public GameScreen2(GameMIDlet midlet) {
        this.midlet = midlet;
        screen = new GameScreen(this);
        new Thread(this).start();
    }

    public final void run() {
        while (!quitRequested) {
            // The inner loop spins only while not paused and not asked to quit. While paused, the
            // outer loop keeps polling with no sleep until it is resumed or asked to quit.
            while (!paused && !quitRequested) {
                long frameStartTime = System.currentTimeMillis();
                try {
                    screen.tick();
                    // While transitioning, the timer task repaints instead, so the loop only
                    // ticks.
                    if (!transitioning) {
                        repaint();
                        serviceRepaints();
                    }
                } catch (Exception ex) {
                    // An exception in tick or painting is printed and the loop carries on with the
                    // next frame.
                    ex.printStackTrace();
                }

                long frameEndTime;
                // Pads each frame to 80 ms: if tick and paint took 30 ms, the thread sleeps 50 ms;
                // a frame over 80 ms gets no sleep.
                if ((frameEndTime = System.currentTimeMillis()) - frameStartTime < 80L) {
                    try {
                        Thread.sleep(80L - (frameEndTime - frameStartTime));
                    } catch (Exception ex) {
                    }
                }

            }

        }

        // Reached only after quitRequested is set, so the thread ends the MIDlet itself.
        midlet.destroyApp(true);
    }

    /**
     * Also sets paused so the inner loop leaves at its next check; stopLoop sets only the quit
     * flag.
     */
    public static void requestExit() {
        quitRequested = true;
        paused = true;
    }

    /**
     * Falls back between the two image slots. With images[1] null and index 1 it draws images[2];
     * with both slots null, index becomes 0 and a red centred message is drawn instead.
     */
    public static void drawPicture(Image images[], int index) {
        backGraphics.setClip(0, 0, 640, 360);
        if (images[2] == null && images[1] == null) {
            index = 0;
        }
        if (index == 1 && images[1] == null) {
            index = 2;
        }
        if (index == 2 && images[2] == null) {
            index = 1;
        }
        // Slot 1 is drawn on black and every other case on white.
        backGraphics.setColor(index == 1 ? 0 : 16777215);
        backGraphics.fillRect(0, 0, 640, 360);
        if (index != 2 && index != 1) {
            backGraphics.setColor(16711680);
            backGraphics.drawString("\u6ca1\u6709\u56fe\u7247", 320, 180, 17);
        } else {
            backGraphics.drawImage(images[index], 320, 180, 3);
        }
    }

    /**
     * Draws the orange background and the centred images[6] only while loadCounter[0] is below 35,
     * and does nothing after that.
     */
    public static void drawLogo(Image[] images) {
        if (GameScreen.loadCounter[0] < 35) {
            backGraphics.setColor(16748544);
            backGraphics.fillRect(0, 0, 640, 360);
            backGraphics.drawImage(images[6], 320, 180, 3);
        }
    }

    /**
     * The game thread sees paused cleared on its next poll and resumes ticking.
     */
    public final void showNotify() {
        paused = false;
        System.gc();
    }

    public final void hideNotify() {
        // Clears held input before the canvas is hidden.
        GameScreen.resetInput();
        // The looping track is saved and the music stopped so that resuming can pick the track up
        // again.
        if (GameScreen.loopingTrack >= 0) {
            // The track id is saved in pendingTrack before stopMusic, so resuming can restart the
            // same track.
            GameScreen.pendingTrack = GameScreen.loopingTrack;
            GameScreen.stopMusic();
        }
        // Unless the current state is one of the listed values, it is saved in returnState and
        // replaced with 32.
        if (GameScreen.states[0] != 2 && GameScreen.states[0] != 1 && GameScreen.states[0] != 22 && GameScreen.states[0] != 26 && GameScreen.states[0] != 30 && GameScreen.states[0] != 23 && GameScreen.states[0] != 25 && GameData.states[0] != 32) {
            GameData.returnState = GameData.states[0];
            GameData.states[0] = 32;
            // Paints the new state at once, before paused stops the loop from painting.
            repaint();
            serviceRepaints();
        }
        paused = true;
    }

    /**
     * Keeps the device Graphics for fillFade, clears the back buffer to black, lets GameScreen
     * draw into it, and blits it at the top-left corner (anchor 20).
     */
    public final void paint(Graphics g) {
        screenGraphics = g;
        if (backGraphics != null) {
            backGraphics.setClip(0, 0, 640, 360);
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 640, 360);
            screen.render();
            screenGraphics.setClip(0, 0, 640, 360);
            screenGraphics.drawImage(backBuffer, 0, 0, 20);
        }
    }

    /**
     * Fills the whole 640x360 back buffer with color.
     */
    public static void clearScreen(int x, int y, int w, int h, int color) {
        backGraphics.setClip(0, 0, 641, 361);
        backGraphics.setColor(color);
        backGraphics.fillRect(0, 0, 640, 360);
    }

    /**
     * Routes a key to GameScreen.linkActions after the state and script gates.
     */
    public final void keyPressed(int keyCode) {
        // In state 32 the key passes only when PlayerState.state is not 1.
        if (GameData.states[0] == 32) {
            if (GameData.states[0] != 32 || PlayerState.state != 1) {
                GameScreen.linkActions(keyCode);
                return;
            }
        } else {
            // Input goes through when no script runs, or when the script's tile is kind 4 during
            // play with hitKey 37, 38 or 80; in the kind-4 case hasKey must also accept the key.
            if (Collision.activeScript == -1 || GameData.tiles[Collision.activeScript] == null || GameData.tiles[Collision.activeScript] != null && !GameData.paused && GameData.tiles[Collision.activeScript].kind == 4 && (Collision.hitKey == 37 || Collision.hitKey == 38 || Collision.hitKey == 80) && GameScreen.hasKey(0, keyCode)) {
                GameScreen.linkActions(keyCode);
            }
        }
    }

    /**
     * Same gates as keyPressed except for the hasKey test, so the release goes to clearAction.
     */
    public final void keyReleased(int keyCode) {
        if (GameData.states[0] == 32) {
            if (GameData.states[0] != 32 || PlayerState.state != 1) {
                GameScreen.clearAction(keyCode);
                return;
            }
        } else {
            if (Collision.activeScript == -1 || GameData.tiles[Collision.activeScript] == null || GameData.tiles[Collision.activeScript] != null && !GameData.paused && GameData.tiles[Collision.activeScript].kind == 4 && (Collision.hitKey == 37 || Collision.hitKey == 38 || Collision.hitKey == 80)) {
                GameScreen.clearAction(keyCode);
            }
        }
    }

    /**
     * Ends the loop without setting paused; run then calls destroyApp.
     */
    public static void stopLoop() {
        quitRequested = true;
    }

    /**
     * alpha 0 draws nothing, 1..254 draws a translucent ARGB quad through DirectGraphics, and 255
     * or more fills opaquely with setColor; color must fit in 24 bits for the addition to form
     * ARGB.
     */
    public static void fillFade(int alpha, int color, int x, int y, int w, int h) {
        if (alpha == 0) {
            return;
        }
        screenGraphics.setClip(0, 0, 640, 360);
        if (alpha < 255) {
            polyCoords[0][0] = 0;
            polyCoords[0][1] = 640;
            polyCoords[0][2] = 640;
            polyCoords[0][3] = 0;
            polyCoords[1][0] = 0;
            polyCoords[1][1] = 0;
            polyCoords[1][2] = 360;
            polyCoords[1][3] = 360;
            // For alpha 128 and color 0 the packed value is 0x80000000, a half-transparent black
            // over the full buffer.
            DirectUtils.getDirectGraphics(backGraphics).fillPolygon(polyCoords[0], 0, polyCoords[1], 0, 4, (alpha << 24) + color);
        } else {
            backGraphics.setColor(color);
            backGraphics.fillRect(0, 0, 640, 360);
        }
    }

    /**
     * Paints the flash colour over the screen at the given strength; nothing at 0.
     */
    public static void drawFlash(int color, int strength, int x, int y) {
        fillFade(strength, color, x, y, 640, 360);
    }

    /**
     * Draws the title background sprite, then in phases 1 and 2 its layers and the current menu
     * item, in phase 2 the HUD, and finally a blinking corner image.
     */
    public static void drawTitleScreen(Sprite titleSprite, int titlePhase, int selection, int saveState, LevelGrid player, Hud hud, Image[] images) {
        Sprite.drawClipped(titleSprite, GameData.camera, 0, 0, 640, 360, backGraphics);
        if (titlePhase == 1 || titlePhase == 2) {
            Sprite.drawLayers(titleSprite, null, 0, titleSprite.layerIds.length, 0, 0, false, backGraphics);
            byte[] menuFrames;
            // With a negative saveState the table drops the frame value 1, so one selection index
            // points at a different frame. selection must stay inside the length of the chosen
            // table, which is 9 or 8.
            if (saveState >= 0) {
                menuFrames = new byte[]{0, 1, 2, 3, 4, 5, 7, 6, 8};
            } else {
                menuFrames = new byte[]{0, 2, 3, 4, 5, 7, 6, 8};
            }
            // Menu frame 5 shows GameMIDlet.GameCenterName in red at (120, 272) in place of a
            // sprite frame.
            if (menuFrames[selection] == 5) {
                String gameCenterName = null;
                try {
                    // Any exception while reading the name is ignored and text keeps its null
                    // start value.
                    gameCenterName = GameMIDlet.GameCenterName;
                } catch (Exception ex) {
                }
                Font font = UiUtils.fonts[0];
                int color = 16711680;
                String text = gameCenterName;
                backGraphics.setColor(color);
                backGraphics.setFont(font);
                backGraphics.setClip(0, 0, 640, 360);
                backGraphics.drawString(text, 120, 272, 17);
            } else {
                // Any other menu entry draws its mapped frame from the title sprite's pack at the
                // sprite's position.
                Sprite.drawFrame(titleSprite.packId, 1, Resources.sheet, Resources.sheets[titleSprite.packId], menuFrames[selection], titleSprite.x, titleSprite.y, 0, 0, backGraphics, 0, 0, 640, 360);
            }
        }

        // Phase 2 updates the HUD before drawing it, so it reflects the player each frame.
        if (titlePhase == 2) {
            Hud.update(hud, player);
            Hud.draw(hud, player, backGraphics, 0, 0);
        }

        if (++frameCounter >= 10) {
            frameCounter = 0;
        }

        // Anchor 40 is bottom-right; the image slot flips between 0 and 1 every frame as
        // frameCounter counts 0..9.
        backGraphics.drawImage(images[frameCounter % 2], 638, 358, 40);
    }

    /**
     * Draws the story sprite shifted by drawOffset, one caption group chosen by index (0..7), and
     * a white label in the bottom-right corner.
     */
    public static void drawStoryScene(Sprite storySprite, int drawOffset, int unused, int progress, int total, int index) {
        Sprite.drawFrame(storySprite.packId, 1, Resources.sheet, Resources.sheets[storySprite.packId], 0, storySprite.x + drawOffset, storySprite.y, 0, 0, backGraphics, 0, 0, 640, 360);
        backGraphics.setClip(0, 0, 640, 360);
        String[][] lines = {
            {"丰收之神和他的妻子", "生命女神成为埃及的", "法老王和王妃之后"},
            {"教会了埃及人", "如何耕种土地"},
            {"把人们从茹毛饮血的时代", "引向文明之路"},
            {"除了受到所有埃及人民的", "信奉和尊崇"},
            {"两位神明还拥有一群", "忠心耿耿的死士", "那就是守陵人一族"},
            {"他们生活在隐秘的", "国王谷深处"},
            {"除了王室成员和大祭司", "世人几乎不知道", "他们的存在"},
            {"他们只对法老效忠", "始终坚守着进入金字塔", "的秘密达数千年之久……"}
        };
        // Fade-in, hold and fade-out over four quarters; total must be at least 4 so that quarter
        // is a non-zero divisor. With total 100, progress 10 gives (69, 48, 0), 25..74 gives (174,
        // 121, 0), and 80 gives (140, 97, 0).
        int quarter = total >> 2;
        if (progress < quarter) {
            backGraphics.setColor(progress * 174 / quarter, progress * 121 / quarter, 0);
        } else if (progress < quarter * 3) {
            backGraphics.setColor(174, 121, 0);
        } else {
            int rest;
            // Past the end the fade is capped at one quarter, which ends at black.
            int clamped = (rest = progress - quarter * 3) > quarter ? quarter : rest;
            backGraphics.setColor(174 - clamped * 174 / quarter, 121 - clamped * 121 / quarter, 0);
        }
        // Caption lines are centred at x 320, 25 pixels apart from y 240.
        for (int k = 0; k < lines[index].length; k++) {
            backGraphics.drawString(lines[index][k], 320, 240 + k * 25, 17);
        }
        backGraphics.setColor(16777215);
        backGraphics.drawString("\u8df3\u8fc7", 640, 360, 40);
    }

    /**
     * Draws nothing once progress reaches total.
     */
    public static void drawTipPanel(String[][] lines, int progress, int total, int index) {
        if (progress < total) {
            backGraphics.setClip(0, 0, 640, 360);
            // The fill uses whatever colour was last set on backGraphics.
            backGraphics.fillRect(0, 0, 640, 360);
            int quarter = total >> 2;
            // The same quarter-based fade as drawStoryScene, with the same need for total of at
            // least 4.
            if (progress < quarter) {
                backGraphics.setColor(progress * 174 / quarter, progress * 121 / quarter, 0);
            } else {
                if (progress < quarter * 3) {
                    backGraphics.setColor(174, 121, 0);
                } else {
                    int rest;
                    int clamped = (rest = progress - quarter * 3) > quarter ? quarter : rest;
                    backGraphics.setColor(174 - clamped * 174 / quarter, 121 - clamped * 121 / quarter, 0);
                }
            }
            int height = UiUtils.fonts[0].getHeight();
            // Only column 1 of the chosen row is drawn, wrapped to 600 pixels wide from (20, 120)
            // in the faded colour.
            Hud.drawText(backGraphics, lines[index][1], backGraphics.getColor(), 20, 120, height, 600, 360, 0, 0, UiUtils.fonts[0], Hud.offsetX, Hud.offsetY);
        }
    }

    /**
     * Starts an 80 ms repaint timer, sets transitioning so run stops its own repaints, resets the
     * HUD text offsets, and advances the loading tip.
     */
    public final void startTransition() {
        if (transitionTimer == null) {
            transitionTimer = new Timer();
            transitioning = true;
            transitionTimer.schedule(new RepaintTask(this), 0L, 80L);
            Hud.offsetX = 0;
            Hud.offsetY = 50;
            // Wraps at 14, the number of tips in drawLoadingScreen.
            if (++tipIndex >= 14) {
                tipIndex = 0;
            }
        }
    }

    /**
     * Cancels the timer and clears transitioning, so run repaints again on its next frame.
     */
    public final void stopTransition() {
        if (transitionTimer != null) {
            transitionTimer.cancel();
            transitionTimer = null;
            transitioning = false;
        }
    }

    /**
     * With a sprite, draws a progress bar inside its box, the sprite, a percentage and the current
     * tip; with null, it only fills the buffer with the current colour.
     */
    public static void drawLoadingScreen(Sprite parentSprite, int progress, int total) {
        backGraphics.fillRect(0, 0, 640, 360);
        if (parentSprite != null) {
            int camX = Camera.getX(GameData.camera);
            int camY = Camera.getY(GameData.camera);
            // Camera position plus (320, 180) puts the sprite at the centre of the 640x360 view.
            Sprite.setX(parentSprite, camX + 320);
            Sprite.setY(parentSprite, camY + 180);
            backGraphics.setColor(14172160);
            Sprite.computeBox(parentSprite, parentSprite.packId, parentSprite.box);
            backGraphics.setClip(0, 0, 640, 360);
            // Bar width scales the box width: a 200-pixel box with progress 30 of 120 gives a
            // 50-pixel bar; total must not be 0.
            backGraphics.fillRect(Sprite.screenX(parentSprite.box[0], camX, 0), Sprite.screenY(parentSprite.box[1], camY, 0, 360), (parentSprite.box[2] * progress / total), parentSprite.box[3]);
            Sprite.drawClipped(parentSprite, GameData.camera, 0, 0, 640, 360, backGraphics);
            backGraphics.setColor(16777215);
            backGraphics.setClip(0, 0, 640, 360);
            // Integer percentage: 30 of 120 prints 25%, placed 10 pixels below the box top.
            backGraphics.drawString(new StringBuffer().append(progress * 100 / total).append("%").toString(), 320, Sprite.screenY(parentSprite.box[1], camY, 0, 360) + 10, 17);
            String[] tips = {"游戏技巧：按住“攻”键可以进行乱舞蓄力。", "游戏技巧：按“下”键可以防御敌人的攻击。", "游戏技巧：按“闪”键可以闪避敌人的攻击。", "游戏技巧：空中可以无限连跳哦。", "游戏技巧：乱舞攻击需要消耗一颗蓄力豆。", "游戏技巧：饰品界面中可以查看全部饰品的属性。", "游戏技巧：任务界面中可以查看全部任务的奖励。", "游戏技巧：商人处偶尔会出售稀有物品哦。", "游戏技巧：风属性武器可以放出风刃攻击敌人。", "游戏技巧：毒属性对于高防御的敌人有特效。", "游戏技巧：石属性可以产生石块护体。", "游戏技巧：左右手两把武器可以自由组合。", "游戏技巧：低级宝石可以合成高级宝石。", "游戏技巧：一些稀有素材要多刷BOSS才会出现。"};
            int height = UiUtils.fonts[0].getHeight();
            // The tip shown is set by tipIndex, advanced once per startTransition, and wrapped
            // four font lines tall in 625 pixels.
            Hud.drawText(backGraphics, tips[tipIndex], 16777215, 5, 90, height, 625, height << 2, 0, 0, UiUtils.fonts[0], Hud.offsetX, Hud.offsetY);
        }
    }

    /**
     * Draws a centred white label and a second label at the bottom-right, one font height above
     * the bottom edge.
     */
    public static void drawResume() {
        backGraphics.setClip(0, 0, 640, 360);
        backGraphics.setFont(UiUtils.fonts[0]);
        backGraphics.setColor(16777215);
        backGraphics.drawString("\u6682\u505c", 320, 160, 17);
        backGraphics.drawString("\u8fd4\u56de", 638, 360 - UiUtils.fonts[0].getHeight(), 24);
    }

    public final void openUrl(String url) {
        try {
            // Any exception from platformRequest is ignored, so a failed request has no visible
            // effect.
            midlet.platformRequest(url);
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a centred question and two labels in the bottom corners (anchors 20 and 24, top-left
     * and top-right), one font height above the bottom edge.
     */
    public static void drawConfirm() {
        backGraphics.setClip(0, 0, 640, 360);
        backGraphics.setFont(UiUtils.fonts[0]);
        backGraphics.setColor(16777215);
        backGraphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 320, 160, 17);
        backGraphics.drawString("\u786e\u5b9a", 2, 360 - UiUtils.fonts[0].getHeight(), 20);
        backGraphics.drawString("\u8fd4\u56de", 638, 360 - UiUtils.fonts[0].getHeight(), 24);
    }

    /**
     * Advances the carousel timers, then draws the current recommendation image and its three
     * lines, the scrolling notice, blinking arrows, selection icons, a timer bar and two corner
     * labels.
     */
    public final void drawTitleMenu(Image[] images, Image[] icons, int extra) {
        blinkFrame++;
        if (blinkFrame >= 4) {
            blinkFrame = 0;
        }
        // At 2 per call and a limit of 90, each item stays for 45 calls before selTuiJian moves on
        // through 0, 1, 2 and back to 0.
        if (scrollTimer < scrollLimit) {
            scrollTimer += 2;
        } else {
            if (scrollTimer >= scrollLimit) {
                if (GameScreen.selTuiJian < 2) {
                    GameScreen.selTuiJian++;
                } else {
                    if (GameScreen.selTuiJian >= 2) {
                        GameScreen.selTuiJian = 0;
                    }
                }
                scrollTimer = 0;
            }
        }
        backGraphics.setColor(0);
        backGraphics.setClip(0, 0, 640, 360);
        backGraphics.fillRect(0, 0, 640, 360);
        backGraphics.setColor(16777215);
        backGraphics.setFont(UiUtils.fonts[0]);
        // Shift binds looser than minus, so x is (640 - width) >> 1, which centres the image.
        backGraphics.drawImage(images[GameScreen.selTuiJian], 640 - images[GameScreen.selTuiJian].getWidth() >> 1, 4, 0);
        switch (GameScreen.selTuiJian) {
            case 0: {
                String[] lines = {"斩妖伏魔录3", "斩妖巅峰之作！", "无尽爽快激情！"};
                for (int k = 0; k < lines.length; k++) {
                    backGraphics.drawString(lines[k], 320, images[0].getHeight() + 15 + lineSpacing * k, 17);
                }
                break;
            }
            case 1: {
                String[] lines = {"丛林奇兵2", "内容更丰富！", "枪战更火爆！"};
                for (int k = 0; k < lines.length; k++) {
                    backGraphics.drawString(lines[k], 320, images[1].getHeight() + 15 + lineSpacing * k, 17);
                }
                break;
            }
            case 2: {
                String[] lines = {"刀魂-封印之战", "全新类型", "画面精美战斗精彩！"};
                for (int k = 0; k < lines.length; k++) {
                    backGraphics.drawString(lines[k], 320, images[2].getHeight() + 15 + lineSpacing * k, 17);
                }
                break;
            }
            default:
                break;
        }
        String[] warning = {"温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！"};
        for (int k2 = 0; k2 < warning.length; k2++) {
            backGraphics.drawString(warning[k2], 320 + tipScrollX, images[2].getHeight() + 25 + 75, 17);
        }
        // (-length) << 4 is -16 pixels per character; a 40-character notice wraps back to x 640
        // after passing -640.
        if (tipScrollX < -warning[0].length() << 4) {
            tipScrollX = 640;
        } else {
        	tipScrollX--;
        }
        // The arrows move 2 pixels outward during blink frames 2 and 3.
        if (blinkFrame < 2) {
            backGraphics.drawImage(images[3], 20, 248, 0);
            backGraphics.drawImage(images[5], 620, 248, 24);
        } else {
            backGraphics.drawImage(images[3], 18, 248, 0);
            backGraphics.drawImage(images[5], 622, 248, 24);
        }
        // Odd icon slots hold each item's base icon; the even slot 2*i is drawn on top only for
        // the selected item, at 43-pixel spacing from x 260.
        for (int i = 0; i < 3; i++) {
            backGraphics.drawImage(icons[(i << 1) + 1], 260 + i * 43, 244, 0);
            if (GameScreen.selTuiJian == i) {
                backGraphics.drawImage(icons[i << 1], 260 + i * 43, 244, 0);
            }
        }
        backGraphics.setColor(14614564);
        // Bar length grows with scrollTimer: 45 of 90 gives 54 of the 108 pixels.
        backGraphics.fillRect(265, 281, scrollTimer * barWidth / scrollLimit, 3);
        backGraphics.drawImage(images[4], 640 - images[4].getWidth() >> 1, 278, 0);
        backGraphics.setClip(0, 0, 640, 360);
        backGraphics.setColor(16777215);
        backGraphics.drawString("\u514d\u8d39\u4e0b\u8f7d", 2, 358, 36);
        backGraphics.drawString("\u9000\u51fa", 638, 358, 40);
    }

    /**
     * Turns a tap into key presses through two zone tables: first the touch set, then the key set
     * chosen for the current screen.
     */
    protected final void pointerPressed(int x, int y) {
        GameScreen2 screen;
        if (GameScreen.paused) {
            touchZoneIndex = 1;
        } else if (GameScreen.states[0] == 7 && GameScreen.subStates[0] == 0) {
            touchZoneIndex = 2;
        } else {
            touchZoneIndex = 0;
        }
        // Every touch zone that contains the point fires its key, so overlapping zones send
        // several keys.
        for (int i = 0; i < touchZones[touchZoneIndex].length; i++) {
            // makeRect receives the zone's bottom edge (y + height) and builds the rectangle up
            // from it. For {0, 300, 80, 60, -6} that value is 360, so the zone covers y 300..359.
            if (UiUtils.contains(x, y, UiUtils.makeRect(touchZones[touchZoneIndex][i][0], touchZones[touchZoneIndex][i][1] + touchZones[touchZoneIndex][i][3], touchZones[touchZoneIndex][i][2], touchZones[touchZoneIndex][i][3]))) {
                keyPressed(touchZones[touchZoneIndex][i][4]);
            }
        }
        // The cascade below sets keyZoneIndex from state, substate and panel values; when no
        // branch matches, the value from before stays, which is 0 after any pointerReleased.
        screen = this;
        // 按当前界面选择触屏按键区域
        if (GameScreen.states[0] == 29 && GameScreen.subStates[0] == 0 && GameScreen.vars[60] == 2) {
        	screen.keyZoneIndex = 7;
        } else if (GameScreen.states[0] == 29 && GameScreen.subStates[0] == 0) {
        	screen.keyZoneIndex = 3;
        } else if (!(Collision.activeScript >= 0)) {
            if (GameScreen.states[0] == 7 && GameScreen.subStates[0] == 2 && Hud.panelState == 1) {
                // Slot type 2 selects set 12, 6 selects 11 and 45 selects 13; any other type
                // leaves keyZoneIndex unchanged.
                switch (Hud.slotTypes[Hud.slotIndex[0]]) {
               	 case 2:
               		 	screen.keyZoneIndex = 12;
               		 break;
               	 case 6:
               		 screen.keyZoneIndex = 11;
               		 break;
               	 case 45:
               		 screen.keyZoneIndex = 13;
               		 break;
                }
           } else if (GameScreen.states[0] == 7 && GameScreen.subStates[0] == 2) {
        	   screen.keyZoneIndex = 13;
           } else if (GameScreen.states[0] == 7 && GameScreen.subStates[0] == 10) {
        	   screen.keyZoneIndex = 13;
           } else if (GameScreen.states[0] == 7 && GameScreen.subStates[0] == 11) {
        	   screen.keyZoneIndex = 4; 
           } else if (GameScreen.states[0] == 7 && (GameScreen.subStates[0] == 14 || GameScreen.subStates[0] == 15 || GameScreen.subStates[0] == 16 || GameScreen.subStates[0] == 17)) {
               screen.keyZoneIndex = 13;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 3) {
               screen.keyZoneIndex = 11;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 4) {
               screen.keyZoneIndex = 12;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 6) {
               screen.keyZoneIndex = 9;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 10) {
               screen.keyZoneIndex = 13;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 13) {
               screen.keyZoneIndex = 6;
           } else if (GameScreen.states[0] == 4 && (GameScreen.subStates[0] == 14 || GameScreen.subStates[0] == 15 || GameScreen.subStates[0] == 16 || GameScreen.subStates[0] == 17)) {
               screen.keyZoneIndex = 8;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 19 && Hud.panelState == 1) {
               screen.keyZoneIndex = 2;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 19) {
               screen.keyZoneIndex = 14;
           } else if (GameScreen.states[0] == 4 && GameScreen.subStates[0] == 20) {
               screen.keyZoneIndex = 5;
           } else if (GameScreen.states[0] == 7 && (GameScreen.subStates[0] == 21 || GameScreen.subStates[0] == 22 || GameScreen.subStates[0] == 26)) {
               screen.keyZoneIndex = 2;
           }
       } else {
           // While a script runs, any tap falls into the full-screen zone, which sends key 53.
           screen.keyZoneIndex = 2;
       }
       for (int i = 0; i < screen.keyZones[screen.keyZoneIndex].length; i++) {
           // Each zone is stored as x, y, width, height, key; y + height is the bottom edge that
           // makeRect builds the rectangle from, the same as for touchZones. Hits on overlapping
           // zones each fire a key press, so one tap can send several keys.
           if (UiUtils.contains(x, y, UiUtils.makeRect(screen.keyZones[screen.keyZoneIndex][i][0], screen.keyZones[screen.keyZoneIndex][i][1] + screen.keyZones[screen.keyZoneIndex][i][3], screen.keyZones[screen.keyZoneIndex][i][2], screen.keyZones[screen.keyZoneIndex][i][3]))) {
               screen.keyPressed(screen.keyZones[screen.keyZoneIndex][i][4]);
           }
       }
    }

    /**
     * Releases the key of every zone in both active sets whatever the point, so a held virtual key
     * clears when the finger lifts, then both indices return to 0.
     */
    protected final void pointerReleased(int x, int y) {
       for (int i = 0; i < touchZones[touchZoneIndex].length; i++) {
           keyReleased(touchZones[touchZoneIndex][i][4]);
       }
       touchZoneIndex = 0;
       GameScreen2 screen = this;
       for (int i = 0; i < screen.keyZones[screen.keyZoneIndex].length; i++) {
           screen.keyReleased(screen.keyZones[screen.keyZoneIndex][i][4]);
       }
       screen.keyZoneIndex = 0;
    }
}
