/*
 * Replaces the JVM's SAX parser factory in tests with a wrapper whose parsers always report local
 * names. It is found through META-INF/services and passes features straight through to the JVM's
 * built-in factory.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXException;

/**
 * Plays the platform's part for the SAX parser that svg-android asks for: Android's reports each
 * element's local name, which svg-android reads, while the JVM's does so only when it is namespace
 * aware. Named in META-INF/services of the test resources.
 */
public class NamespaceAwareSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance skips the service lookup, so this wrapper does not find itself again
	 * through META-INF/services.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Set on the delegate before each parser, because setNamespaceAware on this wrapper only
		// records the flag on the wrapper and is never passed on.
		factory.setNamespaceAware(true);
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
