/*
 * A SortModel entry extended with zh and en strings, an iddcode, a minimum length, a rule string
 * and a common flag, each with a getter and setter.
 */
package com.brirotix.proto;

import com.meltavex.sortrecyclerviewlist.SortModel;

public class IddData extends SortModel {

    String zh;

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    String en;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }


    String iddcode;

    public String getIddcode() {
        return iddcode;
    }

    public void setIddcode(String iddcode) {
        this.iddcode = iddcode;
    }

    /**
     * Defaults to 0; the setter accepts any int, negative values included.
     */
    int minlength;

    public int getMinlength() {
        return minlength;
    }

    public void setMinlength(int minlength) {
        this.minlength = minlength;
    }

    String rule;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    /**
     * Defaults to false until setCommon is called.
     */
    boolean common;

    public boolean isCommon() {
        return common;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }
}
