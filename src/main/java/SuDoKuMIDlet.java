/*
 * Runs a Sudoku game as a MIDlet and switches the display between a SudokuCanvas and a form where
 * the player enters a name for a new record. The constructor gets the Display and builds the
 * canvas. startApp creates the OK commands once, then shows whichever screen midletState selects.
 * showNameEntry builds the form and sets state 1. commandAction then passes the typed name to the
 * canvas and returns to it in state 0. Language, board mode and the record tables live in static
 * fields of SudokuCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class SuDoKuMIDlet extends MIDlet implements CommandListener {

    private Display display;
    private SudokuCanvas canvas;
    /**
     * Selects the screen: 0 is the canvas and 1 is the name form. Both startApp and commandAction
     * branch on it.
     */
    private int midletState = 0;
    private TextField text;
    private Form form;
    /**
     * Makes startApp create the commands only on its first call. On a resume they stay the same
     * objects that the form carries and that commandAction compares by reference.
     */
    private boolean started = false;
  private Command yesCommand;
    private Command soumettreCommand;
    private Command abgabeCommand;
    private Command inoltraCommand;
    private Command presentarAgainCommand;
    private Command soumettreAgainCommand;
    private Command presentarCommand;
    private Command tijiaoCommand;
    private Command tijiaoAgainCommand;
    private Command tijiaoThirdCommand;
    public SuDoKuMIDlet() {
        display = Display.getDisplay(this);
        canvas = new SudokuCanvas(this);

    }

    public void startApp() {
      GlomoRegStarter.start(this);
        System.getProperty("microedition.platform");
        if (started == false) {
            started = true;
            yesCommand = new Command("Yes", Command.OK, 1);
            soumettreCommand =  new Command("Soumettre", Command.OK, 1);
            abgabeCommand =  new Command("Abgabe", Command.OK, 1);
            inoltraCommand =  new Command("Inoltra", Command.OK, 1);
            presentarAgainCommand =  new Command("Presentar", Command.OK, 1);
            soumettreAgainCommand =  new Command("Soumettre", Command.OK, 1);
            presentarCommand =  new Command("Presentar", Command.OK, 1);
            tijiaoCommand =  new Command("提交", Command.OK, 1);
            tijiaoAgainCommand =  new Command("提交", Command.OK, 1);
            tijiaoThirdCommand =  new Command("提交", Command.OK, 1);
        }
        // On a resume in state 1 the same form object is shown again, so the name entry carries
        // on.
        switch (midletState) {
            case 0:
                canvas.setFullScreenMode(true);
                canvas.startGameThread();
                display.setCurrent(canvas);
                break;
            case 1:
                display.setCurrent(form);
                break;
        }
    }

    public void pauseApp() {
    }

    /**
     * Stops the game model and closes storage before clearing the display and telling the platform
     * the MIDlet is finished.
     */
    public void destroyApp(boolean unconditional) {
        SudokuCanvas.paused = false;
        canvas.gameModel.shutdown();
        canvas.storage.close();
        display.setCurrent(null);
        notifyDestroyed();
    }

    public final void showNameEntry() {
        // Language 9 gets Chinese labels and tijiaoThirdCommand. Index 0 and every other index get
        // the English form with yesCommand.
        if (SudokuCanvas.languageIndex == 0) {
            this.form = new Form("new record");
            // The name is limited to 6 characters of any text.
            this.text = new TextField("Enter your name!", "", 6, TextField.ANY);
            this.form.addCommand(this.yesCommand);
        } else {
            if (SudokuCanvas.languageIndex == 9) {
                this.form = new Form("新紀錄");
                this.text = new TextField("請輸入你的名字", "", 6, TextField.ANY);
                this.form.addCommand(this.tijiaoThirdCommand);
            } else {
                this.form = new Form("new record");
                this.text = new TextField("Enter your name!", "", 6, TextField.ANY);
                this.form.addCommand(this.yesCommand);
            }
        }
        // Set before the form is shown so that commandAction reads the typed text and a resume
        // after a pause returns to this form.
        this.midletState = 1;
        this.form.append(this.text);
        display.setCurrent(this.form);
        this.form.setCommandListener(this);
    }

    public final void exitGame() {

        SudokuCanvas.paused = false;
        destroyApp(true);

    }

    public void commandAction(Command c, Displayable d) {
    	// Ignores any command that is not one of the ten created in startApp, compared by
    	// reference.
    	if(c != this.yesCommand && c != this.soumettreCommand && c != this.abgabeCommand && c != this.inoltraCommand && c != this.presentarAgainCommand &&
    			c != this.soumettreAgainCommand && c != this.presentarCommand && c != this.tijiaoCommand && c != this.tijiaoAgainCommand
    			&& c != this.tijiaoThirdCommand) return; 
        switch (midletState) {
            case 0:
            	//no text box exists in this state
                int index = 0;
                if (SudokuCanvas.boardMode == 0) {
                    index = SudokuCanvas.boardMode;
                } else if (SudokuCanvas.boardMode == 1) {
                    index = SudokuCanvas.boardMode + SudokuCanvas.subMode;
                } else if (SudokuCanvas.boardMode == 2) {
                    index = 2 * SudokuCanvas.boardMode + SudokuCanvas.subMode;
                }

                canvas.screenState = 112;
                SudokuCanvas.recordNames[index] = ((TextBox) null).getString();
                SudokuCanvas.recordTimes[index] = canvas.elapsedTime;

                canvas.saveRecord(index);
                canvas.loadSettings();
                canvas.newRecord = false;
                SudokuCanvas.paused = false;
                display.setCurrent(canvas);
                break;
            case 1:
                String name = text.getString();
                // An empty name leaves the form up and the state at 1, so the player must type
                // something before the record is kept.
                if ("".equals(name) || name == null) {
                    break;
                } else {
                    canvas.recordName(name);
                    canvas.screenState = 112;
                    // Shown only after it has left screen 125, whose paint would open the form again.
                    display.setCurrent(canvas);
                    // Reset so that a later startApp shows the canvas instead of this form.
                    midletState = 0;
                    break;
                }
        }
    }
}
