/*
 * Builds the Tactics injector and registers the language with EMF's global registries, so models
 * can be loaded without an OSGi runtime. createInjectorAndDoEMFRegistration sets up the common
 * terminals first, then creates the injector from TacticsRuntimeModule and passes it to register.
 */
package eu.jaltatra.adaptation;

import com.google.inject.Guice;
import com.google.inject.Injector;

import eu.jaltatra.adaptation.tactics.TacticsPackage;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.ISetup;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.eclipse.xtext.resource.IResourceFactory;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 */
@SuppressWarnings("all")
public class TacticsStandaloneSetupGenerated implements ISetup {

	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		TerminalsStandaloneSetup.doSetup();

		Injector injector = createInjector();
		register(injector);
		return injector;
	}

	public Injector createInjector() {
		return Guice.createInjector(new TacticsRuntimeModule());
	}

	public void register(Injector injector) {
		// The package is registered under its namespace URI only if that key is absent, so a
		// repeated setup keeps the first registered package.
		if (!EPackage.Registry.INSTANCE.containsKey("http://www.jaltatra.eu/adaptation/Tactics")) {
			EPackage.Registry.INSTANCE.put("http://www.jaltatra.eu/adaptation/Tactics", TacticsPackage.eINSTANCE);
		}
		IResourceFactory resourceFactory = injector.getInstance(IResourceFactory.class);
		IResourceServiceProvider serviceProvider = injector.getInstance(IResourceServiceProvider.class);
		// Both registries map the "tactics" extension, the same default that
		// configureFileExtensions binds; repeating the setup replaces these entries with the new
		// injector's services.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("tactics", resourceFactory);
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("tactics", serviceProvider);
	}
}
