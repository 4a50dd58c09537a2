/*
 * Records an XML start-element event, passing the URI, names and locator to XmlEvent and keeping
 * its own copy of the attributes plus the ParserContext it came from.
 */
package app.xml;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.AttributesImpl;

import parser.ParserContext;

public class StartEvent extends XmlEvent {

  public final Attributes attributes;
  public final ParserContext parser;

  StartEvent(ParserContext parser, String uri, String localName, String qName, Attributes attributes, Locator locator) {
    super(uri, localName, qName, locator);
    // SAX attribute objects are only valid during the startElement call, so they are copied to
    // stay readable later.
    this.attributes = new AttributesImpl(attributes);
    this.parser = parser;
  }


  @Override
  public String toString() {
    // Example output: StartEvent(, then describe(), then a="1" b="2", then )  [3,7], using the
    // locator's line and column.
    StringBuilder retval = new StringBuilder("StartEvent(");

    retval.append(describe());

    if (attributes != null) {
      for (int i = 0; i < attributes.getLength(); i++) {
        if (i > 0)
          retval.append(' ');
        retval.append(attributes.getLocalName(i));
        retval.append("=\"");
        retval.append(attributes.getValue(i));
        retval.append("\"");
      }
    }

    retval.append(")").append("  [" + locator.getLineNumber() + "," + locator.getColumnNumber() + "]");

    return retval.toString();
  }

}
