/*
 * Checks the Tactics language front end on the example file and on small tactics from the fixture.
 * It covers parsing, linking to the imported feature and resolution models, validation errors, a
 * serialize-and-reparse round trip, and the scope offered for select. Syntax errors are checked
 * both in a resource's own error list and as validator issues of severity ERROR, through the
 * errors helper.
 */
package eu.jaltatra.adaptation;

import static eu.jaltatra.adaptation.TacticsFixture.INJECTOR;
import static eu.jaltatra.adaptation.TacticsFixture.example;
import static eu.jaltatra.adaptation.TacticsFixture.model;
import static eu.jaltatra.adaptation.TacticsFixture.tactic;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltatra.adaptation.tactics.AtomicRule;
import eu.jaltatra.adaptation.tactics.AtomicSimpleAction;
import eu.jaltatra.adaptation.tactics.ConditionAction;
import eu.jaltatra.adaptation.tactics.LogicalOperator;
import eu.jaltatra.adaptation.tactics.MathOperator;
import eu.jaltatra.adaptation.tactics.RuleSet;
import eu.jaltatra.adaptation.tactics.TacticsModel;
import eu.jaltatra.adaptation.tactics.TacticsPackage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;
import org.junit.jupiter.api.Test;

class TacticsLanguageTest {

	/**
	 * Runs every check mode and keeps only ERROR issues, so warnings never change the counts
	 * asserted below.
	 */
	private static List<Issue> errors(Resource resource) {
		List<Issue> errors = new ArrayList<>();
		for (Issue issue : INJECTOR.getInstance(IResourceValidator.class).validate(resource, CheckMode.ALL, CancelIndicator.NullImpl))
			if (issue.getSeverity() == Severity.ERROR)
				errors.add(issue);
		return errors;
	}

	@Test
	void parsesTheExample() {
		Resource resource = example();
		assertTrue(resource.getErrors().isEmpty(), resource.getErrors().toString());
		TacticsModel model = model(resource);
		assertEquals("Nav", model.getName());
		assertEquals(5, model.getPeriod());
		AtomicRule lowBattery = (AtomicRule) model.getAdaptationRules().get(0);
		ConditionAction body = (ConditionAction) lowBattery.getRuleBody();
		assertEquals(MathOperator.LT, body.getCondition().getOperator());
		// The condition's second term nests another term, whose value holds the negative literal
		// as text, "-3".
		assertEquals("-3", body.getCondition().getSecondTerm().getSecondTerm().getValue());
		// The fourth adaptation rule of the example is a ruleset, and its second atomic rule has
		// priority 2.
		RuleSet speeds = (RuleSet) model.getAdaptationRules().get(3);
		assertEquals(2, speeds.getAtomicRules().get(1).getPriorityValue());
	}

	@Test
	void reportsASyntaxErrorAsAResourceError() throws Exception {
		// A comparison with no right operand fails to parse, which shows up in the resource's own
		// error list without any validation run.
		assertFalse(tactic("rule R { if speed < then select(Eco) }").getErrors().isEmpty());
	}

	@Test
	void linksImportedModelsByNameAndSelectToALeaf() {
		TacticsModel model = model(example());
		assertEquals("RobotFM", model.getFeatureModel().getName());
		assertEquals("RobotSystem", model.getResolutionModel().getRossystem().getName());
		AtomicRule calm = (AtomicRule) model.getAdaptationRules().get(1);
		assertEquals("Turbo", ((AtomicSimpleAction) calm.getRuleBody().getAtomicAction().getActions().get(0)).getVariant().getName());
	}

	@Test
	void validatesAGoodFileWithoutIssuesAndReportsSyntaxAndLinkingErrors() throws Exception {
		assertEquals(List.of(), errors(example()));
		// The unclosed select call gives exactly one error.
		assertEquals(1, errors(tactic("rule R { select(Eco }")).size());
		// Mode is a group feature, not a leaf, so select cannot link to it, and the error message
		// quotes its name.
		List<Issue> nonLeaf = errors(tactic("rule R { select(Mode) }"));
		assertEquals(1, nonLeaf.size());
		assertTrue(nonLeaf.get(0).getMessage().contains("'Mode'"), nonLeaf.get(0).getMessage());
	}

	@Test
	void serializesToTextThatParsesBackToTheSameModel() throws Exception {
		Resource resource = example();
		// A copy has no node model, so the sequencers alone write its text.
		Resource copy = resource.getResourceSet().createResource(resource.getURI().trimSegments(1).appendSegment("copy.tactics"));
		copy.getContents().add(EcoreUtil.copy(model(resource)));
		String text = INJECTOR.getInstance(ISerializer.class).serialize(model(copy));
		// Parsing the text in the same resource set lets its imports reuse the XMI models already
		// loaded there.
		Resource parsed = TacticsFixture.load((XtextResourceSet) resource.getResourceSet(), "parsed.tactics", text);
		assertTrue(parsed.getErrors().isEmpty(), text + parsed.getErrors());
		// Cross-references of a freshly parsed resource stay proxies until resolved, and resolving
		// them first lets EcoreUtil.equals compare them with the objects the original links to.
		EcoreUtil.resolveAll(parsed);
		assertTrue(EcoreUtil.equals(model(resource), model(parsed)), text);
	}

	@Test
	void offersOnlyTheLeavesOfTheFeatureTreeInTreeOrder() throws Exception {
		TacticsModel model = model(tactic("rule R { select(Eco) }"));
		EObject action = ((AtomicRule) model.getAdaptationRules().get(0)).getRuleBody().getAtomicAction().getActions().get(0);
		List<String> names = new ArrayList<>();
		for (IEObjectDescription element : INJECTOR.getInstance(IScopeProvider.class)
				.getScope(action, TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT).getAllElements())
			names.add(element.getName().toString());
		// Only leaves appear, ordered as the feature tree lists them; Robot, Mode and Sensors are
		// left out.
		assertEquals(List.of("Eco", "Turbo", "Camera", "Lidar"), names);
	}
}
