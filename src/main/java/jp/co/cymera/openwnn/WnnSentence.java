package jp.co.cymera.openwnn;

import java.util.ArrayList;

/**
 * A converted sentence: its reading and its clauses in order. The candidate is the clauses'
 * words joined.
 */
public class WnnSentence extends WnnWord {

    public ArrayList<WnnClause> elements;

    public WnnSentence(String input, ArrayList<WnnClause> clauses) {
        super();
        StringBuilder candidate = new StringBuilder();
        for (WnnClause clause : clauses) {
            candidate.append(clause.candidate);
        }
        this.candidate = candidate.toString();
        this.stroke = input;
        this.elements = clauses;
    }
}
