/*
 * Hosts a caller-supplied view inside a popup frame. setView may be called before or after
 * onCreateView: before, the view is kept and attached once the frame exists; after, it replaces
 * the frame's content at once. Clicks on the root layout, when the popup is modal, close the
 * keyboard and ask the hosting AbstractActivity to hide the popup, while the inner frame's
 * listener keeps clicks on the content from reaching the root.
 */
package com.renlalin.evoiture_appli_android.evoiture.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;

/**
 * Fragment hosting a popup view; when modal, a click on the root layout
 * hides the keyboard and the popup
 */
public class PopupFragment extends AbstractFragment implements View.OnClickListener{

    public static final String TAG = "PopupFragment";

    private View mView;
    private FrameLayout mFrameLayout;
    /**
     * Modal by default, so a click outside the content closes the popup unless setIsModal(false)
     * was called.
     */
    private boolean mIsModal = true;
    private FrameLayout mRootFrameLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootFrameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_popup, null);
        mRootFrameLayout.setOnClickListener(this);
        mFrameLayout = (FrameLayout) mRootFrameLayout.findViewById(R.id.popupFrameLayout);
        mFrameLayout.setOnClickListener(this);

        // Attaches a view that was given through setView before the layout existed.
        if (mView != null) {
            addView();
        }
        return mRootFrameLayout;
    }

    public void setView(View view){
        // A null view is ignored and leaves any current content in place.
        if(view != null) {
            mView = view;
            addView();
        }
    }

    public boolean isModal() {
        return mIsModal;
    }

    public void setIsModal(boolean isModal) {
        mIsModal = isModal;
    }

    /* **********************************************************************************************/
    /* ******************************************** HELPER *****************************************/
    /* **********************************************************************************************/

    private void addView(){
        // Before onCreateView the frame is null, so the call does nothing and onCreateView
        // attaches the stored view later.
        if(mFrameLayout!=null && mView!=null) {
            // Removes earlier content, so the frame always holds one popup view at most.
            mFrameLayout.removeAllViews();
            mFrameLayout.removeAllViewsInLayout();
            mFrameLayout.addView(mView);
            mFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    /* ******** onClick event implementation ********/

    @Override
    public void onClick(View v) {
        // Clicks on the inner frame match no case and are simply absorbed, which prevents them
        // from closing the popup.
        switch (v.getId()){
            case R.id.popupRootFrameLayout:
                if(mIsModal) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    ((AbstractActivity)getActivity()).hidePopupFragment();
                }
                break;
        }
    }
}
