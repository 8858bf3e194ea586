package com.sap.security.core.server.userstore;

import com.sap.engine.lib.logging.LoggingHelper;
import com.sap.localization.ResourceAccessor;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

/**
 * Special ResourceAccessor for retrieving resources used to create the exception.
 * 
 */
public class ResourceAccessorUME extends ResourceAccessor {

  /** Filename for file containing the resource bundle */
  private final static String BUNDLE_NAME = "com.sap.security.core.server.userstore.UserstoreResourcesUME";

  /** Instance of this class */
  private static ResourceAccessor resAccessor = null;

	/**
	 * The logging location is keyed on the ResourceAccessor base class, not on this subclass.
	 */
	private static Location myLoc = Location.getLocation(ResourceAccessor.class);
  private static Category myCat = Category.getCategory(LoggingHelper.SYS_SECURITY, "UserstoreUME");

  
  /**
   * Constructor
   */
  public ResourceAccessorUME() {
    // The bundle named by BUNDLE_NAME is resolved by the superclass.
    super(BUNDLE_NAME);
  }


  /**
   * Returns the resource accessor for this class.
   *
   * @return the resource accessor for this class
   */
  public static synchronized ResourceAccessor getResourceAccessor() {
    // Synchronization ensures that concurrent first calls create only one shared instance.
    if (resAccessor == null) {
      resAccessor = new ResourceAccessorUME();
    }
    return resAccessor;
  }

}
