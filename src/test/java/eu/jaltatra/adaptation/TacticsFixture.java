/*
 * Shared test setup. It holds one injector for the Tactics language plus XMI registration done
 * once when the class initializes, and helpers that turn tactics text or the example file into
 * loaded resources. The tactic helper wraps rule text in a fixed header that names the Nav tactic
 * and the example's RobotFM and RobotRes models. The load helper places text in a resource under
 * the example directory, so its relative imports reach the XMI files there, and the model helper
 * casts the first root object of any such resource.
 */
package eu.jaltatra.adaptation;

import com.google.inject.Guice;
import com.google.inject.Injector;

import eu.jaltatra.adaptation.tactics.TacticsModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.resource.generic.AbstractGenericResourceRuntimeModule;

/**
 * Sets the language up as its host does, and loads tactics text as a file beside the example's XMI
 * models, so that its imports link to them.
 */
final class TacticsFixture {

	/**
	 * Declared before the static block, so by Java's textual initialization order the language
	 * setup runs before XMI support is registered.
	 */
	static final Injector INJECTOR = new TacticsStandaloneSetup().createInjectorAndDoEMFRegistration();

	static {
		Injector xmi = Guice.createInjector(new AbstractGenericResourceRuntimeModule() {
			@Override
			protected String getLanguageName() {
				return "xmi";
			}

			@Override
			protected String getFileExtensions() {
				return "xmi";
			}
		});
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", xmi.getInstance(IResourceServiceProvider.class));
	}

	static final String HEADER = "import \"features.xmi\"\nimport \"resolution.xmi\"\n"
			+ "tactic Nav {\n period 5\n featureModel RobotFM\n resolutionModel RobotRes\n";

	/** A tactic with the example's imports and models, and these rules. */
	static Resource tactic(String rules) throws IOException {
		// The rules sit inside the header's still open tactic brace, which the appended line
		// closes; an empty string gives a tactic with no rules.
		return load(INJECTOR.getInstance(XtextResourceSet.class), "test.tactics", HEADER + rules + "\n}\n");
	}

	static Resource load(XtextResourceSet resourceSet, String fileName, String text) throws IOException {
		// createResource only fixes the URI, here beside the example files, and reads nothing from
		// disk.
		Resource resource = resourceSet.createResource(URI.createFileURI(new File("example", fileName).getAbsolutePath()));
		// The text is loaded from its UTF-8 bytes with no load options, so the named file need not
		// exist.
		resource.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		return resource;
	}

	static Resource example() {
		XtextResourceSet resourceSet = INJECTOR.getInstance(XtextResourceSet.class);
		// The example is read from disk relative to the working directory, in a resource set newly
		// asked from the injector.
		return resourceSet.getResource(URI.createFileURI(new File("example/robot.tactics").getAbsolutePath()), true);
	}

	static TacticsModel model(Resource resource) {
		return (TacticsModel) resource.getContents().get(0);
	}
}
