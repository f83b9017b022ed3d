package net.ralrero.moteif;

/** The interface that receivers of messages implement; when a message
* of the right type is received, the onMessage method is called. 
*
* See also {@link net.ralrero.moteif.MoteInterface#addListener}.
*/
public interface MessageListener
{
    /** Called when a matching message has been received.
     * @param to the id that address was sent to
     * @param m the message
     */
  public void onMessage(int to, TinyMessage m);
}
