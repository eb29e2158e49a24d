package com.tormevo.sanctuary.client.ui.registration;

/**
 * A checked exception offering the four standard Exception constructors.
 */
public class RegistrationException extends Exception {
  public RegistrationException(){
    super();
  }

  public RegistrationException(String arg0){
    super(arg0);
  }

  public RegistrationException(Throwable arg0){
    super(arg0);
  }

  public RegistrationException(String arg0,Throwable arg1){
    super(arg0, arg1);
  }

  /**
   * Both fields are null, so this always prints the message.
   */
  public static void main(String[] args) {
    String email = null;
    String company = null;
    if (email == null || email.equals("") || company == null || company.equals("")){
      System.out.println("Returning False Empty fields");
    }
  }
}
