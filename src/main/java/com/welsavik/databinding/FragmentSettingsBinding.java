package com.welsavik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welsavik.R;

/**
 * Binding of R.layout.fragment_settings: the views SettingsFragment reads, no variables.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView linkedInbox;

  @NonNull
  public final TextView emptyLinkedInboxMessage;

  @NonNull
  public final ListView inboxList;

  @NonNull
  public final TextView linkInbox;

  @NonNull
  public final LinearLayout linkAmazonSection;

  @NonNull
  public final View linkedAmazonAccountCircle;

  @NonNull
  public final TextView linkedAmazonAccount;

  @NonNull
  public final TextView fixAmazonAccount;

  @NonNull
  public final TextView deleteAmazonAccount;

  @NonNull
  public final TextView linkAmazon;

  @NonNull
  public final CheckBox passcode;

  @NonNull
  public final TextView notificationPreferences;

  @NonNull
  public final TextView priceDrops;

  @NonNull
  public final TextView hideFree;

  @NonNull
  public final TextView hideMerchants;

  @NonNull
  public final TextView manageMyData;

  @NonNull
  public final TextView about;

  @NonNull
  public final TextView rateApp;

  @NonNull
  public final TextView deleteAccount;

  public FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView linkedInbox,
      TextView emptyLinkedInboxMessage,
      ListView inboxList,
      TextView linkInbox,
      LinearLayout linkAmazonSection,
      View linkedAmazonAccountCircle,
      TextView linkedAmazonAccount,
      TextView fixAmazonAccount,
      TextView deleteAmazonAccount,
      TextView linkAmazon,
      CheckBox passcode,
      TextView notificationPreferences,
      TextView priceDrops,
      TextView hideFree,
      TextView hideMerchants,
      TextView manageMyData,
      TextView about,
      TextView rateApp,
      TextView deleteAccount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linkedInbox = linkedInbox;
    this.emptyLinkedInboxMessage = emptyLinkedInboxMessage;
    this.inboxList = inboxList;
    this.linkInbox = linkInbox;
    this.linkAmazonSection = linkAmazonSection;
    this.linkedAmazonAccountCircle = linkedAmazonAccountCircle;
    this.linkedAmazonAccount = linkedAmazonAccount;
    this.fixAmazonAccount = fixAmazonAccount;
    this.deleteAmazonAccount = deleteAmazonAccount;
    this.linkAmazon = linkAmazon;
    this.passcode = passcode;
    this.notificationPreferences = notificationPreferences;
    this.priceDrops = priceDrops;
    this.hideFree = hideFree;
    this.hideMerchants = hideMerchants;
    this.manageMyData = manageMyData;
    this.about = about;
    this.rateApp = rateApp;
    this.deleteAccount = deleteAccount;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_settings, null, false);
  }
}
