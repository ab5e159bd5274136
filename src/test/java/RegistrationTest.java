/*
 * Tests the Registration MIDlet against the in-process server. It checks the alert for each empty
 * field and the order of records saved in UserDetails. It also covers the screen shown to an
 * already registered handset, and the server's refusal of a taken username or mobile number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class RegistrationTest
{
  /**
   * Values in the Registration form's field order: first name, last name, username, email, mobile.
   */
  static final String[] ANN = {"Ann", "Lee", "ann", "ann@example.com", "0123456"};

  @Before
  public void setUp() throws Exception
  {
    Handset.reset();
  }

  @Test
  public void registersNewUserAfterCheckingEachField() throws Exception
  {
    String[] messages = {"Enter first name", "Enter last name", "Enter a username name",
        "Enter email address", "Enter mobile phone number"};
    Handset.start("Registration");
    Form form = (Form) Handset.waitFor("Registration");
    // Each Register meets the first empty field, so filling field i moves the next press on to
    // message i + 1.
    for (int i = 0; i < messages.length; i++)
    {
      Handset.command("Register");
      Handset.alert("Alert", messages[i]);
      Handset.command("OK");
      Handset.field("Registration", i).setString(ANN[i]);
    }
    Handset.command("Register");

    RecordStore store = RecordStore.openRecordStore("UserDetails", false);
    // The password is chosen by the server, so it is read from the store rather than predicted.
    String password = new String(store.getRecord(2));
    assertTrue(Handset.text(form).endsWith("Your password is: " + password));
    // The saved order differs from the form's: username and password come first, then the other
    // four fields.
    String[] saved = {"ann", password, "Ann", "Lee", "ann@example.com", "0123456"};
    assertEquals(saved.length, store.getNumRecords());
    for (int i = 0; i < saved.length; i++)
      assertEquals(saved[i], new String(store.getRecord(i + 1)));
    store.closeRecordStore();
  }

  @Test
  public void showsSavedDetailsWhenAlreadyRegistered() throws Exception
  {
    Handset.register(ANN);
    Handset.exit();

    Handset.start("Registration");
    Handset.alert("Alert", "You are already registered ");
    Handset.command("OK");
    String details = Handset.text((Form) Handset.waitFor("Your Details"));
    String password = Handset.saved(2);
    assertTrue(details, details.startsWith("Username\nann\nPassword\n" + password
        + "\nFirst-Name\nAnn\nLast-Name\nLee\nEmail\nann@example.com\nMobile Number\n0123456"));

    // The helper opens the saved store, and opens no missing one.
    RecordStoreHelper helper = new RecordStoreHelper();
    helper.open("Missing");
    helper.openOrCreate("UserDetails");
    assertEquals("ann", new String(helper.getRecord(1)));
    helper.close();
    Handset.exit();
  }

  @Test
  public void serverRefusesTakenUserNameAndMobileNumber() throws Exception
  {
    Handset.register(ANN);
    Handset.exit();
    // Only the handset's store is cleared; the server still has ann, so the second registration
    // reaches the server's checks.
    Handset.forgetSavedDetails();

    Handset.register(new String[] {"Bob", "Ray", "ann", "bob@example.com", "999"});
    Handset.alert("Alert", "User name exists Try another");
    Handset.command("OK");
    Handset.field("Registration", 2).setString("bob");
    // With a fresh username, the server's check falls through to the mobile number ann already
    // used.
    Handset.field("Registration", 4).setString("0123456");
    Handset.command("Register");
    Handset.alert("Alert", "Mobile Number already registered");
  }
}
