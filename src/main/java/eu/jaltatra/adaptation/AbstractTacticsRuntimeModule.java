/*
 * Configures Guice bindings for the Tactics language on top of Xtext's DefaultRuntimeModule. The
 * base module calls these methods by name: a bindX method returns the implementation class for
 * type X, a provideX method returns a provider, and a configureX method adds named or constant
 * bindings through the Binder. configure loads the language properties first and keeps them in a
 * field that configureFileExtensions reads. Subclasses change an implementation by overriding the
 * matching bind method.
 */
package eu.jaltatra.adaptation;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.name.Names;

import eu.jaltatra.adaptation.generator.TacticsGenerator;
import eu.jaltatra.adaptation.parser.antlr.TacticsAntlrTokenFileProvider;
import eu.jaltatra.adaptation.parser.antlr.TacticsParser;
import eu.jaltatra.adaptation.parser.antlr.internal.InternalTacticsLexer;
import eu.jaltatra.adaptation.scoping.TacticsScopeProvider;
import eu.jaltatra.adaptation.serializer.TacticsSemanticSequencer;
import eu.jaltatra.adaptation.serializer.TacticsSyntacticSequencer;
import eu.jaltatra.adaptation.services.TacticsGrammarAccess;
import eu.jaltatra.adaptation.validation.TacticsConfigurableIssueCodesProvider;
import eu.jaltatra.adaptation.validation.TacticsValidator;

import java.util.Properties;

import org.eclipse.xtext.IGrammarAccess;
import org.eclipse.xtext.generator.IGenerator2;
import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.parser.ITokenToStringConverter;
import org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider;
import org.eclipse.xtext.parser.antlr.AntlrTokenToStringConverter;
import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;
import org.eclipse.xtext.parser.antlr.ITokenDefProvider;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.parser.antlr.LexerProvider;
import org.eclipse.xtext.resource.IContainer;
import org.eclipse.xtext.resource.IResourceDescriptions;
import org.eclipse.xtext.resource.containers.IAllContainersState;
import org.eclipse.xtext.resource.containers.ResourceSetBasedAllContainersStateProvider;
import org.eclipse.xtext.resource.containers.StateBasedContainerManager;
import org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions;
import org.eclipse.xtext.scoping.IGlobalScopeProvider;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.scoping.IgnoreCaseLinking;
import org.eclipse.xtext.scoping.impl.DefaultGlobalScopeProvider;
import org.eclipse.xtext.scoping.impl.ImportedNamespaceAwareLocalScopeProvider;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.serializer.impl.Serializer;
import org.eclipse.xtext.serializer.sequencer.ISemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ISyntacticSequencer;
import org.eclipse.xtext.service.DefaultRuntimeModule;
import org.eclipse.xtext.service.SingletonBinding;
import org.eclipse.xtext.validation.ConfigurableIssueCodesProvider;

@SuppressWarnings("all")
public abstract class AbstractTacticsRuntimeModule extends DefaultRuntimeModule {

	/**
	 * Null until configure runs; it then holds what was read from the Tactics.properties classpath
	 * resource, and stays null when that resource is absent.
	 */
	protected Properties properties = null;

	@Override
	public void configure(Binder binder) {
		// The properties must be loaded before super.configure, because that call runs the
		// configure methods below and configureFileExtensions reads this field.
		properties = tryBindProperties(binder, "eu/jaltatra/adaptation/Tactics.properties");
		super.configure(binder);
	}

	public void configureLanguageName(Binder binder) {
		binder.bind(String.class)
				.annotatedWith(Names.named("languageName"))
				.toInstance("eu.jaltatra.adaptation.Tactics");
	}

	public void configureFileExtensions(Binder binder) {
		// The default extension "tactics" is bound here only when the properties give no
		// file.extensions entry; when they do have one, no binding is made in this method.
		if (properties == null || properties.getProperty("file.extensions") == null)
			binder.bind(String.class)
					.annotatedWith(Names.named("file.extensions"))
					.toInstance("tactics");
	}

	public ClassLoader bindClassLoaderToInstance() {
		// getClass() returns the runtime class, so a subclass such as TacticsRuntimeModule
		// supplies its own class loader.
		return getClass().getClassLoader();
	}

	/**
	 * TacticsParser receives this grammar access through its injected field.
	 */
	public Class<? extends IGrammarAccess> bindIGrammarAccess() {
		return TacticsGrammarAccess.class;
	}

	public Class<? extends ISemanticSequencer> bindISemanticSequencer() {
		return TacticsSemanticSequencer.class;
	}

	public Class<? extends ISyntacticSequencer> bindISyntacticSequencer() {
		return TacticsSyntacticSequencer.class;
	}

	/**
	 * The generic Serializer does its work through the two sequencer bindings above.
	 */
	public Class<? extends ISerializer> bindISerializer() {
		return Serializer.class;
	}

	public Class<? extends IParser> bindIParser() {
		return TacticsParser.class;
	}

	public Class<? extends ITokenToStringConverter> bindITokenToStringConverter() {
		return AntlrTokenToStringConverter.class;
	}

	public Class<? extends IAntlrTokenFileProvider> bindIAntlrTokenFileProvider() {
		return TacticsAntlrTokenFileProvider.class;
	}

	public Class<? extends Lexer> bindLexer() {
		return InternalTacticsLexer.class;
	}

	/**
	 * AntlrTokenDefProvider takes its token names from the file that TacticsAntlrTokenFileProvider
	 * opens.
	 */
	public Class<? extends ITokenDefProvider> bindITokenDefProvider() {
		return AntlrTokenDefProvider.class;
	}

	public Provider<? extends InternalTacticsLexer> provideInternalTacticsLexer() {
		return LexerProvider.create(InternalTacticsLexer.class);
	}

	/**
	 * The unnamed Lexer binding, the lexer provider and this named runtime lexer all resolve to
	 * InternalTacticsLexer.
	 */
	public void configureRuntimeLexer(Binder binder) {
		binder.bind(Lexer.class)
				.annotatedWith(Names.named("org.eclipse.xtext.parser.antlr.Lexer.RUNTIME"))
				.to(InternalTacticsLexer.class);
	}

	/**
	 * Marked as an eager singleton, so a single validator instance is created when the injector is
	 * built rather than on first use.
	 */
	@SingletonBinding(eager = true)
	public Class<? extends TacticsValidator> bindTacticsValidator() {
		return TacticsValidator.class;
	}

	public Class<? extends ConfigurableIssueCodesProvider> bindConfigurableIssueCodesProvider() {
		return TacticsConfigurableIssueCodesProvider.class;
	}

	public Class<? extends IScopeProvider> bindIScopeProvider() {
		return TacticsScopeProvider.class;
	}

	/**
	 * Under the name that a declarative scope provider looks up, this binding gives it
	 * ImportedNamespaceAwareLocalScopeProvider as the delegate for references it does not scope
	 * itself.
	 */
	public void configureIScopeProviderDelegate(Binder binder) {
		binder.bind(org.eclipse.xtext.scoping.IScopeProvider.class)
				.annotatedWith(Names.named("org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider.delegate"))
				.to(ImportedNamespaceAwareLocalScopeProvider.class);
	}

	/**
	 * TacticsRuntimeModule overrides this with ImportUriGlobalScopeProvider, so this default
	 * applies only to other subclasses.
	 */
	public Class<? extends IGlobalScopeProvider> bindIGlobalScopeProvider() {
		return DefaultGlobalScopeProvider.class;
	}

	public void configureIgnoreCaseLinking(Binder binder) {
		// Binding false keeps name linking case-sensitive.
		binder.bindConstant()
				.annotatedWith(IgnoreCaseLinking.class)
				.to(false);
	}

	public Class<? extends IQualifiedNameProvider> bindIQualifiedNameProvider() {
		return DefaultDeclarativeQualifiedNameProvider.class;
	}

	/**
	 * The container manager gets visibility from the state provider bound next, which derives
	 * containers from the current resource set.
	 */
	public Class<? extends IContainer.Manager> bindIContainer$Manager() {
		return StateBasedContainerManager.class;
	}

	public Class<? extends IAllContainersState.Provider> bindIAllContainersState$Provider() {
		return ResourceSetBasedAllContainersStateProvider.class;
	}

	/**
	 * The plain binding and the persisted-descriptions binding both point at the resource-set
	 * based index, so the descriptions come from resources loaded in the same resource set.
	 */
	public void configureIResourceDescriptions(Binder binder) {
		binder.bind(IResourceDescriptions.class)
				.to(ResourceSetBasedResourceDescriptions.class);
	}

	public void configureIResourceDescriptionsPersisted(Binder binder) {
		binder.bind(IResourceDescriptions.class)
				.annotatedWith(Names.named("org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource.PERSISTED_DESCRIPTIONS"))
				.to(ResourceSetBasedResourceDescriptions.class);
	}

	/**
	 * Output generation from Tactics models is done by TacticsGenerator.
	 */
	public Class<? extends IGenerator2> bindIGenerator2() {
		return TacticsGenerator.class;
	}
}
