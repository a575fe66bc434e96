/*
 * Runs the game's one full-screen canvas: a numeric screenState picks what paint draws and how
 * pointerPressed reacts, and the handlers change screens by assigning it, so each menu's tap
 * rectangles reuse the geometry its paint case draws. Each frame is drawn into a 640×360 back
 * buffer and then copied to the canvas. The puzzle board is painted into that buffer when a game
 * starts, resumes or gets a hint, and through the cell-drawing methods, while the board screen's
 * own paint case redraws only the timer and keypad, so board pixels persist between frames. Play
 * time is kept as elapsedTime = now − startTime + pausedTime, where pausedTime holds time banked
 * before the current run and any penalties. Best times live in nine slots held in recordNames and
 * recordTimes and written through the puzzle model's record calls. Board size, level and
 * difficulty are static fields that the settings screens change and pass on to the controller.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class SudokuCanvas
extends Canvas
{
    /**
     * Off-screen 640×360 frame that paint draws into and then copies to the canvas. Because the
     * board screen's paint case never redraws the grid, this buffer is also what keeps the board
     * visible from one frame to the next.
     */
    private Image backBuffer;
    /**
     * Graphics that paint and every cell-drawing method target. paint assigns it on each unpaused
     * frame, so handlers and controller calls that draw the board depend on at least one frame
     * having been painted first; before that it is null.
     */
    private Graphics screenGraphics;
    /**
     * Only the constructor assigns this (220), so paint takes the back-buffer path; a value of 204
     * would make paint draw straight onto the canvas Graphics instead. It is also the height of
     * the black fill on the logo and front-page frames.
     */
    private static int viewHeight;
    /**
     * Tile image for drawTiledBackground, indexed by boardMode (0 to 2).
     */
    private static String[] bgPaths = {
        "/bg.png",
        "/bg.png", 
        "/bg.png"
    };

    /**
     * The first index is the region parity computed in drawGrid and the cell painters, the second
     * is colorIndex, so neighbouring regions alternate between the two rows of this table.
     */
    private static int[][] tileColors = {
        { 15654324, 15654324, 15654324 },
        { 16307626, 16307626, 16307626 }
    };
    
    /**
     * Column of tileColors. The settings screen sets it to boardMode each time the board size is
     * tapped, and getColorIndex exposes it.
     */
    private byte colorIndex = 0;
    /**
     * Current screen. It starts at 111, but startGameThread sets 110 before the first frame. Each
     * value is a case in paint and usually in pointerPressed as well; 125 and 131 hand control to
     * the midlet.
     */
    public int screenState = 111; 
    
    private SuDoKuMIDlet midlet;
    public PuzzleModel gameModel;
    private GameController controller;
    public RecordStorage storage;
    
    /**
     * Nine best-time slots: names here, times in ms in recordTimes, where 0 means no time stored
     * yet. recordName shows the slot layout.
     */
    static String[] recordNames = new String[9];
    /**
     * Index k pairs with recordNames[k]. isNewBest treats 0 as an empty slot that any finishing
     * time beats.
     */
    static long[] recordTimes = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Slot shown on the records screen, 0 to 8. Being static, it survives leaving and reopening
     * that screen.
     */
    private static int recordPage = 0;
    
    /**
     * Runnable built in the constructor and run on gameThread once startGameThread is called.
     */
    private GameTask gameTask;
    private Thread gameThread;
    
    private SoundController sound;
    
    /**
     * Running play time in ms. Only drawTimerPanel recomputes it from the clock, on each unpaused
     * board frame, so handlers that bank time read the value from the last frame drawn.
     */
    public long elapsedTime = 0L;
    /**
     * Clock time when the current run began. Setting it to now while copying elapsedTime into
     * pausedTime lets the clock continue without counting anything twice.
     */
    private long startTime = 0L;
    /**
     * Play time banked before the current run, plus penalties such as the 60 000 ms the hint row
     * adds.
     */
    public long pausedTime = 0L;
    
    /**
     * Cached answer from the controller. It gates the continue row of the main menu and picks that
     * row's image, and is refreshed after a save and on continue.
     */
    private boolean hasSavedGame = false;
    /**
     * Set or cleared by drawFinishScreen on each finish frame, cleared again by recordName.
     */
    protected boolean newRecord = false;
    /**
     * Static; set by hideNotify and cleared by showNotify, by a tap on the paused bottom-left
     * area, or by recordName. While it is true paint draws nothing and taps only reach the two
     * bottom areas.
     */
    protected static boolean paused = false;
    protected boolean handled = false;
    private boolean noteActive = false;
    protected boolean cellLocked = false;
    /**
     * Either 0 or 9, chosen from the locale in the constructor. It indexes helpTexts and
     * aboutTexts, names the resource folder (for example /9/button.png), and from 7 upward makes
     * drawWrappedText break lines by width alone instead of at word ends.
     */
    protected static int languageIndex;
    /**
     * Entry 20 of the stored settings. While it is 0, boot frame 0 also loads the disclaimer
     * image.
     */
    private static int disclaimerShown;
    
    /**
     * Screen to go back to. Help returns to 115 when this holds 115 and to the main menu
     * otherwise, so paths into help must set it before switching.
     */
    private int previousScreen = 110;
    /**
     * Main-menu row to highlight: 0 to 5, and 7 for the last row, matching the word slice drawn
     * there; 6 is never used.
     */
    private static int menuSelection;
    /**
     * Highlighted row, 0 to 4, of the in-game menu on screen 115.
     */
    private static int submenuSelection;
    
    /**
     * One frame count shared by boot states 110, 102 and 111 and not reset between them, so their
     * thresholds are cumulative: 110 hands over at 5, 102 shows the logo on frames 6 to 19, and
     * 111 shows the front page from frame 21 until 40.
     */
    private int frameCounter = 0;
    /**
     * Side of one board cell in pixels, set by computeBoardLayout.
     */
    private int cellSize;
    /**
     * Extra y offset into digitsImage for half-size note digits; see computeBoardLayout.
     */
    private int noteOffset = 0;
    /**
     * Board side in pixels including the closing grid line: side count × cellSize + 1.
     */
    private int boardPixels;
    
    /**
     * Reset to row 0, column 0 by computeBoardLayout at each board setup.
     */
    public int cursorRow;
    public int cursorCol;
    
    /**
     * y in digitsImage where the strip whose glyph height equals cellSize begins.
     */
    private int digitTop = 0;
    /**
     * Total height of all strips, the y where a second set of strips begins.
     */
    private int digitBase = 0;
    
    /**
     * Candidate cell sizes in ascending order. Their prefix sums double as strip offsets in
     * digitsImage, so this order must match that image.
     */
    private static final byte[] sizeOptions = {20, 24, 30, 40, 45, 48, 60, 90};
    
    /**
     * Board size: 0 for 4×4, 1 for 6×6, 2 for 9×9. It indexes boardDims, bgPaths and the three
     * marker-image arrays, and together with subMode picks the record slot.
     */
    protected static byte boardMode = 0;
    /**
     * Level within the board size. The settings screen keeps it at 0 for 4×4 and cycles it 0 to 2
     * for 6×6 and 0 to 4 for 9×9.
     */
    protected static byte subMode = 0;
    /**
     * Kept as 0 to 2 here; every setDifficulty call passes difficulty + 1, so the controller sees
     * 1 to 3. The menus show it as slice 5 + difficulty of setTexImage.
     */
    protected static byte difficulty = 2;
    
    /**
     * Last tapped row on the settings screen, 0 to 2.
     */
    private static byte settingsRow = 0;
    /**
     * Region width and height in cells for each board size. Their product is the board side, 4, 6
     * or 9: 2×2 regions for 4×4, 3 wide by 2 tall for 6×6, and 3×3 for 9×9.
     */
    private static byte[][] boardDims = {{2, 2}, {3, 2}, {3, 3}};
    
    /**
     * Public and static so game logic outside this class can set it; the next unpaused board frame
     * reacts by switching to the finish screen.
     */
    public static boolean gameFinished = false;
    
    /**
     * Counts taps on the note key. Entering note mode sets it to 1, so the next tap there makes it
     * even and leaves note mode.
     */
    private static int tapCount = 1;
    /**
     * Line height of the small proportional font, refreshed by each drawWrappedText call.
     */
    private static int fontHeight;
    /**
     * Number of text lines shown at once on the help and about screens.
     */
    private static int linesPerPage = 9;
    /**
     * When true, the next drawWrappedText call rewraps its text. wrappedLines is shared by help
     * and about, so every path that opens either screen must set this or the old lines stay on
     * screen.
     */
    private static boolean needsReflow = true;
    
    /**
     * Lines produced by the last reflow, with room for 1000.
     */
    private static String[] wrappedLines;
    /**
     * Number of filled entries in wrappedLines; the scroll limits and page indicator are derived
     * from it.
     */
    private static int lineCount = 0;
    
    /**
     * Text box origin, used both for drawing and for the scroll tap zones.
     */
    private static int textX = 200;
    private static int textY = 70;
    /**
     * Box width; drawWrappedText wraps at this minus 10 pixels.
     */
    private static int textWidth = 240;
    
    /**
     * Top of the text area. The up arrow is drawn just above it and the upper scroll tap zone is a
     * 50-pixel band centred on it.
     */
    private static int arrowY = 70;
    /**
     * Height of the text area: the down arrow and the page number sit at arrowY + arrowSpan, and
     * the lower tap zone is centred there.
     */
    private static int arrowSpan = 220;
    
    /**
     * Last press position. pointerReleased sets both to -1, so no rectangle starting at x or y 0
     * or above can match a stale point.
     */
    private int pointerX;
    private int pointerY;
    
    /**
     * Index of the first visible wrapped line on help and about.
     */
    private static int scrollPos = 0;
    /**
     * Which arrows drawScrollArrows shows: 2 only the lower one, 1 only the upper one, 3 both.
     */
    private static int arrowState = 2;
    
    /**
     * Help text per languageIndex. A '#' forces a line break in drawWrappedText. The static block
     * fills ten entries to cover indexes 0 to 9, and only 0 and 9, the two values languageIndex
     * takes, hold text.
     */
    private static String[] helpTexts;
    
    /**
     * Same layout as helpTexts, with '#' breaks and text only at indexes 0 and 9.
     */
    private static final String[] aboutTexts = {
        "Game Title: Sudoku #   #Vendor: Example Studio Co. #   #Version: 1.0.0 #    #", 
        "", "", "", "", "", "", "", "",
        "\u540d\u7a31: \u6578\u7368#    #\u767c\u5c55\u5546: Example Studio Co. #    # \u7248\u672c\uff1a 1.0.0 # "
    };
    
    /**
     * frontImage, logoImage and warningImage are loaded in the constructor; most other images
     * below stay null until loadImages runs during the logo screen.
     */
    private static Image frontImage;
    private static Image logoImage;
    private static Image barButtonImage;
    private static Image buttonSheetImage;
    private static Image digitsImage;
    private static Image arrowImage;
    private static Image timeDigitsImage;
    private static Image timeBigImage;
    private static Image menuWordAImage;
    private static Image menuWordBImage;
    private static Image lgWordImage;
    private static Image titleWordImage;
    private static Image menuBgImage;
    private static Image menuBarImage;
    private static Image promptBgImage;
    private static Image setBarImage;
    private static Image setBar01Image;
    private static Image setTexImage;
    private static Image msImage;
    private static Image nanduImage;
    private static Image bgImage;
    private static Image winImage;
    private static Image newRecordImage;
    private static Image confirmationImage;
    private static Image yesNoImage;
    private static Image numButtonImage;
    private static Image warningImage;
    
    /**
     * One marker image per board size, indexed by boardMode.
     */
    private static Image[] roundImages = new Image[3];
    private static Image[] squareImages = new Image[3];
    private static Image[] tineImages = new Image[3];
    
    /**
     * Locale string read in the constructor to choose languageIndex.
     */
    private static String localeName;
    /**
     * Counts paints for the music check at the top of paint; it returns to 0 on every tenth paint.
     */
    private int paintTick = 0;

    static {
        String[] languageNames = {
            "English", "Fran\u00e7ais", "Deutsch", "Italian", 
            "Espa?ol latino", "Portuguese", "Espa\u00f1ol", 
            "\u7c21\u9ad4\u4e2d\u6587", "\u7e41\u9ad4\u4e2d\u6587\u9999\u6e2f\u7248", "\u7e41\u9ad4\u4e2d\u6587\u81fa\u7063\u7248"
        };
        
        String[] disclaimerTitles = {
            "Disclaimer", "Responsabilite", "Ablehnungshinweis", 
            "Clausola Esonerativa", "Renuncia", "Renuncia", 
            "Renuncia", "\u514d\u8cac\u8072\u660e", "\u514d\u8cac\u8072\u660e", "\u514d\u8cac\u8072\u660e"
        };
        
        String[] namePrompts = {
            "#Please insert your name:   # ", 
            "#Entrez votre nom, s'il vous pla\u00eet:   #", 
            "#Ihr Name eingeben:  #", 
            "#Prego inserire nominativo: #", 
            "#Por favor inserte su nombre:   #", 
            "#Por favor insira seu nome: #", 
            "#Por favor inserta tu nombre: #", 
            "# \u8acb\u8f38\u5165\u60a8\u7684\u540d\u5b57:  #", 
            "#\u8acb\u8f38\u5165\u4f60\u7684\u540d\u5b57:  #", 
            "#\u8acb\u8f38\u5165\u4f60\u7684\u540d\u5b57:  #"
        };
        
        // Key mapping for multi-tap input
        String[][] keypadLabels = {
            {" ", "0"}, {"1"}, {"A", "B", "C", "2"}, {"D", "E", "F", "3"}, 
            {"G", "H", "I", "4"}, {"J", "K", "L", "5"}, {"M", "N", "O", "6"}, 
            {"P", "Q", "R", "S", "7"}, {"T", "U", "V", "8"}, {"W", "X", "Y", "Z", "9"}
        };
        
        String[][] backExitLabels = {
            {"Back", "Exit"}, {"Retourner", "Quitter"}, {"Zur\u00fcck", "Abmelden"}, 
            {"Indietro", "Esci"}, {"Volver", "Salir"}, {"Retorna", "Sair"}, 
            {"Volver", "Salir"}, {"\u8fd4\u56de", "\u9000\u51fa"}, 
            {"\u8fd4\u56de", "\u9000\u51fa"}, {"\u8fd4\u56de", "\u9000\u51fa"}
        };
        
        String[][] okExitLabels = {
            {"OK", "Exit"}, {"oui", "Quitter"}, {"OK", "Abmelden"}, 
            {"OK", "Esci"}, {"OK", "Salir"}, {"OK", "Sair"}, 
            {"CONFIRMAR", "Salir"}, {"\u78ba\u5b9a", "\u9000\u51fa"}, 
            {"\u78ba\u5b9a", "\u9000\u51fa"}, {"\u78ba\u5b9a", "\u9000\u51fa"}
        };
        
        helpTexts = new String[] {
            "Sudoku #  #Game Description: #\"Sudoku\" is a very popular numeric game which could challenge your logical mind. #   #Game Rules: #To start your game by selecting the puzzle size and difficulties, different puzzle provide different difficulty for selection. #  #By selecting \u300cHints\u300d, one of the numbers will point out and 60 seconds will be added as penalty. #\u300cHint revision mode\u300dhelp to check the Accuracy of the number you filled.  #   #High \u2013 Notification will pop up immediately if the number you filled is incorrect but 30 seconds will be added as penalty. #Mild - Notification will pop up if number is repeated in the same row, column or region. 15 seconds will be added as penalty. #Close \u2013 Notification will not be shown. #Selecting \u300cEnd Game\u300d, application will ask whether you would save the current game play, you can simply select \u300cYes\u300d to save the game and you could resume the previous game play when you play the game next time by selecting \u300cLoad Game\u300d . #   #Instructions: #  #Input the number by clicking the numeric pad on the right hand side. #The rule is very simple. Just to make sure no number is repeated every row, column and region. The range of the number you could be filled into the puzzle is depends on the size of the puzzle, for example, the puzzle have 4 rows and 4 columns, you could fill the puzzle by 1 to 4. #  #Tap the remark button to do the remarks, you could make your note in a white square. Tap the remark button again for closing this function. Please note that you can only take your note in the white square. #   #",
            "", "", "", "", "", "", "", "",
            "\u6578\u7368 #  #\u904a\u6232\u63cf\u8ff0:  #\u300c\u6578\u7368\u300d\u662f\u73fe\u4eca\u6d41\u884c\u7684\u586b\u6578\u5b57\u904a\u6232\uff0c\u6311\u6230\u4f60\u7684\u908f\u8f2f\u601d\u7dad!  #  #\u904a\u6232\u898f\u5247: #\u9078\u64c7\u6578\u7368\u65b9\u683c\u5927\u5c0f\u548c\u96e3\u5ea6\uff0c\u5305\u62ec 4 x 4\u683c\uff0c 6 x 6\u683c\u548c 9 x 9\u683c\u3002\u9078\u64c7\u5728 4 x 4\u683c\u6a21\u5f0f\u53ea\u6709 1 \u500b\u96e3\u5ea6\u3002 6 x 6 \u683c\u548c 9 x 9\u683c\u6a21\u5f0f\u5247\u5206\u5225\u6709 3 \u500b\u548c 5 \u500b\u96e3\u5ea6\u53ef\u4f9b\u9078\u64c7\u3002 #   #\u9078\u64c7\u63d0\u793a\uff0c\u65b9\u683c\u7684\u5176\u4e2d\u4e00\u500b\u6578\u5b57\u4fbf\u6703\u986f\u793a\u51fa\u4f86\uff0c\u4f46\u4f60\u5c07\u6703\u88ab\u52a0\u6642 60\u79d2\u4ee5\u4f5c\u61f2\u7f70\u3002\u8f15\u5ea6\u6216\u95dc\u9589\u4fee\u6539\u63d0\u793a\u6a21\u5f0f\uff0c\u52a9\u4f60\u6aa2\u67e5\u6240\u586b\u5beb\u7684\u6578\u5b57\u7684\u6b63\u78ba\u5ea6\u3002 #   #\u9ad8\u5ea6 \u2013 \u7576\u4f60\u586b\u932f\u6578\u5b57\u6642\u6703\u7acb\u523b\u4f5c\u51fa\u63d0\u793a\uff0c\u4f46\u4f60\u5c07\u6703\u88ab\u52a0\u664230\u79d2\u4ee5\u4f5c\u61f2\u7f70\u3002 #  #\u8f15\u5ea6 \u2013 \u7576\u6709\u5169\u500b\u76f8\u540c\u6578\u5b57\u51fa\u73fe\u5728\u540c\u4e00\u884c/\u5217/\u5340\u6642\uff0c\u4fbf\u6703\u4f5c\u51fa\u63d0\u793a\uff0c\u4f46\u4f60\u5c07\u6703\u88ab\u52a0\u664215\u79d2\u4ee5\u4f5c\u61f2\u7f70\u3002  #    #\u95dc\u9589 \u2013 \u6c92\u6709\u63d0\u793a\u3002  #  #\u9ede\u64ca\u7d50\u675f\u53ca\u9000\u51fa\u904a\u6232\uff0c\u7a0b\u5f0f\u5c07\u554f\u4f60\u662f\u5426\u5132\u5b58\u904a\u6232\uff0c\u9ede\u64ca\u78ba\u5b9a\u4fbf\u53ef\u4ee5\u5728\u4e0b\u6b21\u904a\u6232\u6642\u6309\u8b80\u53d6\u904a\u6232\uff0c\u6062\u5fa9\u4e0a\u4e00\u6b21\u7684\u8a18\u9304\u3002 #   #\u64cd\u4f5c\u8aaa\u660e: #  #\u9ede\u64ca\u53f3\u908a\u7684\u865b\u64ec\u6578\u5b57\u9375\u76f4\u63a5\u8f38\u5165\u60f3\u8981\u586b\u5beb\u7684\u6578\u5b57\u3002 #  #\u904a\u6232\u898f\u5247\u662f\u8b93\u6bcf\u4e00\u5217\uff0c\u884c\u53ca\u5340\u7684\u6578\u5b57\u90fd\u4e0d\u80fd\u91cd\u8907\u3002 \u6578\u5b57\u7684\u7bc4\u570d\u53d6\u6c7a\u65bc\u6578\u7368\u7684\u5927\u5c0f\uff0c\u4f8b\u5982\uff1a4x4\u683c\u7684\uff0c\u53ea\u53ef\u9078\u64c71\u81f34\u3002 #  #\u9ede\u64ca\u53f3\u908a\u6a19\u8a18\u9375\u555f\u52d5\u8a18\u865f\uff0c\u767d\u8272\u5c0f\u65b9\u683c\u4fbf\u6703\u51fa\u73fe\u8b93\u4f60\u505a\u7b46\u8a18\u3002 \u518d\u6309\u591a\u4e00\u6b21\u5247\u95dc\u9589\u6b64\u529f\u80fd\u3002\u7b46\u8a18\u53ea\u80fd\u5728\u7a7a\u683c\u4e0a\u4f7f\u7528\u3002 #  #"
        };
    }

    /**
     * Builds the model, storage and controller, reads stored settings, picks the language from the
     * locale and loads the few images needed before loadImages runs. The game thread is created
     * here but only started by startGameThread.
     */
    public SudokuCanvas(SuDoKuMIDlet midlet)
    {
        // Full-screen mode gives the canvas the whole display; paint treats the top 640×360 as the
        // game area and may use the strip below it.
        super.setFullScreenMode(true);
        this.midlet = midlet;
        this.sound = new SoundController();
        this.frameCounter = 0;
        viewHeight = 220;
        
        // Mutable image that every screen is drawn into before paint copies it to the canvas.
        backBuffer = Image.createImage(640, 360);
        
        gameModel = new PuzzleModel();
        
        storage = new RecordStorage();
        // The controller gets this canvas and the same storage object used here.
        controller = new GameController(midlet, this, storage);
        // Asked once here for the main menu's continue row; it is asked again after a save and on
        // continue.
        hasSavedGame = controller.hasSavedGame(); 
        
        try
        {
            loadSettings();
        } catch (Exception e)
        {
            // missing or malformed settings keep the defaults
        }
        
        try
        {
            Image.createImage("/arr.png");
            Image.createImage("/ok.png");
        }
        catch (IOException e)
        {
            System.out.println("Img not found for digits ");
        }
        
        
        // Any locale starting with zh selects index 9 and every other locale index 0, so only
        // entries 0 and 9 of the text tables are ever read.
        localeName = System.getProperty("microedition.locale");
        if (localeName.startsWith("zh")) {
            languageIndex = 9;
        } else {
            languageIndex = 0;
        }
        
        try {
            // Language-specific images come from a folder named by the index, for example
            // /9/frontpage.png; if one load fails, later images in this block stay null.
            frontImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/frontpage.png").toString());
            logoImage = Image.createImage("/mbounce.png");
            warningImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/warning.png").toString());
        }
        catch (IOException e)
        {
            System.out.println("Img not found for digits ");
        }
        
        System.getProperty("microedition.platform");
        
        gameTask = new GameTask(this);
        // Created but not started; startGameThread starts it.
        gameThread = new Thread(gameTask);
    }

    /**
     * Sets the boot screen before starting the thread so the first frame runs the loading
     * sequence. A second call makes Thread.start throw IllegalThreadStateException, which is
     * caught and printed.
     */
    protected final void startGameThread()
    {
        try
        {
            screenState = 110;
            gameThread.start();
            return;
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Records come back as strings. Entries 0 to 8 are player names, 9 to 17 best times in ms, 18
     * the sound flag and 20 the disclaimer flag. The ids passed to writeRecord are these indexes
     * plus 1 (see saveRecord, saveSoundFlag and the write of id 21). A null entry is appended as the
     * text "null", and it or any non-numeric entry throws NumberFormatException after the earlier
     * slots have already been copied. The constructor and recordName catch this.
     */
    protected final void loadSettings()
    {
        // Slots are filled in the order of the layout above; if a parse fails part-way, earlier
        // slots keep the new values while later slots, the sound flag and disclaimerShown keep the
        // old ones.
        String[] data = gameModel.readRecords();
        for (int i = 0; i < 9; i++)
        {
            recordNames[i] = data[i];
            recordTimes[i] = Long.parseLong(new StringBuffer().append(data[i + 9]).append("").toString());
        }
        // Only the exact value 1 turns sound on; 0 or any other number turns it off.
        int soundFlag = Integer.parseInt(new StringBuffer().append(data[18]).append("").toString());
        System.out.println(new StringBuffer().append("sound = ").append(soundFlag).toString());
        if (soundFlag == 1)
        {
            SoundController.enabled = true;
        } else
        {
            SoundController.enabled = false;
        }
        // Read last, so any earlier parse failure leaves disclaimerShown at its previous value.
        disclaimerShown = Integer.parseInt(new StringBuffer().append(data[20]).append("").toString());
    }

    /**
     * Writes 1 or 0 to id 19, entry 18 of the layout, so loadSettings restores the same sound
     * state on the next start.
     */
    private void saveSoundFlag()
    {
        if (SoundController.enabled)
        {
            gameModel.writeRecord("1", 19);
            return;
        }
        gameModel.writeRecord("0", 19);
    }

    /**
     * Writes both halves of one slot: the name to id index + 1 and the time as text to id index +
     * 10. Slot 7 uses ids 8 and 17 and reads back as entries 7 and 16.
     */
    protected final void saveRecord(int index)
    {
        gameModel.writeRecord(recordNames[index], index + 1);
        gameModel.writeRecord(new StringBuffer().append(recordTimes[index]).append("").toString(), index + 10);
    }

    /**
     * Loads the remaining images in one try block, so a missing file stops loading there and
     * leaves that image and every later one null. paint calls it once, at frame 17 of the logo
     * screen, before any menu draws.
     */
    private static void loadImages()
    {
        try
        {
            arrowImage = Image.createImage("/arr01.png");
            barButtonImage = Image.createImage("/bar_button.png");
            // Images with words come from the language folder; the others are shared.
            buttonSheetImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/button.png").toString());
            confirmationImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/Confirmation.png").toString());
            lgWordImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/lgword.png").toString());
            menuWordAImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/menuword_a.png").toString());
            menuWordBImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/menuword_b.png").toString());
            titleWordImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/titleword.png").toString());
            winImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/win.png").toString());
            newRecordImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/newrecord.png").toString());
            setTexImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/settex.png").toString());
            yesNoImage = Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/yesno.png").toString());
            bgImage = Image.createImage("/bg04.png");
            menuBgImage = Image.createImage("/menubg.png");
            numButtonImage = Image.createImage("/numbutton.png");
            menuBarImage = Image.createImage("/menubar2.png");
            promptBgImage = Image.createImage("/promptbg.png");
            Image.createImage("/clock.png");
            timeDigitsImage = Image.createImage("/timenumber.png");
            timeBigImage = Image.createImage("/timebig.png");
            digitsImage = Image.createImage("/digits.png");
            setBarImage = Image.createImage("/set_bar.png");
            setBar01Image = Image.createImage("/set_bar01.png");
            msImage = Image.createImage("/ms.png");
            nanduImage = Image.createImage("/nandu.png");
            // One image of each marker kind per board size, so round0 to round2 line up with
            // boardMode 0 to 2.
            for (int i = 0; i < 3; i++)
            {
                roundImages[i] = Image.createImage(new StringBuffer().append("/round").append(i).append(".png").toString());
                squareImages[i] = Image.createImage(new StringBuffer().append("/square").append(i).append(".png").toString());
                tineImages[i] = Image.createImage(new StringBuffer().append("/tine").append(i).append(".png").toString());
            }
            return;
        }
        catch (IOException e)
        {
            System.out.println("Img not found for digits ");
        }
    }

    /**
     * Clears to black and copies the whole back buffer at the top-left (anchor 20 is TOP|LEFT).
     * Both clips are 640×360, keeping the copy out of the strip below.
     */
    private void drawBackBuffer(Graphics graphics)
    {
        graphics.setClip(0, 0, 640, 360);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 640, 360);
        graphics.drawImage(backBuffer, 0, 0, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Picks the largest cell size whose board fits, then derives the digitsImage offsets for that
     * size. It must run before drawGrid and any cell drawing, since both read cellSize and these
     * offsets.
     */
    private void computeBoardLayout()
    {
        int index = sizeOptions.length;
        // Scans downward from 90. For 9×9: 90 gives 811, 60 gives 541, 48 gives 433, 45 gives 406
        // and 40 gives 361, the first under 365, so cellSize is 40 at index 3. 6×6 stops at 60
        // (361) and 4×4 at 90 (361). At index 0 the loop stops even if 20 does not fit.
        do {
            this.cellSize = sizeOptions[--index];
            this.boardPixels = boardDims[boardMode][0] * boardDims[boardMode][1] * this.cellSize + 1;
        } while (this.boardPixels >= 365 && index > 0);
        
        // Sum of the sizes before the chosen one: for cellSize 40 at index 3 that is 20 + 24 + 30
        // = 74, the y where the 40-pixel strip starts.
        this.digitTop = 0;
        for (int i = 0; i < index; i++)
        {
            this.digitTop += sizeOptions[i];
        }
        
        // Sum of all eight sizes, 357. The cell painters add it to reach the second set of strips.
        this.digitBase = 0;
        for (int i = 0; i < sizeOptions.length; i++)
        {
            this.digitBase += sizeOptions[i];
        }

        // Adds sizes while they are below half a cell, which stops at the first strip at least
        // cellSize/2 tall. For cellSize 60 it adds 20 + 24 = 44, the start of the 30-pixel strip;
        // for 40 it stays 0. drawCellBlock adds it to digitBase for note digits.
        this.noteOffset = 0;
        for (int i = 0; i < sizeOptions.length && sizeOptions[i] < this.cellSize / 2; i++)
        {
            this.noteOffset += sizeOptions[i];
        }

        // Every new layout puts the cursor back on the first cell.
        this.cursorRow = 0;
        this.cursorCol = 0;
    }

    /**
     * Draws one frame of the current screen into the back buffer, lets some states advance to the
     * next, then copies the buffer to the canvas and adds the warning strip on tall screens.
     */
    public final void paint(Graphics canvasGraphics)
    {
        // While hidden, nothing is drawn and no state or frame counter advances.
        if (paused)
        {
            return;
        }
        
        // On every tenth paint of the front page, music is restarted if enabled, unless the player
        // is playing already.
        int tick = ++this.paintTick;
        if (tick % 10 == 0)
        {
            this.paintTick = 0;
            if (screenState == 111 && SoundController.enabled) {
                try  {
                    if (sound == null) sound = new SoundController();
                    if (sound.getPlayer().getState() != Player.STARTED) sound.play(1);
                } catch (Exception soundEx)  {
                    soundEx.printStackTrace();
                }
            }
        }
        
        // Picks the drawing target for this frame; see viewHeight.
        if (viewHeight != 204)
        {
            this.screenGraphics = backBuffer.getGraphics();
        } else
        {
            this.screenGraphics = canvasGraphics;
        }
        
        switch (screenState) {
            // Logo screen: frames below 20 draw the logo centred on white. Frame 17 loads the menu
            // images so they are ready before the hand-off at frame 20.
            case 102:
                if (this.frameCounter < 20)
                {
                    this.screenGraphics.setColor(0, 0, 0);
                    this.screenGraphics.fillRect(0, 0, 640, viewHeight);
                    Graphics g = this.screenGraphics;
                    g.setClip(0, 0, 640, 360);
                    g.setColor(16777215);
                    g.fillRect(0, 0, 640, 360);
                    g.drawImage(logoImage, (640 - logoImage.getWidth()) / 2, (360 - logoImage.getHeight()) / 2, 20);
                    g.setClip(0, 0, 640, 360);
                    if (this.frameCounter == 17)
                    {
                        loadImages();
                    }
                } else
                {
                    // Switching here draws nothing new, so this frame's copy shows the last logo
                    // frame.
                    screenState = 105;
                }
                this.frameCounter++;
                break;
            // One-frame state: it moves on to the front page and returns early, skipping the
            // buffer copy and the warning strip for this frame.
            case 105:
                screenState = 111;
                return;
            // Boot screen: frame 0 loads its images, the disclaimer one only while disclaimerShown
            // is 0. From frame 5 it moves to the logo, and frameCounter keeps counting there.
            case 110:
                if (this.frameCounter == 0)
                {
                    try
                    {
                        if (disclaimerShown == 0)
                        {
                            Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/disclaimer.png").toString());
                        }
                        
                        Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/soundMute.png").toString());
                    }
                    catch (Exception ex)
                    {
                        System.out.println("Img not found for digits ");
                    }
                    
                    try
                    {
                        Image.createImage(new StringBuffer().append("/").append(languageIndex).append("/fpword.png").toString());
                    }
                    catch (IOException e)
                    {
                        System.out.println("Img not found for digits ");
                    }
                } else if (this.frameCounter >= 5)
                {
                    screenState = 102;
                }
                this.frameCounter++;
                break;
            // Front page: below frame 20 it stays black; from 20 on the front image is drawn,
            // music starts on frame 21 when enabled, and frame 40 moves on to the main menu. From
            // the boot sequence it is entered at frame 21.
            case 111:
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.fillRect(0, 0, 640, viewHeight);
                this.screenGraphics.setColor(0, 0, 0);
                
                if (this.frameCounter >= 20)
                {
                    if (this.frameCounter == 21 && SoundController.enabled)
                    {
                        this.sound.play(1);
                    }
                    
                    drawBackBuffer(this.screenGraphics);
                    this.screenGraphics.drawImage(frontImage, 0, 0, 20);
                    
                    if (this.frameCounter != 25 && this.frameCounter > 20)
                    {
                        this.screenGraphics.setColor(255, 255, 255);
                        Font frontFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                        this.screenGraphics.setFont(frontFont);
                    }
                }
                
                if (this.frameCounter >= 40) {
                    screenState = 112;
                }
                this.frameCounter++;
                break;
            // Main menu: seven rows spaced rowHeight apart from menuY. The selected row gets the
            // bgImage patch and its word from menuWordAImage; the other rows take the same slice
            // index from menuWordBImage.
            case 112:
                // menuX and menuY match blockX and blockY in pointerPressed, so the tap rows line
                // up with the drawn rows.
                int menuX = (640 - bgImage.getWidth()) / 2 - 5;
                int menuY = bgImage.getHeight() + 35;
                
                this.screenGraphics.drawImage(menuBgImage, 0, 0, 20);
                this.screenGraphics.drawImage(menuBarImage, (640 - menuBarImage.getWidth()) / 2, 0, 20);
                
                drawImageSlice(this.screenGraphics, 0, 
                    (640 - titleWordImage.getWidth()) / 2, 
                    (menuBarImage.getHeight() - titleWordImage.getHeight() / 6) / 2, 
                    titleWordImage.getWidth(), 
                    titleWordImage.getHeight() / 6, 
                    titleWordImage);
                
                Graphics g2 = this.screenGraphics;
                boolean soundState = SoundController.enabled;
                int rowHeight = bgImage.getHeight() + 5;
                int itemWidth = menuWordAImage.getWidth();
                // menuWordAImage and menuWordBImage hold eight word slices stacked vertically, and
                // lgWordImage holds three.
                int itemHeight = menuWordAImage.getHeight() / 8;
                int continueWidth = lgWordImage.getWidth();
                int continueHeight = lgWordImage.getHeight() / 3;
                
                // Row 1 uses lgWordImage: slice 2 when there is no saved game, slice 1 when it is
                // selected, slice 0 otherwise. Row 3 shows slice 2 or 3 by the sound setting, the
                // last row uses slice 7, and slice 6 is never drawn.
                if (menuSelection == 0)
                {
                    drawBackgroundPatch(g2, 0, menuX, menuY + 2, bgImage.getWidth(), bgImage.getHeight());
                    drawImageSlice(g2, 0, (640 - menuWordAImage.getWidth()) / 2, menuY + 4, itemWidth, itemHeight, menuWordAImage);
                    
                    if (hasSavedGame)
                    {
                        drawImageSlice(g2, 0, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    } else
                    {
                        drawImageSlice(g2, 2, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    }
                    
                    drawImageSlice(g2, 1, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 2 + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (soundState)
                    {
                        drawImageSlice(g2, 2, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g2, 3, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    }
                    
                    drawImageSlice(g2, 4, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 4 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 5, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 5 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 7, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 6 + 4, itemWidth, itemHeight, menuWordBImage);
                }
                
                // Each branch draws the full list again and only changes which row takes the patch
                // and menuWordAImage.
                if (menuSelection == 1)
                {
                    drawBackgroundPatch(g2, 0, menuX, menuY + rowHeight * 1 + 2, bgImage.getWidth(), bgImage.getHeight());
                    drawImageSlice(g2, 0, (640 - menuWordAImage.getWidth()) / 2, menuY + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (hasSavedGame)
                    {
                        drawImageSlice(g2, 1, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    } else
                    {
                        drawImageSlice(g2, 2, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    }
                    
                    drawImageSlice(g2, 1, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 2 + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (soundState)
                    {
                        drawImageSlice(g2, 2, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g2, 3, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    }
                    
                    drawImageSlice(g2, 4, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 4 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 5, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 5 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 7, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 6 + 4, itemWidth, itemHeight, menuWordBImage);
                } else if (menuSelection == 2)
                {
                    drawBackgroundPatch(g2, 0, menuX, menuY + rowHeight * 2 + 2, bgImage.getWidth(), bgImage.getHeight());
                    drawImageSlice(g2, 0, (640 - menuWordAImage.getWidth()) / 2, menuY + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (hasSavedGame)
                    {
                        drawImageSlice(g2, 0, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    } else
                    {
                        drawImageSlice(g2, 2, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    }
                    
                    drawImageSlice(g2, 1, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 2 + 4, itemWidth, itemHeight, menuWordAImage);
                    
                    if (soundState)
                    {
                        drawImageSlice(g2, 2, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g2, 3, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    }
                    
                    drawImageSlice(g2, 4, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 4 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 5, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 5 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 7, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 6 + 4, itemWidth, itemHeight, menuWordBImage);
                } else if (menuSelection == 3)
                {
                    drawBackgroundPatch(g2, 0, menuX, menuY + rowHeight * 3 + 2, bgImage.getWidth(), bgImage.getHeight());
                    drawImageSlice(g2, 0, (640 - menuWordAImage.getWidth()) / 2, menuY + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (hasSavedGame)
                    {
                        drawImageSlice(g2, 0, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    } else
                    {
                        drawImageSlice(g2, 2, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    }
                    
                    drawImageSlice(g2, 1, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 2 + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (soundState)
                    {
                        drawImageSlice(g2, 2, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordAImage);
                    } else
                    {
                        drawImageSlice(g2, 3, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordAImage);
                    }
                    
                    drawImageSlice(g2, 4, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 4 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 5, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 5 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 7, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 6 + 4, itemWidth, itemHeight, menuWordBImage);
                } else if (menuSelection == 4)
                {
                    drawBackgroundPatch(g2, 0, menuX, menuY + rowHeight * 4 + 2, bgImage.getWidth(), bgImage.getHeight());
                    drawImageSlice(g2, 0, (640 - menuWordAImage.getWidth()) / 2, menuY + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (hasSavedGame)
                    {
                        drawImageSlice(g2, 0, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    } else
                    {
                        drawImageSlice(g2, 2, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    }
                    
                    drawImageSlice(g2, 1, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 2 + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (soundState)
                    {
                        drawImageSlice(g2, 2, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g2, 3, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    }
                    
                    drawImageSlice(g2, 4, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 4 + 4, itemWidth, itemHeight, menuWordAImage);
                    drawImageSlice(g2, 5, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 5 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 7, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 6 + 4, itemWidth, itemHeight, menuWordBImage);
                } else if (menuSelection == 5)
                {
                    drawBackgroundPatch(g2, 0, menuX, menuY + rowHeight * 5 + 2, bgImage.getWidth(), bgImage.getHeight());
                    drawImageSlice(g2, 0, (640 - menuWordAImage.getWidth()) / 2, menuY + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (hasSavedGame)
                    {
                        drawImageSlice(g2, 0, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    } else
                    {
                        drawImageSlice(g2, 2, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    }
                    
                    drawImageSlice(g2, 1, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 2 + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (soundState)
                    {
                        drawImageSlice(g2, 2, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g2, 3, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    }
                    
                    drawImageSlice(g2, 4, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 4 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 5, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 5 + 4, itemWidth, itemHeight, menuWordAImage);
                    drawImageSlice(g2, 7, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 6 + 4, itemWidth, itemHeight, menuWordBImage);
                } else if (menuSelection == 7)
                {
                    drawBackgroundPatch(g2, 0, menuX, menuY + rowHeight * 6 + 2, bgImage.getWidth(), bgImage.getHeight());
                    drawImageSlice(g2, 0, (640 - menuWordAImage.getWidth()) / 2, menuY + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (hasSavedGame)
                    {
                        drawImageSlice(g2, 0, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    } else
                    {
                        drawImageSlice(g2, 2, (640 - lgWordImage.getWidth()) / 2, menuY + rowHeight + 4, continueWidth, continueHeight, lgWordImage);
                    }
                    
                    drawImageSlice(g2, 1, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 2 + 4, itemWidth, itemHeight, menuWordBImage);
                    
                    if (soundState)
                    {
                        drawImageSlice(g2, 2, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g2, 3, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 3 + 4, itemWidth, itemHeight, menuWordBImage);
                    }
                    
                    drawImageSlice(g2, 4, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 4 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 5, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 5 + 4, itemWidth, itemHeight, menuWordBImage);
                    drawImageSlice(g2, 7, (640 - menuWordAImage.getWidth()) / 2, menuY + rowHeight * 6 + 4, itemWidth, itemHeight, menuWordAImage);
                }
                
                break;
                
            // In-game menu: five bars at y = 70 + k × (bar height + 10), the same spacing its tap
            // handler uses. The selected bar uses setBarImage and the rest setBar01Image.
            case 115:
                this.screenGraphics.drawImage(promptBgImage, 0, 0, 20);
                this.screenGraphics.drawImage(menuBarImage, (640 - menuBarImage.getWidth()) / 2, 0, 20);
                
                drawImageSlice(this.screenGraphics, 5, 
                    (640 - titleWordImage.getWidth()) / 2, 
                    (menuBarImage.getHeight() - titleWordImage.getHeight() / 6) / 2, 
                    titleWordImage.getWidth(), 
                    titleWordImage.getHeight() / 6, 
                    titleWordImage);
                
                Graphics g3 = this.screenGraphics;
                int difficultySelect = difficulty;
                boolean soundEnabled = SoundController.enabled;
                int setBarH = setBarImage.getHeight() + 10;
                int wordY = (setBarImage.getHeight() - menuWordAImage.getHeight() / 8) / 2 + 1;
                int wordW = menuWordAImage.getWidth();
                int wordH = menuWordAImage.getHeight() / 8;
                int hintLabelOffset = languageIndex == 0 ? 35 : 25;
                int modeLabelOffset = languageIndex == 0 ? 12 : -5;
                
                int pauseY = 70;
                if (submenuSelection == 0)
                {
                    g3.drawImage(setBarImage, (640 - setBarImage.getWidth()) / 2, pauseY + 0, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 1, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 2, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 3, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 4, 20);
                    g3.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g3, 4, 320 - hintLabelOffset, wordY + pauseY - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2 - modeLabelOffset, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    // The difficulty word is slice 5 + difficulty of setTexImage, so difficulties
                    // 0 to 2 show slices 5 to 7.
                    drawImageSlice(g3, difficultySelect + 5, (640 - setTexImage.getWidth()) / 2 + 12, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    
                    // Rows 2 to 4 switch to menuWordAImage when selected; the first two rows come
                    // from setTexImage whichever row is selected.
                    if (soundEnabled)
                    {
                        drawImageSlice(g3, 2, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g3, 3, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    }
                    
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 3 + wordY, wordW, wordH, menuWordBImage);
                    drawImageSlice(g3, 7, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 4 + wordY, wordW, wordH, menuWordBImage);
                    g3.setClip(0, 0, 640, 360);
                    
                } else if (submenuSelection == 1)
                {
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + 0, 20);
                    g3.drawImage(setBarImage, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 2, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 3, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 4, 20);
                    g3.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g3, 4, 320 - hintLabelOffset, wordY + pauseY - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2 - modeLabelOffset, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, difficultySelect + 5, (640 - setTexImage.getWidth()) / 2 + 12, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    
                    if (soundEnabled)
                    {
                        drawImageSlice(g3, 2, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g3, 3, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    }
                    
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 3 + wordY, wordW, wordH, menuWordBImage);
                    drawImageSlice(g3, 7, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 4 + wordY, wordW, wordH, menuWordBImage);
                    g3.setClip(0, 0, 640, 360);
                    
                } else if (submenuSelection == 2)
                {
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + 0, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH, 20);
                    g3.drawImage(setBarImage, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 2, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 3, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 4, 20);
                    g3.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g3, 4, 320 - hintLabelOffset, wordY + pauseY - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2 - modeLabelOffset, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, difficultySelect + 5, (640 - setTexImage.getWidth()) / 2 + 12, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    
                    if (soundEnabled)
                    {
                        drawImageSlice(g3, 2, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordAImage);
                    } else
                    {
                        drawImageSlice(g3, 3, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordAImage);
                    }
                    
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 3 + wordY, wordW, wordH, menuWordBImage);
                    drawImageSlice(g3, 7, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 4 + wordY, wordW, wordH, menuWordBImage);
                    g3.setClip(0, 0, 640, 360);
                    
                } else if (submenuSelection == 3)
                {
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + 0, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 2, 20);
                    g3.drawImage(setBarImage, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 3, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 4, 20);
                    g3.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g3, 4, 320 - hintLabelOffset, wordY + pauseY - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2 - modeLabelOffset, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, difficultySelect + 5, (640 - setTexImage.getWidth()) / 2 + 12, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    
                    if (soundEnabled)
                    {
                        drawImageSlice(g3, 2, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g3, 3, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    }
                    
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 3 + wordY, wordW, wordH, menuWordAImage);
                    drawImageSlice(g3, 7, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 4 + wordY, wordW, wordH, menuWordBImage);
                    g3.setClip(0, 0, 640, 360);
                    
                } else if (submenuSelection == 4)
                {
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + 0, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 2, 20);
                    g3.drawImage(setBar01Image, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 3, 20);
                    g3.drawImage(setBarImage, (640 - setBarImage.getWidth()) / 2, pauseY + setBarH * 4, 20);
                    g3.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g3, 4, 320 - hintLabelOffset, wordY + pauseY - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2 - modeLabelOffset, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g3, difficultySelect + 5, (640 - setTexImage.getWidth()) / 2 + 12, setBarH + pauseY + 6, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    
                    if (soundEnabled)
                    {
                        drawImageSlice(g3, 2, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    } else
                    {
                        drawImageSlice(g3, 3, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 2 + wordY, wordW, wordH, menuWordBImage);
                    }
                    
                    drawImageSlice(g3, 4, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 3 + wordY, wordW, wordH, menuWordBImage);
                    drawImageSlice(g3, 7, (640 - menuWordAImage.getWidth()) / 2, pauseY + setBarH * 4 + wordY, wordW, wordH, menuWordAImage);
                    g3.setClip(0, 0, 640, 360);
                }
                
                // The lower right bar, with label 2, is the area isRightButtonHit tests; on this
                // screen it resumes the game.
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(2, this.screenGraphics);
                break;
                
            // Help screen: wraps the help text for the language and shows linesPerPage lines from
            // scrollPos.
            case 117:
                this.screenGraphics.drawImage(promptBgImage, 0, 0, 20);
                this.screenGraphics.drawImage(menuBarImage, (640 - menuBarImage.getWidth()) / 2, 0, 20);
                
                drawImageSlice(this.screenGraphics, 3, 
                    (640 - titleWordImage.getWidth()) / 2, 
                    (menuBarImage.getHeight() - titleWordImage.getHeight() / 6) / 2, 
                    titleWordImage.getWidth(), 
                    titleWordImage.getHeight() / 6, 
                    titleWordImage);
                
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(2, this.screenGraphics);
                
                drawWrappedText(this.screenGraphics, helpTexts[languageIndex], scrollPos, textX, textY, textWidth);
                
                // drawWrappedText has just refreshed lineCount, so this test sees the current
                // text. With 20 lines and 9 per page there are 12 start positions, shown as 1/12
                // to 12/12; the indicator and arrows appear only when lineCount is at least
                // linesPerPage.
                if (lineCount - linesPerPage + 1 > 0)
                {
                    this.screenGraphics.drawString(new StringBuffer().append(scrollPos + 1).append("/").append(lineCount - linesPerPage + 1).toString(), 
                        textX + textWidth - 35, arrowY + arrowSpan, 20);
                    drawScrollArrows(this.screenGraphics, arrowState);
                }
                break;
                
            // Records screen: name, board size, level and best time for slot recordPage.
            case 118:
                this.screenGraphics.drawImage(promptBgImage, 0, 0, 20);
                this.screenGraphics.drawImage(menuBarImage, (640 - menuBarImage.getWidth()) / 2, 0, 20);
                
                drawImageSlice(this.screenGraphics, 1, 
                    (640 - titleWordImage.getWidth()) / 2, 
                    (menuBarImage.getHeight() - titleWordImage.getHeight() / 6) / 2, 
                    titleWordImage.getWidth(), 
                    titleWordImage.getHeight() / 6, 
                    titleWordImage);
                
                // Record pages follow the slot layout. Page 0 is the 4×4 board, 1 to 3 the 6×6
                // levels and 4 to 8 the 9×9 levels. pageLevel is the level within the group and
                // picks a column of nanduImage.
                int pageMode = 0;
                int pageLevel = 0;
                
                if (recordPage == 0)
                {
                    pageMode = 0;
                    pageLevel = 0;
                } else if (recordPage >= 1 && recordPage <= 3)
                {
                    pageMode = 1;
                    pageLevel = recordPage - 1;
                } else if (recordPage >= 4 && recordPage <= 8)
                {
                    pageMode = 2;
                    pageLevel = recordPage - 4;
                }
                
                Graphics g4 = this.screenGraphics;
                int barX = (640 - setBarImage.getWidth()) / 2 + 3;
                int labelX = (640 - setBarImage.getWidth()) / 2 + 10;
                // Rows are a bar height plus 23 pixels apart, the same spacing the records tap
                // handler uses.
                int rowSpacing = setBarImage.getHeight() + 23;
                
                g4.drawImage(setBar01Image, barX, 75, 20);
                // The level bar uses setBarImage only on 6×6 and 9×9 pages; on page 0 it is drawn
                // like the name and time rows, and level taps there do nothing.
                if (recordPage > 0)
                {
                    g4.drawImage(setBarImage, barX, rowSpacing + 75, 20);
                    g4.drawImage(setBarImage, barX, 75 + rowSpacing * 2, 20);
                } else
                {
                    g4.drawImage(setBarImage, barX, rowSpacing + 75, 20);
                    g4.drawImage(setBar01Image, barX, 75 + rowSpacing * 2, 20);
                }
                g4.drawImage(setBar01Image, barX, 75 + rowSpacing * 3, 20);
                g4.setClip(0, 0, 640, 360);
                
                drawImageSlice(g4, 0, labelX, 75 - setTexImage.getHeight() / 8, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                g4.setColor(16777215);
                // StringBuffer turns a null name into the text null, so an empty slot still draws.
                // Anchor 17 is TOP|HCENTER, centring the name on x 323.
                g4.drawString(new StringBuffer().append("").append(recordNames[recordPage]).toString(), 323, 80, 17);
                
                drawImageSlice(g4, 1, labelX, rowSpacing + 75 - setTexImage.getHeight() / 8, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                // The board-size word is a slice of msImage (three slices) and the level a column
                // of nanduImage (five columns).
                drawImageSlice(g4, pageMode, (640 - msImage.getWidth()) / 2 + 3, rowSpacing + 75 + 10, msImage.getWidth(), msImage.getHeight() / 3, msImage);
                
                drawImageSlice(g4, 2, labelX, 75 + rowSpacing * 2 - setTexImage.getHeight() / 8, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                drawImageShiftLeft(g4, pageLevel, (640 - nanduImage.getWidth() / 5) / 2 + 3, 75 + rowSpacing * 2 + 10, nanduImage.getWidth() / 5, nanduImage.getHeight(), nanduImage);
                
                drawImageSlice(g4, 3, labelX, 75 + rowSpacing * 3 - setTexImage.getHeight() / 8, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                // Eight glyph widths of timeDigitsImage, for hh:mm:ss, are centred; an empty slot
                // with time 0 shows 00:00:00.
                this.drawTimer(g4, (640 - 8 * timeDigitsImage.getWidth() / 11) / 2 + 1, 75 + rowSpacing * 3 + 10, recordTimes[recordPage], timeDigitsImage);
                
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(2, this.screenGraphics);
                break;
                
            // About screen: same layout and scrolling as help, with aboutTexts.
            case 119:
                this.screenGraphics.drawImage(promptBgImage, 0, 0, 20);
                this.screenGraphics.drawImage(menuBarImage, (640 - menuBarImage.getWidth()) / 2, 0, 20);
                
                drawImageSlice(this.screenGraphics, 4, 
                    (640 - titleWordImage.getWidth()) / 2, 
                    (menuBarImage.getHeight() - titleWordImage.getHeight() / 6) / 2, 
                    titleWordImage.getWidth(), 
                    titleWordImage.getHeight() / 6, 
                    titleWordImage);
                
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(2, this.screenGraphics);
                
                drawWrappedText(this.screenGraphics, aboutTexts[languageIndex], scrollPos, textX, textY, textWidth);
                
                if (lineCount - linesPerPage + 1 > 0)
                {
                    drawScrollArrows(this.screenGraphics, arrowState);
                    this.screenGraphics.drawString(new StringBuffer().append(scrollPos + 1).append("/").append(lineCount - linesPerPage + 1).toString(), 
                        textX + textWidth - 35, arrowY + arrowSpan, 20);
                }
                break;
                
            // New-game settings: board size, level and difficulty bars at y = 90 + k × (bar height
            // + 35). The left button starts the game and the right one goes back.
            case 121:
                this.screenGraphics.drawImage(promptBgImage, 0, 0, 20);
                this.screenGraphics.drawImage(menuBarImage, (640 - menuBarImage.getWidth()) / 2, 0, 20);
                
                drawImageSlice(this.screenGraphics, 2, 
                    (640 - titleWordImage.getWidth()) / 2, 
                    (menuBarImage.getHeight() - titleWordImage.getHeight() / 6) / 2, 
                    titleWordImage.getWidth(), 
                    titleWordImage.getHeight() / 6, 
                    titleWordImage);
                
                Graphics g5 = this.screenGraphics;
                int barCenterX = (640 - setBarImage.getWidth()) / 2;
                int textCenterX = (640 - setTexImage.getWidth()) / 2 + 36;
                int barHeight = setBarImage.getHeight() + 35;
                int difficultyX = (640 - setTexImage.getWidth()) / 2;
                
                if (settingsRow == 0)
                {
                    g5.drawImage(setBarImage, barCenterX, 90, 20);
                    // For 4×4 the level bar is drawn with setBar01Image, matching the handler that
                    // ignores level taps for that size.
                    if (boardMode == 0)
                    {
                        g5.drawImage(setBar01Image, barCenterX, barHeight + 90, 20);
                    } else
                    {
                        g5.drawImage(setBarImage, barCenterX, barHeight + 90, 20);
                    }
                    g5.drawImage(setBarImage, barCenterX, 90 + barHeight * 2, 20);
                    g5.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g5, 1, textCenterX, 90 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    // msImage slice boardMode names the size, nanduImage column subMode the level,
                    // and setTexImage slice 5 + difficulty the difficulty.
                    drawImageSlice(g5, boardMode, (640 - msImage.getWidth()) / 2 + 3, 100, msImage.getWidth(), msImage.getHeight() / 3, msImage);
                    drawImageSlice(g5, 2, textCenterX, barHeight + 90 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageShiftLeft(g5, subMode, (640 - nanduImage.getWidth() / 5) / 2 + 3, barHeight + 90 + 10, nanduImage.getWidth() / 5, nanduImage.getHeight(), nanduImage);
                    drawImageSlice(g5, 4, textCenterX, 90 + barHeight * 2 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g5, 5 + difficulty, difficultyX - 30, 90 + barHeight * 2 + 7, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                }
                
                if (settingsRow == 1)
                {
                    g5.drawImage(setBarImage, barCenterX, 90, 20);
                    if (boardMode == 0)
                    {
                        g5.drawImage(setBar01Image, barCenterX, barHeight + 90, 20);
                    } else
                    {
                        g5.drawImage(setBarImage, barCenterX, barHeight + 90, 20);
                    }
                    g5.drawImage(setBarImage, barCenterX, 90 + barHeight * 2, 20);
                    g5.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g5, 1, textCenterX, 90 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g5, boardMode, (640 - msImage.getWidth()) / 2 + 3, 100, msImage.getWidth(), msImage.getHeight() / 3, msImage);
                    drawImageSlice(g5, 2, textCenterX, barHeight + 90 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageShiftLeft(g5, subMode, (640 - nanduImage.getWidth() / 5) / 2 + 3, barHeight + 90 + 10, nanduImage.getWidth() / 5, nanduImage.getHeight(), nanduImage);
                    drawImageSlice(g5, 4, textCenterX, 90 + barHeight * 2 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g5, 5 + difficulty, difficultyX - 30, 90 + barHeight * 2 + 7, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                }
                
                if (settingsRow == 2)
                {
                    g5.drawImage(setBarImage, barCenterX, 90, 20);
                    if (boardMode == 0)
                    {
                        g5.drawImage(setBar01Image, barCenterX, barHeight + 90, 20);
                    } else
                    {
                        g5.drawImage(setBarImage, barCenterX, barHeight + 90, 20);
                    }
                    g5.drawImage(setBarImage, barCenterX, 90 + barHeight * 2, 20);
                    g5.setClip(0, 0, 640, 360);
                    
                    drawImageSlice(g5, 1, textCenterX, 90 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g5, boardMode, (640 - msImage.getWidth()) / 2 + 3, 100, msImage.getWidth(), msImage.getHeight() / 3, msImage);
                    drawImageSlice(g5, 2, textCenterX, barHeight + 90 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageShiftLeft(g5, subMode, (640 - nanduImage.getWidth() / 5) / 2 + 3, barHeight + 90 + 10, nanduImage.getWidth() / 5, nanduImage.getHeight(), nanduImage);
                    drawImageSlice(g5, 4, textCenterX, 90 + barHeight * 2 - setTexImage.getHeight() / 8 - 1, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                    drawImageSlice(g5, 5 + difficulty, difficultyX - 30, 90 + barHeight * 2 + 7, setTexImage.getWidth(), setTexImage.getHeight() / 8, setTexImage);
                }
                
                this.screenGraphics.drawImage(barButtonImage, 0, 360 - barButtonImage.getHeight(), 20);
                drawNavButton(1, this.screenGraphics);
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(2, this.screenGraphics);
                break;
                
            // Board screen: only the timer panel at x 375 and the keypad are redrawn; the board
            // area keeps what setup and the cell methods drew into the buffer.
            case 122:
                drawTimerPanel(this.screenGraphics, 375, 0);
                drawKeypad(this.screenGraphics);
                
                // This check runs after drawTimerPanel, so elapsedTime already holds the finishing
                // time. The finish screen, isNewBest and recordName all read it, which is why
                // startTime and pausedTime are cleared here but elapsedTime is not.
                if (gameFinished && !paused)
                {
                    this.startTime = 0L;
                    this.pausedTime = 0L;
                    this.previousScreen = 124;
                    screenState = 124;
                    if (SoundController.enabled)
                    {
                        this.sound.play(4);
                    }
                }
                
                // The upper right bar (label 4) opens the in-game menu and sits a bar height plus
                // 10 pixels above the lower bar (label 3), which opens the save prompt.
                this.screenGraphics.setClip(640 - barButtonImage.getWidth(), 360 - (barButtonImage.getHeight() << 1) - 10, barButtonImage.getWidth(), barButtonImage.getHeight());
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - (barButtonImage.getHeight() << 1) - 10, 20);
                drawNavButton(4, this.screenGraphics);
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(3, this.screenGraphics);
                this.screenGraphics.setClip(0, 0, 640, 360);
                break;
                
            // Note mode draws the same timer panel and keypad, so the clock keeps running, but it
            // has no finish check and no bar buttons.
            case 123:
                drawTimerPanel(this.screenGraphics, 375, 0);
                drawKeypad(this.screenGraphics);
                this.screenGraphics.setClip(0, 0, 640, 360);
                break;
                
            case 124:
                drawFinishScreen(this.screenGraphics);
                break;
                
            // Name entry is shown by the midlet; this call repeats on each frame painted while the
            // state stays 125.
            case 125:
                this.midlet.showNameEntry();
                break;
                
            case 126:
                this.screenGraphics.drawImage(barButtonImage, 0, 360 - barButtonImage.getHeight(), 20);
                drawNavButton(2, this.screenGraphics);
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(0, this.screenGraphics);
                break;
                
            // Exit prompt: confirmation row 1 with left label 1 and right label 2. Its handler
            // exits on the left and returns to the main menu on the right.
            case 130:
                this.screenGraphics.drawImage(promptBgImage, 0, 0, 20);
                drawImageRow(this.screenGraphics, 1, 
                    (640 - confirmationImage.getWidth()) / 2, 
                    (360 - confirmationImage.getHeight() / 2) / 2, 
                    confirmationImage.getWidth(), 
                    confirmationImage.getHeight() / 2, 
                    confirmationImage);
                this.screenGraphics.drawImage(barButtonImage, 0, 360 - barButtonImage.getHeight(), 20);
                drawNavButton(1, this.screenGraphics);
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(2, this.screenGraphics);
                break;
                
            case 131:
                this.midlet.exitGame();
                break;
                
            // End-game prompt: confirmation row 0 with the two yesNoImage labels. Left saves then
            // returns to the menu; right returns without saving.
            case 132:
                this.screenGraphics.drawImage(promptBgImage, 0, 0, 20);
                drawImageRow(this.screenGraphics, 0, 
                    (640 - confirmationImage.getWidth()) / 2, 
                    (360 - confirmationImage.getHeight() / 2) / 2, 
                    confirmationImage.getWidth(), 
                    confirmationImage.getHeight() / 2, 
                    confirmationImage);
                this.screenGraphics.drawImage(barButtonImage, 0, 360 - barButtonImage.getHeight(), 20);
                drawNavButton(5, this.screenGraphics);
                this.screenGraphics.drawImage(barButtonImage, 640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), 20);
                drawNavButton(6, this.screenGraphics);
                break;
                
            default:
                break;
        }
        
        // Copies the finished frame to the real canvas.
        if (viewHeight != 204)
        {
            drawBackBuffer(canvasGraphics);
        }
        
        if (warningImage == null)
        {
            System.out.println("warning image is null");
            return;
        }
        
        // Screens 400 pixels or taller get the warning image in the strip below the 640×360 area.
        if (getHeight() >= 400)
        {
            canvasGraphics.setClip(0, 360, warningImage.getWidth(), warningImage.getHeight());
            canvasGraphics.drawImage(warningImage, 0, 360, 20);
        }
    }

    /**
     * Clears the strip behind the timer, then refreshes elapsedTime from the clock and draws it
     * with the large digits. This is the only place elapsedTime is computed from the clock.
     */
    private void drawTimerPanel(Graphics graphics, int x, int y)
    {
        graphics.setColor(0);
        // Width covers eight glyphs of timeBigImage, which has 11 glyph columns, plus margins,
        // starting 15 pixels left of x.
        graphics.fillRect(x - 15, y, 8 * timeBigImage.getWidth() / 11 + 50, timeBigImage.getHeight() + 1);
        
        if (!paused)
        {
            // For example, 90 000 ms banked in pausedTime and 5 000 ms since startTime gives 95
            // 000 ms, drawn as 00:01:35.
            this.elapsedTime = System.currentTimeMillis() - this.startTime + this.pausedTime;
            this.drawTimer(graphics, x, y, this.elapsedTime, timeBigImage);
        } else
        {
            this.drawTimer(graphics, x, y, this.pausedTime, timeBigImage);
        }
    }

    /**
     * Called when the canvas leaves the screen; pauses drawing and sound.
     */
    public final void hideNotify()
    {
        // During boot nothing is timed, so hiding returns at once and leaves paused unchanged.
        if (screenState == 110)
        {
            return;
        }
        
        // Leaving the canvas mid-game switches to the pause menu, so coming back shows the menu
        // rather than a running board. Banking the elapsed time and resetting startTime keeps the
        // time spent hidden off the clock. Off the board the time is banked already, and pausing
        // from note mode has zeroed elapsedTime.
        if (screenState == 122 || screenState == 123)
        {
            screenState = 115;
            this.pausedTime = this.elapsedTime;
        }
        
        paused = true;
        if (SoundController.enabled)
        {
            this.sound.stop();
        }
        
        this.startTime = System.currentTimeMillis();
        paused = true;
    }

    /**
     * Clears paused and restarts music only on the front page; on other screens play resumes
     * without music.
     */
    public final void showNotify()
    {
        paused = false;
        if (SoundController.enabled && screenState == 111)
        {
            this.sound.play(1);
        }
    }

    /**
     * Stores the point for inRect and pointerCell, then dispatches on screenState. Within a case
     * the first matching rectangle wins, so test order matters where areas touch.
     */
    protected final void pointerPressed(int x, int y)
    {
        this.pointerX = x;
        this.pointerY = y;
        
        // While paused, the bottom-left area resumes and the bottom-right area turns sound off and
        // exits; any other tap is ignored.
        if (paused)
        {
            if (inRect(0, 320, 180, 40))
            {
                paused = false;
                return;
            }
            
            if (inRect(460, 320, 180, 40))
            {
                paused = false;
                SoundController.enabled = false;
                this.sound.stop();
                screenState = 131;
            }
            return;
        }
        
        switch (screenState) {
            // The bottom-left area writes 1 to id 21, which loadSettings reads back as entry 20
            // into disclaimerShown, and goes to the front page; the bottom-right area exits.
            case 105:
                if (inRect(0, 300, 180, 60))
                {
                    screenState = 111;
                    this.gameModel.writeRecord("1", 21);
                    return;
                }
                
                if (inRect(460, 300, 180, 60))
                {
                    screenState = 131;
                    return;
                }
                break;
                
            // The front page ignores taps and moves on by frame count alone.
            case 111:
                return;
                
            // Row k of the main menu covers blockY + k × offsetY, the geometry paint uses for the
            // highlight patch.
            case 112:
                int blockX = (640 - bgImage.getWidth()) / 2 - 5;
                int blockY = bgImage.getHeight() + 35;
                int blockW = bgImage.getWidth();
                int blockH = bgImage.getHeight();
                int offsetY = bgImage.getHeight() + 5;
                
                // New game: resets size, level and difficulty to their defaults and passes them to
                // the controller before showing the settings screen.
                if (inRect(blockX, blockY, blockW, blockH))
                {
                    menuSelection = 0;
                    submenuSelection = 0;
                    boardMode = 0;
                    
                    this.controller.setBoardMode(boardMode);
                    subMode = 0;
                    this.controller.setSubMode(subMode);
                    difficulty = 2;
                    this.controller.setDifficulty((byte)(difficulty + 1));
                    
                    this.previousScreen = screenState;
                    screenState = 121;
                    return;
                }
                
                // Continue needs a saved game. Size and level come from the save before
                // computeBoardLayout, and background and grid are drawn before restoreGame so the
                // restored cells land on a freshly drawn board.
                if (inRect(blockX, blockY + offsetY, blockW, blockH) && hasSavedGame)
                {
                    menuSelection = 1;
                    this.controller.hasSavedGame();
                    this.pausedTime = this.elapsedTime;
                    gameFinished = false;
                    this.previousScreen = screenState;
                    screenState = 122;
                    
                    hasSavedGame = this.controller.hasSavedGame();
                    subMode = GameController.getSavedSubMode();
                    boardMode = this.controller.getSavedBoardMode();
                    computeBoardLayout();
                    
                    drawTiledBackground(this.screenGraphics, boardMode);
                    drawGrid(this.screenGraphics);
                    controller.restoreGame();
                    
                    // The clock restarts from now; elapsedTime is cleared until the next board
                    // frame recomputes it.
                    this.startTime = System.currentTimeMillis();
                    this.elapsedTime = 0L;
                    return;
                }
                
                if (inRect(blockX, blockY + (offsetY << 1), blockW, blockH))
                {
                    menuSelection = 2;
                    this.previousScreen = screenState;
                    screenState = 118;
                    return;
                }
                
                // Turning sound off stops playback at once; turning it on only sets the flag, so
                // music waits for the next play call. Either way the flag is saved.
                if (inRect(blockX, blockY + offsetY * 3, blockW, blockH))
                {
                    menuSelection = 3;
                    if (SoundController.enabled)
                    {
                        SoundController.enabled = false;
                        this.sound.stop();
                    } else
                    {
                        SoundController.enabled = true;
                    }
                    this.saveSoundFlag();
                    return;
                }
                
                // Help resets scrolling and forces a reflow so the shared line cache is rebuilt
                // for this text.
                if (inRect(blockX, blockY + (offsetY << 2), blockW, blockH))
                {
                    menuSelection = 4;
                    scrollPos = 0;
                    lineCount = 0;
                    arrowState = 2;
                    needsReflow = true;
                    this.previousScreen = screenState;
                    screenState = 117;
                    return;
                }
                
                // About does the same, leaving lineCount for the reflow to reset.
                if (inRect(blockX, blockY + offsetY * 5, blockW, blockH))
                {
                    menuSelection = 5;
                    scrollPos = 0;
                    arrowState = 2;
                    needsReflow = true;
                    this.previousScreen = screenState;
                    screenState = 119;
                    return;
                }
                
                if (inRect(blockX, blockY + offsetY * 6, blockW, blockH))
                {
                    menuSelection = 7;
                    this.previousScreen = screenState;
                    screenState = 130;
                    return;
                }
                break;
                
            // In-game menu rows sit at 70 + k × (bar height + 10), matching the bars paint draws.
            case 115:
                int subBlockX = (640 - setBarImage.getWidth()) / 2;
                int subBlockW = setBarImage.getWidth();
                int subBlockH = setBarImage.getHeight();
                int subOffsetY = setBarImage.getHeight() + 10;
                
                // Hint: adds the penalty to banked time and restarts the clock, then redraws the
                // board into the buffer, since the menu drew over it, before the controller
                // redraws cells and shows the hint. Sound 2 replaces whatever was playing.
                if (inRect(subBlockX, 70 + 0, subBlockW, subBlockH))
                {
                    submenuSelection = 0;
                    this.startTime = System.currentTimeMillis();
                    // With 90 000 ms banked, taking a hint makes pausedTime 150 000, so the clock
                    // reads 00:02:30 straight away.
                    this.pausedTime += 60000L;
                    this.previousScreen = screenState;
                    screenState = 122;
                    computeBoardLayout();
                    drawTiledBackground(this.screenGraphics, boardMode);
                    drawGrid(this.screenGraphics);
                    this.controller.redrawBoard();
                    this.controller.showHint();
                    if (SoundController.enabled)
                    {
                        this.sound.stop();
                        this.sound.play(2);
                    }
                    return;
                }
                
                // Cycles 0, 1, 2, 0 and passes 1 to 3 to the controller; the menu stays open.
                if (inRect(subBlockX, 70 + subOffsetY, subBlockW, subBlockH))
                {
                    submenuSelection = 1;
                    difficulty = (byte)((difficulty + 1) % 3);
                    this.controller.setDifficulty((byte)(difficulty + 1));
                    return;
                }
                
                if (inRect(subBlockX, 70 + (subOffsetY << 1), subBlockW, subBlockH))
                {
                    submenuSelection = 2;
                    if (SoundController.enabled)
                    {
                        SoundController.enabled = false;
                        this.sound.stop();
                    } else
                    {
                        SoundController.enabled = true;
                    }
                    this.saveSoundFlag();
                    return;
                }
                
                // previousScreen 115 makes help's back button return here rather than to the main
                // menu.
                if (inRect(subBlockX, 70 + subOffsetY * 3, subBlockW, subBlockH))
                {
                    submenuSelection = 3;
                    this.previousScreen = screenState;
                    needsReflow = true;
                    lineCount = 0;
                    scrollPos = 0;
                    screenState = 117;
                    return;
                }
                
                if (inRect(subBlockX, 70 + (subOffsetY << 2), subBlockW, subBlockH))
                {
                    submenuSelection = 4;
                    this.previousScreen = screenState;
                    screenState = 132;
                    return;
                }
                
                // Resume keeps pausedTime, banked when the menu opened, and restarts the clock;
                // board, grid and cells are redrawn because this menu painted over them.
                if (isRightButtonHit())
                {
                    this.startTime = 0L;
                    this.elapsedTime = 0L;
                    this.startTime = System.currentTimeMillis();
                    screenState = 122;
                    computeBoardLayout();
                    drawTiledBackground(this.screenGraphics, boardMode);
                    drawGrid(this.screenGraphics);
                    this.controller.redrawBoard();
                    return;
                }
                break;
                
            case 117:
                int helpX = textX;
                int helpY = arrowY;
                int helpW = textWidth;
                int helpH = arrowSpan;
                
                // There is no return after switching back, so the same tap is still tested against
                // the scroll zones below.
                if (isRightButtonHit())
                {
                    if (this.previousScreen == 115)
                    {
                        screenState = this.previousScreen;
                    } else
                    {
                        screenState = 112;
                    }
                }
                
                // Upper zone, a 50-pixel band centred on arrowY: scrolls up one line when the text
                // is longer than a page and not at the top; at the top it shows only the lower
                // arrow.
                if (inRect(helpX, helpY - 25, helpW, 50))
                {
                    if (lineCount < linesPerPage)
                    {
                        arrowState = 2;
                        scrollPos = 0;
                    } else if (scrollPos > 0)
                    {
                        arrowState = 3;
                        --scrollPos;
                        return;
                    } else if (scrollPos <= 0)
                    {
                        arrowState = 2;
                        scrollPos = 0;
                    }
                    return;
                }
                
                // Lower zone, centred on arrowY + arrowSpan: scrolls down while scrollPos <
                // lineCount − linesPerPage. With 20 lines the last start is 11, and a further tap
                // there shows only the upper arrow.
                if (inRect(helpX, helpY + helpH - 25, helpW, 50))
                {
                    if (scrollPos < lineCount - linesPerPage)
                    {
                        arrowState = 3;
                        scrollPos++;
                        return;
                    }
                    arrowState = 1;
                    return;
                }
                break;
                
            // Records screen taps: rows are a bar height plus 23 pixels apart, matching paint.
            case 118:
                int pageX = (640 - setBarImage.getWidth()) / 2 + 3;
                int pageW = setBarImage.getWidth();
                int pageH = setBarImage.getHeight();
                int pageOffsetY = setBarImage.getHeight() + 23;
                
                if (isRightButtonHit())
                {
                    screenState = 112;
                    return;
                }
                
                // Size row jumps to the first page of the next size group: 0 goes to 1, 1 to 3 go
                // to 4, and 4 to 8 go back to 0.
                if (inRect(pageX, 75 + pageOffsetY, pageW, pageH))
                {
                    if (recordPage == 0)
                    {
                        recordPage = 1;
                    } else if (recordPage <= 3 && recordPage >= 1)
                    {
                        recordPage = 4;
                    } else
                    {
                        recordPage = 0;
                    }
                    return;
                }
                
                // Level row cycles within the group: nothing on page 0, then 1, 2, 3, 1 for 6×6
                // and 4 through 8 back to 4 for 9×9.
                if (inRect(pageX, 75 + (pageOffsetY << 1), pageW, pageH))
                {
                    if (recordPage == 0)
                    {
                        return;
                    }
                    
                    if (recordPage == 0)
                    {
                        recordPage = 0;
                        return;
                    }
                    
                    if (recordPage <= 3 && recordPage >= 1)
                    {
                        recordPage++;
                        if (recordPage >= 4)
                        {
                            recordPage = 1;
                        }
                    } else
                    {
                        recordPage++;
                        if (recordPage > 8)
                        {
                            recordPage = 4;
                        }
                    }
                    return;
                }
                break;
                
            case 119:
                int aboutX = textX;
                int aboutY = arrowY;
                int aboutW = textWidth;
                int aboutH = arrowSpan;
                
                if (isRightButtonHit())
                {
                    screenState = 112;
                }
                
                if (inRect(aboutX, aboutY - 25, aboutW, 50))
                {
                    if (lineCount < linesPerPage)
                    {
                        arrowState = 2;
                        scrollPos = 0;
                    } else if (scrollPos > 0)
                    {
                        arrowState = 3;
                        --scrollPos;
                        return;
                    } else if (scrollPos <= 0)
                    {
                        arrowState = 2;
                        scrollPos = 0;
                    }
                    return;
                }
                
                if (inRect(aboutX, aboutY + aboutH - 25, aboutW, 50))
                {
                    if (scrollPos < lineCount - linesPerPage)
                    {
                        arrowState = 3;
                        scrollPos++;
                        return;
                    }
                    arrowState = 1;
                    return;
                }
                break;
                
            // Settings taps: bars at 90 + k × (bar height + 35), matching paint.
            case 121:
                int settingX = (640 - setBarImage.getWidth()) / 2;
                int settingW = setBarImage.getWidth();
                int settingH = setBarImage.getHeight();
                int settingOffsetY = setBarImage.getHeight() + 35;
                
                // Size row cycles 0, 1, 2, 0, resets the level because each size has its own level
                // count, and sets colorIndex to the new size.
                if (inRect(settingX, 90 + 0, settingW, settingH))
                {
                    settingsRow = 0;
                    boardMode = (byte)((boardMode + 1) % 3);
                    this.controller.setBoardMode(boardMode);
                    subMode = 0;
                    this.controller.setSubMode(subMode);
                    colorIndex = boardMode;
                }
                
                // Level row is ignored for 4×4. For 6×6 the level wraps after 3 and for 9×9 after
                // 5, which with the single 4×4 level gives the nine record slots.
                if (inRect(settingX, 90 + settingOffsetY, settingW, settingH))
                {
                    if (boardMode != 0)
                    {
                        settingsRow = 1;
                        if (boardMode == 0)
                        {
                            subMode = 0;
                            this.controller.setSubMode(subMode);
                        } else if (boardMode == 1)
                        {
                            subMode = (byte)((subMode + 1) % 3);
                            this.controller.setSubMode(subMode);
                        } else if (boardMode == 2)
                        {
                            subMode = (byte)((subMode + 1) % 5);
                            this.controller.setSubMode(subMode);
                        }
                        this.controller.setSubMode(subMode);
                    } else
                    {
                        return;
                    }
                }
                
                if (inRect(settingX, 90 + (settingOffsetY << 1), settingW, settingH))
                {
                    settingsRow = 2;
                    difficulty = (byte)((difficulty + 1) % 3);
                    this.controller.setDifficulty((byte)(difficulty + 1));
                    return;
                }
                
                if (isRightButtonHit())
                {
                    this.previousScreen = screenState;
                    screenState = 112;
                    return;
                }
                
                // Start: clears the clock and finish flag, lays out the board for the chosen size,
                // draws background and grid, then lets the controller fill in a new puzzle.
                if (isLeftButtonHit())
                {
                    this.startTime = System.currentTimeMillis();
                    this.pausedTime = 0L;
                    gameFinished = false;
                    this.previousScreen = screenState;
                    screenState = 122;
                    elapsedTime = 0L;
                    computeBoardLayout();
                    drawTiledBackground(this.screenGraphics, boardMode);
                    drawGrid(this.screenGraphics);
                    this.controller.startNewGame();
                    return;
                }
                break;
                
            case 122:
                // Upper right bar: banks the time from the last frame and opens the in-game menu.
                if (inRect(640 - barButtonImage.getWidth(), 360 - (barButtonImage.getHeight() << 1) - 10, barButtonImage.getWidth(), barButtonImage.getHeight()))
                {
                    this.pausedTime = this.elapsedTime;
                    this.previousScreen = screenState;
                    screenState = 115;
                    return;
                }
                
                // Note key, the 67-pixel square at x 571 beside the keypad: banks elapsedTime and
                // restarts startTime so the clock runs on unchanged, then enters note mode.
                if (inRect(571, 184, 67, 67))
                {
                    tapCount = 1;
                    this.pausedTime = this.elapsedTime;
                    this.startTime = System.currentTimeMillis();
                    this.controller.setNoteMode(true);
                    screenState = 123;
                    return;
                }
                
                if (isRightButtonHit())
                {
                    this.previousScreen = screenState;
                    screenState = 132;
                    return;
                }
                
                // Any other tap, on the board or keypad, goes to the controller with the raw
                // coordinates.
                this.controller.handleTap(this.pointerX, this.pointerY);
                break;
                
            case 123:
                if (inRect(571, 184, 67, 67))
                {
                    // tapCount was set to 1 on entry, so the first tap here makes it 2 and leaves
                    // note mode.
                    tapCount++;
                    if (tapCount % 2 == 0)
                    {
                        this.controller.setNoteMode(false);
                        this.previousScreen = screenState;
                        screenState = 122;
                        tapCount = 1;
                    }
                    return;
                }
                
                // Opening the menu from note mode banks elapsedTime and clears both clock fields;
                // resume sets startTime again.
                if (inRect(640 - barButtonImage.getWidth(), 360 - (barButtonImage.getHeight() << 1) - 10, barButtonImage.getWidth(), barButtonImage.getHeight()))
                {
                    this.pausedTime = this.elapsedTime;
                    this.startTime = 0L;
                    this.elapsedTime = 0L;
                    this.previousScreen = screenState;
                    screenState = 115;
                    return;
                }
                
                if (isRightButtonHit())
                {
                    this.previousScreen = screenState;
                    screenState = 132;
                    return;
                }
                
                this.controller.handleNoteTap(this.pointerX, this.pointerY);
                break;
                
            case 124:
                if (isLeftButtonHit() && gameFinished)
                {
                    // newRecord comes from the last frame drawn and isNewBest is checked again
                    // with the same time; on a new best the name-entry screen follows with the
                    // finish time still in elapsedTime for recordName.
                    if (newRecord && isNewBest(this.elapsedTime))
                    {
                        screenState = 125;
                        scrollPos = 0;
                        needsReflow = true;
                        return;
                    }
                    
                    // Otherwise all timing state is cleared and the main menu is shown.
                    gameFinished = false;
                    this.pausedTime = 0L;
                    this.startTime = 0L;
                    this.elapsedTime = 0L;
                    this.previousScreen = 124;
                    screenState = 112;
                }
                break;
                
            case 130:
                if (isRightButtonHit())
                {
                    // No returns to the main menu.
                    screenState = this.previousScreen = 112;
                    return;
                }
                
                // Yes turns sound off and moves to the exit state, which the next frame hands to
                // the midlet.
                if (isLeftButtonHit())
                {
                    paused = false;
                    SoundController.enabled = false;
                    this.sound.stop();
                    screenState = 131;
                }
                break;
                
            case 132:
                if (isRightButtonHit())
                {
                    screenState = this.previousScreen = 112;
                    return;
                }
                
                if (isLeftButtonHit())
                {
                    this.previousScreen = 132;
                    screenState = 112;
                    // hasSavedGame is asked again so the continue row reflects the save just
                    // written.
                    controller.saveGame();
                    hasSavedGame = controller.hasSavedGame();
                    return;
                }
                break;
        }
    }

    /**
     * Each puzzle has its own slot. 4×4 uses 0, 6×6 uses 1 + subMode (1 to 3) and 9×9 uses 4 +
     * subMode (4 to 8), giving nine slots to match recordNames and recordTimes. isNewBest and the
     * page numbers on screen 118 use the same mapping.
     */
    public final void recordName(String playerName)
    {
        // Example: 9×9 level 3 (boardMode 2, subMode 3) gives 2 × 2 + 3 = 7; 6×6 level 2
        // (boardMode 1, subMode 2) gives 1 + 2 = 3.
        int recordIndex = 0;
        if (boardMode == 0)
        {
            recordIndex = 0;
        } else if (boardMode == 1)
        {
            recordIndex = boardMode + subMode;
        } else if (boardMode == 2)
        {
            recordIndex = 2 * boardMode + subMode;
        }
        
        recordNames[recordIndex] = playerName;
        recordTimes[recordIndex] = this.elapsedTime;
        // Writing first and then reloading brings recordNames and recordTimes back in line with
        // what was stored.
        this.saveRecord(recordIndex);
        try
        {
            this.loadSettings();
        } catch (Exception e)
        {
            // a malformed slot keeps what is in memory, and the name entry still ends
        }
        
        // Clears every finish and timing flag and returns to the main menu, also clearing paused.
        this.previousScreen = screenState;
        screenState = 112;
        this.newRecord = false;
        gameFinished = false;
        this.pausedTime = 0L;
        this.startTime = 0L;
        this.elapsedTime = 0L;
        paused = false;
    }

    /**
     * Maps the last press to a keypad key 1 to 9 in a 3×3 grid of 67-pixel keys starting at x 370,
     * y 50, or 0 when none is hit. A key's left and top edges belong to the previous key: x 437 is
     * column 0, x 438 column 1.
     */
    protected final int pointerCell()
    {
        int selectedCell = 0;
        
        for (int col = 0; col < 3; col++)
        {
            for (int row = 0; row < 3; row++)
            {
                int cellX = col * 67 + 370;
                int cellY = row * 67 + 50;
                
                if (this.pointerX > cellX && this.pointerX <= cellX + 67)
                {
                    if (this.pointerY > cellY && this.pointerY <= cellY + 67)
                    {
                        // Example: (440, 120) is in column 1 (437 < 440 ≤ 504) and row 1 (117 <
                        // 120 ≤ 184), giving 1 × 3 + 1 + 1 = 5. The note key at x 571 lies outside
                        // the three columns and gives 0.
                        selectedCell = row * 3 + col + 1;
                    }
                }
            }
        }
        return selectedCell;
    }

    /**
     * Forgets the point so later checks cannot reuse it.
     */
    protected final void pointerReleased(int x, int y)
    {
        this.pointerX = -1;
        this.pointerY = -1;
    }

    /**
     * Inclusive on all four edges, so a rectangle covers width + 1 by height + 1 pixels and
     * neighbours can share a line.
     */
    private boolean inRect(int x, int y, int width, int height)
    {
        if (this.pointerX >= x && this.pointerX <= x + width)
        {
            if (this.pointerY >= y && this.pointerY <= y + height)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The lower right bar, the same rectangle paint draws barButtonImage in. It reads
     * barButtonImage, which loadImages sets.
     */
    private boolean isRightButtonHit()
    {
        return inRect(640 - barButtonImage.getWidth(), 360 - barButtonImage.getHeight(), barButtonImage.getWidth(), barButtonImage.getHeight());
    }

    /**
     * The lower left bar, mirrored from the right one.
     */
    private boolean isLeftButtonHit()
    {
        return inRect(0, 360 - barButtonImage.getHeight(), barButtonImage.getWidth(), barButtonImage.getHeight());
    }

    /**
     * arrowImage holds four arrow frames side by side. Each draw clips to one frame's width and
     * shifts the image left by frame index × frame width: frame 2 below the text, frame 3 above
     * it.
     */
    private static void drawScrollArrows(Graphics graphics, int state)
    {
        if (state == 2)
        {
            graphics.setClip((640 - arrowImage.getWidth() / 4) / 2, arrowY + arrowSpan, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, (640 - arrowImage.getWidth() / 4) / 2 - 2 * (arrowImage.getWidth() / 4), arrowY + arrowSpan, 20);
            graphics.setClip(0, 0, 640, 360);
        } else if (state == 1)
        {
            graphics.setClip((640 - arrowImage.getWidth() / 4) / 2, arrowY - arrowImage.getHeight(), arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, (640 - arrowImage.getWidth() / 4) / 2 - 3 * (arrowImage.getWidth() / 4), arrowY - arrowImage.getHeight(), 20);
            graphics.setClip(0, 0, 640, 360);
        } else if (state == 3)
        {
            graphics.setClip((640 - arrowImage.getWidth() / 4) / 2, arrowY + arrowSpan, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, (640 - arrowImage.getWidth() / 4) / 2 - 2 * (arrowImage.getWidth() / 4), arrowY + arrowSpan, 20);
            graphics.setClip(0, 0, 640, 360);
            
            graphics.setClip((640 - arrowImage.getWidth() / 4) / 2, arrowY - arrowImage.getHeight(), arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, (640 - arrowImage.getWidth() / 4) / 2 - 3 * (arrowImage.getWidth() / 4), arrowY - arrowImage.getHeight(), 20);
            graphics.setClip(0, 0, 640, 360);
        } else if (state == 5)
        {
            graphics.setClip(13, (360 - arrowImage.getHeight()) / 2 + 4, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 13, (360 - arrowImage.getHeight()) / 2 + 4, 20);
            graphics.setClip(0, 0, 640, 360);
            
            graphics.setClip(161, (360 - arrowImage.getHeight()) / 2 + 4, arrowImage.getWidth() / 4, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 161 - arrowImage.getWidth() / 4, (360 - arrowImage.getHeight()) / 2 + 4, 20);
            graphics.setClip(0, 0, 640, 360);
        }
    }

    /**
     * numButtonImage is a strip of 67-pixel frames. Key i sits at column i % 3, row i / 3 from
     * (370, 50) and shows frame i by shifting the strip left by i × 67.
     */
    private void drawKeypad(Graphics graphics)
    {
        
        // Keys past the board's digit count, 4 for 4×4 and 6 for 6×6, all show the frame at offset
        // 670, the eleventh.
        if (boardMode == 0)
        {
            for (int i = 0; i < 4; i++)
            {
                graphics.setClip(i % 3 * 67 + 370, i / 3 * 67 + 50, 67, 67);
                graphics.drawImage(numButtonImage, i % 3 * 67 + 370 - i * 67, i / 3 * 67 + 50, 20);
            }
            
            for (int i = 4; i < 9; i++)
            {
                graphics.setClip(i % 3 * 67 + 370, i / 3 * 67 + 50, 67, 67);
                graphics.drawImage(numButtonImage, i % 3 * 67 + 370 - 670, i / 3 * 67 + 50, 20);
            }
        } else if (boardMode == 1)
        {
            for (int i = 0; i < 6; i++)
            {
                graphics.setClip(i % 3 * 67 + 370, i / 3 * 67 + 50, 67, 67);
                graphics.drawImage(numButtonImage, i % 3 * 67 + 370 - i * 67, i / 3 * 67 + 50, 20);
            }
            
            for (int i = 6; i < 9; i++)
            {
                graphics.setClip(i % 3 * 67 + 370, 184, 67, 67);
                graphics.drawImage(numButtonImage, i % 3 * 67 + 370 - 670, 184, 20);
            }
        } else
        {
            for (int i = 0; i < 9; i++)
            {
                graphics.setClip(i % 3 * 67 + 370, i / 3 * 67 + 50, 67, 67);
                graphics.drawImage(numButtonImage, i % 3 * 67 + 370 - i * 67, i / 3 * 67 + 50, 20);
            }
        }
        
        // The note key at (571, 184) shows the frame at offset 603, the tenth: 571 − 603 = −32.
        graphics.setClip(571, 184, 67, 67);
        graphics.drawImage(numButtonImage, -32, 184, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Wraps text into wrappedLines when needsReflow is set, then draws linesPerPage of them from
     * scrollOffset. Breaks come from '#' markers and from the width limit.
     */
    private static void drawWrappedText(Graphics graphics, String text, int scrollOffset, int x, int y, int width)
    {
        // An empty text returns before any reflow, leaving needsReflow set and the previous lines
        // and lineCount in place.
        if (text.length() == 0)
        {
            return;
        }
        
        Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = textFont.getHeight();
        graphics.setFont(textFont);
        
        
        if (needsReflow)
        {
            int clipHeight = fontHeight * linesPerPage + 10;
            graphics.setClip(textX, textY, 640, clipHeight);
            
            // Each character becomes a one-character string so widths and delimiters can be tested
            // one at a time.
            String[] charArray = new String[text.length()];
            for (int i = 0; i < charArray.length; i++)
            {
                charArray[i] = "";
            }
            
            for (int i = 0; i < charArray.length; i++)
            {
                charArray[i] = new StringBuffer().append(charArray[i]).append(text.charAt(i)).toString();
            }
            
            int lineWidth = 0;
            int lineStart = 0;
            int lineEnd = 0;
            
            // A fresh array of 1000 lines on each reflow; lineCount counts the ones filled.
            wrappedLines = new String[1000];
            lineCount = 0;
            
            for (int charIndex = 0; charIndex < text.length(); charIndex++)
            {
                // A '#' ends the line before it. One extra step moves past the character after the
                // marker; lineStart still points at that character, so it opens the next line's
                // text.
                if (charArray[charIndex].equals("#"))
                {
                    lineEnd = charIndex;
                    wrappedLines[lineCount] = text.substring(lineStart, lineEnd);
                    lineCount++;
                    lineStart = lineEnd + 1;
                    lineWidth = 0;
                    charIndex++;
                } else if (charIndex == charArray.length - 1)
                {
                    lineEnd = charIndex;
                    wrappedLines[lineCount] = text.substring(lineStart, lineEnd);
                    lineCount++;
                    lineStart = lineEnd + 1;
                    lineWidth = 0;
                    charIndex++;
                } else
                {
                    boolean spaceFound = false;
                    int charWidth = textFont.stringWidth(charArray[charIndex]);
                    int nextCharIndex;
                    
                    // Below index 7 lines break at word ends. For index 9, chosen for zh locales,
                    // nextCharIndex stays 0 and a line breaks wherever its width runs out.
                    if (languageIndex < 7)
                    {
                        nextCharIndex = 1;
                        
                        // Looks ahead from charIndex, adding widths, for the first space, '@' or
                        // '.' that still fits within width − 10. Example: at the G of "Game Rules"
                        // the space after "Game" is found with nextCharIndex 4, then raised to 5,
                        // so wordEnd is that space.
                        while (lineWidth + charWidth < width - 10)
                        {
                            if (charArray[charIndex].equals(" "))
                            {
                                spaceFound = true;
                                break;
                            }
                            
                            if (charIndex + nextCharIndex < charArray.length)
                            {
                                charWidth += textFont.stringWidth(charArray[charIndex + nextCharIndex]);
                                
                                if ((charArray[charIndex + nextCharIndex].equals(" ") || charArray[charIndex + nextCharIndex].equals("@") || charArray[charIndex + nextCharIndex].equals(".")) && lineWidth + charWidth < width - 10)
                                {
                                    spaceFound = true;
                                    nextCharIndex++;
                                    break;
                                }
                            }
                            
                            if (charIndex + nextCharIndex + 1 >= charArray.length)
                            {
                                break;
                            }
                            
                            nextCharIndex++;
                        }
                    } else
                    {
                        nextCharIndex = 0;
                    }
                    
                    int wordEnd = charIndex + nextCharIndex - 1;
                    lineWidth += textFont.stringWidth(charArray[charIndex]);
                    
                    // With a fitting delimiter the whole word up to it is taken at once, adding
                    // its widths; charIndex ends on the delimiter and the loop moves on to the
                    // next word.
                    if (languageIndex < 7 && spaceFound)
                    {
                        while (charIndex < wordEnd)
                        {
                            charIndex++;
                            lineWidth += textFont.stringWidth(charArray[charIndex]);
                        }
                    } else if (languageIndex < 7 && !spaceFound)
                    {
                        // A word that cannot end inside the box forces a break before the current
                        // character.
                        lineWidth = width;
                    }
                    
                    // The line ends before charIndex. Leading spaces are skipped, and the next
                    // line starts at the break character.
                    if (lineWidth >= width - 10)
                    {
                        lineEnd = charIndex;
                        
                        while (charArray[lineStart].equals(" ") && lineStart < lineEnd)
                        {
                            lineStart++;
                        }
                        
                        wrappedLines[lineCount] = text.substring(lineStart, lineEnd);
                        lineCount++;
                        
                        lineStart = lineEnd;
                        lineWidth = 0;
                    }
                }
            }
            needsReflow = false;
        }
        
        // Draws up to linesPerPage lines from scrollOffset, one font height apart; positions past
        // lineCount are skipped.
        for (int i = 0; i < linesPerPage; i++)
        {
            if (i + scrollOffset < lineCount)
            {
                graphics.drawString(wrappedLines[i + scrollOffset], x, y + i * fontHeight, 20);
            }
        }
    }

    /**
     * Shows the top-left width × height of bgImage at (x, y), used as the main menu's highlight
     * patch.
     */
    private static void drawBackgroundPatch(Graphics graphics, int imgIndex, int x, int y, int width, int height)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(bgImage, x, y - 0, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Shows one row of a vertically stacked sheet: clip to the cell, then draw the image raised by
     * row × height. For row 1 of the two-row confirmation image, its lower half appears at (x, y).
     */
    private static void drawImageRow(Graphics graphics, int row, int x, int y, int width, int height, Image image)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x, y - height * row, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Same technique, used for the word sheets: slice 5 of titleWordImage is drawn 5 × height
     * pixels higher so that slice lands in the clip.
     */
    private static void drawImageSlice(Graphics graphics, int row, int x, int y, int width, int height, Image image)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x, y - height * row, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Horizontal counterpart: shows column col by drawing the image col × width pixels to the
     * left.
     */
    private static void drawImageShiftLeft(Graphics graphics, int col, int x, int y, int width, int height, Image image)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - width * col, y, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Shifts the image left by col × width like drawImageShiftLeft; drawTimer uses it to pick
     * glyphs.
     */
    private static void drawImageShiftRight(Graphics graphics, int col, int x, int y, int width, int height, Image image)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - width * col, y, 20);
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Bottom-bar labels come from buttonSheetImage, five rows stacked, centred within
     * barButtonImage. leftX is the label x in the left bar, 640 − rightX the matching x in the
     * right bar, and 360 − rightY the label top in a bottom bar.
     */
    private static void drawNavButton(int buttonIndex, Graphics graphics)
    {
        int rightX = (barButtonImage.getWidth() - buttonSheetImage.getWidth()) / 2 + buttonSheetImage.getWidth();
        int rightY = (barButtonImage.getHeight() - buttonSheetImage.getHeight() / 5) / 2 + buttonSheetImage.getHeight() / 5;
        int leftX = (barButtonImage.getWidth() - buttonSheetImage.getWidth()) / 2;
        int cellHeight = buttonSheetImage.getHeight() / 5;
        int yesNoX = languageIndex == 9 ? 45 : 35;
        
        switch (buttonIndex) {
            case 0:
                graphics.setClip(leftX, 360 - rightY, buttonSheetImage.getWidth(), buttonSheetImage.getHeight() / 5);
                graphics.drawImage(buttonSheetImage, leftX, 360 - rightY - buttonIndex * cellHeight, 20);
                break;
            case 1:
                graphics.setClip(leftX, 360 - rightY, buttonSheetImage.getWidth(), buttonSheetImage.getHeight() / 5);
                graphics.drawImage(buttonSheetImage, leftX, 360 - rightY - buttonIndex * cellHeight, 20);
                break;
            case 2:
                graphics.setClip(640 - rightX, 360 - rightY, buttonSheetImage.getWidth(), buttonSheetImage.getHeight() / 5);
                graphics.drawImage(buttonSheetImage, 640 - rightX, 360 - rightY - buttonIndex * cellHeight, 20);
                break;
            case 3:
                graphics.setClip(640 - rightX, 360 - rightY, buttonSheetImage.getWidth(), buttonSheetImage.getHeight() / 5);
                graphics.drawImage(buttonSheetImage, 640 - rightX, 360 - rightY - buttonIndex * cellHeight, 20);
                break;
            // Label 4 uses row 4 and goes in the upper right bar, one label height plus 18 pixels
            // higher.
            case 4:
                graphics.setClip(640 - rightX, 360 - (rightY << 1) - 18, buttonSheetImage.getWidth(), buttonSheetImage.getHeight() / 5);
                graphics.drawImage(buttonSheetImage, 640 - rightX, 360 - (rightY << 1) - 18 - cellHeight * 4, 20);
                break;
            // Labels 5 and 6 use the two rows of yesNoImage, the top row on the left bar and the
            // bottom row on the right bar, shifted by yesNoX (45 for index 9, 35 otherwise).
            case 5:
                graphics.setClip(leftX + yesNoX, 360 - rightY, yesNoImage.getWidth(), yesNoImage.getHeight() / 2);
                graphics.drawImage(yesNoImage, leftX + yesNoX, 360 - rightY, 20);
                break;
            case 6:
                graphics.setClip(640 - rightX + yesNoX, 360 - rightY, yesNoImage.getWidth(), yesNoImage.getHeight() / 2);
                graphics.drawImage(yesNoImage, 640 - rightX + yesNoX, 360 - rightY - yesNoImage.getHeight() / 2, 20);
                break;
        }
        graphics.setClip(0, 0, 640, 360);
    }

    /**
     * Draws time as hh:mm:ss from a sheet of 11 glyphs, digits 0 to 9 then a separator at column
     * 10, with one pixel between glyphs. Hours wrap at 100.
     */
    private void drawTimer(Graphics graphics, int x, int y, long time, Image numbersImg)
    {
        int digitSpacing = numbersImg.getWidth() / 11 + 1;
        int digitWidth = numbersImg.getWidth() / 11;
        int digitHeight = numbersImg.getHeight();
        
        // Example: 3 725 000 ms is 3725 s, so seconds 5; 62 minutes gives minutes 2 and hours 1,
        // drawn as 01:02:05.
        long totalSeconds = time / 1000L;
        int seconds = (int)(totalSeconds % 60L);
        long totalMinutes = totalSeconds / 60L;
        int minutes = (int)(totalMinutes % 60L);
        long totalHours = totalMinutes / 60L;
        int hours = (int)(totalHours % 100L);
        
        drawImageShiftRight(graphics, hours / 10, x, y, digitWidth, digitHeight, numbersImg);
        drawImageShiftRight(graphics, hours % 10, x + digitSpacing, y, digitWidth, digitHeight, numbersImg);
        drawImageShiftRight(graphics, 10, x + 2 * digitSpacing, y, digitWidth, digitHeight, numbersImg);
        
        drawImageShiftRight(graphics, minutes / 10, x + digitSpacing * 3, y, digitWidth, digitHeight, numbersImg);
        drawImageShiftRight(graphics, minutes % 10, x + digitSpacing * 4, y, digitWidth, digitHeight, numbersImg);
        drawImageShiftRight(graphics, 10, x + 5 * digitSpacing, y, digitWidth, digitHeight, numbersImg);
        
        drawImageShiftRight(graphics, seconds / 10, x + digitSpacing * 6, y, digitWidth, digitHeight, numbersImg);
        drawImageShiftRight(graphics, seconds % 10, x + digitSpacing * 7, y, digitWidth, digitHeight, numbersImg);
    }

    /**
     * True when the slot is empty (0) or its stored time is longer; a tie is not a new best. With
     * 95 000 stored, finishing in 94 000 gives true and in 95 000 false.
     */
    private static boolean isNewBest(long time)
    {
        boolean result = false;
        int recordIndex = 0;
        
        if (boardMode == 0)
        {
            recordIndex = 0;
        } else if (boardMode == 1)
        {
            recordIndex = boardMode + subMode;
        } else if (boardMode == 2)
        {
            recordIndex = 2 * boardMode + subMode;
        }
        
        if (recordTimes[recordIndex] != 0 && recordTimes[recordIndex] > time)
        {
            result = true;
        } else if (recordTimes[recordIndex] == 0)
        {
            result = true;
        }
        
        return result;
    }

    /**
     * newRecord is decided from isNewBest on every frame, so the left-button handler on screen
     * 124 sees the result of the last frame drawn.
     */
    private void drawFinishScreen(Graphics graphics)
    {
        // While gameFinished is false only the background and left button are drawn.
        graphics.drawImage(promptBgImage, 0, 0, 20);
        
        if (gameFinished)
        {
            if (isNewBest(this.elapsedTime))
            {
                graphics.drawImage(newRecordImage, (640 - newRecordImage.getWidth()) / 2, (360 - newRecordImage.getHeight()) / 2 + 5, 20);
                newRecord = true;
            } else
            {
                graphics.drawImage(winImage, (640 - winImage.getWidth()) / 2 + 2, (360 - winImage.getHeight()) / 2 + 5, 20);
                newRecord = false;
            }
        }
        
        // Left bar with label 1, tested by isLeftButtonHit in the finish handler.
        graphics.drawImage(barButtonImage, 0, 360 - barButtonImage.getHeight(), 20);
        drawNavButton(1, graphics);
    }

    /**
     * Tiles bgPaths[imgIndex] over 640×360, loading it from the jar on each call; a negative index
     * or a failed load fills black instead.
     */
    private static void drawTiledBackground(Graphics graphics, int imgIndex)
    {
        byte row = 0;
        if (imgIndex < 0)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 640, 360);
            return;
        }
        
        try
        {
            Image img = Image.createImage(bgPaths[imgIndex]);
            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();
            
            // The ≤ tests add one extra row and column, so partial tiles cover the right and
            // bottom edges.
            while (row * imgHeight <= 360)
            {
                for (byte col = 0; col * imgWidth <= 640; col++)
                {
                    graphics.drawImage(img, col * imgWidth, row * imgHeight, 20);
                }
                row++;
            }
        } catch (IOException e)
        {
            System.out.println(new StringBuffer().append("Img not found:").append(bgPaths[imgIndex]).toString());
            graphics.setColor(0);
            graphics.fillRect(0, 0, 640, 360);
        }
    }

    public final byte getColorIndex()
    {
        return this.colorIndex;
    }

    /**
     * Draws the empty board at the top-left of the buffer: region-coloured cells, then half-cell
     * lines, then black cell lines over them.
     */
    private void drawGrid(Graphics graphics)
    {
        for (int col = 0; col < boardDims[boardMode][0] * boardDims[boardMode][1]; col++)
        {
            for (int row = 0; row < boardDims[boardMode][0] * boardDims[boardMode][1]; row++)
            {
                // Region parity groups columns by region width and rows by region height. For 6×6
                // (regions 3 wide, 2 tall), col 4, row 1 gives 4/3 + 1/2 = 1, the second colour
                // row.
                graphics.setColor(tileColors[(col / boardDims[boardMode][0] + row / boardDims[boardMode][1]) % 2][this.colorIndex]);
                // Cells are filled one pixel inside their grid lines, leaving room for the lines
                // drawn next.
                graphics.fillRect(1 + col * this.cellSize, 1 + row * this.cellSize, this.cellSize - 1, this.cellSize - 1);
            }
        }
        
        graphics.setColor(11908019);
        
        // 2 × side + 1 lines at half-cell steps mark the note sub-cells. For the even sizes
        // computeBoardLayout picks, every second one falls on a cell line that the black pass
        // below covers.
        for (int col = 0; col <= 2 * boardDims[boardMode][0] * boardDims[boardMode][1]; col++)
        {
            graphics.drawLine(0 + col * (cellSize / 2), 1, 0 + col * (cellSize / 2), 0 + boardDims[boardMode][0] * boardDims[boardMode][1] * cellSize - 2);
            graphics.drawLine(1, 0 + col * (cellSize / 2), 0 + boardDims[boardMode][0] * boardDims[boardMode][1] * cellSize - 2, 0 + col * (cellSize / 2));
        }
        
        graphics.setColor(0);
        
        // Black cell lines, side + 1 in each direction, drawn last so they sit on top.
        for (int col = 0; col <= boardDims[boardMode][0] * boardDims[boardMode][1]; col++)
        {
            graphics.drawLine(0 + col * cellSize, 0, 0 + col * cellSize, 0 + boardDims[boardMode][0] * boardDims[boardMode][1] * cellSize - 1);
            graphics.drawLine(0, 0 + col * cellSize, 0 + boardDims[boardMode][0] * boardDims[boardMode][1] * cellSize - 1, 0 + col * cellSize);
        }
    }

    /**
     * Paints one note sub-cell at half-cell position (x, y) inside cell (noteCol, noteRow). Bit 4
     * of paintFlags fills it white instead of the region colour. With tileNum ≥ 0, bit 8 or bit 1
     * draws the whole cell's digit tileOffset instead of the note digit tileNum.
     */
    protected final void drawCellBlock(int x, int y, int tileNum, byte paintFlags, int noteCol, int noteRow, byte tileOffset, boolean drawGrid)
    {
        if ((paintFlags & 4) == 0)
        {
            this.screenGraphics.setColor(tileColors[(noteCol / boardDims[boardMode][0] + noteRow / boardDims[boardMode][1]) % 2][this.colorIndex]);
            this.screenGraphics.fillRect(0 + x * (cellSize / 2) + 1, 0 + y * (cellSize / 2) + 1, cellSize / 2 - 1, cellSize / 2 - 1);
        } else
        {
            this.screenGraphics.setColor(16777215);
            this.screenGraphics.fillRect(0 + x * (cellSize / 2) + 1, 0 + y * (cellSize / 2) + 1, cellSize / 2 - 1, cellSize / 2 - 1);
        }
        
        if (tileNum >= 0)
        {
            this.screenGraphics.setClip(0 + x * (cellSize / 2) + 1, 0 + y * (cellSize / 2) + 1, cellSize / 2 - 1, cellSize / 2 - 1);
            
            // Bit 8 takes the digit from the first set of strips at digitTop and adds the round
            // marker when bit 2 is set.
            if ((paintFlags & 8) > 0)
            {
                this.screenGraphics.setClip(0 + cellOrigin(noteCol), 0 + cellOrigin(noteRow), cellSize - 1, cellSize - 1);
                // The strip holds digits 1 upward, each cellSize wide. For digit 5 in column 2 at
                // cellSize 40, the image is drawn at 80 − 160 = −80, so the clip from x 81 shows
                // image x 161 onward, inside the fifth glyph.
                this.screenGraphics.drawImage(digitsImage, 0 + noteCol * cellSize - (tileOffset - 1) * cellSize, 0 + noteRow * cellSize - this.digitTop, 20);
                
                if ((paintFlags & 2) > 0)
                {
                    this.screenGraphics.drawImage(roundImages[boardMode], 0 + cellOrigin(noteCol) + 2 + cellSize / 2, 0 + cellOrigin(noteRow) + 2 + cellSize / 2, 3);
                }
            } else if ((paintFlags & 1) > 0)
            {
                this.screenGraphics.setClip(0 + cellOrigin(noteCol), 0 + cellOrigin(noteRow), cellSize - 1, cellSize - 1);
                this.screenGraphics.drawImage(digitsImage, 0 + noteCol * cellSize - (tileOffset - 1) * cellSize, 0 + noteRow * cellSize - this.digitTop - this.digitBase, 20);
                
                if ((paintFlags & 2) > 0 && GameController.markMode != 3)
                {
                    // Anchor 3 is HCENTER|VCENTER, centring the marker on the cell.
                    this.screenGraphics.drawImage(tineImages[boardMode], 0 + cellOrigin(noteCol) + cellSize / 2, 0 + cellOrigin(noteRow) + cellSize / 2, 3);
                }
            } else if (tileNum > 0)
            {
                // Note digit: half-size glyphs from the second set at noteOffset, shifted tileNum
                // − 1 glyphs left. At cellSize 40 each note glyph is 20 pixels wide.
                this.screenGraphics.drawImage(digitsImage, 0 + x * (cellSize / 2) - (tileNum - 1) * (cellSize / 2), 0 + y * cellSize / 2 - this.digitBase - this.noteOffset - 1, 20);
            }
            
            this.screenGraphics.setClip(0, 0, 640, 360);
        }
    }

    /**
     * Full-flag form of drawCellBlock; drawCellBlock does not read the last argument.
     */
    protected final void drawCell(int x, int y, int tileNum, byte paintFlags, int noteCol, int noteRow, byte tileOffset)
    {
        this.drawCellBlock(x, y, tileNum, paintFlags, noteCol, noteRow, tileOffset, true);
    }

    /**
     * Centres the board size's square marker in cell (x, y); anchor 3 is HCENTER|VCENTER.
     */
    protected final void drawSquareMarker(int x, int y)
    {
        this.screenGraphics.drawImage(squareImages[boardMode], 0 + cellOrigin(x) - 1 + cellSize / 2, 0 + cellOrigin(y) - 1 + cellSize / 2, 3);
    }

    public final int getCellSize()
    {
        return this.cellSize;
    }

    /**
     * Repaints a whole cell: region colour, the square marker when bit 4 is set, and the two
     * half-cell lines in the colour drawGrid uses for them. Then a digit is drawn when tileNum >
     * 0.
     */
    protected final void drawCellWithNote(int col, int row, int tileNum, byte paintFlags, boolean drawGrid)
    {
        if ((paintFlags & 4) == 0)
        {
            this.screenGraphics.setColor(tileColors[(col / boardDims[boardMode][0] + row / boardDims[boardMode][1]) % 2][this.colorIndex]);
            this.screenGraphics.fillRect(0 + cellOrigin(col), 0 + cellOrigin(row), cellSize - 1, cellSize - 1);
            this.screenGraphics.setColor(11908019);
            this.screenGraphics.drawLine(0 + cellOrigin(col) + cellSize / 2 - 1, 0 + cellOrigin(row) + 1, 0 + cellOrigin(col) + cellSize / 2 - 1, 0 + cellOrigin(row) + (cellSize - 1));
            this.screenGraphics.drawLine(0 + cellOrigin(col) + 1, 0 + cellOrigin(row) + cellSize / 2 - 1, 0 + cellOrigin(col) + cellSize - 1, 0 + cellOrigin(row) + cellSize / 2 - 1);
        } else
        {
            this.screenGraphics.setColor(tileColors[(col / boardDims[boardMode][0] + row / boardDims[boardMode][1]) % 2][this.colorIndex]);
            this.screenGraphics.fillRect(0 + cellOrigin(col), 0 + cellOrigin(row), cellSize - 1, cellSize - 1);
            this.screenGraphics.drawImage(squareImages[boardMode], 0 + cellOrigin(col) - 1 + cellSize / 2, 0 + cellOrigin(row) - 1 + cellSize / 2, 3);
            this.screenGraphics.setColor(11908019);
            this.screenGraphics.drawLine(0 + cellOrigin(col) + cellSize / 2 - 1, 0 + cellOrigin(row) + 1, 0 + cellOrigin(col) + cellSize / 2 - 1, 0 + cellOrigin(row) + (cellSize - 1));
            this.screenGraphics.drawLine(0 + cellOrigin(col) + 1, 0 + cellOrigin(row) + cellSize / 2 - 1, 0 + cellOrigin(col) + cellSize - 1, 0 + cellOrigin(row) + cellSize / 2 - 1);
        }
        
        if (tileNum > 0)
        {
            this.screenGraphics.setClip(0 + cellOrigin(col), 0 + cellOrigin(row), cellSize - 1, cellSize - 1);
            
            // Bit 8 draws from the first set of strips with the round marker on bit 2; otherwise
            // the second set is used, with the tine marker on bit 2 unless markMode is 3.
            if ((paintFlags & 8) > 0)
            {
                this.screenGraphics.drawImage(digitsImage, 0 + col * cellSize - (tileNum - 1) * cellSize, 0 + row * cellSize - this.digitTop, 20);
                
                if ((paintFlags & 2) != 0)
                {
                    this.screenGraphics.drawImage(roundImages[boardMode], 0 + cellOrigin(col) + cellSize / 2, 0 + cellOrigin(row) + cellSize / 2, 3);
                }
            } else
            {
                this.screenGraphics.drawImage(digitsImage, 0 + col * cellSize - (tileNum - 1) * cellSize, 0 + row * cellSize - this.digitTop - this.digitBase, 20);
                this.noteActive = false;
                
                if ((paintFlags & 2) != 0)
                {
                    if (GameController.markMode != 3)
                    {
                        this.screenGraphics.drawImage(tineImages[boardMode], 0 + cellOrigin(col) + cellSize / 2, 0 + cellOrigin(row) + cellSize / 2, 3);
                    }
                    this.noteActive = true;
                }
            }
            
            this.screenGraphics.setClip(0, 0, 640, 360);
        } else
        {
            // Cells with tileNum ≤ 0 keep just their background and lines.
            this.handled = false;
        }
    }

    /**
     * Same as drawCellWithNote with the last argument true.
     */
    protected final void drawCellSimple(int x, int y, int tileNum, byte paintFlags)
    {
        this.drawCellWithNote(x, y, tileNum, paintFlags, true);
    }

    /**
     * Pixel offset of a cell's interior, just past its grid line: at cellSize 40, column 3 starts
     * at 121.
     */
    private int cellOrigin(int gridPos)
    {
        return gridPos * this.cellSize + 1;
    }
}
