// Stand-in for the LIUM SpkDiarization library, which no registry serves: see README.md.
package fr.lium.spkDiarization.libFeature;

import java.util.ArrayList;

/**
 * The feature vectors of a show, one per frame.
 */
public class FeatureList extends ArrayList<float[]> {
}
