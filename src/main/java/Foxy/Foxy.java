/*
 * Runs the game as a MIDlet. The constructor has the canvas load its resources, and startApp shows
 * the canvas and starts its thread. quit stops the music before telling the platform the MIDlet is
 * finished.
 */
package Foxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Foxy extends MIDlet {
	
    private Display display = Display.getDisplay(this);
    private FoxyCanvas canvas = new FoxyCanvas(this);
    
    public Foxy() {
    	canvas.loadResources();
    }
    
    public void startApp() {
        try {
        	System.out.println("sad");
	        show(canvas);
	        canvas.startThread();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {}
    
    public final void quit() {
    	try {
    		canvas.stopMusic();
    		destroyApp(false);
    		// This is reached only if the two calls before it throw nothing, because every
    		// exception is swallowed.
    		notifyDestroyed();
    	} catch(Exception e) {}
    }
    
    public final void show(Displayable scr)
    {
    	display.setCurrent(scr);
    }
}
