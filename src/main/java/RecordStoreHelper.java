import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Keeps at most one open record store and a cursor over its records. Failures are swallowed,
 * leaving the fields as they were.
 */
public class RecordStoreHelper {
 
  private RecordStore store = null;
  private String storeName = "";
  private RecordEnumeration enumeration = null;
  private RecordFilter filter = null;
  private int currentId;
  private byte[] currentRecord;
  
  /**
   * Gets a reference to the record store being used.
   */
  public RecordStore getStore() {
    return store;
  }

  /**
   * Gets the name of the record store.
   */
  public String getName() {
    return storeName;
  }

  /**
   * Gets the enumeration object
   */
  public RecordEnumeration getEnumeration()  {
    return enumeration;
  }
  /**
   * Returns the ID of the current record
   */
  public int getCurrentId()  {
    return currentId;
  }
  
   /**
   * Returns the byte array value of the current 
   * record (if such exists)
   */
  public byte[] getCurrentRecord()  {
    return currentRecord;
  }

  /**
   * Closes the record store, if one is open.
   */
  public void close(){
	  
	  if(store == null)
	  {
		  return;
	  }
	  
	  try
	  {
		  store.closeRecordStore();
		  // The reference is cleared only when closing succeeds.
		  store = null;
	  }
	  catch(RecordStoreNotOpenException Rsnoe)
	  {}
	  catch(RecordStoreException Rse){}
  }

  /**
   * Gets the name of the open record store.
   * Throws an exception if the there is no
   * record store open
   */
   public String getStoreName() throws RecordStoreNotOpenException  {
   
   	  if(store == null)
	  {
		  throw new RecordStoreNotOpenException();
	  }
	  else
	  {
		  return store.getName();
	  }
  }

  /**
   * Opens an existing record store and enumerates
   * its records.
   */
  public void open(String recordStoreName)  {
    RecordStore rs = null;
	try
	{
      // false means a missing store throws here, before the old store is closed, so the previous
      // store stays in use.
      rs = RecordStore.openRecordStore(recordStoreName,false);
      if (store != null)
      {
        try
        { // close any previously opened store
          store.closeRecordStore();
		
        }
        catch(RecordStoreException rse){}
      }

      store = rs;
     
      // No filter and no ordering, and the enumeration does not follow later changes, so records
      // added afterwards are not seen until it is rebuilt.
      enumeration = store.enumerateRecords(null,null,false);    
      enumeration.rebuild();   
	}
    catch (RecordStoreException rse)
	{
      rs = null;
    }
	// Fails if no store is open
	try{
		getStoreName();
	}catch(RecordStoreNotOpenException rsnoe)
	{}
  } 
 	
	/**
  * This method adds the specified record to the record store.
  */
  public void addRecord(String record){
  	// Bytes use the platform default encoding; the MIDlets read them back with new String(bytes),
  	// which uses the same default.
  	byte[] recrd = record.getBytes(); 
  	
  	try
  	{
  		// A new store numbers records from 1 in the order they are added, which the fixed record
  		// ids in both MIDlets rely on.
  		store.addRecord(recrd,0,recrd.length);
  	}
  	catch(RecordStoreNotOpenException nse)
  	{}
  	catch(RecordStoreException rse)
  	{}
  }

  /**
   *  Sets the current record to the next element in 
   *  enumeration and the currentRecord to be the value
   *  of this element
   *  Use to traverse store while reading a store;
   *  Used for explicitly reading records
   */
  public void nextRecord(){
  
	try{
		// At the end of the enumeration, the current id and record keep their previous values; the
		// record is null only if none was ever read.
		if(enumeration.hasNextElement()){
			currentId = enumeration.nextRecordId();
			currentRecord = store.getRecord(currentId);
		}
	}
	/*
	 * Thrown if the enumeration is out of sync with the 
	 * store, which means the next record in the enumeration
	 * cannot be found in the store
	 */
	catch(InvalidRecordIDException Iride)
	{
    }
	catch(RecordStoreNotOpenException nse)
	{
    }
	catch(RecordStoreException rse)
	{
	}
   }

  /**
   * Gets a record from the record store
   */
  public byte[] getRecord(int recordId){
	// Returns null on any failure, including an id that does not exist.
	byte[] recrd = null;
	
	try{	 
		 recrd =store.getRecord(recordId);
		}
	catch(InvalidRecordIDException Iride)
	{
    }
	catch(RecordStoreNotOpenException nse)
	{
    }
	catch(RecordStoreException rse)
	{
	}
	return recrd;
  }
 
  /** 
   * Opens recored store if exists, else creates it.
   * 
   */
  public void openOrCreate(String recordStoreName){
    RecordStore rs = null;
	// Nothing to do for an empty name
	if("".equals(recordStoreName))
	{
		return;
	}	
	// loop through the names of the registered record stores,
	// and compare each to the one specified
	String[] stores = RecordStore.listRecordStores();
	if (stores != null)
	{
		for (int i = 0; i < stores.length; i++)
		{
			// if store is already present open it and return
			if (stores[i].equals(recordStoreName))
			{
				open(recordStoreName);
				return;
			}			
		}
	}
	try
	{
      	/*
	  	 * The store hasn't been created before,
	  	 * so create it and keep a reference to it.
	 	 */
	  	rs = RecordStore.openRecordStore(recordStoreName, true);
      if (store != null){
      	store.closeRecordStore();
      }
	  store = rs;
    } catch (RecordStoreException rse)
    {
      return;
    }
  }

}
