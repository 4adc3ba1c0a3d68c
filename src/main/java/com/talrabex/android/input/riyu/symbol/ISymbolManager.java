/*
 * Declares callbacks to commit symbol text, delete a character, report the symbol layout showing
 * or dismissed, and go back.
 */
package com.talrabex.android.input.riyu.symbol;

public interface ISymbolManager {

	void commitSymbol(String text);
	
	void deleteChar();

	void onSymbolLayoutShowing();

	void onSymbolLayoutDismiss();

	void doBackAction();
}
