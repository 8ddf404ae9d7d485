/*
 * Stand-in for ironSource's placement (com.ironsource.mediationsdk.model.Placement), which is not
 * served.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    public Placement(String placementName) {
    }
}
