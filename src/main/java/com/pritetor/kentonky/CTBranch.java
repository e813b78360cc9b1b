/*
 * Holds one branch's display data as public strings filled field by field; the list constructor
 * instead stores a list of branches.
 */
package com.pritetor.kentonky;

import java.util.List;

public class CTBranch {
    List<CTBranch> listOfBranches;
    public String branchImg;
    public String branchPhone;
    public String branchName;
    public String branchAddress1;
    public String branchAddress2;
    public String branchHours;

    public CTBranch(List<CTBranch> listOfBranches){
        this.listOfBranches=listOfBranches;
    }

    public CTBranch(){
        super();
    }
}
