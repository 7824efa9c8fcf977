/*
 * Checks the TQL that TacticsGenerator produces, using the fixture's example file and small
 * tactics built on the fixture header. Most tests render a model with generateTQL or doGenerate
 * and search the text for expected lines. Others call the generator's helpers directly for the
 * fetch query, measurement inserts, unique names and parameter value entities. The naming test
 * expects the first name it requests to come back unchanged, so it relies on this test instance's
 * generator not having handed that name out before.
 */
package eu.jaltatra.adaptation;

import static eu.jaltatra.adaptation.TacticsFixture.INJECTOR;
import static eu.jaltatra.adaptation.TacticsFixture.example;
import static eu.jaltatra.adaptation.TacticsFixture.model;
import static eu.jaltatra.adaptation.TacticsFixture.tactic;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.jaltatra.adaptation.generator.TacticsGenerator;
import eu.jaltatra.adaptation.tactics.TacticsModel;
import eu.jaltatra.resolution.resolutionModel.SetParam;

import java.util.List;

import org.eclipse.xtext.generator.GeneratorContext;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.generator.IGenerator2;
import org.eclipse.xtext.generator.InMemoryFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Pair;
import org.junit.jupiter.api.Test;

import ros.ParameterInteger;
import ros.RosFactory;

class TacticsGeneratorTest {

	private final TacticsGenerator generator = (TacticsGenerator) INJECTOR.getInstance(IGenerator2.class);

	/**
	 * Each expected line only has to be followed by a newline somewhere in the text, so it also
	 * matches the tail of a longer line; the failure message shows the whole text.
	 */
	private static void assertContainsLines(String text, String... lines) {
		for (String line : lines)
			assertTrue(text.contains(line + "\n"), line + " not in\n" + text);
	}

	@Test
	void writesTheInsertScriptOfTheExample() {
		InMemoryFileSystemAccess fsa = new InMemoryFileSystemAccess();
		generator.doGenerate(example(), fsa, new GeneratorContext());
		// InMemoryFileSystemAccess keys its files by output configuration name plus path, hence
		// DEFAULT_OUTPUT in front of x.tql.
		String tql = fsa.getTextFiles().get(IFileSystemAccess.DEFAULT_OUTPUT + "x.tql").toString();
		assertTrue(tql.startsWith("insert\n\n$ta_nav isa Tactic, has tactic_name \"Nav\", has tactic_period 5;\n"), tql);
		assertContainsLines(tql,
				"$f_eco isa Feature, has feature_name \"Eco\";",
				"$t_measured_light isa Term, has term_name \"t_measured_light\";",
				"$camera_node isa ROSNode, has node_name \"camera\";",
				"$tactic_rule_calm (tactic:$ta_nav, antecedent:$speed_lt, consequent:$f_turbo ) isa tactic_rule, has rule_name \"Calm\";",
				"$p__1 isa ParameterBoolean, has boolean_value true;",
				"$p__2 isa ParameterString, has string_value \"rgb\";",
				"$p_sp_color_mode (parameter_value: $p__2) isa parameter, has parameter_name \"color_mode\";",
				"$sp_color_mode (node: $camera_node, parameter: $p_sp_color_mode) isa set_nodes_parameters;",
				"$camera_resolution (resolution_action: $sp_color_mode, variant: $f_camera) isa variant_resolution;",
				"$res_RobotRes (tactic: $ta_nav, variant_resolution:$eco_resolution, variant_resolution:$turbo_resolution, "
						+ "variant_resolution:$camera_resolution, variant_resolution:$lidar_resolution) isa resolution_model, ",
				"    has resolution_model_name \"RobotRes\", has ros_system \"RobotSystem\";");
	}

	@Test
	void fetchesTheActionsOfTheTacticsValidRules() {
		String query = generator.generateFetchQuery(model(example()));
		// The query matches only rules of the Nav tactic that carry rule_valid true, and then
		// follows each consequent to its resolution actions.
		assertTrue(query.startsWith("match\n\t$t isa Tactic, has tactic_name \"Nav\";\n"
				+ "\t$r (tactic:$t, consequent:$c) isa tactic_rule, has rule_valid true;\n"), query);
		assertContainsLines(query,
				"\t\t$res_action (node: $rode, parameter: $parameter) isa! set_nodes_parameters;",
				"\t\t\t\t$findex (parameter_array: $parameter_value, parameter_value: $value) isa at_index;");
	}

	@Test
	void insertsAMeasurementIntoItsTerm() {
		// The measurement name becomes the term t_measured_battery, which is matched by name
		// before its term_value is inserted; 42.5 is written as given.
		assertEquals("match\n$t_measured_battery isa Term, has term_name \"t_measured_battery\";\n\n"
				+ "insert\n$t_measured_battery has term_value 42.5;\n", generator.generateInsertMeasurement("battery", 42.5));
	}

	@Test
	void nestsAConditionChainToTheRight() throws Exception {
		// The chain nests to the right whatever the operators: temp_gt AND (fan_eq OR load_ne).
		// Combined names take three characters from each operand, so or_fan_loa comes from fan_eq
		// and load_ne, and and_tem_or_ comes from temp_gt and or_fan_loa. The literal 40 gets its
		// own term, temp_gt_val.
		String tql = generator.generateTQL(model(tactic("rule Hot { if temp > 40 AND fan == 0 OR load != 1 then select(Eco) }")));
		assertContainsLines(tql,
				"$temp_gt_val isa Term, has term_name \"temp_gt_val\", has term_value 40;",
				"$temp_gt (lhs_term:$t_measured_temp, rhs_term: $temp_gt_val) isa inequality_expression, has operator \">\";",
				"$load_ne (lhs_term:$t_measured_load, rhs_term: $load_ne_val) isa inequality_expression, has operator \"!=\";",
				"$or_fan_loa (expression:$fan_eq, expression:$load_ne) isa or_expression;",
				"$and_tem_or_ (expression:$temp_gt, expression:$or_fan_loa) isa and_expression;",
				"$tactic_rule_hot (tactic:$ta_nav, antecedent:$and_tem_or_, consequent:$f_eco ) isa tactic_rule, has rule_name \"Hot\";");
	}

	@Test
	void numbersRepeatedNames() {
		// A repeated base name gets _1, _2 and so on in request order.
		assertEquals(List.of("x", "x_1", "x_2"), List.of(generator.makeUniqueName("x"), generator.makeUniqueName("x"), generator.makeUniqueName("x")));
	}

	@Test
	void describesAnArrayAsElementsAtZeroBasedIndexes() {
		// The first action of resolution 3 in the example is a SetParam whose value is a
		// three-element double array.
		SetParam gains = (SetParam) model(example()).getResolutionModel().getResolutions().get(3).getSelection_actions().get(0);
		Pair<CharSequence, String> entity = generator.ParamValueToValueEntity(gains.getValue());
		assertEquals("p_array_3", entity.getValue());
		// Each element gets a value entity named through the unique name p_ (giving p_, p__1,
		// p__2) and an at_index relation to the array carrying its position, 0 to 2.
		assertEquals("$p_array_3 isa ParameterArray;\n"
				+ "$p_ isa ParameterDouble, has double_value 0.1;\n"
				+ "$p_array_3_elem_0 (parameter_array: $p_array_3, parameter_value: $p_) isa at_index, has parameter_value_index 0;\n"
				+ "$p__1 isa ParameterDouble, has double_value 0.2;\n"
				+ "$p_array_3_elem_1 (parameter_array: $p_array_3, parameter_value: $p__1) isa at_index, has parameter_value_index 1;\n"
				+ "$p__2 isa ParameterDouble, has double_value 0.3;\n"
				+ "$p_array_3_elem_2 (parameter_array: $p_array_3, parameter_value: $p__2) isa at_index, has parameter_value_index 2;\n\n",
				entity.getKey().toString());
		assertEquals("ParameterDoubleArray", generator.NiceNameParamValueClass(gains.getValue()));
		// The value class and the declared parameter type are named in different styles for the
		// same double array.
		assertEquals("double_array", generator.NiceNameParamType(gains.getParam().getFrom().getType()));
	}

	@Test
	void setsAnIntegerParameter() {
		TacticsModel tactic = model(example());
		ParameterInteger three = RosFactory.eINSTANCE.createParameterInteger();
		// The integer replaces the value of the first SetParam in resolution 0 in the loaded model
		// only; the file on disk is left as it is.
		three.setValue(3);
		((SetParam) tactic.getResolutionModel().getResolutions().get(0).getSelection_actions().get(0)).setValue(three);
		assertContainsLines(generator.generateTQL(tactic), "$p_ isa ParameterInteger, has integer_value 3;",
				"$p_sp_max_speed (parameter_value: $p_) isa parameter, has parameter_name \"max_speed\";");
	}

	@Test
	void relatesAlternativesAndOrGroupsToTheirChildren() throws Exception {
		// No rules are given, so the script holds only what the header's models contribute, such
		// as the feature tree relations checked here.
		String tql = generator.generateTQL(model(tactic("")));
		assertContainsLines(tql,
				"$alt_f_mode (parent: $f_mode,", "\tchild: $f_eco, ", "\tchild: $f_turbo", ") isa alternative;\t",
				"$or_group_f_sensors (parent: $f_sensors, ", "\tchild: $f_camera, ", "\tchild: $f_lidar", ") isa or_group;\t");
		// The root feature Robot is nobody's child, and no group relation has it as parent.
		assertFalse(tql.contains("(parent: $f_robot"), tql);
	}

	@Test
	void declaresEachMeasurementOnceAlsoFromRuleSets() throws Exception {
		String tql = generator.generateTQL(model(tactic("rule A { if speed < 1 then select(Eco) }\n"
				+ "ruleset S { rule B priority 1 { if speed > 2 OR light < 3 then select(Turbo) } rule C priority 2 { select(Eco) } }")));
		// With limit -1, split keeps trailing empty strings, so the piece count minus one equals
		// the number of occurrences even when the pattern ends the text.
		assertEquals(1, tql.split("\\$t_measured_speed isa Term", -1).length - 1, tql);
		assertContainsLines(tql, "$t_measured_light isa Term, has term_name \"t_measured_light\";");
		// Rule B lives in ruleset S, and no relation named after it appears, while its speed and
		// light measurements are still declared.
		assertFalse(tql.contains("tactic_rule_b"), tql);
	}
}
