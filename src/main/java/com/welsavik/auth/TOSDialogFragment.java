/*
 * Builds the terms-of-service consent dialog. onCreateDialog gets AppDependencies from the
 * component returned by IntentFactory and inflates the consent layout. It fills two TextViews by
 * appending plain strings and spanned segments; three of those segments are URL spans that
 * LinkMovementMethod makes tappable. The yes and no views get accept and cancel listeners that
 * share one Intent carrying the fragment's arguments. The layout is then wrapped in an AlertDialog
 * under a Holo light dialog theme.
 */
package com.welsavik.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.auth.link.IntentFactory;
import app.auth.link.TosAcceptClickListener;
import app.auth.link.TosCancelClickListener;
import app.auth.link.TosViewClickListener;
import app.di.AppDependencies;
import app.di.DependencyProvider;

import com.welsavik.common.ui.widget.NoUnderlineURLSpan;

import java.util.Objects;

import javax.inject.Inject;

public class TOSDialogFragment extends DialogFragment {

    @Inject public AppDependencies tosPresenter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Gets the dependencies through the global component. The cast throws ClassCastException
        // if that component is not a DependencyProvider.
        tosPresenter = ((DependencyProvider)
                IntentFactory.getComponent()).dependenciesProvider.get();

        // Throws NullPointerException before any view work when the dependencies hold no amplitude
        // helper. The returned value is not kept.
        Objects.requireNonNull(tosPresenter.getAmplitudeHelper());

        // The cast needs the host activity to be an AppCompatActivity. Here parent is only used to
        // read string resources.
        AppCompatActivity parent = (AppCompatActivity) getActivity();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the view is handed to the dialog builder at the end.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_tos_privacy, null);

        TextView sectionBodyOne = (TextView) layout.findViewById(R.id.tos_section_body_one);
        sectionBodyOne.setClickable(true);
        // Without LinkMovementMethod the URL spans would still be drawn, but taps on them would
        // not open anything. append adds after any text the layout already holds.
        sectionBodyOne.setMovementMethod(LinkMovementMethod.getInstance());
        sectionBodyOne.append(SpannableString.valueOf(parent.getString(R.string.tos_section_body_one1) + " "));
        String choiceString = parent.getString(R.string.tos_section_body_one2);
        SpannableString choiceLink = SpannableString.valueOf(choiceString);
        // The span runs from 0 to the string's length, so the whole phrase is the link. It is
        // drawn in the link colour with no underline.
        choiceLink.setSpan(new NoUnderlineURLSpan("https://www.company.example/privacy#restrictions", getResources().getColor(R.color.link)),
                0,
                choiceString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sectionBodyOne.append(choiceLink);
        // The resulting text is the first part, a space, the linked phrase, then the third part
        // with no space added before it.
        sectionBodyOne.append(SpannableString.valueOf(parent.getString(R.string.tos_section_body_one3)));

        TextView sectionBody = (TextView)layout.findViewById(R.id.body);
        sectionBody.setClickable(true);
        sectionBody.setMovementMethod(LinkMovementMethod.getInstance());
        sectionBody.append(SpannableString.valueOf(parent.getString(R.string.tos_section_three_body1) + " "));
        String acceptString = parent.getString(R.string.tos_accept);
        SpannableString acceptlinkclick = SpannableString.valueOf(acceptString);
        // The accept word gets styling only, bold and black over its full length, and no link
        // span.
        acceptlinkclick.setSpan(new StyleSpan(Typeface.BOLD),
                0,
                acceptString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        acceptlinkclick.setSpan(new ForegroundColorSpan(Color.BLACK),
                0,
                acceptString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sectionBody.append(acceptlinkclick);
        sectionBody.append(SpannableString.valueOf(parent.getString(R.string.tos_section_three_body2) + " "));
        String linkclickName = parent.getString(R.string.tos);
        SpannableString linkclick = SpannableString.valueOf(linkclickName);
        linkclick.setSpan(new NoUnderlineURLSpan("https://www.company.example/tos?mobileApp=1", getResources().getColor(R.color.link)),
                0,
                linkclickName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sectionBody.append(linkclick);
        // The word for "and" sits between the terms link and the privacy link, with a space on
        // each side.
        sectionBody.append(SpannableString.valueOf(" " + parent.getString(R.string.signup_text_and) + " "));
        String privacyLinkName = parent.getString(R.string.privacy_policy);
        SpannableString privacyLink = SpannableString.valueOf(privacyLinkName);
        // Unlike the other two links, this one takes R.color.tealish as its colour.
        privacyLink.setSpan(new NoUnderlineURLSpan("https://www.company.example/privacy?mobileApp=1", getResources().getColor(R.color.tealish)),
                0,
                privacyLinkName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sectionBody.append(privacyLink);
        sectionBody.append(". ");

        // A click on the body view as a whole goes to TosViewClickListener, which is separate from
        // the URL spans.
        sectionBody.setOnClickListener(new TosViewClickListener(this, true));

        Intent intent = new Intent();
        // Null arguments become an empty Bundle, so the intent given to both buttons always
        // exists. Its extras are the arguments as they stand when the dialog is created.
        intent.putExtras(getArguments() != null ? getArguments() : new Bundle());

        // The accept and cancel listeners share this one intent object.
        layout.findViewById(R.id.yes)
                .setOnClickListener(new TosAcceptClickListener(this, true, intent));

        layout.findViewById(R.id.no)
                .setOnClickListener(new TosCancelClickListener(this, true, intent));

        // The theme wrapper makes the builder style the dialog with the Holo light dialog theme
        // instead of the activity's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog));
        builder.setView(layout);
        return builder.create();
    }

}
