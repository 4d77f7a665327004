/*
 * Callback interface that receives generic packets through onMessage and RemoteCommand objects
 * through onCommand.
 */
package battery;

public interface ResponseListener {
    public void onMessage(Packet message);
    public void onCommand(RemoteCommand command);
}
