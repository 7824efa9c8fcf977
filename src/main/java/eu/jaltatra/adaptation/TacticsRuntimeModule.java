/*
 * Concrete module that the standalone setup uses; it replaces the global scope provider with
 * ImportUriGlobalScopeProvider.
 */
package eu.jaltatra.adaptation;

import eu.jaltatra.adaptation.scoping.TacticsScopeProvider;

import org.eclipse.xtext.scoping.IGlobalScopeProvider;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.scoping.impl.ImportUriGlobalScopeProvider;

@SuppressWarnings("all")
public class TacticsRuntimeModule extends AbstractTacticsRuntimeModule {
	@Override
	public Class<? extends IGlobalScopeProvider> bindIGlobalScopeProvider() {
		return ImportUriGlobalScopeProvider.class;
	}

	/**
	 * Returns the same class as the base module, so this override has no effect.
	 */
	@Override
	public Class<? extends IScopeProvider> bindIScopeProvider() {
		return TacticsScopeProvider.class;
	}
}
