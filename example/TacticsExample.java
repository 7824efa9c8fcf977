/*
 * Command-line driver for the Tactics language. The first argument is a .tactics file path, and
 * each later argument is a name=value measurement. It registers XMI support in the global
 * registries, then loads the file and validates it fully. It prints every issue and exits with
 * status 1 if any is an error. It then runs the generator into target/tql, prints the fetch query
 * for the model's first root object, and prints one insert statement per measurement.
 */
import com.google.inject.Guice;
import com.google.inject.Injector;

import eu.jaltatra.adaptation.TacticsStandaloneSetup;
import eu.jaltatra.adaptation.generator.TacticsGenerator;
import eu.jaltatra.adaptation.tactics.TacticsModel;

import java.io.File;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.generator.GeneratorContext;
import org.eclipse.xtext.generator.IGenerator2;
import org.eclipse.xtext.generator.JavaIoFileSystemAccess;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.resource.generic.AbstractGenericResourceRuntimeModule;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;

/**
 * Runs the Tactics language as its host does: loads and validates a .tactics file with its imported
 * XMI models, writes x.tql into target/tql, prints the fetch query and one measurement insert per
 * name=value argument.
 */
public class TacticsExample {

	public static void main(String[] args) {
		Injector injector = new TacticsStandaloneSetup().createInjectorAndDoEMFRegistration();
		// The host makes imported XMI files loadable and indexable, so their elements link by name.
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
		// The EMF factory lets the .xmi imports be parsed, and the service provider from the
		// generic module lets Xtext describe their elements. Both go into global registries and
		// have to be in place before the tactics file is loaded and validated below.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", new XMIResourceFactoryImpl());
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("xmi", xmi.getInstance(IResourceServiceProvider.class));

		XtextResourceSet resourceSet = injector.getInstance(XtextResourceSet.class);
		// The path is made absolute before it becomes a file URI, and passing true makes
		// getResource load the file at once, so args[0] must name an existing file.
		Resource resource = resourceSet.getResource(URI.createFileURI(new File(args[0]).getAbsolutePath()), true);
		List<Issue> issues = injector.getInstance(IResourceValidator.class).validate(resource, CheckMode.ALL, CancelIndicator.NullImpl);
		issues.forEach(System.out::println);
		// Only errors stop the run, with exit status 1; warnings and infos are printed above, and
		// generation still goes ahead.
		if (issues.stream().anyMatch(issue -> issue.getSeverity() == Severity.ERROR))
			System.exit(1);

		// The cast is needed because generateFetchQuery and generateInsertMeasurement belong to
		// TacticsGenerator, not to the IGenerator2 interface.
		TacticsGenerator generator = (TacticsGenerator) injector.getInstance(IGenerator2.class);
		JavaIoFileSystemAccess fsa = injector.getInstance(JavaIoFileSystemAccess.class);
		// The output path is relative, so it resolves against the working directory; the next
		// message assumes the generator names its file x.tql.
		fsa.setOutputPath("target/tql");
		generator.doGenerate(resource, fsa, new GeneratorContext());
		System.out.println("Wrote " + new File("target/tql/x.tql").getAbsolutePath());
		System.out.println(generator.generateFetchQuery((TacticsModel) resource.getContents().get(0)));
		for (int i = 1; i < args.length; i++) {
			// The limit of 2 keeps any further '=' in the value, so "a=b=c" gives name a and value
			// b=c; an argument without '=' leaves no second element to read.
			String[] measurement = args[i].split("=", 2);
			System.out.println(generator.generateInsertMeasurement(measurement[0], measurement[1]));
		}
	}
}
