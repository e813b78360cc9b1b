/*
 * Plain holder for one database's details; generateAllText concatenates description, name, both
 * links and subject into allText, writing any null field as "null".
 */
package com.pritetor.kentonky;

public class CTDatabase {
    public String allText;
    public String databaseAppLink;
    public String databaseDescription;
    public String databaseLink;
    public String databaseName;
    public String databaseSubject;


    public void generateAllText() {
        this.allText=this.databaseDescription+" "+this.databaseName+" "+this.databaseLink+this.databaseAppLink+" "+this.databaseSubject;
    }
}
