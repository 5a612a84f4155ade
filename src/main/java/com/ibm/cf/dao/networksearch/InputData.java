package com.ibm.cf.dao.networksearch;

import com.ibm.cf.dao.networksearch.pojo.SearchNodePOJO;

import java.util.ArrayList;
import java.util.List;

//This will contain the search properties (ie search nodes)
public class InputData {

    /**
     * Public and mutable. The list constructor keeps the caller's list itself, so changes on
     * either side are shared.
     */
    public List<SearchNodePOJO> searchNodes = new ArrayList<>();
    
    //This is only used to pass around values
    List<?> values = new ArrayList<>();
    
    public InputData() {
        
    }
    
    public InputData(SearchNodePOJO node) {
        this.searchNodes.add(node);
    }
    
    public InputData(List<SearchNodePOJO> nodes) {
        this.searchNodes = nodes;
    }
}
