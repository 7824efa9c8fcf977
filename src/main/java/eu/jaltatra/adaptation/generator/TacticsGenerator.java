/*
 * Turns a parsed tactics model into TypeQL text. compile builds one insert block that declares the
 * tactic, its feature tree, measured terms, ROS nodes, rule expressions and variant resolutions;
 * generateFetchQuery and generateInsertMeasurement build the matching read and update queries.
 * Each TypeQL variable name comes from a name_a_* or nameA* helper, which caches one name per
 * model object and takes a numbered suffix from the shared nameMap counter, so every later
 * reference to an object reuses the variable declared for it. Inside compile, declarations are
 * emitted before the relations that use them, and that order must be kept. These caches are never
 * cleared, so one instance keeps numbering across every model it compiles; only uniqueMeasurements
 * is reset for each model.
 */
package eu.jaltatra.adaptation.generator;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import eu.jaltatra.adaptation.tactics.AdaptationRule;
import eu.jaltatra.adaptation.tactics.AtomicRule;
import eu.jaltatra.adaptation.tactics.AtomicRuleWithPriority;
import eu.jaltatra.adaptation.tactics.AtomicSimpleAction;
import eu.jaltatra.adaptation.tactics.Condition;
import eu.jaltatra.adaptation.tactics.ConditionAction;
import eu.jaltatra.adaptation.tactics.LogicalOperator;
import eu.jaltatra.adaptation.tactics.MathOperator;
import eu.jaltatra.adaptation.tactics.RuleBody;
import eu.jaltatra.adaptation.tactics.RuleSet;
import eu.jaltatra.adaptation.tactics.TacticsModel;
import eu.jaltatra.resolution.resolutionModel.Reconfiguration;
import eu.jaltatra.resolution.resolutionModel.Resolution;
import eu.jaltatra.resolution.resolutionModel.ResolutionModel;
import eu.jaltatra.resolution.resolutionModel.SetLifecycle;
import eu.jaltatra.resolution.resolutionModel.SetParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.generator.AbstractGenerator;
import org.eclipse.xtext.generator.IFileSystemAccess2;
import org.eclipse.xtext.generator.IGeneratorContext;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.IteratorExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Pair;
import org.eclipse.xtext.xbase.lib.Procedures;
import org.eclipse.xtext.xbase.lib.XbaseGenerated;

import ros.ParameterArrayType;
import ros.ParameterBoolean;
import ros.ParameterBooleanType;
import ros.ParameterDouble;
import ros.ParameterDoubleType;
import ros.ParameterInteger;
import ros.ParameterSequence;
import ros.ParameterString;
import ros.ParameterStringType;
import ros.ParameterType;
import ros.ParameterValue;

import system.RosNode;

import uma.caosd.rhea.BasicFMmetamodel.Alternative;
import uma.caosd.rhea.BasicFMmetamodel.Feature;
import uma.caosd.rhea.BasicFMmetamodel.FeatureModel;
import uma.caosd.rhea.BasicFMmetamodel.OrGroup;

@SuppressWarnings("all")
public class TacticsGenerator extends AbstractGenerator {
  /**
   * Written after a $ in generateFetchQuery as the variable of the at_index relation, whose
   * parameter_value_index is fetched.
   */
  public static final String INDEX_VAR = "findex";
  
  /**
   * Written after a $ in generateFetchQuery as the variable for the node role of
   * set_nodes_parameters, whose node_name is fetched.
   */
  public static final String NODE_VAR = "rode";
  
  /**
   * Label of the nested subquery in generateFetchQuery that lists each array element with its
   * index.
   */
  public static final String SUBQUERY_NAME = "param_values";
  
  /**
   * Counts how many times makeUniqueName has handed out each base name; the stored value is the
   * suffix that the next request for that base gets.
   */
  private final Map<String, Integer> nameMap = CollectionLiterals.<String, Integer>newHashMap();
  
  /**
   * One variable name per Condition object, so inequality and buildExpression emit and reference
   * the same name for a condition.
   */
  private final Map<Condition, String> conditionNames = CollectionLiterals.<Condition, String>newHashMap();
  
  /**
   * Logical-expression names, keyed by the pair of operand names only. name_a_logop is called once
   * in buildExpression and again inside logic_op, and this cache makes both calls return the same
   * name.
   */
  private final Map<Pair<String, String>, String> logicNames = CollectionLiterals.<Pair<String, String>, String>newHashMap();
  
  /**
   * One name per SetParam. It is also the suffix of the $p_ parameter variable that
   * compileParameter declares and compileReconfiguration references.
   */
  private final Map<SetParam, String> setparamNames = CollectionLiterals.<SetParam, String>newHashMap();
  
  /**
   * One name per Resolution. compile fixes these names first, while it builds resolutionLines, and
   * compileSingleResolution later reuses them.
   */
  private final Map<Resolution, String> resolutionNames = CollectionLiterals.<Resolution, String>newHashMap();
  
  /**
   * One name per RosNode. registerNodes declares it and each set_nodes_parameters relation
   * references it.
   */
  private final Map<RosNode, String> nodeNames = CollectionLiterals.<RosNode, String>newHashMap();
  
  /**
   * One name per ParameterValue object, so a value's declaration and its at_index relation agree
   * on the variable.
   */
  private final Map<ParameterValue, String> paramvalNames = CollectionLiterals.<ParameterValue, String>newHashMap();
  
  /**
   * One name per ParameterSequence, used for the ParameterArray entity and as the prefix of its
   * at_index relation variables.
   */
  private final Map<ParameterSequence, String> paramseqNames = CollectionLiterals.<ParameterSequence, String>newHashMap();
  
  /**
   * One name per Feature, shared by the declarations in registerFeatures, the group relations,
   * rule consequents and variant resolutions.
   */
  private final Map<Feature, String> featureNames = CollectionLiterals.<Feature, String>newHashMap();
  
  /**
   * Alternative relation names, built on the feature's own cached name.
   */
  private final Map<Alternative, String> altNames = CollectionLiterals.<Alternative, String>newHashMap();
  
  /**
   * Or-group relation names, built on the feature's own cached name.
   */
  private final Map<OrGroup, String> orGroupNames = CollectionLiterals.<OrGroup, String>newHashMap();
  
  /**
   * Filled anew by registerMeasurements for each compiled model. A HashSet gives no fixed
   * declaration order.
   */
  public final HashSet<String> uniqueMeasurements = CollectionLiterals.<String>newHashSet();
  
  @Override
  public void doGenerate(final Resource resource, final IFileSystemAccess2 fsa, final IGeneratorContext context) {
    // Filters the whole content tree rather than just the roots, so it also finds TacticsModel
    // objects nested anywhere in the resource.
    final Iterable<TacticsModel> filtered = Iterables.<TacticsModel>filter(IteratorExtensions.<EObject>toIterable(resource.getAllContents()), TacticsModel.class);
    for (final TacticsModel tacticsModel : filtered) {
      CharSequence _compile = this.compile(tacticsModel);
      // Every model found is written under the same file name, x.tql.
      fsa.generateFile("x.tql", _compile);
    }
  }
  
  /**
   * Returns the same text that doGenerate writes, as a string, for callers that have no file
   * system access.
   */
  public String generateTQL(final TacticsModel t) {
    return this.compile(t).toString();
  }
  
  /**
   * Builds a query for the named tactic. It matches that tactic's rules that carry rule_valid
   * true, follows the tactic's resolution_model to the variant_resolution whose variant is the
   * rule's consequent, and fetches, for that resolution's action, the node and parameter names.
   * Under SUBQUERY_NAME it also fetches each array element with its index. isa! limits matches to
   * exactly set_nodes_parameters and ParameterArray, so only array-valued parameters produce
   * subquery entries.
   */
  public String generateFetchQuery(final TacticsModel t) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("match");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("$t isa Tactic, has tactic_name \"");
    String _name = t.getName();
    // The tactic name is placed between quotes as written, so it must not itself contain a double
    // quote.
    _builder.append(_name, "\t");
    _builder.append("\";");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("$r (tactic:$t, consequent:$c) isa tactic_rule, has rule_valid true;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("(tactic:$t, variant_resolution:$vr) isa resolution_model;");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("$vr (resolution_action:$res_action, variant: $c) isa variant_resolution;");
    _builder.newLine();
    _builder.append("fetch");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("set_parameter_action:{");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("match");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.append("$res_action (node: $");
    _builder.append(TacticsGenerator.NODE_VAR, "\t\t");
    _builder.append(", parameter: $parameter) isa! set_nodes_parameters;");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("fetch");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.append("$");
    _builder.append(TacticsGenerator.NODE_VAR, "\t\t");
    _builder.append(": node_name;");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t");
    _builder.append("$parameter: parameter_name;");
    _builder.newLine();
    _builder.append("\t\t\t\t");
    _builder.append(TacticsGenerator.SUBQUERY_NAME, "\t\t\t\t");
    _builder.append(": {");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t\t");
    _builder.append("match");
    _builder.newLine();
    _builder.append("\t\t\t\t");
    _builder.append("$parameter (parameter_value: $parameter_value) isa parameter;                      ");
    _builder.newLine();
    _builder.append("\t\t\t\t");
    _builder.append("$parameter_value isa! ParameterArray;");
    _builder.newLine();
    _builder.append("\t\t\t\t");
    _builder.append("$");
    _builder.append(TacticsGenerator.INDEX_VAR, "\t\t\t\t");
    _builder.append(" (parameter_array: $parameter_value, parameter_value: $value) isa at_index;");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t\t");
    _builder.append("fetch");
    _builder.newLine();
    _builder.append("\t\t\t\t");
    _builder.append("$");
    _builder.append(TacticsGenerator.INDEX_VAR, "\t\t\t\t");
    _builder.append(": parameter_value_index;");
    _builder.newLineIfNotEmpty();
    _builder.append("\t\t\t");
    _builder.append("$value: attribute;");
    _builder.newLine();
    _builder.append("\t\t");
    _builder.append("};");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("};");
    _builder.newLine();
    return _builder.toString();
  }
  
  /**
   * Builds an update that finds the Term that registerMeasurements declared for a measurement and
   * inserts a term_value on it, so the term name t_measured_<name> must match that declaration.
   * For ("speed", 3.5) it matches term_name "t_measured_speed" and inserts has term_value 3.5. The
   * value goes in through toString without quoting, so its string form must already be a valid
   * TypeQL literal, and a null value fails at toString.
   */
  public String generateInsertMeasurement(final String measurement_name, final Object measurement_value) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("match");
    _builder.newLine();
    _builder.append("$t_measured_");
    _builder.append(measurement_name);
    _builder.append(" isa Term, has term_name \"t_measured_");
    _builder.append(measurement_name);
    _builder.append("\";");
    _builder.newLineIfNotEmpty();
    _builder.newLine();
    _builder.append("insert");
    _builder.newLine();
    _builder.append("$t_measured_");
    _builder.append(measurement_name);
    _builder.append(" has term_value ");
    String _string = measurement_value.toString();
    _builder.append(_string);
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder.toString();
  }
  
  /**
   * Returns the base name unchanged the first time, then base_1, base_2 and so on. For "f_nav",
   * successive calls return f_nav, f_nav_1 and f_nav_2, and nameMap holds 1, 2 and 3 after each
   * call.
   */
  public String makeUniqueName(final String name) {
    String _switchResult = null;
    Integer num = this.nameMap.get(name);
    boolean _matched = false;
    if (!_matched) {
      // A base name with no entry yet counts as 0, which selects the unsuffixed form below.
      if (Objects.equal(num, null)) {
        _matched=true;
        num = Integer.valueOf(0);
      }
    }
    boolean _matched_1 = false;
    if (!_matched_1) {
      if (Objects.equal(num, Integer.valueOf(0))) {
        _matched_1=true;
        _switchResult = name;
      }
    }
    if (!_matched_1) {
      _switchResult = ((name + "_") + num);
    }
    final String name_num = _switchResult;
    // Stores the next suffix to use, so the count for a base only ever grows.
    this.nameMap.put(name, Integer.valueOf(((num).intValue() + 1)));
    return name_num;
  }
  
  /**
   * Builds <measurement>_<operator name>, both lowercased, made unique once per Condition and
   * cached. For measurement Speed and an operator named X, the first such condition gets speed_x
   * and a second, distinct one gets speed_x_1. Repeat calls for the same object return its cached
   * name.
   */
  public String name_a_condition(final Condition c) {
    final Function<Condition, String> _function = (Condition it) -> {
      String _measurement = c.getMeasurement();
      String _lowerCase = _measurement.toLowerCase();
      String _plus = (_lowerCase + "_");
      String _lowerCase_1 = c.getOperator().getName().toLowerCase();
      String nameWithoutNumber = (_plus + _lowerCase_1);
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.conditionNames.computeIfAbsent(c, _function);
  }
  
  /**
   * Emits two lines for one comparison: a Term named <name>_val that holds the condition's literal
   * value, and an inequality_expression relation whose left term is $t_measured_<measurement>,
   * declared earlier by registerMeasurements. The measurement is used as written, not lowercased,
   * matching measurementTQLDeclaration. The value string is inserted unquoted, and the operator
   * attribute takes the operator's string form, while the variable name uses getName().
   */
  private CharSequence inequality(final Condition c) {
    CharSequence _xblockexpression = null;
    {
      final String measure = c.getMeasurement();
      final MathOperator operator = c.getOperator();
      final String name = this.name_a_condition(c);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("$");
      _builder.append(name);
      _builder.append("_val isa Term, has term_name \"");
      _builder.append(name);
      _builder.append("_val\", has term_value ");
      String _value = c.getValue();
      _builder.append(_value);
      _builder.append(";");
      _builder.newLineIfNotEmpty();
      _builder.append("$");
      _builder.append(name);
      _builder.append(" (lhs_term:$t_measured_");
      _builder.append(measure);
      _builder.append(", rhs_term: $");
      _builder.append(name);
      _builder.append("_val) isa inequality_expression, has operator \"");
      _builder.append(operator);
      _builder.append("\";");
      _builder.newLineIfNotEmpty();
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Builds <op literal>_<first three chars of lhs>_<first three chars of rhs>, lowercased. For a
   * literal And with operands speed_x and battery_y, the name is and_spe_bat. Math.min keeps the
   * substring in range when an operand name has fewer than three characters. The cache key is the
   * operand pair, not the operator.
   */
  private String name_a_logop(final LogicalOperator logicalOp, final String lhs_name, final String rhs_name) {
    int _min = Math.min(3, lhs_name.length());
    final String lhs_short_name = lhs_name.substring(0, _min);
    int _min_1 = Math.min(3, rhs_name.length());
    final String rhs_short_name = rhs_name.substring(0, _min_1);
    final Function<Pair<String, String>, String> _function = (Pair<String, String> p) -> {
      String _lowerCase = logicalOp.getLiteral().toLowerCase();
      String _plus = (_lowerCase + "_");
      String _plus_1 = (_plus + lhs_short_name);
      String _plus_2 = (_plus_1 + "_");
      String _plus_3 = (_plus_2 + rhs_short_name);
      return this.makeUniqueName(_plus_3);
    };
    return this.logicNames.computeIfAbsent(Pair.<String, String>of(lhs_name, rhs_name), _function);
  }
  
  /**
   * For a SetParam, returns the same cached name that compileReconfiguration used for the
   * set_nodes_parameters relation, so a variant_resolution points at that relation.
   */
  private String name_a_reconfiguration(final Reconfiguration reconf) {
    String _switchResult = null;
    boolean _matched = false;
    if (!_matched) {
      if (reconf instanceof SetParam) {
        _matched=true;
        _switchResult = this.name_a_setparam(((SetParam)reconf));
      }
    }
    if (!_matched) {
      if (reconf instanceof SetLifecycle) {
        _matched=true;
        _switchResult = "placeholder_name_a_setlifecycle";
      }
    }
    if (!_matched) {
      _switchResult = "shouldn\'t happen";
    }
    return _switchResult;
  }
  
  /**
   * Builds sp_<lowercased parameter name>. A second SetParam on a parameter of the same name
   * becomes sp_speed_1 after sp_speed.
   */
  private String name_a_setparam(final SetParam setp) {
    final Function<SetParam, String> _function = (SetParam it) -> {
      String _name = setp.getParam().getName();
      String _lowerCase = _name.toLowerCase();
      String nameWithoutNumber = ("sp_" + _lowerCase);
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.setparamNames.computeIfAbsent(setp, _function);
  }
  
  /**
   * Builds <lowercased feature name>_resolution, one per Resolution object.
   */
  private String name_a_resolution(final Resolution res) {
    final Function<Resolution, String> _function = (Resolution it) -> {
      String _name = res.getFeature().getName();
      String _lowerCase = _name.toLowerCase();
      String nameWithoutNumber = (_lowerCase + "_resolution");
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.resolutionNames.computeIfAbsent(res, _function);
  }
  
  /**
   * Builds <node name>_node and, unlike the other helpers, keeps the node name's case.
   */
  private String name_a_rosnode(final RosNode node) {
    final Function<RosNode, String> _function = (RosNode it) -> {
      String _name = node.getName();
      String nameWithoutNumber = (_name + "_node");
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.nodeNames.computeIfAbsent(node, _function);
  }
  
  /**
   * Every value shares the base p_, so values are named p_, p__1, p__2 in the order their names
   * are first requested.
   */
  private String name_a_paramval(final ParameterValue p_value) {
    final Function<ParameterValue, String> _function = (ParameterValue it) -> {
      return this.makeUniqueName("p_");
    };
    return this.paramvalNames.computeIfAbsent(p_value, _function);
  }
  
  /**
   * Builds p_array_<element count>, so two three-element arrays become p_array_3 and p_array_3_1.
   */
  private String name_a_paramseq(final ParameterSequence p_seq) {
    final Function<ParameterSequence, String> _function = (ParameterSequence it) -> {
      Integer _size = p_seq.getValue().size();
      String _string = _size.toString();
      String nameWithoutNumber = ("p_array_" + _string);
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.paramseqNames.computeIfAbsent(p_seq, _function);
  }
  
  /**
   * Builds f_<lowercased feature name>; a Feature named Nav becomes f_nav.
   */
  private String nameAFeature(final Feature feat) {
    final Function<Feature, String> _function = (Feature it) -> {
      String _name = feat.getName();
      String _lowerCase = _name.toLowerCase();
      String nameWithoutNumber = ("f_" + _lowerCase);
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.featureNames.computeIfAbsent(feat, _function);
  }
  
  /**
   * Builds on the feature's own cached name, so an Alternative named Nav gets alt_f_nav. The call
   * also fixes f_nav if that name was not yet assigned.
   */
  private String nameAnAlternative(final Alternative alt) {
    final Function<Alternative, String> _function = (Alternative it) -> {
      final String featureName = this.nameAFeature(alt);
      String nameWithoutNumber = ("alt_" + featureName);
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.altNames.computeIfAbsent(alt, _function);
  }
  
  /**
   * Builds or_group_ plus the feature's cached name, for example or_group_f_nav.
   */
  private String nameAnOrGroup(final OrGroup or_grp) {
    final Function<OrGroup, String> _function = (OrGroup it) -> {
      final String featureName = this.nameAFeature(or_grp);
      String nameWithoutNumber = ("or_group_" + featureName);
      return this.makeUniqueName(nameWithoutNumber);
    };
    return this.orGroupNames.computeIfAbsent(or_grp, _function);
  }
  
  /**
   * Emits one relation that joins two already-declared expressions by their variables. The
   * relation type is the lowercased operator literal plus _expression. The name comes from the
   * cache, so it equals the name that buildExpression returns for the same operands.
   */
  private CharSequence logic_op(final LogicalOperator logicalOp, final String lhs_name, final String rhs_name) {
    CharSequence _xblockexpression = null;
    {
      final String name = this.name_a_logop(logicalOp, lhs_name, rhs_name);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("$");
      _builder.append(name);
      _builder.append(" (expression:$");
      _builder.append(lhs_name);
      _builder.append(", expression:$");
      _builder.append(rhs_name);
      _builder.append(") isa ");
      String _lowerCase = logicalOp.getLiteral().toLowerCase();
      _builder.append(_lowerCase);
      _builder.append("_expression;");
      _builder.newLineIfNotEmpty();
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Turns a right-linked condition chain into TypeQL, recursing on the second term. For c1 AND c2
   * OR c3 the output is c1's inequality, then c2's and c3's inequalities and the or relation over
   * them, and finally the and relation over c1 and that or, so grouping is c1 AND (c2 OR c3). The
   * returned key is the outermost expression name, which the rule uses as its antecedent.
   */
  private Pair<String, CharSequence> buildExpression(final Condition e) {
    final String condName = this.name_a_condition(e);
    final CharSequence ineqCode = this.inequality(e);
    // The chain continues only when both the operator and the second term are set; if either is
    // missing, the chain ends at this condition.
    if (((e.getLogicalOp() != null) && (e.getSecondTerm() != null))) {
      final Pair<String, CharSequence> right = this.buildExpression(e.getSecondTerm());
      final String rightName = right.getKey();
      final CharSequence rightCode = right.getValue();
      final String logicName = this.name_a_logop(e.getLogicalOp(), condName, rightName);
      final CharSequence logicExpr = this.logic_op(e.getLogicalOp(), condName, rightName);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(ineqCode);
      _builder.newLineIfNotEmpty();
      _builder.append(rightCode);
      _builder.newLineIfNotEmpty();
      // The logical relation comes after both operand parts, whose variables it references.
      _builder.append(logicExpr);
      _builder.newLineIfNotEmpty();
      final String fullCode = _builder.toString();
      return new Pair<String, CharSequence>(logicName, fullCode);
    }
    return new Pair<String, CharSequence>(condName, ineqCode);
  }
  
  /**
   * Returns (<antecedent_name>, <antecedent>)
   */
  private Pair<String, CharSequence> create_antecedent(final Condition c) {
    return this.buildExpression(c);
  }
  
  /**
   * Assembles one insert block in a fixed order: tactic entity, features, measurement terms,
   * nodes, rules, resolutions, then the resolution_model relation. Each later part references
   * variables from earlier parts by their cached names.
   */
  private CharSequence compile(final TacticsModel t) {
    CharSequence _xblockexpression = null;
    {
      final String tacticName = t.getName();
      // The lowercased name forms the $ta_ variable used here and in every rule relation, while
      // the tactic_name attribute keeps the original case.
      final String lc_tacticName = t.getName().toLowerCase();
      final Functions.Function1<Resolution, String> _function = (Resolution res) -> {
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("variant_resolution:$");
        String _name_a_resolution = this.name_a_resolution(res);
        _builder.append(_name_a_resolution);
        return _builder.toString();
      };
      // Built before any other section, so resolution names are assigned first; compileResolution
      // later gets the same names from the cache. Two resolutions for features A and B give
      // "variant_resolution:$a_resolution, variant_resolution:$b_resolution".
      final String resolutionLines = IterableExtensions.join(ListExtensions.<Resolution, String>map(t.getResolutionModel().getResolutions(), _function), ", ");
      StringConcatenation _builder = new StringConcatenation();
      _builder.append("insert");
      _builder.newLine();
      _builder.newLine();
      _builder.append("$ta_");
      _builder.append(lc_tacticName);
      _builder.append(" isa Tactic, has tactic_name \"");
      _builder.append(tacticName);
      _builder.append("\", has tactic_period ");
      int _period = t.getPeriod();
      _builder.append(Integer.valueOf(_period));
      _builder.append(";");
      _builder.newLineIfNotEmpty();
      _builder.newLine();
      // Features come before rules and resolutions, which reference the $f_ variables declared
      // here.
      final CharSequence registeredFeatures = this.registerFeatures(t.getFeatureModel());
      _builder.append(registeredFeatures);
      _builder.newLineIfNotEmpty();
      // Must come before the rules, whose inequalities reference the $t_measured_ terms declared
      // here.
      final CharSequence registeredMeasurements = this.registerMeasurements(t.getAdaptationRules());
      _builder.append(registeredMeasurements);
      _builder.newLineIfNotEmpty();
      // Nodes come before the resolutions, whose set_nodes_parameters relations reference them.
      final CharSequence registeredNodes = this.registerNodes(t.getResolutionModel());
      _builder.append(registeredNodes);
      _builder.newLineIfNotEmpty();
      EList<AdaptationRule> _adaptationRules = t.getAdaptationRules();
      // Rules are compiled in model order.
      for (final AdaptationRule rule : _adaptationRules) {
        {
          final CharSequence compiledRule = this.compileRule(rule, lc_tacticName);
          _builder.append(compiledRule);
          _builder.newLineIfNotEmpty();
        }
      }
      final CharSequence compiledResolution = this.compileResolution(t.getResolutionModel());
      _builder.append(compiledResolution);
      _builder.newLineIfNotEmpty();
      // The relation variable takes the resolution model name as written, not lowercased.
      _builder.append("$res_");
      String _name = t.getResolutionModel().getName();
      _builder.append(_name);
      _builder.append(" (tactic: $ta_");
      _builder.append(lc_tacticName);
      _builder.append(", ");
      _builder.append(resolutionLines);
      _builder.append(") isa resolution_model, ");
      _builder.newLineIfNotEmpty();
      _builder.append("    ");
      _builder.append("has resolution_model_name \"");
      String _name_1 = t.getResolutionModel().getName();
      _builder.append(_name_1, "    ");
      _builder.append("\", has ros_system \"");
      String _name_2 = t.getResolutionModel().getRossystem().getName();
      _builder.append(_name_2, "    ");
      _builder.append("\";");
      _builder.newLineIfNotEmpty();
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Adds every measurement in the condition chain of a ConditionAction body; other body kinds add
   * nothing.
   */
  private void measurementFromRuleBody(final RuleBody rule_body) {
    boolean _matched = false;
    if (rule_body instanceof ConditionAction) {
      _matched=true;
      final List<Condition> rule_conditions = this.collectSecondTerms(((ConditionAction)rule_body).getCondition());
      for (final Condition cond : rule_conditions) {
        this.uniqueMeasurements.add(cond.getMeasurement());
      }
    }
  }
  
  /**
   * The variable and term_name must stay identical to the text that inequality and
   * generateInsertMeasurement produce for the same measurement.
   */
  private CharSequence measurementTQLDeclaration(final String measurement) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("$t_measured_");
    _builder.append(measurement);
    _builder.append(" isa Term, has term_name \"t_measured_");
    _builder.append(measurement);
    _builder.append("\";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Walks the top-level AtomicRules and each member of a RuleSet, so measurements used only inside
   * rule sets are still declared. Duplicates collapse in the set, and the output follows HashSet
   * iteration order.
   */
  private CharSequence registerMeasurements(final List<AdaptationRule> adap_rules) {
    CharSequence _xblockexpression = null;
    {
      // Clearing first stops measurements of a previously compiled model from being declared
      // again.
      this.uniqueMeasurements.clear();
      final Iterator<AdaptationRule> iter = adap_rules.iterator();
      while (iter.hasNext()) {
        {
          final AdaptationRule _rule = iter.next();
          boolean _matched = false;
          if (_rule instanceof AtomicRule) {
            _matched=true;
            final RuleBody rule_body = ((AtomicRule)_rule).getRuleBody();
            this.measurementFromRuleBody(rule_body);
          }
          if (!_matched) {
            if (_rule instanceof RuleSet) {
              _matched=true;
              final EList<AtomicRuleWithPriority> atomicRules = ((RuleSet)_rule).getAtomicRules();
              for (final AtomicRuleWithPriority set_rule : atomicRules) {
                final RuleBody rule_body_1 = set_rule.getRuleBody();
                this.measurementFromRuleBody(rule_body_1);
              }
            }
          }
        }
      }
      StringConcatenation _builder = new StringConcatenation();
      for (final String mes : this.uniqueMeasurements) {
        {
          final CharSequence measurementDecl = this.measurementTQLDeclaration(mes);
          _builder.append(measurementDecl);
          _builder.newLineIfNotEmpty();
        }
      }
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Collects the node of every selection and deselection action across all resolutions into a set,
   * so a node touched by several actions is declared once. Declaration order follows HashSet
   * iteration.
   */
  private CharSequence registerNodes(final ResolutionModel res_model) {
    CharSequence _xblockexpression = null;
    {
      final HashSet<RosNode> unique_nodes = new HashSet<RosNode>();
      EList<Resolution> _resolutions = res_model.getResolutions();
      for (final Resolution resolution : _resolutions) {
        {
          final EList<Reconfiguration> deselectionActions = resolution.getDeselection_actions();
          final EList<Reconfiguration> selectionActions = resolution.getSelection_actions();
          final Iterable<Reconfiguration> concat = Iterables.<Reconfiguration>concat(deselectionActions, selectionActions);
          for (final Reconfiguration reconf : concat) {
            unique_nodes.add(reconf.getNode());
          }
        }
      }
      StringConcatenation _builder = new StringConcatenation();
      _builder.newLine();
      _builder.append("# define ROSNodes");
      _builder.newLine();
      for (final RosNode node : unique_nodes) {
        _builder.append("$");
        String _name_a_rosnode = this.name_a_rosnode(node);
        _builder.append(_name_a_rosnode);
        _builder.append(" isa ROSNode, has node_name \"");
        String _name = node.getName();
        _builder.append(_name);
        _builder.append("\";");
        _builder.newLineIfNotEmpty();
      }
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Depth-first, with each parent added before its children. A null feature adds nothing, which
   * also covers a model with no root.
   */
  private void collectAllFeatures(final Feature feature, final List<Feature> allFeatures) {
    if ((feature != null)) {
      allFeatures.add(feature);
      EList<Feature> _children = feature.getChildren();
      for (final Feature child : _children) {
        this.collectAllFeatures(child, allFeatures);
      }
    }
  }
  
  /**
   * Makes two passes over the same pre-order list. The first declares every Feature; the second
   * emits alternative and or_group relations, which reference child $f_ variables and so need
   * every feature declared first. For an Alternative Nav with children A and B, the relation reads
   * $alt_f_nav (parent: $f_nav, then tab-indented lines child: $f_a, and child: $f_b, then ) isa
   * alternative;.
   */
  private CharSequence registerFeatures(final FeatureModel f_model) {
    CharSequence _xblockexpression = null;
    {
      final ArrayList<Feature> f_list = CollectionLiterals.<Feature>newArrayList();
      this.collectAllFeatures(f_model.getRoot(), f_list);
      StringConcatenation _builder = new StringConcatenation();
      _builder.newLine();
      _builder.append("# define Feature Model");
      _builder.newLine();
      for (final Feature feature : f_list) {
        _builder.append("$");
        String _nameAFeature = this.nameAFeature(feature);
        _builder.append(_nameAFeature);
        _builder.append(" isa Feature, has feature_name \"");
        String _name = feature.getName();
        _builder.append(_name);
        _builder.append("\";");
        _builder.newLineIfNotEmpty();
      }
      for (final Feature f : f_list) {
        {
          if ((f instanceof Alternative)) {
            _builder.append("$");
            String _nameAnAlternative = this.nameAnAlternative(((Alternative)f));
            _builder.append(_nameAnAlternative);
            _builder.append(" (parent: $");
            String _nameAFeature_1 = this.nameAFeature(f);
            _builder.append(_nameAFeature_1);
            _builder.append(",");
            _builder.newLineIfNotEmpty();
            EList<Feature> _children = ((Alternative)f).getChildren();
            boolean _hasElements = false;
            for(final Feature child_feature : _children) {
              if (!_hasElements) {
                _hasElements = true;
              } else {
                // appendImmediate places the separator directly after the previous child's text,
                // before its line break, so every child line except the last ends with a comma.
                _builder.appendImmediate(", ", "\t");
              }
              _builder.append("\t");
              _builder.append("child: $");
              String _nameAFeature_2 = this.nameAFeature(child_feature);
              _builder.append(_nameAFeature_2, "\t");
              _builder.newLineIfNotEmpty();
            }
            _builder.append(") isa alternative;\t");
            _builder.newLine();
          }
          if ((f instanceof OrGroup)) {
            _builder.append("$");
            String _nameAnOrGroup = this.nameAnOrGroup(((OrGroup)f));
            _builder.append(_nameAnOrGroup);
            _builder.append(" (parent: $");
            String _nameAFeature_3 = this.nameAFeature(f);
            _builder.append(_nameAFeature_3);
            _builder.append(", ");
            _builder.newLineIfNotEmpty();
            EList<Feature> _children_1 = ((OrGroup)f).getChildren();
            boolean _hasElements_1 = false;
            for(final Feature child_feature_1 : _children_1) {
              if (!_hasElements_1) {
                _hasElements_1 = true;
              } else {
                _builder.appendImmediate(", ", "\t");
              }
              _builder.append("\t");
              _builder.append("child: $");
              String _nameAFeature_4 = this.nameAFeature(child_feature_1);
              _builder.append(_nameAFeature_4, "\t");
              _builder.newLineIfNotEmpty();
            }
            _builder.append(") isa or_group;\t");
            _builder.newLine();
          }
        }
      }
      _builder.newLine();
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * Emits one variant_resolution block per resolution, in list order.
   */
  private CharSequence compileResolution(final ResolutionModel res_model) {
    StringConcatenation _builder = new StringConcatenation();
    EList<Resolution> _resolutions = res_model.getResolutions();
    for (final Resolution resolution : _resolutions) {
      {
        final CharSequence compiledSingle = this.compileSingleResolution(resolution);
        _builder.append(compiledSingle);
        _builder.newLineIfNotEmpty();
      }
    }
    return _builder;
  }
  
  /**
   * Needs at least one selection action. Only the first one is compiled and linked as the
   * resolution_action, and no deselection action is emitted here. For a Resolution of feature Fast
   * whose first action is a SetParam on speed, it emits that SetParam's code, then
   * $fast_resolution (resolution_action: $sp_speed, variant: $f_fast) isa variant_resolution;.
   */
  private CharSequence compileSingleResolution(final Resolution resolution) {
    StringConcatenation _builder = new StringConcatenation();
    final CharSequence compiledReconf = this.compileReconfiguration(resolution.getSelection_actions().get(0));
    _builder.append(compiledReconf);
    _builder.newLineIfNotEmpty();
    _builder.append("$");
    String _name_a_resolution = this.name_a_resolution(resolution);
    _builder.append(_name_a_resolution);
    _builder.append(" (resolution_action: $");
    String _name_a_reconfiguration = this.name_a_reconfiguration(resolution.getSelection_actions().get(0));
    _builder.append(_name_a_reconfiguration);
    _builder.append(", variant: $");
    String _nameAFeature = this.nameAFeature(resolution.getFeature());
    _builder.append(_nameAFeature);
    _builder.append(") isa variant_resolution;");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * Renders each element through ParamValueToString and joins them, giving [1, 2] for integers or
   * [true, false] for booleans; nested sequences produce nested brackets.
   */
  protected String _ParamValueToString(final ParameterSequence p) {
    final Functions.Function1<ParameterValue, String> _function = (ParameterValue v) -> {
      return this.ParamValueToString(v);
    };
    String _join = IterableExtensions.join(ListExtensions.<ParameterValue, String>map(p.getValue(), _function), ", ");
    String _plus = ("[" + _join);
    return (_plus + "]");
  }
  
  protected String _ParamValueToString(final ParameterBoolean p) {
    return Boolean.valueOf(p.isValue()).toString();
  }
  
  protected String _ParamValueToString(final ParameterInteger p) {
    return p.getValue().toString();
  }
  
  protected String _ParamValueToString(final ParameterDouble p) {
    // Double.toString writes 2 as 2.0, which keeps the value a double literal.
    return Double.valueOf(p.getValue()).toString();
  }
  
  /**
   * The string is returned in double quotes, as TypeQL reads a string value.
   */
  protected String _ParamValueToString(final ParameterString p) {
    return "\"" + p.getValue() + "\"";
  }
  
  protected String _ParamValueToString(final ParameterValue p) {
    String _name = p.getClass().getName();
    String _plus = ("Unknown parameter type: " + _name);
    InputOutput.<String>println(_plus);
    return "ValueTypeNotYetImplementedInGenerator";
  }
  
  /**
   * Emits one value declaration. For name p_ and integer 5 it gives $p_ isa ParameterInteger, has
   * integer_value 5;. The entity type and the attribute prefix come from the two NiceName helpers.
   */
  public CharSequence describeParameter(final String name, final ParameterValue the_value) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("$");
    _builder.append(name);
    _builder.append(" isa ");
    String _NiceNameParamValueClass = this.NiceNameParamValueClass(the_value);
    _builder.append(_NiceNameParamValueClass);
    _builder.append(", has ");
    String _NiceNameParamValueType = this.NiceNameParamValueType(the_value);
    _builder.append(_NiceNameParamValueType);
    _builder.append("_value ");
    String _ParamValueToString = this.ParamValueToString(the_value);
    _builder.append(_ParamValueToString);
    _builder.append(";");
    _builder.newLineIfNotEmpty();
    return _builder;
  }
  
  /**
   * For a scalar, returns its declaration together with its p_ name. For a sequence, returns a
   * ParameterArray entity plus, for each element by position, a value declaration and an at_index
   * relation that carries that position. In the sequence case the returned name is the array's, so
   * the caller's parameter relation points at the array. For [4, 7] with no p_ names used yet, the
   * output is $p_array_2, then $p_ and $p_array_2_elem_0 at index 0, then $p__1 and
   * $p_array_2_elem_1 at index 1.
   */
  public Pair<CharSequence, String> ParamValueToValueEntity(final ParameterValue the_value) {
    Pair<CharSequence, String> _xblockexpression = null;
    {
      this.ParamValueToString(the_value);
      if ((the_value instanceof ParameterSequence)) {
        final String parseq_name = this.name_a_paramseq(((ParameterSequence)the_value));
        StringConcatenation _builder = new StringConcatenation();
        _builder.append("$");
        _builder.append(parseq_name);
        _builder.append(" isa ParameterArray;");
        _builder.newLineIfNotEmpty();
        Iterable<Pair<Integer, ParameterValue>> _indexed = IterableExtensions.<ParameterValue>indexed(((ParameterSequence)the_value).getValue());
        for (final Pair<Integer, ParameterValue> param_value : _indexed) {
          {
            // name_a_paramval is called again for the same element below; the cache makes the
            // declaration and the relation use one name.
            final CharSequence describedParam = this.describeParameter(this.name_a_paramval(param_value.getValue()), param_value.getValue());
            _builder.append(describedParam);
            _builder.newLineIfNotEmpty();
            _builder.append("$");
            _builder.append(parseq_name);
            _builder.append("_elem_");
            Integer _key = param_value.getKey();
            _builder.append(_key);
            _builder.append(" (parameter_array: $");
            _builder.append(parseq_name);
            _builder.append(", parameter_value: $");
            String _name_a_paramval = this.name_a_paramval(param_value.getValue());
            _builder.append(_name_a_paramval);
            _builder.append(") isa at_index, has parameter_value_index ");
            Integer _key_1 = param_value.getKey();
            _builder.append(_key_1);
            _builder.append(";");
            _builder.newLineIfNotEmpty();
          }
        }
        _builder.newLine();
        final String body = _builder.toString();
        return Pair.<CharSequence, String>of(body, parseq_name);
      }
      final String name = this.name_a_paramval(the_value);
      final CharSequence single = this.describeParameter(name, the_value);
      _xblockexpression = Pair.<CharSequence, String>of(single, name);
    }
    return _xblockexpression;
  }
  
  /**
   * Gives the entity type for describeParameter. A sequence takes its first element's type plus
   * Array, for example ParameterIntegerArray, so the sequence must be non-empty. Types not listed
   * give null.
   */
  public String NiceNameParamValueClass(final ParameterValue param_value) {
    String _switchResult = null;
    boolean _matched = false;
    if (param_value instanceof ParameterBoolean) {
      _matched=true;
      _switchResult = "ParameterBoolean";
    }
    if (!_matched) {
      if (param_value instanceof ParameterDouble) {
        _matched=true;
        _switchResult = "ParameterDouble";
      }
    }
    if (!_matched) {
      if (param_value instanceof ParameterInteger) {
        _matched=true;
        _switchResult = "ParameterInteger";
      }
    }
    if (!_matched) {
      if (param_value instanceof ParameterString) {
        _matched=true;
        _switchResult = "ParameterString";
      }
    }
    if (!_matched) {
      if (param_value instanceof ParameterSequence) {
        _matched=true;
        String _NiceNameParamValueClass = this.NiceNameParamValueClass(((ParameterSequence)param_value).getValue().get(0));
        _switchResult = (_NiceNameParamValueClass + "Array");
      }
    }
    return _switchResult;
  }
  
  /**
   * Gives the attribute prefix that describeParameter follows with _value. Sequences and unlisted
   * types give null.
   */
  public String NiceNameParamValueType(final ParameterValue param_value) {
    String _switchResult = null;
    boolean _matched = false;
    if (param_value instanceof ParameterBoolean) {
      _matched=true;
      _switchResult = "boolean";
    }
    if (!_matched) {
      if (param_value instanceof ParameterDouble) {
        _matched=true;
        _switchResult = "double";
      }
    }
    if (!_matched) {
      if (param_value instanceof ParameterInteger) {
        _matched=true;
        _switchResult = "integer";
      }
    }
    if (!_matched) {
      if (param_value instanceof ParameterString) {
        _matched=true;
        _switchResult = "string";
      }
    }
    return _switchResult;
  }
  
  /**
   * Maps a declared parameter type to a type name; an array recurses on its element type, so an
   * array of doubles gives double_array. Types not listed give null.
   */
  public String NiceNameParamType(final ParameterType param_type) {
    String _switchResult = null;
    boolean _matched = false;
    if (param_type instanceof ParameterBooleanType) {
      _matched=true;
      _switchResult = "boolean";
    }
    if (!_matched) {
      if (param_type instanceof ParameterDoubleType) {
        _matched=true;
        _switchResult = "double";
      }
    }
    if (!_matched) {
      if (param_type instanceof ParameterStringType) {
        _matched=true;
        _switchResult = "string";
      }
    }
    if (!_matched) {
      if (param_type instanceof ParameterArrayType) {
        _matched=true;
        String _NiceNameParamType = this.NiceNameParamType(((ParameterArrayType)param_type).getType());
        _switchResult = (_NiceNameParamType + "_array");
      }
    }
    return _switchResult;
  }
  
  /**
   * Emits the value code, then a parameter relation named $p_<parent_name> that links the value
   * and carries the parameter name. compileReconfiguration passes the SetParam's name as
   * parent_name, so for sp_speed the relation is $p_sp_speed, which its set_nodes_parameters
   * relation then references.
   */
  private CharSequence compileParameter(final ParameterValue param, final String parent_name, final String param_name) {
    CharSequence _xblockexpression = null;
    {
      final Pair<CharSequence, String> value_and_names = this.ParamValueToValueEntity(param);
      final CharSequence value_code = value_and_names.getKey();
      final String name = value_and_names.getValue();
      this.ParamValueToString(param);
      StringConcatenation _builder = new StringConcatenation();
      _builder.append(value_code);
      _builder.newLineIfNotEmpty();
      _builder.append("$p_");
      _builder.append(parent_name);
      _builder.append(" (parameter_value: $");
      _builder.append(name);
      _builder.append(") isa parameter, has parameter_name \"");
      _builder.append(param_name);
      _builder.append("\";");
      _builder.newLineIfNotEmpty();
      _xblockexpression = _builder;
    }
    return _xblockexpression;
  }
  
  /**
   * For a SetParam, emits the parameter and its value, then a set_nodes_parameters relation from
   * the node's variable, declared earlier by registerNodes, to that parameter. A SetParam on node
   * ctrl setting speed gives, after the value lines, $sp_speed (node: $ctrl_node, parameter:
   * $p_sp_speed) isa set_nodes_parameters;.
   */
  private CharSequence compileReconfiguration(final Reconfiguration rec) {
    CharSequence _xblockexpression = null;
    {
      CharSequence _xifexpression = null;
      if ((rec instanceof SetParam)) {
        CharSequence _xblockexpression_1 = null;
        {
          final ParameterValue value = ((SetParam)rec).getValue();
          final String named_set_param = this.name_a_setparam(((SetParam)rec));
          this.ParamValueToString(value);
          this.NiceNameParamType(((SetParam)rec).getParam().getFrom().getType());
          StringConcatenation _builder = new StringConcatenation();
          final CharSequence compiledParam = this.compileParameter(((SetParam)rec).getValue(), named_set_param, ((SetParam)rec).getParam().getName());
          _builder.append(compiledParam);
          _builder.newLineIfNotEmpty();
          _builder.newLine();
          _builder.append("$");
          _builder.append(named_set_param);
          _builder.append(" (node: $");
          String _name_a_rosnode = this.name_a_rosnode(((SetParam)rec).getNode());
          _builder.append(_name_a_rosnode);
          _builder.append(", parameter: $p_");
          _builder.append(named_set_param);
          _builder.append(") isa set_nodes_parameters;");
          _builder.newLineIfNotEmpty();
          _xblockexpression_1 = _builder;
        }
        _xifexpression = _xblockexpression_1;
      } else {
        CharSequence _xifexpression_1 = null;
        if ((rec instanceof SetLifecycle)) {
          StringConcatenation _builder = new StringConcatenation();
          _builder.append("placeholderrr");
          _builder.newLine();
          _xifexpression_1 = _builder;
        } else {
          System.out.println("SOMETHING WRONG RECONFIG.!");
        }
        _xifexpression = _xifexpression_1;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * For an AtomicRule with a ConditionAction body, emits the antecedent code, then a tactic_rule
   * relation named from the lowercased rule name. That relation links the tactic, the antecedent's
   * outermost expression and, as consequent, the feature variable of the variant of the body's
   * first action. Rule SlowDown in tactic Nav gives $tactic_rule_slowdown (tactic:$ta_nav,
   * antecedent:$..., consequent:$f_... ) isa tactic_rule, has rule_name "SlowDown";. Other rule or
   * body kinds return null.
   */
  private CharSequence compileRule(final AdaptationRule rule, final String lc_tacticName) {
    CharSequence _xblockexpression = null;
    {
      CharSequence _xifexpression = null;
      if ((rule instanceof AtomicRule)) {
        CharSequence _xblockexpression_1 = null;
        {
          final String ruleName = ((AtomicRule)rule).getName();
          final String lc_ruleName = ((AtomicRule)rule).getName().toLowerCase();
          CharSequence _xifexpression_1 = null;
          RuleBody _ruleBody = ((AtomicRule)rule).getRuleBody();
          if ((_ruleBody instanceof ConditionAction)) {
            CharSequence _xblockexpression_2 = null;
            {
              RuleBody _ruleBody_1 = ((AtomicRule)rule).getRuleBody();
              ConditionAction con = ((ConditionAction) _ruleBody_1);
              final Pair<String, CharSequence> ant_and_code = this.create_antecedent(con.getCondition());
              final String ant_name = ant_and_code.getKey();
              final CharSequence ant = ant_and_code.getValue();
              StringConcatenation _builder = new StringConcatenation();
              _builder.append(ant);
              _builder.newLineIfNotEmpty();
              _builder.append("$tactic_rule_");
              _builder.append(lc_ruleName);
              _builder.append(" (tactic:$ta_");
              _builder.append(lc_tacticName);
              _builder.append(", antecedent:$");
              _builder.append(ant_name);
              _builder.append(", consequent:$");
              // The first action is cast to AtomicSimpleAction, so any other action type fails
              // here with a ClassCastException.
              String _nameAFeature = this.nameAFeature(((AtomicSimpleAction) ((AtomicRule)rule).getRuleBody().getAtomicAction().getActions().get(0)).getVariant());
              _builder.append(_nameAFeature);
              _builder.append(" ) isa tactic_rule, has rule_name \"");
              _builder.append(ruleName);
              _builder.append("\";");
              _builder.newLineIfNotEmpty();
              _xblockexpression_2 = _builder;
            }
            _xifexpression_1 = _xblockexpression_2;
          }
          _xblockexpression_1 = _xifexpression_1;
        }
        _xifexpression = _xblockexpression_1;
      }
      _xblockexpression = _xifexpression;
    }
    return _xblockexpression;
  }
  
  /**
   * Flattens a chain linked through getSecondTerm: for c1, c2 and c3 it returns [c1, c2, c3], and
   * null returns an empty list. Each level builds a new list, and operator_doubleArrow runs the
   * block on _result and returns it.
   */
  public List<Condition> collectSecondTerms(final Condition condition) {
    if ((condition == null)) {
      return CollectionLiterals.<Condition>emptyList();
    }
    final ArrayList<Condition> _result = CollectionLiterals.<Condition>newArrayList();
    final Procedures.Procedure1<ArrayList<Condition>> _function = (ArrayList<Condition> it) -> {
      it.add(condition);
      it.addAll(this.collectSecondTerms(condition.getSecondTerm()));
    };
    return ObjectExtensions.<ArrayList<Condition>>operator_doubleArrow(_result, _function);
  }
  
  /**
   * Dispatches on runtime type to the matching _ParamValueToString overload. Any other non-null
   * value falls to the ParameterValue overload, and null throws IllegalArgumentException.
   */
  @XbaseGenerated
  public String ParamValueToString(final ParameterValue p) {
    if (p instanceof ParameterBoolean) {
      return _ParamValueToString((ParameterBoolean)p);
    } else if (p instanceof ParameterDouble) {
      return _ParamValueToString((ParameterDouble)p);
    } else if (p instanceof ParameterInteger) {
      return _ParamValueToString((ParameterInteger)p);
    } else if (p instanceof ParameterSequence) {
      return _ParamValueToString((ParameterSequence)p);
    } else if (p instanceof ParameterString) {
      return _ParamValueToString((ParameterString)p);
    } else if (p != null) {
      return _ParamValueToString(p);
    } else {
      throw new IllegalArgumentException("Unhandled parameter types: " +
        Arrays.<Object>asList(p).toString());
    }
  }
}
