/*
 * Turns tactics model objects back into a sequence of grammar-tagged values so a model can be
 * written out as text. The sequence method dispatches on the object's classifier ID to one method
 * per type. Types with a fixed set of single-valued features first report any feature marked
 * transient, then feed each value through a SequenceFeeder. The remaining types go to the
 * inherited generic sequencer. The injected grammarAccess supplies the grammar element each value
 * is tied to.
 */
package eu.jaltatra.adaptation.serializer;

import com.google.inject.Inject;

import eu.jaltatra.adaptation.services.TacticsGrammarAccess;
import eu.jaltatra.adaptation.tactics.AtomicAction;
import eu.jaltatra.adaptation.tactics.AtomicActionDeselectFeature;
import eu.jaltatra.adaptation.tactics.AtomicActionSelectFeature;
import eu.jaltatra.adaptation.tactics.AtomicRule;
import eu.jaltatra.adaptation.tactics.AtomicRuleWithPriority;
import eu.jaltatra.adaptation.tactics.Condition;
import eu.jaltatra.adaptation.tactics.ConditionAction;
import eu.jaltatra.adaptation.tactics.Import;
import eu.jaltatra.adaptation.tactics.PureAction;
import eu.jaltatra.adaptation.tactics.RuleSet;
import eu.jaltatra.adaptation.tactics.TacticsModel;
import eu.jaltatra.adaptation.tactics.TacticsPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService.ValueTransient;

/**
 * Semantic sequencer for the tactics grammar.
 */
public class TacticsSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Injected grammar handles; the feeder pairs every value with one of these, so it must be set
	 * before any sequence method runs.
	 */
	@Inject
	private TacticsGrammarAccess grammarAccess;
	
	/**
	 * Each case casts to the type matching the classifier ID and returns, so only a miss on the
	 * package or the ID reaches the diagnostic at the end.
	 */
	@Override
	public void sequence(ISerializationContext context, EObject semanticObject) {
		// Classifier IDs are numbered per package, so the identity check against TacticsPackage
		// keeps an ID from another package from matching a case here.
		EPackage epackage = semanticObject.eClass().getEPackage();
		// A classifier ID with no case falls through to the invalid-context diagnostic.
		if (epackage == TacticsPackage.eINSTANCE)
			switch (semanticObject.eClass().getClassifierID()) {
			case TacticsPackage.ATOMIC_ACTION:
				sequence_AtomicAction(context, (AtomicAction) semanticObject); 
				return; 
			case TacticsPackage.ATOMIC_ACTION_DESELECT_FEATURE:
				sequence_AtomicActionDeselectFeature(context, (AtomicActionDeselectFeature) semanticObject); 
				return; 
			case TacticsPackage.ATOMIC_ACTION_SELECT_FEATURE:
				sequence_AtomicActionSelectFeature(context, (AtomicActionSelectFeature) semanticObject); 
				return; 
			case TacticsPackage.ATOMIC_RULE:
				sequence_AtomicRule(context, (AtomicRule) semanticObject); 
				return; 
			case TacticsPackage.ATOMIC_RULE_WITH_PRIORITY:
				sequence_AtomicRuleWithPriority(context, (AtomicRuleWithPriority) semanticObject); 
				return; 
			case TacticsPackage.CONDITION:
				sequence_Condition(context, (Condition) semanticObject); 
				return; 
			case TacticsPackage.CONDITION_ACTION:
				sequence_ConditionAction(context, (ConditionAction) semanticObject); 
				return; 
			case TacticsPackage.IMPORT:
				sequence_Import(context, (Import) semanticObject); 
				return; 
			case TacticsPackage.PURE_ACTION:
				sequence_PureAction(context, (PureAction) semanticObject); 
				return; 
			case TacticsPackage.RULE_SET:
				sequence_RuleSet(context, (RuleSet) semanticObject); 
				return; 
			case TacticsPackage.TACTICS_MODEL:
				sequence_TacticsModel(context, (TacticsModel) semanticObject); 
				return; 
			}
		// Without an error acceptor, an unhandled object produces neither output nor a report.
		if (errorAcceptor != null)
			errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
	/**
	 * Constraint:
	 *     variant=FeatureID
	 */
	protected void sequence_AtomicActionDeselectFeature(ISerializationContext context, AtomicActionDeselectFeature semanticObject) {
		// A transient variant is only reported; the feeder below still runs and receives whatever
		// value eGet returns.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The resolve flag is false, so eGet hands over an unresolved proxy as it stands instead
		// of resolving it while serializing.
		feeder.accept(grammarAccess.getAtomicActionDeselectFeatureAccess().getVariantFeatureIDTerminalRuleCall_2_0_1(), semanticObject.eGet(TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT, false));
		// finish emits the accepted values; values passed to accept before it are only collected.
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     variant=FeatureID
	 */
	protected void sequence_AtomicActionSelectFeature(ISerializationContext context, AtomicActionSelectFeature semanticObject) {
		// Same check as the deselect case: the variant feature is declared on the shared atomic
		// simple action type, so both action kinds use one literal.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// As with deselect, the variant goes in with the resolve flag false, tied to this rule's
		// own FeatureID call.
		feeder.accept(grammarAccess.getAtomicActionSelectFeatureAccess().getVariantFeatureIDTerminalRuleCall_2_0_1(), semanticObject.eGet(TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT, false));
		feeder.finish();
	}
	
	
	/**
	 * No fixed value order is written here; the generic sequencer works out the sequence from the
	 * context and the object.
	 */
	protected void sequence_AtomicAction(ISerializationContext context, AtomicAction semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (name=ID priorityValue=INT ruleBody=RuleBody)
	 */
	protected void sequence_AtomicRuleWithPriority(ISerializationContext context, AtomicRuleWithPriority semanticObject) {
		// The three checks are independent, so an object missing several features gets one
		// diagnostic per feature.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.ATOMIC_RULE_WITH_PRIORITY__NAME) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.ATOMIC_RULE_WITH_PRIORITY__NAME));
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.ATOMIC_RULE_WITH_PRIORITY__PRIORITY_VALUE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.ATOMIC_RULE_WITH_PRIORITY__PRIORITY_VALUE));
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.ATOMIC_RULE_WITH_PRIORITY__RULE_BODY) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.ATOMIC_RULE_WITH_PRIORITY__RULE_BODY));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Values must be accepted in the order of their grammar elements, here name, then
		// priority, then rule body.
		feeder.accept(grammarAccess.getAtomicRuleWithPriorityAccess().getNameIDTerminalRuleCall_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getAtomicRuleWithPriorityAccess().getPriorityValueINTTerminalRuleCall_3_0(), semanticObject.getPriorityValue());
		// The rule body is a parser rule call, so the nested object is fed as a whole and
		// sequenced by its own case.
		feeder.accept(grammarAccess.getAtomicRuleWithPriorityAccess().getRuleBodyRuleBodyParserRuleCall_5_0(), semanticObject.getRuleBody());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     (name=ID ruleBody=RuleBody)
	 */
	protected void sequence_AtomicRule(ISerializationContext context, AtomicRule semanticObject) {
		if (errorAcceptor != null) {
			// The name is checked through the adaptation rule literal, while the body uses the
			// atomic rule literal, because each feature is declared on a different class.
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.ADAPTATION_RULE__NAME) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.ADAPTATION_RULE__NAME));
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.ATOMIC_RULE__RULE_BODY) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.ATOMIC_RULE__RULE_BODY));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Name then body, matching the order of their grammar elements.
		feeder.accept(grammarAccess.getAtomicRuleAccess().getNameIDTerminalRuleCall_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getAtomicRuleAccess().getRuleBodyRuleBodyParserRuleCall_3_0(), semanticObject.getRuleBody());
		feeder.finish();
	}
	
	
	/**
	 * Handed to the generic sequencer, so no transient checks happen here.
	 */
	protected void sequence_ConditionAction(ISerializationContext context, ConditionAction semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Also handed to the generic sequencer with no checks of its own.
	 */
	protected void sequence_Condition(ISerializationContext context, Condition semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     importURI=STRING
	 */
	protected void sequence_Import(ISerializationContext context, Import semanticObject) {
		if (errorAcceptor != null) {
			// Only the import URI is required, so it is the single feature checked.
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.IMPORT__IMPORT_URI) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.IMPORT__IMPORT_URI));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The URI is fed as the value of the STRING terminal call.
		feeder.accept(grammarAccess.getImportAccess().getImportURISTRINGTerminalRuleCall_1_0(), semanticObject.getImportURI());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     atomicAction=AtomicAction
	 */
	protected void sequence_PureAction(ISerializationContext context, PureAction semanticObject) {
		if (errorAcceptor != null) {
			// The contained action is checked through the rule body literal, since that feature is
			// declared on the rule body type.
			if (transientValues.isValueTransient(semanticObject, TacticsPackage.Literals.RULE_BODY__ATOMIC_ACTION) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TacticsPackage.Literals.RULE_BODY__ATOMIC_ACTION));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The nested atomic action is fed through a parser rule call, so its own sequence case
		// writes its inner values.
		feeder.accept(grammarAccess.getPureActionAccess().getAtomicActionAtomicActionParserRuleCall_0(), semanticObject.getAtomicAction());
		feeder.finish();
	}
	
	
	/**
	 * Rule sets go to the generic sequencer.
	 */
	protected void sequence_RuleSet(ISerializationContext context, RuleSet semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The root model also goes to the generic sequencer rather than a fixed feeder sequence.
	 */
	protected void sequence_TacticsModel(ISerializationContext context, TacticsModel semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
}
