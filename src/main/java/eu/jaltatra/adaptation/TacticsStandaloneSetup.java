package eu.jaltatra.adaptation;

/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 */
@SuppressWarnings("all")
public class TacticsStandaloneSetup extends TacticsStandaloneSetupGenerated {

	/**
	 * Registers the language in the global EMF registries. Calling it again re-registers the
	 * extension factories.
	 */
	public static void doSetup() {
		new TacticsStandaloneSetup().createInjectorAndDoEMFRegistration();
	}
}
