/*
 * Opens the ANTLR token definitions file from the classpath through this class's loader, returning
 * null if it is missing.
 */
package eu.jaltatra.adaptation.parser.antlr;

import java.io.InputStream;

import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;

public class TacticsAntlrTokenFileProvider implements IAntlrTokenFileProvider {

	public InputStream getAntlrTokenFile() {
		ClassLoader classLoader = getClass().getClassLoader();
		return classLoader.getResourceAsStream("eu/jaltatra/adaptation/parser/antlr/internal/InternalTactics.tokens");
	}
}
