/*
 * Gives view holders a way to report whether a row is enabled. setContent delegates to
 * setContentAndResult and drops the boolean, so code that only fills rows still works, while
 * EfficientListAdapter can read the result.
 */
package com.solsafen.bkdroid.adapters;

import android.content.res.Resources;

/**
 * View holder whose rows can be disabled: {@link EfficientListAdapter} enables each row as
 * {@link #setContentAndResult} answers.
 *
 * @param <TBOItem> the type of the items shown
 */
public abstract class AbstractActivableViewHolder<TBOItem> extends AbstractViewHolder<TBOItem> {

    /**
     * Fills the row with the given item.
     *
     * @return true if the row is enabled, false otherwise
     */
    public abstract boolean setContentAndResult(Resources res, int pPosition, TBOItem pItem);

    @Override
    public void setContent(Resources res, int pPosition, TBOItem pItem) {
        // The enabled flag is thrown away here; only callers of setContentAndResult itself see it.
        setContentAndResult(res, pPosition, pItem);
    }
}
