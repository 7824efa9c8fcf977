/*
 * Empty abstract base that gives tactics scoping Xtext's delegating scope lookup.
 */
package eu.jaltatra.adaptation.scoping;

import org.eclipse.xtext.scoping.impl.DelegatingScopeProvider;

public abstract class AbstractTacticsScopeProvider extends DelegatingScopeProvider {
}
