package eu.jaltatra.adaptation.scoping;

import eu.jaltatra.adaptation.tactics.TacticsModel;
import eu.jaltatra.adaptation.tactics.TacticsPackage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.Scopes;

import uma.caosd.rhea.BasicFMmetamodel.Feature;
import uma.caosd.rhea.BasicFMmetamodel.FeatureModel;

/**
 * Scope provider for the tactics language. Provides custom scoping for 
 * AtomicActionSelectFeature and AtomicActionDeselectFeature, which
 * should only reference 'leaves' of the feature model.
 */
public class TacticsScopeProvider extends AbstractTacticsScopeProvider {

    /**
     * Only the variant reference of select and deselect actions gets a custom scope. Every other
     * reference uses the delegated default scope.
     */
    @Override
    public IScope getScope(EObject context, EReference reference) {
        // Custom scoping for feature selection/deselection
        if (reference == TacticsPackage.Literals.ATOMIC_SIMPLE_ACTION__VARIANT) {
            // Navigate up to the root model to access the feature model
            TacticsModel model = EcoreUtil2.getContainerOfType(context, TacticsModel.class);
            // Without an enclosing model or a linked feature model, variant falls back to default
            // scoping instead of an empty scope.
            if (model != null && model.getFeatureModel() != null) {
                FeatureModel featureModel = model.getFeatureModel();
                Feature root = featureModel.getRoot();
                
                // Create scope with only leaf features
                List<Feature> leafFeatures = new ArrayList<>();
                collectLeafFeatures(root, leafFeatures);
                
                // The list keeps depth-first, left-to-right order of the feature tree.
                return Scopes.scopeFor(leafFeatures);
            }
        }
        
        // Default scoping for all other references
        return super.getScope(context, reference);
    }

    /**
     * Recursively collect all leaf features from the feature model
     */
    private void collectLeafFeatures(Feature feature, List<Feature> leafFeatures) {
        // A null root, or a null child, adds nothing. If the root is null, the scope is empty and
        // no variant name can resolve.
        if (feature == null) {
            return;
        }
        
        // A leaf is added and not descended into. Inner features are never offered, so a reference
        // to a parent feature fails to link.
        if (feature.isLeaf()) {
            leafFeatures.add(feature);
        } else {
            for (Feature child : feature.getChildren()) {
                collectLeafFeatures(child, leafFeatures);
            }
        }
    }
}
