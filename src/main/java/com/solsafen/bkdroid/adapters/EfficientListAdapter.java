package com.solsafen.bkdroid.adapters;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Efficient list adapter based on the {@link AbstractViewHolder} pattern.
 * 
 * @param <TBOItem>
 */
public class EfficientListAdapter<TBOItem> extends ArrayAdapter<TBOItem> {

    /** Used for logging purpose */
    private static final String TAG = EfficientListAdapter.class.getSimpleName();

    /** The elements layout identifier */
    protected int mElementResLayoutId;

    /** The view holder class */
    protected Class<? extends AbstractViewHolder<TBOItem>> mViewHolderClass;

    /** The list of element which are enabled */
    private SparseBooleanArray mEnabledElementList = new SparseBooleanArray();

    /**
     * The list view adapter.<br />
     * Create an instance of the ListViewAdapter when creating your list.
     * 
     * @param context
     *            the context where lies the list view.
     * @param elementResLayoutId
     *            the element layout identifier.
     * @param viewHolderClass
     *            the ViewHolder implementation class
     * @param listElements
     *            the list of element.
     */
    public EfficientListAdapter(Context context, int elementResLayoutId,
                                Class<? extends AbstractViewHolder<TBOItem>> viewHolderClass, List<TBOItem> listElements) {
        // The resource ids are 0 because rows are inflated by this class, and both getView and
        // getDropDownView are overridden, so ArrayAdapter never inflates them itself.
        super(context, 0, 0, listElements);
        this.mElementResLayoutId = elementResLayoutId;
        this.mViewHolderClass = viewHolderClass;
    }

    // ===========================================================
    // Overrides
    // ===========================================================

    @Override
    public boolean areAllItemsEnabled() {
        return this.mViewHolderClass != null ? !AbstractActivableViewHolder.class
                .isAssignableFrom(this.mViewHolderClass) : true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions not yet bound count as enabled. Bound positions keep the result of their most
        // recent setViewContent call.
        return this.mEnabledElementList.get(position, true);
    }

    public int getElementResLayoutId() {
        return this.mElementResLayoutId;
    }

    public Class<? extends AbstractViewHolder<TBOItem>> getViewHolderClass() {
        return this.mViewHolderClass;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and holder class as list rows.
        View view = computeView(position, convertView, parent, this.mElementResLayoutId,
                this.mViewHolderClass);
        onRequestView(position, view, parent);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = computeView(position, convertView, parent, this.mElementResLayoutId,
                this.mViewHolderClass);
        onRequestView(position, view, parent);

        return view;
    }

    // ===========================================================
    // Protected methods
    // ===========================================================

    protected View computeView(int position, View convertView, ViewGroup parent,
                               int resId, Class<? extends AbstractViewHolder<TBOItem>> viewHolderClass) {
        return computeView(position, convertView, parent, resId, viewHolderClass,
                getItem(position));
    }

    /**
     * The item is passed in separately, so a subclass can bind an item other than
     * getItem(position).
     */
    protected View computeView(int position, View convertView, ViewGroup parent,
                               int resId, Class<? extends AbstractViewHolder<TBOItem>> viewHolderClass,
                               TBOItem item) {
        View view = null;
        AbstractViewHolder<TBOItem> viewHolder = null;

        if (convertView != null) {
            view = convertView;
        }

        // A holder is created only for a freshly inflated view and stored as its tag. Recycled
        // views reuse that tag instead of creating a new holder.
        if (view == null) {
            view = inflateView(parent, resId, viewHolderClass);

            // Instantiate the view holder
            try {
                // The holder class needs an accessible no-argument constructor. Reflection
                // failures are rethrown unchecked.
                viewHolder = viewHolderClass.newInstance();
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Unable to instantiate the ViewHolder.", e);
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                Log.e(TAG, "Unable to instantiate the ViewHolder.", e);
                throw new RuntimeException(e);
            }

            viewHolder.setRootView(view);
            viewHolder.setRootLayoutInflate(resId);
            view.setTag(viewHolder);
        } else {
            // This assumes convertView was produced by this method. Any other tag makes the cast
            // fail, and a null tag fails at setSizeList.
            viewHolder = (AbstractViewHolder<TBOItem>) view.getTag();
        }

        // Set the size list
        viewHolder.setSizeList(getCount());

        // The list size is set before binding, so setContent sees the current count.
        setViewContent(viewHolder, position, item, parent);
        return view;
    }

    /**
     * * Inflate the view
     * 
     * @param parent
     * @param resId
     *            the view resource Identifier.
     * @return the inflated view.
     */
    protected View inflateView(ViewGroup parent, int resId,
                               Class<? extends AbstractViewHolder<TBOItem>> viewHolderClass) {
        // With a null root, the layout_* attributes of the layout's root element get no parent to
        // apply to.
        return ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null, false);
    }

    /**
     * 
     * @param viewHolder
     * @param position
     * @param item
     * @param parent
     */
    protected void setViewContent(AbstractViewHolder<TBOItem> viewHolder, int position,
                                  TBOItem item, ViewGroup parent) {

        boolean result = true;
        // Only activable holders decide whether a row is enabled. Every other holder leaves it
        // enabled.
        if (viewHolder instanceof AbstractActivableViewHolder) {
            result = ((AbstractActivableViewHolder<TBOItem>) viewHolder).setContentAndResult(
                    getContext().getResources(), position, item);
        } else {
            viewHolder.setContent(getContext().getResources(), position, item);
        }

        // Stored per position and read back by isEnabled.
        this.mEnabledElementList.put(position, result);
    }

    /**
     * Notify that a view have to be retrieve
     * 
     * @param position
     * @param view
     * @param parent
     */
    protected void onRequestView(int position, View view, ViewGroup parent) {
        // Nothing to do
    }

}
