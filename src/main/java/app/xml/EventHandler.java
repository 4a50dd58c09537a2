/*
 * Receives XmlEvent objects one at a time through its single handle method.
 */
package app.xml;

public interface EventHandler {

  public void handle(XmlEvent event);

}
