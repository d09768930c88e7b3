/*
 * An ordered run of trend samples. The cache appends to it when merging, and series are compared
 * through a hash of their samples.
 */
package com.prirara.ifnetclient.model.TrendModels;

import java.util.List;

public class TrendSeries {
    List<TrendSample> samples;
    public TrendSeries(List<TrendSample> samples){
        this.samples = samples;
    }

    public List<TrendSample> getSamples() {
        return samples;
    }

    public void AddSample(TrendSample sample){
        this.samples.add(sample);
    }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof TrendSeries))
            return false;
        return this.hashCode() == other.hashCode();
    }

    @Override
    public int hashCode() {
        // Folds the sample hashes in order starting from 17, so order matters, every empty series
        // hashes to 17, and all empty series are equal.
        int hash = 17;
        for (TrendSample sample : samples) {
            hash = hash * 31 + sample.hashCode();
        }
        return hash;
    }
}
