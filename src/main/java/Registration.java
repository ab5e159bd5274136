/*
 * Registers the user once and keeps the details on the handset. startApp opens or creates the
 * "UserDetails" record store through RecordStoreHelper and reads its first record: if one exists,
 * the stored details are listed behind an alert; if not, a splash leads to the registration form.
 * The Register command validates the fields, then register posts them to the URL in the "Reg" app
 * property. Unless the server names a duplicate, six records are saved in a fixed order, and the
 * record-id fields rely on that order.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * This MIDlet is used for user registration. When the midlet starts
 * it checks to see if they are already registered.
 * If not registered a form is displayed which allows
 * the user to register. Once registered the user 
 * details are saved on the handset.
 */

public class Registration extends MIDlet implements CommandListener {

  private Display display = null;
  private Form registrationForm = null;
  private Form detailsForm = null;
  private Gauge progressGauge = null;
  private Alert alert = null;	
  private Command exitCommand = null; 
  private Command okCommand = null;	
  private Command aboutCommand = null;
  private Command cancelCommand=null;
  private Command registerCommand = null; 

  private TextField userNameField = null; 
  private TextField firstNameField = null;
  private TextField lastNameField = null;
  private TextField emailField = null;
  private TextField mobileField = null;
  private QueryBuilder query=null;
  
  private RecordStore recordStore = null;
  private String emptyText = "";
  private RecordEnumeration recordEnumeration = null;
  private RecordFilter recordFilter = null;
  private byte[] recordBytes;
  private int message;
  
  private RecordStoreHelper store = null;
  /**
   * Holds the server's reply from a successful register call, which is shown to the user as their
   * password.
   */
  private String password = "";
  
  /*
   * Record ids of the user details in the record store,
   * in the order in which they were stored.
   */
  private  int usernameRecord=1;
  /**
   * Record 2 holds the server's reply, not text the user typed.
   */
  private  int passwordRecord =2;
  private  int firstNameRecord =3;
  private  int lastNameRecord =4;
  private  int emailRecord=5;
  private  int mobileRecord=6;
  
  public Registration() {
   
  }
  public void startApp() {
	
    initComponents();
    
    try {
		// Open the user details store, creating it if it does not exist
		store.openOrCreate("UserDetails");
		// When openOrCreate has just created the store, it sets no enumeration, so this call
		// reopens the store and builds the enumeration that nextRecord reads.
		store.open("UserDetails");
		store.nextRecord();
		// nextRecord leaves the current record null when the store has no records, so null here
		// means the user has not registered.
		if(store.getCurrentRecord()!=null){	
			detailsForm.addCommand(exitCommand); 
			detailsForm.append("Username\n");
			// Reads each detail by its fixed id rather than in enumeration order, and decodes the
			// bytes with the default encoding that addRecord used to encode them.
			detailsForm.append(new String(store.getRecord(usernameRecord)));
			detailsForm.append("\nPassword\n");
			detailsForm.append(new String(store.getRecord(passwordRecord)));
			detailsForm.append("\nFirst-Name\n");
			detailsForm.append(new String(store.getRecord(firstNameRecord)));
			detailsForm.append("\nLast-Name\n");
			detailsForm.append(new String(store.getRecord(lastNameRecord)));
			detailsForm.append("\nEmail\n");
			detailsForm.append(new String(store.getRecord(emailRecord)));
			detailsForm.append("\nMobile Number\n");
			detailsForm.append(new String(store.getRecord(mobileRecord)));
			detailsForm.append("\n\nGo to our website to update your details.");
			detailsForm.setCommandListener(this);
			showAlert("You are already registered ", detailsForm);		
		}else {
			showSplash(display, this.registrationForm, 2000, "/icons/sf.png");	    	
			}
	} catch (Exception e) {
		
	}
   
  } 

  /**
   * Drops UI references; startApp calls initComponents again, which rebuilds them on resume. The
   * store helper is kept so destroyApp can still close it.
   */
  public void pauseApp() {
  	display = null;
  	progressGauge = null;
    alert = null;
    userNameField =null;
    firstNameField = null;
    lastNameField = null;
    emailField = null;
    mobileField = null;
    exitCommand = null;
    okCommand = null;
    aboutCommand = null;
    cancelCommand=null;
    registerCommand=null;  
    registrationForm = null ;
    query = null;
  }

  /**
   * Only an unconditional destroy closes the record store before notifying the platform.
   */
  public void destroyApp(boolean unconditional) {
  	if(unconditional) {
		store.close();
        this.notifyDestroyed(); 
						
    } else {
        this.notifyDestroyed(); 
    }
  }

   /**
   * All command events are sent to this method to be handled.
   */
  public void commandAction(Command command, Displayable displayable)  {
  	if(command == exitCommand)	{
      destroyApp(true);
    } else if(command == registerCommand && displayable == registrationForm) {
       // Ensure all fields have been filled in
      String message = validateFields();
      // validateFields returns an empty string when every field is filled, otherwise the message
      // for the first empty one.
      if (!(message.equals(""))) {
		showAlert(message,registrationForm);
      } else if (register()) {
	
			// The registration form is emptied and reused as the thank-you screen.
			clearForm(registrationForm);
			registrationForm.append("Thank-you for registering.\nYou may now use the "+ 
				getAppProperty("MIDlet-Name")+ " midlet");
			registrationForm.append("\nYour password is: " + password);
	      	registrationForm.addCommand(exitCommand);			
			registrationForm.setCommandListener(this);	
	        display.setCurrent(registrationForm);
	  	}
    }
}
  public void showSplash(Display display,Displayable nextScreen, int duration,String icon) {
	    new SplashScreen(display, nextScreen, duration, icon);	
  }
  /**
   * This method creates and initialises all the components, 
   * i.e. the forms, commands and fields, which will be used
   * in this MIDlet.
   * It also associates commands with forms, and set
   * command listeners.
   */
  private void initComponents() {

    display = Display.getDisplay(this);
	progressGauge = new Gauge("Progress", false, 10, Gauge.CONTINUOUS_IDLE);
	alert = new Alert("Alert");	
	userNameField = new TextField("User Name", null, 25, TextField.ANY);
	firstNameField = new TextField("First Name", null, 25, TextField.ANY);
	lastNameField = new TextField("Last Name", null, 25, TextField.ANY);
	emailField = new TextField("Email", null, 50, TextField.ANY);
	mobileField = new TextField("Mobile Number", null, 25, TextField.ANY);
	
	exitCommand = new Command("Exit", Command.EXIT, 1);						
    okCommand = new Command("OK", Command.SCREEN, 1);
    aboutCommand = new Command("About", Command.HELP, 30);
    cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	registerCommand = new Command("Register", Command.SCREEN, 2);
    
    detailsForm = new Form("Your Details");
    registrationForm = new Form("Registration");
        
    query = new QueryBuilder();
    
    store = new RecordStoreHelper();
    
    // The fields appear in a different order from the one in which register saves them to the
    // store.
    registrationForm.addCommand(registerCommand);
    registrationForm.addCommand(exitCommand);
    registrationForm.append(firstNameField);
    registrationForm.append(lastNameField);
    registrationForm.append(userNameField);
    registrationForm.append(emailField);
    registrationForm.append(mobileField);
    registrationForm.setCommandListener(this);
    
  }
  
  /**
   * Displays the specified message on the current display.
   * If/when the alert is dismissed, the specified next screen
   * is displayed.
   * If next is null, the previous screen is shown again.
   */
  private void showAlert(String message, Screen next) {
  	alert.setString(message);
    if (next == null) {
      	display.setCurrent(alert);
   	} else {
      	display.setCurrent(alert, next);
    }
  }
  
  private boolean register() {
  	boolean registered=false;
  	
  	query.add("firstName",firstNameField.getString());
	query.add("lastName",lastNameField.getString());
    // Sends the username with the MIDlet name and version appended, so user bob in a MIDlet named
    // N at version V is sent as bobNV, while the store keeps only bob.
    query.add("username",userNameField.getString()+getAppProperty("MIDlet-Name")+getAppProperty("MIDlet-Version"));
  	query.add("email",emailField.getString());
  	query.add("mobileNumber",mobileField.getString());
	try{
		HttpClient httpClient = new HttpClient();
		Object response = httpClient.postSimple(getAppProperty("Reg"),query.toString(),true,false);
		// A fresh builder is made once the post returns, so the next attempt does not carry this
		// request's parameters.
		query = new QueryBuilder();
	
		if (response != null){
			if (response instanceof String){  //the response is a string
			
					String output = (String) response;         
	           		          
	          		// The server answers userExists or numberExists for duplicates; any other
	          		// string counts as success and is kept as the password.
	          		if(output.equals("userExists")) {		
	           			showAlert("User name exists Try another",registrationForm);	
	          		}
	          		else if(output.equals("numberExists")){
	           			showAlert("Mobile Number already registered", registrationForm);
	          		}
	          		else {
            					
					// Save user details in record store					
			    	store.addRecord(userNameField.getString());	    	
					// In a new store the ids start at 1, so this add order gives the ids 1 to 6
					// that startApp reads back.
					store.addRecord(output);
					store.addRecord(firstNameField.getString());
			    	store.addRecord(lastNameField.getString());	    	
					store.addRecord(emailField.getString());
					store.addRecord(mobileField.getString());	
					// Save locally for display
					password=output;
					registered=true;
            			}
	      		}
		}else {
			showAlert("Error loading url: ",registrationForm);
		}
	}catch (IOException ioe)	{
	    
	}
	// Returns false for a duplicate reply, a non-string or null reply, or an IOException.
	return registered;
  }
  
  /**
   * Checks the fields in form order and reports only the first empty one.
   */
  private String validateFields() {
	String errorMessage = "";
	if(firstNameField.getString().equals("")) {
			errorMessage = "Enter first name";	
	}else if(lastNameField.getString().equals("")){
			errorMessage = "Enter last name";
	}else if(userNameField.getString().equals("")){
			errorMessage = "Enter a username name";
    }else if(emailField.getString().equals("")){
			errorMessage = "Enter email address";
	}else if(mobileField.getString().equals("")){
			errorMessage = "Enter mobile phone number";
	}

    return errorMessage;
	
  }
  public void clearForm(Form form)
  {
  	// Deletes from the last index down, so the index of each remaining item stays valid as the
  	// form shrinks.
  	for(int i=form.size() - 1; i >= 0;  i--)
	{
      form.delete(i);
    }
  }
}
