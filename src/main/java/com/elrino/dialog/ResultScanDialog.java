/*
 * Shows the text read by the scanner in a dialog and, when that text parses as a vCard, offers to
 * add it as a contact. newInstance stores the parsed card in a static field, which onCreateDialog
 * reads to choose the message and buttons, and which addAsContactConfirmed reads to fill a
 * contacts insert intent. When the dialog closes, scanning resumes in the host ScannerActivity
 * unless the add-contact button was pressed; in that case the contacts editor is launched and the
 * activity is finished.
 */
package com.elrino.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.activity.ScannerActivity;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Title;

/**
 * Dialog for scan result
 */
public class ResultScanDialog extends DialogFragment {
    private String resultTxt;
    /**
     * Static, so it holds the card from the most recent newInstance call for every instance. It is
     * null when the text held no vCard.
     */
    private static VCard vcard;
    // If this flag is set, scanning is not resumed when the dialog is dismissed
    private boolean blockScanning;

    public static ResultScanDialog newInstance(String result) {
        ResultScanDialog dialog = new ResultScanDialog();
        dialog.setResultTxt(result);
        // Only the first card in the text is kept.
        vcard = Ezvcard.parse(result).first();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.scan_result_dialog, null);
        TextView txtVIew = (TextView) view.findViewById(R.id.textView_result_scan);

        if (vcard != null) {
            // For a card, a fixed message replaces the raw scanned text.
            resultTxt = getActivity().getString(R.string.found_vcard);
        }
        txtVIew.setText(resultTxt);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view).setTitle(R.string.code_results)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        });
        if (vcard != null) {
            builder.setNeutralButton(getActivity().getString(R.string.add_contact), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before launching the contacts editor so that onDismiss, which runs as
                    // the dialog closes after this click, does not resume scanning.
                    blockScanning = true;
                    addAsContactConfirmed(getActivity());
                }
            });
        }

       return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host activity must be a ScannerActivity or this cast throws.
        if (!blockScanning) ((ScannerActivity) getActivity()).resumeScanning();
        super.onDismiss(dialog);
    }

    /**
     * Takes only the first phone, e-mail and URL, while every organization value, title and note
     * is joined with a trailing space after each. Absent single values go into the intent as null
     * extras.
     */
    public void addAsContactConfirmed(Context ctx) {
        String person = null;
        String number = null;
        StringBuilder company = new StringBuilder();
        StringBuilder job = new StringBuilder();
        StringBuilder notes = new StringBuilder();
        String email = null;
        String website = null;

        //Get person
        //Name is built from ALTID, family name and given name
        StringBuilder sbName = new StringBuilder();
        StructuredName name = vcard.getStructuredName();
        if (name != null) {
            // The ALTID is appended with no separator, so family "A" and given "B" without ALTID
            // give "A B " with a trailing space.
            if (name.getAltId() != null)
                sbName.append(name.getAltId());
            if (name.getFamily() != null)
                sbName.append(name.getFamily()).append(" ");
            if (name.getGiven() != null)
                sbName.append(name.getGiven()).append(" ");
        }
        person = sbName.toString();

        //Get phone number
        if (vcard.getTelephoneNumbers().size() > 0) {
            number = vcard.getTelephoneNumbers().get(0).getText();
        }

        //Get company
        Organization org = vcard.getOrganization();
        if (org != null) {
            if (org.getValues().size() > 0) {
                // Values ["X", "Y"] give "X Y ".
                for (String val : org.getValues()) {
                    company.append(val).append(" ");
                }
            }
        }

        //Get job
        if (vcard.getTitles() != null && vcard.getTitles().size() > 0) {
            for (Title title : vcard.getTitles()) {
                job.append(title.getValue()).append(" ");
            }
        }

        //Get notes
        if (vcard.getNotes() != null && vcard.getNotes().size() > 0) {
            for (Note note : vcard.getNotes()) {
                notes.append(note.getValue()).append(" ");
            }
        }

        //Get e-mail
        if (vcard.getEmails() != null && vcard.getEmails().size() > 0) {
            email = vcard.getEmails().get(0).getValue();
        }

        //Get website
        if (vcard.getUrls() != null && vcard.getUrls().size() > 0) {
            website = vcard.getUrls().get(0).getValue();
        }

        Intent contactIntent = new Intent(Intent.ACTION_INSERT);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, person);
        contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company.toString());
        contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job.toString());
        contactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, notes.toString());
        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        // The website is passed as an IM handle
        if (website != null) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE, website);
            contactIntent.putExtra(ContactsContract.Intents.Insert.IM_ISPRIMARY, true);
            contactIntent.putExtra(ContactsContract.Intents.Insert.IM_PROTOCOL, "web");
        }

        // Starting the editor from ctx and then finishing the host activity means the user does
        // not return to the scanner afterwards.
        ctx.startActivity(contactIntent);
        getActivity().finish();
    }

    //~ Getters/Setters ===============================================================================================
    public void setResultTxt(String resultTxt) {
        this.resultTxt = resultTxt;
    }
}
