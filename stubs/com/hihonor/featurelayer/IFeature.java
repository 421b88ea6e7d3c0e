// Stand-in for the vendor feature layer's com.hihonor.featurelayer.IFeature: the type of every feature
// that a feature entry hands out.
package com.hihonor.featurelayer;

public interface IFeature {
}
