package com.welsavik;

/**
 * Binding variable ids referred to by generated bindings, where _all (0) means every property
 * changed. The values must stay in step with the code that uses them.
 */
public class BR {
  public static final int _all = 0;
  
  public static final int captcha = 1;
  
  public static final int captchaVisibility = 2;
  
  public static final int dataPrivacyLinkVisibility = 3;
  
  public static final int email = 4;
  
  public static final int facebookLinkVisibility = 5;
  
  public static final int hidePassword = 6;
  
  public static final int linkButtonEnabled = 7;
  
  public static final int password = 8;
  
  public static final int passwordInputType = 9;
  
  public static final int presenter = 10;
  
  public static final int skipVisibility = 11;
  
  public static final int twoStepCode = 12;
  
  public static final int twoStepHint = 13;
  
  public static final int twoStepVisibility = 14;
  
  public static final int verifyIdentityCode = 15;
  
  public static final int verifyIdentityHint = 16;
  
  public static final int verifyIdentityVisibility = 17;
  
  public static final int viewModel = 18;
}
