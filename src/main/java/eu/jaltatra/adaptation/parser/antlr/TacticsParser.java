/*
 * Xtext parser facade around the generated ANTLR parser. It marks whitespace and both comment
 * kinds as hidden tokens, builds an InternalTacticsParser bound to the injected grammar access,
 * and names TacticsModel as the default start rule.
 */
package eu.jaltatra.adaptation.parser.antlr;

import com.google.inject.Inject;

import eu.jaltatra.adaptation.parser.antlr.internal.InternalTacticsParser;
import eu.jaltatra.adaptation.services.TacticsGrammarAccess;

import org.eclipse.xtext.parser.antlr.AbstractAntlrParser;
import org.eclipse.xtext.parser.antlr.XtextTokenStream;

@SuppressWarnings("all")
public class TacticsParser extends AbstractAntlrParser {
	
	/**
	 * Injected through the TacticsGrammarAccess binding in the runtime module; setGrammarAccess
	 * can replace it, and createParser reads the current value each time.
	 */
	@Inject
	private TacticsGrammarAccess grammarAccess;
	
	@Override
	protected void setInitialHiddenTokens(XtextTokenStream tokenStream) {
		// These three rules are hidden from the start, so their tokens may appear between any
		// other tokens without grammar rules naming them.
		tokenStream.setInitialHiddenTokens("RULE_WS", "RULE_ML_COMMENT", "RULE_SL_COMMENT");
	}
	
	@Override
	protected InternalTacticsParser createParser(XtextTokenStream stream) {
		return new InternalTacticsParser(stream, getGrammarAccess());
	}
	
	@Override 
	protected String getDefaultRuleName() {
		return "TacticsModel";
	}
	
	public TacticsGrammarAccess getGrammarAccess() {
		return this.grammarAccess;
	}
	
	public void setGrammarAccess(TacticsGrammarAccess grammarAccess) {
		this.grammarAccess = grammarAccess;
	}
	
}
