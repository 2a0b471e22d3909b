/*
 * Builds a damage report form inside this layout: a row that opens a list dialog of damage types,
 * a free-text description and a send button. Picking an entry stores both its internal path and
 * its French label, and shows the label in the row. Sending passes the booking id, the chosen
 * path, the label and the typed text to the registered listener, then closes the popup through the
 * hosting activity. Sending does nothing until a damage type has been picked, and the booking id
 * stays null unless setBookingId was called first.
 */
package com.renlalin.evoiture_appli_android.evoiture.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlalin.evoiture_appli_android.evoiture.R;
import com.renlalin.evoiture_appli_android.evoiture.activity.AbstractActivity;

import java.lang.ref.WeakReference;

/**
 * Popup to report a damage on a booking: the user chooses a damage type,
 * writes a description and sends the report.
 */
public class ReportDamagePopupView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "ReportDamagePopupView";

    private Context mContext;
    /**
     * Booking id handed back unchanged in the send callback.
     */
    private String mId;
    private String mSelectedDamage;
    /**
     * Path taken from mDamagesIds for the picked type; sending is allowed only once this is
     * non-null.
     */
    private String mSelectedDamageId;
    private RelativeLayout mChooseDamageBtn;
    private TextView mChooseDamageTV;
    private EditText mDamageET;
    private Button mSendBtn;
    private LinearLayout mRootLinearLayout;

    //Property listener triggered when the send button is clicked
    private WeakReference<ReportDamagePopupViewListener> mWeakListener
            = new WeakReference<ReportDamagePopupViewListener>(null);

    /**
     * Paired by index with mDamagesValues. Both arrays hold 26 entries, and the dialog's item
     * index reads the same position from each. Entries must therefore be added, removed or
     * reordered in both arrays together.
     */
    private static String[] mDamagesIds = new String[]{
            "/defaut/exterieur/propreté",
            "/defaut/exterieur/aile",
            "/defaut/exterieur/parechoc",
            "/defaut/exterieur/bascaisse",
            "/defaut/exterieur/portiere",
            "/defaut/exterieur/capot",
            "/defaut/exterieur/toit",
            "/defaut/exterieur/retroviseur",
            "/defaut/exterieur/parebrise",
            "/defaut/exterieur/vitrearr",
            "/defaut/exterieur/vitrelat",
            "/defaut/exterieur/pneus",
            "/defaut/exterieur/feux",
            "/defaut/interieur/proprete",
            "/defaut/interieur/degradation",
            "/defaut/interieur/dysfonctionnement",
            "/defaut/mecanique/reservoir",
            "/defaut/mecanique/huile",
            "/defaut/mecanique/eau",
            "/defaut/mecanique/moteur",
            "/defaut/mecanique/autre",
            "/defaut/element/document",
            "/defaut/element/essence",
            "/defaut/element/clef",
            "/defaut/element/autoradio",
            "/defaut/element/autre"};

    /**
     * Labels shown in the choice dialog, in the same order as mDamagesIds. The picked label is
     * also sent with the report.
     */
    private static String[] mDamagesValues = new String[]{
            "Extérieur - Propreté",
            "Extérieur - Aile",
            "Extérieur - Parechoc",
            "Extérieur - Bas de caisse",
            "Extérieur - Portière",
            "Extérieur - Capot",
            "Extérieur - Toit",
            "Extérieur - Rétroviseur",
            "Extérieur - Pare brise",
            "Extérieur - Vitre arrière",
            "Extérieur - Vitres latérales",
            "Extérieur - Pneus",
            "Extérieur - Feux",
            "Intérieur - Propreté",
            "Intérieur - Dégradation",
            "Intérieur - Dysfonctionnement matériel",
            "Panne mécanique - Réservoir essence insuffisant",
            "Panne mécanique - Voyant huile insuffisante",
            "Panne mécanique - Voyant eau insuffisante",
            "Panne mécanique - Voyant moteur",
            "Panne mécanique - Autre",
            "Elément manquant - Documents",
            "Elément manquant - Carte essence",
            "Elément manquant - Clef",
            "Elément manquant - Autoradio",
            "Elément manquant - Autre"};

    /**
     * Constructor
     */
    public ReportDamagePopupView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    public ReportDamagePopupView(Context c) {
        super(c);
        init(c);
    }

    /**
     * A null listener is ignored and the previous one is kept. Only a weak reference is held, so
     * the listener must be kept alive elsewhere, or the callback is silently skipped.
     */
    public void setListener(ReportDamagePopupViewListener listener) {
        if (listener != null) {
            mWeakListener = new WeakReference<ReportDamagePopupViewListener>(listener);
        }
    }

    /**
     * Set a reference id to the booking to know which booking it refers to
     * when the user send back the callback to report a damage.
     */
    public void setBookingId(String id) {
        mId = id;
    }

    private void init(Context context) {

        // Hold our main context
        mContext = context;

        // Initialize and getting main layout
        final LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate adds the layout's views under this view and returns this
        // view itself, so the lookups below search this popup's own children.
        mRootLinearLayout =
                (LinearLayout) inflater.inflate(R.layout.view_popup_report_damage, this, true);

        //Get all the xml views we need to manage
        mChooseDamageBtn = (RelativeLayout) mRootLinearLayout.findViewById(R.id.choose_damage);
        mChooseDamageTV = (TextView) mRootLinearLayout.findViewById(R.id.choose_damage_tv);
        mDamageET = (EditText) mRootLinearLayout.findViewById(R.id.damage_edittext);
        mSendBtn = (Button) mRootLinearLayout.findViewById(R.id.send_btn);
        // Both clickable views share onClick, which tells them apart by view id.
        mChooseDamageBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.choose_damage:
                // A new dialog is built on each tap of the choose row.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.booking_reservations_choose_damage));
                builder.setItems(mDamagesValues, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // item is the tapped position in mDamagesValues, used to read the matching
                        // path at the same index.
                        mSelectedDamageId = mDamagesIds[item];
                        mSelectedDamage = mDamagesValues[item];
                        mChooseDamageTV.setText(mSelectedDamage);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.send_btn:
                // Without a chosen type, the tap is ignored and the popup stays open.
                if (mSelectedDamageId != null) {

                    // The popup is closed after this check even when the listener has been
                    // collected. The close casts mContext, so this view must be created with an
                    // AbstractActivity as its context.
                    if (mWeakListener != null && mWeakListener.get() != null) {
                        mWeakListener.get().onSendDamageReportClicked(mId, mSelectedDamageId, mSelectedDamage, mDamageET.getText().toString());
                    }

                    //Let's close the popup fragment
                    ((AbstractActivity) mContext).hidePopupFragment();
                }
                break;
        }

    }

    //Interface to manage the action made on the popup
    public interface ReportDamagePopupViewListener {
        /**
         * id is the booking id, damageId and damage are the path and label of the chosen type, and
         * description is the typed text, which may be empty.
         */
        void onSendDamageReportClicked(String id, String damageId, String damage, String description);
    }

}
