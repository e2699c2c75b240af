package Foxy;

/**
 * Receives numbered events; what the six int arguments carry depends on eventType.
 */
public interface GameEventListener
{

    public abstract void  onEvent(byte eventType, Object source, int info163, int info1, int info2, int buttonType, int info3, int info4);
}
