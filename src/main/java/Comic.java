import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * This MIDlet enables an user to download and display comic strips from the 
 * internet.  
 * The user needs to specify which comic it wants to download.  
 * The URL of the comic server is registered in the jad file.
 * The user must log in with the details saved by the Registration MIDlet.
 */
public class Comic extends MIDlet implements CommandListener, Runnable
{

  private Display display = null;
  private Form loginForm=null; // Displayed if user already registered
  private Form detailsForm = null;
  private Form outputForm = null; 
  private Form progressForm= null;
  private Gauge progressGauge = null;
  private Alert alert = null;  
  private Command backCommand = null;	
  private Command exitCommand = null; 
  private Command okCommand = null;	
  private Command aboutCommand = null;
  private Command cancelCommand=null;
  private Command loginCommand = null; 

  private TextField usernameField = null; 
  private TextField passwordField = null; 
  private QueryBuilder query =null;

  private Thread thread=null; 
  
  private ImageItem imageItem= null;
  private ChoiceGroup comicChoice;
  
  private RecordStore recordStore = null;
  private String emptyText = "";
  private RecordEnumeration recordEnumeration = null;
  private RecordFilter recordFilter = null;
  private int recordId;
  private byte[] recordBytes;
  
  private boolean loggedIn = false;
  
  private RecordStoreHelper store = null;
  private GameCanvas viewer = null;
  private HttpClient httpClient = null;
 
  /*
   * Record ids of the user details in the record store,
   * in the order in which they were stored.
   */
  private  int usernameRecord=1;
  private  int passwordRecord =2;
  private  int firstNameRecord =3;
  private  int lastNameRecord =4;
  private  int emailRecord=5;
  private  int mobileRecord=6;



  public Comic() 
  {
  }

  /**
   * Runs on every start and resume; pauseApp drops the components, so they are built again here.
   */
  public void startApp() 
  {
	
    initComponents();
    display.setCurrent(loginForm);
    
    // Load the login details to ensure user is registered.
	// If not display registration info
	try {
		// openOrCreate makes the store on first run, so that open, which never creates one, can
		// enumerate it.
		store.openOrCreate("UserDetails");
		store.open("UserDetails");
		store.nextRecord();
		// An empty store leaves the current record null, which marks a user who has not
		// registered.
		if(store.getCurrentRecord()!=null){
			
			// Ids 1 and 2 follow the order Registration adds records: the username first, then the
			// password the server returned.
			usernameField.setString(new 
				String(store.getRecord(usernameRecord)));
			 passwordField.setString(new 
					String(store.getRecord(passwordRecord)));
			showSplash(display, loginForm, 2000, "/icons/sf.png");
				
			
		}else{
			clearForm(outputForm);
			// Without Back, an unregistered user can only exit.
			outputForm.removeCommand(backCommand);
	    
			outputForm.append("You need to register using the Registration MIDlet.\nIt's FREE!");
			showSplash(display, outputForm, 2000, "/icons/sf.png");
			
			
			}
	} catch (Exception e) {
		
	}
	
    
    
  }

  public void pauseApp()
  {
  	// Everything released here is rebuilt by initComponents when startApp runs again.
  	progressGauge = null;
    imageItem = null;
    alert = null;
  	comicChoice = null;
    usernameField=null;
    passwordField=null;
    backCommand = null;
    exitCommand = null;
    okCommand = null;
    aboutCommand = null;
    cancelCommand=null;
    loginCommand=null;  
    detailsForm = null ;
    outputForm = null ;
    progressForm = null;
    loginForm= null;
    query = null;
    store = null;
    
    // Stop the viewer before releasing it
    viewer.stopTicker();
    viewer = null;
  }

  public void destroyApp(boolean unconditional)
  {
  	if(unconditional)
	{
      // Both are released if the app was paused
      if (store != null) store.close();
      // Stop the viewer before exiting
      if (viewer != null) viewer.stopTicker();
      
      this.notifyDestroyed();  
    }
    else
    {
	  this.notifyDestroyed(); 
    }
  }
  
  /**
   * Displays the splash screen
   */
  public void showSplash(Display display, Displayable nextScreen, int duration,String icon) {
	    new SplashScreen(display, nextScreen, duration, icon);	
  }
  
  /**
   * This method creates and initialises all the components, 
   * i.e. the forms, commands and fields, which will be used
   * in this MIDlet.
   * It also associates commands with forms, and set
   * command listeners.
   */
  private void initComponents()
  {
    display = Display.getDisplay(this);
	// The gauge runs from 0 to 10: a load sets it to 1 and 5 around the thread start, and to 10
	// once a response arrives.
	progressGauge = new Gauge("Progress", false, 10, Gauge.CONTINUOUS_IDLE);
	imageItem = new ImageItem(null, null, ImageItem.LAYOUT_CENTER, "Image Can't be shown");
	alert = new Alert("Alert");
	alert.setTimeout(Alert.FOREVER);
	alert.setType(AlertType.ERROR);
	comicChoice = new ChoiceGroup("Comics", Choice.EXCLUSIVE);
	usernameField = new TextField("Username", null, 25, TextField.ANY);
	passwordField = new TextField("Password", null, 40, TextField.PASSWORD);
	backCommand = new Command("Back", Command.BACK, 1);
    exitCommand = new Command("Exit", Command.EXIT, 1);
    okCommand = new Command("OK", Command.SCREEN, 1);
    // The higher number ranks About below the other commands.
    aboutCommand = new Command("About", Command.HELP, 30);
    cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    loginCommand = new Command("Login", Command.SCREEN, 2);
    detailsForm = new Form("Enter Details");
    outputForm = new Form("Http Output");
    progressForm = new Form("Progress");
    loginForm = new Form("Login");
    query = new QueryBuilder();
    store = new RecordStoreHelper();
    viewer = new GameCanvas();
    httpClient = new HttpClient();
    
    detailsForm.addCommand(okCommand);
    detailsForm.addCommand(exitCommand);
    detailsForm.addCommand(aboutCommand);
    
    // Add the comics title to the choicegroup
    comicChoice.append("Strange Breed",null);
    comicChoice.append("Gibbleguts Daily",null);
    comicChoice.append("Gibbleguts Smirk",null);
    detailsForm.append(comicChoice);
    detailsForm.setCommandListener(this);

    outputForm.addCommand(backCommand);
    outputForm.addCommand(exitCommand);
    outputForm.setCommandListener(this);

    progressForm.append(progressGauge);
    progressForm.addCommand(cancelCommand);
    progressForm.setCommandListener(this);
    
    loginForm.addCommand(loginCommand);
    loginForm.addCommand(exitCommand);
    loginForm.append(usernameField);
    loginForm.append(passwordField);
    loginForm.setCommandListener(this);
    
    viewer.addCommand(backCommand);
    viewer.setCommandListener(this);
    
  }

  /**
   * A method that initialises the progress bar, and displays
   * what the midlet is trying to do in both the gauge form's label
   * and title
   */
  
  void setProgress(String title, String caption){
  	progressGauge.setValue(0);
  	progressGauge.setLabel(caption);
    progressForm.setTitle(title);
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
    }  else  {
      display.setCurrent(alert, next);
    }
  }
  
  /**
   * Clears the fields on the form.
   */
  
  public void clearForm(Form form)
  {
  	// Deleting from the last index down keeps the remaining indices valid while items are removed.
  	for(int i=form.size() - 1; i >= 0;  i--)
	{
      form.delete(i);
    }
  }
  /**
   * All command events are sent to this method to be handled.
   */
  public void commandAction(Command command, Displayable displayable)
  {
  	if(command == exitCommand)
	{
      destroyApp(true);
    }
    else if (command == backCommand && displayable==viewer) {
     	// The viewer is paused while it is not shown; run resumes it for the next image.
     	viewer.pause();
	    display.setCurrent(detailsForm);
    }
    else if (command == backCommand && displayable==outputForm) {
	    display.setCurrent(detailsForm);
    }
    else if(command == okCommand && displayable == detailsForm) {
    	// Ensure a comic has been selected
      String message = validateSelection(comicChoice.getString(comicChoice.getSelectedIndex()));
      if (message==null) {
        // Append arguments
        query.add("comic",stripSpaces(comicChoice.getString(comicChoice.getSelectedIndex())));
        query.add("maxWidth","150");
        query.add("maxHeight","210");
        query.add("alterDim","true");
      
		setProgress("Loading ...",comicChoice.getString(comicChoice.getSelectedIndex()));
        display.setCurrent(progressForm);
             
		// Each load gets its own thread, and the field marks which load is current, so a cancelled
		// or older one can tell it is stale.
		thread = new Thread(this);
		progressGauge.setValue(1);
		thread.start();
		progressGauge.setValue(5);
		  
      } else {
		showAlert(message,detailsForm);
	  }
	}
	else if(command == aboutCommand)
    {
      AboutScreen.show(display);
	}
	else if(command == cancelCommand)
    {
		thread = null; // the loading thread, if still running, shows nothing
		showAlert("Load cancelled",detailsForm); 	
    }
	else if(command == loginCommand)
    {
	  // The login waits on the network, so not in this callback
	  new Thread() { public void run() {
	   // Both fields must be filled before any network call is made.
	   if((!usernameField.getString().equals(""))&&
		  (!passwordField.getString().equals("")))
	   {
			loggedIn = login();
			if(loggedIn)
			{
		       	display.setCurrent(detailsForm);				
		   	}
		   else 
			{
		   		// A failed login clears both fields before the alert.
		   		usernameField.setString("");		
	    		passwordField.setString("");
			    showAlert("Invalid Username/Password!",loginForm);			
	  		}
	   }
	   else
	   {
			showAlert("Username/Password can't be empty!",loginForm);
      }
	  } }.start();
	}

  }

  /*
   * Check if the selected list item is empty.
   */
  private String validateSelection(String comic)
  {
    String message = null;  
   	// Only an empty title produces a message; null means the selection is valid.
   	if(comic.equals(""))
   	{
    	message = "Choose a comic!";
	}
	
    return message;
	
  }

  /**
   * Sends the request to the server whose URL resides in 
   * the jad property "Comic" and displays the comic or the
   * text returned.
   * <br> Parameter = "comic"        Desc = The name of the comic
   */
   
  public void run()
  {  
  	try{
  		
		Object response = httpClient.postSimple(getAppProperty("Comic"),query.toString(),true,false);
		// The query is reset even for a cancelled load.
		query = new QueryBuilder();
		// Cancel sets the field to null and a newer load replaces it; either way this result is
		// dropped.
		if (thread != Thread.currentThread()) return; // cancelled
		progressGauge.setValue(10);
		if (response != null)  {
		    if (response instanceof Image) // Check if the response is an image
		    {
		        try 
		        {
		          	Image img = Image.createImage((Image) response);
		          	clearForm(progressForm);
			  		viewer.setImage(img);
					viewer.resume();
			  		display.setCurrent(viewer);
		        } catch (Exception e) 
			  		{
				  	}
				} else if (response instanceof String){  //the response is a string
					String output = (String) response;
		
				    // Text is appended after whatever the output form already holds.
				    outputForm.append(output);
				    display.setCurrent(outputForm);
				}
		}else {
			showAlert("Error loading comic: "+comicChoice.getString(comicChoice.getSelectedIndex()),detailsForm);
		}
	}catch (IOException ioe)	{
	    // An error from a load that was cancelled or superseded is not shown.
	    if (thread == Thread.currentThread())
		showAlert("Error loading comic: "+comicChoice.getString(comicChoice.getSelectedIndex()),detailsForm);
	}
	
  }

  private boolean login()
  {
  	boolean loggedin=false;
  	QueryBuilder q = new QueryBuilder();
	// The username gets the MIDlet name and version appended with no separator, e.g. "bob",
	// "Comic" and "1.0" give "bobComic1.0", as Registration sends it.
	q.add("username",usernameField.getString()+getAppProperty("MIDlet-Name")+getAppProperty("MIDlet-Version"));
    q.add("password",passwordField.getString());
	try{
			Object response = httpClient.postWithCookies(getAppProperty("Login-URL"),q.toString(),true,false);
			if (response != null){
				if (response instanceof String)
				{
   					String output = (String) response;
					// Only the exact reply "true" logs in; any other string, a null reply or an
					// IOException returns false.
					if (output.equals("true"))
					{
						loggedin = true;	
					}
			}	
	   		// This runs after any non-null reply, whether or not the login succeeded.
	   		httpClient.setCookiesDisabled(true);		
	   	}else {
			showAlert("Check Username/Password.",loginForm);
		}
	}catch (IOException ioe)	{
	    
	}
	return loggedin;		
  }
  
  
  /**
   * Removes the spaces from the specified String. 
   */
    private String stripSpaces(String comic)
  {
    // A null input gives an empty string; only the space character is removed, not tabs or other
    // whitespace.
    String output="";  
    
    if (comic != null)
    {
      for(int i=0; i < comic.length(); i++)
      {
      	output += !(comic.charAt(i)==' ')?String.valueOf(comic.charAt(i)):""; 
      }
	  return output;   
    }
    
    return output;  
  }
}
