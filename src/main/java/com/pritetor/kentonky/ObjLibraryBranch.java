/*
 * Holds one library branch's code, name, address, phone, hours and image as strings.
 */
package com.pritetor.kentonky;

public class ObjLibraryBranch {
    public String branchCode;
    public String branchName;
    public String branchAddress;
    public String branchPhone;
    public String branchHours;
    public String branchImage;
}
