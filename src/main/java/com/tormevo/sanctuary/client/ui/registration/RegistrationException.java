/*
 * Checked exception for registration failures. Its four constructors pass the message and cause to
 * Exception.
 */
package com.tormevo.sanctuary.client.ui.registration;

public class RegistrationException extends Exception {
  public RegistrationException(){
    super();
  }

  public RegistrationException(String message){
    super(message);
  }

  public RegistrationException(Throwable cause){
    super(cause);
  }

  public RegistrationException(String message,Throwable cause){
    super(message, cause);
  }

  /**
   * Prints its notice on every run, because email and company both start as null.
   */
  public static void main(String[] args) {
    String email = null;
    String company = null;
    if (email == null || email.equals("") || company == null || company.equals("")){
      System.out.println("Returning False Empty fields");
    }
  }
}
