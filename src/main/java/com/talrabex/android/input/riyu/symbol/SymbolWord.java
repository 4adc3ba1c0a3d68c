/*
 * Holds one symbol entry: the text to insert, a description, an extra string and an attribute that
 * can mark special items such as hot info; equality and hashing use only the candidate text.
 */
package com.talrabex.android.input.riyu.symbol;

public class SymbolWord {

    public CharSequence candidate;

    public String discription;

    public String ext;
    
    public int attribute;

    private SymbolWord(String text, int attr, String description) {
        candidate = text;
        attribute = attr;
        discription = description;
    }

    public SymbolWord(){
        this("", 0, "");
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof SymbolWord) {
            return candidate != null && candidate.equals(((SymbolWord) o).candidate);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return candidate == null ? 0 : candidate.hashCode();
    }
}
