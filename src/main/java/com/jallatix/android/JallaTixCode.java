/*
 * Collects integer codes naming SDK init, configuration, ad view, task and tracking actions. Being
 * static final ints, they are copied into any code that uses them at compile time, so changing a
 * value means recompiling its users.
 */
package com.jallatix.android;

/**
 * Values are grouped by range: 0 for init, 1000 to 1015 for ad view events and tasks, 2000 to 2012
 * for tracking, 3000 and 3001 for configuration. Every value is distinct, so each code names one
 * action.
 */
public class JallaTixCode {

    /**
     * JallaTix code
     */
	public static final int JallaTix_SDK_Init                       = 0;

    public static final int Configure_Domain_Get_Action            = 3001;
    
    // ADView
    public static final int ADView_AD_Request_Finish               = 1000; 
    public static final int ADView_AD_Request_Error                = 1001; 
    public static final int ADView_LPG_Request_Finish              = 1002; 	
    public static final int ADView_LPG_Request_Error               = 1003; 
    public static final int ADView_Refresh_Task                    = 1004;
    
	public static final int Configure_Get_Action                   = 3000; 
    
	// Tasks
	public static final int Request_AD_Action                      = 1005;
	public static final int Request_LPG_Cache_Action               = 1006;
	public static final int Cancel_AD_Action                       = 1007; 
	
	/**
	 * 1008 to 1012 are not used in this class, so a new task code there stays clear of the
	 * existing values.
	 */
	public static final int Request_AD_Res_Action                  = 1013;
	public static final int Reeuest_LPG_Res_Action                 = 1014; 
	public static final int Request_Template_Action                = 1015;
	
	// Track
	public static final int Track_Init_Action                      = 2000;  
	public static final int Track_System_Action                    = 2001; 
	
	/**
	 * 2002 and 2005 are skipped in this group.
	 */
	public static final int Track_Stream_Action                    = 2003;
	public static final int Track_ADImpression_Action              = 2004;     
	public static final int Track_Baidu_Action                     = 2006;
	public static final int Track_DeviceInfo_Action                = 2007;  
	public static final int Track_SNS_Action                       = 2008;
	public static final int Track_VideoAd_Action                   = 2009;
	public static final int Track_App_Action                       = 2010;
	public static final int Track_Template_Action                  = 2011;
	public static final int Track_CPA_Action                       = 2012;
	 
}
