/*
 * Holds gait-analysis results as lists, each created empty by the constructor, with no code in
 * this class filling or reading them. The raw axes, magnitudes, cadences, walking flags and step
 * times are public for callers to fill or read.
 */
package com.elvazo.algorithms.gaitwaist;

import java.util.ArrayList;
import java.util.List;

public final class GaitWaistData {
	
	/**
	 * Raw `List` types hold untyped Objects, so readers must cast elements to their expected type.
	 */
	public List rawX;
    public List rawY;
    public List rawZ;
    
    private List filteredX;
    private List filteredY;
    private List filteredZ;

    private List filteredMagnitude;
    
    private List smoothedFlags;
    
    private List risingEdges;
    
    public List magnitudes;
    
    public List cadences;
    
    public List walkingFlags;
    
    private List fallingEdges;
    
    private List startTimes;
    private List endTimes;
    
    private List startIndices;
    
    public List stepTimes;
    
    /**
     * Every list starts as an empty `ArrayList` rather than null, so callers can add to it or call
     * `size()` directly after construction.
     */
    public GaitWaistData() {
    	this.rawX = new ArrayList();
        this.rawY = new ArrayList();
        this.rawZ = new ArrayList();
        
        this.filteredX = new ArrayList();
        this.filteredY = new ArrayList();
        this.filteredZ = new ArrayList();
        
        this.filteredMagnitude = new ArrayList();
        
        this.smoothedFlags = new ArrayList();
        
        this.risingEdges = new ArrayList();
        
        this.magnitudes = new ArrayList();
    	
    	this.cadences = new ArrayList();
    	
    	this.walkingFlags = new ArrayList();
        
        this.fallingEdges = new ArrayList();
        
        this.startTimes = new ArrayList();
        this.endTimes = new ArrayList();
        
        this.startIndices = new ArrayList();
        
        this.stepTimes = new ArrayList();
    }
}
