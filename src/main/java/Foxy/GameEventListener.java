/*
 * Callback for game events, each given as a type byte, a source object and six integer arguments.
 */
package Foxy;

public interface GameEventListener
{

    public abstract void  onEvent(byte eventType, Object source, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6);
}
