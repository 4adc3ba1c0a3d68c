/*
 * A single shared object that connects symbol data (SymbolDataContent) and the symbol panel view
 * (SymbolRootLayout) to an input-side ISymbolManager set from outside. The root layout is given
 * the anonymous ISymbolViewManager and calls back through it. Clicks commit text, record history
 * and refresh the panel, while data and title queries are forwarded to the data content. The
 * click, delete and back callbacks use mSymbolManager without a null check, so setSymolManager has
 * to be called before the panel is used.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.util.List;

public class SymbolManagerImpl {
    private static SymbolManagerImpl sInstance;
    ISymbolManager mSymbolManager;
    SymbolDataContent mSymbolDataContent;
    SymbolRootLayout mSymbolRootLayout;
    /**
     * On a symbol click it commits the text first, then records history, then notifies the layout,
     * so the refreshed history already contains the word.
     */
    private ISymbolViewManager mSymbolViewManager = new ISymbolViewManager() {

        @Override
        public void onSymboItemClick(SymbolWord word, int symbolType) {
            mSymbolManager.commitSymbol(word.candidate.toString());
            mSymbolDataContent.addToHistory(word, symbolType);
            mSymbolRootLayout.notifyHistoryChanged();
        }

        @Override
        public void onDeleteClick() {
            mSymbolManager.deleteChar();
        }

        @Override
        public void onBackClick() {
            mSymbolManager.doBackAction();
            if(mSymbolRootLayout != null){
                mSymbolRootLayout.removeAdResource();
            }
        }

        @Override
        public List<ISymbolPage> getSymbolData(int symbolType) {
            return mSymbolDataContent.getDataList(symbolType);
        }

        @Override
        public int[] getSymbolTitles(int symbolType) {
            return mSymbolDataContent.getCategoryTitles(symbolType);
        }

        @Override
        public int getCorrectPosition(int type, int position) {
            return mSymbolDataContent.getCorrectPosition(type, position);
        }
    };

    private SymbolManagerImpl(Context applicationContext) {
        mSymbolDataContent = new SymbolDataContent(applicationContext);
        mSymbolRootLayout = new SymbolRootLayout(applicationContext, mSymbolViewManager);
    }

    /**
     * Only the context passed on the first call is used; contexts passed on later calls are
     * ignored.
     */
    public static SymbolManagerImpl getInstance(Context applicationContext) {
        if (sInstance == null) {
            synchronized (SymbolManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new SymbolManagerImpl(applicationContext);
                }
            }
        }
        return sInstance;
    }

    public void setSymolManager(ISymbolManager symolManager) {
        this.mSymbolManager = symolManager;
    }

    /**
     * Unlike the click path, this records history without committing any text, and it notifies the
     * layout through the overload that takes true.
     */
    public void addToHistory(SymbolWord word, int symbolType){
        if (mSymbolDataContent != null) {
            mSymbolDataContent.addToHistory(word, symbolType);
        }
        if (mSymbolRootLayout != null) {
            mSymbolRootLayout.notifyHistoryChanged(true);
        }
    }

    public View getSymbolLayout(int symbolType) {
        return mSymbolRootLayout.getSymbolView(symbolType);
    }

    /**
     * The view is dismissed first, and the input-side manager is told only if one has been set.
     */
    public void dismissSymbolLayout() {
        mSymbolRootLayout.dismissSymbolView();
        if (mSymbolManager != null) {
            mSymbolManager.onSymbolLayoutDismiss();
        }
    }

    public void clearSrc() {
        if(mSymbolRootLayout != null){
            mSymbolRootLayout.clearAdSrc();
        }
    }

    public void updateTheme(){
        mSymbolRootLayout.updateTheme();
    }

    /**
     * Any configuration change simply dismisses the panel.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        mSymbolRootLayout.dismissSymbolView();
    }

    public static interface OnDataChangedListener {

        public void onHistoryChanged();

        public void clearData();

        public void onAdViewChanged(View adView, int position);
    }
}
