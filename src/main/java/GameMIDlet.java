/*
 * Starts the game: startApp, unless a screen already exists, starts a thread whose run builds the
 * GameScreen, shows it, links it back and starts the game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    private GameScreen canvas = null;
    private final Display display = Display.getDisplay(this);

    public void startApp() {
        // canvas is set only inside run, so a resume after setup starts no second thread.
        if (canvas == null) {
            (new Thread(this)).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void run() {
        canvas = new GameScreen();
        display.setCurrent(canvas);
        // The link back is set before startGame, so the game can already reach this MIDlet.
        canvas.midlet = this;
        canvas.startGame();
    }
}
