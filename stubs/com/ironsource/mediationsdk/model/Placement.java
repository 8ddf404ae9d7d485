/*
 * Stand-in for ironSource's placement (com.ironsource.mediationsdk.model.Placement), which is not
 * served.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
