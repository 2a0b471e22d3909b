/*
 * Keeps a row's root view and caches the child views found in it by id, each wrapped in an
 * Element, so filling the row again does not repeat findViewById. setRootView must be called
 * before get, because get searches mRootView. Subclasses implement setContent to put an item into
 * the row. The layout id and the list size are stored through setters for use by subclasses or the
 * adapter.
 */
package com.solsafen.bkdroid.adapters;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;

/**
 * View holder used by {@link EfficientListAdapter}: it keeps the row's root view and the views
 * already looked up in it, and fills the row with an item.
 *
 * @param <TBOItem> the type of the items shown
 */
public abstract class AbstractViewHolder<TBOItem> {

    /** The row view this holder is bound to */
    private View mRootView;

    /** The layout the row was inflated from */
    private int mRootLayoutInflate;

    /** The number of items in the list the row belongs to */
    private int mSizeList;

    /** The views already looked up, by identifier */
    private final SparseArray<Element> mElements = new SparseArray<Element>();

    /**
     * Fills the row with the given item.
     *
     * @param res       android resources to load view.
     * @param pPosition position of the view in the adapter.
     * @param pItem     the item to show
     */
    public abstract void setContent(Resources res, int pPosition, TBOItem pItem);

    public View getRootView() {
        return mRootView;
    }

    public void setRootView(View rootView) {
        mRootView = rootView;
    }

    public void setRootLayoutInflate(int rootLayoutInflate) {
        mRootLayoutInflate = rootLayoutInflate;
    }

    public void setSizeList(int sizeList) {
        mSizeList = sizeList;
    }

    /**
     * Returns the view with the given identifier in the row, looked up once and kept after that.
     */
    public Element get(int id) {
        // A cached Element belongs to the root view that was set when it was first looked up, so a
        // holder stays tied to one row view.
        Element element = mElements.get(id);
        if (element == null) {
            // If the id is not in the row, findViewById returns null, and an Element wrapping null
            // is cached like any other. setVisibility on it then throws.
            element = new Element(mRootView.findViewById(id));
            mElements.put(id, element);
        }
        return element;
    }

    /**
     * A view of the row.
     */
    public static class Element {

        /**
         * Final, so an Element always refers to the view it was built with.
         */
        private final View mView;

        /**
         * Package-private, so outside the package Elements only come from get.
         */
        Element(View view) {
            mView = view;
        }

        public View getView() {
            return mView;
        }

        public void setVisibility(int visibility) {
            mView.setVisibility(visibility);
        }
    }
}
